/*
 * Schedules and cancels the one-shot alarm that sends AlarmReceiver a broadcast whose action is
 * the package name; the receiver renews it by calling stopAlarm and then startAlarm.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Calendar;

public class AlarmService {
	public Context context;
	public PendingIntent mAlarmSender;
	public AlarmManager am;
	
	public AlarmService(Context context) {
		this.context = context;
	}

	public void startAlarm() {
		Calendar c = Calendar.getInstance();

		c.add(Calendar.SECOND, 1);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction(context.getPackageName());
		mAlarmSender = PendingIntent.getBroadcast(context, 0, intent, 0);
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		int hod = c.get(Calendar.HOUR_OF_DAY);
		int sate;

		// The delay depends on the current hour: before 10 it is 34 hours, before 20 it is 24,
		// otherwise 14. So 08:00 fires at 18:00 the next day, 15:00 at 15:00 the next day and
		// 21:00 at 11:00 the next day.
		if (hod< 10) sate = 34;
		else if (hod < 20) sate =24;
		else sate = 14;

		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + sate * 60 * 60 * 1000, mAlarmSender);  
	}

	public void stopAlarm() {
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same broadcast as startAlarm's, so a new AlarmService cancels the alarm that an earlier one set.
		am.cancel(PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class).setAction(context.getPackageName()), 0));
		mAlarmSender = null;
		am = null;
	}

}
