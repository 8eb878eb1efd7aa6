/*
 * A floating, always-on-top information dialog that reports on the scene's area of interest (AOI)
 * as HTML in a read-only text pane. AOIChanged is the entry point: it reads the current tool from
 * STApp and picks one report. The arrow and point tools show a location, and the point tool also
 * asks each visible layer for info. The line tool shows a distance and the box tool an area. The
 * constructor builds the Swing form, then places the dialog at the top-right of the default
 * screen. The resize handler keeps the scroll pane filling the window, because the content pane
 * has no layout manager.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemPolygon;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STSystemUtil;

public class STInfoWindow extends STBaseDialog
{
    /**
     * Rebuilds the HTML for the tool that is current when the AOI changes. Nothing is written if
     * the scene, its AOI or the tool match no case, so the pane keeps its old text.
     */
    @Override
    public void AOIChanged(STItemContainer TheScene,
                             STView TheView) throws Exception
    {      
        // The layer loop runs only while this stays -1. Nothing in this method assigns it, so the
        // loop walks every layer.
        int         FeatureIndex = -1;
        double      RefX = 0.0;
        double      RefY = 0.0;
        double      Tolerance = 0.0;
        
        // The base dialog handles the change first. Everything below only adds this window's own
        // text.
        super.AOIChanged(TheScene, TheView);

        
        if (TheScene != null)
        {
            STItem      TheAOI = TheScene.GetAOI();
            if (TheAOI != null)
            {
                // Display measurements for this AOI based on the selected tool
                STTool      TheTool = STApp.GetCurrentTool();
                if (TheTool == STToolsItemContainer.TOOL_ARROW ||
                    TheTool == STToolsItemContainer.TOOL_AOI_POINT)
                {
                    // Display the coordinates of the point
                    String          Temp = "<html><body><font size=3 face='Arial'>Location Selected: <br>\n";
                    
                    // Get the extent of the AOI
                    STBounds        TheExtent = TheAOI.GetExtent();
                    
                    // For a polygon AOI, only its first vertex is reported. That vertex, not the
                    // polygon's full extent, becomes the area passed to each layer's GetInfo
                    // below.
                    if (TheAOI instanceof STItemPolygon)
                    {
                        STItemPolygon    TheAOIPolygon = (STItemPolygon)TheAOI;
                        RefX = TheAOIPolygon.GetPointRefX(0);
                        RefY = TheAOIPolygon.GetPointRefY(0);
                        
                        TheExtent = new STBounds(RefX, RefY, 0.0, 0.0);
                        
                        Temp += " X=" + RefX + "<br>\n Y=" + RefY + "<br>\n";
                    }
                    else
                    if (TheAOI instanceof STItemBox)
                    {
                        // Top is taken from YMax and Bottom from YMin. A box with YMin=2 and
                        // YMax=6 shows Top=6, Bottom=2.
                        Temp += " Left=" + TheExtent.GetXMin() + "<br>\n " +
                                "Right=" + TheExtent.GetXMax() + "<br>\n " +
                                "Top=" + TheExtent.GetYMax() + "<br>\n " +
                                "Bottom=" + TheExtent.GetYMin() + "<br>\n";
                    }
                    
                    Temp += "<br>\n";
    
                    // Only the point tool queries layers. The arrow tool stops at the coordinates.
                    if (TheTool == STToolsItemContainer.TOOL_AOI_POINT)
                    {
                        // Loop over all the layers to see which one the user clicked on
                        STLayer             TheLayer = (STLayer)TheScene.LockFirstContent(0.0F,
                                                                                          false,
                                                                                          STLayer.class,
                                                                                          false);
                        // Each layer is locked when it is fetched, so it must be unlocked before
                        // moving to the next one.
                        while (TheLayer != null &&
                               FeatureIndex == -1)
                        {
                            // Get the feature at the specified coordinates from this layer
                            try
                            {
                                // Is this layer shown in the view
                                if (TheLayer.GetStatus() != STLayer.STATUS.HIDDEN)
                                {
                                    // See what if anything is set there
                                    String      Temp2 = TheLayer.GetInfo(TheView, TheExtent);
                                    
                                    // An empty string means the layer has nothing at this
                                    // location, so it adds no heading.
                                    if (Temp2.equals("") == false)
                                    {
                                        Temp += "Layer: " + TheLayer.GetName() + "<br>\n" + Temp2;
                                        Temp += "<br>";
                                    }
                                }
                            }
                            finally
                            {
                                // The unlock sits in finally so that a GetInfo failure still
                                // releases the lock before the exception propagates.
                                TheLayer.Unlock(false);
                            }
    
                            // The just-unlocked layer is passed in as the position from which the
                            // next layer of type STLayer is found.
                            if (FeatureIndex == -1) TheLayer = (STLayer)TheScene.LockNextContent(TheLayer,
                                                                                                 0.0F,
                                                                                                 false,
                                                                                                 STLayer.class,
                                                                                                 false);
                        }
                    }
                       
                    Temp += "</html>";
                    
                    TextPane_Info.setText(Temp);
                }
                else
                if (TheTool == STToolsItemContainer.TOOL_AOI_LINE)
                {
                    // Distance measurement
                    STItemPolygon    TheAOIPolygon = (STItemPolygon)TheAOI;
                    if (TheAOIPolygon != null)
                    {
                        // Display the distance of this line
                        double      RefX1, RefY1, RefX2, RefY2;
                        
                        // The distance uses only the first two vertices. For example, (0,0) and
                        // (3,4) give sqrt(9+16) = 5.
                        RefX1 = TheAOIPolygon.GetPointRefX(0);
                        RefY1 = TheAOIPolygon.GetPointRefY(0);
                        RefX2 = TheAOIPolygon.GetPointRefX(1);
                        RefY2 = TheAOIPolygon.GetPointRefY(1);
                        
                        // Calculate the distance
                        double      Distance = Math.sqrt( Math.pow(RefX2-RefX1, 2.0) +
                                                          Math.pow(RefY2-RefY1, 2.0));
                        
                        // The value is appended as a raw double with no rounding or units.
                        String      Temp = "<html>Distance=" + Distance;
                        Temp += "</html>";
                        TextPane_Info.setText(Temp);
                    }
                    
                    // This branch repaints and returns by itself, so it skips the shared repaint
                    // at the end of the method.
                    invalidate();
                    repaint();
                    return;
                }
                else
                if (TheTool == STToolsItemContainer.TOOL_AOI_BOX)
                {
                    // The area uses GetBounds, while the location report above uses GetExtent.
                    // YMin-YMax is negative whenever YMax > YMin, which is why abs is applied. For
                    // example, XMin=1, XMax=4, YMin=2, YMax=6 gives |3 × -4| = 12.
                    STBounds        TheAOIBounds = TheAOI.GetBounds();
                    if (TheAOIBounds != null)
                    {
                        // Display the area of this box
                        double      Area = Math.abs( (TheAOIBounds.GetXMax()-TheAOIBounds.GetXMin()) *
                                                      (TheAOIBounds.GetYMin()-TheAOIBounds.GetYMax()) );
                        String      Temp = "<html>Area=" + Area;
                        Temp += "</html>";
                        TextPane_Info.setText(Temp);
                    }
                }
            }
        }
     
        // Show these changes
        invalidate();
        // Every path except the line-tool branch ends here, including those that changed no text.
        repaint();
    }

    /**
     * Creates new form STInfoWindow
     */
    public STInfoWindow() 
    {
        // Creates a dialog with no owner frame that is not modal.
        this(null, false);
    }

    
    /** Creates new form STInfoWindow */
    public STInfoWindow(java.awt.Frame parent, boolean modal)
    {
        super(parent, modal, null);
        
        // The components must be built and packed first, so getBounds below returns the packed
        // size used for positioning.
        initComponents();

        // Update the bounds
        UpdateBounds();
        
        // Position this dialog to reside at the upper right corner of the screen
        java.awt.Rectangle      TheBounds = getBounds();
        java.awt.Rectangle      TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
        
        // Set the position seamlessly on the right side of the screen
        TheBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheBounds.width;
        // The x value is right-aligned to the screen. For example, a screen at x=0 with width 1920
        // and a dialog 250 wide gives x=1670. The y value is set to 0 directly, not offset by the
        // screen's y.
        TheBounds.y = 0;
        
        setBounds(TheBounds);
    }

    /**
     * Replaces the pane's whole content. The pane is HTML-typed, so markup in New is rendered.
     */
    public void SetText(String New)
    {
        TextPane_Info.setText(New);
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        TextPane_Info = new javax.swing.JTextPane();

        setTitle("Information");
        setAlwaysOnTop(true);
        setName("Form"); // NOI18N
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                formComponentHidden(evt);
            }
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });
        // With no layout manager, children keep only the bounds set explicitly here and in
        // formComponentResized.
        getContentPane().setLayout(null);

        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // The HTML content type is what makes the strings built in AOIChanged render as formatted
        // text.
        TextPane_Info.setContentType("text/html");
        TextPane_Info.setEditable(false);
        TextPane_Info.setAutoscrolls(false);
        TextPane_Info.setName("TextPane_Info"); // NOI18N
        jScrollPane1.setViewportView(TextPane_Info);

        getContentPane().add(jScrollPane1);
        // These are the starting bounds. Later resizes recompute the size from the window.
        jScrollPane1.setBounds(0, 0, 250, 190);

        pack();
    }// </editor-fold>                        

    private void formComponentHidden(java.awt.event.ComponentEvent evt) {                                     
    }                                    

    /**
     * The scroll pane and text pane are resized to the window minus a 10-pixel right margin and a
     * 30-pixel bottom margin. For example, a 300×250 window with the pane at (0,0) gives 290×220.
     */
    private void formComponentResized(java.awt.event.ComponentEvent evt) {                                      
        // Adjust the width and height of the scroll pane and text pane
        java.awt.Rectangle      TheBounds = getBounds();
        java.awt.Rectangle      TheScrollPaneBounds = jScrollPane1.getBounds();
        

        jScrollPane1.setBounds(TheScrollPaneBounds.x,TheScrollPaneBounds.y,
                               TheBounds.width - TheScrollPaneBounds.x - 10,
                               TheBounds.height - TheScrollPaneBounds.y - 30);
        // The text pane is given the same size as the scroll pane, measured from (0,0) inside the
        // viewport.
        TextPane_Info.setBounds(0,0,
                                TheBounds.width - TheScrollPaneBounds.x - 10,
                                TheBounds.height - TheScrollPaneBounds.y - 30);
    }                                     

    // Variables declaration - do not modify                     
    private javax.swing.JTextPane TextPane_Info;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration                   
}
