/*
 * Swing settings panel for STAppend. Two combo boxes choose the destination (input 0) and the
 * source (input 1), and a check box sets selected-only. A bordered sub-panel holds one label and
 * combo box per destination column, to pick the source column feeding that column. SetSettingsToUI
 * loads the process state into the controls and builds these mapping rows. GetSettingsFromUI
 * writes the inputs, the flag and the mapping back. Choosing or browsing a destination rebuilds
 * the mapping rows, since their number follows the destination's columns.
 */
package com.ZalviVik.VectorTransform;

import java.awt.Dimension;

import javax.swing.JLabel;

public class STAppendPanel extends com.ZalviVik.Settings.STProcessPanel {
            
	/**
	 * One combo box per destination column, in column order. It is replaced on every
	 * SetupAttributePanel call and read by GetSettingsFromUI, which needs it to match the current
	 * destination's column count.
	 */
	private javax.swing.JComboBox[] TheAttributeComboBoxes = null;
	
	/**
	 * Fills one mapping combo box with "None" first and then each source column heading, so item
	 * k+1 stands for source column k.
	 */
	private void SetupAttributes(javax.swing.JComboBox AttributeColumn) throws Exception {
		STAppend TheProcess = (STAppend) GetObject();
		com.ZalviVik.Scene.STLayer SourceLayer = (com.ZalviVik.Scene.STLayer) TheProcess.GetInput(1);
		com.ZalviVik.Table.STTable TheTable = SourceLayer.GetTable();
                AttributeColumn.addItem("None");
		for (int i = 0; i < TheTable.GetNumColumns(); i++) {
            AttributeColumn.addItem(TheTable.GetHeading(i));
        }
    }    

    /**
     * Rebuilds the mapping rows with absolute positions, 30 pixels apart starting at 10. For 3
     * destination columns, the rows sit at 10, 40 and 70, Top ends at 100 and the panel is 130
     * high.
     */
    private void SetupAttributePanel() throws Exception {
        STAppend TheProcess = (STAppend) GetObject();
        com.ZalviVik.Scene.STLayer DestinLayer = (com.ZalviVik.Scene.STLayer) TheProcess.GetInput(0);
        com.ZalviVik.Scene.STLayer SourceLayer = (com.ZalviVik.Scene.STLayer) TheProcess.GetInput(1);
        com.ZalviVik.Table.STTable DestinTable = DestinLayer.GetTable();
        // Drops the rows of any previous destination before new ones are added.
        AttributePanel.removeAll();
        int NumAttributes = DestinTable.GetNumColumns();
        int[] SourceColumnIndexes = TheProcess.GetSourceColumnIndexes();
        if (NumAttributes > 0) {
            TheAttributeComboBoxes = new javax.swing.JComboBox[NumAttributes];
            int Top = 10;
            for (int i = 0; i < NumAttributes; i++) {
                com.ZalviVik.Table.STColumn TheColumn = DestinTable.GetColumn(i);
                JLabel TempLabel = new JLabel();
                TempLabel.setText(TheColumn.GetName());
                AttributePanel.add(TempLabel);
                TempLabel.setBounds(60, Top, 290, 20);
                javax.swing.JComboBox ComboBox = new javax.swing.JComboBox();
                SetupAttributes(ComboBox);
                AttributePanel.add(ComboBox);
                ComboBox.setBounds(220, Top, 160, 20);
                // A saved mapping is restored only when its length matches the destination's
                // column count and the stored index fits the list. Otherwise the box keeps its
                // first item, "None", which is saved back as -1.
                if (SourceColumnIndexes != null && SourceColumnIndexes.length == NumAttributes
                        && SourceColumnIndexes[i] + 1 < ComboBox.getItemCount()) {
                    // Combo box item 0 is "None" (stored as -1), source columns follow
                    ComboBox.setSelectedIndex(SourceColumnIndexes[i] + 1);
                }
                TheAttributeComboBoxes[i] = ComboBox;
                Top += 30;
            }
            AttributePanel.setBounds(0, 0, 330, Top + 30);
            AttributePanel.setPreferredSize(new Dimension(330, Top + 30));
        } else {
            AttributePanel.setBounds(0, 0, 330, 0);
        }
    }
	
	@Override
	public void SetSettingsToUI() throws Exception {
		super.SetSettingsToUI();
		STAppend TheProcess = (STAppend) GetObject();
		// The inputs are loaded into their combo boxes before SetupAttributePanel runs, because it
		// reads both layers from the process.
		SetupInputComboBox(0,Destin);
		SetupInputComboBox(1,Source);
                Input1_SelectedOnly.setSelected(TheProcess.GetInput1SelectedOnly());
                SetupAttributePanel();
	}    

	@Override
	public void GetSettingsFromUI() throws Exception {
		super.GetSettingsFromUI();
		STAppend TheProcess = (STAppend) GetObject();
		// The layer is read after the combo boxes are applied, so the mapping length follows the
		// newly chosen destination.
		SetInputFromComboBox(0,Destin);
		SetInputFromComboBox(1,Source);
		com.ZalviVik.Scene.STLayer TheLayer = (com.ZalviVik.Scene.STLayer) TheProcess.GetInput(0);
                TheProcess.SetInput1SelectedOnly(Input1_SelectedOnly.isSelected());
                com.ZalviVik.Table.STTable TheTable = TheLayer.GetTable();
                int NumAttributes = TheTable.GetNumColumns();
                int[] SourceColumnIndexes = null;
		// When the destination has no columns, the mapping stays null, so STAppend appends
		// geometry only.
		if (NumAttributes > 0) {
			SourceColumnIndexes = new int[NumAttributes];
			for (int i = 0; i < NumAttributes; i++) {
                            // "None" at item 0 becomes -1, item k becomes source column k-1
                            SourceColumnIndexes[i] = TheAttributeComboBoxes[i].getSelectedIndex() - 1;
            }            
		}
                TheProcess.SetSourceColumnIndexes(SourceColumnIndexes);
	}


    public STAppendPanel() {
        initComponents();
    }
    /**
     * Builds the fixed layout: each control is added and then placed with setBounds at absolute
     * coordinates. Label and check box text comes from the package's Bundle resource.
     */
    private void initComponents() {

        Destin = new javax.swing.JComboBox<Object>();
        Input0_Browse = new javax.swing.JButton();
        Input1_SelectedOnly = new javax.swing.JCheckBox();
        jLabel6 = new javax.swing.JLabel();
        AttributePanel = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        Source = new javax.swing.JComboBox<Object>();
        Input0_Browse1 = new javax.swing.JButton();
        jLabel8 = new javax.swing.JLabel();

        // Choosing a destination sets input 0 at once, so the mapping rows can be rebuilt for its
        // columns.
        Destin.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DestinActionPerformed(evt);
            }
        });
        add(Destin);
        Destin.setBounds(230, 30, 310, 22);

        Input0_Browse.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Input0_Browse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Input0_BrowseActionPerformed(evt);
            }
        });
        add(Input0_Browse);
        Input0_Browse.setBounds(550, 20, 30, 30);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/VectorTransform/Bundle"); // NOI18N
        Input1_SelectedOnly.setText(bundle.getString("STAppendPanel.Input1_SelectedOnly.text")); // NOI18N
        add(Input1_SelectedOnly);
        Input1_SelectedOnly.setBounds(230, 100, 120, 20);

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("STAppendPanel.jLabel6.text")); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(20, 30, 210, 20);

        AttributePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        AttributePanel.setLayout(null);
        add(AttributePanel);
        AttributePanel.setBounds(40, 160, 600, 160);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setText(bundle.getString("STAppendPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(260, 130, 160, 20);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel7.setText(bundle.getString("STAppendPanel.jLabel7.text")); // NOI18N
        add(jLabel7);
        jLabel7.setBounds(50, 130, 180, 20);

        Source.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SourceActionPerformed(evt);
            }
        });
        add(Source);
        Source.setBounds(230, 80, 310, 22);

        Input0_Browse1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Input0_Browse1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Input0_Browse1ActionPerformed(evt);
            }
        });
        add(Input0_Browse1);
        Input0_Browse1.setBounds(550, 70, 30, 30);

        jLabel8.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel8.setText(bundle.getString("STAppendPanel.jLabel8.text")); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(20, 80, 210, 20);
    }

    /**
     * Errors are reported through STReport instead of being thrown, since an ActionListener cannot
     * throw checked exceptions.
     */
    private void DestinActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            SetInputFromComboBox(0,Destin);
            SetupAttributePanel();
        } catch (Exception e) {
            com.ZalviVik.Base.STReport.Error(e);
        }
    }

    /**
     * After the browse call, the mapping rows are rebuilt from whatever input 0 the process now
     * holds. Errors are reported in the same way as in the destination handler.
     */
    private void Input0_BrowseActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            Browse(Destin,com.ZalviVik.Base.STIO.MODE.LOAD);
            SetupAttributePanel();
        } catch (Exception e) {
            com.ZalviVik.Base.STReport.Error(e);
        }
    }

    private void SourceActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private void Input0_Browse1ActionPerformed(java.awt.event.ActionEvent evt) {
    }


    private javax.swing.JPanel AttributePanel;
    private javax.swing.JComboBox<Object> Destin;
    private javax.swing.JButton Input0_Browse;
    private javax.swing.JButton Input0_Browse1;
    private javax.swing.JCheckBox Input1_SelectedOnly;
    private javax.swing.JComboBox<Object> Source;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
}
