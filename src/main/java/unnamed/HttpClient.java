package unnamed;

import Main.MORANGE;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import multime.MultiME;

public final class HttpClient {

    /**
     * hc, is and os belong to the request in progress; closeStreams closes them and sets them to
     * null.
     */
    private HttpConnection hc;
    private InputStream is;
    private OutputStream os;
    /**
     * Reset to false at the start of fetch and fetchWithRetry, so a cancel only takes effect once
     * a request has started.
     */
    public boolean cancelled = false;
    /**
     * When true, doFetch returns the response InputStream without closing anything; the connection
     * stays open until closeStreams or cancel runs.
     */
    public boolean streamResponse = false;
    /**
     * connectionLock orders cancel against the opens in doFetch; closeLock only serialises
     * closeStreams, which cancel calls while holding connectionLock.
     */
    private Object connectionLock = new Object();
    private Object closeLock = new Object();
    /**
     * Maps each host to the last Set-Cookie header value seen from it. The whole value, attributes
     * included, is sent back as the Cookie header.
     */
    private static Hashtable cookies;

    static {
        MultiME.classLoaded("HttpClient");
        cookies = new Hashtable();
    }
    
    public final void cancel() {
        
        // Holding connectionLock means an open in doFetch either happened before this point and is
        // closed here, or comes later, sees cancelled and stops.
        synchronized (connectionLock) {

            cancelled = true;
            
            closeStreams();
            
        }
        
    }

    /**
     * Each close failure is ignored so that the remaining closes still run; the fields are set to
     * null either way.
     */
    public final void closeStreams() {
        
        synchronized (closeLock) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ex) {

                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ex) {

                }
            }
            if (hc != null) {
                try {
                    hc.close();
                } catch (Exception ex) {

                }
            }
            is = null;
            os = null;
            hc = null;
        }
        
    }

    /**
     * Content-Type is set only for POST, so setRequestMethod must run before this call.
     */
    private static void applyHeaders(HttpConnection hc) throws IOException {
        hc.setRequestProperty("Accept", "*/*");
        if ("POST".equals(hc.getRequestMethod())) {
            hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        }
        hc.setRequestProperty("User-Agent", MORANGE.instance.userAgent);
        hc.setRequestProperty("Connection", "Close");
    }

    public final Object fetch(String referer, String url, String method, Hashtable headers, Object requestBody, Hashtable outResponseHeaders) throws IOException {


        String protocol = "http://";
        if (!url.startsWith(protocol)) {
            return null;
        }
        
        int i = url.indexOf('/', protocol.length());
        // A URL without a path ("http://host") asks for "/".
        if (i < 0) {
            url += "/";
            i = url.length() - 1;
        }

        String url2 = url.substring(0, i).substring(protocol.length());
        String path = url.substring(i);

        cancelled = false;
        
        return fetchWithRetry(referer, url2, path, method, headers, requestBody, outResponseHeaders);
        
    }

    public final Object fetchWithRetry(String referer, String url, String path, String method, Hashtable headers, Object requestBody, Hashtable outResponseHeaders) throws IOException {
        
        Object result;
        
        cancelled = false;
        
        // Results that are not a byte[] (null or a stream) and bodies under 10 bytes are returned
        // unchanged.
        if (!((result = doFetch(referer, url, path, method, headers, requestBody, outResponseHeaders)) instanceof byte[]) || result == null || ((byte[]) result).length < 10) {
            
            return result;
            
        }

        byte[] data;
        
        //a WML response is loaded once more after a short pause
        if (result instanceof byte[]) {

            data = (byte[]) result;
            
            // Only the first 4096 bytes are decoded and searched, so the marker must appear early.
            // The second result replaces the first, whatever it contains.
            if (StringUtil.indexOf(StringUtil.fromBytes(data, 0, Math.min(4096, data.length)), "<wml>", 0) >= 0) {
                
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) {
                }
                
                result = doFetch(referer, url, path, method, headers, requestBody, outResponseHeaders);
                
            }

        }
        
        return result;
        
    }

    /**
     * Synchronized, so requests on one HttpClient run one at a time; cancel does not take this
     * lock and can therefore interrupt a running request.
     */
    private synchronized Object doFetch(String referer, String url, String path, String method, Hashtable headers, Object requestBody, Hashtable outResponseHeaders) throws IOException {
        
        try {
            
            //with a gateway host given, the connection goes there and the real host is sent in X-Online-Host
            String requestUrl = "http://" + (StringUtil.isEmpty(referer) ? url : referer) + path;

            long t1 = System.currentTimeMillis();

            MORANGE.instance.logger.log("request: " + requestUrl);

            synchronized (connectionLock) {
                if (cancelled) {
                    return null;
                }
                hc = (HttpConnection) Connector.open(requestUrl);
            }
            
            hc.setRequestMethod(method);
            applyHeaders(hc);
            
            // Cookies are keyed by the real host and not by the gateway, so requests through a
            // gateway still carry the host's cookie.
            String cookie = (String) cookies.get(url);
            if (!StringUtil.isEmpty(cookie)) {
                hc.setRequestProperty("Cookie", cookie);
            }
            
            if (!StringUtil.isEmpty(referer)) {
                hc.setRequestProperty("X-Online-Host", url);
            }
            
            // Caller headers are applied last, so they replace a default or cookie header of the
            // same name.
            if (headers != null) {
                Enumeration e = headers.keys();
                while (e.hasMoreElements()) {
                    String h = (String) e.nextElement();
                    String v = (String) headers.get(h);
                    hc.setRequestProperty(h, v);
                }
            }

            // Any other body type, including null, means no body is written.
            byte[] dataToSend = null;
            if (requestBody instanceof byte[]) {
                dataToSend = (byte[]) requestBody;
            } else if (requestBody instanceof LengthPrefixedBody) {
                dataToSend = ((LengthPrefixedBody) requestBody).data;
            }
            
            // A LengthPrefixedBody goes out with a 4-byte length prefix, so Content-Length counts it:
            // a 100-byte payload gives 104. A byte[] body is sent as is.
            int length = dataToSend == null ? 0 : dataToSend.length;
            if (requestBody instanceof LengthPrefixedBody && dataToSend != null) {
                length += 4;
            }
            
            // Content-Length is set only for POST; a POST with no body sends 0.
            if (method.equals("POST")) {
                hc.setRequestProperty("Content-Length", String.valueOf(length));
                MORANGE.instance.logger.logMessage("ReqLen: " + length, true);
            }
            
            if (dataToSend != null) {
                
                // Opening under connectionLock lets a cancel that arrived during header setup stop
                // the request before any byte is written.
                synchronized (connectionLock) {
                    if (cancelled) {
                        closeStreams();
                        return null;
                    }
                    os = hc.openOutputStream();
                }
                
                if (requestBody instanceof LengthPrefixedBody) {
                    DataIO.writeInt(os, dataToSend.length);
                }
                
                os.write(dataToSend);
            }
            
            // getResponseCode sends the request and waits for the status line. The status is not
            // checked, so error pages are read like any other body.
            hc.getResponseCode();
            // Header indices are walked from 0 until getHeaderField returns null.
            for (int i = 0; true; i++) {
                String v = hc.getHeaderField(i);
                if (v != null) {
                    String hk = hc.getHeaderFieldKey(i);
                    // Only the last Set-Cookie in a response is kept, because each one overwrites
                    // the host's entry.
                    if (StringUtil.equalsIgnoreCase("Set-Cookie", hk, true)) {
                        cookies.put(url, v);
                    }
                    if (outResponseHeaders != null) {
                        outResponseHeaders.put(hk, v);
                    }
                } else {
                    break;
                }
            }

            byte[] responseData;

            // The stream is returned before closeStreams, so the connection stays open for the
            // caller.
            if (streamResponse) {

                return hc.openInputStream();

            }
            
            // A positive length reads exactly that many bytes. An unknown length (-1) or a zero
            // length falls through to the byte-by-byte loop, which reads until end of stream.
            int length2 = (int) hc.getLength();
          
            if (length2 > 0) {
                
                responseData = new byte[length2];
                
                synchronized (connectionLock) {
                    if (cancelled) {
                        closeStreams();
                        return null;
                    }
                    is = hc.openDataInputStream();
                }
                
                ((DataInputStream) is).readFully(responseData);
                
            } else {
                
                int ch;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                
                synchronized (connectionLock) {
                    if (cancelled) {
                        closeStreams();
                        return null;
                    }
                    is = hc.openInputStream();
                }
                
                while ((ch = is.read()) >= 0) {
                    bos.write(ch);
                }
                responseData = bos.toByteArray();
                
            }

            int t2 = (int) (System.currentTimeMillis() - t1);

            MORANGE.instance.logger.logMessage("resp[" + t2 + " ms]: " + responseData.length + " bytes", true);
            
            closeStreams();

            return responseData;
            
        } catch (Throwable ex) {
            
            // Every failure closes the connection. IOExceptions are rethrown. A SecurityException,
            // which MIDP raises when network access is refused, closes MORANGE's network and shows
            // a message. Any other throwable ends in the null return.
            MORANGE.instance.logger.log("SendHttp: " + ex);
            
            closeStreams();
            
            if (ex instanceof IOException) {
                throw (IOException) ex;
            } else if (ex instanceof SecurityException) {
                MORANGE.instance.network.close();
                CanvasScreen.instance.currentScreen.showMessage(Strings.lookup("Connection failed. Please restart Morange and give it permission to access network."), 1);
            }
            
        }
        
        return null;
        
    }

    /**
     * Repeats the static initialization and starts a fresh, empty cookie table.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("HttpClient");
        cookies = new Hashtable();
    }
    
    /**
     * After this, staticClinitSuperClone must recreate the cookie table before the next request.
     */
    public static void staticSuperCleaningRoutine() {
        cookies = null;
    }
    
}
