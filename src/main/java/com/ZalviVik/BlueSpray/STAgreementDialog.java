/*
 * Builds a modal dialog with fixed pixel layout: a read-only, word-wrapped text area inside a
 * scroll pane, then an agree and a decline button, with every label taken from the package's
 * resource bundle. Because the dialog is modal, showing it blocks the caller until a button or the
 * close box disposes it, and the caller then reads the preference to decide what happens next.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal dialog showing the terms of use. Only its agree button sets the agreed preference;
 * declining or closing the window leaves it unset, and the caller then ends the program.
 */
public class STAgreementDialog extends JDialog
{

    private JTextArea TheTerms;
    private JButton AgreeButton;
    private JButton DeclineButton;

    public STAgreementDialog(Frame parent)
    {
        // The true flag makes the dialog modal, so setVisible(true) returns only after dispose
        // runs.
        super(parent, true);
        initComponents();
    }

    private void initComponents()
    {
        // The title, terms and both labels come from this bundle; a missing key throws
        // MissingResourceException while the dialog is being built.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/BlueSpray/Bundle");

        setTitle(bundle.getString("STAgreementDialog.title"));
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // With no layout manager, each component keeps the bounds set below, and these fit inside
        // the 500 by 350 size set at the end.
        getContentPane().setLayout(null);

        TheTerms = new JTextArea(bundle.getString("STAgreementDialog.Terms.text"));
        TheTerms.setEditable(false);
        TheTerms.setLineWrap(true);
        TheTerms.setWrapStyleWord(true);
        JScrollPane TheScrollPane = new JScrollPane(TheTerms);
        getContentPane().add(TheScrollPane);
        TheScrollPane.setBounds(10, 10, 470, 260);

        AgreeButton = new JButton(bundle.getString("STAgreementDialog.Agree.text"));
        AgreeButton.setName("Agree");
        AgreeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // If saving the preference throws, dispose is skipped: the error is reported and
                // the dialog stays open for another choice.
                try
                {
                    STApp.GetPreferences().SetAgreed(true);
                    dispose();
                }
                catch (Exception e)
                {
                    STReport.Error(e);
                }
            }
        });
        getContentPane().add(AgreeButton);
        AgreeButton.setBounds(260, 280, 100, 26);

        DeclineButton = new JButton(bundle.getString("STAgreementDialog.Decline.text"));
        DeclineButton.setName("Decline");
        DeclineButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                dispose();
            }
        });
        getContentPane().add(DeclineButton);
        DeclineButton.setBounds(380, 280, 100, 26);

        // Pressing Enter chooses Decline, not Agree.
        getRootPane().setDefaultButton(DeclineButton);
        setSize(500, 350);
    }
}
