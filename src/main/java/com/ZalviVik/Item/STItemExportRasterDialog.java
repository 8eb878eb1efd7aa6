package com.ZalviVik.Item;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Frame;

@SuppressWarnings("serial")
public class STItemExportRasterDialog extends STSettingsDialog 
{
    /**
     * Starting size of the export in pixels, shown in the panel until the user changes it.
     */
    private int WidthInPixels = 500;
    private int HeightInPixels = 500;
    private String FilePath = null;
    private STItem TheItem = null;
    
    /**
     * Reads and writes the enclosing dialog's fields, so the values it stores outlive the panel.
     */
    public class MySettingsPanel extends STControlPanel
    {
        private STTextFieldControl WidthInPixelsControl = null;
        private STTextFieldControl HeightInPixelsControl = null;
        private STBrowseControl FilePathControl = null;
        
        public void SetSettingsToUI() throws Exception
        {
            // The controls are built here rather than in the constructor, so GetSettingsFromUI
            // assumes this has already run.
            WidthInPixelsControl = AddTextFieldControl("Width in pixels:", WidthInPixels);
            HeightInPixelsControl = AddTextFieldControl("Height in pixels:", HeightInPixels);
            // An empty destination stands for the clipboard, as the label states.
            FilePathControl = AddBrowseControl("Destination (empty for clipboard):", FilePath, STIO.MODE.SAVE);
            
            UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception
        {
            WidthInPixels = WidthInPixelsControl.GetInt();
            HeightInPixels = HeightInPixelsControl.GetInt();
            FilePath = FilePathControl.GetText();            
        }
    }
    
    @Override
    public void OKPressed() throws Exception
    {
    	
    }
    
    public STItemExportRasterDialog(Frame parent, boolean modal, STItem NewProcess)
    {
        super(parent, modal, NewProcess, null, true);
        AddTabPanel("Settings", new MySettingsPanel(), true);
        
        setTitle("Export raster");
        
        UpdateBounds();
    }
}
