/*
 * A worker thread whose run does one of four jobs, chosen by kind. Kind 2 sets a TextBox's text
 * back to itself. Kind 1 posts an "s=0" overlay message through the session's transport. Kind -1
 * downloads url, on success posts "s=1&u=" with the file name, and then clears session.busy. Kind
 * 0, from the Transport constructor, attaches transport and url to the BrowserManager.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;

import multime.MultiME;

public final class TaskThread extends Thread {
	public Transport transport;
	public String url;
	public Session session;
	/**
	 * Left at 0 by the Transport constructor, which selects the browser attach job.
	 */
	public int kind;
	public TextBox textBox;

	static {
		MultiME.classLoaded("TaskThread");
	}

	public TaskThread(Transport transport, String url) {
		this.transport = transport;
		this.url = url;
	}

	public TaskThread(Session session, String url) {
		this.kind = -1;
		this.session = session;
		this.url = url;
	}

	public TaskThread(Session session) {
    	this.kind = 1;
		this.session = session;
	}

	public TaskThread(TextBox textBox) {
		this.kind = 2;
		this.textBox = textBox;
	}

	public final void run() {
		if (this.kind == 2) {
			this.textBox.setString(this.textBox.getString());
		}
		else {
			if (this.kind == 1) {
				this.session.transport.post((new StringBuffer()).append("overlay:")
						.append(Transport.getLabel(60)).toString(), this.session.overlayId,
						"s=0");
                return;
			}

			if (this.kind == -1) {
				if (Downloader.download(this.url,
						this.session.callbackData)) {
					// Without a slash the whole url is used, since -1 + 1 = 0. For example,
					// "a/b/c.jar" gives "c.jar".
					String fileName = this.url.substring(this.url
							.lastIndexOf('/') + 1);
					this.session.transport.post((new StringBuffer()).append("overlay:")
							.append(Transport.getLabel(60)).toString(),
							this.session.overlayId,
							(new StringBuffer()).append("s=1&u=")
									.append(fileName).toString());
				}
				// Cleared whether or not the download succeeded.
				this.session.busy = false;
                return;
			}
			BrowserManager.getInstance().attach(this.transport, this.url);
		}
	}

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("TaskThread");
    }

     public static void staticSuperCleaningRoutine()
     {
     }

}
