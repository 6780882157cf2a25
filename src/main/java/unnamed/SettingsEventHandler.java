package unnamed;

import multime.MultiME;

public final class SettingsEventHandler extends BaseForm {
   public static SettingsEventHandler instance;

   static {
      MultiME.classLoaded("ft");
      instance = new SettingsEventHandler();
   }

   /**
    * Keys are compared with ==. Only the same String instance matches, and an equal key built at
    * runtime is ignored.
    */
   public final void onSettingChanged(BaseItem item) {
      if (item instanceof ChoiceItem) {
         if (item.getKey() == "$:CLOCK") {
            SettingsStore.applyClock((ChoiceItem)item);
         } else if (item.getKey() == "$:VOLUME") {
            SettingsStore.applyVolume((ChoiceItem)item);
         } else if (item.getKey() == "$:FONT_SIZE") {
            SettingsStore.applyFontSize((ChoiceItem)item);
         } else {
            // Unrecognised keys return here and skip the layout refresh below.
            if (item.getKey() != "$:IMAGE_QUALITY") {
               return;
            }

            WebInterface2 web;
            if ((web = (WebInterface2)ComponentRegistry.lookup("WebInterface")) != null) {
               web.applyImageQuality((ChoiceItem)item);
            }
         }

         // Runs after any recognised setting, including image quality when no web interface is
         // registered.
         ParentScreen screen;
         if ((screen = ParentScreen.instance.currentScreen) instanceof BaseForm) {
            ((BaseForm)screen).refreshLayout();
         }
      }

   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ft");
      instance = new SettingsEventHandler();
   }

   public static void staticSuperCleaningRoutine() {
      instance = null;
   }
}
