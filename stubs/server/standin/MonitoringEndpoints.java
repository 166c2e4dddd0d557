/*
 * Stand-in for the monitoring servers (the STS token and upload-policy API, the crash-log upload
 * endpoint and the Aliyun / Tencent log services): issues tokens and policies, keeps the uploaded
 * files and the log records it is sent, so a test can read back what was reported.
 *
 * POST /api/v1/app/stsToken   {app_id, platform}  -> data StsToken: SecurityToken, AccessKeyId,
 *      AccessKeySecret, Expiration, project, logstore, endpoint (this server), platform ("aliyun",
 *      or "tencent" when asked or when state "monitoring.platform" says so), Credentials {Token,
 *      TmpSecretId, TmpSecretKey}. Each call issues a new token; expireTokens() voids all.
 * POST /api/v1/app/upolicy    -> data UploadFilePolicy: endpoint (this server + /monitor/upload),
 *      OSSAccessKeyId, Signature, policy, key "crash/${filename}", platform, q-* fields.
 * POST /monitor/upload        multipart form (policy, key, file, signing fields) -> 204; keeps the
 *      file under its key.
 * POST /logstores/<logstore>/track   Aliyun form: fields as JSON, header x-acs-security-token,
 *      Authorization "LOG <AccessKeyId>:<hex HMAC-SHA1 of sorted k=v&..., keyed by the secret>".
 *      401 for an unknown or expired token, 403 for a wrong signature, else 200 (empty body).
 * POST /structuredlog?topic_id=<logstore>   Tencent form: the record as JSON -> 200 (empty body).
 * A batch carries its records in "logs".
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MonitoringEndpoints implements StandInServer.Endpoints {
    /** AccessKeyId -> secret of the tokens in force. */
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final AtomicInteger issued = new AtomicInteger();

    @Override
    public void register(StandInServer server) {
        List<Map<String, String>> logs = Collections.synchronizedList(new ArrayList<>());
        Map<String, String> uploads = new ConcurrentHashMap<>();
        server.state.put("monitoring.logs", logs);
        server.state.put("monitoring.uploads", uploads);
        server.state.put("monitoring.expire", (Runnable) tokens::clear);

        server.handle("/api/v1/app/stsToken", request -> {
            int n = issued.incrementAndGet();
            String platform = String.valueOf(server.state.getOrDefault("monitoring.platform",
                    request.params().getOrDefault("platform", "aliyun")));
            Map<String, Object> token = new LinkedHashMap<>();
            token.put("SecurityToken", "sts-" + n);
            token.put("AccessKeyId", "key-" + n);
            token.put("AccessKeySecret", "secret-" + n);
            token.put("Expiration", String.valueOf(System.currentTimeMillis() + 3_600_000));
            token.put("project", "apm");
            token.put("logstore", "apm-log");
            token.put("endpoint", server.baseUrl());
            token.put("platform", "tencent".equals(platform) ? "tencent" : "aliyun");
            Map<String, Object> credentials = new LinkedHashMap<>();
            credentials.put("Token", "sts-" + n);
            credentials.put("TmpSecretId", "key-" + n);
            credentials.put("TmpSecretKey", "secret-" + n);
            token.put("Credentials", credentials);
            tokens.add("sts-" + n);
            secrets.put("key-" + n, "secret-" + n);
            return StandInServer.Reply.ok(token);
        });

        server.handle("/api/v1/app/upolicy", request -> {
            Map<String, Object> policy = new LinkedHashMap<>();
            policy.put("endpoint", server.baseUrl() + "/monitor/upload");
            policy.put("OSSAccessKeyId", "oss-key");
            policy.put("Signature", "oss-signature");
            policy.put("policy", "crash-upload-policy");
            policy.put("key", "crash/${filename}");
            policy.put("platform", request.params().getOrDefault("platform", "aliyun"));
            policy.put("q-sign-algorithm", "sha1");
            policy.put("q-ak", "cos-key");
            policy.put("q-key-time", "0;9999999999");
            policy.put("q-signature", "cos-signature");
            return StandInServer.Reply.ok(policy);
        });

        server.handle("/monitor/upload", request -> {
            Map<String, String> form = multipart(request);
            if (form.get("key") == null || form.get("file") == null) {
                return new StandInServer.Reply(400, "text/plain", "key and file required".getBytes(StandardCharsets.UTF_8));
            }
            uploads.put(form.get("key"), form.get("file"));
            return new StandInServer.Reply(204, null, new byte[0]);
        });

        server.handle("/logstores/*", request -> {
            String token = request.header("x-acs-security-token");
            if (token == null || !tokens.contains(token)) {
                return new StandInServer.Reply(401, "text/plain", "token expired".getBytes(StandardCharsets.UTF_8));
            }
            Map<String, String> form = new TreeMap<>(request.params());
            String authorization = String.valueOf(request.header("Authorization"));
            String keyId = authorization.substring(authorization.indexOf(' ') + 1, Math.max(authorization.indexOf(':'), 0));
            String secret = secrets.get(keyId);
            if (secret == null || !authorization.endsWith(":" + hmacSha1(signed(form), secret))) {
                return new StandInServer.Reply(403, "text/plain", "bad signature".getBytes(StandardCharsets.UTF_8));
            }
            record(logs, form);
            return new StandInServer.Reply(200, "text/plain", new byte[0]);
        });

        server.handle("/structuredlog", request -> {
            record(logs, request.params());
            return new StandInServer.Reply(200, "text/plain", new byte[0]);
        });
    }

    /** The records the log services got (a batch is split into its records). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> logs(StandInServer server) {
        return (List<Map<String, String>>) server.state.get("monitoring.logs");
    }

    /** Uploaded crash logs: object key -> content. */
    @SuppressWarnings("unchecked")
    public static Map<String, String> uploads(StandInServer server) {
        return (Map<String, String>) server.state.get("monitoring.uploads");
    }

    /** Voids every token issued so far: the log service answers 401 until a new one is fetched. */
    public static void expireTokens(StandInServer server) {
        ((Runnable) server.state.get("monitoring.expire")).run();
    }

    private static void record(List<Map<String, String>> logs, Map<String, String> form) {
        String batch = form.get("logs");
        if (batch == null) {
            logs.add(form);
            return;
        }
        for (JsonElement log : JsonParser.parseString(batch).getAsJsonArray()) {
            JsonElement record = log.isJsonPrimitive() ? JsonParser.parseString(log.getAsString()) : log;
            Map<String, String> fields = new LinkedHashMap<>();
            record.getAsJsonObject().entrySet().forEach(e -> fields.put(e.getKey(),
                    e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString()));
            logs.add(fields);
        }
    }

    /** Sorted k=v&... with arrays as ["a","b"], as the client signs it. */
    private static String signed(Map<String, String> form) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            String value = e.getValue();
            if (value.startsWith("[")) {
                List<String> items = new ArrayList<>();
                JsonParser.parseString(value).getAsJsonArray().forEach(item -> items.add("\"" + item.getAsString() + "\""));
                value = "[" + String.join(",", items) + "]";
            }
            text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(value);
        }
        return text.toString();
    }

    private static String hmacSha1(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 255));
        }
        return hex.toString();
    }

    /** The parts of a multipart/form-data body: name -> text (a file part's content as text). */
    private static Map<String, String> multipart(StandInServer.Request request) {
        Map<String, String> parts = new LinkedHashMap<>();
        String type = String.valueOf(request.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "");
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return parts;
    }
}
