/*
 * Acts as the root node of a project's content tree. It accepts only scene, document, symbology,
 * environment, script and table folders as children, can build a default tree of them, and offers
 * lookups that walk from the root into the symbology and environment folders. Saving and loading
 * go through the base class, then record the path as a recent project and clear a local dirty flag
 * that SetProjectDirty keeps in step with the base class. Setup picks a recent project, a saved
 * default project or a freshly filled tree, and AddAvailableSettings fills folders that
 * AddDefaultChildren must have built first.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STDocument;
import com.ZalviVik.Item.STScaleBars;
import com.ZalviVik.RasterTransform.STColorRamps;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Scene.STScenes;
import com.ZalviVik.Script.STScripts;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.STCoverTypes;
import com.ZalviVik.StreamFlow.STEnvironment;
import com.ZalviVik.StreamFlow.STSoilTypes;
import com.ZalviVik.Symbol.STNorthArrows;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Symbol.STSymbol;
import com.ZalviVik.Symbol.STSymbology;
import com.ZalviVik.Symbol.STSymbols;
import com.ZalviVik.Table.STTables;

import java.awt.Container;
import java.io.File;

public class STProject extends STContent
{
  /**
   * Path of the project file, or null until one is set or read back; SaveToSTX() with no argument
   * treats null as the cue to save-as.
   */
  private String FilePath = null;
  /**
   * Defaults to true, and GetProperties and WriteProperties write it out only when it is false, so
   * a read that finds no entry keeps true.
   */
  private boolean UseRelativeFilePaths = true;

  /**
   * Local copy of the dirty state returned by GetDirty; set by SetProjectDirty and cleared after
   * each save, each load and AddDefaultChildren.
   */
  private boolean Dirty = false;

  /**
   * The path is recorded as recent only after the base save returns, so a save that throws leaves
   * the recent list and the dirty flag as they were.
   */
  public void SaveToSTX(String TheFilePath) throws Exception
  {
    super.SaveToSTX(TheFilePath);
    STApp.GetPreferences().AddRecentProject(TheFilePath);
    Dirty = false;
  }

  /**
   * Marks the project clean and expanded after loading; as with saving, a load that throws stops
   * before the recent list is touched.
   */
  public void LoadFromSTXFile(String TheFilePath) throws Exception
  {
    super.LoadFromSTXFile(TheFilePath);
    STApp.GetPreferences().AddRecentProject(TheFilePath);
    SetExpanded(true);
    Dirty = false;
  }

  /**
   * Only non-default values are added: FilePath when it is not null and UseRelativeFilePaths when
   * it is false.
   */
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);
    if (FilePath != null)
    {
      TheSettings.Add(STProject.class,"FilePath",FilePath);
    }

    if (UseRelativeFilePaths == false)
    {
      TheSettings.Add(STProject.class,"UseRelativeFilePaths",UseRelativeFilePaths);
    }
  }

  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
    FilePath = TheSettings.Get(STProject.class,"FilePath",FilePath);
    UseRelativeFilePaths = TheSettings.Get(STProject.class,"UseRelativeFilePaths",UseRelativeFilePaths);
  }

  /**
   * The project's own values go into a child object named STProject after the base class's
   * properties, with the same skip-if-default rule as GetProperties.
   */
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STProject");
    if (FilePath != null)
    {
      TheWriter.Write("FilePath",FilePath);
    }

    if (UseRelativeFilePaths == false)
    {
      TheWriter.Write("UseRelativeFilePaths",UseRelativeFilePaths);
    }
    TheWriter.CloseObject();
  }

  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    // When the STProject object is absent, both fields keep their current values.
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STProject");
    if (MyNode != null)
    {
      FilePath = MyNode.Get("FilePath",FilePath);
      UseRelativeFilePaths = MyNode.Get("UseRelativeFilePaths",UseRelativeFilePaths);
    }
  }

  /**
   * The root project node has an empty tree path.
   */
  public String GetTreePath()
  {
    return("");
  }

  /**
   * Only expanding is passed on to the base class; a call with false does nothing, so the project
   * node cannot be collapsed through this method.
   */
  public void SetExpanded(boolean New) throws Exception
  {
    if (!New)
    {
      int i = 12;
    }
    else
    {
      super.SetExpanded(New);
    }
  }

  /**
   * Each check uses isAssignableFrom, so subclasses of the six folder types are accepted as well,
   * for example any subclass of STTables; every other class is refused.
   */
  public boolean AllowContent(Class TheContent)
  {
    boolean Allow = false;

    if (STScenes.class.isAssignableFrom(TheContent))
    {
      Allow = true;
    }
    if (STDocuments.class.isAssignableFrom(TheContent))
    {
      Allow = true;
    }
    if (STSymbology.class.isAssignableFrom(TheContent))
    {
      Allow = true;
    }
    if (STEnvironment.class.isAssignableFrom(TheContent))
    {
      Allow = true;
    }
    if (STScripts.class.isAssignableFrom(TheContent))
    {
      Allow = true;
    }
    if (STTables.class.isAssignableFrom(TheContent))
    {
      Allow = true;
    }

    return(Allow);
  }

  /**
   * The base class runs first, so if it throws, the local flag keeps its old value.
   */
  public void SetProjectDirty(boolean New) throws Exception
  {
    super.SetProjectDirty(New);
    Dirty = New;
  }

  /**
   * The popup menu holds only the settings item, and no base items are added here.
   */
  protected void AddMenuItems(Container ThePopupMenu) throws Exception
  {
    ThePopupMenu.add(new STContent.STMenuItemSettings());
  }

  /**
   * A File tab edited by STProjectPanel is added after the base class's tabs.
   */
  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
  {
    super.AddSettingsPanels(TheDialog);

    TheDialog.AddTabPanel("File",new STProjectPanel());
  }

  public STProject()
  {
    int j = 12;
  }

  /**
   * Reports only the local flag, which saves, loads and AddDefaultChildren clear without going
   * through SetProjectDirty.
   */
  public boolean GetDirty()
  {
    return(Dirty);
  }

  /**
   * Builds the standard tree of Scenes, Documents, Scripts, Tables, Symbology and Environment.
   * Fill and line symbol folders exist only when development-phase features are shown, so later
   * lookups for those types can return null.
   */
  public void AddDefaultChildren() throws Exception
  {
    // Add the Scenes node
    //
    STContent TheScenes = new STScenes();
    TheScenes.SetName("Scenes");
    // The scenes, documents and scripts folders are inserted with true and the rest with false;
    // AddAvailableSettings later looks up STScenes and STDocuments directly under the project.
    InsertContentAtEnd(TheScenes,true);

    // One scene holding one view is created, so AddAvailableSettings has a first scene to receive
    // the start up layer.
    STScene TheScene = new STScene();
    TheScenes.InsertContentAtEnd(TheScene);

    STView TheView = new STView();
    TheScene.InsertContentAtEnd(TheView);

    // Add documents
    //
    STDocuments TheDocuments = new STDocuments();
    TheDocuments.SetName("Documents");
    InsertContentAtEnd(TheDocuments,true);

    // Add scripts
    //
    STScripts TheScripts = new STScripts();
    TheScripts.SetName("Scripts");
    InsertContentAtEnd(TheScripts,true);

    STContent STTables1 = new STTables();
    STTables1.SetName("Tables (Unfinished)");
    InsertContentAtEnd(STTables1,false);

    STContent TheSymbology = new STSymbology();
    TheSymbology.SetName("Symbology");
    InsertContentAtEnd(TheSymbology,false);

    // Only the Marks folder is created in every case; no STACK folder is inserted here.
    STSymbols TheSymbols = new STSymbols();
    TheSymbols.SetName("Marks");
    TheSymbols.SetType2(STSymbol.TYPE.MARK);
    TheSymbology.InsertContentAtEnd(TheSymbols,false);

    // When shown, the fill and line folders sit between Marks and North Arrows in the symbology
    // folder.
    if (STApp.ShowFeature(STBase.PHASE.DEVELOPMENT))
    {
      TheSymbols = new STSymbols();
      TheSymbols.SetName("Fill Symbols (Unfinished)");
      TheSymbols.SetType2(STSymbol.TYPE.FILL);
      TheSymbology.InsertContentAtEnd(TheSymbols,false);

      TheSymbols = new STSymbols();
      TheSymbols.SetName("Line Symbols (Unfinished)");
      TheSymbols.SetType2(STSymbol.TYPE.LINE);
      TheSymbology.InsertContentAtEnd(TheSymbols,false);
    }

    STNorthArrows TheNorthArrows = new STNorthArrows();
    TheNorthArrows.SetName("North Arrows2");
    TheSymbology.InsertContentAtEnd(TheNorthArrows,false);

    STScaleBars TheBars = new STScaleBars();
    TheBars.SetName("Scale Bars");
    TheSymbology.InsertContentAtEnd(TheBars,false);

    // Three style folders are made, one for each of the MARK, LABEL and OTHER types that
    // AddAvailableSettings loads.
    STStyles TheDrawStyles = new STStyles();
    TheDrawStyles.SetName("Mark Styles");
    TheDrawStyles.SetType(STStyles.TYPE.MARK);
    TheSymbology.InsertContentAtEnd(TheDrawStyles,false);

    TheDrawStyles = new STStyles();
    TheDrawStyles.SetName("Label Styles");
    TheDrawStyles.SetType(STStyles.TYPE.LABEL);
    TheSymbology.InsertContentAtEnd(TheDrawStyles,false);

    TheDrawStyles = new STStyles();
    TheDrawStyles.SetName("Other Styles");
    TheDrawStyles.SetType(STStyles.TYPE.OTHER);
    TheSymbology.InsertContentAtEnd(TheDrawStyles,false);

    STColorRamps TheColorRamps = new STColorRamps();
    TheColorRamps.SetName("Color Ramps");
    TheSymbology.InsertContentAtEnd(TheColorRamps,false);

    // The soil and cover type folders go under Environment, where GetSoilTypes and GetCoverTypes
    // look for them.
    STContent TheEnvironment = new STEnvironment();
    TheEnvironment.SetName("Environment");
    InsertContentAtEnd(TheEnvironment,false);

    STSoilTypes TheSoilTypes = new STSoilTypes();
    TheSoilTypes.SetName("The Soil Types");
    TheEnvironment.InsertContentAtEnd(TheSoilTypes,false);

    STCoverTypes TheCoverTypes = new STCoverTypes();
    TheCoverTypes.SetName("The Cover Types");
    TheEnvironment.InsertContentAtEnd(TheCoverTypes,false);

    // Cleared directly rather than through SetProjectDirty, so the base class's dirty state is
    // left as it is.
    Dirty = false;
  }

  /**
   * A missing recent project only reports an error and falls back to Default.js in the user
   * Projects folder. If that file is also missing, the start up settings are added as File > New
   * adds them.
   */
  public void Setup(STPreferences ThePreferences) throws Exception
  {
    // Stays true unless a recent project file is found and loaded, so a missing file and every
    // other open type both fall through to the default path.
    boolean LoadDefault = true;

    if (ThePreferences.GetOpenType() == STPreferences.OPEN.RECENT_PROJECT)
    {
      File TheFile = new File(ThePreferences.GetOpenProject());
      if (TheFile.exists())
      {
        LoadFromSTXFile(ThePreferences.GetOpenProject());
        SetExpanded(true);
        LoadDefault = false;
      }
      else
      {
        STReport.Error("Sorry, the project file " + ThePreferences.GetOpenProject()+" could not be found.  A default project will be loaded instead.");
      }
    }

    if (LoadDefault)
    {
      String TheFilePath = STApp.GetUserSettingPath("Projects");
      TheFilePath = TheFilePath + "/Default.js";
      File TheFile = new File(TheFilePath);
      if (TheFile.exists())
      {
        LoadFromSTXFile(TheFilePath);
      }
      else
      {
        // AddAvailableSettings only fills folders that already exist, so the default tree must
        // already be in place before Setup reaches this branch.
        AddAvailableSettings();
      }
    }
    // Runs on every branch, so a project filled by AddAvailableSettings also starts clean in both
    // the base class and the local flag.
    SetProjectDirty(false);
  }

  /**
   * Loads the standard entries into each folder the lookups below find, skipping any lookup that
   * returns null. It also adds a new document when the preferences ask for one, and adds the start
   * up layer to the first scene.
   */
  public void AddAvailableSettings() throws Exception
  {
    STPreferences ThePreferences = STApp.GetPreferences();
    // A Scenes folder holding a scene must already exist, because this result and the scene found
    // inside it are used below without a null check.
    STScenes TheScenes = (STScenes)GetFirstContent(STScenes.class,false);

    if (ThePreferences.GetNewDocument() == true)
    {
      STDocuments TheDocuments = (STDocuments)GetFirstContent(STDocuments.class,false);
      if (TheDocuments != null)
      {
        TheDocuments.InsertContentAtEnd(new STDocument(),true);
      }
    }

    STScaleBars TheBars = GetScaleBars();
    if (TheBars != null)
    {
      TheBars.LoadStandard();
    }

    STNorthArrows TheNorthArrows = GetNorthArrows();
    if (TheNorthArrows != null)
    {
      TheNorthArrows.LoadStandard();
    }

    STSymbols TheSymbols = GetSymbols(STSymbol.TYPE.MARK);
    if (TheSymbols != null)
    {
      TheSymbols.LoadStandard();
    }
    TheSymbols = GetSymbols(STSymbol.TYPE.LINE);
    if (TheSymbols != null)
    {
      TheSymbols.LoadStandard();
    }
    // STACK is loaded as well, although AddDefaultChildren inserts no STACK folder of its own.
    TheSymbols = GetSymbols(STSymbol.TYPE.STACK);
    if (TheSymbols != null)
    {
      TheSymbols.LoadStandard();
    }
    TheSymbols = GetSymbols(STSymbol.TYPE.FILL);
    if (TheSymbols != null)
    {
      TheSymbols.LoadStandard();
    }

    STStyles TheDrawStyles = GetStyles(STStyles.TYPE.MARK);
    if (TheDrawStyles != null)
    {
      TheDrawStyles.LoadStandard();
    }
    TheDrawStyles = GetStyles(STStyles.TYPE.LABEL);
    if (TheDrawStyles != null)
    {
      TheDrawStyles.LoadStandard();
    }
    TheDrawStyles = GetStyles(STStyles.TYPE.OTHER);
    if (TheDrawStyles != null)
    {
      TheDrawStyles.LoadStandard();
    }

    STColorRamps TheColorRamps = GetColorRamps();
    if (TheColorRamps != null)
    {
      TheColorRamps.LoadStandard();
    }

    // The first scene gets the start up layer
    //
    STScene TheScene = (STScene)TheScenes.GetFirstContent(STScene.class,false);
    // A layer is added only when the preferences name one.
    if (ThePreferences.GetOpenLayer() != null)
    {
      TheScene.AddFile(ThePreferences.GetOpenLayer());
    }
  }

  /**
   * The flag is stored before UpdateFilePaths runs, so if the update throws, the new value is
   * already kept; STProjectPanel ignores that exception.
   */
  public void SetUseRelativeFilePaths(boolean New) throws Exception
  {
    UseRelativeFilePaths = New;
    UpdateFilePaths(UseRelativeFilePaths,FilePath);
  }

  public boolean GetUseRelativeFilePaths()
  {
    return(UseRelativeFilePaths);
  }

  public String GetFilePath()
  {
    return(FilePath);
  }

  /**
   * Only sets the field; it neither calls UpdateFilePaths nor marks the project dirty.
   */
  public void SetFilePath(String New)
  {
    FilePath = New;
  }

  /**
   * With no path yet, this hands over to SaveAsToSTX with null; otherwise it saves to the stored
   * path, which records it as recent and clears the dirty flag.
   */
  public void SaveToSTX() throws Exception
  {
    if (FilePath == null)
    {
      SaveAsToSTX(null);
    }
    else
    {
      SaveToSTX(FilePath);
    }
  }


  /**
   * Returns the first symbology folder directly under the project, or null; the typed lookups
   * below all start from this same search.
   */
  public STSymbology GetSymbols()
  {
    STSymbology TheSymbols = (STSymbology)GetFirstContent(STSymbology.class,false);
    return(TheSymbols);
  }

  /**
   * This and the getters below return null when their parent folder is missing instead of failing.
   */
  public STSymbols GetSymbols(STSymbol.TYPE Type)
  {
    STSymbols TheMarks = null;
    STSymbology TheSymbols = (STSymbology)GetFirstContent(STSymbology.class,false);
    if (TheSymbols != null)
    {
      TheMarks = TheSymbols.GetSymbols(Type);
    }
    return(TheMarks);
  }

  public STStyles GetStyles(STStyles.TYPE Type)
  {
    STStyles TheDrawStyles = null;
    STSymbology TheSymbols = (STSymbology)GetFirstContent(STSymbology.class,false);
    if (TheSymbols != null)
    {
      TheDrawStyles = TheSymbols.GetStyles(Type);
    }
    return(TheDrawStyles);
  }

  public STColorRamps GetColorRamps()
  {
    STColorRamps TheColorRamps = null;
    STSymbology TheSymbols = (STSymbology)GetFirstContent(STSymbology.class,false);
    if (TheSymbols != null)
    {
      TheColorRamps = (STColorRamps) TheSymbols.GetFirstContent(STColorRamps.class,false);
    }
    return(TheColorRamps);
  }

  public STScaleBars GetScaleBars()
  {
    STScaleBars TheScaleBars = null;
    STSymbology TheSymbols = (STSymbology)GetFirstContent(STSymbology.class,false);
    if (TheSymbols != null)
    {
      TheScaleBars = (STScaleBars) TheSymbols.GetFirstContent(STScaleBars.class,false);
    }
    return(TheScaleBars);
  }

  public STNorthArrows GetNorthArrows()
  {
    STNorthArrows TheNorthArrows = null;
    STSymbology TheSymbols = (STSymbology)GetFirstContent(STSymbology.class,false);
    if (TheSymbols != null)
    {
      TheNorthArrows = (STNorthArrows) TheSymbols.GetFirstContent(STNorthArrows.class,false);
    }
    return(TheNorthArrows);
  }

  /**
   * The soil and cover lookups search the Environment folder rather than Symbology.
   */
  public STSoilTypes GetSoilTypes()
  {
    STSoilTypes TheSoilTypes = null;
    STEnvironment TheSymbols = (STEnvironment)GetFirstContent(STEnvironment.class,false);
    if (TheSymbols != null)
    {
      TheSoilTypes = (STSoilTypes) TheSymbols.GetFirstContent(STSoilTypes.class,false);
    }
    return(TheSoilTypes);
  }

  public STCoverTypes GetCoverTypes()
  {
    STCoverTypes TheCoverTypes = null;
    STEnvironment TheSymbols = (STEnvironment)GetFirstContent(STEnvironment.class,false);
    if (TheSymbols != null)
    {
      TheCoverTypes = (STCoverTypes) TheSymbols.GetFirstContent(STCoverTypes.class,false);
    }
    return(TheCoverTypes);
  }

}
