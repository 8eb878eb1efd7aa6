/*
 * Represents a light in a 3D scene and turns its settings (colors, type, attenuation, spot
 * exponent and cutoff) into one OpenGL fixed-function light slot each time a view calls Setup. It
 * also draws a marker for itself: a lit shape in 3D views and a flat octagon in other views. The
 * settings tab copies the fields into controls and back, and type changes go through SetType,
 * which resets the rotation and which rotation axes are allowed. Setup records each calling
 * STView3D in a ten-slot array so that Deallocate can tell those views the light is going away.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STColorControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.media.opengl.GL2;

public class STLight extends STOrigin3D
{
    /**
     * Light kinds offered in the settings combo box; each constant carries its display text, and
     * Names lists the same texts in declaration order.
     */
    public enum TYPE 
    {
        DIRECTIONAL ("Directional"), 
        POSITIONAL ("Positional"), 
        SPOT ("Spot");

        public static String[] Names 
        = {
            "Directional",
            "Positional",
            "Spot"
        };
        String Name = null;

        TYPE (String NewName)
        {
            Name = NewName;
        }

        public String GetText ()
        {
            return Name;
        }
    }

    private Color SpecularColor = Color.WHITE;
    private Color DiffuseColor = Color.WHITE;
    private boolean Visible = true;
    private TYPE Type = null;
    /**
     * With these defaults OpenGL divides the light's intensity by 2 + 0·d + 0·d², so an unchanged
     * light shines at half strength at any distance d.
     */
    private float AttenuationConstant = 2;
    private float AttenuationLinear = 0;
    private float AttenuationQuadratic = 0;
    private float SpotExponent = 1;
    /**
     * Half-angle of the spot cone in degrees ("on each side" in the UI); OpenGL takes 0 to 90, or
     * 180 for no cone, and only the SPOT case passes it on.
     */
    private float SpotCutoff = 90;

    /**
     * Set true whenever settings or type change, and cleared at the end of Setup.
     */
    private boolean UpdateNeeded = true;
    /**
     * Becomes true after the first Setup, so later Setup calls switch the slot off before
     * rewriting its parameters and switch it back on at the end.
     */
    private boolean LightIsEnabled = false;
    private double SizeFactor = 1;
    /**
     * Views that have called Setup, filled from the front; Deallocate walks all ten slots and
     * skips the null ones.
     */
    private STView3D [] TheViews = new STView3D [10];

    /**
     * Tints given to new lights in turn, so that successive lights differ in colour; LightNumber
     * is the shared index of the next one.
     */
    private static Color [] LightColors
    = {
        new Color (255, 200, 200),
        new Color (200, 255, 200),
        new Color (200, 200, 255),
        new Color (255, 255, 200),
        new Color (200, 255, 255),
        new Color (255, 200, 255)        
    };
    private static int LightNumber = 0;

    private class MySettingsPanel extends STControlPanel 
    {
        public OriginSettingsPanel TheOriginPanel = null;
        private STColorControl TheSpecularControl = null;
        private STColorControl TheDiffuseControl = null;
        private STCheckBoxControl TheVisibleCheckBox = null;
        private STComboBoxControl TheTypeControl = null;
        private STTextFieldControl TheAttenuationConstant = null;
        private STTextFieldControl TheAttenuationLinear = null;
        private STTextFieldControl TheAttenuationQuadratic = null;
        private STTextFieldControl TheSpotExponent = null;
        private STTextFieldControl TheSpotCutoff = null;
        private STTextFieldControl SizeFactorControl = null;

        /**
         * Enables the spot exponent and cutoff fields only when the combo box shows SPOT, because
         * Setup ignores them for the other types.
         */
        private void UpdateEnabled ()
        {
            TheSpotExponent.setEnabled (false);
            TheSpotCutoff.setEnabled (false);
            switch ( (TYPE) TheTypeControl.GetSelectedItem ())
            {
                case SPOT:
                    TheSpotExponent.setEnabled (true);
                    TheSpotCutoff.setEnabled (true);
                    break;

                case DIRECTIONAL:
                case POSITIONAL:
                    break;
            }
        }

        @Override
        public void SetSettingsToUI () throws Exception 
        {
            // Each control is filled from the light's current field, so reopening the dialog shows
            // the values last stored.
            TheTypeControl = AddComboBoxControl ("Type:", TYPE.values (), Type);
            TheTypeControl.AddActionListener
            (
                new STActionListener ()
                {
                    // Applies the new type at once instead of waiting for GetSettingsFromUI; the
                    // origin tab's UpdateEnabled is called after SetType so it sees the rotation
                    // state SetType has just reset.
                    @Override
                    public void ActionPerformed (ActionEvent evt) throws Exception 
                    {
                        TYPE NewType = (TYPE) TheTypeControl.GetSelectedItem ();
                        SetType (NewType);
                        TheOriginPanel.UpdateEnabled ();
                        UpdateEnabled ();
                    }
                }
            );

            TheVisibleCheckBox = AddCheckBoxControl ("Visible", Visible);
            TheDiffuseControl = AddColorControl ("Diffuse Color:", DiffuseColor);
            TheSpecularControl = AddColorControl ("Specular Color:", SpecularColor);
            TheAttenuationConstant = AddTextFieldControl 
            ("Attenuation Constant Factor:", AttenuationConstant);
            TheAttenuationLinear = AddTextFieldControl 
            ("Attenuation Linear Factor:", AttenuationLinear);
            TheAttenuationQuadratic = AddTextFieldControl 
            ("Attenuation Quadratic Factor:", AttenuationQuadratic);
            TheSpotExponent = AddTextFieldControl ("Spot Exponent:", SpotExponent);
            TheSpotCutoff = AddTextFieldControl ("Spot Cut-Off Angle:", SpotCutoff, "Degrees on each side");
            SizeFactorControl = AddTextFieldControl ("Size Factor:", SizeFactor, "");

            // Sets the spot fields' enabled state to match the type loaded into the combo box.
            UpdateEnabled ();
            UpdateBounds ();
        }

        @Override
        public void GetSettingsFromUI () throws Exception 
        {
            SpecularColor = TheSpecularControl.GetColor ();
            DiffuseColor = TheDiffuseControl.GetColor ();
            Visible = TheVisibleCheckBox.GetSelected ();
            // Goes through SetType rather than assigning, so a changed type also resets rotation;
            // an unchanged type leaves the rotation alone.
            SetType ( (TYPE) TheTypeControl.GetSelectedItem ());
            AttenuationConstant = TheAttenuationConstant.GetFloat ();
            AttenuationLinear = TheAttenuationLinear.GetFloat ();
            AttenuationQuadratic = TheAttenuationQuadratic.GetFloat ();
            SpotExponent = TheSpotExponent.GetFloat ();
            SpotCutoff = TheSpotCutoff.GetFloat ();
            // The control's float is widened into the double field.
            SizeFactor = SizeFactorControl.GetFloat ();

            UpdateNeeded = true;
        }
    }

    /**
     * Draws the 3D marker at the light's position, glowing in its diffuse colour, with a shape
     * that depends on the type. Its size comes from the view's size factor, not from the
     * SizeFactor field.
     */
    private void PaintLight (STView3D TheView3D) throws Exception
    {
        if (Visible == true)
        {
            GL2 TheGL = TheView3D.GetGL ();
            double [] TempVector = this.GetPosition ();
            float Size = (float) TheView3D.GetSizeFactor ();
            float [] Temp;

            // The push here and the pop at the end keep the translate and rotations from leaking
            // into whatever the view draws next.
            TheGL.glPushMatrix ();
            TheGL.glTranslated (TempVector [0], TempVector [1], TempVector [2]);

            // A white ambient/diffuse material combined with an emission of the diffuse colour
            // makes the marker show that colour even where the scene lights do not reach it.
            Temp = STView3D.Get3DColor (Color.WHITE, STView3D.WHITE);
            TheGL.glMaterialfv
            (GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, Temp, 0);
            Temp = STView3D.Get3DColor (DiffuseColor, STView3D.BLACK);
            double [] Rotation = this.GetRotation ();
            // The rotations come after the translate, so the marker turns about its own position
            // in X, Y, Z order; Setup derives the light's direction from this same order.
            TheGL.glRotated (Rotation [0], 1, 0, 0);
            TheGL.glRotated (Rotation [1], 0, 1, 0);
            TheGL.glRotated (Rotation [2], 0, 0, 1);
            TheGL.glMaterialfv
            (GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, Temp, 0);

            switch (Type)
            {
                case DIRECTIONAL:
                    TheGL.glShadeModel (GL2.GL_FLAT);
                    STShapes3D.PaintArrow (TheGL, Size * 0.7, Size * 0.25);
                    break;

                case POSITIONAL:
                    TheGL.glShadeModel (GL2.GL_FLAT);
                    STShapes3D.FillCube (TheGL, Size / 2, Size / 2, Size / 2);
                    break;

                // The spot marker goes through the view's style path: a circle of radius Size/2 at
                // the local origin, filled in the diffuse colour and extruded by Size.
                case SPOT:
                {
                    TheGL.glShadeModel (GL2.GL_SMOOTH);
                    STStyle TheStyle = new STStyle ();
                    TheStyle.SetFillColor (DiffuseColor);
                    TheStyle.SetExtrusion (Size);
                    TheView3D.SetStyle (TheStyle);
                    TheView3D.PaintRefMark (STPolyUtil.MARK_TYPE.CIRCLE, Size / 2, 0, 0, 0);
                }
                    break;
            }

            // Emission is reset to black so that later geometry drawn with this GL context does
            // not glow in the light's colour.
            Temp = STView3D.Get3DColor (Color.BLACK, STView3D.BLACK);
            TheGL.glMaterialfv
            (GL2.GL_FRONT_AND_BACK, GL2.GL_EMISSION, Temp, 0);
            TheGL.glPopMatrix ();
        }
    }

    @Override
    public STBase.PHASE GetPhase () 
    {
        return STBase.PHASE.DEVELOPMENT;
    }

    /**
     * The light tab is given the origin tab so that its type listener can refresh the origin
     * controls; the origin tab is added first.
     */
    @Override
    public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception 
    {
        MySettingsPanel ThePanel = new MySettingsPanel ();    
        OriginSettingsPanel TheOriginPanel = new OriginSettingsPanel ();    
        ThePanel.TheOriginPanel = TheOriginPanel;
        TheDialog.AddTabPanel ("Origin", TheOriginPanel, true);
        TheDialog.AddTabPanel ("Light", ThePanel, true);
        TheDialog.SetHelpURL ("Topics/STLight.html");
    }

    @Override
    protected void AddMenuItems (Container ThePopupMenu) throws Exception 
    {
        ThePopupMenu.add (new STContent.STMenuItemSettings ());
        ThePopupMenu.add (new STContent.STMenuItemRemove ());
        STSystemUtil.AddMenuItem
        (
            ThePopupMenu,
            "",
            "Move To Scene Center",
            new STActionListener ()
            {
                @Override
                public void ActionPerformed (ActionEvent evt) throws Exception 
                {
                    // The parent must be an STScene here. As an example, with an extent centred on
                    // z = 5 and 40 wide, the light moves to the X/Y centre at z = 5 + 40/4 = 15.
                    STScene TheScene = (STScene) GetParent ();
                    STBounds TheSceneExtent = TheScene.GetExtent ();
                    SetPartPosition 
                    (STOrigin3D.PART.X_POSITION, TheSceneExtent.GetCenterX ());
                    SetPartPosition 
                    (STOrigin3D.PART.Y_POSITION, TheSceneExtent.GetCenterY ());
                    double Height = TheSceneExtent.GetWidth () / 4;
                    SetPartPosition 
                    (STOrigin3D.PART.Z_POSITION, TheSceneExtent.GetCenterZ () + Height);

                }
            }
        );
    }

    /**
     * Places a new light at the parent's minimum X and maximum Y, at a height of a quarter of the
     * extent's width. For example, a width of 20 gives z = 5, measured from zero rather than from
     * the centre. Nothing moves when the parent has no extent.
     */
    @Override
    public void BeenInserted () throws Exception 
    {
        STItem TheParent = (STItem) GetParent ();
        STBounds TheExtent = TheParent.GetExtent ();
        if (TheExtent != null)
        {
            double [] Position = GetPosition ();
            Position [0] = TheExtent.GetXMin ();
            Position [1] = TheExtent.GetYMax ();
            Position [2] = TheExtent.GetWidth () / 4;
            SetPosition (Position);
        }
    }

    /**
     * Notifies every view recorded by Setup so that each can drop its reference to this light.
     */
    @Override
    public void Deallocate () throws Exception
    {
        for (int i = 0; i < 10; i++)
        {
            if (TheViews [i] != null)
            {
                TheViews [i].LightDeallocating (this);
            }
        }
    }

    @Override
    public String GetMenuItemText () 
    {
        return "New Light...";
    }

    /**
     * In a 3D view a selected light shows only its handles, in place of the marker; other views
     * draw a 10-pixel octagon in the diffuse colour and then restore the previous style.
     */
    @Override
    public void Paint (STView TheView) throws Exception 
    {
        if (TheView instanceof STView3D)
        {
            STView3D TheView3D = (STView3D) TheView;

            if (GetSelected () == true)
            {
                Paint3DHandles (TheView3D, -1);
            }
            else
            {
                PaintLight (TheView3D);
            }
        }
        
        else if (Visible == true)
        {
            STStyle OldStyle = TheView.GetStyle ();
            STStyle TheStyle = new STStyle ();
            TheStyle.SetFillColor (DiffuseColor);
            TheView.SetStyle (TheStyle);
            double RefSize = TheView.GetRefWidthFromPixelWidth (10);
            double [] Position = GetPosition ();
            TheView.PaintRefMark (STPolyUtil.MARK_TYPE.OCTAGON, RefSize, Position [0], Position [1], Position [2]);
            TheView.SetStyle (OldStyle);
        }
    }

    /**
     * Light colours cycle through the six tints: the first light gets (255,200,200), the sixth
     * gets (255,200,255), and the seventh wraps back to the first.
     */
    public STLight () throws Exception
    {
        super ();
        SetName ("Light");
        DiffuseColor = LightColors [LightNumber];
        SpecularColor = LightColors [LightNumber];
        LightNumber++;
        if (LightNumber >= LightColors.length)
        {
            LightNumber = 0;
        }
        // Type is still null at this point, so SetType always runs its full branch and sets the
        // positional rotation flags and a zero rotation.
        SetType (TYPE.POSITIONAL);
    }

    /**
     * Loads this light's settings into OpenGL slot GL_LIGHT0 + ThisLightsIndex and enables it; the
     * caller picks the index. The switch below expects Type to be set, which the constructor
     * guarantees.
     */
    public void Setup (STView3D TheView, GL2 TheGL, int ThisLightsIndex) throws Exception 
    {
        // Record that this view is using the light
        // Also determine the view's index
        int ViewIndex = -1;
        for (int i = 0; i < 10 && ViewIndex == -1; i++)
        {
            if (TheView == TheViews [i])
            {
                ViewIndex = i;
            }
        }
        if (ViewIndex == -1)
        {
            // No existing entry was found, so the view takes the first empty slot; if all ten are
            // taken it is not recorded and Deallocate will not reach it.
            for (int i = 0; i < 10 && ViewIndex == -1; i++)
            {
                if (TheViews [i] == null)
                {
                    ViewIndex = i;
                    TheViews [ViewIndex] = TheView;
                }
            }
        }
        
        // This local variable hides the static colour counter; it holds the OpenGL light enum, so
        // an index of 2 gives GL_LIGHT2.
        int LightNumber = GL2.GL_LIGHT0 + ThisLightsIndex;
        if (LightIsEnabled == true)
        {
            // The slot is switched off while its parameters are rewritten and switched on again at
            // the end.
            TheGL.glDisable (LightNumber);
        }
        float [] Temp;

        Temp = STView3D.Get3DColor (DiffuseColor, STView3D.BLACK);
        TheGL.glLightfv (LightNumber, GL2.GL_DIFFUSE, Temp, 0);

        Temp = STView3D.Get3DColor (SpecularColor, STView3D.BLACK);
        TheGL.glLightfv (LightNumber, GL2.GL_SPECULAR, Temp, 0);

        // OpenGL scales the light by 1/(constant + linear·d + quadratic·d²); for example 1, 0.1, 0
        // at d = 10 gives a factor of 0.5.
        TheGL.glLightf (LightNumber, GL2.GL_CONSTANT_ATTENUATION, AttenuationConstant);
        TheGL.glLightf (LightNumber, GL2.GL_LINEAR_ATTENUATION, AttenuationLinear);
        TheGL.glLightf (LightNumber, GL2.GL_QUADRATIC_ATTENUATION, AttenuationQuadratic);

        double [] PositionVectorD = this.GetPosition ();
        float [] PositionVector = STVector3DUtil.GetFloat (PositionVectorD);
        // The direction is the marker's axis, +Z turned as PaintLight turns it (about X, then Y;
        // the turn about Z leaves +Z as it is), in the four floats GL_POSITION reads; the fourth
        // is then set per type.
        double [] Rotation = this.GetRotation ();
        double X = Math.toRadians (Rotation [0]), Y = Math.toRadians (Rotation [1]);
        float [] DirectionVector = STVector3DUtil.GetFloat (new double []
            {Math.sin (Y), -Math.sin (X) * Math.cos (Y), Math.cos (X) * Math.cos (Y)});
        switch (Type)
        {
            case DIRECTIONAL:
                // A w of 0 makes OpenGL treat the light as directional, so the light comes from the
                // marker's axis direction rather than a place; cutoff 180 disables the spot cone.
                DirectionVector [3] = 0;
                TheGL.glLightfv (LightNumber, GL2.GL_POSITION, DirectionVector, 0);
                TheGL.glLightf (LightNumber, GL2.GL_SPOT_CUTOFF, 180);
                break;
                
            // A w of 1 places the light at the marker's position and makes it shine in all
            // directions; a cutoff of 180 removes any cone left over from an earlier spot setup of
            // this slot.
            case POSITIONAL:
                PositionVector [3] = 1;
                TheGL.glLightfv (LightNumber, GL2.GL_POSITION, PositionVector, 0);
                TheGL.glLightf (LightNumber, GL2.GL_SPOT_CUTOFF, 180);
                break;

            case SPOT:
                // The position array is passed as GetFloat returns it; unlike the directional and
                // positional cases, its fourth element is not set here. The spot shines against
                // the marker's axis, down when unturned, as an OpenGL spot does by default.
                TheGL.glLightfv (LightNumber, GL2.GL_POSITION, PositionVector, 0);
                TheGL.glLightfv (LightNumber, GL2.GL_SPOT_DIRECTION, new float []
                    {-DirectionVector [0], -DirectionVector [1], -DirectionVector [2]}, 0);
                TheGL.glLightf (LightNumber, GL2.GL_SPOT_EXPONENT, SpotExponent);
                TheGL.glLightf (LightNumber, GL2.GL_SPOT_CUTOFF, SpotCutoff);
                break;
        }
        // The slot is enabled only after every parameter is written.
        UpdateNeeded = false;
        TheGL.glEnable (LightNumber);
        LightIsEnabled = true;
    }

    public TYPE GetType () 
    {
        return Type;
    }

    /**
     * Does nothing when the type is unchanged, so resending the same type keeps the current
     * rotation.
     */
    public void SetType (TYPE New) throws Exception 
    {
        if (Type != New)
        {
            Type = New;
            switch (Type)
            {
                // Directional and spot lights allow turning about X and Z but not Y, and each
                // switch to one of these types restarts from a zero rotation, which points along
                // +Z.
                case DIRECTIONAL:
                case SPOT:
                {
                    this.SetAllowsRotationFlags (new boolean [] {true, false, true});
                    double [] Rotation = GetRotation ();
                    Rotation [1] = 0;
                    SetRotation (new double [] {0, 0, 0});
                }
                    break;
                // A positional light shines in all directions, so all rotation is disabled and
                // zeroed.
                case POSITIONAL:
                    this.SetAllowsRotationFlags (new boolean [] {false, false, false});
                    SetRotation (new double [] {0, 0, 0});
                    break;

            }
            UpdateNeeded = true;
        }
    }
}
