package unnamed;

/**
 * The factory of a component (morange.component.<name>.I), loaded by name at start-up:
 * load brings the component up and returns its service, unload takes it down.
 */
public interface ComponentFactory {
	public Service load();

	public Service unload();
}
