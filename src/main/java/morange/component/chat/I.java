package morange.component.chat;

import multime.MultiME;

import unnamed.Settings;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Chat component factory. Settings statics load and unload the component, so the caller gets
 * whatever Settings returns.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return Settings.getMainScreen();
 }

 public final Service unload() {
  return Settings.getSubScreen();
 }

 static {
  MultiME.classLoaded("morange.component.chat.I");
 }

 /**
  * Repeats the registration done in the static block, under the same class name.
  */
 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.chat.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
