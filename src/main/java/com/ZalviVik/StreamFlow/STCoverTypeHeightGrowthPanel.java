/*
 * Edits the height growth settings of an STCoverType: a curve with a chosen number of control
 * points and a curvature amount, plus a maximum height and the age in years at which it is
 * reached. SetSettingsToUI copies the cover type's height growth curve and both numbers into the
 * widgets, and GetSettingsFromUI parses the two text fields back into the cover type. The combo
 * box and slider handlers write straight into the STCurve as the user moves them, so curve edits
 * take effect without waiting for GetSettingsFromUI. The NumBlocks counter stops those handlers
 * from writing back into the curve while SetSettingsToUI is filling the widgets.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STSettingsPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This is the panel that the user uses to specify properties that apply to
 * the cover type component of the ecohydrological process.
 */
@SuppressWarnings("serial")
public class STCoverTypeHeightGrowthPanel extends STSettingsPanel {

	/**
	 * Re-entry guard: above zero while code is pushing values into the combo box or slider, so
	 * their listeners skip the write to the curve. Each increment is paired with a decrement in
	 * the same method.
	 */
	private int NumBlocks = 0;
    /**
     * The cover type's height growth curve, the same object handed to the curve panel; it stays
     * null until SetSettingsToUI runs.
     */
    private STCurve TheCurve;

    /**
     * Called after a handler changes TheCurve so that the curve panel redraws with the new shape.
     */
    protected void CurveChanged()
    {
        Panel_CurveEdit.repaint();
    }
        
    protected STPanelCurve GetPanelCurveEdit()
    {
        // initComponents creates Panel_CurveEdit as an STPanelCurve, so this cast holds once the
        // constructor has run.
        return (STPanelCurve)Panel_CurveEdit;
    }

    @Override
    public void SetSettingsToUI() throws Exception
    {
        super.SetSettingsToUI();
        // Raise the guard before touching the widgets, because setSelectedIndex and setValue fire
        // their listeners, which would otherwise write the displayed values back into the curve.
        NumBlocks++;
        // Throws ClassCastException if the edited object is not an STCoverType.
        STCoverType TheProcess = (STCoverType)super.GetObject();
        TheCurve = TheProcess.GetHeightGrowthCurve();
        GetPanelCurveEdit().SetCurve(TheCurve);
        // The items run from "2" to "20", so index = points - 2. For example, a curve with 5
        // control points selects index 3, which is item "5".
        ComboBox_NumPoints.setSelectedIndex(TheCurve.GetNumControlPoints()-2);
        double CurvatureAmount = TheCurve.GetCurvatureAmount();
        // Scales the stored curvature by 200 to get a slider position: 0.25 becomes 50. With the
        // slider's default range of 0 to 100, the slider covers curvatures 0 to 0.5.
        CurvatureAmountSlider.setValue( (int)Math.round(CurvatureAmount*200.0));
        HeightMaxControl.setText(Double.toString(TheProcess.GetHeightMax()));
        HeightMaxYearsControl.setText(Double.toString(TheProcess.GetMaxHeightAgeInYears()));
        NumBlocks--;
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();
        STCoverType TheProcess = (STCoverType)super.GetObject();
        // parseDouble throws NumberFormatException on text that is not a number, and the exception
        // propagates out of this method. Because the years value is stored first, a bad height
        // entry leaves the new years value already applied.
        TheProcess.SetMaxHeightAgeInYears(Double.parseDouble(HeightMaxYearsControl.getText()));
        TheProcess.SetHeightMax(Double.parseDouble(HeightMaxControl.getText()));
    }

    /**
     * Creates new form STCoverTypeHeightGrowthPanel
     */
    public STCoverTypeHeightGrowthPanel() {
        // The components must exist before the curve panel's end points can be configured below.
        initComponents();
        GetPanelCurveEdit().SetFirstPointPosition(STPanelCurve.POINT_POSITION.SIDE);
        GetPanelCurveEdit().SetLastPointPosition(STPanelCurve.POINT_POSITION.SIDE);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        Panel_CurveEdit = new STPanelCurve();
        ComboBox_NumPoints = new javax.swing.JComboBox<>();
        CurvatureAmountSlider = new javax.swing.JSlider();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        HeightMaxControl = new javax.swing.JTextField();
        HeightMaxYearsControl = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();

        Panel_CurveEdit.setBackground(new java.awt.Color(255, 255, 255));
        Panel_CurveEdit.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        Panel_CurveEdit.setLayout(null);
        add(Panel_CurveEdit);
        // Absolute bounds place the curve panel at x 50 to 440 and y 70 to 320. The axis labels
        // and fields below are placed against these edges.
        Panel_CurveEdit.setBounds(50, 70, 390, 250);

        // Nineteen items, "2" through "20". The handlers and SetSettingsToUI rely on item index =
        // control point count - 2.
        ComboBox_NumPoints.setModel(new DefaultComboBoxModel<>(new String[] { "2", "3", "4", "5", "6", "7", "8", "9",
            "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20" }));
        ComboBox_NumPoints.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                ComboBox_NumPointsActionPerformed(evt);
            }
        });
        add(ComboBox_NumPoints);
        ComboBox_NumPoints.setBounds(340, 40, 100, 20);

        CurvatureAmountSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent evt) {
                CurvatureAmountSliderStateChanged(evt);
            }
        });
        add(CurvatureAmountSlider);
        CurvatureAmountSlider.setBounds(110, 40, 130, 26);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        // getBundle throws MissingResourceException if the bundle or a requested key cannot be
        // found.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/StreamFlow/Bundle");
        jLabel1.setText(bundle.getString("STSoilTypeEditPanel.jLabel1.text"));
        add(jLabel1);
        jLabel1.setBounds(50, 40, 60, 20);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STSoilTypeEditPanel.jLabel2.text"));
        add(jLabel2);
        jLabel2.setBounds(240, 40, 100, 20);

        jLabel11.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        jLabel11.setText(" 0 ");
        add(jLabel11);
        // At x 440, y 300 this label sits at the bottom right of the curve panel, marking zero on
        // the height axis.
        jLabel11.setBounds(440, 300, 30, 20);

        jLabel12.setText(" Height in meters");
        add(jLabel12);
        jLabel12.setBounds(440, 170, 130, 30);

        HeightMaxControl.setText("100");
        HeightMaxControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                HeightMaxControlActionPerformed(evt);
            }
        });
        add(HeightMaxControl);
        // Placed at the curve panel's top right corner (x 440, y 70), so the maximum height reads
        // as the top of the height axis.
        HeightMaxControl.setBounds(440, 70, 130, 30);

        HeightMaxYearsControl.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        HeightMaxYearsControl.setText("100");
        HeightMaxYearsControl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                HeightMaxYearsControlActionPerformed(evt);
            }
        });
        add(HeightMaxYearsControl);
        // Ends at x 440, the curve panel's right edge, so the age value labels the right end of
        // the age axis.
        HeightMaxYearsControl.setBounds(310, 320, 130, 20);

        jLabel3.setText("0");
        add(jLabel3);
        // Zero at the left end of the age axis, just below the curve panel's left edge.
        jLabel3.setBounds(50, 330, 6, 14);

        jLabel4.setText("Age in Years");
        add(jLabel4);
        jLabel4.setBounds(200, 350, 90, 20);
    }// </editor-fold>//GEN-END:initComponents

	private void ComboBox_NumPointsActionPerformed(ActionEvent evt) {
        // Does nothing when the guard is up, meaning SetSettingsToUI caused this selection change.
        if (NumBlocks == 0)
        {
            NumBlocks++;
            // Converts the index back to a count: index 0 gives 2 points and index 18 gives 20.
            TheCurve.SetNumControlPoints(ComboBox_NumPoints.getSelectedIndex()+2);
            CurveChanged();
            NumBlocks--;
        }
	}

	private void CurvatureAmountSliderStateChanged(ChangeEvent evt) {
        if (NumBlocks == 0)
        {
            NumBlocks++;
            // Reverses the scaling used in SetSettingsToUI. For example, slider value 37 gives
            // 0.185, which reloads as round(0.185 * 200) = 37.
            double CurvatureAmount = CurvatureAmountSlider.getValue()/200.0;
            TheCurve.SetCurvatureAmount(CurvatureAmount);
            CurveChanged();
            NumBlocks--;
        }
	}

	private void HeightMaxControlActionPerformed(ActionEvent evt) {
	}

	private void HeightMaxYearsControlActionPerformed(ActionEvent evt) {
	}

	// Variables declaration//GEN-BEGIN:variables
    private javax.swing.JComboBox ComboBox_NumPoints;
    private javax.swing.JSlider CurvatureAmountSlider;
    private javax.swing.JTextField HeightMaxControl;
    private javax.swing.JTextField HeightMaxYearsControl;
    private JPanel Panel_CurveEdit;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    // End of variables declaration//GEN-END:variables
}
