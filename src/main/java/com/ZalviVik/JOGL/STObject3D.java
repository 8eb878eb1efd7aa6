/*
 * Builds vertex grids for four primitive shapes on top of STVertexGrid, and tells the base class
 * how each grid's edges join. SetType stores the shape and sets the grid-topology flags.
 * GetVertices sends the work to a per-shape generator that reads Width, Height and NumSegments
 * (plus StartAngle for the cylinder). GetVertexNormals gives the sphere exact normals and leaves
 * every other shape to the base class. The settings panel reads and writes the same fields, and
 * each public setter calls ResetGrid after changing one.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STMatrixUtil;

import java.awt.event.ActionEvent;

public class STObject3D extends STVertexGrid
{

  /**
   * Each constant carries display text that GetText returns; PYRAMID is built by the cone
   * generator.
   */
  public enum TYPE
  {
    SPHERE("Sphere"),
    TORUS("Torus (Donut)"),
    CYLINDER("Cylinder"),
    PYRAMID("Pyramid");

    String Name = null;

    TYPE(String NewName)
    {
      Name = NewName;
    }

    public String GetText()
    {
      return Name;
    }
  };

  /**
   * Starts as null so that the constructor's SetType(SPHERE) counts as a change and applies the
   * sphere flags.
   */
  private TYPE TheType = null;

  // Controlling vars
  private int NumSegments = 40;
  /**
   * The meaning depends on the type: sphere radius, torus large radius, cylinder radius, or cone
   * base radius. Height is the torus small radius or the full height of the cylinder or cone, and
   * the sphere ignores it.
   */
  private double Width = 100;
  private double Height = 100;
  /**
   * Given in degrees; only the cylinder generator reads it.
   */
  private double StartAngle = 0;

  // Settings
  private class MySettingsPanel extends STControlPanel
  {

    private STComboBoxControl TheTypeControl = null;
    private STTextFieldControl XSizeControl = null;
    private STTextFieldControl YSizeControl = null;
    private STTextFieldControl NumSegmentsControl = null;

    // enable and label the size controls for the selected type
    private void UpdateEnabled()
    {
      // set all to off
      XSizeControl.setEnabled(false);
      YSizeControl.setEnabled(false);
      // switch
      switch ((TYPE) TheTypeControl.GetSelectedItem())
      {
        // These labels match how each generator reads Width (X) and Height (Y); the sphere leaves
        // Y disabled because it never uses Height.
        case SPHERE:
          XSizeControl.SetLabelText("Radius:");
          XSizeControl.setEnabled(true);
          break;
        case TORUS:
          XSizeControl.SetLabelText("Large Radius:");
          YSizeControl.SetLabelText("Small Radius:");
          XSizeControl.setEnabled(true);
          YSizeControl.setEnabled(true);
          break;
        case CYLINDER:
          XSizeControl.SetLabelText("Radius:");
          YSizeControl.SetLabelText("Height:");
          XSizeControl.setEnabled(true);
          YSizeControl.setEnabled(true);
          break;
        case PYRAMID:
          XSizeControl.SetLabelText("Width:");
          YSizeControl.SetLabelText("Height:");
          XSizeControl.setEnabled(true);
          YSizeControl.setEnabled(true);
          break;
      }
    }

    @Override
    public void SetSettingsToUI() throws Exception
    {
      // type
      TheTypeControl = AddComboBoxControl("Type:", TYPE.values(), TheType);
      // Applies a new selection to the object at once through SetType, before GetSettingsFromUI
      // runs.
      TheTypeControl.AddActionListener(new STActionListener()
      {

        @Override
        public void ActionPerformed(ActionEvent evt) throws Exception
        {
          TYPE NewType = (TYPE) TheTypeControl.GetSelectedItem();
          // deal
          SetType(NewType);
          // update
          UpdateEnabled();
        }
      });
      // x size
      XSizeControl = AddTextFieldControl("X Size:", Width);
      // y size
      YSizeControl = AddTextFieldControl("Y Size:", Height);
      // Segments
      NumSegmentsControl = AddTextFieldControl("Number of Segments:", NumSegments);
      // Must run after both size controls are created, because UpdateEnabled dereferences them.
      UpdateEnabled();
      // resize
      UpdateBounds();
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
      // type
      SetType((TYPE) TheTypeControl.GetSelectedItem());
      // Runs every time, before the new sizes are stored below.
      ResetGrid();
      // need extra stuff?
      boolean NeedDeal = false;
      // segments
      if (Width != XSizeControl.GetDouble() || Height != YSizeControl.GetDouble())
      {
        NeedDeal = true;
      }
      else if (NumSegments != NumSegmentsControl.GetInt())
      {
        NeedDeal = true;
      }
      // Assigns the fields directly instead of calling SetWidth and the other setters, so the
      // ResetGrid above is the only reset in this method.
      Width = XSizeControl.GetDouble();
      Height = YSizeControl.GetDouble();
      NumSegments = NumSegmentsControl.GetInt();
    }
  };

  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    super.AddSettingsPanels(TheDialog);
    // obj settings
    MySettingsPanel ThePanel = new MySettingsPanel();
    TheDialog.AddTabPanel("Settings", ThePanel, true);
  }

  // Gets
  // Sphere
  private double[][][] GetSphereVertices()
  {
    // NumSegments is the number of latitude segments
    // twice that is the number of longitude segments
    int NumLatitudeSections = NumSegments;
    // With NumSegments = 40 the grid has 41 latitude rows running from pole to pole and 80
    // longitude columns. Columns stop one step short of 2π, so no column repeats column 0.
    int NumLongitudeSections = 2 * NumSegments;
    // rows for latitude
    int NumRows = NumLatitudeSections + 1;
    // columns for longitute
    int NumColumns = NumLongitudeSections;
    // make the vertices
    double[][][] TheVerticess = new double[NumRows][NumColumns][3];
    // increment
    double PerLatitude = Math.PI / NumLatitudeSections;
    double PerLongitude = (2 * Math.PI) / NumLongitudeSections;
    // loop for rows
    for (int Row = 0; Row < NumRows; Row++)
    {
      // and columns
      for (int Column = 0; Column < NumColumns; Column++)
      {
        // Point in X, Y, Z from alpha and beta aka Longitude and Latitude (rotations around the poles, up and down)
        double Longitude = Column * PerLongitude;
        // Row 0 gives (N/2)·π/N = π/2, the north pole, and row N gives −π/2. With N = 40, row 20
        // lands on the equator. Width is used as the radius.
        double Latitude = ((NumLatitudeSections / 2.0) - Row) * PerLatitude;
        double[] Coordinate = STVector3DUtil.GetXYZFromRadianLatLon(Latitude, Longitude, Width);
        TheVerticess[Row][Column] = Coordinate;
      }
    }
    return TheVerticess;
  }

  private double[][][] GetSphereVertexNormals(double TheVerticess[][][])
  {
    // vals
    int NumRows = TheVerticess.length;
    // Reads row 0, so it expects a grid with at least one row.
    int NumColumns = TheVerticess[0].length;
    // make our normals
    double[][][] TheVertexNormals = new double[NumRows][NumColumns][3];
    // the first row is a single normal, the north pole
    double[] NorthPoleNormal = new double[]
    {
      0.0, 0.0, 1.0
    };
    // and the last row is a single, opposite normal, the south pole
    double[] SouthPoleNormal = new double[]
    {
      0.0, 0.0, -1.0
    };
    // add at top and bottom
    for (int Column = 0; Column < NumColumns; Column++)
    {
      // Every column of a pole row shares one array instance, so changing one of them changes them
      // all.
      TheVertexNormals[0][Column] = NorthPoleNormal;
      TheVertexNormals[NumRows - 1][Column] = SouthPoleNormal;
    }
    // loop from 1 to last
    for (int Row = 1; Row < NumRows - 1; Row++)
    {
      for (int Column = 0; Column < NumColumns; Column++)
      {
        // next column
        int NextColumn = Column + 1;
        // roll again
        if (NextColumn == NumColumns)
        {
          NextColumn = 0;
        }
        // copy the vertex
        TheVertexNormals[Row][Column] = TheVerticess[Row][Column].clone();
        // The setting of the normals same as vertices, they are pointing out, and we normalize
        // that means the length will always be 1
        STMatrixUtil.Normalize(TheVertexNormals[Row][Column]);
      }
    }
    return TheVertexNormals;
  }

  // Simple clyinder
  private double[][][] GetClylinderVertices()
  {
    // Row 0 is the top ring at z = +Height/2 and row 1 is the bottom ring at z = −Height/2. With
    // NumSegments = 4 and StartAngle = 45, the points sit at 45°, 135°, 225° and 315°.
    double[][][] TheVerticess = new double[2][NumSegments][3];
    // Create the object
    double Angle = Math.toRadians(StartAngle);
    double Radius = Width;
    double AngleInc = (2 * Math.PI) / NumSegments;
    double X, Y;
    // Loop for each segment
    for (int i = 0; i < NumSegments; i++)
    {
      // create x
      X = Math.cos(Angle);
      Y = Math.sin(Angle);
      // Scale
      X = X * Radius;
      Y = Y * Radius;
      double Z = Height * .5;
      // Add to matrix
      TheVerticess[0][i][0] = X;
      TheVerticess[0][i][1] = Y;
      TheVerticess[0][i][2] = Z;
      // Verts
      TheVerticess[1][i][0] = X;
      TheVerticess[1][i][1] = Y;
      TheVerticess[1][i][2] = -Z;
      // Angle
      Angle += AngleInc;
    }
    // Done
    return TheVerticess;
  }

  // Simple cone
  private double[][][] GetConeVertices()
  {
    // Row 0 collapses to the apex (0, 0, Height/2) in every column, which matches the top-is-point
    // flag. Row 1 is the base ring at z = 0. With Height = 100 the apex sits 50 above the base.
    double[][][] TheVerticess = new double[2][NumSegments][3];
    // Create the object
    double Radius = Width;
    double AngleInc = (2 * Math.PI) / NumSegments;
    double X, Y;
    // Loop for each segment
    for (int i = 0; i < NumSegments; i++)
    {
      // create x
      double Angle = i * AngleInc;
      X = Math.cos(Angle);
      Y = Math.sin(Angle);
      // Scale
      X = X * Radius;
      Y = Y * Radius;
      double Z = Height * .5;
      // Verts
      TheVerticess[0][i][0] = 0;
      TheVerticess[0][i][1] = 0;
      TheVerticess[0][i][2] = Z;
      // Verts
      TheVerticess[1][i][0] = X;
      TheVerticess[1][i][1] = Y;
      TheVerticess[1][i][2] = 0;
    }
    // Done
    return TheVerticess;
  }

  // torus
  private double[][][] GetTorusVertices()
  {
    // The outer index i steps the large angle down from 2π. The inner index j steps the small
    // angle around the tube from 0. Both wrap, which matches SetTopAndBottomConnect(true) for the
    // torus.
    double[][][] TheVerticess = new double[NumSegments][NumSegments][3];
    double Inc = (2 * Math.PI) / NumSegments;
    double LargeAngle = (2 * Math.PI);
    double SmallAngle = 0;

    double LargeRadius = Width;
    double SmallRadius = Height;
    double R3, R4;
    for (int i = 0; i < NumSegments; i++)
    {
      // Resets the small angle so each ring starts at the top of the tube.
      SmallAngle = 0;
      for (int j = 0; j < NumSegments; j++)
      {
        R3 = Math.sin(SmallAngle) * SmallRadius;
        // R4 is the distance from the z axis. A small angle of 0 gives R4 = LargeRadius and z =
        // SmallRadius, the top of the tube. A small angle of π/2 gives R4 = LargeRadius −
        // SmallRadius, the inner equator.
        R4 = LargeRadius - R3;
        // Sine on x and cosine on y measure the large angle from the +y axis.
        TheVerticess[i][j][0] = Math.sin(LargeAngle) * R4;
        TheVerticess[i][j][1] = Math.cos(LargeAngle) * R4;
        TheVerticess[i][j][2] = Math.cos(SmallAngle) * SmallRadius;
        SmallAngle += Inc;
      }
      LargeAngle -= Inc;
    }
    return TheVerticess;
  }

  // General dealer
  @Override
  protected double[][][] GetVertices() throws Exception
  {
    double[][][] TheVerticess = null;
    // TheType is set by the constructor before any generator can run.
    switch (TheType)
    {
      case SPHERE:
        TheVerticess = GetSphereVertices();
        break;
      case TORUS:
        TheVerticess = GetTorusVertices();
        break;
      case CYLINDER:
        TheVerticess = GetClylinderVertices();
        break;
      case PYRAMID:
        TheVerticess = GetConeVertices();
        break;
    }
    return TheVerticess;
  }

  @Override
  protected double[][][] GetVertexNormals(double[][][] TheVerticess) throws Exception
  {
    // normal ones
    double[][][] TheVertexNormals = null;
    // switch
    switch (TheType)
    {
      // Only the sphere has exact normals here; every other type falls back to the base
      // computation from the vertices.
      case SPHERE:
        TheVertexNormals = GetSphereVertexNormals(TheVerticess);
        break;
    }
    // already did?
    if (TheVertexNormals == null)
    {
      TheVertexNormals = super.GetVertexNormals(TheVerticess);
    }
    // done
    return TheVertexNormals;
  }

  /**
   * Defaults to a sphere with smooth rendering.
   */
  public STObject3D() throws Exception
  {
    // settings
    SetType(TYPE.SPHERE);
    // render
    SetRenderSmooth(true);
  }

  public TYPE GetType()
  {
    return TheType;
  }

  /**
   * Does nothing when the type is unchanged, so ResetGrid and the flags run only on a real change.
   * The flags describe the grid edges: the sphere closes both ends to points, the torus wraps in
   * both directions, the cylinder caps both ends, and the pyramid has a point on top and a capped
   * base.
   */
  public void SetType(TYPE New) throws Exception
  {
    // changed?
    if (TheType != New)
    {
      // new
      TheType = New;
      // reset
      ResetGrid();
      // switch
      switch (TheType)
      {
        case SPHERE:
          SetTopIsPoint(true);
          SetBottomIsPoint(true);
          SetTopIsCovered(false);
          SetBottomIsCovered(false);
          SetSidesConnect(true);
          SetTopAndBottomConnect(false);
          break;
        case TORUS:
          SetTopIsPoint(false);
          SetBottomIsPoint(false);
          SetTopIsCovered(false);
          SetBottomIsCovered(false);
          SetSidesConnect(true);
          SetTopAndBottomConnect(true);
          break;
        case CYLINDER:
          SetTopIsPoint(false);
          SetBottomIsPoint(false);
          SetTopIsCovered(true);
          SetBottomIsCovered(true);
          SetSidesConnect(true);
          SetTopAndBottomConnect(false);
          break;
        case PYRAMID:
          SetTopIsPoint(true);
          SetBottomIsPoint(false);
          SetTopIsCovered(false);
          SetBottomIsCovered(true);
          SetSidesConnect(true);
          SetTopAndBottomConnect(false);
          break;
      }

    }
  }

  /**
   * Each setter stores its value without a range check and calls ResetGrid.
   */
  public void SetHeight(double NewHeight)
  {
    Height = NewHeight;
    ResetGrid();
  }

  public void SetWidth(double NewWidth)
  {
    Width = NewWidth;
    ResetGrid();
  }

  public void SetNumSegments(int NewNumSegments)
  {
    NumSegments = NewNumSegments;
    ResetGrid();
  }

  public void SetStartAngle(double NewStartAngle)
  {
    StartAngle = NewStartAngle;
    ResetGrid();
  }

  // Statics
  public static void PaintSphere(STView TheView, double NewRadius, int NewNumSegments, boolean RenderWireframe, boolean RenderNormals, boolean RenderTexture) throws Exception
  {
    // shape
    STObject3D TheShape = new STObject3D();
    // Sets fields directly on a new object and paints it once; nothing keeps the object after the
    // call.
    TheShape.Width = NewRadius;
    TheShape.NumSegments = NewNumSegments;
    TheShape.SetRenderWireframe(RenderWireframe);
    TheShape.SetRenderNormals(RenderNormals);
    TheShape.SetRenderTexture(RenderTexture);
    // done
    TheShape.Paint(TheView);
  }
};
