/*
 * Shows a grid of map panels for a stream-flow model run (2 rows by 3 columns by default) and has
 * toolbar buttons that start, step and cancel the run on a background thread. Each map panel holds
 * one STItemRasterMap. What it shows comes from the parallel arrays ThePanelDataTypes and
 * TheSoilLayerIndexes. UpdateContentsOfOneMap fetches the matching grid or raster from the model,
 * and SetGridToPanel turns grids into rasters coloured with one shared ramp. The listener methods
 * (SetupForRun, FinishCycle, FinishedInputRow) drive refreshes as UpdateTiming chooses: every
 * input row, a java.util.Timer task, or on demand. A right click on a map picks its data type, a
 * left click with the arrow tool samples the value under the cursor, and a divider above the maps
 * can be dragged to move the map area.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STPopupMenu;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STUncaughtExceptionHandler;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Modeling.STExtractMonthlyRasterDataByNLCDCode;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The main panel
 */
public class STStreamFlowPanel extends STSettingsPanel implements
	STStreamFlowInterface
{

    /**
     * How often the maps are refreshed during a run. A SecondsBetweenUpdates above zero makes
     * RunThread schedule a repeating timer task with that period in seconds, so TEN_SECONDS gives
     * 10000 ms. CONTINUOUS instead refreshes in FinishedInputRow after each input row. NOW
     * refreshes once when chosen in SetUpdateTiming. WHEN_DONE gets none of these.
     */
    public enum UPDATE_TIMING
    {

	CONTINUOUS("Continuous", -1), 
	WHEN_DONE("When Done", 0), 
	NOW("Now", 0), 
	TEN_SECONDS("10 Seconds", 10), 
	ONE_MINUTE("1 Minute", 60);

	public String Name;
	public int SecondsBetweenUpdates;

	@Override
	public String toString()
			{
		return Name;
			}

	UPDATE_TIMING(String NewName, int NewSecondsBetweenUpdates)
	{
	    Name = NewName;
	    SecondsBetweenUpdates = NewSecondsBetweenUpdates;
	}
    }

    /**
     * Data types given to the panels in index order when they are first set up; panels past the
     * end of this list get SURFACE_WATER_VOLUME. With the default 2 by 3 grid only the first six
     * are used: panel 0 shows surface water and panels 1 to 5 show soil water volume, each for a
     * different soil layer set in SetupMapPanels.
     */
    private final STSpatialDataTypes.SPATIAL_DATA_TYPE[] InitialPanelDataTypes =
	{
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SURFACE_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.COVER_HEIGHT,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.COVER_AGE,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.COVER_WATER_VOLUME,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_SLOPE,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_RETURNED_TO_SURFACE,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_WATER_RETURNED_TO_SURFACE,
		STSpatialDataTypes.SPATIAL_DATA_TYPE.SURFACE_LAKES
	};

    /**
     * Read by RunThread when it first schedules the repaint task, and by FinishedInputRow on each
     * input row.
     */
    private UPDATE_TIMING UpdateTiming = UPDATE_TIMING.CONTINUOUS;
    /**
     * Rows and columns of the map grid. Their product sizes every per-panel array, and a panel's
     * index is row * NumMapPanelColumns + column.
     */
    private int NumMapPanelRows = 2;
    private int NumMapPanelColumns = 3;
    /**
     * True while a run started by RunRowsButton is going; it makes that button act as a cancel
     * button, and ProcessEnd or a cancel clears it.
     */
    private boolean Running = false;
    /**
     * ThePanels, TheItemsForPanels, ThePanelDataTypes, TheSoilLayerIndexes and PanelPopupMenus are
     * parallel arrays indexed by panel index. All are created in SetupMapPanels and cleared in
     * DeallocateMapPanels.
     */
    private STPanelForItem[] ThePanels;
    private STItem[] TheItemsForPanels;
    private STSpatialDataTypes.SPATIAL_DATA_TYPE[] ThePanelDataTypes;
    /**
     * -1 means the panel is tied to no soil layer. Soil data types use this value as an index into
     * the model's soil layers.
     */
    private int[] TheSoilLayerIndexes;
    private STPopupMenu[] PanelPopupMenus;
    private final String ColorRampFileName = "Red_Yellow_Blue2.js";
    /**
     * Built lazily by the first SetGridToPanel call that creates a raster, then shared by every
     * panel. TheColorRampImage is the same ramp drawn as the legend image.
     */
    private STColorRamp TheColorRamp = null;
    private BufferedImage TheColorRampImage = null;
    /**
     * Counts GotSelected calls, so the first selection can skip pulling settings from the dialog.
     */
    private int SelectCount = 0;
    /**
     * Re-entrancy counter shared by UpdateContentsOfOneMap, UpdateContentsOfAllMaps and
     * SetSettingsToUI; work guarded by it is skipped while it is above zero.
     */
    private int NumBlocks = 0;
    private ScheduledTask TheRepaintTask = null;
    /**
     * Set by FinishCycle and cleared by UpdateContentsOfAllMaps. The timer task refreshes only
     * while it is true, so timer periods with no finished cycle do no drawing.
     */
    private boolean UpdateNeeded = false;
    /**
     * True until the first full update, which is the only update that zooms every map to the
     * elevation raster's bounds.
     */
    private boolean FirstCall = true;
    private STStyle TheLineStyle = null;

    private static STPopupMenu[] MapPopupMenus = null;

    /**
     * Submenu titled with a data group's text; it holds one MapMenuItem per data type in that
     * group.
     */
    private class MapMenu extends JMenu
    {

	public MapMenu(STSpatialDataTypes.SpatialDataGroup Name)
	{

	    setText(Name.toString());
	    this.addActionListener(new STActionListener()
	    {
		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception
		{

		}
	    });

	}
    }

    /**
     * Submenu for one soil layer, titled with the zero-based layer index it is given.
     */
    private class MapSoilMenu extends JMenu
    {

	public MapSoilMenu(int SoilLayer)
	{

	    setText("Soil Layer " + SoilLayer);
	    this.addActionListener(new STActionListener()
	    {
		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception
		{

		}
	    });

	}
    }

    /**
     * Menu entry that switches one panel to a data type and soil layer; the panel index and layer
     * are fixed when the popup menu is built.
     */
    private class MapMenuItem extends JMenuItem
    {

	private int PanelIndex = -1;
	private int SoilLayerIndex = -1;
	private STSpatialDataTypes.SPATIAL_DATA_TYPE SpatialDataType;

	public MapMenuItem(
		STSpatialDataTypes.SPATIAL_DATA_TYPE NewSpatialDataType,
		int NewPanelIndex, int NewSoilLayerIndex)
	{

	    PanelIndex = NewPanelIndex;
	    SoilLayerIndex = NewSoilLayerIndex;
	    SpatialDataType = NewSpatialDataType;
	    setText(SpatialDataType.toString());
	    this.addActionListener(new STActionListener()
	    {
		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception
		{
		    // Picking the entry the panel already shows does nothing. Otherwise the raster is
		    // dropped first. For grid-backed types this makes SetGridToPanel build a new raster
		    // and zoom to it, instead of writing the new grid into the old raster.
		    if (ThePanelDataTypes[PanelIndex] != SpatialDataType ||
			    TheSoilLayerIndexes[PanelIndex] != SoilLayerIndex)
		    {
			STItemRasterMap MapItem = (STItemRasterMap) TheItemsForPanels[PanelIndex];
			MapItem.SetRaster(null);
			ThePanelDataTypes[PanelIndex] = SpatialDataType;
			TheSoilLayerIndexes[PanelIndex] = SoilLayerIndex;
			SetupPanelForItem(PanelIndex);
		    }
		}
	    });

	}
    }

    /**
     * Raster item drawn in one map panel. It reads its data type and soil layer from the outer
     * panel's arrays through PanelIndex, draws a header with the type and a status message, and
     * adds a legend chosen by type.
     */
    private class STItemRasterMap extends STItemRaster
    {

	private final int PanelIndex;
	/**
	 * When non-null, PaintContent draws only this text, centred in the panel, instead of the map.
	 */
	private String TheMessage;
	/**
	 * Extra text appended after the type name in the header; MousePressed puts sampled values
	 * here.
	 */
	private String StatusMessage = null;
	private double Min = 0.;
	private double Max = 100.;
	private boolean HaveSetMinMax = false;

	/**
	 * Draws legend row i as a 20 by 20 colour swatch with its name to the right. Rows start below
	 * the 20-pixel header, so row 0 spans y 20 to 40 and row 3 spans y 80 to 100, with the text
	 * baseline 16 pixels below the row's top.
	 */
	private void DrawEntry(Graphics2D TheGraphics, int i, String TheName,
		Color TheColor)
	{
	    int Y = 20 + (i * 20);
	    TheGraphics.setColor(TheColor);
	    TheGraphics.fillRect(0, Y, 20, 20);
	    TheGraphics.setColor(Color.BLACK);
	    TheGraphics.drawRect(0, Y, 20, 20);
	    TheGraphics.drawString(TheName, 30, Y + 16);

	}

	STItemRasterMap(int NewPanelIndex)
		throws Exception
	{
	    super();

	    PanelIndex = NewPanelIndex;
	    // Nearest-neighbour keeps each cell a solid block when zoomed in, so class rasters such as
	    // cover or soil IDs show only their own class colours.
	    SetInterpolation(RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
	    SetBorderShape(null);

	}

	@Override
	public String toString()
	{
	    // Header label: the data type's text, followed by a space and the soil layer index when
	    // the panel has one.
	    String Text = ThePanelDataTypes[PanelIndex].toString();
	    if (TheSoilLayerIndexes[PanelIndex] != -1)
	    {
		Text = Text + " " + TheSoilLayerIndexes[PanelIndex];
	    }
	    return Text;
	}

	@Override
	public void SetExtent(STBounds TheExtent)
		throws Exception
	{
	    super.SetExtent(TheExtent);
	}

	public void SetMessage(String New)
	{
	    TheMessage = New;
	    // The outer panel is invalidated and repainted so the next paint shows the new text;
	    // SetStatusMessage does the same.
	    STStreamFlowPanel.this.invalidate();
	    STStreamFlowPanel.this.repaint();
	}

	public void SetStatusMessage(String New)
	{
	    StatusMessage = New;
	    STStreamFlowPanel.this.invalidate();
	    STStreamFlowPanel.this.repaint();
	}

	@Override
	public void SetBounds(STBounds TheExtent)
		throws Exception
	{
	    super.SetBounds(TheExtent);
	}

	@Override
	public void PaintContent(STView TheView)
		throws Exception
	{

	    // The panel bounds give the header width and the legend height; the header and legend
	    // below are drawn in panel pixels, not map coordinates.
	    STPanelForItem ThePanel = ThePanels[PanelIndex];
	    Rectangle ThePanelBounds = ThePanel.getBounds();
	    Graphics2D TheGraphics = TheView.GetGraphics();

	    // A message replaces all map content, so a panel with no usable data shows only the text.
	    if (TheMessage == null)
	    {

		super.PaintContent(TheView);
		STBounds TheExtent = GetExtent();
		STRaster TheRaster = GetRaster();
		// For channel water the channel segments are drawn over the raster. The cell picked in the
		// profile window, if any, is then marked on top.
		if (ThePanelDataTypes[PanelIndex] ==
			STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_VOLUME)
		{
		    STStreamFlowRun TheProcess = (STStreamFlowRun) STStreamFlowPanel.this.GetObject();
		    STStreamFlow TheModel = TheProcess.GetModel();

		    STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
		    TheChannelLayer.DrawSegments(TheView, TheGraphics,
			    ThePanelDataTypes[PanelIndex]);
		    STStreamFlowDialog TheParentDialog = (STStreamFlowDialog) STStreamFlowPanel.this.GetParentDialog();
		    STProfileWindow TheProfileWindow = TheParentDialog.GetProfileWindow();
		    if (TheProfileWindow != null)
		    {
			double[] Result = TheProfileWindow.GetCellCoordinate();
			if (Result != null)
			{
			    STRaster TheElevationRaster =
				    TheModel.GetElevationRaster();
			    // The picked cell is in elevation-raster pixels. It is turned into reference
			    // coordinates and then into this view's pixels, so the mark lands on the right
			    // cell at any zoom.
			    double RefX =
				    TheElevationRaster.GetRefXFromPixelX(Result[0]);
			    double RefY =
				    TheElevationRaster.GetRefYFromPixelY(Result[1]);
			    double PixelX = TheView.GetPixelXFromRefX(RefX);
			    double PixelY = TheView.GetPixelYFromRefY(RefY);
			    TheView.SetPenColor(Color.WHITE);
			    TheView.FillMark(STPolyUtil.MARK_TYPE.CIRCLE, 8, PixelX,
				    PixelY);
			    TheView.SetPenColor(Color.BLACK);
			    TheView.DrawMark(STPolyUtil.MARK_TYPE.CIRCLE, 8, PixelX,
				    PixelY);

			}
		    }

		}
		// Header and legend are drawn only once both a raster and an extent exist, so a panel
		// still waiting for data shows no header.
		if (TheExtent != null && TheRaster != null)
		{

		    // Header bar: a 20-pixel white strip across the panel width, with the label baseline
		    // at y 15.
		    TheGraphics.setColor(Color.white);
		    TheGraphics.fillRect(0, 0, ThePanelBounds.width, 20);
		    TheGraphics.setColor(Color.black);
		    TheGraphics.drawRect(0, 0, ThePanelBounds.width, 20);

		    String Status = toString();
		    // Any non-null status is appended after a colon. The empty string set at the start of
		    // MousePressed still adds ": " to the label.
		    if (StatusMessage != null)
		    {
			Status = Status + ": " + StatusMessage;
		    }
		    int Top = 15;
		    TheGraphics.drawString(Status, 10, Top);
		    Top += 30;

		    if (ThePanelDataTypes[PanelIndex] ==
			    STSpatialDataTypes.SPATIAL_DATA_TYPE.COVER_ID)
		    {

			// Class legends use a 130-pixel white column from the header down to the panel bottom,
			// with one DrawEntry row per class.
			TheGraphics.setColor(Color.white);
			TheGraphics.fillRect(0, 20, 130, ThePanelBounds.height - 20);
			TheGraphics.setColor(Color.black);
			TheGraphics.drawRect(0, 20, 130, ThePanelBounds.height - 20);

			// One row per NLCD code in enum order, each with the code's short name and colour.
			STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE[] TheCodes =
				STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE.values();
			int NumCodes = TheCodes.length;
			for (int i = 0; i < NumCodes; i++)
			{
			    STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE TheCode = TheCodes[i];
			    DrawEntry(TheGraphics, i,
				    TheCode.GetShortName(),
				    TheCode.GetColor());
			}

		    }
		    else if (ThePanelDataTypes[PanelIndex] ==
			    STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_ID)
		    {
			TheGraphics.setColor(Color.white);
			TheGraphics.fillRect(0, 20, 130, ThePanelBounds.height - 20);
			TheGraphics.setColor(Color.black);
			TheGraphics.drawRect(0, 20, 130, ThePanelBounds.height - 20);

			// Draw legend if we have raster

			STProject TheProject = STApp.GetProject();
			STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
			STSoilType[] TheSoilTypeArray = TheSoilTypes.GetSoilTypes();
			// One row per soil type, in the order of the project's array.
			for (int i = 0; i < TheSoilTypeArray.length; i++)
			{

			    Color TheColor = TheSoilTypeArray[i].GetColor();
			    String TheName = TheSoilTypeArray[i].GetName();
			    DrawEntry(TheGraphics, i, TheName, TheColor);

			}
		    }
		    else if (ThePanelDataTypes[PanelIndex] ==
			    STSpatialDataTypes.SPATIAL_DATA_TYPE.SURFACE_LAKES)
		    {
			TheGraphics.setColor(Color.white);
			TheGraphics.fillRect(0, 20, 130, ThePanelBounds.height - 20);
			TheGraphics.setColor(Color.black);
			TheGraphics.drawRect(0, 20, 130, ThePanelBounds.height - 20);

			// Lakes have a single fixed legend row in blue.
			DrawEntry(TheGraphics, 0, "Lakes", Color.BLUE);
		    }
		    else
		    {

			// Draw the color ramp as a gradient

			TheGraphics.setColor(Color.white);
			// Continuous data gets a 30-pixel column holding the ramp image, stretched between the
			// max label at the top and the min label at the bottom. For a 300-pixel panel the
			// image starts at y 36 with height 300 - 36 - 17 = 247, ending at y 283, and the min
			// text sits at y 296.
			TheGraphics.fillRect(0, 20, 30, ThePanelBounds.height - 20);
			TheGraphics.setColor(Color.black);
			TheGraphics.drawRect(0, 20, 30, ThePanelBounds.height - 20);
			TheGraphics.drawImage(TheColorRampImage, 0, 36, 30,
				ThePanelBounds.height - 36 - 17, null);

			// Now figure out the min max values

			double[][] MinMaxes = TheRaster.GetMinMaxes();
			double Min = MinMaxes[0][0];
			double Max = MinMaxes[0][1];
			if (Min == -9999)
			{
			    Min = 0.;
			}

			// Values are printed with one decimal, so 0.04 shows as 0.0.
			String MinString = String.format("%.1f", Min);
			String MaxString = String.format("%.1f", Max);

			TheGraphics.drawString(MaxString + "", 3, 32);
			TheGraphics.drawString(MinString + "", 3,
				ThePanelBounds.height - 4);

		    }

		}

	    }
	    else
	    {

		// Centres the message by its measured width and puts its baseline at half the panel
		// height; a 100-pixel-wide message in a 400-pixel panel starts at x 150.
		int StringWidth = TheGraphics.getFontMetrics().stringWidth(
			TheMessage);
		TheGraphics.drawString(TheMessage,
			(ThePanelBounds.width - StringWidth) / 2,
			ThePanelBounds.height / 2);

	    }
	}

	@Override
	public boolean MouseMoved(STView TheView,
		java.awt.event.MouseEvent TheEvent)
		throws Exception
	{
	    boolean Used = false;

	    Used = super.MouseMoved(TheView, TheEvent);

	    return Used;
	}

	@Override
	public boolean MouseDragged(STView TheView,
		java.awt.event.MouseEvent TheEvent)
		throws Exception
	{
	    boolean Used = false;

	    Used = super.MouseDragged(TheView, TheEvent);

	    return Used;
	}

	@Override
	public boolean MouseReleased(STView TheView,
		java.awt.event.MouseEvent TheEvent)
		throws Exception
	{
	    boolean Used = false;

	    Used = super.MouseMoved(TheView, TheEvent);

	    return Used;
	}

	/**
	 * Handles presses on one map. The right button opens a data type menu; other buttons sample
	 * the clicked point when the arrow tool is current. Presses not handled here go to the base
	 * raster item.
	 */
	@Override
	public boolean MousePressed(STView TheView,
		java.awt.event.MouseEvent TheEvent)
		throws Exception
	{
	    boolean Used = false;

	    STStreamFlowRun TheProcess = (STStreamFlowRun) STStreamFlowPanel.this.GetObject();
	    STStreamFlow TheModel = TheProcess.GetModel();
	    int MouseX = TheEvent.getX();
	    int MouseY = TheEvent.getY();
	    // The click is turned into reference coordinates once; both the profile window and the
	    // raster sampling below use them.
	    double RefX = TheView.GetRefXFromPixelX(MouseX);
	    double RefY = TheView.GetRefYFromPixelY(MouseY);
	    // Clears the previous sample, so a click outside the data leaves no old value in the
	    // header.
	    SetStatusMessage("");

	    if (!Used)
	    {
		if (TheEvent.getButton() == MouseEvent.BUTTON3)
		{

		    // Each panel's menu is built on its first right click and reused afterwards, so the
		    // model's soil layer count is read only at that first click.
		    if (PanelPopupMenus[PanelIndex] == null)
		    {
			PanelPopupMenus[PanelIndex] = new STPopupMenu();
			STSpatialDataTypes.SpatialDataGroup[] TheGroups =
				STSpatialDataTypes.GetSpatialDataGroups();
			for (int GroupIndex = 0; GroupIndex < TheGroups.length;
				GroupIndex++)
			{
			    STSpatialDataTypes.SpatialDataGroup TheGroup =
				    TheGroups[GroupIndex];
			    STSpatialDataTypes.SPATIAL_DATA_TYPE[] TheDataTypes =
				    TheGroup.GetDataTypes();
			    // The soil group is repeated per soil layer: each layer gets a submenu holding
			    // every soil data type, tagged with that layer's index. Every other group gets one
			    // submenu whose items carry -1.
			    if (TheGroup.GetGroup() ==
				    STSpatialDataTypes.SPATIAL_GROUP.SOIL)
			    {
				int NumSoilLayer = TheModel.GetNumSoilLayers();
				for (int SoilLayerIndex = 0;
					SoilLayerIndex < NumSoilLayer;
					SoilLayerIndex++)
				{
				    MapSoilMenu TheMenu = new MapSoilMenu(SoilLayerIndex);
				    PanelPopupMenus[PanelIndex].add(TheMenu);
				    for (int j = 0; j < TheDataTypes.length; j++)
				    {
					MapMenuItem TheMenuItem =
						new MapMenuItem(TheDataTypes[j],
						PanelIndex, SoilLayerIndex);
					TheMenu.add(TheMenuItem);
				    }
				}
			    }
			    else
			    {
				MapMenu TheMenu = new MapMenu(TheGroup);
				PanelPopupMenus[PanelIndex].add(TheMenu);
				for (int j = 0; j < TheDataTypes.length; j++)
				{
				    MapMenuItem TheMenuItem
					    = new MapMenuItem(TheDataTypes[j],
						    PanelIndex, -1);
				    TheMenu.add(TheMenuItem);
				}
			    }
			}
		    }
		    // Shown at the click point, inside the view's panel.
		    PanelPopupMenus[PanelIndex].show((Component) TheView.GetPanelView(),
			    TheEvent.getX(), TheEvent.getY());
		    Used = true;

		}
		else
		{

		    STTool tool = STApp.GetCurrentTool();
		    // Sampling runs only with the arrow tool; with any other tool the press falls through
		    // to super.
		    if (tool == STToolsItemContainer.TOOL_ARROW)
		    {

			STStreamFlowDialog TheParentDialog = (STStreamFlowDialog) STStreamFlowPanel.this.GetParentDialog();
			STProfileWindow TheProfileWindow = TheParentDialog.GetProfileWindow();
			if (TheProfileWindow != null)
			{
			    // The profile window gets the clicked point and the panel's data type, and its
			    // cell coordinate becomes the status. A sampled value found below replaces that
			    // status.
			    TheProfileWindow.SetCoordinate(RefX,
				    RefY, ThePanelDataTypes[PanelIndex]);
			    double[] CellCoordinate = TheProfileWindow.GetCellCoordinate();
			    SetStatusMessage("" + CellCoordinate[0] + ", " +
				    CellCoordinate[1]);
			}

			STItemRasterMap TheMapItem =
				(STItemRasterMap) TheItemsForPanels[PanelIndex];
			STRaster TheElevationRaster =
				TheModel.GetElevationRaster();
			if (TheElevationRaster != null)
			{
			    // Rounded pixel indices of the click in the elevation raster; they are shown after
			    // each sampled value.
			    int RasterPixelX =
				    STBase.Round(TheElevationRaster.GetPixelXFromRefX(RefX));
			    int RasterPixelY =
				    STBase.Round(TheElevationRaster.GetPixelYFromRefY(RefY));
			    switch (ThePanelDataTypes[PanelIndex])
			    {
				// Channel water is read from the channel layer at that cell; a negative value sets
				// no status.
				case CHANNEL_WATER_VOLUME:
				    STLayerChannelFlow TheChannelLayer;
				    TheChannelLayer = TheModel.GetChannelLayer();
				    double Value =
					    TheChannelLayer.GetChannelProperty(RasterPixelX,
					    RasterPixelY,
					    STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_VOLUME);
				    if (Value >= 0)
				    {
					SetStatusMessage("" +
						String.format("%.3f", Value) +
						" " + RasterPixelX +
						", " + RasterPixelY);
				    }
				    break;
				// Cover and soil IDs are sampled with -1.0 as the last argument, and a
				// non-negative result is rounded to an ID. A sample of 3.0 gives ID 3, and the
				// status becomes the type's name, then (3), then the pixel indices.
				case COVER_ID:
				    STRaster TheRaster = TheMapItem.GetRaster();
				    Value = TheRaster.GetSampleByRef(RefX, RefY, 0, -1.0);
				    if (Value >= 0)
				    {
					STCoverTypes TheCoverTypes = STApp.GetProject().GetCoverTypes();
					STCoverType[] CoverTypeByIDArray =
						TheCoverTypes.GetCoverTypesByIDArray();
					int IntValue = STBase.Round(Value);
					STCoverType TheCoverType =
						CoverTypeByIDArray[IntValue];
					String Name = TheCoverType.GetName();
					SetStatusMessage("" + Name + " (" + IntValue +
						") " + RasterPixelX + ", " + RasterPixelY);
				    }
				    break;
				case SOIL_ID:
				    TheRaster = TheMapItem.GetRaster();
				    Value = TheRaster.GetSampleByRef(RefX, RefY, 0, -1.0);
				    if (Value >= 0)
				    {
					STSoilTypes TheSoilTypes = STApp.GetProject().GetSoilTypes();
					STSoilType[] SoilTypeByIDArray =
						TheSoilTypes.GetSoilTypesByIDArray();
					String Name = "Unknown";
					int IntValue = STBase.Round(Value);
					// A soil ID at or past the end of the array keeps the name "Unknown" and is
					// still shown.
					if (IntValue < SoilTypeByIDArray.length)
					{
					    STSoilType TheSoilType =
						    SoilTypeByIDArray[IntValue];
					    Name = TheSoilType.GetName();
					}
					SetStatusMessage("" + Name + " (" + IntValue +
						") " + RasterPixelX + ", " + RasterPixelY);
				    }
				    break;
				// Lakes show only the rounded lake index and the pixel indices.
				case SURFACE_LAKES:
				    TheRaster = TheMapItem.GetRaster();
				    Value = TheRaster.GetSampleByRef(RefX, RefY, 0, -1.0);
				    if (Value >= 0)
				    {
					int IntValue = STBase.Round(Value);
					SetStatusMessage(" (" + IntValue + ") " + RasterPixelX
						+ ", " + RasterPixelY);
				    }
				    break;
				// Other types show the sample to three decimals. Only a result of exactly -1 is
				// left out, while the cases above skip every negative value.
				default:
				    TheRaster = TheMapItem.GetRaster();
				    if (TheRaster != null)
				    {
					Value = TheRaster.GetSampleByRef(RefX, RefY, 0, -1.0);
					if (Value != -1)
					{
					    SetStatusMessage("" +
						    String.format("%.3f", Value) +
						    " " + RasterPixelX +
						    ", " + RasterPixelY);
					}
				    }
			    }
			}

		    }

		}
	    }

	    if (!Used)
	    {
		Used = super.MousePressed(TheView, TheEvent);
	    }

	    return Used;
	}
    }

    private class MyMainMapPanel extends JPanel
    {

	@Override
	public void paint(Graphics TheGraphics)
	{
	    super.paint(TheGraphics);

	}
    }

    private static final int CONTROL_HEIGHT = 2;
    private static final int CHART_CONTROL_HEIGHT = CONTROL_HEIGHT * 10;
    private static final int PAD = 4;

    /**
     * Draggable areas of the outer panel; CHART_BOTTOM is the divider just above the map area.
     */
    private enum CONTROL
    {

	NONE, CHART_BOTTOM
    }

    /**
     * Y of the divider and of the top of the map area. It is static, so a drag in one instance
     * moves the maps of every instance at its next layout.
     */
    private static int MapPanelTop = 60;
    private static int XAxisHeight = 16;
    /**
     * DragX stays -1 while no divider drag is active; the mouse adapters test it to tell a drag
     * from plain mouse moves.
     */
    private int DragX = -1;
    private int DragY = -1;
    private CONTROL DraggingControl = CONTROL.NONE;

    private class MainPanelMouseAdapter extends java.awt.event.MouseAdapter
    {

	@Override
	public void mousePressed(MouseEvent evt)
	{
	    try
	    {
		// A press inside the divider band starts a drag and records the point; other presses do
		// nothing here.
		CONTROL TheControl = InControl(evt);
		switch (TheControl)
		{
		    case NONE:
			break;
		    case CHART_BOTTOM:
			DraggingControl = CONTROL.CHART_BOTTOM;
			DragX = evt.getX();
			DragY = evt.getY();
			break;
		    default:
			super.mousePressed(evt);
			break;
		}
	    }
	    catch (Exception e)
	    {
		STReport.Error(e);
	    }

	}

	@Override
	public void mouseReleased(MouseEvent evt)
	{
	    try
	    {
		// Ends a divider drag; without an active drag the release goes to the base adapter.
		if (DragX >= 0)
		{
		    DraggingControl = CONTROL.NONE;
		    DragX = -1;
		    DragY = -1;
		}
		else
		{
		    super.mouseReleased(evt);
		}
	    }
	    catch (Exception e)
	    {
		STReport.Error(e);
	    }

	}
    }

    private class MainPanelMouseMotionAdapter extends MouseMotionAdapter
    {

	@Override
	public void mouseDragged(MouseEvent evt)
	{
	    try
	    {
		// During a drag the map top follows the mouse with a 10-pixel offset, and the whole layout
		// is redone. Dragging to y 150 sets MapPanelTop to 160.
		if (DragX != -1)
		{
		    DragY = evt.getY();
		    MapPanelTop = DragY + 10;
		    UpdateSizes();
		    repaint();
		}
		else
		{
		    // Without a drag, only the cursor is updated.
		    boolean Result = SetCursor(evt);
		    if (!Result)
		    {
			super.mouseDragged(evt);
		    }
		}
	    }
	    catch (Exception e)
	    {
		STReport.Error(e);
	    }

	}

	@Override
	public void mouseMoved(MouseEvent evt)
	{
	    try
	    {
		boolean Result = SetCursor(evt);
		if (!Result)
		{
		    super.mouseMoved(evt);
		}
	    }
	    catch (Exception e)
	    {
		STReport.Error(e);
	    }
	}

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel CurrentCycle;
    private JButton FinishButton;
    private JButton FinishInputRowButton;
    private JLabel InputRowIndex;
    private JPanel MainMapPanel;
    private JLabel NumCycles;
    private JLabel NumIndexRows;
    private JTextField NumRowsToRunTextField;
    private JTextField NumberOfCyclesToRunTextField;
    private JButton RunCyclesButton;
    private JButton RunOneCycle;
    private JButton RunOneInputRow;
    private JButton RunRowsButton;
    private JButton SetupButton;
    private JButton SetupInputRow;
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JMenu jMenu1;
    private JMenu jMenu2;
    private JMenu jMenu3;
    private JMenu jMenu4;
    private JMenuBar jMenuBar1;
    private JMenuBar jMenuBar2;
    // End of variables declaration//GEN-END:variables

    private void SetupPanelForItem(int PanelIndex)
	    throws Exception
    {
	// Creates the panel's raster item on first use, wraps it in a container that is set on the
	// panel, then loads its data with a zoom. Calling it again for an existing item only reloads
	// the data.
	STPanelForItem MapPanel = ThePanels[PanelIndex];
	STItem ItemForPanel = TheItemsForPanels[PanelIndex];
	if (ItemForPanel == null)
	{
	    STItemRasterMap MapItem = new STItemRasterMap(PanelIndex);
	    MapItem.SetType(STItemRaster.TYPE.MATCH_WIDTH);
	    STItemContainer TheContainer = new STItemContainer();
	    TheContainer.InsertContent(STContent.INSERT.START, null, MapItem,
		    false, false);
	    MapPanel.SetItem(TheContainer);
	    // Kept apart from the container, so code elsewhere reaches the map item directly by panel
	    // index.
	    TheItemsForPanels[PanelIndex] = MapItem;
	}
	UpdateContentsOfOneMap(PanelIndex, true);
    }

    /**
     * Shows a model grid in one panel. The first time, or after a menu change drops the raster, it
     * makes a new raster with the elevation raster's properties and the watershed mask and zooms
     * to it. After that only the matrix is replaced, and the view keeps its zoom unless
     * ZoomToBounds asks to fit the elevation raster.
     */
    private void SetGridToPanel(double[][] TheGrid, int PanelIndex,
	    boolean ZoomToBounds)
	    throws Exception
    {
	STPanelForItem ThePanelForItem = ThePanels[PanelIndex];

	STItemRasterMap TheMapItem = (STItemRasterMap) TheItemsForPanels[PanelIndex];
	if (TheMapItem != null)
	{
	    // Clears any earlier message so the map is drawn again.
	    TheMapItem.SetMessage(null);
	    STRaster ExistingRaster = TheMapItem.GetRaster();
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
	    STStreamFlow TheModel = TheProcess.GetModel();
	    STRaster ElevationRaster =
		    TheModel.GetElevationRaster();

	    // Rows come from the first dimension and columns from row 0, so the grid needs at least
	    // one row.
	    int HeightInPixels = TheGrid.length;
	    int WidthInPixels = TheGrid[0].length;
	    TheGrid = STGridUtil.CloneGrid(TheGrid);

	    for (int y = 0; y < HeightInPixels; y++)
	    {
		for (int x = 0; x < WidthInPixels; x++)
		{
		    // -9999 is the no-data value. It is turned into 0 in a copy of the grid the caller
		    // passed in, so grids that come straight from the model keep their data.
		    if (TheGrid[y][x] == -9999)
		    {
			TheGrid[y][x] = 0.;
		    }
		}
	    }

	    if (ExistingRaster == null)
	    {
		STRaster TheRaster = null;
		TheRaster = new STRaster();
		// Copy the properties from the elevation raster, the values come from the grid

		TheRaster.CopyPropertiesButNotData(ElevationRaster);
		TheRaster.SetMaskMatrix(TheModel.GetWatershedMask());
		TheRaster.SetMatrixOfDoubles(TheGrid);

		// The ramp is made once for all panels: a 30 by 200 raster filled bottom to top and
		// coloured by the ramp, then drawn into TheColorRampImage for every continuous legend.
		if (TheColorRamp == null)
		{
		    TheColorRamp =
			    STColorRamp.GetStandardColorRamp(ColorRampFileName);
		    STRaster TheColorRampRaster =
			    TheColorRamp.GetRaster(STFiller.FILL_TYPE.FILL_BOTTOM_TO_TOP,
				    30, 200);
		    TheColorRampRaster =
			    TheColorRamp.ColorRamp(TheColorRampRaster);
		    TheColorRampImage =
			    TheColorRampRaster.GetDrawingImage(false, 0.0, 0.0, null,
				    255, 1., 1.);
		}
		TheMapItem.SetColorRamp(TheColorRamp);

		TheMapItem.SetRaster(TheRaster);
		STView TheView = ThePanelForItem.GetView();
		TheView.ZoomToBounds(TheRaster.GetBounds());
	    }
	    else
	    {
		// Reusing the raster keeps its colour ramp, its mask and the current view.
		ExistingRaster.SetMatrixOfDoubles(TheGrid);
	    }
	    if (ZoomToBounds)
	    {
		STView TheView = ThePanelForItem.GetView();

		TheView.ZoomToBounds(ElevationRaster.GetBounds());
	    }
	}
	// The repaint runs even when the panel has no map item yet.
	ThePanelForItem.invalidate();
	ThePanelForItem.repaint();

    }

    /**
     * Fetches the data for one panel from the model, chosen by its data type and soil layer, and
     * routes it. Model rasters go straight to the map item with a zoom to their bounds, and grids
     * go through SetGridToPanel. Types with no case here, or with no grid, show a message. Nothing
     * happens when no run object is set.
     */
    private void UpdateContentsOfOneMap(int PanelIndex, boolean ZoomToBounds)
	    throws Exception
    {
	// NumBlocks works as a re-entrancy guard: SetGridToPanel and the other calls below can lead
	// back into this method, and a nested call returns without doing anything. The finally block
	// brings it back down on every path, also when a step throws.
	if (NumBlocks == 0)
			    {
	    NumBlocks++;
	    try
	    {
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
	    if (TheProcess != null)
	    {
		STStreamFlow TheModel = TheProcess.GetModel();
		// The switch fills at most one of TheGrid and TheRaster. Int and byte grids are turned
		// into double copies, so SetGridToPanel always gets doubles.
		double[][] TheGrid = (double[][]) null;
		int[][] TheIntGrid = (int[][]) null;
		byte[][] TheByteGrid = (byte[][]) null;
		STRaster TheRaster = null;

		STLayerSoil[] TheSoilLayers = TheModel.GetSoilLayers();
		// Soil cases use this value as an index into TheSoilLayers, so it must be a valid layer
		// for those types; other types ignore it.
		int SoilLayerIndex = TheSoilLayerIndexes[PanelIndex];
		boolean Supported = true;

		STSpatialDataTypes.SPATIAL_DATA_TYPE TheType =
			ThePanelDataTypes[PanelIndex];
		switch (TheType)
		{
		    case CHANNEL_WATER_VOLUME:
			STLayerChannelFlow TheChannelLayer;
			TheChannelLayer = TheModel.GetChannelLayer();
			// Channel water uses the channel layer's GetEmptyGrid as the raster; PaintContent
			// draws the channel segments over it.
			TheGrid = TheChannelLayer.GetEmptyGrid();
			break;
		    case COVER_ID:
			STLayerCover TheCoverLayer = TheModel.GetCoverLayer();
			TheRaster = TheCoverLayer.GetCoverTypeIDRaster();
			break;
		    case SOIL_ID:
			TheRaster = TheSoilLayers[SoilLayerIndex].GetSoilIDRaster();
			break;
		    case SURFACE_LAKES:
			STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
			TheRaster = TheSurfaceLayer.GetLakeIndexRaster();
			break;
		    case WATERSHED_ELEVATION:
			TheGrid = TheModel.GetElevationGrid();
			break;
		    case WATERSHED_SLOPE:
			TheGrid = TheModel.GetSlopeProportionGrid();
			break;
		    case WATERSHED_ACCUMULATION:
			TheIntGrid = TheModel.GetAccumulationGrid();
			TheGrid = STGridUtil.CloneGridToDouble(TheIntGrid);
			break;
		    case WATERSHED_DIRECTION:
			TheByteGrid = TheModel.GetDirectionGrid();
			TheGrid = STGridUtil.CloneGridToDouble(TheByteGrid);
			break;
		    case COVER_WATER_VOLUME:
			TheCoverLayer = TheModel.GetCoverLayer();
			TheGrid = TheCoverLayer.GetCurrentGrid();
			break;
		    case COVER_AGE:
			TheCoverLayer = TheModel.GetCoverLayer();
			TheGrid = TheCoverLayer.GetAgeGrid();
			break;
		    case COVER_LAI:
			TheCoverLayer = TheModel.GetCoverLayer();
			TheGrid = TheCoverLayer.GetLAIGrid();
			break;
		    case COVER_HEIGHT:
			TheCoverLayer = TheModel.GetCoverLayer();
			TheGrid = TheCoverLayer.GetHeightGrid();
			break;

		    case SURFACE_WATER_VOLUME:
			TheSurfaceLayer = TheModel.GetSurfaceLayer();
			TheGrid = TheSurfaceLayer.GetCurrentGrid();
			break;
		    case SURFACE_WATER_LATERAL_INPUTS:
		    case SURFACE_WATER_LATERAL_OUTPUTS:
		    case SURFACE_WATER_DOWNWARD_INPUTS:
		    case SURFACE_WATER_DOWNWARD_OUTPUTS:
		    case SURFACE_WATER_RETURNED_TO_CHANNEL:
			TheSurfaceLayer = TheModel.GetSurfaceLayer();
			// These flow types share one getter, keyed by the type itself; the soil and channel
			// layers use the same pattern below.
			TheGrid = TheSurfaceLayer.GetGrid(TheType);
			break;

		    case SOIL_WATER_VOLUME:
			TheGrid = TheSoilLayers[SoilLayerIndex].GetCurrentGrid();

			break;
		    case SOIL_MAX_WATER_VOLUME:
			TheGrid = TheSoilLayers[SoilLayerIndex].GetMaxWaterVolumeInSoilCellGrid();
			break;
		    case SOIL_WATER_SATURATION:
			TheGrid = TheSoilLayers[SoilLayerIndex].GetSaturationGrid();
			break;
		    case SOIL_PROPORTION_ROCK:
			TheGrid = TheSoilLayers[SoilLayerIndex].GetProportionRockGrid();
			break;
		    case SOIL_WATER_LATERAL_INPUTS:
		    case SOIL_WATER_LATERAL_OUTPUTS:
		    case SOIL_WATER_DOWNWARD_INPUTS:
		    case SOIL_WATER_DOWNWARD_OUTPUTS:
		    case SOIL_WATER_RETURNED_TO_CHANNEL:
		    case SOIL_WATER_RETURNED_TO_SURFACE:
			TheGrid = TheSoilLayers[SoilLayerIndex].GetGrid(TheType);
			break;
		    case CHANNEL:
			TheChannelLayer = TheModel.GetChannelLayer();
			TheGrid = TheChannelLayer.GetChannelGrid();
			break;
		    case CHANNEL_SLOPE:
			TheChannelLayer = TheModel.GetChannelLayer();
			TheGrid = TheChannelLayer.GetSlopeGrid();
			break;
		    case CHANNEL_WATER_RETURNED_TO_SURFACE:
			TheChannelLayer = TheModel.GetChannelLayer();
			TheGrid = TheChannelLayer.GetGrid(TheType);
			break;
		    default:
			Supported = false;
			break;
		}

		// The message goes to the existing map item, which SetupPanelForItem creates before it
		// calls this method.
		if (Supported == false)
		{
		    STItemRasterMap TheMap = (STItemRasterMap) TheItemsForPanels[PanelIndex];
		    TheMap.SetMessage("Sorry, not implemented");
		}
		else if (TheRaster != null)
		{
		    STItemRasterMap TheMap = (STItemRasterMap) TheItemsForPanels[PanelIndex];
		    TheMap.SetRaster(TheRaster);
		    STPanelForItem ThePanelForItem = ThePanels[PanelIndex];
		    STView TheView = ThePanelForItem.GetView();

		    TheView.ZoomToBounds(TheRaster.GetBounds());
		    ThePanelForItem.repaint();

		}
		else if (TheGrid == null)
		{
		    STItemRasterMap TheMap = (STItemRasterMap) TheItemsForPanels[PanelIndex];
		    if (TheMap != null)
		    {
			TheMap.SetMessage("Sorry, grid not available");
		    }
		}
		else
		{
		    SetGridToPanel(TheGrid, PanelIndex, ZoomToBounds);
		}
	    }
	    }
	    finally
	    {
		NumBlocks--;
	    }
			    }
    }

    /**
     * Refreshes every panel, then the row and cycle labels from the run, and marks the pending
     * update as done. The labels step is skipped while another guarded call is in progress, but
     * UpdateNeeded is still cleared.
     */
    private void UpdateContentsOfAllMaps(boolean ZoomToBounds)
	    throws Exception
    {
	int NumMapPanels = NumMapPanelRows * NumMapPanelColumns;
	for (int PanelIndex = 0; PanelIndex < NumMapPanels; PanelIndex++)
	{
	    UpdateContentsOfOneMap(PanelIndex, ZoomToBounds);
	}

	if (NumBlocks == 0)
	{
	    NumBlocks++;

	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();

	    InputRowIndex.setText(Integer.toString(TheProcess.GetCurrentInputRowIndex()));
	    NumIndexRows.setText(Integer.toString(TheProcess.GetTotalInputRows()));
	    CurrentCycle.setText(Integer.toString(TheProcess.GetCurrentCycle()));
	    NumCycles.setText(Integer.toString(TheProcess.GetCyclesPerInputRow()));

	    NumBlocks--;
	}
	UpdateNeeded = false;
    }

    /**
     * Full refresh; only the first one zooms to the data, and later ones keep each view's zoom.
     */
    private void UpdateAll()
	    throws Exception
    {
	UpdateContentsOfAllMaps(FirstCall);
	FirstCall = false;
    }

    /**
     * Creates the grid of map panels and their parallel arrays, gives each panel its starting data
     * type and soil layer, and loads it. Exceptions in the loading stage are reported rather than
     * thrown, so the constructor still completes.
     */
    private void SetupMapPanels()
    {
	int NumMapPanels = NumMapPanelRows * NumMapPanelColumns;

	ThePanels = new STPanelForItem[NumMapPanels];
	for (int y = 0; y < NumMapPanelRows; y++)
	{
	    for (int x = 0; x < NumMapPanelColumns; x++)
	    {
		STPanelForItem ThePanel = new STPanelForItem();
		ThePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		ThePanel.setLayout(null);

		// Provisional bounds; UpdateSizes lays the panels out as an even grid.
		ThePanel.setBounds(10 + x * 200, 10,
			this.getWidth() - 20, MapPanelTop + y * 300);
		MainMapPanel.add(ThePanel);
		// Row-major index: with 3 columns, row 1 column 2 is panel 5.
		ThePanels[y * NumMapPanelColumns + x] = ThePanel;
	    }
	}

	try
	{
	    TheItemsForPanels = new STItem[NumMapPanels];
	    ThePanelDataTypes =
		    new STSpatialDataTypes.SPATIAL_DATA_TYPE[NumMapPanels];
	    PanelPopupMenus = new STPopupMenu[NumMapPanels];
	    TheSoilLayerIndexes = new int[NumMapPanels];
	    for (int PanelIndex = 0; PanelIndex < NumMapPanels;
		    PanelIndex++)
	    {
		ThePanels[PanelIndex].SetItemAndViewExtentToPanel(false);
		if (PanelIndex < InitialPanelDataTypes.length)
		{
		    ThePanelDataTypes[PanelIndex] =
			    InitialPanelDataTypes[PanelIndex];
		}
		else
		{
		    ThePanelDataTypes[PanelIndex] =
			    STSpatialDataTypes.SPATIAL_DATA_TYPE.SURFACE_WATER_VOLUME;
		}
		// The panel is loaded before its soil layer index is written below, so this first load
		// reads the array's default of 0.
		SetupPanelForItem(PanelIndex);
		// Panel 0 has no soil layer, and panel i gets layer i - 1, so panels 1 to 5 show layers 0
		// to 4.
		if (PanelIndex == 0)
		{
		    TheSoilLayerIndexes[PanelIndex] = -1;
		}
		else
		{
		    TheSoilLayerIndexes[PanelIndex] = PanelIndex - 1;
		}

	    }
	}
	catch (Exception e)
	{
	    STReport.Error(e);
	}
    }

    /**
     * Tears down every panel in the current grid. Its loop is sized from NumMapPanelRows and
     * NumMapPanelColumns, so it must run before those change; SetNumColumnsAndRows keeps that
     * order.
     */
    private void DeallocateMapPanels()
	    throws Exception
    {
	int NumMapPanels = NumMapPanelRows * NumMapPanelColumns;
	for (int i = 0; i < NumMapPanels; i++)
	{
	    // The panel's own item is the container; the map item in TheItemsForPanels is released on
	    // its own below.
	    STItem TheItem = ThePanels[i].GetItem();
	    if (TheItem != null)
	    {
		TheItem.Deallocate();
	    }
	    ThePanels[i].SetView(null);
	    ThePanels[i].SetItem(null);

	    ThePanels[i].Close();
	    MainMapPanel.remove(ThePanels[i]);

	    TheItemsForPanels[i].Deallocate();
	    ThePanels[i] = null;
	    TheItemsForPanels[i] = null;
	    ThePanelDataTypes[i] = null;
	    PanelPopupMenus[i] = null;
	}
	ThePanels = null;
	TheItemsForPanels = null;
	ThePanelDataTypes = null;
	PanelPopupMenus = null;
	TheSoilLayerIndexes = null;
    }

    /**
     * Timer task that runs a full update on the timer thread, but only when a cycle has finished
     * since the last update.
     */
    private class ScheduledTask extends java.util.TimerTask
    {

	int NumBlocks2 = 0;

	@Override
	public void run()
			{
			    if (NumBlocks2 == 0 && UpdateNeeded)
			    {
				// Errors are reported and not thrown, since an exception escaping a TimerTask
				// would stop its java.util.Timer and end the periodic updates.
				try
				{
				    NumBlocks2++;
				    UpdateAll();
				}
				catch (Exception e)
				{
				    STReport.Error(e);
				}
				finally
				{
				    NumBlocks2--;
				}
			    }
			}
    }

    /**
     * Starts the run object on a new thread named after it; the caller must set the task first.
     * The first call whose timing has a positive period also starts the repaint timer, with no
     * initial delay.
     */
    private void RunThread(STStreamFlowRun TheProcess)
    {

	Timer time = new Timer(); // Instantiate Timer Object

	// The task is created only once, at the first call whose UpdateTiming has a period, so
	// changing UpdateTiming later has no effect on the period already scheduled. A new Timer is
	// still created on every call.
	if (TheRepaintTask == null)
	{
	    // Start running the task now, and then update periodically

	    double SecondsToUpdate = UpdateTiming.SecondsBetweenUpdates;
	    if (SecondsToUpdate > 0)
	    {
		TheRepaintTask = new ScheduledTask();
		time.schedule(TheRepaintTask, 0, (int) (SecondsToUpdate * 1000));
	    }

	}

	Thread OurThread = new Thread(TheProcess, TheProcess.GetName());
	// Exceptions thrown out of the run on this thread go to an STUncaughtExceptionHandler with
	// this message.
	OurThread.setUncaughtExceptionHandler(new STUncaughtExceptionHandler(
		"An uncaught exception has occurred"));
	OurThread.start();

    }

    /**
     * On every selection after the first, settings are copied from the dialog's UI and then pushed
     * back into this panel's UI.
     */
    @Override
    public void GotSelected()
	    throws Exception
    {

	if (SelectCount > 0)
	{
	    // Get the settings from the dialog and put them back into this panel
	    STSettingsDialog TheDialog = (STSettingsDialog) GetParentDialog();
	    TheDialog.GetSettingsFromUI();
	    SetSettingsToUI();
	}

	SelectCount++;
    }

    /**
     * Keeps MainMapPanel sized with this panel and redoes the layout. Unless NumBlocks is raised,
     * it also registers this panel with the run, both as its panel and as a model listener.
     */
    @Override
    public void SetSettingsToUI()
	    throws Exception
    {
	MakeSticky(MainMapPanel, STBaseDialog.STICKY.SIZE,
		STBaseDialog.STICKY.SIZE, 10, 10);

	if (NumBlocks == 0)
		    {
	    NumBlocks++;
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
	    TheProcess.SetPanel(this);
	    TheProcess.AddModelListener(this);
	    NumBlocks--;
		    }
	Resized();
    }

    @Override
    public void GetSettingsFromUI()
	    throws Exception
    {
	if (NumBlocks == 0)
	{
	    NumBlocks++;
	    NumBlocks--;
	}
    }

    @Override
    public void Resized()
    {
	super.Resized();
	UpdateSizes();
    }

    /**
     * Reports whether the mouse is in the divider band, the 8 pixels ending at MapPanelTop; with
     * 60, any y from 53 to 60 counts. It also resets the cursor to the default as a side effect.
     */
    private CONTROL InControl(MouseEvent evt)
    {
	CONTROL Result = CONTROL.NONE;
	int y = evt.getY();

	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	// Just above the top of the map panels is the divider that can be dragged
	if (y <= MapPanelTop && y > (MapPanelTop - 8))
	{
	    Result = CONTROL.CHART_BOTTOM;
	}

	return Result;
    }

    /**
     * Shows the north resize cursor over the divider and returns true there, so the callers skip
     * the base adapter.
     */
    private boolean SetCursor(MouseEvent evt)
    {
	boolean Result = false;
	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

	CONTROL TheControl = InControl(evt);
	switch (TheControl)
	{
	    case CHART_BOTTOM:
		Result = true;
		setCursor(Cursor.getPredefinedCursor(
			Cursor.N_RESIZE_CURSOR));
		break;
	    default:
		break;
	}

	return Result;
    }

    /**
     * Lays out MainMapPanel below the divider and splits it evenly into the map grid. The area
     * starts 4 pixels below MapPanelTop, fills the rest of the height less 8, and is at least 100
     * high and 200 wide. Each map gets width / columns rounded, less 8 for gaps: a 1040-wide area
     * with 3 columns gives 347-pixel cells and 339-pixel maps at x 4, 351 and 698.
     */
    private void UpdateSizes()
    {

	int ControlTop = MapPanelTop - 28;

	Rectangle TheMapPanelBounds = MainMapPanel.getBounds();
	TheMapPanelBounds.y = MapPanelTop + 4;
	int MainPanelHeight = this.getHeight();
	TheMapPanelBounds.height = MainPanelHeight - MapPanelTop -
		4 - 4;
	if (TheMapPanelBounds.height < 100)
	{
	    TheMapPanelBounds.height = 100;
	}
	int MainPanelWidth = this.getWidth();
	TheMapPanelBounds.width = MainPanelWidth - 8;
	if (TheMapPanelBounds.width < 200)
	{
	    TheMapPanelBounds.width = 200;
	}
	MainMapPanel.setBounds(TheMapPanelBounds);

	int MapWidth = STBase.Round(TheMapPanelBounds.getWidth() /
		NumMapPanelColumns);
	int MapHeight = STBase.Round(TheMapPanelBounds.getHeight() /
		NumMapPanelRows);

	for (int y = 0; y < NumMapPanelRows; y++)
	{
	    for (int x = 0; x < NumMapPanelColumns; x++)
	    {
		ThePanels[y * NumMapPanelColumns + x].setBounds(4 +
			x * MapWidth, 4 + y * MapHeight,
			MapWidth - 8, MapHeight - 8);
	    }
	}
	repaint();
    }

    /**
     * Draws the divider after the children so it stays on top. With MapPanelTop 60 the black line
     * is at y 58, and a white line runs from y 56 at the left to y 58 at the right.
     */
    @Override
    public void paint(Graphics TheGraphics)
    {
	super.paint(TheGraphics);

	int Bottom = MapPanelTop - 3;
	TheGraphics.setColor(Color.WHITE);
	TheGraphics.drawLine(0, Bottom - 1, this.getWidth(), Bottom + 1);
	TheGraphics.setColor(Color.BLACK);
	TheGraphics.drawLine(0, Bottom + 1, this.getWidth(), Bottom + 1);

    }

    @Override
    public void setBounds(int X, int Y, int Width, int Height)
    {
	super.setBounds(X, Y, Width, Height);
    }

    @Override
    public void setBounds(Rectangle TheBounds)
    {
	super.setBounds(TheBounds);
    }

    @Override
    public void SetupForCycle()
    {
    }

    /**
     * Only flags that new data exist; the timer task or a later update draws it.
     */
    @Override
    public void FinishCycle()
    {
	UpdateNeeded = true;
    }

    @Override
    public void SetupForInputRow()
    {
    }

    /**
     * In continuous mode every finished input row redraws all maps at once. FirstCall is cleared
     * in every mode, so later updates keep each view's zoom.
     */
    @Override
    public void FinishedInputRow()
	    throws Exception
    {

	if (UpdateTiming == UPDATE_TIMING.CONTINUOUS)
	{
	    UpdateContentsOfAllMaps(FirstCall);
	    STStreamFlowDialog dialog = (STStreamFlowDialog) GetParentDialog();

	}
	FirstCall = false;
    }

    /**
     * Each new run draws all maps once, whatever the timing.
     */
    @Override
    public void SetupForRun()
	    throws Exception
    {
	UpdateAll();
    }

    @Override
    public void FinishRun()
    {
    }

    /**
     * Components come first, because SetupMapPanels adds the map panels to MainMapPanel. The hand
     * tool is made current, so map clicks are not sampled until the arrow button is pressed.
     */
    public STStreamFlowPanel()
    {
	initComponents();

	STTool tool = STToolsItemContainer.TOOL_HAND;
	STApp.SetCurrentTool(tool);

	this.addMouseListener(new MainPanelMouseAdapter());
	this.addMouseMotionListener(new MainPanelMouseMotionAdapter());

	SetupMapPanels();

					}

    /**
     * Undoes what RunRowsButtonActionPerformed changed for a run: the progress dialog goes back
     * on, the run icon comes back and Running is false.
     */
    public void ProcessEnd()
			    {
	STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
	TheProcess.SetProgressDialogEnabled(true);

	RunRowsButton.setIcon(new ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png")));

	Running = false;
			    }

    /**
     * Fits each panel's view to its item's bounds; every panel must have an item.
     */
    public void ZoomToBounds()
	    throws Exception
    {

	for (int PanelIndex = 0; PanelIndex < ThePanels.length; PanelIndex++)
	{

	    STView TheView = ThePanels[PanelIndex].GetView();
	    STBounds TheBounds = TheItemsForPanels[PanelIndex].GetBounds();
	    TheView.ZoomToBounds(TheBounds);

	}

    }

    /**
     * Rebuilds the map grid at a new size; the old panels are torn down while the old counts still
     * hold.
     */
    public void SetNumColumnsAndRows(int NewNumColumns, int NewNumRows)
	    throws Exception
    {
	DeallocateMapPanels();
	NumMapPanelColumns = NewNumColumns;
	NumMapPanelRows = NewNumRows;
	SetupMapPanels();
    }

    /**
     * Columns first, then rows, matching the argument order of SetNumColumnsAndRows.
     */
    public int[] GetNumColumnsAndRows()
    {

	return new int[]
	{
	    NumMapPanelColumns, NumMapPanelRows

	};

    }

    /**
     * Stores the new timing; NOW also refreshes every map at once.
     */
    public void SetUpdateTiming(UPDATE_TIMING NewUpdateTiming)
	    throws Exception
    {
	UpdateTiming = NewUpdateTiming;
	if (NewUpdateTiming == UPDATE_TIMING.NOW)
	{
	    UpdateAll();
	}
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

	jMenuBar1 = new javax.swing.JMenuBar();
	jMenu1 = new javax.swing.JMenu();
	jMenu2 = new javax.swing.JMenu();
	jMenuBar2 = new javax.swing.JMenuBar();
	jMenu3 = new javax.swing.JMenu();
	jMenu4 = new javax.swing.JMenu();
	MainMapPanel = new MyMainMapPanel();
	SetupButton = new javax.swing.JButton();
	RunRowsButton = new javax.swing.JButton();
	FinishButton = new javax.swing.JButton();
	jLabel1 = new javax.swing.JLabel();
	NumRowsToRunTextField = new javax.swing.JTextField();
	RunOneInputRow = new javax.swing.JButton();
	jLabel3 = new javax.swing.JLabel();
	InputRowIndex = new javax.swing.JLabel();
	NumIndexRows = new javax.swing.JLabel();
	jButton1 = new javax.swing.JButton();
	jButton2 = new javax.swing.JButton();
	RunOneCycle = new javax.swing.JButton();
	SetupInputRow = new javax.swing.JButton();
	RunCyclesButton = new javax.swing.JButton();
	FinishInputRowButton = new javax.swing.JButton();
	NumberOfCyclesToRunTextField = new javax.swing.JTextField();
	jLabel4 = new javax.swing.JLabel();
	CurrentCycle = new javax.swing.JLabel();
	jLabel5 = new javax.swing.JLabel();
	NumCycles = new javax.swing.JLabel();

	jMenu1.setText("File");
	jMenuBar1.add(jMenu1);

	jMenu2.setText("Edit");
	jMenuBar1.add(jMenu2);

	jMenu3.setText("File");
	jMenuBar2.add(jMenu3);

	jMenu4.setText("Edit");
	jMenuBar2.add(jMenu4);

	this.setMinimumSize(new java.awt.Dimension(800, 500));

	MainMapPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

	javax.swing.GroupLayout MainMapPanelLayout = new javax.swing.GroupLayout(MainMapPanel);
	MainMapPanel.setLayout(MainMapPanelLayout);
	MainMapPanelLayout.setHorizontalGroup(
		MainMapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 1036, Short.MAX_VALUE)
	);
	MainMapPanelLayout.setVerticalGroup(
		MainMapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGap(0, 596, Short.MAX_VALUE)
	);

	this.add(MainMapPanel);
	// Starting bounds match the default MapPanelTop of 60; UpdateSizes replaces them.
	MainMapPanel.setBounds(10, 60, 1040, 600);

	SetupButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/settings_FILL0_wght400_GRAD0_opsz48.png")));
	SetupButton.setToolTipText("Setup the model for a new run");
	SetupButton.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		SetupButtonActionPerformed(evt);
	    }
	});
	this.add(SetupButton);
	SetupButton.setBounds(200, 10, 50, 40);

	RunRowsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png")));
	RunRowsButton.setToolTipText("Run the specified number of input rows");
	RunRowsButton.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		RunRowsButtonActionPerformed(evt);
	    }
	});
	this.add(RunRowsButton);
	RunRowsButton.setBounds(250, 10, 40, 40);

	FinishButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/check_small_FILL0_wght400_GRAD0_opsz48.png")));
	FinishButton.setToolTipText("Save the results and open the web site");
	FinishButton.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		FinishButtonActionPerformed(evt);
	    }
	});
	this.add(FinishButton);
	FinishButton.setBounds(380, 10, 40, 40);

	jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel1.setText("Row: ");
	this.add(jLabel1);
	jLabel1.setBounds(110, 10, 30, 20);

	// Default row count, read by RunRowsButtonActionPerformed when a run starts.
	NumRowsToRunTextField.setText("1000");
	NumRowsToRunTextField.setToolTipText("Number of rows to run");
	this.add(NumRowsToRunTextField);
	NumRowsToRunTextField.setBounds(290, 20, 50, 20);

	RunOneInputRow.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/navigate_next_FILL0_wght400_GRAD0_opsz48.png")));
	RunOneInputRow.setToolTipText("Run one input row");
	RunOneInputRow.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		RunOneInputRowActionPerformed(evt);
	    }
	});
	this.add(RunOneInputRow);
	RunOneInputRow.setBounds(340, 10, 40, 40);

	jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel3.setText("of: ");
	this.add(jLabel3);
	jLabel3.setBounds(110, 30, 30, 20);

	InputRowIndex.setToolTipText("The last row that was completed");
	InputRowIndex.setBorder(javax.swing.BorderFactory.createEtchedBorder());
	this.add(InputRowIndex);
	InputRowIndex.setBounds(140, 10, 60, 20);

	NumIndexRows.setToolTipText("The total number of lines in the input files");
	NumIndexRows.setBorder(javax.swing.BorderFactory.createEtchedBorder());
	this.add(NumIndexRows);
	NumIndexRows.setBounds(140, 30, 60, 20);

	jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Hand.png")));
	jButton1.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		jButton1ActionPerformed(evt);
	    }
	});
	this.add(jButton1);
	jButton1.setBounds(50, 10, 50, 40);

	jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Arrow.png")));
	jButton2.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		jButton2ActionPerformed(evt);
	    }
	});
	this.add(jButton2);
	jButton2.setBounds(10, 10, 40, 40);

	RunOneCycle.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/navigate_next_FILL0_wght400_GRAD0_opsz48.png")));
	RunOneCycle.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		RunOneCycleActionPerformed(evt);
	    }
	});
	this.add(RunOneCycle);
	RunOneCycle.setBounds(660, 10, 40, 40);

	SetupInputRow.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/settings_FILL0_wght400_GRAD0_opsz48.png")));
	SetupInputRow.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		SetupInputRowActionPerformed(evt);
	    }
	});
	this.add(SetupInputRow);
	SetupInputRow.setBounds(530, 10, 50, 40);

	RunCyclesButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png")));
	RunCyclesButton.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		RunCyclesButtonActionPerformed(evt);
	    }
	});
	this.add(RunCyclesButton);
	RunCyclesButton.setBounds(580, 10, 40, 40);

	FinishInputRowButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
		"/com/ZalviVik/StreamFlow/resources/check_small_FILL0_wght400_GRAD0_opsz48.png")));
	FinishInputRowButton.setToolTipText("Finish the current row");
	FinishInputRowButton.addActionListener(new java.awt.event.ActionListener()
	{
	    @Override
	    public void actionPerformed(java.awt.event.ActionEvent evt)
	    {
		FinishInputRowButtonActionPerformed(evt);
	    }
	});
	this.add(FinishInputRowButton);
	FinishInputRowButton.setBounds(700, 10, 40, 40);

	// Default cycle count, read by RunCyclesButtonActionPerformed.
	NumberOfCyclesToRunTextField.setText("1");
	this.add(NumberOfCyclesToRunTextField);
	NumberOfCyclesToRunTextField.setBounds(620, 20, 40, 20);

	jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel4.setText("Cycle: ");
	this.add(jLabel4);
	jLabel4.setBounds(440, 10, 40, 20);

	CurrentCycle.setBorder(javax.swing.BorderFactory.createEtchedBorder());
	this.add(CurrentCycle);
	CurrentCycle.setBounds(480, 10, 50, 20);

	jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel5.setText("of: ");
	this.add(jLabel5);
	jLabel5.setBounds(440, 30, 40, 20);

	NumCycles.setBorder(javax.swing.BorderFactory.createEtchedBorder());
	this.add(NumCycles);
	NumCycles.setBounds(480, 30, 50, 20);
    }// </editor-fold>//GEN-END:initComponents

    private void SetupButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_SetupButtonActionPerformed
    {//GEN-HEADEREND:event_SetupButtonActionPerformed
	try
	{
	    // Opens a setup dialog for the current run, with SetRunFinish(true) set on it.
	    STStreamFlowRun TheRun = (STStreamFlowRun) GetObject();
	    STStreamFlowSetupDialog TheDialog = new STStreamFlowSetupDialog(null,
		    true, TheRun);
	    TheDialog.SetRunFinish(true);
	    TheDialog.setVisible(true);
	}
	catch (Exception e)
	{
	    STReport.Error(e);
	}

    }//GEN-LAST:event_SetupButtonActionPerformed

	/**
	 * Toggles between starting and cancelling a multi-row run. Starting tells the time series
	 * window the current row is finished, turns off the progress dialog, reads the row count and
	 * starts the thread; a second press cancels. If the count is not a number, parseInt throws,
	 * the error is reported, Running stays false and the finally block turns the progress dialog
	 * back on.
	 */
	private void RunRowsButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_RunRowsButtonActionPerformed
    {//GEN-HEADEREND:event_RunRowsButtonActionPerformed
	try
	{
	    if (!Running)
		    {
			STStreamFlowDialog TheParentDialog = (STStreamFlowDialog) GetParentDialog();
			STTimeSeriesWindow TheTimeSeriesWindow = TheParentDialog.GetTimeSeriesWindow();
			if (TheTimeSeriesWindow != null)
			{
				TheTimeSeriesWindow.FinishedInputRow();
			}

			STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
			TheProcess.SetProgressDialogEnabled(false);

			int NumRowsToRun = Integer.parseInt(NumRowsToRunTextField.getText());
			TheProcess.SetNumInputRowsToRun(NumRowsToRun);
			TheProcess.SetTask(STStreamFlowRun.TASK.RUN_ROWS);

	    RunRowsButton.setIcon(new ImageIcon(getClass().getResource(
		    "/com/ZalviVik/StreamFlow/resources/cancel_FILL0_wght400_GRAD0_opsz48 (1).png")));
			Running = true;
			RunThread(TheProcess);
		    }
	    else
		    {
			RunRowsButton.setIcon(new ImageIcon(getClass().getResource(
				"/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png")));
			Running = false;
			STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
			TheProcess.CancelRun();
		    }
	}
	catch (Exception e)
	{
	    STReport.Error(e);
	}
	finally
	{
	    // While a run goes on, the progress dialog stays off until ProcessEnd turns it back on.
	    if (!Running)
	    {
		STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
		TheProcess.SetProgressDialogEnabled(true);
	    }
	}

    }//GEN-LAST:event_RunRowsButtonActionPerformed

    private void FinishButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FinishButtonActionPerformed
    {//GEN-HEADEREND:event_FinishButtonActionPerformed
	try
	{
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
	    // Finishing runs on the worker thread like the other tasks.
	    TheProcess.SetTask(STStreamFlowRun.TASK.FINISH_RUN);
	    RunThread(TheProcess);
	}
	catch (Exception e)
	{
	    STReport.Error(e);
	}

    }//GEN-LAST:event_FinishButtonActionPerformed

    private void RunOneInputRowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_RunOneInputRowActionPerformed
    {//GEN-HEADEREND:event_RunOneInputRowActionPerformed
	try
	{
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
			// Same task as RunRowsButton with a count of 1, but with no toggle, no icon change and
			// no progress dialog handling.
			TheProcess.SetNumInputRowsToRun(1);
			TheProcess.SetTask(STStreamFlowRun.TASK.RUN_ROWS);
	    RunThread(TheProcess);
	}
	catch (Exception e)
	{
	    STReport.Error(e);
	}

    }//GEN-LAST:event_RunOneInputRowActionPerformed

	private void RunOneCycleActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_RunOneCycleActionPerformed
    {//GEN-HEADEREND:event_RunOneCycleActionPerformed
	try
	{
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
	    TheProcess.SetNumCyclesToRun(1);
			TheProcess.SetTask(STStreamFlowRun.TASK.RUN_CYCLES);
	    RunThread(TheProcess);
	}
	catch (Exception e)
		{
	    STReport.Error(e);
		}
    }//GEN-LAST:event_RunOneCycleActionPerformed

	private void SetupInputRowActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_SetupInputRowActionPerformed
    {//GEN-HEADEREND:event_SetupInputRowActionPerformed
	try
	{
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
	    // Sets a cycle count of 1 before the SETUP_ROW task, as RunOneCycle does before
	    // RUN_CYCLES.
	    TheProcess.SetNumCyclesToRun(1);
			TheProcess.SetTask(STStreamFlowRun.TASK.SETUP_ROW);
	    RunThread(TheProcess);
		}
	catch (Exception e)
	{
	    STReport.Error(e);
		}
    }//GEN-LAST:event_SetupInputRowActionPerformed

	private void RunCyclesButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_RunCyclesButtonActionPerformed
    {//GEN-HEADEREND:event_RunCyclesButtonActionPerformed
	try
	{
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();

	    // A count that is not a number makes parseInt throw; the error is reported and no thread
	    // starts.
	    int NumCycles = Integer.parseInt(NumberOfCyclesToRunTextField.
		    getText());
	    TheProcess.SetNumCyclesToRun(NumCycles);
			TheProcess.SetTask(STStreamFlowRun.TASK.RUN_CYCLES);
	    RunThread(TheProcess);

	}
	catch (Exception e)
	{
	    STReport.Error(e);
	}

    }//GEN-LAST:event_RunCyclesButtonActionPerformed

	private void FinishInputRowButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_FinishInputRowButtonActionPerformed
    {//GEN-HEADEREND:event_FinishInputRowButtonActionPerformed
	try
	{
	    STStreamFlowRun TheProcess = (STStreamFlowRun) GetObject();
			TheProcess.SetTask(STStreamFlowRun.TASK.FINISH_ROW);
	    RunThread(TheProcess);
	}
	catch (Exception e)
	{
	    STReport.Error(e);
	}

    }//GEN-LAST:event_FinishInputRowButtonActionPerformed

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
	// With the hand tool, left clicks on a map are not sampled.
	STTool tool = STToolsItemContainer.TOOL_HAND;
	STApp.SetCurrentTool(tool);
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
    {//GEN-HEADEREND:event_jButton2ActionPerformed
	// The arrow tool lets left clicks on a map sample values and set the profile point.
	STTool tool = STToolsItemContainer.TOOL_ARROW;
	STApp.SetCurrentTool(tool);
    }//GEN-LAST:event_jButton2ActionPerformed

}
