/*
 * Paints a bevel band along the first ring of a closed outline, on its inner side, its outer side,
 * or both. DrawRefLines calls FillBevelRaster once for each enabled side. FillBevelRaster gets a
 * grey raster from GetBevelRaster, inverts its values and draws it into the view's graphics at the
 * raster's top-left pixel. GetBevelRaster fills offset quads and corner fans with a 0-to-255 ramp,
 * masks the result to one side of the polygon and may hillshade it with the sun angles. The type,
 * thickness, side flags and angles are shared fields set by the settings panel, JSON reading and
 * STProperties, and read during drawing.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STTriangleRenderer;
import com.ZalviVik.Vector.STBezierItem;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Only the FLAT and HILLSHADED types exist; the outer style is the base class's style setting and
 * the inner style is held separately.
 */
public class STPainterBevel extends STPainter {

   public enum TYPE {
      FLAT, HILLSHADED
   };

   /**
    * FLAT keeps the raw ramp; HILLSHADED stores the ramp as floats and replaces it with lit values
    * in AddHillshade.
    */
   private TYPE TheType = TYPE.FLAT;
   /**
    * Band width in reference units, turned into pixels by the view; 12 is also the default that
    * GetProperties leaves unwritten.
    */
   private double RefThickness = 12;
   private boolean HasInner = true;
   private boolean HasOuter = false;
   private STStyleSetting InnerStyleSetting = null;
   /**
    * Sun height above the horizon in degrees, read only by AddHillshade.
    */
   private double SunElevationAngle = 45;
   /**
    * Sun compass direction in degrees, read only by AddHillshade; 315 with the 45 elevation gives
    * a unit sun vector of (0.5, 0.5, 0.707).
    */
   private double SunDirectionAngle = 315;

   /**
    * Holds the last view passed to GetBevelRaster.
    */
   private STView DebuggingView = null;

   /**
    * Settings tab that edits the bevel fields; its controls stay null until SetSettingsToUI runs,
    * so GetSettingsFromUI must come after it.
    */
   private class MySettingsPanel extends STControlPanel {

      private STComboBoxControl TypeControl = null;
      private STStyleSettingControl InnerStyleControl = null;
      private STStyleSettingControl OuterStyleControl = null;
      private STCheckBoxControl HasOuterControl = null;
      private STCheckBoxControl HasInnerControl = null;
      private STTextFieldControl ThicknessControl = null;
      private STTextFieldControl SunElevationControl = null;
      private STTextFieldControl SunDirectionControl = null;

      @Override
      public void SetSettingsToUI() throws Exception {
         // Each control is built from the current field value, in the order the controls appear in
         // the panel.
         TypeControl = AddComboBoxControl("Type:", STPainterBevel.TYPE.values(), TheType);
         HasOuterControl = AddCheckBoxControl("Outer Bevel", HasOuter);
         HasInnerControl = AddCheckBoxControl("Inner Bevel", HasInner);
         OuterStyleControl = AddStyleSettingControl("Outer Style:", STStyles.TYPE.MARK, GetStyleSetting());
         InnerStyleControl = AddStyleSettingControl("Inner Style:", STStyles.TYPE.MARK, InnerStyleSetting);
         ThicknessControl = AddTextFieldControl("Thickness:", RefThickness);
         SunElevationControl = AddTextFieldControl("Sun Elevation:", SunElevationAngle);
         SunDirectionControl = AddTextFieldControl("Sun Direction:", SunDirectionAngle);
         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception {
         // Copies every control back into the fields; the outer style goes through SetStyleSetting
         // because it lives in the base class.
         TheType = (TYPE) TypeControl.GetSelectedItem();
         HasOuter = HasOuterControl.GetSelected();
         HasInner = HasInnerControl.GetSelected();
         SetStyleSetting(OuterStyleControl.GetStyleSetting());
         InnerStyleSetting = InnerStyleControl.GetStyleSetting();
         RefThickness = ThicknessControl.GetDouble();
         SunElevationAngle = SunElevationControl.GetDouble();
         SunDirectionAngle = SunDirectionControl.GetDouble();
      }
   }

   /**
    * Panel that fills its whole area red whenever it paints.
    */
   private class Testy extends STPanelForItem {
      @Override
      public void paint(Graphics TheGraphics) {
         TheGraphics.setColor(Color.RED);
         TheGraphics.fillRect(0,0, this.getWidth(), this.getHeight());
      }
   }

   /**
    * Curves tab that hosts a 300 by 300 panel at (10, 10) carrying an STBezierItem; reading
    * settings back does nothing.
    */
   private class CurveSettingsPanel extends STControlPanel {

      @Override
      public void SetSettingsToUI() throws Exception {
         STPanelForItem ThePanel = new STPainterBevel.Testy();
         ThePanel.SetBounds(new Rectangle(10,10,300,300));
         ThePanel.setBackground(Color.RED);
         STBezierItem TheItem = new STBezierItem(ThePanel);
         ThePanel.SetItem(TheItem);
         this.add(ThePanel);
         this.invalidate();
         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception {
      }
   }

   /**
    * Builds a grey UINT8 raster with the given bounds and pixel size, in which the polygon is
    * painted white on black, so any nonzero byte lies inside the outline. The 2-unit white pen
    * also widens the edge. The caller needs the same bounds and size as the bevel raster so that
    * pixel (x, y) lines up in both.
    */
   private STRaster GetMaskRaster(STBounds TheBounds, int WidthInPixels, int HeightInPixels, double[] RefXs, double[] RefYs, boolean Closed) throws Exception {
      STRaster TheMaskRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.GRAY, null, STRaster.DATA_TYPE.UINT8, TheBounds, WidthInPixels, HeightInPixels, -1);
      STStyle TheMaskStyle = new STStyle();
      TheMaskStyle.SetHasPen(true);
      TheMaskStyle.SetPenWidth(2.0);
      TheMaskStyle.SetPenColor(Color.WHITE);
      TheMaskStyle.SetHasFill(true);
      TheMaskStyle.SetFillColor(Color.WHITE);
      STView TheMaskView = STToRaster.NewView(TheMaskRaster, TheMaskStyle, Color.BLACK, true, false);
      // Colour is locked to white while filling so the mask holds only black and white values.
      TheMaskView.LockColor(new Color(255,255,255));
      TheMaskView.FillRefLines(RefXs, RefYs, null, RefXs.length, Closed, 0.0);
      TheMaskView.UnlockColor();
      BufferedImage TheImage = TheMaskView.GetImage();
      // The rendered image is copied back into the raster so its byte matrix can be read.
      TheMaskRaster.TakeRenderedImage(TheImage);
      return TheMaskRaster;
   }

   @Override
   public Object clone() {
      STPainterBevel TheClone = (STPainterBevel) super.clone();
      return TheClone;
   }

   @Override
   public STBase.PHASE GetPhase() {
      // Reports the INVESTIGATION phase to the base class.
      return STBase.PHASE.INVESTIGATION;
   }


   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STPainterBevel");
      TheWriter.Write("TheType", TheType);
      TheWriter.Write("Thickness", RefThickness);
      TheWriter.Write("HasInner", HasInner);
      TheWriter.Write("HasOuter", HasOuter);
      if (InnerStyleSetting != null) {
         TheWriter.WriteObject("InnerStyleSetting", InnerStyleSetting);
      }
      TheWriter.Write("SunElevationAngle", SunElevationAngle);
      TheWriter.Write("SunDirectionAngle", SunDirectionAngle);
      TheWriter.CloseObject();
   }

   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterBevel");
      if (MyNode != null) {
         TheType = (TYPE) MyNode.Get("TheType", TheType);
         RefThickness = MyNode.Get("Thickness", RefThickness);
         HasInner = MyNode.Get("HasInner", HasInner);
         HasOuter = MyNode.Get("HasOuter", HasOuter);
         InnerStyleSetting = (STStyleSetting) MyNode.GetObject("InnerStyleSetting", InnerStyleSetting);
         SunElevationAngle = MyNode.Get("SunElevationAngle", SunElevationAngle);
         SunDirectionAngle = MyNode.Get("SunDirectionAngle", SunDirectionAngle);
      }
   }



   @Override
   public void GetProperties(STProperties TheSettings) throws Exception {
      super.GetProperties(TheSettings);
      if (TheType != TYPE.FLAT) {
         TheSettings.Add(STPainterBevel.class, "TheType", TheType);
      }
      if (RefThickness != 12) {
         TheSettings.Add(STPainterBevel.class, "Thickness", RefThickness);
      }
      if (HasInner != true) {
         TheSettings.Add(STPainterBevel.class, "HasInner", HasInner);
      }
      if (HasOuter != false) {
         TheSettings.Add(STPainterBevel.class, "HasOuter", HasOuter);
      }
   }

   @Override
   public String GetContainedObjectsProperties(int TheLevel) throws Exception {
      String TheContent = super.GetContainedObjectsProperties(TheLevel);
      if (InnerStyleSetting != null) {
         TheContent = InnerStyleSetting.WriteToSTX(STPainterBevel.class, TheContent, TheLevel);
      }
      return TheContent;
   }



   @Override
   public void SetProperties(STProperties TheSettings) throws Exception {
      super.SetProperties(TheSettings);
      TheType = (TYPE) TheSettings.Get(STPainterBevel.class, "TheType", TheType);
      RefThickness = TheSettings.Get(STPainterBevel.class, "Thickness", RefThickness);
      HasInner = TheSettings.Get(STPainterBevel.class, "HasInner", HasInner);
      HasOuter = TheSettings.Get(STPainterBevel.class, "HasOuter", HasOuter);
   }

   @Override
   public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception {
      if (ContainerClassName.equals(STPainterBevel.class.getSimpleName())) {
         if (ContainedObjectClassName.equals(STStyleSetting.class.getSimpleName())) {
            InnerStyleSetting = new STStyleSetting();
            InnerStyleSetting.SetParent(this);
            IndexStart = InnerStyleSetting.LoadFromString(TheString, IndexStart);
         }
      } else {
         IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
      }
      return IndexStart;
   }


   @Override
   public boolean AllowContainer(Class ContainerClass) {
      boolean Result = false;
      if (STLayerRegions.class.isAssignableFrom(ContainerClass)) {
         Result = true;
      }
      return Result;
   }

   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
      TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
      TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
      TheDialog.AddTabPanel("Curves", new CurveSettingsPanel(), true);
      TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
   }

   @Override
   protected void AddMenuItems(Container ThePopupMenu) throws Exception {
      super.AddMenuItems(ThePopupMenu);
   }

   @Override
   public boolean Paints(PAINT Type) {
      boolean Result = false;
      if (Type == PAINT.DRAWS_REF_LINES) {
         Result = true;
      }
      return Result;
   }

   /**
    * Returns the x part of an offset of length MyThickness at the given angle, as MyThickness
    * times the sine. Axis angles return exact values, because Math.sin(Math.PI) gives about
    * 1.2e-16 instead of 0. For example, a thickness of 12 at PI/2 gives 12.
    */
   private double GetDX(double MyThickness, double AngleInRadians0) {

      double DX0;
      if (AngleInRadians0 == Math.PI/2) {
         DX0 = MyThickness;
      } else if (AngleInRadians0 == Math.PI) {
         DX0 = 0;
      } else if (AngleInRadians0 == Math.PI) {
         DX0 = -MyThickness;
      } else if (AngleInRadians0 == 0) {
         DX0 = 0;
      } else {
         DX0 = MyThickness * Math.sin(AngleInRadians0);
      }
      return DX0;
   }

   /**
    * Returns the y part of the same offset as MyThickness times the cosine, with exact values on
    * the axes. For example, a thickness of 12 at PI gives -12 and at 0 gives 12.
    */
   private double GetDY(double MyThickness, double AngleInRadians0) {

      double DY0;
      if (AngleInRadians0 == Math.PI/2) {
         DY0 = 0;
      } else if (AngleInRadians0 == Math.PI) {
         DY0 = -MyThickness;
      } else if (AngleInRadians0 == Math.PI) {
         DY0 = 0;
      } else if (AngleInRadians0 == 0) {
         DY0 = MyThickness;
      } else {
         DY0 = MyThickness * Math.cos(AngleInRadians0);
      }
      return DY0;
   }

   /**
    * Replaces the float ramp with a hillshade. For each masked-in pixel, it builds a surface
    * normal from the forward differences to the right and lower neighbours with a z of 1, takes
    * the angle between that normal and the sun vector, and scales the angle by 255 over 2π. The
    * last row and last column are not visited and stay 0 in the result.
    */
   private void AddHillshade(STRaster TheRaster) throws Exception {
      byte[][] TheMask = TheRaster.GetMaskMatrix();
      float [][] TheData = TheRaster.GetMatrixOfFloats();

      int IntWidth = TheRaster.GetWidthInPixels();
      int IntHeight = TheRaster.GetHeightInPixels();

      float[][] HillshadedData = new float [IntHeight][IntWidth];

      // Convert angles to radians
      double ElevationRad = Math.toRadians(SunElevationAngle);
      double TempAngle = SunDirectionAngle + 180;
      if (TempAngle > 360) {
         TempAngle = TempAngle - 360;
      }

      // The sun vector is built from SunDirectionAngle itself; TempAngle plays no part in the
      // result.
      double DirectionRad = Math.toRadians(SunDirectionAngle);

      // Calculate the sun's direction vector
      double SunDX = -Math.sin(DirectionRad) * Math.cos(ElevationRad);
      double SunDY =  Math.cos(DirectionRad) * Math.cos(ElevationRad);
      double SunDZ =  Math.sin(ElevationRad);

      // Normalize the sun direction vector
      double SunLength = Math.sqrt(SunDX * SunDX + SunDY * SunDY + SunDZ * SunDZ);
      SunDX /= SunLength;
      SunDY /= SunLength;
      SunDZ /= SunLength;

      // Loops stop one short of each edge because the right and lower neighbours must exist.
      for (int y = 0; y < IntHeight - 1; y++) {
         for (int x = 0; x < IntWidth - 1; x++) {
            // With no mask every pixel is shaded; otherwise pixels whose mask byte is 0 keep 0.
            if (TheMask == null || (TheMask[y][x] != 0)) {
               // Get the pixel value and its right and lower neighbours
               float ThePixel = TheData[y][x];
               float BelowPixel = TheData[y + 1][x];
               float RightPixel = TheData[y][x + 1];

               double DX = RightPixel - ThePixel;
               double DY = BelowPixel - ThePixel;
               double DZ = 1.0;

               // Normalize the normal vector
               double Length = Math.sqrt(DX * DX + DY * DY + DZ * DZ);
               DX /= Length;
               DY /= Length;
               DZ /= Length;

               // Calculate the dot product between the normal vector and the sun direction vector
               double DotProduct = SunDX * DX + SunDY * DY + SunDZ * DZ;

               // Calculate the angle (in radians) between the normal vector and the sun direction vector
               double Angle = Math.acos(DotProduct); // Math.acos gives angle in radians

               // Convert the angle to a 0-255 range
               double Hillshade = Angle;
               Hillshade = (Hillshade / (2 * Math.PI)) * 255;

               // Assign the hillshaded value to the result matrix
               HillshadedData[y][x] = (byte) Hillshade;
            }
         }
      }
      TheRaster.SetMatrixOfFloats(HillshadedData);
   }

   /**
    * Passes the triangle to the renderer; the view argument is not used.
    */
   private void FillTriangle(STView TheView, STTriangleRenderer TheRenderer, STRaster TheRaster, double[] Triangle1Xs, double[] Triangle1Ys, double[] Triangle1Zs) throws Exception {
      TheRenderer.FillRaster(TheRaster, Triangle1Xs, Triangle1Ys, Triangle1Zs);
   }

   /**
    * Builds the bevel raster for the first ring only, using SegmentRefXs[0], SegmentRefYs[0] and
    * NumPointsArray[0]. It returns null when the band would be one pixel or less in either
    * direction. Otherwise the raster is filled with 255, the spine-to-offset triangles are drawn
    * over it, and the mask is cleared on the wrong side of the polygon.
    */
   private STRaster GetBevelRaster(STView TheView, double[][] SegmentRefXs, double[][] SegmentRefYs, double[][] SegmentRefZs, int[] NumPointsArray, boolean FillInner) throws Exception {
      double[] RefXs = SegmentRefXs[0];
      double[] RefYs = SegmentRefYs[0];
      double MinX;
      double MaxX;
      double MinY;
      double MaxY;
      double Width;
      double Height;
      double WidthInPixels;
      double HeightInPixels;

      DebuggingView = TheView;
      STTriangleRenderer TheRenderer = new STTriangleRenderer();
      STRaster TheRaster = null;

      double MyRefThickness = RefThickness;

      double[] Temp = STArrayUtil.FindMinMax(RefXs);
      MinX = Temp[0];
      MaxX = Temp[1];

      Temp = STArrayUtil.FindMinMax(RefYs);
      MinY = Temp[0];
      MaxY = Temp[1];

      Width = (MaxX - MinX);
      // Height is MinY minus MaxY, so it is zero or negative. For the outer band, MaxY grows and
      // Height shrinks by twice the thickness. For example, y from 300 to 400 with thickness 12
      // gives MaxY 412 and Height -124.
      Height = (MinY - MaxY);
      if (FillInner == false) {
         MinX = MinX - RefThickness;
         MaxY = MaxY + RefThickness;
         Width = Width + (RefThickness * 2);
         Height = Height - (RefThickness * 2);
      }

      WidthInPixels = TheView.GetPixelWidthFromRefWidth(Width);
      HeightInPixels = TheView.GetPixelHeightFromRefHeight(Height);
      // Both pixel sizes must exceed 1 before a raster is made; otherwise TheRaster stays null and
      // nothing is drawn.
      if ((WidthInPixels > 1) && (HeightInPixels > 1)) {
         STBounds TheBounds = new STBounds(MinX, MaxY, Width, Height);
         TheRaster = new STRaster();
         TheRaster.SetBounds(TheBounds);
         // Hillshading needs float data for its gradients, while the flat type stores bytes
         // directly.
         if (TheType == TYPE.HILLSHADED) {
            TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
         } else {
            TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
         }
         TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
         TheRaster.SetWidthInPixels((int)WidthInPixels);
         TheRaster.SetHeightInPixels((int)HeightInPixels);
         // A mask of 0 is set up before allocation; it is later cleared to 0 on the wrong side of
         // the polygon.
         TheRaster.SetupMask(0);
         TheRaster.Allocate();
         // Pixels that no triangle reaches keep 255, which becomes 0 after the inversion in
         // FillBevelRaster.
         STFiller.Fill(TheRaster, 255.0);
      }



      if (TheRaster != null) {
         int NumPoints = NumPointsArray[0];
         for (int i = 0; i < NumPoints; i++) {
            double SpineX0 = RefXs[i];
            double SpineY0 = RefYs[i];
            double SpineX1;
            double SpineY1;
            // Indices wrap so the last point joins the first. With 4 points, i = 3 takes index 0
            // for the segment end.
            if (i + 1 < NumPoints) {
               SpineX1 = RefXs[i + 1];
               SpineY1 = RefYs[i + 1];
            } else {
               SpineX1 = RefXs[i + 1 - NumPoints];
               SpineY1 = RefYs[i + 1 - NumPoints];
            }

            double NextX;
            double NextY;
            // The point after the segment end also wraps. With 4 points, i = 2 takes index 0 and i
            // = 3 takes index 1.
            if (i + 2 < NumPoints) {
               NextX = RefXs[i + 2];
               NextY = RefYs[i + 2];
            } else {
               try {
                  NextX = RefXs[i + 2 - NumPoints];
                  NextY = RefYs[i + 2 - NumPoints];
               } catch (Exception e) {
                  throw e;
               }
            }

            double SpineAngle = STGeometryUtil.FindLineAngle(SpineX0, SpineY0, SpineX1, SpineY1);
            if (FillInner) {
               double AngleInRadians0 = 0;

               // The inner offset is perpendicular to the segment, at SpineAngle plus 90 degrees,
               // wrapped back into 0 to 2π.
               AngleInRadians0 = Math.toRadians(SpineAngle + 90);
               if (AngleInRadians0 > (2 * Math.PI)) {
                  AngleInRadians0 = AngleInRadians0 - (2 * Math.PI);
               }


               double DX0 = GetDX(MyRefThickness, AngleInRadians0);
               double DY0 = GetDY(MyRefThickness, AngleInRadians0);

               double StartInsideX = SpineX0 + DX0;
               double StartInsideY = SpineY0 + DY0;
               double EndInsideX = SpineX1 + DX0;
               double EndInsideY = SpineY1 + DY0;
               // The segment and its offset copy form a quad split into two triangles. The Z
               // triple gives each vertex's value: 255 on the offset edge and 0 on the spine.
               double[] Triangle1Xs = {StartInsideX, EndInsideX, SpineX1};
               double[] Triangle1Ys = {StartInsideY, EndInsideY, SpineY1};
               double[] Triangle1Zs = {255,255, 0};
               FillTriangle(TheView, TheRenderer, TheRaster, Triangle1Xs,Triangle1Ys,Triangle1Zs);

               double[] Triangle2Xs = {StartInsideX, SpineX1, SpineX0};
               double[] Triangle2Ys = {StartInsideY, SpineY1, SpineY0};
               double[] Triangle2Zs = {255,0, 0};
               FillTriangle(TheView, TheRenderer,TheRaster, Triangle2Xs,Triangle2Ys,Triangle2Zs);

               double VertexAngle = STGeometryUtil.FindVertexAngle(SpineX0, SpineY0, SpineX1, SpineY1, NextX, NextY, FillInner);
               // When the corner at the segment end is wider than 180 degrees, the quads of
               // neighbouring segments leave a wedge, so a fan around the end point fills it.
               if (VertexAngle > 180) {
                  double AngleInRadians1 = AngleInRadians0;

                  // The excess over 180 degrees is swept in ten steps; a 270 degree corner gives 9
                  // degree steps. The first pass runs at the start angle and so makes a zero-area
                  // triangle; the next ten cover the whole excess.
                  double CurvedAngle = VertexAngle - 180;
                  double IncAngle = CurvedAngle / 10.0;
                  double IncAngleInRadians = Math.toRadians(IncAngle);

                  for (int j = 0; j <= 10; j++) {
                     DX0 = GetDX(MyRefThickness, AngleInRadians1);
                     DY0 = GetDY(MyRefThickness, AngleInRadians1);
                     double NextOutsideX = SpineX1 + DX0;
                     double NextOutsideY = SpineY1 + DY0;

                     Triangle1Xs = new double[]{EndInsideX, NextOutsideX, SpineX1};
                     Triangle1Ys = new double[]{EndInsideY, NextOutsideY, SpineY1};
                     Triangle1Zs = new double[]{255,255, 0};
                     FillTriangle(TheView, TheRenderer, TheRaster, Triangle1Xs, Triangle1Ys, Triangle1Zs);

                     EndInsideX = NextOutsideX;
                     EndInsideY = NextOutsideY;
                     // The inner fan turns clockwise by reducing the angle, wrapping below 0 back
                     // by 2π.
                     AngleInRadians1 = AngleInRadians1 - IncAngleInRadians;
                     if (AngleInRadians1 < 0) {
                        AngleInRadians1 = AngleInRadians1 + (2 * Math.PI);
                     }
                  }
               }
            }
            if (FillInner == false) {
               // The outer offset uses SpineAngle minus 90 degrees, the opposite side to the inner
               // band.
               double AngleInRadians0 = Math.toRadians(SpineAngle - 90);
               if (AngleInRadians0 < 0) {
                  AngleInRadians0 = AngleInRadians0 + (2 * Math.PI);
               }

               double DX0 = GetDX(MyRefThickness, AngleInRadians0);
               double DY0 = GetDY(MyRefThickness, AngleInRadians0);

               double StartOutsideX = SpineX0 + DX0;
               double StartOutsideY = SpineY0 + DY0;
               double EndOutsideX = SpineX1 + DX0;
               double EndOutsideY = SpineY1 + DY0;
               // This quad is split along the other diagonal from the inner case, but it again
               // gives 255 to the offset corners and 0 to the spine.
               double[] Triangle1Xs = {StartOutsideX, EndOutsideX, SpineX0};
               double[] Triangle1Ys = {StartOutsideY, EndOutsideY, SpineY0};
               double[] Triangle1Zs = {255,255, 0};
               FillTriangle(TheView, TheRenderer, TheRaster, Triangle1Xs,Triangle1Ys,Triangle1Zs);

               double[] Triangle2Xs = {EndOutsideX, SpineX1, SpineX0};
               double[] Triangle2Ys = {EndOutsideY, SpineY1, SpineY0};
               double[] Triangle2Zs = {255,0, 0};
               FillTriangle(TheView, TheRenderer, TheRaster, Triangle2Xs,Triangle2Ys,Triangle2Zs);

               double VertexAngle = STGeometryUtil.FindVertexAngle(SpineX0, SpineY0, SpineX1, SpineY1, NextX, NextY, false);
               if (VertexAngle > 180) {
                  // The outer fan starts from the unwrapped offset angle; GetDX and GetDY give the
                  // same result for an angle and that angle plus 2π.
                  double AngleInRadians1 = Math.toRadians(SpineAngle - 90);

                  double CurvedAngle = VertexAngle - 180;
                  double IncAngle = CurvedAngle / 10.0;
                  double IncAngleInRadians = Math.toRadians(IncAngle);

                  for (int j = 0; j <= 10; j++) {
                     DX0 = GetDX(MyRefThickness, AngleInRadians1);
                     DY0 = GetDY(MyRefThickness, AngleInRadians1);
                     double NextOutsideX = SpineX1 + DX0;
                     double NextOutsideY = SpineY1 + DY0;

                     Triangle1Xs = new double[]{EndOutsideX, NextOutsideX, SpineX1};
                     Triangle1Ys = new double[]{EndOutsideY, NextOutsideY, SpineY1};
                     Triangle1Zs = new double[]{255,255, 0};
                     FillTriangle(TheView, TheRenderer, TheRaster, Triangle1Xs, Triangle1Ys, Triangle1Zs);

                     EndOutsideX = NextOutsideX;
                     EndOutsideY = NextOutsideY;
                     // The outer fan turns the other way, increasing the angle and wrapping above
                     // 2π.
                     AngleInRadians1 = AngleInRadians1 + IncAngleInRadians;
                     if (AngleInRadians1 > (2 * Math.PI)) {
                        AngleInRadians1 = AngleInRadians1 - (2 * Math.PI);
                     }
                  }
               }
            }
         }



         STRaster ThePolygonMaskRaster = null;
         try {
            // The mask uses the bevel raster's own bounds and pixel size so that both matrices
            // share indices.
            ThePolygonMaskRaster = GetMaskRaster(TheRaster.GetBounds(), TheRaster.GetWidthInPixels(), TheRaster.GetHeightInPixels(), RefXs, RefYs, true);
         } catch (Exception e) {
            throw new Exception("Whoos");
         }

         // Mask out bevel pixels outside the polygon (inner) or inside it (outer)
         byte[][] TheBevelMask = TheRaster.GetMaskMatrix();
         byte[][] ThePolygonMask = ThePolygonMaskRaster.GetMatrixOfBytes();
         for (int y = 0; y < TheBevelMask.length; y++) {
            for (int x = 0; x < TheBevelMask[0].length; x++) {
               // The mask byte is read as unsigned so that 255 is not taken as -1.
               int First = ThePolygonMask[y][x] & 255;
               // The inner band keeps only pixels inside the polygon, and the outer band keeps
               // only pixels outside it.
               if (FillInner) {
                  if (First == 0) {
                     TheBevelMask[y][x] = 0;
                  }
               } else {
                  if (First != 0) {
                     TheBevelMask[y][x] = 0;
                  }
               }
            }
         }
         // The edited mask is written back before hillshading, because AddHillshade reads it to
         // skip pixels.
         TheRaster.SetMaskMatrix(TheBevelMask);
         if (TheType == TYPE.HILLSHADED) {
            AddHillshade(TheRaster);
         }
      }

      return TheRaster;
   }


   /**
    * Draws one bevel side. It takes the raster from GetBevelRaster, converts it to bytes, inverts
    * each value and draws the image with its top-left corner at the view pixel of the raster's
    * bounds. The view's style is saved first and restored at the end.
    */
   private void FillBevelRaster(STView TheView, double[][] SegmentRefXs, double[][] SegmentRefYs, double[][] SegmentRefZs, int[] NumPointsArray, boolean FillInner) throws Exception {
      STStyle OldStyle = TheView.GetStyle();

      STRaster TheRaster = GetBevelRaster(TheView, SegmentRefXs, SegmentRefYs, SegmentRefZs, NumPointsArray, FillInner);
      if (TheRaster != null) {
         // A float (hillshaded) raster is converted to UINT8 so the byte matrix below exists.
         if (TheRaster.GetDataType() != STRaster.DATA_TYPE.UINT8) {
            TheRaster = STDataType.ConvertToByte(TheRaster, false);
         }

         // The byte matrix is taken out and the raster is reallocated and filled with 128 before
         // the inverted bytes are set back in.
         byte [][] TheMask = TheRaster.GetMatrixOfBytes();
         TheRaster.SetMatrixOfBytes(null);
         TheRaster.Allocate();
         STFiller.Fill(TheRaster, 128.0);
         for (int y = 0; y < TheMask.length; y++) {
            for (int x = 0; x < TheMask[0].length; x++) {
               // Inversion turns the spine's 0 into 255 and the offset edge's 255 into 0; a pixel
               // of 200 becomes 55.
               TheMask[y][x] = (byte) (255 - (TheMask[y][x] & 255));
            }
         }
         TheRaster.SetMatrixOfBytes(TheMask);


         BufferedImage TheImage = TheRaster.GetBufferedImage(false);
         Graphics2D TheGraphics = TheView.GetGraphics();

         int RasterViewPixelLeft = 0;
         int RasterViewPixelTop = 0;

         STBounds TheBounds = TheRaster.GetBounds();
         double MinX = TheBounds.GetXMin();
         double MaxY = TheBounds.GetYMax();
         // The raster's minimum x and maximum y are its top-left corner, so they fix where the
         // image is drawn in view pixels.
         RasterViewPixelLeft = STBase.Round(TheView.GetPixelXFromRefX(MinX));
         RasterViewPixelTop = STBase.Round(TheView.GetPixelYFromRefY(MaxY));
         TheGraphics.drawImage(TheImage, RasterViewPixelLeft, RasterViewPixelTop, null);
      }

      TheView.SetStyle(OldStyle);
   }

   @Override
   public void DrawRefLines(STView TheView, double[][] SegmentRefXs, double[][] SegmentRefYs, double[][] SegmentRefZs, int[] NumPointsArray, STTable TheTable, int Row, boolean Closed) throws Exception {
      if (HasInner) {
         FillBevelRaster(TheView, SegmentRefXs, SegmentRefYs, SegmentRefZs, NumPointsArray, true);
      }
      if (HasOuter) {
         FillBevelRaster(TheView, SegmentRefXs, SegmentRefYs, SegmentRefZs, NumPointsArray, false);
      }
   }


   /**
    * Gives the painter its display name; every other field keeps its initial value.
    */
   public STPainterBevel() throws Exception {
      SetName("Bevel Painter");
   }

   /**
    * Sets the band width in reference units, used on the next draw.
    */
   public final void SetThickness(double New) {
      RefThickness = New;
   }

   public final double GetThickness() {
      return RefThickness;
   }

   /**
    * Standalone run that loads a raster, paints a square mark, a handle and a filled closed 100 by
    * 100 square onto it through a view, and saves the result. Any exception is swallowed before
    * the process exits.
    */
   public static void main(String[] args) {
      try {
         STRaster TheRaster = new STRaster();
         STFileManager.LoadFromFile ("C:/Temp/TheMaskRaster.tif", TheRaster);

         STStyle TheMaskStyle = new STStyle();
         TheMaskStyle.SetHasPen(true);
         TheMaskStyle.SetPenWidth(2.0);
         TheMaskStyle.SetPenColor(Color.WHITE);
         TheMaskStyle.SetHasFill(true);
         TheMaskStyle.SetFillColor(Color.WHITE);

         STView TheMaskView = STToRaster.NewView(TheRaster, TheMaskStyle, Color.BLACK, true, false);

         TheMaskView.FillMark(STPolyUtil.MARK_TYPE.SQUARE, 100.0, 100.0, 100.0);
         TheMaskView.PaintHandle(150.0, 150.0, true);
         double[] RefXs = {400, 500, 500, 400};
         double[] RefYs = {300, 300, 400, 400};
         // The four corners form a closed square, painted with the same white pen-and-fill style
         // that GetMaskRaster uses.
         TheMaskView.FillRefLines(RefXs, RefYs, null, RefXs.length, true, 0.0);

         BufferedImage TheImage = TheMaskView.GetImage();
         TheRaster.TakeRenderedImage(TheImage);
         STFileManager.SaveToFile ("C:/Temp/TheMaskRaster2.tif", TheRaster);

      } catch (Exception e) {
         int i = 12;
      }
      System.exit(0);
   }

}
