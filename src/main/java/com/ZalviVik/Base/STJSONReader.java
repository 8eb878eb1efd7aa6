/*
 * Parses a JSON text file into a tree of STJSONReaderNode objects by recursive descent over a
 * single string. Read loads the whole file, checks that it is wrapped in braces, and passes it to
 * ParseObjectContents with a fresh root node. ParseObjectContents and ParseArray call ParseValue
 * for each member or element, and ParseValue calls back into them for nested objects and arrays.
 * Each parse method takes the remaining text and returns what is left after the part it consumed,
 * so the read position travels through return values rather than shared state. Call Read before
 * GetFirstNode; until then GetFirstNode returns null.
 */
package com.ZalviVik.Base;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**

A utility class for reading/parsing a JSON file

*/

public class STJSONReader
{
    /**
     * Kind of value stored in a node's ValueType. Only the first character of a value decides it;
     * NAN is chosen for any value that begins with 'N'.
     */
    public enum VALUE_TYPE
    {
        STRING,
        NUMBER,
        OBJECT,
        ARRAY,
        TRUE,
        FALSE,
        NULL,
        NAN  /* Not A Number */        
    }

    /**
     * Both streams are opened by Read and wrapped in the BufferedReader that supplies the file's
     * lines.
     */
    private FileInputStream TheFileStream;
    private DataInputStream TheDataStream;

    /**
     * Root of the parsed tree. Its children are the top-level members of the file's object, and
     * each call to Read replaces it.
     */
    private STJSONReaderNode FirstNode = null;

    //Reads the string and parses a value header, sets Content to substring
    //after the value and returns it.
    private String ParseValue(String Content, STJSONReaderNode NewNode) throws Exception
    {
        int Index = 0;
        String Temp = null;
        // Leading whitespace must go first because the switch looks only at character zero.
        Content = Content.trim();
        try
        {
            switch(Content.charAt(0))
            {
                case '{':
                    NewNode.ValueType = VALUE_TYPE.OBJECT;
                    Content = ParseObjectContents(Content, NewNode);
                    break;
                case '[':
                    NewNode.ValueType = VALUE_TYPE.ARRAY;
                    Content = ParseArray(Content, NewNode);
                    break;
                case '"':
                    NewNode.ValueType = VALUE_TYPE.STRING;
                    // The string ends at the next double quote after the opening one. For "ab",1
                    // Index is 3, ScalarValue becomes ab and ,1 is returned.
                    Index = Content.indexOf("\"", 1);
                    Temp = Content.substring(1, Index);
                    NewNode.ScalarValue = Temp;
                    Content = Content.substring(Index + 1);
                    break;
                case 't':
                    NewNode.ValueType = VALUE_TYPE.TRUE;
                    // The literals are skipped by their fixed lengths without being compared: true
                    // is 4 characters, false 5, null 4 and NaN 3.
                    Content = Content.substring(4);
                    break;
                case 'f':
                    NewNode.ValueType = VALUE_TYPE.FALSE;
                    Content = Content.substring(5);
                    break;
                case 'n':
                    NewNode.ValueType = VALUE_TYPE.NULL;
                    Content = Content.substring(4);
                    break;
                case 'N':
                    NewNode.ValueType = VALUE_TYPE.NAN;
                    Content = Content.substring(3);
                    break;
                default:
                    NewNode.ValueType = VALUE_TYPE.NUMBER;
                    // Scans an optional minus sign, digits, an optional fraction and an optional
                    // signed exponent. For -12.5e+3, Index stops at 8 and the rest of the text
                    // starts at the following ','. A character must follow the number, because
                    // charAt throws once the scan reaches the end.
                    Index = 0;
                    if(Content.charAt(Index) == '-')
                    {
                        Index++;
                    }
                    while((Content.charAt(Index) >= '0') && (Content.charAt(Index) <= '9'))
                    {
                        Index++;
                    }
                    if(Content.charAt(Index) == '.')
                    {
                        Index++;
                        while((Content.charAt(Index) >= '0') && (Content.charAt(Index) <= '9'))
                        {
                            Index++;
                        }
                    }
                    if((Content.charAt(Index) == 'e') || (Content.charAt(Index) == 'E'))
                    {
                        Index++;
                        if(Content.charAt(Index) == '-')
                        {
                            Index++;
                        }
                        else if(Content.charAt(Index) == '+')
                        {
                            Index++;
                        }
                        while((Content.charAt(Index) >= '0') && (Content.charAt(Index) <= '9'))
                        {
                            Index++;
                        }
                    }
                    Temp = Content.substring(0, Index);
                    Content = Content.substring(Index);
                    NewNode.ScalarValue = Temp;
                    break;
            }
        }
        catch(Exception Error)
        {
            throw Error;
        }
        return Content;
    }

    //Reads the string and parses the array entries, sets Content to substring
    //after the closing bracket of the array and returns it.
    private String ParseArray(String Content, STJSONReaderNode CurrentNode) throws Exception
    {
        if(Content.charAt(0) != '[')
        {
            throw new Exception("Sorry, this not an array");
        }
        // Drops the '[' and then loops until ']'. Each element becomes an unnamed child of
        // CurrentNode, in order.
        Content = Content.substring(1);
        boolean InArray = true;
        while(InArray == true)
        {
            Content = Content.trim();
            if(Content.charAt(0) == ']')
            {
                Content = Content.substring(1);
                InArray = false;
            }
            else
            {
                STJSONReaderNode TempNode = new STJSONReaderNode();
                Content = ParseValue(Content, TempNode);
                CurrentNode.AddNode(TempNode);
                Content = Content.trim();
                // The comma is optional, so elements written with whitespace only between them are
                // also accepted.
                if(Content.charAt(0) == ',')
                {
                    Content = Content.substring(1);
                }
            }
        }
        return Content;
    }

    //Reads the string and parses object contents header, sets Content to
    //substring after the object and returns it.
    private String ParseObjectContents(String Content, STJSONReaderNode CurrentNode) throws Exception
    {
        if(Content.charAt(0) != '{')
        {
            throw new Exception("Sorry, this not an object");
        }
        Content = Content.substring(1);
        boolean InObject = true;
        while(InObject == true)
        {
            Content = Content.trim();
            if(Content.charAt(0) == '"')
            {
                // The member name runs up to the next double quote. The new child is attached
                // before its value is parsed, so nested content fills a node that is already in
                // the tree.
                int Index = Content.indexOf('"', 1);
                String Name = Content.substring(1, Index);
                STJSONReaderNode NewNode = new STJSONReaderNode();
                NewNode.TheName = Name;
                CurrentNode.AddNode(NewNode);
                // Skips the opening quote, the name, the closing quote and one more character,
                // which is taken to be the colon. For "id": 5 the name length is 2, five
                // characters are dropped and " 5" is passed on. The colon must therefore come
                // straight after the closing quote.
                Content = Content.substring(Name.length() + 3);
                Content = ParseValue(Content, NewNode);
                Content = Content.trim();
                try
                {
                    if(Content.charAt(0) == ',')
                    {
                        Content = Content.substring(1);
                    }
                }
                catch(Exception e)
                {
                    throw e;
                }
            }
            else if(Content.charAt(0) == '}')
            {
                Content = Content.substring(1);
                InObject = false;
            }
            else
            {
                // Any character other than a quote or a closing brace at the start of a member
                // ends parsing with an error.
                throw new Exception("Sorry, there was an error parsing the JSON data.");
            }
        }
        return Content;
    }

    /**
     Reads the file and parses the JSON object that makes up the entire file.
     Throws an Exception if an error occurs.
     
     @param TheFilePath The path to the file to read in
     */
    public void Read(String TheFilePath) throws Exception
    {
        FirstNode = new STJSONReaderNode();
        TheFileStream = new FileInputStream(TheFilePath);
        TheDataStream = new DataInputStream(TheFileStream);
        BufferedReader TheReader = null;

        TheReader = new BufferedReader(new InputStreamReader(this.TheDataStream));
        String Line;
        String Content = "";
        // Lines are joined with no separator and empty lines are skipped, so a line break inside a
        // string value is removed.
        while((Line = TheReader.readLine()) != null)      
        {                          
            if(Line.length() > 0)
            {
                Content = Content + Line;
            }
        }
        Content = Content.trim();
        // An empty or all-blank file makes charAt(0) throw before this check can report the error.
        if((Content.charAt(0) == '{') && (Content.charAt(Content.length() - 1) == '}'))
        {
            STJSONReaderNode CurrentNode = FirstNode;
            // ParseObjectContents consumes the root object up to its closing brace. Any text it
            // returns after that brace is not examined further.
            Content = ParseObjectContents(Content, CurrentNode);
            TheReader.close();
            this.TheDataStream.close();
            this.TheFileStream.close();
        }
        else
        {
            throw new Exception("This does not look like a JSON object");
        }
    }

    /**
     Returns the first node read in.
     
     @return The first node of the JSON object
     */
    public STJSONReaderNode GetFirstNode()
    {
        return this.FirstNode;
    }

    /**
     Test
     */
    public static void main(String[] args)
    {
        String TheFilePath = "C:\\inetpub\\wwwroot\\Websites\\OceanographyDatabase\\OceanData\\marine_polys2.js";

        try
        {
            STJSONReader TheReader = new STJSONReader();
            TheReader.Read(TheFilePath);
            STJSONReaderNode TheNode = TheReader.GetFirstNode();
            String Type = TheNode.Get("type", "");
            STJSONReaderNode MyNode = TheNode.GetChildNode("features");
            if(MyNode != null)
            {
                STJSONReaderNode FeaturesNode = MyNode.GetChildNode("features");
                if(FeaturesNode != null)
                {
                    for(int i = 0; i < FeaturesNode.GetNumContent(); i++)
                    {
                        String FeatureType = FeaturesNode.Get("type", "");
                        STJSONReaderNode Properties = MyNode.GetChildNode("properties");
                        STJSONReaderNode Geometry = MyNode.GetChildNode("geometry");
                        String IType = FeaturesNode.Get("type", "");
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Errors from opening, reading or parsing the file are passed to STReport.Error, and
            // the program then exits.
            STReport.Error(e);
        }
        System.exit(0);
    }
}
