/*
 * Edits one soil type in a settings panel: SetSettingsToUI copies the object's curve,
 * control-point count, curvature and three numeric properties into the widgets, and
 * GetSettingsFromUI parses the three text fields back into it. The combo box and slider write
 * straight into the curve as the user changes them, then repaint the curve panel, while each text
 * field writes its value when Enter is pressed. The NumBlocks counter is raised while the UI is
 * loaded or a change is applied, which keeps the combo box and slider listeners from writing
 * just-set values back into the curve. initComponents must run before the curve panel is used.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;

public class STSoilTypeEditPanel extends STSettingsPanel 
{
	/**
	 * Re-entry guard: while it is above zero the combo box and slider listeners do nothing.
	 * Setting a Swing widget's value fires its listener at once, so without this guard loading the
	 * UI would push each value straight back into the curve.
	 */
	private int NumBlocks = 0;
	private STCurve TheCurve;  // the curve being edited
	/**
	 * Item index is the control-point count minus 2, so index 0 means 2 points and index 18 means
	 * 20.
	 */
	private javax.swing.JComboBox ComboBox_NumPoints;
	/**
	 * Holds the curvature amount times 200; with the slider's default 0 to 100 range this spans
	 * curvature 0.0 to 0.5.
	 */
	private javax.swing.JSlider CurvatureAmountSlider;
	private javax.swing.JTextField KMaxTextField;
	private javax.swing.JTextField KMinTextField;
	private javax.swing.JTextField PorosityTextField;
	private javax.swing.JPanel Panel_CurveEdit;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JLabel jLabel4;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel6;
	private javax.swing.JLabel jLabel7;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JLabel jLabel9;
    
	protected void CurveChanged()
	{
		// Only repaints; the callers have already made their edit on the curve itself.
		Panel_CurveEdit.repaint();	
	}
	
	/**
	 * Panel_CurveEdit is created as an STPanelCurve in initComponents, so this cast holds; before
	 * initComponents runs it returns null.
	 */
	protected STPanelCurve GetPanelCurveEdit() {return (STPanelCurve)Panel_CurveEdit;}
	
	public void SetSettingsToUI() throws Exception
	{
		// Lets the base panel load its own settings before the soil-type widgets are filled.
		super.SetSettingsToUI();
		// Blocks the combo box and slider listeners while their values are set below.
		NumBlocks++;
		
		STSoilType TheProcess = (STSoilType)GetObject();  // the process we're coming from
		// Kept in a field so the combo box and slider handlers can edit the same curve later.
		TheCurve = TheProcess.GetCurve();  // grab curve for tracking
		
		GetPanelCurveEdit().SetCurve(TheCurve);
		// Example: a curve with 5 control points selects index 3, which shows "5"; a count outside
		// 2 to 20 gives an index that the combo box rejects with IllegalArgumentException.
		ComboBox_NumPoints.setSelectedIndex(TheCurve.GetNumControlPoints()-2); // the min number of controllers is 2, so we have to offset
		
		double CurvatureAmount = TheCurve.GetCurvatureAmount();
		// Scales curvature into slider units, so 0.25 becomes 50; the slider's model clamps
		// anything past its range.
		CurvatureAmountSlider.setValue((int)Math.round(CurvatureAmount*200.0f));
		
		KMaxTextField.setText(Double.toString(TheProcess.GetKMaxInMetersPerDay()));
		KMinTextField.setText(Double.toString(TheProcess.GetKMinInMetersPerDay()));
		PorosityTextField.setText(Double.toString(TheProcess.GetPorosity()));
		
		// Re-enables the listeners only after every widget holds the loaded value.
		NumBlocks--;
	}
	public void GetSettingsFromUI() throws Exception
	{
		super.GetSettingsFromUI();
		STSoilType TheProcess = (STSoilType)GetObject();  // the process we're coming from

		// Fields are applied in order, so if a later field fails to parse, the
		// NumberFormatException reaches the caller after the earlier values have already been set.
		TheProcess.SetKMaxInMetersPerDay(Double.parseDouble(KMaxTextField.getText())); // double parsing could fail
		TheProcess.SetKMinInMetersPerDay(Double.parseDouble(KMinTextField.getText()));
		TheProcess.SetPorosity(Double.parseDouble(PorosityTextField.getText()));
	}

	/**
	 * initComponents must come first because it creates the curve panel; the first control point
	 * is then pinned to the bottom corner and the last to the top corner.
	 */
	public STSoilTypeEditPanel() 
	{
		initComponents();
		GetPanelCurveEdit().SetFirstPointPosition(STPanelCurve.POINT_POSITION.BOTTOM_CORNER);
		GetPanelCurveEdit().SetLastPointPosition(STPanelCurve.POINT_POSITION.TOP_CORNER);
	}

	public void SetMinMax(double NewMinMax[])
	{
		GetPanelCurveEdit().SetMinMax(NewMinMax);
	}
	
	public void HideAdvanced()
	{
		// Moves the point-count combo box from beside the slider up to the top row.
		ComboBox_NumPoints.setBounds(370,10, 100,20);
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents()
	{
        // Every widget is placed with absolute setBounds coordinates, and label texts come from
        // the Bundle resource, whose getString throws MissingResourceException for a missing key.
        Panel_CurveEdit = new STPanelCurve();
        ComboBox_NumPoints = new javax.swing.JComboBox<>();
        CurvatureAmountSlider = new javax.swing.JSlider();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        KMaxTextField = new javax.swing.JTextField();
        KMinTextField = new javax.swing.JTextField();
        PorosityTextField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();

        setBorder(javax.swing.BorderFactory.createEtchedBorder());

        Panel_CurveEdit.setBackground(new java.awt.Color(255, 255, 255));
        Panel_CurveEdit.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        // A null layout lets anything added to the curve panel keep its own bounds.
        Panel_CurveEdit.setLayout(null);
        add(Panel_CurveEdit);
        Panel_CurveEdit.setBounds(50, 80, 390, 250);

        // Entries run from 2 to 20 in order, matching the offset of 2 used when the index is read
        // and written.
        ComboBox_NumPoints.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }));
        // Fires on user selection and on setSelectedIndex calls alike, which is why the handler
        // checks NumBlocks.
        ComboBox_NumPoints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboBox_NumPointsActionPerformed(evt);
            }
        });
        add(ComboBox_NumPoints);
        ComboBox_NumPoints.setBounds(340, 50, 100, 20);

        CurvatureAmountSlider.setName("CurvatureAmountSlider");
        CurvatureAmountSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                CurvatureAmountSliderStateChanged(evt);
            }
        });
        add(CurvatureAmountSlider);
        CurvatureAmountSlider.setBounds(110, 50, 130, 26);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/StreamFlow/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STSoilTypeEditPanel.jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(50, 50, 60, 20);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STSoilTypeEditPanel.jLabel2.text")); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(240, 50, 100, 20);

        KMaxTextField.setText(bundle.getString("STSoilTypeEditPanel.KMaxTextField.text")); // NOI18N
        KMaxTextField.setName("KMaxTextField"); // NOI18N
        // The action fires when Enter is pressed in the field, applying KMax at once.
        KMaxTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KMaxTextFieldActionPerformed(evt);
            }
        });
        KMaxTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                KMaxTextFieldKeyReleased(evt);
            }
        });
        add(KMaxTextField);
        KMaxTextField.setBounds(450, 80, 220, 30);

        KMinTextField.setText(bundle.getString("STSoilTypeEditPanel.KMinTextField.text")); // NOI18N
        KMinTextField.setName("KMinTextField"); // NOI18N
        KMinTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                KMinTextFieldActionPerformed(evt);
            }
        });
        KMinTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                KMinTextFieldKeyReleased(evt);
            }
            public void keyTyped(java.awt.event.KeyEvent evt) {
                KMinTextFieldKeyTyped(evt);
            }
        });
        add(KMinTextField);
        KMinTextField.setBounds(450, 300, 220, 30);

        PorosityTextField.setText(bundle.getString("STSoilTypeEditPanel.PorosityTextField.text")); // NOI18N
        PorosityTextField.setName("PorosityTextField"); // NOI18N
        PorosityTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                PorosityTextFieldActionPerformed(evt);
            }
        });
        PorosityTextField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                PorosityTextFieldKeyReleased(evt);
            }
        });
        add(PorosityTextField);
        PorosityTextField.setBounds(350, 340, 170, 30);

        jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel3.setText(bundle.getString("STSoilTypeEditPanel.jLabel3.text")); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(330, 370, 120, 30);

        jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel5.setText(bundle.getString("STSoilTypeEditPanel.jLabel5.text")); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        add(jLabel5);
        jLabel5.setBounds(450, 270, 70, 30);

        jLabel6.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel6.setText(bundle.getString("STSoilTypeEditPanel.jLabel6.text")); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(180, 340, 120, 30);

        jLabel7.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel7.setText(bundle.getString("STSoilTypeEditPanel.jLabel7.text")); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N
        add(jLabel7);
        jLabel7.setBounds(450, 110, 70, 30);

        jLabel8.setText(bundle.getString("STSoilTypeEditPanel.jLabel8.text")); // NOI18N
        jLabel8.setName("jLabel8"); // NOI18N
        add(jLabel8);
        jLabel8.setBounds(450, 190, 80, 20);

        jLabel9.setText(bundle.getString("STSoilTypeEditPanel.jLabel9.text")); // NOI18N
        jLabel9.setName("jLabel9"); // NOI18N
        add(jLabel9);
        jLabel9.setBounds(50, 330, 50, 20);

        jLabel4.setText(bundle.getString("STSoilTypeEditPanel.jLabel4.text")); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        add(jLabel4);
        jLabel4.setBounds(20, 10, 360, 20);
    }

	private void ComboBox_NumPointsActionPerformed	(java.awt.event.ActionEvent evt) 
	{
		// Skipped while NumBlocks is raised, so a selection made by SetSettingsToUI does not
		// rewrite the curve.
		if (NumBlocks==0)
		{	
			// Raised while applying, so any event that the change triggers is ignored.
			NumBlocks++;
			TheCurve.SetNumControlPoints(ComboBox_NumPoints.getSelectedIndex()+2);  // min is 2 control points so we must add two to offset the index
			CurveChanged();
			NumBlocks--;
		}	
	}
						     

	private void CurvatureAmountSliderStateChanged(javax.swing.event.ChangeEvent evt)
	{
		// Runs on every slider movement, including during a drag, so the curve updates live.
		if (NumBlocks==0)
		{
			NumBlocks++;
			// Inverse of the scaling in SetSettingsToUI: a slider value of 50 gives 0.25.
			double CurvatureAmount = (double)CurvatureAmountSlider.getValue() / 200.0;
			TheCurve.SetCurvatureAmount(CurvatureAmount);
			CurveChanged();
			NumBlocks--;
		}
	}                                                          

	private void KMaxTextFieldKeyReleased	(java.awt.event.KeyEvent evt) 
	{   
	}
						     

	private void KMaxTextFieldActionPerformed(java.awt.event.ActionEvent evt) 
	{
		try 
		{
			STSoilType TheProcess = (STSoilType)GetObject();
			// Text that is not a number makes parseDouble throw, so the setter is skipped and the
			// error is reported, while the field keeps the typed text.
			TheProcess.SetKMaxInMetersPerDay(Double.parseDouble(KMaxTextField.getText()));
		} 
		catch (Exception e) 
		{
			STReport.Error("Sorry, the KMax must be a number greater than 0");
		}
	}

	private void KMinTextFieldKeyTyped(java.awt.event.KeyEvent evt) 
	{   
	}
						     

	private void KMinTextFieldKeyReleased	(java.awt.event.KeyEvent evt) 
	{
	}

	private void PorosityTextFieldKeyReleased(java.awt.event.KeyEvent evt) 
	{
	}
						     

	private void KMinTextFieldActionPerformed(java.awt.event.ActionEvent evt) 
	{
		try 
		{
			STSoilType TheProcess = (STSoilType)GetObject();
			// Same handling as KMax: a parse failure skips the setter and reports the error.
			TheProcess.SetKMinInMetersPerDay(Double.parseDouble(KMinTextField.getText()));
		} 
		catch (Exception e) 
		{
			STReport.Error("Sorry, the KMin must be a number greater than 0");
		}
	}

	private void PorosityTextFieldActionPerformed(java.awt.event.ActionEvent evt) 
	{
		try 
		{
			STSoilType TheProcess = (STSoilType)GetObject();
			// Same handling as KMax, for porosity.
			TheProcess.SetPorosity(Double.parseDouble(PorosityTextField.getText()));
		} 
		catch (Exception e) 
		{
			STReport.Error("Sorry, the Porosity must be a number greater than 0");
		}
	}

}
