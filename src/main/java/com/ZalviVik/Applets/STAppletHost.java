package com.ZalviVik.Applets;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * An example host: starts the applet class named on the command line in a window, as a page
 * without parameters would (init, then start), e.g. com.ZalviVik.Applets.STDrawingApplet.
 */
@SuppressWarnings("removal")
public class STAppletHost implements AppletStub
{
	public boolean isActive() { return true; }
	/**
	 * No document base, code base or parameters are given, so getParameter always returns null and
	 * STDrawingApplet loads no background image.
	 */
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public String getParameter(String Name) { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int Width, int Height) { }

	public static void main(String[] args) throws Exception
	{
		// args[0] must name an Applet subclass with a no-argument constructor.
		final Applet TheApplet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
		TheApplet.setStub(new STAppletHost());
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JFrame TheFrame = new JFrame(args[0]);
				TheFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				TheFrame.add(TheApplet);
				TheFrame.setSize(1200, 800);
				TheFrame.setVisible(true);
			}
		});
		// Not on the event thread: the applets set themselves up there with invokeAndWait
		TheApplet.init();
		TheApplet.start();
		EventQueue.invokeAndWait(new Runnable()
		{
			public void run()
			{
				SwingUtilities.getWindowAncestor(TheApplet).validate();
			}
		});
	}
}
