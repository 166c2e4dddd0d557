/*
 * Exercises the cloud-play client against a local StandInServer.
 * SharedStreamManager.shareStreaming checks that a device is ready, opens a stream, caches the
 * session and hands a play Bundle to PlayerController. RetryHelper and RenewalTokenHandler are
 * tested on their own. setUp resets process-wide singletons and shrinks the retry settings so that
 * failing paths finish quickly, and tearDown stops the renewal timer before the server.
 */
package com.zallevan.client.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.galravex.lib.SDKContextHolder;
import com.sq.sdk.cloudgame.SdkConfig;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.cache.SessionCache;
import com.zallevan.client.config.SdkInitConfig;
import com.zallevan.client.exception.ForceCloseException;
import com.zallevan.client.request.StreamSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.CloudPlayerEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudPlayerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        SDKContextHolder.setApplicationContext(RuntimeEnvironment.getApplication());
        // The session cache and the RetryHelper singleton persist across tests in the same JVM, so
        // both are reset here. Two HTTP retries at an interval of 10 keep the not-ready test
        // short.
        SessionCache.getInstance().clear();
        SdkInitConfig.getConfigItem().httpApiFailRetryMaxCount = 2;
        SdkInitConfig.getConfigItem().httpApiFailRetryInterval = 10;
        SdkInitConfig.getConfigItem().retryConnectionMaxCount = 2;
        RetryHelper.instance = null;
    }

    @After
    public void tearDown() {
        RenewalTokenHandler.stop();
        server.stop();
    }

    /**
     * Minimal launch extras. The server names devices device-<userPhoneId>, so p1 becomes
     * device-p1.
     */
    private static Bundle extras(String userPhoneId) {
        Bundle extras = new Bundle();
        extras.putString("pkgName", "com.game");
        extras.putString("userPhoneId", userPhoneId);
        return extras;
    }

    private long requestsTo(String path) {
        return server.received.stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void readyDeviceStartsPlayWithTheOpenStreamingToken() {
        Bundle extras = extras("p1");
        // shareStreaming writes the opened token back into the extras under sharedStreamToken. The
        // same token becomes both token and roomPlayerSession in the play Bundle.
        assertTrue(SharedStreamManager.getInstance().shareStreaming(RuntimeEnvironment.getApplication(), extras));

        Bundle playing = PlayerController.getInstance().playing;
        assertEquals("device-p1", playing.getString("deviceId"));
        String token = extras.getString("sharedStreamToken");
        assertTrue(token.startsWith("stream-"));
        assertEquals(token, playing.getString("token"));
        assertEquals(token, playing.getString("roomPlayerSession"));
        assertEquals(10, playing.getInt("protocolType"));
    }

    @Test
    public void deviceThatStaysNotReadyEndsInTheCodesErrorAfterTheRetries() {
        // Status 0 keeps device-p2 unready. With httpApiFailRetryMaxCount at 2, the readiness
        // check is sent once plus two retries, 3 requests in all, before ForceCloseException with
        // code 5021318, and no stream is ever opened.
        CloudPlayerEndpoints.notReady(server, "device-p2", 0);
        try {
            SharedStreamManager.getInstance().shareStreaming(RuntimeEnvironment.getApplication(), extras("p2"));
            fail("expected ForceCloseException");
        } catch (Exception e) {
            assertTrue(e instanceof ForceCloseException);
            assertEquals(5021318, ((ForceCloseException) e).getCode());
        }
        assertEquals(3, requestsTo(CloudPlayerEndpoints.CHECK_READY));
        assertEquals(0, requestsTo(CloudPlayerEndpoints.OPEN_STREAMING));
    }

    @Test
    public void otherStatusIsReportedWithoutStartingPlay() {
        // Status 5 is not retried. It is copied into the extras as checkPhoneStatus, and
        // shareStreaming still returns true without starting play.
        CloudPlayerEndpoints.notReady(server, "device-p4", 5);
        int starts = PlayerController.getInstance().starts;
        Bundle extras = extras("p4");
        assertTrue(SharedStreamManager.getInstance().shareStreaming(RuntimeEnvironment.getApplication(), extras));
        assertEquals(5, extras.getInt("checkPhoneStatus"));
        assertEquals(starts, PlayerController.getInstance().starts);
    }

    @Test
    public void secondCallForTheSameDeviceStartsFromTheSessionCache() {
        assertTrue(SharedStreamManager.getInstance().shareStreaming(RuntimeEnvironment.getApplication(), extras("p3")));
        String token = PlayerController.getInstance().playing.getString("token");

        // The second call for p3 is served from SessionCache, so OPEN_STREAMING is still requested
        // only once and the same token is played again.
        assertTrue(SharedStreamManager.getInstance().shareStreaming(RuntimeEnvironment.getApplication(), extras("p3")));
        assertEquals(1, requestsTo(CloudPlayerEndpoints.OPEN_STREAMING));
        assertEquals(token, PlayerController.getInstance().playing.getString("token"));
    }

    @Test
    public void retryHelperAllowsTheConfiguredRetriesOnceInFlight() {
        RetryHelper helper = RetryHelper.getInstance();
        helper.reset();
        assertTrue(helper.isRetryableCode(5021103));
        assertFalse(helper.isRetryableCode(5021999));

        assertTrue(helper.canRetry());
        // The first retry counts and relaunches with 5021103. The second is dropped because the
        // first is still in progress, which leaves the count at 1.
        helper.retry(5021103, 0);
        helper.retry(5021104, 0);
        assertEquals(1, helper.getRetryCount());
        assertEquals(5021103, PlayerController.getInstance().lastRelaunchCode);

        // Once the retry state is cleared, a further retry goes through. With
        // retryConnectionMaxCount set to 2 in setUp, no more retries are then allowed.
        helper.setRetryState(false);
        helper.retry(5021104, 0);
        assertFalse(helper.canRetry());

        helper.reset();
        // Only the first marked code is kept, so 5021005 does not replace 5021004. Returning to
        // the foreground with that code pending triggers exactly one retry.
        helper.markErrorCode(5021004, "lost");
        helper.markErrorCode(5021005, "lost again");
        assertEquals(5021004, helper.getLastRetryCode());
        helper.setErrCodeNeedRetryOnResume(5021004);
        helper.setInBackground(false);
        assertEquals(1, helper.getRetryCount());
    }

    @Test
    public void renewalTimerRenewsTheClientToken() throws Exception {
        assertTrue(SharedStreamManager.getInstance().shareStreaming(RuntimeEnvironment.getApplication(), extras("p5")));
        Bundle session = StreamSession.getInstance().getBundle();
        String token = session.getString("token");

        RenewalTokenHandler.start(1, 1);
        // Advancing the main looper by a minute fires the renewal timer. The new token lands in
        // the shared StreamSession bundle asynchronously, so the loop polls for up to two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MINUTES);
        for (int i = 0; i < 100 && token.equals(session.getString("token")); i++) Thread.sleep(20);

        assertEquals(1, requestsTo(CloudPlayerEndpoints.RENEW_TOKEN));
        assertNotEquals(token, session.getString("token"));
        assertNotNull(session.getString("token"));
    }

    @Test
    public void sdkConfigMapsItsEnvironment() {
        SdkConfig config = new SdkConfig.Builder(SdkConfig.CloudEnv.SQC).create();
        assertEquals(CloudAppEnv.PRO_CLUSTER, config.getAppEnv());
        assertEquals(CloudAppEnv.LOCAL, new SdkConfig.Builder(SdkConfig.CloudEnv.NEWTEST).create().getAppEnv());
        assertEquals(CloudAppEnv.PRO, new SdkConfig.Builder(SdkConfig.CloudEnv.YYX).create().getAppEnv());
    }
}
