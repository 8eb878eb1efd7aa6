package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STXMLParser;

//==============================================================================================================================
//This class represents a fileGPX as an object.  See the object protoype for the general file handler methods.

public class STFileGPX extends STFileHandler
{
    //Define the private properties
    private static STFileFormatter[ ] TheFileFormats = new STFileFormatter[ 0 ];

    //Define the private constants
    private static String[] Attributes = new String[ 1000 ];
    
    //Define the loading methods
    
    //A function to load waypoint content from the XML file
    public int WPT_LoadFromString( STTable TheTable, String TheString, int IndexStart ) throws Exception
    {
        // Any value not found in the waypoint stays at these defaults, so a missing lat or lon
        // becomes 0 and missing text becomes an empty string.
        double Lat = 0;
        double Lon = 0;
        double  Elevation = 0;
        String Time = "";
        String Name = "";
        String Comment = "";
        String Description = "";
        // Link_HREF, Link_Text and Label are never filled by the parser below, so those cells are
        // always empty strings.
        String Link_HREF = "";
        String Link_Text = "";
        String Symbol = "";
        String Type = "";
        String Label = "";
        
        try
        {
            String ThisTag = STXMLParser.GetTagFromXML( TheString, IndexStart );
            // Latitude and longitude come from the wpt tag attributes, not from child elements.
            STProperties TheSettings = GetPropertiesFromSTX( TheString, IndexStart );
            Lat = TheSettings.Get( STFileGPX.class, "lat", 0.0 );
            Lon = TheSettings.Get( STFileGPX.class, "lon", 0.0 );
            
            //Now get any child content
            if (STXMLParser.HaveContentInXMLTag( TheString, IndexStart ))
            {
                // Steps past the opening wpt tag so the loop starts at the first child.
                IndexStart = IndexStart + ThisTag.length( );
                while(!STXMLParser.HaveEndXMLTag( TheString, IndexStart ))
                {
                    int ChildStart = STXMLParser.FindNextTagInContent( TheString, IndexStart );
                    if (ChildStart != -1)
                    {
                        //If we have not yet read the node type, do it now
                        String ChildTag = STXMLParser.GetTagFromXML( TheString, IndexStart );
                        String ChildName = STXMLParser.GetNameFromXMLTag( ChildTag );
                        
                        //Now try to load the common tags for GPX for fast look ups. Lat and Lon were read from the tag attributes.
                        if (ChildName.equals( "ele" ))
                        {
                            // Each simple child is read in the same order: its text is taken
                            // first, then the index moves past the opening tag and then past its
                            // closing tag.
                            String TheContent = STXMLParser.GetXMLContent( TheString, IndexStart );
                            IndexStart = IndexStart + ChildTag.length( );
                            IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
                            // An elevation that cannot be parsed is handled by ParseDouble; the
                            // row is still written.
                            Elevation = STStringUtil.ParseDouble( TheContent, true );
                        } //End of if we have an ele tag
                        else if (ChildName.equals( "time" ))
                        {
                           Time = STXMLParser.GetXMLContent( TheString, IndexStart );
                           IndexStart = IndexStart + ChildTag.length( );
                           IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
                        }
                        else if (ChildName.equals( "name" ))
                        {
                           Name = STXMLParser.GetXMLContent( TheString, IndexStart );
                           IndexStart = IndexStart + ChildTag.length( );
                           IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
                        }
                        else if (ChildName.equals( "cmt" ))
                        {
                           Comment = STXMLParser.GetXMLContent( TheString, IndexStart );
                           IndexStart = IndexStart + ChildTag.length( );
                           IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
                        }
                        else if (ChildName.equals( "desc" ))
                        {
                           Description = STXMLParser.GetXMLContent( TheString, IndexStart );
                           IndexStart = IndexStart + ChildTag.length( );
                           IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
                        }
                        else if (ChildName.equals( "link" ))
                        {
                            // Link elements are walked over recursively only to skip them, so
                            // their content never reaches the table.
                            IndexStart = LoadFromString( TheTable, TheString, IndexStart );
                        }
                        else if (ChildName.equals( "sym" ))
                        {
                           Symbol = STXMLParser.GetXMLContent( TheString, IndexStart );
                           IndexStart = IndexStart + ChildTag.length( );
                           IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
                        }
                        else if (ChildName.equals( "type" ))
                        {
                           Type = STXMLParser.GetXMLContent( TheString, IndexStart );
                           IndexStart = IndexStart + ChildTag.length( );
                           IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
                        }
                        else IndexStart = LoadFromString( TheTable, TheString, IndexStart );
                    } //End of if we found a child tag
                } //End of while we have more content
                // Moves past the closing wpt tag so the caller resumes after this waypoint.
                IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
            } //End of if we have content in the tag
            else IndexStart = IndexStart + ThisTag.length( );
        } //End of the try block
        catch (Exception e)
        {
            // The index in the message is where reading had got to, which helps locate the bad
            // spot in the file.
            throw new Exception( "Sorry, there was a problem reading from the file.[Index=" + IndexStart + "]", e );
        }
        
        //Now assemble the new feature and add it to the table
        int RowIndex = TheTable.InsertRow( -1 );
        TheTable.SetCell( RowIndex, 0, Lat );
        TheTable.SetCell( RowIndex, 1, Lon );
        TheTable.SetCell( RowIndex, 2, Elevation );
        TheTable.SetCell( RowIndex, 3, Time );
        TheTable.SetCell( RowIndex, 4, Name );
        TheTable.SetCell( RowIndex, 5, Comment );
        TheTable.SetCell( RowIndex, 6, Description );
        TheTable.SetCell( RowIndex, 7, Link_HREF );
        TheTable.SetCell( RowIndex, 8, Link_Text );
        TheTable.SetCell( RowIndex, 9, Symbol );
        TheTable.SetCell( RowIndex, 10, Type );
        TheTable.SetCell( RowIndex, 11, Label );
        
        //Return control to the calling process
        return IndexStart;
    } //End of WPT_LoadFromString
    
    //A recursive function to load content from the XML file
    public int LoadFromString( STTable TheTable, String TheString, int IndexStart ) throws Exception
    {
        // This walks the document recursively, writing only wpt elements to the table; every other
        // element is stepped over.
        try
        {
            //Find the next tag
            TheString = TheString.trim( );
            String ThisTag = STXMLParser.GetTagFromXML( TheString, IndexStart );
            if (IndexStart > 2000)
            {
                int i = 12;
            }
            
            //Now get any child content
            if (STXMLParser.HaveContentInXMLTag( TheString, IndexStart ))
            {
                IndexStart = IndexStart + ThisTag.length( );
                // The length check stops the loop when a closing tag is missing, so a truncated
                // file does not read past its end.
                while(!STXMLParser.HaveEndXMLTag( TheString, IndexStart ) && IndexStart < TheString.length( ))
                {
                    int ChildStart = STXMLParser.FindNextTagInContent( TheString, IndexStart );
                    if (ChildStart != -1)
                    {
                        //If we have not yet read the node type, do it now
                        String ChildTag = STXMLParser.GetTagFromXML( TheString, IndexStart );
                        String ChildName = STXMLParser.GetNameFromXMLTag( ChildTag );
                        
                        //If this is a waypoint, process it as a waypoint. 
                        if (ChildName.equals( "wpt" ))
                        {
                            IndexStart = WPT_LoadFromString( TheTable, TheString, IndexStart );
                        } //End of if we have a waypoint
                        
                        //Finally, for any other content, read the content but ignore it.
                        else IndexStart = LoadFromString( TheTable, TheString, IndexStart );
                    } //End of if we found a child tag
                    
                    //If there is no other tag, then skip the text content up to the next tag
                    else
                    {
                       // Text between tags is skipped by moving to the next "<"; when there is
                       // none, the index does not advance.
                       int EndContent = TheString.indexOf( "<", IndexStart );
                       if (EndContent != -1)
                       {
                          String Content = TheString.substring( IndexStart, EndContent );
                          IndexStart = IndexStart + Content.length( );
                       } //End of if we found the next tag
                    } //End of if we do not have another tag to read
                } //End of while we have more content
                IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
            } //End of if we have content in the tag
            else
            {
                // An element with no content, such as a self-closing tag, is skipped by its tag
                // length alone.
                IndexStart = IndexStart + ThisTag.length( );
            }
        } //End of the try block
        catch (Exception e)
        {
            throw new Exception( "Sorry, there was a problem reading from the file.[Index=" + IndexStart + "]", e );
        }
        
        //Return control to the calling process
        return IndexStart;
    } //End of LoadFromString
    
    //==============================================================================================================================
    //Define the public virtual methods to override
    
    //A public virtual function to figure out the kind of STBase object this file multiplexer needs as inputs for a given action
    public Class[] GetInputClasses( int Index ) throws Exception
    {
        // Both point and region layers are accepted as inputs, though saving is not supported.
        return new Class[ ] { STLayerPoint.class, STLayerRegions.class };
    } //End of the GetInputClasses
    
    //A public virtual function to figure out the kind of STBase object this file multiplexer produces as outputs for a given action
    public Class[] GetOutputClasses( int Index ) throws Exception
    {
        Class[] Result = null;
        Class TheClass = GetClass( GetPath( ) );
        if (TheClass != null) Result = new Class[ ] { TheClass };
        return Result;
    } //End of the GetOutputClasses
    
    //A public function to return a list of file formats that this class can handle
    public STFileFormatter[] GetFileFormats( Class TheClass ) throws Exception
    {
        return TheFileFormats;
    } //End of GetFileFormats
    
    //This method loads data froma  GPX file
    public void LoadFromFile( STBase TheContent ) throws Exception
    {            
        //Get the path for the file
        String TheFilePath = GetPath( );
        
        //Wrap the reading functions so any problem is reported with a common message.
        try
        {
            //Initialize the local attributes
            if (TheContent instanceof STLayer)
            {
                //Define the local attributes
                int ColumnIndex = -1;
                STTable TheTable = new STTable( );
                // Column order is fixed: latitude 0, longitude 1 and elevation 2, then the nine
                // text columns; WPT_LoadFromString writes cells by these indexes.
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.DOUBLE, "Latitude" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.DOUBLE, "Longitude" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.DOUBLE, "Elevation" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Time" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Name" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Comment" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Description" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Link_HREF" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Link_Text" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Symbol" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Type" );
                ColumnIndex = TheTable.InsertColumn( -1, STColumn.COLUMN_TYPE.STRING, "Label" );
                
                //Now read the lines in the file into a string too they can be processed in document order.
                String Lines = STFileText.LoadString( TheFilePath, STFileText.CHARSET.ASCII );
                LoadFromString( TheTable, Lines, 0 );
                
                //Set the point layer to match the content. Note that this fails if the layer is not a point layer.
                STLayerPoint TheLayer = (STLayerPoint)TheContent;
                TheLayer.SetTable( TheTable );
                // Longitude (column 1) is used as X and latitude (column 0) as Y.
                TheLayer.SetXIndex( 1 );
                TheLayer.SetYIndex( 0 );
            } //End of if we have a vector layer
        } //End of the main try block
        catch (Exception e) //In the case of an exception as read the file
        {
            // Every load failure, including a bad GPX file, is rethrown with this message and the
            // original exception kept as the cause.
            throw new Exception( "Sorry, there was a problem loading the file. Please check the file name and make sure it is a shape file.", e );
        } //End of the catch blcok
    } //End of the LoadFromFile method
    
    //This method saves the input to a GPX file
    public void SaveToFile( STBase TheContent ) throws Exception
    {            
        //Get the path for the file
        String TheFilePath = GetPath( );
        
        //Saving is not supported
        throw new Exception( "Sorry, save for GPX format is not yet supported" );
    } //End of the SaveToFile method
    
    //Define the default constructor
    //The default constructor only sets the name.
    public STFileGPX( ) throws Exception
    {
        SetName( "GPX File Handler" );
    } //End of the default constructor
    
    //A public static function to get the expected class for a file
    public static Class GetClass( String TheFilePath ) throws Exception
    {
        //Set the base Result
        Class Result = null;
        
        //GPX waypoints are always loaded into a point layer, which is compatible with other vector formats.
        Result = STLayerPoint.class;
   
        //Return the base Result
        return Result;
    } //End of GetClass
} //End of the STFileGPX class
