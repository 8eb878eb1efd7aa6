/*
 * Builds a Swing settings panel that copies values between the STPyramid held by the STToPyramid
 * from GetObject() and a set of text fields, a checkbox and a layer combo box. SetSettingsToUI
 * fills the editable fields and then refreshes the disabled readouts through UpdateStatsToUI and
 * UpdateMaxStepsToUI. GetSettingsFromUI parses the fields back into the pyramid, selecting the
 * input layer first because the base tile width and top zoom level are set against that layer.
 * Three button handlers recompute the zoom level, apply the top zoom level or apply the max steps,
 * then refresh the readouts. All guarded methods share the NumUpdateBlocks counter, and each skips
 * its work while another copy is in progress.
 */
package com.ZalviVik.Pyramid;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STProcessPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Layout is absolute: every child gets fixed bounds in initComponents, and the sub-panels use a
 * null layout. From top to bottom it shows the layer row, tile size settings, zoom statistics, max
 * steps settings and the output file field.
 */
public class STPyramidPanel extends STProcessPanel 
{
	/**
	 * Each guarded method checks for zero, increments on entry and decrements before leaving, so a
	 * guarded method reached while another is running does nothing. A method that forgets the
	 * decrement leaves every guarded method blocked for the life of the panel.
	 */
	private int NumUpdateBlocks = 0;			// guard against re-entrant UI updates while
												// settings are being copied

	private JButton Button_Operand1_Browse;
	/**
	 * Its handler reads TopZoomLevelTextField and applies the top zoom level to the pyramid.
	 */
	private JButton SetTopZoomLevelButton;

    /**
     * Despite the name, its handler reads MaxStepsTextField and applies only the max steps value.
     */
    private JButton SetTopZoomLevelButton1;
    /**
     * Its handler asks the pyramid to compute the top zoom level from the selected layer.
     */
    private JButton HighestRes_Calculate;

    private JCheckBox CreateAllTilesCheckbox;

    private JComboBox ComboBox_Layer;

    private JTextField BaseTileRefWidthTextField;
    private JTextField FirstColumnTextField;
    private JTextField FirstRowTextField;
    /**
     * MaxColumnsTextField and MaxRowsTextField are disabled readouts written only by
     * UpdateMaxStepsToUI.
     */
    private JTextField MaxColumnsTextField;
    private JTextField MaxRowsTextField;
	private JTextField MaxStepsTextField;
    private JTextField NumColumnsTextField;
    private JTextField NumRowsTextField;
    /**
     * Holds the output file name that GetSettingsFromUI passes to SetOutput for output slot 0.
     */
    private JTextField Output_0;
    private JTextField TileWidthInPixelsTextField;
    private JTextField ToleranceFactorField;
    private JTextField TopTileRefWidthTextField;
    private JTextField TopZoomLevelTextField;

    private JLabel jLabel1;
    private JLabel jLabel16;
    private JLabel jLabel18;
    private JLabel jLabel2;
    private JLabel jLabel21;
    private JLabel jLabel22;
    private JLabel jLabel3;
    private JLabel jLabel37;
    private JLabel jLabel39;
    private JLabel jLabel4;
    private JLabel jLabel40;
    private JLabel jLabel41;
    private JLabel jLabel42;
    private JLabel jLabel43;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;

    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;

	/**
	 * Writes the pyramid's derived statistics (top tile reference width, first column and row,
	 * column and row counts) into the disabled fields. Callers must release their own block first,
	 * or this method sees a nonzero counter and skips everything.
	 */
	private void UpdateStatsToUI() throws Exception
	{
		STToPyramid TheProcess = (STToPyramid)GetObject();

		if(NumUpdateBlocks == 0)
		{
			NumUpdateBlocks++;
			
			// The values are read from the pyramid as it is now, so the readouts are only current
			// after the pyramid has been updated by a setter or ComputeZoomLevel.
			STPyramid ThePyramid = TheProcess.GetPyramid();

			TopTileRefWidthTextField.setText
				(Double.toString(ThePyramid.GetTopZoomLevelTileRefWidth()));

			FirstColumnTextField.setText
				(Integer.toString(ThePyramid.GetMinColumn()));

			NumColumnsTextField.setText
				(Integer.toString(ThePyramid.GetNumColumns()));

			FirstRowTextField.setText
				(Integer.toString(ThePyramid.GetMinRow()));


			NumRowsTextField.setText(Integer.toString(ThePyramid.GetNumRows()));

			NumUpdateBlocks--;
		}	// End UI update if
	}	// End UpdateStatsToUI()

		// Compute the max columns,rows = columns,rows*2^(MaxSteps-1)
	private void UpdateMaxStepsToUI()
	{
		STToPyramid TheProcess = (STToPyramid)GetObject();
		STPyramid ThePyramid = TheProcess.GetPyramid();

		int NumColumns = ThePyramid.GetNumColumns();
		int NumRows = ThePyramid.GetNumRows();

		int MaxSteps = ThePyramid.GetMaxSteps();

		// The power is computed as a double, so large step counts do not overflow int. A MaxSteps
		// of 0 gives 0.5 and halves the counts, and results of 10^7 or more print in E notation
		// from Double.toString.
		double Power = Math.pow(2.0, (MaxSteps-1) );

		double MaxColumns = NumColumns * Power;
		double MaxRows = NumRows * Power;

		MaxColumnsTextField.setText(Double.toString(MaxColumns) );
		MaxRowsTextField.setText(Double.toString(MaxRows) );
	}	// End UpdateMaxStepsToUI()

	/** Copy settings from program to ui.
	 */	
	@Override
	public void SetSettingsToUI() throws Exception
	{
		// The base class copies its own settings before the pyramid-specific fields are filled.
		super.SetSettingsToUI();

		STToPyramid TheProcess = (STToPyramid)GetObject();
		STPyramid ThePyramid = TheProcess.GetPyramid();

		if(NumUpdateBlocks == 0)
		{
			NumUpdateBlocks++;

			// Prepares the layer combo box for input slot 0 before the numeric fields are written.
			SetupInputComboBox(0, ComboBox_Layer);

			BaseTileRefWidthTextField.setText
				(Double.toString(ThePyramid.GetBaseTileRefWidth()));

			TileWidthInPixelsTextField.setText
				(Integer.toString(ThePyramid.GetTileWidthInPixels()));

            TopZoomLevelTextField.setText
                (Integer.toString(ThePyramid.GetTopZoomLevel()));

            MaxStepsTextField.setText
                (Integer.toString(ThePyramid.GetMaxSteps() ) );


			ToleranceFactorField.setText
				(Double.toString(ThePyramid.GetToleranceFactor() ) );

			CreateAllTilesCheckbox.setSelected(ThePyramid.GetCreateAllTiles() );

			// The block is released before the readout refresh because UpdateStatsToUI checks the
			// same counter and would otherwise skip its update.
			NumUpdateBlocks--;

				// Update statistics readouts
			UpdateStatsToUI();

			UpdateMaxStepsToUI();

		}	// End UI update if
	}	// End SetSettingsToUI()

	/** Copy settings from ui
	 */
	@Override
	public void GetSettingsFromUI() throws Exception
	{
		// The base class reads its own settings first, and that happens even when this method's
		// guard later skips the pyramid fields.
		super.GetSettingsFromUI();

        STToPyramid TheProcess = (STToPyramid)GetObject();

		if(NumUpdateBlocks == 0)
		{
			NumUpdateBlocks++;

			// The finally block releases the counter even when a parse throws
			// NumberFormatException. The exception still reaches the caller, and setters that
			// already ran keep their new values, so a bad field can leave the pyramid partly
			// updated.
			try
			{
					// Do this first, this sets "Input(0)"
				SetInputFromComboBox(0, ComboBox_Layer);
				STPyramid ThePyramid = TheProcess.GetPyramid();

				// The layer is read only after SetInputFromComboBox, so both layer-dependent
				// setters below use the current combo box choice.
				STLayer TheLayer = (STLayer)GetInput(0);
				// Empty or non-numeric text makes parseDouble throw before anything from this
				// field is applied.
				ThePyramid.SetBaseTileRefWidth
					(Double.parseDouble(BaseTileRefWidthTextField.getText()),
					 TheLayer);

				String TheText = TileWidthInPixelsTextField.getText();
				int TheInt = Integer.parseInt(TheText);
				ThePyramid.SetTileWidthInPixels(TheInt);

	            // Integer.parseInt rejects decimals such as "3.0", as well as blanks and
	            // surrounding spaces.
	            ThePyramid.SetMaxSteps(Integer.parseInt(MaxStepsTextField.getText() ) );

				ThePyramid.SetToleranceFactor
					(Double.parseDouble(ToleranceFactorField.getText() ) );

				String Temp = TopZoomLevelTextField.getText();
				int TopZoomLevel = Integer.parseInt(Temp);
				// The top zoom level is applied against the same layer as the base tile width.
				ThePyramid.SetTopZoomLevel(TopZoomLevel, TheLayer);

				ThePyramid.SetCreateAllTiles(CreateAllTilesCheckbox.isSelected() );

		    	// The output is set last, so it is skipped whenever an earlier field fails to
		    	// parse.
		    	SetOutput(0, Output_0);		// Set from filename field
			}
			finally
			{
				NumUpdateBlocks--;
			}

		}	// End UI update if
	}	// End GetSettingsFromUI()

    /**
     * Creates new form STPyramidPanel
     */
    public STPyramidPanel()
    {
        // Construction only builds the components, and the fields show bundle defaults or nothing
        // until SetSettingsToUI is called.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel9 = new JLabel();
        ComboBox_Layer = new JComboBox<>();
        Button_Operand1_Browse = new JButton();
        jPanel1 = new JPanel();
        jLabel18 = new JLabel();
        MaxStepsTextField = new JTextField();
        SetTopZoomLevelButton1 = new JButton();
        jLabel21 = new JLabel();
        MaxRowsTextField = new JTextField();
        jLabel43 = new JLabel();
        MaxColumnsTextField = new JTextField();
        jLabel42 = new JLabel();
        jLabel4 = new JLabel();
        ToleranceFactorField = new JTextField();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        jLabel5 = new JLabel();
        jLabel8 = new JLabel();
        TopZoomLevelTextField = new JTextField();
        jLabel16 = new JLabel();
        HighestRes_Calculate = new JButton();
        SetTopZoomLevelButton = new JButton();
        FirstColumnTextField = new JTextField();
        jLabel37 = new JLabel();
        jLabel39 = new JLabel();
        NumColumnsTextField = new JTextField();
        FirstRowTextField = new JTextField();
        jLabel40 = new JLabel();
        jLabel41 = new JLabel();
        NumRowsTextField = new JTextField();
        jLabel22 = new JLabel();
        TopTileRefWidthTextField = new JTextField();
        jLabel3 = new JLabel();
        Output_0 = new JTextField();
        jPanel2 = new JPanel();
        BaseTileRefWidthTextField = new JTextField();
        jLabel7 = new JLabel();
        jLabel6 = new JLabel();
        TileWidthInPixelsTextField = new JTextField();
        CreateAllTilesCheckbox = new JCheckBox();

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        // Labels come from two bundles, this one in the RasterTransform package and bundle1 in the
        // Pyramid package, so a key must exist in the bundle its line names or getString throws
        // MissingResourceException.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STPyramidPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(20, 470, 60, 20);

        jLabel9.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel9.setText(bundle.getString("STPyramidPanel.jLabel9.text")); // NOI18N
        add(jLabel9);
        jLabel9.setBounds(10, 20, 60, 20);

        ComboBox_Layer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ComboBox_LayerActionPerformed(evt);
            }
        });
        add(ComboBox_Layer);
        ComboBox_Layer.setBounds(70, 20, 430, 22);

        // The icon is loaded from the classpath, and a missing resource makes getResource return
        // null before the icon is built.
        Button_Operand1_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
        Button_Operand1_Browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Button_Operand1_BrowseActionPerformed(evt);
            }
        });
        add(Button_Operand1_Browse);
        Button_Operand1_Browse.setBounds(510, 10, 30, 30);

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        // With a null layout, the setBounds calls below alone decide where each child of this
        // panel appears.
        jPanel1.setLayout(null);

        jLabel18.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel18.setText(bundle.getString("STPyramidPanel.jLabel18.text")); // NOI18N
        jPanel1.add(jLabel18);
        jLabel18.setBounds(90, 30, 90, 20);

        ResourceBundle bundle1 = ResourceBundle.getBundle("com/ZalviVik/Pyramid/Bundle"); // NOI18N
        // This initial text is a placeholder that SetSettingsToUI replaces with the pyramid's max
        // steps.
        MaxStepsTextField.setText(bundle1.getString("STPyramidPanel.MaxStepsTextField.text")); // NOI18N
        MaxStepsTextField.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent evt) {
                MaxStepsTextFieldKeyTyped(evt);
            }
        });
        jPanel1.add(MaxStepsTextField);
        MaxStepsTextField.setBounds(180, 30, 160, 20);

        SetTopZoomLevelButton1.setText(bundle1.getString("STPyramidPanel.SetTopZoomLevelButton1.text")); // NOI18N
        SetTopZoomLevelButton1.setName("SetTopZoomLevelButton1"); // NOI18N
        SetTopZoomLevelButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetTopZoomLevelButton1ActionPerformed(evt);
            }
        });
        jPanel1.add(SetTopZoomLevelButton1);
        SetTopZoomLevelButton1.setBounds(350, 30, 70, 20);

        jLabel21.setText(bundle.getString("STPyramidPanel.jLabel21.text")); // NOI18N
        jPanel1.add(jLabel21);
        jLabel21.setBounds(10, 10, 100, 20);

        // Disabled fields show values computed by this panel and are never read back by
        // GetSettingsFromUI.
        MaxRowsTextField.setEnabled(false);
        MaxRowsTextField.setName("MaxRowsTextField"); // NOI18N
        jPanel1.add(MaxRowsTextField);
        MaxRowsTextField.setBounds(430, 70, 70, 22);

        jLabel43.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel43.setText(bundle1.getString("STPyramidPanel.jLabel43.text")); // NOI18N
        jLabel43.setName("jLabel43"); // NOI18N
        jPanel1.add(jLabel43);
        jLabel43.setBounds(310, 70, 120, 20);

        MaxColumnsTextField.setEnabled(false);
        MaxColumnsTextField.setName("MaxColumnsTextField"); // NOI18N
        jPanel1.add(MaxColumnsTextField);
        MaxColumnsTextField.setBounds(190, 70, 70, 22);

        jLabel42.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel42.setText(bundle1.getString("STPyramidPanel.jLabel42.text")); // NOI18N
        jLabel42.setName("jLabel42"); // NOI18N
        jPanel1.add(jLabel42);
        jLabel42.setBounds(70, 70, 120, 20);

        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText(bundle1.getString("STPyramidPanel.jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        jPanel1.add(jLabel4);
        jLabel4.setBounds(70, 100, 100, 20);

        ToleranceFactorField.setName("ToleranceFactorField"); // NOI18N
        jPanel1.add(ToleranceFactorField);
        ToleranceFactorField.setBounds(190, 100, 70, 22);

        add(jPanel1);
        jPanel1.setBounds(10, 320, 610, 140);

        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        jPanel3.setLayout(null);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STPyramidPanel.jLabel2.text")); // NOI18N
        jPanel3.add(jLabel2);
        jLabel2.setBounds(70, 30, 120, 20);
        jPanel3.add(jLabel5);
        jLabel5.setBounds(540, 100, 0, 20);
        jPanel3.add(jLabel8);
        jLabel8.setBounds(540, 70, 0, 20);

        jPanel3.add(TopZoomLevelTextField);
        TopZoomLevelTextField.setBounds(190, 30, 130, 22);
        jPanel3.add(jLabel16);
        jLabel16.setBounds(100, 20, 0, 20);

        HighestRes_Calculate.setText(bundle.getString("STPyramidPanel.HighestRes_Calculate.text")); // NOI18N
        HighestRes_Calculate.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                HighestRes_CalculateActionPerformed(evt);
            }
        });
        jPanel3.add(HighestRes_Calculate);
        HighestRes_Calculate.setBounds(330, 30, 80, 20);

        SetTopZoomLevelButton.setText(bundle1.getString("STPyramidPanel.SetTopZoomLevelButton.text")); // NOI18N
        SetTopZoomLevelButton.setName("SetTopZoomLevelButton"); // NOI18N
        SetTopZoomLevelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SetTopZoomLevelButtonActionPerformed(evt);
            }
        });
        jPanel3.add(SetTopZoomLevelButton);
        SetTopZoomLevelButton.setBounds(420, 30, 70, 20);

        // The first column and row, the counts and the top tile width are outputs of the pyramid,
        // so their fields are disabled.
        FirstColumnTextField.setEnabled(false);
        jPanel3.add(FirstColumnTextField);
        FirstColumnTextField.setBounds(190, 110, 70, 22);

        jLabel37.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel37.setText(bundle.getString("STPyramidPanel.jLabel37.text")); // NOI18N
        jPanel3.add(jLabel37);
        jLabel37.setBounds(40, 110, 150, 20);

        jLabel39.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel39.setText(bundle1.getString("STPyramidPanel.jLabel39.text")); // NOI18N
        jLabel39.setName("jLabel39"); // NOI18N
        jPanel3.add(jLabel39);
        jLabel39.setBounds(40, 140, 150, 20);

        NumColumnsTextField.setEnabled(false);
        NumColumnsTextField.setName("NumColumnsTextField"); // NOI18N
        jPanel3.add(NumColumnsTextField);
        NumColumnsTextField.setBounds(190, 140, 70, 22);

        FirstRowTextField.setEnabled(false);
        FirstRowTextField.setName("FirstRowTextField"); // NOI18N
        jPanel3.add(FirstRowTextField);
        FirstRowTextField.setBounds(430, 110, 70, 20);

        jLabel40.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel40.setText(bundle1.getString("STPyramidPanel.jLabel40.text")); // NOI18N
        jLabel40.setName("jLabel40"); // NOI18N
        jPanel3.add(jLabel40);
        jLabel40.setBounds(310, 110, 120, 20);

        jLabel41.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel41.setText(bundle1.getString("STPyramidPanel.jLabel41.text")); // NOI18N
        jLabel41.setName("jLabel41"); // NOI18N
        jPanel3.add(jLabel41);
        jLabel41.setBounds(310, 140, 120, 20);

        NumRowsTextField.setEnabled(false);
        NumRowsTextField.setName("NumRowsTextField"); // NOI18N
        jPanel3.add(NumRowsTextField);
        NumRowsTextField.setBounds(430, 140, 70, 20);

        jLabel22.setText(bundle1.getString("STPyramidPanel.jLabel22.text")); // NOI18N
        jLabel22.setName("jLabel22"); // NOI18N
        jPanel3.add(jLabel22);
        jLabel22.setBounds(20, 10, 60, 20);

        TopTileRefWidthTextField.setEnabled(false);
        jPanel3.add(TopTileRefWidthTextField);
        TopTileRefWidthTextField.setBounds(190, 70, 70, 20);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText(bundle.getString("STPyramidPanel.jLabel3.text")); // NOI18N
        jPanel3.add(jLabel3);
        jLabel3.setBounds(30, 70, 160, 20);

        add(jPanel3);
        jPanel3.setBounds(10, 150, 610, 190);

        add(Output_0);
        Output_0.setBounds(80, 470, 430, 22);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(null);

        BaseTileRefWidthTextField.setName("BaseTileRefWidthTextField"); // NOI18N
        jPanel2.add(BaseTileRefWidthTextField);
        BaseTileRefWidthTextField.setBounds(210, 10, 70, 22);

        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel7.setText(bundle1.getString("STPyramidPanel.jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        jPanel2.add(jLabel7);
        jLabel7.setBounds(50, 10, 160, 20);

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText(bundle1.getString("STPyramidPanel.jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        jPanel2.add(jLabel6);
        jLabel6.setBounds(310, 10, 110, 20);

        TileWidthInPixelsTextField.setName("TileWidthInPixelsTextField"); // NOI18N
        jPanel2.add(TileWidthInPixelsTextField);
        TileWidthInPixelsTextField.setBounds(420, 10, 130, 22);

        CreateAllTilesCheckbox.setText(bundle1.getString("STPyramidPanel.CreateAllTilesCheckbox.text")); // NOI18N
        CreateAllTilesCheckbox.setName("CreateAllTilesCheckbox"); // NOI18N
        jPanel2.add(CreateAllTilesCheckbox);
        CreateAllTilesCheckbox.setBounds(60, 40, 230, 20);

        add(jPanel2);
        jPanel2.setBounds(10, 70, 610, 70);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Choosing a layer does not change the pyramid by itself. The choice takes effect when
     * GetSettingsFromUI or the zoom-level button reads it through SetInputFromComboBox.
     */
    private void ComboBox_LayerActionPerformed(ActionEvent evt)//GEN-FIRST:event_ComboBox_LayerActionPerformed
    {//GEN-HEADEREND:event_ComboBox_LayerActionPerformed
		if(NumUpdateBlocks == 0)
		{
			NumUpdateBlocks++;

			NumUpdateBlocks--;
		}
    }//GEN-LAST:event_ComboBox_LayerActionPerformed

    private void Button_Operand1_BrowseActionPerformed(ActionEvent evt)//GEN-FIRST:event_Button_Operand1_BrowseActionPerformed
    {//GEN-HEADEREND:event_Button_Operand1_BrowseActionPerformed
    	// Opens a load dialog whose result is tied to the layer combo box.
    	Browse(ComboBox_Layer, STIO.MODE.LOAD);
    }//GEN-LAST:event_Button_Operand1_BrowseActionPerformed

    /**
     * Only the layer selection is read here, and the other fields are not. Unapplied edits to tile
     * width or other settings therefore do not take part in ComputeZoomLevel.
     */
    private void HighestRes_CalculateActionPerformed(ActionEvent evt)//GEN-FIRST:event_HighestRes_CalculateActionPerformed
    {//GEN-HEADEREND:event_HighestRes_CalculateActionPerformed
    	try {

			if(NumUpdateBlocks == 0)
			{
				NumUpdateBlocks++;
				try
				{
					SetInputFromComboBox(0, ComboBox_Layer);
					STLayer TheLayer = (STLayer)GetInput(0);
	   			  	STToPyramid TheProcess = (STToPyramid)GetObject();
					STPyramid ThePyramid = TheProcess.GetPyramid();
					// The pyramid computes its top zoom level from the layer, and the result is
					// then shown in the editable field so the user can adjust it.
					ThePyramid.ComputeZoomLevel(TheLayer);

					int TopZoomLevel = ThePyramid.GetTopZoomLevel();
					String Temp = Integer.toString(TopZoomLevel);
			        TopZoomLevelTextField.setText(Temp);
				}
				finally
				{
					// The block is released before the readout refresh, for the same reason as in
					// SetSettingsToUI.
					NumUpdateBlocks--;
				}

					// Update statistics readouts
				UpdateStatsToUI();
				UpdateMaxStepsToUI();
			}	// End UI update if
		} catch (Exception e) {
			STReport.Error(e);
		}
    }//GEN-LAST:event_HighestRes_CalculateActionPerformed

    /**
     * Typing in the field only toggles the counter. The new value reaches the pyramid through the
     * max steps button or GetSettingsFromUI.
     */
    private void MaxStepsTextFieldKeyTyped(KeyEvent evt)//GEN-FIRST:event_MaxStepsTextFieldKeyTyped
    {//GEN-HEADEREND:event_MaxStepsTextFieldKeyTyped
		if(NumUpdateBlocks == 0)
		{
			NumUpdateBlocks++;

			NumUpdateBlocks--;
		}
    }//GEN-LAST:event_MaxStepsTextFieldKeyTyped

    /**
     * This handler applies the typed top zoom level and refreshes both readout groups.
     */
    private void SetTopZoomLevelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_SetTopZoomLevelButtonActionPerformed
    {//GEN-HEADEREND:event_SetTopZoomLevelButtonActionPerformed
    	try
    	{
			if(NumUpdateBlocks == 0)
			{
					// Grab from text field
				this.GetSettingsFromUI();

				NumUpdateBlocks++;
				try
				{
					String Temp = TopZoomLevelTextField.getText();
					// A non-integer entry throws here, and the catch below reports it.
					int TopZoomLevel = Integer.parseInt(Temp);
					STLayer TheLayer = (STLayer)GetInput(0);
					STToPyramid TheProcess = (STToPyramid)GetObject();
					STPyramid ThePyramid = TheProcess.GetPyramid();
					ThePyramid.SetTopZoomLevel(TopZoomLevel, TheLayer);
				}
				finally
				{
					NumUpdateBlocks--;
				}

					// Update statistics readouts
				UpdateStatsToUI();
				UpdateMaxStepsToUI();
			}
    	}
    	catch (Exception e)
    	{
    		STReport.Error(e);
    	}

    }//GEN-LAST:event_SetTopZoomLevelButtonActionPerformed

    /**
     * This handler sets only the max steps value, leaving tile widths and zoom level as they are.
     */
    private void SetTopZoomLevelButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_SetTopZoomLevelButton1ActionPerformed
    {//GEN-HEADEREND:event_SetTopZoomLevelButton1ActionPerformed
    	try
    	{
			if(NumUpdateBlocks == 0)
			{
				NumUpdateBlocks++;
				try
				{
					// Example: changing the field from 3 to 4 with 4 columns doubles the max
					// columns readout from 16.0 to 32.0.
					String Temp = MaxStepsTextField.getText();
					int MaxSteps = Integer.parseInt(Temp);

				    STToPyramid TheProcess = (STToPyramid)GetObject();
					STPyramid ThePyramid = TheProcess.GetPyramid();
					ThePyramid.SetMaxSteps(MaxSteps);
				}
				finally
				{
					NumUpdateBlocks--;
				}

					// Update statistics readouts
					// Because adding or subtracting a step level
					// doubles/halves the max columns and rows, might as well write
					// that to the UI as well
				UpdateMaxStepsToUI();
			}
    	}
    	catch (Exception e)
    	{
    		// A parse failure is reported here, and the pyramid keeps its previous max steps.
    		STReport.Error(e);
    	}

    }//GEN-LAST:event_SetTopZoomLevelButton1ActionPerformed
}
