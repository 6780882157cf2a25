// Stand-in server part for the app's push inbox: it pushes an entry to a logged-in user as packet type 0x22
// (not keyed). Payload: byte kind 1, then the entry: bytes id, blob photo (may be empty), bytes title, bytes
// note (a URL the app opens when the user opens the entry). The app lists an entry whose id is the URL of a page
// it showed; one whose id starts with the URL of the page on screen puts its photo into that page instead.
// Trigger by hand: GET /push?user=<u>&id=<id>&title=<t>&note=<url> on the HTTP port.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.*;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PushService implements HttpHandler {
    public static final int TYPE = 0x22;
    private final StubServer server;

    public PushService(StubServer server) {
        this.server = server;
    }

    /** Sends the entry to the user; false when the user is not logged in. */
    public boolean push(String user, String id, byte[] photo, String title, String note) throws IOException {
        StubServer.Session s = server.online.get(user);
        if (s == null) return false;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.write(1);
        StubServer.bytes(out, StubServer.utf8(id));
        out.writeInt(photo == null ? 0 : photo.length);
        if (photo != null) out.write(photo);
        StubServer.bytes(out, StubServer.utf8(title));
        StubServer.bytes(out, StubServer.utf8(note));
        s.send(new StubServer.Record(StubServer.DATA, 0, TYPE, null, b.toByteArray()));
        server.log("push " + user + " " + id);
        return true;
    }

    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        boolean sent = push(q.get("user"), q.getOrDefault("id", ""), null, q.getOrDefault("title", ""), q.getOrDefault("note", ""));
        byte[] answer = (sent ? "pushed\n" : "not online\n").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(sent ? 200 : 404, answer.length);
        ex.getResponseBody().write(answer);
        ex.close();
    }
}
