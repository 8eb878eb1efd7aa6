/*
 * Builds a settings dialog for a soil-layers process. It loads the process's map units, then adds
 * a depths tab and a soil-types tab that refer to each other, or hides itself when no map unit
 * loads.
 */
package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Frame;

public class STSSURGOEditDialog extends STSettingsDialog {

    public STSSURGOEditDialog(Frame parent, boolean modal, STBase NewObject) throws Exception {
        super(parent,modal,NewObject,null,false);

        SetRunEnabled(false);

        // The object passed to the constructor must be an STSSUROSoilLayers, or this cast throws
        // ClassCastException.
        STSSUROSoilLayers TheProcess = (STSSUROSoilLayers)GetObject();

        TheProcess.SetupMapUnits();

        if (TheProcess.GetNumMapUnits()>0) {
            STSSURGOSoilDepthPanel DepthPanel = new STSSURGOSoilDepthPanel();
            AddTabPanel("Depths", DepthPanel,true);
            STSSUROSoilTexturePanel TexturePanel = new STSSUROSoilTexturePanel();
            AddTabPanel("Soil Types", TexturePanel,false);

            // The two panels are linked in both directions only after both exist, because each
            // setter needs the other panel already built.
            DepthPanel.SetTexturePanel(TexturePanel);
            TexturePanel.SetDepthPanel(DepthPanel);

            setTitle("SSURGO Soils preperation for SAL");
            UpdateBounds();
        }
        else {
            setVisible(false);
        }
    }
}
