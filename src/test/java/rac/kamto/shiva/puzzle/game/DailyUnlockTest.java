package rac.kamto.shiva.puzzle.game;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class DailyUnlockTest extends AppDriver {

	ShadowAlarmManager alarms;
	ShadowNotificationManager notes;
	NotificationManager nm;

	/** The pack grid's first visit writes both state files and starts the alarm. */
	void firstGridVisit() {
		openGrid(0);
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		notes = shadowOf(nm);
	}

	/** Fires the one scheduled alarm, which must be for AlarmReceiver with the package's action. */
	void fireAlarm() {
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		Intent sent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), sent.getComponent().getClassName());
		assertEquals(app.getPackageName(), sent.getAction());
		alarms.fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
	}

	static String state(UIApplication app, String pack, int id) throws Exception {
		return new JSONArray(UIApplication.readText(new File(app.path(pack), ".data.txt")))
				.getJSONObject(id).getString("puzzle_state");
	}

	/** The alarm notifies, unlocks pack 1's next picture, advances the counter, sets the next alarm; boot sets it again. */
	@Test
	public void alarmUnlocksNextPictureAndBootSetsAlarmAgain() throws Exception {
		firstGridVisit();
		assertEquals("LOCKED", state(app, "pack1", 5));
		assertEquals("LOCKED", state(app, "pack2", 5));
		fireAlarm();
		Notification n = notes.getNotification(1250);
		assertEquals(LatestAppsActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("NONE", state(app, "pack1", 5));
		assertEquals("LOCKED", state(app, "pack1", 6));
		assertEquals("LOCKED", state(app, "pack2", 5));
		assertEquals(6, UIApplication.prefs.getInt("Brojac", 0));
		assertArrayEquals(new int[]{6, 20}, app.readFromFile());
		assertEquals(1, alarms.getScheduledAlarms().size());

		alarms.getNextScheduledAlarm();
		nm.cancelAll();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		assertEquals(0, notes.size());
		assertEquals("LOCKED", state(app, "pack1", 6));
		fireAlarm();
		assertEquals("NONE", state(app, "pack1", 6));
	}

	/** From half the pictures on, the alarm unlocks pack 2 at (counter+5)%10, and after the last one it stops. */
	@Test
	public void halfWayUnlocksPack2UpToTheLast() throws Exception {
		firstGridVisit();
		app.writeToFile("10+20");
		for (int id = 5; id < 10; id++) {
			fireAlarm();
			assertEquals("NONE", state(app, "pack2", id));
		}
		assertEquals("LOCKED", state(app, "pack1", 5));
		assertArrayEquals(new int[]{15, 20}, app.readFromFile());
		assertEquals(0, alarms.getScheduledAlarms().size());
		nm.cancelAll();
		app.sendBroadcast(new Intent(app.getPackageName()).setClass(app, AlarmReceiver.class));
		ShadowLooper.idleMainLooper();
		assertEquals(0, notes.size());
		assertArrayEquals(new int[]{15, 20}, app.readFromFile());
	}

	/** A new AlarmService's stop, as the receiver calls it, cancels the alarm that an earlier one set. */
	@Test
	public void stopOnANewServiceCancelsTheAlarm() {
		firstGridVisit();
		assertEquals(1, alarms.getScheduledAlarms().size());
		new AlarmService(app).stopAlarm();
		assertEquals(0, alarms.getScheduledAlarms().size());
	}
}
