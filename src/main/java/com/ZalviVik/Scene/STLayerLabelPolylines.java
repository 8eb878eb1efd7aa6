/*
 * Draws labels along the line-string features of an associated region layer. On the first paint,
 * FindPolylineBaselines asks STPolylineBaseline for a forward and a reversed baseline for each
 * feature and stores them in two STRegions indexed by feature. It then passes each baseline to
 * AddBanners, which offsets it by Distance to build a midline and makes one banner per area. The
 * results are cached in TheLabeledFeatures and reused by later paints, which draw both baselines,
 * the stored midline and every banner in the layer's current style. Distance is the only setting
 * this class adds to the saved properties.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemBanner;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.ZalviVik.VectorTransform.STPolylineBaseline;

/**
 * Paint draws only when the associated layer is an STLayerRegions of line strings. The cached
 * geometry is sized from the feature count seen on the first paint.
 */
public class STLayerLabelPolylines extends STLayerLabels 
{
/*****************************************************************************************************************************************************************************************************************
 * Nested Classes
 *****************************************************************************************************************************************************************************************************************/
	private class LabeledFeature
	{
		/**
		 * One-element array that AddBanners fills as an out-parameter. The forward and backward
		 * calls both write slot 0, so after FindPolylineBaselines it holds the midline from the
		 * backward call.
		 */
		private STRegions[] MidLines=null;
		/**
		 * One banner per area of the forward baseline, in area order.
		 */
		private STItemBanner[] ForwardBanners=null;
		/**
		 * One banner per area of the reversed baseline, built with the negated Distance.
		 */
		private STItemBanner[] BackwardBanners=null;
	}
/*****************************************************************************************************************************************************************************************************************
 * Setting Panel
 *****************************************************************************************************************************************************************************************************************/		
	/** The settings panel for this class. It has a control for the style of the labels.*/
	private class MySettingsPanel extends STControlPanel
	{	
		private STComboBoxControl     MarkComboBox=null;
		/**
		 * Set in SetSettingsToUI and read back in GetSettingsFromUI, so SetSettingsToUI must run
		 * first or the read meets a null control.
		 */
		private STStyleSettingControl StyleComboBox=null;
		private STComboBoxControl MarkSizeUnitsComboBox=null;
		private STTextFieldControl MarkSizeTextField=null;

		@Override public void SetSettingsToUI() throws Exception
		{
			// Offers mark-type styles and preselects the layer's current style setting.
			StyleComboBox=AddStyleSettingControl("Style:",STStyles.TYPE.MARK, STLayerLabelPolylines.this.GetStyleSetting());
			UpdateBounds();
		}
	
		@Override public void GetSettingsFromUI() throws Exception
		{
			// Goes through SetStyleSetting, which in the base class clears the labels and the tree
			// icon before storing the setting.
			STLayerLabelPolylines.this.SetStyleSetting(StyleComboBox.GetStyleSetting());
		}
	};
/*****************************************************************************************************************************************************************************************************************
 * Settings
 *****************************************************************************************************************************************************************************************************************/
	/**Distance away from the polyline that the label is*/
	double Distance=0.5;
/*****************************************************************************************************************************************************************************************************************
 * Private Member Variables
 *****************************************************************************************************************************************************************************************************************/
	private LabeledFeature[] TheLabeledFeatures=null;
	/**
	 * One LINESTRINGS region per feature index, two dimensions, filled by FindPolylineBaselines.
	 */
	private STRegions ForwardBaseLines=null;
	/**
	 * Same layout as ForwardBaseLines, but built with the baseline finder set to reverse
	 * direction.
	 */
	private STRegions BackwardBaseLines=null;
/*****************************************************************************************************************************************************************************************************************
 * Serialization Functions
 *****************************************************************************************************************************************************************************************************************/
	@SuppressWarnings("hiding")
	@Override public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		// Base-class properties are written first, then this class's own object, so ReadProperties
		// reads the same nesting in the same order.
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLayerLabelPolylines");
		{
			TheWriter.Write("Distance",Distance);
		}
		TheWriter.CloseObject();
	}
	@SuppressWarnings("hiding")
	@Override public void ReadProperties(STJSONReaderNode ParentNode) throws Exception 
	{
		super.ReadProperties(ParentNode);
		// A missing child node leaves Distance unchanged. The current value is passed to Get as
		// the default.
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STLayerLabelPolylines");
		if (MyNode!=null)
		{
			Distance=MyNode.Get("Distance",Distance);
		}
	}
/*****************************************************************************************************************************************************************************************************************
 * Other Functions
 *****************************************************************************************************************************************************************************************************************/
	/**@return true when the sub class should be allowed in the specified type of Content*/
	@Override public boolean AllowContainer(Class TheContent)
	{
		boolean Allow=false;

		// isAssignableFrom also accepts STLayerRegions itself, so both it and its subclasses
		// qualify.
		if (STLayerRegions.class.isAssignableFrom(TheContent)) Allow=true;
		
		return(Allow);
	}
	@Override public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		// The base panel is added first and this class's panel after it, each under a "Settings"
		// tab.
		super.AddSettingsPanels(TheDialog);//Add the base control panels
		//Now add my settings panel last
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}
	/**
	 * This will generate banners (curved text you can possibly project along a baseline) and a midline (a path that is parallel to the baseline used to position the banners)
	 * @param BaselineRegion This points to the region of a single feature. One banner is made for each area in the region.
	 * @param i The index of the feature
	 * @param Distance The distance from the baseline to position the midline
	 * @param MidLines This will point to an array of length 1 that will point to the generated midline.
	 * @return one banner for each area of the baseline region
	 * @throws Exception
	 */
	public static STItemBanner[] AddBanners(STRegion BaselineRegion, int i, double Distance, STRegions[] MidLines) throws Exception
	{
		// Banners and OutputData each get one slot per area, filled in area order. With zero
		// areas, both are empty.
		int NumAreas=BaselineRegion.GetNumAreas();
		
		STItemBanner[] Banners=new STItemBanner[NumAreas];

		//Move the baseline over to make a midline at the specified Distance
		double[][][][] OutputData=new double[NumAreas][][][];
		for (int AreaIndex=0;AreaIndex<NumAreas;AreaIndex++)
		{
			double[] BaselineXs=BaselineRegion.GetCoordinateValuesInPoly(AreaIndex,0,0);//0 is X
			double[] BaselineYs=BaselineRegion.GetCoordinateValuesInPoly(AreaIndex,0,1);//1 is Y
			// Each baseline needs at least two points. The start-point branch reads index 1, so a
			// single point is out of range and throws.
			int NumPoints=BaselineXs.length;
			double[] MidLineXs=new double[NumPoints];
			double[] MidLineYs=new double[NumPoints];
			for (int j=0;j<NumPoints;j++)
			{
				// Start and end points are offset perpendicular to their first or last segment.
				// Interior points use FindVertexOffsets, so the offset follows both adjacent
				// segments.
				if (j==0)//start point
				{
					//Get the line angle from the start point
					double Angle=STGeometryUtil.FindLineAngle(BaselineXs[0], BaselineYs[0],BaselineXs[1], BaselineYs[1]);
					//Offset the start point perpendicular to the line
					Angle-=90;
					// Angles are in degrees and wrapped back into range: a segment angle of 30
					// gives 30-90=-60, stored as 300. Only negatives are wrapped, so 0 stays 0.
					if (Angle<0) Angle+=360;
					// The X offset uses Sin and the Y offset uses Cos of the same angle. A
					// negative Distance flips the point to the opposite side.
					double DeltaX=Distance*STGeometryUtil.Sin(Angle);
					double DeltaY=Distance*STGeometryUtil.Cos(Angle);
					
					MidLineXs[0]=BaselineXs[0]+DeltaX;
					MidLineYs[0]=BaselineYs[0]+DeltaY;
				}
				else if (j==NumPoints-1)//end point
				{
					//Get the line angle from the end point
					double Angle=STGeometryUtil.FindLineAngle(BaselineXs[NumPoints-1],BaselineYs[NumPoints-1],BaselineXs[NumPoints-2],BaselineYs[NumPoints-2]);
					//Offset the end point perpendicular to the line, to the same side as the start point
					Angle+=90;
					// The end angle is measured from the last point back toward the one before it,
					// so adding 90 lands on the same side as the start offset. For example,
					// 300+90=390 wraps to 30, while exactly 360 is left as is.
					if (Angle>360) Angle-=360;
					double DeltaX=Distance*STGeometryUtil.Sin(Angle);
					double DeltaY=Distance*STGeometryUtil.Cos(Angle);
					
					MidLineXs[j]=BaselineXs[j]+DeltaX;
					MidLineYs[j]=BaselineYs[j]+DeltaY;
				}
				else //a vertex
				{
					MidLineXs[j]=BaselineXs[j];
					MidLineYs[j]=BaselineYs[j];
					
					// Deltas[0] and Deltas[1] are the X and Y shifts for this vertex at the given
					// Distance.
					double[] Deltas=STGeometryUtil.FindVertexOffsets(BaselineXs[j-1],BaselineYs[j-1],BaselineXs[j],BaselineYs[j],BaselineXs[j+1],BaselineYs[j+1],Distance);
					MidLineXs[j]=BaselineXs[j]+Deltas[0];
					MidLineYs[j]=BaselineYs[j]+Deltas[1];
				}
				if (Double.isNaN(MidLineXs[j]))
				{
					int i1=12;
				}
			}
			// Each area holds one polygon of two coordinate arrays, X then Y, matching the
			// [area][polygon][coordinate] layout that the STRegions constructor below takes.
			OutputData[AreaIndex]=new double[1][2][];
			OutputData[AreaIndex][0][0]=MidLineXs;
			OutputData[AreaIndex][0][1]=MidLineYs;
			
			STItemBanner TheBanner=new STItemBanner();
			// Each banner gets its own style with a font size of 0.5 in reference units. Paint
			// replaces this with the layer's style before drawing.
			STStyle TheStyle=new STStyle();
			TheStyle.SetFontSizeInRefUnits(true);
			TheStyle.SetFontSize(0.5);
			TheBanner.SetStyle(TheStyle);
			// The midline coordinates serve as the banner's control points, so the banner follows
			// the offset path rather than the baseline.
			TheBanner.TakeControlPoints(MidLineXs,MidLineYs,MidLineXs.length);
			TheBanner.SetLinesFromText("Now is the time");
			Banners[AreaIndex]=TheBanner;
		}
		
		// Two-dimensional line strings with one region that holds every area's midline.
		STRegions TheOutput=new STRegions(OutputData,STRegion.TYPE.LINESTRINGS,2);
		
		// With a null MidLines, only the banners are returned.
		if (MidLines!=null) MidLines[0]=TheOutput;
		return(Banners);
	}
	/**
	 * Builds per-feature baselines, midlines and banners and caches them. It does nothing once
	 * TheLabeledFeatures is set, so later calls reuse the first result.
	 */
	private void FindPolylineBaselines() throws Exception
	{
		if (TheLabeledFeatures==null)
		{
			//Generate a baseline for the LineStrings
			STLayer AssociatedLayer=GetAssociatedLayer();
			// The cast requires the associated layer to be an STLayerRegions. The feature count
			// read here fixes the size of every cached array.
			STLayerRegions TheLayerRegions=(STLayerRegions)AssociatedLayer;
			int NumFeatures=TheLayerRegions.GetNumFeatures();
			// One baseline finder is reused for every feature. Its reverse flag is set before each
			// FindBaseline call, so that order matters.
			STPolylineBaseline TheBaseLiner=new STPolylineBaseline();
			ForwardBaseLines=new STRegions();
			ForwardBaseLines.SetRegionType(STRegion.TYPE.LINESTRINGS);
			ForwardBaseLines.SetNumRegions(NumFeatures);
			ForwardBaseLines.SetNumDimensions(2);

			BackwardBaseLines=new STRegions();
			BackwardBaseLines.SetRegionType(STRegion.TYPE.LINESTRINGS);
			BackwardBaseLines.SetNumRegions(NumFeatures);
			BackwardBaseLines.SetNumDimensions(2);
			
			TheLabeledFeatures=new LabeledFeature[NumFeatures];
			for (int i=0;i<NumFeatures;i++)
			{				
				STRegion TheRegion=TheLayerRegions.GetRegion(i);
				// Features with a null region get no LabeledFeature. Paint checks the same region
				// before reading the slot.
				if (TheRegion!=null && TheLabeledFeatures[i]==null)
				{
					TheLabeledFeatures[i]=new LabeledFeature();
					TheLabeledFeatures[i].MidLines=new STRegions[1];
					
					TheBaseLiner.SetReverseDirection(false);
					STRegion BaselineRegion=ForwardBaseLines.GetRegion(i);
					//Forward
					{
						double[][] TheCoordinates= TheBaseLiner.FindBaseline(TheRegion);
						// The point count passed is the length of the first coordinate array that
						// FindBaseline returns.
						BaselineRegion.SetRegion(TheCoordinates,TheCoordinates[0].length);
						STItemBanner[] TheBanners=AddBanners(BaselineRegion,  i, Distance,TheLabeledFeatures[i].MidLines);
						TheLabeledFeatures[i].ForwardBanners=TheBanners;
					}

					//Backward, offset to the other side
					{
						BaselineRegion=BackwardBaseLines.GetRegion(i);
						TheBaseLiner.SetReverseDirection(true);
						double[][] TheCoordinates= TheBaseLiner.FindBaseline(TheRegion);
						BaselineRegion.SetRegion(TheCoordinates,TheCoordinates[0].length);
						// Negating the field puts the backward midline on the other side. It is
						// flipped back right after, so the stored Distance and the next feature
						// see the original sign.
						Distance=-Distance;
						STItemBanner[] TheBanners=AddBanners(BaselineRegion,  i, Distance,TheLabeledFeatures[i].MidLines);
						Distance=-Distance;
						TheLabeledFeatures[i].BackwardBanners=TheBanners;
					}
				}
			}
		}
	}
	@Override public void Paint(STView TheView) throws Exception 
	{
		// Runs before drawing so the font-size range is set from the parent's reference system.
		Initialize();
		if (GetStatus().IsVisible())
		{
			// The view's style is saved here and restored at the end, so the layer style does not
			// carry over into later drawing on this view.
			STStyle OldStyle=TheView.GetStyle();
			if (GetStyle()!=null) TheView.SetStyle(GetStyle());
			STStyle TheStyle=GetStyle();
			STLayer AssociatedLayer=GetAssociatedLayer();	
			if (AssociatedLayer!=null)
			{				
				// Builds the cache on the first paint; later paints reuse it.
				FindPolylineBaselines();
				
				if (AssociatedLayer instanceof STLayerPoint)
				{					
				}
				else if (AssociatedLayer instanceof STLayerRegions)
				{		
					STLayerRegions TheLayerRegions=(STLayerRegions)AssociatedLayer;
					int NumFeatures=TheLayerRegions.GetNumFeatures();
					STRegion.TYPE TheType=TheLayerRegions.GetRegionType();
					
					// Only line-string layers are drawn; other region types paint nothing.
					if (TheType==STRegion.TYPE.LINESTRINGS)
					{
						for (int i=0;i<NumFeatures;i++)
						{				
							STRegion TheRegion=TheLayerRegions.GetRegion(i);
							if (TheRegion!=null)
							{
								//Draw the baselines and the midline
								TheView.DrawRefArea(ForwardBaseLines.GetRegion(i), 1);
								// Both baselines and the stored midline are drawn before the
								// banners, so the banners paint over them.
								TheView.DrawRefArea(BackwardBaseLines.GetRegion(i), 1);
								TheView.DrawRefArea(TheLabeledFeatures[i].MidLines[0], 1);
								
								// Forward and backward banners are drawn in turn. Each one takes
								// the layer style just before painting, which overrides the style
								// set in AddBanners.
								int NumBanners=TheLabeledFeatures[i].ForwardBanners.length;
								for (int k=0;k<NumBanners;k++)
								{
									STItemBanner TheBanner=TheLabeledFeatures[i].ForwardBanners[k];
									TheBanner.SetStyle(TheStyle);
									TheBanner.Paint(TheView);
								}
								
								NumBanners=TheLabeledFeatures[i].BackwardBanners.length;
								for (int k=0;k<NumBanners;k++)
								{
									STItemBanner TheBanner=TheLabeledFeatures[i].BackwardBanners[k];
									TheBanner.SetStyle(TheStyle);
									TheBanner.Paint(TheView);
								}
							}
						}
					}
				}
			}

			TheView.SetStyle(OldStyle);
		}
	}
/*****************************************************************************************************************************************************************************************************************
 * Constructors
 *****************************************************************************************************************************************************************************************************************/		 
	public STLayerLabelPolylines() throws Exception
	{
		SetName("Layer of Labels");
		STStyle TheStyle=new STStyle();
		TheStyle.SetHasFill(false);
	}
}
