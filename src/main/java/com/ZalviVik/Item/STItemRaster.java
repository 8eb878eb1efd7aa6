/*
 * Paints a raster as an image scaled into the item's extent. The pixel values are stretched
 * between the raster's overall min and max, or a fixed pair that replaces them, and can go through
 * a color ramp and an interpolation rendering hint. The raster is set directly, or rebuilt through
 * LoadFromSource after the properties or a contained data source object are read. TYPE decides
 * whether the image fills the extent or keeps the raster's width-to-height ratio. clone also
 * clones the raster and the data source.
 */
package com.ZalviVik.Item;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STFactory;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STRasterHistogram;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Vector.STItemRegions;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.datatransfer.DataFlavor;

public class STItemRaster extends STItemRegions {	
	/**
	 * FIT uses both sides of the extent. MATCH_WIDTH keeps the extent width and derives the height
	 * from the raster's ratio; MATCH_HEIGHT does the reverse.
	 */
	public enum TYPE {FIT, MATCH_WIDTH, MATCH_HEIGHT};
	private STRaster TheRaster = null;
	private STIO TheDataSource = null;
	private TYPE TheType = TYPE.FIT;
	private boolean StretchFlag = true;
	/**
	 * When non-null, a {min, max} pair that PaintContent uses in place of the raster's own overall
	 * range.
	 */
	private double[] StretchMinMax = null;
	private STColorRamp TheColorRamp = null;
	/**
	 * A value for RenderingHints.KEY_INTERPOLATION; null leaves the graphics' hints as they are.
	 */
	private Object Interpolation = null;
	
	public Object clone() {
		STItemRaster TheClone = (STItemRaster)super.clone();
		
		if (TheRaster != null) { TheClone.TheRaster = (STRaster)TheRaster.clone(); }
		if (TheDataSource != null) { TheClone.TheDataSource = (STIO)TheDataSource.clone(); }
		
		return TheClone;
	}

	/**
	 * The raster, data source and color ramp are written only when non-null; StretchMinMax and
	 * Interpolation are not written, so ReadProperties cannot restore them.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		
		TheWriter.OpenObject("STItemRaster");
		if (TheRaster != null) { TheWriter.WriteObject("TheRaster", TheRaster); }
		if (TheDataSource != null) { TheWriter.WriteObject("TheDataSource", TheDataSource); }
		TheWriter.Write("TheType", TheType);
		TheWriter.Write("StretchFlag", StretchFlag);
		if (TheColorRamp != null) { TheWriter.WriteObject("TheColorRamp", TheColorRamp); }
		TheWriter.CloseObject();
	}

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STItemRaster");
		
		if (MyNode != null) {
			// The raster is read only when no data source was set before reading, since the check
			// uses the field before the next line reads it.
			if (TheDataSource == null) { TheRaster = (STRaster) MyNode.GetObject("TheRaster", TheRaster); }
			TheDataSource = (STIO) MyNode.GetObject("TheDataSource", TheDataSource);
			TheType = (TYPE)MyNode.<TYPE>Get("TheType", TheType);
			StretchFlag = MyNode.<Boolean>Get("StretchFlag", StretchFlag);
			TheColorRamp = (STColorRamp) MyNode.GetObject("TheColorRamp", TheColorRamp);
			// LoadFromSource runs only after every field has been read, so it sees the loaded data
			// source and settings.
			LoadFromSource(new STProcess());
		}
	}
	
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
	}
	
	/**
	 * Appends the data source's STX text, tagged with this class, to whatever the base class
	 * produced.
	 */
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = "";
		
		TheContent = super.GetContainedObjectsProperties(TheLevel);
		if (TheDataSource != null) { TheContent = TheDataSource.WriteToSTX(STItemRaster.class, TheContent, TheLevel); }
		
		return TheContent;
	}

	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
	}
	
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception {
		// Entries whose container is this class are built by class name. Only an STProcess is
		// taken as the data source, parsed from TheString at StartIndex, given this item as parent
		// and loaded. Any other object leaves StartIndex unchanged, and other containers are
		// passed to the base class.
		if (ContainerClassName.equals(STItemRaster.class.getSimpleName())) {
			STBase TheContent = STFactory.New(ContainedObjectClassName);
			
			if (TheContent instanceof STProcess) {
				TheDataSource = (STIO)TheContent;
				StartIndex = TheDataSource.LoadFromString(TheString, StartIndex);
				TheDataSource.SetParent(this);
				LoadFromSource(new STProcess());
			}
		}
		else {
			StartIndex = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, StartIndex);
		}
		
		return StartIndex;
	}

	public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int FlavorIndex) {
		// Fills two slots starting at FlavorIndex and returns the index after them, so the
		// caller's array needs room for two more.
		TheDataFlavors[FlavorIndex++] = DataFlavor.javaFileListFlavor;
		TheDataFlavors[FlavorIndex++] = DataFlavor.imageFlavor;
		
		return FlavorIndex;
	}
	
	public void SetDataSource(STIO New) throws Exception {
		TheDataSource = New;
	}
	
	public STIO GetDataSource() {
		return TheDataSource;
	}

	public void PaintContent(STView TheView) throws Exception {	
		STBounds TheExtent = GetExtent();
		
		super.PaintContent(TheView);
		
		if (TheExtent != null) {
			if (TheRaster != null) {
				Graphics2D TheGraphics = TheView.GetGraphics();
				
				double[][] MinMaxes = TheRaster.GetMinMaxes();
				double[] MinMax = STRasterHistogram.GetOverallMinMaxes(MinMaxes);
				// StretchMinMax, when set, replaces the range computed from the raster's per-band
				// min and max.
				if (StretchMinMax != null) {
					MinMax = StretchMinMax;
				}
					
				if (MinMax != null) {
					Image TheImage = TheRaster.GetDrawingImage(StretchFlag, MinMax[0], MinMax[1], TheColorRamp, 0xFF, 1.0, 1.0);
					
					if (TheImage != null) {
						// The image's top-left corner is the extent's XMin and YMax in pixels, so
						// YMax maps to the top edge of the image.
						int ClipX = STBase.Round(TheView.GetPixelXFromRefX(TheExtent.GetXMin()));
						int ClipY = STBase.Round(TheView.GetPixelYFromRefY(TheExtent.GetYMax()));
						double ClipW = STBase.Round(TheView.GetPixelWidthFromRefWidth(TheExtent.GetWidth()));
						double ClipH = STBase.Round(TheView.GetPixelHeightFromRefHeight(TheExtent.GetHeight()));
						double RasterWidth = TheRaster.GetWidthInPixels();
						double RasterHeight = TheRaster.GetHeightInPixels();
						
						// Example: an extent 200 px wide and a 400×300 raster give a factor of 0.5
						// and a height of 150 px, whatever the extent's height.
						if (TheType == TYPE.MATCH_WIDTH) {
							double Factor = ClipW / RasterWidth; 
							ClipH = RasterHeight * Factor;
						}
						else if (TheType == TYPE.MATCH_HEIGHT) {
							double Factor = ClipH / RasterHeight; 
							ClipW = RasterWidth * Factor;
						}
						if (Interpolation != null) {
							RenderingHints rh = new RenderingHints(RenderingHints.KEY_INTERPOLATION, Interpolation);
							
							TheGraphics.setRenderingHints(rh);
						}
						// The sizes are cut to whole pixels here, and no image observer is passed.
						TheGraphics.drawImage(TheImage, ClipX, ClipY, (int)ClipW, (int)ClipH, null);
					}
				}	
			}
		}
	}
	
	//
	// Abstraction Layer
	//
	
	public STItemRaster() throws Exception {
		// Raster items start with a custom style with fill turned off.
		STStyle NewStyle = new STStyle();
		
		NewStyle.SetHasFill(false);
		SetStyle(STStyle.USING_STYLE.CUSTOM, NewStyle);
		
		SetName("Raster Image");
	}
	
	public void SetRaster(STRaster New) throws Exception {
		// The extent follows the raster's bounds, or becomes null for a null raster, which makes
		// PaintContent draw nothing.
		TheRaster = New;
		if (TheRaster != null) {
			SetExtent(TheRaster.GetBounds());
		}
		else {
			SetExtent((STBounds)null);
		}
	}
	
	public STRaster GetRaster() {
		return TheRaster;
	}
	
	public void SetType(TYPE NewType) {
		TheType = NewType;
	}
	
	public void SetStretchFlag(boolean New) {
		StretchFlag = New;
	}

	/**
	 * A fixed min and max for the stretch (e.g. 0..1 for saturation); null stretches between the
	 * raster's own min and max.
	 */
	public void SetStretchMinMax(double[] New) {
		StretchMinMax = New;
	}
	
	public void SetColorRamp(STColorRamp New) {
		TheColorRamp = New;
	}
	
	public void SetInterpolation(Object New) {
		Interpolation = New;
	}
}
