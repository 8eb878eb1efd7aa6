package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STDateFormat;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.util.GregorianCalendar;

/**
 * A transform for merging the shapes in a layer.
 */
@STScriptingClass
public class STMerge extends STTransformVector {

    /**
     * How to merge numeric attributes (average)
     */
    static public final int NUMERIC_AVERAGE = 0;

    /**
     * How to merge numeric attributes (minimum)
     */
    static public final int NUMERIC_MIN = 1;

    /**
     * How to merge numeric attributes (maximum)
     */
    static public final int NUMERIC_MAX = 2;

    /**
     * How to merge numeric attributes (sum)
     */
    static public final int NUMERIC_SUM = 3;

    /**
     * How to merge date attributes (minimum)
     */
    static public final int DATE_MIN = 1;

    /**
     * How to merge date attributes (maximum)
     */
    static public final int DATE_MAX = 2;

    /**
     * How to merge string attributes (keep the first non-empty value)
     */
    static public final int STRING_FIRST = 0;

    /**
     * How to merge string attributes (concatenate the values)
     */
    static public final int STRING_CONCATENATE = 1;

    /**
     * The class that tells how we will combine shapes
     */
    static public enum SpatialOperation {

        /**
         * Don't act on the shapes, just collect them into a geometry collection
         */
        NONE,

        /**
         * Combine the shapes
         */
        UNION,
        /**
         * Find the areas where they overlap
         */
        INTERSECTION;

    }

    /**
     * True if the action applies only to the selected features
     */
    private boolean SelectedOnly = false;

    /**
     * The attribute column to use for merging
     */
    private int AttributeColumn = -1;

    /**
     * How we will combine the shapes
     */
    private SpatialOperation TheOperator = SpatialOperation.UNION;

    /**
     * How we will combine the values of each attribute column
     */
    private int[] AttributeOperations = null;

    /**
     * Folds one more input row into the running values, column by column. AttributeOperations is
     * indexed by column, so it must be non-null and at least as long as TheRow. Each code is read
     * according to the column type, which is why the numeric, date and string constants may share
     * values.
     */
    private static void UpdateAttributeValues(STTable TheTable, String[] AttributeValues, int[] AttributeOperations, String[] TheRow) throws Exception {

        for (int k = 0; k < TheRow.length; k++) {

            double Temp = 0;
            double Current = 0;
            STColumn TheAttributeColumn = TheTable.GetColumn(k);
            // The column's own date format, which its cells are shown in; only the date branch
            // uses it.
            STDateFormat format = TheAttributeColumn.GetDateFormatter();

            switch (TheAttributeColumn.GetType()) {

                case INTEGER:
                case DOUBLE:
                    switch (AttributeOperations[k]) {
                        case NUMERIC_AVERAGE:
                        case NUMERIC_SUM:
                            // Average and sum both add here, so the running value is a plain total
                            // until it is finalized. For example, rows holding 2 and 5 give a
                            // running value of "7.0".
                            Temp = STStringUtil.ParseDouble(AttributeValues[k], false);
                            Temp += STStringUtil.ParseDouble(TheRow[k], false);
                            // The result is stored back as text, so integer columns end up holding
                            // values such as "3.0".
                            AttributeValues[k] = Double.toString(Temp);
                            break;
                        case NUMERIC_MIN:
                            Current = STStringUtil.ParseDouble(AttributeValues[k], false);
                            Temp = STStringUtil.ParseDouble(TheRow[k], false);
                            if (Current < Temp) {
                                Temp = Current;
                            }
                            AttributeValues[k] = Double.toString(Temp);
                            break;
                        case NUMERIC_MAX:
                            Current = STStringUtil.ParseDouble(AttributeValues[k], false);
                            Temp = STStringUtil.ParseDouble(TheRow[k], false);
                            if (Current > Temp) {
                                Temp = Current;
                            }
                            AttributeValues[k] = Double.toString(Temp);
                            break;
                    }
                    break;
                case DATE:
                    switch (AttributeOperations[k]) {
                        case DATE_MIN:
                        case DATE_MAX:
                            try {
                                // Both dates must parse with the column's format, or an
                                // exception leaves this method.
                                GregorianCalendar CurrentDate = format.Parse(AttributeValues[k], true);
                                GregorianCalendar NewDate = format.Parse(TheRow[k], true);
                                if (AttributeOperations[k] == DATE_MIN) {
                                    if (NewDate.before(CurrentDate)) {
                                        CurrentDate = NewDate;
                                    }
                                } else {
                                    if (NewDate.after(CurrentDate)) {
                                        CurrentDate = NewDate;
                                    }
                                }
                                // The winner is written back in the same format.
                                AttributeValues[k] = format.Format(CurrentDate);
                            } catch (Exception e) {
                                throw e;
                            }
                            break;
                    }
                    break;
                case STRING:
                    switch (AttributeOperations[k]) {
                        case STRING_FIRST:
                            // The first non-empty value wins. Later rows are only read while the
                            // kept value is still null or empty.
                            if (AttributeValues[k] == null || AttributeValues[k].equals("")) {
                                AttributeValues[k] = TheRow[k];
                            }
                            break;
                        case STRING_CONCATENATE:
                            // Values are joined with a comma and a space. For example, "A" then
                            // "B" gives "A, B".
                            AttributeValues[k] = AttributeValues[k] + ", " + TheRow[k];
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * Runs once per output feature, after every matching row has been folded in. Only numeric
     * average columns are changed here, divided by NumRows, the number of rows merged into the
     * feature; sums and other columns keep their running values.
     */
    private static void FinalizeAttributeValues(STTable TheOutputTable, String[] AttributeValues, int[] AttributeOperations, int NumRows) throws Exception {

        for (int k = 0; k < AttributeValues.length; k++) {

            double Temp = 0;
            STColumn TheAttributeColumn = TheOutputTable.GetColumn(k);

            switch (TheAttributeColumn.GetType()) {

                case INTEGER:
                case DOUBLE:
                    switch (AttributeOperations[k]) {
                        case NUMERIC_AVERAGE:
                            Temp = STStringUtil.ParseDouble(AttributeValues[k], false);
                            Temp /= NumRows;
                            AttributeValues[k] = Double.toString(Temp);
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * Get the development phase in which this object was implemented
     */
    @Override
    public STBase.PHASE GetPhase() {
        return STBase.PHASE.BETA;
    }

    /**
     * Write out the properties
     *
     * @param TheWriter The writer
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);

        TheWriter.OpenObject("STMerge");
        TheWriter.Write("SelectedOnly", SelectedOnly);
        TheWriter.Write("AttributeColumn", AttributeColumn);
        TheWriter.Write("TheOperator", TheOperator);
        TheWriter.Write("AttributeOperations", AttributeOperations);
        TheWriter.CloseObject();

    }

    /**
     * Read in the properties
     *
     * @param ParentNode The reader
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STMerge");
        if (MyNode != null) {

            SelectedOnly = MyNode.Get("SelectedOnly", SelectedOnly);
            AttributeColumn = MyNode.Get("AttributeColumn", AttributeColumn);
            // The operator is stored by enum name. An unknown name makes valueOf throw.
            TheOperator = SpatialOperation.valueOf(MyNode.Get("TheOperator", TheOperator.name()));
            AttributeOperations = MyNode.Get("AttributeOperations", AttributeOperations);
        }
    }

    /**
     * Get the STBase properties
     *
     * @param TheSettings The properties to add to
     */
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);

        // Only values that differ from the field defaults are added to the settings.
        if (SelectedOnly) {
            TheSettings.Add(STMerge.class, "SelectedOnly", SelectedOnly);
        }

        if (AttributeColumn != -1) {
            TheSettings.Add(STMerge.class, "AttributeColumn", AttributeColumn);
        }

        if (TheOperator != SpatialOperation.UNION) {
            TheSettings.Add(STMerge.class, "TheOperator", TheOperator.name());
        }

        if (AttributeOperations != null) {
            TheSettings.Add(STMerge.class, "AttributeOperations", AttributeOperations);
        }
    }

    /**
     * Set the STBase properties
     *
     * @param TheSettings The properties to work with
     */
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);

        SelectedOnly = TheSettings.Get(STMerge.class, "SelectedOnly", SelectedOnly);
        AttributeColumn = TheSettings.Get(STMerge.class, "AttributeColumn", AttributeColumn);
        // The operator travels as its enum name, as in GetProperties.
        TheOperator = SpatialOperation.valueOf(TheSettings.Get(STMerge.class, "TheOperator", TheOperator.name()));
        AttributeOperations = TheSettings.Get(STMerge.class, "AttributeOperations", AttributeOperations);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new STMergePanel(), true);
        TheDialog.AddTabPanel("Attributes", new STMergeAttributePanel(), false);
    }

    /**
     * Get the number of inputs
     */
    @Override
    public int GetNumInputs() {
        return 1;
    }

    /**
     * Get the input classes
     *
     * @param Index The index of the input of intrest
     */
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        // The single input is declared as a region layer, but Process reads it as STLayerVectors.
        return new Class[]{STLayerRegions.class};
    }

    /**
     * Get the number of outputs
     */
    @Override
    public int GetNumOutputs() {
        return 1;
    }

    /**
     * Get the output classes
     *
     * @param Index The index of the output of intrest
     */
    @Override
    public Class[] GetOutputClasses(int Index) throws Exception {
        return new Class[]{STLayerRegions.class};
    }

    /**
     * Do work
     */
    @Override
    public void Process() throws Exception {
        // Process passes the stored settings straight to Merge, so setters take effect on the next
        // run.
        STLayerVectors TheInput0 = (STLayerVectors) GetInput(0);
        STLayerVectors TheOutput = (STLayerVectors) GetOutput(0);
        Merge(TheInput0, AttributeColumn, SelectedOnly, TheOperator, AttributeOperations, TheOutput);
    }

    /**
     * Get the menu text
     */
    @Override
    public String GetMenuItemText() {
        return "Merge features in a layer...";
    }

    /**
     * Get the type of transform
     */
    @Override
    public STTransform.TYPE GetTransformType() {
        return STTransform.TYPE.GENERAL;
    }

    public void SetTheOperator(SpatialOperation New) {
        TheOperator = New;
    }

    public SpatialOperation GetTheOperator() {
        return TheOperator;
    }

    public void SetInput0SelectedOnly(boolean New) {
        SelectedOnly = New;
    }

    public boolean GetInput0SelectedOnly() {
        return SelectedOnly;
    }

    public void SetAttributeColumn(int New) {
        AttributeColumn = New;
    }

    public int GetAttributeColumn() {
        return AttributeColumn;
    }

    public void SetAttributeOperations(int[] New) {
        AttributeOperations = New;
    }

    public int[] GetAttributeOperations() {
        return AttributeOperations;
    }

    /**
     * Merge shapes
     *
     * @param Input0
     * @param AttributeColumn
     * @param SelectedOnly
     * @param TheOperator
     * @param AttributeOperations
     * @param TheOutputLayer
     * @throws Exception
     */
    public void Merge(STLayerVectors Input0, int AttributeColumn, boolean SelectedOnly,
            SpatialOperation TheOperator, int[] AttributeOperations, STLayerVectors TheOutputLayer) throws Exception {

        StartProgress("Merging featres", "");

        try {
            if (Input0 == null) {
                throw new Exception("Sorry, at least one input is required");
            }

            String Value = null;
            STColumn TheColumn = null;
            String[] DistinctValues = null;
            Geometry InputShape1 = null;
            Geometry OutputShape = null;
            String[] AttributeValues = null;
            int NumMergedRows = 0;

            int NumInput0Features = Input0.GetNumFeatures();
            STTable TheTable = Input0.GetTable();
            int NumOutputFeatures = 1;

            // A negative column index means no grouping: every chosen feature merges into one
            // output feature. Otherwise there is one output feature for each distinct value of
            // that column, in the order GetDisintct returns them.
            if (AttributeColumn >= 0) {
                TheColumn = TheTable.GetColumn(AttributeColumn);
                DistinctValues = TheColumn.GetDisintct();
                NumOutputFeatures = DistinctValues.length;
            }

            // Create a table
            TheOutputLayer.SetNumFeatures(NumOutputFeatures);
            STTable OutputTable = new STTable();
            OutputTable.SetNumRows(NumOutputFeatures);
            // The output table copies the input column structure, so output column k has the type
            // of input column k, which both attribute helpers rely on.
            OutputTable.CopyColumnStructure(TheTable);
            TheOutputLayer.SetTable(OutputTable);

            /// Create one output for each attribute value
            for (int i = 0; i < NumOutputFeatures; i++) {

                UpdateProgress("Creating feature " + i + " of " + NumOutputFeatures, 0, NumOutputFeatures, i);

                if (DistinctValues != null) {
                    Value = DistinctValues[i];
                }
                // Each group starts over with no shape and no values. The first matching feature
                // seeds both the shape and the attribute values.
                OutputShape = null;
                AttributeValues = null;
                NumMergedRows = 0;

                // Search for the attribute value
                for (int j = 0; j < NumInput0Features; j++) {

                    // When SelectedOnly is set, unselected features are skipped entirely.
                    if (!SelectedOnly || Input0.GetSelected(j)) {

                        // Only merge fetures that match thei atribute
                        if (TheColumn == null || TheColumn.GetStringCell(j).equals(Value)) {

                            // Use te first shpe
                            if (OutputShape == null) {
                                OutputShape = Input0.GetGeometry(j);
                                // AttributeValues holds the first matching row and is then changed
                                // in place by the update and finalize steps, so it is reused as
                                // the output row.
                                AttributeValues = TheTable.GetRow(j);
                                NumMergedRows = 1;
                            } else {  // Do the operation on all subsequent shapes
                                InputShape1 = Input0.GetGeometry(j);
                                // A later feature with no geometry adds neither to the shape nor
                                // to the attributes.
                                if (InputShape1 != null) {
                                    switch (TheOperator) {
                                        case NONE:
                                            // With NONE, the collection nests one level deeper
                                            // with each feature merged: the newest shape first,
                                            // then everything merged so far.
                                            Geometry[] TheGeometries = new Geometry[2];
                                            TheGeometries[0] = InputShape1;
                                            TheGeometries[1] = OutputShape;

                                            OutputShape = STJTSUtil.TheGeometryFactory.createGeometryCollection(TheGeometries);

                                            break;
                                        case UNION:
                                            OutputShape = OutputShape.union(InputShape1);
                                            break;
                                        case INTERSECTION:
                                            // Intersection narrows the shape with each feature, so
                                            // the result is the area shared by all of them.
                                            OutputShape = OutputShape.intersection(InputShape1);
                                            break;
                                    }

                                    String[] TheRow = TheTable.GetRow(j);
                                    if (TheRow != null) {
                                        UpdateAttributeValues(TheTable, AttributeValues, AttributeOperations, TheRow);
                                        NumMergedRows++;
                                    }
                                }
                            }
                        }
                    }
                }

                // Save the merged shape
                TheOutputLayer.SetGeometry(i, OutputShape);
                // If no feature matched, AttributeValues is null. In that case the geometry is
                // written as null and the row is left empty.
                if (AttributeValues != null) {
                    FinalizeAttributeValues(OutputTable, AttributeValues, AttributeOperations, NumMergedRows);
                    OutputTable.SetRow(i, AttributeValues);
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // EndProgress runs on every exit, including the early exception for a missing input.
            EndProgress();
        }
    }
}
