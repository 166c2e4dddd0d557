/*
 * Stand-in server endpoints of the cloud-phone (cpc) API that the cloud-phone player calls.
 * Each user phone's shared device is derived from its id; a test marks a device not ready with
 * notReady(server, deviceId, status).
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public final class CloudPlayerEndpoints implements StandInServer.Endpoints {
    public static final String SHARE_INFO = "/clientapi/cp/v1/user/device/share/info";
    public static final String CHECK_READY = "/clientapi/cp/v1/user/device/share/check/ready";
    public static final String OPEN_STREAMING = "/clientapi/cp/v1/user/device/share/open/streaming";
    public static final String RENEW_TOKEN = "/clientapi/cp/v1/user/client/token/renewal";

    /** Makes the ready check answer this status (0 not ready yet) for the device. */
    public static void notReady(StandInServer server, String deviceId, int status) {
        server.state.put("cloud.status." + deviceId, status);
    }

    static String deviceOf(String userPhoneId) {
        return "device-" + userPhoneId;
    }

    private static Map<String, Object> reply(int code, String message, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("message", message);
        reply.put("data", data);
        return reply;
    }

    @Override
    public void register(StandInServer server) {
        server.handle(SHARE_INFO, request -> {
            String phone = request.params().get("userPhoneId");
            if (phone == null || phone.isEmpty()) {
                return StandInServer.Reply.json(200, reply(40001, "userPhoneId missing", null));
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("shareStatus", 1);
            data.put("bindStatus", 10);
            data.put("deviceId", deviceOf(phone));
            data.put("instanceId", "instance-" + phone);
            data.put("guajiModeStatus", 0);
            data.put("startFlowPkg", "");
            return StandInServer.Reply.json(200, reply(1, "ok", data));
        });
        server.handle(CHECK_READY, request -> {
            String device = request.params().get("deviceId");
            if (device == null || device.isEmpty()) {
                return StandInServer.Reply.json(200, reply(70003, "device not shared", null));
            }
            Object status = server.state.getOrDefault("cloud.status." + device, 1);
            return StandInServer.Reply.json(200, reply(1, "ok", Map.of("status", status)));
        });
        server.handle(OPEN_STREAMING, request -> {
            Map<String, String> params = request.params();
            String device = params.get("deviceId");
            if (device == null || device.isEmpty()) {
                return StandInServer.Reply.json(200, reply(40002, "deviceId missing", null));
            }
            String token = "stream-" + UUID.randomUUID();
            server.state.put("cloud.token." + token, device);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("sharedStreamToken", token);
            data.put("deviceId", device);
            data.put("pkg", params.get("pkg"));
            data.put("protocolType", Integer.parseInt(params.getOrDefault("protocolType", "10")));
            return StandInServer.Reply.json(200, reply(1, "ok", data));
        });
        server.handle(RENEW_TOKEN, request -> {
            String old = request.params().get("token");
            Object device = old == null ? null : server.state.remove("cloud.token." + old);
            if (device == null) {
                return StandInServer.Reply.json(200, reply(40003, "unknown token", null));
            }
            String token = "stream-" + UUID.randomUUID();
            server.state.put("cloud.token." + token, device);
            return StandInServer.Reply.json(200, reply(1, "ok", Map.of("token", token)));
        });
    }
}
