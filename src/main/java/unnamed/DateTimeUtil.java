package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import multime.MultiME;

/**
 * This class provides some static methods to convert raw date time intergrel format to Strings.
 * 
 */
public final class DateTimeUtil {

	private static Calendar calendar;
	private static Date currentDate;
	public static int userTimeOffset;
	public static int timeZoneOffset;

	static {
		MultiME.classLoaded("DateTimeUtil");
		String tmp;
		// A missing or unparsable value leaves the offset at 0.
		if (!StringUtil.isEmpty(tmp = Config.get("TIMEZONE_OFFSET"))) {
			try {
				userTimeOffset = Integer.parseInt(tmp);
			} catch (Exception e) {
			}
		}
		calendar = Calendar.getInstance();
		currentDate = new Date();
		// Raw offset only, so daylight saving is not included.
		timeZoneOffset = TimeZone.getDefault().getRawOffset();
	}

	/**
	 * Set user time offset.
	 * @param offset (positive or negative value)
	 */
	public static void setUserTimeOffset(int offset) {
		DateTimeUtil.userTimeOffset = offset;
		// The offset is also persisted, and it is read back from TIMEZONE_OFFSET at class load.
		Config.put("TIMEZONE_OFFSET", String.valueOf(offset));
	}

	/**
	 * Get user time offset.
	 * @return user time offset.
	 */
	public static int getUserTimeOffset() {
		return userTimeOffset;
	}

	//
	///////////////////////////
	//  Calendar Accessible  /
	///////////////////////////
	//
	/**
	 * Update date value of {@link #currentDate} and the calendar with specified time
	 * @param time
	 */
	private static void updateDate(long time) {
		// userTimeOffset is added in milliseconds on top of the calendar's own time zone. The
		// shared Date and Calendar are overwritten here, so callers hold the class lock.
		DateTimeUtil.currentDate.setTime(time + userTimeOffset);
		DateTimeUtil.calendar.setTime(DateTimeUtil.currentDate);
	}

	/**
	 * Pads the value to two digits
	 * @param value
	 * @return
	 */
	private static String pad2(int value) {
		// 7 gives "07", while 12 stays "12".
		return (value < 10) ? "0" + value : String.valueOf(value);
	}

	public static synchronized String formatTime(long time) {
		updateDate(time);
		StringBuffer buff = new StringBuffer();
		buff.append(pad2(calendar.get(Calendar.HOUR_OF_DAY)));
		buff.append(":");
		buff.append(pad2(calendar.get(Calendar.MINUTE)));
		return buff.toString();
	}

	/**
	 * check two time are in the same day
	 * @param timeA
	 * @param timeB
	 * @return true if time are in the same day
	 */
	public static boolean isSameDay(long timeA, long timeB) {
		return startOfDay(timeA) == startOfDay(timeB);
	}

	public static synchronized String formatDate(long time, boolean showYear) {
		updateDate(time);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// MONTH is 0-based and indexes monthNames directly. The day is not padded.
		return (showYear ? (year + Strings.lookup("DATE_DELIMITER")) : "") 
			+ Strings.monthNames[month] + Strings.lookup("DATE_DELIMITER") + day;
	}

	/**
	 * This method return string representation of specified date
	 * @param time which want to convert to date
	 * @return format <i>date</i> string (MON D[D]) of given date
	 */
	public static String formatDate(long time) {
		return formatDate(time, false);
	}

	public static synchronized String formatClock(long time, boolean showSeconds) {
		updateDate(time);
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		return pad2(hour) + ":" + pad2(minute) + (showSeconds ? ":" + pad2(second) : "");
	}

	private static synchronized String dayName(long time) {
		updateDate(time);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so the index is 0 to 6.
		return Strings.dayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * This method return string representation of specified date
	 * @param time which want to convert to date
	 * @param showDay (indicates whether to incude day name)
	 * @param appendYear
	 * @return format <i>date</i> string of given date ([YEAR]MON D[D] [DAY_NAME] HH:MM)
	 */
	public static String formatDateTime(long time, boolean showDay, boolean appendYear) {
		return formatDate(time, appendYear) + " " + (showDay ? (dayName(time) + " ") : "")
				+ formatClock(time, false);
	}

	/**
	 * Mapping short date to datettime format.
	 * @param time which want to convert to short date
	 * @return string format of given date by <i>formatDateTime</i>
	 */
	public static String formatDateShort(long time) {
		return formatDateTime(time, false, false);
	}

	////////////////////////////////
	//    Time Conversion           /
	////////////////////////////////

	private static long startOfDay(long dateTime) {
		// Shifts to local wall time, cuts to a whole day of 86,400,000 ms, then shifts back. With
		// a raw offset of 3,600,000 and no user offset, 90,000,000 becomes 93,600,000, truncates
		// to 86,400,000 and returns 82,800,000.
		dateTime += (DateTimeUtil.timeZoneOffset + DateTimeUtil.userTimeOffset);
		return (dateTime - (dateTime % (24 * 60 * 60 * 1000))) - DateTimeUtil.timeZoneOffset
				- DateTimeUtil.userTimeOffset;
	}

	/**
	 * Check two time are in the same minute or not
	 * @param time1 (first time)
	 * @param time2 (second time)
	 * @return true if time are in the same minute, false otherwise
	 */
	public static boolean isSameMinute(long time1, long time2) {
		// Plain epoch minutes; neither offset is applied.
		return (time1 / (60 * 1000)) == (time2 / (60 * 1000));
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded("DateTimeUtil");
		String tmp;
		if (!StringUtil.isEmpty(tmp = Config.get("TIMEZONE_OFFSET"))) {
			try {
				userTimeOffset = Integer.parseInt(tmp);
			} catch (Exception e) {
			}
		}
		calendar = Calendar.getInstance();
		currentDate = new Date();
		timeZoneOffset = TimeZone.getDefault().getRawOffset();
	}

	public static void staticSuperCleaningRoutine() {
		// After this, the format methods need staticClinitSuperClone to run again, since the
		// calendar and date are null until then.
		calendar = null;
		timeZoneOffset = 0;
		userTimeOffset = 0;
		currentDate = null;
	}

}
