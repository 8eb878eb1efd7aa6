/*
 * This Swing settings panel edits an STProjectorManager process, with favourite SRS handling and
 * two bounds check boxes on the left and an STSRSPanel for the target SRS on the right.
 * SetSettingsToUI picks a mode from the process. With no source SRS it defines one from a new
 * STSRS; otherwise it projects to the existing destination, or to a clone of the source when there
 * is none. It stores that SRS as the process destination and hands the process and the SRS to a
 * freshly built STSRSPanel. GetSettingsFromUI writes back only the two check box states. The
 * Save/Delete button either names the current SRS and adds it to the preferences' favourites, or
 * deletes the selected favourite.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STProcessPanel;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 *
 * @see STSRSPanel
 */
public class STProjectorManagerPanel extends STProcessPanel
{
    /**
     * Raised at the start of SetSettingsToUI and lowered at its end, so it is non-zero only while
     * the controls are being filled.
     */
    private int NumBlocks = 0;
    /**
     * Null until SetSettingsToUI first runs; the Save branch of the button handler reads the SRS
     * being edited from it.
     */
    private STSRSPanel TheSRSPanel = null;
    
    /**
     * Rebuilds the combo box so that entry 0 is always "New", followed by the favourites from the
     * preferences. The button handler and SomethingChanged rely on index 0 meaning an unsaved SRS.
     */
    private void SetupFavorites(JComboBox TheFavoriteComboBox) throws Exception
    {
        STSRS TheFavorites[] = STApp.GetPreferences().GetFavoriteSRSes();
        
        int Count = 0;
        for(int i=0;i<TheFavorites.length;i++)
        {
            if(TheFavorites[i] != null)  Count++;
        }
        STSRS TheFavorites2[] = new STSRS[Count];
        Count = 0;
        for(int i=0;i<TheFavorites.length;i++)
        {
            if(TheFavorites[i] != null)  TheFavorites2[Count++] = TheFavorites[i];
        }
        
        TheFavoriteComboBox.removeAllItems();
        TheFavoriteComboBox.addItem("New");
        
        SetupComboBox(TheFavoriteComboBox,TheFavorites,false);
    }

    /**
     * Any edit moves the selection back to "New", so the button offers to save the changed SRS
     * instead of deleting a stored favourite.
     */
    protected void SomethingChanged()
    {
        FavoriteComboBox.setSelectedIndex(0);
    }

    public void SetSettingsToUI() throws Exception
    {
        super.SetSettingsToUI();

        // The favourites are reloaded on every call, so the list reflects additions and deletions
        // made elsewhere.
        SetupFavorites(FavoriteComboBox);
        

        STProjectorManager TheProcess = (STProjectorManager)GetObject();
        STBaseDialog TheDialog = GetParentSettingsDialog();

        STSRS TheSRS = TheProcess.GetSource();
        
        // A missing source SRS means the scene has no SRS yet, so the panel defines one from a
        // blank STSRS.
        if(TheSRS == null)
        {
            PanelTitle.setText("Defining SRS for the scene to:");
            TheDialog.setTitle("Defining SRS");
            
            TheSRS = new STSRS();
        }
        else
        {
            PanelTitle.setText("Projecting the data in the scene to:");
            TheDialog.setTitle("Projecting to a new SRS");
            
            TheSRS = TheProcess.GetDestin();
            // With no destination yet, editing starts from a clone of the source, so the panel
            // opens on the current settings.
            if(TheSRS == null)  TheSRS = (STSRS)(TheProcess.GetSource()).clone();
        }
        
        NumBlocks++;
        
        TheSRSPanel = new STSRSPanel();
        add(TheSRSPanel);

        // The destination is stored on the process before the SRS panel receives the process, so
        // the manager already holds the SRS the panel will edit.
        TheProcess.SetDestin(TheSRS);
        TheSRSPanel.SetProjectorManager(TheProcess);

        TheSRSPanel.SetObject(TheSRS);
        
        // The bounds are fixed pixels: jPanel1 spans x 20 to 410, so this panel starts 10 pixels
        // to its right.
        TheSRSPanel.setBounds(420,10,434,580);
        TheSRSPanel.setBorder(BorderFactory.createEtchedBorder());
        TheSRSPanel.SetSettingsToUI();
       
        DeleteFeaturesOutsideBounds.setSelected(TheProcess.GetDeleteFeaturesOutsideBounds());
        ClipToBounds.setSelected(TheProcess.GetClipToBounds());

        NumBlocks--;
    }

    /**
     * Only the two check boxes are copied back here.
     */
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();

        STProjectorManager TheProcess = (STProjectorManager)GetObject();

        boolean TheDeleteFeaturesOutsideBounds = DeleteFeaturesOutsideBounds.isSelected();
        boolean TheClipToBounds = ClipToBounds.isSelected();

        TheProcess.SetDeleteFeaturesOutsideBounds(TheDeleteFeaturesOutsideBounds);
        TheProcess.SetClipToBounds(TheClipToBounds);
    }

    public STProjectorManagerPanel()
    {
        initComponents();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        PanelTitle = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        ClipToBounds = new javax.swing.JCheckBox();
        DeleteFeaturesOutsideBounds = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        FavoriteComboBox = new javax.swing.JComboBox<String>();
        SaveDeleteSRS = new javax.swing.JButton();

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/SRS/Bundle"); // NOI18N
        PanelTitle.setText(bundle.getString("STProjectorManagerPanel.PanelTitle.text")); // NOI18N
        add(PanelTitle);
        PanelTitle.setBounds(20, 10, 260, 20);

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(null);

        ClipToBounds.setText(bundle.getString("STProjectorManagerPanel.ClipToBounds.text")); // NOI18N
        ClipToBounds.setName("ClipToBounds"); // NOI18N
        jPanel1.add(ClipToBounds);
        ClipToBounds.setBounds(40, 150, 190, 23);

        DeleteFeaturesOutsideBounds.setText(bundle.getString("STProjectorManagerPanel.DeleteFeaturesOutsideBounds.text")); // NOI18N
        DeleteFeaturesOutsideBounds.setName("DeleteFeaturesOutsideBounds"); // NOI18N
        DeleteFeaturesOutsideBounds.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DeleteFeaturesOutsideBoundsActionPerformed(evt);
            }
        });
        jPanel1.add(DeleteFeaturesOutsideBounds);
        DeleteFeaturesOutsideBounds.setBounds(40, 120, 300, 23);

        jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        jLabel1.setText(bundle.getString("STProjectorManagerPanel.jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        jPanel1.add(jLabel1);
        jLabel1.setBounds(20, 90, 130, 20);

        jLabel5.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel5.setText(bundle.getString("STProjectorManagerPanel.jLabel5.text")); // NOI18N
        jPanel1.add(jLabel5);
        jLabel5.setBounds(20, 20, 110, 20);

        FavoriteComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                FavoriteComboBoxActionPerformed(evt);
            }
        });
        jPanel1.add(FavoriteComboBox);
        FavoriteComboBox.setBounds(30, 50, 250, 22);

        SaveDeleteSRS.setText(bundle.getString("STProjectorManagerPanel.SaveDeleteSRS.text")); // NOI18N
        SaveDeleteSRS.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SaveDeleteSRSActionPerformed(evt);
            }
        });
        jPanel1.add(SaveDeleteSRS);
        SaveDeleteSRS.setBounds(290, 50, 80, 23);

        add(jPanel1);
        jPanel1.setBounds(20, 40, 390, 390);
    }

    /**
     * Index 0 ("New") saves the SRS in the SRS panel under a name from an input dialog. Any other
     * index deletes that favourite by its combo index. Both branches rebuild the list afterwards.
     * Exceptions are reported through STReport.Error and not passed on.
     */
    private void SaveDeleteSRSActionPerformed(ActionEvent evt) {
        
        try
        {
            int Index = FavoriteComboBox.getSelectedIndex();
            
            if(Index != 0)
            {
                STApp.GetPreferences().DeleteFavoriteSRS(Index);
                
                SetupFavorites(FavoriteComboBox);
            }
            else
            {
                STSRS TheSRS = (STSRS)TheSRSPanel.GetObject();
                String Name = TheSRS.toString();
                // The dialog is prefilled with the SRS's current toString text. Cancelling returns
                // null, and then nothing is saved.
                String NewName = (String)JOptionPane.showInputDialog(null,"Name for the SRS","Title",JOptionPane.PLAIN_MESSAGE,null,null,Name);

                if(NewName != null)
                {
                    TheSRS.SetName(NewName);
                    STApp.GetPreferences().AddFavoriteSRS(TheSRS);

                    SetupFavorites(FavoriteComboBox);
                }
            }
        }
        catch(Exception e)
        {
            STReport.Error(e);
        }
    }

    /**
     * The button text follows the selection: "Delete" for a stored favourite, "Save" for "New".
     */
    private void FavoriteComboBoxActionPerformed(ActionEvent evt) {

        if(FavoriteComboBox.getSelectedIndex() != 0)
        {
            SaveDeleteSRS.setText("Delete");
        }
        else
        {
            SaveDeleteSRS.setText("Save");
        }
    }

    private void DeleteFeaturesOutsideBoundsActionPerformed(ActionEvent evt) {
    }


    private javax.swing.JCheckBox ClipToBounds;
    private javax.swing.JCheckBox DeleteFeaturesOutsideBounds;
    private javax.swing.JComboBox<String> FavoriteComboBox;
    private javax.swing.JLabel PanelTitle;
    private javax.swing.JButton SaveDeleteSRS;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
}
