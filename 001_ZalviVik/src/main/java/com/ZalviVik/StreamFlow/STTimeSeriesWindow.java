/*
 * Shows a dialog of stacked time-series charts for a stream flow run and refreshes them as the run
 * reports progress. The window hands itself to the run as a model listener, and on run setup,
 * after each input row and at run end it calls GetValues. That call has each chart pull arrays
 * from the run and from the model's channel, surface and cover layers, then rescale to the largest
 * value on each axis and resize the shared scroll bar. Each chart is a panel holding a fixed list
 * of subgraphs drawn as lines or bars, with one pixel column per EntriesPerLine rows starting at
 * FirstVisibleEntry. The zoom buttons and the scroll bar change those two values on every chart at
 * once, and the Charts menu toggles which charts get a share of the window height. SetRun has to
 * come before SetSettingsToUI or any painting, since both go through TheRun.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class STTimeSeriesWindow extends STBaseDialog implements STStreamFlowInterface {
    
    /**
     * Kinds of chart the window builds. The constructor makes one chart per constant in
     * declaration order, so each constant's ordinal is also its chart's index in TheCharts.
     */
    public static enum TIMES_SERIES_CHART_TYPE {
        DISCHARGE_PRECIP("Discharge and precip"),
        ET("ET"),
        WATER_VOLUME("Water Volume");
        
        private String Name;
        
        TIMES_SERIES_CHART_TYPE(String NewName) {
            Name = NewName;
        }
    }; 
    
    /**
     * Pixel gap used between stacked charts, around the date labels and beside the right-axis
     * label. ResizeCharts also subtracts multiples of it from the window size.
     */
    private static final int PAD = 4;     
    
    /**
     * Run that supplies input and model data. It is null until SetRun, yet every GetValues and
     * every paint dereferences it.
     */
    private STStreamFlowRun TheRun = null;
    /**
     * Re-entrancy counter. The settings methods run their block only while it is zero and raise it
     * for the duration, so a nested call made during that block skips it.
     */
    private int NumBlocks = 0;
    
    /**
     * Charts indexed by TIMES_SERIES_CHART_TYPE ordinal. NumCharts counts the slots AddChart has
     * filled so far.
     */
    private STTimeSeriesChart[] TheCharts = null;
    private int NumCharts = 0;
    
    /**
     * One data series inside a chart: where its values come from, how it is drawn, which axis it
     * scales against, and its cached values and maximum.
     */
    private class Subgraph {
        public boolean LeftAxis;
        public STTimeSeriesTypes.TIMES_SERIES_TYPE TheType;
        /**
         * GetValues reads this only for MODELED_DISCHARGE, where 0 picks the pour-point water
         * array and any other value picks the modeled discharges. That lets two subgraphs share a
         * type.
         */
        public int Index;
        public boolean Visible = false;
        public int StrokeWidth;
        public boolean IsBarGraph;
        public Color TheColor;
        public double[] TheDataValues;
        /**
         * Largest value from the last SetDataValues. It stays 0 if data was never set, so such a
         * series never raises its axis maximum.
         */
        public double MaxValue;
        /**
         * When false, the series is fetched only on the chart's first GetValues. When true, it is
         * fetched again on every call.
         */
        public boolean NeedsUpdates;
        /**
         * Length of TheDataValues. The painters use it as the exclusive end of the readable rows.
         */
        public int EndIndex;
                
        public Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE NewType, boolean NewIsBarGraph, 
                int NewWidth, Color NewColor, boolean NewLeftAxis, int NewIndex,
                boolean NewNeedsUpates) {
            TheType = NewType;
            IsBarGraph = NewIsBarGraph;
            StrokeWidth = NewWidth;
            TheColor = NewColor;
            LeftAxis = NewLeftAxis;
            Index = NewIndex;
            NeedsUpdates = NewNeedsUpates;
        }
        
        /**
         * Caches the array and its maximum, and raises the chart's TotalInputRows to this array's
         * length if that is longer. The chart's row count therefore tracks the longest series it
         * holds: arrays of 365 and 730 rows leave it at 730. The array must not be null, since its
         * length is read at once.
         */
        public void SetDataValues(STTimeSeriesChart TheChart, double[] NewDataValues) {
            TheDataValues = NewDataValues;
            EndIndex = NewDataValues.length;
            if (EndIndex > TheChart.TotalInputRows) {
                TheChart.TotalInputRows = EndIndex;
            }
            // Of the pair returned by FindMinMax, only element 1 is kept, as the series maximum.
            double[] MinMax = STArrayUtil.FindMinMax(TheDataValues);
            MaxValue = MinMax[1];
        }
    };
    
    /**
     * Panel that draws one chart. The bottom XAxisHeight pixels hold dates, and the left
     * YAxisWidth pixels hold the rotated left-axis maximum. After that comes one pixel column per
     * EntriesPerLine input rows from FirstVisibleEntry on, plus a red line at the run's current
     * row.
     */
    private class STTimeSeriesChart extends JPanel {
        private final TIMES_SERIES_CHART_TYPE TheType;
        private boolean Visible = false;
        private final int XAxisHeight = 20;
        private final int YAxisWidth = 50;
        /**
         * Pixel spacing between date labels, so each label spans EntriesPerLine * DATE_WIDTH rows.
         */
        private final int DATE_WIDTH = 100;
        /**
         * Longest data array seen so far. Only SetDataValues changes it, and only upward.
         */
        private int TotalInputRows = 0;        
        /**
         * Input rows per pixel column. Zooming halves or doubles it, and ZoomIn never takes it
         * below 1, which the divisions by it rely on.
         */
        private int EntriesPerLine = 1;
        /**
         * Row drawn in the first column. It is set straight from the scroll bar value and clamped
         * by UpdateScrollBar.
         */
        private int FirstVisibleEntry = 0;
        private boolean Initialized = false;
        /**
         * Axis scales: the largest MaxValue among the subgraphs on each axis, rebuilt from zero on
         * every GetValues.
         */
        private double LeftValueMax;
        private double RightValueMax = 0;
        private Subgraph[] TheSubgraphs;
                
        /**
         * Keeps the shared scroll bar in step with this chart's length and zoom. Every chart calls
         * it on the same bar, so the last chart to run decides the bar's enabled state and
         * maximum.
         */
        public void UpdateScrollBar() {
            int ScrollBarWidth = TimeScrollBar.getWidth();
            // One pixel of the scroll bar per displayed value; the scroll range covers the values that don't fit
            int NumValuesToDisplay = TotalInputRows / EntriesPerLine;
            // Example: 730 rows at one row per column on a 920-pixel bar all fit, so the bar is
            // disabled and the view starts at row 0.
            if (NumValuesToDisplay < ScrollBarWidth) {
                TimeScrollBar.setEnabled(false);
                FirstVisibleEntry = 0;
            } else {      
                TimeScrollBar.setEnabled(true);
                // Example: 2000 rows at one row per column on 920 pixels leave 1080 values off
                // screen, so the bar's maximum becomes 1080.
                int MissingValues = NumValuesToDisplay - ScrollBarWidth;
                TimeScrollBar.setMaximum(MissingValues);                
                // Stops the view from running past the end after zooming out or after the bar has
                // grown wider.
                if (FirstVisibleEntry > MissingValues) {
                    FirstVisibleEntry = MissingValues;
                    TimeScrollBar.setValue(MissingValues);
                }
            }            
        }
        
        /**
         * Draws a series as connected one-pixel segments, scaled so that MaxValue reaches the top
         * of the plot area. Y is measured up from the plot's bottom edge, hence ChartHeight minus
         * Y. It samples one row every EntriesPerLine rows rather than combining them.
         */
        private void PaintLineGraph(Graphics TheGraphics, int SubgraphIndex,
                double MaxValue, int StartIndex) {
            double[] TheArray = TheSubgraphs[SubgraphIndex].TheDataValues;
            int EndIndex = TheSubgraphs[SubgraphIndex].EndIndex;
            if (TheArray != null) {
                Rectangle TheBounds = getBounds();
                int ChartPanelHeight = TheBounds.height;
                int ChartPanelWidth = TheBounds.width;                
                int ChartHeight = ChartPanelHeight - XAxisHeight;
                int ChartWidth = ChartPanelWidth - YAxisWidth;
                // Pixels per data unit. For example, a 120-pixel plot with a maximum of 60 gives
                // 2, so a value of 15 sits 30 pixels up.
                double HeightFactor = ((double) ChartHeight) / MaxValue;
                // The column count is limited by both the rows left after StartIndex and the plot
                // width. For example, 1000 rows left at 4 per column give 250 columns, cut to
                // ChartWidth if the plot is narrower.
                int NumSegments = (EndIndex - StartIndex) / EntriesPerLine;
                if (NumSegments > ChartWidth) {
                    NumSegments = ChartWidth;
                }               
                int LastY = STBase.Round(HeightFactor * TheArray[0]);
                int EntryIndex = StartIndex;
                // X starts at 0, so the line begins at the Y axis. The bounds check leaves one
                // spare row so the next read stays below EndIndex.
                for (int X = 0; X < NumSegments; X++) {
                    if (EntryIndex + EntriesPerLine + 1 < EndIndex) {
                        EntryIndex += EntriesPerLine;
                        double Value = TheArray[EntryIndex];
                        int Y = STBase.Round(HeightFactor * Value);
                        // Each segment joins the previous column to this one, so column X ends at
                        // YAxisWidth + X.
                        TheGraphics.drawLine(X + YAxisWidth - 1, ChartHeight - LastY,
                            X + YAxisWidth, ChartHeight - Y);
                        LastY = Y;
                    }
                }
            }
        }
        
        /**
         * Draws a series as vertical bars one pixel wide, rising from the bottom of the plot area.
         * Each bar is as tall as the largest of the EntriesPerLine rows it covers, so single-row
         * peaks stay visible when zoomed out.
         */
        private void PaintBarGraph(Graphics TheGraphics, int SubgraphIndex,
                double MaxValue, int StartIndex) {
            double[] TheArray = TheSubgraphs[SubgraphIndex].TheDataValues;
            int EndIndex = TheSubgraphs[SubgraphIndex].EndIndex;
            if (TheArray != null) {
                Rectangle TheBounds = getBounds();
                int ChartPanelHeight = TheBounds.height;
                int ChartPanelWidth = TheBounds.width;                
                int ChartHeight = ChartPanelHeight - XAxisHeight;
                int ChartWidth = ChartPanelWidth - YAxisWidth;
                double HeightFactor = ((double) ChartHeight) / MaxValue;
                int NumSegments = (EndIndex - StartIndex) / EntriesPerLine;
                if (NumSegments > ChartWidth) {
                    NumSegments = ChartWidth;
                }
                int EntryIndex = StartIndex;
                for (int X = 0; X < NumSegments; X++) {
                    // Example: with EntriesPerLine 4 and rows 0.0, 2.5, 1.0 and 0.0, the bar
                    // height is taken from 2.5.
                    double LocalMaxValue = TheArray[EntryIndex];
                    for (int Index = 0; Index < EntriesPerLine; Index++) {
                        if (TheArray[EntryIndex + Index] > LocalMaxValue) {
                            LocalMaxValue = TheArray[EntryIndex + Index];
                        }
                    }
                    int PixelHeight = STBase.Round(HeightFactor * LocalMaxValue);
                    TheGraphics.drawLine(X + YAxisWidth, ChartHeight - PixelHeight,
                        X + YAxisWidth, ChartHeight);
                    // Moves on by a whole column's worth of rows, so no row is counted in two
                    // bars.
                    EntryIndex += EntriesPerLine;
                }
            }
        }

        @Override
        public void paint(Graphics TheGraphics) {
            Graphics2D TheGraphics2D = (Graphics2D) TheGraphics;
            int CurrentInputRowIndex = TheRun.GetCurrentInputRowIndex();
            Rectangle TheBounds = getBounds();
            int ChartPanelHeight = TheBounds.height;
            int ChartPanelWidth = TheBounds.width;
            int ChartHeight = ChartPanelHeight - XAxisHeight;
            int ChartWidth = ChartPanelWidth - YAxisWidth;
            TheGraphics.setColor(Color.WHITE);
            TheGraphics.fillRect(0, 0, ChartPanelWidth, ChartPanelHeight);
            TheGraphics.setColor(Color.BLACK);
            int NumLines = (TotalInputRows - FirstVisibleEntry) / EntriesPerLine;
            if (NumLines > ChartWidth) {
                NumLines = ChartWidth;
            }
            String[] TheDateInput = TheRun.GetDateInput();
            // Dates are optional; with none, no labels are drawn.
            if (TheDateInput != null) {
                // There is one label every DATE_WIDTH pixels, so each step advances EntriesPerLine
                // * DATE_WIDTH rows. At 2 rows per column, for example, the labels are 200 rows
                // apart.
                int EntriesPerDate = EntriesPerLine * DATE_WIDTH;
                int DataIndex = FirstVisibleEntry;
                int X = 0;
                while ((X < ChartWidth) && (DataIndex < TheDateInput.length)) {
                    String TheDate = TheDateInput[DataIndex];
                    TheGraphics.drawString(TheDate, X + YAxisWidth + PAD, ChartPanelHeight - PAD / 2);
                    DataIndex += EntriesPerDate;
                    X += DATE_WIDTH;
                }
            }
            for (int SubgraphIndex = 0; SubgraphIndex < TheSubgraphs.length; SubgraphIndex++) {
                // Stroke and color are set per subgraph before it is drawn, and reset to a 1-pixel
                // black stroke below for the labels.
                TheGraphics2D.setStroke(new BasicStroke(TheSubgraphs[SubgraphIndex].StrokeWidth));                
                TheGraphics.setColor(TheSubgraphs[SubgraphIndex].TheColor);                
                // Subgraphs not flagged LeftAxis scale against the right-axis maximum.
                double ValueMax = RightValueMax;
                if (TheSubgraphs[SubgraphIndex].LeftAxis) {
                    ValueMax = LeftValueMax;
                }
                if (TheSubgraphs[SubgraphIndex].IsBarGraph) {
                    PaintBarGraph(TheGraphics, SubgraphIndex, ValueMax, FirstVisibleEntry);
                } else {
                    PaintLineGraph(TheGraphics, SubgraphIndex, ValueMax, FirstVisibleEntry);
                }
            }
            TheGraphics2D.setStroke(new BasicStroke(1));
            TheGraphics.setColor(Color.BLACK);
            // The transform is saved here so the rotated labels don't shift the marker and frame
            // drawn afterwards. Each change starts from a clone, so SavedTransform keeps its
            // value.
            AffineTransform SavedTransform = TheGraphics2D.getTransform();
            AffineTransform NewTransform = (AffineTransform) SavedTransform.clone();
            // The left label sits 14 pixels in at mid-height, turned a quarter-turn
            // counterclockwise to read bottom to top.
            NewTransform.translate(14, ChartPanelHeight / 2);
            NewTransform.rotate(-Math.PI / 2);
            TheGraphics2D.setTransform(NewTransform);
            String MaxString = String.format("%.3f", LeftValueMax);
            TheGraphics.drawString(MaxString, 0, 0);
            NewTransform = (AffineTransform) SavedTransform.clone();
            // The right label sits near the right edge, turned clockwise to read top to bottom,
            // with the CMS unit.
            NewTransform.translate(ChartPanelWidth - PAD - 10, ChartPanelHeight / 2);
            NewTransform.rotate(Math.PI / 2);
            TheGraphics2D.setTransform(NewTransform);
            MaxString = String.format("%.3f CMS", RightValueMax);
            TheGraphics.drawString(MaxString, 0, 0);
            TheGraphics2D.setTransform(SavedTransform);
            TheGraphics.setColor(Color.RED);
            // Marker column for the run's current row, using the same row-to-column mapping as the
            // series. Row 500 with the view starting at 100 and 4 rows per column lands 100 pixels
            // right of the axis.
            int X = (CurrentInputRowIndex - FirstVisibleEntry) / EntriesPerLine;
            TheGraphics.drawLine(X + YAxisWidth, 0, X + YAxisWidth, ChartHeight);
            
            
            TheGraphics.setColor(Color.BLACK);
            TheGraphics.drawRect(0, 0, ChartPanelWidth - 2, ChartHeight - 2);
            
        }
        
        /**
         * Fixes each chart type's list of series. In DISCHARGE_PRECIP, precipitation is the only
         * left-axis series and is read once, as is observed discharge. The two modeled discharge
         * series are refetched on every update and share the right axis with observed discharge.
         */
        public STTimeSeriesChart(TIMES_SERIES_CHART_TYPE NewType) {
            TheType = NewType;
            switch (TheType) {
                case DISCHARGE_PRECIP: {
                    TheSubgraphs = new Subgraph[4];
                    TheSubgraphs[0] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.WEATHER_PRECIPITATION,
                            true, 1, Color.BLUE, true, -1, false);
                    TheSubgraphs[1] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.OBSERVED_DISCHARGE,
                            false, 2, Color.BLACK, false, -1, false);
                    TheSubgraphs[2] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.MODELED_DISCHARGE,
                            false, 1, Color.GREEN, false, 0, true);
                    TheSubgraphs[3] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.MODELED_DISCHARGE,
                            false, 1, Color.RED, false, 1, true);
                    break;
                }
                case ET: {
                    TheSubgraphs = new Subgraph[1];
                    TheSubgraphs[0] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.CANOPY_EVAPORATION,
                            false, 1, Color.GREEN, true, -1, true);
                    break;
                }
                case WATER_VOLUME: {                    
                    TheSubgraphs = new Subgraph[3];
                    TheSubgraphs[0] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.CANOPY_WATER_VOLUME,
                            false, 1, Color.GREEN, true, -1, true);
                    TheSubgraphs[1] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.LAKE_WATER_VOLUME,
                            false, 1, Color.BLUE, true, -1, true);
                    TheSubgraphs[2] = new Subgraph(STTimeSeriesTypes.TIMES_SERIES_TYPE.SOIL_WATER_VOLUME,
                            false, 2, Color.BLACK, true, 0, true);                    
                    break;
                }
            }
        }
        
        /**
         * Refreshes series data from the run and the model layers, then rebuilds both axis maxima
         * from every subgraph's cached maximum, including those not fetched this time. On the
         * first call every series is fetched; afterwards only those flagged NeedsUpdates are. A
         * type with no case here leaves its series with a null array, which both painters skip,
         * and a maximum of 0.
         */
        public void GetValues() {
            STStreamFlow TheModel = TheRun.GetModel();
            STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
            STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
            STLayerCover TheCanopyLayer = TheModel.GetCoverLayer();
            
            // Reset before the loop, so a series whose values shrink can lower the scale.
            LeftValueMax = 0;
            RightValueMax = 0;
            
            double MaxValue;
                        
            for (int SubgraphIndex = 0; SubgraphIndex < TheSubgraphs.length; SubgraphIndex++) {
                if (!Initialized || TheSubgraphs[SubgraphIndex].NeedsUpdates) {
                    switch(TheSubgraphs[SubgraphIndex].TheType) {
                        case WEATHER_PRECIPITATION: {
                            double[] TheValues = TheRun.GetPrecipInputs();
                            TheSubgraphs[SubgraphIndex].SetDataValues(this, TheValues);
                            break;
                        }
                        case OBSERVED_DISCHARGE: {
                            double[] ObservedDischargesCFSForInputRow = TheRun.GetObservedDischargesCFS();
                            double[] ObservedDischargesCMS = null;
                            // With no observed data, the series keeps whatever it held before, or
                            // nothing on the first call.
                            if (ObservedDischargesCFSForInputRow != null) {
                                ObservedDischargesCMS = new double[ObservedDischargesCFSForInputRow.length];
                                for (int i = 0; i < ObservedDischargesCFSForInputRow.length;i++) {
                                    // cubic feet to cubic meters
                                    ObservedDischargesCMS[i] = ObservedDischargesCFSForInputRow[i] * 0.0283168;
                                }
                                TheSubgraphs[SubgraphIndex].SetDataValues(this, ObservedDischargesCMS);
                            }
                            break;
                        }
                        case MODELED_DISCHARGE: {
                            if (TheSubgraphs[SubgraphIndex].Index == 0) {
                                double[] PourPointWaterCMS = TheChannelLayer.GetPourPointWaterCMS();
                                TheSubgraphs[SubgraphIndex].SetDataValues(this, PourPointWaterCMS);
                            } else {
                                double[] ModeledDischargesCMS = TheChannelLayer.GetModeledDischargesCMS();
                                TheSubgraphs[SubgraphIndex].SetDataValues(this, ModeledDischargesCMS);
                            }                            
                            break;
                        } 
                        case LAKE_WATER_VOLUME: { 
                            // If reading the lake volume throws, the series keeps its previous
                            // data and maximum.
                            try {
                                double[] TheDataValues2 = TheSurfaceLayer.GetLakeVolume();
                                TheSubgraphs[SubgraphIndex].SetDataValues(this, TheDataValues2);
                            } catch (Exception e) {
                                
                            }
                            break;
                        }
                        case CANOPY_EVAPORATION: {
                            double[] TheDataValues2 = TheCanopyLayer.GetETPerInputRow();
                            TheSubgraphs[SubgraphIndex].SetDataValues(this, TheDataValues2);
                            break;
                        } 
                    }
                }
                // Every subgraph counts toward its axis maximum, whether or not it was refetched.
                MaxValue = TheSubgraphs[SubgraphIndex].MaxValue;
                if (TheSubgraphs[SubgraphIndex].LeftAxis) {
                    if (LeftValueMax < MaxValue) {
                        LeftValueMax = MaxValue;
                    }
                } else {
                    if (RightValueMax < MaxValue) {
                        RightValueMax = MaxValue;
                    }
                }                
            }
            // Called after any SetDataValues, so the scroll bar reflects growth in TotalInputRows
            // from this update.
            UpdateScrollBar();
            // Set last, so the whole first call loads every series.
            Initialized = true;
        }
        
        public boolean IsInitialized() {
            return Initialized;
        }
        
        /**
         * Halves rows per column to show twice the detail, and does nothing at 1. EntriesPerLine
         * starts at 1 and only doubles or halves, so it stays a power of two and halving is exact.
         */
        public void ZoomIn() {
            if (EntriesPerLine > 1) {
                EntriesPerLine /= 2;
                UpdateScrollBar();
                repaint();
            }
        }
        
        /**
         * Doubles rows per column, then re-clamps the view through UpdateScrollBar before
         * repainting.
         */
        public void ZoomOut() {
            EntriesPerLine *= 2;
            UpdateScrollBar();
            repaint();
        }
        
        /**
         * Keeps the Visible field, which ResizeCharts reads, in step with the Swing visibility.
         */
        public void SetVisible(boolean NewVisible) {
            Visible = NewVisible;
            setVisible(Visible);
        }
        
        /**
         * Flips the field and the Swing visibility together. Callers then re-lay out the window.
         */
        public void ToggleVisible() {
            if (Visible) {
                Visible = false;
            } else {
                Visible = true;
            }
            setVisible(Visible);
        }
    };
    
    /**
     * Window-level refresh: every chart re-reads its data, hidden charts included, and then the
     * dialog repaints.
     */
    private void GetValues() {
        for (int i = 0; i < NumCharts; i++) {
            TheCharts[i].GetValues();
        }
        repaint();
    }
        
    /**
     * Creates a hidden chart panel in absolute layout and stores it in the next free slot, so the
     * order of calls sets each chart's index. ResizeCharts replaces the starting bounds once the
     * chart is shown.
     */
    private void AddChart(TIMES_SERIES_CHART_TYPE TheType) {
        STTimeSeriesChart ChartPanel = new STTimeSeriesChart(TheType);
        ChartPanel.setBorder(BorderFactory.createEtchedBorder());
        ChartPanel.setMaximumSize(new java.awt.Dimension(32767, 200));
        ChartPanel.setName("");
        ChartPanel.setLayout(null);
        ChartPanel.setVisible(false);
        getContentPane().add(ChartPanel);
        ChartPanel.setBounds(10, 10, 1040, 140);
        TheCharts[NumCharts] = ChartPanel;
        NumCharts++;
    }
    
    /**
     * Stacks the visible charts downward from y 10, each as wide as the window less 10 PAD.
     * Example: a 500-pixel-tall window with two visible charts has 410 pixels available, so each
     * chart is 205 - 20 = 185 pixels tall and the second starts at y 199.
     */
    private void ResizeCharts() {
        Rectangle TheParentBounds = getBounds();
        int AvailableHeight = TheParentBounds.height - 90; 
        // The chart height is split evenly among the visible charts after a fixed 90-pixel margin is
        // removed. The PAD gap comes from each chart's share.
        int NumVisibleCharts = 0;
        for (int i = 0; i < NumCharts; i++) {
            if (TheCharts[i].Visible) {
                NumVisibleCharts++;
            }
        }
        // Math.max avoids dividing by zero when every chart is hidden.
        int ChartHeight = AvailableHeight / Math.max(NumVisibleCharts, 1) - PAD * 5;
        int ChartWidth = TheParentBounds.width - PAD * 10;
        int Y = 10;
        for (int i = 0; i < NumCharts; i++) {
            if (TheCharts[i].Visible) {
                TheCharts[i].setBounds(10,Y, ChartWidth, ChartHeight);
                Y += ChartHeight + PAD;
            }
        }
    }
    
    /**
     * Uses the enum ordinal as the chart index. That holds because the constructor adds the charts
     * in enum order.
     */
    private void ToggleChartVisible(TIMES_SERIES_CHART_TYPE TheType) {
        int Index = TheType.ordinal();
        TheCharts[Index].ToggleVisible();   
        ResizeCharts();    
        repaint();
    }
    
    @Override
    public void SetSettingsToUI() throws Exception {
        if (NumBlocks == 0) {
            NumBlocks++;
            
            MakeSticky(TimeScrollBar, STICKY.SIZE, STICKY.MOVE, 10, 10);
            MakeSticky(ChartZoomIn, STICKY.NONE, STICKY.MOVE, 10, 10);
            MakeSticky(ChartZoomOut, STICKY.NONE, STICKY.MOVE, 10, 10);
            
            // Hands this window to the run as a listener; the listener methods below refresh the
            // charts.
            TheRun.AddModelListener(this);
            NumBlocks--;
        }
        Resized();
    }
    
     @Override
    public void GetSettingsFromUI() throws Exception {
        if (NumBlocks == 0) {
            NumBlocks++;
            NumBlocks--;
        }
    }   
    
    @Override
    public void Resized() throws Exception {
        // The base class's resize handling runs first, then the charts are restacked to the new
        // size.
        super.Resized();
        ResizeCharts();
    }
    
    /**
     * Creates new form STTimeSeriesWindow
     */
    public STTimeSeriesWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal, null);
        // Has to run before the charts are added, because it creates the TimeScrollBar that every
        // chart's UpdateScrollBar reads.
        initComponents();
        TIMES_SERIES_CHART_TYPE[] ChartTypes = TIMES_SERIES_CHART_TYPE.values();
        TheCharts = new STTimeSeriesChart[ChartTypes.length];
        // Every enum type gets a chart, in enum order; only DISCHARGE_PRECIP and ET start
        // visible.
        for (int i = 0; i < ChartTypes.length; i++) {
            AddChart(ChartTypes[i]);
        }
        TheCharts[0].SetVisible(true);
        TheCharts[1].SetVisible(true);
        UpdateBounds();
        Rectangle TheBounds = getBounds();
        Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
        TheBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheBounds.width;
        TheBounds.y = 0;
        
        JMenuBar menuBar = new JMenuBar();
        setJMenuBar(menuBar);
        JMenu TheMenu = new JMenu();
        TheMenu.setText("Charts");
        menuBar.add(TheMenu);
        
        // Each item flips one chart's visibility. The menu order differs from the enum order,
        // which is harmless because ToggleChartVisible looks charts up by type.
        STSystemUtil.AddMenuItem(TheMenu, "", "Discharge and Precip", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                ToggleChartVisible(TIMES_SERIES_CHART_TYPE.DISCHARGE_PRECIP);
            }
        });        
        
        STSystemUtil.AddMenuItem(TheMenu, "", "Water Volume", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                ToggleChartVisible(TIMES_SERIES_CHART_TYPE.WATER_VOLUME);
            }
        });      
        
        STSystemUtil.AddMenuItem(TheMenu, "", "ET", new STActionListener() {
            public void ActionPerformed(ActionEvent evt) throws Exception {
                ToggleChartVisible(TIMES_SERIES_CHART_TYPE.ET);
            }
        });
    }
    
    /**
     * Stores the run and loads every chart's data at once. Painting and each refresh go through
     * TheRun, so this must come before the window is shown.
     */
    public void SetRun(STStreamFlowRun NewRun) {
        TheRun = NewRun;
        GetValues();
    }
    
    /**
     * Cycle and row-start events need no chart work. The charts refresh at the end of each row and
     * at the start and end of the run.
     */
    public void SetupForCycle() {
        
    }
    
    public void FinishCycle() {
        
    }
    public void SetupForInputRow() {
        
    }
    
    /**
     * Refreshes after every input row, so the marker and the modeled series advance as the run
     * proceeds.
     */
    public void FinishedInputRow() {
        GetValues();
    }
    
    /**
     * Reloads at run start, so data left from an earlier run is replaced and the scroll range
     * reset.
     */
    public void SetupForRun() {
        GetValues();
    }
    
    public void FinishRun() {
        GetValues();
    }

    /**
     * This method is called from within the constructor to create the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ChartZoomIn = new javax.swing.JButton();
        ChartZoomOut = new javax.swing.JButton();
        TimeScrollBar = new javax.swing.JScrollBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Times Series");
        getContentPane().setLayout(null);

        ChartZoomIn.setText("+");
        ChartZoomIn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ChartZoomInActionPerformed(evt);
            }
        });
        getContentPane().add(ChartZoomIn);
        ChartZoomIn.setBounds(20, 150, 40, 23);

        ChartZoomOut.setText("-");
        ChartZoomOut.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ChartZoomOutActionPerformed(evt);
            }
        });
        getContentPane().add(ChartZoomOut);
        ChartZoomOut.setBounds(70, 150, 40, 23);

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

        pack();
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Zooms all charts together so their columns stay aligned in time with the one shared scroll
	 * bar. Errors are reported rather than thrown.
	 */
	private void ChartZoomInActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ChartZoomInActionPerformed
            try {
                for (int i = 0; i < NumCharts; i++) {
                    TheCharts[i].ZoomIn();
                }
            } catch (Exception e) {
                STReport.Error(e);
            }
	}//GEN-LAST:event_ChartZoomInActionPerformed

	/**
	 * Zooms out all charts together, like the zoom-in handler, reporting any error.
	 */
	private void ChartZoomOutActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_ChartZoomOutActionPerformed
            try {
                for (int i = 0; i < NumCharts; i++) {
                    TheCharts[i].ZoomOut();
                }
            } catch (Exception e) {
                STReport.Error(e);
            }
	}//GEN-LAST:event_ChartZoomOutActionPerformed

	private void TimeScrollBarPropertyChange(java.beans.PropertyChangeEvent evt) {//GEN-FIRST:event_TimeScrollBarPropertyChange
		int j = 12;
	}//GEN-LAST:event_TimeScrollBarPropertyChange

	private void TimeScrollBarAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {//GEN-FIRST:event_TimeScrollBarAdjustmentValueChanged
            // Every chart takes the same first row from the scroll bar, which keeps all charts
            // aligned. UpdateScrollBar also moves FirstVisibleEntry when it clamps.
            int Value = TimeScrollBar.getValue();
            for (int i = 0; i < NumCharts; i++) {
                TheCharts[i].FirstVisibleEntry = Value;
                TheCharts[i].repaint();
            }
	}//GEN-LAST:event_TimeScrollBarAdjustmentValueChanged

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Selects Nimbus when it is installed. Any failure is logged and the default look and
            // feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(STTimeSeriesWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(STTimeSeriesWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(STTimeSeriesWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(STTimeSeriesWindow.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // Builds and shows the dialog on the event dispatch thread, as Swing requires. Closing
            // it ends the process.
            public void run() {
                STTimeSeriesWindow dialog = new STTimeSeriesWindow(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton ChartZoomIn;
    private javax.swing.JButton ChartZoomOut;
    /**
     * The one scroll bar shared by every chart. Each chart reads its width and sets its range.
     */
    private javax.swing.JScrollBar TimeScrollBar;
    // End of variables declaration//GEN-END:variables
}
