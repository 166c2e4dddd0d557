/*
 * Stand-in for the SDK's core servers: the privacy policy pages the privacy dialog links to, and
 * the statistics events endpoint (com.galravex.statistics.StatisManager).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CoreEndpoints implements StandInServer.Endpoints {

    /** Policy pages: DomainConfig.userPrivacy, userResignPrivacy, childrenPrivacy, thirdListPrivacy. */
    public static final String PRIVACY_PAGES = "/privacy/*";
    /**
     * Statistics events: POST (or GET) {event, appId, uid, params}; data {event, count} (count: events
     * of that name so far). Without event: code 400 with data {count} of all events.
     */
    public static final String STATISTICS_EVENT = "/api/statistics/event";
    /** state key: the received events (List of parameter maps). */
    public static final String EVENTS = "core.events";

    public static final int CODE_BAD_REQUEST = 400;

    @Override
    public void register(StandInServer server) {
        server.state.put(EVENTS, new ArrayList<Map<String, String>>());
        server.handle(PRIVACY_PAGES, request -> {
            String page = request.path.substring(request.path.lastIndexOf('/') + 1).replace(".html", "");
            return StandInServer.Reply.html("<html><body><h1>" + page + " policy</h1><p>Stand-in text of the "
                    + page + " policy.</p></body></html>");
        });
        server.handle(STATISTICS_EVENT, request -> {
            Map<String, String> params = request.params();
            String event = params.get("event");
            @SuppressWarnings("unchecked")
            List<Map<String, String>> events = (List<Map<String, String>>) server.state.get(EVENTS);
            if (event == null || event.isEmpty()) {
                return StandInServer.Reply.sdk(CODE_BAD_REQUEST, "event name required",
                        Collections.singletonMap("count", events.size()));
            }
            int count;
            synchronized (events) {
                events.add(params);
                count = (int) events.stream().filter(e -> event.equals(e.get("event"))).count();
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("event", event);
            data.put("count", count);
            return StandInServer.Reply.ok(data);
        });
    }
}
