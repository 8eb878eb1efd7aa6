/*
 * Declares what a view needs from the panel that shows it: its view, visibility, cursor, bounds,
 * repaint, scroll bar setup, and a text edit session that TextEditStart opens, TextEditMoved
 * follows and TextEditStop ends by returning a String.
 */
package com.ZalviVik.Base;

import com.ZalviVik.Item.STItemText;

import java.awt.Cursor;
import java.awt.Rectangle;

/**
 * The visual panel that shows a view (STJFrameView in a window, STPanelForItem inside an item).
 */
public interface STPanelInterface
{
	public void SetView(STView New) throws Exception;
	public STView GetView();
	public void SetVisible(boolean Flag);
	public boolean GetVisible();
	public void SetCursor(Cursor New);
	public void Repaint() throws Exception;
	public void Close();
	public void SetBounds(Rectangle TheBounds);
	public Rectangle GetBounds();
	public void SetupSizes();
	public void UpdateScrollBars();
	public void SetScrollValues() throws Exception;
	public void TextEditStart(STView TheView, STItemText New) throws Exception;
	public void TextEditMoved() throws Exception;
	public String TextEditStop() throws Exception;
}
