/*
 * Describes one file format: its display name, its extensions, whether it can load and save, and
 * the handler class that reads or writes it. GetHandler creates a new handler of that class and
 * binds it to this formatter. GetChooserDescription builds a label such as "Shapefile (*.shp)" and
 * caches it. SetName and SetExtensions clear the cache so the label is rebuilt on the next call.
 */
package com.ZalviVik.File;

public class STFileFormatter {
  /**
   * Handler class used by GetHandler; it must be an STFileHandler with a public no-argument
   * constructor, or the newInstance call or the cast throws.
   */
  private Class    OuterClass        = null;
	private String   Name              = "";
	private String[] Extensions        = null;
	private boolean  SupportsLoad      = true;
	private boolean  SupportsSave      = true;
	/**
	 * Cached chooser label; null means it must be rebuilt.
	 */
	private String   FileTypeDescription=null;

	public String toString() {
		return Name;
	}

  public STFileFormatter(Class NewOuterClass) {
    OuterClass=NewOuterClass;
  }

  public STFileFormatter(Class NewOuterClass,String NewName, String NewExtensions, boolean NewSupportsLoad, boolean NewSupportsSave) {
    OuterClass=NewOuterClass;
	  Name        = NewName;
	  // A single extension is wrapped in a one-element array so every reader sees an array.
	  Extensions  = new String[] {NewExtensions};
	  SupportsLoad= NewSupportsLoad;
	  SupportsSave= NewSupportsSave;
  }

  public STFileFormatter(Class NewOuterClass,String NewName, String[] NewExtensions, boolean NewSupportsLoad, boolean NewSupportsSave) {
    OuterClass=NewOuterClass;
	  Name=NewName;
	  Extensions=NewExtensions;
	  SupportsLoad=NewSupportsLoad;
	  SupportsSave=NewSupportsSave;
  }

  public Class GetOuter() {
    return OuterClass;
  }

  /**
   * Each call builds a new handler and binds this format to it; it returns null when no handler
   * class was given.
   */
  public STFileHandler GetHandler() throws Exception {
    STFileHandler TheHandler=null;

    if (OuterClass!=null) {
      TheHandler=(STFileHandler)OuterClass.newInstance();
      TheHandler.SetFileFormat(this);
    }

    return TheHandler;
  }

  public void SetName(String New) {
		Name=New;
		FileTypeDescription=null;
	}

	public String GetName() {
		return Name;
	}

	public void SetExtensions(String[] New) {
		Extensions=New;
		FileTypeDescription=null;
	}

	public String[] GetExtensions() {
		return Extensions;
	}

	public void SetSupportsLoad(boolean New) {
		SupportsLoad = New;
	}

	public boolean GetSupportsLoad() {
		return SupportsLoad;
	}

	public void SetSupportsSave(boolean New) {
		SupportsSave = New;
	}

	public boolean GetSupportsSave() {
		return SupportsSave;
	}

	/**
	 * Matching is exact and case-sensitive, so "SHP" does not match "shp".
	 */
	public boolean HasExtension(String Extension) {
		boolean Result=false;

		if (Extensions!=null) {
			for (int i=0;i<Extensions.length;i++) {
				if (Extensions[i].equals (Extension)) {
					Result=true;
				}
			}
		}

		return Result;
	}

	/**
	 * Builds the label once and reuses it until the name or extensions change. Name "Shapefile"
	 * with {"shp","shx"} gives "Shapefile (*.shp,*.shx)". With no extensions, only the name is
	 * used.
	 */
	public String GetChooserDescription() {
		if (FileTypeDescription==null) {
			// First of all put in the type description if we have one
			FileTypeDescription=Name;
			if (FileTypeDescription==null) {
				FileTypeDescription="Unknown";
			}

			// Now put in the file extensions (just the first 5 - but enough so we can recognise them)
			String[] TheExtensions=GetExtensions();
			if (TheExtensions!=null) {
				int NumExtensions=TheExtensions.length;
				// Only the first five extensions are listed; more than five adds "etc." before the
				// closing bracket.
				if (NumExtensions>5) {
					NumExtensions=5;
				}
				FileTypeDescription+=" (";
				for (int j=0;j<NumExtensions;j++) {
					if (j>0) {
						FileTypeDescription+=",";
					}
					FileTypeDescription+="*."+TheExtensions[j];
				}
				if (TheExtensions.length>NumExtensions) {
					FileTypeDescription+="etc.";
				}
				FileTypeDescription+=")";
			}
		}

		return FileTypeDescription;
	}
}
