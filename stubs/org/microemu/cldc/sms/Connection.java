// Stand-in for the phone's SMS service behind the wireless messaging API (JSR-120), ahead of MicroEmulator's
// org.microemu.cldc.sms.Connection on the class path: that class opens no connection (its open returns null), so
// Connector.open("sms://...") could never send. Here "sms://<number>" opens a MessageConnection whose text
// messages are "sent" by recording them: in `sent` (number, text) for a test in the same JVM, and as a line
// "<number><TAB><text>" appended to the file the system property "sms.file" names, when set. An address without
// a number cannot be sent to (IOException), as on a phone.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements MessageConnection, ClosedConnection {
    /** Every message sent in this JVM: {number, text}. */
    public static final List<String[]> sent = new CopyOnWriteArrayList<String[]>();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    public Message newMessage(String type, String address) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("only text messages: " + type);
        }
        Text message = new Text();
        message.setAddress(address);
        return message;
    }

    public int numberOfSegments(Message message) {
        return 1;
    }

    public Message receive() throws IOException, InterruptedIOException {
        throw new IOException("no incoming messages");
    }

    public void send(Message message) throws IOException, InterruptedIOException {
        String number = message.getAddress() == null ? "" : message.getAddress().replaceFirst("^sms://", "");
        if (number.replace("+", "").isEmpty()) {
            throw new IOException("no recipient in " + message.getAddress());
        }
        String text = message instanceof TextMessage ? ((TextMessage) message).getPayloadText() : "";
        String file = System.getProperty("sms.file");
        if (file != null) {
            Files.write(Paths.get(file), Collections.singletonList(number + "\t" + text), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        sent.add(new String[] { number, text });
    }

    public void setMessageListener(MessageListener listener) throws IOException {
    }

    public void close() throws IOException {
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;
        private final Date timestamp = new Date();

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public Date getTimestamp() {
            return timestamp;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
