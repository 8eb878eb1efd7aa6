/*
 * Swing settings panel that edits a painter's minimum and maximum scale limits, each with an
 * on/off flag. SetSettingsToUI copies the values from the STPainter returned by GetObject into two
 * checkboxes and two text fields, and GetSettingsFromUI writes them back. Two buttons fill either
 * row with the X scale of the first view in the scene that holds the painter's layer. The buttons
 * change only the UI; the painter keeps its old values until GetSettingsFromUI runs.
 */
package com.ZalviVik.Painter;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Zoom filter panel for painter.
 */
public class STPainterVisibilityPanel extends STSettingsPanel 
{
    //*********************************************************************************************
    // Painter interface
    //*********************************************************************************************
    public void SetSettingsToUI() throws Exception
    {
        // Type cast to the item we expect
        STPainter TheItem = (STPainter)GetObject();

        // Flag and value are set separately, so the text field shows the stored scale even when
        // the flag is cleared; Double.toString renders 2500 as "2500.0".
        MinScaleFlag.setSelected(TheItem.GetMinScaleFlag());
        MinScale.setText(Double.toString(TheItem.GetMinScale()));

        MaxScaleFlag.setSelected(TheItem.GetMaxScaleFlag());
        MaxScale.setText(Double.toString(TheItem.GetMaxScale()));
    }

    /**
     * GetObject must return an STPainter, or the cast throws ClassCastException to the caller.
     */
    public void GetSettingsFromUI() throws Exception
    {
        // Type cast to the item we expect
        STPainter TheItem = (STPainter)GetObject();

        TheItem.SetMinScaleFlag(MinScaleFlag.isSelected());
        // This method catches nothing, so anything ParseDouble throws for bad text reaches the
        // caller, and the min settings may already be written by then.
        TheItem.SetMinScale(STStringUtil.ParseDouble(MinScale.getText(),true));

        TheItem.SetMaxScaleFlag(MaxScaleFlag.isSelected());
        TheItem.SetMaxScale(STStringUtil.ParseDouble(MaxScale.getText(),true));
    }

    public STPainterVisibilityPanel() 
    {
        // All components are built here, so the fields used by SetSettingsToUI and the button
        // handlers are non-null once the panel exists.
        initComponents();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents()//GEN-BEGIN:initComponents
    {
        MinScale = new JTextField();
        UseCurrentForMinZoom = new JButton();
        MinScaleFlag = new JCheckBox();
        jLabel1 = new JLabel();
        MaxScaleFlag = new JCheckBox();
        MaxScale = new JTextField();
        jLabel3 = new JLabel();
        UseCurrentForMiaxZoom = new JButton();

        // Components are placed with absolute pixel bounds in two rows, minimum at y=100 and
        // maximum at y=140: checkbox at x=30, text field at 150, label at 280, button at 380.
        add(MinScale);
        MinScale.setBounds(150, 100, 120, 20);

        // Every visible text comes from the Bundle resource in this package, and a missing key
        // throws MissingResourceException during construction.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Painter/Bundle"); // NOI18N
        UseCurrentForMinZoom.setText(bundle.getString("STPainterVisibilityPanel.UseCurrentForMinZoom.text")); // NOI18N
        UseCurrentForMinZoom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UseCurrentForMinZoomActionPerformed(evt);
            }
        });
        add(UseCurrentForMinZoom);
        UseCurrentForMinZoom.setBounds(380, 100, 110, 20);

        MinScaleFlag.setText(bundle.getString("STPainterVisibilityPanel.MinScaleFlag.text")); // NOI18N
        add(MinScaleFlag);
        MinScaleFlag.setBounds(30, 100, 120, 23);

        jLabel1.setText(bundle.getString("STPainterVisibilityPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        jLabel1.setBounds(280, 100, 100, 20);

        MaxScaleFlag.setText(bundle.getString("STPainterVisibilityPanel.MaxScaleFlag.text")); // NOI18N
        MaxScaleFlag.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MaxScaleFlagActionPerformed(evt);
            }
        });
        add(MaxScaleFlag);
        MaxScaleFlag.setBounds(30, 140, 120, 23);

        add(MaxScale);
        MaxScale.setBounds(150, 140, 120, 20);

        jLabel3.setText(bundle.getString("STPainterVisibilityPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(280, 140, 100, 20);

        UseCurrentForMiaxZoom.setText(bundle.getString("STPainterVisibilityPanel.UseCurrentForMiaxZoom.text")); // NOI18N
        UseCurrentForMiaxZoom.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UseCurrentForMiaxZoomActionPerformed(evt);
            }
        });
        add(UseCurrentForMiaxZoom);
        UseCurrentForMiaxZoom.setBounds(380, 140, 110, 20);

    }//GEN-END:initComponents

    /**
     * Walks painter to parent layer to parent scene and takes the first STView; only its X scale
     * is copied. If the scene has no view, nothing changes. A wrong parent type or a null parent
     * throws inside the try and is passed to STReport.Error.
     */
    private void UseCurrentForMinZoomActionPerformed(ActionEvent evt)//GEN-FIRST:event_UseCurrentForMinZoomActionPerformed
    {
        try
        {
            // Type cast to the item we expect
            STPainter TheItem = (STPainter)GetObject();

            // Get scene
            STLayer TheLayer = (STLayer)TheItem.GetParent();
            STScene TheScene = (STScene)TheLayer.GetParent();
            STBase TheBase = TheScene.GetFirstContent(STView.class,false);
            if (TheBase!=null)
            {
                STView TheView = (STView)TheBase;
                MinScale.setText(Double.toString(TheView.GetScaleX()));
                // The flag is ticked so the copied value takes effect when GetSettingsFromUI reads
                // the panel back.
                MinScaleFlag.setSelected(true);
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }

    }//GEN-LAST:event_UseCurrentForMinZoomActionPerformed

    private void MaxScaleFlagActionPerformed(ActionEvent evt)//GEN-FIRST:event_MaxScaleFlagActionPerformed
    {//GEN-HEADEREND:event_MaxScaleFlagActionPerformed
    }//GEN-LAST:event_MaxScaleFlagActionPerformed

    /**
     * Same walk as the minimum handler, but fills the maximum row.
     */
    private void UseCurrentForMiaxZoomActionPerformed(ActionEvent evt)//GEN-FIRST:event_UseCurrentForMiaxZoomActionPerformed
    {
        try
        {
            // Type cast to the item we expect
            STPainter TheItem = (STPainter)GetObject();

            // Get scene
            STLayer TheLayer = (STLayer)TheItem.GetParent();
            STScene TheScene = (STScene)TheLayer.GetParent();
            STBase TheBase = TheScene.GetFirstContent(STView.class,false);
            if (TheBase!=null)
            {
                STView TheView = (STView)TheBase;
                MaxScale.setText(Double.toString(TheView.GetScaleX()));
                MaxScaleFlag.setSelected(true);
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }//GEN-LAST:event_UseCurrentForMiaxZoomActionPerformed

    // Variables declaration//GEN-BEGIN:variables
    private JTextField MaxScale;
    private JCheckBox MaxScaleFlag;
    private JTextField MinScale;
    private JCheckBox MinScaleFlag;
    private JButton UseCurrentForMiaxZoom;
    private JButton UseCurrentForMinZoom;
    private JLabel jLabel1;
    private JLabel jLabel3;
    // End of variables declaration//GEN-END:variables

}
