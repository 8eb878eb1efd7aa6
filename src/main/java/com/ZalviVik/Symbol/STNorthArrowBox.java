package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;

/**
 * A north arrow consisting of a box.
 */
public class STNorthArrowBox extends STNorthArrowItem {

   private class MySettingsPanel extends STControlPanel {

      private STTextFieldControl InnerRadiusControl = null;

      private STTextFieldControl OuterRadiusControl = null;

      @Override
      public void SetSettingsToUI() throws Exception {
         // This panel adds no controls of its own; it only refreshes the bounds, and reading
         // settings back does nothing.
         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception {
      }

   }

   /**
    * Return string description of the item.
    * 
    * @return String description of the item.
    */
   @Override
   public String toString() {
      return "Box";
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
    * @param LeftAngle Grid angle of left side of box in radians.
    * @param RightAngle Grid angle of right side of box in radians.
    * @exception Exception Thrown if error.
    */
   @Override
   public void Paint(STView TheView, double CenterX, double CenterY, double Radius, double GeoAngle, double Angle,
         double LeftAngle, double RightAngle) throws Exception {
      // Inner and outer radii are fractions of the radius passed in, so with Radius 100 and the
      // default fractions .4 and .45 the box spans 40 to 45 reference units from the center.
      final double ScaledInnerRadius = GetInnerRadius() * Radius;
      final double ScaledOuterRadius = GetOuterRadius() * Radius;
      // Angles are measured from the Y axis, so X takes the sine and Y the cosine; an angle of
      // zero puts the point straight along Y from the center.
      final double InnerLeftX = CenterX + STGeometryUtil.Sin(LeftAngle) * ScaledInnerRadius;
      final double InnerLeftY = CenterY + STGeometryUtil.Cos(LeftAngle) * ScaledInnerRadius;
      final double OuterLeftX = CenterX + STGeometryUtil.Sin(LeftAngle) * ScaledOuterRadius;
      final double OuterLeftY = CenterY + STGeometryUtil.Cos(LeftAngle) * ScaledOuterRadius;
      final double OuterRightX = CenterX + STGeometryUtil.Sin(RightAngle) * ScaledOuterRadius;
      final double OuterRightY = CenterY + STGeometryUtil.Cos(RightAngle) * ScaledOuterRadius;
      final double InnerRightX = CenterX + STGeometryUtil.Sin(RightAngle) * ScaledInnerRadius;
      final double InnerRightY = CenterY + STGeometryUtil.Cos(RightAngle) * ScaledInnerRadius;
      // The corners go inner left, outer left, outer right, inner right, so the four sides trace
      // the box outline without crossing.
      double[] Xs = new double[4];
      double[] Ys = new double[4];
      Xs[0] = InnerLeftX;
      Ys[0] = InnerLeftY;
      Xs[1] = OuterLeftX;
      Ys[1] = OuterLeftY;
      Xs[2] = OuterRightX;
      Ys[2] = OuterRightY;
      Xs[3] = InnerRightX;
      Ys[3] = InnerRightY;
      // Draws four points as a closed outline, so the inner right corner joins back to the inner
      // left corner.
      TheView.PaintRefLines(Xs, Ys, null, 4, true, 1);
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
    * Does this north arrow use outer radius.
    * 
    * @return True if this north arrow uses outer radius.
    */
   @Override
   public boolean HasOuterRadius() {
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
   public STNorthArrowBox() throws Exception {
      SetName("Box");
      // The default band is .05 of the radius thick, running from .4 to .45.
      SetInnerRadius(.4);
      SetOuterRadius(.45);
   }

}
