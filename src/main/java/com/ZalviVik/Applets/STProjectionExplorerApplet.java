package com.ZalviVik.Applets;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.SRS.STProjectionExplorerPanel;
import com.ZalviVik.SRS.STProjectorManager;

import java.awt.Rectangle;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

/**
 * 
 * This applet only displays the projection explorer, which doesn't need to display any of the
 * standard user interface.
 *  
 */
public class STProjectionExplorerApplet extends JApplet
{
	private STProjectionExplorerPanel ThePanel = null;

	private class STRunnable implements Runnable
	{
		public void run()
		{
			try
			{
				// Mark the user agreement as accepted
				STApp.GetPreferences().SetAgreed(true);

				// Create the panel
				ThePanel = new STProjectionExplorerPanel();
				add(ThePanel);

				// Load the country borders and set the UI
	            String File = "countries_one_degree.stx";
	            // The file is served from the same host that served the applet; a host that gives
	            // no code base (the example host) runs on this machine.
	            String CountryPath = "http://localhost/BlueSpray/" + File;
	            if (getCodeBase() != null) CountryPath = new URL(getCodeBase(), "/BlueSpray/" + File).toString();
	            ThePanel.SetFilePath(CountryPath);
	            ThePanel.SetSettingsToUI();

				// Set the applet bounds
				Rectangle TheRect = new Rectangle(100, 100, 1140, 760);
				setBounds(TheRect);

				invalidate();
				repaint();
			}
			catch (Exception e)
			{
				STReport.Error(e);
			}
		}
	}

	/**
	 * Called when the applet starts.
	 */
	public void init()
	{
		try 
		{
	        // STApp is initialized on the calling thread, before the panel is built on the event
	        // dispatch thread.
	        STApp.Initialize(null,STApp.TYPE.APPLET);

			// Run the setup on the event dispatch thread
			Runnable TheRunnable = new STRunnable();
			SwingUtilities.invokeAndWait(TheRunnable);
		} 
		catch (Exception ex) 
		{
			STReport.Error(ex);
			ex.printStackTrace();
		}


	}
	public void SetProjectorManager(STProjectorManager TheProjectorManager) throws Exception
	{
		// ThePanel is set only by the runnable started in init, so a call before init has run
		// throws.
		ThePanel.SetProjectorManager(TheProjectorManager);
	}

}
