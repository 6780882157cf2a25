package morange.component.community;

import multime.MultiME;

import unnamed.CommunityComponent;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Community component factory. CommunityComponent statics load and unload the component; it is not
 * built here.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return CommunityComponent.getInstance();
 }

 /**
  * Unloading returns whatever CommunityComponent.release() returns, not a second getInstance() result.
  */
 public final Service unload() {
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
