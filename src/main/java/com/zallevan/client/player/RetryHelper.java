/*
 * Tracks reconnect attempts for the player through one lazily created process-wide instance.
 * markErrorCode records the first error after a reset. retry raises the attempt counter, asks
 * PlayerController to relaunch and sets the retrying flag, so later retry calls return early until
 * reset clears it. canRetry compares the counter with the configured maximum. For most codes,
 * retryWhenReady first polls up to three seconds for onTerminate before retrying without delay. A
 * code stored with setErrCodeNeedRetryOnResume is retried when setInBackground(false) is called.
 */
package com.zallevan.client.player;

import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.launch.LaunchConfig;
import com.zallevan.client.request.StreamSession;
import com.zallevan.client.trace.ElkCpcStreamTracer;
import com.nbc.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RetryHelper {

    private static final String TAG = "RetryHelper";
    /**
     * Counts attempts since the last reset or updateLastRetryCode; canRetry compares it with
     * retryConnectionMaxCount.
     */
    public AtomicInteger retryCount = new AtomicInteger(0);
    public AtomicBoolean retrying = new AtomicBoolean(false);
    /**
     * It is volatile, so the polling loop in retryWhenReady sees the write made by onTerminate on
     * another thread.
     */
    public volatile boolean terminated;
    public int lastRetryCode;
    public int errorCode;
    public String lastErrorMessage;
    public boolean inBackground;
    public int errCodeNeedRetryOnResume;
    /**
     * isRetryableCode checks membership here with a linear scan of the list.
     */
    public static final List<Integer> RETRY_CODES = new ArrayList<Integer>() {{
        add(5021103);
        add(5021104);
        add(5021014);
        add(5021107);
        add(5021108);

        add(2);
        add(-995);
        add(-994);
        add(60110014);
        add(1014);

        add(5021303);
        add(5021304);
        add(5021302);
        add(5021301);

        add(5021005);
        add(5021004);
    }};


    public void resetOnTerminate() {
        Log.info(TAG, "-- resetOnTerminate ---");
        terminated = false;
        inBackground = false;
    }

    public void onTerminate() {
        Log.info(TAG, "-- onTerminate ---");
        terminated = true;
    }

    public synchronized void reset() {
        Log.info(TAG, " ====reset==== ");
        // -1 is the marker markErrorCode tests for, so the first error marked after a reset
        // becomes lastRetryCode.
        lastRetryCode = -1;
        retryCount.set(0);
        setRetryState(false);
        resetOnTerminate();
        // The launch bundle can be null, so the flag is cleared only when that bundle exists.
        if (LaunchConfig.getInstance().getBundle() != null) {
            LaunchConfig.getInstance().getBundle().putBoolean("enableRetryGoAppApply", false);
        }
    }


    public synchronized void retryWhenReady() {
        long waitAtMostMs = 1000 * 3;
        long waitSafeMs = 500;
        long startAt = System.currentTimeMillis();
        // The codes listed here go straight to retry with the 500 ms delay; any other code first
        // waits for termination and then retries with zero delay.
        if (lastRetryCode != 5021002
                && lastRetryCode != 5021303
                && lastRetryCode != 5021304
                && lastRetryCode != 5021302
                && lastRetryCode != 5021301
                && lastRetryCode != 5021014
                && lastRetryCode != 5021107) {
            // wait for onTerminate (at most 3s), then retry without delay
            Log.info(TAG, " prefer for  check onTerminate ...");
            // The check runs every 500 ms, for about 3 s at most. onTerminate is not synchronized,
            // so it can set the flag while this method holds the lock; reset and retry called from
            // other threads wait meanwhile. An interrupt is rethrown as RuntimeException.
            while (!terminated && (System.currentTimeMillis() - startAt < waitAtMostMs)) {
                try {
                    Thread.sleep(waitSafeMs);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            Log.info(TAG, "go retry ...");
            waitSafeMs = 0;
        }
        RetryHelper.getInstance().retry(lastRetryCode, waitSafeMs);
    }


    public int getRetryCount() {
        return retryCount.get();
    }

    public static volatile RetryHelper instance;

    public static RetryHelper getInstance() {
        if (instance == null) {
            synchronized (RetryHelper.class) {
                if (instance == null) {
                    instance = new RetryHelper();
                }
            }
        }
        return instance;
    }

    public void updateLastRetryCode(int errCode) {
        Log.info(TAG, " updateLastRetryCode " + errCode);
        // A new code starts its own attempt count from zero.
        retryCount.set(0);
        lastRetryCode = errCode;
    }

    public void setRetryState(boolean state) {
        Log.info(TAG, " ===setRetryState=== " + state);
        retrying.set(state);
    }

    public boolean isRetrying() {
        boolean state = retrying.get();
        Log.info(TAG, "=======isRetrying======" + state);
        return state;
    }

    public void markErrorCode(int errCode, String errMsg) {
        errorCode = errCode;
        lastErrorMessage = errMsg;
        resetOnTerminate();
        Log.info(TAG, " markErrorCode " + errCode);
        // Only the first error after a reset is kept. Once lastRetryCode differs from -1, later
        // codes are logged and ignored, and an errCode of -1 is never stored.
        if (-1 == lastRetryCode && -1 != errCode) {
            Log.info(TAG, "markErrorCode errCode is " + errCode);
            lastRetryCode = errCode;
        } else {
            Log.info(TAG, "mLastRetryCode errCode is "
                    + lastRetryCode + " current is " + errCode + " no handle");
        }
    }

    public void setErrCodeNeedRetryOnResume(int errCode) {
        Log.info(TAG, " setErrCodeNeedRetryOnResume " + errCode);
        errCodeNeedRetryOnResume = errCode;
    }

    public synchronized void retry(int errCode, long waitTime) {
        // Returns without counting while an earlier retry is still marked active; only reset or
        // setRetryState(false) clears that mark.
        if (isRetrying() ) {
            Log.info(TAG, String.format("retrying " +
                    " last retry errCode is %s and current retry errCode is %s", lastRetryCode, errCode));
            return;
        }

        // For example, a stored count of 2 becomes 3, is saved, and is the count passed to the
        // trace below.
        int currentRetryCount = retryCount.get() + 1;
        Log.info(TAG, String.format("retrying " +
                " last retry errCode is %s and current retry errCode is %s count is %s", lastRetryCode, errCode, currentRetryCount));

        retryCount.set(currentRetryCount);
        lastRetryCode = errCode;
        PlayerController.getInstance().relaunch(errCode, waitTime);
        setRetryState(true);
        ElkCpcStreamTracer.getInstance().trace(
                ElkCpcStreamTracer.StreamingSteps.RETRY,
                StreamSession.getInstance().getBundle(),
                errCode, lastErrorMessage, retryCount.get());
    }

    public boolean canRetry() {
        Log.info(TAG, "retry count is  " + retryCount.get() + ", maxCount is " + SdkInitConfig.getConfigItem().retryConnectionMaxCount);
        // With a maximum of 3, counts 0, 1 and 2 allow a retry and a count of 3 refuses.
        return getRetryCount() < SdkInitConfig.getConfigItem().retryConnectionMaxCount;
    }


    public boolean isRetryableCode(int code) {
        return RETRY_CODES.contains(code);
    }

    public void setInBackground(boolean inBackground) {
        Log.info(TAG, " setInBackground " + inBackground);
        // This runs only on a move to the foreground with a positive stored code. The code is
        // cleared afterwards, so it fires once, even when retry returns early because a retry is
        // already active.
        if (!inBackground && errCodeNeedRetryOnResume > 0) {
            Log.info(TAG, " ------- do retry onResume ------ ");
            retry(errCodeNeedRetryOnResume, 0);
            errCodeNeedRetryOnResume = 0;
        }
        this.inBackground = inBackground;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public int getLastRetryCode() {
        return lastRetryCode;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
