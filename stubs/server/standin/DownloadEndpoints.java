/*
 * Stand-in for the file hosts the background download fetches from (the game's CDN):
 *   GET /download/files/<size>/<name>   <size> bytes derived from <name> (the same every time);
 *                                       honours "Range: bytes=<from>-[<to>]" with 206 + Content-Range
 *   GET /download/fail/<name>           always 503, for the retry and error path
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DownloadEndpoints implements StandInServer.Endpoints {
    private static final Pattern FILE = Pattern.compile("/download/files/(\\d+)/([^/]+)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    /** The content served for a name and size. */
    public static byte[] content(String name, int size) {
        byte[] bytes = new byte[size];
        new Random(name.hashCode()).nextBytes(bytes);
        return bytes;
    }

    @Override
    public void register(StandInServer server) {
        server.handle("/download/files/*", request -> {
            Matcher m = FILE.matcher(request.path);
            if (!m.matches()) {
                return StandInServer.Reply.json(404, "{\"msg\":\"no such file\"}");
            }
            byte[] body = content(m.group(2), Integer.parseInt(m.group(1)));
            String range = request.header("Range");
            if (range == null) {
                StandInServer.Reply reply = new StandInServer.Reply(200, "application/octet-stream", body);
                reply.headers.put("Accept-Ranges", "bytes");
                return reply;
            }
            Matcher r = RANGE.matcher(range);
            // A suffix range such as "bytes=-500" or a multi-range such as "bytes=0-9,20-29" does
            // not match RANGE, so from becomes body.length and the reply is 416, whereas HTTP
            // servers following the standard send the last 500 bytes for a suffix range.
            int from = r.matches() ? Integer.parseInt(r.group(1)) : body.length;
            int to = r.matches() && !r.group(2).isEmpty() ? Math.min(Integer.parseInt(r.group(2)), body.length - 1) : body.length - 1;
            if (from > to) {
                StandInServer.Reply reply = new StandInServer.Reply(416, "text/plain", "bad range".getBytes(StandardCharsets.UTF_8));
                reply.headers.put("Content-Range", "bytes */" + body.length);
                return reply;
            }
            StandInServer.Reply reply = new StandInServer.Reply(206, "application/octet-stream", Arrays.copyOfRange(body, from, to + 1));
            reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            return reply;
        });
        server.handle("/download/fail/*", request ->
                new StandInServer.Reply(503, "text/plain", "stand-in failure".getBytes(StandardCharsets.UTF_8)));
    }
}
