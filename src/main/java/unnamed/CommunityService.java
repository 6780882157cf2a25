package unnamed;

/**
 * The community service ("CommunityInterface") as the chat screen of a room uses it.
 */
public interface CommunityService extends BaseListener {
	public void showMembers(Object room);

	public void runCommand(Object room, String action);
}
