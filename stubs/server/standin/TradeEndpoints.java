/*
 * Stand-in for the trade servers (trade hub API, its page and screenshot CDN, and the trading
 * SDK's signed API and uploads). State in memory; answers derived from the requests.
 *
 * Trade hub (deal: HttpConstant.rootUrl and tradeUrl both follow the setting):
 *   POST /gameSdk/sdkConfig                   signed -> data {domain: <server>/trade/page, jyhSdkDomain}
 *   POST /sdk/charge/gameSdk/chargeState      signed, {game_id} -> data {status: 1, or 0 when the game
 *                                             is in state "trade.closedGames"}
 *   POST /sdk/image/cdnapp/gameSdkUpload.php  multipart {role_id, position, file} -> data {info: {url,
 *                                             position}}; an empty file or no role_id is refused (400)
 *   POST /sdk/charge/gameSdk/takeBackRole     signed, {roleId, userId, gameId} -> 200; a role already
 *                                             taken back answers code 4001
 *   GET  /trade/page                          the trade page, calling the bridge WebToGameTransactionMobile
 * Signature (X-BOX-AUTHORIZATION "BOXGAME-MD5 GAME=..;USER=..;NONCE=..;TIMESTAMP=..;SIGNATURE=..;"):
 * md5 of the lines method, path (GET: with its query), timestamp, nonce, game id, user id,
 * "BoxGameSdk-ANDROID/1.0.0", body (GET: empty), key, each ending in "\n". The key of every game is
 * MODULE_KEY; a wrong signature answers code 401.
 *
 * Trading SDK (host() follows the setting):
 *   GET  /pb/api/user/v1/isGrayEnv            {rsa_params}: RSA (publicKey() of this stand-in, PKCS1,
 *                                             blocks) of the JSON fields; field "sign" = HMAC-SHA1 hex,
 *                                             key TRADING_SIGN_KEY, of the other fields sorted as
 *                                             k=v&k=v -> data {gray: false}; a bad sign answers HTTP 401
 *   PUT  /trading/upload/image, /trading/upload/video   body bytes -> data {url, size}
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class TradeEndpoints implements StandInServer.Endpoints {

    /** The trade module's encryption key (TradeHubManager.init) known to this server. */
    public static final String MODULE_KEY = "standin-trade-key";
    /** The trading SDK's signing key (AppConfig.signKey) known to this server. */
    public static final String TRADING_SIGN_KEY = "standin-trading-sign";

    private static KeyPair rsa;

    /** Base64 X.509 public key of this server, for RsaUtil.publicKey. */
    public static synchronized String publicKey() throws Exception {
        if (rsa == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            rsa = generator.generateKeyPair();
        }
        return Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
    }

    @Override
    public void register(StandInServer server) {
        Set<String> closedGames = Collections.newSetFromMap(new ConcurrentHashMap<>());
        Set<String> takenBack = Collections.newSetFromMap(new ConcurrentHashMap<>());
        Map<String, byte[]> uploads = new ConcurrentHashMap<>();
        server.state.put("trade.closedGames", closedGames);
        server.state.put("trade.uploads", uploads);

        server.handle("/gameSdk/sdkConfig", request -> {
            if (!signed(request, MODULE_KEY)) return StandInServer.Reply.sdk(401, "bad signature", null);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("domain", server.baseUrl() + "/trade/page");
            data.put("jyhSdkDomain", server.baseUrl());
            return StandInServer.Reply.ok(data);
        });
        server.handle("/sdk/charge/gameSdk/chargeState", request -> {
            if (!signed(request, MODULE_KEY)) return StandInServer.Reply.sdk(401, "bad signature", null);
            String game = request.params().get("game_id");
            return StandInServer.Reply.ok(Collections.singletonMap("status", closedGames.contains(game) ? 0 : 1));
        });
        server.handle("/sdk/charge/gameSdk/takeBackRole", request -> {
            if (!signed(request, MODULE_KEY)) return StandInServer.Reply.sdk(401, "bad signature", null);
            Map<String, String> params = request.params();
            String role = params.get("gameId") + "/" + params.get("roleId");
            if (!takenBack.add(role)) return StandInServer.Reply.sdk(4001, "role already taken back", null);
            return StandInServer.Reply.ok(Collections.singletonMap("roleId", params.get("roleId")));
        });
        server.handle("/sdk/image/cdnapp/gameSdkUpload.php", request -> {
            Map<String, byte[]> parts = multipart(request);
            byte[] file = parts.get("file");
            byte[] role = parts.get("role_id");
            if (file == null || file.length == 0 || role == null || role.length == 0) {
                return StandInServer.Reply.sdk(400, "no file", null);
            }
            String id = "shot" + uploads.size();
            uploads.put(id, file);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("url", server.baseUrl() + "/trade/cdn/" + id + ".png");
            info.put("position", new String(parts.getOrDefault("position", new byte[0]), StandardCharsets.UTF_8));
            return StandInServer.Reply.ok(Collections.singletonMap("info", info));
        });
        server.handle("/trade/page", request -> StandInServer.Reply.html(PAGE));

        server.handle("/pb/api/user/v1/isGrayEnv", request -> {
            Map<String, String> fields = decrypt(request.params().get("rsa_params"));
            String sign = fields.remove("sign");
            if (sign == null || !sign.equals(hmacSha1(query(fields), TRADING_SIGN_KEY))) {
                return StandInServer.Reply.json(401, "{\"code\":401,\"msg\":\"bad sign\"}");
            }
            return StandInServer.Reply.ok(Collections.singletonMap("gray", false));
        });
        StandInServer.Handler upload = request -> {
            if (!"PUT".equals(request.method) || request.body.length == 0) {
                return StandInServer.Reply.sdk(400, "PUT a body", null);
            }
            String id = request.path.substring(request.path.lastIndexOf('/') + 1) + uploads.size();
            uploads.put(id, request.body);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", server.baseUrl() + "/trading/files/" + id);
            data.put("size", request.body.length);
            return StandInServer.Reply.ok(data);
        };
        server.handle("/trading/upload/image", upload);
        server.handle("/trading/upload/video", upload);
    }

    /** Checks X-BOX-AUTHORIZATION against the request with the given key (trade and campaign). */
    public static boolean signed(StandInServer.Request request, String key) throws Exception {
        String header = request.header("X-BOX-AUTHORIZATION");
        if (header == null || !header.startsWith("BOXGAME-MD5 ")) return false;
        Map<String, String> auth = new HashMap<>();
        for (String pair : header.substring("BOXGAME-MD5 ".length()).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) auth.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        boolean get = "GET".equals(request.method);
        StringBuilder url = new StringBuilder(request.path);
        if (get && !request.query.isEmpty()) {
            String separator = "?";
            for (Map.Entry<String, String> e : request.query.entrySet()) {
                url.append(separator).append(uriEncode(e.getKey())).append('=').append(uriEncode(e.getValue()));
                separator = "&";
            }
        }
        String text = request.method + "\n" + url + "\n" + auth.get("TIMESTAMP") + "\n" + auth.get("NONCE") + "\n"
                + auth.get("GAME") + "\n" + auth.get("USER") + "\n" + "BoxGameSdk-ANDROID/1.0.0\n"
                + (get ? "" : request.text()) + "\n" + key + "\n";
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString().equals(auth.get("SIGNATURE"));
    }

    /** Encodes like android.net.Uri.encode: unreserved characters and !'()* stay. */
    private static String uriEncode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("%21", "!")
                .replace("%27", "'").replace("%28", "(").replace("%29", ")").replace("%7E", "~");
    }

    private static Map<String, String> decrypt(String base64) throws Exception {
        publicKey();
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
        byte[] data = Base64.getDecoder().decode(base64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 256) {
            out.write(cipher.doFinal(data, offset, Math.min(256, data.length - offset)));
        }
        JsonObject json = JsonParser.parseString(out.toString(StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> fields = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : json.entrySet()) fields.put(e.getKey(), e.getValue().getAsString());
        return fields;
    }

    private static String query(Map<String, String> sorted) {
        List<String> pairs = new ArrayList<>();
        for (Map.Entry<String, String> e : sorted.entrySet()) pairs.add(e.getKey() + "=" + e.getValue());
        return String.join("&", pairs);
    }

    private static String hmacSha1(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The parts of a multipart/form-data body by name. */
    static Map<String, byte[]> multipart(StandInServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.header("Content-Type");
        Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) return parts;
        byte[] body = request.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String marker = "--" + boundary.group(1);
        int at = text.indexOf(marker);
        while (at >= 0) {
            int headersStart = at + marker.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf(marker, headersStart);
            if (headersEnd < 0 || next < 0) break;
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(text.substring(headersStart, headersEnd));
            if (name.find()) {
                parts.put(name.group(1), text.substring(headersEnd + 4, next - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
            at = next;
        }
        return parts;
    }

    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Trade</title></head>"
            + "<body style=\"background:#fff;font-family:sans-serif\"><h3>Trade hub (stand-in)</h3><div id=\"log\"></div>"
            + "<script>"
            + "function send(action,data){WebToGameTransactionMobile.callback(JSON.stringify({action:action,data:data}));}"
            + "function log(t){document.getElementById('log').insertAdjacentHTML('beforeend','<p>'+t+'</p>');}"
            + "function GameToWeb(c){log('config '+JSON.stringify(c));}"
            + "function GameToWebSetLocal(c){localStorage.setItem('boxConfig',JSON.stringify(c));}"
            + "function GameToWebTransaction(j){log('game '+JSON.stringify(j));}"
            + "function GameToWebTransactionScreenshotError(){log('screenshot upload failed');}"
            + "function GameToWebTransactionViewNoticeH5(j){log('notice '+JSON.stringify(j));}"
            + "</script>"
            + "<button onclick=\"send('switchRole','role-2')\">switch role</button>"
            + "<button onclick=\"send('viewRoleInfo','role-1')\">view role</button>"
            + "<button onclick=\"send('confirmSell','')\">confirm sell</button>"
            + "<button onclick=\"send('noticeFn','{}')\">notice</button>"
            + "<button onclick=\"send('backBox','')\">back</button>"
            + "<button onclick=\"send('payPage','example.com/pay')\">pay page</button>"
            + "<button onclick=\"send('boxDownloadPage','example.com/box')\">download page</button>"
            + "<button onclick=\"send('close','')\">close</button>"
            + "</body></html>";
}
