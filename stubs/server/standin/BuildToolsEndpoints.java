/*
 * Stand-in for the crash-report code-mapping backend that the build tools upload to:
 *   POST /v1/project/-/app/<appId>/upload/java/<buildId>   body: gzipped obfuscation mapping
 *   POST /v1/project/-/app/<appId>/upload/native/<uuid>    body: gzipped cSYM file
 * The unzipped text is kept in server.state under "buildtools/<java|native>/<appId>/<id>".
 * A body that is not gzip, or an empty one, is answered 400.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public final class BuildToolsEndpoints implements StandInServer.Endpoints {
    private static final Pattern UPLOAD = Pattern.compile("/v1/project/-/app/([^/]+)/upload/(java|native)/([^/]+)");

    @Override
    public void register(StandInServer server) {
        server.handle("/v1/project/-/app/*", request -> {
            Matcher m = UPLOAD.matcher(request.path);
            if (!m.matches() || !request.method.equals("POST")) {
                return StandInServer.Reply.json(404, "{\"msg\":\"no such upload\"}");
            }
            String text;
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(request.body))) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return StandInServer.Reply.json(400, "{\"msg\":\"body is not gzip\"}");
            }
            if (text.isEmpty()) {
                return StandInServer.Reply.json(400, "{\"msg\":\"empty file\"}");
            }
            server.state.put("buildtools/" + m.group(2) + "/" + m.group(1) + "/" + m.group(3), text);
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("appId", m.group(1));
            reply.put("type", m.group(2));
            reply.put("id", m.group(3));
            reply.put("bytes", text.length());
            return StandInServer.Reply.json(200, reply);
        });
    }
}
