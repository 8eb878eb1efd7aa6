/*
 * Renders a view or item into a raster of a set pixel size and sends it to a file output or to the
 * clipboard, optionally writing an HTML image map next to the file. The two settings panels copy
 * the shared fields into controls and read them back. Process and the static helpers call
 * GetRaster, which builds a raster and a temporary view through STToRaster, paints the item into
 * that view, then moves the image, reference system and drawn bounds into the raster.
 * OutputToClipboard decides whether the process has one output or none.
 */
package com.ZalviVik.Transform;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.FileHandlers.STFileHTMLImageMap;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComboBox;

public class STExportAsRaster extends STTransform
{
/**
 * Null means GetRaster falls back to the input's extent.
 */
private STBounds TheBounds = null;
private int WidthInPixels = 500;
private int HeightInPixels = 500;
/**
 * GetRaster turns this into a mask value of 0 when true and -1 when false.
 */
private boolean HasMask = true;
/**
 * When true, GetNumOutputs reports zero outputs, no output control is added, and Process sends the
 * raster to the clipboard instead.
 */
private boolean OutputToClipboard = false;
private STRaster.PIXEL_TYPE PixelType = STRaster.PIXEL_TYPE.RGB;
private boolean MaintainAspect = true;
private Color BackgroundColor = Color.WHITE;
/**
 * Stays null unless the settings panel copies the style from an input view.
 */
private STStyle TheStyle = null;
private boolean OutputImageMap = false;
private STLayer ImageMapLayer = null;
/**
 * These three stay -1 until the image map panel reads the selected columns.
 */
private int ImageMapLinkColumnIndex = -1;
private int ImageMapAltColumnIndex = -1;
private int ImageMapTitleColumnIndex = -1;

/**
 * Main settings tab: input, mask, pixel size, bounds (views only) and the output file.
 */
private class MySettingsPanel extends STControlPanel
	{
	private STInputControl InputControl = null;
	private STTextFieldControl WidthInPixelsControl = null;
	private STTextFieldControl HeightInPixelsControl = null;
	private STCheckBoxControl MaskValueControl = null;
	private STBoundsControl TheBoundsControl = null;
	private STOutputControl OutputControl = null;

		public void SetSettingsToUI() throws Exception
		{
		// For a view input, the view's bounds, pixel size, background and style overwrite the
		// fields before the controls are built, so the controls open showing the view's current
		// state, not earlier settings.
		STBase TheObject = GetInput(0);
		if (TheObject instanceof STView)
			{
			STView TheView = (STView)TheObject;
			TheBounds = TheView.GetBounds();
			WidthInPixels = STBase.Round(TheView.GetWidthInPixels());
			HeightInPixels = STBase.Round(TheView.GetHeightInPixels());
			BackgroundColor = TheView.GetBackgroundColor();
			TheStyle = TheView.GetStyle();
			}

		InputControl = AddInputControl("Input:", 0);
		MaskValueControl = AddCheckBoxControl("Has Mask", HasMask);
		WidthInPixelsControl = AddTextFieldControl("Width In Pixels:", WidthInPixels);
		HeightInPixelsControl = AddTextFieldControl("Height In Pixels:", HeightInPixels);
		if (TheObject instanceof STView)
			{
			TheBoundsControl = AddBoundsControl("Bounds:", TheBounds, true, true, true);
			JComboBox SetToComboBox = TheBoundsControl.GetSetToComboBox();
			// Only a raster layer choice triggers any work here, a GetRasterInfo call on that
			// layer; other selections are ignored.
			SetToComboBox.addActionListener (new STActionListener() 
				{
				public void ActionPerformed(ActionEvent evt) throws Exception
					{
					Object TheSelection = TheBoundsControl.GetSelectedItem();
					if (TheSelection instanceof STLayerRaster)
						{
						STLayerRaster TheLayer = (STLayerRaster)TheSelection;
						TheLayer.GetRasterInfo();
						}
					}
				});

			}
		
		// Matches GetNumOutputs: in clipboard mode there is no output slot to bind a control to.
		if (!OutputToClipboard)
			OutputControl = AddOutputControl("Output:", 0);
		
		UpdateBounds();
		}

		public void GetSettingsFromUI() throws Exception
		{
		// The input is read before SetInput applies the control's choice, so the bounds check
		// below uses the same input the controls were built for.
		STBase TheObject = GetInput(0);
		
		SetInput(0, InputControl);
		WidthInPixels = WidthInPixelsControl.GetInt();
		HeightInPixels = HeightInPixelsControl.GetInt();
		HasMask = MaskValueControl.GetSelected();
		// The bounds control exists only for a view input; otherwise TheBounds keeps its value.
		if (TheObject instanceof STView)
			TheBounds = TheBoundsControl.GetRefBounds();
		if (!OutputToClipboard)
			SetOutput(0, OutputControl);
		}
	}
	
/**
 * Image map tab, added only when the input is a view.
 */
private class ImageMapSettingsPanel extends STControlPanel
	{
	private STComboBoxControl ImageMapLayerControl = null;
	private STCheckBoxControl OutputImageMapControl = null;
	private STTableColumnControl ImageMapLinkColumnIndexControl = null;
	private STTableColumnControl ImageMapAltColumnIndexControl = null;
	private STTableColumnControl ImageMapTitleColumnIndexControl = null;

	/**
	 * Refills all three column lists from the selected layer's table, or with a null table when no
	 * layer is selected, then preselects columns headed Link, Title and Alt.
	 */
	private void UpdateColumns()
		{
		STTable TheTable = null;
		STLayer TheLayer = (STLayer)ImageMapLayerControl.GetSelectedItem();
		if (TheLayer != null)
			TheTable = TheLayer.GetTable();

		ImageMapLinkColumnIndexControl.SetupAttributeHeadings(TheTable);
		ImageMapLinkColumnIndexControl.SetSelectedToDesired("Link");

		ImageMapTitleColumnIndexControl.SetupAttributeHeadings(TheTable);
		ImageMapTitleColumnIndexControl.SetSelectedToDesired("Title");

		ImageMapAltColumnIndexControl.SetupAttributeHeadings(TheTable);
		ImageMapAltColumnIndexControl.SetSelectedToDesired("Alt");
		}
		
		public void SetSettingsToUI() throws Exception
		{

		STContent TheObject = GetInput(0);
		if ( (TheObject != null) && ((TheObject instanceof STView)) )
			{
			AddValueControl("Message:", "Image Maps allow you to add an HTML 'map' element to your web pages."
																		+"  They will only be output when a raster is written to a file");
			
			OutputImageMapControl = AddCheckBoxControl("Output Image Map", OutputImageMap);

			// Set up the Image Map Layer
			STLayer[] TheLayers = new STLayer[1000];
			// Layers are gathered in scene order; slots past NumLayers stay null and the whole
			// array is passed to the combo box.
			int NumLayers = 0;
			// The view's parent is cast to a scene, so this branch assumes a view always sits
			// directly in a scene.
			STScene TheScene = (STScene)TheObject.GetParent();
			STLayer Temp = (STLayer)TheScene.GetFirstContent(STLayer.class, false);
			while (Temp != null)
				{
				TheLayers[NumLayers++] = Temp;
				Temp = (STLayer)TheScene.GetNextContent(Temp, STLayer.class, false);
				}
			ImageMapLayerControl = AddComboBoxControl("Source Layer:", TheLayers, ImageMapLayer);
			// Changing the source layer rebuilds the column choices for that layer's table.
			ImageMapLayerControl.AddActionListener(new STActionListener() 
				{
				public void ActionPerformed(ActionEvent evt)
					{
					UpdateColumns();
					}
				});

			// The column controls start with no table; UpdateColumns below fills them, and it must
			// run only after all three exist.
			ImageMapLinkColumnIndexControl = AddTableColumnControl("Link Attribute:", null, ImageMapLinkColumnIndex);
			ImageMapLinkColumnIndexControl.AddUnits("required");
			ImageMapTitleColumnIndexControl = AddTableColumnControl("Title Attribute:", null, ImageMapTitleColumnIndex);
			ImageMapAltColumnIndexControl = AddTableColumnControl("Alt Attribute:", null, ImageMapAltColumnIndex);
			
			UpdateColumns();
			
			}
		else
			AddValueControl("Message:", "This item does not support image maps");

		UpdateBounds();
		}

		/**
		 * Reads controls that are created only in the view branch, which is the only case where
		 * AddSettingsPanels adds this tab.
		 */
		public void GetSettingsFromUI() throws Exception
		{
		OutputImageMap = OutputImageMapControl.GetSelected();
		ImageMapLayer = (STLayer)ImageMapLayerControl.GetSelectedItem();
		ImageMapLinkColumnIndex = ImageMapLinkColumnIndexControl.GetSelectedIndex();
		ImageMapTitleColumnIndex = ImageMapTitleColumnIndexControl.GetSelectedIndex();
		ImageMapAltColumnIndex = ImageMapAltColumnIndexControl.GetSelectedIndex();
		}
	}

		public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		// Add the default ones
		super.AddSettingsPanels(TheDialog);
		
		// Add the new one
		STContent TheObject = GetInput(0);
		// Non-view inputs get no image map tab, so its GetSettingsFromUI never runs for them.
		if ( (TheObject != null) && ((TheObject instanceof STView)) )
			TheDialog.AddTabPanel("Image Map", new ImageMapSettingsPanel(), false);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
		}

	public int GetNumInputs()
		{
		return 1;
		}

	public Class[] GetInputClasses(int Index) throws Exception
		{
		return new Class[] {STView.class, STItem.class};
		}

	public int GetNumOutputs()
		{
		// Clipboard mode has no outputs, so the framework shows no output slot.
		int NumOuputs = 1;
		if (OutputToClipboard)
			NumOuputs = 0;
		return NumOuputs;
		}

	public Class[] GetOutputClasses(int Index) throws Exception
		{
		return new Class[] {STRaster.class};
		}

	public String  GetDefaultOutputName(int Index)
		{
		return "Raster.png";
		}

	/**
	 * Builds the raster once and uses the same raster for both the file or clipboard result and
	 * the image map.
	 */
	public void Process() throws Exception
		{
		STItem TheInput = (STItem)GetInput(0);
		STRaster TheRaster = GetRaster(TheInput);
		
		if (!OutputToClipboard)
			{
			STRaster TheOutput = (STRaster)GetOutput(0);
			TheOutput.Copy(TheRaster);
			}
		else
			{
			// Clipboard slot 1 is filled first, then pushed to the system clipboard.
			STApp.SetClipboardContents(1, TheRaster);
			STApp.CopyClipbardToSystem();
			}
		
		// In clipboard mode there is no output file selection, and the map's paths come from that
		// selection.
		if (OutputImageMap)
			{
			STFileHTMLImageMap TheImageMap = new STFileHTMLImageMap();
	
			// Set up the image map settings
			TheImageMap.SetLinkColumnIndex(ImageMapLinkColumnIndex);
			TheImageMap.SetAltColumnIndex(ImageMapAltColumnIndex);
			TheImageMap.SetTitleColumnIndex(ImageMapTitleColumnIndex);
			TheImageMap.SetWidthInPixels(WidthInPixels);
			TheImageMap.SetHeightInPixels(HeightInPixels);
			// These bounds are the drawn bounds that GetRaster copied from the temporary view, so
			// map areas line up with the pixels actually rendered.
			TheImageMap.SetTheBounds(TheRaster.GetBounds());

			// Now get the image URL
			STFileSelection TheSelection = GetOutputFileSelection(0);
			String TheOutputPath = TheSelection.GetFilePath();
			String TheFileName = STFileUtil.GetFileNameFromPath(TheOutputPath, true);
			TheImageMap.SetImageURL(TheFileName);

			// Next grab the name of the HTML page itself
			String TheHTMLOutputPath = STFileUtil.GetFilePathWithoutExtension(TheOutputPath);
			// The page is written beside the image, for example an output of maps/Raster.png gives
			// maps/Raster.html.
			TheHTMLOutputPath += ".html";
			TheImageMap.SetPath(TheHTMLOutputPath);
			
			// Write out the html text
			String TheText = TheImageMap.GetHTML(TheRaster, ImageMapLayer);
			STFileText.SaveString(TheHTMLOutputPath, TheText);
			}
		}

	public String GetMenuItemText()
		{
		return "Export As Raster...";
		}

	public STTransform.TYPE GetTransformType()
		{
		return STTransform.TYPE.GENERAL;
		}

	public STRaster.PIXEL_TYPE GetPixelType()
		{
		return PixelType;
		}

	public void SetPixelType(STRaster.PIXEL_TYPE NewPixelType)
		{
		PixelType = NewPixelType;
		}
		
public void SetBounds(STBounds New)
	{
	TheBounds = New;
	}

public STBounds GetBounds()
	{
	return TheBounds;
	}

public void SetMaintainAspect(boolean New)
	{
	MaintainAspect = New;
	}

public boolean GetMaintainAspect()
	{
	return MaintainAspect;
	}

public boolean GetHasMask()
	{
	return HasMask;
	}

public void SetHasMask(boolean New)
	{
	HasMask = New;
	}

public void SetOutputToClipboard(boolean New)
	{
	OutputToClipboard = New;
	}

public void SetWidthInPixels(int NewWidthInPixels)
	{
	WidthInPixels = NewWidthInPixels;
	}

public void SetHeightInPixels(int NewHeightInPixels)
	{
	HeightInPixels = NewHeightInPixels;
	}

public STRaster GetRaster(STItem TheInput) throws Exception
	{
	// In file mode only a file output is accepted, since the raster is later copied into that
	// output.
	if ( (!OutputToClipboard) && (GetOutputType(0) != STProcess.DATA.FILE) )
		throw new Exception("Sorry, the output for this process must be an image file (png or jpg)");

	STBounds RasterBounds = TheBounds;
	// Without set bounds, the whole extent of the input is rendered.
	if (TheBounds == null)
		RasterBounds = TheInput.GetExtent();

	// With a mask, pixel value 0 is passed as the mask value; -1 is passed when there is no mask.
	int MaskValue = -1;
	if (HasMask)
		MaskValue = 0;
	
	// Create the raster
	STRaster TheRaster = STToRaster.NewRaster(PixelType, null, STRaster.DATA_TYPE.UINT8, RasterBounds,
															STBase.Round(WidthInPixels), STBase.Round(HeightInPixels), MaskValue);
	
	// Create the temporary view we are going to paint the input to
	STView TempView = STToRaster.NewView(TheRaster, TheStyle, BackgroundColor, MaintainAspect, false);

	// Paint the input to this view
	STItem TheItem = TheInput;
	// A view is not painted itself; its parent is painted into the temporary view, and that
	// parent's reference system is also the one given to the raster.
	if (TheItem instanceof STView)
		TheItem = (STItem)TheInput.GetParent();
	
	TheItem.Paint(TempView);
	
	// Take the image we have rendered and convert it into the raster
	BufferedImage TheImage = TempView.GetImage();
	STSRS TheSRS = TheItem.GetRefSystem();
	// The image must be taken from the view only after Paint has drawn into it.
	TheRaster.TakeRenderedImage(TheImage);
	TheRaster.SetRefSystem(TheSRS);
	// The view widens the bounds to keep the aspect, so the raster takes the bounds it drew.
	TheRaster.SetBounds(TempView.GetBounds());

	return TheRaster;
	}

/**
 * Uses a fresh process, so apart from the given size every setting is a default: RGB pixels, a
 * mask, white background, no style, and bounds from the item's extent.
 */
public static void ExportAsRasterToClipboard(STItem TheItem, int WidthInPixels, int HeightInPixels)
																																	throws Exception
	{
	STExportAsRaster TheProcess = new STExportAsRaster();
	TheProcess.SetOutputToClipboard(true);
	TheProcess.SetWidthInPixels(WidthInPixels);
	TheProcess.SetHeightInPixels(HeightInPixels);
	
	STRaster TheRaster = TheProcess.GetRaster(TheItem);
	STApp.SetClipboardContents(1, TheRaster);
	STApp.CopyClipbardToSystem();
	}

/**
 * Clipboard mode is set so that GetRaster skips the file-output check, since this process has no
 * output; the raster is then saved directly to FilePath.
 */
public static void ExportAsRasterToFile(STItem TheItem, 
															int WidthInPixels, int HeightInPixels, 
															String FilePath)
																																	throws Exception
	{
	STExportAsRaster TheProcess = new STExportAsRaster();
	TheProcess.SetOutputToClipboard(true);
	TheProcess.SetWidthInPixels(WidthInPixels);
	TheProcess.SetHeightInPixels(HeightInPixels);
	
	STRaster TheRaster = TheProcess.GetRaster(TheItem);
	STFileManager.SaveToFile(FilePath, TheRaster);
	}


	
};
