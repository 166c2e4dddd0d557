/*
 * Stand-in for the game rewards campaign server and its page. State in memory.
 *
 * (campaign HttpConstant.rootUrl and tradeUrl both follow the setting)
 *   POST /api/Gift/getH5Domain                     signed -> data {domain: <server>/campaign/page}
 *   GET  /game/gameServer/sendPropResourceToGame   signed, query {gameId, userId, roleId, serverId,
 *                                                  roleName} -> 200, kept in state "campaign.roles"
 *   GET  /campaign/page                            the reward page, calling the bridge WebToGameGiftMobile
 * Signed requests carry X-BOX-AUTHORIZATION as in TradeEndpoints.signed, with the key MODULE_KEY
 * for every game; a wrong signature answers HTTP 401 {"code":401,"msg":"bad signature"}.
 */
package standin;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CampaignEndpoints implements StandInServer.Endpoints {

    /** The campaign module's encryption key (ClaimGameRewardsManager.init) known to this server. */
    public static final String MODULE_KEY = "standin-campaign-key";

    @Override
    public void register(StandInServer server) {
        List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
        server.state.put("campaign.roles", roles);
        StandInServer.Reply refused = StandInServer.Reply.json(401, "{\"code\":401,\"msg\":\"bad signature\"}");

        server.handle("/api/Gift/getH5Domain", request -> {
            if (!TradeEndpoints.signed(request, MODULE_KEY)) return refused;
            return StandInServer.Reply.ok(Collections.singletonMap("domain", server.baseUrl() + "/campaign/page"));
        });
        server.handle("/game/gameServer/sendPropResourceToGame", request -> {
            if (!TradeEndpoints.signed(request, MODULE_KEY)) return refused;
            roles.add(request.params());
            return StandInServer.Reply.ok(null);
        });
        server.handle("/campaign/page", request -> StandInServer.Reply.html(PAGE));
    }

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Rewards</title></head>"
            + "<body style=\"background:#fff;font-family:sans-serif\"><h3>Game rewards (stand-in)</h3>"
            + "<img id=\"prop\" alt=\"prop\" width=\"64\" height=\"64\"><div id=\"log\"></div>"
            + "<script>"
            + "function send(action,data){WebToGameGiftMobile.callback(JSON.stringify({action:action,data:data}));}"
            + "function GameGiftToWebGetPropUrl(p){document.getElementById('prop').src='data:image/png;base64,'+p.url;"
            + "document.getElementById('log').textContent='prop '+p.id;}"
            + "</script>"
            + "<button onclick=\"send('showTitle',{myTitleState:'1',othersTitleState:'0'})\">show title</button>"
            + "<button onclick=\"send('propId','prop-1')\">get prop</button>"
            + "<button onclick=\"send('boxDownloadPage','https://example.com/box')\">download page</button>"
            + "<button onclick=\"send('close','')\">close</button>"
            + "</body></html>";
}
