/*
 * Holds one set of drawing settings: a pen outline, a fill that is a solid color, a two-color
 * gradient or a texture image, text settings with their own outline and shadow, a shape shadow, a
 * symbol and some shading values. Settings persist two ways: through a JSON writer and reader
 * node, and through a flat property set plus a string of contained child objects that
 * SetContainedObjectProperties parses back by class and object name. At draw time callers hand a
 * Graphics2D to SetupOutline, SetupFill and SetupFont. SetupFont builds the Font into the TheFont
 * cache, which the font size, unit-flag and name setters clear; GetBounds and GetVerticalBounds
 * run SetupFont and then measure text with that cache. Static helpers fill a combo box and read it
 * back, with index 0 as the global default, index 1 as the item's own style and later indexes as
 * project styles.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;

/**
 * Extends STContent. Most overrides below call the base version first, so base settings are
 * handled before the style's own fields.
 */
@STScriptingClass
public class STStyle extends STContent {

    public enum WHICH {
        OUTLINE,
        FONT
    };

    /**
     * How an item picks its style. The combo box helpers at the end map index 0 to DEFAULT, index
     * 1 to CUSTOM, and a found project style at index 2 or later to ASSOCIATE.
     */
    public enum USING_STYLE {

        DEFAULT, CUSTOM, ASSOCIATE
    };

    // This is if someone has a default setting to use for all styles
    private static STStyle GlobalDefaultStyle = null;
    /**
     * Outline used for shapes. When it is null, SetupOutline passes null for both stroke and
     * color. The pen setters create an outline on demand, and SetHasPen switches the pen through
     * the outline's own flag rather than by dropping the object.
     */
    private STStyleOutline PenOutline = null;
    /**
     * Shape shadow. SetShadow names it "Shadow", the name that SetContainedObjectProperties
     * matches when it reads it back.
     */
    private STStyleShadow TheShadow = null;
    //---------Brush Settings---------------
    private boolean HasFill = true;
    /**
     * Solid fill color, and also the gradient's start color at device point (10,10). The default
     * constructor sets it to opaque white.
     */
    private Color FillColor = null;
    /**
     * When set, this image takes precedence over both the gradient and the solid color in
     * SetupFill. WriteProperties does not write it, and clone does not copy it separately.
     */
    private BufferedImage SymbolImage = null;
    /**
     * Symbol child. It is written as a contained object, and it is given this style as parent when
     * it is read back.
     */
    private STSymbol TheSymbol = null;
    /**
     * The width and height factors default to 1. GetProperties emits them only when they differ
     * from 1.0.
     */
    private double SymbolWidthFactor = 1;
    private double SymbolHeightFactor = 1;
    /**
     * Gradient end color, placed at device point (30,30) by SetupFill.
     */
    private Color FillColor2 = null;
    private boolean HasGradient = false;
    /**
     * Shininess, AmbientForAllColors, SpecularColor, DiffuseColor and Extrusion travel only
     * through JSON and their accessors. They are not part of the property set, and no Setup method
     * in this class reads them.
     */
    private double Shininess = 0;
    private boolean AmbientForAllColors = true;
    private Color SpecularColor = Color.BLUE;
    private Color DiffuseColor = Color.RED;
    private double Extrusion = 0;
    //---------Text Settings----------------
    private boolean HasFont = true;
    /**
     * Text color. The default constructor sets it to opaque black. SetupFont applies it only when
     * it is not null.
     */
    private Color FontColor = null;
    /**
     * Font size, used as is unless FontSizeInRefUnits is set; SetupFont then divides it by the
     * scale factor and rounds the result.
     */
    private double FontSize = 12;
    private boolean FontSizeInRefUnits = false;
    /**
     * Font family. Only the no-argument constructor sets it, to Arial. Java's Font constructor
     * treats a null name as the logical font "Default".
     */
    private String FontName = null;
    /**
     * Defaults to 2.0. Here it is only stored, persisted and exposed through its accessors.
     */
    private double Padding = 2.0;
    //---------Advanced Settings----------------
    private boolean FontAntialiased = true;
    /**
     * Text outline and text shadow. SetupFontOutline and SetupFontShadow do nothing while these
     * are null. Their setters name them "FontOutline" and "FontShadow" for the contained-object
     * format.
     */
    private STStyleOutline FontOutline = null;
    private STStyleShadow FontShadow = null;
    //*****Internal Settings**********
    // Don't delete and don't persist
    private Font TheFont = null;
    /**
     * A plain value with a getter and setter. It is neither persisted nor reset by the font code.
     */
    private double PenValue = 0.0;

    /**
     * Gives the clone its own copies of the outline and shadow children, so editing the clone's
     * pen or shadows leaves this style unchanged. Other references are carried over by
     * super.clone.
     */
    @Override

    public Object clone() {
        STStyle TheClone = (STStyle) super.clone();
        if (PenOutline != null) {
            TheClone.PenOutline = (STStyleOutline) PenOutline.clone();
        }
        if (TheShadow != null) {
            TheClone.TheShadow = (STStyleShadow) TheShadow.clone();
        }
        if (FontOutline != null) {
            TheClone.FontOutline = (STStyleOutline) FontOutline.clone();
        }
        if (FontShadow != null) {
            TheClone.FontShadow = (STStyleShadow) FontShadow.clone();
        }
        if (PenOutline != null) {
            TheClone.PenOutline = (STStyleOutline) PenOutline.clone();
        }
        return TheClone;
    }

    /**
     * This determines all of the things to write out about this style
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter)
            throws Exception {
        // Base content is written before the "STStyle" object is opened, which mirrors
        // ReadProperties: that method lets the base read first and then looks up the "STStyle"
        // child node.
        super.WriteProperties(TheWriter);

        // Keys here match the names ReadProperties looks up. Scalars and colors use Write, while
        // the shape shadow, symbol and font shadow use WriteObject.
        TheWriter.OpenObject("STStyle");
        TheWriter.Write("PenOutline", PenOutline);
        TheWriter.WriteObject("TheShadow", TheShadow);
        TheWriter.Write("HasFill", HasFill);
        TheWriter.Write("FillColor", FillColor);
        TheWriter.WriteObject("TheSymbol", TheSymbol);
        TheWriter.Write("SymbolWidthFactor", SymbolWidthFactor);
        TheWriter.Write("SymbolHeightFactor", SymbolHeightFactor);
        TheWriter.Write("FillColor2", FillColor2);
        TheWriter.Write("HasGradient", HasGradient);
        TheWriter.Write("Shininess", Shininess);
        TheWriter.Write("AmbientForAllColors", AmbientForAllColors);
        TheWriter.Write("SpecularColor", SpecularColor);
        TheWriter.Write("DiffuseColor", DiffuseColor);
        TheWriter.Write("Extrusion", Extrusion);
        TheWriter.Write("HasFont", HasFont);
        TheWriter.Write("FontColor", FontColor);
        TheWriter.Write("FontSize", FontSize);
        TheWriter.Write("FontSizeInRefUnits", FontSizeInRefUnits);
        TheWriter.Write("FontName", FontName);
        TheWriter.Write("Padding", Padding);
        TheWriter.Write("FontAntialiased", FontAntialiased);
        TheWriter.Write("FontOutline", FontOutline);
        TheWriter.WriteObject("FontShadow", FontShadow);
        TheWriter.CloseObject();
    }

    /**
     * This determines all of the things that will be read back from a style file
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode)
            throws Exception {
        super.ReadProperties(ParentNode);

        // If the node is missing, every field keeps its current value. Each Get also takes the
        // current field as its fallback, so a file that lacks a key leaves the constructor's value
        // in place.
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STStyle");
        if (MyNode != null) {
            // This assigns the static shared by every style, so reading any style that carries
            // this key replaces the global default for the whole program.
            GlobalDefaultStyle = (STStyle) MyNode.GetObject("GlobalDefaultStyle", GlobalDefaultStyle);
            PenOutline = (STStyleOutline) MyNode.GetObject("PenOutline", PenOutline);
            TheShadow = (STStyleShadow) MyNode.GetObject("TheShadow", TheShadow);
            HasFill = MyNode.Get("HasFill", HasFill);
            FillColor = MyNode.Get("FillColor", FillColor);
            TheSymbol = (STSymbol) MyNode.GetObject("TheSymbol", TheSymbol);
            SymbolWidthFactor = MyNode.Get("SymbolWidthFactor", SymbolWidthFactor);
            SymbolHeightFactor = MyNode.Get("SymbolHeightFactor", SymbolHeightFactor);
            FillColor2 = MyNode.Get("FillColor2", FillColor2);
            HasGradient = MyNode.Get("HasGradient", HasGradient);
            Shininess = MyNode.Get("Shininess", Shininess);
            Shininess = MyNode.Get("Shininess", Shininess);
            AmbientForAllColors = MyNode.Get("AmbientForAllColors", AmbientForAllColors);
            SpecularColor = MyNode.Get("SpecularColor", SpecularColor);
            DiffuseColor = MyNode.Get("DiffuseColor", DiffuseColor);
            Extrusion = MyNode.Get("Extrusion", Extrusion);
            HasFont = MyNode.Get("HasFont", HasFont);
            FontColor = MyNode.Get("FontColor", FontColor);
            FontSize = MyNode.Get("FontSize", FontSize);
            FontSizeInRefUnits = MyNode.Get("FontSizeInRefUnits", FontSizeInRefUnits);
            FontName = MyNode.Get("FontName", FontName);
            Padding = MyNode.Get("Padding", Padding);
            FontAntialiased = MyNode.Get("FontAntialiased", FontAntialiased);
            FontOutline = (STStyleOutline) MyNode.GetObject("FontOutline", FontOutline);
            FontShadow = (STStyleShadow) MyNode.GetObject("FontShadow", FontShadow);
            Padding = MyNode.Get("Padding", Padding);
        }
    }

    /**
     * Adds the settings of this style to the property set
     */
    @Override
    public void GetProperties(STProperties TheSettings)
            throws Exception {
        // Adds only the values that differ from the constants compared here, which keeps the set
        // short. For example, with HasFill true and SymbolWidthFactor 1.0 neither key is added,
        // while turning the fill off adds HasFill=false. SetProperties falls back to the current
        // field for any key that is missing.
        super.GetProperties(TheSettings);

        if (FontSizeInRefUnits != false) {
            TheSettings.Add(STStyle.class, "FontSizeInRefUnits", FontSizeInRefUnits);
        }
        if (HasFill != true) {
            TheSettings.Add(STStyle.class, "HasFill", HasFill);
        }
        if (FillColor != null) {
            TheSettings.Add(STStyle.class, "FillColor", FillColor);
        }
        if (HasGradient != false) {
            TheSettings.Add(STStyle.class, "HasGradient", HasGradient);
        }
        if (FillColor2 != null) {
            TheSettings.Add(STStyle.class, "FillColor2", FillColor2);
        }
        if (SymbolWidthFactor != 1.0) {
            TheSettings.Add(STStyle.class, "SymbolWidthFactor", SymbolWidthFactor);
        }
        if (SymbolHeightFactor != 1.0) {
            TheSettings.Add(STStyle.class, "SymbolHeightFactor", SymbolHeightFactor);
        }
        if (HasFont != true) {
            TheSettings.Add(STStyle.class, "HasFont", HasFont);
        }
        if (FontColor != null) {
            TheSettings.Add(STStyle.class, "FontColor", FontColor);
        }
        if (FontSize != 0.2) {
            TheSettings.Add(STStyle.class, "FontSize", FontSize);
        }
        if (FontName != null) {
            TheSettings.Add(STStyle.class, "FontName", FontName);
        }
        if (Padding != 1.0) {
            TheSettings.Add(STStyle.class, "Padding", Padding);
        }
        if (FontAntialiased != true) {
            TheSettings.Add(STStyle.class, "FontAntialiased", FontAntialiased);
        }
    }

    /**
     * Any child objects that this content wants to handle need to be written out
     */
    @Override
    public String GetContainedObjectsProperties(int TheLevel)
            throws Exception {
        // Each non-null child appends its own text to the string built so far, using STStyle as
        // the container name at the same level. The order is pen outline, font outline, shape
        // shadow, font shadow, symbol; null children add nothing.
        String TheContent = "";

        // Collect whatever the complex thing is for the parent class
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        // Give that complex thing my children
        if (PenOutline != null) {
            TheContent = PenOutline.WriteToSTX(STStyle.class, TheContent, TheLevel);
        }
        if (FontOutline != null) {
            TheContent = FontOutline.WriteToSTX(STStyle.class, TheContent, TheLevel);
        }
        if (TheShadow != null) {
            TheContent = TheShadow.WriteToSTX(STStyle.class, TheContent, TheLevel);
        }
        if (FontShadow != null) {
            TheContent = FontShadow.WriteToSTX(STStyle.class, TheContent, TheLevel);
        }
        if (TheSymbol != null) {
            TheContent = TheSymbol.WriteToSTX(STStyle.class, TheContent, TheLevel);
        }

        // Now give the complex content back to my parent
        return TheContent;
    }

    /**
     * This is the reverse of the get properties
     */
    @Override
    public void SetProperties(STProperties TheSettings)
            throws Exception {
        // Every key is read with the current field as its default, so a set produced by
        // GetProperties, which omits unchanged values, leaves those fields as they are.
        super.SetProperties(TheSettings);
        // If this is a style object, check all the properties that it might have
        FontSizeInRefUnits = TheSettings.Get(STStyle.class, "FontSizeInRefUnits", FontSizeInRefUnits);
        HasFill = TheSettings.Get(STStyle.class, "HasFill", HasFill);
        FillColor = TheSettings.Get(STStyle.class, "FillColor", FillColor);
        HasGradient = TheSettings.Get(STStyle.class, "HasGradient", HasGradient);
        FillColor2 = TheSettings.Get(STStyle.class, "FillColor2", FillColor2);
        // These keys match those used by GetProperties.
        SymbolWidthFactor = TheSettings.Get(STStyle.class, "SymbolWidthFactor", SymbolWidthFactor);
        SymbolHeightFactor = TheSettings.Get(STStyle.class, "SymbolHeightFactor", SymbolHeightFactor);
        HasFont = TheSettings.Get(STStyle.class, "HasFont", HasFont);
        FontColor = TheSettings.Get(STStyle.class, "FontColor", FontColor);
        FontSize = TheSettings.Get(STStyle.class, "FontSize", FontSize);
        FontName = TheSettings.Get(STStyle.class, "FontName", FontName);
        Padding = TheSettings.Get(STStyle.class, "Padding", Padding);
        FontAntialiased = TheSettings.Get(STStyle.class, "FontAntialiased", FontAntialiased);
    }

    /**
     * Create any content that I have as a child
     */
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName,
            String TheString, int IndexStart)
            throws Exception {

        // Is this a style?
        if (ContainerClassName.equals(STStyle.class.getSimpleName())) {
            // Is this a style outline content?
            if (ContainedObjectClassName.equals(STStyleOutline.class.getSimpleName())) {
                // The accepted names are the ones SetPenOutline and SetFontOutline assign. Any
                // other outline name sets IndexStart to -1 and throws.
                if (ObjectName.equals("PenOutline")) {
                    // A fresh outline replaces any existing one. LoadFromString returns the index
                    // just past the child's text, and that index is handed back so parsing can
                    // resume there.
                    PenOutline = new STStyleOutline();
                    IndexStart = PenOutline.LoadFromString(TheString, IndexStart);
                    // The parent is attached after loading, so the outline sees its parent only
                    // once its own fields are set.
                    PenOutline.SetParent(this);
                } else if (ObjectName.equals("FontOutline")) {
                    FontOutline = new STStyleOutline();
                    IndexStart = FontOutline.LoadFromString(TheString, IndexStart);
                    FontOutline.SetParent(this);
                } else {
                    IndexStart = -1;
                    throw new Exception("Sorry, unknown StyleOutline name in Style: " + ObjectName);
                }
            } // Did I read in the style shadow?
            else if (ContainedObjectClassName.equals(STStyleShadow.class.getSimpleName())) {
                // Can have a style shadow for the item and a style shadow for the item's text
                if (ObjectName.equals("Shadow")) {
                    // "Shadow" and "FontShadow" match the names SetShadow and SetFontShadow give.
                    // Unknown shadow names throw after IndexStart is set to -1.
                    TheShadow = new STStyleShadow();
                    IndexStart = TheShadow.LoadFromString(TheString, IndexStart);
                } else if (ObjectName.equals("FontShadow")) {
                    FontShadow = new STStyleShadow();
                    IndexStart = FontShadow.LoadFromString(TheString, IndexStart);
                } else {
                    IndexStart = -1;
                    throw new Exception("Sorry, unknown STStyleOutline name in STStyle: " + ObjectName);
                }
            } // Did I read in the associate list?
            else if (ContainedObjectClassName.equals(STAssociateList.class.getSimpleName())) {
                // The list is parsed with this style as its parent, so IndexStart moves past its
                // text. It is not stored in a field of this class.
                STAssociateList TheAssociateList = new STAssociateList();
                TheAssociateList.SetParent(this);

                // Let the content disect itself 
                IndexStart = TheAssociateList.LoadFromString(TheString, IndexStart);
            } else if (ContainedObjectClassName.equals(STSymbol.class.getSimpleName())) {
                // Unlike the outlines, the symbol gets its parent before LoadFromString runs.
                TheSymbol = new STSymbol();
                TheSymbol.SetParent(this);

                // Let the content disect itself 
                IndexStart = TheSymbol.LoadFromString(TheString, IndexStart);
            }
        }  // No? Let the parent handle it
        else {
            // Containers other than STStyle are left to the base class.
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        }
        // For an STStyle container whose child class matches none of the branches above,
        // IndexStart comes back unchanged.
        return IndexStart;
    }

    /**
     * The base panels are added first, and the style's "Item" tab is appended after them.
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog)
            throws Exception {
        // Allow the parent to add whatever they want first
        super.AddSettingsPanels(TheDialog);
        // Add on my stuff
        TheDialog.AddTabPanel("Item", new STStyleSettingsPanel(), true);
    }

    /**
     * The settings and export items are added before the base class's items, so they come first in
     * the popup.
     */
    @Override
    protected void AddMenuItems(Container ThePopupMenu)
            throws Exception {
        // Put on any generic stuff here and then call the parent for the rest
        ThePopupMenu.add(new STMenuItemSettings());
        ThePopupMenu.add(new STMenuItemExportToFile());
        super.AddMenuItems(ThePopupMenu);
    }

    /**
     * Draws a 16x16 preview. It temporarily sets the font to 14 pixels with the unit flag off,
     * paints a 0..15 square with this style's outline and fill, draws an "A" at (4,14), and then
     * restores the font fields.
     */
    @Override
    public Image GetTreeIcon(int HeightInPixels)
            throws Exception {
        BufferedImage TheImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D TheGraphics = TheImage.createGraphics();
        TheGraphics.clearRect(0, 0, TREE_ICON_WIDTH, HeightInPixels);

        // Temporarily override the font settings for the icon
        double OldFontSize = FontSize;
        boolean OldSizeInRefUnits = FontSizeInRefUnits;
        // SetFontSize clears the cached font, so the view's next SetupFont builds a 14-pixel font.
        // Setting the field directly leaves the cache alone, which is fine here because SetupFont
        // reads this flag on every call.
        this.SetFontSize(14.0);
        FontSizeInRefUnits = false;

        // Create a temp view to render things and use the utility views methods to paint
        STView TheView = new STView();
        TheView.SetDimensionInPixels(16.0, 16.0);
        // The view uses flipped a coordinate system so Y value goes negative to go up
        TheView.SetExtent(new STBounds(0.0, 0.0, 16.0, -16.0));
        TheView.SetGraphics(TheGraphics);
        // The view draws with this style, so PaintShape and PaintText pick up the temporary font
        // values set above.
        TheView.SetStyle(this);

        // Draw the basic image with outlines and fill
        Rectangle2D.Double TheRect = new Rectangle2D.Double(0, 0, 15, 15);
        TheView.PaintShape(TheRect);

        // Draw the font image
        TheView.PaintText("A", 4.0, 14.0);

        // Set the temp stuff back
        this.SetFontSize(OldFontSize);
        this.SetFontSizeInRefUnits(OldSizeInRefUnits);
        return TheImage;
    }

    /**
     * Black pen, opaque white fill, black Arial text and the name "Style". All other fields keep
     * their declared defaults, such as a font size of 12 and a padding of 2.0.
     */
    public STStyle()
            throws Exception {
        // Pen is on by default
        SetPenOutline(new STStyleOutline());
        PenOutline.SetColor(new Color(0, 0, 0, 255));

        // Fill is on by default
        FillColor = new Color(255, 255, 255, 255);

        // Font is on by default
        FontColor = new Color(0, 0, 0, 255);
        FontName = new String("Arial");
        SetName("Style");
    }

    /**
     * Colors and sizes are applied only when their flag is true. The FillColor parameter shadows
     * the field, which is why the setter is used. This constructor does not set the font name or
     * font color, so both stay null.
     */
    public STStyle(boolean HasPen, Color PenColor, boolean HasFill, Color FillColor, boolean HasFont,
            double NewFontSize, boolean NewSizeInRefUnits)
            throws Exception {
        // Style options
        SetHasPen(HasPen);
        if (HasPen) {
            SetPenColor(PenColor);
        }
        SetHasFill(HasFill);
        if (HasFill) {
            SetFillColor(FillColor);
        }
        SetHasFont(HasFont);
        if (HasFont) {
            SetFontSize(NewFontSize);
        }

        SetFontSizeInRefUnits(NewSizeInRefUnits);
        SetName("Style");
    }

    /**
     * A null pen or fill color turns that part off, and a font size of 0 turns the text off. For
     * example, (Color.BLACK, null, 0, false) gives a black pen, no fill and no font. The unit flag
     * is applied only when the font is on.
     */
    @STScriptingConstructor(Parameters = "Parameters=PenColor,FillColor,HasFont,NewFontSize,NewSizeInRefUnits")
    public STStyle(Color PenColor, Color FillColor, double FontSize, boolean NewSizeInRefUnits)
            throws Exception {
        // Style options
        if (PenColor == null) {
            SetHasPen(false);
        } else {
            SetHasPen(true);
            this.SetPenColor(PenColor);
        }
        if (FillColor == null) {
            SetHasFill(false);
        } else {
            SetHasFill(true);
            this.SetFillColor(FillColor);
        }

        // Font Settings
        if (FontSize == 0) {
            SetHasFont(false);
        } else {
            SetHasFont(true);
            this.SetFontSize(FontSize);
            this.SetFontSizeInRefUnits(NewSizeInRefUnits);
        }
        SetName("Style");
    }

    /**
     * Same null-means-off rule as above for the pen and fill. Text is always turned off.
     */
    public STStyle(Color PenColor, Color FillColor)
            throws Exception {
        // Style options
        if (PenColor == null) {
            SetHasPen(false);
        } else {
            SetHasPen(true);
            SetPenColor(PenColor);
        }
        if (FillColor == null) {
            SetHasFill(false);
        } else {
            SetHasFill(true);
            SetFillColor(FillColor);
        }
        SetHasFont(false);
        SetName("Style");
    }
    // -------------------------------------------------------------------------------------

    public final void SetPenOutline(STStyleOutline New) {
        // The fixed name "PenOutline" is what SetContainedObjectProperties expects when it reads
        // this outline back. Passing null removes the pen entirely.
        PenOutline = New;
        if (PenOutline != null) {
            PenOutline.SetName("PenOutline");
        }
    }

    public final STStyleOutline GetPenOutline() {
        return (PenOutline);
    }

    // -------------------------------------------------------------------------------------

    public final void SetHasPen(boolean New) {
        // Turning the pen on creates an outline if none exists. Turning it off clears only the
        // outline's flag and keeps the object with its color and width, so turning it back on
        // restores them.
        if (New == true) {
            if (PenOutline == null) {
                SetPenOutline(new STStyleOutline());
            }
            // For 2D, set the flag to show
            PenOutline.SetHasOutline(true);
        } else {
            if (PenOutline != null) {
                // For 2D, use the flag
                PenOutline.SetHasOutline(false);
            }
        }
    }

    /**
     * Reports false when there is no outline object.
     */
    public final boolean GetHasPen() {
        boolean Result = false;
        if (PenOutline != null) {
            Result = PenOutline.GetHasOutline();
        }
        return (Result);
    }

    /**
     * Creates an outline when none exists, so setting a color alone is enough to have a pen
     * object.
     */
    public final void SetPenColor(Color New) {
        if (PenOutline == null) {
            this.SetPenOutline(new STStyleOutline());
        }
        PenOutline.SetColor(New);
    }

    public final Color GetPenColor() {
        Color Result = null;
        if (PenOutline != null) {
            Result = PenOutline.GetColor();
        }
        return (Result);
    }

    // -------------------------------------------------------------------------------------

    @STScriptingFunction(ReturnName = "", Parameters = "Parameters=NewPenWidth")
    public final void SetPenWidth(double NewPenWidth) {

        // Same on-demand creation as SetPenColor. The width is stored as the outline's size.
        if (PenOutline == null) {
            this.SetPenOutline(new STStyleOutline());
        }
        PenOutline.SetSize(NewPenWidth);
    }

    /**
     * Returns 0 when there is no outline object.
     */
    public final double GetPenWidth() {
        double Result = 0;
        if (PenOutline != null) {
            Result = PenOutline.GetSize();
        }
        return (Result);
    }

    public final double GetPenValue() {
        return PenValue;
    }

    public final void SetPenValue(double New) {
        PenValue = New;
    }

    @STScriptingFunction(ReturnName = "", Parameters = "Parameters=NewValue")
    public final void SetPenAntialiased(boolean NewValue) {
        if (PenOutline == null) {
            this.SetPenOutline(new STStyleOutline());
        }
        PenOutline.SetAntialiased(NewValue);
    }

    /**
     * Returns a boxed null when there is no outline, so callers that unbox the result need to
     * check for null first.
     */
    public final Boolean GetPenAntialiased() {
        Boolean Result = null;
        if (PenOutline != null) {
            Result = PenOutline.GetAntialiased();
        }
        return (Result);
    }

    // -------------------------------------------------------------------------------------
    public final void SetShadow(STStyleShadow New) {
        // The fixed name "Shadow" is the one SetContainedObjectProperties matches for the shape
        // shadow.
        TheShadow = New;
        if (TheShadow != null) {
            TheShadow.SetName("Shadow");
        }
    }

    public final STStyleShadow GetShadow() {
        return (TheShadow);
    }
    // -------------------------------------------------------------------------------------

    public final void SetHasFill(boolean New) {
        // The fill flag is a plain field. SetupFill checks it first and leaves the Graphics2D
        // untouched when it is false.
        HasFill = New;
    }

    public final boolean GetHasFill() {
        return (HasFill);
    }

    public final void SetFillColor(Color New) {
        FillColor = New;
    }

    public final Color GetFillColor() {
        return (FillColor);
    }

    public final void SetHasGradient(boolean New) {
        HasGradient = New;
    }

    public final boolean GetHasGradient() {
        return (HasGradient);
    }

    public final void SetFillColor2(Color New) {
        FillColor2 = New;
    }

    public final Color GetFillColor2() {
        return (FillColor2);
    }

    /**
     * The image is used as a texture tile in SetupFill, anchored at the pixel position that
     * SetupFill receives.
     */
    public final void SetSymbolImage(BufferedImage New) {
        SymbolImage = New;
    }

    public final BufferedImage GetSymbolImage() {
        return (SymbolImage);
    }

    public final void SetSymbol(STSymbol New) {
        TheSymbol = New;
    }

    public final STSymbol GetSymbol() {
        return (TheSymbol);
    }

    public final void SetSymbolHeightFactor(double New) {
        SymbolHeightFactor = New;
    }

    public final double GetSymbolHeightFactor() {
        return (SymbolHeightFactor);
    }

    public final void SetSymbolWidthFactor(double New) {
        SymbolWidthFactor = New;
    }

    public final double GetSymbolWidthFactor() {
        return (SymbolWidthFactor);
    }

    // -------------------------------------------------------------------------------------
    public final void SetHasFont(boolean New) {
        HasFont = New;
    }

    public final boolean GetHasFont() {
        return (HasFont);
    }

    public final void SetFontColor(Color New)
            throws Exception {
        // The color is stored before the null check runs.
        FontColor = New;
        if (FontColor == null) {
            throw new Exception("Font color should never be null");
        }
    }

    public final Color GetFontColor() {
        return (FontColor);
    }

    // -------------------------------------------------------------------------------------
    // When this is true, the font size is divided by the scale factor in SetupFont

    public final boolean GetFontSizeInRefUnits() {
        return (FontSizeInRefUnits);
    }

    public final void SetFontSizeInRefUnits(boolean New) {
        // The cache is cleared so the next SetupFont divides by the scale factor, or stops
        // dividing, according to the new flag.
        ClearFont();
        FontSizeInRefUnits = New;
    }

    public final double GetFontSize() {
        return (FontSize);
    }

    public final void SetFontSize(double New) {
        // Clearing the cache makes the next SetupFont build a font at the new size.
        ClearFont();
        FontSize = New;
    }

    public final String GetFontName() {
        return (FontName);
    }

    public final void SetFontName(String New) {
        // Clearing the cache makes the next SetupFont build a font with the new name.
        ClearFont();
        FontName = New;
    }

    public final double GetPadding() {
        return (Padding);
    }

    public final void SetPadding(double New) {
        // Padding is only stored here; nothing in this class reads it back other than the
        // accessors and persistence.
        Padding = New;
    }

    public final void SetFontAntialiased(boolean New) {
        FontAntialiased = New;
    }

    public final boolean GetFontAntialiased() {
        return (FontAntialiased);
    }

    public final void SetFontOutline(STStyleOutline New) {
        // The fixed name "FontOutline" matches the name that SetContainedObjectProperties checks.
        FontOutline = New;
        if (FontOutline != null) {
            FontOutline.SetName("FontOutline");
        }
    }

    public final STStyleOutline GetFontOutline() {
        return (FontOutline);
    }

    public final void SetFontShadow(STStyleShadow New) {
        // The fixed name "FontShadow" matches the name that SetContainedObjectProperties checks.
        FontShadow = New;
        if (FontShadow != null) {
            FontShadow.SetName("FontShadow");
        }
    }

    public final STStyleShadow GetFontShadow() {
        return (FontShadow);
    }
    // -------------------------------------------------------------------------------------

    public final void SetupOutline(Graphics2D TheGraphics2D) {
        // With an outline present, the outline configures the stroke and color itself. Without
        // one, both are set to null on the Graphics2D.
        if (PenOutline != null) {
            PenOutline.Setup(TheGraphics2D);
        } else {
            // Set the pen style itself
            TheGraphics2D.setStroke(null);
            // Set the color to use with the pen style
            TheGraphics2D.setColor(null);
        }
    }

    /**
     * Chooses the image texture first, then the gradient, then the solid color. Nothing changes
     * when the fill is off or the Graphics2D is null, so the previous paint stays in effect.
     */
    public final void SetupFill(Graphics2D TheGraphics, double PixelX, double PixelY) {
        if (HasFill == true) {
            if (TheGraphics != null) {
                Graphics2D TheGraphics2D = TheGraphics;
                if (SymbolImage != null) {
                    // The tile's origin is the pixel position truncated to int; for example,
                    // (10.7, 3.2) anchors the tile at (10, 3), at the image's own size.
                    Rectangle TheRect = new Rectangle((int) PixelX, (int) PixelY, SymbolImage.getWidth(null), SymbolImage.getHeight(null));
                    TheGraphics.setPaint(new TexturePaint(SymbolImage, TheRect));
                } else if (HasGradient == true) {
                    // Paint the fill with the current fill color
                    GradientPaint gradient = new GradientPaint(
                            10, 10, FillColor,
                            30, 30, FillColor2,
                            true);   // true means to repeat pattern

                    TheGraphics2D.setPaint(gradient);
                } else {
                    // setColor also replaces any earlier texture or gradient paint on the
                    // Graphics2D.
                    TheGraphics2D.setColor(FillColor);
                }
            }
        }
    }

    /**
     * The shading accessors below only store values; the Setup methods here do not use them.
     */
    public void SetAmbientForAllColors(boolean New) {
        AmbientForAllColors = New;
    }

    public boolean GetAmbientForAllColors() {
        return (AmbientForAllColors);
    }

    public void SetDiffuseColor(Color New) {
        DiffuseColor = New;
    }

    public Color GetDiffuseColor() {
        return (DiffuseColor);
    }

    public void SetSpecularColor(Color New) {
        SpecularColor = New;
    }

    public Color GetSpecularColor() {
        return (SpecularColor);
    }

    public void SetShininess(double New) {
        Shininess = New;
    }

    public double GetShininess() {
        return (Shininess);
    }

    public void SetExtrusion(double New) {
        Extrusion = New;
    }

    public double GetExtrusion() {
        return (Extrusion);
    }

    // -------------------------------------------------------------------------------------

    /**
     * This should delete the font information but keep the rest of the style
     */
    public final void ClearFont() {
        // Only the cached Font is dropped. The size, name, color and flags stay, and the next
        // SetupFont rebuilds the Font from them.
        TheFont = null;
    }

    public final Font GetFont() {
        // Null until SetupFont has run with the font on, and null again after ClearFont.
        return (TheFont);
    }

    /**
     * With FontSizeInRefUnits set, FontSize 12 and ScaleFactor 0.5 give 24, while ScaleFactor 5
     * gives 2.4, which rounds to 2. ScaleFactor must be non-zero in that mode. When HasFont is
     * false the cache is not rebuilt, but any cached font, the color and the antialias hint are
     * still applied.
     */
    public final void SetupFont(Graphics2D TheGraphics2D, double ScaleFactor) {
        if (TheGraphics2D != null) {
            double TempFontSize;
            if (HasFont == true) {
                TempFontSize = FontSize;
                if (FontSizeInRefUnits == true) {
                    TempFontSize = FontSize / ScaleFactor;
                }

                // Round the font size to the nearest whole number
                float FloatFontSize = Math.round(TempFontSize);
                int IntegerFontSize = (int) FloatFontSize;
                TheFont = new Font(FontName, Font.PLAIN, IntegerFontSize);

                TheFont = TheFont.deriveFont(FloatFontSize);

            }

            // An error from setFont is reported rather than thrown, so the color and the hint
            // below are still applied.
            try {
                if (TheFont != null) {
                    TheGraphics2D.setFont(TheFont);
                }
            } catch (Exception e) {
                STReport.Error(e);
            }
            if (FontColor != null) {
                TheGraphics2D.setColor(FontColor);
            }
            // This hint covers all later drawing on this Graphics2D, including shapes.
            if (this.FontAntialiased == true) {
                TheGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            } else {
                TheGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }
        }

    }

    public final void SetupFontOutline(Graphics2D TheGraphics2D) {
        if (FontOutline != null) {
            FontOutline.Setup(TheGraphics2D);
        }
    }

    public final void SetupFontShadow(Graphics2D TheGraphics2D) {
        if (FontShadow != null) {
            FontShadow.Setup(TheGraphics2D);
        }
    }

    /**
     * Returns null when there is no font or when the text is null or empty. The bounds are
     * relative to the layout origin, so the y values above the baseline are negative.
     */
    public final Rectangle2D GetBounds(double ScaleFactor, Graphics2D TheGraphics, String Text) {
        SetupFont(TheGraphics, ScaleFactor);

        Rectangle2D TheBounds = null;

        if (TheFont != null) {
            if (Text != null) {
                if (!Text.equals("")) {
                    Graphics2D TheGraphics2D = TheGraphics;
                    FontRenderContext frc = TheGraphics2D.getFontRenderContext();

                    // Ok, break early if there is no carriage return so there is less CPU time
                    int Index = Text.indexOf('\n', 0);

                    // For multi-line text, x spans the union of all the lines, and the height is
                    // the y span of the non-empty lines times the line count, centered on that
                    // span.
                    if (Index != -1) {
                        double MinX = 0;
                        double MaxX = 0;
                        double MinY = 0;
                        double MaxY = 0;
                        boolean Initialized = false;
                        int NumLines = 0;
                        int LastIndex = 0;

                        // Empty lines are skipped for measurement but still counted. For example,
                        // "Ab\n" counts 2 lines, and "\n" alone yields a 0,0,0,0 rectangle because
                        // no line is measured.
                        while (Index != Text.length()) {
                            Index = Text.indexOf('\n', LastIndex);

                            if (Index == -1) {
                                Index = Text.length();
                            }

                            String Temp = Text.substring(LastIndex, Index);
                            if (!(Temp.equals("")) && (Temp != null)) {
                                TextLayout TheLayout = new TextLayout(Temp, TheFont, frc);
                                TheBounds = TheLayout.getBounds();

                                if (Initialized == false) {
                                    MinX = TheBounds.getMinX();
                                    MaxX = TheBounds.getMaxX();
                                    MinY = TheBounds.getMinY();
                                    MaxY = TheBounds.getMaxY();
                                    Initialized = true;
                                } else {
                                    if (TheBounds.getMinX() < MinX) {
                                        MinX = TheBounds.getMinX();
                                    }
                                    if (TheBounds.getMaxX() > MaxX) {
                                        MaxX = TheBounds.getMaxX();
                                    }
                                    if (TheBounds.getMinY() < MinY) {
                                        MinY = TheBounds.getMinY();
                                    }
                                    if (TheBounds.getMaxY() > MaxY) {
                                        MaxY = TheBounds.getMaxY();
                                    }
                                }
                            }

                            // LastIndex moves past the newline. Once no newline is left, Index
                            // becomes the text length and the loop ends after the last line.
                            NumLines++;
                            LastIndex = Index + 1;
                        }

                        // Stretch the single line height over all lines around its center
                        double CenterY = (MaxY + MinY) / 2.0;
                        double Height = (MaxY - MinY) * (NumLines);
                        MinY = CenterY - Height / 2;
                        MaxY = CenterY + Height / 2;

                        // Reset the bounds
                        if (TheBounds == null) {
                            TheBounds = new Rectangle2D.Double();
                        }
                        // The rectangle from the last measured layout is reused and overwritten
                        // with the combined values.
                        TheBounds.setRect(MinX, MinY, MaxX - MinX, MaxY - MinY);

                    } // Normal case
                    else {
                        TextLayout TheLayout = new TextLayout(Text, TheFont, frc);
                        TheBounds = TheLayout.getBounds();
                    }
                }
            }
        }

        return (TheBounds);
    }

    /**
     * Measures the text as if it were stacked one character per row. Each character is laid out
     * alone to find the widest and tallest glyph box, and newlines only add a column. Returns null
     * when there is no font or when the text is null or empty.
     */
    public final Rectangle2D GetVerticalBounds(double ScaleFactor, Graphics2D TheGraphics, String Text) {
        SetupFont(TheGraphics, ScaleFactor);

        Rectangle2D TheBounds = null;

        if (TheFont != null) {
            if (Text != null) {
                if (!Text.equals("")) {
                    double MinX = 0;
                    double MaxX = 0;
                    double MinY = 0;
                    double MaxY = 0;
                    int NumLines = 1;
                    boolean Initialized = false;

                    Graphics2D TheGraphics2D = TheGraphics;
                    FontRenderContext frc = TheGraphics2D.getFontRenderContext();

                    for (int i = 0; i < Text.length(); i++) {
                        String Temp = Text.substring(i, i + 1);
                        if (Temp.equals("\n")) {
                            NumLines++;
                        } else {
                            TextLayout TheLayout = new TextLayout(Temp, TheFont, frc);
                            TheBounds = TheLayout.getBounds();

                            if (Initialized == false) {
                                MinX = TheBounds.getMinX();
                                MaxX = TheBounds.getMaxX();
                                MinY = TheBounds.getMinY();
                                MaxY = TheBounds.getMaxY();
                                Initialized = true;
                            } else {
                                if (TheBounds.getMinX() < MinX) {
                                    MinX = TheBounds.getMinX();
                                }
                                if (TheBounds.getMaxX() > MaxX) {
                                    MaxX = TheBounds.getMaxX();
                                }
                                if (TheBounds.getMinY() < MinY) {
                                    MinY = TheBounds.getMinY();
                                }
                                if (TheBounds.getMaxY() > MaxY) {
                                    MaxY = TheBounds.getMaxY();
                                }
                            }
                        }
                    }

                    // Example: for "AB\nC" with a widest glyph of 8 and a tallest of 10, NumLines
                    // is 2 and the length is 4, giving a width of 16 and a height of 40. The
                    // newline character also counts toward the height.
                    double LineWidth = MaxX - MinX;
                    double LineHeight = MaxY - MinY;
                    double Width = LineWidth * NumLines;
                    double Height = LineHeight * Text.length();

                    // The text is not centered; left is set to zero
                    double Left = Width / 2;
                    // Reset the bounds
                    if (TheBounds == null) {
                        TheBounds = new Rectangle2D.Double();
                    }
                    // The rectangle always starts at (0,0), regardless of the glyphs' own offsets.
                    TheBounds.setRect(0, 0, Width, Height);
                }
            }
        }

        return (TheBounds);
    }

    /**
     * Loads from the working directory. Name "Lines" with FileName "Thin.stx" reads
     * <user.dir>/STSettings/Lines/Thin.stx, and any load error propagates to the caller.
     */
    public static STStyle GetStandard(String FileName, String Name)
            throws Exception {
        // Make the generic filename
        String Temp = System.getProperty("user.dir");
        STStyle TheSettings = new STStyle();
        TheSettings.LoadFromSTXFile(Temp + "/STSettings/" + Name + "/" + FileName);
        return (TheSettings);
    }

    public static STStyle GetGlobalDefaultStyle()
            throws Exception {
        // Created on first request with the default constructor's settings. ReadProperties can
        // replace it later.
        if (GlobalDefaultStyle == null) {
            GlobalDefaultStyle = new STStyle();
        }
        return (GlobalDefaultStyle);
    }

    public static void SetStyleToComboBox(STStyles.TYPE StyleType, JComboBox TheBox, STStyleSetting TheStyleSetting)
            throws Exception {

        // The order is fixed: index 0 is "Global Default", index 1 is the item's own style or the
        // "New Custom" placeholder, and index 2 onward holds the styles filled from the list of
        // this type. The readers below rely on this layout.
        TheBox.removeAllItems();

        // Add the empty initial item
        TheBox.addItem("Global Default");

        // If the data item uses a custom style, then put that custom style in there
        if ((TheStyleSetting != null) && (TheStyleSetting.GetUsingStyle() == STStyle.USING_STYLE.CUSTOM)) {
            TheBox.addItem(TheStyleSetting.GetStyle());
        } else {
            TheBox.addItem("New Custom");
        }

        // Add in the rest of the standard styles
        STStyles TheDrawStyles = STApp.GetStyles(StyleType);
        TheDrawStyles.Fill(TheBox, null, false);

        // Select the style of the setting unless it uses the default
        if (TheStyleSetting != null) {
            // For a CUSTOM or ASSOCIATE setting the setting's style object is selected. JComboBox
            // leaves the selection unchanged if that object is not among the items.
            if (TheStyleSetting.GetUsingStyle() != STStyle.USING_STYLE.DEFAULT) {
                TheBox.setSelectedItem(TheStyleSetting.GetStyle());
            } else {
                TheBox.setSelectedIndex(0);
            }
        } else {
            TheBox.setSelectedIndex(0);
        }
    }

    public static STStyle.USING_STYLE GetStyleUsingFromComboBox(STStyles.TYPE StyleType, JComboBox TheStyleBox)
            throws Exception {
        // Starts as DEFAULT, which is also the result when index 2 or later is selected but there
        // is no style list.
        STStyle.USING_STYLE Result = USING_STYLE.DEFAULT;

        STStyles TheStyles = STApp.GetProject().GetStyles(StyleType);

        if (TheStyleBox.getSelectedIndex() == 0) {
            Result = USING_STYLE.DEFAULT;
        } // Is this the local custom item?
        else if (TheStyleBox.getSelectedIndex() == 1) {
            Result = USING_STYLE.CUSTOM;
        } // Does a valid style list exist to pull from?
        else if (TheStyles != null) {
            // The list index is the combo index minus the two fixed items. For example, combo
            // index 4 reads list entry 2; a null entry gives DEFAULT.
            STStyle Temp = (STStyle) (TheStyles.GetContent(TheStyleBox.getSelectedIndex() - 2));
            if (Temp != null) {
                Result = USING_STYLE.ASSOCIATE;
            } else {
                Result = USING_STYLE.DEFAULT;
            }
        }
        return (Result);
    }

    public static final STStyle GetStyleFromComboBox(STStyles.TYPE StyleType, JComboBox TheStyleBox, STStyle Default)
            throws Exception {
        STStyle Result = null;

        // Index 0 returns null, which stands for the global default.
        if (TheStyleBox.getSelectedIndex() == 0) {
            Result = null;
        } // Is this the style that I am using?
        else if (TheStyleBox.getSelectedIndex() == 1) {
            Object TheItem = TheStyleBox.getItemAt(1);
            // A String at index 1 is the "New Custom" placeholder, so a new default style named
            // "Custom Style" is created. Otherwise the item already at index 1 is the custom style
            // object and is returned.
            if (TheItem instanceof String) {
                // Create a new custom style
                Result = new STStyle();
                Result.SetName("Custom Style");
            } else {
                Result = ((STStyle) TheItem);
            }

        } // Ok, it's an index into the style list
        else {
            // Indexes 2 and later hold project style objects that were added by Fill, so the
            // selected item is cast straight to a style.
            Result = (STStyle) TheStyleBox.getSelectedItem();
        }
        return (Result);
    }
}
