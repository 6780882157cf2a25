package morange.component.community;

import multime.MultiME;

import unnamed.FriendManager;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Community component factory. Both screens come from FriendManager statics rather than being
 * built here.
 */
public class I implements ComponentFactory {
 public final Service createMainScreen() {
  return FriendManager.getInstance();
 }

 /**
  * The sub screen is whatever FriendManager.release() returns, not a second getInstance() result.
  */
 public final Service createSubScreen() {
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
