/*
 * Draws text labels for a layer, taking each label's text from the table column chosen by
 * LabelIndex. The painting entry points call Initialize first, which sets font-size limits in
 * reference units from the parent's reference system. DrawRefRect then centres a label on a
 * feature's pixel rectangle, and PaintLayer paints non-vector layers with the painter's own style
 * swapped into the view. Column insert and delete callbacks keep LabelIndex on the same column,
 * and the label settings round-trip through JSON properties and the settings dialog.
 * GetVerticalFromMaxPixel searches a distance raster for a vertical run where a label could fit.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterStats;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;

import java.awt.Container;
import java.awt.Image;

//  STPainterLabel.
//  handles labels
//
//-----------------------------------------------------------------------------------------------
public class STPainterLabel extends STPainter{
///////////////////////////////////////////////////////////////////////////////////////////////////
	public enum POSITION{
		/**
		 * Default is TOP_RIGHT. GetProperties stores the position only when it differs from that,
		 * and SetProperties parses it back by constant name, so renaming a constant breaks stored
		 * settings.
		 */
		CENTER,
		TOP,
		TOP_RIGHT,
		RIGHT,
		BOTTOM_RIGHT,
		BOTTOM,
		BOTTOM_LEFT,
		LEFT,
		TOP_LEFT,
		};

	/**
	 * Set by Initialize on the first paint call and never cleared, so the font-size limits are
	 * worked out from the parent at most once per instance. It is not written by WriteProperties.
	 */
	private boolean Initialized = false;

	/**
	 * Table column holding the label text. ColumnInserted and ColumnDeleted shift it so it follows
	 * its column, and IndexIsProtected reports it as protected.
	 */
	private int LabelIndex = 0;
	/**
	 * Label offsets are saved in JSON and always listed by GetProperties, unlike DrawLabels,
	 * LabelPosition and LabelIndex, which are listed only when they differ from their defaults.
	 */
	protected int LabelXOffset = 5;
	protected int LabelYOffset = 5;

	private boolean DrawLabels = true;

	private POSITION LabelPosition = POSITION.TOP_RIGHT;
	/**
	 * These are defaults only until Initialize runs with a parent, which replaces both limits,
	 * including values set through the setters or read from JSON before the first paint.
	 */
	private double MinRefFontSize = 0.1;
	private double MaxRefFontSize = 1;
	private int MinFontPixelSize = 10;
	private double MaxDistance = 0.4;//ref units between labels
	private double MaxAngle = 10;//dgerees angle for vertical lables
	private boolean AllowHorizontal = true;
	private boolean AllowVertical = false;

	/**
	 * Cached tree icon, built by GetTreeIcon and cleared by ResetTreeIcon.
	 */
	private Image TheIcon = null;

	/**
	 * Four flags addressed by position through SetDebuggingFlag and GetDebuggingFlag; an index
	 * outside 0 to 3 throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] DebuggingFlags = {true, 	//go to innerloop
									  	true, 	//go to outer loop
										true, 	//test pixel value
										true, 	//in init labels calculate for vertical.
										};

//-----------------------------------------------------------------------------------------------
	private void Initialize() throws Exception{
		if(Initialized) return;
		// The parent must be an STContentBounded or the cast throws. With no parent the defaults
		// stay and the painter is still marked initialized, so being given a parent later does not
		// rerun this.
		STContentBounded TheParent = (STContentBounded)GetParent();
		if(TheParent != null){
			STSRS TheSRS = TheParent.GetRefSystem();
			// A reference system with a projection gets limits from 10 to 10,000,000 reference
			// units; no reference system, or one without a projection, gets 0.00001 to 100.
			if((TheSRS != null) && (TheSRS.GetProjectionSystem() != null)){
				MinRefFontSize = 10;
				MaxRefFontSize = 10000000;
			}else{
				MinRefFontSize = 0.00001;
				MaxRefFontSize = 100;
			}
		}
		Initialized = true;
	}

//-----------------------------------------------------------------------------------------------
	private double GetVerticalFromMaxPixel(STRaster TheDistanceRaster,
									 double MinRefWidth,
									 double MinRefHeight,
									 double RefPadding,
									 double[][] Result) throws Exception{ 	//Result {MinRefX/MaxRefX, MinRefY/MaxRefY}
//description change this to take max enclosing rect
	//RefPadding is the amount along the vertical to leave open left and right
		double MinRefVerticalDistance = -1;

		// Grows a vertical run in the column of the pixel picked by GetMinMaxPixelCoordinate and
		// returns, in reference units, the smaller value at the run's two ends. It returns -1 when
		// no start pixel is found or its value is below MinPixelDistance, and writes Result only
		// on success. AspectRatio is the negated width-to-height ratio of the requested box and is
		// the bound the loop compares against.
		double AspectRatio = -MinRefWidth/MinRefHeight;

//find pixel with largest number where it is also complete inside a rect at least MinRefWidth/MinRefHeight
//get pixel coordinate with maximum vertical distance
		double PixelRefWidth = TheDistanceRaster.GetPixelRefWidth();
		double PixelRefHeight = TheDistanceRaster.GetPixelRefHeight();
		int HeightInPixels = TheDistanceRaster.GetHeightInPixels();

		// Widths are padded and heights trimmed by RefPadding on each side before converting to
		// pixels. With MinRefWidth 10, MinRefHeight 20, RefPadding 1 and pixels 2 units square,
		// MinPixelWidth is 6, MinPixelHeight is 9 and MinPixelDistance becomes min(6, 9) / 2 = 3.
		double MinPixelWidth = (MinRefWidth+RefPadding*2)/PixelRefWidth;
		double MinPixelHeight = (MinRefHeight-RefPadding*2)/PixelRefHeight;
		double MinPixelDistance = MinPixelWidth;
		if(MinPixelDistance > MinPixelHeight) MinPixelDistance = MinPixelHeight;
		MinPixelDistance /= 2;

		int[] TheMaxDistanceCoordinate = STRasterStats.GetMinMaxPixelCoordinate(TheDistanceRaster, true);
		if(TheMaxDistanceCoordinate == null) return MinRefVerticalDistance;
		int MaxDistanceX = TheMaxDistanceCoordinate[0];
		int MaxDistanceY = TheMaxDistanceCoordinate[1];

		double[] ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, MaxDistanceY);
		if(ThePixel == null) return MinRefVerticalDistance;
		double MaxPixelDistance = ThePixel[0];
		// The start pixel's value must reach half the smaller box side in pixels, otherwise -1 is
		// returned.
		if(MaxPixelDistance < MinPixelDistance) return MinRefVerticalDistance;
//expand up/down while the aspect ratio stays above AspectRatio (also stop near the raster edges)
		double NewAspectRatio = 1;
		// Top and Bottom bound the run in pixel rows and start at the start pixel.
		// VerticalDistance starts at the start pixel's value and grows by one per added row, while
		// MinHorizontalDistance tracks the smallest value read along the run.
		int Top = MaxDistanceY;
		int Bottom = MaxDistanceY;
		double VerticalDistance = MaxPixelDistance;
		double MinHorizontalDistance = MaxPixelDistance;
		int TempTop = 0;
		int TempBottom = MaxDistanceY;
		boolean Changed = true;
		boolean MoveUp = false;
		boolean MoveDown = false;
		// The loop ends when a step adds no row, when the smallest value read drops below half of
		// MinPixelWidth, or when the last computed ratio is no longer above AspectRatio.
		while((MinHorizontalDistance >= (MinPixelWidth/2))
			  && (NewAspectRatio > AspectRatio)
			  && Changed){
	//expand above
	//expand below
			double TopDistance = -1;
			double BottomDistance= -1;
			Changed = false;
			// The row above is read only while Top is greater than 1, and the row below only while
			// the last row tried below is under HeightInPixels - 2, so the raster's first and last
			// rows are never read. A side that is not read keeps -1.
			if(Top > 1){
				TempTop = Top-1;
				ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, TempTop);
				if(ThePixel != null){
					TopDistance = ThePixel[0];
				}
			}
			if(TempBottom < (HeightInPixels-2)){
				TempBottom = Bottom+1;
				ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, TempBottom);
				if(ThePixel != null){
					BottomDistance = ThePixel[0];
				}
			}

			MoveUp = false;
			MoveDown = false;

			// The run grows toward the side with the larger value. On a tie between real values
			// MoveUp has just been cleared, so the step goes up. When both sides are -1 neither
			// flag is set, nothing changes and the loop ends.
			if(TopDistance > BottomDistance){
				MoveUp = true;
			}else if(BottomDistance > TopDistance){
				MoveDown = true;
			}else if(TopDistance != -1){//distances are equal
				if(MoveUp){//try other way next
					MoveDown = true;
					MoveUp = false;
				}else{
					MoveUp = true;
					MoveDown = false;
				}
			}

			if(MoveUp){
				if(TopDistance >= MinPixelDistance){
					if(TopDistance < MinHorizontalDistance) MinHorizontalDistance = TopDistance;
					// A row is added only if its value reaches MinPixelDistance and the ratio
					// stays above AspectRatio. For example, MinHorizontalDistance 8,
					// VerticalDistance 5 and RefPadding 1 give (8 - 2) / (5 + 1 - 2) = 1.5.
					NewAspectRatio = (MinHorizontalDistance-RefPadding*2)
										/(VerticalDistance+1-RefPadding*2);
					if(NewAspectRatio > AspectRatio){
						Top--;
						VerticalDistance++;
						Changed = true;
					}
				}
			}else if(MoveDown){
				if(BottomDistance >= MinPixelDistance){
					if(BottomDistance < MinHorizontalDistance) MinHorizontalDistance = BottomDistance;
					NewAspectRatio = (MinHorizontalDistance-RefPadding*2)
										/(VerticalDistance+1-RefPadding*2);
					if(NewAspectRatio > AspectRatio){
						Bottom++;
						VerticalDistance++;
						Changed = true;
					}
				}
			}
		}
		double TempMinDistance = 0;
		// The run's end rows are read again without null checks, and the smaller of their two
		// values, converted to a reference height, is the returned distance.
		ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, Top);
		TempMinDistance = ThePixel[0];
		ThePixel = TheDistanceRaster.GetPixelByPixelCoordinates(MaxDistanceX, Bottom);
		if(TempMinDistance > ThePixel[0]) TempMinDistance = ThePixel[0];
		MinRefVerticalDistance = TheDistanceRaster.GetRefHeightFromPixelHeight(TempMinDistance);
		double RefX = TheDistanceRaster.GetRefXFromPixelX(MaxDistanceX);
		double RefTop = TheDistanceRaster.GetRefYFromPixelY(Top);
		double RefBottom = TheDistanceRaster.GetRefYFromPixelY(Bottom);
		// Both X entries hold the column's reference X, so the result describes a vertical line
		// from the Top row to the Bottom row in reference coordinates.
		Result[0][0] = RefX;//MinRefX
		Result[0][1] = RefX;//MaxRefX
		Result[1][0] = RefTop;//MinRefY
		Result[1][1] = RefBottom;//MaxRefY
		return MinRefVerticalDistance;
	}
	
//-----------------------------------------------------------------------------------------------
//  Cloneable
	@Override
	public Object clone(){
		STPainterLabel TheClone = null;
		try{
			// Any exception from the superclass clone is reported and null is returned, so callers
			// must handle a null clone.
			TheClone = (STPainterLabel)super.clone();
		}catch(Exception e){
			STReport.Error(e);
		}
		return TheClone;
	}

//-----------------------------------------------------------------------------------------------
//  STObject
	@Override
	public STBase.PHASE GetPhase(){
		return STBase.PHASE.DEVELOPMENT;
	}

	
//-----------------------------------------------------------------------------------------------
	@Override
	public void Deallocate() throws Exception{
		// Content is removed before the superclass releases the rest of the painter.
		RemoveAllContent();
		super.Deallocate();
	}

//-----------------------------------------------------------------------------------------------
//  STPropertiesStorable
  	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception{
		// The superclass writes its properties first, then this painter's fields go into a child
		// object named STPainterLabel, which ReadProperties looks up by the same name.
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STPainterLabel");
		TheWriter.Write("LabelIndex", LabelIndex);
		TheWriter.Write("LabelXOffset", LabelXOffset);
		TheWriter.Write("LabelYOffset", LabelYOffset);
		TheWriter.Write("DrawLabels", DrawLabels);
		TheWriter.Write("LabelPosition", LabelPosition);
		TheWriter.Write("MinRefFontSize", MinRefFontSize);
		TheWriter.Write("MaxRefFontSize", MaxRefFontSize);
		TheWriter.Write("MinFontPixelSize", MinFontPixelSize);
		TheWriter.Write("MaxDistance", MaxDistance);
		TheWriter.Write("MaxAngle", MaxAngle);
		TheWriter.Write("AllowHorizontal", AllowHorizontal);
		TheWriter.Write("AllowVertical", AllowVertical);
		TheWriter.CloseObject();
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterLabel");
		if(MyNode != null){
			// Each field uses its current value as the default, so a missing key leaves it
			// unchanged; when the STPainterLabel node is absent nothing here changes.
			LabelIndex = MyNode.Get("LabelIndex", LabelIndex);
			LabelXOffset = MyNode.Get("LabelXOffset", LabelXOffset);
			LabelYOffset = MyNode.Get("LabelYOffset", LabelYOffset);
			DrawLabels = MyNode.Get("DrawLabels", DrawLabels);
			LabelPosition = (POSITION)MyNode.Get("LabelPosition", LabelPosition);
			MinRefFontSize = MyNode.Get("MinRefFontSize", MinRefFontSize);
			MaxRefFontSize = MyNode.Get("MaxRefFontSize", MaxRefFontSize);
			MinFontPixelSize = MyNode.Get("MinFontPixelSize", MinFontPixelSize);
			MaxDistance = MyNode.Get("MaxDistance", MaxDistance);
			MaxAngle = MyNode.Get("MaxAngle", MaxAngle);
			AllowHorizontal = MyNode.Get("AllowHorizontal", AllowHorizontal);
			AllowVertical = MyNode.Get("AllowVertical", AllowVertical);
		}
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception{
		super.GetProperties(TheSettings);
		// Only non-default DrawLabels, LabelPosition and LabelIndex are listed. SetProperties
		// reads each back with the current value as default, so an omitted entry keeps what the
		// painter already has.
		if(!DrawLabels) TheSettings.Add(STPainterLabel.class, "DrawLabels", DrawLabels);
		if(LabelPosition != POSITION.TOP_RIGHT) TheSettings.Add(STPainterLabel.class, "LabelPosition", LabelPosition.name());
		if(LabelIndex != 0) TheSettings.Add(STPainterLabel.class, "LabelIndex", LabelIndex);
		TheSettings.Add(STPainterLabel.class, "LabelXOffset", LabelXOffset);
		TheSettings.Add(STPainterLabel.class, "LabelYOffset", LabelYOffset);
		
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception{
		String TheContent = "";
		TheContent = super.GetContainedObjectsProperties(TheLevel);
		return TheContent;
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception{
		super.SetProperties(TheSettings);
		DrawLabels = TheSettings.Get(STPainterLabel.class, "DrawLabels", DrawLabels);
		LabelIndex = TheSettings.Get(STPainterLabel.class, "LabelIndex", LabelIndex);
		// The position travels as its constant name; valueOf throws IllegalArgumentException for a
		// name that is not a POSITION constant.
		LabelPosition = POSITION.valueOf(TheSettings.Get(STPainterLabel.class, "LabelPosition", LabelPosition.name()));
		LabelXOffset = TheSettings.Get(STPainterLabel.class, "LabelXOffset", LabelXOffset);
		LabelYOffset = TheSettings.Get(STPainterLabel.class, "LabelYOffset", LabelYOffset);
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName,
									String ContainerClassName,
									String ObjectName,
									String TheString,
									int IndexStart) throws Exception{
		IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		return IndexStart;
	}
		
//-----------------------------------------------------------------------------------------------
	@Override
	public boolean AllowContainer(Class ContainerClass){
		// No container class is accepted.
		return false;
	}

//-----------------------------------------------------------------------------------------------
//	STSetable
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception{

		super.AddMenuItems(ThePopupMenu);
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception{
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
		// The parent is cast to STLayer, which throws for any other non-null parent. Point layers
		// get the point-specific display panel, and every other case, including a null parent,
		// gets the general one.
		STLayer TheLayer = (STLayer)GetParent();
		if(TheLayer instanceof STLayerPoint) TheDialog.AddTabPanel("Display", new STPainterLabelPointPanel(), true);
		else TheDialog.AddTabPanel("Display", new STPainterLabelPanel(), true);
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public Image GetTreeIcon(int HeightInPixels) throws Exception{
		// The icon is built once and reused until ResetTreeIcon clears it, so a later call with a
		// different HeightInPixels returns the cached size.
		if(TheIcon == null){
			// The width is the fixed TREE_ICON_HEIGHT while the height comes from the argument,
			// over a 10 by 10 reference area.
			int WidthInPixels = TREE_ICON_HEIGHT;
			STBounds TheRefBounds = new STBounds(0, 0, 10, -10);
			STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB,
									null,//ColorModel
									STRaster.DATA_TYPE.UINT8,
									TheRefBounds,
									WidthInPixels, HeightInPixels,
									0);
			if(TheRaster != null){
				STView TheView = STToRaster.NewView(TheRaster, GetStyle(), null, false, false);
				if(TheView != null){

					// A clone of the style gets a fixed font size of 12, not in reference units,
					// so the painter's own style keeps its font settings. The letter L is then
					// painted centred at reference point (0, 16).
					STStyle TheStyle = (STStyle)GetStyle().clone();
					TheStyle.SetFontSizeInRefUnits(false);
					TheStyle.SetFontSize(12);
					TheView.SetStyle(TheStyle);
					TheView.PaintLabelWithRefCenter(0, 16, "L", 0);
				}
				// The image is taken even when no view could be made, which gives an unpainted
				// icon; if the raster itself is null the icon stays null.
				TheIcon = TheRaster.GetBufferedImage(false);
			}
		}
		return TheIcon;
	}

//-----------------------------------------------------------------------------------------------
	@Override
	protected void ResetTreeIcon(){
		TheIcon = null;
		super.ResetTreeIcon();
	}

//-----------------------------------------------------------------------------------------------
//  STPainter
	@Override
	public boolean Paints(STPainter.PAINT Type){
		// Claims every paint type.
		return true;
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public boolean IndexIsProtected(int Index){
		boolean Result = false;
		// Only the label column is protected.
		if((Index == LabelIndex)){
			Result = true;
		}
		return Result;
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public boolean ColumnInserted(int Index){
		boolean Error = false;
		// Inserting at or before the label column moves it right: with LabelIndex 3, an insert at
		// 2 or 3 makes it 4, while an insert at 4 leaves it. Always returns false.
		if(Index <= LabelIndex){
			LabelIndex++;
		}
		return Error;
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public boolean ColumnDeleted(int Index){
		boolean Error = false;
		// Deleting at or before the label column moves it left: with LabelIndex 3, deleting column
		// 1 makes it 2, and deleting column 3 itself also makes it 2. Always returns false.
		if(Index <= LabelIndex){
			LabelIndex--;
		}
		return Error;
	}
	
//-----------------------------------------------------------------------------------------------
	@Override
	public void PaintRefPoint(STView TheView, double RefX, double RefY, double RefZ, STTable TheTable, int Row) throws Exception{
		// Initialize runs before any label work so the font-size limits reflect the parent's
		// reference system.
		Initialize();

		STColumn TheLabelColumn = TheTable.GetColumn(GetLabelIndex());
	//get label
		TheLabelColumn.GetStringCell(Row);
		GetLabelPosition();
	}
//-----------------------------------------------------------------------------------------------
	@Override
	public void DrawRefRect(STView TheView, STBounds ThePixelRect, STTable TheTable, int Row) throws Exception{
		Initialize();
		// A null pixel rectangle draws nothing; otherwise the label is centred on the rectangle's
		// centre, converted from pixel to reference coordinates through the view.
		if(ThePixelRect == null) return;
		double CenterPixelX = ThePixelRect.GetCenterX();
		double CenterPixelY = ThePixelRect.GetCenterY();
		double CenterRefX = TheView.GetRefXFromPixelX(CenterPixelX);
		double CenterRefY = TheView.GetRefYFromPixelY(CenterPixelY);
		
		STColumn TheLabelColumn = TheTable.GetColumn(GetLabelIndex());
		String TheLabel = TheLabelColumn.GetStringCell(Row);
		// The label is painted only when the view can measure its reference bounds; the measured
		// bounds are not used further.
		STBounds TheRect = TheView.GetRefBounds(TheLabel);
		if(TheRect != null){
			TheView.PaintLabelWithRefCenter(CenterRefX, CenterRefY, TheLabel, 0);
		}
	}
//-----------------------------------------------------------------------------------------------
	@Override
	public void PaintLayer(STView TheView, STLayer TheLayer) throws Exception{
		Initialize();
		// Vector layers are skipped here. For other layers the painter's style, when it has one,
		// replaces the view's style for the superclass paint, and the previous style is put back
		// afterwards.
		if(!(TheLayer instanceof STLayerVectors)){
			STStyle OldStyle = TheView.GetStyle();
			if(GetStyle() != null) TheView.SetStyle(GetStyle());
			super.PaintLayer(TheView, TheLayer);
			TheView.SetStyle(OldStyle);
		}
	}

//-----------------------------------------------------------------------------------------------
	@Override
	public void SetStyleSetting(STStyleSetting NewStyleSetting) throws Exception{
		ResetLabels();
		super.SetStyleSetting(NewStyleSetting);
	}
	
//-----------------------------------------------------------------------------------------------
	@Override
	public void SetStyle(STStyle.USING_STYLE NewUsingStyle, STStyle New) throws Exception{
		ResetLabels();
		super.SetStyle(NewUsingStyle, New);
	}

//-----------------------------------------------------------------------------------------------
//  STPainterLabel
	public STPainterLabel() throws Exception{
		super();
		// Starts with a custom style with fill and pen switched off; the SetStyle override also
		// calls ResetLabels here.
		SetName("Label Painter");
		STStyle TheStyle = new STStyle();
		TheStyle.SetHasFill(false);
		TheStyle.SetHasPen(false);
		SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
	}

	private void ResetLabels(){
	}
		
//-----------------------------------------------------------------------------------------------
	public boolean GetDrawLabels(){
		return DrawLabels;
	}

//-----------------------------------------------------------------------------------------------
	public void SetDrawLabels(boolean New) throws Exception{
		// Each setter stores the value and then calls RepaintViews so views redraw with it.
		DrawLabels = New;
		RepaintViews();
		ResetLabels();
	}

//-----------------------------------------------------------------------------------------------
	public int GetLabelIndex(){
		return LabelIndex;
	}

//-----------------------------------------------------------------------------------------------
	public void SetLabelIndex(int New) throws Exception{
		LabelIndex = New;
		RepaintViews();
		ResetLabels();
	}

//-----------------------------------------------------------------------------------------------
	public POSITION GetLabelPosition(){
		return LabelPosition;
	}

//-----------------------------------------------------------------------------------------------
	public void SetLabelPosition(POSITION New) throws Exception{
		LabelPosition = New;
		RepaintViews();
		ResetLabels();
	}
  
//-----------------------------------------------------------------------------------------------
	public double GetMinRefFontSize(){
		return MinRefFontSize;
	}
	
//-----------------------------------------------------------------------------------------------
	public void SetMinRefFontSize(double New) throws Exception{
		// When the painter has a parent, a value set here before the first paint is replaced by
		// Initialize.
		MinRefFontSize = New;
		RepaintViews();
	}
  
//----------------------------------------------------------------------------------------------
	public double GetMaxRefFontSize(){
		return MaxRefFontSize;
	}
	
//-----------------------------------------------------------------------------------------------
	public void SetMaxRefFontSize(double New) throws Exception{
		MaxRefFontSize = New;
		RepaintViews();
	}

//-----------------------------------------------------------------------------------------------
	public boolean GetAllowVertical(){
		return AllowVertical;
	}

//-----------------------------------------------------------------------------------------------
	public void SetAllowVertical(boolean New) throws Exception{
		AllowVertical = New;
		RepaintViews();
	}

//-----------------------------------------------------------------------------------------------
	public boolean GetAllowHorizontal(){
		return AllowHorizontal;
	}

//-----------------------------------------------------------------------------------------------
	public void SetAllowHorizontal(boolean New) throws Exception{
		AllowHorizontal = New;
		RepaintViews();
	}

//-----------------------------------------------------------------------------------------------
	public void SetDebuggingFlag(int Which, boolean New){
		DebuggingFlags[Which] = New;
	}

//-----------------------------------------------------------------------------------------------
	public boolean GetDebuggingFlag(int Which){
		return DebuggingFlags[Which];
	}

//-----------------------------------------------------------------------------------------------
}
