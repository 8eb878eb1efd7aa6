/*
 * Builds a pyramid layer from one bounded input, which may be a regions layer, point layer, raster
 * layer or raster. Process takes the pyramid held in ThePyramid, or a new default one, attaches it
 * to the output layer and lets STPyramid.Setup fill it from the input while a progress dialog
 * runs. ThePyramid is cleared after each run, so a pyramid set through SetPyramid or GetPyramid
 * serves only the next Process call. The static ToPyramid configures its own pyramid from the
 * script arguments, builds it into the given output layer, and can also run the process object on
 * the same input and output.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerPyramid;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSettingsDialog;

@STScriptingClass
public class STToPyramid extends STTransformVector {

    /**
     * Pyramid used by the next Process call; it is created on demand in Process or GetPyramid and
     * set back to null once Process has used it.
     */
    private STPyramid ThePyramid;

    @Override
    public STBase.PHASE GetPhase() {

        return STBase.PHASE.ALPHA;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new STPyramidPanel(), true);
    }

    @Override
    public int GetNumInputs() {
        return 1;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception {

        // Process casts whichever of these arrives to STContentBounded, so every accepted class
        // has to be one.
        return new Class[]{STLayerRegions.class, STLayerPoint.class, STLayerRaster.class, STRaster.class};
    }

    @Override
    public int GetNumOutputs() {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {

        return new Class[]{STLayerPyramid.class};
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception {

        return "Pyramid";
    }

    @Override
    public void Process() throws Exception {
        // Local variables
        STContentBounded TheLayer;

        //Setup initial values
        TheLayer = (STContentBounded) GetInput(0);
        STLayerPyramid TheOutputLayer = (STLayerPyramid) GetOutput(0);
        try {
            // The finally block below closes the progress dialog even when Setup throws.
            StartProgress("Converting", "");

            if (ThePyramid == null) {
                ThePyramid = new STPyramid();
            }
            // The output layer gets the pyramid before Setup runs, so Setup fills an object the
            // layer already holds.
            TheOutputLayer.SetPyramid(ThePyramid);
            ThePyramid.Setup(this.GetProgressDialog(), TheLayer, TheOutputLayer);
            // Dropping the reference means a later Process call without a new SetPyramid starts
            // from a fresh default STPyramid rather than reusing this one.
            ThePyramid = null;
        } finally {
            EndProgress();
        }

    }

    @Override
    public String GetMenuItemText() {
        return "To Pyramid Layer...";
    }

    /**
     * Get the ThePyramid property.
     *
     * @return the ThePyramid property.
     */
    public STPyramid GetPyramid() {
        // Callers always get a non-null pyramid, and settings made on it are used by the next
        // Process call.
        if (ThePyramid == null) {
            ThePyramid = new STPyramid();
        }
        return ThePyramid;
    }

    /**
     * Set the ThePyramid property.
     *
     * @param New contains the new ThePyramid property to use.
     */
    public void SetPyramid(STPyramid New) {
        this.ThePyramid = New;
    }

    /**
     * The scripting signature names four parameters; the overload below supplies Asynchronous as
     * true.
     */
    @STScriptingFunction(ReturnName = "", Parameters = "TheInput,RemoveTinyAreas,MaxSteps,TheOutput")
    public static void ToPyramid(STContentBounded TheInput, boolean NewRemoveTinyAreas, int MaxSteps, STLayerPyramid TheOutputLayer, boolean Asynchronous) throws Exception {
        // Local variables
        STToPyramid TheProcess = new STToPyramid();
        STPyramid ThePyramid = new STPyramid();
        TheProcess.SetPyramid(ThePyramid);

        //Setup initial values
        ThePyramid.SetRemoveTinyAreas(NewRemoveTinyAreas);
        ThePyramid.SetMaxSteps(MaxSteps);

        // The top zoom level derived from the input is read back and applied through
        // SetTopZoomLevel together with the input before the first Setup.
        ThePyramid.ComputeZoomLevel(TheInput);
        int NewZoomLevel = ThePyramid.GetTopZoomLevel();
        ThePyramid.SetTopZoomLevel(NewZoomLevel, TheInput);

        ThePyramid.Setup(null, TheInput, TheOutputLayer);

        ThePyramid.ComputeZoomLevel(TheInput);

        // In asynchronous mode the process object is wired to the same input and output and
        // started through Run(false), alongside the direct builds here.
        if (Asynchronous) {
            TheProcess.SetInput(0, TheInput);
            TheProcess.SetOutput(0, TheOutputLayer);
            TheProcess.Run(false);
        }
        if (ThePyramid == null) {
            ThePyramid = new STPyramid();
        }
        // The configured pyramid is attached to the output layer and built from the input again,
        // after which the local reference is dropped.
        TheOutputLayer.SetPyramid(ThePyramid);
        ThePyramid.Setup(null, TheInput, TheOutputLayer);
        ThePyramid = null;

    }

    /**
     * Four-argument form for callers that do not choose a mode; it always passes Asynchronous as
     * true.
     */
    public static void ToPyramid(STContentBounded TheInput, boolean NewRemoveTinyAreas, int MaxSteps, STLayerPyramid TheOutput) throws Exception {

        STToPyramid.ToPyramid(TheInput, NewRemoveTinyAreas, MaxSteps, TheOutput, true);

    }

}
