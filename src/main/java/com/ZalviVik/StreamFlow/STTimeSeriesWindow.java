/*
 * Shows a model run's time series as a stack of charts in a dialog, one chart per chart type, with
 * zoom buttons and a horizontal scroll bar. SetRun must be called first: it stores the run,
 * creates the charts in enum order, shows only the first and loads their data. Once registered as
 * a model listener in SetSettingsToUI, the window reloads values when a run is set up, after each
 * input row and when the run finishes. Each chart pulls arrays from the model's layers into
 * subgraphs, tracks a maximum for each axis and paints line or bar graphs scaled to it. All charts
 * share one horizontal view, made of rows per pixel column and a first visible row, and the zoom
 * buttons and scroll bar change that view.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STPopupMenu;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.StreamFlow.STTimeSeriesTypes.TIMES_SERIES_TYPE;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class STTimeSeriesWindow extends STBaseDialog implements STStreamFlowInterface {
    /**
     * Pixel gap used between text and chart edges and between charts stacked by ResizeCharts.
     */
    private static final int PAD = 4;
    
    /**
     * Supplies the model, the input arrays and the current row. It must be set before any chart is
     * built, because the chart constructor and the popup menu read the soil layer count through
     * it.
     */
    private STStreamFlowRun TheRun = null;
    /**
     * Re-entry guard: the settings methods do their work only while this is zero, so a nested call
     * made during that work skips it.
     */
    private int NumBlocks = 0;
    /**
     * Indexed by enum ordinal because SetRun adds one chart per value in values() order;
     * ToggleChartVisible depends on this to find a chart from its type.
     */
    private STTimeSeriesChart[] TheCharts = null;
    private int NumCharts = 0;
    /**
     * Length of the last non-null array stored by any chart's GetValues; UpdateScrollBar uses it
     * as the number of rows to fit.
     */
    private int TotalInputRows = 0;
    /**
     * Zoom level shared by all charts: input rows per pixel column. ZoomIn halves it down to 1 and
     * ZoomOut doubles it, so it stays a power of two.
     */
    private int EntriesPerLine = 1;
    /**
     * Input row index drawn at the chart's left edge, taken from the scroll bar value and reset or
     * clamped by UpdateScrollBar.
     */
    private int FirstVisibleEntry = 0;
    
    // chart colors
    public static Color ChartBackgroundColor = new Color(0,0,0);
    public static Color DateColor = new Color(255,255,255);
    public static Color YAxisTextColor = new Color(255,255,255);
    public static Color CurrentTimeColor = new Color(200,0,0);
    public static Color ChartOutlineColor = new Color(255,255,255);
    public static Color PrecipColor = new Color(0,0,255);
    public static Color ObservedDischargeColor = new Color(255,255,255);
    public static Color ModeledDischargeColor = new Color(255,255,0);
    public static Color ModeledDischargeColor2 = new Color(255,0,255);
    public static Color CanopyEvaporationColor = new Color(0,200,0);
    public static Color SoilTranspirationColor = new Color(200,0,0);
    public static Color SurfaceEvaporationColor = new Color(0,0,200);
    public static Color CanopyWaterVolumeColor = new Color(0,200,0);
    public static Color LakeWaterVolumeColor = new Color(0,0,200);
    /**
     * Indexed by soil layer: the chart constructor gives layer i color i in both the water volume
     * chart and the channel source chart.
     */
    public static Color[] SoilWaterVolumeColors = {
        new Color(172,250,50),
        new Color(192,182,72),
        new Color(223,163,0),
        new Color(230,102,68),
        new Color(193,154,107),
        new Color(210,180,140),
        new Color(248,200,152),
        
    };
    
    // swing components
    private javax.swing.JButton ChartZoomIn;
    private javax.swing.JButton ChartZoomOut;
    private javax.swing.JScrollBar TimeScrollBar;

    /**
     * Declaration order matters: the ordinal is the chart's index in TheCharts, and the first
     * value is the chart shown when a run is set.
     */
    public static enum TIMES_SERIES_CHART_TYPE {
        DISCHARGE_PRECIP("Discharge and precip"),
        WATER_VOLUME("Water Volume"),
        CHANNEL_WATER_SOURCE("Channel Water Source"),
        ET("ET");
        
        private String Name;
        
        private TIMES_SERIES_CHART_TYPE(String NewName) {
            Name = NewName;
        }
        
    }
    
    //----------------------------------------------------------------
    // MyMenuItem
    //----------------------------------------------------------------
    private class MyMenuItem extends JCheckBoxMenuItem {
        /**
         * Lets the anonymous item listener read this item's own check state.
         */
        private STTimeSeriesWindow.MyMenuItem ThisObject;
        /**
         * Position in the chart's subgraph array. It must follow the order the chart constructor
         * builds for the same chart type.
         */
        private int SubgraphIndex = -1;
        private STTimeSeriesWindow.STTimeSeriesChart TheChart = null;
    
        public MyMenuItem(STTimeSeriesWindow.STTimeSeriesChart NewChart, int NewIndex, String Name, boolean State) {
			super(Name, State);
            TheChart = NewChart;
            SubgraphIndex = NewIndex;
            
            ThisObject = this;
            setText(Name);
            addActionListener(new STActionListener() {
                @Override
                public void ActionPerformed(java.awt.event.ActionEvent TheEvent) throws Exception {
                }
            });
            // Runs on each check or uncheck and copies the new state into the subgraph's Visible
            // flag, which makes the chart repaint with or without that series.
            addItemListener(new java.awt.event.ItemListener() {
                @Override
                public void itemStateChanged(java.awt.event.ItemEvent e) {
                    boolean TheState = ThisObject.getState();
                    TheChart.SetSubgraphVisible(SubgraphIndex,TheState);
                }
            });
       }            
    }
    
    
    //----------------------------------------------------------------
    // MyTreeMouseAdapter
    //----------------------------------------------------------------
    private class MyTreeMouseAdapter extends java.awt.event.MouseAdapter  {
        private STTimeSeriesChart TheChart = null;
        /**
         * Built on the first right click and then reused, so its soil layer items reflect the
         * layer count at that moment. Every item starts checked because subgraphs start visible.
         */
        private STPopupMenu PanelPopupMenu;
        
        @Override
        public void mousePressed(java.awt.event.MouseEvent TheEvent) {
            try {
                
                // Handel mouse press
                if (TheEvent.getButton() == TheEvent.BUTTON3) {
                    
                    // Create menu
                    if (PanelPopupMenu == null) {
                        PanelPopupMenu = new STPopupMenu();
                        
                        STStreamFlow TheModel = TheRun.GetModel();

                        // get number of soil layers
                        int NumSoilLayers = TheModel.GetNumSoilLayers();

                        // Setup menu based on type of chart
                        MyMenuItem TheMenu;
                        // Item indices match the chart constructor's subgraph layout. For example,
                        // WATER_VOLUME with 3 soil layers gives 0 canopy, 1 lake and 2 to 4 for
                        // substrate layers 1 to 3, the same as TheSubgraphs[2 + i].
                        switch(TheChart.GetType()) {
                            case DISCHARGE_PRECIP: 
                                TheMenu = new MyMenuItem(TheChart,0,"Precip",true);
                                PanelPopupMenu.add(TheMenu);
                                TheMenu = new MyMenuItem(TheChart,1,"Observed Discharge",true);
                                PanelPopupMenu.add(TheMenu);
                                TheMenu = new MyMenuItem(TheChart,2,"Modeled Discharge at Pour Point",true);
                                PanelPopupMenu.add(TheMenu);
                                TheMenu = new MyMenuItem(TheChart,3,"Modeled Discharge at Gauge",true);
                                PanelPopupMenu.add(TheMenu);
                                break;
                            case WATER_VOLUME: 
                                TheMenu = new MyMenuItem(TheChart,0,"Canopy Water Volume",true);
                                PanelPopupMenu.add(TheMenu);
                                TheMenu = new MyMenuItem(TheChart,1,"Lake Water Volume",true);
                                PanelPopupMenu.add(TheMenu);
                                for (int i = 0;i < NumSoilLayers;i++) {
                                    TheMenu = new MyMenuItem(TheChart,2 + i,"Substrate Water Volume " + (i + 1),true);
                                    PanelPopupMenu.add(TheMenu);
                                }
                                break;
                            case CHANNEL_WATER_SOURCE: 
                                TheMenu = new MyMenuItem(TheChart,0,"Water From Surface Volume",true);
                                PanelPopupMenu.add(TheMenu);
                                for (int i = 0;i < NumSoilLayers;i++) {
                                    TheMenu = new MyMenuItem(TheChart,1 + i,"Water from Substrate Layer " + (i + 1),true);
                                    PanelPopupMenu.add(TheMenu);
                                }
                                break;
                            case ET: 
                                TheMenu = new MyMenuItem(TheChart,0,"Canopy Evaporation",true);
                                PanelPopupMenu.add(TheMenu);
                                TheMenu = new MyMenuItem(TheChart,1,"Soil Transpiration",true);
                                PanelPopupMenu.add(TheMenu);
                                TheMenu = new MyMenuItem(TheChart,2,"Surface Evaporation",true);
                                PanelPopupMenu.add(TheMenu);
                                break;
                        }
                    }
                    
                    // Show menu
                    PanelPopupMenu.show(TheChart,TheEvent.getX(),TheEvent.getY());
                }
                
            } catch(Exception e) {
                // The error is reported instead of being thrown out of the mouse event handler.
                STReport.Error(e);
            }
        }
        
        //------------------------------------------------
        // mouseReleased(java.awt.event.MouseEvent evt)
        //------------------------------------------------
        @Override
        public void mouseReleased(java.awt.event.MouseEvent evt) {
        }

        //------------------------------------------------
        // mouseEntered(java.awt.event.MouseEvent evt)
        //------------------------------------------------
        @Override
        public void mouseEntered(java.awt.event.MouseEvent evt) {
        }

        //------------------------------------------------
        // mouseExited(java.awt.event.MouseEvent evt)
        //------------------------------------------------
        @Override
        public void mouseExited(java.awt.event.MouseEvent evt) {
        }

        /**
         * Binds the adapter to the chart whose popup it builds and whose subgraphs its items
         * toggle.
         */
        public MyTreeMouseAdapter(STTimeSeriesWindow.STTimeSeriesChart NewChart) {
            TheChart = NewChart;
        }
    }
    
    //----------------------------------------------------------------
    // Subgraph
    //----------------------------------------------------------------
    private class Subgraph {
        /**
         * Chooses the scale: true scales to the chart's LeftValueMax, false to RightValueMax.
         */
        public boolean  LeftAxis;
        public TIMES_SERIES_TYPE TheType;
        /**
         * Source selector read by GetValues. For modeled discharge, 0 means pour point and
         * anything else means gauge. For soil series it is the layer index, and -1 sums all
         * layers.
         */
        public int Index;
        public boolean Visible = true;
        /**
         * Line width in pixels, applied as a BasicStroke before painting.
         */
        public int StrokeWidth;
        public boolean IsBarGraph;
        public Color TheColor;
        public double[] TheDataValues;
        public double MaxValue;
        /**
         * When false, data is fetched only on the chart's first GetValues; input series such as
         * precipitation and observed discharge are set this way.
         */
        public boolean NeedsUpdates;
        /**
         * Length of the array at the last SetDataValues; the paint routines use it as the
         * exclusive end of the data.
         */
        public int EndIndex;

        public Subgraph(TIMES_SERIES_TYPE NewType, boolean NewIsBarGraph, int NewWidth, Color  NewColor, boolean NewLeftAxis, int NewIndex, boolean NewNeedsUpates) {
            TheType = NewType;
            IsBarGraph = NewIsBarGraph;
            StrokeWidth = NewWidth;
            TheColor = NewColor;
            LeftAxis = NewLeftAxis;
            Index = NewIndex;
            NeedsUpdates = NewNeedsUpates;
        }
        
        /**
         * Keeps a reference to the new array and records its largest element, the second entry of
         * FindMinMax, which GetValues then folds into the axis maximum.
         */
        public void SetDataValues(STTimeSeriesChart TheChart, double[] NewDataValues) {
            TheDataValues = NewDataValues;
            EndIndex = NewDataValues.length;
            double[] MinMax = STArrayUtil.FindMinMax(TheDataValues);
            MaxValue = MinMax[1];
        }
    }
    
    //----------------------------------------------------------------
    // STTimeSeriesChart
    //----------------------------------------------------------------
    private class STTimeSeriesChart extends JPanel {
        private final TIMES_SERIES_CHART_TYPE TheType;
        private boolean Visible = false;
        
        /**
         * The bottom band of XAxisHeight pixels holds the date labels, the plot starts YAxisWidth
         * pixels from the left, and date labels are DATE_WIDTH pixels apart.
         */
        private final int XAxisHeight = 20;
        private final int YAxisWidth = 50;
        private final int DATE_WIDTH = 100;
        /**
         * False until the first GetValues finishes. Until then every visible subgraph is fetched,
         * even those not marked NeedsUpdates.
         */
        private boolean Initialized = false;
        
        // label values
        private String LeftYAxisLabel = null;
        /**
         * Largest MaxValue among visible left-axis subgraphs, rebuilt on each GetValues. A value
         * equal to it reaches the top of the plot, and it is printed as the axis maximum.
         */
        private double LeftValueMax = 0;
        private String RightYAxisLabel = null;
        private double RightValueMax = 0;
        
        // subgraphs
        private Subgraph TheSubgraphs[];

        //--------------------------------------------------
        // GetType
        //--------------------------------------------------
        public TIMES_SERIES_CHART_TYPE GetType() {
            return TheType;
        }
        
        //--------------------------------------------------
        // PaintLineGraph
        //--------------------------------------------------
        private void PaintLineGraph(Graphics TheGraphics, int SubgraphIndex, double MaxValue, int StartIndex) {
            // get values            
            double[] TheArray = TheSubgraphs[SubgraphIndex].TheDataValues;
            // Reads the subgraph's stored length, not the current row, so the line covers all data
            // held, up to the chart width.
            int EndIndex = TheSubgraphs[SubgraphIndex].EndIndex;
            
            // check if values exist
            if (TheArray != null) {
                
                // get height and width of chart
                Rectangle TheBounds = getBounds();
                int ChartPanelHeight = TheBounds.height;
                int ChartPanelWidth = TheBounds.width;
                // The plot height excludes the date band. A 140-pixel panel gives 120 pixels, so
                // with MaxValue 40 each unit maps to 3 pixels and a value of 10 sits 30 pixels
                // above the baseline.
                int ChartHeight = ChartPanelHeight - XAxisHeight;
                int ChartWidth = ChartPanelWidth - YAxisWidth;
                
                // calculate conversion from value to pixels
                double HeightFactor = (ChartHeight / MaxValue);

                // get the number of segments to draw
                int NumSegments = (EndIndex - StartIndex)/EntriesPerLine;
                // One segment per pixel column. For example, 5000 rows starting at row 1000 with 4
                // rows per column gives 1000 segments, cut to 990 on a 1040-pixel panel.
                if (NumSegments > ChartWidth) {
                    NumSegments = ChartWidth;
                }
                
                // Draw lines
                int LastY = STBase.Round(TheArray[0]);
                int EntryIndex = StartIndex;
                // X starts at 0, so the line begins at the Y axis; each segment runs from column
                // X-1 to X.
                for (int X = 0;X < NumSegments;X++) {
                    // Each step moves EntriesPerLine rows and samples a single row, with no
                    // averaging. A step is skipped once the next index plus one reaches EndIndex,
                    // so the line stops before the last rows.
                    if ((EntryIndex + EntriesPerLine + 1) < EndIndex) {
                        EntryIndex += EntriesPerLine;
                        double Value = TheArray[EntryIndex];
                        int Y = STBase.Round(HeightFactor * Value);

                        // Screen y grows downward, so subtracting from ChartHeight puts zero on
                        // the plot's baseline; the segment joins the previous column to this one.
                        TheGraphics.drawLine(X + YAxisWidth-1, ChartHeight - LastY, X + YAxisWidth, ChartHeight - Y);
                        LastY = Y;
                    }
                }
            }
        }
        
        //--------------------------------------------------
        // PaintBarGraph
        //--------------------------------------------------
        private void PaintBarGraph(Graphics TheGraphics, int SubgraphIndex, double MaxValue, int StartIndex) {
            // get values            
            double[] TheArray = TheSubgraphs[SubgraphIndex].TheDataValues;
            int EndIndex = TheSubgraphs[SubgraphIndex].EndIndex;
            
            // check if values exist
            if (TheArray != null) {
                
                // get height and width of chart
                Rectangle TheBounds = getBounds();
                int ChartPanelHeight = TheBounds.height;
                int ChartPanelWidth = TheBounds.width;
                int ChartHeight = ChartPanelHeight - XAxisHeight;
                int ChartWidth = ChartPanelWidth - YAxisWidth;
                
                // calculate conversion from value to pixels
                double HeightFactor = (ChartHeight / MaxValue);

                // get the number of segments to draw
                int NumSegments = (EndIndex - StartIndex)/EntriesPerLine;
                // Same column budget as the line graph: one bar per pixel column, at most the plot
                // width.
                if (NumSegments > ChartWidth) {
                    NumSegments = ChartWidth;
                }
                
                // Draw lines
                int EntryIndex = StartIndex;
                for (int X = 0;X < NumSegments;X++) {
                    
                    // get maximum
                    double LocalMaxValue = TheArray[EntryIndex];
                    // Each bar shows the largest of the EntriesPerLine rows it covers, so peaks
                    // survive zooming out. For example, with 4 rows per column and values 2, 0, 7
                    // and 1, the bar height comes from 7.
                    for (int Index = 0;Index < EntriesPerLine;Index++) {
                        if (TheArray[EntryIndex + Index] > LocalMaxValue) {
                            LocalMaxValue = TheArray[EntryIndex + Index];
                        }
                    }
                    
                    // draw line
                    int PixelHeight = STBase.Round(HeightFactor * LocalMaxValue);
                    // A vertical line from the scaled height down to the baseline forms one bar.
                    TheGraphics.drawLine(X + YAxisWidth, ChartHeight-PixelHeight, X + YAxisWidth, ChartHeight);
                    
                    // next entry
                    EntryIndex += EntriesPerLine;
                }
            }
        }
        
        //--------------------------------------------------
        // paint
        //--------------------------------------------------
        public void paint(Graphics TheGraphics) {
            
            // check if visible
            if (Visible == true) {
                // The cast is needed for setStroke and the rotation transforms used for the axis
                // text.
                Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;

                // get current input index
                int CurrentInputRowIndex = TheRun.GetCurrentInputRowIndex();

                // get height and width of chart
                Rectangle TheBounds = getBounds();
                int ChartPanelHeight = TheBounds.height;
                int ChartPanelWidth = TheBounds.width;
                // These use the same layout as the paint helpers, so the labels, marker and border
                // line up with the graphs.
                int ChartHeight = ChartPanelHeight - XAxisHeight;
                int ChartWidth = ChartPanelWidth - YAxisWidth;    

                // fill in background
                TheGraphics.setColor(ChartBackgroundColor);
                TheGraphics.fillRect(0,0,ChartPanelWidth,ChartPanelHeight);
                TheGraphics.setColor(Color.BLACK);

                // draw date labels
                TheGraphics.setColor(DateColor);
                String[] TheDateInput = TheRun.GetDateTimeInput();
                if (TheDateInput != null) {
                    // Draw dates
                    int EntriesPerDate = EntriesPerLine * DATE_WIDTH;
                    // Date labels start at the same row as the graphs, so a label sits above the
                    // column of its row.
                    int DataIndex = FirstVisibleEntry;
                    // Labels are DATE_WIDTH pixels apart, and each gap spans EntriesPerLine times
                    // DATE_WIDTH rows. At 2 rows per column, rows F, F+200 and F+400 are labelled
                    // at x 0, 100 and 200. Drawing stops at the plot width or at the end of the
                    // dates.
                    for(int X = 0;(X < ChartWidth) && (DataIndex < TheDateInput.length);DataIndex += EntriesPerDate,X += DATE_WIDTH) {
                        String TheDate = TheDateInput[DataIndex];
                        TheGraphics.drawString(TheDate,X + YAxisWidth + PAD,ChartPanelHeight - 2);
                    }
                }
                TheGraphics.setColor(Color.BLACK);

                // draw contents
                for (int SubgraphIndex = 0;SubgraphIndex < TheSubgraphs.length;SubgraphIndex++) {
                    Subgraph TheSubgraph = TheSubgraphs[SubgraphIndex];
                    // Hidden subgraphs are neither drawn nor counted in the axis maxima, because
                    // GetValues skips them as well.
                    if (TheSubgraph.Visible) {
                        TheGraphics2D.setStroke(new BasicStroke(TheSubgraph.StrokeWidth));
                        TheGraphics.setColor(TheSubgraph.TheColor);
                        // Subgraphs on the same axis share one scale, so their heights can be
                        // compared.
                        double ValueMax = RightValueMax;
                        if (TheSubgraph.LeftAxis) {
                            ValueMax = LeftValueMax;
                        }
                        if (TheSubgraph.IsBarGraph) {
                            PaintBarGraph(TheGraphics,SubgraphIndex,ValueMax,FirstVisibleEntry);
                        } else {
                            PaintLineGraph(TheGraphics,SubgraphIndex,ValueMax,FirstVisibleEntry);
                        }   
                    }
                }
                // Resets the stroke so the axis text, marker and border are drawn one pixel wide.
                TheGraphics2D.setStroke(new BasicStroke(1));
                TheGraphics.setColor(YAxisTextColor);
                
                // draw y axis
                AffineTransform SavedTransform = TheGraphics2D.getTransform();
                if (LeftYAxisLabel != null) {
                    int TextWidth = TheGraphics.getFontMetrics().stringWidth(LeftYAxisLabel);

                    // Each label starts from a clone of the saved transform so rotations do not
                    // stack. The origin moves to x 14 at mid height and turns -90 degrees, so the
                    // text reads bottom to top, and drawing at minus half its width centres it
                    // vertically.
                    AffineTransform NewTransform = (AffineTransform)SavedTransform.clone();
                    NewTransform.translate(14,ChartPanelHeight/2);
                    NewTransform.rotate(-Math.PI / 2);
                    TheGraphics2D.setTransform(NewTransform);
                    TheGraphics.drawString(LeftYAxisLabel,-TextWidth/2,0);

                    String MaxString = String.format("%.3f",LeftValueMax);
                    TextWidth = TheGraphics.getFontMetrics().stringWidth(MaxString);
                    NewTransform = (AffineTransform)SavedTransform.clone();
                    // After the -90 degree turn the string grows upward from y TextWidth + PAD, so
                    // its end sits PAD pixels below the top of the panel.
                    NewTransform.translate(14,TextWidth + PAD);
                    NewTransform.rotate(-Math.PI / 2);
                    TheGraphics2D.setTransform(NewTransform);
                    TheGraphics.drawString(MaxString,0,0);
                } 
                if (RightYAxisLabel != null) {
                    int TextWidth = TheGraphics.getFontMetrics().stringWidth(RightYAxisLabel);

                    AffineTransform NewTransform = (AffineTransform)SavedTransform.clone();
                    // The right label turns +90 degrees, so it reads top to bottom, PAD + 10
                    // pixels from the right edge, centred at mid height.
                    NewTransform.translate(ChartPanelWidth - PAD - 10,ChartPanelHeight/2);
                    NewTransform.rotate(Math.PI / 2);
                    TheGraphics2D.setTransform(NewTransform);
                    TheGraphics.drawString(RightYAxisLabel,-TextWidth/2,0);

                    String MaxString = String.format("%.3f",RightValueMax);
                    TextWidth = TheGraphics.getFontMetrics().stringWidth(MaxString);
                    NewTransform = (AffineTransform)SavedTransform.clone();
                    // With the +90 degree turn the maximum starts PAD pixels from the top and runs
                    // downward.
                    NewTransform.translate(ChartPanelWidth - PAD - 10,PAD);
                    NewTransform.rotate(Math.PI / 2);
                    TheGraphics2D.setTransform(NewTransform);
                    TheGraphics.drawString(MaxString,0,0);
                }
                // Restores the unrotated coordinates before the marker and border are drawn.
                TheGraphics2D.setTransform(SavedTransform);
                TheGraphics.setColor(Color.BLACK);

                // draw current line
                TheGraphics.setColor(CurrentTimeColor);
                // Column offset of the current row. For example, row 900 with first visible row
                // 500 and 2 rows per column gives x 200, drawn at pixel 250. A row before the view
                // gives a negative offset.
                int X = (CurrentInputRowIndex - FirstVisibleEntry)/EntriesPerLine;
                TheGraphics.drawLine(X + YAxisWidth,0,X + YAxisWidth,ChartHeight);

                // draw border
                TheGraphics.setColor(ChartOutlineColor);
                // The outline covers the plot area only, leaving out the date band.
                TheGraphics.drawRect(0,0,ChartPanelWidth-2,ChartHeight-2);
            }
        }
        
     
        //--------------------------------------------------
        // STTimeSeriesChart(TIMES_SERIES_CHART_TYPE NewType)
        //--------------------------------------------------
        public STTimeSeriesChart(TIMES_SERIES_CHART_TYPE NewType) {
            // Reads TheRun at once, so SetRun must store the run before any chart is constructed.
            TheType = NewType;
            
            // get the model
            STStreamFlow TheModel = TheRun.GetModel();

            // get number of soil layers
            int NumSoilLayers = TheModel.GetNumSoilLayers();

            // Setup panel based on type of chart
            switch(TheType) {
                case DISCHARGE_PRECIP: 
                    // Precipitation draws as bars on the left axis. Observed discharge and the two
                    // modeled discharges draw as lines on the right axis, with Index 0 for pour
                    // point and 1 for gauge. The two input series are fetched only once.
                    TheSubgraphs = new Subgraph[4];
                    TheSubgraphs[0] = new Subgraph(TIMES_SERIES_TYPE.WEATHER_PRECIPITATION,true, 2,PrecipColor,true,-1,false);
                    TheSubgraphs[1] = new Subgraph(TIMES_SERIES_TYPE.OBSERVED_DISCHARGE,false,2,ObservedDischargeColor,false,-1,false);
                    TheSubgraphs[2] = new Subgraph(TIMES_SERIES_TYPE.MODELED_DISCHARGE,false,2,ModeledDischargeColor,false,0,true);
                    TheSubgraphs[3] = new Subgraph(TIMES_SERIES_TYPE.MODELED_DISCHARGE,false,2,ModeledDischargeColor2,false,1,true);
                    LeftYAxisLabel = "Precipitation (mm)";
                    RightYAxisLabel = "Discharge (cubic meters per second)";
                    break;
                case WATER_VOLUME: 
                    // One slot each for canopy and lake, then one per soil layer, each with its
                    // layer index and its layer color.
                    TheSubgraphs = new Subgraph[2 + NumSoilLayers];
                    TheSubgraphs[0] = new Subgraph(TIMES_SERIES_TYPE.CANOPY_WATER_VOLUME,false,2,CanopyWaterVolumeColor,true,-1,true);
                    TheSubgraphs[1] = new Subgraph(TIMES_SERIES_TYPE.LAKE_WATER_VOLUME,false,2,LakeWaterVolumeColor,true,-1,true);
                    for (int i = 0;i < NumSoilLayers;i++) {
                        TheSubgraphs[2 + i] = new Subgraph(TIMES_SERIES_TYPE.SUBSTRATE_WATER_VOLUME,false,2,SoilWaterVolumeColors[i],true,i,true);
                    }
                    LeftYAxisLabel = "Water Volume (cubic meters)";
                    break;
                case CHANNEL_WATER_SOURCE: 
                    // The subgraph position also selects the row of the by-source array in
                    // GetValues: 0 is surface water and 1 + i is substrate layer i.
                    TheSubgraphs = new Subgraph[1 + NumSoilLayers];
                    TheSubgraphs[0] = new Subgraph(TIMES_SERIES_TYPE.CHANNEL_SOURCE_SURFACE_WATER_VOLUME,false,2,CanopyWaterVolumeColor,true,-1,true);
                    for (int i = 0;i < NumSoilLayers;i++) {
                        TheSubgraphs[1 + i] = new Subgraph(TIMES_SERIES_TYPE.CHANNEL_SOURCE_SUBSTRATE_WATER_VOLUME,false,2,SoilWaterVolumeColors[i],true,i,true);
                    }
                    LeftYAxisLabel = "Water Volume (cubic meters)";
                    break;
                case ET: 
                    // The three ET series share the left axis, and no right-axis label is set.
                    TheSubgraphs = new Subgraph[3];
                    TheSubgraphs[0] = new Subgraph(TIMES_SERIES_TYPE.CANOPY_EVAPORATION,false,2,CanopyEvaporationColor,true,-1,true);
                    TheSubgraphs[1] = new Subgraph(TIMES_SERIES_TYPE.SOIL_TRANSPIRATION,false,2,SoilTranspirationColor,true,-1,true);
                    TheSubgraphs[2] = new Subgraph(TIMES_SERIES_TYPE.SURFACE_EVAPORATION,false,2,SurfaceEvaporationColor,true,-1,true);
                    LeftYAxisLabel = "Evapotranspiration (cubic meters)";
                    break;
            }
            
            // add event handel
            addMouseListener(new MyTreeMouseAdapter(this));
        }
        
        //--------------------------------------------------
        // GetValues()
        //--------------------------------------------------
        public void GetValues() {
            // get the model
            STStreamFlow TheModel = TheRun.GetModel();
            // Layers are read again on each call, so a model that replaces its layers between
            // calls is picked up.
            STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
            STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
            STLayerCover TheCanopyLayer = TheModel.GetCoverLayer();
            STLayerSubstrate[] TheSoilLayers = TheModel.GetSoilLayers();

            // find max value
            LeftValueMax = 0;
            // Both maxima are rebuilt only from visible subgraphs, so hiding a series can rescale
            // the others on the next refresh.
            RightValueMax = 0;
            
            double[] TheDataValues;
            
            // Search for max value
            for (int SubgraphIndex = 0;SubgraphIndex < TheSubgraphs.length;SubgraphIndex++) {
                
                // for debug
                Subgraph TheSubgraph = TheSubgraphs[SubgraphIndex];
                if (TheSubgraph == null) {
                    int i = 12;
                }
                
                // check if value is visible
                if (TheSubgraph.Visible) {

                    // get values
                    if ((Initialized == false) || (TheSubgraph.NeedsUpdates)) {
                        // Cleared so that a fetch that yields nothing leaves null, and the
                        // subgraph keeps its previous data and maximum.
                        TheDataValues = null;
                        switch (TheSubgraph.TheType) {
                            case WEATHER_PRECIPITATION: 
                                // get input values
                                TheDataValues = TheRun.GetPrecipInputs();
                                break;
                            case OBSERVED_DISCHARGE: 
                                // get input values, converted from cubic feet to cubic meters
                                double[] ObservedDischargesCFSForInputRow = TheRun.GetObservedDischargesCFS();
                                // For example, 100 cubic feet per second becomes 2.83168 cubic
                                // meters per second.
                                if (ObservedDischargesCFSForInputRow != null) {
                                    TheDataValues = new double[ObservedDischargesCFSForInputRow.length];
                                    for (int i = 0;i < ObservedDischargesCFSForInputRow.length;i++) {
                                        TheDataValues[i] = ObservedDischargesCFSForInputRow[i] * 0.0283168;
                                    }
                                }
                                break;
                            case MODELED_DISCHARGE: 
                                // check type of discharge
                                if (TheSubgraph.Index == 0) {
                                    // water at pour point
                                    TheDataValues = TheChannelLayer.GetPourPointWaterCMS();
                                } else {
                                    // discharge at gauge
                                    TheDataValues = TheChannelLayer.GetModeledDischargesCMS();
                                }
                                break;
                            case CANOPY_WATER_VOLUME: 
                                // get input values
                                try {
                                    // Exceptions from the layer are dropped; the value stays null
                                    // and the earlier data is kept.
                                    TheDataValues = TheCanopyLayer.GetTotalWaterPerInputRow();
                                } catch(Exception e) {
                                }
                                break;
                            case LAKE_WATER_VOLUME: 
                                // get input values
                                try {
                                    TheDataValues = TheSurfaceLayer.GetLakeVolume();
                                } catch(Exception e) {
                                }
                                break;
                            case SUBSTRATE_WATER_VOLUME: 
                                // Index -1 combines every non-null soil layer; any other index
                                // reads only that layer.
                                if (TheSubgraph.Index == -1) {
                                    // get input values
                                    for (int i = 0;i < TheSoilLayers.length;i++) {
                                        STLayerSubstrate TheSoilLayer = TheSoilLayers[i];
                                        if (TheSoilLayer != null) {
                                            if (TheDataValues == null) {
                                                TheDataValues = TheSoilLayer.GetTotalWaterPerInputRow();
                                            } else {
                                               double[] Temp = TheSoilLayer.GetTotalWaterPerInputRow();
                                               TheDataValues = Temp;
                                               for (int j = 0;j < Temp.length;j++) {
                                                   TheDataValues[j] += Temp[j];
                                               }
                                            }
                                        }
                                    }
                                } else {
                                    // get input values
                                    STLayerSubstrate TheSoilLayer = TheSoilLayers[TheSubgraphs[SubgraphIndex].Index];
                                    TheDataValues = TheSoilLayer.GetTotalWaterPerInputRow();                                        
                                }
                                break;
                            case CHANNEL_SOURCE_SURFACE_WATER_VOLUME: 
                            case CHANNEL_SOURCE_SUBSTRATE_WATER_VOLUME: 
                                // get water from at gauge by source
                                double[][] WaterAtGageBySource = TheChannelLayer.GetModeledWaterAtGageBySource();
                                // The row is the subgraph's position in the chart, which lines up
                                // with the constructor's surface-then-layers order.
                                TheDataValues = WaterAtGageBySource[SubgraphIndex];
                                break;
                            case CANOPY_EVAPORATION: 
                                // get ET
                                TheDataValues = TheCanopyLayer.GetETPerInputRow();
                                break;
                            case SURFACE_EVAPORATION: 
                                // get ET
                                TheDataValues = TheSurfaceLayer.GetSurfaceEvaporation();
                                break;
                            case SOIL_TRANSPIRATION: 
                                if (TheSubgraph.Index == -1) {
                                    // get input values                                    
                                    for (int i = 0;i < TheSoilLayers.length;i++) {
                                        STLayerSubstrate TheSoilLayer = TheSoilLayers[i];
                                        if (TheSoilLayer != null) {
                                            if (TheDataValues == null) {
                                                double[] Temp = TheSoilLayer.GetETPerInputRow();
                                                if (Temp != null) {
                                                    // The first layer is copied into a new array, so
                                                    // adding later layers does not change that layer's
                                                    // own array.
                                                    TheDataValues = new double[Temp.length];
                                                    for (int ArrayIndex = 0;ArrayIndex < Temp.length;ArrayIndex++) {
                                                        TheDataValues[ArrayIndex] = Temp[ArrayIndex];
                                                    }
                                                }
                                            } else {
                                               double[] Temp = TheSoilLayer.GetETPerInputRow();
                                               if (Temp != null) {
                                                    for (int j = 0;j < Temp.length;j++) {
                                                       // Later layers are added element by element over
                                                       // their own length.
                                                       TheDataValues[j] += Temp[j];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // get input values
                                    STLayerSubstrate TheSoilLayer = TheSoilLayers[TheSubgraphs[SubgraphIndex].Index];
                                    TheDataValues = TheSoilLayer.GetTotalWaterPerInputRow();                                        
                                }
                                break;
                        }

                        // set data in subgraph
                        if (TheDataValues != null) {
                            // TotalInputRows takes the length of each array stored, so the last
                            // chart and subgraph refreshed decide the scroll range.
                            TheSubgraph.SetDataValues(this,TheDataValues);
                            TotalInputRows = TheDataValues.length;
                        }
                    }

                    // save max value
                    double MaxValue = TheSubgraph.MaxValue;
                    // The subgraph's stored maximum counts even when this call fetched nothing, so
                    // old data still sets the scale.
                    if (TheSubgraph.LeftAxis) {
                        if (LeftValueMax < MaxValue) {
                            LeftValueMax = MaxValue;
                        }
                    } else {
                        if (RightValueMax < MaxValue) {
                            RightValueMax = MaxValue;
                        }
                    }
                }
            }
            
            // update scroll bar
            UpdateScrollBar();

            // record that chart is initialized
            Initialized = true;
        }
        
        public boolean IsInitialized() {
            return Initialized;
        }
        
        //--------------------------------------------------
        // SetVisible(boolean NewVisible)
        //--------------------------------------------------
        public void SetVisible(boolean NewVisible) {
            Visible = NewVisible;
            if (Visible) {
                // A visible chart gets a default box, which ResizeCharts later replaces; a hidden
                // chart shrinks to zero so it takes no room.
                setBounds(10,10,1040,140);
            } else {
                setBounds(0,0,0,0);
            }
            repaint();
        }
        
        //--------------------------------------------------
        // GetVisible()
        //--------------------------------------------------
        public boolean GetVisible() {
            return Visible;
        }
        
        //--------------------------------------------------
        // ToggleVisible()
        //--------------------------------------------------
        public void ToggleVisible() {
            
            // Change visible
            if (Visible) {
                SetVisible(false);
            } else {
                SetVisible(true);
            }
        }
        
        /**
         * The index comes from the popup menu item and follows the constructor's subgraph order.
         */
        public void SetSubgraphVisible(int Index, boolean NewVisible) {
            TheSubgraphs[Index].Visible = NewVisible;
            repaint();
        }

    }
    
    //--------------------------------------------------
    // ZoomIn()
    //--------------------------------------------------
    public void ZoomIn() {
        
        // check range of zoom
        if (EntriesPerLine > 1) {
            
            // zoom in
            EntriesPerLine /= 2;
            
            // update scroll bar
            UpdateScrollBar();
            
            // repaint
            repaint();
        }
    }
    
    //--------------------------------------------------
    // ZoomOut()
    //--------------------------------------------------
    public void ZoomOut() {
    
        // zoom out
        EntriesPerLine *= 2;

        // update scroll bar
        UpdateScrollBar();

        // repaint
        repaint();
    }
    
    //--------------------------------------------------
    // UpdateScrollBar()
    //--------------------------------------------------
    private void UpdateScrollBar() {
        
        // get width of scroll bar
        int ScrollBarWidth = TimeScrollBar.getWidth();
        // Number of pixel columns the data needs at the current zoom, compared with the scroll
        // bar's pixel width. For example, 6000 rows at 4 rows per column need 1500 columns.
        int NumValuesToDisplay = TotalInputRows/EntriesPerLine;
        
        // Set max value of the scroll bar
        if (NumValuesToDisplay < ScrollBarWidth) {
            
            // Disable scroll bar
            TimeScrollBar.setEnabled(false);
            // All data fits, so the view goes back to row 0 and the bar is disabled.
            FirstVisibleEntry = 0;
            
        } else {
            
            // Enable scroll bar and set max value 
            TimeScrollBar.setEnabled(true);
            // The maximum is the number of rows in the columns that do not fit, such as 1500
            // columns in a 920-pixel bar at one row per column giving 580; the position is pulled
            // back inside this range after a zoom out.
            int MissingValues = (NumValuesToDisplay - ScrollBarWidth) * EntriesPerLine;
            TimeScrollBar.setMaximum(MissingValues);
            // Zooming out can shrink the range below the current position; the view and the bar
            // are pulled back to the new maximum.
            if (FirstVisibleEntry > MissingValues) {
                FirstVisibleEntry = MissingValues;
                TimeScrollBar.setValue(MissingValues);
            }
        }
    }
    
    //--------------------------------------------------
    // GetValues()
    //--------------------------------------------------
    private void GetValues() {
        
        // update charts
        for (int i = 0;i < NumCharts;i++) {
            // Each chart fetches its own arrays and updates the shared row count and scroll bar.
            TheCharts[i].GetValues();
        }
        
        // repaint
        repaint();
    }
    
    //--------------------------------------------------
    // AddChart(TIMES_SERIES_CHART_TYPE TheType)
    //--------------------------------------------------
    private void AddChart(TIMES_SERIES_CHART_TYPE TheType) {
        // create chart
        STTimeSeriesChart ChartPanel = new STTimeSeriesChart(TheType);
        ChartPanel.setBorder(BorderFactory.createEtchedBorder());
        ChartPanel.setMaximumSize(new Dimension(32767, 200));
        ChartPanel.setName(""); // NOI18N
        ChartPanel.setLayout(null);
        getContentPane().add(ChartPanel);
        // This starting box is replaced by ResizeCharts once the window lays out its visible
        // charts.
        ChartPanel.setBounds(10, 10, 1040, 140);
        
        // save chart
        TheCharts[NumCharts] = ChartPanel;
        // NumCharts is also the next free slot, so TheCharts must already have room; SetRun sizes
        // it to the number of chart types.
        NumCharts++;
    }

    //--------------------------------------------------
    // ResizeCharts()
    //--------------------------------------------------
    private void ResizeCharts() {
        
        // get parent panel dimensions
        Rectangle TheParentBounds = getBounds();
        // 90 pixels of window height are kept out of the chart area, and the rest is split among
        // visible charts.
        int AvailableHeight = TheParentBounds.height - 90;
                
        // get the number of charts
        int NumVisibleCharts = 0;
        for (int i = 0;i < NumCharts;i++) {
            if (TheCharts[i].GetVisible()) {
                NumVisibleCharts++;
            }
        }
        
        // calculate heights
        int ChartHeight = 0;
        if (NumVisibleCharts > 0) {
            // For example, a 390-pixel window leaves 300 pixels; with 2 visible charts each is 130
            // pixels high, stacked at y 10 and 144.
            ChartHeight = (AvailableHeight/NumVisibleCharts) - 20;
            int ChartWidth = TheParentBounds.width - 40;
            
            // set height of charts
            int Y = 10;
            for (int i = 0;i < NumCharts;i++) {
                if (TheCharts[i].GetVisible()) {
                    TheCharts[i].setBounds(10, Y, ChartWidth, ChartHeight);
                    Y += ChartHeight + PAD;
                }
            }
        }
    }
    
    //--------------------------------------------------
    // ToggleChartVisible(TIMES_SERIES_CHART_TYPE TheType)
    //--------------------------------------------------
    private void ToggleChartVisible(TIMES_SERIES_CHART_TYPE TheType) {
        
        // find corresponding chart
        int ChartIndex = TheType.ordinal(); 
    
        // toggle visible
        TheCharts[ChartIndex].ToggleVisible();
    
        // resize charts
        ResizeCharts();
    
        // repaint
        repaint();
    }
    
    //--------------------------------------------------
    // SetSettingsToUI
    //--------------------------------------------------
    @Override
    public void SetSettingsToUI() throws Exception {        

        // make sure not looping
        if (NumBlocks == 0) {
            // The sticky settings keep the scroll bar resized and the buttons moved along with the
            // window edge.
            NumBlocks++;

            // make sticky
            MakeSticky(TimeScrollBar,STICKY.SIZE,STICKY.MOVE,10,10);
            MakeSticky(ChartZoomIn,STICKY.NONE,STICKY.MOVE,10,10);
            MakeSticky(ChartZoomOut,STICKY.NONE,STICKY.MOVE,10,10);

            // Register callback routine with the run
            TheRun.AddModelListener(this);

            // clear block
            NumBlocks--;
        }
        
        // Resize
        Resized();
    }

    
    //--------------------------------------------------
    // GetSettingsFromUI
    //--------------------------------------------------
    @Override
    public void GetSettingsFromUI() throws Exception {
        
        // make sure not looping
        if (NumBlocks == 0) {
            NumBlocks++;


            
            // clear block
            NumBlocks--;
        }        
    }
    
    //--------------------------------------------------
    // Resized()
    //--------------------------------------------------
    @Override
    public void Resized() throws Exception {
        // The base class adjusts the window first, so the charts are laid out against its new
        // bounds.
        super.Resized();

        // resize charts
        ResizeCharts();
    }
    
    //--------------------------------------------------
    // STTimeSeriesWindow constructor
    //--------------------------------------------------
    public STTimeSeriesWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal,null);
        // Builds the buttons and scroll bar. The charts are created later in SetRun, because they
        // need the run.
        initComponents();
        
        // Set window bounds
        UpdateBounds();
        
        // Create menu
        javax.swing.JMenuBar menuBar = new javax.swing.JMenuBar();
        // Each Charts entry toggles the chart whose enum value it passes, and the remaining charts
        // are restacked.
        setJMenuBar(menuBar);
        JMenu TheMenu = new JMenu();
        TheMenu.setText("Charts");
        menuBar.add(TheMenu);

        // add menu items
        STSystemUtil.AddMenuItem(TheMenu,"","Discharge and Precipitation",new STActionListener() {
            @Override
            public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
                ToggleChartVisible(TIMES_SERIES_CHART_TYPE.DISCHARGE_PRECIP);
            } 
        }); 
        STSystemUtil.AddMenuItem(TheMenu,"","Channel Water Source",new STActionListener() {
            @Override
            public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
                ToggleChartVisible(TIMES_SERIES_CHART_TYPE.CHANNEL_WATER_SOURCE);
            } 
        }); 
        STSystemUtil.AddMenuItem(TheMenu,"","Water Volume",new STActionListener() {
            @Override
            public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
                ToggleChartVisible(TIMES_SERIES_CHART_TYPE.WATER_VOLUME);
            } 
        }); 
        STSystemUtil.AddMenuItem(TheMenu,"","ET",new STActionListener() {
            @Override
            public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception {
                ToggleChartVisible(TIMES_SERIES_CHART_TYPE.ET);
            } 
        }); 
    } 
    
    //--------------------------------------------------
    // SetRun
    //--------------------------------------------------
    public void SetRun(STStreamFlowRun NewRun) {
        // Stored first, because AddChart constructs charts that read the run.
        TheRun = NewRun;
        
        // setup charts
        TIMES_SERIES_CHART_TYPE[] ChartTypes = TIMES_SERIES_CHART_TYPE.values();
        // One slot per chart type, filled in values() order so a chart's index equals its type's
        // ordinal.
        TheCharts = new STTimeSeriesChart[ChartTypes.length];
        for (int i = 0;i < ChartTypes.length;i++) {
            AddChart(ChartTypes[i]);
            TheCharts[i].SetVisible(false);
        }
        // Only the discharge and precipitation chart starts visible; the rest are enabled from the
        // Charts menu.
        TheCharts[0].SetVisible(true);
        
        // Set window bounds
        UpdateBounds();
        
        // Get initial values
        GetValues();
    }
    
    //--------------------------------------------------
    // Call back routines
    //--------------------------------------------------
    @Override
    public void SetupForCycle() {
    }
    @Override
    public void FinishCycle() {
    }
    @Override
    public void SetupForInputRow() {
    }
    @Override
    public void FinishedInputRow() {
        // Refreshing after each input row lets the graphs and the current-row marker advance while
        // the run proceeds.
        GetValues();
    }
    @Override
    public void SetupForRun() {
        GetValues();
    }
    @Override
    public void FinishRun() {
        GetValues();
    }
    
    //--------------------------------------------------
    // initComponents
    //--------------------------------------------------
    private void initComponents() {

        ChartZoomIn = new javax.swing.JButton();
        ChartZoomOut = new javax.swing.JButton();
        TimeScrollBar = new javax.swing.JScrollBar();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Times Series");
        setPreferredSize(new java.awt.Dimension(1070, 300));
        // A null layout means setBounds places every component; ResizeCharts and the sticky
        // settings take over after a resize.
        getContentPane().setLayout(null);

        ChartZoomIn.setText("+");
        ChartZoomIn.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ChartZoomInActionPerformed(evt);
            }
        });
        getContentPane().add(ChartZoomIn);
        ChartZoomIn.setBounds(20, 150, 40, 23);

        ChartZoomOut.setText("-");
        ChartZoomOut.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ChartZoomOutActionPerformed(evt);
            }
        });
        getContentPane().add(ChartZoomOut);
        ChartZoomOut.setBounds(70, 150, 40, 23);

        TimeScrollBar.setOrientation(javax.swing.JScrollBar.HORIZONTAL);
        TimeScrollBar.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            @Override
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
        // The 920-pixel width is what UpdateScrollBar compares with the number of columns the data
        // needs.
        TimeScrollBar.setBounds(130, 150, 920, 20);

        pack();
    }

    //--------------------------------------------------
    // ChartZoomInActionPerformed
    //--------------------------------------------------
    private void ChartZoomInActionPerformed(java.awt.event.ActionEvent evt) {                                            
        try {
            ZoomIn();
        } catch(Exception e) {
            STReport.Error(e);
        }
    }                                           

    //--------------------------------------------------
    // ChartZoomOutActionPerformed
    //--------------------------------------------------
    private void ChartZoomOutActionPerformed(java.awt.event.ActionEvent evt) {                                             
        try {   
            ZoomOut();
        } catch(Exception e) {
            STReport.Error(e);
        }
    }                                            

    //--------------------------------------------------
    // TimeScrollBarPropertyChange
    //--------------------------------------------------
    private void TimeScrollBarPropertyChange(java.beans.PropertyChangeEvent evt) {
        int j = 12;
    }
    
    //--------------------------------------------------
    // TimeScrollBarAdjustmentValueChanged
    //--------------------------------------------------
    private void TimeScrollBarAdjustmentValueChanged(java.awt.event.AdjustmentEvent evt) {                                                     
        
        // find new position
        int Value = TimeScrollBar.getValue();
        
        // The scroll bar's maximum is set in rows, so its value is used directly as the first
        // visible row for every chart.
        for (int i = 0;i < NumCharts;i++) {
            FirstVisibleEntry = Value;
            TheCharts[i].repaint();
        }
    }                                                    

    //--------------------------------------------------
    // Main
    //--------------------------------------------------
    public static void main(String args[]) {
        // Uses the Nimbus look and feel when it is installed and logs any failure to switch to it.
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(STTimeSeriesWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(STTimeSeriesWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(STTimeSeriesWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(STTimeSeriesWindow.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Shows the dialog with no run attached, so SetRun is never called and no charts
                // are created.
                STTimeSeriesWindow dialog = new STTimeSeriesWindow(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing this standalone dialog ends the JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
