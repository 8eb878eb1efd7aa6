/*
 * Builds a raster of accumulated sun shadows from a single-byte height raster. For each time
 * sample between the configured start and end dates and hours, it computes the sun's position and
 * clears a scratch raster. It then paints a filled triangle pointing away from the sun for each
 * nonzero height pixel, and adds the scratch raster into a 64-bit float total. The settings tab
 * copies its text fields into the outer fields that the sampling loops read. ProcessTile runs the
 * whole accumulation and replaces the output's data with the total.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Sun.STSunPosition;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;

import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

public class STShadows extends STTransformRaster
{
    /**
     * Months are zero-based as in GregorianCalendar, so the default 4 is May; month, day and hour
     * ranges include both ends, and an end below its start yields no samples.
     */
    private int FirstMonth      = 4;
    private int EndMonth        = 4;
    private int StartHour       = 8;
    private int EndHour         = 20;
    private int FirstDayOfMonth = 15;
    private int EndDayOfMonth   = 15;
    private int Year            = 2008;
    /**
     * Must be positive, or the minute loop in AccumulateShadows never advances.
     */
    private int MinuteIncrement = 10;

    /**
     * Whole hours from UTC, turned into a fixed offset with no daylight-saving rule.
     */
    private int TimeZone = -6;
    private double Latitude = 44.09547;
    private double Longitude = -122.926025;
    private double Elevation = 1000;

    /**
     * Settings tab bound to the outer fields: SetSettingsToUI seeds each control from the current
     * value, and GetSettingsFromUI writes the entered values back for AccumulateShadows to use.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STTextFieldControl LatitudeTextField       = null;
        private STTextFieldControl LongitudeTextField      = null;
        private STTextFieldControl ElevationTextField      = null;
        private STTextFieldControl TimeZoneTextField       = null;
        private STTextFieldControl YearTextField           = null;
        private STTextFieldControl FirstMonthTextField     = null;
        private STTextFieldControl EndMonthTextField       = null;
        private STTextFieldControl FirstDayOfMonthTextField= null;
        private STTextFieldControl EndDayOfMonthTextField  = null;
        private STTextFieldControl StartHourTextField      = null;
        private STTextFieldControl EndHourTextField        = null;
        private STTextFieldControl MinuteIncrementTextField= null;
        private STInputControl TheInputBox = null;
        private STOutputControl TheOutputBox = null;

        public void SetSettingsToUI()
                throws Exception
        {
            TheInputBox             = AddInputControl("Input:", 0);
            LatitudeTextField       = AddTextFieldControl("Latitude:", Latitude);
            LongitudeTextField      = AddTextFieldControl("Longitude:", Longitude);
            ElevationTextField      = AddTextFieldControl("Elevation:", Elevation, "in meters");
            TimeZoneTextField       = AddTextFieldControl("TimeZone:", TimeZone);
            YearTextField           = AddTextFieldControl("Year:", Year);
            FirstDayOfMonthTextField=AddTextFieldControl("First Day Of The Month:", FirstDayOfMonth, "1 for first day");
            EndDayOfMonthTextField  = AddTextFieldControl("End Day Of The Month:", EndDayOfMonth);
            FirstMonthTextField     =AddTextFieldControl("First Month:", FirstMonth, "0 for Jan, 1 for Feb, etc.");
            EndMonthTextField       = AddTextFieldControl("End Month:", EndMonth);
            StartHourTextField      = AddTextFieldControl("Start Hour:", StartHour);
            EndHourTextField        = AddTextFieldControl("End Hour:", EndHour);
            MinuteIncrementTextField= AddTextFieldControl("Minute Increment:", MinuteIncrement);
            TheOutputBox            = AddOutputControl("Output:", 0);
            UpdateBounds();
        }

        public void GetSettingsFromUI()
                throws Exception
        {
            // Fields are read in creation order; an exception from any Get call propagates before
            // later fields and the output are set.
            SetInput(0, TheInputBox);
            Latitude                = LatitudeTextField.GetDouble();
            Longitude               = LongitudeTextField.GetDouble();
            Elevation               = ElevationTextField.GetDouble();
            TimeZone                = TimeZoneTextField.GetInt();
            Year                    = YearTextField.GetInt();
            FirstDayOfMonth         = FirstDayOfMonthTextField.GetInt();
            EndDayOfMonth           = EndDayOfMonthTextField.GetInt();
            FirstMonth              = FirstMonthTextField.GetInt();
            EndMonth                = EndMonthTextField.GetInt();
            StartHour               = StartHourTextField.GetInt();
            EndHour                 = EndHourTextField.GetInt();
            MinuteIncrement         = MinuteIncrementTextField.GetInt();
            SetOutput(0, TheOutputBox);
        }
    }

    /**
     * Paints one time sample's shadows on top of Output's existing content, so the caller clears
     * Output first. Only UINT8 input is drawn; any other type paints nothing and the sample adds
     * nothing visible.
     */
    private void ProcessFill(STRaster TheInput,
                             STRaster Output,
                             int Month,
                             int DayOfMonth,
                             int Hour,
                             int Minute)
            throws Exception
    {
        int HeightInPixels = TheInput.GetHeightInPixels();
        int WidthInPixels = TheInput.GetWidthInPixels();
        TheInput.GetWidthInSamples();
        double X = 0;
        double Y = 0;
        double Height = 30;
        double Length = 50;
        double Width = Height * 0.25;
        byte[][] TheBytes = null;
        // SimpleTimeZone takes milliseconds, so the default -6 hours becomes -21,600,000.
        GregorianCalendar time = new GregorianCalendar(new SimpleTimeZone(TimeZone*60*60*1000, "LST"));
        STSunPosition TheSunPosition;
        time.set(Year, Month, DayOfMonth, Hour, Minute, 0);
        TheSunPosition = STSunPosition.Compute(time, Latitude, Longitude, Elevation);
        double ElevationAngle = TheSunPosition.GetElevationAngle();
        double ElevationAngleInRadians = Math.toRadians(ElevationAngle);
        double Azimuth = TheSunPosition.GetAzimuth();
        // shadows point away from the sun
        double ShadowDirection = Azimuth+180;
        // Wraps into the range above 0 up to 360; an azimuth of 180 gives 360, which has the same
        // sine and cosine as 0.
        if(ShadowDirection>360)
            ShadowDirection -= 360;
        double ShadowAngleInRadians = Math.toRadians(ShadowDirection);
        // Perpendicular to the shadow, used to spread the triangle's base across the pixel.
        double OrthogonalAngleInRadians = Math.toRadians(ShadowDirection+90);
        switch(TheInput.GetDataType())
        {
            case UINT8:
            {
                TheBytes = TheInput.GetMatrixOfBytes();
                double[] RefXs = new double[3];
                double[] RefYs = new double[3];
                STStyle TheStyle = new STStyle();
                TheStyle.SetHasFill(true);
                TheStyle.SetHasPen(false);
                STView TheView = STToRaster.NewView(Output, TheStyle, null, true, false);
                RefXs[0] = 0;
                RefYs[0] = 0;
                RefXs[1] = -100;
                RefYs[1] = 0;
                RefXs[2] = -100;
                RefYs[2] = -100;
                // paint a triangular shadow for every non-zero height pixel
                for(int y=0; y<HeightInPixels; y++)
                {
                    for(int x=0; x<WidthInPixels; x++)
                    {
                        // The byte is masked to 0..255 and scaled by 10, so heights run from 0 to
                        // 2550.
                        Height = (TheBytes[y][x]&0xff)*10;
                        // A sun at or below the horizon casts no shadow here, and its tangent
                        // would be zero or negative.
                        if(Height!=0 && ElevationAngle>0)
                        {
                            // The lower the sun, the longer the shadow: a height of 30 gives a
                            // length of 30 at 45 degrees and about 17 at 60 degrees.
                            Length = Height/Math.tan(ElevationAngleInRadians);
                            Width = Length * 0.25;
                            // Sine gives the X offset and cosine the Y offset: with a shadow
                            // direction of 270 and a length of 30, XDelta is -30 and YDelta is
                            // about 0.
                            double XDelta = Length * Math.sin(ShadowAngleInRadians);
                            double YDelta = Length * Math.cos(ShadowAngleInRadians);
                            // Half the base width on each side: a length of 30 gives a width of
                            // 7.5, so each base corner sits 3.75 units from the pixel's reference
                            // point.
                            double XD1 = (Width / 2) * Math.sin(OrthogonalAngleInRadians);
                            double YD1 = (Width / 2) * Math.cos(OrthogonalAngleInRadians);
                            X = TheInput.GetRefXFromPixelX(x);
                            Y = TheInput.GetRefYFromPixelY(y);
                            // The tip lies Length away in the shadow direction, and the two base
                            // corners straddle the pixel, giving a narrow triangle.
                            RefXs[0] = X + XDelta;
                            RefYs[0] = Y + YDelta;
                            RefXs[1] = X + XD1;
                            RefYs[1] = Y + YD1;
                            RefXs[2] = X-XD1;
                            RefYs[2] = Y-YD1;
                            // Overlapping triangles simply paint over each other; the fill-only
                            // style gives solid shapes with no outline.
                            TheView.PaintRefLines(RefXs, RefYs, null, 3, true, 0.0);
                        }
                    }
                }
                // The view paints into an image copied from the raster, so the painting is taken back
                Output.TakeRenderedImage(TheView.GetImage());
                break;
            }
            default:
                break;
        }
        TheInput.RasterChanged();
    }

    private void AccumulateShadows(STRaster Input,
                       STRaster Output)
            throws Exception
    {
        // Temp keeps the output's data type for painting, while Temp2 is reallocated as FLOAT64 to
        // hold the running sum.
        STRaster Temp  = (STRaster)Output.clone();
        STRaster Temp2 = (STRaster)Output.clone();
        Temp2.Deallocate();
        Temp2.SetDataType(STRaster.DATA_TYPE.FLOAT64);
        Temp2.Allocate();
        for(int Month = FirstMonth; Month <= EndMonth; Month++)
        {
            for(int DayOfMonth = FirstDayOfMonth; DayOfMonth<=EndDayOfMonth; DayOfMonth++)
            {
                for (int Hour = StartHour; Hour <= EndHour; Hour++)
                {
                    // Minutes step from 0 up to but not including 60; with the defaults, hours 8
                    // to 20 give 13 hours of 6 samples each, so 78 samples for the single day.
                    for (int Minute = 0; Minute < 60; Minute += MinuteIncrement)
                    {
                        // Each sample is cleared first because ProcessFill paints over whatever is
                        // already there.
                        STFiller.Fill(Temp, 0.0);
                        ProcessFill(Input, Temp, Month, DayOfMonth, Hour, Minute);
                        // Temp2 is replaced by the sum at each step, so after the loops it holds
                        // the total of all samples' painted values.
                        Temp2 = STCalculator.Add(Temp, Temp2);
                    }
                }
            }
        }
        // The output's own data is released and replaced by the float total.
        Output.Deallocate();
        Output.Copy(Temp2);
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog)
            throws Exception
    {
        // Base panels are added first, then this transform's settings tab.
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    public int GetNumInputs()
    {
        return 1;
    }

    public String GetMenuItemText()
    {
        return "Shadows...";
    }

    public int GetNumOutputs()
    {
        return 1;
    }

    /**
     * Cycle is not used; every call reruns the complete time sampling for the given rasters.
     */
    public void ProcessTile(int Cycle,
                            STRaster Input,
                            STRaster Output)
            throws Exception
    {
        AccumulateShadows(Input, Output);
    }

    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.OTHER;
    }
    
    /**
     * Only the display name is set here; all settings start from the field defaults.
     */
    public STShadows()
            throws Exception
    {
        SetName("Shadows");
    }

}
