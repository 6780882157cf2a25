package unnamed;

/**
 * A task shown by the busy spinner (ScreenHost.showBusy); the spinner is drawn while every
 * pending task is ready.
 */
public interface Readiness {
	public boolean isReady();
}
