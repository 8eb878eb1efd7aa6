/*
 * Lets the user pair file extensions with a default format for loading files. Each row is kept at
 * the same index across parallel arrays: the extension text, the chosen formatter, the text field,
 * the combo box, and the candidate formatters listed in that combo. SetSettingsToUI reads both
 * lists from STPreferences and builds the rows. Typing in a row's text field refreshes that row's
 * combo. Add keeps current edits, grows every array by one and rebuilds. GetSettingsFromUI copies
 * each text and selection back and stores both arrays in STPreferences.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class STPreferencesDefaultFileHandlersPanel
    extends STSettingsPanel
{
  /**
   * Set to 1 while settings are loaded or stored, so a nested call that arrives during that work
   * skips it.
   */
  private int NumBlocks = 0;

  private String[] Extensions = null;
  private STFileFormatter[] FileFormats = null;
  private JTextField[] TheLabels = null;
  private JComboBox[] TheComboBoxes = null;
  /**
   * Item j of row i's combo is AllFileFormatOptions[i][j]; GetOptions relies on this shared order
   * to turn a selected index into a formatter.
   */
  private STFileFormatter[][] AllFileFormatOptions = null;

  /**
   * Get file formats.
   * @param TheMode STIO.MODE
   * @param Extension String - used to limit formats to specific extensions, null signals all extensions.
   * @throws Exception
   * @return STFileFormatter[]
   */
  private static STFileFormatter[] GetFileFormats(STIO.MODE TheMode, String Extension)
      throws Exception
  {
    STFileFormatter[] TheFormats = null;
    STFileHandler[] TheHandlers =
        STFileManager.GetHandlers(null, TheMode, null, false);
    STFileFormatter[] TempFileFormats = new STFileFormatter[1000];
    int NumFormats = 0;

    for (int i = 0; i < TheHandlers.length; i++)
    {
      STFileFormatter[] TheHandlerFormats = TheHandlers[i].GetFileFormats(null);
      if (TheHandlerFormats != null)
      {
        for (int j = 0; j < TheHandlerFormats.length; j++)
        {
          // Keeps only formats that support the requested mode, whether load or save.
          if ( (TheMode == STIO.MODE.LOAD && TheHandlerFormats[j].GetSupportsLoad())
               || (TheMode == STIO.MODE.SAVE && TheHandlerFormats[j].GetSupportsSave()))
          {
            if (Extension == null)
            {
              TempFileFormats[NumFormats++] = TheHandlerFormats[j];
            } else
            {
              String[] TheExtensions = TheHandlerFormats[j].GetExtensions();
              if (TheExtensions != null)
              {
                if (STStringUtil.In(Extension, TheExtensions))
                {
                  TempFileFormats[NumFormats++] = TheHandlerFormats[j];
                }
              }
            }
          }
        }
      }
    }

    // When nothing matched, the result is null rather than an empty array, and callers treat null
    // as no options.
    if (NumFormats > 0)
    {
      TheFormats = new STFileFormatter[NumFormats];
      for (int i = 0; i < NumFormats; i++)
      {
        TheFormats[i] = TempFileFormats[i];
      }
    }

    return TheFormats;
  }

  /**
   * Setup the options for a file format combo box
   * @param Index int - index of combo box to setup.
   * @throws Exception
   */
  private void SetupFileFormatComboBox(int Index)
      throws Exception
  {
    String Extension = Extensions[Index];
    JComboBox TheFileHandlerComboBox = TheComboBoxes[Index];

    // An empty or null extension skips the query, so the row keeps whatever options it already
    // had; SetupOptions has just reset them to null.
    if (Extension != null && !Extension.equals(""))
    {
      try
      {
        AllFileFormatOptions[Index] = GetFileFormats(STIO.MODE.LOAD, Extension);
      } catch (Exception e)
      {

        // A failed lookup leaves the row with an empty combo and does not abort.
        AllFileFormatOptions[Index] = null;
      }
    }

    STFileFormatter[] FileFormatOptions = AllFileFormatOptions[Index];


    // Each item is shown as "handler name: format name", in the same order as FileFormatOptions.
    TheFileHandlerComboBox.removeAllItems();
    if (FileFormatOptions != null)
    {
      for (int j = 0; j < FileFormatOptions.length; j++)
      {
        String Temp = FileFormatOptions[j].GetHandler().GetName();
        Temp += ": " + FileFormatOptions[j].GetName();
        TheFileHandlerComboBox.addItem(Temp);
      }
    }

    if (FileFormatOptions != null && Index < FileFormats.length && FileFormats[Index] != null)
    {
      int FileFormatIndex = -1;
      for (int i = 0; i < FileFormatOptions.length; i++)
      {
        // Matches by object identity against the stored formatter. If there is no match the index
        // stays -1, which clears the selection; if there are several matches, the last one wins.
        if (FileFormatOptions[i] == FileFormats[Index])
        {
          FileFormatIndex = i;
        }
      }
      TheFileHandlerComboBox.setSelectedIndex(FileFormatIndex);
    }
  }

  /**
   * Setup the options
   * @throws Exception
   */
  private void SetupOptions()
      throws Exception
  {
    if (Extensions != null && FileFormats != null)
    {
      // Only allocated when null; AddExtension clears them so they are rebuilt at the new length.
      if (TheLabels == null)
      {
        TheLabels = new JTextField[Extensions.length];
        TheComboBoxes = new JComboBox[Extensions.length];
      }
      // Every row component is removed and recreated, so any edit not yet copied back through
      // GetOptions is lost.
      PainterPanel.removeAll();
      int Top = 10;
      // A fresh array, so each row queries its options again in SetupFileFormatComboBox.
      AllFileFormatOptions = new STFileFormatter[Extensions.length][];
      for (int i = 0; i < Extensions.length; i++)
      {
        String Extension = Extensions[i];

        JTextField TheLabel = new JTextField();
        TheLabels[i] = TheLabel;
        // The listener finds its row by searching TheLabels for the source field each time, so it
        // always uses the current array.
        TheLabel.addKeyListener(new KeyAdapter()
        {
          @Override
          public void keyReleased(KeyEvent evt)
          {
            try
            {
              JTextField TheLabel = (JTextField)evt.getComponent();
              int Index = -1;
              for (int i = 0; i < TheLabels.length; i++)
              {
                if (TheLabel == TheLabels[i]) Index = i;
              }
              // The typed text is stored at once, so the later query uses it.
              Extensions[Index] = TheLabel.getText();
              SetupFileFormatComboBox(Index);
            } catch (Exception TheException)
            {
              STReport.Error(TheException);
            }
          }
        });

        TheLabel.setText(Extension);
        TheLabel.setBounds(10, Top, 150, 20);
        PainterPanel.add(TheLabel);

        JComboBox TheFileHandlerComboBox = new JComboBox();
        TheComboBoxes[i] = TheFileHandlerComboBox;
        TheFileHandlerComboBox.setBounds(200, Top, 300, 20);
        PainterPanel.add(TheFileHandlerComboBox);

        SetupFileFormatComboBox(i);

        Top += 30;
      }
      // Rows are 30 pixels apart, starting at 10. With three rows Top ends at 100, so the panel is
      // 130 high and the scroll pane can scroll over all rows.
      PainterPanel.setBounds(0, 0, 330, Top + 30);
      PainterPanel.setPreferredSize(new Dimension(330, Top + 30));
      invalidate();
      this.repaint();
    }
  }

  /**
   * Get the options
   * @throws Exception
   */
  private void GetOptions()
      throws Exception
  {
    if (Extensions != null && FileFormats != null)
    {
      for (int i = 0; i < Extensions.length; i++)
      {
        Extensions[i] = TheLabels[i].getText();
        int SelectedIndex = TheComboBoxes[i].getSelectedIndex();
        // A row with no selection (-1) keeps its previous formatter.
        if (SelectedIndex >= 0)
        {
          FileFormats[i] = AllFileFormatOptions[i][SelectedIndex];
        }
      }
    }
  }

  /**
   * Add a file extension and display a control for setting the file format.
   * @throws Exception
   */
  private void AddExtension()
      throws Exception
  {
    // Copies on-screen edits into the arrays before the rows are rebuilt and the old fields are
    // discarded.
    GetOptions();
    TheLabels = null;
    TheComboBoxes = null;
    // With no arrays yet, the panel starts with one empty row. With two extensions, NumItems is 3:
    // entries 0 and 1 are copied and entry 2 stays null, so the new row gets an empty text field
    // and an empty combo.
    int NumItems = 1;
    if (Extensions != null && FileFormats != null)
    {
      NumItems = Extensions.length + 1;
    }

    String[] Temp = new String[NumItems];
    for (int i = 0; i < (Temp.length - 1); i++)
    {
      Temp[i] = Extensions[i];
    }

    Extensions = Temp;
    STFileFormatter[] TempFormats = new STFileFormatter[NumItems];
    for (int i = 0; i < (Temp.length - 1); i++)
    {
      TempFormats[i] = FileFormats[i];
    }

    FileFormats = TempFormats;
    STFileFormatter[][] TempOptions = new STFileFormatter[NumItems][];
    for (int i = 0; i < (Temp.length - 1); i++)
    {
      TempOptions[i] = AllFileFormatOptions[i];
    }
    AllFileFormatOptions = TempOptions;

    SetupOptions();
  }

  @Override
  public void SetSettingsToUI()
      throws Exception
  {
    MakeSticky(Add_Button, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.MOVE, 10, 10);
    MakeSticky(PainterScrollPane, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 60);

    // The arrays are replaced with the stored preferences, so any unsaved rows are dropped.
    if (NumBlocks == 0)
    {
      NumBlocks++;
      Extensions = STPreferences.GetFileExtensionsWithDefaultFileFormats();
      FileFormats = STPreferences.GetDefaultFileFormatsForExtensions();
      SetupOptions();
      NumBlocks--;
    }
  }

  @Override
  public void GetSettingsFromUI()
      throws Exception
  {
    STPreferences TheItem = (STPreferences) GetObject();
    if (NumBlocks == 0)
    {
      NumBlocks++;
      GetOptions();
      // Both lists are saved together; their entries are paired by index.
      STPreferences.SetFileExtensionsWithDefaultFileFormats(Extensions);
      STPreferences.SetDefaultFileFormatsForExtensions(FileFormats);
      NumBlocks--;
    }
  }

  public STPreferencesDefaultFileHandlersPanel()
  {

    initComponents();

  }
  private javax.swing.JButton Add_Button;
  private javax.swing.JPanel PainterPanel;
  private javax.swing.JScrollPane PainterScrollPane;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;

  private void initComponents()//GEN-BEGIN:initComponents
  {
    jLabel1 = new javax.swing.JLabel();
    PainterScrollPane = new javax.swing.JScrollPane();
    PainterPanel = new javax.swing.JPanel();
    jLabel2 = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    Add_Button = new javax.swing.JButton();

    jLabel1.setText("Click \'Add\' to enter a new file extension and select the default file format to use with it.");
    add(jLabel1);
    jLabel1.setBounds(20, 20, 470, 20);

    // Null layout; rows are placed by setBounds, and the preferred size set in SetupOptions sets
    // how far the scroll pane can scroll.
    PainterPanel.setLayout(null);

    PainterScrollPane.setViewportView(PainterPanel);

    add(PainterScrollPane);
    PainterScrollPane.setBounds(10, 70, 520, 220);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel2.setText("File Format");
    add(jLabel2);
    jLabel2.setBounds(200, 50, 290, 20);

    jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    jLabel3.setText("Extension (e.g. 'tif')");
    add(jLabel3);
    jLabel3.setBounds(20, 50, 110, 20);

    Add_Button.setText("Add");
    Add_Button.addActionListener(new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent evt)
      {
        Add_ButtonActionPerformed(evt);
      }
    });
    add(Add_Button);
    Add_Button.setBounds(460, 300, 70, 23);

  }//GEN-END:initComponents

  private void Add_ButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_Add_ButtonActionPerformed
  {//GEN-HEADEREND:event_Add_ButtonActionPerformed
    try
    {
      AddExtension();
    } catch (Exception e)
    {
      // Errors are reported through STReport.Error instead of being passed on to Swing's event
      // thread.
      STReport.Error(e);
    }
  }//GEN-LAST:event_Add_ButtonActionPerformed

}
