/*
 * Splits each region feature into one output feature per area and copies the feature's attribute
 * row to every piece. Process and the static Split both run Process_Split. Split builds a fresh
 * instance, so a script needs no configured transform. The SelectedOnly flag is kept in a field
 * that is set from the settings panel, the JSON and property methods and the setter, and it is
 * passed into Process_Split.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STSplitter extends STTransformVector
{
    /**
     * Always written to JSON, but added to the property set only when true.
     */
    private boolean SelectedOnly=false;

    /**
     * Settings tab with one input, the SelectedOnly checkbox and one output. GetSettingsFromUI
     * reads the controls that SetSettingsToUI stored.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STInputControl InputControl=null;
        private STCheckBoxControl SelectedOnlyControl=null;
        private STOutputControl OutputControl=null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            this.InputControl=AddInputControl("Input:", 0);
            this.SelectedOnlyControl=AddCheckBoxControl("Selected Only", SelectedOnly);
            this.OutputControl=AddOutputControl("Output:", 0);

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            SetInput(0, this.InputControl);
            SelectedOnly=this.SelectedOnlyControl.GetSelected();
            SetOutput(0, this.OutputControl);
        }
    }

    /**
     * Works in two passes. The first sums the area counts to size the output. The second copies
     * each area into its own output region in input order, so an output index equals the number of
     * areas copied before it. For example, input features with 2 and 1 areas produce outputs 0 and
     * 1 from feature 0 and output 2 from feature 1.
     */
    private void Process_Split(STLayerVectors TheInputLayer, boolean SelectedOnly, STLayerVectors TheOutputLayer) throws Exception
    {
        StartProgress("Splitting featres","");
        try
        {
            // A null input fails here, before any count or table is read from it.
            if(TheInputLayer==null)
            {
                throw new Exception("Sorry, at least one input is required");
            }

            //NOTE: Initialize the input layer
            int NumInputFeatures=TheInputLayer.GetNumFeatures();
            STTable TheInputTable=TheInputLayer.GetTable();

            //NOTE: Initialize the output layer
            int NumOutputFeatures=0;
            for(int i=0; i<NumInputFeatures; ++i)
            {
                //TODO: Check selected
                STRegion TheRegion=TheInputLayer.GetRegion(i);
                NumOutputFeatures+=TheRegion.GetNumAreas();
            }

            // A new table with the input's columns but no rows is set on the layer before sizing;
            // rows are filled per output feature below.
            STTable OutputTable=new STTable();
            OutputTable.CopyColumnStructure(TheInputTable);
            TheOutputLayer.SetTable(OutputTable);
            TheOutputLayer.SetNumFeatures(NumOutputFeatures);

            //NOTE: Copy the regions
            int OutputFeatureIndex=0;
            for(int InputRegionIndex=0; InputRegionIndex<NumInputFeatures; ++InputRegionIndex)
            {
                // The message counts from zero, while the bar runs from 0 to NumInputFeatures.
                UpdateProgress("Splitting feature "+InputRegionIndex+" of "+NumInputFeatures,0,NumInputFeatures,InputRegionIndex);
                STRegion TheInputRegion=TheInputLayer.GetRegion(InputRegionIndex);
                int NumDimensions=TheInputRegion.GetNumDimensions();

                // The row is read once per input feature and reused for each of its areas.
                String TheRow[]=TheInputTable.GetRow(InputRegionIndex);

                for(int InputAreaIndex=0; InputAreaIndex<TheInputRegion.GetNumAreas(); ++InputAreaIndex)
                {
                    // Each output region is fetched by index from the pre-sized layer and takes
                    // the input region's type and dimension count. CopyArea then fills the area
                    // whose index InsertArea(-1) returned.
                    STRegion TheOutputRegion=TheOutputLayer.GetRegion(OutputFeatureIndex);
                    TheOutputRegion.SetType(TheInputRegion.GetType());
                    TheOutputRegion.SetNumDimensions(NumDimensions);

                    int OutputAreaIndex=TheOutputRegion.InsertArea(-1);
                    TheOutputRegion.CopyArea(TheInputRegion, InputAreaIndex, OutputAreaIndex);

                    //NOTE: Output the Row
                    OutputTable.SetRow(OutputFeatureIndex, TheRow);

                    OutputFeatureIndex++;
                }
            }
        } catch(Exception e) {
            throw e;
        } finally {
            EndProgress();
        }
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STSplitter");
        {
            TheWriter.Write("SelectedOnly", SelectedOnly);
        }
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode=ParentNode.GetChildNode("STSplitter");
        if(MyNode!=null)
        {
            // If the key is missing, the current value is kept.
            this.SelectedOnly=MyNode.Get("SelectedOnly", this.SelectedOnly);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        // A false flag adds nothing, and SetProperties then falls back to the current value when
        // the key is absent.
        if(this.SelectedOnly)
            TheSettings.Add(STSplitter.class, "SelectedOnly", this.SelectedOnly);
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        this.SelectedOnly=TheSettings.Get(STSplitter.class, "SelectedOnly", this.SelectedOnly);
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
        return new Class[]{STLayerRegions.class};
    }

    @Override
    public int GetNumOutputs()
    {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception
    {
        // The output stays a region layer, with one feature per input area.
        return new Class[]{STLayerRegions.class};
    }

    @Override
    public void Process() throws Exception
    {
        STLayerVectors TheInput0=(STLayerVectors)GetInput(0);

        STLayerVectors TheOutput=(STLayerVectors)GetOutput(0);
        Process_Split(TheInput0, SelectedOnly, TheOutput);
    }

    @Override
    public String GetMenuItemText()
    {
        return "Split features up...";
    }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: Get/Set methods

    public void SetSelectedOnly(boolean New) { SelectedOnly=New; }
    public boolean GetSelectedOnly() { return (SelectedOnly); }

    //////////////////////////////////////////////////////////////////////////
    //NOTE: Scripting

    @STScriptingFunction(ReturnName="", Parameters="TheInputLayer,SelectedOnly,TheOutputLayer")
    public static void Split(STLayerVectors TheInputLayer, boolean SelectedOnly, STLayerVectors TheOutputLayer) throws Exception
    {
        // A throwaway instance supplies the progress methods that Process_Split calls.
        STSplitter TheProcess=new STSplitter();
        TheProcess.Process_Split(TheInputLayer, SelectedOnly, TheOutputLayer);
    }
}
