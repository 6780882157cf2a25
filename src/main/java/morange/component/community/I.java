package morange.component.community;

import multime.MultiME;

import unnamed.CommunityComponent;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Community component factory. Both screens come from CommunityComponent statics rather than being
 * built here.
 */
public class I implements ComponentFactory {
 public final Service createMainScreen() {
  return CommunityComponent.getInstance();
 }

 /**
  * The sub screen is whatever CommunityComponent.release() returns, not a second getInstance() result.
  */
 public final Service createSubScreen() {
  return CommunityComponent.release();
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
