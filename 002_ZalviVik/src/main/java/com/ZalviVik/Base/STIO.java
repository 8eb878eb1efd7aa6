/*
 * Describes one path that is either read from (LOAD) or written to (SAVE), as a process with
 * ports. GetType works out the kind of path from the path string itself: a path starting with
 * "http" is a URL, any other non-null path is a file, and null gives no type. Mode sets the ports:
 * SAVE takes one input and gives no output, while LOAD or UNKNOWN gives one output and takes no
 * input. Path and mode are kept through both settings and JSON, and mode is left out when it is
 * LOAD. Each stream call opens a new stream, which the caller owns and must close.
 */
package com.ZalviVik.Base;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

public class STIO extends STProcess
{
   public enum MODE { UNKNOWN, LOAD, SAVE }

   public enum TYPE { FILE, URL, QUERY }

   /**
    * On a fresh object this stays LOAD whenever no "Mode" entry is stored, because the reader
    * falls back to the current name.
    */
   private MODE Mode = MODE.LOAD;
   private String ThePath = null;

   //=========================================================================
   //    PROPERTY METHODS
   //=========================================================================

   public void GetProperties(STProperties TheSettings)throws Exception
   {
      super.GetProperties(TheSettings);

      if ( ThePath != null )
      {
         TheSettings.Add(STIO.class,"TheFilePath",ThePath);
      }
      if ( Mode != MODE.LOAD )
      {
         TheSettings.Add(STIO.class,"Mode",Mode.name());
      }
   }

   public void SetProperties(STProperties TheSettings)throws Exception
   {
      super.SetProperties(TheSettings);

      ThePath = TheSettings.Get(STIO.class,"TheFilePath",ThePath);
      // MODE.valueOf throws IllegalArgumentException if the stored text is not a constant name;
      // for example, "SAVE" works but "save" does not.
      Mode = MODE.valueOf(TheSettings.Get(STIO.class,"Mode",Mode.name()));
   }

   public void WriteProperties(STJSONWriter TheWriter)throws Exception
   {
      super.WriteProperties(TheWriter);

      TheWriter.OpenObject("STIO");
      if ( ThePath != null )
      {
         TheWriter.Write("TheFilePath",ThePath);
      }
      if ( Mode != MODE.LOAD )
      {
         TheWriter.Write("Mode",Mode.name());
      }
      TheWriter.CloseObject();
   }

   public void ReadProperties(STJSONReaderNode ParentNode)throws Exception
   {
      super.ReadProperties(ParentNode);

      // If there is no "STIO" child node, the current path and mode stay as they are.
      STJSONReaderNode MyNode = ParentNode.GetChildNode("STIO");
      if ( MyNode != null )
      {
         ThePath = MyNode.Get("TheFilePath",ThePath);
         Mode = MODE.valueOf(MyNode.Get("Mode",Mode.name()));
      }
   }

   public Class[] GetInputClasses(int Index) throws Exception
   {
      return new Class[] { STBase.class };
   }

   public int GetNumInputs()
   {
      int Result = 0;

      // Only SAVE needs an input: the object to be written.
      if ( Mode == MODE.SAVE )
      {
         Result = 1;
      }

      return Result;
   }

   public Class[] GetOutputClasses(int Index)throws Exception
   {
      return new Class[] { STBase.class };
   }

   public int GetNumOutputs()
   {
      int Result = 0;

      // LOAD and UNKNOWN both give the single output that holds the loaded data.
      if ( Mode != MODE.SAVE )
      {
         Result = 1;
      }

      return Result;
   }

   @STExtensionFunction( ReturnName="HasSaveDialogFlag",Parameters="",Default="false" )
   public boolean HasSaveDialog()
   {
      boolean Result = false;

      return Result;
   }

   @STExtensionFunction( ReturnName="HasLoadDialogFlag",Parameters="",Default="false" )
   public boolean HasLoadDialog()
   {
      boolean Result = false;

      return Result;
   }

   public final boolean CheckConnection() throws Exception
   {
      boolean Result = false;

      // GetType returns null when no path is set, and a switch on a null enum throws
      // NullPointerException, so a path must be set before this call and the stream or length
      // calls.
      switch ( GetType() )
      {
         case FILE:
{
File TheFile = new File(GetPath());

switch ( GetMode() )
{
   case LOAD:
      // Check that the file can be read.
      if ( TheFile.canRead() == true )
      {
         Result = true;
      }
      break;
   case SAVE:
      // Check that the file can be written.
      if ( TheFile.canWrite() == true )
      {
         Result = true;
      }
      break;
   // UNKNOWN mode does no file check.
   default:
      Result = true;
}
}
            // A file path reports the result of the read or write check above; in any other
            // mode it is reported valid.
            break;
         case URL:
            Result = true;
            break;
         case QUERY:
// URL and query paths are not checked here at all.
Result = true;
            break;
         default:
            break;
      }

      return Result;
   }

   public final String GetPath() throws Exception
   {
      return ThePath;
   }

   public void SetPath(String New) throws Exception
   {
      ThePath = New;
   }

   public boolean PathExists() throws Exception
   {
      boolean Result = true;

      // URLs and unset paths count as existing; only files are checked on disk.
      if ( GetType() == TYPE.FILE )
      {
         File TheFile = new File(ThePath);
         if ( TheFile.exists() == false )
         {
            Result = false;
         }
      }

      return Result;
   }

   public TYPE GetType()
   {
      TYPE Result = null;

      if ( ThePath != null )
      {
         Result = TYPE.FILE;

         if ( ThePath.startsWith("http") == true )
         {
            Result = TYPE.URL;
         }
      }

      return Result;
   }

   public long GetLength() throws Exception
   {
      long Result = 0;

      switch ( GetType() )
      {
         case FILE:
{
   File TheFile = new File(ThePath);
   // File.length gives 0 for a file that does not exist.
   Result = TheFile.length();
}
            break;
         case URL:
            {
               // The URL's length is found by downloading the whole resource and counting
               // bytes.
               URL TheFile = new URL(ThePath);
InputStream TheStream = TheFile.openStream();
 InputStream in = TheStream;
  byte[] Temp = new byte[1000];
// read returns -1 at end of stream, which ends the loop; with a 1000-byte buffer, a 2500-byte
// resource adds 1000, 1000 and 500.
int LengthRead = in.read( Temp );
while ( LengthRead > 0 )
{
   Result += LengthRead;
   LengthRead = in.read( Temp );
}
in.close();
}
            break;
         default:
            break;
      }

      return Result;
   }

   public InputStream GetInputStream() throws Exception
   {
      InputStream Result = null;

      switch ( GetType() )
      {
         case FILE:
{
File TheFile = new File(ThePath);
// FileInputStream throws FileNotFoundException when the file is missing or cannot be read.
Result = new FileInputStream(TheFile);
}
            break;
         case URL:
{
URL TheFile = new URL(ThePath);
Result = TheFile.openStream();
}
            break;
         default:
            break;
      }

      return Result;
   }

   public OutputStream GetOutputStream() throws Exception
   {
      OutputStream TheStream = null;

      // Only file paths can be written; a URL path gives null.
      switch ( GetType() )
      {
         case FILE:
            {
               File TheFile = new File(ThePath);
               // FileOutputStream creates the file, or empties it if it already exists.
               TheStream = new FileOutputStream(TheFile);
            }
            break;
         default:
            break;
      }

      return TheStream;
   }

   public final MODE GetMode()
   {
      return Mode;
   }

   public void SetMode(MODE NewMode)
   {
      Mode = NewMode;

      // The port counts come from the new Mode, so they are reset only after Mode has been
      // assigned.
      SetNumInputs(GetMaxInputs());
      SetNumOutputs(GetMaxOutputs());
   }

}
