package unnamed;

/**
 * The factory of a component (morange.component.<name>.I), loaded by name at start-up:
 * createMainScreen brings the component up and returns its service, createSubScreen takes it down.
 */
public interface ComponentFactory {
	public Service createMainScreen();

	public Service createSubScreen();
}
