// Stand-in for the phone's file system (JSR-75 FileConnection): MicroEmulator's own file connection, with its root
// folder on this machine taken from the system property "file.root" (default: the temp folder's "phone-files").
// Each folder in the root is a phone root ("c/", "e/", ...); c and e are made when missing. Start the emulator
// with "--impl org.microemu.cldc.file.LocalFileSystem" for it to register the "file" scheme and set
// microedition.io.file.FileConnection.version.
package org.microemu.cldc.file;

import java.io.File;
import java.util.Map;

public class LocalFileSystem extends FileSystem {
    public void registerImplementation(Map properties) {
        File root = new File(System.getProperty("file.root", new File(System.getProperty("java.io.tmpdir"), "phone-files").getPath()));
        new File(root, "c").mkdirs();
        new File(root, "e").mkdirs();
        properties.put("fsRoot", root.getAbsolutePath());
        super.registerImplementation(properties);
    }
}
