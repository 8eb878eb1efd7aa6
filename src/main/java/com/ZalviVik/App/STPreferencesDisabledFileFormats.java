/*
 * Builds a preferences page of check boxes that lets the user switch off whole file handlers and
 * single file formats, and writes the choices back as lists of disabled formats and disabled
 * handler classes. SetSettingsToUI lays the boxes out on its first call, reading the current
 * disabled lists from STPreferences. GetSettingsFromUI reads the boxes back. Both share four
 * parallel arrays indexed by handler position, with an inner index by format position, so
 * GetSettingsFromUI needs SetSettingsToUI to have run first. Unticking a handler greys out its
 * format boxes without changing their ticks.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class STPreferencesDisabledFileFormats extends STSettingsPanel
{

// Variables ================================================================
  private int NumBlocks=0;
  
  /**
   * One box per handler, in the order returned by STFileManager.GetHandlers; an entry stays null
   * when that handler reports no formats.
   */
  private JCheckBox[] FileHandlerCheckBoxes=null;
  /**
   * Row i holds the format boxes of handler i, index for index with AllFileFormats[i]; GetOptions
   * relies on that pairing.
   */
  private JCheckBox[][] FileFormatCheckBoxes=null;
  private STFileFormatter[][] AllFileFormats=null;
  private STFileHandler[] TheFileHandlers=null;

// Methods ==================================================================

  private void SetupOptions() throws Exception
    {
      // Builds the boxes only once; later calls keep the existing boxes and the ticks the user
      // left on them.
      if(FileHandlerCheckBoxes==null)
        {
          STFileFormatter[] DisabledFileFormats=STPreferences.GetDisabledFileFormats();
          Class[] DisabledFileHandlers=STPreferences.GetDisabledFileHandlers();
      
          // The order of the returned handlers fixes every index used by the arrays below.
          STFileHandler TheHandlers[]=STFileManager.GetHandlers(null,STIO.MODE.UNKNOWN,null,true);
          TheFileHandlers=TheHandlers;
          // Top is the y position of the next row: 30 pixels per handler row and 24 per format
          // row, starting at 10.
          int Top=10;
          FileHandlerCheckBoxes=new JCheckBox[TheFileHandlers.length];
          FileFormatCheckBoxes=new JCheckBox[TheFileHandlers.length][];
          AllFileFormats=new STFileFormatter[TheFileHandlers.length][];
      
          for(int i=0;i<(FileHandlerCheckBoxes.length);i++)
            {
              STFileFormatter[] TheFileFormats=TheFileHandlers[i].GetFileFormats(null);
          
              // Handlers with no format list get no boxes and leave null slots in all three
              // arrays.
              if(TheFileFormats!=null)
                {
                  // The format row is allocated before the listener is attached, so the listener
                  // never meets a null row for this handler.
                  FileFormatCheckBoxes[i]=new JCheckBox[TheFileFormats.length];
              
                  JCheckBox TheCheckBox=new JCheckBox();
                  FileHandlerCheckBoxes[i]=TheCheckBox;
                  TheCheckBox.setText(TheFileHandlers[i].GetName());
                  TheCheckBox.setBounds(10,Top,400,20);
                  PainterPanel.add(TheCheckBox);
                  Top+=30;
              
                  TheCheckBox.addActionListener(new ActionListener() {
                            
                    public void actionPerformed(ActionEvent evt)
                      {
                        // Finds which handler box fired by identity; the listener is only added to
                        // this handler's box, so the source is always found.
                        int FileHandlerIndex=-1;
                    
                        for(int i=0;i<FileHandlerCheckBoxes.length;i++)
                          {
                            if(evt.getSource()==FileHandlerCheckBoxes[i])
                              FileHandlerIndex=i;
                          }
                      
                        // Only the enabled state follows the handler box; format ticks are kept,
                        // so re-enabling a handler restores its earlier choices.
                        if(!FileHandlerCheckBoxes[FileHandlerIndex].isSelected())
                          {
                            for(int i=0;i<FileFormatCheckBoxes[FileHandlerIndex].length;i++)
                              {
                                FileFormatCheckBoxes[FileHandlerIndex][i].setEnabled(false);
                              }
                          }
                        else
                          {
                            for(int i=0;i<FileFormatCheckBoxes[FileHandlerIndex].length;i++)
                              {
                                FileFormatCheckBoxes[FileHandlerIndex][i].setEnabled(true);
                              }
                          }
                      }
                    });
              
                  boolean HandlerIsDisabled=false;
                  if(DisabledFileHandlers!=null)
                    {
                      for(int i2=0;i2<DisabledFileHandlers.length;i2++)
                        {
                          // Handlers are matched by exact runtime class, so a subclass of a
                          // disabled class does not count as disabled.
                          if(TheFileHandlers[i].getClass()==DisabledFileHandlers[i2])
                            HandlerIsDisabled=true;
                        }
                    }      
                  if(!HandlerIsDisabled)
                    TheCheckBox.setSelected(true);
              
                  for(int i2=0;i2<TheFileFormats.length;i2++)
                    {
                      JCheckBox FileFormatCheckBox=new JCheckBox();
                      FileFormatCheckBoxes[i][i2]=FileFormatCheckBox;
                  
                      // Make a description of the file format
                      String Temp=TheFileFormats[i2].GetName();
                      // Label example: a format X with extensions a and b that loads but cannot
                      // save reads "X (*.a,*.b), load only"; a null or empty extension list adds
                      // no brackets, and a format that does both or neither gets no suffix.
                      String[] Extensions=TheFileFormats[i2].GetExtensions();
                      if(Extensions!=null)
                        {
                          if(Extensions.length>0)
                            {
                              Temp+=" (";
                              for(int i3=0;i3<Extensions.length;i3++)
                                {
                                  if(i3!=0)
                                    Temp+=",";
                                  Temp+="*."+Extensions[i3];
                                }
                              Temp+=")";
                            }
                        }
                      if((TheFileFormats[i2].GetSupportsLoad())&&(!TheFileFormats[i2].GetSupportsSave()))
                        Temp+=", load only";
                      else if((!TheFileFormats[i2].GetSupportsLoad())&&(TheFileFormats[i2].GetSupportsSave()))
                        Temp+=", save only";
                      FileFormatCheckBox.setText(Temp);
                      FileFormatCheckBox.setBounds(40,Top,400,20);
                      PainterPanel.add(FileFormatCheckBox);
                      // Every format starts ticked and is unticked only when the same object
                      // appears in the disabled list; matching is by reference, not by class or
                      // name.
                      FileFormatCheckBox.setSelected(true);
                  
                      if(DisabledFileFormats!=null)
                        {
                          FileFormatCheckBox.setSelected(true);
                          for(int i3=0;i3<(DisabledFileFormats.length);i3++)
                            {
                              if(TheFileFormats[i2]==DisabledFileFormats[i3])
                                FileFormatCheckBox.setSelected(false);
                            }
                        }
                  
                      // Formats of a disabled handler start greyed out, matching what the listener
                      // does when the handler box is unticked.
                      if(HandlerIsDisabled)
                        FileFormatCheckBox.setEnabled(false);
                  
                      Top+=24;
                    }
            
                  AllFileFormats[i]=TheFileFormats;
                }
            }
              
          // Panel height follows the rows laid out; one handler with two formats ends with Top 88
          // and a height of 118, so the scroll pane can reach the last row.
          PainterPanel.setBounds(0,0,330,Top+30);
          PainterPanel.setPreferredSize(new Dimension(330,Top+30));
      
          invalidate();
          repaint();
        }
    }
  
  
  /**
   * Turns box states back into preferences in two passes over the same arrays: first count the
   * unticked boxes to size the result exactly, then fill it in the same order. Format ticks count
   * even when their handler is unticked. An empty result is stored as null, not as a zero-length
   * array.
   */
  private void GetOptions() throws Exception
    {
      int NumDisabled=0;
  
      for(int i=0;i<AllFileFormats.length;i++)
        {
          if(AllFileFormats[i]!=null)
            {
              for(int i2=0;i2<AllFileFormats[i].length;i2++)
                {
                  if(!FileFormatCheckBoxes[i][i2].isSelected())
                    NumDisabled++;
                }
            }
        }
  
      if(NumDisabled>0)
        {
          STFileFormatter[] DisabledFileFormats=new STFileFormatter[NumDisabled];
          NumDisabled=0;
          for(int i=0;i<AllFileFormats.length;i++)
            {
              if(AllFileFormats[i]!=null)
                {
                  for(int i2=0;i2<AllFileFormats[i].length;i2++)
                    {
                      if(!FileFormatCheckBoxes[i][i2].isSelected())
                        {
                          DisabledFileFormats[NumDisabled++]=
                            AllFileFormats[i][i2];
                        }
                    }
                }
            }
          STPreferences.SetDisabledFileFormats(DisabledFileFormats);
        }
      else
        {
          STPreferences.SetDisabledFileFormats(null);
        }
  
      NumDisabled=0;
      // Handler slots left null by SetupOptions are skipped, so handlers without formats are never
      // stored as disabled.
      for(int i=0;i<TheFileHandlers.length;i++)
        {
          if(FileHandlerCheckBoxes[i]!=null)
            {
              if(!FileHandlerCheckBoxes[i].isSelected())
                NumDisabled++;
            }
        }  
      if(NumDisabled>0)
        {
          Class[] DisabledFileHandlers=new Class[NumDisabled];
          NumDisabled=0;
          for(int i=0;i<TheFileHandlers.length;i++)
            {
              if(FileHandlerCheckBoxes[i]!=null)
                {
                  if(!FileHandlerCheckBoxes[i].isSelected())
                    {
                      DisabledFileHandlers[NumDisabled++]=TheFileHandlers[i].getClass();
                    }
                }
            }  
          STPreferences.SetDisabledFileHandlers(DisabledFileHandlers);
        }
      else
        {
          STPreferences.SetDisabledFileHandlers(null);
        }
    }

  public void SetSettingsToUI() throws Exception
    {
      // Sizes the scroll pane to follow the dialog on every call, before the one-time build.
      MakeSticky(PainterScrollPane,STBaseDialog.STICKY.SIZE,STBaseDialog.STICKY.SIZE,10,10);
      
      if(NumBlocks==0)
        {
          NumBlocks++;
          SetupOptions();
          NumBlocks--;
        }
    }

  public void GetSettingsFromUI() throws Exception
    {
      if(NumBlocks==0)
        {
          NumBlocks++;
          GetOptions();
          NumBlocks--;
        }
    }
    
// Constructors =============================================================

  public STPreferencesDisabledFileFormats()
    {
      initComponents();
    }

// Private ------------------------------------------------------------------
    
  private void initComponents()
    {
      PainterScrollPane=new JScrollPane();
      PainterPanel=new JPanel();
      jLabel1=new JLabel();

      PainterPanel.setLayout(null);

      PainterScrollPane.setViewportView(PainterPanel);

      add(PainterScrollPane);
      PainterScrollPane.setBounds(10,40,520,220);

      jLabel1.setText("Available file formats:");
      add(jLabel1);
      jLabel1.setBounds(10,20,250,20);

    }
  
  private JPanel PainterPanel;
  private JScrollPane PainterScrollPane;
  private JLabel jLabel1;

}
