/*
 * Draws one map panel of the stream flow display and reports the value under the mouse when the
 * panel is clicked. Painting starts with the base raster and then adds cell borders and flow
 * arrows, channel segments, point marks, and a title with a legend on top. Each panel is told
 * apart only by PanelIndex, which picks this panel's entries from the parallel arrays that the
 * parent panel holds: data types, substrate layer indexes, panels and items. The model and its
 * elevation raster and watershed mask are fetched lazily by Initialize, which PaintContent and
 * MousePressed call before any drawing or lookup that needs them.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Modeling.STExtractMonthlyRasterDataByNLCDCode;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * A raster item for one panel. When TheMessage is non-null, painting shows that message in place
 * of the map.
 */
class STStreamFlowPanelItem extends STItemRaster
{
    /**
     * Index into the parent's parallel arrays. It is final, so a panel item never moves to another
     * slot.
     */
    private final int PanelIndex;
    /**
     * Each item has its own arrow utility, so the window scaling factor set while painting one
     * panel does not leak into another.
     */
    private final STStreamFlowGUIUtil TheGUIUtil = new STStreamFlowGUIUtil();
    private STStreamFlowPanel TheParentPanel = null;
    /**
     * Painted centred in place of the map while non-null.
     */
    private String TheMessage;
    /**
     * Appended after a colon to the title text drawn at the top of the panel.
     */
    private String StatusMessage = null;

    // This object is only used to get to the data providers.
    private STStreamFlowRun TheProcess = null;
    /**
     * Taken from TheProcess once and then kept. The elevation raster and mask below are fetched
     * from it again on every Initialize call.
     */
    private STStreamFlow TheModel = null;
    /**
     * Supplies the cell-to-reference coordinate conversions used by every overlay. Painting and
     * clicks do nothing while it is null.
     */
    private STRaster TheElevationRaster = null; // Need this to extract coordinates
    /**
     * Indexed as [row][column] with raster cell coordinates. A zero entry marks a cell outside the
     * watershed, and a null mask means every cell is drawn.
     */
    private byte[][] TheWatershedMask = null; // Used to decide what areas not to draw

    /**
     * Fills the cached fields lazily, so the parent panel need not hold a run object yet when this
     * item is built. Once TheProcess and TheModel are non-null they stay cached. The raster and
     * mask are re-read on each call, so a model that swaps them is picked up on the next paint or
     * click.
     */
    private void Initialize()
    {
        if ( TheProcess == null )
            TheProcess = (STStreamFlowRun) TheParentPanel.GetObject();

        if ( TheProcess != null && TheModel == null )
        {
            TheModel = TheProcess.GetModel();
        }
        if ( TheProcess != null && TheModel != null )
        {
            TheElevationRaster = TheModel.GetElevationRaster();
            TheWatershedMask = TheModel.GetWatershedMask();
        }
    }

    /**
     * Draws legend row i as a 20 px outlined colour square with the name to its right. Rows start
     * under the 20 px title bar, so row 0 spans y 20 to 40 and row 2 spans y 60 to 80. The text
     * baseline sits 4 px above the row's bottom, at x = 30.
     */
    private void DrawLegendEntry( Graphics2D TheGraphics, int i, String TheName, Color TheColor )
    {
        int Height = 20;
        int Y = 20 + i * Height;
        TheGraphics.setColor( TheColor );
        TheGraphics.fillRect( 0, Y, Height, Height );
        TheGraphics.setColor( Color.BLACK );
        TheGraphics.drawRect( 0, Y, Height, Height );
        TheGraphics.drawString( TheName, Height + 10, Y + Height - 4 );
    }

    /**
     * Fills the box with white under a black outline, so text and legends stay readable over the
     * map image.
     */
    private void DrawBackground( Graphics2D TheGraphics, int X, int Y, int Width, int Height )
    {
        TheGraphics.setColor( Color.white );
        TheGraphics.fillRect( X, Y, Width, Height );
        TheGraphics.setColor( Color.black );
        TheGraphics.drawRect( X, Y, Width, Height );
    }

    /**
     * Draws the grid lines between raster cells, but only along edges that touch at least one cell
     * inside the watershed mask.
     */
    private void DrawCellBorders( STView TheView ) throws Exception
    {
        Graphics2D TheGraphics = TheView.GetGraphics();
        // Find the pixel dimensions of a cell
        double CellRefWidth = TheElevationRaster.GetRefWidthFromPixelWidth( 1.0 );
        double CellRefHeight = TheElevationRaster.GetRefHeightFromPixelHeight( 1.0 );
        double ViewCellWidth = TheView.GetPixelWidthFromRefWidth( CellRefWidth );
        double ViewCellHeight = TheView.GetPixelHeightFromRefHeight( CellRefHeight );
        int IntViewCellHeight = (int) ViewCellWidth;
        int IntViewCellWidth = (int) ViewCellHeight;

        // Bounds used to skip lines that fall outside the visible view.
        double ViewWidthInPixels = TheView.GetWidthInPixels();
        double ViewHeightInPixels = TheView.GetHeightInPixels();

        double HalfCellRefWidth = CellRefWidth / 2.0;
        double HalfCellRefHeight = CellRefHeight / 2.0;
        int WidthInPixels = TheElevationRaster.GetWidthInPixels();
        int HeightInPixels = TheElevationRaster.GetHeightInPixels();

        // Draw only the portion that is needed in screen space
        TheGraphics.setColor( Color.black );
        // The loop runs to WidthInPixels inclusive, because N columns have N + 1 vertical edges; a
        // 3-column raster gives edges 0 to 3.
        for ( int X = 0; X <= WidthInPixels; X++ )
        {
            // Back up half a cell to get to the cell edge
            double RefX = TheElevationRaster.GetRefXFromPixelX( X ) - HalfCellRefWidth;
            int ViewX = (int) TheView.GetPixelXFromRefX( RefX );
            // Whole columns of edges off the left or right of the view are skipped before the
            // inner loop.
            if ( ViewX >= 0 && ViewX <= ViewWidthInPixels )
            {
                // Draw only the portion that is needed
                for ( int Y = 0; Y < HeightInPixels; Y++ )
                {
                    double RefY = TheElevationRaster.GetRefYFromPixelY( Y ) - HalfCellRefHeight;
                    int ViewY = (int) TheView.GetPixelYFromRefY( RefY );
                    // An edge is drawn if the cell to its left (X - 1) or to its right (X) is
                    // inside the mask. The bounds guards keep edge 0 and edge WidthInPixels from
                    // indexing outside the mask. Adding the segment length lets a segment that
                    // starts above the top still be drawn.
                    if ( ViewY + IntViewCellHeight >= 0 && ViewY <= ViewHeightInPixels
                            // The watershed mask may be null
                            && ( TheWatershedMask == null
                            || ( X > 0 && TheWatershedMask[Y][X - 1] != 0 )
                            || ( X < WidthInPixels && TheWatershedMask[Y][X] != 0 ) ) )
                    {
                        TheGraphics.drawLine( ViewX, ViewY, ViewX, ViewY + IntViewCellHeight );
                    }
                }
            }
        }
        // Horizontal edges mirror the vertical pass: rows 0 to HeightInPixels inclusive, with each
        // edge kept when the cell above (Y - 1) or below (Y) is inside the mask.
        for ( int Y = 0; Y <= HeightInPixels; Y++ )
        {
            double RefY = TheElevationRaster.GetRefYFromPixelY( Y ) - HalfCellRefHeight;
            int ViewY = (int) TheView.GetPixelYFromRefY( RefY );
            if ( ViewY >= 0 && ViewY <= ViewHeightInPixels )
            {
                for ( int X = 0; X < WidthInPixels; X++ )
                {
                    double RefX = TheElevationRaster.GetRefXFromPixelX( X ) - HalfCellRefWidth;
                    int ViewX = (int) TheView.GetPixelXFromRefX( RefX );
                    if ( ViewX + IntViewCellWidth >= 0 && ViewX <= ViewWidthInPixels
                            // The watershed mask may be null
                            && ( TheWatershedMask == null
                            || ( Y > 0 && TheWatershedMask[Y - 1][X] != 0 )
                            || ( Y < HeightInPixels && TheWatershedMask[Y][X] != 0 ) ) )
                    {
                        TheGraphics.drawLine( ViewX, ViewY, ViewX + IntViewCellWidth, ViewY );
                    }
                }
            }
        }
    }

    /**
     * Draws one arrow per nonzero, in-mask cell of the layer ZIndex in a 3D [layer][row][column]
     * array. Lengths are scaled against MaxVelocity. When MaxVelocity is not positive nothing is
     * drawn and the array is never read, which lets a caller pass null arrays with a zero maximum.
     */
    private void DrawXYArrows( STView TheView, double[][][] VelocityVectors, int ZIndex,
            double MaxVelocity, boolean VerticalFlag ) throws Exception
    {
        if ( MaxVelocity > 0.0 )
        {
            Graphics2D TheGraphics = TheView.GetGraphics();
            // Half of one cell's reference width, found from the raster's total reference width
            // divided by its pixel width.
            double HalfCellRefWidth = TheElevationRaster.GetRefWidth()
                    / TheElevationRaster.GetWidthInPixels() / 2.0;
            double ViewWidthInPixels = TheView.GetWidthInPixels();
            double ViewHeightInPixels = TheView.GetHeightInPixels();

            // The grid size comes from the array's first row at this layer, and the mask is
            // indexed with the same X and Y.
            int Width = VelocityVectors[ZIndex][0].length;
            int Height = VelocityVectors[ZIndex].length;

            for ( int X = 0; X < Width; X++ )
            {
                for ( int Y = 0; Y < Height; Y++ )
                {
                    if ( TheWatershedMask == null || TheWatershedMask[Y][X] != 0 )
                    {
                        double TheValue = VelocityVectors[ZIndex][Y][X];
                        // Only draw velocity if it is not zero
                        if ( TheValue != 0.0 )
                        {
                            double RefX = TheElevationRaster.GetRefXFromPixelX( X );
                            double RefY = TheElevationRaster.GetRefYFromPixelY( Y );
                            // Horizontal arrows are moved half a cell in X from the cell centre.
                            // Vertical arrows are moved by the same half-cell width in Y, toward
                            // the edge the flow crosses.
                            if ( VerticalFlag == false )
                                RefX += HalfCellRefWidth;
                            else
                                RefY -= HalfCellRefWidth;

                            double ViewX = TheView.GetPixelXFromRefX( RefX );
                            double ViewY = TheView.GetPixelYFromRefY( RefY );

                            // Normalises to the layer maximum. A value of -0.5 with a maximum of
                            // 2.0 gives -0.25.
                            TheValue = TheValue / MaxVelocity;

                            // In screen space
                            if ( ViewX > 0 && ViewX <= ViewWidthInPixels && ViewY > 0
                                    && ViewY <= ViewHeightInPixels )
                            {
                                // The sign of the value indicates direction
                                double ScalingFactor = TheValue;
                                // The arrow length uses the magnitude (0.25 in that example),
                                // while the signed value is passed on separately so DrawArrow can
                                // pick the direction.
                                if ( ScalingFactor < 0 )
                                    ScalingFactor = -TheValue;
                                TheGUIUtil.DrawArrow( TheGraphics, (int) ViewX, (int) ViewY,
                                        VerticalFlag, ScalingFactor, TheValue );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a marker centred on a raster cell: white fill under a black outline, so it shows on
     * dark and light cells alike. OutsideMask true draws it even for cells the watershed mask
     * excludes. Otherwise the mask is indexed at [CellY][CellX], so the cell must lie within the
     * mask.
     */
    private void DrawMarkFromRasterXY( int CellX, int CellY, STPolyUtil.MARK_TYPE TheMarkType,
            int Size, STView TheView, boolean OutsideMask ) throws Exception
    {
        double RefX = TheElevationRaster.GetRefXFromPixelX( CellX );
        double RefY = TheElevationRaster.GetRefYFromPixelY( CellY );

        int ViewX = STBase.Round( TheView.GetPixelXFromRefX( RefX ) );
        int ViewY = STBase.Round( TheView.GetPixelYFromRefY( RefY ) );
        // Draw only if it is in the watershed
        if ( OutsideMask || TheWatershedMask == null || TheWatershedMask[CellY][CellX] != 0 )
        {
            TheView.SetPenColor( Color.WHITE );
            TheView.FillMark( TheMarkType, Size, ViewX, ViewY );
            TheView.SetPenColor( Color.BLACK );
            TheView.DrawMark( TheMarkType, Size, ViewX, ViewY );
        }
    }

    /**
     * Overlays the channel network on panels that are not the channel water source panel, and only
     * when the view scale is below 2.0. At scale 2.0 and above nothing is drawn here.
     */
    private void DrawChannelSegments( STView TheView, Graphics2D TheGraphics ) throws Exception
    {
        double ScaleX = TheView.GetScaleX();

        // This is wasteful to get to this this way,
        // but the panel is very lightweight
        STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();

        // Draw solid if zoomed out
        if ( ScaleX < 2.0 )
        {
            // A substrate index outside 0 to GetNumSoilLayers() - 1, including -1 for panels with
            // no layer, falls back to the overall channel. That draw uses layer 0 and a minimum
            // accumulation of 0.
            int[] TheSubstrateLayerIndexes = TheParentPanel.GetSubstrateLayerIndexes();
            int SubstrateIndex = TheSubstrateLayerIndexes[PanelIndex];
            if ( SubstrateIndex < 0 || SubstrateIndex >= TheModel.GetNumSoilLayers() )
            {
                // Overall channel
                TheChannelLayer.DrawSegments( TheView, TheGraphics,
                        STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_SOURCE,
                        0, 0, true );
            }
            else
            {
                STLayerSubstrate[] TheSubstrateLayers = TheModel.GetSoilLayers();
                if ( TheSubstrateLayers != null )
                {
                    // A substrate panel draws that layer's own channel cells. The layer is passed
                    // as SubstrateIndex + 1 because layer 0 is the overall channel, and the
                    // threshold is that substrate's minimum accumulation.
                    int MinAccumlation = TheSubstrateLayers[SubstrateIndex].GetMinAccumulationForChannel();

                    TheChannelLayer.DrawSegments( TheView, TheGraphics,
                            STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_SOURCE,
                            SubstrateIndex + 1,
                            MinAccumlation, true );
                }
            }
        }
        else // Could draw the segments a colors, but the border is enough to see
        // the cells
        {
            if ( PanelIndex == 0 )
            {
                int i = 12;
            }
        }
    }

    /**
     * Marks the cell last picked in the profile window with a circle. Nothing is drawn when there
     * is no profile window or it has no cell yet, and the mark is drawn only inside the watershed
     * mask.
     */
    private void DrawChannelProfileStartPoint( STView TheView ) throws Exception
    {
        // Use the coordinates in the profile dialog
        STStreamFlowDialog TheParentDialog = (STStreamFlowDialog) TheParentPanel.GetParentDialog();
        STProfileWindow TheProfileWindow = TheParentDialog.GetProfileWindow();
        if ( TheProfileWindow != null )
        {
            double[] CellCoordinate = TheProfileWindow.GetCellCoordinate();
            if ( CellCoordinate != null )
            {
                DrawMarkFromRasterXY( STBase.Round( CellCoordinate[0] ),
                        STBase.Round( CellCoordinate[1] ),
                        STPolyUtil.MARK_TYPE.CIRCLE, 8, TheView, false );
            }
        }
    }

    /**
     * Draws cell borders and the lateral X and Y arrows for this panel's substrate layer, but only
     * when the view scale is below 2.0 and the model has vectors.
     */
    private void DrawVelocityVectors( STView TheView, Graphics2D TheGraphics ) throws Exception
    {
        double ScaleX = TheView.GetScaleX();

        // Scaling is relative bewteeen windows, so not using it across windows
        TheGUIUtil.SetWindowScalingFactor( .7 / ScaleX );

        STVectors TheVectors = TheModel.GetVelocityVectors();
        if ( TheVectors != null )
        {
            double[] MaxLateralVelocitiesForLayers = TheVectors.GetMaxLateralVelocitiesForLayers();
            double[] MaxLateralFlowRatesForLayers = TheVectors.GetMaxLateralFlowRatesForLayers();

            // Don't draw lines if too small
            if ( ScaleX < 2.0 )
            {
                TheParentPanel.GetThePanelDataTypes();
                // Draw cell borders if zoomed in
                DrawCellBorders( TheView );
                int[] TheSoilLayerIndexes = TheParentPanel.GetSubstrateLayerIndexes();
                // In the vector arrays, layer 0 is the surface and a substrate index maps to slot
                // index + 1. A panel with index -1 therefore reads slot 0.
                int SoilLayerIndex = TheSoilLayerIndexes[PanelIndex];

                // There's a max for every layer
                if ( MaxLateralVelocitiesForLayers != null
                        && SoilLayerIndex + 1 < MaxLateralVelocitiesForLayers.length )
                {
                    double MaxValue = 0.0;
                    double[][][] TheXValues = null;
                    double[][][] TheYValues = null;
                    // Only display values 0 and 1 pick arrays. Any other value leaves both arrays
                    // null and MaxValue at 0.0, so the DrawXYArrows calls below draw nothing.
                    switch ( TheParentPanel.GetArrowDisplayValue() )
                    {
                        case 0: // Lateral velocities
                            TheXValues = TheVectors.GetLateralXVelocityVectors();
                            TheYValues = TheVectors.GetLateralYVelocityVectors();
                            MaxValue = MaxLateralVelocitiesForLayers[SoilLayerIndex + 1];
                            break;
                        case 1: // Lateral flow rates
                            TheXValues = TheVectors.GetLateralXFlowRates();
                            TheYValues = TheVectors.GetLateralYFlowRates();
                            MaxValue = MaxLateralFlowRatesForLayers[SoilLayerIndex + 1];
                            break;
                    }

                    boolean VerticalFlag = false;
                    // X components are drawn as horizontal arrows first, then Y components as
                    // vertical arrows, both scaled by the same maximum so their lengths compare.
                    DrawXYArrows( TheView, TheXValues, SoilLayerIndex + 1, MaxValue, VerticalFlag );
                    VerticalFlag = true;
                    DrawXYArrows( TheView, TheYValues, SoilLayerIndex + 1, MaxValue, VerticalFlag );
                }
            }
        }
    }

    /**
     * Paints the title bar and a legend suited to the panel's data type. It is called last in
     * PaintContent, so these sit on top of the map and overlays.
     */
    private void DrawTitleAndLegend( STView TheView, Graphics2D TheGraphics ) throws Exception
    {
        STBounds TheExtent = GetExtent();
        STRaster TheRaster = GetRaster();
        if ( TheExtent != null && TheRaster != null )
        {
            STSpatialDataTypes.SPATIAL_DATA_TYPE[] ThePanelDataTypes
                    = TheParentPanel.GetThePanelDataTypes();
            STStreamFlowPanel.StreamFlowPanelForItem[] ThePanels
                    = TheParentPanel.GetPanels();
            STPanelForItem ThePanel = ThePanels[PanelIndex];
            Rectangle ThePanelBounds = ThePanel.getBounds();

            // Draw the background for the text
            DrawBackground( TheGraphics, 0, 0, ThePanelBounds.width, 20 );

            // Draw the title
            String Status = this.toString();
            if ( StatusMessage != null )
                Status = Status + ": " + StatusMessage;
            int Top = 15;

            TheGraphics.drawString( Status, 10, Top );

            // The cover type data doesn't have a color ramp
            if ( ThePanelDataTypes[PanelIndex] == STSpatialDataTypes.SPATIAL_DATA_TYPE.COVER_ID )
            {
                DrawBackground( TheGraphics, 0, 20, 130, ThePanelBounds.height - 20 );

                STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE[] TheCodes
                        = STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE.values();
                int NumCodes = TheCodes.length;
                // One row is drawn per code enumeration constant, in declaration order, using each
                // constant's short name and colour.
                for ( int i = 0; i < NumCodes; i++ )
                {
                    STExtractMonthlyRasterDataByNLCDCode.NLCD_CODE TheCode
                            = TheCodes[i];
                    DrawLegendEntry( TheGraphics, i, TheCode.GetShortName(), TheCode.GetColor() );
                }
            }
            else if ( ThePanelDataTypes[PanelIndex] == STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_ID )
            {
                DrawBackground( TheGraphics, 0, 20, 130, ThePanelBounds.height - 20 );
                // This is silly, but the panel is very transient
                STProject TheProject = STApp.GetProject();
                STSoilTypes TheSoilTypes = TheProject.GetSoilTypes();
                STSoilType[] TheSoilTypeArray = TheSoilTypes.GetSoilTypes();
                // The soil legend lists every soil type in the project's array order, so row i
                // shows TheSoilTypeArray[i].
                for ( int i = 0; i < TheSoilTypeArray.length; i++ )
                {
                    Color TheColor = TheSoilTypeArray[i].GetColor();
                    String TheName = TheSoilTypeArray[i].GetName();
                    DrawLegendEntry( TheGraphics, i, TheName, TheColor );
                }
            }
            else if ( ThePanelDataTypes[PanelIndex]
                    == STSpatialDataTypes.SPATIAL_DATA_TYPE.SURFACE_LAKES )
            {
                DrawBackground( TheGraphics, 0, 20, 130, ThePanelBounds.height - 20 );
                DrawLegendEntry( TheGraphics, 0, "Lakes", Color.BLUE );
            }
            else // Numeric color ramp
            {
                int ColorRampWidth = 30;
                DrawBackground( TheGraphics, 0, 20, ColorRampWidth, ThePanelBounds.height - 20 );
                // Draw the color ramp at the left
                BufferedImage TheColorRampImage = TheParentPanel.GetColorRampImage();
                // The ramp image is stretched from y = 36 down to 17 px above the bottom. For a
                // 300 px panel it spans y 36 to 283, about 247 px, leaving room for the max label
                // above and the min label below.
                TheGraphics.drawImage( TheColorRampImage, 0, 36, ColorRampWidth,
                        ThePanelBounds.height - 36 - 17, null );

                double Min = 0;
                double Max = 1;
                // Saturation keeps the fixed 0 to 1 range. Other types use band 0 of the raster's
                // min/max table, and a minimum of -9999 is shown as 0.
                if ( ThePanelDataTypes[PanelIndex]
                        != STSpatialDataTypes.SPATIAL_DATA_TYPE.SOIL_WATER_SATURATION )
                {
                    double[][] MinMaxes = TheRaster.GetMinMaxes();
                    if ( MinMaxes != null )
                    {
                        // First band: min, max
                        Min = MinMaxes[0][0];
                        Max = MinMaxes[0][1];
                    }
                    if ( Min == -9999 )
                        Min = 0;
                }

                // One decimal place, so a maximum of 12.345 is labelled "12.3".
                String MinString = String.format( "%.1f", Min );
                String MaxString = String.format( "%.1f", Max );
                TheGraphics.drawString( MaxString + "", 3, 32 );
                TheGraphics.drawString( MinString + "", 3, ThePanelBounds.height - 4 );
            }
        }
    }

    /**
     * Builds the panel title from the data type's name, adding a 1-based layer number when the
     * panel has a substrate layer. Index 2 becomes " 3" after the type name, and index -1 adds
     * nothing.
     */
    @Override
    public String toString()
    {
        int[] TheSoilLayerIndexes = TheParentPanel.GetSubstrateLayerIndexes();
        String Text;

        STSpatialDataTypes.SPATIAL_DATA_TYPE[] ThePanelDataTypes = TheParentPanel.GetThePanelDataTypes();
        Text = ThePanelDataTypes[PanelIndex].toString();
        if ( TheSoilLayerIndexes[PanelIndex] != -1 )
        {
            Text = Text + " " + ( TheSoilLayerIndexes[PanelIndex] + 1 );
        }

        return Text;
    }

    /**
     * Passes the extent straight to the base raster item.
     */
    @Override
    public void SetExtent( STBounds TheExtent ) throws Exception
    {
        super.SetExtent( TheExtent );
    }

    /**
     * Passes the screen-space bounds straight to the base raster item.
     */
    @Override
    public void SetBounds( STBounds TheExtent ) throws Exception // screen space
    {
        super.SetBounds( TheExtent );
    }

    /**
     * Paints nothing until Initialize has found an elevation raster. The order of steps sets the
     * stacking: the base raster, then borders and arrows, then channels, then point marks, then
     * the title and legend on top.
     */
    @Override
    public void PaintContent( STView TheView ) throws Exception
    {
        Initialize();

        if ( TheElevationRaster != null )
        {
            STSpatialDataTypes.SPATIAL_DATA_TYPE[] ThePanelDataTypes = TheParentPanel.GetThePanelDataTypes();
            STStreamFlowPanel.StreamFlowPanelForItem[] ThePanels = TheParentPanel.GetPanels();
            STPanelForItem ThePanel = ThePanels[PanelIndex];
            Rectangle ThePanelBounds = ThePanel.getBounds();

            Graphics2D TheGraphics = TheView.GetGraphics();
            if ( PanelIndex == 0 )
            {
                int i = 12;
            }

            // A pending message replaces all map drawing for this panel.
            if ( TheMessage == null )
            {
                super.PaintContent( TheView );

                DrawVelocityVectors( TheView, TheGraphics );
                // The channel water source panel draws its segments with layer -1, threshold 0 and
                // the last flag false. Other panels go through DrawChannelSegments, which uses
                // different layer arguments and only draws below scale 2.0.
                if ( ThePanelDataTypes[PanelIndex] ==
                        STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_SOURCE )
                {
                    // This is wasteful to get to this this way,
                    // but the panel is very lightweight
                    STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
                    TheChannelLayer.DrawSegments( TheView, TheGraphics,
                            STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_SOURCE,
                            -1, 0, false );
                }
                else
                    DrawChannelSegments( TheView, TheGraphics );

                // Points
                DrawMarkFromRasterXY( TheModel.GetPourPointX(),
                        TheModel.GetPourPointY(), STPolyUtil.MARK_TYPE.DIAMOND, 8, TheView, true );
                DrawMarkFromRasterXY( TheModel.GetConfluenceCellX(),
                        TheModel.GetConfluenceCellY(), STPolyUtil.MARK_TYPE.SQUARE, 8, TheView, true );

                DrawChannelProfileStartPoint( TheView );

                DrawTitleAndLegend( TheView, TheGraphics );

            }
            else // instead of the item, paint the message
            {
                // Centres the message: for a 400 px wide panel and 120 px of text, x = (400 - 120)
                // / 2 = 140, with the baseline at mid-height.
                int StringWidth = TheGraphics.getFontMetrics().stringWidth( TheMessage );
                TheGraphics.drawString( TheMessage, ( ThePanelBounds.width - StringWidth ) / 2,
                        ThePanelBounds.height / 2 );
            }
        }
    }

    /**
     * Stores the parent and slot index only. The model is fetched later by Initialize, so the
     * parent need not have its run yet.
     */
    STStreamFlowPanelItem( STStreamFlowPanel NewParent, int NewPanelIndex ) throws Exception
    {
        TheParentPanel = NewParent;
        PanelIndex = NewPanelIndex;
        // Nearest-neighbour scaling keeps each raster cell a solid block when zoomed instead of
        // blending neighbouring values.
        SetInterpolation( RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR );
        // No border
        this.SetBorderShape( null );
    }

    /**
     * Stores the message and forces the parent to lay out and repaint so the change appears at
     * once. Passing null returns the panel to map drawing.
     */
    public void SetMessage( String New )
    {
        TheMessage = New;
        TheParentPanel.invalidate();
        TheParentPanel.repaint();
    }

    /**
     * Same repaint path as SetMessage. The text shows after the title in DrawTitleAndLegend.
     */
    public void SetStatusMessage( String New )
    {
        StatusMessage = New;
        TheParentPanel.invalidate();
        TheParentPanel.repaint();
    }

    /**
     * Delegates to the base item and returns its result.
     */
    @Override
    public boolean MouseMoved( STView TheView, MouseEvent TheEvent ) throws Exception
    {
        boolean Used = false;

        Used = super.MouseMoved( TheView, TheEvent );
        return Used;
    }

    /**
     * Delegates to the base item and returns its result.
     */
    @Override
    public boolean MouseDragged( STView TheView, MouseEvent TheEvent ) throws Exception
    {
        boolean Used = false;

        Used = super.MouseDragged( TheView, TheEvent );
        return Used;
    }

    @Override
    public boolean MouseReleased( STView TheView, MouseEvent TheEvent ) throws Exception
    {
        boolean Used = false;

        Used = super.MouseMoved( TheView, TheEvent );
        return Used;
    }

    /**
     * Reports the value under a click in the status text and passes the location to the profile
     * window. It returns false in every case, so the click is never marked as used.
     */
    @Override
    public boolean MousePressed( STView TheView, MouseEvent TheEvent ) throws Exception
    {
        boolean Used = false;
        int MouseX, MouseY;

        Initialize();
        if ( TheElevationRaster != null )
        {
            // Mouse position in screen space
            MouseX = TheEvent.getX();
            MouseY = TheEvent.getY();
            // The screen position is turned into reference coordinates once. Both the profile
            // window and each raster lookup below work from these.
            double RefX = TheView.GetRefXFromPixelX( MouseX );
            double RefY = TheView.GetRefYFromPixelY( MouseY );

            // For displaying status
            SetStatusMessage( "" );

            // Right-button presses do nothing. Every other button goes on to the arrow-tool
            // handling.
            if ( Used == false && TheEvent.getButton() == MouseEvent.BUTTON3 )
            {

            }
            else
            {
                STTool tool = STApp.GetCurrentTool();
                // Only the arrow tool reports values. Any other current tool leaves the status
                // cleared.
                if ( tool == STToolsItemContainer.TOOL_ARROW )
                {
                    STSpatialDataTypes.SPATIAL_DATA_TYPE[] ThePanelDataTypes = TheParentPanel.GetThePanelDataTypes();
                    STItem[] TheItemsForPanels = TheParentPanel.GetItemsForPanels();

                    // Report values from values panels
                    STStreamFlowDialog TheParentDialog
                            = (STStreamFlowDialog) TheParentPanel.GetParentDialog();

                    // The profile diialog displays a value for the value at a location
                    STProfileWindow TheProfileWindow
                            = TheParentDialog.GetProfileWindow();
                    if ( TheProfileWindow != null )
                    {
                        // The profile window resolves the reference point to a cell. Its cell
                        // coordinate, or a no-cell message, becomes the status, though the value
                        // cases below may overwrite it.
                        TheProfileWindow.SetCoordinate( RefX, RefY, ThePanelDataTypes[PanelIndex] );
                        double[] CellCoordinate = TheProfileWindow.GetCellCoordinate();
                        if ( CellCoordinate != null )
                        {
                            SetStatusMessage( "" + CellCoordinate[0] + ", "
                                    + CellCoordinate[1] );
                        }
                        else
                        {
                            SetStatusMessage( "There is not a cell at this location" );
                        }
                    }

                    // Displays a panel value at a location in the label
                    STStreamFlowPanelItem TheMapItem
                            = (STStreamFlowPanelItem) TheItemsForPanels[PanelIndex];

                    // This local raster is fetched from the model again. It is used only to turn
                    // the click into rounded raster pixel coordinates for the status text.
                    STRaster TheElevationRaster = TheModel.GetElevationRaster();
                    if ( TheElevationRaster != null )
                    {
                        int RasterPixelX = STBase.Round( TheElevationRaster.GetPixelXFromRefX( RefX ) );
                        int RasterPixelY = STBase.Round( TheElevationRaster.GetPixelYFromRefY( RefY ) );

                        switch ( ThePanelDataTypes[PanelIndex] )
                        {
                            case COVER_ID:
                            {
                                STRaster TheRaster = TheMapItem.GetRaster();
                                double Value = TheRaster.GetSampleByRef( RefX, RefY, 0, -1 );
                                // Negative samples mean no data. Non-negative IDs index the
                                // cover-type array; IDs beyond the table show as "Unknown".
                                if ( Value >= 0 )
                                {
                                    STCoverTypes TheCoverTypes
                                            = STApp.GetProject().GetCoverTypes();
                                    STCoverType[] CoverTypeByIDArray = TheCoverTypes.GetCoverTypesByIDArray();
                                    String Name = "Unknown";
                                    int IntValue = STBase.Round( Value );
                                    if ( IntValue < CoverTypeByIDArray.length )
                                    {
                                        STCoverType TheCoverType = CoverTypeByIDArray[IntValue];
                                        Name = TheCoverType.GetName();
                                    }
                                    SetStatusMessage( "" + Name + " (" + IntValue + ") "
                                            + RasterPixelX + ", " + RasterPixelY );
                                }
                                break;
                            }
                            // Same lookup as for cover types, using the soil table. A sample of
                            // 7.0 with a 5-entry table shows "Unknown (7)" followed by the cell
                            // coordinates, while 2.0 shows the name of entry 2.
                            case SOIL_ID:
                            {
                                STRaster TheRaster = TheMapItem.GetRaster();
                                double Value = TheRaster.GetSampleByRef( RefX, RefY, 0, -1 );
                                if ( Value >= 0 )
                                {
                                    STSoilTypes TheSoilTypes
                                            = STApp.GetProject().GetSoilTypes();
                                    STSoilType[] SoilTypeByIDArray = TheSoilTypes.GetSoilTypesByIDArray();
                                    String Name = "Unknown";
                                    int IntValue = STBase.Round( Value );
                                    if ( IntValue < SoilTypeByIDArray.length )
                                    {
                                        STSoilType TheSoilType = SoilTypeByIDArray[IntValue];
                                        Name = TheSoilType.GetName();
                                    }
                                    SetStatusMessage( "" + Name + " (" + IntValue + ") "
                                            + RasterPixelX + ", " + RasterPixelY );
                                }
                                break;
                            }
                            // Lakes have no name table, so only the rounded ID and the cell
                            // coordinates are shown.
                            case SURFACE_LAKES:
                            {
                                STRaster TheRaster = TheMapItem.GetRaster();
                                double Value = TheRaster.GetSampleByRef( RefX, RefY, 0, -1 );
                                if ( Value >= 0 )
                                {
                                    int IntValue = STBase.Round( Value );
                                    SetStatusMessage( " (" + IntValue + ") " + RasterPixelX
                                            + ", " + RasterPixelY );
                                }
                                break;
                            }
                            case CHANNEL_WATER_SOURCE:
                            {
                                // Channel values are read from the channel layer at the rounded
                                // raster cell instead of from the panel raster. Negative results
                                // show nothing.
                                STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
                                double Value = TheChannelLayer.GetChannelProperty( RasterPixelX,
                                        RasterPixelY, STSpatialDataTypes.SPATIAL_DATA_TYPE.
                                                CHANNEL_WATER_SOURCE );

                                if ( Value >= 0 )
                                {
                                    SetStatusMessage( "" + String.format( "%.3f", Value )
                                            + " " + RasterPixelX + ", " + RasterPixelY );
                                }
                                break;
                            }
                            default:
                            {
                                // Continuous data is shown with three decimals, so 0.12345 appears
                                // as "0.123". A panel with no raster leaves the status empty.
                                STRaster TheRaster = TheMapItem.GetRaster();
                                if ( TheRaster != null )
                                {
                                    double Value = TheRaster.GetSampleByRef( RefX, RefY, 0, -1 );
                                    // -1 is the no data value
                                    if ( Value != -1 )
                                    {
                                        SetStatusMessage( "" + String.format( "%.3f", Value )
                                                + " " + RasterPixelX + ", " + RasterPixelY );
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        return Used;
    }

    /**
     * Returns the slot this item occupies in the parent's parallel arrays.
     */
    public int GetPanelIndex()
    {
        return PanelIndex;
    }
}
