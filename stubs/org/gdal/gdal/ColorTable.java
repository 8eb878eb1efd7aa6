package org.gdal.gdal;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Stand-in for GDAL's color table (see gdal.java): a list of colors.
 */
public class ColorTable
{
	private final ArrayList<Color> Colors = new ArrayList<Color>();

	public int GetCount() { return Colors.size(); }

	public Color GetColorEntry(int Index) { return Colors.get(Index); }

	public void SetColorEntry(int Index, Color TheColor)
	{
		while (Colors.size() <= Index) Colors.add(Color.BLACK);
		Colors.set(Index, TheColor);
	}
}
