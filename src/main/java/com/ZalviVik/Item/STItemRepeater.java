/*
 * Draws a held subject item inside this item's extent through a second, rescaled view, and lets
 * the hand and zoom tools pan and rescale that subject. The placement is kept in two scales and a
 * center point, CenterRef, which is the subject point shown at the middle of this item's extent;
 * the four conversion methods at the end map points between the two coordinate systems using that
 * state. MousePressed records an anchor and sets Dragging, MouseDragged moves CenterRef so the
 * anchor follows the cursor, and MouseReleased clears Dragging. SetSubject, and SetExtent while
 * LockExtentToSubjectExtent is set, refit the scale and center so the whole subject shows.
 */
package com.ZalviVik.Item;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterSceneBorder;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Shows a contained item (called the subject item) scaled and offset within this item's extent.
 * 
 * Unless the subject position is locked, dragging with the HAND tool moves the subject within this item and the zoom tools change the subject's scale.
 * 
 */
public class STItemRepeater extends STItemContainer
{	
	/**
	 * Owned here: Deallocate detaches and frees it, clone copies it, and PaintContent draws it
	 * through its own view instead of the outer one.
	 */
	private STItem 				TheSubject = null;
	/**
	 * Units of this item per subject unit, so 2 makes one subject unit span two units here; the
	 * large default stands until a fit or a read replaces it.
	 */
	private double 				ScaleX = 500000;
	private double 				ScaleY = 500000;
	/**
	 * Subject-coordinate point mapped to the center of this item's extent; panning changes only
	 * this pair.
	 */
	private double 				CenterRefX = 0;
	private double 				CenterRefY = 0;
	/**
	 * When true, each SetExtent refits the scale and center to the new extent.
	 */
	private boolean				LockExtentToSubjectExtent = true;
	/**
	 * When true, the hand and zoom tools leave the subject alone and pass their events to super.
	 */
	private boolean				LockSubjectPosition = false;
	/**
	 * Set when a press starts a pan or zoom here and cleared on release, so the matching drags and
	 * release are consumed by this item.
	 */
	private boolean 			Dragging = false;
	/**
	 * Subject-coordinate point that was under the cursor at the press; dragging keeps this point
	 * under the cursor.
	 */
	private double 				SubjectAnchorRefX = 0;
	private double 				SubjectAnchorRefY = 0;
	
	private static final boolean USE_EXISTING = false;

/**
 * Fit the subject into this item's extent by setting the scale and the subject center.
 * We're a window on the object.
 */
	private void FitHeldItemsPosition() throws Exception
	{
		// Reads TheSubject without a null check, so callers must set the subject first, as
		// SetSubject and SetExtent do.
		STBounds ThisItemsExtent = GetExtent();
		STBounds ContainedItemExtent = TheSubject.GetExtent(); 
		
		if (ThisItemsExtent != null && ContainedItemExtent != null)
		{
			// Example: a 200 by 100 extent around a 50 by 50 subject gives ScaleX 4 and ScaleY 2.
			ScaleX = ThisItemsExtent.GetWidth() / ContainedItemExtent.GetWidth();
			ScaleY = ThisItemsExtent.GetHeight() / ContainedItemExtent.GetHeight();
			
			// Keeping the smaller ratio on both axes, 2 in the example, fits the whole subject
			// with its shape kept: its 50-unit height fills the 100-unit height.
			if (ScaleX < ScaleY) ScaleY = ScaleX;
			else ScaleX = ScaleY;
			
			// With the subject's center as CenterRef, the fitted subject is centered in this item.
			CenterRefX = ContainedItemExtent.GetCenterX();
			CenterRefY = ContainedItemExtent.GetCenterY();
		}
	}
	
	public Object clone()
	{
		STItemRepeater			TheClone = null;;
		
		try
		{
			// super.clone copies fields shallowly, so the subject is cloned separately for the clone.
			TheClone = (STItemRepeater)super.clone();
			// If cloning fails the error is reported and the method returns null or a partly
			// filled clone.
			if (TheSubject != null) TheClone.TheSubject = (STItem)TheSubject.clone();
		}
		catch (Exception except) {STReport.Error(except);}
	 
		return TheClone;	 
	}

	
	public void Deallocate() throws Exception
	{
		if (TheSubject != null)
		{
			// The parent link is cleared before the subject is freed, and super runs last, after
			// this item has let go of its subject.
			TheSubject.SetParent(null);
			TheSubject.Deallocate();
			TheSubject = null;
		}
		
		super.Deallocate();
	}

	
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		
		// ReadProperties looks up the same object name and keys, so names changed here must change
		// there too.
		TheWriter.OpenObject("STItemRepeater");
		TheWriter.Write("TheSubject", TheSubject);
		TheWriter.Write("ScaleX", ScaleX);
		TheWriter.Write("ScaleY", ScaleY);
		TheWriter.Write("CenterRefX", CenterRefX);
		TheWriter.Write("CenterRefY", CenterRefY);
		TheWriter.Write("LockExtentToSubjectExtent", LockExtentToSubjectExtent);
		TheWriter.Write("LockSubjectPosition", LockSubjectPosition);
		TheWriter.CloseObject();
	} 
	
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STItemRepeater");
			
		// Data with no node for this class leaves every field at its current value.
		if (MyNode != null)
		{
			// Each Get receives the current value, which it returns when the key is absent.
			TheSubject = (STItem)MyNode.GetObject("TheSubject", TheSubject);
			ScaleX = MyNode.Get("ScaleX", ScaleX);
			ScaleY = MyNode.Get("ScaleY", ScaleY);
			CenterRefX = MyNode.Get("CenterRefX", CenterRefX);
			CenterRefY = MyNode.Get("CenterRefY", CenterRefY);
			LockExtentToSubjectExtent = MyNode.Get("LockExtentToSubjectExtent", LockExtentToSubjectExtent);
			LockSubjectPosition = MyNode.Get("LockSubjectPosition", LockSubjectPosition);
		}
	}
	
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		
		// Only the scales and lock flags are exposed to the settings; the center and subject are
		// not.
		TheSettings.Add(STItemRepeater.class, "ScaleX", ScaleX);
		TheSettings.Add(STItemRepeater.class, "ScaleY", ScaleY);
		TheSettings.Add(STItemRepeater.class, "LockExtentToSubjectExtent", LockExtentToSubjectExtent);
		TheSettings.Add(STItemRepeater.class, "LockSubjectPosition", LockSubjectPosition);
	}

	public String GetContainedObjectsProperties(int TheLevel) throws Exception
	{
		String TheContent = "";
		STBounds TheExtent = GetExtent();

		TheContent = super.GetContainedObjectsProperties(TheLevel);  //Gets any contained objects.
		
		if (TheExtent != null)
		{
			// The extent is written under this class's name, which is the container name that
			// SetContainedObjectProperties matches when it reads the text back.
			TheContent = TheExtent.WriteToSTX(STItemRepeater.class, TheContent, TheLevel);
		}
		
		return TheContent;
	}

	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
		
		ScaleX = TheSettings.Get(STItemRepeater.class, "ScaleX", ScaleX);
		ScaleY = TheSettings.Get(STItemRepeater.class, "ScaleY", ScaleY);
		// The settings keys match the ones GetProperties adds; a missing key keeps the current value.
		LockExtentToSubjectExtent = TheSettings.Get(STItemRepeater.class, "LockExtentToSubjectExtent", LockExtentToSubjectExtent);
		LockSubjectPosition = TheSettings.Get(STItemRepeater.class, "LockSubjectPosition", LockSubjectPosition);
	}
	
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
	{
		// Entries tagged with this class are handled here; any contained class other than STBounds
		// is skipped and IndexStart comes back unchanged.
		if (ContainerClassName.equals(STItemRepeater.class.getSimpleName()))
		{
			if (ContainedObjectClassName.equals(STBounds.class.getSimpleName()))
			{
				STBounds TheExtent = new STBounds();
				IndexStart = (TheExtent.LoadFromString(TheString, IndexStart));
				// Going through SetExtent means a loaded extent also refits the subject when the
				// extent lock is on.
				SetExtent(TheExtent);
			}
		}
		else
		{
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		}
		
		return IndexStart;
	}
	

	
	
//Contained objects
	public boolean AllowContent(Class TheContent)
	{
		boolean Allow = super.AllowContent(TheContent);
		
		// Painters are accepted even where the superclass would refuse them.
		if (STPainter.class.isAssignableFrom(TheContent)) //Allow painters
		Allow = true;
		
		return Allow;
	}
	

	
	/**
	 * Interface to the dialog
	 * @param TheDialog
	 * @throws Exception
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("Repeater", new STItemRepeaterPanel(), true);
	}

	

	
	
//Popup for this
	protected void AddMenuItems(Container ThePopupMenu) throws Exception	
	{
	JCheckBoxMenuItem																				LockSubjectPositionMenu;
	JMenu																						NewPainterMenu;
		
	//Locked subject
		LockSubjectPositionMenu = STSystemUtil.AddCheckBoxMenuItem(ThePopupMenu, "", "Subject Locked...", new ActionListener()
	   	{
		   	public void actionPerformed(ActionEvent evt)
		   	{
		   		try
		   		{
		   			// Flips the lock flag each time the item is chosen.
		   			if (GetLockSubjectPosition())
		   			{
		   				SetLockSubjectPosition(false);
		   			}
		   			else
		   			{
		   				SetLockSubjectPosition(true);
		   			}
		    	}
	    		catch (Exception except) {STReport.Error(except);}					    		
		   	}
		});
		
		// The check mark shows the lock state at the time the menu is built.
		LockSubjectPositionMenu.setState(GetLockSubjectPosition());
		
	//Now all the others
		NewPainterMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "New Painter");
		
		STSystemUtil.AddMenuItem(NewPainterMenu, "", "Scene Border...", new ActionListener()
	   	{
		   	public void actionPerformed(ActionEvent evt)
		   	{
		   		try
		   		{
		   			STPainterSceneBorder ThePainter = new STPainterSceneBorder();
	   				// A new scene border painter opens its settings dialog with this repeater as
	   				// the target.
	   				STSettingsDialog TheDialog = ThePainter.NewSettingsDialog(STItemRepeater.this, true, false);
					TheDialog.setVisible(true);
				}
	    		catch (Exception except) {STReport.Error(except);}					    		
		   	}
		});
		
		ThePopupMenu.add(new STContent.STMenuItemSettings());
		
		ThePopupMenu.add(new STItem.STMenuItemZoomToThis());
				
		ThePopupMenu.add(new STContent.STMenuItemRemove());
	}
	
	
	
//Overrides for this object
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
	{
	boolean					Used = false;
	
		Used = super.MouseMoved(TheView, TheEvent);
		
		return Used;
	}

	
	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
	{
	boolean					Used = false;
	double					RefX;
	double					RefY;
	STBounds 				TheExtent;
	double					Tolerance;
	STTool TheTool;
	
		// Mouse pixels are turned into reference units so they can be compared with the extent.
		RefX =  TheView.GetRefXFromPixelX(TheEvent.getX());
		RefY =  TheView.GetRefYFromPixelY(TheEvent.getY());
		TheExtent = GetExtent();
		
		// An 8-pixel tolerance is converted to reference units for the hit tests below, so it
		// stays 8 pixels at any view zoom.
		Tolerance = TheView.GetRefWidthFromPixelWidth(8);		
		
		TheTool = STApp.GetCurrentTool();
		
		if (TheTool == STToolsItemContainer.TOOL_HAND)
		{	
			if (!LockSubjectPosition)
			{			
				if (TheExtent != null && TheExtent.In(RefX, RefY, Tolerance))
				{		
				//Save the subject point where we clicked.
					SubjectAnchorRefX = GetSubjectRefXFromThisRefX(RefX);
					SubjectAnchorRefY = GetSubjectRefYFromThisRefY(RefY);
					
					SetSelected(true);
					Used = true;
					Dragging = true;
				}
			}			
		}
		else if (TheTool == STToolsItemContainer.TOOL_ZOOM_IN)
		{
			if (!LockSubjectPosition)
			{
				if (TheExtent != null && TheExtent.In(RefX, RefY, Tolerance))
				{
					SetSelected(true);
					// Doubling both scales doubles every subject point's distance from the extent
					// center, so the subject looks twice as large around CenterRef, which stays
					// put.
					ScaleX *= 2;
					ScaleY *= 2;
					RepaintViews();
					// Dragging is set so the drags and release of this click are consumed rather
					// than reaching super.
					Dragging = true;
					Used = true;
				}
			}
		}
		else if (TheTool == STToolsItemContainer.TOOL_ZOOM_OUT)
		{			
			if (!LockSubjectPosition)
			{
				if (TheExtent != null && TheExtent.In(RefX, RefY, Tolerance))
				{
					SetSelected(true);
					// Halving both scales shrinks the subject to half size around the same center.
					ScaleX /= 2;
					ScaleY /= 2;
					Dragging = true;
					RepaintViews();
					Used = true;
				}
			}
		}
		
		// Presses outside the extent, with the subject locked, or with another tool are left to
		// the superclass.
		if (!Used) Used = super.MousePressed(TheView, TheEvent);
		
		return Used;		
	}

	
	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
	{
	boolean					Used = false;
	double 					RefX;
	double 					RefY;
	double 					RefDX;
	double 					RefDY;	
	double 					SubjectRefDX;
	double 					SubjectRefDY;
	STTool 					TheTool;
	STBounds 				TheExtent;
		
		RefX =  TheView.GetRefXFromPixelX(TheEvent.getX());
		RefY =  TheView.GetRefYFromPixelY(TheEvent.getY());
		
		TheTool = STApp.GetCurrentTool();
		
		if (TheTool == STToolsItemContainer.TOOL_HAND)
		{						
			if (!LockSubjectPosition)
			{
				if (Dragging)
				{
					TheExtent = GetExtent();
					if (TheExtent != null)
					{
					//Convert the change to offset in subject coords.
						RefDX = RefX - TheExtent.GetCenterX();
						RefDY = RefY - TheExtent.GetCenterY();
						
						SubjectRefDX = RefDX * (1 / ScaleX);
						SubjectRefDY = RefDY * (1 / ScaleY);
						
					//Adjust position of held object so that the subject point moves to the cursor location.
						CenterRefX = SubjectAnchorRefX - SubjectRefDX;
						CenterRefY = SubjectAnchorRefY - SubjectRefDY;	
						
						RepaintViews();
						Used = true;
					}
				}
			}
		}
		else if (TheTool == STToolsItemContainer.TOOL_ZOOM_IN)
		{
			if (!LockSubjectPosition)
			{
				if (Dragging)
				{
					// Zoom-tool drags change nothing but are still consumed, so the superclass
					// does not move the item during a zoom click.
					Used = true;	
				}
			}
		}
		else if (TheTool == STToolsItemContainer.TOOL_ZOOM_OUT)
		{
			if (!LockSubjectPosition)
			{
				if (Dragging)
				{
					Used = true;
				}	
			}
		}
		
		if (!Used) Used = super.MouseDragged(TheView, TheEvent);
		
		return Used;
	}

	
	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
	{
	boolean					Used = false;
		
		// A release that ends a gesture started by this item is taken here and ends it; other
		// releases are passed to super.
		if (Dragging)
		{
			Dragging = false;
			Used = true;
		}
		else
		{
			Used = super.MouseReleased(TheView, TheEvent);
		}
		
		return Used;
	}
		

//Painting
	public void PaintContent(STView TheView) throws Exception
	{
		// Contained objects are painted first, so the subject is drawn over them.
		super.PaintContent(TheView);  //Paints the contained objects
		
		STBounds ThisItemsExtent = GetExtent();
		
		if (ThisItemsExtent != null)
		{
			double ThisCenterPixelX, ThisCenterPixelY;
			double ThisCenterRefX, ThisCenterRefY;
			STView NewView;
			Graphics2D TheGraphics;
			double LastWidth; 
			double LastHeight;
			double LastScaleX;
			double LastScaleY;
			STBounds ContainedItemExtent;
			
			// The outer view's size and scale are saved here to build the subject's view.
			ThisCenterRefX = TheView.GetCenterRefX();
			ThisCenterRefY = TheView.GetCenterRefY();
			LastWidth = TheView.GetWidthInPixels();
			LastHeight = TheView.GetHeightInPixels();
			LastScaleX = TheView.GetScaleX();
			LastScaleY = TheView.GetScaleY();
			ThisCenterPixelX = TheView.GetPixelXFromRefX(ThisItemsExtent.GetCenterX());
			ThisCenterPixelY = TheView.GetPixelYFromRefY(ThisItemsExtent.GetCenterY()); 			
			ContainedItemExtent = TheSubject.GetExtent();

			if (ContainedItemExtent != null)
			{
				{
					// Converts the pixel offset between the view center and this item's center
					// into subject units at LastScale divided by Scale; the Y difference is taken
					// in the opposite order from X.
					ThisCenterRefX = (TheView.GetWidthInPixels()/2 - ThisCenterPixelX) * (1 / ScaleX) * LastScaleX;
					ThisCenterRefY = (ThisCenterPixelY - TheView.GetHeightInPixels()/2) * (1 / ScaleY) * LastScaleY;
					
					TheGraphics = TheView.GetGraphics();
					
					NewView = new STView();
					NewView.SetDimensionInPixels(LastWidth, LastHeight);
					NewView.SetExtent(TheView.GetExtent());						
					// Example: outer view 1 unit per pixel and ScaleX 2 give 0.5 subject units per
					// pixel, and an item center 100 pixels left of the view center gives 50, so
					// CenterRefX lands on the item's center pixel.
					NewView.SetCenterRefScaled(ThisCenterRefX + CenterRefX, ThisCenterRefY + CenterRefY, LastScaleX * (1 / ScaleX), LastScaleY * (1 / ScaleY), true);
					NewView.SetGraphics(TheGraphics);
					// The style is cloned so changes made while painting the subject stay off the
					// outer view's style.
					NewView.SetStyle((STStyle)TheView.GetStyle().clone());
					 
					TheGraphics.drawLine(0, 1000, 0, 1000);
				}
				
				// The subject is painted only when the lock is obtained, and the finally block
				// always releases it.
				if (TheSubject.LockForPainting()) try
				{
					boolean OldEditing = TheSubject.GetEditing();
					// Editing is switched off only for this paint and then set back to its earlier
					// value.
					TheSubject.SetEditing(false);
					TheSubject.Paint(NewView, this);
					TheSubject.SetEditing(OldEditing);
				}
				finally
				{
					TheSubject.UnlockFromPainting();
				}
			}
		}
	}

	
	
	public void SetExtent(STBounds New) throws Exception
	{
		super.SetExtent(New);
		
		// Refits only when a subject exists and the extent lock is on; otherwise the scale and
		// center are kept.
		if (TheSubject != null && LockExtentToSubjectExtent) FitHeldItemsPosition();
	}


	public STItemRepeater() throws Exception
	{
		
		// The new repeater uses a style with neither pen nor fill.
		SetReferenceContentTo(REFERENCE_TO.TOP_LEFT);
				
		SetClipContents(true);
		
		SetCreateLocalViews(false);
		
		SetUserCanMove(true);
		
		STStyle TheStyle = new STStyle();
		TheStyle.SetHasPen(false);
		TheStyle.SetHasFill(false);
		SetStyle(TheStyle);
	}
	
	
	public final void SetSubject(STItem New) throws Exception
	{
		TheSubject = New;
		// The name is built after assigning the subject because it reads the subject's name; New
		// must not be null.
		SetName("Contains " + TheSubject.GetName());  //After assigning the content
		// Fits every time a subject is set, whatever the extent lock flag says.
		FitHeldItemsPosition();
	}
	
	public final STItem GetSubject()
	{
		return TheSubject;
	}
	
	public final void SetLockBoundsToSubjectBounds(boolean New)
	{ 
		// Only the flag changes; the refit waits for the next SetExtent.
		LockExtentToSubjectExtent = New; 
	}
	
	public final boolean GetLockBoundsToSubjectBounds()
	{
		return LockExtentToSubjectExtent;
	}
	
	public final void SetLockSubjectPosition(boolean New) 
	{
		LockSubjectPosition = New;
	}

	
	public final boolean GetLockSubjectPosition() 
	{
		return LockSubjectPosition;
	}
	
	
	public final void SetCenterRef(double NewX, double NewY)
	{
		// No repaint happens here; the new center shows on the next paint.
		CenterRefX = NewX;
		CenterRefY = NewY;
	} 
	
	
/**
 * Sets the X and Y scale to the same value.
 */
	public final void SetScale(double New)
	{		
		ScaleX = New;
		ScaleY = New;
	}
	
	public final void SetScaleX(double New)
	{		
		ScaleX = New;
	} 
	
	public final double GetScaleX()
	{
		return(ScaleX);
	} 
	
	public void SetScaleY(double New)
	{		
		ScaleY = New;
	} 
	
	public final double GetScaleY()
	{
		return(ScaleY);
	} 
	
	
	public final double GetCenterRefX()
	{
		return CenterRefX;
	}
	
	
	public final double GetCenterRefY()
	{
		return CenterRefY;
	}

	
	public final double GetSubjectRefXFromThisRefX(double ThisRefX) throws Exception
	{
	double					Result;
	
		STBounds TheExtent = GetExtent();
		
		if (TheExtent != null)
		{					
			// With no extent the offset is taken from 0, so the input is used as is.
			ThisRefX -= TheExtent.GetCenterX();
		}
			
		// The inverse of GetThisRefXFromSubjectRefX: with extent center 0, ScaleX 2 and CenterRefX
		// 8, this X 4 maps to 4 times 0.5 plus 8, which is 10.
		Result = (ThisRefX * (1 / ScaleX)) + CenterRefX;

		return Result;
	}
	
	
	public final double GetSubjectRefYFromThisRefY(double ThisRefY) throws Exception
	{
	double					Result;
			
		STBounds TheExtent = GetExtent();
		
		if (TheExtent != null)
		{			
			ThisRefY -= TheExtent.GetCenterY();
		}

		Result = (ThisRefY * (1 / ScaleY)) + CenterRefY;
		
		return Result;
	}
	
	
	public final double GetThisRefXFromSubjectRefX(double ContainedRefX) throws Exception
	{
	double					Result = 0;
	
		STBounds TheExtent = GetExtent();
		// With no extent this direction returns 0 rather than an offset value.
		if (TheExtent != null)
		{								
			// Dividing by the reciprocal multiplies by ScaleX, so subject X 10 with CenterRefX 8
			// and ScaleX 2 gives 4 before the extent center is added.
			Result = (ContainedRefX - CenterRefX) / (1 / ScaleX);
			Result += TheExtent.GetCenterX();
		}

		return Result;
	}

	
	public final double GetThisRefYFromSubjectRefY(double ContainedRefY) throws Exception
	{
	double					Result = 0;
	
		STBounds TheExtent = GetExtent();
		if (TheExtent != null)
		{					
			// Same mapping as the X version, using ScaleY and CenterRefY.
			Result = (ContainedRefY - CenterRefY) / (1 / ScaleY);
		
			Result += TheExtent.GetCenterY();
		}
	
		return Result;
	}
}
