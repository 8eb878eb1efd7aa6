package com.ZalviVik.Painter;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STColorRampControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STSymbol;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Vector.STArea;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;

/**
 * Painter for vector layers. It colors each feature by where its attribute value lies between a
 * min and a max value, through a 256-entry palette built from a color ramp. It also sizes point
 * marks and line widths between SizeMin and SizeMax.
 */
public class STPainterRange extends STPainter
{
  /**
   * Display tab. It edits the attribute column, the value and size ranges, the stop flags, the
   * ramp and, for point layers, the mark and its size units. Its fields stay null until
   * SetSettingsToUI builds the controls.
   */
  private class MySettingsPanel extends STControlPanel
  {
    private STColorRampControl TheColorRampControl;
    private STComboBoxControl MarkComboBox;
    private STComboBoxControl MarkSizeUnitsComboBox;
    private STTextFieldControl ValueMinTextField;
    private STTextFieldControl ValueMaxTextField;
    private STTextFieldControl SizeMinTextField;
    private STTextFieldControl SizeMaxTextField;
    private STCheckBoxControl StopAtMinCheckBox;
    private STCheckBoxControl StopAtMaxCheckBox;
    private STTableColumnControl ColumnControl;

    // CONSTRUCTORS, DESTRUCTORS, AND CLEANUP
    // CONSTRUCTORS, DESTRUCTORS, AND CLEANUP
    public MySettingsPanel()
      throws Exception
    {
      TheColorRampControl = null;
      MarkComboBox = null;
      MarkSizeUnitsComboBox = null;
      ValueMinTextField = null;
      ValueMaxTextField = null;
      SizeMinTextField = null;
      SizeMaxTextField = null;
      StopAtMinCheckBox = null;
      StopAtMaxCheckBox = null;
      ColumnControl = null;    
    
    }// end FUNCTION MySettingsPanel
    
    // SET UI TO SETTINGS
    // SET UI TO SETTINGS
    @Override
    public void SetSettingsToUI()
      throws Exception
    {
      STLayer TheLayer;
      STTable TheTable;

      boolean IsPointLayer;


      // Without a parent layer the output host is used. Either way the result is treated as a
      // layer, and its table is read next.
      TheLayer = GetParentLayer();
      if (TheLayer == null)
      {
        TheLayer = (STLayer)GetOutputHost();
      }// end IF

      // ATTRIBUTE
      TheTable = TheLayer.GetTable();
      ColumnControl = AddTableColumnControl(
        "Attribute:",
        TheTable,
        GetValueColumnIndex()
      );
      // Choosing another attribute refills the value range with that column's min and max. The
      // listener reads ValueMinTextField and ValueMaxTextField, which are assigned further down
      // this method.
      ColumnControl.AddActionListener(
        new STActionListener()
        {
          @Override
          public void ActionPerformed(ActionEvent evt)
            throws Exception
          {
            STLayer TheLayer;
            STTable TheTable;
            STColumn TheColumn;


            TheLayer = GetParentLayer();
            if (TheLayer == null)
            {
              TheLayer = (STLayer)GetOutputHost();
            }// end IF
            TheTable = TheLayer.GetTable();
            if (TheTable != null)
            {
              TheColumn = TheTable.GetColumn(ColumnControl.GetSelectedIndex());
              if (TheColumn != null)
              {
                double[] MinMax;
                MinMax = TheColumn.GetMinMax();
                ValueMinTextField.SetDouble(MinMax[0]);
                ValueMaxTextField.SetDouble(MinMax[1]);
              }// end IF
            }// end IF

          }// end FUNCTION ActionPerformed
        }// end CLASS STActionListener
      );

      // MINIMUM VALUE
      ValueMinTextField = AddTextFieldControl(
        "Value Min:",
        GetMinValue()
      );

      // MAXIMUM VALUE
      ValueMaxTextField = AddTextFieldControl(
        "Value Max",
        GetMaxValue()
      );

      // MINIMUM SIZE
      SizeMinTextField = AddTextFieldControl(
        "Size Min:",
        SizeMin
      );

      // MAXIMUM SIZE
      SizeMaxTextField = AddTextFieldControl(
        "Size Max:",
        SizeMax
      );

      // STOP AT MINIMUM VALUE BOOLEAN
      StopAtMinCheckBox = AddCheckBoxControl(
        "Stop At Min",
        StopAtMin
      );

      // STOP AT MAXIMUM VALUE BOOLEAN
      StopAtMaxCheckBox = AddCheckBoxControl(
        "Stop At Max",
        StopAtMax
      );

      // COLOR RAMP
      TheColorRampControl = AddColorRampControl(
        "Color Ramp:",
        TheColorRamp
      );

      
      // MARK
      // MARK
      IsPointLayer = false;
      // Point layers, and region layers of point type, get the mark controls. GetSettingsFromUI
      // reads those controls under the same test, so the two tests have to agree or MarkComboBox
      // is read while still null.
      if (TheLayer instanceof STLayerPoint)
      {
        IsPointLayer = true;
      }// end IF
      else if (    TheLayer instanceof STLayerRegions){
        STLayerRegions TempRegionLayer;
        STRegion.TYPE TheRegionType;

        TempRegionLayer = (STLayerRegions) TheLayer;
        TheRegionType = TempRegionLayer.GetRegionType();
        if (TheRegionType == STRegion.TYPE.POINTS){
          IsPointLayer = true;
        }// end IF

      }// end IF

      if (IsPointLayer)
      {
        MarkComboBox = AddComboBoxControl(
          "Mark:",
          STPolyUtil.MARK_TYPE.values(),
          GetSymbol()
        );
        
        // SIZE UNITS
        MarkSizeUnitsComboBox = AddComboBoxControl(
          "Size Units:",
          SIZE_UNITS.values(),
          GetMarkSizeUnits()
        );
      }// end IF
      UpdateBounds();

      return;
    }// end FUNCTION SetSettingsToUI


    // GET UI TO SETTINGS
    // GET UI TO SETTINGS
    @Override
    public void GetSettingsFromUI()
      throws Exception
    {
      STLayer TheLayer;


      SetValueColumnIndex(ColumnControl.GetSelectedIndex());
      SetMinValue(ValueMinTextField.GetDouble());
      SetMaxValue(ValueMaxTextField.GetDouble());
      SizeMin = SizeMinTextField.GetDouble();
      SizeMax = SizeMaxTextField.GetDouble();
      StopAtMin = StopAtMinCheckBox.GetSelected();
      StopAtMax = StopAtMaxCheckBox.GetSelected();
      TheColorRamp = TheColorRampControl.GetSelectedColorRamp();
      // Dropping the palette makes the next GetColor rebuild it from the chosen ramp.
      ThePalette = null;


      // MARK
      TheLayer = (STLayer)GetParent();
      boolean IsPointLayer = false;
      if (TheLayer instanceof STLayerPoint)
      {
        IsPointLayer = true;
      }// end IF
      else if (TheLayer instanceof STLayerRegions)
      {
        STLayerRegions TempRegionLayer = (STLayerRegions) TheLayer;
        STRegion.TYPE TheRegionType = TempRegionLayer.GetRegionType();
        if (TheRegionType == STRegion.TYPE.POINTS)
        {
          IsPointLayer = true;
        } // end IF
      }// end IF

      if (IsPointLayer){
        SetSymbol((STPolyUtil.MARK_TYPE)MarkComboBox.GetSelectedItem());
        SetMarkSizeUnits((SIZE_UNITS)MarkSizeUnitsComboBox.GetSelectedItem());
      }// end IF
      return;
    }// end FUNCTION GetSettingsFromUI
    
  }// end SUB-CLASS MySettingsPanel

  
  
  
  
  private double SizeMin;
  private double SizeMax;
  private boolean StopAtMin;
  private boolean StopAtMax;
  private STColorRamp TheColorRamp;
  private int[][] ThePalette;
  private Image TheIcon;


  
  /**
   * Gives the color for one row. The value is scaled so that MinValue maps to index 0 and MaxValue
   * to 256. Example: with min 0, max 100 and a value of 50, the index is 128. Returns null when
   * there is no ramp, or when the index falls outside 0..255 and the matching stop flag is set.
   * Callers then skip the feature.
   */
  private Color GetColor(
    STTable TheTable,
    int Row
  )
    throws Exception
  {
    STColumn TheValueColumn;
    Color TheColor;


    int Index;
    double MinValue;
    double MaxValue;
    double TheValue;

    
    TheValueColumn = null;
    TheColor = null;
    if (TheColorRamp != null){
      // The palette is built once per ramp, with 256 entries spanning 0 to 255. SetColorRamp,
      // GetSettingsFromUI and clone clear it so it follows the current ramp.
      if (ThePalette == null){
        ThePalette = TheColorRamp.GetIntPalette(0, 255, 256);
      }// end IF

      if (ThePalette != null){
        // -1 stands for no usable value: no table, no column, or a zero-width range. It then
        // behaves like a value below the minimum.
        Index = -1;
        if (TheTable != null){
          TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
          if (TheValueColumn != null){
            TheValue = TheValueColumn.GetDoubleCell(Row);
            MinValue = GetMinValue();
            MaxValue = GetMaxValue();
            if (MaxValue != MinValue){
              TheValue = ((TheValue - MinValue) / (MaxValue - MinValue)) * 256.0;
              Index = (int)TheValue;
            }// end IF
          }// end IF
        }// end IF
        
        // An out-of-range index clamps to the end color unless stopping is on. With stopping on,
        // the row gets no color.
        if ((Index < 0) && (StopAtMin == false)){
          Index = 0;
        }// end IF
        if ((Index > 255) && (StopAtMax == false)){
          Index = 255;
        }// end IF
        if ((Index >= 0) && (Index <= 255)){
          // Palette rows are red, green and blue, each indexed by entry.
          int Red = ThePalette[0][Index];
          int Green = ThePalette[1][Index];
          int Blue = ThePalette[2][Index];
          TheColor = new Color(Red, Green, Blue);
        }// end IF
      }// end IF
    }// end IF
    return TheColor;
  }// end FUNCTION GetColor
  
  
  
  
  /**
   * Gives the size for one row by linear interpolation between SizeMin and SizeMax. The result is
   * not clamped, so values outside the range extrapolate. Example: with a range of 0..10, sizes
   * 0.1..0.25 and a value of 5, the size is 0.175. A missing table or column, or an equal min and
   * max, gives SizeMin.
   */
  private double GetSize(
    STTable TheTable,
    int Row
   )
    throws Exception
  {
    double Size;
    STColumn TheValueColumn;
    
    
    Size = SizeMin;
    double TheValue = 0.0;
    double MinValue;
    double MaxValue;
    
    
    TheValueColumn = null;
    if (TheTable != null){
      TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
      if (TheValueColumn != null){
        TheValue = TheValueColumn.GetDoubleCell(Row);
        MinValue = GetMinValue();
        MaxValue = GetMaxValue();
        if (MinValue != MaxValue){
          TheValue = (TheValue - MinValue) / (MaxValue - MinValue);
          Size = (TheValue) * (SizeMax - SizeMin) + SizeMin;
        }// end IF
      }// end IF
    }// end IF

    return Size;
  }// end FUNCTION GetSize

  
  
  
  // CLONE
  // CLONE
  @Override
  public Object clone()
  {
    STPainterRange TheClone;

    
    
    TheClone = null;
    try{
      // The ramp is copied so the two painters can change ramps separately. Palette and icon are
      // cleared so the clone rebuilds them from its own ramp.
      TheClone = (STPainterRange)super.clone();
      
      // COLOR RAMP
      if (TheColorRamp != null){
        TheClone.TheColorRamp = (STColorRamp)TheColorRamp.clone();
      }// end IF
      
      // ZERO OTHER STUFF
      TheClone.ThePalette = null;
      TheClone.TheIcon = null;
    }// end TRY
    catch(Exception e){
      // If super.clone failed, the error is reported and null is returned.
      STReport.Error(e);
    }// end CATCH
    
    return TheClone;
  }// end FUNCTION clone
  
  

  
  
  
  
  // PUBLIC GET PHASE
  // PUBLIC GET PHASE
  @Override
  public STBase.PHASE GetPhase(){
    return STBase.PHASE.ALPHA;
  }// end FUNCTION GetPhase

  
  
  
  
  
  // WRITE PROPERTIES
  // WRITE PROPERTIES
  @Override  public void WriteProperties(
    STJSONWriter TheWriter
  )
    throws Exception
  {

    super.WriteProperties(TheWriter);

    // These keys must match the ones read in ReadProperties.
    TheWriter.OpenObject("STPainterRange");
    
    TheWriter.Write("SizeMin", SizeMin);
    TheWriter.Write("SizeMax", SizeMax);
    TheWriter.Write("StopAtMin", StopAtMin);
    TheWriter.Write("StopAtMax", StopAtMax);

    TheWriter.Write("TheColorRamp", TheColorRamp);

    TheWriter.CloseObject();
    
    return;
  }// end FUNCTION WriteProperties
  
  
  
  
  // READ PROPERTIES
  // READ PROPERTIES
  @Override
  public void ReadProperties(
    STJSONReaderNode ParentNode
  )
    throws Exception
  {
    STJSONReaderNode MyNode;


    super.ReadProperties(ParentNode);
          
    // A missing node or key keeps the current value.
    MyNode = ParentNode.GetChildNode("STPainterRange");
    if (MyNode != null) {
      SizeMin = MyNode.Get("SizeMin", SizeMin);
      SizeMax = MyNode.Get("SizeMax", SizeMax);
      StopAtMin = MyNode.Get("StopAtMin", StopAtMin);
      StopAtMax = MyNode.Get("StopAtMax", StopAtMax);
      
      TheColorRamp = (STColorRamp)MyNode.GetObject("TheColorRamp", TheColorRamp);
    }// end IF
    
    return;
  }// end FUNCTION ReadProperties
  
  
  
  
  // PUBLIC GET PROPERTIES
  // PUBLIC GET PROPERTIES
  @Override
  public void GetProperties(STProperties TheSettings)
    throws Exception
  {
    
    
    return;
  }// end FUNCTION GetProperties
  
  
  
  
  
  
  // GET CONTAINED OBJECTS PROPERTIES
  // GET CONTAINED OBJECTS PROPERTIES
  @Override
  public String GetContainedObjectsProperties(int TheLevel) 
    throws Exception
  {
    String TheContent;
    
    
    TheContent = "";
    TheContent = super.GetContainedObjectsProperties(TheLevel);
    
    if (TheColorRamp != null){
      TheContent = TheColorRamp.WriteToSTX(STPainterRange.class, TheContent, TheLevel);
    }// end IF
    
    return TheContent;
  }// end FUNCTION GetContainedObjectsProperties
  
  
  
  
  
  // PUBLIC SET PROPERTIES
  // PUBLIC SET PROPERTIES
  @Override
  public void SetProperties(STProperties TheSettings)
    throws Exception
  {
    
    
    return;
  }// end FUNCTION SetProperties
  
  
  
  
  
  // SET CONTAINED OBJECT PROPERTIES
  // SET CONTAINED OBJECT PROPERTIES
  @Override
  public int SetContainedObjectProperties(
    String ContainedObjectClassName,
    String ContainerClassName,
    String ObjectName,
    String TheString,
    int StartIndex
  )
    throws Exception
  {
    
    
    // Only contained objects written under this class name are handled here, and others go to the
    // base painter. An STSymbol entry is matched but nothing is read, so StartIndex comes back
    // unchanged.
    if (ContainerClassName.equals(STPainterRange.class.getSimpleName())){
      if (ContainedObjectClassName.equals(STSymbol.class.getSimpleName())){
        
      }// end IF
      else if (ContainedObjectClassName.equals(STColorRamp.class.getSimpleName())){
        // A fresh ramp replaces the current one. LoadFromString returns the index just past the
        // text it consumed.
        TheColorRamp = new STColorRamp();
        TheColorRamp.SetParent(this);
        StartIndex = TheColorRamp.LoadFromString(TheString, StartIndex);
      }// end ELSE IF
    }// end IF
    else{
      StartIndex = super.SetContainedObjectProperties(
        ContainedObjectClassName,
        ContainerClassName,
        ObjectName,
        TheString,
        StartIndex
      );  
    }// end ELSE
    
    return StartIndex;
  }// end FUNCTION SetContainedObjectProperties
  
  
  
  
  // ALLOW CONTAINER
  // ALLOW CONTAINER
  @Override
  public boolean AllowContainer(Class ContainerClass)
  {
    boolean Result;
    
    
    Result = false;
    // Only vector layers, or subclasses of them, may hold this painter.
    if (STLayerVectors.class.isAssignableFrom(ContainerClass)){
      Result = true;
    }// end IF
     
    return Result;
  }// end FUNCTION AllowContainer
  
  
  
  
  // ADD MENU ITEMS
  // ADD MENU ITEMS
  @Override
  protected void AddMenuItems(Container ThePopupMenu)
    throws Exception
  {

    super.AddMenuItems(ThePopupMenu);
    
    return;
  }// end FUNCTION AddMenuItems
  
  
  
  
  
  // ADD SETTINGS PANELS
  // ADD SETTINGS PANELS
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog)
    throws Exception
  {
    
    TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
    TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
    TheDialog.AddTabPanel("Display", new MySettingsPanel(), true);
  
    return;
  }// end FUNCTION AddSettingsPanels
  
  
  
  
  // GET TREE ICON
  // GET TREE ICON
  @Override
  public Image GetTreeIcon(int HeightInPixels)
    throws Exception
  {
    STRaster TheRaster;
    
    
    // Cached until ResetTreeIcon. The icon is a vertical 0..127 gray gradient, stretched over
    // 0..127 and drawn through the ramp at full opacity (255), so it previews the whole ramp.
    if (TheIcon == null){
      
      TheRaster = new STRaster();
      TheRaster.SetWidthInPixels(TREE_ICON_WIDTH);
      TheRaster.SetHeightInPixels(HeightInPixels);
      TheRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
      TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
      TheRaster.Allocate();
      STFiller.Fill(
        TheRaster,
        STFiller.FILL_TYPE.FILL_TOP_TO_BOTTOM,
        0.0,
        127
      );
      
      TheIcon = TheRaster.GetDrawingImage(
        true,
        0.0,
        127,
        TheColorRamp,
        255,
        1,
        1
      );
    }// end IF
         
    
    return(TheIcon);
  }// end FUNCTION GetTreeIcon
  
  
  
  
  // RESET TREE ICON
  // RESET TREE ICON
  @Override
  protected void ResetTreeIcon() {
    
    
    TheIcon = null;
    super.ResetTreeIcon();
    
    return;
  }// end FUNCTION ResetTreeIcon

  
  
  
  
  
  // GET LEGEND SYMBOL REF DIMENSIONS
  // GET LEGEND SYMBOL REF DIMENSIONS
  @Override
  public STBounds GetLegendSymbolRefDimensions(STView TheView) throws Exception{
    STBounds TheDimensions;
    
    
    // Ref units, with a negative height as the legend code expects. Without a view the size is 20
    // wide and 40 high. In a view it is scaled from the font size. Example: font size 10 gives 12
    // by -22.
    TheDimensions = new STBounds(
      0.0,
      0.0,
      20.0,
      -40.0
    );
    if (TheView == null){
      
    }// end IF
    else{
      STStyle TheStyle = TheView.GetStyle();
      double FontSize = TheStyle.GetFontSize();
      TheDimensions.SetWidth(FontSize * 1.2);
      TheDimensions.SetHeight(-FontSize * 2.2);
    }// end IF
    
    return TheDimensions;
  }// end FUNCTION GetLegendSymbolRefDimensions

  
  
  
  
  
  
  // PAINT NODE
  // PAINT NODE
  @Override
  public int PaintNode(
    STView TheView,
    double BoundsLeft,
    int CurrentTop,
    Font TheTreeFont
  )
    throws Exception
  {
    Graphics2D TheGraphics;

    
    TheGraphics = TheView.GetGraphics();
    
    // The legend height is negative, so it is negated to get pixels.
    double RefHeight = GetLegendSymbolRefDimensions(TheView).GetHeight();
    int PixelHeight = (int) -RefHeight;
    int CurrentLeft = PaintNodeExpansionBox(TheView, (int)BoundsLeft, CurrentTop);
      
    // The range legend (icon plus min and max text lines) is drawn only when the range has width.
    // Otherwise the base painter draws the node.
    if (GetMinValue() != GetMaxValue()){
      Image TheImage;
      STStyle TheStyle;
      double TheTextHeight;
      int TheTextWidth;
      String MinText;
      String MaxText;
      String TheText;
                
      TheStyle = TheView.GetStyle();
                
      TheImage = GetTreeIcon(PixelHeight);
      if (TheImage != null)
      {
        TheGraphics.drawImage(TheImage, CurrentLeft, CurrentTop + 1, null);
        CurrentLeft += 22;
      }// end IF
          
      TheTextHeight = TheStyle.GetFontSize();
      TheText = GetName();
      if (TheText != null){
        
        TheTextWidth = GetNameWidthInPixels();
        TheTextWidth = 200;
        if (TheTextWidth == -1){
          TheTextWidth = GetNameWidthInPixels();
        }// end IF
        
        // PAINT THE TEXT
        if (GetSelected()){
          // HILITE TEXT
          TheGraphics.setColor(Color.BLACK);
          
          TheGraphics.fillRect(
            CurrentLeft,
            CurrentTop + 1,
            TheTextWidth + 1,
            PixelHeight + 1
          );
          TheGraphics.setColor(Color.WHITE);
        }// end IF
        else{
          TheGraphics.setColor(Color.BLACK);
        }// end ELSE
 
        // DRAW THE STRING
        MinText = Double.toString(GetMinValue());
        MaxText = Double.toString(GetMaxValue());
        // The min value goes on the first text line and the max on the second, each baseline 2
        // pixels above its line's bottom.
        TheGraphics.drawString(
          MinText,
          CurrentLeft,
          (int)(CurrentTop + TheTextHeight - 2.0)
        );
        TheGraphics.drawString(
          MaxText,
          CurrentLeft,
          (int)(CurrentTop + (TheTextHeight * 2.0) - 2.0)
        );
        TheGraphics.setColor(Color.BLACK);
      }// end IF
       
      // NEXT LINE DOWN
      CurrentTop += PixelHeight;

      // PAINT THE LOCKS
      PaintNodeLocks(TheView, CurrentLeft, CurrentTop, PixelHeight);
    }// end IF
    else{
      CurrentTop = super.PaintNode(TheView, BoundsLeft, CurrentTop, TheTreeFont);
    }// end ELSE
    
    return CurrentTop;
  }// end FUNCTION PaintNode

  
  
  
  
  
  // PAINTS
  // PAINTS
  @Override
  public boolean Paints(PAINT Type)
  {
    boolean Result;
    
    
    Result = false;
    // Fills, lines and points are painted. Rasters are not.
    if (Type == PAINT.FILL_REF_SHAPE){
      Result = true;
    }// end IF
    if (Type == PAINT.DRAWS_REF_LINES){
      Result = true;
    }// end IF
    if (Type == PAINT.PAINT_REF_POINT){
      Result = true;
    }// end IF
    
    return Result;
  }// end FUNCTION Paints
  
  
  
  
  // SET MARK SIZE
  // SET MARK SIZE
  @Override
  public void SetMarkSize(double New){
    
    // Setting both ends to one value makes every feature the same size.
    SizeMin = New;
    SizeMax = New;
    
    return;
  }// end FUNCTION SetMarkSize


  
  
  
  // SET STYLE
  // SET STYLE
  @Override
  public void SetStyle(STStyle.USING_STYLE NewUsing, STStyle New) throws Exception{
    
    // A null style is replaced with a default one before it is passed on. The cached icon is then
    // dropped.
    if (New == null){
      New = new STStyle();
    }// end IF
    
    super.SetStyle(NewUsing, New);
    ResetTreeIcon();
    
    return;
  }// end FUNCTION SetStyle
  
  
  
  
  // PAINT REF POINT
  // PAINT REF POINT
  @Override
  public void PaintRefPoint(
    STView TheView,
    double RefX,
    double RefY,
    double RefZ,
    STTable TheTable,
    int Row
  )
    throws Exception
  {
    STStyle TheStyle;
    STColumn TheValueColumn;

    
    TheValueColumn = null;

    // Without a table the point is drawn at SizeMin, and GetColor treats it as a value below the
    // minimum.
    double TempSymbolRefSize = SizeMin;
    boolean DoDrawing = true;
    // CHECK IF PAINTING CONDITIONS ARE TRUE
    if (TheTable != null){
      TempSymbolRefSize = GetSize(TheTable, Row);
      TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
      DoDrawing = CheckPainting(TheValueColumn, Row);
    }// end IF

    // A null color, from a missing ramp or a stop flag, means nothing is drawn for this row.
    if (DoDrawing){
      // CALCULATE THE FILL COLOR
      Color TheNewColor = GetColor(TheTable, Row);
      if (TheNewColor != null){
        TheStyle = GetStyle();
        if (TheStyle == null){
          int yyy = 12;
        }// end IF
        // The painter's own style is changed for this one feature, so its fill color and the
        // view's style are put back afterwards.
        Color TheOldColor = TheStyle.GetFillColor();
        TheStyle.SetFillColor(TheNewColor);

        STStyle TheOldStyle = TheView.GetStyle();
        TheView.SetStyle(TheStyle);

        // PLOT THE POINT AS A CIRCLE
        double HalfSize = TempSymbolRefSize / 2.0;
        // Point sizes are taken as pixels and converted to a ref width at the current view scale.
        TempSymbolRefSize = TheView.GetRefWidthFromPixelWidth(TempSymbolRefSize);
        TheView.PaintRefMark(
          STPolyUtil.MARK_TYPE.CIRCLE,
          TempSymbolRefSize,
          RefX,
          RefY,
          RefZ
        );

        TheStyle.SetFillColor(TheOldColor);
        TheView.SetStyle(TheOldStyle);
      }// end IF
    }// end IF


    return;
  }// end FUNCTION PaintRefPoint
  
  
  
  
  
  
  
  

  // FILL REF REGION(PATHS)
  // FILL REF REGION(PATHS)
  @Override
  public void FillRefRegion(
    STView TheView,
    STArea TheRefBorder,
    STTable TheTable,
    int RowIndex
  )
    throws Exception
  {
    STStyle TheStyle;
    STColumn TheValueColumn;
    

    TheValueColumn = null;

    boolean DoDrawing = true;
    // CHECK IF PAINTING CONDITIONS ARE TRUE
    if (TheTable != null){
      TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
      DoDrawing = CheckPainting(TheValueColumn, RowIndex);
    }// end IF

    if (DoDrawing){
      // CALCULATE THE FILL COLOR
      Color TheNewColor = GetColor(TheTable, RowIndex);
      STView.TARGET TheTarget = TheView.GetTarget();
      // The fill is drawn with the view's target set to RASTER. The previous target is restored
      // whether or not a color was found.
      TheView.SetTarget(STView.TARGET.RASTER);
      if (TheNewColor != null){
        TheStyle = GetStyle();
        Color TheOldColor = TheStyle.GetFillColor();
        TheStyle.SetFillColor(TheNewColor);

        STStyle TheOldStyle = TheView.GetStyle();
        TheView.SetStyle(TheStyle);

        TheView.FillRefArea(TheRefBorder);

        TheStyle.SetFillColor(TheOldColor);
        TheView.SetStyle(TheOldStyle);
      }// end IF
      TheView.SetTarget(TheTarget);
    }// end IF


    return;
  }// end FUNCTION FillRefRegion



  
  
  
  // DRAW REF LINES
  // DRAW REF LINES
  @Override
  public void DrawRefLines(
    STView TheView,
    double[][] LineRefXs,
    double[][] LineRefYs,
    double[][] LineRefZs,
    int[] NumPointsArray,
    STTable TheTable,
    int Row,
    boolean Closed
  )
    throws Exception
  {
    STColumn TheValueColumn;
    STStyle TheStyle;


    // INITIALIZE VARIABLES
    boolean DoDrawing = true;
    double TempSymbolRefSize = SizeMin;

    // CHECK IF PAINTING IS VALID
    if (TheTable != null){
      TempSymbolRefSize = GetSize(TheTable, Row);
      TheValueColumn = TheTable.GetColumn(GetValueColumnIndex());
      DoDrawing = CheckPainting(TheValueColumn, Row);
    }// end IF

    if (DoDrawing){
      double[] RefXs = null;
      double[] RefYs = null;
      double[] RefZs = null;
      int NumPoints = 0;
      Color TheNewColor;
      
      
      TheNewColor = GetColor(TheTable, Row);
      if (TheNewColor != null){
      
        // GET STYLE
        TheStyle = GetStyle();
        STStyle TheOldStyle = TheView.GetStyle();
        Color TheOldColor = TheStyle.GetPenColor();
        double TheOldWidth = TheStyle.GetPenWidth();
        
        // CHANGE LINE COLOR AND WIDTH
        TheStyle.SetPenColor(TheNewColor);
        // The interpolated size is used directly as the pen width, without the pixel-to-ref
        // conversion that points get.
        TheStyle.SetPenWidth(TempSymbolRefSize);
   
        // SET VIEW WITH STYLE
        TheView.SetStyle(TheStyle);
          
        // FOR EACH LINE...
        for (int i = 0; i < LineRefXs.length; i++){
          
          // NumPointsArray must be at least as long as LineRefXs. Lines with no points are
          // skipped, and LineRefZs may be null for 2D lines.
          NumPoints = NumPointsArray[i];
          if (NumPoints > 0){
            RefXs = LineRefXs[i];
            RefYs = LineRefYs[i];
            if (LineRefZs != null){
              RefZs = LineRefZs[i];
            }// end IF
            
            // DRAW THIS LINE
            TheView.DrawRefLines(
              RefXs,
              RefYs,
              RefZs,
              NumPoints,
              Closed,
              1.0
            );
          }// end IF
          
        }// end FOR
        // Pen color and width go back to their old values because the style belongs to this
        // painter and is reused for the next feature.
        TheStyle.SetPenColor(TheOldColor);
        TheStyle.SetPenWidth(TheOldWidth);
        TheView.SetStyle(TheOldStyle);
      }// end IF
    }// end IF


    return;
  }// end FUNCTION DrawRefLines
  
  
  
  
  // CONSTRUCTORS, DESTRUCTORS, AND CLEANUP
  // CONSTRUCTORS, DESTRUCTORS, AND CLEANUP
  public STPainterRange()
    throws Exception
  {


    // By default there is no ramp, so GetColor returns null and nothing is painted until a ramp is
    // set.
    SizeMin = 0.1;
    SizeMax = 0.25;
    StopAtMin = false;
    StopAtMax = false;
    TheColorRamp = null;
    ThePalette = null;
    TheIcon = null;
    
    
    SetName("Range Painter");
    SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle());
    return;
  }// end FUNCTION STPainterRange
  
  

  
  
  // SETTERS
  // SETTERS
  public void SetColorRamp(STColorRamp NewColorRamp){
    
    // Clearing the palette and the icon makes both follow the new ramp on next use.
    TheColorRamp = NewColorRamp;
    ThePalette = null;
    ResetTreeIcon();
    
    return;
  }// end FUNCTION SetColorRamp
  
  
  
  
  public void SetStopAtMin(boolean NewStopAtMin){
    
    StopAtMin = NewStopAtMin;
    
    return;
  }// end FUNCTION SetStopAtMin
  
  
  
  
  public void SetStopAtMax(boolean NewStopAtMax){
    
    StopAtMax = NewStopAtMax;
    
    return;
  }// end FUNCTION SetStopAtMax
  
  
  
  
  public void SetSizeMin(double New){
    
    SizeMin = New;
    
    return;
  }// end FUNCTION SetSizeMin
  
  
  
  
  
  public void SetSizeMax(double New){
    
    SizeMax = New;
    
    return;
  }// end FUNCTION SetSizeMax
  
  
  
  
  
}// end CLASS STPainterRange
