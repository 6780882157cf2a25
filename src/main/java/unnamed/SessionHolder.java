/*
 * Plain holder pairing a Hashtable map with a Fetcher; apart from its static hooks it has no
 * behaviour.
 */
package unnamed;

import java.util.Hashtable;

import multime.MultiME;

final public class SessionHolder
{
  static { MultiME.classLoaded("SessionHolder"); }
  public Hashtable map = new Hashtable();
  public Fetcher fetcher;


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("SessionHolder");
}

public static void staticSuperCleaningRoutine()
{

}



}
