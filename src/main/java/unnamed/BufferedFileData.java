/*
 * Gathers a record's data chunks into one byte array while the object is built. The stream
 * constructor creates a temporary buffer and hands this object to DataIO.readInto. readField
 * appends chunk ids 1 to 20 to that buffer. The buffer's bytes are then copied into data, and the
 * buffer is dropped.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import multime.MultiME;

public final class BufferedFileData extends BaseItem implements Labelled, Writable
{
  static { MultiME.classLoaded("BufferedFileData"); }
  public byte[] data;
  private ByteArrayOutputStream buffer;

  private BufferedFileData(BaseForm form)
  {
    super(form, 0);
  }

  public BufferedFileData(BaseForm form, InputStream inputStream) throws IOException
  {
    this(form);
    setFlags(BaseItem.loadFlags);
    this.buffer = new ByteArrayOutputStream();
    DataIO.readInto(inputStream, this);
    this.data = DataIO.toByteArray(buffer);
    buffer = null;
  }
  public final void readField(byte chunkId, byte[] data) throws IOException
  {
    // Chunk ids 1 to 20 are payload appended in arrival order; any other id goes to the
    // superclass.
    if (chunkId >= 1 && chunkId <= 20)
    {
      buffer.write(data);
      return;
    }
    super.readField(chunkId, data);
  }


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("BufferedFileData");
}

public static void staticSuperCleaningRoutine()
{

}



}
