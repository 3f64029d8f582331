package rac.kamto.shiva.puzzle.game;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

/** Drives the app in tests: background tasks run in turn, the main looper's clock moves on. */
public class AppDriver {

	public static void runFor(long ms) {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		for (long t = 0; t < ms; t += 50)
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}
}
