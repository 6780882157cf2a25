/*
 * Splits a string into tokens separated by any character of a delimiter set, and serves them as an
 * Enumeration. position marks where the next scan starts. hasMoreTokens stores the next token's
 * start in nextStart, so that nextToken can reuse it instead of scanning again. The public
 * constructor fixes returnDelims to false, so runs of delimiters are skipped and no empty tokens
 * appear.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import multime.MultiME;

public final class Tokenizer implements Enumeration {

  private int position = 0, nextStart = -1;
  private String text;
  private int length;
  private String delimiters;
  private boolean returnDelims;
  private boolean delimPending = false;
  private char maxDelimiter;

  static {
    MultiME.classLoaded("Tokenizer");
  }

  /**
   * Delimiters "/" give '/'. Any character above this maximum can be classed as a non-delimiter
   * without searching the set.
   */
  private void computeMaxDelimiter() {
    if (delimiters == null) {
      maxDelimiter = 0;
    } else {
      char max = 0;
      for (int index = 0; index < delimiters.length(); index++) {
        char ch = delimiters.charAt(index);
        if (max < ch) {
          max = ch;
        }
      }
      maxDelimiter = max;
    }
  }

  private Tokenizer(String text, String delimiters, boolean returnDelims) {
    this.text = text;
    length = text.length();
    this.delimiters = delimiters;
    this.returnDelims = returnDelims;
    computeMaxDelimiter();
  }

  public Tokenizer(String text, String delimiters) {
    this(text, delimiters, false);
  }

  /**
   * Returns the index of the first non-delimiter at or after start, or the length when only
   * delimiters remain; with returnDelims set, it returns start unchanged.
   */
  private int skipDelimiters(int start) {
    if (delimiters == null) {
      throw new NullPointerException();
    }
    int end;
    char ch;
    for (end = start; !returnDelims && end < length; end++) {
      ch = text.charAt(end);
      if (ch > maxDelimiter) {
        break;
      }
      if (delimiters.indexOf(ch) < 0) {
        break;
      }
    }
    return end;
  }

  /**
   * Returns the index of the first delimiter at or after start, or the length; for "a//b" from 0
   * it returns 1.
   */
  private int scanToken(int start) {
    int end;
    char ch;
    for (end = start; end < length; end++) {
      ch = text.charAt(end);
      if (ch <= maxDelimiter && delimiters.indexOf(ch) >= 0) {
        break;
      }
    }
    char ch1;
    if (returnDelims
        && start == end
        && (ch1 = text.charAt(end)) <= maxDelimiter
        && delimiters.indexOf(ch1) >= 0) {
      end++;
    }
    return end;
  }

  // Tells whether another token follows
  public final boolean hasMoreTokens() {
    nextStart = skipDelimiters(position);
    if (nextStart < length) {
      return true;
    }
    return false;
  }

  // Return next token
  public final String nextToken() {
    // Reuses the start found by hasMoreTokens when one is stored, then resets it, so a later
    // hasMoreTokens scans afresh.
    position = nextStart >= 0 && !delimPending ? nextStart : skipDelimiters(position);
    delimPending = false;
    nextStart = -1;
    if (position >= length) {
      throw new NoSuchElementException();
    }
    int start = position;
    position = scanToken(position);
    return text.substring(start, position);
  }

  public final boolean hasMoreElements() {
    return hasMoreTokens();
  }

  public final Object nextElement() {
    return nextToken();
  }

  /**
   * Counts from the current position without moving it; "E:/photos/" gives 2.
   */
  public final int countTokens() {
    int count = 0;
    int pos = position;
    int next;
    while (pos < length && (next = skipDelimiters(pos)) < length) {
      pos = scanToken(next);
      count++;
    }
    return count;
  }

  public static void staticClinitSuperClone() {
    MultiME.classLoaded("Tokenizer");
  }

  public static void staticSuperCleaningRoutine() {
  }
}
