/*
 * Lets a user try the Penman-Monteith evapotranspiration steps on one set of weather and canopy
 * values. ETPanel lays out input fields with preset values, a Calculate button and empty result
 * fields. Pressing Calculate reads every input and derives the per-day wind speed and the canopy
 * heights. It runs them through a fresh STPenmanMonteith and writes six results into the result
 * fields. Nothing is kept between presses and nothing is stored on OK, so the fields hold all of
 * the panel's state.
 */
package com.ZalviVik.StreamFlow.GUI;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.StreamFlow.STCoverType;
import com.ZalviVik.StreamFlow.STPenmanMonteith;

import java.awt.Frame;
import java.awt.event.ActionEvent;

/**
 * Evapotranspiration explorer (the SAL menu's "ET" item): the user enters the weather and canopy
 * values of one cell and Calculate works out Penman-Monteith transpiration and evaporation with
 * STPenmanMonteith, the same steps the model takes per cell, showing the intermediate terms.
 */
public class STETExplorerDialog extends STSettingsDialog
{
    /**
     * Inputs, the Calculate button and the results.
     */
    protected class ETPanel extends STControlPanel
    {
        /**
         * Input fields, filled with preset sample values by SetSettingsToUI; Calculate reads each
         * of them on every press.
         */
        private STTextFieldControl AirTempControl = null;
        private STTextFieldControl RelativeHumidityControl = null;
        private STTextFieldControl WindSpeedControl = null;
        private STTextFieldControl IncidentSolarRadiationControl = null;
        private STTextFieldControl AlbedoControl = null;
        private STTextFieldControl LAIControl = null;
        private STTextFieldControl TopOfCanopyControl = null;
        private STTextFieldControl ZeroPlaneDisplacementFactorControl = null;
        private STTextFieldControl RoughnessHeightFactorControl = null;
        private STTextFieldControl MaxLeafConductanceControl = null;
        private STTextFieldControl SoilMoistureDeficitControl = null;

        /**
         * Result fields, created with empty text; only Calculate writes them.
         */
        private STTextFieldControl NetLongwaveRadiationControl = null;
        private STTextFieldControl AtmosphericConductanceControl = null;
        private STTextFieldControl CanopyConductanceControl = null;
        private STTextFieldControl TranspirationControl = null;
        private STTextFieldControl EvaporationControl = null;
        private STTextFieldControl SurfaceEvaporationControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            AirTempControl = AddTextFieldControl("Air temperature", 19.2, "C");
            RelativeHumidityControl = AddTextFieldControl("Relative humidity", 0.54, "0 to 1");
            WindSpeedControl = AddTextFieldControl("Wind speed", 3.0, "m/s");
            IncidentSolarRadiationControl = AddTextFieldControl("Incident solar radiation", 8.91, "kJ/m2/min");
            AlbedoControl = AddTextFieldControl("Albedo", 0.18);
            LAIControl = AddTextFieldControl("LAI", 2.8);
            TopOfCanopyControl = AddTextFieldControl("Top of canopy", 16.5, "m");
            ZeroPlaneDisplacementFactorControl = AddTextFieldControl("Zero plane displacement factor", 0.1);
            RoughnessHeightFactorControl = AddTextFieldControl("Roughness height factor", 0.7);
            MaxLeafConductanceControl = AddTextFieldControl("Max leaf conductance", 198.72, "m/day");
            SoilMoistureDeficitControl = AddTextFieldControl("Soil moisture deficit", 0.0, "cm");

            // Each press recomputes from the current field values, so editing an input and
            // pressing again gives fresh results.
            STButtonControl CalculateControl = AddButtonControl("Calculate");
            CalculateControl.AddActionListener(new STActionListener()
            {
                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception
                {
                    Calculate();
                }
            });

            NetLongwaveRadiationControl = AddTextFieldControl("Net longwave radiation", "");
            AtmosphericConductanceControl = AddTextFieldControl("Atmospheric conductance", "", "m/day");
            CanopyConductanceControl = AddTextFieldControl("Canopy conductance", "", "m/day");
            TranspirationControl = AddTextFieldControl("ET (transpiration)", "", "m/day");
            EvaporationControl = AddTextFieldControl("ET (evaporation)", "", "m/day");
            SurfaceEvaporationControl = AddTextFieldControl("Wet surface evaporation", "", "m/day");
            UpdateBounds();
        }

        /**
         * Left empty: the dialog is built with no object to edit, so OK has nothing to store.
         */
        @Override
        public void GetSettingsFromUI() throws Exception
        {
        }

        /**
         * The steps of STPenmanMonteith.main, on the values in the fields.
         */
        protected void Calculate() throws Exception
        {
            double AirTempC = AirTempControl.GetDouble();
            double RelativeHumidity = RelativeHumidityControl.GetDouble();
            double WindSpeedInMetersPerSecond = WindSpeedControl.GetDouble();
            // The conductance step works in metres per day, so the preset 3.0 m/s becomes 3.0 ×
            // STCoverType.SECONDS_PER_DAY.
            double WindSpeedInMetersPerDay = WindSpeedInMetersPerSecond * STCoverType.SECONDS_PER_DAY;
            double IncidentSolarRadiation = IncidentSolarRadiationControl.GetDouble();
            double Albedo = AlbedoControl.GetDouble();
            double LAI = LAIControl.GetDouble();
            double TopOfCanopy = TopOfCanopyControl.GetDouble();
            // Both heights are fractions of the canopy top; with the presets, 16.5 × 0.1 = 1.65 m
            // of displacement and 16.5 × 0.7 = 11.55 m of roughness height.
            double ZeroPlaneDisplacement = TopOfCanopy * ZeroPlaneDisplacementFactorControl.GetDouble();
            double RoughnessHeight = TopOfCanopy * RoughnessHeightFactorControl.GetDouble();
            double MaxLeafConductance_MetersPerDay = MaxLeafConductanceControl.GetDouble();
            double SoilMoistureDeficitInCM = SoilMoistureDeficitControl.GetDouble();

            // A new calculator on each press, so nothing left from an earlier press can reach
            // these results.
            STPenmanMonteith TheCalc = new STPenmanMonteith();

            double NetLongwaveRadiation = TheCalc.CalcNetLongwaveRadiation(AirTempC, RelativeHumidity);
            double AtmosphericConductance = TheCalc.CalcAtmosphericConductance_MetersPerDay(
                    ZeroPlaneDisplacement, RoughnessHeight, TopOfCanopy, WindSpeedInMetersPerDay);

            // The same call is made twice, differing only in the last flag: false gives the
            // transpiration value and true the evaporation value, matching the fields they fill.
            double Transpiration = TheCalc.CalcETInMetersPerDay3(AtmosphericConductance, LAI,
                    SoilMoistureDeficitInCM, AirTempC, RelativeHumidity, Albedo,
                    IncidentSolarRadiation, NetLongwaveRadiation, MaxLeafConductance_MetersPerDay, false);
            // Takes no arguments, so it reports state that TheCalc holds; it is read after the
            // transpiration call and before the evaporation call, and moving it could change which
            // call that state comes from.
            double CanopyConductance = TheCalc.GetCanopyConductance_MetersPerDay();

            double Evaporation = TheCalc.CalcETInMetersPerDay3(AtmosphericConductance, LAI,
                    SoilMoistureDeficitInCM, AirTempC, RelativeHumidity, Albedo,
                    IncidentSolarRadiation, NetLongwaveRadiation, MaxLeafConductance_MetersPerDay, true);

            // Unlike the conductance step, this takes the wind as the raw field value in metres
            // per second.
            double SurfaceEvaporation = TheCalc.GetSurfaceEvaporationInMetersPerDay(Albedo, AirTempC,
                    RelativeHumidity, WindSpeedInMetersPerSecond, IncidentSolarRadiation);

            // The results are set only after every step has run, so an exception in any step
            // leaves the previous results on screen.
            NetLongwaveRadiationControl.SetDouble(NetLongwaveRadiation);
            AtmosphericConductanceControl.SetDouble(AtmosphericConductance);
            CanopyConductanceControl.SetDouble(CanopyConductance);
            TranspirationControl.SetDouble(Transpiration);
            EvaporationControl.SetDouble(Evaporation);
            SurfaceEvaporationControl.SetDouble(SurfaceEvaporation);
        }
    }

    public STETExplorerDialog(Frame parent, boolean modal)
    {
        // No object to edit and no extra settings; the constructor adds a single ET tab and then
        // lays the dialog out.
        super(parent, modal, null, null, false);
        AddTabPanel("ET", new ETPanel(), true);
        setTitle("ET Explorer");
        UpdateBounds();
    }
}
