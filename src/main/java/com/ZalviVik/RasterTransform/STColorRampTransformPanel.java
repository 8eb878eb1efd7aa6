package com.ZalviVik.RasterTransform;

import com.ZalviVik.Settings.STColorRampControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;

/**
 * Settings for running a color ramp as a transform: the input raster layer, the project color
 * ramp whose curves are copied into the process, and the output layer.
 */
public class STColorRampTransformPanel extends STControlPanel {

    private STInputControl TheInputBox = null;
    private STColorRampControl TheColorRampControl = null;
    private STOutputControl TheOutputBox = null;

    public STColorRampTransformPanel() {
    }

    @Override
    public void SetSettingsToUI() throws Exception {
        // The panel's object must be an STColorRamp, otherwise this cast throws
        // ClassCastException.
        STColorRamp TheProcess = (STColorRamp) GetObject();

        // Index 0 is the process's only input, and index 0 below is its only output.
        TheInputBox = AddInputControl("Input:", 0);
        TheColorRampControl = AddColorRampControl("Color Ramp:", TheProcess);
        TheOutputBox = AddOutputControl("Output:", 0);

        UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        STColorRamp TheProcess = (STColorRamp) GetObject();

        SetInput(0, TheInputBox);

        // The selected project ramp gives its curves to the process
        STColorRamp TheColorRamp = TheColorRampControl.GetSelectedColorRamp();
        // A null selection leaves the process curves unchanged. Selecting the process itself is
        // skipped, so it never copies onto itself.
        if ((TheColorRamp != null) && (TheColorRamp != TheProcess)) {
            TheProcess.CopyProperties(TheColorRamp);
        }

        SetOutput(0, TheOutputBox);
    }
}
