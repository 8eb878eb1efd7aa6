/*
 * Builds a form with one row per projection parameter: a label made from the parameter type's
 * name, a text field holding the current value, and a label with the units and allowed range.
 * GetParameters writes each field's text back into the same parameter objects and returns the
 * array. UpdateProjectionParameters must run first, or GetParameters returns null without writing
 * anything. Rows are placed with absolute bounds, 30 pixels apart.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.Utility.STStringUtil;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class STProjectorParameterPanel extends javax.swing.JPanel
{
    /**
     * Parallel to Parameters by index. An entry stays null where the parameter or its type is
     * null, and GetParameters skips those entries.
     */
    private JLabel TheParameterLabels[] = null;
    private JTextField TheParameterValues[] = null;
    private STProjectionParameter Parameters[] = null;
    
    /** Creates new form STProjectorParameterPanel */
    public STProjectorParameterPanel()
    {
        initComponents();
    }

    public void UpdateProjectionParameters(STProjectionParameter[] NewParameters) throws Exception
    {
        // Old rows are removed first, so each call replaces the whole form.
        removeAll();
        
        TheParameterLabels = null;
        TheParameterValues = null;
        
        Parameters = NewParameters;
        
        int Top = 10;
        
        if(Parameters != null)
        {
            TheParameterLabels = new JLabel[Parameters.length];
            TheParameterValues = new JTextField[Parameters.length];

            for(int i=0;i<Parameters.length;i++)
            {
                if(Parameters[i] == null)  continue;
                
                STProjectionParameter.PARAMETER TheParameter = Parameters[i].GetParameterType();
        
                if(TheParameter == null)  continue;

                TheParameterLabels[i] = new javax.swing.JLabel();
                String Temp = TheParameter.GetName();
                // Underscores become spaces before case conversion, so the camel-case step works
                // on separate words.
                Temp = Temp.replace("_"," ");
                Temp = STStringUtil.ToCamelCase(Temp);
                TheParameterLabels[i].setText(Temp);
                TheParameterLabels[i].setBounds(10,Top,100,20);
                add(TheParameterLabels[i]);

                TheParameterValues[i] = new JTextField();
                TheParameterValues[i].setText("" + Parameters[i].GetStringValue());
                TheParameterValues[i].setBounds(110,Top,100,20);
                add(TheParameterValues[i]);

                Temp = "" + TheParameter.GetUnits().toString();
                Temp += (" ("+ TheParameter.GetMin() +" to "+ TheParameter.GetMax() +")");
                
                JLabel TempLabel = new javax.swing.JLabel();
                TempLabel.setText(Temp);
                TempLabel.setBounds(210,Top,100,20);
                add(TempLabel);
                
                // Top starts at 10 and grows 30 per shown row, so three rows leave Top at 100 and
                // a panel 130 pixels high; null input gives a height of 40.
                Top += 30;
            }
        }
        
        setBounds(0,0,330,Top + 30);
        setPreferredSize(new Dimension(330,Top + 30));
        repaint();
    }
    
    /**
     * Text goes back through SetStringValue on the same objects passed to
     * UpdateProjectionParameters, so the caller's array is updated in place and returned.
     */
    public STProjectionParameter[] GetParameters()
    {
        if(TheParameterValues != null)
        {
            for(int i=0;i<TheParameterValues.length;i++)
            {
                if(TheParameterValues[i] != null)
                {
                    String ValueString = TheParameterValues[i].getText();

                    Parameters[i].SetStringValue(ValueString);
                }
            }
        }
        
        return(Parameters);
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        setLayout(null);
    }

}
