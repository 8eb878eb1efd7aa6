package com.ZalviVik.Utility;

import com.ZalviVik.Base.STPopupMenu;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * System and Swing helpers: menus and menu items, icons, screen bounds, option dialogs and a
 * clock in seconds.
 */
public class STSystemUtil
{
	/**
	 * A new menu item with the given label and listener. A non-empty name is set as the
	 * component's name.
	 */
	public static JMenuItem NewMenuItem(String Name, String Label, ActionListener TheListener)
	{
		JMenuItem TheItem = new JMenuItem(Label);
		// A null or empty name leaves the component's name unset.
		if ((Name != null) && (Name.length() > 0)) TheItem.setName(Name);
		if (TheListener != null) TheItem.addActionListener(TheListener);
		return TheItem;
	}

	/**
	 * Adds a new menu item to a popup menu or menu and returns it.
	 */
	public static JMenuItem AddMenuItem(Container TheMenu, String Name, String Label, ActionListener TheListener)
	{
		JMenuItem TheItem = NewMenuItem(Name, Label, TheListener);
		TheMenu.add(TheItem);
		return TheItem;
	}

	/**
	 * Adds a new check box menu item (unchecked) to a popup menu or menu and returns it.
	 */
	public static JCheckBoxMenuItem AddCheckBoxMenuItem(Container TheMenu, String Name, String Label, ActionListener TheListener)
	{
		JCheckBoxMenuItem TheItem = new JCheckBoxMenuItem(Label);
		if ((Name != null) && (Name.length() > 0)) TheItem.setName(Name);
		if (TheListener != null) TheItem.addActionListener(TheListener);
		TheMenu.add(TheItem);
		return TheItem;
	}

	/**
	 * Adds a new sub menu to a popup menu or menu and returns it.
	 */
	public static JMenu NewMenu(Container TheMenu, String Name, String Label)
	{
		JMenu NewMenu = new JMenu(Label);
		if ((Name != null) && (Name.length() > 0)) NewMenu.setName(Name);
		TheMenu.add(NewMenu);
		return NewMenu;
	}

	/**
	 * The icon at the given resource URL, or null when the resource is missing.
	 */
	public static ImageIcon GetIcon(URL TheURL)
	{
		if (TheURL == null) return null;
		return new ImageIcon(TheURL);
	}

	/**
	 * An image from the "resources" folder beside the given class.
	 */
	public static Image GetImageResource(Class TheClass, String FileName)
	{
		// Class.getResource resolves a relative path against the class's package, so this looks in
		// a resources folder inside that package.
		ImageIcon TheIcon = GetIcon(TheClass.getResource("resources/" + FileName));
		if (TheIcon == null) return null;
		return TheIcon.getImage();
	}

	/**
	 * The current time in seconds, for timing operations.
	 */
	public static double GetSeconds()
	{
		// nanoTime has an arbitrary origin, so only the difference between two calls means
		// anything.
		return System.nanoTime() / 1.0e9;
	}

	/**
	 * The bounds of the default screen, without its insets where they are known.
	 */
	public static Rectangle GetDefaultScreenBounds()
	{
		GraphicsEnvironment TheEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// A headless environment has no screen, and getMaximumWindowBounds would throw there, so a
		// fixed 1024 by 768 area is used instead.
		if (GraphicsEnvironment.isHeadless()) return new Rectangle(0, 0, 1024, 768);
		return TheEnvironment.getMaximumWindowBounds();
	}

	/**
	 * Places a window with its top left corner at the given screen position, kept on the default
	 * screen.
	 */
	public static void Position(Component TheWindow, int X, int Y)
	{
		Rectangle TheScreenBounds = GetDefaultScreenBounds();
		int Width = TheWindow.getWidth();
		int Height = TheWindow.getHeight();
		// The far edges are clamped before the near ones, so a window larger than the screen ends
		// at the screen's top left. A 1200 wide window at X 100 on a 1024 wide screen moves to
		// -176, then to 0.
		if (X + Width > TheScreenBounds.x + TheScreenBounds.width) X = TheScreenBounds.x + TheScreenBounds.width - Width;
		if (Y + Height > TheScreenBounds.y + TheScreenBounds.height) Y = TheScreenBounds.y + TheScreenBounds.height - Height;
		if (X < TheScreenBounds.x) X = TheScreenBounds.x;
		if (Y < TheScreenBounds.y) Y = TheScreenBounds.y;
		TheWindow.setLocation(X, Y);
	}

	/**
	 * The screen location of a menu action: where its popup menu was opened, or else the screen
	 * position of the component that sent it. Null when neither is known.
	 */
	public static Point GetScreenLocation(ActionEvent evt)
	{
		Point Result = null;
		if ((evt != null) && (evt.getSource() instanceof Component))
		{
			Component TheComponent = (Component) evt.getSource();
			Component Temp = TheComponent;
			while ((Temp != null) && (Result == null))
			{
				if (Temp instanceof STPopupMenu) Result = ((STPopupMenu) Temp).GetLocation();
				// A popup menu is not inside its invoker, so the walk jumps to the invoker to
				// reach an enclosing STPopupMenu from a submenu. It stops at the first one that
				// gives a location.
				if (Temp instanceof JPopupMenu) Temp = ((JPopupMenu) Temp).getInvoker();
				else Temp = Temp.getParent();
			}
			// getLocationOnScreen throws when the component is not showing.
			if ((Result == null) && (TheComponent.isShowing())) Result = TheComponent.getLocationOnScreen();
		}
		return Result;
	}

	/**
	 * Shows a modal option dialog and returns the index of the option chosen (0 for the first),
	 * or JOptionPane.CLOSED_OPTION when it is closed.
	 * @param NumOptions 2 for OK/Cancel, 3 for Yes/No/Cancel; otherwise a single OK.
	 * @param MessageType A JOptionPane message type (e.g. 2 = WARNING_MESSAGE).
	 * @param ThePoint Screen position of the dialog, or null to center it.
	 */
	public static int OptionDialog(String Message, String Title, int NumOptions, int MessageType, Point ThePoint)
	{
		int OptionType = JOptionPane.DEFAULT_OPTION;
		if (NumOptions == 2) OptionType = JOptionPane.OK_CANCEL_OPTION;
		else if (NumOptions == 3) OptionType = JOptionPane.YES_NO_CANCEL_OPTION;

		JOptionPane ThePane = new JOptionPane(Message, MessageType, OptionType);
		JDialog TheDialog = ThePane.createDialog(Title);
		if (ThePoint != null) Position(TheDialog, ThePoint.x, ThePoint.y);
		TheDialog.setVisible(true);
		// The dialog is modal, so setVisible returns only after it closes.
		TheDialog.dispose();

		Object Value = ThePane.getValue();
		if (Value instanceof Integer)
		{
			int Choice = ((Integer) Value).intValue();
			// For OK/Cancel the pane reports Cancel as CANCEL_OPTION (2), which is mapped to 1,
			// its index among the options.
			if ((NumOptions == 2) && (Choice == JOptionPane.CANCEL_OPTION)) return 1;
			return Choice;
		}
		return JOptionPane.CLOSED_OPTION;
	}
}
