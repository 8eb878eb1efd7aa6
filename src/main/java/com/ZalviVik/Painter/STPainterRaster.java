package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerStack;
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

/**
 * Painter for raster layers: holds the stretch range, transparency and optional color ramp, and
 * scales, clips and paints a raster into a view.
 */
public class STPainterRaster extends STPainter
{   
    public static int MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING = 100;
    
    private boolean DrawRasters = true;
    private boolean StretchFlag = true;
    private double StretchMin = 0;
    private double StretchMax = 255;
    private int Transparency = 255; // 0 is transparent, 255 is opaque (default)
    private STColorRamp TheColorRamp = null;
    
    // not serialized. Initialized when the first raster is viewed.
    private boolean StretchInitialized = false; 
    private Image TheIcon = null;
    
    private void DisplayChanged() throws Exception
    {
        // Tells the owning layer that its display settings changed, then repaints the tree and
        // views.
        STLayerRaster TheLayer = (STLayerRaster)GetParent();
        if (TheLayer != null)
            TheLayer.DisplayChanged();
        
        RepaintTree();
        RepaintViews();
    }
    
    // STBase method
    @Override
    public PHASE GetPhase()
    {
        return PHASE.BETA;
    }
    
    // WriteProperties(STJSONWriter TheWriter)
    // STBase method
    // Writes the information that is specific to this object to the JSON file or document.
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STPainterRaster");
        TheWriter.Write("StretchFlag", StretchFlag);
        TheWriter.Write("DrawRasters", DrawRasters);
        TheWriter.Write("StretchMin", StretchMin);
        TheWriter.Write("StretchMax", StretchMax);
        TheWriter.Write("Transparency", Transparency);
        if (TheColorRamp != null)
            TheWriter.Write("TheColorRamp", TheColorRamp);
        TheWriter.CloseObject();
    }
    
    // ReadProperties(STJSONReaderNode ParentNode)
    // STBase method
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterRaster");
        if (MyNode != null)
        {
            StretchFlag = MyNode.Get("StretchFlag", StretchFlag);
            DrawRasters = MyNode.Get("DrawRasters", DrawRasters);
            StretchMin = MyNode.Get("StretchMin", StretchMin);
            StretchMax = MyNode.Get("StretchMax", StretchMax);
            Transparency = MyNode.Get("Transparency", Transparency);
            // Keeps the current ramp when the node has none.
            TheColorRamp = (STColorRamp)MyNode.GetObject("TheColorRamp", TheColorRamp);
        }
    }

    // STPainter method
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception 
    {
        // Only values that differ from the defaults are added, which keeps saved settings short.
        super.GetProperties(TheSettings);
        if (StretchFlag != true)
            TheSettings.Add(STPainterRaster.class, "StretchFlag", StretchFlag);
        if (DrawRasters != true)
            TheSettings.Add(STPainterRaster.class, "DrawRasters", DrawRasters);
        if (StretchMin != 0)
            TheSettings.Add(STPainterRaster.class, "StretchMin", StretchMin);
        if (StretchMax != 255)
            TheSettings.Add(STPainterRaster.class, "StretchMax", StretchMax);
        if (Transparency != 255)
            TheSettings.Add(STPainterRaster.class, "Transparency", Transparency);
    }
    
    // STXContain method
    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception
    {
        String TheContent = "";
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        if (TheColorRamp != null)
            TheContent = TheColorRamp.WriteToSTX(STPainterRaster.class, TheContent, TheLevel);
        return TheContent;
    }
    
    // STPainter method
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception 
    {
        super.SetProperties(TheSettings);
        
        StretchFlag = TheSettings.Get(STPainterRaster.class, "StretchFlag", StretchFlag);
        DrawRasters = TheSettings.Get(STPainterRaster.class, "DrawRasters", DrawRasters);
        StretchMin = TheSettings.Get(STPainterRaster.class, "StretchMin", StretchMin);
        StretchMax = TheSettings.Get(STPainterRaster.class, "StretchMax", StretchMax);
        Transparency = TheSettings.Get(STPainterRaster.class, "Transparency", Transparency);
    }
    
    // STXContain method. Called to allow this object to load the properties of a contained object
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
    {
        // if the container has a type that matches this type
        if (ContainerClassName.equals(STPainterRaster.class.getSimpleName()))
        {
            // if the object has a type that matches the specified type
            if (ContainedObjectClassName.equals(STColorRamp.class.getSimpleName()))
            {
                // A new ramp replaces the current one. LoadFromString returns the index after the
                // consumed text.
                TheColorRamp = new STColorRamp();
                IndexStart = TheColorRamp.LoadFromString(TheString, IndexStart);
            }
        }
         else
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
            
        return IndexStart;
    }

    // PAINTER METHOD: GetTreeIcon
    @Override
    public Image GetTreeIcon(int HeightInPixels) throws Exception
    {
        // The icon is cached at the first requested height. ResetTreeIcon clears it when the
        // stretch or ramp changes. A later call with a different height still returns the cached
        // size.
        if (TheIcon == null)
        {
            STRaster TheRaster = new STRaster();
            TheRaster.SetWidthInPixels(TREE_ICON_WIDTH);
            TheRaster.SetHeightInPixels(HeightInPixels);
            TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
            TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
            TheRaster.Allocate();
            // A top-to-bottom 0..255 gray ramp, drawn with the current stretch and color ramp,
            // previews the rendering.
            STFiller.Fill(TheRaster, STFiller.FILL_TYPE.FILL_TOP_TO_BOTTOM, 0, 255);
            TheIcon = TheRaster.GetDrawingImage(false, StretchMin, StretchMax, TheColorRamp, Transparency, 1.0, 1.0);
        }
        
        return TheIcon;
    }
    
    // PAINTER METHOD: ResetTreeIcon
    @Override
    protected void ResetTreeIcon()
    {
        TheIcon = null;
        super.ResetTreeIcon();
    }
    
    // PAINTER method;
    @Override
    public STBounds GetLegendSymbolRefDimensions(STView TheView) throws Exception
    {
        // Legend size in ref units, 20 per row, with height negative. A stretch legend has two
        // rows (min and max). A palette legend has one row per entry. In a view, the size is
        // rescaled from 20 to the style's font size.
        int Height = 20; // 20 pixels by default
        STBounds TheBounds = new STBounds(0, 0, 20, -20);
        
        if (StretchFlag == true)
        {
            TheBounds = new STBounds(0, 0, 20, -40);
        } else
        {
            STLayerRaster TheLayer = (STLayerRaster)GetParent();
            if (TheLayer != null)
            {
                STRaster TheRasterInfo = TheLayer.GetRasterInfo();
                if (TheRasterInfo != null && TheRasterInfo.GetPalette() != null)
                {
                    STPalette ThePalette = TheRasterInfo.GetPalette();
                    // Example: an 8-entry palette gives a height of 160 ref units.
                    Height = ThePalette.GetNumEntries() * 20;
                }
            }
            TheBounds = new STBounds(0, 0, 20, -Height);
        }

        // if in view, convert to pixels
        if (TheView != null)
        {
            STStyle TheStyle = TheView.GetStyle();
            double FontSize = TheStyle.GetFontSize();
            
            // 20 is the standard height.
            TheBounds.SetWidth(TheBounds.GetWidth()/20*FontSize*1.2);
            // Example: at font size 10, a height of -40 becomes -40/20*10*2.2 = -44.
            TheBounds.SetHeight(TheBounds.GetHeight()/20*FontSize*2.2);
        }
        else
        {
            int i = 12;
        }

        return TheBounds;
    }
    
    // PAINTER method: PaintLegendSymbol
    // Input coordinates are with reference coordinates in the view.
    @Override
    public void PaintLegendSymbol(STView TheView, STBounds TheBounds, boolean InProjectTree) throws Exception 
    {
        // The height is negative, so it is negated to get an icon height in pixels.
        double Height = this.GetLegendSymbolRefDimensions(TheView).GetHeight();
        Image TheImage = GetTreeIcon((int)-Height);
        double PixelX = TheView.GetPixelXFromRefX(TheBounds.GetXMin());
        double PixelY = TheView.GetPixelYFromRefY(TheBounds.GetYMax());
        Graphics2D TheGraphics = TheView.GetGraphics();
        TheGraphics.drawImage(TheImage, (int)PixelX, (int)(PixelY+1), null);
        String TheText = GetName();
        if (TheText != null)
        {
            // get font size and color
            STStyle TheStyle = TheView.GetStyle();
            double FontSize = TheStyle.GetFontSize();
 
            // 2 is for the width of the icon
            double X = TheBounds.GetXMin() + FontSize * 2;
            
            double BaseLineTop = TheBounds.GetYMax() - FontSize * 0.9;
            double BaseLineBottom = TheBounds.GetYMin() + FontSize * 0.1;

            String MinText = Double.toString(StretchMin);
            String MaxText = Double.toString(StretchMax);
            
            Color TheFontColor = TheStyle.GetFontColor();
            Color TheFillColor = TheStyle.GetFillColor();
            
            // if this fill is selected and we are in the project tree
            if ((InProjectTree == true) && (GetSelected() == true))
            {
                STBounds FillBounds = (STBounds)TheBounds.clone();
                FillBounds.SetXMin(X);
                
                // select black with white text
                TheStyle.SetFillColor(Color.BLACK);
                TheView.SetStyle(TheStyle);
                
                TheView.FillRefBounds(FillBounds);
                
                // select white for text
                TheStyle.SetFontColor(Color.WHITE);
                TheView.SetStyle(TheStyle);
            }
            
            TheView.PaintTextWithRef(MinText, X, BaseLineTop);
            TheView.PaintTextWithRef(MaxText, X, BaseLineBottom);
    
            TheStyle.SetFontColor(TheFontColor);
            TheStyle.SetFillColor(TheFillColor);
            TheView.SetStyle(TheStyle);
        }
    }

    // PAINTER method: PaintNode
    @Override
    public int PaintNode(STView TheOverallView, double BoundsLeft, int CurrentTop, Font TheTreeFont) throws Exception
    {
        boolean DoneDrawing = false;
        int CurrentLeft = 0;
        
        // Returns the y just below this node. A stretch legend takes the legend height. A palette
        // legend takes 18 pixels per entry. Without either, the base painter draws the node.
        double RefHeight = GetLegendSymbolRefDimensions(TheOverallView).GetHeight();
        
        // convert reference to device
        int PixelHeight = (int)-RefHeight;
        
        if (StretchFlag == true)
        {
            CurrentLeft = this.PaintNodeExpansionBox(TheOverallView, (int)BoundsLeft, CurrentTop);
            // Bounds are in device pixels with y negated, matching the ref convention that
            // PaintLegendSymbol expects.
            STBounds TheBounds = new STBounds(BoundsLeft, -CurrentTop, 500, -PixelHeight);
            PaintLegendSymbol(TheOverallView, TheBounds, true);
            
            // 20 for the width of the color bar
            CurrentLeft += 20;

            CurrentTop += PixelHeight;
            DoneDrawing = true;
        }
        else
        {
            STLayerRaster TheLayer = (STLayerRaster)GetParent();
            if (TheLayer != null)
            {
                STRaster TheRasterInfo = TheLayer.GetRasterInfo();
                // Unlike GetLegendSymbolRefDimensions, this assumes the layer always returns
                // raster info.
                if (TheRasterInfo.GetPalette() != null)
                {
                    // color number label
                    // rectangle for color, text for label
                    // color must be clickable
                    CurrentLeft = this.PaintNodeExpansionBox(TheOverallView, (int)BoundsLeft, CurrentTop);
                    STPalette ThePalette = TheRasterInfo.GetPalette();
                    
                    // get the color ramp text size
                    STStyle TheStyle = TheOverallView.GetStyle();

                    // Work out the text height in pixels
                    int TheTextHeight = (int)TheStyle.GetFontSize();

                    // if the length of the text has not been set, set it.
                    String TheText = GetName();
                    if (TheText != null)
                    {
                        int TheTextWidth = GetNameWidthInPixels();    
                        // if the widths have not been set, set them
                        Graphics2D TheGraphics = TheOverallView.GetGraphics();

                        // A width of -1 means the name width has not been measured yet.
                        if (TheTextWidth == -1)
                        {
                            SetupNameWidth(TheGraphics, this, TheTreeFont);
                            TheTextWidth = GetNameWidthInPixels();
                        }

                        for(int i=0; i<ThePalette.GetNumEntries(); i++)
                        {
                            Color TheColor = ThePalette.GetColor(i);
                            TheGraphics.setColor(TheColor);
                            TheGraphics.fillRect(CurrentLeft, CurrentTop+4, 12, 12);
                            TheGraphics.setColor(Color.BLACK);
                            TheGraphics.drawRect(CurrentLeft, CurrentTop+4, 12, 12);

                            // display the palette number and the label (if any)
                            String Temp = Integer.toString(i) + ": ";
                            if (ThePalette.GetLabel(i) != null)
                                Temp += ThePalette.GetLabel(i);
                            TheGraphics.drawString(Temp, CurrentLeft+18, CurrentTop+TheTextHeight-2);
                            
                            // Rows are 18 pixels apart, the same spacing MousePressedInBranch
                            // uses to map a click to a palette entry.
                            CurrentTop += 18;
                        }

                        TheGraphics.setColor(Color.BLACK);
                    }
                    
                    DoneDrawing = true;
                }
            }
        }
        
        if (DoneDrawing == true)
        {
            PaintNodeLocks(TheOverallView, CurrentLeft, CurrentTop, PixelHeight);
        } else
            CurrentTop = super.PaintNode(TheOverallView, BoundsLeft, CurrentTop, TheTreeFont);

        return CurrentTop;
    }
    
    @Override
    public boolean MousePressedInBranch(STContentTree TheTree, MouseEvent TheEvent, int ContentYPosition) throws Exception
    {
        boolean Used = false;

        TheEvent.getPoint();
        
        // Identify the left pixel of the node to work out the location of the expansion box
        int NodeLeft = GetNodePixelLeft();
        
        // Any press selects this painter alone before it is handled.
        if (GetSelected() == false)
        {
            STApp.UnselectAll();
            SetSelected(true);
        }
        
        int XPosition = TheEvent.getX();
        // Clicks in the 6 pixels at the node's left go to the expansion box. Double clicks and
        // right clicks go to the base handler. Single clicks in the next 20 pixels edit a palette
        // color.
        if (XPosition < NodeLeft + 6)
        {
            // if it is in the expansion box
            Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);
        }
        else if (TheEvent.getClickCount() > 1)
        {
            // if it was a double click
            Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);
        }
        else if (TheEvent.getButton() == MouseEvent.BUTTON3 || TheEvent.isPopupTrigger() == true)
        {
            // if it was a right click
            Used = super.MousePressedInBranch(TheTree, TheEvent, ContentYPosition);
        }
        else if (XPosition < NodeLeft + 26)
        {
            // legend 
            STLayerRaster TheLayer = (STLayerRaster)GetParent();
            STRaster TheRaster;
            
            // A stack's legend uses the palette of its first raster.
            if (TheLayer instanceof STLayerStack)
            {
                STLayerStack TheLayerStack = (STLayerStack)TheLayer;
                // a layer has to have a raster
                TheRaster = TheLayerStack.GetRaster(0);
            }
            else
            {
                TheRaster = TheLayer.GetRasterInfo();
            }

            STPalette ThePalette = TheRaster.GetPalette();
            if  (ThePalette != null)
            {
                // change color
                // find the y position
                int YPosition = TheEvent.getY();
                int Offset = YPosition - ContentYPosition;
                // height of the legend row
                int Index = Offset/18;
                Color TheColor = ThePalette.GetColor(Index);
                TheColor = JColorChooser.showDialog(null, "Select a new color", TheColor);
                // the dialog returns null when cancelled
                if (TheColor != null)
                    ThePalette.SetColor(Index, TheColor);
                
                RepaintViews();
            }
        }
        
        return Used;
    }
    
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception 
    {
        super.AddMenuItems(ThePopupMenu);
    }
    
    // Add the settings panels that this view knows about.
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
        TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
        TheDialog.AddTabPanel("Rendering", new STPainterRasterPanel(), true);
    }
    
    // Returns true if the specified class can be contained.
    // Overriding must be done in subclasses with objects that can contain objects.
    @Override
    public boolean AllowContent(Class TheClass)
    {
        boolean Allow = false;
        
        // is the specified class STPainterLabel or a subclass of STPainterLabel
        if (STPainterLabel.class.isAssignableFrom(TheClass))
            Allow = true;
        
        return Allow;
    }
    
    // STContainer method
    @Override
    public boolean AllowContainer(Class ContainerClass)
    {
        boolean Result = false;
        
        if (STLayerRaster.class.isAssignableFrom(ContainerClass))
            Result = true;
        
        if (STLayerStack.class.isAssignableFrom(ContainerClass))
            Result = true;
        
        return Result;
    }
    
    // Painter override
    // Returns true if the painter paints the specified type, false if it doesn't
    @Override
    public boolean Paints(PAINT Type)
    {
        boolean Result = false;
        if (Type == PAINT.RASTER)
            Result = true;
        return Result;
    }
    
    @Override
    public void PaintRaster(STView TheView, STRaster TheRaster) throws Exception
    {
        if (DrawRasters == false)
            return;
        
        // 3D views paint the raster themselves
        if (TheView instanceof STView3D)
        {
            TheView.PaintRaster(TheRaster);
        }
        else
        {
            // The stretch range is found from the data only once per data change, and only when
            // stretching is on. Palette rasters keep their indices unstretched. SetStretch and
            // DataChanged control StretchInitialized.
            if ((StretchInitialized == false) && (StretchFlag == true) && (TheRaster.GetPixelType() != STRaster.PIXEL_TYPE.PALETTE))
            {
                // layer or original pixel values
                double TheMinMaxes[][] = TheRaster.GetMinMaxes();
                
                // combined pixel values for all layers or bands
                double OverallMinMaxes[] = STRasterHistogram.GetOverallMinMaxes(TheMinMaxes);
                
                // With no min/max data, the range falls back to 0..0.
                if (TheMinMaxes != null)
                {
                    StretchMin = OverallMinMaxes[0];
                    StretchMax = OverallMinMaxes[1];
                }
                else
                {
                    StretchMin = 0;
                    StretchMax = 0;
                }
                StretchInitialized = true;
            }

            PaintRaster(TheView, TheRaster, StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency);
        }
    }
    
    // Called when the data has been changed.
    @Override
    public void DataChanged()
    {
        // force the values to be reset
        StretchInitialized = false; 
    }
    
    // CONSTRUCTOR
    public STPainterRaster() throws Exception
    {
        SetName("Raster Painter");
    }

    /**
     * Sets an explicit stretch range and marks it initialized, so the next paint does not
     * recompute it from the data. The tree icon is rebuilt because it depends on the range.
     */
    public final void SetStretch(boolean NewStretch, double NewMin, double NewMax) throws Exception
    {
        StretchMin = NewMin;
        StretchMax = NewMax;
        StretchFlag = NewStretch;
        
        // the stretch values come from the caller
        StretchInitialized = true;
        
        this.DisplayChanged();
        ResetTreeIcon();
    }
    
    // GETTER
    public final double GetStretchMin()
    {
        return StretchMin;
    }
            
    // GETTER
    public final double GetStretchMax()
    {
        return StretchMax;
    }
    
    // GETTER
    public final boolean GetStretchFlag()
    {
        return StretchFlag;
    }
    
    // SETTER
    public void SetColorRamp(STColorRamp New) throws Exception
    {
        TheColorRamp = New;
        DisplayChanged();
        ResetTreeIcon();
    }
    
    // GETTER
    public final STColorRamp GetColorRamp()
    {
        return TheColorRamp;
    }
    
    // SETTER
    public final void SetTransparency(int NewValue) throws Exception
    {
        Transparency = NewValue;
        DisplayChanged();
    }
    
    // GETTER
    public final int GetTransparency()
    {
        return Transparency;
    }
    
    // GETTER
    public final boolean GetDrawRasters()
    {
        return DrawRasters;
    }
    
    public final void SetDrawRasters(boolean NewDrawRasters) throws Exception
    {
        DrawRasters = NewDrawRasters;
        DisplayChanged();
    }
    
    public static class RasterDrawingInfo
    {
        STRaster TheRaster = null;
        double TransformXScale = 1;
        double TransformYScale = 1;
        double ViewPixelLeft;
        double OriginalTopInView;
    }

    /**
     * Scales and clips a raster to the part of the view it covers. When a view pixel is smaller
     * than a raster pixel (ScaleX and ScaleY both at least 1), the raster is returned unsampled
     * and the scale goes into TransformXScale/TransformYScale for drawImage. Otherwise it is
     * resampled by nearest neighbour down to roughly view resolution. TheRaster in the result is
     * null when nothing of the raster is left to draw, and is the input unchanged when the input
     * is not allocated.
     */
    public static RasterDrawingInfo GetDrawingRaster(STView TheView, STRaster TheRaster) throws Exception
    {
        double ViewPixelLeft = 0;
        double OriginalTopInView = 0;
        double RateX = 1;
        double RateY = 1;
        double InputStartX = 0;
        double InputStartY = 0;
        boolean UseSampler = false;
        
        RasterDrawingInfo TheInfo = new RasterDrawingInfo();
                
        if (TheRaster.GetAllocated() == false)
        {
            TheInfo.TheRaster = TheRaster;
            return TheInfo;
        }

        STBounds TheBounds = TheRaster.GetBounds();

        // View pixels per raster pixel. Example: bounds 1000 wide over 100 pixels is 10 ref units
        // per raster pixel; at a view scale of 2 ref units per view pixel, ScaleX is 5.
        double ScaleX = TheBounds.GetWidth()/TheRaster.GetWidthInPixels()/TheView.GetScaleX();
        double ScaleY = TheBounds.GetHeight()/TheRaster.GetHeightInPixels()/TheView.GetScaleY();

        // The height in ref units can be negative (y grows upward in ref space), so only the
        // magnitude is kept.
        if (ScaleY < 0)
            ScaleY = -ScaleY;

        // default height and width
        int DestinWidthInPixels = TheRaster.GetWidthInPixels();
        int DestinHeightInPixels = TheRaster.GetHeightInPixels();

        // if the pixel sizes is smaller than 1 pixel.
        if ((ScaleY < 1) || (ScaleX < 1))
        {
            // The sampler steps this many raster pixels per output pixel. Example: ScaleX 0.25
            // gives RateX 4, so one output pixel in four raster pixels.
            RateX = 1/ScaleX;
            RateY = 1/ScaleY;
            
            // the raster to be used for blitting has to be high enough resolution so that
            // a good number of pixels are visible
            // draw the image at the corect pixel size
            DestinWidthInPixels = (int)Math.ceil(DestinWidthInPixels * ScaleX);
            DestinHeightInPixels = (int)Math.ceil(DestinHeightInPixels * ScaleY);
            UseSampler = true;
        }
        else
        {
            // drawImage does the enlarging, so the clipping below works in raster pixels with
            // ScaleX and ScaleY set to 1.
            TheInfo.TransformXScale = ScaleX;
            TheInfo.TransformYScale = ScaleY;
            
            // no transform required
            ScaleX = 1;
            ScaleY = 1;
        }
        
        // in this view, look at what the extent pixels are
        ViewPixelLeft = TheView.GetPixelXFromRefX(TheBounds.GetXMin());
        OriginalTopInView = TheView.GetPixelYFromRefY(TheBounds.GetYMax());

        double OriginalRightInView = TheView.GetPixelXFromRefX(TheBounds.GetXMax());
        double OriginalBottomInView = TheView.GetPixelYFromRefY(TheBounds.GetYMin());

        // if the image will be visible in the view, draw it
        if((OriginalRightInView > 0) && (OriginalBottomInView > 0))
        {
            // FIT THE IMAGE INTO THE VIEW

            // if the left of the raster will be completely off screen
            // resize the right border so that it fits the view size
            // because of the limitations of drawImage, the originals can be underallocated.
            if (ViewPixelLeft < 0)
            {
                // Finds the raster column under view pixel 0, so that the columns left of the view
                // can be dropped.
                double RefX = TheView.GetRefXFromPixelX(0);
                double LeftRasterPixelX = TheRaster.GetPixelXFromRefX(RefX);

                // get the remainder pixel offset
                int WholeRasterPixelX = STBase.Round(LeftRasterPixelX);
                double RemainderRasterPixelWidth = LeftRasterPixelX - WholeRasterPixelX;

                // This is required to round to the closest pixel. In computing new values, the left value will be only be 
                // change by the whole pixels. When scaled, this value will be rounded.
                RemainderRasterPixelWidth = RemainderRasterPixelWidth + 0.5;
                
                double RemainderRefWidth = TheRaster.GetRefWidthFromPixelWidth(RemainderRasterPixelWidth);
                double RemainderViewPixelWidth = TheView.GetPixelWidthFromRefWidth(RemainderRefWidth);
                // Removes the dropped columns, converted to output pixels by ScaleX, from the
                // output width.
                DestinWidthInPixels = DestinWidthInPixels - STBase.Round(WholeRasterPixelX * ScaleX);
                
                // In the scaled raster, underallocations are not possible.
                if (LeftRasterPixelX > 0.5)
                {
                    InputStartX = WholeRasterPixelX;
                    ViewPixelLeft = -RemainderViewPixelWidth;
                    UseSampler = true;
                }
            }

            // if the top of this drag will be completely off screen
            if (OriginalTopInView < 0)
            {
                // Same as the left edge, applied to rows above view pixel 0.
                double RefY = TheView.GetRefYFromPixelY(0);
                double TopRasterPixelY = TheRaster.GetPixelYFromRefY(RefY);

                // get the remainder pixel offset
                // Round assumes that a very small distance above is considered the same.
                int WholeRasterPixelY = STBase.Round(TopRasterPixelY);
                double RemainderRasterPixelY = TopRasterPixelY - WholeRasterPixelY;

                // This is required to round to the closest pixel. In computing new values, the top value will be only be 
                // change by the whole pixels. When scaled, this value will be rounded.
                RemainderRasterPixelY = RemainderRasterPixelY + 0.5;
                
                double RemainderRefHeight = TheRaster.GetRefHeightFromPixelHeight(RemainderRasterPixelY);
                double RemainderPixelHeight = TheView.GetPixelHeightFromRefHeight(RemainderRefHeight);

                // subtract the pixels that are off the top of the screen
                DestinHeightInPixels = DestinHeightInPixels - STBase.Round(WholeRasterPixelY * ScaleY);
                
                // In the scaled raster, underallocations are not possible.
                if (TopRasterPixelY > 0)
                {
                    InputStartY = WholeRasterPixelY;
                    OriginalTopInView = -RemainderPixelHeight;
                    UseSampler = true;
                }
            }

            if (OriginalRightInView > TheView.GetWidthInPixels())
            {
                // Counts the raster columns lying past the right edge of the view and removes
                // them, scaled by ScaleX, from the output width.
                double RefX = TheView.GetRefXFromPixelX(TheView.GetWidthInPixels());
                double RasterPixelX = TheRaster.GetPixelXFromRefX(RefX);
                int Temp = STBase.Round(RasterPixelX);
                // The extra minus one keeps the column whose centre is at the view edge.
                int NumRasterPixelsOffRight = TheRaster.GetWidthInPixels() - Temp - 1; // skip the center location
                
                // in the new bit map with the added pixels, subtract the equivalent number of pixels off the right
                DestinWidthInPixels = DestinWidthInPixels - STBase.Round(NumRasterPixelsOffRight * ScaleX);
                UseSampler = true;
            }

            if (OriginalBottomInView > TheView.GetHeightInPixels())
            {
                // Same as the right edge, applied to rows below the bottom of the view.
                double RefY = TheView.GetRefYFromPixelY(TheView.GetHeightInPixels());
                double RasterPixelY = TheRaster.GetPixelYFromRefY(RefY);
                int Temp = STBase.Round(RasterPixelY);
                int NumRasterPixelsOffTop = TheRaster.GetHeightInPixels() - Temp - 1; // skip the center location

                // in the new bit map with the added pixels, subtract the equivalent number of pixels off the bottom
                DestinHeightInPixels = DestinHeightInPixels - STBase.Round(NumRasterPixelsOffTop * ScaleY);
                UseSampler = true;
            }

            // UseSampler could be false here if the resizing is completely off the edges.
            if (UseSampler == true)
            {
                // A width or height of zero or less means nothing is left to draw, so null is
                // returned and callers skip painting.
                if ((DestinWidthInPixels > 0) && (DestinHeightInPixels > 0))
                    TheRaster = STSample.PixelSample(TheRaster, InputStartX, InputStartY, RateX, RateY, DestinWidthInPixels, DestinHeightInPixels, STSample.METHOD.NEAREST);
                else
                    TheRaster = null; 
            }
        }
        
        TheInfo.TheRaster = TheRaster;
        TheInfo.ViewPixelLeft = ViewPixelLeft;
        TheInfo.OriginalTopInView = OriginalTopInView;
        
        return TheInfo;
    }
    
    /**
     * Paints one raster into the view with the given stretch, ramp and transparency. Moderate
     * magnifications go through a single scaled image. Very large ones are painted one rectangle
     * per raster pixel.
     */
    public static void PaintRaster(STView TheView, STRaster TheRaster, boolean StretchFlag, double StretchMin, double StretchMax, STColorRamp TheColorRamp, int Transparency) throws Exception
    {
        RasterDrawingInfo TheInfo = GetDrawingRaster(TheView, TheRaster);
        TheRaster = TheInfo.TheRaster;

        // GetDrawingRaster returns null when clipping leaves nothing, and an unallocated raster
        // when the input has no data.
        if ((TheRaster != null) && (TheRaster.GetAllocated() == true))
        {
            Graphics2D TheGraphics = TheView.GetGraphics();
            if (TheGraphics != null)
            {
                // make the composite opaque
                TheGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0F));
                
                // MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING is about 100. This is approximation and 
                // in the present state, the drawing time will be about the same. When the speed at big scalings is improved,
                // this value should be increased.
                if ((TheInfo.TransformXScale < MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING) && (TheInfo.TransformYScale < MAX_PIXEL_DIMENSION_FOR_RASTER_RENDERING))
                {
                    Image DrawingImage = TheRaster.GetDrawingImage(StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency, TheInfo.TransformXScale, TheInfo.TransformYScale);
                    int Width = DrawingImage.getWidth(null);
                    int Height = DrawingImage.getHeight(null);

                    try
                    {
                        // Drawn at its own width and height, since GetDrawingImage has already
                        // applied the transform scale.
                        TheGraphics.drawImage(DrawingImage, (int)TheInfo.ViewPixelLeft, (int)TheInfo.OriginalTopInView, Width, Height, null);
                    }
                    catch(Exception e)
                    {
                        throw e;
                    }
                }
                else
                {
                    // At large scales each raster pixel is painted as its own rectangle in the view.
                    STRaster Temp = TheRaster.GetDrawingRaster(StretchFlag, StretchMin, StretchMax, TheColorRamp, Transparency);
                    DrawBigRasterPixels(TheView, Temp, Transparency);
                }
            }
        }
    }

    /**
     * Fills one ref-space rectangle per raster pixel in that pixel's color. Used only for large
     * magnifications, where the pixel count in view is small. Temp must hold byte samples in one
     * of the pixel types handled below; any other type throws.
     */
    public static void DrawBigRasterPixels(STView TheView, STRaster Temp, int Transparency) throws Exception
    {
        int WidthInPixels = Temp.GetWidthInPixels();
        int HeightInPixels = Temp.GetHeightInPixels();

        byte ArrayOfPixels[][] = Temp.GetMatrixOfBytes();
        
        // One style object is reused and its colors are changed for every pixel.
        STStyle TheStyle = new STStyle(Color.BLACK, Color.BLACK);
        
        double PixelRefWidth = Temp.GetPixelRefWidth();
        double PixelRefHeight = Temp.GetPixelRefHeight();
        STBounds ThePixelBounds = new STBounds(0, 0, PixelRefWidth, PixelRefHeight);
        
        Color TheColor = null;
        int SampleIndex, Red, Green, Blue, Gray;
        double RefX, RefY;

        STPalette ThePalette = Temp.GetPalette();
        byte ThePaletteData[][] = null;
        if (ThePalette != null)
            ThePaletteData = ThePalette.GetData();

        // For each pixel
        for(int y=0; y<HeightInPixels; y++)
        {
            for(int x=0; x<WidthInPixels; x++)
            {
                // determine the color
                switch(Temp.GetPixelType())
                {
                    // Four bytes per pixel in R, G, B, alpha order. The alpha byte overrides the
                    // Transparency argument.
                    case ARGB:
                        {
                            SampleIndex = x*4;                        
                            
                            // bytes are signed, so mask to 0-255
                            Red = ArrayOfPixels[y][SampleIndex] & 0xFF;
                            Green = ArrayOfPixels[y][SampleIndex+1] & 0xFF;
                            Blue = ArrayOfPixels[y][SampleIndex+2] & 0xFF;

                            Transparency = ArrayOfPixels[y][SampleIndex+3] & 0xFF;
                            TheColor = new Color(Red, Green, Blue, Transparency);
                            break;
                        }
                    case RGB:
                        {
                            SampleIndex = x*3;                        
                            Red = ArrayOfPixels[y][SampleIndex] & 0xFF;
                            Green = ArrayOfPixels[y][SampleIndex+1] & 0xFF;
                            Blue = ArrayOfPixels[y][SampleIndex+2] & 0xFF;

                            TheColor = new Color(Red, Green, Blue);
                            break;
                        }
                    case GRAY:
                        {
                            Gray = ArrayOfPixels[y][x] & 0xFF;
                            TheColor = new Color(Gray, Gray, Gray);
                            break;
                        }
                    case N_BAND:
                        {
                            // Two bytes per pixel, gray then alpha.
                            SampleIndex = x*2;                        
                            Gray = ArrayOfPixels[y][SampleIndex] & 0xFF;
                            Transparency = ArrayOfPixels[y][SampleIndex+1] & 0xFF;
                            TheColor = new Color(Gray, Gray, Gray, Transparency);
                            break;
                        }
                    case PALETTE:
                        {
                            // get the index
                            int Index = ArrayOfPixels[y][x] & 0xFF;
                            
                            // Palette data is indexed [band][entry]. A single band means a gray
                            // palette.
                            Red = ThePaletteData[0][Index] & 0xFF;

                            // grey if only one band
                            if (ThePaletteData.length == 1)
                            {
                                Green = Red;
                                Blue = Red;
                            }
                            else
                            {
                                Green = ThePaletteData[1][Index] & 0xFF;
                                Blue = ThePaletteData[2][Index] & 0xFF;
                            }

                            // get the colors
                            TheColor = new Color(Red, Green, Blue);
                            break;
                        }
                    default:
                        throw new STExceptionProgramming("Unsupported raster type");
                }

                TheStyle.SetFillColor(TheColor);
                TheStyle.SetPenColor(TheColor);
                TheView.SetStyle(TheStyle);
                
                // get the ref position
                RefX = Temp.GetRefXFromPixelX(x);
                RefY = Temp.GetRefYFromPixelY(y);

                // Positions the rectangle around the pixel's ref point, offset by half a pixel on
                // each axis.
                ThePixelBounds.PositionXMin(RefX - PixelRefWidth/2);
                ThePixelBounds.PositionYMax(RefY - PixelRefHeight/2);

                // paint a rectangle at that point
                TheView.FillRefBounds(ThePixelBounds);
            }
        }
    }
}
