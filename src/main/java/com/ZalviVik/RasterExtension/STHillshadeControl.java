/*
 * Shows a hillshaded preview of a bundled hill image with a sun marker, and lets the user drag
 * that marker to pick the sun's direction and elevation. Positions are worked out in a 128-pixel
 * square centred on (64, 64). Direction is the angle round that centre, with 0 at the top and 90
 * to the right, and elevation grows from 0 at the centre to 90 at a 64-pixel radius. Every angle
 * change clears the cached preview, which paint rebuilds on its next call.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Utility.STGeometryUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class STHillshadeControl extends JPanel implements MouseMotionListener {
	private final int SUN_WIDTH = 10 ;
	
	private Image TheOriginalImage = null, TheHillshadedImage = null ;
	private double SunDirection = 270.0D, SunElevationAngle = 45.0D ;
	
	private void SetPositionFromPixels(int X, int Y) {
		// Moves the origin to the centre; Y is negated for the angle because screen y grows
		// downward. Dragging to (96, 64) gives a distance of 32 and so an elevation of 45, and
		// points past the 64-pixel radius are capped at 90.
		X -= 64;
		Y -= 64;

		SunDirection = STGeometryUtil.GetAngleBetweenPoints(0.0, 0.0, X, -Y);
		
		SunElevationAngle = (STGeometryUtil.DistanceBetweenPoints(0.0, 0.0, X, Y) / 64.0) * 90;
		if (SunElevationAngle > 90.0) {
			SunElevationAngle = 90.0;
		}
		
		TheHillshadedImage = null ;
		
		// The parent must be an STHillshadePanel; its setters pass the angles back to this control
		// and to its spinners.
		STHillshadePanel Parent = (STHillshadePanel)getParent();
		Parent.SetSunDirection(SunDirection);
		Parent.SetSunElevationAngle(SunElevationAngle);
		
		repaint() ;
	}

	// Sun position in pixels: elevation maps to distance from the centre, direction to the angle
	private int[] GetXYFromPosition() {
		int [] Result = null;
		double PixelDistance, X, Y ;

		// With the defaults (elevation 45, direction 270) the distance is 32, sin gives X = -32
		// and cos gives Y = 0, so the sun is drawn at (32, 64), halfway to the left edge.
		PixelDistance = (SunElevationAngle / 90) * 64.0;

		X = Math.sin(Math.toRadians(SunDirection)) * PixelDistance;
		Y = Math.cos(Math.toRadians(SunDirection)) * PixelDistance;

		int IntX = (int)Math.round(X), IntY = (int)Math.round(-Y);
		Result = new int[2];
		Result[0] = IntX + 64;
		Result[1] = IntY + 64;

		return Result;
	}

	public void paint(Graphics TheGraphics) {
		try {
			Rectangle TheBounds;
			int [] Result;
			
			if (TheOriginalImage == null) {
				ImageIcon TheObject = new ImageIcon(this.getClass().getResource("/com/ZalviVik/RasterExtension/resources/Hill.png"));
				TheOriginalImage = TheObject.getImage();
			}
			
			// Rebuilt only when cleared: the image is drawn into an 8-bit grey buffer, converted
			// to a float raster, hillshaded with the current angles, then stretched between its
			// overall minimum and maximum into a 0-255 drawing raster.
			if (TheHillshadedImage == null) {
				BufferedImage TheBufferedImage = new BufferedImage(TheOriginalImage.getWidth(null), TheOriginalImage.getHeight(null), BufferedImage.TYPE_BYTE_GRAY);
				Graphics2D TheBufferedGraphics = TheBufferedImage.createGraphics();
				TheBufferedGraphics.drawImage(TheOriginalImage, null, null);
				RenderedImage TheRenderedImage = TheBufferedImage; 
		        STRaster Temp = new STRaster() ;
		        
		        Temp.TakeRenderedImage(TheRenderedImage);
		        Temp = STDataType.ConvertToFloat(Temp);
		        Temp = STTopography.Hillshade(Temp, SunElevationAngle, SunDirection, 1.0, null);
		        double [][] MinMaxes = Temp.GetMinMaxes() ;
		        double [] OverallMinMax = STRasterHistogram.GetOverallMinMaxes(MinMaxes);
		        Temp = Temp.GetDrawingRaster(true, OverallMinMax[0], OverallMinMax[1], null, 255);
		        TheHillshadedImage = Temp.GetBufferedImage(false) ;
			}

			TheBounds = getBounds() ;
			TheGraphics.setColor(Color.DARK_GRAY);
			TheGraphics.fillRect(1, 1, TheBounds.width - 1, TheBounds.height - 1);
			// The preview sits 2 pixels in from the edge, inside the border; the sun is a 10-pixel
			// circle centred on its position.
			TheGraphics.drawImage(TheHillshadedImage, 2, 2, null);

			Result = GetXYFromPosition();

			TheGraphics.setColor(Color.yellow);
			TheGraphics.fillOval(Result[0] - (SUN_WIDTH / 2), Result[1] - (SUN_WIDTH / 2), SUN_WIDTH, SUN_WIDTH);
			TheGraphics.setColor(Color.black);
			TheGraphics.drawOval(Result[0] - (SUN_WIDTH / 2), Result[1] - (SUN_WIDTH / 2), SUN_WIDTH, SUN_WIDTH);
		} catch (Exception exception) {
			int i = 12 ;
		}
    }
	
	/**
	 * Only drags move the sun; plain mouse movement does nothing.
	 */
	public void mouseMoved(MouseEvent evt) {
    }


    public void mouseDragged(MouseEvent evt) {
    	int SunX = evt.getX(), SunY = evt.getY() ;

		SetPositionFromPixels(SunX, SunY);
    }

	public STHillshadeControl() {
		super() ;
		
		addMouseMotionListener(this);
	}

	public void SetSunDirection(double New) {
		SunDirection = New ;
		TheHillshadedImage = null ;
		repaint();
	}
	
	public double GetSunDirection() {
		return SunDirection;
	}

	public void SetSunElevationAngle(double New) {
		SunElevationAngle = New ;
		TheHillshadedImage = null ;
		repaint();
	}
	
	public double GetSunElevationAngle() {
		return SunElevationAngle;
	}

}
