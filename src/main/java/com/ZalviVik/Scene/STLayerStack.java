package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemStylePanel;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterPixelValue;
import com.ZalviVik.Painter.STPainterRaster;
import com.ZalviVik.Painter.STPainterRasterDirection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Container;
import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JPanel;

// A raster layer that holds a stack of rasters and shows one of them at a time
public class STLayerStack extends STLayerRaster {
    // Index of the current layer
    private int StackIndex = 0;
    
    // The rasters to display
    private STRaster[] TheRasters = null;
            
    // Elevations of the layers
    private double[] TheElevations = null;
    
    // The number of painting errors
    private int NumPaintErrors = 0;
    
    // ICON
    private ImageIcon TheIcon = null;
    
    // The thread to notify when done repainting
    private Thread RepaintThread = null; 

    // Painting types
    private static STPainter.PAINT[] PaintingTypes = {
        STPainter.PAINT.RASTER
    };
    
    // The tool panel
    private STLayerStackToolPanel TheToolPanel;
    
    
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // Call the ancestor
        super.WriteProperties(TheWriter);
        
        // Open my object
        TheWriter.OpenObject("STLayerStack");
        
        // Write properties of me
        TheWriter.Write("StackIndex", StackIndex);
        // Elevations are written as one property, while rasters are written as an array entry by
        // entry. Elevations that were never set are left out, and read back as none.
        if (TheElevations != null) TheWriter.Write("TheElevations", TheElevations);
        
        TheWriter.OpenArray("TheRasters");
        // Null slots are skipped, so a stack written with gaps reads back shorter and its later
        // rasters shift to lower indexes.
        for (int i = 0; (TheRasters != null) && (i < TheRasters.length); i++) {
            if (TheRasters[i] != null) {
                TheWriter.Write("", TheRasters[i]);
            }
        }
        TheWriter.CloseArray();
        
        // Close my object
        TheWriter.CloseObject();
    }
    
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        STJSONReaderNode MyNode;
        STJSONReaderNode TheAreasArray;
        STJSONReaderNode TheArrayEntry;
        
        // Call the ancestor
        super.ReadProperties(ParentNode);
        
        // Get my node
        MyNode = ParentNode.GetChildNode("STLayerStack");
        // Without an STLayerStack node the stack index, elevations and rasters all keep their
        // current values.
        if (MyNode != null) {
            // Read properties of me
            StackIndex = MyNode.Get("StackIndex", StackIndex);
            TheElevations = MyNode.Get("TheElevations", TheElevations);
            
            // Get the rasters array
            TheAreasArray = MyNode.GetChildNode("TheRasters");
            
            // Read the rasters
            int Num = TheAreasArray.GetNumContent();
            // The array is sized from the stored entry count, so it holds exactly the rasters that
            // were written.
            TheRasters = new STRaster[Num];
            for (int i = 0; i < Num; i++) {
                TheArrayEntry = TheAreasArray.GetChildNode(i);
                TheRasters[i] = new STRaster();
                TheRasters[i].ReadProperties(TheArrayEntry);
            }
        }
    }
    
    @Override
    public String GetContainedObjectsProperties(int TheLevel) throws Exception {
        String TheContent = "";

        // Call the ancestor
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        
        if (GetDataSource() == null) {
        }
        
        // Return the contents
        return TheContent;
    }
    
    // Set the properties of the contained objects
    @Override
    public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception {
        // Am I the container?
        if (ContainerClassName.equals(STLayerStack.class.getSimpleName())) {
            // Am I the object?
            if (ContainedObjectClassName.equals(STRaster.class.getSimpleName())) {
                
            }
        }      
        // Call the ancestor
        else {
            // Objects whose container is not this class are passed on to the ancestor; for this
            // container the index comes back unchanged.
            IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        }
        
        // Return the index
        return IndexStart;
    }    
    
    @Override
    public void Deallocate() throws Exception {
        // Deallocate all the rasters
        if (TheRasters != null) {
            // Each raster releases its own resources before the array reference is dropped.
            for (int i = 0; i < TheRasters.length; i++) {
                if (TheRasters[i] != null) {
                    TheRasters[i].Deallocate();
                }
            }
        }      
        
        // Unspecify resources
        TheRasters = null;
        TheIcon = null;
        
        // Call the ancestor
        super.Deallocate();
    } 
    
    @Override
    public int GetAdditionalDataFlavors(DataFlavor[] TheDataFlavors, int FlavorIndex) {
        // Adds two flavors and returns the next free slot; the caller's array must have room for
        // both past FlavorIndex.
        TheDataFlavors[FlavorIndex++] = DataFlavor.javaFileListFlavor;
        TheDataFlavors[FlavorIndex++] = DataFlavor.imageFlavor;
        return FlavorIndex;
    }    
    
    @Override
    public boolean NeedsDataSource() {
        return true;
    }   

    @Override
    public boolean AllowContent(Class TheContent) {
        boolean Allow = super.AllowContent(TheContent);
        
        // Raster painters are accepted on top of whatever the ancestor allows; the ancestor can
        // only widen the result, never narrow it.
        if (STPainterRasterDirection.class.isAssignableFrom(TheContent))
            Allow = true;
            
        if (STPainterRaster.class.isAssignableFrom(TheContent))
            Allow = true;
        
        if (STPainterPixelValue.class.isAssignableFrom(TheContent))
            Allow = true;
        
        // Return the result
        return Allow;
    }
    
    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {
        JMenu TempMenu;
        
        // Sub-menu for copying the current raster
        TempMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Copy Current Raster to Scene");
        // Assumes the parent is a scene; the cast fails for any other parent.
        final STScene MyScene = (STScene)GetParent();

        STSystemUtil.AddMenuItem(TempMenu, "", "Copy Current Raster to Scene", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {

                try {
                    // Get the current layer
                    STRaster TheRaster = TheRasters[StackIndex];
                    STLayerRaster TheLayerRaster = new STLayerRaster();
                    TheLayerRaster.SetName("Soil Layer Water " + (StackIndex + 1));
                    TheLayerRaster.SetRaster(TheRaster);
                    MyScene.InsertContentAtStart(TheLayerRaster);
                }
                catch (Exception e) {
                  STReport.Error(e);
                }                
     
            }            
        });   
        
        // Sub-menu for painters
        TempMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "New Painter");
        AddPaintersToMenu(TempMenu);

        // ...and then the rest
        ThePopupMenu.add(new STContent.STMenuItemSettings());
        ThePopupMenu.add(new STItem.STMenuItemZoomToThis());      
        ThePopupMenu.add(new STContent.STMenuItemRemove());   
    }  
    
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
        // Call the ancestor
        super.AddSettingsPanels(TheDialog);
                
        // Source
        TheDialog.AddTabPanel("Source", new STLayerSourcePanel());
        
        // Drawing
        TheDialog.AddTabPanel("Drawing", new STItemStylePanel());
        
        // Settings
        TheDialog.AddTabPanel("Stack", new STLayerStackPanel());          
    }    
    
    @Override
    public Image GetTreeIcon(int HeightInPixels) {
        // The icon is loaded on first use and cached; the height argument plays no part.
        if (TheIcon == null)
            TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerRasters.gif"));
        return TheIcon.getImage();
    } 
    
    @Override
    public void AddComponentsForSelected(JPanel ThePanelTools) throws Exception {
        // Create and add the raster stack panel
        TheToolPanel = new STLayerStackToolPanel(this);  
        ThePanelTools.add(TheToolPanel);
    }       
    
    
    @Override
    public STPainter.PAINT[] GetPaintingTypes() {
        return PaintingTypes;
    }
    
    @Override
    public String GetInfo(STView TheView, STBounds TheBounds) throws Exception {
        String Temp = "";
        
        // Show content at the given location
        if (TheRasters != null) {
            // Get the ref-based coordinate of the location
            double RefX = TheBounds.GetXMin();
            // The location is taken from the bounds' top-left corner, minimum X and maximum Y.
            double RefY = TheBounds.GetYMax();
            
            // Loop through all the rasters
            for (int i = 0; i < TheRasters.length; i++) {
                // Get this raster
                STRaster TheRaster = TheRasters[i];
                
                // Report coordinate of first pixel?
                if (i == 0) {
                    // Get the pixel location
                    int PixelX = STBase.Round(TheRaster.GetPixelXFromRefX(RefX));
                    int PixelY = STBase.Round(TheRaster.GetPixelYFromRefY(RefY));
                    
                    // Report the pixel location
                    Temp = Temp + "Pixel-based Coordinate (x,y): " + PixelX + "," + PixelY + "<br>\n";
                    Temp = Temp + "Pixel Values: <br>\n";
                }
                
                // What is the value at this location?
                double[] ThePixel = TheRaster.GetPixelByRef(RefX, RefY);
                // Rasters with no pixel at this location are left out of the listing, but the
                // others keep their stack index as a label.
                if (ThePixel != null) {
                    // Report the pixel value
                    Temp = Temp + " " + i + ": ";
                    
                    // Show each band
                    for (int j = 0; j < ThePixel.length; j++) {
                        // Is this a comma?
                        if (j != 0)
                            Temp = Temp + ", ";
                        
                        // Report the value
                        Temp = Temp + ThePixel[j];
                    }
                    Temp = Temp + "<br>\n";
                }
            }
        }
        
        // Return the info
        return Temp;
    }   
    
    @Override
    protected void UpdateBounds() throws Exception {
        if (GetBoundsDirty()) {
            // Make the bounds
            STBounds TheBounds = null;
            // The bounds follow only the current raster, so after changing the stack index they
            // stay as they were until marked dirty again.
            if (TheRasters != null) {
                // Use the bounds of the current raster
                TheBounds = TheRasters[StackIndex].GetBounds();
            }

            // Set the bounds
            SetBounds(TheBounds);
        }
    }     
    
    @Override
    public void Paint(STView TheView) throws Exception {        
        // Should we paint?
        if (!GetStatus().IsVisible())
            return;
        
        try {
            // Set the style to my own?
            //
            // NOTE: We are just setting the style here so that
            //       we can pass it to the different style painters.
            STStyle OldStyle = TheView.GetStyle();
            // The layer's own style is pushed into the view so painters pick it up; the old one is
            // put back after painting.
            if (GetStyle() != null) {
                TheView.SetStyle(GetStyle());
            }             

            // Can we potentially see the content?
            if (CheckVisible(TheView)) {
                // Get bounds
                STBounds TheBounds = GetBounds();

                // Make sure we are within the view
                if ((TheBounds != null) && (TheView.IsVisible(TheBounds))) {
                    // Get the last painter
                    STPainter ThePainter = (STPainter)GetLastContent(STPainter.class, false);

                    // Paint
                    if (ThePainter != null) {
                        // Iterate through all painters
                        while (ThePainter != null) {
                            // Paint
                            Paint(TheView, ThePainter);

                            // Get the next painter
                            ThePainter = (STPainter)GetPreviousContent(ThePainter, STPainter.class, false);
                        }
                    }
                    else {
                        // Paint with the default painter
                        STPainter Temp = new STPainterRaster();
                        Paint(TheView, Temp);       
                    }
                }

            }

            // Restore the style     
            TheView.SetStyle(OldStyle);
        }
        catch (Exception e) {
            
            // Increment the number of errrors
            NumPaintErrors++;
            
            // Only the first error is passed on
            if (NumPaintErrors == 1)
                throw e;
        }
        finally {
            // Whoever registered a thread through NotifyOnRepaint is woken after every paint, even
            // one that failed or was skipped as invisible.
            if (RepaintThread != null) {
                synchronized (RepaintThread) {
                    RepaintThread.notify();
                }
            }
        }
    }
    
    @Override
    public void NotifyOnRepaint(Thread New) {
        RepaintThread = New;
    }
    
    @Override
    public void Paint(STView TheView, STPainter ThePainter) throws Exception {
        // Paint the current raster if it is allocated
        if ((TheRasters != null) && (TheRasters[StackIndex] != null) && (TheRasters[StackIndex].GetAllocated())) {
            ThePainter.PaintRaster(TheView, TheRasters[StackIndex]);
        }
    }

    public STLayerStack() throws Exception
    {             
        SetName("Raster Stack Layer");
    }
    
    /**
     * Replaces the array with all-null slots; any previous rasters are dropped without being
     * deallocated.
     */
    public void SetNumRasters(int NewNum) {
        TheRasters = new STRaster[NewNum];
    }
    
    public int GetNumRasters() {
        int Result = 0;
        if (TheRasters != null) {
            Result = TheRasters.length;
        }
        return Result;
    }
    
    public STRaster GetRaster(int Index) {
        return TheRasters[Index];
    }
    
    /**
     * Marks the layer's data as changed so dependants update; the index must be within the array.
     */
    public void SetRaster(int Index, STRaster New) throws Exception {
        TheRasters[Index] = New;
        DataChanged();
    }
    
    public void SetStackIndex(int New) throws Exception {
        // Make sure the index is not beyond the end of the array
        if (New >= TheRasters.length) {
            New = TheRasters.length - 1;
        }
        
        // Set the new index
        this.StackIndex = New;
        
        // Inform all views of the new layer
        RepaintViews();
    }
    
    public int GetStackIndex() {
        return StackIndex;
    }
     
}
