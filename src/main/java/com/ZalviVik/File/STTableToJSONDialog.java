/*
 * Converts a comma-separated text file into a JSON array of string arrays. The user types the
 * source and destination paths or picks them through browse buttons that call STFileChooser.
 * GetSettingsFromUI copies the two text fields into SourcePath and DestinPath. OKPressed then
 * reads the source lines and writes one JSON row per line to the destination. Every field becomes
 * a JSON string, with no number or type detection, and the nested filename filter and the
 * extension list cover csv and txt names.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;

import java.awt.event.ActionEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;

public class STTableToJSONDialog extends STBaseDialog 
{
  /**
   * Copied from the text fields by GetSettingsFromUI and read by OKPressed after the base OK
   * handling has run.
   */
  String SourcePath;
  String DestinPath;
  
   private class FileFilter implements FilenameFilter
   {
        String[] Extensions=null;
        
        public FileFilter(String[] New)
        {
            Extensions=New;
        }
        
        /**
         * Compares the text after the last dot, ignoring case. A name with no dot gives index -1,
         * so the whole name is compared: a file named csv passes, while data.csv.bak does not
         * because its extension is bak.
         */
        public boolean accept(File dir,String TheFileName) 
        {
            boolean Result=false;
            
            int Index=TheFileName.lastIndexOf(".");
            String Extension=TheFileName.substring(Index+1);
                
            // Stops at the first match and returns false if Extensions is empty.
            for (int i=0;i<Extensions.length && !Result;i++)
            {
                if (Extension.equalsIgnoreCase(Extensions[i]))
                {
                    Result=true;
                }
            }
            return Result;
        }
    } 
    
    /**
     * Extensions for the filter, written without the leading dot.
     */
    private static String[] GetExtensions() throws Exception
    {
      String[] Result={"csv","txt"};
      
      return Result;
    }  
  
  @Override
  public void GetSettingsFromUI() throws Exception
  {
    SourcePath=TextField_Source.getText();
    DestinPath=TextField_Destin.getText();
  }
  
  @Override
  public void OKPressed() throws Exception
  {
    // The base OK handling runs before the paths below are used.
    super.OKPressed();
    
    // Loads the source as ASCII lines; the loop below treats the first null entry as the end of
    // the data.
    String[] TheLines=STFileText.LoadLines(SourcePath,10000,STFileText.CHARSET.ASCII);
    
    // FileOutputStream creates the destination file, or truncates it if it exists.
    FileOutputStream TheFileStream=new FileOutputStream(DestinPath);
    BufferedOutputStream TheBufferedStream=new BufferedOutputStream(TheFileStream);
            
    
    // Opens the outer JSON array. If the source has no lines, only this and the closing bracket
    // are written, giving [ and ] on two lines.
    String TheLine=new String("[\r\n");
    byte[] Temp=TheLine.getBytes();
    TheBufferedStream.write(Temp);
    
    // Stops at the end of the array or at the first null, whichever comes first.
    for (int y=0;y<TheLines.length && TheLines[y]!=null;y++)
    {
        TheLine=TheLines[y];
        // Trimming removes only leading and trailing whitespace, so " a , b " gives the fields "a
        // " and " b" with their inner spaces kept.
        TheLine=TheLine.trim();
        // Backslashes must be doubled before quotes are escaped: in the reverse order, a"b would
        // become a\\"b, and the quote would end the JSON string early.
        TheLine=TheLine.replace("\\","\\\\").replace("\"","\\\"");
        // Turning each comma into "," and wrapping the line quotes every field. For example, a,b
        // becomes ["a","b"], followed by CRLF. Backslashes and double quotes are escaped first;
        // other characters are copied as they are.
        TheLine=TheLine.replace(",","\",\"");
        TheLine="[\""+TheLine+"\"]";
        // The comma goes between rows only, not after the last one.
        if (y+1<TheLines.length && TheLines[y+1]!=null)
            TheLine=TheLine+",";
        
        // CRLF line endings match the header and the trailer.
        TheLine=TheLine+"\r\n";
        
    
        // getBytes uses the platform default charset, so any non-ASCII text is encoded by that
        // setting.
        Temp=TheLine.getBytes();
        Temp=TheLine.getBytes();
        TheBufferedStream.write(Temp);
    }
    
    // Closes the outer array after the last row.
    TheLine="]\r\n";
        
    
    Temp=TheLine.getBytes();
    TheBufferedStream.write(Temp);
    
    // Closing the buffered stream flushes its remaining bytes to the file.
    TheBufferedStream.close();
    TheFileStream.close();    
    
  }
  
  public STTableToJSONDialog(java.awt.Frame parent, boolean modal) 
  {
    super(parent, modal, null); 
    // Must run first so the components exist before UpdateBounds and AddOKCancelButtons are
    // called.
    initComponents();
    
    UpdateBounds();
    AddOKCancelButtons(true,true,true); 
    
  }
    
  @SuppressWarnings("unchecked")
  private void initComponents()
  {
    TextField_Source = new javax.swing.JTextField();
    Button_BrowseSource = new javax.swing.JButton();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    TextField_Destin = new javax.swing.JTextField();
    Button_BrowseDestin = new javax.swing.JButton();
    jLabel3 = new javax.swing.JLabel();

    // With a null layout, every component is positioned by its setBounds call.
    getContentPane().setLayout(null);
    getContentPane().add(TextField_Source);
    TextField_Source.setBounds(110, 80, 310, 20);

    Button_BrowseSource.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
    Button_BrowseSource.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Button_BrowseSourceActionPerformed(evt);
      }
    });
    getContentPane().add(Button_BrowseSource);
    Button_BrowseSource.setBounds(430, 80, 60, 30);

    jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    {
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
      // The label texts come from bundle keys under the STFileConvertDialog prefix.
      jLabel1.setText(bundle.getString("STFileConvertDialog.jLabel1.text"));
    }
    getContentPane().add(jLabel1);
    jLabel1.setBounds(0, 80, 110, 20);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    {
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
      jLabel2.setText(bundle.getString("STFileConvertDialog.jLabel2.text"));
    }
    getContentPane().add(jLabel2);
    jLabel2.setBounds(10, 120, 100, 20);
    getContentPane().add(TextField_Destin);
    TextField_Destin.setBounds(110, 120, 310, 20);

    Button_BrowseDestin.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Browse.png")));
    Button_BrowseDestin.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        Button_BrowseDestinActionPerformed(evt);
      }
    });
    getContentPane().add(Button_BrowseDestin);
    Button_BrowseDestin.setBounds(430, 120, 60, 30);

    {
      java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
      jLabel3.setText(bundle.getString("STFileConvertDialog.jLabel3.text"));
    }
    getContentPane().add(jLabel3);
    jLabel3.setBounds(20, 20, 640, 20);

    pack();
  }

    
  /**
   * Fills the source field through a file chooser in load mode; any exception goes to STReport
   * instead of leaving the Swing event handler.
   */
  private void Button_BrowseSourceActionPerformed(ActionEvent evt) 
  {
    try
    {
      STFileChooser.SetTextFieldToFilePath(TextField_Source,null,STIO.MODE.LOAD,null,null);
    }
    catch (Exception e)
    {
      STReport.Error(e);  
    }
  }
  /**
   * Same as the source browser, but in save mode, for the output path.
   */
  private void Button_BrowseDestinActionPerformed(ActionEvent evt) 
  {
    try
    {
      STFileChooser.SetTextFieldToFilePath(TextField_Destin,null,STIO.MODE.SAVE,null,null);
    }
    catch (Exception e)
    {
      STReport.Error(e);  
    }
    
  }  
    
  
  
  // Variables declaration - do not modify                     
    private javax.swing.JButton Button_BrowseDestin;
    private javax.swing.JButton Button_BrowseSource;
    private javax.swing.JTextField TextField_Destin;
    private javax.swing.JTextField TextField_Source;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
  // End of variables declaration                   

  
}
