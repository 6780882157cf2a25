package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import multime.MultiME;

/**
 * Sends data to one fixed URL through the owner's connection; every post builds a new request.
 */
public final class PageUploader implements RecordListener, BytesListener,
        PhotoCallback, TextListener {
    private BrowserWindow owner;

    /** The URL to which we upload. */
    private String url;

    /**
     * Only the three-argument constructor sets this; the two-argument one leaves it null.
     */
    private HttpRequest pageSource;

    public PageUploader(BrowserWindow window, String url, HttpRequest source) {
        this.owner = window;
        this.url = url;
        this.pageSource = source;
    }

    public PageUploader(BrowserWindow window, String url) {
        this(window, url, null);
    }

    /**
     * A page's request to send something: "upload?type=contacts|photo|file|audio<TAB>url=<target>"
     * opens the picker, whose result goes to the target (the page's URL when none is given);
     * "quickinput?url=<base>" asks for a text, which opens base with the text appended.
     */
    public static void start(BrowserWindow window, String request) {
        HttpRequest page = window.newRequest();
        if (StringUtil.startsWith(request, "quickinput?")) {
            new EditTextBox(Strings.lookup("Input"), "", 1000, 0, window.form.getFocusedItem())
                    .setResultCallback(new PageUploader(window, page.url, page));
            return;
        }
        Hashtable params = new Hashtable();
        StringUtil.parseParams(request.substring(request.indexOf('?') + 1), params, "\t");
        String type = (String) params.get("type");
        String url = page.resolveUrl(StringUtil.orDefault((String) params.get("url"), page.url));
        PageUploader target = new PageUploader(window, url, page);
        if ("contacts".equals(type) && ServiceLocator.lookup("ContactInterface") != null) {
            ((ContactService) ServiceLocator.lookup("ContactInterface")).showContacts(target, false);
        } else if ("photo".equals(type) && SnapshotSupport.isSnapshotSupported()) {
            SnapshotSupport.getSnapshotFactory().takePhoto(target);
        } else if ("file".equals(type) && FileSystemSupport.getInstance() != null) {
            FileSystemSupport.getInstance().pickFile(target, new String[] {""});
        } else if ("audio".equals(type)) {
            AudioRecorder.getInstance().startRecording(target);
        }
    }

    /**
     * Opens the session only when it is closed, so consecutive posts reuse an open session.
     */
    private void ensureConnected() {
        if (!this.owner.session.isOpen()) {
            this.owner.session.open();
        }
    }

    /**
     * Request params are always empty; the payload goes in the body with the caller's content
     * type.
     */
    public final void onRecorded(byte[] payload, String mime) {
        this.ensureConnected();

        HttpRequest req = this.owner.newRequest();
        req.url = this.url;
        req.method = "POST";
        req.params = "";

        req.contentType = mime;
        req.body = payload;
        this.owner.send(req);
    }

    public final void onBytes(byte[] vcards) {
        this.ensureConnected();

        HttpRequest req = this.owner.newRequest();
        req.url = this.url;
        req.method = "POST";
        req.params = "";

        req.contentType = "application/mocontacts";
        req.body = vcards;
        this.owner.send(req);
    }

    /**
     * The attachment name is the bare "mosnapshot:" prefix; onFileChosen appends a name to
     * it.
     */
    public final void onPhotoTaken(byte[] rawData, Image image) {
        this.ensureConnected();

        HttpRequest req = this.owner.newRequest();
        req.url = this.url;
        req.method = "POST";
        req.params = "";

        req.attachment = new ImageItem(null, image);
        req.attachment.setName("mosnapshot:");
        req.attachment.setData(rawData);
        this.owner.send(req);
    }

    public final void onFileChosen(String imageName, byte[] rawData) {
        this.ensureConnected();

        HttpRequest req = this.owner.newRequest();
        req.url = this.url;
        req.method = "POST";
        req.params = "";

        // No Image is passed in, so the attachment uses the shared empty image and carries only
        // raw bytes.
        req.attachment = new ImageItem(null, UiAssets.emptyImage);
        req.attachment.setName("mosnapshot:" + imageName);
        req.attachment.setData(rawData);
        this.owner.send(req);
    }

    /**
     * Always returns null, whatever range is asked for.
     */
    public final byte[] readChunk(int from, int to) {
        return null;
    }

    public final void deliver(String addr, Object m) {
        String req = addr;
        // the userinfo assigned to the connection we are going to make.
        String userInfo = "";
        // A link source may carry a "quickinput?" target with a base
        // URL; then the address is appended to it and its userInfo is used.
        if (m instanceof TextBlock) {
            TextBlock bi = (TextBlock) m;
            // The target must begin with "quickinput?"; that many characters are cut off without
            // being checked.
            String addressAndUserInfo = bi.url.substring(
                    "quickinput?".length());
            Hashtable parameters = new Hashtable();
            // The remaining text holds tab-separated parameters; only "url" is read here.
            StringUtil.parseParams(addressAndUserInfo, parameters, "\t");
            String address = (String) parameters.get("url");
            if (!StringUtil.isEmpty(address)) {
                // Needs pageSource, so only an instance made with the three-argument constructor
                // can take this branch.
                String baseUrl = this.pageSource.resolveUrl(address);
                String encoded = StringUtil.urlEncode(req);
                // The entered text is encoded and appended directly, so the resolved base URL must
                // end where the value belongs.
                req = baseUrl + encoded;
                userInfo = bi.text;
            }
        }
        // wrap the (potentially blocking) connection procedure
        // in a separate thread:
        Thread sendThread = new Thread(new ConnectTask(this.owner, req, userInfo));
        // One new thread per link; nothing here waits for it or limits how many run.
        sendThread.start();
    }

	static {
		MultiME.classLoaded("PageUploader");
	}

	public static void staticClinitSuperClone () {
		MultiME.classLoaded("PageUploader");
	}

	public static void staticSuperCleaningRoutine () {
	}
}
