/*
 * Reads every sample frame of a WAV file into one interleaved array, divides each sample by a
 * calibration factor, and shows one bar chart per audio channel in a dialog with horizontal zoom,
 * vertical zoom and a time scroll bar. The constructor loads the data. SetRun then builds one
 * chart per channel, and each chart's GetValues pulls its own channel out of the interleaved
 * array. The horizontal position and the zoom state are dialog fields shared by every chart:
 * FirstVisibleEntry, EntriesPerLine and VerticalScale. UpdateScrollBar maps them onto
 * TimeScrollBar, and NumBlocks mutes the scroll bar's listener while the code changes the bar
 * itself. ResizeCharts stacks the visible charts, and menu items toggle charts or subgraphs on and
 * off.
 */
package com.ZalviVik.Wav;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STPopupMenu;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.StreamFlow.STTimeSeriesTypes;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class STWavDialog extends STBaseDialog {

	/**
	 * Pixel gap used between stacked charts in ResizeCharts and as the offset of the rotated axis
	 * labels in paint.
	 */
	private static final int PAD = 4;

	/**
	 * ToggleChartVisible uses a constant's ordinal as the index into TheCharts, so
	 * DISCHARGE_PRECIP (ordinal 0) selects the first channel's chart.
	 */
	public enum TIMES_SERIES_CHART_TYPE{
		DISCHARGE_PRECIP ("Discharge and precip"),
		WATER_VOLUME ("Water Volume"),
		CHANNEL_WATER_SOURCE ("Channel Water Source"),
		ET ("ET");

		private String Name;
		TIMES_SERIES_CHART_TYPE(String  NewName){
			Name = NewName;
		}
	}

	/**
	 * Nesting counter for code-driven updates. While it is nonzero,
	 * TimeScrollBarAdjustmentValueChanged ignores events, so the setMaximum and setValue calls in
	 * UpdateScrollBar do not feed back into FirstVisibleEntry. SetSettingsToUI and
	 * GetSettingsFromUI only act when it is zero.
	 */
	private int NumBlocks = 0;
	/**
	 * Sized to NumChannels in SetRun; NumCharts counts the slots AddChart has filled so far.
	 */
	private STTimeSeriesChart[] TheCharts = null;
	private int NumCharts = 0;
	/**
	 * Counts samples across all channels, not frames. InputRows grows by doubling and can be
	 * longer than its data, so this count bounds the valid part.
	 */
	private int TotalInputRows = 0;
	/**
	 * Stride of the interleaved data. It stays 1 until the constructor reads the channel count
	 * from the file.
	 */
	private int NumChannels = 1;
	/**
	 * Interleaved samples: channel c of frame f sits at f*NumChannels + c. After loading, the
	 * values are already divided by the calibration factor.
	 */
	private double[] InputRows = null;
	/**
	 * Samples per horizontal pixel column. It starts at 1 and is halved or doubled by the zoom
	 * buttons, so it stays a power of two.
	 */
	private int EntriesPerLine = 1;
	/**
	 * Per-channel sample index shown at the left edge of the plot. The scroll handler sets it to
	 * scroll value times EntriesPerLine.
	 */
	private int FirstVisibleEntry = 0;
	/**
	 * Multiplier on pixels-per-unit for bar graphs, the left-axis tick values and the reference
	 * line. Vertical zoom halves or doubles it.
	 */
	private double VerticalScale = 1.0;
	/**
	 * Largest calibrated sample magnitude, found during loading.
	 */
	private double MaxHeight = 0.0;
	/**
	 * When true, bars and MaxHeight use magnitudes, so negative samples draw upward like positive
	 * ones.
	 */
	private boolean UseAbsoluteValues = true;

	/**
	 * Static, so every chart in every dialog paints with the same colors.
	 */
	public static Color ChartBackgroundColor = new Color(0, 0, 0);
	public static Color DateColor = new Color(0xFF, 0xFF, 0xFF);
	public static Color YAxisTextColor = new Color(0xFF, 0xFF, 0xFF);
	public static Color CurrentTimeColor = new Color(0xC8, 0x00, 0x00);
	public static Color ChartOutlineColor = new Color(0xFF, 0xFF, 0xFF);
	
	
	/**
	 * Check-box menu item bound to one subgraph of one chart. Toggling it shows or hides that
	 * subgraph through SetSubgraphVisible.
	 */
	private class MyMenuItem extends JCheckBoxMenuItem{
		private MyMenuItem ThisObject;
		private int SubgraphIndex = -1;
		private STTimeSeriesChart TheChart = null;
		
		//____________________________________________________________________________________________________________________________________________________
		public MyMenuItem(STTimeSeriesChart NewChart, int NewIndex, String Name, boolean State){
			super(Name, State);
			TheChart = NewChart;
			SubgraphIndex = NewIndex;
			ThisObject = this;
			
            this.setText(Name);
            this.addActionListener(new STActionListener(){
            	public void ActionPerformed(ActionEvent TheEvent) throws Exception{
            	}
            });
            this.addItemListener(new ItemListener(){
            	public void itemStateChanged(ItemEvent e){
                    // The item listener runs after the state change, so getState returns the new
                    // selection for both check and uncheck.
                    boolean TheState = ThisObject.getState();
                    TheChart.SetSubgraphVisible(SubgraphIndex, TheState);            		
            	}
            });
		}
	}

	//____________________________________________________________________________________________________________________________________________________
	private class MyTreeMouseAdapter extends MouseAdapter{

		private STTimeSeriesChart TheChart = null;
		/**
		 * Created on the first right-click and reused for later clicks.
		 */
		private STPopupMenu PanelPopupMenu;

		public void mousePressed(MouseEvent TheEvent){
			try{
				// Only the right button (BUTTON3) opens the popup, placed at the click point in
				// the chart's own coordinates.
				if(TheEvent.getButton() == MouseEvent.BUTTON3){
					if(PanelPopupMenu == null){
						PanelPopupMenu = new STPopupMenu();
					}
					PanelPopupMenu.show(TheChart, TheEvent.getX(), TheEvent.getY());
				}
			}catch(Exception e){
				STReport.Error(e);
			}
		}

		public void mouseEntered(MouseEvent evt){
		}

		public void mouseExited(MouseEvent evt){
		}

		public void mouseReleased(MouseEvent evt){
		}

		public MyTreeMouseAdapter(STTimeSeriesChart NewChart){
			TheChart = NewChart;
		}		
	}

	//____________________________________________________________________________________________________________________________________________________
	
	private class Subgraph{
		
		/**
		 * Chooses whether this subgraph's MaxValue feeds LeftValueMax or RightValueMax in the
		 * chart's GetValues.
		 */
		public boolean LeftAxis;
		public STTimeSeriesTypes.TIMES_SERIES_TYPE TheType;
		public int Index;
		public boolean Visible = true;
		public int StrokeWidth;
		public boolean IsBarGraph;
		public Color TheColor;
		public double[] TheDataValues;
		/**
		 * Largest signed value in TheDataValues. Set by SetDataValues and read by GetValues to
		 * build the axis maximum.
		 */
		public double MaxValue;
		/**
		 * When false, GetValues loads data into this subgraph only on the chart's first call,
		 * before Initialized is set.
		 */
		public boolean NeedsUpdates;
		/**
		 * Exclusive end index for the paint methods, set to the full data length.
		 */
		public int EndIndex; 

		public Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE NewType, boolean NewIsBarGraph, int NewWidth, Color NewColor, boolean NewLeftAxis, int NewIndex, boolean NewNeedsUpates){
			TheType = NewType;
			IsBarGraph = NewIsBarGraph;
			StrokeWidth = NewWidth;
			TheColor = NewColor;
			LeftAxis = NewLeftAxis;
			Index  = NewIndex;
			NeedsUpdates = NewNeedsUpates;
		}

		/**
		 * Keeps the given array by reference and takes element 1 of FindMinMax's result as
		 * MaxValue. Paint reads the array directly afterwards.
		 */
		public void SetDataValues(STTimeSeriesChart TheChart, double[] NewDataValues){

			TheDataValues = NewDataValues;
			EndIndex = NewDataValues.length;
			double[] MinMax = STArrayUtil.FindMinMax(TheDataValues);
			MaxValue = MinMax[1]; 
		}
	}

	//____________________________________________________________________________________________________________________________________________________
	private void AddChart(TIMES_SERIES_CHART_TYPE TheType){
		// The field initializer of Channel reads NumCharts before the increment below, so the
		// first chart built gets channel 0, the second channel 1, and so on. The fixed bounds are
		// a default; ResizeCharts replaces them. The content pane uses a null layout, so bounds
		// are the only placement.
		STTimeSeriesChart ChartPanel = new STTimeSeriesChart(TheType);
		ChartPanel.setBorder(BorderFactory.createEtchedBorder());
		ChartPanel.setMaximumSize(new java.awt.Dimension(32767, 200));
		ChartPanel.setName("");
		ChartPanel.setLayout(null);
		getContentPane().add(ChartPanel);
		ChartPanel.setBounds(10, 10, 1040, 140);
		TheCharts[NumCharts] = ChartPanel;
		NumCharts++;
	}

	//____________________________________________________________________________________________________________________________________________________
	private class STTimeSeriesChart extends JPanel{

		private final TIMES_SERIES_CHART_TYPE TheType;
		private boolean Visible = false;
		/**
		 * Pixels reserved at the bottom of the panel for the rotated x tick labels. Plot height is
		 * the panel height minus this value.
		 */
		private final int XAxisHeight = 100;
		/**
		 * Pixels reserved at the left for the y axis. Plot width is the panel width minus this
		 * value, and the paint methods offset x by the same 50.
		 */
		private final int YAxisWidth = 50;
		private final int DATE_WIDTH = 100;
		/**
		 * Set at the end of the first GetValues. After that, subgraphs with NeedsUpdates false
		 * keep the data they already have.
		 */
		private boolean Initialized = false;

		private String LeftYAxisLabel = null;
		/**
		 * Largest MaxValue among the visible left-axis subgraphs. It is the denominator of every
		 * vertical scale in paint.
		 */
		private double LeftValueMax = 0.0;

		private String RightYAxisLabel = null;
		private double RightValueMax = 0.0;

		private Subgraph[] TheSubgraphs;
		// The channel this chart shows: charts are added one a channel, in channel order
		private final int Channel = NumCharts;

		//____________________________________________________________________________________________________________________________________________________
		public TIMES_SERIES_CHART_TYPE GetType(){
			return TheType;
		}

		//____________________________________________________________________________________________________________________________________________________
		private void PaintLineGraph(Graphics TheGraphics, int SubgraphIndex, double MaxValue, int StartIndex){

			// Draws a polyline with one pixel column per EntriesPerLine samples. Heights scale by
			// ChartHeight/MaxValue, without VerticalScale.
			double[] TheArray = TheSubgraphs[SubgraphIndex].TheDataValues;
			int EndIndex = TheSubgraphs[SubgraphIndex].EndIndex;

			if(TheArray != null){
				Rectangle TheBounds = getBounds();
				int ChartPanelHeight = TheBounds.height;
				int ChartPanelWidth = TheBounds.width;
				int ChartHeight = ChartPanelHeight - XAxisHeight;
				int ChartWidth = ChartPanelWidth  - YAxisWidth;

				double HeightFactor = (double)ChartHeight/MaxValue;

				// Number of pixel columns is the remaining samples divided by samples per column,
				// capped at the plot width. Example: 10000 samples from 0 with EntriesPerLine 4
				// gives 2500, capped to 990 on a 1040-pixel panel.
				int NumSegments = (EndIndex - StartIndex)/EntriesPerLine;
				if(NumSegments > ChartWidth){
					NumSegments = ChartWidth;
				}
				int LastY = STBase.Round(TheArray[0]);
				int EntryIndex = StartIndex;

				for(int X = EntriesPerLine; X < NumSegments; X++){
					// Advances only while the next sample stays inside EndIndex. Once the data
					// runs out, the remaining columns draw nothing.
					if(EntryIndex + EntriesPerLine + 1 < EndIndex){
						EntryIndex += EntriesPerLine;
						double Value = TheArray[EntryIndex];
						int Y = STBase.Round(HeightFactor*Value);
						// The +50 skips the y-axis strip. y is measured upward from the
						// ChartHeight baseline, so larger values sit higher.
						TheGraphics.drawLine(X+50-1, ChartHeight - LastY, X+50, ChartHeight - Y);
						LastY = Y;
					}
				}
			}
		}

		//____________________________________________________________________________________________________________________________________________________
		private void PaintBarGraph(Graphics TheGraphics, int SubgraphIndex, double MaxValue, int StartIndex){

			double[] TheArray = TheSubgraphs[SubgraphIndex].TheDataValues;
			int EndIndex = TheSubgraphs[SubgraphIndex].EndIndex;

			if(TheArray != null){
				Rectangle TheBounds = getBounds();
				int ChartPanelHeight = TheBounds.height;
				int ChartPanelWidth = TheBounds.width;
				int ChartHeight = ChartPanelHeight - XAxisHeight;
				int ChartWidth = ChartPanelWidth  - YAxisWidth;

				// Pixels per data unit. Example: a 140-pixel panel gives ChartHeight 40; with
				// MaxValue 2.0 and VerticalScale 1 that is 20 px per unit, so a sample of 1.5
				// draws a 30-pixel bar.
				double HeightFactor = (double)ChartHeight/MaxValue*VerticalScale;

				int NumSegments = (EndIndex - StartIndex)/EntriesPerLine;
				if(NumSegments > ChartWidth){
					NumSegments = ChartWidth;
				}
				int EntryIndex = StartIndex;

				// Each column draws the largest value (a magnitude if UseAbsoluteValues) of the
				// EntriesPerLine samples it covers, as a line from the baseline, so peaks stay
				// visible when zoomed out. Example: with EntriesPerLine 4 and samples -0.9, 0.2,
				// 0.5, -0.1, the column height is 0.9.
				for(int X = 0; X < NumSegments; X++){
					double LocalMaxValue = TheArray[EntryIndex];
					if(UseAbsoluteValues){ LocalMaxValue = Math.abs(LocalMaxValue); }
					for(int Index = 0; Index < EntriesPerLine; Index++){
						// The highest index read is StartIndex + NumSegments*EntriesPerLine - 1.
						// The floor division above keeps it below EndIndex, and a StartIndex past
						// EndIndex makes NumSegments zero or negative, so the loop does not run.
						double Temp = TheArray[EntryIndex + Index];
						if(UseAbsoluteValues){ Temp = Math.abs(Temp); }
						if(Temp > LocalMaxValue){
							LocalMaxValue = Temp;
						}
					}
					int PixelHeight = STBase.Round(HeightFactor*LocalMaxValue);
					TheGraphics.drawLine(X+50, ChartHeight - PixelHeight, X+50, ChartHeight);
					EntryIndex += EntriesPerLine;
				}
			}
		}

		//____________________________________________________________________________________________________________________________________________________
		public void paint(Graphics TheGraphics){

			// Hidden charts skip all drawing; SetVisible also shrinks them to zero size.
			if(Visible){
				Graphics2D TheGraphics2D = (Graphics2D) TheGraphics;
				Rectangle TheBounds = getBounds();
				int ChartPanelHeight = TheBounds.height;
				int ChartPanelWidth = TheBounds.width;
				int ChartHeight = ChartPanelHeight - XAxisHeight;
				int ChartWidth = ChartPanelWidth  - YAxisWidth;

				TheGraphics.setColor(ChartBackgroundColor);
				TheGraphics.fillRect(0, 0, ChartPanelWidth, ChartPanelHeight);

				TheGraphics.setColor(Color.BLACK);

				// Saved so each rotated label can start from the untransformed state, and restored
				// after the labels are drawn.
				AffineTransform SavedTransform = TheGraphics2D.getTransform();

				TheGraphics.setColor(DateColor);
				TheGraphics.setColor(Color.BLACK);

				//Draw the subgraphs
				for(int SubgraphIndex = 0; SubgraphIndex < TheSubgraphs.length; SubgraphIndex++){

					Subgraph TheSubgraph = TheSubgraphs[SubgraphIndex];
					if(TheSubgraph.Visible){
						TheGraphics2D.setStroke(new BasicStroke(TheSubgraph.StrokeWidth));
						TheGraphics.setColor(TheSubgraph.TheColor);
						if(TheSubgraph.IsBarGraph){
							// All subgraphs scale against LeftValueMax; RightValueMax only appears
							// in the right axis text.
							PaintBarGraph(TheGraphics, SubgraphIndex, LeftValueMax, FirstVisibleEntry);
						}else{
							PaintLineGraph(TheGraphics, SubgraphIndex, LeftValueMax, FirstVisibleEntry);
						}
					}
				}
				// Back to a 1-pixel stroke so labels, ticks and the frame do not inherit a
				// subgraph's width.
				TheGraphics2D.setStroke(new BasicStroke(1));

				//Draw Axis text
				TheGraphics.setColor(YAxisTextColor);
				// The left label is rotated -90 degrees so it reads bottom to top. Translating to
				// mid-height and drawing at -TextWidth/2 centers it vertically.
				if(LeftYAxisLabel != null){
					int TextWidth = TheGraphics.getFontMetrics().stringWidth(LeftYAxisLabel);
					AffineTransform NewTransform = (AffineTransform)SavedTransform.clone();
					NewTransform.translate(10  + PAD, ChartPanelHeight/2);
					NewTransform.rotate(-Math.PI/2);
					TheGraphics2D.setTransform(NewTransform);
					TheGraphics.drawString(LeftYAxisLabel, -TextWidth/2, 0);

					String MaxString = String.format("%.3f", LeftValueMax);
					TextWidth = TheGraphics.getFontMetrics().stringWidth(MaxString);

					NewTransform = (AffineTransform)SavedTransform.clone();
					// After the -90 degree rotation the text runs upward from its origin. Starting
					// at y = TextWidth + PAD makes the max value end PAD pixels below the top.
					NewTransform.translate(10  + PAD, TextWidth + PAD);
					NewTransform.rotate(-Math.PI/2);
					TheGraphics2D.setTransform(NewTransform);
					TheGraphics.drawString(MaxString, 0, 0);
				}
				// The right label is rotated +90 degrees near the right edge so it reads top to
				// bottom, again centered on mid-height.
				if(RightYAxisLabel != null){
					int TextWidth = TheGraphics.getFontMetrics().stringWidth(RightYAxisLabel);
					AffineTransform NewTransform = (AffineTransform)SavedTransform.clone();
					NewTransform.translate(ChartPanelWidth - PAD  - 10, ChartPanelHeight/2);
					NewTransform.rotate(Math.PI/2);
					TheGraphics2D.setTransform(NewTransform);
					TheGraphics.drawString(RightYAxisLabel, -TextWidth / 2, 0);

					String MaxString = String.format("%.3f", RightValueMax);
					TextWidth = TheGraphics.getFontMetrics().stringWidth(MaxString);

					NewTransform = (AffineTransform)SavedTransform.clone();
					NewTransform.translate(ChartPanelWidth - PAD - 10, PAD);
					NewTransform.rotate(Math.PI/2);
					TheGraphics2D.setTransform(NewTransform);
					TheGraphics.drawString(MaxString, 0, 0);
				}
				TheGraphics2D.setTransform(SavedTransform);

				//Draw ruler tick marks
				TheGraphics.setColor(Color.BLACK);

				//Bottom Axis
				TheGraphics.setColor(YAxisTextColor);
				SavedTransform = TheGraphics2D.getTransform();

				// One tick label every 12 pixels, showing the sample index at that column.
				// Example: with FirstVisibleEntry 1000 and EntriesPerLine 4, tick 3 sits 36 pixels
				// into the plot and reads 1000 + 3*4*12 = 1144.
				int XAxisTickSpacing = 12;
				String Text = Integer.toString(FirstVisibleEntry);
				// The width of the first label positions every tick, so longer later labels are
				// not re-centered.
				int TextWidth = TheGraphics.getFontMetrics().stringWidth(Text);

				int NumTicks = ChartWidth/XAxisTickSpacing;
				for(int i = 0; i < NumTicks; i++){
					AffineTransform  NewTransform = (AffineTransform)SavedTransform.clone();
					NewTransform.translate(YAxisWidth + i*XAxisTickSpacing, ChartHeight + XAxisHeight - TextWidth);
					NewTransform.rotate(-Math.PI/2);
					TheGraphics2D.setTransform(NewTransform);
					Text = Integer.toString(FirstVisibleEntry + i * EntriesPerLine*XAxisTickSpacing);
					TheGraphics.drawString(Text, -TextWidth/2, 0);
				}

				TheGraphics2D.setTransform(SavedTransform);
				TheGraphics.setColor(Color.BLACK);

				// Same pixels-per-unit as the bar graphs, including VerticalScale, so the tick
				// values match bar heights.
				double HeightFactor = (double)ChartHeight/LeftValueMax*VerticalScale;

				//Left Axis
				TheGraphics.setColor(YAxisTextColor);
				SavedTransform = TheGraphics2D.getTransform();
				int YAxisTickSpacing = 12;
				String Text1 = Integer.toString(FirstVisibleEntry);
				int TextWidth1 = TheGraphics.getFontMetrics().stringWidth(Text1);

				NumTicks = ChartHeight/YAxisTickSpacing;
				for(int i = 0; i < NumTicks; i++){
					AffineTransform NewTransform = (AffineTransform)SavedTransform.clone();
					NewTransform.translate(10, ChartHeight - YAxisTickSpacing*i);
					TheGraphics2D.setTransform(NewTransform);
					// Converts the tick's pixel height back to a data value and truncates it to an
					// int. Example: with HeightFactor 20, the tick 12 pixels up gives 0.6 and
					// reads "0".
					int Value = (int)(YAxisTickSpacing*i/HeightFactor);
					Text1 = Integer.toString(Value);
					TheGraphics.drawString(Text1, 10 - TextWidth1/2, 0);
				}

				TheGraphics2D.setTransform(SavedTransform);
				TheGraphics.setColor(Color.BLACK);

				TheGraphics.setColor(CurrentTimeColor);

				//Draw reference line at the MinPa level
				double MinPa = 31.62277660168379;
				// Pixel row of the fixed MinPa value under the bar scale. Values above the plot
				// range give a negative row, which falls outside the panel.
				int Y = ChartHeight - (int)(MinPa*HeightFactor);

				TheGraphics.setColor(Color.RED);
				// Runs from the end of the y-axis strip to x = ChartWidth.
				TheGraphics.drawLine(YAxisWidth, Y, ChartWidth, Y);

				//Draw frame
				TheGraphics.setColor(ChartOutlineColor);
				// The outline covers only the plot area above the x-label strip.
				TheGraphics.drawRect(0, 0, ChartPanelWidth - 2, ChartHeight - 2);
			}
		}

		//____________________________________________________________________________________________________________________________________________________
		public STTimeSeriesChart(TIMES_SERIES_CHART_TYPE NewType){

			// Every chart starts with a single left-axis bar subgraph with NeedsUpdates false, so
			// its data is loaded once by the first GetValues. The mouse adapter gives it the
			// right-click popup.
			TheType = NewType;

			TheSubgraphs = new Subgraph[1];
			TheSubgraphs[0] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.WEATHER_PRECIPITATION, true, 2, new Color(200, 200, 200), true, -1, false);
			LeftYAxisLabel = "Pa";
			addMouseListener(new MyTreeMouseAdapter(this));
		}

		//____________________________________________________________________________________________________________________________________________________
		public void GetValues(){

			// Reset first so hidden subgraphs, skipped below, no longer affect the axis maxima.
			LeftValueMax  = 0.0;
			RightValueMax = 0.0;

			for(int SubgraphIndex = 0; SubgraphIndex < TheSubgraphs.length; SubgraphIndex++){

				Subgraph TheSubgraph = TheSubgraphs[SubgraphIndex];
				if(TheSubgraph == null){
					int i = 12;
				}
				if(TheSubgraph.Visible){

					// Data is copied into the subgraph on the first call, and on later calls only
					// for subgraphs that ask for updates.
					if(!Initialized || TheSubgraph.NeedsUpdates){
						if(InputRows != null){
							// The chart's own channel, taken out of the interleaved frames
							double[] ChannelRows = new double[TotalInputRows/NumChannels];
							// Example: with 2 channels and TotalInputRows 6, the chart for channel
							// 1 gets InputRows[1], [3] and [5]. The integer division drops any
							// incomplete final frame.
							for(int i = 0; i < ChannelRows.length; i++) ChannelRows[i] = InputRows[i*NumChannels + Channel];
							TheSubgraph.SetDataValues(this, ChannelRows);
						}
					}

					double MaxValue = TheSubgraph.MaxValue;

					if(TheSubgraph.LeftAxis){
						if(LeftValueMax < MaxValue){
							LeftValueMax = MaxValue;
						}
					}else{
						if(RightValueMax < MaxValue){
							RightValueMax = MaxValue;
						}
					}
				}
			}
			// Re-syncs the scroll bar after data may have changed the sample count.
			UpdateScrollBar();

			Initialized = true;
		}

		//____________________________________________________________________________________________________________________________________________________
		public boolean IsInitialized(){
			return Initialized;
		}

		//____________________________________________________________________________________________________________________________________________________
		public void SetVisible(boolean NewVisible){

			// A hidden chart collapses to zero bounds so it takes no space. A shown chart gets the
			// default bounds until ResizeCharts stacks it.
			Visible = NewVisible;
			if(Visible){
				setBounds(10, 10, 1040, 140);
			}else{
				setBounds(0, 0, 0, 0);
			}
			repaint();
		}

		//____________________________________________________________________________________________________________________________________________________
		public boolean GetVisible(){
			return Visible;
		}

		//____________________________________________________________________________________________________________________________________________________
		public void ToggleVisible(){

			if(Visible){
				SetVisible(false);
			}else{
				SetVisible(true);
			}
		}

		//____________________________________________________________________________________________________________________________________________________
		public void SetSubgraphVisible(int Index, boolean NewVisible){
			// Only repaints. The axis maxima keep their old values until GetValues runs again.
			TheSubgraphs[Index].Visible = NewVisible;
			repaint();
		}
	}

	//____________________________________________________________________________________________________________________________________________________
	public void ZoomIn(){
		// Halves samples per column, stopping at 1. FirstVisibleEntry is unchanged, so the left
		// edge stays on the same sample.
		if(EntriesPerLine > 1){
			EntriesPerLine /= 2;
			UpdateScrollBar();
			repaint();
		}
	}

	//____________________________________________________________________________________________________________________________________________________
	public void ZoomOut(){
		// Doubles samples per column with no upper bound. UpdateScrollBar disables scrolling once
		// everything fits.
		EntriesPerLine *= 2;
		UpdateScrollBar();
		repaint();
	}

	//____________________________________________________________________________________________________________________________________________________
	public void VerticalZoomIn(){
		// Halving VerticalScale halves bar heights and the reference line height, and doubles the
		// tick values at each pixel height.
		VerticalScale /= 2.0;
		repaint();
	}
	
	//____________________________________________________________________________________________________________________________________________________
	public void VerticalZoomOut(){
		VerticalScale *= 2.0;
		repaint();
	}
	
	//____________________________________________________________________________________________________________________________________________________
	private void UpdateScrollBar(){

		// Compares the pixel columns the data needs with the scroll bar's width in pixels.
		// Example: 44100 samples per channel at EntriesPerLine 32 need 1378 columns; against a
		// 920-pixel bar, scrolling is enabled with maximum 1378, visible amount 920 and value
		// FirstVisibleEntry/32.
		int ScrollBarWidth = TimeScrollBar.getWidth();
		int NumValuesToDisplay = TotalInputRows/NumChannels/EntriesPerLine;

		if(NumValuesToDisplay < ScrollBarWidth){
			TimeScrollBar.setEnabled(false);
			// Everything fits, so the view snaps back to the first sample.
			FirstVisibleEntry = 0;
		}else{
			// Guards the setMaximum and setValue calls, which fire adjustment events that would
			// otherwise overwrite FirstVisibleEntry.
			NumBlocks++;
			TimeScrollBar.setEnabled(true);
			int MissingDisplayValues = NumValuesToDisplay - ScrollBarWidth;
			TimeScrollBar.setMaximum(NumValuesToDisplay);
			// Converts the left-edge sample index into column units, the unit the scroll bar
			// counts in.
			double CurrentScrollPosition = FirstVisibleEntry/EntriesPerLine;
			TimeScrollBar.setValue((int)CurrentScrollPosition);
			TimeScrollBar.setVisibleAmount(ScrollBarWidth);
			NumBlocks--;
		}
	}

	//____________________________________________________________________________________________________________________________________________________
	private void GetValues(){
		// Each chart recomputes its maxima and scroll state; one repaint of the dialog then shows
		// them all.
		for(int i = 0; i < NumCharts; i++){
			TheCharts[i].GetValues();
		}
		repaint();
	}

	//____________________________________________________________________________________________________________________________________________________
	private void ResizeCharts(){

		// Keeps 90 pixels at the bottom for the controls, splits the rest among the visible charts
		// minus 20 each, and stacks them from y = 10 with PAD between. Example: dialog height 600
		// gives 510; with 2 visible charts each is 235 high and the second starts at y = 249.
		Rectangle TheParentBounds = getBounds();

		int AvailableHeight = TheParentBounds.height - 90;
		int NumVisibleCharts = 0;
		for(int i = 0; i < NumCharts; i++){
			if(TheCharts[i].GetVisible()){
				NumVisibleCharts++;
			}
		}
		int ChartHeight = 0;
		if(NumVisibleCharts > 0){
			ChartHeight = (AvailableHeight / NumVisibleCharts) - 20;
			int ChartWidth = TheParentBounds.width - 40;
			int Y = 10;
			for(int i = 0; i < NumCharts; i++){
				if(TheCharts[i].GetVisible()){
					TheCharts[i].setBounds(10, Y, ChartWidth, ChartHeight);
					Y += ChartHeight + PAD;
				}
			}
		}
	}

	//____________________________________________________________________________________________________________________________________________________
	private void ToggleChartVisible(TIMES_SERIES_CHART_TYPE TheType){
		// The enum ordinal is the chart index, so each constant toggles the chart in the matching
		// slot.
		int ChartIndex = TheType.ordinal();
		TheCharts[ChartIndex].ToggleVisible();
		ResizeCharts();
		repaint();
	}

	//____________________________________________________________________________________________________________________________________________________
	public void SetSettingsToUI() throws Exception{

		// Runs the MakeSticky calls for the scroll bars and zoom buttons inside the NumBlocks
		// guard, then lays the charts out through Resized.
		if(NumBlocks == 0){
			NumBlocks++;
			MakeSticky(TimeScrollBar, STICKY.SIZE, STICKY.MOVE, 10, 10);
			MakeSticky(ChartZoomIn, STICKY.NONE, STICKY.MOVE, 10, 10);
			MakeSticky(ChartZoomOut, STICKY.NONE, STICKY.MOVE, 10, 10);

			MakeSticky(HeightScrollBar, STICKY.MOVE, STICKY.SIZE, 10, 10);
			MakeSticky(VerticalZoomIn, STICKY.MOVE, STICKY.NONE, 10, 10);
			MakeSticky(VerticalZoomOut, STICKY.MOVE, STICKY.NONE, 10, 10);

			NumBlocks--;
		}
		Resized();
	}

	//____________________________________________________________________________________________________________________________________________________
	public void GetSettingsFromUI() throws Exception{
		if(NumBlocks == 0){
			NumBlocks++;
			NumBlocks--;
		}
	}

	//____________________________________________________________________________________________________________________________________________________
	public void Resized() throws Exception{
		// The base class adjusts its own components first; the charts are then restacked to the
		// new size.
		super.Resized();
		ResizeCharts();
	}

	//____________________________________________________________________________________________________________________________________________________
    public STWavDialog(java.awt.Frame parent, boolean modal, String FilePath) {
        // initComponents must run first: UpdateScrollBar, reached through SetRun, reads
        // TimeScrollBar.
        super(parent, modal, null);
        initComponents();
        UpdateBounds();        
        
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);

        File TheFile = new File(FilePath);
		try{
			// Any failure while reading is printed and construction continues, so the charts are
			// built from whatever was loaded, with NumChannels left at 1 if the header was never
			// read.
			WavFile wavFile = WavFile.openWavFile(TheFile);
			wavFile.display();  
			// Get the number of audio channels in the wav file
            int numChannels = wavFile.getNumChannels();
            NumChannels = numChannels;
			// Holds up to 100 frames, interleaved by channel, per readFrames call.
			double[] buffer = new double[100 * numChannels];
			// One min and max a channel
			double[] min = new double[numChannels];
			java.util.Arrays.fill(min, Double.MAX_VALUE);
			double[] max = new double[numChannels];
			java.util.Arrays.fill(max, Double.MIN_VALUE);
			int framesRead;
			InputRows = new double[100*numChannels];
			TotalInputRows = 0;
			do{
				framesRead = wavFile.readFrames(buffer, 100);  
				// One doubling always suffices. InputRows.length is at least 100*numChannels,
				// which is at least framesRead*numChannels, and TotalInputRows never exceeds the
				// length, so the new length covers both.
				if(InputRows.length < TotalInputRows + framesRead*numChannels){
					InputRows = STArrayUtil.ResizeArray(InputRows, InputRows.length*2);
				}
				for(int s = 0; s < framesRead * numChannels; s++){
					InputRows[TotalInputRows++] = buffer[s];
					// Each block starts on a frame boundary, so s % numChannels is the sample's
					// channel.
					if(buffer[s] > max[s % numChannels])max[s % numChannels] = buffer[s];
					if(buffer[s] < min[s % numChannels])min[s % numChannels] = buffer[s];
				}
			}while(framesRead != 0);

			wavFile.close();
			for(int c = 0; c < numChannels; c++) System.out.printf("Channel %d Min: %f, Max: %f\n", c + 1, min[c], max[c]);
			
			//Convert to SPL
			double CalbrationFactor = 94.121729819051;
			double[] SPLInDB = new double[TotalInputRows];

			MaxHeight = 0.0;
			for(int i = 0; i < TotalInputRows;i++){
				// Calibrated values overwrite InputRows in place; these are what the charts
				// display.
				InputRows[i] = InputRows[i]/CalbrationFactor;
				double Value = InputRows[i];
				if(UseAbsoluteValues){
					Value = Math.abs(Value);
				}
				if(Value  > MaxHeight){
					MaxHeight = Value;
				}
				if(Value < 0){
					Value  = .000001;
				}
				double AbsData = Math.abs(Value);
				// Decibels relative to 0.000001: 20*log10(|v|/0.000001). Example: v = 0.001 gives
				// log10(1000) = 3, so 60 dB.
				double LogRatio = Math.log10(AbsData/.000001);
				double ValueDB = 20 * LogRatio;
				
				SPLInDB[i] = ValueDB;
			}
			for(int c = 0; c < numChannels; c++) System.out.printf("Channel %d Min: %f, Max: %f\n", c + 1, min[c], max[c]);

        }catch (Exception e) {
            System.err.println(e);
        }
			
		JMenu TheMenu = new JMenu();
		TheMenu.setText("Charts");
		menuBar.add(TheMenu);
		// Toggles TheCharts[0], the first channel's chart.
		STSystemUtil.AddMenuItem(TheMenu, "", "Discharge and Precipitation", new STActionListener(){
			public void ActionPerformed(ActionEvent evt) throws Exception{
				ToggleChartVisible(TIMES_SERIES_CHART_TYPE.DISCHARGE_PRECIP);
			}
		});
    	
	    // Runs after loading, when NumChannels and InputRows are already set.
	    SetRun();
    }

    //____________________________________________________________________________________________________________________________________________________
    public void SetRun(){

		// One chart a channel; the array is sized for them, so another AddChart call would
		// overflow it.
		TheCharts = new STTimeSeriesChart[NumChannels];
		for(int c = 0; c < NumChannels; c++){
			AddChart(TIMES_SERIES_CHART_TYPE.DISCHARGE_PRECIP);
			// Visible charts get their default bounds here; UpdateBounds and ResizeCharts then set
			// the final layout.
			TheCharts[c].SetVisible(true);
		}
		UpdateBounds();
		// Must follow the chart creation above: it fills each chart's data, sets the axis maxima
		// and configures the scroll bar.
		GetValues();
	}

    //____________________________________________________________________________________________________________________________________________________
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds the controls with fixed absolute bounds on a null-layout content pane.
        ChartZoomIn = new javax.swing.JButton();
        ChartZoomOut = new javax.swing.JButton();
        TimeScrollBar = new javax.swing.JScrollBar();
        VerticalZoomIn = new javax.swing.JButton();
        VerticalZoomOut = new javax.swing.JButton();
        HeightScrollBar = new javax.swing.JScrollBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        getContentPane().setLayout(null);

        ChartZoomIn.setText("+");
        ChartZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ChartZoomInActionPerformed(evt);
            }
        });
        getContentPane().add(ChartZoomIn);
        ChartZoomIn.setBounds(30, 150, 40, 23);

        ChartZoomOut.setText("-");
        ChartZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ChartZoomOutActionPerformed(evt);
            }
        });
        getContentPane().add(ChartZoomOut);
        ChartZoomOut.setBounds(80, 150, 40, 23);

        TimeScrollBar.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        TimeScrollBar.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                TimeScrollBarPropertyChange(evt);
            }
        });
        TimeScrollBar.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                TimeScrollBarAdjustmentValueChanged(evt);
            }
        });
        getContentPane().add(TimeScrollBar);
        TimeScrollBar.setBounds(130, 150, 920, 20);

        VerticalZoomIn.setText("+");
        VerticalZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                VerticalZoomInActionPerformed(evt);
            }
        });
        getContentPane().add(VerticalZoomIn);
        VerticalZoomIn.setBounds(1140, 10, 40, 23);

        VerticalZoomOut.setText("-");
        VerticalZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                VerticalZoomOutActionPerformed(evt);
            }
        });
        getContentPane().add(VerticalZoomOut);
        VerticalZoomOut.setBounds(1140, 40, 40, 23);

        HeightScrollBar.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                HeightScrollBarPropertyChange(evt);
            }
        });
        HeightScrollBar.addAdjustmentListener(new java.awt.event.AdjustmentListener() {
            public void adjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
                HeightScrollBarAdjustmentValueChanged(evt);
            }
        });
        getContentPane().add(HeightScrollBar);
        HeightScrollBar.setBounds(1160, 70, 20, 90);

        pack();
    }

    private void ChartZoomInActionPerformed(java.awt.event.ActionEvent evt) {
    	try{
    		ZoomIn();
    	}catch(Exception e){
    		STReport.Error(e);
    	}
    }

    private void ChartZoomOutActionPerformed(java.awt.event.ActionEvent evt) {
    	try{
    		ZoomOut();
    	}catch(Exception e){
    		STReport.Error(e);
    	}
    }

    private void TimeScrollBarPropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    private void TimeScrollBarAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
    	// Skips events caused by UpdateScrollBar's own changes. The scroll value is in columns, so
    	// multiplying by EntriesPerLine gives the shared left-edge sample that every chart reads.
    	if(NumBlocks == 0){
    		int Value = TimeScrollBar.getValue();
			for(int i = 0; i < NumCharts; i++){
				FirstVisibleEntry = Value * EntriesPerLine;
				TheCharts[i].repaint();
			}
    	}
    }

    private void HeightScrollBarPropertyChange(java.beans.PropertyChangeEvent evt) {
    }

    private void HeightScrollBarAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {
    }

    private void VerticalZoomInActionPerformed(java.awt.event.ActionEvent evt) {
    	try{    	
    		VerticalZoomOut();
    	}catch(Exception e){
    		STReport.Error(e);
    	}
    }

    private void VerticalZoomOutActionPerformed(java.awt.event.ActionEvent evt) {
    	try{
    		VerticalZoomIn();
    	}catch(Exception e){
    		STReport.Error(e);
    	}
    }

    private javax.swing.JButton ChartZoomIn;
    private javax.swing.JButton ChartZoomOut;
    private javax.swing.JScrollBar HeightScrollBar;
    private javax.swing.JScrollBar TimeScrollBar;
    private javax.swing.JButton VerticalZoomIn;
    private javax.swing.JButton VerticalZoomOut;
}
