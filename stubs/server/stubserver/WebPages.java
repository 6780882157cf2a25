// Stand-in server part for the web component: the pages the app's browser windows ask for that are
// not the server's own app pages, and the data the pages send.
// Page requests (type 0x21, see HomePages) for http: and https: URLs: the server fetches the URL
// itself (a submit kind 2 posts the form's fields, with the form's hidden fields added) and turns
// the HTML into a page: its title; its text as text items and its links as link items, each on a
// row of its own (web links resolved against the page, the app's own links such as tel:, moemail: or
// upload?... as written); its images as image items (type 10: PNG bytes in fields 1 to 20), scaled
// to a quarter, a half or the whole of their size for the request's image quality 0, 1 or 2 (the
// record's mode); its text and password inputs as text fields and its submit buttons as "submit"
// links to the form's action. "moweb:HotLinks" and "moweb:SearchEngines" are pages of links (an
// engine's URL has %s for the query); "overlay:<n>" shows a download's state (fields s, u).
// Upload (type 0x21, kind 3): bytes url, bytes content type, bytes attachment name, blob data;
// the server keeps it (uploads) and answers with a page.
// Channels (type 0x23): byte 1 open, int channel, bytes url; byte 2 release, int channel. The
// server sends the URL's bytes as records of type 0x23: int channel, byte 1, blob piece; then int
// channel, byte 2; or int channel, byte 0, bytes message.
// HTTP GET /search?q=<words>: the pages fetched so far whose title or text holds the words.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.*;

public class WebPages implements StubServer.Handler {
    public static final int CHANNEL = 0x23;

    /** What a page sent: the user, the target URL, content type, attachment name and data. */
    public static class Upload {
        public final String user, url, contentType, name;
        public final byte[] data;

        Upload(String user, String url, String contentType, String name, byte[] data) {
            this.user = user; this.url = url; this.contentType = contentType; this.name = name; this.data = data;
        }
    }

    private final StubServer server;
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    /** Hot links and search engines: {title, url}. */
    public final List<String[]> hotLinks = new CopyOnWriteArrayList<>();
    public final List<String[]> engines = new CopyOnWriteArrayList<>();
    /** The pages fetched: URL to {title, text}, for /search. */
    private final Map<String, String[]> fetched = new ConcurrentHashMap<>();
    /** A form's hidden fields and method, by its action URL. */
    private final Map<String, Map<String, String>> hidden = new ConcurrentHashMap<>();
    private final Set<String> released = ConcurrentHashMap.newKeySet();

    public WebPages(StubServer server) {
        this.server = server;
        hotLinks.add(new String[] {"Sign up", server.httpBase + "/register"});
        engines.add(new String[] {"Pages", server.httpBase + "/search?q=%s"});
        server.http.createContext("/search", this::search);
    }

    /** A page request this part answers (http(s), moweb:, overlay: or an upload); false otherwise. */
    public boolean page(StubServer.Session session, StubServer.Record record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        int kind = in.read();
        String url = StubServer.str(StubServer.bytes(in));
        if (url == null) return false;
        byte[] page;
        if (kind == 3) {
            String type = StubServer.str(StubServer.bytes(in)), name = StubServer.str(StubServer.bytes(in));
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            uploads.add(new Upload(session.user, url, type, name, data));
            ((FileSpace) server.handlers.get(FileSpace.TYPE)).upload(session.user, name, type, data);
            server.log("upload " + session.user + " " + url + " " + type + " " + name + " " + data.length);
            page = new HomePages.Page("Upload").item(1, 2, "Received " + data.length + " bytes.", 4, 3)
                    .item(1, 2, "Back", 3, url, 4, 3).toBytes();
        } else if (url.startsWith("http:") || url.startsWith("https:")) {
            Map<String, String> fields = new LinkedHashMap<>();
            while (kind == 2 && in.available() > 0) fields.put(StubServer.str(StubServer.bytes(in)), StubServer.str(StubServer.bytes(in)));
            server.log("web " + session.user + " " + url + (kind == 2 ? " " + fields : ""));
            page = fetch(url, kind == 2 ? fields : null, record.flags);
        } else if (url.equals("moweb:HotLinks") || url.equals("moweb:SearchEngines")) {
            HomePages.Page p = new HomePages.Page(url.substring(6));
            for (String[] l : url.endsWith("HotLinks") ? hotLinks : engines) p.item(1, 2, l[0], 3, l[1], 4, 3);
            page = p.toBytes();
        } else if (url.startsWith("overlay:")) {
            Map<String, String> fields = new HashMap<>();
            while (kind == 2 && in.available() > 0) fields.put(StubServer.str(StubServer.bytes(in)), StubServer.str(StubServer.bytes(in)));
            page = new HomePages.Page("Download").item(1, 2, "1".equals(fields.get("s")) ? "Saved " + fields.get("u") : "Downloading...", 4, 3).toBytes();
        } else {
            return false;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(b);
        out.write(1);
        StubServer.bytes(out, StubServer.utf8(url));
        out.writeInt(page.length);
        out.write(page);
        session.send(new StubServer.Record(StubServer.DATA, 0, HomePages.PAGE, record.key, b.toByteArray()));
        return true;
    }

    /** Channels: the URL's bytes in pieces, on a thread of their own. */
    public void handle(StubServer.Session session, StubServer.Record record) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record.payload));
        int kind = in.read(), id = in.readInt();
        String key = session.user + "/" + id;
        if (kind == 2) {
            released.add(key);
            return;
        }
        String url = StubServer.str(StubServer.bytes(in));
        server.log("channel " + session.user + " " + id + " " + url);
        new Thread(() -> {
            try {
                byte[] data = get(url, null);
                for (int i = 0; i < data.length && !released.contains(key); i += 4096) {
                    byte[] piece = Arrays.copyOfRange(data, i, Math.min(data.length, i + 4096));
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(b);
                    out.writeInt(id);
                    out.write(1);
                    out.writeInt(piece.length);
                    out.write(piece);
                    session.send(new StubServer.Record(StubServer.DATA, 0, CHANNEL, null, b.toByteArray()));
                }
                session.send(new StubServer.Record(StubServer.DATA, 0, CHANNEL, null, new byte[] {(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id, 2}));
            } catch (IOException e) {
                try {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    DataOutputStream out = new DataOutputStream(b);
                    out.writeInt(id);
                    out.write(0);
                    StubServer.bytes(out, StubServer.utf8("Cannot get " + url + ": " + e));
                    session.send(new StubServer.Record(StubServer.DATA, 0, CHANNEL, null, b.toByteArray()));
                } catch (IOException gone) {
                    // the app left
                }
            }
        }).start();
    }

    /** The bytes of url: a GET, or a POST of fields (form-urlencoded) when there are any. */
    private static byte[] get(String url, Map<String, String> fields) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        if (fields != null) {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue() == null ? "" : f.getValue(), "UTF-8"));
            }
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; in != null && (n = in.read(b)) > 0; ) out.write(b, 0, n);
        return out.toByteArray();
    }

    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z0-9]+)([^>]*)>|<!--.*?-->", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z-]+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");
    private static final Set<String> BLOCKS = new HashSet<>(Arrays.asList("p", "br", "div", "li", "tr", "h1", "h2", "h3", "h4", "h5", "h6", "form", "table", "ul", "ol", "hr", "title", "body"));

    /** The page for url: the fetched HTML turned into page items, or a page with the error. */
    private byte[] fetch(String url, Map<String, String> fields, int quality) throws IOException {
        try {
            Map<String, String> form = hidden.get(url);
            if (fields != null && form != null) {
                Map<String, String> all = new LinkedHashMap<>(form);
                all.remove(" method");
                all.putAll(fields);
                fields = all;
                if ("get".equalsIgnoreCase(form.get(" method"))) {
                    url += (url.indexOf('?') < 0 ? "?" : "&") + query(fields);
                    fields = null;
                }
            }
            return toPage(url, new String(get(url, fields), StandardCharsets.UTF_8), quality);
        } catch (IOException | IllegalArgumentException e) {
            return new HomePages.Page("Error").item(1, 2, "Cannot open " + url + ": " + e.getMessage(), 4, 3).toBytes();
        }
    }

    private static String query(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder q = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (q.length() > 0) q.append('&');
            q.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue() == null ? "" : f.getValue(), "UTF-8"));
        }
        return q.toString();
    }

    private static Map<String, String> attributes(String s) {
        Map<String, String> m = new HashMap<>();
        Matcher a = ATTR.matcher(s);
        while (a.find()) {
            String v = a.group(2);
            if (v.startsWith("\"") || v.startsWith("'")) v = v.substring(1, v.length() - 1);
            m.put(a.group(1).toLowerCase(), text(v));
        }
        return m;
    }

    private static String text(String html) {
        return html.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&amp;", "&");
    }

    /** A link as the app takes it: a web link resolved against the page, any other as written. */
    private static String link(URL base, String h) throws MalformedURLException {
        boolean app = h.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? !h.matches("(?is)https?:.*")
                : h.matches("(?s)(sendSMS|upload|quickinput|download)\\?.*");
        return app ? h : new URL(base, h).toString();
    }

    /** The image at url as PNG bytes, scaled for quality 0 (a quarter), 1 (a half) or 2 (whole); null if there is none. */
    private static byte[] image(String url, int quality) throws IOException {
        BufferedImage in;
        try {
            in = ImageIO.read(new ByteArrayInputStream(get(url, null)));
        } catch (IOException e) {
            return null; // the page without it
        }
        if (in == null) return null;
        int scale = 4 >> Math.max(0, Math.min(2, quality));
        BufferedImage out = new BufferedImage(Math.max(1, in.getWidth() / scale), Math.max(1, in.getHeight() / scale), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return png.toByteArray();
    }

    private byte[] toPage(String url, String html, int quality) throws IOException {
        URL base = new URL(url);
        String title = url;
        Matcher t = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(html);
        if (t.find()) title = text(t.group(1)).trim().replaceAll("\\s+", " ");
        html = html.replaceAll("(?is)<(script|style|head)[^>]*>.*?</\\1>", " ");
        HomePages.Page page = new HomePages.Page(title);
        StringBuilder run = new StringBuilder(), all = new StringBuilder();
        String href = null, action = url;
        Map<String, String> form = null;
        Matcher m = TAG.matcher(html);
        int at = 0;
        while (true) {
            boolean found = m.find();
            run.append(text(html.substring(at, found ? m.start() : html.length())));
            if (!found) break;
            at = m.end();
            String name = m.group(2) == null ? "" : m.group(2).toLowerCase();
            boolean close = "/".equals(m.group(1));
            if (name.equals("a") && !close) {
                flush(page, run, all);
                String h = attributes(m.group(3)).get("href");
                href = h == null ? null : link(base, h);
            } else if (name.equals("a")) {
                String label = run.toString().trim().replaceAll("\\s+", " ");
                run.setLength(0);
                if (href != null) page.item(1, 2, label.isEmpty() ? href : label, 3, href, 4, 3);
                href = null;
            } else if (name.equals("form") && !close) {
                flush(page, run, all);
                Map<String, String> a = attributes(m.group(3));
                action = a.containsKey("action") ? new URL(base, a.get("action")).toString() : url;
                form = new LinkedHashMap<>();
                form.put(" method", a.containsKey("method") ? a.get("method") : "get");
                hidden.put(action, form);
            } else if (name.equals("input") && !close) {
                flush(page, run, all);
                Map<String, String> a = attributes(m.group(3));
                String type = a.containsKey("type") ? a.get("type").toLowerCase() : "text";
                String field = a.get("name"), value = a.containsKey("value") ? a.get("value") : "";
                if (type.equals("hidden") && field != null && form != null) {
                    form.put(field, value);
                } else if (type.equals("submit")) {
                    page.item(1, 2, value.isEmpty() ? "Submit" : value, 3, action, 4, 3, 6, "submit");
                } else if (field != null && (type.equals("text") || type.equals("password"))) {
                    page.item(2, 1, field, 2, value, 3, field, 5, 256);
                }
            } else if (name.equals("img") && !close) {
                String src = attributes(m.group(3)).get("src");
                byte[] png = src == null ? null : image(new URL(base, src).toString(), quality);
                if (png != null) {
                    flush(page, run, all);
                    List<Object> fields = new ArrayList<>();
                    for (int i = 0; i < png.length && fields.size() < 40; i += 65534) {
                        fields.add(fields.size() / 2 + 1);
                        fields.add(Arrays.copyOfRange(png, i, Math.min(png.length, i + 65534)));
                    }
                    page.item(10, fields.toArray());
                }
            } else if (BLOCKS.contains(name) && href == null) {
                flush(page, run, all);
            }
        }
        flush(page, run, all);
        fetched.put(url, new String[] {title, all.toString()});
        return page.toBytes();
    }

    /** The text gathered so far as a text item on a row of its own. */
    private static void flush(HomePages.Page page, StringBuilder run, StringBuilder all) throws IOException {
        String s = run.toString().trim().replaceAll("\\s+", " ");
        run.setLength(0);
        if (!s.isEmpty()) {
            page.item(1, 2, s, 4, 3);
            all.append(s).append(' ');
        }
    }

    /** GET /search?q=words: the fetched pages holding the words, as an HTML list of links. */
    private void search(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        q = q == null || !q.startsWith("q=") ? "" : URLDecoder.decode(q.substring(2), "UTF-8").toLowerCase();
        StringBuilder html = new StringBuilder("<html><head><title>Search: " + q + "</title></head><body>");
        for (Map.Entry<String, String[]> e : fetched.entrySet()) {
            String[] p = e.getValue();
            if (!q.isEmpty() && (p[0] + " " + p[1]).toLowerCase().contains(q)) {
                html.append("<p><a href=\"").append(e.getKey()).append("\">").append(p[0]).append("</a></p>");
            }
        }
        byte[] b = html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
