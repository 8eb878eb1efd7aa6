/*
 * Lets the user view and edit a layer's file data source as a path. SetSettingsToUI copies the
 * path of the layer's current file handler into the text field, and GetSettingsFromUI turns the
 * field back into a source through SetDataSource. The Browse button only fills the field from a
 * file chooser. Reload pushes the field into the existing handler and reloads the layer at once.
 * The edited layer comes from GetObject and must be an STLayer.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class STLayerSourcePanel extends STSettingsPanel {
    
    /**
     * Builds a new handler on every call rather than changing the existing one. The handler is
     * chosen by load mode, path and the layer's runtime class, and is then given the path. An
     * empty field leaves TheFile null, so the layer's source is cleared.
     */
    private void SetDataSource() throws Exception {
        STLayer TheItem = (STLayer)GetObject();
        
        // Set the source
        STFileHandler TheFile = null;
        if (!this.PanelTextFile_Path.getText().equals("")) {
            TheFile = STFileManager.GetFileHandler(STIO.MODE.LOAD, this.PanelTextFile_Path.getText(), TheItem.getClass());     
            TheFile.SetPath(this.PanelTextFile_Path.getText());
        }
        TheItem.SetDataSource(TheFile);
    }
    
    
    /**
     * Only a file-handler source is shown. For any other source, or none, the field keeps whatever
     * text it already holds.
     */
    @Override
    public void SetSettingsToUI() throws Exception {
        STLayer TheItem = (STLayer)GetObject();
        
        // Set the data source
        if (TheItem.GetDataSource() instanceof STFileHandler) {
            STFileHandler TheFile = (STFileHandler)TheItem.GetDataSource();
            this.PanelTextFile_Path.setText(TheFile.GetPath());
        }
        
    }

    /**
     * Applying the dialog replaces the layer's source through SetDataSource, so a blank field
     * removes it.
     */
    @Override
    public void GetSettingsFromUI() throws Exception {
        STLayer TheItem = (STLayer)GetObject();
        
        // Set the data source
        SetDataSource();
        
    }
    
    public STLayerSourcePanel() {
        initComponents();
    }

    private void initComponents() {
        jLabel22 = new JLabel();
        PanelTextFile_Path = new JTextField();
        PanelTextFile_Browse = new JButton();
        PanelTextFile_Reload = new JButton();

        // The bundle lookups throw MissingResourceException if a key is absent. The bounds are
        // absolute pixel positions, which take effect only while the panel has no layout manager.
        jLabel22.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Scene/Bundle"); // NOI18N
        jLabel22.setText(bundle.getString("STLayerSourcePanel.jLabel22.text")); // NOI18N
        add(jLabel22);
        jLabel22.setBounds(0, 30, 90, 20);

        PanelTextFile_Path.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PanelTextFile_PathActionPerformed(evt);
            }
        });
        add(PanelTextFile_Path);
        PanelTextFile_Path.setBounds(90, 30, 310, 20);

        PanelTextFile_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        PanelTextFile_Browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PanelTextFile_BrowseActionPerformed(evt);
            }
        });
        add(PanelTextFile_Browse);
        PanelTextFile_Browse.setBounds(410, 20, 40, 30);

        PanelTextFile_Reload.setText(bundle.getString("STLayerSourcePanel.PanelTextFile_Reload.text")); // NOI18N
        PanelTextFile_Reload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PanelTextFile_ReloadActionPerformed(evt);
            }
        });
        add(PanelTextFile_Reload);
        PanelTextFile_Reload.setBounds(210, 60, 80, 20);
    }

    private void PanelTextFile_PathActionPerformed(ActionEvent evt) {
       
    }

    /**
     * Only the text field changes here. The layer's source is not touched until the settings are
     * applied or Reload is pressed. A cancelled chooser returns null and leaves the field as it
     * was.
     */
    private void PanelTextFile_BrowseActionPerformed(ActionEvent evt) {
        STFileSelection FilePath = null;
        
        try {
            FilePath = STFileChooser.GetFileSelectionUsingClass(null, STIO.MODE.LOAD, STLayer.class, null);
            if (FilePath != null) {
                this.PanelTextFile_Path.setText(FilePath.GetFilePath());                
            }
        }
        catch (Exception e) {
           STReport.Error(e);
        }
    }

    /**
     * Unlike SetDataSource, this reuses the layer's current handler and only changes its path, so
     * the source must already be an STFileHandler. The new path is loaded at once with a fresh
     * STProcess. Any failure, including the cast, is shown through STReport rather than thrown.
     */
    private void PanelTextFile_ReloadActionPerformed(ActionEvent evt) {
 
        try {
            // Get the item
            STLayer TheItem = (STLayer)GetObject();
            
            // Set the data source to the value in the panel
            STFileHandler TheFile = (STFileHandler)TheItem.GetDataSource();
            TheFile.SetPath(this.PanelTextFile_Path.getText());
            
            // Load from the source
            TheItem.LoadFromSource(new STProcess());
        }
        catch (Exception e) {
           STReport.Error(e);
        }
        
    }

    private JButton PanelTextFile_Browse;
    private JTextField PanelTextFile_Path;
    private JButton PanelTextFile_Reload;
    private JLabel jLabel22;
    
}
