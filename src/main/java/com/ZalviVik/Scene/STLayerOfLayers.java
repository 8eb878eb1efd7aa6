package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;

import javax.swing.ImageIcon;

/*
A Collection of layers
*/
public class STLayerOfLayers extends STLayer
{
	
//------------------
// PRIVATES (duplicate in clone)
//------------------

//------------------
// PROTECTED  (duplicate in clone)
//------------------
	
//------------------
// PUBLICS - static
//------------------
	
//------------------
// PRIVATES - static
//------------------

//------------------
// OTHER
//------------------

	private ImageIcon TheIcon = null;
	private Thread RepaintThread = null;


//------------------
// OVERRIDES - STBase
//------------------

	/**
	 * Release the icon and deallocate this layer
	 */
	public void Deallocate() throws Exception
	{
		TheIcon = null;
		super.Deallocate();
	}


//------------------
// OVERRIDES - STLayer
//------------------

	/**
	 * Return the list of additional data flavors (Override to implement)
	 */
	public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors,  int FlavorIndex)
	{
		// FlavorIndex is the next free slot; two slots are filled and the new next free index is
		// returned, so the array must have room for both.
		TheDataFlavors[FlavorIndex++] = DataFlavor.javaFileListFlavor;
		TheDataFlavors[FlavorIndex++] = DataFlavor.imageFlavor;
		return(FlavorIndex);
	}

	/**
	 * User must take additional steps to fill in the data source. The steps will be specific to this class
	 */
	public boolean NeedsDataSource()
	{
		return (true);
	}
	
	/**
	 * Override to allow content Allowable.
	 * @throws Exception
	 */
	public boolean AllowContent(Class TheContent)
	{
		boolean Allow = super.AllowContent(TheContent);
		
		// Any STLayer subclass may be nested, which lets layers of layers form a tree.
		if (STLayer.class.isAssignableFrom(TheContent))
			Allow = true;
		
		return(Allow);
	}
	
	/**
	 * Allow construction of a popup menu (right click menu)
	 * @throws Exception
	 */
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
		super.AddMenuItems(ThePopupMenu);
	}

	/**
	 * Add panels to the settings dialog
	 * @throws Exception
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
	{
		super.AddSettingsPanels(TheDialog);
	}
	
	/**
	* Get the icon for this base
	*/
	public Image GetTreeIcon(int HeightInPixels)
	{
		if (TheIcon == null)
			TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerRasters.gif"));
			return(TheIcon.getImage());
	}
	
	/**
	* Get info about this base
	*/
	public String GetInfo(STView TheView, STBounds TheBounds) throws Exception
	{
		return("");
	}
	
	
	/**
	 * Update the bounds of this base
	 */
	protected void UpdateBounds() throws Exception
	{
		STBounds TheBounds = null;
		// Each content is locked while its bounds are read and unlocked in finally, even if
		// reading throws.
		STContentBounded TheContent = LockFirstContentForUpdateBounds();
		if (TheContent != null)
		{
			while (TheContent != null)
			{
				try
				{
					// The view is skipped so its own extent does not widen the union of the
					// layers.
					if (TheContent instanceof STView) // Exclude the view
					{
					}
					else
					{
						STBounds TheContentBounds = TheContent.GetBounds();
						if (TheContentBounds != null)
						{
							// The first bounds found are cloned so that Include on later layers
							// does not change that layer's own bounds object.
							if (TheBounds == null)
							{
								// Get the bounds and clone
								TheBounds = TheContent.GetBounds();
								if (TheBounds != null)
									TheBounds = (STBounds)TheBounds.clone();
							}
							else
								TheBounds.Include(TheContent.GetBounds());
						}
					}
				}
				finally
				{
					TheContent.Unlock(false);
				}
				TheContent = LockNextContentForUpdateBounds(TheContent);
			}
			// Stays null if no content has bounds; with no content at all the bounds are cleared.
			SetBounds(TheBounds);
		}
		else
			SetBounds(null);
	}
	
	/**
	 * Paint all child layers
	 * @throws Exception
	 */
	public void Paint(STView TheView) throws Exception 
	{
		super.Paint(TheView);
	
		if (GetStatus().IsVisible() == true)
		{
			// Layers are walked from last to first, so the first content is painted last and
			// appears on top.
			STLayer TheLayer = (STLayer)LockLastContent(0.0f, false, STLayer.class, false);
			while (TheLayer != null)
			{
				try
				{
					TheLayer.Paint(TheView);
				}
				finally
				{
					// Unlocked in finally so an exception while painting does not leave the layer
					// locked.
					TheLayer.Unlock(false);
				}
				TheLayer = (STLayer)LockPreviousContent(TheLayer, 0.0f, false, STLayer.class, false);
			}
		}
	}
	


//------------------
// OVERRIDES - STBase
//------------------

//------------------
// PRIVATES
//------------------
	
//------------------
// PROTECTED
//------------------
	
//------------------
// PUBLICS
//------------------
	
	/**
	 * Set the thread to notify on repaint
	 * @param New The thread to notify on repaint
	 */
	public void NotifyOnRepaint(Thread New)
	{
		// Only stored here; this class never reads it.
		RepaintThread = New;
	}

	/**
	 * Constructor
	 * @throws Exception
	 */
	public STLayerOfLayers() throws Exception 
	{
		SetName("Layer of Layers");		
	}
	
}
