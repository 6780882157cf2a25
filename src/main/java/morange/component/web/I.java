package morange.component.web;

import multime.MultiME;

import unnamed.BrowserManager;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Web component factory. BrowserManager statics load and unload the component; nothing is
 * created or cached here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return BrowserManager.load();
 }

 public final Service unload() {
  return BrowserManager.unload();
 }

 static {
  MultiME.classLoaded("morange.component.web.I");
 }

 /**
  * Repeats the static block's registration with the identical name, so both paths record the same
  * class.
  */
 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.web.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
