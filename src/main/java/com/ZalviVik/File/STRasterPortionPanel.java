/*
 * Shows a raster file's extent, pixel counts, data type, band count and byte size beside editable
 * fields that choose a rectangle of that file, and passes the choice back to an STFileRaster
 * process. SetSettingsToUI loads the file's raster info into TheInfo, fills both sides and seeds
 * the rectangle with the scene's AOI bounds when there is one. GetSettingsFromUI then writes the
 * load flag, pixel counts and bounds back, and relies on TheInfo already being loaded. Key
 * releases in the reference and pixel size fields recompute the pixel counts through UpdateWidths,
 * which chains to UpdateTotalSize, and tick the load-portion box.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STRasterPortionPanel extends STProcessPanel
{
   /**
    * Raster description for the selected file, filled by LoadRasterInfo in SetSettingsToUI.
    * UpdateTotalSize uses its bytes per pixel and GetSettingsFromUI uses its bounds and pixel
    * counts, so both depend on SetSettingsToUI having run first.
    */
   STRaster TheInfo = new STRaster();
   
   
   /**
    * Derives the rectangle's pixel counts from the reference bounds and pixel size fields, then
    * refreshes the byte total. Any exception, such as from parsing, goes to STReport.Error instead
    * of reaching the key listener, and a failure while parsing leaves the count fields as they
    * were.
    */
   private void UpdateWidths() 
   {
      try {
         double TheRefLeft = STStringUtil.ParseDouble(RefLeft.getText(), false);
         double TheRefRight = STStringUtil.ParseDouble(RefRight.getText(), false);
         double TheRefTop = STStringUtil.ParseDouble(RefTop.getText(), false);
         double TheRefBottom = STStringUtil.ParseDouble(RefBottom.getText(), false);
         double ThePixelRefWidth = STStringUtil.ParseDouble(PixelRefWidth.getText(), false);
         double ThePixelRefHeight = STStringUtil.ParseDouble(PixelRefHeight.getText(), false);
         int Width = 0;
         // A pixel width of zero or less leaves Width at 0, so the division never runs with a zero
         // divisor. For example, left 0, right 100 and pixel width 2.4 give 41.67, which the int
         // cast truncates to 41.
         if (ThePixelRefWidth > 0) {
            Width = (int) ((TheRefRight - TheRefLeft) / ThePixelRefWidth);
         }
         int Height = 0;
         // Height is computed only for a negative pixel height, so a top above the bottom still
         // gives a positive count. For example, top 50, bottom 0 and pixel height -0.5 give (0 -
         // 50) / -0.5 = 100. A zero or positive pixel height leaves Height at 0.
         if (ThePixelRefHeight < 0) {
            Height = (int) ((TheRefBottom - TheRefTop) / ThePixelRefHeight);
         }
         WidthInPixels.setText(Integer.toString(Width));
         HeightInPixels.setText(Integer.toString(Height));
         UpdateTotalSize();
      } catch (Exception e) {
         STReport.Error(e);
      }
   }
   
   /**
    * Reads the counts back from the text fields rather than taking them from UpdateWidths, so the
    * count fields' own key listeners can call it too. Width is a long, so the whole product is in
    * long: 40 by 100 pixels at 4 bytes per pixel shows 16000, followed by the GetKString form in
    * parentheses.
    */
   private void UpdateTotalSize()
   {
      try { 
         long Width = STStringUtil.ParseLong(WidthInPixels.getText(), false);
         long Height = STStringUtil.ParseLong(HeightInPixels.getText(), false);
         long TheTotalSize = Width * TheInfo.GetBytesPerPixel() * Height;
         String Temp = Long.toString(TheTotalSize);
         Temp += " (" + STStringUtil.GetKString(TheTotalSize) + ")";
         TotalSize.setText(Temp);
      } catch (Exception e) {
         STReport.Error(e);
      }      
   }
      
   /**
    * Fills the file side from the raster info and the rectangle side from the AOI, or from the
    * file bounds when there is no AOI, then recomputes the pixel counts. The casts throw
    * ClassCastException if GetObject is not an STFileRaster or output host 0 is not an STScene.
    */
   public void SetSettingsToUI() throws Exception
   {
      super.SetSettingsToUI();
      STFileRaster TheProcess = (STFileRaster) GetObject();
      // Every read of TheInfo below depends on this call, and it is the only place in the panel
      // that loads TheInfo.
      TheProcess.LoadRasterInfo(TheInfo);
      LoadPortion.setSelected(TheProcess.GetLoadPortion());
      STBounds TheBounds = TheInfo.GetBounds();
      FileRefLeft.setText(Double.toString(TheBounds.GetXMin()));
      FileRefRight.setText(Double.toString(TheBounds.GetXMax()));
      // Top shows the maximum Y and bottom the minimum Y, the same mapping the rectangle fields
      // use below.
      FileRefTop.setText(Double.toString(TheBounds.GetYMax()));
      FileRefBottom.setText(Double.toString(TheBounds.GetYMin()));  
      FileWidthInPixels.setText(Integer.toString(TheInfo.GetWidthInPixels()));   
      FileHeightInPixels.setText(Integer.toString(TheInfo.GetHeightInPixels()));   
      DataType.setText(TheInfo.GetDataType().toString());   
      NumberOfBands.setText(Integer.toString(TheInfo.GetNumBands())); 
      // The first factor is cast to long so the whole product is computed in long. In int, 50000
      // by 50000 pixels at 4 bytes would overflow.
      long TheTotalSize = (long) TheInfo.GetHeightInPixels() * TheInfo.GetWidthInPixels() * TheInfo.GetBytesPerPixel();
      String Temp = TheTotalSize + " (" + STStringUtil.GetKString(TheTotalSize) + ")";
      FileTotalDataSize.setText(Temp);
      
      // The rectangle starts as the whole file, so without a scene or an AOI the defaults select
      // everything.
      RefLeft.setText(Double.toString(TheBounds.GetXMin()));
      RefRight.setText(Double.toString(TheBounds.GetXMax()));
      RefTop.setText(Double.toString(TheBounds.GetYMax()));
      RefBottom.setText(Double.toString(TheBounds.GetYMin()));
      
      STScene TheScene = (STScene) TheProcess.GetOutputHost(0);
      if ((TheScene != null) && (TheScene.GetAOI() != null)) {
         TheBounds = TheScene.GetAOIBounds();
         // When GetAOIBounds returns null, TheBounds becomes null and the rectangle fields keep
         // the file bounds. The pixel size step below is then skipped, so the pixel size fields
         // keep whatever text they already held.
         if (TheBounds != null) {
            RefLeft.setText(Double.toString(TheBounds.GetXMin()));
            RefRight.setText(Double.toString(TheBounds.GetXMax()));
            RefTop.setText(Double.toString(TheBounds.GetYMax()));
            RefBottom.setText(Double.toString(TheBounds.GetYMin()));  

         }
      }
      
      // TheBounds is the AOI bounds if one was found, else the file bounds. The pixel size is the
      // file's own, its bounds over its pixel counts, so an AOI gives its part of the file at the
      // file's resolution. A zero pixel count yields Infinity or NaN, not an exception, because
      // this is double division.
      if (TheBounds != null) {
         
         double FilePixelRefWidth = TheInfo.GetBounds().GetWidth() / TheInfo.GetWidthInPixels();
         double FilePixelRefHeight = TheInfo.GetBounds().GetHeight() / TheInfo.GetHeightInPixels();
         PixelRefWidth.setText(Double.toString(FilePixelRefWidth)); 
         PixelRefHeight.setText(Double.toString(FilePixelRefHeight));             
      }

      // UpdateWidths overwrites these file counts from the reference bounds and pixel sizes. They
      // remain only if it fails while parsing.
      WidthInPixels.setText(Integer.toString(TheInfo.GetWidthInPixels()));
      HeightInPixels.setText(Integer.toString(TheInfo.GetHeightInPixels()));   
      UpdateWidths();
      
   }
      
   /**
    * Writes the panel back to the process. The pixel counts come from the disabled count fields,
    * which only UpdateWidths and SetSettingsToUI fill, so they match the bounds as of the last
    * recompute. This method has no catch, so any parse exception propagates to its caller.
    */
   public void GetSettingsFromUI() throws Exception
   {
      super.GetSettingsFromUI();
      STFileRaster TheProcess = (STFileRaster) GetObject();
      // The flag is written exactly as the check box shows it. The key listeners tick the box on
      // any edit to a reference or pixel size field.
      TheProcess.SetLoadPortion(LoadPortion.isSelected());
      STBounds TheBounds = TheInfo.GetBounds();
      double FilePixelRefWidth = TheBounds.GetWidth() / TheInfo.GetWidthInPixels();
      double FilePixelRefHeight = TheBounds.GetHeight() / TheInfo.GetHeightInPixels();

      double TheRefLeft = STStringUtil.ParseDouble(RefLeft.getText(), false);
      double TheRefRight = STStringUtil.ParseDouble(RefRight.getText(), false);
      double TheRefTop = STStringUtil.ParseDouble(RefTop.getText(), false);
      double TheRefBottom = STStringUtil.ParseDouble(RefBottom.getText(), false);
      
      int NewWidthInPixels = STStringUtil.ParseInt(WidthInPixels.getText(), false);
      int NewHeightInPixels = STStringUtil.ParseInt(HeightInPixels.getText(), false);

      // The counts are set before the bounds. Both come from the fields, not from TheInfo, so they
      // describe the chosen rectangle.
      TheProcess.SetWidthInPixels(NewWidthInPixels);
      TheProcess.SetHeightInPixels(NewHeightInPixels);
      
      // The bounds are built from left and top, then right minus left and bottom minus top. With
      // left 0, right 100, top 50 and bottom 0, the arguments are (0, 50, 100, -50).
      STBounds OutputBounds = new STBounds(TheRefLeft, TheRefTop, TheRefRight - TheRefLeft, TheRefBottom - TheRefTop);
      TheProcess.SetBounds(OutputBounds);
   }
   
 
   public STRasterPortionPanel() {
      initComponents();
   }
  

   /**
    * Builds both sub-panels with null layouts and fixed pixel positions, taking label texts from
    * the com/ZalviVik/File/Bundle resource bundle. A missing bundle or key throws
    * MissingResourceException out of the constructor.
    */
   private void initComponents()
   {
      ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle"); // NOI18N

      jLabel12 = new JLabel();
      jLabel13 = new JLabel();
      jPanel1 = new JPanel();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      jLabel4 = new JLabel();
      jLabel5 = new JLabel();
      FileWidthInPixels = new JLabel();
      FileTotalDataSize = new JLabel();
      FileHeightInPixels = new JLabel();
      DataType = new JLabel();
      NumberOfBands = new JLabel();
      jLabel15 = new JLabel();
      jLabel16 = new JLabel();
      jLabel17 = new JLabel();
      FileRefBottom = new JLabel();
      jLabel23 = new JLabel();
      FileRefRight = new JLabel();
      FileRefLeft = new JLabel();
      FileRefTop = new JLabel();
      jPanel2 = new JPanel();
      jLabel6 = new JLabel();
      jLabel11 = new JLabel();
      WidthInPixels = new JTextField();
      HeightInPixels = new JTextField();
      jLabel14 = new JLabel();
      TotalSize = new JLabel();
      jLabel19 = new JLabel();
      jLabel20 = new JLabel();
      jLabel21 = new JLabel();
      jLabel22 = new JLabel();
      RefBottom = new JTextField();
      RefLeft = new JTextField();
      RefRight = new JTextField();
      RefTop = new JTextField();
      PixelRefWidth = new JTextField();
      jLabel18 = new JLabel();
      jLabel24 = new JLabel();
      PixelRefHeight = new JTextField();
      LoadPortion = new JCheckBox();

      jLabel12.setText(bundle.getString("STRasterPortionPanel.jLabel12.text")); // NOI18N
      add(jLabel12);
      jLabel12.setBounds(310, 10, 210, 20);

      jLabel13.setText(bundle.getString("STRasterPortionPanel.jLabel13.text")); // NOI18N
      add(jLabel13);
      jLabel13.setBounds(20, 10, 140, 20);

      // This sub-panel holds only labels that show the file's own properties; nothing on it is
      // editable.
      jPanel1.setBorder(BorderFactory.createEtchedBorder());
      jPanel1.setLayout(null);

      jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel1.setText(bundle.getString("STRasterPortionPanel.jLabel1.text")); // NOI18N
      jPanel1.add(jLabel1);
      jLabel1.setBounds(30, 110, 100, 20);

      jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel2.setText(bundle.getString("STRasterPortionPanel.jLabel2.text")); // NOI18N
      jPanel1.add(jLabel2);
      jLabel2.setBounds(30, 150, 100, 20);

      jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel3.setText(bundle.getString("STRasterPortionPanel.jLabel3.text")); // NOI18N
      jPanel1.add(jLabel3);
      jLabel3.setBounds(30, 180, 100, 20);

      jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel4.setText(bundle.getString("STRasterPortionPanel.jLabel4.text")); // NOI18N
      jPanel1.add(jLabel4);
      jLabel4.setBounds(30, 210, 100, 20);

      jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel5.setText(bundle.getString("STRasterPortionPanel.jLabel5.text")); // NOI18N
      jPanel1.add(jLabel5);
      jLabel5.setBounds(30, 240, 100, 20);
      jPanel1.add(FileWidthInPixels);
      FileWidthInPixels.setBounds(130, 150, 100, 20);
      jPanel1.add(FileTotalDataSize);
      FileTotalDataSize.setBounds(130, 270, 100, 20);
      jPanel1.add(FileHeightInPixels);
      FileHeightInPixels.setBounds(130, 180, 100, 20);
      jPanel1.add(DataType);
      DataType.setBounds(130, 210, 140, 20);
      jPanel1.add(NumberOfBands);
      NumberOfBands.setBounds(130, 240, 100, 20);

      jLabel15.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel15.setText(bundle.getString("STRasterPortionPanel.jLabel15.text")); // NOI18N
      jPanel1.add(jLabel15);
      jLabel15.setBounds(30, 270, 100, 20);

      jLabel16.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel16.setText(bundle.getString("STRasterPortionPanel.jLabel16.text")); // NOI18N
      jPanel1.add(jLabel16);
      jLabel16.setBounds(30, 20, 100, 20);

      jLabel17.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel17.setText(bundle.getString("STRasterPortionPanel.jLabel17.text")); // NOI18N
      jPanel1.add(jLabel17);
      jLabel17.setBounds(30, 80, 100, 20);

      FileRefBottom.setHorizontalAlignment(SwingConstants.LEFT);
      jPanel1.add(FileRefBottom);
      FileRefBottom.setBounds(130, 110, 100, 20);

      jLabel23.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel23.setText(bundle.getString("STRasterPortionPanel.jLabel23.text")); // NOI18N
      jPanel1.add(jLabel23);
      jLabel23.setBounds(30, 50, 100, 20);

      FileRefRight.setHorizontalAlignment(SwingConstants.LEFT);
      jPanel1.add(FileRefRight);
      FileRefRight.setBounds(130, 50, 100, 20);

      FileRefLeft.setHorizontalAlignment(SwingConstants.LEFT);
      jPanel1.add(FileRefLeft);
      FileRefLeft.setBounds(130, 20, 100, 20);

      FileRefTop.setHorizontalAlignment(SwingConstants.LEFT);
      jPanel1.add(FileRefTop);
      FileRefTop.setBounds(130, 80, 100, 20);

      add(jPanel1);
      jPanel1.setBounds(20, 30, 280, 340);

      // This sub-panel holds the editable rectangle: reference bounds, pixel sizes, pixel counts
      // and the load-portion box.
      jPanel2.setBorder(BorderFactory.createEtchedBorder());
      jPanel2.setLayout(null);

      jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel6.setText(bundle.getString("STRasterPortionPanel.jLabel6.text")); // NOI18N
      jPanel2.add(jLabel6);
      jLabel6.setBounds(30, 310, 100, 20);

      jLabel11.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel11.setText(bundle.getString("STRasterPortionPanel.jLabel11.text")); // NOI18N
      jPanel2.add(jLabel11);
      jLabel11.setBounds(30, 170, 100, 20);

      // The count fields start disabled, so the user cannot type in them and their key listeners
      // get no events unless something enables them. Their values come from UpdateWidths instead.
      WidthInPixels.setEnabled(false);
      WidthInPixels.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            WidthInPixelsKeyReleased(evt);
         }
      });
      jPanel2.add(WidthInPixels);
      WidthInPixels.setBounds(130, 240, 130, 20);

      HeightInPixels.setEnabled(false);
      HeightInPixels.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            HeightInPixelsKeyReleased(evt);
         }
      });
      jPanel2.add(HeightInPixels);
      HeightInPixels.setBounds(130, 270, 130, 20);

      jLabel14.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel14.setText(bundle.getString("STRasterPortionPanel.jLabel14.text")); // NOI18N
      jPanel2.add(jLabel14);
      jLabel14.setBounds(30, 270, 100, 20);
      jPanel2.add(TotalSize);
      TotalSize.setBounds(130, 310, 140, 20);

      jLabel19.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel19.setText(bundle.getString("STRasterPortionPanel.jLabel19.text")); // NOI18N
      jPanel2.add(jLabel19);
      jLabel19.setBounds(30, 130, 100, 20);

      jLabel20.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel20.setText(bundle.getString("STRasterPortionPanel.jLabel20.text")); // NOI18N
      jPanel2.add(jLabel20);
      jLabel20.setBounds(30, 40, 100, 20);

      jLabel21.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel21.setText(bundle.getString("STRasterPortionPanel.jLabel21.text")); // NOI18N
      jPanel2.add(jLabel21);
      jLabel21.setBounds(30, 100, 100, 20);

      jLabel22.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel22.setText(bundle.getString("STRasterPortionPanel.jLabel22.text")); // NOI18N
      jPanel2.add(jLabel22);
      jLabel22.setBounds(30, 70, 100, 20);

      // The listeners use keyReleased, so the field text already includes the typed character when
      // UpdateWidths parses it.
      RefBottom.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            RefBottomKeyReleased(evt);
         }
      });
      jPanel2.add(RefBottom);
      RefBottom.setBounds(130, 130, 130, 20);

      RefLeft.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            RefLeftKeyReleased(evt);
         }
      });
      jPanel2.add(RefLeft);
      RefLeft.setBounds(130, 40, 130, 20);

      RefRight.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            RefRightKeyReleased(evt);
         }
      });
      jPanel2.add(RefRight);
      RefRight.setBounds(130, 70, 130, 20);

      RefTop.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            RefTopKeyReleased(evt);
         }
      });
      jPanel2.add(RefTop);
      RefTop.setBounds(130, 100, 130, 20);

      PixelRefWidth.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            PixelRefWidthKeyReleased(evt);
         }
      });
      jPanel2.add(PixelRefWidth);
      PixelRefWidth.setBounds(130, 170, 130, 20);

      jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel18.setText(bundle.getString("STRasterPortionPanel.jLabel18.text")); // NOI18N
      jPanel2.add(jLabel18);
      jLabel18.setBounds(30, 240, 100, 20);

      jLabel24.setHorizontalAlignment(SwingConstants.RIGHT);
      jLabel24.setText(bundle.getString("STRasterPortionPanel.jLabel24.text")); // NOI18N
      jPanel2.add(jLabel24);
      jLabel24.setBounds(30, 200, 100, 20);

      PixelRefHeight.addKeyListener(new KeyAdapter() {
         public void keyReleased(KeyEvent evt) {
            PixelRefHeightKeyReleased(evt);
         }
      });
      jPanel2.add(PixelRefHeight);
      PixelRefHeight.setBounds(130, 200, 130, 20);

      LoadPortion.setText(bundle.getString("STRasterPortionPanel.LoadPortion.text")); // NOI18N
      jPanel2.add(LoadPortion);
      LoadPortion.setBounds(110, 10, 150, 23);

      add(jPanel2);
      jPanel2.setBounds(310, 30, 290, 340);

   }

  
    
   /**
    * Only the byte total is refreshed here, because the count field is itself the source; the
    * bounds are not changed to match.
    */
   private void WidthInPixelsKeyReleased(KeyEvent evt)
   {                                          
      UpdateTotalSize();
   }                                         

   private void HeightInPixelsKeyReleased(KeyEvent evt)
   {                                           
      UpdateTotalSize();
   }                                          

   /**
    * Every edit to a reference or pixel size field recomputes the counts and ticks LoadPortion,
    * even when the new values equal the file's own.
    */
   private void RefLeftKeyReleased(KeyEvent evt)
   {                                    
      UpdateWidths();
      LoadPortion.setSelected(true);
   }                                   

   private void RefRightKeyReleased(KeyEvent evt) 
   {                                     
      UpdateWidths();
      LoadPortion.setSelected(true);
   }                                    

   private void RefTopKeyReleased(KeyEvent evt)
   {                                   
      UpdateWidths();
      LoadPortion.setSelected(true);
   }                                  

   private void RefBottomKeyReleased(KeyEvent evt)
   {                                      
      UpdateWidths();
      LoadPortion.setSelected(true);
   }                                     

   private void PixelRefWidthKeyReleased(KeyEvent evt)
   {                                          
      UpdateWidths();
      LoadPortion.setSelected(true);
   }                                         

   private void PixelRefHeightKeyReleased(KeyEvent evt)
   {                                           
      UpdateWidths();
      LoadPortion.setSelected(true);
   }                                          

  

   private JLabel DataType;
   private JLabel FileHeightInPixels;
   private JLabel FileRefBottom;
   private JLabel FileRefLeft;
   private JLabel FileRefRight;
   private JLabel FileRefTop;
   private JLabel FileTotalDataSize;
   private JLabel FileWidthInPixels;
   private JTextField HeightInPixels;
   private JCheckBox LoadPortion;
   private JLabel NumberOfBands;
   private JTextField PixelRefHeight;
   private JTextField PixelRefWidth;
   private JTextField RefBottom;
   private JTextField RefLeft;
   private JTextField RefRight;
   private JTextField RefTop;
   private JLabel TotalSize;
   private JTextField WidthInPixels;
   private JLabel jLabel1;
   private JLabel jLabel11;
   private JLabel jLabel12;
   private JLabel jLabel13;
   private JLabel jLabel14;
   private JLabel jLabel15;
   private JLabel jLabel16;
   private JLabel jLabel17;
   private JLabel jLabel18;
   private JLabel jLabel19;
   private JLabel jLabel2;
   private JLabel jLabel20;
   private JLabel jLabel21;
   private JLabel jLabel22;
   private JLabel jLabel23;
   private JLabel jLabel24;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JLabel jLabel6;
   private JPanel jPanel1;
   private JPanel jPanel2;
   
} // End Class
