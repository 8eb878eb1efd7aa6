/*
 * Densifies the edges of a region layer in place: every edge segment longer than the tolerance
 * gets extra vertices spaced one tolerance apart. Process takes the single region-layer input and
 * passes it with _Tolerance to Process_AddPoints. That routine rebuilds each edge's coordinate
 * arrays and gives them back to the layer's edge store. The static AddPoints runs the same routine
 * on a fresh instance. The tolerance is shared state set by the settings panel, the property and
 * JSON readers, or SetTolerance, and it must be positive when processing starts.
 */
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
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegions;

/**
 * Adds points along the edges of a region layer at the given separation value for the
 * reference system.
 */
@STScriptingClass
public class STAddPointsToEdges extends STTransformVector
{
   /**
    * Spacing between added points in reference length units; the default is 1.0, and
    * Process_AddPoints rejects zero or negative values.
    */
   private double      _Tolerance = 1.0;

   private static String ToDos[] = { "Add support for 3D points"};

   /**
    * Settings tab for editing _Tolerance: SetSettingsToUI fills the controls from the field, and
    * GetSettingsFromUI writes them back when the dialog is applied.
    */
   private class MySettingsPanel extends STControlPanel
   {
      private STTextFieldControl ToleranceTextField = null;

      private STOutputControl    TheOutputBox       = null;
      private STInputControl     TheInputBox        = null;

      public void SetSettingsToUI() throws Exception
      {
        TheInputBox       = AddInputControl("Input:", 0);
        // Pre-filled with the current tolerance, so reopening the dialog shows the last value
        // used.
        ToleranceTextField = AddTextFieldControl("Tolerance:", Double.toString(_Tolerance));

        UpdateBounds();
      }

      public void GetSettingsFromUI() throws Exception
      {
        // Tell the command base product about the change
        //
        SetInput(0, TheInputBox);

        _Tolerance = ToleranceTextField.GetDouble();
      }
   }

  /**
   * @see STBase#WriteProperties
     */
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    // The base class writes its own state first; this class's value goes in a child object named
    // after the class, which ReadProperties looks up by the same name.
    super.WriteProperties(TheWriter);

    TheWriter.OpenObject("STAddPointsToEdges");

    TheWriter.Write("Tolerance", _Tolerance);

    TheWriter.CloseObject();
  }

  /**
   * @see STBase#ReadProperties
     */
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);

    STJSONReaderNode MyNode = ParentNode.GetChildNode("STAddPointsToEdges");
    // A missing child node leaves _Tolerance unchanged; when the node exists, the current value is
    // passed as the fallback for the key.
    if (MyNode!=null)
      {
      _Tolerance = MyNode.Get("Tolerance", _Tolerance);
     }
  }

  /**
   * @see STBase#GetProperties
     */
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);

    TheSettings.Add(STAddPointsToEdges.class, "Tolerance", _Tolerance);
  }

  /**
   * @see STBase#SetProperties
     */
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);

    // The current tolerance is passed as the fallback value for the key.
    _Tolerance = TheSettings.Get(STAddPointsToEdges.class,"Tolerance", _Tolerance);
  }

   /**
    * @see STBase#GetPhase
    */
   public STBase.PHASE GetPhase()
   {
      return STBase.PHASE.BETA;
   }

   /**
    * @see STBase#GetToDos
    */
   public String[] GetToDos()
   {
     return ToDos;
   }

   public void AddSettingsPanels(STSettingsDialog TheDialog)
      throws Exception
      {
         // Super gets called first.
         //
         super.AddSettingsPanels(TheDialog);

         // Add Settings panel
         //
         TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
      }

   /**
    * @see STBase#GetNumInputs
    */
   public int GetNumInputs()
   {
      return (1);
   }
   
   /**
    * @see STBase#GetInputClasses
    */
   public Class<?>[] GetInputClasses(int Index) throws Exception
      {
      return new Class<?>[] { STLayerRegions.class};
      }

   /**
    * @see STBase#GetNumOutputs
    */
   public int GetNumOutputs()
   {
      // No outputs are declared because the regions of the input layer are edited directly.
      return (0);
   }

   /**
    * @see STBase#GetOutputClasses
    */
   public Class<?>[] GetOutputClasses(int Index) throws Exception
      {
      return new Class<?>[] { };
      }

    /**
    * @see STBase#GetDefaultOutputName
    */
   public String GetDefaultOutputName(int Index) throws Exception
   {
      return ("Added Points");
   }

   /**
    * @see STTransformVector#Process
    */
   public void Process() throws Exception
      {
      STLayerVectors TheLayer = (STLayerVectors)GetInput(0);
      // Only region layers are handled; any other vector layer type ends processing with an
      // exception.
      if(TheLayer instanceof STLayerRegions) Process_AddPoints((STLayerRegions)TheLayer, _Tolerance);
      else throw new Exception("Sorry, add points does not support these layers yet");
      }

   /**
    * @see STTransformVector#GetMenuItemText
    */
   public String GetMenuItemText()
   {
      return ("Add Points To Edges...");
   }

   /**
    * @see STBase#GetTransformType
    */
   public STTransform.TYPE GetTransformType()
      {
      return (STTransform.TYPE.GENERAL);
      }

   /**
    * Tolerance(length units,reference)
    * @return the Tolerance value
    * @schDoc|gGetTolerance.png
    * @see #SetTolerance
    * @schSeeAlso ST_CATEGORY_Points_AddPointsToEdges|Introduction and Scripting Help
    */
   public double GetTolerance()
   {
     return _Tolerance;
   }

   /**
    * Set the Tolerance value.  This controls the spacing between the points added
    * along each edge.
    * @param NewTolerance(double,length units,reference)
    * @schDoc|sSetTolerance.png
    * @see #GetTolerance
    * @schSeeAlso ST_CATEGORY_Points_AddPointsToEdges
    */
   public void SetTolerance(double NewTolerance)
   {
      _Tolerance = NewTolerance;
   }

   /**
    * Very general Process routine that includes the functionality of the transform but can be called outside
    * the standard manner used by a product deriving from Transform
    */
     private void Process_AddPoints(STLayerRegions TheInputLayer, double Tolerance) throws Exception
         {
         TheInputLayer.GetNumFeatures();

         // With zero or a negative value, the stepping loop below would never stop, because
         // subtracting the tolerance would never bring Length down to it.
         if (Tolerance <= 0) throw new Exception("Sorry, the tolerance must be greater than zero");

         StartProgress("Adding Points", "");

         // The try/finally makes sure EndProgress runs whether every edge is rewritten or an
         // exception escapes partway through.
         try
            {

              STRegions TheRegions =  TheInputLayer.GetRegions();
              // Edge indices run from 0 to MaxEdges-1.
              int MaxEdges = TheRegions.GetEdges().GetMaxEdges();

              if(MaxEdges>0) {
                 for (int EdgeIndex = 0; EdgeIndex < MaxEdges; EdgeIndex++) {
                    double[][] TheCoordinates = TheRegions.GetEdges().GetCoordinatesInEdge(EdgeIndex);
                    // Indices whose coordinates come back null are skipped, so gaps in the edge
                    // store do not stop the loop.
                    if(TheCoordinates!=null) {
                       double[] Xs = TheCoordinates[0];
                       double[] Ys = TheCoordinates[1];
                       int NumPoints = Xs.length;
                       double[] NewXs = new double[NumPoints];
                       double[] NewYs = new double[NumPoints];
                       // The new point buffers start at the old point count and grow by doubling,
                       // and NumNewPoints counts the filled slots. The first original point is
                       // always kept as the start of the edge.
                       int NumNewPoints = 0;
                       NewXs[0] = Xs[0];
                       NewYs[0] = Ys[0];
                       NumNewPoints++;

                       // An open edge with N points has N-1 segments; for closed regions, one more
                       // segment runs from the last point back to the first.
                       int NumSegments = Xs.length - 1;
                       if(TheRegions.GetClosed()) NumSegments++;

                       for (int PointIndex = 0; PointIndex < NumSegments; PointIndex++) {
                          double X1 = Xs[PointIndex];
                          double Y1 = Ys[PointIndex];
                          // Defaults to the first point so the extra closing segment wraps around;
                          // every other segment overwrites it with the next point.
                          double X2 = Xs[0];
                          double Y2 = Ys[0];
                          if(PointIndex<Xs.length-1) {
                             X2 = Xs[PointIndex + 1];
                             Y2 = Ys[PointIndex + 1];
                          }
                          double Length = STGeometryUtil.FindSegmentLength(X1, Y1, X2, Y2);
                          // Worked example with Tolerance 10: a 25-long segment emits points at
                          // distances 10 and 20 from the start, then its end point at 25. A
                          // 20-long segment emits only 10 and then the end. A segment of 10 or
                          // less takes the else branch and adds only its end point.
                          if (Length > Tolerance) {
                             STGeometryUtil.FindLineAngle(X1, Y1, X2, Y2);
                             // DX and DY are the unit direction scaled to one tolerance step, so
                             // each added point lies exactly Tolerance further along the segment
                             // than the one before.
                             double DX = (X2 - X1) / Length*Tolerance;
                             double DY = (Y2 - Y1) / Length*Tolerance;

                             double NewX = X1 + DX;
                             double NewY = Y1 + DY;

                             // Length holds the distance still left; the loop stops once no more
                             // than one tolerance remains, so no added point lands on or past the
                             // end point.
                             for (; Length > Tolerance; Length -= Tolerance) {
                                // Both arrays grow together before the write, which keeps the X
                                // and Y buffers the same length and always leaves a free slot.
                                if (NumNewPoints + 1 >= NewXs.length) {
                                   NewXs = STArrayUtil.ResizeArray(NewXs, NewXs.length * 2);
                                   NewYs = STArrayUtil.ResizeArray(NewYs, NewYs.length * 2);
                                }
                                NewXs[NumNewPoints] = NewX;
                                NewYs[NumNewPoints] = NewY;
                                NumNewPoints++;
                                NewX += DX;
                                NewY += DY;
                             }
                             // Add the end point
                             if (NumNewPoints + 1 >= NewXs.length) {
                                NewXs = STArrayUtil.ResizeArray(NewXs, NewXs.length * 2);
                                NewYs = STArrayUtil.ResizeArray(NewYs, NewYs.length * 2);
                             }
                             // The segment's own end point is appended after the intermediate
                             // points, so every original vertex is kept.
                             NewXs[NumNewPoints] = X2;
                             NewYs[NumNewPoints] = Y2;
                             NumNewPoints++;
                          }
                          else
                             {
                             // A segment no longer than the tolerance gets no new points; only its
                             // end point is copied.
                             if (NumNewPoints + 1 >= NewXs.length) {
                                NewXs = STArrayUtil.ResizeArray(NewXs, NewXs.length * 2);
                                NewYs = STArrayUtil.ResizeArray(NewYs, NewYs.length * 2);
                             }
                             NewXs[NumNewPoints] = X2;
                             NewYs[NumNewPoints] = Y2;
                             NumNewPoints++;
                          }
                       }

                       // Copies the filled part of the buffers into arrays of exact size, dropping
                       // the unused slots left over from doubling.
                       double[]    FinalXs   = new double[NumNewPoints];
                       double[]    FinalYs   = new double[NumNewPoints];

                       for(int PointIndex = 0; PointIndex < NumNewPoints; PointIndex++)
                       {
                          FinalXs[PointIndex] = NewXs[PointIndex];
                          FinalYs[PointIndex] = NewYs[PointIndex];
                       }

                      double[][] TheCoordinates2 = new double[2][];
                      TheCoordinates2[0] = FinalXs;
                      TheCoordinates2[1] = FinalYs;
                      // The rebuilt X and Y arrays go back to the edge store under the same index,
                      // in the same two-row layout that GetCoordinatesInEdge returned.
                      TheRegions.GetEdges().TakeCoordinatesForEdge(EdgeIndex, TheCoordinates2, true);
                   }
                 }
              }
            }
         catch(Exception TheException)
            {
            throw TheException;
            }
         finally
            {
            EndProgress();
            }
    }

  /**
   * Adds points along the edges of the regions in the input layer
   * @param TheInputLayer Layer whose edges get the added points
   * @param Tolerance distance between the added points
   */
   public static void AddPoints(STLayerRegions TheInputLayer, double Tolerance) throws Exception
      {
      // A fresh instance supplies the progress reporting the private routine needs, so callers can
      // densify a layer without setting up inputs or settings.
      STAddPointsToEdges TheProcess = new STAddPointsToEdges();

       TheProcess.Process_AddPoints(TheInputLayer, Tolerance);
     }
}
