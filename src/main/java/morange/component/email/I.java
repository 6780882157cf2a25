package morange.component.email;

import multime.MultiME;

import unnamed.EmailController;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Email component factory. Both screens come from EmailController statics; nothing is created or
 * cached here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return EmailController.load();
 }

 public final Service unload() {
  return EmailController.unload();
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
