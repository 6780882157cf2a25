/*
 * Applies setting changes made in a form, choosing the action from the name of the changed choice
 * item. Clock, volume and font size go to Config, and image quality goes to the WebInterface
 * service when one is registered. After any of these four, the current screen is redrawn if it is
 * a BaseForm. A single shared instance is created when the class loads and again by
 * staticClinitSuperClone().
 */
package unnamed;

import multime.MultiME;

public final class SettingsEventHandler extends BaseForm {
   public static SettingsEventHandler instance;

   static {
      MultiME.classLoaded("SettingsEventHandler");
      instance = new SettingsEventHandler();
   }

   public final void onFieldChanged(BaseItem item) {
      if (item instanceof ChoiceItem) {
         if (item.getName() == "$:CLOCK") {
            Config.applyClock((ChoiceItem)item);
         } else if (item.getName() == "$:VOLUME") {
            Config.applyVolume((ChoiceItem)item);
         } else if (item.getName() == "$:FONT_SIZE") {
            Config.applyFontSize((ChoiceItem)item);
         } else {
            // Any other name returns here, so no screen refresh happens.
            if (item.getName() != "$:IMAGE_QUALITY") {
               return;
            }

            WebInterface web;
            // Without a registered WebInterface the quality change is not applied, but the refresh
            // below still runs.
            if ((web = (WebInterface)ServiceLocator.lookup("WebInterface")) != null) {
               web.setQuality((ChoiceItem)item);
            }
         }

         CanvasScreen screen;
         if ((screen = CanvasScreen.instance.currentScreen) instanceof BaseForm) {
            ((BaseForm)screen).refreshView();
         }
      }

   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("SettingsEventHandler");
      instance = new SettingsEventHandler();
   }

   public static void staticSuperCleaningRoutine() {
      instance = null;
   }
}
