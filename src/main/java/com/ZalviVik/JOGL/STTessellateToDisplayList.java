package com.ZalviVik.JOGL;

import java.util.Map;
import java.util.WeakHashMap;

import javax.media.opengl.GL2;
import javax.media.opengl.GLContext;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUtessellator;
import javax.media.opengl.glu.GLUtessellatorCallbackAdapter;

/**
 * Tessellates polygons, which may be concave and have holes, with the GLU tessellator and compiles
 * the triangles into a display list. A shape is made with Start, StartShape, one or more
 * TessellateContour calls, EndShape and End, which returns the list ID to call.
 */
public class STTessellateToDisplayList
{
    /**
     * The last list made in each GL context. Callers call a list right after making it, so it is
     * deleted when the next one is made.
     */
    private static Map<GLContext,Integer> LastListIDs = new WeakHashMap<GLContext,Integer>();

    private GL2             TheGL           = null;
    private GLU             TheGLU          = null;
    private GLUtessellator  TheTessellator  = null;
    private int             ListID          = -1;

    private class Callback extends GLUtessellatorCallbackAdapter
    {
        @Override
        public void begin(int Type)
        {
            TheGL.glBegin(Type);
        }
        @Override
        public void end()
        {
            TheGL.glEnd();
        }
        @Override
        public void vertex(Object VertexData)
        {
            TheGL.glVertex3dv((double[])VertexData,0);
        }
        /**
         * Where contours cross, the tessellator asks for a new vertex: it is the weighted sum of
         * the neighbouring vertices.
         */
        @Override
        public void combine(double[] Coordinates,Object[] Data,float[] Weights,Object[] OutData)
        {
            // The new vertex takes the crossing point's coordinates in a new array, which the
            // vertex callback later reads.
            OutData[0] = new double[]{Coordinates[0],Coordinates[1],Coordinates[2]};
        }
        @Override
        public void error(int ErrorNumber)
        {
            throw new RuntimeException("Tessellation failed: "+TheGLU.gluErrorString(ErrorNumber));
        }
    }

    public void Start(GL2 NewGL)
    {
        TheGL = NewGL;
        TheGLU = new GLU();
        GLContext TheContext = TheGL.getContext();
        Integer LastListID = LastListIDs.get(TheContext);
        if(LastListID!=null)
            TheGL.glDeleteLists(LastListID,1);
        ListID = TheGL.glGenLists(1);
        LastListIDs.put(TheContext,ListID);
        // The list is opened before tessellating so that the glBegin, glVertex and glEnd calls
        // from the callbacks are recorded into it.
        TheGL.glNewList(ListID,GL2.GL_COMPILE);
        TheTessellator = GLU.gluNewTess();
        Callback TheCallback = new Callback();
        GLU.gluTessCallback(TheTessellator,GLU.GLU_TESS_BEGIN,TheCallback);
        GLU.gluTessCallback(TheTessellator,GLU.GLU_TESS_END,TheCallback);
        GLU.gluTessCallback(TheTessellator,GLU.GLU_TESS_VERTEX,TheCallback);
        GLU.gluTessCallback(TheTessellator,GLU.GLU_TESS_COMBINE,TheCallback);
        GLU.gluTessCallback(TheTessellator,GLU.GLU_TESS_ERROR,TheCallback);
        // Holes are the areas an odd number of contours cover, e.g. the inside of a letter O.
        GLU.gluTessProperty(TheTessellator,GLU.GLU_TESS_WINDING_RULE,GLU.GLU_TESS_WINDING_ODD);
    }
    public void StartShape()
    {
        GLU.gluTessBeginPolygon(TheTessellator,null);
    }
    /**
     * Adds one contour. Without Z values the contour lies at Z=0. NormalZ gives the tessellator
     * the normal (0,0,NormalZ) of the plane; 0 lets it work the plane out from the points.
     */
    public void TessellateContour(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,double NormalZ)
    {
        // With NormalZ 0 the normal is (0,0,0); with a nonzero value, the sign fixes which way
        // round the contours count.
        GLU.gluTessNormal(TheTessellator,0.0,0.0,NormalZ);
        GLU.gluTessBeginContour(TheTessellator);
        for(int i=0;i<NumPoints;i++)
        {
            // Each point gets a new array because the tessellator keeps the reference and hands it
            // to the vertex callback later, up to gluTessEndPolygon.
            double[] Vertex = {RefXs[i],RefYs[i],(RefZs==null)?0.0:RefZs[i]};
            GLU.gluTessVertex(TheTessellator,Vertex,0,Vertex);
        }
        GLU.gluTessEndContour(TheTessellator);
    }
    /**
     * The same as TessellateContour, for contours that are not flat in X and Y (NormalZ 0).
     */
    public void TessellateContour2(double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,double NormalZ)
    {
        TessellateContour(RefXs,RefYs,RefZs,NumPoints,NormalZ);
    }
    public void EndShape()
    {
        GLU.gluTessEndPolygon(TheTessellator);
    }
    /**
     * Ends the display list and returns its ID.
     */
    public int End()
    {
        // The tessellator is freed before the list closes, after EndShape has emitted all its
        // triangles.
        GLU.gluDeleteTess(TheTessellator);
        TheTessellator = null;
        TheGL.glEndList();
        return ListID;
    }
    /**
     * Makes a display list for one contour.
     */
    public int Tessellate(GL2 NewGL,double[] RefXs,double[] RefYs,double[] RefZs,int NumPoints,double NormalZ)
    {
        Start(NewGL);
        StartShape();
        TessellateContour(RefXs,RefYs,RefZs,NumPoints,NormalZ);
        EndShape();
        return End();
    }
}
