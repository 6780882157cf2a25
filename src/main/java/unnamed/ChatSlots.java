/*
 * Table of 31 id and name slots with a count of used slots. The copy constructor copies another
 * table's arrays element by element, so the copy changes independently of its source. A null
 * source instead leaves all ids at zero and clears the names.
 */
package unnamed;

import multime.MultiME;

public final class ChatSlots {
   public int size;
   public int[] ids;
   public String[] names;
   public int revision;

   static {
      MultiME.classLoaded("ChatSlots");
   }

   public ChatSlots(ChatSlots source) {
      this.size = 0;
      this.ids = new int[31];
      this.names = new String[31];
      this.revision = 0;
      int i;
      if (source == null) {
         StringUtil.clear(this.names);
      } else {
         for(i = 0; i < this.ids.length; ++i) {
            this.ids[i] = source.ids[i];
         }

         for(i = 0; i < this.names.length; ++i) {
            this.names[i] = source.names[i];
         }

         // size is copied, but revision is not and starts at 0 in every new table.
         this.size = source.size;
      }
   }

   public static void staticClinitSuperClone() {
      MultiME.classLoaded("ChatSlots");
   }

   public static void staticSuperCleaningRoutine() {
   }
}
