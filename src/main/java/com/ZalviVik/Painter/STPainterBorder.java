/*
 * Paints a line feature as a textured border band. DrawRefLines walks the first part's points pair
 * by pair, adds a closing segment when Closed is set, and hands each segment to
 * PaintBorderSegmentRef. That method reads the segment angle, sizes the texture from Thickness and
 * RepeatDistance, and gets a four-corner band from GetClip. It then draws the segment and its far
 * edge and fills the band through PaintBorderRefSegement. The texture comes from TheSymbol when
 * one is set, otherwise from a checkerboard image read once and cached in TheImage, which
 * SetSymbol and clone clear.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STSymbol;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

//*******************************************************************************************************************
//*******************************************************************************************************************
public class STPainterBorder extends STPainter
{
  /**
   * Optional texture source; when it is null, the checkerboard pattern file is used instead.
   */
  private STSymbol TheSymbol = null;
  /**
   * Thickness is how far the band's far corners are offset from the segment. Thickness and
   * RepeatDistance become the texture's width and height, swapped according to the segment angle.
   */
  private double Thickness = 0.1;
  private double RepeatDistance = 1.0;
  /**
   * Cached texture. Only the checkerboard fallback keeps it between segments, because a symbol
   * image is rebuilt for every segment.
   */
  private BufferedImage TheImage = null;

  //*******************************************************************************************************************
  private void PaintBorderSegmentRef(STView TheView, double RefX0, double RefY0, double RefZ0, double RefX1, double RefY1, double RefZ1) throws Exception
  {
    // Find angle of segment
    double Angle = STGeometryUtil.FindLineAngle(RefX0, RefY0, RefX1, RefY1);

    // Decide the size of the pattern
    double TextureRefWidth = 0.0;
    double TextureRefHeight = 0.0;

    // Only the four exact axis angles set a size, and any other angle leaves both at 0.0. Angles 0
    // and 180 give a Thickness by RepeatDistance texture, and 90 and 270 give the reverse.
    if (Angle == 0.0)
    {
      // Texture is Width x Height
      TextureRefWidth = Thickness;
      TextureRefHeight = RepeatDistance;
    }
    else if (Angle == 90.0)
    {
      // Texture is Width x Height
      TextureRefWidth = RepeatDistance;
      TextureRefHeight = Thickness;
    }
    else if (Angle == 180.0)
    {
      // Texture is Width x Height
      TextureRefWidth = Thickness;
      TextureRefHeight = RepeatDistance;
    }
    else if (Angle == 270.0)
    {
      // Texture is Width x Height
      TextureRefWidth = RepeatDistance;
      TextureRefHeight = Thickness;
    }

    // Find 4 corners of area to fill on this segment
    double[][] TheClip = GetClip(RefX0, RefY0, RefX1, RefY1);

    double[] RefXs = TheClip[0];
    double[] RefYs = TheClip[1];

    // Draw the segment and the far edge, then fill the area between them with the texture
    TheView.DrawRefLine(RefX0, RefY0, RefX1, RefY1);
    TheView.DrawRefLine(RefXs[2], RefYs[2], RefXs[3], RefYs[3]);
    PaintBorderRefSegement(TheView, RefXs, RefYs, TextureRefWidth, TextureRefHeight);
  }

  //*******************************************************************************************************************
  public double[][] GetClip(double RefX0, double RefY0, double RefX1, double RefY1) throws Exception
  {
    // Find angle of segment
    double Angle = STGeometryUtil.FindLineAngle(RefX0, RefY0, RefX1, RefY1);

    // Find 4 corners of area to fill on this segment
    double RefX2_Clip = 0.0;
    double RefY2_Clip = 0.0;
    double RefX3_Clip = 0.0;
    double RefY3_Clip = 0.0;

    // Each axis angle offsets the far corners by Thickness on both axes, with signs chosen per
    // angle, and any other angle leaves corners 2 and 3 at (0,0). For example, Thickness 0.5 at
    // angle 0 with ends (2,3) and (2,8) gives corner 2 at (1.5,8.5) and corner 3 at (1.5,2.5).
    if (Angle == 0.0)
    {
      RefX2_Clip = RefX1 - Thickness;
      RefY2_Clip = RefY1 + Thickness;
      RefX3_Clip = RefX0 - Thickness;
      RefY3_Clip = RefY0 - Thickness;
    }
    else if (Angle == 90.0)
    {
      RefX2_Clip = RefX1 + Thickness;
      RefY2_Clip = RefY1 + Thickness;
      RefX3_Clip = RefX0 - Thickness;
      RefY3_Clip = RefY0 + Thickness;
    }
    else if (Angle == 180.0)
    {
      RefX2_Clip = RefX1 + Thickness;
      RefY2_Clip = RefY1 - Thickness;
      RefX3_Clip = RefX0 + Thickness;
      RefY3_Clip = RefY0 + Thickness;
    }
    else if (Angle == 270.0)
    {
      RefX2_Clip = RefX1 - Thickness;
      RefY2_Clip = RefY1 - Thickness;
      RefX3_Clip = RefX0 + Thickness;
      RefY3_Clip = RefY0 - Thickness;
    }

    // The corners are kept in the order 0, 1, 2, 3 so the arrays can be used directly as one
    // four-point region. Result[0] holds the x values and Result[1] the y values.
    double[] RefXs = new double[4];
    double[] RefYs = new double[4];

    RefXs[0] = RefX0;
    RefYs[0] = RefY0;
    RefXs[1] = RefX1;
    RefYs[1] = RefY1;
    RefXs[2] = RefX2_Clip;
    RefYs[2] = RefY2_Clip;
    RefXs[3] = RefX3_Clip;
    RefYs[3] = RefY3_Clip;

    double[][] Result = new double[2][];
    Result[0] = RefXs;
    Result[1] = RefYs;

    return Result;
  }

  //*******************************************************************************************************************
  public Object clone()
  {
    STPainterBorder TheClone = null;

    try
    {
      // The clone receives a cloned symbol rather than a shared reference. TheImage is cleared so
      // that the clone builds its own texture.
      TheClone = (STPainterBorder)super.clone();

      if (TheSymbol != null) TheClone.SetSymbol(TheSymbol.clone());

      TheClone.TheImage = null;
    } 
    catch (Exception e)
    {
      // On failure the error is reported, and the method returns the partly built clone, or null
      // if super.clone failed.
      STReport.Error(e);
    }

    return TheClone;
  }

  //********************************************************************************************************************
  @Override
  public STBase.PHASE GetPhase()
  {
    return STBase.PHASE.INVESTIGATION;
  }

  //********************************************************************************************************************
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STPainterBorder");
    TheWriter.Write("TheSymbol", TheSymbol);
    TheWriter.Write("Thickness", Thickness);
    TheWriter.Write("RepeatDistance", RepeatDistance);
    TheWriter.CloseObject();
  }
  
  //********************************************************************************************************************
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    // If the STPainterBorder node is missing, all three fields keep their current values.
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STPainterBorder");    
    if (MyNode != null)
    {
      TheSymbol = (STSymbol)MyNode.GetObject("TheSymbol", TheSymbol);
      Thickness = MyNode.Get("Thickness", Thickness);
      RepeatDistance = MyNode.Get("RepeatDistance", RepeatDistance);
    }

  }

  //********************************************************************************************************************
  public boolean AllowContainer(Class ContainerClass)
  {
    return false;
  }

  //********************************************************************************************************************
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
    TheDialog.AddTabPanel("Visiblity", new STPainterVisibilityPanel(), true);
  }

  //********************************************************************************************************************
  protected void AddMenuItems(Container ThePopupMenu) throws Exception
  {
    super.AddMenuItems(ThePopupMenu);
  }

  //********************************************************************************************************************
  @Override
  public boolean Paints(PAINT Type)
  {
    boolean Result = false;

    // Only DRAWS_REF_LINES is reported, so DrawRefLines is the entry point for painting.
    if (Type == PAINT.DRAWS_REF_LINES) Result = true;

    return Result;
  }

  //*******************************************************************************************************************
  @Override
  public void DrawRefLines(STView TheView, double[][] SegmentRefXs, double[][] SegmentRefYs, double[][] SegmentRefZs, int[] NumPointsArray, STTable TheTable, int Row, boolean Closed) throws Exception
  {
    // Only the first part of each array is drawn, and further parts are not read.
    double[] RefXs = SegmentRefXs[0];
    double[] RefYs = SegmentRefYs[0];
    double[] RefZs = null;

    if (SegmentRefZs != null) RefZs = SegmentRefZs[0];

    int NumPoints = NumPointsArray[0];

    double RefX0 = RefXs[0];
    double RefY0 = RefYs[0];
    double RefZ0 = 0.0;

    if (RefZs != null) RefZ0 = RefZs[0];

    double RefX1 = 0.0;
    double RefY1 = 0.0;
    double RefZ1 = 0.0;

    // Each step paints from the previous point to point i and then makes point i the new start.
    // Five points give 4 segments, and Closed adds a fifth from the last point back to point 0.
    // With a single point, only a closed path paints anything, and that is a zero-length segment.
    for (int i = 1; i < NumPoints; i++)
    {
      RefX1 = RefXs[i];
      RefY1 = RefYs[i];

      if (RefZs != null) RefZ1 = RefZs[i];

      PaintBorderSegmentRef(TheView, RefX0, RefY0, RefZ0, RefX1, RefY1, RefZ1);
      
      RefX0 = RefX1;
      RefY0 = RefY1;
      RefZ0 = RefZ1;
    }

    if (Closed)
    {
      if (RefZs != null) RefZ1 = RefZs[0];

      PaintBorderSegmentRef(TheView, RefX0, RefY0, RefZ0, RefXs[0], RefYs[0], RefZ1);
    }
  }

  //*******************************************************************************************************************
  public STPainterBorder() throws Exception
  {
    SetName("Border Painter");
  }

  //*******************************************************************************************************************
  public final void SetThickness(double New)
  {
    Thickness = New;
  }

  //*******************************************************************************************************************
  public final double GetThickness()
  {
    return Thickness;
  }

  //*******************************************************************************************************************
  public final void SetRepeatDistance(double New)
  {
    RepeatDistance = New;
  }

  //*******************************************************************************************************************
  public final double GetRepeatDistance()
  {
    return RepeatDistance;
  }

  //*******************************************************************************************************************
  public final void SetSymbol(STSymbol New)
  {
    // Clearing the cache here makes the next fill either rebuild the texture from the new symbol
    // or reload the checkerboard.
    TheImage = null;
    TheSymbol = New;
  }

  //*******************************************************************************************************************
  public final STSymbol GetSymbol()
  {
    return TheSymbol;
  }

  //*******************************************************************************************************************
  private void PaintBorderRefSegement(STView TheView, double[] RefXs, double[] RefYs, double TextureRefWidth, double TextureRefHeight) throws Exception
  {
    // The view's current style is saved first so it can be restored at the end, after this
    // painter's style and the texture style have both been applied.
    STStyle OldStyle = TheView.GetStyle();

    if (GetStyle() != null) TheView.SetStyle(GetStyle());

    if (TheSymbol != null)
    {
      // The symbol image is square, with a side equal to the larger texture dimension truncated to
      // int. Thickness 0.1 and RepeatDistance 1.0 give a side of 1, and two dimensions below 1.0
      // give 0.
      int ImageWidth = (int)TextureRefWidth;

      if (TextureRefHeight > TextureRefWidth) ImageWidth = (int)TextureRefHeight;

      TheImage = TheSymbol.GetImage(ImageWidth, ImageWidth, false);
    }
    else
    {
      if (TheImage == null)
      {
        // The checkerboard path is built from the "Patterns" user setting folder, and the file is
        // read only while TheImage is null.
        String TheFilePath = STApp.GetUserSettingPath("Patterns");
        TheFilePath += "//Checkerboard.png";
        TheImage = ImageIO.read(new File(TheFilePath));
      }
    }

    // The four corners from GetClip form a single region used for both the fill and the outline.
    STRegions TheRefShape = new STRegions(new double[][] {RefXs, RefYs}, 4, STRegion.TYPE.ELEMENTS);

    // A copy of the style takes the texture; OldStyle is restored at the end so the view keeps its
    // earlier style, unchanged, for later drawing.
    STStyle TheStyle = (STStyle)TheView.GetStyle().clone();
    TheStyle.SetSymbolImage(TheImage);
    TheStyle.SetSymbolWidthFactor(TextureRefWidth);
    TheStyle.SetSymbolHeightFactor(TextureRefHeight);
    TheView.SetStyle(TheStyle);
    TheView.FillRefArea(TheRefShape);

    TheView.DrawRefArea(TheRefShape, 1);
    TheView.SetStyle(OldStyle);
  }
}
