package com.ZalviVik.Painter;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STSymbol;
import com.ZalviVik.Symbol.STSymbolLine;
import com.ZalviVik.Symbol.STSymbolMark;
import com.ZalviVik.Symbol.STSymbols;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STArea;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.event.ActionEvent;

public class STPainterSymbol extends STPainter {
	// Data Members
	public enum SIZE_MODE { ONE_SIZE, IN_COLUMN, CHANGES_WITH_VALUES };
	public enum COLOR_MODE { IN_STYLE, IN_COLUMN, COLOR_RAMP };
	// FIXME I think this needs to have a pseudo-inverse RefSize to Current pixels per pixel model, like STLayer
	private STSymbol.TYPE	TheType						= STSymbol.TYPE.MARK;	// Kind of symbol painted: MARK, LINE or FILL
	private STSymbol		TheSymbol					= null;					// Current custom symbol
	
	private int SymbolSizeColumnIndex					= -1;					// column used if SizeMode == IN_COLUMN
	private double SymbolRefSizeMin						= 0.1;					// Size of symbol in relation to the reference area for the minimum value if SizeMode == CHANGES_WITH_VALUES
	private double SymbolRefSizeMax						= 0.25;					// Size of symbol in relation to the reference area for the maximum value if SizeMode == CHANGES_WITH_VALUES
	private SIZE_MODE SizeMode							= SIZE_MODE.ONE_SIZE;	// ONE_SIZE, IN_COLUMN, CHANGES_WITH_VALUES
	private double SymbolRefSize						= 0.1;					// Default Size of symbol in relation to the reference area
	private COLOR_MODE ColorMode						= COLOR_MODE.IN_STYLE;	// IN_STYLE, IN_COLUMN, COLOR_RAMP
	private int ColorColumnIndex						= -1;					// column used if ColorMode == IN_COLUMN
	private STColorRamp TheColorRamp					= null;					// ColorRamp used if ColorMode == COLOR_RAMP

	private SIZE_MODE DepthMode							= SIZE_MODE.ONE_SIZE;	// ONE_SIZE, IN_COLUMN, CHANGES_WITH_VALUES
	private double SymbolRefDepth						= 0.1;					// Default depth of symbol in relation to the reference area
	private int SymbolDepthColumnIndex					= -1;					// column used if DepthMode == IN_COLUMN
	private double SymbolRefDepthMin					= 0.1;					// Depth of symbol for the minimum value if DepthMode == CHANGES_WITH_VALUES
	private double SymbolRefDepthMax					= 0.25;					// Depth of symbol for the maximum value if DepthMode == CHANGES_WITH_VALUES

	private int[][] ThePalette							= null;					// Cached 256 step red, green and blue palette, based on TheColorRamp.
	private Image TheIcon 								= null;
	
	// FIXME need to handle size changes to expand the layer legend 
	// FIXME need to prohibit changes to parents of a painter
	
	// Methods
	private class STPainterListener extends STActionListener {
		// Constructors
		public STPainterListener(STContent NewTarget, STSymbol.TYPE NewType) {
			TheTarget = NewTarget;
			// This assigns the listener's own TheType field, which shadows the painter's field of
			// the same name; the painter's type only changes when ActionPerformed calls SetType.
			TheType = NewType;
		}
			
		// Methods
		public void ActionPerformed(ActionEvent evt) throws Exception {
			SetType(TheType);
			// The clone is what gets inserted into the target, so this listener's painter stays a
			// template; SetType runs first so the clone carries the menu's symbol type.
			STPainter ThePainter = (STPainter)STPainterSymbol.this.clone(); 
			TheTarget.InsertContentAtEnd(ThePainter);
			STSettingsDialog	TheDialog = ThePainter.NewSettingsDialog(TheTarget, true, false);
			TheDialog.setVisible(true);
		}
		
		// Data Members
		private STContent TheTarget 				= null;
		private STSymbol.TYPE TheType				= null;
	}	

	/**
	 * Returns the symbol size for one row. With no size column the default SymbolRefSize is
	 * returned whatever the mode, and ApplyTo is not consulted here.
	 */
	private double GetSymbolRefSize(APPLY_TO ApplyTo, STColumn TheSizeColumn, int RowIndex) throws Exception {
		double SymbolSize = SymbolRefSize;	
		if (TheSizeColumn != null) {
			double Value = TheSizeColumn.GetDoubleCell(RowIndex);
			switch (SizeMode) {
			case ONE_SIZE:
				break;
			case IN_COLUMN:
				SymbolSize = Value;
				break;
			case CHANGES_WITH_VALUES:
				// Scale column value to 0.0 to 1.0 given current min and max
				SymbolSize = (Value-GetMinValue())/(GetMaxValue()-GetMinValue());;
				// Interpolate SymbolSizeMin to SymbolSizeMax based on 0.0 to 1.0 given column size relative to min and max
				SymbolSize = SymbolRefSizeMin+SymbolSize*(SymbolRefSizeMax-SymbolRefSizeMin);
				break;
			default:
				break;
			}
		}
		return SymbolSize;
	}

	/**
	 * Unlike the size, depth only varies per row when ApplyTo is RANGE; every other case returns
	 * SymbolRefDepth.
	 */
	private double GetSymbolRefDepth(APPLY_TO ApplyTo, STColumn TheDepthColumn, int RowIndex) throws Exception {
		double SymbolDepth = SymbolRefDepth;	
		if (ApplyTo == APPLY_TO.RANGE && TheDepthColumn != null) {
			double Value = TheDepthColumn.GetDoubleCell(RowIndex);
			switch (DepthMode) {
			case ONE_SIZE:
				SymbolDepth = SymbolRefDepth;
				break;
			case IN_COLUMN:
				SymbolDepth = Value;
				break;
			case CHANGES_WITH_VALUES:
				// Scale column value to 0.0 to 1.0 given current min and max
				SymbolDepth = (Value-GetMinValue())/(GetMaxValue()-GetMinValue());
				// Interpolate SymbolDepthMin to SymbolDepthMax based on 0.0 to 1.0 given column value relative to min and max
				SymbolDepth = SymbolRefDepthMin+SymbolDepth*(SymbolRefDepthMax-SymbolRefDepthMin);
				break;
			default:
				break;
			}
		}
		return SymbolDepth;
	}

	/**
	 * Returns null when the mode cannot produce a color, for example IN_COLUMN with no table, a
	 * string with neither one nor three fields, or no color ramp. Callers pass that null straight
	 * into the style as the fill color.
	 */
	private Color GetFillColor(STTable TheTable, int Row) throws Exception {
		STColumn TheValueColumn = null;
		Color TheColor = null;
		switch (ColorMode) {
		case IN_STYLE:
			STStyle TheStyle = GetStyle();
			TheColor = TheStyle.GetFillColor();
			break;
		case IN_COLUMN:
			if (TheTable != null) {
				TheValueColumn = TheTable.GetColumn(ColorColumnIndex);
				if (TheValueColumn.GetType() == STColumn.COLUMN_TYPE.INTEGER || TheValueColumn.GetType() == STColumn.COLUMN_TYPE.DOUBLE) {
					// Pure gray color from table using value
					int Value = (int)TheValueColumn.GetDoubleCell(Row);
					TheColor = new Color(Value, Value, Value);
				} else if (TheValueColumn.GetType() == STColumn.COLUMN_TYPE.STRING) {
					String TheColorString = TheValueColumn.GetStringCell(Row);
					String[] Values = TheColorString.split(",");
					if (Values.length == 3) {
						// Assume <Red>,<Green>,<Blue> in three comma delimited fields
						int Red = STStringUtil.ParseInt(Values[0], false);
						int Green = STStringUtil.ParseInt(Values[1], false);
						int Blue = STStringUtil.ParseInt(Values[2], false);
						TheColor = new Color(Red, Green, Blue);
					} else if (Values.length == 1) {
						// Assume single value as pure gray
						int Grey = STStringUtil.ParseInt(Values[0], false);
						TheColor = new Color(Grey, Grey, Grey);
					}
				}
			}
			break;
		case COLOR_RAMP:
			if (TheColorRamp != null) {
				// The palette is built lazily on first use and cached; SetColorRamp clears it, so
				// a ramp changed any other way keeps painting with the old palette.
				if (ThePalette == null) {
					ThePalette = TheColorRamp.GetIntPalette(0, 255, 256);
				}
				if (ThePalette != null) {
					int ValueColumnIndex = GetValueColumnIndex();
					// With no table the index stays 0, so every row gets the ramp's first color.
					int Index = 0;
					if (TheTable != null) {
						TheValueColumn = TheTable.GetColumn(ValueColumnIndex);
						double TheValue = TheValueColumn.GetDoubleCell(Row);
						double MinValue = GetMinValue();
						double MaxValue = GetMaxValue();
						// TheValue currently ranges from MinValue to MaxValue
						TheValue = (TheValue-MinValue)/(MaxValue-MinValue)*256; // convert to range from 0.0 to 256.0
						Index = (int)TheValue;
						if (Index < 0) {
							Index = 0;
						}
						if (Index > 255) {
							Index = 255;
						}
					}
					int Red = ThePalette[0][Index];
					int Green = ThePalette[1][Index];
					int Blue = ThePalette[2][Index];
					TheColor = new Color(Red, Green, Blue);
				}
			}
			break;
		default:
			break;
		}
		return TheColor;	
	}
	
	// Override STBase
	public Object clone() {
		STPainterSymbol TheClone = null;
		try {
			// super.clone is shallow, so the clone shares TheSymbol, TheColorRamp, the cached
			// palette and the icon with this painter. On failure the error is reported and null is
			// returned.
			TheClone = (STPainterSymbol)super.clone();
		} catch (Exception e) {
			STReport.Error(e);
		}
		return TheClone;
	}
	
	// Override STBase
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.ALPHA;
	}
	
	// Override STBase
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		// Fields are written under a child object named after this class; ReadProperties looks for
		// the same name, so renaming the class breaks reading saved files.
		TheWriter.OpenObject(STPainterSymbol.class.getSimpleName());
		TheWriter.Write("TheType", TheType);
		if (TheSymbol != null) {
			TheWriter.WriteObject("TheSymbol", TheSymbol);
		}
		TheWriter.Write("SymbolSizeColumnIndex", SymbolSizeColumnIndex);
		TheWriter.Write("SymbolRefSizeMin", SymbolRefSizeMin);
		TheWriter.Write("SymbolRefSizeMax", SymbolRefSizeMax);
		TheWriter.Write("SizeMode", SizeMode);
		TheWriter.Write("SymbolRefSize", SymbolRefSize);
		TheWriter.Write("ColorMode", ColorMode);
		TheWriter.Write("ColorColumnIndex", ColorColumnIndex);
		TheWriter.WriteObject("TheColorRamp", TheColorRamp);
		TheWriter.Write("DepthMode", DepthMode);
		TheWriter.Write("SymbolRefDepth", SymbolRefDepth);
		TheWriter.Write("SymbolDepthColumnIndex", SymbolDepthColumnIndex);
		TheWriter.Write("SymbolRefDepthMin", SymbolRefDepthMin);
		TheWriter.Write("SymbolRefDepthMax", SymbolRefDepthMax);
		TheWriter.CloseObject();
	}

	// Override STBase
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		// skip to the node for this object
		STJSONReaderNode MyNode = ParentNode.GetChildNode(STPainterSymbol.class.getSimpleName());
		if (MyNode != null) {
			// Every read passes the current value as the default, so a missing key leaves the
			// field as it is, and a missing node leaves the whole object unchanged.
			TheType = (STSymbol.TYPE)MyNode.Get("TheType", TheType);
			TheSymbol = (STSymbol)MyNode.GetObject("TheSymbol", TheSymbol);
			SymbolSizeColumnIndex = MyNode.Get("SymbolSizeColumnIndex", SymbolSizeColumnIndex);
			SymbolRefSizeMin = MyNode.Get("SymbolRefSizeMin", SymbolRefSizeMin);
			SymbolRefSizeMax = MyNode.Get("SymbolRefSizeMax", SymbolRefSizeMax);
			SizeMode = (SIZE_MODE)MyNode.Get("SizeMode", SizeMode);
			SymbolRefSize = MyNode.Get("SymbolRefSize", SymbolRefSize);
			ColorMode = (COLOR_MODE)MyNode.Get("ColorMode", ColorMode);
			ColorColumnIndex = MyNode.Get("ColorColumnIndex", ColorColumnIndex);
			TheColorRamp = (STColorRamp)MyNode.GetObject("TheColorRamp", TheColorRamp);
			DepthMode = (SIZE_MODE)MyNode.Get("DepthMode", DepthMode);
			SymbolRefDepth = MyNode.Get("SymbolRefDepth", SymbolRefDepth);
			SymbolDepthColumnIndex = MyNode.Get("SymbolDepthColumnIndex", SymbolDepthColumnIndex);
			SymbolRefDepthMin = MyNode.Get("SymbolRefDepthMin", SymbolRefDepthMin);
			SymbolRefDepthMax = MyNode.Get("SymbolRefDepthMax", SymbolRefDepthMax);
		}
	}

	// Override STBase
	public void GetProperties(STProperties TheSettings) throws Exception {
		// Class only members must be tested for non-default values when saving
		// because they have no Get/Set methods in the base class.
		if (TheType != STSymbol.TYPE.MARK) {
			TheSettings.Add(STPainterSymbol.class, "TheType", TheType.name());
		}
		if (SizeMode != SIZE_MODE.ONE_SIZE) {
			TheSettings.Add(STPainterSymbol.class, "SizeMode", SizeMode.name());
		}
		if (SymbolSizeColumnIndex != -1) {
			TheSettings.Add(STPainterSymbol.class, "SymbolSizeColumnIndex", SymbolSizeColumnIndex);
		}
		if (SymbolRefSize != 0.1) {
			TheSettings.Add(STPainterSymbol.class, "SymbolRefSize", SymbolRefSize);
		}
		if (SymbolRefSizeMin != 0.1) {
			TheSettings.Add(STPainterSymbol.class, "SymbolRefSizeMin", SymbolRefSizeMin);
		}
		if (SymbolRefSizeMax != 0.25) {
			TheSettings.Add(STPainterSymbol.class, "SymbolRefSizeMax", SymbolRefSizeMax);
		}
		if (ColorMode != COLOR_MODE.IN_STYLE) {
			TheSettings.Add(STPainterSymbol.class, "ColorMode", ColorMode.name());
		}
		if (ColorColumnIndex != -1) {
			TheSettings.Add(STPainterSymbol.class, "ColorColumnIndex", ColorColumnIndex);
		}
	}

	// Override STBase
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {
		String TheContent = "";
		
		TheContent = super.GetContainedObjectsProperties(TheLevel);
		if (TheSymbol != null) {
			TheContent = TheSymbol.WriteToSTX(STPainterSymbol.class, TheContent, TheLevel);
		}
		if (TheColorRamp != null) {
			TheContent = TheColorRamp.WriteToSTX(STPainterSymbol.class, TheContent, TheLevel);
		}
		return TheContent;
	}
	
	// Override STBase
	public void SetProperties(STProperties TheSettings) throws Exception {
		// Class only members, read with their current values as defaults
		String Temp = TheSettings.Get(STPainterSymbol.class, "TheType", TheType.name());
		// valueOf throws IllegalArgumentException if the stored name does not match a current enum
		// constant.
		TheType = STSymbol.TYPE.valueOf(Temp);
		Temp = TheSettings.Get(STPainterSymbol.class, "SizeMode", SizeMode.name());
		SizeMode = SIZE_MODE.valueOf(Temp);
		SymbolSizeColumnIndex = TheSettings.Get(STPainterSymbol.class, "SymbolSizeColumnIndex", SymbolSizeColumnIndex);
		SymbolRefSize = TheSettings.Get(STPainterSymbol.class, "SymbolRefSize", SymbolRefSize);
		SymbolRefSizeMin = TheSettings.Get(STPainterSymbol.class, "SymbolRefSizeMin", SymbolRefSizeMin);
		SymbolRefSizeMax = TheSettings.Get(STPainterSymbol.class, "SymbolRefSizeMax", SymbolRefSizeMax);
		Temp = TheSettings.Get(STPainterSymbol.class, "ColorMode", ColorMode.name());
		ColorMode = COLOR_MODE.valueOf(Temp);
		ColorColumnIndex = TheSettings.Get(STPainterSymbol.class, "ColorColumnIndex", ColorColumnIndex);
		ColorColumnIndex = TheSettings.Get(STPainterSymbol.class, "ColorColumnIndex", ColorColumnIndex);
	}

	// Override STBase
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception {
		// Only contained objects addressed to this class are handled here; everything else goes to
		// the superclass. An unknown contained class under this container leaves IndexStart
		// unmoved.
		if (ContainerClassName.equals(STPainterSymbol.class.getSimpleName())) {
			if (ContainedObjectClassName.equals((STSymbol.class).getSimpleName())) {
				// A new object replaces any existing symbol, and the parent is set before loading.
				TheSymbol = new STSymbol();
				TheSymbol.SetParent(this);
				IndexStart = TheSymbol.LoadFromString(TheString, IndexStart);
			} else if (ContainedObjectClassName.equals(STColorRamp.class.getSimpleName())) {
				TheColorRamp = new STColorRamp();
				TheColorRamp.SetParent(this);
				IndexStart = TheColorRamp.LoadFromString(TheString, IndexStart);
			}
		} else {
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		}
		return IndexStart;
	}

	// Override STContent
	protected void AddMenuItems(Container ThePopupMenu) throws Exception {
		super.AddMenuItems(ThePopupMenu);
	}
	
	// Override STPainter
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		// the common ones
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
		// the custom ones
		TheDialog.AddTabPanel("Display", new STPainterSymbolPanel(), true);
	}

	// Override STObject
	public Image GetTreeIcon(int HeightInPixels) throws Exception {
		// The icon is cached until ResetTreeIcon, so later size requests with a different
		// HeightInPixels get the first rendered size.
		if (TheIcon == null) {
			if (TheSymbol != null) {
				STBounds TheBounds = TheSymbol.GetBounds();
				boolean OldEditing = TheSymbol.GetEditing();
				// Editing is turned off and the first item is given this painter's style only for
				// the render; both are put back afterwards. An exception during the render leaves
				// them changed, because there is no finally block.
				TheSymbol.SetEditing(false);
				STItem TheFirstItem = (STItem)TheSymbol.GetFirstContent(STItem.class, false);
				STStyle OldStyle = TheFirstItem.GetStyle();
				TheFirstItem.SetStyle(GetStyle());
				int Width = TREE_ICON_WIDTH;
				int Height = HeightInPixels;
				if (TheType == STSymbol.TYPE.LINE) {
					// Line symbols get a wider icon so the pattern along the line is visible.
					Width = 64;
				}
				STRaster TheRaster = STToRaster.Paint(TheSymbol, TheBounds, Width, Height, STRaster.PIXEL_TYPE.RGB, null, false);
				TheIcon = TheRaster.GetBufferedImage(false);
				TheFirstItem.SetStyle(OldStyle);
				TheSymbol.SetEditing(OldEditing);
			} else {
				TheIcon = super.GetTreeIcon(HeightInPixels);
			}
		}
		return TheIcon;
	}

	// Override STObject
	protected void ResetTreeIcon() {
		TheIcon = null;
		super.ResetTreeIcon();
	}

	// Override STObject
	public STBounds GetLegendSymbolRefDimensions(STView TheView) throws Exception {
		// Height is negative, so the height used for a row is minus this value, as PaintNode does.
		// Both range cases set the same -40, so having either one or both gives the same height.
		STBounds TheBounds = new STBounds(0, 0, 20, -20);
		if (GetApplyTo() == APPLY_TO.RANGE && ColorMode == COLOR_MODE.COLOR_RAMP) {
			// Make room for the color ramp
			TheBounds.SetHeight(-40);
		}
		if (GetApplyTo() == APPLY_TO.RANGE && SizeMode == SIZE_MODE.CHANGES_WITH_VALUES) {
			// Make room for the min and max symbols
			// FIXME this may need to become a function of the size ratio plus max size
			TheBounds.SetHeight(-40);
		}
		if (TheView != null) {
			STStyle TheStyle = TheView.GetStyle();
			double FontSize = TheStyle.GetFontSize();
			// Sizes are scaled relative to a base of 20. Worked example: with a 10 pt font the
			// width is 20/20*10*1.2 = 12 and a -40 height becomes -40/20*10*2.2 = -44.
			TheBounds.SetWidth(TheBounds.GetWidth()/20*FontSize*1.2);
			TheBounds.SetHeight(TheBounds.GetHeight()/20*FontSize*2.2);
		}
		return TheBounds;
	}
	
	public int PaintNode(STView TheView, double BoundsLeft, int CurrentTop, Font TheTreeFont) throws Exception {
		Graphics2D TheGraphics = TheView.GetGraphics();
		double RefHeight = GetLegendSymbolRefDimensions(TheView).GetHeight();
		int PixelHeight = (int)-RefHeight;
		int CurrentLeft = PaintNodeExpansionBox(TheView, (int)BoundsLeft, CurrentTop);
		
		// This uses the same conditions as GetLegendSymbolRefDimensions, so the taller row is
		// drawn exactly when the extra height was reserved.
		boolean DrawTwoIcons = false;
		if (GetApplyTo() == APPLY_TO.RANGE && ColorMode == COLOR_MODE.COLOR_RAMP) {
			DrawTwoIcons = true;
		}
		if (GetApplyTo() == APPLY_TO.RANGE && SizeMode == SIZE_MODE.CHANGES_WITH_VALUES) {
			DrawTwoIcons = true;
		}
		if (DrawTwoIcons) {
			Image TheImage = GetTreeIcon(PixelHeight); // maybe keep fixed and scale to include min and max and a little space
			if (TheImage != null) {
				TheGraphics.drawImage(TheImage, CurrentLeft, CurrentTop+1, null);
				// The second copy sits 16 pixels lower, and the text starts 22 pixels to the right
				// of the icons.
				TheGraphics.drawImage(TheImage, CurrentLeft, CurrentTop+16+1, null);
				CurrentLeft = CurrentLeft+22;
			}

			STStyle TheStyle = TheView.GetStyle();
			double TheTextHeight = TheStyle.GetFontSize();

			String TheText = GetName();
			if (TheText != null) {
				int TheTextWidth = GetNameWidthInPixels();
				if (TheTextWidth == -1) {
					SetupNameWidth(TheGraphics, this, TheTreeFont);
					TheTextWidth = GetNameWidthInPixels();
				}
				if (GetSelected()) {
					TheGraphics.setColor(Color.BLACK);
					TheGraphics.fillRect(CurrentLeft, CurrentTop+1, TheTextWidth+1, PixelHeight+1);
					TheGraphics.setColor(Color.WHITE);
				} else {
					TheGraphics.setColor(Color.BLACK);
				}
				// The min and max values are drawn on two lines instead of the name; the name is
				// only checked for null and used to size the selection box.
				String MinText =  Double.toString(GetMinValue());
				String MaxText = Double.toString(GetMaxValue());
				TheGraphics.drawString(MinText, CurrentLeft, (int)(CurrentTop+TheTextHeight-2));
				TheGraphics.drawString(MaxText, CurrentLeft, (int)(CurrentTop+TheTextHeight*2-2));
				TheGraphics.setColor(Color.BLACK);
			}
			CurrentTop += PixelHeight;
			PaintNodeLocks(TheView, CurrentLeft, CurrentTop, PixelHeight);
		} else {
			// just use existing code and the tree icon
			CurrentTop = super.PaintNode(TheView, BoundsLeft, CurrentTop, TheTreeFont);
		}
		return CurrentTop;
	}

	// Overide STContent
	public boolean AllowContainer(Class ContainerClass) {
		boolean Result = false;
		// This painter can only be placed under vector layers or their subclasses.
		if (STLayerVectors.class.isAssignableFrom(ContainerClass)) {
			Result = true;
		}
		return Result;
	}

	// Override STPainter
	public void AddMyMenuItemsToTargetsMenu(Container TheMenu, STContent TheTarget) {
		STPainterListener TheMenuListener = null;
		String Phase = GetPhase().GetPostfix();
		if (TheTarget instanceof STLayerPoint) {
			TheMenuListener = new STPainterListener(TheTarget, STSymbol.TYPE.MARK);
			STSystemUtil.AddMenuItem(TheMenu, "", "Mark Symbol..." + Phase, TheMenuListener);
		} else if (TheTarget instanceof STLayerRegions) {
			STLayerRegions TheLayer = (STLayerRegions)TheTarget;
			TheMenuListener = new STPainterListener(TheTarget, STSymbol.TYPE.FILL);
			STSystemUtil.AddMenuItem(TheMenu, "", "Fill Symbol..." + Phase, TheMenuListener);
			TheMenuListener = new STPainterListener(TheTarget, STSymbol.TYPE.LINE);
			STSystemUtil.AddMenuItem(TheMenu, "", "Line Symbol..." +Phase, TheMenuListener);
		}
	}

	/**
	 * FILL painters only fill shapes. Every other type draws lines and paints points, and
	 * DrawRefLines turns lines into points for MARK.
	 */
	public boolean Paints(PAINT Type) {	
		boolean Result = false;
		switch (TheType) {
		case FILL:
			if (Type == PAINT.FILL_REF_SHAPE) {
				Result = true;
			}
			break;
		case LINE:
		case MARK:
		default:
			if (Type == PAINT.DRAWS_REF_LINES) {
				Result = true;
			}
			if (Type == PAINT.PAINT_REF_POINT) {
				Result = true;
			}
			break;
		}
		return Result;
	}
	
	/**
	 * Setting both ends to the same value makes CHANGES_WITH_VALUES yield a constant size.
	 * SymbolRefSize itself is not changed here.
	 */
	public void SetMarkSize(double New) {
		SymbolRefSizeMin = New;
		SymbolRefSizeMax = New;
	}

	public void SetStyle(STStyle.USING_STYLE NewUsing, STStyle New) throws Exception {
		if (New == null) {
			New = new STStyle();
		}
		// A fill symbol is put into the style, so the style carries the pattern; the tree icon is
		// reset because the style affects its rendering.
		if (TheType == STSymbol.TYPE.FILL && TheSymbol != null) {
			New.SetSymbol(TheSymbol);
		}
		super.SetStyle(NewUsing, New);
		ResetTreeIcon();
	}
	
	public void PaintRefPoint(STView TheView, double RefX, double RefY, double RefZ, STTable TheTable, int Row) throws Exception {
		// Local variables
		STColumn TheValueColumn = null;
		double TempSymbolRefSize = SymbolRefSize;
		// Get the minumum reference size of the mark based on how apply to and the selected symbol size
		// Actual pixel size will be > value along the x and y based on the current view scale
		// Use default symbol size if no table or no way to do the symbol size in column
		// CHeck range values
		boolean DoDrawing = true;
		if (TheTable != null) {
			STColumn TheSizeColumn = TheTable.GetColumn(SymbolSizeColumnIndex);
			TempSymbolRefSize = GetSymbolRefSize(GetApplyTo(), TheSizeColumn, Row);
			TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
			DoDrawing = CheckPainting(TheValueColumn, Row);
		}
		if (DoDrawing) {
			// Find the color to use based on color mode
			Color TheNewColor = GetFillColor(TheTable, Row);
			STView.TARGET TheTarget = TheView.GetTarget();
			// The target is switched to RASTER only while painting and restored at the end; an
			// exception in between leaves it switched.
			TheView.SetTarget(STView.TARGET.RASTER);

			if (TheSymbol != null) {
				// Only mark symbols are painted here; any other symbol type draws nothing for a
				// point.
				if (TheSymbol instanceof STSymbolMark) {
					STSymbolMark TheMark = (STSymbolMark)TheSymbol;
					STBounds TheMarkExtent = TheMark.GetExtent(); // TODO cache some of this some day to optimize slow paint speed 
					double MarkHotSpotRefX = TheMark.GetHotSpotRefX();
					double MarkHotSpotRefY = TheMark.GetHotSpotRefY();
					STStyle OldStyle = TheView.GetStyle();
					TheView.SetStyle(GetStyle());
					// The symbol is shifted by its hot spot so that the hot spot, not the symbol
					// origin, lands on the point.
					TheSymbol.PaintScaledFromRef(TheView, RefX-MarkHotSpotRefX, RefY-MarkHotSpotRefY, RefZ, TempSymbolRefSize);
					TheView.SetStyle(OldStyle);
				}
			} else {
				// Use the builtin mark painting and this objects style, swapping in a new color based on the mode.
				STStyle TheStyle = GetStyle();
				if (TheStyle == null) {
					int i=12;
				}
				Color TheOldColor = TheStyle.GetFillColor();
				// The shared style's fill color is swapped for this row and restored afterwards,
				// because the view paints with its own style object and not a copy.
				TheStyle.SetFillColor(TheNewColor);
				STStyle TheOldStyle = TheView.GetStyle();
				// View class will use it's style not our stored copy of the color
				TheView.SetStyle(TheStyle); 
				double HalfSize = TempSymbolRefSize/2.0;
				TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, TempSymbolRefSize, RefX, RefY, RefZ);
				TheStyle.SetFillColor(TheOldColor);
				TheView.SetStyle(TheOldStyle);
			}
			TheView.SetTarget(TheTarget);
		}
	}

	public void FillRefRegion(STView TheView, STArea TheRefBorder, STTable TheTable, int RowIndex) throws Exception {
		// Local variables
		STColumn TheValueColumn = null;
		double LocalSymbolRefSize = SymbolRefSize;
		// Use default symbol size if no table or no way to do the symbol size in column
		// CHeck range values
		boolean DoDrawing = true;
		// A border with subareas is only a container; each non-null subarea is filled on its own
		// with the same row.
		if (TheRefBorder.GetMaxSubareas() > 0) {
			// It is not drawable area so deal with the sub areas recursively
			for (int i=0; i<TheRefBorder.GetMaxSubareas(); i++) {
				STArea TheArea = TheRefBorder.GetSubarea(i);
				if (TheArea != null) {
					FillRefRegion(TheView, TheArea, TheTable, RowIndex);
				}
			}
		} else {
			if (TheTable != null) {
				TheValueColumn = TheTable.GetColumn(SymbolSizeColumnIndex);
				LocalSymbolRefSize = GetSymbolRefSize(GetApplyTo(), TheValueColumn, RowIndex);
				TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
				DoDrawing = CheckPainting(TheValueColumn, RowIndex);
			}
			if (DoDrawing) {
				// Find the color to use based on color mode
				Color TheNewColor = GetFillColor(TheTable, RowIndex);
				STView.TARGET TheTarget = TheView.GetTarget();
				TheView.SetTarget(STView.TARGET.RASTER);

				if (TheSymbol != null) {
					// at this point we KNOW the symbol is a fill symbol
					// Set color of first fill item since the symbol is "transparent"
					Color TheOldFirstItemColor = null;
					STItem TheFirstItem = (STItem)TheSymbol.GetFirstContent(STItem.class, false);
					STStyle Temp = TheFirstItem.GetStyle();
					TheOldFirstItemColor = Temp.GetFillColor();
					Temp.SetFillColor(TheNewColor);
					// get the bounds
					STBounds TheBorderBounds = TheRefBorder.GetBounds();
					// Debug draw border bounds
					TheView.DrawRefBounds(TheBorderBounds);
					// get reference point
					double RefXCenter = (TheBorderBounds.GetCenterX());
					double RefYCenter = (TheBorderBounds.GetCenterY());
					double BorderX = TheBorderBounds.GetXMin();
					double BorderY = TheBorderBounds.GetYMax();
					// compute the x and y of symbol scale as a function of the bounds and size hint
					STBounds SymbolBounds = TheSymbol.GetExtent();
					double SymbolWidth = SymbolBounds.GetWidth()*LocalSymbolRefSize;
					double SymbolHeight = SymbolBounds.GetHeight()*LocalSymbolRefSize;
					// create the repeating texture using bounds, symbol bounds, size hint, and scale extent
					// TODO: make derived table based STLayerRegions and buttons/menus to sort/filter into final forms
					// Also need key to know which kinds of layers are paintable (1-N), labelable (1-N)
					int NumColumns = (int)(TheBorderBounds.GetWidth()/SymbolWidth)+2;
					int NumRows = (int)(TheBorderBounds.GetHeight()/SymbolHeight)+2;

					Shape OldClip = TheView.SetupRefClip(TheRefBorder);
					
					// TODO rotate it
					STStyle OldStyle = TheView.GetStyle();
					TheView.SetStyle(GetStyle());
					for (int Row=0; Row<NumRows; Row++) {
						for (int Column=0; Column<NumColumns; Column++) {
							double RefX = BorderX+Column*SymbolWidth;
							// Tiling starts at the top-left corner (XMin, YMax) and steps down by
							// adding the height, which assumes the symbol height is negative like
							// other reference heights here.
							double RefY = BorderY+Row*SymbolHeight;
							TheSymbol.PaintScaledFromRef(TheView, RefX, RefY, 0, LocalSymbolRefSize);
						}
					}
					TheView.RestoreClip(OldClip);
					TheView.SetStyle(OldStyle);
					Temp.SetFillColor(TheOldFirstItemColor);
				} else {
					// Use the fill and this objects style, swapping in a new color based on the mode.
					STStyle TheStyle = GetStyle();
					Color TheOldColor = TheStyle.GetFillColor();
					TheStyle.SetFillColor(TheNewColor);
					STStyle TheOldStyle = TheView.GetStyle();
					// View class will use it's style not our stored copy of the color
					TheView.SetStyle(TheStyle);
					TheView.FillRefArea(TheRefBorder);
					TheStyle.SetFillColor(TheOldColor);
					TheView.SetStyle(TheOldStyle);
				}
				TheView.SetTarget(TheTarget);
			}
		}
	}

	public void DrawRefLines(STView TheView, double[][] Lines_RefXs, double[][] Lines_RefYs, double[][] Lines_RefZs, int[] NumPointsArray, STTable TheTable, int TableRow, boolean Closed) throws Exception {
		// Local variables
		STColumn TheValueColumn = null;
		double Symbol_SceneRefSize = 1.0;
		if (TheSymbol == null) {
			super.DrawRefLines(TheView, Lines_RefXs, Lines_RefYs, Lines_RefZs, NumPointsArray, TheTable, TableRow, Closed);
		} else {
			if (TheType == STSymbol.TYPE.LINE) {
				if (!(TheSymbol instanceof STSymbolLine)) {
					// A LINE painter whose stored symbol is not a line symbol cannot be drawn, so
					// it fails loudly here.
					throw new Exception("whoops, old symbol class");
				}
				STSymbolLine TheLineSymbol = (STSymbolLine)TheSymbol;
				if (TheTable != null) {
					TheValueColumn = TheTable.GetColumn(SymbolSizeColumnIndex);
					Symbol_SceneRefSize = GetSymbolRefSize(GetApplyTo(), TheValueColumn, TableRow);
				}
				for (int LinesIndex=0; LinesIndex<Lines_RefXs.length; LinesIndex++) {
					double[] Line_SceneRefXs = Lines_RefXs[LinesIndex];
					double[] Line_SceneRefYs = Lines_RefYs[LinesIndex];
					int NumPoints = NumPointsArray[LinesIndex];
					if (Line_SceneRefXs != null) {
						TheLineSymbol.PaintSymbol(TheView, Line_SceneRefXs, Line_SceneRefYs, Symbol_SceneRefSize);
					}
				}
			} else if (TheType == STSymbol.TYPE.MARK) {
				double X1 = 0;
				double Y1 = 0;
				double Z1 = 0;
				double X2 = 0;
				double Y2 = 0;
				double Z2 = 0;
				double[] RefXs = null, RefYs = null, RefZs = null;
				int Index = 0, NumPoints = 0;
				// Mark painters use the middle point of the line to paint a single point
				for (int Row=0; Row<Lines_RefXs.length; Row++) {
					RefXs = Lines_RefXs[Row];
					RefYs = Lines_RefYs[Row];
					if (Lines_RefZs != null) {
						RefZs = Lines_RefZs[Row];
					}
					NumPoints = NumPointsArray[Row];
					if (RefXs != null) {
						// Paint as points for now
						Index = (NumPoints-1)/2;
						X1 = RefXs[Index];
						Y1 = RefYs[Index];
						X2 = RefXs[Index+1];
						Y2 = RefYs[Index+1];
						if (RefZs != null) {
							Z1 = RefZs[Index];
							Z2 = RefZs[Index+1];
						}
						PaintRefPoint(TheView, X1, Y1, Z1, TheTable, TableRow);
					}
				}
			}
		}
	}

	private double GetSegmentAngle(STView TheView, double[] RefXs, double[] RefYs, int Index) throws Exception {
		double PixelX, PixelY, NextPixelX, NextPixelY, Angle;
		int NextIndex = Index+1;
		// At the last vertex the segment ending there is used instead, so at least two points are
		// required.
		if (NextIndex >= RefXs.length) {
			NextIndex = Index;
			Index = Index-1;
		}

		PixelX = TheView.GetPixelXFromRefX(RefXs[Index]);
		PixelY = TheView.GetPixelYFromRefY(RefYs[Index]);
		NextPixelX = TheView.GetPixelXFromRefX(RefXs[NextIndex]);
		NextPixelY = TheView.GetPixelYFromRefY(RefYs[NextIndex]);

		// Angle will be measure counter clockwise from north (left) to south (right)
		Angle = STGeometryUtil.FindLineAngle(PixelX, PixelY, NextPixelX, NextPixelY);
		// Convert to angle cw from south (right) to north (left)
		Angle = 90.0-Angle;
		// Convert south right angle degrees to radians
		Angle = Angle*Math.PI/180.0;
		return Angle;
	}

	// Override STPainter
	public Object[] GetSymbols() throws Exception {
		// The array is sized from and filled with the project's symbols of this painter's type.
		STSymbols TheSymbols = STApp.GetProject().GetSymbols(TheType);
		int NumContent = TheSymbols.GetNumContent(STSymbol.class, false);
		Object[] TheArray = new Object[NumContent];
		int Index = 0;
		for (STContent Temp= TheSymbols.LockFirstContent(-1, false, STSymbol.class, false); Temp != null; Temp = TheSymbols.LockNextContent(Temp, -1, false, STSymbol.class, false)) {
			try {
				TheArray[Index++] = Temp;
			} finally {
				// Each content is locked by the iterator and must be unlocked even if the store
				// fails.
				Temp.Unlock(false);
			}	
		}
		return TheArray;
	}
	
	// Override STPainter
	public void SetSymbol(Object New) {
		TheSymbol = (STSymbol)New;
		RepaintTree();
	}
	
	// Override STPainter
	public Object GetSymbol() {
		return TheSymbol;
	}
	
	// Constructors
	public STPainterSymbol() throws Exception {
		super();
		SetName("Symbol Painter");
		SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle());
	}
	
	// Get/Set
	public void SetType(STSymbol.TYPE New) {
		TheType = New;
		RepaintTree();
	}
	public STSymbol.TYPE GetType() {
		return TheType;
	}
	public SIZE_MODE GetSizeMode() {
		return SizeMode;
	}
	public void SetSizeMode(SIZE_MODE New) {
		SizeMode = New;
	}
	public int GetSymbolSizeColumnIndex() {
		return SymbolSizeColumnIndex;
	}
	public void SetSymbolSizeColumnIndex(int New) {
		SymbolSizeColumnIndex = New;
	}
	public double GetSymbolSize() {
		return SymbolRefSize;
	}
	public void SetSymbolSize(double New) {
		SymbolRefSize = New;
	}
	public double GetSymbolSizeMin() {
		return SymbolRefSizeMin;
	}
	public void SetSymbolSizeMin(double New) {
		SymbolRefSizeMin = New;
	}
	public double GetSymbolSizeMax() {
		return SymbolRefSizeMax;
	}
	public void SetSymbolSizeMax(double New) {
		SymbolRefSizeMax = New;
	}
	public SIZE_MODE GetDepthMode() {
		return DepthMode;
	}
	public void SetDepthMode(SIZE_MODE New) {
		DepthMode = New;
	}
	public int GetSymbolDepthColumnIndex() {
		return SymbolDepthColumnIndex;
	}
	public void SetSymbolDepthColumnIndex(int New) {
		SymbolDepthColumnIndex = New;
	}
	public double GetSymbolDepth() {
		return SymbolRefDepth;
	}
	public void SetSymbolDepth(double New) {
		SymbolRefDepth = New;
	}
	public double GetSymbolDepthMin() {
		return SymbolRefDepthMin;
	}
	public void SetSymbolDepthMin(double New) {
		SymbolRefDepthMin = New;
	}
	public double GetSymbolDepthMax() {
		return SymbolRefDepthMax;
	}
	public void SetSymbolDepthMax(double New) {
		SymbolRefDepthMax = New;
	}
	public COLOR_MODE GetColorMode() {
		return ColorMode;
	}
	public void SetColorMode(COLOR_MODE New) {
		ColorMode = New;
	}
	public int GetColorColumnIndex() {
		return ColorColumnIndex;
	}
	public void SetColorColumnIndex(int New) {
		ColorColumnIndex = New;
	}
	public STColorRamp GetColorRamp() {
		return TheColorRamp;
	}
	public void SetColorRamp(STColorRamp New) {
		// The cached palette is cleared first so that the next fill builds it from the new ramp.
		ThePalette = null;
		TheColorRamp = New;
		RepaintTree();
	}
}
