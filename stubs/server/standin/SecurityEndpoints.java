/*
 * Stand-in for the SDK server's anti-cheat (security) endpoints. The paths and field names are
 * written down here once (and in security.yidun.api.request):
 *   POST /api/security/config       -> data {switch, yidun_switch, product_id, htp_business_id, anti_cheat_business_id}
 *   POST /api/security/yidunConfig  sdkData -> data {config_data}
 *   POST /api/security/yidunReport  uid, roleId, roleName, serverId, mrData, roleToken, deviceToken -> code 200
 *   POST /api/security/yidunCheck   uid, roleId, roleName, serverId, tsev, mrData, roleToken, deviceToken -> code 200,
 *                                   or 403 while state CHECK_FAILS is true (so the kick path can run)
 * State (server.state): YIDUN_SWITCH (0 = on, the default; > 0 = off), PRODUCT_ID and BUSINESS_ID (empty = missing).
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SecurityEndpoints implements StandInServer.Endpoints {

    public static final String YIDUN_SWITCH = "security.yidun_switch";
    public static final String PRODUCT_ID = "security.product_id";
    public static final String BUSINESS_ID = "security.htp_business_id";
    public static final String CHECK_FAILS = "security.check_fails";

    @Override
    public void register(StandInServer server) {
        server.state.putIfAbsent(YIDUN_SWITCH, 0);
        server.state.putIfAbsent(PRODUCT_ID, "standin-product");
        server.state.putIfAbsent(BUSINESS_ID, "standin-business");
        server.state.putIfAbsent(CHECK_FAILS, false);

        server.handle("/api/security/config", request -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("switch", 0);
            data.put("yidun_switch", server.state.get(YIDUN_SWITCH));
            data.put("product_id", server.state.get(PRODUCT_ID));
            data.put("htp_business_id", server.state.get(BUSINESS_ID));
            data.put("anti_cheat_business_id", "");
            return StandInServer.Reply.ok(data);
        });

        server.handle("/api/security/yidunConfig", request -> {
            String sdkData = request.params().get("sdkData");
            if (sdkData == null || sdkData.isEmpty()) return StandInServer.Reply.sdk(400, "sdkData missing", null);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("config_data", "config:" + sdkData);
            return StandInServer.Reply.ok(data);
        });

        server.handle("/api/security/yidunReport", request -> {
            Map<String, String> params = request.params();
            if (isEmpty(params.get("roleId")) || isEmpty(params.get("serverId"))) {
                return StandInServer.Reply.sdk(400, "roleId and serverId required", null);
            }
            return StandInServer.Reply.ok(null);
        });

        server.handle("/api/security/yidunCheck", request -> {
            if (isEmpty(request.params().get("roleId"))) return StandInServer.Reply.sdk(400, "roleId required", null);
            if (Boolean.TRUE.equals(server.state.get(CHECK_FAILS))) {
                return StandInServer.Reply.sdk(403, "environment abnormal", null);
            }
            return StandInServer.Reply.ok(null);
        });
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
