package com.ZalviVik.RasterExtension;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STRasterGraph;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.Raster.STTransformRasterCombiner;
import com.ZalviVik.RasterTransform.STCalculator;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Combines two rasters into a square matrix of joint value counts and Pearson's coefficient. It
 * has no pipeline outputs, so results live in fields and are shown by the dialog built in
 * ProcessEnd.
 */
public class STPearsons extends STTransformRasterCombiner {

	// private fields
	private int				WidthOfMatrix				= 100;
	private STRaster		TheOutputRaster				= null;
	private STItemGraphXY	TheGraph					= null;
	/**
	 * Set by ProcessTile and only read by ResultsPanel, so it holds the value from the most recent
	 * run.
	 */
	private double			PearsonsProductMomentCoefficient	= 0.0;
	private JCheckBox		LogCheckBox					= null;
	private JComboBox 		ColorRampSelection 			= null;

	/**
	 * Puts the output raster, or its log if selected, into the graph.
	 * 
	 * @throws Exception
	 */
	private void SetupDisplayRaster() throws Exception {
		// setup
		STRaster	TheDisplayRaster = TheOutputRaster;
		
		// LogCheckBox is still null the first time CorrelationPanel calls this, because the box is
		// created afterwards, so the first display is always the raw counts.
		if ((LogCheckBox != null) && LogCheckBox.isSelected()) {
			// get log version of output
			TheDisplayRaster = STCalculator.Log(TheOutputRaster);
		}
		
		// setup raster input to graph
		STRasterGraph			TheRasterGraph = (STRasterGraph)TheGraph.GetSubgraph(0);
		// Only the graph gets the log version; TheOutputRaster keeps the raw counts, which is what
		// Export saves.
		TheRasterGraph.SetRaster(TheDisplayRaster);
	}

	/**
	 * 
	 * <code>MySettingsPanel</code> will display the input and settings.
	 */
	private class MySettingsPanel extends STProcessPanel {

		// private fields
		private STTextFieldControl	WidthOfMatrixTextField	= null;
		private STInputControl		TheInputBox1			= null;
		private STInputControl		TheInputBox2			= null;

		@Override
		public void SetSettingsToUI() throws Exception {
			// setup input to raster positions
			TheInputBox1 = AddInputControl("Input 1:", 0);
			// Slots 0 and 1 line up with Inputs[0] and Inputs[1] in ProcessTile.
			TheInputBox2 = AddInputControl("Input 2:", 1);

			// width of matrix
			WidthOfMatrixTextField = AddTextFieldControl("Width of Matrix:",
			        WidthOfMatrix);

			// update
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox1);
			SetInput(1, TheInputBox2);
			// The width takes effect on the next Correlation call, where it sets both dimensions
			// of the output matrix.
			WidthOfMatrix = WidthOfMatrixTextField.GetInt();
		}
	}
	
	/**
	 * Shows the correlation matrix as a chart.
	 */
	private class CorrelationPanel extends STProcessPanel {
		
		/**
		 * ColorRampSelection must already be filled, and its selected item must be an STColorRamp
		 * for the cast to hold.
		 */
		private void SetupColorRamp() throws Exception {
			// get color ramp
			STColorRamp			TheColorRamp = (STColorRamp)ColorRampSelection.getSelectedItem();
	
			// setup raster input to graph
			STRasterGraph		TheRasterGraph = (STRasterGraph)TheGraph.GetSubgraph(0);
			TheRasterGraph.SetColorRamp(TheColorRamp);
		}

		@Override
		public void SetSettingsToUI() throws Exception {
			// create item graph
			TheGraph = new STItemGraphXY();
			// Subgraph 0 must stay an STRasterGraph, because SetupDisplayRaster and SetupColorRamp
			// both cast index 0.
			TheGraph.InsertSubgraph(0, new STRasterGraph());
			TheGraph.SetXMin(0.0);
			TheGraph.SetXMax(1.0);
			
			// add control
			STPanelForItem		TheChartPanel = new STPanelForItem(10, 10, 500, 300);
			add(TheChartPanel);
			TheChartPanel.SetItem(TheGraph);
			MakeSticky(TheChartPanel, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 40);

			// setup raster
			SetupDisplayRaster();
			
			// create a Settings... button to show Settings Dialog again
			JButton SettingsButton = STGUIUtil.NewButton(10, 310, 100, 23, "Settings...");
			add(SettingsButton);
			MakeSticky(SettingsButton, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 10);
			SettingsButton.addActionListener(new STActionListener() {
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception {
					// Opens the graph's own settings, not this process's settings.
					STSettingsDialog	TheDialog = TheGraph.NewSettingsDialog(null, true, false);
					TheDialog.setVisible(true);					
				}
			});
			
			// create a Export... button to show Save dialog
			JButton ExportButton = STGUIUtil.NewButton(120, 310, 100, 23, "Export");
			add(ExportButton);
			MakeSticky(ExportButton, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 10);
			ExportButton.addActionListener(new STActionListener() {
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception {
					// ask user where to save
					String		FilePath = STFileChooser.GetFilePathUsingClass(
							null, null, STIO.MODE.SAVE, STRaster.class, null);
					
					// see if user selected a path
					if (FilePath != null) {
						// save raster to file
						STFileManager.SaveToFile(FilePath, TheOutputRaster, false, false);
					}
				}
			});
			
			// Log Check box
			LogCheckBox = STGUIUtil.NewCheckBox(240, 310, 70, 23, "Log", false);
			add(LogCheckBox);
			MakeSticky(LogCheckBox, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 10);
			LogCheckBox.addActionListener(new STActionListener() {
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception {
					// redo raster
					SetupDisplayRaster();
					// Swapping the graph's raster does not redraw by itself, so the panel is
					// repainted here.
					repaint();
				}
			});
			
			// color selection combo box
			ColorRampSelection = new JComboBox<STColorRamp>();
			ColorRampSelection.setBounds(400, 310, 200, 30);
			add(ColorRampSelection);
			MakeSticky(ColorRampSelection, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 0, 10);

			// get the raster graph
			STRasterGraph	TheRasterGraph = (STRasterGraph)TheGraph.GetSubgraph(0);
			
			// fill with ramps from project, plus the one currently set for graph
			STApp.GetProject().GetColorRamps().Fill(ColorRampSelection,
					TheRasterGraph.GetColorRamp(), true);
			
			// set color ramp
			SetupColorRamp();
			
			// cause the ramp to be updated if user changed selection
			ColorRampSelection.addActionListener(new STActionListener() {
				@Override
				public void ActionPerformed(ActionEvent evt) throws Exception {
					// set newly selected color ramp
					SetupColorRamp();
					
					// redraw chart
					repaint();
				}
			});
			
			// update
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
		}
	}
	
	/**
	 * Shows the resulting coefficient.
	 */
	private class ResultsPanel extends STProcessPanel {
		
		@Override
		public void SetSettingsToUI() throws Exception {
			AddValueControl("Coefficient", PearsonsProductMomentCoefficient);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
		}
	}

	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		// do parent
		super.AddSettingsPanels(TheDialog);

		// add settings
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	@Override
	public String GetMenuItemText() {
		return "Pearsons...";
	}

	@Override
	public int GetNumInputs() {
		return 2;
	}

	@Override
	public int GetNumOutputs() {
		// Zero outputs means nothing is written downstream; the count matrix and coefficient are
		// kept in fields instead.
		return 0;
	}

	@Override
	public void ProcessTile(int Cycle, STContent[] Inputs, STContent[] TheOutputs)
			throws Exception {
		// do process
		Correlation((STRaster) Inputs[0], (STRaster) Inputs[1]);
		
		// find PMCC
		PearsonsProductMomentCoefficient = GetPearsonsProductMomentCoefficient(
				(STRaster) Inputs[0], (STRaster) Inputs[1]);
	}

	@Override
	public void ProcessEnd() throws Exception {
		// if we should show dialogs
		if (GetShowDialogs()) {
			// create dialog and add pages
			STSettingsDialog	TheDialog = new STSettingsDialog(null, false, this, null, false);
			// Built only after processing ends, so it reads the fields ProcessTile filled in.
			STContent			TheInput0 = GetInput(0);
			STContent			TheInput1 = GetInput(1);
			TheDialog.setTitle("Correlation for " + TheInput0.GetName() + ", " +
					TheInput1.GetName());
			TheDialog.AddTabPanel("Correlation", new CorrelationPanel(), true);
			TheDialog.AddTabPanel("Results", new ResultsPanel(), true);
			TheDialog.UpdateBounds();
			TheDialog.setVisible(true);
		}
	}

	@Override
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.STATISTICS;
	}

	public STPearsons() throws Exception {
		// set name
		SetName("Pearsons");
	}

	/**
	 * 'Correlation' fills a square output matrix with counts of how often each
	 * pair of (scaled) values occurs at the same pixel in the two inputs.
	 * 
	 * @throws Exception
	 */
	public void Correlation(STRaster TheInput1, STRaster TheInput2)
			throws Exception {
		// do setup and error checking
		TheInput1 = GetMatchingInputRaster(TheInput1,
				STRaster.DATA_TYPE.FLOAT32, true);
		TheInput2 = GetMatchingInputRaster(TheInput2,
				STRaster.DATA_TYPE.FLOAT32, true);
		int InputHeightInPixels = TheInput1.GetHeightInPixels();
		int InputWidthInPixels = TheInput1.GetWidthInPixels();

		// setup output raster
		TheOutputRaster = new STRaster();
		TheOutputRaster.SetWidthInPixels(WidthOfMatrix);
		TheOutputRaster.SetHeightInPixels(WidthOfMatrix);
		// One map unit per cell with y running downward. For a width of 100 the bounds run from 0
		// to 100 in x and from 0 to -100 in y.
		TheOutputRaster.SetBounds(new STBounds(0.0, 0.0, WidthOfMatrix, -WidthOfMatrix));
		TheOutputRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		TheOutputRaster.Allocate();

		// get range of each input
		double[][] MinMax1 = TheInput1.GetMinMaxes();
		double[][] MinMax2 = TheInput2.GetMinMaxes();
		double Min1 = MinMax1[0][0];
		double Max1 = MinMax1[0][1];
		double Min2 = MinMax2[0][0];
		double Max2 = MinMax2[0][1];
		// A constant input gives a range of zero, so the index division below is not finite; the
		// int cast and the clamps then put every value on an edge cell.
		double Range1 = Max1 - Min1;
		double Range2 = Max2 - Min2;
		
		// find mask
		byte[][]			TheMask1 = TheInput1.GetMaskMatrix();
		byte[][]			TheMask2 = TheInput2.GetMaskMatrix();

		// process depending on type of input
		switch (TheInput1.GetDataType()) {
		case FLOAT32:
			float[][] InputMatrix1 = TheInput1.GetMatrixOfFloats();
			float[][] InputMatrix2 = TheInput2.GetMatrixOfFloats();
			float[][] OutputBuffer = TheOutputRaster.GetMatrixOfFloats();
			for (int y = 0; y < InputHeightInPixels; y++) {
				for (int x = 0; x < InputWidthInPixels; x++) {
					// get pixel values
					float TheValue1 = InputMatrix1[y][x];
					float TheValue2 = InputMatrix2[y][x];

					// convert value to position within matrix
					int Index1 = (int) ((TheValue1 - Min1) / (Range1) * WidthOfMatrix);
					int Index2 = (int) ((TheValue2 - Min2) / (Range2) * WidthOfMatrix);

					// if not masked
					if (((TheMask1 == null) || (TheMask1[y][x] != 0))
							&& ((TheMask2 == null) || (TheMask2[y][x] != 0))) {
						// index out of range (no effect)
						if ((Index1 < 0) ||
								(Index2 < 0) ||
								(Index1 >= WidthOfMatrix) ||
								(Index1 >= WidthOfMatrix)) {
							int i = 12;
						}
						if (Index1 < 0) Index1 = 0;
						if (Index1 >= WidthOfMatrix) Index1 = WidthOfMatrix - 1;
						if (Index2 < 0) Index2 = 0;
						if (Index2 >= WidthOfMatrix) Index2 = WidthOfMatrix - 1;

						// count this pair of values
						OutputBuffer[WidthOfMatrix - Index1 - 1][Index2] += 1.0f;
					}
				}
			}

			// tell raster that the data has changed
			TheOutputRaster.RasterChanged();
			break;

		default:
			// throw exception for non-supported data type
			throw new Exception(
					"Sorry, this data type is not supported");
		}
	}
	
	/**
	 * Finds Pearson's product-moment correlation coefficient of the two inputs.
	 *
	 * @throws Exception
	 */
	public double GetPearsonsProductMomentCoefficient(STRaster TheInput1,
			STRaster TheInput2) throws Exception {
		// do error checking
		TheInput1 = GetMatchingInputRaster(TheInput1,
				STRaster.DATA_TYPE.FLOAT32, true);
		TheInput2 = GetMatchingInputRaster(TheInput2,
				STRaster.DATA_TYPE.FLOAT32, true);

		// find mean of each matrix, over pixels not masked in either input
		double Mean1 = 0.0;
		double Mean2 = 0.0;

		// get size of input
		int InputHeightInPixels = TheInput1.GetHeightInPixels();
		int InputWidthInPixels = TheInput1.GetWidthInPixels();
		
		// find mask
		byte[][]			TheMask1 = TheInput1.GetMaskMatrix();
		byte[][]			TheMask2 = TheInput2.GetMaskMatrix();

		// setup
		double				Numerator = 0.0;
		double				SumSquares1 = 0.0;
		double				SumSquares2 = 0.0;

		// process depending on type of input
		switch (TheInput1.GetDataType()) {
		case FLOAT32:
			float[][] InputMatrix1 = TheInput1.GetMatrixOfFloats();
			float[][] InputMatrix2 = TheInput2.GetMatrixOfFloats();
			long NumUnmasked = 0;
			for (int y = 0; y < InputHeightInPixels; y++) {
				for (int x = 0; x < InputWidthInPixels; x++) {
					// if not masked
					if (((TheMask1 == null) || (TheMask1[y][x] != 0))
							&& ((TheMask2 == null) || (TheMask2[y][x] != 0))) {
						Mean1 += InputMatrix1[y][x];
						Mean2 += InputMatrix2[y][x];
						NumUnmasked++;
					}
				}
			}
			Mean1 /= NumUnmasked;
			Mean2 /= NumUnmasked;
			for (int y = 0; y < InputHeightInPixels; y++) {
				for (int x = 0; x < InputWidthInPixels; x++) {
					// if not masked
					if (((TheMask1 == null) || (TheMask1[y][x] != 0))
							&& ((TheMask2 == null) || (TheMask2[y][x] != 0))) {
						// get pixel values
						float	TheValue1 = InputMatrix1[y][x];
						float	TheValue2 = InputMatrix2[y][x];
						
						// find deltas from mean
						double		Delta1 = TheValue1 - Mean1;
						double		Delta2 = TheValue2 - Mean2;
						
						// add to numerator
						Numerator += (Delta1 * Delta2);
						
						// add to sum of squares
						SumSquares1 += (Delta1 * Delta1);
						SumSquares2 += (Delta2 * Delta2);
					}
				}
			}
			
			// find coefficient
			double		Coefficient = Numerator /
					Math.sqrt(SumSquares1 * SumSquares2);
			
			return(Coefficient);

		default:
			// throw exception for non-supported data type
			throw new Exception(
					"Sorry, this data type is not supported");
		}
	}
}
