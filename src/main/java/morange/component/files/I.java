package morange.component.files;

import multime.MultiME;

import unnamed.FilesComponent;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Files component factory. FilesComponent statics load and unload the component; nothing is cached
 * here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return FilesComponent.load();
 }

 public final Service unload() {
  return FilesComponent.unload();
 }

 static {
  MultiME.classLoaded("morange.component.files.I");
 }

 /**
  * Repeats the static block's registration with the identical name.
  */
 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.files.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
