/*
 * Renders the parent scene through a JOGL GL2 context as a 3D camera that orbits a center point,
 * and turns the generic view drawing calls (lines, fills, bounds, areas, marks, text, rasters)
 * into fixed-function GL geometry. The eye sits at ViewPosition, offset from CenterPosition.
 * Mouse, wheel and key handlers move it in spherical coordinates around that center and then ask
 * for a repaint. Paint() is the per-frame entry: it builds the projection, applies any pending
 * arrow-tool drag, sets lights, lets the parent item draw into this view, adds reference
 * decorations and finally runs a GL select pass for a pending click. SetGL must be called before
 * any drawing method runs.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STPopupMenu;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerObjects;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Scene.STTheme;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STColorControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STShapeUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STArea;
import com.jogamp.opengl.util.GLBuffers;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.nio.IntBuffer;

import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;

public class STView3D extends STView {
    /**
     * Capacity, in ints, of the GL selection buffer that DoSelect fills; hit records that would
     * run past this size are not read.
     */
    private static int SELECT_BUFSIZE = 100;
    /**
     * Keys for SetSetting, GetSetting and the min/max lookups; VIEW_X/Y/Z and VIEW_PITCH/YAW/ROLL
     * address ViewPosition and ViewRotation elements 0, 1, 2, and the ORIGIN_* keys do the same
     * for CenterPosition and CenterRotation.
     */
    public enum            SETTING {FOVY,VIEW_X,VIEW_Y,VIEW_Z,VIEW_PITCH,VIEW_YAW,VIEW_ROLL,ORIGIN_X,ORIGIN_Y,ORIGIN_Z,ORIGIN_PITCH,ORIGIN_YAW,ORIGIN_ROLL}
    
    /**
     * RGBA material and light colors in the 0 to 1 range GL expects; the arrays go straight to
     * glMaterialfv and glLightfv, so changing an element changes every later use.
     */
    public static final float[] RED            = {0.8f, 0.1f, 0.0f, 1.0f};
    public static final float[] GREEN          = {0.0f, 0.8f, 0.2f, 1.0f};
    public static final float[] BLUE           = {0.2f, 0.2f, 1.0f, 1.0f};
    public static final float[] WHITE          = {1.0f, 1.0f, 1.0f, 1.0f};
    public static final float[] BLACK          = {0.0f, 0.0f, 0.0f, 1.0f};
    public static final float[] GRAY           = {0.5f, 0.5f, 0.5f, 1.0f};
    public static final float[] GRAY_LIGHT     = {0.75f, 0.75f, 0.75f, 1.0f};
    public static final float[] GRAY_DARK      = {0.25f, 0.25f, 0.25f, 1.0f};

    /**
     * Projection choice whose toString gives its display label; the view reports it through
     * GetProjection.
     */
    public enum         PROJECTION {PERSPECTIVE("Perspective"),ORTHOGRAPHIC("Orthographic");
        private String Name;
        @Override
        public String toString()
        {
            return Name;
        }
        PROJECTION(String New)
        {
            Name = New;
        }
    }

    /**
     * Flags read by Paint() to add the origin axes, reference grid, reference plane and
     * scene-extent outline after the item has drawn.
     */
    private boolean     PaintOrigin            = false;
    private boolean     PaintReferenceGrid     = false;
    private boolean     PaintReferencePlane    = false;
    private boolean     PaintSceneExtent       = false;
    /**
     * Global ambient light color, converted by Get3DColor and set as GL_LIGHT_MODEL_AMBIENT at the
     * start of every Paint().
     */
    private Color       AmbientColor           = Color.LIGHT_GRAY;
    /**
     * Eye position in the same space as CenterPosition; the default (0,-1000,1000) lies 1414.2
     * units from the origin at 45 degrees above the ground plane, matching the -45 pitch in
     * ViewRotation.
     */
    private double[]    ViewPosition           = {0.0,-1000.0,1000.0};
    /**
     * Degrees about the x, y and z axes, applied in that order by Rotate when SetupProjection
     * builds the camera.
     */
    private double[]    ViewRotation           = {-45.0,0.0,0.0};
    private double[]    CenterRotation         = {0.0,0.0,0.0};
    /**
     * Point the camera orbits; Zoom, hand drags and keyboard movement all rebuild the eye from its
     * spherical offset to this point.
     */
    private double[]    CenterPosition         = {0.0,0.0,0.0};
    private PROJECTION  Projection             = PROJECTION.PERSPECTIVE;
    private boolean     Initialized            = false;
    /**
     * Panel hosting the GL drawable; it is used to show pick popups, to call display() for arrow
     * drags and to take the animation path and background color, so it must be set through
     * Set3DPanel before those paths run.
     */
    private STPanel3D   ThePanel               = null;
    /**
     * Current GL context used by every drawing call; SetGL must provide it before Paint() or any
     * drawing method runs.
     */
    private GL2         TheGL                  = null;
    /**
     * Set by MousePressed and cleared by MouseReleased; MouseDragged ignores events while it is
     * false.
     */
    private boolean     MousePressed           = false;
    private int         AnchorMouseX;
    private int         AnchorMouseY;
    private int         ButtonPressed          = 0;
    /**
     * Copy of the eye taken at mouse press, so a hand drag is always measured from where the eye
     * was at the press rather than adding up per event.
     */
    private double[]    AnchorViewPosition     = {0.0,0.0,0.0};
    /**
     * Vertical field of view in degrees, passed to gluPerspective.
     */
    private double      Fovy                   = 20.0;
    /**
     * Width of the scene extent in its own units, updated in Paint() only when the scene has an
     * extent; PaintText scales glyphs by this value divided by 1000.
     */
    private double      ContentRefWidth        = 360.0;
    /**
     * Display-list slots preset to -1 by the constructor; NumHandles counts filled slots, and
     * Paint() replays them only when its list mode is on.
     */
    private int         MAX_HANDLES      = 100;
    private int         NumHandles       = 0;
    private int[]       ObjectHandles    = null;
    private STLayerRaster    TheElevationLayer      = null;
    private STTheme          TheTheme               = null;
    /**
     * Mapping applied by GetVertex from reference to GL space, x' = XOffset + x*XMultiplier and
     * likewise for y and z; a sphere view uses only the z pair, added to the sphere radius.
     */
    private double      ZOffset                = 0.0;
    private double      ZMultiplier            = 1.0;
    private double      XOffset                = 0.0;
    private double      YOffset                = 0.0;
    private double      XMultiplier            = 1.0;
    private double      YMultiplier            = 1.0;
    /**
     * Bounds from the last ZoomToBounds; their width sizes the flat reference plane.
     */
    private STBounds         LastBounds             = null;
    /**
     * Eight light slots matching GL_LIGHT0 to GL_LIGHT7, so a slot index is the offset from
     * GL_LIGHT0; TheLightsToDisable flags slots that the next Paint() blacks out and frees.
     */
    private STLight[]        TheLights              = new STLight[8];
    private boolean[]   TheLightsToDisable     = new boolean[8];
    /**
     * Pixel position of an arrow-tool press waiting for a pick; -1 in LastMouseY means no pick is
     * pending.
     */
    private int         LastMouseX             =-1;
    private int         LastMouseY             =-1;
    /**
     * Created on demand by GetFlying and told to reset by ResetPosition.
     */
    private STFlying         TheFlying              = null; 
    /**
     * Arrow-tool drag event stored by MouseDragged and consumed once by ProcessMouseEvent during
     * the next Paint().
     */
    private MouseEvent  TheMouseEvent = null;

    /**
     * Settings tab that copies the view's lighting, background, decoration flags and camera values
     * into controls and writes them back when the dialog is applied.
     */
    private class MySettingsPanel extends STControlPanel
    {
        private STColorControl      AmbientControl                = null;
        private STColorControl      BackgroundColorControl        = null;
        private STCheckBoxControl   PaintOriginControl            = null;
        private STCheckBoxControl   PaintReferenceGridControl     = null;
        private STCheckBoxControl   PaintReferencePlaneControl    = null;
        private STCheckBoxControl   PaintSceneExtentControl       = null;
        private STTextFieldControl  ViewPositionXControl          = null;
        private STTextFieldControl  ViewPositionYControl          = null;
        private STTextFieldControl  ViewPositionZControl          = null;
        private STTextFieldControl  ViewRotationXControl          = null;
        private STTextFieldControl  ViewRotationYControl          = null;
        private STTextFieldControl  ViewRotationZControl          = null;
        private STTextFieldControl  OriginPositionXControl        = null;
        private STTextFieldControl  OriginPositionYControl        = null;
        private STTextFieldControl  OriginPositionZControl        = null;
        private STComboBoxControl   SideControl                   = null;

        /**
         * Controls are created from the current field values; a side view gets a Side combo box in
         * place of the rotation and center fields, so only one of those two groups of controls is
         * non-null.
         */
        @Override
        public void SetSettingsToUI() throws Exception
        {
            AmbientControl              = AddColorControl("Ambient Color:",AmbientColor);
            BackgroundColorControl      = AddColorControl("Background Color:",STView3D.this.GetBackgroundColor());
            PaintOriginControl          = AddCheckBoxControl("Paint Origin",PaintOrigin);
            PaintReferenceGridControl   = AddCheckBoxControl("Paint Reference Grid",PaintReferenceGrid);
            PaintReferencePlaneControl  = AddCheckBoxControl("Paint Reference Plane",PaintReferencePlane);
            PaintSceneExtentControl     = AddCheckBoxControl("Paint Scene Extent",PaintSceneExtent);
            ViewPositionXControl        = AddTextFieldControl("Position X:",ViewPosition[0]);
            ViewPositionYControl        = AddTextFieldControl("Position Y:",ViewPosition[1]);
            ViewPositionZControl        = AddTextFieldControl("Position Z:",ViewPosition[2]);
            if(STView3D.this instanceof STView3DSide)
            {
                STView3DSide TheView        = (STView3DSide)STView3D.this;
                SideControl                 = AddComboBoxControl("Side:",STView3DSide.SIDE.values(),TheView.GetSide());
            }
            else
            {
                ViewRotationXControl        = AddTextFieldControl("Rotation X:",ViewRotation[0]);
                ViewRotationYControl        = AddTextFieldControl("Rotation Y:",ViewRotation[1]);
                ViewRotationZControl        = AddTextFieldControl("Rotation Z:",ViewRotation[2]);
                OriginPositionXControl      = AddTextFieldControl("Center Position X:",CenterPosition[0]);
                OriginPositionYControl      = AddTextFieldControl("Center Position Y:",CenterPosition[1]);
                OriginPositionZControl      = AddTextFieldControl("Center Position Z:",CenterPosition[2]);
            }
            UpdateBounds();
        }
        /**
         * Reads the controls back under the same instanceof test as SetSettingsToUI, because the
         * other group's controls are null. The position is installed as a new array through
         * SetViewPosition, while rotation and center are written into the existing arrays. The
         * view repaints once at the end.
         */
        @Override
        public void GetSettingsFromUI() throws Exception
        {
            AmbientColor            = AmbientControl.GetColor();
            STView3D.this.SetBackgroundColor(BackgroundColorControl.GetColor());
            PaintOrigin             = PaintOriginControl.GetSelected();
            PaintReferenceGrid      = PaintReferenceGridControl.GetSelected();
            PaintReferencePlane     = PaintReferencePlaneControl.GetSelected();
            PaintSceneExtent        = PaintSceneExtentControl.GetSelected();
            double[] Temp           = new double[3];
            Temp[0]                 = ViewPositionXControl.GetDouble();
            Temp[1]                 = ViewPositionYControl.GetDouble();
            Temp[2]                 = ViewPositionZControl.GetDouble();
            STView3D.this.SetViewPosition(Temp);
            if(STView3D.this instanceof STView3DSide)
            {
                STView3DSide TheView        = (STView3DSide)STView3D.this;
                TheView.SetSide((STView3DSide.SIDE)SideControl.GetSelectedItem());
            }
            else
            {
                ViewRotation[0]         = ViewRotationXControl.GetDouble();
                ViewRotation[1]         = ViewRotationYControl.GetDouble();
                ViewRotation[2]         = ViewRotationZControl.GetDouble();
                CenterPosition[0]       = OriginPositionXControl.GetDouble();
                CenterPosition[1]       = OriginPositionYControl.GetDouble();
                CenterPosition[2]       = OriginPositionZControl.GetDouble();
            }
            STView3D.this.Repaint(null);
        }
    }
    /**
     * Finds a light by identity (==, not equals) among the eight slots and returns its slot index,
     * or -1 when it holds none.
     */
    private int GetLightIndex(STLight TheLight) 
    {
        int LightIndex    = -1;
        for(int i=0;i<8 && LightIndex==-1;i++)
            if(TheLights[i]==TheLight)
                LightIndex    = i;
        return LightIndex;
    }
    /**
     * Returns the slot the light already holds, or gives it the lowest empty slot; when all eight
     * slots hold other lights it throws, and because Paint() does not catch this, a ninth scene
     * light ends that frame's painting at that point.
     */
    private int MakeSureHaveLight(STLight TheLight) throws Exception
    {
        int LightIndex    = GetLightIndex(TheLight);
        if(LightIndex==-1)
        {
            for(int i=0;i<8 && LightIndex==-1;i++)
                if(TheLights[i]==null)
                {
                    TheLights[i]   = TheLight;
                    LightIndex    = i;
                }
            if(LightIndex==-1)
                throw new Exception("Sorry, there are already 8 lights in the view");
        }
        return LightIndex;
    }
    /**
     * Uses the scene's extent, or a 2000-unit cube around the origin when there is no scene or
     * extent. A flat extent with equal floor and ceiling gets 100 units of depth. Width and height
     * are passed as Right-Left and Bottom-Top, so with Top above Bottom the height argument is
     * negative, -2000 for the default.
     */
    protected final STBounds GetSceneExtent() throws Exception
    {
        double Left           = -1000.0;
        double Right          = 1000.0;
        double Top            = 1000.0;
        double Bottom         = -1000.0;
        double Ceiling        = 1000.0;
        double Floor          = -1000.0;
        STScene TheScene           = (STScene)GetParent();
        if(TheScene!=null)
        {
            STBounds TheSceneExtent    = TheScene.GetExtent();
            if(TheSceneExtent!=null)
            {
                Left          = TheSceneExtent.GetXMin();
                Right         = TheSceneExtent.GetXMax();
                Top           = TheSceneExtent.GetYMax();
                Bottom        = TheSceneExtent.GetYMin();
                Ceiling       = TheSceneExtent.GetZMax();
                Floor         = TheSceneExtent.GetZMin();
                if(Ceiling==Floor)
                    Ceiling       = Floor + 100.0;
            }
        }
        return new STBounds(Left,Top,Floor,(Right-Left),(Bottom-Top),(Ceiling-Floor));
    }
    /**
     * Builds the perspective frustum, then multiplies the camera rotation and eye translation onto
     * the same matrix, which Paint() and DoSelect have set to the projection matrix; near and far
     * come from the eye's distance to the GL origin and the extent diagonal.
     */
    protected void SetupProjection(GL2 TheGL) throws Exception
    {
        GLU TheGLU      = new GLU();
        double ViewWidthInPixels=GetWidthInPixels();
        double ViewHeightInPixels=GetHeightInPixels();
        double Aspect = ViewWidthInPixels / ViewHeightInPixels;
        STBounds TheSceneExtent = GetSceneExtent();
        double Width = TheSceneExtent.GetWidth();
        double Height = -TheSceneExtent.GetHeight();
        // We are going to take advantage of the hypotenuse to avoid side cutoff
        double MaxDistance = Math.sqrt(Math.pow(Width,2.0)+Math.pow(Height,2.0));
        // Distance from the GL origin, not from CenterPosition, so orbiting a far-off center still
        // sizes the clip planes from the origin.
        double ViewDistance = Math.sqrt(Math.pow(ViewPosition[0],2.0) + Math.pow(ViewPosition[1],2.0)
             + Math.pow(ViewPosition[2],2.0));
        double NewFar  = ViewDistance + MaxDistance;
        double NewNear  = ViewDistance - MaxDistance;
        NewNear /= 10.0;
        // With the default 2000 by 2000 extent the diagonal is 2828.4 and the default eye is
        // 1414.2 away, so near = (1414.2 - 2828.4)/10 = -141.4; that is below 5, so near becomes 5
        // and far 2828.4.
        if(NewNear<5.0)
        {
            NewNear = 5.0;
            // Nothing is going to be clipped
            NewFar = MaxDistance;
        }
        // Far is passed tenfold, so the default case above gets a far plane of 28284.
        TheGLU.gluPerspective (Fovy,Aspect,NewNear,NewFar*10); // Up, near and far clip of view volume
        // GL applies the last multiplied matrix first, so vertices are moved by the negated eye
        // position and then rotated.
        Rotate(ViewRotation);
        TheGL.glTranslated(-ViewPosition[0],-ViewPosition[1],-ViewPosition[2]);
    }
    /**
     * Multiplies rotations about x, then y, then z onto the current matrix; zero angles are
     * skipped, which changes nothing because a zero rotation is the identity. Since GL applies the
     * last multiplied matrix first, vertices are turned about z first and x last.
     */
    protected void Rotate(double[] Vector)
    {
        if(Vector[0]!=0.0)
            TheGL.glRotated(Vector[0],1.0,0.0,0.0);
        if(Vector[1]!=0.0)
            TheGL.glRotated(Vector[1],0.0,1.0,0.0);
        if(Vector[2]!=0.0)
            TheGL.glRotated(Vector[2],0.0,0.0,1.0);
    }
    /**
     * Maps a reference coordinate into GL space. On a sphere view RefY goes to the latitude
     * argument and RefX to the longitude argument, at a distance of radius plus the mapped z.
     * Otherwise each axis is offset and scaled: XOffset 10 with XMultiplier 2 maps RefX 5 to 20.
     */
    private double[] GetVertex(double RefX,double RefY,double RefZ)
    {
        double[] Result = new double[3];
        if(this instanceof STView3DSphere)
        {
            STView3DSphere TheSphereView = (STView3DSphere)this;
            double DistanceFromCenterOfTheEarth = TheSphereView.GetRadius()+ZOffset+RefZ*ZMultiplier;
            Result          = STVector3DUtil.GetXYZFromLatLon(RefY,RefX,DistanceFromCenterOfTheEarth);
        }
        else
        {
            Result[0]               = XOffset + (RefX*XMultiplier);
            Result[1]               = YOffset + (RefY*YMultiplier);
            Result[2]               = ZOffset + (RefZ*ZMultiplier);
        }
        return Result;
    }
    /**
     * Emits the mapped point as a GL vertex, so it must be called between glBegin and glEnd.
     */
    private void AddVertex(double RefX,double RefY,double RefZ)
    {
        double Result[] = GetVertex(RefX,RefY,RefZ);
        TheGL.glVertex3d(Result[0],Result[1],Result[2]);
    }
    /**
     * Pushes the modelview matrix and moves the drawing origin to the reference point, so the
     * caller draws in local units there and must pop the matrix afterwards. On a sphere the frame
     * is turned by longitude and latitude, pushed out to the radius and rotated so local z points
     * outward along the radius. The flat branch translates by the raw reference values, without
     * GetVertex's offsets and multipliers.
     */
    private void MoveTo(double RefX,double RefY,double RefZ)
    {
        if(this instanceof STView3DSphere)
        {
            STView3DSphere TheSphereView = (STView3DSphere)this;
            double DistanceFromCenterOfTheEarth = TheSphereView.GetRadius()+ZOffset+RefZ*ZMultiplier;
            TheGL.glPushMatrix();
            TheGL.glRotated(RefX,0,0,1);
            TheGL.glRotated(-RefY,0,1,0);
            TheGL.glTranslated(DistanceFromCenterOfTheEarth,0,0);
            TheGL.glRotated(90,0,1,0);
            TheGL.glRotated(90,0,0,1);
        }
        else
        {
            TheGL.glPushMatrix();
            TheGL.glTranslated(RefX,RefY,RefZ);
        }
    }
    /**
     * Maps each point through GetVertex after adding ExtrusionDistance to its z and returns rows
     * of x, y and z values; a null RefZs gives every point a base z of 0, and RefYs and RefZs must
     * be at least as long as RefXs.
     */
    private double[][] GetVertices(double[] RefXs,double[] RefYs,double[] RefZs,double ExtrusionDistance)
    {
        double[][] Result = new double[3][];
        Result[0]               = new double[RefXs.length];
        Result[1]               = new double[RefXs.length];
        Result[2]               = new double[RefXs.length];
        double RefZ=0.0;
        for(int i=0;i<RefXs.length;i++)
        {
            if(RefZs!=null)
                RefZ=RefZs[i];

            double[] Coordinate = GetVertex(RefXs[i],RefYs[i],RefZ+ExtrusionDistance);
            Result[0][i] = Coordinate[0];
            Result[1][i] = Coordinate[1];
            Result[2][i] = Coordinate[2];
        }
        return Result;
    }
    /**
     * Mark shapes are built lazily by PaintRefMark and kept in static fields, so all view
     * instances share one unit-sized shape per mark type.
     */
    private static STObject3D MarkCircle        = null;
    private static STObject3D MarkSquare        = null;
    private static STObject3D MarkTriangle      = null;
    private static STObject3D MarkDiamond       = null;
    private static STObject3D MarkHexagon       = null;
    private static STObject3D MarkOctagon       = null;
    private static STExtrudedObject FourPointStar    = null;
    private static STExtrudedObject FivePointStar    = null;
    private static STExtrudedObject SixPointStar     = null;
    private static STExtrudedObject SevenPointStar   = null;
    private static STObject3D TriangleLeft      = null;
    private static STObject3D TriangleRight     = null;
    private static STObject3D TriangleDown      = null;
    /**
     * Builds a unit-wide, unit-high object of the given type with NumSegments segments starting at
     * StartAngle; PaintRefMark scales it to the requested size and extrusion.
     */
    private STObject3D GetMark(STObject3D.TYPE TheType,int NumSegments,double StartAngle) throws Exception
    {
        STObject3D Temp = new STObject3D();
        Temp.SetType(TheType);
        Temp.SetNumSegments(NumSegments);
        Temp.SetWidth(1.0);
        Temp.SetHeight(1.0);
        Temp.SetStartAngle(StartAngle);
        return Temp;
    }
    /**
     * Builds an extruded object from STPolyUtil.GetStar's NumPoints-pointed outline with size
     * argument 1.0 and unit height; PaintRefMark scales it later.
     */
    private STExtrudedObject GetStar(int NumPoints) throws Exception
    {
        STExtrudedObject Temp = new STExtrudedObject();
        double[][] ThePoints = STPolyUtil.GetStar(NumPoints,1.0,0.0,0.0,0.0);
        Temp.SetPoints(ThePoints);
        Temp.SetHeight(1.0);
        return Temp;
    }
    /**
     * Fills one GL polygon with front faces in fill mode. X and Y go to GL as given, while each Z
     * is scaled and offset here; a null RefZs puts every vertex at ZOffset. GL_POLYGON only
     * renders convex outlines correctly, so concave shapes go through the tessellator instead.
     */
    private void Private_FillRefConvexPolygon( double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints )
    {
        double Z = ZOffset;
        TheGL.glPolygonMode(GL2.GL_FRONT, GL2.GL_FILL);
        TheGL.glBegin(GL2.GL_POLYGON); 
            for(int j=0;j<NumPoints;j++)
            {
                if(RefZs!=null)
                    Z=RefZs[j]*ZMultiplier+ZOffset;
                TheGL.glVertex3d(RefXs[j],RefYs[j],Z);
            }
        TheGL.glEnd();
    }
    /**
     * Turns on line smoothing and alpha blending, then draws the polyline twice, first with
     * GL_POLYGON_OFFSET_FILL enabled and then with it disabled; blending and smoothing stay
     * enabled after it returns, since ResetPainting does not switch them off.
     */
    private void Private_DrawRefLines( double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,boolean Closed,
        double PixelTolerance) throws Exception
    {
        TheGL.glEnable(GL2.GL_LINE_SMOOTH);
        TheGL.glEnable(GL2.GL_BLEND);
        TheGL.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        TheGL.glHint(GL2.GL_LINE_SMOOTH_HINT, GL2.GL_DONT_CARE);
        TheGL.glPolygonOffset(1.0f, 1.0f);
        TheGL.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
        Private_DrawRefLines_sub(RefXs,RefYs,RefZs,NumPoints,Closed,PixelTolerance);
        TheGL.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
        Private_DrawRefLines_sub(RefXs,RefYs,RefZs,NumPoints,Closed,PixelTolerance);
    }
    /**
     * Emits one GL_LINE_STRIP through GetVertex with an upward normal; Closed repeats the first
     * point at the end, so 4 points give 5 vertices. A null RefZs draws at base z 0, and Closed
     * needs at least one point.
     */
    private void Private_DrawRefLines_sub( double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,boolean Closed,
        double PixelTolerance) throws Exception
    {
        TheGL.glBegin(GL2.GL_LINE_STRIP);
        TheGL.glNormal3f(0.0f, 0.0f, 1.0f);
        if(RefZs==null)
        {
            for(int j=0;j<NumPoints;j++)
                AddVertex(RefXs[j],RefYs[j],0.0);
            if(Closed)
                AddVertex(RefXs[0],RefYs[0],0.0);
        }
        else
        {
            for(int j=0;j<NumPoints;j++)
                AddVertex(RefXs[j],RefYs[j],RefZs[j]);
            if(Closed)
                AddVertex(RefXs[0],RefYs[0],RefZs[0]);
        }
        TheGL.glEnd();
    }
    /**
     * Tessellates all contours as one shape into a display list, calls that list raised by
     * ExtrusionAmount, and for nonzero extrusion adds side walls for each contour from its base up
     * to the cap. Each contour holds rows of x and y plus an optional z row; the z row is only
     * read for the walls.
     */
    private void Private_FillRefLines(double[][][] Contours,int NumCoutours,double ExtrusionAmount) throws Exception
    {
        STTessellateToDisplayList TheTes = new STTessellateToDisplayList();
        TheTes.Start(TheGL);
        TheTes.StartShape();
            for(int i=0;i<NumCoutours;i++)
            {
                double[] RefXs = Contours[i][0];
                double[] RefYs = Contours[i][1];
                double[] RefZs = null;
                TheTes.TessellateContour(RefXs,RefYs,RefZs,RefXs.length,1.0);
            }
        TheTes.EndShape();
        // The list id from End is called right away; a new list is built on every call.
        int StartListID=TheTes.End();
        TheGL.glPushMatrix();
        // The push and pop keep the extrusion translation from affecting later drawing.
        TheGL.glTranslated(0,0,ExtrusionAmount);
        TheGL.glCallList(StartListID);
        TheGL.glPopMatrix();
        if(ExtrusionAmount!=0)
            for(int i=0;i<NumCoutours;i++)
            {
                double[] RefXs = Contours[i][0];
                double[] RefYs = Contours[i][1];
                double[] RefZs = null;
                if(Contours[i].length>2)
                    RefZs = Contours[i][2];
                Private_FillSides(RefXs,RefYs,RefZs,RefXs.length,ExtrusionAmount);
            }
    }
    /**
     * Builds the walls of an extruded outline as one triangle strip that alternates a raised
     * vertex with its base vertex, so each point and the next form a quad of two triangles. Each
     * pair's normal comes from the base vertex, the raised vertex and the previous base vertex,
     * which starts as the last point so the first face wraps around. A 4-point square emits 4
     * pairs plus a closing pair: 10 vertices, 8 triangles, two per side. The extrusion is added to
     * z after GetVertex has mapped the point.
     */
    private void Private_FillSides(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,
        double ExtrusionAmount)
    {
        TheGL.glShadeModel(GL2.GL_SMOOTH);
        TheGL.glBegin(GL2.GL_TRIANGLE_STRIP);
        double RefZ=0.0;
        if(RefZs!=null)
            RefZ=RefZs[NumPoints-1];
        double[] Last = GetVertex(RefXs[NumPoints-1],RefYs[NumPoints-1],RefZ);
        for(int i=0;i<NumPoints;i++)
        {
            double RefX = RefXs[i];
            double RefY = RefYs[i];
            if(RefZs!=null)
                RefZ=RefZs[i];
            double[] TheVertex1 = GetVertex(RefX,RefY,RefZ);
            double[] TheVertex2 = GetVertex(RefX,RefY,RefZ);
            TheVertex1[2]+=ExtrusionAmount;
            double[] TheNormal = STShapes3D.GetFaceNormal(TheGL,TheVertex2,TheVertex1,Last);
            TheGL.glNormal3dv(TheNormal,0);
            TheGL.glVertex3dv(TheVertex1,0);
            TheGL.glVertex3dv(TheVertex2,0);
            Last = TheVertex2;
        }
        // close the strip back at the first point
        double RefX = RefXs[0];
        double RefY = RefYs[0];
        if(RefZs!=null)
            RefZ=RefZs[0];
        double[] TheVertex1 = GetVertex(RefX,RefY,RefZ+ExtrusionAmount);
        double[] TheVertex2 = GetVertex(RefX,RefY,RefZ);
        double[] TheNormal = STShapes3D.GetFaceNormal(TheGL,TheVertex2,TheVertex1,Last);
        TheGL.glNormal3dv(TheNormal,0);
        TheGL.glVertex3d(TheVertex1[0],TheVertex1[1],TheVertex1[2]);
        TheGL.glVertex3d(TheVertex2[0],TheVertex2[1],TheVertex2[2]);
        TheGL.glEnd();
    }
    /**
     * Builds pyramid sides as a triangle strip that alternates the apex with each base vertex and
     * closes back at the first point; every other strip triangle is degenerate, and the rest join
     * the apex to one base edge. Normals use the base vertex, the apex and the previous base
     * vertex, starting from the last point. The apex height arrives as TopZ.
     */
    private void Private_FillSidesOfPyramid(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,
        double ExtrusionAmount,double TopX,double TopY,double TopZ)
    {
        TheGL.glShadeModel(GL2.GL_SMOOTH);
        TheGL.glBegin(GL2.GL_TRIANGLE_STRIP);
        double RefZ=0.0;
        if(RefZs!=null)
            RefZ=RefZs[NumPoints-1];
        double[] Temp = GetVertex(TopX,TopY,TopZ);
        TopX = Temp[0];
        TopY = Temp[1];
        TopZ = Temp[2];
        double[] Last = GetVertex(RefXs[NumPoints-1],RefYs[NumPoints-1],RefZ);
        double[] TheVertex1 = GetVertex(TopX,TopY,TopZ);
        for(int i=0;i<NumPoints;i++)
        {
            double RefX = RefXs[i];
            double RefY = RefYs[i];
            if(RefZs!=null)
                RefZ=RefZs[i];
            double[] TheVertex2 = GetVertex(RefX,RefY,RefZ);
            double[] TheNormal = STShapes3D.GetFaceNormal(TheGL,TheVertex2,TheVertex1,Last);
            TheGL.glNormal3dv(TheNormal,0);
            TheGL.glVertex3d(TheVertex1[0],TheVertex1[1],TheVertex1[2]);
            TheGL.glVertex3d(TheVertex2[0],TheVertex2[1],TheVertex2[2]);
            Last = TheVertex2;
        }
        double RefX = RefXs[0];
        double RefY = RefYs[0];
        if(RefZs!=null)
            RefZ=RefZs[0];
        double[] TheVertex2 = GetVertex(RefX,RefY,RefZ);
        double[] TheNormal = STShapes3D.GetFaceNormal(TheGL,TheVertex2,TheVertex1,Last);
        TheGL.glNormal3dv(TheNormal,0);
        TheGL.glVertex3d(TheVertex1[0],TheVertex1[1],TheVertex1[2]);
        TheGL.glVertex3d(TheVertex2[0],TheVertex2[1],TheVertex2[2]);
        TheGL.glEnd();
    }
    /**
     * Scales the eye's distance from CenterPosition while keeping its direction from the center.
     * The factor is (100 - 10*Direction)/100: Direction 1 (ZoomIn) gives 0.9, -1 (ZoomOut) gives
     * 1.1, and 3 wheel notches give 0.7; at Direction 10 the factor reaches 0 and the distance
     * collapses to 0. Direction 0 does nothing, not even a repaint.
     */
    protected void Zoom(double Direction) throws Exception
    {
        if(Direction!=0.0)
        {
            double[] OriginToView = STVector3DUtil.Subtract(ViewPosition ,CenterPosition );
            double[] SphericalCoordinates = STGeometryUtil.RectangularToSpherical(OriginToView);
            float Radius = (float)SphericalCoordinates[0];
            float Phi =  (float)SphericalCoordinates[1];
            float Theta = (float)SphericalCoordinates[2];
            float Factor = 1.0f;

            Direction = -Direction*10.0;
            Factor = (float)((100.0+Direction)/100.0);
            Radius *= Factor;
            double[] RectangularCoordinates = STGeometryUtil.SphericalToRectangular(Radius,Phi,Theta);
            ViewPosition = STVector3DUtil.Add(RectangularCoordinates,CenterPosition);
            Repaint(null);
        }
    }
    /**
     * Clears the diffuse, specular and emissive material to black, resets line width and switches
     * off the texture a raster leaves on, so each drawing call starts from the same state.
     */
    private void ResetPainting()
    {
        TheGL.glLineWidth(1.0f);
        TheGL.glDisable(GL2.GL_TEXTURE_2D);
        float[] TheColor  = Get3DColor(AmbientColor,null);
        TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_DIFFUSE,BLACK,0);
        TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_SPECULAR,BLACK,0);
        TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_EMISSION,BLACK,0);
    }
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.INVESTIGATION;
    }
    @Override
    public String GetMenuItemText()
    {
        return "New 3D View...";
    }
    
    /**
     * Returns false for every class, so nothing can be added as content of this view.
     */
    @Override
    public boolean AllowContent(Class TheContent)
    {
        return false;
    }
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
    }
    /**
     * Adds two popup entries after the inherited ones: Start Animation hands the panel a fixed
     * output file path, and End Animation passes null to the same setter.
     */
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception{
        super.AddMenuItems(ThePopupMenu);
        STSystemUtil.AddMenuItem(ThePopupMenu , "" , "Start Animation" , new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
                
                ThePanel.SetAnimationFilePath("C:/Temp/Animatin.gif");
            }
        });
        STSystemUtil.AddMenuItem(ThePopupMenu , "" , "End Animation" , new STActionListener()
        {
            @Override
            public void ActionPerformed(ActionEvent evt) throws Exception {
                ThePanel.SetAnimationFilePath(null);
            }
        });
    }
    @Override
    public STBounds GetExtent() throws Exception
    {
        return super.GetExtent();
    }
    @Override
    public void SetExtent(STBounds TheExtent) throws Exception
    {
        super.SetExtent(TheExtent);
    }
    /**
     * Runs when another view paints this view as an item. A non-3D view shows a handle at the eye
     * position, drawn in this view's style, and then gets its own style back. A 3D view, or any
     * view while this one is hidden, shows nothing.
     */
    @Override
    public void Paint(STView TheView) throws Exception
    {
        if(!(TheView instanceof STView3D))
            if(GetVisible())
            {
                STStyle OldStyle = TheView.GetStyle();
                TheView.SetStyle(GetStyle());
                TheView.PaintRefHandle(ViewPosition[0],ViewPosition[1],ViewPosition[2],GetSelected());
                TheView.SetStyle(OldStyle);
            }
    }
    /**
     * These hooks take the other view as an argument and decline every event by returning false,
     * so this view does not react when handled as an item of another view.
     */
    @Override
    public boolean MouseMoved(STView TheView,MouseEvent TheEvent) throws Exception
    {
        return false;
    }
    @Override
    public boolean MousePressed(STView TheView,MouseEvent TheEvent) throws Exception
    {
        return false;
    }
    @Override
    public boolean MouseDragged(STView TheView,MouseEvent TheEvent) throws Exception
    {
        return false;
    }
    @Override
    public boolean MouseReleased(STView TheView,MouseEvent TheEvent) throws Exception
    {
        return false;
    }

    /**
     * When the style has a pen, loads the pen color into front ambient, diffuse and specular
     * material, with black for a null color. Line width is only set when it differs from 1, and
     * ResetPainting puts it back to 1.
     */
    @Override
    public void SetupOutline()
    {
        STStyle TheStyle       = GetStyle();
        if(TheStyle.GetHasPen())
        {
            float[] TheColorVector = Get3DColor(TheStyle.GetPenColor(),BLACK);
            TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_AMBIENT_AND_DIFFUSE,TheColorVector,0);
            TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_SPECULAR,TheColorVector,0);
            if(TheStyle.GetPenWidth()!=1.0)
                TheGL.glLineWidth((float)TheStyle.GetPenWidth());
        }
    }
    /**
     * When the style has a fill, sets front ambient from the fill color, with white standing in
     * for any null color. With AmbientForAllColors the fill color also drives ambient and diffuse
     * on both faces and front specular; otherwise diffuse and specular take their own style
     * colors. Shininess is set for both faces in either case.
     */
    @Override
    public void SetupFill() throws Exception
    {
        STStyle TheStyle       = GetStyle();
        if(TheStyle.GetHasFill())
        {
            float[] TheColorVector = Get3DColor(TheStyle.GetFillColor(),WHITE);
            TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_AMBIENT,TheColorVector,0);
            if(TheStyle.GetAmbientForAllColors())
            {
                TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE,TheColorVector,0);
                TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_SPECULAR,TheColorVector,0);
            }
            else
            {
                TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_AMBIENT,TheColorVector,0);
                TheColorVector = Get3DColor(TheStyle.GetDiffuseColor(),WHITE);
                TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_DIFFUSE,TheColorVector,0);
                TheColorVector = Get3DColor(TheStyle.GetSpecularColor(),WHITE);
                TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_SPECULAR,TheColorVector,0);
            }
            float Shininess = (float)TheStyle.GetShininess();
            TheGL.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS , Shininess);
        }
    }
    /**
     * Uses the font color, or white when it is null, for ambient, diffuse and specular front
     * material; PaintText calls it before checking its text for null.
     */
    @Override
    public void SetupText() throws Exception
    {
        STStyle TheStyle       = GetStyle();
        float[] TheColorVector = Get3DColor(TheStyle.GetFontColor(),WHITE);
        TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_AMBIENT,TheColorVector,0);
        TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_DIFFUSE,TheColorVector,0);
        TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_SPECULAR,TheColorVector,0);
    }
    /**
     * Records that the view has been shown at least once before passing the flag on.
     */
    @Override
    public void SetVisible(boolean Flag) throws Exception
    {
        if(Flag&&!Initialized)
        {
            Initialized = true;
        }
        super.SetVisible(Flag);
    }
    /**
     * Every bounds and every point counts as visible, so callers send all geometry and GL clipping
     * decides what appears.
     */
    @Override
    public boolean IsVisible(STBounds TheBounds) throws Exception
    {
        boolean Result = false;
        Result = true;
        return Result;
    }
    @Override
    public boolean IsVisible(double RefX,double RefY,double RefZ,double Tolerance) throws Exception
    {
        boolean Result = false;
        Result = true;
        return Result;
    }
    /**
     * One call moves the eye 10 percent closer to the center; ZoomOut moves it 10 percent farther.
     */
    @Override
    public void ZoomIn() throws Exception
    {
        Zoom(1.0);
    }
    @Override
    public void ZoomOut() throws Exception
    {
        Zoom(-1.0);
    }
    /**
     * Centers the orbit on the middle of the bounds and places the eye one bounds-width toward -y
     * and one width above, at -45 degrees pitch. Bounds centered at the origin with width 200 put
     * the eye at (0,-200,200), 282.8 units away. Values pass through float, so coordinates beyond
     * about seven significant digits lose precision. Null bounds change nothing.
     */
    @Override
    public void ZoomToBounds(STBounds TheBounds) throws Exception
    {
        if(TheBounds!=null)
        {
            double CenterX      = TheBounds.GetCenterX();
            double CenterY      = TheBounds.GetCenterY();
            double CenterZ      = TheBounds.GetCenterZ();
            double Width        = TheBounds.GetWidth();
            CenterPosition[0]   = (float)CenterX;
            CenterPosition[1]   = (float)CenterY;
            CenterPosition[2]   = (float)CenterZ;
            ViewPosition[0]   = (float)CenterX;
            ViewPosition[1]   = (float)CenterY - (float)Width;
            ViewPosition[2]   = (float)CenterZ + (float)Width;
            ViewRotation[0]   = -45.0;
            ViewRotation[1]   = 0.0;
            ViewRotation[2]   = 0.0;
            LastBounds        = TheBounds;
            Repaint(null);
        }
    }
    /**
     * Draws one frame. The projection is built first because ProcessMouseEvent unprojects the
     * cursor with the current matrices; the camera transform lives in the projection matrix, so
     * modelview starts at identity. Lights are set before the item draws, reference decorations
     * follow in their own material, and DoSelect runs last with the same camera.
     */
    public void Paint() throws Exception
    {
        boolean UseList = false;
        TheGL.glMatrixMode(GL2.GL_PROJECTION);
        TheGL.glLoadIdentity();
        SetupProjection(TheGL);
        ProcessMouseEvent();
        TheGL.glMatrixMode(GL2.GL_MODELVIEW);
        TheGL.glLoadIdentity();
        STScene TheScene = (STScene)GetParent();
        // Default outline bounds when the scene has no extent; ContentRefWidth keeps its previous
        // value in that case.
        double Left           = -180.0;
        double Right          = 180.0;
        double Top            = 90.0;
        double Bottom         = -90.0;
        if(TheScene!=null)
        {
            STBounds TheBounds    = TheScene.GetExtent();
            if(TheBounds!=null)
            {
                Left          = TheBounds.GetXMin();
                Right         = TheBounds.GetXMax();
                Top           = TheBounds.GetYMax();
                Bottom        = TheBounds.GetYMin();
                ContentRefWidth = Right-Left;
            }
        }
        // TODO: add a DrawingControl interface
        Color TheBackgroundColor   = GetBackgroundColor();
        // The background falls back to white when unset, and its alpha is included in the clear
        // color.
        float[] TheColor  = Get3DColor(TheBackgroundColor,WHITE);
        if(TheColor!=null)
            TheGL.glClearColor(TheColor[0], TheColor[1], TheColor[2], TheColor[3]);
        TheColor  = Get3DColor(AmbientColor,null);
        TheGL.glLightModelfv(GL2.GL_LIGHT_MODEL_AMBIENT,TheColor,0);
        ResetPainting();

        // Slots flagged by LightDeallocating are blacked out and freed before the scene's lights
        // claim slots, so a freed index can go to another light in the same frame.
        for(int i=0;i<TheLightsToDisable.length;i++)
            if(TheLightsToDisable[i])
            {
                int LightNumber = GL2.GL_LIGHT0 + i;
                TheGL.glDisable(LightNumber);
                TheGL.glLightfv(LightNumber,GL2.GL_DIFFUSE,BLACK,0);
                TheGL.glLightfv(LightNumber,GL2.GL_AMBIENT_AND_DIFFUSE,BLACK,0);
                TheGL.glLightfv(LightNumber,GL2.GL_SPECULAR,BLACK,0);
                TheGL.glEnable(LightNumber);
                TheLights[i] = null;
                TheLightsToDisable[i] = false;
            }
        // Each STLight found in the scene gets a slot and configures the GL light with that index.
        if(TheScene!=null)
            for(STLight TheLight=(STLight)TheScene.GetFirstContent(STLight.class,false);TheLight!=null;
                TheLight=(STLight)TheScene.GetNextContent(TheLight,STLight.class,false))
            {
                    int LightIndex = MakeSureHaveLight(TheLight);
                    TheLight.Setup(this,TheGL,LightIndex);
            }

        // The parent must be an STItem. Its drawing errors are reported instead of thrown, so
        // decorations and selection still run for the frame.
        STItem TheItem           = (STItem)GetParent();
        try
        {
            // With UseList on, the item's drawing is compiled into a new display list stored in
            // ObjectHandles and replayed near the end of the frame, instead of being drawn at
            // once.
            if(UseList)
            {
                ObjectHandles[NumHandles] = TheGL.glGenLists(1); 
                TheGL.glNewList(ObjectHandles[NumHandles],GL2.GL_COMPILE); 
            }
            TheItem.Paint(this);
        }catch(Exception e)
        {
            STReport.Error(e);
        }
        finally
        {
            if(UseList)
            {
                TheGL.glEndList();
                NumHandles++;
            }
        }
        // Decorations use a gray material and flat shading, whatever the item's styles left
        // behind.
        ResetPainting();
        TheGL.glLineWidth(1.0f);
        TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_AMBIENT_AND_DIFFUSE,GRAY,0);
        TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_SPECULAR,GRAY,0);
        TheGL.glShadeModel(GL2.GL_FLAT);
        if(GetPaintOrigin())
        {
            // Axis length is the eye-to-center distance over 50, the same value GetSizeFactor
            // returns; at the default distance of 1414.2 it is about 28.3.
            double Distance = STVector3DUtil.Distance(ViewPosition,CenterPosition);
            TheGL.glPushMatrix();
            TheGL.glTranslated(CenterPosition[0],CenterPosition[1],CenterPosition[2]);
            STShapes3D.PaintAxes(this,(float)(Distance/50.0),-1,false);
            TheGL.glPopMatrix();
        }
        // Sphere views draw both the reference plane and the grid as spheres of the view's radius,
        // differing in one flag; flat views draw plane lines at the center, sized by LastBounds or
        // 1000.
        if(this instanceof STView3DSphere)
        {
            STView3DSphere TheSphereView = (STView3DSphere)this;
            if(PaintReferencePlane)
                STObject3D.PaintSphere(this,TheSphereView.GetRadius(),8,false,false,false);
            if(PaintReferenceGrid)
                STObject3D.PaintSphere(this,TheSphereView.GetRadius(),8,true,false,false);
        }
        else
        {
            if(GetPaintReferencePlane())
            {
                double   Width = 1000.0;
                if(LastBounds!=null)
                    Width = LastBounds.GetWidth();
                TheGL.glPushMatrix();
                TheGL.glTranslated(CenterPosition[0],CenterPosition[1],CenterPosition[2]);
                STShapes3D.PlaneLines(TheGL,(float)Width,100);
                TheGL.glPopMatrix();
            }
        }
        ResetPainting();
        if(!(this instanceof STView3DSphere))
        {
            // Sets the current style's fill to red; the scene outline below swaps in a temporary
            // dark-gray pen style and then restores this style.
            STStyle TheStyle = GetStyle();
            TheStyle.SetFillColor(Color.RED);
            SetStyle(TheStyle);

            double[] RefXs1 = {0.0,100.0,100.0,0.0};
            double[] RefYs1 = {0.0,0.0,100.0,100.0};
            double[] RefXs2 = {20.0,80.0,80.0,20.0};
            double[] RefYs2 = {20.0,20.0,80.0,80.0};

            double[] RefXs3 = {200.0,300.0,300.0,200.0};
            double[] RefYs3 = {200.0,200.0,300.0,300.0};
            double[] RefXs4 = {220.0,280.0,280.0,220.0};
            double[] RefYs4 = {220.0,220.0,280.0,280.0};

            double[][][] Coordinates = new double[4][2][];

            TheGL.glNormal3f(0.0f, 0.0f, 1.0f);
            if(PaintSceneExtent)
            {
                TheStyle           = GetStyle();
                STStyle NewStyle = new STStyle();
                NewStyle.SetHasPen(true);
                NewStyle.SetPenColor(Color.DARK_GRAY);
                SetStyle(NewStyle);
                SetupOutline();
                TheGL.glLineWidth(1.0f);
                TheGL.glBegin(GL2.GL_LINE_STRIP); 
                    TheGL.glVertex3d(Left,Top,0.0);
                    TheGL.glVertex3d(Right,Top,0.0);
                    TheGL.glVertex3d(Right,Bottom,0.0);
                    TheGL.glVertex3d(Left,Bottom,0.0);
                    TheGL.glVertex3d(Left,Top,0.0);
                TheGL.glEnd();
                SetStyle(TheStyle);
            }
        }
        ResetPainting();
        if(UseList)
            for(int i=0;i<NumHandles;i++)
            {
                TheGL.glPushMatrix();
                TheGL.glCallList(ObjectHandles[i]);
                TheGL.glPopMatrix();
            }

        // DoSelect loads its own projection and modelview, so running it after the frame does not
        // depend on the matrices left by drawing.
        DoSelect();
    }
    /**
     * Runs only when an arrow-tool press has left LastMouseY set. It redraws the handles of every
     * STOrigin3D in the scene and its object layers in GL select mode, through a one-pixel pick
     * region at the cursor. Each hit id is mapped back to an object and a part, which becomes that
     * object's selected part, and a right-button press also opens the object's popup. The pending
     * position is then cleared so a press is picked only once, and the repaint flag is cleared in
     * every case.
     */
    private void DoSelect() throws Exception
    {
        if(LastMouseY!=-1)
        {
            STScene TheScene           = (STScene)GetParent();
            IntBuffer SelectIntBuffer = GLBuffers.newDirectIntBuffer(SELECT_BUFSIZE);
            int[] FieldOfViewVector = new int[4];
            TheGL.glGetIntegerv(GL2.GL_VIEWPORT, FieldOfViewVector , 0);
            TheGL.glSelectBuffer(SELECT_BUFSIZE , SelectIntBuffer);
            TheGL.glRenderMode(GL2.GL_SELECT);
            TheGL.glInitNames();
            TheGL.glPushName(-1);
            
            TheGL.glMatrixMode(GL2.GL_PROJECTION);
            TheGL.glLoadIdentity();
            
            GLU TheGLU = new GLU();
            // GL window y runs upward, so the AWT y is flipped against the viewport height; the
            // pick matrix is loaded before SetupProjection so it narrows the whole frustum to that
            // pixel.
            TheGLU.gluPickMatrix(LastMouseX,FieldOfViewVector[3]-LastMouseY,1.0,1.0,FieldOfViewVector,0);
            SetupProjection(TheGL);
            TheGL.glMatrixMode(GL2.GL_MODELVIEW); 
            TheGL.glLoadIdentity(); 
            // Ids start at 1, and each Paint3DHandles call returns the next free id, so an object
            // owns the ids from its start id up to the next object's start id.
            int SelectID = 1;
            // The scene and all object layers share these arrays, which double when full.
            STOrigin3D[] TheObjects = new STOrigin3D[10];
            int[] TheStartIDs       = new int[10];
            int NumObjects     = 0;
            if(TheScene!=null)
            {
                STOrigin3D TheObject;
                for(TheObject=(STOrigin3D)TheScene.GetFirstContent(STOrigin3D.class,false);TheObject!=null;
                    TheObject=(STOrigin3D)TheScene.GetNextContent(TheObject,STOrigin3D.class,false))
                {
                    if(NumObjects==TheObjects.length)
                    {
                        TheObjects = java.util.Arrays.copyOf(TheObjects,NumObjects*2);
                        TheStartIDs = STArrayUtil.ResizeArray(TheStartIDs,NumObjects*2);
                    }
                    TheObjects[NumObjects] = TheObject;
                    TheStartIDs[NumObjects] = SelectID;
                    NumObjects++;
                    SelectID = TheObject.Paint3DHandles(this,SelectID);
                }
                for(STLayerObjects TheObjectLayer=(STLayerObjects)TheScene.GetFirstContent(STLayerObjects.class,
                    false);TheObjectLayer!=null;TheObjectLayer=(STLayerObjects)TheScene.GetNextContent(
                    TheObjectLayer,STLayerObjects.class,false))
                    for(TheObject=(STOrigin3D)TheObjectLayer.GetFirstContent(STOrigin3D.class,false);TheObject!=null;
                        TheObject=(STOrigin3D)TheObjectLayer.GetNextContent(TheObject,STOrigin3D.class,false))
                    {
                        if(NumObjects==TheObjects.length)
                        {
                            TheObjects = java.util.Arrays.copyOf(TheObjects,NumObjects*2);
                            TheStartIDs = STArrayUtil.ResizeArray(TheStartIDs,NumObjects*2);
                        }
                        TheObjects[NumObjects] = TheObject;
                        TheStartIDs[NumObjects] = SelectID;
                        NumObjects++;
                        SelectID = TheObject.Paint3DHandles(this,SelectID);
                    }
            }            
            TheGL.glFlush();
            // Leaving select mode returns the hit count; GL returns a negative count when the
            // buffer overflowed, and the loop below then reads nothing.
            int NumHits = TheGL.glRenderMode(GL2.GL_RENDER); 
            int[] TheSelectBuffer = new int[SELECT_BUFSIZE]; 
            SelectIntBuffer.get(TheSelectBuffer);   // move from binary buffer to int buffer
            int SelectBufferIndex = 0;
             // Each hit record holds the name count, the minimum and maximum depth, and then the
             // names; the index guard stops reading at SELECT_BUFSIZE.
             for (int i = 0; i < NumHits && SelectBufferIndex < SELECT_BUFSIZE; i++){
                 int NumNames = TheSelectBuffer[SelectBufferIndex++];
                 double Z1 = TheSelectBuffer[SelectBufferIndex++]; 
                 double Z2 = TheSelectBuffer[SelectBufferIndex++]; 
                 for (int j = 0; j < NumNames && SelectBufferIndex < SELECT_BUFSIZE; j++){   
                     SelectID = TheSelectBuffer[SelectBufferIndex++]; 
                         System.out.print("" + SelectID);

                     // which object?
                     int ObjectIndex=-1;
                     // Start ids rise from object to object, so the last start id at or below the
                     // hit id identifies the owner. If A starts at 1 and paints 3 handles, B
                     // starts at 4, and id 5 belongs to B as part 5 - 4 + 1 = 2.
                     for(int k=0;k<NumObjects;k++)
                         if(TheStartIDs[k]<=SelectID)
                             ObjectIndex = k;
                     if(ObjectIndex!=-1)
                     {
                         STOrigin3D SelectedObject = TheObjects[ObjectIndex];
                         // which part?
                         int SelectedPartID = SelectID - TheStartIDs[ObjectIndex] + 1;
                         SelectedObject.SetSelectedPartFromID(SelectedPartID);
                         // BUTTON3 is the right button; the menu opens on the panel at the press
                         // position.
                         if(ButtonPressed==MouseEvent.BUTTON3)
                         {
                             STPopupMenu ThePopupMenu = TheObjects[ObjectIndex].GetPopupMenu();    
                             ThePopupMenu.show(ThePanel,LastMouseX,LastMouseY);
                         }
                     }
                 }
                 System.out.println();
             }
             LastMouseX = -1;
             LastMouseY = -1;
        }
        SetNeedsRepaint(false);
    }
    // Mouse events
    @Override
    public boolean MouseMoved(MouseEvent TheEvent) throws Exception
    {
        return false;
    }
    /**
     * Records the press anchor and button for later drags and always reports the event as used.
     * With the arrow tool it also queues a pick for the next Paint(); the zoom-in and zoom-out
     * tools zoom one step right away.
     */
    @Override
    public boolean MousePressed(MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        MousePressed = true;
        Used = true;
        AnchorMouseX = TheEvent.getX();
        AnchorMouseY = TheEvent.getY();
        ButtonPressed = TheEvent.getButton();
        // Cloned so the anchor does not change when ViewPosition is edited in place, for example
        // by SetSetting or ZoomToBounds.
        AnchorViewPosition = ViewPosition.clone();
        STTool CurrentToolIndex = STApp.GetCurrentTool();
        STToolsItemContainer container = STToolsItemContainer.TOOLS;
        if (CurrentToolIndex == STToolsItemContainer.TOOL_ARROW ) {//ARROW
            LastMouseX = TheEvent.getX();
            LastMouseY = TheEvent.getY();
        }
        else 
            if ( CurrentToolIndex== STToolsItemContainer.TOOL_ZOOM_IN){//ZOOM
            ZoomIn();
         }
         else 
             if (CurrentToolIndex == STToolsItemContainer.TOOL_ZOOM_OUT)//ZOOM OUT
                ZoomOut();
         return Used;
    }
    /**
     * Orbits the eye around CenterPosition starting from the anchor position: 100 pixels of drag
     * turn the eye one radian, vertical drag changing the polar angle Phi and horizontal drag the
     * azimuth Theta. Phi is clamped to 0..pi and Theta wrapped by one turn before the eye is
     * rebuilt at the anchor's radius. It returns false even though it moves the view.
     */
    protected boolean MouseHandDragged(MouseEvent TheEvent,int AnchorMouseX,int AnchorMouseY,double[] AnchorViewPosition) throws Exception
    {
        boolean Used = false;
        int x = TheEvent.getX();
        int y = TheEvent.getY();
        double[] OriginToView   = STVector3DUtil.Subtract(AnchorViewPosition,CenterPosition);
        double[] SphericalCoordinates = STGeometryUtil.RectangularToSpherical(OriginToView);
        float Radius = (float)SphericalCoordinates[0];
        float Phi =  (float)SphericalCoordinates[1];
        float Theta = (float)SphericalCoordinates[2];

        // Dragging 50 pixels up from an anchor at Phi 0.785 gives DeltaPhi 0.5 and Phi 1.285,
        // about 73.6 degrees.
        float DeltaPhi = (AnchorMouseY - y)/100.0f;
        float DeltaTheta = (x - AnchorMouseX)/100.0f;
        if(DeltaPhi<0)
        {
            int Dummy = 12;
        }
        Phi += DeltaPhi;
        if(Phi<0)
            Phi = 0.0f;
        if(Phi>Math.PI)
            Phi = (float)(Math.PI);
        Theta += DeltaTheta;
        if(Theta<-Math.PI)
            Theta = (float)(Theta + (Math.PI*2.0));
        if(Theta>Math.PI)
            Theta = (float)(Theta - (Math.PI*2.0));
        double[] RectangularCoordinates = STGeometryUtil.SphericalToRectangular(Radius,Phi,Theta);
        ViewPosition = STVector3DUtil.Add(RectangularCoordinates,CenterPosition);
        // Pitch is -Phi in degrees, so Phi pi/4 gives -45, the default pitch; the z rotation is
        // Theta plus 180 degrees, brought back by one turn when it exceeds 360.
        ViewRotation[0] = (float)-Math.toDegrees(Phi);
        ViewRotation[1] = 0.0;
        ViewRotation[2] = (float)(Math.toDegrees(Theta)+180.0);
        if(ViewRotation[2]>360.0)
            ViewRotation[2] -= 360.0;
        Repaint(null);
        return Used;
    }
    /**
     * Applies a stored arrow-tool drag. Unprojecting the cursor at window depth 0 and 1 gives the
     * near and far points of the pick ray, which is passed to every selected STOrigin3D in the
     * scene and its object layers. The event is cleared so it is applied once. The parent must be
     * a scene, since it is not checked for null here.
     */
    private void ProcessMouseEvent() throws Exception
    {
        if(TheMouseEvent!=null)
        {
            // In order to handle the mouse dragging, we need to process in the context of the GL.
            int x = TheMouseEvent.getX();
            int y = TheMouseEvent.getY();
            GLU TheGLU  = new GLU();
            int[] ViewPortMatrix          = new int[4];
            double[] ModelViewMatrix        = new double[16];
            double[] ProjectionMatrix       = new double[16];
            int FlippedY;
            double[] MouseCursorAtZero      = new double[4];
            double[] MouseCursorAtOne       = new double[4];
            TheGL.glGetIntegerv(GL2.GL_VIEWPORT, ViewPortMatrix, 0);
            TheGL.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, ModelViewMatrix, 0);
            TheGL.glGetDoublev(GL2.GL_PROJECTION_MATRIX, ProjectionMatrix, 0);
            // Window rows count up from the bottom, so the AWT y is flipped and the extra -1 maps
            // AWT row 0 to the top GL row: with height 600, y 0 becomes 599.
            FlippedY    = ViewPortMatrix[3] - y - 1;
            TheGLU.gluUnProject(x, FlippedY, 0.0, ModelViewMatrix, 0, ProjectionMatrix, 0, ViewPortMatrix, 0, MouseCursorAtZero, 0);
            TheGLU.gluUnProject(x, FlippedY, 1.0, ModelViewMatrix, 0, ProjectionMatrix, 0, ViewPortMatrix, 0, MouseCursorAtOne, 0);
            STScene TheScene           = (STScene)GetParent();
            STOrigin3D TheObject;
            for(TheObject=(STOrigin3D)TheScene.GetFirstContent(STOrigin3D.class,false);TheObject!=null;
                TheObject=(STOrigin3D)TheScene.GetNextContent(TheObject,STOrigin3D.class,false))
                if(TheObject.GetSelected())
                    TheObject.MouseDragged(MouseCursorAtZero,MouseCursorAtOne);
            for(STLayerObjects TheObjectLayer=(STLayerObjects)TheScene.GetFirstContent(STLayerObjects.class,
                    false);TheObjectLayer!=null;TheObjectLayer=(STLayerObjects)TheScene.GetNextContent(
                    TheObjectLayer, STLayerObjects.class, false))
                for(TheObject=(STOrigin3D)TheObjectLayer.GetFirstContent(STOrigin3D.class,false);TheObject!=null;
                    TheObject=(STOrigin3D)TheObjectLayer.GetNextContent(TheObject,STOrigin3D.class,false))
                    if(TheObject.GetSelected())
                        TheObject.MouseDragged(MouseCursorAtZero,MouseCursorAtOne);
            TheMouseEvent = null;
        }
    }
    /**
     * Acts only between a press and a release. The hand tool orbits; the arrow tool stores the
     * event and asks the panel to display so the drag is applied in Paint(); the zoom-in tool
     * zooms by the vertical drag as a fraction of component height. Zoom works on the current eye
     * on every event, so steps compound: a drag up by half the height gives Direction 0.5 and
     * factor 0.95 on each event.
     */
    @Override
    public boolean MouseDragged(MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        if(MousePressed)
        {
            int x = TheEvent.getX();
            int y = TheEvent.getY();
            STTool CurrentToolIndex = STApp.GetCurrentTool();
            Dimension size = TheEvent.getComponent().getSize();
            STToolsItemContainer container = STToolsItemContainer.TOOLS;
            if (CurrentToolIndex == STToolsItemContainer.TOOL_HAND)//HAND
                Used = MouseHandDragged(TheEvent,AnchorMouseX,AnchorMouseY,AnchorViewPosition);
            else 
                if (CurrentToolIndex ==STToolsItemContainer.TOOL_ARROW )//ARROW
                {
                    TheMouseEvent = TheEvent;
                    ThePanel.display();
                    Used = true;
                }
                else 
                    if (CurrentToolIndex == STToolsItemContainer.TOOL_ZOOM_IN)//ZOOM
                {
                    double Direction = (float)(AnchorMouseY - y)/size.height ;
                    Zoom(Direction);
                    Used = true;
                }
                else 
                    if (CurrentToolIndex == STToolsItemContainer.TOOL_AOI_BOX )
                {
                    
                }
            }
        return Used;
    }
    /**
     * Only the hand tool reacts: each notch is one Zoom step, so a positive rotation, which AWT
     * reports when the wheel turns toward the user, moves the eye closer. The result is always
     * false.
     */
    @Override
    public boolean MouseWheelMoved(MouseWheelEvent TheEvent) throws Exception
    {
        boolean Used = false;
        int NumNotches = TheEvent.getWheelRotation();
        
        STTool CurrentToolIndex = STApp.GetCurrentTool();
        STToolsItemContainer container = STToolsItemContainer.TOOLS;
        if (CurrentToolIndex == STToolsItemContainer.TOOL_HAND)
            Zoom((double)NumNotches);
        else
            if ( CurrentToolIndex == STToolsItemContainer.TOOL_ARROW || CurrentToolIndex == STToolsItemContainer.TOOL_ZOOM_IN)
            {
                /* TODO: we need a way to handle things when the mouse isn't pressed */
            }
        return Used;
    }
    /**
     * Ends a drag and forwards the release to the parent item; the tool returned by SwapTool, when
     * not null, becomes the current tool again after the item has seen the event.
     */
    @Override
    public boolean MouseReleased(MouseEvent TheEvent) throws Exception
    {
        boolean Used = false;
        if(MousePressed)
        {
            MousePressed = false;
            STTool CurrentToolIndex = SwapTool(TheEvent);
            STItem TheItem = (STItem)GetParent();
            Used = TheItem.MouseReleased(this,TheEvent);
            if(CurrentToolIndex!=null)
                STApp.SetCurrentTool(CurrentToolIndex);
        }
        return Used;
    }
    /**
     * Offers the key to the parent item first. If the item does not use it, the orbit center moves
     * and the eye keeps the same spherical offset from it, so the whole camera travels. Steps are
     * 1 percent of the eye's distance, 14.1 units at the default 1414.2.
     */
    @Override
    public boolean KeyPressed(KeyEvent TheEvent) throws Exception
    {
        boolean Used = false;
        STItem TheItem = (STItem)GetParent();
        Used = TheItem.KeyPressed(this,TheEvent);
        if(!Used)
        {
            char TheChar = TheEvent.getKeyChar();
            double[] OriginToView = STVector3DUtil.Subtract(ViewPosition ,CenterPosition );
            double[] SphericalCoordinates = STGeometryUtil.RectangularToSpherical(OriginToView);
            float Radius = (float)SphericalCoordinates[0];
            float Phi =  (float)SphericalCoordinates[1];
            float Theta = (float)SphericalCoordinates[2];
            double MoveAmount = Radius*0.01;
            double MoveAmount1 = Math.sin(Theta)*MoveAmount;
            double MoveAmount2 = Math.cos(Theta)*MoveAmount;
            double DeltaTheta = 0.0;
            // q and e turn the azimuth by 0.1 radian; a/d and w/s slide the center sideways and
            // forward along the current heading using sin and cos of Theta; z and c raise and
            // lower it. Any other key still rebuilds the eye and repaints.
            switch(TheChar)
            {
                case 'q':
                case 'Q':
                    DeltaTheta  = 0.1;
                    break;
                case 'e':
                case 'E':
                    DeltaTheta  = -0.1;
                    break;
                case 'a':
                case 'A':
                    CenterPosition[0] += MoveAmount2;
                    CenterPosition[1] -= MoveAmount1;
                    break;
                case 'd':
                case 'D':
                    CenterPosition[0] -= MoveAmount2;
                    CenterPosition[1] += MoveAmount1;
                    break;
                case 'w':
                case 'W':
                    CenterPosition[0] -= MoveAmount1;
                    CenterPosition[1] -= MoveAmount2;
                    break;
                case 's':
                case 'S':
                    CenterPosition[0] += MoveAmount1;
                    CenterPosition[1] += MoveAmount2;
                    break;
                case 'z':
                case 'Z':
                    CenterPosition[2] += MoveAmount;
                    break;
                case 'c':
                case 'C':
                    CenterPosition[2] -= MoveAmount;
                    break;
            }
            Theta += DeltaTheta;
            if(Phi<0)
                Phi = 0.0f;
            if(Phi>Math.PI)
                Phi = (float)(Math.PI);
            if(Theta<-Math.PI)
                Theta = (float)(Theta + (Math.PI*2.0));
            if(Theta>Math.PI)
                Theta = (float)(Theta - (Math.PI*2.0));

            double[] RectangularCoordinates = STGeometryUtil.SphericalToRectangular(Radius,Phi,Theta);
            ViewPosition = STVector3DUtil.Add(RectangularCoordinates,CenterPosition);
            ViewRotation[0] = (float)-Math.toDegrees(Phi);
            ViewRotation[1] = 0.0;
            ViewRotation[2] = (float)(Math.toDegrees(Theta)+180.0);
            if(ViewRotation[2]>360.0)
                ViewRotation[2] -= 360.0;

            Repaint(null);
        }
        return Used;
    }
    /**
     * Also sets the panel background when a panel is attached; the constructor calls this before
     * any panel exists.
     */
    @Override
    public void SetBackgroundColor(Color New) throws Exception
    {
        super.SetBackgroundColor(New);
        if(ThePanel!=null)// TODO: replace with DrawingControl interface
            ThePanel.setBackground(New);
        Repaint(null);
    }
    /**
     * Draws one segment through GetVertex at reference z 0.01, just above z 0, and draws nothing
     * when the style has no pen.
     */
    @Override
    public void DrawRefLine(double X1, double Y1, double X2, double Y2) throws Exception
    {
        if(GetStyle().GetHasPen())
        {
            SetupOutline();
            TheGL.glNormal3f(0.0f, 0.0f, 1.0f);
            TheGL.glBegin(GL2.GL_LINES); 
                AddVertex(X1,Y1,0.01f);
                AddVertex(X2,Y2,0.01f);
            TheGL.glEnd();
            ResetPainting();
        }
    }
    /**
     * Needs both coordinate arrays; material is reset afterwards even when the style has no pen.
     */
    @Override
    public void DrawRefLines(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,boolean Closed,
        double PixelTolerance) throws Exception
    {
        if(RefXs!=null&&RefYs!=null)
        {
            if(GetStyle().GetHasPen())
            {
                SetupOutline();
                Private_DrawRefLines(RefXs,RefYs,RefZs,NumPoints,Closed,PixelTolerance);
            }
            ResetPainting();
        }
    }
    /**
     * Fills an outline of any shape by tessellating its mapped vertices, which are already raised
     * by the extrusion, so the cap sits at the extruded height; a nonzero extrusion adds walls
     * from the base up to the cap.
     */
    @Override
    public void FillRefLines(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,boolean Closed,
        double PixelTolerance) throws Exception
    {
        if(GetStyle().GetHasFill())
        {
            SetupFill();
            STStyle TheStyle = GetStyle();
            double ExtrusionAmount = TheStyle.GetExtrusion();
            double[][] TheVerticies = GetVertices(RefXs,RefYs,RefZs,ExtrusionAmount);
            STTessellateToDisplayList TheTes = new STTessellateToDisplayList();
            int StartListID=TheTes.Tessellate(TheGL,TheVerticies[0],TheVerticies[1],TheVerticies[2],NumPoints,1.0);
            TheGL.glCallList(StartListID);
            if(TheStyle.GetExtrusion()!=0)
                Private_FillSides(RefXs,RefYs,RefZs,NumPoints,ExtrusionAmount);
            ResetPainting();
        }
    }
    /**
     * Outline first, then fill; each step checks the style's pen or fill itself.
     */
    @Override
    public void PaintRefLines(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,boolean Closed,
        double PixelTolerance) throws Exception
    {
        DrawRefLines(RefXs,RefYs,RefZs,NumPoints,Closed,PixelTolerance);
        FillRefLines(RefXs,RefYs,RefZs,NumPoints,Closed,PixelTolerance);
    }
    /**
     * Puts the polygon in counter-clockwise order before filling, reversing the caller's arrays in
     * place, because GL treats counter-clockwise polygons as front faces by default and only front
     * faces are filled here. An error is reported if the polygon still tests clockwise.
     */
    @Override
    public void FillRefConvexPolygon(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,double RefTolerance)
        throws Exception
    {
        SetupFill();
        if(STGeometryUtil.ClockwisePolygon(RefXs,RefYs,NumPoints)==STGeometryUtil.CLOCKWIZE.YES)
        {
            STArrayUtil.ReverseArrayEntries(RefXs,NumPoints);
            STArrayUtil.ReverseArrayEntries(RefYs,NumPoints);
            if(RefZs!=null)
                STArrayUtil.ReverseArrayEntries(RefZs,NumPoints);
        }
        if(STGeometryUtil.ClockwisePolygon(RefXs,RefYs,NumPoints)==STGeometryUtil.CLOCKWIZE.YES)
            STReport.Error("whoops");
        double[][] Coordinates = GetVertices(RefXs,RefYs,RefZs,0.0);
        Private_FillRefConvexPolygon(Coordinates[0],Coordinates[1],Coordinates[2],NumPoints);
        ResetPainting();
    }
    /**
     * Outlines the top face at the ceiling as a four-corner line strip; bounds with more than two
     * dimensions and positive depth also get the floor face and the four vertical edges. Nothing
     * is drawn without a pen or with null bounds.
     */
    @Override
    public void DrawRefBounds(STBounds TheBounds) throws Exception
    {
        STStyle TheStyle = GetStyle();
        if(TheStyle.GetHasPen())
        {
            if(TheBounds!=null)
            {
                SetupOutline();
                double RefLeft        = TheBounds.GetXMin();
                double RefRight       = TheBounds.GetXMax();
                double RefTop         = TheBounds.GetYMax();
                double RefBottom      = TheBounds.GetYMin();
                double RefCeiling     = TheBounds.GetZMax();
                double RefFloor       = TheBounds.GetZMin();
                float[] TheColor        = Get3DColor(TheStyle.GetPenColor(),WHITE);
                TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_AMBIENT_AND_DIFFUSE,TheColor,0);
                TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_SPECULAR,TheColor,0);
                if(TheStyle.GetPenWidth()!=1.0)
                    TheGL.glLineWidth((float)TheStyle.GetPenWidth());
                
                TheGL.glNormal3f(0.0f, 0.0f, 1.0f); 
                
                // top
                TheGL.glBegin(GL2.GL_LINE_STRIP); 
                    AddVertex(RefLeft,RefTop,RefCeiling);
                    AddVertex(RefRight,RefTop,RefCeiling);
                    AddVertex(RefRight,RefBottom,RefCeiling);
                    AddVertex(RefLeft,RefBottom,RefCeiling);
                TheGL.glEnd();
                
                if(TheBounds.GetNumDimensions()>2)
                    if(TheBounds.GetDepth()>0)
                    {
                        // bottom
                        TheGL.glBegin(GL2.GL_LINE_STRIP); 
                            AddVertex(RefLeft,RefTop,RefFloor);
                            AddVertex(RefRight,RefTop,RefFloor);
                            AddVertex(RefRight,RefBottom,RefFloor);
                            AddVertex(RefLeft,RefBottom,RefFloor);
                        TheGL.glEnd();

                        // sides
                        TheGL.glBegin(GL2.GL_LINE); 
                            AddVertex(RefLeft,RefTop,RefCeiling);
                            AddVertex(RefLeft,RefTop,RefFloor);
                            AddVertex(RefRight,RefTop,RefCeiling);
                            AddVertex(RefRight,RefTop,RefFloor);
                            AddVertex(RefRight,RefBottom,RefCeiling);
                            AddVertex(RefRight,RefBottom,RefFloor);
                            AddVertex(RefLeft,RefBottom,RefCeiling);
                            AddVertex(RefLeft,RefBottom,RefFloor);
                        TheGL.glEnd(); 
                    }
                ResetPainting();
            }
        }
    }
    /**
     * Fills the top face, and for 3D bounds with positive depth also the bottom face plus the
     * vertical edges as lines, with alpha blending so a translucent fill color shows through.
     * TheBounds must not be null.
     */
    @Override
    public void FillRefBounds(STBounds TheBounds) throws Exception
    {
        STStyle TheStyle = GetStyle();
        if(TheStyle.GetHasFill())
        {
            SetupFill();
            double RefLeft        = TheBounds.GetXMin();
            double RefRight       = TheBounds.GetXMax();
            double RefTop         = TheBounds.GetYMax();
            double RefBottom      = TheBounds.GetYMin();
            double RefCeiling     = TheBounds.GetZMax();
            double RefFloor       = TheBounds.GetZMin();
            TheGL.glEnable(GL2.GL_BLEND); 
            TheGL.glBlendFunc(GL2.GL_SRC_ALPHA,GL2.GL_ONE_MINUS_SRC_ALPHA);
            TheGL.glShadeModel(GL2.GL_FLAT); 
            float[] TheColor        = Get3DColor(TheStyle.GetFillColor(),WHITE);
            TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_AMBIENT_AND_DIFFUSE,TheColor,0);
            TheGL.glMaterialfv(GL2.GL_FRONT,GL2.GL_SPECULAR,TheColor,0);
            // top
            TheGL.glNormal3f(0.0f, 0.0f, 1.0f);
            TheGL.glNormal3f(0.0f, 0.0f, -1.0f);
            TheGL.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
            TheGL.glBegin(GL2.GL_POLYGON); 
                AddVertex(RefLeft,RefTop,RefCeiling);
                AddVertex(RefLeft,RefBottom,RefCeiling);
                AddVertex(RefRight,RefBottom,RefCeiling);
                AddVertex(RefRight,RefTop,RefCeiling);
            TheGL.glEnd(); 
            if(TheBounds.GetNumDimensions()>2)
                if(TheBounds.GetDepth()>0)
                {
                    // bottom
                    TheGL.glBegin(GL2.GL_POLYGON); 
                        AddVertex(RefLeft,RefTop,RefFloor);
                        AddVertex(RefLeft,RefBottom,RefFloor);
                        AddVertex(RefRight,RefBottom,RefFloor);
                        AddVertex(RefRight,RefTop,RefFloor);
                    TheGL.glEnd(); 

                    // sides
                    TheGL.glBegin(GL2.GL_LINES); 
                        AddVertex(RefLeft,RefTop,RefCeiling);
                        AddVertex(RefLeft,RefTop,RefFloor);
                        AddVertex(RefRight,RefTop,RefCeiling);
                        AddVertex(RefRight,RefTop,RefFloor);
                        AddVertex(RefRight,RefBottom,RefCeiling);
                        AddVertex(RefRight,RefBottom,RefFloor);
                        AddVertex(RefLeft,RefBottom,RefCeiling);
                        AddVertex(RefLeft,RefBottom,RefFloor);
                    TheGL.glEnd(); 
                }
            ResetPainting();
        }
    }
    /**
     * Areas with subareas go to the inherited drawing; otherwise only the first subarea is used.
     * GL_LINES joins points in pairs, so after mapping with the extrusion, points 0-1, 2-3 and so
     * on form separate segments. Regions with 4 or fewer points are skipped.
     */
    @Override
    public void DrawRefArea(STArea TheRegion,int PixelTolerance) throws Exception
    {
        if(TheRegion.GetMaxSubareas()>0)
            super.DrawRefArea(TheRegion, PixelTolerance);
        else
        if(TheRegion!=null&&IsVisible(TheRegion.GetBounds()))
        {
            STStyle TheStyle = GetStyle();
            if(TheStyle.GetHasPen())
            {
                SetupOutline();
                double[] RefXs = TheRegion.GetCoordinateValues(0,0);
                double[] RefYs = TheRegion.GetCoordinateValues(0,1);
                double[] RefZs = TheRegion.GetCoordinateValues(0,2);
                if(RefXs!=null&&RefYs!=null)
                {
                    int NumPoints = RefXs.length;
                    if(NumPoints>4)
                    {
                        double ExtrusionAmount = TheStyle.GetExtrusion();
                        double[][] TheVerticies = GetVertices(RefXs,RefYs,RefZs,ExtrusionAmount);
                        RefXs = TheVerticies[0];
                        RefYs = TheVerticies[1];
                        RefZs = TheVerticies[2];
                        TheGL.glBegin(GL2.GL_LINES); 
                            for(int i=0;i<RefXs.length;i++)
                                TheGL.glVertex3d(RefXs[i],RefYs[i],RefZs[i]);
                        TheGL.glEnd();
                    }
                }
            }
        }
    }
    /**
     * Fills the first subarea of a closed region with more than 4 points: its mapped, extruded
     * vertices are tessellated into a cap, and a nonzero extrusion adds walls. Before the walls
     * are built, a clockwise outline has its coordinate arrays reversed in place. Material is
     * reset whenever the region is visible, even without a fill.
     */
    @Override
    public void FillRefArea(STArea TheRefRegion) throws Exception
    {
        if(TheRefRegion!=null)
            if(TheRefRegion.GetClosed())
                if(IsVisible(TheRefRegion.GetBounds()))
                {
                    if(GetStyle().GetHasFill())
                    {
                        try
                        {
                            SetupFill();
                            double[] RefXs = TheRefRegion.GetCoordinateValues(0,0);
                            double[] RefYs = TheRefRegion.GetCoordinateValues(0,1);
                            double[] RefZs = TheRefRegion.GetCoordinateValues(0,2);
                            if(RefXs!=null&&RefYs!=null)
                            {
                                int NumPoints = RefXs.length;
                                if(NumPoints>4)
                                {
                                    STStyle TheStyle = GetStyle();
                                    double ExtrusionAmount = TheStyle.GetExtrusion();
                                    double[][] TheVerticies = GetVertices(RefXs,RefYs,RefZs,ExtrusionAmount);
                                    STTessellateToDisplayList TheTes = new STTessellateToDisplayList();
                                    int StartListID=TheTes.Tessellate(TheGL,TheVerticies[0],TheVerticies[1],
                                        TheVerticies[2],NumPoints, 1.0);
                                    TheGL.glCallList(StartListID);
                                    if(TheStyle.GetExtrusion()!=0)
                                    {
                                        if(STGeometryUtil.ClockwisePolygon(RefXs,RefYs,NumPoints)==
                                            STGeometryUtil.CLOCKWIZE.YES)
                                        {
                                            STArrayUtil.ReverseArrayEntries(RefXs,NumPoints);
                                            STArrayUtil.ReverseArrayEntries(RefYs,NumPoints);
                                            if(RefZs!=null)
                                                STArrayUtil.ReverseArrayEntries(RefZs,NumPoints);
                                        }
                                        Private_FillSides(RefXs,RefYs,RefZs,NumPoints,ExtrusionAmount);
                                    }
                                }
                            }
                        }catch(Exception e)
                        {
                            throw e;
                        }
                    }
                    ResetPainting();
                }
    }
    /**
     * Delegates to STRaster3D with the view's theme, elevation layer and z mapping, then resets
     * material.
     */
    @Override
    public void PaintRaster(STRaster TheRaster) throws Exception
    {
        STRaster3D.AddRasterLayer(TheGL,TheTheme,TheRaster,TheElevationLayer,ZOffset,
               ZMultiplier,GetStyle());
        ResetPainting();
    }
    /**
     * Draws text as extruded 3D glyph outlines at a reference point. A 100-point font is scaled by
     * ContentRefWidth/1000 in x and y, so at the default width of 360 glyphs shrink to 0.36 of
     * their font size. Each contour is stroked closed, then all contours are filled together and
     * extruded by the style's extrusion in a fixed red material. The raster is allocated only to
     * obtain a Graphics2D font render context.
     */
    public void PaintText(double RefX,double RefY,double RefZ,String Text) throws Exception
    {
        SetupText();
        if(Text!=null)
        {
            TheGL.glPushMatrix();
            TheGL.glTranslated(RefX,RefY,RefZ);
            double Scale = ContentRefWidth/1000.0;
            TheGL.glScaled(Scale,Scale,1.0);
            STRaster TheRaster = new STRaster();
            TheRaster.Allocate();
            BufferedImage TheImage = TheRaster.GetBufferedImage(false);
            Graphics2D TheGraphics = (Graphics2D)TheImage.getGraphics();
            FontRenderContext FontRenderContext = TheGraphics.getFontRenderContext();
            STStyle TheStyle = GetStyle();
            Font TheFont = new Font("Times Roman",Font.PLAIN,100);
            TextLayout TheTextLayout = new TextLayout(Text,TheFont,FontRenderContext);
            Shape CharShapes = TheTextLayout.getOutline(null);

            double[][][] Contours = STShapeUtil.GetAreaCoordinates(CharShapes);

            float[] TheColorVector = Get3DColor(Color.RED,WHITE);
            TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE,TheColorVector,0);
            TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_SPECULAR,TheColorVector,0);
            double ExtrusionAmount = TheStyle.GetExtrusion();
            for(int i=0;i<Contours.length;i++)
                Private_DrawRefLines(Contours[i][0],Contours[i][1],null,Contours[i][0].length,true,0.0);
            Private_FillRefLines(Contours,Contours.length,ExtrusionAmount);
            TheGL.glPopMatrix();
            ResetPainting();
        }
    }
    /**
     * Draws a cached unit mark scaled to RefMarkSize across and to the style's extrusion in
     * height, with MoveTo placing its origin at RefZ plus half the extrusion. Zero extrusion gives
     * a z scale of 0, so the mark is flat. Only the listed mark types have a shape, and the matrix
     * pushed by MoveTo is popped after drawing.
     */
    @Override
    public void PaintRefMark(STPolyUtil.MARK_TYPE MarkType,double RefMarkSize,double RefX,double RefY,double RefZ) throws Exception
    {
        STStyle TheStyle      = GetStyle();
        double ExtrudeValue = TheStyle.GetExtrusion();

        STVertexGrid TheMark = null;
        if(TheMark==null)
            switch(MarkType)
            {
                case DIAMOND:
                    if(MarkDiamond==null)
                        MarkDiamond = GetMark(STObject3D.TYPE.CYLINDER,4,0.0);
                    TheMark = MarkDiamond;
                    break;
                case CIRCLE:
                    if(MarkCircle==null)
                        MarkCircle = GetMark(STObject3D.TYPE.CYLINDER,40,0.0);
                    TheMark = MarkCircle;
                    break;
                case SQUARE:
                    if(MarkSquare==null)
                        MarkSquare = GetMark(STObject3D.TYPE.CYLINDER,4,0.0);
                    TheMark = MarkSquare;
                    break;
                case TRIANGLE:
                    if(MarkTriangle==null)
                        MarkTriangle = GetMark(STObject3D.TYPE.CYLINDER,3,60.0);
                    TheMark = MarkTriangle;
                    break;
                case HEXAGON:
                    if(MarkHexagon==null)
                        MarkHexagon = GetMark(STObject3D.TYPE.CYLINDER,6,0.0);
                    TheMark = MarkHexagon;
                    break;
                case OCTAGON:
                    if(MarkOctagon==null)
                        MarkOctagon = GetMark(STObject3D.TYPE.CYLINDER,8,0.0);
                    TheMark = MarkOctagon;
                    break;
                case TRIANGLE_LEFT:
                    if(TriangleLeft==null)
                        TriangleLeft = GetMark(STObject3D.TYPE.CYLINDER,3,150.0);
                    TheMark = TriangleLeft;
                    break;
                case TRIANGLE_RIGHT:
                    if(TriangleRight==null)
                        TriangleRight = GetMark(STObject3D.TYPE.CYLINDER,3,330.0);
                    TheMark = TriangleRight;
                    break;
                case TRIANGLE_DOWN:
                    if(TriangleDown==null)
                        TriangleDown = GetMark(STObject3D.TYPE.CYLINDER,3,240.0);
                    TheMark = TriangleDown;
                    break;
                case FOUR_POINT_STAR:
                    if(FourPointStar==null)
                        FourPointStar = GetStar(4);
                    TheMark = FourPointStar;
                    break;
                case FIVE_POINT_STAR:
                    if(FivePointStar==null)
                        FivePointStar = GetStar(5);
                    TheMark = FivePointStar;
                    break;
                case SIX_POINT_STAR:
                    if(SixPointStar==null)
                        SixPointStar = GetStar(6);
                    TheMark = SixPointStar;
                    break;
                case SEVEN_POINT_STAR:
                    if(SevenPointStar==null)
                        SevenPointStar = GetStar(7);
                    TheMark = SevenPointStar;
                    break;
            }
        // The pushed matrix from MoveTo holds the position, and the following scale applies only
        // to this mark until the pop below.
        MoveTo(RefX,RefY,RefZ+ExtrudeValue/2.0);
        TheGL.glScaled(RefMarkSize,RefMarkSize,ExtrudeValue);
        TheMark.Paint(this);
        TheGL.glPopMatrix();
        ResetPainting();
    }
    /**
     * Draws a mark as a pyramid whose base is the mark polygon at RefMarkSize around the reference
     * point and whose apex lies the style's extrusion above the base center. The polygon arrays
     * are cloned before being put in counter-clockwise order. A pen outlines the base; a fill
     * fills the base and then the sides. Exceptions inside are discarded, so the matrix pushed by
     * MoveTo is still popped.
     */
    public void PaintRefMarkWithTopAsPoint(STPolyUtil.MARK_TYPE MarkType,double RefMarkSize,double RefX,double RefY,double RefZ) throws Exception
    {
        MoveTo(RefX,RefY,RefZ);
        double[][] Points = STPolyUtil.GetMarkPolygon(MarkType,RefMarkSize,0.0,0.0);
        if(Points!=null)
        {
            try
            {
                // must re-orient the points for the drawing software
                double[] RefXs = Points[0].clone();
                double[] RefYs = Points[1].clone();
                double[] RefZs = null;
                int NumPoints=RefXs.length;
                if(STGeometryUtil.ClockwisePolygon(RefXs,RefYs,NumPoints)==STGeometryUtil.CLOCKWIZE.YES)
                {
                    STArrayUtil.ReverseArrayEntries(RefXs,NumPoints);
                    STArrayUtil.ReverseArrayEntries(RefYs,NumPoints);
                }
                STStyle TheStyle      = GetStyle();
                boolean HasPen      = TheStyle.GetHasPen();
                boolean HasFill     = TheStyle.GetHasFill();
                double ExtrudeValue = TheStyle.GetExtrusion();
                if(HasPen)
                {
                    SetupOutline();
                    Private_DrawRefLines(RefXs,RefYs,RefZs,NumPoints,true,1.0);
                }
                if(HasFill)
                {
                    SetupFill();
                    TheGL.glPushMatrix(); 
                    // Translating by -2*ZOffset and then rotating 180 degrees about x leaves a
                    // vertex at z ZOffset at the same height (ZOffset - 2*ZOffset = -ZOffset,
                    // flipped to ZOffset), while negating y and turning the base to face downward.
                    TheGL.glRotatef( 180, 1.0f, 0.0f, 0.0f);
                    TheGL.glTranslated(0.0,0.0,-ZOffset*2.0);

                    TheGL.glNormal3f(0.0f, 0.0f, 1.0f);
                    Private_FillRefConvexPolygon(RefXs,RefYs,RefZs,NumPoints);

                    TheGL.glPopMatrix();
                }
                if(HasFill)
                {
                    SetupFill();
                    Private_FillSidesOfPyramid(RefXs,RefYs,RefZs,NumPoints,ExtrudeValue,0.0,0.0,ExtrudeValue);
                }
            }catch(Exception e){}
        }
        TheGL.glPopMatrix();
        ResetPainting();
    }

    /**
     * Marks every display-list slot empty with -1 and starts with a black background.
     */
    public STView3D() throws Exception
    {
        SetName("Flat 3D View");
        ObjectHandles = new int[MAX_HANDLES];
        for(int i=0;i<MAX_HANDLES;i++)
            ObjectHandles[i] = -1;
        SetBackgroundColor(Color.BLACK);
    }
    public void Set3DPanel(STPanel3D New)
    {
        ThePanel = New;
    }
    public void SetGL(GL2 New)
    {
        TheGL = New;
    }
    public GL2 GetGL()
    {
        return TheGL;
    }
    public void SetPaintOrigin(boolean New)
    {
        PaintOrigin = New;
    }
    public boolean GetPaintOrigin()
    {
        return PaintOrigin;
    }
    public void SetPaintReferencePlane(boolean New)
    {
        PaintReferencePlane = New;
    }
    public boolean GetPaintReferencePlane()
    {
        return PaintReferencePlane;
    }
    public boolean GetPaintSceneExtent()
    {
        return PaintSceneExtent;
    }
    /**
     * Restores the default camera, center and a fixed extent, then resets the flying controller
     * when one exists. The fields change before the scene check, so they are reset even when the
     * method throws because the view has no scene.
     */
    public void ResetPosition() throws Exception
    {
        ViewRotation[0]   = -45.0;
        ViewRotation[1]   = 0.0;
        ViewRotation[2]   = 0.0;
        SetExtent(new STBounds(-5000,5000,-5000,10000,-10000,10000));
        SetViewPosition(new double[]{0.0,-1000.0,1000.0});
        CenterRotation[0] = 0.0;
        CenterRotation[1] = 0.0;
        CenterRotation[2] = 0.0;
        CenterPosition[0] = 0.0;
        CenterPosition[1] = 0.0;
        CenterPosition[2] = 0.0;
        STScene TheScene       = (STScene)GetParent();
        if(TheScene!=null)
        {
            if(TheFlying!=null)
                TheFlying.ResetPosition();
            Repaint(null);
        }
        else throw new Exception("The scene is null");
    }
    /**
     * Negative altitudes are clamped to 0; the VIEW_Z setting does not trigger a repaint by
     * itself.
     */
    public void SetAltitude(double Altitude) throws Exception
    {
        if(Altitude<0.0)
            Altitude =0.0;
        SetSetting(SETTING.VIEW_Z,Altitude);
    }
    public double GetAltitude() throws Exception
    {
        double Altitude = 0.0;
        Altitude =  GetSetting(SETTING.VIEW_Z);
        return Altitude;
    }
    /**
     * Returns the live array, so writing to it moves the eye without a repaint.
     */
    public double[] GetViewPosition()
    {
        return ViewPosition;
    }
    /**
     * Keeps the given array itself, so later changes the caller makes to it move the eye.
     */
    public void SetViewPosition(double[] NewViewPosition) throws Exception
    {
        ViewPosition = NewViewPosition;
        Repaint(null);
    }
    public double[] GetViewRotation()
    {
        return ViewRotation;
    }
    /**
     * As with SetViewPosition, the array is kept by reference.
     */
    public void SetViewRotation(double[] NewViewRotation) throws Exception
    {
        ViewRotation = NewViewRotation;
        Repaint(null);
    }
    public double[] GetCenterRotation()
    {
        return CenterRotation;
    }
    /**
     * Eye-to-center distance over 50; the default 1414.2 gives 28.3.
     */
    public double GetSizeFactor()
    {
        double Distance = STVector3DUtil.Distance(ViewPosition,CenterPosition);
        return (Distance/50.0);
    }
    public void SetAmbientColor(Color New)
    {
        AmbientColor = New;
    }
    public Color GetAmbientColor()
    {
        return AmbientColor;
    }
    /**
     * These setters only change the mapping GetVertex uses; the new values show on the next frame.
     */
    public void SetXOffset(float New)
    {
        XOffset = New;
    }
    public void SetXMultiplier(float New)
    {
        XMultiplier = New;
    }
    public void SetYOffset(float New)
    {
        YOffset = New;
    }
    public void SetYMultiplier(float New)
    {
        YMultiplier = New;
    }
    public void SetZOffset(double New)
    {
        ZOffset = New;
    }
    public void SetZMultiplier(double New)
    {
        ZMultiplier = New;
    }
    public void SetElevationRasterLayer(STLayerRaster NewLayer)
    {
        TheElevationLayer = NewLayer;
    }

    public void SetTheme(STTheme NewTheme)
    {
        TheTheme = NewTheme;
    }
    /**
     * Stores each value through a float cast, so 0.1 is kept as 0.10000000149. FOVY, rotation and
     * center settings repaint at once; VIEW_X, VIEW_Y and VIEW_Z do not.
     */
    public void SetSetting(SETTING TheSetting,double Value) throws Exception
    {
        switch(TheSetting)
        {
            case FOVY:
                Fovy            = Value;
                Repaint(null);
                break;
            case VIEW_X:
                ViewPosition[0] = (float)Value;
                break;
            case VIEW_Y:
                ViewPosition[1] = (float)Value;
                break;
            case VIEW_Z:
                ViewPosition[2] = (float)Value;
                break;
            case VIEW_PITCH:
                ViewRotation[0] = (float)Value;
                Repaint(null);
                break;
            case VIEW_YAW:
                ViewRotation[1] = (float)Value;
                Repaint(null);
                break;
            case VIEW_ROLL:
                ViewRotation[2] = (float)Value;
                Repaint(null);
                break;
            case ORIGIN_X:
                CenterPosition[0] = (float)Value;
                Repaint(null);
                break;
            case ORIGIN_Y:
                CenterPosition[1] = (float)Value;
                Repaint(null);
                break;
            case ORIGIN_Z:
                CenterPosition[2] = (float)Value;
                Repaint(null);
                break;
            case ORIGIN_PITCH:
                CenterRotation[0] = (float)Value;
                Repaint(null);
                break;
            case ORIGIN_YAW:
                CenterRotation[1] = (float)Value;
                Repaint(null);
                break;
            case ORIGIN_ROLL:
                CenterRotation[2] = (float)Value;
                Repaint(null);
                break;
        }
    }
    /**
     * Reads back the fields SetSetting writes, including their float-rounded values.
     */
    public double GetSetting(SETTING TheSetting) throws Exception
    {
        double Value = 0.0;
        switch(TheSetting)
        {
            case FOVY:
                Value           = Fovy;
                break;
            case VIEW_X:
                Value = ViewPosition[0];
                break;
            case VIEW_Y:
                Value = ViewPosition[1];
                break;
            case VIEW_Z:
                Value = ViewPosition[2];
                break;
            case VIEW_PITCH:
                Value = ViewRotation[0];
                break;
            case VIEW_YAW:
                Value = ViewRotation[1];
                break;
            case VIEW_ROLL:
                Value = ViewRotation[2];
                break;
            case ORIGIN_X:
                Value = CenterPosition[0];
                break;
            case ORIGIN_Y:
                Value = CenterPosition[1];
                break;
            case ORIGIN_Z:
                Value = CenterPosition[2];
                break;
            case ORIGIN_PITCH:
                Value = CenterRotation[0];
                break;
            case ORIGIN_YAW:
                Value = CenterRotation[1];
                break;
            case ORIGIN_ROLL:
                Value = CenterRotation[2];
                break;
        }
        return Value;
    }
    /**
     * Lower limits for setting controls: -1000 for positions, -180 for angles and 0 for FOVY.
     */
    public double GetSettingMin(SETTING TheSetting)
    {
        double Value = 0.0;
        switch(TheSetting)
        {
            case FOVY:
                Value           = 0.0;
                break;
            case VIEW_X:
                Value = -1000.0;
                break;
            case VIEW_Y:
                Value = -1000.0;
                break;
            case VIEW_Z:
                Value = -1000.0;
                break;
            case VIEW_PITCH:
                Value = -180.0;
                break;
            case VIEW_ROLL:
                Value = -180.0;
                break;
            case VIEW_YAW:
                Value = -180.0;
                break;
            case ORIGIN_X:
                Value = -1000.0;
                break;
            case ORIGIN_Y:
                Value = -1000.0;
                break;
            case ORIGIN_Z:
                Value = -1000.0;
                break;
            case ORIGIN_PITCH:
                Value = -180.0;
                break;
            case ORIGIN_ROLL:
                Value = -180.0;
                break;
            case ORIGIN_YAW:
                Value = -180.0;
                break;
        }
        return Value;
    }
    /**
     * Upper limits matching GetSettingMin: 1000 for positions, and 180 for angles and FOVY.
     */
    public double GetSettingMax(SETTING TheSetting)
    {
        double Value = 0.0;
        switch(TheSetting)
        {
            case FOVY:
                Value           = 180.0;
                break;
            case VIEW_X:
            case VIEW_Y:
            case VIEW_Z:
            case ORIGIN_X:
            case ORIGIN_Y:
            case ORIGIN_Z:
                Value = 1000.0;
                break;
            case VIEW_PITCH:
                Value = 180.0;
                break;
            case VIEW_ROLL:
                Value = 180.0;
                break;
            case VIEW_YAW:
                Value = 180.0;
                break;
            case ORIGIN_PITCH:
                Value = 180.0;
                break;
            case ORIGIN_ROLL:
                Value = 180.0;
                break;
            case ORIGIN_YAW:
                Value = 180.0;
                break;
        }
        return Value;
    }
    public PROJECTION GetProjection()
    {
        return Projection;
    }
    /**
     * Only flags the light's slot; the next Paint() blacks it out and frees it. A light without a
     * slot is ignored.
     */
    public void LightDeallocating(STLight TheLight)
    {
        int LightIndex = GetLightIndex(TheLight);
        int LightIndexToDisable = LightIndex;
        if(LightIndex>=0)
            TheLightsToDisable[LightIndexToDisable] = true;
    }
    /**
     * Converts AWT's 0-255 channels to GL's 0-1 floats in RGBA order, so 128 becomes 0.502; a null
     * color returns Default unchanged, which may itself be null.
     */
    public static float[] Get3DColor(Color Target,float[] Default)
    {
        float[] Result = Default;
        if(Target!=null)
        {
            float Red   = (float)Target.getRed()/255.0f;
            float Blue  = (float)Target.getBlue()/255.0f;
            float Green = (float)Target.getGreen()/255.0f;
            float Alpha = (float)Target.getAlpha()/255.0f;
            Result      = new float[]{Red,Green,Blue,Alpha};
        }
        return Result;
    }
    /**
     * Creates the flying controller on the first call and returns that same instance afterwards.
     */
    public STFlying GetFlying()
    {
        if(TheFlying==null)
            TheFlying = new STFlying(this);
        return TheFlying;
    }
}
