/*
 * Models a one-predictor response as a chain of cubic Bezier segments whose points sit in
 * PointXs/PointYs as repeating triples (on-curve, first control, second control), closed by a
 * final on-curve point. InPoint and MouseMoved hit-test the points and set the cursor,
 * SetControlPointValue applies a drag with clamping, handle-follow and X-ordering rules, and
 * InsertPoint adds a whole triple. Every editing path ends in ModelChanged, which drops the cached
 * 256-entry table. GetModelYs rebuilds that table lazily by sampling the curve and interpolating
 * linearly. Paint draws the base curve, then the handle arms and the point marks.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STGraphAxis;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STBezierUtil;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class STOnePredictorBezierModel extends STOnePredictorModel {
	/**
	 * Role of an array entry, fixed only by its index modulo 3 in GetPointTypeFromPointIndex.
	 */
	private enum POINT_TYPE {
		ON_CURVE,
		FIRST_CONTROL,
		SECOND_CONTROL
	}

	private static int NUM_POINTS_ON_BEZIER_CURVE = 20;		// Number of points on Bezier curve

	/**
	 * Cached lookup table built by GetModelYs; null means it must be rebuilt from the current
	 * points.
	 */
	private double ModelYs[] = null;
	/**
	 * Ten defaults form four on-curve points (slots 0, 3, 6, 9): the curve rises from 0 at X 0 to
	 * 1 at X 88, stays at 1 until 188 and falls back to 0 at 255.
	 */
	private double PointXs[] = {0, 10, 78, 88, 98, 158, 178, 188, 245, 255};
	private double PointYs[] = {0, 0,  1,  1,  1,  1,   1,   1,   0,   0};

	// Functions for dealing with various points sets
	private int GetPointIndexFromPointOnCurveIndex(int PointOnCurveIndex) {
		// Maps the n-th on-curve point to its array slot n*3; e.g. n=2 gives slot 6, and n=0 gives
		// 0, the same as 0*3.
		int PointIndex = PointOnCurveIndex;
		if (PointOnCurveIndex != 0) {
			PointIndex = PointOnCurveIndex * 3;
		}

		return PointIndex;
	}

	private static POINT_TYPE GetPointTypeFromPointIndex(int PointIndex) {
		POINT_TYPE Result = POINT_TYPE.ON_CURVE;
		// Index 7 gives remainder 1, a first control; a negative index gives a negative remainder,
		// matches no case and stays ON_CURVE.
		int Temp = PointIndex%3;
		switch (Temp) {
		case 0:
			Result = POINT_TYPE.ON_CURVE;
			break;
		case 1:
			Result = POINT_TYPE.FIRST_CONTROL;
			break;
		case 2:
			Result = POINT_TYPE.SECOND_CONTROL;
			break;
		}

		return Result;
	}

	// STObject functions
	@Override
	public Object clone() {
		STOnePredictorBezierModel TheClone = null;

		try {
			// super.clone copies the array references only, so each array is cloned so that
			// in-place edits on one model do not show in the other.
			TheClone = (STOnePredictorBezierModel)super.clone();
			if (PointXs != null) {
				TheClone.PointXs = PointXs.clone();
			}
			if (PointYs != null) {
				TheClone.PointYs = PointYs.clone();
			}
			if (ModelYs != null) {
				TheClone.ModelYs = ModelYs.clone();
			}
		} catch (Exception e) {
			// On failure the error is reported and null is returned.
			STReport.Error(e);
		}

		return TheClone;
	}

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception { 
		super.WriteProperties(TheWriter);
	
		// Writes an empty section named after this class after the base properties, so the JSON
		// holds no point data from this method.
		TheWriter.OpenObject("STOnePredictorBezierModel");
	
		TheWriter.CloseObject(); // STOnePredictorBezierModel
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception { 
		super.ReadProperties(ParentNode);
	
		// Looks up the matching section, but the returned node is not read.
		ParentNode.GetChildNode("STOnePredictorBezierModel");
	}

	@Override
	public void GetProperties(STProperties TheProperties) throws Exception {
		// Both arrays are registered under the base model class key, the same keys SetProperties
		// reads back.
		TheProperties.Add(STOnePredictorModel.class, "PointXs", PointXs);
		TheProperties.Add(STOnePredictorModel.class, "PointYs", PointYs);
	}

	@Override
	public void SetProperties(STProperties TheProperties) throws Exception {
		// The current arrays act as defaults when a key is absent; ModelChanged then drops the
		// cached table.
		PointXs = TheProperties.Get(STOnePredictorModel.class, "PointXs", PointXs);
		PointYs = TheProperties.Get(STOnePredictorModel.class, "PointYs", PointYs);

		ModelChanged();
	}

	// STOnePredictorBezierModel functions

	// Get point that we are in 
	@Override
	public int InPoint(
		STView TheView,
		STItemGraphXY TheGraph,
		double RefX,
		double RefY,
		double Tolerance) throws Exception {

		// -1 means no hit. Control handles are tested first, so a handle lying on top of its
		// on-curve point (as right after InsertPoint) can still be grabbed; within each pass a
		// later match replaces an earlier one.
		int PointIndex = -1;

		// Try control points first
		for (int i=0; i<GetNumPoints(); i++) {
			POINT_TYPE PointType = GetPointTypeFromPointIndex(i);
			if (PointType == POINT_TYPE.FIRST_CONTROL || PointType == POINT_TYPE.SECOND_CONTROL) {
				double PointRefX = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
				double PointRefY = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
				// A hit needs both axes within Tolerance in reference units, a square box around
				// the point.
				if (Math.abs(RefX-PointRefX) <= Tolerance && Math.abs(RefY-PointRefY) <= Tolerance) {
					PointIndex = i;
				}
			}
		}

		if (PointIndex == -1) {
			// Try on-curve points if no control points match
			for (int i=0; i<GetNumPoints(); i++) {
				POINT_TYPE PointType = GetPointTypeFromPointIndex(i);
				if (PointType == POINT_TYPE.ON_CURVE) {
					double PointRefX = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
					double PointRefY = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
					if (Math.abs(RefX-PointRefX) <= Tolerance && Math.abs(RefY-PointRefY) <= Tolerance) {
						PointIndex = i;
					}
				}
			}
		}

		return PointIndex;
	}

	@Override
	public boolean MouseMoved(
		STView TheView,
		STItemGraphXY TheGraph,
		MouseEvent TheEvent) throws Exception {

		boolean Used = false;

		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		// The tolerance comes from a pixel width alone and is used for both X and Y.
		double Tolerance = TheView.GetRefWidthFromPixelWidth(PIXEL_TOLERANCE);

		int PointIndex = InPoint(TheView, TheGraph,	RefX, RefY,	Tolerance);
		if (PointIndex != -1) {
			POINT_TYPE PointType = GetPointTypeFromPointIndex(PointIndex);
			if (PointType == POINT_TYPE.ON_CURVE) {
				// Move cursor for on-curve points, horizontal-resize cursor for handles.
				TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));	
			} else {
				TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));	
			}

			Used = true;
		}

		if (!Used) {
			TheView.SetCursor(Cursor.getDefaultCursor());
		}

		return Used;
	}

	@Override
	public void Paint(STView TheView, STOnePredictorModelItem TheGraph, boolean PaintControlPoints) throws Exception {
		// The style is saved so it can be restored after the base painting and the handle drawing.
		STStyle OldStyle = TheView.GetStyle();

		// Paint model curve
		super.Paint(TheView, TheGraph, PaintControlPoints);

		// Paint lines between control points
		for (int i=0; i<GetNumPoints(); i++) {
			double X = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
			double Y = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);

			POINT_TYPE PointType = GetPointTypeFromPointIndex(i);
			double X2, Y2;

			switch (PointType) {
			// A first control is joined to the on-curve point before it, and a second control to
			// the one after it, drawing the handle arms.
			case FIRST_CONTROL:
				X2 = TheGraph.GetRefXFromDataX(TheView, PointXs[i-1]);
				Y2 = TheGraph.GetRefYFromDataY(TheView, PointYs[i-1]);

				TheView.DrawRefLine(X, Y, X2, Y2);
				break;
			case SECOND_CONTROL:
				X2 = TheGraph.GetRefXFromDataX(TheView, PointXs[i+1]);
				Y2 = TheGraph.GetRefYFromDataY(TheView, PointYs[i+1]);

				TheView.DrawRefLine(X, Y, X2, Y2);
				break;
			case ON_CURVE:
				
				break;
			}
		}

		// Draw control point handles
		if (PaintControlPoints) {
			for (int i=0; i<GetNumPoints(); i++) {
				double X = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
				double Y = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);

				POINT_TYPE PointType = GetPointTypeFromPointIndex(i);

				switch (PointType) {
				case FIRST_CONTROL:
					break;
				case SECOND_CONTROL:
					break;
				case ON_CURVE:
					// On-curve points get squares two pixels larger than the hit tolerance.
					TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, PIXEL_TOLERANCE+2, X, Y, 0);
					break;
				}
			}

			// Draw circles at the control points
			for (int i=0; i<GetNumPoints(); i++) {
				// Circles are drawn in a separate pass after all squares, so they lie above any
				// square they overlap.
				double X = TheGraph.GetRefXFromDataX(TheView, PointXs[i]);
				double Y = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);

				POINT_TYPE PointType = GetPointTypeFromPointIndex(i);

				switch (PointType) {
				case FIRST_CONTROL:
					TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, PIXEL_TOLERANCE, X, Y, 0);
					break;
				case SECOND_CONTROL:
					TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, PIXEL_TOLERANCE, X, Y, 0);
					break;
				case ON_CURVE:
					break;
				}
			}
		}

		// Restores the style saved at entry.
		TheView.SetStyle(OldStyle);
	}


	// Constructors
	public STOnePredictorBezierModel(STHEMI2 NewParent, int NewIndex) throws Exception {
		super(NewParent, NewIndex);
	}

	@Override
	public int GetNumPoints() {
		// The count comes from PointXs; PointYs is indexed with the same range throughout.
		return PointXs.length;
	}

	@Override
	protected void ModelChanged() throws Exception {
		// The cache is cleared before the base call, so anything that asks for model values
		// afterwards gets a rebuilt table.
		ModelYs = null;
		super.ModelChanged();
	}

	@Override
	protected void SetControlPointValue(STItemGraphXY TheParentGraph, int PointIndex, double DataX, double DataY) throws Exception {
		// Without a graph the X range is the covariate range and Y is 0..1; with a graph, the axis
		// limits replace these.
		double XMin = GetCovariateMin();
		double XMax = GetCovariateMax();
		double YMin = 0;
		double YMax = 1;
		if (TheParentGraph != null) {
			STGraphAxis XAxis = TheParentGraph.GetXAxis();
			STGraphAxis YAxis = TheParentGraph.GetYAxis();

			XMin = XAxis.GetMin();
			XMax = XAxis.GetMax();
			YMin = YAxis.GetMin();
			YMax = YAxis.GetMax();
		}

		if (DataX < XMin) {
			DataX = XMin;
		}

		if (DataX > XMax) {
			DataX = XMax;
		}

		if (DataY < YMin) {
			DataY = YMin;
		}

		if (DataY > YMax) {
			DataY = YMax;
		}

		// Get position of current point in graph
		double PositionX = (DataX-XMin)/(XMax-XMin);
		// PositionX and PositionY place the clamped point within the range as fractions 0..1.
		double PositionY = (DataY-YMin)/(YMax-YMin);

		// DeltaX records the net X move of the dragged point and picks the direction of the
		// ordering sweep below.
		double DeltaX = 0;

		// Edit control handles and points 
		POINT_TYPE PointType = GetPointTypeFromPointIndex(PointIndex);
		switch (PointType) {
		case FIRST_CONTROL:
			// First control point just changes control points on lower X axis side 
			if (PointIndex > 0 && PointXs[PointIndex-1] > DataX) {
				// Can't move first control point before on-curve point
				DataX = PointXs[PointIndex-1];
			}

			if (PointIndex < GetNumPoints()-1 && PointXs[PointIndex+1] < DataX) {
				// Can't move control point beyond next point
				DataX = PointXs[PointIndex+1];
			}

			DeltaX = DataX-PointXs[PointIndex];
			PointXs[PointIndex] = DataX;
			// Y is forced to that of the on-curve point before, so the handle stays level with it.
			PointYs[PointIndex] = PointYs[PointIndex-1];
			break;
		case SECOND_CONTROL:
			if (PointIndex > 0 && PointXs[PointIndex-1] > DataX) {
				// Can't move second control point before previous point
				DataX = PointXs[PointIndex-1];
			}

			if (PointIndex < GetNumPoints()-1 && PointXs[PointIndex+1] < DataX) {
				// Can't move control point beyond next point
				DataX = PointXs[PointIndex+1];
			}

			DeltaX = DataX-PointXs[PointIndex];
			PointXs[PointIndex] = DataX;
			// Y is forced to that of the next on-curve point, keeping that handle level too.
			PointYs[PointIndex] = PointYs[PointIndex+1];
			break;
		case ON_CURVE:
			double NewX, NewY;
			// The first point is kept on the bottom or left edge: at position (0.4, 0.1) it slides
			// along the bottom to X=DataX, Y=YMin; at (0.1, 0.4) it moves up the left edge.
			if (PointIndex == 0) {	// Left-most point
				if (PositionX > PositionY) {
					// Move X 
					NewX = DataX;
					NewY = YMin;
				} else {
					// Move Y
					NewX = XMin;
					NewY = DataY;
				}
			} else if (PointIndex == GetNumPoints()-1) {	// Right-most point
				// Reverse X so the logic works the same way
				PositionX = 1-PositionX;

				// After mirroring, PositionX 0.9 becomes 0.1; with PositionY 0.4 the point rides
				// the right edge at XMax.
				if (PositionX > PositionY) {
					// Move X 
					NewX = DataX;
					NewY = YMin;
				} else {
					// Move Y
					NewX = XMax;
					NewY = DataY;
				}
			} else {
				// Interior on-curve points move freely within the clamped range.
				NewX = DataX;
				NewY = DataY;
			}

			if (PointIndex < GetNumPoints()-1) {
				// Next control points
				double DeltaControlX = PointXs[PointIndex+1]-PointXs[PointIndex];
				// Neighbouring handles keep their X offset and take the new Y; e.g. a point at 88
				// with a handle at 98, moved to 100, puts the handle at 110.
				PointXs[PointIndex+1] = NewX+DeltaControlX;
				PointYs[PointIndex+1] = NewY;
			}
			
			if (PointIndex > 0) {
				// Previous control points
				double DeltaControlX = PointXs[PointIndex-1]-PointXs[PointIndex];
				PointXs[PointIndex-1] = NewX+DeltaControlX;
				PointYs[PointIndex-1] = NewY;
			}

			DeltaX = NewX-PointXs[PointIndex];
			PointXs[PointIndex] = NewX;
			PointYs[PointIndex] = NewY;
			break;
		}			

		// Clip points
		for (int i=0; i<GetNumPoints(); i++) {
			// Handles shifted along with an on-curve point can leave the range, so every point is
			// clamped again.
			if (PointXs[i] < XMin) {
				PointXs[i] = XMin;
			}
			if (PointXs[i] > XMax) {
				PointXs[i] = XMax;
			}

			if (PointYs[i] < YMin) {
				PointYs[i] = YMin;
			}
			if (PointYs[i] > YMax) {
				PointYs[i] = YMax;
			}
		}

		// Make sure points are in increasing order to respect curve
		if (DeltaX < 0) {
			// Decreasing X of current point, check points to the left
			for (int i=GetNumPoints()-2; i>=0; i--) {
				// Scanning from the end lets a drop cascade leftward; with an X range starting at
				// 0, dragging slot 3 from 88 to 5 sets slot 2 to -5, clipped to 0, and this sweep
				// then lowers slot 1 from 10 to 0.
				if (PointXs[i] > PointXs[i+1]) {
					PointXs[i] = PointXs[i+1];
				}
			}
		} else {
			// Increasing X of current point, check points to the right
			for (int i=0; i<GetNumPoints()-1; i++) {
				// Scanning from the start raises each later point to at least the one before it,
				// so a rightward push cascades.
				if (PointXs[i+1] < PointXs[i]) {
					PointXs[i+1] = PointXs[i];
				}
			}
		}
		
		// Drops the cached table so GetModelYs reflects the edit.
		ModelChanged();
	}

	@Override
	public void InsertPoint(int Index) throws Exception {
		// Index must be an on-curve point other than the first, because Index-1 is read. The
		// array grows by one whole triple so the triple layout is kept.
		POINT_TYPE TheType = GetPointTypeFromPointIndex(Index);

		if (TheType == POINT_TYPE.ON_CURVE) {
			// With the ten defaults and Index 3, the new 13-entry arrays keep slots 0-2, then hold
			// a new on-curve point and its first control both at slot 2's (78, 1), a second
			// control at slot 3's (88, 1), and old slots 3-9 shifted to 6-12.
			double[] NewPointXs = new double[GetNumPoints()+3];
			double[] NewPointYs = new double[PointYs.length+3];

			int NewIndex = 0;
			for (int i=0; i<Index; i++) {
				// Copy points before new point
				NewPointXs[NewIndex] = PointXs[i];
				NewPointYs[NewIndex] = PointYs[i];
				NewIndex++;
			}
			// Copy new point
			NewPointXs[NewIndex] = PointXs[Index-1];
			NewPointYs[NewIndex] = PointYs[Index-1];
			NewIndex++;
			// Copy control point after new point
			NewPointXs[NewIndex] = PointXs[Index-1];
			NewPointYs[NewIndex] = PointYs[Index-1];
			NewIndex++;
			// Copy control point before next point
			NewPointXs[NewIndex] = PointXs[Index];
			NewPointYs[NewIndex] = PointYs[Index];
			NewIndex++;
			for (int i=Index; i<GetNumPoints(); i++) {
				// Copy points after new point
				NewPointXs[NewIndex] = PointXs[i];
				NewPointYs[NewIndex] = PointYs[i];
				NewIndex++;
			}

			PointXs = NewPointXs;
			PointYs = NewPointYs;

			ModelChanged();
		} else {
			// For a control index the arrays are left unchanged.
			STReport.Error("Sorry, you can only insert points on curve");
		}
	}

	@Override
	public void DeletePoint() {
	}

	@Override
	public double[] GetPoint(int Index) throws Exception {
		// A fresh two-element array [x, y] is returned.
		double[] Result = new double[2];

		Result[0] = PointXs[Index];
		Result[1] = PointYs[Index];

		return Result;
	}

	@Override
	public void SetPoint(int Index, double NewX, double NewY) throws Exception {
		// Writes directly, with none of the clamping or X-ordering that SetControlPointValue
		// applies.
		PointXs[Index] = NewX;
		PointYs[Index] = NewY;

		ModelChanged();
	}

	@Override
	public double[] GetModelYs() {
		if (ModelYs == null) {
			double PredictorMin=0;
			double PredictorMax=255;
			// Entry i is sampled at predictor i*255/256, so entry 255 sits at about 254.0, not
			// 255.
			double PredictorInc = (PredictorMax-PredictorMin)/256;
	
			double YMin = 0;
	
			// The helper returns curve Xs in row 0 and Ys in row 1.
			double[][] DataPoints = STBezierUtil.GetFourPointBezier(NUM_POINTS_ON_BEZIER_CURVE, PointXs, PointYs, GetNumPoints());
			double CurveXs[] = DataPoints[0];
			double CurveYs[] = DataPoints[1];
			int NumCurvePoints = DataPoints[0].length;
	
			ModelYs = new double[256];
			for (int i=0; i<ModelYs.length; i++) {
				// Entries the loop never reaches, before the curve starts or at or after its last
				// X, keep YMin 0.
				ModelYs[i] = YMin;
			}
			double PredictorValue = PredictorMin;
			int NextModelIndex = -1;
	
			// The loop ends after 256 entries or once the predictor reaches the curve's last X.
			for (int ModelIndex=0; ModelIndex<=255 && CurveXs[NumCurvePoints-1] > PredictorValue; ModelIndex++, PredictorValue+=PredictorInc) {
				// Set YValue
				if (NextModelIndex == -1) {
					// The entry at which the curve is first reached only sets NextModelIndex, so
					// it keeps 0 and interpolation starts with the following entry.
					if (CurveXs[0] <= PredictorValue) {
						NextModelIndex = 1;
					}
				} else {
					// Advance NextModelIndex curve point to one after predicted value
					while (CurveXs[NextModelIndex] < PredictorValue && (NextModelIndex+1<NumCurvePoints)) {
						NextModelIndex++;
					}
					
					int PreviousModelIndex = NextModelIndex-1;
	
					if (NextModelIndex < NumCurvePoints) {
						double PreviousDataX = CurveXs[PreviousModelIndex];
						double PreviousDataY = CurveYs[PreviousModelIndex];
						double NextDataX = CurveXs[NextModelIndex];
						double NextDataY = CurveYs[NextModelIndex];
	
						// Interpolate
						double XRange = NextDataX-PreviousDataX;
						double YRange = NextDataY-PreviousDataY;
						// E.g. between (96, 0.9) and (102, 1.0), predictor 99.6 gives XFactor 0.6
						// and Y 0.96.
						double XFactor = (PredictorValue-PreviousDataX)/XRange;
						double InterpolatedYValue = PreviousDataY+YRange*XFactor;

						ModelYs[ModelIndex] = InterpolatedYValue;
					}
				}
			}				
		}


		return ModelYs;
	}

	@Override
	public int GetNumParameters() {
		// The ten default points give 18.
		int NumParameters = (PointXs.length*2)-2;
		return NumParameters;
	}
}
