package morange.component.files;

import multime.MultiME;

import unnamed.FilesScreen;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Files component factory. Both screens are whatever the FilesScreen statics return; nothing is cached
 * here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return FilesScreen.load();
 }

 public final Service unload() {
  return FilesScreen.unload();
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
