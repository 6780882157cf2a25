/*
 * Keeps an object's settings in a StateHolder created with itself as owner and forwards each typed
 * get and set by byte key to it. reset and flush do nothing here, and the flag getters all return
 * 0, three of them overridable by subclasses.
 */
package unnamed;

import multime.MultiME;

public abstract class SettingsHolder implements StateOwner {
   public StateHolder settings;

   static {
      MultiME.classLoaded("SettingsHolder");
   }

   public SettingsHolder() {
      this.settings = new StateHolder(this);
   }

   public final void reset() {
   }

   public final void flush() {
   }

   public byte getFlagA() {
      return 0;
   }

   public byte getFlagB() {
      return 0;
   }

   public final byte getFlagC() {
      return 0;
   }

   public final byte getFlagD() {
      return 0;
   }

   public byte getFlagE() {
      return 0;
   }

   public final String getString(byte key) {
      return this.settings.getString(key);
   }

   public final void setString(byte key, String value) {
      this.settings.setString(key, value);
   }

   public final int getInt(byte key) {
      return this.settings.getInt(key);
   }

   public final void setInt(byte key, int value) {
      this.settings.setInt(key, value);
   }

   public final boolean getBoolean(byte key) {
      return this.settings.getBoolean(key);
   }

   public final void setBoolean(byte key, boolean value) {
      this.settings.setBoolean(key, value);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("SettingsHolder");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
