/*
 * Paints a symbol made of stacked layers onto a view, with each layer drawn in its own style over
 * one or more lines of reference coordinates. Paint and DrawRefLines both save the view's style,
 * set each layer's style in index order, pass the coordinates to PaintSymbolLayer, and restore the
 * saved style at the end. PaintSymbolLayer uses the layer type to choose between stroking the
 * whole line and placing the layer's symbol at the line's start, middle or end. The layer array is
 * shared state, starts with four outline layers, and is resized by SetNumStripes and DeleteStripe.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemExtentPanel;
import com.ZalviVik.Item.STItemStylePanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

import java.awt.Color;
import java.awt.Image;

public class STSymbolStack extends  STSymbol
  {
  /**
   * Layers in paint order: index 0 is drawn first, so later layers land on top of it.
   */
  private STSymbolStackLayer[] TheStack;
  /**
   * Cached tree icon, built on the first GetTreeIcon call.
   */
  private Image TheIcon;

  /** Paint **/
  private void PaintSymbolLayer(STView TheView,
    STSymbolStackLayer TheSymbolLayer,
    double[] RefXs, double[] RefYs, double[] RefZs, 
    int NumPoints) throws Exception
    {
    STSymbol TheSymbol;
    double TheSymbolSize;

    TheSymbol = TheSymbolLayer.GetSymbol();
    TheSymbolSize = TheSymbolLayer.GetSymbolSize();

    // nothing to paint without coordinates
    if( (RefXs == null) || (RefYs == null) )
      {
      int Unused = 12;
      return;
      }

    double X,Y,Z;
    int Index;
    STRegions TheShape;

    X=0.0;
    Y=0.0;
    Z=0.0;

    // The layer type decides placement; a null symbol skips painting in every case except OUTLINE,
    // which needs no symbol.
    switch(TheSymbolLayer.GetType())
      {
      case OUTLINE :
        // OUTLINE strokes all NumPoints points as a line string with the style already set on the
        // view.
        TheShape = new STRegions(new double[][] { RefXs, RefYs }, NumPoints, STRegion.TYPE.LINESTRINGS);
        TheView.DrawRefArea(TheShape,1);
        break;
      case MARK :
        if(TheSymbol != null)
          {
          // Index stays -1 when NumPoints is zero or negative, which skips painting below.
          Index = -1;

          if(NumPoints == 1)
            {
            Index = 0;
            X = RefXs[0];
            Y = RefYs[0];
            if(RefZs != null)
              Z = RefZs[0];
            }
          else if(NumPoints == 2)
            {
            Index = 0;
            // With two points the mark goes at their midpoint, e.g. (-1,0) and (1,0) from Paint
            // give (0,0).
            X=(RefXs[0] + RefXs[1])/2.0;
            Y=(RefYs[0] + RefYs[1])/2.0;
            if(RefZs != null)
              Z=(RefZs[0] + RefZs[1])/2.0;
            }
          else if(NumPoints > 2)
            {
            // With more than two points the mark goes at the midpoint of point NumPoints/2 and the
            // point after it, e.g. five points use points 2 and 3; Index+1 stays within range
            // because NumPoints/2+1 is at most NumPoints-1 once NumPoints is three or more.
            Index = NumPoints / 2;
            X=(RefXs[Index] + RefXs[Index+1])/2.0;
            Y=(RefYs[Index] + RefYs[Index+1])/2.0;
            if(RefZs != null)
              Z=(RefZs[Index] + RefZs[Index+1])/2.0;
            }

          if(Index != -1)
            TheSymbol.PaintScaledFromRef(TheView,X,Y,Z,TheSymbolSize);
          }

        break;
      case LINE_SYMBOL :
        if(TheSymbol != null)
          {
          // LINE_SYMBOL and START both place the symbol on the first point; Z stays 0.0 when there
          // are no Z values.
          if(RefZs != null)
            Z = RefZs[0];
          TheSymbol.PaintScaledFromRef(TheView,RefXs[0],RefYs[0],Z,TheSymbolSize);
          }
        break;
      case START :
        if(TheSymbol != null)
          {
          if(RefZs != null)
            Z = RefZs[0];
          TheSymbol.PaintScaledFromRef(TheView,RefXs[0],RefYs[0],Z,TheSymbolSize);
          }
        break;
      case END :
        // END uses the last of the NumPoints points for X, Y and Z.
        if(RefZs != null)
          Z = RefZs[NumPoints-1];
        if(TheSymbol != null)
          TheSymbol.PaintScaledFromRef(TheView,RefXs[NumPoints-1],RefYs[NumPoints-1],Z,TheSymbolSize);
        break;
      }

    }

  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
    TheDialog.AddTabPanel("Content",new STContent.STContentPanel());
    TheDialog.AddTabPanel("Extent",new STItemExtentPanel());
    TheDialog.AddTabPanel("Drawing",new STItemStylePanel(),true);
    TheDialog.AddTabPanel("Stack", new STSymbolStackPanel(),true);
    }

  /** GetTreeIcon **/
  public Image GetTreeIcon(int HeightInPixels) throws Exception
    {
    // Built once as a TREE_ICON_WIDTH square; later calls return the same image.
    if(TheIcon == null)
      TheIcon = GetImage(TREE_ICON_WIDTH,TREE_ICON_WIDTH, false);
    return(TheIcon);
  }

  /** Paint **/
  public void Paint(STView TheView) throws Exception
    {
    STStyle OldStyle;
    STStyle TheStyle;
    STSymbolStackLayer TheStripe;
    int i;

    // Saved so the caller's style comes back after each layer has changed it.
    OldStyle = TheView.GetStyle();
    for(i=0; i<TheStack.length; i++)
      {
      TheStripe = TheStack[i];
      TheStyle = TheStripe.GetStyle();

      TheView.SetStyle(TheStyle);

      double[] RefXs;
      double[] RefYs;
      double[] RefZs;
      int NumPoints;
      // Each layer is previewed on a fixed horizontal line from (-1,0) to (1,0), so a MARK lands
      // at (0,0) and START and END land at the two ends.
      RefXs = new double[2];
      RefYs = new double[2];
      RefZs = new double[2];
      RefXs[0] = -1.0;
      RefYs[0] = 0.0;
      RefZs[0] = 0.0;
      RefXs[1] = 1.0;
      RefYs[1] = 0.0;
      RefZs[1] = 0.0;
      NumPoints = 2;

      PaintSymbolLayer(TheView,TheStripe,RefXs,RefYs,RefZs,NumPoints);
      }
    TheView.SetStyle(OldStyle);
  }

 /**
  * DrawRefLines
  * 
  * @purpose: Draws one or more lines on a reference view
  */
  public void DrawRefLines(STView TheView, double[][] LineRefXs,
    double[][] LineRefYs, double[][] LineRefZs, int[] NumPointsArray,
    STTable TheTable, int TableRow, boolean Closed) throws Exception
    {
    int i;
    int NumPoints;

    double[] RefXs = null;
    double[] RefYs = null;
    double[] RefZs = null;


    STStyle OldStyle = TheView.GetStyle();

    // Layers form the outer loop, so one layer is drawn over every line before the next layer
    // starts, which keeps each layer above the one before it across all lines.
    for(i=0; i<TheStack.length; i++)
      {
      STSymbolStackLayer TheSymbolLayer = TheStack[i];
      STStyle TheStyle = TheSymbolLayer.GetStyle();
      TheView.SetStyle(TheStyle);
  
      for(int Row=0; Row<LineRefXs.length; Row++)
        {
        RefXs = LineRefXs[Row];
        RefYs = LineRefYs[Row];
         // Without Z arrays RefZs stays null and PaintSymbolLayer uses a Z of 0.0.
         if(LineRefZs != null)
          RefZs = LineRefZs[Row];
        NumPoints = NumPointsArray[Row];
        PaintSymbolLayer(TheView,TheSymbolLayer,RefXs,RefYs,RefZs,NumPoints);
        }
      }
    TheView.SetStyle(OldStyle);
    }

  /** Constructor **/
  public STSymbolStack() throws Exception
    {
    int i;

    SetType2(TYPE.STACK);
    SetName("Symbol Stack");

    // Default stack: four outline layers alternating black and red, with pens narrowing through
    // 10, 8, 6 and 4, so each narrower pen draws over the centre of the wider one before it and
    // leaves bands of each colour.
    TheStack = new STSymbolStackLayer[4];
    for(i=0; i<4; i++)
      {
      // New layers default to OUTLINE, which these style-only layers rely on to paint without a
      // symbol.
      TheStack[i] = new STSymbolStackLayer();
      STStyle TheStyle = new STStyle();
      STStyleOutline TheOutline = new STStyleOutline();

      if(i==0)
        {
        TheOutline.SetColor(Color.BLACK);
        TheOutline.SetSize(10.0);
        }
      else if(i==1)
        {
        TheOutline.SetColor(Color.RED);
        TheOutline.SetSize(8.0);
        }
      else if(i==2)
        {
        TheOutline.SetColor(Color.BLACK);
        TheOutline.SetSize(6.0);
        }
      else if(i==3)
        {
        TheOutline.SetColor(Color.RED);
        TheOutline.SetSize(4.0);
        }
      TheStyle.SetPenOutline(TheOutline);

      TheStack[i].SetStyle(TheStyle);
      }

    }


  /**  Set Number of Stripes **/
  public void SetNumStripes(int New)
    {
    // Zero leaves an empty array, so Paint and DrawRefLines paint nothing and GetNumStripes
    // returns 0.
    if(New == 0)
      TheStack = new STSymbolStackLayer[0];
    else if(TheStack == null)
      {
      int i;

      // The first allocation fills every slot with a default layer, so no slot is left null.
      TheStack = new STSymbolStackLayer[New];
      for(i=0; i<New; i++)
        {
        TheStack[i] = new STSymbolStackLayer();
        }
      }
    else if(New > TheStack.length)
      {
      // New set is larger than old, and old was not null
      int i;

      // Growing keeps the existing layers at their indexes and pads the end with default layers,
      // e.g. going from 2 to 4 adds new layers at 2 and 3.
      STSymbolStackLayer[] NewStripes;
      NewStripes = new STSymbolStackLayer[New];
      for(i=0; i<TheStack.length; i++)
        NewStripes[i] = TheStack[i];
      for(i=TheStack.length; i<New; i++)
        NewStripes[i] = new STSymbolStackLayer();

      TheStack = NewStripes;
      }
    else if(New < TheStack.length)
      {
      int i;

      // Shrinking keeps the first New layers and drops the rest.
      STSymbolStackLayer[] NewStripes;
      NewStripes = new STSymbolStackLayer[New];
      for(i=0; i<New; i++)
        NewStripes[i] = TheStack[i];

      TheStack = NewStripes;
      }
    }

   /**  Get Number of Stripes **/
  public int GetNumStripes()
    {
    int Result;

    // A null array counts as zero layers.
    Result = 0;
    if(TheStack != null)
      Result = TheStack.length;
    return(Result);
    }

  /**  Set Stripe **/
  public void SetStripe(int Index,STSymbolStackLayer NewStripe)
    {
    // Replaces the layer in place; Index must lie between 0 and GetNumStripes()-1.
    TheStack[Index] = NewStripe;
    }

  /**  Get Stripe **/
  public STSymbolStackLayer GetStripe(int Index)
    {
    return(TheStack[Index]);
    }

  /**  Delete Stripe **/
  public void DeleteStripe(int Index)
    {
    int i;

    // Shifts the later layers down by one, which leaves the last one duplicated, e.g. deleting
    // index 1 of [A,B,C,D] gives [A,C,D,D].
    for(i=Index; i<TheStack.length-1; i++)
      TheStack[i] = TheStack[i+1];

    // Truncation drops the duplicate and gives [A,C,D]; deleting from a one-layer stack leaves it
    // empty.
    SetNumStripes(TheStack.length-1);
    }

  }

// END
