/*
 * Stand-in for the pay servers (billing: not rebuilt), part of the local StandInServer. It answers
 * unpaid: no request to it ever marks an order paid; only a test may, by putting
 * state "pay.paid.<order id>" = Boolean.TRUE.
 *
 * SDK pay API (JSON {code,msg,data}; paths under the pay base URL):
 *   POST /api/pay/payTypes    -> data: [{pay_way, main_title, promotion_title, promotion_channel, folding}]
 *   POST /api/pay/orderCreate  (header X-Token; pay_way, amount, product_name, cp_order_id)
 *        -> data: {order_id, pay_way, pay_type ("plugin" | "h5"), pay_channel_type, pre_sign, url, referer}
 *        pay_way 1/5/12 -> plugin channel 12 (Alipay), 2 -> plugin channel 13 (WeChat wap),
 *        6 -> plugin channel 1310 (WeChat mini program),
 *        22/24 -> h5 cashier page (GET /api/pay/cashier); any other pay_way -> plugin channel "<pay_way>".
 *   POST /api/pay/postback (order_id) -> paid: data {order_id, status "paid", ext}; unpaid: code 4001.
 * Pay plugin server (k=v&k=v replies signed with SHA1withRSA over the sorted fields but "signature";
 * the plugin's KeyConfig.publicKey is this key's public half):
 *   POST /plugin/secure  body: Base64 of the RSA-encrypted JSON of the pre-sign fields (SK001)
 *   POST /plugin/trade   form with funcode B001 (order init), B002 (voucher), MQ001 (trade query)
 *   reply fields: responseCode (A001 handled, else A002 with responseMsg "code#message", URL-encoded),
 *   appId, mhtOrderNo, payChannelType, tn (channel 13: weixin:// pay link; 12: Alipay order string),
 *   respOutputType, type + payVoucher (channel 1310: mini program, type 8), tradeStatus (MQ001:
 *   A001 paid, A003 not paid).
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class PayEndpoints implements StandInServer.Endpoints {

    /** The pay server's RSA key pair, made when the stand-in starts; the host hands its public half to the plugin (KeyConfig). */
    private static final KeyPair KEYS = newKeyPair();

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The public half (X.509, Base64), for KeyConfig.publicKey. */
    public static String publicKey() {
        return Base64.getEncoder().encodeToString(KEYS.getPublic().getEncoded());
    }

    private static final AtomicInteger ORDERS = new AtomicInteger(1000);

    private StandInServer server;

    @Override
    public void register(StandInServer server) {
        this.server = server;
        server.handle("/api/pay/payTypes", r -> StandInServer.Reply.ok(payTypes()));
        server.handle("/api/pay/orderCreate", this::orderCreate);
        server.handle("/api/pay/postback", this::postback);
        server.handle("/api/pay/cashier", r -> StandInServer.Reply.html("<html><body>Stand-in cashier: order "
                + r.params().get("order_id") + " is not paid.</body></html>"));
        server.handle("/plugin/secure", this::secure);
        server.handle("/plugin/trade", r -> signed(trade(StandInServer.parseQuery(r.text()))));
    }

    private boolean paid(String orderId) {
        return Boolean.TRUE.equals(server.state.get("pay.paid." + orderId));
    }

    private static List<Map<String, Object>> payTypes() {
        List<Map<String, Object>> list = new ArrayList<>();
        list.add(payType(1, "支付宝", "立减1元", "支付宝专享", 0));
        list.add(payType(2, "微信支付", "", "", 0));
        list.add(payType(24, "微信H5支付", "", "", 0));
        list.add(payType(12, "花呗", "", "", 1));
        list.add(payType(6, "微信小程序支付", "", "", 0));
        return list;
    }

    private static Map<String, Object> payType(int payWay, String title, String promotion, String channel, int folding) {
        Map<String, Object> type = new LinkedHashMap<>();
        type.put("pay_way", payWay);
        type.put("main_title", title);
        type.put("promotion_title", promotion);
        type.put("promotion_channel", channel);
        type.put("folding", folding);
        return type;
    }

    private StandInServer.Reply orderCreate(StandInServer.Request r) {
        String token = r.header("X-Token");
        if (token == null || token.isEmpty()) return StandInServer.Reply.sdk(401, "请先登录", null);
        Map<String, String> p = r.params();
        int payWay;
        try {
            payWay = Integer.parseInt(p.get("pay_way"));
        } catch (RuntimeException e) {
            return StandInServer.Reply.sdk(400, "pay_way 缺失", null);
        }
        String orderId = "GM" + ORDERS.incrementAndGet();
        String channel;
        String payType = "plugin";
        if (payWay == 1 || payWay == 5 || payWay == 12) channel = "12";
        else if (payWay == 2) channel = "13";
        else if (payWay == 6) channel = "1310";
        else if (payWay == 22 || payWay == 24) { channel = ""; payType = "h5"; }
        else channel = String.valueOf(payWay);
        String amount = p.getOrDefault("amount", "0");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", orderId);
        data.put("pay_way", payWay);
        data.put("pay_type", payType);
        data.put("pay_channel_type", channel);
        data.put("pre_sign", "appId=standin-app&mhtOrderNo=" + orderId + "&mhtOrderAmt=" + amount
                + "&mhtOrderName=" + p.getOrDefault("product_name", "order") + "&payChannelType=" + channel);
        data.put("url", server.baseUrl() + "/api/pay/cashier?order_id=" + orderId);
        data.put("referer", server.baseUrl() + "/");
        server.state.put("pay.order." + orderId, String.valueOf(payWay));
        return StandInServer.Reply.ok(data);
    }

    private StandInServer.Reply postback(StandInServer.Request r) {
        String orderId = r.params().get("order_id");
        if (orderId == null || !paid(orderId)) return StandInServer.Reply.sdk(4001, "订单未支付", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_id", orderId);
        data.put("status", "paid");
        data.put("ext", "pay_way=" + server.state.get("pay.order." + orderId));
        return StandInServer.Reply.ok(data);
    }

    /** SK001: the pre-sign fields, RSA-encrypted in 256-byte blocks, Base64. */
    private StandInServer.Reply secure(StandInServer.Request r) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        try {
            byte[] data = Base64.getMimeDecoder().decode(r.text());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            java.io.ByteArrayOutputStream plain = new java.io.ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += 256) plain.write(cipher.doFinal(data, i, Math.min(256, data.length - i)));
            JsonObject json = JsonParser.parseString(plain.toString(StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) fields.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            return signed(error("PE011#报文解密失败"));
        }
        fields.put("funcode", "SK001");
        return signed(trade(fields));
    }

    private Map<String, String> trade(Map<String, String> in) {
        String funcode = in.get("funcode");
        String order = in.get("mhtOrderNo");
        if (order == null || order.isEmpty() || in.get("appId") == null) return error("PE011#缺少订单参数");
        Map<String, String> out = new LinkedHashMap<>();
        out.put("responseCode", "A001");
        out.put("funcode", funcode);
        out.put("appId", in.get("appId"));
        out.put("mhtOrderNo", order);
        if ("MQ001".equals(funcode)) {
            out.put("tradeStatus", paid(order) ? "A001" : "A003");
            return out;
        }
        String channel = in.getOrDefault("payChannelType", "");
        out.put("payChannelType", channel);
        if ("B001".equals(funcode)) return out;
        if (!"B002".equals(funcode) && !"SK001".equals(funcode)) return error("PE011#未知的funcode");
        if ("13".equals(channel)) {
            out.put("tn", "weixin://wap/pay?prepayid=" + order);
            out.put("respOutputType", "0");
        } else if ("12".equals(channel)) {
            out.put("tn", "out_trade_no=" + order);
        } else if ("1310".equals(channel)) {
            out.put("type", "8");
            out.put("payVoucher", "{\"wxAppId\":\"wxstandin\",\"prepayId\":\"" + order
                    + "\",\"sign\":\"standin\",\"miniOriginalId\":\"gh_standin\"}");
        }
        return out;
    }

    private static Map<String, String> error(String codeAndMessage) {
        Map<String, String> out = new LinkedHashMap<>();
        out.put("responseCode", "A002");
        out.put("responseMsg", URLEncoder.encode(codeAndMessage, StandardCharsets.UTF_8));
        return out;
    }

    private StandInServer.Reply signed(Map<String, String> fields) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(e.getKey()).append('=').append(e.getValue());
        }
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(privateKey());
        signature.update(text.toString().getBytes(StandardCharsets.UTF_8));
        String body = text + "&signature=" + Base64.getEncoder().encodeToString(signature.sign());
        return new StandInServer.Reply(200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static PrivateKey privateKey() {
        return KEYS.getPrivate();
    }
}
