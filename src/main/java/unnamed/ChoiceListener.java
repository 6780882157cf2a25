package unnamed;

import java.util.Vector;

/**
 * Receives the items chosen in a SelectionScreen.
 */
public interface ChoiceListener {
	public void onChosen(Vector items);
}
