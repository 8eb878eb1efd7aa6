/*
 * Simplifies the line work of a region layer in place, optionally discarding features and areas
 * that end up smaller than the tolerance. Process takes input 0 and leaves point layers untouched.
 * It runs Simple on region layers inside a progress block and throws for any other layer type.
 * Simple works in three passes: it cleans the regions, then simplifies either each edge or each
 * region's geometry through JTS, then cleans again. The option fields are shared by the settings
 * panel, the JSON and STProperties persistence, and the static scripting entry point, which all
 * read or write the same instance state.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingEnum;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STEdgesTopological;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.simplify.DouglasPeuckerSimplifier;
import com.vividsolutions.jts.simplify.TopologyPreservingSimplifier;

/**
 * Used to simplify vector layers.
 */
@STScriptingClass
public class STSimplifier extends STTransformVector
{
    /**
     * Picks the simplification method. SIMPLE works edge by edge in this class, while the other
     * two hand each region's whole geometry to the JTS simplifiers.
     */
    @STScriptingEnum
    public enum SIMPLIFY_TYPE
    {
        SIMPLE("Simple Distance"),
        DOUGLAS_PEUCKER("Douglas Peucker (JTS)"),
        DOUGLAS_PEUCKER_TOPOLOGY("Douglas Peuker topology (JTS)");

        /**
         * Display text for the method, set by the constructor; the empty initial value is always
         * replaced.
         */
        String Name = "";

        private SIMPLIFY_TYPE(String NewName)
        {
            Name = NewName;
        }
    }

    /**
     * Decides which branch of Simple runs: SIMPLE takes the per-edge loop, and any other value
     * takes the per-region JTS loop.
     */
    private SIMPLIFY_TYPE TheType = SIMPLIFY_TYPE.SIMPLE;
    /**
     * Serves as the per-axis distance for SimpleSimplify, as the distance tolerance for the JTS
     * simplifiers, and as the size threshold when areas and regions are removed.
     */
    private double Tolerance = 1.0;
    private boolean RemoveAreasBelowTolerance = true;
    /**
     * When true, an undersized region's row is deleted from the layer; when false, the row stays
     * and its region is set to null.
     */
    private boolean DeleteEmptyFeatures = true;
    private boolean PackOutput = true;
    /**
     * Only checked in the JTS branch; the SIMPLE edge branch never tests validity.
     */
    private boolean FixValidity = true;
    private boolean RemoveTwoPointPolys = true;

    /**
     * Settings tab that mirrors the outer option fields. SetSettingsToUI must run first, because
     * GetSettingsFromUI reads the controls it creates.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STTextFieldControl ToleranceTextField = null;
        private STCheckBoxControl RemoveAreasBelowToleranceCheckBox = null;
        private STCheckBoxControl DeleteEmptyFeaturesCheckBox = null;
        private STCheckBoxControl RemoveTwoPointPolysCheckBox = null;
        private STCheckBoxControl PackOutputCheckBox = null;
        private STCheckBoxControl FixValidityCheckBox = null;
        private STOutputControl TheOutputBox = null;
        private STInputControl TheInputBox = null;
        private STComboBoxControl TypeComboBox = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            // Each control is seeded with the current field value, so reopening the dialog shows
            // the last settings used.
            TheInputBox = AddInputControl("Input:", 0);
            TypeComboBox = AddComboBoxControl("Type:", SIMPLIFY_TYPE.values(), TheType);
            ToleranceTextField = AddTextFieldControl("Tolerance:", Double.toString(Tolerance), "Reference Units");
            RemoveAreasBelowToleranceCheckBox = AddCheckBoxControl("Remove Areas Below Tolerance", RemoveAreasBelowTolerance);
            DeleteEmptyFeaturesCheckBox = AddCheckBoxControl("Delete Empty Features", DeleteEmptyFeatures);
            PackOutputCheckBox = AddCheckBoxControl("Pack Features (remove null)", PackOutput);
            FixValidityCheckBox = AddCheckBoxControl("Fix Validity Issues", FixValidity);
            RemoveTwoPointPolysCheckBox = AddCheckBoxControl("Remove Two Point Polys", RemoveTwoPointPolys);
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
            // Copies every control back into the outer fields; the combo box item is cast back to
            // SIMPLIFY_TYPE, since its values came from SIMPLIFY_TYPE.values().
            SetInput(0, TheInputBox);
            TheType = (SIMPLIFY_TYPE)TypeComboBox.GetSelectedItem();
            Tolerance = ToleranceTextField.GetDouble();
            RemoveAreasBelowTolerance = RemoveAreasBelowToleranceCheckBox.GetSelected();
            DeleteEmptyFeatures = DeleteEmptyFeaturesCheckBox.GetSelected();
            PackOutput = PackOutputCheckBox.GetSelected();
            FixValidity = FixValidityCheckBox.GetSelected();
            RemoveTwoPointPolys = RemoveTwoPointPolysCheckBox.GetSelected();
        }
    }

    /**
     * Modifies the given layer directly, so nothing is copied or returned. Rows can be removed
     * during the first and last passes, which is why those loops re-read GetNumFeatures on every
     * iteration.
     */
    private void Simple(STLayerRegions TheInputLayer) throws Exception
    {
        boolean DeletedFeature = false;
        // The index is not advanced in the header, because a deleted row shifts the next region
        // into the current index.
        for(int RegionIndex = 0; RegionIndex < TheInputLayer.GetNumFeatures();)
        {
            UpdateProgress("Simplifying " +  (RegionIndex + 1) +
                            " of " + TheInputLayer.GetNumFeatures() + " features"
                            , 0, TheInputLayer.GetNumFeatures()
                            , RegionIndex);
            STRegion TheInputRegion = TheInputLayer.GetRegion(RegionIndex);

            //Remove non-unique points and two point polygons from the input
            if(RemoveTwoPointPolys && TheInputRegion != null)
            {
                TheInputLayer.GetRegions().CheckConsistency();
                STFixProblems.RemoveNonuniquePointsAndTwoPointPolygons(TheInputRegion);
                TheInputLayer.GetRegions().CheckConsistency();
            }

            // Small areas are removed from the region first, then the region as a whole is
            // checked, so a region whose areas were all removed can fail the bounds test and be
            // dropped or nulled.
            if(RemoveAreasBelowTolerance && TheInputRegion != null)
            {
                DeleteSmallAreas(TheInputRegion, Tolerance);
            }
            if(RemoveAreasBelowTolerance && TheInputRegion != null)
            {
                DeletedFeature = DeleteSmallRegions(TheInputLayer, RegionIndex, Tolerance, DeleteEmptyFeatures);
            }
            
            // Only a DeleteRow moves later rows down; setting the region to null keeps the row, so
            // in that case the index must still move on.
            if(!DeletedFeature)
            {
                RegionIndex++;
            }
            DeletedFeature = false;
        }

        STRegions TheRegions = TheInputLayer.GetRegions();
        STEdges TheEdges = TheRegions.GetEdges();
        // The SIMPLE type works on the shared edge store of the regions rather than on each
        // region, and it visits every edge index up to GetMaxEdges.
        if(TheType==SIMPLIFY_TYPE.SIMPLE)
        {
            int NumEdges = TheEdges.GetMaxEdges();
            for(int EdgeIndex = 0; EdgeIndex < NumEdges; EdgeIndex++)
            {
                // Topological edges simplify themselves; other edge stores have their coordinates
                // pulled out, simplified by SimpleSimplify and written back.
                if(TheEdges instanceof STEdgesTopological)
                {
                    STEdgesTopological TheEdgesTopological = (STEdgesTopological)TheEdges;
                    TheEdgesTopological.SimplifyEdge(EdgeIndex, Tolerance);
                }
                else
                {
                    double[][] TheCoordinates = TheEdges.GetCoordinatesInEdge(EdgeIndex);
                    if(TheCoordinates != null)
                    {
                        // TheCoordinates holds the X values in row 0 and the Y values in row 1,
                        // which is the layout SimpleSimplify expects and returns.
                        double[][] NewPoints = SimpleSimplify(TheCoordinates, Tolerance);
                        TheEdges.TakeCoordinatesForEdge(EdgeIndex, NewPoints, true);
                    }
                }
            }
        }
        else
        {
            // Every other type converts each region to a JTS Geometry, simplifies it and stores it
            // back, one region at a time.
            for(int RegionIndex = 0; RegionIndex < TheInputLayer.GetNumFeatures(); RegionIndex++)
            {
                UpdateProgress("Simplifying " +  (RegionIndex + 1) +
                                " of " + TheInputLayer.GetNumFeatures() + " features"
                                , 0, TheInputLayer.GetNumFeatures()
                                , RegionIndex);
                STRegion TheInputRegion = TheInputLayer.GetRegion(RegionIndex);

                Geometry TheInput = TheInputRegion.GetGeometry();
                // Rows whose region was cleared to null come back empty, without a geometry, and
                // are skipped.
                if(TheInput == null)
                {
                    continue;
                }
                // SIMPLE has no case here because this branch is only reached for the two JTS
                // types.
                switch(TheType)
                {
                case DOUGLAS_PEUCKER:
                    TheInput = DouglasPeuckerSimplifier.simplify(TheInput, Tolerance);
                    break;

                case DOUGLAS_PEUCKER_TOPOLOGY:
                    TheInput = TopologyPreservingSimplifier.simplify(TheInput, Tolerance);
                    break;
                }

                // A Douglas Peucker result can be an invalid polygon. This step tries one repair
                // with FixPolygonIntersections and stops the whole run with an exception naming
                // the feature index if the geometry is still invalid.
                if(FixValidity)
                {
                    if(!TheInput.isValid())
                    {
                        TheInput = STJTSUtil.FixPolygonIntersections(TheInput);
                        if(!TheInput.isValid())
                        {
                            throw new Exception("Sorry, could not fix the topology validity problems in feature " + RegionIndex);
                        }
                    }
                }

                TheInputRegion.SetRegion(TheInput);
                if(TheInput == null)
                {
                    TheInputRegion = null;
                }
            }
        }

        // Repeats the first cleanup pass, without the consistency checks. Simplification can
        // shrink rings to too few points or to areas below the tolerance, so the result has to be
        // cleaned again.
        for(int RegionIndex = 0; RegionIndex < TheInputLayer.GetNumFeatures();)
        {
            UpdateProgress("Simplifying " +  (RegionIndex + 1) +
                            " of " + TheInputLayer.GetNumFeatures() + " features"
                            , 0, TheInputLayer.GetNumFeatures()
                            , RegionIndex);
            STRegion TheInputRegion = TheInputLayer.GetRegion(RegionIndex);

            if(RemoveTwoPointPolys && TheInputRegion != null)
            {
                STFixProblems.RemoveNonuniquePointsAndTwoPointPolygons(TheInputRegion);
            }
            if(RemoveAreasBelowTolerance && TheInputRegion != null)
            {
                DeleteSmallAreas(TheInputRegion, Tolerance);
            }
            if(RemoveAreasBelowTolerance && TheInputRegion != null)
            {
                DeletedFeature = DeleteSmallRegions(TheInputLayer, RegionIndex, Tolerance, DeleteEmptyFeatures);
            }
            
            if(!DeletedFeature)
            {
                RegionIndex++;
            }
            DeletedFeature = false;
        }
    }

    /**
     * Wraps Simple in a progress block; the finally clause ends the progress even when Simple
     * throws.
     */
    private void Simplify(STLayerRegions TheInputLayer) throws Exception
    {
        //Setup the progress
        StartProgress("Simplifiing the layer", "Simplifiing the layer");
        try
        {
            Simple(TheInputLayer);
        }
        finally
        {
            EndProgress();
        }
    }

    /**
     * Stores the options in a nested "STSimplifier" object after the base class properties;
     * ReadProperties looks for that same child name.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STSimplifier");
        TheWriter.Write("TheType", TheType);
        TheWriter.Write("Tolerance", Tolerance);
        TheWriter.Write("RemoveAreasBelowTolerance", RemoveAreasBelowTolerance);
        TheWriter.Write("DeleteEmptyFeatures", DeleteEmptyFeatures);
        TheWriter.Write("PackOutput", PackOutput);
        TheWriter.Write("FixValidity", FixValidity);
        TheWriter.CloseObject();
    }

    /**
     * When the "STSimplifier" node is missing, every field keeps its current value; each Get call
     * also takes the current value as its default for a missing key.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STSimplifier");
        if(MyNode != null)
        {
            TheType = (SIMPLIFY_TYPE)MyNode.Get("TheType", TheType);
            Tolerance = MyNode.Get("Tolerance", Tolerance);
            RemoveAreasBelowTolerance = MyNode.Get("RemoveAreasBelowTolerance", RemoveAreasBelowTolerance);
            DeleteEmptyFeatures = MyNode.Get("DeleteEmptyFeatures", DeleteEmptyFeatures);
            PackOutput = MyNode.Get("PackOutput", PackOutput);
            FixValidity = MyNode.Get("FixValidity", FixValidity);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        TheSettings.Add(STSimplifier.class, "TheType", TheType);
        TheSettings.Add(STSimplifier.class, "Tolerance", Tolerance);
        TheSettings.Add(STSimplifier.class, "RemoveAreasBelowTolerance", RemoveAreasBelowTolerance);
        TheSettings.Add(STSimplifier.class, "DeleteEmptyFeatures", DeleteEmptyFeatures);
        TheSettings.Add(STSimplifier.class, "PackOutput", PackOutput);
        TheSettings.Add(STSimplifier.class, "FixValidity", FixValidity);
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        // Each lookup is keyed by this class and the field name, with the current value as the
        // fallback, matching the keys added in GetProperties.
        TheType = (SIMPLIFY_TYPE)TheSettings.Get(STSimplifier.class, "TheType", TheType);
        Tolerance = TheSettings.Get(STSimplifier.class, "Tolerance", Tolerance);
        RemoveAreasBelowTolerance = TheSettings.Get(STSimplifier.class, "RemoveAreasBelowTolerance", RemoveAreasBelowTolerance);
        DeleteEmptyFeatures = TheSettings.Get(STSimplifier.class, "DeleteEmptyFeatures", DeleteEmptyFeatures);
        PackOutput = TheSettings.Get(STSimplifier.class, "PackOutput", PackOutput);
        FixValidity = TheSettings.Get(STSimplifier.class, "FixValidity", FixValidity);
    }

    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        // The panel is a new inner instance, so its controls read and write this transform's own
        // fields.
        TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
    }

    @Override
    public int GetNumInputs()
    {
        return 1;
    }

    @Override
    public Class[] GetInputClasses(int Index) throws Exception
    {
        return new Class[] {
                            STLayerRegions.class
                           };
    }

    @Override
    public int GetNumOutputs()
    {
        // No outputs are produced; the simplified result is the input layer itself, changed in
        // place.
        return 0;
    }

    @Override
    public String GetDefaultOutputName(int Index) throws Exception
    {
        return "Simplified";
    }

    @Override
    public void Process() throws Exception
    {
        STLayerVectors TheLayer = (STLayerVectors)GetInput(0);
        // Order matters here: the point check comes before the region check, so a point layer is
        // passed through unchanged.
        if(TheLayer instanceof STLayerPoint)
        {
            //Point layers are left unchanged
        }
        else if(TheLayer instanceof STLayerRegions)
        {
            //Setup the progress
            StartProgress("Simplifiing the layer", "Simplifiing the layer");
            try
            {
                Simple((STLayerRegions)TheLayer);
            }
            finally
            {
                EndProgress();
            }
        }
        else
        {
            // Any vector layer that is neither a point nor a region layer ends here.
            throw new Exception("Sorry, " + TheLayer.GetClassName() + " is not supported by the simplfier.");
        }
    }

    @Override
    public String GetMenuItemText()
    {
        return "Simplify...";
    }

    @Override
    public STTransform.TYPE GetTransformType()
    {
        return STTransform.TYPE.GENERAL;
    }

    public double GetTolerance()
    {
        return Tolerance;
    }

    public void SetTolerance(double NewTolerance)
    {
        Tolerance = NewTolerance;
    }

    /**
     * Scripting entry point. It runs a fresh instance on TheLayer and returns that same layer
     * after modifying it in place. Options not among the parameters keep the field defaults of a
     * new instance, so two-point polygon removal and validity fixing stay on.
     */
    @STScriptingFunction(ReturnName="",Parameters="TheLayer,TheType,Tolerance,RemoveAreasBelowTolerance,DeleteEmptyFeatures")
    public static STLayerRegions Simplify(
                                          STLayerRegions TheLayer, SIMPLIFY_TYPE TheType,
                                          double Tolerance, boolean RemoveAreasBelowTolerance,
                                          boolean DeleteEmptyFeatures
                                         ) throws Exception
    {
        STSimplifier TheProcess = new STSimplifier();
        TheProcess.TheType = TheType;
        TheProcess.SetTolerance(Tolerance);
        TheProcess.RemoveAreasBelowTolerance = RemoveAreasBelowTolerance;
        TheProcess.DeleteEmptyFeatures = DeleteEmptyFeatures;
        // Calls the private instance overload, which adds progress reporting around Simple.
        TheProcess.Simplify(TheLayer);
        return TheLayer;
    }

    /**
     * Keeps a point only when its X or its Y differs by more than Tolerance from the last kept
     * point. The first point is always kept and the last point gets a separate test. For example,
     * with Xs {0, 0.5, 2, 2.2}, Ys all 0 and Tolerance 1, the result keeps 0 and 2. The point 0.5
     * is within 1 of 0, and 2.2 is within 1 of the input point before it.
     */
    private static double[][] SimpleSimplify(double[][] TheCoordinates, double Tolerance)
    {
        double[][] Result = null;
        // Returns null for an edge with no coordinates. Row 1 must be at least as long as row 0.
        int NumCoordinates = TheCoordinates[0].length;
        if(NumCoordinates > 0)
        {
            double[] Xs = TheCoordinates[0];
            double[] Ys = TheCoordinates[1];
            double[] NewXs = new double[NumCoordinates];
            double[] NewYs = new double[NumCoordinates];
            int NewNumPoints = 0;
            double CurrentX = Xs[0];
            double CurrentY = Ys[0];
            NewXs[NewNumPoints] = CurrentX;
            NewYs[NewNumPoints] = CurrentY;
            NewNumPoints++;
            double PreviousX = CurrentX;
            double PreviousY = CurrentY;
            // The loop stops before the last index, which is handled below. Index 0 equals the
            // starting point, so for a Tolerance of zero or more it is never added twice, and the
            // kept count stays within NumCoordinates.
            for(int i = 0; i < Xs.length - 1; i++)
            {
                CurrentX = Xs[i];
                CurrentY = Ys[i];

                if(    (Math.abs(CurrentX-PreviousX) > Tolerance)
                    || (Math.abs(CurrentY-PreviousY) > Tolerance)
                  )
                {
                    NewXs[NewNumPoints] = CurrentX;
                    NewYs[NewNumPoints] = CurrentY;
                    NewNumPoints++;
                    PreviousX = CurrentX;
                    PreviousY = CurrentY;
                }
            }

            //Add the last point if it is different from the one before it and from the first
            int NumPoints = Xs.length;
            // With a single point only the first point is kept.
            if(NumPoints > 1)
            {
                CurrentX = Xs[NumPoints - 1];
                CurrentY = Ys[NumPoints - 1];
                // The last point is compared with the input point just before it, not the last
                // kept one, and with the first point. A closed ring whose end repeats its start
                // therefore drops the repeated end.
                if(    (     Math.abs(CurrentX - (Xs[NumPoints - 2])) > Tolerance
                          || Math.abs(CurrentY - (Ys[NumPoints - 2])) > Tolerance
                       )
                    && (     Math.abs(CurrentX - (Xs[0]))             > Tolerance
                          || Math.abs(CurrentY - (Ys[0]))             > Tolerance
                       )
                  )
                {
                    NewXs[NewNumPoints] = CurrentX;
                    NewYs[NewNumPoints] = CurrentY;
                    NewNumPoints++;
                }
            }

            //Copy the kept points into arrays of the right size
            double[] ResultXs = new double[NewNumPoints];
            double[] ResultYs = new double[NewNumPoints];
            for(int i = 0; i < NewNumPoints; i++)
            {
                ResultXs[i] = NewXs[i];
                ResultYs[i] = NewYs[i];
            }
            Result = new double[][] {ResultXs, ResultYs};
        }
        return Result;
    }

    /**
     * Removes each area of the region whose bounds pass the width and height test against
     * Tolerance. Deleting an area shifts the later ones down, so the index only advances when
     * nothing was removed.
     */
    private static void DeleteSmallAreas(STRegion TheInputRegion, double Tolerance) throws Exception
    {
        for(int AreaIndex = 0; AreaIndex < TheInputRegion.GetNumAreas();)
        {
            STBounds TheBoundary = TheInputRegion.GetAreaBounds(AreaIndex);
            if(    (TheBoundary.GetWidth() < Tolerance)
                && (-TheBoundary.GetHeight() < Tolerance)
              )
            {
                TheInputRegion.DeleteArea(AreaIndex);
            }
            else
            {
                AreaIndex++;
            }
        }
    }

    /**
     * Returns true only when the row was actually deleted, which tells the caller not to advance
     * its index. Setting the region to null returns false.
     */
    private static boolean DeleteSmallRegions(STLayerRegions TheLayer, int RegionIndex, double Tolerance, boolean DeleteEmptyFeatures) throws Exception
    {
        boolean DeletedFeature = false;
        STRegion TheRegion = TheLayer.GetRegion(RegionIndex);
        STBounds TheBoundary = TheRegion.GetBounds();
        // A region with no bounds at all, such as one whose areas were all removed, is treated the
        // same as one below the tolerance.
        if(    (TheBoundary==null)
            || (    (TheBoundary.GetWidth() < Tolerance)
                 && (-TheBoundary.GetHeight() < Tolerance)
               )
          )
        {
            if (DeleteEmptyFeatures)
            {
                TheLayer.DeleteRow(RegionIndex);
                DeletedFeature = true;
            }
            else
            {
                // The row is kept with a null region. The JTS loop later skips such rows because
                // they yield no geometry.
                TheLayer.SetRegion(RegionIndex, null);
            }
        }
        return DeletedFeature;
    }
}
