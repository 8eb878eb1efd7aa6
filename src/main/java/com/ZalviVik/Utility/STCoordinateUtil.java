/*
 * Converts angle values between decimal degrees and text in degree, minute and second notation.
 * GetDMS first brings the value into range with Normalize, then takes a hemisphere letter from
 * GetLetter and splits the absolute value into whole degrees, minutes and seconds. GetDDFromDMS
 * reads that space-separated text back into a decimal value. Latitude passes through unnormalized,
 * and direction values get no letter.
 */
package com.ZalviVik.Utility;

public class STCoordinateUtil {
	public enum DIRECTION_TYPE { DIRECTION, LONGITUDE, LATITUDE };
	public enum FORMAT {
		DECMAL_DEGREES	("Decimal Degrees"),
		DEGREES_MINUTES_SECONDS	("Degrees, Minutes, and Seconds"),
		DECIMAL_MINUTES	("Degrees and Decimal Minutes");

		private String Name;
		public String toString() { return Name; }
		FORMAT(String NewName) { Name = NewName; }
	};

	// Normalize the value
	// Direction -> 0-360
	// Longitude -> -180 to 180
	public static double Normalize(double Value, DIRECTION_TYPE Type) {
		// Whole turns of 360 are added or removed until the value is in range. For example, a
		// direction of 370 becomes 10 and a longitude of 190 becomes -170. A longitude of exactly
		// 180 becomes -180 because the upper bound is exclusive.
		switch (Type) {
			case DIRECTION:
				while (Value < 0) {
					Value += 360.0;
				}
				while (Value >= 360.0) {
					Value -= 360.0;
				}
				break;
			case LONGITUDE:
				while (Value < -180.0) {
					Value += 360.0;
				}
				while (Value >= 180.0) {
					Value -= 360.0;
				}
				break;
			case LATITUDE:
				break;
		}
		return Value;
	}
	
	/**
	 * Direction values fall through the switch and get an empty letter, so their text ends with a
	 * trailing space.
	 */
	private static String GetLetter(double Value, DIRECTION_TYPE Type) {
		String Result = "";
		switch (Type) {
			case LONGITUDE:
				if (Value >= 0) {
					Result = "E";
				} else {
					Result = "W";
				}
				break;
			case LATITUDE:
				if (Value >= 0) {
					Result = "N";
				} else {
					Result = "S";
				}
				break;			
		}
		return Result;
	}

	public static String GetDMS(double Value, DIRECTION_TYPE Type, FORMAT Format, int MaxDigits) {
		String Result = "";
		Value = Normalize(Value, Type);
		switch (Format) {
			case DECMAL_DEGREES:
				Result = STStringUtil.FormatDouble(Value, MaxDigits);
				break;

			case DEGREES_MINUTES_SECONDS:
			case DECIMAL_MINUTES:
				// The letter must be taken before the sign is dropped on the next line, or
				// negative values would always read E or N.
				String Letter = GetLetter(Value, Type);

				if (Value < 0) Value = -Value;
				// The small nudge stops a value such as 29.99999999 from truncating to 29. For
				// example, 10.51 gives 10 degrees, then a remainder of 30.6 minutes, then 30
				// minutes and about 36 seconds.
				int Degrees = (int)(Value + 1e-7);
				double Remainder = (Value - Degrees)*60;
				if (Remainder < 0) Remainder = -Remainder;

				// A fraction within tolerance prints as whole degrees only, such as "45° N".
				if (Remainder <= 1e-7) {
					Result = ""+Degrees+ "° "+Letter;
				} else if (Format == FORMAT.DEGREES_MINUTES_SECONDS) {
					int Minutes = (int)(Remainder + 1e-7);
					Remainder = (Remainder - Minutes)*60;
					if (Remainder <= 1e-7) {
						Result = ""+Degrees+ "° "+Minutes+"' "+Letter;
					} else {
						// The nudge keeps a rounding-down error from showing up in the formatted
						// seconds.
						Remainder += 1e-7;
						String Seconds = "";
						Seconds = STStringUtil.FormatDouble(Remainder, MaxDigits);
						Result = ""+Degrees+ "° "+Minutes+"' "+Seconds+"\" "+Letter;
					}
				} else {
					Remainder += 1e-7;
					String Minutes = "";
					Minutes = STStringUtil.FormatDouble(Remainder, MaxDigits);
					Result = ""+Degrees+ "° "+Minutes+"' "+Letter;
				}
				break;
		}
		return Result;
	}

	/**
	 * Each space-separated token loses its last character, the degree, minute or second mark,
	 * before parsing; an empty token throws. A hemisphere letter as a fourth token is ignored, so
	 * the result is never negative from a letter. Example: "10° 30' 36\"" gives 10.51. Minutes and
	 * seconds take the sign of the degrees, so "-123° 15' 0\"" gives -123.25.
	 */
	public static double GetDDFromDMS(String DMS) throws Exception {
		// Null input yields 0.
		double DD = 0;
		if (DMS != null) {
			DMS = DMS.trim();
			String[]Tokens = DMS.split(" ");
			if (Tokens.length > 0) {
				String Degrees = Tokens[0];
				Degrees = Degrees.substring(0, Degrees.length() - 1);
				DD = STStringUtil.ParseDouble(Degrees, false);
			}
			if (Tokens.length > 1) {
				String Minutes = Tokens[1];
				Minutes = Minutes.substring(0, Minutes.length() - 1);
				DD += Math.copySign(STStringUtil.ParseDouble(Minutes, false)/60, DD);
			}
			if (Tokens.length > 2) {
				String Seconds = Tokens[2];
				Seconds = Seconds.substring(0, Seconds.length() - 1);
				DD += Math.copySign(STStringUtil.ParseDouble(Seconds, false)/3600, DD);
			}
		}
		return DD;
	}
}
