/*
 * Shows one predictor model of an STHEMI2 process as an XY chart item, drawn over three
 * histograms: occurrence frequency, predictor frequency, and their ratio. The item keeps only an
 * index and fetches the model from the process each time it needs it. Mouse presses pick a control
 * point and drags move it. The popup menu and the settings tabs change the model type, the Bezier
 * point count, the fit parameters and which layers are shown. SetupModelItem must insert subgraphs
 * 0, 1 and 2 before ModelSettingsPanel applies its settings, because that panel looks those
 * subgraphs up by index.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;

public class STOnePredictorModelItem extends STItemGraphXY 
{
	/**
	 * Passed to the model's Paint to decide whether its control points are drawn.
	 */
	private boolean ShowModelControlPoints = true;
	/**
	 * When false, Paint skips the model curve but still draws the base graph.
	 */
	private boolean ShowModel = true;
	/**
	 * These three flags choose which subgraphs SetupModelItem inserts, and later set whether those
	 * subgraphs are visible.
	 */
	private boolean ShowOccurrences = true;
	private boolean ShowCovariates = true;
	private boolean ShowFOCOverC = true;
	/**
	 * The owner of every model and model type; all lookups go through it, using MyIndex.
	 */
	private STHEMI2 TheProcess = null;

	/**
	 * Told about model changes through ModelChanged; may be null, which ModelChanged checks.
	 */
	private STOnePredictorPanel TheOnePredictorPanel = null;
	
	/**
	 * Pen colours for subgraph 1 (covariates), subgraph 0 (occurrences) and subgraph 2
	 * (occurrences over covariates).
	 */
	private static final Color COVARIATE_HISTOGRAM_COLOR = new Color(0,140,0,255);
	private static final Color OCCURENCE_HISTOGRAM_COLOR = new Color(200,0,0);
	private static final Color FOCOOVERC_HISTOGRAM_COLOR = new Color(0,0,255,255);

	/**
	 * Edits the model type through the process by index rather than through the model object
	 * itself.
	 */
	public class TypePanel extends STControlPanel
	{
		private STComboBoxControl TypeControl = null;
		@Override
			public void SetSettingsToUI() throws Exception 
			{
				STOnePredictorModel MyModel = GetMyModel();
				if( MyModel != null)
				{
					STHEMI2.MODEL_TYPE Type = TheProcess.GetModelType(MyIndex);
					TypeControl = AddComboBoxControl( "Type:", STHEMI2.MODEL_TYPE.values(), Type);
				}
				UpdateBounds();
			}

		@Override
			public void GetSettingsFromUI() throws Exception 
			{
				STOnePredictorModel MyModel = GetMyModel();
				if( MyModel != null)
				{
					// The process is only told about the type when the choice differs, so
					// confirming the same type makes no SetModelType call.
					STHEMI2.MODEL_TYPE Type = (STHEMI2.MODEL_TYPE)TypeControl.GetSelectedItem();
					if( Type != TheProcess.GetModelType(MyIndex))
					{
						TheProcess.SetModelType(MyIndex, Type);
					}
				}
			}
	}

	
	public class BezierSettingsPanel extends STControlPanel
	{
		private STTextFieldControl NumPointsControl = null;
		@Override
			public void SetSettingsToUI() throws Exception 
			{
				// AddSettingsPanels adds this panel only after an instanceof
				// STOnePredictorBezierModel check, so the cast holds on that path.
				STOnePredictorBezierModel MyModel = (STOnePredictorBezierModel)GetMyModel();
				if( MyModel != null)
				{
					NumPointsControl = AddTextFieldControl( "Number of Points:", MyModel.GetNumPoints());
				}
				UpdateBounds();
			}

		@Override
			public void GetSettingsFromUI() throws Exception 
			{
				STOnePredictorBezierModel MyModel = (STOnePredictorBezierModel)GetMyModel();
				if( MyModel != null)
				{
					int NumPoints = NumPointsControl.GetInt();
					// The setter is called only when the count has changed, so reopening and
					// confirming the dialog leaves the model alone.
					if( NumPoints != MyModel.GetNumPoints())
					{
						MyModel.SetNumPoints(NumPoints);
					}
				}
			}

	}
	
	/**
	 * Builds one NumChecks field and one Range field for each entry of the model's NumChecks
	 * array.
	 */
	public class AutoBezierFitSettingsPanel extends STControlPanel
	{
		private STCheckBoxControl UseFocOverFcControl = null;
		private STTextFieldControl[] NumChecksControls = null;
		private STTextFieldControl[] RangesControls = null;
		@Override
			public void SetSettingsToUI() throws Exception 
			{
				STOnePredictorAutoBezierModel TheModel = (STOnePredictorAutoBezierModel)GetMyModel();
				
				UseFocOverFcControl = AddCheckBoxControl("Use Foc Over Fc:", TheModel.GetUseFocOverFc());
				
				int[] NumChecks = TheModel.GetNumChecks();
				double[] Ranges = TheModel.GetRanges();
				
				NumChecksControls = new STTextFieldControl[NumChecks.length];
				// Both arrays are sized from NumChecks.length, so Ranges is read at the same
				// indices; for example, three checks give six fields, labelled 0 to 2.
				RangesControls = new STTextFieldControl[NumChecks.length];

				for( int i=0; i<NumChecks.length; i++)
				{
					NumChecksControls[i]  = AddTextFieldControl("Number of Checks " + i + ":", NumChecks[i]);
					RangesControls[i] = AddTextFieldControl("Range " + i + ":", Ranges[i]);
				}
				
				UpdateBounds();
			}

		@Override
			public void GetSettingsFromUI() throws Exception 
			{
				STOnePredictorAutoBezierModel TheModel = (STOnePredictorAutoBezierModel)GetMyModel();
				
				TheModel.SetUseFocOverFc(UseFocOverFcControl.GetSelected());

				// The arrays are fetched again, filled from the fields at the same indices as
				// SetSettingsToUI used, and then passed back through the setters.
				int[] NumChecks = TheModel.GetNumChecks();
				double[] Ranges = TheModel.GetRanges();

				for( int i=0; i<NumChecks.length; i++)
				{
					NumChecks[i] = NumChecksControls[i].GetInt();
					Ranges[i] = RangesControls[i].GetDouble();
				}
				
				TheModel.SetNumChecks(NumChecks);
				TheModel.SetRanges(Ranges);
			}

	}

	
	/**
	 * Writes the outer item's Show flags and turns on or off the matching subgraphs.
	 */
	public class ModelSettingsPanel extends STControlPanel
	{
		private STCheckBoxControl ShowModelControl = null;
		private STCheckBoxControl ShowOccurrencesControl = null;
		private STCheckBoxControl ShowCovariatesControl = null;
		private STCheckBoxControl ShowFOCOverCControl = null;
		private STCheckBoxControl ShowModelControlPointsControl = null;

		@Override
			public void SetSettingsToUI() throws Exception 
			{
				ShowModelControlPointsControl = AddCheckBoxControl("Show Model Control Points", ShowModelControlPoints);
				ShowModelControl = AddCheckBoxControl("Show Model", ShowModel);
				ShowOccurrencesControl = AddCheckBoxControl("Show Occurrences", ShowOccurrences);
				ShowCovariatesControl = AddCheckBoxControl("Show Covariates", ShowCovariates);
				ShowFOCOverCControl = AddCheckBoxControl("Show Foc Over Fc", ShowFOCOverC);
				UpdateBounds();
			}

		@Override
			public void GetSettingsFromUI() throws Exception 
			{
				ShowModelControlPoints = ShowModelControlPointsControl.GetSelected();
				ShowModel = ShowModelControl.GetSelected();
				ShowOccurrences = ShowOccurrencesControl.GetSelected();
				ShowCovariates = ShowCovariatesControl.GetSelected();
				ShowFOCOverC = ShowFOCOverCControl.GetSelected();

				// Indices 0, 1 and 2 are the occurrence, covariate and ratio histograms, in the
				// order SetupModelItem inserts them.
				STSubgraph OccurrenceGraph = STOnePredictorModelItem.this.GetSubgraph(0);
				OccurrenceGraph.SetVisible(ShowOccurrences);
				
				STSubgraph CovariateGraph = STOnePredictorModelItem.this.GetSubgraph(1);
				CovariateGraph.SetVisible(ShowCovariates);

				STSubgraph FOCOverCGraph = STOnePredictorModelItem.this.GetSubgraph(2);
				FOCOverCGraph.SetVisible(ShowFOCOverC);

				STOnePredictorModelItem.this.RepaintViews();
			}
	}

	/**
	 * Stays -1 until the constructor sets it.
	 */
	private int MyIndex = -1;
	
	/**
	 * Not cached: each handler gets whatever model the process holds at MyIndex at the moment of
	 * the call.
	 */
	private STOnePredictorModel GetMyModel() throws Exception
	{
		STOnePredictorModel TheModel = null;
		TheModel = TheProcess.GetPredictorModel(MyIndex);
		return TheModel;
	}
	
	/**
	 * The two checks are separate if statements, not an else chain; a model of neither type gets
	 * no tabs.
	 */
	@Override
		public void AddSettingsPanels( STSettingsDialog TheDialog)	throws Exception 
		{
			STOnePredictorModel MyModel = GetMyModel();
			if( MyModel instanceof  STOnePredictorBezierModel)
			{
				TheDialog.AddTabPanel("Settings", new BezierSettingsPanel());
			}
			if( MyModel instanceof  STOnePredictorAutoBezierModel)
			{
				TheDialog.AddTabPanel("Settings", new ModelSettingsPanel());
				TheDialog.AddTabPanel("Fit", new AutoBezierFitSettingsPanel());
			}
		}
	
	protected void AddMenuItems( final java.awt.Container ThePopupMenu ) throws Exception
	{
		STOnePredictorModel MyModel = GetMyModel();
		ThePopupMenu.add( new STItem.STMenuItemExportAsRasterToClipboard() );
		ThePopupMenu.add( new STItem.STMenuItemExportAsRasterToFile() );
		
		// The listener fetches the model again when clicked, not when the menu is built.
		STSystemUtil.AddMenuItem(ThePopupMenu, "", "Fit Curve to Data", new STActionListener() 
			{
			public void ActionPerformed( final ActionEvent evt ) throws Exception
			{
				STOnePredictorModel MyModel = GetMyModel();
				MyModel.FitModel();
			}
			});
		
		STSystemUtil.AddMenuItem(ThePopupMenu, "", "Type...", new STActionListener() 
			{
			public void ActionPerformed( final ActionEvent evt ) throws Exception
			{
				STOnePredictorModel MyModel = GetMyModel();
				// The model itself is given to the dialog, but TypePanel reads and writes the type
				// through the process.
				STSettingsDialog TheDialog = new STSettingsDialog( null, true, MyModel, null, false);
				TheDialog.setTitle("Model Type");
				
				TheDialog.AddTabPanel("Settings", new TypePanel());
				
				TheDialog.setVisible(true);
			}
			});

		// Settings and Help are offered only for the auto-fit Bezier model.
		if( MyModel instanceof STOnePredictorAutoBezierModel)
			{
			STSystemUtil.AddMenuItem(ThePopupMenu, "", "Settings...", new STActionListener() 
				{
				public void ActionPerformed( final ActionEvent evt ) throws Exception
				{
				
				STSettingsDialog TheDialog =  NewSettingsDialog( null, true, false ); 
				TheDialog.setTitle("Bezier Model Settings");
				TheDialog.setVisible(true);
				}
				});
			
			STSystemUtil.AddMenuItem(ThePopupMenu, "", "Help...", new STActionListener() 
				{
				public void ActionPerformed( final ActionEvent evt ) throws Exception
				{
				STOnePredictorModel MyModel = GetMyModel();
				STApp.DisplayHelp( MyModel, null );
				}
				});
			}
		
		if( MyModel instanceof STOnePredictorBezierModel)
		{
			// Offered only when the last MousePressed hit a control point; the listener reads
			// SelectedPoint when clicked.
			if( SelectedPoint != -1)
			{
				STSystemUtil.AddMenuItem(ThePopupMenu, "", "Point Settings...(Unfinished)", new STActionListener() 
					{
					public void ActionPerformed( final ActionEvent evt ) throws Exception
					{
						STOnePredictorModel MyModel = GetMyModel();
						STPointDialog TheDialog = new STPointDialog( null, MyModel, SelectedPoint); 
						TheDialog.setVisible(true);
						RepaintViews();						
					}
					});
			}

			STSystemUtil.AddMenuItem(ThePopupMenu, "", "Insert Point", new STActionListener() 
				{
				public void ActionPerformed( final ActionEvent evt ) throws Exception
				{
				STOnePredictorModel MyModel = GetMyModel();
				if( MyModel != null)
				{
					MyModel.InsertPoint(1);
				}
				}
				});
		}
	}
	
	/**
	 * The model decides whether the move concerns it, for example hovering over a point; otherwise
	 * the cursor goes back to the default.
	 */
	public boolean MouseMoved( final STView TheView, final java.awt.event.MouseEvent TheEvent )throws Exception
	{			
		boolean Used = false;
		
		STOnePredictorModel MyModel = GetMyModel();
		if( MyModel != null)
		{
			Used = MyModel.MouseMoved( TheView, this, TheEvent );
		}
		
		if( ! Used )
		{
			TheView.SetCursor( java.awt.Cursor.getDefaultCursor());
		}
		return Used;
	}
	
	/**
	 * Index of the control point hit by the last press, or -1 for none; MouseDragged and the popup
	 * menu read it.
	 */
	private int SelectedPoint = -1;
	
	public boolean MousePressed( final STView TheView, final java.awt.event.MouseEvent TheEvent )throws Exception
	{			
		boolean Used = false;
		
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

		// An 8-pixel hit radius turned into reference units with the horizontal scale only.
		double Tolerance = TheView.GetRefWidthFromPixelWidth(8.0);
		
		STOnePredictorModel MyModel = GetMyModel();
		if( MyModel != null)
		{
			// Each press overwrites the selection, so pressing away from every point clears it; if
			// there is no model, the old value is kept.
			SelectedPoint = MyModel.InPoint( TheView, this, RefX, RefY, Tolerance);
		}
		
		 // Used is still false here, so the right-click check runs on every press.
		 if( ! Used )
		 {
		 Used = CheckForRightClick( TheView, TheEvent );
		 }
		 
		 // A hit point marks the event as used even when the right-click check returned false.
		 if( SelectedPoint != -1)
		 {
		 Used = true;			 
		 RepaintViews();
		 }				 

		return Used;
	}
	
	private void SetControlPointValue( STItemGraphXY TheParentGraph, int PointIndex, double DataX, double DataY) throws Exception
	{
		STOnePredictorModel MyModel = GetMyModel();
		if( MyModel != null)
		{
			MyModel.SetControlPointValue( TheParentGraph, PointIndex, DataX, DataY);
		}
	}
	
	
	/**
	 * With a point selected, the cursor is turned from reference coordinates into data coordinates
	 * and the point moves there; otherwise the base class handles the drag.
	 */
	public boolean MouseDragged( final STView TheView, final java.awt.event.MouseEvent TheEvent )throws Exception
	{
		boolean Used = false;
			
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

		if( SelectedPoint != -1)
		{
			double DataX = GetDataXFromRefX(TheView, RefX);
			double DataY = GetDataYFromRefY(TheView, RefY);
			
			SetControlPointValue( this, SelectedPoint, DataX, DataY);
			
			RepaintViews();
			Used = true;
		}

		if( ! Used )
		{
			// The base class's return value is discarded, so this method still returns false in
			// that case.
			super.MouseDragged( TheView, TheEvent );
		}
		return Used;
	}

	/**
	 * Always forwards to the base class and returns false; SelectedPoint is not cleared here, so
	 * the point stays selected until the next press.
	 */
	public boolean MouseReleased( final STView TheView, final java.awt.event.MouseEvent TheEvent )throws Exception
	{			
		boolean Used = false;

		 if( ! Used )
		 {
			 super.MouseReleased( TheView, TheEvent );
		 }
		return Used;
	}

	public void Paint(final STView TheView) throws Exception 
	{
		// The base class draws the histograms first, so the model curve is drawn on top of them.
		super.Paint(TheView);

		// The style is saved and restored so that style changes made in the model's Paint do not
		// carry into later drawing on this view.
		STStyle OldStyle = TheView.GetStyle();
		
		
		STOnePredictorModel MyModel = GetMyModel();
		if( MyModel != null && ShowModel)
		{
			MyModel.Paint( TheView, this, ShowModelControlPoints);
		}
		
		TheView.SetStyle(OldStyle);
	}

	
	public STOnePredictorModelItem( STOnePredictorPanel NewCorvariatePanel, STHEMI2 NewHEMI2, int NewIndex ) throws Exception
	{
		// The fields must be set before GetMyModel, which reads TheProcess and MyIndex.
		TheProcess = NewHEMI2;
		TheOnePredictorPanel = NewCorvariatePanel;
		MyIndex = NewIndex;
		
		STOnePredictorModel MyModel = GetMyModel();
		if( MyModel != null )
		{
			// Gives the model a link back to this item.
			MyModel.SetPanel(this);
		}
	}

	/**
	 * The Caller argument is ignored; the change is only passed on to the panel.
	 */
	public void ModelChanged(Object Caller) throws Exception
	{
		if( TheOnePredictorPanel != null )
		{
			TheOnePredictorPanel.ModelChanged();
		}
	}
	
	/**
	 * Inserts only the histograms whose Show flags are on, at fixed indices 0, 1 and 2. Only the
	 * occurrence histogram is set to bars; the others keep their default type. The X range is then
	 * set to the covariate minimum and maximum.
	 */
	static public void SetupModelItem( STOnePredictorModelItem ModelItem, STOnePredictorModel MyModel) throws Exception
	{
		if( ModelItem.ShowOccurrences )
		{
			double[] OccurrenceFrequency = MyModel.GetOccurrenceFrequency();
			ModelItem.InsertSubgraph(0,OccurrenceFrequency);
			STSubgraph ModelGraph = ModelItem.GetSubgraph(0);
			ModelGraph.SetType(SUBGRAPH.BAR);
			STStyle TheStyle = ModelGraph.GetStyle();
			TheStyle.SetPenColor(OCCURENCE_HISTOGRAM_COLOR);
			ModelGraph.SetStyle(TheStyle);
		}
		
		if( ModelItem.ShowCovariates )
		{
			double[] PredictorFrequency = MyModel.GetPredictorFrequency();
			ModelItem.InsertSubgraph(1,PredictorFrequency);
			
			STSubgraph ModelGraph = ModelItem.GetSubgraph(1);
			STStyle TheStyle = ModelGraph.GetStyle();
			TheStyle.SetPenColor(COVARIATE_HISTOGRAM_COLOR);
			ModelGraph.SetStyle(TheStyle);
		}
		
		if( ModelItem.ShowFOCOverC )
		{
			double[] GetOccurrencesOverCovariateFrequency = MyModel.GetOccurrencesOverCovariateFrequency();
			ModelItem.InsertSubgraph(2,GetOccurrencesOverCovariateFrequency);
			STSubgraph ModelGraph = ModelItem.GetSubgraph(2);
			STStyle TheStyle = ModelGraph.GetStyle();
			TheStyle.SetPenColor(FOCOOVERC_HISTOGRAM_COLOR);
			ModelGraph.SetStyle(TheStyle);
		}
		
		ModelItem.SetXMin( MyModel.GetCovariateMin());
		ModelItem.SetXMax( MyModel.GetCovariateMax());
	}

	static public void SetupROCItem( STItemGraphXY ROCItem) throws Exception
	{
		// 256 samples of i/255 run from 0.0 to 1.0; for example, i = 128 gives about 0.502.
		double[] Temp = new double[256];
		for( int i=0; i<256; i++)
		{
			Temp[i] = ((double)i)/255.0;
		}
		ROCItem.InsertSubgraph(0,Temp);
			
		STSubgraph ROCGraph = ROCItem.GetSubgraph(0);
		STStyle TheStyle = ROCGraph.GetStyle();
		TheStyle.SetPenColor(java.awt.Color.RED);
		ROCGraph.SetStyle(TheStyle);
			
		// The X range 0 to 255 matches the sample indices, so the samples draw as a straight line
		// from 0 to 1.
		ROCItem.SetXMin( 0.0);
		ROCItem.SetXMax( 255.0);
	}


}
