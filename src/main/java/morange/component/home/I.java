package morange.component.home;

import multime.MultiME;

import unnamed.HomePage;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Home component factory. Load and unload both return HomePage.getInstance().
 */
public class I implements ComponentFactory {
 public final Service load() {
  return HomePage.getInstance();
 }

 /**
  * Uses the same call as load(); the home page is not taken down.
  */
 public final Service unload() {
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
