/*
 * Draws coordinate text labels over layers: at polygon vertices for region layers, one per point
 * for point layers, and at the four extent corners for raster layers. PaintLayer picks one of
 * three private painters by layer type. Each painter swaps the view's style for this painter's
 * style, draws, then puts the old style back. The five option fields are shared by the region
 * painter, the settings panel that edits them and the JSON read/write pair that stores them; the
 * point and raster painters ignore them.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerLabels;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Container;

public class STPainterCoordinates extends STPainterLabel {
	/**
	 * The four flags choose which of feature, area, poly and coordinate index are written before
	 * the numbers in a region label; MaxDigits is passed to FormatDouble for region X and Y only.
	 */
	private boolean     ShowFeatureIndex = true;
	private boolean     ShowAreaIndex = true;
	private boolean     ShowPolyIndex = true;
	private boolean     ShowCoordinateIndex = true;
	private int         MaxDigits = 8; 
	
	/**
	 * Settings tab that edits the option fields of the enclosing painter directly; its controls
	 * are created in SetSettingsToUI, so GetSettingsFromUI depends on that having run first.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STCheckBoxControl ShowFeatureIndexControl = null;
		private STCheckBoxControl ShowAreaIndexControl = null;
		private STCheckBoxControl ShowPolyIndexControl = null;
		private STCheckBoxControl ShowCoordinateIndexControl = null;
		private STTextFieldControl MaxDigitsControl = null;
		
		@Override
		public void SetSettingsToUI() throws Exception {
			ShowFeatureIndexControl = AddCheckBoxControl("Show Feature Indexes", ShowFeatureIndex);
			ShowAreaIndexControl = AddCheckBoxControl("Show Area Indexes", ShowAreaIndex);
			ShowPolyIndexControl = AddCheckBoxControl("Show Poly Indexes", ShowPolyIndex);
			ShowCoordinateIndexControl = AddCheckBoxControl("Show Coordinate Indexes", ShowCoordinateIndex);
			MaxDigitsControl = AddTextFieldControl("Max Digits:", MaxDigits);
		}
		@Override
		public void GetSettingsFromUI() throws Exception {
			ShowFeatureIndex = ShowFeatureIndexControl.GetSelected();
			ShowAreaIndex = ShowAreaIndexControl.GetSelected();
			ShowPolyIndex = ShowPolyIndexControl.GetSelected();
			ShowCoordinateIndex = ShowCoordinateIndexControl.GetSelected();
			MaxDigits = MaxDigitsControl.GetInt();
		}
	}
	
	/**
	 * Culls at three levels (layer, feature, area bounds) but not per poly, so every vertex of a
	 * visible area is tested against the spacing rule even when it lies off screen.
	 */
	private void PaintLayerRegions(STView TheView, STLayerRegions TheLayer) throws Exception {
		TheView.GetBounds();
		if (TheView.IsVisible(TheLayer.GetBounds())) {
			STStyle OldStyle = TheView.GetStyle();
			TheView.SetStyle(GetStyle());
			
			int NumFeatures = TheLayer.GetNumFeatures();
			
			// the first coordinate of each poly is always labelled, later ones only when far enough from the last label
			STBounds TheTextBounds = TheView.GetRefBounds("0");
			double TextRefHeight = TheTextBounds.GetHeight();
			double TextPixelHeight = TheView.GetPixelHeightFromRefHeight(TextRefHeight);
			// Stays -1 until the first label of this call is built, then holds that label's width
			// for the rest of the call; later, longer labels are still spaced by this first width.
			double TextRefWidth = -1;
			for (int FeatureIndex = 0; FeatureIndex < NumFeatures; FeatureIndex++) {
				if (TheView.IsVisible(TheLayer.GetFeatureBounds(FeatureIndex))) {
					STRegion TheRegion = TheLayer.GetRegion(FeatureIndex);
					int NumAreas = TheRegion.GetNumAreas();
					for (int AreaIndex = 0; AreaIndex < NumAreas; AreaIndex++) {
						if (TheView.IsVisible(TheRegion.GetAreaBounds(AreaIndex))) {
							int NumPoly = TheRegion.GetNumPolys(AreaIndex);
							for (int PolyIndex = 0; PolyIndex < NumPoly; PolyIndex++) {
								double [] Xs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 0);
								double [] Ys = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 1);
								double [] Zs = TheRegion.GetCoordinateValuesInPoly(AreaIndex, PolyIndex, 2);
								// Reset per poly; the starting values are never compared because
								// coordinate 0 short-circuits the test.
								double LastX = 0;
								double LastY = 0;
								for (int CoordinateIndex = 0; CoordinateIndex < Xs.length; CoordinateIndex++) {
									double RefX = Xs[CoordinateIndex];
									double RefY = Ys[CoordinateIndex];
									// The X test alone passes for a vertex 0.6 reference units
									// from the last label when the first label measured 0.5 wide,
									// and fails for one 0.3 away; the Y test is checked separately
									// and either one is enough.
									if ((CoordinateIndex == 0) || (Math.abs(LastX - RefX) > TextRefWidth) || (Math.abs(LastY - RefY) > -TextRefHeight)) {
										String RefXText = STStringUtil.FormatDouble(RefX, MaxDigits);
										String RefYText = STStringUtil.FormatDouble(RefY, MaxDigits);
										// Enabled indexes are joined by commas, then a comma, X
										// text, ", " and Y text; with all four flags on, feature
										// 2, area 0, poly 1, coordinate 3 gives "2,0,1,3,"
										// followed by the coordinates, and with all off the label
										// holds only the coordinates.
										String Temp = "";
										if (ShowFeatureIndex) {
											Temp += FeatureIndex;
										}
										if (ShowAreaIndex) {
											if (!Temp.equals("")) Temp += ",";
											Temp += AreaIndex;
										}
										if (ShowPolyIndex) {
											if (!Temp.equals("")) Temp += ",";
											Temp += PolyIndex;
										}
										if (ShowCoordinateIndex) {
											if (!Temp.equals("")) Temp += ",";
											Temp += CoordinateIndex;
										}
										if (!Temp.equals("")) Temp += ",";
										Temp += RefXText + ", " + RefYText;
										// Z is appended only for layers that have a Z array, as
										// plain double text that MaxDigits does not touch.
										if (Zs != null) {
										    Temp += ", " + Zs[CoordinateIndex];
										}
										// Measuring only once keeps GetRefBounds out of the
										// per-vertex path.
										if (TextRefWidth == -1) {
											TheTextBounds = TheView.GetRefBounds(Temp);
											TextRefWidth = TheTextBounds.GetWidth();
										}
										// Passes the positive pixel height, while the point and
										// raster painters pass the negated height.
										STLayerLabels.PaintCoordinateLabel(TheView, RefX, RefY, Temp, STLayerLabels.POSITION.TOP, 0, TextPixelHeight);
										LastX = RefX;
										LastY = RefY;
									}
								}
							}
						}
					}
				}
			}
			TheView.SetStyle(OldStyle);				
		}
	}
	
	/**
	 * Each point is tested against the view bounds one by one, and the label is "index: X, Y" with
	 * raw double text, ignoring the index flags and MaxDigits; Xs and Ys must hold at least
	 * NumFeatures values.
	 */
	private void PaintLayerPoint(STView TheView, STLayerPoint TheLayer) throws Exception {
		STBounds TheViewBounds = TheView.GetBounds();
		if (TheView.IsVisible(TheLayer.GetBounds())) {
			STStyle OldStyle = TheView.GetStyle();
			TheView.SetStyle(GetStyle());
			
			STBounds TheTextBounds = TheView.GetRefBounds("0");
			double TextHeight = TheView.GetPixelHeightFromRefHeight(TheTextBounds.GetHeight());
	
			int NumFeatures = TheLayer.GetNumFeatures();
			double [] Xs = TheLayer.GetXs();
			double [] Ys = TheLayer.GetYs();
			double [] Zs = TheLayer.GetZs();
			for (int FeatureIndex = 0; FeatureIndex < NumFeatures; FeatureIndex++) {
				double RefX =Xs[FeatureIndex];
				double RefY =Ys[FeatureIndex];
				
				if (TheViewBounds.In(RefX, RefY, 0)) {
					String Temp = "" + FeatureIndex + ": " + RefX + ", " + RefY;
					if (Zs != null) {
					    Temp += ", " + Zs[FeatureIndex];
					}
					STLayerLabels.PaintCoordinateLabel(TheView, RefX, RefY, Temp, STLayerLabels.POSITION.TOP, 0, -TextHeight);
				}
			}
			TheView.SetStyle(OldStyle);
		}
	}
	
	/**
	 * Labels only the four extent corners, each drawn only if that corner lies inside the view
	 * bounds.
	 */
	private void PaintLayerRaster(STView TheView, STLayerRaster TheLayer) throws Exception {
		TheView.GetBounds();
		if (TheView.IsVisible(TheLayer.GetBounds())) {
			STStyle OldStyle = TheView.GetStyle();
			TheView.SetStyle(GetStyle());
			
			STBounds TheTextBounds = TheView.GetRefBounds("0");
			double TextHeightInPixels = TheView.GetPixelHeightFromRefHeight(TheTextBounds.GetHeight());
	
			STBounds TheExtent = TheLayer.GetExtent();
			PaintCornerCoordinate(TheView, TheExtent.GetXMin(), TheExtent.GetYMax(), TextHeightInPixels);
			PaintCornerCoordinate(TheView, TheExtent.GetXMin(), TheExtent.GetYMin(), TextHeightInPixels);
			PaintCornerCoordinate(TheView, TheExtent.GetXMax(), TheExtent.GetYMax(), TextHeightInPixels);
			PaintCornerCoordinate(TheView, TheExtent.GetXMax(), TheExtent.GetYMin(), TextHeightInPixels);
			
			TheView.SetStyle(OldStyle);
		}
	}
	
	/**
	 * The label is the raw X and Y text with no indexes.
	 */
	private void PaintCornerCoordinate(STView TheView, double RefX, double RefY, double TextHeightInPixels) throws Exception {
		STBounds TheViewBounds = TheView.GetBounds();
		if (TheViewBounds.In(RefX, RefY, 0)) {
			String Temp = RefX + ", " + RefY;
			STLayerLabels.PaintCoordinateLabel(TheView, RefX, RefY, Temp, STLayerLabels.POSITION.TOP, 0, -TextHeightInPixels);
		}
	}
	
	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}
	
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STPainterCoordinates");
		TheWriter.Write("ShowFeatureIndex", ShowFeatureIndex);
		TheWriter.Write("ShowAreaIndex", ShowAreaIndex);
		TheWriter.Write("ShowPolyIndex", ShowPolyIndex);
		TheWriter.Write("ShowCoordinateIndex", ShowCoordinateIndex);
		TheWriter.Write("MaxDigits", MaxDigits);
		TheWriter.CloseObject();
	}
	
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterCoordinates");
		if (MyNode != null) {
			ShowFeatureIndex = MyNode.Get("ShowFeatureIndex", ShowFeatureIndex);
			ShowAreaIndex = MyNode.Get("ShowAreaIndex", ShowAreaIndex);
			ShowPolyIndex = MyNode.Get("ShowPolyIndex", ShowPolyIndex);
			ShowCoordinateIndex = MyNode.Get("ShowCoordinateIndex", ShowCoordinateIndex);
			MaxDigits = MyNode.Get("MaxDigits", MaxDigits);
		}
	}
	
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		super.AddMenuItems(ThePopupMenu);
	}	

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		// The "Mark" tab is the panel that edits the index flags and MaxDigits.
		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel());
		TheDialog.AddTabPanel("Style", new STPainterStylePanel(), true);
		TheDialog.AddTabPanel("Mark", new MySettingsPanel(), true);
	}
	
	@Override
	public boolean AllowContainer(Class ContainerClass) {
		boolean Result = false;
		if ((STLayerVectors.class.isAssignableFrom(ContainerClass)) || (STLayerRaster.class.isAssignableFrom(ContainerClass))) {
			Result = true;
		}
		return Result;
	}
	
	@Override
	public void PaintLayer(STView TheView, STLayer TheLayer) throws Exception { 
		// Regions are checked before points; layers of any other type are skipped without drawing
		// or error.
		if (TheLayer instanceof STLayerRegions) {
			PaintLayerRegions(TheView, (STLayerRegions)TheLayer);
		}
		else if (TheLayer instanceof STLayerPoint) {
			PaintLayerPoint(TheView, (STLayerPoint)TheLayer);
		}
		else if (TheLayer instanceof STLayerRaster) {
			PaintLayerRaster(TheView, (STLayerRaster)TheLayer);
		}
	}
		
	public STPainterCoordinates() throws Exception {
		SetName("Coordinates");
		// The custom style draws no fill or pen, only text, and its size 12 is not given in
		// reference units.
		STStyle TheStyle = new STStyle();
		TheStyle.SetHasFill(false);
		TheStyle.SetHasPen(false);
		TheStyle.SetFontSizeInRefUnits(false);
		TheStyle.SetFontSize(12);
		SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
	}
}
