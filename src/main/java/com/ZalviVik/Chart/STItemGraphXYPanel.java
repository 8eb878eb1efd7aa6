/*
 * Swing settings panel that edits the grid-line options of an STItemGraphXY and opens style
 * editors for several of its styles. The item is fetched through the inherited GetObject and cast
 * to STItemGraphXY on every use, so the panel only works with that item type. SetSettingsToUI
 * copies the item's values into the check boxes and text fields, and GetSettingsFromUI writes them
 * back. The four check-box listeners only rerun EnableSettings, which keeps each spacing field's
 * enabled state in step with the boxes. The four style buttons each show an STStyle settings
 * dialog and then store that style on the item.
 */
package com.ZalviVik.Chart;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class STItemGraphXYPanel extends STSettingsPanel
{
    /**
     * Derives the enabled state of the tick-matching boxes and spacing fields from the current
     * selections, so it must run after any programmatic change to the boxes. For example, with
     * HasXLines and XLineSpacingMatchesTicks both selected, the matching box stays enabled and
     * LineXSpacing is disabled, because the spacing then follows the ticks.
     */
    public void EnableSettings( )
    {
        if( HasXLines.isSelected( ) )
        {
            XLineSpacingMatchesTicks.setEnabled( true );
        }
        else
        {
            XLineSpacingMatchesTicks.setEnabled( false );
        }

        // Both boxes must be selected to disable the field. When HasXLines is cleared,
        // LineXSpacing is enabled again even if the now-disabled matching box is still selected.
        if( HasXLines.isSelected( ) && XLineSpacingMatchesTicks.isSelected( ) )
        {
            LineXSpacing.setEnabled( false );
        }
        else
        {
            LineXSpacing.setEnabled( true );
        }

        if( HasYLines.isSelected( ) )
        {
            YLineSpacingMatchesTicks.setEnabled( true );
        }
        else
        {
            YLineSpacingMatchesTicks.setEnabled( false );
        }

        if( HasYLines.isSelected( ) && YLineSpacingMatchesTicks.isSelected( ) )
        {
            LineYSpacing.setEnabled( false );
        }
        else
        {
            LineYSpacing.setEnabled( true );
        }
    }

//////////////////////////////////////////////////////////////////////////
// Settings methods
//////////////////////////////////////////////////////////////////////////

    @Override
    public void SetSettingsToUI( ) throws Exception
    {
        @SuppressWarnings("LocalVariableHidesMemberVariable")
        STItemGraphXY TheItem = (STItemGraphXY)GetObject( );
        HasXLines.setSelected( TheItem.GetHasXLines( ) );
        XLineSpacingMatchesTicks.setSelected( TheItem.GetXLineSpacingMatchesTicks( ) );
        // Double.toString renders the stored spacing, so a value of 10 shows as "10.0" and 0.5
        // shows as "0.5".
        LineXSpacing.setText( Double.toString( TheItem.GetLineXSpacing( ) ) );
        HasYLines.setSelected( TheItem.GetHasYLines( ) );
        YLineSpacingMatchesTicks.setSelected( TheItem.GetYLineSpacingMatchesTicks( ) );
        LineYSpacing.setText( Double.toString( TheItem.GetLineYSpacing( ) ) );
        // JCheckBox.setSelected does not fire ActionEvents, so the listeners do not run here.
        // Without this explicit call the enabled states would reflect the previous item.
        EnableSettings( );
    }

    @Override
    public void GetSettingsFromUI( ) throws Exception
    {
        @SuppressWarnings("LocalVariableHidesMemberVariable")
        STItemGraphXY TheItem = (STItemGraphXY)GetObject( );
        // Setters run in order inside one try, so a failed parse stops the rest. If the X spacing
        // text cannot be parsed, both X check-box values are already stored, but the X spacing and
        // every Y setting keep their old values.
        try
        {
            TheItem.SetHasXLines( HasXLines.isSelected( ) );
            TheItem.SetXLineSpacingMatchesTicks( XLineSpacingMatchesTicks.isSelected( ) );
            TheItem.SetLineXSpacing( STStringUtil.ParseDouble( LineXSpacing.getText( ), false ) );
            TheItem.SetHasYLines( HasYLines.isSelected( ) );
            TheItem.SetYLineSpacingMatchesTicks( YLineSpacingMatchesTicks.isSelected( ) );
            // If only this parse fails, every other setting, including the X spacing, has already
            // been applied.
            TheItem.SetLineYSpacing( STStringUtil.ParseDouble( LineYSpacing.getText( ), false ) );
        }
        catch( Exception Ex )
        {    //TextNumber field contain an invalid value, ignore it
        }
    }

//////////////////////////////////////////////////////////////////////////
// Constructor & initializer methods
//////////////////////////////////////////////////////////////////////////

    /**
     * Creates new form STItemGraphXYPanel
     */
    public STItemGraphXYPanel( )
    {
        // Every component field is assigned inside initComponents, so no settings method can touch
        // the widgets before this call completes.
        initComponents( );
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents( )
    {

        // Each group panel uses a null layout, so each setBounds call below is an absolute pixel
        // rectangle relative to its container.
        jPanel1 = new JPanel();
        jLabel4 = new JLabel();
        LineXSpacing = new JTextField();
        HasXLines = new JCheckBox();
        XLineSpacingMatchesTicks = new JCheckBox();
        jLabel6 = new JLabel();
        LineStyle = new JButton();
        GraphStyle = new JButton();
        jPanel2 = new JPanel();
        jLabel2 = new JLabel();
        YLineSpacingMatchesTicks = new JCheckBox();
        HasYLines = new JCheckBox();
        jLabel3 = new JLabel();
        LineYSpacing = new JTextField();
        SubgraphStyle = new JButton();
        DataStyle = new JButton();

        jPanel1.setBorder(BorderFactory.createEtchedBorder());
        jPanel1.setLayout(null);

        // All visible texts come from this bundle. A missing key makes getString throw
        // MissingResourceException, which aborts construction.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/Chart/Bundle"); // NOI18N
        jLabel4.setText(bundle.getString("STItemGraphXYPanel.jLabel4.text")); // NOI18N
        jPanel1.add(jLabel4);
        jLabel4.setBounds(20, 110, 50, 20);
        jPanel1.add(LineXSpacing);
        // The field starts at x 70, exactly where the 50-pixel-wide label that begins at x 20
        // ends.
        LineXSpacing.setBounds(70, 110, 80, 20);

        HasXLines.setText(bundle.getString("STItemGraphXYPanel.HasXLines.text")); // NOI18N
        // Each check-box listener forwards to a private handler, and that handler only calls
        // EnableSettings.
        HasXLines.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                HasXLinesActionPerformed( evt );
            }
        });
        jPanel1.add(HasXLines);
        HasXLines.setBounds(20, 40, 81, 23);

        XLineSpacingMatchesTicks.setText(bundle.getString("STItemGraphXYPanel.XLineSpacingMatchesTicks.text")); // NOI18N
        XLineSpacingMatchesTicks.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                XLineSpacingMatchesTicksActionPerformed( evt );
            }
        });
        jPanel1.add(XLineSpacingMatchesTicks);
        XLineSpacingMatchesTicks.setBounds(20, 70, 150, 23);

        jLabel6.setText(bundle.getString("STItemGraphXYPanel.jLabel6.text")); // NOI18N
        jPanel1.add(jLabel6);
        jLabel6.setBounds(20, 10, 130, 20);

        // The X group sits at x 20 and the Y group at x 220. Both are 180 wide, leaving a 20-pixel
        // gap between 200 and 220.
        add(jPanel1);
        jPanel1.setBounds(20, 20, 180, 150);

        LineStyle.setText(bundle.getString("STItemGraphXYPanel.LineStyle.text")); // NOI18N
        LineStyle.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                LineStyleActionPerformed( evt );
            }
        });
        add(LineStyle);
        // This button sits at y 230, a row below the other three buttons at y 190, and shares
        // DataStyle's x 280.
        LineStyle.setBounds(280, 230, 110, 20);

        GraphStyle.setText(bundle.getString("STItemGraphXYPanel.GraphStyle.text")); // NOI18N
        GraphStyle.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                GraphStyleActionPerformed( evt );
            }
        });
        add(GraphStyle);
        GraphStyle.setBounds(30, 190, 100, 23);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setLayout(null);

        jLabel2.setText(bundle.getString("STItemGraphXYPanel.jLabel2.text")); // NOI18N
        jPanel2.add(jLabel2);
        jLabel2.setBounds(10, 10, 90, 20);

        YLineSpacingMatchesTicks.setText(bundle.getString("STItemGraphXYPanel.YLineSpacingMatchesTicks.text")); // NOI18N
        YLineSpacingMatchesTicks.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                YLineSpacingMatchesTicksActionPerformed( evt );
            }
        });
        jPanel2.add(YLineSpacingMatchesTicks);
        YLineSpacingMatchesTicks.setBounds(20, 70, 140, 23);

        HasYLines.setText(bundle.getString("STItemGraphXYPanel.HasYLines.text")); // NOI18N
        HasYLines.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                HasYLinesActionPerformed( evt );
            }
        });
        jPanel2.add(HasYLines);
        HasYLines.setBounds(20, 40, 81, 23);

        jLabel3.setText(bundle.getString("STItemGraphXYPanel.jLabel3.text")); // NOI18N
        jPanel2.add(jLabel3);
        jLabel3.setBounds(20, 110, 50, 20);
        jPanel2.add(LineYSpacing);
        LineYSpacing.setBounds(70, 110, 80, 20);

        add(jPanel2);
        // These bounds mirror jPanel1 (180 by 150 at y 20), so the two groups line up side by
        // side.
        jPanel2.setBounds(220, 20, 180, 150);

        SubgraphStyle.setText(bundle.getString("STItemGraphXYPanel.SubgraphStyle.text")); // NOI18N
        SubgraphStyle.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                SubgraphStyleActionPerformed( evt );
            }
        });
        add(SubgraphStyle);
        SubgraphStyle.setBounds(160, 190, 110, 23);

        DataStyle.setText(bundle.getString("STItemGraphXYPanel.DataStyle.text")); // NOI18N
        DataStyle.addActionListener(new ActionListener()
        {
            public void actionPerformed( ActionEvent evt )
            {
                DataStyleActionPerformed( evt );
            }
        });
        add(DataStyle);
        DataStyle.setBounds(280, 190, 110, 23);
    }// </editor-fold>//GEN-END:initComponents

    private void GraphStyleActionPerformed( ActionEvent evt )//GEN-FIRST:event_GraphStyleActionPerformed
    {//GEN-HEADEREND:event_GraphStyleActionPerformed
        // If the item has no style yet, a new default STStyle is edited instead. It is then stored
        // with USING_STYLE.CUSTOM, so the item is given the edited style either way. The code does
        // not check how the dialog was closed before storing the style.
        try
        {
            STItemGraphXY TheItem = (STItemGraphXY)GetObject( );
            STStyle TheStyle = TheItem.GetStyle( );
            if( TheStyle == null )
            {
                TheStyle = new STStyle( );
            }
            STSettingsDialog TheDialog = TheStyle.NewSettingsDialog( null, true, false );
            // This title is a literal rather than a bundle text, and the same literal is reused by
            // every style button below.
            TheDialog.setTitle( "Graph Settings" );
            TheDialog.setVisible( true );
            TheItem.SetStyle( STStyle.USING_STYLE.CUSTOM, TheStyle );
        }
        catch( Exception Ex )
        {
            // Any failure, including a failed cast, is passed to STReport.Error instead of leaving
            // the event handler.
            STReport.Error( Ex );
        }
    }//GEN-LAST:event_GraphStyleActionPerformed

    private void LineStyleActionPerformed( ActionEvent evt )//GEN-FIRST:event_LineStyleActionPerformed
    {//GEN-HEADEREND:event_LineStyleActionPerformed
        try
        {
            STItemGraphXY TheItem = (STItemGraphXY)GetObject( );
            // Follows the same fetch, edit and store pattern as the graph style, but it stores
            // through SetLineStyle, which takes no USING_STYLE argument.
            STStyle TheStyle = TheItem.GetLineStyle( );
            if( TheStyle == null )
            {
                TheStyle = new STStyle( );
            }
            STSettingsDialog TheDialog = TheStyle.NewSettingsDialog( null, true, false );
            TheDialog.setTitle( "Graph Settings" );
            TheDialog.setVisible( true );
            TheItem.SetLineStyle( TheStyle );
        }
        catch( Exception Ex )
        {
            STReport.Error( Ex );
        }
    }//GEN-LAST:event_LineStyleActionPerformed

    private void HasXLinesActionPerformed( ActionEvent evt )//GEN-FIRST:event_HasXLinesActionPerformed
    {//GEN-HEADEREND:event_HasXLinesActionPerformed
        // Each of the four check-box handlers does nothing beyond recomputing the enabled states.
        EnableSettings( );
    }//GEN-LAST:event_HasXLinesActionPerformed

    private void XLineSpacingMatchesTicksActionPerformed( ActionEvent evt )//GEN-FIRST:event_XLineSpacingMatchesTicksActionPerformed
    {//GEN-HEADEREND:event_XLineSpacingMatchesTicksActionPerformed
        EnableSettings( );
    }//GEN-LAST:event_XLineSpacingMatchesTicksActionPerformed

    private void HasYLinesActionPerformed( ActionEvent evt )//GEN-FIRST:event_HasYLinesActionPerformed
    {//GEN-HEADEREND:event_HasYLinesActionPerformed
        EnableSettings( );
    }//GEN-LAST:event_HasYLinesActionPerformed

    private void YLineSpacingMatchesTicksActionPerformed( ActionEvent evt )//GEN-FIRST:event_YLineSpacingMatchesTicksActionPerformed
    {//GEN-HEADEREND:event_YLineSpacingMatchesTicksActionPerformed
        EnableSettings( );
    }//GEN-LAST:event_YLineSpacingMatchesTicksActionPerformed

    private void SubgraphStyleActionPerformed( ActionEvent evt )//GEN-FIRST:event_SubgraphStyleActionPerformed
    {//GEN-HEADEREND:event_SubgraphStyleActionPerformed
        try
        {
            STItemGraphXY TheItem = (STItemGraphXY)GetObject( );
            // The subgraph style is handled like the line style: a missing style is replaced by a
            // new default one before the dialog opens.
            STStyle TheStyle = TheItem.GetSubgraphStyle( );
            if( TheStyle == null )
            {
                TheStyle = new STStyle( );
            }
            STSettingsDialog TheDialog = TheStyle.NewSettingsDialog( null, true, false );
            TheDialog.setTitle( "Graph Settings" );
            TheDialog.setVisible( true );
            TheItem.SetSubgraphStyle( TheStyle );
        }
        catch( Exception Ex )
        {
            STReport.Error( Ex );
        }
    }//GEN-LAST:event_SubgraphStyleActionPerformed

    private void DataStyleActionPerformed( ActionEvent evt )//GEN-FIRST:event_DataStyleActionPerformed
    {//GEN-HEADEREND:event_DataStyleActionPerformed
        try
        {
            STItemGraphXY TheItem = (STItemGraphXY)GetObject( );
            // Edits the style of the subgraph at index 0 only. Any exception raised while fetching
            // that subgraph or its style is caught below and reported.
            STStyle TheStyle = TheItem.GetSubgraph( 0 ).GetStyle( );
            if( TheStyle == null )
            {
                TheStyle = new STStyle( );
            }
            STSettingsDialog TheDialog = TheStyle.NewSettingsDialog( null, true, false );
            TheDialog.setTitle( "Graph Settings" );
            TheDialog.setVisible( true );
            // GetSubgraph(0) is called again here, so the edited style goes to whatever subgraph
            // is at index 0 once the dialog call has returned.
            TheItem.GetSubgraph( 0 ).SetStyle( TheStyle );
        }
        catch( Exception Ex )
        {
            STReport.Error( Ex );
        }
    }//GEN-LAST:event_DataStyleActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton DataStyle;
    private JButton GraphStyle;
    /**
     * When selected, this box enables XLineSpacingMatchesTicks. Together with that box, it decides
     * whether LineXSpacing is editable.
     */
    private JCheckBox HasXLines;
    private JCheckBox HasYLines;
    private JButton LineStyle;
    /**
     * The text is shown with Double.toString and read back with STStringUtil.ParseDouble. Text
     * that cannot be parsed leaves the stored X spacing unchanged.
     */
    private JTextField LineXSpacing;
    private JTextField LineYSpacing;
    private JButton SubgraphStyle;
    /**
     * This box only affects LineXSpacing while HasXLines is selected. It is disabled otherwise,
     * but it keeps its selection.
     */
    private JCheckBox XLineSpacingMatchesTicks;
    private JCheckBox YLineSpacingMatchesTicks;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    // End of variables declaration//GEN-END:variables
}
