/*
 * Draws a web map of square image tiles fetched by zoom, column and row from a tile service URL,
 * in a Google Mercator reference system. Paint picks a zoom from the view's scale, works out which
 * tile columns and rows cover the view and calls RequestMissingTile. That method fills tiles from
 * a disk cache folder or queues one download on a shared static queue. A single background thread
 * drains the queue, stores each downloaded image in the requesting layer's tile arrays, writes it
 * to the cache and repaints, so tiles appear on later paints. The settings panel lets the user
 * change the service URL.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemExtentPanel;
import com.ZalviVik.SRS.STProjectionBoundsFinder;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

public class STLayerTileService extends STLayer
	{
	//Instance Variables.
	private String TileService = "http://tile.stamen.com/terrain/";
	private final int TILE_WIDTH = 256;
	/**
	 * 2^18 = 262144 tiles across at the deepest zoom, so the world is 2^26 reference units wide
	 * and one reference unit is one pixel at zoom 18.
	 */
	private final int WORLD_WIDTH_IN_TILES = STBase.Round(Math.pow(2, 18));
	private final int WORLD_WIDTH_IN_PIXELS = WORLD_WIDTH_IN_TILES * 256;
	/**
	 * Loaded tiles indexed [zoom][row][column] for zooms 0 to 18. Rows and columns are allocated
	 * lazily, and RequestedTileSteps mirrors the shape to mark tiles already asked for.
	 */
	private final BufferedImage[][][] TheSteps = new BufferedImage[19][][];
	private final boolean[][][] RequestedTileSteps = new boolean[19][][];
	private String TempFolder = "E:/Temp/";
	private String FileExtension = "jpg";
	
	
	//Inner Classes.
	private class MySettingsPanel extends STControlPanel
		{
		//Instance Variabless.
		private STComboBoxControl TheOrientationComboBox = null;
		private STComboBoxControl TheTypeComboBox = null;
		private STStyleSettingControl TheStyleComboBox = null;
		private STTextFieldControl TileServiceControl = null;
		private STTextFieldControl TheNumColumnsTextField = null;
		private STCheckBoxControl ShowBoundsControl = null;
		private STCheckBoxControl ShowGridControl = null;
		
		//Protected Methods.
		@Override
		public void SetSettingsToUI() throws Exception
			{
			// The text field starts with the current service URL; GetSettingsFromUI reads it back.
			TileServiceControl = AddTextFieldControl("Tile Service:", TileService);

			UpdateBounds();
			}
		
		@Override
		public void GetSettingsFromUI() throws Exception
			{
			String NewTileService = TileServiceControl.GetText();
			
			// The new URL is stored only when it differs; requests already queued keep the URL
			// they captured.
			if (!NewTileService.equals(TileService))
				{
				Reset();

				TileService = NewTileService;
				}
			
			Reset();
			}
		}
	
	private enum LOAD_STATUS
		{
		NONE,
		LOADING,
		LOADED,
		PENDING,
		CANCELED,
		}
		
	
	//Instance Variables.
	private static Queue<TileRequest> RequestQue = new ConcurrentLinkedQueue<TileRequest>();
	private static Thread OurThread = null;

	//Inner Classes.
	private class TileRequester implements Runnable
		{
		//Runnable interface.
		@Override
		public void run()
			{
			// Polls forever, sleeping 1 ms whenever the queue is empty.
			while (true)
				{
				if (RequestQue.size() > 0)
					{
					TileRequest TheRequest = RequestQue.remove();
					// The image goes into the array of the layer that made the request, while
					// FileExtension and TempFolder are read from the layer whose TileRequester
					// started the thread.
					BufferedImage[][][] TheSteps = TheRequest.Layer.TheSteps;
					int Zoom = TheRequest.Zoom;
					int Column = TheRequest.Column;
					int Row = TheRequest.Row;
					
					String URLString = TheRequest.TileService + Zoom + "/" + Column + "/" + Row + "." + FileExtension;
					try
						{
						URL url = new URL(URLString);
						
						TheSteps[Zoom][Row][Column] = ImageIO.read(url);
	
						try
							{
							// The cache path is laid out as zoom/column/row, the same layout
							// RequestMissingTile checks before queueing.
							String FilePath = TempFolder + Zoom + "/" + Column + "/" + Row + "." + FileExtension;
							STFileUtil.MakeSureFilePathExists(FilePath);
							File outputfile = new File(FilePath);
							ImageIO.write(TheSteps[Zoom][Row][Column], FileExtension, outputfile);
							}
						catch (Exception e3)
							{
							// Only noted: the downloaded tile is kept, and an error dialog here would
							// stop this thread at every tile.
							STReport.Warning("The tile could not be kept in the cache folder: " + e3);
							}
	
						TheRequest.Layer.RepaintViews();
						}
					catch (Exception e)
						{
						try
							{
							//For now read a missing image.
							URL url = this.getClass().getResource("/com/ZalviVik/App/resources/Report_Error.png");
							
							BufferedImage TheImage = ImageIO.read(url);
							// A failed download stores an error image in the tile's slot, so it is
							// drawn instead of leaving a gap.
							TheSteps[Zoom][Row][Column] = TheImage;
							}
						
						catch (Exception e2)
							{
							STReport.Error(e2);
							}
						}
					}
				else
					{
					try
						{
						Thread.sleep(1);
						}
					catch (Exception e)
						{
						STReport.Error(e);
						}
					}
				}
			}
		}

	private class TileRequest
		{
		//Instance Variables.
		private int Zoom;
		private int Row;
		private int Column;
		private String TileService;
		/**
		 * Bound to the layer that creates the request, so the background thread knows whose arrays
		 * to fill and views to repaint.
		 */
		private STLayerTileService Layer = STLayerTileService.this;
		
		//Public Methods.
		public TileRequest(String NewTileService, int NewZoom, int NewRow, int NewColumn)
			{
			Zoom = NewZoom;
			Row = NewRow;
			Column = NewColumn;
			// The service URL is copied when the request is made, so a later URL change does not
			// affect it.
			TileService = NewTileService;
			}
		}
	
	//Private Methods.
	private double[] ProjectFromGeographic(int Zoom, double Lon, double Lat)
		{
		// Spherical Mercator from degrees to tile indices: x and y are scaled to 0..1 and then to
		// 2^Zoom tiles and truncated. E.g. Lon 0, Lat 0 at zoom 1 gives 0.5*2 = 1 for both, so {1,
		// 1}.
		double LatInRadians = Math.toRadians(Lat);
		double LonInRadians = Math.toRadians(Lon);
		
		double Easting = LonInRadians;
		double Northing = Math.log(Math.tan(LatInRadians) + (1 / Math.cos(LatInRadians)));
		
		Easting = (1 + (Easting / Math.PI)) / 2;
		Northing = (1 - (Northing / Math.PI)) / 2;
		
		double NumTiles = Math.pow(2, Zoom);
		Easting *= NumTiles;
		Northing *= NumTiles;
		
		int XStart = (int) Easting;
		int YStart = (int) Northing;
		
		double[] Result = { XStart, YStart };
		
		return Result;
		}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception 
		{
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Extent", new STItemExtentPanel());
		TheDialog.AddTabPanel("Visiblity", new STLayerPanelVisibility());
		TheDialog.AddTabPanel("Tile Service", new STLayerTileService.MySettingsPanel(), true);
		}
	
	public STLayerTileService() throws Exception 
		{
		SetName("Tile Web Service Layer");
		
		//Set the extent to something reasonable.
		STBounds TheBounds = new STBounds(0, WORLD_WIDTH_IN_PIXELS, WORLD_WIDTH_IN_PIXELS, -WORLD_WIDTH_IN_PIXELS);
		SetExtent(TheBounds);
		
		//Setup the reference system.
		STSRS TheSRS = STSRS.NewGoogleMercator();
		SetRefSystem(TheSRS);
		}

	private void Reset()
		{
		}
	
	private void SetupRegion(STSRS TheSRS) throws Exception
		{
		//Set up or view parameters.
		STProjectionBoundsFinder TheBoundsFinder = new STProjectionBoundsFinder();
		TheBoundsFinder.Process(TheSRS);
		}
	
	public static int NumEntries = 0;
	
	public void RequestMissingTile(int Zoom, int ViewTileColumnLeft, int ViewTileColumnRight, int ViewTileRowTop, int ViewTileRowBottom) throws Exception 
		{
		if (NumEntries > 0)  
			{
			int i = 12;
			}
		NumEntries++;
		
		// One slot each for the 2^Zoom rows and columns at this zoom; Zoom must be 0 to 18 to
		// index TheSteps.
		int MaxTiles = STBase.Round(Math.pow(2, Zoom));
		
		if (TheSteps[Zoom] == null) 
			{
			//Initialize arrays for this zoom.
			TheSteps[Zoom] = new BufferedImage[MaxTiles][];
			RequestedTileSteps[Zoom] = new boolean[MaxTiles][];
			}
		
		BufferedImage[][] TheTiles = TheSteps[Zoom];
		boolean[][] RequestedTiles = RequestedTileSteps[Zoom];
		
		boolean RequestedMissing = false;
		// Scans rows top to bottom and columns left to right, and stops after queueing the first
		// download, so each call adds at most one network request. Cached tiles found on disk are
		// read right away and the scan goes on.
		for (int Row = ViewTileRowTop; Row <= ViewTileRowBottom && !RequestedMissing; Row++) 
			{
			//Create the row if necessary.
			if (TheTiles[Row] == null) 
				{
				TheTiles[Row] = new BufferedImage[MaxTiles];
				RequestedTiles[Row] = new boolean[MaxTiles];
				}
			
			//Error: The tile row exists but the corresponding requested row does not.
			if (TheTiles[Row] != null && RequestedTiles[Row] == null) 
					{
					int i = 12;
					}
			
			for (int Column = ViewTileColumnLeft; Column <= ViewTileColumnRight && !RequestedMissing; Column++) 
				{
				if (TheTiles[Row][Column] == null) 
					{
					//Request this tile.
					try 
						{
						if (!RequestedTiles[Row][Column]) 
							{
							// The tile is flagged before it is loaded, so later calls skip it
							// while its download is pending.
							RequestedTiles[Row][Column] = true;
							
							//Check the disk first.
							
							String FilePath = TempFolder + Zoom + "/" + Column + "/" + Row + "." + FileExtension;
							File TheFile = new File(FilePath);
							
							if (TheFile.exists()) 
								{
								STFileUtil.MakeSureFilePathExists(FilePath);
								TheSteps[Zoom][Row][Column] = ImageIO.read(TheFile);
								}
							else 
								{
								TileRequest TheRequest = new TileRequest(TileService, Zoom, Row, Column);
								RequestQue.add(TheRequest);
								RequestedMissing = true;
								
								// The thread is started once, on the first queued request, and
								// then reused.
								if (OurThread == null) 
									{
									OurThread = new Thread(new TileRequester());
									OurThread.start();
									}
								}
							}
						}
					catch (Exception e) 
						{
						STReport.Error(e);
						}
					}
				}
			}
		
		NumEntries--;
		}
	
	@Override
	public void Paint(STView TheView) throws Exception 
		{
		if (GetStatus().IsVisible()) {
			//Use our style if we have one.
			STStyle OldStyle = TheView.GetStyle();
			if (GetStyle() != null)  TheView.SetStyle(GetStyle());
				
			//Get our sides.
			double ViewRefX = TheView.GetRefX();
			double ViewRefWidth = TheView.GetRefWidth();
			double ViewRefY = TheView.GetRefY();
			double ViewRefHeight = TheView.GetRefHeight();
			
			//Find our zoom.
			double ViewPixelRefWidth = TheView.GetRefWidthFromPixelWidth(1);
			
			// Zoom is found from reference units per screen pixel: 1 or less gives 18, and 2^18 or
			// more (a whole world fitting in 256 pixels) gives 0. Otherwise, for each halving
			// until the value is at most 1, zoom drops from 18 and then rises by one; e.g. 4 units
			// per pixel goes 18, 17, 16 and then back to 17.
			int Zoom = 5;
			if (ViewPixelRefWidth <= 1) 
				{
				Zoom = 18;
				}
			else if (ViewPixelRefWidth * 256 >= WORLD_WIDTH_IN_PIXELS)
				{
				Zoom = 0;
				}
			else 
				{
				Zoom = 18;
				double Temp = ViewPixelRefWidth;
				while (Temp > 1) 
					{
					Zoom--;
					Temp = Temp / 2;
					}
				Zoom++;
				}
			
			//Clip max zoom.
			if (Zoom > 18) Zoom = 18;
			if (Zoom < 0) Zoom = 0;
			
			//Find our max tiles for this zoom.
			int MaxTiles = STBase.Round(Math.pow(2, Zoom));
			
			//Find our tile bounds.
			double TileRefWidth = WORLD_WIDTH_IN_PIXELS / MaxTiles;
			int ViewTileColumnLeft = STBase.Floor(ViewRefX / TileRefWidth);
			// Rows are counted downward from the top edge at RefY = WORLD_WIDTH_IN_PIXELS.
			int ViewTileRowTop = STBase.Floor((WORLD_WIDTH_IN_PIXELS - ViewRefY) / TileRefWidth);
			
			//Fit the extent to our tiles.
			double TileRefX = ((double)ViewTileColumnLeft) * TileRefWidth;
			double TileRefY = WORLD_WIDTH_IN_PIXELS - ((double)ViewTileRowTop) * TileRefWidth;
			
			double ViewRefRight = ViewRefX + ViewRefWidth;
			double ViewRefBottom = ViewRefY + ViewRefHeight;
			// Right and bottom edges round up so a partly visible tile is included; all four
			// indices are then clamped to 0..MaxTiles-1.
			int ViewTileColumnRight = STBase.Ceil(ViewRefRight / TileRefWidth);
			int ViewTileRowBottom = STBase.Ceil((WORLD_WIDTH_IN_PIXELS - ViewRefBottom) / TileRefWidth);
			
			//Check our bounds.
			if (ViewTileColumnLeft < 0) ViewTileColumnLeft = 0;
			if (ViewTileRowTop < 0) ViewTileRowTop = 0;
			if (ViewTileColumnRight >= MaxTiles) ViewTileColumnRight = MaxTiles-1;
			if (ViewTileRowBottom >= MaxTiles) ViewTileRowBottom = MaxTiles-1;
			
			if (ViewTileColumnLeft < MaxTiles || ViewTileColumnRight >= 0 || ViewTileRowTop < MaxTiles || ViewTileRowBottom >= 0)
				{
				RequestMissingTile(Zoom, ViewTileColumnLeft, ViewTileColumnRight, ViewTileRowTop, ViewTileRowBottom);
				}
			
			Graphics2D TheGraphics = TheView.GetGraphics();

			BufferedImage[][] TheTiles = TheSteps[Zoom];
			
			if (TheTiles != null) 
				{			
				for (int Row = ViewTileRowTop; Row <= ViewTileRowBottom; Row++) 
					{
					for (int Column = ViewTileColumnLeft; Column <= ViewTileColumnRight; Column++) 
						{
						BufferedImage Temp = null;

						if (TheSteps[Zoom] != null && TheSteps[Zoom][Row] != null && TheSteps[Zoom][Row][Column] != null)
							{
							Temp = TheSteps[Zoom][Row][Column];
							
							TileRefX = ((double)Column) * TileRefWidth;
							// After the subtraction the tile's top edge is at -Row * TileRefWidth;
							// the tile is drawn as a square whose side is TileRefWidth converted
							// to pixels.
							TileRefY = WORLD_WIDTH_IN_PIXELS - ((double)Row) * TileRefWidth;
							
							TileRefY -= WORLD_WIDTH_IN_PIXELS;

							//Get PixelX/Y corresponding to RefX/Y.
							int PixelX = STBase.Round(TheView.GetPixelXFromRefX(TileRefX));
							int PixelY = STBase.Round(TheView.GetPixelYFromRefY(TileRefY));
							int TileWidthInPixels = STBase.Round(TheView.GetPixelWidthFromRefWidth(TileRefWidth));
							
							TheGraphics.drawImage(Temp, PixelX, PixelY, TileWidthInPixels, TileWidthInPixels, null);
							}
						}
					}
				}
			
			//Put the old style back in place.
			TheView.SetStyle(OldStyle);
			}
		}
	}
