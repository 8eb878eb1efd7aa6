package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerOfLayers;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

//==============================================================================================================================
//This class handles reading from electronic nautical charts based on the S-57 standard.
//The files are opened through the OGR file handler, and the layer acronyms are replaced by the S-57 object class names.

public class STFileENC extends STFileOGR
{
   //Define the private constants
   private static STFileFormatter[] TheFileFormats =
   {
      new STFileFormatter(
         STFileENC.class, //The class that handles this file (always this class)
         "Electronic Nautical Charts (S-57)",          //The name of the file format
         new String[] { "000", "enc"  },          //The file extensions
         true,   //Can this handler load this type of file?
         true)   //Can this handler save this type of file?
   };
   /**
    * Shared by every instance and loaded once on first use, so all chart handlers use the same
    * object class table until the program ends.
    */
   private static STTable TheObjectClasses = null;

   //A public virtual function to load the S-57 object class table if it has not been loaded yet.
   public void Setup( ) throws Exception
   {
      // The table is only read once; later calls return without touching the file, so edits to the
      // CSV need a restart to be seen.
      if (TheObjectClasses == null)
      {
         String SystemBitWidth = System.getProperty( "sun.arch.data.model" );
         String TheLibraryPath = System.getProperty( "user.dir" );
         // The CSV is looked up under the working directory in a folder whose name ends with the
         // JVM bit width, for example "STLibraries64" on a 64-bit JVM.
         TheLibraryPath = TheLibraryPath + "/STLibraries" + SystemBitWidth + "/s57objectclasses.csv";
         TheObjectClasses = new STTable();
         STFileText TheFile = new STFileText();
         TheFile.SetPath( TheLibraryPath );
         TheFile.LoadFromFile( TheObjectClasses );
      } //End of if we have not loaded the object classes
   } //End of the Setup method
   
   //This method writes the global settings for the class to the global JSON file
   public void WriteProperties( STJSONWriter TheWriter ) throws Exception
   {
      super.WriteProperties( TheWriter );
      TheWriter.OpenObject( "STFileENC" );
      TheWriter.CloseObject( ); //STFileENC
   } //End of the WriteProperties method

    //This method gets the properties needed to run the core functions in the object
    public void ReadProperties( STJSONReaderNode ParentNode ) throws Exception
    {
        super.ReadProperties( ParentNode );
        STJSONReaderNode TheNode = ParentNode.GetChildNode( "STFileENC" );
   } //End of the ReadProperties method
   
   //This method gets the properties needed to run the core functions from the settings dialog
   public void GetProperties( STProperties TheSettings ) throws Exception
   {
      super.GetProperties( TheSettings );
   } //End of the GetProperties method

   //And then call the class to set the default values from the properties dialog.
   public void SetProperties( STProperties TheSettings ) throws Exception
   {
      super.SetProperties( TheSettings );
   } //End of the SetProperties method

   //And add the settings panels which ensure that the correct entries are in the dialog
   public void AddSettingsPanels( STSettingsDialog TheDialog ) throws Exception
   {
      super.AddSettingsPanels( TheDialog );
   } //End of the AddSettingsPanels method

   //==============================================================================================================================
   //Define the public functions

    public boolean HasLoadDialog( )
    {
        return true;
    } //End of the HasLoadDialog method

   //A public function to return a list of file formats that this class can handle
   public STFileFormatter[] GetFileFormats( Class TheClass ) throws Exception
   {
       return TheFileFormats;
   } //End of GetFileFormats

    //This function loads the chart layers, renames them from their acronyms to the object class names and hides them
    public void LoadFromFile( STBase TheOutput ) throws Exception
    {
        // The parent OGR handler fills the output first, so the renaming below only sees layers
        // that already exist.
        super.LoadFromFile( TheOutput );
        if (TheOutput instanceof STLayerOfLayers)
        {
            // Setup is normally called earlier, but this guard lets loading work even when it was
            // not.
            if (TheObjectClasses == null) Setup();
            STLayerOfLayers TheLayer = (STLayerOfLayers)TheOutput;
            // Column 1 holds the long object class names and column 2 the acronyms; the two arrays
            // are matched by row index, so both columns must have the same length.
            STColumn TheNames = TheObjectClasses.GetColumn( 1 );
            STColumn TheAcroynms = TheObjectClasses.GetColumn( 2 );
            String[] TheAcroynmsStrings = TheAcroynms.GetStringArray( );
            String[] TheNameStrings = TheNames.GetStringArray( );
            for (STLayer TheContent = (STLayer)TheLayer.LockFirstContent( 0, false, STLayer.class, false ); TheContent != null; TheContent = (STLayer)TheLayer.LockNextContent( TheContent, 0, false, STLayer.class, false ))
            {
               try
               {
                  String Acronym = TheContent.GetName( );
                  String Name = null;
                  // The search stops at the first match, so a duplicate acronym in the table
                  // always maps to its earliest name.
                  for (int i = 0; i < TheAcroynmsStrings.length && Name == null; i++)
                  {
                     if (TheAcroynmsStrings[i].equals( Acronym )) Name = TheNameStrings[i];
                  } //End of for each entry in the acronyms table
                  // Layers whose acronym is not in the table keep their original name rather than
                  // being cleared.
                  if (Name != null) TheContent.SetName( Name );
                  // Every chart layer starts hidden, whether or not it was renamed.
                  TheContent.SetStatus( STLayer.STATUS.HIDDEN );
               } //End of the try block
               finally
               {
                  // Each content is locked by the iteration, so it is unlocked here even if
                  // renaming throws, otherwise the layer would stay locked.
                  TheContent.Unlock( false );
               } //End of finally block
            } //End of for each content in the layer
        } //End of if we have a layer of layers
    } //End of the LoadFromFile method

   //End of the public functions
   //==============================================================================================================================
   //Define the default constructor

   //The default constructor only sets the name.
   public STFileENC( ) throws Exception
   {
      SetName( "S-57 Electronic Navigation Charts" );
   } //End of the default constructor
} //End of the STFileENC class
