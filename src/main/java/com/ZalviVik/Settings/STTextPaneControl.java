/*
 * Provides read-only, styled text blocks for settings forms: a bold section heading, a small
 * message or a larger content area, each inside a scroll pane. Setup applies the style's borders,
 * grey background and font, and switches to HTML when the text contains "<html>". It then sets the
 * text and places the pane, and GetHeight reports the pane height plus 10.
 */
package com.ZalviVik.Settings;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public class STTextPaneControl extends STControl
{    
    public enum STYLE 
    {
        SECTION_HEADING,
        MESSAGE,
        CONTENT
    }
    
    private JTextPane    TheTextPane=null;
    private JScrollPane TheScrollPane=null;
    
    /**
     * TheText must not be null for MESSAGE or CONTENT, because contains is called on it.
     */
    private void Setup(STYLE TheStyle,String TheText,int HeightInPixels)
    {
        TheScrollPane=new JScrollPane();
        TheTextPane=new JTextPane();
        
        switch(TheStyle)
        {
            case SECTION_HEADING:
                TheScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                TheTextPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                TheTextPane.setEditable(false);
                TheTextPane.setBackground(new java.awt.Color(212, 208, 200));
                TheTextPane.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 13));
                break;
                
            case MESSAGE:
                TheScrollPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                TheTextPane.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
                TheTextPane.setEditable(false);
                TheTextPane.setBackground(new java.awt.Color(212, 208, 200));
                TheTextPane.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
                if(TheText.contains("<html>")) TheTextPane.setContentType("text/html");
                break;
                
            // CONTENT keeps the scroll pane's default border, unlike the other two styles.
            case CONTENT:
                TheTextPane.setEditable(false);
                TheTextPane.setBackground(new java.awt.Color(212, 208, 200));
                TheTextPane.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
                if(TheText.contains("<html>")) TheTextPane.setContentType("text/html");
                break;
        }
                
        // Setting the text after the content type lets the pane read it as HTML; changing the type
        // afterwards would reset the document.
        TheTextPane.setText(TheText);
        TheScrollPane.setViewportView(TheTextPane);
        TheScrollPane.setBounds(10, 10, 400, HeightInPixels);
        AddControl(TheScrollPane);
    }
    
    @Override
    public int GetHeight() 
    {
        // For example, the MESSAGE default of 60 reports 70.
        return(TheScrollPane.getHeight()+10);
    }
    
    /** Creates new form STTextPaneControl */
    public STTextPaneControl(STYLE TheStyle,String TheText,int Height) 
    {
        Setup(TheStyle,TheText,Height);
    }
    
    /** Creates new form STTextPaneControl */
    public STTextPaneControl(STYLE TheStyle,String TheText) 
    {
        // SECTION_HEADING keeps 30, MESSAGE doubles it to 60 and CONTENT uses 120.
        int Height=30;
        switch(TheStyle)
        {
            case SECTION_HEADING:
                Height=30;
                break;
            case MESSAGE:
                Height=60;
                break;
            case CONTENT:
                Height=120;
                break;           
        }
        Setup(TheStyle,TheText,Height);
    }
    
    /**
     * The content type chosen at construction stays, so new text is read as HTML only if the
     * initial text contained "<html>".
     */
    public void SetText(String New)
    {
        TheTextPane.setText(New);
    }
    
}
