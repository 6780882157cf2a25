package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
		MultiME.classLoaded("ListRequest");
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

	/** Configures this request and returns it written out; a failed write gives what was written. */
	public final byte[] build(byte issueKind, Vector issueIds)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			configure(issueKind, issueIds).writeTo(out);
		}
		catch (IOException e)
		{
		}
		return out.toByteArray();
	}

	/** Reads kind and values from a record's payload; each payload class reads its own layout. */
	public ListRequest readFrom(InputStream in) throws IOException
	{
		return this;
	}

	public void writeTo(OutputStream out) throws IOException
	{
	}

	public static void staticClinitSuperClone()
	{
		MultiME.classLoaded("ListRequest");
		defaultInstance = new ListRequest();
		emptyInstance = new ListRequest();
	}

	public static void staticSuperCleaningRoutine()
	{
	}
}
