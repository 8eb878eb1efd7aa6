/*
 * Holds one line of text as an ordered array of STTextChar boxes and measures it with Java2D font
 * metrics. Edits such as insert, cut and paste never resize in place; each builds a new array and
 * swaps it into TheBoxes, moving the same STTextChar objects rather than copies.
 * FindCharDimensions measures each glyph from a 72-point font and scales the results to the
 * style's size. Vertical metrics are stored negated, so upward extents are negative in reference
 * units.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STTextLayout;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;

public class STTextLine
{
    /**
     * Null until the first character is inserted; after that it is never set back to null, but a
     * cut can leave it empty.
     */
    private STTextChar[] TheBoxes = null;

    private double RefHeight       = 0;              // (ref) height of line
    private double RefAscent       = 0;              // (ref) ascent of line
    private double RefDescent      = 0;              // (ref) descent of line
    private double RefWidth        = 0;              // (ref) width of line
    private double RefLeading      = 0;              // (ref) leading of line
    private double MaxCharRefHeight  = 0;
    private double MaxCharRefWidth   = 0;
    private double BaselineRefX     = 0;              //(ref) beginning of baseline
    private double BaselineRefY     = 0;              // (ref) beginning of baseline

    public void FindCharDimensions(STItemText.ORIENTATION CharOrientation, Graphics2D TheGraphics2D, STStyle TheStyle)
    {
        int NumGlyphs = 0;
        // Always built at 72 points so glyph shapes keep enough resolution; Factor then scales
        // them, e.g. a 36-point style gives 36/72 = 0.5.
        Font TheFont = new Font(TheStyle.GetFontName(), Font.PLAIN, 72);
        double Factor = TheStyle.GetFontSize()/ 72.0; // we created the font in 72 point, so scale things back

        FontRenderContext TheFontRenderContext = TheGraphics2D.getFontRenderContext();

        // Find the height of the string, and define a glyph vector
        LineMetrics TheLineMetrics = TheFont.getLineMetrics("WjgypqTA()", TheFontRenderContext);
        // Negated so that heights above the baseline come out negative, the same sign that
        // SetGlyphBounds gets from glyph bounds, whose Y is negative above the baseline.
        RefAscent = -TheLineMetrics.getAscent() * Factor;
        RefDescent = -TheLineMetrics.getDescent() * Factor;
        RefHeight = -TheLineMetrics.getHeight() * Factor;
        RefLeading = -TheLineMetrics.getLeading() * Factor;
        // Sums three negative values, e.g. ascent 10, descent 3 and leading 1 at 72 points with a
        // 36-point style give -5 + -1.5 + -0.5 = -7.
        MaxCharRefHeight = RefAscent + RefDescent + RefLeading;

        RefWidth = 0;
        MaxCharRefWidth = 0;
        String TextLine = GetTextLine();
        // An empty or missing line keeps RefWidth and MaxCharRefWidth at zero and leaves every
        // box's glyph data untouched.
        if ((TextLine != null) && (TextLine.length() > 0))
        {
            // The GlyphVector is at 72 points (and does not take into account TheStyle's font size.)
            GlyphVector TheGlyphVector = TheFont.createGlyphVector(TheFontRenderContext, TextLine);

            NumGlyphs = TheGlyphVector.getNumGlyphs();

            // Note: if the glyph is a space, the GlyphOutline will be empty and width, height, and ascent will all be zero.
            MaxCharRefWidth = 0;
            for (int j=0; j<NumGlyphs; j++)
            {
                Shape TheGlyphOutline = TheGlyphVector.getGlyphOutline(j);
                // Relies on the glyph vector giving one glyph per box, in box order, so glyph j
                // sizes TheBoxes[j].
                TheBoxes[j].SetGlyphBounds(TheGlyphOutline, Factor);
                // Keeps the widest scaled glyph; spaces report zero width and do not raise the
                // maximum.
                if ((MaxCharRefWidth ==0) || (TheBoxes[j].GetRefWidth() > MaxCharRefWidth)) { MaxCharRefWidth = TheBoxes[j].GetRefWidth(); }
            }

            double TextPixelWidth = STTextLayout.GetTextWidth(TheGlyphVector);
            // The width is measured on the 72-point vector, so it is scaled by the same Factor as
            // the glyphs.
            RefWidth = TextPixelWidth * Factor;
        }

    }

    public double GetMaxCharRefWidth() {return MaxCharRefWidth;}
    public double GetMaxCharRefHeight() {return MaxCharRefHeight;}
    public double GetRefHeight() {return RefHeight;}
    public double GetRefAscent() {return RefAscent;}
    public double GetRefDescent() {return RefDescent;}
    public double GetRefWidth() {return RefWidth;}

    /**
     * Clears only each character's geometry and position; the characters themselves and the line's
     * own metrics are kept.
     */
    public void Reset()
    {
        if (TheBoxes != null)
        {
            for (int i=0; i<TheBoxes.length; i++)
            {
                TheBoxes[i].Reset();
            }
        }
    }

    public STTextChar[] GetCharBoxes() {return TheBoxes;}
    public int GetNumChars()
    {
        int Result = 0;
        if (TheBoxes != null) {Result = TheBoxes.length;}
        return Result;
    }

    /**
     * Gives null when no array exists yet, and an empty string when the array has been emptied by
     * a cut.
     */
    public String GetTextLine()
    {
        String TextLine = null;
        if (TheBoxes != null)
        {
            TextLine = "";
            for (int i=0; i<TheBoxes.length; i++)
            {
                TextLine += TheBoxes[i].GetTheChar();
            }
        }
        return TextLine;
    }

    public void Append(char TheChar) {InsertChar(-1, TheChar);}

    public void SetBaselineRefX(double New) {BaselineRefX = New;} public double GetBaselineRefX() {return BaselineRefX;}
    public void SetBaselineRefY(double New) {BaselineRefY = New;} public double GetBaselineRefY() {return BaselineRefY;}

    /**
     * When the array does not exist yet, Index is ignored and the character becomes the only box.
     */
    public void InsertChar(int Index, char TheChar)
    {
        if (TheBoxes == null)
        {
            TheBoxes = new STTextChar[1];
            TheBoxes[0] = new STTextChar();
            TheBoxes[0].SetTheChar(TheChar);
        }
        else
        {
            STTextChar Temp = new STTextChar();
            Temp.SetTheChar(TheChar);
            InsertTextChar(Index, Temp);
        }
    }

    /**
     * Index -1 appends; any other Index must lie from 0 to the current count, e.g. inserting x at
     * 1 into [a,b,c] gives [a,x,b,c].
     */
    public void InsertTextChar(int Index, STTextChar TheTextChar)
    {
        int NumBoxes = 0;
        if (TheBoxes != null) {NumBoxes = TheBoxes.length;}
        if (Index == -1) {Index = NumBoxes;}

        STTextChar[] TheNewBoxes = new STTextChar[NumBoxes+1];
        for (int i=0; i<Index; i++) {TheNewBoxes[i] = TheBoxes[i];}
        TheNewBoxes[Index] = TheTextChar;
        for (int i=Index; i<NumBoxes; i++) {TheNewBoxes[i+1] = TheBoxes[i];}
        TheBoxes = TheNewBoxes;
    }

    /**
     * The range is inclusive at both ends and TheBoxes must exist; cutting 1..2 from [a,b,c,d]
     * leaves [a,d], and b,c are inserted at positions 0 and 1 of OutputLine, ahead of anything it
     * already holds.
     */
    public void CutChars(int StartIndex, int EndIndex, STTextLine OutputLine)
    {
        int NewLength = TheBoxes.length-(EndIndex-StartIndex+1);
        int NewBoxIndex = 0;
        STTextChar[] TheNewBoxes = new STTextChar[NewLength];
        for (int i=0; i<StartIndex; i++) {TheNewBoxes[NewBoxIndex++] = TheBoxes[i];}

        if (OutputLine != null)
        {
            for (int i=StartIndex; i<=EndIndex; i++) {OutputLine.InsertTextChar(i-StartIndex, TheBoxes[i]);}
        }

        for (int i=EndIndex+1; i<TheBoxes.length; i++) {TheNewBoxes[NewBoxIndex++] = TheBoxes[i];}
        TheBoxes = TheNewBoxes;
    }

    /**
     * TheChars must be non-null, and Index -1 appends; the passed box objects are placed into this
     * line directly, so they are shared with the caller's array.
     */
    public void PasteChars(int Index, STTextChar[] TheChars)
    {
        int NumBoxes = 0;
        if (TheBoxes != null) {NumBoxes = TheBoxes.length;}
        if (Index == -1) {Index = NumBoxes;}

        STTextChar[] TheNewBoxes = new STTextChar[NumBoxes+TheChars.length];
        int NewIndex = 0;
        for (int i=0; i<Index; i++) {TheNewBoxes[NewIndex++] = TheBoxes[i];}
        for (int i=0; i<TheChars.length; i++) {TheNewBoxes[NewIndex++] = TheChars[i];}
        for (int i=Index; i<NumBoxes; i++) {TheNewBoxes[NewIndex++] = TheBoxes[i];}
        TheBoxes = TheNewBoxes;
    }
}
