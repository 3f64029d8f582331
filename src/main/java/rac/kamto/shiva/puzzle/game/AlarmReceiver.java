/*
 * Reacts to boot and to the alarm broadcast whose action is the package name. It first settles the
 * counter UIApplication.brojacNotifikacija from the app file or else the "Brojac" preference,
 * returns once the counter reaches its bound, and opens the image for that counter from
 * categories/pack1 for the first half of the puzzles or categories/pack2 for the second half. Boot
 * only sets a fresh alarm through AlarmService. The alarm posts a notification with that image,
 * saves the puzzle as NONE, advances the counter, stores it in both places and schedules the next
 * alarm.
 */
package rac.kamto.shiva.puzzle.game;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import rac.kamto.shiva.puzzle.game.enums.PuzzleGameState;

public class AlarmReceiver extends BroadcastReceiver {

    /*
     * Na osnovu SharedPrefencesa i datoteke dobijamo redni broj vazece slagalice i on se zatim koristi za daljnja pomjeranja
     *
     * */

    InputStream bg;
    /**
     * Image decoded from the asset chosen below; it becomes the big picture of the notification.
     */
    public Bitmap pozadina;
    public Bitmap bitmap;

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences prefs = context.getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);

        try {
            // The file value is used only when both entries are positive and the second equals the
            // current totalNumOfPuzzles, so a counter saved under a different puzzle count falls
            // back to the preference; any exception while reading also lands on the preference.
            int nizUIApplication[] = ((UIApplication) context.getApplicationContext()).readFromFile();

            if(nizUIApplication[0] > 0 && nizUIApplication[1] > 0 && UIApplication.totalNumOfPuzzles == nizUIApplication[1]){
                UIApplication.brojacNotifikacija = nizUIApplication[0];

             }else{
                UIApplication.brojacNotifikacija = UIApplication.prefs.getInt("Brojac", UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);

            }

        }catch (Exception brojacException){
            UIApplication.brojacNotifikacija = prefs.getInt("Brojac",UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE);
        }

        // Stops once the counter reaches totalNumOfPuzzles - FIRST_INDEX_OF_LOCKED_PUZZLE; for
        // example, with 40 puzzles and a first locked index of 10, counters 0 to 29 go on and 30
        // returns with nothing shown or scheduled.
        if (UIApplication.brojacNotifikacija > UIApplication.totalNumOfPuzzles - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1) {
            return;
        }

        // Only boot and the action AlarmService sets (the package name) go further; any other
        // action does nothing.
        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().equalsIgnoreCase(context.getPackageName())) {
            AssetManager assetManager = context.getAssets();

            // The first half of the puzzles maps to pack1, with the counter as the file number
            // padded to two digits: counter 7 opens categories/pack1/07.jpg and counter 12 opens
            // categories/pack1/12.jpg.
            if (UIApplication.brojacNotifikacija < UIApplication.totalNumOfPuzzles/2) {

                try {
                    if(UIApplication.brojacNotifikacija < 10){
                        bg = assetManager.open("assets://categories/pack1".substring(9)+"/" + 0 + ""+UIApplication.brojacNotifikacija+".jpg");
                    } else {
                        bg = assetManager.open("assets://categories/pack1".substring(9)+"/" + UIApplication.brojacNotifikacija+ ".jpg");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else { try {
                // The second half maps to pack2 at (counter + FIRST_INDEX_OF_LOCKED_PUZZLE) modulo
                // half the total, padded the same way; with 40 puzzles and a first locked index of
                // 10, counter 25 gives 35 % 20 = 15, so categories/pack2/15.jpg.
                if((UIApplication.brojacNotifikacija + UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE) % (UIApplication.totalNumOfPuzzles/2) < 10){
                    Log.e("putanaja1: ",("assets://categories/pack2".substring(9)+"/" + 0 + "" + (UIApplication.brojacNotifikacija + UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE) % (UIApplication.totalNumOfPuzzles/2) + ".jpg"));
                    bg = assetManager.open("assets://categories/pack2".substring(9)+"/" + 0 + "" + (UIApplication.brojacNotifikacija + UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE) % (UIApplication.totalNumOfPuzzles/2) + ".jpg");
                } else {
                    Log.e("putanaja2: ",("assets://categories/pack2".substring(9)+"/" + (UIApplication.brojacNotifikacija + UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE) % (UIApplication.totalNumOfPuzzles/2) +".jpg"));
                    bg = assetManager.open("assets://categories/pack2".substring(9)+"/" + (UIApplication.brojacNotifikacija +  UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE) % (UIApplication.totalNumOfPuzzles/2) +".jpg");

                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            }
            // The stream is closed right after decoding; the null check covers an open that threw
            // before bg was ever set.
            pozadina = BitmapFactory.decodeStream(bg);
            try {
                if (bg != null) bg.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Alarms are cleared when the device restarts, so on boot only a new alarm is set and
            // no notification is posted.
            if (intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {

                if (UIApplication.brojacNotifikacija > UIApplication.totalNumOfPuzzles - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1) {
                    return;
                }

                AlarmService alarm = new AlarmService(context);
                // Stopping first cancels any pending alarm with the same intent, so only one stays
                // scheduled.
                alarm.stopAlarm();
                alarm.startAlarm();

            } else if (intent.getAction().equalsIgnoreCase(context.getApplicationContext().getPackageName())) {

                Intent resultIntent = new Intent(context, LatestAppsActivity.class);

                // Tapping the notification or its action opens LatestAppsActivity as a fresh task;
                // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent for the same intent
                // instead of making another.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder;

                if (UIApplication.brojacNotifikacija < UIApplication.totalNumOfPuzzles/2) {

                    builder = new NotificationCompat.Builder(context)
                             .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.notification_puzzle_available))
                            .setContentText(context.getString(R.string.notification_part1) + " "+context.getString(R.string.catPack1Title).toUpperCase()+ " " +context.getString(R.string.notification_part2))
                            .setAutoCancel(true)
                            .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pozadina))
                           ;
                    builder.setContentIntent(resultPendingIntent);
                    builder.addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text)+ " " + context.getString(R.string.app_name), resultPendingIntent);

                    // The fixed id 1250 makes each new notification replace the previous one. The
                    // puzzle is then saved as NONE under path("pack1"), since substring(20) leaves
                    // "pack1", at the same index used for the image.
                    mNM.notify(1250, builder.build());

                    ((UIApplication) context.getApplicationContext()).savePuzzleGameState(context, ((UIApplication) context.getApplicationContext()).path("assets://categories/pack1".substring(20)), UIApplication.brojacNotifikacija, PuzzleGameState.NONE);

                } else {
                    builder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(context.getString(R.string.notification_puzzle_available))
                            .setContentText(context.getString(R.string.notification_part1) +" "+context.getString(R.string.catPack2Title).toUpperCase()+ " " + context.getString(R.string.notification_part2))
                            .setAutoCancel(true)
                            .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pozadina));
                    builder.setContentIntent(resultPendingIntent);
                    builder.addAction(R.drawable.ic_launcher, context.getString(R.string.notification_icon_text) +" "+ context.getString(R.string.app_name), resultPendingIntent);
                    // As in the pack1 branch, but the saved index is the wrapped pack2 index used
                    // for the image.
                    mNM.notify(1250, builder.build());

               ((UIApplication) context.getApplicationContext()).savePuzzleGameState(context,((UIApplication) context.getApplicationContext()).path("assets://categories/pack2".substring(20)),(UIApplication.brojacNotifikacija + UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE)%(UIApplication.totalNumOfPuzzles/2),PuzzleGameState.NONE);

                }

                PuzzlesByCategory.refreshOnBack = false;

                AlarmService alarm = new AlarmService(context);
                // The counter advances after the notification, and a next alarm is set only while
                // it stays within the bound checked at the top; with 40 puzzles and a first locked
                // index of 10, showing counter 29 makes it 30 and no alarm follows.
                UIApplication.brojacNotifikacija++;
                if (UIApplication.brojacNotifikacija <= UIApplication.totalNumOfPuzzles - UIApplication.FIRST_INDEX_OF_LOCKED_PUZZLE - 1) {
                    alarm.stopAlarm();
                    alarm.startAlarm();
                }

                // The new counter is stored in the "Brojac" preference and in the file as the
                // counter and totalNumOfPuzzles joined by "+".
                SharedPreferences.Editor edit = prefs.edit();
                edit.putInt("Brojac", UIApplication.brojacNotifikacija);
                edit.commit();
                edit.apply();
                ((UIApplication) context.getApplicationContext()).writeToFile(String.valueOf(UIApplication.brojacNotifikacija) + "+" + UIApplication.totalNumOfPuzzles);
            }
        }
    }
}
