package com.ZalviVik.Base;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * An STIO object is a base class for input and output processes.  It comes
 * with path management and connection management support.
 */
public class STIO extends STProcess
{
  /**
   * MODE defines UNKNOWN, LOAD and SAVE modes.
   * <p>
   */
  public enum MODE
  {
    UNKNOWN, LOAD, SAVE,
  }

  /**
   * TYPE defines this IO process as FILE, URL or QUERY.
   * <p>
   */
  public enum TYPE
  {
    FILE, URL, QUERY,
  }

  // The user controlled features
  private MODE Mode = MODE.LOAD;
  private String ThePath = null;


  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);
    if (ThePath != null)
    {
      // The path is stored under the key "TheFilePath", and SetProperties and the JSON methods use
      // the same key.
      TheSettings.Add(STIO.class, "TheFilePath", ThePath);
    }
    // LOAD is the default, so it is not written. A reader that finds no entry falls back to its
    // current Mode.
    if (Mode != MODE.LOAD)
    {
      TheSettings.Add(STIO.class, "Mode", Mode.name());
    }
  }


  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
    ThePath = TheSettings.Get(STIO.class, "TheFilePath", ThePath);
    // valueOf throws when the stored text is not a MODE name.
    Mode = MODE.valueOf(TheSettings.Get(STIO.class, "Mode", Mode.name()));
  }


  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STIO");
    if (ThePath != null)
    {
      TheWriter.Write("TheFilePath", ThePath);
    }
    if (Mode != MODE.LOAD)
    {
      TheWriter.Write("Mode", Mode.name());
    }
    TheWriter.CloseObject();
  }


  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STIO");
    if (MyNode != null)
    {
      ThePath = MyNode.Get("TheFilePath", ThePath);
      Mode = MODE.valueOf(MyNode.Get("Mode", Mode.name()));
    }
  }


  @Override
  public Class[] GetInputClasses(int Index) throws Exception
  {
    return new Class[]
    {
      STBase.class
    };
  }

  @Override
  public int GetNumInputs()
  {
    int Result = 0;
    // A SAVE process takes one input and produces no output. Any other mode takes no input and
    // produces one output.
    if (Mode == MODE.SAVE)
    {
      Result = 1;
    }
    return Result;
  }

  @Override
  public Class[] GetOutputClasses(int Index) throws Exception
  {
    return new Class[]
    {
      STBase.class
    };
  }

  @Override
  public int GetNumOutputs()
  {
    int Result = 0;
    if (Mode != MODE.SAVE)
    {
      Result = 1;
    }
    return Result;
  }

  /**
   * Answer true if the object can supply a FileSaveDialog to get a save path.
   * <p>
   * @return True if the object can supply a FileSaveDialog to get a save path.
   * <p>
   */
  @STExtensionFunction(ReturnName = "HasSaveDialogFlag", Parameters = "", Default = "false")
  public boolean HasSaveDialog()
  {
    return false;
  }

  /**
   * Answer true if the object can supply a FileLoadDialog to get a load path.
   * <p>
   * @return True if the object can supply a FileLoadDialog to get a load path.
   * <p>
   */
  @STExtensionFunction(ReturnName = "HasLoadDialogFlag", Parameters = "", Default = "false")
  public boolean HasLoadDialog()
  {
    return false;
  }

  /**
   * Check whether a connection to the resource supported by this can be made, depending on
   * the settings of ThePath and Mode.  It reports success in Result.
   * <p>
   * @return True if the connection can be opened
   * <p>
   * @throws Exception Indicates that the connection could not be checked
   */
  public final boolean CheckConnection() throws Exception
  {
    boolean Result = false;

    // GetType returns null when ThePath is null, so this switch throws a NullPointerException
    // instead of returning false.
    switch (GetType())
    {
      case FILE:
        File TheFile = new File(GetPath());
        switch (GetMode())
        {
          case LOAD:
            if (TheFile.canRead() == true)
            {
              Result = true;
            }
            break;
          case SAVE:
            if (TheFile.canWrite() == true)
            {
              Result = true;
            }
            break;
          // UNKNOWN mode is reported as connectable without any check on the file.
          default:
            Result = true;
            break;
        }
        break;
      case URL:
        // URL and QUERY are reported as reachable without opening a connection.
        Result = true;
        break;
      case QUERY:
        Result = true;
        break;
      default:
        break;
    }
    return Result;
  }

  /**
   * Get the path of this IO object
   * <p>
   * @return String that defines the path for this IO object
   * <p>
   * @throws Exception Indicates a problem with this IO object
   */
  public final String GetPath() throws Exception
  {
    return ThePath;
  }

  /**
   * Set the path of this IO object
   * <p>
   * @param New A String that defines the New path
   * <p>
   * @throws Exception Indicates a problem with this IO object
   */
  public void SetPath(String New) throws Exception
  {
    ThePath = New;
  }

  /**
   * Check to see if the path exists and report the result.
   * <p>
   * @return True if the path exists
   * <p>
   * @throws Exception Indicates a problem
   */
  public boolean PathExists() throws Exception
  {
    boolean Result = true;

    if (GetType() == TYPE.FILE)
    {
      File TheFile = new File(ThePath);
      if (!TheFile.exists())
      {
        Result = false;
      }
    }
    return Result;
  }

  /**
   * Answer the type (FILE or URL) of this IO object
   * <p>
   * @return This IO type
   */
  public TYPE GetType()
  {
    TYPE Result = null;
    if (ThePath != null)
    {
      Result = TYPE.FILE;
      // Any path that starts with "http", including "https", counts as a URL. Every other non-null
      // path counts as a file. QUERY is never produced here.
      if (ThePath.startsWith("http") == true)
      {
        Result = TYPE.URL;
      }
    }
    return Result;
  }

  /**
   * Get the length of the content at the path of this object.  For a URL this is the number of characters read.
   * <p>
   * @return A long with the length of this path
   * <p>
   * @throws Exception Indicates a problem with the given path
   */
  public long GetLength() throws Exception
  {
    long Result = 0;

    switch (GetType())
    {
      case FILE:
        File TheFile = new File(ThePath);
        Result = TheFile.length();
        break;
      case URL:
        // The length of a URL is found by reading the whole resource and counting its bytes. For
        // example, 2500 bytes are read as 1000, 1000 and 500.
        URL TheFile1 = new URL(ThePath);
        InputStream TheStream = TheFile1.openStream();
        InputStream in = TheStream;

        byte[] Temp = new byte[1000];
        int LengthRead = in.read(Temp);

        while (LengthRead > 0)
        {
          Result = Result + LengthRead;
          LengthRead = in.read(Temp);
        }
        in.close();
        break;
      default:
        break;
    }
    return Result;
  }

  /**
   * Get an InputStream of this path.  If the path is a file, the inputStream reflects the content of the file.  If it is
   * a web page, the inputStream reflects the content of the web page.
   * <p>
   * @return InputStream for this path object
   * <p>
   * @throws Exception Indicates a problem with the given path
   */
  public InputStream GetInputStream() throws Exception
  {
    InputStream Result = null;

    switch (GetType())
    {
      case FILE:
        File TheFile = new File(ThePath);
        // The caller owns the returned stream and must close it. A null path makes the switch
        // throw.
        Result = new FileInputStream(TheFile);
        break;
      case URL:
        URL TheFile1 = new URL(ThePath);
        Result = TheFile1.openStream();
        break;
      default:
        break;
    }
    return Result;
  }

  /**
   * Get an OutputStream of this path.  Only file paths are supported.
   * <p>
   * @return OutputStream for this path object, or null if the path is not a file
   * <p>
   * @throws Exception Indicates a problem with the given path
   */
  public OutputStream GetOutputStream() throws Exception
  {
    OutputStream TheStream = null;

    switch (GetType())
    {
      case FILE:
        File TheFile = new File(ThePath);
        // Opening the stream creates or truncates the file at once.
        TheStream = new FileOutputStream(TheFile);
        break;
      default:
        break;
    }
    return TheStream;
  }

  /**
   * Get the MODE this object is in, i.e. LOAD or SAVE
   * <p>
   * @return The MODE this object is in, i.e. LOAD or SAVE
   */
  public final MODE GetMode()
  {
    return Mode;
  }

  /**
   * Set this IO object to operate in NewMode.
   * <p>
   * @param NewMode The MODE to set this IO object to operate in.
   */
  public void SetMode(MODE NewMode)
  {
    Mode = NewMode;
    // The following are the default number of inputs and outputs
    SetNumInputs(GetMaxInputs());
    SetNumOutputs(GetMaxOutputs());
  }

}
