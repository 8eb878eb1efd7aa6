/*
 * Draws a latitude/longitude graticule for a scene layer on a projected 2D view, with settings
 * tabs and JSON persistence for its options. On the first paint where the parent scene's SRS has a
 * projection system, Initialize builds an STProjectionBoundsFinder. Its projection grid gives
 * projected eastings, northings and a status for each grid point, where row r and column c stand
 * for latitude 90 - r*GeoBoundsCellWidth and longitude -180 + c*GeoBoundsCellWidth. Paint finds
 * the grid cells that overlap the view, snaps that range to the chosen degree spacing, and draws
 * meridians and parallels one segment at a time through DrawCurve, then labels and, optionally,
 * every cell edge. The inner panels copy the layer's fields into controls and back, and
 * WriteProperties and ReadProperties save and restore the spacing, bounds flag, format and label
 * fields; a 3D view, or a scene without a projection system, gets nothing drawn.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.SRS.STProjectionBoundsFinder;
import com.ZalviVik.SRS.STProjectionGrid;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Settings.STTextPaneControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STBezierUtil;
import com.ZalviVik.Utility.STCoordinateUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

public class STLayerGraticules  extends STLayer {
      
    public enum TYPE { GEOGRAPHIC, UTM, CUSTOM };  
    /**
     * Chosen on the Extent tab through a combo box of these values and stored in BoundsSource when
     * the dialog is applied.
     */
    public enum BOUNDS_SOURCE { SPECIFIED, PROJECTION };  

    /**
     * Spacing choices shown in the Drawing tab combo box; each carries its display text and a
     * value in degrees. Paint tests for PIXEL_SPACING by identity, and in that mode DegreeSpacing
     * stays -1, so the line-drawing block is skipped. Any other value becomes the step in grid
     * cells between drawn lines.
     */
    private enum DESIRED_SPACING {
        
            PIXEL_SPACING("Pixel Spacing", -1),
                   DEGREE_360("360 Degrees", 360),
                   DEGREE_180("180 Degrees", 180),
                    DEGREE_90("90 Degrees",   90),
                    DEGREE_45("45 Degrees",   45),
                    DEGREE_30("30 Degrees",   30),
                    DEGREE_20("20 Degrees",   20),
                    DEGREE_15("15 Degrees",   15),
                    DEGREE_10("10 Degrees",   10),
                     DEGREE_5("5 Degrees",     5),
                     DEGREE_2("2 Degrees",     2),
                     DEGREE_1("1 Degrees",     1);

            private String Name;
            private double Value;

            /**
             * The combo box displays this text rather than the constant name.
             */
            public String toString() {
                
                return(Name);
            }
            
            public double GetValue() {
                
                return(Value);
            }
            
            DESIRED_SPACING(String NewName, double NewValue) {

                Name = NewName;
                Value = NewValue;
            }
    }

    /**
     * With the default 10 degrees and a cell width of 1, every 10th grid column and row becomes a
     * graticule line.
     */
    private DESIRED_SPACING DesiredSpacing = DESIRED_SPACING.DEGREE_10;
    /**
     * Whole-number pixel spacing, editable only while PIXEL_SPACING is selected (see UpdateUnits)
     * and saved with the other properties.
     */
    private int PixelSpacing = 100;
    /**
     * When true, Paint also draws every cell edge in the visible range whose two end points both
     * have status OK.
     */
    private boolean DrawBounds = true;
    /**
     * Passed to STCoordinateUtil.GetDMS for every label, both inside the grid and on the outer
     * edge.
     */
    private STCoordinateUtil.FORMAT Format = STCoordinateUtil.FORMAT.DEGREES_MINUTES_SECONDS;
    /**
     * The constructor replaces this null with a custom style, and ReadProperties replaces it only
     * when a LabelStyle node exists. DrawCurve checks it for null, but the outside-label code in
     * Paint calls LabelStyle.GetStyle() directly, so it must stay non-null whenever outside labels
     * are on.
     */
    private STStyleSetting LabelStyle = null;
    /**
     * Distance from a segment's midpoint to its interior label; DrawCurve converts it to ref units
     * with the view's width conversion on each call.
     */
    private int LabelOffsetInPixels = 4;
    /**
     * The two InCells flags become DrawCurve's DrawLabel argument in the interior label passes;
     * the two Outside flags gate the labels at the first and last valid point of each line.
     */
    private boolean DrawLongitudesInCells = true;
    private boolean DrawLatitudesInCells = true;
    private boolean DrawLatitudesOutside = true;
    private boolean DrawLongitudesOutside = true;
   /**
    * Pixel offsets for edge labels, converted to ref units once per paint, X by width and Y by
    * height.
    */
   private double LabelOutsidePixelXOffset = 4;
   private double LabelOutsidePixelYOffset = 4;
    /**
     * Built as (left, top, width, height) with a negative height running down from the top edge,
     * the same convention OverlapsView uses, so this spans longitude -180..180 and latitude
     * 90..-90.
     */
    private STBounds GeographicBounds = new STBounds( -180, 90, 360, -180);
    private BOUNDS_SOURCE BoundsSource = BOUNDS_SOURCE.PROJECTION;
    private ImageIcon TheIcon = null;
    /**
     * Degrees per grid cell. It is handed to the bounds finder and also turns grid indices back
     * into coordinates: column 190 with width 1 gives longitude -180 + 190 = 10, and row 30 gives
     * latitude 90 - 30 = 60.
     */
    private double GeoBoundsCellWidth = 1;
    /**
     * Created once by Initialize and kept afterwards. While it is null Paint returns early, and
     * Initialize tries again on the next paint.
     */
    private STProjectionBoundsFinder TheBoundsFinder = null;
  
    /**
     * Extent tab: SetSettingsToUI builds a source combo and a bounds control from the current
     * fields, and GetSettingsFromUI copies both back.
     */
    private class TheExtentPanel extends STControlPanel {
        
        private STBoundsControl BoundsControl = null;
        private STComboBoxControl BoundsTypeControl = null;

        @Override
        public void SetSettingsToUI() throws Exception {

            BOUNDS_SOURCE X = BoundsSource;
            BoundsTypeControl= AddComboBoxControl("Bounds Source:", BOUNDS_SOURCE.values(), BoundsSource);
            BoundsControl = AddBoundsControl("Geographic Extent", GeographicBounds, false, false, false);
            // UpdateBounds sets the layer's bounds to null, so opening this tab leaves the layer
            // with no bounds of its own.
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            
            // The bounds read from the control replace the field outright.
            GeographicBounds = BoundsControl.GetRefBounds();
            BoundsSource = (BOUNDS_SOURCE) BoundsTypeControl.GetSelectedItem();
            Reset();
        }
    }
    
    /**
     * Drawing tab for spacing, bounds drawing and the layer's line style.
     */
    private class MySettingsPanel extends STControlPanel {
        
        private STStyleSettingControl TheStyleControl = null;
        private STTextFieldControl PixelSpacingControl = null;
        private STCheckBoxControl DrawBoundsControl = null;
        private STComboBoxControl DesiredSpacingControl = null;
        
        /**
         * Enables the pixel field only while PIXEL_SPACING is selected. It runs once after the
         * controls are built and again on every change of the spacing combo box.
         */
        private void UpdateUnits() throws Exception {
            
            // Disabling first and enabling only on a match means every other choice leaves the
            // field disabled.
            PixelSpacingControl.setEnabled(false);

            if(DesiredSpacingControl.GetSelectedItem() == DESIRED_SPACING.PIXEL_SPACING) {
                
                PixelSpacingControl.setEnabled(true);
            }
        }

        @Override
        public void SetSettingsToUI() throws Exception {

            DesiredSpacingControl = AddComboBoxControl("Desired Spacing:", DESIRED_SPACING.values(), DesiredSpacing);
            
            // Keeps the pixel field's enabled state in step with the combo box as the user changes
            // it.
            DesiredSpacingControl.AddActionListener(new STActionListener() {

                @Override
                public void ActionPerformed(ActionEvent evt) throws Exception {

                     UpdateUnits();
                }
            });
            
            DrawBoundsControl = AddCheckBoxControl("Draw Bounds", DrawBounds);
            PixelSpacingControl =  AddTextFieldControl("Spacing:", PixelSpacing, "pixels");
            
            // Must come after PixelSpacingControl is created, because UpdateUnits dereferences
            // both controls.
            UpdateUnits();
            
            // The MARK style shown here is the layer's own style setting, which Paint uses for the
            // grid lines through GetStyle().
            TheStyleControl = AddStyleSettingControl("Style:",  STStyles.TYPE.MARK, GetStyleSetting());
            
             UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            
            DesiredSpacing = (DESIRED_SPACING) DesiredSpacingControl.GetSelectedItem();
            // GetInt parses the text field, so the stored spacing is always a whole number of
            // pixels.
            PixelSpacing = PixelSpacingControl.GetInt();
            DrawBounds = DrawBoundsControl.GetSelected();
            // Replaces the layer's line style; DrawCurve and Paint switch back to it after each
            // label.
            SetStyleSetting(TheStyleControl.GetStyleSetting());
            
            Reset();
        }
    }
    
    /**
     * Labels tab: label format and style, then one section for labels along lines inside the grid
     * and one for labels at the outer ends of lines.
     */
    private class LabelsPanel extends STControlPanel {
        
        private STComboBoxControl FormatControl = null;
         private STStyleSettingControl LabelStyleControl = null;
         
        private STTextFieldControl LabelOffsetInPixelsControl = null;
        
        private STCheckBoxControl DrawLongitudesInCellsControl = null;
        private STCheckBoxControl DrawLatitudesInCellsControl = null;
        private STCheckBoxControl DrawLatitudesOutsideControl = null;
        private STCheckBoxControl DrawLongitudesOutsideControl = null;
        
        private STTextFieldControl LabelOutsidePixelXOffsetControl = null;
        private STTextFieldControl LabelOutsidePixelYOffsetControl = null;
        
 
        @Override
        public void SetSettingsToUI() throws Exception {

            FormatControl = AddComboBoxControl("Format:", STCoordinateUtil.FORMAT.values(), Format);
            LabelStyleControl= AddStyleSettingControl("Style:",  STStyles.TYPE.LABEL, LabelStyle);
            
            // Heading that groups the in-cell checkboxes and their pixel offset.
            AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Coordinates In Cells");
            
            DrawLongitudesInCellsControl = AddCheckBoxControl("Draw Longitudes", DrawLongitudesInCells);
            DrawLatitudesInCellsControl = AddCheckBoxControl("Draw Latitudes", DrawLatitudesInCells);
            LabelOffsetInPixelsControl =  AddTextFieldControl("Offset:", LabelOffsetInPixels, "pixels");
            
            // Heading that groups the edge checkboxes and their X and Y pixel offsets.
            AddTextPaneControl(STTextPaneControl.STYLE.SECTION_HEADING, "Coordinates On Outside Edge");
            
            DrawLongitudesOutsideControl = AddCheckBoxControl("Draw Longitudes", DrawLongitudesOutside);
            DrawLatitudesOutsideControl = AddCheckBoxControl("Draw Latitudes", DrawLatitudesOutside);
            
            LabelOutsidePixelXOffsetControl = AddTextFieldControl("X Offset:", LabelOutsidePixelXOffset, "pixels");
            LabelOutsidePixelYOffsetControl = AddTextFieldControl("Y Offset:", LabelOutsidePixelYOffset, "pixels");

            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception {
            
            Format = (STCoordinateUtil.FORMAT) FormatControl.GetSelectedItem();
            
            DrawLongitudesInCells = DrawLongitudesInCellsControl.GetSelected();
            DrawLatitudesInCells = DrawLatitudesInCellsControl.GetSelected();
            DrawLatitudesOutside = DrawLatitudesOutsideControl.GetSelected();
            DrawLongitudesOutside = DrawLongitudesOutsideControl.GetSelected();
            
            LabelOutsidePixelXOffset = LabelOutsidePixelXOffsetControl.GetDouble();
            LabelOutsidePixelYOffset = LabelOutsidePixelYOffsetControl.GetDouble();
            
            // Can replace the constructor's default label style with whatever the control returns.
            LabelStyle = LabelStyleControl.GetStyleSetting();
            LabelOffsetInPixels = LabelOffsetInPixelsControl.GetInt();
            
            Reset();
        }
    }
    
    /**
     * Each settings panel calls this after writing its values back; its body has no statements.
     */
    private void Reset() {
        
  
    }
 
    /**
     * Builds the bounds finder on demand from the parent scene's SRS. It is called at the start of
     * every visible paint but does work only while TheBoundsFinder is still null.
     */
    private void Initialize() throws Exception {
        
        if(TheBoundsFinder == null) {
            
             // The parent must be an STScene, or this cast throws.
             STScene TheScene = (STScene) GetParent();
            STSRS TheSRS = TheScene.GetRefSystem();

       
             // Without a projection system no finder is made, so Paint returns early and this
             // check runs again on later paints.
             if(TheSRS != null && TheSRS.GetProjectionSystem() != null) {

                 TheBoundsFinder = new STProjectionBoundsFinder();
                 TheBoundsFinder.SetCellWidth(GeoBoundsCellWidth);
                 TheBoundsFinder.SetAreaFactors(true, 0, 2);
                 // Process computes the projection grid from the SRS; Paint later reads it through
                 // GetProjectionGrid.
                 TheBoundsFinder.Process(TheSRS);
                 TheBoundsFinder.GetProjectedRegion();
             }

            
        }
    }
   
    @Override
    public PHASE GetPhase() {
        
        return(PHASE.BETA);
    }

     /**
      * Writes the parent's properties first, then this layer's values inside its own
      * "STLayerGraticules" object. The key names must match those ReadProperties looks up.
      */
     @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {

        super.WriteProperties(TheWriter);
        
        TheWriter.OpenObject("STLayerGraticules");
        
        TheWriter.Write("DesiredSpacing", DesiredSpacing);
        TheWriter.Write("PixelSpacing", PixelSpacing);
        TheWriter.Write("DrawBounds", DrawBounds);
        TheWriter.Write("Format", Format);
        TheWriter.Write("LabelStyle", LabelStyle);
        TheWriter.Write("LabelOffsetInPixels", LabelOffsetInPixels);
        TheWriter.Write("DrawLongitudesInCells", DrawLongitudesInCells);
        TheWriter.Write("DrawLatitudesInCells", DrawLatitudesInCells);
        TheWriter.Write("DrawLatitudesOutside", DrawLatitudesOutside);
        TheWriter.Write("DrawLongitudesOutside", DrawLongitudesOutside);
        TheWriter.Write("LabelOutsidePixelXOffset", LabelOutsidePixelXOffset);
        TheWriter.Write("LabelOutsidePixelYOffset", LabelOutsidePixelYOffset);
        TheWriter.CloseObject();
    }
    
    /**
     * Each Get passes the current field value as its default, so a missing key keeps that value. A
     * missing "STLayerGraticules" object leaves every field as it was.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        
        super.ReadProperties(ParentNode);
        
        STJSONReaderNode TheChildNode;
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerGraticules");

         if(MyNode != null) {

             // LabelStyle is rebuilt only when its node exists; otherwise the constructor's
             // default style stays.
             TheChildNode = MyNode.GetChildNode("LabelStyle");
             
             if(TheChildNode != null) {
                 
                 LabelStyle = new STStyleSetting();
                 LabelStyle.ReadProperties(TheChildNode);
             }
           
             DesiredSpacing = (DESIRED_SPACING) MyNode.Get("DesiredSpacing", DesiredSpacing);
             PixelSpacing = MyNode.Get("PixelSpacing", PixelSpacing);
             DrawBounds = MyNode.Get("DrawBounds", DrawBounds);
             Format = (STCoordinateUtil.FORMAT) MyNode.Get("Format", Format);
             LabelOffsetInPixels = MyNode.Get("LabelOffsetInPixels", LabelOffsetInPixels);
             DrawLongitudesInCells = MyNode.Get("DrawLongitudesInCells", DrawLongitudesInCells);
             DrawLatitudesInCells = MyNode.Get("DrawLatitudesInCells", DrawLatitudesInCells);
             DrawLatitudesOutside = MyNode.Get("DrawLatitudesOutside", DrawLatitudesOutside);
             DrawLongitudesOutside = MyNode.Get("DrawLongitudesOutside", DrawLongitudesOutside);
             LabelOutsidePixelXOffset = MyNode.Get("LabelOutsidePixelXOffset", LabelOutsidePixelXOffset);
             LabelOutsidePixelYOffset = MyNode.Get("LabelOutsidePixelYOffset", LabelOutsidePixelYOffset);
         }
    }
    /**
     * Adds five tabs, and the three inner panels each edit their own share of this layer's fields.
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
        TheDialog.AddTabPanel("Extent", new TheExtentPanel());
        TheDialog.AddTabPanel("Visiblity", new STLayerPanelVisibility());
        
        TheDialog.AddTabPanel("Labels", new LabelsPanel(), true);
        TheDialog.AddTabPanel("Drawing", new MySettingsPanel(), true);
    }
    
    /**
     * Loads the icon on the first call and caches it, so the same image is returned for any
     * HeightInPixels.
     */
    @Override
    public Image GetTreeIcon(int HeightInPixels) {
        
        if (TheIcon == null) { 
            
            TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerGrid.gif"));
        }

        return(TheIcon.getImage());
    }

      /**
       * Setting null bounds means the layer reports no area of its own.
       */
      @Override
    protected void UpdateBounds() throws Exception {

         SetBounds(null);
    }
      
    /**
     * The layer has no fixed extent, since Paint fits the grid to whatever view it is given.
     */
    @Override
    public STBounds GetExtent() {
        
       return(null);
    }
  
    /**
     * Draws one grid segment from Coordinate1 to Coordinate2 and, when DrawLabel is true, a label
     * for LatOrLon beside its midpoint. Coordinate0 and Coordinate3 are neighbouring points that
     * would bend the segment into a Bezier curve, but every call in Paint passes null for both, so
     * each segment is a straight line. The label is offset perpendicular to the segment and
     * rotated to its slope.
     */
    private void DrawCurve(STView TheView, double[] Coordinate0,  double[] Coordinate1,  double[] Coordinate2, double[] Coordinate3, boolean DrawLabel, double LatOrLon, STCoordinateUtil.DIRECTION_TYPE DirectionType) throws Exception {
         
          double[][] BezierCurve = null;
        
          // No neighbour on either side, so a straight line is enough.
          if(Coordinate0 == null && Coordinate3 == null) {
              
              TheView.DrawRefLine(Coordinate1[0],  Coordinate1[1], Coordinate2[0],  Coordinate2[1]);
          }
          else if(Coordinate0 == null) {
     
              try {
        
                  BezierCurve = STBezierUtil.GetSecondOrderPoints(10, Coordinate1[0],  Coordinate1[1], Coordinate2[0], Coordinate2[1], Coordinate3[0], Coordinate3[1]);
              }
              catch(Exception e) {
                  
                  int X = 12;
              }
         
          }
          else if(Coordinate3 == null) {

              // Only the point before Coordinate1 is known, so the second-order curve is built
              // from Coordinate2, Coordinate1 and Coordinate0 in that order.
              BezierCurve = STBezierUtil.GetSecondOrderPoints(10, Coordinate2[0],  Coordinate2[1], Coordinate1[0],  Coordinate1[1], Coordinate0[0],  Coordinate0[1]);
          }
          else {
              
               // Both neighbours known: the eight-argument overload uses all four points.
               BezierCurve = STBezierUtil.GetSecondOrderPoints(10, Coordinate0[0],  Coordinate0[1], Coordinate1[0], Coordinate1[1], Coordinate2[0], Coordinate2[1], Coordinate3[0], Coordinate3[1]);
          }
          
          int NumBezierPoints = 0;
  
          // The curve comes back as [0] = x values and [1] = y values. It is drawn as a polyline
          // that starts at Coordinate1, runs through every sample and ends at Coordinate2.
          if(BezierCurve !=  null) {
         
                NumBezierPoints = BezierCurve[0].length;
                
                 TheView.DrawRefLine(Coordinate1[0],  Coordinate1[1], BezierCurve[0][0], BezierCurve[1][0]);

                for(int i = 0; i < NumBezierPoints - 1; i++) {

                    TheView.DrawRefLine(BezierCurve[0][i],  BezierCurve[1][i], BezierCurve[0][i+1], BezierCurve[1][i+1]);
                }

                 TheView.DrawRefLine(BezierCurve[0][NumBezierPoints - 1],  BezierCurve[1][NumBezierPoints - 1], Coordinate2[0],  Coordinate2[1]);
          }
          else {
              
              TheView.DrawRefLine(Coordinate1[0],  Coordinate1[1], Coordinate2[0],  Coordinate2[1]);
          }
          
          //Now find the Y offset to draw the labels
          double MiddleX = (Coordinate1[0] + Coordinate2[0])/2;
          double MiddleY = (Coordinate1[1] + Coordinate2[1])/2;
          
          if(BezierCurve!=  null) {
              
              // On a curve the label anchor is the middle sample, for example index 5 of 10
              // points, instead of the straight midpoint.
              MiddleX = BezierCurve[0][NumBezierPoints/2];
               MiddleY = BezierCurve[1][NumBezierPoints/2];
          }
          
          // Slope with its sign flipped, (y2 - y1) / (x1 - x2). When x1 equals x2, double division
          // gives an infinity, so atan below returns +90 or -90 degrees.
          double RiseOverRun = (Coordinate2[1] - Coordinate1[1])/(Coordinate1[0] - Coordinate2[0]);   
          
         
        
          // The offset (sin, cos) of this angle is perpendicular to the segment and never points
          // to negative Y. A horizontal segment gives angle 0, so the label sits straight above
          // the midpoint at 0 degrees. A vertical segment running to lower Y gives -90 degrees, so
          // the label sits to the left of the line.
          double ClosestRadAngle = Math.atan(RiseOverRun);
          double LabelRefOffset = TheView.GetRefWidthFromPixelWidth(LabelOffsetInPixels);
                  
          if(DrawLabel) {
               // Builds the label text from the coordinate value, its latitude or longitude
               // direction, and the layer's Format.
               String Text = STCoordinateUtil.GetDMS(LatOrLon, DirectionType, Format, 2);

              double LabelXOffset = LabelRefOffset*Math.sin(ClosestRadAngle);
              double LabelYOffset = LabelRefOffset*Math.cos(ClosestRadAngle);
              
              double LabelRefX = MiddleX + LabelXOffset;
              double LabelRefY = MiddleY + LabelYOffset;
               
              // The label style applies only while this one label is painted.
              if(LabelStyle != null) {
                  
                  TheView.SetStyle(LabelStyle.GetStyle());
              }
              
              // PaintLabelWithRefCenter takes its rotation in degrees, so the radian angle is
              // converted.
              double DegreeAngle = Math.toDegrees(ClosestRadAngle);
               
             
              TheView.PaintLabelWithRefCenter(LabelRefX, LabelRefY, Text, DegreeAngle);
               
               // Switches back to the layer's own style, not whatever style the view had before
               // this call.
               TheView.SetStyle(GetStyle());
          }
    }
    
    /**
     * True when the cell whose top-left grid point is (Row, Column) has four valid corner statuses
     * and the axis-aligned box around its corners overlaps ViewBounds. Row + 1 and Column + 1 must
     * be valid indices, which is why callers stop one short of the last row and column.
     */
    private boolean OverlapsView(STBounds ViewBounds, double[][] TheEastings, double[][] TheNorthings, STProjectionBoundsFinder.STATUS[][] TheStatuses, int Row, int Column) {
 
        boolean Result = false;
        
        // A cell with any invalid corner never counts as visible, even if some of its points fall
        // inside the view.
        if(STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[Row][Column]) && 
                   STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[Row][Column + 1]) &&
                   STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[Row + 1][Column + 1]) &&
                   STProjectionBoundsFinder.STATUS.IsValid(TheStatuses[Row + 1][Column])) {

               double X1 = TheEastings[Row][Column];
               double Y1 = TheNorthings[Row][Column]; 
               double X2 = TheEastings[Row][Column + 1];
               double Y2 = TheNorthings[Row][Column + 1];
               double X3 = TheEastings[Row + 1][Column + 1];
               double Y3 = TheNorthings[Row + 1][Column + 1];
               double X4 = TheEastings[Row + 1][Column];
               double Y4 = TheNorthings[Row + 1][Column];
               
               double MinX = X1;
               double MinY = Y1;
               double MaxX = X1;
               double MaxY = Y1;
               
               if(X2 < MinX) MinX = X2;
               if(X2 > MaxX) MaxX = X2;
               if(X3 < MinX) MinX = X3;
               if(X3 > MaxX) MaxX = X3;
               if(X4 < MinX) MinX = X4;
               if(X4 > MaxX) MaxX = X4;
               
               if(Y2 < MinY) MinY = Y2;
               if(Y2 > MaxY) MaxY = Y2;
               if(Y3 < MinY) MinY = Y3;
               if(Y3 > MaxY) MaxY = Y3;
               if(Y4 < MinY) MinY = Y4;
               if(Y4 > MaxY) MaxY = Y4;
               
               // Same (left, top, width, negative height) form as GeographicBounds. For example,
               // corners with x 2, 5, 6, 3 and y 1, 1, 4, 4 give (2, 4, 4, -3).
               STBounds TheBounds = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);
               
               if(ViewBounds.Overlaps(TheBounds)) {
                   
                   Result = true;
               }
          }
        
        return(Result);
    }
     
    /**
     * Draws the graticule into a 2D view. It finds the visible cell range, snaps it to the
     * spacing, then runs separate passes for lines, edge labels, interior labels and optional cell
     * edges, restoring the view's original style on every exit.
     */
    @Override
    public void Paint(STView TheView) throws Exception {
        
         if(GetStatus().IsVisible()) {
             
            // Builds the bounds finder on the first paint where a projection exists; on later
            // paints it returns at once.
            Initialize();

           // Saved so the view leaves this method with the style it came in with, on each of the
           // three return paths.
           STStyle OldStyle = TheView.GetStyle();
           STStyle MyStyle = new STStyle(Color.RED, null);

           if(GetStyle() != null) {

                TheView.SetStyle(GetStyle());
            }

           if(TheView instanceof STView3D) { //The rest of this code is for the 2D View. If it is a 3D view, just quit
              
               STView3D ThisView3D = (STView3D) TheView;
               TheView.SetStyle(OldStyle);
               
               return;
           }
           
           // The outside offsets are converted once here because zoom changes their size in ref
           // units between paints.
           double LabelOutsideRefXOffset = TheView.GetRefWidthFromPixelWidth(LabelOutsidePixelXOffset);
           double LabelOutsideRefYOffset = TheView.GetRefHeightFromPixelHeight(LabelOutsidePixelYOffset);

           //Get the offset of the labels in ref units
           double RefOffsetY = TheView.GetRefHeightFromPixelHeight(LabelOffsetInPixels);

            STBounds ViewBounds = TheView.GetExtent();
            double ViewCenterX = ViewBounds.GetCenterX();
            double ViewCenterY = ViewBounds.GetCenterY();

            double LabelOffsetYRef = TheView.GetRefWidthFromPixelWidth(LabelOffsetInPixels);

  
            double[][] TheEastings = null;
           double[][] TheNorthings = null;
           STProjectionBoundsFinder.STATUS[][]  TheStatuses = null;

           if(TheBoundsFinder!=  null) {

                STProjectionGrid TheProjectionGrid = TheBoundsFinder.GetProjectionGrid();

                TheEastings = TheProjectionGrid.GetEastings();
                TheNorthings = TheProjectionGrid.GetNorthings();
                 TheStatuses = TheProjectionGrid.GetStatuses();
            }
            else { // a scene without a projection system has no grid to draw
                TheView.SetStyle(OldStyle);
                return;
            }

            // Assumes both grids are rectangular and the same shape: columns are counted from the
            // first row of eastings, rows from the northings array.
            int NumColumns = TheEastings[0].length;      //Number of grid points in x
            int NumRows = TheNorthings.length;   //Number of grid points in y

           // -1 means no overlapping cell has been found for that edge yet.
           int StartRow = -1, EndRow = -1;
           int StartColumn = -1, EndColumn = -1;

           //Find the row to start drawing the grid
           for(int Row = 0; Row < NumRows - 1 && StartRow == -1; Row++) {

                // Column stops at NumColumns - 2 because OverlapsView also reads Column + 1.
                for(int Column = 0; Column < NumColumns - 1  && StartRow == -1; Column++) {

                    if(OverlapsView(ViewBounds, TheEastings, TheNorthings, TheStatuses, Row, Column)) {
   
                        if(StartRow == -1) StartRow = Row;
                    }
                 }
            }

           //Find the row to end drawing the grid, start searching at the end
           for(int Row = NumRows - 2; Row >= 0 && EndRow == -1; Row--) {

                for(int Column = 0; Column < NumColumns - 1 && EndRow == -1; Column++) {

                     if(OverlapsView(ViewBounds, TheEastings, TheNorthings, TheStatuses, Row, Column)) {

                         if(EndRow == -1) EndRow = Row;
                    }
                 }
            }

           //Find the column to start drawing the grid

           for(int Column = 0; Column < NumColumns - 1 && StartColumn == -1; Column++) {

                for(int Row = 0; Row < NumRows - 1 && StartColumn == -1; Row++) {

                    if(OverlapsView(ViewBounds, TheEastings, TheNorthings, TheStatuses, Row, Column)) {

                        if(StartColumn == -1)  {

                           StartColumn = Column;
                       }
                   }
                }
            }

           //Find the column to end drawing the grid, start searching at the end
           for(int Column = NumColumns - 2; Column >= 0 && EndColumn == -1; Column--) {

                for(int Row = 0; Row < NumRows - 1 && EndColumn == -1; Row++) {

                     if(OverlapsView(ViewBounds, TheEastings, TheNorthings, TheStatuses, Row, Column)) {

                        if(EndColumn == -1) {

                            EndColumn = Column;
                        }
                     }
                }
            }

           // If any cell overlaps, all four scans find it, so checking two of the four indices is
           // enough.
           if(StartRow != -1 && StartColumn != -1) {

               int ClosestRow = -1;
               int ClosestColumn = -1;
               double DegreeSpacing = -1;

                // Picks the grid point with the smallest GetAngleBetweenPoints value to the view
                // center. DegreeSpacing stays -1 here, so the drawing block below is skipped in
                // this mode.
                if(DesiredSpacing == DESIRED_SPACING.PIXEL_SPACING) { //Find the best column and row to start drawing based on pixel spacing

                   double MinDistance = -1;

                   for(int Row = StartRow; Row <= EndRow; Row++) {

                        for(int Column = StartColumn; Column <= EndColumn; Column++) {

                              double X1 = TheEastings[Row][Column];
                              double Y1 = TheNorthings[Row][Column]; 

                              double Distance = STGeometryUtil.GetAngleBetweenPoints(X1, Y1, ViewCenterX, ViewCenterY);

                              if(MinDistance == -1 || Distance < MinDistance) {

                                 MinDistance = Distance;
                                 ClosestRow = Row;
                                 ClosestColumn = Column;
                              }
                        }
                   }
              }
              else { //Find the best column and row to start drawing based on the desired spacing

                  // For example DEGREE_10 gives 10, later used as a step of 10 grid cells.
                  DegreeSpacing = DesiredSpacing.GetValue();
              }

              if(DegreeSpacing != -1) {
            
                   double StartLongitude, EndLongitude;
                   double StartLatitude, EndLatitude;

                   //Expand the range of columns and rows a little so that they all flow off the sides of the window
                  if(StartColumn > 0) StartColumn--;
                  // Each bound moves out by one cell but is held inside 0..NumColumns - 1 and
                  // 0..NumRows - 1.
                  if(EndColumn < NumColumns - 1) EndColumn++;
                  if(StartRow > 0) StartRow--;
                  if(EndRow < NumRows - 1) EndRow++;

                  //Find the first and last longitude (must be a even multiple of the DegreeSpacing)
                  int FirstLongitudeLineIndex = STBase.Floor((double) StartColumn/DegreeSpacing);
                  int LastLongitudeLineIndex = STBase.Ceil((double) EndColumn/DegreeSpacing);

                  //Make sure the start and ending column land on the proper boundaries
                  StartColumn = (int) (FirstLongitudeLineIndex * DegreeSpacing);
                  EndColumn = (int) (LastLongitudeLineIndex * DegreeSpacing);

                  // Step between drawn lines in grid cells, which equals degrees when
                  // GeoBoundsCellWidth is 1.
                  int Inc = (int) DegreeSpacing;
                  
                  //Find the first latitude (must be a even multiple of the DegreeSpacing)
                  int FirstLatitudeLineIndex = STBase.Floor((double) StartRow/DegreeSpacing);

                  //Make sure the start row lands on the proper boundary
                  StartRow = (int) (FirstLatitudeLineIndex * DegreeSpacing);

                  // The meridian column and parallel row whose segment midpoint lies nearest the
                  // view center; the interior label passes draw their labels along these.
                  int ColumnClostestToViewCenter = -1;
                   int RowClostestToViewCenter = -1;

                   // NaN marks "no segment measured yet" and is tested with isNaN, because any
                   // comparison with NaN is false.
                   double MinDistanceToViewCenter = Double.NaN;
                   double Distance;

                   double[] FirstCoordinate;
                   double[] LastCoordinate;
                   double[] Coordinate0;
                   double[] Coordinate1;
                   double[] Coordinate2;
                   double[] Coordinate3;

                  //Work from the top to the bottom drawing the longitude lines
                  StartLongitude = -180 + StartColumn * GeoBoundsCellWidth;
                  EndLongitude = StartLongitude + GeoBoundsCellWidth;

                  //Start from West to East
                  for(int Column = StartColumn; Column <= EndColumn; Column+=Inc) {

                       // Each meridian starts again at the top latitude of the snapped row range.
                       StartLatitude = 90 - StartRow * GeoBoundsCellWidth;
                       EndLatitude = StartLatitude - GeoBoundsCellWidth;
                       
                        FirstCoordinate = null;
                        LastCoordinate = null;
                       
                       //Start from North to South
                        for(int Row = StartRow; Row < EndRow; Row++) {

                            //Find cells that have valid coordinates
                            STProjectionBoundsFinder.STATUS NorthWestStatus = TheStatuses[Row][Column];
                            STProjectionBoundsFinder.STATUS SouthWestStatus = TheStatuses[Row + 1][Column];


                           // A segment is drawn only when both of its ends are valid, so invalid
                           // grid points leave gaps in the meridian.
                           if(STProjectionBoundsFinder.STATUS.IsValid(NorthWestStatus) && STProjectionBoundsFinder.STATUS.IsValid(SouthWestStatus)) {

                                Coordinate0 = null;
                                Coordinate1 = new double[]{TheEastings[Row][Column], TheNorthings[Row][Column]};
                                Coordinate2 = new double[]{TheEastings[Row+1][Column], TheNorthings[Row+1][Column]};
                                Coordinate3 = null;
                                
                                // Labels are off here; they are drawn in the separate label passes
                                // below.
                                DrawCurve(TheView, Coordinate0, Coordinate1, Coordinate2, Coordinate3, false, StartLatitude, STCoordinateUtil.DIRECTION_TYPE.LONGITUDE);

                               // FirstCoordinate ends as the first valid point in row order and
                               // LastCoordinate as the last, and the edge labels are placed at
                               // these two points.
                               if(FirstCoordinate == null && Coordinate1 != null) {

                                  FirstCoordinate = Coordinate1;
                              }

                             if( Coordinate2 != null) {

                                  LastCoordinate = Coordinate2;
                             }

                             double MiddleX = (Coordinate1[0] + Coordinate2[0])/2;
                             double MiddleY = (Coordinate1[1] + Coordinate2[1])/2;

                             // Compared across every meridian, so the final column is that of the
                             // single segment nearest the center.
                             Distance = STGeometryUtil.DistanceBetweenPoints(MiddleX, MiddleY, ViewCenterX, ViewCenterY);

                             if(Double.isNaN(MinDistanceToViewCenter) || Distance < MinDistanceToViewCenter) {

                                MinDistanceToViewCenter = Distance;
                                ColumnClostestToViewCenter = Column;
                            }
                        }                     

                       StartLatitude -= GeoBoundsCellWidth * 1;
                       EndLatitude -= GeoBoundsCellWidth * 1;
                     }

                     // StartLongitude still holds this meridian's longitude here, because it only
                     // advances after this block.
                     if(DrawLongitudesOutside) {
                         
                                String Text = STCoordinateUtil.GetDMS(StartLongitude, STCoordinateUtil.DIRECTION_TYPE.LONGITUDE, Format, 2);
                                STBounds TheTextBounds = TheView.GetRefBounds(Text);
                                double RefWidth = TheTextBounds.GetWidth();
                                double RefHeight = TheTextBounds.GetHeight();

                              // LabelStyle is used without a null check here, unlike in DrawCurve.
                              TheView.SetStyle(LabelStyle.GetStyle());

                               if(FirstCoordinate != null) {
                                   
                                    // The first point's label is moved down by the Y offset.
                                    TheView.PaintLabelWithRefCenter(FirstCoordinate[0], FirstCoordinate[1] - LabelOutsideRefYOffset, Text, 0);
                               }

                               if(LastCoordinate != null) {
                                   
                                    // The last point's label is moved up by half the text height
                                    // plus the Y offset, so its bottom edge clears the point.
                                    TheView.PaintLabelWithRefCenter(LastCoordinate[0], LastCoordinate[1] + RefHeight/2 + LabelOutsideRefYOffset, Text, 0);
                                }

                                TheView.SetStyle(GetStyle());
                     }

                    // With Inc 10 and width 1 the next meridian is 10 degrees east.
                    StartLongitude += GeoBoundsCellWidth * Inc;
                    EndLongitude += GeoBoundsCellWidth * Inc;  
                }

                //Work from the top to the bottom drawing the latitude lines
                  MinDistanceToViewCenter = Double.NaN;
                 // The parallels pass starts again from the top row of the snapped range.
                 StartLatitude = 90 - StartRow * GeoBoundsCellWidth;
                 EndLatitude = StartLatitude - GeoBoundsCellWidth;
                 
                   //Start from North to South
                for(int Row = StartRow; Row < EndRow; Row+=Inc) {
                       StartLongitude = -180 + StartColumn * GeoBoundsCellWidth;
                       EndLongitude = StartLongitude + GeoBoundsCellWidth;

                      FirstCoordinate = null;
                      LastCoordinate = null;
                       
                       //Start from West to East
                       for(int Column = StartColumn; Column < EndColumn; Column++) {

                            //Find cells that have valid coordinates
                            STProjectionBoundsFinder.STATUS NorthWestStatus = TheStatuses[Row][Column];
                            STProjectionBoundsFinder.STATUS SouthWestStatus = TheStatuses[Row][Column + 1];


                           if(STProjectionBoundsFinder.STATUS.IsValid(NorthWestStatus) && STProjectionBoundsFinder.STATUS.IsValid(SouthWestStatus)) {

                               Coordinate1 = new double[]{TheEastings[Row][Column], TheNorthings[Row][Column]};
                               Coordinate2 = new double[]{TheEastings[Row][Column + 1], TheNorthings[Row][Column + 1]};

                                 // Null neighbours keep each parallel segment straight, and labels
                                 // are off as in the meridian pass.
                                 DrawCurve(TheView, null, Coordinate1, Coordinate2, null ,  false, StartLatitude, STCoordinateUtil.DIRECTION_TYPE.LATITUDE);

                                if(FirstCoordinate == null && Coordinate1 != null) {

                                    FirstCoordinate = Coordinate1;
                                }

                                if( Coordinate2 != null) {

                                    LastCoordinate = Coordinate2; 
                                }
                                
                             double MiddleX = (Coordinate1[0] + Coordinate2[0])/2;
                             double MiddleY = (Coordinate1[1] + Coordinate2[1])/2;

                             Distance = STGeometryUtil.DistanceBetweenPoints(MiddleX, MiddleY, ViewCenterX, ViewCenterY);

                             // Remembers the row of the parallel segment nearest the view center;
                             // the interior longitude labels use it.
                             if(Double.isNaN(MinDistanceToViewCenter) || Distance < MinDistanceToViewCenter) {

                                MinDistanceToViewCenter = Distance;
                                RowClostestToViewCenter = Row;
                             }
                        }

                       StartLongitude += GeoBoundsCellWidth * 1;
                       EndLongitude += GeoBoundsCellWidth * 1;
                     }

                      // StartLatitude still holds this parallel's latitude, since it advances only
                      // after this block.
                      if(DrawLatitudesOutside) {
                         
                                String Text = STCoordinateUtil.GetDMS(StartLatitude, STCoordinateUtil.DIRECTION_TYPE.LATITUDE, Format, 2);
                                STBounds TheTextBounds = TheView.GetRefBounds(Text);
                                double RefWidth = TheTextBounds.GetWidth();
                                double RefHeight = TheTextBounds.GetHeight();

                              TheView.SetStyle(LabelStyle.GetStyle());

                               if(FirstCoordinate != null) {

                                    // The west label is centred half its width plus the X offset
                                    // left of the first point; the east label at 825 mirrors it to
                                    // the right.
                                    TheView.PaintLabelWithRefCenter(FirstCoordinate[0] - RefWidth/2 - LabelOutsideRefXOffset, FirstCoordinate[1] + LabelOutsideRefYOffset, Text, 0);
                               }

                               if(LastCoordinate != null) {
                                   
                                    TheView.PaintLabelWithRefCenter(LastCoordinate[0] + RefWidth/2 + LabelOutsideRefXOffset, LastCoordinate[1] + LabelOutsideRefYOffset, Text, 0);
                                }

                                TheView.SetStyle(GetStyle());
                     }
        
                    // Moves down Inc rows' worth of degrees, matching Row += Inc.
                    StartLatitude -= GeoBoundsCellWidth * Inc;
                    EndLatitude -= GeoBoundsCellWidth * Inc;  
                 }
                      
                  //Draw interior labels for latitudes
                   StartLatitude = 90 - StartRow * GeoBoundsCellWidth;

                  // Interior latitude labels are drawn on the meridian nearest the view center. If
                  // no valid segment was found, ColumnClostestToViewCenter is still -1 and the
                  // labels are skipped. This loop also has no bounds check on Row.
                  for(int Row = StartRow; Row <= EndRow; Row+=Inc) {

                         int Column =  ColumnClostestToViewCenter;

                        // Keeps both Column and Column + 1 inside the row before they are read.
                        if(Column >= 0 && Column + 1 < TheEastings[Row].length) {
                        Coordinate1 = new double[]{TheEastings[Row][Column], TheNorthings[Row][Column]};
                        Coordinate2 = new double[]{TheEastings[Row][Column + 1], TheNorthings[Row][Column + 1]};

                        // Redraws the parallel's segment at the nearest meridian column, this time
                        // with a label when DrawLatitudesInCells is on. The label sits
                        // LabelOffsetInPixels off the segment's midpoint.
                        DrawCurve(TheView, null, Coordinate1, Coordinate2, null, DrawLatitudesInCells, StartLatitude, STCoordinateUtil.DIRECTION_TYPE.LATITUDE);
                        }

                        StartLatitude -= GeoBoundsCellWidth * Inc;
                 }

                  //Draw interior labels for longitudes
                  StartLongitude = -180 + StartColumn * GeoBoundsCellWidth;

                  // Walks the same meridians as the line pass and labels each where it crosses the
                  // row nearest the view center.
                  for(int Column = StartColumn; Column <= EndColumn; Column+=Inc) {

                        int Row = RowClostestToViewCenter;

                       // Requires Row to have a row below it and Column to lie within the first
                       // row. A RowClostestToViewCenter of -1, meaning no parallel segment was
                       // found, fails this check.
                       if(Row + 1 < TheEastings.length && Row >= 0 && Row < TheEastings.length && Column >= 0 && Column < TheEastings[0].length)   { 
                           Coordinate1 = new double[]{TheEastings[Row][Column], TheNorthings[Row][Column]};
                           Coordinate2 = new double[]{TheEastings[Row + 1][Column], TheNorthings[Row + 1][Column]};

                           // Draws the meridian segment just below that row, labelled with its
                           // longitude when DrawLongitudesInCells is on.
                           DrawCurve(TheView, null, Coordinate1, Coordinate2, null, DrawLongitudesInCells, StartLongitude, STCoordinateUtil.DIRECTION_TYPE.LONGITUDE);
                       }

                       StartLongitude += GeoBoundsCellWidth * Inc;
                 }

                      // Outlines every grid cell in the range at one-cell steps, not only every
                      // Inc-th line. It compares statuses with OK directly instead of using
                      // IsValid.
                      if(DrawBounds) {

                          //Draw vertical bounds lines
                         for(int Column = StartColumn; Column <= EndColumn; Column++) {

                              //Work from the top to the bottom
                              for(int Row = StartRow; Row < EndRow; Row++) {

                                  if(TheStatuses[Row][Column] == STProjectionBoundsFinder.STATUS.OK && TheStatuses[Row+1][Column] == STProjectionBoundsFinder.STATUS.OK) {

                                    Coordinate0 = null;
                                     Coordinate1 = new double[]{TheEastings[Row][Column], TheNorthings[Row][Column]};
                                     Coordinate2 = new double[]{TheEastings[Row+1][Column], TheNorthings[Row+1][Column]};
                                     Coordinate3 = null;

                                    // DrawLabel is false, so the 0 passed as the coordinate value
                                    // is never formatted.
                                    DrawCurve(TheView, Coordinate0, Coordinate1, Coordinate2, Coordinate3,  false, 0, STCoordinateUtil.DIRECTION_TYPE.LONGITUDE);
                                  }
                              }
                         }

                         //Draw horizontal bounds lines
                         for(int Row = StartRow; Row <= EndRow; Row++) {

                              //Work from left to right
                              for(int Column = StartColumn; Column < EndColumn; Column++) {

                                  if(TheStatuses[Row][Column] == STProjectionBoundsFinder.STATUS.OK && TheStatuses[Row][Column + 1] == STProjectionBoundsFinder.STATUS.OK) {

                                       Coordinate0 = null;
                                       Coordinate1 = new double[]{TheEastings[Row][Column], TheNorthings[Row][Column]};
                                       Coordinate2 = new double[]{TheEastings[Row][Column + 1], TheNorthings[Row][Column + 1]};
                                       Coordinate3 = null;

                                    DrawCurve(TheView, Coordinate0 , Coordinate1, Coordinate2, Coordinate3, false, 0, STCoordinateUtil.DIRECTION_TYPE.LATITUDE);
                                  }
                              }
                         }
                     } 
                 }
            }       
           
          // Puts back the style the view had on entry.
          TheView.SetStyle(OldStyle);
        }
   }
    
   /**
    * Names the layer and gives it a default custom label style with no fill and no outline pen,
    * whose font size is not in ref units. This makes LabelStyle non-null from the start, which the
    * outside labels in Paint depend on.
    */
   public STLayerGraticules() throws Exception {
        
       SetName("Graticule Layer");
       
       STStyle TheLabelStyle = new STStyle(); //Default label style
       TheLabelStyle.SetHasFill(false);
       TheLabelStyle.SetPenOutline(null);
       TheLabelStyle.SetFontSizeInRefUnits(false);

       LabelStyle = new STStyleSetting();
       LabelStyle.SetStyle(STStyle.USING_STYLE.CUSTOM, TheLabelStyle); //Set it as the custom style
   }
}
