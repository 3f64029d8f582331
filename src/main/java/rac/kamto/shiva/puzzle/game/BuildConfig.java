package rac.kamto.shiva.puzzle.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "rac.kamto.cutecatjigsawpuzzle";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comKayaIslamicJigsawPuzzleGame";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "4.0";
}
