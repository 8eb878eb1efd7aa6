/*
 * Computes clear-sky solar radiation two ways: a static per-instant estimate for a place and clock
 * time, and a daily total on a tilted slope driven by instance settings. Settings reach the
 * instance either through setters or through the settings panel, which copies field values into
 * controls and later copies the edited values back. Process runs the daily calculation, which
 * overwrites every result field as a side effect and discards its return value. ProcessEnd then
 * builds a results panel from those fields, so the panel shows zeros unless Process ran first.
 */
package com.ZalviVik.Sun;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

@STScriptingClass
public class STSolarRadiation extends STTransform
{	
	/**
	 * Multiplied by Eccentricity in both the horizontal and slope extraterrestrial formulas; the
	 * hourly unit is why those formulas work in hours and use 0.2618 radians per hour.
	 */
	static final private double SolarConstantInMJPerMeterSquaredPerHour = 4.9104;

	/**
	 * Example: 90 degrees gives PI/2; Degrees is the exact inverse.
	 */
	public static double Radians(double Degrees)
	{
		double Radians = (Degrees / 180.0) * Math.PI;
		return Radians;
	}

	public static double Degrees(double Radians)
	{
		double Degrees = Radians * 180.0 / Math.PI;
		return Degrees;
	}

	/**
	 * Thin wrappers used only to keep the declination series readable; they take radians.
	 */
	static double SIN(double Value)
	{
		return Math.sin(Value);
	}

	static double COS(double Value)
	{
		return Math.cos(Value);
	}

	static double TAN(double Value)
	{
		return Math.tan(Value);
	}

	/**
	 * Day 1 is January 1; two dates with the same Month and DayOfMonth always agree.
	 */
	public static int GetDayOfYear(int Year,int Month,int DayOfMonth)
	{
		// Both calendars are midnight UTC, so the difference is an exact number of days.
		GregorianCalendar ReferenceDate = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		// clear() drops the current-time fields the constructor filled in, so both dates sit at
		// midnight and the millisecond difference divides evenly by a day.
		ReferenceDate.clear();
		ReferenceDate.set(Year, 1-1, 1);

		GregorianCalendar NewDate = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
		NewDate.clear();
		// Month is 1-based here and shifted to the 0-based Calendar month. Example: 2020, 3, 1 is
		// 60 days after January 1 in that leap year, so the result is 61.
		NewDate.set(Year, Month-1, DayOfMonth);

		long ReferenceTime = ReferenceDate.getTimeInMillis();
		long NewTime = NewDate.getTimeInMillis();

		long WholeNumberOfMSBetween = NewTime - ReferenceTime;
		// 1000*60*60*24 is 86,400,000 ms; the +1 makes January 1 come out as day 1 rather than 0.
		long DayOfYear = (WholeNumberOfMSBetween/(1000 * 60 * 60 * 24)) + 1;

		return (int) DayOfYear;
	}


	/**
	 * SetSettingsToUI must run before GetSettingsFromUI, because the control fields start null and
	 * are only assigned there. As an inner class it reads and writes the enclosing instance's
	 * settings fields directly.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STDateControl TheDateControl = null;
		private STTextFieldControl LatitudeInDegreesControl = null;
		private STTextFieldControl AirTempInCControl = null;
		private STTextFieldControl RelativeHumitityInPercentControl  = null;
		private STTextFieldControl AlbedoControl  = null;
		private STTextFieldControl ElevationInMetersControl = null;
		private STTextFieldControl SlopeAngleInDegreesControl = null;
		private STTextFieldControl SlopeAzimuthInDegreesControl = null;
		
		@Override
		public void SetSettingsToUI() throws Exception
		{	
			// The control is seeded from TheDateString, whose month/day/year shape
			// GetDailySolarRadiation later splits on slashes.
			TheDateControl = AddDateControl("Start Date:",TheDateString);
			LatitudeInDegreesControl = AddTextFieldControl("LatitudeInDegrees:", LatitudeInDegrees);
			AirTempInCControl = AddTextFieldControl("AirTempInC:", AirTempInC);
			RelativeHumitityInPercentControl = AddTextFieldControl("RelativeHumitityInPercent:", RelativeHumitityInPercent);
			AlbedoControl  = AddTextFieldControl("Albedo:", Albedo);
			ElevationInMetersControl = AddTextFieldControl("ElevationInMeters:", ElevationInMeters);
			SlopeAzimuthInDegreesControl = AddTextFieldControl("SlopeAzimuthInDegrees:", SlopeAzimuthInDegrees);
			SlopeAngleInDegreesControl = AddTextFieldControl("SlopeAngleInDegrees:", SlopeAngleInDegrees);
			
			UpdateBounds();
		}
		
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			// Whatever GetDateTimeString returns is what Process will parse, so it must split on
			// "/" into month, day and year or the calculation throws.
			TheDateString = TheDateControl.GetDateTimeString();
			LatitudeInDegrees = LatitudeInDegreesControl.GetDouble();
			AirTempInC = AirTempInCControl.GetDouble();
			RelativeHumitityInPercent = RelativeHumitityInPercentControl.GetDouble();
			Albedo = AlbedoControl.GetDouble();
			ElevationInMeters = ElevationInMetersControl.GetDouble();
			SlopeAngleInDegrees = SlopeAngleInDegreesControl.GetDouble();
			SlopeAzimuthInDegrees = SlopeAzimuthInDegreesControl.GetDouble();
		}
	}
	

	
	/**
	 * Month/day/year order matches the token positions read in GetDailySolarRadiation.
	 */
	private String TheDateString = "1/1/2020";
	private double LatitudeInDegrees = 39.72886;
	private double SlopeAzimuthInDegrees = 90.0;
	private double SlopeAngleInDegrees = 22.0;
	private double ElevationInMeters = 0.0;
	private double AirTempInC = 20.0;
	private double RelativeHumitityInPercent = 50.0;
	private double Albedo = 0.5;

	/**
	 * From here down the fields are outputs written by GetDailySolarRadiation and shown by
	 * ResultsPanel; they hold zero until the first Process call and keep the last run's values
	 * after it.
	 */
	private double Eccentricity = 0.0;
	private double DayOfYear = 0.0;

	private double DeclinationInDegrees = 0.0;
	private double Sunset = 0.0;
	private double OpticalAirMass = 0.0;
	private double PreciptableWater = 0.0;
	private double ExtraterrestrialHorRaditation = 0.0;
	private double DiffuseHorizontalRadiation = 0.0;
	private double DirectHorizontalRadiation = 0.0;
	private double BackscatteredRaditaion = 0.0;
	private double EquivalentLatitudeInDegrees = 0.0;
	private double LongitudeDifferenceInDegrees = 0.0;
	private double SunriseSlope = 0.0;
	private double EtraterrestrialSlopeRadiationInMJperM2perHour = 0.0;
	private double DirectSlopeRaditaion = 0.0;
	private double AverageGlobalSlopeFluxInMJPerMeterSquaredPerHour = 0.0;
	private double TotalDailyGlobalSlopeRadiationInMJPerMeterSquared = 0.0;
	
	
	/**
	 * Entries given an empty string value act as section headings; the numbers are read from the
	 * fields at the moment the panel is built, so later runs do not refresh an open panel.
	 */
	private class ResultsPanel extends STProcessPanel
	{
		@Override
		public void SetSettingsToUI() throws Exception
		{
			AddValueControl("DAY OF THE YEAR", "");

			AddValueControl("Day Of Year:", DayOfYear);
			AddValueControl("Eccentricity:", Eccentricity);
			AddValueControl("Declination In Degrees:", DeclinationInDegrees);
			
			AddValueControl("ATMOSPHERE", "");
			AddValueControl("Optical Air Mass:", OpticalAirMass);
			AddValueControl("Preciptable Water:", PreciptableWater);

			AddValueControl("HORIZONITAL RADIATION", "");
			AddValueControl("Sunset:", Sunset);
			AddValueControl("Extraterrestrial:", ExtraterrestrialHorRaditation);
			AddValueControl("Direct:", DirectHorizontalRadiation);
			AddValueControl("Diffuse:", DiffuseHorizontalRadiation);
			AddValueControl("Backscattered:", BackscatteredRaditaion);

			AddValueControl("SLOPE RADIATION", "");
			AddValueControl("Equivalent Latitude:", EquivalentLatitudeInDegrees,"Degrees");
			AddValueControl("Longitude Difference:", LongitudeDifferenceInDegrees,"Degrees");
			AddValueControl("Sunrise Slope:", SunriseSlope);
			AddValueControl("Etraterrestrial Radiation In:", EtraterrestrialSlopeRadiationInMJperM2perHour,"MJperM2perHour");
		    AddValueControl("Direct Slope Raditaion:", DirectSlopeRaditaion);
		    AddValueControl("Average Flux:", AverageGlobalSlopeFluxInMJPerMeterSquaredPerHour,"MJPerMeterSquaredPerHour");
		    AddValueControl("Total Daily Radiation :", TotalDailyGlobalSlopeRadiationInMJPerMeterSquared,"InMJPerMeterSquared");
			
			UpdateBounds();
		}
	}
	
	
      /**
       * Uses no instance state. Solar altitude comes from latitude, declination and hour angle,
       * then an exponential clear-sky model with day-of-year varying apparent radiation, optical
       * depth and diffuse factor gives beam plus diffuse on a horizontal surface.
       */
      public static double GetSolarRadiation(double Latitude,double Longitude,double Elevation,int Year,int Month,int DayOfMonth,int Hour,int Minute)
	{
		// The hour offset becomes milliseconds for SimpleTimeZone: -7*60*60*1000 = -25,200,000.
		int TimeZone = -7;
	    boolean DaylightSavingsTime = false;

		GregorianCalendar TheDateTime = new GregorianCalendar(new SimpleTimeZone (TimeZone*60*60*1000,"PDT"));
		// Only DAY_OF_YEAR is read back from this calendar, so the uncleared millisecond field has
		// no effect on the result.
		TheDateTime.set(Year,Month-1,DayOfMonth,Hour,Minute,0);

		// The absolute value lets a western longitude such as -123.63565 be compared with the
		// positive 120 degree meridian below.
		Longitude = Math.abs(Longitude);

		double DayOfYear = TheDateTime.get(GregorianCalendar.DAY_OF_YEAR);

		// Day angle in degrees, zero on day 81. Example: day 172 gives (360/364)*91 = 90 degrees.
		double LongitudeCorrection = (360.0/364.0)*(DayOfYear - 81.0);

		double LongitudeCorrectionInRadians = Radians(LongitudeCorrection);

		double LocalMeridian = 120.0;

		// Equation of time in minutes. With the 90 degree angle from day 172: 9.87*sin(180) -
		// 7.53*cos(90) - 1.5*sin(90) = -1.5.
		double EquationOfTime = 9.87*Math.sin(Radians(2.0*LongitudeCorrection)) - 7.53*Math.cos(LongitudeCorrectionInRadians) - 1.5*Math.sin(LongitudeCorrectionInRadians);

		// Noon is 720 minutes, each degree from the meridian shifts 4 minutes, and the result is
		// turned into hours. Example: longitude 123.63565 with EquationOfTime -1.5 gives (720 +
		// 14.54 + 1.5)/60, about 12.27.
		double SolarNoonInLocalTime = (720.0 - 4.0*(LocalMeridian - Longitude) - EquationOfTime)/60.0;

		double LocalTimeInDecimal = Hour + Minute/60.0;


		if (DaylightSavingsTime)
			SolarNoonInLocalTime ++;


		// Declination peaks at 23.45 degrees and is zero on day 81.
		double DeclinationDayAngleInDegrees = (360.0/365.0)*(DayOfYear-81.0);
		double DeclinationDayAngleInRadians = (DeclinationDayAngleInDegrees / 180.0) * Math.PI;
		double SolarDeclination = 23.45*Math.sin(DeclinationDayAngleInRadians);

		// Positive before solar noon and negative after; 15 degrees per hour, so 2 hours before
		// noon is 30 degrees.
		double HoursBeforeSolarNoon = SolarNoonInLocalTime - LocalTimeInDecimal;

		double SolarHourAngleInDegrees = 15.0*HoursBeforeSolarNoon;

		// Altitude from sin(alt) = cos(lat)cos(dec)cos(hour) + sin(lat)sin(dec), converted to
		// degrees and back for the later sine.
		double SunAttitudeInDegrees = Degrees( Math.asin( Math.cos(Radians(Latitude))*Math.cos(Radians(SolarDeclination))*Math.cos(Radians(SolarHourAngleInDegrees)) + Math.sin(Radians(Latitude))*Math.sin(Radians(SolarDeclination))));
		double SunAttitudeInRadians = Radians(SunAttitudeInDegrees);

		// The absolute value keeps the air mass positive when the sun is below the horizon; those
		// cases are zeroed by the altitude check further down.
		double AirMassRatio = Math.abs(1.0/Math.sin(SunAttitudeInRadians));



		double RadiationDayAngleInDegrees = (360.0/365.0)*(DayOfYear-275.0);
		double RadiationDayAngleInRadians = (RadiationDayAngleInDegrees / 180.0) * Math.PI;

		// Varies between 1085 and 1235 over the year.
		double ApparentSolarRadiation = 1160.0 + 75.0*Math.sin(RadiationDayAngleInRadians);

		double AtmosphereDayAngleInDegrees = (360.0/365.0)*(DayOfYear-100.0);
		double AtmosphereDayAngleInRadians = (AtmosphereDayAngleInDegrees / 180.0) * Math.PI;

		double OpticalDepth = .174 + .035*Math.sin(AtmosphereDayAngleInRadians);

		double ClearSkyRadiationAtTheEarth = 0.0;
		// At or below the horizon the clear-sky value stays 0, so beam, diffuse and the returned
		// total are all 0.
		if (SunAttitudeInDegrees>0.0)
			ClearSkyRadiationAtTheEarth = ApparentSolarRadiation*Math.exp(-OpticalDepth*AirMassRatio);

		// Ranges from 0.055 to 0.135 through the year, on the same day angle as the optical depth.
		double SkyDiffuseFactor = .095 + .04*Math.sin(AtmosphereDayAngleInRadians);

		double AngleOfIncidence = Math.sin(SunAttitudeInRadians);	// This term only applies to the beam radiation

		double BeamInsolation = ClearSkyRadiationAtTheEarth*AngleOfIncidence;
		double DiffuseRadiation = SkyDiffuseFactor*ClearSkyRadiationAtTheEarth;
		// Equals ClearSky*(sin(alt) + SkyDiffuseFactor); at 30 degrees altitude the beam part is
		// half the clear-sky value.
		double TotalInsolation = BeamInsolation  + DiffuseRadiation;

		return TotalInsolation;
	}
	
	
	/**
	 * Parses the date, derives eccentricity and declination, day length, optical air mass and five
	 * transmittances, then horizontal and slope radiation. Every intermediate is stored in a field
	 * for ResultsPanel, and the returned daily slope total is the last of them.
	 */
	public double GetDailySolarRadiation() throws Exception
	{
		// Fewer than three tokens throws ArrayIndexOutOfBoundsException and a non-numeric token
		// throws NumberFormatException, so a bad date string stops Process.
		String[] TheTokens = TheDateString.split("/");
		
		int Month = Integer.parseInt(TheTokens[0]);
		int DayOfMonth = Integer.parseInt(TheTokens[1]);
		int Year = Integer.parseInt(TheTokens[2]);
		
		double LatitudeInRadians = Radians(LatitudeInDegrees);
		double SlopeAzimuthInRadians = Radians(SlopeAzimuthInDegrees) ;
		double SlopeAngleInRadians = Radians(SlopeAngleInDegrees);

		DayOfYear = GetDayOfYear(Year,Month,DayOfMonth);
		
		// Day angle in radians, 0 on January 1. On that day Eccentricity is 1.00011 + .034221 +
		// .000719 = 1.03505.
		double Tau = (2.0 * Math.PI * (DayOfYear-1.0))/365.0;
		Eccentricity =  1.00011 + .034221 * Math.cos(Tau) + .00128 * Math.sin(Tau) + .000719*Math.cos(2.0*Tau) + .000077*Math.sin(2.0*Tau);
		// The series yields radians. On January 1 it sums to .006918 - .399912 - .006758 - .002697
		// = -0.402449, about -23.06 degrees.
		DeclinationInDegrees = Degrees((.006918 - .399912*COS(Tau) + .070257*SIN(Tau) - .006758*COS(2.0*Tau) + .000907*SIN(2.0*Tau) - .002697*COS(3*Tau) + .00148*SIN(3*Tau)));
		
				
		double DeclinationInRadians = Radians(DeclinationInDegrees);
		
		// Sunset is the half-day length in hours from solar noon, 0 to 12, reset on each call. It
		// stays 0 for polar night and is 12 for midnight sun. Example: latitude 39.72886 and
		// declination -23.06 give acos(0.3536) = 69.3 degrees, about 4.62 hours.
		Sunset = 0.0;
		
		if(Math.abs(LatitudeInDegrees-DeclinationInDegrees) < 90.0)
		{
			if (Math.abs(LatitudeInDegrees+DeclinationInDegrees)>=90.0)
				Sunset = 12.0;
			else
				Sunset = (12.0/Math.PI)*Math.acos(-Math.tan(LatitudeInRadians)*Math.tan(DeclinationInRadians));
		}
		

		// A and B are the sin-sin and cos-cos terms of the altitude expression; the air mass
		// choice below depends on which is larger.
		double A = .008307 + Math.sin(LatitudeInRadians)*Math.sin(DeclinationInRadians) ;
		double B = Math.cos(LatitudeInRadians)*Math.cos(DeclinationInRadians);
		double A2 = Math.pow(A,2.0);
		double B2 = Math.pow(B,2);
		
		// M1 is kept when Sunset is 0. M2 and M3 are always evaluated, so whichever is not chosen
		// may be NaN or infinite from a negative square root or division by zero Sunset without
		// affecting the result.
		double M1 = 39.7;
		double M2 = (1.0/Sunset)*( (12.0/Math.PI)*(1.021/Math.sqrt(A2-B2))*Math.acos( (B+A*Math.cos(.2618*Sunset))/(A+B*Math.cos(.2618*Sunset))) - .01259*Sunset);
		double M3Num = Math.sqrt((B+A)*(1.0+Math.cos(.2618*Sunset))) + Math.sqrt((B-A)*(1.0-Math.cos(.2618*Sunset)));
		double M3Den = Math.sqrt((B+A)*(1.0+Math.cos(.2618*Sunset))) - Math.sqrt((B-A)*(1.0-Math.cos(.2618*Sunset)));
		double M3 = (1.0/Sunset)*( (12.0/Math.PI)*(1.021/Math.sqrt(B2-A2))*Math.log(M3Num/M3Den) - .01259*Sunset);
		
		// Temp stays at M1 unless there is daylight; otherwise the larger of A and B picks the
		// branch.
		double Temp = M1;
		if(Sunset != 0.0)
		{
			if (A>B)
				Temp = M2;
			else if (A<B)
				Temp = M3;
			else
				Temp = M3Den;
		}
		
		// Air mass shrinks with elevation through exp(-h/7000); at 700 m the factor is about 0.905.
		OpticalAirMass = Temp*Math.exp(-ElevationInMeters/7000.0);	
		
		// Temperature is taken to kelvin by adding 273.2. With the defaults, 20 C and 50 percent,
		// it comes to about .00493*0.1705*2340, roughly 1.97.
		PreciptableWater = .00493*(RelativeHumitityInPercent/(AirTempInC+273.2))*Math.exp(26.23-(5416.0/(AirTempInC+273.2)));
		
        double Tau_wa = 1.0 - .077*Math.pow((OpticalAirMass*PreciptableWater),.3);		//Water vapor absorption
        double Tau_da = Math.pow(.965,OpticalAirMass);									//Permanent Gas absorption
        double Tau_ws = 1.0 - .0225*OpticalAirMass*PreciptableWater;					//Water vapor scattering
        double Tau_rs = .972 - .08262*OpticalAirMass + .00933*Math.pow(OpticalAirMass,2.0) - .00095*Math.pow(OpticalAirMass,3.0) + .00004370*Math.pow(OpticalAirMass,4.0);       //Rayleigh scattering   
        double Tau_ds = Math.pow(.965,OpticalAirMass);									//Dust scattering

        // The product of the five transmittances scales extraterrestrial radiation down to direct
        // radiation.
        double Tau_All = Tau_wa*Tau_da*Tau_ws*Tau_rs*Tau_ds;
        
        // Reset each call and left 0 when Sunset is 0, which also avoids dividing by it. 0.2618 is
        // PI/12, radians per hour, and dividing by Sunset turns the integral over the day into an
        // hourly average.
        ExtraterrestrialHorRaditation = 0.0;
		if(Sunset != 0.0)
			ExtraterrestrialHorRaditation = ((SolarConstantInMJPerMeterSquaredPerHour*Eccentricity)/Sunset) * (    ((Math.cos(LatitudeInRadians) * Math.cos(DeclinationInRadians) * Math.sin(.2618*Sunset))/.2618 )    +     (Math.sin(LatitudeInRadians) * Math.sin(DeclinationInRadians) * Sunset)      );
        
	        
		// Takes half of what the scattering terms remove, after absorption, as the diffuse part.
		DiffuseHorizontalRadiation  = .5 * ExtraterrestrialHorRaditation * Tau_wa * Tau_da * (1.0 - Tau_ws * Tau_rs * Tau_ds);
		DirectHorizontalRadiation = ExtraterrestrialHorRaditation * Tau_All;
		// Ground reflection of the direct and diffuse total, scaled by Albedo and the same
		// scattered fraction.
		BackscatteredRaditaion = Albedo * (DirectHorizontalRadiation + DiffuseHorizontalRadiation)*(.5 * Tau_wa * Tau_da * (1.0 - Tau_ws * Tau_rs * Tau_ds));

		// The equivalent latitude is where a horizontal surface lies parallel to the slope. With
		// SlopeAngle 0 it reduces to asin(sin(lat)), the site latitude, and the longitude
		// difference below becomes atan(0) = 0.
		double EquivalentLatitudeInRadians = Math.asin( Math.sin(SlopeAngleInRadians) * Math.cos(SlopeAzimuthInRadians) * Math.cos(LatitudeInRadians) + Math.cos(SlopeAngleInRadians) * Math.sin(LatitudeInRadians));

		EquivalentLatitudeInDegrees = Degrees(EquivalentLatitudeInRadians);
		
		// Math.atan rather than atan2, so the result always lies between -90 and 90 degrees.
		double LongitudeDifferenceInRadians = Math.atan( Math.sin(SlopeAngleInRadians) * Math.sin(SlopeAzimuthInRadians)/ (Math.cos(SlopeAngleInRadians)*Math.cos(LatitudeInRadians) - Math.sin(SlopeAngleInRadians)*Math.sin(LatitudeInRadians)*Math.cos(SlopeAzimuthInRadians)));
		
		LongitudeDifferenceInDegrees = Degrees(LongitudeDifferenceInRadians );
        
        double SunsetSlope = 0.0;

		// The slope only gets a sunset hour when the site itself has daylight; otherwise
		// SunsetSlope stays 0, which zeroes all slope radiation and the daily total.
		if(Sunset != 0.0)
        {
            if( (Math.abs(LongitudeDifferenceInDegrees-DeclinationInDegrees) < 90.0 ) && (Math.abs(EquivalentLatitudeInDegrees-DeclinationInDegrees) < 90.0))
            {
                if (Math.abs(EquivalentLatitudeInDegrees+DeclinationInDegrees)>=90.0)
                	SunsetSlope = 12.0;
                else
                {
                    // The equivalent-latitude sunset hour, shifted by the longitude difference, is
                    // capped at the horizontal Sunset so the slope never sees the sun longer than
                    // flat ground.
                    double TempSlope = (12.0/Math.PI)*(Math.acos(-Math.tan(EquivalentLatitudeInRadians)*Math.tan(DeclinationInRadians)) - LongitudeDifferenceInRadians);
                    if(TempSlope > Sunset)
                    	SunsetSlope = Sunset;
                    else
                    	SunsetSlope = TempSlope;
                }
            }
        }
        
        // Sunrise is taken as symmetric, so the slope day spans 2*SunsetSlope hours.
        SunriseSlope = -SunsetSlope;
        
        EtraterrestrialSlopeRadiationInMJperM2perHour = 0.0;
        
		// The guard keeps the division by SunsetSlope - SunriseSlope from hitting zero.
		if(SunsetSlope != 0.0)
			EtraterrestrialSlopeRadiationInMJperM2perHour = ((SolarConstantInMJPerMeterSquaredPerHour*Eccentricity)/(SunsetSlope-SunriseSlope)) * ((Math.sin(EquivalentLatitudeInRadians)*Math.sin(DeclinationInRadians)*(SunsetSlope - SunriseSlope)) + ((Math.cos(EquivalentLatitudeInRadians)*Math.cos(DeclinationInRadians)*(Math.sin(.2618*SunsetSlope+LongitudeDifferenceInRadians)-Math.sin(.2618*SunriseSlope+LongitudeDifferenceInRadians)))/.2618));

		DirectSlopeRaditaion = EtraterrestrialSlopeRadiationInMJperM2perHour * Tau_All;

		AverageGlobalSlopeFluxInMJPerMeterSquaredPerHour = 0.0;
		
		// When the direct slope term is 0, the diffuse and backscattered parts are dropped as
		// well.
		if (DirectSlopeRaditaion!=0.0)
			AverageGlobalSlopeFluxInMJPerMeterSquaredPerHour = DirectSlopeRaditaion + DiffuseHorizontalRadiation + BackscatteredRaditaion;

		// The hourly average times the slope day length. Example: a flux of 1.0 with SunsetSlope
		// 4.62 gives 9.24.
		TotalDailyGlobalSlopeRadiationInMJPerMeterSquared = AverageGlobalSlopeFluxInMJPerMeterSquaredPerHour * 2 * SunsetSlope;
		
		return TotalDailyGlobalSlopeRadiationInMJPerMeterSquared;
	}
	
	
	@Override
	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog)  throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(),true);
	}

	/**
	 * With no inputs or outputs the transform works only from its settings fields.
	 */
	@Override
	public int GetNumInputs()
	{
		return 0;
	}

	@Override
	public int GetNumOutputs()
	{
		return 0;
	}

	/**
	 * The return value is discarded; results are read from the fields by ProcessEnd.
	 */
	@Override
	public void Process()  throws Exception
	{
		GetDailySolarRadiation();
	}
	
	/**
	 * The results dialog is built only when dialogs are enabled, from whatever the last Process
	 * left in the fields.
	 */
	@Override
	public void ProcessEnd()  throws Exception
	{
		if (GetShowDialogs())
		{
			STSettingsDialog TheDialog = new STSettingsDialog(null, false, this, null, false);
			TheDialog.AddTabPanel("Correlation", new ResultsPanel(),true);
			TheDialog.UpdateBounds();
			
			TheDialog.setVisible(true);
		}
	}
	
	@Override
	public String GetMenuItemText()
	{
		return "Solar Radiation...";
	}
	
	/**
	 * No validation here: a string that does not split into numeric month/day/year fails only when
	 * Process runs.
	 */
	public void SetDateString(String NewDateString)
	{
		TheDateString  = NewDateString;
	}

	public String GetDateString()
	{
		return TheDateString;
	}
	
	public void SetLatitudeInDegrees(double NewLatitudeInDegrees)
	{
		LatitudeInDegrees = NewLatitudeInDegrees;
	}
	public double GetLatitudeInDegrees()
	{
		return LatitudeInDegrees;
	}
	

	public void SetSlopeAzimuthInDegrees(double NewSlopeAzimuthInDegrees)
	{
		SlopeAzimuthInDegrees = NewSlopeAzimuthInDegrees;
	}
	public double GetSlopeAzimuthInDegrees()
	{
		return SlopeAzimuthInDegrees;
	}
	

	public void SetSlopeAngleInDegrees(double NewSlopeAngleInDegrees)
	{
		SlopeAngleInDegrees = NewSlopeAngleInDegrees;
	}
	public double GetSlopeAngleInDegrees()
	{
		return SlopeAngleInDegrees;
	}
	

	public void SetElevationInMeters(double NewElevationInMeters)
	{
		ElevationInMeters = NewElevationInMeters;
	}
	public double GetElevationInMeters()
	{
		return ElevationInMeters;
	}
	

	public void SetAirTempInC(double NewAirTempInC)
	{
		AirTempInC = NewAirTempInC;
	}
	
	public double GetAirTempInC()
	{
		return AirTempInC;
	}
	

	public void SetRelativeHumitityInPercent(double NewRelativeHumitityInPercent)
	{
		RelativeHumitityInPercent = NewRelativeHumitityInPercent;
	}
	
	public double GetRelativeHumitityInPercent()
	{
		return RelativeHumitityInPercent;
	}
	
	public void SetAlbedo(double NewAlbedo)
	{
		Albedo = NewAlbedo;
	}
	
	public double GetAlbedo()
	{
		return Albedo;
	}
	
	
	
	/**
	 * Declares sample values, prints a comma-separated header and ends the JVM through
	 * System.exit(0).
	 */
	public static void main(String[] args)
	{
		 try 
		 {
		 double Latitude = 39.72886;			// In Degrees
		 double Longitude = -123.63565;			// in Degrees
			double Elevation = 500.0;
			
			int Year = 2020;
			int Month = 1;
			int DayOfMonth = 1;
			int Seconds=0;
			int TimeZone = -8;
			
			System.out.println("Hour,Minute,SolarAzimuthInDegrees,SolarAltitudeInDegrees,SolarZenithAngle");
		} 
		 catch (Exception e) 
		 {
			int I = 12;
		}
         System.exit(0);

	} // Main
	
	// Radiomertric Models and Terms
		// 	Optical Depth, Tau is the loss of beam intensity as it passes through the atmosphere one air mass.
		// 	 OpticalDepth = a0 + a1*sin(x)
		//   a0 and a1 are models coefficients
		//	a0 = 0.174, a1 = 0.035
	
}
