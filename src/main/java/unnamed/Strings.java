/*
 * Localised string table with brand substitution. loadStrings reads key=value lines from two
 * resource files into one Hashtable, where a key in the later file overwrites the earlier one. It
 * then builds the day and month name arrays through lookup. lookup returns the stored text, or the
 * key itself if none is stored. When the configured app name or website differs from the defaults,
 * it rewrites the default brand text and caches the result in the table. staticClinitSuperClone
 * rebuilds the static state that staticSuperCleaningRoutine nulls, and lookup needs table to be
 * set.
 */
package unnamed;

import Main.MORANGE;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import multime.MultiME;

public final class Strings
{
  static { MultiME.classLoaded("Strings"); }
  public static String defaultDomain = StringUtil.orDefault(MORANGE.instance.getAppProperty("DefaultDomain"), "@pomelo.example");
  public static String appName = MORANGE.instance.getAppProperty("MIDlet-Name");
  public static String appVersion = MORANGE.instance.getAppProperty("MIDlet-Version");
  public static String website = MORANGE.instance.getProperty("Website", "www.pomelo.example");
  public static String displayVersion;
  static
  {
    String subv = MORANGE.instance.getProperty("SubV", "");
    // For example, version 2.1 with SubV 3 gives 2.1.3, and an empty SubV leaves 2.1.
    displayVersion = appVersion + (subv.equals("") ? "" : "." + subv);
  }
  /**
   * Each flag is true only when the configured value differs from the built-in default, so text is
   * rewritten only for a rebranded build.
   */
  private static boolean replaceAppName = !"Pomelo".equals(appName), replaceWebsite = !"www.pomelo.example".equals(website);
  private static Hashtable table = new Hashtable();
  public static void loadStrings()
  {
    loadFile("/lang.txt", table, null);
    loadFile("/langext.txt", table, null);
    loadDateNames();
  }
  private static void loadFile(String name, Hashtable table, Vector keys)
  {
    InputStream is;
    // A missing resource is skipped without error.
    if ((is = MultiME.getResourceAsStream(MORANGE.instance.getClass(), name, "Strings" )) == null)
      return;
    InputStreamReader reader;
    try {
      // If UTF-8 is refused, the reader falls back to the platform default encoding.
      reader = new InputStreamReader(is, "UTF-8");
    } catch (Exception x) { reader = new InputStreamReader(is); }
    try {
      StringBuffer buffer = new StringBuffer();
      char ch;
      String key = null;
      // At end of stream read() returns -1, which the char cast turns into the same value that
      // ends the loop.
      while ((ch = (char)reader.read()) != (char)-1)
      {
        // A "#" opens a comment only while the buffer is empty, and the rest of the line through
        // its newline is skipped.
        if (ch == '#' && buffer.length() == 0)
        {
          // comment
          while (ch != '\n' && ch != (char)-1)
            ch = (char)reader.read();
          continue;
        }
        // Only the first "=" on a line splits the key from the value; any later "=" stays in the
        // value.
        if (ch == '=' && key == null)
        {
          key = buffer.toString();
          buffer.delete(0, buffer.length());
          continue;
        }
        // Escapes: \n gives a newline, \\ a backslash and \= an equals sign. Any other escaped
        // character is dropped together with the backslash.
        if (ch == '\\')
        {
          char ch1;
          if ((ch1 = (char)reader.read()) == 'n')
            buffer.append('\n');
          else if (ch1 == '\\')
            buffer.append('\\');
          else if (ch1 == '=')
            buffer.append('=');
          continue;
        }
        // A pair is stored only at a newline and only with a non-empty key, so a final line with
        // no trailing newline is never stored.
        if (ch == '\n')
        {
          if (!StringUtil.isEmpty(key))
          {
            table.put(key, buffer.toString());
            if (keys != null)
              keys.addElement(key);
          }
          buffer.delete(0, buffer.length());
          key = null;
          continue;
        }
        // Carriage returns are ignored, so files with CRLF line endings parse the same way.
        if (ch == '\r')
          continue;
        buffer.append(ch);
      }
    } catch (Exception x)
    {
    }
    try
    {
      reader.close();
    } catch (Exception x)
    {
    }
  }
  public static String lookup(String s)
  {
    return lookupBranded(table, s);
  }
  private static String lookupBranded(Hashtable table, String s)
  {
    String s1 = StringUtil.orDefault((String) table.get(s), s);
    // This rewrite runs only if the key itself mentions the default app name and the text lacks
    // the configured name. The result is written back to the table, so later lookups of the same
    // key skip the rewrite.
    if (replaceAppName && s.indexOf("Pomelo") >= 0 && s1.indexOf(appName) < 0)
    {
      String match = null;
      if (s1.indexOf("Pomelo") >= 0)
        match = "Pomelo";
      else if (s1.indexOf("柚子") >= 0)
        match = "柚子";
      if (!StringUtil.isEmpty(match))
      {
        s1 = StringUtil.replace(s1, match, appName);
        table.put(s, s1);
      }
    }
    if (replaceWebsite && s.indexOf("www.pomelo.example") >= 0 && s1.indexOf(website) < 0)
    {
      String match = null;
      if (s1.indexOf("www.pomelo.example") >= 0)
        match = "www.pomelo.example";
      else if (s1.indexOf("cn.www.pomelo.example") >= 0)
        match = "cn.www.pomelo.example";
      s1 = StringUtil.replace(s1, match, website);
      table.put(s, s1);
    }
    return s1;
  }
  /**
   * This runs after both files are loaded, so the arrays hold the translated names. Days start at
   * Sunday (index 0), and months start at January (index 0).
   */
  private static void loadDateNames()
  {
    dayNames = new String[] {
      lookup("Sun"), lookup("Mon"), lookup("Tue"), lookup("Wed"),
      lookup("Thu"), lookup("Fri"), lookup("Sat")
    };
    monthNames = new String[] {
      lookup("Jan"), lookup("Feb"), lookup("Mar"), lookup("Apr"),
      lookup("May"), lookup("Jun"), lookup("Jul"), lookup("Aug"),
      lookup("Sep"), lookup("Oct"), lookup("Nov"), lookup("Dec")
    };
  }
  public static String[] dayNames;
  public static String[] monthNames;


public static void staticClinitSuperClone()
{
   MultiME.classLoaded("Strings");
   defaultDomain = StringUtil.orDefault(MORANGE.instance.getAppProperty("DefaultDomain"), "@pomelo.example");
   appName = MORANGE.instance.getAppProperty("MIDlet-Name");
   appVersion = MORANGE.instance.getAppProperty("MIDlet-Version");
   website = MORANGE.instance.getProperty("Website", "www.pomelo.example");
   String subv = MORANGE.instance.getProperty("SubV", "");
   displayVersion = appVersion + (subv.equals("") ? "" : "." + subv);
   replaceAppName = !"Pomelo".equals(appName);
   replaceWebsite = !"www.pomelo.example".equals(website);
   // The table comes back empty, so loadStrings must run again before lookups return translations.
   table = new Hashtable();
}

public static void staticSuperCleaningRoutine()
{
   appName = null;
   appVersion = null;
   displayVersion = null;
   website = null;
   replaceAppName = false;
   replaceWebsite = false;
   table = null;
   dayNames = null;
   monthNames = null;
}



}
