package com.ZalviVik.FileHandlers;

import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.Raster.STRaster;

//=============================================================================================================================
//This class represents a single gdal raster file format. Sicne these have unique properties, they are treated as a subclass
//of the STFileFormatter class.

public class STFileGDALFormat extends STFileFormatter
{
    //Define the private properties
    private org.gdal.gdal.Driver TheDriver = null;
    /**
     * The next three fields are copied from the driver in SetDriver; until then they stay null.
     */
    private String ShortName = null;
    private String Description = null;
    private String HelpTopic = null;
    private String OptionList = null;
    /**
     * All support flags start false and are only ever set to true, so a format supports only the
     * types explicitly reported to it.
     */
    private boolean SupportsByte = false;
    private boolean SupportsUInt16 = false;
    private boolean SupportsInt16 = false;
    private boolean SupportsUInt32 = false;
    private boolean SupportsInt32 = false;
    private boolean SupportsFloat32 = false;
    private boolean SupportsFloat64 = false;

    //Define the public methods
    //A public method to set the gdal driver associated with this object
    public void SetDriver( org.gdal.gdal.Driver NewDriver )
    {
        TheDriver = NewDriver;
        // NewDriver must not be null, because its names are read immediately.
        ShortName = TheDriver.getShortName( );
        Description = TheDriver.GetDescription( );
        // This overwrites any help topic set earlier through SetHelpTopic, so call SetHelpTopic
        // after SetDriver to replace it.
        HelpTopic = TheDriver.getHelpTopic( );
    } //End of SetDriver

    //A public method to get the gdal driver associated with this object
    public org.gdal.gdal.Driver GetDriver( )
    {
        return TheDriver;
    } //End of GetDriver

    //A public function to return the short name of the format
    public String GetShortName( )
    {
        return ShortName;
    } //End of GetShortName

    //A public function to get the description of the file: this is a longer name
    public String GetDescription( )
    {
        return Description;
    } //End of GetDescription

    //A public method to set the help topic
    public void SetHelpTopic( String NewHelpTopic )
    {
        HelpTopic = NewHelpTopic;
    } //End of SetHelpTopic

    //A public method to get the help topic
    public String GetHelpTopic( )
    {
        return HelpTopic;
    } //End of GetHelpTopic

    //A public method to get the option list
    public String GetOptionList( )
    {

        return OptionList;
    } //End of GetOptionList

    //A public method to set the option list
    public void SetOptionList( String NewOptionList )
    {

        OptionList = NewOptionList;
    } //End of SetOptionList

    //A public method to set whether this file handler supports a particular band type. The method takes a single
    //GDAL data type name: "Byte", "UInt16", "Int16", "UInt32", "Int32", "Float32" or "Float64". Other names are ignored.
    public void SetSupportsFromDataType( String DataType )
    {
        // Matching is exact and case sensitive, so "byte" or "float32" sets nothing; a null name
        // throws.
        if (DataType.equals( "Byte" )) SupportsByte = true;
        if (DataType.equals( "UInt16" )) SupportsUInt16 = true;
        if (DataType.equals( "Int16" )) SupportsInt16 = true;
        if (DataType.equals( "UInt32" )) SupportsUInt32 = true;
        if (DataType.equals( "Int32" )) SupportsInt32 = true;
        if (DataType.equals( "Float32" )) SupportsFloat32 = true;
        if (DataType.equals( "Float64" )) SupportsFloat64 = true;
    } //End of SetSupportsFromDataType

    //A public method to determine if this handler can work with a raster of a particular data type.
    public boolean GetSupportsDataType( STRaster.DATA_TYPE DataType )
    {
        boolean Result = false;
        // UINT32 has no case here, so it always reports false even when SupportsUInt32 was set;
        // any other unlisted type also returns false.
        switch (DataType)
        {
            case UINT8:
                Result = SupportsByte;
                break;
            case UINT16:
                Result = SupportsUInt16;
                break;
            case INT16:
                Result = SupportsInt16;
                break;
            case INT32:
                Result = SupportsInt32;
                break;
            case FLOAT32:
                Result = SupportsFloat32;
                break;
            case FLOAT64:
                Result = SupportsFloat64;
                break;
        } //End of switch on the input data type
        return Result;
    } //End of GetSupportsDataType

    //Define the constructors
    
    //The default constructor only sets the handler class.
    public STFileGDALFormat( )
    {
        // Every constructor ties the format to STFileGDAL, whatever class is passed in.
        super( STFileGDAL.class );
    } //End of the default constructor
    
    //The partial parameter constructor sets the extension parameters that cannot be changed.
    public STFileGDALFormat( String NewName, String NewExtension, boolean NewSupportsLoad, boolean NewSupportsSave )
    {
        super( STFileGDAL.class, NewName, NewExtension, NewSupportsLoad, NewSupportsSave );
    } //End of the partial parameter constructor
    
    //The parameter constructor sets the parameters that cannot be changed.
    public STFileGDALFormat( Class NewOuterClass, String NewName, String[] NewExtensions, boolean NewSupportsLoad, boolean NewSupportsSave )
    {
        // NewOuterClass is not used; the handler class is always STFileGDAL.
        super( STFileGDAL.class, NewName, NewExtensions, NewSupportsLoad, NewSupportsSave );
    } //End of the parameter constructor
} //End of the STFileGDALFormat class
