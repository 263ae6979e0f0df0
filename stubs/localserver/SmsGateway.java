// A plain stand-in for the SMS gateway, context /sms/: GET /sms/send?user=..&key=..&mobile=..
// &message=..&senderid=..&accusage=.. keeps each message by mobile number and answers text
// "success: message sent". The app sometimes only turns spaces into %20 and leaves the rest raw, so
// a '+' in the query stays '+'.
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SmsGateway {

    private static final Map<String, List<String>> messages = new LinkedHashMap<>();

    private SmsGateway() {
    }

    static synchronized void clear() {
        messages.clear();
    }

    /** The messages received for a mobile number, oldest first (empty when none). */
    public static synchronized List<String> messagesTo(String mobile) {
        return new ArrayList<>(messages.getOrDefault(mobile, List.of()));
    }

    static void handle(HttpExchange ex) throws Exception {
        if (!StubServers.endpoint(ex).equals("send")) {
            StubServers.send(ex, 404, "text/plain", "failed: unknown path");
            return;
        }
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        StubServers.parseForm(raw == null ? "" : raw.replace("+", "%2B"), q);
        StubServers.body(ex);
        String mobile = q.getOrDefault("mobile", "").trim();
        String message = q.getOrDefault("message", "");
        if (mobile.isEmpty() || message.trim().isEmpty()) {
            StubServers.send(ex, 200, "text/plain", "failed: mobile and message are required");
            return;
        }
        synchronized (SmsGateway.class) {
            messages.computeIfAbsent(mobile, k -> new ArrayList<>()).add(message);
        }
        StubServers.send(ex, 200, "text/plain", "success: message sent");
    }
}
