package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemRepeater;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * <p>This class is the base class for all symbol classes </p>
 */
public class STSymbol extends STItemContainer {

    protected static int HOT_SPOT_PIXEL_SIZE=16;
    public enum TYPE { FILL, MARK, LINE, STACK }
    private TYPE SymbolType = TYPE.MARK;
    private Image TheIcon = null;

    /**
     * Clones the symbol
     * @return The new symbol
     */
    @Override
    public STSymbol clone() {
        // Returns null if cloning fails, after reporting the error.
        STSymbol TheClone = null;
        try {
            TheClone = (STSymbol)super.clone();
        } catch (Exception e) {
            STReport.Error(e);
        }
        return TheClone;
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STSymbol");
        TheWriter.Write("SymbolType", SymbolType);
        TheWriter.CloseObject();
    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STSymbol");
        if (MyNode != null) {
            // Keeps the current type when the node or key is missing, so older data without this
            // object still loads.
            SymbolType = (TYPE)MyNode.Get("SymbolType", SymbolType);
        }
    }

    /**
     * Writes the settings for the symbol to properties
     */
    public void GetProperties(STProperties TheSettings) throws Exception{
        super.GetProperties(TheSettings);
        // MARK is the default and is not written; SetProperties falls back to the current type
        // when the key is absent.
        if (SymbolType != TYPE.MARK) TheSettings.Add(STSymbol.class, "SymbolType", SymbolType.name());
    }
    /**
     * Loads settings for the symbol from properties
     */
    public void SetProperties(STProperties TheSettings) throws Exception {
        super.SetProperties(TheSettings);
        // valueOf throws if the stored name does not match a TYPE constant.
        SymbolType = TYPE.valueOf(
        TheSettings.Get(STSymbol.class, "SymbolType",
                SymbolType.name()));
    }
    /**
     * Allows any items or views to be added
     */
    public boolean AllowContent(Class TheContent) {
        // Views and items are accepted; any other class is refused.
        boolean Allow = false;
        if (STView.class.isAssignableFrom(TheContent)) Allow = true;
        if (STItem.class.isAssignableFrom(TheContent)) Allow = true;
        return Allow;
    }
    /**
     * Adds the default settings panels
     * @param TheDialog The dialog to add the settings to
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        super.AddSettingsPanels(TheDialog);
    }
    /**
     * Returns an icon (image) based on the symbol contents. Used for the tree
     */
    @Override
    public Image GetTreeIcon(int HeightInPixels) throws Exception {
        // Cached until ResetTreeIcon clears it; a square image of TREE_ICON_WIDTH is used and the
        // requested height is ignored.
        if (TheIcon == null) TheIcon = GetImage(TREE_ICON_WIDTH, TREE_ICON_WIDTH, false);
        return TheIcon;
    }
    @Override
    protected void ResetTreeIcon() {
        TheIcon = null;
        super.ResetTreeIcon();
    }
    /**
     * Gets an item repeater
     */
    public STItemRepeater GetItemRepeater() throws Exception {
        return new STItemRepeater();
    }
    public BufferedImage GetImage(int WidthInPixel, int HeightInPixels, boolean AllowBGR) throws
            Exception{
        BufferedImage TheImage = null;
        boolean RenderingThis = false;
        STStyle TheStyle = GetStyle();
        // Detach this symbol from its own style while rendering it
        if (TheStyle != null) {
            // A symbol drawn with a style that refers back to itself would recurse while rendering
            // its own image; the link is cut for the duration and restored after.
            if (TheStyle.GetSymbol() == this) {
                TheStyle.SetSymbol(null);
                RenderingThis = true;
            }
        }
        TheImage = super.GetImage(WidthInPixel, HeightInPixels, AllowBGR);
        // Reached only if rendering does not throw; on an exception the style stays detached.
        if (RenderingThis) TheStyle.SetSymbol(this);
        return TheImage;
    }
    /**
     * Clears the cached icon first so the tree shows the symbol's current contents.
     */
    public void RepaintViews() throws Exception {
        ResetTreeIcon();
        super.RepaintViews();
    }

    /**
     * Handles the mouse move.
     * @param TheView The view that made the callback
     * @param TheEvent The mouse event
     * @return If used, then true is returned
     */
    public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        if (GetEditing()) {

        }
        if (!Used) Used = super.MouseMoved(TheView, TheEvent);
        return Used;
    }
    /**
     * Handles the mouse press event.
     * @param TheView The view that made the callback
     * @param TheEvent The mouse event
     * @return If used, then true is returned
     */
    public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        double PixelWidth = 8.0d;
        double RefWidth = TheView.GetRefWidthFromPixelWidth(PixelWidth);
        if (!Used) Used = super.MousePressed(TheView, TheEvent);
        return Used;
    }
    /**
     * Handles the mouse drag event
     * @param TheView The view that called back
     * @param TheEvent The mouse event
     * @return Returns true if anything was done with the event
     */
    public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
        double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
        if (!Used) Used = super.MouseDragged(TheView, TheEvent);
        return Used;
    }
    public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        if (!Used) Used = super.MouseReleased(TheView, TheEvent);
        return Used;
    }
    public void PaintHandles(STView TheView) throws Exception {
        super.PaintHandles(TheView);
        if (GetEditing()) {

        }
    }
    /**
     * Set the style for the symbol
     */
    public void SetStyle(STStyle.USING_STYLE UsingStyle, STStyle New) throws Exception{
        RepaintTree();
        super.SetStyle(UsingStyle, New);
    }
    /**
     * The base contructor for the symbol. Don't use this, call the contructor for
     * a specific symbol.
     */
    public STSymbol() throws Exception {
        SetUserCanMove(false);
        SetExtentType(STItemBox.EXTENT.SPECIFIED);
        // Default extent one unit square centred on the origin, height stored negative.
        SetExtent(new STBounds(-0.5d, .5d, 1d, -1d));
    }
    /**
     * Set the type of the symbol.
     */
    public void SetType2(TYPE New) throws Exception {
        SymbolType = New;
    }
    /**
     * Creates a new blank symbol
     */
    static public STSymbol NewSymbol(TYPE Type) throws Exception {
        // Each TYPE maps to one subclass; a constant added without a case here yields null.
        STSymbol TheMark = null;
        switch(Type) {
            case FILL:
                TheMark = new STSymbolFill();
                break;
            case LINE:
                TheMark = new STSymbolLine();
                break;
            case MARK:
                TheMark = new STSymbolMark();
                break;
            case STACK:
                TheMark = new STSymbolStack();
                break;
        }
        return TheMark;
    }
}
