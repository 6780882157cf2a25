package morange.component.email;

import multime.MultiME;

import unnamed.EmailComponent;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Email component factory. EmailComponent statics load and unload the component; nothing is created or
 * cached here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return EmailComponent.load();
 }

 public final Service unload() {
  return EmailComponent.unload();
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
