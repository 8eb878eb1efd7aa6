package com.ZalviVik.Utility;

import java.awt.font.GlyphVector;

/**
 * Text measuring helpers.
 */
public class STTextLayout
{
	/**
	 * The advance width of a line of glyphs: the position after the last glyph, so the spacing
	 * between glyphs and trailing spaces are included.
	 */
	public static double GetTextWidth(GlyphVector TheGlyphVector)
	{
		int NumGlyphs = TheGlyphVector.getNumGlyphs();
		// Position NumGlyphs is the pen position after the last glyph. With no glyphs the width is
		// 0.
		return TheGlyphVector.getGlyphPosition(NumGlyphs).getX() - TheGlyphVector.getGlyphPosition(0).getX();
	}
}
