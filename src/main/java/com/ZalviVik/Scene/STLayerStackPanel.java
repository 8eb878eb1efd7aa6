package com.ZalviVik.Scene;

import com.ZalviVik.Base.STSettingsPanel;

import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

public class STLayerStackPanel extends STSettingsPanel {
    /**
     * Count of updates in progress; while nonzero, GetSettingsFromUI does nothing.
     */
    private int NumBlocks = 0;
    
    @Override
    public void SetSettingsToUI() throws Exception {
        STLayerStack TheItem = (STLayerStack)GetObject();
       
        // Add all of the indexes
        StackIndex.removeAllItems();
        int NumRasters = TheItem.GetNumRasters();
        // The list is rebuilt so entry i stands for raster i, replacing the seven fixed entries
        // set up in initComponents.
        for (int i = 0; i < NumRasters; i++)
            StackIndex.addItem(i);
        
        // Set the current index; an empty stack has none to select
        if (NumRasters > 0)
            StackIndex.setSelectedIndex(TheItem.GetStackIndex());
        
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        STLayerStack TheItem = (STLayerStack)GetObject();
        
        // Guard against re-entrant updates
        if (NumBlocks == 0) {
            NumBlocks++;
            // The selected position is used directly as the stack index, which is valid because
            // entries were added in index order. An empty stack keeps its index.
            if (TheItem.GetNumRasters() > 0)
                TheItem.SetStackIndex(StackIndex.getSelectedIndex());
            NumBlocks--;
        }
    }
    
    /**
     * Creates new form STLayerStackPanel
     */
    public STLayerStackPanel() {
        initComponents();
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        StackIndex = new JComboBox<>();

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Scene/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STLayerStackPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(30, 90, 120, 20);

        StackIndex.setModel(new DefaultComboBoxModel<>(new String[] { "0", "1", "2", "3", "4", "5", "6" }));
        add(StackIndex);
        StackIndex.setBounds(150, 90, 170, 22);
    }


    private JComboBox StackIndex;
    private JLabel jLabel1;
    
}
