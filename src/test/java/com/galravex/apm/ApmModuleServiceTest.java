package com.galravex.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.galravex.lib.GMSDKManager;
import com.galravex.lib.GMSDKUtil;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.security.SDKSecurityManager;
import com.galravex.statistics.StatisManager;
import com.urlhttp.Call;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.login.session.SessionStore;
import crash.CrashReporter;
import crash.callback.CrashFiles;
import net.fendalix.ReportUploader;
import standin.MonitoringEndpoints;
import standin.StandInServer;

/** The APM jobs from the SDK start: request monitoring and log upload, token refresh, crash logs. */
@RunWith(RobolectricTestRunner.class)
public class ApmModuleServiceTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        GMSDKUtil.INSTANCE.removeStatisticParameter(SDKConstant.INSTANCE.getMAIN_APP_ID());
        // Clears the token refresh flag on the shared ReportDataManager, which would otherwise
        // carry over from an earlier test.
        ReportDataManager.get().mIsRefreshToken = false;
        CrashReporter.InstanceHolder.instance.uploader = new ReportUploader();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GMSDKManager.INSTANCE.init(activity);
    }

    @After
    public void tearDown() {
        // Clears the static event listener factory on Call, so the next test starts without one
        // from this test.
        Call.eventListenerFactory = null;
        server.stop();
    }

    @Test
    public void failedRequestIsReportedWithUrlAndStatus() throws Exception {
        // A first successful request gives a 200 record to compare with.
        String eventUrl = reportedEvent();
        // Starting and then stopping a second server yields an address where nothing listens; the
        // event goes there, as failedUrl shows.
        StandInServer stopped = StandInServer.start();
        stopped.stop();
        StatisManager.INSTANCE.setOnEvent("apm_failed");
        String failedUrl = stopped.baseUrl() + StatisManager.EVENT_PATH;
        await(() -> record(failedUrl) != null);
        // Points StandInServer.SETTING back at the live server for what follows.
        System.setProperty(StandInServer.SETTING, server.baseUrl());
        // A request that could not connect is recorded with status code -2 and type http_request.
        assertEquals("-2", record(failedUrl).get("status_code"));
        assertEquals("http_request", record(failedUrl).get("type"));
        assertEquals("200", record(eventUrl).get("status_code"));
    }

    @Test
    public void recordsCarryTheLoggedInUserAndTheRoleServer() throws Exception {
        // Logging in first makes the records that follow carry uid-apm.
        SessionStore.INSTANCE.saveLoginInfo("uid-apm", "token-apm", "player", null, 1, null);
        StatisManager.INSTANCE.setOnEvent("apm_login");
        await(() -> eventRecord("apm_login") != null);
        assertEquals("uid-apm", eventRecord("apm_login").get("user_id"));
        // Once the role is set, records also carry its server id: the 9 passed here, as the string
        // "9".
        SDKSecurityManager.INSTANCE.setRoleInfo("r1", "Hero", "account-1", "S9", 9, "1.0");
        StatisManager.INSTANCE.setOnEvent("apm_role");
        await(() -> eventRecord("apm_role") != null);
        assertEquals("uid-apm", eventRecord("apm_role").get("user_id"));
        assertEquals("9", eventRecord("apm_role").get("server_id"));
    }

    @Test
    public void successIsNotReportedWithSamplingZero() throws Exception {
        reportedEvent();
        // With 0 as the third argument, the successful apm_unsampled request must leave no record.
        new ApmModuleService().apmModuleInit(activity, 1, 0, 1);
        StatisManager.INSTANCE.setOnEvent("apm_unsampled");
        await(() -> server.received.stream().anyMatch(r -> r.text().contains("apm_unsampled")));
        // Waiting for the failed request's record gives the reporting path time to deliver, so a
        // missing apm_unsampled record is not merely a late one.
        StandInServer stopped = StandInServer.start();
        stopped.stop();
        StatisManager.INSTANCE.setOnEvent("apm_failed");
        await(() -> record(stopped.baseUrl() + StatisManager.EVENT_PATH) != null);
        System.setProperty(StandInServer.SETTING, server.baseUrl());
        assertNull(eventRecord("apm_unsampled"));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRecordResent() throws Exception {
        reportedEvent();
        MonitoringEndpoints.expireTokens(server);
        StatisManager.INSTANCE.setOnEvent("apm_after_expiry");
        await(() -> eventRecord("apm_after_expiry") != null);
        // Two token requests are expected: the first token, then the refresh after the server
        // expired it. The record is sent twice, and the resend carries the new token sts-2.
        assertEquals(2, server.received.stream().filter(r -> r.path.equals("/api/v1/app/stsToken")).count());
        List<StandInServer.Request> sent = server.received.stream()
                .filter(r -> r.path.startsWith("/logstores/") && holds(r.params(), "apm_after_expiry")).collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals("sts-2", sent.get(1).header("x-acs-security-token"));
    }

    @Test
    public void recordsWaitingForTheTokenGoInOneSignedBatch() throws Exception {
        StatisManager.INSTANCE.setOnEvent("apm_first");
        StatisManager.INSTANCE.setOnEvent("apm_second");
        await(() -> eventRecord("apm_first") != null && eventRecord("apm_second") != null);
        // Both events, raised before a token is ready, arrive in one logstore request with a logs
        // parameter.
        assertTrue(server.received.stream().anyMatch(r -> r.path.startsWith("/logstores/") && r.params().containsKey("logs")));
    }

    @Test
    public void tencentFormCarriesTheRecord() throws Exception {
        // With the platform switched to tencent, records go to /structuredlog under the apm-log
        // topic.
        server.state.put("monitoring.platform", "tencent");
        reportedEvent();
        assertTrue(server.received.stream().anyMatch(r -> r.path.equals("/structuredlog")
                && "apm-log".equals(r.query.get("topic_id"))));
    }

    @Test
    public void crashLogIsUploadedOnTheNextStartThenDeleted() throws Exception {
        // The uncaught exception leaves one pending crash log file; a second init uploads it under
        // crash/ and deletes it.
        crash();
        File[] pending = CrashFiles.pending(activity);
        assertEquals(1, pending.length);
        GMSDKManager.INSTANCE.init(activity);
        await(() -> !pending[0].exists());
        assertTrue(MonitoringEndpoints.uploads(server).get("crash/" + pending[0].getName()).contains("crash for the log"));
        assertTrue(logs().stream().anyMatch(r -> "crash".equals(r.get("type")) && pending[0].getName().equals(r.get("file_name"))));
        // No record has a URL under /monitor/upload or /api/v1/app/, so those requests are not
        // logged themselves.
        assertTrue(logs().stream().noneMatch(r -> String.valueOf(r.get("url")).matches(".*(/monitor/upload|/api/v1/app/).*")));
    }

    @Test
    public void crashSwitchOffDeletesTheLogsUnsent() throws Exception {
        crash();
        assertEquals(1, CrashFiles.pending(activity).length);
        // With 0 as the last argument, the pending crash log is deleted unsent, and a new crash
        // writes none.
        new ApmModuleService().apmModuleInit(activity, 1, 100, 0);
        assertEquals(0, CrashFiles.pending(activity).length);
        crash();
        assertEquals(0, CrashFiles.pending(activity).length);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // After 300 ms and a looper idle, there is still no upload and no upolicy request.
        assertTrue(MonitoringEndpoints.uploads(server).isEmpty());
        assertFalse(server.received.stream().anyMatch(r -> r.path.equals("/api/v1/app/upolicy")));
    }

    /** A successful SDK request, reported while every request is sampled; its record's url. */
    private String reportedEvent() throws InterruptedException {
        StatisManager.INSTANCE.setOnEvent("apm_probe");
        String url = server.baseUrl() + StatisManager.EVENT_PATH;
        await(() -> record(url) != null);
        return url;
    }

    private static void crash() throws InterruptedException {
        // The thread dies of an uncaught exception, which leaves a pending crash log; join returns
        // only once the thread has ended, after its uncaught handler has run.
        Thread thread = new Thread(() -> {
            throw new IllegalStateException("crash for the log");
        });
        thread.start();
        thread.join();
    }

    /** The record of the request whose body held this event name. */
    private Map<String, String> eventRecord(String event) {
        // Holds the log list's lock while streaming it, since records may be added from other
        // threads in the meantime.
        synchronized (logs()) {
            return logs().stream().filter(r -> holds(r, event)).findFirst().orElse(null);
        }
    }

    private static boolean holds(Map<String, String> record, String event) {
        String body = record.get("request_body");
        // The request body is stored as Base64; it is decoded as UTF-8 and searched for the event
        // name, and a record without a body never matches.
        return body != null && new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8).contains(event);
    }

    private List<Map<String, String>> logs() {
        return MonitoringEndpoints.logs(server);
    }

    private Map<String, String> record(String url) {
        synchronized (logs()) {
            return logs().stream().filter(r -> url.equals(r.get("url"))).findFirst().orElse(null);
        }
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Fails after 10 seconds; each pass idles the main looper so callbacks posted there run
        // before the next check.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
