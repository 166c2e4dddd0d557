/*
 * Stand-in for the customer-service and cloud-phone H5 pages (outside pages of the real service):
 * small pages that call the SDK's JavaScript bridge, window.GameSDKBridge, as the real pages do.
 *   GET  /service/chat           chat page: a greeting message (onNewMsg), keeps its address
 *                                (setChatCacheUrl), a portrait request, a file input; finallySession()
 *                                ends the session. ?from=list marks a chat opened from the list (onHandlePageTitle).
 *   GET  /service/msgList        message list: one link per session into /service/chat?from=list&session=N.
 *   POST /service/chat/end       session=N: records the end; answers the number of sessions ended.
 *   GET  /service/cloudphone/customer  the cloud phone's full-screen page (hidePopTitle/showPopTitle/dismissPopWindow).
 */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceEndpoints implements StandInServer.Endpoints {

    public static final String BRIDGE = "GameSDKBridge";

    private static String page(String title, String body, String script) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "<script>var sdk = window." + BRIDGE + ";\n" + script + "</script></body></html>";
    }

    @Override
    @SuppressWarnings("unchecked")
    public void register(StandInServer server) {
        List<String> ended = (List<String>) server.state.computeIfAbsent("service.endedSessions", k -> new CopyOnWriteArrayList<String>());
        server.handle("/service/chat", request -> {
            String session = request.query.getOrDefault("session", "1");
            boolean fromList = "list".equals(request.query.get("from"));
            return StandInServer.Reply.html(page("chat " + session,
                    "<p id=\"msg\">客服: 您好，请问有什么可以帮您？</p>"
                            + "<button onclick=\"sdk.setScreenOrientationPortrait()\">portrait</button>"
                            + "<input type=\"file\" accept=\"image/*\" id=\"file\">",
                    (fromList ? "sdk.onHandlePageTitle();\n" : "")
                            + "sdk.setChatCacheUrl(location.href);\n"
                            + "sdk.onNewMsg(document.querySelectorAll('#msg').length);\n"
                            + "function finallySession() { fetch('/service/chat/end?session=" + session + "', {method: 'POST'}); }\n"));
        });
        server.handle("/service/chat/end", request -> {
            ended.add(request.params().getOrDefault("session", ""));
            return StandInServer.Reply.ok(ended.size());
        });
        server.handle("/service/msgList", request -> StandInServer.Reply.html(page("messages",
                "<a href=\"/service/chat?from=list&session=1\">session 1</a><br>"
                        + "<a href=\"/service/chat?from=list&session=2\">session 2</a>", "")));
        server.handle("/service/cloudphone/customer", request -> StandInServer.Reply.html(page("customer",
                "<button onclick=\"sdk.hidePopTitle()\">hide title</button>"
                        + "<button onclick=\"sdk.showPopTitle()\">show title</button>"
                        + "<button onclick=\"sdk.dismissPopWindow()\">close</button>", "")));
    }
}
