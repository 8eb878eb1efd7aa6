package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STPolyUtil;

/**
 * A north arrow consisting of a circle.
 */
public class STNorthArrowCircle extends STNorthArrowItem {

   /**
    * Return string description of the item.
    * 
    * @return String description of the item.
    */
   @Override
   public String toString() {
      return "Circle";
   }

   /**
    * Add this object's settings panels to the dialog.
    * 
    * @param TheDialog Dialog to add to.
    */
   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
      // Adds only the parent's panels; this item has no settings of its own.
      super.AddSettingsPanels(TheDialog);
   }

   /**
    * Draw this north arrow.
    * 
    * @param TheView View used for drawing.
    * @param CenterX Center X to start at.
    * @param CenterY Center Y to start at.
    * @param ExtentRadius Radius size for drawing.
    * @param GeoAngle Geographic angle in degrees.
    * @param Angle Grid angle in radians.
    * @param LeftAngle Grid angle of left side in radians.
    * @param RightAngle Grid angle of right side in radians.
    * @exception Exception Thrown if error.
    */
   @Override
   public void Paint(STView TheView, double CenterX, double CenterY, double ExtentRadius, double GeoAngle, double Angle,
         double LeftAngle, double RightAngle) throws Exception {
      // Only the outer radius fraction is used; the inner radius is ignored.
      final double ScaledRadius = ExtentRadius * GetOuterRadius();
      // The mark size is a diameter, so the scaled radius is doubled; with radius 100 and fraction
      // .5 the circle is 100 units across.
      TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, ScaledRadius * 2, CenterX, CenterY, 0);
   }

   /**
    * Does this north arrow use outer radius.
    * 
    * @return True if this north arrow uses outer radius.
    */
   @Override
   public boolean HasOuterRadius() {
      return true;
   }

   /**
    * Constructor.
    */
   public STNorthArrowCircle() throws Exception {
      SetName("Circle");
   }

}
