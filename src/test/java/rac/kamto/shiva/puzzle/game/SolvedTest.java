package rac.kamto.shiva.puzzle.game;

import android.os.Environment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

/** The solved screen saves the picture (real JPEG bytes need native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SolvedTest extends GameSteps {

	File folder;

	/** The solved screen of pack 0's first picture, reached by the play menu's solve; storage mounted. */
	PuzzleSolvedActivity solved() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.save_folder));
		return follow(solve(play(config(), 3).get()), PuzzleSolvedActivity.class);
	}

	/** Save writes Pictures/<save_folder>/pack1_puzzle1.jpg as a JPEG and says so. */
	@Test
	public void savesPicture() throws Exception {
		solved().btnSaveImage.performClick();
		runFor(100);
		byte[] jpg = Files.readAllBytes(new File(folder, "pack1_puzzle1.jpg").toPath());
		assertTrue(jpg.length > 2 && jpg[0] == (byte) 0xFF && jpg[1] == (byte) 0xD8);
		assertEquals(app.getString(R.string.successfully_saved_prefix) + " pack1_puzzle1.jpg "
				+ app.getString(R.string.successfully_saved_sufix), ShadowToast.getTextOfLatestToast());
	}

	/** A plain file in the way of the folder: the error toast. */
	@Test
	public void saveError() throws Exception {
		PuzzleSolvedActivity solved = solved();
		folder.getParentFile().mkdirs();
		assertTrue(folder.createNewFile());
		solved.btnSaveImage.performClick();
		runFor(100);
		assertEquals(app.getString(R.string.save_image_error), ShadowToast.getTextOfLatestToast());
	}
}
