/*
 * Holds a key, a value and an extra string, which can be written to a stream and read back as
 * three modified-UTF-8 strings in that order. Equality and hashing use only the key, so two
 * entries with the same key and different values count as equal in Hashtable and Vector lookups.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import multime.MultiME;

public final class StoredEntry {

    public String key;
    public String value;
    public String extra;

    static {
        MultiME.classLoaded("StoredEntry");
    }

    public StoredEntry(InputStream is) {
        
        readFrom(is);
        
    }
    
    public StoredEntry(String extra, String key, String value) {
        
        this.extra = extra;
        this.key = key;
        this.value = value;
        
    }
    
    /**
     * Hashes the key after StringUtil.normalize, while equals uses StringUtil.equalsText. Keys
     * that equalsText treats as equal must normalize to the same string, or hashed lookups miss
     * them.
     */
    public final int hashCode() {
        
        return StringUtil.normalize(key).hashCode();
        
    }
    
    public final boolean equals(Object obj) {
        
        if (obj instanceof StoredEntry) {
            return StringUtil.equalsText(key, ((StoredEntry) obj).key);
        }
            
        // Objects other than StoredEntry fall back to identity comparison.
        return super.equals(obj);
        
    }
    
    /**
     * Errors are swallowed. A null field makes writeUTF throw, which stops the write part-way with
     * no signal to the caller.
     */
    public final void writeTo(OutputStream os) {
        
        try {
            
            DataOutputStream dos = new DataOutputStream(os);
            
            dos.writeUTF(key);
            dos.writeUTF(value);
            dos.writeUTF(extra);
            
        } catch (Exception ex) {
        }
        
    }
    
    
    private void readFrom(InputStream is) {
        
        try {
            
            DataInputStream dis = new DataInputStream(is);
            
            key = dis.readUTF();
            value = dis.readUTF();
            
            // extra is read only when bytes remain, so records holding just key and value still
            // load, with extra left null. A read failure leaves the later fields null.
            if (dis.available() > 0) {
                extra = dis.readUTF();
            }
            
        } catch (Exception ex) {
        }
        
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("StoredEntry");
    }

    public static void staticSuperCleaningRoutine() {
    }
   
}
