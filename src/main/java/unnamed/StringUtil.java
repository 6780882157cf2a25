package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import multime.MultiME;

/**
 * String helpers: empty checks and defaults, comparison, parsing, UTF-8, and clipped drawing.
 */
public final class StringUtil {
	static {
		MultiME.classLoaded("StringUtil");
	}

	/** Sent with the client info (SysInfo kind 3). */
	public static String separator = "\n";

	/** The phone's language (microedition.locale), sent with registrations. */
	public static String language = orDefault(System.getProperty("microedition.locale"), "en");

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static String defaultIfNull(String s, String def) {
		return s == null ? def : s;
	}

	/** s, or def when s is null or empty. */
	public static String orDefault(String s, String def) {
		return isEmpty(s) ? def : s;
	}

	public static boolean equalsText(String a, String b) {
		return DataIO.objectsEqual(a, b);
	}

	/** Equality of a and b, ignoring case when ignoreCase; null equals only null. */
	public static boolean equalsIgnoreCase(String a, String b, boolean ignoreCase) {
		if (a == null || b == null) {
			return a == b;
		}
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}

	/** Order of a and b ignoring case (null first): negative when a comes before b. */
	public static int compare(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.toLowerCase().compareTo(b.toLowerCase());
	}

	public static boolean startsWith(String s, String prefix) {
		return s != null && prefix != null && s.startsWith(prefix);
	}

	/** s without suffix at its end; s itself when it does not end with it. */
	public static String stripSuffix(String s, String suffix) {
		if (s != null && !isEmpty(suffix) && s.endsWith(suffix)) {
			return s.substring(0, s.length() - suffix.length());
		}
		return s;
	}

	/** user with domain after it, unless user has one (an '@') or domain is empty. */
	public static String withDomain(String user, String domain) {
		return isEmpty(domain) || nullToEmpty(user).indexOf('@') >= 0 ? user : user + domain;
	}

	/** Every from in s replaced by to. */
	public static String replace(String s, String from, String to) {
		if (s == null || isEmpty(from)) {
			return s;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0, at;
		while ((at = s.indexOf(from, start)) >= 0) {
			sb.append(s.substring(start, at)).append(nullToEmpty(to));
			start = at + from.length();
		}
		return sb.append(s.substring(start)).toString();
	}

	/** Every entry of array set to null. */
	public static void clear(String[] array) {
		for (int i = 0; i < array.length; i++) {
			array[i] = null;
		}
	}

	public static String repeat(char c, int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append(c);
		}
		return sb.toString();
	}

	/** s parsed in radix; def when s is missing or not a number. */
	public static int parseInt(String s, int radix, int def) {
		if (isEmpty(s)) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim(), radix);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A user name is letters, digits and . _ - @, starting with a letter or digit. */
	public static boolean isValidName(String name) {
		if (isEmpty(name)) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean alnum = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
			if (!alnum && (i == 0 || ".-_@".indexOf(c) < 0)) {
				return false;
			}
		}
		return true;
	}

	/** A line as it is drawn: null is empty. */
	public static String formatLine(String s) {
		return nullToEmpty(s);
	}

	/** Text fit for display: null is empty and control characters are dropped. */
	public static String sanitize(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) >= ' ') {
				sb.append(s.charAt(i));
			}
		}
		return sb.toString();
	}

	/** Text with its line ends as '\n'; null is empty. */
	public static String normalize(String s) {
		return replace(replace(nullToEmpty(s), "\r\n", "\n"), "\r", "\n");
	}

	/** UTF-8 bytes as text; null stays null. */
	public static String fromBytes(byte[] data) {
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data);
		}
	}

	/** length UTF-8 bytes from offset as text. */
	public static String fromBytes(byte[] data, int offset, int length) {
		try {
			return new String(data, offset, length, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(data, offset, length);
		}
	}

	/** Where sub occurs in s from index from on; -1 when not, or when s is null. */
	public static int indexOf(String s, String sub, int from) {
		return s == null ? -1 : s.indexOf(sub, from);
	}

	public static byte[] toBytes(String s) {
		try {
			return nullToEmpty(s).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return nullToEmpty(s).getBytes();
		}
	}

	/**
	 * Draws s[start..end) with its top at y, cut to maxWidth with ".." when it is wider; flags
	 * Graphics.RIGHT aligns it to x + maxWidth.
	 */
	public static void drawString(String s, int start, int end, int maxWidth, Graphics g, int x, int y, int flags) {
		Font font = g.getFont();
		String text = s.substring(start, end);
		if (font.stringWidth(text) > maxWidth) {
			int dots = font.stringWidth("..");
			int n = text.length();
			while (n > 0 && font.substringWidth(text, 0, n) + dots > maxWidth) {
				n--;
			}
			text = text.substring(0, n) + "..";
		}
		if ((flags & Graphics.RIGHT) != 0) {
			g.drawString(text, x + maxWidth, y, Graphics.RIGHT | Graphics.TOP);
		} else {
			g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}

	/** s without leading and trailing blanks; "" for null. */
	public static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	/** The parts of s between the delimiter characters, empty parts left out; none for null. */
	public static String[] split(String s, String delimiters) {
		Tokenizer t = new Tokenizer(nullToEmpty(s), delimiters);
		String[] parts = new String[t.countTokens()];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = t.nextToken();
		}
		return parts;
	}

	/** The width of the widest of texts in font. */
	public static int maxWidth(String[] texts, Font font) {
		int max = 0;
		for (int i = 0; i < texts.length; i++) {
			max = Math.max(max, font.stringWidth(texts[i]));
		}
		return max;
	}

	/** Puts the name=value pairs of s, separated by sep, into params. */
	public static void parseParams(String s, java.util.Hashtable params, String sep) {
		int start = 0;
		while (s != null && start < s.length()) {
			int end = s.indexOf(sep, start);
			if (end < 0) {
				end = s.length();
			}
			int eq = s.indexOf('=', start);
			if (eq > start && eq < end) {
				params.put(s.substring(start, eq), s.substring(eq + 1, end));
			}
			start = end + sep.length();
		}
	}

	/** s for a URL's query: letters, digits and -_.* kept, a space as +, the rest %XX of UTF-8. */
	public static String urlEncode(String s) {
		StringBuffer sb = new StringBuffer();
		byte[] b = toBytes(nullToEmpty(s));
		for (int i = 0; i < b.length; i++) {
			int c = b[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0) {
				sb.append((char) c);
			} else if (c == ' ') {
				sb.append('+');
			} else {
				sb.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return sb.toString();
	}

	/** text for one, else text with the plural "s". */
	public static String plural(String text, int count) {
		return count == 1 ? text : text + "s";
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("StringUtil");
	}

	public static void staticSuperCleaningRoutine() {
	}
}
