package com.ZalviVik.Transform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STJTSUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

@STScriptingClass
public class STSelectRelatives extends STTransform
{
    // the specific type of relationship.
    static final int CONTAINS = 1;
    static final int CROSSES = 2;
    static final int DISJOINT = 3;
    static final int EQUALS = 4;
    static final int INTERSECTS = 5;
    static final int OVERLAPS = 6;
    static final int TOUCHES = 7;
    static final int WITHIN = 8;

    // int TheRelationship - the relationship to use when selecting entities. This will choose from one of the 8 DE-9IM spatial
    //                       predicates (contains, crosses, disjoint, equals, intersects, overlaps, touches and within)
    int TheRelationship = CONTAINS;
    // boolean OperandSelectedOnly - if true, then only the selection of the Operand will be used. When using only one layer
    //                               (i.e. isolating selected features on the same layer), this should be false.
    boolean OperandSelectedOnly = false;
    // boolean AddToSelection - if true, then the additional section should be added to any existing selection (not fully
    //                          implemented yet). If false (the default), then any existing selection is unselected so only
    //                          the new features are selected.
    boolean AddToSelection = false;
    
    public STSelectRelatives()
    {
    }
    
    @Override
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.GENERAL;
    }
    
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.ALPHA;
    }
    
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject(STSelectRelatives.class.getSimpleName());
        TheWriter.Write("TheRelationship", TheRelationship);
        TheWriter.Write("OperandSelectedOnly", OperandSelectedOnly);
        TheWriter.Write("AddToSelection", AddToSelection);
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode(STSelectRelatives.class.getSimpleName());
        if(MyNode != null)
        {
            TheRelationship = MyNode.Get("TheRelationship", TheRelationship);
            OperandSelectedOnly = MyNode.Get("OperandSelectedOnly", OperandSelectedOnly);
            AddToSelection = MyNode.Get("AddToSelection", AddToSelection);
        }
    }
    
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        TheSettings.Add(STSelectRelatives.class, "TheRelationship", TheRelationship);
        TheSettings.Add(STSelectRelatives.class, "OperandSelectedOnly", OperandSelectedOnly);
        TheSettings.Add(STSelectRelatives.class, "AddToSelection", AddToSelection);
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        TheRelationship = TheSettings.Get(STSelectRelatives.class, "TheRelationship", TheRelationship);
        OperandSelectedOnly = TheSettings.Get(STSelectRelatives.class, "OperandSelectedOnly", OperandSelectedOnly);
        AddToSelection = TheSettings.Get(STSelectRelatives.class, "AddToSelection", AddToSelection);
    }
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Settings", new STSelectRelativesPanel(), true);
    }

    @Override
    public int GetNumInputs()
    {
        return 2;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        return new Class[] { STLayerPoint.class, STLayerRegions.class };
    }
    
    @Override
    public int GetNumOutputs()
    {
        return 0;
    }
    
    @Override
    public void Process() throws Exception
    {
        STLayerVectors Target = (STLayerVectors)GetInput(0);
        STLayerVectors Operand1 = (STLayerVectors)GetInput(1);
        
        SelectRelatives(Target, Operand1, OperandSelectedOnly, TheRelationship);
    }

    @Override
    public String GetMenuItemText()
    {
        return "Select relatives...";
    }
    
    /**
     * Set the type of relationship to use when selecting items.
     * @param New The type to use.
     */
    public void SetRelationship(int New)
    {
        TheRelationship = New;
    }
    
    /**
     * Get the type of relationship to use when selecting items.
     * @return The type to use.
     */
    public int GetRelationship()
    {
        return TheRelationship;
    }

    /**
     * If true, only selected items in the operand layer (Layer2) are used.
     * @param New Whether to only use selected items.
     */
    public void SetOperandSelectedOnly(boolean New)
    {
        OperandSelectedOnly = New;
    }
    
    /**
     * If true, only selected items in the operand layer (Layer2) are used.
     * @return Whether only selected items will be used.
     */
    public boolean GetOperandSelectedOnly()
    {
        return OperandSelectedOnly;
    }

    /**
     * If true, the selection (if any) is added to (if not, then the selection is reset).
     * @param New Whether to add to the previous selection (if any).
     */
    public void SetAddToSelection(boolean New)
    {
        AddToSelection = New;
    }
    
    /**
     * Whether we're adding to the previous selection (if any).
     * @return Whether we're adding to the previous selection (if any).
     */
    public boolean GetAddToSelection()
    {
        return AddToSelection;
    }
    
    /**
     * Select features in one layer that relate to/intersect another.
     * @param Target The target layer (the one with selections).
     * @param Operand The operand layer. 
     * @param OperandSelectedOnly If true, only selected features in Operand are used.
     * @param TheRelationship Defines the type of relationship to use to choose relatives.
     * @throws Exception 
     */
    static public void SelectRelatives(STLayerVectors Target, STLayerVectors Operand, boolean OperandSelectedOnly, int TheRelationship) throws Exception
    {
        int TargetIndex = 0;
        int OperandIndex = 0;
        boolean UsingOneLayer = false;
        STLayerPoint TargetPoint = null;
        STLayerVectors TargetLayer = null;
        STLayerPoint Operand1Point = null;
        STLayerVectors Operand1Layer = null;
        int TargetNumShapes = 0;
        int Operand1NumShapes = 0;
        boolean[] SelectedRowFlags = null;
        boolean TargetSelected = false;
        STTable TheTargetTable = null;
        // Read before the null checks, so a null Operand throws here instead of falling into the
        // one-layer branch.
        STTable TheOperandTable = Operand.GetTable();
        
        try
        {
            // if there is no target layer, or it is the same as the operand layer, then the operand layer is used for both.
            // using the selection of that same layer as the operand is not supported, so that combination is rejected.
            if((Target == null) || (Target == Operand))
            {
                Target = Operand;
                UsingOneLayer = true;
                if(OperandSelectedOnly == true)
                {
                    throw new Exception("Sorry, we cannot use the selection to select items in the same layer. Please create " +
                                        "a new layer from the selection and use it as the source layer.");
                }
            }
            if(Target == null)
            {
                throw new Exception("Sorry, at least one input is required");
            }
            TheTargetTable = Target.GetTable();
            // unselect all features in the target layer.
            Target.UnselectContents();
            // make sure we can handle these types of layers. right now it is just point or geometry.
            if(Target instanceof STLayerPoint)
            {
                TargetPoint = (STLayerPoint)Target;
            }
            else if(Target instanceof STLayerVectors)
            {
                TargetLayer = Target;
            }
            else
            {
                throw new Exception("Sorry, the first input layer must be a point or geometry layer");
            }
            // make sure we can handle these types of layers. right now it is just point or geometry.
            if(Operand instanceof STLayerPoint)
            {
                Operand1Point = (STLayerPoint)Operand;
            }
            else if(Operand instanceof STLayerVectors)
            {
                Operand1Layer = Operand;
            }
            else
            {
                throw new Exception("Sorry, the first input layer must be a point or geometry layer");
            }
            // now perform the relationship test on each pair. Make sure it isn't already selected. Every relationship
            // is a positive one, in the end, since we're testing for any feature in Operand that meets the relationship. 
            // If we find it, then we stop looking since we don't count the number of matches, only that one exist(s).
            int NumTargetFeatures = Target.GetNumFeatures();
            Geometry TargetShape = null;
            Geometry OperandShape = null;
            int NumSelected = 0;
            // create a temporary array to hold where items should be selected.
            SelectedRowFlags = new boolean[NumTargetFeatures];
            // initially, set each to false.
            for(int i = 0; i < NumTargetFeatures; i++)
            {
                SelectedRowFlags[i] = false;
            }
            // now iterate through the pairs (target point or shape, operand point or shape).
            for(TargetIndex = 0; TargetIndex < Target.GetNumFeatures(); TargetIndex++)
            {
                // get the current target selection state.
                TargetSelected = Target.GetSelected(TargetIndex);
                // if the target feature is already selected, then we move to the next item since we don't want to add duplicates.
                if(TargetSelected == false)
                {
                    // debugging...
                    String TargetName = TheTargetTable.GetStringCell(TargetIndex, 1);
                    
                    // based on the type of layer, we will get the shape. this may be a possible performance issue if we
                    // are using a large number of entities for the target...
                    if(TargetPoint != null)
                    {
                        Coordinate ThePoint = TargetPoint.GetCoordinate(TargetIndex);
                        TargetShape = STJTSUtil.TheGeometryFactory.createPoint(ThePoint);
                    }
                    else
                    {
                        TargetShape = TargetLayer.GetGeometry(TargetIndex);
                    }
                    // Now, we cycle through each Operand feature to see if we match. If we do not, we take a look
                    // at the next Operand feature. If we do, we select this Target feature, but we increase the count
                    // of selected items by one nonetheless.
                    
                    // defaults to the first item...
                    int OperandStart = 0;
                    // Stops at the first operand feature that relates, so each target feature is
                    // counted in NumSelected at most once, even when it matches many operand
                    // features.
                    for(OperandIndex = OperandStart; (OperandIndex < Operand.GetNumFeatures()) && (TargetSelected == false); OperandIndex++)
                    {
                        // if we're only looking at selected features on the Operand layer, we'll skip unselected ones.
                        if((OperandSelectedOnly == false) || (Operand.GetSelected(OperandIndex) == true))
                        {
                            // debugging...
                            String OperandName = TheOperandTable.GetStringCell(OperandIndex, 1);
                            
                            // get the shape and then perform the test.
                            if(Operand1Point != null)
                            {
                                Coordinate ThePoint = Operand1Point.GetCoordinate(OperandIndex);
                                OperandShape = STJTSUtil.TheGeometryFactory.createPoint(ThePoint);
                            }
                            else
                            {
                                OperandShape = Operand1Layer.GetGeometry(OperandIndex);
                            }
                            // Operand is the subject and target the argument, so CONTAINS selects
                            // targets that lie inside an operand feature and WITHIN selects
                            // targets that contain one.
                            boolean Related = Relate(OperandShape, TargetShape, TheRelationship);
                            if(Related == true)
                            {
                                SelectedRowFlags[TargetIndex] = true;
                                NumSelected++;
                                TargetSelected = true;
                            }
                        }
                    }
                }
            }
            
            // Sized from NumSelected, which rises only where a flag is first set true, so this
            // pass fills the array exactly.
            int[] SelectedRows = new int[NumSelected];
            int Index = 0;
            for(int i = 0; i < NumTargetFeatures; i++)
            {
                if(SelectedRowFlags[i] == true)
                {
                    SelectedRows[Index++] = i;
                }
            }
            
            // and select them all in the target table.
            TheTargetTable.SetSelectedRows(SelectedRows);
        }
        catch(Exception e)
        {
            throw e;
        }
    }

    /**
     * Generic wrapper around the JTS relationship test.
     * @param OperandShape The operand shape (usually from Layer 2).
     * @param TargetShape The target shape (usually from Layer 1).
     * @param TheRelationship The DE-9IM relationship to use in the test.
     * @return Whether OperandShape meets the relationship test to TargetShape.
     * @throws Exception 
     */
    static public boolean Relate(Geometry OperandShape, Geometry TargetShape, int TheRelationship) throws Exception
    {
        boolean Result = false;
        switch(TheRelationship)
        {
            case CONTAINS:
                Result = OperandShape.contains(TargetShape);
                break;
            case CROSSES:
                Result = OperandShape.crosses(TargetShape);
                break;
            case DISJOINT:
                Result = OperandShape.disjoint(TargetShape);
                break;
            case EQUALS:
                // This is the Geometry.equals(Geometry) overload, a topological test, not
                // Object.equals.
                Result = OperandShape.equals(TargetShape);
                break;
            case INTERSECTS:
                Result = OperandShape.intersects(TargetShape);
                break;
            case OVERLAPS:
                Result = OperandShape.overlaps(TargetShape);
                break;
            case TOUCHES:
                Result = OperandShape.touches(TargetShape);
                break;
            case WITHIN:
                Result = OperandShape.within(TargetShape);
                break;
            default:
                break;
        }
        return Result;
    }
}
