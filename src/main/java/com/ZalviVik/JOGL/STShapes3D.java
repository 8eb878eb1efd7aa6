package com.ZalviVik.JOGL;

import javax.media.opengl.GL2;

/**
 * Simple shapes drawn with immediate-mode GL: axes, arrows, cubes, quads and a grid of lines.
 */
public class STShapes3D
{
    private static final float[][] AXIS_COLORS = {STView3D.RED,STView3D.GREEN,STView3D.BLUE};

    public static float[] GetAxisColor(int Axis)
    {
        // Axis must be 0, 1 or 2 for X, Y or Z; anything else throws
        // ArrayIndexOutOfBoundsException.
        return AXIS_COLORS[Axis];
    }
    /**
     * Returns the unit normal of the triangle Vertex1, Vertex2, Vertex3 (counter-clockwise seen
     * from the side it points to), or (0,0,1) when the points are in a line.
     */
    public static double[] GetFaceNormal(GL2 TheGL,double[] Vertex1,double[] Vertex2,double[] Vertex3)
    {
        // Only the first three vertices set the normal; a quad's fourth corner is taken to lie in
        // their plane.
        double[] U = STVector3DUtil.Subtract(Vertex2,Vertex1);
        double[] V = STVector3DUtil.Subtract(Vertex3,Vertex1);
        // This is the cross product U×V. Example: (0,0,0), (1,0,0), (0,1,0) gives (0,0,1).
        double[] N = {U[1]*V[2]-U[2]*V[1],U[2]*V[0]-U[0]*V[2],U[0]*V[1]-U[1]*V[0]};
        double Length = Math.sqrt(N[0]*N[0]+N[1]*N[1]+N[2]*N[2]);
        // The length is zero when two points coincide or all three lie in a line; this avoids
        // dividing by zero.
        if(Length==0.0)
            return new double[]{0.0,0.0,1.0};
        return new double[]{N[0]/Length,N[1]/Length,N[2]/Length};
    }
    /**
     * Emits the normal and the four corners of one quad; the caller brackets the calls with
     * glBegin(GL_QUADS) and glEnd.
     */
    public static void PaintQuad(GL2 TheGL,double X1,double Y1,double Z1,double X2,double Y2,double Z2,
        double X3,double Y3,double Z3,double X4,double Y4,double Z4)
    {
        double[] TheNormal = GetFaceNormal(TheGL,new double[]{X1,Y1,Z1},new double[]{X2,Y2,Z2},new double[]{X3,Y3,Z3});
        TheGL.glNormal3dv(TheNormal,0);
        TheGL.glVertex3d(X1,Y1,Z1);
        TheGL.glVertex3d(X2,Y2,Z2);
        TheGL.glVertex3d(X3,Y3,Z3);
        TheGL.glVertex3d(X4,Y4,Z4);
    }
    /**
     * A box centred on the origin with the given half sizes.
     */
    public static void FillCube(GL2 TheGL,double HalfX,double HalfY,double HalfZ)
    {
        double[][] C = new double[8][];
        for(int i=0;i<8;i++)
            C[i] = new double[]{(i&1)==0?-HalfX:HalfX,(i&2)==0?-HalfY:HalfY,(i&4)==0?-HalfZ:HalfZ};
        // Faces wound counter-clockwise seen from outside.
        int[][] Faces = {{0,2,3,1},{4,5,7,6},{0,1,5,4},{2,6,7,3},{0,4,6,2},{1,3,7,5}};
        TheGL.glBegin(GL2.GL_QUADS);
        for(int[] F : Faces)
            PaintQuad(TheGL,C[F[0]][0],C[F[0]][1],C[F[0]][2],C[F[1]][0],C[F[1]][1],C[F[1]][2],
                C[F[2]][0],C[F[2]][1],C[F[2]][2],C[F[3]][0],C[F[3]][1],C[F[3]][2]);
        TheGL.glEnd();
    }
    /**
     * An arrow from the origin along +Z: a square shaft of the given width and a four-sided head
     * that takes the last quarter of the length.
     */
    public static void PaintArrow(GL2 TheGL,double Length,double Width)
    {
        double HeadLength = Length/4.0;
        double ShaftLength = Length-HeadLength;
        TheGL.glPushMatrix();
        // This shifts the shaft from 0 to ShaftLength along Z. Example: Length 4 gives a head of
        // 1, and the shaft runs 0..3, centred at 1.5.
        TheGL.glTranslated(0.0,0.0,ShaftLength/2.0);
        // The shaft's side is Width/2, half the width of the head's base.
        FillCube(TheGL,Width/4.0,Width/4.0,ShaftLength/2.0);
        TheGL.glPopMatrix();
        double H = Width/2.0;
        double[][] Base = {{-H,-H},{H,-H},{H,H},{-H,H}};
        TheGL.glBegin(GL2.GL_TRIANGLES);
        for(int i=0;i<4;i++)
        {
            double[] A = {Base[i][0],Base[i][1],ShaftLength};
            double[] B = {Base[(i+1)%4][0],Base[(i+1)%4][1],ShaftLength};
            double[] Tip = {0.0,0.0,Length};
            // The corners run counter-clockwise seen from outside, so each side's normal points
            // away from the arrow.
            TheGL.glNormal3dv(GetFaceNormal(TheGL,A,B,Tip),0);
            TheGL.glVertex3dv(A,0);
            TheGL.glVertex3dv(B,0);
            TheGL.glVertex3dv(Tip,0);
        }
        TheGL.glEnd();
    }
    /**
     * Three arrows of the given length along +X (red), +Y (green) and +Z (blue). With a SelectID
     * of 0 or more they are named SelectID, SelectID+1 and SelectID+2 for picking. Glowing arrows
     * are lit by their own color whatever the scene lighting.
     */
    public static void PaintAxes(STView3D TheView,float Size,int SelectID,boolean Glowing)
    {
        GL2 TheGL = TheView.GetGL();
        for(int i=0;i<3;i++)
        {
            // glLoadName replaces the top of the name stack, so in selection mode the caller must
            // already have pushed a name.
            if(SelectID>=0)
                TheGL.glLoadName(SelectID+i);
            TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE,AXIS_COLORS[i],0);
            if(Glowing)
                TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_EMISSION,AXIS_COLORS[i],0);
            TheGL.glPushMatrix();
            // The arrow is drawn along +Z and turned onto the axis.
            if(i==0)
                TheGL.glRotated(90,0,1,0);
            else if(i==1)
                TheGL.glRotated(-90,1,0,0);
            // The arrow width is a fifth of its length.
            PaintArrow(TheGL,Size,Size*0.2);
            TheGL.glPopMatrix();
        }
        // Emission is reset so later drawing does not glow. The diffuse color stays at the last
        // axis, blue.
        TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_EMISSION,STView3D.BLACK,0);
    }
    /**
     * A circle of line segments about the Z axis.
     */
    public static void PaintCircle(GL2 TheGL,double Radius,int NumSegments)
    {
        TheGL.glBegin(GL2.GL_LINE_LOOP);
        // GL_LINE_LOOP closes the circle, so the first point is not repeated. With NumSegments of
        // zero or less, nothing is emitted.
        for(int i=0;i<NumSegments;i++)
        {
            double Angle = 2.0*Math.PI*i/NumSegments;
            TheGL.glVertex3d(Radius*Math.cos(Angle),Radius*Math.sin(Angle),0.0);
        }
        TheGL.glEnd();
    }
    /**
     * A square grid of NumLines by NumLines cells, Width wide, in the Z=0 plane centred on the
     * origin.
     */
    public static void PlaneLines(GL2 TheGL,float Width,int NumLines)
    {
        double Half = Width/2.0;
        double Step = Width/NumLines;
        // The normal is set once, before glBegin, and applies to every line vertex.
        TheGL.glNormal3f(0.0f,0.0f,1.0f);
        TheGL.glBegin(GL2.GL_LINES);
        // The <= gives NumLines+1 lines each way. Example: Width 10 and NumLines 5 put lines at
        // -5, -3, -1, 1, 3 and 5.
        for(int i=0;i<=NumLines;i++)
        {
            double Offset = -Half+i*Step;
            TheGL.glVertex3d(Offset,-Half,0.0);
            TheGL.glVertex3d(Offset,Half,0.0);
            TheGL.glVertex3d(-Half,Offset,0.0);
            TheGL.glVertex3d(Half,Offset,0.0);
        }
        TheGL.glEnd();
    }
}
