package com.ZalviVik.App;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.FileHandlers.STFileGDAL;
import com.ZalviVik.FileHandlers.STFileTIFF;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STDateFormat;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

/**
 * This class extends the Content class to provide preferences that will then be saved and remembered between user sessions
 * The user changes these preferences manually through the Preferences dialog
 * @see com.ZalviVik.Settings.STSettingsDialog
 */
@STScriptingClass
public class STPreferences extends STContent
{
    //Preferences and choices determining how a file is opened
    public enum OPEN { NEW_PROJECT, RECENT_PROJECT };
    private boolean Agreed = false;
    private boolean ShowPreferencesOnLaunch = true;
    private boolean ShowAboutOnLaunch = true;
    private STBase.PHASE DevelopmentPhase = STBase.PHASE.RELEASED;
    private OPEN OpenType = OPEN.NEW_PROJECT;
    private String OpenProject = null;
    private int MaxRecentProjects = 20;
    private String[] RecentProjects = null;
    private boolean ShowSettingsOnLoad = true;
    private String[] RecentSALProjects = null;
    private STStyle TheDefaultStyle = null;
    private STStyle TheSelectedStyle = null;
    private STStyle TheHandleStyle = null;
    private boolean NewScene = true;
    private String OpenLayer = null;
    private int MaxRecentLayers = 20;
    private String[] RecentLayers = null;
    private boolean UseSnapping = false;
    private double SnapPixelDistance = 1.0;
    private boolean UseGrid = false;
    private double GridSpacing = 0.02;
    /**
     * The favourites list has a fixed capacity of 20. Empty slots hold null, and every loop over
     * FavoriteSRSes skips nulls instead of stopping at the first one.
     */
    private final int MAX_FAVORITE_SRSES = 20;//the max number of STSRSes saved in the projection list
    private STSRS[] FavoriteSRSes = new STSRS[MAX_FAVORITE_SRSES];//the user's favorite projections
    //Temporary preferences, whether a new document was created (i.e. not opened), the chosen page size
    private boolean NewDocument = true;
    private int PageSize = 0;
    private STBounds MainWindowBounds = null;
	//A list of standard page sizes (in portrait mode, it is assumed that height > width).
    public static final double[] PAGE_WIDTHS = { 8, 11, 17, 34 };
    public static final double[] PAGE_HEIGHTS = { 11, 17, 34, 44};
	//Application wide values
    private static String CurrentLoadDirectory = null;
    private static String CurrentSaveDirectory = null;
    private static String TempFolder = null;
    private static STDateFormat DefaultDateFormatter = null;
    private static String[] FileExtensionsWithDefaultFileFormats = null;
    private static STFileFormatter[] DefaultFileFormatsForExtensions = null;
    private static STFileFormatter[] DisabledFileFormats = null;
    private static Class[] DisabledFileHandlers = null;

    //Helpers
	/**
	 * Private class to open recent projects
	 */
    private class MyRecentProjectListener implements ActionListener
    {
        private String ProjectPath = null;

        public MyRecentProjectListener(String New)
        {
            ProjectPath = New;
        };

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                STApp.OpenProject(ProjectPath);
            }
            catch (Exception e)
            {
                STReport.Error(e);
            }
        }
    };

	/**
	 * Private class to define the UI for the STStyle objects (set by STPreferences)
	 */
    private class SettingsStylePanel extends STControlPanel
    {
        //Controls
        private STStyleControl TheDefaultStyleControl = null;
        private STStyleControl TheSelectedStyleControl = null;
        private STStyleControl TheHandleStyleControl = null;

        @Override
        public void SetSettingsToUI() throws Exception
        {
            //style
            TheDefaultStyleControl = AddStyleControl("Default Style:", STPreferences.this.GetDefaultStyle(), "Default Style Settings");
            TheSelectedStyleControl = AddStyleControl("Selected Style:", STPreferences.this.GetSelectedStyle(), "Selected Style Settings");
            TheHandleStyleControl = AddStyleControl("Handle Style:", STPreferences.this.GetHandleStyle(), "Handle Style Settings");
            //fit
            UpdateBounds();
        }

        @Override
        public void GetSettingsFromUI() throws Exception
        {
        }
    } ;

    /**
     * Private helper method to change a set of file handlers to class names
     * @param TheFormats, a set of file formats
     * @return a set of class names corresponding to the file formats in TheFormats
     * @throws Exception
     */
    private static String[] GetFileHandlerNames( STFileFormatter[] TheFormats ) throws Exception
    {
        String[] FileHandlerNames = new String[TheFormats.length];
        for( int i = 0; i < FileHandlerNames.length; ++i)
        {
            if( TheFormats[i] != null )
            {
                STFileHandler TheHandler = TheFormats[i].GetHandler();
                FileHandlerNames[i] = TheHandler.getClass().getCanonicalName();
            }
        }
        return FileHandlerNames;
    }

    /**
     * Private helper method to determine the index of a file handler
     * @param TheFormats, a set of file formats
     * @return a set of integers identifying the order of elements in the set of file formats that the handler can process
     * @throws Exception
     */
    private static int[] GetFileFormatIndexes( STFileFormatter[] TheFormats ) throws Exception
    {
        int[] FileFormatIndexes = new int[TheFormats.length];
        for( int i = 0; i < FileFormatIndexes.length; ++i)
        {
            int FileFormatIndex = -1;
            if( TheFormats[i] !=null )
            {
                STFileHandler TheHandler = TheFormats[i].GetHandler();
                STFileFormatter[] HandlerFileFormats = TheHandler.GetFileFormats(null);
                for( int j = 0; j < HandlerFileFormats.length; ++j)
                {
                    if( HandlerFileFormats[j] == TheFormats[i] )
                    {
                        FileFormatIndex = j;
                    }
                }
            }
            FileFormatIndexes[i] = FileFormatIndex;
        }
        return FileFormatIndexes;
    }

    /**
     * Private helper method to set the file format and file handlers based on the currently saved preferences
     * @param FileHandlerNames, a list of class names corresponding to program formats for each file
     * @param FileFormatIndexes, the index of each format within the formats of its file handler
     * @return a set of file formats corresponding to the current preferences of the user
     * @throws Exception
     */
    private static STFileFormatter[] GetFileFormats( String[] FileHandlerNames, int[] FileFormatIndexes ) throws Exception
    {
        STFileFormatter[] TheFormats = null;
        if( FileHandlerNames != null )
        {
            ClassLoader classLoader = STPreferences.class.getClassLoader();
            TheFormats = new STFileFormatter[FileHandlerNames.length];
            for( int i = 0; i < FileHandlerNames.length; ++i )
            {
                String ClassName = FileHandlerNames[i];
                if( ClassName != null && !ClassName.equals("") )
                {
                    try
                    {
                        Class TheClass = classLoader.loadClass( ClassName );
                        //create an instance of the file handler based on its class type
                        STFileHandler TheHandler = (STFileHandler) TheClass.newInstance();
                        //get the set of formats that the file handler can process
                        STFileFormatter[] Temp = TheHandler.GetFileFormats(null);
                        int Index = FileFormatIndexes[i];
                        if( Temp != null )
                        {
                            TheFormats[i] = Temp[Index];
                        }
                    }
                    catch( Exception e )
                    {
                        int i1 = 12;
                    }
                }
            }
        }
        return TheFormats;
    }

    /**
     * Method used to extract the class properties of a STPreferences object
     * @param TheSettings, the properties to modify
     * @throws Exception
     */
    @Override
    public void GetProperties( STProperties TheSettings ) throws Exception
    {
        // Each value below is written only when it differs from its field default. SetProperties
        // passes the current field as the fallback, so a missing key leaves that default in place.
        super.GetProperties(TheSettings);
        //populate TheSettings object
        if( !ShowPreferencesOnLaunch )
        {
            TheSettings.Add(STPreferences.class,"ShowPreferencesOnLaunch", ShowPreferencesOnLaunch);
        }
        if( !ShowAboutOnLaunch )
        {
            TheSettings.Add(STPreferences.class,"ShowAboutOnLaunch", ShowAboutOnLaunch);
        }
        if( DevelopmentPhase != STBase.PHASE.RELEASED )
        {
            TheSettings.Add(STPreferences.class,"DevelopmentPhase", DevelopmentPhase);
        }
        if( OpenType != OPEN.NEW_PROJECT )
        {
            TheSettings.Add(STPreferences.class, "OpenType", OpenType.name() );
        }
        if( OpenProject != null )
        {
            TheSettings.Add(STPreferences.class,"OpenProject", OpenProject );
        }
        if( RecentProjects != null )
        {
            TheSettings.Add( STPreferences.class,"RecentProjects", RecentProjects, "," );
        }
        if( RecentSALProjects != null )
        {
            TheSettings.Add( STPreferences.class,"RecentSALProjects", RecentSALProjects, "," );
        }
        if( !ShowSettingsOnLoad )
        {
            TheSettings.Add(STPreferences.class,"ShowSettingsOnLoad", ShowSettingsOnLoad );
        }
        if( !NewScene )
        {
            TheSettings.Add(STPreferences.class,"NewScene", NewScene );
        }
        if( OpenLayer != null )
        {
            TheSettings.Add(STPreferences.class,"OpenLayer", OpenLayer );
        }
        if( RecentLayers != null )
        {
            TheSettings.Add(STPreferences.class,"RecentLayers", RecentLayers, "," );
        }
        if( !NewDocument )
        {
            TheSettings.Add(STPreferences.class,"NewDocument", NewDocument );
        }
        if( MainWindowBounds != null )
        {
            TheSettings.Add(STPreferences.class,"MainWindowBounds", MainWindowBounds );
        }
        if( CurrentSaveDirectory != null )
        {
            TheSettings.Add(STPreferences.class,"CurrentSaveDirectory", CurrentSaveDirectory );
        }
        if( CurrentLoadDirectory != null )
        {
            TheSettings.Add(STPreferences.class,"CurrentLoadDirectory", CurrentLoadDirectory );
        }
        if( FileExtensionsWithDefaultFileFormats != null )
        {
            // The extensions and the default formats are stored as separate parallel lists.
            // SetProperties discards both if their lengths do not match after loading.
            TheSettings.Add(STPreferences.class,"FileExtensions", FileExtensionsWithDefaultFileFormats, ",");
        }
        if( DefaultFileFormatsForExtensions != null )
        {
            // Each default format is written as a handler class name plus an index, which
            // GetFileFormats turns back into a formatter when loading.
            String[] FileHandlerNames = GetFileHandlerNames( DefaultFileFormatsForExtensions );
            int[] FileFormatIndexes = GetFileFormatIndexes( DefaultFileFormatsForExtensions );
            TheSettings.Add(STPreferences.class,"FileHandlerNames", FileHandlerNames, ",");
            TheSettings.Add(STPreferences.class,"FileFormatIndexes", FileFormatIndexes );
        }
        if( DisabledFileFormats != null )
        {
            String[] FileHandlerNames = GetFileHandlerNames( DisabledFileFormats );
            int[] FileFormatIndexes = GetFileFormatIndexes( DisabledFileFormats );
            TheSettings.Add(STPreferences.class,"DisabledFileHandlerNames", FileHandlerNames, ",");
            TheSettings.Add(STPreferences.class,"DisabledFileFormatIndexes", FileFormatIndexes );
        }
        if( DisabledFileHandlers != null )
        {
            String[] FileHandlerNames = new String[DisabledFileHandlers.length];
            for( int i = 0; i < DisabledFileHandlers.length; ++i)
            {
                FileHandlerNames[i] = DisabledFileHandlers[i].getCanonicalName();
            }
            TheSettings.Add(STPreferences.class,"DisabledFileHandlers", FileHandlerNames, ",");
        }
    }

    /**
     * Method used to extract necessary parameters from an ST object so it can be written to disk
     * @param TheLevel, the level of this object in a hierarchy (allows for proper indentation)
     * @return all of the parameters
     * @throws Exception
     */
    @Override
    public String GetContainedObjectsProperties( int TheLevel ) throws Exception
    {
        String TheContent = "";
        // The styles and favourite projections are written as nested objects after the base class
        // content. The STX reader routes them back through SetContainedObjectProperties.
        TheContent = super.GetContainedObjectsProperties(TheLevel);
        //The default styles
        if( TheDefaultStyle != null )
        {
            TheContent = TheDefaultStyle.WriteToSTX(STPreferences.class, TheContent, TheLevel );
        }
        if( TheSelectedStyle != null )
        {
            TheContent = TheSelectedStyle.WriteToSTX(STPreferences.class, TheContent, TheLevel);
        }
        if( TheHandleStyle != null )
        {
            TheContent = TheHandleStyle.WriteToSTX(STPreferences.class, TheContent, TheLevel);
        }
        //All favorite projections
        for( int i = 0; i < MAX_FAVORITE_SRSES; ++i )
        {
            if( FavoriteSRSes[i] != null )
            {
                TheContent = FavoriteSRSes[i].WriteToSTX(STPreferences.class, TheContent, TheLevel );
            }
        }
        return TheContent;
    }

    /**
     * Method used to assign properties from TheSettings into this object
     * @param TheSettings, the properties to modify
     * @throws Exception
     */
    @Override
    public void SetProperties( STProperties TheSettings ) throws Exception
    {
        super.SetProperties( TheSettings );
        ShowPreferencesOnLaunch = TheSettings.Get(STPreferences.class,"ShowPreferencesOnLaunch", ShowPreferencesOnLaunch );
        ShowAboutOnLaunch = TheSettings.Get(STPreferences.class,"ShowAboutOnLaunch", ShowAboutOnLaunch );
        DevelopmentPhase = (STBase.PHASE) TheSettings.Get(STPreferences.class,"DevelopmentPhase", DevelopmentPhase );
        // OPEN.valueOf throws IllegalArgumentException if the stored name is not a constant of
        // OPEN.
        OpenType = OPEN.valueOf(TheSettings.Get( STPreferences.class, "OpenType", OpenType.name() ));
        OpenProject = TheSettings.Get( STPreferences.class,"OpenProject", OpenProject );
        RecentProjects = TheSettings.Get( STPreferences.class,"RecentProjects", "," , RecentProjects );
        RecentSALProjects = TheSettings.Get( STPreferences.class,"RecentSALProjects", "," , RecentSALProjects );
        ShowSettingsOnLoad = TheSettings.Get( STPreferences.class,"ShowSettingsOnLoad", ShowSettingsOnLoad );
        // Resizes the loaded arrays to the current maximum. A file holding more entries keeps only
        // the first MaxRecentProjects of them, and a shorter file is padded with null.
        SetMaxRecentProjects(MaxRecentProjects);
        NewScene = TheSettings.Get( STPreferences.class,"NewScene", NewScene );
        OpenLayer = TheSettings.Get( STPreferences.class,"OpenLayer", OpenLayer );
        RecentLayers = TheSettings.Get( STPreferences.class,"RecentLayers", "," , RecentLayers );
        SetMaxRecentLayers(MaxRecentLayers);
        NewDocument = TheSettings.Get( STPreferences.class,"NewDocument", NewDocument );
        // Passes the loaded bounds through the on-screen clamping in SetMainWindowBounds. When the
        // key is absent, the existing MainWindowBounds is clamped instead, so it must not be null
        // here.
        SetMainWindowBounds( TheSettings.Get( STPreferences.class,"MainWindowBounds", MainWindowBounds ));
        CurrentSaveDirectory = TheSettings.Get( STPreferences.class,"CurrentSaveDirectory", CurrentSaveDirectory );
        CurrentLoadDirectory = TheSettings.Get( STPreferences.class,"CurrentLoadDirectory", CurrentLoadDirectory );
        FileExtensionsWithDefaultFileFormats = TheSettings.Get( STPreferences.class,"FileExtensions", ",", FileExtensionsWithDefaultFileFormats );
        String[] FileHandlerNames = null;
        FileHandlerNames = TheSettings.Get( STPreferences.class,"FileHandlerNames", ",", FileHandlerNames );
        int[] FileFormatIndexes = null;
        FileFormatIndexes = TheSettings.Get( STPreferences.class,"FileFormatIndexes", FileFormatIndexes );
        DefaultFileFormatsForExtensions = GetFileFormats( FileHandlerNames, FileFormatIndexes  );
        // The extensions and the formats must stay parallel. If either one is missing, or their
        // lengths differ, both are cleared so that no extension is matched with the wrong format.
        if( FileExtensionsWithDefaultFileFormats == null || DefaultFileFormatsForExtensions == null )
        {
            FileExtensionsWithDefaultFileFormats = null;
            DefaultFileFormatsForExtensions = null;
        }
        else
        {
            if( FileExtensionsWithDefaultFileFormats.length != DefaultFileFormatsForExtensions.length )
            {
                FileExtensionsWithDefaultFileFormats = null;
                DefaultFileFormatsForExtensions = null;
            }
        }
        FileHandlerNames = null;
        FileHandlerNames = TheSettings.Get( STPreferences.class,"DisabledFileHandlerNames", ",", FileHandlerNames );
        FileFormatIndexes = null;
        FileFormatIndexes = TheSettings.Get( STPreferences.class,"DisabledFileFormatIndexes", FileFormatIndexes );
        DisabledFileFormats = GetFileFormats( FileHandlerNames, FileFormatIndexes  );
        FileHandlerNames = null;
        FileHandlerNames = TheSettings.Get( STPreferences.class,"DisabledFileHandlers", ",", FileHandlerNames);
        // Unlike GetFileFormats, a class name that cannot be loaded here is not caught. The
        // exception propagates and ends the rest of SetProperties.
        if( FileHandlerNames != null )
        {
            ClassLoader classLoader = STPreferences.class.getClassLoader();
            DisabledFileHandlers = new Class[FileHandlerNames.length];
            for( int i = 0; i < FileHandlerNames.length; ++i )
            {
                String ClassName = FileHandlerNames[i];
                Class TheClass = classLoader.loadClass( ClassName );
                DisabledFileHandlers[i] = TheClass;
            }
        }
    }

    /**
     * Method to set parameters for contained ST objects
     * @param ContainedObjectClassName, the name of the ST object class type
     * @param ContainerClassName, the name of the class type that contains the ST object
     * @param ObjectName, the name of the ST object
     * @param TheString, the value to set
     * @param IndexStart, where to start reading from TheString
     * @return the final IndexStart used to parse TheString
     * @throws Exception
     */
    @Override
    public int SetContainedObjectProperties( String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart ) throws Exception
    {
        // Only objects whose container is STPreferences are handled here. Everything else goes to
        // the base class.
        if( ContainerClassName.equals(STPreferences.class.getSimpleName()) )
        {
            if( ContainedObjectClassName.equals(STStyle.class.getSimpleName()) )
            {
                STStyle Temp = new STStyle();
                IndexStart = Temp.LoadFromString(TheString, IndexStart);
                // The style is assigned by its stored name. The setters force these same names,
                // which is what lets a saved style find its slot again. A style with any other
                // name is parsed and then dropped.
                if( Temp.GetName().equals("DefaultStyle") )
                {
                    TheDefaultStyle = Temp;
                }
                else if( Temp.GetName().equals("SelectedStyle") )
                {
                    TheSelectedStyle = Temp;
                }
                if( Temp.GetName().equals("HandleStyle"))
                {
                    TheHandleStyle = Temp;
                }
            }
            else if( ContainedObjectClassName.equals(STSRS.class.getSimpleName()) )
            {
                // Each loaded projection fills the first empty slot, so projections keep the order
                // they had in the file.
                int NewIndex = -1;
                for( int i = 0; i < MAX_FAVORITE_SRSES && NewIndex == -1; ++i)
                {
                    if( FavoriteSRSes[i] == null )
                    {
                        NewIndex = i;
                    }
                }
                if( NewIndex != -1 )
                {
                    FavoriteSRSes[NewIndex] = new STSRS();
                    IndexStart = FavoriteSRSes[NewIndex].LoadFromString(TheString, IndexStart);
                }
            }
        }
        else
        {
            IndexStart = super.SetContainedObjectProperties( ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
        }
        return IndexStart;
    }

    /**
     * Method to write properties from this STPreferences object in JSON format
     * @param TheWriter, an object (for amending to) used to write JSON
     * @throws Exception
     */
    @Override
    public void WriteProperties( STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties( TheWriter );
        TheWriter.OpenObject("STPreferences");
        // As in GetProperties, only values that differ from their defaults are written. Agreed is
        // written here, in the JSON form, but GetProperties does not write it.
        if( !ShowPreferencesOnLaunch )
        {
            TheWriter.Write("ShowPreferencesOnLaunch",ShowPreferencesOnLaunch );
        }
        if( !ShowAboutOnLaunch )
        {
            TheWriter.Write("ShowAboutOnLaunch",ShowAboutOnLaunch );
        }
        if( DevelopmentPhase != STBase.PHASE.RELEASED )
        {
            TheWriter.Write("DevelopmentPhase",DevelopmentPhase );
        }
        if( Agreed )
        {
            TheWriter.Write("Agreed",Agreed );
        }
        if( OpenType != OPEN.NEW_PROJECT )
        {
            TheWriter.Write("OpenType", OpenType.name() );
        }
        if( OpenProject != null )
        {
            TheWriter.Write("OpenProject",OpenProject );
        }
        if( RecentProjects != null )
        {
            TheWriter.Write( "RecentProjects",RecentProjects );
        }
        if( RecentSALProjects != null )
        {
            TheWriter.Write( "RecentSALProjects",RecentSALProjects );
        }
        if( !ShowSettingsOnLoad )
        {
            TheWriter.Write("ShowSettingsOnLoad",ShowSettingsOnLoad );
        }
        if( !NewScene )
        {
            TheWriter.Write("NewScene",NewScene );
        }
        if( OpenLayer != null )
        {
            TheWriter.Write("OpenLayer",OpenLayer );
        }
        if( RecentLayers != null )
        {
            TheWriter.Write("RecentLayers",RecentLayers );
        }
        if( !NewDocument )
        {
            TheWriter.Write("NewDocument",NewDocument );
        }
        if( MainWindowBounds != null )
        {
            TheWriter.Write("MainWindowBounds",MainWindowBounds );
        }
        if( CurrentSaveDirectory != null )
        {
            TheWriter.Write("CurrentSaveDirectory",CurrentSaveDirectory );
        }
        if( CurrentLoadDirectory != null )
        {
            TheWriter.Write("CurrentLoadDirectory",CurrentLoadDirectory );
        }
        if( FileExtensionsWithDefaultFileFormats != null )
        {
            TheWriter.Write("FileExtensions", FileExtensionsWithDefaultFileFormats );
        }
        // Each default format is written as a handler name plus an index into that handler's
        // format list. ReadProperties turns the pair back into a formatter through GetFileFormats.
        if( DefaultFileFormatsForExtensions != null )
        {
            String[] FileHandlerNames = GetFileHandlerNames( DefaultFileFormatsForExtensions );
            int[] FileFormatIndexes = GetFileFormatIndexes( DefaultFileFormatsForExtensions );
            TheWriter.Write("FileHandlerNames", FileHandlerNames );
            TheWriter.Write("FileFormatIndexes", FileFormatIndexes );
        }
        if( DisabledFileFormats != null )
        {
            String[] FileHandlerNames = GetFileHandlerNames( DisabledFileFormats );
            int[] FileFormatIndexes = GetFileFormatIndexes( DisabledFileFormats );
            TheWriter.Write("DisabledFileHandlerNames", FileHandlerNames );
            TheWriter.Write("DisabledFileFormatIndexes", FileFormatIndexes );
        }
        if( DisabledFileHandlers != null )
        {
            String[] FileHandlerNames = new String[DisabledFileHandlers.length];
            for( int i = 0; i < DisabledFileHandlers.length; ++i)
            {
                FileHandlerNames[i] = DisabledFileHandlers[i].getCanonicalName();
            }
            TheWriter.Write("DisabledFileHandlers", FileHandlerNames);
        }
        if( TheDefaultStyle != null )
        {
            TheWriter.OpenObject("TheDefaultStyle");
            TheDefaultStyle.WriteProperties(TheWriter);
            TheWriter.CloseObject();
        }
        if( TheSelectedStyle != null )
        {
            TheWriter.OpenObject("TheSelectedStyle");
            TheSelectedStyle.WriteProperties(TheWriter);
            TheWriter.CloseObject();
        }
        if( TheHandleStyle != null )
        {
            TheWriter.OpenObject("TheHandleStyle");
            TheHandleStyle.WriteProperties(TheWriter);
            TheWriter.CloseObject();
        }
        // The array is always written, even when it is empty. Null slots are skipped, so the
        // written order matches the order of the filled slots.
        TheWriter.OpenArray("FavoriteSRSes");
        for( int i = 0; i < MAX_FAVORITE_SRSES; ++i )
        {
            if( FavoriteSRSes[i] != null )
            {
                TheWriter.OpenObject();
                FavoriteSRSes[i].WriteProperties(TheWriter);
                TheWriter.CloseObject();
            }
        }
        TheWriter.CloseArray();
        TheWriter.CloseObject();
    }

    /**
     * Method to assign values to this object from a STJSONReaderNode ST interim object - used when reading the object from disk
     * @param ParentNode, the node to read from
     * @throws Exception
     */
    @Override
    public void ReadProperties( STJSONReaderNode ParentNode ) throws Exception
    {
        super.ReadProperties( ParentNode );
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STPreferences");
        if( MyNode != null )
        {
            ShowPreferencesOnLaunch = MyNode.Get("ShowPreferencesOnLaunch", ShowPreferencesOnLaunch );
            ShowAboutOnLaunch = MyNode.Get("ShowAboutOnLaunch", ShowAboutOnLaunch );
            DevelopmentPhase = (STBase.PHASE) MyNode.Get("DevelopmentPhase", DevelopmentPhase );
            Agreed = MyNode.Get("Agreed", Agreed );
            // As in SetProperties, an unknown OpenType name makes valueOf throw.
            OpenType = OPEN.valueOf( MyNode.Get( "OpenType", OpenType.name() ));
            OpenProject = MyNode.Get("OpenProject", OpenProject );
            RecentProjects = MyNode.Get("RecentProjects", RecentProjects );
            RecentSALProjects = MyNode.Get("RecentSALProjects", RecentSALProjects );
            ShowSettingsOnLoad = MyNode.Get("ShowSettingsOnLoad", ShowSettingsOnLoad );
            // After the read, the recent lists are trimmed or padded with null to the current
            // maximum.
            SetMaxRecentProjects(MaxRecentProjects);
            NewScene = MyNode.Get("NewScene", NewScene );
            OpenLayer = MyNode.Get("OpenLayer", OpenLayer );
            RecentLayers = MyNode.Get("RecentLayers", RecentLayers );
            SetMaxRecentLayers(MaxRecentLayers);
            NewDocument = MyNode.Get("NewDocument", NewDocument );
            MainWindowBounds = (STBounds) MyNode.GetObject("MainWindowBounds", MainWindowBounds );
            CurrentSaveDirectory = MyNode.Get("CurrentSaveDirectory", CurrentSaveDirectory );
            CurrentLoadDirectory = MyNode.Get("CurrentLoadDirectory", CurrentLoadDirectory );
            FileExtensionsWithDefaultFileFormats = MyNode.Get("FileExtensions", FileExtensionsWithDefaultFileFormats );
            String[] Temp = null;
            Temp = MyNode.Get("FileHandlerNames", Temp );
            int[] FileFormatIndexes = null;
            FileFormatIndexes = MyNode.Get("FileFormatIndexes", FileFormatIndexes );
            DefaultFileFormatsForExtensions = GetFileFormats( Temp, FileFormatIndexes  );
            // This is the same parallel-array check as in SetProperties. If the extensions and
            // formats are missing or differ in length, both are dropped.
            if( FileExtensionsWithDefaultFileFormats == null || DefaultFileFormatsForExtensions == null )
            {
                FileExtensionsWithDefaultFileFormats = null;
                DefaultFileFormatsForExtensions = null;
            }
            else
            {
                if( FileExtensionsWithDefaultFileFormats.length != DefaultFileFormatsForExtensions.length )
                {
                    FileExtensionsWithDefaultFileFormats = null;
                    DefaultFileFormatsForExtensions = null;
                }
            }
            Temp = null;
            Temp = MyNode.Get("DisabledFileHandlerNames",Temp);
            FileFormatIndexes = null;
            FileFormatIndexes = MyNode.Get("DisabledFileFormatIndexes",FileFormatIndexes);
            DisabledFileFormats = GetFileFormats( Temp,FileFormatIndexes   );
            Temp = null;
            Temp = MyNode.Get("DisabledFileHandlers", Temp);
            // A handler class that cannot be found throws here and stops the rest of the read,
            // including the projections below.
            if( Temp != null )
            {
                ClassLoader classLoader = STPreferences.class.getClassLoader();
                DisabledFileHandlers = new Class[Temp.length];
                for( int i = 0; i < Temp.length; ++i )
                {
                    String ClassName = Temp[i];
                    Class TheClass = classLoader.loadClass( ClassName );
                    DisabledFileHandlers[i] = TheClass;
                }
            }
            TheDefaultStyle = (STStyle) MyNode.GetObject("TheDefaultStyle", GetDefaultStyle() );
            TheSelectedStyle = (STStyle) MyNode.GetObject("TheSelectedStyle", GetSelectedStyle() );
            TheHandleStyle = (STStyle) MyNode.GetObject("TheHandleStyle", GetHandleStyle() );
            // The projections node is looked up under MyNode, where WriteProperties puts it. Child
            // i is read into slot i, which gets a new projection when it is empty.
            STJSONReaderNode FavoriteSRSesNode = MyNode.GetChildNode("FavoriteSRSes");
            if( FavoriteSRSesNode != null )
            {
                for( int i = 0; i < FavoriteSRSesNode.GetNumContent(); ++i )
                {
                    STJSONReaderNode TheChildNode = FavoriteSRSesNode.GetChildNode(i);
                    if( FavoriteSRSes[i] == null )
                    {
                        FavoriteSRSes[i] = new STSRS();
                    }
                    FavoriteSRSes[i].ReadProperties(TheChildNode);
                }
            }
        }
    }

    //Public methods
    /**
     * Method to add the tabbed panels containing the preferences to a STSettingsDialog
     * @param TheDialog
     * @throws Exception
     */
    @Override
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // The last argument is true only for "Start Up". The tabs are added in the order they
        // appear to the user.
        TheDialog.AddTabPanel( "Start Up", new STPreferencesStartUpPanel(), true );
        TheDialog.AddTabPanel( "General", new STPreferencesGeneralPanel(), false );
        TheDialog.AddTabPanel( "Styles", new SettingsStylePanel(), false );
        TheDialog.AddTabPanel( "File Formats", new STPreferencesDisabledFileFormats(), false );
        TheDialog.AddTabPanel( "Default Formats", new STPreferencesDefaultFileHandlersPanel(), false );
    }

    /**
     * Constructor method
     * @throws Exception
     */
    public STPreferences() throws Exception
    {
        // The recent arrays start at full size with every entry null, because the resize and shift
        // helpers below expect arrays that are not null.
        RecentProjects = new String[MaxRecentProjects];
        for( int i = 0; i < MaxRecentProjects; ++i )
        {
            RecentProjects[i] = null;
        }
        RecentSALProjects = new String[MaxRecentProjects];
        for( int i = 0; i < MaxRecentProjects; ++i )
        {
            RecentSALProjects[i] = null;
        }
        RecentLayers = new String[MaxRecentLayers];
        for( int i = 0; i < MaxRecentLayers; ++i )
        {
            RecentLayers[i] = null;
        }
        // The default window is inset from the screen edges. For example, a 1920 by 1080 screen at
        // 0,0 gives bounds of 100, 60, 1780 and 940.
        Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds(); 
        MainWindowBounds = new STBounds( 
            TheScreenBounds.x + 100, TheScreenBounds.y + 60, TheScreenBounds.width - 140, TheScreenBounds.height - 140 );
    }

    /**
     * Method to set the agreed property
     * @param New, the new value
     */
    @STScriptingFunction(ReturnName = "", Parameters = "Agreed")
    public void SetAgreed( boolean New )
    {
        Agreed = New;
    }

    /**
     * Method to get the agreed property
     * @return this object's Agreed property
     */
    public boolean GetAgreed()
    {
        return Agreed;
    }

    /**
     * Method to set the Show Preferences on Launch property
     * @param New, the new value
     */
    public void SetShowPreferencesOnLaunch( boolean New )
    {
        ShowPreferencesOnLaunch = New;
    }

    /**
     * Method to get the Show Preferences on Launch property
     * @return this object's ShowPreferencesOnLaunch property
     */
    public boolean GetShowPreferencesOnLaunch()
    {
        return ShowPreferencesOnLaunch;
    }

    /**
     * Method to set the Show About on Launch property
     * @param New, the new value
     */
    public void SetShowAboutOnLaunch( boolean New )
    {
        ShowAboutOnLaunch = New;
    }

    /**
     * Method to get the Show About on Launch property
     * @return this object's Show About on Launch property
     */
    public boolean GetShowAboutOnLaunch()
    {
        return ShowAboutOnLaunch;
    }

    /**
     * Method to set the Development Phase property
     * @param New, the new value
     */
    public void SetDevelopmentPhase( STBase.PHASE New )
    {
        DevelopmentPhase = New;
    }

    /**
     * Method to get the Development Phase property
     * @return this object's Development Phase
     */
    public STBase.PHASE GetDevelopmentPhase()
    {
        return DevelopmentPhase;
    }

    /**
     * Method to set the Open Type Property
     * @param New, the new value
     */
    public void SetOpenType( OPEN New )
    {
        OpenType = New;
    }

    /**
     * Method to get the Open Type property
     * @return this object's Open Type property
     */
    public OPEN GetOpenType()
    {
        return OpenType;
    }

    /**
     * Method to set the New Scene property
     * @param New, the new value
     */
    public void SetNewScene( boolean New )
    {
        NewScene = New;
    }

    /**
     * Method to get the New Scene property
     * @return this object's New Scene property
     */
    public boolean GetNewScene()
    {
        return NewScene;
    }

    /**
     * Method to set the New Document property
     * @param New, the new value
     */
    public void SetNewDocument( boolean New )
    {
        NewDocument = New;
    }

    /**
     * Method to get the New Document property
     * @return this object's New Document property
     */
    public boolean GetNewDocument()
    {
        return NewDocument;
    }

    /**
     * Method to set the Show Settings on Load property
     * @param New, the new value
     */
    public void SetShowSettingsOnLoad( boolean New )
    {
        ShowSettingsOnLoad = New;
    }

    /**
     * Method to get the Show Settings on Load property
     * @return this object's Show Settings on Load property
     */
    public boolean GetShowSettingsOnLoad()
    {
        return ShowSettingsOnLoad;
    }

    /**
     * Method to set the Max Recent Projects property
     * @param New, the new value
     */
    public void SetMaxRecentProjects( int New )
    {
        // Resizes both project lists to the same new length, so the two always stay the same size.
        MaxRecentProjects = New;//Set the number of saved recent projects
        RecentProjects = STArrayUtil.ResizeArray(RecentProjects, MaxRecentProjects );
        RecentSALProjects = STArrayUtil.ResizeArray(RecentSALProjects, MaxRecentProjects );
    }

    /**
     * Method to add a New recent project path to this object's Recent Projects property
     * @param New, the new value
     */
    public void AddRecentProject( String New )
    {
        STArrayUtil.AddToStartOfArray(RecentProjects, New );
    }

    /**
     * Method to get this object's recent projects array
     * @return this object's RecentProjects property
     */
    public String[] GetRecentProjects()
    {
        return RecentProjects;
    }

    /**
     * Method to add a New recent SAL project path to this object's RecentSALProjects property
     * @param New, the new value
     */
    public void AddRecentSALProject( String New )
    {
        STArrayUtil.AddToStartOfArray(RecentSALProjects, New );
    }

    /**
     * Method to get this object's recent SAL projects array
     * @return this object's RecentSALProjects property
     */
    public String[] GetRecentSALProjects()
    {
        return RecentSALProjects;
    }

    /**
     * Method to fill a container with whatever is in RecentProjects
     * @param TransformMenu, the container to fill
     */
    public void FillRecentProjectMenu( Container TransformMenu )
    {
        // Rebuilds the menu from scratch each time, so entries never build up as duplicates.
        TransformMenu.removeAll();//Remove all existing menu items from the container
        for( int i = 0; i < RecentProjects.length; ++i )//Loop through all of the recent project paths
        {
            if( RecentProjects[i] != null )//If the corresponding entry in RecentProjects has been filled
            {
                String RecentProject = RecentProjects[i];//Set the current recent project path to a container variable
                // Only paths separated by forward slashes are shortened. The label keeps the
                // leading "/", and the listener still receives the full path.
                int Index = RecentProject.lastIndexOf("/");//Set a character index to the last index in this path
                if( Index != -1 )//If the index is set
                {
                    RecentProject = RecentProject.substring(Index);//Crop out just the name of this file path
                }
                ActionListener NewListener = new MyRecentProjectListener( RecentProjects[i] );//Open the project from its full path
                STSystemUtil.AddMenuItem(TransformMenu,"",RecentProject,NewListener);//Add the project to the container
            }
        }
    }

    /**
     * Method to get this object's OpenProject property--always a file path
     * @return this object's OpenProject property
     */
    public String GetOpenProject()
    {
        return OpenProject;
    }

    /**
     * Method to set this object's OpenProject property--always a file path
     * @param New, the new value
     */
    public void SetOpenProject( String New )
    {
        OpenProject = New;
    }

    /**
     * Method to set this object's MaxRecentLayers property
     * @param New, the new value
     */
    public void SetMaxRecentLayers( int New )
    {
        // Builds a new array of the requested size and copies the oldest-first prefix into it. For
        // example, shrinking from 20 to 10 keeps entries 0 to 9, and growing pads the extra slots
        // with null. New must not be negative.
        MaxRecentLayers = New;
        String[] NewRecentLayers = new String[MaxRecentLayers];
        for( int i = 0; i < MaxRecentLayers; ++i )
        {
            NewRecentLayers[i] = null;//set all recent layers to null
        }
        int Length = RecentLayers.length;
        if( Length > MaxRecentLayers )
        {
            Length = MaxRecentLayers;
        }
        for( int i = 0; i < Length; ++i )//Copy the existing RecentLayers into it
        {
            NewRecentLayers[i] = RecentLayers[i];
        }
        RecentLayers = NewRecentLayers;//update the array
    }

    /**
     * Method to add a new recent layer to this object's RecentLayers property
     * @param New, the new value
     */
    public void AddRecentLayer( String New )
    {
        // Removes every earlier copy of New by shifting the later entries left, so the path
        // appears only once after it is added. The same index i is not rechecked after a shift, so
        // two copies next to each other can survive.
        for( int i = 0; i < RecentLayers.length; ++i )
        {
            if( RecentLayers[i] != null && RecentLayers[i].equals(New) )
            {//see if a layer with this absolute path was already in RecentLayers. 
            //If so, then remove it from the array, 
            //shift the remaining elements to the left to fill its position
                for( int j = i; j < RecentLayers.length-1; ++j )
                {
                    RecentLayers[j] = RecentLayers[j+1];
                }
                //make the last element of the RecentLayers array null
                RecentLayers[RecentLayers.length-1] = null;
            }
        }
        // Shifts every entry right by one, starting from the end, so nothing is overwritten before
        // it is copied. The last entry falls off the list. For example, [a, b, c] with d added
        // becomes [d, a, b].
        for( int i = RecentLayers.length-2; i >= 0; --i )//shift all elements to the right, starting with the end
        {
            RecentLayers[i+1] = RecentLayers[i];
        }
        RecentLayers[0] = New;//make the new path the first element in the array
    }

    /**
     * Method to get this object's recent layers array
     * @return this object's RecentLayers property
     */
    public String[] GetRecentLayers()
    {
        return RecentLayers;
    }

    /**
     * Method to get this object's favorite SRS Settings array
     * @return this object's FavoriteSRSes property
     */
    public STSRS[] GetFavoriteSRSes()
    {
        return FavoriteSRSes;
    }

    /**
     * Method to add a New STSRS object to this object's FavoriteSRSes property
     * @param New, the new value
     */
    public void AddFavoriteSRS( STSRS New )
    {
        int Index = -1;
        // Places the new projection in the first empty slot. When all 20 slots are full, New is
        // silently ignored.
        for( int i = 0; i < FavoriteSRSes.length && Index == -1; ++i )//iterate the array until the end is reached or a null element is found
        {
            if( FavoriteSRSes[i] == null )//if this element is empty
            {
                Index = i;//set the index to this value
            }
        }
        if( Index != -1 )
        {
            FavoriteSRSes[Index] = New;//set the SRS settings at the previously determined index
        }
    }

    /**
     * Method to delete an item in the FavoriteSRSes property given an index
     * @param Index, the index to delete
     */
    public void DeleteFavoriteSRS( int Index )
    {
        // Closes the gap by moving every later entry left by one. An Index at or beyond the end
        // does nothing.
        for( int i = Index; i < FavoriteSRSes.length-1; ++i )
        {
            FavoriteSRSes[i] = FavoriteSRSes[i+1];//set elements to the next element in the array
        }
        // The final slot is cleared only for a valid Index, because after the shift it would
        // otherwise be a duplicate of the entry before it.
        if( Index >= 0 && Index < FavoriteSRSes.length )
        {
            FavoriteSRSes[FavoriteSRSes.length-1] = null;//the last element has moved down
        }
    }

    /**
     * Method to get the open layer property
     * @return this object's OpenLayer property
     */
    public String GetOpenLayer()
    {
        return OpenLayer;
    }

    /**
     * Method to set the open layer property
     * @param New, the new value
     */
    public void SetOpenLayer( String New )
    {
        OpenLayer = New;
    }

    /**
     * Method to get the page size property
     * @return this object's PageSize property
     */
    public int GetPageSize()
    {
        return PageSize;
    }

    /**
     * Method to set the page size property
     * @param New, the new value
     */
    public void SetPageSize( int New )
    {
        PageSize = New;
    }

    /**
     * Method to get the Bounds of the main window (set by the user)
     * @return this object's MainWindowBounds property
     */
    public STBounds GetMainWindowBounds()
    {
        return MainWindowBounds;
    }

    /**
     * Method to set the Bounds of the main window (set by the user)
     * @param New, the new value
     */
    public void SetMainWindowBounds( STBounds New )
    {
        //Make sure the bounds are on the screen
        Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
        // The rules that follow are applied in order and change New in place. The window's top bar
        // must stay reachable, at least 20 pixels must stay on screen at the right, and at least
        // 100 at the left. The size is capped at the screen size minus 10. For example, on a 1920
        // by 1080 screen at 0,0, an XMin of 2000 becomes 1900 and a width of 1950 becomes 1910.
        if( New.GetYMax() < TheScreenBounds.y )
        {
            New.PositionYMax( TheScreenBounds.y);
        }
        if( New.GetXMin() > TheScreenBounds.x + TheScreenBounds.width - 20 )
        {
            New.PositionXMin(TheScreenBounds.x + TheScreenBounds.width - 20);
        }
        if( New.GetYMax() > TheScreenBounds.y + TheScreenBounds.height - 100 )
        {
            New.PositionYMax(TheScreenBounds.y + TheScreenBounds.height - 100);
        }
        if( New.GetXMax() < TheScreenBounds.x + 100 )
        {
            New.SetXMax(TheScreenBounds.x+100);
        }
        if( New.GetWidth() > TheScreenBounds.width - 10 )
        {
            New.SetWidth(TheScreenBounds.width-10);
        }
        if( New.GetHeight() > TheScreenBounds.height - 10 )
        {
            New.SetHeight( TheScreenBounds.height - 10);
        }
        MainWindowBounds = New;//Set the main window bounds
    }

    /**
     * Method to get the default style for the scene
     * @return this object's TheDefaultStyle property
     * @throws Exception
     */
    public STStyle GetDefaultStyle() throws Exception
    {
        // The default style is created on first use and named "DefaultStyle", which is the name
        // SetContainedObjectProperties matches when loading.
        if( TheDefaultStyle == null )
        {
            TheDefaultStyle = new STStyle();
            TheDefaultStyle.SetName("DefaultStyle");
        }
        return TheDefaultStyle;
    }

    /**
     * Method to set the default style for the scene
     * @param New, the new value
     * @throws Exception
     */
    public void SetDefaultStyle( STStyle New ) throws Exception
    {
        // The name is overwritten so the style reloads into this slot. New must not be null.
        TheDefaultStyle = New;
        TheDefaultStyle.SetName("DefaultStyle");
        TheDefaultStyle.SetParent(this);
    }

    /**
     * Method to get the selected style for the scene
     * @return this object's TheSelectedStyle property
     * @throws Exception
     */
    public STStyle GetSelectedStyle() throws Exception
    {
        // The default selected style is an unfilled blue outline. It is created on first use.
        if( TheSelectedStyle == null )
        {
            TheSelectedStyle = new STStyle();
            TheSelectedStyle.SetHasFill(false);
            TheSelectedStyle.SetPenColor(Color.BLUE);
            TheSelectedStyle.SetName("SelectedStyle");
        }
        return TheSelectedStyle;
    }

    /**
     * Method to set the selected style for the scene
     * @param New, the new value
     * @throws Exception
     */
    public void SetSelectedStyle( STStyle New ) throws Exception
    {
        TheSelectedStyle = New;
        TheSelectedStyle.SetName("SelectedStyle");
        TheSelectedStyle.SetParent(this);
    }

    /**
     * Method to get the handle style for the scene
     * @return this object's TheHandleStyle property
     * @throws Exception
     */
    public STStyle GetHandleStyle() throws Exception
    {
        // The default handle style is white filled with a black pen. It is created on first use.
        if( TheHandleStyle == null )
        {
            TheHandleStyle = new STStyle();
            TheHandleStyle.SetHasFill(true);
            TheHandleStyle.SetFillColor(Color.WHITE);
            TheHandleStyle.SetPenColor(Color.BLACK);
            TheHandleStyle.SetName("HandleStyle");
        }
        return TheHandleStyle;
    }

    /**
     * Method to set whether snapping is used
     * @param New, the new value
     */
    public void SetUseSnapping( boolean New )
    {
        UseSnapping = New;
    }

    /**
     * Method to get whether snapping is used
     * @return this Object's UseSnapping property
     */
    public boolean GetUseSnapping()
    {
        return UseSnapping;
    }

    /**
     * Method to set the snap pixel distance for the scene
     * @param New, the new value
     */
    public void SetSnapPixelDistance( double New )
    {
        SnapPixelDistance = New;
    }

    /**
     * Method to get the snap pixel distance for the scene
     * @return this object's SnapPixelDistance property
     */
    public double GetSnapPixelDistance()
    {
        return SnapPixelDistance;
    }

    /**
     * Method to set whether the scene uses a grid or not
     * @param New, the new value
     */
    public void SetUseGrid( boolean New )
    {
        UseGrid = New;
    }

    /**
     * Method to get whether the scene uses a grid or not
     * @return this object's UseGrid property
     */
    public boolean GetUseGrid()
    {
        return UseGrid;
    }

    /**
     * Method to set the grid spacing
     * @param New, the new value
     */
    public void SetGridSpacing( double New )
    {
        GridSpacing = New;
    }

    /**
     * Method to get the grid spacing
     * @return this object's GridSpacing property
     */
    public double GetGridSpacing()
    {
        return GridSpacing;
    }

    /**
     * Method to set the current save or load directory
     * @param TheMode, indicates whether the directory is for saving or loading
     * @param New, the new value
     */
    public static void SetCurrentDirectory( STIO.MODE TheMode, String New )
    {
        // Any mode other than SAVE is treated as the load directory.
        if( TheMode == STIO.MODE.SAVE )//In save mode
        {
            CurrentSaveDirectory = New;//(file dialog)
        }
        else
        {
            CurrentLoadDirectory = New;//(file dialog)
        }
    }

    /**
     * Method to get the current save or load directory
     * @param TheMode, indicates whether the file is being opened or saved
     * @return File, the location of this directory, or null if none is set
     */
    public static File GetCurrentDirectory( STIO.MODE TheMode )
    {
        File Result = null;
        if( TheMode == STIO.MODE.SAVE )//In save mode
        {
            if( CurrentSaveDirectory != null )
            {
                Result = new File( CurrentSaveDirectory );
            }
        }
        else//In open mode
        {
            if( CurrentLoadDirectory != null )
            {
                Result = new File( CurrentLoadDirectory );
            }
        }
        return Result;
    }

    /**
     * Method to set the location of the Temp Folder property
     * @param NewTempFolder, the new value
     */
    public static void SetTempFolder( String NewTempFolder )
    {
        TempFolder = NewTempFolder;
    }

    /**
     * Method to get the location of the Temp Folder property
     * @return this object's TempFolder property
     */
    public static String GetTempFolder()
    {
        // Created on first use under the APPDATA environment variable, or the system's temporary
        // folder where it is not set. mkdir creates only the last folder, so the parent folder must
        // already exist.
        if( TempFolder == null )
        {
            String AppData = System.getenv("APPDATA");
            TempFolder = (AppData != null ? AppData : System.getProperty("java.io.tmpdir")) + "/BlueSpray";
            File TheFolder = new File( TempFolder );
            TheFolder.mkdir();//Make the temp folder
        }
        return TempFolder;
    }

    /**
     * Method to make sure that the Temp Folder exists on disk
     * @throws Exception
     */
    public static void MakeSureTempFolderExists() throws Exception
    {
        try
        {
            // Unlike GetTempFolder, mkdirs here creates any missing parent folders. Nothing
            // happens when no folder has been set or the path is empty.
            if( TempFolder != null && !TempFolder.equals("") )
            {
                File TheFolder = new File(TempFolder);
                TheFolder.mkdirs();
            }
        }
        catch( Exception e )
        {
            throw new Exception("Sorry, could not create the temporary folder " + TempFolder + " please select another location in Edit->Preferences");
        }
    }

    /**
     * Method to get the global Default Date Formatter (one object for everything)
     * @return DefaultDateFormatter, an object used to format date strings
     */
    public static STDateFormat GetDefaultDateFormatter()
    {
        if( DefaultDateFormatter == null )
        {
            // The first entry returned by GetFormats is the default, and it is cached for the
            // whole application.
            DefaultDateFormatter = STDateFormat.GetFormats()[0];
        }
        return DefaultDateFormatter;
    }

    /**
     * Method to set the file extensions used by default file formats in this object
     * @param New, the new value
     */
    public static void SetFileExtensionsWithDefaultFileFormats( String[] New )
    {
        FileExtensionsWithDefaultFileFormats = New;
    }

    /**
     * Method to get the file extensions used by default file formats in this object
     * @return this object's FileExtensionsWithDefaultFileFormats property
     */
    public static String[] GetFileExtensionsWithDefaultFileFormats()
    {
        return FileExtensionsWithDefaultFileFormats;
    }

    /**
     * Method to set the default file formats previously used in this object
     * @param New, the new value
     */
    public static void SetDefaultFileFormatsForExtensions( STFileFormatter[] New )
    {
        DefaultFileFormatsForExtensions = New;
    }

    /**
     * Method to get the default file formats previously used in this object
     * @return this object's DefaultFileFormatsForExtensions property
     * @throws Exception
     */
    public static STFileFormatter[] GetDefaultFileFormatsForExtensions() throws Exception
    {
        if( DefaultFileFormatsForExtensions == null )//If the formats aren't set
        {
            // The three defaults are CSV, tab delimited and TIFF, in that order.
            DefaultFileFormatsForExtensions = new STFileFormatter[3];//there are three default file formats
            DefaultFileFormatsForExtensions[0] = STFileText.CSV;//first is the csv file type
            DefaultFileFormatsForExtensions[1] = STFileText.TAB_DELIMITED;//second is the tab delimited file type
            STFileGDAL TheFileGDAL = new STFileGDAL();//create a file import/export using the GDAL library
            // This checks whether GDAL can save a file with a .tif path. If it cannot, the
            // application's own TIFF handler is used instead.
            if( TheFileGDAL.GetFileFormatForPath("test.tif", STIO.MODE.SAVE) != null )//if this succeeds
            {
                DefaultFileFormatsForExtensions[2] = STFileGDAL.TIFF;//use the GDAL TIFF file format
            }
            else//if not
            {
                DefaultFileFormatsForExtensions[2] = STFileTIFF.TIFF;//use the application's defaults
            }
         }
        return DefaultFileFormatsForExtensions;
    }

    /**
     * Method to set the disabled file formats
     * @param New, the new value
     */
    public static void SetDisabledFileFormats( STFileFormatter[] New )
    {
        DisabledFileFormats = New;
    }

    /**
     * Method to get the disabled file formats
     * @return this object' DisabledFileFormats property
     */
    public static STFileFormatter[] GetDisabledFileFormats()
    {
        return DisabledFileFormats;
    }

    /**
     * Method to set the disabled file handler classes
     * @param New, the new value
     */
    public static void SetDisabledFileHandlers( Class[] New )
    {
        DisabledFileHandlers = New;
    }

    /**
     * Method to get the disabled file handler classes
     * @return this object' DisabledFileHandler property
     */
    public static Class[] GetDisabledFileHandlers()
    {
        return DisabledFileHandlers;
    }
}
