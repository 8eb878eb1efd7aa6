package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.JOGL.STBPOSCreator;
import com.ZalviVik.JOGL.STBezierSurface;
import com.ZalviVik.JOGL.STObject3D;
import com.ZalviVik.JOGL.STOrigin3D;
import com.ZalviVik.JOGL.STSlopeSurface;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

/*
A layer of 3D objects
*/
public class STLayerObjects extends STLayer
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


//------------------
// OVERRIDES - STBase
//------------------

	/**
	 * Allocate a clone of this object
	 */
	public Object clone()
	{
		return(super.clone());
	}
	

//------------------
// OVERRIDES - STLayer
//------------------

	/**
	 * Override to allow content Allowable.
	 * @throws Exception
	 */
	public boolean AllowContent(Class TheContent)
	{
		// The base rule decides first; this only widens it, so any STOrigin3D subclass is accepted
		// even when the parent layer would refuse it.
		boolean Allow = super.AllowContent(TheContent);
		
		if (STOrigin3D.class.isAssignableFrom(TheContent))
			Allow = true;
		
		return(Allow);
	}

	/**
	 * Allow construction of a popup menu (right click menu)
	 * @throws Exception
	 */
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
		JMenu TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Insert");
		STSystemUtil.AddMenuItem(TransformMenu, "", "Object...", new STActionListener()
		{
			/**
			 * Define an action for the menu item
			 * @throws Exception
			 */
			public void ActionPerformed(ActionEvent evt) throws Exception
			{
				STObject3D TheItem = new STObject3D();
				// New items go at the start of the content list, so they come before the painter
				// inserted by the constructor.
				InsertContentAtStart(TheItem, true);
				
				// Clearing every selection first leaves the new item as the only selected object.
				STApp.UnselectAll();
				TheItem.SetSelected(true);
			}
		});
		STSystemUtil.AddMenuItem(TransformMenu, "", "Bezier Surface...", new STActionListener()
		{
			/**
			 * Define an action for the menu item
			 * @throws Exception
			 */
			public void ActionPerformed(ActionEvent evt) throws Exception
			{
				STBezierSurface TheItem = new STBezierSurface();
				InsertContentAtStart(TheItem, true);
				
				STApp.UnselectAll();
				TheItem.SetSelected(true);
			}
		});
		STSystemUtil.AddMenuItem(TransformMenu, "", "Bezier Shape...", new STActionListener()
		{
			/**
			 * Define an action for the menu item
			 * @throws Exception
			 */
			public void ActionPerformed(ActionEvent evt) throws Exception
			{
				 
				// Unlike the other entries, nothing is inserted here; the creator is pointed at
				// this layer and the settings dialog it opens is shown.
				STBPOSCreator TheProcess = new STBPOSCreator();
				TheProcess.SetOutputHost(0, STLayerObjects.this, null);	

				STSettingsDialog TheDialog = TheProcess.NewSettingsDialog (null, true, true);
				TheDialog.setVisible(true);
			}
		});
		STSystemUtil.AddMenuItem(TransformMenu, "", "Slope Surface...", new STActionListener()
		{
			/**
			 * Define an action for the menu item
			 * @throws Exception
			 */
			public void ActionPerformed(ActionEvent evt) throws Exception
			{
				STSlopeSurface TheItem = new STSlopeSurface();
				InsertContentAtStart(TheItem, true);
				
				STApp.UnselectAll();
				TheItem.SetSelected(true);
			}
		});
		// The parent's items are added after the Insert menu, so Insert appears first in the
		// popup.
		super.AddMenuItems(ThePopupMenu);
	}

	
	/**
	 * Add panels to the settings dialog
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
		// The icon is loaded once and cached; the height argument is ignored.
		if (TheIcon == null)
			TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerPoints.gif"));
			return(TheIcon.getImage());
	}

	/**
	 * Update the bounds of this base
	 */
	protected void UpdateBounds() throws Exception
	{
		
		// Bounds are rebuilt only when marked dirty, and then always to the same fixed box,
		// whatever the objects hold.
		if (GetBoundsDirty() == true)
		{
			STBounds TheBounds = new STBounds(-100.0, 100.0, 200.0, -200.0);
			SetBounds(TheBounds);
		}
	}
	/**
	 * Select featres within bounds
	 * Return true if MouseDown was "used" (or claimed) by this base, not to be seen by other views of this layer
	 * @throws Exception
	 */
	public boolean SelectInBounds(STView TheView, STBounds TheTargetBounds) throws Exception
	{
		int Index = 0;
		boolean Used = false;
		double Tolerance = 0.0;

		STBounds MyBounds = GetBounds();

		Rectangle2D.Double TheRect = TheView.GetPixelRectangle2DFromRef(TheTargetBounds);
		// A drag wider and taller than one pixel counts as a box select; anything smaller is
		// treated as a click at a point.
		if ((TheRect.width > 1) && (TheRect.height > 1))
		{
			if ((MyBounds != null) && (TheTargetBounds != null) && (MyBounds.Overlaps(TheTargetBounds) == true))
			{
			}
		}
		else
		{
			// Hit tolerance is two screen pixels converted to reference units, so clicking feels
			// the same at any zoom.
			Tolerance = TheView.GetRefWidthFromPixelWidth(2);	
			// The click point is the top left corner of the target bounds; a negative index means
			// nothing was hit.
			Index = InFeature(TheView, TheTargetBounds.GetXMin(), TheTargetBounds.GetYMax(), Tolerance);
			if (Index >= 0)
				SetSelectedRow(Index, false, false);
		}
		return(Used);
	}
	
	/**
	 * Paint the objects in this layer
	 * @throws Exception
	 */
	public void Paint(STView TheView) throws Exception 
	{
		super.Paint(TheView);
		
		// Children are painted only while this layer is visible, after the base paint.
		if (GetStatus().IsVisible() == true)
		{
			STOrigin3D TheObject = (STOrigin3D)GetFirstContent(STOrigin3D.class, false);
			while (TheObject != null)
			{
				TheObject.Paint(TheView);
				
				TheObject = (STOrigin3D)GetNextContent(TheObject, STOrigin3D.class, false);
			}
		}
	}
	

	/**
	 * Paint the handles of this layer
	 * @throws Exception
	 */
	public void PaintHandles(STView TheView) throws Exception
	{
		STColumn TheXColumn = null;
		STColumn TheYColumn = null;
		STTable TheTable = null;

		super.PaintHandles(TheView);
		
		if (CheckVisible(TheView) == true)
		{
			STStyle OldStyle = TheView.GetStyle();
			try
			{
				// The increments sit inside try so the matching decrements in finally always run,
				// keeping the view's block counters balanced.
				TheView.IncrementCheckPositionBlocks();
				TheView.IncrementRepaintBlocks();
			}
			finally
			{
				TheView.DecrementCheckPositionBlocks();
				TheView.DecrementRepaintBlocks();
			}
			// The style saved before the block is put back so later painting is not affected.
			TheView.SetStyle(OldStyle);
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
	 * Constructor
	 * @throws Exception
	 */
	public STLayerObjects() throws Exception 
	{
		STStyle TheStyle = null;
		
		// The painter is inserted first; objects added later from the menu go in front of it.
		STPainter ThePainter = new STPainter();
		InsertContentAtStart(ThePainter, true);
		
		TheStyle = new STStyle();
		TheStyle.SetPenColor(new Color(0, 0, 0));
		TheStyle.SetFillColor(new Color(255, 0, 0));
		// Custom style: black pen, red fill.
		SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);

		SetName("Object Layer");		
	}

	
}
