package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;

import java.awt.Color;

/**
 * A north arrow consisting of spokes, where tag at the end of each spoke is the number of degrees.
 */
public class STNorthArrowDirection extends STNorthArrowItem {

   /**
    * True if text should be be rotated to match the direction.
    */
   private boolean RotateText = true;

   /**
    * Settings panel for the radii.
    */
   private class MySettingsPanel extends STControlPanel {

      private STTextFieldControl RadiusControl = null;

      private STCheckBoxControl RotateTextControl = null;

      @Override
      public void SetSettingsToUI() throws Exception {
         // Only the rotate option is shown; RadiusControl is never created, so GetSettingsFromUI
         // reads only RotateTextControl.
         RotateTextControl = AddCheckBoxControl("Rotate Text:", RotateText);
         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception {
         RotateText = RotateTextControl.GetSelected();
      }

   }

   /**
    * Return string description of the item.
    * 
    * @return String description of the item.
    */
   @Override
   public String toString() {
      return "Direction";
   }

   /**
    * Write this object's properties.
    * 
    * @param TheWriter JSON writer to use.
    * @exception Exception Thrown if error.
    */
   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STNorthArrowDirection");
      // Only RotateText is written; the radii come from the parent's properties.
      TheWriter.Write("RotateText", RotateText);
      TheWriter.CloseObject();
   }

   /**
    * Read this object's properties.
    * 
    * @param ParentNode JSON reader node for the parent.
    * @exception Exception Thrown if error.
    */
   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STNorthArrowDirection");
      if (MyNode != null) {
         RotateText = MyNode.Get("RotateText", RotateText);
      }
   }

   /**
    * This routine writes out this item's settings. Only settings that are actually different from parent's are written
    * out. The loading routine should assume that it is starting with defaults
    * 
    * @param TheSettings Settings to get from.
    * @exception Exception Thrown if error.
    */
   @Override
   public void GetProperties(STProperties TheSettings) throws Exception {
      super.GetProperties(TheSettings);
      // TODO: If a property is its initializtion value, don't add it to TheSettings.
      if (RotateText != true) {
         TheSettings.Add(STNorthArrowDirection.class, "RotateText", RotateText);
      }
   }

   /**
    * This routine reads in this item's settings. If they are not present, they will be set to defaults.
    * 
    * @param TheSettings Settings to set this object with.
    * @exception Exception Thrown if error.
    */
   @Override
   public void SetProperties(STProperties TheSettings) throws Exception {
      super.SetProperties(TheSettings);
      RotateText = TheSettings.Get(STNorthArrowDirection.class, "RotateText", RotateText);
   }

   /**
    * Add this object's settings panels to the dialog.
    * 
    * @param TheDialog Dialog to add to.
    */
   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
      super.AddSettingsPanels(TheDialog);
      TheDialog.AddTabPanel("Radii", new MySettingsPanel(), true);
   }

   /**
    * Draw this north arrow.
    * 
    * @param TheView View used for drawing.
    * @param CenterX Center X to start at.
    * @param CenterY Center Y to start at.
    * @param Radius Radius size for drawing.
    * @param GeoAngle Geographic angle in degrees.
    * @param Angle Grid angle in radians.
    * @param LeftAngle Grid angle of left side in radians.
    * @param RightAngle Grid angle of right side in radians.
    * @exception Exception Thrown if error.
    */
   @Override
   public void Paint(STView TheView, double CenterX, double CenterY, double Radius, double GeoAngle, double Angle,
         double LeftAngle, double RightAngle) throws Exception {
      final double ScaledInnerRadius = GetInnerRadius() * Radius;
      // The label is placed along the grid angle at the inner radius fraction; with Radius 100 and
      // the default .46 that is 46 units out.
      final double OuterX = CenterX + STGeometryUtil.Sin(Angle) * ScaledInnerRadius;
      final double OuterY = CenterY + STGeometryUtil.Cos(Angle) * ScaledInnerRadius;
      // The label shows the geographic angle rounded to a whole degree, so 44.6 shows as 45, not
      // the grid angle used for placement.
      final int Temp = STBase.Round(GeoAngle);
      final String Text = Integer.toString(Temp);
      double TextAngle = 0;
      // When rotation is off the text stays horizontal whatever the spoke direction.
      if (RotateText == true) {
         TextAngle = Angle;
      }
      TheView.PaintLabelWithRefCenter(OuterX, OuterY, Text, TextAngle);
   }

   /**
    * Does this north arrow use inner radius.
    * 
    * @return True if this north arrow uses inner radius.
    */
   @Override
   public boolean HasInnerRadius() {
      return true;
   }

   /**
    * Does this north arrow use has distinct pieces.
    * 
    * @return True if this north arrow has different pieces having different styles. Items that have different pieces
    *         will have their SetupStyle and RestoreStyle methods called during drawing phase. Items that don't use
    *         separate styles can set this to false for speed boosts.
    */
   @Override
   public boolean HasPieces() {
      return true;
   }

   /**
    * Constructor.
    */
   public STNorthArrowDirection() throws Exception {
      SetName("Direction");
      // The font size .07 is in reference units, so it is smaller than the .1 used for cardinal
      // labels.
      final STStyle TheStyle = new STStyle(false, Color.BLACK, false, Color.WHITE, true, .07d, true);
      TheStyle.SetPadding(.01d);
      TheStyle.SetFontColor(Color.BLACK);
      SetStyle(TheStyle);
      SetInnerRadius(.46);
   }

}
