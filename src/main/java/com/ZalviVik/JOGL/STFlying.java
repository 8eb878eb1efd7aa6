package com.ZalviVik.JOGL;

import com.ZalviVik.Base.STReport;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Flies the camera of a 3D view: on every tick the eye moves forward along its heading by the
 * speed and sideways by the position changes, and the heading (the view's roll about Z) and pitch
 * turn by their changes. The 3D controls window sets these rates.
 */
public class STFlying
{
    /** Milliseconds between moves. */
    private static final int TICK = 50;

    private STView3D    TheView             = null;
    private float       Speed               = 0.0f;
    private float       PositionXChange     = 0.0f;
    private float       PositionYChange     = 0.0f;
    private float       RollChange          = 0.0f;
    private float       PitchChange         = 0.0f;
    private Timer       TheTimer            = null;

    public STFlying(STView3D NewView)
    {
        TheView = NewView;
        // The Swing timer runs Move on the event dispatch thread. That is the same thread as the
        // UI that calls the setters.
        TheTimer = new Timer(TICK,new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                try
                {
                    Move();
                }
                catch(Exception e)
                {
                    // The timer is stopped first so a failing move is reported once instead of
                    // every tick. Any later setter call with a nonzero rate starts the timer
                    // again.
                    TheTimer.stop();
                    STReport.Error(e);
                }
            }
        });
    }
    /**
     * One step of flight. Speed is in hundredths of the view's size factor (1/50 of the eye to
     * center distance) per tick, so flight keeps the same pace on screen at any scale.
     */
    public void Move() throws Exception
    {
        double Roll = TheView.GetSetting(STView3D.SETTING.VIEW_ROLL);
        double Pitch = TheView.GetSetting(STView3D.SETTING.VIEW_PITCH);
        // For example, Speed 2 with a size factor of 500 gives a step of 10 units per tick, which
        // is 200 units a second at 50 ms per tick.
        double Step = Speed*TheView.GetSizeFactor()/100.0;
        double RollRadians = Math.toRadians(Roll);
        // The camera looks along (sin Roll, cos Roll) in X and Y.
        double X = TheView.GetSetting(STView3D.SETTING.VIEW_X)+Math.sin(RollRadians)*Step+PositionXChange;
        double Y = TheView.GetSetting(STView3D.SETTING.VIEW_Y)+Math.cos(RollRadians)*Step+PositionYChange;
        TheView.SetSetting(STView3D.SETTING.VIEW_X,X);
        TheView.SetSetting(STView3D.SETTING.VIEW_Y,Y);
        Roll += RollChange;
        // A single wrap keeps Roll in -180..180. For example, 175 plus 10 gives 185, which becomes
        // -175.
        if(Roll>180.0)
            Roll -= 360.0;
        if(Roll<-180.0)
            Roll += 360.0;
        // Unlike roll, pitch is clamped, not wrapped, so the camera stops at straight down or
        // straight up instead of turning over.
        Pitch += PitchChange;
        // Pitch 0 looks straight down, -90 at the horizon and -180 straight up.
        if(Pitch>0.0)
            Pitch = 0.0;
        if(Pitch<-180.0)
            Pitch = -180.0;
        TheView.SetSetting(STView3D.SETTING.VIEW_ROLL,Roll);
        TheView.SetSetting(STView3D.SETTING.VIEW_PITCH,Pitch);
    }
    /**
     * The timer runs only while something is moving.
     */
    private void UpdateTimer()
    {
        // The comparisons are exact, so any nonzero rate, however small, keeps the timer running.
        boolean Moving = Speed!=0.0f||PositionXChange!=0.0f||PositionYChange!=0.0f||RollChange!=0.0f||PitchChange!=0.0f;
        if(Moving&&!TheTimer.isRunning())
            TheTimer.start();
        if(!Moving&&TheTimer.isRunning())
            TheTimer.stop();
    }
    /**
     * Stops all motion.
     */
    public void ResetPosition()
    {
        // Only the rates go to zero. The view keeps the place and heading it has reached.
        Speed = 0.0f;
        PositionXChange = 0.0f;
        PositionYChange = 0.0f;
        RollChange = 0.0f;
        PitchChange = 0.0f;
        UpdateTimer();
    }
    public void SetSpeed(float New)
    {
        Speed = New;
        UpdateTimer();
    }
    public float GetSpeed()
    {
        return Speed;
    }
    public void SetPositionXChange(float New)
    {
        PositionXChange = New;
        UpdateTimer();
    }
    public float GetPositionXChange()
    {
        return PositionXChange;
    }
    public void SetPositionYChange(float New)
    {
        PositionYChange = New;
        UpdateTimer();
    }
    public float GetPositionYChange()
    {
        return PositionYChange;
    }
    public void SetRollChange(float New)
    {
        RollChange = New;
        UpdateTimer();
    }
    public float GetRollChange()
    {
        return RollChange;
    }
    public void SetPitchChange(float New)
    {
        PitchChange = New;
        UpdateTimer();
    }
    public float GetPitchChange()
    {
        return PitchChange;
    }
}
