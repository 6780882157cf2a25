package morange.component.files;

import multime.MultiME;

import unnamed.AppInfo;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Files component factory. Both services are whatever the AppInfo statics return; nothing is cached
 * here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return AppInfo.getMainScreen();
 }

 public final Service unload() {
  return AppInfo.getSubScreen();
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
