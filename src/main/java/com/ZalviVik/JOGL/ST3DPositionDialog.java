/*
 * Shows a dialog of hand-drawn AWT controls that steer a 3D view and its STFlying object, plus a
 * combo box, JSlider and text field for editing one chosen view setting. The ControlPanel holds
 * two vertical sliders (altitude and speed) and two joystick pads (position and roll/pitch); each
 * is an anonymous subclass whose CurrentValueChanged callback writes its value into the view or
 * the flying object. UpdateUI runs the other way, copying the view's current values into every
 * control. The setting slider writes back through UpdateValues only after the constructor sets
 * Initialized and while NumBlocks is zero, so UpdateUI's own slider writes are not echoed into the
 * view. The PositionIncrement slider, squared and divided by 1000, scales the joystick moves and
 * the altitude step buttons.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class ST3DPositionDialog extends STBaseDialog
{
  public enum IN
  {
    NONE,
    ALTITUDE,
    DIRECTION,
    ATITUDE,
    SPEED,
    YAW,
    PITCH,
  };
  
  /**
   * Count of nested UpdateUI blocks in progress; UpdateValues writes to the view only while it is
   * zero, and each raise is paired with a decrement in a finally block so an exception cannot
   * leave writes blocked.
   */
  private int NumBlocks = 0;

  /**
   * Draws a 10-pixel bevelled square centred on a given point; it keeps no state beyond the
   * constant, so STJoystick can create a fresh one on every paint.
   */
  public class STHandle
  {
    // data.
    private static final int HANDLE_WIDTH = 10;
    
    // constructor
    public STHandle()
    {
    }
    
    // paint the handle.
    public void Paint(Graphics TheGraphics, int X, int Y)
    {
      // Centre the square on the point, e.g. X = 5 gives a left edge of 0 and a right edge of 10.
      int HandleLeft = X - (HANDLE_WIDTH / 2);
      int HandleTop = Y - (HANDLE_WIDTH / 2);
      TheGraphics.setColor(Color.GRAY);
      // fillRect covers 10 by 10 pixels while drawRect outlines 11 by 11, so the black border sits
      // on the fill's right and bottom edges.
      TheGraphics.fillRect(HandleLeft, HandleTop, HANDLE_WIDTH, HANDLE_WIDTH);
      TheGraphics.setColor(Color.BLACK);
      TheGraphics.drawRect(HandleLeft, HandleTop, HANDLE_WIDTH, HANDLE_WIDTH);
      TheGraphics.setColor(Color.DARK_GRAY);
      // right and bottom dark side.
      TheGraphics.drawLine(HandleLeft + HANDLE_WIDTH - 1, HandleTop + 1, HandleLeft + HANDLE_WIDTH - 1, HandleTop + HANDLE_WIDTH - 1);
      // Bottom edge; with the right edge above, it forms the shadowed side.
      TheGraphics.drawLine(HandleLeft + HANDLE_WIDTH - 1, HandleTop + HANDLE_WIDTH - 1, HandleLeft + 1, HandleTop + HANDLE_WIDTH - 1);
      // TopLeft the light side.
      TheGraphics.setColor(Color.LIGHT_GRAY);
      // Light top and left edges are drawn after the dark ones, giving the handle a raised look.
      TheGraphics.drawLine(HandleLeft + 1, HandleTop + 1, HandleLeft + HANDLE_WIDTH - 1, HandleTop + 1);
      TheGraphics.drawLine(HandleLeft + 1, HandleTop + 1, HandleLeft + 1, HandleTop + HANDLE_WIDTH - 1);
      // Leaves the colour black for whatever the caller draws next with the same Graphics.
      TheGraphics.setColor(Color.BLACK);
    }
  }

  /**
   * Vertical slider whose value maps linearly onto the handle's Y position, MaxValue at the top
   * and MinValue at the bottom, with a 5-pixel margin at each end so the whole handle stays
   * inside. Mouse press and drag move the value; subclasses react by overriding
   * CurrentValueChanged.
   */
  class STSlider extends Component
  {
    // data
    private double MinValue = 0.0;
    private double MaxValue = 0.0;
    private double CurrentValue = 0.0;
    private STHandle TheHandle = new STHandle();

    // calculate handle position.
    private double GetHandlePosition()
    {
      // Requires MaxValue different from MinValue, or the offset divides by zero. Example: range
      // -100 to 1000, value 0, height 120 gives offset 100/1100 ≈ 0.091, inverted to 0.909,
      // position 0.909 × 110 + 5 ≈ 105.
      Rectangle TheBounds = this.getBounds();
      double Height = TheBounds.getHeight();
      double Offset = (CurrentValue - MinValue) / (MaxValue - MinValue);
      Offset = 1.0 - Offset;
      double Position = Offset * (Height - 10.0) + 5.0;
      return Position;
    }
    
    // set handle position.
    private void SetHandlePosition(int Y)
    {
      Rectangle TheBounds = this.getBounds();
      double Height = TheBounds.getHeight();
      // Inverse of GetHandlePosition: Y = 5 maps to MaxValue and Y = height - 5 to MinValue;
      // pointer positions outside that band are clamped by SetCurrentValue.
      double NewCurrentValue = (Y - 5) / (Height - 10.0);
      NewCurrentValue = 1.0 - NewCurrentValue;
      NewCurrentValue = NewCurrentValue * (MaxValue - MinValue) + MinValue;
      this.SetCurrentValue(NewCurrentValue);
      this.CurrentValueChanged();
    }

    // paint the slider.
    public void paint(Graphics g)
    {
      int Position = (int)GetHandlePosition();
      Rectangle TheBounds = this.getBounds();
      double Height = TheBounds.getHeight();
      final int HalfWidth = 5;
      // Value labels sit to the right of the track at x = 12, the maximum with its baseline at the
      // top and the minimum at the bottom edge.
      g.drawString(Double.toString(MaxValue), 12, 10);
      g.drawString(Double.toString(MinValue), 12, (int)Height);
      // Track runs from y = 5 to height - 5, the same span the handle travels.
      g.drawLine(HalfWidth + 1, HalfWidth, HalfWidth + 1, (int)Height - HalfWidth);
      TheHandle.Paint(g, HalfWidth, Position);
    }
    
    // constructor
    public STSlider(double NewMin, double NewMax, double NewCurrent)
    {
      // Values are stored as given; clamping happens only in SetCurrentValue.
      MinValue = NewMin;
      MaxValue = NewMax;
      CurrentValue = NewCurrent;
      
      // Pressing jumps the handle straight to the pointer; releasing only repaints, so the value
      // stays where it was left.
      addMouseListener(new java.awt.event.MouseAdapter()
      {
        public void mousePressed(java.awt.event.MouseEvent evt)
        {            
          STSlider.this.SetHandlePosition(evt.getY());
          STSlider.this.repaint();
        }            
        public void mouseReleased(java.awt.event.MouseEvent evt)
        {            
          STSlider.this.repaint();
        }
      });
      
      addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
      {
        public void mouseDragged(java.awt.event.MouseEvent evt)
        {
          // Errors from the callback are reported here instead of propagating into the AWT event
          // thread.
          try
          {
            STSlider.this.SetHandlePosition(evt.getY());
            STSlider.this.repaint();
          }
          catch (Exception e)
          {
            STReport.Error(e);
          }
        }
      });
    }
    
    // get/set minimum value.
    public final double GetMinValue()
    {
      return MinValue;
    }
    public void SetMinValue(double New)
    {
      // repaint only schedules a later paint, so the new minimum is already stored when the slider
      // is drawn; the current value is not re-clamped to the new range.
      repaint();
      MinValue = New;
    }
    
    // get/set maximum value.
    public final double GetMaxValue()
    {
      return MaxValue;
    }
    public void SetMaxValue(double New)
    {
      repaint();
      MaxValue = New;
    }
    
    // get/set current value.
    public final double GetCurrentValue()
    {
      return CurrentValue;
    }
    /**
     * Clamps, notifies, then repaints; e.g. range -10 to 10 and input 15 gives 10. The callback
     * fires on every call, even when the value does not change.
     */
    public void SetCurrentValue(double NewCurrentValue)
    {
      CurrentValue = NewCurrentValue;
      if (CurrentValue < MinValue)
        CurrentValue = MinValue;
      if (CurrentValue > MaxValue)
        CurrentValue = MaxValue;
      CurrentValueChanged();
      repaint();
    }
    
    // event where the current value changes.
    public void CurrentValueChanged()
    {
    }
  }

  /**
   * Two-axis pad: X grows left to right and Y grows top to bottom (the reverse of STSlider), each
   * with a 5-pixel margin. On mouse release the value snaps to (0, 0), clamped to the ranges, and
   * the callback fires, so a pad with a -1 to 1 range springs back to centre.
   */
  class STJoystick extends Component
  {
    // data
    private double CurrentX = 0.0;
    private double MinX = 0.0;
    private double MaxX = 0.0;
    
    private double CurrentY = 0.0;
    private double MinY = 0.0;
    private double MaxY = 0.0;
    
    // properties
    public void SetMinX(double New)
    {
      MinX = New;
    }
    public void SetMaxX(double New)
    {
      MaxX = New;
    }
    public void SetMinY(double New)
    {
      MinY = New;
    }
    public void SetMaxY(double New)
    {
      MaxY = New;
    }
    
    private double GetHandlePositionX()
    {
      int Width = this.getWidth() - 10;
      // Example: range -1 to 1, value 0, width 120 gives offset 0.5 and position 0.5 × 110 + 5 =
      // 60, the centre.
      double Offset = (CurrentX - MinX) / (MaxX - MinX);
      double Position = Offset * Width + 5.0;
      return Position;
    }
    
    private double GetHandlePositionY()
    {
      int Height = this.getHeight() - 10;
      double Offset = (CurrentY - MinY) / (MaxY - MinY);
      double Position = Offset * Height + 5.0;
      return Position;
    }
    
    private void SetHandlePosition(int X, int Y)
    {
      int Width = this.getWidth() - 10;
      int Height = this.getHeight() - 10;
      // Inverse mapping, e.g. width 120 and X = 115 gives 110 / 110 = 1, which becomes MaxX; X = 5
      // gives MinX.
      double NewCurrentX = (X - 5.0) / Width;
      double NewCurrentY = (Y - 5.0) / Height;
      NewCurrentX = NewCurrentX * (MaxX - MinX) + MinX;
      NewCurrentY = NewCurrentY * (MaxY - MinY) + MinY;
      this.SetCurrentValue(NewCurrentX, NewCurrentY);
    }
    
    // paint
    public void paint(Graphics TheGraphics)
    {
      int PositionX = (int)GetHandlePositionX();
      int PositionY = (int)GetHandlePositionY();
      int Width = this.getWidth();
      int Height = this.getHeight();
      TheGraphics.setColor(Color.BLACK);
      // Square frame with an inscribed circle; the handle is painted over them.
      TheGraphics.drawRect(0, 0, Width - 1, Height - 1);
      TheGraphics.drawOval(0, 0, Width - 1, Height - 1);
      STHandle TheHandle = new STHandle();
      TheHandle.Paint(TheGraphics, PositionX, PositionY);
    }
    
    // constructor
    public STJoystick(double NewMinX, double NewMaxX, double NewCurrentX, double NewMinY, double NewMaxY, double NewCurrentY)
    {
      MinX = NewMinX;
      MaxX = NewMaxX;
      CurrentX = NewCurrentX;
      MinY = NewMinY;
      MaxY = NewMaxY;
      CurrentY = NewCurrentY;
      
      addMouseListener(new java.awt.event.MouseAdapter()
      {
        public void mousePressed(java.awt.event.MouseEvent evt)
        {
          STJoystick.this.SetHandlePosition(evt.getX(), evt.getY());
          STJoystick.this.repaint();
        }
        
        public void mouseReleased(java.awt.event.MouseEvent evt)
        {
          // Returning to (0, 0) runs CurrentValueChanged, which for both panel pads sends zero
          // rates to the flying object.
          STJoystick.this.SetCurrentValue(0.0, 0.0);
          STJoystick.this.repaint();
        }
      });
      
      addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
      {
        public void mouseDragged(java.awt.event.MouseEvent evt)
        {
          try
          {
            STJoystick.this.SetHandlePosition(evt.getX(), evt.getY());
            STJoystick.this.repaint();
          }
          catch (Exception e)
          {
            STReport.Error(e);
          }
        }
      });
    }
    
    // X
    public final double GetCurrentValueX()
    {
      return CurrentX;
    }
    
    // Y    
    public final double GetCurrentValueY()
    {
      return CurrentY;
    }
    
    /**
     * Each axis is clamped separately; the callback and repaint happen on every call.
     */
    public final void SetCurrentValue(double NewCurrentX, double NewCurrentY)
    {
      CurrentX = NewCurrentX;
      CurrentY = NewCurrentY;
      if (CurrentX < MinX)
        CurrentX = MinX;
      if (CurrentX > MaxX)
        CurrentX = MaxX;
      if (CurrentY < MinY)
        CurrentY = MinY;
      if (CurrentY > MaxY)
        CurrentY = MaxY;
      CurrentValueChanged();
      repaint();
    }

    public void CurrentValueChanged()
    {
    }
  }
  
  /**
   * Box that paints black while the mouse button is held down on it and white otherwise;
   * IsSelected reports that held state.
   */
  class STButton extends Component
  {
    private boolean Down = false;
    private boolean MouseDragging = false;
    
    public STButton(int Left, int Top, int Width, int Height)
    {
      setBounds(new Rectangle(Left, Top, Width, Height));
      
      addMouseListener(new java.awt.event.MouseAdapter()
      {
        public void mousePressed(java.awt.event.MouseEvent evt)
        {
          MouseDragging = true;
          repaint();
        }
        public void mouseReleased(java.awt.event.MouseEvent evt)
        {
          MouseDragging = false;
          repaint();
        }
      });
      
      addMouseMotionListener(new java.awt.event.MouseMotionAdapter()
      {
        public void mouseDragged(java.awt.event.MouseEvent evt)
        {
          
        }
      });
    }
    
    public boolean IsSelected()
    {
      return MouseDragging;
    }
    
    public void paint(Graphics TheGraphics)
    {
      int Width = getWidth();
      int Height = getHeight();
      TheGraphics.setColor(Color.BLACK);
      if (this.IsSelected())
        TheGraphics.setColor(Color.BLACK);
      else
        TheGraphics.setColor(Color.WHITE);
      // The fill stops one pixel short of the outline drawn next, so the outline covers the edge.
      TheGraphics.fillRect(0, 0, Width - 1, Height - 1);
      TheGraphics.setColor(Color.BLACK);
      TheGraphics.drawRect(0, 0, Width - 1, Height - 1);
      TheGraphics.drawOval(0, 0, Width - 1, Height - 1);
    }
  }
  
  // panel holding the altitude, orientation, position and speed controls.
  class ControlPanel extends JPanel
  {
    /**
     * Positions of the custom controls inside the panel; they take effect because the dialog gives
     * this panel a null layout. The position pad uses the ATITUDE values and the orientation pad
     * the DIRECTION values.
     */
    private final int ALTITUDE_LEFT = 20;
    private final int ALTITUDE_TOP = 30;
    private final int ALTITUDE_WIDTH = 50;
    private final int ALTITUDE_HEIGHT = 120;
    private final int DIRECTION_LEFT = 70;
    private final int DIRECTION_TOP = 30;
    private final int DIRECTION_WIDTH = 120;
    private final int DIRECTION_HEIGHT = 120;
    private final int ATITUDE_LEFT = 200;
    private final int ATITUDE_TOP = 30;
    private final int ATITUDE_WIDTH = 120;
    private final int ATITUDE_HEIGHT = 120;
    private final int SPEED_LEFT = 340;
    private final int SPEED_TOP = 30;
    private final int SPEED_WIDTH = 40;
    private final int SPEED_HEIGHT = 120;
    
    // data
    public STSlider TheAltitude = null;
    /**
     * Speed slider, reaching STFlying through the dialog's GetFlying.
     */
    private STSlider TheSpeed = null;
    private STButton LeftButton = new STButton(2, 2, 10, 10);
    private STJoystick ThePosition = null;
    private STJoystick TheOrientation = null;
    
    /**
     * Swing children are painted first by super.paint, then captions and a readout column at x =
     * 400 to 450 showing view X, Y, Z, roll, pitch and a lat/lon/distance triple. Nothing beyond
     * the children is drawn while no view exists.
     */
    public void paint(Graphics TheGraphics)
    {
      super.paint(TheGraphics);
      try
      {
        STView3D TheView = ST3DPositionDialog.this.GetView();
        if (TheView != null)
        {
          TheGraphics.drawString("Altitude", ALTITUDE_LEFT, ALTITUDE_TOP - 10);
          TheGraphics.drawString("Direction & Pitch", 100, ALTITUDE_TOP - 10);
          TheGraphics.drawString("Position", 200, ALTITUDE_TOP - 10);
          TheGraphics.drawString("Speed", 300, ALTITUDE_TOP - 10);          
          TheGraphics.drawString("X:", 400, ALTITUDE_TOP - 10);
          TheGraphics.drawString(Double.toString(TheView.GetSetting(STView3D.SETTING.VIEW_X)), 450, ALTITUDE_TOP - 10);
          TheGraphics.drawString("Y:", 400, ALTITUDE_TOP + 10);
          TheGraphics.drawString(Double.toString(TheView.GetSetting(STView3D.SETTING.VIEW_Y)), 450, ALTITUDE_TOP + 10);
          TheGraphics.drawString("Z:", 400, ALTITUDE_TOP + 30);
          TheGraphics.drawString(Double.toString(TheView.GetSetting(STView3D.SETTING.VIEW_Z)), 450, ALTITUDE_TOP + 30);
          TheGraphics.drawString("Roll:", 400, ALTITUDE_TOP + 50);
          TheGraphics.drawString(Double.toString(TheView.GetSetting(STView3D.SETTING.VIEW_ROLL)), 450, ALTITUDE_TOP + 50);
          TheGraphics.drawString("Pitch:", 400, ALTITUDE_TOP + 70);
          TheGraphics.drawString(Double.toString(TheView.GetSetting(STView3D.SETTING.VIEW_PITCH)), 450, ALTITUDE_TOP + 70);
          
          STBounds TheExtent = TheView.GetExtent();
          // The triple is computed from one corner of the view extent (minimum X, maximum Y,
          // minimum Z); entries 0, 1 and 2 are shown as Lat, Lon and D.
          double[] LatLonDistance = STVector3DUtil.GetLatLonFromXYZ(TheExtent.GetXMin(), TheExtent.GetYMax(), TheExtent.GetZMin());
          
          TheGraphics.drawString("Lat:", 400, ALTITUDE_TOP + 90);
          TheGraphics.drawString(Double.toString(LatLonDistance[0]), 450, ALTITUDE_TOP + 90);
          
          TheGraphics.drawString("Lon:", 400, ALTITUDE_TOP + 110);
          TheGraphics.drawString(Double.toString(LatLonDistance[1]), 450, ALTITUDE_TOP + 110);
          
          TheGraphics.drawString("D:", 400, ALTITUDE_TOP + 130);
          TheGraphics.drawString(Double.toString(LatLonDistance[2]), 450, ALTITUDE_TOP + 130);
        }
      }
      catch (Exception e)
      {
        STReport.Error(e);
      }
    }
    
    /**
     * Builds the four controls as anonymous subclasses wired to the view or flying object, places
     * them, then loads current values. All four fields must be assigned before UpdateUI runs,
     * since it sets each one.
     */
    public ControlPanel()
    {
      TheAltitude = new STSlider(-100.0, 1000.0, 0.0)
      {
        // Sends the slider value to the view as altitude whenever it changes, including changes
        // made by UpdateUI and the step buttons.
        public void CurrentValueChanged()
        {
          try
          {
            STPanel3D ThePanel = STApp.Get3DPanel();
            if (ThePanel != null)
            {
              STView3D TheView = ThePanel.GetView();
              double Altitude = ControlPanel.this.TheAltitude.GetCurrentValue();
              TheView.SetAltitude(Altitude);
              this.repaint();
            }
          }
          catch (Exception e)
          {
            STReport.Error(e);
          }
        }
        
        public void paint(Graphics g)
        {
          Rectangle TheBounds = this.getBounds();
          // When the range includes negatives, a zero reference line is drawn at fraction Max /
          // (Max - Min) of the height, e.g. -100 to 1000 at height 120 gives 1000/1100 × 120 ≈
          // 109. It is drawn before super.paint so the track and handle go on top.
          if (this.GetMinValue() < 0)
          {
            double ZeroFactor = this.GetMaxValue() / (GetMaxValue() - GetMinValue());
            int ZeroPosition = (int)(ZeroFactor * TheBounds.getHeight());
            g.drawLine(0, ZeroPosition, TheBounds.x + TheBounds.width, ZeroPosition);
          }
          super.paint(g);
        }
      };
      add(TheAltitude);
      TheAltitude.setBounds(ALTITUDE_LEFT, ALTITUDE_TOP, ALTITUDE_WIDTH, ALTITUDE_HEIGHT);
      
      // Range -10 to 10; the value is passed to STFlying.SetSpeed as a float, and nothing happens
      // while there is no flying object.
      TheSpeed = new STSlider(-10.0, 10.0, 0.0)
      {
        public void CurrentValueChanged()
        {
          STFlying TheFlying = ST3DPositionDialog.this.GetFlying();
          if (TheFlying != null)
          {
            double Speed = TheSpeed.GetCurrentValue();
            TheFlying.SetSpeed((float)Speed);
            this.repaint();
          }
        }        
      };
      add(TheSpeed);
      TheSpeed.setBounds(SPEED_LEFT, SPEED_TOP, SPEED_WIDTH, SPEED_HEIGHT);
      
      // Turns the pad deflection into a position change: both axes are scaled by the position
      // increment, then rotated by the view roll so the pad moves relative to the rolled view.
      // Example: roll 90°, pad (1, 0), increment 0.1 gives view delta (0.1, 0), rotated to (0,
      // 0.1), sent as X change 0 and Y change -0.1.
      ThePosition = new STJoystick(-1.0, 1.0, 0.0, -1.0, 1.0, 0.0)
      {
        public void CurrentValueChanged()
        {
          STView3D TheView = ST3DPositionDialog.this.GetView();
          if (TheView != null)
          {
            try
            {
              double RollAngleRad = Math.toRadians(TheView.GetSetting(STView3D.SETTING.VIEW_ROLL));
              double SinRollAngle = Math.sin(RollAngleRad);
              double CosRollAngle = Math.cos(RollAngleRad);
              double Value = ST3DPositionDialog.this.GetPositionIncrement();
              double ViewDeltaX = this.GetCurrentValueX() * Value;
              double ViewDeltaY = this.GetCurrentValueY() * Value;

              // rotate the view delta by the roll angle.
              double OriginDeltaX = CosRollAngle * ViewDeltaX - SinRollAngle * ViewDeltaY;
              double OriginDeltaY = SinRollAngle * ViewDeltaX + CosRollAngle * ViewDeltaY;
              
              STFlying TheFlying = ST3DPositionDialog.this.GetFlying();
              TheFlying.SetPositionXChange((float)OriginDeltaX);
              // Y is negated on the way out.
              TheFlying.SetPositionYChange(-(float)OriginDeltaY);
            }
            catch (Exception e)
            {
              STReport.Error(e);
            }
          }
        }
      };
      add(ThePosition);
      ThePosition.setBounds(ATITUDE_LEFT, ATITUDE_TOP, ATITUDE_WIDTH, ATITUDE_HEIGHT);

      // Roll and pitch rate pad: X sends half its value as roll change and Y half as pitch change,
      // so the -1 to 1 range gives rates of -0.5 to 0.5.
      TheOrientation = new STJoystick(-1.0, 1.0, 0.0, -1.0, 1.0, 0.0)
      {
        public void CurrentValueChanged()
        {
          STFlying TheFlying = ST3DPositionDialog.this.GetFlying();
          if (TheFlying != null)
          {
            TheFlying.SetRollChange((float)this.GetCurrentValueX() / 2);
            TheFlying.SetPitchChange((float)this.GetCurrentValueY() / 2);
          }
        }
        
        // Overlays the current view attitude on the pad: a 100-pixel needle from the centre for
        // roll (0° points straight up, 90° points right) and a 40-pixel horizontal bar whose
        // height shows pitch.
        public void paint(Graphics g)
        {      
          super.paint(g);
          STView3D TheView = ST3DPositionDialog.this.GetView();
          if (TheView != null)
          {
            try
            {
              // draw line showing roll.
              double Roll = TheView.GetSetting(STView3D.SETTING.VIEW_ROLL);
              double DX = Math.sin(Math.toRadians(Roll)) * 100;
              double DY = -Math.cos(Math.toRadians(Roll)) * 100;
              
              Rectangle TheBounds = this.getBounds();              
              int CenterX = TheBounds.width / 2;
              int CenterY = TheBounds.height / 2;
              g.setColor(Color.BLACK);
              g.drawLine(CenterX, CenterY, (int)(CenterX + DX), (int)(CenterY + DY));
              
              // draw line showing pitch.
              double Pitch = TheView.GetSetting(STView3D.SETTING.VIEW_PITCH);
              if (Pitch < -90.0)
                Pitch = -90.0;
              if (Pitch > 90.0)
                Pitch = 90.0;
              // Pitch is clamped to ±90 and mapped onto the box height: +90 gives factor -1 and y
              // = 0 (top), 0 gives the centre, -90 gives the bottom. With height 120, pitch 45
              // gives -0.5 × 60 + 60 = 30.
              final double PitchFactor = -Pitch / 90.0;
              CenterY = (int)(PitchFactor * TheBounds.height / 2 + TheBounds.height / 2);
              g.drawLine(CenterX - 20, CenterY, CenterX + 20, CenterY);
            }
            catch (Exception e)
            {
              STReport.Error(e);
            }
          }
        }        
      };
      
      add(TheOrientation);
      TheOrientation.setBounds(DIRECTION_LEFT, DIRECTION_TOP, DIRECTION_WIDTH, DIRECTION_HEIGHT);

      try
      {
        this.UpdateUI();
      }
      catch (Exception e)
      {
        STReport.Error(e);
      }
    }

    /**
     * Copies view altitude and the flying object's speed, position change and roll/pitch change
     * into the four controls. Each SetCurrentValue fires that control's callback, so the loaded
     * values are sent straight back, e.g. altitude returns to SetAltitude after being clamped to
     * -100 to 1000. The position X change is negated on reading.
     */
    public void UpdateUI() throws Exception
    {
      STView3D TheView = ST3DPositionDialog.this.GetView();
      if (TheView != null)
      {
        TheAltitude.SetCurrentValue(TheView.GetAltitude());
        STFlying TheFlying = ST3DPositionDialog.this.GetFlying();
        TheSpeed.SetCurrentValue(TheFlying.GetSpeed());
        ThePosition.SetCurrentValue(-TheFlying.GetPositionXChange(), TheFlying.GetPositionYChange());
        TheOrientation.SetCurrentValue(TheFlying.GetRollChange(), TheFlying.GetPitchChange());
      }
    }
  }
  
  // private methods
  private double GetPositionIncrement()
  {
    double Value = 0.0;
    if (PositionIncrement != null)
    {
      double Temp = PositionIncrement.getValue();
      Temp = Math.pow(Temp, 2);
      Value = Temp / 1000.0;
    }
    return Value;
  }
  
  // get 3D view.
  private STView3D GetView()
  {
    STView3D TheView = null;
    STPanel3D ThePanel = STApp.Get3DPanel();
    if (ThePanel != null)
    {
      TheView = ThePanel.GetView();
    }
    return TheView;
  }
  
  /**
   * Null when there is no view, or when the view itself returns null.
   */
  private STFlying GetFlying()
  {
    STFlying TheFlying = null;
    STView3D TheView = GetView();
    if (TheView != null)
    {
      TheFlying = TheView.GetFlying();
    }
    return TheFlying;
  }
  
  /**
   * Degrees to radians as float, e.g. 180 gives about 3.1416.
   */
  private float GetRadAngle(float DegreeAngle)
  {
    return (float)(DegreeAngle * Math.PI / 180.0);
  }
  
  /**
   * Radians to degrees as float, e.g. π gives 180.
   */
  private float GetDegreeAngle(float RadAngle)
  {
    return (float)(RadAngle * 180.0f / Math.PI);
  }
  
  // constructor
  public ST3DPositionDialog()
  {
    // Creates a non-modal dialog with no owner frame.
    this((Frame)null, false);
  }

  // constructor.
  public ST3DPositionDialog(java.awt.Frame parent, boolean modal)
  {
    // The order matters: the widgets must exist before the bounds are read and before UpdateUI
    // runs. The dialog is then pinned to the top right of the default screen, x = screen right
    // edge minus dialog width and y = 0. Initialized is set only after that, so earlier slider
    // events cannot write into the view.
    super(parent, modal, null);
    this.setName("3D Controls");
    this.setTitle("3D Controls");
    initComponents();
    
    this.UpdateBounds();
    Rectangle TheBounds = this.getBounds();
    Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
    TheBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheBounds.width;
    TheBounds.y = 0;
    this.setBounds(TheBounds);
    Initialized = true;
    UpdateUI();
  }
  
  /**
   * The field initializer runs before the constructor body, so this is false throughout
   * initComponents.
   */
  private boolean Initialized = false;
  
  // get value depending on object type.
  private float GetValue(Object TheValue)
  {
    float Result = 0.0f;
    if (TheValue instanceof Double)
    {
      Double Temp = (Double)TheValue;
      Result = Temp.floatValue();
    }
    else if (TheValue instanceof Integer)
    {
      Result = ((Integer)TheValue).intValue();
    }
    return Result;
  }
  
  /**
   * Pushes the setting slider's integer value into the view setting chosen in the combo box, whose
   * entry i maps to STView3D.SETTING.values()[i]. The combo order must therefore match the enum's
   * declaration order. A selection index of -1 throws inside the try and is reported.
   */
  private void UpdateValues()
  {
    if (Initialized)
    {
      if (NumBlocks == 0)
      {
        try
        {
          STPanel3D ThePanel = STApp.Get3DPanel();
          if (ThePanel != null)
          {
            STView3D TheView = ThePanel.GetView();
            STView3D.SETTING TheSetting = STView3D.SETTING.values()[Setting.getSelectedIndex()];
            double Value = SettingSlider.getValue();
            TheView.SetSetting(TheSetting, Value);
            ThePanel.repaint();
          }
        }
        catch (Exception e)
        {
          STReport.Error(e);
        }
      }
    }
  }
  
  // update the user interface if changed some other way.
  private void UpdateUI()
  {
    // Refreshes the value text and min/max labels for the chosen setting, then sets the slider's
    // range and value while NumBlocks is raised. Values are truncated to int for the slider, e.g.
    // a maximum of 3.9 becomes 3. The text is set again afterwards because the slider's listener
    // overwrites it with the truncated integer; the ControlPanel controls are refreshed last.
    try
    {
      STPanel3D ThePanel = STApp.Get3DPanel();
      if (ThePanel != null)
      {
        STView3D TheView = ThePanel.GetView();
        STView3D.SETTING TheSetting = STView3D.SETTING.values()[Setting.getSelectedIndex()];
        double Value = TheView.GetSetting(TheSetting);
        SettingValue.setText(Double.toString(Value));
        double MinValue = TheView.GetSettingMin(TheSetting);
        SettingMin.setText(Double.toString(MinValue));
        double MaxValue = TheView.GetSettingMax(TheSetting);
        SettingMax.setText(Double.toString(MaxValue));
        // Each of these calls can fire SettingSlider's change listener; NumBlocks is raised so the
        // listener does not write the slider value into the view.
        NumBlocks++;
        try
        {
          SettingSlider.setMaximum((int)MaxValue);
          SettingSlider.setMinimum((int)MinValue);
          SettingSlider.setValue((int)Value);
        }
        finally
        {
          NumBlocks--;
        }
        SettingValue.setText(Double.toString(Value));
        ((ControlPanel)Control).UpdateUI();
      }
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
  }

  /**
   * Lets the view reset its own position, then reloads every control from the new state.
   */
  private void ResetPosition()
  {
    try
    {
      STPanel3D ThePanel = STApp.Get3DPanel();
      if (ThePanel != null)
      {
        STView3D TheView = ThePanel.GetView();
        TheView.ResetPosition();
        this.UpdateUI();
      }
    }
    catch (Exception e)
    {
      STReport.Error(e);
    }
  }

  /**
   * Builds every widget with a null layout and fixed bounds, taking label and button texts from
   * the resource bundle. Control is a ControlPanel, and its constructor already calls its own
   * UpdateUI here, before the dialog's Initialized flag is set.
   */
  private void initComponents()//GEN-BEGIN:initComponents
  {
    jButton1 = new javax.swing.JButton();
    Setting = new javax.swing.JComboBox();
    jLabel3 = new javax.swing.JLabel();
    SettingValue = new javax.swing.JTextField();
    SettingSlider = new javax.swing.JSlider();
    SettingMin = new javax.swing.JLabel();
    SettingMax = new javax.swing.JLabel();
    Control = new ControlPanel();
    PositionIncrement = new javax.swing.JSlider();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    jLabel4 = new javax.swing.JLabel();
    jButton2 = new javax.swing.JButton();
    jButton3 = new javax.swing.JButton();
    
    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    getContentPane().setLayout(null);
    
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/JOGL/Bundle"); // NOI18N
    jButton1.setText(bundle.getString("ST3DPositionDialog.jButton1.text")); // NOI18N
    jButton1.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButton1ActionPerformed(evt);
      }
    });
    
    getContentPane().add(jButton1);
    jButton1.setBounds(510, 190, 80, 20);
    
    // Entry order must match STView3D.SETTING, because UpdateValues and UpdateUI use the selected
    // index as the enum ordinal.
    Setting.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Fovy", "Camera X", "Camera Y", "Camera Z", "Camera Pitch", "Camera Yaw", "Camera Roll", "Origin X", "Origin Y", "Origin Z", "Origin Pitch", "Origin Yaw", "Origin Roll"}));
    Setting.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        SettingActionPerformed(evt);
      }
    });
    
    getContentPane().add(Setting);
    Setting.setBounds(110, 190, 110, 22);
    
    jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel3.setText(bundle.getString("ST3DPositionDialog.jLabel3.text")); // NOI18N
    getContentPane().add(jLabel3);
    jLabel3.setBounds(70, 190, 38, 20);
    
    getContentPane().add(SettingValue);
    SettingValue.setBounds(110, 220, 190, 20);
    
    // Every slider change, whether from the user or from UpdateUI, goes through
    // SettingSliderStateChanged.
    SettingSlider.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
        SettingSliderStateChanged(evt);
      }
    });
    
    getContentPane().add(SettingSlider);
    SettingSlider.setBounds(100, 250, 160, 24);
    
    SettingMin.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    SettingMin.setText(bundle.getString("ST3DPositionDialog.SettingMin.text")); // NOI18N
    getContentPane().add(SettingMin);
    SettingMin.setBounds(80, 250, 20, 20);
    
    SettingMax.setText(bundle.getString("ST3DPositionDialog.SettingMax.text")); // NOI18N
    getContentPane().add(SettingMax);
    SettingMax.setBounds(260, 250, 70, 20);
    
    Control.setBorder(javax.swing.BorderFactory.createEtchedBorder());
    Control.setLayout(null);
    getContentPane().add(Control);
    Control.setBounds(10, 10, 540, 170);
    
    // The JSlider is created without arguments, so its range is 0 to 100 and its starting value is
    // 50, which gives an increment of 2.5.
    PositionIncrement.addChangeListener(new javax.swing.event.ChangeListener()
    {
      public void stateChanged(javax.swing.event.ChangeEvent evt)
      {
        PositionIncrementStateChanged(evt);
      }
    });
    
    getContentPane().add(PositionIncrement);
    PositionIncrement.setBounds(330, 220, 200, 24);
    
    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel1.setText(bundle.getString("ST3DPositionDialog.jLabel1.text")); // NOI18N
    getContentPane().add(jLabel1);
    jLabel1.setBounds(500, 240, 40, 20);
    
    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel2.setText(bundle.getString("ST3DPositionDialog.jLabel2.text")); // NOI18N
    getContentPane().add(jLabel2);
    jLabel2.setBounds(320, 240, 40, 20);
    
    jLabel4.setText(bundle.getString("ST3DPositionDialog.jLabel4.text")); // NOI18N
    getContentPane().add(jLabel4);
    jLabel4.setBounds(340, 190, 90, 20);
    
    jButton2.setText(bundle.getString("ST3DPositionDialog.jButton2.text")); // NOI18N
    jButton2.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButton2ActionPerformed(evt);
      }
    });
    
    getContentPane().add(jButton2);
    jButton2.setBounds(20, 190, 20, 20);
    
    jButton3.setText(bundle.getString("ST3DPositionDialog.jButton3.text")); // NOI18N
    jButton3.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(java.awt.event.ActionEvent evt)
      {
        jButton3ActionPerformed(evt);
      }
    });
    
    getContentPane().add(jButton3);
    jButton3.setBounds(40, 190, 20, 20);
    
    // pack sizes the dialog; the constructor then moves it to the screen corner.
    pack();
  }//GEN-END:initComponents
  
  private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
  {//GEN-HEADEREND:event_jButton1ActionPerformed
    // Reset button handler: puts the view back to its reset position and refreshes the controls.
    this.ResetPosition();
  }//GEN-LAST:event_jButton1ActionPerformed
  
  private void SettingActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_SettingActionPerformed
  {//GEN-HEADEREND:event_SettingActionPerformed
    // Choosing another setting reloads the slider range, value and labels for it.
    this.UpdateUI();
  }//GEN-LAST:event_SettingActionPerformed
  
  private void SettingSliderStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_SettingSliderStateChanged
  {//GEN-HEADEREND:event_SettingSliderStateChanged
    // Writes the value to the view, unless blocked, and then shows the integer value in the text
    // field.
    this.UpdateValues();
    int Value = SettingSlider.getValue();
    SettingValue.setText(Integer.toString(Value));
  }//GEN-LAST:event_SettingSliderStateChanged
  
  private void PositionIncrementStateChanged(javax.swing.event.ChangeEvent evt)//GEN-FIRST:event_PositionIncrementStateChanged
  {//GEN-HEADEREND:event_PositionIncrementStateChanged
    ControlPanel TheControl = (ControlPanel)Control;
    double Value = this.GetPositionIncrement();
  }//GEN-LAST:event_PositionIncrementStateChanged
  
  private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton2ActionPerformed
  {//GEN-HEADEREND:event_jButton2ActionPerformed
    ControlPanel TheControl = (ControlPanel)Control;
    // Lowers altitude by ten times the increment, e.g. 25 at the default 2.5; SetCurrentValue
    // clamps the result and its callback sends it to the view.
    double TheValue = this.GetPositionIncrement();
    double CurrentValue = TheControl.TheAltitude.GetCurrentValue() + TheValue * -10;
    TheControl.TheAltitude.SetCurrentValue(CurrentValue);
  }//GEN-LAST:event_jButton2ActionPerformed
  
  private void jButton3ActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_jButton3ActionPerformed
  {//GEN-HEADEREND:event_jButton3ActionPerformed
    ControlPanel TheControl = (ControlPanel)Control;
    double TheValue = this.GetPositionIncrement();
    // Raises altitude by ten times the increment; values past 1000 are clamped there.
    double CurrentValue = TheControl.TheAltitude.GetCurrentValue() + TheValue * 10;
    TheControl.TheAltitude.SetCurrentValue(CurrentValue);
  }//GEN-LAST:event_jButton3ActionPerformed
  
  
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JPanel Control;
  /**
   * Combo box of view settings; its selected index indexes STView3D.SETTING.values().
   */
  private javax.swing.JComboBox Setting;
  private javax.swing.JLabel SettingMax;
  private javax.swing.JLabel SettingMin;
  /**
   * Slider for the chosen setting; its integer range is reset by UpdateUI whenever the setting
   * changes.
   */
  private javax.swing.JSlider SettingSlider;
  private javax.swing.JTextField SettingValue;
  /**
   * Sets the step size used by the position pad and the altitude buttons, through
   * GetPositionIncrement.
   */
  private javax.swing.JSlider PositionIncrement;
  private javax.swing.JButton jButton1;
  private javax.swing.JButton jButton2;
  private javax.swing.JButton jButton3;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JLabel jLabel4;
  // End of variables declaration//GEN-END:variables
  
}
