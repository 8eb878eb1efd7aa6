/*
 * Computes Spearman's rank correlation between two rasters and builds a 2D histogram of their rank
 * pairs, then shows both in a dialog. ProcessTile first matches the bounds of the two inputs.
 * ComputeRanks then collects the pixels that are unmasked in both inputs and ranks each list, with
 * tied values sharing their average rank. GetSpearmansProductMomentCoefficient takes the Pearson
 * correlation of those ranks, and CreateRaster bins the rank pairs into a square count matrix. The
 * steps share their results through the RankXs, RankYs, coefficient and output raster fields, so
 * ComputeRanks must run before the other two. ProcessEnd builds panels that read these fields, and
 * GetCoefficient runs only the ranking and coefficient steps.
 */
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
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class STSpearmans extends STTransformRasterCombiner
{
	//=========================================================================
	// Instance variables
	//=========================================================================
	private int							WidthOfMatrix 						= 100;
	/**
	 * Histogram of rank-pair counts written by CreateRaster; it is the raster both displayed and
	 * exported, and it stays unlogged even when the Log box is ticked.
	 */
	private STRaster 					TheOutputRaster						= null;		
	private STItemGraphXY				TheGraph							= null;
	/**
	 * Written by ProcessTile and GetCoefficient and read by ResultsPanel when that panel is built.
	 */
	private double 						SpearmansProductMomentCoefficient  	= 0.0;
	private JCheckBox					LogCheckBox							= null;
	private JComboBox 					ColorRampSelection 					= null;
	/**
	 * Parallel to RankYs: entry i of each array comes from the same pixel, so both always have the
	 * same length.
	 */
	private double[]					RankXs								= null;
	private double[]					RankYs								= null;
	
	//=========================================================================
	// Helper class to keep track of ranks
	//=========================================================================
	private class Rank implements Comparable
	{
		/**
		 * Position of the value in the unsorted input, used to scatter the ranks back after
		 * sorting.
		 */
		int 						OriginalIndex		= 0;
		double 						Value				= 0.0;

		//---------------------------------------------------------------------
		// Orders ranks by their value
		//---------------------------------------------------------------------
		public int compareTo(Object Target)
		{
		int 							Result;
		Rank 							TheTarget;
			
			// Gives ascending order by value and returns 0 for equal values; Arrays.sort on
			// objects is stable, so equal values keep their input order.
			Result = 0;
			TheTarget = (Rank)Target;
			
			if (Value < TheTarget.Value)
				Result = -1;
			else
			{
				if (Value > TheTarget.Value)
					Result = 1;
			}
			return Result;
		}
	}
	

	
	
	//-------------------------------------------------------------------------
	// Returns the rank of each value, equal values sharing their median rank
	//-------------------------------------------------------------------------
	private double[] GetRanks(float[] Values)
	{
	Rank[]						TheRanks			= null;
    double[]					Ranks				= null;
    double[]					FinalRanks			= null;
	int							StartIndex;
	int							EndIndex;
	double						MedianRankValue;
	int							Index;

	
		//---------------------------------------------------------------------
		// Sort the ranks of values
		//---------------------------------------------------------------------
		TheRanks = new Rank[Values.length];
		// Wraps each value with its original index so that sorting does not lose where it came
		// from.
		for (int i = 0; i < Values.length; i++)
		{
			TheRanks[i] = new Rank();
			TheRanks[i].Value = Values[i];
			TheRanks[i].OriginalIndex = i;
		}
		
		// Sort by value
		Arrays.sort(TheRanks);

		//---------------------------------------------------------------------
		// Assign median rank values to all the ones that have the same value.
		//---------------------------------------------------------------------
		Ranks = new double[Values.length];
		// Provisional rank is the sorted position, starting at 0 rather than 1; a constant offset
		// does not change the correlation.
		for (int i = 0; i < Values.length; i++)
			Ranks[i] = i;
		// Scans the sorted values for runs of equal values. For example, {5, 2, 5, 7} sorts to 2,
		// 5, 5, 7 with provisional ranks 0, 1, 2, 3; the run of 5s at positions 1 to 2 both get (1
		// + 2) / 2 = 1.5. With fewer than two values the loop does not run.
		Index = 1;
		while(Index < Values.length)
		{
			// A run starts when a value equals the one before it; only then is the inner scan
			// done.
			if (TheRanks[Index - 1].Value == TheRanks[Index].Value)
			{
				StartIndex = Index - 1;
				EndIndex = Index;
				// Extends the end past every value equal to the run's first value, stopping at the
				// array end.
				while(EndIndex < Values.length && 
					  TheRanks[EndIndex].Value == TheRanks[StartIndex].Value) 
					EndIndex++;
				// Step back to the last equal value
				EndIndex = EndIndex - 1;
				
				// Change the rank values
				MedianRankValue = (Ranks[StartIndex] + Ranks[EndIndex]) / 2.0;
				// Because the provisional ranks within a run are consecutive, the average of the
				// first and last equals the mean of the whole run.
				for (int i = StartIndex; i <= EndIndex; i++)
					Ranks[i] = MedianRankValue;
				// Skips past the run so its values are not rescanned.
				Index = EndIndex + 1;
			}
			else
				Index++;
		}
		
		//---------------------------------------------------------------------
		// Copy ranks to their original locations
		//---------------------------------------------------------------------
		FinalRanks = new double[Values.length];
		// Writes each rank back to its original position, so FinalRanks[i] is the rank of
		// Values[i]; for {5, 2, 5, 7} this gives {1.5, 0, 1.5, 3}.
		for (int i = 0; i < Values.length; i++)
		{
			Index = TheRanks[i].OriginalIndex;
			FinalRanks[Index] = Ranks[i];
		}
		return FinalRanks;
	}
	
	//-------------------------------------------------------------------------
	// Computes the ranks of the unmasked pixels of both inputs
	//-------------------------------------------------------------------------
	private void ComputeRanks(STRaster TheInput1, STRaster TheInput2) throws Exception
	{
	// Get the inputs as matching float rasters
	int 							InputHeightInPixels;
	int 							InputWidthInPixels;
	float[] 						Value1s;
	float[] 						Value2s;
	STRasterStats					TheStats;
	int								NumPixels;
	byte[][]						TheMask1;
	byte[][]						TheMask2;		
	
		//---------------------------------------------------------------------
		// Check the inputs
		//---------------------------------------------------------------------
		TheInput1 = GetMatchingInputRaster(TheInput1, STRaster.DATA_TYPE.FLOAT32, true);
		// Each input is converted to FLOAT32 here, even after ProcessTile has matched their
		// bounds, so the switch below sees the float type.
		TheInput2 = GetMatchingInputRaster(TheInput2, STRaster.DATA_TYPE.FLOAT32, true);
		// Both inputs are walked with the first input's size, which relies on their bounds already
		// matching.
		InputHeightInPixels = TheInput1.GetHeightInPixels();
		InputWidthInPixels = TheInput1.GetWidthInPixels();
		
		//---------------------------------------------------------------------
		// Count how many valid pixels there are in input 1
		//---------------------------------------------------------------------
		TheStats = new STRasterStats();
		TheStats.SetProgressDialogEnabled(false);
		TheStats.ProcessStart();		
		TheStats.ProcessTile(0, TheInput1);
		TheStats.ProcessTile(1, TheInput1);
		TheStats.ProcessEnd();
		NumPixels = (int)TheStats.GetNumPixels();
		Value1s = new float[NumPixels];
		Value2s = new float[NumPixels];
		
		// Get the masks now for two inputs, the bounds of the two images should already match before this
		TheMask1 = TheInput1.GetMaskMatrix();	
		// A null mask means every pixel of that input is taken as valid.
		TheMask2 = TheInput2.GetMaskMatrix();

		// Only FLOAT32 is handled; any other type throws.
		switch(TheInput1.GetDataType())
		{
			case FLOAT32:
			{
			float[][] 					InputMatrix1;
			float[][] 					InputMatrix2;
			int 						PixelCount;
			float						TheValue1;
			float						TheValue2;

				//-------------------------------------------------------------
				// Process the matrixes
				//-------------------------------------------------------------
				InputMatrix1 = TheInput1.GetMatrixOfFloats();
				InputMatrix2 = TheInput2.GetMatrixOfFloats();
				
				//-------------------------------------------------------------
				// Add the valid ones
				//-------------------------------------------------------------
				PixelCount = 0;					
				for (int y = 0; y < InputHeightInPixels; y++)
				{
					for (int x = 0; x < InputWidthInPixels; x++)
					{
						//-----------------------------------------------------
						// If both pixels are not masked
						//-----------------------------------------------------
						if ((TheMask1 == null || TheMask1[y][x] != 0) &&
							(TheMask2 == null || TheMask2[y][x] != 0))							
						{
							TheValue1 = InputMatrix1[y][x];
							TheValue2 = InputMatrix2[y][x];
							Value1s[PixelCount] = TheValue1;
							Value2s[PixelCount] = TheValue2;
							PixelCount++;
						}								
					}
				}
				// Only the pixels read are ranked, not the unused tail of the arrays
				Value1s = com.ZalviVik.Utility.STArrayUtil.ResizeArray(Value1s, PixelCount);
				Value2s = com.ZalviVik.Utility.STArrayUtil.ResizeArray(Value2s, PixelCount);
				break;
			}
			default:
				throw new Exception("Sorry, this data type is not supported");
		}	
		
		//---------------------------------------------------------------------
		// Compute the ranks
		//---------------------------------------------------------------------
		RankXs = GetRanks(Value1s);		
		RankYs = GetRanks(Value2s);
	}


	//-------------------------------------------------------------------------
	// Correlation coefficient of the two sets of ranks
	//-------------------------------------------------------------------------
	private double GetSpearmansProductMomentCoefficient() throws Exception
	{
	double 						Sum1 					= 0.0;
	double 						Sum2 					= 0.0;
	double 						Mean1;
	double 						Mean2;
	double 						SumXY 					= 0.0;
	double 						SumX 					= 0.0;
	double 						SumY 					= 0.0;
	double 						Coeff;

		//---------------------------------------------------------------------
		// Add up all items
		//---------------------------------------------------------------------
		for (int i = 0; i < RankXs.length; i++)
		{
			Sum1 += RankXs[i];
			Sum2 += RankYs[i];
		}
		
		//---------------------------------------------------------------------
		// Find mean for the two sets of values
		//---------------------------------------------------------------------
		Mean1 = Sum1 / (double)RankXs.length;
		Mean2 = Sum2 / (double)RankXs.length;
		
		//---------------------------------------------------------------------
		// Find product moment coefficient
		//---------------------------------------------------------------------
		for (int i = 0; i < RankXs.length; i++)
		{
			// These are the covariance and the two variances of the ranks, without the 1/n factor,
			// which cancels in the ratio.
			SumXY += (RankXs[i] - Mean1) * (RankYs[i] - Mean2);
			SumX += (RankXs[i] - Mean1) * (RankXs[i] - Mean1);
			SumY += (RankYs[i] - Mean2) * (RankYs[i] - Mean2);
		}
		
		//---------------------------------------------------------------------
		// Find final coefficient
		//---------------------------------------------------------------------
		Coeff = SumXY / Math.sqrt(SumX * SumY);
		return Coeff;	
	}

	//-------------------------------------------------------------------------
	// Builds a 2d histogram of the rank pairs
	//-------------------------------------------------------------------------
	private void CreateRaster() throws Exception
	{
		//---------------------------------------------------------------------
		// Allocate and initialize the output
		//---------------------------------------------------------------------		
		TheOutputRaster = new STRaster();
		TheOutputRaster.SetWidthInPixels(WidthOfMatrix);
		TheOutputRaster.SetHeightInPixels(WidthOfMatrix);
		TheOutputRaster.SetBounds(new STBounds(0, 0, WidthOfMatrix, -WidthOfMatrix));		
		TheOutputRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		TheOutputRaster.Allocate();	
		
		//---------------------------------------------------------------------
		// Find value ranges
		//---------------------------------------------------------------------
		double MinX = RankXs[0];
		double MaxX = RankXs[0];
		double MinY = RankYs[0];
		double MaxY = RankYs[0];
		for (int i = 0; i < RankXs.length; i++)
		{
			if (RankXs[i] < MinX)
				MinX = RankXs[i];
			if (RankXs[i] > MaxX)
				MaxX = RankXs[i];
			if (RankYs[i] < MinY)
				MinY = RankYs[i];
			if (RankYs[i] > MaxY)
				MaxY = RankYs[i];
		}
		// The ranges scale the ranks into bins; if every rank in a list is equal, the range is 0,
		// the scaled value is NaN and the int cast gives bin 0.
		double RangeX = MaxX - MinX;
		double RangeY = MaxY - MinY;
		
		//---------------------------------------------------------------------
		// Try to process the ranks now
		//---------------------------------------------------------------------
		float[][] 				OutputBuffer = TheOutputRaster.GetMatrixOfFloats();
		double 					TheValueX;
		double 					TheValueY;
		int 					IndexX;
		int 					IndexY;
		for (int i = 0; i < RankXs.length; i++)
		{
			TheValueX = RankXs[i];
			TheValueY = RankYs[i];
			// Scales a rank into 0..WidthOfMatrix. For example, with ranks 0 to 9 and a width of
			// 100, rank 4.5 gives 0.5 * 100 = 50, and rank 9 gives 100.
			IndexX = (int)(((TheValueX - MinX) / RangeX) * WidthOfMatrix);
			IndexY = (int)(((TheValueY - MinY) / RangeY) * WidthOfMatrix);
			// Only the maximum rank reaches WidthOfMatrix, so it is folded into the last bin
			// rather than leaving the matrix.
			if (IndexX == WidthOfMatrix)
				IndexX = WidthOfMatrix - 1;
			if (IndexY == WidthOfMatrix)
				IndexY = WidthOfMatrix - 1;
			// The X bin is flipped onto the row so higher X ranks land in lower row indices; the Y
			// bin is used directly as the column, and each pair adds 1 to its cell.
			try
			{
				// Out of range indices are ignored
				OutputBuffer[WidthOfMatrix - IndexX - 1][IndexY]++;
			}
			catch(Exception e)
			{
				int zzz = 12;
			}
		}
		
		//---------------------------------------------------------------------
		// Done changing things
		//---------------------------------------------------------------------
		TheOutputRaster.RasterChanged();		
	}	
	
	//-------------------------------------------------------------------------
	// This will calculate the log of the raster, or if log is not selected,
	// this will just show the original data.
	//-------------------------------------------------------------------------
	private void SetupDisplayRaster() throws Exception
	{
		// Before doing either, get the min and maxes.
		TheOutputRaster.GetMinMaxes();
		
		// Get the raster
		STRaster TheDisplayRaster = TheOutputRaster;
		// LogCheckBox is still null on the first call from CorrelationPanel, because the box is
		// created afterwards, so the first display is always unlogged.
		if (LogCheckBox != null && LogCheckBox.isSelected())
			TheDisplayRaster = STCalculator.Log(TheOutputRaster);
			
		// Get the min and max of the display raster
		TheDisplayRaster.GetMinMaxes();

		// Now get the graph and set it up with the current raster
		STRasterGraph TheRasterGraph = (STRasterGraph)TheGraph.GetSubgraph(0);
		TheRasterGraph.SetRaster(TheDisplayRaster);
	}
	
	
	//=========================================================================
	// Panel for the inputs and the matrix width
	//=========================================================================
	private class MySettingsPanel extends STProcessPanel
	{
		//=====================================================================
		// Instance variables
		//=====================================================================
		private STTextFieldControl		WidthOfMatrixTextField			= null;
		private STInputControl			TheInputBox1					= null;
		private STInputControl			TheInputBox2					= null;
		
		public void SetSettingsToUI() throws Exception
		{
			//-----------------------------------------------------------------
			// First add input controls 
			//-----------------------------------------------------------------
			TheInputBox1 = AddInputControl("Input X:", 0);
			TheInputBox2 = AddInputControl("Input Y:", 1);
			
			//-----------------------------------------------------------------
			// Add the width of the ranked 2d matrix
			//-----------------------------------------------------------------
			WidthOfMatrixTextField = AddTextFieldControl("Width of Matrix:", WidthOfMatrix);
			UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception
		{
			//-----------------------------------------------------------------
			// Get inputs
			//-----------------------------------------------------------------
			SetInput(0, TheInputBox1);
			SetInput(1, TheInputBox2);
			
			//-----------------------------------------------------------------
			// Now also set the new matrix width
			//-----------------------------------------------------------------
			WidthOfMatrix = WidthOfMatrixTextField.GetInt();		
		}
	}


	

	//=========================================================================
	// Panel showing the rank matrix
	//=========================================================================
	private class CorrelationPanel extends STProcessPanel
	{

		private void SetupColorRamp() throws Exception
		{
			// Apply it to the graph and raster
			STColorRamp TheColorRamp = (STColorRamp)ColorRampSelection.getSelectedItem();
			STRasterGraph TheRasterGraph = (STRasterGraph)TheGraph.GetSubgraph(0);				
			TheRasterGraph.SetColorRamp(TheColorRamp);
		}
		
		public void SetSettingsToUI() throws Exception
		{
		STPanelForItem 					TheChartPanel;
		JButton							SettingsButton;
		JButton							ExportButton;

			//-----------------------------------------------------------------
			// Create a graph for the 2d correlation matrix
			//-----------------------------------------------------------------
			TheGraph = new STItemGraphXY();
			TheGraph.InsertSubgraph(0, new STRasterGraph());	
			TheGraph.SetXMin(0);
			TheGraph.SetXMax(1.0);
			
			//-----------------------------------------------------------------
			// Install the chart view
			//-----------------------------------------------------------------
			TheChartPanel = new STPanelForItem(10, 10, 500, 300);
			add(TheChartPanel);
			TheChartPanel.SetItem(TheGraph);
			MakeSticky(TheChartPanel, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 40);
			
			//-----------------------------------------------------------------
			// Setup the raster to display
			//-----------------------------------------------------------------
			SetupDisplayRaster();
			
			//-----------------------------------------------------------------
			// Install settings button
			//-----------------------------------------------------------------
			SettingsButton = STGUIUtil.NewButton(10, 310, 100, 23, "Settings...");
			add(SettingsButton);
			MakeSticky(SettingsButton, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 00, 10);			
			SettingsButton.addActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
				STSettingsDialog TheDialog;
						
					// Show chart settings dialog
					TheDialog = TheGraph.NewSettingsDialog(null, true, false);
					TheDialog.setVisible(true);
				}
			});
	
			//-----------------------------------------------------------------
			// Install export button
			//-----------------------------------------------------------------
			ExportButton = STGUIUtil.NewButton(120, 310, 100, 23, "Export");
			add(ExportButton);
			MakeSticky(ExportButton, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 00, 10);			
			ExportButton.addActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
				String					FilePath;
					
					// Saves only when the chooser returns a path; the unlogged count raster is
					// what gets written.
					FilePath = STFileChooser.GetFilePathUsingClass(null, null, STIO.MODE.SAVE, STRaster.class, null);
					if (FilePath != null)
						STFileManager.SaveToFile(FilePath, TheOutputRaster, false, false);
				}
			});
			
			//-----------------------------------------------------------------
			// Add the log checkbox
			//-----------------------------------------------------------------
			LogCheckBox = STGUIUtil.NewCheckBox(240, 310, 70, 23, "Log", false);
			add(LogCheckBox);
			MakeSticky(LogCheckBox, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 00, 10);			
			LogCheckBox.addActionListener(new STActionListener()	
			{
				public void ActionPerformed(ActionEvent arg0) throws Exception
				{
					// Rebuilds the display raster, logged or not, from the current box state, then
					// repaints so the chart shows it.
					SetupDisplayRaster();
					CorrelationPanel.this.repaint();
				}
			});
			
			//-----------------------------------------------------------------
			// Add the color ramp choices
			//-----------------------------------------------------------------
			ColorRampSelection = new JComboBox();
			ColorRampSelection.setBounds(400, 310, 200, 30);
			add(ColorRampSelection);
			MakeSticky(ColorRampSelection, STBaseDialog.STICKY.NONE, STBaseDialog.STICKY.MOVE, 00, 10);			
			STRasterGraph TheRasterGraph = (STRasterGraph)TheGraph.GetSubgraph(0);		
			// Fills the choices with the project's color ramps, using the raster graph's current
			// ramp as the starting selection.
			STApp.GetProject().GetColorRamps().Fill(ColorRampSelection,
													TheRasterGraph.GetColorRamp(), 
													true);
			// Applies the initially selected ramp once before the listener is attached, so the
			// chart starts with the shown choice.
			SetupColorRamp();			ColorRampSelection.addActionListener(new STActionListener()	
			{
				public void ActionPerformed(ActionEvent arg0) throws Exception
				{
					CorrelationPanel.this.SetupColorRamp();
					CorrelationPanel.this.repaint();
				}
			});
			
			//-----------------------------------------------------------------
			// Update bounds
			//-----------------------------------------------------------------
			UpdateBounds();
		}
	
		public void GetSettingsFromUI() throws Exception
		{
		}
	}
	
	
	
	//=========================================================================
	// Panel showing the coefficient
	//=========================================================================
	private class ResultsPanel extends STProcessPanel
	{
		public void SetSettingsToUI() throws Exception
		{
			//-----------------------------------------------------------------
			// Add a control to view the resulting coefficient
			//-----------------------------------------------------------------
			AddValueControl("Coefficient", SpearmansProductMomentCoefficient);
			UpdateBounds();
		}
		
		public void GetSettingsFromUI() throws Exception
		{
		}
	}
	
	
	
	public STBase.PHASE GetPhase() {return(STBase.PHASE.BETA);}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	
	public String GetMenuItemText() {return("Spearmans...");}

	/**
	 * The two inputs are the X and Y rasters; there are no outputs, so results appear only in the
	 * dialog or through export.
	 */
	public int GetNumInputs() {return(2);}
	public int GetNumOutputs() {return(0);}
	
	/**
	 * Every output index gets the same name.
	 */
	public String GetDefaultOutputName(int Index) throws Exception {return("Spearmans");}	
	
	public void ProcessTile(int Cycle, STContent[] Inputs, STContent[] TheOutputs) throws Exception
	{
	STRaster[] TheInputs = new STRaster[]{(STRaster)Inputs[0], (STRaster)Inputs[1]};

		//---------------------------------------------------------------------
		// Just make sure the two inputs have the same bounds
		//---------------------------------------------------------------------
		TheInputs = GetMatchingInputRasters(TheInputs, null, false, true);
		
		//---------------------------------------------------------------------
		// Calculate ranks for the two inputs
		//---------------------------------------------------------------------
		ComputeRanks(TheInputs[0], TheInputs[1]);
		
		//---------------------------------------------------------------------
		// Compute mean and correlation value
		//---------------------------------------------------------------------
		SpearmansProductMomentCoefficient = GetSpearmansProductMomentCoefficient();
		
		//---------------------------------------------------------------------
		// Create the raster representing the ranks of the two inputs as a 2d histogram
		//---------------------------------------------------------------------
		CreateRaster();
	}
	
	//-------------------------------------------------------------------------
	// Name: ProcessEnd
	//-------------------------------------------------------------------------
	public void ProcessEnd() throws Exception
	{
	STSettingsDialog 				TheDialog;
	STContent						TheInput0;
	STContent						TheInput1;
	
	
		// The results dialog is built only when dialogs are enabled; otherwise the results stay in
		// the fields.
		if (GetShowDialogs())
		{
			//-----------------------------------------------------------------
			// Show our results
			//-----------------------------------------------------------------
			TheDialog = new STSettingsDialog(null, false, this, null, false);
			TheInput0 = GetInput(0);
			TheInput1 = GetInput(1);
			// The title names both inputs, in X and Y order.
			TheDialog.setTitle("Spearman's correlation for " + TheInput0.GetName() + ", " + TheInput1.GetName());
			// The Correlation panel builds TheGraph and the display raster, so TheOutputRaster
			// must already exist when it is added.
			TheDialog.AddTabPanel("Correlation", new CorrelationPanel(), true);
			TheDialog.AddTabPanel("Results", new ResultsPanel(), true);
			TheDialog.UpdateBounds();
			TheDialog.setVisible(true);
		}
	}

	public STTransform.TYPE GetTransformType() {return((STTransform.TYPE.STATISTICS));}

		
	//=========================================================================
	// Constructors
	//=========================================================================
	//-------------------------------------------------------------------------
	// Name: STSpearmans
	// Type: Constructor
	// Func: Creates new instance of a Spearman correlation transform.
	//-------------------------------------------------------------------------
	public STSpearmans() throws Exception
	{
		// The name is set once at construction; everything else keeps its field defaults until a
		// run.
		SetName("Spearman's Correlation Coefficient");
	}
	

	//=========================================================================
	// Methods
	//=========================================================================
	public void SetWidthOfMatrix(int NewWidthOfMatrix) {WidthOfMatrix = NewWidthOfMatrix;}
	
	public double GetCoefficient(STRaster Input0, STRaster Input1) throws Exception
	{
		//---------------------------------------------------------------------
		// Calculate ranks for the two inputs
		//---------------------------------------------------------------------
		ComputeRanks(Input0, Input1);
		
		//---------------------------------------------------------------------
		// Compute mean and correlation value
		//---------------------------------------------------------------------
		SpearmansProductMomentCoefficient = GetSpearmansProductMomentCoefficient();
		
		return SpearmansProductMomentCoefficient;
	}
}
