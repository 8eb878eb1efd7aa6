/*
 * Fills one attribute column of a point or regions layer in place, producing no output layer. Each
 * row gets either one fixed string or a text value computed from that row's JTS geometry. UseValue
 * chooses between the two, and Property chooses which geometry measure is used. A ColumnIndex of
 * -1 makes Process write nothing, although it still fires the table-changed event. The fields are
 * shared by the JSON and property round-trips, the settings panel and Process. Results are stored
 * as strings, so an area of 12.5 is written as "12.5".
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.geom.Geometry;

/**
 * This process sets an attribute from a value determined by the feature's geometry.
 */
public class STAttributeSetToGeometryValue extends STProcess {

    /**
     * toString returns the display name rather than the constant name.
     */
    public enum FUNCTION {
        AREA("Area"), LENGTH("Length"), TYPE("Type"), GEOMETRY("Geometry"), NUM_DIMENSIONS("Number of Dimensions"), NUM_GEOMETRIES("Number of Geometries"), NUM_POINTS("Number of Points"), IS_EMPTY("Is Empty"), IS_VALID("Is Valid (no intersections)");
        String Name;
        FUNCTION(String NewName){
            Name = NewName;
        }
        @Override public String toString(){return Name;}
    }


    private int ColumnIndex = -1;
    /**
     * This is the string written to every row when UseValue is true.
     */
    private String Value1 = " ";
    /**
     * UseValue defaults to true, so Process writes Value1 to every row unless this is turned off.
     */
    private boolean UseValue = true;
    private FUNCTION Property = FUNCTION.AREA;


    @Override public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STAttributeSetToGeometryValue");

        TheWriter.Write("ColumnIndex", ColumnIndex);
        TheWriter.Write("Value1", Value1);
        TheWriter.Write("UseValue", UseValue);
        TheWriter.Write("Property", Property);
        TheWriter.CloseObject();
    }

    /**
     * A missing child node leaves every field unchanged. Each Get falls back to the current value.
     */
    @Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STAttributeSetToGeometryValue");
        if (MyNode != null) {
            ColumnIndex = MyNode.Get("ColumnIndex", ColumnIndex);
            Value1 = MyNode.Get("Value1", Value1);
            UseValue = MyNode.Get("UseValue", UseValue);
            Property = (FUNCTION)MyNode.Get("Property", Property);
        }
    }

    /**
     * Unlike ReadProperties, this stores Property by its display name, for example "Area", and
     * does not include UseValue.
     */
    @Override public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        TheSettings.Add(STAttributeSetToGeometryValue.class, "ColumnIndex", ColumnIndex);
        TheSettings.Add(STAttributeSetToGeometryValue.class, "Value1", Value1);
        TheSettings.Add(STAttributeSetToGeometryValue.class, "Property", Property.toString());
    }

    @Override public void SetProperties(STProperties TheSettings) throws Exception {

        super.SetProperties(TheSettings);
        ColumnIndex = TheSettings.Get(STAttributeSetToGeometryValue.class, "ColumnIndex", ColumnIndex);
        Value1 = TheSettings.Get(STAttributeSetToGeometryValue.class, "Value1", Value1);
        // GetObject is given FUNCTION.values() as the candidates from which the stored entry is
        // mapped back to a constant.
        Property = (FUNCTION) TheSettings.GetObject(STAttributeSetToGeometryValue.class, "Property", FUNCTION.values(), Property);

    }

    @Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        // The settings tab uses the separate STAttributeSetFromFeaturePanel class, not an inner
        // panel.
        TheDialog.AddTabPanel("Settings", new STAttributeSetFromFeaturePanel(), true);
    }

    @Override public int GetNumInputs() {
        return 1;
    }

    @Override public Class[] GetInputClasses(int Index) throws Exception {
        Class[] Result = null;
        switch (Index) {
            case 0:
                // Both accepted types are used through STLayerVectors in Process.
                Result = new Class[]{STLayerPoint.class, STLayerRegions.class};
                break;
        }
        return Result;
    }

    @Override public int GetNumOutputs() {
        return 0;
    }

    @Override public void Process() throws Exception {

        STLayerVectors TheLayer = (STLayerVectors) GetInput(0);
        STTable TheTable = TheLayer.GetTable();

        // With -1 nothing is written, but the change notification below still runs.
        if (ColumnIndex != -1) {
            if (UseValue) {
                // The row count is re-read on each pass, and the same string object goes into
                // every row.
                for (int Row = 0; Row < TheTable.GetNumRows(); Row++) {
                    TheTable.SetCell(Row, ColumnIndex, Value1);
                }
            } else {

                Geometry TheGeometry;
                String TheValue1;
                double Value;
                for (int Row = 0; Row < TheTable.GetNumRows(); Row++) {
                    TheGeometry = TheLayer.GetGeometry(Row);
                    // The value resets to "" on each row, so a row with a null geometry gets an
                    // empty string.
                    TheValue1 = "";
                    if (TheGeometry != null) {
                        switch (Property) {
                            case AREA:
                                // JTS returns 0 area for points and lines. Double.toString uses
                                // scientific notation from 10^7 up, so 12000000.0 is written as
                                // "1.2E7".
                                Value = TheGeometry.getArea();
                                TheValue1 = Double.toString(Value);
                                break;
                            case LENGTH:
                                Value = TheGeometry.getLength();
                                TheValue1 = Double.toString(Value);
                                break;
                            case TYPE:
                                TheValue1 = TheGeometry.getGeometryType();
                                break;
                            case GEOMETRY:
                                TheValue1 = TheGeometry.toString();
                                break;
                            case NUM_DIMENSIONS:
                                // JTS dimension is 0 for points, 1 for lines and 2 for polygons.
                                TheValue1 = Integer.toString(TheGeometry.getDimension());
                                break;
                            case NUM_GEOMETRIES:
                                TheValue1 = Integer.toString(TheGeometry.getNumGeometries());
                                break;
                            case NUM_POINTS:
                                // This counts vertices across all parts, so a closed square ring
                                // counts 5, since its first point is repeated.
                                TheValue1 = Integer.toString(TheGeometry.getNumPoints());
                                break;
                            case IS_EMPTY:
                                TheValue1 = Boolean.toString(TheGeometry.isEmpty());
                                break;
                            case IS_VALID:
                                // This is JTS validity, which is false for self-intersecting
                                // polygons, for example.
                                TheValue1 = Boolean.toString(TheGeometry.isValid());
                                break;
                        }
                    }
                    TheTable.SetCell(Row, ColumnIndex, TheValue1);
                }
            }

        }
        // Views are notified once after all rows are written, not once per cell.
        TheTable.fireTableDataChanged();
    }

    public final void SetColumnIndex(int NewColumnIndex) {
        ColumnIndex = NewColumnIndex;
    }

    public final int GetColumnIndex() {
        return ColumnIndex;
    }

    public final void SetValue1(String NewValue1) {
        Value1 = NewValue1;
    }

    public final String GetValue1() {
        return Value1;
    }

    public final void SetUseValue(boolean NewUseValue) {
        UseValue = NewUseValue;
    }

    public final boolean GetUseValue() {
        return UseValue;
    }
    
    public final void SetProperty(STAttributeSetToGeometryValue.FUNCTION NewProperty){
        Property = NewProperty;
    }
    
    public final STAttributeSetToGeometryValue.FUNCTION GetProperty(){
        return Property;
    }
    
    

}
