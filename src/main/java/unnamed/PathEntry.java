/*
 * Names a path with optional data and orders entries for listing: directories, which are names
 * ending in "/" or equal to "..", come first, and entries of the same kind compare by name; e.g.
 * "zip/" ranks before "a.txt".
 */
package unnamed;

import multime.MultiME;

public final class PathEntry implements Rankable {
   public String name;
   public byte[] data;

   static {
      MultiME.classLoaded("PathEntry");
   }

   public PathEntry(String name, byte[] data) {
      this.name = name;
      this.data = data;
   }

   // Directories sort before files; entries of the same kind compare by name.
   public final int compareRank(Rankable other) {
      PathEntry entry = (PathEntry)other;
      if (isDirectory(this.name) == isDirectory(entry.name)) {
         return StringUtil.compare(this.name, entry.name);
      } else {
         return isDirectory(this.name) ? -1 : 1;
      }
   }

   private static boolean isDirectory(String path) {
      // An empty or null name never counts as a directory.
      return !StringUtil.isEmpty(path) && (path.endsWith("/") || path.equals(".."));
   }

   public final boolean isDirectory() {
      return isDirectory(this.name);
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("PathEntry");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
