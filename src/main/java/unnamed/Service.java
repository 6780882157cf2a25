package unnamed;

/**
 * A component's service (what its factory brings up) and something a link or a settings entry
 * opens. MORANGE tells every loaded service of login, logout, reset and server messages.
 */
public interface Service {
	public void open();

	public void refresh();

	public void onLogin();

	public void onLogout();

	public void onReset();

	public void onMessage(String message);

	public void onPause();

	public void onResume();
}
