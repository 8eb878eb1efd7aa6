package com.ZalviVik.Sun;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.util.Calendar;
import java.util.GregorianCalendar;

@STScriptingClass
public class STSunPosition extends STTransform
{
    //
    // For settings
    //

    private class MySettingsPanel extends STControlPanel
    {
        private STBrowseControl FilePathControl = null;
        private STDateControl TheDateControl = null;
        private STTextFieldControl TheLatitudeControl = null;
        private STTextFieldControl TheLongitudeControl = null;
        private STTextFieldControl TheTimeZoneControl = null;

        @Override
        public void SetSettingsToUI() throws Exception 
        {
            // The date is the only control placed first. The controls are built fresh from the
            // current field values each time the panel is shown.
            TheDateControl = this.AddDateControl("Start Date:", TheDateString);
            FilePathControl = this.AddBrowseControl("Output File (csv):", FilePath, STIO.MODE.SAVE);
            TheLatitudeControl = this.AddTextFieldControl("Latitude:", Latitude);
            TheLongitudeControl = this.AddTextFieldControl("Longitude:", Longitude);
            TheTimeZoneControl = this.AddTextFieldControl("TimeZone:", TimeZone);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception 
        {
            // This copies the controls back into the outer fields. Non-numeric text in the number
            // fields is handled by the Get calls.
            TheDateString = TheDateControl.GetDateTimeString();
            FilePath = FilePathControl.GetText();
            Latitude = TheLatitudeControl.GetDouble();
            Longitude = TheLongitudeControl.GetDouble(); 
            TimeZone = TheTimeZoneControl.GetInt();
        }
    }

    //
    // Internal Variables
    //

    private static GregorianCalendar TheReferenceDate = null;
    /**
     * Converts degrees to radians, for example 180 gives π.
     */
    private static double Radians(double Value) { double RadianValue = (Value)/180.0*Math.PI; return RadianValue; }
    private static double Degrees(double RadianValue) { double DegreeValue = RadianValue*180.0/Math.PI; return DegreeValue; }

    //
    // Settings
    //

    private String FilePath = null;
    private String TheDateString = "1/1/2020";
    private double Longitude = -123.63565;
    private double Latitude = 39.72886;
    private int TimeZone = -8;

    /**
     * Calculate the solar positions for a given latitude, longitude and date
     *
     * @param Year - Four digit year
     * @param Month
     * @param DayOfMonth
     * @param Hour - 0-23, local time
     * @param Minute - 0-59, local time
     * @param Seconds - 0-59, local time
     * @param Longitude
     * @param Latitude
     * @param TimeZone - 0-12 +ve for east, -ve for west
     *
     * Returns a list of 4 values: SolarAzimuthAngle in degrees, SolarAltitudeAngle in degrees,
     * SolarZenithAngle in degrees and Declination in degrees
     */
    public static double[] SunPositionInDegrees(int Year, int Month, int DayOfMonth, double Hour, double Minute, double Seconds, double Longitude, double Latitude, int TimeZone) throws Exception
    {
        double LatitudeInRadians = (Latitude*Math.PI)/180.0;
        // The reference date is computed once and shared across calls through a static. It is
        // midnight UTC, with no time-of-day part.
        if (TheReferenceDate == null)
        {
            TheReferenceDate = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
            TheReferenceDate.clear();
            TheReferenceDate.set(1900,Calendar.JANUARY,1);
        }
        // The caller passes months as 1-12, but Calendar numbers them from 0, so January is 0.
        int GregorianCalendarMonth = Month - 1;  // Convert from 1-12 to 0-11
        GregorianCalendar NewDate = new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC"));
        NewDate.clear();
        NewDate.set(Year, GregorianCalendarMonth, DayOfMonth);
        long ReferenceTime = TheReferenceDate.getTimeInMillis();
        long NewTime = NewDate.getTimeInMillis();
        // Whole days from the cached 1900-01-01 reference to the requested date, plus one. Both
        // calendars are midnight UTC, so the difference is an exact number of days.
        long DaysSinceJanFirst1900 = (((NewTime - ReferenceTime)/(86400000))+1); //86400000 = milliseconds per day.
        double TimeInPortionOfADay = (Hour+Minute/60.0+Seconds/3600)/24.0;
        // Days since 1900 plus 2415018.5 gives a Julian Day. Subtracting TimeZone/24 converts
        // local time to UT, so with TimeZone -8 the value rises by 0.3333.
        double JulianDay = (DaysSinceJanFirst1900 + 2415018.5 + TimeInPortionOfADay) - TimeZone/24.0;
        // Centuries of 36525 days counted from Julian Day 2451545. For example, Julian Day 2458850
        // gives about 0.2.
        double JulianCentury = (JulianDay - 2451545)/36525;
        // The mean longitude is reduced modulo 360. The mean anomaly below is not reduced, and the
        // sine calls do not need it to be.
        double GeomMeanLongSunInDegrees = (280.46646 + JulianCentury * (36000.76983 + 0.0003032 * JulianCentury)) % 360;
        double GeomMeanAnomSunInDegrees = 357.52911 + JulianCentury * (35999.05029 - 0.0001537 * JulianCentury);
        double EccentEarthOrbit = 0.016708634 - JulianCentury * (0.000042037 + 0.0000001267 * JulianCentury);
        // The equation of center comes out in degrees and is converted when it is added.
        double SunEqOfCtrInRadians = Math.sin(Radians(GeomMeanAnomSunInDegrees)) 
            * (1.914602 - JulianCentury * (0.004817 + 0.000014 * JulianCentury)) 
            + Math.sin(Radians(2 * GeomMeanAnomSunInDegrees)) 
                * (0.019993 - 0.000101 * JulianCentury) 
            + Math.sin(Radians(3 * GeomMeanAnomSunInDegrees)) * 0.000289;
        double SunTrueLongInRadians = Radians(GeomMeanLongSunInDegrees) 
            + Radians(SunEqOfCtrInRadians);
        // The apparent longitude subtracts a constant aberration term and a nutation term, both
        // given in degrees.
        double SunAppLongInRadians = SunTrueLongInRadians - Radians(0.00569 
            + 0.00478 * Math.sin(Radians(125.04 - 1934.136 * JulianCentury)));
        double MeanObliqEclipticInDegrees = 23 
            + (26 + ((21.448 - JulianCentury 
                * (46.815 + JulianCentury 
                    * (0.00059 - JulianCentury 
                        * (0.001813)))))/60)/60;
        double ObliqCorrInDegrees = MeanObliqEclipticInDegrees + 0.00256 
            * Math.cos(Radians(125.04 - 1934.136 * JulianCentury));
        double ObliqCorrInRadians = Radians(ObliqCorrInDegrees);
        double SunDeclinInRadians = Math.asin(Math.sin(ObliqCorrInRadians) 
            * Math.sin(SunAppLongInRadians));
        double VarY = Math.tan(Radians(ObliqCorrInDegrees / 2)) 
            * Math.tan(Radians(ObliqCorrInDegrees / 2));
        // The equation of time in minutes. There are 4 minutes per degree of Earth rotation, so
        // the result is 4 times the degree value.
        double EqOfTimeInImutes = 4 * Degrees(VarY * Math.sin(2 * 
            Radians(GeomMeanLongSunInDegrees)) - 2 * EccentEarthOrbit 
                * Math.sin(Radians(GeomMeanAnomSunInDegrees)) + 4 * 
            EccentEarthOrbit * VarY * Math.sin(Radians(GeomMeanAnomSunInDegrees)) 
                * Math.cos(2 * Radians(GeomMeanLongSunInDegrees)) - 0.5 * VarY * VarY 
                    * Math.sin(4 * Radians(GeomMeanLongSunInDegrees)) - 
            1.25 * EccentEarthOrbit * EccentEarthOrbit * Math.sin(2 
                * Radians(GeomMeanAnomSunInDegrees)));
        // Local clock minutes, plus the equation of time, plus 4 minutes per degree of longitude,
        // minus the zone offset in minutes. At -123.63565 and zone -8 the last two terms add about
        // -14.5 minutes.
        double TrueSolarTimeInMinutesAll = (TimeInPortionOfADay)
            *1440+EqOfTimeInImutes+4*Longitude-60*TimeZone;
        // A sum below zero is moved into the previous day's 0-1440 range, because the % below
        // keeps the sign of its operand.
        if (TrueSolarTimeInMinutesAll < 0)
        {
           TrueSolarTimeInMinutesAll = 1440 + TrueSolarTimeInMinutesAll;
        }    
        double TrueSolarTimeInMinutes = (TrueSolarTimeInMinutesAll%1440);
        // True solar noon (720 minutes) maps to an hour angle of 0. Morning gives a negative angle
        // and afternoon a positive one, so the range is -180 to +180.
        double HourAngleInDegees = TrueSolarTimeInMinutes/4-180;
        if ((TrueSolarTimeInMinutes/4) < 0)
        {
            HourAngleInDegees = TrueSolarTimeInMinutes/4+180;
        }
        double HourAngleInRadians =  Radians(HourAngleInDegees);
        double SolarZenithAngleTemp = Math.sin(LatitudeInRadians) 
            * Math.sin(SunDeclinInRadians) 
            + Math.cos(LatitudeInRadians) * Math.cos(SunDeclinInRadians) 
                * Math.cos(HourAngleInRadians);
        double SolarZenithAngleInRadians = Math.acos(SolarZenithAngleTemp);
        double SolarZenithAngleInDegrees = Degrees(SolarZenithAngleInRadians);
       
        double Part21 = Math.sin(LatitudeInRadians) 
            * Math.cos(SolarZenithAngleInRadians) - Math.sin(SunDeclinInRadians);
        double Part22 = Math.cos(LatitudeInRadians) 
            * Math.sin(SolarZenithAngleInRadians);
        // This is the acos of a ratio whose denominator is zero when the sun is at the zenith or
        // the latitude is ±90. In those cases the result is NaN.
        double Temp = Math.acos(Part21 / Part22);
        double SolarAzimuthAngleInDegrees = Degrees(Temp);
        // The hour angle sign picks the branch. After noon, azimuth is measured clockwise from
        // north as the angle plus 180; before noon it is 540 minus the angle. Both are kept within
        // 0-360.
        if (HourAngleInDegees > 0)
        {
            SolarAzimuthAngleInDegrees = 
                (SolarAzimuthAngleInDegrees + 180) % 360;
        }
        else
        {
            SolarAzimuthAngleInDegrees =
                (540 - SolarAzimuthAngleInDegrees) % 360;
        }
        // Elevation is the complement of the zenith angle, so negative values mean the sun is
        // below the horizon.
        double SolarElevationInDegrees = 90 - SolarZenithAngleInDegrees;
        double SunDeclinInDegrees = Degrees(SunDeclinInRadians);
        
        // Azimuth, elevation, zenith and declination
        double[] Result = {SolarAzimuthAngleInDegrees,SolarElevationInDegrees,SolarZenithAngleInDegrees,SunDeclinInDegrees};
        
        // Return the list
        return Result;
    }
    
    //
    // The position found by Compute()
    //
    private double Azimuth = 0;
    private double ElevationAngle = 0;

    /**
     * Calculate the solar position for a time (in the time zone of the calendar) at a latitude
     * and longitude. The elevation of the site is not needed by the calculation.
     */
    public static STSunPosition Compute(GregorianCalendar Time, double Latitude, double Longitude, double Elevation) throws Exception
    {
        int ZoneOffsetMinutes = (Time.get(Calendar.ZONE_OFFSET) + Time.get(Calendar.DST_OFFSET)) / (60 * 1000);
        int TimeZone = ZoneOffsetMinutes / 60;
        double[] Result = SunPositionInDegrees(Time.get(Calendar.YEAR), Time.get(Calendar.MONTH) + 1, Time.get(Calendar.DAY_OF_MONTH),
            Time.get(Calendar.HOUR_OF_DAY), Time.get(Calendar.MINUTE) - ZoneOffsetMinutes % 60, Time.get(Calendar.SECOND), Longitude, Latitude, TimeZone);

        STSunPosition ThePosition = new STSunPosition();
        ThePosition.Azimuth = Result[0];
        ThePosition.ElevationAngle = Result[1];
        return ThePosition;
    }

    /**
     * @return the azimuth of the sun found by Compute() in degrees clockwise from north
     */
    public double GetAzimuth() { return Azimuth; }

    /**
     * @return the elevation (altitude) angle of the sun found by Compute() in degrees
     */
    public double GetElevationAngle() { return ElevationAngle; }

    /**
     * Create positions using current settings for an entire day
     * Dump results into a CSV file
     */
    private void WritePositionsToCSV() throws Exception
    {
        // Get the date info
        String[] TheTokens = TheDateString.split("/");
        // TheDateString must be month/day/year with exactly these three numeric parts. Any other
        // form throws here.
        int Month = Integer.parseInt(TheTokens[0]);
        int DayOfMonth = Integer.parseInt(TheTokens[1]);
        int Year = Integer.parseInt(TheTokens[2]);
        int Seconds = 0;
        
        // Pre-allocate the array
        int NumLines = 24*10 + 1;
        String[] OutputLines = new String[NumLines];
        
        // Add header
        OutputLines[0] = "Hour,Minute,Azimuth,Altitude,Zenith";
        // Index 0 holds the header, so rows start at 1. The loops below write exactly 240 rows,
        // which fills the array.
        int NumOutputLines = 1;

        // One hour intervals
        for (int Hour = 0; Hour <= 23; Hour++)
        {
            // 6 minute intervals
            for (int Minute = 0; Minute <= 59; Minute = Minute + 6)
            {
                // Calculate position
                double[] Result = SunPositionInDegrees(Year, Month, DayOfMonth, Hour, Minute, Seconds, Longitude, Latitude, TimeZone);
                double SolarAzimuthInDegrees = Result[0];
                double SolarAltitudeInDegrees = Result[1];
                double SolarZenithAngleInDegrees = Result[2];
                
                // Convert to str
                String TheLine = 
                    Integer.toString(Hour) + "," + 
                    Integer.toString(Minute) + "," +
                    Double.toString(SolarAzimuthInDegrees) + "," +
                    Double.toString(SolarAltitudeInDegrees) + "," +
                    Double.toString(SolarZenithAngleInDegrees); 
                
                // Add to the output list
                OutputLines[NumOutputLines] = TheLine;
                
                // Increment
                NumOutputLines = NumOutputLines + 1;
            }
        }
        
        // Lines to file
        STFileText.SaveLines(FilePath, OutputLines);
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(), true);
    }

    @Override
    public int GetNumInputs() 
    {
        // There are no inputs or outputs; Process only writes the CSV file to FilePath.
        return 0;
    }

    @Override
    public int GetNumOutputs() 
    {
        return 0;
    }

    @Override
    public void Process() throws Exception
    {
        WritePositionsToCSV();
    }

    @Override
    public String GetMenuItemText() 
    {
        return "Sun Position...";
    }

    public static void main(String[] args)
    { 
        try
        {
            double Latitude = 39.72886;
            double Longitude = -123.63565;
            double Elevation = 500;
            
            int Year = 2020;
            int Month = 1;
            int DayOfMonth = 1;
            int Seconds = 0;
            int TimeZone = -8;  // PST

            // Hour,Minute,SolarAzimuthInDegrees,SolarAltitudeInDegrees,SolarZenithAngle

            // 6 minute intervals
            System.out.println("Hour,Minute,SolarAzimuthInDegrees,SolarAltitudeInDegrees,SolarZenithAngle");
            for (int Hour = 0; Hour <= 23; Hour++)
            {
                // This console run starts at minute 6, so it prints 9 rows per hour rather than
                // the 10 written to the CSV.
                for (int Minute = 6; Minute <= 59; Minute = Minute + 6)
                {
                    double[] Result = SunPositionInDegrees(Year, Month, DayOfMonth, Hour, Minute, Seconds, Longitude, Latitude, TimeZone);
                    double SolarAzimuthInDegrees = Result[0];
                    double SolarAltitudeInDegrees = Result[1];
                    double SolarZenithAngleInDegrees = Result[2];

                    System.out.println(Hour + "," + Minute + "," + SolarAzimuthInDegrees + "," + SolarAltitudeInDegrees + "," + SolarZenithAngleInDegrees);
                }
            }
        }
        catch(Exception e)
        {
            // Any exception is swallowed, and the program still exits with status 0.
            int i = 12;
        }

        System.exit(0);
    }
}
