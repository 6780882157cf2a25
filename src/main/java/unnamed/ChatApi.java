package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The chat service as other components use it ("ChatInterface"): a conversation is opened for a
 * user or a room and then addressed by the handle openChat gave.
 */
public interface ChatApi extends BaseListener {
	public Object openChat(String userName, String shownName, boolean isVisible, Object attachment);

	public Object openChatItem(String shownName, Object attachment);

	public void appendText(Object handle, String text);

	public void setImage(Object handle, Image image, byte[] data, boolean fromPeer);

	public void setItems(Object handle, Vector commands);

	public void close(Object handle);
}
