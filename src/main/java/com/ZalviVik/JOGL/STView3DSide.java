/*
 * Provides an orthographic 3D view that looks at the scene straight along one axis, from one of
 * six sides. Its state is the chosen side, the view position and rotation kept by the superclass,
 * and a Scale in scene units per screen pixel. ZoomToBounds places the camera 1000 units out from
 * a bounds centre, sets the rotation for the side and derives Scale from the scene extent.
 * Zooming, dragging and moving the view position all change Scale or the position and then rebuild
 * the extent from them. SetupProjection turns that extent into a glOrtho box and then applies the
 * rotation and the translation.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;

import java.awt.event.MouseEvent;

import javax.media.opengl.GL2;

public class STView3DSide extends STView3D
{
  public enum SIDE
  {
    TOP, BOTTOM, LEFT, RIGHT, FRONT, BACK
  }
  
  /**
   * The side being viewed; changing it through SetSide re-frames the whole scene.
   */
  private SIDE TheSide = SIDE.TOP;
  /**
   * Scene units per screen pixel, and -1 until ZoomToBounds first sets it; for LEFT and RIGHT it
   * is negated, so values there are negative.
   */
  private double Scale = -1;
  
  /**
   * Frames the full scene extent, which resets position, rotation and Scale for the current side.
   */
  private void ResetSidePosition() throws Exception
  {
    STBounds TheSceneExtent = GetSceneExtent();
    ZoomToBounds(TheSceneExtent);
  }
  
  /**
   * Builds a 3D box whose on-screen spans are Scale times the view's pixel size; the axis the
   * camera looks along gets a fixed span of 1000.
   */
  private STBounds GetExtentFromViewPosition() throws Exception
  {
    double[] ViewPosition = GetViewPosition();
    STBounds TheExtent = new STBounds();
    TheExtent.SetNumDimensions(3);
    
    double ViewWidthInPixels = GetWidthInPixels();
    double ViewHeightInPixels = GetHeightInPixels();
     
    // Only the first two view position components are read, and the per-side cases decide which
    // scene axes they feed.
    switch(GetSide()) {
      
      
      case TOP:
        TheExtent.SetCenter(ViewPosition[0], ViewPosition[1], 0);
        TheExtent.SetZMin(100);
        TheExtent.SetWidth(Scale * ViewWidthInPixels);
        TheExtent.SetHeight(Scale * ViewHeightInPixels);
        TheExtent.SetDepth(1000);
        break;
      
      case BOTTOM:
        TheExtent.SetCenter(ViewPosition[0], ViewPosition[1], 0);
        TheExtent.SetZMin(-100);
        TheExtent.SetWidth(Scale * ViewWidthInPixels);
        TheExtent.SetHeight(Scale * ViewHeightInPixels);
        TheExtent.SetDepth(1000);
        break;
        
      // LEFT and RIGHT map the screen width to the Y span (height) and the screen height to the Z
      // span (depth).
      case LEFT:
        TheExtent.SetCenter(ViewPosition[0], ViewPosition[1], 0);
        TheExtent.SetXMin(-100);
        TheExtent.SetWidth(1000);
        TheExtent.SetHeight(Scale * ViewWidthInPixels);
        TheExtent.SetDepth(Scale * ViewHeightInPixels);
        break;
        
      case RIGHT:
        TheExtent.SetCenter(ViewPosition[0], ViewPosition[1], 0);
        TheExtent.SetXMin(100);
        TheExtent.SetWidth(1000);
        TheExtent.SetHeight(Scale * ViewWidthInPixels);
        TheExtent.SetDepth(Scale * ViewHeightInPixels);
        break;
        
      // FRONT and BACK place the second view position component on Z, so the centre's Y is 0.
      case FRONT:
        TheExtent.SetCenter(ViewPosition[0], 0, ViewPosition[1]);
        TheExtent.SetYMax(100);
        TheExtent.SetWidth(Scale * ViewWidthInPixels);
        TheExtent.SetHeight(1000);
        TheExtent.SetDepth(Scale * ViewHeightInPixels);
        break;
        
      case BACK:
        TheExtent.SetCenter(ViewPosition[0], 0, ViewPosition[1]);
        TheExtent.SetYMax(-100);
        TheExtent.SetWidth(Scale * ViewWidthInPixels);
        TheExtent.SetHeight(1000);
        TheExtent.SetDepth(Scale * ViewHeightInPixels);
        break;
        
    }
    return TheExtent;
    
  }
  
  @Override
  public STBase.PHASE GetPhase() { return STBase.PHASE.DEVELOPMENT; }

  @Override
  public String GetMenuItemText()
  {
    return "New 3D Side View...";
  }

  @Override
  public void SetExtent(STBounds TheExtent) throws Exception
  {
    // A 2D extent is first raised to three dimensions with a depth of 1000.
    if(TheExtent.GetNumDimensions() <= 2)
    {
      TheExtent.SetNumDimensions(3);
      TheExtent.SetDepth(1000);
    }

    // The extent is always derived from the current view position and scale.
    TheExtent = GetExtentFromViewPosition();
    super.SetExtent(TheExtent);
  }

  @Override
  public void ZoomToBounds(STBounds TheBounds) throws Exception
  {
    // A null bounds leaves position, rotation and Scale unchanged.
    if(TheBounds != null) {
      double[] ViewPosition = {0, 0, 0};
      double[] ViewRotation = {0, 0, 0};
      STBounds TheSceneExtent = GetSceneExtent();
      
      switch(GetSide()) {
        case TOP:
          ViewPosition[0] = TheBounds.GetCenterX();
          ViewPosition[1] = TheBounds.GetCenterY();
          ViewPosition[2] = 1000;
          // Example: a scene 2000 units wide in an 800-pixel-wide view gives a Scale of 2.5, so
          // the extent spans 2.5 * 800 = 2000 units across.
          Scale = TheSceneExtent.GetWidth() / GetWidthInPixels();
          break;

        case BOTTOM:
          ViewPosition[0] = TheBounds.GetCenterX();
          ViewPosition[1] = TheBounds.GetCenterY();
          ViewPosition[2] = -1000;
          ViewRotation[0] = 180;
          Scale = TheSceneExtent.GetWidth() / GetWidthInPixels();
          break;

        case LEFT:
          ViewPosition[0] = -1000;
          ViewPosition[1] = TheBounds.GetCenterY();
          ViewPosition[2] = TheBounds.GetCenterZ();
          ViewRotation[0] = -90;
          ViewRotation[2] = 90;
          // Scale is the negated scene height over the pixel width, so the spans built from it
          // come out negative for these two sides.
          Scale = -TheSceneExtent.GetHeight() / GetWidthInPixels();
          break;

        case RIGHT:
          ViewPosition[0] = 1000;
          ViewPosition[1] = TheBounds.GetCenterY();
          ViewPosition[2] = TheBounds.GetCenterZ();
          ViewRotation[0] = -90;
          ViewRotation[2] = -90;
          Scale = -TheSceneExtent.GetHeight() / GetWidthInPixels();
          break;

        case FRONT:
          ViewPosition[0] = TheBounds.GetCenterX();
          ViewPosition[1] = -1000;
          ViewPosition[2] = TheBounds.GetCenterZ();
          ViewRotation[0] = -90;
          Scale = TheSceneExtent.GetWidth() / GetWidthInPixels();
          break;

        case BACK:
          ViewPosition[0] = TheBounds.GetCenterX();
          ViewPosition[1] = 1000;
          ViewPosition[2] = TheBounds.GetCenterZ();
          ViewRotation[0] = -90;
          ViewRotation[2] = 180;
          Scale = TheSceneExtent.GetWidth() / GetWidthInPixels();
          break;
      }
      // SetViewPosition already rebuilds the extent, and the last call repeats that step with the
      // Scale set above.
      SetViewPosition(ViewPosition);
      SetViewRotation(ViewRotation);
      STBounds TheExtent = GetExtentFromViewPosition();
      SetExtent(TheExtent);
    }
  }

  @Override
  protected void Zoom(double Direction) throws Exception
  {
    STBounds TheExtent = GetExtent();
    // A negative direction doubles Scale, which shows twice the area. Any other value halves it,
    // e.g. 2.5 becomes 1.25 units per pixel.
    if (Direction < 0)
    {
      Scale = Scale * 2;
    }
    else
    {
      Scale = Scale / 2;
    }
    TheExtent = GetExtentFromViewPosition();
    SetExtent(TheExtent);
    // Redraws at once, so the new extent is used by SetupProjection.
    Repaint(null);
  }

  @Override
  protected boolean MouseHandDragged(MouseEvent TheEvent, int AnchorMouseX, int AnchorMouseY, double[] AnchorViewPosition) throws Exception
  {
    boolean Used = false;
    
    // Works on a copy, so the array held as the view position is not changed before
    // SetViewPosition is called.
    double[] ViewPosition = GetViewPosition().clone();
        
    int x = TheEvent.getX();
    int y = TheEvent.getY();

    // The X delta is anchor minus current and the Y delta is current minus anchor, because screen
    // Y grows downward.
    double DeltaX = AnchorMouseX - x;
    double DeltaY = y - AnchorMouseY;

    // Example on TOP with Scale 2: a move from (100,100) to (110,90) gives deltas of -20 and -20,
    // so both X and Y drop by 20 from the anchor.
    DeltaX = Scale*DeltaX;
    DeltaY = Scale*DeltaY;
    // Each side moves only the two axes on its screen plane. The third component keeps its current
    // value.
    switch(GetSide()) {
      case TOP:
        ViewPosition[0] = AnchorViewPosition[0] + DeltaX;
        ViewPosition[1] = AnchorViewPosition[1] + DeltaY;
        break;
        
      case BOTTOM:
        ViewPosition[0] = AnchorViewPosition[0] + DeltaX;
        ViewPosition[1] = AnchorViewPosition[1] - DeltaY;
        break;
      case LEFT:
        ViewPosition[1] = AnchorViewPosition[1] - DeltaX;
        ViewPosition[2] = AnchorViewPosition[2] + DeltaY;
        break;
      case RIGHT:
        ViewPosition[1] = AnchorViewPosition[1] + DeltaX;
        ViewPosition[2] = AnchorViewPosition[2] + DeltaY;
        break;
      case FRONT:
        ViewPosition[0] = AnchorViewPosition[0] + DeltaX;
        ViewPosition[2] = AnchorViewPosition[2] + DeltaY;
        break;
      case BACK:
        ViewPosition[0] = AnchorViewPosition[0] - DeltaX;
        ViewPosition[2] = AnchorViewPosition[2] + DeltaY;
        break;
    }

    // A hand drag is always reported as handled.
    Used = true;
    SetViewPosition(ViewPosition);
    
    Repaint(null);
    return Used;
  }
  
  @Override
  protected void SetupProjection(GL2 TheGL) throws Exception
  {
    double[] ViewPosition = GetViewPosition();
    double[] ViewRotation = GetViewRotation();
    double ViewWidthInPixels = GetWidthInPixels();
    double ViewHeightInPixels = GetHeightInPixels();
    double Aspect = ViewWidthInPixels / ViewHeightInPixels;
    double Far = 0;
    double Near = 5;

    STBounds TheSceneExtent = GetSceneExtent();
    double Left = TheSceneExtent.GetXMin();
    double Right = TheSceneExtent.GetXMax();
    double Top = TheSceneExtent.GetYMax();
    double Bottom = TheSceneExtent.GetYMin(); 
    double Ceiling = TheSceneExtent.GetZMax(); 
    double Floor = TheSceneExtent.GetZMin(); 

    double ViewFar = Far;
    double ViewNear = Near;
    double ViewLeft = -200;
    double ViewRight = 200;
    double ViewTop = 200;
    double ViewBottom = -200;
    ViewNear = 1;
    ViewFar = 2000;
        
    double CameraRefWidth = 0;
    double CameraRefHeight = 0;

    double DistanceToScene = 0;
    STBounds TheExtent = GetExtent();
    // The box is rebuilt from the current position and Scale, not taken from the stored extent.
    TheExtent = GetExtentFromViewPosition();
    // Picks which two extent spans act as the screen width and height for the current side.
    switch(GetSide()) {
      case TOP:
        CameraRefWidth = TheExtent.GetWidth();
        CameraRefHeight = TheExtent.GetHeight();
        DistanceToScene = Ceiling - ViewPosition[2];
        break;
        
      case BOTTOM:
        CameraRefWidth = TheExtent.GetWidth();
        CameraRefHeight = TheExtent.GetHeight();
        DistanceToScene = Floor - ViewPosition[2];
        break;
        
      case LEFT:
        CameraRefWidth = TheExtent.GetHeight();
        CameraRefHeight = TheExtent.GetDepth();
        DistanceToScene = Left - ViewPosition[0];
        break;
        
      case RIGHT:
        CameraRefWidth = TheExtent.GetHeight();
        CameraRefHeight = TheExtent.GetDepth();
        DistanceToScene = Right - ViewPosition[0];
        break;
        
      case FRONT:
        CameraRefWidth = TheExtent.GetWidth();
        CameraRefHeight = TheExtent.GetDepth();
        DistanceToScene = Bottom - ViewPosition[1];
        break;
        
      case BACK:
        CameraRefWidth = TheExtent.GetWidth();
        CameraRefHeight = TheExtent.GetDepth();
        DistanceToScene = Top - ViewPosition[1];
        break;
    }
        
    if (DistanceToScene < 0) {
      DistanceToScene = - DistanceToScene;
    }

    // The ortho half-widths equal half the extent width and height.
    ViewLeft = -CameraRefWidth / 2;
    ViewRight = CameraRefWidth / 2;
    ViewTop = CameraRefHeight / 2;
    ViewBottom = - CameraRefHeight / 2;
          
    // Near 1 and far 2000 cover a depth of up to 2000 in front of the camera, which sits 1000
    // units out from a bounds centre.
    TheGL.glOrtho(ViewLeft, ViewRight, ViewBottom, ViewTop, ViewNear, ViewFar);
     
    // The rotation goes onto the matrix before the translation, so vertices are first shifted by
    // the negated view position and then rotated for the side.
    Rotate(ViewRotation);

    TheGL.glTranslated(-ViewPosition[0], -ViewPosition[1], -ViewPosition[2]);
  }
  
  
  /**
   * Each change of position rebuilds the extent, so the extent follows every pan.
   */
  @Override 
  public void SetViewPosition(double[] NewViewPosition) throws Exception
  {
    super.SetViewPosition(NewViewPosition);
    STBounds TheSceneExtent = GetSceneExtent();
    STBounds TheExtent = GetExtentFromViewPosition();
    SetExtent(TheExtent);
  }

  /**
   * Frames the scene at once with the default TOP side; Scale stays -1 if the scene extent is
   * null.
   */
  public STView3DSide() throws Exception
  {
    SetName("Side 3D View");
    ResetSidePosition();
  }

  protected final SIDE GetSide() { return TheSide; }

  /**
   * Setting the same side does nothing; a new side resets the camera to frame the scene.
   */
  protected final void SetSide(SIDE NewSide) throws Exception
  {
    if (NewSide != TheSide) 
    {
      TheSide = NewSide;
      ResetSidePosition();
    }
  }

  /**
   * This method returns an array that contains offsets in 3D space. The incoming x and y delta are in the
   * coordinate system of the screen renderer. This mapping uses the side being viewed and converts
   * 2D x, y screen movement into a corresponding set of deltas in XYZ space.
   */
  public double[] GetRefDeltasFromPixelDeltas(double XAmount, double YAmount)
  {
    // The axis each side looks along is left at 0, so a screen delta never moves the view along
    // it.
    double[] Result = new double[3];
    
    switch(GetSide())
    {  
      case TOP:
        Result[0] = XAmount;
        Result[1] = -YAmount;
        break;
      case BOTTOM:
        Result[0] = XAmount;
        Result[1] = YAmount;
        break;

      case LEFT:
        Result[1] = -XAmount;
        Result[2] = -YAmount;
        break;
      case RIGHT:
        Result[1] = XAmount;
        Result[2] = -YAmount;
        break;

      case FRONT:
        Result[0] = XAmount;
        Result[2] = -YAmount;
        break;
      case BACK:
        Result[0] = -XAmount;
        Result[2] = -YAmount;
        break;
    }
    // Convert the pixel deltas into reference units using the current scale.
    Result[0] *= Scale;
    Result[1] *= Scale;
    Result[2] *= Scale;

    return Result;
  }

}
