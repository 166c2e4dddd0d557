package crash.callback;

import java.util.Map;

public class StatusCodeReader {
    /**
     * The record's "status_code" as an int; 0 when absent or not a number.
     */
    public static int readStatusCode(Map<String, Object> info) {
        Object code = info.get("status_code");
        return code instanceof Number ? ((Number) code).intValue() : 0;
    }
}
