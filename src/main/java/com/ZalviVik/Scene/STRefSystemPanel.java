/*
 * Shows the spatial reference system of the edited object as read-only text in a text pane;
 * GetSettingsFromUI is empty, so nothing is written back.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextPaneControl;

public class STRefSystemPanel extends STControlPanel
{
    STTextPaneControl TheInfoControl = null;
    
    public void SetSettingsToUI() throws Exception
    {
        String Text = "No spatial reference system";
        // GetObject must return an STContentBounded; the fallback text stays plain, while system
        // information is wrapped in an HTML body.
        STContentBounded TheItem = (STContentBounded)GetObject();
        STSRS TheRefSystem = TheItem.GetRefSystem();
        if(TheRefSystem != null)
        {
            Text = "<html><body>";
            Text = Text + TheRefSystem.GetInformation();
            Text = Text + "</body></html>";
        }
        
        TheInfoControl = AddTextPaneControl(STTextPaneControl.STYLE.CONTENT,Text,200);
    }
    public void GetSettingsFromUI() throws Exception
    {
    }
}
