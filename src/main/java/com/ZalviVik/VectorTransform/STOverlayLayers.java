/*
 * Overlays the region features of a first vector layer with those of a second, using a union,
 * subtract, intersection or symmetric difference. Each kept feature of the first layer becomes one
 * output feature that carries that feature's attribute row. Process hands both inputs and the
 * output to the private Operate. That method first reduces the second layer to one combined
 * geometry or, when attribute columns are set, to one combined geometry per distinct value of the
 * second layer's column. It then combines each first-layer feature with its matching geometry
 * through the static geometry Operate. The selection flags, attribute column indices and operation
 * live in fields shared by the settings, persistence and processing methods.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STJTSUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.util.PolygonExtracter;
import java.util.Arrays;

@STScriptingClass
public class STOverlayLayers extends STTransformVector {

    /**
     * The reading methods match stored text against these constant names with valueOf, while
     * toString returns the display text passed to the constructor, so a renamed constant no longer
     * reads back from stored settings.
     */
    @STScriptingEnum
    public enum OVERLAY_OPERATION{UNION("Union (Add)"),SUBTRACT("Subtract"),INTERSECTION("Intersection"),SYMETRIC_DIFFERENCE("Symetric Difference");
        String Name;
        @Override
        public String toString() {return Name;}
        OVERLAY_OPERATION(String NewName) {
            Name = NewName;
        }
    };
    
    /**
     * Fields ending in 0 describe the first input and those ending in 1 the second; a true
     * SelectedOnly flag restricts that layer to its selected features.
     */
    private boolean SelectedOnly0 = false;
    private boolean SelectedOnly1 = false;
    /**
     * A value of -1 means no attribute column. Only AttributeColumn0 decides whether Operate
     * matches features by attribute value, and in that case AttributeColumn1 must also be
     * non-negative or Operate throws.
     */
    private int AttributeColumn0 = -1;
    private int AttributeColumn1 = -1;
    private OVERLAY_OPERATION TheOperation = OVERLAY_OPERATION.UNION;

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        // Values are nested under their own object so ReadProperties can find them with
        // GetChildNode; the operation is written by constant name, not by display text.
        TheWriter.OpenObject("STOverlayLayers");
            TheWriter.Write("SelectedOnly0", SelectedOnly0);
            TheWriter.Write("SelectedOnly1", SelectedOnly1);
            TheWriter.Write("AttributeColumn0", AttributeColumn0);
            TheWriter.Write("AttributeColumn1", AttributeColumn1);
            TheWriter.Write("TheOperation",TheOperation.name());
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STOverlayLayers");
        // A missing child node leaves every field as it is, and each Get falls back to the field's
        // current value for a missing key. A stored operation name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        if (MyNode != null) {
            SelectedOnly0 = MyNode.Get("SelectedOnly0", SelectedOnly0);
            SelectedOnly1 = MyNode.Get("SelectedOnly1", SelectedOnly1);
            AttributeColumn0 = MyNode.Get("AttributeColumn0", AttributeColumn0);
            AttributeColumn1 = MyNode.Get("AttributeColumn1", AttributeColumn1);
            TheOperation = OVERLAY_OPERATION.valueOf(MyNode.Get("TheOperation",TheOperation.name()));
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // Only values that differ from the field defaults (false, -1, UNION) are added, and
        // SetProperties falls back to the current field for absent keys. The operation is stored
        // under "TheOperator", the key SetProperties reads.
        if (SelectedOnly0) {
            TheSettings.Add(STOverlayLayers.class,"SelectedOnly0",SelectedOnly0);
        }
        if (SelectedOnly1) {
            TheSettings.Add(STOverlayLayers.class,"SelectedOnly1",SelectedOnly1);
        }
        if (AttributeColumn0 != -1) {
            TheSettings.Add(STOverlayLayers.class,"AttributeColumn0",AttributeColumn0);
        }
        if (AttributeColumn1 != -1) {
            TheSettings.Add(STOverlayLayers.class,"AttributeColumn1",AttributeColumn1);
        }
        if (TheOperation != OVERLAY_OPERATION.UNION) {
            TheSettings.Add(STOverlayLayers.class,"TheOperator",TheOperation.name());
        }
    
    }
    
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        SelectedOnly0 = TheSettings.Get(STOverlayLayers.class,"SelectedOnly0",SelectedOnly0);
        SelectedOnly1 = TheSettings.Get(STOverlayLayers.class,"SelectedOnly1",SelectedOnly1);
        AttributeColumn0 = TheSettings.Get(STOverlayLayers.class,"AttributeColumn0",AttributeColumn0);
        AttributeColumn1 = TheSettings.Get(STOverlayLayers.class,"AttributeColumn1",AttributeColumn1);
        TheOperation = OVERLAY_OPERATION.valueOf(TheSettings.Get(STOverlayLayers.class,"TheOperator",TheOperation.name()));
    }

    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings",new STOverlayLayersPanel(),true);
    }

    /**
     * Input 0 supplies the features that are kept and given output rows, and input 1 supplies the
     * geometry they are combined with.
     */
    @Override
    public int GetNumInputs() {
        return 2;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        // The same class is accepted for both input indices.
        return new Class[] {STLayerRegions.class};
    }

    @Override
    public int GetNumOutputs() {
        return 1;
    }

    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
        return new Class[] {STLayerRegions.class};
    }

    @Override
    public void Process() throws Exception {
        // Inputs and output are read through STLayerVectors, the type Operate works on.
        STLayerVectors TheInput0 = (STLayerVectors)GetInput(0);
        STLayerVectors TheInput1 = (STLayerVectors)GetInput(1);
        STLayerVectors TheOutput = (STLayerVectors)GetOutput(0);
        Operate(TheInput0,TheInput1,TheOutput);
    }

    public void SetOperation(OVERLAY_OPERATION New) {
        TheOperation = New;
    }

    public OVERLAY_OPERATION GetTheOperator() {
        return TheOperation;
    }

    /**
     * Index 0 selects the first input's flag; any other index selects the second input's flag.
     */
    public void SetSelectedOnly(int Index,boolean New) {
        if (Index == 0) {SelectedOnly0 = New;} else {SelectedOnly1 = New;}
    }

    public boolean GetSelectedOnly(int Index) {
        boolean Result = SelectedOnly0;
        if (Index != 0) {Result = SelectedOnly1;}
        return Result;
    }

    /**
     * As with SetSelectedOnly, any non-zero index addresses the second input.
     */
    public void SetAttributeColumn(int Index,int New) {
        if (Index == 0) {AttributeColumn0 = New;} else {AttributeColumn1 = New;}
    }

    public int GetAttributeColumn(int Index) {
        int Result = AttributeColumn0;
        if (Index != 0) {Result = AttributeColumn1;}
        return Result;
    }

    @Override
    public String GetMenuItemText() {
        return "Overlay Layers...";
    }

    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.GENERAL;
    }

    // Builds one geometry per attribute value, combining all features that share that value
    private static Geometry[] GetGeometries(String[] AttributeValues,STLayerVectors TheLayer,STColumn TheColumn,boolean SelectedOnly) throws Exception {
        // Returns null when AttributeValues is null. Each value's array is sized by its count over
        // the whole column, which is an upper bound because the selection filter can only skip
        // rows; TempCount records how many entries were filled.
        Geometry[] Geometries = null;
        if (AttributeValues != null) {
            Geometries = new Geometry[AttributeValues.length];
            String[] Values = TheColumn.GetStringArray();
            for (int i=0;i<AttributeValues.length;i++) {
                String AttributeValue = AttributeValues[i];
                int NumOccurrences = STArrayUtil.CountInArray(Values, AttributeValue);
                Geometry[] TempGeometries = new Geometry[NumOccurrences];
                int TempCount = 0;
                for (int j=0;j<Values.length;j++) {
                    if (!SelectedOnly || TheLayer.GetSelected(j)) {
                        if (AttributeValue.equals(Values[j])) {
                            TempGeometries[TempCount++] = TheLayer.GetGeometry(j);
                        }
                    }
                }
                // A single match is used as it is; any other count, including zero, gives a
                // collection of the filled entries. Example: column values A, B, A with unique
                // values A, B give a two-member collection for A and feature 1's geometry alone
                // for B.
                if (TempCount == 1) {
                    Geometries[i] = TempGeometries[0];
                } else {
                    Geometries[i] = STJTSUtil.TheGeometryFactory.createGeometryCollection(Arrays.copyOf(TempGeometries, TempCount));
                }
            }
        }
        return Geometries;
    }
    
    private void Operate(STLayerVectors Input0,STLayerVectors Input1,STLayerVectors Output) throws Exception {
        StartProgress("Performing spatial operation","");
        try {
            // Only the first input is checked here; the second is used directly below.
            if (Input0 == null) {throw new Exception("Sorry, at least one input is required");}
            Geometry InputShape1 = null;
            Geometry OutputShape = null;
            int NumInput0Features = Input0.GetNumFeatures();
            int NumInput1Features = Input1.GetNumFeatures();

            STTable TheTable0 = Input0.GetTable();
            STTable TheTable1 = Input1.GetTable();
            STColumn TheColumn0 = null;
            STColumn TheColumn1 = null;
            String[] AttributeValues1 = null;
            Geometry Temp[];
            Geometry[] Geometries1 = null;
            int TempCount;
            // In attribute mode Geometries1 lines up index for index with AttributeValues1, so a
            // value's position in AttributeValues1 later picks its geometry.
            if (AttributeColumn0 >= 0) {
                if (AttributeColumn1 < 0) {throw new Exception("Sorry, either both attribute columns must be specified or neither");}
                TheColumn0 = TheTable0.GetColumn(AttributeColumn0);
                TheColumn1 = TheTable1.GetColumn(AttributeColumn1);
                AttributeValues1 = STColumn.GetUniqueValues(TheColumn1, Input1,SelectedOnly1);
                Geometries1 = GetGeometries(AttributeValues1,Input1,TheColumn1,SelectedOnly1);
            } else {
                // Without attribute columns, all second-layer features are combined into a single geometry
                TempCount = 0;
                // Null geometries, and unselected features when SelectedOnly1 is set, are skipped.
                // The array is then trimmed to TempCount so the collection holds no empty slots.
                Temp = new Geometry[NumInput1Features];
                for (int i=0;i<NumInput1Features;i++) {
                    if (!SelectedOnly1 || Input1.GetSelected(i)) {
                        Geometry TempGeometry = Input1.GetGeometry(i);
                        if (TempGeometry != null) {Temp[TempCount++] = TempGeometry;}
                    }
                }
                if (TempCount != NumInput1Features) {
                    Geometry[] Temp2 = new Geometry[TempCount];
                    for (int i=0;i<TempCount;i++) { Temp2[i] = Temp[i];}
                    Temp = Temp2;
                }
                Geometries1 = new Geometry[1];
                // A single geometry is used directly. Otherwise the kept geometries, possibly
                // none, become one collection in slot 0, which is the slot every first-layer
                // feature uses in this mode.
                if (TempCount == 1) {
                    Geometries1[0] = Temp[0];
                } else if (Temp != null) {
                    try {
                        Geometries1[0] = STJTSUtil.TheGeometryFactory.createGeometryCollection(Temp);
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }
            int NumOutputFeatures = 0;
            for (int i=0;i<NumInput0Features;i++) {
                if (SelectedOnly0) {
                    if (Input0.GetSelected(i)) {NumOutputFeatures++;}
                } else {
                    NumOutputFeatures++;
                }
            }
                
            // The output is sized for every first-layer feature, and its table copies the first
            // table's columns. The real count is set at the end, once the skipped features are
            // known.
            Output.SetNumFeatures(NumInput0Features);
            STTable OutputTable = new STTable();
            OutputTable.CopyColumnStructure(TheTable0);
            OutputTable.SetNumRows(NumInput0Features);
            Output.SetTable(OutputTable);
            String [] Rows;

            int OutputFeatureCount = 0;
            for (int i=0;i<NumInput0Features;i++) {
                UpdateProgress("Operating on feature "+(i+1)+" of "+NumInput0Features+" features",0,NumInput0Features,i);
                // When SelectedOnly0 is set, unselected features are skipped and give no output
                // feature.
                if (!SelectedOnly0 || Input0.GetSelected(i)) {
                    OutputShape = Input0.GetGeometry(i);
                    // Index1 stays 0 in combined mode. In attribute mode it is the position of
                    // this feature's value among the second layer's unique values, or -1 when no
                    // second-layer feature has that value.
                    int Index1 = 0;
                    if (AttributeValues1 != null) {
                        String Value0 = TheColumn0.GetStringCell(i);
                        Index1 = STArrayUtil.FindInArray(AttributeValues1,Value0);
                    }
                    // With no match, the feature's geometry passes through unchanged, without the
                    // conversion and cleanup done in the geometry Operate.
                    if (Index1 != -1) {
                        InputShape1 = Geometries1[Index1];
                        OutputShape = Operate(OutputShape,InputShape1,TheOperation);
                    }
                    // A null result, or one that is empty and has zero length, is dropped. Kept
                    // results are packed into consecutive output slots with the source row copied
                    // beside them, so output index OutputFeatureCount can trail i.
                    if (OutputShape != null) {
                        if (!OutputShape.isEmpty() || OutputShape.getLength() != 0) {
                            Output.SetGeometry(OutputFeatureCount, OutputShape);
                            Rows = TheTable0.GetRow(i);
                            OutputTable.SetRow(OutputFeatureCount, Rows);
                            OutputFeatureCount++;
                        }
                    }
                    
                }
            }
            // Trims the output to the features actually written.
            Output.SetNumFeatures(OutputFeatureCount);
        } catch (Exception e) {
            throw e;
        } finally {
            // EndProgress runs on both success and failure, closing the progress started above.
            EndProgress();
        }
    }
    
    /**
     * Script entry point that configures a new instance through the same setters the settings use
     * and runs it. The attribute column and selection rules are therefore the same as in the
     * private Operate.
     */
    @STScriptingFunction(ReturnName="",Parameters="Input0,AttributeColumn0,SelectedOnly0,Input1,AttributeColumn1,SelectedOnly1,TheOperator,STLayerGeometry Output")
    public static void Operate(STLayerVectors Input0,int AttributeColumn0,boolean SelectedOnly0,STLayerVectors Input1,int AttributeColumn1,boolean SelectedOnly1,OVERLAY_OPERATION TheOperator,STLayerVectors Output) throws Exception {
        STOverlayLayers TheProcess = new STOverlayLayers();
        TheProcess.SetInput(0, Input0);
        TheProcess.SetAttributeColumn(0, AttributeColumn0);
        TheProcess.SetSelectedOnly(0, SelectedOnly0);
        TheProcess.SetInput(1,Input1);
        TheProcess.SetAttributeColumn(1, AttributeColumn1);
        TheProcess.SetSelectedOnly(1, SelectedOnly1);
        TheProcess.SetOperation(TheOperator);
        TheProcess.SetOutput(0, Output);
        TheProcess.Run(false);
    }
    
    @STScriptingFunction(ReturnName="",Parameters="TheGeometry1,TheGeometry2,TheOperator")
    public static Geometry Operate(Geometry TheGeometry1,Geometry TheGeometry2,OVERLAY_OPERATION TheOperator) throws Exception {
        Geometry TheOutputGeometry = null;
        // Each input goes through GetMultiGeometry and then the zero-width buffer, so every branch
        // below works on the converted and cleaned forms.
        TheGeometry1 = STJTSUtil.GetMultiGeometry(TheGeometry1);
        TheGeometry2 = STJTSUtil.GetMultiGeometry(TheGeometry2);
        // A zero-width buffer cleans up invalid geometries before the overlay
        if (TheGeometry1 != null) {TheGeometry1 = TheGeometry1.buffer(0);}
        if (TheGeometry2 != null) {TheGeometry2 = TheGeometry2.buffer(0);}
        switch (TheOperator) {
            // Union treats a null side as absent and returns the other cleaned geometry, or null
            // when both sides are null.
            case UNION:
                if (TheGeometry1 == null || TheGeometry2 == null) {
                    if (TheGeometry1 != null) {
                        TheOutputGeometry = TheGeometry1;
                    } else {
                        TheOutputGeometry = TheGeometry2;
                    }
                } else {
                    TheOutputGeometry = TheGeometry1.union(TheGeometry2);
                }
                break;
            case SUBTRACT:
                // For subtract, a null first geometry leaves the result null. A null second
                // geometry leaves the result null.
                if (TheGeometry1 == null) {
                    TheOutputGeometry = null;
                } else if (TheGeometry2 != null) {
                    TheOutputGeometry = TheGeometry1.difference(TheGeometry2);
                }
                break;
            // Intersection and symmetric difference need both geometries. If either is null the
            // result stays null, so a symmetric difference with one null side does not return the
            // other side.
            case INTERSECTION:
                if (TheGeometry1 != null && TheGeometry2 != null) {
                    try {
                        TheOutputGeometry = TheGeometry1.intersection(TheGeometry2);
                        // Where areas also touch, the result holds points or lines beside the overlap: keep the overlap only
                        if (TheOutputGeometry.getDimension() == 2) {TheOutputGeometry = TheOutputGeometry.getFactory().buildGeometry(PolygonExtracter.getPolygons(TheOutputGeometry));}
                    } catch (Exception e) {
                        throw e;
                    }
                }
                break;
            case SYMETRIC_DIFFERENCE:
                if (TheGeometry1 != null && TheGeometry2 != null) {
                    TheOutputGeometry = TheGeometry1.symDifference(TheGeometry2);
                }
                break;
        }
        // Every branch's result, null included, goes through FixPolygonIntersections before it is
        // returned.
        TheOutputGeometry = STJTSUtil.FixPolygonIntersections(TheOutputGeometry);
        return TheOutputGeometry;
    }
}
