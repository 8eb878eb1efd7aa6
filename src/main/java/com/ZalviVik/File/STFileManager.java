package com.ZalviVik.File;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STClassObject;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.FileHandlers.STFileGDAL;
import com.ZalviVik.Metadata.STMetadata;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STRasterPyramidBuilder;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

@STScriptingClass
public class STFileManager
{

    
    /**
     * The threshold in bytes above which large-raster load options are offered.
     */
    private static int MAX_SIZE_FOR_LOAD_OPTION_DIALOG = 10;
    

    
    
//************************************************************************
//************************************************************************
//Pick a Handler Dialog
//************************************************************************
//************************************************************************
    private static class STFileFormatterSelectDialog extends STBaseDialog
    {
        public JComboBox FileFormatComboBox = null;

        public STFileFormatterSelectDialog(
            STFileFormatter[] TheFileFormats,
            int NumFormats)
        {
            //************************************************************
            //Create a modal dialog without an owner
            //************************************************************
            super(null, true /*modal*/, null);

            //************************************************************
            //Set the title of the dialog
            //************************************************************
            setTitle("Select a file format");

            //************************************************************
            //Dispose the dialog when it is closed
            //************************************************************
            setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

            //************************************************************
            //Prevent this form from being resized
            //************************************************************
            setResizable(false);

            //************************************************************
            //Get the content pane that can be dragged to add components so we can add our components
            //************************************************************
            getContentPane().setLayout(null);

            JLabel jLabel1 = new JLabel();
            jLabel1.setText("File Formatter:");
            getContentPane().add(jLabel1);
            jLabel1.setBounds(10, 10, 380, 20);

            //************************************************************
            //Create the completed list of the formats
            //************************************************************
            STFileFormatter[] FormatsToShow = new STFileFormatter[NumFormats];
            for(int i=0; i<NumFormats; i++)
            {
                FormatsToShow[i] = TheFileFormats[i];
            }

            //************************************************************
            //Setup the file format combo box
            //************************************************************
            FileFormatComboBox = new JComboBox();
            FileFormatComboBox.setModel(new DefaultComboBoxModel<STFileFormatter>(FormatsToShow));
            getContentPane().add(FileFormatComboBox);
            FileFormatComboBox.setBounds(80, 50, 290, 22);

            JLabel jLabel2 = new JLabel();
            jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
            jLabel2.setText("Something");
            getContentPane().add(jLabel2);

            jLabel2.setBounds(10, 50, 70, 20);

            //***********************************
            //Prepare dialog for OK and Cancel buttons
            //***********************************
            pack();
            AddOKCancelButtons(
                true, //Has OK button
                true, //Has Cancel Button
                true); //Has Help Button

            //***********************************
            //Update the bounds of this dialog to use the dimensions of the form
            //***********************************
            UpdateBounds();
        }
    }




    private static void HandleLoadFromFile(
        STFileHandler TheFile,
        boolean LocalAsynchronous,
        boolean ShowSettingsDialogs)
        throws Exception
    {
        //********************************
        //Show the load dialog if it is available
        //********************************
        boolean ShowLoadDialog = TheFile.HasLoadDialog();

        //********************************
        //If this is a raster then we may need to handle it specially
        //********************************
        if(TheFile instanceof STFileRaster)
        {
            STFileRaster TheFileRaster = (STFileRaster)TheFile;
            if(TheFileRaster.SupportsPyramidCreation() ||
                TheFileRaster.SupportsReadRasterPortion())
            {
                //*******************************
                //Create a rater object and load the raster info into the raster object
                //*******************************
                STRaster TheRasterInfo = new STRaster();
                TheFileRaster.LoadRasterInfo(TheRasterInfo);

                //********************************
                //Decide how we want to load the raster if the raster is large
                //********************************
                if(
                    (TheRasterInfo.GetSizeInBytes() > MAX_SIZE_FOR_LOAD_OPTION_DIALOG) &&
                    STApp.GetShowDialogs() &&
                    ShowSettingsDialogs)
                {
                    //********************************
                    //Assume we're loading the entire raster
                    //********************************
                    STSelectLargeRasterLoadOptionDialog.SELECT SelectedType =
                        STSelectLargeRasterLoadOptionDialog.SELECT.ENTIRE;

                    //********************************
                    //Show the user a dialog to ask how they want to load the raster if the file
                    //supports pyramid creation or partial loading
                    //********************************
                    if(TheFileRaster.SupportsPyramidCreation() ||
                        TheFileRaster.SupportsReadRasterPortion())
                    {
                        //********************************
                        //Show the select dialog
                        //********************************
                        STSelectLargeRasterLoadOptionDialog SelectDialog =
                            new STSelectLargeRasterLoadOptionDialog(
                                new java.awt.Frame(), true,
                                TheFileRaster,
                                TheRasterInfo.GetSizeInBytes());

                        SelectDialog.setVisible(true);

                        //*******************************
                        //Get the results of the dialog if the user selected an option
                        //and hit the ok button, otherwise just throw a user canceled exception
                        //*******************************
                        if(SelectDialog.GetOKPressed())
                        {
                            SelectedType = SelectDialog.GetSelectedType();
                        }
                        else
                        {
                            // Cancelling aborts the whole load. Neither the settings dialog nor
                            // Run is reached.
                            throw new STExceptionUserCanceled();
                        }
                    }

                    //***********************************
                    //Handle the load based on what the user selected
                    //***********************************
                    switch(SelectedType)
                    {
                        // Building the pyramid happens synchronously before the load. Clearing
                        // ShowLoadDialog forces the Run branch below.
                        case PYRAMID:
                            //********************************
                            //If the user wants a pyramid then create it
                            //********************************
                            STRasterPyramidBuilder TheBuilder = new STRasterPyramidBuilder();
                            TheBuilder.SetFilePath(TheFile.GetPath());
                            TheBuilder.Create();

                            //********************************
                            //Set this flag so that the settings dialog does not
                            //show up below when they select a pyramid version
                            //********************************
                            ShowLoadDialog = false;
                            break;

                        default:
                            break;

                    }
                }
            }
        }

        //******************************
        //Show the load dialog or load the data
        //******************************
        if(ShowLoadDialog && ShowSettingsDialogs)
        {
            STSettingsDialog TheDialog = TheFile.NewSettingsDialog(
                null,
                true /*Modal*/,
                true /*Show OK and Cancel Buttons*/);
            TheDialog.setVisible(true);
        }
        else
        {
            TheFile.Run(LocalAsynchronous);
        }
    }

    /**
     * Classes are compared by identity, so a subclass of a disabled handler class is not treated
     * as disabled.
     */
    private static boolean IsDisabled(STFileHandler TheFileHandler)
    {
        boolean Result = false;

        //**********************************************
        //Determine if we're not going to use this handler
        //**********************************************
        Class TheClass = TheFileHandler.getClass();
        Class[] DisabledHandlers = STPreferences.GetDisabledFileHandlers();
        if(DisabledHandlers != null)
        {
            for(int i=0; i<DisabledHandlers.length; i++)
            {
                if(DisabledHandlers[i] == TheClass)
                {
                    Result = true;
                }
            }
        }

        return Result;
    }

    /**
     * Formatter instances are compared by reference, not by equals.
     */
    private static boolean IsDisabled(STFileFormatter TheFileFormat)
    {
        boolean Result = false;

        //**********************************************
        //Determine if we're not going to use this format
        //**********************************************
        STFileFormatter[] DisabledFormats = STPreferences.GetDisabledFileFormats();
        if(DisabledFormats != null)
        {
            for(int i=0; i<DisabledFormats.length; i++)
            {
                if(DisabledFormats[i] == TheFileFormat)
                {
                    Result = true;
                }
            }
        }

        return Result;
    }



    /**********************************************************
     * Gets the file handler that can be used to handle the given file path
     * and to load objects of the given class
     * @param TheMode
     * @param TheFilePath
     * @return this function returns a file handler object if a file handler is
     * available, otherwise null.
     **********************************************************/
    public static STFileHandler GetFileHandler(
        STIO.MODE TheMode,
        String TheFilePath,
        Class TheClass)
        throws Exception
    {
        STFileHandler TheFile = null;

        //*******************************
        //We need a file path
        //*******************************
        if(TheFilePath == null)
        {
            throw new Exception("Sorry, the file path must be specified before loading or saving the file");
        }
        else
        {
            //*******************************
            //Get the format of the file
            //*******************************
            STFileFormatter TheFormat = GetFileFormat(
                TheMode,
                TheFilePath,
                TheClass);

            //*******************************
            //Get a file handling object that can handle the given format
            //*******************************
            if(TheFormat != null)
            {
                //*******************************
                //Based on the format type, create a handler object to
                //provide the loading or saving for this file path and format
                //*******************************
                TheFile = TheFormat.GetHandler();
            }

            //*******************************
            //At this point we have a file handler so initialize the handler
            //with the file path that we know will load this type of file
            //*******************************
            if(TheFile != null)
            {
                // The handler is given the original path as passed, not a lowercased one.
                TheFile.SetPath(TheFilePath);
            }
        }


        return TheFile;
    }



    public static STFileHandler[] GetHandlers(
        Class TheTargetClass,
        STIO.MODE TheMode,
        String TheFilePath,
        boolean IncludeDisabled)
        throws Exception
    {
        int NumResults = 0;
        // Results go into a fixed array of 1000 slots. More than 1000 matching handlers would
        // throw ArrayIndexOutOfBoundsException.
        STFileHandler[] Candidates = new STFileHandler[1000];

        //**************************************************************
        //Get all of the file handling objects in the app
        //**************************************************************
        STFileHandler TheFileHandler;
        STClassObject AllFileHandlerObjects = STClassObject.GetClassObjects(STFileHandler.class);
        int NumObjects = AllFileHandlerObjects.GetNumObjects();
        for(int i=0; i<NumObjects; i++)
        {
            //*******************************
            //Get a file Handler Object
            //*******************************
            TheFileHandler = (STFileHandler)AllFileHandlerObjects.GetObject(i);

            //**********************************************
            //If we're including disabled or if the file handler
            //is not disabled and if it can load or save and file
            //************************************************
            if((IncludeDisabled || (!IsDisabled(TheFileHandler))))
            {
                //**************************************
                //Set the mode on this file handler
                //**************************************
                TheFileHandler.SetMode(TheMode);
                TheFileHandler.SetPath(TheFilePath);

                //**************************************
                //Only use handlers that can produce outputs when loading
                //or take inputs when saving
                //**************************************
                if(
                    (TheMode == STIO.MODE.UNKNOWN) ||
                    ((TheMode == STIO.MODE.LOAD) && (TheFileHandler.GetNumOutputs() > 0)) ||
                    ((TheMode == STIO.MODE.SAVE) && (TheFileHandler.GetNumInputs() > 0)))
                {
                    //**************************************
                    //If we don't have a file path to match,
                    //just return the handler that can handle the class,
                    //otherwise we have to make sure that the handler
                    //can handle the particular path
                    //**************************************
                    if(TheFilePath != null)
                    {
                        //**************************************
                        //Get the format for the particular file path
                        //Format will be null if we do not have a handler
                        //for the the file type
                        //**************************************
                        STFileFormatter TheFormatter = TheFileHandler.GetFileFormatForPath(TheFilePath, TheMode);
                        if(TheFormatter != null)
                        {
                            //**************************************
                            //Compare the classes if we have a target class provided
                            //**************************************
                            if(TheTargetClass == null)
                            {
                                Candidates[NumResults++] = TheFileHandler;
                            }
                            else
                            {
                                //************************************
                                //Get the classes that the file extension
                                //can save or load
                                //************************************
                                Class[] TheClasses = null;
                                // Only input or output slot 0 is checked for class compatibility.
                                if(TheMode == STIO.MODE.SAVE)
                                {
                                    TheClasses = TheFileHandler.GetInputClasses(0);
                                }
                                else
                                {
                                    TheClasses = TheFileHandler.GetOutputClasses(0);
                                }

                                //************************************
                                //If the handler is a match then add the handler
                                //to the list of found handlers
                                //************************************
                                if(TheClasses != null)
                                {
                                    boolean ClassesMatch = false;
                                    if(TheTargetClass == null)
                                    {
                                        ClassesMatch = true;
                                    }
                                    else
                                    {
                                        // When loading, the handler's output must be the target
                                        // class or a subclass of it. When saving, the target
                                        // object must be assignable to the handler's input class.
                                        // The loop stops at the first match.
                                        for(int j=0; (j<TheClasses.length) && (!ClassesMatch); j++)
                                        {
                                            if(TheMode == STIO.MODE.LOAD)
                                            {
                                                if(TheTargetClass.isAssignableFrom(TheClasses[j]))
                                                {
                                                    ClassesMatch = true;
                                                }
                                            }
                                            else
                                            {
                                                if(TheClasses[j].isAssignableFrom(TheTargetClass))
                                                {
                                                    ClassesMatch = true;
                                                }
                                            }
                                        }
                                    }

                                    if(ClassesMatch)
                                    {
                                        Candidates[NumResults++] = TheFileHandler;
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        //**************************************
                        //Use the handler if it has formats for the target class
                        //**************************************
                        STFileFormatter[] TheFormatters = TheFileHandler.GetFileFormats(TheTargetClass);
                        if(TheFormatters != null)
                        {
                            Candidates[NumResults++] = TheFileHandler;
                        }
                    }
                }
            }
        }

        //**************************************************
        //Build the new list of handlers with non-disabled filehandlers
        //**************************************************
        STFileHandler[] Result = new STFileHandler[NumResults];
        for(int i=0; i<NumResults; i++)
        {
            Result[i] = Candidates[i];
        }

        //*********************************
        //Return the results
        //**********************************
        return Result;
    }

    public static STFileFormatter[] GetFileFormatters(
        Class TheTargetClass,
        STIO.MODE TheMode,
        boolean IncludeDisabled)
        throws Exception
    {
        // The handlers are queried with a null path, so they are matched by target class alone.
        STFileFormatter[] Result = null;

        //**************************************************
        //Get all of the handlers for this target class
        //**************************************************
        STFileHandler[] TheHandlers = STFileManager.GetHandlers(TheTargetClass, TheMode, null, IncludeDisabled);
        int NumFormats = 0;
        // Formats are collected into a fixed buffer of 1000 entries before being trimmed.
        STFileFormatter[] TempFormats = new STFileFormatter[1000];

        //**************************************************
        //Get all of the possible file formats for all of the handlers
        //**************************************************
        for(int i=0; i<TheHandlers.length; i++)
        {
            //**************************************************
            //Get the formats for this handler and add them to our temporary list
            //**************************************************
            STFileFormatter[] TheFormats = TheHandlers[i].GetFileFormats(TheTargetClass);
            if(TheFormats != null)
            {
                //**************************************************
                //Add the enabled file formatters that support the mode to our temporary list
                //**************************************************
                for(int j=0; j<TheFormats.length; j++)
                {
                    if(IncludeDisabled || (!IsDisabled(TheFormats[j])))
                    {
                        // Only the LOAD and SAVE modes add formats. Any other mode always yields
                        // null.
                        if((TheMode == STIO.MODE.LOAD) && (TheFormats[j].GetSupportsLoad()))
                        {
                            TempFormats[NumFormats++] = TheFormats[j];
                        }
                        else if((TheMode == STIO.MODE.SAVE) && (TheFormats[j].GetSupportsSave()))
                        {
                            TempFormats[NumFormats++] = TheFormats[j];
                        }
                    }
                }
            }
        }

        //**************************************************
        //Build the actual return list of formats
        //**************************************************
        if(NumFormats > 0)
        {
            Result = new STFileFormatter[NumFormats];
            for(int i=0; i<NumFormats; i++)
            {
                Result[i] = TempFormats[i];
            }
        }


        return Result;
    }


    /**********************************************************
     * Returns the format object that describes the format of a file
     * @param TheFilePath
     * @return
     **********************************************************/
    public static STFileFormatter GetFileFormat(
        STIO.MODE TheMode,
        String TheFilePath,
        Class TheClass)
        throws Exception
    {
        STFileFormatter TheFormat = null;

        //*******************************
        //Get the extension
        //*******************************
        String Extension = TheFilePath;
        if(TheFilePath != null)
        {
            int Index = TheFilePath.lastIndexOf(".");
            if(Index != -1)
            {
                Extension = TheFilePath.substring(Index + 1);
            }
            Extension = Extension.toLowerCase();
        }


        //*******************************
        //See if we have a default file format for this extension
        //*******************************
        STFileFormatter[] TheFileFormats = STPreferences.GetDefaultFileFormatsForExtensions();
        // The two preference arrays are parallel: Extensions[i] maps to TheFileFormats[i]. The
        // loop does not break, so if an extension is listed twice, the last entry wins.
        String[] Extensions = STPreferences.GetFileExtensionsWithDefaultFileFormats();
        if((TheFileFormats != null) && (Extensions != null))
        {
            //********************************
            //If we have a default file format
            //then use it and skip any user questions
            //********************************
            for(int i=0; i<Extensions.length; i++)
            {
                // Extension is already lowercased, so the preference entries must also be
                // lowercase to match.
                if(Extension.equals(Extensions[i]))
                {
                    //*****************************
                    //Set the file format
                    //*****************************
                    TheFormat = TheFileFormats[i];
                }
            }
        }

        //***************************
        //Get all of the handlers that can load files for this extension
        //***************************
        STFileHandler[] TheHandlers = STFileManager.GetHandlers(TheClass, TheMode, TheFilePath, false);

        //***************************
        //Get all of the known valid format for this extension
        //(only searched when there is no default format)
        //***************************
        STFileFormatter[] TheFormatters = new STFileFormatter[TheHandlers.length];
        int NumFileFormatters = 0;
        // The loop stops at the first handler whose path match is enabled, and it is skipped
        // entirely when a default format was found above. A disabled match is set back to null so
        // that the search goes on to the next handler.
        for(int i=0; (i<TheHandlers.length) && (TheFormat == null); i++)
        {
            //***************************
            //Try to get a file formatter for this handler based on the file path
            //***************************
            TheFormat = TheHandlers[i].GetFileFormatForPath(TheFilePath, TheMode);
            if(TheFormat != null)
            {
                if(IsDisabled(TheFormat))
                {
                    TheFormat = null;
                }
                else
                {
                    TheFormatters[NumFileFormatters++] = TheFormat;
                }
            }
        }

        //***************************
        //If there is more than 1 file formatter that could load this file
        //then we need to ask the user which formatter to use.
        //***************************
        if(NumFileFormatters > 1)
        {
            //***************************
            //Show the user a list of the file formats that they can pick
            //***************************
            STFileFormatterSelectDialog TheDialog =
                new STFileFormatterSelectDialog(
                    TheFormatters,
                    NumFileFormatters);
            TheDialog.setVisible(true);
            // The dialog is modal, so setVisible returns only after it closes. The combo box still
            // holds a selection even if the user closed the dialog without pressing OK.
            TheFormat = (STFileFormatter)TheDialog.FileFormatComboBox.getSelectedItem();
        }

        //***************************
        //If the user canceled or one of the handlers is not available
        //***************************
        if((TheFormat == null) && (Extension != null))
        {
            if(Extension.equalsIgnoreCase("xls") ||
                Extension.equalsIgnoreCase("xlsx") ||
                Extension.equalsIgnoreCase("xlsm"))
            {
                throw new Exception(
                    "Sorry, BlueSpray cannot load Excel files directly.  "+
                        "Open the file in Excel and save it as a tab-delimited text file ('.txt') "+
                        "and then you can load it into BlueSpray");
            }
            else if(Extension.equalsIgnoreCase("gz") ||
                Extension.equalsIgnoreCase("tar") ||
                Extension.equalsIgnoreCase("zip"))
            {
                throw new Exception("This file will need to be decompressed.  Please select 'Decompress' from the 'Tools' menu");
            }
            else if(Extension.equalsIgnoreCase("sid"))
            {
                throw new Exception("Sorry, BlueSpray does not support MrSID files directly. ");
            }
            else
            {
                throw new Exception("Sorry, the file "+TheFilePath+" is either not supported or has an error.");
            }
        }


        return TheFormat;
    }

    /**********************************************************
     * This function loads the given STBase using the given
     * file handler process.
     * @throws Exception
     **********************************************************/
    public static void LoadFromFile(
        STProcess TheProcess,
        STBase TheObject,
        boolean ShowSettingsDialogs,
        boolean LocalAsynchronous)
        throws Exception
    {
        if(TheProcess instanceof STFileHandler)
        {
            // The STContent cast throws ClassCastException if the object is an STBase that is not
            // STContent.
            STFileHandler TheFile = (STFileHandler)TheProcess;
            // The progress dialog follows the same flag that controls the settings dialogs.
            TheFile.SetProgressDialogEnabled(ShowSettingsDialogs);
            TheFile.SetMode(STIO.MODE.LOAD);
            TheFile.SetOutput(0, (STContent)TheObject);
            HandleLoadFromFile(TheFile, LocalAsynchronous, ShowSettingsDialogs);
        }
        else
        {
            throw new Exception("Sorry, trying to load from a " + TheProcess.GetShortClassName() + " which is not a File object");
        }
    }

    public static void LoadFromFile(
        String FilePath,
        STBase TheObject,
        boolean ShowSettingsDialogs,
        boolean LocalAsynchronous)
        throws Exception
    {
        if(TheObject != null)
        {
            //********************************
            //Get a file handler for this file handling from this path
            //********************************
            STFileHandler TheFile = GetFileHandler(STIO.MODE.LOAD, FilePath, TheObject.getClass());

            //********************************
            //If the file does not have a name then get the name of the file and set it
            //********************************
            if((TheObject.GetName() == null) || (TheObject.GetName().equals("")))
            {
                String FileName = STFileUtil.GetFileNameFromPath(FilePath, false);
                TheObject.SetName(FileName);
            }

            //********************************
            //Handle the load
            //********************************
            LoadFromFile(TheFile, TheObject,
                ShowSettingsDialogs, LocalAsynchronous);
        }
        else
        {
            throw new Exception("Sorry, the object you are trying to load has not been allocated");
        }
    }

    @STScriptingFunction(
        ReturnName="",
        Parameters="FilePath,TheObject,ShowSettingsDialogs")
    public static void LoadFromFile(
        String FilePath,
        STBase TheObject,
        boolean ShowSettingsDialogs)
        throws Exception
    {
        LoadFromFile(FilePath, TheObject, ShowSettingsDialogs, false);
    }

    @STScriptingFunction(
        ReturnName="",
        Parameters="FilePath,TheObject")
    public static void LoadFromFile(
        String FilePath,
        STBase TheObject)
        throws Exception
    {
        // Script calls default to no dialogs and a synchronous run.
        LoadFromFile(FilePath, TheObject, false, false);
    }






    public static void LoadFromFileIntoContainer(
        String FilePath,
        STContent TheContainer,
        boolean LocalAsynchronous,
        boolean ShowSettingsDialogs)
        throws Exception
    {
        //********************************
        //Get a file handler for this file handling from this path
        //********************************
        STFileHandler TheFile = GetFileHandler(STIO.MODE.LOAD, FilePath, null);

        //********************************
        //Handle the load
        //********************************
        LoadFromFileIntoContainer(
            TheFile, TheContainer,
            LocalAsynchronous, ShowSettingsDialogs);
    }

    public static void LoadFromFileIntoContainer(
        STFileHandler TheFile,
        STContent TheHost,
        boolean LocalAsynchronous,
        boolean ShowSettingsDialogs)
        throws Exception
    {
        LoadFromFileIntoContainer(
            TheFile, TheHost, null, LocalAsynchronous, ShowSettingsDialogs);
    }


    public static void LoadFromFileIntoContainer(
        STFileHandler TheFile,
        STContent TheHost,
        STContent TheContainer,
        boolean LocalAsynchronous,
        boolean ShowSettingsDialogs)
        throws Exception
    {
        // A null handler makes this method return silently without loading anything.
        if(TheFile != null)
        {
            //************************************
            //Get the file path from the file handler
            //************************************
            String TheFilePath = TheFile.GetPath();

            //************************************
            //Set the handler up to load into the host and run the load
            //************************************
            TheFile.SetMode(STIO.MODE.LOAD);
            // The host receives output 0 under the file's base name. The optional container is
            // also set as output 0 and renamed to that same base name.
            TheFile.SetOutputHost(0, TheHost, STFileUtil.GetFileNameFromPath(TheFilePath, false));
            if(TheContainer != null)
            {
                TheFile.SetOutput(0, TheContainer);
                String FileName = STFileUtil.GetFileNameFromPath(TheFilePath, false);
                TheContainer.SetName(FileName);
            }
            HandleLoadFromFile(
                TheFile,
                LocalAsynchronous, ShowSettingsDialogs);
        }
    }




    /**********************************************************
     * This function loads information about a file without fully loading
     * the file. This is the information normally displayed in the file
     * information dialog box.
     * @param FilePath
     * @return
     **********************************************************/
    public static String LoadInformationFromFile(
        String FilePath)
        throws Exception
    {
        String Result = null;

        //*******************************
        //Get a file handler
        //*******************************
        STFileHandler TheFile = GetFileHandler(STIO.MODE.LOAD, FilePath, null);

        //*******************************
        //Load the information if possible
        //*******************************
        if(TheFile != null)
        {
            Result = TheFile.LoadInformationFromFile();
        }


        //*******************************
        //Return the result
        //*******************************
        return Result;
    }


    /**********************************************************
     * This function returns the reference system that describes
     * the projection of the file.
     * @param FilePath
     * @return
     **********************************************************/
    public static STSRS LoadRefSystemFromFile(
        String FilePath)
        throws Exception
    {
        //*******************************
        //Get a file handler
        //*******************************
        STFileHandler TheFile = GetFileHandler(STIO.MODE.LOAD, FilePath, null);

        //*******************************
        //Load the information if possible
        //*******************************
        STSRS Result = TheFile.LoadRefSystemFromFile();

        //*******************************
        //Return the result
        //*******************************
        return Result;
    }








    /**********************************************************
     * Saves the given STBase using the given file handler.
     * @param TheFileHandler
     * @param TheObject
     * @throws Exception
     **********************************************************/
    public static void SaveToFile(
            STProcess TheFileHandler,
            STBase TheObject,
            boolean ShowDialogs,
            boolean LocalAsynchronous,
            STProgressDialog ParentProgressDailog)
        throws Exception
    {
        //****************************************
        //Set the progress dialog on the file handler if it is provided
        //****************************************
        if(ParentProgressDailog != null)
        {
            TheFileHandler.SetProgressDialog(ParentProgressDailog);
        }

        //****************************************
        //Only STFileHandler processes are supported
        //****************************************
        if(TheFileHandler instanceof STFileHandler)
        {
            STFileHandler TheFile = (STFileHandler)TheFileHandler;
            TheFile.SetProgressDialogEnabled(ShowDialogs);

            //*******************************
            //If we have a STRaster then we need to follow some special rules
            //for saving STRasters
            //*******************************
            if(TheObject instanceof STRaster)
            {
                STRaster TheRaster = (STRaster)TheObject;
                //****************************************
                //If we don't have a valid raster then there is no way that we can
                //save a raster to a file, so throw an exception
                //****************************************
                if(TheRaster == null)
                {
                    throw new Exception("Sorry, the raster must be allocated");
                }

                //****************************************
                //Save the raster if the handler is a raster file handler
                //****************************************
                if(TheFile != null)
                {
                    if(TheFile instanceof STFileRaster)
                    {
                        STFileRaster TheFileRaster = (STFileRaster)TheFile;
                        TheFileRaster.SetProgressDialogEnabled(ShowDialogs);
                        TheFileRaster.SaveRasterToFile(TheRaster, ShowDialogs);
                    }
                }
            }
            else
            {
                //****************************************
                //If we are saving a layer then we need to update the metadata object
                //before we save to the metadata source
                //****************************************
                if(TheObject instanceof STLayer)
                {
                    STLayer TheLayer = (STLayer)TheObject;

                    //*****************************************
                    //Get the metadata object and ask the metadata source
                    //to save to the currently set source path
                    //*****************************************
                    STMetadata TheMetadata = TheLayer.GetMetadata();
                    if(TheMetadata != null)
                    {
                        TheMetadata.SaveToSource(TheFileHandler);
                    }
                }

                TheFile.SetMode(STIO.MODE.SAVE);
                TheFile.SetInput(0, (STContent)TheObject);
                // The save dialog branch does not call Run here. The settings dialog is given the
                // handler.
                if((TheFile.HasSaveDialog()) && (ShowDialogs))
                {
                    STSettingsDialog TheDialog = TheFile.NewSettingsDialog(
                        null,
                        true /*Modal*/,
                        true /*Show OK and Cancel Buttons*/);
                    TheDialog.setVisible(true);
                }
                else
                {
                    TheFile.Run(LocalAsynchronous);
                }
            }
        }
        else
        {
            throw new Exception("Not supported yet");
        }
    }

    public static void SaveToFile(
        STProcess TheFileHandler,
        STBase TheObject,
        boolean ShowDialogs,
        boolean LocalAsynchronous)
        throws Exception
    {
        SaveToFile(TheFileHandler, TheObject, ShowDialogs, LocalAsynchronous, null);
    }


    public static void SaveToFile(
        String FilePath,
        STBase TheObject,
        boolean ShowDialogs,
        boolean LocalAsyncronous,
        STProgressDialog ParentProgressDailog)
        throws Exception
    {
        STFileHandler TheFile = null;

        //****************************************
        //If we don't have a valid object then there is no way that we can
        //save an object to a file, so throw an exception
        //****************************************
        if(TheObject != null)
        {
            //****************************************
            //Get a handler and set the handler for this path
            //tell the handler that we're saving to this path
            //****************************************
            TheFile = GetFileHandler(STIO.MODE.SAVE, FilePath, TheObject.getClass());
            if(TheFile != null)
            {
                SaveToFile(TheFile, TheObject, ShowDialogs, LocalAsyncronous, ParentProgressDailog);
            }
            else
            {
                // This branch is reached only if the handler lookup returns null without throwing.
                String Extension = STFileUtil.GetFileExtension(FilePath);
                throw new Exception("Sorry, we don't have a file hander for files with the "+Extension+" extension.  Please try another extension.");
            }
        }
        else
        {
            throw new Exception("Sorry, the object being saved is null.");
        }
    }

    public static void SaveToFile(
        String FilePath,
        STBase TheObject,
        boolean ShowDialogs,
        boolean LocalAsyncronous)
        throws Exception
    {
        SaveToFile(FilePath, TheObject, ShowDialogs, LocalAsyncronous, null);
    }

    @STScriptingFunction(
        ReturnName="",
        Parameters="FilePath,TheObject,ShowDialogs")
    public static void SaveToFile(
        String FilePath,
        STBase TheObject,
        boolean ShowDialogs)
        throws Exception
    {
        SaveToFile(FilePath, TheObject, ShowDialogs, false);
    }

    @STScriptingFunction(
        ReturnName="",
        Parameters="FilePath,TheObject")
    public static void SaveToFile(
        String FilePath,
        STBase TheObject)
        throws Exception
    {
        SaveToFile(FilePath, TheObject, false, false);
    }




    /**********************************************************
     * This function loads only the raster info file into the
     * raster data source provided
     * @param FilePath
     * @param TheRaster
     * @throws Exception
     **********************************************************/
    public static void LoadRasterInfoFromFile(
        String FilePath,
        STRaster TheRaster)
        throws Exception
    {
        String Extension = null;

        //*******************************
        //If we don't have a valid raster then there is no way that we can
        //load its raster inforamtion , so throw an exception
        //*******************************
        if(TheRaster == null)
        {
            throw new Exception("Sorry, the raster must be allocated");
        }


//***************************************
//Get the right handler
//****************************************
        STFileRaster TheFile = (STFileRaster)GetFileHandler(STIO.MODE.LOAD, FilePath, TheRaster.getClass());
//****************************************
//If we don't have a file handler then throw an exception,
//otherwise load from the file
//****************************************
        if(TheFile == null)
        {
            throw new Exception("Unknown file extension "+ Extension);
        }
        else
        {
            TheFile.LoadRasterInfo(TheRaster);
        }
    }




    @STScriptingFunction(
        ReturnName="",
        Parameters="InputFile,OutputFile")
    public static void ConvertFile(
        String InputFile,
        String OutputFile)
        throws Exception
    {
        //*******************************
        //Get the handlers for each file
        //*******************************
        STFileHandler TheInputFile = STFileManager.GetFileHandler(STIO.MODE.LOAD, InputFile, null);
        STFileHandler TheOutputFile = STFileManager.GetFileHandler(STIO.MODE.SAVE, OutputFile, null);

        //*******************************
        //Run the input and output
        //*******************************
        STBase TheObject = TheInputFile.GetDefaultOutput(0);
        TheInputFile.LoadFromFile(TheObject);
        TheOutputFile.SaveToFile(TheObject);
    }

    /**
     * This reads the whole file into one array sized from File.length(). Files of 2 GB or more do
     * not fit in an int-sized array.
     */
    private static void ReadFromUsing_FileInputStream(
        String FilePath)
        throws Exception
    {
        //****************************************
        //Create a file object for this file
        //****************************************
        File TheFile = new File(FilePath);

        //****************************************
        //Allocate a byte array of sufficient size
        //to hold the entire file
        //****************************************
        long Length = TheFile.length();
        byte[] TheBuffer = new byte[(int)Length];

        //****************************************
        //Open a file input stream to the data file
        //****************************************
        FileInputStream TheFileInputStream = new FileInputStream(FilePath);
        DataInputStream TheDataInputStream = null;

        //****************************************
        //Convert the file input stream into a data input stream which
        //is better for reading bytes
        //****************************************
        TheDataInputStream = new DataInputStream(TheFileInputStream);

        //*******************************
        //Read the file into the buffer
        //*******************************
        TheDataInputStream.read(TheBuffer);


        //*******************************
        //Close the file input streams
        //*******************************
        TheDataInputStream.close();
    }

    private static void ReadFromUsing_FileChannel(
        String FilePath)
        throws Exception
    {
        //****************************************
        //Create a file object for this file
        //****************************************
        File TheFile = new File(FilePath);

        //****************************************
        //Allocate a byte array of sufficient size
        //to hold the entire file
        //****************************************
        long Length = TheFile.length();
        byte[] TheBuffer = new byte[(int)Length];

        //****************************************
        //Open a file input stream to the data file
        //****************************************
        FileInputStream TheFileInputStream = new FileInputStream(FilePath);
        java.nio.channels.FileChannel file = TheFileInputStream.getChannel();
        // The whole file is memory-mapped read-only and then copied into the array.
        java.nio.MappedByteBuffer buf =
          file.map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0L, Length);

        //****************************************
        //Retrieve the data from the file
        //****************************************
        buf.get(TheBuffer);



        //*******************************
        //Close the file input streams
        //*******************************
        file.close();
        TheFileInputStream.close();
    }
    private static void ReadDataFromUsing_DataInputStream(
        String FilePath)
        throws Exception
    {
        //****************************************
        //Create a file object for this file
        //****************************************
        File TheFile = new File(FilePath);

        //****************************************
        //Get the length of the file
        //****************************************
        long Length = TheFile.length();

        //****************************************
        //Open a file input stream to the data file
        //****************************************
        FileInputStream TheFileInputStream = new FileInputStream(FilePath);
        DataInputStream TheDataInputStream = null;

        //****************************************
        //Convert the file input stream into a data input stream which
        //is better for reading bytes
        //****************************************
        TheDataInputStream = new DataInputStream(TheFileInputStream);

        //*******************************
        //Read the values as floats
        //*******************************
        float Value;
        // This reads one float, which is 4 bytes, per byte of file length. For example, a 400-byte
        // file holds 100 floats, but the loop asks for 400.
        for(int i=0; i<Length; i++)
        {
            Value = TheDataInputStream.readFloat();
        }


        //*******************************
        //Close the file input streams
        //*******************************
        TheDataInputStream.close();
    }


    private static void ReadDataFromUsing_FileInputStreamBuffer(
        String FilePath)
        throws Exception
    {
        //****************************************
        //Create a file object for this file
        //****************************************
        File TheFile = new File(FilePath);

        //****************************************
        //Allocate a byte array of sufficient size
        //to hold the entire file
        //****************************************
        long Length = TheFile.length();
        float Value = 0;
        byte[] TheBuffer = new byte[(int)Length];

        //****************************************
        //Open a file input stream to the data file
        //****************************************
        FileInputStream TheFileInputStream = new FileInputStream(FilePath);
        DataInputStream TheDataInputStream = null;

        //****************************************
        //Convert the file input stream into a data input stream which
        //is better for reading bytes
        //****************************************
        TheDataInputStream = new DataInputStream(TheFileInputStream);

        //*******************************
        //Read the file into the buffer and convert the bytes to floats
        //*******************************
        TheDataInputStream.read(TheBuffer);
        // Each float takes 4 bytes, so a 400-byte file gives 100 values.
        int NumValues = (int)(Length/4L);
        int asInt;
        for(int i=0; i<Length; i++)
        {
            // The bytes are assembled little-endian: byte 0 is the lowest 8 bits and byte 3 is the
            // highest.
            asInt = (TheBuffer[0] & 0xFF)
                | ((TheBuffer[1] & 0xFF) << 8)
                | ((TheBuffer[2] & 0xFF) << 16)
                | ((TheBuffer[3] & 0xFF) << 24);
            Value = Float.intBitsToFloat( asInt );
        }



        //*******************************
        //Close the file input streams
        //*******************************
        TheDataInputStream.close();
    }


    private static void WriteToUsing_DataOutput(
        String FilePath)
        throws Exception
    {
        FileOutputStream fos = new FileOutputStream(FilePath);
        DataOutputStream dos = new DataOutputStream(fos);

        // Writes 100,000,000 floats of 4 bytes each, which is 400,000,000 bytes, through
        // DataOutputStream in big-endian order.
        for(int i = 0; i < 100000000; i++){
            dos.writeFloat(i);
        }
        dos.flush();
        dos.close();
    }
    private static void WriteToUsing_FileChannel(
        String FilePath)
        throws Exception
    {
        java.io.FileOutputStream aFile =new java.io.FileOutputStream( new File ( FilePath ), false );
        java.nio.channels.FileChannel outChannel = aFile.getChannel();
        // The buffer holds exactly 100,000,000 floats × 4 bytes = 400,000,000 bytes. ByteBuffer
        // defaults to big-endian order.
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(400000000);
        for(int i = 0; i < 100000000; i++){
            buf.putFloat(i);
        }
        // flip sets the limit to the bytes written and the position to 0, so that write sends
        // exactly the filled part.
        buf.flip();
        outChannel.write(buf);
        outChannel.close();
        aFile.flush();
        aFile.close();
    }


    /**
     * This is a timing harness. It measures several ways of reading the same raster file and
     * records the durations in seconds.
     */
    public static void main(String[] args) {
        System.out.println("Hello world");

        STRaster TheRaster;
        TheRaster = new STRaster();

        try
        {
            String BIPFilePath =
                "C:/SEERModels/BrownShrimp/Adult/MississippiDelta/CostDistance_Masked.bip";

            double StartTime, Duration_FileInputStream, Duration_FileChannel, Duration_GDAL;

            TheRaster = new STRaster();
            StartTime = STSystemUtil.GetSeconds();
            ReadFromUsing_FileInputStream(BIPFilePath);
            Duration_FileInputStream = STSystemUtil.GetSeconds() - StartTime;

            TheRaster = new STRaster();
            StartTime = STSystemUtil.GetSeconds();
            ReadFromUsing_FileChannel(BIPFilePath);
            Duration_FileChannel = STSystemUtil.GetSeconds() - StartTime;

            TheRaster = new STRaster();

            double Duration_FileChannelStreamBuffer;

            TheRaster = new STRaster();
            StartTime = STSystemUtil.GetSeconds();
            ReadDataFromUsing_FileInputStreamBuffer(BIPFilePath);
            Duration_FileChannelStreamBuffer = STSystemUtil.GetSeconds() - StartTime;

            TheRaster = new STRaster();
            StartTime = STSystemUtil.GetSeconds();
            STFileGDAL TheFileHandler = new STFileGDAL();
            TheFileHandler.SetPath(BIPFilePath);
            TheFileHandler.LoadFromFile(TheRaster);
            Duration_GDAL = STSystemUtil.GetSeconds() - StartTime;

            TheRaster = new STRaster();
            int i = 21;

        }
        catch(Exception e)
        {
            STReport.Error(e);
        }

        // The process exits explicitly, which also stops any non-daemon threads, such as those of
        // Swing.
        System.exit(0);
    }

}
