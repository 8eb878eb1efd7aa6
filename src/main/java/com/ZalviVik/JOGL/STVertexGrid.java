/*
 * Draws a surface defined by a grid of 3D points ([rows][columns][x,y,z]) that a subclass supplies
 * through GetVertices, using JOGL fixed-function OpenGL. Paint(STView) sends 3D views to
 * PaintObject, which sets up the transform and material and then calls the private Paint(GL2);
 * that method draws wireframe lines, flat-lit quads or smoothly lit quads, optional tessellated
 * caps over the first and last rows, and optional normal lines. Vertices, face normals and vertex
 * normals are cached lazily in three fields, and vertex normals are averaged from face normals.
 * ResetGrid clears all three caches, and the shape setters call it so the next paint rebuilds
 * them. Other views get an octagon mark at the object's position.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STMatrixUtil;
import com.ZalviVik.Utility.STPolyUtil;

import java.awt.Color;

import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.fixedfunc.GLLightingFunc;

/**
 * A grid surface whose topology flags decide which quads, caps and end normals are produced from
 * the subclass's vertex rows and columns.
 */
public class STVertexGrid extends STOrigin3D {

  private boolean RenderWireframe = false;
  private boolean RenderNormals = false;
  private boolean RenderTexture = false;
  private boolean RenderSmooth = false;
  /**
   * When true, every vertex in row 0 gets the fixed normal (0,0,1) instead of an average of its
   * neighbouring face normals.
   */
  private boolean TopIsPoint = false;
  /**
   * When true, every vertex in the last row gets the fixed normal (0,0,-1).
   */
  private boolean BottomIsPoint = false;
  /**
   * When true, row 0 is filled as a polygon in its own vertex order; BottomIsCovered fills the
   * last row in reversed order.
   */
  private boolean TopIsCovered = true;
  private boolean BottomIsCovered = false;
  /**
   * When true, each row gets one more quad joining the last column back to column 0, closing the
   * surface around its sides.
   */
  private boolean SidesConnect = false;
  /**
   * When true, one more row of quads joins the last row back to row 0.
   */
  private boolean TopAndBottomConnect = false;

  /**
   * Cache filled on first use by Paint or GetFaceNormals and cleared by ResetGrid; every row is
   * assumed to have as many columns as row 0.
   */
  private double TheVerticess[][][] = null;            // [#rows][#columns][x,y,z]
  /**
   * Unit normals per vertex, same [row][column] shape as the vertices, built by GetVertexNormals.
   */
  private double TheVertexNormals[][][] = null;
  /**
   * One normal per quad, indexed by the quad's top-left corner, with wrap-around quads included;
   * an entry is null when all four corner triples of its quad are degenerate.
   */
  private double TheFaceNormals[][][] = null;

  /* Fills a polygon by tessellating it into a display list and calling that list */
  private void FillPoly(GL2 TheGL,double Coordinates[][],boolean Forward) throws Exception {
    // Splits the points into separate x, y and z arrays because the tessellator takes one array
    // per axis.
    int Length = Coordinates.length;
    double RefXs[] = new double[Length];
    double RefYs[] = new double[Length];
    double RefZs[] = new double[Length];
    double TheNormal[] = null;
    // Forward keeps the given winding; the other branch reverses it so the cap faces the opposite
    // way, as used for the bottom row.
    if (Forward) {
      for (int i = 0;i < Length;i++) {
        RefXs[i] = Coordinates[i][0];RefYs[i] = Coordinates[i][1];RefZs[i] = Coordinates[i][2];
      }//endfor
      // Only the first four points are used for the normal; the four-point form falls back to
      // other corner triples if the first three are collinear.
      if (Length > 3) {
        TheNormal = GetFaceNormal(Coordinates[0],Coordinates[1],Coordinates[2],Coordinates[3]);
      } else {
        try {
          TheNormal = GetFaceNormal(Coordinates[0],Coordinates[1],Coordinates[2]);
        } catch(Exception e) {
          throw e;
        }//endtry
      }//endif
    } else {    // Flip It
      // Reversed copy: with 5 points, index 0 gets point 4, index 1 gets point 3, and so on down
      // to index 4 getting point 0.
      for (int i = 0;i < Length;i++) {
        RefXs[i] = Coordinates[Length - 1 - i][0];RefYs[i] = Coordinates[Length - 1 - i][1];RefZs[i] = Coordinates[Length - 1 - i][2];
      }//endfor
      if (Length > 3) {
        // The normal comes from the reversed order too, so its sign flips to match the flipped
        // winding.
        TheNormal = GetFaceNormal(Coordinates[3],Coordinates[2],Coordinates[1],Coordinates[0]);
      } else {
        TheNormal = GetFaceNormal(Coordinates[2],Coordinates[1],Coordinates[0]);
      }//endif
    }//endif
    // A degenerate polygon yields null, and then the normal already current in GL stays in effect.
    if (TheNormal != null) {
      TheGL.glNormal3dv(TheNormal,0);
    }//endif
    // The tessellator compiles the polygon into a display list; End returns that list's id, which
    // is then called to draw it.
    STTessellateToDisplayList TheTes = new STTessellateToDisplayList();
    TheTes.Start(TheGL);
    TheTes.StartShape();
    TheTes.TessellateContour2(RefXs,RefYs,RefZs,Length,0);
    TheTes.EndShape();
    int StartListID = TheTes.End();
    TheGL.glCallList(StartListID);
  }
  /* Render this object */
  private void Paint(GL2 TheGL) throws Exception {
    // Vertices are fetched once from the subclass and reused until ResetGrid clears them.
    if (TheVerticess == null) {
      TheVerticess = GetVertices();
    }//endif
    // Assumes at least one row; the column count is taken from row 0.
    int NumRows = TheVerticess.length;
    int NumColumns = TheVerticess[0].length;
    TheGL.glNormal3f(0,0,-1);
    // Wireframe ignores SidesConnect and TopAndBottomConnect and always closes each line: with 3
    // columns a row gets segments 0-1, 1-2 and 2-0.
    if (RenderWireframe) {
      for (int Row = 0;Row < NumRows;Row++)
        for (int Column = 0;Column < NumColumns;Column++) {
          TheGL.glBegin(GL.GL_LINES);
          int NextColumn = Column + 1;
          if (NextColumn == NumColumns) {
            NextColumn = 0;
          }//endif
          TheGL.glVertex3dv(TheVerticess[Row][Column],0);
          TheGL.glVertex3dv(TheVerticess[Row][NextColumn],0);
          TheGL.glEnd();
        }//endfor
      // Second pass draws the lines down each column, again closing from the last row back to row
      // 0.
      for (int Column = 0;Column < NumColumns;Column++)
        for (int Row = 0;Row < NumRows;Row++) {
          int NextRow = Row + 1;
          if (NextRow == NumRows) {
            NextRow = 0;
          }//endif
          TheGL.glBegin(GL.GL_LINES);
          TheGL.glVertex3dv(TheVerticess[Row][Column],0);
          TheGL.glVertex3dv(TheVerticess[NextRow][Column],0);
          TheGL.glEnd();
        }//endfor
    } else {                      // or normal
      if (RenderSmooth) {
        if (TheVertexNormals == null) {
          TheVertexNormals = GetVertexNormals(TheVerticess);
        }
        // Quads per row: NumColumns - 1 normally, or NumColumns when sides connect; with 8 columns
        // that is 7 quads, or 8 with the last one joining column 7 to column 0.
        int NumFaceColumns = SidesConnect ? NumColumns : NumColumns - 1;
        // Same rule for quad rows, adding a row that joins the last row to row 0 when
        // TopAndBottomConnect is set.
        int NumRowColumns = TopAndBottomConnect ? NumRows : NumRows - 1;
        TheGL.glShadeModel(GLLightingFunc.GL_SMOOTH);
        for (int Row = 0;Row < NumRowColumns;Row++) {
          int NextRow = Row + 1;
          if (NextRow >= NumRows) {
            NextRow = 0;
          }//endif
          for (int Column = 0;Column < NumFaceColumns;Column++) {
            // Each of the four corners is sent with its own vertex normal, so GL interpolates the
            // lighting across the quad; corner order is (Row,Column), (NextRow,Column),
            // (NextRow,NextColumn), (Row,NextColumn).
            TheGL.glBegin(GL2.GL_QUADS);
            int NextColumn = Column + 1;
            if (NextColumn >= NumColumns) {
              NextColumn = 0;
            }//endif
            double Normal1[] = TheVertexNormals[Row][Column];
            TheGL.glNormal3dv(Normal1,0);
            TheGL.glVertex3dv(TheVerticess[Row][Column],0);
            double Normal4[] = TheVertexNormals[NextRow][Column];
            TheGL.glNormal3dv(Normal4,0);
            TheGL.glVertex3dv(TheVerticess[NextRow][Column],0);
            double Normal3[] = TheVertexNormals[NextRow][NextColumn];
            TheGL.glNormal3dv(Normal3,0);
            TheGL.glVertex3dv(TheVerticess[NextRow][NextColumn],0);
            double Normal2[] = TheVertexNormals[Row][NextColumn];
            TheGL.glNormal3dv(Normal2,0);
            TheGL.glVertex3dv(TheVerticess[Row][NextColumn],0);
            TheGL.glEnd();
          }//endfor
        }//endfor
        // Caps are drawn after the side quads: row 0 in forward order, the last row reversed so it
        // faces the other way.
        if (TopIsCovered) {                 // Handle Top and Bottom
          FillPoly(TheGL,TheVerticess[0],true);
        }
        if (BottomIsCovered) {
          FillPoly(TheGL,TheVerticess[NumRows - 1],false);
        }
      } else {        // must not be smooth
        // Flat branch: one normal per quad is set before its four vertices, so the whole quad is
        // lit uniformly.
        if (TheFaceNormals == null) {
          TheFaceNormals = GetFaceNormals();
        }
        int NumFaceColumns = SidesConnect ? NumColumns : NumColumns - 1;
        int NumRowColumns = TopAndBottomConnect ? NumRows : NumRows - 1;
        TheGL.glShadeModel(GLLightingFunc.GL_SMOOTH);
        for (int Row = 0;Row < NumRowColumns;Row++) {
          int NextRow = Row + 1;
          if (NextRow == NumRows) {
            NextRow = 0;
          }//endif
          for (int Column = 0;Column < NumFaceColumns;Column++) {
            TheGL.glBegin(GL2.GL_QUADS);
            int NextColumn = Column + 1;
            if (NextColumn >= NumColumns) {
              NextColumn = 0;
            }//endif
            double Normal1[] = null;
            try {
              // The face index is wrapped to 0 if it reaches the face array size; if the lookup
              // yields nothing, no normal is sent and GL keeps the previous one.
              int FaceRow = Row;
              if (FaceRow == TheFaceNormals.length) {
                FaceRow = 0;
              }
              int FaceColumn = Column;
              if (FaceColumn == TheFaceNormals[0].length) {
                FaceColumn = 0;
              }
              Normal1 = TheFaceNormals[FaceRow][FaceColumn];
            } catch(Exception e) {
              int i = 12;
            }
            if (Normal1 != null) {
              TheGL.glNormal3dv(Normal1,0);
            }//endif
            TheGL.glVertex3dv(TheVerticess[Row][Column],0);
            TheGL.glVertex3dv(TheVerticess[NextRow][Column],0);
            TheGL.glVertex3dv(TheVerticess[NextRow][NextColumn],0);
            TheGL.glVertex3dv(TheVerticess[Row][NextColumn],0);
            TheGL.glEnd();
          }//endfor
        }//endfor
        TheGL.glShadeModel(GLLightingFunc.GL_SMOOTH);
        if (TopIsCovered) {
          FillPoly(TheGL,TheVerticess[0],true);
        }//endif
        if (BottomIsCovered) {
          FillPoly(TheGL,TheVerticess[NumRows - 1],false);
        }//endif
      }//endif
    }//endif
    if (RenderNormals) {                                     // render normals
      TheGL.glMaterialfv(GL.GL_FRONT,GL2.GL_AMBIENT_AND_DIFFUSE,STView3D.WHITE,0);
      TheGL.glColor3d(0,0,0);                               // black
      TheGL.glShadeModel(GLLightingFunc.GL_FLAT);
      TheGL.glNormal3f(0,0,1);
      // In smooth mode a line runs from each vertex along its vertex normal, covering every row
      // and column.
      if (RenderSmooth) {
        if (TheVertexNormals == null) {
          TheVertexNormals = GetVertexNormals(TheVerticess);
        }
        if (TheVertexNormals != null) {
          for (int Row = 0;Row < NumRows;Row++)
            for (int Column = 0;Column < NumColumns;Column++) {
              TheGL.glBegin(GL.GL_LINES);
              TheGL.glVertex3dv(TheVerticess[Row][Column],0);
              double Normal1[] = TheVertexNormals[Row][Column];
              double NormalPoint2[] = new double[]{TheVerticess[Row][Column][0] + Normal1[0] * 50,
                      TheVerticess[Row][Column][1] + Normal1[1] * 50,TheVerticess[Row][Column][2] + Normal1[2] * 50};
              TheGL.glVertex3dv(NormalPoint2,0);
              TheGL.glEnd();
            }//endfor
        }//endif
      } else {  // normal is face
        if (TheFaceNormals == null) {
          TheFaceNormals = GetFaceNormals();
        }
        if (TheFaceNormals != null) {
          int NumFaceColumns = SidesConnect ? NumColumns : NumColumns - 1;
          for (int Row = 0;Row < NumRows - 1;Row++) {
            int NextRow = Row + 1;
            for (int Column = 0;Column < NumFaceColumns;Column++) {
              int NextColumn = Column + 1;
              if (NextColumn >= NumColumns) {
                NextColumn = 0;
              }//endif
              double Vertex1[] = TheVerticess[Row][Column];
              double Vertex2[] = TheVerticess[Row][NextColumn];
              double Vertex3[] = TheVerticess[NextRow][NextColumn];
              double Vertex4[] = TheVerticess[NextRow][Column];
              // The centre is the plain mean of the quad's four corners.
              double Center[] = GetFaceCenter(Vertex1,Vertex2,Vertex3,Vertex4);
              double Normal1[] = TheFaceNormals[Row][Column];
              TheGL.glBegin(GL.GL_LINES);
              TheGL.glVertex3dv(Center,0);
              TheGL.glVertex3d(Center[0] + Normal1[0] * 50,Center[1] + Normal1[1] * 50,Center[2] + Normal1[2] * 50);
              TheGL.glEnd();
            }//endfor
          }//endfor
        }//endif
      }//endif
    }//endif
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Average Two Points
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public double[] Average(double Vertex1[],double Vertex2[]) throws Exception {
    // Midpoint of two points, or the zero vector if either is null; e.g. (0,0,1) and (1,0,0) give
    // (0.5,0,0.5). The result is not normalized, and GetVertexNormals normalizes it afterwards.
    double Center[] = new double[3];
    try {
      if ((Vertex1 != null) && (Vertex2 != null)) {
        Center[0] = (Vertex1[0] + Vertex2[0]) / 2;
        Center[1] = (Vertex1[1] + Vertex2[1]) / 2;
        Center[2] = (Vertex1[2] + Vertex2[2]) / 2;
      }
      return Center;
    } catch(Exception e) {
      throw e;
    }//endtry
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Get Face Center
  //    Calculates the center point of the quad
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public double[] GetFaceCenter(double Vertex1[],double Vertex2[],double Vertex3[],double Vertex4[]) {
    // Arithmetic mean of four points, also used by GetVertexNormals to average four normals; e.g.
    // (0,0,0), (2,0,0), (2,2,0), (0,2,0) give (1,1,0). All four inputs must be non-null.
    double Center[] = new double[3];
    Center[0] = (Vertex1[0] + Vertex2[0] + Vertex3[0] + Vertex4[0]) / 4;
    Center[1] = (Vertex1[1] + Vertex2[1] + Vertex3[1] + Vertex4[1]) / 4;
    Center[2] = (Vertex1[2] + Vertex2[2] + Vertex3[2] + Vertex4[2]) / 4;
    return Center;
  }
  /*///////////////////////////////////////////////////////
  / Settings Panel
  ///////////////////////////////////////////////////////*/
  private class MySettingsPanel extends STControlPanel {

    private STComboBoxControl TheTypeControl = null;
    private STTextFieldControl XSizeControl = null;
    private STTextFieldControl YSizeControl = null;
    private STTextFieldControl ZSizeControl = null;
    private STTextFieldControl NumSegmentsControl = null;

    /**
     * Created in SetSettingsToUI and read back in GetSettingsFromUI, so the first must run before
     * the second.
     */
    private STCheckBoxControl WireFrameControl = null;
    private STCheckBoxControl RenderNormalsControl = null;
    private STCheckBoxControl RenderSmoothControl = null;

    /**
     * Adds three checkboxes seeded with the enclosing grid's current flags, then lays out the
     * panel.
     */
    @Override
    public void SetSettingsToUI() throws Exception {
      WireFrameControl = AddCheckBoxControl("Render Wireframe",STVertexGrid.this.RenderWireframe);
      RenderNormalsControl = AddCheckBoxControl("Render Normals",STVertexGrid.this.RenderNormals);
      RenderSmoothControl = AddCheckBoxControl("Render Smooth",STVertexGrid.this.RenderSmooth);
      UpdateBounds();
    }
    /**
     * Writes the enclosing grid's fields directly, not through the setters, so no repaint is
     * requested from here.
     */
    @Override
    public void GetSettingsFromUI() throws Exception {    
      RenderWireframe = WireFrameControl.GetSelected();
      RenderNormals = RenderNormalsControl.GetSelected();
      RenderSmooth =  RenderSmoothControl.GetSelected();
    }
  }
  /**
   * Saves the matrix, moves to the object's position and rotates about X, then Y, then Z; the
   * matrix is popped again at the end.
   */
  private void PaintObject(STView3D TheView3D) throws Exception {
    GL2 TheGL = TheView3D.GetGL();
    double TempVector[] = GetPosition();
    TheGL.glPushMatrix();
    TheGL.glTranslated(TempVector[0],TempVector[1],TempVector[2]);
    // Set color
    float Temp[] = STView3D.Get3DColor(Color.WHITE,STView3D.WHITE);    // White
    // Ambient and diffuse are white; the visible tint comes from the emission colour set below.
    TheGL.glMaterialfv(GL.GL_FRONT,GL2.GL_AMBIENT_AND_DIFFUSE,Temp,0);
    Color TheColor = Color.BLUE;
    // Emission colour: the object's style fill, else the view's style fill, else blue.
    STStyle TheStyle = GetStyle();
    if (TheStyle == null) {
      TheStyle = TheView3D.GetStyle();
    }
    if (TheStyle != null) {
      TheColor = TheStyle.GetFillColor();
    }
    Temp = STView3D.Get3DColor(TheColor,STView3D.BLACK);
    double Rotation[] = GetRotation();
    TheGL.glRotated(Rotation[0],1,0,0);                // Rotate X
    TheGL.glRotated(Rotation[1],0,1,0);                // Rotate Y
    TheGL.glRotated(Rotation[2],0,0,1);                // Rotate Z
    TheGL.glMaterialfv(GL.GL_FRONT,GL2.GL_EMISSION,Temp,0);
    // A selected grid is drawn as wireframe for this one paint, and the saved flag is put back
    // afterwards.
    boolean OldRenderWireFrame = RenderWireframe;
    if (GetSelected()) {
      RenderWireframe = true;
    }//endif
    Paint(TheGL);
    RenderWireframe = OldRenderWireFrame;
    // Emission is reset to black so that objects painted later are not tinted with this grid's
    // colour.
    Temp = STView3D.Get3DColor(Color.BLACK,STView3D.BLACK);                  // Set back to black
    TheGL.glMaterialfv(GL.GL_FRONT,GL2.GL_EMISSION,Temp,0);
    TheGL.glPopMatrix();
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  //  Add Settings Panels
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
    // Adds the inherited origin settings tab first, then the grid's render-option tab.
    MySettingsPanel ThePanel = new MySettingsPanel();
	STOrigin3D.OriginSettingsPanel TheOriginPanel = new STOrigin3D.OriginSettingsPanel();
    TheDialog.AddTabPanel("Origin",TheOriginPanel,true);
    TheDialog.AddTabPanel("Grid",ThePanel,true);
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Paint Object
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  @Override
  public void Paint(STView TheView) throws Exception {
    // 3D views get the grid through PaintObject, with 3D handles painted first when the object is
    // selected.
    if (TheView instanceof STView3D) {
      if (GetSelected()) {
        Paint3DHandles(((STView3D)TheView),-1);
      } else {
        PaintObject(((STView3D)TheView));
      }//endif
      PaintObject(((STView3D)TheView));
    } else {
      // Changge colors
      STStyle OldStyle = TheView.GetStyle();
      STStyle TheStyle = GetStyle();
      if (TheStyle != null) {
        TheView.SetStyle(TheStyle);
      }//endif
      double RefSize = TheView.GetRefWidthFromPixelWidth(10);
      double Position[] = GetPosition();
      TheView.PaintRefMark(STPolyUtil.MARK_TYPE.OCTAGON,RefSize,Position[0],Position[1],Position[2]);
      TheView.SetStyle(OldStyle);
    }//endif
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Constructore
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public STVertexGrid() throws Exception {
    super();
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Get Face Normal
  //    Returns a normalized vector perpendicular to the quad
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  private static double[] GetFaceNormal(double Vertex1[],double Vertex2[],double Vertex3[],double Vertex4[]) {
    // Tries each run of three consecutive corners in turn until one is not degenerate; e.g. if
    // Vertex1 equals Vertex2, the first triple has a zero cross product, so the triple starting at
    // Vertex2 is used. The result is null only if all four triples fail.
    double Result[] = GetFaceNormal(Vertex1,Vertex2,Vertex3);
    if (Result == null) {
      Result = GetFaceNormal(Vertex2,Vertex3,Vertex4);
    }//endif
    if (Result == null) {
      Result = GetFaceNormal(Vertex3,Vertex4,Vertex1);
    }//endif
    if (Result == null) {
      Result = GetFaceNormal(Vertex4,Vertex1,Vertex2);
    }//endif
    return Result;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Get Face Normal
  //      Returns a normalized vector perpendicular to the triangle, or null if it is degenerate
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  public static double[] GetFaceNormal(double Vertex1[],double Vertex2[],double Vertex3[]) {
    //Calc the face normal
    //  U = P1-P0
    //  V = P2-P0
    //  Nx=UyVz  - UzVy
    //  Ny=UzVx  - UxVz
    //  Nz=UxVy  - UyVx
    double Result[] = null;                                   // ut = Vertex2 - Vertex1
    // Computes N = U × V with U and V taken from Vertex1, so counter-clockwise points give a
    // normal by the right-hand rule: (0,0,0), (1,0,0), (0,1,0) gives U=(1,0,0), V=(0,1,0) and
    // N=(0,0,1).
    double Ux = Vertex2[0] - Vertex1[0];                      // vt = Vertex3 - Vertex1
    double Uy = Vertex2[1] - Vertex1[1];
    double Uz = Vertex2[2] - Vertex1[2];
    double Vx = Vertex3[0] - Vertex1[0];
    double Vy = Vertex3[1] - Vertex1[1];
    double Vz = Vertex3[2] - Vertex1[2];
    double Nx =  Uy * Vz - Uz * Vy;                           // nt = Theut crossproduct vt
    double Ny =  Uz * Vx - Ux * Vz;
    double Nz =  Ux * Vy - Uy * Vx;
    double Length = Math.sqrt(Nx * Nx + Ny * Ny + Nz * Nz);  // normalize surface normal
    // A zero-length cross product means the points are coincident or collinear, and then null is
    // returned.
    if (Length != 0) {
      Nx/=Length;
      Ny/=Length;
      Nz/=Length;
      Result = new double[] {Nx,Ny,Nz};
      STMatrixUtil.Normalize(Result);
    }//end
    // Return
    return Result;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Get Vertices
  //      Must be supplied by subclasses as [#rows][#columns][x,y,z]
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  protected double[][][] GetVertices() throws Exception {
    // Subclasses must override this; because Paint fetches vertices lazily, this exception comes
    // out of the first paint.
    throw new Exception("Sorry, GetVertices() must be overriden");
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Create Face Normals
  // Stores an array of normals perpendicular to the faces
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  protected double[][][] GetFaceNormals() throws Exception  {
    // Fetches the vertices if needed, so face normals can be requested before any paint.
    if (TheVerticess == null) {
      TheVerticess = GetVertices();
    }//endif
    if (TheVerticess != null) {
      if (TheFaceNormals == null) {
        int NumRows = TheVerticess.length;
        int NumColumns = TheVerticess[0].length;
        // The face array matches the vertex grid in size, so it includes the wrap-around quads
        // whether or not they are drawn.
        TheFaceNormals = new double[NumRows][NumColumns][];
        for (int Row = 0;Row < NumRows;Row++) {
          // Both indices wrap: with 4 rows, face row 3 uses vertex rows 3 and 0.
          int NextRow = Row + 1;
          if (NextRow == NumRows) {
            NextRow = 0;
          }//endif
          for (int Column = 0;Column < NumColumns;Column++) {
            int NextColumn = Column + 1;
            if (NextColumn == NumColumns) {
              NextColumn = 0;
            }//endif
            // Corners are passed as (Row,NextColumn), (Row,Column), (NextRow,Column),
            // (NextRow,NextColumn); this order fixes which side of the surface the normal points
            // to.
            TheFaceNormals[Row][Column] = GetFaceNormal(TheVerticess[Row][NextColumn],TheVerticess[Row][Column],TheVerticess[NextRow][Column],
                    TheVerticess[NextRow][NextColumn]);
          }
        }//endfor
        if (TheFaceNormals[0][0] == null) {
          int i = 12;
        }
      }//endif
    }//endif
    return TheFaceNormals;
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Create Vertex Normals
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  protected double[][][] GetVertexNormals(double Vertices[][][]) throws Exception {
    // Get Face Normals
    if (TheFaceNormals == null) {
      // Face normals must exist first, because each vertex normal is built from the faces around
      // it.
      GetFaceNormals();
    }//endif
    if (TheFaceNormals != null) { 
      // Only do once
      if (TheVertexNormals == null) {
        // Sizes come from the cached vertex field, which GetFaceNormals has filled by this point.
        int NumRows = TheVerticess.length;
        int NumColumns = TheVerticess[0].length;
        TheVertexNormals = new double[NumRows][NumColumns][];
        for (int Row = 0;Row < NumRows;Row++) {
          int NextRow = Row + 1;
          if (NextRow == NumRows) {
            NextRow = 0;
          }//endif
          for (int Column = 0;Column < NumColumns;Column++) {
            int NextColumn = Column + 1;
            if (NextColumn == NumColumns) {
              NextColumn = 0;
            }//endif
            // Column 0 wraps to the last column, whose face is the wrap-around quad, so edge
            // vertices still average two faces.
            int PreviousColumn = Column - 1;
            if (PreviousColumn < 0) {
              PreviousColumn = NumColumns - 1;
            }//endif
            // Row 0 either uses the fixed up normal or averages only the two row-0 faces that
            // share this vertex.
            if (Row == 0) {
              if (TopIsPoint) {
                TheVertexNormals[Row][Column] = new double[]{0,0,1};
              } else {
                try {
                  TheVertexNormals[Row][Column] = Average(TheFaceNormals[Row][PreviousColumn],TheFaceNormals[Row][Column]);
                } catch(Exception e) {
                  throw e;
                }//endtry
              }//endif
            } else if (Row == NumRows - 1) {
              if (BottomIsPoint) {
                TheVertexNormals[Row][Column] = new double[]{0,0,-1};
              } else {
                TheVertexNormals[Row][Column] = Average(TheFaceNormals[Row - 1][PreviousColumn],TheFaceNormals[Row - 1][Column]);
              }//endif
            } else {
              TheVertexNormals[Row][Column] = GetFaceCenter(TheFaceNormals[Row - 1][PreviousColumn],
                      TheFaceNormals[Row][PreviousColumn],TheFaceNormals[Row][Column],TheFaceNormals[Row - 1][Column]);
            }//endif
            // Averages of unit vectors are shorter than one, so each result is rescaled to unit
            // length.
            STMatrixUtil.Normalize(TheVertexNormals[Row][Column]);
          }//endfor
        }//endfor
      }//endif
    }//endif
    return TheVertexNormals;
  }
  /*////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Reset Grid
  //    Clears the cached vertices and normals
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  */
  final public void ResetGrid() {
    // The next paint rebuilds everything from GetVertices; call this whenever the grid's geometry
    // changes.
    TheVerticess = null;
    TheVertexNormals = null;
    TheFaceNormals = null;
  }
  /*////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Render Properties
  ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
  */
  final public void SetRenderWireframe(boolean NewRenderWireframe) throws Exception {
    // Render flags only request a repaint; the cached geometry stays valid because they do not
    // change the shape.
    RenderWireframe = NewRenderWireframe;
    RepaintViews();
  }
  final public boolean GetRenderWireframe() { return RenderWireframe; }

  final public void SetRenderNormals(boolean NewRenderNormals) throws Exception {
    RenderNormals = NewRenderNormals;
    RepaintViews();
  }
  final public boolean GetRenderNormals() { return RenderNormals; }

  final public void SetRenderTexture(boolean NewRenderTexture) throws Exception {
    RenderTexture = NewRenderTexture;
    RepaintViews();
  }
  final public boolean GetRenderTexture() { return RenderTexture; }

  final public void SetRenderSmooth(boolean NewRenderSmooth) throws Exception {
    RenderSmooth = NewRenderSmooth;
    RepaintViews();
  }
  /**
   * Shape flags change how normals and quads are formed, so they clear the caches; they do not
   * request a repaint themselves.
   */
  final protected void SetTopIsPoint(boolean NewTopIsPoint) {
    TopIsPoint = NewTopIsPoint;
    ResetGrid();
  }
  final protected void SetBottomIsPoint(boolean NewBottomIsPoint) {
    BottomIsPoint = NewBottomIsPoint;
    ResetGrid();
  }
  final protected void SetTopIsCovered(boolean NewTopIsCovered) {
    TopIsCovered = NewTopIsCovered;
    ResetGrid();
  }
  final protected void SetBottomIsCovered(boolean NewBottomIsCovered) {
    BottomIsCovered = NewBottomIsCovered;
    ResetGrid();
  }
  final protected void SetSidesConnect(boolean NewSidesConnect) {
    SidesConnect = NewSidesConnect;
    ResetGrid();
  }
  final protected void SetTopAndBottomConnect(boolean New) {
    TopAndBottomConnect = New;
    ResetGrid();
  }
}
