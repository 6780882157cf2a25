package morange.component.contact;

import multime.MultiME;

import unnamed.ContactComponent;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Contact component factory. ContactComponent statics load and unload the component; nothing is created
 * or cached here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return ContactComponent.load();
 }

 public final Service unload() {
  return ContactComponent.unload();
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
