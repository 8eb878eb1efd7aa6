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
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STEdges;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;

//******************************************************
//
// This class converts polyline or polygon features into
// points. You can either convert all of the coordinates
// to points (what is normally called "converting to 
// vertices"), or choose a single point for each feature,
// at its center of mass (centroid).
//
//******************************************************


@STScriptingClass
public class STToPoint extends STTransformVector
{
  // The options for the To Point Algorithm
  @STScriptingEnum
  public static enum TO_POINT_METHOD 
  {
    CENTROID("Find the center of mass"), 
    ALL("Convert all cooordinates in the data to points"), 
    FURTHEST_DISTANCE("");
    
    /**
     * Name holds the description passed to the constructor. FURTHEST_DISTANCE supplies an empty
     * one.
     */
    String Name = "";
    
    TO_POINT_METHOD(String NewName)
    {
      Name = NewName;
    }    
  }

  // These fields store the specifications for this class
  private TO_POINT_METHOD Method = TO_POINT_METHOD.CENTROID;

  /**
   * This is always an empty array and is returned as is by GetToDos.
   */
  private String[] ToDos = new String[]{};
  
  
  
  

  //******************************************************
  // MySettingsPanel Class
  // The following class is used for the first tab in the
  // settings dialog to control the input, method and
  // output parameters.
  //******************************************************

  private class MySettingsPanel extends STControlPanel
  {
    // These are the UI controls. They will be created in the 
    // SetSettingsToUI method.
    private STInputControl InputControl = null;
    private STComboBoxControl MethodControl = null;
    private STOutputControl OutputControl = null;
    
   
    @Override
    public void SetSettingsToUI() throws Exception
    {
      InputControl = AddInputControl("Input:", 0);
      // The current Method is passed as the initial selection, so reopening the dialog shows the
      // last choice.
      MethodControl = AddComboBoxControl("Method:", TO_POINT_METHOD.values(), Method);
      OutputControl = AddOutputControl("Output:", 0);

      // Bounds are updated after all three controls are added, so the layout includes each of
      // them.
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
      SetInput(0, InputControl);
      // This cast is valid because the combo box is filled from TO_POINT_METHOD.values().
      Method = (TO_POINT_METHOD)MethodControl.GetSelectedItem();
      SetOutput(0, OutputControl);
    }
  }

 
  // When converting polygons or polylines into a single point
  // we do it differently if you've chosen the CENTROID option 
  // or the FURTHEST_DISTANCE option.
  private static int AddCentroids(Geometry TheInput, STLayerPoint TheOutputLayer, int PointIndex) throws Exception
  {
    // If it's a collection of geometries (like a MultiPolygon),
    // then recursively go through each of the individual geometries
    if(TheInput instanceof GeometryCollection)
    {
      for(int i = 0; i < TheInput.getNumGeometries(); i++)
      {
        Geometry Temp = TheInput.getGeometryN(i);
        // PointIndex is passed in and handed back so each part of a collection writes to the next
        // free output slot. Nested collections are flattened in depth-first order.
        PointIndex = STToPoint.AddCentroids(Temp, TheOutputLayer, PointIndex);
      }
    }
    
    // Otherwise, if it's an individual feature we just add the centroid
    else
    {
      Geometry TheOutput = TheInput.getCentroid();
      // The index is post-incremented, so the value returned is always the next unused slot and
      // not the last one written.
      TheOutputLayer.SetGeometry(PointIndex++, TheOutput);
    }
    
    return PointIndex;
  }


  // When converting polygons or polylines into a single point
  // we do it differently if you've chosen the CENTROID option 
  // or the FURTHEST_DISTANCE option.
  private static int AddFurthestDistance(Geometry TheInput, STLayerPoint TheOutputLayer, int PointIndex) throws Exception
  {
    // If it's a collection of geometries (like a MultiPolygon),
    // then recursively go through each of the individual geometries
    if(TheInput instanceof GeometryCollection)
    {
      for(int i = 0; i < TheInput.getNumGeometries(); i++)
      {
        Geometry Temp = TheInput.getGeometryN(i);
        // The running index is threaded through the recursion the same way as in AddCentroids, so
        // parts land in consecutive output slots.
        PointIndex = STToPoint.AddFurthestDistance(Temp, TheOutputLayer, PointIndex);
      }
    }
    
    // Otherwise, if it's an individual feature we just add the point
    else
    {
      // Get bounds for feature
      STBounds TheBounds = STJTSUtil.GetBounds(TheInput);

      // Find the distance of each raster pixel to the feature
      STRaster TheCostDistance = STJTSUtil.GetCostDistance(TheInput, TheBounds, 100);
      
      //now find the pixel with the longest cost distance
      int[] MaxPixel = STRasterStats.GetMinMaxPixelCoordinate(TheCostDistance, true /*MinOrMaxFlag*/);
  
      //If we found a maximum distance location, then create the point
      if(MaxPixel != null)
      {
        // Pixel indices from the raster stats are mapped back to reference coordinates so the
        // point lands in the same space as the input feature.
        double X = TheCostDistance.GetRefXFromPixelX(MaxPixel[0]);
        double Y = TheCostDistance.GetRefYFromPixelY(MaxPixel[1]);
        // A point is written and the index advanced only when a maximum pixel was found.
        TheOutputLayer.SetPoint(PointIndex++, X, Y);
      }
    }
   
    return PointIndex;
  }


  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STToPoint");
    TheWriter.Write("Method", Method);
    TheWriter.CloseObject();
  }

  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STToPoint");
    if(MyNode != null)
      Method = TO_POINT_METHOD.valueOf(MyNode.Get("Method", Method.name()));
  }

  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);
    TheSettings.Add(STToPoint.class, "Method", Method.name());
  }

  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
    // The current method name is the default, so an absent setting leaves Method unchanged.
    Method = TO_POINT_METHOD.valueOf(TheSettings.Get(STToPoint.class, "Method", Method.name()));
  }

  @Override
  public STBase.PHASE GetPhase()
  {
    return STBase.PHASE.BETA;
  }

  @Override
  public String[] GetToDos()
  {
    return ToDos;
  }

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    super.AddSettingsPanels(TheDialog);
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
    // The Index parameter is ignored because GetNumInputs reports exactly one input.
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
    // The Index parameter is ignored because GetNumOutputs reports exactly one output.
    return new Class[]{STLayerPoint.class};
  }

  @Override
  public String GetDefaultOutputName(int Index) throws Exception
  {
    return "Points";
  }

  public boolean GetReplaceSource()
  {
    // The source layer is never replaced; the points go to a separate output layer.
    return false;
  }
  
  @Override
  public void Process() throws Exception
  {
    STLayerVectors TheLayer = (STLayerVectors)GetInput(0);
    STLayerPoint TheOutputLayer = (STLayerPoint)GetOutput(0);
        
    // If the source layer is already points, there is nothing to do. But if it's 
    // regions (polygons) or polylines, then convert the source into points.
    if (!(TheLayer instanceof STLayerPoint))
    {
      // Only non-point inputs are converted; a point input leaves the output untouched. The cast
      // relies on GetInputClasses accepting only STLayerRegions.
      ToPoint((STLayerRegions) TheLayer, TheOutputLayer, Method);
    }
  }
  
  @Override
  public String GetMenuItemText()
  {
    return "To Points...";
  }

  @Override
  public STTransform.TYPE GetTransformType()
  {
    return STTransform.TYPE.GENERAL;
  }

  public TO_POINT_METHOD GetMethod()
  {
    return Method;
  }

  public void SetMethod(TO_POINT_METHOD NewMethod)
  {
    Method = NewMethod;
  }

  
  
  //******************************************************
  // ToPoint Method
  // Converts the features of the input regions layer into
  // points in the output layer, using the given method.
  //******************************************************
  
  @STScriptingFunction(ReturnName = "", Parameters = "TheInputLayer,TheOutputLayer,Method")
  public void ToPoint(STLayerRegions TheInputLayer, STLayerPoint TheOutputLayer, TO_POINT_METHOD Method) throws Exception
  {
    //this is the input geometry used when looping through the input layer
    Geometry TheInput = null;
    
    // This variable is declared but not assigned in this method.
    Geometry TheOutput = null;
    
    //Get the number of features in the input (we assume there is only one input layer)
    int NumFeatures = TheInputLayer.GetNumFeatures();

    // Tell the status bar that we're starting some potentially time-consuming code.
    StartProgress("Converting to Points", "");

    try
    {
      // Copy the table; each point's row is filled from its own feature's row below
      STTable TheTable = TheInputLayer.GetTable();
      if(TheTable != null)
        TheOutputLayer.SetTable((STTable)TheTable.clone());
      
      int NumPoints = 0;
      // This switch and the one below have no default case, so a method not listed leaves
      // NumPoints at zero and writes nothing.
      switch(Method)
      {
        case CENTROID: 
        case FURTHEST_DISTANCE:
          // Loop through the input features counting up the number of primitive geometries 
          // (like polygons or points) represented by the features (which might themselves
          // be MultiPoints, MultiPolygons, etc.
          for(int i = 0; i < NumFeatures; i++)
          {
            // Counting fills the first half of the progress range and conversion the second, so
            // both passes share a total of NumFeatures * 2. With 5 features, counting reports 0 to
            // 4 of 10 and conversion reports 5 to 9.
            UpdateProgress("Counting shape " + (i + 1) + " of " + NumFeatures, 0, NumFeatures *2, i);
            TheInput = TheInputLayer.GetGeometry(i);
            // A MultiPolygon with 3 parts adds 3 here, matching the 3 points that AddCentroids
            // writes for it. This keeps the pre-allocated count in step with the final PointIndex.
            NumPoints += STJTSUtil.GetNumPrimitiveGeometries(TheInput);
          }
          break;
        case ALL:
          // In ALL mode each coordinate of the input becomes one output point, so the feature
          // count equals the layer's total coordinate count.
          NumPoints = TheInputLayer.GetNumCoordinates();
          break;
      }
      
      // Pre-allocate the right number of features in the output layer
      TheOutputLayer.SetNumFeatures(NumPoints);
      // The input feature that each point comes from
      int[] Rows = new int[NumPoints];
      
      // Insert the X, and Y columns
      TheOutputLayer.GetTable().InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "X");
      // X and Y must be inserted at columns 0 and 1 before Z goes in at 2. Inserting in a
      // different order would shift the indices set just below.
      TheOutputLayer.GetTable().InsertColumn(1, STColumn.COLUMN_TYPE.DOUBLE, "Y");
      TheOutputLayer.SetXIndex(0);
      TheOutputLayer.SetYIndex(1);
      
      // If we're supposed to handle 3D values, then store them in a Z column
      if(TheInputLayer.GetNumDimensions() > 2)
      {
        // Insert the table column to get the Z values. Otherwise they won't be generated.
        TheOutputLayer.GetTable().InsertColumn(2, STColumn.COLUMN_TYPE.DOUBLE, "Z");
        TheOutputLayer.SetZIndex(2);
      }
      
      if(Method == STToPoint.TO_POINT_METHOD.ALL)
      {
        double[] Xs = new double[NumPoints];
        double[] Ys = new double[NumPoints];
        // The array of arrays holds one array per dimension, and each array holds one entry per
        // point. GetCoordinates fills the arrays in place.
        double[][] Coordinates = new double[][]{Xs, Ys};
        
        // If we're supposed to handle 3D values, then also retrieve the Z values
        if(TheInputLayer.GetNumDimensions() > 2)
        {
          double[] Zs = new double[NumPoints];
          // The Z array is added only when the input has more than two dimensions, which matches
          // the Z column created above.
          Coordinates = new double[][]{Xs, Ys, Zs};
        }
        
        // Retrieve all the coordinates in one fast call and then copy them to the table
        TheInputLayer.GetCoordinates(Coordinates);
        TheOutputLayer.CopyCoordinates(Coordinates);
        
        // The coordinates come edge by edge in edge index order, so each one comes from the
        // feature that uses its edge
        STEdges TheEdges = TheInputLayer.GetRegions().GetEdges();
        int[] EdgeRows = new int[TheEdges.GetMaxEdges()];
        for(int j = 0; j < NumFeatures; j++)
        {
          STRegion TheRegion = TheInputLayer.GetRegion(j);
          for(int Area = 0; Area < TheRegion.GetNumAreas(); Area++)
            for(int Poly = 0; Poly < TheRegion.GetNumPolys(Area); Poly++)
              for(int Edge : TheRegion.GetEdgeIndexes(Area, Poly)) if(Edge >= 0) EdgeRows[Edge] = j;
        }
        for(int Edge = 0, k = 0; Edge < EdgeRows.length; Edge++)
          for(int c = TheEdges.GetNumCoordinatesInEdge(Edge); (c > 0) && (k < NumPoints); c--) Rows[k++] = EdgeRows[Edge];
      }
      else
      {
        // Now loop through the input and convert each feature to points
        int PointIndex = 0;
        for(int j = 0; j < NumFeatures; j++)
        {
          // Tell the progress bar which feature we're on
          UpdateProgress("Converting shape " + (j + 1) + " of " + NumFeatures, 0, NumFeatures * 2, (NumFeatures + j));
          
          //Get the current feature shape
          TheInput = TheInputLayer.GetGeometry(j);
          int FirstPoint = PointIndex;

          // Add the point (or series of points, for collections of geometries
          // like a MultiPolygon) to the output layer, depending on the Method setting.
          switch(Method)
          {
            case CENTROID: 
              PointIndex = STToPoint.AddCentroids(TheInput, TheOutputLayer, PointIndex);
              break;
            case FURTHEST_DISTANCE: 
              PointIndex = STToPoint.AddFurthestDistance(TheInput, TheOutputLayer, PointIndex);
              break;
          }
          // Every point made from this feature takes its row
          while(FirstPoint < PointIndex) Rows[FirstPoint++] = j;
        }
      }
      
      // Each point gets its feature's attributes, in the columns after the coordinate columns
      for(int k = 0; (TheTable != null) && (k < NumPoints); k++)
        for(int Column = 0; Column < TheTable.GetNumColumns(); Column++)
          TheOutputLayer.GetTable().GetColumn(TheOutputLayer.GetTable().GetNumColumns() - TheTable.GetNumColumns() + Column).SetCell(k, TheTable.GetStringCell(Rows[k], Column), false);
    }
    catch (Exception e) 
    {
      // The exception is rethrown unchanged; this block exists only so that the finally clause
      // runs.
      throw (e);
    } finally
    {
      // EndProgress runs on both success and failure, so the status bar started by StartProgress
      // is always closed.
      EndProgress();    
    }
  }
}
