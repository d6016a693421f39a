// Stand-in for the DateUtils code module: only the date and time to ticks conversion this app calls.
package b4a.example;

import java.util.Calendar;

import anywheresoftware.b4a.BA;

/**
 * Builds ticks with Calendar; clearing it first leaves milliseconds at zero.
 */
public class dateutils {
	public static String _process_globals() throws Exception {
		return "";
	}

	/** Ticks of a local date and time; month is 1 to 12. */
	public static long _setdateandtime(BA ba, int year, int month, int day, int hour, int minute, int second) throws Exception {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute, second);
		return c.getTimeInMillis();
	}
}
