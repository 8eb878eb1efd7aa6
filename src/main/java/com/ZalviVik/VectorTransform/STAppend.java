/*
 * Appends the features of one vector layer (input 1) onto the end of another (input 0), in place.
 * The copy can be limited to selected source features and can carry attribute values through a
 * column mapping. Process reads the two inputs and calls the static Append, which can also be
 * called on its own. SelectedOnly and SourceColumnIndexes are set by the settings panel or the
 * setters and are persisted by the JSON and property methods.
 */
package com.ZalviVik.VectorTransform;

public class STAppend extends com.ZalviVik.Base.STProcess {
    
    private boolean SelectedOnly = false;
    /**
     * For each destination column, the source column to copy from, or -1 for none. Null means only
     * geometry is appended.
     */
    private int[] SourceColumnIndexes = null; 
    
    @Override
    public void WriteProperties(com.ZalviVik.Base.STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject(STAppend.class.getSimpleName());
            TheWriter.Write("SelectedOnly",SelectedOnly);
            TheWriter.Write("SourceColumnIndexes",SourceColumnIndexes);
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(com.ZalviVik.Base.STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);    
        com.ZalviVik.Base.STJSONReaderNode MyNode = ParentNode.GetChildNode(STAppend.class.getSimpleName());
        if (MyNode != null) {
            SelectedOnly = MyNode.Get("SelectedOnly", SelectedOnly);
            SourceColumnIndexes = MyNode.Get("SourceColumnIndexes", SourceColumnIndexes);
        }
    }
    
    @Override
    public void GetProperties(com.ZalviVik.Base.STProperties TheSettings) throws Exception {
        super.GetProperties(TheSettings);
        // Only non-default values are added: SelectedOnly only when true, and the mapping only
        // when present.
        if (SelectedOnly) {
            TheSettings.Add(STAppend.class,"SelectedOnly",SelectedOnly);
        }
        if (SourceColumnIndexes != null) {
            TheSettings.Add(STAppend.class,"SourceColumnIndexes",SourceColumnIndexes);
        }
    }
    
    @Override
    public void SetProperties(com.ZalviVik.Base.STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        // The current values are passed as defaults when reading back.
        SelectedOnly = TheSettings.Get(STAppend.class, "SelectedOnly", SelectedOnly);
        SourceColumnIndexes = TheSettings.Get(STAppend.class, "SourceColumnIndexes", SourceColumnIndexes);
    }
    
    @Override
    public com.ZalviVik.Base.STBase.PHASE GetPhase() {
        return com.ZalviVik.Base.STBase.PHASE.BETA;
    }
    
    @Override
    public void AddSettingsPanels(com.ZalviVik.Settings.STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new STAppendPanel(),true);
    }
    
    @Override
    public int GetNumInputs() {
        // Input 0 is the destination that receives the features, and input 1 is the source.
        return 2;
    }
    
    @Override
    public Class[] GetInputClasses(int Index) throws Exception {
        return new Class[]{com.ZalviVik.Scene.STLayerVectors.class};
    }
    
    @Override
    public int GetNumOutputs() {
        // There are no outputs: the destination layer is extended in place.
        return 0;
    }
    
    @Override
    public void Process() throws Exception {
        com.ZalviVik.Scene.STLayerVectors TheDestin = (com.ZalviVik.Scene.STLayerVectors) GetInput(0);
        com.ZalviVik.Scene.STLayerVectors TheSource = (com.ZalviVik.Scene.STLayerVectors) GetInput(1);
        Append(TheSource,SelectedOnly,SourceColumnIndexes,TheDestin);
    }    
    
    public void SetInput1SelectedOnly(boolean New) {
        SelectedOnly = New;
    }
    
    public boolean GetInput1SelectedOnly() {
        return SelectedOnly;
    }
    
    public void SetSourceColumnIndexes(int[] New) {
        SourceColumnIndexes = New;
    }
    
    public int[] GetSourceColumnIndexes() {
        return SourceColumnIndexes;        
    }
    
    /**
     * Resizes Destin once to hold its old features plus the appended count. It then walks every
     * source feature and copies the region, and the mapped row, of each one that passes the
     * selection test into the next slot after the existing ones. For example, 5 existing features
     * and 3 selected source features put the copies at indexes 5, 6 and 7.
     */
    public static void Append(com.ZalviVik.Scene.STLayerVectors Source, boolean SelectedOnly, int[] SourceColumnIndexes, com.ZalviVik.Scene.STLayerVectors Destin) throws Exception {
        try {
            if (Destin == null || Source == null) {
                throw new com.ZalviVik.Exception.STExceptionCode("Sorry, two inputs are required");
            }
            com.ZalviVik.Vector.STRegion OutputShape = null;
            String SourceValues[] = null;
            String DestinValues[] = null;
            com.ZalviVik.Table.STTable DestinTable = Destin.GetTable();
            com.ZalviVik.Table.STTable SourceTable = Source.GetTable();
            int NumExistingFeatures = Destin.GetNumFeatures();
            int NumAppendFeatures = Source.GetNumFeatures();
            if (SelectedOnly) {
                // With SelectedOnly, the space reserved is the source table's selected row count
                // rather than the full feature count.
                NumAppendFeatures = SourceTable.GetNumSelectedRows();
            }
            int NumNewFeatures = NumExistingFeatures + NumAppendFeatures;
            Destin.SetNumFeatures(NumNewFeatures);
            int NumAppended = 0;
            for (int i = 0; i < Source.GetNumFeatures(); i++) {
                if (!SelectedOnly || Source.GetSelected(i)) {
                    OutputShape = Source.GetRegion(i);
                    SourceValues = SourceTable.GetRow(i);
                    if (SourceColumnIndexes != null) {
                        // Builds a fresh row sized to the destination table. Entry j copies the
                        // source column named by SourceColumnIndexes[j], and -1 leaves it null.
                        // The mapping {2,-1,0} fills destination column 0 from source column 2,
                        // leaves column 1 null and fills column 2 from source column 0. The
                        // mapping needs at least as many entries as the destination has columns.
                        DestinValues = new String[DestinTable.GetNumColumns()];
                        for (int j = 0; j < DestinValues.length; j++) {
                            if (SourceColumnIndexes[j] != -1) {
                                DestinValues[j] = SourceValues[SourceColumnIndexes[j]];
                            }
                        }
                    }
                    Destin.SetRegion(NumAppended + NumExistingFeatures, OutputShape);
                    // With no mapping, DestinValues stays null, so only the region is written and
                    // the destination's table row is not set.
                    if (DestinValues != null) {
                        DestinTable.SetRow(NumAppended + NumExistingFeatures, DestinValues);
                    }
                    NumAppended++;
                }
            }
        } catch (Exception e) {
            throw e;
        }    
    }
    
}
