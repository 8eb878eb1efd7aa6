/*
 * Shows an optional label, a path text field and a browse button that fills the field from a
 * chooser dialog. The inner listener reads the outer fields when it is clicked, so the mode,
 * formats, default format and folder flag may be set after construction and still apply to the
 * next click. In file mode, the chooser writes the chosen path into the field itself. In folder
 * mode, the listener puts the returned folder path into the field.
 */
package com.ZalviVik.Settings;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.Utility.STGUIUtil;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class STBrowseControl extends STControl
{

    private class STBrowseListener extends STActionListener
    {

        public void ActionPerformed(ActionEvent evt)
            throws Exception
        {
            // The outer state is read on every click, so the setter calls further down take effect
            // without rebuilding the listener.
            if(!ContainsFolderPath)
                STFileChooser.SetTextFieldToFilePath(TheTextField, DefaultFormat, TheMode, FileFormats, null);
            else
            {
                // The dialog starts from whatever the field currently holds, and its result
                // replaces the field text.
                String FolderPath = STFileChooser.GetFolderPathFromUser(TheTextField.getText(), TheMode, null);
                TheTextField.setText(FolderPath);
            }
        }

        public STBrowseListener(JTextField New){}

    }


    private JButton TheBrowseButton;
    private JTextField TheTextField;
    private boolean ContainsFolderPath;
    /**
     * Starts as SAVE and is replaced by the constructor's NewMode once the components are built.
     */
    private STIO.MODE TheMode;
    private STFileFormatter DefaultFormat;
    private STFileFormatter FileFormats[];

    public int GetMinUnitWidth()
    {
        return 100;
    }

    /**
     * Only the button is moved: it goes to x = X and keeps its y, width and height, so only X is
     * used here.
     */
    public void SetUnitBounds(int X, int W)
    {
        if(TheBrowseButton != null)
        {
            Rectangle TheBounds = TheBrowseButton.getBounds();
            TheBrowseButton.setBounds(X, TheBounds.y, TheBounds.width, TheBounds.height);
        }
    }

    public int GetHeight()
    {
        return 38;
    }

    public STBrowseControl(STControlPanel ThePanel, String LabelText, String Text, STIO.MODE NewMode)
        throws Exception
    {
        TheBrowseButton = null;
        TheTextField = null;
        ContainsFolderPath = false;
        TheMode = STIO.MODE.SAVE;
        DefaultFormat = null;
        FileFormats = null;
        if(LabelText != null)
        {
            JLabel Label = STGUIUtil.NewLabel(0, 8, 0, 20, LabelText);
            AddLabel(Label);
        }
        TheTextField = STGUIUtil.NewTextField(0, 10, 0, 20, Text);
        TheTextField.setToolTipText("Type a path to a file here or click the browse button on the right");
        AddControl(TheTextField);
        // The browse button starts at x 470 until SetUnitBounds moves it, and it starts with the
        // same enabled state as the text field.
        TheBrowseButton = STGUIUtil.NewBrowseButton(470, 4, new STBrowseListener(TheTextField), TheTextField.isEnabled());
        TheBrowseButton.setToolTipText("Press this button to browse for a file");
        add(TheBrowseButton);
        TheMode = NewMode;
        setLayout(null);
    }

    public void SetContainsFolderPath(boolean New)
    {
        ContainsFolderPath = New;
    }

    public String GetText()
    {
        return TheTextField.getText();
    }

    public void SetText(String New)
    {
        TheTextField.setText(New);
    }

    /**
     * The listener is attached to the text field, so it fires when Enter is pressed there, not
     * when the browse button is pressed.
     */
    public void AddActionListener(STActionListener New)
    {
        TheTextField.addActionListener(New);
    }

    public void SetFileFormats(STFileFormatter NewFormats[])
    {
        FileFormats = NewFormats;
    }

    public void SetDefaultFormat(STFileFormatter NewDefault)
    {
        DefaultFormat = NewDefault;
    }

    public JButton GetBrowseButton()
    {
        return TheBrowseButton;
    }
}
