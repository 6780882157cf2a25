package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Field encodings of the session's records. Ints are 4 bytes, high byte first. Bytes fields carry
 * an unsigned 16-bit length (0xFFFF marks null); blobs carry an int length (-1 marks null).
 * A field list is a count byte and that many (tag byte, bytes value) pairs.
 */
public final class DataIO {
    static {
        MultiME.classLoaded("DataIO");
    }

    public static int readInt(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new IOException("EOF");
            }
            value = (value << 8) | b;
        }
        return value;
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    /** An int from a field value of up to 4 bytes; null or empty gives 0. */
    public static int readInt(byte[] value) {
        int result = 0;
        for (int i = 0; value != null && i < value.length && i < 4; i++) {
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    public static void readFully(InputStream in, byte[] data) throws IOException {
        int done = 0;
        while (done < data.length) {
            int n = in.read(data, done, data.length - done);
            if (n < 0) {
                throw new IOException("EOF");
            }
            done += n;
        }
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        int length = (in.read() << 8) | in.read();
        if (length < 0) {
            throw new IOException("EOF");
        }
        if (length == 0xFFFF) {
            return null;
        }
        byte[] data = new byte[length];
        readFully(in, data);
        return data;
    }

    public static void writeBytes(OutputStream out, byte[] data) throws IOException {
        int length = data == null ? 0xFFFF : data.length;
        out.write(length >> 8);
        out.write(length);
        if (data != null) {
            out.write(data);
        }
    }

    public static byte[] readBlob(InputStream in) throws IOException {
        int length = readInt(in);
        if (length < 0) {
            return null;
        }
        byte[] data = new byte[length];
        readFully(in, data);
        return data;
    }

    public static void writeBlob(OutputStream out, byte[] data) throws IOException {
        writeInt(out, data == null ? -1 : data.length);
        if (data != null) {
            out.write(data);
        }
    }

    /** A blob read as a stream of its own, which reports available() 0 at its end. */
    public static InputStream readSubStream(InputStream in) throws IOException {
        byte[] data = readBlob(in);
        return new ByteArrayInputStream(data == null ? new byte[0] : data);
    }

    /** The rest of the record. */
    public static byte[] readRestBytes(InputStream in) throws IOException {
        byte[] data = new byte[in.available()];
        readFully(in, data);
        return data;
    }

    /** A control record's reason code: one byte. */
    public static int readCode(InputStream in) throws IOException {
        return in.read();
    }

    /** Reads a field list and hands each field to the item. */
    public static void readInto(InputStream in, BaseItem item) throws IOException {
        for (int count = in.read(); count > 0; count--) {
            byte tag = (byte) in.read();
            item.readField(tag, readBytes(in));
        }
    }

    /** False for the stand-ins the receive loop hands on when a record could not be read. */
    public static boolean isValid(ListRequest value, Object screen) {
        return value != null && value != ListRequest.emptyInstance && value != ListRequest.defaultInstance;
    }

    /** Equality by equals; null equals only null. */
    public static boolean objectsEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    private static long lastId;

    /** A number not given out before, also across starts (record store names). */
    public static synchronized long newId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return lastId;
    }

    /** A script operand: one byte below 0x80, else 0x80 and an int. */
    public static int readOperand(InputStream in) throws IOException {
        int b = in.read();
        return b == 0x80 ? readInt(in) : b;
    }

    // ---- parts the screen framework uses

    public static Runtime runtime = Runtime.getRuntime();

    /** A signed int from a field value of up to 4 bytes: the first byte's top bit is the sign. */
    public static int readSigned(byte[] value) {
        if (value == null || value.length == 0) {
            return 0;
        }
        int result = value[0];
        for (int i = 1; i < value.length && i < 4; i++) {
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    /** Index of s in array, -1 when it is not there. */
    public static int indexOf(String[] array, String s) {
        for (int i = 0; array != null && i < array.length; i++) {
            if (StringUtil.equalsText(array[i], s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Puts item into the sorted list v, unless it is there: order 1 puts higher ranks first
     * (newest first; an equal rank goes before), any other order lower ranks first (an equal rank
     * goes after). Returns item's index.
     */
    public static int insertSorted(Vector v, ConfigNode item, int order) {
        synchronized (v) {
            int i = v.indexOf(item);
            if (i >= 0) {
                return i;
            }
            for (i = 0; i < v.size(); i++) {
                int c = item.compareRank((ConfigNode) v.elementAt(i));
                if (order == 1 ? c >= 0 : c < 0) {
                    break;
                }
            }
            v.insertElementAt(item, i);
            return i;
        }
    }

    /** The form o is: a form itself, or the screen host's current one; null otherwise. */
    public static BaseForm asBaseForm(Object o) {
        if (o instanceof ScreenHost) {
            o = ((ScreenHost) o).currentScreen;
        }
        return o instanceof BaseForm ? (BaseForm) o : null;
    }

    public static boolean inRect(int px, int py, int x, int y, int w, int h) {
        return px >= x && py >= y && px < x + w && py < y + h;
    }

    /**
     * A field box around (x, y, w, h): fill, an outer border, and a two-colour inner edge (top and
     * left in topLeft, bottom and right in bottomRight). -1 leaves a part out.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h, int fill, int border, int topLeft,
            int bottomRight) {
        if (fill >= 0) {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        }
        if (topLeft >= 0) {
            g.setColor(topLeft);
            g.drawLine(x - 1, y - 1, x + w, y - 1);
            g.drawLine(x - 1, y - 1, x - 1, y + h);
        }
        if (bottomRight >= 0) {
            g.setColor(bottomRight);
            g.drawLine(x, y + h, x + w, y + h);
            g.drawLine(x + w, y, x + w, y + h);
        }
        if (border >= 0) {
            g.setColor(border);
            g.drawRect(x - 2, y - 2, w + 3, h + 3);
        }
    }

    /** A rectangle: fill, border, and edges[0] on top and left, edges[1] on bottom and right. */
    public static void drawRect(Graphics g, int x, int y, int w, int h, int fill, int border, int[] edges) {
        if (fill >= 0) {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        }
        if (border >= 0) {
            g.setColor(border);
            g.drawRect(x, y, w - 1, h - 1);
        }
        if (edges != null && edges.length >= 2) {
            g.setColor(edges[0]);
            g.drawLine(x, y, x + w - 1, y);
            g.drawLine(x, y, x, y + h - 1);
            g.setColor(edges[1]);
            g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
            g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        }
    }

    // ---- parts the files component and the file picker use

    /** A byte count in KB, rounded up: 1536 gives "2". */
    public static String formatSize(int bytes) {
        return String.valueOf((bytes + 1023) / 1024);
    }

    /** entries[index], or "" when index is outside the array. */
    public static String getEntry(String[] entries, int index) {
        return index >= 0 && index < entries.length ? entries[index] : "";
    }

    // ---- parts the contact component uses

    /** A name's words split at the first: part 0 is the first word, part 1 the words after it. */
    public static String namePart(String[] words, int part) {
        if (part == 0) {
            return words.length > 0 ? words[0] : "";
        }
        StringBuffer rest = new StringBuffer();
        for (int i = 1; i < words.length; i++) {
            rest.append(i > 1 ? " " : "").append(words[i]);
        }
        return rest.toString();
    }

    public static byte[] toByteArray(ByteArrayOutputStream out) {
        return out.toByteArray();
    }

    /**
     * Inserts item into list, kept sorted by compareRank (of the item, else of an item's data):
     * ascending when order is negative, descending otherwise. An item without a rank goes last.
     */
    public static void addToList(Vector list, Object item, int order) {
        Rankable rank = rankOf(item);
        int i = 0;
        while (rank != null && i < list.size() && (rankOf(list.elementAt(i)) != null
                && rank.compareRank(rankOf(list.elementAt(i))) * order <= 0)) {
            i++;
        }
        list.insertElementAt(item, rank == null ? list.size() : i);
    }

    private static Rankable rankOf(Object o) {
        if (o instanceof BaseItem && !(o instanceof Rankable)) {
            o = ((BaseItem) o).getData();
        }
        return o instanceof Rankable ? (Rankable) o : null;
    }

    /** Makes to hold what from holds. */
    public static void copyElements(Vector from, Vector to) {
        synchronized (to) {
            to.removeAllElements();
            for (int i = 0; i < from.size(); i++) {
                to.addElement(from.elementAt(i));
            }
        }
    }

    /** A number for a name that must differ from the ones before (name(n).ext). */
    public static int uniqueNumber() {
        return (int) (newId() % 100000);
    }

    /** image shrunk (nearest pixel) to width when it is wider, else image itself. */
    public static Image scaleToWidth(Image image, int width) {
        int w = image.getWidth(), h = image.getHeight();
        if (w <= width || width <= 0) {
            return image;
        }
        int height = Math.max(1, h * width / w);
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        int[] scaled = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                scaled[y * width + x] = pixels[(y * h / height) * w + x * w / width];
            }
        }
        return Image.createRGBImage(scaled, width, height, true);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("DataIO");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
