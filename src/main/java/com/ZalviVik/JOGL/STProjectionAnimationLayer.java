package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Scene.STLayerObjects;

/**
 * A 3D object layer that holds a globe surface and opens the projection animation window, whose
 * slider unrolls the globe onto a cylinder, cone or plane.
 */
public class STProjectionAnimationLayer extends STLayerObjects
{
    private STBPOSProjectionWindow TheWindow = null;

    public STProjectionAnimationLayer() throws Exception
    {
        super();
        SetName("Projection Animation");
    }
    @Override
    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }
    /**
     * Once the layer is in a scene, the window builds the animated surface in it and is shown.
     */
    @Override
    public void BeenInserted() throws Exception
    {
        super.BeenInserted();
        // The window is made once per layer. Inserting the layer again only shows the window
        // again.
        if(TheWindow==null)
        {
            TheWindow = new STBPOSProjectionWindow();
            TheWindow.SetLayer(this);
        }
        TheWindow.setVisible(true);
    }
}
