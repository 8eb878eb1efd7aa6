/*
 * Provides a labelled single-line text field with an optional units label for settings forms.
 * Typed setters write the value's Java string form. Typed getters convert the current text through
 * STStringUtil and pass on its exceptions, and the listener hooks attach straight to the field.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STFocusListener;
import com.ZalviVik.App.STKeyListener;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STStringUtil;

import javax.swing.JTextField;

public class STTextFieldControl extends STControl
{    
    private JTextField TheTextField=null;
    
    @Override
    public int GetMinControlWidth() 
    {
        return(300);
    }
    
    @Override
    public int GetHeight() 
    {
        return(30);
    }
    
    /** Creates new form STTextFieldControl */
    public STTextFieldControl(String TheLabel,String TheValue,String Units) 
    {
        AddLabel(TheLabel);
        TheTextField=STGUIUtil.NewTextField(0,4,300,20,TheValue);
        AddControl(TheTextField);
        
        // A null Units adds no units label.
        if(Units!=null)
        {
            AddUnits(Units);
        }
        
        initComponents();
    }
    
    public final String GetText()
    {
        return(TheTextField.getText());
    } 
    
    public final void SetText(String New)
    {
        TheTextField.setText(New);
    }
    
    /**
     * Double.toString can produce exponent form, such as 1.0E7 for ten million, and the field
     * shows it as is.
     */
    public final void SetDouble(double New)
    {
        TheTextField.setText(Double.toString(New));
    }
    
    /**
     * Throws whatever STStringUtil.ParseDouble raises when the text cannot be converted; GetFloat
     * and GetInt behave the same way with their helpers.
     */
    public final double GetDouble() throws Exception
    {
        return(STStringUtil.ParseDouble(TheTextField.getText(),false));
    }
    
    public final void SetFloat(float New)
    {
        TheTextField.setText(Float.toString(New));
    }
    
    public final float GetFloat() throws Exception
    {
        return(STStringUtil.ParseFloat(TheTextField.getText(),false));
    }
    
    public final void SetInt(int New)
    {
        TheTextField.setText(Integer.toString(New));
    }
    
    public final int GetInt() throws Exception
    {
        return(STStringUtil.ParseInt(TheTextField.getText(),false));
    }

    public void AddKeyListener(STKeyListener New)
    {
        TheTextField.addKeyListener(New); 
    }
    
    public void AddActionListener(STActionListener New)
    {
        TheTextField.addActionListener(New); 
    }
    
    public void AddFocusListener(STFocusListener New)
    {
        TheTextField.addFocusListener(New); 
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // With a null layout, children keep the bounds they were given instead of being rearranged
        // by a layout manager.
        setLayout(null);
    }

}
