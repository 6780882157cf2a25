/*
 * Callback taking two strings when a property change is reported.
 */
package unnamed;

public interface PropertyListener {
	public void onPropertyChanged(String arg0, String arg1);
}
