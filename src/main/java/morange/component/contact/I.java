package morange.component.contact;

import multime.MultiME;

import unnamed.Navigator;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Contact component factory. Both screens come from Navigator statics; nothing is created or
 * cached here.
 */
public class I implements ComponentFactory {
 public final Service createMainScreen() {
  return Navigator.getMainScreen();
 }

 public final Service createSubScreen() {
  return Navigator.getSubScreen();
 }

 static {
  MultiME.classLoaded("morange.component.contact.I");
 }

 /**
  * Repeats the static block's registration with the identical name, so both paths record the same
  * class.
  */
 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.contact.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
