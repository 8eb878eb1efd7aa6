package com.ZalviVik.Base;

import java.awt.Point;
import javax.swing.JPopupMenu;

/**
 * A popup menu that remembers the screen location it was opened at, so that the dialogs its
 * items open can be placed there (see STSystemUtil.GetScreenLocation).
 */
public class STPopupMenu extends JPopupMenu
{
	/**
	 * Separate from JPopupMenu's own location; null until SetLocation is called.
	 */
	private Point TheLocation = null;

	public void SetLocation(Point NewLocation)
	{
		TheLocation = NewLocation;
	}

	public Point GetLocation()
	{
		return TheLocation;
	}
}
