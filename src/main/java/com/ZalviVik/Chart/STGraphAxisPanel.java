/*
 * Lets the user edit one STGraphAxis, the object returned by GetObject(), in a Swing form.
 * SetSettingsToUI copies the axis range, log flag and tick settings into text fields and check
 * boxes, and GetSettingsFromUI parses them back through the axis setters. Two buttons open a
 * settings dialog on the axis tick style or tick label style and then store that style on the
 * axis. Every control is placed by hand with setBounds inside panels that have no layout manager.
 */
package com.ZalviVik.Chart;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STStringUtil;

public class STGraphAxisPanel extends STSettingsPanel {

    // Constructor
    public STGraphAxisPanel() {
        initComponents();
    }
    
    ///////////////////////////////////////////////
    // Implement STSettingsPanel
    ///////////////////////////////////////////////
    @Override
    public void SetSettingsToUI() throws Exception { 
        // Get object to update
        STGraphAxis TheItem = (STGraphAxis) this.GetObject();
        
            // The form has no control for HasTickLabels; the tick label style is reachable only
            // through its button.
            Min_Automatic.setSelected(TheItem.GetMinAutomatic());
            Minimum.setText(Double.toString(TheItem.GetMin()));
            Max_Automatic.setSelected(TheItem.GetMaxAutomatic());
            Maximum.setText(Double.toString(TheItem.GetMax()));
            Log.setSelected(TheItem.GetLogFlag());

            HasTicks.setSelected(TheItem.GetHasTicks());
            // Double.toString gives plain decimal text for ordinary values, so a stored interval
            // of 0.25 shows as "0.25" and a maximum of 255 shows as "255.0".
            TickSpacing.setText(Double.toString(TheItem.GetRequestedTickInterval()));
            TickLength.setText(Double.toString(TheItem.GetTickLength()));
        
    }
    
    @Override
    public void GetSettingsFromUI() throws Exception { 
        // Get object to update
        STGraphAxis TheItem = (STGraphAxis) this.GetObject();
 
        // Setters run in order. If one ParseDouble throws, the values set before it stay applied,
        // the rest keep their old values, and the empty catch drops the exception without any
        // report.
        try {
            TheItem.SetMinAutomatic(Min_Automatic.isSelected());
            // SetMin, SetMax and SetLogFlag also clear the axis flag for cached label
            // measurements, so tick spacing and label sizes are refitted on the next paint.
            TheItem.SetMin(STStringUtil.ParseDouble(Minimum.getText(), false));
            TheItem.SetMaxAutomatic(Max_Automatic.isSelected());
            TheItem.SetMax(STStringUtil.ParseDouble(Maximum.getText(), false));
            TheItem.SetLogFlag(Log.isSelected());

            TheItem.SetHasTicks(HasTicks.isSelected());
            TheItem.SetRequestedTickInterval(STStringUtil.ParseDouble(TickSpacing.getText(), false));
            // SetTickLength does not clear the cached measurements; the paint methods read the
            // tick length directly each time they draw.
            TheItem.SetTickLength(STStringUtil.ParseDouble(TickLength.getText(), false));
        }
        catch(Exception e) {
        }

    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        Minimum = new javax.swing.JTextField();
        Maximum = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        Max_Automatic = new javax.swing.JCheckBox();
        Min_Automatic = new javax.swing.JCheckBox();
        jPanel2 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        TickLength = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        TickSpacing = new javax.swing.JTextField();
        HasTicks = new javax.swing.JCheckBox();
        Tick_Style = new javax.swing.JButton();
        Tick_LabelStyle = new javax.swing.JButton();
        Log = new javax.swing.JCheckBox();

        jPanel1.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // With a null layout, each child's setBounds call alone decides its pixel position and
        // size inside this panel.
        jPanel1.setLayout(null);

        // A JTextField fires this listener when Enter is pressed in it, which ticks the
        // automatic-minimum box. The maximum field has no such listener.
        Minimum.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MinimumActionPerformed(evt);
            }
        });
        jPanel1.add(Minimum);
        Minimum.setBounds(100, 40, 110, 20);
        jPanel1.add(Maximum);
        Maximum.setBounds(100, 100, 110, 20);

        // Captions come from this bundle by key. ResourceBundle.getString throws
        // MissingResourceException if a key is absent, which would stop the form from being built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Chart/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STGraphAxisPanel.jLabel1.text")); // NOI18N
        jPanel1.add(jLabel1);
        jLabel1.setBounds(30, 100, 50, 20);

        jLabel2.setText(bundle.getString("STGraphAxisPanel.jLabel2.text")); // NOI18N
        jPanel1.add(jLabel2);
        jLabel2.setBounds(30, 40, 70, 20);

        jLabel4.setText(bundle.getString("STGraphAxisPanel.jLabel4.text")); // NOI18N
        jPanel1.add(jLabel4);
        jLabel4.setBounds(20, 10, 40, 20);

        Max_Automatic.setText(bundle.getString("STGraphAxisPanel.Max_Automatic.text")); // NOI18N
        jPanel1.add(Max_Automatic);
        Max_Automatic.setBounds(100, 120, 81, 23);

        Min_Automatic.setText(bundle.getString("STGraphAxisPanel.Min_Automatic.text")); // NOI18N
        jPanel1.add(Min_Automatic);
        Min_Automatic.setBounds(100, 60, 81, 23);

        add(jPanel1);
        // This panel's bounds are relative to the settings panel itself, beside the tick panel
        // placed later at x 280.
        jPanel1.setBounds(20, 50, 240, 160);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setLayout(null);

        jLabel3.setText(bundle.getString("STGraphAxisPanel.jLabel3.text")); // NOI18N
        jPanel2.add(jLabel3);
        jLabel3.setBounds(10, 10, 50, 20);
        jPanel2.add(TickLength);
        TickLength.setBounds(100, 100, 110, 20);

        jLabel5.setText(bundle.getString("STGraphAxisPanel.jLabel5.text")); // NOI18N
        jPanel2.add(jLabel5);
        jLabel5.setBounds(30, 70, 50, 20);

        jLabel6.setText(bundle.getString("STGraphAxisPanel.jLabel6.text")); // NOI18N
        jPanel2.add(jLabel6);
        jLabel6.setBounds(30, 100, 50, 20);
        jPanel2.add(TickSpacing);
        TickSpacing.setBounds(100, 70, 110, 20);

        HasTicks.setText(bundle.getString("STGraphAxisPanel.HasTicks.text")); // NOI18N
        jPanel2.add(HasTicks);
        HasTicks.setBounds(100, 40, 81, 23);

        Tick_Style.setText(bundle.getString("STGraphAxisPanel.Tick_Style.text")); // NOI18N
        Tick_Style.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Tick_StyleActionPerformed(evt);
            }
        });
        jPanel2.add(Tick_Style);
        Tick_Style.setBounds(30, 140, 100, 30);

        Tick_LabelStyle.setText(bundle.getString("STGraphAxisPanel.Tick_LabelStyle.text")); // NOI18N
        Tick_LabelStyle.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                Tick_LabelStyleActionPerformed(evt);
            }
        });
        jPanel2.add(Tick_LabelStyle);
        Tick_LabelStyle.setBounds(150, 140, 100, 30);

        add(jPanel2);
        jPanel2.setBounds(280, 50, 270, 180);

        Log.setText(bundle.getString("STGraphAxisPanel.Log.text")); // NOI18N
        add(Log);
        Log.setBounds(20, 220, 81, 23);
    }

    private void MinimumActionPerformed(java.awt.event.ActionEvent evt) {
       Min_Automatic.setSelected(true);
    }

    private void Tick_StyleActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            STGraphAxis TheItem = (STGraphAxis) this.GetObject();

            // When the axis has no tick style, painting keeps the view's current style. Here a
            // fresh STStyle is edited instead and then attached, so after this handler completes
            // the axis holds a tick style.
            STStyle TheStyle = TheItem.GetTickStyle();
            if (TheStyle == null) {
                TheStyle = new STStyle();
            }
            
            // Run settings dialog for style
            STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
            // These dialog titles are literal text, not bundle entries like the form captions.
            TheDialog.setTitle("Tick Style Settings");
            TheDialog.setVisible(true);
            
            // Set style on chart
            TheItem.SetTickStyle(TheStyle);
        
        } catch (Exception e) {
            // Any failure while opening the dialog or storing the style is reported here. The axis
            // keeps its previous style if the failure happens before the setter runs.
            STReport.Error(e);
        }
    }

    private void Tick_LabelStyleActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            STGraphAxis TheItem = (STGraphAxis) this.GetObject();

            // The axis constructor already creates a 12-point label style, so this branch only
            // covers a label style that was set to null later.
            STStyle TheStyle = TheItem.GetTickLabelStyle();
            if (TheStyle == null) {
                TheStyle = new STStyle();
            }
            
            // Run settings dialog for style
            STSettingsDialog TheDialog = TheStyle.NewSettingsDialog(null, true, true);
            TheDialog.setTitle("Tick Label Settings");
            TheDialog.setVisible(true);
            
            // Set style on chart
            TheItem.SetTickLabelStyle(TheStyle);
        
        } catch (Exception e) {
            STReport.Error(e);
        }
    }


    // Variables declaration
    private javax.swing.JCheckBox HasTicks;
    /**
     * The field names match the axis properties they edit; for example, TickLength here is the
     * text field, not the axis value.
     */
    private javax.swing.JCheckBox Log;
    private javax.swing.JCheckBox Max_Automatic;
    private javax.swing.JTextField Maximum;
    private javax.swing.JCheckBox Min_Automatic;
    private javax.swing.JTextField Minimum;
    private javax.swing.JTextField TickLength;
    private javax.swing.JTextField TickSpacing;
    private javax.swing.JButton Tick_LabelStyle;
    private javax.swing.JButton Tick_Style;
    /**
     * The jLabel and jPanel fields only hold static captions and containers set up in
     * initComponents.
     */
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    // End of variables declaration
}
