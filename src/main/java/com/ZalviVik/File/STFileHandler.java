/*
 * Abstract base for objects that read or write one file, building on STIO for the path, mode,
 * inputs and outputs, and holding an STFileFormatter. Process dispatches on the mode. LOAD fills
 * output 0 through LoadFromFile, and SAVE writes input 0 through SaveToFile. Subclasses override
 * these along with GetFileFormats, LoadHeadersFromFile and LoadInformationFromFile, whose defaults
 * do nothing or return null or an empty string. The reference system and metadata are read by
 * default from sidecar files named after the data file. SetFileSelection and GetFileSelection move
 * the path and format together as one STFileSelection.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;

public abstract class STFileHandler extends STIO {
  private STFileFormatter TheFileFormat=null;

  /**
   * In relative mode, the project prefix is stripped, so "/proj/" with "/proj/data/a.shp" gives
   * "data/a.shp". Otherwise, a path with no ':' that is not absolute is treated as relative and is
   * prefixed with the project path again.
   */
  public void UpdateFilePaths(boolean RelativeFlag,String ProjectFilePath) throws Exception {
    if (RelativeFlag==true) {
      // A path outside the project prefix is left unchanged, and the prefix test is
      // case-sensitive.
      int Length=ProjectFilePath.length();
      if (GetPath().startsWith(ProjectFilePath)==true) {
         SetPath(GetPath().substring(Length));
      }
    }
    else {
      // The ':' test leaves drive-letter paths such as "C:/data/a.shp" untouched even where
      // File.isAbsolute would call them relative.
      if (GetPath().contains(":")==false && new File(GetPath()).isAbsolute()==false) {
        // We need to update the path
        SetPath(STFileUtil.AppendPaths(ProjectFilePath,GetPath()));
      }
    }
  }

  /**
   * Returns the name after the last separator, so "/data/roads.shp" gives "roads.shp"; Index does
   * not affect the result, and a null path gives null.
   */
  public String GetDefaultOutputName(int Index) throws Exception {
    String Result=GetPath();

    if (Result!=null) {
      int Temp=Result.lastIndexOf("/");
      if (Temp==-1) {
        Temp=Result.lastIndexOf("\\");
      }

      if (Temp!=-1) {
        Result=Result.substring(Temp+1);
      }
    }

    return Result;
  }

  public void Process() throws Exception {
	  STBase TheObject=null;

	  // Modes other than LOAD and SAVE do nothing; only element 0 of the outputs or inputs is
	  // used.
	  switch (GetMode()) {
    case LOAD:
      TheObject=GetOutput(0);
      LoadFromFile(TheObject);
      break;
    case SAVE:
      TheObject=GetInput(0);
      SaveToFile(TheObject);
      break;
    default:
      break;
	  }
  }

	public STFileHandler() {
		super();
	}

  public STFileHandler(String TheFilePath) throws Exception {
    this();
    SetPath(TheFilePath);
  }

  public final void SetFileFormat(STFileFormatter New) {
    TheFileFormat=New;
  }

  public final STFileFormatter GetFileFormat() {
    return TheFileFormat;
  }

  /**
   * A null selection clears both the format and the path, so GetFileSelection returns null
   * afterwards.
   */
  public final void SetFileSelection(STFileSelection TheSelection) throws Exception {
	  if (TheSelection==null) {
		  TheFileFormat=null;
		  SetPath(null);
	  }
	  else {
	    TheFileFormat=TheSelection.GetFormat();
	    SetPath(TheSelection.GetFilePath());
	  }
  }

  public final STFileSelection GetFileSelection() throws Exception {
    STFileSelection Result=null;

    // A selection is returned when either the path or the format is set, so one of its fields may
    // be null.
    if (TheFileFormat!=null || GetPath()!=null) {
      Result = new STFileSelection(GetPath(),TheFileFormat);
    }

    return Result;
  }

  @STExtensionFunction(ReturnName="GetFormats", Parameters="TheClass", Default="null")
  public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception {
	  return null;
  }

  /**
   * Returns the first format whose extension list contains the path's extension, or null.
   * GetFileFormats is asked with a null class, so formats are not filtered by type.
   */
  public STFileFormatter GetFileFormatForPath(String FilePath, MODE TheMode) throws Exception {
	  STFileFormatter Result   = null;
	  String          Extension= STFileUtil.GetFileExtension(FilePath);

	  STFileFormatter[] TheFileFormats = GetFileFormats(null);

	  if (TheFileFormats != null) {
		  int Index = -1;

		  // Index leaves -1 on the first hit, which stops the loop, so earlier formats win when
		  // two share an extension.
		  for (int i = 0; i < TheFileFormats.length && Index == -1; i++) {
			  String[] Extensions = TheFileFormats[i].GetExtensions();

			  Index = STArrayUtil.FindInArray(Extensions, Extension);
			  if (Index != -1) {
				  Result = TheFileFormats[i];
			  }
		  }
	  }

	  return Result;
  }

  public void LoadFromFile(STBase TheLayer) throws Exception {
  }

  //////////////////////////////////////////
  //Loads the attribute column headers from the file
  //////////////////////////////////////////
  @STExtensionFunction(ReturnName="Headers", Parameters="IgnoreColumnsToInclude", Default="null")
  public String[] LoadHeadersFromFile(boolean IgnoreColumnsToInclude) throws Exception {
	  return null;
  }

  @STExtensionFunction(ReturnName="SRS", Parameters="", Default="Associated PRJ File")
  public STSRS LoadRefSystemFromFile() throws Exception {
	  STSRS Result = null;

    String PRJFilePath=STFileUtil.GetFilePathWithoutExtension(GetPath());
    PRJFilePath+=".prj";

    if (new File(PRJFilePath).exists()==true) {
      Result=new STSRS();

	    STFilePRJ.Load(PRJFilePath,Result);
    }

	  return Result;
  }

  @STExtensionFunction(ReturnName="Metadata", Parameters="", Default="Associated Metadata")
  public String LoadMetadataFromFile() throws Exception {
	  String Result     =null;
    String XMLFilePath=STFileUtil.GetFilePathWithoutExtension(GetPath());
    XMLFilePath+=".xml";

	  if (new File(XMLFilePath).exists()==true) {
      Result=STFileText.LoadString(XMLFilePath, STFileText.CHARSET.ASCII);
    }
    else {
      XMLFilePath=GetPath()+".xml";

		  if (new File(XMLFilePath).exists()==true) {
        Result=STFileText.LoadString(XMLFilePath, STFileText.CHARSET.ASCII);
      }
	  }

	  return Result;
  }

  @STExtensionFunction(ReturnName="Information", Parameters="", Default="No information available")
  public String LoadInformationFromFile() throws Exception {
    return "";
  }

  public void SaveToFile(STBase TheLayer) throws Exception {
  }

	/**
	 * Writes the sidecar .prj beside the data file; a null reference system writes nothing.
	 */
	public void SaveToFile(STSRS TheRefSystem) throws Exception {
	  if (TheRefSystem!=null) {
			String PRJFilePath=STFileUtil.GetFilePathWithoutExtension(GetPath());
			PRJFilePath+=".prj";

      STFilePRJ.Save(TheRefSystem,PRJFilePath);
		}
	}
}
