/*
 * Swing settings panel for a band-copying process: the user picks an input raster layer and an
 * output, chooses how many output bands to build, and for each output band picks which input band,
 * or the input's mask, feeds it. Each control event ends in SetNumBandsToUI, which rebuilds one
 * label and combo row per output band inside the scrollable inner panel. NumBands and
 * CombBox_SourceBands hold the rows last built. SetSettingsToUI copies the process settings into
 * the controls and builds the rows. GetSettingsFromUI reads those rows back, so it needs them to
 * have been built first.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class STBandCopierPanel extends STProcessPanel {
    public STBandCopierPanel() {
	initComponents();
    }

    /**
     * Places every control at fixed pixel bounds and routes each action listener to a handler
     * method. All the handlers rebuild the band rows.
     */
    private void initComponents() {
	Input_0 = new javax.swing.JComboBox();
	jLabel4 = new javax.swing.JLabel();
	ComboBox_NumBands = new javax.swing.JComboBox();
	jLabel2 = new javax.swing.JLabel();
	Input_0_Browse = new javax.swing.JButton();
	jLabel15 = new javax.swing.JLabel();
	Output_0_Browse = new javax.swing.JButton();
	jScrollPane1 = new javax.swing.JScrollPane();
	jPanel1 = new javax.swing.JPanel();
	Button_Update = new javax.swing.JButton();
	jLabel3 = new javax.swing.JLabel();
	jLabel16 = new javax.swing.JLabel();
	Output_0 = new javax.swing.JTextField();
	CopyMaskCheckBox = new javax.swing.JCheckBox();

	// Changing the selected input layer keeps the current band count but rebuilds the rows, so
	// their lists show the new layer's bands.
	Input_0.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		Input_0ActionPerformed(evt);
	    }
	});

	add(Input_0);
	Input_0.setBounds(170, 20, 310, 22);

	jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	java.util.ResourceBundle bundle = java.util.ResourceBundle
		.getBundle("com/ZalviVik/RasterTransform/Bundle");
	jLabel4.setText(bundle.getString("STBandCopierPanel.jLabel4.text")); // NOI18N
	add(jLabel4);
	jLabel4.setBounds(80, 20, 90, 20);

	ComboBox_NumBands.setEditable(true);
	// The two fixed entries are mapped to 1 and 3 by GetNumBandsFromUI through their list
	// positions. Because the combo is editable, any other count can be typed in.
	ComboBox_NumBands.setModel(new javax.swing.DefaultComboBoxModel(
		new String[] { "1-band (grayscale)", "3-bands (RGB)" }));
	ComboBox_NumBands.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		ComboBox_NumBandsActionPerformed(evt);
	    }
	});
	add(ComboBox_NumBands);
	ComboBox_NumBands.setBounds(170, 70, 260, 22);

	add(jLabel2);
	jLabel2.setBounds(440, 70, 40, 20);

	Input_0_Browse.setIcon(new javax.swing.ImageIcon(
		getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
	Input_0_Browse.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		Input_0_BrowseActionPerformed(evt);
	    }
	});
	add(Input_0_Browse);
	Input_0_Browse.setBounds(490, 10, 40, 30);

	jLabel15.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel15.setText(bundle.getString("STBandCopierPanel.jLabel15.text")); // NOI18N
	add(jLabel15);
	jLabel15.setBounds(10, 70, 160, 20);

	Output_0_Browse.setIcon(new javax.swing.ImageIcon(
		getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
	Output_0_Browse.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		Output_0_BrowseActionPerformed(evt);
	    }
	});
	add(Output_0_Browse);
	Output_0_Browse.setBounds(490, 100, 40, 30);

	jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	jScrollPane1.setAutoscrolls(true);

	jPanel1.setAutoscrolls(true);
	// With a null layout, the rows added in SetNumBandsToUI appear only where their own setBounds
	// places them.
	jPanel1.setLayout(null);
	jScrollPane1.setViewportView(jPanel1);

	add(jScrollPane1);
	jScrollPane1.setBounds(40, 190, 530, 210);

	Button_Update.setText(bundle.getString("STBandCopierPanel.Button_Update.text")); // NOI18N
	Button_Update.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(java.awt.event.ActionEvent evt) {
		Button_UpdateActionPerformed(evt);
	    }
	});
	add(Button_Update);
	Button_Update.setBounds(490, 70, 80, 20);

	jLabel3.setText(bundle.getString("STBandCopierPanel.jLabel3.text")); // NOI18N
	add(jLabel3);
	jLabel3.setBounds(40, 170, 210, 20);

	jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
	jLabel16.setText(bundle.getString("STBandCopierPanel.jLabel16.text")); // NOI18N
	add(jLabel16);
	jLabel16.setBounds(50, 110, 120, 20);

	add(Output_0);
	Output_0.setBounds(170, 110, 310, 20);

	CopyMaskCheckBox.setText(bundle.getString("STBandCopierPanel.CopyMaskCheckBox.text")); // NOI18N
	add(CopyMaskCheckBox);
	CopyMaskCheckBox.setBounds(170, 140, 190, 23);
    }

    private void Input_0ActionPerformed(java.awt.event.ActionEvent evt) {
	// Uses the stored NumBands rather than rereading the combo, so only the source lists change.
	SetNumBandsToUI(NumBands);
    }

    private void ComboBox_NumBandsActionPerformed(java.awt.event.ActionEvent evt) {
	SetNumBandsToUI(GetNumBandsFromUI());
    }

    private void Input_0_BrowseActionPerformed(java.awt.event.ActionEvent evt) {
	try {
	    Browse(Input_0, STIO.MODE.LOAD);
	    // Rebuilds the rows after browsing, since the chosen layer may have a different band
	    // layout.
	    SetNumBandsToUI(GetNumBandsFromUI());
	} catch (Exception e) {
	    STReport.Error(e);
	}
    }

    private void Output_0_BrowseActionPerformed(java.awt.event.ActionEvent evt) {
	try {
	    Browse(Output_0, STIO.MODE.SAVE);
	    SetNumBandsToUI(GetNumBandsFromUI());
	} catch (Exception e) {
	    STReport.Error(e);
	}
    }

    private void Button_UpdateActionPerformed(java.awt.event.ActionEvent evt) {
	SetNumBandsToUI(GetNumBandsFromUI());
    }

    private void OutputChanged() {
    }

    /**
     * Number of rows last built, set even when no input raster was available to fill them.
     */
    private int NumBands = 0;
    /**
     * Sized to NumBands; its entries stay null when no input raster exists, which the loop in
     * SetSettingsToUI checks for.
     */
    private JComboBox[] CombBox_SourceBands = null;

    /**
     * 
     * Read number of bands from UI.
     * 
     * @return number of bands.
     * 
     */
    private int GetNumBandsFromUI() {
	// Stays 0 when parsing throws. SetNumBandsToUI then builds no rows.
	int Result = 0;
	try {
	    int Index = ComboBox_NumBands.getSelectedIndex();
	    switch (Index) {
	    case 0: // 1-band
		Result = 1;
		break;
	    case 1: // 3-band
		Result = 3;
		break;
	    // An edited value that matches no list entry gives index -1 and lands here. For example,
	    // typing "5" parses to 5. Typing the full text "3-bands (RGB)" selects index 1 instead.
	    default: {
		String Temp = (String) ComboBox_NumBands.getSelectedItem();
		Result = STStringUtil.ParseInt(Temp, false);
	    }
		break;
	    }
	} catch (Exception e) {
	    STReport.Error(e);
	}
	return (Result);
    }

    /**
     * 
     * Update number of bands.
     * 
     * @param New number of new bands.
     * 
     */
    private void SetNumBandsToUI(int New) {
	try {

	    // Stored before any checks, so the count changes even if no rows can be built.
	    NumBands = New;
	    // Drops the previous rows so a rebuild never stacks old and new combos.
	    jPanel1.removeAll();
	    if (NumBands > 0) {
		CombBox_SourceBands = new JComboBox[NumBands];
		STLayerRaster TheInputLayer = (STLayerRaster) GetInput(0);
		if (TheInputLayer != null) {
		    STRaster TheInputRaster = TheInputLayer.GetRaster();
		    if (TheInputRaster != null) {
			int SourceNumBands = TheInputRaster.GetNumBands();
			if (TheInputRaster.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE) {
			    // Palette rasters get the three RGB names, whatever GetNumBands reports.
			    SourceNumBands = 3; // Palette images are treated as RGB
			}

			// Compute number of source bands.
			int TotalSourceBands = SourceNumBands;
			if (TheInputRaster.HasMask()) {
			    TotalSourceBands++;
			}

			// Setup list source of bands.
			int Index = 0;
			// The list is shared by every row's model. With a mask, position 0 is "Mask" and the
			// bands follow from position 1.
			String[] SourceBands = new String[TotalSourceBands];

			if (TheInputRaster.HasMask()) {
			    SourceBands[Index++] = "Mask";
			}

			switch (SourceNumBands) {
			// Counts other than 1 and 3 get plain numbered names, such as "Input Band 1" to "Input
			// Band 4" for four bands.
			default:
			    for (int i = 0; i < SourceNumBands; i++) {
				SourceBands[Index++] = "Input Band " + (i + 1);

			    }
			    break;
			case 1:
			    SourceBands[Index++] = "Input Gray";
			    break;
			case 3:
			    SourceBands[Index++] = "Input Red";
			    SourceBands[Index++] = "Input Green";
			    SourceBands[Index++] = "Input Blue";
			    break;
			}

			// Configure the bands of the UI.
			int Top = 10;
			for (int i = 0; i < NumBands; i++) {

			    JLabel TempLabel = new JLabel();
			    TempLabel.setText("Band " + Integer.toString(i + 1));
			    TempLabel.setName("Label " + i);
			    jPanel1.add(TempLabel);
			    TempLabel.setBounds(10, Top, 80, 20);

			    CombBox_SourceBands[i] = new JComboBox();
			    CombBox_SourceBands[i].setModel(new javax.swing.DefaultComboBoxModel(SourceBands));
			    CombBox_SourceBands[i].setName("SourceBand1");
			    jPanel1.add(CombBox_SourceBands[i]);

			    // Defaults row i to the i-th input band and repeats the last band once the rows
			    // run past the input. With a mask and three bands, the list is [Mask, Red, Green,
			    // Blue], and four rows select 1, 2, 3, 3. Without a mask, one gray band and three
			    // rows select 0, 0, 0.
			    int SelectedBand = i;
			    if (TheInputRaster.HasMask()) {
				SelectedBand++;
				if (SelectedBand >= SourceNumBands + 1) {
				    SelectedBand = SourceNumBands;
				}
			    } else {
				if (SelectedBand >= SourceNumBands) {
				    SelectedBand = SourceNumBands - 1;
				}
			    }
			    CombBox_SourceBands[i].setSelectedIndex(SelectedBand);

			    CombBox_SourceBands[i].setBounds(90, Top, 220, 22);

			    Top += 30;
			}

			// Rows sit 30 px apart starting at 10, so three rows leave Top at 100 and give a
			// height of 130. The preferred size lets the scroll pane scroll over all rows.
			jPanel1.setBounds(0, 0, 330, Top + 30);
			jPanel1.setPreferredSize(new Dimension(330, Top + 30));
		    }
		}
	    } else {
		// A count of 0 or less collapses the inner panel to zero height.
		jPanel1.setBounds(0, 0, 330, 0);
		jPanel1.setPreferredSize(new Dimension(330, 0));

	    }
	} catch (Exception e) {
	    STReport.Error(e);
	}
    }
    
    @Override
    public void SetSettingsToUI() throws Exception {
	super.SetSettingsToUI();

	STBandCopier TheProcess = (STBandCopier) GetObject();

	int NewNumBands = TheProcess.GetNumBands();

	// The copy-mask flag is restored directly. It is independent of the band rows.
	CopyMaskCheckBox.setSelected (TheProcess.GetCopyMask());

	// Setup IO buttons.
	SetupInputComboBox(0, Input_0);

	// A stored count of 0 leaves the count combo as it is. For other counts, the cases mirror
	// GetNumBandsFromUI: 1 and 3 select the fixed entries, and any other value, such as "5", is
	// set as edited text that is parsed back later.
	if (NewNumBands != 0) {
	    switch (NewNumBands) {
	    default:
		ComboBox_NumBands.setSelectedItem(Integer.toString(NewNumBands));
		break;
	    case 1:
		ComboBox_NumBands.setSelectedIndex(0);
		break;
	    case 3:
		ComboBox_NumBands.setSelectedIndex(1);
		break;
	    }
	}

	SetupOutputLayer(0, Output_0);

	// Setup source band.
	SetNumBandsToUI(NewNumBands);

	// Each row then shows its stored source where its list holds it. With a mask, list index 0 is
	// the mask (source band -1) and band b sits at index b + 1, as GetSettingsFromUI reads them.
	for (int i = 0; (CombBox_SourceBands != null) && (i < NumBands) && (CombBox_SourceBands[i] != null); i++) {
	    int Index = TheProcess.GetSourceBand(i);
	    if (((STLayerRaster) GetInput(0)).GetRaster().HasMask()) {
		Index++;
	    }
	    // A stored choice that falls outside the current list keeps the default pick from
	    // SetNumBandsToUI.
	    if ((Index >= 0) && (Index < CombBox_SourceBands[i].getItemCount())) {
		CombBox_SourceBands[i].setSelectedIndex(Index);
	    }
	}
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
	super.GetSettingsFromUI();

	STBandCopier TheProcess = (STBandCopier) GetObject();

	// Get I/O
	SetInputFromComboBox(0, Input_0);
	// The input must be set first, because GetInput(0) below has to return the layer just chosen
	// so the mask offset matches the rows.
	SetOutput(0, Output_0);

	// Configuration.
	TheProcess.SetNumBands(NumBands);
	TheProcess.SetCopyMask(CopyMaskCheckBox.isSelected());
	
	STLayerRaster TheLayer = (STLayerRaster) GetInput(0);
	STRaster TheRaster = TheLayer.GetRaster();

	int SourceNumBands = TheRaster.GetNumBands();

	int TotalSourceBands = SourceNumBands;
	if (TheRaster.HasMask()) {
	    TotalSourceBands++;
	}

	for (int i = 0; i < NumBands; i++) {
	    // Undoes the list offset: with a mask, picking "Mask" stores -1 and band b at position b +
	    // 1 stores b.
	    int SourceBand = CombBox_SourceBands[i].getSelectedIndex();
	    if (TheRaster.HasMask()) {
		SourceBand--;
	    }
	    TheProcess.SetSourceBand(i, SourceBand);
	}

    }
    
    // Variables declaration - do not modify                     
    private javax.swing.JButton Button_Update;
    private javax.swing.JComboBox ComboBox_NumBands;
    private javax.swing.JCheckBox CopyMaskCheckBox;
    private javax.swing.JComboBox Input_0;
    private javax.swing.JButton Input_0_Browse;
    private javax.swing.JTextField Output_0;
    private javax.swing.JButton Output_0_Browse;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration                   
}
