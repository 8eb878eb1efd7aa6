package com.ZalviVik.Item;

import com.ZalviVik.Base.STView;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * One character of a text line, with its glyph metrics and baseline position in reference
 * coordinates and its rotation in degrees.
 */
public class STTextChar
{
    private char TheChar                              = 0;
    private double RefWidth                      = 0; // The width of the character, in reference coordinates
    private double RefAscent                     = 0; // The height of the character above the baseline, in reference coordinates
    private double RefDescent                    = 0; // The height of the character below the baseline, in reference coordinates
    private Shape TheGlyphOutline               = null;
    private double RefX                          = 0; // The X of the left edge of the character, along the baseline, in reference coordinates
    private double RefY                          = 0; // The Y of the char's baseline left end, in reference coordinates
    private double Angle                    = 0;

    // Glyphs, at least those returned by GlyphVectors, are set up as if they were about to be rendered by Graphics2D.drawString(), with a baseline
    // that starts at the origin and increases to the right.

    // Note: if the glyph is a space, the GlyphOutline will be empty and width, height, and ascent will all be zero.

    // ------------------------------------------------------------------------------------------------------------

    public Shape TransformGlyph(STView TheView, Shape glyph) throws Exception
    {
        //Now that the glyph is in worldpixels, we can rotate it to the character angle and then position it in the view
        double RadAngle = Angle / 180 * Math.PI;

        // ---------------- Now, rotate it by the RadAngle, around the left end of its baseline ---------------
        Rectangle2D TheRect = glyph.getBounds();
        // Shifts the glyph so its left bounds edge sits at x = 0; the baseline stays at y = 0, so
        // the rotation below pivots on the left end of the baseline.
        AffineTransform at = new AffineTransform();
        at.translate(-TheRect.getX(), 0);
        glyph = at.createTransformedShape(glyph);
        TheRect = glyph.getBounds2D();

        // The rotation needs a fresh transform so that it is applied after the shift, not combined
        // in the other order.
        at = new AffineTransform();
        if (RadAngle != 0)
        {
            at.rotate(RadAngle);
        }
        glyph = at.createTransformedShape(glyph);
        TheRect = glyph.getBounds2D();

        // Finally, position the glyph in the view, at the baseline starting point
        double PixelLeft = TheView.GetPixelXFromRefX(RefX);
        // Translation comes last so that the rotation above stays about the local origin rather
        // than the view position.
        double PixelBaseLine = TheView.GetPixelYFromRefY(RefY);
        at = new AffineTransform();
        at.translate(PixelLeft, PixelBaseLine);
        glyph = at.createTransformedShape(glyph);
        TheRect = glyph.getBounds2D();

        // The bounds recomputed above are never read; the returned shape is in view pixels.
        return glyph;
    }

    // ------------------------------------------------------------------------------------------------------------

    public void PaintDebugging(STView TheView) throws Exception
    {
        // Installs a temporary red 2-pixel style and puts the caller's style back afterwards; an
        // exception thrown while drawing skips the restore.
        STStyle OldStyle = TheView.GetStyle();
        STStyle NewStyle = new STStyle();
        NewStyle.SetPenColor(Color.RED);
        NewStyle.SetPenWidth(2);
        TheView.SetStyle(NewStyle);

        TheView.DrawRefLine(RefX, RefY, RefX + RefWidth, RefY);  // Baseline
        TheView.DrawRefLine(RefX, RefY, RefX, RefY - RefAscent); // Ascent
        // Both lines subtract from RefY, so which side of the baseline each marker falls on
        // depends on the signs set in SetGlyphBounds.
        TheView.DrawRefLine(RefX, RefY, RefX, RefY-RefDescent); // Descent

        TheView.SetStyle(OldStyle);
    }

    // ------------------------------------------------------------------------------------------------------------

    public void DrawCaret(STView TheView, double PixelLineHeight) throws Exception
    {
        // Degrees to radians, e.g. 90 gives PI/2.
        double RadAngle = Angle / 180 * Math.PI;

        double PixelLeft = TheView.GetPixelXFromRefX(RefX);
        double PixelBaseLine = TheView.GetPixelYFromRefY(RefY);
        double X2 = PixelLeft;
        double Y2 = PixelBaseLine - PixelLineHeight;

        if (RadAngle != 0)
        {
            // Tilts the caret with the character: at 90 degrees the end point is (PixelLeft +
            // height, PixelBaseLine), along +x.
            X2 = PixelLeft + Math.sin(RadAngle)*PixelLineHeight;
            Y2 = PixelBaseLine - Math.cos(RadAngle)*PixelLineHeight;
        }

        TheView.DrawLine(PixelLeft, PixelBaseLine, X2, Y2);
    }

    // ------------------------------------------------------------------------------------------------------------

    public void SetRefX(double New) {RefX = New;}    public double GetRefX() {return RefX;}
    public void SetRefY(double New) {RefY = New;}    public double GetRefY() {return RefY;}
    public double GetRefWidth() {return RefWidth;}
    public double GetRefAscent() {return RefAscent;}
    public double GetRefDescent() {return RefDescent;}
    public void SetAngle(double New) {Angle = New;}  public double GetAngle() {return Angle;}
    public void SetTheChar(char New) {TheChar = New;}
    public char GetTheChar() {return TheChar;}

    // ------------------------------------------------------------------------------------------------------------

    public void SetGlyphBounds(Shape NewGlyphOutline, double Factor)
    {
        // Keeps the unscaled outline; only the metrics below are scaled by Factor.
        TheGlyphOutline = NewGlyphOutline;

        Rectangle2D TheGlyphBounds = TheGlyphOutline.getBounds2D();
        RefWidth = TheGlyphBounds.getWidth();
        // Glyph outlines are y-down with the baseline at 0, so getY() is the top edge and is
        // negative for anything above the baseline.
        RefAscent = TheGlyphBounds.getY();
        // Minus the bottom edge: for bounds y = -50, height 60 this gives -10, so a glyph reaching
        // below the baseline gets a negative RefDescent.
        RefDescent = -(TheGlyphBounds.getHeight() + TheGlyphBounds.getY());

        // Scale from the glyph's font size to the style's font size
        RefWidth *= Factor;
        RefAscent *= Factor;
        RefDescent *= Factor;
    }

    public Shape GetGlyphOutline() {return TheGlyphOutline;}

    /**
     * TheChar is kept; only the layout and glyph data are cleared.
     */
    public void Reset()
    {
        RefWidth = 0; // The width of the character, in reference coordinates
        RefAscent = 0; // The height of the character above the baseline, in reference coordinates
        RefDescent = 0; // The height of the character below the baseline, in reference coordinates
        TheGlyphOutline = null;
        RefX = 0; // The X of the left edge of the character, along the baseline, in reference coordinates
        RefY = 0; // The Y of the char's baseline left end, in reference coordinates
        Angle = 0;
    }
}
