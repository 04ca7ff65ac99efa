/*
 * Stand-in for the Flurry analytics agent (an outside analytics service): it sends nothing and
 * logs, under the tag "FlurryAgent", the session start with its key and each event with its
 * parameters.
 */
package b.e.a;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class b_2 {

    private final static String LOG_TAG = "FlurryAgent";

    public static void a(String event) {
        Log.i(LOG_TAG, "event " + event);
    }

    public static void a(String event, Map<String, String> params) {
        Log.i(LOG_TAG, "event " + event + " " + params);
    }

    /**
     * The agent's startup builder: its settings are taken and ignored, and a(Context, String)
     * starts the session.
     */
    public static class c_2 {

        private b.e.a.c_2 mListener;

        public void a(boolean value) {
        }

        public void b(boolean value) {
        }

        public void a(long value) {
        }

        public void a(int logLevel) {
        }

        public void a(b.e.a.c_2 listener) {
            mListener = listener;
        }

        public void a(Context context, String apiKey) {
            Log.i(LOG_TAG, "session started with key " + apiKey);
            if (mListener != null) {
                mListener.onSessionStarted();
            }
        }
    }
}
