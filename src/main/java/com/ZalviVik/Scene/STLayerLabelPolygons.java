/*
 * Draws text labels inside the polygon areas of an associated region layer. For each visible area
 * large enough, PaintPolygonLabel builds candidate LabelOption placements: a one-line horizontal
 * label, a two-line horizontal label and a vertical label, as the orientation flags allow. Each
 * candidate gets a cached per-area distance raster from GetDistanceRaster and searches it, through
 * GetRasterMaxCoordinates, for the widest span that stays far enough from the area edge. The
 * candidate with the largest qualifying font is painted and cached in TheLabelItems, so later
 * paints only check it against the current zoom. The orientation setters clear that cache and
 * repaint, and ReadProperties restores the two flags from JSON.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.RasterExtension.STPixelDistance;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleOutline;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;

/**
 * Label layer for region features. TheDistanceRasters and TheLabelItems are indexed by
 * [feature][area] and filled lazily during painting. TheAreaLabels is a separate table maintained
 * only through SetAreaLabel, GetAreaLabel and ResetElementLabels.
 */
public class STLayerLabelPolygons extends STLayerLabels 
{
	/**
	 * Selects which span search and paint path a LabelOption uses. GetRasterMaxCoordinates, Paint
	 * and GetItem each branch only on HORIZONTAL and VERTICAL.
	 */
	public enum LABEL_TYPE { HORIZONTAL, VERTICAL, CURVED }
	//-----------------------------------------------------------------------
	//-- VARS --
	//-----------------------------------------------------------------------
	private static int COST_DISTANCE_WIDTH_IN_PIXELS = 200;
	
	//-- labels set per feature/area  --
	private STItemText[][] TheAreaLabels = null;
	//-- a distance raster per feature   --
	private STRaster[][] TheDistanceRasters = null;
	
	//-- label items associated with a feature  --
	private STItemText[][] TheLabelItems = null;

	/**
	 * When true, every labelled area gets a one-line horizontal candidate, plus a two-line
	 * candidate when the text has a space. Changing it through SetAllowHorizontal drops the cached
	 * labels.
	 */
	private boolean AllowHorizontal = true;
	/**
	 * Off by default; when true, a vertical candidate is built and competes on font size with the
	 * horizontal ones.
	 */
	private boolean AllowVertical = false;
	//-----------------------------------------------------------------------
	//-- METHODS --
	//-----------------------------------------------------------------------
	private class MySettingsPanel extends STControlPanel
	{
		private STComboBoxControl MarkComboBox = null;
		/**
		 * Set by SetSettingsToUI and read back by GetSettingsFromUI, so SetSettingsToUI must run
		 * first or the read dereferences null.
		 */
		private STStyleSettingControl StyleComboBox = null;
		private STComboBoxControl MarkSizeUnitsComboBox = null;
		private STTextFieldControl MarkSizeTextField = null;
		
		//-------------------------------------------------------------------------
		@Override
		public void SetSettingsToUI() throws Exception
		{
			// The control is a MARK-type style chooser, pre-filled with the layer's current style
			// setting.
			StyleComboBox = AddStyleSettingControl("Style:", STStyles.TYPE.MARK, STLayerLabelPolygons.this.GetStyleSetting());
						
			UpdateBounds();			
		}
		//-------------------------------------------------------------------------
		@Override
		public void GetSettingsFromUI() throws Exception
		{
			// Copies the chosen style setting back onto the enclosing layer instance, not onto the
			// panel.
			STLayerLabelPolygons.this.SetStyleSetting(StyleComboBox.GetStyleSetting());			
		}
	}
	//=========================================================================
	//-- HELPER --
	//=========================================================================
	//-------------------------------------------------------------------------
	//-- return a raster that gives the cost distance from the edge of the area --
	//-------------------------------------------------------------------------
	private static STRaster GetCostDistance(STRegion TheRegion, int AreaIndex, int WidthInPixels) throws Exception
	{
		STRaster TheOrigin = null;
		STRaster TheDistanceRaster = null;
		
		// The raster covers only this area's bounds, so each area of a multi-part feature gets its
		// own raster.
		STBounds TheBounds = TheRegion.GetAreaBounds(AreaIndex);
		// Reference units per pixel, chosen so the raster is WidthInPixels wide whatever the area
		// size. Example: an area 1000 units wide with 200 pixels gives 5 units per pixel.
		double PixelRefWidth = TheBounds.GetWidth() / (double)WidthInPixels;
		
		//-- first paint the outline only into a raster with no antialiasing  --
		STStyle TheStyle = new STStyle();
		// The style draws only a black, non-antialiased outline with no fill. The raster therefore
		// holds a crisp border on a white background, which the distance step measures from.
		STStyleOutline ThePenOutline = new STStyleOutline();
		
		ThePenOutline.SetAntialiased(false);
		ThePenOutline.SetColor(Color.BLACK);
		TheStyle.SetPenOutline(ThePenOutline);
		TheStyle.SetHasFill(false);
		
		// Only the area is painted, into a raster sized from its bounds.
		// If Paint yields no raster, the method returns null.
		TheOrigin = STToRaster.Paint(TheRegion.GetSubarea(AreaIndex), PixelRefWidth, STRaster.PIXEL_TYPE.GRAY, Color.WHITE, TheStyle, true);
		// When painting yields no raster, no distance is computed and null is returned;
		// GetDistanceRaster then stores that null.
		if(TheOrigin != null)
			TheDistanceRaster = STPixelDistance.GetFourDirection(TheOrigin, 0.0);

		// Each pixel of the returned raster holds its four-direction pixel distance as computed by
		// STPixelDistance over the outline raster.
		return TheDistanceRaster;
	}
	//-------------------------------------------------------------------------
	//-- get a distance raster that can be used for the feature/element index pair --
	//-------------------------------------------------------------------------
	private STRaster GetDistanceRaster(int FeatureIndex, STRegion TheRegion, int AreaIndex) throws Exception
	{
		// The area count sizes a feature's row on first use, so AreaIndex must be below it.
		int NumAreas = TheRegion.GetNumAreas();
		
		// The outer array is allocated by PaintPolygonLabel, so this must not be called before a
		// polygon paint has run.
		if(TheDistanceRasters == null)
			throw new Exception("whoops");

		// Rows and cells are created lazily. A stored raster is returned on every later call for
		// the same pair; a null result is stored as null and rebuilt on the next call.
		if(TheDistanceRasters[FeatureIndex] == null)
			TheDistanceRasters[FeatureIndex] = new STRaster[NumAreas];
		
		if(TheDistanceRasters[FeatureIndex][AreaIndex] == null)
		{
			// All areas use the same fixed raster width, so small areas get finer pixels and large
			// areas coarser ones.
			STRaster Temp = GetCostDistance(TheRegion, AreaIndex, COST_DISTANCE_WIDTH_IN_PIXELS);

			TheDistanceRasters[FeatureIndex][AreaIndex] = Temp;
		}
			
		return TheDistanceRasters[FeatureIndex][AreaIndex];
	}
	//-------------------------------------------------------------------------
	//-- returns -1.0 if can't be painted, otherwise the minimum reference distance to the edge at the label ends --
	//-------------------------------------------------------------------------
	private double GetHorizontalFromMaxPixel(STRaster TheDistanceRaster, double MinRefWidth, double MinRefHeight, double RefPadding, double[][]Result) throws Exception
	{
		// Stays -1.0, and Result stays untouched, unless a span is found; callers test for exactly
		// -1.0.
		double MinRefVerticalDistance = -1.0;
		
		// Negated height-to-width ratio of the label. From the second pass on, it turns the
		// current span width into the required edge distance.
		double AspectRatio = -MinRefHeight / MinRefWidth;
		
		double PixelRefWidth = TheDistanceRaster.GetPixelRefWidth();
		double PixelRefHeight = TheDistanceRaster.GetPixelRefHeight();
		
		// Padding widens the required width but shrinks the height. Example: width 40, height 10,
		// padding 0 and 2 units per pixel give 20 and 5 pixels, so the starting target distance is
		// 2.5 pixels.
		double MinPixelWidth = (MinRefWidth+(RefPadding*2.0)) / PixelRefWidth;
		double MinPixelHeight = (MinRefHeight-(RefPadding*2.0)) / PixelRefHeight;
		//-- the minimum distance to the edge is half the smaller label dimension  --
		double MinPixelDistance = MinPixelWidth;
		if(MinPixelDistance > MinPixelHeight)
			MinPixelDistance = MinPixelHeight;
		MinPixelDistance = MinPixelDistance / 2.0;
		
		
		// Bounds the rightward scan; the span never reaches the last column.
		int WidthInPixels = TheDistanceRaster.GetWidthInPixels();
		//-- get the pixel with the maximum distance to the edge --
		int[] TheMaxDistanceCoordinate = STRasterStats.GetMinMaxPixelCoordinate(TheDistanceRaster, true);
		// With no peak coordinate the method returns -1.0 and writes nothing to Result.
		if(TheMaxDistanceCoordinate != null)
		{
			//-- only start expanding if the max pixel is within range --
			int MaxDistanceX = TheMaxDistanceCoordinate[0];
			int MaxDistanceY = TheMaxDistanceCoordinate[1];
			
			// The distance at the peak pixel must already reach the target, or no span is grown.
			double ThePixel[] = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, MaxDistanceY);
			if(ThePixel != null)
			{
				double MaxPixelDistance = ThePixel[0];
				
				if(MaxPixelDistance >= MinPixelDistance)
				{
					
					// The span starts as the single peak pixel on row MaxDistanceY and grows one
					// column per pass. CurrentMinVerticalDistance keeps the smallest distance met
					// along it.
					int Left = MaxDistanceX;
					int Right = MaxDistanceX;
					double CurrentMinVerticalDistance = MaxPixelDistance;
					double HorizontalDistance = MaxPixelDistance;
					
					//-- now move out till don't satisfy the distance  --
					int Temp = 0;
					// The direction flags persist between passes, so on a tie the step goes the
					// opposite way from the previous one.
					boolean MoveLeft = false;
					boolean MoveRight = false;
					boolean Changed = true;
					//-- prefer to alternate when possible   --
					while((CurrentMinVerticalDistance >= MinPixelDistance) && Changed)
					{
						Changed = false;

						// -1.0 marks a side that was not read, either because the span is at the
						// inner margin or because the pixel lookup returned null.
						double LeftDistance = -1.0;
						double RightDistance = -1.0;
						// Neighbours are read only while they stay at least one pixel inside the
						// raster, so columns 0 and Width-1 are never entered.
						if(Left > 1)
						{
							Temp = Left - 1;
							ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(Temp, MaxDistanceY);
							if(ThePixel != null)
								LeftDistance = ThePixel[0];
							else
								Temp=12;
						}
						if(Right < (WidthInPixels-2))
						{
							Temp = Right + 1;
							ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(Temp, MaxDistanceY);
							if(ThePixel != null)
								RightDistance = ThePixel[0];
							else
								Temp=12;
						}
						
						//-- see if either is larger, choose the larger one first  --
						//--- if equal, alternate  --
						if(LeftDistance > RightDistance)
						{
							MoveLeft = true;
							MoveRight = false;
						}
						else if(RightDistance > LeftDistance)
						{
							MoveRight = true;
							MoveLeft = false;
						}
						else if(LeftDistance != -1.0)
						{
							if(MoveLeft)
							{
								MoveRight = true;
								MoveLeft = false;
							}
							else
							{
								MoveLeft = true;
								MoveRight = false;
							}
						}
						
						// Only the chosen side is tried in a pass. If it fails the target, Changed
						// stays false and the loop ends, even when the other side would have
						// passed.
						if(MoveLeft)
						{
							if(LeftDistance >= MinPixelDistance)
							{
								if(LeftDistance < CurrentMinVerticalDistance)
									CurrentMinVerticalDistance = LeftDistance;
								Left = Left - 1;
								HorizontalDistance++;
								Changed = true;
							}
						}
						else if(MoveRight)
						{
							if(RightDistance >= MinPixelDistance)
							{
								if(RightDistance < CurrentMinVerticalDistance)
									CurrentMinVerticalDistance = RightDistance;
								Right++;
								HorizontalDistance++;
								Changed = true;
							}
						}
						// The target is recomputed from the current span after every pass.
						// Example: a span of 12 pixels with AspectRatio 0.25 sets it to 3 pixels.
						double NewPixelDistance = Right-Left;
						//-- update the target distance from the current width and aspect ratio  --
						MinPixelDistance = NewPixelDistance * AspectRatio; 
					}
				
					// The reported distance is the smaller of the distances at the two end pixels,
					// converted to reference height; it becomes the return value.
					double TempMinDistance = 0.0;
					ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(Left, MaxDistanceY);
					TempMinDistance = ThePixel[0];
					ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(Right, MaxDistanceY);
					if(TempMinDistance > ThePixel[0])
						TempMinDistance = ThePixel[0];
					MinRefVerticalDistance = TheDistanceRaster.GetRefHeightFromPixelHeight(TempMinDistance);

						
					// Result row 0 holds the left and right reference x, and row 1 holds the y of
					// both ends, which is the same row here. The caller must pass a 2x2 array.
					double RefLeft = TheDistanceRaster.GetRefXFromPixelX(Left);
					double RefRight = TheDistanceRaster.GetRefXFromPixelX(Right);
					double RefY = TheDistanceRaster.GetRefYFromPixelY(MaxDistanceY);
					
					Result[0][0] = RefLeft;
					Result[0][1] = RefRight;
					Result[1][0] = RefY;
					Result[1][1] = RefY;
				}
			}
		}
		
		return MinRefVerticalDistance;
	}
	//-------------------------------------------------------------------------
	//-- returns -1.0 if can't be painted, otherwise the minimum reference distance to the edge at the label ends --
	//-------------------------------------------------------------------------
	private double GetVerticalFromMaxPixel(STRaster TheDistanceRaster, double MinRefWidth, double MinRefHeight, double RefPadding, double [][]Result) throws Exception
	{
		double MinRefVerticalDistance = -1.0;
		
		// Negated width-to-height ratio. The loop compares the running AspectRatios value against
		// it to decide whether another row may be added.
		double AspectRatio = -MinRefWidth / MinRefHeight;
		
		double PixelRefWidth = TheDistanceRaster.GetPixelRefWidth();
		double PixelRefHeight = TheDistanceRaster.GetPixelRefHeight();
		
		// Bounds the downward scan in the same way the width bounds the horizontal one.
		int HeightInPixels = TheDistanceRaster.GetHeightInPixels();
		
		double MinPixelWidth = (MinRefWidth+(RefPadding*2.0)) / PixelRefWidth;
		double MinPixelHeight = (MinRefHeight-(RefPadding*2.0)) / PixelRefHeight;
		//-- the minimum distance to the edge is half the smaller label dimension  --
		double MinPixelDistance = MinPixelWidth;
		if(MinPixelDistance > MinPixelHeight)
			MinPixelDistance = MinPixelHeight;
		MinPixelDistance = MinPixelDistance / 2.0;
		
		

		//-- get the pixel with the maximum distance to the edge --
		int[] TheMaxDistanceCoordinate = STRasterStats.GetMinMaxPixelCoordinate(TheDistanceRaster, true);
		if(TheMaxDistanceCoordinate != null)
		{
			//-- only start expanding if the max pixel is within range --
			int MaxDistanceX = TheMaxDistanceCoordinate[0];
			int MaxDistanceY = TheMaxDistanceCoordinate[1];
			
			double ThePixel[] = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, MaxDistanceY);
			if(ThePixel != null)
			{
				double MaxPixelDistance = ThePixel[0];
				
				// Growth starts only when the peak pixel's distance reaches the target, the
				// smaller half-dimension in pixels.
				if(MaxPixelDistance >= MinPixelDistance)
				{
					
					// The span starts at the peak row and grows one row per pass.
					// MinHorizontalDistance tracks the smallest distance down the column.
					// AspectRatios starts at 1.0, so the first loop test compares 1.0 with
					// AspectRatio.
					int Top = MaxDistanceY;
					int Bottom = MaxDistanceY;
					double AspectRatios=1.0;
					double VerticalDistance = MaxPixelDistance;
					double MinHorizontalDistance= MaxPixelDistance;
					
					int TempTop=0;
					// The bottom bound is tested against TempBottom, the row probed in the
					// previous pass (the peak row on the first pass). Only after that test is
					// TempBottom advanced to Bottom+1.
					int TempBottom = MaxDistanceY;
					//-- now move out till don't satisfy aspect ratio  --
					boolean Changed = true;
					boolean MoveUp = false;
					boolean MoveDown = false;
					//-- prefer to alternate when possible   --
					while(((MinHorizontalDistance >= (MinPixelWidth/2.0)) && (AspectRatios > AspectRatio)) && Changed)
					{
						Changed = false;
						double TopDistance = -1.0;
						double BottomDistance = -1.0;
						// As in the horizontal search, row 0 is never entered at the top.
						if(Top > 1)
						{
							TempTop = Top - 1;
							ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, TempTop);
							if(ThePixel == null)
							{
								int Temp=2;
							}
							else
								TopDistance = ThePixel[0];
						}
						if(TempBottom < (HeightInPixels-2))
						{
							TempBottom = Bottom + 1;
							ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, TempBottom);
							if(ThePixel == null)
							{
								int Temp=2;
							}
							else
								BottomDistance = ThePixel[0];
						}
						
						//-- see if either is larger, choose the larger one first  --
						//--- if equal, alternate  --
						MoveUp = false;
						MoveDown = false;
						if(TopDistance > BottomDistance)
							MoveUp = true;
						else if(BottomDistance > TopDistance)
							MoveDown = true;
						else if(TopDistance != -1.0)
						{
							if(MoveUp)
							{
								MoveDown = true;
								MoveUp = false;
							}
							else
							{
								MoveUp = true;
								MoveDown = false;
							}
						}
						
						if(MoveUp)
						{
							// A neighbour must first reach the fixed starting target. Then the
							// ratio of the smallest distance to the span length plus one row must
							// stay above AspectRatio. Example: distance 8, length 15, padding 0
							// gives 8/16 = 0.5.
							if(TopDistance >= MinPixelDistance)
							{
								if(TopDistance < MinHorizontalDistance)
									MinHorizontalDistance = TopDistance;
								AspectRatios = (MinHorizontalDistance-(RefPadding*2.0)) / ((VerticalDistance+1.0)-(RefPadding*2.0));
								if(AspectRatios > AspectRatio)
								{
									Top = Top - 1;
									VerticalDistance++;
									Changed = true;
								}
							}
						}
						else if(MoveDown)
						{
							if(BottomDistance >= MinPixelDistance)
							{
								if(BottomDistance < MinHorizontalDistance)
									MinHorizontalDistance = BottomDistance;
								AspectRatios = (MinHorizontalDistance-(RefPadding*2.0)) / ((VerticalDistance+1.0)-(RefPadding*2.0));
								if(AspectRatios > AspectRatio)
								{
									Bottom = Bottom + 1;
									VerticalDistance++;
									Changed = true;
								}
							}
						}
					}
				
					// The reported distance is the smaller of the two end-pixel distances,
					// converted with GetRefHeightFromPixelHeight, just as in the horizontal
					// search.
					double TempMinDistance = 0.0;
					ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, Top);
					TempMinDistance = ThePixel[0];
					ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, Bottom);
					if(TempMinDistance > ThePixel[0])
						TempMinDistance = ThePixel[0];
					MinRefVerticalDistance = TheDistanceRaster.GetRefHeightFromPixelHeight(TempMinDistance);

						
					// Row 0 repeats the column's reference x, and row 1 holds the top and bottom
					// reference y.
					double RefX = TheDistanceRaster.GetRefXFromPixelX(MaxDistanceX);
					double RefTop= TheDistanceRaster.GetRefYFromPixelY(Top);
					double RefBottom = TheDistanceRaster.GetRefYFromPixelY(Bottom);
					
					Result[0][0] = RefX;
					Result[0][1] = RefX;
					Result[1][0] = RefTop;
					Result[1][1] = RefBottom;
				}
			}
		}
		
		return MinRefVerticalDistance;
	}
	//-------------------------------------------------------------------------
	//-- return the reference coordinates of the label <min> and <max> rectangles
	//-- if return is -1, height isn't set and it can't fit, otherwise it is the min distance -
	//-------------------------------------------------------------------------
	public double GetRasterMaxCoordinates(STRaster TheDistanceRaster, double MinRefWidth, double MinRefHeight, double RefPadding, LABEL_TYPE Type, double[][]Coordinates) throws Exception
	{
		// The default result of -1.0 is returned for CURVED, leaving Coordinates unchanged.
		double MinRefVerticalDistance = -1.0;
		
		try
		{
			switch(Type)
			{
				case HORIZONTAL:
					MinRefVerticalDistance = GetHorizontalFromMaxPixel(TheDistanceRaster, MinRefWidth, MinRefHeight, RefPadding, Coordinates);
					break;
				case VERTICAL:
					MinRefVerticalDistance = GetVerticalFromMaxPixel(TheDistanceRaster, MinRefWidth, MinRefHeight, RefPadding, Coordinates);
			}
		}
		catch(Exception e)
		{
			// The same exception is rethrown, so callers see the original failure from either
			// search.
			throw(e);
		}
		return MinRefVerticalDistance;
	}
	//-----------------------------------------------------------------------
	private class LabelOption
	{
		/**
		 * Filled by GetRasterMaxCoordinates in its 2x2 layout: x pair in row 0, y pair in row 1.
		 */
		public double [][]TheCoordinates = new double[2][2];
		/**
		 * Stays 0.0 unless a span is found. The selection loop in PaintPolygonLabel needs a value
		 * above 0.0, so an option that never fits is never chosen.
		 */
		public double FontRefSize = 0.0;
		public String TheLabel = null;
		public LABEL_TYPE LabelType = LABEL_TYPE.HORIZONTAL;
		/**
		 * Null until a span is found; Paint and GetItem use it as the text extent.
		 */
		public STBounds TheExtent = null; //-- final extent of the label  --
		
		//-------------------------------------------------------------------------
		public void SetupHorizontal(int FeatureIndex, String NewLabel, STView TheView, STStyle TheLabelStyle, STBounds TheElementBounds, STRegion TheRegion, int AreaIndex) throws Exception
		{
			TheLabel = NewLabel;
			LabelType = LABEL_TYPE.HORIZONTAL;
						
			//-------------------------------------------------
			//-- figure the best horizontal label if it fits  --
			//-------------------------------------------------
			STBounds TheHorizontalRect = TheView.GetRefBounds(TheLabel);
			// Without measured bounds the option keeps font size 0.0 and drops out of selection.
			if(TheHorizontalRect != null)
			{
				double MinHorizontalRefWidth = TheHorizontalRect.GetWidth();
				double MinHorizontalRefHeight = TheHorizontalRect.GetHeight();
				
				// Cheap early rejection: the area bounds must be wider than the text measured at
				// the view's current style, which the caller sets to the minimum font size.
				if(TheElementBounds.GetWidth() > MinHorizontalRefWidth)
				{
					TheLabel = NewLabel;
									
					//-------------------------------------------------
					//-- get the distance raster of the area  --
					//-------------------------------------------------
					STRaster TheDistanceRaster = GetDistanceRaster(FeatureIndex, TheRegion, AreaIndex);
								
					//-------------------------------------------------
					//-- try from an x/y, expanding wrt distances  --
					//-------------------------------------------------
					double MinRefVerticalDistance = GetRasterMaxCoordinates(TheDistanceRaster, MinHorizontalRefWidth, MinHorizontalRefHeight, TheLabelStyle.GetPadding(), LabelType, TheCoordinates);
					if(MinRefVerticalDistance != -1.0)
					{
						double RefLeft = TheCoordinates[0][0];
						double RefRight = TheCoordinates[0][1];
						double RefTop = TheCoordinates[1][0];
						
						// Text width is the span length minus padding on both sides; padding is 0
						// here because the caller passes a zero-padding style.
						double TextRefWidth = (RefRight-RefLeft) - (TheLabelStyle.GetPadding()*2.0);
	
						// Height is scaled to keep the measured text proportions. Example: a
						// 100-unit width for text measured at 50 by 12 gives a height of 24.
						double TextRefHeight = (TextRefWidth / MinHorizontalRefWidth) * MinHorizontalRefHeight;
						
						//-- want to fit one or two (but can only do two) lines in one label  --
						int NumLines = 1;
						if(TheLabel.contains("\n"))
							NumLines++;
						// The sign is reversed here, matching the
						// GetPixelHeightFromRefHeight(-FontRefSize) calls in PaintPolygonLabel
						// that turn it back into pixels.
						FontRefSize = -TextRefHeight / (double)NumLines;
						
						// The extent spans the found width and is centred vertically on the span's
						// row y, which is RefTop.
						TheExtent = new STBounds(RefLeft, RefTop-(TextRefHeight/2.0), RefRight-RefLeft, TextRefHeight);
					}
				}
			}
			else
			{
				int Temp=12;
			}
		}
		//-------------------------------------------------------------------------
		public void SetupVertical(int FeatureIndex, String NewLabel, STView TheView, STStyle TheLabelStyle, STBounds TheElementBounds, STRegion TheRegion, int AreaIndex) throws Exception
		{
			TheLabel = NewLabel;
			LabelType = LABEL_TYPE.VERTICAL;
			
			//-------------------------------------------------
			//-- figure the best vertical label
			//-- note that only tests the height of the label, which typically gives a really tall label
			//-------------------------------------------------
			STBounds TheVerticalRect = TheView.GetRefVerticalBounds(TheLabel);
			
			double MinVerticalRefHeight = 0.0;
			double MinVerticalRefWidth = 0.0;
			
			if(TheVerticalRect != null)
			{
				MinVerticalRefHeight = TheVerticalRect.GetHeight();
				MinVerticalRefWidth = TheVerticalRect.GetWidth();
				
				if(TheElementBounds.GetHeight() < MinVerticalRefHeight)
				{
					TheLabel = NewLabel;
						
					//-------------------------------------------------
					//-- get the distance raster of the area  --
					//-------------------------------------------------
					STRaster TheDistanceRaster = GetDistanceRaster(FeatureIndex, TheRegion, AreaIndex);
					
					//-------------------------------------------------
					//-- try from an x/y, expanding wrt distances  --
					//-------------------------------------------------
					double MinRefVerticalDistance = GetRasterMaxCoordinates(TheDistanceRaster, MinVerticalRefWidth, MinVerticalRefHeight, TheLabelStyle.GetPadding(), LabelType, TheCoordinates);
					if(MinRefVerticalDistance != -1.0)
					{
						double TempRefCenter = TheCoordinates[0][0];
						double TempRefTop = TheCoordinates[1][0];
						double TempRefBottom = TheCoordinates[1][1];
						
						//-- the total ref height that is needed is calculated, this could be larger than the one derived from font height in pixels  --
						double LabelRefHeight = (TempRefTop-TempRefBottom) + (TheLabelStyle.GetPadding()*2.0);
						// Characters stack one per row, so each gets an equal share. Example: 100
						// units for a 5-letter label gives 20 units per character; empty texts are
						// filtered out before this is reached.
						double CharRefHeight = LabelRefHeight / (double)TheLabel.length();
						
						//-- so then want to base the font height in this --
						FontRefSize = CharRefHeight;
						
						// Width is scaled from the measured vertical text's width-to-height ratio
						// over the span length.
						double TempRefWidth = (MinVerticalRefWidth/MinVerticalRefHeight) * (TempRefBottom-TempRefTop);
						
						// The extent is centred horizontally on the search column and runs from
						// the top to the bottom reference y.
						TheExtent = new STBounds(TempRefCenter-(TempRefWidth/2.0), TempRefTop, TempRefWidth, TempRefBottom-TempRefTop);
					}
				}
			}
			else
			{
				int Temp=12;
			}
		}
		//-------------------------------------------------------------------------
		public void SetupCurved(STView TheView) throws Exception
		{
			LabelType = LABEL_TYPE.CURVED;
		}
		//-------------------------------------------------------------------------
		public void Paint(STView TheView, STStyle TheLabelStyle) throws Exception
		{
			// Only HORIZONTAL and VERTICAL have a paint path; any other type paints nothing.
			switch(LabelType)
			{
				case HORIZONTAL:
						PaintHorizontal(TheView, TheLabelStyle);
					break;
				case VERTICAL:
						PaintVertical(TheView, TheLabelStyle);
					break;
			}
		}
		//-------------------------------------------------------------------------
		private void PaintVertical(STView TheView, STStyle TheLabelStyle) throws Exception
		{
			// Cloned so setting the font size does not change the caller's shared style object.
			TheLabelStyle = (STStyle)(TheLabelStyle).clone();
			TheLabelStyle.SetFontSize(FontRefSize);
			TheLabelStyle.SetFontSizeInRefUnits(true);
			
			STItemText TheItemText = new STItemText();
			TheItemText.SetLinesFromText(TheLabel);
						
			TheItemText.SetStyle(TheLabelStyle);
			// Vertical orientation stacks the characters inside the tall extent built by
			// SetupVertical.
			TheItemText.SetCharacterOrientation(STItemText.ORIENTATION.VERTICAL);
				
			TheItemText.SetExtent(TheExtent);
			TheItemText.Paint(TheView);
				
			// The temporary item is released right after painting; unlike GetItem, nothing keeps
			// it.
			TheItemText.Deallocate();
				
			//-------------------------------------------------------------------------
			//-- paint the center  --
			//-------------------------------------------------------------------------
			STStyle OldStyle = TheView.GetStyle();
			STStyle TempStyle = new STStyle();
			TempStyle.SetPenColor(Color.RED);
			TheView.SetStyle(TempStyle);
			TheView.DrawRefLine(TheExtent.GetCenterX(), TheExtent.GetYMax(), TheExtent.GetCenterX(), TheExtent.GetYMin());
			TheView.SetStyle(OldStyle);
		}
		//-------------------------------------------------------------------------
		private void PaintHorizontal(STView TheView, STStyle TheLabelStyle) throws Exception
		{
			// The same clone-then-size step as PaintVertical, so the shared minimum-font style
			// keeps its own size.
			TheLabelStyle = (STStyle)(TheLabelStyle).clone();
			TheLabelStyle.SetFontSize(FontRefSize);
			TheLabelStyle.SetFontSizeInRefUnits(true);
			
			STItemText TheItemText = new STItemText();
			TheItemText.SetLinesFromText(TheLabel);
						
			TheItemText.SetStyle(TheLabelStyle);
			TheItemText.SetCharacterOrientation(STItemText.ORIENTATION.HORIZONTAL);

			TheItemText.SetExtent(TheExtent);
			TheItemText.Paint(TheView);
				
			TheItemText.Deallocate();
				
			//-------------------------------------------------------------------------
			//-- paint the center  --
			//-------------------------------------------------------------------------
			STStyle OldStyle = TheView.GetStyle();
			STStyle TempStyle = new STStyle();
			TempStyle.SetPenColor(Color.RED);
			TheView.SetStyle(TempStyle);
			// The red guide runs horizontally through the centre of the extent, across its full
			// width.
			TheView.DrawRefLine(TheExtent.GetXMin(), TheExtent.GetCenterY(), TheExtent.GetXMax(), TheExtent.GetCenterY());
			TheView.SetStyle(OldStyle);
		}
		//-------------------------------------------------------------------------
		public STItemText GetItem(STStyle TheLabelStyle) throws Exception
		{
			// Builds the same styled item as the paint paths but returns it without painting or
			// deallocating it. The caller paints it and keeps it in TheLabelItems.
			TheLabelStyle = (STStyle)(TheLabelStyle).clone();
			TheLabelStyle.SetFontSize(FontRefSize);
			TheLabelStyle.SetFontSizeInRefUnits(true);
		
			STItemText TheItemText = new STItemText();
			TheItemText.SetLinesFromText(TheLabel);
						
			TheItemText.SetStyle(TheLabelStyle);
			
			// Only the vertical orientation is set explicitly; any other type keeps STItemText's
			// default orientation.
			if(LabelType == LABEL_TYPE.VERTICAL)
				TheItemText.SetCharacterOrientation(STItemText.ORIENTATION.VERTICAL);
							
			TheItemText.SetExtent(TheExtent);
			
			return TheItemText;
		}
	}
	//-------------------------------------------------------------------------
	private void PaintPolygonLabel(STView TheView, STLayerVectors TheLayer) throws Exception
	{
		String TheText = null;
		
		STTable TheTable = TheLayer.GetTable();
		// The column index comes from GetLabelIndex, and rows are read by feature index, so table
		// rows and regions must line up.
		STColumn TheLabelColumn = TheTable.GetColumn(GetLabelIndex());
		
		//-- efficiently paint the text  --
		STStyle OldStyle = TheView.GetStyle();
		
		// A zero-padding copy of the view style serves both as the measuring style for the text
		// and as the label style, so the span searches see a padding of 0.
		STStyle TheMinFontSizeStyle = (STStyle)OldStyle.clone();
		TheMinFontSizeStyle.SetPadding(0.0);
		
		// View bounds in reference units, used below to skip features entirely outside the view.
		STBounds TheViewRefBounds = TheView.GetBounds();
		
		int NumFeatures = TheTable.GetNumRows();

		//-------------------------------------------------
		//-- allocate the distance raster items  --
		//-------------------------------------------------
		if(TheDistanceRasters == null)
			TheDistanceRasters = new STRaster[NumFeatures][];

		//-------------------------------------------------
		//-- allocate the final label items  --
		//-------------------------------------------------
		if(TheLabelItems == null)
		{
			TheLabelItems = new STItemText[NumFeatures][];
		}
		
		for(int FeatureIndex=0; FeatureIndex<(TheTable.GetNumRows()); FeatureIndex++)
		{
			STRegion TheRegion = TheLayer.GetRegion(FeatureIndex);
			
			STBounds TheFeatureBounds =TheRegion.GetBounds();
			// Features whose bounds do not overlap the view are skipped without touching any
			// cache.
			if(TheViewRefBounds.Overlaps(TheFeatureBounds))
			{
				double FeatureWidthInPixels = TheView.GetPixelWidthFromRefWidth(TheFeatureBounds.GetWidth());
				double FeatureHeightInPixels = TheView.GetPixelHeightFromRefHeight(TheFeatureBounds.GetHeight());
				
				//----------------------------------------------------
				//-- only paint labels that are bigger than the minimum   --
				//-----------------------------------------------------
				int MinFontPixelSize = GetMinFontPixelSize();
				double MinRefFontSize = GetMinRefFontSize();
										
				// The whole feature must span at least the minimum font size in pixels, strictly
				// in width and at least equal in height.
				if((FeatureWidthInPixels > MinFontPixelSize) && (FeatureHeightInPixels >= MinFontPixelSize))
				{
					//-----------------------------------------------------
					// -- figure out a ref-height that works   --
					//-----------------------------------------------------
					double MinRefFontSize1 = -TheView.GetRefHeightFromPixelHeight(MinFontPixelSize);
					if(MinRefFontSize1 < MinRefFontSize) MinRefFontSize1 = MinRefFontSize;
					double MinPixelFontSize1 = TheView.GetPixelHeightFromRefHeight(-MinRefFontSize1);
					
					//-----------------------------------------------------
					//-- Pick up the label text  --
					//-----------------------------------------------------
					TheMinFontSizeStyle.SetFontSize(MinRefFontSize1);
					TheMinFontSizeStyle.SetFontSizeInRefUnits(true);
					TheView.SetStyle(TheMinFontSizeStyle);
					TheText = TheLabelColumn.GetStringCell(FeatureIndex);
					
					// Null cells are treated as empty, and features with empty text are skipped.
					if(TheText == null) 
						TheText = "";
					if(TheText.equals(""))
						continue;
					
					//-----------
					//-- pick an alternate label, first by spaces  --
					//-----------
					//  -- Pick the label break based on the most evenly spaced space  --
					String TheStackedLabel = null;
					if(TheText.contains(" "))
					{
						if(TheText.contains("United States of America"))
						{
							int Temp=2;
						}
													
						// Splits at the middle space. Example: "New South Wales" has 2 spaces,
						// DesiredSpace is 1, Index advances to the second space, giving "New
						// South" and "Wales". With one space, the split is at that space.
						int NumSpaces = 0;
						int Index = TheText.indexOf(" ", 0);
						while(Index != -1)
						{
							NumSpaces++;
							Index = TheText.indexOf(" ", Index+1);
						}
						int DesiredSpace = NumSpaces / 2;
						Index = TheText.indexOf(" ", 0);
						for(int i=1; i<=DesiredSpace; i++)
							Index = TheText.indexOf(" ", Index+1);
						String FirstHalf = TheText.substring(0, Index);
						String SecondHalf = TheText.substring(Index+1);
						TheStackedLabel = FirstHalf + "\n" + SecondHalf;
					}
					
					//-------------------------------------------------
					//-- check every element of the feature to paint labels if possible  --
					//-------------------------------------------------
					int NumAreas = TheRegion.GetNumAreas();
					for(int AreaIndex=0; AreaIndex<NumAreas; AreaIndex++)
					{
						if((FeatureIndex == 165) && (AreaIndex == 13))
						{
							int Temp=12;
						}
										
						STBounds TheAreaBounds = TheRegion.GetAreaBounds(AreaIndex);
						
						// Areas outside the view are skipped even when the feature overlaps it.
						if(TheView.IsVisible(TheAreaBounds))
						{
							double ElementPixelWidth = TheView.GetPixelWidthFromRefWidth(TheAreaBounds.GetWidth());
							double ElementPixelHeight = TheView.GetPixelHeightFromRefHeight(TheAreaBounds.GetHeight());
							
							//-----------------------------------------------------
							//--- need to determine if possible to label this region  --
							//-----------------------------------------------------
							if((ElementPixelWidth >= MinPixelFontSize1) && (ElementPixelHeight >= MinPixelFontSize1))
							{
								//-----------------------------------------------------
								//-- check the label table  --
								//-----------------------------------------------------
								STItemText TheLabel = null;
								if(TheLabelItems[FeatureIndex] != null)
									TheLabel = TheLabelItems[FeatureIndex][AreaIndex];
								// A cached label is painted only if its font still meets both
								// minimums at the current zoom. Otherwise nothing is painted for
								// the area and the cached item is kept.
								if(TheLabel != null)
								{
									STStyle TheStyle = TheLabel.GetStyle();
									double FontRefSize = TheStyle.GetFontSize();
									double FontPixelSize = TheView.GetPixelHeightFromRefHeight(-FontRefSize);

									if((FontRefSize >= MinRefFontSize) && (FontPixelSize >= MinFontPixelSize))
										TheLabel.Paint(TheView);
								}
								else //-- compute the label if not in the cached table --
								{
									// The floor-size style is re-applied before the options
									// measure the text with the view.
									TheView.SetStyle(TheMinFontSizeStyle);
									
									// Six slots; at most three are filled, one per enabled
									// candidate kind.
									LabelOption[] TheLabelOptions = new LabelOption[6];
									int NumLabels = 0;
									
									//-----------------------------------------------------
									//-- options for whether fit horizontal  --
									//-----------------------------------------------------
									if(AllowHorizontal)
									{
										TheLabelOptions[NumLabels] = new LabelOption();
										TheLabelOptions[NumLabels].SetupHorizontal(FeatureIndex, TheText, TheView, TheMinFontSizeStyle, TheAreaBounds, TheRegion, AreaIndex);
										NumLabels++;
									}
									// The stacked candidate is added only when the text had a
									// space to split on.
									if(AllowHorizontal)
									{
										//-----------------------------------------------------
										//-- options for whether fit horizontal stacked  --
										//-----------------------------------------------------
										if(TheStackedLabel != null)
										{
											TheLabelOptions[NumLabels] = new LabelOption();
											TheLabelOptions[NumLabels].SetupHorizontal(FeatureIndex, TheStackedLabel, TheView, TheMinFontSizeStyle, TheAreaBounds, TheRegion, AreaIndex);
											NumLabels++;
										}
									}
										
									//-----------------------------------------------------
									//-- options for whether can fit vertical  --
									//-----------------------------------------------------
									if(AllowVertical)
									{
										TheLabelOptions[NumLabels] = new LabelOption();
										TheLabelOptions[NumLabels].SetupVertical(FeatureIndex, TheText, TheView, TheMinFontSizeStyle, TheAreaBounds, TheRegion, AreaIndex);
										NumLabels++;
									}
									
									// The winner is the option with the largest FontRefSize above
									// 0.0 that also meets the reference and pixel minimums. The
									// strict comparison keeps the earlier option on ties, so
									// one-line horizontal beats stacked at equal size.
									int SelectedIndex = -1;
									double MaxMinRefFontSize = 0.0;
									for(int i=0; i<NumLabels; i++)
									{
										double FontPixelSize = TheView.GetPixelHeightFromRefHeight(-TheLabelOptions[i].FontRefSize);
										if((TheLabelOptions[i].FontRefSize > MaxMinRefFontSize) && (TheLabelOptions[i].FontRefSize >= MinRefFontSize) && (FontPixelSize >= MinFontPixelSize))
										{
											SelectedIndex = i;
											MaxMinRefFontSize = TheLabelOptions[i].FontRefSize;
										}
									}

									if(SelectedIndex != -1)
									{
										//-----------------------------------------------------
										//-- paint the selected label  --
										//-----------------------------------------------------
										TheLabel = TheLabelOptions[SelectedIndex].GetItem(TheMinFontSizeStyle);
										
										TheLabel.Paint(TheView);
										
										//-----------------------------------------------------
										//-- cache the label  --
										//-----------------------------------------------------
										if(TheLabelItems[FeatureIndex] == null)
											TheLabelItems[FeatureIndex] = new STItemText[NumAreas];
										TheLabelItems[FeatureIndex][AreaIndex] = TheLabel;
									}
								}
							}
						}	
					}
				}
			}
		}
	}
	//=========================================================================
	//-- OVERRIDES --
	//=========================================================================
	//-------------------------------------------------------------------------
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		
		// The flags are written under a child object named after the class, the same name
		// ReadProperties looks up.
		TheWriter.OpenObject("STLayerLabelPolygons");
		TheWriter.Write("AllowHorizontal", AllowHorizontal);
		TheWriter.Write("AllowVertical", AllowVertical);
		TheWriter.CloseObject();
		
		throw new Exception("not sure what needs to be saved");
	}
	//-------------------------------------------------------------------------
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		
		// A missing child node leaves the current flags unchanged; each key falls back to its
		// current value.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerLabelPolygons");
		if(MyNode != null)
		{
			AllowHorizontal= MyNode.Get("AllowHorizontal", AllowHorizontal);
			AllowVertical= MyNode.Get("AllowVertical", AllowVertical);
		}
	}
	//-------------------------------------------------------------------------
	@Override
	public boolean AllowContainer(Class TheContent)
	{
		boolean Allow = false;
		
		// Accepts region layer classes and their subclasses as containers.
		if(STLayerRegions.class.isAssignableFrom(TheContent))
			Allow = true;
				
		return Allow;
	}
	//-------------------------------------------------------------------------
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		
		// The settings tab holds the style chooser from MySettingsPanel, after the base class's
		// panels.
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}
	//-------------------------------------------------------------------------
	@Override
	public void Paint(STView TheView) throws Exception 
	{
		// Initialize runs before the visibility check, on every paint.
		Initialize();
		if(GetStatus().IsVisible())
		{
			// The view style is saved and restored around the labelling, so other layers paint
			// with their own style.
			STStyle OldStyle = TheView.GetStyle();
			
			if(GetStyle() != null)
				TheView.SetStyle(GetStyle());
			STStyle LabelStyle = GetStyle();
			
			STLayer AssociatedLayer = GetAssociatedLayer();
			// Point layers are skipped, and only region layers reach PaintPolygonLabel.
			if((AssociatedLayer != null) && !(AssociatedLayer instanceof STLayerPoint))  //-- ignore points  --
			{
				if(AssociatedLayer instanceof STLayerRegions)
				{
					STLayerRegions TheLayerRegions = (STLayerRegions)AssociatedLayer;
		
					PaintPolygonLabel(TheView, TheLayerRegions);
				}
			}
			
			TheView.SetStyle(OldStyle);
		}
	}
	//=========================================================================
	//-- CONSTRUCTORS/DECLARATIONS --
	//=========================================================================
	//-------------------------------------------------------------------------
	public STLayerLabelPolygons() throws Exception 
	{
		// The display name is the only state set here; caches stay null until first used.
		SetName("Layer of Labels for Polygons");
	}
	//-------------------------------------------------------------------------
	public void SetAreaLabel(int FeatureIndex, int AreaIndex, STItemText TheLabel) throws Exception
	{
		// The outer table is sized from GetNumFeatures at first use and each row from its region's
		// area count. The associated layer must be an STLayerRegions, or the cast fails.
		if(TheAreaLabels == null)
			TheAreaLabels = new STItemText[GetNumFeatures()][]; 
		if(TheAreaLabels[FeatureIndex] == null)
		{
			STLayerRegions TheLayer = (STLayerRegions)GetAssociatedLayer();
			STRegion TheRegion = TheLayer.GetRegion(FeatureIndex);
			
			TheAreaLabels[FeatureIndex] = new STItemText[TheRegion.GetNumAreas()];
		}
		TheAreaLabels[FeatureIndex][AreaIndex] = TheLabel;
	}
	//-------------------------------------------------------------------------
	public STItemText GetAreaLabel(int FeatureIndex, int ElementIndex)
	{
		STItemText TheResult = null;
		
		// Returns null when no table, row or entry has been set for the pair.
		if(TheAreaLabels != null)
			if(TheAreaLabels[FeatureIndex] != null)
				TheResult = TheAreaLabels[FeatureIndex][ElementIndex];
		return TheResult;
	}
	//-------------------------------------------------------------------------
	public void ResetElementLabels()
	{
		// Clears only TheAreaLabels; painted-label and distance caches are kept.
		TheAreaLabels = null;
	}
	//-------------------------------------------------------------------------
	public boolean GetAllowVertical()
	{
		return AllowVertical;
	}
	//-------------------------------------------------------------------------
	public void SetAllowVertical(boolean New) throws Exception
	{
		AllowVertical = New;
		// Dropping the label cache forces every area to be re-evaluated with the new options.
		// Distance rasters are kept, since they depend only on the region geometry.
		TheLabelItems = null;
		RepaintViews();
	}
	//-------------------------------------------------------------------------
	public boolean GetAllowHorizontal()
	{
		return AllowHorizontal;
	}
	//-------------------------------------------------------------------------
	public void SetAllowHorizontal(boolean New) throws Exception
	{
		AllowHorizontal = New;
		// The same invalidation as SetAllowVertical: cached labels are discarded and views repaint
		// so new candidates are chosen.
		TheLabelItems = null;
		RepaintViews();
	}
	//=========================================================================
}
