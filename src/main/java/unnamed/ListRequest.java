package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import multime.MultiME;

/**
 * Request holding a kind and a list of ids. Shared default and empty instances are created in
 * static setup.
 */
public class ListRequest implements Serializable
{
  public static ListRequest defaultInstance;
  public static ListRequest emptyInstance;

	public Vector ids;
	public Vector values;
	public byte kind = 0;

	static
	{
		MultiME.classLoaded("gw");
		defaultInstance = new ListRequest();
		emptyInstance = new ListRequest();
	}

	/**
	 * This changes this object and returns it. On the shared defaultInstance, the change is seen
	 * by every user.
	 */
	public final ListRequest configure(byte issueKind, Vector issueIds)
	{
		this.kind = issueKind;
		this.ids = issueIds;

		return this;
	}

	public void writeTo(OutputStream out) throws IOException
	{
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("gw");
		defaultInstance = new ListRequest();
		emptyInstance = new ListRequest();
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
