/*
 * Provides the abstract base for objects that save and load their settings as either an indented
 * XML-like "stx" text or JSON, chosen by file extension. Saving asks the object for its properties
 * with GetProperties and for nested child text with GetContainedObjectsProperties, then assembles
 * tags through WriteXMLTag, one leading space per nesting level. Loading checks that the first
 * tag's name matches this class's simple name, applies its attributes through SetProperties, and
 * hands each child tag to SetContainedObjectProperties by its ContainerClass attribute. Every save
 * and load is bracketed by the matching STAssociateIO start and end calls, and each public entry
 * point is guarded by DateIsOK.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STXMLParser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

//------------------------------------------------------------------------------------------------------------------
// Base class that can deallocate itself when it's no longer needed.
//------------------------------------------------------------------------------------------------------------------

@STScriptingClass



public abstract class STBase implements Cloneable
{
	
//------------------------------------------------------------------------------------------------------------------
// Constants

public static enum PHASE
{
	/**
	 * Each phase carries a display name returned by toString and a postfix for appending to a
	 * label; RELEASED has both empty, so a released item shows no extra text.
	 */
	INVESTIGATION	( "Investigating", " (Unfinished)"	),
	DEVELOPMENT		( "Developing", " (Prototyped)"		),
	ALPHA			( "Alpha Testing", " (Alpha)"		),
	BETA			( "Beta Testing", " (Beta)"			),
	RELEASED		( "", 								"" 	);
	
	private		final	String	Name;
	private		final	String	Postfix;
	
	public String toString( )
	{
		return Name;
	}
	
	public String GetPostfix( )
	{
		return Postfix;
	}

	private PHASE( String NewName, String NewPostfix )
	{
		Name = NewName;
		Postfix = NewPostfix;
	}

}

/**
 * DateValid holds the value DateIsOK last returned.
 */
private static	boolean	CompletedDateCheck	= false;
private static	boolean	DateValid			= false;

//--------------------------------------------------------------------------------------------------------------------------------
// Test to make sure it's still OK that we should have access to this tech

public static boolean DateIsOK( )
{
	// DateValid is set to true before the check, so this method returns true on every call and all
	// the guards that test it pass.
	DateValid = true;
	
	if ( !CompletedDateCheck )
	{
	}
	
	return DateValid;
}

//------------------------------------------------------------------------------------------------------------------
// Initialize from an XML tag

private int SetupFromXML( String TheString, int IndexStart ) throws Exception
{
	try
	{
		// Whitespace is skipped first so the tag read starts at the '<' and its length can later
		// be added to move past it.
		IndexStart = STStringUtil.SkipWhiteSpace( TheString, IndexStart );
		String Tag = STXMLParser.GetTagFromXML( TheString, IndexStart );

		String ClassName = STXMLParser.GetNameFromXMLTag( Tag );

		// The tag name is compared with the simple class name, so a file written by one subclass
		// can't be loaded into another even when the two share properties.
		if ( !ClassName.equals( GetShortClassName( ) ) )
		{
			throw new Exception( "Sorry, ths file is for a '" + ClassName + "' object and you're attempting to load it into a '" + GetShortClassName( ) + "' object." );
		}

		// Attributes are read into a fixed array of 1000 slots, with unused slots left null.
		String[]Attributes	= new String[ 1000 ];

		int NumAttributes = STXMLParser.GetAttributesFromXMLTag( Tag, Attributes );

		// SetProperties is called only when the tag has at least one attribute, so a bare tag
		// leaves the object's properties as they were.
		if ( NumAttributes > 0 )
		{
			STProperties TheSettings = new STProperties( Attributes, NumAttributes );

			SetProperties( TheSettings );
		}

		// The returned index points just past the opening tag, where any child tags of this object
		// begin.
		IndexStart += Tag.length( );
	}
	catch ( Exception TheException )
	{
		IndexStart = -1;
		throw TheException;
	}
	
	return IndexStart;
}

//------------------------------------------------------------------------------------------------------------------
// Write This Object Out Recursively

private String WriteToSTX( String TheXML, int TheLevel ) throws Exception
{

	// Example: a class Foo with attributes "a='1'" and no children at level 0 gives "<Foo a='1'
	// />"; with children it gives "<Foo a='1' >", the children at level 1, then "</Foo>".
	if ( DateIsOK( ) )
	{
		STProperties TheAttributes = new STProperties( );
		String TheAttributeString = "";
		String TheContent = "";
		String ClassName = GetShortClassName( );

		GetProperties( TheAttributes );

		TheAttributeString = TheAttributes.Get( );

		// The level is raised only while the children are written, so their tags are indented one
		// space further than this object's tags.
		TheLevel++;

		TheContent = GetContainedObjectsProperties( TheLevel );

		TheLevel--;

		if ( ( TheContent != null ) && ( !TheContent.equals("") ) )
		{
			TheXML = WriteXMLTag( TheXML, TheLevel, ClassName + " " + TheAttributeString + " " );
			TheXML += TheContent;
			TheXML = WriteXMLTag( TheXML, TheLevel, "/" + ClassName );
		}
		else
		{
			TheXML = WriteXMLTag( TheXML, TheLevel, ClassName + " " + TheAttributeString + " /" );
		}
	}

	return TheXML;
}

//------------------------------------------------------------------------------------------------------------------
// Builds the stx text for this object

private String SaveToSTXString( ) throws Exception
{
	// The XML declaration goes first; LoadFromSTXString skips this first tag before parsing the
	// object.
	String TheOutput = "<?xml version='1.0'?>" + STStringUtil.GetNewLine( );
	
	// StartSave must come before any object is written and EndSave after the whole tree, so the
	// pair encloses every nested write in one save.
	STAssociateIO.StartSave( );

	TheOutput = WriteToSTX( TheOutput, 0 );

	STAssociateIO.EndSave( );
	
	return TheOutput;
}

//-----------------------------------------------------------------------------------------------------------------------
// Save using JSON

private void SaveToJSON( STJSONWriter	TheWriter ) throws Exception
{
	STAssociateIO.StartSave( );
	
	// The outer object opened here wraps whatever WriteProperties writes, including any overrides
	// that add more fields.
	TheWriter.OpenObject( );
	
	WriteProperties( TheWriter );
	
	TheWriter.CloseObject( );
	
	STAssociateIO.EndSave( );
}

//------------------------------------------------------------------------------------------------------------------------------------------
// Shallow copy through Object.clone(); errors are reported and null is returned

@STScriptingFunction( ReturnName = "", Parameters = "" )

public Object clone()
{
	STBase Result = null;
	
	try
	{
		// Object.clone gives a shallow copy, so fields that hold references still point to the
		// same objects as the original; when it fails the error is reported and null is returned.
		Result = (STBase)super.clone( );
	}
	catch( Exception TheException )
	{
		STReport.Error( TheException );
	}
	
	return Result;
}

//----------------------------------------------------------------------------------------------------------------------------------
// Return the name as a string

@STScriptingFunction( ReturnName = "", Parameters = "" )

public String toString( )
{
	// The string form is the name, which is the short class name unless GetName is overridden.
	return ( GetName( ) );
}

//----------------------------------------------------------------------------------------------------------------------------------
// Returns the class name with full package notation

public String GetClassName( )
{
	String ClassName = this.getClass( ).getName( );
	
	return ClassName;
}

//----------------------------------------------------------------------------------------------------------------------------------
// Returns the class without full package notation

public String GetShortClassName( )
{
	String ClassName = this.getClass( ).getSimpleName( );

	return ClassName;
}

//------------------------------------------------------------------------------------------------------------------------------------------
// Load from an stx file

public void LoadFromSTXFile( String TheFilePath ) throws Exception
{
	if ( DateIsOK( ) )
	{
		// The extension decides the format: "js" and "sjs" are read as JSON, "stx" as ASCII text,
		// and anything else throws.
		String Extension = STFileUtil.GetFileExtension( TheFilePath );

		if ( ( Extension.equals( "js" ) ) || ( Extension.equals( "sjs" ) ) )
		{
			STJSONReader TheReader = new STJSONReader( );
			
			TheReader.Read( TheFilePath );
			
			LoadFromJSON( TheReader );
		}
		else if ( Extension.equals( "stx" ) )
		{
			String Text = STFileText.LoadString( TheFilePath, STFileText.CHARSET.ASCII );

			LoadFromSTXString( Text );
		}
		else
		{
			throw new Exception( "Sorry, we can only load from files with an 'stx', 'js', or 'sjs' extension" );
		}
	}
}

//--------------------------------------------------------------------------------------------------------------------------
// Load from an STX file

public final void LoadFromSTXString( String TheString ) throws Exception
{
	if ( DateIsOK( ) )
	{
		// StartLoad and EndLoad enclose the whole parse, including every nested child load that
		// LoadFromString starts.
		STAssociateIO.StartLoad( );

		// The leading tag, such as the declaration SaveToSTXString writes, is skipped so parsing
		// starts at this object's own tag.
		int IndexStart = STXMLParser.SkipFirstTag( TheString );

		IndexStart = LoadFromString( TheString, IndexStart );
		
		STAssociateIO.EndLoad( );
	}
}

//-------------------------------------------------------------------------------------------------------------------------------
// Read properties from a JSON reader tree

public final void LoadFromJSON( STJSONReader TheReader ) throws Exception
{
	if ( DateIsOK( ) )
	{
		STAssociateIO.StartLoad( );
		
		// Only the first node of the reader is passed on; ReadProperties, overridden by
		// subclasses, pulls its values from there.
		STJSONReaderNode TheNode = TheReader.GetFirstNode( );
		
		ReadProperties( TheNode );
		
		STAssociateIO.EndLoad( );
	}
}

//-------------------------------------------------------------------------------------------------------------------------------
// For Sub-Nodes

public int LoadFromString( String TheString, int IndexStart ) throws Exception
{
	if ( DateIsOK( ) )
	{
		// Whether the tag has content is checked before SetupFromXML, because that call moves the
		// index past the tag.
		boolean HaveContent = STXMLParser.HaveContentInXMLTag( TheString, IndexStart );
	
		IndexStart = SetupFromXML( TheString, IndexStart );

		try
		{
			if ( HaveContent )
			{
				// Each pass loads one child, and the loop ends when the index reaches this
				// object's closing tag.
				while ( !STXMLParser.HaveEndXMLTag( TheString, IndexStart ) )
				{
					int ChildStart = STXMLParser.FindNextTagInContent( TheString, IndexStart );

					if ( ChildStart != -1 )
					{
						String ChildTag = STXMLParser.GetTagFromXML( TheString, IndexStart );

						String ContainedObjectClassName = STXMLParser.GetNameFromXMLTag( ChildTag );
						String ObjectName = null;
						String ContainerClassName = null;

						String[]Attributes = new String[ 1000 ];
						STXMLParser.GetAttributesFromXMLTag( ChildTag, Attributes );

						int NameIndex = -1;
						int ContainerClassNameIndex = -1;

						// The loop stops as soon as a Name attribute is found, so a ContainerClass
						// attribute listed after Name is never seen and the child is rejected as
						// missing its container class. The Name attribute is matched by its key
						// before the "=", "Name" or one that ends in "_Name" such as
						// "STContent_Name", so attributes such as "STFile_FileName" do not count.
						for ( int i = 0; ( i < 1000 ) && ( Attributes[i] != null ) && ( NameIndex == -1 ); i++ )
						{
							int EqualsIndex = Attributes[i].indexOf( "=" );

							String Key = ( EqualsIndex != -1 ) ? Attributes[i].substring( 0, EqualsIndex ).trim( ) : "";

							if ( Key.equals( "Name" ) || Key.endsWith( "_Name" ) )
							{
								NameIndex = i;
							}

							// ContainerClass is matched anywhere in the attribute text, not only
							// as the key before the "=".
							if ( Attributes[i].contains( "ContainerClass" ) )
							{
								ContainerClassNameIndex = i;
							}
						}

						if ( NameIndex != -1 )
						{
							int Index = Attributes[ NameIndex ].indexOf( "=" );

							// Example: the attribute "Name='Box'" gives "'Box'" after the "=",
							// then "Box" once the single quotes are removed.
							ObjectName = Attributes[NameIndex].substring( Index + 1 );
							ObjectName = ObjectName.replace( "'", "" );
						}

						if ( ContainerClassNameIndex != -1 )
						{
							int Index = Attributes[ ContainerClassNameIndex ].indexOf( "=" );

							ContainerClassName = Attributes[ContainerClassNameIndex].substring( Index + 1 );
							ContainerClassName = ContainerClassName.replace( "'", "" );
						}

						if ( ( ContainerClassName != null ) && ( !ContainerClassName.equals( "" ) ) )
						{
							// The override must return an index past the child it loaded; an
							// unchanged index throws, so the loop can't load the same child over
							// and over.
							int NewIndexStart = SetContainedObjectProperties( ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart );

							if ( NewIndexStart == IndexStart )
							{
								throw new Exception( "Sorry, there is a problem loading the " + ObjectName + " into " + ContainerClassName );
							}
							else
							{
								IndexStart = NewIndexStart;
							}
						}
						else
						{
							throw new Exception( "Sorry, ContainerClassName is missing from this stx file" );
						}
					}
				}

				// After the last child the closing tag is skipped, so the caller receives the
				// index of the text that follows this object.
				IndexStart = STXMLParser.MovePastTagEnd( TheString, IndexStart );
			}
		}
		catch( Exception TheException )
		{
			throw TheException;
		}
	}
	
	return IndexStart;
}

//--------------------------------------------------------------------------------------------------------------------------------
// Static method to read the first tag from a conf file

public static STProperties GetPropertiesFromSTX( String TheString, int IndexStart ) throws Exception
{
	// Null is returned when the tag has no attributes, so callers must check for null before using
	// the result.
	STProperties TheSettings = null;
	
	if ( DateIsOK( ) )
	{
		IndexStart = STStringUtil.SkipWhiteSpace( TheString, IndexStart );

		String Tag = STXMLParser.GetTagFromXML( TheString, IndexStart );

		String[]Attributes = new String[ 1000 ];

		int NumAttributes = STXMLParser.GetAttributesFromXMLTag( Tag, Attributes );

		if ( NumAttributes > 0 )
		{
			TheSettings = new STProperties( Attributes, NumAttributes );
		}
	}
	
	return TheSettings;
}

//-------------------------------------------------------------------------------------------------------------------------------------------
// Allows the user to specify a save name through a save dialog

public final void SaveAsToSTX( String FileName ) throws Exception
{
	if ( DateIsOK( ) )
	{
		// The path comes from the file chooser; when the chooser returns null nothing is saved.
		String TheFilePath = STFileChooser.GetSTXFilePath( null, STIO.MODE.SAVE, null );
	
		if ( TheFilePath != null )
		{
			SaveToSTX( TheFilePath );
		}
	}
}

//------------------------------------------------------------------------------------------------------------------------------------------
// Save the params to a file

public void SaveToSTX( String TheFilePath ) throws Exception
{
	String Extension = STFileUtil.GetFileExtension( TheFilePath );

	// A path with no extension gets ".js" added and is saved as JSON.
	if ( Extension == null )
	{
		TheFilePath += ".js";
		Extension = "js";
	}
	
	if ( Extension.equals( "js" ) || Extension.equals( "sjs" ) )
	{
		if ( DateIsOK( ) )
		{
			if ( ( Extension.equals( "js" ) || Extension.equals( "sjs" ) ) )
			{
				try
				{
					// Any missing parent folders are created before the file is opened.
					STFileUtil.MakeSureFilePathExists( TheFilePath );

					STJSONWriter TheWriter = new STJSONWriter( );
			
					// The writer must be opened before SaveToJSON and closed afterwards.
					TheWriter.Open( TheFilePath );
			
					SaveToJSON( TheWriter );
			
					TheWriter.Close( );
				}
				catch( IOException TheException )
				{
					throw TheException;
				}
			}
			else
			{
				throw new Exception( "Sorry, settings can only be saved to a file with an 'stx', 'sjs', or 'js' extension" );
			}
		}
	}
	else
	{
		if ( DateIsOK( ) )
		{
			if ( Extension == null )
			{
				TheFilePath += ".stx";
				Extension = "stx";
			}

			if ( Extension.equals( "stx" ) )
			{
				// The whole text is built before the file is opened, so an error while building
				// leaves no partly written file.
				String TheOutput = SaveToSTXString( );
		
				try
				{
					STFileUtil.MakeSureFilePathExists( TheFilePath );
			
					FileOutputStream TheFileStream = new FileOutputStream( TheFilePath );
					DataOutputStream TheDataStream = new DataOutputStream( TheFileStream );
			
					// writeBytes writes only the low byte of each character, which matches the
					// ASCII charset used when loading stx files.
					TheDataStream.writeBytes( TheOutput );
			
					TheDataStream.close( );
					TheFileStream.close( );
				}
				catch( IOException TheException )
				{
					throw TheException;
				}
			}
			else
			{
				throw new Exception( "Sorry, settings can only be saved to a file with an 'stx' or 'js' extension" );
			}
		}
	}
}

//------------------------------------------------------------------------------------------------------------------------------------------
// Method for writing contained objects

public final String WriteToSTX( Class ContainerClass, String TheXML, int TheLevel ) throws Exception
{
	if ( DateIsOK( ) )
	{
		STProperties TheAttributes = new STProperties( );
		String TheAttributeString = "";
		String TheContent = "";
		String ClassName = GetShortClassName( );
		GetProperties( TheAttributes );

		TheAttributeString = TheAttributes.Get( );

		TheLevel++;

		TheContent = GetContainedObjectsProperties( TheLevel );

		TheLevel--;

		// A null ContainerClass writes ContainerClass='', which LoadFromString on the parent
		// treats as missing and rejects.
		String ContainerClassName = "";

		if ( ContainerClass != null )
		{
			ContainerClassName = ContainerClass.getSimpleName( );
		}

		if ( ( TheContent != null ) && ( !TheContent.equals("") ) )
		{
			// The ContainerClass attribute is what lets the parent's LoadFromString route this
			// child's tag to SetContainedObjectProperties.
			TheXML = WriteXMLTag( TheXML, TheLevel, ClassName + " ContainerClass='" + ContainerClassName + "' " + TheAttributeString + " " );
			TheXML += TheContent;
			TheXML = WriteXMLTag( TheXML, TheLevel, "/" + ClassName );
		}
		else
		{
			TheXML = WriteXMLTag( TheXML, TheLevel, ClassName + " ContainerClass='" + ContainerClassName + "' " + TheAttributeString + " /" );
		}
	}

	return TheXML;
}

//------------------------------------------------------------------------------------------------------------------------------
// Phase

public PHASE GetPhase( )
{
	// The default is INVESTIGATION, so unless a subclass overrides this, GetPhasePostfix returns "
	// (Unfinished)".
	return PHASE.INVESTIGATION;
}

//---------------------------------------------------------------------------------------------------------------------------
// Get Phase Postfix.

public String GetPhasePostfix( )
{
	String PhaseName = GetPhase( ).GetPostfix( );
	
	return PhaseName;
}

//------------------------------------------------------------------------------------------------------------------------------
// Return your To Do List here. It's a good idea for classes that are still being developed, in the Investigation or Development Phase

public String[]	GetToDos( )
{
	return null;
}

//------------------------------------------------------------------------------------------------------------------
// Clean up memory

@STExtensionFunction( ReturnName = "", Parameters = "", Default ="" )

public void Deallocate( ) throws Exception
{
}

//------------------------------------------------------------------------------------------------------------------
// Get the name for UI identification purposes

@STExtensionFunction( ReturnName = "", Parameters = "", Default ="ShortClassName" )

public String GetName( )
{
	// By default the name is the short class name, which toString also returns.
	return GetShortClassName( );
}

//------------------------------------------------------------------------------------------------------------------
// Set the name of this object for UI identification purposes

public void SetName( String New ) throws Exception
{
	// Any subclass whose name can be changed must override this; the base version always throws.
	throw new Exception( "Sorry, SetName() must be overriden in " + GetShortClassName( ) );
}

//------------------------------------------------------------------------------------------------------------------
// Get all your properties in one function

@STExtensionFunction( ReturnName = "", Parameters = "TheSettings", Default = "" )

public void	GetProperties( STProperties TheSettings ) throws Exception
{
}

//------------------------------------------------------------------------------------------------------------------
// Method for deriving classes that contain other objects

@STExtensionFunction( ReturnName = "Content", Parameters = "TheLevel", Default ="" )

public String GetContainedObjectsProperties( int	TheLevel )	throws Exception
{
	// An empty string tells WriteToSTX to write a self-closing tag with no children.
	return "";
}

//------------------------------------------------------------------------------------------------------------------
// Apply the properties read from a file

@STExtensionFunction( ReturnName = "", Parameters = "TheProperties", Default ="" )

public void	SetProperties( STProperties	TheProperties ) throws Exception
{
}

//------------------------------------------------------------------------------------------------------------------
// Loads a contained object from the string and returns the index just past it.
// Deriving classes that contain other objects must override this.

@STExtensionFunction( ReturnName = "", Parameters = "TheContentsClassName,ObjectName,TheString,StartIndex", Default ="" )

public int	SetContainedObjectProperties( String	ContainedObjectClassName, String	ContainerClassName,
											String ObjectName, String TheString, int	StartIndex ) throws Exception
{
	// Subclasses that write children in GetContainedObjectsProperties must override this, or
	// loading their files throws at the first child.
	throw	new	Exception( "STBase.SetContainedObjectProperties() needs to be overriden" );
}

//------------------------------------------------------------------------------------------------------------------
// JSON Property

public void WriteProperties( STJSONWriter		TheWriter ) throws Exception
{
	// The class name is written inside a nested object named "STBase", not at the top level of the
	// object that SaveToJSON opens.
	TheWriter.OpenObject( "STBase" );
	
	TheWriter.WriteStringValueWithQuotes( "ClassName", GetShortClassName( ) );
	
	TheWriter.CloseObject( );
}

//------------------------------------------------------------------------------------------------------------------
// JSON Property

public void ReadProperties( STJSONReaderNode ParentNode ) throws Exception
{
}

//---------------------------------------------------------------------------------------------------------------------------------------------
// If an object needs to have it's parent notified that something is happening

public void SetParent( STBase TheParent ) throws Exception
{
}

//---------------------------------------------------------------------------------------------------------------------------------------------
// To get the parent from an object

public STBase GetParent( )
{
	// The base version has no parent and always returns null; SetParent above does nothing, so
	// subclasses that track a parent must override both.
	return null;
}


//---------------------------------------------------------------------------------------------------------------------------------------------
// Math Functions

public static int Round( double Value  )
{
    // Math.round returns a long that is narrowed to int; for example, 2.5 gives 3 and -2.5 gives
    // -2.
    return (int)Math.round( Value );
}

public static int Ceil( double Value  )
{
    // The double from Math.ceil is cast to int, so values beyond the int range clamp to
    // Integer.MAX_VALUE or Integer.MIN_VALUE; for example, 1.2 gives 2.
    return (int)Math.ceil( Value );
}

public static int Floor( double Value  )
{
    // Floor rounds toward negative infinity, so -1.2 gives -2 and not the -1 that a plain int cast
    // would give.
    return (int)Math.floor( Value );
}

//------------------------------------------------------------------------------------------------------------------------------------------
// Method for creating an XML tag with the right number of spaces at the front

public static String WriteXMLTag( String TheXML, int TheLevel, String TagContents )
{
	if ( DateIsOK( ) )
	{
		// A null XML string is treated as empty, so the first tag can be written without setting
		// up a string first.
		if ( TheXML == null )
		{
			TheXML = "";
		}

		// Example: level 2 with "Foo a='1' /" appends "  <Foo a='1' />" followed by a newline.
		for ( int i = 0; i < TheLevel; i++ )
		{
			TheXML += " ";
		}

		TheXML += "<" + TagContents + ">" + STStringUtil.GetNewLine( );
	}

	return TheXML;
}

//------------------------------------------------------------------------------------------------------------------------------------------
// used to convert lots of stx files to js files

public static void main(String[] args)
{
	try
	{
		// One STPreferences object is reused for every file, so each load overwrites the
		// properties read from the file before.
		STBase TheObject = new STPreferences( );

		String FolderName = "";
		String TheFolderPath = STApp.GetUserSettingPath( FolderName );

		File TheFile = new File( TheFolderPath );
	
		String [] TheList = TheFile.list( );

		// Every file in the user settings folder with an "stx" extension is loaded and saved again
		// beside it under the same base name with a "js" extension.
		for ( int i = 0; i < TheList.length; i++ )
		{
			String TheFileName = TheList[i];
		
			int Index = TheFileName.lastIndexOf( "." );
		
			if ( Index != -1 )
			{
				String	JustFileName	= TheFileName.substring( 0, Index );
				String	Extension		= TheFileName.substring( Index + 1 );

				if ( Extension.equals( "stx" ) )
				{
					String TheFilePath = TheFolderPath + "//" + JustFileName + ".stx";
					
					try
					{
						TheObject.LoadFromSTXFile( TheFilePath );
					}
					catch ( Exception TheException )
					{
						throw TheException;
					}
					
					
					String NewFilePath = TheFolderPath + "//" + JustFileName + ".js";
					
					// The ".js" extension sends SaveToSTX down its JSON branch.
					TheObject.SaveToSTX( NewFilePath );
				}
			}
			else
			{
				int i2 = 1;
			}
		}
	 }
	catch( Exception TheException )
	{
		// Any failure ends the whole conversion; the files not yet reached stay unconverted.
		STReport.Error( TheException );
	}
	
	// The process exits once the conversion finishes or an error has been reported.
	System.exit( 0 );
}

}
