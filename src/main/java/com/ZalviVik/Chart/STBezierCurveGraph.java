package com.ZalviVik.Chart;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STBezierUtil;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class STBezierCurveGraph extends STSubgraph
{

  private static int NUM_POINTS_ON_BEZIER_CURVE = 20;

  private double[] PointXs = {0, 88, 178, 255};
  private double[] PointYs = {0, 1, 1, 0};
  private double[] ModelYs = null;

  private int DraggingPointIndex = -1;

  public STBezierCurveGraph() throws Exception
  {
  }


  private void SetPoints(double[] NewXs, double[] NewYs) throws Exception
  {
    PointXs = NewXs;
    PointYs = NewYs;
    // Any change to the points makes the cached model values out of date. GetModelYs rebuilds them
    // on the next call.
    ModelChanged();
  }


  @Override
  public Object clone()
  {
    STBezierCurveGraph TheClone = null;

    try
    {
      TheClone = (STBezierCurveGraph)super.clone();

      // The arrays are copied so that a drag on the clone cannot change this graph's points or
      // cached model.
      if (PointXs != null)
        TheClone.PointXs = PointXs.clone();
      if (PointYs != null)
        TheClone.PointYs = PointYs.clone();
      if (ModelYs != null)
        TheClone.ModelYs = ModelYs.clone();
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
    return TheClone;
  }


  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);

    TheWriter.OpenObject("STBezierCurveGraph");
    TheWriter.Write("PointXs", PointXs);
    TheWriter.Write("PointYs", PointYs);
    TheWriter.Write("ModelYs", ModelYs);
    TheWriter.CloseObject();
  }


  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);

    STJSONReaderNode MyNode = ParentNode.GetChildNode("STBezierCurveGraph");
    if (MyNode != null)
    {
      PointXs = MyNode.Get("PointXs", PointXs);
      PointYs = MyNode.Get("PointYs", PointYs);
      // The cached model values are read back as saved. A later point change or property set
      // clears them.
      ModelYs = MyNode.Get("ModelYs", ModelYs);
    }
  }


  @Override
  public void GetProperties(STProperties TheProperties) throws Exception
  {
    TheProperties.Add(STBezierCurveGraph.class, "PointXs", PointXs);
    TheProperties.Add(STBezierCurveGraph.class, "PointYs", PointYs);
  }


  @Override
  public void SetProperties(STProperties TheProperties) throws Exception
  {
    PointXs = TheProperties.Get(STBezierCurveGraph.class, "PointXs", PointXs);
    PointYs = TheProperties.Get(STBezierCurveGraph.class, "PointYs", PointYs);
    // Points may have been replaced from the property sheet, so the cached model is cleared.
    ModelChanged();
  }

  private int InPoint(STView TheView, STItemGraphXY TheGraph, double RefX, double RefY, double Tolerance) throws Exception
  {
    int PointIndex = -1;

    // Test each point in the collection.
    if (PointIndex == -1)
    {
      // The loop does not stop at the first hit, so when markers overlap the highest index wins.
      for (int i = 0; i < GetNumPoints(); i++)
      {
        double PointRefX = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
        double PointRefY = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
        if ((Math.abs(RefX - PointRefX) <= Tolerance) && (Math.abs(RefY - PointRefY) <= Tolerance))
          PointIndex = i;
      }
    }
    return PointIndex;
  }


  @Override
  public void Paint(STView TheView, STBounds TheSubgraphExtent) throws Exception
  {
    super.Paint(TheView, TheSubgraphExtent);

    // Save the current view style
    STStyle OldStyle = TheView.GetStyle();
    STStyle TheStyle = new STStyle();
    TheStyle.SetPenColor(Color.RED);
    TheView.SetStyle(TheStyle);

    STItemGraphXY TheGraph = (STItemGraphXY)GetParent();

    double CovariateMin = TheGraph.GetXMin();
    double CovariateMax = TheGraph.GetXMax();

    // Get the model values along the bezier curve.
    ModelYs = GetModelYs();

    if (ModelYs != null)
    {
      // Calculate the X values for each point on the curve.
      double[] ModelXs = new double[ModelYs.length];
      double PredictorRange = CovariateMax - CovariateMin;
      // The step matches GetModelYs, so X value i lines up with model sample i.
      double PredictorInc = PredictorRange / (double)ModelYs.length;
      double CurrentX = CovariateMin;
      for (int i = 0; i < ModelYs.length; i++)
      {
        ModelXs[i] = CurrentX;
        CurrentX += PredictorInc;
      }

      // Draw lines through all of the Bezier curve points.
      double[][] ModelSubgraphPoints = TheGraph.GetSubgraphPointsFromDataPoints(TheView, ModelXs, ModelYs);
      // Drawing continues under the red style set above. The old style must be restored at the end
      // so other subgraphs are not drawn red.
      TheView.DrawRefLines(ModelSubgraphPoints[0], ModelSubgraphPoints[1], null, ModelSubgraphPoints[0].length, false, 0);
    }

    // Draw all points.
    for (int i = 0; i < GetNumPoints(); i++)
    {
      double X = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
      double Y = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
      TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, 10.0, X, Y, 0.0);
    }

    // Restore the original view style.
    TheView.SetStyle(OldStyle);
  }


  @Override
  public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
  {
    boolean Used = false;

    double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
    double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
    // The hit tolerance is 8 pixels converted to reference units, so grabbing a point feels the
    // same at any zoom. The same value is used in the other mouse handlers.
    double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);

    // Get the graph that contains this view.
    STItemGraphXY TheGraph = (STItemGraphXY)GetParent();

    // If the mouse is in one of the points then show the move cursor.
    int PointIndex = InPoint(TheView, TheGraph, RefX, RefY, Tolerance);
    if (PointIndex != -1)
    {
      TheView.SetCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.MOVE_CURSOR));

      Used = true;
    }

    // If the mouse is not over a point then use super's mouse handler.
    if (!Used)
      Used = super.MouseMoved(TheView, TheEvent);

    // If the mouse is not over this subgraph then set the cursor to the default cursor.
    if (!Used)
      TheView.SetCursor(java.awt.Cursor.getDefaultCursor());

    return Used;
  }


  @Override
  public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
  {
    boolean Used = false;

    double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
    double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
    double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);

    // Get the graph that contains this view.
    STItemGraphXY TheGraph = (STItemGraphXY)GetParent();

    // See if the mouse is in a point.
    int PointIndex = InPoint(TheView, TheGraph, RefX, RefY, Tolerance);

    // If the mouse is in one of the points then indicate that one is being dragged.
    if (PointIndex != -1)
      DraggingPointIndex = PointIndex;

    // Pass the event on to super's mouse handler.
    if (!Used)
      Used = super.MousePressed(TheView, TheEvent);

    return Used;
  }


  @Override
  public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
  {
    boolean Used = false;

    double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
    double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
    double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);

    // Was a point being dragged.
    if (DraggingPointIndex != -1)
    {
      // Get the graph that contains this view.
      STItemGraphXY TheGraph = (STItemGraphXY)GetParent();

      double DataX = TheGraph.GetDataXFromRefX(TheView, RefX);
      double DataY = TheGraph.GetDataYFromRefY(TheView, RefY);

      // Set the new value of the point in question.
      SetControlPointValue(TheGraph, DraggingPointIndex, DataX, DataY);

      // Redraw the graph to show the movement.
      RepaintViews();

      Used = true;
    }

    // If no point is being dragged then use super's mouse handler.
    if (!Used)
      Used = super.MouseDragged(TheView, TheEvent);

    return Used;
  }


  @Override
  public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
  {
    boolean Used = false;

    if (DraggingPointIndex != -1)
    {
      // Clearing the index ends the drag, so later moves fall through to super again.
      DraggingPointIndex = -1;

      Used = true;
    }

    // If no point was being dragged then use super's mouse handler.
    if (!Used)
      Used = super.MouseReleased(TheView, TheEvent);

    return Used;
  }


  public int GetNumPoints()
  {
    // PointXs and PointYs are expected to have the same length. Every loop here uses this count
    // for both arrays.
    return PointXs.length;
  }


  public double[] GetPoint(int Index) throws Exception
  {
    double[] Result = new double[2];

    Result[0] = PointXs[Index];
    Result[1] = PointYs[Index];

    return Result;
  }


  protected void SetPoint(int Index, double X, double Y) throws Exception
  {
    PointXs[Index] = X;
    PointYs[Index] = Y;
    ModelChanged();
  }


  protected void SetControlPointValue(STItemGraphXY TheParentGraph, int PointIndex, double DataX, double DataY) throws Exception
  {
    // The bounds values for the new point. If no graph then just use nominals.
    double XMin = 0;
    // These defaults match the default point range of 0 to 255 in X and 0 to 1 in Y.
    double XMax = 255;
    double YMin = 0;
    double YMax = 1;

    if (TheParentGraph != null)
    {
      STGraphAxis XAxis = TheParentGraph.GetXAxis();
      STGraphAxis YAxis = TheParentGraph.GetYAxis();
      XMin = XAxis.GetMin();
      XMax = XAxis.GetMax();
      YMin = YAxis.GetMin();
      YMax = YAxis.GetMax();
    }

    // Get the relative position of this data point in the range.
    double PositionX = (DataX - XMin) / (XMax - XMin);
    double PositionY = (DataY - YMin) / (YMax - YMin);

    double DeltaX = 0;
    double NewX = 0;
    double NewY = 0;

    // If this is the first control point then keep it on the left edge or the bottom edge.
    if (PointIndex == 0)
    {
      if (PositionX > PositionY)
      {
        NewX = DataX;
        NewY = YMin;
      }
      else
      {
        NewX = XMin;
        NewY = DataY;
      }
    }
    // Else, if this is the last control point then keep it on the right edge or the bottom edge.
    else if (PointIndex == GetNumPoints() - 1)
    {
      // The distance is mirrored so it measures from the right edge. A point dragged to PositionX
      // 0.9 is 0.1 from the right and snaps there unless it is even closer to the bottom.
      PositionX = 1.0 - PositionX;

      if (PositionX > PositionY)
      {
        NewX = DataX;
        NewY = YMin;
      }
      else
      {
        NewX = XMax;
        NewY = DataY;
      }
    }
    // Set the new point value.
    else
    {
      NewX = DataX;
      NewY = DataY;
    }

    // Determine how far the new control point is from the old.
    DeltaX = NewX - PointXs[PointIndex];

    // Set control point in question to new point.
    PointXs[PointIndex] = NewX;
    PointYs[PointIndex] = NewY;

    // Set any points which exceed the range of the graph to be within it.
    for (int i = 0; i < GetNumPoints(); i++)
    {
      if (PointXs[i] < XMin)
        PointXs[i] = XMin;
      if (PointXs[i] > XMax)
        PointXs[i] = XMax;
      if (PointYs[i] < YMin)
        PointYs[i] = YMin;
      if (PointYs[i] > YMax)
        PointYs[i] = YMax;
    }

    // If this point was moved to the left...
    if (DeltaX < 0)
    {
      // Verify that it is still left of other points.
      for (int i = GetNumPoints() - 2; i >= 0; i--)
      {
        if (PointXs[i] > PointXs[i + 1])
          PointXs[i] = PointXs[i + 1];
      }
    }
    else
    {
      // Verify that it is still right of other points.
      for (int i = 0; i < GetNumPoints() - 1; i++)
      {
        if (PointXs[i + 1] < PointXs[i])
          PointXs[i + 1] = PointXs[i];
      }
    }

    // The same arrays are passed back, so this step only clears the cached model.
    SetPoints(PointXs, PointYs);
  }


  public void InsertPoint(int Index) throws Exception
  {
    double[] NewPointXs = new double[GetNumPoints() + 1];
    double[] NewPointYs = new double[PointYs.length + 1];

    int NewIndex = 0;
    for (int i = 0; i < Index; i++)
    {
      NewPointXs[NewIndex] = PointXs[i];
      NewPointYs[NewIndex] = PointYs[i];

      ++NewIndex;
    }

    int Left = Math.max(Index - 1, 0);
    int Right = Math.min(Index, GetNumPoints() - 1);
    NewPointXs[NewIndex] = (PointXs[Left] + PointXs[Right]) / 2.0;
    NewPointYs[NewIndex] = (PointYs[Left] + PointYs[Right]) / 2.0;
    ++NewIndex;

    for (int i = Index; i < GetNumPoints(); i++)
    {
      NewPointXs[NewIndex] = PointXs[i];
      NewPointYs[NewIndex] = PointYs[i];

      ++NewIndex;
    }

    SetPoints(NewPointXs, NewPointYs);
    ModelChanged();
  }


  public void DeletePoint()
  {
  }


  public void ModelChanged()
  {
    ModelYs = null;
  }


  public double[] GetModelYs()
  {
    // If the model values have not been calculated then calculate them.
    if (ModelYs == null)
    {
      STItemGraphXY TheGraph = (STItemGraphXY)GetParent();
      double PredictorMin = TheGraph.GetXMin();
      double PredictorMax = TheGraph.GetXMax();
      double PredictorRange = PredictorMax - PredictorMin;
      // The step divides by 256, so the samples run from PredictorMin up to one step short of
      // PredictorMax. Paint spaces its X values the same way, so the two line up.
      double PredictorInc = (PredictorMax - PredictorMin) / 256.0;
      double YMin = 0.0;

      // Populate X,Y points for Bezier curve.
      int NumBezierPoints = PointXs.length * 3 - 2;
      // Each control point becomes an anchor, and each neighboring pair gets two handles between
      // them, so n points give 3n - 2 entries. The default four points give 10, which fits
      // four-point segments sharing their end anchors.
      double[] BezierXs = new double[NumBezierPoints];
      double[] BezierYs = new double[NumBezierPoints];

      for (int i = 0; i < PointXs.length; i++)
      {
        int BezierIndex = i * 3;
        if (i != 0)
        {
          // A handle's X sits halfway to the neighboring point and its Y copies its own anchor,
          // which makes the curve leave each anchor level. With points at X 0 and 88, both handles
          // sit at X 44.
          BezierXs[BezierIndex - 1] = (PointXs[i - 1] + PointXs[i]) / 2.0;
          BezierYs[BezierIndex - 1] = PointYs[i];
        }
        BezierXs[BezierIndex] = PointXs[i];
        BezierYs[BezierIndex] = PointYs[i];
        if (i < PointXs.length - 1)
        {
          BezierXs[BezierIndex + 1] = (PointXs[i] + PointXs[i + 1]) / 2.0;
          BezierYs[BezierIndex + 1] = PointYs[i];
        }
      }

      double[][] DataPoints = STBezierUtil.GetFourPointBezier(NUM_POINTS_ON_BEZIER_CURVE, BezierXs, BezierYs, BezierXs.length);
      double[] CurveXs = DataPoints[0];
      double[] CurveYs = DataPoints[1];
      int NumCurvePoints = DataPoints[0].length;

      // The model is always 256 samples over the graph's X range. Samples outside the curve's X
      // span keep YMin (0.0), and the loop stops at the first sample at or past the curve's last
      // X.
      ModelYs = new double[256];
      for (int i = 0; i < ModelYs.length; i++)
        ModelYs[i] = YMin;

      // Interpolate the curve at evenly spaced predictor values.
      int NextModelIndex = -1;
      double PredictorValue = PredictorMin;
      for (int ModelIndex = 0; ModelIndex <= 255; ModelIndex++)
      {
        // If we're past the end of the curve, then stop.
        if (CurveXs[NumCurvePoints - 1] <= PredictorValue)
          break;

        // If we still need to find the first point to use as the left, then determine if we're ready.
        if ((NextModelIndex == -1) && (CurveXs[0] <= PredictorValue))
          NextModelIndex = 1;

        // If we have found the right index point to use as the right point, then advance until we find it.
        if (NextModelIndex != -1)
        {
          // Advance until we find the spot to use for the second point.
          while ((CurveXs[NextModelIndex] < PredictorValue) && (NextModelIndex + 1 < NumCurvePoints))
            ++NextModelIndex;

          // If we found the points to use, then calculate the value.
          int PreviousModelIndex = NextModelIndex - 1;
          if (NextModelIndex < NumCurvePoints)
          {
            double PreviousDataX = CurveXs[PreviousModelIndex];
            double PreviousDataY = CurveYs[PreviousModelIndex];
            double NextDataX = CurveXs[NextModelIndex];
            double NextDataY = CurveYs[NextModelIndex];
            double XRange = NextDataX - PreviousDataX;
            double YRange = NextDataY - PreviousDataY;
            double XFactor = 0.0;
            // Two curve points with the same X would divide by zero, so the left point's Y is used
            // instead.
            if (XRange != 0)
              XFactor = (PredictorValue - PreviousDataX ) / XRange;

            // Calculate the value to interpolate to.
            double InterpolatedYValue = PreviousDataY + (YRange * XFactor);


            // Store the interpolated value for this model point.
            ModelYs[ModelIndex] = InterpolatedYValue;
          }
        }

        // Advance to the next model data point.
        PredictorValue += PredictorInc;
      }
    }

    return ModelYs;
  }


  public int GetNumParameters()
  {
    // Two values per control point, less two.
    int NumParameters = (PointXs.length * 2) - 2;

    return NumParameters;
  }
}
