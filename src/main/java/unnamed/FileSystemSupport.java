/*
 * Checks for the optional file connection API and lazily creates one FileSystemApi implementation
 * by reflection, cached for later calls. isSupported() only reads a system property, while
 * getInstance() returns null when the API class or the implementation cannot be loaded or created.
 */
package unnamed;

import multime.MultiME;

public final class FileSystemSupport {
   private static FileSystemApi instance;

   static {
      MultiME.classLoaded("FileSystemSupport");
   }

   public static boolean isSupported() {
      return System.getProperty("microedition.io.file.FileConnection.version") != null;
   }

   public static synchronized FileSystemApi getInstance() {
      if (instance == null) {
         FileSystemApi api = null;

         try {
            // the implementation is only loaded when the optional API is present
            Class.forName("javax.microedition.io.file.FileConnection");
            Class implClass = Class.forName("unnamed.FileBrowser");
            api = (FileSystemApi)implClass.newInstance();
         } catch (Throwable e) {
            api = null;
         }

         // A failed load stores null, so the next call tries again.
         instance = api;
      }

      return instance;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("FileSystemSupport");
   }

   public static void staticSuperCleaningRoutine() {
      instance = null;
   }
}
