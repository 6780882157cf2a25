package morange.component.chat;

import multime.MultiME;

import unnamed.ChatComponent;
import unnamed.Service;
import unnamed.ComponentFactory;

/**
 * Chat component factory. ChatComponent statics load and unload the component, so the caller gets
 * whatever ChatComponent returns.
 */
public class I implements ComponentFactory {
 public final Service load() {
  return ChatComponent.load();
 }

 public final Service unload() {
  return ChatComponent.unload();
 }

 static {
  MultiME.classLoaded("morange.component.chat.I");
 }

 /**
  * Repeats the registration done in the static block, under the same class name.
  */
 public static void staticClinitSuperClone() {
  MultiME.classLoaded("morange.component.chat.I");
 }

 public static void staticSuperCleaningRoutine() {
 }
}
