package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Utility.STStringUtil;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * One column of the predictors panel (STPredictorsPanel): the views of one predictor, one per row.
 * Row 0 shows the predictor raster, row 1 its response model (STOnePredictorModelItem, with the
 * occurrence and predictor histograms), row 2 the model's ROC curve, row 3 the map of this
 * predictor's model and row 4 its statistics. The row components are placed on the predictors
 * panel, which lays them out through Resized.
 */
public class STOnePredictorPanel
{
	/**
	 * Must equal the number of rows Setup fills; Resized reads one entry of RowHeights per row.
	 */
	private static final int NUM_ROWS = 5;
	/**
	 * Width passed to CreateMap for the map shown in row 3.
	 */
	private static final int MAP_WIDTH = 256;

	private STPredictorsPanel TheSettingsPanel = null;
	private int MyIndex = -1;

	private JComponent[] TheRows = null;
	private STItemRaster PredictorItem = null;
	private STOnePredictorModelItem ModelItem = null;
	private STItemGraphXY ROCItem = null;
	private STItemRaster MapItem = null;
	private JLabel StatsLabel = null;

	/**
	 * Must be called before Setup or GetName, because both reach the process through the settings
	 * panel and use NewIndex to pick the input and the predictor model.
	 */
	public void SetSettingsPanel(STPredictorsPanel NewSettingsPanel, int NewIndex)
	{
		TheSettingsPanel = NewSettingsPanel;
		MyIndex = NewIndex;
	}

	private STHEMI2 GetProcess()
	{
		// The panel's object must be an STHEMI2; any other object makes this cast throw.
		return (STHEMI2)TheSettingsPanel.GetObject();
	}

	/**
	 * Name of the predictor layer, shown as the column title.
	 */
	public String GetName() throws Exception
	{
		return GetProcess().GetInput(MyIndex).GetName();
	}

	/**
	 * Builds the row views and adds them to the predictors panel.
	 */
	public void Setup() throws Exception
	{
		STHEMI2 TheProcess = GetProcess();
		// The model can be null, in which case the model item is not filled and UpdateResults
		// leaves rows 2 to 4 empty.
		STOnePredictorModel MyModel = TheProcess.GetPredictorModel(MyIndex);

		TheRows = new JComponent[NUM_ROWS];

		STPanelForItem ThePanel = new STPanelForItem();
		PredictorItem = new STItemRaster();
		PredictorItem.SetType(STItemRaster.TYPE.FIT);
		STLayerRaster TheLayer = (STLayerRaster)TheProcess.GetInput(MyIndex);
		PredictorItem.SetRaster(TheLayer.GetRaster());
		ThePanel.SetItem(PredictorItem);
		TheRows[0] = ThePanel;

		ThePanel = new STPanelForItem();
		ModelItem = new STOnePredictorModelItem(this, TheProcess, MyIndex);
		if (MyModel != null)
		{
			STOnePredictorModelItem.SetupModelItem(ModelItem, MyModel);
		}
		ThePanel.SetItem(ModelItem);
		TheRows[1] = ThePanel;

		ThePanel = new STPanelForItem();
		ROCItem = new STItemGraphXY();
		STOnePredictorModelItem.SetupROCItem(ROCItem);
		ThePanel.SetItem(ROCItem);
		TheRows[2] = ThePanel;

		ThePanel = new STPanelForItem();
		MapItem = new STItemRaster();
		MapItem.SetType(STItemRaster.TYPE.FIT);
		ThePanel.SetItem(MapItem);
		TheRows[3] = ThePanel;

		StatsLabel = new JLabel();
		StatsLabel.setVerticalAlignment(JLabel.TOP);
		TheRows[4] = StatsLabel;

		for (int i = 0; i < NUM_ROWS; i++)
		{
			TheSettingsPanel.add(TheRows[i]);
		}

		// Called only after all five rows exist, because it writes to ROCItem, MapItem and
		// StatsLabel.
		UpdateResults();
	}

	/**
	 * Puts the current ROC, map and statistics of the model into rows 2 to 4.
	 */
	private void UpdateResults() throws Exception
	{
		STOnePredictorModel MyModel = GetProcess().GetPredictorModel(MyIndex);
		if (MyModel != null)
		{
			STSubgraph ROCGraph = ROCItem.GetSubgraph(0);
			// If the subgraph or the model's ROC is missing, the graph keeps whatever data it had
			// before.
			if (ROCGraph != null)
			{
				double[] ROC = MyModel.GetROC();
				if (ROC != null)
				{
					ROCGraph.SetData(ROC);
				}
			}

			MapItem.SetRaster(MyModel.CreateMap(MAP_WIDTH));

			StatsLabel.setText("<html>Parameters: " + MyModel.GetNumParameters()
					+ "<br>-Log likelihood: " + STStringUtil.FormatDouble(MyModel.GetLogLikelyhood(), 100, 2)
					+ "<br>AIC: " + STStringUtil.FormatDouble(MyModel.GetAIC(), 100, 2)
					+ "<br>AUC: " + STStringUtil.FormatDouble(MyModel.GetAUC(), 100, 4) + "</html>");
		}
	}

	/**
	 * Places the rows in the column that starts at Left, Top, one row under the other.
	 */
	public void Resized(int Left, int Top, int Width, int[] RowHeights)
	{
		// Until Setup has run there are no rows, so this and SetItemVisible do nothing.
		if (TheRows != null)
		{
			int RowTop = Top;
			for (int i = 0; i < TheRows.length; i++)
			{
				// RowHeights needs at least one entry per row. For example, Top 10 and heights 100
				// and 200 put row 0 at 10 and row 1 at 110.
				TheRows[i].setBounds(Left, RowTop, Width, RowHeights[i]);
				RowTop += RowHeights[i];
			}
		}
	}

	public void SetItemVisible(int RowIndex, boolean Visible)
	{
		if (TheRows != null)
		{
			TheRows[RowIndex].setVisible(Visible);
		}
	}

	/**
	 * Called by the model item when the user changes the model.
	 */
	public void ModelChanged() throws Exception
	{
		// Errors are reported here rather than thrown, so the panel below is still repainted.
		try
		{
			UpdateResults();
			ROCItem.RepaintViews();
			MapItem.RepaintViews();
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		TheSettingsPanel.repaint();
	}
}
