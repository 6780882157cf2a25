package unnamed;

/**
 * Takes a type-18 message registered for (PacketDispatcher.registerAction).
 */
public interface SysInfoHandler {
    public void handle(SysInfo message);
}
