/*
 * Serialises values, arrays and STBase objects as indented JSON text into a file, one token per
 * call, with the caller driving the structure. After Open, OpenObject/OpenArray and
 * CloseObject/CloseArray are called in matched pairs around the Write calls, and Close ends the
 * run and resets the writer for reuse. Level sets the tab depth, WroteSomething says whether the
 * current container already holds an entry and so needs a comma before the next one, and
 * LastOperation decides whether a line break goes before a token. Named writes put each member on
 * its own indented line; unnamed writes add only a comma.
 */
package com.ZalviVik.Base;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;

public class STJSONWriter 
{
    /**
     * Kinds of step that LastOperation records; only the four open and close methods read it, to
     * choose where line breaks go.
     */
    private enum OPERATION  {OPEN_ARRAY, OPEN_OBJECT, CLOSE_ARRAY, CLOSE_OBJECT, WRITE_VALUE};
    
    /**
     * Nesting depth: each open adds one after its bracket is written and each close subtracts one
     * before its bracket, so WriteTabs indents children one tab deeper than their container.
     */
    private int Level = 0;
    /**
     * True once the current container holds an entry, so the next entry gets a leading comma;
     * opening a container clears it and closing one sets it, so the closed container counts as an
     * entry of its parent.
     */
    private boolean WroteSomething = false;
    
    private FileOutputStream TheFileStream;
    private DataOutputStream TheDataStream;
    /**
     * Null before the first token of a run, which is how OpenObject and OpenArray recognise the
     * start of output and write no line break there.
     */
    private OPERATION LastOperation;
    
    /**
     * Dates are written to the minute; seconds and smaller parts are dropped.
     */
    private DateTimeFormatter TheDateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    
    /**
     * Writes one tab per nesting level; called right after a line break so the next token lines up
     * with its depth.
     */
    private void WriteTabs() throws Exception
    {
        for (int i = 0; i < Level; i++)
        {
            TheDataStream.writeBytes("\t");
        }
    }
    
    /**
     * Formats the four components, each 0 to 255, in rgba order with alpha as an integer rather
     * than a fraction, e.g. opaque pure red gives rgba(255,0,0,255). Value must not be null.
     */
    private String GetRGBAString(Color Value)
    {
        String RGBAString = "rgba(" + Value.getRed() + "," + Value.getGreen() + "," + Value.getBlue() + "," + Value.getAlpha() + ")";    
        return RGBAString;
    }
    
    /**
     * FileOutputStream creates the file or truncates an existing one; every later write goes
     * through the DataOutputStream, so Open must come before any other call.
     */
    public void Open(String TheOutputPath) throws Exception
    {
        TheFileStream = new FileOutputStream(TheOutputPath);
        TheDataStream = new DataOutputStream(TheFileStream);
    }
    
    /**
     * Adds no closing brackets, so every opened container must be closed first; the reset fields
     * let the same writer be opened again for another file.
     */
    public void Close() throws Exception
    {
        TheDataStream.close();
        TheFileStream.close();
        
        TheDataStream = null;
        TheFileStream = null;
        LastOperation = null;
        Level = 0;
        WroteSomething = false;       
    }

    /**
     * Unnamed writes serve array elements: they add a comma when needed but no line break or
     * indent, so OpenArray("a"), Write(1), Write(2), CloseArray yields "a":[1,2] on one line.
     */
    public void Write(byte Value) throws Exception
    {
        WriteStringValueWithoutQuotes(Byte.toString(Value));
    }
    
    public void Write(boolean Value) throws Exception
    {
        WriteStringValueWithoutQuotes(Boolean.toString(Value));        
    }

    public void Write(int Value) throws Exception
    {        
        WriteStringValueWithoutQuotes(Integer.toString(Value));
    }
    
    public void Write(double Value) throws Exception
    {        
        WriteStringValueWithoutQuotes(Double.toString(Value));
    }
    
    /**
     * Wraps the text in double quotes unless it already starts with one, so an already quoted
     * string passes unchanged, abc becomes "abc" and an empty string becomes "". Value must not be
     * null, since its length is read first.
     */
    public void WriteStringValueWithQuotes(String Value) throws Exception
    {
        if ((Value.length() == 0) || (Value.charAt(0) != '"'))
        {
            Value = "\"" + Value + "\"";
        }
                
        WriteStringValueWithoutQuotes(Value);
    }
    
    /**
     * writeBytes keeps only the low byte of each char, unlike the named form further down, which
     * encodes its value as UTF-8.
     */
    public void WriteStringValueWithoutQuotes(String Value) throws Exception
    {
        if (WroteSomething)
        {
            TheDataStream.writeBytes(",");
        }
        
        TheDataStream.writeBytes(Value);
        
        WroteSomething = true;
        LastOperation = OPERATION.WRITE_VALUE;
    }
    
    /**
     * A null Value writes nothing at all, key included, because WriteStringValueWithQuotes(Name,
     * Value) skips null.
     */
    public void Write(String Name, String Value) throws Exception
    {
       WriteStringValueWithQuotes(Name, Value);
    }
    
    public void Write(String Name, boolean Value) throws Exception
    {
       WriteStringValueWithoutQuotes(Name, Boolean.toString(Value));
    }
    
    public void Write(String Name, byte Value) throws Exception
    {
       WriteStringValueWithoutQuotes(Name, Byte.toString(Value));
    }
    
    public void Write(String Name, int Value) throws Exception
    {
       WriteStringValueWithoutQuotes(Name, Integer.toString(Value));
    }
    
    public void Write(String Name, double Value) throws Exception
    {
       WriteStringValueWithoutQuotes(Name, Double.toString(Value));
    }
    
    public void Write(String Name, float Value) throws Exception
    {
       WriteStringValueWithoutQuotes(Name, Float.toString(Value));
    }
    
    /**
     * Uses name(), the declared constant name, so an enum overriding toString still writes its
     * constant name here; the Enum[] form uses toString instead.
     */
    public void Write(String Name, Enum Value) throws Exception
    {
       WriteStringValueWithQuotes(Name, Value.name());
    }
    
    /**
     * A null colour becomes the quoted text null, because the literal goes through the same
     * quoting as any other string; the catch only rethrows.
     */
    public void Write(String Name, Color Value) throws Exception
    {
        try
        {
            String RGBAString = "null";
            if (Value != null)
            {
                RGBAString = GetRGBAString(Value);
            }
            
            WriteStringValueWithQuotes(Name, RGBAString);
       }
        catch (Exception e)
        {
            throw e;
        }        
    }   
   
   /**
    * Same null handling as the colour form: a null date is written as the quoted text null.
    */
   public void Write(String Name, LocalDateTime Value) throws Exception
   {       
       try
       {
           String TheString = "null";
            
           if (Value != null)
           {
               TheString = TheDateTimeFormatter.format(Value);    
           }
           
           WriteStringValueWithQuotes(Name, TheString);
           
       }
       catch (Exception e)
       {
           throw e;
       }        
   }  
    
    //Array
    public void Write(String Name, boolean[] Values) throws Exception 
    {     
       String Temp;
       
       // Builds the whole array as one string, e.g. {true,false} gives [true,false] and an empty
       // array gives [], then writes it as a single named value on one line.
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                                  
           Temp = Temp + Boolean.toString(Values[i]);         
       }      
     
       Temp += "]";  
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //Array
    public void Write(String Name, double[] Values) throws Exception
    {
        // Writes straight to the stream instead of building a string, repeating the comma, line
        // break, indent and key steps of WriteStringValueWithoutQuotes(Name, Value) but without
        // its newline escaping or UTF-8 encoding; a change to that framing has to be made here and
        // in the double[][] form as well.
        if (WroteSomething)
        {
            TheDataStream.writeBytes(",");
        }
        
        TheDataStream.writeBytes("\r\n");
        WriteTabs();
        
        TheDataStream.writeBytes("\"" + Name + "\":");
        
        TheDataStream.writeBytes("[");
        
        // Commas go only between elements, so {1.5,2.0} gives [1.5,2.0] and an empty array gives
        // [].
        for (int i = 0; i < Values.length; i++)
        {
            if (i != 0)
            {
                TheDataStream.writeBytes(",");    
            }
                        
            TheDataStream.writeBytes(Double.toString(Values[i]));                                 
        }
        
        TheDataStream.writeBytes("]");
        
        // Set by hand because WriteStringValueWithoutQuotes is bypassed; without it the next entry
        // would get no comma.
        WroteSomething = true;
        LastOperation = OPERATION.WRITE_VALUE;
    }
   
    //Array
    public void Write(String Name, int[] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                                   
           Temp = Temp + Integer.toString(Values[i]);         
       }      
     
       Temp += "]";       
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //Array
    public void Write(String Name, long[] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                                   
           Temp = Temp + Long.toString(Values[i]);         
       }      
     
       Temp += "]";       
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //Array
    public void Write(String Name, String[] Values) throws Exception 
    {     
       // Each element is only wrapped in quotes; a null element concatenates as the quoted text
       // null.
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           Temp = Temp + "\"" + Values[i] + "\""; 
                                  
           
       }      
     
       Temp += "]";        
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //Array
    public void Write(String Name, Color[] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           // Each element goes through GetRGBAString, so none may be null, and is then quoted,
           // giving e.g. ["rgba(0,0,0,255)"].
           String RGBAString = GetRGBAString(Values[i]);
          
           Temp = Temp + "\"" + RGBAString + "\""; 
                                  
           
       }      
     
       Temp += "]";        
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //Array
    public void Write(String Name, GregorianCalendar[] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           // Each calendar is written as its toString text with every double quote escaped as \",
           // so the element stays one JSON string; a null element gives the text null through
           // String.valueOf.
           Temp = Temp + "\"" + String.valueOf(Values[i]).replace("\"", "\\\"") + "\""; 
                                  
           
       }      
     
       Temp += "]";        
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //Array
    public void Write(String Name, Enum[] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           // Concatenation calls toString, not name() as the single Enum write does, so the two
           // differ only for enums that override toString.
           Temp = Temp + "\"" + Values[i] + "\""; 
                                  
           
       }      
     
       Temp += "]";        
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //2D Array
    public void Write(String Name, byte[][] Values) throws Exception 
    {     
       String Temp;
       
       // Nested arrays: {{1,2},{3}} gives [[1,2],[3]]; rows may differ in length and an empty row
       // gives [].
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           Temp = Temp + "[";  
           
           for (int j = 0; j < Values[i].length; j++)
           {
               if (j != 0) Temp += ","; 
                       
               Temp = Temp + Byte.toString(Values[i][j]);                
           }
           
           Temp = Temp + "]";                           
       }      
     
       Temp += "]";       
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
   
    //2D Array
    public void Write(String Name, int[][] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           Temp = Temp + "[";  
           
           for (int j = 0; j < Values[i].length; j++)
           {
               if (j != 0) Temp += ","; 
                       
               Temp = Temp + Integer.toString(Values[i][j]);                
           }
           
           Temp = Temp + "]";                           
       }      
     
       Temp += "]";       
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //2D Array
    public void Write(String Name, short[][] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           Temp = Temp + "[";  
           
           for (int j = 0; j < Values[i].length; j++)
           {
               if (j != 0) Temp += ","; 
                       
               Temp = Temp + Short.toString(Values[i][j]);                
           }
           
           Temp = Temp + "]";                           
       }      
     
       Temp += "]";       
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }
    
    //2D Array
    public void Write(String Name, float[][] Values) throws Exception 
    {     
       String Temp;
       
       Temp = "[";  
       
       for (int i = 0; i < Values.length; i++)
       {
           if (i != 0) Temp += ","; 
                       
           Temp = Temp + "[";  
           
           for (int j = 0; j < Values[i].length; j++)
           {
               if (j != 0) Temp += ","; 
                       
               Temp = Temp + Float.toString(Values[i][j]);                
           }
           
           Temp = Temp + "]";                           
       }      
     
       Temp += "]";       
       
       WriteStringValueWithoutQuotes(Name, Temp);
    }

    //2D Array
    public void Write(String Name, double[][] Values) throws Exception 
    {     
        // Streams the nested arrays directly with the same hand-copied framing as the double[]
        // form, all on one line, e.g. [[1.0],[2.0,3.0]].
        if (WroteSomething)
        {
            TheDataStream.writeBytes(",");
        }
        
        TheDataStream.writeBytes("\r\n");
        WriteTabs();
        
        TheDataStream.writeBytes("\"" + Name + "\":");
        
        TheDataStream.writeBytes("[");
        
        for (int i = 0; i < Values.length; i++)
        {
            if (i != 0)
            {
                TheDataStream.writeBytes(",");    
            }
            
            TheDataStream.writeBytes("[");
            
            for (int j = 0; j < Values[i].length; j++)
            {
                if (j != 0)
                {
                    TheDataStream.writeBytes(",");    
                }
                               
                TheDataStream.writeBytes(Double.toString(Values[i][j]));   
            }
            
            TheDataStream.writeBytes("]");                                    
        }
        
        TheDataStream.writeBytes("]");
        
        WroteSomething = true;
        LastOperation = OPERATION.WRITE_VALUE;
    }
        
    public void WriteStringValueWithQuotes(String Name, String Value) throws Exception
    {
        // A null Value is the one case in which a named write produces no output and leaves
        // WroteSomething and LastOperation as they were.
        if (Value != null)
        {
           if ((Value.length() == 0) || (Value.charAt(0) != '"'))
           {
              Value = "\"" + Value + "\"";
           }
        
           WriteStringValueWithoutQuotes(Name, Value);
        }
    }

    /**
     * Each named entry starts a new line at the current indent: a comma first if the container
     * already has an entry, then CRLF, tabs, the quoted key and a colon, then the value text as
     * given. Name is not escaped. At Level 1 after one entry, Write("n", 1) emits a comma, CRLF,
     * one tab and "n":1.
     */
    public void WriteStringValueWithoutQuotes(String Name, String Value) throws Exception
    {
        if (WroteSomething)
        {
            TheDataStream.writeBytes(",");
        }
        
        TheDataStream.writeBytes("\r\n");
        WriteTabs();
        
        TheDataStream.writeBytes("\"" + Name + "\":");
        
        
        // replace changes every newline at once, so the body runs a single time; each line break
        // becomes a backslash followed by n, keeping the entry on one line.
        while (Value.indexOf("\n") != -1)
        {
            Value = Value.replace("\n", "\\n");
        }
        
        
        // Unlike the key, the value is encoded as UTF-8, so non-ASCII text keeps all its
        // characters.
        TheDataStream.write(Value.getBytes(StandardCharsets.UTF_8));
        
        WroteSomething = true;
        LastOperation = OPERATION.WRITE_VALUE;
    }
         
    /**
     * Unnamed form, for an object that is an array element or the top-level value.
     */
    public void OpenObject() throws Exception
    {
        OpenObject(null);
    }
    
    public void OpenObject(String Name) throws Exception
    {
        if (WroteSomething)
        {
           TheDataStream.writeBytes(",");
        }
        
        // A line break comes before the brace after any earlier entry or straight after an opening
        // bracket, so the first child of a container starts on a new line; only the first token of
        // a run stays on the first line.
        if (WroteSomething || (LastOperation == OPERATION.OPEN_ARRAY) || (LastOperation ==  OPERATION.OPEN_OBJECT)) 
        {
            TheDataStream.writeBytes("\r\n");
            WriteTabs();
        }
        
        if (Name != null)
        {
            TheDataStream.writeBytes("\"" + Name + "\":");
        }
        
        TheDataStream.writeBytes("{");
        
        // Cleared so the first child gets no comma; Level rises only after the key and brace are
        // written, so they sit at the parent's indent.
        WroteSomething = false;
        Level++;
        LastOperation = OPERATION.OPEN_OBJECT;
    }
    
    public void CloseObject() throws Exception
    {
        // Decremented before indenting so the closing brace lines up with the line that opened the
        // object.
        Level--;
        
        // No line break directly after an open, so an empty object is written as {}; after any
        // content the brace goes on its own line. From the start of a run, OpenObject(),
        // Write("n", 1), CloseObject() gives {, CRLF, tab, "n":1, CRLF, }.
        if ((LastOperation == OPERATION.CLOSE_ARRAY) || (LastOperation == OPERATION.CLOSE_OBJECT) || (LastOperation == OPERATION.WRITE_VALUE))
        {
            TheDataStream.writeBytes("\r\n");
            WriteTabs();
        }
             
        TheDataStream.writeBytes("}");
        
        // Marks the closed object as an entry of its parent, so a following sibling gets a comma.
        WroteSomething = true;
        LastOperation = OPERATION.CLOSE_OBJECT;
    }
    
    //Name can be null, indicating we're inside an array
    public void WriteObject(String Name, STBase TheObject) throws Exception
    {
        Write(Name, TheObject);
    }
    
    public void Write(String Name, STBase TheObject) throws Exception
    {
        // A null object writes nothing; otherwise the object writes its own members through this
        // writer between the braces, with Name null when it is an array element.
        if (TheObject != null)
        {
            OpenObject(Name);
            TheObject.WriteProperties(this);  
            CloseObject();
        }               
    }
    
    //Name can be null, indicating we're inside another array
    public void OpenArray() throws Exception
    {
        OpenArray(null);
    }
    
    public void OpenArray(String Name) throws Exception
    {
         if (WroteSomething)
         {
            TheDataStream.writeBytes(",");  
         }
        
         if (WroteSomething || (LastOperation == OPERATION.OPEN_ARRAY) || (LastOperation == OPERATION.OPEN_OBJECT)) 
         {
            TheDataStream.writeBytes("\r\n");
            WriteTabs();
         }
          
         if (Name != null)
         {
             TheDataStream.writeBytes("\"" + Name + "\":");
         }
        
         TheDataStream.writeBytes("[");
        
         WroteSomething = false;
         Level++;
         LastOperation = OPERATION.OPEN_ARRAY;
    }
    
    public void CloseArray() throws Exception
    {
         Level--;
        
        // Unlike CloseObject, a value write does not trigger a line break here, so arrays of
        // scalars end on the same line as their last element, while arrays of objects or arrays
        // close on a new line.
        if ((LastOperation == OPERATION.CLOSE_ARRAY) || (LastOperation == OPERATION.CLOSE_OBJECT))
        {
            TheDataStream.writeBytes("\r\n");
            WriteTabs();
        }        
         
        TheDataStream.writeBytes("]");
        
        WroteSomething = true;
        LastOperation = OPERATION.CLOSE_ARRAY;
    }        
}
