/*
 * Edits a symbol stack (the STSymbolStack returned by GetObject) as one row of Swing controls per
 * stripe, placed by absolute position inside ListPanel, plus a small preview drawn in Example.
 * SetupPanterPanel rebuilds every row and the six parallel control arrays from the stack's current
 * stripes. Each row's listeners hold that row's index, write edits straight into the matching
 * layer and then repaint the preview. UpdateEnabled greys out the fields a layer type does not
 * use. SetSettingsToUI rebuilds the rows, GetSettingsFromUI copies all rows back, and the
 * NumBlocks counter makes a nested call to either one do nothing.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class STSymbolStackPanel extends STSettingsPanel
{

    /**
     * Reentrancy counter: SetSettingsToUI and GetSettingsFromUI only run their body when it is
     * zero and hold it at one while they run, so a call arriving while either is already running
     * is skipped.
     */
    private int NumBlocks = 0;

    /**
     * Parallel per-row arrays, all created in SetupPanterPanel with one slot per stripe, so slot i
     * of each belongs to stripe i; they stay null until the first rebuild, which is why
     * UpdateEnabled checks TypeComboBoxes for null.
     */
    private JComboBox[] TypeComboBoxes = null;
    private JComboBox[] WhichComboBoxes = null;
    private JButton[] StyleButtons = null;
    private JTextField[] SizeTextFields = null;
    private JTextField[] RepeatWidthTextFields = null;
    private JButton[] DeleteButtons = null;

    // Draws an example of the current symbol stack
    private class ExamplePanel extends JPanel {

        /**
         * Created on the first paint rather than in the constructor, because by then the panel has
         * been given its bounds; it is never rebuilt, so later size changes do not reach it.
         */
        STView TheView = null;

        public ExamplePanel() {
        }

        @Override
        public void paint(Graphics TheGraphics) {

            try {

                if(TheView == null) {
                    TheView = new STView();
                    TheView.SetDimensionInPixels(getWidth(), getHeight());
                    // The extent is scaled to one unit per hundred pixels. The 220x30 example
                    // panel gives an extent of 2.2 by -0.3.
                    TheView.SetExtent(new STBounds(0.0, 0.0, getWidth()/100.0, -getHeight()/100.0 ));
                }

                String Text = "Example";

                // The preview draws the stack being edited and reads its layers live, so a
                // listener that changes a layer only needs to call repaint.
                STSymbolStack TheStack = (STSymbolStack) GetObject();

                // Clearing first stops the previous drawing from showing under the new one;
                // SetGraphics is repeated on every paint because each call brings its own
                // Graphics.
                TheGraphics.clearRect(0, 0, getWidth(), getHeight());
                TheView.SetGraphics((Graphics2D) TheGraphics);

                TheStack.Paint(TheView);

            } catch(Exception e) {
                STReport.Error(e);
            }
            
        }
        
    }    

    /**
     * Handles a change in one row's type combo: the selected position is turned into a layer type
     * by indexing TYPE.values(), then the row's enabled fields and symbol list are refreshed for
     * the new type.
     */
    private class MyTypeActionListener implements ActionListener
    {

        int StripeIndex = 0;

        public MyTypeActionListener(int NewIndex) {
            StripeIndex = NewIndex;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            try {

                STSymbolStack TheProcess = (STSymbolStack) GetObject();

                STSymbolStackLayer TheStripe = TheProcess.GetStripe(StripeIndex);
                // Relies on the combo items being added in the same order as the TYPE constants
                // are declared; selecting position 0, for example, stores values()[0].
                TheStripe.SetType(STSymbolStackLayer.TYPE.values()[TypeComboBoxes[StripeIndex].getSelectedIndex()]);

                // SetupWhichComboBox then refills the row's symbol combo from the project's symbol
                // collection that matches the new type.
                UpdateEnabled();
                SetupWhichComboBox(StripeIndex);
                Example.repaint();

            } catch (Exception e) {
                STReport.Error(e);
            }            
            
        }

    }

    /**
     * Stores the symbol picked in a row's symbol combo into that row's layer; the cast expects
     * each item in the combo to be an STSymbol.
     */
    private class MyWhichActionListener implements ActionListener
    {

        int StripeIndex = 0;

        public MyWhichActionListener(int NewIndex) {
            StripeIndex = NewIndex;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            try {

                STSymbolStack TheProcess = (STSymbolStack) GetObject();

                STSymbolStackLayer TheStripe = TheProcess.GetStripe(StripeIndex);
                TheStripe.SetSymbol((STSymbol) WhichComboBoxes[StripeIndex].getSelectedItem() );

                UpdateEnabled();
                Example.repaint();

            } catch (Exception e) {
                STReport.Error(e);
            }     

        }

    }

    /**
     * One class serves both numeric fields of a row: IsSize true routes the parsed value to the
     * symbol size, false to the repeat distance.
     */
    private class MyKeyListener implements KeyListener
    {

        JTextField TheTextField = null;
        int Index = 0;
        boolean IsSize = true;

        public MyKeyListener(JTextField NewTextField, int NewIndex, boolean NewIsSize) {
            TheTextField = NewTextField;
            Index = NewIndex;
            IsSize = NewIsSize;
        }

        @Override
        public void keyTyped(KeyEvent TheEvent) {
        }

        @Override
        public void keyPressed(KeyEvent TheEvent) {
         
        }

        /**
         * Acts on key release, when the field's text already includes the typed character, so each
         * keystroke writes the field's whole current text to the layer; if parsing throws, the
         * exception goes to STReport.Error and nothing is written.
         */
        @Override
        public void keyReleased(KeyEvent TheEvent) {

            try {

                STSymbolStack TheProcess = (STSymbolStack) GetObject();
                STSymbolStackLayer TheLayer = TheProcess.GetStripe(Index);

                String Text = TheTextField.getText();
                double TheValue = STStringUtil.ParseDouble(Text, false);

                if(IsSize) {
                    TheLayer.SetSymbolSize(TheValue);
                } else {
                    TheLayer.SetRepeatDistance(TheValue);
                }

                Example.repaint();

            } catch(Exception e) {
                STReport.Error(e);
            }
            
        }

    }

    /**
     * Sets each row's enabled state from its type combo rather than from the stack: OUTLINE
     * disables symbol, size and repeat; LINE_SYMBOL, START and END allow symbol and size only;
     * MARK enables all three. The Edit and delete buttons are left as they are.
     */
    private void UpdateEnabled() {

        if(TypeComboBoxes != null) {

            for(int i = 0; i < TypeComboBoxes.length; i++) {

                STSymbolStackLayer.TYPE Type = STSymbolStackLayer.TYPE.values()[TypeComboBoxes[i].getSelectedIndex()];

                switch(Type) {
                    case OUTLINE:
                        WhichComboBoxes[i].setEnabled(false);
                        SizeTextFields[i].setEnabled(false);
                        RepeatWidthTextFields[i].setEnabled(false);
                        break;
                    case LINE_SYMBOL:                    
                    case START:
                    case END:
                        WhichComboBoxes[i].setEnabled(true);
                        SizeTextFields[i].setEnabled(true);
                        RepeatWidthTextFields[i].setEnabled(false);
                        break;
                    case MARK:
                        WhichComboBoxes[i].setEnabled(true);
                        SizeTextFields[i].setEnabled(true);
                        RepeatWidthTextFields[i].setEnabled(true);
                        break;
                }
                
            }

        }

    }

    /**
     * Fills a row's symbol combo from the project's symbols whose STSymbol.TYPE sits at the same
     * position as the row's selected layer type, passing the layer's current symbol, then attaches
     * the handler that writes later picks back.
     */
    private void SetupWhichComboBox(int StripeIndex) throws Exception {

        STSymbolStack TheProcess = (STSymbolStack) GetObject();
        STSymbolStackLayer TheStripe = TheProcess.GetStripe(StripeIndex);

        int TypeIndex = TypeComboBoxes[StripeIndex].getSelectedIndex();

        STSymbol.TYPE SymbolType = STSymbol.TYPE.LINE;

        SymbolType =  STSymbol.TYPE.values()[TypeIndex];

        STSymbols TheSymbols = STApp.GetProject().GetSymbols(SymbolType);
        TheSymbols.Fill(WhichComboBoxes[StripeIndex], TheStripe.GetSymbol(), true);

        // Attached after Fill, so selection events raised while filling reach no listener added by
        // this call.
        WhichComboBoxes[StripeIndex].addActionListener(new MyWhichActionListener(StripeIndex));

    }

    private void UpdateWhich(int Index) {
        
    }

    /**
     * Opens the outline style dialog for one row; a missing style or outline is replaced by a new
     * object, and these are attached to the layer only when the dialog reports OK.
     */
    private class MyEditActionListener implements ActionListener
    {

        int StripeIndex = 0;

        public MyEditActionListener(int NewIndex) {
            StripeIndex = NewIndex;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            try {

                STSymbolStack TheProcess = (STSymbolStack) GetObject();

                STSymbolStackLayer TheStripe = TheProcess.GetStripe(StripeIndex);

                STStyle TheStyle = TheStripe.GetStyle();
                if(TheStyle == null) {
                    TheStyle = new STStyle();
                }
                STStyleOutline TheOutline = TheStyle.GetPenOutline();
                if(TheOutline == null) {
                    TheOutline = new STStyleOutline();
                }

                STStyleOutlineDialog TheDialog = new STStyleOutlineDialog(null, true, TheOutline, TheStyle);
                TheDialog.SetWhich(STStyle.WHICH.OUTLINE);
                TheDialog.setVisible(true);

                if(TheDialog.GetOKPressed()) {
                    TheStyle.SetPenOutline(TheOutline);
                    TheStripe.SetStyle(TheStyle);
                    // The layer is written back by index as well as edited in place, so the stack
                    // holds the new style whether or not GetStripe returned a shared object.
                    TheProcess.SetStripe(StripeIndex, TheStripe);
                    Example.repaint();
                }

            } catch(Exception e) {
                STReport.Error(e);
            }  

        }

    }

    /**
     * Removes its row's stripe and rebuilds all rows, since every listener holds a fixed index and
     * those after the deleted row would otherwise point one stripe too far.
     */
    private class DeleteActionListener implements ActionListener {

        private int Index = 0;

        public DeleteActionListener(int New) {
            Index = New;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {

            try {

                STSymbolStack TheProcess = (STSymbolStack) GetObject();
                TheProcess.DeleteStripe(Index);
                SetupPanterPanel();
                Example.repaint();

            } catch(Exception e) {
                STReport.Error(e);
            }
            
        }

    }

    /**
     * Discards all rows and rebuilds them from the stack; rows start at y = 10 and step 30 pixels,
     * so stripe i = 2 sits at y = 70, and the six controls sit at x = 10, 120, 230, 320, 410 and
     * 500.
     */
    private void SetupPanterPanel() throws Exception {

        STSymbolStack TheProcess = (STSymbolStack) GetObject();

        int NumStripes = TheProcess.GetNumStripes();

        ListPanel.removeAll();

        TypeComboBoxes = new JComboBox[NumStripes];
        WhichComboBoxes = new JComboBox[NumStripes];
        StyleButtons = new JButton[NumStripes];
        SizeTextFields = new JTextField[NumStripes];
        RepeatWidthTextFields = new JTextField[NumStripes];
        DeleteButtons = new JButton[NumStripes];

        int Top = 10;

        for(int i = 0; i < NumStripes; i++) {

            STSymbolStackLayer TheStripe = TheProcess.GetStripe(i);

            STSymbolStackLayer.TYPE TheType = TheStripe.GetType();

            TypeComboBoxes[i] = new JComboBox();
            WhichComboBoxes[i] = new JComboBox();
            StyleButtons[i] = new JButton();
            SizeTextFields[i] = new JTextField();
            RepeatWidthTextFields[i] = new JTextField();
            DeleteButtons[i] = new JButton();

            TypeComboBoxes[i].addItem("Outline");
            TypeComboBoxes[i].addItem("Mark Symbol");
            TypeComboBoxes[i].addItem("Line Symbol");
            TypeComboBoxes[i].addItem("Start Symbol");
            TypeComboBoxes[i].addItem("End Symbol");

            ListPanel.add(TypeComboBoxes[i]);
            TypeComboBoxes[i].setBounds(10, Top, 100, 20);
            // The saved type is selected before the listener is added, so building the row does
            // not trigger MyTypeActionListener and write the type back.
            TypeComboBoxes[i].setSelectedIndex(TheType.ordinal());
            TypeComboBoxes[i].addActionListener(new MyTypeActionListener(i));

            ListPanel.add(WhichComboBoxes[i]);
            WhichComboBoxes[i].setBounds(120, Top, 100, 20);            
            // Must come after the type selection above, because the symbol list is chosen by the
            // selected type.
            SetupWhichComboBox(i);

            StyleButtons[i].setText("Edit");
            ListPanel.add(StyleButtons[i]);
            StyleButtons[i].setBounds(230, Top, 80, 20);
            StyleButtons[i].addActionListener(new MyEditActionListener(i)); 

            SizeTextFields[i].setText(Double.toString(TheStripe.GetSymbolSize()));
            ListPanel.add(SizeTextFields[i]);
            SizeTextFields[i].setBounds(320, Top, 80, 20);
            SizeTextFields[i].addKeyListener(new MyKeyListener(SizeTextFields[i], i, true));

            RepeatWidthTextFields[i].setText(Double.toString(TheStripe.GetRepeatDistance()));
            ListPanel.add(RepeatWidthTextFields[i]);
            RepeatWidthTextFields[i].setBounds(410, Top, 80, 20);
            RepeatWidthTextFields[i].addKeyListener(new MyKeyListener(RepeatWidthTextFields[i], i, false));            

            DeleteButtons[i].setText("X");
            DeleteButtons[i].addActionListener(new DeleteActionListener(i));
            ListPanel.add(DeleteButtons[i]);
            DeleteButtons[i].setBounds(500, Top, 40, 20);

            Top += 30;

        }

        // Run once after every row exists, as it reads all six arrays for each row.
        UpdateEnabled();

        // Refreshes ListPanel so the removed and newly added controls are shown.
        ListPanel.invalidate();
        ListPanel.validate();
        ListPanel.repaint();
        
    }

    @Override
    public void SetSettingsToUI() throws Exception {

        if(NumBlocks == 0) {

            NumBlocks++;

            SetupPanterPanel();
            
            NumBlocks--;

        }

    }

    /**
     * Copies every row's type, repeat distance, size and symbol into the stripe of the same index;
     * it walks TypeComboBoxes, so it expects the rows from the last SetupPanterPanel to still
     * match the stack's stripes.
     */
    @Override
    public void GetSettingsFromUI() throws Exception {

        STSymbolStack TheProcess = (STSymbolStack) GetObject();

        if(NumBlocks == 0) {

            NumBlocks++;

            for(int i = 0; i < TypeComboBoxes.length; i++) {

                STSymbolStackLayer TheStripe = TheProcess.GetStripe(i);
                TheStripe.SetType(STSymbolStackLayer.TYPE.values()[TypeComboBoxes[i].getSelectedIndex()]);
                TheStripe.SetRepeatDistance(STStringUtil.ParseDouble(RepeatWidthTextFields[i].getText(), false));
                TheStripe.SetSymbolSize(STStringUtil.ParseDouble(SizeTextFields[i].getText(), false));

                STSymbol TheObject = (STSymbol) WhichComboBoxes[i].getSelectedItem();
                TheStripe.SetSymbol(TheObject);

            }

            NumBlocks--;

        }

    }

    /**
     * Creates new form STSymbolStackPanel
     */
    public STSymbolStackPanel() {

        // Must run first, since it creates ListPanel and Example, which the row controls and
        // listeners use.
        initComponents();

        UpdateBounds();
        
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        ListPanel = new javax.swing.JPanel();
        jLabel16 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        jLabel17 = new javax.swing.JLabel();
        jLabel18 = new javax.swing.JLabel();
        jLabel19 = new javax.swing.JLabel();
        AddStripe = new javax.swing.JButton();
        jLabel20 = new javax.swing.JLabel();
        // Created as the inner ExamplePanel so that its paint draws the stack preview, although
        // the field is declared as a plain JPanel.
        Example = new ExamplePanel();

        ListPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        // With a null layout each child is placed only by its setBounds call, and the row controls
        // added later rely on this too.
        ListPanel.setLayout(null);
        add(ListPanel);
        ListPanel.setBounds(10, 70, 550, 210);

        jLabel16.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Header texts come from the Bundle resource in this package, looked up by key.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Symbol/Bundle"); // NOI18N
        jLabel16.setText(bundle.getString("STSymbolStackPanel.jLabel16.text")); // NOI18N
        add(jLabel16);
        jLabel16.setBounds(20, 50, 70, 20);

        jLabel10.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel10.setText(bundle.getString("STSymbolStackPanel.jLabel10.text")); // NOI18N
        add(jLabel10);
        jLabel10.setBounds(230, 50, 70, 20);

        jLabel17.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel17.setText(bundle.getString("STSymbolStackPanel.jLabel17.text")); // NOI18N
        add(jLabel17);
        jLabel17.setBounds(110, 50, 70, 20);

        jLabel18.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel18.setText(bundle.getString("STSymbolStackPanel.jLabel18.text")); // NOI18N
        add(jLabel18);
        jLabel18.setBounds(330, 50, 70, 20);

        jLabel19.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel19.setText(bundle.getString("STSymbolStackPanel.jLabel19.text")); // NOI18N
        add(jLabel19);
        jLabel19.setBounds(510, 50, 50, 20);

        AddStripe.setText(bundle.getString("STSymbolStackPanel.AddStripe.text")); // NOI18N
        AddStripe.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                AddStripeActionPerformed(evt);
            }
        });
        add(AddStripe);
        AddStripe.setBounds(20, 10, 73, 20);

        jLabel20.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel20.setText(bundle.getString("STSymbolStackPanel.jLabel20.text")); // NOI18N
        add(jLabel20);
        jLabel20.setBounds(410, 50, 100, 20);

        Example.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        Example.setLayout(null);
        add(Example);
        Example.setBounds(330, 10, 220, 30);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Grows the stack by one stripe through SetNumStripes and rebuilds all rows so the new stripe
     * gets its controls.
     */
    private void AddStripeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_AddStripeActionPerformed

        try {

            STSymbolStack TheProcess = (STSymbolStack) GetObject();

            TheProcess.SetNumStripes(TheProcess.GetNumStripes()+1);
            SetupPanterPanel();

        } catch(Exception e) {
            STReport.Error(e);
        }        
        
    }//GEN-LAST:event_AddStripeActionPerformed


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton AddStripe;
    private javax.swing.JPanel Example;
    private javax.swing.JPanel ListPanel;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel16;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel20;
    // End of variables declaration//GEN-END:variables

}
