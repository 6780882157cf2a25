// Stand-in server part for the contact component: it records, per user, the reports (packet type 0x2a) the app
// sends after an sms:/autosms: link that asked for one. Payload (the app's SmsReport): byte kind 3, bytes
// recipient, bytes text, byte result (0 sent, 1 failed), long time in ms. Nothing is answered.
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SmsReports implements StubServer.Handler {
    public static final int TYPE = 0x2a;

    /** One report: to whom, what, whether it was sent, and when (the phone's clock). */
    public static class Report {
        public String recipient, text;
        public boolean sent;
        public long time;
    }

    public final Map<String, List<Report>> byUser = new ConcurrentHashMap<>();
    private final StubServer server;

    public SmsReports(StubServer server) {
        this.server = server;
    }

    public void handle(StubServer.Session session, StubServer.Record record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        if (in.read() != 3) return;
        Report r = new Report();
        r.recipient = StubServer.str(StubServer.bytes(in));
        r.text = StubServer.str(StubServer.bytes(in));
        r.sent = in.read() == 0;
        r.time = in.readLong();
        byUser.computeIfAbsent(session.user, u -> new CopyOnWriteArrayList<Report>()).add(r);
        server.log("sms report " + session.user + " " + r.recipient + " " + (r.sent ? "sent" : "failed"));
    }
}
