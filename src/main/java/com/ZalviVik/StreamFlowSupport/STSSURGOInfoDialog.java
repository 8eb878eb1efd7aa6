/*
 * Shows a plain-text report on a soil map unit, and optionally on one of its components and one of
 * its horizons, in a scrolling text area with an OK button. The constructor builds the widgets
 * with absolute positions and then registers resize rules for the text area and the button.
 * SetHorizon fills the text and resets the window bounds, so the area stays empty until it is
 * called.
 */
package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.Base.STBaseDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This dialog displays all information for a soil horizon.
 *
 */
public class STSSURGOInfoDialog extends STBaseDialog {

    /**
     * Only default constructor
     * @param parent
     * @param modal
     */
    public STSSURGOInfoDialog(Frame parent, boolean modal) {
        super(parent, modal, null);
        initComponents();
        setTitle("Soil Horizon Information");
        UpdateBounds();

        MakeSticky(TextArea, STICKY.SIZE, STICKY.SIZE, 20, 100);
        MakeSticky(OKButton, STICKY.MOVE,STICKY.MOVE,20, 20);
    }

    @Override
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
    }

    /**
     * TExts records for the information needed to display.
     * @param NewProcess The STSSURSoilLayers processes
     * @param NewMapUnit The Map Unit
     * @param NewComponent The component
     * @param NewHorizon   The Horizon
     */
    public void SetHorizon(STSSUROSoilLayers NewProcess, STSSUROSoilLayers.MapUnit NewMapUnit, STSSUROSoilLayers.Component NewComponent, STSSUROSoilLayers.Horizon NewHorizon) {
        TheProcess = NewProcess;
        MapUnit = NewMapUnit;
        String TheText = "";

        // NewMapUnit must not be null because its fields are read without a check. A null
        // component or horizon only drops that section. Map unit key, symbol and name print as
        // "null" when unset, while the two geology lines are left out instead.
        TheText+= "Map Unit Key: " + NewMapUnit.MapUnitKey + "\n";
        TheText+= "Map Unit Symbol: " + NewMapUnit.MapUnitSymbol + "\n";
        TheText+= "Map Unit Name: " + NewMapUnit.Name + "\n";
        if (NewMapUnit.GeologyOriginalLabel!=null) {
            TheText+="Geology Original Label: " + NewMapUnit.GeologyOriginalLabel + "\n";
        }
        if (NewMapUnit.GeologyRockType!=null) {
            TheText+="Rock Type: " + NewMapUnit.GeologyRockType + "\n";
        }
        if (NewComponent!=null) {
            TheText+="Component Key: " + NewComponent.Key + "\n";
            TheText+="Component Name: " + NewComponent.Name + "\n";
            TheText+="Component Percent: " + NewComponent.Percent + "\n";
            TheText+="Number of Horizons: " + NewComponent.NumHorizons + "\n";
        }
        if (NewHorizon!=null) {
            TheText+="Texture: " + NewHorizon.GetTexture() + "\n";
            TheText+="Texture Description: " + NewHorizon.GetDescription() + "\n";
            TheText+="Texture Name: " + NewHorizon.GetName() + "\n";
            TheText+="Texture Class: " + NewHorizon.GetTextureClass() + "\n";
            // Depths and KSat come from the horizon's getters already converted to metres and
            // metres per day, so no unit conversion happens here.
            TheText+="Top Depth (m): " + NewHorizon.GetTopDepthInMeters() + "\n";
            TheText+="Bottom Depth (m): " + NewHorizon.GetBottomDepthInMeters() + "\n";
            TheText+="Fragment Volume Proportion: " + NewHorizon.GetFragmentVolumeProportion() + "\n";
            TheText+="KSat: " + NewHorizon.GetKSatInMetersPerDay() + "\n";
        }

        TextArea.setText(TheText);

        // This fixed 500 by 700 size at position 100,100 replaces whatever size UpdateBounds set
        // in the constructor, each time a horizon is shown.
        setBounds(100,100,500,700);
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        OKButton = new JButton();
        jScrollPane1 = new JScrollPane();
        TextArea = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // With a null layout, each widget appears only where its own setBounds call places it.
        getContentPane().setLayout(null);

        OKButton.setText("OK");
        OKButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                OKButtonActionPerformed(evt);
            }
        });
        getContentPane().add(OKButton);
        OKButton.setBounds(420, 490, 72, 23);

        TextArea.setColumns(20);
        TextArea.setRows(5);
        jScrollPane1.setViewportView(TextArea);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(10, 10, 480, 470);

        pack();
    }//GEN-END:initComponents

    private void OKButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OKButtonActionPerformed
        // OK only hides the dialog, so the same instance can be shown again with new text. Closing
        // the window disposes it instead, as set by the default close operation.
        setVisible(false);
    }//GEN-LAST:event_OKButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton OKButton;
    private JScrollPane jScrollPane1;
    private JTextArea TextArea;
    // End of variables declaration//GEN-END:variables
private STSSUROSoilLayers.MapUnit MapUnit;
private STSSUROSoilLayers TheProcess;

}
