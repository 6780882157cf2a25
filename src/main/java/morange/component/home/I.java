package morange.component.home;

import multime.MultiME;

import unnamed.HomePage;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Home component factory. Main and sub screen both come from HomePage.getInstance().
 */
public class I implements ComponentFactory {
 public final Service createMainScreen() {
  return HomePage.getInstance();
 }

 /**
  * Uses the same call as createMainScreen(); there is no separate sub screen here.
  */
 public final Service createSubScreen() {
  return HomePage.getInstance();
 }

 static {
  MultiME.classLoaded("morange.component.home.I");
 }

 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.home.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
