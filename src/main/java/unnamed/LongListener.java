/*
 * Callback handed one long timestamp.
 */
package unnamed;

public interface LongListener {
  public abstract void onLong(long timestamp);
}
