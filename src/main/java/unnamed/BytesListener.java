/*
 * Callback for code that receives bytes, one array per onBytes call.
 */
package unnamed;

public interface BytesListener 
{
	public void onBytes(byte[] data);
}
