/*
 * Paints an integer raster by category: each distinct sample value listed in the category array
 * gets its own palette color, and the project tree shows one swatch per category. FindCategories
 * builds the category list by counting the values in a raster. PaintRaster calls
 * GetCategoricalRaster, which replaces each sample with its position in that list and draws the
 * result through TempPalette. InitPalette builds TempPalette lazily from OriginalPalette, which is
 * set directly, read from saved properties or derived from the color ramp. Setters and color edits
 * clear TempPalette so that the next InitPalette call copies the current colors again.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

public class STPainterRasterCategory extends STPainterRaster
{
   /**
    * Vertical pitch in pixels of each category row in the legend and tree; MousePressedInBranch
    * also divides a click's Y offset by it to find which swatch was hit.
    */
   static private final int LEGEND_SYMBOL_SPACING = 20;
   
   /**
    * Only one mode exists; its display name is what toString returns, and the value is saved and
    * restored with the other properties.
    */
   public enum TYPE {ALL_CATEGORIES("All Values"); private String Name = ""; TYPE(String NewName) {Name = NewName;} @Override public String toString() {return Name;}};
   private TYPE TheType = TYPE.ALL_CATEGORIES;
   /**
    * Colors in category-list order, so entry i colors TheCategories[i]; this is the palette that
    * is persisted and edited.
    */
   private STPalette OriginalPalette = null;
   /**
    * GetCategoricalRaster takes the first entry as the smallest value and the last as the largest,
    * which holds for lists from FindCategories because they are built in ascending order.
    */
   private int[] TheCategories = null;
   /**
    * Drawing copy of OriginalPalette with 256 slots; null means InitPalette must rebuild it before
    * the next use.
    */
   private STPalette TempPalette = null;
   private Image TheIcon = null;
   
   /**
    * The parent layer is told first, then the tree and views are repainted so they show the new
    * categories or colors.
    */
   private void DisplayChanged() throws Exception
   {
      STLayerRaster TheLayer = (STLayerRaster)GetParent();
      if (TheLayer != null) {TheLayer.DisplayChanged();}
      RepaintTree();
      RepaintViews();
   }
   
   /**
    * Does nothing when TempPalette already exists or there are no categories. For example, with 10
    * categories and no palette, the ramp is sampled into 10 colors spanning 0 to 255, and those 10
    * colors are copied into the first slots of a 256-entry table.
    */
   private void InitPalette()
   {
      if (TempPalette == null && TheCategories != null)
      {
      // If not already set in the TempPalette, then derive it from the categories list.
         int NumCategories = TheCategories.length;
         // Capped because pixel indexes are single bytes and the drawing palette has 256 slots.
         if (NumCategories > 255) {NumCategories = 255;}
         
         // The ramp is used only when no palette was set or loaded, so user-edited colors are
         // kept.
         if (OriginalPalette == null && GetColorRamp() != null)
         {
            byte[][] PaletteData = GetColorRamp().GetBytePalette(0.0, 255.0, NumCategories);
            OriginalPalette = new STPalette();
            OriginalPalette.SetData(PaletteData);
         }
         
         if (OriginalPalette != null && OriginalPalette.GetData() != null)
         {
            byte[][] TheColors = OriginalPalette.GetData();
            // Full 256-entry table so any byte pixel value has an entry; slots past the category
            // count stay zero.
            byte[][] TheColors2 = new byte[3][256];
               
            for (int i = 0; i < NumCategories; i++)
            {
               TheColors2[0][i] = (byte)(TheColors[0][i]&0xFF);
               TheColors2[1][i] = (byte)(TheColors[1][i]&0xFF);
               TheColors2[2][i] = (byte)(TheColors[2][i]&0xFF);
            }
               
            TempPalette = new STPalette();
            TempPalette.SetData(TheColors2);
         }
      }
   }
   
   /**
    * Returns null when no categories are set, which makes PaintRaster fall back to the base
    * painter.
    */
   private STRaster GetCategoricalRaster(STRaster TheRaster) throws Exception
   {
      STRaster NewRaster = null;
            
      if (TheCategories != null)
      {
         int NumCategories = TheCategories.length;
         int Min = TheCategories[0];
         int Max = TheCategories[NumCategories-1];
         int Range = Max-Min+1;
         
         // Order the palette colors to match the input data categories.
         byte[] PixelIndexes = new byte[Range];
         byte PixelIndex = 0;
         for (int i = 0; i < TheCategories.length; i++) {PixelIndexes[TheCategories[i]-Min] = PixelIndex; PixelIndex++;}

         // Determine the drawing raster colors.
         int WidthInPixels = TheRaster.GetWidthInPixels();
         int HeightInPixels = TheRaster.GetHeightInPixels();
            
         // The input is converted to int so every data type is read the same way.
         TheRaster = STDataType.ConvertToInt(TheRaster);
         int[][] ThePixels = TheRaster.GetMatrixOfInts();
         NewRaster = new STRaster();
         // Keeps the geometry of the source but stores one byte per pixel: the category position,
         // which the palette turns into a color.
         NewRaster.CopyPropertiesButNotData(TheRaster);
         NewRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
         NewRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
         NewRaster.Allocate();
         byte[][] TheMask = TheRaster.GetMaskMatrix();
         // The mask is copied so masked pixels stay transparent in the drawn result.
         if (TheMask != null) {NewRaster.SetMaskMatrix(TheMask.clone());}
         byte[][] NewPixels = NewRaster.GetMatrixOfBytes();
            
         for (int Row = 0; Row < HeightInPixels; Row++)
         for (int Column = 0; Column < WidthInPixels; Column++)
         {
            // Masked pixels are skipped and keep whatever value Allocate gave them.
            if (TheMask == null || TheMask[Row][Column] != 0)
            {
               int TheSample = ThePixels[Row][Column];
               try
               {
                  // Samples below Min are clamped to the first slot and samples above Max to the
                  // last. Values between categories map to whatever is left in that slot, which is
                  // 0 (the first color).
                  int Index = TheSample-Min;
                  if (Index < 0) {Index = 0;}
                  if (Index >= Range) {Index = Range-1;}
                  byte TheValue = PixelIndexes[Index];
                  NewPixels[Row][Column] = TheValue;
               }
               catch (Exception e) {throw e;}
            }
         }
         
         // The palette is attached here so the drawing step maps category positions to colors.
         InitPalette();
         if (TempPalette != null) {NewRaster.SetPalette(TempPalette);}
      }

      return NewRaster;
   }
   
   public STPainterRasterCategory() throws Exception
   {
      SetName("Raster Category Painter");
   }
   
   /**
    * Deep-copies the palette and category array so the clone can be edited on its own; the cached
    * TempPalette of this painter is cleared, so it is rebuilt on next use.
    */
   @Override
   public Object clone()
   {
      STPainterRasterCategory TheClone = null;
      
      try
      {
         TheClone = (STPainterRasterCategory)super.clone();
         if (OriginalPalette != null) {TheClone.OriginalPalette = (STPalette)OriginalPalette.clone();}
         if (TheCategories != null) {TheClone.TheCategories = TheCategories.clone();}
         TempPalette = null;
      }
      catch (Exception e) {STReport.Error(e);}

      return TheClone;
   }
   
   @Override public STBase.PHASE GetPhase() {return STBase.PHASE.BETA;}
   
   /**
    * Writes the base painter properties first, then this painter's own block; ReadProperties
    * mirrors this layout.
    */
   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);
      TheWriter.OpenObject("STPainterRasterCategory");
      TheWriter.Write("TheType", TheType);
      if (TheCategories != null) {TheWriter.Write("TheCategories", TheCategories);}
      if (OriginalPalette != null) {TheWriter.WriteObject("OriginalPalette", OriginalPalette);}
      TheWriter.CloseObject();
   }
   
   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterRasterCategory");
      if (MyNode != null)
      {
         // Current values are passed as defaults, so keys missing from the file leave the fields
         // unchanged.
         TheType = (TYPE)MyNode.Get("TheType", TheType);
         TheCategories = MyNode.Get("TheCategories", TheCategories);
         OriginalPalette = (STPalette)MyNode.GetObject("OriginalPalette", OriginalPalette);
      }
   }
      
   @Override
   public void GetProperties(STProperties TheSettings) throws Exception
   {
      super.GetProperties(TheSettings);
      if (TheCategories != null) {TheSettings.Add(STPainterRasterCategory.class, "TheCategories", TheCategories);}
   }
   
   @Override
   public String GetContainedObjectsProperties(int TheLevel) throws Exception
   {
      String TheContent = "";
      
      TheContent = super.GetContainedObjectsProperties(TheLevel);
      
      // The palette is written under the STPainterRaster class name; SetContainedObjectProperties
      // recognizes it under that same name when loading.
      if (OriginalPalette != null) {TheContent = OriginalPalette.WriteToSTX(STPainterRaster.class, TheContent, TheLevel);}

      return TheContent;
   }
   
   @Override
   public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);
      TheCategories = TheSettings.Get(STPainterRasterCategory.class, "TheCategories", TheCategories);
   }

   @Override
   public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
   {
      if (ContainerClassName.equals(STPainterRaster.class.getSimpleName()))
      {
         // A contained palette entry under the STPainterRaster container is loaded as this
         // painter's OriginalPalette. This matches how GetContainedObjectsProperties writes it
         // under STPainterRaster; the color ramp written there goes to STPainterRaster.
         if (ContainedObjectClassName.equals(STPalette.class.getSimpleName())) {OriginalPalette = new STPalette(); IndexStart = OriginalPalette.LoadFromString(TheString, IndexStart);}
         else {IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);}
      }
      else {IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);}
      
      return(IndexStart);
   }
   
   @Override
   public Image	GetTreeIcon(int HeightInPixels) throws Exception
   {
      // The icon is cached and regenerated only after ResetTreeIcon clears it.
      if (TheIcon == null)
      {
         STRaster TheRaster = new STRaster();
         TheRaster.SetWidthInPixels(TREE_ICON_WIDTH);
         TheRaster.SetHeightInPixels(HeightInPixels);
         TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
         TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
         TheRaster.Allocate();
         // Gray gradient running from 0 at the top to 255 at the bottom.
         STFiller.Fill(TheRaster, STFiller.FILL_TYPE.FILL_TOP_TO_BOTTOM, 0.0, 255.0);
      }

      return TheIcon;
   }
   
   @Override 
   protected void ResetTreeIcon()
   {
      TheIcon = null;
      super.ResetTreeIcon();
   }   

   /**
    * One row per category once a palette exists, otherwise a single row; the bounds extend
    * downward. For example, 5 categories give a width of 20 and a height of 100.
    */
   @Override
   public STBounds GetLegendSymbolRefDimensions(STView TheView) throws Exception
   {
      int Height = LEGEND_SYMBOL_SPACING;
      STBounds TheBounds = new STBounds(0.0, 0.0, LEGEND_SYMBOL_SPACING, -LEGEND_SYMBOL_SPACING);
      
      if (TheCategories != null)
      {
         InitPalette();
         if (TempPalette != null) {Height = TheCategories.length * LEGEND_SYMBOL_SPACING;}
         TheBounds = new STBounds(0.0, 0.0, LEGEND_SYMBOL_SPACING, -Height);
      }
      
      return TheBounds;
   }
   
   @Override
   public void PaintLegendSymbol(STView TheView, STBounds TheBounds, boolean InProjectTree) throws Exception
   {
      // The reference height is negative, so it is negated to get a pixel height for the icon.
      double Height = GetLegendSymbolRefDimensions(TheView).GetHeight();
      Image TheImage = GetTreeIcon((int)-Height); 
    
      double PixelX = TheView.GetPixelXFromRefX(TheBounds.GetXMin());
      double PixelY = TheView.GetPixelYFromRefY(TheBounds.GetYMax());
      Graphics2D TheGraphics = TheView.GetGraphics();
      
      TheGraphics.drawImage(TheImage, (int)PixelX,(int)(PixelY+1), null);
   
      String TheText = GetName();
      if (TheText != null) 
      {
         STStyle TheStyle = TheView.GetStyle();
         double FontSize = TheStyle.GetFontSize();
         double X = TheBounds.GetXMin()+FontSize*2;
         double BaseLineTop = TheBounds.GetYMax()-FontSize*0.9;
         double BaseLineBottom = TheBounds.GetYMin()+FontSize*0.1;
      
         Color TheFontColor = TheStyle.GetFontColor();
         Color TheFillColor = TheStyle.GetFillColor();
      
         // When the node is selected in the tree, the area from the text start is filled black and
         // the font is switched to white.
         if (InProjectTree && GetSelected())
         {
            STBounds FillBounds = (STBounds)TheBounds.clone();
            FillBounds.SetXMin(X);
            TheStyle.SetFillColor(Color.BLACK);
            TheView.SetStyle(TheStyle);
            TheView.FillRefBounds(FillBounds);
            TheStyle.SetFontColor(Color.WHITE);
            TheView.SetStyle(TheStyle);
         }

         // The saved font and fill colors are put back so later drawing with this style is
         // unaffected.
         TheStyle.SetFontColor(TheFontColor);
         
         TheStyle.SetFillColor(TheFillColor);  
         TheView.SetStyle(TheStyle);
      }
   }      
   
   /**
    * Draws one swatch and one label per category, moving down 20 pixels each time. For example, 3
    * categories starting at top 100 return 160. With no parent layer or no palette, the base
    * painter draws the node instead.
    */
   @Override 
   public int PaintNode(STView TheOverallView, double BoundsLeft, int CurrentTop, Font TheTreeFont) throws Exception
   {
   // Return the node's render bottom, which is going to be changed by this render. 

      boolean DoneDrawing = false;
      int PixelPerCell = 12;
      int CurrentLeft = 0;
      
   // Get the pixel dimensions of the icon.
      double RefHeight = GetLegendSymbolRefDimensions(TheOverallView).GetHeight();
      int PixelHeight = (int)-RefHeight;

      STLayerRaster TheLayer = (STLayerRaster)GetParent();
      if (TheLayer != null)
      {
         InitPalette();
         if (TempPalette != null)
         {
            CurrentLeft = PaintNodeExpansionBox(TheOverallView, (int)BoundsLeft, CurrentTop);
         
            STStyle TheStyle = TheOverallView.GetStyle();
            int TheTextHeight = (int)TheStyle.GetFontSize();    
      
            String TheText = GetName();      
            if (TheText != null)
            {
               int TheTextWidth = GetNameWidthInPixels();
               Graphics2D TheGraphics = TheOverallView.GetGraphics();
               if (TheTextWidth == -1) {SetupNameWidth(TheGraphics, this, TheTreeFont); TheTextWidth = GetNameWidthInPixels();}
                        
               for (int i = 0; i < TheCategories.length; i++)
               {
                  int Index = i;
                  // Clamped so the palette lookup stays within its 256 slots.
                  if (Index > 255) {Index = 255;}
                  Color TheColor = TempPalette.GetColor(Index);
                  TheGraphics.setColor(TheColor);
                  TheGraphics.fillRect(CurrentLeft, CurrentTop+4, PixelPerCell, PixelPerCell);
                  TheGraphics.setColor(Color.BLACK);
                  TheGraphics.drawRect(CurrentLeft, CurrentTop+4, PixelPerCell, PixelPerCell);
                     
                  int TheCategory = TheCategories[Index];
                  String Temp = Integer.toString(TheCategory);
                  // A palette label, when present, is shown after the category value.
                  if (TempPalette.GetLabel(Index) != null) {Temp = Temp+": "+TempPalette.GetLabel(Index);}
                  TheGraphics.drawString(Temp, CurrentLeft+2*PixelPerCell-6, CurrentTop+TheTextHeight+3);
                  
                  CurrentTop += LEGEND_SYMBOL_SPACING;
               }
               
               TheGraphics.setColor(Color.BLACK);
            }
            
            DoneDrawing = true;
         }
      }
      
      // The lock icons are drawn only when this method drew the swatches itself.
      if (DoneDrawing) {PaintNodeLocks(TheOverallView, CurrentLeft, CurrentTop, PixelHeight);}
      else {CurrentTop = super.PaintNode(TheOverallView, BoundsLeft, CurrentTop, TheTreeFont);}
      
      return CurrentTop;
   }
   
   /**
    * Selects this node alone. Presses within 6 pixels of the node's left edge, double clicks and
    * popup or right clicks go to the base handler. A single left click between 6 and 26 pixels
    * picks a swatch: for example, a Y offset of 47 gives index 47/20 = 2.
    */
   @Override
   public boolean MousePressedInBranch(STContentTree TheTree, MouseEvent TheEvent, int ContentYPosition) throws Exception
   {
      boolean Used = false;
         
      TheEvent.getPoint();
      int NodeLeft = GetNodePixelLeft();
      
      if (!GetSelected())
      {
         STApp.UnselectAll();
         SetSelected(true);
      }
      
      int XPosition = TheEvent.getX();
      if (XPosition < NodeLeft+6) {Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);}
      else
      {
         if (TheEvent.getClickCount() > 1)
         {
            Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);
         }
         else if (TheEvent.getButton() == MouseEvent.BUTTON3 || TheEvent.isPopupTrigger()) {Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);} 
         else {
            if (XPosition < NodeLeft+26)
            {
               InitPalette();
               if (OriginalPalette != null)
               {
                  int YPosition = TheEvent.getY();
                  int Offset = YPosition-ContentYPosition;
                  int Index = Offset/LEGEND_SYMBOL_SPACING;
                  // Clicks below the last palette entry are ignored.
                  if (Index < OriginalPalette.GetNumEntries())
                  {
                     Color TheColor = OriginalPalette.GetColor(Index);
                     TheColor = JColorChooser.showDialog(null, "Select a new color", TheColor);
                       
                     OriginalPalette.SetColor(Index, TheColor);
                     // Clearing TempPalette makes the next InitPalette copy the edited color into
                     // the drawing palette.
                     TempPalette = null;
                     RepaintViews();
                  }
               }
            }
         }
      }
      
      return Used;
   }
   
   @Override
   protected void AddMenuItems(Container ThePopupMenu) throws Exception
   {
      super.AddMenuItems(ThePopupMenu);
   }
   
   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      // Three tabs are added: content, visibility and rendering settings.
      TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
      TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
      TheDialog.AddTabPanel("Rendering", new STPainterRasterCategoryPanel(), true);
   }
   
   @Override
   public boolean AllowContent(Class TheContent)
   {
      boolean Allow = false;
      // Only label painters may be placed inside this painter.
      if (STPainterLabel.class.isAssignableFrom(TheContent)) {Allow = true;}
      return(Allow);
   }
   
   @Override
   public boolean AllowContainer(Class ContainerClass)
   {
      boolean Result = false;
      // This painter may only live inside a raster layer, which DisplayChanged and PaintNode cast
      // the parent to.
      if (STLayerRaster.class.isAssignableFrom(ContainerClass)) {Result = true;}
      return(Result);
   }
   
   @Override public void DataChanged() {}
   /**
    * Dropping OriginalPalette lets InitPalette derive colors from the new ramp the next time it
    * has to build TempPalette.
    */
   @Override public void SetColorRamp(STColorRamp New) throws Exception {super.SetColorRamp(New); OriginalPalette = null;}   
   @Override public boolean Paints(PAINT Type) {boolean Result = false; if (Type == STPainter.PAINT.RASTER) {Result = true;} return(Result);}
   
   /**
    * 3D views draw the raw raster. Other views get a category raster: below the scale threshold it
    * is turned into an image, scaled if needed and drawn at the view position; otherwise each
    * source pixel is drawn as a block by DrawBigRasterPixels.
    */
   @Override 
   public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception
   {
      if (GetDrawRasters())
      {
         if (TheView instanceof STView3D) {TheView.PaintRaster(TheRaster);}
         else
         {
            RasterDrawingInfo TheInfo = GetDrawingRaster(TheView, TheRaster);
            TheRaster = TheInfo.TheRaster;
            double XScale = TheInfo.TransformXScale;
            double YScale = TheInfo.TransformYScale;

            if (TheRaster != null)
            {
               STRaster TempRaster = GetCategoricalRaster(TheRaster);
            
               if (TempRaster == null) {super.PaintRaster(TheView, TheRaster);}
               else
               {
                  TheRaster = TempRaster;
                  Graphics2D TheGraphics = TheView.GetGraphics();   
                  if (TheGraphics != null)
                  {
                     TheGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1));      
                     if (TheInfo.TransformXScale < MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING && TheInfo.TransformYScale < MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING) // Otherwise use big pixel rendering.
                     {
                        Image DrawingImage = null;
                           
                        TheRaster = TheRaster.GetDrawingRasterWithPalette(false, 0.0, 0.0, TempPalette, GetTransparency());
                           
                        if (XScale != 1.0 || YScale != 1.0)
                        {
                           // Nearest sampling keeps each pixel one exact category color instead of
                           // blending neighbors; the factors are passed multiplied by 100.
                           TheRaster = STSample.Scale(TheRaster, XScale*100.0, YScale*100.0, STSample.METHOD.NEAREST);
                        }
                           
                        if (TheRaster != null) {DrawingImage = TheRaster.GetBufferedImage(false);}

                        int Width = DrawingImage.getWidth(null);
                        int Height = DrawingImage.getHeight(null);
                        TheGraphics.drawImage(DrawingImage, (int)TheInfo.ViewPixelLeft, (int)TheInfo.OriginalTopInView, Width, Height, null);
                     }
                     else
                     {
                        int Transparency = GetTransparency();
                        STRaster Temp = TheRaster.GetDrawingRasterWithPalette(false, 0.0, 0.0, TempPalette, Transparency);
                        DrawBigRasterPixels(TheView, Temp, Transparency);
                     }
                  }
               }
            }
         }
      }
   }
   
   public final STPalette GetPalette() {return(OriginalPalette);}
   /**
    * Clears the drawing cache and refreshes the layer, views and tree icon so the new colors show
    * everywhere.
    */
   public void SetPalette(STPalette New) throws Exception {OriginalPalette = New; TempPalette = null; DisplayChanged(); ResetTreeIcon();}
   public final TYPE GetType() {return TheType;}
   public final void SetType(TYPE New) {TheType = New;}
   public final int[] GetCategories() {return TheCategories;}
   /**
    * TempPalette is kept here, so its colors stay in place for the new list.
    */
   public final void SetCategories(int[] New) throws Exception {TheCategories = New; DisplayChanged();} 
    
   /**
    * Counts masked-in samples over the range from band 0's minimum to its maximum and returns each
    * value that occurs, in ascending order. For samples {2,5,5,9}: Min 2, Max 9, Range 8, and the
    * counts are nonzero at slots 0, 3 and 7, giving {2,5,9}.
    */
   static public int[] FindCategories(STRaster TheRaster) throws Exception
   { 
      double[][] MinMaxes = TheRaster.GetMinMaxes();
      int Min = (int)MinMaxes[0][0];
      int Max = (int)MinMaxes[0][1];
      int Range = Max-Min+1;
      int[] TheValues = new int[Range];
      int Row, Column;

      int WidthInPixels = TheRaster.GetWidthInPixels();
      int HeightInPixels = TheRaster.GetHeightInPixels();
            
      TheRaster = STDataType.ConvertToInt(TheRaster);
      int[][] ThePixels = TheRaster.GetMatrixOfInts();
      byte[][] TheMask = TheRaster.GetMaskMatrix();
            
   // Count the occurrences of each sample value.
      for (Row = 0; Row < HeightInPixels; Row++)
      for (Column = 0; Column < WidthInPixels; Column++)
      {
         if (TheMask == null || TheMask[Row][Column] != 0)
         {
            int TheSample = ThePixels[Row][Column];
            try
            {
               TheValues[TheSample-Min]++;
            }
            catch (Exception e) {throw e;}
         }
      }

   // Determine the number of non-zero values.   
      int TempNumCategories = 0;
      // The first pass only sizes the result array; the second pass fills it in value order.
      for (int i = 0; i < Range; i++) {if (TheValues[i] != 0) {TempNumCategories++;}}
      
   // Fill the categories list.
      int[] TheCategories = new int[TempNumCategories];
      int CategoryIndex = 0;
      for (int i = 0; i < Range; i++)
      {
         if (TheValues[i] != 0)
         {
            TheCategories[CategoryIndex] = i+Min;
            CategoryIndex++;
         }
      }
   
      return TheCategories;
   }
}
