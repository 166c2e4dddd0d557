/*
 * Schedules a repeating client-token renewal on the main looper. start stores any positive bounds
 * in shared static fields, picks a random whole number of minutes between them and posts one
 * delayed message. When that message fires, the handler sends the renewal with the current session
 * bundle and calls start again with the same bounds. Renewals therefore repeat until stop clears
 * the queue.
 */
package com.zallevan.client.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallevan.client.api.dispatch.HttpApiDispatch;
import com.zallevan.client.request.StreamSession;
import com.nbc.utils.Log;

import java.security.SecureRandom;

public class RenewalTokenHandler {

    /**
     * Both bounds are minutes; start turns the chosen value into milliseconds by multiplying by
     * 60,000.
     */
    public static int MIN_INTERVAL = 45;
    public static int MAX_INTERVAL = 60;

    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0xff00) {
                HttpApiDispatch.renewalClientToken(StreamSession.getInstance().getBundle());
                //start
                start(getMinInterval(), getMaxInterval());
            }
        }
    };

    public static int nextInterval() {
        // 45 and 60 give a bound of 16, so the interval is 45 to 60 inclusive. MAX below MIN gives
        // MIN.
        return (new SecureRandom().nextInt(Math.max(MAX_INTERVAL, MIN_INTERVAL) - MIN_INTERVAL + 1) + MIN_INTERVAL);
    }

    public static void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public static void start(int minInterval, int maxInterval) {

        // A zero or negative argument keeps the previous bound, so start(0, 0) reuses 45 and 60 or
        // whatever values were last stored.
        if (MIN_INTERVAL != minInterval) {
            if (minInterval > 0) {
                MIN_INTERVAL = minInterval;
            }
        }

        if (MAX_INTERVAL != maxInterval) {
            if (maxInterval > 0) {
                MAX_INTERVAL = maxInterval;
            }
        }
        Log.info("RenewalTokenHandler", String.format("***** start  min is %s  max is %s  ******", MIN_INTERVAL, MAX_INTERVAL));
        int nextInterval = nextInterval();
        Log.info("RenewalTokenHandler", String.format("***** start  nextInterval  %s ******", nextInterval));
        // Pending renewals are removed first, so repeated start calls reschedule a single message
        // instead of stacking several.
        handler.removeMessages(0xff00);
        // For example, 45 minutes becomes 2,700,000 ms, which fits comfortably in an int.
        handler.sendEmptyMessageDelayed(0xff00, nextInterval * 60 * 1000);
    }

    public static int getMinInterval() {
        return MIN_INTERVAL;
    }

    public static int getMaxInterval() {
        return MAX_INTERVAL;
    }
}
