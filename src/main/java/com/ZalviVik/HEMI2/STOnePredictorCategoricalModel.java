/*
 * Models the response to a categorical predictor as one value in [0, 1] per category. The values
 * are held in PointYs, and each category's PointXs entry is its index. SetupModel sizes the arrays
 * from the occurrence histogram, FitModel sets each value from the histogram counts, and dragging
 * in the graph edits a single value. Paint and InPoint treat each category as a flat band, 255
 * divided by the category count wide. Each change goes through ModelChanged, which drops the
 * cached ModelYs so that GetModelYs copies PointYs afresh on its next call.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Cursor;
import java.awt.event.MouseEvent;

public class STOnePredictorCategoricalModel extends STOnePredictorModel {
    /**
     * Cached copy of PointYs returned by GetModelYs; null means it must be rebuilt on the next
     * call.
     */
    private double[] ModelYs = null;
	/**
	 * Default points, replaced by SetNumPoints once SetupModel runs; drawing and hit-testing use
	 * only the count and the Y values, not these X values.
	 */
	private double[] PointXs = { 0  ,  10,  78,  88,  98, 158, 178, 188, 245, 255};
	private double[] PointYs = {0.0, 0.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 0.0, 0.0};
	
	private void SetPoints(double[] NewXs, double[] NewYs) throws Exception {
		PointXs = NewXs;
		PointYs = NewYs;
		ModelChanged();
	}
	
	@Override
	public Object clone() {
	    STOnePredictorCategoricalModel TheClone = null;
	    
	    try {
	        TheClone = (STOnePredictorCategoricalModel)super.clone();

            // The arrays are copied so that edits to the clone leave this model's points
            // untouched.
            if(PointXs != null)
                TheClone.PointXs = PointXs.clone();
            if(PointYs != null)
                TheClone.PointYs = PointYs.clone();
            if(ModelYs != null)
                TheClone.ModelYs = ModelYs.clone();
        } catch (Exception e) {
            // If super.clone fails, the error is reported and null is returned.
            STReport.Error(e);
        }

	    return(TheClone);
    }

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);

		// Writes an empty object named after this class; the points themselves travel through
		// GetProperties and SetProperties.
		TheWriter.OpenObject("STOnePredictorCategoricalModel");
		TheWriter.CloseObject();
		}
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		
		ParentNode.GetChildNode("STOnePredictorCategoricalModel");
		}

	@Override
	public void GetProperties(STProperties TheProperties) throws Exception {
		TheProperties.Add(STOnePredictorModel.class, "PointXs", PointXs);
		TheProperties.Add(STOnePredictorModel.class, "PointYs", PointYs);
		}
	@Override
	public void SetProperties(STProperties TheProperties) throws Exception {
		// Reads under the STOnePredictorModel key that GetProperties writes under; if
		// a key is absent, the current arrays are kept.
		PointXs = TheProperties.Get(STOnePredictorModel.class, "PointXs", PointXs);
		PointYs = TheProperties.Get(STOnePredictorModel.class, "PointYs", PointYs);

		ModelChanged();
		}

	/*
	Return the index of a point's parameter that is hit
	 */
	@Override
	public int InPoint(STView TheView, STItemGraphXY TheGraph, double RefX, double RefY, double Tolerance) throws Exception {
		double PointRefY;
		int PointIndex = -1;
		double DataX;
		double PointRefX1;
		double PointRefX2;
		// Each category gets an equal share of the 0 to 255 data range: with 10 categories Inc is
		// 25.5, so category 2 spans 51 to 76.5.
		double Inc = 255.0 / PointYs.length;

		DataX = 0.0;
		for (int i = 0; i < PointYs.length; i++) {
			PointRefX1 = TheGraph.GetRefXFromDataX(TheView, DataX);
			PointRefX2 = TheGraph.GetRefXFromDataX(TheView, DataX+Inc);
			PointRefY = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
			// The band is widened by Tolerance on both sides and the loop does not stop early, so
			// where bands overlap the highest matching index wins; -1 remains on a miss.
			if((RefX > PointRefX1-Tolerance) && (RefX < PointRefX2+Tolerance) && (Math.abs(RefY-PointRefY) <= Tolerance))
				PointIndex = i;
			DataX += Inc;
			}

		return(PointIndex);
		}
	@Override
	public boolean MouseMoved(STView TheView, STItemGraphXY TheGraph, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
		double Tolerance;
		int PointIndex;

		final double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		final double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		Tolerance = TheView.GetRefWidthFromPixelWidth(STOnePredictorModel.PIXEL_TOLERANCE);
		
		PointIndex = InPoint(TheView, TheGraph, RefX, RefY, Tolerance);
		if(PointIndex != -1) {
			// A hit means the value can be dragged up or down, hence the vertical resize cursor.
			TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			Used = true;
			}

		if(!Used)
			TheView.SetCursor(Cursor.getDefaultCursor());

		return(Used);
		}

	@Override
	public void Paint(STView TheView, STOnePredictorModelItem TheGraph, boolean PaintControlPoints) throws Exception {
		STStyle OldStyle = TheView.GetStyle();
		double Inc;
		double RefX1;
		double RefX2;
		double RefY;
		double DataX;

		Inc = 255.0 / PointYs.length;
		DataX = 0.0;
		// Lines are drawn in one pass and marks in a second, so every mark sits on top of the
		// lines.
		for (int i = 0; i < PointYs.length; i++) {
			RefX1 = TheGraph.GetRefXFromDataX(TheView, DataX);
			RefX2 = TheGraph.GetRefXFromDataX(TheView, DataX+Inc);
			RefY  = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
			TheView.DrawRefLine(RefX1, RefY, RefX2, RefY);
			DataX += Inc;
			}
		DataX = 0.0;
		for (int i = 0; i < PointYs.length; i++) {
			RefX1 = TheGraph.GetRefXFromDataX(TheView, DataX);
			RefX2 = TheGraph.GetRefXFromDataX(TheView, DataX+Inc);
			RefY  = TheGraph.GetRefYFromDataY(TheView, PointYs[i]);
			// Square marks at both ends of each band, drawn two pixels larger than the hit
			// tolerance.
			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, PIXEL_TOLERANCE+2, RefX1, RefY, 0.0);
			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, PIXEL_TOLERANCE+2, RefX2, RefY, 0.0);
			DataX += Inc;
			}

		TheView.SetStyle(OldStyle);
		}

	public STOnePredictorCategoricalModel(STHEMI2 NewParent, int NewIndex) throws Exception {
		super(NewParent, NewIndex);
		}

	@Override
	public double[][] SetupModel(double[] Xs, double[] Ys, STRaster BiasRaster) throws Exception {
		// No one is told of the model until it has its points
		IncBlockModelChangedCount();
		double[][] Result = super.SetupModel(Xs, Ys, BiasRaster);
		DecBlockModelChangedCount();
		
            final double[] OccurrenceHistogram = GetOccurrenceHistogram();
            
            int NumPoints = 0;
            if (OccurrenceHistogram != null) {
                NumPoints = OccurrenceHistogram.length;
            }
            // A null histogram gives zero points, otherwise one point per histogram entry;
            // SetNumPoints announces the change through ModelChanged after the block has been
            // lifted.
            SetNumPoints(NumPoints);

	  return(Result);
	}
	@Override
	protected void ModelChanged() throws Exception {
        // Clearing the cache makes the next GetModelYs copy the current PointYs.
        ModelYs = null;
        super.ModelChanged();
        }
	@Override
	public int GetNumPoints() throws Exception {
		int NumPoints = 0;
		
		if(PointXs != null)
			NumPoints = PointXs.length;
		
		return(NumPoints); 
		}
	
	// Set the number of nodes, placing each at x=index
	@Override
	public void SetNumPoints(int NewNumPoints) throws Exception {
		// Example: 4 points give Y values 0.5, 1.0, 1.0, 0.5; with 1 or 2 points every Y stays
		// 0.5, and 0 gives empty arrays.
		PointXs = new double[NewNumPoints];
		PointYs = new double[NewNumPoints];
		for (int i = 0; i < PointXs.length; i++) {
			PointXs[i] = i;
			PointYs[i] = 0.5;
			}
		for (int i = 1; i < PointXs.length-1; i++) {
			PointYs[i] = 1.0;
			}
		ModelChanged();
		}
	
	
	// Set the value of a control point (could be x or y parameter)
	@Override
	protected void SetControlPointValue(STItemGraphXY TheParentGraph, int PointIndex, double DataX, double DataY) throws Exception {

		// Don't allow x-direction perturbation or Y outside [0, 1]
		if(DataY < 0.0)
			DataY = 0.0;
		if(DataY > 1.0)
			DataY = 1.0;
		
		// X is pinned to the point's index whatever was dragged, while Y has been clamped, so a
		// drag to 1.3 stores 1.0.
		DataX = PointIndex;
		PointXs[PointIndex] = DataX;
		PointYs[PointIndex] = DataY;
		ModelChanged();
		}

	
	// Inserting points isn't supported for a categorical model
	@Override
	public void InsertPoint(int Index) throws Exception {
		}

	
	// Deleting points isn't supported for a categorical model
	@Override
	public void DeletePoint() {
		}

	@Override
	public double[] GetModelYs() {
		if(ModelYs == null)
			ModelYs = PointYs.clone();

		return(ModelYs);
		}

	// Refit by setting each point to its histogram count scaled by the maximum count
	@Override
	public void FitModel() throws Exception {
        // Notifications are held while the values change, then ModelChanged is called once after
        // the block is lifted.
        IncBlockModelChangedCount();
        
		final double[] OccurrenceHistogram = GetOccurrenceHistogram();
        final double OccurrenceMaxCount = GetOccurrenceMaxCount();

		for (int i = 0; i < PointYs.length; i++) {
			// The histogram needs an entry for every point; counts 5, 10, 2 with a maximum of 10
			// give Y values 0.5, 1.0, 0.2.
			PointYs[i] = OccurrenceHistogram[i] / OccurrenceMaxCount; 
			}

        DecBlockModelChangedCount();
		ModelChanged();
		}

	@Override
	public int GetNumParameters() {
		// One parameter per category, each category's value.
		int NumParameters = PointXs.length;
		
		return(NumParameters);
	}
	}
