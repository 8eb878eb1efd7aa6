/*
 * Wraps an STPyramid in a vector layer so the scene can show, save and query it. The constructor
 * creates the pyramid, and the layer clones it, writes and reads it as a nested JSON object, and
 * takes its bounds, info text and painting from it, while feature counts come from the layer's own
 * table. A popup menu lets the user save the layer as a map folder of tiles or write debugging web
 * pages through the pyramid. A settings tab edits the pyramid's drawing flags. A static main
 * method times loading, saving and rasterizing a regions layer, then times building many square
 * regions.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.FileHandlers.STFileCanvasMapFolder;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Metadata.STMetadata;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Pyramid.STPyramid;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STValueControl;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.ZalviVik.VectorTransform.STToTopology;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

public class STLayerPyramid extends STLayerVectors
	{
	//{{Data
	private STPyramid ThePyramid = null;    
	
	/**
	 * Cached tree icon, loaded on first request by GetTreeIcon and cleared in clones so each copy
	 * loads its own.
	 */
	private Image TheIcon = null;
	
	/**
	 * Settings tab that reads its values straight from the enclosing layer's pyramid, so the
	 * pyramid must be non-null when the dialog opens.
	 */
	private class MySettingsPanel extends STControlPanel
		{
		private STCheckBoxControl DrawBoundsControl = null;
		private STCheckBoxControl PaintLocationControl = null;
		/**
		 * Shows the region type as text; GetSettingsFromUI never reads it back, so only the two
		 * check boxes change the pyramid.
		 */
		private STValueControl TypeControl = null;
		
		private MySettingsPanel() { }
		
		@Override
		public void SetSettingsToUI() throws Exception
			{
			DrawBoundsControl = AddCheckBoxControl("Draw Tile Bounds", ThePyramid.GetDrawBounds());
			PaintLocationControl = AddCheckBoxControl("PaintLocation", ThePyramid.GetPaintLocation());
			TypeControl = AddValueControl("Type:", ThePyramid.GetRegionType().toString());
			// Recomputes the layer bounds from the pyramid, but only when they are marked dirty.
			UpdateBounds();
			}
		
		@Override
		public void GetSettingsFromUI() throws Exception
			{
			ThePyramid.SetDrawBounds(DrawBoundsControl.GetSelected());
			ThePyramid.SetPaintLocation(PaintLocationControl.GetSelected());
			}
		}
	//}}Data
	
	//{{Clone
	@Override
	public Object clone()
		{
		STLayerPyramid TheClone = null;
		
		try
			{
			// The pyramid is cloned separately so the copy and this layer do not share one pyramid
			// object.
			TheClone = (STLayerPyramid)super.clone();
			TheClone.ThePyramid = (STPyramid)this.ThePyramid.clone();
			
			TheClone.TheIcon=null;
			}
		catch (Exception e)
			{
			// If any step throws, the error is reported and TheClone is returned as it stands:
			// null when super.clone failed, otherwise a partly set copy.
			STReport.Error(e);
			}
      
		return TheClone;
		}
	//}}Clone

	//{{JSON
	@Override
	public STBase.PHASE GetPhase()
		{
		return STBase.PHASE.ALPHA;
		}
    
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		// The pyramid goes in its own named child object after the superclass properties, and
		// ReadProperties looks for the same name.
		TheWriter.OpenObject("STLayerPyramid");
		if (ThePyramid!=null)
			TheWriter.WriteObject("ThePyramid", ThePyramid);
		TheWriter.CloseObject();
		}
    
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerPyramid");
		// With no child node, as for files written without it, the pyramid built by the
		// constructor is kept.
		if (MyNode!=null)
			{
			ThePyramid = (STPyramid)MyNode.GetObject("ThePyramid", ThePyramid);
			}
		}
	//}}JSON


	//{{Factory
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
		{
		super.GetProperties(TheSettings);
		}
	
	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception
		{
		String TheContent = "";
		TheContent=super.GetContainedObjectsProperties(TheLevel);
		
		return TheContent;
		}
	
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
		{
		super.SetProperties(TheSettings);
		}
	
	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName, 
		String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
		{
		// Example: container STLayerRegions with object STRegions replaces the pyramid with a new
		// empty one. Any other object inside STLayerRegions is ignored, and any other container
		// goes to the superclass. IndexStart is returned unchanged in the first two cases.
		if (ContainerClassName.equals(STLayerRegions.class.getSimpleName()))
			{
			if (ContainedObjectClassName.equals(STRegions.class.getSimpleName()))
				ThePyramid = new STPyramid();
			}
		else
			IndexStart=super.SetContainedObjectProperties(ContainedObjectClassName,ContainerClassName,ObjectName,TheString, IndexStart);
		return IndexStart;
		}
	
	@Override
	public boolean AllowContent(Class TheContent)
		{
		boolean Allow = super.AllowContent(TheContent);
		return Allow;
		}
	//}}Factory
	

	
	//{{Menu
	@Override
	protected void AddMenuItems(Container ThePopupMenu) throws Exception
		{           
		STSystemUtil.AddMenuItem(ThePopupMenu,"","Save Tiles to Folder...", new STActionListener()
			{
			@Override
			public void ActionPerformed(ActionEvent evt)throws Exception
				{
				String ThePath = STFileChooser.GetFolderPathFromUser("", STIO.MODE.SAVE, "Select a folder for the tiles");
				if (ThePath!=null)
					{
					// Writes the whole layer as a map folder through SaveToFolder.
					SaveToFolder(ThePath);
					}
				}
			});
        
		STSystemUtil.AddMenuItem(ThePopupMenu,"","Save Debuging Web Pages...", new STActionListener()
			{
			@Override
			public void ActionPerformed(ActionEvent evt)throws Exception
				{
				String ThePath = STFileChooser.GetFolderPathFromUser("", STIO.MODE.SAVE, "Select a folder for the debugging web pages");
				if (ThePath!=null)
					{
					// A null path from a cancelled chooser stops the save.
					STPyramid.DumpFolder = ThePath + "/";
					// The static folder is shared by every pyramid and is set with a trailing
					// slash just before the call, so it holds the chosen folder when the page is
					// saved.
					GetPyramid().SaveTopStepWebPage();
					}
				}
			});
		
        
		JMenu NewPainterMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "New Painter");
		AddPaintersToMenu(NewPainterMenu);
		ThePopupMenu.add(NewPainterMenu);
				
		AddAttributeMenuItem(ThePopupMenu);		       
		AddSelectionMenuItem(ThePopupMenu);

		JMenu VisibleMenu = STSystemUtil.NewMenu(ThePopupMenu,"","Status");		
		AddStatusItems(VisibleMenu);
				
		// The settings entry opens the dialog built by AddSettingsPanels.
		ThePopupMenu.add(new STContent.STMenuItemSettings());
		ThePopupMenu.add(new STItem.STMenuItemZoomToThis());
		ThePopupMenu.add(new STContent.STMenuItemRemove());
		}
	//}}Menu
    

	//{{Settings
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("Source", new STLayerSourcePanel());
		// The Pyramid tab goes after the superclass tabs and the Source tab.
		TheDialog.AddTabPanel("Pyramid", new MySettingsPanel());
		}
	//}}Settings
	

	
	//{{Overrides
	@Override
	public Image GetTreeIcon(int HeightInPixels)
		{
		// The icon is loaded once and reused; the same image is returned whatever height is asked
		// for.
		if (TheIcon==null)
			{
			ImageIcon Temp = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerVectors.gif"));
			TheIcon=Temp.getImage();
			}
		return TheIcon;
		}

	@Override
	public void UnselectContents() throws Exception
		{
		super.UnselectContents();
		}
		
		
	@Override
	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
		{
		boolean Used=false;
      
			int[] SelectedRows=GetSelectedRows();
			if (SelectedRows!=null)
				{
				if (SelectedRows.length>0)
					{
					if (Used) RepaintViews();
					}
				}
		
		return Used;
		}
    
	@Override
	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
		{
		boolean Used=false;
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		double PixelWidth = 8;	
		// An 8-pixel hit tolerance is converted to reference units, so it shrinks in reference
		// terms as the view zooms in.
		double Tolerance = TheView.GetRefWidthFromPixelWidth(PixelWidth);	
      
		// A hidden layer returns false, leaving the press to other layers.
		if (GetStatus()!=STLayer.STATUS.HIDDEN)
			{
			STTool TheTool = STApp.GetCurrentTool();
			if (TheTool==STToolsItemContainer.TOOL_ARROW)
				{
				}
			else if ((TheTool==STToolsDrawing.TOOL_ADD_PENCIL) || (TheTool==STToolsDrawing.TOOL_ADD_POLYGON))
				{
				if (GetStatus().IsEditable())
					{
					}
				}
         
				if (Used)
				{
				RepaintViews();
				}
			else Used=super.MousePressed(TheView, TheEvent);
			}
		
		return Used;
		}
    
	@Override
	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
		{
		boolean Used=false;
      
		if (GetStatus().IsEditable())
			{
			}
            
		return Used;
		}

	@Override
	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
		{
		return false;
		}
    
	@Override
	public String GetInfo(STView TheView, STBounds TheBounds) throws Exception
		{
		String Info = super.GetInfo(TheView, TheBounds);
		
		if (GetStatus().IsVisible())
			{
			// Pyramid info is added only while the layer is visible; the superclass text is always
			// included.
			Info+=ThePyramid.GetInfo(TheView, TheBounds);
			}
		
		return Info;
		}
    
	@Override
	public boolean DeleteSelection() throws Exception
		{
		// After the superclass deletion, a non-null selection marks the bounds dirty and makes the
		// method report true.
		boolean Used=super.DeleteSelection();
		int[] SelectedRows=GetSelectedRows();
		if (SelectedRows!=null)
			{
			for (int i=SelectedRows.length-1; i >=0; i--)
				{
				int Row=SelectedRows[i];
				}
	  		
			SetBoundsDirty();
			Used=true;
			}
		
		return Used;
		}
    
	@Override
	public void CopySelected(STLayer TheInput) throws Exception
		{
		// The input must be an STLayerRegions, or the cast throws ClassCastException before
		// anything is copied.
		STLayerRegions TheInputLayer = (STLayerRegions)TheInput;
		
		super.CopySelected(TheInput);
		
		boolean Changed=false;
		int[] SelectedRows=TheInput.GetSelectedRows();
		if (SelectedRows!=null)
			{
			// The feature table is resized to the number of selected rows, e.g. 4 selected rows
			// give 4 features.
			SetNumFeatures(SelectedRows.length);
			for (int i=0; i <SelectedRows.length; i++)
				{
				int Index=SelectedRows[i];
				STRegion TheInputRegion = TheInputLayer.GetRegion(Index);
				}
			Changed=true;
			}
		
		if (Changed)
			{
			SetBoundsDirty();
			}
		}
	
	@Override
	public void SetSelectedRowsFromTable(int[] SelectedRows) throws Exception
		{
		}
	
	@Override
	public void Copy(STLayer TheInput) throws Exception
		{
		STLayerRegions TheInputLayer = (STLayerRegions)TheInput;
		// The count is read before super.Copy, which may change it, so the new size is the old
		// count plus the input's count, e.g. 3 + 5 = 8.
		int ExistingNumFeatures = GetNumFeatures();
		
		super.Copy(TheInput);
		
		int InputNumRegions = TheInputLayer.GetNumFeatures();
		
		SetNumFeatures(ExistingNumFeatures+InputNumRegions);
		for (int i=0; i < InputNumRegions; i++)
			{
			STRegion TheInputRegion = TheInputLayer.GetRegion(i);
			}
		
		SetBoundsDirty();
		}
	//}}Overrides
	
	
	
	//{{Settings
	public void SaveToFolder(String OutputPath) throws Exception
		{
		STFileCanvasMapFolder TheFileHandler = new STFileCanvasMapFolder();
		TheFileHandler.SetPath(OutputPath);
		// The layer itself is handed to the file manager with the folder handler, which decides
		// how the tiles are written under OutputPath.
		STFileManager.SaveToFile(TheFileHandler, this, true, true);
		}


	//{{Bounds
	@Override
	protected void UpdateBounds() throws Exception
		{
		// Bounds come from the pyramid, not from the table rows, and are refreshed only when
		// marked dirty.
		if (GetBoundsDirty())
			{
			STBounds TheBounds = ThePyramid.GetBounds();
			
			SetBounds(TheBounds);                      
			}
		}
	//}}Bounds
	
	//{{Features
	@Override
	public int InFeature(STView TheView, double RefX, double RefY, double Tolerance) throws Exception
		{      
		// -1 is the result for no feature under the point.
		int FeatureIndex =-1;
		
		if (GetStatus().IsVisible())
			{
			}
		
		return FeatureIndex;
		}
	
	@Override
	public STBounds GetFeatureBounds(int Index) throws Exception
		{
		return null;
		}
    
	@Override
	public void DeleteEmptyFeatures() throws Exception
		{
		int NumFeatures = GetNumFeatures();
		// First pass compresses every region so that the area counts checked next are current.
		for (int i=0; i < NumFeatures; i++)
			{
			STRegion TheRegion = GetRegion(i);
			if (TheRegion!=null)
				TheRegion.CompressSpatialData();
			}
    
		int Index=0;
		// GetNumFeatures is reread each pass and Index only advances when nothing is deleted,
		// because DeleteRow shifts later rows down. For example, with rows [A, empty, B], row 1 is
		// deleted and B, now at row 1, is checked next.
		while (Index<GetNumFeatures())
			{
			STRegion TheRegion = GetRegion(Index);	
			if ((TheRegion==null) || (TheRegion.GetNumAreas()==0)) 
				{
				DeleteRow(Index);
				}
			else
				Index++;
			}
		}
	
	
	@Override
	public void PaintHandles(STView TheView) throws Exception
		{
		STTable TheTable=null;
		
		if (CheckVisible(TheView))
			{
			TheTable = GetTable();
			}
		}
	
	
	@Override
	public void Paint(STView TheView, STPainter ThePainter, boolean[] RowsToRender) throws Exception
		{
		STTable TheTable=null;
		
		TheTable = GetTable();
		if (CheckVisible(TheView))
			{		
			// The pyramid draws itself into the view with the given painter once the layer passes
			// the visibility check.
			ThePyramid.Paint(TheView, ThePainter);
			}
		}	
	//}}Features
	
	//{{Editing
	@Override
	public void SetNumFeatures(int New) throws Exception
		{
		super.SetNumFeatures(New);
		}
		
	@Override
	public int InsertRow(int Index) throws Exception
		{
		// -1 tells callers that no row was inserted.
		return -1;
		}
	
	@Override
	public void DeleteRow(int Row) throws Exception
		{
		super.DeleteRow(Row);		
		}
	
	@Override
	public int GetNumFeatures() throws Exception
		{
		// A layer with no table reports zero features.
		int NumFeatures=0;
		STTable TheTable = GetTable();
		if (TheTable!=null)
			NumFeatures=TheTable.GetNumRows();
		return NumFeatures;
		}
	
	@Override
	public void Sort(int[] DataRowIndexes2) throws Exception
		{
		}
	//}}Editing

	

	//{{Metadata
	@Override
	public STMetadata GetMetadata() throws Exception
		{
		return null;
		}
	//}}Metadata   
  
	
	//{{Construction
	@STScriptingConstructor(Parameters="")
	public STLayerPyramid() throws Exception
		{
		// The pyramid must exist before anything else asks for bounds, info or settings.
		ThePyramid = new STPyramid();
		
		// A default painter is placed first in the layer's contents.
		InsertContentAtStart(new STPainter(), false);
        
		SetName("Region Layer");
		}
	
	/**
	 * Replaces the pyramid without marking the bounds dirty.
	 */
	public void SetPyramid(STPyramid NewPyramid)
		{
		ThePyramid=NewPyramid;
		}
	
	public STPyramid GetPyramid()
		{
		return ThePyramid;
		}
	//}}Construction
	  

	public static void main(String[] agrs)
		{
		try
			{
			// Benchmark run: each timed step prints its elapsed seconds followed by fixed
			// reference text.
			String TheFilePath ="C:\\ProjectsJava\\BlueSpray\\STData\\Countries\\10m-admin-0-countries.shp";
			String TempFilePath = "C:\\Temp\\test.shp";
			double StartTime=0;
			double Duration=0;
			boolean ShowTopology=false;
			STLayerRegions TheLayerTopology=null;
			
			
			StartTime = STSystemUtil.GetSeconds();
			STLayerRegions TheLayerRegions = new STLayerRegions();
			STFileManager.LoadFromFile(TheFilePath, TheLayerRegions, false, false);
			Duration=STSystemUtil.GetSeconds()-StartTime;
			System.out.println("Load regions: "+Duration+" was 6, 1.5");
		
			// Topology steps run only when ShowTopology is set, which it is not here.
			if (ShowTopology)
				{
				StartTime = STSystemUtil.GetSeconds();
				TheLayerTopology = new STLayerRegions();
				STToTopology.Convert(TheLayerRegions, TheLayerTopology);
				Duration=STSystemUtil.GetSeconds()-StartTime;
				System.out.println("Convert to Topology: "+Duration+" was 0.24");
				}
		
			StartTime = STSystemUtil.GetSeconds();
			STFileManager.SaveToFile(TempFilePath, TheLayerRegions, false, false);
			Duration=STSystemUtil.GetSeconds()-StartTime;
			System.out.println("Save regions: "+Duration+" was 0.3");
		
			STRaster TheRaster=null;
			StartTime = STSystemUtil.GetSeconds();
			// Rasterizes the regions at a cell size of 0.1 in red RGB and saves the raster as a
			// TIFF.
			TheRaster = STToRaster.Paint(TheLayerRegions, null, 0.1, STRaster.PIXEL_TYPE.RGB, Color.RED, false);
			Duration=STSystemUtil.GetSeconds()-StartTime;
			STFileManager.SaveToFile("C:/Temp/LayerRegions.tif", TheRaster);
			System.out.println("Paint regions: "+Duration+" was 2.1, 2.0");
		
			if (ShowTopology)
				{
				StartTime = STSystemUtil.GetSeconds();
				TheRaster = STToRaster.Paint(TheLayerTopology, null, 0.1, STRaster.PIXEL_TYPE.RGB, Color.RED, false);
				Duration=STSystemUtil.GetSeconds()-StartTime;
				STFileManager.SaveToFile("C:/Temp/LayerTopology.tif", TheRaster);
				System.out.println("Paint topology: "+Duration+" was 1.5");
				}
		
			// Builds 100000 unit squares at random spots. Each has corners (X,Y), (X+1,Y),
			// (X+1,Y-1), (X,Y-1), with X and Y in [0, 100).
			int NumFeatures=100000;
			StartTime = STSystemUtil.GetSeconds();
			TheLayerRegions = new STLayerRegions();
			TheLayerRegions.SetNumFeatures(NumFeatures);
			TheLayerRegions.SetRegionType(STRegion.TYPE.ELEMENTS);
			for (int i=0; i <NumFeatures; i++)
				{
				double X = Math.random()*100;
				double Y = Math.random()*100;
				double[] Xs = new double[] {X,X+1,X+1,X};
				double[] Ys = new double[] {Y,Y,Y-1,Y-1};
				
				STRegion TheRegion = TheLayerRegions.GetRegion(i);
				TheRegion.SetRegion(new double [][]{Xs,Ys}, 4);
				}
			Duration=STSystemUtil.GetSeconds()-StartTime;
			System.out.println("Create "+NumFeatures+" regions: "+Duration+" was 0.2 for 100,000");
		
			}
		catch (Exception e)
			{
			// Errors are reported and the program still reaches the exit call below.
			STReport.Error(e);
			}
		double[][][] TheTest = new double[3][][];
		// Ends the JVM explicitly, so any threads the library started do not keep it running.
		System.exit(0);
		}

	}
