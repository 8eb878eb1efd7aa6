/*
 * Provides a labelled, scrollable multi-line text area for settings forms. Setup builds the label
 * and puts the area inside an etched-border scroll pane. It records the pane height as the
 * requested height minus 20, which GetHeight adds back, and the overridden setBounds keeps that
 * relation when the control is resized. Callers read the text with GetText and watch edits through
 * document listeners.
 */
package com.ZalviVik.Settings;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentListener;

public class STTextAreaControl extends STControl
{    
    public enum STYLE 
    {
        EDIT
    }      
    
    private JTextArea    TheTextArea=null;
    private JScrollPane TheScrollPane=null;
    
    private class MyScrollPane extends JScrollPane
    {
        @Override
        public void setBounds(int X, int Y, int Width, int Height) 
        {
            super.setBounds(X, Y, Width, Height);
        }
    }
    
    /**
     * Kept 20 below the control height so that GetHeight returns the height that was requested.
     */
    private int ScrollPaneHeight=300;
    
    private void Setup(STYLE TheStyle,String TheLabel,String TheText,int Height)
    {
        AddLabel(TheLabel);
        TheScrollPane=new MyScrollPane();
        TheTextArea=new JTextArea();
        TheTextArea.setText(TheText);
                
        // The switch has only a default branch, so every style builds the same etched scroll pane.
        switch(TheStyle)
        {
            default:
            {               
                TheScrollPane.setViewportView(TheTextArea);
                TheScrollPane.setBorder(BorderFactory.createEtchedBorder());
                add(TheScrollPane);
                // For example, the EDIT default of 80 gives a 60-high pane, and GetHeight reports
                // 80.
                ScrollPaneHeight=Height-20;
                TheScrollPane.setBounds(10, 10, 200,ScrollPaneHeight);
                AddControl(TheScrollPane);
            }
            break;
        }
    }    
    
    /**
     * The scroll pane is given the control's full size at the control's origin, while ScrollPaneHeight keeps
     * the 20-pixel difference.
     */
    @Override
    public void setBounds(int X, int Y, int Width, int Height) 
    {
        super.setBounds(X, Y, Width, Height);
        ScrollPaneHeight=Height-20;
        TheScrollPane.setBounds(0, 0, Width, Height);
    }
       
    @Override
    public int GetHeight() 
    {
        return(ScrollPaneHeight+20);
    }
    
    /** Creates new form STTextAreaControl */
    public STTextAreaControl(STYLE TheStyle,String TheLabel,String TheText,int Height) 
    {
        Setup(TheStyle,TheLabel,TheText,Height);
    }
    
    /** Creates new form STTextAreaControl */
    public STTextAreaControl(STYLE TheStyle,String TheLabel,String TheText) 
    {
        // EDIT uses 80; the initial 30 applies to any style without a case.
        int Height=30;
        switch(TheStyle)
        {
            case EDIT:
                Height=80;
                break;
        }
        Setup(TheStyle,TheLabel,TheText,Height);
    }
    
    public String GetText()
    {
        return(TheTextArea.getText());
    }
    
    /**
     * Listeners attach to the area's document, so they fire for every insertion or removal,
     * including ones made from code.
     */
    public void AddActionListener(DocumentListener New)
    {
        TheTextArea.getDocument().addDocumentListener(New); 
    }
}
