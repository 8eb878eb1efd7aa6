/*
 * A dialog with a slider and two combo boxes that drives a projection animation object placed in a
 * scene layer. SetLayer must run before the controls are used, because it creates that object. It
 * also builds six corner grids of 10 rows by 16 columns of xyz points, inserts the object into the
 * layer, and applies the current settings. The slider and the projection-type box call
 * ShapeChanged, which blends two of the grids linearly into new corners. The render box calls
 * UpdateSettings, which switches drawing flags. Both methods bracket their flag changes with
 * IncrementRepaintBlocks and DecrementRepaintBlocks.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STChangeListener;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Scene.STLayerObjects;
import com.ZalviVik.Utility.STSystemUtil;

import javax.swing.event.ChangeEvent;

/**
 * Window that has the controls for animating a map projection.
 * 
 */
public class STBPOSProjectionWindow extends STBaseDialog
{
  /**
   * Projection families offered in the type combo box.
   */
  private enum TYPE
  {
    CYLINDRICAL("Cylindrical"),
    CONIC("Conic"),
    PLANAR("Planar");
    
    String Name;
   
    private TYPE(String NewName)
    {
      Name = NewName;
    }
    
    /**
     * The combo box shows this display name rather than the constant name.
     */
    @Override
    public String toString()
    {
      return Name;
    }
  }
  
  /**
   * Render modes offered in the render combo box, each mapped to a set of drawing flags in
   * UpdateSettings.
   */
  private enum RENDER
  {
    LINES("Lines"),
    DISTORTION("Area Distortion"),
    REALISTIC("Earth");
    
    String Name;
   
    private RENDER(String NewName)
    {
      Name = NewName;
    }
    
    @Override
    public String toString()
    {
      return Name;
    }
  }

  /**
   * 180/π ≈ 57.2958 gives a circumference of 2π·180/π = 360, so one unit of arc length equals one
   * degree.
   */
  private static double GEOGRAPHIC_RADIUS = 180.0 / Math.PI;
  /**
   * These grid sizes are passed to the creator and used to size the blended array, so every corner
   * grid is indexed up to 10 rows and 16 columns.
   */
  private static int NUM_ROWS = 10;
  private static int NUM_COLUMNS = 16;
  
  /**
   * Passed to SetNumQuadsPerCell when the object is set up.
   */
  private static int NUM_STEPS = 10;
  
  /** The layer the projection object is added to **/
  private STLayerObjects  TheLayer = null;
  
  /**
   * Stays null until SetLayer runs, and every listener dereferences it.
   */
  private STProjectionAnimationObject TheBPOS = null;
  
  /**
   * Grids indexed as [row][column][x, y, z], all built in SetLayer and read by ShapeChanged.
   */
  private double[][][] ConicCorners = null;
  private double[][][] CylindricalCorners = null;
  private double[][][] EllipsoidCorners = null;
  private double[][][] FlatCorners = null;
  private double[][][] RadialCorners = null;
  private double[][][] AzmuthalCorners = null;
  
  /******************************************************************/
  
  private javax.swing.JSlider AnimationControl;
  private javax.swing.JComboBox TypeControl;
  private javax.swing.JComboBox RenderControl;
  
  /******************************************************************/
  
  class DisplayChangedActionListener extends STActionListener
  {
    /**
     * Forwards the event to UpdateSettings.
     */
    public void ActionPerformed(java.awt.event.ActionEvent TheEvent) throws Exception
    {
      UpdateSettings();
    }    
  }

  /**
   * Update current settings.
   * 
   * @throws Exception 
   */
  private void UpdateSettings() throws Exception
  {
    // The cast holds because the model is filled only with RENDER values.
    RENDER Render = (RENDER)RenderControl.getSelectedItem();
    
    // The block is counted, and the finally clause releases it even if one of the setters throws.
    TheBPOS.IncrementRepaintBlocks();

    try
    {
      switch (Render)
      {
        case LINES:
          TheBPOS.SetFill(false);
          TheBPOS.SetDrawMeridians(true);
          TheBPOS.SetDrawParallels(true);
          TheBPOS.SetRealistic(false);
          TheBPOS.SetDrawDistortion(false);
          break;
        case DISTORTION:
          TheBPOS.SetFill(false);
          TheBPOS.SetDrawMeridians(false);
          TheBPOS.SetDrawParallels(false);
          TheBPOS.SetRealistic(false);
          TheBPOS.SetDrawDistortion(true);
          break;
        case REALISTIC:
          TheBPOS.SetFill(false);
          TheBPOS.SetDrawMeridians(false);
          TheBPOS.SetDrawParallels(false);
          TheBPOS.SetRealistic(true);
          TheBPOS.SetDrawDistortion(false);
          break;
      }
    }
    finally
    {    
      TheBPOS.DecrementRepaintBlocks();
    }
  }

  /**
   * Do a shape change due to controls.
   * 
   * @throws Exception 
   */
  private void ShapeChanged() throws Exception
  {
    try
    {
      TheBPOS.IncrementRepaintBlocks();

      // All six closure and continuity flags are cleared before the corners are replaced.
      TheBPOS.SetSidesConnect(false);
      TheBPOS.SetSidesContinuous(false);
      TheBPOS.SetTopClosed(false);
      TheBPOS.SetTopContinuous(false);
      TheBPOS.SetBottomClosed(false);
      TheBPOS.SetBottomContinuous(false);
    }
    finally
    {    
      TheBPOS.DecrementRepaintBlocks();
    }
    // A JSlider's default range is 0 to 100, so Factor runs from 0.0 to 1.0.
    int SliderPosition = AnimationControl.getValue();
    double Factor = SliderPosition / 100.0;
    double[][][] Surface1 = EllipsoidCorners;
    double[][][] Surface2 = AzmuthalCorners;
    
    TYPE TheType = (TYPE)TypeControl.getSelectedItem();
    switch (TheType)
    {
      case CYLINDRICAL:
        // This is a two-stage blend. For example, slider 75 gives 0.75, which selects
        // cylinder-to-flat; 0.75 − 0.5 = 0.25, then ×2 = 0.5, which is halfway. Slider 50 stays in
        // the first branch with Factor 1.0, fully cylindrical, so both stages meet at the same
        // shape.
        if (Factor <= 0.5)
        {
          Surface1 = EllipsoidCorners;
          Surface2 = CylindricalCorners;
        }
        else
        {
          Surface1 = CylindricalCorners;
          Surface2 = FlatCorners;
          Factor -= 0.5;
        }
        Factor *= 2.0;
        break;
      case CONIC:
        if (Factor <= 0.5)
        {
          Surface1 = EllipsoidCorners;
          Surface2 = ConicCorners;
        }
        else
        {
          Surface1 = ConicCorners;
          Surface2 = RadialCorners;
          Factor -= 0.5;
        }
        Factor *= 2.0;
        break;
       // Planar uses one stage across the whole slider range, so Factor is not rescaled.
       case PLANAR:
        Surface1 = EllipsoidCorners;
        Surface2 = AzmuthalCorners;
        break;
    }
    
    // A fresh array is allocated on each call rather than modifying either source grid.
    double[][][] NewCorners = new double[NUM_ROWS][NUM_COLUMNS][3];
    
    for (int Row = 0 ; Row < NUM_ROWS ; Row++)
    {
      for (int Column = 0 ; Column < NUM_COLUMNS ; Column++ )
      {
        for (int Dimension = 0 ; Dimension < 3 ; Dimension++)
        {
          double Value1 = Surface1[Row][Column][Dimension];
          double Value2 = Surface2[Row][Column][Dimension];
          
          // Linear interpolation: Factor 0 yields Surface1 exactly, and Factor 1 yields Surface2.
          double Value = Value1 * (1 - Factor) + Value2 * Factor;
          
          NewCorners[Row][Column][Dimension] = Value;
        }
      }
    }
    
    TheBPOS.SetCorners(NewCorners);
  }
  
  /**
   * Constructor.
   */
  public STBPOSProjectionWindow()
  {
    this(null, false);
  }

  /**
   * Constructor.
   * 
   * @param parent
   * @param modal 
   */
  public STBPOSProjectionWindow(java.awt.Frame parent, boolean modal)
  {
    super(parent, modal, null);
    
    // A null layout makes the setBounds calls below absolute pixel positions.
    getContentPane().setLayout(null);
    
    AnimationControl = new javax.swing.JSlider();
    AnimationControl.setName("jSlider1");
    getContentPane().add(AnimationControl);
    AnimationControl.setBounds(10, 10, 200, 24);
    // Each slider change recomputes and resets the whole corner grid.
    AnimationControl.addChangeListener(new STChangeListener()
    {
      @Override
      public void StateChanged(ChangeEvent evt) throws Exception
      {
        ShapeChanged();
      }      
    });

    TypeControl = new javax.swing.JComboBox();
    getContentPane().add(TypeControl);
    TypeControl.setBounds(10, 40, 200, 24);
    TypeControl.setModel(new javax.swing.DefaultComboBoxModel(TYPE.values()));
    // The selection is set before the listener is added, so no ShapeChanged runs while TheBPOS is
    // still null.
    TypeControl.setSelectedItem(TYPE.CYLINDRICAL);
    TypeControl.addActionListener(new STActionListener()
    {
      public void ActionPerformed(java.awt.event.ActionEvent TheEvent) throws Exception
      {
        ShapeChanged();
      }
    });

    RenderControl = new javax.swing.JComboBox();
    getContentPane().add(RenderControl);
    RenderControl.setBounds(10, 70, 200, 24);
    RenderControl.setModel(new javax.swing.DefaultComboBoxModel(RENDER.values()));
    // As with the type box, the default is chosen before the listener exists.
    RenderControl.setSelectedItem(RENDER.REALISTIC);
    RenderControl.addActionListener(new STActionListener()
    {
      public void ActionPerformed(java.awt.event.ActionEvent TheEvent) throws Exception
      {
        UpdateSettings();
      }
    });
    
    UpdateBounds();

    /** Place in top right corner of screen **/
    java.awt.Rectangle TheWindowBounds = getBounds();
    java.awt.Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
    
    // Aligns the window's right edge with the screen's right edge, at the top.
    TheWindowBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheWindowBounds.width;
    TheWindowBounds.y = 0;
    
    setBounds(TheWindowBounds);
    
    setTitle("Projection Animation");
  }    
  
  
  /**
   * Set the layer to control.
   * 
   * @param NewLayer
   * @throws Exception 
   */
  public void SetLayer(STLayerObjects NewLayer) throws Exception
  {
    TheLayer = NewLayer;
    
    TheBPOS = new STProjectionAnimationObject();
    
    STBPOSCreator TheCreator = new STBPOSCreator();
    
    // The creator builds every grid with the same dimensions, so ShapeChanged can index any pair
    // of grids in parallel.
    TheCreator.SetNumRows(NUM_ROWS);
    TheCreator.SetNumColumns(NUM_COLUMNS);
    
    ConicCorners = TheCreator.GetCone(20, 100, true);
    RadialCorners = TheCreator.GetRadial(10, 180, 30, 1, GEOGRAPHIC_RADIUS);
    AzmuthalCorners = TheCreator.GetRadial(0, 180, 0, 2, GEOGRAPHIC_RADIUS);

    
    CylindricalCorners = TheCreator.GetCone(GEOGRAPHIC_RADIUS, GEOGRAPHIC_RADIUS, true);
    EllipsoidCorners = TheCreator.GetEllipsoid(true);
    
    FlatCorners = TheCreator.GetPlane(-GEOGRAPHIC_RADIUS);
    
    /** Use the ellipsoid function temporarily **/
    TheBPOS.SetCorners(null);
    // NUM_STEPS is applied here, after the corners are cleared and before SetupCorners.
    TheBPOS.SetNumQuadsPerCell(NUM_STEPS);
    TheCreator.SetupCorners(STBPOSCreator.TYPE.ELLIPSOID, TheBPOS);
      
    // Inserted before ShapeChanged and UpdateSettings, which then apply the current slider
    // position and render selection to the new object.
    TheLayer.InsertContentAtEnd(TheBPOS);
    
    ShapeChanged();
    
    UpdateSettings();
  }
}
