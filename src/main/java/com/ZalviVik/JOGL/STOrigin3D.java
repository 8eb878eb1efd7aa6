package com.ZalviVik.JOGL;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

import javax.media.opengl.GL2;

/**
 * Base of the objects that stand in a 3D scene (lights, object grids, surfaces): a position and a
 * rotation, with handles that are painted, picked and dragged in an STView3D.
 */
public class STOrigin3D extends STItem
{
    /**
     * The parts of a handle. Select IDs run in this order after NONE: three position arrows, then
     * three rotation rings.
     */
    public enum PART {NONE, X_POSITION, Y_POSITION, Z_POSITION, X_ROTATION, Y_ROTATION, Z_ROTATION}

    /**
     * The arrays are shared, not copied. The setters keep the caller's array, the getters return
     * the field, and SetPartPosition and MouseDragged change it in place.
     */
    private double[]    Position            = {0.0,0.0,0.0};
    private double[]    Rotation            = {0.0,0.0,0.0};
    /**
     * Flag i belongs to rotation axis i (0 X, 1 Y, 2 Z), as in Rotation.
     */
    private boolean[]   AllowsRotationFlags = {true,true,true};
    private PART        SelectedPart        = PART.NONE;

    /**
     * Position and rotation of the object; the rotation fields are enabled only for the axes the
     * object allows.
     */
    public class OriginSettingsPanel extends STControlPanel
    {
        private STTextFieldControl[] PositionControls = new STTextFieldControl[3];
        private STTextFieldControl[] RotationControls = new STTextFieldControl[3];

        public void UpdateEnabled()
        {
            // The controls exist only after SetSettingsToUI has run, so before that this does
            // nothing.
            for(int i=0;i<3;i++)
                if(RotationControls[i]!=null)
                    RotationControls[i].setEnabled(AllowsRotationFlags[i]);
        }
        @Override
        public void SetSettingsToUI() throws Exception
        {
            PositionControls[0] = AddTextFieldControl("Position X:",Position[0]);
            PositionControls[1] = AddTextFieldControl("Position Y:",Position[1]);
            PositionControls[2] = AddTextFieldControl("Position Z:",Position[2]);
            RotationControls[0] = AddTextFieldControl("Rotation X:",Rotation[0],"Degrees");
            RotationControls[1] = AddTextFieldControl("Rotation Y:",Rotation[1],"Degrees");
            RotationControls[2] = AddTextFieldControl("Rotation Z:",Rotation[2],"Degrees");
            UpdateEnabled();
            UpdateBounds();
        }
        @Override
        public void GetSettingsFromUI() throws Exception
        {
            double[] NewPosition = new double[3];
            // The array is cloned so that axes which may not rotate keep their current angle. It
            // also keeps the current array unchanged until SetRotation takes the new one.
            double[] NewRotation = GetRotation().clone();
            for(int i=0;i<3;i++)
            {
                NewPosition[i] = PositionControls[i].GetDouble();
                if(AllowsRotationFlags[i])
                    NewRotation[i] = RotationControls[i].GetDouble();
            }
            SetPosition(NewPosition);
            SetRotation(NewRotation);
        }
    }

    public STOrigin3D() throws Exception
    {
        super();
    }

    public double[] GetPosition()
    {
        return Position;
    }
    public void SetPosition(double[] New) throws Exception
    {
        Position = New;
        RepaintViews();
    }
    public double[] GetRotation()
    {
        return Rotation;
    }
    public void SetRotation(double[] New) throws Exception
    {
        Rotation = New;
        RepaintViews();
    }
    public void SetAllowsRotationFlags(boolean[] New)
    {
        AllowsRotationFlags = New;
    }
    public boolean[] GetAllowsRotationFlags()
    {
        return AllowsRotationFlags;
    }
    public PART GetSelectedPart()
    {
        return SelectedPart;
    }
    /**
     * Sets one coordinate of the position (X/Y/Z_POSITION) or one rotation angle in degrees.
     */
    public void SetPartPosition(PART ThePart,double Value) throws Exception
    {
        switch(ThePart)
        {
            case X_POSITION: Position[0] = Value; break;
            case Y_POSITION: Position[1] = Value; break;
            case Z_POSITION: Position[2] = Value; break;
            case X_ROTATION: Rotation[0] = Value; break;
            case Y_ROTATION: Rotation[1] = Value; break;
            case Z_ROTATION: Rotation[2] = Value; break;
            default: break;
        }
        RepaintViews();
    }
    @Override
    public void SetSelected(boolean New) throws Exception
    {
        // Any change of selection drops the grabbed part, so a new selection starts with nothing
        // being dragged.
        SelectedPart = PART.NONE;
        super.SetSelected(New);
    }
    @Override
    public void Paint(STView TheView) throws Exception
    {
        // 3D views show the handles of a selected object; other views mark the position.
        if(TheView instanceof STView3D)
        {
            if(GetSelected())
                Paint3DHandles((STView3D)TheView,-1);
        }
        else
            TheView.PaintRefHandle(Position[0],Position[1],Position[2],GetSelected());
    }
    /**
     * Paints the handles of this object. With a SelectID of 0 or more, each part is named for
     * picking and the next free ID is returned.
     */
    public int Paint3DHandles(STView3D TheView3D,int SelectID) throws Exception
    {
        return Paint3DHandle(TheView3D,SelectID,Position,Rotation,AllowsRotationFlags);
    }
    /**
     * Paints one handle at ThePosition: three axis arrows (IDs SelectID to SelectID+2) and, when
     * TheRotation is given, a ring about each allowed axis (IDs SelectID+3 to SelectID+5). Returns
     * the next free ID, or SelectID unchanged when it is negative (plain painting).
     */
    public static int Paint3DHandle(STView3D TheView3D,int SelectID,double[] ThePosition,double[] TheRotation,
        boolean[] TheAllowsRotationFlags) throws Exception
    {
        GL2 TheGL = TheView3D.GetGL();
        // Handle size follows the view's size factor, so handles keep the same size on screen at
        // any zoom.
        float Size = (float)TheView3D.GetSizeFactor();
        TheGL.glPushMatrix();
        TheGL.glTranslated(ThePosition[0],ThePosition[1],ThePosition[2]);
        STShapes3D.PaintAxes(TheView3D,Size,SelectID,true);
        if(TheRotation!=null)
        {
            for(int i=0;i<3;i++)
                if(TheAllowsRotationFlags==null||TheAllowsRotationFlags[i])
                {
                    // Names are loaded only when picking. Plain painting passes a negative
                    // SelectID.
                    if(SelectID>=0)
                        TheGL.glLoadName(SelectID+3+i);
                    TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_EMISSION,STShapes3D.GetAxisColor(i),0);
                    TheGL.glPushMatrix();
                    // The ring is drawn in the plane normal to axis i.
                    if(i==0)
                        TheGL.glRotated(90,0,1,0);
                    else if(i==1)
                        TheGL.glRotated(-90,1,0,0);
                    // Both turns carry Z onto axis i: 90 degrees about Y takes Z to X, and -90
                    // degrees about X takes Z to Y. For Z no turn is needed.
                    STShapes3D.PaintCircle(TheGL,Size*0.8f,32);
                    TheGL.glPopMatrix();
                }
            // Emission is set back to black so whatever is painted next does not glow in the last
            // ring's axis colour.
            TheGL.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_EMISSION,STView3D.BLACK,0);
        }
        TheGL.glPopMatrix();
        if(SelectID>=0)
            SelectID += (TheRotation!=null) ? 6 : 3;
        return SelectID;
    }
    /**
     * Called with the part ID (1 for the first part) that a pick in a 3D view hit. The first pick
     * selects the object; later picks choose the part to drag.
     */
    public void SetSelectedPartFromID(int SelectID) throws Exception
    {
        // The first pick on an unselected object only selects it, after other items are
        // unselected. On later picks, ID 1 maps to X_POSITION through 6 to Z_ROTATION by enum
        // order, and any other ID gives NONE.
        if(!GetSelected())
        {
            STApp.UnselectAll();
            SetSelected(true);
        }
        else if(SelectID>0&&SelectID<PART.values().length)
            SelectedPart = PART.values()[SelectID];
        else
            SelectedPart = PART.NONE;
    }
    /**
     * Drags the selected part along the mouse ray given by its points at depth 0 and 1.
     */
    public boolean MouseDragged(double[] MouseCursorAtZero,double[] MouseCursorAtOne)
    {
        return MouseDragged(SelectedPart,Position,Rotation,MouseCursorAtZero,MouseCursorAtOne);
    }
    /**
     * Moves ThePosition along the axis of a position part to the point nearest the mouse ray, or
     * turns TheRotation about the axis of a rotation part to where the ray meets the plane normal
     * to that axis. The arrays are changed in place. Returns true if anything moved.
     */
    protected boolean MouseDragged(PART ThePart,double[] ThePosition,double[] TheRotation,double[] MouseCursorAtZero,
        double[] MouseCursorAtOne)
    {
        boolean Used = false;
        if(ThePart==null||ThePart==PART.NONE||ThePosition==null)
            return Used;
        double[] Ray = STVector3DUtil.Subtract(MouseCursorAtOne,MouseCursorAtZero);
        // This relies on the enum order. Parts 1 to 3 give axes 0 to 2 for moving, and parts 4 to
        // 6 give 3 to 5, which are turned back into 0 to 2 below.
        int Axis = ThePart.ordinal()-1;
        if(Axis<3)
        {
            // Closest point between the axis line P + s*u (u a unit axis) and the ray Q + t*v.
            double[] W0 = STVector3DUtil.Subtract(ThePosition,MouseCursorAtZero);
            // Because u is a unit axis, u·v is just the ray's component along that axis and u·u is
            // 1, which drops out of the usual formula.
            double B = Ray[Axis];
            double C = Ray[0]*Ray[0]+Ray[1]*Ray[1]+Ray[2]*Ray[2];
            double D = W0[Axis];
            double E = Ray[0]*W0[0]+Ray[1]*W0[1]+Ray[2]*W0[2];
            double Denominator = C-B*B;
            // The denominator is |v|² times sin² of the angle between the ray and the axis.
            // Comparing it against C keeps the test independent of ray length, and no move is made
            // when the ray runs along the axis.
            if(Math.abs(Denominator)>1e-12*C)
            {
                // For example, with the X handle at the origin and a ray from (3, 1, 0) to (3, 1,
                // 1): W0 = (-3, -1, 0), B = 0, C = 1, D = -3 and E = 0, so S = 3.
                double S = (B*E-C*D)/Denominator;
                ThePosition[Axis] += S;
                Used = true;
            }
        }
        else if(TheRotation!=null)
        {
            Axis -= 3;
            // Intersect the ray with the plane through the position normal to the axis.
            if(Ray[Axis]!=0.0)
            {
                // Ray[Axis] is not 0 here, because a ray parallel to the plane never meets it. In
                // that case the angle stays as it was.
                double T = (ThePosition[Axis]-MouseCursorAtZero[Axis])/Ray[Axis];
                double[] Hit = new double[3];
                for(int i=0;i<3;i++)
                    Hit[i] = MouseCursorAtZero[i]+T*Ray[i]-ThePosition[i];
                // U and V follow the axis cyclically, so the angle runs from U towards V. About X
                // it runs from Y to Z, about Y from Z to X, and about Z from X to Y.
                int U = (Axis+1)%3;
                int V = (Axis+2)%3;
                // The angle is absolute, in -180..180 degrees, not an offset from where the drag
                // began, so the ring turns straight to the cursor.
                TheRotation[Axis] = Math.toDegrees(Math.atan2(Hit[V],Hit[U]));
                Used = true;
            }
        }
        return Used;
    }
}
