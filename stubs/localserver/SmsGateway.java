// A plain stand-in for the SMS gateway, context /sms/: GET /sms/send?user=..&key=..&mobile=..
// &message=..&senderid=..&accusage=.. keeps each message by mobile number and answers text
// "success: message sent". The app sometimes only turns spaces into %20 and leaves the rest raw, so
// the raw query is split on '&' and only %XX escapes are decoded ('+' stays '+').
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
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
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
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

    private static Map<String, String> query(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    /** Decodes %XX (as UTF-8 bytes) and keeps everything else, including '+' and stray '%'. */
    static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                bytes.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 0x100) {
                bytes.write(c); // the server reads the request line byte by byte (ISO-8859-1)
            } else {
                int cp = s.codePointAt(i);
                bytes.writeBytes(new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }
}
