/*
 * Shows a dialog with a two-thumb slider that picks a sub-range of a layer's data values and
 * pushes it to the layer's painters. On the slider's first successful paint it reads the current
 * range from the layer's painters and the full range from a painter's value column, then places
 * the thumbs from those values. Dragging a thumb clamps and moves it, converts the thumb positions
 * back to values, and writes them to every STPainter of the parent STLayer. That initialization
 * runs once and reads the associate list's parent, so SetAssociateList should be called before the
 * dialog is shown.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STAssociate;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

public class STRangeWindow extends STBaseDialog
{
    /**
     * Holds the associate list whose parent is the STLayer that the slider reads from and writes
     * to.
     */
    private MyAssociate TheAssociate = new MyAssociate();

    public class MyAssociate extends STAssociate
    {
    }
    /**
     * Panel that carries the three thumb panels, with a linear mapping between values and thumb x
     * positions in its own coordinates; its methods reach the thumbs and labels through the
     * dialog's fields, and TimeSlider_2 is the one instance created in initComponents.
     */
    private class TimeSlider extends JPanel
    {
        private final int DRAGGING_NOTHING = 0;
        private final int DRAGGING_LEFT = 1;
        private final int DRAGGING_MIDDLE = 2;
        private final int DRAGGING_RIGHT = 3;
        
        /**
         * Full data range; stays 0 to 100 unless the first paint finds a painter with a value
         * column and the layer has a table.
         */
        private double MinValue = 0.0;
        private double MaxValue = 100.0;
        /**
         * Selected sub-range that the thumbs, the RangeMin and RangeMax labels and the painters
         * reflect.
         */
        private double MinRangeValue = 30.0;
        private double MaxRangeValue = 70.0;
        
        private int Dragging = DRAGGING_NOTHING;

        /**
         * Offset from the press point to the dragged thumb's left edge, so the thumb keeps its
         * grip point instead of jumping to the cursor.
         */
        private int XAnchor = 0;
        private int YAnchor = 0;
        
        private final DecimalFormat twoPlaces = new DecimalFormat("0.00");
        private boolean Initialized = false;
        
        /**
         * Stores the range, shows it in the two labels and applies it to each STPainter of the
         * parent layer; each painter is locked only while its min and max are set, and the finally
         * block unlocks it even if a setter throws. Nothing is pushed when the parent is not an
         * STLayer.
         */
        private void SetRangeMinMax(double NewMin,double NewMax) throws Exception
        {
            MinRangeValue = NewMin;
            MaxRangeValue = NewMax;
            RangeMin.setText(twoPlaces.format(MinRangeValue));
            RangeMax.setText(twoPlaces.format(MaxRangeValue));
            
            STAssociateList TheAssociateList = TheAssociate.GetAssociateList();
            STBase TheContent = TheAssociateList.GetParent();
            if(TheContent instanceof STLayer)
            {
                STLayer TheLayer = (STLayer)TheContent;
                STPainter ThePainter = (STPainter)TheLayer.LockFirstContent(1.0f,false,STPainter.class,false);
                while(ThePainter != null)
                {
                    try
                    {
                        ThePainter.SetMinValue(MinRangeValue);
                        ThePainter.SetMaxValue(MaxRangeValue);
                    }finally
                    {
                        ThePainter.Unlock(false);
                    }
                    
                    ThePainter = (STPainter)TheLayer.LockNextContent(ThePainter,1.0f, false, STPainter.class, false);
                }
            }
        }
        private void UpdateValuesFromPositions() throws Exception
        {
            Rectangle TheSliderBounds = TimeSlider_2.getBounds();
            Rectangle TheLeftBounds = LeftThumb.getBounds();
            Rectangle TheRightBounds = RightThumb.getBounds();
            
            // Track length a thumb can travel: slider width minus both thumb widths and a 3-pixel
            // margin. With the initial 340-wide slider and 10-wide thumbs this is 340 - 10 - 10 -
            // 3 = 317.
            double PositionWidth = TheSliderBounds.getWidth() - TheLeftBounds.getWidth() - TheRightBounds.getWidth() - 3;

            // Left x 1 maps to MinValue; the right thumb's x is offset by the left thumb's width
            // because it never sits left of the left thumb's right edge. Example over 0..100: left
            // x 120 gives (119/317)*100 ≈ 37.54, right x 170 gives ((170-10-1)/317)*100 ≈ 50.16,
            // and right x 328, its clamp limit, gives exactly 100.
            double MinRangeValue = ((TheLeftBounds.getX() - 1)/PositionWidth) * (MaxValue - MinValue) + MinValue;
            double MaxRangeValue = ((TheRightBounds.getX() - TheLeftBounds.getWidth() - 1)/PositionWidth) * (MaxValue - MinValue) + MinValue;
            
            SetRangeMinMax(MinRangeValue,MaxRangeValue);
        }
        /**
         * Inverse of UpdateValuesFromPositions. Example on the 317-pixel track: range 30..70 of
         * 0..100 gives Left = (int)(0.30*317 + 1) = 96 and Right = (int)(0.70*317 + 10 + 1) = 232,
         * truncated toward zero.
         */
        private void UpdatePositionsFromValues() throws Exception
        {
            Rectangle TheSliderBounds = TimeSlider_2.getBounds();
            Rectangle TheLeftBounds = LeftThumb.getBounds();
            Rectangle TheRightBounds = RightThumb.getBounds();
            
            // This width matches the one used by UpdateValuesFromPositions. Equal MinValue and
            // MaxValue divide by zero and give NaN or infinity before the int cast.
            double PositionWidth = TheSliderBounds.getWidth() - TheLeftBounds.getWidth() - TheRightBounds.getWidth() - 3;

            int Left = (int)(((MinRangeValue - MinValue)/(MaxValue - MinValue)) * PositionWidth + 1);
            int Right = (int)(((MaxRangeValue - MinValue)/(MaxValue - MinValue)) * PositionWidth + TheLeftBounds.getWidth() + 1);
            
            // Right goes first so the left clamp sees the new right x; it is set again because
            // SetLeftPosition moves the middle thumb's x, so the right clamp and middle width must
            // be redone from the new left edge. Each call rewrites the range fields, but Left and
            // Right were computed beforehand.
            SetRightPosition(Right);
            SetLeftPosition(Left);
            SetRightPosition(Right);
        }
        /**
         * Clamps X between 1 and the right thumb's x minus the left thumb's width, so the thumbs
         * can touch but not overlap, then moves the thumb, recomputes and pushes the values,
         * places RangeMin and stretches the middle thumb to fill the gap.
         */
        private void SetLeftPosition(int X) throws Exception
        {
            Rectangle TheSliderBounds = TimeSlider_2.getBounds();
            Rectangle TheLeftBounds = LeftThumb.getBounds();
            Rectangle TheRightBounds = RightThumb.getBounds();
            Rectangle TheMiddleBounds = MiddleThumb.getBounds();
            
            if(X < 1)
            {
                X = 1;
            }
            if(X > TheRightBounds.getX() - TheLeftBounds.getWidth())
            {
                X = (int)(TheRightBounds.getX() - TheLeftBounds.getWidth());
            }
            
            TheLeftBounds.x = X;
            LeftThumb.setBounds(TheLeftBounds);
            UpdateValuesFromPositions();
            
            int CenterLeft = (int)(TheLeftBounds.x + (TheLeftBounds.getWidth()/2.0));
            Rectangle TheRangeMinBounds = RangeMin.getBounds();
            // RangeMin lives in content-pane coordinates, so the slider's x is added; its right
            // edge ends 9 pixels right of the thumb centre. Example: thumb x 120, width 10, slider
            // x 30, label width 40 gives 30 + 125 - 40 + 9 = 124.
            TheRangeMinBounds.x = TheSliderBounds.x + CenterLeft - TheRangeMinBounds.width + 9;
            RangeMin.setBounds(TheRangeMinBounds);
                    
            // The middle thumb spans from the left thumb's right edge to the right thumb's x.
            TheMiddleBounds.x = X+ TheLeftBounds.width;
            TheMiddleBounds.width = (int)(TheRightBounds.getX() - X - TheLeftBounds.width);
            MiddleThumb.setBounds(TheMiddleBounds);
        }
        /**
         * Clamps X between the left thumb's right edge and the slider width minus the right
         * thumb's width minus 2; with the initial layout that upper limit is 340 - 10 - 2 = 328.
         */
        private void SetRightPosition(int X) throws Exception
        {
            Rectangle TheLeftBounds = LeftThumb.getBounds();
            Rectangle TheRightBounds = RightThumb.getBounds();
            Rectangle TheSliderBounds = TimeSlider_2.getBounds();
            Rectangle TheMiddleBounds = MiddleThumb.getBounds();
            
            if(X < TheLeftBounds.getX() + TheLeftBounds.getWidth())
            {
                X = (int)(TheLeftBounds.getX() + TheLeftBounds.getWidth());
            }
            if(X > TheSliderBounds.getWidth() - TheRightBounds.getWidth() - 2)
            {
                X = (int)(TheSliderBounds.getWidth() - TheRightBounds.getWidth() - 2);
            }
            
            TheRightBounds.x = X;
            RightThumb.setBounds(TheRightBounds);
            UpdateValuesFromPositions();

            int CenterRight = (int)(TheRightBounds.x + (TheRightBounds.getWidth()/2.0));
            Rectangle TheRangeMaxBounds = RangeMax.getBounds();
            // RangeMax starts 9 pixels left of the right thumb's centre, mirroring RangeMin.
            TheRangeMaxBounds.x = TheSliderBounds.x + CenterRight - 9;
            RangeMax.setBounds(TheRangeMaxBounds);
                    
            // Only the width changes here; the middle thumb's x is set by SetLeftPosition.
            TheMiddleBounds.width = X - TheMiddleBounds.x;
            MiddleThumb.setBounds(TheMiddleBounds);
        }
        public TimeSlider()
        {
            // A press inside the left or right thumb starts a drag of that thumb; presses
            // elsewhere, including on the middle thumb, leave Dragging as it was, which after a
            // release is DRAGGING_NOTHING.
            addMouseListener(new MouseAdapter() 
            {
                public void mousePressed(MouseEvent evt)
                {
                    int X = evt.getX();
                    int Y = evt.getY();
                    
                    Rectangle TheLeftBounds = LeftThumb.getBounds();
                    Rectangle TheRightBounds = RightThumb.getBounds();
                    
                    if(TheLeftBounds.contains(X,Y))
                    {
                        Dragging = DRAGGING_LEFT;
                        // Example: a press at x 125 on a left thumb at x 120 stores 5, so dragging
                        // to x 150 asks for position 145.
                        XAnchor = X - (int)TheLeftBounds.getX();
                    }else if(TheRightBounds.contains(X,Y))
                    {
                        Dragging = DRAGGING_RIGHT;
                        XAnchor = X - (int)TheRightBounds.getX();
                    }
                }
                public void mouseReleased(MouseEvent evt)
                {
                    Dragging = DRAGGING_NOTHING;
                }
            });
            addMouseMotionListener( new MouseMotionAdapter()
            {
                public void mouseMoved(MouseEvent evt)
                {
                }
                public void mouseDragged(MouseEvent evt)
                {
                    // Errors from moving thumbs or updating painters are reported instead of
                    // leaving the event handler; with no thumb selected the switch does nothing
                    // but the panel still repaints.
                    try
                    {

                        int X = evt.getX();
                        X = X - XAnchor;

                        Rectangle TheSliderBounds = TimeSlider_2.getBounds();
                        Rectangle TheLeftBounds = LeftThumb.getBounds();
                        Rectangle TheRightBounds = RightThumb.getBounds();

                        switch(Dragging)
                        {
                        case DRAGGING_LEFT:
                            SetLeftPosition(X);
                            break;
                        case DRAGGING_RIGHT:
                            SetRightPosition(X);
                            break;
                        }

                       repaint();
                   }catch(Exception e)
                   {
                       STReport.Error(e);
                   }
                }
            });
        }
        
        public void paint(Graphics TheGraphics)
        {
            try
            {
                // Initialized is set only after the whole block finishes, so an exception skips
                // both the flag and super.paint and the next paint tries again.
                if(!Initialized)
                {
                    STAssociateList TheAssociateList = TheAssociate.GetAssociateList();
                    STBase TheContent = TheAssociateList.GetParent();
                    if(TheContent instanceof STLayer)
                    {
                        STLayer TheLayer = (STLayer)TheContent;
                        int RangeColumnIndex = -1;
                        
                        // The range starts at zero so a layer without painters yields 0..0; the
                        // loop keeps the range of the last painter examined, which is the first
                        // one whose value column index is not -1 if any has one.
                        MinRangeValue = 0.0;
                        MaxRangeValue = 0.0;
                        STPainter ThePainter = (STPainter)TheLayer.LockFirstContent(1.0f,false,STPainter.class,false);
                        while((ThePainter != null) && (RangeColumnIndex == -1))
                        {
                            try
                            {
                                RangeColumnIndex = ThePainter.GetValueColumnIndex();
                                MinRangeValue = ThePainter.GetMinValue();
                                MaxRangeValue = ThePainter.GetMaxValue();
                            }finally
                            {
                                ThePainter.Unlock(false);
                            }
                            
                            // The next painter is fetched only while no column is found, so the
                            // loop stops on the painter that has one.
                            if(RangeColumnIndex == - 1)
                            {
                                ThePainter = (STPainter)TheLayer.LockNextContent(ThePainter,1.0f, false, STPainter.class, false);
                            }
                        }
                        
                        STTable TheTable = TheLayer.GetTable();
                        if(TheTable != null)
                        {
                            // Without a value column or a table, MinValue and MaxValue keep their
                            // previous values, 0 and 100 on first use.
                            if(RangeColumnIndex >= 0)
                            {
                                STColumn TheColumn = TheTable.GetColumn(RangeColumnIndex);
                                double[] MinMax = TheColumn.GetMinMax();
                                MinValue = MinMax[0];
                                MaxValue = MinMax[1];
                            }
                        }
                    }
                    
                    Min.setText(twoPlaces.format(MinValue));
                    Max.setText(twoPlaces.format(MaxValue));
                    RangeMin.setText(twoPlaces.format(MinRangeValue));
                    RangeMax.setText(twoPlaces.format(MaxRangeValue));

                    // Positioning rewrites the range labels and pushes the range back to every
                    // painter of the layer, using values recomputed from the truncated pixel
                    // positions, so they can differ slightly from what the painter reported.
                    UpdatePositionsFromValues();
                    
                    Initialized = true;
                }
                super.paint(TheGraphics);
            }catch(Exception e)
            {
                STReport.Error(e);
            }
        }
    }
    
    /**
     * The associate list is not known here; it is supplied afterwards through SetAssociateList.
     */
    public STRangeWindow(Frame parent, boolean modal)
    {
        super(parent, modal,null);
        initComponents();
        
        UpdateBounds();
    }
    public void SetAssociateList(STAssociateList New)
    {
        TheAssociate.SetAssociateList(New);
    }
    public STAssociate GetAssociate()
    {
        return TheAssociate;
    }
    

    /**
     * All containers use null layouts, so each child sits at its absolute bounds: thumbs relative
     * to TimeSlider_2, labels relative to the content pane. The bundle texts are replaced with
     * formatted numbers on the slider's first successful paint.
     */
    private void initComponents()//GEN-BEGIN:initComponents
    {
        TimeSlider_2 = new TimeSlider();
        MiddleThumb = new MiddleThumb();
        RightThumb = new RightThumb();
        LeftThumb = new LeftThumb();
        RangeMax = new JLabel();
        RangeMin = new JLabel();
        Min = new JLabel();
        Max = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(null);

        TimeSlider_2.setBorder(BorderFactory.createEtchedBorder());
        TimeSlider_2.setLayout(null);

        MiddleThumb.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        MiddleThumb.setLayout(null);

        TimeSlider_2.add(MiddleThumb);
        // Matches what SetLeftPosition computes for a left thumb at 120..130 and a right thumb at
        // 170: x 130 and width 170 - 120 - 10 = 40.
        MiddleThumb.setBounds(130, 20, 40, 10);

        RightThumb.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        RightThumb.setLayout(null);

        TimeSlider_2.add(RightThumb);
        RightThumb.setBounds(170, 10, 10, 30);

        LeftThumb.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        LeftThumb.setLayout(null);

        TimeSlider_2.add(LeftThumb);
        LeftThumb.setBounds(120, 10, 10, 30);

        getContentPane().add(TimeSlider_2);
        TimeSlider_2.setBounds(30, 40, 340, 50);

        RangeMax.setHorizontalAlignment(SwingConstants.CENTER);
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Scene/Bundle");
        RangeMax.setText(bundle.getString("STRangeWindow.RangeMax.text"));
        getContentPane().add(RangeMax);
        RangeMax.setBounds(180, 20, 40, 20);

        RangeMin.setHorizontalAlignment(SwingConstants.CENTER);
        RangeMin.setText(bundle.getString("STRangeWindow.RangeMin.text"));
        getContentPane().add(RangeMin);
        RangeMin.setBounds(130, 20, 40, 20);

        Min.setText(bundle.getString("STRangeWindow.Min.text"));
        getContentPane().add(Min);
        Min.setBounds(30, 100, 70, 20);

        Max.setHorizontalAlignment(SwingConstants.RIGHT);
        Max.setText(bundle.getString("STRangeWindow.Max.text"));
        getContentPane().add(Max);
        Max.setBounds(300, 90, 70, 20);

        pack();
    }//GEN-END:initComponents


    private JLabel Max;
    private JPanel MiddleThumb;
    private JLabel Min;
    private JLabel RangeMax;
    private JLabel RangeMin;
    private JPanel LeftThumb;
    private JPanel RightThumb;
    private JPanel TimeSlider_2;

    private class LeftThumb extends JPanel
    {
    }
    private class RightThumb extends JPanel
    {
    }
    private class MiddleThumb extends JPanel
    {
    }
}
