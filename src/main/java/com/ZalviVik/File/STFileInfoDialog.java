/*
 * A tabbed dialog that shows a file's information, metadata and reference system. SetFileSelection
 * takes the handler from the selection, but uses the TIFF or Java image I/O handler for .tif/.tiff
 * and .jpg/.jpeg paths. It then asks that handler for an information text, a reference system and
 * metadata. FormatMetadata lays out XML metadata with one line per tag and indents by nesting
 * depth. Until SetFileSelection is called, the panes show only their initial bundle or empty text.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.FileHandlers.STFileTIFF;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STFileUtil;

public class STFileInfoDialog extends STBaseDialog {

	/**
	 * Null or empty input gives "None", and text not starting with '<' is returned trimmed.
	 * Otherwise the XML is re-laid out in three passes: declarations, then comments, then tags.
	 * For example, "<?xml?><a><b>x</b></a>" becomes "<?xml?>\n<a>\n <b>x</b>\n</a>\n". Start tags
	 * are indented one space per open level, while end tags are not indented.
	 */
	private String FormatMetadata(String Input) throws Exception {
		String Output="None";

		if (Input!=null && Input.equals("")==false) {
			Input=Input.trim();

			if (Input.charAt(0)=='<') {
				Output="";

				//////////////////////////////
				//Attempt to format it a bit
				//////////////////////////////
				int Level=0;
				int StartTagIndex,NextStartTagIndex;
				int EndTagIndex=0;

				// Handle the special case of declarations and comments at the start of the string
				StartTagIndex=Input.indexOf("<?",0);
				while (StartTagIndex!=-1) {
					EndTagIndex=Input.indexOf("?>",StartTagIndex+2);

					Output+=Input.substring(StartTagIndex,EndTagIndex+2);
					Output+="\n";

					StartTagIndex=Input.indexOf("<?",EndTagIndex+2);
				}
				// Comments are searched after the last declaration and are taken to end at the
				// next "->".
				StartTagIndex=Input.indexOf("<!",EndTagIndex+2);
				while (StartTagIndex!=-1) {
					EndTagIndex=Input.indexOf("->",StartTagIndex+2);

					Output+=Input.substring(StartTagIndex,EndTagIndex+2);
					Output+="\n";

					StartTagIndex=Input.indexOf("<!",EndTagIndex+2);
				}

				// Tag scanning resumes just after the last declaration or comment.
				StartTagIndex=Input.indexOf("<",EndTagIndex+1);
				while (StartTagIndex!=-1) {
					EndTagIndex=Input.indexOf(">",StartTagIndex+1);
					// A '<' with no later '>' stops the whole format with an exception.
					if (EndTagIndex==-1) {
						throw new Exception("Sorry, there is an error with the XML formatting");
					}

					// A closing tag is written unindented and reduces the level used for later
					// start tags.
					if ((Input.charAt(StartTagIndex+1)=='/')) {
						//Ending tag
						Output+=Input.substring(StartTagIndex,EndTagIndex+1);
						Output+="\n";

						Level--;
					}
					else {
						// A self-closing tag is written on its own line and does not change the
						// level.
						if (Input.charAt(EndTagIndex-1)=='/') {
							//Empty tag
							for (int i=0;i<Level;i++) {
								Output+=" ";
							}
							Output+=Input.substring(StartTagIndex,EndTagIndex+1);
							Output+="\n";
						}
						else {
							for (int i=0;i<Level;i++) {
								Output+=" ";
							}

							//New starting tag!
							Output+=Input.substring(StartTagIndex,EndTagIndex+1);

							// Text after a start tag is kept on the same line only when the next
							// tag is a closing tag; otherwise a newline follows. If no further '<'
							// exists, nothing is added.
							NextStartTagIndex=Input.indexOf("<",EndTagIndex+1);
							if (NextStartTagIndex>0) {
								if (Input.charAt(NextStartTagIndex+1)=='/') {
									//We have some content
									String Content=Input.substring(EndTagIndex+1,NextStartTagIndex);
									Content=Content.trim();
									Output+=Content;
								}
								else {
									Output+="\n";
								}
							}

							Level++;
						}
					}

					StartTagIndex=Input.indexOf("<",EndTagIndex+1);
				}
			}
			else {
				Output=Input;
			}
		}

		return Output;
	}

  /** Creates new form STFileInfoDialog */
  public STFileInfoDialog(java.awt.Frame parent, boolean modal) {
    super(parent, modal, null);
    initComponents();
	  MakeSticky(TheTabPanel, STICKY.SIZE, STICKY.SIZE, 10, 80);
    UpdateBounds();
    AddOKCancelButtons(true, true, true);
  }


  /**
   * A null selection leaves the defaults "No information available" and "None" in all three panes.
   */
  public void SetFileSelection(STFileSelection TheFileSelection) throws Exception {
	  String FileInfo            = "No information available";
	  String SRSInfo             = "None";
	  String Metadata            = "None";

	  if (TheFileSelection != null) {
		  // Handle some special cases here, we otherwise get the handler
		  STFileHandler TheHandler = TheFileSelection.GetFileHandler();
		  String TheFilePath=TheFileSelection.GetFilePath();
		  String TheExtention=STFileUtil.GetFileExtension(TheFilePath);

		  //Look for GEOTIFF files
		  if (TheExtention.equals("tif")==true || TheExtention.equals("tiff")==true) {
			  TheHandler=new STFileTIFF();
			  TheHandler.SetPath(TheFilePath);
		  }
		  else if (TheExtention.equals("jpg")==true || TheExtention.equals("jpeg")==true) {
			  TheHandler=new STFileJavaIO();
			  TheHandler.SetPath(TheFilePath);
		  }

		  // Interrogate the handler and get the information
		  FileInfo=TheHandler.LoadInformationFromFile();

		  STSRS TheRefSystem=TheHandler.LoadRefSystemFromFile();
		  if (TheRefSystem!=null) {
			  SRSInfo=TheRefSystem.GetInformation();
		  }

		  Metadata=TheHandler.LoadMetadataFromFile();

		  //Attempt to format the metadata a bit nicer
		  Metadata=this.FormatMetadata(Metadata);
	  }

	  InformationTextPane.setText(FileInfo);
	  MetadataTextPane.setText(Metadata);
	  ReferenceSystemTextPane.setText(SRSInfo);
  }

  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {//GEN-BEGIN:initComponents
    TheTabPanel = new javax.swing.JTabbedPane();
    jScrollPane1 = new javax.swing.JScrollPane();
    InformationTextPane = new javax.swing.JTextPane();
    jScrollPane2 = new javax.swing.JScrollPane();
    MetadataTextPane = new javax.swing.JTextPane();
    jScrollPane3 = new javax.swing.JScrollPane();
    ReferenceSystemTextPane = new javax.swing.JTextPane();

    // The tab panel is placed by absolute bounds, and the constructor's MakeSticky call is what
    // ties its size to the dialog.
    getContentPane().setLayout(null);

    // The information and reference-system panes render their text as HTML, while the metadata
    // pane is set to "text/xml".
    InformationTextPane.setContentType("text/html");
    java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
    InformationTextPane.setText(bundle.getString("STFileInfoDialog.InformationTextPane.text"));
    jScrollPane1.setViewportView(InformationTextPane);

    TheTabPanel.addTab("Information", jScrollPane1);

    MetadataTextPane.setContentType("text/xml");
    jScrollPane2.setViewportView(MetadataTextPane);

    TheTabPanel.addTab("Metadata", jScrollPane2);

    ReferenceSystemTextPane.setContentType("text/html");
    jScrollPane3.setViewportView(ReferenceSystemTextPane);

    TheTabPanel.addTab("Reference System", jScrollPane3);

    getContentPane().add(TheTabPanel);
    TheTabPanel.setBounds(10, 10, 570, 380);

    pack();
  }//GEN-END:initComponents


  // Variables declaration//GEN-BEGIN:variables
  private javax.swing.JTextPane InformationTextPane;
  private javax.swing.JTextPane MetadataTextPane;
  private javax.swing.JTextPane ReferenceSystemTextPane;
  private javax.swing.JTabbedPane TheTabPanel;
  private javax.swing.JScrollPane jScrollPane1;
  private javax.swing.JScrollPane jScrollPane2;
  private javax.swing.JScrollPane jScrollPane3;
  // End of variables declaration//GEN-END:variables

}
