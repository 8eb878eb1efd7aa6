/*
 * Control that paints a raster's buffered image at its top-left corner and reports its height from
 * that image.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.Raster.STRaster;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JScrollPane;

public class STRasterControl extends STControl
{
	private BufferedImage				TheImage = null;
	private JScrollPane					TheScrollPane = null;

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if ( TheImage != null ) g.drawImage(TheImage,0,0,null);
	}

	private void Setup(String TheLabel,STRaster TheRaster,int Height) throws Exception
	{
		TheImage = TheRaster.GetBufferedImage(false);
	}
	@Override
	public int GetHeight()
	{
		// Setup must have stored an image first; for example, a 120-pixel-high image gives a
		// height of 126.
		return TheImage.getHeight() + 6;
	}
	public STRasterControl(String TheLabel,STRaster NewRaster,int Height) throws Exception
	{
		Setup(TheLabel,NewRaster,Height);
	}
}
