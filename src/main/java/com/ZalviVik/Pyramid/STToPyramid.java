/*
 * A scripting-enabled transform that converts one bounded input (a region, point or raster layer,
 * or a raster) into a single pyramid layer output. The STPyramid holding the settings is either
 * created on demand by GetPyramid or supplied by SetPyramid. Process attaches it to the output
 * layer and sets it up from the input, then releases it so the next run starts from a new one.
 * ToPyramid offers the same conversion to scripts, with the settings passed in explicitly.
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
public class STToPyramid extends STTransformVector
    {
    /**
     * Null after each Process call; both Process and GetPyramid create one when it is missing.
     */
    private STPyramid ThePyramid;
    
    @Override
    public STBase.PHASE GetPhase()
        {
        return STBase.PHASE.ALPHA;
        }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
        {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new STPyramidPanel(), true);
        }

    @Override
    public int GetNumInputs()
        {
        return 1;
        }

    @Override
    public java.lang.Class[] GetInputClasses(int Index) throws Exception
        {
        // Any of these four types is accepted for the single input, and Process only relies on it
        // being STContentBounded.
        return new java.lang.Class[]{STLayerRegions.class, STLayerPoint.class, STLayerRaster.class, STRaster.class};
        }
    
    @Override
    public int GetNumOutputs()
        {
        return 1;
        }
    
    @Override
    public java.lang.Class[] GetOutputClasses(int Index) throws Exception
        {
        return new java.lang.Class[]{STLayerPyramid.class};
        }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
        {
        return "Pyramid";
        }

    @Override
    public void Process() throws Exception
        {
        STContentBounded TheLayer = (STContentBounded)GetInput(0);
        STLayerPyramid TheOutputLayer = (STLayerPyramid)GetOutput(0);
        
        try
            {
            StartProgress("Converting", "");

            if (ThePyramid==null)
                ThePyramid = new STPyramid();

            // The pyramid is attached to the output before Setup runs. The field is then cleared,
            // so a later run builds a fresh pyramid rather than reusing this one.
            TheOutputLayer.SetPyramid(ThePyramid);
            ThePyramid.Setup(GetProgressDialog(), TheLayer, TheOutputLayer);
            ThePyramid = null;
            }
        finally
            {
            // Runs even when Setup throws, so the progress display is always closed.
            EndProgress();
            }
        }
    
    @Override
    public String GetMenuItemText()
        {
        return "To Pyramid Layer...";
        }

    public STPyramid GetPyramid()
        {
        if (ThePyramid==null)
            ThePyramid=new STPyramid();
        return ThePyramid;
        }
    
    public void SetPyramid(STPyramid New)
        {
        ThePyramid = New;
        }
    
    @STScriptingFunction(ReturnName="", Parameters="TheInput,RemoveTinyAreas,MaxSteps,TheOutput")
    static public void ToPyramid(STContentBounded TheInput, boolean NewRemoveTinyAreas, int MaxSteps, STLayerPyramid TheOutput) throws Exception
        {
        STToPyramid TheProcess = new STToPyramid();
        STPyramid ThePyramid = new STPyramid();
        TheProcess.SetPyramid(ThePyramid);
        // The options are set before Setup so the build uses them. The zoom level is computed from
        // the input afterwards, and only then does the process run with the input and output
        // attached.
        ThePyramid.SetRemoveTinyAreas(NewRemoveTinyAreas);
        ThePyramid.SetMaxSteps(MaxSteps);
        ThePyramid.Setup(null, TheInput, TheOutput);
        ThePyramid.ComputeZoomLevel(TheInput);
        TheProcess.SetInput(0, TheInput);
        TheProcess.SetOutput(0, TheOutput);
        TheProcess.Run(false);
        }
    }
