package morange.component.email;

import multime.MultiME;

import unnamed.AppController;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Email component factory. AppController statics load and unload the component; nothing is
 * created or cached here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return AppController.getMainScreen();
 }

 public final Service unload() {
  return AppController.getSubScreen();
 }

 static {
  MultiME.classLoaded("morange.component.email.I");
 }

 /**
  * Repeats the static block's registration with the identical name, so both paths record the same
  * class.
  */
 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.email.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
