package unnamed;

import multime.MultiME;

/**
 * Handles "Forget Password?" on the login screen while one is set as LoginScreen.forgotPasswordHandler.
 */
public class ForgotPasswordHandler {
	static {
		MultiME.classLoaded("ForgotPasswordHandler");
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("ForgotPasswordHandler");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
