/*
 * Probes for the media API classes by reflection and creates one AudioDevice implementation only
 * when all of them load. The device and a support flag are cached in static fields. The two static
 * routines reset that cache.
 */
package unnamed;

import multime.MultiME;

public final class MediaSupport {
   private static int mediaState;
   private static AudioDevice audioDevice;

   static {
      MultiME.classLoaded("MediaSupport");
      mediaState = -1;
   }

   /**
    * The device lookup runs once; after that the cached state answers.
    */
   public static boolean isSupported() {
      // -1 means not checked yet, 1 supported, 0 unsupported
      if (mediaState == -1) {
         // The first call triggers the device load; later calls only read the cached flag.
         mediaState = getAudioDevice() != null ? 1 : 0;
      }

      return mediaState == 1;
   }

   public static synchronized AudioDevice getAudioDevice() {
      if (audioDevice == null) {
         AudioDevice device = null;

         try {
            Class.forName("javax.microedition.media.Manager");
            Class.forName("javax.microedition.media.Player");
            Class.forName("javax.microedition.media.PlayerListener");
            // Catching Throwable also covers the class loading errors raised when a media class is
            // absent.
            device = (AudioDevice)Class.forName("unnamed.AudioPlayer").newInstance();
         } catch (Throwable e) {
            device = null;
         }

         audioDevice = device;
      }

      return audioDevice;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("MediaSupport");
      mediaState = -1;
   }

   public static void staticSuperCleaningRoutine() {
      // State 0 makes isSupported() answer false without probing again, until
      // staticClinitSuperClone() sets it back to -1.
      mediaState = 0;
      audioDevice = null;
   }
}
