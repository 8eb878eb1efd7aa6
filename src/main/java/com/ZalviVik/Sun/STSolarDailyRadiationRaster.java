/*
 * Computes a daily solar radiation raster from an elevation raster: for each pixel it feeds
 * elevation, slope and aspect into a shared STSolarRadiation calculator and stores the result in a
 * new 64-bit float raster with the source's size and georeferencing. The date, air temperature,
 * relative humidity and albedo live in that calculator, which the settings tab reads from and
 * writes to. Slope and aspect are derived once for the whole raster before the per-pixel loop.
 */
package com.ZalviVik.Sun;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterExtension.STTopography;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STDateControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass

public class STSolarDailyRadiationRaster extends STTransformRaster
    {
    /**
     * Static, so every instance of this transform shares one set of settings and one per-pixel
     * state; Process overwrites elevation, slope and azimuth in it before each radiation call, so
     * that call must follow the three setters.
     */
    private static STSolarRadiation TheProcess=new STSolarRadiation();

    private class MySettingsPanel extends STControlPanel
        {
        private STDateControl TheDateControl=null;
        private STTextFieldControl AirTempInCControl=null;
        private STTextFieldControl RelativeHumitityInPercentControl=null;
        private STTextFieldControl AlbedoControl=null;

        /**
         * Seeds the controls from the shared calculator's current values.
         */
        @Override public void SetSettingsToUI() throws Exception
            {
            TheDateControl=AddDateControl("Start Date:",TheProcess.GetDateString());
            AirTempInCControl=AddTextFieldControl("AirTempInC:",TheProcess.GetAirTempInC());
            RelativeHumitityInPercentControl=AddTextFieldControl("RelativeHumitityInPercent:",TheProcess.GetRelativeHumitityInPercent());
            AlbedoControl=AddTextFieldControl("Albedo:",TheProcess.GetAlbedo());
            UpdateBounds();
            }

        /**
         * Writes the edited values into the shared calculator, so they apply to every later
         * Process, including those of other instances.
         */
        @Override public void GetSettingsFromUI() throws Exception
            {
            TheProcess.SetDateString(TheDateControl.GetDateTimeString());
            TheProcess.SetAirTempInC(AirTempInCControl.GetDouble());
            TheProcess.SetRelativeHumitityInPercent(RelativeHumitityInPercentControl.GetDouble());
            TheProcess.SetAlbedo(AlbedoControl.GetDouble());
            }
        }

    @Override public STBase.PHASE GetPhase()
        {
        return(STBase.PHASE.BETA);
        }

    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.OTHER;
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

    @Override public int GetNumOutputs()
        {
        return(1);
        }

    /**
     * Any index gets the same single raster-layer class.
     */
    @Override public Class[] GetOutputClasses(int Index) throws Exception
        {
        return(new Class[] {STLayerRaster.class});
        }

    @Override public void Process() throws Exception
        {
        STLayerRaster TheSourceLayer=(STLayerRaster) GetInput(0);
        STLayerRaster TheOutputLayer=(STLayerRaster) GetOutput(0);
        STRaster TheSourceRaster=TheSourceLayer.GetRaster();
        StartProgress("Creating the raster","");
        try
            {
            // Takes the source's size and georeferencing but not its data; doubles keep fractional
            // radiation values.
            STRaster TheOutputRaster=new STRaster();
            TheOutputRaster.CopyPropertiesButNotData(TheSourceRaster);
            TheOutputRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
            TheOutputRaster.Allocate();
            // The layer is given the raster before it is filled, so if the loop throws, the layer
            // keeps a partly written raster.
            TheOutputLayer.SetRaster(TheOutputRaster);

            // Computed once for the whole raster; the loop then reads the same pixel from the
            // source, slope and aspect rasters.
            STRaster TheSlopeRaster=STTopography.Slope(TheSourceRaster,1.0);
            STRaster TheAspectRaster=STTopography.Aspect(TheSourceRaster,1.0);

            int WidthInPixels=TheSourceRaster.GetWidthInPixels();
            int HeightInPixels=TheSourceRaster.GetHeightInPixels();
            for(int Row=0;Row<HeightInPixels;Row++)
                {
                // Progress advances once per row, not per pixel.
                UpdateProgress("",0,HeightInPixels,Row);
                for(int Column=0;Column<WidthInPixels;Column++)
                    {
                    double ElevationInMeters=TheSourceRaster.GetSample(Column,Row,0,0.0);
                    double SlopeAngleInDegrees=TheSlopeRaster.GetSample(Column,Row,0,0.0);
                    double SlopeAzimuthInDegrees=TheAspectRaster.GetSample(Column,Row,0,0.0);
                    TheProcess.SetElevationInMeters(ElevationInMeters);
                    TheProcess.SetSlopeAngleInDegrees(SlopeAngleInDegrees);
                    TheProcess.SetSlopeAzimuthInDegrees(SlopeAzimuthInDegrees);

                    // Daily total for this pixel, computed from the three values just set plus the
                    // shared date, temperature, humidity and albedo, and stored unchanged.
                    double SolarRadiationInMJPerMeterSquaredPerDay=TheProcess.GetDailySolarRadiation();
                    TheOutputRaster.SetSample(Column,Row,0,SolarRadiationInMJPerMeterSquaredPerDay);
                    }
                }
            }
        finally
            {
            EndProgress();
            }
        }

    @Override public String GetMenuItemText()
        {
        return("Solar Radiation Daily Raster...");
        }

    /**
     * Only constructs the transform, discards any exception, then exits.
     */
    public static void main(String[] args) 
        {
        try
            {
            STSolarDailyRadiationRaster TheTransform=new STSolarDailyRadiationRaster();
            }
        catch(Exception E)
            {
            int i=12;
            }
        System.exit(0);
        }
    }
