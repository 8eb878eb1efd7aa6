package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * A dialog that charts the channel segment values stored at one cell for the selected spatial data
 * type. It listens to a run so that each finished input row repaints the chart.
 */
public class STProfileWindow extends STBaseDialog implements STStreamFlowInterface {

    private int NumBlocks = 0;
    private STStreamFlowRun TheRun = null;

    private STSpatialDataTypes.SPATIAL_DATA_TYPE SpatialDataType = null;
    private int CellX = -1;
    private int CellY = -1;

    private double RefX;    // Used for labeling the chart
    private double RefY;

    // Creates new form STProfileWindow
    @SuppressWarnings("LeakingThisInConstructor")
    public STProfileWindow() {
        this(null, false);

        // The computed bounds are only changed on a copy returned by getBounds and never applied
        // with setBounds, so the dialog keeps the position that pack gave it.
        UpdateBounds();
        Rectangle TheBounds = getBounds();
        Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
        // Right-aligns the dialog with the default screen, for example screen x 0, width 1920 and
        // dialog width 1000 give x 920.
        TheBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheBounds.width;
        TheBounds.y = 0;
    }

    // Creates new form STProfileWindow
    public STProfileWindow(java.awt.Frame parent, boolean modal) {
        super(parent, modal, null);
        initComponents();
    }

    public void SetRun(STStreamFlowRun NewRun) {
        TheRun = NewRun;
    }

    /**
     * Set the coordinate to show for the given spatial data type.
     *
     * @param NewRefX The reference X coordinate to show
     * @param NewRefY The reference Y coordinate to show
     * @param NewSpatialDataType The spatial data type to show
     * @throws Exception If anything goes wrong
     */
    public void SetCoordinate(double NewRefX, double NewRefY, STSpatialDataTypes.SPATIAL_DATA_TYPE NewSpatialDataType) throws Exception {

        // SetRun must have been called first, because TheRun is dereferenced below and a null run
        // throws.
        SpatialDataType = NewSpatialDataType;
        RefX = NewRefX;
        RefY = NewRefY;

        STStreamFlow TheModel = TheRun.GetModel();
        STRaster ElevationRaster = TheModel.GetElevationRaster();
        STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
        byte[][] TheWatershedMask = TheModel.GetWatershedMask();

        int WidthInPixels = ElevationRaster.GetWidthInPixels();
        int HeightInPixels = ElevationRaster.GetHeightInPixels();

        // Get the pixel coordinates of the position that was identified for the chart
        CellX = STBase.Round(ElevationRaster.GetPixelXFromRefX(RefX));
        CellY = STBase.Round(ElevationRaster.GetPixelYFromRefY(RefY));

        // Get the channel segments for that position
        double[] ChannelSegments = null;
        ChannelSegments = TheChannelLayer.GetChannelSegmentsWaterVolumeFromStartCell(CellX, CellY);

        if(ChannelSegments == null) {
            // If the selected pixel is not  part of a channel segment, look around the neighborhood for a channel segment

            int ClosestChannelSegmentX = -1;
            int ClosestChannelSegmentY = -1;
            double Distance = -1;

            for (int y = -5; y <= 5; y++) {

                for (int x = -5; x <= 5; x++) {

                    int NewCellX = CellX + x;
                    int NewCellY = CellY + y;

                    if(NewCellX >= 0 && NewCellX < WidthInPixels && NewCellY >= 0 && NewCellY < HeightInPixels) {

                        // If outside the watershed, then ignore
                        if (TheWatershedMask[NewCellY][NewCellX] == 0)
                            continue;

                        // This is the Euclidean distance in cells, so a diagonal neighbour at
                        // (1,1) counts as about 1.41 and loses to a cell one step away in a
                        // straight line.
                        double NewDistance = Math.sqrt(x * x + y * y);

                        // If we already found a closer channel segment, then ignore this pixel
                        if (Distance != -1 && NewDistance >= Distance)
                            continue;

                        // ChannelSegments is overwritten on each probe, so after the loop it holds
                        // the last probe's result rather than the closest one's. Only the CellX
                        // and CellY chosen below are used later.
                        ChannelSegments = TheChannelLayer.GetChannelSegmentsWaterVolumeFromStartCell(NewCellX, NewCellY);

                        if (ChannelSegments != null) {
                            Distance = NewDistance;
                            ClosestChannelSegmentX = NewCellX;
                            ClosestChannelSegmentY = NewCellY;
                        }
                    }
                }
            }

            if(ClosestChannelSegmentX != -1) {
                CellX = ClosestChannelSegmentX;
                CellY = ClosestChannelSegmentY;
            }
            else {
                // When no channel cell lies within 5 cells, -1 marks "no cell". GetCellCoordinate
                // then returns null and paint draws no line.
                CellX = -1;
                CellY = -1;
            }
        }
        else {
            // Find the reference coordinate of the given pixel coordinates
            RefX = STBase.Round(ElevationRaster.GetRefXFromPixelX(CellX));
            RefY = STBase.Round(ElevationRaster.GetRefYFromPixelY(CellY));
        }

        FinishedInputRow(); // This causes a repaint
    }

    /**
     * Returns {CellX, CellY} as doubles, or null when no channel cell was found.
     */
    public double[] GetCellCoordinate() {

        double[] Result = null;

        if(CellX != -1)
            Result = new double[] {CellX, CellY};

        return Result;
    }

    @Override
    public void SetupForCycle() {
    }

    @Override
    public void FinishCycle() {
    }

    @Override
    public void SetupForRun() {
    }

    @Override
    public void FinishRun() {
    }

    /**
     * Responds to the start of reading the rows of input data for the model(s).
     */
    @Override
    public void SetupForInputRow() {
    }

    /**
     * Responds to a pass through the rows of input data for the model(s).
     */
    @Override
    public void FinishedInputRow() {

        ChartPanel.repaint();
    }

    /**
     * Sets up the chart panel and registers this window as a listener of the
     * run.
     *
     * @throws Exception
     */
    @Override
    public void SetSettingsToUI() throws Exception {

        MakeSticky(ChartPanel, STICKY.SIZE, STICKY.SIZE, 10, 10);

        // NumBlocks guards against re-entry while the listener is being registered, and it is
        // always back at 0 on exit. Each call with a zero count adds this window as a model
        // listener again.
        if(NumBlocks == 0) {
            NumBlocks++;

            TheRun.AddModelListener(this);

            NumBlocks--;
        }

        Resized();
    }

    /**
     * Responds to the STBaseDialog.Resized event. Causes the layout of the
     * panels to refresh.
     *
     * @throws Exception
     */
    @Override
    public void Resized() throws Exception {
        super.Resized();
    }

    /**
     * Reads the settings from the user interface. Nothing is read at present.
     *
     * @throws Exception
     */
    @Override
    public void GetSettingsFromUI() throws Exception {

        if (NumBlocks == 0) {
            NumBlocks++;

            NumBlocks--;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ChartPanel = new ProfileChart();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Profile");
        setPreferredSize(new java.awt.Dimension(1000, 300));
        getContentPane().setLayout(null);

        ChartPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        javax.swing.GroupLayout ChartPanelLayout = new javax.swing.GroupLayout(ChartPanel);
        ChartPanel.setLayout(ChartPanelLayout);
        ChartPanelLayout.setHorizontalGroup(
            ChartPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 926, Short.MAX_VALUE)
        );
        ChartPanelLayout.setVerticalGroup(
            ChartPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 176, Short.MAX_VALUE)
        );

        getContentPane().add(ChartPanel);
        ChartPanel.setBounds(10, 30, 930, 180);

        pack();
    }// </editor-fold>//GEN-END:initComponents


    /**
     * Draws the values as a polyline across the area to the right of a 60-pixel Y axis and above a
     * 20-pixel X axis. The zoom fields are not read by paint.
     */
    private class ProfileChart extends JPanel {

        private int PAD = 4;
        private int EntriesPerLine = 1;
        private int FirstVisibleEntry = 0;
        private boolean Initialized = false;

        private int XAxisHeight = 20;
        private int YAxisWidth = 60;

        private void PaintLineGraph(Graphics TheGraphics, double[] TheArray, double MaxValue) {
            if (TheArray == null)
                return;

            Rectangle TheBounds = getBounds();
            int ChartPanelHeight = TheBounds.height;
            int ChartPanelWidth = TheBounds.width;

            // The X axis band is subtracted from the height and the Y axis band from the width, so
            // a 930 by 180 panel gives a 870 by 160 plot area.
            int ChartHeight = ChartPanelHeight - XAxisHeight;
            int ChartWidth = ChartPanelWidth - YAxisWidth;

            // MaxValue maps to the top of the plot. A MaxValue of 0 gives infinite or NaN factors,
            // and negative values are drawn below the axis line.
            double YFactor = Double.valueOf(ChartHeight) / MaxValue;
            // Spreads the points evenly across the width, for example 11 values on 870 pixels are
            // spaced 87 pixels apart. A single value gives a divide by zero, but nothing is drawn
            // because lines start at index 1.
            double XFactor = Double.valueOf(ChartWidth) / (TheArray.length - 1);

            int LastY = 0;

            for(int x = 0; x < TheArray.length; x++) {

                double Value = TheArray[x];
                int Y = STBase.Round(YFactor * Value);

                if(x > 0) {
                    int X1 = STBase.Round(XFactor * (x-1));
                    int X2 = STBase.Round(XFactor * x);
                    // Screen Y grows downward, so values are subtracted from ChartHeight to plot
                    // them upward from the bottom of the plot area.
                    TheGraphics.drawLine(YAxisWidth + X1, ChartHeight - LastY, YAxisWidth + X2, ChartHeight - Y);
                }

                LastY = Y;
            }
        }

        @Override
        public void paint(Graphics TheGraphics) {

            super.paint(TheGraphics);

            try {
                Rectangle TheBounds = getBounds();
                int ChartPanelHeight = TheBounds.height;
                int ChartPanelWidth = TheBounds.width;

                int ChartHeight = ChartPanelHeight - XAxisHeight;
                int ChartWidth = ChartPanelWidth - YAxisWidth;

                // Clear the background
                TheGraphics.setColor(Color.WHITE);
                TheGraphics.fillRect(0, 0, ChartPanelWidth, ChartPanelHeight);

                TheGraphics.setColor(Color.BLACK);

                // -1 means "no data yet". If every value is -1 or below, the maximum stays -1 and
                // no label is drawn.
                double MaxValue = -1;

                if(SpatialDataType != null) {

                    STStreamFlow TheModel = TheRun.GetModel();
                    STRaster ElevationRaster = TheModel.GetElevationRaster();

                    STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();

                    if (CellX != -1) {

                        double[] TheValues = TheChannelLayer.GetChannelSegmentsWaterVolumeFromStartCell(CellX, CellY);

                        if (TheValues != null) {
                            for (int i = 0; i < TheValues.length; i++) {
                                if(MaxValue == -1 || MaxValue < TheValues[i])
                                    MaxValue = TheValues[i];
                            }

                            PaintLineGraph(TheGraphics, TheValues, MaxValue);
                        }
                    }
                }

                if(MaxValue != -1) {
                    // The maximum is labeled in CMD units.
                    String MaxString =  String.format("%.1f (CMD)", MaxValue);
                    TheGraphics.drawString(MaxString, PAD, 12);
                }

                // Label the pour point on the right and show its coordinate on the left
                FontMetrics fm = TheGraphics.getFontMetrics();

                int StringWidth = fm.stringWidth("Pour Point");
                // The right end of the X axis is labeled as the pour point, 4 pixels in from the
                // corner.
                TheGraphics.drawString("Pour Point", ChartPanelWidth - StringWidth - 4, ChartPanelHeight - 4);

                String Text = STBase.Round(RefX) + ", " + STBase.Round(RefY);
                StringWidth = fm.stringWidth(Text);
                TheGraphics.drawString(Text, PAD, ChartPanelHeight - 4);

                // Draw the border
                TheGraphics.setColor(Color.BLACK);
                TheGraphics.drawRect(0, 0, ChartPanelWidth - 1, ChartPanelHeight - 1);

                TheGraphics.setColor(Color.BLACK);
                TheGraphics.drawRect(YAxisWidth, 0, ChartWidth - 1, ChartHeight - 1);
            }
            catch (Exception e) {
                STReport.Error(e);
            }
        }

        public ProfileChart() {
            super();
        }

        public boolean IsInitialized() {
            return Initialized;
        }

        public void ZoomIn() {
            if(EntriesPerLine > 1) {
                EntriesPerLine = EntriesPerLine / 2;
                repaint();
            }
        }

        public void ZoomOut() {
            // There is no upper bound, so repeated calls keep doubling the value until the int
            // overflows.
            EntriesPerLine = EntriesPerLine * 2;
            repaint();
        }
    }   // ProfileChart

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel ChartPanel;
    // End of variables declaration//GEN-END:variables
}
