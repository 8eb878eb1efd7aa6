/*
 * Reads and writes raster files through the GDAL Java bindings, and presents each GDAL driver to
 * the application as a file format. A static table of formats is built once, after the native
 * libraries load, with one descriptor per registered driver; the GeoTIFF driver is mapped onto the
 * shared TIFF constant. Each instance resolves a driver either from its chosen format or by asking
 * GDAL to identify the path. When loading, OpenRasterForReading must come before ReadRasterInfo or
 * ReadRaster, because they share the TheDataset handle. When saving, the order is
 * OpenRasterForWriting, then WriteRaster, then CloseRasterFromWriting. After the GDAL calls,
 * CheckForErrors turns GDAL's last error message into a Java exception.
 */
package com.ZalviVik.FileHandlers;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STLibraryLoader;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Vector;

import org.gdal.gdal.Band;
import org.gdal.gdal.ColorTable;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;

/*
This is a file handler that interfaces to GDAL.
Each GDAL driver is exposed as its own file format.
*/
public class STFileGDAL extends STFileRaster {
	//The GDAL GeoTIFF driver is mapped onto this format so it gets its own settings panel
	public static final STFileGDALFormat TIFF = new STFileGDALFormat("Tagged Image File Format", "tif", true, true);
	
	
	//Here we have the stuff we set in the settings panels
	public enum TIFF_COMPRESSION {NONE("NONE", "No Compression"),LZW("LZW", "LZW: Good for categortical rasters"),PACKBITS("PACKBITS", "PACKBITS: Fast for simple categorical rasters"), JPEG("JPEG", "JPEG: Good for continuous tone, losey");
		/**
		 * Code is the value placed after "COMPRESS=" in the creation options built by
		 * OpenRasterForWriting. Label is the text the combo box shows.
		 */
		public String Code, Label;
		
		
		TIFF_COMPRESSION(String NewCode, String NewLabel){
			this.Code = NewCode; this.Label = NewLabel;
		}
		
		/**
		 * Returning Label makes the combo box list the readable description while the control
		 * still holds the enum constant itself.
		 */
		public String toString(){
			return Label;
		}
	}
	/**
	 * Code is placed after "PROFILE=" in the TIFF creation options. As with the compression enum,
	 * toString supplies the combo box text.
	 */
	public enum TIFF_PROFILE {GDALGeoTIFF("GDALGeoTIFF", "GDAL GeoTIFF: uses 'no data' values"), GeoTIFF("GeoTIFF", "GeoTIFF: Includes geoferencing in the file"), BASELINE("BASELINE", "Baseline: No Georeferencing in the file");
		public String Code;
		private String Label;
		public String toString(){
			return Label;
		}
				
		TIFF_PROFILE(String NewCode, String NewLabel){
			this.Code = NewCode; this.Label = NewLabel;
		}

	}

	
	/**
	 * Settings tab used only when the chosen format is the TIFF constant. Being an inner class, it
	 * reads and writes the outer instance's TIFF fields directly: SetSettingsToUI seeds the
	 * controls from them, and GetSettingsFromUI copies the selections back.
	 */
	private class TIFFSettingsPanel extends STControlPanel {
		private STComboBoxControl CompressionComboBox = null;
		private STCheckBoxControl IncludeWorldFileCheckBox = null;
		private STTextFieldControl CompressionQualityTextField = null;
		private STComboBoxControl ProfileComboBox = null;
		private STInputControl TheInputBox = null;
		
		/**
		 * The quality box can be edited only while JPEG compression is selected. For every other
		 * compression it stays disabled but keeps its value.
		 */
		private void UpdateEnabled(){
			if(CompressionComboBox.GetSelectedItem() == TIFF_COMPRESSION.JPEG){
				CompressionQualityTextField.setEnabled(true);
			}else{
				CompressionQualityTextField.setEnabled(false);				
			}
		}
		
		public void SetSettingsToUI() throws Exception {
			// The enum values are the combo items, so the later cast in GetSettingsFromUI gets a
			// constant back. The current field value is preselected.
			ProfileComboBox = AddComboBoxControl("Profile:", TIFF_PROFILE.values(), TIFFProfile);
			CompressionComboBox = AddComboBoxControl("Compressoin Type:", TIFF_COMPRESSION.values(), TIFFCompression);
			// Re-evaluates the quality box each time the compression selection changes, so the box
			// follows the choice made in the UI.
			CompressionComboBox.AddActionListener(new STActionListener(){
				public void actionPerformed(ActionEvent evt){
					UpdateEnabled();
				}
			});
			// The "0-100" hint is the only range given here. The text is read back as an int by
			// GetInt.
			CompressionQualityTextField = AddTextFieldControl("Compression Amount:", Integer.toString(TIFFCompressionQuality), "0-100");
			IncludeWorldFileCheckBox = AddCheckBoxControl("Include World File (.tfw):", TIFFIncludeWorldFile);
			
			// Called once after the controls are built, so the quality box starts in the state
			// that matches the stored compression, before any selection event fires.
			UpdateEnabled();
			UpdateBounds();
		}
		/**
		 * Copies all four TIFF settings back into the outer instance's fields.
		 * OpenRasterForWriting turns them into creation options.
		 */
		public void GetSettingsFromUI() throws Exception {
			TIFFProfile = (TIFF_PROFILE)ProfileComboBox.GetSelectedItem();
			TIFFCompression = (TIFF_COMPRESSION)CompressionComboBox.GetSelectedItem(); 
			TIFFCompressionQuality = CompressionQualityTextField.GetInt();
			TIFFIncludeWorldFile = IncludeWorldFileCheckBox.GetSelected();
		}
	
	}
	/**
	 * Generic settings tab for every non-TIFF format. It turns the driver's creation-option XML
	 * into one control per option and keeps each option's name and control at the same index in
	 * two parallel arrays.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STOutputControl TheOutputBox = null;
		private STInputControl TheInputBox = null;
		/**
		 * Room for at most 1000 options. NumComponents counts how many slots of OptionNames and
		 * OptionComponents are in use.
		 */
		private String[] OptionNames = new String[1000];
		private STControl[] OptionComponents = new STControl[1000];
		private int NumComponents = 0;

		
		public void SetSettingsToUI() throws Exception {
			// The input selector is added first in save mode. The output selector is added last,
			// in load mode only.
			if(STFileGDAL.this.GetMode() == STIO.MODE.SAVE){
				TheInputBox = AddInputControl("Input:", 0);
			}
			
			// Makes sure the static format table exists before SetupCurrentDriver searches it.
			STFileGDAL.SetupFileFormats();
			// Sets CurrentDriver, or throws when neither the chosen format nor path identification
			// yields a driver.
			SetupCurrentDriver(STFileGDAL.this.GetPath(), STFileGDAL.this.GetMode());
			if(CurrentDriver != null){
				String TheOptionList = null;
				if(DriverIndex != -1){
					TheOptionList = TheFileFormats[DriverIndex].GetOptionList();
				}
				
				// Scans the raw option list by plain string searches rather than an XML parser.
				// Each pass finds the next "<Option" tag, reads its attributes, builds a control,
				// and moves Index past the tag.
				if(TheOptionList != null){
					int Index = 0;
					boolean FoundTag = true;
					while(FoundTag){
						// A return of -1 means no more option tags, and it ends the outer loop.
						Index = TheOptionList.indexOf("<Option", Index);
						if(Index == -1){
							FoundTag = false;
						}else{
							String Name = null;
							String Type = null;
							String Description = null;
							String Default = null;
							
							//Now we parse out the attributes
							int Index2 = TheOptionList.indexOf(">", Index);
							// The +8 skips "<Option" plus one space. For a tag such as <Option
							// name='A' type='boolean'/>, AttributeString becomes "name='A'
							// type='boolean'/".
							String AttributeString = TheOptionList.substring(Index + 8, Index2);
							boolean FoundAttribute = true;
							int AttributeIndex = 0;
							while(FoundAttribute){
								// Each attribute is found by its '=' sign. The loop stops when no
								// further '=' remains in the attribute string.
								int TempIndex = AttributeString.indexOf("=", AttributeIndex );
								if(TempIndex == -1){
									FoundAttribute = false;
								}else{
									// The key is the text from the current position up to '=',
									// trimmed, so the whitespace between attributes is dropped.
									String Key = AttributeString.substring(AttributeIndex, TempIndex).trim();
									// The +2 steps over the '=' and the opening quote. This
									// assumes no spaces around '=' and single-quoted values,
									// because the closing quote is searched as a single quote.
									AttributeIndex = TempIndex + 2;
									TempIndex = AttributeString.indexOf("'",AttributeIndex);
									String Value =AttributeString.substring(AttributeIndex, TempIndex).trim();
									// Only name, type, description and default are kept. Any other
									// attribute is parsed and then ignored.
									if(Key.equals("name")){
										Name = Value;
									}else if(Key.equals("type")){
										Type = Value;
									}else if(Key.equals("description")){
										Description = Value;
									}else if(Key.equals("default")){
										Default = Value;
									}
									// Resumes one character past the closing quote. In the
									// example, the second pass starts at " type='boolean'/" and
									// reads key "type" with value "boolean".
									AttributeIndex = TempIndex + 1;
								}
							}
							Index = Index2+1;
							//Now we see if we have a content
							if(TheOptionList.charAt(Index2-1) == '/'){
								//The is an empty tag that we can use to get a boolean value
								if(Type.equals("boolean")){
									boolean BooleanValue = false;
									if((Default != null) && Default.equals("YES")){
										BooleanValue = true;
									}
									OptionNames[NumComponents] = Name;
									OptionComponents[NumComponents] = AddCheckBoxControl(Name, BooleanValue);
									++NumComponents;
								}else{
									//Since we want to be flexible, we will just let the user enter something by hand
									OptionNames[NumComponents] = Name;
									OptionComponents[NumComponents] = AddTextFieldControl(Name, Default, Description);
									++NumComponents;
								}
							}else{
								// A tag with content runs until its "</Option>". That end index
								// bounds the Value search below.
								int OptionEndIndex = TheOptionList.indexOf("</Option>", Index);
								
								// A select option can hold at most 100 values.
								String[] Options = new String[100];
								// Only string-select options with content get a control. Other
								// tags with content are skipped, and no control is created for
								// them.
								if(Type.equals("string-select")){
									//Now we grab the content values
									int OptionCount = 0;
									boolean FoundContent = true;
	
									while(FoundContent){
										// A Value tag is accepted only if it starts before this
										// option's end tag. Without that limit, the search would
										// take values belonging to the next option.
										int ContentIndex = TheOptionList.indexOf("<Value>", Index);
										if((ContentIndex != -1) && (ContentIndex <= OptionEndIndex)){
											int ContentIndex2 = TheOptionList.indexOf("</Value>", ContentIndex);
											// The +7 skips "<Value>". For
											// "<Value>DEFLATE</Value>", the combo box gets
											// "DEFLATE".
											String Value =TheOptionList.substring(ContentIndex + 7, ContentIndex2);
											Options[OptionCount++] = Value;
											Index = ContentIndex2+1;
										}else{
											FoundContent = false;
										}
									}
	
									// Trims the 100-slot scratch array to the exact count, so the
									// combo box shows no null entries.
									String[] Options2 = new String[OptionCount];
									for(int i = 0; i < Options2.length; ++i){
										Options2[i] = Options[i];
									}
									STComboBoxControl TheDataTypeComboBox = AddComboBoxControl(Name, Options2, Default);
									// With no default, the first value is selected, so the combo
									// box never starts empty.
									if(Default == null){
										TheDataTypeComboBox.SetSelectedIndex(0);
									}
									OptionNames[NumComponents] = Name;
									OptionComponents[NumComponents] = TheDataTypeComboBox;
									++NumComponents;
								}
									
								//Now we need to jump to the end of the option
								Index = OptionEndIndex + 9; 
							}
						}
					}
				}
			}
			
			if(STFileGDAL.this.GetMode() == STIO.MODE.LOAD){
				TheOutputBox = AddOutputControl("Output:", 0);
			}
			UpdateBounds();
		}
		/**
		 * Copies the UI back into the instance: in save mode the chosen input, then the option
		 * values as parallel key and value arrays, and in load mode the chosen output.
		 */
		public void GetSettingsFromUI() throws Exception {
			if(STFileGDAL.this.GetMode() == STIO.MODE.SAVE){
				SetInput(0, TheInputBox);
			}
			// The metadata arrays are replaced only when options were shown. With none, the keys
			// and values already held, for example from ReadProperties, stay as they were.
			if(NumComponents > 0){
				MetadataKeys = new String[NumComponents];
				MetadataValues = new String[NumComponents];			
				for(int i = 0; i < NumComponents; ++i){
					// Keys are the option names from the XML. OpenRasterForWriting later sets each
					// key and value as a dataset metadata item.
					MetadataKeys[i] = OptionNames[i];
					if(OptionComponents[i] instanceof STComboBoxControl){
						STComboBoxControl TheComboBox = (STComboBoxControl)OptionComponents[i];
						MetadataValues[i] = (String)TheComboBox.GetSelectedItem();
					}else if(OptionComponents[i] instanceof STComboBoxControl){
						STComboBoxControl TheComboBox = (STComboBoxControl)OptionComponents[i];
						MetadataValues[i] = (String)TheComboBox.GetSelectedItem();
					}else{
						throw new STExceptionProgramming("Need to add code here");
					}
				}
			}
			if(STFileGDAL.this.GetMode() == STIO.MODE.LOAD){
				SetOutput(0, TheOutputBox);
			}
		}
	
	}

	
	//Here we have variables that hold the settings
	private STRaster.DATA_TYPE DataType = STRaster.DATA_TYPE.FLOAT32;
	/**
	 * ReadRasterInfo overwrites this flag and NoDataValue from band 1 of the file. When saving,
	 * they decide whether each band gets a no-data value and whether masked pixels are replaced.
	 */
	private boolean UseNoDataValue = true;
	private double NoDataValue = -9999;
	private boolean WritePRJFile = true;
	/**
	 * Parallel arrays: key i goes with value i. They are applied only to non-TIFF formats.
	 */
	private String[] MetadataKeys = null, MetadataValues = null;
	private TIFF_COMPRESSION TIFFCompression = TIFF_COMPRESSION.NONE;
	/**
	 * The default of 75 is sent as JPEG_QUALITY for TIFF output whatever the compression.
	 */
	private int TIFFCompressionQuality = 75;
	private TIFF_PROFILE TIFFProfile = TIFF_PROFILE.GDALGeoTIFF;
	private boolean TIFFIncludeWorldFile = false;
	
	
	//Here we have some variables for internal bookkeeping
	private int DriverIndex = -1;
	/**
	 * One dataset handle is shared by the read path (open, info, close) and the write path (open,
	 * write, close), so only one of these can be in use per instance at a time.
	 */
	private Dataset TheDataset = null;
	/**
	 * Resolved by SetupCurrentDriver. CloseRasterFromWriting clears it, so the next write resolves
	 * the driver again.
	 */
	private Driver CurrentDriver = null;
	/**
	 * Shared by all instances. It stays null until the libraries load, and after that it is built
	 * only once.
	 */
	private static STFileGDALFormat[] TheFileFormats = null;


	
	//Here we have a library initializer that sets up the GDAL libraries
	private static class LoadGDALLibraries extends STLibraryLoader.Initializer{
		/**
		 * Registers every GDAL driver so that GetDriverCount and GetDriver can list them. The
		 * status is reported as SUCCESSFUL once the call returns.
		 */
		public void run(){
			gdal.AllRegister();
			STLibraryLoader.LOAD_STATUS Result = STLibraryLoader.LOAD_STATUS.SUCCESSFUL;
			this.SetStatus(Result);			
		}
	}
	
	
	
	//Here we have a static function that takes a GDAL driver and turns into a STFileFormat
	private static STFileGDALFormat SetupFileFormat(Driver TempDriver){
		// Builds the format descriptor for one driver: its name, save support, extension, help
		// topic, data types and option list, all taken from the driver's metadata.
		STFileGDALFormat TheFileFormat = new STFileGDALFormat();
		int Index=0;
		// GTiff is matched to the static TIFF constant, so AddSettingsPanels and
		// OpenRasterForWriting can recognise it by reference and apply the TIFF-specific settings.
		if(TempDriver.getShortName().equals("GTiff")){
			//The GeoTIFF driver uses the existing TIFF file type
			TheFileFormat = TIFF;			
		}else{
			TheFileFormat = new STFileGDALFormat();	
			
			String LongName = TempDriver.getLongName();
			//The extension list in parentheses is taken off the name
			Index = LongName.indexOf("(.");
			if(Index != -1){
				LongName = LongName.substring(0,Index);
			}
			
			TheFileFormat.SetName(LongName);
		}
		TheFileFormat.SetDriver(TempDriver);
		
		//Next we process the meta data to grab out some tags
		Vector TheMetadata = TempDriver.GetMetadata_List();
		// Save support starts as false. It is turned on only by a DCAP_CREATE entry whose value is
		// exactly "YES".
		TheFileFormat.SetSupportsSave(false);
		for(int j = 0; j < TheMetadata.size(); ++j){
			String	Temp = (String)TheMetadata.elementAt(j);
			Temp = Temp.trim();

			String Key = null;
			// Each entry must have the form KEY=VALUE and is split at its first '='. An entry
			// without '=' gives index -1, and the substring call then throws.
			Index = Temp.indexOf("=");
			Key = Temp.substring(0, Index);
			String Value = Temp.substring(Index+1);
			if(Key.equals("DCAP_CREATE")){
				if(Value.equals("YES")){
					TheFileFormat.SetSupportsSave(true);
				}else{
					TheFileFormat.SetSupportsSave(false);
				}
			}else if(Key.equals("DMD_EXTENSION")){
				// Only the single extension named by the driver is registered.
				TheFileFormat.SetExtensions(new String[]{Value});
			}else if(Key.equals("DMD_LONGNAME"))	{
				//The name has already been set from the driver's long name
			}else if(Key.equals("DMD_HELPTOPIC")){
				TheFileFormat.SetHelpTopic(Value);
			}else if(Key.equals("DMD_CREATIONDATATYPES")){
				//The data types are separated by spaces
				String[] DataTypes = Value.split(" ");
				for(int k = 0; k < DataTypes.length; ++k){
					String DataType = DataTypes[k].trim();
					TheFileFormat.SetSupportsFromDataType(DataType);
				}
				TheFileFormat.SetHelpTopic(Value);
			}else if(Key.equals("DMD_CREATIONOPTIONLIST")){
				//The option list is kept as raw XML and parsed by the settings panel
				TheFileFormat.SetOptionList(Value);
			}
		}
		
		if(!TheFileFormat.GetSupportsSave()){
			int i = 12;
		}
		//PNG is never offered for saving
		if(TempDriver.getShortName().equals("PNG")){
			TheFileFormat.SetSupportsSave(false);
		}
		
		return TheFileFormat;
	}
	private static void SetupFileFormats() throws Exception{
		// Runs the setup only when the table is still null and the loader has not already reported
		// FAILED. If LoadLibraries returns false, the table stays null, and every caller checks
		// for that.
		if((STLibraryLoader.GetStatus() != STLibraryLoader.LOAD_STATUS.FAILED) && (TheFileFormats == null)){ 
			//We will setup the libraries
			LoadGDALLibraries TheInitializer = new LoadGDALLibraries();
			boolean LoadSuccessful = STLibraryLoader.LoadLibraries(TheInitializer);
			if(LoadSuccessful){
				//If we loaded, we will now setup the file formats
				int DriverCount = gdal.GetDriverCount();
				// Table index i holds the descriptor for GDAL driver i.
				TheFileFormats = new STFileGDALFormat[DriverCount];
				for(int i = 0; i < DriverCount; ++i) {
					Driver TempDriver = gdal.GetDriver(i);
					TheFileFormats[i] = SetupFileFormat(TempDriver);
				}
			}
		}		
		
	}



	private void SetupCurrentDriver(String FilePath, STIO.MODE TheMode) throws Exception{	
		// Resolves the driver in two steps: first by matching this instance's chosen format by
		// reference against the table, then by asking GDAL to identify the file at FilePath.
		CurrentDriver = null;
		//This one first verifies the save format (for saving only)
		if(this.GetFileFormat() != null){
			STFileFormatter TheFileFormat = this.GetFileFormat();
			for(int i = 0; i < TheFileFormats.length; ++i){
				if(TheFileFormats[i] == TheFileFormat){
					CurrentDriver = TheFileFormats[i].GetDriver();
				}
			}
		}
		
		if(CurrentDriver == null){
			// GetFileFormatForPath returns either a table entry or a new STFileGDALFormat, so the
			// cast holds. A null result leaves CurrentDriver null.
			STFileGDALFormat TheFileFormat = (STFileGDALFormat)this.GetFileFormatForPath(FilePath, TheMode);
			if(TheFileFormat != null){
				CurrentDriver = TheFileFormat.GetDriver();
			}
		}
		
		//If we make it here, something went wrong
		if((CurrentDriver == null) && (DriverIndex == -1)){
			throw new Exception("Sorry, we could not find a driver for this file");
		}		
	}

	/**
	 * Maps a GDAL data type code onto the raster enum. Codes that are not listed fall back to
	 * UINT8.
	 */
	private STRaster.DATA_TYPE GetSTDataTypeFromGDALDataType(int GDALDataType){
		//Here we need to cast a GDT data type to a STDataType
		STRaster.DATA_TYPE STDataType=STRaster.DATA_TYPE.UINT8;
		if(GDALDataType==gdalconst.GDT_Byte){
			STDataType=STRaster.DATA_TYPE.UINT8;
		}else if(GDALDataType==gdalconst.GDT_Int16){
			STDataType=STRaster.DATA_TYPE.INT16;
		}else if(GDALDataType==gdalconst.GDT_UInt16){
			STDataType=STRaster.DATA_TYPE.UINT16;
		}else if(GDALDataType==gdalconst.GDT_Int32){
			STDataType=STRaster.DATA_TYPE.INT32;
		}else if(GDALDataType==gdalconst.GDT_UInt32){
			STDataType=STRaster.DATA_TYPE.INT32;
		}else if(GDALDataType==gdalconst.GDT_Float32){
			STDataType=STRaster.DATA_TYPE.FLOAT32;
		}else if(GDALDataType==gdalconst.GDT_Float64){
			STDataType=STRaster.DATA_TYPE.FLOAT64;
		}
		
		return STDataType;
	}		
	/**
	 * Inverse mapping, used both to size the GDAL buffers when reading and to create the dataset
	 * when writing. An enum value not listed here leaves the result at 0.
	 */
	private int GetGDALDataTypeFromSTDataType(STRaster.DATA_TYPE STDataType){
		int GDALDataType = 0;
		
		switch(STDataType){
			case UINT8:
				GDALDataType = gdalconst.GDT_Byte;
				break;
			case INT16:
				GDALDataType = gdalconst.GDT_Int16;
				break;
			case UINT16:
				GDALDataType = gdalconst.GDT_UInt16;
				break;
			case INT32:
				GDALDataType = gdalconst.GDT_Int32;
				break;
			case FLOAT32:
				GDALDataType = gdalconst.GDT_Float32;
				break;
			case FLOAT64:
				GDALDataType = gdalconst.GDT_Float64;
				break;
		}
		
		return GDALDataType;		
	}					

	/**
	 * Reads GDAL's last error message. An empty string, a single space, or either of the two
	 * listed TIFF warnings is treated as no error. Any other text resets GDAL's error state and is
	 * thrown, so the caller sees a GDAL failure as an ordinary exception.
	 */
	private void CheckForErrors() throws Exception{
		//Grabs an error is there is one, then resets the error
		String Temp = gdal.GetLastErrorMsg ();
		//These known TIFF warnings are ignored
		if(		(Temp != null) && 
				(!Temp.equals("")) && 
				(!Temp.equals(" ")) && 
				(!Temp.equals("TIFFFetchNormalTag:ASCII value for tag \"ImageDescription\" contains null byte in value; value incorrectly truncated during reading due to implementation limitations")) && 
				(!Temp.equals("TIFFFetchNormalTag:Incompatible type for \"RichTIFFIPTC\"; tag ignored"))
				){
			// The reset happens only on the throwing path, so the message is not thrown a second
			// time by a later check.
			gdal.ErrorReset();
			throw new Exception(Temp);
		}
	}
	
	

	
	/**
	 * Persists the settings in a child object named "STFileGDAL", after the superclass's
	 * properties. ReadProperties reads the same keys back.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception	{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STFileGDAL");
		TheWriter.Write("DataType", this.DataType);
		TheWriter.Write("UseNoDataValue", this.UseNoDataValue);
		TheWriter.Write("NoDataValue", this.NoDataValue);
		TheWriter.Write("WritePRJFile", this.WritePRJFile);
		TheWriter.Write("MetadataKeys", this.MetadataKeys);
		TheWriter.Write("MetadataValues", this.MetadataValues);
		TheWriter.Write("TIFFCompression", this.TIFFCompression);
		TheWriter.Write("TIFFCompressionQuality", this.TIFFCompressionQuality);
		TheWriter.Write("TIFFIncludeWorldFile", this.TIFFIncludeWorldFile);
		TheWriter.Write("TIFFProfile", this.TIFFProfile);
		TheWriter.CloseObject();
	}		
	/**
	 * If the child object is missing, every field keeps its value. Each Get also takes the current
	 * value as its fallback, so a missing key changes nothing.
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode =ParentNode.GetChildNode("STFileGDAL");
		if(MyNode != null){
			this.DataType = (STRaster.DATA_TYPE)MyNode.Get("DataType", this.DataType);
			this.UseNoDataValue = MyNode.Get("UseNoDataValue", this.UseNoDataValue);
			this.NoDataValue = MyNode.Get("NoDataValue", this.NoDataValue);			
			this.WritePRJFile = MyNode.Get("WritePRJFile", this.WritePRJFile);				
			this.MetadataKeys = MyNode.Get("MetadataKeys", this.MetadataKeys);				
			this.MetadataValues = MyNode.Get("MetadataValues", this.MetadataValues);
			this.TIFFCompression = (TIFF_COMPRESSION)MyNode.Get("TIFFCompression", this.TIFFCompression);
			this.TIFFCompressionQuality = MyNode.Get("TIFFCompressionQuality", this.TIFFCompressionQuality);
			this.TIFFIncludeWorldFile = MyNode.Get("TIFFIncludeWorldFile", this.TIFFIncludeWorldFile);
			this.TIFFProfile = (TIFF_PROFILE)MyNode.Get("TIFFProfile", this.TIFFProfile);
		}
	}

	
	/**
	 * Reports DataType only when it differs from the FLOAT32 default, so the default never appears
	 * in the property list.
	 */
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		if(this.DataType != STRaster.DATA_TYPE.FLOAT32){
			TheSettings.Add(STFileGDAL.class, "DataType",this.DataType);
		}
	}
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		this.DataType = (STRaster.DATA_TYPE)TheSettings.Get(STFileGDAL.class, "DataType",this.DataType);		
	}

	/**
	 * The settings tab is added only outside load mode. The TIFF constant, compared by reference,
	 * gets the TIFF panel, and every other format gets the panel built from the driver's option
	 * XML.
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception{
		super.AddSettingsPanels(TheDialog);

		if(this.GetMode() != STIO.MODE.LOAD){
			STFileFormatter TheFormat = this.GetFileFormat();
			if(TheFormat == STFileGDAL.TIFF){
				TheDialog.AddTabPanel("Settings", new TIFFSettingsPanel(), true);
			}else{
				TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
			}
		}
	}
	
	public boolean HasLoadDialog(){return true;} 
	public boolean HasSaveDialog(){return true;} 

	/**
	 * A null class, or any raster or raster-layer class, gets the shared static table itself,
	 * which may be null if GDAL failed to load. Other classes get null.
	 */
	public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception{
		STFileFormatter[] Result = null;

		//If we can suport the class we will do it
		if(		(TheClass == null) || 
				STLayerRaster.class.isAssignableFrom(TheClass) || 
				STRaster.class.isAssignableFrom(TheClass)
				){
			SetupFileFormats();
			Result = TheFileFormats;
		}
		
		return Result;
	}
	/**
	 * Asks GDAL which driver recognises the file, then finds the table entry whose driver is that
	 * same object.
	 */
	public STFileFormatter GetFileFormatForPath(String FilePath, STIO.MODE TheMode) throws Exception{
		STFileFormatter Result = null;
		SetupFileFormats();
		if(TheFileFormats != null){
			Driver TheDriver = gdal.IdentifyDriver(FilePath);
			if(TheDriver != null){
				for(int i = 0; i < TheFileFormats.length; ++i){
					if(TheFileFormats[i].GetDriver() == TheDriver){
						Result = TheFileFormats[i];
					}
				}
				if((Result == null) && (TheDriver != null)){
					// A driver missing from the table gets a new descriptor built on the spot. It
					// is returned but not added to the table.
					Result = SetupFileFormat(TheDriver);
				}
			}
		}
		
		return Result;
	}

	/**
	 * Appends an HTML table to the superclass's information, listing the description, projections,
	 * band count and dataset metadata. The dataset is opened through the shared field and closed
	 * again once the table is built.
	 */
	public String LoadInformationFromFile() throws Exception {
		String Result = super.LoadInformationFromFile();
		
		this.StartProgress("Loading information from the file","");
		try{
			this.UpdateProgress("Reading the header", 0, 1, 0);
			
			//Now we open the dataset so we can access the raster
			this.OpenRasterForReading();
			
			if(TheDataset != null){
				String Description = TheDataset.GetDescription();
				String GCPProjection = TheDataset.GetGCPProjection();
				String Projection = TheDataset.GetProjection();
				String ProjectionRef = TheDataset.GetProjectionRef();
				int RasterCount = TheDataset.getRasterCount();

				Result = Result + "<h1>Additional Information</h1><br>";
				Result = Result + "<table>";
				
				Result = Result + "<tr>";
				Result = Result + "<td>" + "Description" + "</td>";
				Result = Result + "<td>" + Description + "</td>";
				Result = Result + "</tr>";
				
				// The GCP projection row is added only when it is non-empty. The other rows are
				// always added, even when empty.
				if(!GCPProjection.equals("")){
					Result = Result + "<tr>";
					Result = Result + "<td>" + "GCPProjection" + "</td>";
					Result = Result + "<td>" + GCPProjection + "</td>";
					Result = Result + "</tr>";					
				}
				
				Result = Result + "<tr>";
				Result = Result + "<td>" + "Projection" + "</td>";
				Result = Result + "<td>" + Projection + "</td>";
				Result = Result + "</tr>";				
				
				Result = Result + "<tr>";
				Result = Result + "<td>" + "ProjectionRef" + "</td>";
				Result = Result + "<td>" + ProjectionRef + "</td>";
				Result = Result + "</tr>";
				
				Result = Result + "<tr>";
				Result = Result + "<td>" + "RasterCount" + "</td>";
				Result = Result + "<td>" + RasterCount + "</td>";
				Result = Result + "</tr>";
				
				// Each metadata entry is listed with its position as the label, since the entries
				// come as whole KEY=VALUE strings.
				Vector TheMetadata = TheDataset.GetMetadata_List();
				for(int i = 0; i < TheMetadata.size(); ++i){
					Object Temp = TheMetadata.elementAt(i);
					
					Result = Result + "<tr>";
					Result = Result + "<td>" + i + "</td>";
					Result = Result + "<td>" +  Temp + "</td>";
					Result = Result + "</tr>";
				}

				Result = Result + "</table>";
				
				this.CloseRasterFromReading();							
			}
		}finally{
			this.EndProgress();
		}

		return Result;
	}
		
	/**
	 * Uses a local dataset that hides the field, so reading the reference system does not disturb
	 * a dataset already opened through the shared handle.
	 */
	public STSRS LoadRefSystemFromFile() throws Exception {
		STSRS Result = null;
		Dataset TheDataset = null;
		
		try{
			SetupFileFormats();
			if(TheFileFormats != null){
				//Now we open the dataset so we can access the raster
				TheDataset = gdal.Open(this.GetPath());
	
				String TheProjection = TheDataset.GetProjection();
				TheProjection = TheProjection.trim();
				if((TheProjection != null) && (!TheProjection.equals(""))){
					Result = new STSRS();
					// The projection text is handed to the PRJ helper, which fills in the new
					// reference system. A blank projection leaves the result null.
					STFilePRJ.SetSRSFromString(TheProjection, Result);				
				}
			}
		}finally{
			this.CheckForErrors();
			if(TheDataset != null){
				TheDataset.delete();						
			}
			System.gc();
		}

		return Result;
	}

	/**
	 * Stores the opened dataset in the shared field that ReadRasterInfo and
	 * LoadInformationFromFile use. The finally block reports any GDAL error message left by the
	 * open.
	 */
	public void OpenRasterForReading() throws Exception {
		try{
			SetupFileFormats();
			if(TheFileFormats != null) {
				//Now we open the dataset so we can access the raster
				TheDataset = gdal.Open(this.GetPath());
			}
		}catch(Exception e){
			throw e;
		}finally{
			this.CheckForErrors();
		}
	}
	/**
	 * Safe to call more than once: after the first call the field is null, and later calls do
	 * nothing.
	 */
	public void CloseRasterFromReading() throws Exception {
		if(TheDataset != null){
			TheDataset.delete();		
			TheDataset = null;
			System.gc();
		}		
	}

	/**
	 * Fills a raster header from the open dataset: size, band count, data type, bounds, and either
	 * a palette or a pixel type. It also resets the no-data fields, so they reflect only what band
	 * 1 of the file declares.
	 */
	public void ReadRasterInfo(STRaster TheInfo) throws Exception{
		try{
			if(TheInfo == null){
				TheInfo = new STRaster();
			}
			this.UseNoDataValue = false;
			this.NoDataValue = 0;
			STBounds TheBounds = new STBounds(); 
			int NumBands = TheDataset.GetRasterCount();
			int WidthInPixels = TheDataset.GetRasterXSize();
			int HeightInPixels = TheDataset.GetRasterYSize();					

			//Here we get properties from raster band 1
			Band TheBand = TheDataset.GetRasterBand(1); 
			ColorTable TheColorTable = TheBand.GetColorTable();
			STPalette ThePalette = null;
			if(TheColorTable != null){
				//if we have a palette, we grab the colors
				int NumColors = TheColorTable.GetCount();
				// One row per channel, in red, green, blue order, with one column per palette
				// entry.
				byte[][] TheData = new byte[3][NumColors];
				for(int i = 0; i < NumColors; ++i){
					Color Temp = TheColorTable.GetColorEntry(i);	
					// The casts keep the low 8 bits, so a channel value of 255 is stored as the
					// signed byte -1.
					TheData[0][i] = (byte)Temp.getRed();
					TheData[1][i] = (byte)Temp.getGreen();
					TheData[2][i] = (byte)Temp.getBlue();
				}
				ThePalette = new STPalette();
				ThePalette.SetData(TheData);
				TheInfo.SetPalette(ThePalette);
			}else if(NumBands == 3){
				TheInfo.SetPixelType(STRaster.PIXEL_TYPE.RGB);	
			}else if(NumBands == 1){
				TheInfo.SetPixelType(STRaster.PIXEL_TYPE.GRAY);	
			}else{
				TheInfo.SetPixelType(STRaster.PIXEL_TYPE.N_BAND);					
			}					

			//Here we get properties from band 1 (all bands are treated as the same)
			//Unsigned 32 bit data is mapped to a signed type since Java has no unsigned types
			int TheDataType = TheBand.getDataType();
			Double[] NoDataValues = new Double[1];
			// The binding fills the single element. It stays null when the band declares no
			// no-data value, and UseNoDataValue then remains false.
			TheBand.GetNoDataValue(NoDataValues);
			if(NoDataValues[0] != null){
				this.NoDataValue = NoDataValues[0];
				this.UseNoDataValue = true;					
			}

			// Standard GDAL geotransform: 0 is the X origin, 1 the pixel width, 3 the Y origin,
			// and 5 the pixel height. The rotation terms 2 and 4 are ignored.
			double[] TheParameters = TheDataset.GetGeoTransform();
			double RefX = TheParameters[0];
			double RefY = TheParameters[3];
			double RefPixelWidth   = TheParameters[1];
			double RefPixelHeight  = TheParameters[5];

			//The reference Y values is negative usually negative
			if(RefPixelHeight > 0){
				RefPixelHeight = -RefPixelHeight;					
			}

			//Now we put this together into bounds
			TheBounds = new STBounds(RefX, RefY, RefPixelWidth*WidthInPixels, RefPixelHeight*HeightInPixels);					
			

			//We work with what we set from what we just read
			TheInfo.SetWidthInPixels(WidthInPixels);
			TheInfo.SetHeightInPixels(HeightInPixels);
			TheInfo.SetNumBands(NumBands);
			TheInfo.SetDataType(GetSTDataTypeFromGDALDataType(TheDataType));
			TheInfo.SetBounds(TheBounds);
		}finally{
			this.CheckForErrors();					
		}			
	}
	/**
	 * Loads the whole file at its own resolution. The header is read into the raster first, so its
	 * bounds and size become the request passed to ReadRasterPortion.
	 */
	public void ReadRaster(STRaster TheRaster) throws Exception{
		this.ReadRasterInfo(TheRaster);
		this.ReadRasterPortion(TheRaster, TheRaster.GetBounds(), TheRaster.GetWidthInPixels(), TheRaster.GetHeightInPixels(), STSample.METHOD.NEAREST);
	}
	/**
	 * Maps the requested bounds onto a pixel window in the file, clips that window to the file,
	 * then fills each output row from one source row. GDAL resamples each row horizontally, while
	 * the rows are stepped here. TheOutputBounds is changed in place when clipping happens.
	 */
	public void ReadRasterPortion(STRaster TheOutput, STBounds TheOutputBounds, int OutputWidthInPixels, int OutputHeightInPixels, STSample.METHOD Type) throws Exception{
		if(TheOutput == null){
			throw new Exception("Sorry, the raster must be allocated");
		}

		try{
			this.StartProgress("Reading file","Reading file");
			//We read the header into a scratch raster
			STRaster TheInput = new STRaster();
			this.ReadRasterInfo(TheInput);
			
			// Converts the top-left corner of the bounds and its size into rounded source pixel
			// coordinates, using the header just read.
			int InputPixelX = STBase.Round(TheInput.GetPixelXFromRefX(TheOutputBounds.GetXMin()));
			int InputPixelY = STBase.Round(TheInput.GetPixelYFromRefY(TheOutputBounds.GetYMax()));
			int InputWidthInPixels = STBase.Round(TheInput.GetPixelWidthFromRefWidth(TheOutputBounds.GetWidth()));
			int InputHeightInPixels = STBase.Round(TheInput.GetPixelHeightFromRefHeight(TheOutputBounds.GetHeight()));

			boolean RecomputeBounds = false;
			// Clipping on the left moves the start to 0 and shrinks the width by the overhang. For
			// example, x -10 with width 50 becomes x 0 with width 40. The right-edge checks below
			// work the same way: x 80 with width 40 in a 100-pixel file gets width 20.
			if(InputPixelX < 0){
				InputWidthInPixels = InputWidthInPixels + InputPixelX;
				InputPixelX = 0;
				RecomputeBounds = true;
			}
			if(InputPixelY < 0){
				InputHeightInPixels = InputHeightInPixels + InputPixelY;
				InputPixelY = 0;
				RecomputeBounds = true;
			}
			if(InputPixelX + InputWidthInPixels > TheInput.GetWidthInPixels()){
				InputWidthInPixels = TheInput.GetWidthInPixels() - InputPixelX;
				RecomputeBounds = true;
			}
			if(InputPixelY + InputHeightInPixels > TheInput.GetHeightInPixels()){
				InputHeightInPixels = TheInput.GetHeightInPixels() - InputPixelY;
				RecomputeBounds = true;
			}
			// After clipping, a start beyond the file or a negative size means the request does
			// not overlap the file at all.
			if(
					(InputPixelX >= TheInput.GetWidthInPixels()) ||
					(InputPixelY >= TheInput.GetHeightInPixels()) ||
					(InputWidthInPixels < 0) ||
					(InputHeightInPixels < 0)					
					
				){
				//Out of bounds
				throw new Exception("Sorry, the bounds are outside the raster");
			}
			// The bounds are rebuilt from the clipped pixel window, so the output's georeference
			// covers exactly the area read. The output pixel size is left unchanged, so the
			// clipped window is stretched to fill it.
			if(RecomputeBounds){
				//If we need to recompute the bounds, we will just do it
				TheOutputBounds.SetXMin(TheInput.GetRefXFromPixelX(InputPixelX));
				TheOutputBounds.SetWidth(TheInput.GetRefWidthFromPixelWidth(InputWidthInPixels));
				TheOutputBounds.SetYMax(TheInput.GetRefYFromPixelY(InputPixelY));
				TheOutputBounds.SetHeight(TheInput.GetRefHeightFromPixelHeight(InputHeightInPixels));
			}
			
			
			//Here we allocate enough room to read the data
			TheOutput.CopyPropertiesButNotData(TheInput);
			TheOutput.SetWidthInPixels(OutputWidthInPixels);
			TheOutput.SetHeightInPixels(OutputHeightInPixels);
			TheOutput.Allocate();
			TheOutput.SetBounds(TheOutputBounds);
			int NumBands = TheOutput.GetNumBands();
			

			//Here we set up a band list that is set for all the bands
			int [] BandList = new int[NumBands];
			for(int i = 0; i < NumBands; ++i){
				BandList[i] = i;
			}

			//This is the number of bytes per pixel (not line, bytes necessary to jump over)
			//this is NUM_BANDS * sizeof(SAMPLE)
			int PixelSpace = TheOutput.GetBytesPerPixel();

			//This is the index from one line to the next
			int LineSpace = OutputWidthInPixels*PixelSpace;

			//This is used when we are reading data from different bands and uses one band 
			int BandSpace = TheOutput.GetBytesPerSample();
			
			
			//Here we initialize the mask matrix to all zeros
			byte[][] MaskMatrix = null;
			// The mask is built only when the file declares a no-data value. It starts as all
			// zeros, and a pixel is marked 255 when any of its bands differs from the no-data
			// value.
			if(UseNoDataValue){
				TheOutput.SetupMask(0);
				MaskMatrix = TheOutput.GetMaskMatrix();
			}			
			
			Dataset TheDataset;

			// A second dataset handle is opened here, separate from the field TheDataset, and it
			// is deleted once the rows have been read.
			TheDataset = gdal.Open(this.GetPath());
			try{
			// The buffer type follows the output's data type, which was copied from the file, so
			// GDAL converts nothing.
			int GDALDataType = GetGDALDataTypeFromSTDataType(TheOutput.GetDataType());
			
			int y, x;
			//The data are read one row at a time
			switch(TheOutput.GetDataType()){
				case UINT8:								{
					byte[][] TheByteMatrix = TheOutput.GetMatrixOfBytes();
					// The no-data value is cast to the buffer's element type so the comparisons
					// match what GDAL wrote. For example, 255 becomes the byte -1.
					byte ByteNoDataValue = (byte)NoDataValue;
					
					// The increment is the number of source rows per output row. With a 300-row
					// window and 100 output rows it is 3.0, so output row y reads source row start
					// + floor(3y).
					double InputPixelYDouble = InputPixelY, InputPixelYInc = (double)InputHeightInPixels/OutputHeightInPixels;					
					for(y = 0; y < OutputHeightInPixels; ++y){
						// Progress is updated only on every 100th row, to limit the cost of UI
						// updates.
						if(y%100 == 0)this.UpdateProgress("Reading row " + (y+1) + " of " + OutputHeightInPixels, 0, OutputHeightInPixels, y);
						InputPixelY = (int)InputPixelYDouble;
						
						// Reads a window one row high and InputWidthInPixels wide into
						// OutputWidthInPixels pixels of row y, so GDAL stretches or shrinks the
						// row horizontally. The null band list reads all bands.
						TheDataset.ReadRaster(InputPixelX, InputPixelY, InputWidthInPixels, 1, OutputWidthInPixels, 1, GDALDataType, TheByteMatrix[y], null, PixelSpace, LineSpace, BandSpace);							
						
						if(		MaskMatrix != null	){
							for(x = 0; x < OutputWidthInPixels; ++x){
								boolean HaveData = false;
								for(int Band = 0; Band < NumBands; ++Band){
									// Sample index within an interleaved row. For 3 bands, pixel 2
									// occupies indexes 6, 7 and 8.
									int RasterIndex = x * NumBands + Band;
									if(TheByteMatrix[y][RasterIndex] != ByteNoDataValue){
										HaveData = true;
									}
								}
								if(HaveData){
									MaskMatrix[y][x] = (byte)255;
								}
								
							}				
						}																		
						InputPixelYDouble += InputPixelYInc;
					}
				}break;
				case INT16:								
				// INT16 and UINT16 share the short matrix. UINT16 values above 32767 show up as
				// negative shorts, but their bits are kept.
				case UINT16:{
					short[][] TheShortMatrix = TheOutput.GetMatrixOfShorts();
					short ShortNoDataValue = (short)NoDataValue;
					
					double InputPixelYDouble = InputPixelY, InputPixelYInc = (double)InputHeightInPixels/OutputHeightInPixels;					
					for(y = 0; y < OutputHeightInPixels; ++y){
						if(y%100 == 0)this.UpdateProgress("Reading row " + (y+1) + " of " + OutputHeightInPixels, 0, OutputHeightInPixels, y);
						InputPixelY = (int)InputPixelYDouble;
						
						TheDataset.ReadRaster(InputPixelX, InputPixelY, InputWidthInPixels, 1, OutputWidthInPixels, 1, GDALDataType, TheShortMatrix[y], null, PixelSpace, LineSpace, BandSpace);							
						if(		MaskMatrix != null	){
							for(x = 0; x < OutputWidthInPixels; ++x){
								boolean HaveData = false;
								for(int Band = 0; Band < NumBands; ++Band){
									int RasterIndex = x * NumBands + Band;
									if(TheShortMatrix[y][RasterIndex] != ShortNoDataValue){
										HaveData = true;
									}
								}									
								if(HaveData){
									MaskMatrix[y][x] = (byte)255;
								}
								
							}				
						}																		

						InputPixelYDouble += InputPixelYInc;
					}
				}break;
				case INT32:							{
					int[][] TheIntMatrix = TheOutput.GetMatrixOfInts();
					int IntNoDataValue = (int)NoDataValue;
					
					double InputPixelYDouble = InputPixelY, InputPixelYInc = (double)InputHeightInPixels/OutputHeightInPixels;					
					for(y = 0; y < OutputHeightInPixels; ++y){
						if(y%100 == 0)this.UpdateProgress("Reading row " + (y+1) + " of " + OutputHeightInPixels, 0, OutputHeightInPixels, y);
						InputPixelY = (int)InputPixelYDouble;
						
						TheDataset.ReadRaster(InputPixelX, InputPixelY, InputWidthInPixels, 1, OutputWidthInPixels, 1, GDALDataType, TheIntMatrix[y], null, PixelSpace, LineSpace, BandSpace);							
						if(		MaskMatrix != null	){
							for(x = 0; x < OutputWidthInPixels; ++x){
								boolean HaveData = false;
								for(int Band = 0; Band < NumBands; ++Band){
									int RasterIndex = x * NumBands + Band;
									if(TheIntMatrix[y][RasterIndex] != IntNoDataValue){
										HaveData = true;
									}
								}									
								if(HaveData){
									MaskMatrix[y][x] = (byte)255;
								}
								
							}				
						}																		

						InputPixelYDouble += InputPixelYInc;
					}
				}break;
				case FLOAT32:					{
					float[][] TheFloatMatrix = TheOutput.GetMatrixOfFloats();
					float FloatNoDataValue = (float)NoDataValue;

					double InputPixelYDouble = InputPixelY, InputPixelYInc = (double)InputHeightInPixels/OutputHeightInPixels;					
					for(y = 0; y < OutputHeightInPixels; ++y){
						if(y%100 == 0)this.UpdateProgress("Reading row " + (y+1) + " of " + OutputHeightInPixels, 0, OutputHeightInPixels, y);
						InputPixelY = (int)InputPixelYDouble;					
						
						TheDataset.ReadRaster(InputPixelX, InputPixelY, InputWidthInPixels, 1, OutputWidthInPixels, 1, GDALDataType, TheFloatMatrix[y], null, PixelSpace, LineSpace, BandSpace);							
						if(		MaskMatrix != null	){
							for(x = 0; x < OutputWidthInPixels; ++x){
								boolean HaveData = false;
								for(int Band = 0; Band < NumBands; ++Band){
									int RasterIndex = x * NumBands + Band;
									if(TheFloatMatrix[y][RasterIndex] != FloatNoDataValue){
										HaveData = true;
									}
								}									
								if(HaveData){
									MaskMatrix[y][x] = (byte)255;
								}
								
							}				
						}																		

						InputPixelYDouble += InputPixelYInc;
					}
				}break;
				case FLOAT64:																{
					double[][] TheDoubleMatrix = TheOutput.GetMatrixOfDoubles();
					
					double InputPixelYDouble = InputPixelY, InputPixelYInc = (double)InputHeightInPixels/OutputHeightInPixels;					
					for(y = 0; y < OutputHeightInPixels; ++y){
						if(y%100 == 0)this.UpdateProgress("Reading row " + (y+1) + " of " + OutputHeightInPixels, 0, OutputHeightInPixels, y);
						InputPixelY = (int)InputPixelYDouble;
						
						TheDataset.ReadRaster(InputPixelX, InputPixelY, InputWidthInPixels, 1, OutputWidthInPixels, 1, GDALDataType, TheDoubleMatrix[y], null, PixelSpace, LineSpace, BandSpace);							
						if(		MaskMatrix != null	){
							for(x = 0; x < OutputWidthInPixels; ++x){
								boolean HaveData = false;
								for(int Band = 0; Band < NumBands; ++Band){
									int RasterIndex = x * NumBands + Band;
									// The double buffer needs no cast, so it is compared with the
									// stored no-data value directly.
									if(TheDoubleMatrix[y][RasterIndex] != NoDataValue){
										HaveData = true;
									}
								}									
								if(HaveData){
									MaskMatrix[y][x] = (byte)255;
								}
								
							}				
						}																		

						InputPixelYDouble += InputPixelYInc;
					}
				}break;
			}
			}finally{
				// The second handle is deleted even when a read throws, which releases the native
				// dataset.
				if(TheDataset != null){
					TheDataset.delete();
				}
			}
		}finally{
			// The progress display is closed before any GDAL error is raised, so an error never
			// leaves the progress display open.
			this.EndProgress();
			this.CheckForErrors();
		}
	}					

	public boolean SupportsWriting(){
		return true;
	}
	/**
	 * Creates the output dataset sized and typed to match the raster. It then sets the no-data
	 * value on every band, the color table for palette rasters, and either the TIFF photometric
	 * item or the user's metadata pairs. It must run before WriteRaster, which writes through the
	 * same field.
	 */
	public void OpenRasterForWriting(STRaster TheRaster, boolean ShowDialogs) throws Exception {
		try{
			SetupFileFormats();
			if(TheFileFormats != null){
				String FilePath = this.GetPath();	
				// A format already chosen for this instance takes priority. Otherwise the driver
				// comes from identifying the file at the path.
				SetupCurrentDriver(FilePath, STIO.MODE.LOAD);
				
				int WidthInPixels = TheRaster.GetWidthInPixels();
				int HeightInPixels = TheRaster.GetHeightInPixels();					
				int GDALDataType = GetGDALDataTypeFromSTDataType(TheRaster.GetDataType());

				// TIFF settings are passed as creation options, since GeoTIFF reads them only when
				// the file is created. JPEG_QUALITY is set even when the compression is not JPEG.
				String[] CreationOptions = new String[0];
				if(this.GetFileFormat() == STFileGDAL.TIFF){
					CreationOptions = new String[]{
						"PROFILE=" + this.TIFFProfile.Code,
						"COMPRESS=" + this.TIFFCompression.Code,
						"JPEG_QUALITY=" + Integer.toString(this.TIFFCompressionQuality),
						"TFW=" + (this.TIFFIncludeWorldFile ? "TRUE" : "FALSE")
					};
				}

				// The dataset gets the raster's band count and GDAL type. Once created, it is held
				// in the shared field until CloseRasterFromWriting.
				TheDataset = CurrentDriver.Create(FilePath, WidthInPixels, HeightInPixels, TheRaster.GetNumBands(), GDALDataType, CreationOptions);

				//The no data value is set into each band
				for(int i = 0; i < TheRaster.GetNumBands(); ++i){
					// GDAL numbers bands from 1, so band i of the raster is band i+1 of the
					// dataset.
					Band TheBand = TheDataset.GetRasterBand(i+1);
					if(UseNoDataValue){
						TheBand.SetNoDataValue(this.NoDataValue);
					}				
				}	

				// A color table is written only for palette rasters that actually hold a palette,
				// and only to band 1.
				if(		(TheRaster.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE) &&
						(TheRaster.GetPalette() != null)
						){
					STPalette ThePalette = TheRaster.GetPalette();

					Band TheBand = TheDataset.GetRasterBand(1);
					ColorTable TheColorTable = new ColorTable();	
					for(int i = 0; i < ThePalette.GetNumEntries(); ++i){
						Color TheColor = ThePalette.GetColor(i);
						TheColorTable.SetColorEntry(i, TheColor);								
					}
					TheBand.SetColorTable(TheColorTable);
				}		
				

				//Here we set additional file handler specific parameters
				STFileFormatter TheFormat = this.GetFileFormat(); 
				// TIFF output gets only the PHOTOMETRIC item. The user's key and value pairs are
				// applied only for other formats.
				if(TheFormat == STFileGDAL.TIFF){
					//The photometric tells GDAL whether three bands are an RGB image
					if(TheRaster.GetNumBands() == 3){
						TheDataset.SetMetadataItem("PHOTOMETRIC","RGB");								
					}else{
						TheDataset.SetMetadataItem("PHOTOMETRIC","MINISBLACK");
					}
				}else if(this.MetadataKeys != null){
					for(int i = 0; i < this.MetadataKeys.length; ++i){
						TheDataset.SetMetadataItem(this.MetadataKeys[i], this.MetadataValues[i]);		
					}
				}
			}
		}finally{
			this.CheckForErrors();
		}
	}					
	/**
	 * Writes every row of the raster into the dataset opened by OpenRasterForWriting, then sets
	 * the geotransform and the projection. A user cancel ends the write quietly, and any other
	 * failure is rethrown wrapped.
	 */
	public void WriteRaster(STRaster TheRaster) throws Exception {
		try{
			int WidthInPixels = TheRaster.GetWidthInPixels();
			int HeightInPixels = TheRaster.GetHeightInPixels();
			int WidthInSamples = TheRaster.GetWidthInSamples();
			int GDALDataType = GetGDALDataTypeFromSTDataType(TheRaster.GetDataType());

			STFileFormatter TheFormat = this.GetFileFormat();
			String FormatName = TheFormat.GetName();
			this.StartProgress("Saving to " + FormatName + " file","");

			//We identify how many bytes we need to jump over to get to the next pixel.  
			int PixelSpace = TheRaster.GetBytesPerPixel();

			//This is the index from one line to the next
			int LineSpace = WidthInPixels*PixelSpace;

			//This is used when we are reading data from different bands and uses one band 
			int BandSpace = TheRaster.GetBytesPerSample();


			
			TheRaster.CheckGetBuffer();
			int NumPixels = (int)TheRaster.GetNumPixels();
			int NumBands = TheRaster.GetNumBands();

			// A raster with no mask, or a save with no-data turned off, makes each case write the
			// raster's own row array directly.
			byte[][]TheMask = TheRaster.GetMaskMatrix();

			//Next the buffer that is written to the dataset
			switch(TheRaster.GetDataType()){
				case UINT8:
				{
					byte[][]InputBuffer = TheRaster.GetMatrixOfBytes();
					byte[]OutputBuffer;
					for(int y = 0; y < HeightInPixels; ++y){
						OutputBuffer = InputBuffer[y];
						if(this.UseNoDataValue){
							//Masked pixels are written with the no data value
							if(TheMask != null){
								// Builds a copy of the row in which every sample of a masked
								// pixel, where the mask is 0, is set to the no-data value. For 2
								// pixels and 3 bands with mask [255, 0], the row becomes [r, g, b,
								// nd, nd, nd].
								byte[]TempBuffer = new byte[WidthInSamples];
								OutputBuffer = TempBuffer;
								int BufferIndex = 0;
								for(int x = 0; x < WidthInPixels; ++x){
									for(int Band = 0; Band < NumBands; ++Band){
										if(TheMask[y][x] == 0){
											OutputBuffer[BufferIndex] = (byte)NoDataValue;
										}else{
											OutputBuffer[BufferIndex] = InputBuffer[y][BufferIndex];
										}
										++BufferIndex;
									}
								}
							}										
						}

						// Writes row y at column 0, full width and one row high, with no
						// resampling, using the same interleaved spacings as the read path.
						TheDataset.WriteRaster(0, y, WidthInPixels, 1, WidthInPixels, 1, GDALDataType, OutputBuffer, null, PixelSpace, LineSpace, BandSpace);							
					}

				}break;						
				case INT16:
				case UINT16:
				{
					short[][]InputBuffer = TheRaster.GetMatrixOfShorts();
					short[]OutputBuffer;
					for(int y = 0; y < HeightInPixels; ++y){
						OutputBuffer = InputBuffer[y];
						if(this.UseNoDataValue){
							//Masked pixels are written with the no data value
							if(TheMask != null){
								short[]TempBuffer = new short[WidthInSamples];
								OutputBuffer = TempBuffer;
								int BufferIndex = 0;
								for(int x = 0; x < WidthInPixels; ++x){
									for(int Band = 0; Band < NumBands; ++Band){
										if(TheMask[y][x] == 0){
											OutputBuffer[BufferIndex] = (short)NoDataValue;
										}else{
											OutputBuffer[BufferIndex] = InputBuffer[y][BufferIndex];
										}
										++BufferIndex;
									}
								}
							}										
						}

						TheDataset.WriteRaster(0, y, WidthInPixels, 1, WidthInPixels, 1, GDALDataType, OutputBuffer, null, PixelSpace, LineSpace, BandSpace);									
						// In this case and the FLOAT64 case, GDAL errors are checked after every
						// row, so the first failing row stops the loop. The other cases report
						// errors only in the finally block.
						this.CheckForErrors();
					}
				}break;						

				case INT32:
				{
					int[][]InputBuffer = TheRaster.GetMatrixOfInts();
					int[]OutputBuffer;
					for(int y = 0; y < HeightInPixels; ++y){
						OutputBuffer = InputBuffer[y];
						if(this.UseNoDataValue){
							//Masked pixels are written with the no data value
							if(TheMask != null){
								int[]TempBuffer = new int[WidthInSamples];
								OutputBuffer = TempBuffer;
								int BufferIndex = 0;
								for(int x = 0; x < WidthInPixels; ++x){
									for(int Band = 0; Band < NumBands; ++Band){
										if(TheMask[y][x] == 0){
											OutputBuffer[BufferIndex] = (int)NoDataValue;
										}else{
											OutputBuffer[BufferIndex] = InputBuffer[y][BufferIndex];
										}
										++BufferIndex;
									}
								}
							}										
						}
						
						TheDataset.WriteRaster(0, y, WidthInPixels, 1, WidthInPixels, 1, GDALDataType, OutputBuffer, null, PixelSpace, LineSpace, BandSpace);
					}
				}break;						

				case FLOAT32:
				{
					float[][]InputBuffer = TheRaster.GetMatrixOfFloats();
					float[]OutputBuffer;
					for(int y = 0; y < HeightInPixels; ++y){
						OutputBuffer = InputBuffer[y];
						if(this.UseNoDataValue){
							//Masked pixels are written with the no data value
							if(TheMask != null){
								float[]TempBuffer = new float[WidthInSamples];
								OutputBuffer = TempBuffer;
								int BufferIndex = 0;
								for(int x = 0; x < WidthInPixels; ++x){
									for(int Band = 0; Band < NumBands; ++Band){
										if(TheMask[y][x] == 0){
											OutputBuffer[BufferIndex] = (float)NoDataValue;
										}else{
											OutputBuffer[BufferIndex] = InputBuffer[y][BufferIndex];
										}
										++BufferIndex;
									}
								}
							}										
						}

						TheDataset.WriteRaster(0, y, WidthInPixels, 1, WidthInPixels, 1, GDALDataType, OutputBuffer, null, PixelSpace, LineSpace, BandSpace);									
					}
				}break;						
				case FLOAT64:
				{
					double[][]InputBuffer = TheRaster.GetMatrixOfDoubles();
					double[]OutputBuffer;
					for(int y = 0; y < HeightInPixels; ++y){
						OutputBuffer = InputBuffer[y];
						if(this.UseNoDataValue){
							//Masked pixels are written with the no data value
							if(TheMask != null){
								double[]TempBuffer = new double[WidthInSamples];
								OutputBuffer = TempBuffer;
								int BufferIndex = 0;
								for(int x = 0; x < WidthInPixels; ++x){
									for(int Band = 0; Band < NumBands; ++Band){
										if(TheMask[y][x] == 0){
											OutputBuffer[BufferIndex] = NoDataValue;
										}else{
											OutputBuffer[BufferIndex] = InputBuffer[y][BufferIndex];
										}
										++BufferIndex;
									}
								}
							}										
						}

						TheDataset.WriteRaster(0, y, WidthInPixels, 1, WidthInPixels, 1, GDALDataType, OutputBuffer, null, PixelSpace, LineSpace, BandSpace);									
						this.CheckForErrors();
					}
				}break;						
			}					

			//Now we set the raster's geotransform
			double[] TheParameters = new double[6];
			TheParameters[0] = TheRaster.GetRefX();
			TheParameters[3] = TheRaster.GetRefY();
			TheParameters[1] = TheRaster.GetRefWidth()/TheRaster.GetWidthInPixels();
			TheParameters[5] = TheRaster.GetRefHeight()/TheRaster.GetHeightInPixels();

			TheDataset.SetGeoTransform(TheParameters);

			STSRS TheSRS = TheRaster.GetRefSystem();
			if(TheSRS != null){
				// The reference system is turned into WKT by the PRJ helper. The projection is set
				// only when that conversion yields text.
				String TheWKT = STFilePRJ.CreateStringFromSRS(TheSRS);
				if(TheWKT != null){
					TheDataset.SetProjection(TheWKT);
				}
			}
		}catch(Exception e){
			// A cancel returns without error, although the finally block still closes the progress
			// display and checks GDAL errors.
			if(e instanceof STExceptionUserCanceled){
				return;
			}else{
				// The original exception becomes the cause of the new one.
				throw new Exception(e);
			}
		}finally{
			this.EndProgress();
			this.CheckForErrors();
		}
	}

	/**
	 * Flushes pending data, then closes the dataset. It also clears the driver, so the next
	 * OpenRasterForWriting resolves it again, and it does nothing when no dataset is open.
	 */
	public void CloseRasterFromWriting() throws Exception {
		try{
			if(TheDataset != null){
				// FlushCache writes pending data, and delete() closes the file.
				TheDataset.FlushCache();
				TheDataset.delete();
				TheDataset = null;
				CurrentDriver = null;
				System.gc();
				this.SetWriteWorldFile(false);
			}
		}finally{
			this.CheckForErrors();
		}
	}

	/**
	 * Only sets the handler's name. GDAL is not loaded until the first format lookup.
	 */
	public STFileGDAL() throws Exception{
		this.SetName("GDAL File Handler");
	}

	/**
	 * The read and write paths take the data type from the raster being processed, not from this
	 * field, which is kept for the properties and persistence methods.
	 */
	public STRaster.DATA_TYPE GetDataType(){
		return DataType;
	}
	public void SetDataType(STRaster.DATA_TYPE New){
		DataType = New;
	}
	public void SetWritePRJFile(boolean New){
		WritePRJFile = New;
	}
	public boolean GetWritePRJFile(){
		return WritePRJFile;
	}
	/**
	 * ReadRasterInfo resets this flag and the no-data value from the file, so a value set here
	 * affects saving, not what a later read reports.
	 */
	public void SetUseNoDataValue(boolean New){
		UseNoDataValue = New;
	}
	public boolean GetUseNoDataValue(){
		return UseNoDataValue;
	}
	public void SetNoDataValue(double New){
		NoDataValue = New;
	}
	public double GetNoDataValue(){
		return NoDataValue;
	}		


	/**
	 * Stand-alone check: loads one raster through LoadFromFile and saves it to a second path with
	 * SaveToFile. Any failure is passed to STReport.Error.
	 */
	public static void main(String[] args){
		try{
			String FilePath = "C:/ProjectsJava/Data_Test/IMGFiles/Hiishade.img";			
			
			STFileGDAL TheFile = new STFileGDAL();
			TheFile.SetPath(FilePath);
			STRaster TheRaster = new STRaster();
			
			TheFile.LoadFromFile(TheRaster);
			TheFile.SetPath("C:/Temp/Test.img");
			TheFile.SaveToFile(TheRaster);
			
		
		}catch(Exception e){
			STReport.Error(e);
		}
	}



}
