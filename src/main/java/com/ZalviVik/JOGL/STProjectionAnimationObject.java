package com.ZalviVik.JOGL;

import javax.media.opengl.GL2;

/**
 * The surface of the projection animation: a globe grid (rows of latitude from the north pole to
 * the south pole, columns of longitude around the globe) whose corners the projection window moves
 * between the globe and a developed surface. Besides the lines and the Earth image of STBPOS it
 * can show the area distortion: each quad is coloured by how much larger (red) or smaller (blue)
 * its share of the whole surface is than the share the same quad has on the globe.
 */
public class STProjectionAnimationObject extends STBPOS
{
    /** Distortion is clamped at this factor (and its inverse) for the strongest colour. */
    private static final double MAX_DISTORTION = 4.0;

    private boolean DrawDistortion = false;
    /** Area of the whole current surface, worked out again after the corners change. */
    private double TotalArea = -1.0;

    public STProjectionAnimationObject() throws Exception
    {
        super();
        SetName("Projection Animation");
    }

    public void SetDrawDistortion(boolean NewDrawDistortion) throws Exception
    {
        DrawDistortion = NewDrawDistortion;
        RepaintViews();
    }

    @Override
    public void SetCorners(double[][][] NewCorners) throws Exception
    {
        // The total is cleared before the base call, so a repaint started by the new corners works
        // it out again.
        TotalArea = -1.0;
        super.SetCorners(NewCorners);
    }

    private static double GetQuadArea(double[] UL,double[] UR,double[] LR,double[] LL)
    {
        // The quad is split along the UL to LR diagonal. For a quad that is not flat, the sum
        // depends on which diagonal is taken.
        return GetTriangleArea(UL,UR,LR)+GetTriangleArea(UL,LR,LL);
    }

    private static double GetTriangleArea(double[] A,double[] B,double[] C)
    {
        double[] U = STVector3DUtil.Subtract(B,A);
        double[] V = STVector3DUtil.Subtract(C,A);
        double X = U[1]*V[2]-U[2]*V[1];
        double Y = U[2]*V[0]-U[0]*V[2];
        double Z = U[0]*V[1]-U[1]*V[0];
        // This is half the length of the cross product. For example, (0,0,0), (2,0,0) and (0,3,0)
        // give a cross product of (0,0,6) and an area of 3.
        return Math.sqrt(X*X+Y*Y+Z*Z)/2.0;
    }

    private static double GetCellArea(double[][][] TheGrid)
    {
        double Area = 0.0;
        // Quads with a missing corner add nothing to the area.
        for(int i=0;i<TheGrid.length-1;i++)
            for(int j=0;j<TheGrid[i].length-1;j++)
                if(TheGrid[i][j]!=null&&TheGrid[i][j+1]!=null&&TheGrid[i+1][j]!=null&&TheGrid[i+1][j+1]!=null)
                    Area += GetQuadArea(TheGrid[i][j],TheGrid[i][j+1],TheGrid[i+1][j+1],TheGrid[i+1][j]);
        return Area;
    }

    /**
     * The colour for a distortion factor: white for none, towards red for enlarged areas and
     * towards blue for shrunk ones.
     */
    private static float[] GetDistortionColor(double Distortion)
    {
        // The log to base 4 maps a factor of 4 to 1, 2 to 0.5, 1 to 0 and 0.5 to -0.5. For
        // example, a factor of 2 gives the colour (1, 0.5, 0.5), and a NaN factor, such as 0 over
        // 0, shows white.
        double T = Math.log(Distortion)/Math.log(MAX_DISTORTION);
        if(Double.isNaN(T))
            T = 0.0;
        T = Math.max(-1.0,Math.min(1.0,T));
        float Fade = (float)(1.0-Math.abs(T));
        if(T>=0.0)
            return new float[]{1.0f,Fade,Fade,1.0f};
        return new float[]{Fade,Fade,1.0f,1.0f};
    }

    @Override
    protected void PaintCell(int Column,int Row,GL2 TheGL) throws Exception
    {
        if(DrawDistortion)
        {
            double[][][] Corners = GetCorners();
            int NumCellRows = Corners.length-1;
            int NumCellColumns = Corners[0].length-1;
            if(TotalArea<0.0)
            {
                // The total is summed over all cells at the first cell painted after a change,
                // then reused for every other cell.
                TotalArea = 0.0;
                for(int CellRow=0;CellRow<NumCellRows;CellRow++)
                    for(int CellColumn=0;CellColumn<NumCellColumns;CellColumn++)
                        TotalArea += GetCellArea(GetQuadGridForCell(CellColumn,CellRow,TheGL));
            }
            double[][][] TheGrid = GetQuadGridForCell(Column,Row,TheGL);
            int NumSteps = TheGrid.length-1;
            // On the globe a quad between latitudes A and B and one step of longitude holds
            // (sin A - sin B) / 2 of the surface times its share of the longitudes.
            double CellLatitudeSpan = Math.PI/NumCellRows;
            // Row 0 starts at the north pole, and each cell row spans pi over NumCellRows. With 18
            // rows that is 10 degrees.
            double TopLatitude = Math.PI/2.0-Row*CellLatitudeSpan;
            // A cell's grid is taken as NumSteps steps across as well as down, each step an equal
            // share of longitude.
            double LongitudeShare = 1.0/(NumCellColumns*NumSteps);
            // Black diffuse leaves only the emission, so lighting does not shade the distortion
            // colours.
            TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE,STView3D.BLACK,0);
            for(int i=0;i<NumSteps;i++)
            {
                double LatitudeA = TopLatitude-CellLatitudeSpan*i/NumSteps;
                double LatitudeB = TopLatitude-CellLatitudeSpan*(i+1)/NumSteps;
                // For example, the band from the equator to the pole gives (1 - 0) / 2, which is
                // half the globe.
                double GlobeShare = LongitudeShare*Math.abs(Math.sin(LatitudeA)-Math.sin(LatitudeB))/2.0;
                for(int j=0;j<TheGrid[i].length-1;j++)
                {
                    double[] UL = TheGrid[i][j];
                    double[] UR = TheGrid[i][j+1];
                    double[] LL = TheGrid[i+1][j];
                    double[] LR = TheGrid[i+1][j+1];
                    if(UL!=null&&UR!=null&&LL!=null&&LR!=null)
                    {
                        double Share = GetQuadArea(UL,UR,LR,LL)/TotalArea;
                        TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_EMISSION,GetDistortionColor(Share/GlobeShare),0);
                        // Both windings, so the quad shows from either side.
                        TheGL.glBegin(GL2.GL_QUADS);
                        STShapes3D.PaintQuad(TheGL,UL[0],UL[1],UL[2],UR[0],UR[1],UR[2],LR[0],LR[1],LR[2],LL[0],LL[1],LL[2]);
                        STShapes3D.PaintQuad(TheGL,UL[0],UL[1],UL[2],LL[0],LL[1],LL[2],LR[0],LR[1],LR[2],UR[0],UR[1],UR[2]);
                        TheGL.glEnd();
                    }
                }
            }
            TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_EMISSION,STView3D.BLACK,0);
        }
        // The base cell is still painted afterwards, so its lines and image draw on top of the
        // colours.
        super.PaintCell(Column,Row,TheGL);
    }
}
