/*
 * Checks whether the device is online by making one HTTP request on a background thread. The yes
 * or no answer is then handed to a listener on the main thread.
 */
package rac.kamto.shiva.puzzle.game.utilities;

import android.content.Context;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

public class InternetHelper {

    /** The address the ping asks; a 2xx answer counts as being online. */
    public static String pingAddress = "https://www.google.com/generate_204";

    /**
     * Asks pingAddress in the background and reports on the main thread whether it answered.
     */
    public static class PingGoogleTask extends AsyncTask<Context, Void, Boolean> {

        public interface OnTaskCompleted {
            void onTaskCompleted(Boolean result);
        }

        private final OnTaskCompleted listener;

        public PingGoogleTask(OnTaskCompleted listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Context... contexts) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(pingAddress).openConnection();
                // Each of the two waits is capped at 3 s, so a dead network yields an answer
                // instead of hanging the task.
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                int code = connection.getResponseCode();
                connection.disconnect();
                // Integer division maps 200 to 299 onto 2. So 204 gives true, while 301 or 404
                // give false.
                return code / 100 == 2;
            } catch (Exception e) {
                // Timeouts, a missing network or a bad address all report false instead of
                // throwing.
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so the listener may update views directly.
            listener.onTaskCompleted(result);
        }
    }
}
