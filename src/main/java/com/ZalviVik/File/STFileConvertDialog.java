/*
 * Batch-converts every loadable file in one folder into another folder, using the format given by
 * the destination path's extension. The browse buttons fill two text fields through the file
 * chooser. GetSettingsFromUI copies their text into SourcePath and DestinPath, which OKPressed
 * reads after calling the base dialog's OKPressed. OKPressed keeps only the folder parts of both
 * paths and the destination's extension. It lists source files whose extensions some load handler
 * accepts, and passes each one to STFileManager.ConvertFile. Shapefile companion files are skipped
 * so that each shapefile is converted once, through its .shp.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;

import java.io.File;
import java.io.FilenameFilter;

public class STFileConvertDialog extends STBaseDialog {
	/**
	 * Raw text of the two fields, set only by GetSettingsFromUI; OKPressed uses just their folder
	 * parts and the destination's extension.
	 */
	String SourcePath, DestinPath;

  /**
   * Accepts a name when the text after its last dot matches one of the given extensions, ignoring
   * case, so "roads.SHP" passes for {"shp"}; a name with no dot is compared whole.
   */
  private class FileFilter implements FilenameFilter {
	  String[] Extensions;

	  public FileFilter(String[] New) {
		  Extensions=New;
	  }

    public boolean accept(File dir, String TheFileName) {
		  boolean Result=false;

		  int Index=TheFileName.lastIndexOf(".");
	    String Extension=TheFileName.substring(Index+1);

	    // The Result test ends the scan at the first matching extension.
	    for (int i=0;i<Extensions.length && Result==false;i++) {
		    if (Extension.equalsIgnoreCase(Extensions[i])==true) {
			    Result=true;
		    }
	    }

		  return Result;
	  }
  }

  /**
   * Gathers the extensions of every format from the handlers STFileManager returns for loading
   * STBase objects, keeping duplicates, into a scratch buffer of 1000 slots. It returns null when
   * no handler reports any extension.
   */
  private static String[] GetExtensions() throws Exception {
	  String[]        Result        = null;
    STFileHandler[] TheHandlers   = STFileManager.GetHandlers(STBase.class,STIO.MODE.LOAD,null,false);
    int             NumExtensions = 0;
    String[]        TempExtensions= new String[1000];

	  for (int i=0;i<TheHandlers.length;i++) {
      STFileFormatter[] TheFormats=TheHandlers[i].GetFileFormats(STBase.class);

      if (TheFormats!=null) {
	      for (int j=0;j<TheFormats.length;j++) {
          STFileFormatter TheFormat=TheFormats[j];

          String[]  FormatExtensions=TheFormat.GetExtensions();

          if (FormatExtensions!=null) {
	          for (int k=0;k<FormatExtensions.length;k++) {
		          TempExtensions[NumExtensions++]=FormatExtensions[k];
	          }
          }
	      }
      }
	  }

	  // Copies only the filled slots, so two formats with {"shp"} and {"csv","txt"} give an array
	  // of exactly three.
	  if (NumExtensions>0) {
		  Result=new String[NumExtensions];
		  for (int i=0;i<NumExtensions;i++) {
			  Result[i]=TempExtensions[i];
		  }
	  }

	  return Result;
  }

  public void GetSettingsFromUI() throws Exception {
    SourcePath=TextField_Source.getText();
    DestinPath=TextField_Destin.getText();
  }

  public void OKPressed() throws Exception {
    super.OKPressed();

    // Split both paths into their folders, and take the
    // target extension from the destination path
	  int Index=SourcePath.lastIndexOf("/");
	  // The backslash is tried only when there is no forward slash, so "C:\data\a.shp" yields
	  // folder "C:\data"; a path with neither separator leaves Index at -1 and substring throws.
	  if (Index==-1) {
		  Index=SourcePath.lastIndexOf("\\");
	  }
	  String SourceFolderPath=SourcePath.substring(0, Index);

	  Index=DestinPath.lastIndexOf("/");
	  if (Index==-1) {
		  Index=DestinPath.lastIndexOf("\\");
	  }
	  String DestinFolderPath=DestinPath.substring(0, Index);

    // The target format is the text after the last dot, so "D:/out/x.kml" gives "kml"; the file
    // name itself is otherwise ignored.
    Index=DestinPath.lastIndexOf(".");
    String DestinationExtension=DestinPath.substring(Index+1);

	  // This is a plain string comparison, so the same folder written with different separators or
	  // case counts as different.
	  if (SourceFolderPath.equals(DestinFolderPath)) {
		  throw new Exception("Sorry, you'll need to select two files in different folders.  To convert a single file please load it into BlueSpray and then export it to the new file format");
	  }

    String[] Extensions=GetExtensions();

    File   SourceFile =new File(SourceFolderPath);

    // listFiles applies FileFilter to each entry of the source folder, so only files with a
    // loadable extension are visited.
    File[] SourceFiles =SourceFile.listFiles(new FileFilter(Extensions));

    for (int i=0;i<SourceFiles.length;i++) {
	    String SourceFilePath=SourceFiles[i].getAbsolutePath();

      // Manipulate the file name from the source to
      // the new destination
      String FileName=SourceFiles[i].getName();
	    Index=FileName.lastIndexOf(".");
	    // True for a file such as "roads.dbf" when "roads.shp" sits beside it; the .shp itself is
	    // never marked, so the whole shapefile is converted once through it.
	    boolean IsShapefilePart=new File(SourceFolderPath,FileName.substring(0,Index)+".shp").exists() && FileName.substring(Index+1).equalsIgnoreCase("shp")==false;
      // Keeps the base name and swaps the extension, so "roads.shp" with target "kml" becomes
      // "roads.kml".
      FileName=FileName.substring(0,Index)+"."+DestinationExtension;

      //Automatic file conversion (a shapefile's .shx and .dbf go with its .shp)
      if (IsShapefilePart==false) {
	      // The output path is always joined with "/", whatever separator the user typed.
	      STFileManager.ConvertFile(SourceFilePath,DestinFolderPath+"/"+FileName);
      }
    }
  }

	/** Creates new form STFileConvertDialog */
	public STFileConvertDialog(java.awt.Frame parent, boolean modal) {
		super(parent, modal, null);
		// The components must exist before UpdateBounds sizes the dialog and the OK and Cancel
		// buttons are added.
		initComponents();
		UpdateBounds();
		AddOKCancelButtons(true, true, true);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
  private void initComponents() {//GEN-BEGIN:initComponents
    TextField_Source = new javax.swing.JTextField();
    Button_BrowseSource = new javax.swing.JButton();
    jLabel1 = new javax.swing.JLabel();
    jLabel2 = new javax.swing.JLabel();
    TextField_Destin = new javax.swing.JTextField();
    Button_BrowseDestin = new javax.swing.JButton();
    jLabel3 = new javax.swing.JLabel();

    // With a null layout, every component is placed only by its setBounds pixel rectangle.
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
    // Label texts come from keys in the package's resource bundle, so renaming a key here needs
    // the same change in the bundle.
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
    jLabel1.setText(bundle.getString("STFileConvertDialog.jLabel1.text"));
    getContentPane().add(jLabel1);
    jLabel1.setBounds(0, 80, 110, 20);

    jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
    jLabel2.setText(bundle.getString("STFileConvertDialog.jLabel2.text"));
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

    jLabel3.setText(bundle.getString("STFileConvertDialog.jLabel3.text"));
    getContentPane().add(jLabel3);
    jLabel3.setBounds(20, 20, 640, 20);

    pack();
  }//GEN-END:initComponents

  /**
   * SAVE mode lets the chooser name a file that does not exist yet; errors are reported, since
   * actionPerformed cannot throw checked exceptions.
   */
  private void Button_BrowseDestinActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Button_BrowseDestinActionPerformed
		try {
			STFileChooser.SetTextFieldToFilePath(TextField_Destin, null, STIO.MODE.SAVE, null, null);
		} catch (Exception e) {
			STReport.Error(e);
		}
  }//GEN-LAST:event_Button_BrowseDestinActionPerformed

  /**
   * LOAD mode is used because the source must be an existing file.
   */
  private void Button_BrowseSourceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_Button_BrowseSourceActionPerformed
		try {
			STFileChooser.SetTextFieldToFilePath(TextField_Source, null, STIO.MODE.LOAD, null, null);
		} catch (Exception e) {
			STReport.Error(e);
		}
  }//GEN-LAST:event_Button_BrowseSourceActionPerformed

  // Variables declaration//GEN-BEGIN:variables
  private javax.swing.JButton Button_BrowseDestin;
  private javax.swing.JButton Button_BrowseSource;
  private javax.swing.JTextField TextField_Destin;
  private javax.swing.JTextField TextField_Source;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel jLabel2;
  private javax.swing.JLabel jLabel3;
  // End of variables declaration//GEN-END:variables

}
