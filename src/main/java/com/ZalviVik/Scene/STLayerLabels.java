/*
 * Base class for layers that draw labels for another layer. It holds the shared label settings and
 * the link to that target layer. The link runs through MyLayerAssociate, which joins the target's
 * label list so the target's repaints repaint this layer and its deletion clears the link. The
 * font-size limits get defaults from the parent's reference system on the first Initialize, unless
 * ReadProperties has already loaded saved values. Style changes clear the labels and the cached
 * tree icon before reaching the superclass, and Paint must come from a subclass.
 * PaintCoordinateLabel is a static helper that places text beside a point mark.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STAssociate;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Transform.STToRaster;

import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

public class STLayerLabels extends STLayer 
{
/*****************************************************************************************************************************************************************************************************************
 * Public
 *****************************************************************************************************************************************************************************************************************/
	public enum POSITION {CENTER,TOP,TOP_RIGHT,RIGHT,BOTTOM_RIGHT,BOTTOM,BOTTOM_LEFT,LEFT,TOP_LEFT};

/*****************************************************************************************************************************************************************************************************************
 * Nested Classes
 *****************************************************************************************************************************************************************************************************************/
	/**
	 * This is the class that tracks the associated layer, the layer on which the labels depend
	 *
	 */
	public class MyLayerAssociate extends STAssociate
	{
		/**
		 * Called through the associate list. It forwards to RepaintViews without using the passed
		 * bounds.
		 */
		@Override public void AssociateListRepaint(STBounds TheBounds) throws Exception 
		{
			STLayerLabels.this.RepaintViews();
		}
		@Override public void AssociateListDeleting() 
		{
			// Clearing the reference makes GetAssociatedLayer return null. SetAssociatedLayer will
			// then create a fresh associate.
			STLayerLabels.this.TheAssociatedLayer=null;
		}
	}
/*****************************************************************************************************************************************************************************************************************
 * Setting Panel
 *****************************************************************************************************************************************************************************************************************/		
	/** The settings panel for this class. It has a control for choosing the layer the labels depend on.*/
	private class MySettingsPanel extends STControlPanel
	{			
		private STComboBoxControl LayerComboBox=null;
		@Override public void SetSettingsToUI() throws Exception
		{
			// The combo box starts empty and is filled with candidate layers below.
			LayerComboBox=AddComboBoxControl("Target Layer:",null,null);
			//Get a list of possible layers and add them to the control
			STContent TheScene=STLayerLabels.this.GetParent();
			if (TheScene==null)
			{
				// With no parent, candidate layers are taken from the output host instead.
				TheScene=GetOutputHost();
			}
			// Each layer is locked while it is visited and unlocked after use. This layer is
			// skipped but still unlocked, so labels cannot target themselves.
			for (STContent Temp=TheScene.LockFirstContent(-1.0F, false,STLayer.class, false);Temp!=null;Temp=TheScene.LockNextContent(Temp, -1.0F, false, STLayer.class, false))
			{
				if (Temp!=STLayerLabels.this) LayerComboBox.AddItem(Temp);
				Temp.Unlock(false);
			}
			// The current target is preselected only when an associate exists.
			if (STLayerLabels.this.TheAssociatedLayer!=null) LayerComboBox.SetSelectedItem(STLayerLabels.this.TheAssociatedLayer.GetAssociatedContent());

			UpdateBounds();
		}
	
		@Override public void GetSettingsFromUI() throws Exception
		{
			// A null selection is passed on as null, which detaches the associate from any list.
			STLayer TheNewLayer=(STLayer)LayerComboBox.GetSelectedItem();

			STLayerLabels.this.SetAssociatedLayer(TheNewLayer);
		}
	};
/*****************************************************************************************************************************************************************************************************************
 * Settings
 *****************************************************************************************************************************************************************************************************************/
	private int LabelIndex=0;
	private boolean DrawLabels=true;
	private double MinRefFontSize=0.1;//default for large scale maps (Initialize sets it to 10 for GPS Coordinates)
	private double MaxRefFontSize=1;//default for large scale maps (Initialize sets it to 1e7 for GPS Coordinates)
	/**
	 * Saved and loaded along with the other font limits.
	 */
	private int MinFontPixelSize=10;
/*****************************************************************************************************************************************************************************************************************
 * Private Member Variables 
 *****************************************************************************************************************************************************************************************************************/
	private MyLayerAssociate TheAssociatedLayer=null;
	/**
	 * Cached tree icon. GetTreeIcon rebuilds it after ResetTreeIcon clears it.
	 */
	private Image TheIcon=null;
	/**
	 * Set once defaults have been chosen or properties read, so Initialize never overwrites loaded
	 * values.
	 */
	private boolean Initialized=false;
/*****************************************************************************************************************************************************************************************************************
 * Debugging
 *****************************************************************************************************************************************************************************************************************/
	private boolean[] DebuggingFlags={true,true,true,true};
/*****************************************************************************************************************************************************************************************************************
 * Internal Management Functions
 *****************************************************************************************************************************************************************************************************************/
	/**On first use, sets the font size range from the parent's reference system*/
	protected void Initialize() throws Exception
	{
		// Runs only once. The parent must be an STContentBounded, or the cast throws.
		if (Initialized==false)
		{
			STContentBounded TheParent=(STContentBounded)GetParent();
			if (TheParent!=null)
			{				
				STSRS TheSRS=TheParent.GetRefSystem();
				// A reference system with a projection system gets the 10 to 10,000,000 range.
				// Anything else, including no reference system, gets 0.00001 to 100.
				if (TheSRS!=null && TheSRS.GetProjectionSystem()!=null)
				{
					//GPS Coordinates
					MinRefFontSize=10;
					MaxRefFontSize=10000000;							
				}
				else//Local Drawings
				{
					MinRefFontSize=0.00001;
					MaxRefFontSize=100;
				}
			}
			// Set even when there is no parent, so the field defaults of 0.1 and 1 then stay in
			// place.
			Initialized=true;
		}
	}
/*****************************************************************************************************************************************************************************************************************
 * Serialization Functions
 *****************************************************************************************************************************************************************************************************************/
	@SuppressWarnings("hiding")
	@Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		// Superclass properties come first, then this class's object; ReadProperties follows the
		// same order.
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLayerLabels");
		{
			TheWriter.Write("LabelIndex",LabelIndex);
			TheWriter.Write("DrawLabels",DrawLabels);
			TheWriter.Write("MinRefFontSize",MinRefFontSize);
			TheWriter.Write("MaxRefFontSize",MaxRefFontSize);
			TheWriter.Write("MinFontPixelSize",MinFontPixelSize);
		}
		TheWriter.CloseObject();
	}
	@SuppressWarnings("hiding")
	@Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STLayerLabels");
		if (MyNode!=null)
		{
			LabelIndex=MyNode.Get("LabelIndex",LabelIndex);
			DrawLabels=MyNode.Get("DrawLabels", DrawLabels);
			MinRefFontSize=MyNode.Get("MinRefFontSize", MinRefFontSize);
			MaxRefFontSize=MyNode.Get("MaxRefFontSize", MaxRefFontSize);
			MinFontPixelSize=MyNode.Get("MinFontPixelSize", MinFontPixelSize);
			// Marks the layer initialized so the first paint keeps these loaded limits. Without a
			// saved node, the flag stays as it was.
			Initialized=true;
		}
	}
/*****************************************************************************************************************************************************************************************************************
 * Virtual Functions
 *****************************************************************************************************************************************************************************************************************/
	/**@return true when the sub class should be allowed in the specified type of Content*/
	@Override public boolean AllowContainer(@SuppressWarnings("rawtypes") Class TheContent)
	{
		// Always false here, so a subclass must override this to be allowed in any container.
		return(false);
	}
	@Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		//Add my settings panel
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}
	/**
	 * Get an icon to use in the tree view
	 * @return an image to represent this object in a displayed tree (it would be a small image)
	 * @throws Exception 
	 */
	@Override public Image GetTreeIcon(int HeightInPixels) throws Exception 
	{
		//Render the icon once and keep it until it is reset
		if (TheIcon==null)
		{
			// The icon is 16 pixels wide at whatever height the caller asks for.
			int WidthInPixels=16;
			int ScaleMode=0;
			STBounds TheRefBounds=new STBounds(0.0,10.0,10.0,-10.0);
			STRaster TheRaster=STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8, TheRefBounds, WidthInPixels, HeightInPixels, ScaleMode);
			if (TheRaster!=null)
			{
				STView TheView=STToRaster.NewView(TheRaster, GetStyle(), null, false, false);
				if (TheView!=null)
				{	
					// Works on a clone, so fixing the font at 12 in non-reference units leaves the
					// layer's own style unchanged.
					STStyle TheStyle=(STStyle)GetStyle().clone();
					TheStyle.SetFontSizeInRefUnits(false);
					TheStyle.SetFontSize(12.0);
					TheView.SetStyle(TheStyle);
					// Paints the letter L centred at reference point (3,3) with no rotation.
					TheView.PaintLabelWithRefCenter(3.0,3.0,"L",0.0);
					BufferedImage TheImage=TheView.GetImage();	
					TheRaster.TakeRenderedImage(TheImage);
				}
				// The image is cached even when no view could be made, which gives an icon without
				// the letter. If no raster was made, the icon stays null and the next call tries
				// again.
				TheIcon=TheRaster.GetBufferedImage(false);
			}
		}
		return(TheIcon);
	}
	@Override protected void ResetTreeIcon()
	{
		// Clears the cache before passing on, so the next GetTreeIcon renders the icon afresh.
		TheIcon=null;
		super.ResetTreeIcon();
	}
	/**
	 * Subclasses must override this to paint their labels.
	 */
	@Override public void Paint(STView TheView) throws Exception 
	{
		// Always throws, so any subclass that gets painted must override this.
		throw new STExceptionProgramming("This function needs to be overriden");
	}
	@Override public void SetStyleSetting(STStyleSetting NewStyleSetting) throws Exception
	{
		// Labels and the icon are cleared before the new setting is stored, so both are rebuilt
		// from it.
		ResetLabels();
		ResetTreeIcon();
		super.SetStyleSetting(NewStyleSetting);
	}
	@Override public void SetStyle(STStyle.USING_STYLE NewUsingStyle, STStyle New) throws Exception
	{
		ResetLabels();
		ResetTreeIcon();
		super.SetStyle(NewUsingStyle,New);
	}
/*****************************************************************************************************************************************************************************************************************
 * Constructors
 *****************************************************************************************************************************************************************************************************************/
	public STLayerLabels() throws Exception
	{
		SetName("Layer of Labels");
	}		
/*****************************************************************************************************************************************************************************************************************
 * Other Functions
 *****************************************************************************************************************************************************************************************************************/
	/**This is a virtual function to reset the labels.*/
	protected void ResetLabels()
	{
	}
	/**
	 * A label has changed. Reformat and repaint things.
	 */
	@Override public void SetBoundsDirty() throws Exception
	{
		// Clears the labels before marking the bounds dirty.
		ResetLabels();
		super.SetBoundsDirty();
	}
	public boolean GetDrawLabels()
	{
		return(DrawLabels);
	}
	/**
	 * @param New True to draw labels, false to disable them
	 * @throws Exception
	 */
	public void SetDrawLabels(boolean New) throws Exception
	{
		DrawLabels=New;
		// Repaints before ResetLabels runs. ResetLabels does nothing in this class, so the order
		// matters only to subclasses that override it.
		RepaintViews();
		ResetLabels();
	}
	public int GetLabelIndex()
	{
		return(LabelIndex);
	}
	public void SetLabelIndex(int New) throws Exception
	{
		LabelIndex=New;
		RepaintViews();
		ResetLabels();
	}
	public double GetMinRefFontSize()
	{
		return(MinRefFontSize);
	}
	public void SetMinRefFontSize(double New) throws Exception
	{
		// Changing a font limit repaints the views but does not reset the labels.
		MinRefFontSize=New;		
		RepaintViews();
	}
	public double GetMaxRefFontSize()
	{
		return(MaxRefFontSize);
	}
	public void SetMaxRefFontSize(double New) throws Exception
	{
		MaxRefFontSize=New;
		RepaintViews();
	}
	
	public int GetMinFontPixelSize()
	{
		return(MinFontPixelSize);
	}
	public void SetMinFontPixelSize(int New) throws Exception
	{
		MinFontPixelSize=New;		
		RepaintViews();
	}
	public void SetDebuggingFlag(int Which, boolean New)
	{
		// Which must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException.
		DebuggingFlags[Which]=New;
	}
	public boolean GetDebuggingFlag(int Which)
	{
		return(DebuggingFlags[Which]);
	}
	/**
	 * Gets the associated layer, this is the layer on which the labels depend.
	 * @return a pointer to the layer on which the labels depend
	 */
	public STLayer GetAssociatedLayer()
	{
		STLayer Result=null;
		// Null when no associate was ever set, or after the target layer was deleted.
		if (TheAssociatedLayer!=null) Result=(STLayer)TheAssociatedLayer.GetAssociatedContent();
		return(Result);
	}
	/**
	 * This will set the associated layer.
	 * @param New A pointer to the layer on which the labels depend.
	 * @throws Exception 
	 */
	public void SetAssociatedLayer(STLayer New) throws Exception
	{
		// The associate is made once and then reused; each call moves it to the new layer's label
		// list.
		if (TheAssociatedLayer==null) TheAssociatedLayer=new MyLayerAssociate();
		STAssociateList TheAssociatedList=null;
		// A null layer gives a null list, which detaches the associate.
		if (New!=null) TheAssociatedList=New.GetAssociatedLabelList();
		TheAssociatedLayer.SetAssociateList(TheAssociatedList);
	}		
	
	public static void PaintCoordinateLabel(STView TheView, double RefX, double RefY, String Name, POSITION ThePosition, double LabelXOffsetInPixels, double LabelYOffsetInPixels) throws Exception
	{
		// Works in pixels: the reference point is converted, the label box is placed around a
		// 10-pixel mark, and the result is converted back.
		double PixelX=TheView.GetPixelXFromRefX(RefX);
		double PixelY=TheView.GetPixelYFromRefY(RefY);
		double PixelMarkSize=10;
		
		// x and y start at the mark's corner. For a point at pixel (100,50), x=95 and y=45.
		double x=PixelX-PixelMarkSize/2.0;
		double y=PixelY-PixelMarkSize/2.0;

		// TheBounds2 is the label box in reference units. TheBounds is the same box in pixels and
		// supplies the width and height.
		STBounds TheBounds2=TheView.GetRefBounds(Name);
		Rectangle2D.Double TheBounds3=TheView.GetPixelRectangle2DFromRef(TheBounds2);
		STBounds TheBounds=new STBounds(TheBounds3);
		if (TheBounds!=null)
		{
			// CENTER has no case, so x and y stay at the mark corner.
			switch (ThePosition)
			{
				case TOP:{					 
					// TOP centres the label over the mark. With a width of 40, x=95-20=75, and y
					// moves up by the rounded-up height, half a mark and the Y offset.
					x-=(int)(TheBounds.GetWidth()/2);
					y=y-(int)(Math.ceil(TheBounds.GetHeight()))-PixelMarkSize/2-LabelYOffsetInPixels;
				}break;
				case TOP_RIGHT:{
					x=x+PixelMarkSize/2+LabelXOffsetInPixels;
					y=y-(int)(Math.ceil(TheBounds.GetHeight()))-PixelMarkSize/2-LabelYOffsetInPixels;
				}break;
				case RIGHT:{
					// RIGHT with an X offset of 2 and a height of 12.3 gives x=95+5+2=102 and
					// y=45+5-(int)(13/2.0)=44, which roughly centres the label on the mark.
					x=x+PixelMarkSize/2+LabelXOffsetInPixels;
					y=y+PixelMarkSize/2-(int)(Math.ceil(TheBounds.GetHeight())/2);
				}break;
				case BOTTOM_RIGHT:{
					x=x+PixelMarkSize/2+LabelXOffsetInPixels;
					y=y+PixelMarkSize/2+LabelYOffsetInPixels;
				}break;
				case BOTTOM:{
					x-=(int)(TheBounds.GetWidth()/2);
					y=y+PixelMarkSize/2+LabelYOffsetInPixels;
				}break;
				case BOTTOM_LEFT:{
					x=x-(int)(TheBounds.GetWidth())-PixelMarkSize/2-LabelXOffsetInPixels;
					y=y+PixelMarkSize/2+LabelYOffsetInPixels;
				}break;
				case LEFT:{
					// The left-side cases shift by the full label width so the label ends at the
					// mark.
					x=x-(int)(TheBounds.GetWidth())-PixelMarkSize/2-LabelXOffsetInPixels;
					y=y+PixelMarkSize/2-(int)(Math.ceil(TheBounds.GetHeight())/2);
				}break;
				case TOP_LEFT:{
					x=x-(int)(TheBounds.GetWidth())-PixelMarkSize/2-LabelXOffsetInPixels;
					y=y-(int)(Math.ceil(TheBounds.GetHeight()))-PixelMarkSize/2-LabelYOffsetInPixels;
				}break;
			}
		}
		
		// The final pixel point becomes the label box's XMin and YMax in reference units.
		RefX=TheView.GetRefXFromPixelX(x);
		RefY=TheView.GetRefYFromPixelY(y);
		
		if (TheBounds2!=null)
		{
			TheBounds2.PositionXMin(RefX);
			TheBounds2.PositionYMax(RefY);
			// The label is painted only when its moved box is visible in the view.
			if (TheView.IsVisible(TheBounds2))
			{
				TheView.PaintLabelWithRefBounds(Name, TheBounds2, 0.0);
			}
		}
	}
}
