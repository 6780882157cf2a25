package morange.component.community;

import multime.MultiME;

import unnamed.FriendManager;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Community component factory. FriendManager statics load and unload the component; it is not
 * built here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return FriendManager.getInstance();
 }

 /**
  * Unloading returns whatever FriendManager.release() returns, not a second getInstance() result.
  */
 public final Service unload() {
  return FriendManager.release();
 }

 static {
  MultiME.classLoaded("morange.component.community.I");
 }

 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.community.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
