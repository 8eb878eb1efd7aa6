/*
 * Tells whether a pixel, or the connected area of flat-marked pixels reached from it, touches the
 * raster border or a masked-off pixel. The constructor takes width, height and mask from an
 * elevation raster, so direction grids passed in later must have those dimensions.
 * CheckIfFlatAreaIsOnEdge starts a fresh visited grid and hands off to a recursive search through
 * 8-connected flat neighbours, which uses ValidPixel to stay in bounds and PixelIsOnEdge to test
 * each pixel.
 */
package com.ZalviVik.Water;

import com.ZalviVik.Raster.STRaster;

public class STElevationUtil
{
  private final int WidthInPixels;
  private final int HeightInPixels;
  /**
   * Null when the raster has no mask; then every in-bounds pixel is valid and only the border
   * counts as edge.
   */
  private final byte[][] TheMask;

  private boolean FindIfFlatAreaIsOnEdge(int x,int y,byte[][] DirectionGrid,double[][] StatusGrid) throws Exception
  {
    boolean IsOnEdge=false;

    // Marked before the neighbour loop so the recursion never re-enters this pixel; the start
    // pixel is tested whether or not it is flat.
    StatusGrid[y][x] = 1;
    if ( PixelIsOnEdge(x,y) )
    {
      IsOnEdge = true;
    }else{
      // Stops at the first neighbour whose area reaches an edge, so the rest of the flat area may
      // stay unvisited.
      for (int DirectionIndex=0;(DirectionIndex < 8) && (IsOnEdge == false);DirectionIndex++)
      {
        int AdjacentX = x + STFlowDirection.DirectionXs[DirectionIndex];
        int AdjacentY = y + STFlowDirection.DirectionYs[DirectionIndex];

        if ( ValidPixel(AdjacentX,AdjacentY) )
        {
          if ( DirectionGrid[AdjacentY][AdjacentX] == STFlowDirection.DIRECTION_FLAT ) //Flat elevation marker
          {
            if ( StatusGrid[AdjacentY][AdjacentX]==0 )
            {
              IsOnEdge = FindIfFlatAreaIsOnEdge(AdjacentX,AdjacentY,DirectionGrid,StatusGrid);
            }
          }
        }
      }
    }
    return(IsOnEdge);
  }

  public boolean PixelIsOnEdge(int x,int y) throws Exception
  {
    boolean UsePixel=false;
    // Example: on a 5x4 raster, (4,2) is on edge because x+1 equals 5; an interior pixel is on
    // edge only if one of its 8 neighbours has mask value 0.
    if ( (x==0) || (y==0) ||(x+1==WidthInPixels)||(y+1==HeightInPixels) )
    {
      UsePixel = true;
    }else{
      if ( TheMask != null )
      {
        if ( y != 0 )
        {
          if ( TheMask[y-1][x] == 0 )
          {
            UsePixel = true;
          }

          if ( x != 0 )
          {
            if ( TheMask[y-1][x-1] == 0 )
            {
              UsePixel = true;
            }
          }

          if ( x+1 != WidthInPixels )
          {
            if ( TheMask[y-1][x+1] == 0 )
            {
              UsePixel = true;
            }
          }
        }

        if ( y+1 != HeightInPixels )
        {
          try{
            if ( TheMask[y+1][x] == 0 )
            {
              UsePixel = true;
            }
          }catch (Exception e){
            throw e;
          }

          if ( x != 0 )
          {
            if ( TheMask[y+1][x-1] == 0 )
            {
              UsePixel = true;
            }
          }

          if ( x+1 != WidthInPixels )
          {
            if ( TheMask[y+1][x+1] == 0 )
            {
              UsePixel = true;
            }
          }
        }

        if ( x != 0 )
        {
          if ( TheMask[y][x-1] == 0 )
          {
            UsePixel = true;
          }
        }

        if ( x+1 != WidthInPixels )
        {
          if ( TheMask[y][x+1] == 0 )
          {
            UsePixel = true;
          }
        }

      }
    }
    return(UsePixel);
  }

  public boolean ValidPixel(int x,int y)
  {
    boolean Result=false;
    if ( (y >= 0) && (y < HeightInPixels) )
    {
      if ( (x >= 0) && (x < WidthInPixels) )
      {
        if ( (TheMask == null) || (TheMask[y][x] != 0) )
        {
          Result = true;
        }
      }
    }
    return(Result);
  }

  public boolean CheckIfFlatAreaIsOnEdge(int x,int y,byte[][] DirectionGrid) throws Exception
  {
    // A new grid per call, so pixels visited by earlier searches still get tested; each call
    // allocates a full height-by-width grid.
    double[][] StatusGrid = new double[HeightInPixels][WidthInPixels];
    boolean IsOnEdge=FindIfFlatAreaIsOnEdge(x,y,DirectionGrid,StatusGrid);
    return(IsOnEdge);
  }

  public STElevationUtil(STRaster TheElevationRaster)
  {
    WidthInPixels = TheElevationRaster.GetWidthInPixels();
    HeightInPixels = TheElevationRaster.GetHeightInPixels();
    TheMask = TheElevationRaster.GetMaskMatrix();
  }
}
