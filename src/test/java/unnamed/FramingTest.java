package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

import stubserver.StubServer;

/** The session framing: what one side writes, the other reads back the same. */
public class FramingTest {

    @Test
    public void appRecordsReadByServer() throws Exception {
        ExposedByteArrayOutputStream buffer = new ExposedByteArrayOutputStream();
        Vector ids = new Vector();
        ids.addElement("abc");
        ids.addElement(new byte[] {9, 8});
        NetworkSession.writeRecord(buffer, NetworkSession.DATA, 1, 18, "k42", new SysInfo().configure((byte)7, ids));
        NetworkSession.writeRecord(buffer, NetworkSession.ACK, 0, 0, null, new byte[] {1, 2, 3});

        DataInputStream in = new DataInputStream(new ByteArrayInputStream(buffer.toByteArray()));
        StubServer.Record first = StubServer.Record.read(in);
        assertEquals(StubServer.DATA, first.code);
        assertEquals(1, first.flags);
        assertEquals(18, first.type);
        assertEquals("k42", first.key);
        assertArrayEquals(new byte[] {7, 0, 3, 'a', 'b', 'c', 0, 0, 0, 2, 9, 8}, first.payload);
        StubServer.Record second = StubServer.Record.read(in);
        assertEquals(StubServer.ACK, second.code);
        assertEquals(null, second.key);
        assertArrayEquals(new byte[] {1, 2, 3}, second.payload);
        assertEquals(0, in.available());
    }

    @Test
    public void serverRecordsReadByApp() throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(payload);
        p.write(5);
        StubServer.bytes(p, StubServer.utf8("Title"));
        p.writeInt(4);
        p.write(StubServer.utf8("link"));
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(wire);
        new StubServer.Record(StubServer.DATA, 1, 18, "k7", payload.toByteArray()).write(out);
        new StubServer.Record(StubServer.KICK, 0, 0, null, new byte[] {1}).write(out);

        ByteArrayInputStream in = new ByteArrayInputStream(wire.toByteArray());
        RecordEntry entry = NetworkSession.read(in);
        assertEquals(NetworkSession.DATA, entry.getCode());
        assertFalse(entry.isSuccess());
        assertEquals(18, entry.getInt((byte)0));
        assertEquals("k7", entry.getString((byte)0));
        assertTrue(entry.getBoolean((byte)0));
        SysInfo message = (SysInfo)new SysInfo().readFrom(entry.stream);
        assertEquals(5, message.kind);
        assertEquals("Title", message.values.elementAt(0));
        assertEquals("link", message.values.elementAt(1));
        assertEquals(0, entry.stream.available());

        RecordEntry kick = NetworkSession.read(in);
        assertEquals(NetworkSession.KICK, kick.getCode());
        assertTrue(kick.isSuccess());
        assertEquals(null, kick.getString((byte)0));
        assertFalse(kick.getBoolean((byte)0));
        assertEquals(1, DataIO.readCode(kick.stream));
        assertEquals(0, in.available());
    }
}
