/*
 * Dialog that hosts a projection explorer panel, points that panel at a country outline shapefile
 * under the working directory, and passes both settings refresh and the projector manager through
 * to it.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBaseDialog;

import java.awt.Frame;

public class STProjectionExplorerDialog extends STBaseDialog {
    
    private STProjectionExplorerPanel ThePanel = null;
    private String CountryPath = "/STData/Countries/Countries_Simplified_tenth_of_degree.shp";

    @Override
    public void SetSettingsToUI() throws Exception {
        ThePanel.SetSettingsToUI();
    }

    public STProjectionExplorerDialog (Frame parent, boolean modal) throws Exception {
    
        super(parent, modal, null);
        
        ThePanel = new STProjectionExplorerPanel();

        // Country outlines are loaded relative to the working directory
        String TheFolderPath = System.getProperty("user.dir");
        // CountryPath begins with a separator, so joining it to user.dir by plain concatenation
        // gives a full path beneath the working directory.
        String TheFilePath = TheFolderPath + CountryPath;
        ThePanel.SetFilePath(TheFilePath);
        
        
        
        add(ThePanel);
        
        MakeSticky(ThePanel, STICKY.SIZE, STICKY.SIZE, 10, 10);
        setTitle("Project Explorer");

    }
    
    public void SetProjectorManager (STProjectorManager TheProjectorManager) throws Exception {
        ThePanel.SetProjectorManager(TheProjectorManager);
    }
}
