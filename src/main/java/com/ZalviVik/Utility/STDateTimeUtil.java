/*
 * Parses a date with an optional time into a LocalDateTime with seconds set to zero. The first
 * space-separated token is the date, read as month/day/year when it holds slashes and
 * year-month-day otherwise. An optional second token gives hour and minute.
 */
package com.ZalviVik.Utility;

import java.time.LocalDateTime;

public class STDateTimeUtil {	
	// This method will parse the specified string into a date and time component.  The only
	// values parsed are month, day, year, hour, and minute.
	public static LocalDateTime GetDateTime(String DateTime) throws Exception {
		LocalDateTime Result = null;
		// An empty string returns null.
		if (!DateTime.isEmpty()) {
			int Hour = 0;
			int Minute = 0;
			int Month, Day, Year;

			String[] DateTimeTokens = DateTime.split(" ");
			if (DateTimeTokens.length == 0) Hour = 12;

			String DateString = DateTimeTokens[0];
			// Double quotes are stripped so a quoted field still parses.
			DateString = DateString.replace("\"", "");

			if (DateString.contains("/")) {
				String []DateTokens = DateString.split("/");

				Month = Integer.parseInt(DateTokens[0]);
				Day = Integer.parseInt(DateTokens[1]);
				Year = Integer.parseInt(DateTokens[2]);
			} else {
				String []DateTokens = DateString.split("-");
				
				try {
					Year = Integer.parseInt(DateTokens[0]);
					Month = Integer.parseInt(DateTokens[1]);
					Day = Integer.parseInt(DateTokens[2]);
				} catch (Exception e) {
					throw e;
				}
			}

			// For example, "2/3/2020 14:05" gives 3 February 2020 at 14:05. Without a time token
			// the time is midnight.
			if (DateTimeTokens.length > 1) {
				String TimeString = DateTimeTokens[1];

				String[] TimeTokens = TimeString.split(":");
				Hour = Integer.parseInt(TimeTokens[0]);
				if (TimeTokens.length > 1) {
					Minute = Integer.parseInt(TimeTokens[1]);
				}
			}

			// Out-of-range parts such as month 13 are printed rather than thrown, so the method
			// returns null.
			try {
				Result = LocalDateTime.of(Year, Month, Day, Hour, Minute, 0);
			} catch (Exception e) {
				System.out.print(e);
			}
		}

		return Result;
	}
}
