/*
 * Swing panel that edits the SAI growth settings of the STCoverType returned by GetObject: a curve
 * shown in an STPanelCurve, its number of control points and curvature, plus the SAI maximum and
 * the years to reach it. SetSettingsToUI copies the cover type's curve and values into the
 * controls, and GetSettingsFromUI writes back only the two text fields. Curve edits from the combo
 * box and slider go straight into the curve from GetSAIGrowthCurve as they happen. The NumBlocks
 * counter stops listeners fired by SetSettingsToUI from writing those same values back into the
 * curve.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STSettingsPanel;

public class STCoverTypeSAIGrowthPanel extends STSettingsPanel {

    /**
     * Called by both curve listeners after they change TheCurve, so that the editor redraws with
     * the new points or curvature.
     */
    protected void CurveChanged() {
        Panel_CurveEdit.repaint();
    }

    /**
     * Panel_CurveEdit is declared as a JPanel but initComponents always creates an STPanelCurve,
     * so this cast holds once the constructor has run.
     */
    protected STPanelCurve GetPanelCurveEdit() {
        return (STPanelCurve) Panel_CurveEdit;
    }

    /**
     * Fills the controls from the cover type and hands its curve to the editor, so later slider
     * and combo box edits act on that curve.
     */
    @Override
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
        // Raising NumBlocks makes the listeners fired by setSelectedIndex and setValue below
        // return at once instead of changing the curve. The counter is lowered at the end.
        NumBlocks++;
        STCoverType TheProcess = (STCoverType) GetObject();
        TheCurve = TheProcess.GetSAIGrowthCurve();
        GetPanelCurveEdit().SetCurve(TheCurve);
        // The combo box entries start at "2", so the index is the point count minus 2; for
        // example, 5 control points select index 3, which shows "5".
        ComboBox_NumPoints.setSelectedIndex(TheCurve.GetNumControlPoints() - 2);
        double CurvatureAmount = TheCurve.GetCurvatureAmount();
        // The slider holds the curvature times 200, rounded. For example, 0.25 becomes 50. With a
        // JSlider's default range of 0 to 100, this covers curvature amounts from 0 to 0.5.
        CurvatureAmountSlider.setValue((int) Math.round(CurvatureAmount * 200.0));
        SAIMaxControl.setText(Double.toString(TheProcess.GetSAIMax()));
        SAIMaxYearsControl.setText(Double.toString(TheProcess.GetSAIMaxYears()));
        NumBlocks--;
    }

    /**
     * Only the two text fields are read here, because the curve was already changed in place by
     * the listeners. Non-numeric text makes Double.parseDouble throw a NumberFormatException,
     * which propagates to the caller.
     */
    @Override
    public void GetSettingsFromUI() throws Exception {
        super.GetSettingsFromUI();
        STCoverType TheProcess = (STCoverType) GetObject();
        TheProcess.SetSAIMaxYears(Double.parseDouble(SAIMaxYearsControl.getText()));
        TheProcess.SetSAIMax(Double.parseDouble(SAIMaxControl.getText()));
    }

    /**
     * Re-entry counter: the combo box and slider handlers change the curve only while it is zero.
     */
    private int NumBlocks = 0;
    /**
     * Set in SetSettingsToUI; the curve handlers dereference it, so that method must run before
     * the user changes the combo box or slider.
     */
    private STCurve TheCurve;

    /**
     * initComponents has to come first, because it creates the curve panel whose first and last
     * points are then both set to SIDE.
     */
    public STCoverTypeSAIGrowthPanel() {
        initComponents();
        GetPanelCurveEdit().SetFirstPointPosition(STPanelCurve.POINT_POSITION.SIDE);
        GetPanelCurveEdit().SetLastPointPosition(STPanelCurve.POINT_POSITION.SIDE);
    }

    /**
     * Uses a null layout, so every child is placed by its fixed setBounds rectangle and the panel
     * does not resize its contents.
     */
    @SuppressWarnings("unchecked")

    private void initComponents() {

        Panel_CurveEdit = new STPanelCurve();
        ComboBox_NumPoints = new javax.swing.JComboBox<>();
        CurvatureAmountSlider = new javax.swing.JSlider();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        SAIMaxControl = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        SAIMaxYearsControl = new javax.swing.JTextField();
        jLabel8 = new javax.swing.JLabel();

        setLayout(null);

        Panel_CurveEdit.setBackground(new java.awt.Color(255, 255, 255));
        Panel_CurveEdit.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        Panel_CurveEdit.setLayout(null);

        add(Panel_CurveEdit);
        Panel_CurveEdit.setBounds(50, 70, 390, 250);

        // 19 entries, "2" through "20", matching the index-plus-2 mapping used in SetSettingsToUI
        // and in the selection handler.
        ComboBox_NumPoints.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }));
        ComboBox_NumPoints.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ComboBox_NumPointsActionPerformed(evt);
            }
        });
        add(ComboBox_NumPoints);
        ComboBox_NumPoints.setBounds(340, 40, 100, 20);

        CurvatureAmountSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                CurvatureAmountSliderStateChanged(evt);
            }
        });
        add(CurvatureAmountSlider);
        CurvatureAmountSlider.setBounds(110, 40, 130, 26);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/StreamFlow/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STSoilTypeEditPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(50, 40, 60, 20);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STSoilTypeEditPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(240, 40, 100, 20);

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel11.setText("0 ");
        add(jLabel11);
        jLabel11.setBounds(450, 300, 30, 20);

        SAIMaxControl.setText("5");
        SAIMaxControl.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SAIMaxControlActionPerformed(evt);
            }
        });
        add(SAIMaxControl);
        SAIMaxControl.setBounds(440, 70, 130, 20);

        // The "0" labels sit at the curve panel's lower corners. SAIMaxControl sits at its top
        // right and SAIMaxYearsControl under its right end, so together they label the value axis
        // and the age axis.
        jLabel5.setText("0");
        add(jLabel5);
        jLabel5.setBounds(50, 320, 40, 20);

        jLabel6.setText("Age in Years");
        add(jLabel6);
        jLabel6.setBounds(190, 340, 70, 20);

        SAIMaxYearsControl.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        SAIMaxYearsControl.setText("100");
        add(SAIMaxYearsControl);
        SAIMaxYearsControl.setBounds(300, 320, 140, 20);

        jLabel8.setText("SAI");
        add(jLabel8);
        jLabel8.setBounds(450, 170, 40, 30);
        }

    /**
     * Sets the curve's point count to the selected index plus 2; for example, index 0 gives 2
     * points. The guard skips this while SetSettingsToUI is updating the combo box.
     */
    private void ComboBox_NumPointsActionPerformed(java.awt.event.ActionEvent evt) {
        if (NumBlocks == 0) {
            NumBlocks++;
            TheCurve.SetNumControlPoints((int) (ComboBox_NumPoints.getSelectedIndex() + 2));
            CurveChanged();
            NumBlocks--;
        }
    }

    /**
     * Inverse of the scaling in SetSettingsToUI: a slider value of 50 gives a curvature of 50 /
     * 200.0 = 0.25.
     */
    private void CurvatureAmountSliderStateChanged(javax.swing.event.ChangeEvent evt) {
        if (NumBlocks == 0) {
            NumBlocks++;
            double CurvatureAmount = CurvatureAmountSlider.getValue() / 200.0;
            TheCurve.SetCurvatureAmount(CurvatureAmount);
            CurveChanged();
            NumBlocks--;
        }
    }

    private void SAIMaxControlActionPerformed(java.awt.event.ActionEvent evt) {
    }

    private javax.swing.JComboBox ComboBox_NumPoints;
    private javax.swing.JSlider CurvatureAmountSlider;
    private javax.swing.JPanel Panel_CurveEdit;
    private javax.swing.JTextField SAIMaxControl;
    private javax.swing.JTextField SAIMaxYearsControl;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;

}
