package com.ZalviVik.StreamFlow;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * STStreamFlowGUIUtil
 * 
 * All of the GUI drawing functions.
 */
public class STStreamFlowGUIUtil
{
    /**
     * constants
     * 
     * Arrays containing the points of arrows.
     */
    private final int[] SmallArrowXs = {0, 5, -5};
    private final int[] SmallArrowYs = {-5, 5, 5};
    private final int[] ArrowXs = {5, 5, 10, 0, -10, -5, -5};
    private final int[] ArrowYs = {-15, 5, 5, 15, 5, 5, -15};

    /**
     * DrawArrow()
     *
     * Draws an arrow in either a vertical or horizontal orientation
     *
     * @param TheGraphics Graphics to draw on
     * @param X left coordinate
     * @param Y top coordinate
     * @param Vertical whether the arrow will be pointed vertically or not
     * @param ScalingFactor scaling factor
     * @param Value either positive or negative
     */
    public void DrawArrow(Graphics TheGraphics, int X, int Y, boolean Vertical,
            double ScalingFactor, double Value)
    {
        Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;
        AffineTransform OldTransform = TheGraphics2D.getTransform();
        // Translating first makes the rotation and scale below act about (X, Y) and not about the
        // graphics origin.
        TheGraphics.translate(X, Y);
        if (Vertical == false)
        {
            TheGraphics2D.rotate(Math.toRadians(-90));
        }
        // A negative value flips the arrow 180 degrees, so the sign of Value sets its direction.
        if (Value < 0)
        {
            TheGraphics2D.rotate(Math.toRadians(180));
        }
        // A floor stops small values from shrinking the arrow until it disappears. For example,
        // 0.1 becomes 0.4 with the default minimum, then is multiplied by the window factor.
        if (ScalingFactor < MinScalingFactor)
        {
            ScalingFactor = MinScalingFactor;
        }
        ScalingFactor *= WindowScalingFactor;
        TheGraphics2D.scale(ScalingFactor, ScalingFactor);
        TheGraphics.setColor(Color.WHITE);
        TheGraphics.fillPolygon(ArrowXs, ArrowYs, 7);
        TheGraphics.setColor(Color.BLACK);
        TheGraphics.drawPolygon(ArrowXs, ArrowYs, 7);        
        TheGraphics.translate(-X, -Y);
        // Restoring the saved transform undoes the rotation and scale as well, leaving the
        // caller's Graphics unchanged.
        TheGraphics2D.setTransform(OldTransform);
    }

    /**
     * DrawSmallArrow()
     *
     * Draws a small arrow.
     *
     * @param TheGraphics Graphics to draw on
     * @param X left coordinate
     * @param Y top coordinate
     * @param RotationInRadians rotation in radians
     * @param ScalingFactor scaling factor
     */
    public void DrawSmallArrow(Graphics TheGraphics, int X, int Y,
            double RotationInRadians, double ScalingFactor)
    {
        // A zero scale draws nothing. Without this return the minimum floor would still draw a
        // small arrow at size 0.4.
        if (ScalingFactor == 0) return;
        Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;
        AffineTransform OldTransform = TheGraphics2D.getTransform();
        TheGraphics.translate(X, Y);
        if (RotationInRadians != 0)
        {
            TheGraphics2D.rotate(RotationInRadians);
        }
        if (ScalingFactor < MinScalingFactor)
        {
            ScalingFactor = MinScalingFactor;
        }
        ScalingFactor *= WindowScalingFactor;
        TheGraphics2D.scale(ScalingFactor, ScalingFactor);
        TheGraphics.setColor(Color.WHITE);
        TheGraphics.fillPolygon(SmallArrowXs, SmallArrowYs, 3);
        TheGraphics.setColor(Color.BLACK);
        TheGraphics.drawPolygon(SmallArrowXs, SmallArrowYs, 3);
        TheGraphics.translate(-X, -Y);
        TheGraphics2D.setTransform(OldTransform);
    }
    
    /**
     * private variables
     */
    
    // the minimum for the scaling factor
    private double MinScalingFactor = 0.4;
    
    // the scaling factor to use for the these values            
    private double WindowScalingFactor = 1;
    
    /**
     * SetMinScalingFactor()
     * 
     * @param NewMinScalingFactor value for the minimum scaling factor
     */
    public void SetMinScalingFactor(double NewMinScalingFactor)
    {
        MinScalingFactor = NewMinScalingFactor;
    }
    
    /**
     * SetWindowScalingFactor()
     * 
     * @param NewWindowScalingFactor value to set for the window scaling
     *                               factor
     */
    public void SetWindowScalingFactor(double NewWindowScalingFactor)
    {
        WindowScalingFactor = NewWindowScalingFactor;
    }    
}
