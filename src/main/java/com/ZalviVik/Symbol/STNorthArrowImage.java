package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;

import java.awt.Graphics2D;
import java.awt.Image;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A north arrow consisting of an image loaded from a file.
 */
public class STNorthArrowImage extends STNorthArrowItem {

   /**
    * Scale of the image, as a percentage applied to its pixel size to get its reference size.
    */
   private double ImageHeight = .3d;

   /**
    * File path to use.
    */
   private String TheFilePath = "C:/Temp/WebTitleLogo.png";

   /**
    * Image to use.
    */
   private Image TheImage = null;

   /**
    * Settings panel for the radii.
    */
   private class MySettingsPanel extends STControlPanel {

      private STTextFieldControl ImageHeightControl = null;

      private STTextFieldControl TheFilePathControl = null;

      @Override
      public void SetSettingsToUI() throws Exception {
         ImageHeightControl = AddTextFieldControl("Image Height:", ImageHeight);
         TheFilePathControl = AddTextFieldControl("File Path:", TheFilePath);
         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception {
         ImageHeight = ImageHeightControl.GetDouble();
         // Goes through SetFilePath so the cached image is cleared and reloaded from the new path.
         STNorthArrowImage.this.SetFilePath(TheFilePathControl.GetText());
      }

   }

   /**
    * Return string description of the item.
    * 
    * @return String description of the item.
    */
   @Override
   public String toString() {
      return "Image";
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
      TheWriter.OpenObject("STNorthArrowImage");
      // Only ImageHeight is stored; the file path is not written or read here, so a reloaded item
      // keeps its default path.
      TheWriter.Write("ImageHeight", ImageHeight);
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
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STNorthArrowImage");
      if (MyNode != null) {
         ImageHeight = MyNode.Get("ImageHeight", ImageHeight);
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
      if (ImageHeight != 0) {
         TheSettings.Add(STNorthArrowImage.class, "ImageHeight", ImageHeight);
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
      ImageHeight = TheSettings.Get(STNorthArrowImage.class, "ImageHeight", ImageHeight);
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
      final double ScaledRadius = Radius * GetInnerRadius();
      final double PointX = CenterX + STGeometryUtil.Sin(Angle) * ScaledRadius;
      final double PointY = CenterY + STGeometryUtil.Cos(Angle) * ScaledRadius;
      final double CenterPixelX = TheView.GetPixelXFromRefX(CenterX);
      final double CenterPixelY = TheView.GetPixelYFromRefY(CenterY);
      TheView.GetPixelXFromRefX(STGeometryUtil.Sin(Angle) * ScaledRadius);
      TheView.GetPixelYFromRefY(STGeometryUtil.Cos(Angle) * ScaledRadius);
      TheView.GetPixelHeightFromRefHeight(-STGeometryUtil.Sin(Angle) * ScaledRadius);
      final double RadiusInPixels = TheView.GetPixelWidthFromRefWidth(ScaledRadius);
      // The image is loaded once and cached; after a failed load it stays null and a read is tried
      // again on every paint until the path changes.
      if (TheImage == null && TheFilePath != null) {
         File TheFile = new File(TheFilePath);
         // A missing path or a directory is skipped quietly and nothing is drawn.
         if (TheFile.exists() == true && TheFile.isFile() == true) {
            TheImage = ImageIO.read(TheFile);
         }
      }
      if (TheImage != null) {
         // The transform is saved before translating and rotating and restored after drawing, so
         // later items are not drawn rotated.
         TheView.SaveTransform();
         TheView.Translate(CenterPixelX, CenterPixelY);
         TheView.Rotate(Angle);
         // After the rotation the offset runs along the arrow's direction, putting the image's top
         // left corner one scaled radius out from the center.
         TheView.Translate(0d, RadiusInPixels);
         // ImageHeight is divided by 100, so it acts as a percentage of the image's pixel size: a
         // 200 pixel wide image at .3 becomes .6 reference units wide.
         int PixelWidth = (int) TheView.GetPixelWidthFromRefWidth(TheImage.getWidth(null) * ImageHeight / 100d);
         // Clamped to at least one pixel so a tiny scale never gives drawImage a zero or negative
         // size.
         if (PixelWidth < 1) {
            PixelWidth = 1;
         }
         int PixelHeight =
               (int) TheView.GetPixelHeightFromRefHeight(-TheImage.getHeight(null) * ImageHeight / 100d);
         if (PixelHeight < 1) {
            PixelHeight = 1;
         }
         Graphics2D TheGraphics = TheView.GetGraphics();
         TheGraphics.drawImage(TheImage, 0, 0, PixelWidth, PixelHeight, null);
         TheView.RestoreTransform();
      }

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
    * Does this north arrow use inner radius.
    * 
    * @return True if this north arrow uses inner radius.
    */
   @Override
   public boolean HasInnerRadius() {
      return true;
   }

   /**
    * Constructor.
    */
   public STNorthArrowImage() throws Exception {
      SetName("Image");
   }

   /**
    * Set the image height.
    * 
    * @param New New image height to use.
    */
   public void SetImageHeight(double New) {
      ImageHeight = New;
   }

   /**
    * Get the image height.
    * 
    * @return Image height.
    */
   public double GetImageHeight() {
      return ImageHeight;
   }

   /**
    * Set the file path to use. This automatically resets the TheImage cache.
    * 
    * @param New New file path to use.
    */
   public void SetFilePath(String New) {
      // Clearing the cache forces the next paint to read the file again.
      TheImage = null;
      TheFilePath = New;
   }

   /**
    * Get the file path used.
    * 
    * @return File path used.
    */
   public String GetFilePath() {
      return TheFilePath;
   }

}
