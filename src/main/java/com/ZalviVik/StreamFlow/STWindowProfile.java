/*
 * Draws a vertical cross-section of the watershed model along one grid row (the Y plane). The top
 * chart row is the surface, where each cell is filled blue in proportion to its water against the
 * layer's maximum. Below it is one row per soil layer, each cell coloured from a colour ramp by
 * its saturation. Over these cells, arrows show the vertical and lateral vectors, either velocity
 * or flow rate as chosen in a combo box, scaled by the largest value, and the maxima are printed
 * in the corner. SetRun must be called before SetSettingsToUI or any paint, since both read the
 * run's model. After that, the window listens to the model and repaints the chart after each input
 * row.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class STWindowProfile extends STBaseDialog implements STStreamFlowInterface {

 /**
  * Keeps no model data of its own: each paint reads TheRun, DisplayedYPlane, DatasetComboBox and
  * the cached palette from the enclosing window.
  */
 private class ProfileChart extends JPanel {

  private final int LEFT_PAD = 130;
 	
 	private final int RIGHT_PAD = 10;
 	
 	private final int Y_PAD = 10;
 	
 	private int EntriesPerLine = 1;
 	
 	private final boolean Initialized = false;
 	
 	private final int XAxisHeight = 20;

 	private final int YAxisWidth = 60;
 	
 	/**
 	 * The arrow size passed for the largest value; other arrows scale linearly below it.
 	 */
 	private final double MaxArrowSize = 2;
 	
  /**
   * Always returns false, because Initialized is a final field set to false.
   */
  public boolean IsInitialized() {
   return Initialized;
  }

  /**
   * Halves by integer division only while above 1, so the value never drops below 1; e.g. 3
   * becomes 1, then stays 1.
   */
  public void ZoomIn() {
   if (EntriesPerLine > 1) {
   EntriesPerLine /= 2;
   repaint();
   }
  }
  
  public void ZoomOut() {
   EntriesPerLine *= 2;
   repaint();
  }
  
  /**
   * Fills first, then outlines in black, so neighbouring cells of similar colour stay visibly
   * separate.
   */
  private void PaintCell(Graphics TheGraphics, int X, int Y, int CellWidthInPixels, int CellHeightInPixels, Color TheColor) {
  	TheGraphics.setColor(TheColor);
  	TheGraphics.fillRect(X, Y, CellWidthInPixels, CellHeightInPixels);
  	TheGraphics.setColor(Color.BLACK);
  	TheGraphics.drawRect(X, Y, CellWidthInPixels, CellHeightInPixels);
  }
  
  // Fills the lower part of the cell in blue according to the fill factor
  private void PaintSurfaceCell(Graphics TheGraphics, int X, int Y, int CellWidthInPixels, int CellHeightInPixels, double FillFactor) {
  	// Zero or negative fill leaves the cell undrawn. Example: cell height 40 and FillFactor 0.25
  	// give a depth of 10, so the blue starts 30 px below Y.
  	if (FillFactor > 0) {
  		double DepthInPixels = FillFactor * CellHeightInPixels;
  		int TempY = Y + (int)(CellHeightInPixels - DepthInPixels);
  		TheGraphics.setColor(Color.BLUE);
  		TheGraphics.fillRect(X, TempY, CellWidthInPixels, CellHeightInPixels);
  	}
  }

  @Override
  public void paint(Graphics TheGraphics) {
   super.paint(TheGraphics);

   try {
    STStreamFlow TheModel = TheRun.GetModel();
    byte[][] TheWatershedMask = TheModel.GetWatershedMask();
    Rectangle TheBounds = getBounds();
    int ChartPanelHeight = TheBounds.height;
    int ChartPanelWidth = TheBounds.width;
    int ChartHeight = ChartPanelHeight - XAxisHeight;
    int ChartWidth = ChartPanelWidth - YAxisWidth;
    TheGraphics.setColor(Color.WHITE);
    TheGraphics.fillRect(0, 0, ChartPanelWidth, ChartPanelHeight);
    TheGraphics.setColor(Color.BLACK);
    // Chart width is passed as a fraction of 1000 pixels; e.g. a 930-wide panel gives ChartWidth
    // 870 and a factor of 0.87.
    TheGUIUtil.SetWindowScalingFactor(ChartWidth / 1000.0);
    
    // Grab the layer color ramp if necesary
    if (TheColorRamp == null) {
    	// Loaded only on the first paint and cached on the window; the palette is read below as
    	// [channel][0..255], with channels 0, 1 and 2 used as red, green and blue.
    	TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);
     TheColorPalette = TheColorRamp.GetIntPalette(0, 255, 256);
    }
    
    // Grab the velocity vectors
    STVectors TheVectors = TheModel.GetVelocityVectors();

    // Determine the number of columns and rows we are going to draw
    int NumSubrateLayers = TheModel.GetNumSoilLayers();
    int NumProfileColumns = TheModel.GetWidthInPixels();
    // Integer division leaves any remainder unused on the right. Example: ChartWidth 870 minus 140
    // px of padding leaves 730, which over 50 columns gives 14 px per cell. A model with zero
    // columns throws here, and the outer catch reports it.
    int CellWidthInPixels = (ChartWidth - LEFT_PAD - RIGHT_PAD) / NumProfileColumns;
    // Row 0 is the surface; rows 1..N map to soil layers 0..N-1.
    int NumProfileRows = NumSubrateLayers + 1;
    // Example: a 180-px panel gives ChartHeight 160, and subtracting XAxisHeight again leaves 140,
    // which over 3 soil layers (4 rows) gives 35 px per row.
    int CellDepthInPixels = (ChartHeight - XAxisHeight) / NumProfileRows;
    
    // Bring in the layers
    STLayerSubstrate[] TheSubstrateLayers = TheModel.GetSoilLayers();
    STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
    
    // Get the surface water volume in the MaxCurrentWaterVolume variable on the layer
    double MaxSurfaceWaterVolume = TheSurfaceLayer.GetMaxCurrentWaterVolume();
    
    // PROFILE LAYERS - Start with the surface and work down
    for (int ProfileRow = 0; ProfileRow < NumProfileRows; ProfileRow++) {
    	int ViewY = ProfileRow * CellDepthInPixels + Y_PAD;
    	
    	// Surface layer
    	if (ProfileRow == 0) {
	    	double SurfaceDepth;
    		for (int ProfileColumn = 0; ProfileColumn < NumProfileColumns; ProfileColumn++) {
    			// Cells whose mask value is 0 are left blank. The mask is indexed [y][x], so
    			// DisplayedYPlane picks which grid row is drawn.
    			if (TheWatershedMask[DisplayedYPlane][ProfileColumn] != 0) {
	    			
		    		// Draw the surface cell
    				SurfaceDepth = TheSurfaceLayer.GetCurrentGridValue(ProfileColumn, DisplayedYPlane);
    				int ViewX = (ProfileColumn) * CellWidthInPixels + LEFT_PAD;
		    		// Skipping the fill when the maximum is not positive avoids dividing by zero;
		    		// the outline is still drawn so the cell shape shows.
		    		if (MaxSurfaceWaterVolume > 0) {
		    			double FillFactor = SurfaceDepth / MaxSurfaceWaterVolume;
		    			PaintSurfaceCell(TheGraphics, ViewX, ViewY, CellWidthInPixels, CellDepthInPixels, FillFactor);
		    		}   
		    		TheGraphics.setColor(Color.BLACK);
		    		TheGraphics.drawRect(ViewX, ViewY, CellWidthInPixels, CellDepthInPixels);
    			}
	    			
    		}
    	}
    	else {
    		
    		// Substrate layer: shade each cell by its saturation
	    	STLayerSubstrate TheLayer = TheSubstrateLayers[ProfileRow - 1];
    		for (int ProfileColumn = 0; ProfileColumn < NumProfileColumns; ProfileColumn++) {
    			if (TheWatershedMask[DisplayedYPlane][ProfileColumn] != 0) {
	    			int ModelColumn = (ProfileColumn);
	    			int X = (ProfileColumn) * CellWidthInPixels + LEFT_PAD;
	    			
	    			// Get the saturation factors
	    			double Saturation = TheLayer.GetSaturationProportion(ModelColumn, DisplayedYPlane);
	    			
	    			// Create the color index we will use
	    			int Index = (int)(Saturation * 255.0);
	    			// Clamping keeps out-of-range saturations on the ramp's ends. Example: 0.5
	    			// gives index 127, and 1.2 gives 306, which is clamped to 255.
	    			if (Index < 0) Index = 0;
	    			if (Index > 255) Index = 255;
	    			Color TheColor = new Color(TheColorPalette[0][Index], TheColorPalette[1][Index], TheColorPalette[2][Index]);
	    			PaintCell(TheGraphics, X, ViewY, CellWidthInPixels, CellDepthInPixels, TheColor);
    			}
    		}
    	}
    }
   
    // VECTORS 
    double MaxLateralValue = -1;
    double MaxVerticalValue = -1;
    double [][][] TheLateralValues = null;
    double[][][] TheVerticalValues = null;
    String ValueName = "";
    // Grab the correct types of values
    int DatasetIndex = DatasetComboBox.getSelectedIndex();
    // Index 0 and index 1 must match the order of the items given to DatasetComboBox in
    // initComponents.
    switch (DatasetIndex) {
    case 0:
    	ValueName = "Veocity";
    	MaxVerticalValue = TheVectors.GetMaxVerticalVelocity();
    	TheVerticalValues = TheVectors.GetVerticalVelocityVectors();
    	MaxLateralValue = TheVectors.GetMaxLateralVelocity();
    TheLateralValues = TheVectors.GetLateralXVelocityVectors();
    	
    	break;
    case 1:
    	ValueName = "Flow Rate";
    	MaxVerticalValue = TheVectors.GetMaxVerticalFlowRate();
    	TheVerticalValues = TheVectors.GetVerticalFlowRates();
    	MaxLateralValue = TheVectors.GetMaxLateralFlowRate();
    	TheLateralValues = TheVectors.GetLateralXFlowRates();
    	break;
    }
    // Vertical arrows sit at each cell's horizontal centre, on the bottom edge of profile row
    // ZIndex; e.g. ZIndex 0 is the line between the surface and the first soil layer. Arrays are
    // indexed [z][y][x], only positive values are drawn, and the largest value is drawn at
    // MaxArrowSize.
    if (MaxVerticalValue > 0) {
    	double SizeFactor = MaxArrowSize / MaxVerticalValue;
     int NumZ = TheVerticalValues.length;
     for (int ZIndex = 0; ZIndex < NumZ; ZIndex++) {
      for (int ProfileColumn = 0; ProfileColumn < NumProfileColumns; ProfileColumn++) {
       if (TheWatershedMask[DisplayedYPlane][ProfileColumn] != 0) {
        int X = (ProfileColumn) * CellWidthInPixels + CellWidthInPixels / 2 + LEFT_PAD;
        int Y = (ZIndex + 1) * CellDepthInPixels + Y_PAD;
        // The exception is rethrown unchanged, so an index error reaches the outer catch, which
        // reports it and stops the rest of the drawing.
        try {
         double TheValue = TheVerticalValues[ZIndex][DisplayedYPlane][ProfileColumn];
         if (TheValue > 0) {
          TheGUIUtil.DrawArrow(TheGraphics, X, Y, true, SizeFactor * TheValue, TheValue);
         }
        }
        catch (Exception e) {throw e;}
       }
      }
     }
    }
    
    if (MaxLateralValue > 0) {
     // Draw the arrows
     int NumRows = TheLateralValues.length;
     // The column count comes from the array's innermost dimension, but the mask is still indexed
     // by the same column.
     int NumColumns = TheLateralValues[0][0].length;

     double SizeFactor = MaxArrowSize / MaxLateralValue;
     for (int ProfileRow = 0; ProfileRow < NumRows; ProfileRow++) {
      for (int ProfileColumn = 0; ProfileColumn < NumColumns; ProfileColumn++) {
       if (TheWatershedMask[DisplayedYPlane][ProfileColumn] != 0) {
        // Lateral arrows sit on each cell's right edge, at the vertical middle of the row.
        // Example: column 2 with 14-px cells gives X = 3 × 14 + 130 = 172.
        int X = (ProfileColumn + 1) * CellWidthInPixels + LEFT_PAD;
        int Y = ProfileRow * CellDepthInPixels + CellDepthInPixels / 2 + Y_PAD;
        try {
         double TheValue = TheLateralValues[ProfileRow][DisplayedYPlane][ProfileColumn];
         if (TheValue > 0) {
          TheGUIUtil.DrawArrow(TheGraphics, X, Y, false, SizeFactor * TheValue, TheValue);
         }
        }
        catch (Exception e) {throw e;}
       }
      }
     }
    }
    
    // Write out the max values for lateral and vertical
    TheGraphics.drawString("Max Lateral " + ValueName, 10, 10);
    // Concatenating with "" uses Java's default double formatting, e.g. "-1.0" when there is no
    // data.
    String Text = "" + MaxLateralValue;
    TheGraphics.drawString(Text, 10, 20);
    TheGraphics.drawString("Max Vertical " + ValueName, 10, 34);
    Text = "" + MaxVerticalValue;
    TheGraphics.drawString(Text, 10, 44);
    TheGraphics.drawString("Max Surface Volume", 10, 58);
    Text = "" + MaxSurfaceWaterVolume;
    TheGraphics.drawString(Text, 10, 68);
   }
   catch (Exception e) {
    STReport.Error(e);
   }
  }
 }
 
 private final String ColorRampFileName = "Red_Yellow_Blue2.js";
 
 /**
  * Row index into the watershed mask and the vector arrays; set from the Y-plane combo box.
  */
 private int DisplayedYPlane = 0;
 
 private final STStreamFlowGUIUtil TheGUIUtil = new STStreamFlowGUIUtil();
 
 @Override
 public void SetSettingsToUI() throws Exception {
  MakeSticky(ChartPanel2, STICKY.SIZE, STICKY.SIZE, 10, 10);
  // NumBlocks is raised while this block runs, so a nested call made during it skips the block.
  // The block registers the window with the model and lists one Y-plane entry for each grid row, 0
  // to height-1.
  if (NumBlocks == 0) {
   NumBlocks++;
   TheRun.AddModelListener(this);
   STStreamFlow TheModel = TheRun.GetModel();
   int NumYCells = TheModel.GetHeightInPixels();
   DisplayedYPlaneComboBox.removeAllItems();
   for (int i = 0; i < NumYCells; i++) {
    DisplayedYPlaneComboBox.addItem("" + i);
   }
   NumBlocks--;
  }
  Resized();
  
 }
 
 @Override
 public void GetSettingsFromUI() throws Exception {
  // Nothing is read back here; the Y plane is stored directly by the combo box handler.
  if (NumBlocks == 0) {
   NumBlocks++;
   
   NumBlocks--;
  }
 }
 
 @Override
 public void Resized() throws Exception {
  super.Resized();
 }

 @Override
 public void SetupForCycle() {
 }

 @Override
 public void FinishCycle() {
 }

 @Override
 public void SetupForRun() {
  repaint();
 }

 @Override
 public void FinishRun() {
 }

 @Override
 public void SetupForInputRow() {
 }

 @Override
 public void FinishedInputRow() {
  // Only the chart is repainted after each input row, so the profile follows the model step by
  // step.
  ChartPanel2.repaint();
 }

 /** Creates new form STWindowProfile */
 public STWindowProfile() {
  // Chains to the two-argument constructor with no parent frame and a non-modal dialog.
  this(null, false);
  UpdateBounds();
  Rectangle TheBounds = getBounds();
  Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
  TheBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheBounds.width;
  TheBounds.y = 0;
 }
 
 private int NumBlocks = 0;
 
 private STStreamFlowRun TheRun = null;
 
 /**
  * Must be set before settings are pushed to the UI or the chart paints, since both dereference
  * TheRun.
  */
 public void SetRun(STStreamFlowRun NewRun) {
  TheRun = NewRun;
 }
 
 private STColorRamp TheColorRamp = null;
 
 private int [][] TheColorPalette = null;

 /** Creates new form STWindowProfile */
 public STWindowProfile(java.awt.Frame parent, boolean modal) {
  super(parent, modal, null);
  initComponents();
 }

 /** This method is called from within the constructor to
  * initialize the form.
  */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    ChartPanel2 = new ProfileChart();
    DisplayedYPlaneComboBox = new javax.swing.JComboBox<>();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    DatasetComboBox = new javax.swing.JComboBox<>();

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setTitle("Profile");
    setPreferredSize(new java.awt.Dimension(1000, 300));
    // With a null layout, every component below is placed by its own setBounds call.
    getContentPane().setLayout(null);

    ChartPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());

    javax.swing.GroupLayout ChartPanel2Layout = new javax.swing.GroupLayout(ChartPanel2);
    ChartPanel2.setLayout(ChartPanel2Layout);
    ChartPanel2Layout.setHorizontalGroup(
      ChartPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 926, Short.MAX_VALUE)
    );
    ChartPanel2Layout.setVerticalGroup(
      ChartPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
      .addGap(0, 176, Short.MAX_VALUE)
    );

    getContentPane().add(ChartPanel2);
    ChartPanel2.setBounds(10, 30, 930, 180);

    // These placeholder entries are replaced in SetSettingsToUI by one entry per model row.
    DisplayedYPlaneComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "0", "1", "2", "3" }));
    DisplayedYPlaneComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DisplayedYPlaneComboBoxActionPerformed(evt);
      }
    });
    getContentPane().add(DisplayedYPlaneComboBox);
    DisplayedYPlaneComboBox.setBounds(90, 0, 100, 22);

    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel1.setText("Dataset: ");
    getContentPane().add(jLabel1);
    jLabel1.setBounds(210, 0, 80, 20);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel2.setText("Y Plane: ");
    getContentPane().add(jLabel2);
    jLabel2.setBounds(10, 0, 80, 20);

    // The item order fixes the indices used by the switch in paint: 0 is velocity, 1 is flow rate.
    DatasetComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Velocity", "Flow Rate" }));
    DatasetComboBox.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        DatasetComboBoxActionPerformed(evt);
      }
    });
    getContentPane().add(DatasetComboBox);
    DatasetComboBox.setBounds(290, 0, 200, 22);

    pack();
  }

  private void DisplayedYPlaneComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DisplayedYPlaneComboBoxActionPerformed
  	// The selected index is used directly as the grid row; it is -1 when nothing is selected.
  	DisplayedYPlane = DisplayedYPlaneComboBox.getSelectedIndex();
  	repaint();
  }//GEN-LAST:event_DisplayedYPlaneComboBoxActionPerformed

  private void DatasetComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DatasetComboBoxActionPerformed
    // No state is stored here; paint reads the combo box's selected index each time.
    repaint();
  }//GEN-LAST:event_DatasetComboBoxActionPerformed

 // Variables declaration - do not modify//GEN-BEGIN:variables
 private javax.swing.JPanel ChartPanel2;
 private javax.swing.JComboBox<String> DatasetComboBox;
 private javax.swing.JComboBox<String> DisplayedYPlaneComboBox;
 private javax.swing.JLabel jLabel1;
 private javax.swing.JLabel jLabel2;
 // End of variables declaration//GEN-END:variables

}
