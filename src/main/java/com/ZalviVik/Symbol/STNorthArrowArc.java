/*
 * Draws one north-arrow piece as a curved band between an inner and an outer circle, spanning
 * clockwise from LeftAngle to RightAngle around a given centre. The radii are fractions scaled by
 * the Radius passed in. Angles use the parent arrow's clockwise-from-up convention, with sine for
 * X and cosine for Y. The band is traced as one closed outline, and its JSON object carries no
 * values of its own.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STColorControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;

public class STNorthArrowArc extends STNorthArrowItem
{
   // Instance Nested Classes
   private class MySettingsPanel extends STControlPanel
   {
      private STTextFieldControl InnerRadiusControl = null;
      private STTextFieldControl OuterRadiusControl = null;
      private STColorControl FillColor2Control = null;

      public MySettingsPanel()
      {
      }

      public void SetSettingsToUI() throws Exception
      {
         UpdateBounds();
      }

      public void GetSettingsFromUI() throws Exception
      {
      }
   }

   // Instance Methods
   // Accessing Methods
   public String toString()
   {
      return "Arc";
   }

   public boolean HasInnerRadius()
   {
      return true;
   }

   public boolean HasOuterRadius()
   {
      return true;
   }

   public boolean HasPieces()
   {
      return true;
   }

   // Write Methods
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STNorthArrowArc");
      TheWriter.CloseObject();
   }

   // Read Methods
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      ParentNode.GetChildNode("STNorthArrowArc");
   }

   // Getting and Setting Methods
   public void GetProperties(STProperties TheSettings) throws Exception
   {
      super.GetProperties(TheSettings);
   }

   public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);
   }

   // Events Methods
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog);
      TheDialog.AddTabPanel("Radii", new MySettingsPanel(), true);
   }

   public void Paint(STView TheView, double CenterX, double CenterY,
      double Radius, double GeoAngle, double Angle, double LeftAngle,
      double RightAngle) throws Exception
   {
      // With an inner radius of 0.1 and Radius 50, the band starts 5 units from the centre.
      double ScaledInnerRadius = GetInnerRadius() * Radius;
      double ScaledOuterRadius = GetOuterRadius() * Radius;

      // When the span crosses up, for example Left 350 and Right 10, Left becomes -10; the step is
      // then (10 - -10)/10 = 2 rather than (10-350)/10 = -34, which would sweep the long way
      // round.
      if (LeftAngle > 180 && RightAngle < 180)
         LeftAngle = LeftAngle - 360;

      double InnerLeftX = CenterX + STGeometryUtil.Sin(LeftAngle) *
         ScaledInnerRadius;
      double InnerLeftY = CenterY + STGeometryUtil.Cos(LeftAngle) *
         ScaledInnerRadius;
      double OuterLeftX = CenterX + STGeometryUtil.Sin(LeftAngle) *
         ScaledOuterRadius;
      double OuterLeftY = CenterY + STGeometryUtil.Cos(LeftAngle) *
         ScaledOuterRadius;

      double OuterRightX = CenterX + STGeometryUtil.Sin(RightAngle) *
         ScaledOuterRadius;
      double OuterRightY = CenterY + STGeometryUtil.Cos(RightAngle) *
         ScaledOuterRadius;
      double InnerRightX = CenterX + STGeometryUtil.Sin(RightAngle) *
         ScaledInnerRadius;
      double InnerRightY = CenterY + STGeometryUtil.Cos(RightAngle) *
         ScaledInnerRadius;

      // The outline runs inner-left, outer-left, nine outer points, outer-right, inner-right, then
      // nine inner points; only the first 22 slots are filled and drawn.
      double[] Xs = new double[24];
      double[] Ys = new double[24];

      Xs[0] = InnerLeftX;
      Ys[0] = InnerLeftY;

      Xs[1] = OuterLeftX;
      Ys[1] = OuterLeftY;

      // Ten equal steps divide the span; the outer loop visits the nine interior outer angles and
      // leaves CurrentAngle at RightAngle.
      double AngleInc = (RightAngle - LeftAngle) / 10;
      double CurrentAngle = LeftAngle + AngleInc;
      for (int i = 0; i < 9; i++)
      {
         double OuterX = CenterX +
            STGeometryUtil.Sin(CurrentAngle) * ScaledOuterRadius;
         double OuterY = CenterY +
            STGeometryUtil.Cos(CurrentAngle) * ScaledOuterRadius;

         Xs[2 + i] = OuterX;
         Ys[2 + i] = OuterY;

         CurrentAngle = CurrentAngle + AngleInc;
      }

      Xs[11] = OuterRightX;
      Ys[11] = OuterRightY;

      Xs[12] = InnerRightX;
      Ys[12] = InnerRightY;

      // The inner edge is walked back from where the outer loop stopped, so the outline follows
      // the outer rim one way and returns along the inner rim without crossing itself.
      for (int i = 0; i < 9; i++)
      {
         double InnerX = CenterX +
            STGeometryUtil.Sin(CurrentAngle) * ScaledInnerRadius;
         double InnerY = CenterY +
            STGeometryUtil.Cos(CurrentAngle) * ScaledInnerRadius;

         Xs[13 + i] = InnerX;
         Ys[13 + i] = InnerY;

         CurrentAngle = CurrentAngle - AngleInc;
      }

      TheView.PaintRefLines(Xs, Ys, null, 22, true, 1.0);
   }

   // Constructors
   public STNorthArrowArc() throws Exception
   {
      SetName("Arc");
   }
}
