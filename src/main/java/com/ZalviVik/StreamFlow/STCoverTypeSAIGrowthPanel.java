/*
 * Edits a cover type's SAI growth curve, its SAI maximum and its years-to-maximum in a Swing form.
 * SetSettingsToUI copies the curve and numbers from the cover type into the controls. The combo
 * box and slider handlers then write straight into that same curve object and repaint the curve
 * panel. The two text fields are only read back in GetSettingsFromUI.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STSettingsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.event.ChangeEvent;

public class STCoverTypeSAIGrowthPanel extends STSettingsPanel 
{
    // Nonzero while the UI is being updated, so the change handlers ignore the resulting events.
    private int                 NumBlocks = 0;

    /**
     * The cover type's own curve object, not a copy, so handler edits change the cover type
     * immediately. Handlers expect SetSettingsToUI to have set it.
     */
    private STCurve             TheCurve;

    
    /**
     * Only repaints; the handlers have already changed TheCurve before calling this.
     */
    protected void CurveChanged()
    {
        Panel_CurveEdit.repaint();
    }

        
    protected STPanelCurve GetPanelCurveEdit()
    {
        // The cast holds because initComponents stores an STPanelCurve in this JPanel-typed field.
        return (STPanelCurve)Panel_CurveEdit;
    }

        
    @Override
    public void SetSettingsToUI() throws Exception
    {
        super.SetSettingsToUI();
        // Raised only after the superclass call. Setting the combo index and slider value below
        // fires their listeners, which then skip writing back into the curve.
        NumBlocks++;

        STCoverType TheProcess = (STCoverType)GetObject();
        TheCurve = TheProcess.GetSAIGrowthCurve();
        GetPanelCurveEdit().SetCurve(TheCurve);
        // Combo entries start at "2", so index = points - 2; e.g. 5 points selects index 3.
        ComboBox_NumPoints.setSelectedIndex(TheCurve.GetNumControlPoints() - 2);
        double CurvatureAmount = TheCurve.GetCurvatureAmount();
        // Slider holds curvature times 200, so the default 0..100 slider range covers curvature
        // 0..0.5. For example, 0.333 becomes round(66.6) = 67, and 67 reads back as 0.335.
        CurvatureAmountSlider.setValue((int)Math.round(CurvatureAmount * 200));
        SAIMaxControl.setText(Double.toString(TheProcess.GetSAIMax()));
        SAIMaxYearsControl.setText(Double.toString(TheProcess.GetSAIMaxYears()));

        NumBlocks--;
    }

    
    @Override
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();

        STCoverType TheProcess = (STCoverType)GetObject();

        // parseDouble throws NumberFormatException on non-numeric text. If the years field fails,
        // neither value is stored. If only the SAI max field fails, the years value is already
        // set.
        TheProcess.SetSAIMaxYears(Double.parseDouble(SAIMaxYearsControl.getText()));
        TheProcess.SetSAIMax(Double.parseDouble(SAIMaxControl.getText()));
    }
    

    public STCoverTypeSAIGrowthPanel() 
    {
        // Must run first: Panel_CurveEdit does not exist until initComponents creates it.
        initComponents();

        GetPanelCurveEdit().SetFirstPointPosition(STPanelCurve.POINT_POSITION.SIDE);
        GetPanelCurveEdit().SetLastPointPosition(STPanelCurve.POINT_POSITION.SIDE);
    }

    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {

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

        // Null layout; every child is placed by the absolute setBounds calls below.
        setLayout(null);

        Panel_CurveEdit.setBackground(new java.awt.Color(255, 255, 255));
        Panel_CurveEdit.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        Panel_CurveEdit.setLayout(null);
        add(Panel_CurveEdit);
        Panel_CurveEdit.setBounds(50, 70, 390, 250);

        // Index i means i + 2 control points, giving 2 to 20.
        ComboBox_NumPoints.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }));
        // Listener added after setModel, so filling the model fires no handler call.
        ComboBox_NumPoints.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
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
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/StreamFlow/Bundle"); // NOI18N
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
        SAIMaxControl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SAIMaxControlActionPerformed(evt);
            }
        });
        add(SAIMaxControl);
        SAIMaxControl.setBounds(440, 70, 130, 20);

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

    
    private void ComboBox_NumPointsActionPerformed(ActionEvent evt) 
    {                                                   
        if (NumBlocks == 0)
        {
            NumBlocks++;
            // Index back to point count, e.g. index 1 gives 3. When the count differs,
            // SetNumControlPoints discards the current points and spaces new ones evenly on the
            // diagonal. For 3 points that is (0,0), (0.5,0.5), (1,1).
            TheCurve.SetNumControlPoints(ComboBox_NumPoints.getSelectedIndex() + 2);
            CurveChanged();
            NumBlocks--;
        }
    }                                                  

    
    private void CurvatureAmountSliderStateChanged(ChangeEvent evt) 
    {                                                   
        if (NumBlocks == 0)
        {
            // Guards against re-entry while the curve is being changed.
            NumBlocks++;
            // Inverse of the scaling in SetSettingsToUI; the division by 200. keeps it floating
            // point, e.g. 50 gives 0.25.
            double CurvatureAmount = CurvatureAmountSlider.getValue() / 200.;
            TheCurve.SetCurvatureAmount(CurvatureAmount);
            CurveChanged();
            NumBlocks--;
        }
    }                                                  

    
    private void SAIMaxControlActionPerformed(ActionEvent evt)
    {
    }

    
    private javax.swing.JComboBox<String> ComboBox_NumPoints;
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
