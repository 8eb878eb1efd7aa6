package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STFactory;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STXMLParser;

import java.io.InputStream;

// Loads the XML layer representation
public class STFileSTX extends STFileHandler {

    // STX File formatter
    public static final STFileFormatter STX_FORMAT = new STFileFormatter(STFileSTX.class, "ZalviVik Format","stx",true,true);
    
    // JS File Format
    public static final STFileFormatter JS_FORMAT = new STFileFormatter(STFileSTX.class, "ZalviVik Format","js",true,true);
    
    // The file formats supported
    private static final STFileFormatter [] TheFileFormats = {
        JS_FORMAT,
        STX_FORMAT
    };
    
    // Return the input classes for this file handler
    @Override
    public Class [] GetInputClasses(int Index) throws Exception {
        // Any STBase can be saved, since the content writes itself through SaveToSTX.
        return new Class [] {STBase.class};
    }

    // Return the output classes for this file handler and input index
    @Override
    public Class [] GetOutputClasses(int Index) throws Exception {
        // The resulting class
        Class [] Result = null;
        // Get the extension
        String Extension = STFileUtil.GetFileExtension (GetPath());
        // Create a new object
        if (Extension != null && Extension.equals("stx")) {
            // Load a generic object
            STBase Temp = NewObjectFromSTXFile (GetPath(),false);
            // Got the file?
            if (Temp != null ) {
                   // Get the class
                Class Temp2 = Temp.getClass();
                // Worked?
                if (Temp2 != null) Result = new Class[] {Temp2};
            }
        }
        // Null when the path is not .stx or the root tag cannot be made into an object; only the
        // object's class is needed here, so its content is not loaded.
        return Result;
    }
    
    // Constructor
    public STFileSTX () throws Exception {
        // This name is the one shown for the handler.
        SetName ("ZalviVik (STX) File Handler");
    }
    

    // What file formats does this handler support?
    @Override
    public STFileFormatter [] GetFileFormats(Class TheClass) throws Exception {
        // The js format is listed first, ahead of stx.
        return TheFileFormats;
    }
    
    // Load from an STX file
    @Override
    public void LoadFromFile(STBase TheLayer) throws Exception {
        // OK?
        if (DateIsOK()) {
            // Get the file path
            String ThePath = GetPath();
            // Get the extension
            String Extension = STFileUtil.GetFileExtension(ThePath);
            // Is it an stx file?
            if (!Extension.equals("stx")) throw new Exception ("Sorry, we can only load from files with an 'stx' (ZalviVik XML file) format");
            // Use the stream
            InputStream TheInputStream = GetInputStream();
            // Load all the text as a string
            String Text = STFileText.LoadStringFromStream(TheInputStream, STFileText.CHARSET.ASCII, -1);
            // Load from that string
            TheLayer.LoadFromSTXString(Text);
        }
    }

    // Return some information about a file
    @Override
    public String LoadInformationFromFile() throws Exception {
        // Resulting information
        String Result = "No information available";
        // Return the result
        return Result;
    }

    // Save the content
    @Override
    public void SaveToFile(STBase TheLayer) throws Exception {
        // Save the layer in STX format
        TheLayer.SaveToSTX(GetPath());
    }

    // Reference systems are not saved by this handler
    @Override
    public void SaveToFile(STSRS TheRefSystem) throws Exception {
    }

     // This routine tries to create a new object from an stx path
    public static STBase NewObjectFromSTXFile (String FilePath, boolean LoadFlag) throws Exception {
        // Assume we won't return anything
        STBase TheNewChild = null;
        // Got a path?
        if (FilePath != null) {
            // Load the lines
            String [] TheLines = STFileText.LoadLines(FilePath,2,STFileText.CHARSET.ASCII);
            // Get the second line as real content
            String TheText = TheLines[1];
            // Get the index of the next tag in there, use that routine to load and call it
            int IndexStart = STXMLParser.FindNextTagInContent(TheText,0);
            // Found it  ready to go?
            if (IndexStart != -1 ) {
                // Get the tag from that location
                String ChildTag = STXMLParser.GetTagFromXML(TheText, IndexStart);
                // Get the child name from the XML
                String ChildName = STXMLParser.GetNameFromXMLTag(ChildTag);
                // Create a new one
                TheNewChild = (STContent) STFactory.New(ChildName);
                // Worked?
                if (TheNewChild != null && LoadFlag) {
                    // Load from the file
                    TheNewChild.LoadFromSTXFile(FilePath);
                }
            }
        }
        // Reads only the first two lines and takes the first tag on line 2 as the root, whose name
        // picks the class from the factory. A file with fewer than two lines throws here, and the
        // object is filled in only when LoadFlag is true.
        return TheNewChild;
    }
}
