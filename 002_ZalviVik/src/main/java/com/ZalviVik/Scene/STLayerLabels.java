/*
 * Base for a layer that labels the content of another layer in the same scene, with the target
 * chosen in its settings panel. The link is held by an inner associate that sits in the target
 * layer's label associate list: it repaints this layer when that list reports a change, and it
 * drops the link when the list is deleted. Label settings (index, on/off, reference and pixel font
 * size limits) are stored here and saved and loaded as JSON, and every setter repaints. Style
 * changes, bounds changes, the index setter and the on/off setter also call the ResetLabels hook.
 * Drawing is left to subclasses, and PaintCoordinateLabel is a shared static helper that places
 * one text label beside a point mark.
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

/**
 * A layer that draws labels for the content of an associated layer
 *
 */
public class STLayerLabels extends STLayer
{
	/**
	 * Where PaintCoordinateLabel puts a label relative to its point mark; CENTER leaves the label
	 * corner at the mark's top-left corner.
	 */
	public static enum POSITION
	{
		CENTER, TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM, BOTTOM_LEFT, LEFT, TOP_LEFT,
	}
	/**
	 * Link to the labelled layer; null until SetAssociatedLayer is first called, and set back to
	 * null when the target's associate list is deleted.
	 */
	private MyLayerAssociate TheAssociatedLayer = null;
	private int LabelIndex = 0;
	private boolean DrawLabels = true;
	/**
	 * Reference-unit font size limits; these defaults hold until Initialize or ReadProperties
	 * replaces them.
	 */
	private double MinRefFontSize = 0.1;
	private double MaxRefFontSize = 1.0;
	private int MinFontPixelSize = 10;
	/**
	 * Cached tree icon, built by the first GetTreeIcon call and cleared by ResetTreeIcon.
	 */
	private Image TheIcon = null;
	/**
	 * Set once Initialize has chosen the font limits or ReadProperties has loaded them, so loaded
	 * values are not overwritten later.
	 */
	private boolean Initialized = false;
	/**
	 * Four flags for GetDebuggingFlag and SetDebuggingFlag; an index outside 0 to 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] DebuggingFlags =
	{
		true, true, true, true
	};

	/**
	 * Returns false for every class, so nothing can be placed inside this layer.
	 */
	@Override
	public boolean AllowContainer(Class TheContent)
	{
		boolean Allow = false;
		return Allow;
	}

	/**
	 * Sits in the target layer's label associate list and forwards that list's events to this
	 * layer.
	 */
	public class MyLayerAssociate extends STAssociate
	{
		@Override
		public void AssociateListRepaint(STBounds TheBounds) throws Exception
		{
			STLayerLabels.this.RepaintViews();
		}

		/**
		 * Clearing the field makes GetAssociatedLayer return null once the target's list goes
		 * away.
		 */
		@Override
		public void AssociateListDeleting()
		{
			STLayerLabels.this.TheAssociatedLayer = null;
		}
	}

	private class MySettingsPanel extends STControlPanel
	{
		private STComboBoxControl LayerComboBox = null;

		@Override
		public void SetSettingsToUI() throws Exception
		{
			// The combo box starts with no items and no selection; both are filled in below.
			this.LayerComboBox = this.AddComboBoxControl("Target Layer:", null, null);
			STContent TheScene = STLayerLabels.this.GetParent();
			// Without a parent scene, the output host is searched for layers instead.
			if (TheScene == null)
			{
				TheScene = GetOutputHost();
			}
			// Each STLayer is locked while it is added and unlocked before the next is requested;
			// the unlocked item serves only as the position to continue from.
			STContent Temp = TheScene.LockFirstContent(-1, false, STLayer.class, false);
			while (Temp != null)
			{
				// A label layer cannot target itself, so it is left out of the list.
				if (Temp != STLayerLabels.this)
				{
					this.LayerComboBox.AddItem(Temp);
				}
				Temp.Unlock(false);
				Temp = TheScene.LockNextContent(Temp, -1, false, STLayer.class, false);
			}
			// Preselects the current target so that reopening the dialog shows it.
			if (STLayerLabels.this.TheAssociatedLayer != null)
			{
				this.LayerComboBox.SetSelectedItem(STLayerLabels.this.TheAssociatedLayer.GetAssociatedContent());
			}
			this.UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception
		{
			STLayer TheLayer = STLayerLabels.this.GetAssociatedLayer();
			STLayer TheNewLayer = (STLayer) this.LayerComboBox.GetSelectedItem();
			// A null selection passes null on, which detaches this layer from any target.
			STLayerLabels.this.SetAssociatedLayer(TheNewLayer);
		}
	}

	/**
	 * Picks reference font size limits to suit the parent's reference system, at most once. With
	 * no reference system or no projection it uses 0.00001 to 100; with a projection it uses 10 to
	 * 10000000. With no parent yet, the defaults stay and Initialized is still set, so later calls
	 * change nothing. The parent must be an STContentBounded, or the cast throws.
	 */
	protected void Initialize() throws Exception
	{
		if (!this.Initialized)
		{
			STContentBounded TheParent = (STContentBounded) this.GetParent();
			if (TheParent != null)
			{
				STSRS TheSRS = TheParent.GetRefSystem();
				if ((TheSRS == null) || (TheSRS.GetProjectionSystem() == null))
				{
					this.MinRefFontSize = 0.00001;
					this.MaxRefFontSize = 100;
				}
				else
				{
					this.MinRefFontSize = 10;
					this.MaxRefFontSize = 10000000;
				}
			}
			this.Initialized = true;
		}
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	@Override
	public Image GetTreeIcon(int HeightInPixels) throws Exception
	{
		// Built once; later calls return the cached image even if HeightInPixels differs, until
		// ResetTreeIcon clears it.
		if (this.TheIcon == null)
		{
			int WidthInPixels = 16;
			STBounds TheRefBounds = new STBounds(0.0, 10, 10, -10);
			STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8, TheRefBounds, WidthInPixels, HeightInPixels, 0);
			if (TheRaster != null)
			{
				STView TheView = STToRaster.NewView(TheRaster, this.GetStyle(), null, false, false);
				if (TheView != null)
				{
					// Works on a clone so the layer's own style keeps its settings; the icon uses
					// a fixed font size of 12 that is not in reference units.
					STStyle TheStyle = (STStyle) this.GetStyle().clone();
					TheStyle.SetFontSizeInRefUnits(false);
					TheStyle.SetFontSize(12);
					TheView.SetStyle(TheStyle);
					TheView.PaintLabelWithRefCenter(3, 3, "L", 0);
					BufferedImage TheImage = TheView.GetImage();
					TheRaster.TakeRenderedImage(TheImage);
				}
				// If no view could be made, the unpainted raster still becomes the icon.
				this.TheIcon = TheRaster.GetBufferedImage(false);
			}
		}
		return this.TheIcon;
	}

	@Override
	protected void ResetTreeIcon()
	{
		this.TheIcon = null;
		super.ResetTreeIcon();
	}

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		// Own properties go in a nested "STLayerLabels" object after the base class writes its
		// own; ReadProperties reads them back under the same key.
		TheWriter.OpenObject("STLayerLabels");
		TheWriter.Write("LabelIndex", this.LabelIndex);
		TheWriter.Write("DrawLabels", this.DrawLabels);
		TheWriter.Write("MinRefFontSize", this.MinRefFontSize);
		TheWriter.Write("MaxRefFontSize", this.MaxRefFontSize);
		TheWriter.Write("MinFontPixelSize", this.MinFontPixelSize);
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerLabels");
		// With no such node, every field keeps its current value and Initialized is left as it
		// was.
		if (MyNode != null)
		{
			this.LabelIndex = MyNode.Get("LabelIndex", this.LabelIndex);
			this.DrawLabels = MyNode.Get("DrawLabels", this.DrawLabels);
			this.MinRefFontSize = MyNode.Get("MinRefFontSize", this.MinRefFontSize);
			this.MaxRefFontSize = MyNode.Get("MaxRefFontSize", this.MaxRefFontSize);
			this.MinFontPixelSize = MyNode.Get("MinFontPixelSize", this.MinFontPixelSize);
			// Marks the loaded limits as settled so that Initialize will not replace them.
			this.Initialized = true;
		}
	}

	@Override
	public void Paint(STView TheView) throws Exception
	{
		// Calling Paint on this class always throws, so a concrete subclass has to provide the
		// drawing.
		throw new STExceptionProgramming("This function needs to be overriden");
	}

	@Override
	public void SetStyleSetting(STStyleSetting NewStyleSetting) throws Exception
	{
		// Resets run before the base applies the setting, so the tree icon is rebuilt with the new
		// style when it is next requested.
		this.ResetLabels();
		this.ResetTreeIcon();
		super.SetStyleSetting(NewStyleSetting);
	}

	@Override
	public void SetStyle(STStyle.USING_STYLE NewUsingStyle, STStyle New) throws Exception
	{
		this.ResetLabels();
		this.ResetTreeIcon();
		super.SetStyle(NewUsingStyle, New);
	}

	public STLayerLabels() throws Exception
	{
		this.SetName("Layer of Labels");
	}

	/**
	 * Empty hook; the setters, style changes and SetBoundsDirty call it so that an override can
	 * discard whatever depends on those settings.
	 */
	protected void ResetLabels()
	{
	}

	@Override
	public void SetBoundsDirty() throws Exception
	{
		this.ResetLabels();
		super.SetBoundsDirty();
	}

	public boolean GetDrawLabels()
	{
		return this.DrawLabels;
	}

	/**
	 * Repaints and calls ResetLabels, as SetLabelIndex does; the font size setters only repaint.
	 */
	public void SetDrawLabels(boolean New) throws Exception
	{
		this.DrawLabels = New;
		RepaintViews();
		ResetLabels();
	}

	public int GetLabelIndex()
	{
		return this.LabelIndex;
	}

	public void SetLabelIndex(int New) throws Exception
	{
		this.LabelIndex = New;
		RepaintViews();
		ResetLabels();
	}

	public double GetMinRefFontSize()
	{
		return this.MinRefFontSize;
	}

	public void SetMinRefFontSize(double New) throws Exception
	{
		this.MinRefFontSize = New;
		this.RepaintViews();
	}

	public double GetMaxRefFontSize()
	{
		return this.MaxRefFontSize;
	}

	public void SetMaxRefFontSize(double New) throws Exception
	{
		this.MaxRefFontSize = New;
		this.RepaintViews();
	}

	public int GetMinFontPixelSize()
	{
		return this.MinFontPixelSize;
	}

	public void SetMinFontPixelSize(int New) throws Exception
	{
		this.MinFontPixelSize = New;
		this.RepaintViews();
	}

	public void SetDebuggingFlag(int Which, boolean New)
	{
		this.DebuggingFlags[Which] = New;
	}

	public boolean GetDebuggingFlag(int Which)
	{
		return this.DebuggingFlags[Which];
	}

	/**
	 * Returns null when no target is set or after the target's list was deleted; the associated
	 * content is cast to STLayer.
	 */
	public STLayer GetAssociatedLayer()
	{
		STLayer Result = null;
		if (this.TheAssociatedLayer != null)
		{
			Result = (STLayer) this.TheAssociatedLayer.GetAssociatedContent();
		}
		return Result;
	}

	/**
	 * Reuses a single associate object across targets and hands it the new layer's label list, or
	 * null when New is null.
	 */
	public void SetAssociatedLayer(STLayer New) throws Exception
	{
		if (this.TheAssociatedLayer == null)
		{
			this.TheAssociatedLayer = new MyLayerAssociate();
		}
		STAssociateList TheAssociatedList = null;
		if (New != null)
		{
			TheAssociatedList = New.GetAssociatedLabelList();
		}
		this.TheAssociatedLayer.SetAssociateList(TheAssociatedList);
	}

	/**
	 * Draws Name beside a point given in reference units, offset by a 10-pixel mark and the given
	 * pixel offsets, and only if the placed label is visible in the view.
	 */
	public static void PaintCoordinateLabel(STView TheView, double RefX, double RefY, String Name, POSITION ThePosition, double LabelXOffsetInPixels, double LabelYOffsetInPixels) throws Exception
	{
		double PixelX = TheView.GetPixelXFromRefX(RefX);
		double PixelY = TheView.GetPixelYFromRefY(RefY);
		double PixelMarkSize = 10;
		double x, y;
		// x and y start at the top-left of a 10 by 10 pixel mark centred on the point; the switch
		// then moves them to the label's top-left corner.
		x = PixelX - (PixelMarkSize / 2);
		y = PixelY - (PixelMarkSize / 2);
		// The label is measured in reference units with the view's current style, then converted
		// to a pixel rectangle whose size drives the offsets.
		STBounds TheRefBounds = TheView.GetRefBounds(Name);
		Rectangle2D.Double TheRectangle = TheView.GetPixelRectangle2DFromRef(TheRefBounds);
		STBounds TheBounds = new STBounds(TheRectangle);
		if (TheBounds != null)
		{
			switch (ThePosition)
			{
				case CENTER:
					break;
				case TOP:
					// Center above the mark
					x = x - (int) (TheBounds.GetWidth() / 2);
					y = y - (int) (Math.ceil(TheBounds.GetHeight())) - (PixelMarkSize / 2) - LabelYOffsetInPixels;
					break;
				// Example: point at pixel (100, 50), label 40 by 12, offsets 2. The start is (95,
				// 45), x = 95 + 5 + 2 = 102 and y = 45 - 12 - 5 - 2 = 26, so the label's bottom is
				// 7 pixels above the mark's top.
				case TOP_RIGHT:
					x = x + (PixelMarkSize / 2) + LabelXOffsetInPixels;
					y = y - (int) (Math.ceil(TheBounds.GetHeight())) - (PixelMarkSize / 2) - LabelYOffsetInPixels;
					break;
				case BOTTOM:
					// Center below the mark
					x = x - (int) (TheBounds.GetWidth() / 2);
					y = y + (PixelMarkSize / 2) + LabelYOffsetInPixels;
					break;
				case BOTTOM_RIGHT:
					x = x + (PixelMarkSize / 2) + LabelXOffsetInPixels;
					y = y + (PixelMarkSize / 2) + LabelYOffsetInPixels;
					break;
				case BOTTOM_LEFT:
					x = x - (int) TheBounds.GetWidth() - (PixelMarkSize / 2) - LabelXOffsetInPixels;
					y = y + (PixelMarkSize / 2) + LabelYOffsetInPixels;
					break;
				case LEFT:
					x = x - (int) TheBounds.GetWidth() - (PixelMarkSize / 2) - LabelXOffsetInPixels;
					// Centred vertically on the point: y = (PixelY - 5) + 5 - ceil(h) / 2
					// truncated, for example 50 - 6 = 44 when h is 12.
					y = y + (PixelMarkSize / 2) - (int) (Math.ceil(TheBounds.GetHeight()) / 2);
					break;
				case RIGHT:
					x = x + (PixelMarkSize / 2) + LabelXOffsetInPixels;
					y = y + (PixelMarkSize / 2) - (int) (Math.ceil(TheBounds.GetHeight()) / 2);
					break;
				case TOP_LEFT:
					x = x - (int) TheBounds.GetWidth() - (PixelMarkSize / 2) - LabelXOffsetInPixels;
					y = y - (int) (Math.ceil(TheBounds.GetHeight())) - (PixelMarkSize / 2) - LabelYOffsetInPixels;
					break;
			}
		}
		// The pixel corner is turned back into reference units, and the measured bounds are
		// positioned so their XMin and YMax sit there.
		RefX = TheView.GetRefXFromPixelX(x);
		RefY = TheView.GetRefYFromPixelY(y);
		if (TheRefBounds != null)
		{
			TheRefBounds.PositionXMin(RefX);
			TheRefBounds.PositionYMax(RefY);
			// Labels outside the view are not drawn.
			if (TheView.IsVisible(TheRefBounds))
			{
				TheView.PaintLabelWithRefBounds(Name, TheRefBounds, 0);
			}
		}
	}
}
