package com.ZalviVik.Utility;

import com.ZalviVik.Base.STReport;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens a web page or a local file in the desktop's browser.
 */
public class STBrowserControl
{
	/**
	 * Shows the given URL (http:, https:, file:) or local file path in the desktop's browser. A
	 * page that can't be shown is reported through STReport.
	 */
	public static void displayURL(String TheURL)
	{
		try
		{
			URI TheURI;
			// The scheme pattern needs two or more characters, so a Windows drive path such as
			// C:\page.html is opened as a file. Only spaces are escaped before the URI is built.
			if (TheURL.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(TheURL).exists())
				TheURI = new URI(TheURL.replace(" ", "%20"));
			else
				TheURI = new File(TheURL).toURI();

			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				throw new Exception("Sorry, this desktop has no browser to show " + TheURL);
			Desktop.getDesktop().browse(TheURI);
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
	}
}
