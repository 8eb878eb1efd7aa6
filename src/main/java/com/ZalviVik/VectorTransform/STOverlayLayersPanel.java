/*
 * Lets the user set up a two-layer overlay process. Each of two inputs has a layer list, a browse
 * button, a selected-only check box and an attribute column list, followed by a list of four
 * operations and an output path. SetSettingsToUI copies the process's stored state into these
 * controls, and GetSettingsFromUI writes the controls back; both call the inherited version first.
 * The attribute lists are built from the table of whichever layer each input list shows. They are
 * rebuilt whenever either input list fires an action, and on load only after both input lists are
 * filled.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Table.STTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Works on the process returned by GetObject, which each method here casts to STOverlayLayers. The
 * inherited helpers take an index, 0 or 1, that pairs a control with the process's first or second
 * input, or with output 0.
 */
public class STOverlayLayersPanel extends STProcessPanel {

    /**
     * The layer picked in an input list or, when the list shows no layer (e.g. a file path), the
     * process's input.
     */
    private STLayer GetChosenLayer(JComboBox TheComboBox,int Index) throws Exception
    {
        // The dialog reads the list's current selection; only an STLayer result is used as it
        // stands.
        Object TheObject=GetParentSettingsDialog().GetInputFromComboBox(TheComboBox);
        // Otherwise the layer stored in the process for the same input index is returned, which
        // may be null; SetupAttributes then leaves that attribute list untouched.
        if (!(TheObject instanceof STLayer)) TheObject=((STOverlayLayers)GetObject()).GetInput(Index);
        return (STLayer)TheObject;
    }

    /**
     * Fills the attribute column lists with "None" followed by the headings of
     * each input layer's table.
     */
    private void SetupAttributes() throws Exception
    {
        STTable TheTable=null;
        STOverlayLayers TheProcess=(STOverlayLayers)GetObject();
        // Input 0 feeds AttributeColumn0. When there is no layer, or the layer has no table, the
        // list keeps whatever items it had before.
        STLayer TheLayer=GetChosenLayer(Input0,0);
        if (TheLayer!=null)
            {
            TheTable=TheLayer.GetTable();
            if (TheTable!=null)
            {
            // Clearing first stops headings from an earlier layer piling up. The "None" entry at
            // position 0 shifts every heading one place, so heading i sits at item i+1.
            AttributeColumn0.removeAllItems();
            AttributeColumn0.addItem("None");
            for (int i=0;i<TheTable.GetNumColumns();i++)

                    AttributeColumn0.addItem(TheTable.GetHeading(i));

                // Maps the stored column back to an item, falling back to "None" when it does not
                // fit. With a three-column table there are 4 items, so stored column 2 selects
                // item 3. Column 5 (6 is not below 4) and column -1 (item 0) both select "None".
                AttributeColumn0.setSelectedIndex(TheProcess.GetAttributeColumn(0)+1<AttributeColumn0.getItemCount()?TheProcess.GetAttributeColumn(0)+1:0);
            }

        }
            // The second input repeats the same steps against AttributeColumn1 and the process's
            // column for index 1.
            TheLayer=GetChosenLayer(Input1,1);
        if (TheLayer!=null)
            {
            TheTable=TheLayer.GetTable();
            if (TheTable!=null)
            {
            AttributeColumn1.removeAllItems();
            AttributeColumn1.addItem("None");
            for (int i=0;i<TheTable.GetNumColumns();i++)

                    AttributeColumn1.addItem(TheTable.GetHeading(i));

                AttributeColumn1.setSelectedIndex(TheProcess.GetAttributeColumn(1)+1<AttributeColumn1.getItemCount()?TheProcess.GetAttributeColumn(1)+1:0);
            }
        }
    }

    @Override
    public void SetSettingsToUI() throws Exception
    {
        // The base class restores its shared settings before the overlay-specific controls are
        // filled.
        super.SetSettingsToUI();
        STOverlayLayers TheProcess=(STOverlayLayers)GetObject();
        SetupInputComboBox(0,Input0);
        SelectedOnly0.setSelected(TheProcess.GetSelectedOnly(0));
        SetupInputComboBox(1,Input1);
        SelectedOnly1.setSelected(TheProcess.GetSelectedOnly(1));
        // The list's item order must follow the declaration order of OVERLAY_OPERATION. The enum's
        // ordinal is used as the item index here, and the item index is used as a values()
        // position when saving.
        Operation.setSelectedIndex(TheProcess.GetTheOperator().ordinal());
        // Runs after both input lists are set up because the attribute lists read the layers those
        // lists show; the stored attribute columns are selected inside it.
        SetupAttributes();
        // Output index 0 is shown as a path in the Output_0 text field.
        SetupOutputLayer(0,Output_0);
    }

    @Override
    public void GetSettingsFromUI() throws Exception
    {
        super.GetSettingsFromUI();
        STOverlayLayers TheProcess=(STOverlayLayers)GetObject();
        // The inherited helper turns each list's selection into the process's input at the same
        // index, and the matching check box is stored as a per-index flag.
        SetInputFromComboBox(0,Input0);
        TheProcess.SetSelectedOnly(0,SelectedOnly0.isSelected());
        SetInputFromComboBox(1,Input1);
        TheProcess.SetSelectedOnly(1,SelectedOnly1.isSelected());
        // The item position picks the enum constant, e.g. the third item ("Intersection ...")
        // becomes values()[2].
        TheProcess.SetOperation(STOverlayLayers.OVERLAY_OPERATION.values()[Operation.getSelectedIndex()]);
        // index 0 in the attribute lists is "None"
        int AttributeIndex=AttributeColumn0.getSelectedIndex()-1;
        // Choosing "None" (item 0) stores -1, and item 3 stores column 2, matching the +1 shift
        // used when loading.
        TheProcess.SetAttributeColumn(0,AttributeIndex);
        AttributeIndex=AttributeColumn1.getSelectedIndex()-1;
        TheProcess.SetAttributeColumn(1,AttributeIndex);
        SetOutput(0,Output_0);
    }

    /**
     * Creates new form STOverlayLayersPanel
     */
    public STOverlayLayersPanel() {
        // The controls hold no process values until SetSettingsToUI is called.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        AttributeColumn0 = new JComboBox<>();
        Input0 = new JComboBox<>();
        Operation = new JComboBox<>();
        Input0_Browse = new JButton();
        SelectedOnly0 = new JCheckBox();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        Output0_Browse = new JButton();
        Output_0 = new JTextField();
        Input1 = new JComboBox<>();
        Input0_Browse1 = new JButton();
        SelectedOnly1 = new JCheckBox();
        jLabel7 = new JLabel();
        jLabel2 = new JLabel();
        AttributeColumn1 = new JComboBox<>();

        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        // Label and check box texts come from this bundle by key, so renaming a key here needs the
        // same change in the bundle.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/VectorTransform/Bundle"); // NOI18N
        jLabel1.setText(bundle.getString("STOverlayLayersPanel.jLabel1.text")); // NOI18N
        add(jLabel1);
        // Each control gets a fixed position and size in pixels. Rows sit at y 30 to 80 for input
        // 0, 130 to 180 for input 1, 230 for the operation and 280 for the output.
        jLabel1.setBounds(10, 80, 220, 20);

        AttributeColumn0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AttributeColumn0ActionPerformed(evt);
            }
        });
        add(AttributeColumn0);
        AttributeColumn0.setBounds(230, 80, 310, 20);

        Input0.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input0ActionPerformed(evt);
            }
        });
        add(Input0);
        Input0.setBounds(230, 30, 310, 22);

        // These four entries are fixed text, not bundle keys, and their order is the
        // OVERLAY_OPERATION order relied on when loading and saving.
        Operation.setModel(new DefaultComboBoxModel<>(new String[] { "Add (union) (combine)", "Subtract (difference)", "Intersection (stuff that overlaps)", "Symetric Difference (stuff that does not overlap) (inverse intersection)" }));
        Operation.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                OperationActionPerformed(evt);
            }
        });
        add(Operation);
        Operation.setBounds(230, 230, 310, 22);

        // The two input browse buttons and the output browse button share this one icon resource.
        Input0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Input0_Browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input0_BrowseActionPerformed(evt);
            }
        });
        add(Input0_Browse);
        Input0_Browse.setBounds(550, 20, 40, 30);

        SelectedOnly0.setText(bundle.getString("STOverlayLayersPanel.SelectedOnly0.text")); // NOI18N
        add(SelectedOnly0);
        SelectedOnly0.setBounds(230, 50, 120, 20);

        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setText(bundle.getString("STOverlayLayersPanel.jLabel5.text")); // NOI18N
        add(jLabel5);
        jLabel5.setBounds(20, 230, 210, 20);

        jLabel6.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel6.setText(bundle.getString("STOverlayLayersPanel.jLabel6.text")); // NOI18N
        add(jLabel6);
        jLabel6.setBounds(80, 30, 150, 20);

        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText(bundle.getString("STOverlayLayersPanel.jLabel3.text")); // NOI18N
        add(jLabel3);
        jLabel3.setBounds(40, 280, 190, 20);
        add(jLabel4);
        jLabel4.setBounds(140, 280, 80, 20);

        Output0_Browse.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Output0_Browse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Output0_BrowseActionPerformed(evt);
            }
        });
        add(Output0_Browse);
        Output0_Browse.setBounds(550, 270, 40, 30);
        add(Output_0);
        Output_0.setBounds(230, 280, 310, 20);

        Input1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input1ActionPerformed(evt);
            }
        });
        add(Input1);
        Input1.setBounds(230, 130, 310, 22);

        Input0_Browse1.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png"))); // NOI18N
        Input0_Browse1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                Input0_Browse1ActionPerformed(evt);
            }
        });
        add(Input0_Browse1);
        Input0_Browse1.setBounds(550, 120, 40, 30);

        SelectedOnly1.setText(bundle.getString("STOverlayLayersPanel.SelectedOnly1.text")); // NOI18N
        add(SelectedOnly1);
        SelectedOnly1.setBounds(230, 150, 120, 20);

        jLabel7.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel7.setText(bundle.getString("STOverlayLayersPanel.jLabel7.text")); // NOI18N
        add(jLabel7);
        jLabel7.setBounds(20, 130, 210, 20);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText(bundle.getString("STOverlayLayersPanel.jLabel2.text")); // NOI18N
        add(jLabel2);
        jLabel2.setBounds(10, 180, 220, 20);

        AttributeColumn1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                AttributeColumn1ActionPerformed(evt);
            }
        });
        add(AttributeColumn1);
        AttributeColumn1.setBounds(230, 180, 310, 20);
    }// </editor-fold>//GEN-END:initComponents

    private void AttributeColumn0ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AttributeColumn0ActionPerformed
    }//GEN-LAST:event_AttributeColumn0ActionPerformed

    /**
     * Only rebuilds the attribute lists, from the layers picked in the input lists; the chosen
     * input is written to the process when OK is pressed.
     */
    private void Input0ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input0ActionPerformed
        try {

            // A failure while reading the layer or its table is reported rather than thrown, since
            // the listener method cannot pass on the checked exception.
            SetupAttributes();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }//GEN-LAST:event_Input0ActionPerformed

    private void OperationActionPerformed(ActionEvent evt) {//GEN-FIRST:event_OperationActionPerformed
    }//GEN-LAST:event_OperationActionPerformed

    private void Input0_BrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input0_BrowseActionPerformed
        // Hands the first input list to the inherited Browse in load mode.
        Browse(Input0,STIO.MODE.LOAD);
    }//GEN-LAST:event_Input0_BrowseActionPerformed

    private void Output0_BrowseActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Output0_BrowseActionPerformed
    }//GEN-LAST:event_Output0_BrowseActionPerformed

    private void Input1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input1ActionPerformed
        try {
            // A change to either input rebuilds both attribute lists, since SetupAttributes
            // handles the two inputs together on every call.
            SetupAttributes();
        } catch (Exception e) {
            STReport.Error(e);
        }
    }//GEN-LAST:event_Input1ActionPerformed

    private void Input0_Browse1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_Input0_Browse1ActionPerformed
        // This button browses into the second input list, Input1, in load mode.
        Browse(Input1,STIO.MODE.LOAD);
    }//GEN-LAST:event_Input0_Browse1ActionPerformed

    private void AttributeColumn1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AttributeColumn1ActionPerformed
    }//GEN-LAST:event_AttributeColumn1ActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox AttributeColumn0;
    private JComboBox AttributeColumn1;
    private JComboBox Input0;
    private JButton Input0_Browse;
    private JButton Input0_Browse1;
    private JComboBox Input1;
    private JComboBox Operation;
    private JButton Output0_Browse;
    private JTextField Output_0;
    private JCheckBox SelectedOnly0;
    private JCheckBox SelectedOnly1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    // End of variables declaration//GEN-END:variables

}
