/*
 * Renders hillshades of one input elevation raster across a single day, one per time step, each
 * lit by the sun's computed position at the raster's origin, and saves them as TIFF files. The
 * settings tab reads and writes the four outer fields, which Process then uses through WriteFiles.
 * The transform declares one raster-layer input and no outputs, so its results exist only as files
 * on disk. A standalone main prints a CSV table of sun positions for a fixed site and date.
 */
package com.ZalviVik.Sun;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterExtension.STTopography;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass

public class STPRR extends STTransformRaster
    {
    /**
     * Default output folder; the settings panel's browse control edits it, and WriteFiles appends
     * each file name after a forward slash.
     */
    private String OutputFolderPath="D:\\Projects\\2024 Example Weather\\PRR\\Outputs";
    /**
     * Date in month/day/year order, as WriteFiles splits it on slashes; the default gives Month 1,
     * DayOfMonth 1, Year 2020.
     */
    private String TheDateString="1/1/2020";
    /**
     * Minute step within each hour: 60 gives one file per hour (24 in all), and 15 gives minutes
     * 0, 15, 30, 45 (96 in all). It must be at least 1 or the minute loop never advances.
     */
    private int IntervalInMinutes=60;
    private int TimeZone=-8;

    private class MySettingsPanel extends STControlPanel
        {
        private STInputControl TheInputControl=null;
        private STBrowseControl FilePathControl=null;
        private STDateControl TheDateControl=null;
        private STTextFieldControl IntervalInMinutesControl=null;
        private STTextFieldControl TheTimeZoneControl=null;

        /**
         * Creates the controls, seeded from the outer fields; it must run before
         * GetSettingsFromUI, which reads these same controls back.
         */
        @Override public void SetSettingsToUI() throws Exception
            {
            TheDateControl=AddDateControl("Start Date:",TheDateString);
            FilePathControl=AddBrowseControl("Temp Folder:",OutputFolderPath,STIO.MODE.LOAD);
            FilePathControl.SetContainsFolderPath(true);
            TheTimeZoneControl=AddTextFieldControl("TimeZone:",TimeZone);
            IntervalInMinutesControl=AddTextFieldControl("IntervalInMinutes:",IntervalInMinutes);
            UpdateBounds();
            }

        /**
         * Copies each control's value into the outer fields that WriteFiles reads, so edits apply
         * on the next Process.
         */
        @Override public void GetSettingsFromUI() throws Exception
            {
            TheDateString=TheDateControl.GetDateTimeString();
            OutputFolderPath=FilePathControl.GetText();
            TimeZone=TheTimeZoneControl.GetInt();
            IntervalInMinutes=IntervalInMinutesControl.GetInt();
            }
        }

    // Writes one hillshade per time step of the day, lit by the sun's position at the raster's origin
    private void WriteFiles(STRaster TheDEM) throws Exception
        {
        // A token that is not an integer, or a string with fewer than three parts, throws here
        // before progress starts.
        String[] TheTokens=TheDateString.split("/");
        int Month=Integer.parseInt(TheTokens[0]);
        int DayOfMonth=Integer.parseInt(TheTokens[1]);
        int Year=Integer.parseInt(TheTokens[2]);
        int Seconds=0;
        try
            {
            StartProgress("Loading the file","");
            int NumFiles=24*IntervalInMinutes;
            // The reference X and Y of pixel (0,0) are passed as longitude and latitude, so one
            // sun position lights the entire raster at each time step.
            double Longitude=TheDEM.GetRefXFromPixelX(0.0);
            double Latitude=TheDEM.GetRefYFromPixelY(0.0);
            for(int Hour=0;Hour<=23;Hour++)
                for(int Minute=0;Minute<=59;Minute+=IntervalInMinutes)
                    {
                    UpdateProgress("Writing files",0,NumFiles,Hour*IntervalInMinutes+Minute);
                    // Result holds azimuth at index 0, altitude at 1 and zenith angle at 2;
                    // Hillshade takes the first two in reverse order, altitude first.
                    double[] Result=STSunPosition.SunPositionInDegrees(Year,Month,DayOfMonth,Hour,Minute,Seconds,Longitude,Latitude,TimeZone);
                    double SolarAzimuthInDegrees=Result[0];
                    double SolarAltitudeInDegrees=Result[1];
                    STRaster TheHillshade=STTopography.Hillshade(TheDEM,SolarAltitudeInDegrees,SolarAzimuthInDegrees,1.0,null);
                    // Names carry no zero padding: Hour 7, Minute 30 gives PRR_7_30.tif.
                    String TheFilePath=OutputFolderPath+"/PRR_"+Integer.toString(Hour)+"_"+Integer.toString(Minute)+".tif";
                    STFileManager.SaveToFile(TheFilePath, TheHillshade);
                    }
            }
        finally
            {
            // Runs even when parsing, the sun calculation or a save throws, so the progress
            // display is always closed.
            EndProgress();
            }
        }

    @Override public STBase.PHASE GetPhase()
        {
        return(STBase.PHASE.BETA);
        }

    @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
        {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
        }

    @Override public int GetNumInputs()
        {
        return(1);
        }

    @Override public Class[] GetInputClasses(int Index) throws Exception
        {
        Class[] Result={STLayerRaster.class};
        return(Result);
        }

    @Override public int GetNumOutputs()
        {
        // No output layers; results go only to the files written in WriteFiles.
        return(0);
        }

    @Override public void ProcessStart()
        {
        }


    @Override public void Process() throws Exception
        {
        STLayerRaster TheInputLayer=(STLayerRaster) GetInput(0);
        STRaster TheInputRaster=TheInputLayer.GetRaster();
        WriteFiles(TheInputRaster);
        }

    @Override public String GetMenuItemText()
        {
        return("PRR...");
        }

    @Override public STTransform.TYPE GetTransformType()
        {
        return(STTransform.TYPE.OTHER);
        }

    /**
     * Prints one CSV row per 6-minute step at a fixed site, from minute 6 to 54 of each hour, so
     * the top of each hour is skipped; exceptions are swallowed and the process then exits.
     */
    public static void main(String[] args) 
        {
        try
            {
            double Latitude=39.72886,Longitude=-123.63565,Elevation=500;
            int Year=2020;
            int Month=1;
            int DayOfMonth=1;
            int Seconds=0;
            int TimeZone=-8;
            System.out.println("Hour,Minute,SolarAzimuthInDegrees,SolarAltitudeInDegrees,SolarZenithAngle");
            for(int Hour=0;Hour<=23;Hour++)
                for(int Minute=6;Minute<=59;Minute+=6)
                    {
                    double[] Result=STSunPosition.SunPositionInDegrees(Year,Month,DayOfMonth,Hour,Minute,Seconds,Longitude,Latitude,TimeZone);
                    double SolarAzimuthInDegrees=Result[0];
                    double SolarAltitudeInDegrees=Result[1];
                    double SolarZenithAngleInDegrees=Result[2];
                    System.out.println(Hour+","+Minute+","+SolarAzimuthInDegrees+","+SolarAltitudeInDegrees+","+SolarZenithAngleInDegrees);
                    }
            }
        catch(Exception E)
            {
            int i=12;
            }
        System.exit(0);
        }
    }
