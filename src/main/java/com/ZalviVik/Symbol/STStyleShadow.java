package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterExtension.STGlow;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

//Definition
public class STStyleShadow extends STBase
{
	//Variables
	private double TotalGlowTime = 0;
	private double TotalDrawTime = 0;
	private double TotalTime1 = 0;
	private double TotalTime2 = 0;
	private double TotalTime3 = 0;
	private double TotalTime4 = 0;
	private double TotalTime5 = 0;
	private double TotalTime6 = 0;
	private boolean HasShadow = true;
	private String Name = null;
	private double Size = 10;
	private Color TheColor = null; //Leave blank, white is used at draw time if still unset.
	private double HorizontalOffset = 0;
	private double VerticalOffset = 0;
	private boolean Antialiased = true;

	

	/**
	 * @inherit
	 */
	@Override
	public Object clone()
	{
		// Copy runs after super.clone so the color is a new Color object rather than shared with
		// the source.
		STStyleShadow TheClone = (STStyleShadow)super.clone();
		
		
		//Copy values over
		TheClone.Copy(this);
		
		//Return clone
		return TheClone;
	}
	
	
	/**
	 * @inherit
	 */
	@Override
	public String GetName()
	{
		return Name;
	}
	
	
	
	/**
	 * @inherit
	 */
	@Override
	public void SetName(String New)
	{
		Name = New;
	}

	
	
	/**
	 * @inherit
	 */
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		//Do superclass work.
		super.WriteProperties(TheWriter);
	
		//Write our open and close tags
		TheWriter.OpenObject("STStyleShadow");
		{
			// The offsets are not written to JSON here, so they survive only through GetProperties
			// and SetProperties.
			TheWriter.Write("HasShadow", HasShadow);
			TheWriter.Write("Name", Name);
			TheWriter.Write("TheColor", TheColor);
			TheWriter.Write("Size", Size);
			TheWriter.Write("Antialiased", Antialiased);
		}
		TheWriter.CloseObject();
	}
	
	

	/**
	 * @inherit
	 */
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		//Do superclass work.
		super.ReadProperties(ParentNode);
	
		//Look for the body of our store object
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STStyleShadow");
		if(MyNode != null)
		{
			HasShadow = MyNode.Get("HasShadow", HasShadow);
			Name = MyNode.Get("Name", Name);
			TheColor = MyNode.Get("TheColor", TheColor);
			Size = MyNode.Get("Size", Size);
			Antialiased = MyNode.Get("Antialiased", Antialiased);
		}
	}
	
	
	
	/**
	 * @inherit
	 */
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		//Add as is, without a superclass call
		if (HasShadow==false)
		{
			TheSettings.Add(STStyleShadow.class, "HasShadow", HasShadow);
		}
		if (Name != null)
		{
			TheSettings.Add(STStyleShadow.class, "Name", Name);
		}
        if (TheColor != null)
        {
        	TheSettings.Add(STStyleShadow.class, "TheColor", TheColor );
        }
        // Size 0 is left out, and reading back then keeps the receiver's current size, which
        // starts at 10.
        if (Size != 0)
        {
        	TheSettings.Add(STStyleShadow.class, "Size", Size );
        }
        // Adds Antialiased only when true, even though it starts true and false is the value that
        // differs from the start.
        if (Antialiased == true)
        {
        	TheSettings.Add(STStyleShadow.class, "Antialiased", Antialiased );
        }
        if (HorizontalOffset != 0)
        {
        	TheSettings.Add(STStyleShadow.class, "HorizontalOffset", HorizontalOffset );
        }
        if (VerticalOffset != 0)
        {
        	TheSettings.Add(STStyleShadow.class, "VerticalOffset", VerticalOffset);
        }
 	}
	
	
	
	/**
	 * @inherit
	 */
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		//Retrive ours
       HasShadow = TheSettings.Get(STStyleShadow.class,"HasShadow", HasShadow );
       Name = TheSettings.Get(STStyleShadow.class,"Name", Name );
       TheColor = TheSettings.Get(STStyleShadow.class,"TheColor", TheColor );
       Size = TheSettings.Get(STStyleShadow.class,"Size", Size );
       Antialiased = TheSettings.Get(STStyleShadow.class,"Antialiased", Antialiased );
       HorizontalOffset = TheSettings.Get(STStyleShadow.class,"HorizontalOffset", HorizontalOffset );
       VerticalOffset = TheSettings.Get(STStyleShadow.class,"VerticalOffset", VerticalOffset );
    }
	

	
	/**
	 * Copy the properties of the incoming shadow in to this shadow
	 * in an no link fashion.
	 * 
	 * @param TheCopy The shadow that is to be copied from.
	 */
	public void Copy(STStyleShadow TheCopy)
	{
		//Copy specific parameters
		TheColor = null;
		if (TheCopy.TheColor != null)
		{
			// RGB and alpha are copied, so a partially transparent source color stays transparent.
			TheColor = new Color(TheCopy.TheColor.getRed(),TheCopy.TheColor.getGreen(),TheCopy.TheColor.getBlue(),TheCopy.TheColor.getAlpha());
		}
		Size = TheCopy.Size;
		HasShadow = TheCopy.HasShadow;
		Antialiased = TheCopy.Antialiased;
		HorizontalOffset = TheCopy.HorizontalOffset;
		VerticalOffset = TheCopy.VerticalOffset;
	}

	
	
	/**
	 * Return the Boolean value that indicates whether or not the
	 * underlying object has a shadow.
	 * 
	 * @return True if the object has a shadow, otherwise false.
	 */
	public boolean GetHasShadow()
	{
		return HasShadow;
	}
	
	
	
	/**
	 * Set the Boolean value that indicates whether or not the
	 * underlying object has a shadow.
	 * 
	 * @param New The new Boolean value that is to be applied.
	 */
	public void SetHasShadow(boolean New)
	{
		HasShadow = New;
	}
	
	
	
	/**
	 * Get the shadow size of our object in percent
	 * of the shape size.
	 * 
	 * @return The shadow size.
	 */
	public double GetSize()
	{
		return Size;
	}
	
	
	
	/**
	 * Set the shadow size of our object in percent
	 * of the shape size.
	 * 
	 * @param New The new shadow size.
	 */
	public void SetSize(double New)
	{
		Size = New;
	}
	
	
	
	/**
	 * Store the color that should be used to shader the
	 * shadow that is applied to the underlying object,
	 * for instance as a partially transparent black
	 * could be applied if one wanted the shadow to
	 * only slightly darken what is below.
	 * 
	 * @param New The color that should be used for the shadow.
	 */
	public void SetColor(Color New)
	{
		TheColor = New;
	}
	
	
	
	/**
	 * Return the color that is going to be used to shade
	 * the shadow.
	 * 
	 * @return The color used to shade the shadow.
	 */
	public Color GetColor()
	{
		return TheColor;
	}
	
	
	
	/**
	 * Set whether or not the shadow should be
	 * antialiased.
	 * 
	 * @param New The new state of antialiasiang.
	 */
	public void SetAntialiased(boolean New)
	{
		Antialiased = New;
	}
	
	
	
	/**
	 * Get whether or not the shadow should be
	 * antialiased.
	 * 
	 * @return The state of the antialiased setting.
	 */
	public boolean GetAntialiased()
	{
		return Antialiased;
	}
	

	
	/**
	 * Set the horizontal offset that is to be used while
	 * drawing the shadow.  Allows a shadow to be casted
	 * at an asymmetric location.
	 * 
	 * @param New The new horizontal offset position.
	 */
	public void SetHorizontalOffset(double New)
	{
		HorizontalOffset = New;
	}



	/**
	 * Get the horizontal offset that is to be used while
	 * drawing the shadow.  Allows a shadow to be casted
	 * at an asymmetric location.
	 * 
	 * @return The horizontal offset position of the shadow.
	 */
	public double GetHorizontalOffset()
	{
		return HorizontalOffset;
	}



	/**
	 * Set the vertical offset that is to be used while
	 * drawing the shadow.  Allows a shadow to be casted
	 * at an asymmetric location.
	 * 
	 * @param New The vertical offset position.
	 */
	public void SetVerticalOffset(double New)
	{
		VerticalOffset = New;
	}



	/**
	 * Get the vertical offset that is to be used while
	 * drawing the shadow.  Allows a shadow to be casted
	 * at an asymmetric location.
	 * 
	 * @return The vertical offset position of the shadow.
	 */
	public double GetVerticalOffset()
	{
		return VerticalOffset;
	}

	

	/**
	 * Call to setup the graphics2d obejct before shape
	 * is rendered.
	 * 
	 * @param TheGraphics2D Graphics2D context that will be rendered to.
	 */
	public void Setup(Graphics2D TheGraphics2D)
	{
		//Set the color
		TheGraphics2D.setColor(TheColor);
	
		//More common, we assume default is to be antialiased.
		if (Antialiased)
		{
			TheGraphics2D.setRenderingHint(
					RenderingHints.KEY_ANTIALIASING, 
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
		else
		{
			TheGraphics2D.setRenderingHint(
			RenderingHints.KEY_ANTIALIASING, 
			RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		
	}
	
	
	
	/**
	 * Draws the 'shadow' of the incoming shape on to the incoming
	 * view.  We are using a drawn glow from raster extensions.
	 * 
	 * @param TheView The view we are going to work with.
	 * @param TheShape The shape whose shadow we should darw.
	 * @param ShapeSize The size the shadow size is relative to, or 0 or less to use the shape height.
	 * @throws Exception 
	 */
	public final void Draw2(STView TheView, Shape TheShape, double ShapeSize) throws Exception
	{
		//Only if we have a shadow
		if (HasShadow)
		{
			//Start time
			double Draw_StartTime = STSystemUtil.GetSeconds();


			//Get view and graphics contect out.
			Graphics2D TheGraphics = TheView.GetGraphics();
		
			//Get screen dimension of view
			Rectangle TheShapeRect = TheShape.getBounds();

			//If shape size not given, use the shape bounds height.
			if (ShapeSize<=0)
			{
				ShapeSize = TheShape.getBounds().getHeight();
			}

			//Shadow size in pixels
			int SizePixels = (int)(ShapeSize * Size / 100);

			Setup(TheGraphics);
			
			//Translations!
			AffineTransform NewTransform = TheGraphics.getTransform();
			double OffsetX = TheView.GetPixelWidthFromRefWidth(GetHorizontalOffset());
			double OffsetY = TheView.GetPixelHeightFromRefHeight(GetVerticalOffset());
			// The offsets are in reference units, converted to pixels by the view, then truncated
			// to whole pixels.
			NewTransform.translate( (int)(OffsetX),(int)(OffsetY));
			TheGraphics.setTransform(NewTransform);

			//Create shadow
			if (SizePixels>0)
			{
				//Rectangle size...plus twice the shadow size on each side so we can see full
				//size shadow.
				int Width = TheShapeRect.width;
				int Height= TheShapeRect.height;

				//Create off screen raster to work with
				double StartTime1 = STSystemUtil.GetSeconds();
				STRaster TheRaster = new STRaster();
				// The raster is padded by 2 * SizePixels on every side, so a 100x40 shape with
				// SizePixels 4 needs a 116x56 raster, leaving room for the glow to spread past the
				// shape edge.
				TheRaster.SetWidthInPixels(Width + (SizePixels * 4));
				TheRaster.SetHeightInPixels(Height + (SizePixels * 4));
				TheRaster.Allocate();
	
				//Draw in to off screen buffer...offset so glow has space to draw
				Image TheImage = TheRaster.GetBufferedImage(false);
				Graphics2D TheOffScreenGraphics = (Graphics2D)TheImage.getGraphics();
				Setup(TheOffScreenGraphics);
				AffineTransform TheTransform = new AffineTransform();
				// Moves the shape's top-left corner to (2 * SizePixels, 2 * SizePixels) inside the
				// raster; line 848 draws back at minus the same amount, so the two offsets must
				// stay equal or the shadow shifts against the shape.
				TheTransform.translate(-TheShapeRect.x + (SizePixels * 2), -TheShapeRect.y + (SizePixels * 2));
				TheOffScreenGraphics.setTransform(TheTransform);

				TheOffScreenGraphics.setColor(Color.WHITE);
				TheOffScreenGraphics.fill(TheShape);
				TotalTime1 = TotalTime1 + (STSystemUtil.GetSeconds() - StartTime1);

				//Carry out glow operation once per shadow pixel to get shadow
				double StartTime = STSystemUtil.GetSeconds();
				STGlow TheProcess = new STGlow();
				TheProcess.SetProgressDialogEnabled(false);
				// Each Glow pass returns a new raster that feeds the next, so the cost grows with
				// SizePixels, and the shadow reach comes from the pass count.
				for (int i = 0; i < SizePixels; i++)
				{
					TheRaster = TheProcess.Glow(TheRaster);
				}
				TotalGlowTime = TotalGlowTime + (STSystemUtil.GetSeconds() - StartTime);

				//Check for color..use white if we don't have one
				if (TheColor == null)
				{
					TheColor = Color.WHITE;
				}

				//Recolor
				TheRaster = GrayToRGBA(TheRaster,TheColor);

				//Get image in state needed for final output
				double StartTime4 = STSystemUtil.GetSeconds();
				Image TheImage2 = TheRaster.GetBufferedImage(false);
				TotalTime4 = TotalTime4 + (STSystemUtil.GetSeconds() - StartTime4);

				//Draw resulting 'shadow' in the appropriate location...same offset as shape
				double StartTime5 = STSystemUtil.GetSeconds();
				// The view transform still carries the offset translation here, so the shadow
				// lands at the shape position plus the horizontal and vertical offsets.
				TheGraphics.drawImage(TheImage2, TheShapeRect.x-(SizePixels * 2), TheShapeRect.y - (SizePixels* 2), null);
				TotalTime5 = TotalTime5 + (STSystemUtil.GetSeconds() - StartTime5);
			}
			else
			{
				TheGraphics.fill(TheShape);
			}
						
			//Undo the offset translation.
			NewTransform.translate(-(int)(OffsetX),-(int)(OffsetY));
			TheGraphics.setTransform(NewTransform);

			//Calculate time
			TotalDrawTime = TotalDrawTime + (STSystemUtil.GetSeconds() - Draw_StartTime);
		}
	}
	
	
	
	/**
	 * Take a gray scale band sequential raster, use it as a multiplier, and then output
	 * a color raster scaling each channel of TheColor, including alpha, by the gray value. 
	 * 
	 * @param TheInput A gray scale band sequential raster input.
	 * @param TheColor The RGB color to use.
	 * @return The Raster
	 * @throws Exception
	 */
	public STRaster GrayToRGBA(STRaster TheInput, Color TheColor) throws Exception
	{
		//Create output
		STRaster TheOutput = new STRaster();
	    // Keeps the input's width and height but switches to four ARGB bands, so output rows are
	    // four times the input row length.
	    TheOutput.CopyPropertiesButNotData(TheInput);
	    TheOutput.SetNumBands(4);
	    TheOutput.SetPixelType(STRaster.PIXEL_TYPE.ARGB); //Includes alpha
	    TheOutput.Allocate();

	    //Pixel extraction information
	    int Red = TheColor.getRed();
	    int Green = TheColor.getGreen();
	    int Blue = TheColor.getBlue();
	    int Alpha = TheColor.getAlpha();

	    //Pixel extraction information
	    int Width = TheInput.GetWidthInPixels();
	    int Height = TheInput.GetHeightInPixels();
	
	    //Get input and output buffers
	    byte[][] TheInputBuffer = TheInput.GetMatrixOfBytes();
	    byte[][] TheOutputBuffer = TheOutput.GetMatrixOfBytes();

	    //Use arrays of bands
	    int OutputIndex=0;
	    for (int y = 0; y < Height; y++)
	    {
	    	// The output row holds four bytes per input pixel, so the index resets each row and
	    	// advances 4 per x.
	    	OutputIndex=0;
	    	for (int x = 0; x < Width; x++)
	    	{
	    		//Get modifier to use on RGB
	    		int Value = 0xFF & TheInputBuffer[y][x]; //Convert to integer via bitmap mask

	    		//Recolor
	    		TheOutputBuffer[y][OutputIndex++] = (byte) (Value * Red / 255);
	    		TheOutputBuffer[y][OutputIndex++] = (byte) (Value * Green / 255);
	    		TheOutputBuffer[y][OutputIndex++] = (byte) (Value * Blue /255);
	    		TheOutputBuffer[y][OutputIndex++] =	(byte) (Value * Alpha /255);
    		}
    	}	
	    return TheOutput;
	}
}
