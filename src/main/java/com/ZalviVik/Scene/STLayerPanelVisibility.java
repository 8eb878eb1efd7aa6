/*
 * Settings panel that edits a layer's minimum and maximum scale limits, each shown as a checkbox
 * flag plus a numeric text field. SetSettingsToUI copies the layer's values into the controls, and
 * GetSettingsFromUI parses them back into the layer. The panel's object must be an STLayer. Two
 * buttons fill one of the fields from the X scale of the first view in the enclosing scene and
 * tick that limit's flag.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Utility.STStringUtil;

import java.util.ResourceBundle;

/*
GUI for allowing the user to change the visibility
*/
public class STLayerPanelVisibility extends STSettingsPanel
{
	
	/** 
	 * Show the user the currect settings
	 */
	public void SetSettingsToUI() throws Exception 
	{
		// The cast throws a ClassCastException to the caller if the panel was given anything other
		// than an STLayer.
		STLayer TheItem = (STLayer)GetObject();

		// Each limit is shown as two separate controls, and its value is shown even when its flag
		// is off.
		MinScaleFlag.setSelected(TheItem.GetMinScaleFlag());
		MinScale.setText(Double.toString(TheItem.GetMinScale()));		
		MaxScaleFlag.setSelected(TheItem.GetMaxScaleFlag());
		MaxScale.setText(Double.toString(TheItem.GetMaxScale()));		
	}
	
	/** 
	 * Get the settings from the user
	 */
	public void GetSettingsFromUI() throws Exception 
	{
		STLayer TheItem = (STLayer)GetObject();
		
		// Flags and values are stored independently, so an unticked limit still keeps whatever
		// number is typed in its field.
		TheItem.SetMinScaleFlag(MinScaleFlag.isSelected());
		// The text is parsed by STStringUtil.ParseDouble, which decides what blank or non-numeric
		// text gives. An exception thrown here stops the remaining setters from running.
		TheItem.SetMinScale(STStringUtil.ParseDouble(MinScale.getText(), true));
		TheItem.SetMaxScaleFlag(MaxScaleFlag.isSelected());
		TheItem.SetMaxScale(STStringUtil.ParseDouble(MaxScale.getText(), true));		
	}
	
	/** 
	 * Constructor
	 */
	public STLayerPanelVisibility() 
	{
		initComponents();
	}
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Controls are placed by absolute setBounds coordinates in two rows, minimum at y=40 and
        // maximum at y=80. In each row the checkbox, field, label and button start at x=40, 140,
        // 270 and 370.
        MinScale= new javax.swing.JTextField();
        UseCurrentForMinScale = new javax.swing.JButton();
        MinScaleFlag = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        MaxScaleFlag = new javax.swing.JCheckBox();
        MaxScale = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        UseCurrentForMiaxScale = new javax.swing.JButton();


        add(MinScale);
        MinScale.setBounds(140, 40, 120, 20);

        // All visible texts come from the Bundle resource of this package, keyed by panel and
        // control name.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Scene/Bundle"); // NOI18N
        UseCurrentForMinScale.setText(bundle.getString("STLayerPanelVisibility.UseCurrentForMinScale.text")); // NOI18N
        UseCurrentForMinScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                UseCurrentForMinScaleActionPerformed(evt);
            }
        });
        add(UseCurrentForMinScale);
        UseCurrentForMinScale.setBounds(370, 40, 110, 30);

        MinScaleFlag.setText(bundle.getString("STLayerPanelVisibility.MinScaleFlag.text")); // NOI18N
        add(MinScaleFlag);
        MinScaleFlag.setBounds(40, 40, 100, 23);

        jLabel1.setText(bundle.getString("STLayerPanelVisibility.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(270, 40, 100, 20);

        MaxScaleFlag.setText(bundle.getString("STLayerPanelVisibility.MaxScaleFlag.text")); // NOI18N
        add(MaxScaleFlag);
        MaxScaleFlag.setBounds(40, 80, 100, 23);

        add(MaxScale);
        MaxScale.setBounds(140, 80, 120, 20);

        jLabel3.setText(bundle.getString("STLayerPanelVisibility.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(270, 80, 100, 20);

        UseCurrentForMiaxScale.setText(bundle.getString("STLayerPanelVisibility.UseCurrentForMiaxScale.text")); // NOI18N
        UseCurrentForMiaxScale.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                UseCurrentForMiaxScaleActionPerformed(evt);
            }
        });
        add(UseCurrentForMiaxScale);
        UseCurrentForMiaxScale.setBounds(370, 80, 110, 30);

    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Copy the current scale to the min scale
	 * @param evt
	 */
	private void UseCurrentForMinScaleActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_UseCurrentForMinScaleActionPerformed
		// Checked exceptions cannot leave an AWT action listener, so they are reported through
		// STReport.Error and the field is left unchanged.
		try
		{
			STLayer TheItem = (STLayer)GetObject();
			// Walks up through any enclosing layers to the STScene; any other ancestor fails the
			// cast and is reported by the catch.
			Object TheParent = TheItem.GetParent();
			while (TheParent instanceof STLayer) TheParent = ((STLayer)TheParent).GetParent();
			// If the walk ends at null, this cast passes and the next call throws a
			// NullPointerException, which the catch also reports.
			STScene TheScene = (STScene)TheParent;
			// Only the first STView in the scene is used; if the scene has no view, the button
			// does nothing.
			STBase TheBase = TheScene.GetFirstContent(STView.class, false);
			if (TheBase != null)
			{
				STView TheView = (STView)TheBase;
				// Only the horizontal scale is copied. The layer itself is not changed here; the
				// value reaches it only when GetSettingsFromUI runs.
				MinScale.setText(Double.toString(TheView.GetScaleX()));
				MinScaleFlag.setSelected(true);
			}
		}
		catch(Exception e)
		{
			STReport.Error(e);
		}
	}// GEN-LAST:event_UseCurrentForMinScaleActionPerformed

	/**
	 * Copy the current scale to the max scale
	 * @param evt
	 */
	private void UseCurrentForMiaxScaleActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_UseCurrentForMiaxScaleActionPerformed
		try
		{
			STLayer TheItem = (STLayer)GetObject();
			// Same scene lookup as the minimum-scale handler; the result goes to the maximum row
			// instead.
			Object TheParent = TheItem.GetParent();
			while (TheParent instanceof STLayer) TheParent = ((STLayer)TheParent).GetParent();
			STScene TheScene = (STScene)TheParent;
			STBase TheBase = TheScene.GetFirstContent(STView.class, false);
			if (TheBase != null)
			{
				STView TheView = (STView)TheBase;
				MaxScale.setText(Double.toString(TheView.GetScaleX()));
				MaxScaleFlag.setSelected(true);
			}
		}
		catch(Exception e)
		{
			STReport.Error(e);
		}
	}// GEN-LAST:event_UseCurrentForMiaxScaleActionPerformed


	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField MaxScale;
    private javax.swing.JCheckBox MaxScaleFlag;
    private javax.swing.JTextField MinScale;
    private javax.swing.JCheckBox MinScaleFlag;
    private javax.swing.JButton UseCurrentForMinScale;
    private javax.swing.JButton UseCurrentForMiaxScale;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    // End of variables declaration//GEN-END:variables

}
