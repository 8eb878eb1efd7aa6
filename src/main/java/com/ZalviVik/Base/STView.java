/*
 * Displays a parent STItem in a pixel panel by mapping reference coordinates, whose Y grows
 * upward, onto pixels that grow downward. The extent holds a left edge, a top edge, a width and a
 * height that is normally negative, so dividing by the pixel size gives two positive scales for
 * the conversions. Zoom and centering calls push the old extent on a stack that Back pops, then
 * rewrite it. Paint passes the view to the parent's Paint, and the drawing helpers convert
 * reference geometry to pixels and apply the style lazily through setup flags. Mouse events reach
 * the parent with modifier keys swapping the tool for that one event.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleOutline;
import com.ZalviVik.Symbol.STStyleShadow;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Transform.STExportAsRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STShapeUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STArea;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Stack;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * STView displays an STItem. There is an association of the view to both
 * the STItem being displayed and to a display frame on the screen such as
 * a JPanel.
 */
public class STView extends STItem
{
    /**
     * Handle size in pixels for other classes to use; the circle PaintHandle draws is also 8
     * pixels across.
     */
    public    static final int    HANDLE_WIDTH                    = 8;
    /**
     * Kind of device being drawn to; PaintHandle draws only when this is SCREEN, so handles stay
     * out of printer and raster output.
     */
    public    static       enum   TARGET                          { SCREEN, PRINTER, RASTER };

    /**
     * Smallest pixel width SetDimensionInPixels accepts; smaller requests, zero and negatives
     * included, are raised to it, which keeps the scale divisions by the pixel size finite.
     */
    private   static final int    WIDTH_MIN                       = 1;
    /**
     * Screen dots per inch, read once from the default toolkit when the class loads and shared by
     * all views.
     */
    public    static final double ScreenResolution                = Toolkit.getDefaultToolkit().getScreenResolution();
    /**
     * Smallest pixel height, applied the same way as WIDTH_MIN.
     */
    private   static final int    HEIGHT_MIN                      = 1;
    
    /**
     * Running total of seconds spent drawing font shadows, summed over all views by
     * PaintGlyphShadow.
     */
    private   static       double ShadowPaintTime                 = 0;
    
    /**
     * Shared by all views: while true, SetVisible(true) does not create a frame for a view that
     * has no panel, though the requested flag is still recorded.
     */
    private   static       boolean             VisibleBlocked     = false;
    /**
     * Count of views constructed, used only to number default names; nothing in this class lowers
     * it, so default names stay distinct within a run.
     */
    private   static       int                 NumViews           = 0;
    
    private   boolean                          Visible            = true;                        // Visibility reported while there is no panel.
    /**
     * Style every drawing helper reads; it can be the global default style object itself, a style
     * passed to SetStyle, or a clone made for a locked color.
     */
    private   STStyle                          CurrentStyle       = new STStyle();
    /**
     * When not null, SetStyle overrides the pen and fill colors of the style with this color.
     */
    private   Color                            LockedColor        = null;
    
    /**
     * Pixel size of the drawing area; the extent width divided by this gives the horizontal scale.
     * The default of 500 is left out of saved properties.
     */
    private   double                           WidthInPixels      = 500;
    private   double                           HeightInPixels     = 500;

    /**
     * Fill for the whole pixel area at the start of Paint; null leaves the area unpainted.
     */
    private   Color                            BackgroundColor    = null;
    /**
     * When true, SetExtent and ZoomToBounds force equal horizontal and vertical scales by
     * enlarging the side that would otherwise be scaled less.
     */
    private   boolean                          MaintainAspect     = true;
    private   STPanelInterface                 ThePanel           = null;                         // A visual representation of the view
    /**
     * Graphics context the drawing helpers use; set by Paint, SetGraphics or SetImage, and most
     * helpers draw nothing while it is null.
     */
    private   Graphics2D                       TheGraphics        = null;
    /**
     * Image whose graphics context SetImage installs, kept so GetImage can return it.
     */
    private   BufferedImage                    TheImage           = null;

    /**
     * Nesting count for repaint suppression; Repaint does nothing while it is above zero.
     */
    private   int                              NumRepaintBlocks   = 0;

    /**
     * Set by Repaint and cleared at the end of Paint, so it reports a requested repaint not yet
     * carried out.
     */
    private   boolean                          NeedsRepaint       = false;
    /**
     * At most one of these three flags is true at a time, because outline, fill and text setup all
     * write the same stroke, paint and font state of the single Graphics2D; a true flag lets the
     * matching Setup method skip reapplying the style.
     */
    private   boolean                          OutlineIsSetup     = false;
    private   boolean                          FillIsSetup        = false;
    private   boolean                          TextIsSetup        = false;

    private   boolean                          MousePressed       = false;                        // Did we press while on this view?
    /**
     * Back stack of earlier extents, each a four-element array of left, top, width and height;
     * PushZoom adds entries and PopPosition removes them.
     */
    private   Stack                            PushPosition       = new Stack();
    
    /**
     * Count of exceptions from the parent's Paint; once above zero, Paint stops calling the
     * parent.
     */
    private   int                              NumPaintErrors     = 0;
    
    private   TARGET Target = TARGET.SCREEN;                                              
    /**
     * Single transform saved by SaveTransform for RestoreTransform; a second save before restoring
     * replaces the first.
     */
    private   AffineTransform SavedTransform = null;

    /**
     * Records the current extent on the Back stack before a view change; with no extent nothing is
     * pushed, so a later PopPosition goes to an earlier entry.
     */
    private void PushZoom() throws Exception
    {
        STBounds TheExtent = GetExtent();
        if (TheExtent != null)
        {
            // The four values are copied into a new array, so edits made to the extent object
            // afterwards cannot alter the saved entry.
            double[] Temp = new double[4];
            Temp[0] = TheExtent.GetXMin();
            Temp[1] = TheExtent.GetYMax();
            Temp[2] = TheExtent.GetWidth();
            Temp[3] = TheExtent.GetHeight();
            PushPosition.push(Temp);
        }
    }

    /**
     * Maps a tool and modifier keys to the tool for one event. Without Control the tool is
     * unchanged, and Alt is accepted but not tested. With Control alone: arrow becomes hand, hand
     * becomes arrow, zoom in becomes zoom out, zoom out becomes zoom in. With Control and Shift,
     * arrow and hand become zoom in, and both zoom tools become hand. Any other tool comes back as
     * given.
     */
    private STTool SwapTool(STTool CurrentTool, boolean ControlDown, boolean ShiftDown, boolean AltDown)
    {
        if (CurrentTool == STToolsItemContainer.TOOLS.TOOL_ARROW)
        {
            if (ControlDown)
            {
                if (ShiftDown)
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_ZOOM_IN;
                else
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_HAND;
            }
        }
        else
        if (CurrentTool == STToolsItemContainer.TOOLS.TOOL_HAND)
        {
            if (ControlDown)
            {
                if (ShiftDown)
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_ZOOM_IN;
                else
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_ARROW;
            }
        }
        else
        if (CurrentTool == STToolsItemContainer.TOOLS.TOOL_ZOOM_IN)
        {
            if (ControlDown)
            {
                if (ShiftDown)
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_HAND;
                else
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_ZOOM_OUT;
            }
        }
        else
        if (CurrentTool == STToolsItemContainer.TOOLS.TOOL_ZOOM_OUT)
        {
            if (ControlDown)
            {
                if (ShiftDown)
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_HAND;
                else
                    CurrentTool = STToolsItemContainer.TOOLS.TOOL_ZOOM_IN;
            }
        }
        return(CurrentTool);
    }

    /**
     * Converts a shape in reference coordinates to pixel coordinates, returning null for a null
     * input or for a shape type not handled below.
     */
    private Shape GetPixelShapeFromRefShape(Shape TheRefShape) throws Exception
    {
        Shape ThePixelShape = null;
        
        if (TheRefShape != null)
        {
            // The matrix scales by 1/ScaleX and -1/ScaleY, which flips Y, and translates so the
            // reference center lands on the pixel center. With center (100, 200), both scales 0.5
            // and a 500 by 500 view, x' = 2x + 50 and y' = -2y + 650, so (100, 200) maps to (250,
            // 250).
            AffineTransform TheTransform = new AffineTransform();

            double TranslateX1 = -(GetCenterRefX() / GetScaleX()) + WidthInPixels / 2;
            double TranslateY1 =   GetCenterRefY() / GetScaleY()  + HeightInPixels / 2;

            double ScaleX =  1 / GetScaleX();
            double ScaleY = -1 / GetScaleY();
            
            TheTransform.setTransform(ScaleX, 0, 0, ScaleY, TranslateX1, TranslateY1);

            // Paths and areas hold arbitrary geometry, so only they go through the matrix; the
            // simpler shapes below are rebuilt field by field with the per-coordinate conversions.
            if ((TheRefShape instanceof java.awt.geom.GeneralPath) ||
                (TheRefShape instanceof java.awt.geom.Area))
            {
                ThePixelShape = TheTransform.createTransformedShape(TheRefShape);
            }
            else
            {
                // For rectangles and ellipses the frame comes from the bounding box, whose x and y
                // are its minimum corner; each value goes through the scalar conversion methods.
                Rectangle2D TheRefRect = TheRefShape.getBounds2D();
                if (TheRefShape instanceof Rectangle2D)
                {
                    Rectangle2D.Double TheRect = new Rectangle2D.Double();
                    TheRect.x      = GetPixelXFromRefX(TheRefRect.getX());
                    TheRect.y      = GetPixelYFromRefY(TheRefRect.getY());
                    TheRect.width  = GetPixelWidthFromRefWidth(TheRefRect.getWidth());
                    TheRect.height = GetPixelHeightFromRefHeight(TheRefRect.getHeight());
                    ThePixelShape = TheRect;
                }
                else
                if (TheRefShape instanceof java.awt.geom.Ellipse2D.Double)
                {
                    Ellipse2D.Double TheRect = new Ellipse2D.Double();
                    TheRect.x      = GetPixelXFromRefX(TheRefRect.getX());
                    TheRect.y      = GetPixelYFromRefY(TheRefRect.getY());
                    TheRect.width  = GetPixelWidthFromRefWidth(TheRefRect.getWidth());
                    TheRect.height = GetPixelHeightFromRefHeight(TheRefRect.getHeight());
                    ThePixelShape = TheRect;
                }
                else
                if (TheRefShape instanceof java.awt.geom.RoundRectangle2D.Double)
                {
                    java.awt.geom.RoundRectangle2D.Double TheRefRoundedRect = (java.awt.geom.RoundRectangle2D.Double)TheRefShape;
                    java.awt.geom.RoundRectangle2D.Double TheRoundedRect = new java.awt.geom.RoundRectangle2D.Double();
                    TheRoundedRect.x      = GetPixelXFromRefX(TheRefRoundedRect.getX());
                    TheRoundedRect.y      = GetPixelYFromRefY(TheRefRoundedRect.getY());
                    TheRoundedRect.width  = GetPixelWidthFromRefWidth(TheRefRoundedRect.getWidth());
                    TheRoundedRect.height = GetPixelHeightFromRefHeight(TheRefRoundedRect.getHeight());
                    TheRoundedRect.arcwidth  = GetPixelWidthFromRefWidth(TheRefRoundedRect.arcwidth);
                    TheRoundedRect.archeight = GetPixelHeightFromRefHeight(TheRefRoundedRect.archeight);
                    ThePixelShape = TheRoundedRect;
                }
                else
                if (TheRefShape instanceof java.awt.geom.Arc2D.Double)
                {
                    java.awt.geom.Arc2D.Double TheRefArc = (java.awt.geom.Arc2D.Double)TheRefShape;
                    java.awt.geom.Arc2D.Double TheArc = new java.awt.geom.Arc2D.Double();
                    TheArc.x      = GetPixelXFromRefX(TheRefArc.getX());
                    TheArc.y      = GetPixelYFromRefY(TheRefArc.getY());
                    TheArc.width  = GetPixelWidthFromRefWidth(TheRefArc.getWidth());
                    TheArc.height = GetPixelHeightFromRefHeight(TheRefArc.getHeight());
                    // Arc angles are copied unchanged; only the frame is converted.
                    TheArc.start  = TheRefArc.start;
                    TheArc.extent = TheRefArc.extent;
                    ThePixelShape = TheArc;
                }
                else
                if (TheRefShape instanceof java.awt.geom.Line2D.Double)
                {
                    java.awt.geom.Line2D.Double TheRefArc = (java.awt.geom.Line2D.Double)TheRefShape;
                    java.awt.geom.Line2D.Double TheArc = new java.awt.geom.Line2D.Double();
                    TheArc.x1 = GetPixelXFromRefX(TheRefArc.x1);
                    TheArc.y1 = GetPixelYFromRefY(TheRefArc.y1);
                    TheArc.x2 = GetPixelXFromRefX(TheRefArc.x2);
                    TheArc.y2 = GetPixelYFromRefY(TheRefArc.y2);
                    ThePixelShape = TheArc;
                }
                else
                {
                    int i = 12;
                }
            }
        }
        return(ThePixelShape);
    }

    /**
     * Marks outline, fill and text setup as stale so the next Setup call reapplies the style;
     * needed after anything that changes the style or writes the stroke or color directly.
     */
    private void ResetSetup()
    {
        OutlineIsSetup = false;
        FillIsSetup    = false;
        TextIsSetup    = false;
    }

    /**
     * Applies a modifier-key tool swap for one mouse event and returns the tool to restore
     * afterwards, or null when nothing changed. Callers restore a non-null result after
     * dispatching, because the swap is made on the application's current tool.
     */
    protected STTool SwapTool(MouseEvent TheEvent)
    {
        STTool SavedTool = null;
        
        // Only events with a modifier key held can swap tools.
        if (TheEvent.isControlDown() || TheEvent.isShiftDown() || TheEvent.isAltDown())
        {
            STTool CurrentTool = STApp.GetCurrentTool();
            SavedTool = CurrentTool;
            CurrentTool = SwapTool(CurrentTool, TheEvent.isControlDown(), TheEvent.isShiftDown(), TheEvent.isAltDown());
            // When the modifiers map to the same tool, for example Shift alone, nothing is set and
            // null is returned, leaving the caller nothing to restore.
            if (CurrentTool != SavedTool)
                STApp.SetCurrentTool(CurrentTool);
            else
                SavedTool = null;
        }
        return(SavedTool);
    }

    /**
     * Get rid of all objects so the garbage collector can remove this object.
     */
    @Override
    public void Deallocate() throws Exception
    {
        BackgroundColor = null;
        // The panel is closed before its reference is dropped, so the on-screen frame goes away
        // with the view; the base class is torn down last.
        if (ThePanel != null)
        {
            ThePanel.Close();
        }
        ThePanel   = null;
        TheGraphics = null;
        if (CurrentStyle != null)
            CurrentStyle.Deallocate();
        CurrentStyle = null;
        
        super.Deallocate();
    }

    /*
    //===============================================================
    // Routines for reading and writing properties.
    //===============================================================
    */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        // Base properties go first; this class's values sit in a nested object named STView, which
        // ReadProperties looks up by the same name.
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STView");            // All of the special information that subclasses of STBase add.

        // Values equal to the defaults are left out; on reading, a missing key keeps the current
        // value, so a 500 width survives a round trip on a new view.
        if (WidthInPixels != 500)
            TheWriter.Write("WidthInPixels", WidthInPixels);
        if (HeightInPixels != 500)
            TheWriter.Write("HeightInPixels", HeightInPixels);
        if (BackgroundColor != null)
            TheWriter.Write("BackgroundColor", BackgroundColor);

        // Visibility is always written; GetVisible prefers the panel's own state when there is a
        // panel.
        TheWriter.Write("Visible", GetVisible());

        // Screen position is saved only when a panel exists; ReadProperties falls back to (10,
        // 10).
        if (ThePanel != null)
        {
            Rectangle TheBounds = ThePanel.GetBounds();
            TheWriter.Write("X", TheBounds.x);
            TheWriter.Write("Y", TheBounds.y);
        }
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
        // Every read passes the current value as its default, so a record missing a key leaves
        // that setting untouched.
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STView");            // All of the special information that subclasses of STBase add.
        if (MyNode != null)
        {
            WidthInPixels   = MyNode.Get("WidthInPixels", WidthInPixels);
            HeightInPixels  = MyNode.Get("HeightInPixels", HeightInPixels);
            BackgroundColor = MyNode.Get("BackgroundColor", BackgroundColor);

            // The panel gets the stored position and the pixel size truncated to int, so a width
            // of 500.7 becomes 500.
            if (ThePanel != null)
            {
                int X = MyNode.Get("X", 10);
                int Y = MyNode.Get("Y", 10);
                ThePanel.SetBounds(new Rectangle(X, Y, (int)WidthInPixels, (int)HeightInPixels));
            }

            // Visibility is applied after size and background are in place; without a panel,
            // SetVisible(true) may create a frame.
            SetVisible(MyNode.Get("Visible", GetVisible()));
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
        // Uses the keys Width and Height, unlike the JSON keys WidthInPixels and HeightInPixels;
        // defaults of 500 are omitted as in WriteProperties.
        if (WidthInPixels != 500)
            TheSettings.Add(STView.class, "Width", WidthInPixels);
        if (HeightInPixels != 500)
            TheSettings.Add(STView.class, "Height", HeightInPixels);
        if (BackgroundColor != null)
            TheSettings.Add(STView.class, "BackgroundColor", BackgroundColor);
        if (ThePanel != null)
        {
            Rectangle TheBounds = ThePanel.GetBounds();
            TheSettings.Add(STView.class, "X", TheBounds.x);
            TheSettings.Add(STView.class, "Y", TheBounds.y);
        }
        TheSettings.Add(STView.class, "Visible", GetVisible());
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
        // Each setting falls back to the current value when absent.
        WidthInPixels   = TheSettings.Get(STView.class, "Width", WidthInPixels);
        HeightInPixels  = TheSettings.Get(STView.class, "Height", HeightInPixels);
        BackgroundColor = TheSettings.Get(STView.class, "BackgroundColor", BackgroundColor);
        if (ThePanel != null)
        {
            // Position defaults to (10, 10) when missing; the panel size is the pixel size
            // truncated to int.
            int X = TheSettings.Get(STView.class, "X", 10);
            int Y = TheSettings.Get(STView.class, "Y", 10);
            ThePanel.SetBounds(new Rectangle(X, Y, (int)WidthInPixels, (int)HeightInPixels));
        }
        SetVisible(TheSettings.Get(STView.class, "Visible", GetVisible()));
    }

    @Override
    public boolean AllowContent(Class TheContent)
    {
        // A view accepts no content of any class.
        return(false);
    }

    @Override
    public void SetName(String New) throws Exception
    {
        super.SetName(New);
        
        // Only an internal-frame panel has a title to update; other panels are left as they are.
        if (ThePanel instanceof JInternalFrame)
        {
            JInternalFrame TheFrame = (JInternalFrame)ThePanel;
            TheFrame.setTitle(New);
        }
    }

    @Override
    public void SetParent(STBase NewParent) throws Exception
    {
        // With no parent, Paint has no item to draw, so the panel is closed and dropped before the
        // base class records the change; a later parent does not bring the panel back.
        if ((NewParent == null) && (ThePanel != null))
        {
            ThePanel.Close();
            ThePanel = null;
        }
        super.SetParent(NewParent);
    }

    /*
    //===============================================================
    // Methods for the UI.
    //===============================================================
    */
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
        // Builds the view's popup entries: a Transforms submenu, Back, a Visible check box and a
        // Zoom submenu, followed by the base class entries.
        JMenu TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms");
        AddTransformItems(TransformMenu, this, GetParent(), null);

        // Opens the raster export settings with this view as input 0 and output already set to the
        // clipboard.
        STSystemUtil.AddMenuItem(TransformMenu, "", "Copy to Clipboard as Raster",
                new STActionListener()
                {
                    @Override
                    public void ActionPerformed(ActionEvent evt) throws Exception
                    {
                        STExportAsRaster TheProcess = new STExportAsRaster();
                        STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
                        TheDialog.setTitle("Copy view to clipboard");
                        TheDialog.SetInput(0, STView.this);
                        TheProcess.SetOutputToClipboard(true);
                        TheDialog.setVisible(true);
                    }
                });

        // Back restores the last extent saved by PushZoom.
        STSystemUtil.AddMenuItem(ThePopupMenu, "", "Back",
                new STActionListener()
                {
                    @Override
                    public void ActionPerformed(ActionEvent evt) throws Exception
                    {
                        PopPosition();
                    }
                });

        // Toggles visibility; the check mark is taken from GetVisible when the menu is built.
        JCheckBoxMenuItem View_Open = STSystemUtil.AddCheckBoxMenuItem(ThePopupMenu, "", "Visible",
                                                                    new STActionListener()
                                                                    {
                                                                        @Override
                                                                        public void ActionPerformed(ActionEvent evt) throws Exception
                                                                        {
                                                                            if (GetVisible())
                                                                                SetVisible(false);
                                                                            else
                                                                                SetVisible(true);
                                                                        }
                                                                    });
        View_Open.setState(GetVisible());

        // Zoom entries halve or double the scale about the center, or fit the parent's bounds or
        // extent.
        JMenu ZoomMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Zoom");

        STSystemUtil.AddMenuItem(ZoomMenu, "", "Zoom In",
                new STActionListener()
                {
                    @Override
                    public void ActionPerformed(ActionEvent evt) throws Exception
                    {
                        ZoomIn();
                    }
                });

        STSystemUtil.AddMenuItem(ZoomMenu, "", "Zoom Out",
                new STActionListener()
                {
                    @Override
                    public void ActionPerformed(ActionEvent evt) throws Exception
                    {
                        ZoomOut();
                    }
                });

        STSystemUtil.AddMenuItem(ZoomMenu, "", "Zoom To Bounds",
                new STActionListener()
                {
                    @Override
                    public void ActionPerformed(ActionEvent evt) throws Exception
                    {
                        ZoomToItemBounds();
                    }
                });

        STSystemUtil.AddMenuItem(ZoomMenu, "", "Zoom To Extent",
                new STActionListener()
                {
                    @Override
                    public void ActionPerformed(ActionEvent evt) throws Exception
                    {
                        ZoomToItemExtent();
                    }
                });

        // Base entries are appended after the view's own.
        super.AddMenuItems(ThePopupMenu);
    }

    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("View", new STViewPanel(), true);
    }

    @Override
    public void DoubleClickBranch(STAppView TheAppView) throws Exception
    {
        // Double-clicking the tree branch toggles visibility, which may create a frame.
        if (GetVisible())
            SetVisible(false);
        else
            SetVisible(true);
    }

    /*
    //===============================================================
    // Methods for the STView functionality.
    //===============================================================
    */
    @Override
    public boolean GetNeedsRepaint()
    {
        // True from a Repaint request until the end of the next Paint.
        return(NeedsRepaint);
    }

    /**
     * Set the style of the view. A null style selects the global default
     * style. If a color is locked, the style is copied and its pen and fill
     * colors are set to the locked color.
     */
    @Override
    public void SetStyle(STStyle New) throws Exception
    {
        // NOTE: The style of an STView is, at any one time, either the global style
        // or a reference to a local style. A local style is either a reference to the
        // object's custom style or the active global style (e.g., the selected style). 
        
        if (New == null)
            CurrentStyle = STStyle.GetGlobalDefaultStyle();
        else
        if (New != CurrentStyle)
            CurrentStyle = New;
        
        // A locked color is applied to a clone, so the style object that was passed in keeps its
        // own colors; a new clone is made on every call.
        if (LockedColor != null)
        {
            CurrentStyle = (STStyle)CurrentStyle.clone();
            CurrentStyle.SetPenColor(LockedColor);
            CurrentStyle.SetFillColor(LockedColor);
        }
        // The graphics context still holds the previous style, so all setup flags are cleared.
        ResetSetup();
    }

    @Override
    public STStyle GetStyle()
    {
        return(CurrentStyle);
    }

    @Override
    public void SetExtent(STBounds New) throws Exception
    {
        SetExtent(New, true);
    }

    @Override
    public void SetExtent(STBounds New, boolean Repaint) throws Exception
    {
        // With aspect kept, the larger scale is used for both axes, so the whole requested area
        // stays in view and the other side grows about the same center. New bounds 100 wide and
        // -50 high on 500 by 500 pixels give scales 0.2 and 0.1; both become 0.2, and the result
        // is 100 by -100 centered where New was.
        if ((New != null) && MaintainAspect)
        {
            double RefWidth = New.GetWidth();
            double RefHeight = New.GetHeight();

            // The vertical scale is negated so a negative height gives a positive value,
            // comparable with the horizontal one.
            double ScaleX = RefWidth / WidthInPixels;
            double ScaleY = -RefHeight / HeightInPixels;

            if (ScaleX > ScaleY)
                ScaleY = ScaleX;
            else
                ScaleX = ScaleY;

            double RefCenterX = New.GetCenterX();
            double RefCenterY = New.GetCenterY();

            RefWidth = ScaleX * WidthInPixels;
            RefHeight = -ScaleY * HeightInPixels;

            // Left and top are found from the center; RefHeight is negative, so subtracting half
            // of it puts the top above the center.
            double RefLeft = RefCenterX - RefWidth / 2;
            double RefTop = RefCenterY - RefHeight / 2;
            New = new STBounds(RefLeft, RefTop, RefWidth, RefHeight);
        }
        // With aspect off, or null bounds, the input passes through unchanged.
        super.SetExtent(New, Repaint);
    }

    @Override
    public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // A view does not act as an item for events coming from itself and reports them unused;
        // events from other views get the base STItem handling.
        if (TheView != this)
            Used = super.MouseMoved(TheView, TheEvent);
        return(Used);
    }

    @Override
    public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // Same rule as MouseMoved: events from this view itself are not handled here.
        if (TheView != this)
            Used = super.MousePressed(TheView, TheEvent);
        return(Used);
    }

    @Override
    public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // Same self-event rule as MousePressed.
        if (TheView != this)
            Used = super.MouseDragged(TheView, TheEvent);
        return(Used);
    }

    @Override
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // Same self-event rule as MousePressed.
        if (TheView != this)
            Used = super.MouseReleased(TheView, TheEvent);
        return(Used);
    }

    public STView() throws Exception
    {
        // The static count numbers default names, so the first view is View 1 and the next View 2.
        NumViews++;
        SetName("View " + NumViews);
        // Gray background; the pixel size goes through SetDimensionInPixels so its clamping and
        // extent handling apply.
        BackgroundColor = new Color(100, 100, 100);
        SetDimensionInPixels(500, 500);
    }

    public final void SetTarget(TARGET New)
    {
        // Printer or raster output sets this so screen-only marks such as handles are left out.
        Target = New;
    }

    public final TARGET GetTarget()
    {
        return(Target);
    }

    public final void SetPanelView(STPanelInterface New) throws Exception
    {
        // Links both ways: the view keeps the panel and the panel is told its view; null only
        // clears the view's side.
        ThePanel = New;
        if (ThePanel != null)
        {
            ThePanel.SetView(this);
        }
    }

    public final STPanelInterface GetPanelView()
    {
        return(ThePanel);
    }

    public final double GetWidthInPixels()
    {
        return(WidthInPixels);
    }

    /**
     * Sets the view size in pixels, keeping the current scale and the
     * center of the extent.
     */
    public void SetDimensionInPixels(double NewPixelWidth, double NewPixelHeight) throws Exception
    {
        // Minimum size
        if (NewPixelWidth < WIDTH_MIN)
        {
            // Sizes below one pixel are raised to one, so divisions by the pixel size stay finite.
            NewPixelWidth  = WIDTH_MIN;
        }
        if (NewPixelHeight < HEIGHT_MIN)
        {
            NewPixelHeight = HEIGHT_MIN;
        }
        // With an extent, the old scale is kept and the extent is resized about its center;
        // without one, just the pixel size is stored.
        STBounds TheExtent = GetExtent();
        if (TheExtent != null)
        {
            // Scales must be read before the pixel size is overwritten, since they depend on it.
            // An extent 1000 wide on 500 pixels gives scale 2; growing to 800 pixels makes the
            // extent 1600 wide, its left edge 800 left of the unchanged center.
            double ScaleX = TheExtent.GetWidth() / WidthInPixels;
            double ScaleY = -TheExtent.GetHeight() / HeightInPixels;
            WidthInPixels  = NewPixelWidth;
            HeightInPixels = NewPixelHeight;
            
            double RefWidth = WidthInPixels * ScaleX;
            double CenterRefX = TheExtent.GetCenterX();
            double RefX = CenterRefX - RefWidth / 2;
            TheExtent.SetXMin(RefX);
            TheExtent.SetWidth(RefWidth);
            
            // RefHeight comes out negative for a positive ScaleY, so subtracting half of it from
            // the center gives the top.
            double RefHeight = -HeightInPixels * ScaleY;
            double CenterRefY = TheExtent.GetCenterY();
            double RefY = CenterRefY - RefHeight / 2;
            TheExtent.SetYMax(RefY);
            TheExtent.SetHeight(RefHeight);

            // The edited extent goes back through SetExtent, so aspect handling and its repaint
            // apply.
            SetExtent(TheExtent);
        }
        else
        {
           WidthInPixels  = NewPixelWidth;
           HeightInPixels = NewPixelHeight;
        }
        // Scroll bars follow the new size before the whole panel is repainted.
        CheckPosition();
        if (ThePanel != null)
        {
            ThePanel.UpdateScrollBars();
        }
        Repaint(null);
    }

    public final double GetHeightInPixels()
    {
        return(HeightInPixels);
    }

    public final double GetCenterRefX() throws Exception
    {
        // Center taken from the item's bounds; 0 when there are none.
        STBounds TheExtent = GetBounds();
        double CenterRefX = 0;
        if (TheExtent != null)
            CenterRefX = TheExtent.GetXMin() + (TheExtent.GetWidth() / 2);
        return(CenterRefX);
    }

    public final double GetCenterRefY() throws Exception
    {
        STBounds TheExtent = GetBounds();
        double CenterRefY = 0;
        // The height is normally negative, so adding half of it to the top gives the vertical
        // middle: top 100 and height -40 give 80.
        if (TheExtent != null)
            CenterRefY = TheExtent.GetYMax() + (TheExtent.GetHeight() / 2);
        return(CenterRefY);
    }

    public final double GetRefLeft() throws Exception
    {
        // Left edge of the extent, or 0 without one.
        STBounds TheExtent = GetExtent();
        double RefLeft = 0;
        if (TheExtent != null)
            RefLeft = TheExtent.GetXMin();
        return(RefLeft);
    }

    public final double GetRefTop() throws Exception
    {
        // Upper edge of the extent, or 0 without one.
        STBounds TheExtent = GetExtent();
        double RefTop = 0;
        if (TheExtent != null)
            RefTop = TheExtent.GetYMax();
        return(RefTop);
    }

    public final double GetScaleX() throws Exception
    {
        // Reference units per pixel across, or 1 with no bounds: a width of 1000 on 500 pixels
        // gives 2. Pixel conversions divide by this, so a zero width makes them infinite.
        STBounds TheExtent = GetBounds();
        double ScaleX = 1;
        if (TheExtent != null)
            ScaleX = TheExtent.GetWidth() / WidthInPixels;
        return(ScaleX);
    }

    public final double GetScaleY() throws Exception
    {
        // Negated so the stored negative height gives a positive scale: height -500 on 250 pixels
        // gives 2.
        STBounds TheExtent = GetBounds();
        double ScaleY = 1;
        if (TheExtent != null)
            ScaleY = -TheExtent.GetHeight() / HeightInPixels;
        return(ScaleY);
    }

    /**
     * Resizes the extent about its current center to a new scale, spreading the change in width
     * and height evenly on both sides.
     */
    private void SetScale(double NewScaleX, double NewScaleY) throws Exception
    {
        STBounds TheExtent = GetExtent();
        if (TheExtent != null)
        {
            // PadX is the growth in width, and the left edge moves out by half of it. Width 1000
            // taken to scale 1 on 500 pixels gives width 500, PadX -500, and the left edge moves
            // right by 250.
            double RefWidth = WidthInPixels * NewScaleX;
            double PadX = RefWidth - TheExtent.GetWidth();
            TheExtent.SetXMin(TheExtent.GetXMin() - PadX / 2);
            TheExtent.SetWidth(RefWidth);

            // Same for Y with negative heights: height -1000 taken to -500 gives PadY 500, so the
            // top drops by 250 and the center stays put.
            double RefHeight = -HeightInPixels * NewScaleY;
            double PadY = RefHeight - TheExtent.GetHeight();
            TheExtent.SetYMax(TheExtent.GetYMax() - PadY / 2);
            TheExtent.SetHeight(RefHeight);

            SetExtent(TheExtent);
        }
        CheckPosition();
    }

    public final void SetScale(double New) throws Exception
    {
        // One scale for both axes.
        SetScale(New, New);
        CheckPosition();
    }

    public final void SetMaintainAspect(boolean New)
    {
        MaintainAspect = New;
        CheckPosition();
    }

    public final boolean GetMaintainAspect()
    {
        return(MaintainAspect);
    }

    public final void SetCenterRef(double CenterRefX, double CenterRefY) throws Exception
    {
        // Recenters at the current scales with a repaint; the previous extent is pushed for Back.
        SetCenterRefScaled(CenterRefX, CenterRefY, GetScaleX(), GetScaleY(), true);
    }

    public final void SetCenterRefScaled(double CenterRefX,                 double CenterRefY,
                                         double NewScale) throws Exception
    {
        // Same scale on both axes, with a repaint.
        SetCenterRefScaled(CenterRefX, CenterRefY, NewScale, NewScale, true);
    }

    public final void SetCenterRefScaled(double CenterRefX,                 double CenterRefY,
                                         double NewScaleX,                  double NewScaleY,
                                         boolean Repaint) throws Exception
    {
        // The current extent is saved first so Back can return to it.
        PushZoom();
        STBounds TheExtent = GetExtent();
        // With no extent yet, a new bounds object is filled in from scratch.
        if (TheExtent == null)
            TheExtent = new STBounds();
        // Width and height are pixel size times scale; the height comes out negative for a
        // positive scale, so the top is the center minus half of it. Center (0, 0), scale 2 and
        // 500 by 500 pixels give left -500, top 500, width 1000, height -1000.
        double RefWidth = WidthInPixels * NewScaleX;
        
        TheExtent.SetXMin(CenterRefX - RefWidth / 2);
        TheExtent.SetWidth(RefWidth);

        double RefHeight = -HeightInPixels * NewScaleY;
        TheExtent.SetYMax(CenterRefY - RefHeight / 2);
        TheExtent.SetHeight(RefHeight);

        SetExtent(TheExtent, Repaint);
        CheckPosition();
        // Scroll positions follow the new extent; Repaint false leaves the redraw to the caller.
        if (ThePanel != null)
        {
            ThePanel.SetScrollValues();
        }
        if (Repaint)
            Repaint(null);
    }

    public final void SetExtentToItem() throws Exception
    {
        // Fits the extent to the parent's bounds without a Back entry; a parent with no bounds
        // gets a pixel-sized extent at the origin with negative height, that is scale 1.
        STItem TheItem = (STItem)GetParent();
        if (TheItem != null)
        {
            STBounds TheBounds = TheItem.GetBounds();
            if (TheBounds == null)
                TheBounds = new STBounds(0, 0, WidthInPixels, -HeightInPixels);
            SetExtent(TheBounds);
        }
    }

    public final void ZoomToItemBounds() throws Exception
    {
        // Zooms to the parent's bounds; ZoomToItemExtent uses the parent's extent instead.
        STItem TheItem = (STItem)GetParent();
        if (TheItem != null)
        {
            STBounds TheBounds = TheItem.GetBounds();
            ZoomToBounds(TheBounds);
        }
    }

    public final void ZoomToItemExtent() throws Exception
    {
        STItem TheItem = (STItem)GetParent();
        if (TheItem != null)
        {
            STBounds TheExtent = TheItem.GetExtent();
            ZoomToBounds(TheExtent);
        }
    }

    public void ZoomToBounds(STBounds TheBounds) throws Exception
    {
        // Pushes the previous extent, then sets an extent centered on the bounds that holds them
        // at the chosen scale; null bounds do nothing.
        if (TheBounds != null)
        {
            PushZoom();

            double ScaleX =  TheBounds.GetWidth() / WidthInPixels;
            double ScaleY = -TheBounds.GetHeight() / HeightInPixels;
            // A zero width would give a zero scale, and pixel conversions divide by the scale, so
            // a tiny positive value is used instead.
            if (ScaleX == 0)
                ScaleX = 0.0000001;
            
            // The larger scale wins, so the bounds fit inside the view. Bounds at left 0, top 100,
            // 200 wide and -100 high on 500 by 500 pixels give 0.4 and 0.2; both become 0.4, and
            // the extent is 200 by -200 around center (100, 50), with top 150.
            if (MaintainAspect)
            {
                if (ScaleY > ScaleX)
                    ScaleX = ScaleY;
                else
                    ScaleY = ScaleX;
            }

            double CenterRefX = TheBounds.GetXMin() + TheBounds.GetWidth() / 2;
            double CenterRefY = TheBounds.GetYMax() + TheBounds.GetHeight() / 2;
            
            double RefWidth  = WidthInPixels * ScaleX;
            double RefHeight = -HeightInPixels * ScaleY;
            STBounds MyExtent = new STBounds(CenterRefX - RefWidth / 2,
                                             CenterRefY - RefHeight / 2,
                                             RefWidth, RefHeight);
            SetExtent(MyExtent);
            
            CheckPosition();
            if (ThePanel != null)
                ThePanel.UpdateScrollBars();
            Repaint(null);
        }
    }

    public final void ZoomIn(double NewCenterX, double NewCenterY) throws Exception
    {
        // Halves width and height and centers on the given point: width 400 and center x 50 give
        // left -50 and width 200. An extent must already exist.
        PushZoom();
        STBounds TheExtent = GetExtent();
        double RefWidth = TheExtent.GetWidth();
        TheExtent.SetXMin(NewCenterX - RefWidth / 4);
        TheExtent.SetWidth(RefWidth / 2);

        double RefHeight = TheExtent.GetHeight();
        TheExtent.SetYMax(NewCenterY - RefHeight / 4);
        TheExtent.SetHeight(RefHeight / 2);
        SetExtent(TheExtent);

        CheckPosition();
        if (ThePanel != null)
            ThePanel.UpdateScrollBars();
        Repaint(null);
    }

    public void ZoomIn() throws Exception
    {
        // Halving the scale doubles magnification about the current center; the old extent is
        // pushed for Back first.
        PushZoom();
        SetScale(GetScaleX() / 2, GetScaleY() / 2);
        CheckPosition();
        if (ThePanel != null)
            ThePanel.UpdateScrollBars();
        Repaint(null);
    }

    public void ZoomOut() throws Exception
    {
        // Doubling the scale halves magnification about the center, after pushing the old extent.
        PushZoom();
        SetScale(GetScaleX() * 2, GetScaleY() * 2);
        CheckPosition();
        if (ThePanel != null)
            ThePanel.UpdateScrollBars();
        Repaint(null);
    }

    public double GetRefXFromPixelX(double PixelX) throws Exception
    {
        // Left plus pixel times scale: left 100, scale 2 and pixel 10 give 120. With no extent the
        // pixel value is returned unchanged.
        STBounds TheExtent = GetExtent();
        double RefLeft = PixelX;
        if (TheExtent != null)
        {
            RefLeft = TheExtent.GetXMin();
            RefLeft = PixelX * GetScaleX() + RefLeft;
        }
        return(RefLeft);
    }

    public final double GetRefYFromPixelY(double PixelY) throws Exception
    {
        // Pixel Y grows downward, so it is subtracted from the top: top 500, scale 2 and pixel 10
        // give 480. With no extent the pixel value is returned.
        STBounds TheExtent = GetExtent();
        double RefTop = PixelY;
        if (TheExtent != null)
        {
            RefTop = TheExtent.GetYMax();
            RefTop = RefTop - (PixelY * GetScaleY());
        }
        return(RefTop);
    }

    public final double GetRefWidthFromPixelWidth(double PixelWidth) throws Exception
    {
        // Pixel widths scale directly: 10 pixels at scale 2 is 20 units.
        double RefWidth = PixelWidth * GetScaleX();
        return(RefWidth);
    }

    public final double GetRefHeightFromPixelHeight(double PixelHeight) throws Exception
    {
        // Negated so a positive pixel height gives a negative reference height, matching stored
        // extents: 10 pixels at scale 2 gives -20.
        double RefHeight = -PixelHeight * GetScaleY();
        return(RefHeight);
    }

    public final STBounds GetRefFromPixel(STBounds TheBounds) throws Exception
    {
        // Converts each field separately; the input must not be null.
        STBounds TheOutput = new STBounds();
        TheOutput.SetXMin(GetRefXFromPixelX(TheBounds.GetXMin()));
        TheOutput.SetYMax(GetRefYFromPixelY(TheBounds.GetYMax()));
        TheOutput.SetWidth(GetRefWidthFromPixelWidth(TheBounds.GetWidth()));
        TheOutput.SetHeight(GetRefHeightFromPixelHeight(TheBounds.GetHeight()));
        return(TheOutput);
    }

    public final STBounds GetRefBounds() throws Exception
    {
        // The reference rectangle covered by the whole pixel area, from pixel (0, 0) over the full
        // pixel size.
        STBounds TheOutput = new STBounds();
        TheOutput.SetXMin(GetRefXFromPixelX(0));
        TheOutput.SetYMax(GetRefYFromPixelY(0));
        TheOutput.SetWidth(GetRefWidthFromPixelWidth(WidthInPixels));
        TheOutput.SetHeight(GetRefHeightFromPixelHeight(HeightInPixels));
        return(TheOutput);
    }

    public final double GetPixelXFromRefX(double RefX) throws Exception
    {
        // Inverse of GetRefXFromPixelX: (ref - left) / scale, so left 100, scale 2 and 120 give
        // pixel 10.
        double ScaleX = GetScaleX();
        STBounds TheExtent = GetBounds();
        double ExtentRefX = 0;
        if (TheExtent != null)
            ExtentRefX = TheExtent.GetXMin();
        return((RefX - ExtentRefX) / ScaleX);
    }

    public final double GetPixelYFromRefY(double RefY) throws Exception
    {
        // (top - ref) / scale, so larger reference Y lands higher on screen: top 500, scale 2 and
        // 480 give pixel 10.
        double ScaleY = GetScaleY();
        STBounds TheExtent = GetBounds();
        double ExtentRefY = 0;
        if (TheExtent != null)
            ExtentRefY = TheExtent.GetYMax();
        return((ExtentRefY - RefY) / ScaleY);
    }

    public final double GetPixelWidthFromRefWidth(double RefWidth) throws Exception
    {
        // Reference width over the scale: 20 units at scale 2 is 10 pixels.
        double ScaleX = GetScaleX();
        return(RefWidth / ScaleX);
    }

    public final double GetPixelHeightFromRefHeight(double RefHeight) throws Exception
    {
        // Negated so the usual negative reference heights give positive pixel heights: -20 at
        // scale 2 is 10.
        double ScaleY = GetScaleY();
        return(-RefHeight / ScaleY);
    }

    public final STBounds GetPixelFromRef(STBounds TheBounds) throws Exception
    {
        // Null input gives null; otherwise the top-left corner and size in pixels.
        STBounds TheOutput = null;
        if (TheBounds != null)
        {
            TheOutput = new STBounds();
            TheOutput.SetXMin(GetPixelXFromRefX(TheBounds.GetXMin()));
            TheOutput.SetYMax(GetPixelYFromRefY(TheBounds.GetYMax()));
            TheOutput.SetWidth(GetPixelWidthFromRefWidth(TheBounds.GetWidth()));
            TheOutput.SetHeight(GetPixelHeightFromRefHeight(TheBounds.GetHeight()));
        }
        return(TheOutput);
    }

    public final Rectangle2D.Double GetPixelRectangle2DFromRef(STBounds TheBounds) throws Exception
    {
        // The y field is the pixel row of the top edge, so a negative reference height gives a
        // positive pixel height ready for drawing.
        Rectangle2D.Double TheOutput = null;
        if (TheBounds != null)
        {
            TheOutput = new Rectangle2D.Double();
            TheOutput.x      = GetPixelXFromRefX(TheBounds.GetXMin());
            TheOutput.y      = GetPixelYFromRefY(TheBounds.GetYMax());
            TheOutput.width  = GetPixelWidthFromRefWidth(TheBounds.GetWidth());
            TheOutput.height = GetPixelHeightFromRefHeight(TheBounds.GetHeight());
        }
        return(TheOutput);
    }

    public final Rectangle2D.Double GetDoublePixelFromRef(STBounds TheBounds) throws Exception
    {
        // Same computation as GetPixelRectangle2DFromRef.
        Rectangle2D.Double TheOutput = null;
        if (TheBounds != null)
        {
            TheOutput = new Rectangle2D.Double();
            TheOutput.x      = GetPixelXFromRefX(TheBounds.GetXMin());
            TheOutput.y      = GetPixelYFromRefY(TheBounds.GetYMax());
            TheOutput.width  = GetPixelWidthFromRefWidth(TheBounds.GetWidth());
            TheOutput.height = GetPixelHeightFromRefHeight(TheBounds.GetHeight());
        }
        return(TheOutput);
    }

    public final void Close()
    {
        // Closes the panel but keeps the reference, unlike SetParent(null), which also drops it.
        if (ThePanel != null)
            ThePanel.Close();
    }

    public final void CheckPosition()
    {
    }

    public final void IncrementCheckPositionBlocks()
    {
    }

    public final void DecrementCheckPositionBlocks()
    {
    }

    @Override
    public final void IncrementRepaintBlocks()
    {
        // Each increment needs a matching DecrementRepaintBlocks; until the count is back at zero,
        // Repaint has no effect.
        NumRepaintBlocks++;
    }

    @Override
    public final void DecrementRepaintBlocks()
    {
        // Releases one block taken by IncrementRepaintBlocks.
        NumRepaintBlocks--;
        if (NumRepaintBlocks < 0)
        {
            int i = 12;
        }
    }

    public final void MakeFrameVisible() throws Exception
    {
        // With no panel, the application view is asked to add a frame for this view; if a panel is
        // attached by then, it is shown. With no application view the view stays without a panel.
        if (ThePanel == null)
        {
            STAppView TheView = STApp.GetAppView();
            if (TheView != null)
                TheView.AddFrameToView(this);
        }
        if (ThePanel != null)
        {
            ThePanel.SetVisible(true);
        }
    }

    public final void Repaint(STBounds TheBounds) throws Exception
    {
        // TheBounds is ignored; the whole panel is repainted.
        if ((ThePanel != null) && (NumRepaintBlocks == 0))
        {
            // The block is raised around the panel call, so any Repaint reached from inside the
            // panel's call returns at once instead of recursing.
            NeedsRepaint = true;
            NumRepaintBlocks++;
            ThePanel.Repaint();
            NumRepaintBlocks--;
        }
    }

    public void SetVisible(boolean Flag) throws Exception
    {
        // Only a show request creates a frame, and only when no panel exists and frame creation is
        // not blocked.
        if (Flag && (ThePanel == null) && !VisibleBlocked)
        {
            MakeFrameVisible();
        }
        if (ThePanel != null)
        {
            ThePanel.SetVisible(Flag);
            Repaint(null);
        }
        // Kept for reporting while there is no panel; GetVisible prefers the panel's state.
        Visible = Flag;
    }

    public boolean GetVisible()
    {
        boolean Result = Visible;
        // A panel's state overrides the stored flag, so a frame hidden elsewhere is reported as
        // hidden.
        if (ThePanel != null)
            Result = ThePanel.GetVisible();
        return(Result);
    }

    public static void SetVisibleBlocked(boolean New)
    {
        // Static, so it affects all views.
        VisibleBlocked = New;
    }

    public void SetNeedsRepaint(boolean New)
    {
        NeedsRepaint = New;
    }

    public Color GetBackgroundColor()
    {
        return(BackgroundColor);
    }

    public void SetBackgroundColor(Color New) throws Exception
    {
        // A full repaint shows the new background.
        BackgroundColor = New;
        Repaint(null);
    }

    /**
     * Paints the view using the given graphic context. The background is
     * filled first, then the parent item paints itself into this view.
     */
    public void Paint(Graphics2D New) throws Exception
    {
        STItem TheItem = (STItem)GetParent();
        // The context is stored for the parent's drawing calls, which reach it through the view; a
        // null context skips the background but still lets the parent paint.
        TheGraphics = New;

        if (TheGraphics != null)
        {
            // Pure stroke control and quality rendering favor exact geometry over speed.
            TheGraphics.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
            TheGraphics.setRenderingHint(RenderingHints.KEY_RENDERING,      RenderingHints.VALUE_RENDER_QUALITY);
            if (BackgroundColor != null)
            {
                TheGraphics.setColor(BackgroundColor);
                TheGraphics.fillRect(0, 0, (int)GetWidthInPixels(), (int)GetHeightInPixels());
            }
        }

        // The parent must grant its painting lock; if it does not, the parent is not painted and
        // there is nothing to unlock.
        if ((TheItem != null) && TheItem.LockForPainting())
        {
            try
            {
                // After the first failure this view never paints the parent again, since nothing
                // here resets the count; only that first exception reaches the caller.
                if (NumPaintErrors == 0)
                    TheItem.Paint(this);
            }
            catch (Exception e)
            {
                NumPaintErrors++;
                if (NumPaintErrors == 1)
                    throw e;          // Throw the error the first time around
            }
            finally
            {
                // Unlocked in finally, so a failing paint does not leave the parent locked.
                TheItem.UnlockFromPainting();
            }
        }
        else
        {
            int i = 21;
        }
        // Cleared even when nothing was drawn; not reached when the first error is rethrown.
        NeedsRepaint = false;
    }

    public Graphics2D GetGraphics()
    {
        return(TheGraphics);
    }

    public Shape SetClip(Shape TheShape)
    {
        Shape TheLastClip = null;
        if (TheGraphics != null)
        {
            TheLastClip = TheGraphics.getClip();
            // Without a clip (an image's graphics), the whole device area is returned so that
            // RestoreClip can take the new clip off again.
            if (TheLastClip == null) TheLastClip = TheGraphics.getDeviceConfiguration().getBounds();

            // Nested clips only narrow: the new shape is intersected with any existing clip. An
            // old clip at 0, 0 sized 100 by 100 and a new one at 50, 50 of the same size leave 50,
            // 50 sized 50 by 50. The returned shape is for RestoreClip.
            Shape TheOldClip = TheGraphics.getClip();
            if (TheOldClip != null)
            {
                Area TheOldArea = new Area(TheOldClip);
                Area TheNewArea = new Area(TheShape);
                TheNewArea.intersect(TheOldArea);
                TheShape = TheNewArea;
            }
            // With no existing clip the shape is used as given; without a context nothing is set
            // and null is returned.
            TheGraphics.setClip(TheShape);
        }
        return(TheLastClip);
    }

    public Shape SetupRefClip(STArea TheRefBorder) throws Exception
    {
        Shape ThePixelShape;
        Shape TheLastClip = null;
        if (TheRefBorder != null)
        {
            // GetShape with this view gives the border in pixels; a null border sets nothing and
            // returns null, which RestoreClip ignores.
            ThePixelShape = TheRefBorder.GetShape(this, 0);
            TheLastClip = SetClip(ThePixelShape);
        }
        return(TheLastClip);
    }

    public void RestoreClip(Shape TheLastClip)
    {
        // Null means SetClip or SetupRefClip changed nothing, so the current clip is left alone.
        if (TheLastClip != null)
        {
            if (TheGraphics != null)
                TheGraphics.setClip(TheLastClip);
            TheLastClip = null;
        }
    }

    public void SetGraphics(Graphics2D New)
    {
        TheGraphics = New;
    }

    public void SetImage(BufferedImage New)
    {
        // Each call takes a new graphics context from the image, and the drawing helpers then
        // paint into the image.
        TheImage = New;
        SetGraphics((Graphics2D)TheImage.getGraphics());
    }

    public BufferedImage GetImage()
    {
        return(TheImage);
    }
    
    public void SetCursor(Cursor New)
    {
        // Without a panel there is nothing to set the cursor on.
        if (ThePanel != null)
        {
            ThePanel.SetCursor(New);
        }
    }

    /*
    //===================================================
    // Methods for pixel projection.
    //===================================================
    */
    public boolean IsVisible(STBounds TheBounds) throws Exception
    {
        boolean Result = false;

        // True when the bounds overlap the current extent; no extent means not visible.
        STBounds TheExtent = GetExtent();
        if ((TheExtent != null) && TheExtent.Overlaps(TheBounds))
            Result = true;
        return(Result);
    }

    public boolean IsVisible(double RefX, double RefY, double RefZ, double Tolerance) throws Exception
    {
        boolean Result = false;

        // Tests a reference point within a tolerance against the extent; false with no extent.
        STBounds TheExtent = GetExtent();
        if ((TheExtent != null) && TheExtent.In(RefX, RefY, RefZ, Tolerance))
            Result = true;
        return(Result);
    }

    /*
    //===================================================
    // Methods for mouse events.
    //===================================================
    */
    public boolean MouseMoved(MouseEvent TheEvent) throws Exception
    {
        // Reports the reference position under the cursor in the application message and forwards
        // the event to the parent, undoing any modifier tool swap afterwards.
        boolean Used = false;
        int X = TheEvent.getX();
        int Y = TheEvent.getY();

        STTool OldTool = SwapTool(TheEvent);

        // The edge row and column at pixel 0 count as outside, as does anything at or past the
        // pixel size; outside, only the cursor is reset.
        if ((X > 0) && (Y > 0) && (X < WidthInPixels) && (Y < HeightInPixels))
        {
            STItem TheItem = (STItem)GetParent();
            
            double RefX = GetRefXFromPixelX(X);
            double RefY = GetRefYFromPixelY(Y);

            if (STApp.GetAppView() != null)
            {
                // Default text when the parent has no reference system.
                String TheMessage = "X=" + RefX + ", Y=" + RefY;   // used when there is no reference system

                try
                {
                    if (TheItem != null)
                    {
                        STSRS TheRefSystem = TheItem.GetRefSystem();
                        if (TheRefSystem != null)
                        {
                            // A projected system shows easting and northing truncated to whole
                            // units, and a scene adds longitude and latitude when its conversion
                            // lands in range: longitude in [-180, 180), latitude in [-90, 90].
                            // Without a projection the raw values are labeled longitude and
                            // latitude.
                            if (TheRefSystem.GetProjectionSystem() != null)
                            {
                                TheMessage = "East=" + (int)RefX + ", North=" + (int)RefY;
                                if (TheItem instanceof STScene)
                                {
                                    STScene TheScene = (STScene)TheItem;
                                    
                                    try
                                    {
                                        // Geographic conversion failures are swallowed so the
                                        // coordinate message still appears.
                                        double[] Geographic = TheScene.GetGeographic(RefX, RefY, true);
                                        if (Geographic != null)
                                        {
                                            double Longitude = Geographic[0];
                                            double Latitude  = Geographic[1];

                                            if ((Longitude >= -180) && (Longitude < 180) && (Latitude >= -90)  && (Latitude <= 90))
                                                TheMessage += " | Lon: "+STStringUtil.FormatDouble(Longitude, 12, 5) + 
                                                              ", Lat: "+STStringUtil.FormatDouble(Latitude, 12, 5);
                                        }
                                    }
                                    catch (Exception e) {}
                                }
                            }
                            else
                                TheMessage = "Longitude=" + RefX + ", Latitude=" + RefY;

                            // The reference system's name goes on its own line, after an HTML line
                            // break and a newline.
                            String TheName = TheRefSystem.toString();
                            if (TheName != null)
                                TheMessage += "<br>\n" + TheName;
                        }
                    }
                }
                catch (Exception e)
                {
                    throw e;
                }
                STApp.GetAppView().SetMessage(TheMessage);
            }


            // Forwarded to the parent only when inside the view area.
            if (TheItem != null)
                Used = TheItem.MouseMoved(this, TheEvent);
        }
        else
            SetCursor(Cursor.getDefaultCursor());

        // Restores the tool swapped in for this event, for inside and outside positions alike.
        if (OldTool != null)
            STApp.SetCurrentTool(OldTool);
        
        return(Used);
    }

    public boolean MousePressed(MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // Set before dispatch, so only presses that start in this view lead to drag and release
        // handling here.
        MousePressed = true;

        STTool OldTool = SwapTool(TheEvent);

        STItem TheItem = (STItem)GetParent();
        if (TheItem != null)
            Used = TheItem.MousePressed(this, TheEvent);

        if (OldTool != null)
            STApp.SetCurrentTool(OldTool);

        return(Used);
    }

    public boolean MouseDragged(MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        // Drags that did not start with a press in this view are ignored.
        if (MousePressed)
        {
            STTool OldTool = SwapTool(TheEvent);

            STItem TheItem = (STItem)GetParent();
            if (TheItem != null)
                Used = TheItem.MouseDragged(this, TheEvent);
            if (OldTool != null)
                STApp.SetCurrentTool(OldTool);
        }

        return(Used);
    }

    public boolean MouseReleased(MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        if (MousePressed)
        {
            // Cleared before dispatch, so the press, drag and release cycle ends even if the
            // parent throws.
            MousePressed = false;

            STTool SavedTool = SwapTool(TheEvent);

            STItem TheItem = (STItem)GetParent();
            if (TheItem != null)
                Used = TheItem.MouseReleased(this, TheEvent);

            if (SavedTool != null)
                STApp.SetCurrentTool(SavedTool);
        }
        return(Used);
    }

    public boolean MouseWheelMoved(MouseWheelEvent TheEvent) throws Exception
    {
        // Negative rotation zooms out and positive zooms in, one doubling or halving of the scale
        // per notch, each pushed as its own Back entry.
        int NumNotches = TheEvent.getWheelRotation();
        boolean Used = false;
        int MousePixelX = TheEvent.getX();
        int MousePixelY = TheEvent.getY();
        double MouseRefX = GetRefXFromPixelX(MousePixelX);
        double MouseRefY = GetRefYFromPixelY(MousePixelY);
        if (NumNotches < 0)
        {
            NumNotches = -NumNotches;
            for (int i = 0; i < NumNotches; i++)
                ZoomOut();
        }
        else
        if (NumNotches > 0)
        {
            for (int i = 0; i < NumNotches; i++)
                ZoomIn();
        }

        // Keep the reference point under the mouse at the same pixel position.
        double NewMouseRefWidth  = GetRefWidthFromPixelWidth(MousePixelX);
        double NewMouseRefHeight = GetRefHeightFromPixelHeight(MousePixelY);
        // Keeps the point under the cursor fixed: the new left edge is the old point minus the
        // cursor's pixel offset at the new scale. A point at x 300 under pixel 100, after zooming
        // to scale 0.5, gives left 250, and 250 + 100 * 0.5 = 300. For Y the height conversion is
        // negative, so the top lands above the point.
        double RefX = MouseRefX - NewMouseRefWidth;
        double RefY = MouseRefY - NewMouseRefHeight;

        // One more Back entry is pushed for the repositioning itself.
        PushZoom();
        STBounds TheExtent = GetExtent();
        if (TheExtent == null)
            TheExtent = new STBounds();
        // Applies the computed left and top edges; a null extent is replaced with a new bounds
        // object first.
        TheExtent.PositionXMin(RefX);
        TheExtent.PositionYMax(RefY);

        SetExtent(TheExtent, true);

        CheckPosition();
        if (ThePanel != null)
            ThePanel.UpdateScrollBars();
        Repaint(null);

        // The wheel event is always reported as unused.
        return(Used);
    }

    public boolean KeyPressed(KeyEvent TheEvent) throws Exception
    {
        boolean Used = false;

        STItem TheItem = (STItem)GetParent();
        // The parent handles the key first and must exist.
        Used = TheItem.KeyPressed(this, TheEvent);

        if (!Used)
        {
            char TheChar = TheEvent.getKeyChar();
        
            switch (TheChar)
            {
                default:
                {
                    // Only a default branch exists, so any key the parent leaves unused resets the
                    // cursor for the current tool.
                    STTool CurrentToolIndex = STApp.GetCurrentTool();
                    STItemContainer.SetCursorFromTool(this, CurrentToolIndex);
                    break;
                }
            }
        }
        return(Used);
    }

    public boolean KeyReleased(KeyEvent TheEvent) throws Exception
    {
        boolean Used = false;

        STItem TheItem = (STItem)GetParent();
        // Key releases go to the parent, which must exist.
        Used = TheItem.KeyReleased(this, TheEvent);

        if (!Used)
        {
            STApp.GetCurrentTool();
        }
        return(Used);
    }

    /*
    //===================================================
    // Methods for style coloring and fonts.
    //===================================================
    */
    public void SetPenColor(Color New) throws Exception
    {
        // Changes the pen color on the style object the view holds rather than on a copy, then
        // passes it through SetStyle so a locked color and the setup reset apply. With no style, a
        // fresh one is used.
        STStyle TheStyle = GetStyle();
        if (TheStyle == null)
            TheStyle = new STStyle();
        TheStyle.SetPenColor(New);
        SetStyle(TheStyle);
    }

    public void LockColor(Color New)
    {
        // Takes effect at the next SetStyle call; the current style keeps its colors until then.
        LockedColor = New;
    }

    public void UnlockColor()
    {
        // Also takes effect only at the next SetStyle call.
        LockedColor = null;
    }

    public void SetupOutline()
    {
        // Applies the pen once and clears the other two flags, since the context now holds outline
        // state; repeated outline draws skip the style call.
        if (!OutlineIsSetup)
        {
            OutlineIsSetup = true;
            FillIsSetup    = false;
            TextIsSetup    = false;
            CurrentStyle.SetupOutline(TheGraphics);
        }
    }

    public void SetupFill() throws Exception
    {
        // Fill setup is reapplied only when outline or text setup last wrote the context.
        if (!FillIsSetup)
        {
            OutlineIsSetup = false;
            FillIsSetup    = true;
            TextIsSetup    = false;
            
                                                   // Anchor the fill style to the reference origin.
            double PixelX = GetPixelXFromRefX(0);
            double PixelY = GetPixelYFromRefY(0);
            
            // The pixel position of reference (0, 0) is the fill anchor, so patterns of different
            // shapes line up with each other.
            CurrentStyle.SetupFill(TheGraphics, PixelX, PixelY);
        }
    }

    public void SetupText() throws Exception
    {
        if (!TextIsSetup)
        {
            OutlineIsSetup = false;
            FillIsSetup    = false;
            TextIsSetup    = true;
            // The font setup receives the current vertical scale along with the context.
            CurrentStyle.SetupFont(TheGraphics, GetScaleY());
        }
    }

    public void SaveTransform()
    {
        if (TheGraphics != null)
        {
            // The saved transform is reinstalled by RestoreTransform; a clone is set so later
            // changes work on a separate object.
            SavedTransform = TheGraphics.getTransform();
            AffineTransform NewTransform = (AffineTransform)SavedTransform.clone();
            TheGraphics.setTransform(NewTransform);
        }
    }

    public void Rotate(double Angle)
    {
        if (TheGraphics != null)
        {
            AffineTransform CurrentTransform = TheGraphics.getTransform();
            // Degrees are turned into radians, 90 becoming π/2; zero leaves the transform alone.
            // Rotation is about the current origin, so callers translate first.
            if (Angle != 0)
            {
                CurrentTransform.rotate(Angle * (2 * Math.PI) / 360);
                TheGraphics.setTransform(CurrentTransform);
            }
        }
    }

    public void Translate(double XOffset, double YOffset)
    {
        if (TheGraphics != null)
        {
            AffineTransform CurrentTransform = TheGraphics.getTransform();
            // Offsets are in the current transform's units, after any earlier rotation.
            CurrentTransform.translate(XOffset, YOffset);
            TheGraphics.setTransform(CurrentTransform);
        }
    }

    public void RestoreTransform() throws Exception
    {
        // The saved transform is not cleared, so repeated restores reuse it.
        if (SavedTransform == null)
            throw new STExceptionProgramming("Sorry, there is no transform to restore");

        if (TheGraphics != null)
        {
            TheGraphics.setTransform(SavedTransform);
        }
    }

    /*
    //===================================================
    // Utility methods for drawing shapes.
    // The shape parameters of the routines are
    // in screen coordinates (pixels).
    //===================================================
    */
    /**
     * Draws a line defined by its pixel endpoints.
     */
    public void DrawLine(double X1, double Y1, double X2, double Y2) throws Exception
    {
        // Goes through DrawShape, so nothing is drawn when the style has no pen.
        Line2D ThePath = new Line2D.Double(X1, Y1, X2, Y2);
        DrawShape(ThePath);
    }

    /**
     * Fills and draws the shape (which is in pixel coordinates).
     */
    public void PaintShape(Shape TheShape) throws Exception
    {
        // Fill first, so the outline stays on top.
        FillShape(TheShape);
        DrawShape(TheShape);
    }

    /**
     * Fills the given shape (which is in pixel coordinates).
     */
    public void FillShape(Shape TheShape) throws Exception
    {
        if (TheShape != null)
        {
            // A style shadow is drawn before the fill so it lies underneath.
            STStyleShadow TheShadow = CurrentStyle.GetShadow();
            if (TheShadow != null)
            {
                TheShadow.Draw2(this, TheShape, -1);
                // Drawing the shadow may change the stroke or paint, so the outline and fill
                // states are marked stale and the next DrawShape or fill reloads them.
                OutlineIsSetup = false; // No guaranteed state
                FillIsSetup    = false;
            }

            // Filled only when the style has a fill and a context exists.
            if (CurrentStyle.GetHasFill() && (TheGraphics != null))
            {
                SetupFill();
                TheGraphics.fill(TheShape);
                if (CurrentStyle.GetSymbol() != null)
                {
                }
            }
        }
    }

    public void DrawShape(Shape TheShape) throws Exception
    {
        // Draws only with a pen, a shape and a context; outline setup is reapplied only when
        // needed.
        if (CurrentStyle.GetHasPen() && (TheShape != null) && (TheGraphics != null))
        {
            SetupOutline();
            TheGraphics.draw(TheShape);
        }
    }

    /**
     * Draws a line through the two REFERENCE points.
     */
    public void DrawRefLine(double X1, double Y1, double X2, double Y2) throws Exception
    {
        // Both endpoints are converted from reference to pixel coordinates before drawing.
        X1 = GetPixelXFromRefX(X1);
        Y1 = GetPixelYFromRefY(Y1);
        X2 = GetPixelXFromRefX(X2);
        Y2 = GetPixelYFromRefY(Y2);
        Line2D ThePath = new Line2D.Double(X1, Y1, X2, Y2);
        DrawShape(ThePath);
    }

    /**
     * Fills the region defined by the reference points.
     *
     * @param      RefXs          - The set of X coordinates
     * @param      RefYs          - The set of Y coordinates
     * @param      RefZs          - The set of Z coordinates
     * @param      NumPoints      - The number of points in the RefXs and RefYs arrays
     * @param      Closed         - true if the last and first point need to be linked
     * @param      PixelTolerance - The minimum pixel size that a region can be to be drawn
     */
    public void FillRefLines(double[]  RefXs, double[]  RefYs, double[]  RefZs, int NumPoints, boolean Closed, double PixelTolerance) throws Exception
    {
        // The pixel tolerance becomes reference units through the horizontal scale: 2 pixels at
        // scale 0.5 is 1 unit.
        double RefTolerance = GetRefWidthFromPixelWidth(PixelTolerance);
        boolean BigEnough = true;
        // Two points or fewer are never filled.
        if (NumPoints <= 2)
            BigEnough = false;
        else
        if (BigEnough && (NumPoints == 3))
        {
            // Three points are skipped when both other X values lie within the tolerance of the
            // first, or both Y values do: X values 10, 10.5 and 10.9 with tolerance 1 are skipped.
            if ((Math.abs(RefXs[0] - RefXs[1]) < RefTolerance) && (Math.abs(RefXs[0] - RefXs[2]) < RefTolerance) ||
                (Math.abs(RefYs[0] - RefYs[1]) < RefTolerance) && (Math.abs(RefYs[0] - RefYs[2]) < RefTolerance))
                BigEnough = false;
        }
        else
        {
            // For more points the spans are taken over the whole arrays, not only the first
            // NumPoints. The shape is dropped when the X and Y spans are both within tolerance and
            // either there are no Z values or the Z span exceeds the tolerance; otherwise it is
            // filled.
            double[] MinMax  = STArrayUtil.FindMinMax(RefXs);
            if (Math.abs(MinMax[0] - MinMax[1]) <= RefTolerance)
            {
                MinMax = STArrayUtil.FindMinMax(RefYs);
                if (Math.abs(MinMax[0] - MinMax[1]) <= RefTolerance)
                {
                    if (RefZs != null)
                    {
                        MinMax = STArrayUtil.FindMinMax(RefZs);
                        if (!(Math.abs(MinMax[0] - MinMax[1]) <= RefTolerance))
                            BigEnough = false;
                    }
                    else
                        BigEnough = false;
                }
            }
        }

        if (BigEnough)
        {
            // Only shapes that passed the size test are converted and filled, shadow included.
            Shape PixelShape = STShapeUtil.GetPixelShapeFromRefCoordinates(this, RefXs, RefYs, NumPoints, Closed, PixelTolerance);
            FillShape(PixelShape);
        }
    }

    /**
     * Draws a shape which is composed of lines.
     *
     * @param      RefXs          - The set of X coordinates
     * @param      RefYs          - The set of Y coordinates
     * @param      RefZ           - The set of Z coordinates
     * @param      NumPoints      - The number of points in the RefXs and RefYs arrays
     * @param      Closed         - true if the last and first point need to be linked
     * @param      PixelTolerance - The minimum pixel size that a region can be to be drawn
     */
    public void DrawRefLines(double[]  RefXs, double[]  RefYs, double[] RefZ, int NumPoints, boolean Closed, double PixelTolerance) throws Exception
    {
        // No size test here; the pixel tolerance goes to the shape builder and Z values are not
        // consulted.
        Shape PixelShape = STShapeUtil.GetPixelShapeFromRefCoordinates(this, RefXs, RefYs, NumPoints, Closed, PixelTolerance);
        DrawShape(PixelShape);
    }

    public void PaintRefLines(double[]  RefXs, double[]  RefYs, double[] RefZ, int NumPoints, boolean Closed, double PixelTolerance) throws Exception
    {
        // Outline before fill here, the reverse of PaintShape.
        Shape PixelShape = STShapeUtil.GetPixelShapeFromRefCoordinates(this, RefXs, RefYs, NumPoints, Closed, PixelTolerance);
        DrawShape(PixelShape);
        FillShape(PixelShape);
    }

    /**
     * Fills a region described by the reference points. The routine assumes
     * the region is convex.
     *
     * @param      RefXs          - The set of X coordinates
     * @param      RefYs          - The set of Y coordinates
     * @param      RefZs          - The set of Z coordinates
     * @param      NumPoints      - The number of points in the RefXs and RefYs arrays
     * @param      PixelTolerance - The minimum pixel size that a region can be to be drawn
     */
    public void FillRefConvexPolygon(double[] RefXs, double[] RefYs, double[] RefZs, int NumPoints, double PixelTolerance) throws Exception
    {
        // Fills directly with the style fill, without the shadow FillShape draws; the polygon is
        // always closed.
        if (CurrentStyle.GetHasFill() && (TheGraphics != null))
        {
            SetupFill();
            Shape TheShape = STShapeUtil.GetPixelShapeFromRefCoordinates(this, RefXs, RefYs, NumPoints, true, PixelTolerance);
            TheGraphics.fill(TheShape);
        }
    }

    public void PaintRefBounds(STBounds TheBounds) throws Exception
    {
        // Outline before fill, as in PaintRefLines.
        DrawRefBounds(TheBounds);
        FillRefBounds(TheBounds);
    }

    /**
     * Draws a rectangle through the given reference points.
     */
    public void DrawRefBounds(STBounds TheBounds) throws Exception
    {
        // Checked here as well as in DrawShape, so no rectangle is built without a pen.
        if (CurrentStyle.GetHasPen())
        {
            Rectangle2D TheRect = GetPixelRectangle2DFromRef(TheBounds);
            DrawShape(TheRect);
        }
    }

    /**
     * Fills a rectangle through the given reference points.
     */
    public void FillRefBounds(STBounds TheBounds) throws Exception
    {
        // Checked here so no rectangle is built without a fill.
        if (CurrentStyle.GetHasFill())
        {
            Rectangle2D TheRect = GetPixelRectangle2DFromRef(TheBounds);
            FillShape(TheRect);
        }
    }

    public void FillRefBounds(STBounds TheBounds, int PixelPad) throws Exception
    {
        if (CurrentStyle.GetHasFill())
        {
            // Pads only the pixel width and height, leaving the corner in place: a 10 by 10
            // rectangle with pad 1 becomes 11 by 11.
            Rectangle2D.Double TheRect = GetPixelRectangle2DFromRef(TheBounds);
            TheRect.width  += PixelPad;
            TheRect.height += PixelPad;
            FillShape(TheRect);
        }
    }

    public void FillRefArea(STArea TheRefArea) throws Exception
    {
        int SubareaIndex;
        // An area with subareas is filled through them recursively; only leaf areas that are
        // closed and overlap the extent are painted.
        if ((TheRefArea != null) && (TheRefArea.GetMaxSubareas() > 0))
        {
            for (SubareaIndex = 0; SubareaIndex < TheRefArea.GetMaxSubareas(); SubareaIndex++)
            {
                STArea TheRegion = TheRefArea.GetSubarea(SubareaIndex);
                if (TheRegion != null)
                    FillRefArea(TheRegion);
            }
        }
        else
        if ((TheRefArea != null) && (TheRefArea.GetClosed()) && IsVisible(TheRefArea.GetBounds()))
        {
            STStyle TheStyle = GetStyle();
            // A symbol image fills the area as a texture set straight on the context, bypassing
            // SetupFill and the shadow.
            if (TheStyle.GetSymbolImage() != null)
            {
                // Fill with the symbol image as a texture. GetShape gives the outline in pixels.
                Shape PixelShape    = TheRefArea.GetShape(this, 0);
                STBounds TheRefBounds = TheRefArea.GetBounds();

                double SymbolWidthFactor  = TheStyle.GetSymbolWidthFactor();
                double SymbolHeightFactor = TheStyle.GetSymbolHeightFactor();
                
                // The texture tile is positioned at the area's reference corner, sized by the
                // symbol width and height factors in reference units, and turned into pixels.
                Rectangle2D.Double TheRectangle = GetPixelRectangle2DFromRef(new STBounds(TheRefBounds.GetXMin(), TheRefBounds.GetYMax(),
                                                                         SymbolWidthFactor, -SymbolHeightFactor));
                // TexturePaint repeats the image in tiles the size of TheRectangle, starting from
                // its corner.
                TexturePaint TheTexture = new TexturePaint(TheStyle.GetSymbolImage(), TheRectangle);
                TheGraphics.setPaint(TheTexture);

                TheGraphics.fill(PixelShape);
            }
            else
            {
                STBounds TheAreaBounds = TheRefArea.GetBounds();
                
                if (TheRefArea.GetClosed() && IsVisible(TheAreaBounds))
                {
                    // Without a symbol image, the pixel outline from GetShape with argument 2 is
                    // filled through FillShape, shadow included.
                    Shape TheShape = TheRefArea.GetShape(this, 2);
                    if (TheShape != null)
                        FillShape(TheShape);
                }
            }
        }
    }

    public void DrawRefArea(STArea TheRefVectors, int PixelTolerance) throws Exception
    {
        // Drawn only with a context and when the bounds overlap the extent; subareas recurse,
        // otherwise the leaf's coordinate arrays are drawn as lines.
        if ((TheRefVectors != null) && (TheGraphics != null) && IsVisible(TheRefVectors.GetBounds()))
        {
            if (TheRefVectors.GetMaxSubareas() > 0)
            {
                for (int RegionIndex = 0; RegionIndex < TheRefVectors.GetMaxSubareas(); RegionIndex++)
                {
                    STArea TheRegion = TheRefVectors.GetSubarea(RegionIndex);
                    if (TheRegion != null)
                        DrawRefArea(TheRegion, PixelTolerance);
                }
            }
            else
            {
                STBounds TheAreaBounds = TheRefVectors.GetBounds();
                if ((TheAreaBounds != null) && IsVisible(TheAreaBounds))
                {
                    double[] Xs = TheRefVectors.GetCoordinateValues(0, 0);
                    double[] Ys = TheRefVectors.GetCoordinateValues(0, 1);
                    // The point count is the length of the X array.
                    DrawRefLines(Xs, Ys, null, Xs.length, TheRefVectors.GetClosed(), PixelTolerance);
                }
            }
        }
    }

    public void PaintRefArea(STArea TheRegion, int PixelTolerance) throws Exception
    {
        // Fill first, then the outline on top.
        FillRefArea(TheRegion);
        DrawRefArea(TheRegion, PixelTolerance);
    }

    public void PaintRaster(STRaster TheRaster) throws Exception
    {
    }

    /*
    //===============================================================
    // Methods for drawing and measuring text.
    //===============================================================
    */
    public STBounds GetRefBounds(String Text) throws Exception
    {
        STBounds TheRefBounds = null;
        // Measures the text with the style's font in pixels and converts to reference units. The
        // result is relative to the text origin: XMin holds the horizontal offset, YMax the
        // ascent, and width and height come from the converted box.
        SetupText();

        Rectangle2D TheBounds = CurrentStyle.GetBounds(GetScaleY(), GetGraphics(), Text);
        if (TheBounds != null)
        {
            double PixelXOffset = TheBounds.getX();
            double PixelAscent = TheBounds.getY();

            TheRefBounds = GetRefFromPixel(new STBounds(TheBounds));

            double RefXOffset = GetRefWidthFromPixelWidth(PixelXOffset);
            // The ascent is converted as a height, which flips its sign: a pixel top of -12 at
            // scale 0.5 becomes 6 reference units.
            double RefAscent = GetRefHeightFromPixelHeight(PixelAscent);
            double Width = TheRefBounds.GetWidth();
            double Height = TheRefBounds.GetHeight();
            TheRefBounds = new STBounds(RefXOffset, RefAscent, Width, Height);
        }
        return(TheRefBounds);
    }

    public STBounds GetRefVerticalBounds(String Text) throws Exception
    {
        STBounds TheRefBounds = null;
        // Same conversion as GetRefBounds, built on the style's vertical text bounds.
        SetupText();
        Rectangle2D TheBounds = CurrentStyle.GetVerticalBounds(GetScaleY(), GetGraphics(), Text);
        if (TheBounds != null)
        {
            double PixelXOffset = TheBounds.getX();
            double PixelAscent = TheBounds.getY();

            TheRefBounds = GetRefFromPixel(new STBounds(TheBounds));

            double RefXOffset = GetRefWidthFromPixelWidth(PixelXOffset);
            double RefAscent = GetRefHeightFromPixelHeight(PixelAscent);
            double Width = TheRefBounds.GetWidth();
            double Height = TheRefBounds.GetWidth();
            TheRefBounds.SetXMin(RefXOffset);
            TheRefBounds.SetYMax(RefAscent);
            TheRefBounds = new STBounds(RefXOffset, RefAscent, Width, Height);
        }
        return(TheRefBounds);
    }

    public void PaintGlyphShadow(Shape outline, double PixelLeft, double PixelBaseLine, double PixelHeight) throws Exception
    {
        if (TheGraphics != null)
        {
            // Moves the origin to the glyph position, draws the font shadow of the outline there,
            // then moves back by the same offset on the same transform.
            AffineTransform TheTransform = TheGraphics.getTransform();
            TheTransform.translate(PixelLeft, PixelBaseLine);
            TheGraphics.setTransform(TheTransform);

            if (CurrentStyle.GetFontShadow() != null)
            {
                STStyleShadow FontShadow = CurrentStyle.GetFontShadow();
                
                // Time spent drawing the shadow is added to the static total.
                double startTime = STSystemUtil.GetSeconds() ;
                FontShadow.Draw2(this, outline, PixelHeight);
                double stopTime = STSystemUtil.GetSeconds();

                ShadowPaintTime = ShadowPaintTime + (stopTime - startTime);
            }

            TheTransform.translate(-PixelLeft, -PixelBaseLine);
            TheGraphics.setTransform(TheTransform);
        }
    }

    public void PaintGlyphOutline(Shape outline, double PixelLeft, double PixelBaseLine, double PixelHeight)
    {
        if (TheGraphics != null)
        {
            // The outline is filled in the font color, and an outline stroke is added only when
            // the style has a font outline; the origin shift is undone afterwards.
            AffineTransform TheTransform = TheGraphics.getTransform();
            TheTransform.translate(PixelLeft, PixelBaseLine);
            TheGraphics.setTransform(TheTransform);

            TheGraphics.setColor(CurrentStyle.GetFontColor());
            TheGraphics.fill(outline);
            if (CurrentStyle.GetFontOutline() != null)
            {
                CurrentStyle.SetupFontOutline(TheGraphics);
                TheGraphics.draw(outline);
            }

            TheTransform.translate(-PixelLeft, -PixelBaseLine);
            TheGraphics.setTransform(TheTransform);
        }
    }

    public void PaintGlyph(Shape TheGlyphOutline, double PixelLeft, double PixelBaseLine, double PixelHeight) throws Exception
    {
        // Shadow first so the glyph covers it.
        PaintGlyphShadow(TheGlyphOutline, PixelLeft, PixelBaseLine, PixelHeight); 
        PaintGlyphOutline(TheGlyphOutline, PixelLeft, PixelBaseLine, PixelHeight);
    }

    /**
     * Paints the given text at the specified pixel position.
     */
    public void PaintText(String Text, double PixelLeft, double PixelBaseLine) throws Exception
    {
        // Font setup comes first so the context holds the style's font.
        SetupText();
        if (TheGraphics != null)
        {
            // With an outline or shadow, the text becomes a shape from the current font and render
            // context and is painted as a glyph at the pixel position; otherwise it is drawn
            // directly at rounded pixel coordinates.
            if (((CurrentStyle.GetFontOutline() != null) && CurrentStyle.GetFontOutline().GetHasOutline()) ||
                ((CurrentStyle.GetFontShadow() != null)  && CurrentStyle.GetFontShadow().GetHasShadow()))
            {
                FontRenderContext frc = TheGraphics.getFontRenderContext();
                Font f = TheGraphics.getFont();
                TextLayout textTl   = new TextLayout(Text, f, frc);

                Shape outline = textTl.getOutline(null);
                PaintGlyph(outline, PixelLeft, PixelBaseLine, -1);
            }
            else
                TheGraphics.drawString(Text, STBase.Round(PixelLeft), STBase.Round(PixelBaseLine));
        }
    }

    /**
     * Paints the given text at the specified reference position.
     */
    public void PaintTextWithRef(String Text, double Left, double BaseLine) throws Exception
    {
        // Nothing is drawn when the style has no font.
        if (CurrentStyle.GetHasFont())
        {
            SetupText();
            double PixelLeft = GetPixelXFromRefX(Left);
            double PixelBaseLine = GetPixelYFromRefY(BaseLine);
            PaintText(Text, PixelLeft, PixelBaseLine);
        }
    }

    /**
     * Paints the given text centered at the given reference position.
     */
    public void PaintTextWithRefCenter(String Text, double CenterRefX, double CenterRefY) throws Exception
    {
        if (CurrentStyle.GetHasFont())
        {
            // Uses the origin-relative bounds: the top sits half the negative height above the
            // center, and the baseline the ascent below the top. Center Y 100, height -8 and
            // ascent 6 give top 104 and baseline 98.
            STBounds RefBounds = GetRefBounds(Text);
            if (RefBounds != null)
            {
                double RefAscent    = RefBounds.GetYMax();
                double RefLeft       = CenterRefX - (RefBounds.GetWidth() / 2);
                double RefTop     = CenterRefY - (RefBounds.GetHeight() / 2);
                PaintTextWithRef(Text, RefLeft, RefTop - RefAscent);
            }
        }
    }

    /**
     * Centers the text at the given reference position. If the style pen is
     * enabled then the bounds rectangle for the text is drawn.
     */
    public void PaintLabelWithRefCenter(double CenterRefX, double CenterRefY, String Text, double Angle) throws Exception
    {
        // Draws the box as well.
        PaintLabelWithRefCenter(CenterRefX, CenterRefY, Text, Angle, true);
    }

    public void PaintLabelWithRefCenter(double CenterRefX, double CenterRefY, String Text, double Angle, boolean PaintShape) throws Exception
    {
        // Nothing happens when the text has no bounds.
        STBounds RefBounds = GetRefBounds(Text);
        if (RefBounds != null)
        {
            double RefWidth     = RefBounds.GetWidth();
            double RefHeight    = RefBounds.GetHeight();
            double RefAscent    = RefBounds.GetYMax();

            double TextPixelWidth = GetPixelWidthFromRefWidth(RefWidth);
            double TextPixelHeight = GetPixelHeightFromRefHeight(RefHeight);
            double PixelAscent = GetPixelHeightFromRefHeight(RefAscent);

            // Padding is in reference units when the font size is, otherwise it is a pixel value
            // converted first. It widens the box on both sides; the height is negative, so
            // subtracting grows it: width 20, height -8 and padding 1 give 22 by -10.
            double Padding = CurrentStyle.GetPadding();
            if (!GetStyle().GetFontSizeInRefUnits())
                Padding = GetRefWidthFromPixelWidth(Padding);
            RefWidth += 2 * Padding;
            RefHeight -= 2 * Padding;

            double RefLeft       = CenterRefX - (RefWidth / 2);
            double RefTop     = CenterRefY - (RefHeight / 2);
            STBounds TheTotalBounds = new STBounds(RefLeft, RefTop, RefWidth, RefHeight);

            // TheTotalBounds now is the area that is the final centered text plus the
            // boundary area for the text.
            Rectangle2D PixelBounds = GetPixelRectangle2DFromRef(TheTotalBounds);
            // Saved before the translate and rotate below and restored at the end, so later
            // drawing is unaffected.
            SaveTransform();

            // Translate the text so that our rotation will be around this total area.
            // Rotate
            // Then shift the rectangle to be centered at the origin so the text will be
            // centered at the given position.
            Translate((PixelBounds.getX() + (PixelBounds.getWidth() / 2)), (PixelBounds.getY() + (PixelBounds.getHeight() / 2)));

            // The box is moved so its center sits at the new origin; rotation then
            // turns label and box together around that point.
            PixelBounds.setRect(-PixelBounds.getWidth() / 2, -PixelBounds.getHeight() / 2, PixelBounds.getWidth(), PixelBounds.getHeight());

            // The angle is in degrees; box and text turn together about the label center.
            Rotate(Angle);
            if (PaintShape)
                PaintShape(PixelBounds);

            // This moves our text back to the coordinate system that was set up
            // by PixelBounds, then we center the text and paint it there.
            // Then we shift back to the original coordinate system.
            double PixelLeft = PixelBounds.getX() + (PixelBounds.getWidth() / 2) - (TextPixelWidth / 2);
            // The box is centered at the origin, so the center terms are zero and the baseline is
            // half the text height above center minus the pixel ascent. A text height of 16 and a
            // pixel ascent of -12 put the baseline 4 pixels below center.
            double PixelBaseLine = PixelBounds.getY() + (PixelBounds.getHeight() / 2) - (TextPixelHeight / 2) - PixelAscent;
            PaintText(Text, PixelLeft, PixelBaseLine);
            
            // Returns the context to the transform saved above.
            RestoreTransform();
        }
    }

    /**
     * Paints the text centered in the given reference bounds, rotated by
     * the given angle.
     */
    public void PaintLabelWithRefBounds(String Text, STBounds TheRect, double Angle) throws Exception
    {
        // Centers the label in the bounds; the box is drawn as well.
        double X = TheRect.GetCenterX();
        double Y = TheRect.GetCenterY();
        PaintLabelWithRefCenter(X, Y, Text, Angle);
    }


    /*
    //===============================================================
    // Methods for drawing symbols.
    //===============================================================
    */
    public void PaintRefHandle(double RefX, double RefY, double RefZ, boolean Selected) throws Exception
    {
        // Converts the reference point to pixels; Z is not used.
        double PixelX = GetPixelXFromRefX(RefX);
        double PixelY = GetPixelYFromRefY(RefY);
        PaintHandle(PixelX, PixelY, Selected);
    }

    public void PaintHandle(double PixelX1, double PixelY1, boolean Selected)
    {
        // Handles appear only on screen output with a context: a white 8-pixel circle centered on
        // the point, outlined in black.
        if ((Target == TARGET.SCREEN) && (TheGraphics != null))
        {
            Ellipse2D.Double TheOval = new Ellipse2D.Double();
            TheOval.x      = PixelX1 - 4;
            TheOval.y      = PixelY1 - 4;
            TheOval.width  = 8;
            TheOval.height = 8;

            TheGraphics.setStroke(STStyleOutline.TheSolidStroke);
            TheGraphics.setColor(new Color(255, 255, 255));
            TheGraphics.fill(TheOval);
            TheGraphics.setStroke(STStyleOutline.TheThinStroke);
            TheGraphics.setColor(new Color(0, 0, 0));
            TheGraphics.draw(TheOval);
            // Stroke and color were written directly, so the style setup is marked stale.
            ResetSetup();
        }
    }

    /**
     * Fills a mark of the given type centered at the given pixel position.
     * Marks of 2 pixels or less are not filled.
     */
    public void FillMark(STPolyUtil.MARK_TYPE MarkType, double PixelMarkSize, double CenterPixelX, double CenterPixelY) throws Exception
    {
        // Nothing is filled at 2 pixels or less, or without a context.
        if ((TheGraphics != null) && (PixelMarkSize > 2.0))
        {
            Shape TheShape = null;
            double[][] Points;

            Points = null;
            SetupFill();
            switch (MarkType)
            {
                // Circle and square use integer calls at rounded pixel values, so size 10 at (50,
                // 50) fills the square at 45, 45 sized 10 by 10. Other types get a polygon from
                // STPolyUtil.
                case    CIRCLE:     {
                                        TheGraphics.fillOval(STBase.Round(CenterPixelX - PixelMarkSize / 2),
                                                             STBase.Round(CenterPixelY - PixelMarkSize / 2),
                                                             STBase.Round(PixelMarkSize),
                                                             STBase.Round(PixelMarkSize));
                                        break;
                                    }
                case    SQUARE:     {
                                        TheGraphics.fillRect(STBase.Round(CenterPixelX - PixelMarkSize / 2),
                                                             STBase.Round(CenterPixelY - PixelMarkSize / 2),
                                                             STBase.Round(PixelMarkSize),
                                                             STBase.Round(PixelMarkSize));
                                        break;
                                    }
                default:            {
                                        Points  = STPolyUtil.GetMarkPolygon(MarkType, PixelMarkSize, CenterPixelX, CenterPixelY);
                                        break;
                                    }
            }

            if (Points != null)
            {
                // Points holds X values in row 0 and Y values in row 1; the polygon is closed.
                TheShape = STShapeUtil.GetShape(Points[0], Points[1], Points[0].length, true, 0);
                TheGraphics.fill(TheShape);
            }
        }
    }

    public void DrawMark(STPolyUtil.MARK_TYPE MarkType, double PixelMarkSize, double CenterPixelX, double CenterPixelY) throws Exception
    {
        if (TheGraphics != null)
        {
            // Small marks become a one-pixel diagonal line through DrawLine, which needs a pen.
            if (PixelMarkSize <= 2.0)
                DrawLine(CenterPixelX, CenterPixelY, CenterPixelX + 1, CenterPixelY + 1);
            else
            {
                Shape TheShape = null;

                // Outline setup is done once for whichever branch follows.
                SetupOutline();

                double[][] Points  = null;
                switch (MarkType)
                {
                    case    CIRCLE:     {
                                            TheGraphics.drawOval(STBase.Round(CenterPixelX - PixelMarkSize / 2),
                                                                 STBase.Round(CenterPixelY - PixelMarkSize / 2),
                                                                 STBase.Round(PixelMarkSize),
                                                                 STBase.Round(PixelMarkSize));
                                            break;
                                        }
                    case    SQUARE:     {
                                            TheGraphics.drawRect(STBase.Round(CenterPixelX - PixelMarkSize / 2),
                                                                 STBase.Round(CenterPixelY - PixelMarkSize / 2),
                                                                 STBase.Round(PixelMarkSize),
                                                                 STBase.Round(PixelMarkSize));
                                            break;
                                        }
                    default:            {
                                            Points  = STPolyUtil.GetMarkPolygon(MarkType, PixelMarkSize, CenterPixelX, CenterPixelY);
                                            break;
                                        }
                }

                if (Points != null)
                {
                    TheShape = STShapeUtil.GetShape(Points[0], Points[1], Points[0].length, true, 0);
                    TheGraphics.draw(TheShape);
                }
            }
        }
    }

    /**
     * Fills and draws a mark at the given pixel position. Marks of 2 pixels
     * or less are not filled and are drawn as a line to the adjacent pixel.
     */
    public void PaintMark(STPolyUtil.MARK_TYPE MarkType, double PixelMarkSize, double CenterPixelX, double CenterPixelY) throws Exception
    {
        // Fill only above 2 pixels and with a style fill; the outline follows on top when there is
        // a pen.
        if (PixelMarkSize > 2)
        {
            if ((CurrentStyle != null) && CurrentStyle.GetHasFill())
            {
                FillMark(MarkType, PixelMarkSize, CenterPixelX, CenterPixelY);
            }
        }
        if ((CurrentStyle != null) && CurrentStyle.GetHasPen())
        {
            DrawMark(MarkType, PixelMarkSize, CenterPixelX, CenterPixelY);
        }
    }

    public void PaintRefMark(STPolyUtil.MARK_TYPE MarkType, double RefMarkSize, double RefX, double RefY, double RefZ) throws Exception
    {
        double PixelX = GetPixelXFromRefX(RefX);
        double PixelY = GetPixelYFromRefY(RefY);
        
        // Mark size converts by the horizontal scale and is at least one pixel: size 3 at scale
        // 0.5 is 6 pixels, and 0.2 at scale 1 is raised to 1.
        double PixelMarkSize = GetPixelWidthFromRefWidth(RefMarkSize);
        if (PixelMarkSize < 1)
            PixelMarkSize = 1;

        PaintMark(MarkType, PixelMarkSize, PixelX, PixelY);
    }

    public void ShowPopupMenu(JPopupMenu TheMenu, int X, int Y)
    {
        // The panel must be a Component; the menu appears 5 pixels right and 30 down from the
        // given point.
        TheMenu.show((Component)GetPanelView(), X + 5, Y + 30);
    }

    public void PopPosition() throws Exception
    {
        // Restores the most recent saved extent and repaints; an empty stack does nothing. The
        // restored extent is not pushed again, and it passes through SetExtent, so aspect handling
        // applies.
        if (!PushPosition.empty())
        {
            double[] Temp = (double[])PushPosition.pop();
            STBounds TheExtent = new STBounds(Temp[0], Temp[1], Temp[2], Temp[3]);
            SetExtent(TheExtent);
            Repaint(null);
        }
    }                
}
