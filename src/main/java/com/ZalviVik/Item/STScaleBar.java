package com.ZalviVik.Item;

import com.ZalviVik.Base.STAssociate;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STView;
import com.ZalviVik.SRS.STLinearUnit;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STScaleInfoUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;

/**
 * A scale bar item that draws either a "1:N" text ratio or a segmented graphic bar whose segment
 * length is picked from the scene's reference system and the item's width.
 */
@STScriptingClass
public class STScaleBar extends STItemBox {

  // PUBLIC Static constants
  public static int DROPPED_ITEM_WIDTH_IN_PIXELS= 160; 
  public static int DROPPED_ITEM_HEIGHT_IN_PIXELS= 40; 

  public enum TYPE {BLOCK,LINE,PLAIN,TICKS,TEXT}; 

  // PRIVATE Member variables
  private MyAssociate TheItemSceneAssociate= null;
  private TYPE Type= TYPE.BLOCK;

  /**
   * Scene reference units per container reference unit. It is written to JSON and to the settings
   * only when it differs from 1000.
   */
  private double SceneRefUnitPerContainerRefUnit= 1000.0;
  private STLinearUnit LinearUnits= STLinearUnit.METER;
  private STStyle LabelStyle= new STStyle();
  private STStyle UnitLabelStyle= new STStyle();
  private STStyle BarStyle= null;
  private STStyle BarStyle2= null;  
  private boolean AutoLabelHeight= true;
  private double LabelHeightProportion= 1.0/4.0;
  private double UnitLabelHeightProportion= 0.34;

  /**
   * When this is -1, layout-affecting setters ask for the segment width to be recomputed on the
   * next render. Every setter that changes text size, units, type or the scale assigns -1 here.
   */
  private double BarRefWidth= -1.0;
  /**
   * Holds the last computed segment width, segment count and fraction digits. It stays null until
   * the first graphic render that has room to draw.
   */
  private STScaleInfoUtil TheScaleInfo= null;  

/*------------------------------------------------------------------------------------------
    class MyAssociate
------------------------------------------------------------------------------------------*/
  public class MyAssociate extends STAssociate {

    /*----------------------------------------------------------------------
    GetItemScene
    ----------------------------------------------------------------------*/
    public STItemScene GetItemScene()
    {
      // The list's parent is cast to STItemScene, so an associate must only ever be attached to an
      // item scene's associate list.
      STItemScene Result= null;
      STAssociateList TheList= GetAssociateList();
      if (TheList != null)
      {
        Result= (STItemScene)TheList.GetParent();
      }
      return Result;
    }

    /*----------------------------------------------------------------------
    AssociateListRepaint
    ----------------------------------------------------------------------*/
    public void AssociateListRepaint() throws Exception
    {
      // A change in the associated item scene repaints this scale bar, so the bar follows pans and
      // zooms of the scene.
      STScaleBar.this.RepaintViews();
    }
  } // End MyAssociate class

  /*----------------------------------------------------------------------
  RenderTextScaleBar

    Renders a "1:1000" type scale bar
  ----------------------------------------------------------------------*/
  private void RenderTextScaleBar(STView TheView) throws Exception
  {
    // The view's style is saved here and restored at the end, so drawing the label does not leak
    // LabelStyle into later painting.
    STStyle OldStyle= TheView.GetStyle();
    TheView.SetStyle(LabelStyle);

    // Get the extent
    STBounds TheScaleBarExtent= GetExtent();
		
    // This estimate is always replaced by the measured height of a "0" in the label style.
    double DigitHeight= -TheScaleBarExtent.GetHeight()*0.7;
    {
      STBounds TheRefDigitBounds= TheView.GetRefBounds("0");
      DigitHeight= TheRefDigitBounds.GetHeight();
    }
    // Make the string
    String UnitString= "1:" + SceneRefUnitPerContainerRefUnit;

    // Get the width of the label string
    STBounds TheRefUnitStringBounds= TheView.GetRefBounds(UnitString);
    double UnitStringWidth= TheRefUnitStringBounds.GetWidth();

    // Find the width of the entire scale bar extent, including the unit string
    double AreaWidth= TheScaleBarExtent.GetWidth();
    double AreaHeight= TheScaleBarExtent.GetHeight();

    // Draw the unit label string
    double X= (AreaWidth - UnitStringWidth)/2;
    // The text is placed so that the digit height is centred vertically within the extent.
    double Y= AreaHeight - ((AreaHeight-DigitHeight)/2);
    TheView.PaintTextWithRef(UnitString,
      (TheScaleBarExtent.GetXMin() + X),
      (TheScaleBarExtent.GetYMax() + Y));

    TheView.SetStyle(OldStyle);

  } // End RenderTextScaleBar()

  /*----------------------------------------------------------------------
  GetSceneRefConvertedUnitsPerContainerRefUnit converts the scene ref units per container ref unit
  into the displayed units (km for meters, miles for feet) when the distance is large
  ----------------------------------------------------------------------*/
  private double GetSceneRefConvertedUnitsPerContainerRefUnit(double Distance,double SceneRefUnitPerContainerRefUnit)
  {
    // Only the numeric ratio is scaled; the matching unit name comes from GetUnitString. Both
    // methods must use the same thresholds, or the numbers and the label will disagree.
    double SceneRefConvertedUnitsPerContainerRefUnit= SceneRefUnitPerContainerRefUnit;
    if (LinearUnits.equals(STLinearUnit.METER))
    {
      // Meters switch to kilometres when the estimated distance reaches 2000. For example, a
      // distance of 3000 gives a ratio of 3000 that becomes 3.
      if (Distance >= 2000.0)
      {
        SceneRefConvertedUnitsPerContainerRefUnit= SceneRefUnitPerContainerRefUnit/1000.0;
      }   
    }
    else if (LinearUnits.equals(STLinearUnit.FOOT_US_SURVEY) ||
             LinearUnits.equals(STLinearUnit.FOOT))
    {
      // Feet switch to miles at 10560 feet, which is two miles. This test is on the
      // per-container-unit ratio, not on the distance, unlike the meter branch.
      if (SceneRefUnitPerContainerRefUnit >= 10560.0)
      {
        SceneRefConvertedUnitsPerContainerRefUnit= SceneRefUnitPerContainerRefUnit/5280.0;
      }   
    }
    else if (!LinearUnits.equals(STLinearUnit.DEGREE))
    {
      if (SceneRefUnitPerContainerRefUnit > 100.0)
      {
        SceneRefConvertedUnitsPerContainerRefUnit= SceneRefUnitPerContainerRefUnit*LinearUnits.GetConversionFactor()/1000.0;
      }
    }

    return SceneRefConvertedUnitsPerContainerRefUnit;
  } // End GetSceneRefConvertedUnitsPerContainerRefUnit()

  /*----------------------------------------------------------------------
  GetUnitString determines the label of the scale bar
  ----------------------------------------------------------------------*/
  private String GetUnitString(double Distance,double MapUnitsPerContainerUnit)
  {
    // Units that are neither meters, feet nor degrees show their own name, and switch to "km" once
    // the ratio exceeds 100. The numeric value is converted to kilometres in that case.
    String UnitString= "degrees";
    if (LinearUnits.equals(STLinearUnit.METER))
    {
      UnitString= "meters";
      if (Distance >= 2000.0)
      {
        UnitString= "km";
      }   
    }
    else if (LinearUnits.equals(STLinearUnit.FOOT) || LinearUnits.equals(STLinearUnit.FOOT_US_SURVEY))
    {
      UnitString= "feet";
      if (MapUnitsPerContainerUnit >= 10560.0)
      {
        UnitString= "miles";
      }   
    }
    else if (LinearUnits.equals(STLinearUnit.DEGREE))
    {
      UnitString= "degrees";
    }
    else 
    {
      UnitString= LinearUnits.GetName();
      if (MapUnitsPerContainerUnit > 100.0)
      {
        UnitString= "km";
      }
    }
    return UnitString;
  } // End GetUnitString()

  /*----------------------------------------------------------------------
  GetScene 
  ----------------------------------------------------------------------*/
  private STScene GetScene()
  {
    STScene TheScene= null;

    // The scene is taken from the associated item scene first. If there is none, the parent is
    // used when the parent is itself a scene.
    if (TheItemSceneAssociate != null)
    {
      STItemScene TheItemScene= TheItemSceneAssociate.GetItemScene();
      if (TheItemScene != null)
      {
        TheScene= TheItemScene.GetScene();
      }
    }

    // If scale bar not associated with scene...
    if (TheScene == null)
    {
      // This cast requires the parent to be an STContent, or null.
      STContent TheParent= GetParent();
      if (TheParent instanceof STScene)
      {
        TheScene= (STScene)TheParent;
      }
    }
    return TheScene;
  } // End GetScene()

  /*----------------------------------------------------------------------
  RenderGraphic

    Renders the graphical scale bar, both dark and light parts
  ----------------------------------------------------------------------*/
  private void RenderGraphic(STView TheView) throws Exception
  {  
    // RenderGraphic works in four stages: it sizes the fonts, estimates the ground distance across
    // the bar, picks the segment width and count, and then draws the bars, ticks, numbers and
    // unit.
    double BarDocRefWidth= 0;
    double BarUnitWidthInSceneConvertedUnits= 0.0;
    // Default number of digits after the decimal point in the scale numbers
    int FractionDigits= 20;

    STStyle OldStyle= TheView.GetStyle();

    // Make the default string
    String UnitString= GetUnitString(0.0, SceneRefUnitPerContainerRefUnit);

    // Get the extent
    STBounds TheScaleBarExtent= GetExtent();
    // This is also the divisor that turns a distance into units per container unit.
    double ContainerRefWidth= TheScaleBarExtent.GetWidth();

    // if an automatic height is desired, do that here
    if (BarRefWidth == -1.0 && AutoLabelHeight)
    {
      double RefHeight= TheScaleBarExtent.GetHeight();

      LabelStyle.SetFontSizeInRefUnits(true);
      LabelStyle.SetFontSize(-RefHeight*LabelHeightProportion);
  
      UnitLabelStyle.SetFontSizeInRefUnits(true);
      UnitLabelStyle.SetFontSize(-RefHeight*UnitLabelHeightProportion);
    }

    // Calculate the width in CONTAINER units of a scale bar element
    TheView.SetStyle(LabelStyle);
    // This is the fallback ratio, used when there is no scene or the scene has no reference
    // system.
    double SceneRefConvertedUnitsPerContainerRefUnit= GetSceneRefConvertedUnitsPerContainerRefUnit(0.0, SceneRefUnitPerContainerRefUnit);
    // Note that SceneRefConvertedUnitsPerContainerRefUnit is reassigned below when the scene has a reference system

    STScene TheScene= GetScene();

    if (TheScene != null) 
    {
      double Longitude1,Longitude2,Latitude1,Latitude2;
      double Distance;

      // Set up default values, centered on the scale bar extent, 
      // in case the ItemScene is not associated
      double Delta= TheScaleBarExtent.GetWidth()*0.05; 
      Longitude1 = TheScaleBarExtent.GetCenterX() - Delta;
      Longitude2 = TheScaleBarExtent.GetCenterX() + Delta;
      Latitude1 = TheScaleBarExtent.GetCenterY();

      if (TheItemSceneAssociate != null)
      {
        // Get the scene To find MapScale (SceneRefUnits per ItemSceneRefUnit)
        STItemScene TheItemScene= TheItemSceneAssociate.GetItemScene();
        if (TheItemScene != null)
        {
          // Find the refunit to container unit ratio
          STBounds ItemSceneBounds= TheItemScene.GetBounds();

          // Presumably the scene bounds have the same scaling as this scale bar
          double ItemSceneScaleX= TheItemScene.GetScaleX();
          // The scene's width in its own reference units is its bounds width divided by its X
          // scale. Its 10% centred span gives the sample endpoints.
          double SceneRefWidth= (ItemSceneBounds.GetWidth()/ItemSceneScaleX);

          Delta= SceneRefWidth*0.05; 
          Longitude1 = TheItemScene.GetCenterRefX() - Delta;
          Longitude2 = TheItemScene.GetCenterRefX() + Delta;
          Latitude1 = TheItemScene.GetCenterRefY();
        }
      }
      // The sample runs along a horizontal line, so both ends share one latitude or northing.
      Latitude2= Latitude1;

      STSRS TheSRS= TheScene.GetRefSystem();
      if (TheSRS != null)
      {
        if (TheSRS.GetProjectionSystem() != null)
        {
          // Convert projected positions to geographic coordinates to get the length
          // of the great arc along a (horizontal) parallel
          double Easting1= Longitude1;
          double Easting2= Longitude2;
          double Northing= Latitude1;

          // In projected systems the two endpoints are converted to geographic coordinates first,
          // because the great-arc distance needs longitudes and a latitude.
          double[] CoordinateWest= TheScene.GetGeographic(Easting1,Northing,true);
          double[] CoordinateEast= TheScene.GetGeographic(Easting2,Northing,true);

          Longitude1= CoordinateWest[0];
          Latitude1= CoordinateWest[1];
          Longitude2= CoordinateEast[0];
          Latitude2= CoordinateEast[1];
        }

        // In degrees the distance is simply the longitude difference. For other units it is
        // replaced below by a ground distance.
        Distance= Longitude2 - Longitude1; // Distance in SceneRefUnits

        if (!LinearUnits.equals(STLinearUnit.DEGREE))
        {
          // Great Arc distance along the (horizontal) parallel
          if (Latitude2 > 90.0)
          {
            Latitude2= 90.0;
          }
          if (Latitude2 < -90.0)
          {
            Latitude2= -90.0;
          }
          Distance= STGeometryUtil.GreatArcDistanceAlongParallel(Longitude1,Longitude2,Latitude2,STGeometryUtil.EARTH_RADIUS_METERS);
          // The arc is computed in meters, so other units divide by their meters-per-unit factor.
          if (LinearUnits != STLinearUnit.METER)
          {
            double ConvertToMetersFactor= LinearUnits.GetConversionFactor();
            Distance= Distance/ConvertToMetersFactor;
          }
        }
        // Guess that the maximum length of the scale bar is 10 times this
        Distance*= 10.0;


        SceneRefConvertedUnitsPerContainerRefUnit= GetSceneRefConvertedUnitsPerContainerRefUnit(Distance, (Distance/ContainerRefWidth));
        UnitString= GetUnitString(Distance, (Distance/ContainerRefWidth));
      }
    }

		
    // This estimate is always overwritten by the measured height of "0" in the unit label style.
    double DigitRefHeight= -TheScaleBarExtent.GetHeight()/3.0;
    TheView.SetStyle(UnitLabelStyle);
    STBounds TheRefDigitBounds= TheView.GetRefBounds("0");
    double DigitRefWidth= TheRefDigitBounds.GetWidth();
    DigitRefHeight= TheRefDigitBounds.GetHeight();

    // Get the width of the label string    
    STBounds TheRefUnitStringBounds= TheView.GetRefBounds(UnitString);
    double UnitStringRefWidth= TheRefUnitStringBounds.GetWidth();
    double AreaRefWidth= TheScaleBarExtent.GetWidth();
    double AreaRefHeight= TheScaleBarExtent.GetHeight();

    // The pad is the negated tenth of the extent height, so with a height of -40 the pad is 4.
    double HorizontalPad= -AreaRefHeight*0.1;
    int NumBars= 1;

    // Assume no room
    boolean Fits= false;
    // The space left for the bar is the extent width minus the unit label minus four pads. For
    // example, 160 - 30 - 16 = 114.
    double ScaleBarRefWidth= AreaRefWidth-UnitStringRefWidth-(HorizontalPad*4);

    // Check whether paddings are more than available width
    if (ScaleBarRefWidth < 0.0)
    {
      // No room to drawing anything
      Fits= false;
    }
      // There's space for at least the label width and small blocks
    else
    {
      // BarRefWidth is set to -1 by property changes that might affect the layout of the scale bar
      // To make this calculation only when needed increases performance
      if (BarRefWidth == -1.0)
      {
        // The segment layout is recomputed from the maximum value that fits in the bar width, in
        // converted units. The label-digit width is passed so that the numbers do not overlap; the
        // last two arguments bound the segment count.
        TheScaleInfo= new STScaleInfoUtil();
        
        STBounds TheMaxDigitBounds= TheView.GetRefBounds("0");
        double LargestDigitWidth= TheMaxDigitBounds.GetWidth();
        double LargestDigitHeight= TheMaxDigitBounds.GetHeight();

        double RefMax= ScaleBarRefWidth*SceneRefConvertedUnitsPerContainerRefUnit;
        TheScaleInfo.FindBarWidth2(0.0, RefMax, LargestDigitWidth, ScaleBarRefWidth, 1, 10);  
      }

      // If no recompute ran and no earlier layout exists, TheScaleInfo is null here.
      BarUnitWidthInSceneConvertedUnits= TheScaleInfo.GetRefBarWidth();
			// This converts a segment length in display units back to container width. For
			// example, 500 m per segment at 25 m per container unit gives 20.
			BarDocRefWidth= BarUnitWidthInSceneConvertedUnits/SceneRefConvertedUnitsPerContainerRefUnit;
      NumBars= TheScaleInfo.GetNumBars();
      FractionDigits= TheScaleInfo.GetNumFractionalDigits();
			
			// A segment width of zero means no usable segment was found, so the fallback text is
			// shown instead.
			if (BarUnitWidthInSceneConvertedUnits > 0.0)
			{
        Fits= true;
			}
    }

    // If it fits then draw, otherwise draw text label indicating scale bar not drawn
    if (Fits)
    {
      // Calculate the length of the scale bar
      double ScaleBarRefWidth1= BarDocRefWidth*(double)NumBars;
  
      // Each bar body is a quarter of the extent height, placed half the height below YMax. Half
      // of that quarter is used for the top row and half for the bottom row.
      double ScaleHeight= (AreaRefHeight)/4.0;   //  one 4th of the height, for each rectangle
      // Render the scale bar X at left to leave padding
      double ScaleX= HorizontalPad*2 + TheScaleBarExtent.GetXMin();
      // Render the scale bar on the second lowest quartile
      double ScaleY= (AreaRefHeight)/2.0  + TheScaleBarExtent.GetYMax();

      // Draw the scale bar
      double Top= ScaleY;
      double Half= ScaleHeight/2.0;
      double Height= Half*2.0;
      double Middle= Top + Half;
      double Bottom= Top + Height;
      double X;
      TheView.SetStyle(BarStyle);
  
      // The block style is a checkerboard. The top dark cells are at odd indices and the bottom
      // dark cells at even ones. For example, with 4 segments the top dark cells are 1 and 3 and
      // the bottom dark cells are 0 and 2. BarStyle2 fills the complementary cells.
      if (Type == TYPE.BLOCK)
      {
        // Draw top dark bars
        X= ScaleX+BarDocRefWidth;
        for (int i= 1; i < NumBars; i+= 2)
        {
          STBounds Bemp= new STBounds(X, Top, BarDocRefWidth, Half);
          TheView.FillRefBounds(Bemp);
          X+= BarDocRefWidth*2;
        }
    
        // Draw bottom dark bars
        X= ScaleX;
        for (int i= 0; i < NumBars; i+= 2)
        {
          STBounds Bemp= new STBounds(X, Top+Half, BarDocRefWidth, Half);
          TheView.FillRefBounds(Bemp);
          X+= BarDocRefWidth*2;
        }
  
        // bar 2
        if (BarStyle2 != null)
        {
          TheView.SetStyle(BarStyle2);
          // Draw top light bars
          X= ScaleX;
          for (int i= 0; i < NumBars; i+= 2)
          {
            STBounds Bemp= new STBounds(X, Top, BarDocRefWidth, Half);
            TheView.FillRefBounds(Bemp);
            X+= BarDocRefWidth*2;
          }
      
          X= ScaleX+BarDocRefWidth;
          // Draw bottom light bars
          for (int i= 1; i < NumBars; i+= 2)
          {
            STBounds Bemp= new STBounds(X, Top+Half, BarDocRefWidth, Half);
            TheView.FillRefBounds(Bemp);
            X+= BarDocRefWidth*2;
          }
          // BarStyle is restored because the outline lines below are drawn with it.
          TheView.SetStyle(BarStyle);
        }
      } // End if (Type==BLOCK)
  
      // The line style draws a midline only through the odd segments.
      if (Type == TYPE.LINE)
      {
        X= ScaleX+BarDocRefWidth;
        for (int i= 1; i < NumBars; i+= 2)
        {
          TheView.DrawRefLine(X, Middle, X+BarDocRefWidth, Middle);
          X+= BarDocRefWidth*2;
        }
      }
  
      // Draw segmentation lines
      X= ScaleX;
      // The top outline is left out only for the ticks style. The middle line is drawn only for
      // block; the bottom line is always drawn.
      if (Type != TYPE.TICKS)
      {
        TheView.DrawRefLine(X, Top, X+ScaleBarRefWidth1, Top);
      }
      if (Type != TYPE.TICKS &&
        Type != TYPE.PLAIN &&
        Type != TYPE.LINE)
      {
        TheView.DrawRefLine(X, Middle, X+ScaleBarRefWidth1, Middle);
      }
      TheView.DrawRefLine(X, Bottom, X+ScaleBarRefWidth1, Bottom);
  
      // NumBars segments need NumBars+1 vertical dividers, and likewise NumBars+1 number labels.
      for (int i= 0; i <= NumBars; i++)
      {
        TheView.DrawRefLine(X, Top, X, Bottom);
        X+= BarDocRefWidth;
      }
  
      // Draw number labels ABOVE the scale bar
      TheView.SetStyle(LabelStyle);
      X= ScaleX;
      for (int i= 0; i <= NumBars; i++)
      {
        String Text= "";
        // Label i shows i times the segment width. For example, with 500 m segments the labels
        // read 0, 500, 1000 and so on, each centred on its tick.
        double Value= (i*BarUnitWidthInSceneConvertedUnits);
        Text= STStringUtil.FormatDouble(Value, 20, FractionDigits, true);
  
        STBounds TheRefLabelBounds= TheView.GetRefBounds(Text);
        double LabelWidth= TheRefLabelBounds.GetWidth();
        TheView.PaintTextWithRef(Text,X-(LabelWidth/2), Top-(DigitRefHeight/2));
        X+= BarDocRefWidth;
      }
  
      // Draw unit string
      TheView.SetStyle(UnitLabelStyle);
      // The unit text goes one pad to the right of the bar's end, at the middle height.
      X= ScaleX+(BarDocRefWidth*(double)NumBars)+HorizontalPad;
      TheView.PaintTextWithRef(UnitString,X, Middle+(DigitRefHeight/2));
    // End Fits
    }

    // Does not fit
    else
    {
      // Indicate with text
			String TheText= "Sorry, the scale bar cannot be drawn";
      STBounds TheRefLabelBounds= TheView.GetRefBounds(TheText);
      double LabelWidth= TheRefLabelBounds.GetWidth();
			double X= TheScaleBarExtent.GetCenterX();
			double Y= TheScaleBarExtent.GetCenterY();
      TheView.PaintTextWithRefCenter(TheText, X,Y);
    }

    TheView.SetStyle(OldStyle);
  } // End RenderGraphic()

  /*----------------------------------------------------------------------
  Process_Render
  ----------------------------------------------------------------------*/
  private void Process_Render(STView TheView) throws Exception
  {
    // Draw the scale bar
    if (Type == TYPE.TEXT)
    {
      RenderTextScaleBar(TheView);
    }
    else
    {
      RenderGraphic(TheView);
    }
  } // End ProcessRender()

  /*----------------------------------------------------------------------
  clone

    Copies the styles for the new instance; the clone is not associated with an item scene
  ----------------------------------------------------------------------**/
  @Override
  public Object clone()
  {
    STScaleBar TheClone= (STScaleBar)super.clone();
    // The clone gets its own styles and no item scene link, so editing or moving the copy does not
    // affect the original.
    TheClone.TheItemSceneAssociate= null;

    if (LabelStyle != null)
    {
      TheClone.LabelStyle= (STStyle)LabelStyle.clone();
    }
    if (UnitLabelStyle != null)
    {
      TheClone.UnitLabelStyle= (STStyle)UnitLabelStyle.clone();
    }
    if (BarStyle != null)
    {
      TheClone.BarStyle= (STStyle)BarStyle.clone();
    }
    if (BarStyle2 != null)
    {
      TheClone.BarStyle2= (STStyle)BarStyle2.clone();
    }
    return TheClone;
  } // End clone()

/*------------------------------------------------------------------------------------------
    AddSettingsPanels(STSettingsDialog TheDialog) 
------------------------------------------------------------------------------------------*/
  @Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
    super.AddSettingsPanels(TheDialog);

    // Scale Bar Panel
    TheDialog.AddTabPanel("Scene Reference",new STScaleBarPanel(),true);
  } // end AddSettingsPanels

/*----------------------------------------------------------------------
  WriteProperties    

  The INSTANCE variables of the subclass are written to JSON, some only if they differ from the default values
	---------------------------------------------------------------------*/
  @Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
    super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STScaleBar");
		
		TheWriter.Write("Type",Type);

		if (TheItemSceneAssociate != null)
		{
			TheWriter.WriteObject("TheItemSceneAssociate",TheItemSceneAssociate);
		}

		// The default of 1000 is left out. ReadProperties keeps its current value when the key is
		// absent, and that value is 1000 in a freshly built object.
		if (SceneRefUnitPerContainerRefUnit != 1000)
		{
      TheWriter.Write("SceneRefUnitPerContainerRefUnit",SceneRefUnitPerContainerRefUnit);
		}

    if (LinearUnits != null)
		{
      TheWriter.WriteObject("LinearUnits",LinearUnits);
    }

    if (LabelStyle != null)
		{
      TheWriter.WriteObject("LabelStyle",LabelStyle);
    }

    if (UnitLabelStyle != null)
		{
      TheWriter.WriteObject("UnitLabelStyle",UnitLabelStyle);
    }

    if (BarStyle != null)
		{
      TheWriter.WriteObject("BarStyle",BarStyle);
    }

    if (BarStyle2 != null)
		{
      TheWriter.WriteObject("BarStyle2",BarStyle2);
    }

		if (AutoLabelHeight != true)
			{TheWriter.Write("AutoLabelHeight", AutoLabelHeight);}

		TheWriter.Write("LabelHeightProportion", LabelHeightProportion);

		TheWriter.Write("UnitLabelHeightProportion", UnitLabelHeightProportion);

		TheWriter.CloseObject();
	} // WriteProperties

  /*----------------------------------------------------------------------
  ReadProperties
  
    The INSTANCE variables of the subclass are read here         
	---------------------------------------------------------------------*/
  @Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode= ParentNode.GetChildNode("STScaleBar");
	  if (MyNode != null)
	  {
      // Every field keeps its present value when its key is missing from the node.
      Type= (STScaleBar.TYPE)MyNode.Get("Type",Type);

      // An associate writes no class name, so it is read into a new one, as SetProperties makes it.
      TheItemSceneAssociate= (MyAssociate)MyNode.GetObject("TheItemSceneAssociate",new MyAssociate());

      SceneRefUnitPerContainerRefUnit= MyNode.Get("SceneRefUnitPerContainerRefUnit",SceneRefUnitPerContainerRefUnit);

      LinearUnits= (STLinearUnit)MyNode.GetObject("LinearUnits",LinearUnits);

			LabelStyle= (STStyle)MyNode.GetObject("LabelStyle",LabelStyle);

			UnitLabelStyle= (STStyle)MyNode.GetObject("UnitLabelStyle",UnitLabelStyle);

			BarStyle= (STStyle)MyNode.GetObject("BarStyle",BarStyle);

			BarStyle2= (STStyle)MyNode.GetObject("BarStyle2",BarStyle2);

      AutoLabelHeight= MyNode.Get("AutoLabelHeight",AutoLabelHeight);
      LabelHeightProportion= MyNode.Get("LabelHeightProportion",LabelHeightProportion);
      UnitLabelHeightProportion= MyNode.Get("UnitLabelHeightProportion",UnitLabelHeightProportion);
		}
  } // end ReadProperties

/*------------------------------------------------------------------------------------------
	GetProperties(STProperties TheSettings) throws Exception

  Get the item's properties into TheSettings
------------------------------------------------------------------------------------------*/
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
	{
    super.GetProperties(TheSettings);

    // Map Units Per Container Unit parameter : default is 1000
    if (SceneRefUnitPerContainerRefUnit != 1000.0)
    {
      TheSettings.Add(STScaleBar.class,"MapUnitsPerContainerUnit",SceneRefUnitPerContainerRefUnit);
    }

    // AssociateID
    if (TheItemSceneAssociate != null) 
    {
      TheSettings.Add(STScaleBar.class,"AssociateID",TheItemSceneAssociate);
    }
  } // end GetProperties

/*------------------------------------------------------------------------------------------
  GetContainedObjectsProperties
------------------------------------------------------------------------------------------*/
  @Override
  public String GetContainedObjectsProperties(int TheLevel) throws Exception
  {
    String TheString= "";
    TheString= super.GetContainedObjectsProperties(TheLevel);

    if (LinearUnits != null)
		{
      TheString= LinearUnits.WriteToSTX(STScaleBar.class,TheString,TheLevel);
    }

    return TheString;
  } // end GetContainedObjectsProperties

/*------------------------------------------------------------------------------------------
	SetProperties(STProperties TheSettings) throws Exception

  Set the item's properties from TheSettings
------------------------------------------------------------------------------------------*/
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
	{
    super.SetProperties(TheSettings);


    // Map Units Per Container Unit parameter
    SceneRefUnitPerContainerRefUnit= TheSettings.Get(STScaleBar.class,"MapUnitsPerContainerUnit",SceneRefUnitPerContainerRefUnit);

    // AssociateID
    TheItemSceneAssociate= (MyAssociate)TheSettings.Get(STScaleBar.class,"AssociateID",null,new MyAssociate());
  } // end SetProperties

/*------------------------------------------------------------------------------------------
	SetContainedObjectProperties
------------------------------------------------------------------------------------------*/
  @Override
  public int SetContainedObjectProperties(String ContainedObjectClassName,String ContainerClassName,String ObjectName,String TheString,int StartIndex) throws Exception
  {
    // Only STLinearUnit entries addressed to this class are consumed. Other contained objects
    // named for this class are skipped without advancing StartIndex.
    if (ContainerClassName.equals(STScaleBar.class.getSimpleName()))
    {
      if (ContainedObjectClassName.equals(STLinearUnit.class.getSimpleName()))
      {
        LinearUnits= new STLinearUnit();
        LinearUnits.SetParent(this);
        StartIndex= LinearUnits.LoadFromString(TheString,StartIndex);
      }
    }
    else
    {
      StartIndex= super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,ObjectName,TheString,StartIndex);
    }
    return StartIndex;
  } // end SetContainedObjectProperties

  /*----------------------------------------------------------------------
  PaintContent(STView TheView) 
  ----------------------------------------------------------------------*/
  @Override
  @STExtensionFunction(ReturnName = "",
	   Parameters = "TheView",
     Default = "Paints default Scalebar")
   public void PaintContent(STView TheView) throws Exception
  {
    // Get the extent
    STBounds TheExtent= GetExtent();

    super.PaintContent(TheView);

    // Rendering is skipped when there is no extent, since every layout step measures from it.
    if (TheExtent != null)
    {
      Process_Render(TheView);
    }
  } // End PaintContent()

  /*----------------------------------------------------------------------
  GetDefaultExtentInPixels 

  Override to adjust the default size in order to show all of the text when the item is added
  ----------------------------------------------------------------------*/
  public @Override STBounds GetDefaultExtentInPixels()
  {
    STBounds TheBounds= new STBounds(0.0,0.0,DROPPED_ITEM_WIDTH_IN_PIXELS,DROPPED_ITEM_HEIGHT_IN_PIXELS);
    return TheBounds;
  } // end GetDefaultExtentInPixels
/*------------------------------------------------------------------------------------------
	STScaleBar() throws Exception - Constructor for creating a Default object 
------------------------------------------------------------------------------------------*/
  public STScaleBar() throws Exception
  {
    super();
    SetName("Scale Bar");

    // Create the default bar styles
    BarStyle= new STStyle();
    BarStyle.SetFillColor(Color.BLACK);
    BarStyle.SetHasFill(true);
    BarStyle2= new STStyle();
    BarStyle2.SetFillColor(Color.WHITE);
    BarStyle2.SetHasFill(true);
  } // end constructor

  /*----------------------------------------------------------------------
    STScaleBar(STItemScene New) Constructor 

    New- Item scene to associate with
  ----------------------------------------------------------------------*/
  public STScaleBar(STItemScene New) throws Exception
  {
    super();
    SetName("Scale Bar");

    // Create the default bar styles
    BarStyle= new STStyle();
    BarStyle.SetFillColor(Color.BLACK);
    BarStyle.SetHasFill(true);
    BarStyle2= new STStyle();
    BarStyle2.SetFillColor(Color.WHITE);
    BarStyle2.SetHasFill(true);

    SetItemScene(New);
  } // End STScaleBar

  /*----------------------------------------------------------------------
  SetItemScene Normally only used in the constructor
  ----------------------------------------------------------------------*/
  public final void SetItemScene(STItemScene New) throws Exception
  {
    // A fresh associate is always installed. With a null scene it stays unattached, and GetScene
    // then falls back to the parent.
    TheItemSceneAssociate= new MyAssociate();

    if (New != null)
    {
      STAssociateList TheList= New.GetAssociateList();
      TheItemSceneAssociate.SetAssociateList(TheList);
      BarRefWidth= -1.0;
    }
  } // End SetItemScene

  /*----------------------------------------------------------------------
  GetItemScene 
  ----------------------------------------------------------------------*/
  public final STItemScene GetItemScene()
  {
    STItemScene Result= null;
    if (TheItemSceneAssociate != null)
    {
      Result= TheItemSceneAssociate.GetItemScene();
    }
    return Result;
  } // End GetItemScene()

  /*----------------------------------------------------------------------
  GetType
  ----------------------------------------------------------------------*/
  public final TYPE GetType()
  {
    return Type;
  } // End GetType()

  /*----------------------------------------------------------------------
  SetType
  ----------------------------------------------------------------------*/
  public final void SetType(TYPE New) throws Exception
  {
    Type= New;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetType()

  /*----------------------------------------------------------------------
  GetLinearUnits
  ----------------------------------------------------------------------*/
  public final STLinearUnit GetLinearUnits()
  {
    return LinearUnits;
  } // End GetLinearUnits()

  /*----------------------------------------------------------------------
  SetLinearUnits
  ----------------------------------------------------------------------*/
  public final void SetLinearUnits(STLinearUnit Units) throws Exception
  {
    LinearUnits= Units;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetLinearUnits()

  /*----------------------------------------------------------------------
  GetMapUnitsPerContainerUnit
  ----------------------------------------------------------------------*/
  public final double GetMapUnitsPerContainerUnit()
  {
    return SceneRefUnitPerContainerRefUnit;
  } // End GetMapUnitsPerContainerUnit()

  /*----------------------------------------------------------------------
  SetMapUnitsPerContainerUnit
  ----------------------------------------------------------------------*/
  public final void SetMapUnitsPerContainerUnit(double Units) throws Exception
  {
    SceneRefUnitPerContainerRefUnit= Units;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetMapUnitsPerContainerUnit()

  /*----------------------------------------------------------------------
  GetLabelStyle
  ----------------------------------------------------------------------*/
  public final STStyle GetLabelStyle()
  {
    return LabelStyle;
  } // End GetLabelStyle()

  /*----------------------------------------------------------------------
  SetLabelStyle

      Sets the style of the number labels
  ----------------------------------------------------------------------*/
  public final void SetLabelStyle(STStyle New) throws Exception
  {
    LabelStyle= New;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetLabelStyle()

  /*----------------------------------------------------------------------
  GetUnitLabelStyle
  ----------------------------------------------------------------------*/
  public final STStyle GetUnitLabelStyle()
  {
    return UnitLabelStyle;
  } // End GetUnitLabelStyle()

  /*----------------------------------------------------------------------
  SetUnitLabelStyle

      Sets the style of the unit label
  ----------------------------------------------------------------------*/
  public final void SetUnitLabelStyle(STStyle New) throws Exception
  {
    UnitLabelStyle= New;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetUnitLabelStyle()

  /*----------------------------------------------------------------------
  GetBarStyle
  ----------------------------------------------------------------------*/
  public final STStyle GetBarStyle()
  {
    return BarStyle;
  } // End GetBarStyle()

  /*----------------------------------------------------------------------
  SetBarStyle

      Sets the dark bar style
  ----------------------------------------------------------------------*/
  public final void SetBarStyle(STStyle New) throws Exception
  {
    BarStyle= New;
    // Bar styles do not change layout, so the segment computation is not reset here.
    RepaintViews();
  } // End SetBarStyle()

  /*----------------------------------------------------------------------
  GetBarStyle2

    Light bar style
  ----------------------------------------------------------------------*/
  public final STStyle GetBarStyle2()
  {
    return BarStyle2;
  } // End GetBarStyle2()

  /*----------------------------------------------------------------------
  SetBarStyle2

    For dark labels, this allows the fill to be white as opposed to simply absent
  ----------------------------------------------------------------------*/
  public final void SetBarStyle2(STStyle New) throws Exception
  {
    BarStyle2= New;
    RepaintViews();
  } // End SetBarStyle2()

  /*----------------------------------------------------------------------
  GetAutoLabelHeight
  ----------------------------------------------------------------------*/
  public final boolean GetAutoLabelHeight()
  {
    return AutoLabelHeight;
  } // End GetAutoLabelHeight

  /*----------------------------------------------------------------------
  SetAutoLabelHeight: Sets whether the LabelHeight is set automatically based on height
  ----------------------------------------------------------------------*/
  public final void SetAutoLabelHeight(boolean New) throws Exception
  {
    AutoLabelHeight= New;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetAutoLabelHeight()

  /*----------------------------------------------------------------------
  GetLabelHeightProportion
  ----------------------------------------------------------------------*/
  public final double GetLabelHeightProportion()
  {
    return LabelHeightProportion;
  } // End GetLabelHeightProportion

  /*----------------------------------------------------------------------
  SetLabelHeightProportion
  ----------------------------------------------------------------------*/
  public final void SetLabelHeightProportion(double New) throws Exception
  {
    LabelHeightProportion= New;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetLabelHeightProportion()

  /*----------------------------------------------------------------------
  GetUnitLabelHeightProportion
  ----------------------------------------------------------------------*/
  public final double GetUnitLabelHeightProportion()
  {
    return UnitLabelHeightProportion;
  } // End GetUnitLabelHeightProportion

  /*----------------------------------------------------------------------
  SetUnitLabelHeightProportion
  ----------------------------------------------------------------------*/
  public final void SetUnitLabelHeightProportion(double New) throws Exception
  {
    UnitLabelHeightProportion= New;
    BarRefWidth= -1.0;
    RepaintViews();
  } // End SetUnitLabelHeightProportion()

} // End STScaleBar Class
