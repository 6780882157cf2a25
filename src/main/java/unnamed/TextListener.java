package unnamed;

/**
 * Receives the text an EditTextBox (or the canvas keys) produced, with the data given to the
 * editor.
 */
public interface TextListener {
	public void deliver(String text, Object data);
}
