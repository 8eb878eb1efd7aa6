/*
 * Copies a vector layer into a region layer: one output feature per input feature, each set from
 * the input region at the same index, plus a clone of the attribute table. Process passes the
 * single input and output to the static Convert, which scripts can also call directly. Only the
 * input and output are configured, so there are no property or JSON overrides.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STToRegions extends STTransformVector
{
    //////////////////////////////////////////////////////////////////////////
    //NOTE: Settings Panels

    private class MySettingsPanel extends STControlPanel
    {
        private STOutputControl TheOutputBox=null;
        private STInputControl TheInputBox=null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            this.TheInputBox=AddInputControl("Input:", 0);
            this.TheOutputBox=AddOutputControl("Output:", 0);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            SetInput(0, this.TheInputBox);
            SetOutput(0, this.TheOutputBox);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: STBASE Overrides

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.ALPHA;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: STTransform Overrides

    @Override
    public int GetNumInputs()
    {
        return 1;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        return new Class[]{};
    }

    @Override
    public int GetNumOutputs()
    {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        return new Class[]{STLayerRegions.class};
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Regions";
    }

    @Override
    public void Process() throws Exception
    {
        STLayerVectors TheLayer=(STLayerVectors)GetInput(0);
        STLayerVectors TheOutputLayer=(STLayerVectors)GetOutput(0);

        Convert(TheLayer, TheOutputLayer);
    }

    @Override
    public String GetMenuItemText()
    {
        return("To Regions...");
    }

    @Override
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.GENERAL;
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: Implementation

    public static void Convert(STLayerVectors TheLayer, STLayerVectors TheOutputLayer) throws Exception
    {
        if(TheLayer instanceof STLayerVectors)
        {
            // The output is sized to the input feature count before regions are set by index, so
            // output feature i corresponds to input feature i.
            int NumFeatures=TheLayer.GetNumFeatures();
            TheOutputLayer.SetNumFeatures(NumFeatures);

            for(int i=0; i<NumFeatures; ++i)
            {
                STRegion TheRegion=TheLayer.GetRegion(i);
                TheOutputLayer.SetRegion(i, TheRegion);
            }

            // The table is cloned when present, so the output gets its own table object; a null
            // table is set on the output as null.
            STTable TheTable=TheLayer.GetTable();
            if(TheTable!=null)
                TheTable=(STTable)TheTable.clone();
            TheOutputLayer.SetTable(TheTable);
        }
        else
        {
            throw new Exception("Sorry, add points does not support these layers yet");
        }
    }
}
