/*
 * Wraps one STContent item so AWT drag-and-drop and clipboard code can carry it. The constructor
 * stores the item, and SetTransferAction picks move or copy. getTransferDataFlavors lists the
 * item's own class flavor plus any flavors the item adds, and isDataFlavorSupported checks against
 * that list. getTransferData hands out the item, a clone, STX text, a buffered image or a
 * temporary file, caching the handed-out item and the file path so repeated requests reuse them.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.FileHandlers.STFileTIFF;
import com.ZalviVik.FileHandlers.STShapefile;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class STTransferableData implements Transferable
{
	/** Members*/
	//Original Item
	private STContent TheOriginalItem			= null;
	/**
	 * Caches the content handed out for STContent flavors, so a copy transfer clones only once
	 * however often the data is requested.
	 */
	private STContent TheFinalItem				= null;
	/**
	 * Only ACTION_MOVE and ACTION_COPY produce content; any other value leaves TheFinalItem null.
	 */
	private int TransferAction					= DnDConstants.ACTION_MOVE; //ACTION_COPY, ACTION_MOVE
	/**
	 * Set once the temporary file has been written; later file-list requests reuse this path
	 * instead of saving again.
	 */
	private String TheFilePath					= null;
	/**
	 * Counts calls to getTransferData, including calls that end in an error and return null.
	 */
	private int Counter							= 0;
	
	/**
	 * Make this transferable
	 */
	@Override
	public Object getTransferData(
		DataFlavor flavor) //In
	{
		// Stays null for unhandled flavors and after errors; the outer catch reports through
		// STReport instead of throwing to the caller.
		Object Result = null;
		try
		{
			//Look for real data type first
			Class TheClass = flavor.getRepresentationClass();
			// Matches any flavor whose representation class is STContent or a subclass, such as
			// the item's own flavor built in getTransferDataFlavors.
			if (STContent.class.isAssignableFrom(TheClass))
			{
				//Get (or copy) final Content
				if (TheFinalItem == null)
				{
					// A move passes on the original object itself, not a copy.
					if (TransferAction == DnDConstants.ACTION_MOVE)
					{
						if (TheOriginalItem instanceof STContent)
						{
							STContent TheContent	= TheOriginalItem;
							TheContent.GetParent();
							TheFinalItem	= TheContent;
						}
					}
					else if (TransferAction == DnDConstants.ACTION_COPY)
						TheFinalItem	= (STContent)TheOriginalItem.clone();//Clone instead
				}
				// If no content was produced, Result is still null and the flavor falls through to
				// the checks below.
				Result	= TheFinalItem;
			}
			
			//Other data types
			if (Result == null)
			{
				//Make a string
				if (flavor == DataFlavor.stringFlavor)
					Result	= TheOriginalItem.WriteToSTX(STTransferableData.class, "", 0);
					
				//Make an image
				else if (flavor == DataFlavor.imageFlavor)
				{
					// Each of these three types yields a raster; an item or layer supplies its
					// raster, while a raster is used directly.
					if (TheOriginalItem instanceof STItemRaster)
					{
						STItemRaster TheItemRaster	= (STItemRaster)TheOriginalItem;
						STRaster TheRaster			= TheItemRaster.GetRaster();
						Result	= TheRaster.GetBufferedImage(false);//Don't make new
					}
					else if (TheOriginalItem instanceof STLayerRaster)
					{
						STLayerRaster TheItemRaster	= (STLayerRaster)TheOriginalItem;
						STRaster TheRaster			= TheItemRaster.GetRaster();
						Result	= TheRaster.GetBufferedImage(false);//Don't make new
					}
					else if (TheOriginalItem instanceof STRaster)
						Result	= ((STRaster)TheOriginalItem).GetBufferedImage(false);//Don't make new
				}
				
				//Make a file
				else if (flavor == DataFlavor.javaFileListFlavor)
				{
					// Holds at most one File, the saved temporary file.
					List TheList	= new LinkedList();
					try
					{
						//Save the original data to a file if you haven't already
						if ((TheFilePath == null) && (TheOriginalItem instanceof STContent))
						{
							STContent TheContent	= TheOriginalItem;
							if (TheFilePath == null)
							{
								//Make a filename
								if (TheOriginalItem instanceof STLayerRaster)
								{
									STLayerRaster TheLayer	= (STLayerRaster)TheOriginalItem;
									String TheFileName		= TheLayer.GetName();
									// The path joins the preferred temp folder, the layer name and
									// ".tif"; a layer named "Elevation" becomes
									// "<temp>/Elevation.tif", so items with the same name share
									// one path.
									TheFilePath				= STApp.GetPreferences().GetTempFolder() + "/" + TheFileName + ".tif";
									STFileTIFF TheFile		= new STFileTIFF();
									TheFile.SetPath(TheFilePath);
									TheFile.SetProgressDialogEnabled(false);
									TheFile.SaveRasterToFile(TheLayer.GetRaster(), false);
								}
								else if (TheOriginalItem instanceof STRaster)
								{
									STRaster TheLayer		= (STRaster)TheOriginalItem;
									String TheFileName		= TheLayer.GetName();
									TheFilePath				= STApp.GetPreferences().GetTempFolder() + "/" + TheFileName + ".tif";
									STFileTIFF TheFile		= new STFileTIFF();
									TheFile.SetPath(TheFilePath);
									TheFile.SetProgressDialogEnabled(false);
									TheFile.SaveRasterToFile(TheLayer, false);
								}
								else if (TheOriginalItem instanceof STLayerRegions)
								{
									STLayerRegions TheLayer	= (STLayerRegions)TheOriginalItem;
									String TheFileName		= TheLayer.GetName();
									// Only this ".shp" path is put in the file list below.
									TheFilePath				= STApp.GetPreferences().GetTempFolder() + "/" + TheFileName + ".shp";						
									STShapefile TheFile		= new STShapefile();
									TheFile.SetPath(TheFilePath);
									TheFile.SetProgressDialogEnabled(false);
									TheFile.SaveToFile(TheLayer);
									STReport.Error("This is going to save all the shapefiles but only move the 'shp' file.");
								}
							}
						}
						// Items of any other type leave the path null, so no list is returned.
						if (TheFilePath != null)
						{
							File TheFile	= new File(TheFilePath);
							TheList.add(TheFile);
							Result			= TheList;
						}
					}
					catch (Exception Error) 
					{
						throw Error;
					}
				}
				else
				{
					int i = 12;
				}
			}
		}
		catch (Exception Error) { STReport.Error(Error); }
		Counter++;
		return Result;
	}
	
	/**
	 * Is this DataFlavor supported?
	 */
	@Override
	public boolean isDataFlavorSupported(
		DataFlavor flavor) //In
	{
		boolean Result					= false;
		// Uses the same list that getTransferDataFlavors returns, so both methods accept exactly
		// the same flavors, compared with equals.
		DataFlavor[] TheFlavors			= getTransferDataFlavors();
		for (int i = 0; i < TheFlavors.length; i++)
		{
			if (TheFlavors[i].equals(flavor))
				Result					= true;
		}
		return Result;
	}

	/**
	 * Get all of the different DataFlavors available
	 * These should be ordered from most specific to least specific
	 */
	@Override
	public DataFlavor[ ] getTransferDataFlavors()
	{
		DataFlavor[] Result		= null;
		int FlavorIndex			= 0;
		try
		{
			if (TheOriginalItem != null)
			{
				DataFlavor[] Temp	= new DataFlavor[100];
				// The item's own class comes first as the most specific flavor, named by its short
				// class name.
				Temp[FlavorIndex++]	= new DataFlavor(TheOriginalItem.getClass(), TheOriginalItem.GetShortClassName());
				// The item writes its extra flavors into Temp from FlavorIndex onward and returns
				// the new count.
				FlavorIndex			= TheOriginalItem.GetAdditionalDataFlavors(Temp, FlavorIndex);
				// Copies only the filled slots, so the array has no null entries.
				Result				= new DataFlavor[FlavorIndex];
				for (int i = 0; i < FlavorIndex; i++)
					Result[i]		= Temp[i];
			}
		}
		catch (Exception Error) { STReport.Error(Error); }
		return Result;
	}
	
	/**
	 * Constructor 
	 */
	public STTransferableData(
		STContent New) //In
	{
		// Stores a reference to the item; a clone is made only when content is requested under
		// ACTION_COPY.
		TheOriginalItem	= New;
	}
	
	/**
	 * Set the transfer action (move or copy)
	 */
	public void SetTransferAction(
		int New) //In
	{
		TransferAction		= New;
	}
	
	/**
	 * Does this Transferable have STContent data?
	 */
	public static boolean TransferHasSTContent(
		Transferable TheTransfer) //In
	{
		// Works on any Transferable and returns true if any of its flavors represents STContent or
		// a subclass.
		DataFlavor[] TheAvailableFlavors	= TheTransfer.getTransferDataFlavors();
		boolean TransferIsSTContent	= false;
		for (int i = 0; i < TheAvailableFlavors.length; i++)
		{
			Class	Temp	= TheAvailableFlavors[i].getRepresentationClass();
			if (STContent.class.isAssignableFrom(Temp))
				TransferIsSTContent	= true;
		}
		return TransferIsSTContent;
	}
} //End STTransferableData
