package unnamed;

import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

/**
 * A chat room message as the session delivers it (type 14 kind 9): its text.
 */
public final class ChatMessage {
	static {
		MultiME.classLoaded("ChatMessage");
	}

	public String text;

	public ChatMessage(InputStream in) throws IOException {
		text = StringUtil.fromBytes(DataIO.readBytes(in));
	}

	public String getText() {
		return text;
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ChatMessage");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
