/*
 * Hosts one view in an internal frame: a drawing canvas that forwards mouse, wheel, key and
 * drag-and-drop input to the view, and an in-place text pane for editing a text item. SetView
 * builds the canvas, picking a 3D panel for 3D views, then SetupSizes sizes it to the frame and
 * tells the view its pixel size. Resizing the frame calls SetupSizes again. The BlockScrollUpdates
 * counter is shared by SetupSizes and the scroll listener so that changes they cause do not feed
 * back into themselves. Text editing runs TextEditStart, any number of TextEditMoved, then
 * TextEditStop, with the pane placed during canvas painting.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STPanelInterface;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemText;
import com.ZalviVik.JOGL.STPanel3D;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Utility.STShapeUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextPane;

/**
 * STJFrameView is a class that represents a view window in a BlueSpray session.
 */
public class STJFrameView extends javax.swing.JInternalFrame implements STPanelInterface {
    /**
     * Lower limits in pixels for each canvas side, so the view is never given a zero or negative
     * size when the frame is tiny.
     */
    private static final int CANVAS_WIDTH_MIN = 16;
    private static final int CANVAS_HEIGHT_MIN = 16;
    private STView TheView = null;
    /**
     * Set once the view's extent has been fitted to its item, so the fit happens only on the first
     * sizing pass with a view present.
     */
    private boolean ViewInitialized = false;
    private JPanel TheCanvas = null;
    private JScrollBar TheHorizontalBar = null;
    private JScrollBar TheVerticalBar = null;
    /**
     * Counts sizing or recentring work in progress. While it is above zero, SetupSizes does
     * nothing and the scroll listener skips recentring.
     */
    private int BlockScrollUpdates = 0;
    
    //Text editing information
    private JTextPane TheTextPane = null;
    private STItemText TheTextBox = null;
    /**
     * True when the text pane's position must be worked out again from the item's bounds on the
     * next canvas paint.
     */
    private boolean TextBoxInvalid = true;
    
    /**
     * Answers drag-and-drop for the canvas by asking the view's parent content whether it can
     * import the dragged data.
     */
    class STDropTargetListener implements DropTargetListener{
        /**
         * Returns the view's parent content, or null when no view has been set yet.
         */
        private STContent GetTarget() {
            STContent TheTarget = null;
            
            if(TheView!=null) {
                TheTarget = TheView.GetParent();
            }
            return TheTarget;
        }
        /**
         * Asks the target with the drag's flavors and transferable. Any exception is reported and
         * the drag counts as not acceptable.
         */
        public boolean isDragAcceptable(DropTargetDragEvent TheEvent) {
            boolean Result = false;
            
            try{
                STContent TheTarget = GetTarget();
                Result = TheTarget.CanImport(TheEvent.getCurrentDataFlavors(), TheEvent.getTransferable(), false);
            }catch(Exception e){
                STReport.Error(e);
            }
            return Result;
        }
        public boolean isDropAcceptable(DropTargetDropEvent TheEvent) {
            boolean Result = false;
            
            try{
                STContent TheTarget = GetTarget();
                Result = TheTarget.CanImport(TheEvent.getCurrentDataFlavors(), TheEvent.getTransferable(), false);
            }catch(Exception e){
                STReport.Error(e);
            }
            return Result;
        }
        @Override
        public void dragEnter(DropTargetDragEvent TheEvent) {                
            try{
                STContent TheTarget = GetTarget();
                boolean CanImport = TheTarget.CanImport(TheEvent.getCurrentDataFlavors(), TheEvent.getTransferable(), false);
                if(!CanImport) {
                    TheEvent.rejectDrag();
                }
            } catch(Exception e) {
                STReport.Error(e);
            }
        }
        @Override
        public void dragOver(DropTargetDragEvent TheEvent) {
            int j=12;
        }
        @Override
        public void dragExit(DropTargetEvent TheEvent) {
            int j=12;
        }
        @Override
        public void dropActionChanged(DropTargetDragEvent TheEvent) {
            if(!isDragAcceptable(TheEvent)) {
                TheEvent.rejectDrag();
            }	    		
        }
        @Override
        public void drop(DropTargetDropEvent TheEvent) {
            try {
                int Action = TheEvent.getDropAction();
                TheEvent.acceptDrop(Action);
                if(!isDropAcceptable(TheEvent)) {
                    TheEvent.rejectDrop();
                } else {
                    STContent TheTarget = GetTarget();
                    if(TheTarget!=null) {
                        TheTarget.ImportData(TheEvent.getCurrentDataFlavors(), TheEvent.getTransferable(), 
                                TheEvent.getLocation(), Action, TheView);
                    }
                    TheEvent.dropComplete(true);
                }
            } catch(Exception e) {
                STReport.Error(e);
            }
        }    	
    }
    /**
     * Painting surface for 2D views. Each mouse, motion and wheel event is passed to TheView, and
     * any exception is reported rather than thrown back into Swing.
     */
    class STCanvas extends JPanel{
        /**
         * Counts paint failures. After the first one, later paints skip the view and only paint
         * child components such as the text pane.
         */
        private int NumPaintErrors = 0;
        
        public STCanvas() {
            super();
            this.addMouseListener(new MouseAdapter(){
                public void mousePressed(MouseEvent evt) {
                    try{
                        // No null check here: SetView assigns TheView right after building this
                        // canvas, and the canvas only gets events once it has been added.
                        TheView.MousePressed(evt);
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
                public void mouseReleased(MouseEvent evt) {
                    try{
                        TheView.MouseReleased(evt);
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
            });
            this.addMouseMotionListener(new MouseMotionAdapter(){
                public void mouseDragged(MouseEvent evt) {
                    try{
                        TheView.MouseDragged(evt);
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
                public void mouseMoved(MouseEvent evt) {
                    try{
                        TheView.MouseMoved(evt);
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
            });			
            this.addMouseWheelListener(new MouseWheelListener(){
                public void mouseWheelMoved(MouseWheelEvent evt) {
                    try{
                        TheView.MouseWheelMoved(evt);
                    } catch (Exception e) {
                        STReport.Error(e);
                    }
                }
            });
            // Makes the canvas a drop target, so files or data dragged onto the view reach
            // STDropTargetListener.
            STDropTargetListener TheListener = new STDropTargetListener();
            DropTarget TheTarget = new DropTarget(this,  TheListener);
            this.setDropTarget(TheTarget);
            this.setOpaque(false);
            // No layout manager, so the text pane keeps the pixel bounds set for it during paint.
            this.setLayout(null);
        }
        
        /**
         * Paints the view first and then calls super.paint, so child components such as the text
         * pane are drawn on top of the view.
         */
        public void paint(Graphics TheGraphics) {
            try {
                if(NumPaintErrors==0) {
                    Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;

                    if(TheView != null) {
                        TheView.Paint(TheGraphics2D);
                    }
                    
                    // Converts the edited item's bounds to pixels through the view and moves the
                    // pane there. Clearing the flag limits this to one placement per edit start or
                    // move.
                    if(TheTextPane != null && TextBoxInvalid) {
                        Rectangle2D.Double TheBounds = TheView.GetPixelRectangle2DFromRef(TheTextBox.GetBounds());
                        Rectangle IntRect = STShapeUtil.GetIntRect(TheBounds);
                        TheTextPane.setBounds(IntRect);
                        TextBoxInvalid = false;
                    }
                }
            }catch(Exception e){
                NumPaintErrors ++;
                if (NumPaintErrors == 1) {
                    // The report is a modal dialog: it opens after this paint, not inside it.
                    java.awt.EventQueue.invokeLater(new Runnable(){
                        public void run() {
                            STReport.Error(e);
                        }
                    });
                }
            }
            super.paint(TheGraphics);
        }   
    }
    
    /**
     * Overridden so every visibility change, including SetVisible and hide-on-close, also notifies
     * STApp.
     */
    public void setVisible(boolean Flag) {
        super.setVisible(Flag);
        STApp.WindowVisiblilityChanged(this, Flag);
    }

    /**
     * Sets the view object for this window.
     * @param NewView The view object.
     * @throws Exception 
     */
    @Override
    public void SetView(STView NewView) throws Exception{
        // A 3D view gets an STPanel3D, and the view is handed that panel. Any other view gets an
        // STCanvas.
        if(NewView instanceof STView3D){
            STView3D TheView3D = (STView3D) NewView;
            TheCanvas = new STPanel3D(TheView3D);
            TheView3D.Set3DPanel((STPanel3D) TheCanvas);
        } else{
            TheCanvas = new STCanvas();
        }
        add(TheCanvas);
        // TheView must be set before SetupSizes, which sends the pixel size to the view and fits
        // its extent.
        TheView = NewView;
        SetupSizes();
        TheCanvas.setBackground(new java.awt.Color(128, 128, 128));
        TheCanvas.setEnabled(true);
        TheCanvas.setVisible(true);
        SetScrollValues();
    }
    
    /**
     * Gets the view object associated with this window.
     * @return The view object.
     */
    @Override
    public STView GetView() {
        return TheView;
    }
    
    @Override
    public void SetVisible(boolean Flag) {
        this.setVisible(Flag);        
    }
    @Override
    public boolean GetVisible() {
        return this.isVisible();
    }
    @Override
    public void SetCursor(Cursor New) {
        this.setCursor(New);
    }

    /**
     * Requests that the window be repainted.
     * @throws Exception 
     */
    @Override
    public void Repaint() throws Exception{
        this.repaint();
    }
    
    /**
     * Closes this window.
     */
    @Override
    public void Close() {
        dispose();
    }

    @Override
    public void setBounds(Rectangle TheBounds) {
        super.setBounds(TheBounds);
    }
    
    /**
     * Sets the bounds of the window.  Does the same thing as setBounds.
     * @param TheBounds The bounds of the window.
     */
    @Override
    public void SetBounds(Rectangle TheBounds) {
        this.setBounds(TheBounds);
    }
    
    /**
     * Gets the bounds of the window.  Does the exact same thing as getBounds.
     * @return The bounds of the window.
     */
    @Override
    public Rectangle GetBounds() {
        return this.getBounds();
    }
    
    /**
     * Sizes the canvas to fill the frame and passes the pixel size to the view. The frame height
     * is reduced by 22 and both sides are held to at least 16. For example, a 300 by 30 frame
     * gives 30 minus 22, which is 8, raised to 16, so the canvas is 300 by 16. The view is updated
     * only when the size actually changes.
     */
    public void SetupSizes() {    	
        try{
            // A call while another sizing pass is running, or before any canvas exists, returns at
            // once.
            if(TheCanvas!=null && BlockScrollUpdates == 0) {
                BlockScrollUpdates++;
                int CanvasWidth = this.getSize().width;
                int CanvasHeight = this.getSize().height - 22;

                if(CanvasWidth < CANVAS_WIDTH_MIN) {
                    CanvasWidth = CANVAS_WIDTH_MIN;
                }
                if(CanvasHeight < CANVAS_HEIGHT_MIN) {
                    CanvasHeight = CANVAS_HEIGHT_MIN;
                }
                if(CanvasWidth != TheCanvas.getWidth() || CanvasHeight != TheCanvas.getHeight()) {
                    if(TheView != null) {
                        TheView.SetDimensionInPixels(CanvasWidth, CanvasHeight);
                    }
                    if (TheCanvas != null) {
                        TheCanvas.setLocation(0, 0);
                        TheCanvas.setSize(CanvasWidth, CanvasHeight);
                    }
                }
                if(TheView != null && !ViewInitialized) {
                    TheView.SetExtentToItem();
                    ViewInitialized = true;
                }
                // The counter is lowered before UpdateScrollBars, so scroll updates done there are
                // not blocked.
                BlockScrollUpdates--;
                UpdateScrollBars();
            }
        }catch(Exception e) {
            STReport.Error(e);
        }
    }
    
    /**
     * Empty at this level, so sizing ends without any scroll bar work here.
     */
    public void UpdateScrollBars() {
    }
    
    public void SetScrollValues() throws Exception{
        // Does nothing at this class level
    }
    
    /**
     * A report has been made that the text editing box has been moved.
     * @throws Exception 
     */
    @Override
    public void TextEditMoved() throws Exception {
        // Only marks the pane's position as stale. The next canvas paint moves it.
        TextBoxInvalid = true;
    }
    
    /**
     * Places a bordered JTextPane holding the item's text on the canvas. The fixed 100, 100, 400,
     * 100 bounds last only until the next paint, which places the pane over the item because
     * TextBoxInvalid is true.
     */
    public void TextEditStart(STView ParentView, STItemText New) throws Exception {
        TheTextBox = New;
        TextBoxInvalid = true;
        TheTextPane = new JTextPane();
        TheTextPane.setName("Form"); // NOI18N
        TheTextPane.setText(New.GetTextFromLines());
        TheTextPane.setBounds(100, 100, 400, 100);
        TheTextPane.setVisible(true);
        TheTextPane.setBorder(BorderFactory.createLineBorder(Color.black));
        TheCanvas.add(TheTextPane);
        this.Repaint();
    }

    /**
     * Stops the current text editing operation and returns the resulting text.
     * @return the text input.
     * @throws Exception 
     */
    @Override
    public String TextEditStop() throws Exception{
        // Expects TextEditStart to have run first, since it reads the pane before removing it.
        // Afterwards TheTextPane is null, so painting stops placing the pane.
        String TheText = TheTextPane.getText();
        TheCanvas.remove(TheTextPane);
        TheTextPane = null;
        this.Repaint();
        return TheText;
    }
    
    /**
     * Creates a new instance of STJFrameView
     */
    public STJFrameView() {
        initComponents();
        
        // Turns scroll bar positions into a new view centre. It adds half the canvas size to the
        // bar value, multiplies by the view scale and offsets from the scene extent. For example,
        // H=100, canvas width 400, scaleX 0.5 and XMin 10 give (100+200)*0.5+10 = 160. Y is
        // measured down from YMax, so larger vertical values move the centre down.
        class MyAdjustmentListener implements AdjustmentListener{
            
            @Override
            public void adjustmentValueChanged(AdjustmentEvent evt) {
                try{
                    STItem TheScene = (STItem) TheView.GetParent();
                    if(TheScene!=null) {
                        STBounds TheBounds = TheScene.GetExtent();

                        if(BlockScrollUpdates == 0 && TheBounds!=null && TheVerticalBar!=null) {
                            int HorizontalValue = TheHorizontalBar.getValue();
                            int VerticalValue = TheVerticalBar.getValue();
                            double CenterRefX = (HorizontalValue + (TheCanvas.getWidth()/2)) 
                                   * TheView.GetScaleX()+TheBounds.GetXMin();
                            double CenterRefY = TheBounds.GetYMax() - 
                                   (VerticalValue + (TheCanvas.getHeight()/2)) 
                                   * TheView.GetScaleY();

                            // Raising the counter around recentring stops any scroll events the
                            // view triggers from running this listener again.
                            BlockScrollUpdates++;
                            TheView.SetCenterRefScaled(CenterRefX, CenterRefY, 
                                    TheView.GetScaleX(), TheView.GetScaleY(),false);
                            BlockScrollUpdates--;
                        }
                    }	    		
                } catch(Exception e) {
                    STReport.Error(e);
                }
            }			
        };
        
        AdjustmentListener listener = new MyAdjustmentListener();        
        // Listeners are attached only to bars that exist, and both bars share one listener.
        if (TheHorizontalBar != null) {
            TheHorizontalBar.addAdjustmentListener(listener);
        }
        if (TheVerticalBar != null) {
            TheVerticalBar.addAdjustmentListener(listener);
        }
        
        // Key events are passed to the view only once one is set, with errors reported rather than
        // thrown.
        this.addKeyListener(new KeyAdapter(){

            public void keyPressed(KeyEvent evt) {
                try {
                    if(TheView != null) {
                        TheView.KeyPressed(evt);
                    }
                } catch(Exception e) {
                    STReport.Error(e);
                }
            }
            public void keyReleased(KeyEvent evt) {
                try {
                    if(TheView != null) {
                        TheView.KeyReleased(evt);
                    }
                } catch(Exception e) {
                    STReport.Error(e);
                }
            }			
        } );
        
        // Lets the frame take keyboard focus, so the key listener above can receive events.
        this.setFocusable(true);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        this.setClosable(true);
        // Closing the frame hides it rather than disposing it. Close() is the path that disposes
        // it.
        this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        this.setIconifiable(true);
        this.setMaximizable(true);
        this.setResizable(true);
        try {
            this.setSelected(true);
        } catch (java.beans.PropertyVetoException e1) {
            e1.printStackTrace();
        }
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                formComponentHidden(evt);
            }
            // Every resize runs SetupSizes, so the canvas and the view's pixel size follow the
            // frame.
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        // Absolute layout: SetupSizes places the canvas at 0,0 and sets its size directly.
        getContentPane().setLayout(null);
        pack();
    }
    
    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        SetupSizes();
    }
    
    private void formComponentHidden(java.awt.event.ComponentEvent evt) {
    }
}
