/*
 * Six category constants with no fields or behavior beyond their names and order.
 */
package rac.kamto.shiva.puzzle.game.enums;

public enum CategoryType {
	NEW,
	REGULAR,
	FREE_PACK, SOCIAL_PACK,
	CUSTOM_PHOTO,
	SHOP_PACK
};
