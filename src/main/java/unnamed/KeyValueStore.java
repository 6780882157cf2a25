/*
 * Declares storing a string value under a string key and checking whether a key is present.
 */
package unnamed;

public interface KeyValueStore
{
    void put(String k,String v);
    boolean contains(String k);

}
