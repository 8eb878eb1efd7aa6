/*
 * Estimates clear-sky insolation on a horizontal surface for a place and local clock time, using
 * day-of-year sine and cosine terms throughout. GetSolarRadiation takes the day of year from a
 * calendar, then computes the equation of time and solar noon, the hour angle, the sun's altitude,
 * the air mass, and finally beam plus diffuse radiation. main calls it for one fixed day at
 * 10-minute steps.
 */
package com.ZalviVik.Sun;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class STSolarRadiation {
	
	public static double ToRadians(double Degrees) {
		double Radians = Degrees / 180.0 * Math.PI;

		return Radians;
	}
	
	public static double ToDegrees(double Radians) {
		double Degrees = Radians * 180.0 / Math.PI;

		return Degrees;
	}
	
	public static double GetSolarRadiation(double Latitude, double Longitude, double Elevation, int Year, int Month, int DayOfMonth, int Hour, int Minute) {
		
		int TimeZone = -7;  // PDT
		boolean DaylightSavingsTime = false;
		
		// The raw offset is in milliseconds, so -7 hours becomes -25,200,000.
		GregorianCalendar TheDateTime = new GregorianCalendar(new SimpleTimeZone((TimeZone * 60 * 60 * 1000), "PDT"));
		// GregorianCalendar months are zero-based, so Month 1 (January) is stored as 0; only
		// DAY_OF_YEAR is read back.
		TheDateTime.set(Year, Month - 1, DayOfMonth, Hour, Minute, 0);
		
		//
		
		Longitude = Math.abs(Longitude);
		
		//
		
		double DayOfYear = TheDateTime.get(TheDateTime.DAY_OF_YEAR);
		
		//
		
		// LONGITUDE CORRECTION
		
		double LongitudeCorrection = 360.0 / 364.0 * (DayOfYear - 81.0);
		
		//
		
		// APPROXIMATE SOLAR NOON
		
		double LongitudeCorrectionInRadians = ToRadians(LongitudeCorrection);
		
		// The standard meridian is in degrees west and is compared with the absolute longitude
		// taken above; each degree of difference shifts noon by 4 minutes.
		double LocalMeridian = 120.0;
		
		// For Jan 1 (day 1) the angle is 360/364 × (1 − 81) = −79.12°, which gives −3.66 − 1.42 +
		// 1.47 ≈ −3.61 minutes.
		double EquationOfTime = 9.87 * Math.sin(ToRadians(2.0 * LongitudeCorrection)) - 7.53 * Math.cos(LongitudeCorrectionInRadians) -
			1.5 * Math.sin(LongitudeCorrectionInRadians);
		
		// For longitude 123.636 on Jan 1: (720 + 14.54 + 3.61) / 60 ≈ 12.30 hours.
		double SolarNoonInLocalTime = (720.0 - 4.0 * (LocalMeridian - Longitude) - EquationOfTime) / 60.0;
		
		//
		
		double LocalTimeInDecimal = Hour + Minute / 60.0;
		
		//
		
		if (DaylightSavingsTime) {
			// Daylight time moves clock-time solar noon one hour later.
			SolarNoonInLocalTime += 1.0;
		}
		
		//
		
		// SOLAR DECLINATION 
		
		double Thing0Degrees = 360.0 / 365.0 * (DayOfYear - 81.0);
		double Thing0Radians = Thing0Degrees / 180.0 * Math.PI;
		
		// On day 1 this gives 23.45 × sin(−78.9°) ≈ −23.0°.
		double SolarDeclination = 23.45 * Math.sin(Thing0Radians);
		
		//
		
		// SOLAR HOUR ANGLE 
		
		double HoursBeforeSolarNoon = SolarNoonInLocalTime - LocalTimeInDecimal;
		// The sun moves 15° per hour, so the angle is positive before solar noon and negative
		// after it.
		double SolarHourAngleInDegrees = 15.0 * HoursBeforeSolarNoon;  
		
		//
		
		// SUN ATTITUDE 
		
		double SunAttitudeInDegrees = ToDegrees(Math.asin(Math.cos(ToRadians(Latitude)) * Math.cos(ToRadians(SolarDeclination)) * 
			Math.cos(ToRadians(SolarHourAngleInDegrees)) + Math.sin(ToRadians(Latitude)) * Math.sin(ToRadians(SolarDeclination))));
		
		//
		
		double SunAttitudeInRadians = ToRadians(SunAttitudeInDegrees);
		
		//
		
		// AIR MASS
		
		double AirMassRatio = Math.abs(1.0 / Math.sin(SunAttitudeInRadians));
		
		//
		
		// APPARENT SOLAR RADIATION
		
		double ThingDegrees = 360.0 / 365.0 * (DayOfYear - 275.0);
		double ThingRadians = ThingDegrees / 180.0 * Math.PI;
		// The value swings between 1085 and 1235 over the year.
		double ApparentSolarRadiation = 1160 + 75.0 * Math.sin(ThingRadians);
		
		//
		
		// INSOLATION 
		
		// clear sky radiation (well below the top)
		
		double Thing2Degrees = 360.0 / 365.0 * (DayOfYear - 100.0);
		double Thing2Radians = Thing2Degrees / 180.0 * Math.PI;
		// The optical depth ranges from 0.139 to 0.209.
		double OpticalDepth = 0.174 + 0.035 * Math.sin(Thing2Radians);
		
		// It stays 0 when the sun is at or below the horizon, so the beam and diffuse terms below
		// are both 0 too.
		double ClearSkyRadiationAtTheEarth = 0.0;
		
		if (SunAttitudeInDegrees > 0) {  // above the horizon
			// The air mass is 1/sin(altitude), so at 30° altitude the depth is doubled before it
			// is exponentiated.
			ClearSkyRadiationAtTheEarth = ApparentSolarRadiation * Math.exp(-OpticalDepth * AirMassRatio);
		}
		
		//
		
		// sky diffuse factor
		
		double SkyDiffuseFactor = 0.095 + 0.04 * Math.sin(Thing2Radians);
		
		// INSOLATION
		
		double AngleOfIncidence = Math.sin(SunAttitudeInRadians);  // quasi angle of incidence for flat surface parallel to earth's surface
		
		//
		
		double BeamInsolation = ClearSkyRadiationAtTheEarth * AngleOfIncidence;
		
		//
		
		double DiffuseRadiation = SkyDiffuseFactor * ClearSkyRadiationAtTheEarth;
		
		//
		
		double TotalInsolation = BeamInsolation + DiffuseRadiation; 
		
		return TotalInsolation;
	}
	
	public static void main(String[] args) {
		try {
			double Latitude = 39.72886;
			double Longitude = -123.63565;
			double Elevation = 500.0;			
			int Year = 2015;
			int Month = 1;
			int DayOfMonth = 1;
			double TimeZone = -6;
			
			//
			
			System.out.println("Time,SunAttitudeInDegrees,AirMassRatio,TotalInsolation,AngleOfIncidence");
			
			for (int Hour = 0; Hour <= 23; Hour++) {
				// This yields 24 × 6 = 144 calls, at minutes 0, 10, ..., 50 of each hour.
				for (int Minute = 0; Minute <= 59; Minute += 10) {
					GetSolarRadiation(Latitude, Longitude, Elevation, Year, Month, DayOfMonth, Hour, Minute);
				}
			}
		}
		catch (Exception e) {
		}
		
		System.exit(0);
	}
}
