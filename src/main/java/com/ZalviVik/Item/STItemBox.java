/*
 * A container item whose painted outline is a box, oval, rounded rectangle, arc or diamond laid
 * over a rectangular extent. ExtentType picks where that extent comes from: none, SetExtent, the
 * item's own bounds, or its reference system's bounds. UpdateBounds then unions the extent with
 * the offset bounds of the contents. GetRefBorder builds the outline lazily from the extent and
 * caches it until SetBoundsDirty, SetBorderShape or SetExtentType clears it. Paint runs shadow,
 * optional clip, background, contents, border and handles in that order, and the JSON and property
 * methods make the settings persistent.
 */
package com.ZalviVik.Item;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRectangular;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class STItemBox extends STItem
   {
   // Enums
   public enum BORDER_SHAPE { NONE, BOX, OVAL, ROUNDED_RECTANGLE, ARC, DIAMOND };
   /**
    * Where the extent comes from: NONE keeps it null, SPECIFIED takes it from SetExtent, CONTENT
    * recomputes it from the current bounds on each GetExtent call, and REFERENCE_SYSTEM copies the
    * reference system's bounds.
    */
   public enum EXTENT { NONE, SPECIFIED, CONTENT, REFERENCE_SYSTEM }
   
   /**
    * Default names indexed by BORDER_SHAPE ordinal in SetBorderShape, so the order must match the
    * enum; for example OVAL, ordinal 1, gives "Oval".
    */
   public final static String [] ItemNames = { "None", "Box", "Oval", "Rounded Rectangle", "Arc", "Diamond" };
   
   // Items we need to make persistent
   private BORDER_SHAPE BorderShape = BORDER_SHAPE.BOX;
   private boolean ClipContents = false;
   private int NumCurvePoints = 60;
   private double CornerWidthPercent = 50, CornerHeightPercent = 50;
   private double StartAngle = 0, SweepAngle = 90;
   
   // The current extent of this box
   private STBounds TheExtent =  null;
   /**
    * SPECIFIED with a null extent, so a new box has no extent until SetExtent is called.
    */
   private EXTENT ExtentType = EXTENT.SPECIFIED;
   
   // Temporary values
   private Shape TheLastClip = null;
   /**
    * Outline cached by GetRefBorder; null means it is rebuilt from the current extent and shape on
    * the next call.
    */
   private STRectangular TheRefBorder = null;
   
   // Allocation & Deallocation methods
   public Object clone()
      {
      STItemBox TheClone;

      TheClone = (STItemBox)super.clone();
      
      // An exception here is reported and the partly set clone is still returned.
      try
         {
         // GetExtent is used so a CONTENT extent is recomputed first, and the copy lets the clone
         // change its extent without touching the original.
         if (GetExtent() != null)
            TheClone.TheExtent = (STBounds)GetExtent().clone();
         
         // The background image, pending clip and cached outline are dropped so the clone rebuilds
         // its own.
         TheClone.BackgroundImage = null;
         TheClone.TheLastClip = null;
         TheClone.TheRefBorder = null;
         }
      catch (Exception e)
         { STReport.Error(e); }
      
      return TheClone;
      }
   
   @Override
   public void Deallocate() throws Exception
      {
      BackgroundImage = null;
      // Switching to NONE nulls the extent and marks the bounds dirty before the base class
      // releases the rest.
      SetExtentType(EXTENT.NONE);

      super.Deallocate();
      }
   
   // Serialization methods
   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
      {
      super.WriteProperties(TheWriter);
      
      TheWriter.OpenObject("STItemBox");
      
      // BOX, the field default, is left out, and so is a REFERENCE_SYSTEM extent type;
      // ReadProperties passes each field's current value to Get as the fallback.
      if (BorderShape != BORDER_SHAPE.BOX)
         TheWriter.Write("BorderShape", BorderShape);
      TheWriter.Write("ClipContents", ClipContents);
      TheWriter.Write("NumCurvePoints", NumCurvePoints);
      TheWriter.Write("CornerWidthPercent", CornerWidthPercent);
      TheWriter.Write("CornerHeightPercent", CornerHeightPercent);
      TheWriter.Write("StartAngle", StartAngle);
      TheWriter.Write("SweepAngle", SweepAngle);
      
      // GetExtent rather than the field, so a CONTENT extent is recomputed from the bounds before
      // it is written.
      STBounds TheExtent = GetExtent();
      if (TheExtent != null)
         TheWriter.Write("TheExtent", TheExtent);
      if (ExtentType != EXTENT.REFERENCE_SYSTEM)
         TheWriter.Write("ExtentType", ExtentType);
      
      TheWriter.CloseObject();
      }

   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
      {
      STJSONReaderNode MyNode;
      
      super.ReadProperties(ParentNode);
      // Without an STItemBox child node every field keeps its value. The extent is assigned
      // directly, not through SetExtent, so the bounds are not marked dirty and the cached outline
      // is not cleared here.
      MyNode = ParentNode.GetChildNode("STItemBox");
      if (MyNode != null)
         {
         BorderShape = (BORDER_SHAPE)MyNode.Get("BorderShape", BorderShape);
         ClipContents = MyNode.Get("ClipContents", ClipContents);
         NumCurvePoints = MyNode.Get("NumCurvePoints", NumCurvePoints);
         CornerWidthPercent = MyNode.Get("CornerWidthPercent", CornerWidthPercent);
         CornerHeightPercent = MyNode.Get("CornerHeightPercent", CornerHeightPercent);
         StartAngle = MyNode.Get("StartAngle", StartAngle);
         SweepAngle = MyNode.Get("SweepAngle", SweepAngle);
         TheExtent = (STBounds)MyNode.GetObject("TheExtent", TheExtent);
         ExtentType = (EXTENT)MyNode.Get("ExtentType", ExtentType);
         }
      }
   
   // Get/Set variable Methods
   @Override
   public void GetProperties(STProperties TheSettings) throws Exception
      {
      super.GetProperties(TheSettings);

      // Same omission rules as WriteProperties, plus StartAngle only when non-zero and SweepAngle
      // only when not 90; ClipContents is not added at all.
      if (BorderShape != BORDER_SHAPE.BOX)
         TheSettings.Add(STItemBox.class, "BorderShape", BorderShape.name());
      TheSettings.Add(STItemBox.class, "NumCurvePoints", NumCurvePoints);
      
      TheSettings.Add(STItemBox.class, "CornerWidthPercent", CornerWidthPercent);
      TheSettings.Add(STItemBox.class, "CornerHeightPercent", CornerHeightPercent);
      if (StartAngle != 0)
         TheSettings.Add(STItemBox.class, "StartAngle", StartAngle);
      if (SweepAngle != 90)
         TheSettings.Add(STItemBox.class, "SweepAngle", SweepAngle);

      STBounds TheExtent = GetExtent();
      if (TheExtent != null)
         TheSettings.Add(STItemBox.class, "TheExtent", TheExtent);
      if (ExtentType != EXTENT.REFERENCE_SYSTEM)
         TheSettings.Add(STItemBox.class, "ExtentType", ExtentType.name());
      }

   @Override
   public void SetProperties(STProperties TheSettings) throws Exception
      {
      super.SetProperties(TheSettings);

      // valueOf throws IllegalArgumentException for a name that matches no constant. The type is
      // set before the extent, and the extent is assigned directly without the type check that
      // SetExtent makes.
      BorderShape = BORDER_SHAPE.valueOf(TheSettings.Get(STItemBox.class, "BorderShape", BorderShape.name()));
      NumCurvePoints = TheSettings.Get(STItemBox.class, "NumCurvePoints", NumCurvePoints);
      CornerWidthPercent = TheSettings.Get(STItemBox.class, "CornerWidthPercent", CornerWidthPercent);
      CornerHeightPercent = TheSettings.Get(STItemBox.class, "CornerHeightPercent", CornerHeightPercent);
      StartAngle = TheSettings.Get(STItemBox.class, "StartAngle", StartAngle);
      SweepAngle = TheSettings.Get(STItemBox.class, "SweepAngle", SweepAngle);

      ExtentType = EXTENT.valueOf(TheSettings.Get(STItemBox.class, "ExtentType", ExtentType.name()));
      TheExtent = TheSettings.Get(STItemBox.class, "TheExtent", TheExtent);
      }

   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
      {
      super.AddSettingsPanels(TheDialog);

      TheDialog.AddTabPanel("Item", new STItemBoxPanel(), true);
      }

   // Bounds methods
   @Override
   protected void UpdateBounds() throws Exception
      {
      // Starts from a copy of the extent field, not GetExtent, so a CONTENT extent that
      // SetBoundsDirty has nulled does not feed into the bounds it is taken from.
      STBounds TheBounds = null, TheContentBounds;
      STContentBounded TheContent;
      
      if (TheExtent != null)
         TheBounds = (STBounds)TheExtent.clone();
      
      // Each content is locked while it is read and unlocked in the finally block, so a failing
      // GetBounds still releases it before the exception leaves the loop.
      TheContent = LockFirstContentForUpdateBounds();      
      if (TheContent != null)
         {
         while (TheContent != null)
            {
            try
               {
               // Add the bounds of the contents (offset by the extent if appropriate)
               if ( !(TheContent instanceof STView)  && TheContent.GetBounds() != null)
                  {
                  TheContentBounds = (STBounds)TheContent.GetBounds().clone();
                  if (TheExtent != null)
                     {
                     if (GetReferenceContentTo() == STItem.REFERENCE_TO.CENTER)
                        TheContentBounds.Move(TheExtent.GetCenterX(), TheExtent.GetCenterY(), 0);
                     else if (GetReferenceContentTo() == STItem.REFERENCE_TO.TOP_LEFT)
                        TheContentBounds.Move(TheExtent.GetXMin(), TheExtent.GetYMax(), 0);
                     }
                  
                  // With no extent the first content bounds become the result, and later ones are
                  // unioned in.
                  if (TheBounds == null)
                     TheBounds = TheContentBounds;
                  else
                     TheBounds.Include(TheContentBounds);
                  }
               }
               
            finally
               { TheContent.Unlock(false); }
            
            TheContent = LockNextContentForUpdateBounds(TheContent);
            }
         
         // With no content the result is the extent copy, or null when there is no extent.
         SetBounds(TheBounds);
         }
      else
         SetBounds(TheBounds);
      }
   
   @Override
   public void SetBoundsDirty() throws Exception
      {
      super.SetBoundsDirty();
      
      // A CONTENT extent is a copy of the old bounds, so it is dropped; the outline is cleared
      // because it was built from the old extent.
      if (ExtentType == EXTENT.CONTENT)
         TheExtent = null;
      TheRefBorder = null;
      }
   
   
   public STBounds GetExtent() throws Exception
      {
      // NONE must never hold an extent, and the check throws if one is found. CONTENT replaces the
      // field with a fresh copy of GetBounds on every call, or null when there are no bounds;
      // SPECIFIED and REFERENCE_SYSTEM return the field as it stands.
      switch(ExtentType)
         {
         case NONE:
            if (TheExtent != null)
               throw new Exception("Sorry, the extent not should not be null while the type is NONE");
            break;

         case CONTENT:
            TheExtent = null;
            try
               {
               STBounds Temp = GetBounds();
               if (Temp != null)
                  TheExtent = (STBounds)Temp.clone();
               }
            catch (Exception TheException)
               { throw TheException;}
            break;
         }
      
      return TheExtent;
      }
   
   private boolean TestFlag = false;
   public void SetExtent(STBounds New) throws Exception
      {
      // Only a SPECIFIED extent may be set. The object is stored as given, so later changes the
      // caller makes to it change this extent too.
      if (GetExtentType() != EXTENT.SPECIFIED)
         throw new STExceptionProgramming("Sorry, the extent cannot be set unless the extent type is set to specified.");
      if (ExtentType == EXTENT.SPECIFIED)
         {
         if (New != null)
            {
            if (New.GetXMin() > 0.5)
               TestFlag = true;
            if (TestFlag && New.GetXMin() < 0)
               {
               int i = 12;
               }
            }
         TheExtent = New;
         // Marking the bounds dirty also clears the cached outline, so it follows the new extent.
         SetBoundsDirty();
         RepaintViews();
         }
      else
         throw new Exception("Sorry, trying to set the extent when it is not set to 'SPECIFIED'");
      }
   
   @Override
   public void SetRefSystem(STSRS New) throws Exception
      {
      super.SetRefSystem(New);
      // Only a REFERENCE_SYSTEM box follows a new reference system, taking a copy of that system's
      // bounds, or null if it has none; a null system leaves the extent unchanged.
      if (New != null  && GetExtentType() == EXTENT.REFERENCE_SYSTEM)
         {
         TheExtent = (New.GetBounds() != null) ? (STBounds)New.GetBounds().clone() : null;
         SetBoundsDirty();
         RepaintViews();
         }
      }
   
   // Painting methods from STItem
   @Override
   public void Paint(STView TheView) throws Exception
      {
      // The shadow goes first so everything else covers it.
      PaintShadow(TheView);
      
      // The border clip is installed before the background so background and contents are both cut
      // to the outline. TheLastClip is cleared only after a normal restore, which is why a
      // leftover value makes the next clipped paint throw.
      if (ClipContents)
         {
         if (TheLastClip != null)
            throw new Exception("Sorry, there is already a clipping area");
         TheLastClip = TheView.SetupRefClip(GetRefBorder());
         }
      
      PaintBackground(TheView);
      
      PaintContent(TheView);
      
      if (ClipContents)
         {
         TheView.RestoreClip(TheLastClip);
         TheLastClip = null;
         }
      
      // The border is drawn after the clip is restored so the outline itself is not cut.
      PaintBorder(TheView);

      // Paint the handles with the handle style from the preferences
      STStyle OldStyle = TheView.GetStyle();
      STStyle TheHandleStyle = STApp.GetPreferences().GetHandleStyle();
      TheView.SetStyle(TheHandleStyle);
      PaintHandles(TheView);
      TheView.SetStyle(OldStyle);

      
      }
      
   public void PaintBackground(STView TheView) throws Exception
      {
      STStyle OldStyle, TheStyle;
      STArea TheRefBorder2;
      int ClipX, ClipY, ClipW, ClipH;
      STBounds TempExtent;
      Graphics2D TheGraphics;
      BufferedImage TheImage;
      String Temp;
      
      super.PaintBackground(TheView);
      
      OldStyle = TheView.GetStyle();
      
      // A top-level item always takes its own style, even a null one; a nested item keeps the
      // parent's style unless it has its own.
      if ( !(GetParent() instanceof STItem))
         TheView.SetStyle(GetStyle());
      else if (GetStyle() != null)
         TheView.SetStyle(GetStyle());
      
      TheStyle = TheView.GetStyle();
      
      TheRefBorder2 = GetRefBorder();
      TheGraphics = TheView.GetGraphics();
      
      // A top container with no style gets a pattern fill, but only on screen and in views that
      // are not STView3D, read from STSettings/BackgroundPattern.png under the working directory;
      // ImageIO.read throws if the file cannot be read.
      if (IsTopContainer() && GetStyle() == null)
         {
         if (TheRefBorder2 != null && TheView.GetTarget() == STView.TARGET.SCREEN
                 && (!(TheView instanceof STView3D) ) )
            {
            Temp = System.getProperty("user.dir");
            TheImage =  ImageIO.read(new File(Temp + "/STSettings/BackgroundPattern.png"));
            STStyle TheStyle2 = new STStyle();
            TheStyle2.SetSymbolImage(TheImage);
            TheView.SetStyle(TheStyle2);
            TheView.FillRefArea(TheRefBorder2);
            }
         }
      else
         {
         // A background image is stretched over the extent's pixel rectangle, with XMin and YMax
         // giving its top-left corner; otherwise the outline is filled only when the style has a
         // fill.
         if (BackgroundImage != null)
            {
            TempExtent = GetExtent();
            ClipX = STBase.Round(TheView.GetPixelXFromRefX(TempExtent.GetXMin()));
            ClipY = STBase.Round(TheView.GetPixelYFromRefY(TempExtent.GetYMax()));
            ClipW = STBase.Round(TheView.GetPixelWidthFromRefWidth(TempExtent.GetWidth()));
            ClipH = STBase.Round(TheView.GetPixelHeightFromRefHeight(TempExtent.GetHeight()));
            TheGraphics.drawImage(BackgroundImage, ClipX, ClipY, ClipW, ClipH, null);
            }
         else if (TheRefBorder2 != null && TheStyle != null && TheStyle.GetHasFill())
            TheView.FillRefArea(TheRefBorder2);
         }
      
      // Paint the borders, unless, this item has no style and is a top container
      if ( !ClipContents && ( !IsTopContainer() || (GetStyle() != null && TheStyle.GetHasPen())) )
         {
         // Paint a border around this item
         if (TheRefBorder2 != null)
            TheView.DrawRefArea(TheRefBorder2, 1);
         }      
      
      // Paint background effects
      TempExtent = GetExtent();
      // Painter contents are walked from last to first, and those that fill reference shapes fill
      // the outline.
      if (TempExtent != null)
         {
         STPainter ThePainter;
         ThePainter = (STPainter)GetLastContent(STPainter.class, false);
         if (ThePainter != null)
            {
            while (ThePainter != null)
               {
               if (ThePainter.Paints(STPainter.PAINT.FILL_REF_SHAPE))
                  ThePainter.FillRefRegion(TheView, TheRefBorder2, null, 0);
               
               ThePainter = (STPainter)GetPreviousContent(ThePainter, STPainter.class, false);
               }
            }
         }
      
      // The style saved on entry is put back so items painted later are not affected.
      TheView.SetStyle(OldStyle);
      }
   
   public void PaintBorder(STView TheView) throws Exception
      {
      STStyle OldStyle, TheStyle;
      STBounds TempExtent;
      STArea TheRefBorder2;
      boolean FoundPainter;
      STPainter ThePainter;
      
      super.PaintBorder(TheView);
      
      // Nothing is drawn without an extent. With clipping on, PaintBackground skipped the outline,
      // so it is drawn here once the clip is gone.
      TempExtent = GetExtent();
      if (TempExtent != null)
         {
         OldStyle = TheView.GetStyle();
         TheStyle = GetStyle();
         if (TheStyle != null)
            TheView.SetStyle(TheStyle);               
         TheRefBorder2 = GetRefBorder();
         if (ClipContents && TheRefBorder2 != null) // Always paint border if clipping
            TheView.DrawRefArea(TheRefBorder2, 1);
         
         // Painters that draw reference lines draw on the extent rectangle, walked from last to
         // first; the cached outline is drawn, with 8 rather than the 1 used elsewhere, only when
         // none of them does.
         FoundPainter = false;
         ThePainter = (STPainter)GetLastContent(STPainter.class, false);
         while (ThePainter != null)
            {
            if (ThePainter.Paints(STPainter.PAINT.DRAWS_REF_LINES))
               {
               FoundPainter = true;
               ThePainter.DrawRefRect(TheView, TempExtent, null, 0);
               }
            
            ThePainter = (STPainter)GetPreviousContent(ThePainter, STPainter.class, false);
            }
         
         if (!FoundPainter)
            TheView.DrawRefArea(TheRefBorder, 8);
         
         TheView.SetStyle(OldStyle);
         }
      }
   
   @Override
   public void PaintContent(STView TheView) throws Exception
      { super.PaintContent(TheView); }
   
   @Override
   public void PaintShadow(STView TheView) throws Exception
      {
      STStyle OldStyle, TheStyle;
      STArea TheRefBorder2;
      
      super.PaintShadow(TheView);

      // Drawn only when the item's own style has a shadow and an outline exists; the outline is
      // filled with that style and the previous style is then restored.
      TheRefBorder2 = GetRefBorder();
      
      if (GetStyle() != null && GetStyle().GetShadow() != null && TheRefBorder2 != null)
         {
         OldStyle = TheView.GetStyle();
         
         TheStyle = GetStyle();
         if (TheStyle != null)
            TheView.SetStyle(TheStyle);
         
         if (TheRefBorder2 != null)
            TheView.FillRefArea(TheRefBorder2);

         TheView.SetStyle(OldStyle);
         }
      }
   
   
   // User methods
   // Constructor
   public STItemBox() throws Exception
      {
      // A new box has a BOX shape, a SPECIFIED but empty extent, no clipping, 60 curve points, 50
      // percent corners and a 0 to 90 degree arc.
      SetName("Simple item");
      }

   // Access methods

   protected final boolean GetHaveExtent()
      {
      // Reads the field only, so for CONTENT it reflects the last GetExtent result rather than
      // recomputing it.
      boolean Result;
      
      Result = false;
      
      if (TheExtent != null)
         Result = true;
      
      return Result;
      }
   
   public final void SetBorderShape(BORDER_SHAPE New) throws Exception
      {
      // An unnamed box is named after its new shape.
      if (GetName() == null || GetName().equals(""))
         this.SetName(ItemNames[New.ordinal()]);
      // The cached border is cleared so the new shape is built on the next paint.
      BorderShape =New;
      TheRefBorder = null;
      RepaintViews();
      }
   public final BORDER_SHAPE GetBorderShape() { return BorderShape; }

   /**
    * Clipping takes effect at the next Paint, with the outline as the clip shape.
    */
   public void SetClipContents(boolean New) throws Exception
      {
      ClipContents = New;
      RepaintViews();
      }
   public boolean GetClipContents() {return ClipContents; }
   
   /**
    * This setter and the corner and angle setters repaint but leave the cached outline in place,
    * so their values reach the outline only when it is rebuilt after SetBoundsDirty,
    * SetBorderShape or SetExtentType.
    */
   public void SetNumCurvePoints(int New) throws Exception
      {
      NumCurvePoints = New;
      RepaintViews();
      }
   public int GetNumCurvePoints() {return NumCurvePoints; }
   
   public void SetCornerWidthPercent(double New) throws Exception
      {
      CornerWidthPercent = New;
      RepaintViews();
      }
   public double GetCornerWidthPercent() {return CornerWidthPercent; }

   public void SetCornerHeightPercent(double New) throws Exception
      {
      CornerHeightPercent = New;
      RepaintViews();
      }
   public double GetCornerHeightPercent() {return CornerHeightPercent; }

   public void SetStartAngle(double New) throws Exception
      {
      StartAngle = New;
      RepaintViews();
      }   
   public double GetStartAngle() {return StartAngle; }

   public void SetSweepAngle(double New) throws Exception
      {
      SweepAngle = New;
      RepaintViews();
      }
   public double GetSweepAngle() {return SweepAngle; }

   /**
    * Not written by WriteProperties and dropped by clone and Deallocate, so it lasts only as long
    * as this object. PaintBackground draws it only for items that are not unstyled top containers.
    */
   private Image BackgroundImage = null;
   public void SetBackgroundImage(STRaster New) throws Exception
      {
      BackgroundImage = New.GetDrawingImage(false, 0, 255, null, 255, 1, 1);
      }

   public STArea GetRefBorder() throws Exception
      {
      // Built once and reused; for NONE the field stays null, so the switch runs again on each
      // call.
      if (TheRefBorder == null && BorderShape != null)
         {
         // A CONTENT extent is filled from the current bounds before the border is built.
         GetExtent();
         switch (BorderShape)
            {
            case NONE:
               // no border need
               break;
            case BOX:
               // Every shape is built over the extent field as it stands, which is null when no
               // extent is set.
               TheRefBorder = new STRectangular(STRectangular.TYPE.RECTANGLE, TheExtent);
               break;
               
            case OVAL:
               TheRefBorder = new STRectangular(STRectangular.TYPE.OVAL, TheExtent);
               break;
               
            // Rounded rectangles and diamonds take the corner percentages and curve point count;
            // arcs take the start and sweep angles.
            case ROUNDED_RECTANGLE:
               TheRefBorder = new STRectangular(STRectangular.TYPE.ROUND_RECT, TheExtent);
               TheRefBorder.SetCornderWidths(CornerWidthPercent, CornerHeightPercent);
               TheRefBorder.SetNumCurvePoints(NumCurvePoints);
               break;
               
            case ARC:
               TheRefBorder = new STRectangular(STRectangular.TYPE.ARC, TheExtent);
               TheRefBorder.SetArcAngles(StartAngle, SweepAngle);
               break;

            case DIAMOND:
               TheRefBorder = new STRectangular(STRectangular.TYPE.DIAMOND, TheExtent);
               TheRefBorder.SetCornderWidths(CornerWidthPercent, CornerHeightPercent);
               TheRefBorder.SetNumCurvePoints(NumCurvePoints);
               break;
            }
         }
      
      return TheRefBorder;
      }

   public EXTENT GetExtentType() {return ExtentType; }
   public void SetExtentType(EXTENT New) throws Exception
      {
      // Nothing happens when the type is unchanged, so the cached outline stays.
      if (ExtentType != New)
         {
         ExtentType = New;
         switch(ExtentType)
            {
            case NONE:
               TheExtent = null;
               SetBoundsDirty();
               break;
            // SPECIFIED keeps whatever the field holds, so switching from CONTENT freezes the last
            // computed extent, and switching from NONE leaves it null until SetExtent.
            case SPECIFIED:
               SetBoundsDirty();
               break;
            case CONTENT:
               TheExtent = null;
               SetBoundsDirty();
               break;
            // A copy of the reference system's bounds, or null; unlike the other cases the bounds
            // are not marked dirty here.
            case REFERENCE_SYSTEM:
               if (GetRefSystem() != null && GetRefSystem().GetBounds() != null)
                  TheExtent = (STBounds)GetRefSystem().GetBounds().clone();
               else
                  TheExtent = null;
               break;
            }
         // Every change drops the outline so it is rebuilt from the new extent.
         TheRefBorder = null;
         }
      }
   
   } // End of STItemBox
