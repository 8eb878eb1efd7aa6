/*
 * Draws contour lines for a series of elevation levels over a float raster and stores each level's
 * lines as a geometry collection in a regions layer, with the level in an Elevation column. For
 * each level, SetupRasters fills three per-pixel mark rasters (exact matches, crossings between
 * horizontal neighbours and crossings between vertical neighbours). FindAContour then asks
 * FindFirstPixel for an unused mark and walks from mark to mark through the three
 * FindNextTransition methods, turning each visited mark into a reference coordinate. Every mark a
 * trace visits is set to USED, so later traces at the same level start elsewhere, and the mark
 * rasters are instance state that must be rebuilt before each level is traced. Process, the
 * scripting function Contour and the property methods feed the three level settings into
 * FindContours.
 */
package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STJTSUtil;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

/**
 *
 * Traces contour lines through a raster at a series of levels.
 */
@STScriptingClass
public class STContour extends STTransformRaster {
  /**
   * Level of the first contour; level i is StartingLevel + i * Interval, so with the defaults 0.0,
   * 10 and 20.0 the levels are 0, 20, ..., 180.
   */
  private double StartingLevel = 0.0;
  /**
   * How many levels FindContours traces; it is also the feature count given to the output layer,
   * one feature per level.
   */
  private int NumberOfLevels = 10;
  /**
   * Spacing between successive levels; a negative value gives descending levels and zero repeats
   * the starting level for every feature.
   */
  private double Interval = 20.0;

  /**
   * Capacity of the reused per-level geometry buffer in FindContours; the trace loop there stops
   * at this count or at five traces, whichever comes first.
   */
  private static final int MAX_GEOMETRIES = 1000;

  /**
   * Cell states in the three mark rasters: NONE means nothing to trace, TRANSITION marks a strict
   * crossing of the level between two neighbouring pixels, FLAT marks a pixel exactly equal to the
   * level, and USED marks a cell already claimed by a trace so no later search picks it again.
   */
  private static final int NONE = 0;
  private static final int TRANSITION = 1;
  private static final int FLAT = 2;
  private static final int USED = 3;

  /**
   * Direction codes, one family per mark raster. A code names a neighbour to search and, when
   * returned with a found cell, the side of that cell it was reached from; the next search starts
   * one step after it. DIRECTION_NONE means no cell was found. Vertical codes run 1 to 10 in
   * compass order from NNE, and each OVERFLOW value is where the search wraps back to its family's
   * first code.
   */
  private static final int DIRECTION_NONE = 0;
  private static final int VERTICAL_NNE = 1;
  private static final int VERTICAL_NE = 2;
  private static final int VERTICAL_E = 3;
  private static final int VERTICAL_SE = 4;
  private static final int VERTICAL_SSE = 5;
  private static final int VERTICAL_SSW = 6;
  private static final int VERTICAL_SW = 7;
  private static final int VERTICAL_W = 8;
  private static final int VERTICAL_NW = 9;
  private static final int VERTICAL_NNW = 10;
  private static final int VERTICAL_OVERFLOW = 11;
  /**
   * Horizontal codes run 101 to 110 in compass order from N; FindAContour tells the families apart
   * by the ranges below 11, below 111 and the rest.
   */
  private static final int HORIZONTAL_N = 101;
  private static final int HORIZONTAL_NE = 102;
  private static final int HORIZONTAL_ENE = 103;
  private static final int HORIZONTAL_ESE = 104;
  private static final int HORIZONTAL_SE = 105;
  private static final int HORIZONTAL_S = 106;
  private static final int HORIZONTAL_SW = 107;
  private static final int HORIZONTAL_WSW = 108;
  private static final int HORIZONTAL_WNW = 109;
  private static final int HORIZONTAL_NW = 110;
  private static final int HORIZONTAL_OVERFLOW = 111;

  /**
   * Exact-pixel codes run 201 to 216 in compass order from N, sixteen neighbours searched around
   * an exactly matching pixel.
   */
  private static final int EXACTPIXEL_N = 201;
  private static final int EXACTPIXEL_NNE = 202;
  private static final int EXACTPIXEL_NE = 203;
  private static final int EXACTPIXEL_ENE = 204;
  private static final int EXACTPIXEL_E = 205;
  private static final int EXACTPIXEL_ESE = 206;
  private static final int EXACTPIXEL_SE = 207;
  private static final int EXACTPIXEL_SSE = 208;
  private static final int EXACTPIXEL_S = 209;
  private static final int EXACTPIXEL_SSW = 210;
  private static final int EXACTPIXEL_SW = 211;
  private static final int EXACTPIXEL_WSW = 212;
  private static final int EXACTPIXEL_W = 213;
  private static final int EXACTPIXEL_WNW = 214;
  private static final int EXACTPIXEL_NW = 215;
  private static final int EXACTPIXEL_NNW = 216;
  private static final int EXACTPIXEL_OVERFLOW = 217;





  /**
   * Mark rasters rebuilt by SetupRasters for the current level, then read and changed by
   * FindFirstPixel and the FindNextTransition methods; they are null until SetupRasters runs and
   * are indexed like the DEM.
   */
  private STRaster TheVerticalTransitions = null;
  private STRaster TheHorizontalTransitions = null;
  private STRaster TheExactPixelMatches = null;



  /**
   * Searches the neighbours of a vertical crossing mark at (CurrentX, CurrentY), starting one code
   * after StartDirection and wrapping, for the first unused TRANSITION or FLAT mark. The found
   * cell is set to USED and returned as {x, y, entry direction in its own family}; null means the
   * trace ends here. With NumDirections 9 from FindAContour, all ten codes are checked except
   * StartDirection itself, the side this cell was entered from.
   */
  private int[] FindNextTransitionFromVertical(int CurrentX,int CurrentY,int StartDirection,int NumDirections,int WidthInPixels,int HeightInPixels) throws Exception {
    int Direction = StartDirection;
    int X1 = -1;
    int Y1 = -1;
    int ResultDirection = DIRECTION_NONE;
    int Type = 0;
    int[] Result = null;
    // The loop stops after NumDirections checks or at the first hit, so when several neighbours
    // are marked the earliest code after StartDirection wins.
    for(int i=0;(i<NumDirections)&&(ResultDirection == DIRECTION_NONE);i++) {
      Direction++;
      // Wrap: from VERTICAL_NNW (10) the increment gives 11, which is reset to VERTICAL_NNE (1).
      if(Direction >= VERTICAL_OVERFLOW) Direction = VERTICAL_NNE;
      switch(Direction) {
        // This neighbour is the horizontal mark of the current cell itself, so it lies inside the
        // raster and needs no bounds test.
        case VERTICAL_NNE:
          X1 = CurrentX;
          Y1 = CurrentY;
          Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
          if(Type == TRANSITION) {
            ResultDirection = HORIZONTAL_WSW;
            // Claiming the mark here is what stops a later search or FindFirstPixel from tracing
            // the same crossing again.
            TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
          }
          break;
        case VERTICAL_NE:
          X1 = CurrentX + 1;
          Y1 = CurrentY;
          // A neighbour off the raster is skipped, leaving that direction unmatched instead of
          // reading outside the mark raster.
          if(X1 < WidthInPixels) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_SSW;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_E:
          X1 = CurrentX + 1;
          Y1 = CurrentY;
          if(X1 < WidthInPixels) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_W;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_SE:
          X1 = CurrentX + 1;
          Y1 = CurrentY + 1;
          if((X1 < WidthInPixels) && (Y1 < HeightInPixels)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_WNW;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_SSE:
          X1 = CurrentX;
          Y1 = CurrentY + 1;
          if(Y1 < HeightInPixels) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_WNW;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_SSW:
          X1 = CurrentX - 1;
          Y1 = CurrentY + 1;
          if((X1 >= 0) && (Y1 < HeightInPixels)) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_ENE;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_SW:
          X1 = CurrentX - 1;
          Y1 = CurrentY + 1;
          if((X1 >= 0) && (Y1 < HeightInPixels)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_ENE;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_W:
          X1 = CurrentX - 1;
          Y1 = CurrentY;
          if(X1 >= 0) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_E;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_NW:
          X1 = CurrentX - 1;
          Y1 = CurrentY;
          if(X1 >= 0) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_ESE;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case VERTICAL_NNW:
          X1 = CurrentX - 1;
          Y1 = CurrentY;
          if(X1 >= 0) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_ESE;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
      }

    }

    // X1 and Y1 hold the last checked neighbour, which is the found cell only when ResultDirection
    // was set, so the array is built just in that case.
    if(ResultDirection != DIRECTION_NONE) {
      Result = new int[3];
      Result[0] = X1;
      Result[1] = Y1;
      Result[2] = ResultDirection;
    }

    return Result;
  }

  /**
   * Same search as FindNextTransitionFromVertical, but around a horizontal crossing mark, over
   * codes 101 to 110 that wrap from 111 back to 101. FindAContour passes 9 here too, so every code
   * except the entry side is checked.
   */
  private int[] FindNextTransitionFromHorizontal(int CurrentX,int CurrentY,int StartDirection,int NumDirections,int WidthInPixels,int HeightInPixels) throws Exception {
    int Direction = StartDirection;
    int X1 = -1;
    int Y1 = -1;
    int ResultDirection = DIRECTION_NONE;
    int[] Result = null;
    int Type = -1;
    for(int i=0;(i<NumDirections)&&(ResultDirection == DIRECTION_NONE);i++) {
      Direction++;
      if(Direction >= HORIZONTAL_OVERFLOW) Direction = HORIZONTAL_N;
      switch(Direction) {
        case HORIZONTAL_N:
          X1 = CurrentX;
          Y1 = CurrentY - 1;
          if(Y1 >= 0) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_S;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_NE:
          X1 = CurrentX + 1;
          Y1 = CurrentY - 1;
          if((X1 < WidthInPixels) && (Y1 >= 0)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_SSW;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_ENE:
          X1 = CurrentX + 1;
          Y1 = CurrentY - 1;
          if((X1 < WidthInPixels) && (Y1 >= 0)) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_SSW;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_ESE:
          X1 = CurrentX + 1;
          Y1 = CurrentY;
          if(X1 < WidthInPixels) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_NNW;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_SE:
          X1 = CurrentX + 1;
          Y1 = CurrentY + 1;
          if((X1 < WidthInPixels) && (Y1 >= 0)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_NNW;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_S:
          X1 = CurrentX;
          Y1 = CurrentY + 1;
          if(Y1 < HeightInPixels) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_N;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_SW:
          X1 = CurrentX;
          Y1 = CurrentY + 1;
          if(Y1 < HeightInPixels) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_NNE;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_WSW:
          X1 = CurrentX;
          Y1 = CurrentY;

          // The vertical mark of the current cell itself needs no bounds test.
          Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
          if(Type == TRANSITION) {
            ResultDirection = VERTICAL_NNE;
            TheVerticalTransitions.SetSample(X1,Y1,0,USED);
          }
          break;
        case HORIZONTAL_WNW:
          X1 = CurrentX;
          Y1 = CurrentY - 1;
          if(Y1 >= 0) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_SSE;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case HORIZONTAL_NW:
          X1 = CurrentX;
          Y1 = CurrentY - 1;
          if(Y1 >= 0) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_SSE;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
      }

    }

    if(ResultDirection != DIRECTION_NONE) {
      Result = new int[3];
      Result[0] = X1;
      Result[1] = Y1;
      Result[2] = ResultDirection;
    }


    return Result;
  }

  /**
   * Same search around an exactly matching pixel, over sixteen codes from 201 to 216; FindAContour
   * passes 15 so every neighbour but the entry side is tried. FLAT pixels and crossing marks can
   * both continue the trace, so a contour can run along a flat area and leave it through a
   * crossing.
   */
  private int[] FindNextTransitionFromExact(int CurrentX,int CurrentY,int StartDirection,int NumDirections,int WidthInPixels,int HeightInPixels) throws Exception {
    int Direction = StartDirection;
    int X1 = -1;
    int Y1 = -1;
    int ResultDirection = DIRECTION_NONE;
    int[] Result = null;
    int Type = -1;
    for(int i=0;(i<NumDirections)&&(ResultDirection == DIRECTION_NONE);i++) {
      Direction++;
      // Wrap: 216 increments to 217 and restarts at EXACTPIXEL_N (201).
      if(Direction >= EXACTPIXEL_OVERFLOW) Direction = EXACTPIXEL_N;
      switch(Direction) {
        case EXACTPIXEL_N:
          X1 = CurrentX;
          Y1 = CurrentY - 1;
          if(Y1 >= 0) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_S;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_NNE:
          X1 = CurrentX;
          Y1 = CurrentY - 1;
          if(Y1 >= 0) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_SW;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_NE:
          X1 = CurrentX + 1;
          Y1 = CurrentY - 1;
          if((X1 < WidthInPixels) && (Y1 >= 0)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_SW;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_ENE:
          X1 = CurrentX + 1;
          Y1 = CurrentY - 1;
          if((X1 < WidthInPixels) && (Y1 >= 0)) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_SW;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_E:
          X1 = CurrentX + 1;
          Y1 = CurrentY;
          if(X1 < WidthInPixels) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_W;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_ESE:
          X1 = CurrentX + 1;
          Y1 = CurrentY;
          if(X1 < WidthInPixels) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_NW;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_SE:
          X1 = CurrentX + 1;
          Y1 = CurrentY + 1;
          if((X1 < WidthInPixels) && (Y1 < HeightInPixels)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_NW;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_SSE:
          X1 = CurrentX;
          Y1 = CurrentY + 1;
          if(Y1 < HeightInPixels) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_NW;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_S:
          X1 = CurrentX;
          Y1 = CurrentY + 1;
          if(Y1 < HeightInPixels) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_N;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_SSW:
          X1 = CurrentX - 1;
          Y1 = CurrentY + 1;
          if((X1 >= 0) && (Y1 < HeightInPixels)) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_NE;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_SW:
          X1 = CurrentX - 1;
          Y1 = CurrentY + 1;
          if((X1 >= 0) && (Y1 < HeightInPixels)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_NE;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_WSW:
          X1 = CurrentX - 1;
          Y1 = CurrentY;
          if((X1 >= 0) && (Y1 < HeightInPixels)) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_NE;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_W:
          X1 = CurrentX - 1;
          Y1 = CurrentY;
          if(X1 >= 0) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_E;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_WNW:
          X1 = CurrentX - 1;
          Y1 = CurrentY - 1;
          if((X1 >= 0) && (Y1 >= 0)) {
            Type = (int)TheVerticalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = VERTICAL_SE;
              TheVerticalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_NW:
          X1 = CurrentX - 1;
          Y1 = CurrentY - 1;
          if((X1 >= 0) && (Y1 >= 0)) {
            Type = (int)TheExactPixelMatches.GetSample(X1,Y1,0,0.0);
            if(Type == FLAT) {
              ResultDirection = EXACTPIXEL_SE;
              TheExactPixelMatches.SetSample(X1,Y1,0,USED);
            }
          }
          break;
        case EXACTPIXEL_NNW:
          X1 = CurrentX - 1;
          Y1 = CurrentY - 1;
          if((X1 >= 0) && (Y1 >= 0)) {
            Type = (int)TheHorizontalTransitions.GetSample(X1,Y1,0,0.0);
            if(Type == TRANSITION) {
              ResultDirection = HORIZONTAL_SE;
              TheHorizontalTransitions.SetSample(X1,Y1,0,USED);
            }
          }
          break;
      }

    }

    if(ResultDirection != DIRECTION_NONE) {
      Result = new int[3];
      Result[0] = X1;
      Result[1] = Y1;
      Result[2] = ResultDirection;
    }

    return Result;
  }

  /**
   * Writes into Xs and Ys at index NumPoints the point where the level crosses between pixel (x,
   * y) and (x, y+1), interpolated linearly. Only claimed vertical TRANSITION marks reach here, so
   * the two samples lie strictly on opposite sides of TargetLevel and their difference is never
   * zero.
   */
  private void GetPointFromVertical(STRaster TheDEM,double TargetLevel,int x,int y,double[] Xs,double[] Ys,int NumPoints) throws Exception {
    double Y = 0.0;
    double Proportion = 0.0;
    double Sample1 = TheDEM.GetSample(x,y,0,0.0);
    double Sample2 = TheDEM.GetSample(x,y+1,0,0.0);
    
    // Example: samples 10 and 30 at level 25 give (10 - 25) / 20 = -0.75; scaled by the pixel
    // height and made positive, the point sits 0.75 of a pixel from row y.
    Proportion = (Sample1 - TargetLevel) / (Sample2 - Sample1);
    Proportion *= TheDEM.GetPixelRefHeight();
    // Only the distance is kept; the side of row y the point lands on is fixed by the subtraction
    // below, whichever sample is higher.
    if(Proportion < 0.0) Proportion = -Proportion;
    Y = TheDEM.GetRefYFromPixelY(y) - Proportion;
    Xs[NumPoints] = TheDEM.GetRefXFromPixelX(x);
    Ys[NumPoints] = Y;
  }

  /**
   * Same interpolation between pixel (x, y) and (x+1, y), with the distance taken along the pixel
   * width and added to the X of column x.
   */
  private void GetPointFromHorizontal(STRaster TheDEM,double TargetLevel,int x,int y,double[] Xs,double[] Ys,int NumPoints) throws Exception {
    double X = 0.0;
    double Proportion = 0.0;
    double Sample1 = TheDEM.GetSample(x,y,0,0.0);
    double Sample2 = TheDEM.GetSample(x+1,y,0,0.0);
    Proportion = (Sample1 - TargetLevel) / (Sample2 - Sample1);
    Proportion *= TheDEM.GetPixelRefWidth();
    if(Proportion < 0.0) Proportion = -Proportion;
    X = TheDEM.GetRefXFromPixelX(x) + Proportion;
    Xs[NumPoints] = X;
    Ys[NumPoints] = TheDEM.GetRefYFromPixelY(y);
  }

  /**
   * Picks where the next trace at this level starts: the first unused mark found, which is set to
   * USED and returned as {x, y, direction}, or null when no marks remain. Border crossings are
   * tried first, then exact matches on the border, then the interior, so traces start from border
   * marks before interior ones. The direction returned is where FindAContour's first neighbour
   * search begins.
   */
  private int[] FindFirstPixel(STRaster TheDEM,double TargetLevel) throws Exception {
    int WidthInPixels = TheDEM.GetWidthInPixels();
    int HeightInPixels = TheDEM.GetHeightInPixels();
    int CurrentDirection = DIRECTION_NONE;
    int CurrentX = -1;
    int CurrentY = -1;
    int[] Temp = null;

    int x = 0;
    int y = 0;

    // Left column, vertical crossings; y stops one row early because the last row holds no
    // vertical marks.
    for(y=0;(y<(HeightInPixels-1))&&(CurrentDirection == DIRECTION_NONE);y++) {
      if(TheVerticalTransitions.GetSample(x,y,0,0.0) == TRANSITION) {
        TheVerticalTransitions.SetSample(x,y,0,USED);
        CurrentX = x;
        CurrentY = y;
        CurrentDirection = VERTICAL_NNW;
      }
    }
    // Right column, vertical crossings, reached only when the left column had none.
    if(CurrentDirection == DIRECTION_NONE) {
      x = WidthInPixels - 1;
      for(y=0;(y<(HeightInPixels-1))&&(CurrentDirection == DIRECTION_NONE);y++) {
        if(TheVerticalTransitions.GetSample(x,y,0,0.0) == TRANSITION) {
          TheVerticalTransitions.SetSample(x,y,0,USED);
          CurrentX = x;
          CurrentY = y;
          CurrentDirection = VERTICAL_SSE;
        }
      }
    }
    // Top row then bottom row, horizontal crossings; x stops one column early because the last
    // column holds no horizontal marks.
    if(CurrentDirection == DIRECTION_NONE) {
      y = 0;
      for(x=0;(x<(WidthInPixels-1))&&(CurrentDirection == DIRECTION_NONE);x++) {
        if(TheHorizontalTransitions.GetSample(x,y,0,0.0) == TRANSITION) {
          TheHorizontalTransitions.SetSample(x,y,0,USED);
          CurrentX = x;
          CurrentY = y;
          CurrentDirection = HORIZONTAL_ENE;
        }
      }
    }
    if(CurrentDirection == DIRECTION_NONE) {
      y = HeightInPixels - 1;
      for(x=0;(x<(WidthInPixels-1))&&(CurrentDirection == DIRECTION_NONE);x++) {
        if(TheHorizontalTransitions.GetSample(x,y,0,0.0) == TRANSITION) {
          TheHorizontalTransitions.SetSample(x,y,0,USED);
          CurrentX = x;
          CurrentY = y;
          CurrentDirection = HORIZONTAL_WSW;
        }
      }
    }
    // Exact matches on the right, left, top and bottom edges, in that order.
    if(CurrentDirection == DIRECTION_NONE) {
      x = WidthInPixels - 1;
      for(y=0;(y<(HeightInPixels-1))&&(CurrentDirection == DIRECTION_NONE);y++) {
        if(TheExactPixelMatches.GetSample(x,y,0,0.0) == FLAT) {
          TheExactPixelMatches.SetSample(x,y,0,USED);
          CurrentX = x;
          CurrentY = y;
          CurrentDirection = EXACTPIXEL_SSE;
        }
      }
    }
    if(CurrentDirection == DIRECTION_NONE) {
      x = 0;
      for(y=0;(y<(HeightInPixels-1))&&(CurrentDirection == DIRECTION_NONE);y++) {
        if(TheExactPixelMatches.GetSample(x,y,0,0.0) == FLAT) {
          TheExactPixelMatches.SetSample(x,y,0,USED);
          CurrentX = x;
          CurrentY = y;
          CurrentDirection = EXACTPIXEL_NNW;
        }
      }
    }
    if(CurrentDirection == DIRECTION_NONE) {
      y = 0;
      for(x=0;(x<(WidthInPixels-1))&&(CurrentDirection == DIRECTION_NONE);x++) {
        if(TheExactPixelMatches.GetSample(x,y,0,0.0) == FLAT) {
          TheExactPixelMatches.SetSample(x,y,0,USED);
          CurrentX = x;
          CurrentY = y;
          CurrentDirection = EXACTPIXEL_ENE;
        }
      }
    }
    if(CurrentDirection == DIRECTION_NONE) {
      y = HeightInPixels - 1;
      for(x=0;(x<(WidthInPixels-1))&&(CurrentDirection == DIRECTION_NONE);x++) {
        if(TheExactPixelMatches.GetSample(x,y,0,0.0) == FLAT) {
          TheExactPixelMatches.SetSample(x,y,0,USED);
          CurrentX = x;
          CurrentY = y;
          CurrentDirection = EXACTPIXEL_ENE;
        }
      }
    }
    // No border mark is left: scan the interior row by row for a vertical crossing, then a
    // horizontal crossing, then an exact match.
    if(CurrentDirection == DIRECTION_NONE) {
      for(y=0;(y<(HeightInPixels-1))&&(CurrentDirection == DIRECTION_NONE);y++) {
        for(x=0;(x<(WidthInPixels-1))&&(CurrentDirection == DIRECTION_NONE);x++) {
          if(TheVerticalTransitions.GetSample(x,y,0,0.0) == TRANSITION) {
            TheVerticalTransitions.SetSample(x,y,0,USED);
            CurrentX = x;
            CurrentY = y;
            CurrentDirection = VERTICAL_NNW;
          }
        }
      }
    }
    if(CurrentDirection == DIRECTION_NONE) {
      for(y=0;(y<(HeightInPixels-1))&&(CurrentDirection == DIRECTION_NONE);y++) {
        for(x=0;(x<(WidthInPixels-1))&&(CurrentDirection == DIRECTION_NONE);x++) {
          if(TheHorizontalTransitions.GetSample(x,y,0,0.0) == TRANSITION) {
            TheHorizontalTransitions.SetSample(x,y,0,USED);
            CurrentX = x;
            CurrentY = y;
            CurrentDirection = HORIZONTAL_N;
          }
        }
      }
    }
    if(CurrentDirection == DIRECTION_NONE) {
      for(y=0;(y<(HeightInPixels-1))&&(CurrentDirection == DIRECTION_NONE);y++) {
        for(x=0;(x<(WidthInPixels-1))&&(CurrentDirection == DIRECTION_NONE);x++) {
          if(TheExactPixelMatches.GetSample(x,y,0,0.0) == FLAT) {
            TheExactPixelMatches.SetSample(x,y,0,USED);
            CurrentX = x;
            CurrentY = y;
            CurrentDirection = EXACTPIXEL_N;
          }
        }
      }
    }

    if(CurrentDirection != DIRECTION_NONE) {
      Temp = new int[3];
      Temp[0] = CurrentX;
      Temp[1] = CurrentY;
      Temp[2] = CurrentDirection;
    }

    return Temp;
  }

  /**
   * Builds the three INT16 mark rasters, the same size as TheDEM, for TargetLevel, replacing those
   * of an earlier level. All traces at that level read and consume these marks, so FindContours
   * must call this before each level's first FindAContour.
   */
  private void SetupRasters(STRaster TheDEM,double TargetLevel) throws Exception {
    int WidthInPixels = TheDEM.GetWidthInPixels();
    int HeightInPixels = TheDEM.GetHeightInPixels();
    float[][] TheDEMBuffer = TheDEM.GetMatrixOfFloats();
    double Pixel11;
    double Pixel12;
    double Pixel21;
    short Value;

    TheVerticalTransitions = new STRaster();
    TheVerticalTransitions.SetDataType(STRaster.DATA_TYPE.INT16);
    TheVerticalTransitions.SetWidthInPixels(WidthInPixels);
    TheVerticalTransitions.SetHeightInPixels(HeightInPixels);
    TheVerticalTransitions.Allocate();
    short[][] TheVerticalTransitionBuffer = TheVerticalTransitions.GetMatrixOfShorts();

    TheHorizontalTransitions = new STRaster();
    TheHorizontalTransitions.SetDataType(STRaster.DATA_TYPE.INT16);
    TheHorizontalTransitions.SetWidthInPixels(WidthInPixels);
    TheHorizontalTransitions.SetHeightInPixels(HeightInPixels);
    TheHorizontalTransitions.Allocate();
    short[][] TheHorizontalTransitionBuffer = TheHorizontalTransitions.GetMatrixOfShorts();

    TheExactPixelMatches = new STRaster();
    TheExactPixelMatches.SetDataType(STRaster.DATA_TYPE.INT16);
    TheExactPixelMatches.SetWidthInPixels(WidthInPixels);
    TheExactPixelMatches.SetHeightInPixels(HeightInPixels);
    TheExactPixelMatches.Allocate();
    short[][] TheExactPixelBuffer = TheExactPixelMatches.GetMatrixOfShorts();

    // A pixel equal to the level is marked FLAT, and a pair counts as a crossing only when one
    // pixel is strictly below the level and the other strictly above. Example at level 20: pixels
    // 10 and 30 form a crossing; pixels 20 and 30 do not, and the 20 is marked FLAT instead.
    for(int y=0;y<HeightInPixels;y++) {
      for(int x=0;x<WidthInPixels;x++) {
        Pixel11 = TheDEMBuffer[y][x];
        Value = NONE;
        // The float sample is widened to double before comparing, so only a level that a float can
        // hold exactly can produce FLAT marks.
        if(Pixel11 == TargetLevel) {
          Value = FLAT;
        }
        TheExactPixelBuffer[y][x] = Value;

        // Horizontal marks relate (x, y) to the pixel on its right, so the last column gets none.
        if(x < (WidthInPixels-1)) {
          Pixel21 = TheDEMBuffer[y][x+1];
          if((Pixel11 < TargetLevel) && (Pixel21 > TargetLevel))
            Value = TRANSITION;
          else if((Pixel11 > TargetLevel) && (Pixel21 < TargetLevel))
            Value = TRANSITION;
          TheHorizontalTransitionBuffer[y][x] = Value;
        }

        // Vertical marks relate (x, y) to the pixel below, so the last row gets none.
        if(y < (HeightInPixels-1)) {
          Pixel12 = TheDEMBuffer[y+1][x];
          Value = NONE;
          if((Pixel11 < TargetLevel) && (Pixel12 > TargetLevel))
            Value = TRANSITION;
          else if((Pixel11 > TargetLevel) && (Pixel12 < TargetLevel))
            Value = TRANSITION;
          TheVerticalTransitionBuffer[y][x] = Value;
        }
      }
    }    
  }

  /**
   * Traces one contour at TargetLevel from the current mark rasters, writing its points into Xs
   * and Ys from index 0 and returning how many were written, or 0 when FindFirstPixel finds no
   * unused mark. Each step adds the point of the current cell and asks the FindNext method of that
   * cell's family for the next one, until it returns null.
   */
  private int FindAContour(STRaster TheDEM,double TargetLevel,double[] Xs,double[] Ys) throws Exception {
    int NumPoints = 0;
    // Other data types are rejected with an exception.
    if(TheDEM.GetDataType() != STRaster.DATA_TYPE.FLOAT32) throw(new Exception("Sorry, contouring is only supported on float rasters"));
    int WidthInPixels = TheDEM.GetWidthInPixels();
    int HeightInPixels = TheDEM.GetHeightInPixels();
    int CurrentDirection = DIRECTION_NONE;
    int CurrentX = -1;
    int CurrentY = -1;
    int[] Temp = null;

    Temp = FindFirstPixel(TheDEM,TargetLevel);
    while(Temp != null) {
      CurrentX = Temp[0];
      CurrentY = Temp[1];
      CurrentDirection = Temp[2];
      if(NumPoints == 123) {
        // Debug
        int Debug = 12;
      }
      // The direction value picks the family: below 11 vertical, below 111 horizontal, otherwise
      // exact. Example: HORIZONTAL_WNW (109) is above 11 and below 111, so the point is
      // interpolated along a row.
      if(CurrentDirection < VERTICAL_OVERFLOW) {
        GetPointFromVertical(TheDEM,TargetLevel,CurrentX,CurrentY,Xs,Ys,NumPoints);
        NumPoints++;
        Temp = FindNextTransitionFromVertical(CurrentX, CurrentY, CurrentDirection, 9, WidthInPixels, HeightInPixels);
      } else if(CurrentDirection < HORIZONTAL_OVERFLOW) {
        GetPointFromHorizontal(TheDEM,TargetLevel,CurrentX,CurrentY,Xs,Ys,NumPoints);
        NumPoints++;
        Temp = FindNextTransitionFromHorizontal(CurrentX, CurrentY, CurrentDirection, 9, WidthInPixels, HeightInPixels);
      } else {
        // An exact match needs no interpolation: the point is the pixel's own reference position.
        Xs[NumPoints] = TheDEM.GetRefXFromPixelX(CurrentX);
        Ys[NumPoints] = TheDEM.GetRefYFromPixelY(CurrentY);
        NumPoints++;
        Temp = FindNextTransitionFromExact(CurrentX, CurrentY, CurrentDirection, 15, WidthInPixels, HeightInPixels);
      }
    }

    // Close the contour when its ends are close together
    if(NumPoints > 1) {
      double X0 = Xs[0];
      double Y0 = Ys[0];
      double XLast = Xs[NumPoints-1];
      double YLast = Ys[NumPoints-1];
      double DeltaX = Math.abs(X0 - XLast);
      double DeltaY = Math.abs(Y0 - YLast);
      // The tolerance is 1.1 pixels, in reference units. When the ends match, the first point is
      // copied to the end to close the ring. This needs one spare slot in Xs and Ys.
      if((DeltaX <= 1.1 * Math.abs(TheDEM.GetPixelRefWidth())) && (DeltaY <= 1.1 * Math.abs(TheDEM.GetPixelRefHeight()))) {
        Xs[NumPoints] = Xs[0];
        Ys[NumPoints] = Ys[0];
        NumPoints++;
      }
    }

    // A closed contour returns one point more than the cells it visited, because its first point
    // is repeated at the end.
    return NumPoints;
  }


  /**
   * Stores the properties
   * @param TheWriter The writer
   * @throws Exception On write error
   */
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception {
    // The parent's properties are written first, then the three level settings in an object named
    // STContour, which ReadProperties looks up by the same name and keys.
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STContour");
    TheWriter.Write("StartingLevel", StartingLevel);
    TheWriter.Write("NumberOfLevels", NumberOfLevels);
    TheWriter.Write("Interval", Interval);
    TheWriter.CloseObject();
  }

  /**
   * Reads the object in
   * @param ParentNode The node in the DOM tree
   * @throws Exception On read error
   */
  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
    super.ReadProperties(ParentNode);


    // When the STContour object is absent the fields stay as they are; otherwise each Get is given
    // the field's current value as its fallback.
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STContour");
    if (MyNode != null) {
      StartingLevel = MyNode.Get("StartingLevel", StartingLevel);
      NumberOfLevels = MyNode.Get("NumberOfLevels", NumberOfLevels);
      Interval = MyNode.Get("Interval", Interval);
    }
  }

  /**
   * Get the properties
   * @param TheSettings
   * @throws Exception
   */
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception {
    // StartingLevel and Interval are added only when nonzero, and NumberOfLevels only when it is
    // not 1.
    super.GetProperties(TheSettings);
    if(StartingLevel != 0.0) TheSettings.Add(STContour.class, "StartingLevel", StartingLevel);
    if(NumberOfLevels != 1) TheSettings.Add(STContour.class, "NumberOfLevels", NumberOfLevels);
    if(Interval != 0.0) TheSettings.Add(STContour.class, "Interval", Interval);
  }

  /**
   * Set the properties
   * @param TheSettings
   * @throws Exception
   */
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception {
    // Each setting is read with its current value as the fallback.
    super.SetProperties(TheSettings);
    StartingLevel = TheSettings.Get(STContour.class, "StartingLevel", StartingLevel);
    NumberOfLevels = TheSettings.Get(STContour.class, "NumberOfLevels", NumberOfLevels);
    Interval = TheSettings.Get(STContour.class, "Interval", Interval);
  }


  /**
   * Add the settings panels
   * @param TheDialog The dialog we use for settings
   * @throws Exception  e
   */
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    super.AddSettingsPanels(TheDialog);
    // The settings tab uses STContourPanel.
    TheDialog.AddTabPanel("Settings", new STContourPanel(), true);
  }

  /**
   * The number of inputs
   * @return the number of required inputs
   */
  @Override
  public int GetNumInputs() {
    // One input, which Process reads as a raster layer.
    return 1;
  }

  /**
   * The number of outputs
   * @return the number of provided outputs
   */
  @Override
  public int GetNumOutputs() {
    return 1;
  }

  /**
   * Get the allowable output classes for each of the outputs
   * @param Index The index of the output
   * @return The output classes
   * @throws Exception
   */
  @Override
  public Class[] GetOutputClasses(int Index) throws Exception {
    // The single output is a regions layer; Process casts output 0 to STLayerRegions.
    return new Class[]{STLayerRegions.class};
  }

  /**
   * Get the name the output should have by default
   * @param Index The index of the output
   * @return The default name
   * @throws Exception
   */
  @Override
  public String GetDefaultOutputName(int Index) throws Exception {
    return("Contour");
  }

  /**
   * Process the result
   * @throws Exception On failure
   */
  @Override
  public void Process() throws Exception {
    // The input is cast to a raster layer and the output to a regions layer; other layer types
    // fail here with a ClassCastException.
    STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
    STLayerRegions TheOutputLayer = (STLayerRegions)GetOutput(0);

    STRaster TheRaster = TheSourceLayer.GetRaster();
    // Requests a FLOAT32 raster matching the source, because FindAContour rejects every other data
    // type.
    TheRaster = GetMatchingInputRaster(TheRaster,STRaster.DATA_TYPE.FLOAT32,true);

    FindContours(TheRaster,TheOutputLayer);
  }


  /**
   * The type of transform
   * @return The type of transform
   */
  @Override
  public STTransform.TYPE GetTransformType() {
    return STTransform.TYPE.CARTOGRAPHY;
  }

  /**
   * Get the text to use for the menu item
   * @return The text
   */
  @Override
  public String GetMenuItemText() {
    return "Contour...";
  }


  /**
   * The setters store values as given with no checks; zero levels mean the per-level loop in
   * FindContours makes no pass.
   */
  public final void SetStartingLevel(double NewStartingLevel) {
    StartingLevel = NewStartingLevel;
  }

  public final double GetStartingLevel() {
    return StartingLevel;
  }

  public final void SetNumberOfLevels(int NewNumberOfLevels) {
    NumberOfLevels = NewNumberOfLevels;
  }

  public final int GetNumberOfLevels() {
    return NumberOfLevels;
  }

  public final void SetInterval(double NewInterval) {
    Interval = NewInterval;
  }

  public final double GetInterval() {
    return Interval;
  }




  /**
   * Traces every level of TheDEM into TheOutputLayer: gives it a new table with an Elevation
   * column and one feature per level, then for each level rebuilds the mark rasters, collects up
   * to five traces as line strings and stores them as one geometry collection in that level's
   * feature. Progress is reported per level and closed in the finally block whether tracing
   * succeeds or throws.
   */
  public void FindContours(STRaster TheDEM, STLayerRegions TheOutputLayer) throws Exception {
    StartProgress("Finding the contours", "");
    try {
      // A trace uses each marked cell at most once, and a pixel is marked either as an exact
      // match or as up to two transitions, so a trace holds at most two points per pixel plus one
      // closing point. The arrays are reused for every trace.
      int MaxPixels = TheDEM.GetWidthInPixels() * TheDEM.GetHeightInPixels();
      double[] Xs = new double[2 * MaxPixels + 1];
      double[] Ys = new double[2 * MaxPixels + 1];
      // The new table replaces any table the layer had, with column 0 holding each feature's
      // level.
      STTable TheTable = new STTable();
      TheTable.InsertColumn(0, STColumn.COLUMN_TYPE.DOUBLE, "Elevation");
      TheOutputLayer.SetTable(TheTable);
      TheOutputLayer.SetNumFeatures(NumberOfLevels);
      double TargetLevel;
      int NumPoints;
      Geometry[] TempGeometries = new Geometry[MAX_GEOMETRIES];
      Geometry[] TempGeometries2;
      Geometry TheCollection;
      Coordinate[] Coordinates;
      int NumGeometries;

      for (int FeatureIndex = 0; FeatureIndex < NumberOfLevels; FeatureIndex++) {
        // Example with StartingLevel 100 and Interval 20: FeatureIndex 3 gives level 160.
        TargetLevel = StartingLevel + (FeatureIndex * Interval);
        UpdateProgress("Creating contour at level " + TargetLevel, 0, NumberOfLevels, FeatureIndex);
        // Marks must be rebuilt for each level, since the previous level's traces set its marks to
        // USED.
        SetupRasters(TheDEM, TargetLevel);
        // NumPoints starts at 1 only to enter the loop; a later 0 from FindAContour means no marks
        // remain at this level.
        NumPoints = 1;
        NumGeometries = 0;
        // Traces stop at five per level, at the buffer capacity, or when none remain; marks still
        // unused after the fifth trace produce no geometry.
        while ((NumGeometries < TempGeometries.length) && (NumGeometries < 5) && (NumPoints != 0)) {
          NumPoints = FindAContour(TheDEM, TargetLevel, Xs, Ys);
          if (NumPoints > 0) {
            Coordinates = new Coordinate[NumPoints];
            for (int PointIndex = 0; PointIndex < NumPoints; PointIndex++) {
              Coordinates[PointIndex] = new Coordinate(Xs[PointIndex], Ys[PointIndex]);
            }
            // Each trace becomes one line string in reference coordinates, closed when
            // FindAContour repeated its first point.
            TempGeometries[NumGeometries] = STJTSUtil.TheGeometryFactory.createLineString(Coordinates);
            NumGeometries++;
          }
        }

        if (NumGeometries > 0) {
          // Copied into an exact-size array so the collection holds no stale or null slots from
          // the reused buffer.
          TempGeometries2 = new Geometry[NumGeometries];
          for(int GeometryIndex=0;GeometryIndex<NumGeometries;GeometryIndex++) {
            TempGeometries2[GeometryIndex] = TempGeometries[GeometryIndex];
          }
          TheCollection = null;
          TheCollection = STJTSUtil.TheGeometryFactory.createGeometryCollection(TempGeometries2);
          TheOutputLayer.SetGeometry(FeatureIndex, TheCollection);
        }
        
        // The level is written for every feature, including levels where no geometry was set.
        TheTable.SetCell(FeatureIndex, 0, Double.valueOf(TargetLevel));
      }
    } catch (Exception e) {
      throw (e);
    } finally {
      EndProgress();
    }
  }


  /**
   * Scripting entry point: builds a new STContour with the given starting level, level count and
   * interval, binds TheInput and TheOutput as input and output 0, and runs it through Run(false).
   */
  @STScriptingFunction(ReturnName="Elevations", Parameters = "TheGeometry,TheRaster,SampleOnInterval,Interval")
  public static void Contour(STRaster TheInput,double StartingLevel, int MaxLevels, double Interval, STLayerVectors TheOutput) throws Exception {
    STContour TheProcess = new STContour();
    TheProcess.SetInterval(Interval);
    TheProcess.SetNumberOfLevels(MaxLevels);
    TheProcess.SetStartingLevel(StartingLevel);
    TheProcess.SetInput(0,TheInput);
    TheProcess.SetOutput(0,TheOutput);
    TheProcess.Run(false);
  }



} // End of the class
