package unnamed;

import multime.MultiME;

public final class MediaSupport {
   private static int mediaState;
   private static PlayerFactory playerFactory;

   static {
      MultiME.classLoaded("fw");
      mediaState = -1;
   }

   /**
    * The factory lookup runs once; after that the cached state answers.
    */
   public static boolean isSupported() {
      // -1 means not checked yet, 1 supported, 0 unsupported
      if (mediaState == -1) {
         mediaState = getPlayerFactory() != null ? 1 : 0;
      }

      return mediaState == 1;
   }

   /**
    * All three media API classes must resolve before the implementation loads. Any failure leaves
    * null, and the next call retries.
    */
   public static synchronized PlayerFactory getPlayerFactory() {
      if (playerFactory == null) {
         PlayerFactory factory = null;

         try {
            Class.forName("javax.microedition.media.Manager");
            Class.forName("javax.microedition.media.Player");
            Class.forName("javax.microedition.media.PlayerListener");
            Class implClass = Class.forName("unnamed.AudioPlayer");
            factory = (PlayerFactory)implClass.newInstance();
         } catch (Throwable e) {
            factory = null;
         }

         playerFactory = factory;
      }

      return playerFactory;
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("fw");
      mediaState = -1;
   }

   /**
    * mediaState becomes 0 here, so isSupported() returns false without rechecking until
    * staticClinitSuperClone resets it to -1.
    */
   public static void staticSuperCleaningRoutine() {
      mediaState = 0;
      playerFactory = null;
   }
}
