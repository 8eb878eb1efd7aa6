/*
 * Wraps an STRegions collection as a scene layer, keeping one region per feature row of the
 * layer's table and forwarding geometry, painting, selection, mouse input and persistence to it.
 * The constructor, clone, SetRegions and SetContainedObjectProperties each attach the collection
 * with this layer as both parent and listener, so region insertions call back into RegionInserted.
 * Row counts come from the table when one exists and otherwise from the collection.
 * SetNumFeatures, DeleteRow and the copy methods change both sides together. Bounds are recomputed
 * lazily: edits mark them dirty and UpdateBounds reads them from the collection. A main method
 * loads, saves, rasterizes and bulk-creates regions, printing each timing.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingConstructor;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STEdgeSelection;
import com.ZalviVik.Vector.STEdgesCoordinates;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegionEditWindow2;
import com.ZalviVik.Vector.STRegionListener;
import com.ZalviVik.Vector.STRegionSelection;
import com.ZalviVik.Vector.STRegions;
import com.ZalviVik.VectorTransform.STToTopology;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JMenu;

public class STLayerRegions extends STLayerVectors implements STRegionListener
{
	/**
	 * Region collection paired with the feature rows; region i belongs to row i. It is non-null
	 * after construction, and many methods below dereference it without a check.
	 */
	private STRegions TheRegions;
	/**
	 * Cached tree icon, loaded on the first GetTreeIcon call; clone resets it so the copy loads
	 * its own.
	 */
	private Image TheIcon = null;

	public Object clone()
	{
		STLayerRegions TheClone = null;

		try
		{
			TheClone = (STLayerRegions) super.clone();
			// The regions are cloned separately and then pointed back at the clone as parent and
			// listener, so edits to the clone's regions notify the clone instead of this layer.
			TheClone.TheRegions = (STRegions) TheRegions.clone();
			TheClone.TheRegions.SetParent(TheClone);
			TheClone.TheRegions.AddListener(TheClone);
			TheClone.TheIcon = null;
		}

		catch (Exception e)
		{
			// On failure the error is reported and the method returns null if the superclass clone
			// failed, or the partly built clone if a later step failed.
			STReport.Error(e);
		}

		return TheClone;
	}

	public boolean equals(Object TheTarget)
	{
		boolean Result;

		Result = super.equals(TheTarget);

		if (Result)
		{
			// The cast is reached only after the superclass has reported equality.
			STLayerRegions TheLayer = (STLayerRegions) TheTarget;

			// Two null collections count as equal; exactly one null makes the layers unequal.
			if (TheRegions != null)
			{
				if (TheLayer.TheRegions != null)
				{
					Result = TheRegions.equals(TheLayer.TheRegions);
				}

				else
				{
					Result = false;
				}
			}

			else
			{
				if (TheLayer.TheRegions != null)
				{
					Result = false;
				}
			}
		}

		return Result;
	}

	/**
	 * Listener callback from the collection. It adds the table row through the superclass
	 * InsertRow, because this class's own InsertRow only inserts into the collection.
	 */
	public void RegionInserted(int Index) throws Exception
	{
		super.InsertRow(Index);
	}

	/**
	 * Edge-level notifications are ignored by this layer.
	 */
	public void EdgeChanged(int Index) throws Exception
	{
	}

	public void EdgeRemoved(int Index) throws Exception
	{
	}

	public void SetSelection(STRegionSelection NewSelection) throws Exception
	{
		// A region selected in the collection becomes the selected table row with the same index.
		int RegionIndex = NewSelection.GetRegionIndex();
		SetSelectedRow(RegionIndex, false, false);
	}

	public void SetSelection(STEdgeSelection NewSelection) throws Exception
	{
	}

	public void SetSelectedRegions(int[] RowsSelected) throws Exception
	{
		// Only the first index is applied; for {4, 7, 9} row 4 is selected. An empty array leaves
		// the selection unchanged.
		if (RowsSelected.length > 0)
		{
			int RegionIndex = RowsSelected[0];
			SetSelectedRow(RegionIndex, false, false);
		}
	}

	public STBase.PHASE GetPhase()
	{
		return STBase.PHASE.BETA;
	}

	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);

		// Regions are written under their own object, named after this class, after the superclass
		// properties; ReadProperties looks up the same name.
		TheWriter.OpenObject("STLayerRegions");

		if (TheRegions != null)
		{
			TheWriter.WriteObject("TheRegions", TheRegions);
		}

		TheWriter.CloseObject();
	}

	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerRegions");

		if (MyNode != null)
		{
			TheRegions = (STRegions) MyNode.GetObject("TheRegions", TheRegions);
		}
	}

	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
	}

	public String GetContainedObjectsProperties(int TheLevel) throws Exception
	{
		String TheContent = "";

		TheContent = super.GetContainedObjectsProperties(TheLevel);
		// Superclass content comes first, then the regions are appended with this class as
		// container name, which SetContainedObjectProperties tests for when loading.
		TheContent = TheRegions.WriteToSTX(STLayerRegions.class, TheContent, TheLevel);

		return TheContent;
	}

	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
	}

	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName,
											String ObjectName, String TheString, int IndexStart) throws Exception
	{
		// Entries whose container is this class are handled here, but only STRegions objects are
		// loaded; any other object under this container leaves IndexStart unchanged. Entries for
		// other containers go to the superclass.
		if (ContainerClassName.equals(STLayerRegions.class.getSimpleName()))
		{
			if (ContainedObjectClassName.equals(STRegions.class.getSimpleName()))
			{
				// A fresh collection is attached before parsing; LoadFromString returns the index
				// just past the text it consumed.
				TheRegions = new STRegions();
				TheRegions.SetParent(this);
				TheRegions.AddListener(this);
				IndexStart = TheRegions.LoadFromString(TheString, IndexStart);
			}
		}

		else
		{
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		}

		return IndexStart;
	}

	public boolean AllowContent(Class TheContent)
	{
		boolean Allow;

		Allow = super.AllowContent(TheContent);

		return Allow;
	}

	protected void AddMenuItems(Container ThePopupMenu) throws Exception
	{
		JMenu TransformMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Transforms");
		AddTransformItems(TransformMenu, this, GetParent(), null);

		JMenu NewPainterMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "New Painter");
		STSystemUtil.AddMenuItem(NewPainterMenu, "", "Label Layer...(Prototyped)",
			new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
					STLayerLabels TheProcess = null;

					// ELEMENTS regions get a polygon label layer; every other region type gets a
					// polyline label layer. The new label layer is tied to this layer before its
					// dialog opens.
					if (TheRegions.GetRegionType() == STRegion.TYPE.ELEMENTS)
					{
						TheProcess = new STLayerLabelPolygons();
					}

					else
					{
						TheProcess = new STLayerLabelPolylines();
					}

					TheProcess.SetAssociatedLayer(STLayerRegions.this);

					STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(GetParent(), true, true);
					TheDialog.setVisible(true);
				}
			});

		AddPaintersToMenu(NewPainterMenu);
		ThePopupMenu.add(NewPainterMenu);

		JMenu ToolMenu = STSystemUtil.NewMenu(ThePopupMenu, "", "Tools");

		STSystemUtil.AddMenuItem(ToolMenu, "", "Vector Editor (Unfinished)",
			new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt) throws Exception
				{
					try
					{
						// The window is shown before it is looked up, then handed this layer's own
						// collection object, so edits made there act on this layer's regions
						// directly.
						STApp.ShowFloatingWindow(STRegionEditWindow2.class);
						STRegionEditWindow2 TheWindow = (STRegionEditWindow2)STApp.GetFloatingWindow(STRegionEditWindow2.class);
						TheWindow.SetRegions(GetRegions());
					}

					catch (Exception e)
					{
						STReport.Error(e);
					}
				}
			});

		// Superclass items are added after the Transforms, New Painter and Tools submenus.
		super.AddMenuItems(ThePopupMenu);
	}

	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);

		// The Source tab follows the superclass panels, and the collection then adds its own
		// panels.
		TheDialog.AddTabPanel("Source", new STLayerSourcePanel());
		TheRegions.AddSettingsPanels(TheDialog);
	}

	public Image GetTreeIcon(int HeightInPixels)
	{
		if (TheIcon == null)
		{
			// HeightInPixels is not used; the same cached image is returned for every requested
			// size.
			ImageIcon Temp = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerVectors.gif"));
			TheIcon = Temp.getImage();
		}

		return TheIcon;
	}

	public void UnselectContents() throws Exception
	{
		super.UnselectContents();

		if (TheRegions != null)
		{
			TheRegions.UnselectContents();
		}
	}

	public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean Used = false;

		int[] SelectedRows = GetSelectedRows();

		// The first selected region gets the move event first, and views are repainted only if it
		// used the event. Otherwise the whole collection gets it. The selected row index must be a
		// valid region index.
		if (SelectedRows != null)
		{
			if (SelectedRows.length > 0)
			{
				STRegion TheRegion = TheRegions.GetRegion(SelectedRows[0]);
				Used = TheRegion.MouseMoved(TheView, TheEvent);

				if (Used)
				{
					RepaintViews();
				}
			}
		}

		if (!Used)
		{
			Used = TheRegions.MouseMoved(TheView, TheEvent);
		}

		return Used;
	}

	public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean Used = false;
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

		double AccuracyPixels = 8;
		double Tolerance = TheView.GetRefWidthFromPixelWidth(AccuracyPixels);

		// A hidden layer consumes nothing and returns false.
		if (GetStatus() != STLayer.STATUS.HIDDEN)
		{
			STTool TheTool = STApp.GetCurrentTool();

			// The arrow tool forwards presses whatever the editing status. The pencil and polygon
			// tools forward only when the status is editable. Any other tool gives the collection
			// nothing.
			if (TheTool == STToolsItemContainer.TOOLS.TOOL_ARROW)
			{
				Used = TheRegions.MousePressed(TheView, TheEvent);
			}

			else if ((TheTool == STToolsDrawing.TOOLS.TOOL_ADD_PENCIL) || (TheTool == STToolsDrawing.TOOLS.TOOL_ADD_POLYGON))
			{
				if (GetStatus().IsEditable())
				{
					Used = TheRegions.MousePressed(TheView, TheEvent);
				}
			}

			if (Used)
			{
				RepaintViews();
			}

			else
			{
				// A press the collection did not use falls back to the superclass handling.
				Used = super.MousePressed(TheView, TheEvent);
			}
		}

		return Used;
	}

	public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean Used = false;

		// Drags reach the regions only while the layer is editable.
		if (GetStatus().IsEditable())
		{
			Used = TheRegions.MouseDragged(TheView, TheEvent);
		}

		return Used;
	}

	public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
	{
		boolean Used = false;

		// Releases are always forwarded, whatever the status or tool, and no repaint happens here.
		Used = TheRegions.MouseReleased(TheView, TheEvent);

		return Used;
	}

	public String GetInfo(STView TheView, STBounds TheBounds) throws Exception
	{
		String Info;

		Info = super.GetInfo(TheView, TheBounds);

		// Region details are appended to the superclass text only while the layer is visible.
		if (GetStatus().IsVisible())
		{
			Info = Info + TheRegions.GetInfo(TheView, TheBounds);
		}

		return Info;
	}

	public boolean DeleteSelection() throws Exception
	{
		// The parent's delete removes each selected region through DeleteRow below.
		boolean Used = super.DeleteSelection();

		// Marks bounds dirty so the next UpdateBounds recomputes them from the remaining regions.
		SetBoundsDirty();

		return Used;
	}

	public void CopySelected(STLayer TheInput) throws Exception
	{
		// The input must be a region layer or the cast throws.
		STLayerRegions TheInputLayer = (STLayerRegions)TheInput;

		super.CopySelected(TheInput);

		// The count becomes the number of selected input rows, and region i copies the i-th
		// selected row. For selected rows {2, 5}, regions 0 and 1 receive copies of input regions
		// 2 and 5. A null selection copies no regions.
		int[] SelectedRows = TheInput.GetSelectedRows();

		if (SelectedRows != null)
		{
			SetNumFeatures(SelectedRows.length);

			for (int i = 0; i < SelectedRows.length; i++)
			{
				int Index = SelectedRows[i];

				STRegion TheInputRegion = TheInputLayer.GetRegion(Index);

				TheRegions.CopyRegion(i, TheInputRegion);
			}

			SetBoundsDirty();
		}
	}

	public void SetSelectedRowsFromTable(int[] SelectedRows) throws Exception
	{
		// A null selection is ignored.
		if (SelectedRows != null)
		{
			TheRegions.SetSelectedRegions(SelectedRows);
		}
	}

	public void Copy(STLayer TheInput) throws Exception
	{
		STLayerRegions TheInputLayer = (STLayerRegions)TheInput;

		// Copy appends instead of replacing, so the count is captured before the superclass copy.
		// With 3 existing and 4 input regions the layer grows to 7, and the input regions land at
		// indexes 3 to 6.
		int ExistingNumFeatures = GetNumFeatures();
		super.Copy(TheInput);

		int InputNumRegions = TheInputLayer.GetNumFeatures();
		SetNumFeatures(ExistingNumFeatures + InputNumRegions);

		for (int i = 0; i < InputNumRegions; i++)
		{
			STRegion TheRegion = TheInputLayer.GetRegion(i);
			TheRegions.CopyRegion(ExistingNumFeatures + i, TheRegion);
		}

		SetBoundsDirty();
	}

	protected void UpdateBounds() throws Exception
	{
		// Bounds are read from the collection only when marked dirty; otherwise the stored bounds
		// stay as they are.
		if (GetBoundsDirty())
		{
			STBounds TheBounds = TheRegions.GetBounds();
			SetBounds(TheBounds);
		}
	}

	public STBounds GetBounds() throws Exception
	{
		STBounds TheBounds;

		TheBounds = super.GetBounds();

		return TheBounds;
	}

	public int InFeature(STView TheView, double RefX, double RefY, double Tolerance) throws Exception
	{
		// Returns -1 when the layer is hidden or no region lies within Tolerance of the point;
		// otherwise it returns the hit region's index.
		int FeatureIndex = -1;

		if (GetStatus().IsVisible())
		{
			STRegionSelection TheSelection = TheRegions.InRegion(TheView, RefX, RefY, Tolerance);

			if (TheSelection != null)
			{
				FeatureIndex = TheSelection.GetRegionIndex();
			}
		}

		return FeatureIndex;
	}

	public STBounds GetFeatureBounds(int Index) throws Exception
	{
		STBounds Result = null;

		// Returns null when there is no collection. Index must name an existing region.
		if (TheRegions != null)
		{
			Result = TheRegions.GetRegion(Index).GetBounds();
		}

		return Result;
	}

	public void DeleteEmptyFeatures() throws Exception
	{
		int NumFeatures = GetNumFeatures();

		// Every region is compressed first, so a region whose spatial data compresses away is then
		// seen as having zero areas.
		for (int i = 0; i < NumFeatures; i++)
		{
			STRegion TheRegion = GetRegion(i);

			if (TheRegion != null)
			{
				TheRegion.CompressSpatialData();
			}
		}

		int Index = 0;

		// The count is re-read on each pass, and Index advances only when a row is kept, because a
		// deletion shifts later rows down. For rows [A, empty, empty, B], index 1 is deleted
		// twice, then A and B remain.
		while (Index < GetNumFeatures())
		{
			STRegion TheRegion = GetRegion(Index);

			if (TheRegion == null)
			{
				DeleteRow(Index);
			}

			else if (TheRegion.GetNumAreas() == 0)
			{
				DeleteRow(Index);
			}

			else
			{
				Index++;
			}
		}
	}

	public void PaintHandles(STView TheView) throws Exception
	{
		STTable TheTable = null;

		// Handles and regions are painted only when the layer is visible in the view, and the
		// table goes along with them.
		if (CheckVisible(TheView))
		{
			TheTable = GetTable();
			TheRegions.PaintHandles(TheView, TheTable);
		}
	}

	public void Paint(STView TheView, STPainter ThePainter, boolean[] RowsToRender) throws Exception
	{
		STTable TheTable = GetTable();

		if (CheckVisible(TheView))
		{
			TheRegions.Paint(TheView, ThePainter, RowsToRender, TheTable);
		}
	}

	public void SetNumFeatures(int New) throws Exception
	{
		// The table and the collection are resized to the same count so rows and regions stay
		// paired.
		super.SetNumFeatures(New);
		TheRegions.SetNumRegions(New);
	}

	public int InsertRow(int Index) throws Exception
	{
		// Returns the collection's index for the new region. The matching table row is added
		// through the RegionInserted callback.
		int RegionIndex = TheRegions.InsertRegion(Index);

		return RegionIndex;
	}

	public void DeleteRow(int Row) throws Exception
	{
		// The region and the table row at the same index are both removed, so the later ones shift
		// down together and stay paired.
		TheRegions.DeleteRegion(Row);
		super.DeleteRow(Row);
	}

	public int GetNumFeatures() throws Exception
	{
		int NumFeatures = 0;

		// The table's row count wins. Without a table, the collection's GetMaxRegions is used, and
		// 0 is returned when neither exists.
		STTable TheTable = GetTable();

		if (TheTable != null)
		{
			NumFeatures = TheTable.GetNumRows();
		}

		else if (TheRegions != null)
		{
			NumFeatures = TheRegions.GetMaxRegions();
		}

		return NumFeatures;
	}


	public void Sort(int[] DataRowIndexes) throws Exception
	{
		// Only the regions are reordered here.
		TheRegions.Sort(DataRowIndexes);
	}

	public int GetNumCoordinates() throws Exception
	{
		int NumPoints = TheRegions.GetNumCoordinates();
		return NumPoints;
	}

	public void GetCoordinates(double[][] Coordinates) throws Exception
	{
		TheRegions.GetCoordinates(Coordinates);
	}

	public void CopyCoordinates(double[][] Coordinates) throws Exception
	{
		TheRegions.CopyCoordinates(Coordinates);
	}

	public STRaster GetFeatureRaster(int Row, double PixelRefWidth) throws Exception
	{
		// The region at Row must exist; it is rendered with gray pixels.
		STRegion TheRegion = GetRegion(Row);
		STRaster TheFeatureRaster = TheRegion.GetRaster(PixelRefWidth, STRaster.PIXEL_TYPE.GRAY);

		return TheFeatureRaster;
	}

	public Geometry GetGeometry(int Index) throws Exception
	{
		Geometry Result;

		Result = TheRegions.GetGeometry(Index);

		return Result;
	}

	public void SetGeometry(int Index, Geometry TheGeometry) throws Exception
	{
		// A null geometry clears the region by copying null into its slot. Otherwise the existing
		// region is updated in place, so it must exist.
		if (TheGeometry == null)
		{
			SetRegion(Index, (STRegion) null);
		}

		else
		{
			STRegion TheRegion = GetRegion(Index);
			TheRegion.SetRegion(TheGeometry);
		}
	}

	public STRegion GetRegion(int Index) throws Exception
	{
		return TheRegions.GetRegion(Index);
	}

	public void SetRegion(int Index, STRegion New) throws Exception
	{
		TheRegions.CopyRegion(Index, New);
	}

	@STScriptingConstructor(Parameters = "")
	public STLayerRegions() throws Exception
	{
		// The collection is attached before the default painter is inserted at the start of the
		// layer's contents.
		TheRegions = new STRegions();
		TheRegions.SetParent(this);
		TheRegions.AddListener(this);
		InsertContentAtStart(new STPainter(), false);

		SetName("Region Layer");
	}

	public void SetRegionType(STRegion.TYPE NewType) throws Exception
	{
		TheRegions.SetRegionType(NewType);
	}

	@STScriptingFunction(ReturnName = "RegionType", Parameters = "")
	public STRegion.TYPE GetRegionType()
	{
		return TheRegions.GetRegionType();
	}

	public void SetRegions(STRegions NewRegions) throws Exception
	{
		if (TheRegions != null)
		{
			// Detaches the previous collection so it no longer refers to this layer as its parent
			// or notifies it.
			TheRegions.SetParent(null);
			TheRegions.RemoveListener(this);
		}

		// NewRegions must be non-null, since it is dereferenced at once.
		TheRegions = NewRegions;
		TheRegions.SetParent(this);
		TheRegions.AddListener(this);

		SetBoundsDirty();
	}

	public STRegions GetRegions()
	{
		// Returns the live collection, not a copy.
		return TheRegions;
	}

	public int GetNumDimensions()
	{
		return TheRegions.GetNumDimensions();
	}

	public void SetTopological(boolean Topological) throws Exception
	{
		TheRegions.SetTopological(Topological);
	}

	public boolean GetTopological() throws Exception
	{
		return TheRegions.GetTopological();
	}

	public static void main(String[] agrs)
	{
		try
		{
			String TheFilePath = "C:\\ProjectsJava\\BlueSpray\\STData\\Countries\\10m-admin-0-countries.shp";
			String TempFilePath = "C:\\Temp\\test.shp";

			double StartTime = 0;
			double Duration = 0;

			// The topology conversion and topology painting run only when this flag is true.
			boolean ShowTopology = false;

			STLayerRegions TheLayerTopology = null;

			StartTime = STSystemUtil.GetSeconds();

			STLayerRegions TheLayerRegions = new STLayerRegions();

			// Loads a shapefile into the layer and prints how long the load took.
			STFileManager.LoadFromFile(TheFilePath, TheLayerRegions, false, false);
			Duration = STSystemUtil.GetSeconds() - StartTime;
			System.out.println("Load regions: " + Duration + " was 6, 1.5");

			if (ShowTopology)
			{
				StartTime = STSystemUtil.GetSeconds();
				TheLayerTopology = new STLayerRegions();
				STToTopology.Convert(TheLayerRegions, TheLayerTopology);
				Duration = STSystemUtil.GetSeconds() - StartTime;
				System.out.println("Convert to Topology: " + Duration + " was 0.24");
			}

			StartTime = STSystemUtil.GetSeconds();
			STFileManager.SaveToFile(TempFilePath, TheLayerRegions, false, false);
			Duration = STSystemUtil.GetSeconds() - StartTime;
			System.out.println("Save regions: " + Duration + " was 0.3");

			StartTime = STSystemUtil.GetSeconds();
			// Paints the loaded layer into an RGB raster in red and saves it. Only the painting is
			// included in the printed time.
			STRaster TheRaster = STToRaster.Paint(TheLayerRegions, null, 0.1, STRaster.PIXEL_TYPE.RGB, Color.RED, false);
			Duration = STSystemUtil.GetSeconds() - StartTime;
			STFileManager.SaveToFile("C:/Temp/LayerRegions.tif", TheRaster);
			System.out.println("Paint regions: " + Duration + " was 2.1, 2.0");

			if (ShowTopology)
			{
				StartTime = STSystemUtil.GetSeconds();
				TheRaster = STToRaster.Paint(TheLayerTopology, null, 0.1, STRaster.PIXEL_TYPE.RGB, Color.RED, false);
				Duration = STSystemUtil.GetSeconds() - StartTime;
				STFileManager.SaveToFile("C:/Temp/LayerTopology.tif", TheRaster);
				System.out.println("Paint topology: " + Duration + " was 1.5");
			}

			int NumFeatures = 100000;

			StartTime = STSystemUtil.GetSeconds();

			TheLayerRegions = new STLayerRegions();
			// The count is set before filling, so every GetRegion(i) in the loop returns an
			// existing region.
			TheLayerRegions.SetNumFeatures(NumFeatures);
			TheLayerRegions.SetRegionType(STRegion.TYPE.ELEMENTS);

			for (int i = 0; i < NumFeatures; i++)
			{
				double X = Math.random() * 100;
				double Y = Math.random() * 100;

				// Each region is a unit square. For X = 10 and Y = 20 the corners are (10,20),
				// (11,20), (11,19) and (10,19), with 4 passed as the point count.
				double[] Xs = {X, X + 1, X + 1, X};
				double[] Ys = {Y, Y, Y - 1, Y - 1};

				STRegion TheRegion = TheLayerRegions.GetRegion(i);
				TheRegion.SetRegion(new double[][]{Xs, Ys}, 4);
			}

			Duration = STSystemUtil.GetSeconds() - StartTime;
			System.out.println("Create " + NumFeatures + " regions: " + Duration + " was 0.2 for 100,000");
		}

		catch (Exception e)
		{
			STReport.Error(e);
		}

		double[][][] TheTest = new double[3][][];

		double TheDuration = STEdgesCoordinates.Duration_AddEdge;
		double TheDuration1 = STEdgesCoordinates.Duration_AddEdge1;
		double TheDuration3 = STEdgesCoordinates.Duration_AddEdge3;
		double TheDuration4 = STEdgesCoordinates.Duration_AddEdge4;

		// System.exit ends the JVM even if non-daemon threads are still running.
		System.exit(0);
	}
}
