package com.ZalviVik.Scene;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.IO.STDatabaseManager;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STSelectRandomizer;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Transform.STSelectRelatives;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JMenu;

public class STLayerVectors extends STLayer
{

	//////////////////////////////////
	// ------ Data members ------
	private boolean					UsePyramid					= false;				// Do we want to use a pyramid tree?
	private boolean					PyramidDebugging			= true;



	//////////////////////////////////
	// Method: AddAttributeMenuItem

	protected void AddAttributeMenuItem( Container ThePopupMenu ) throws Exception
	{
		JMenu	AttributesMenu;			// Sub-menu

		// Add the "Attributes" sub-menu with items to show, save and load the attribute table
		AttributesMenu = STSystemUtil.NewMenu( ThePopupMenu, "", "Attributes" );

		STSystemUtil.AddMenuItem( AttributesMenu, "", "Visible", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STTable	TheTable;


				TheTable = GetTable();
				// Unlike Load, the table made here is not given this layer as its parent.
				if ( TheTable == null )
				{
					TheTable = new STTable();
					SetTable(TheTable);
				}

				// Make sure the table is visible
				TheTable.SetVisible(true);
			}
		});

		STSystemUtil.AddMenuItem( AttributesMenu,  "", "Save", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STTable	TheTable;


				TheTable = GetTable();
				// Saving does nothing when the layer has no table.
				if ( TheTable != null )
				{
					String	TheFilePath;


					TheFilePath = STFileChooser.GetSTXFilePath( null, STIO.MODE.SAVE, null );
					if( TheFilePath != null )
					{
						STFileManager.SaveToFile( TheFilePath, TheTable, true, true );
					}
				}
			}
		});

		STSystemUtil.AddMenuItem( AttributesMenu,  "", "Load", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STTable	TheTable;


				TheTable = GetTable();
				// A missing table is created and parented to this layer before loading, so the
				// load always has a target.
				if ( TheTable == null )
				{
					TheTable = new STTable();
					TheTable.SetParent(STLayerVectors.this);
					SetTable(TheTable);
				}

				String	FilePath = STFileChooser.GetFilePathUsingClass( null, STFileText.TAB_DELIMITED, STIO.MODE.LOAD, STLayerVectors.class, null );
				if ( FilePath != null )
				{
					STFileManager.LoadFromFile( FilePath, TheTable, true );
				}
			}
		});
	}



	//////////////////////////////////
	// Method: AddSelectionMenuItem

	protected void AddSelectionMenuItem( Container ThePopupMenu ) throws Exception
	{
		JMenu	SelectionMenu;			// Sub-menu

		SelectionMenu = STSystemUtil.NewMenu( ThePopupMenu,  "", "Selection" );

		STSystemUtil.AddMenuItem( SelectionMenu, "", "Clear", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				UnselectContents();
			}
		});

		STSystemUtil.AddMenuItem( SelectionMenu, "", "Copy To New Layer", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STLayer	NewLayer = null;


				// Only point and region layers are handled; for any other subclass NewLayer stays
				// null and the call below throws.
				if( STLayerVectors.this instanceof STLayerPoint )
				{
					NewLayer = new STLayerPoint();
				}
				else if ( STLayerVectors.this instanceof STLayerRegions )
				{
					NewLayer = new STLayerRegions();
				}

				NewLayer.CopySelected( STLayerVectors.this );

				// Insert the new layer into the scene
				STItemContainer	TheScene = (STItemContainer)GetParent();
				TheScene.InsertContentAtStart( NewLayer, true );
			}
		});

		STSystemUtil.AddMenuItem( SelectionMenu, "", "Relate...", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STSelectRelatives	TheProcess;
				STSettingsDialog	TheDialog;


				// Set up the process
				TheProcess = new STSelectRelatives();

				// Show the dialog window
				TheDialog = TheProcess.NewSettingsDialog( null, true, true );
				// Input 0 is this layer and input 1 is hosted by the parent scene.
				TheDialog.SetInput( 0, STLayerVectors.this );
				TheDialog.SetInputHost( 1, GetParent() );
				TheDialog.setVisible( true );
			}
		});

		STSystemUtil.AddMenuItem( SelectionMenu, "", "Delete", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				DeleteSelection();
			}
		});

		STSystemUtil.AddMenuItem( SelectionMenu,  "", "Randomize...", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STSelectRandomizer	TheProcess;
				STSettingsDialog	TheDialog;


				// Set up the process
				TheProcess = new STSelectRandomizer();

				// Show the dialog window
				TheDialog = TheProcess.NewSettingsDialog( null, true, true );
				TheDialog.SetInput( 0, STLayerVectors.this );
				TheDialog.setVisible( true );
			}
		});
	}



	//////////////////////////////////
	// Method: AddMenuItems

	protected void AddMenuItems( Container ThePopupMenu ) throws Exception
	{
		AddAttributeMenuItem( ThePopupMenu );
		AddSelectionMenuItem( ThePopupMenu );

		JMenu	ExportToMenu = STSystemUtil.NewMenu( ThePopupMenu, "", "Export To Database" );

		// Add the menus to export to a table in a database
		STSystemUtil.AddMenuItem( ExportToMenu, "", "Create Table...", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STDatabaseManager TheHandler = new STDatabaseManager();
				TheHandler.SetMode( STIO.MODE.SAVE );
				TheHandler.SetAction( STDatabaseManager.ACTION.CREATE_TABLE );
				STSettingsDialog TheDialog = TheHandler.NewSettingsDialog( null, true, true);
				TheDialog.SetInput( 0, STLayerVectors.this );
				TheDialog.setVisible( true );
			}
		});
		STSystemUtil.AddMenuItem( ExportToMenu, "", "Append To Table...", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STDatabaseManager TheHandler = new STDatabaseManager();
				TheHandler.SetMode( STIO.MODE.SAVE );
				TheHandler.SetAction( STDatabaseManager.ACTION.APPEND );
				STSettingsDialog TheDialog = TheHandler.NewSettingsDialog( null, true, true );
				TheDialog.SetInput( 0, STLayerVectors.this );
				TheDialog.setVisible( true );
			}
		});
		STSystemUtil.AddMenuItem( ExportToMenu, "", "Update Table...", new STActionListener()
		{
			public void ActionPerformed( ActionEvent evt ) throws Exception
			{
				STDatabaseManager TheHandler = new STDatabaseManager();
				TheHandler.SetMode( STIO.MODE.SAVE );
				TheHandler.SetAction( STDatabaseManager.ACTION.UPDATE );
				STSettingsDialog TheDialog = TheHandler.NewSettingsDialog( null, true, true);
				TheDialog.SetInput( 0, STLayerVectors.this );
				TheDialog.setVisible(true);
			}
		});

		// The base class items are added after this layer's sub-menus, so they appear below them.
		super.AddMenuItems( ThePopupMenu );
	}



	//////////////////////////////////
	// Method: WriteProperties

	public void WriteProperties( STJSONWriter TheWriter ) throws Exception
	{
		super.WriteProperties( TheWriter );
		// The fields go into their own "STLayerVectors" object after the base class properties;
		// ReadProperties must read them in the same nesting.
		TheWriter.OpenObject( "STLayerVectors" );
		TheWriter.Write( "UsePyramid", UsePyramid );
		TheWriter.Write( "PyramidDebugging", PyramidDebugging );
		TheWriter.CloseObject();
	}



	//////////////////////////////////
	// Method: ReadProperties

	public void ReadProperties( STJSONReaderNode ParentNode ) throws Exception
	{
		super.ReadProperties( ParentNode );
		STJSONReaderNode MyNode = ParentNode.GetChildNode( "STLayerVectors" );
		// A missing node leaves both fields at their current values, and each Get falls back to
		// the current value when its key is absent.
		if ( MyNode != null )
		{
			UsePyramid			= MyNode.Get( "UsePyramid", UsePyramid );
			PyramidDebugging	= MyNode.Get( "PyramidDebugging", PyramidDebugging );
		}
	}



	//////////////////////////////////
	// Method: NeedsDataSource

	public boolean NeedsDataSource()
	{
		return true;
	}



	//////////////////////////////////
	// Method: PaintContent

	public void PaintContent( STView TheView ) throws Exception
	{
		super.PaintContent( TheView );

		// The base class paints before this visibility check, so it runs even when this layer is
		// not drawn.
		if ( CheckVisible(TheView) == false )
		{
			return;
		}

		// Update the view's style for this layer apart from the styles for the symbols
		STStyle	OldStyle;


		OldStyle = TheView.GetStyle();
		// Without a layer style the view keeps its current style.
		if ( GetStyle() != null )
		{
			TheView.SetStyle( GetStyle() );
		}

		// The finally block guarantees each increment is matched by a decrement even when a
		// painter throws; the view's style is restored only after it, so an exception leaves the
		// layer or selection style on the view.
		try
		{
			// Increment the block counts
			TheView.IncrementCheckPositionBlocks();
			TheView.IncrementRepaintBlocks();

			STTable	TheTable = GetTable();
			if ( GetStatus().IsVisible() )
			{
				STPainter	ThePainter = null;

				// Row count - at least the number of features
				int NumRows = 0;
				if( TheTable != null )
				{
					NumRows = TheTable.GetNumRows();
				}

				// The table may hold fewer rows than there are features, or be absent, so the
				// count is raised to the feature count; with no table and five features NumRows
				// becomes 5.
				if ( NumRows < GetNumFeatures() )
				{
					NumRows = GetNumFeatures();
				}

				// Let every painter in the layer paint it, from the last to the first
				ThePainter = (STPainter)GetLastContent(STPainter.class, /*Skip Excluded*/ false);
				// Painters are walked from last to first, so the first painter in the content list
				// paints last and ends up on top.
				while ( ThePainter != null )
				{
					ThePainter.PaintLayer( TheView, this );
					ThePainter = (STPainter)GetPreviousContent(ThePainter, STPainter.class, /*Skip Excluded*/ false);
				}

				// Paint the features selected in the STTable after the base painting so that they are visible
				if( TheTable != null )
				{
					// Selected features are painted after every painter so the selection style is
					// drawn over the base rendering.
					boolean[]	FeaturesSelected = TheTable.GetRowsSelected();


					if ( FeaturesSelected != null )
					{
						STStyle	TheStyle = STApp.GetPreferences().GetSelectedStyle();

						TheView.SetStyle( TheStyle );
						ThePainter = new STPainter();

						// Paint the shapes of just the selected features in the selection style
						Paint( TheView, ThePainter, FeaturesSelected );
					}
				}

				// Debugging
				PaintDebugging(TheView);
			}
		}
		finally
		{
			// Decrement the block counts
			TheView.DecrementCheckPositionBlocks();
			TheView.DecrementRepaintBlocks();
		}

		// Restore the view style
		TheView.SetStyle(OldStyle);
	}



	//////////////////////////////////
	// Method: GetDefaultExportFileExtention

	public String GetDefaultExportFileExtention()
	{
		return ".shp";
	}



	//////////////////////////////////
	// Method: GetInfo

	public String GetInfo( STView TheView, STBounds TheBounds ) throws Exception
	{
		String	Temp = "";
		int		FeatureIndex = -1;
		double	RefX, RefY;


		// The top-left corner of the bounds is used as the query point.
		RefX = TheBounds.GetXMin();
		RefY = TheBounds.GetYMax();

		// Get the feature's index
		if( GetStatus().IsVisible() )
		{
			double Tolerance;


			// An 8 pixel width is converted to reference units, so the hit tolerance stays the
			// same on screen whatever the zoom.
			Tolerance = TheView.GetRefWidthFromPixelWidth( 8.0 );
			FeatureIndex = InFeature( TheView, RefX, RefY, Tolerance );
		}

		// InFeature returns -1 when no feature is hit, and a hidden layer never looks one up, so
		// both give an empty string.
		if ( FeatureIndex != -1 )
		{
			STTable	TheTable = GetTable();


			// Add any of the feature's attributes as info for the view
			if ( TheTable != null && TheTable.GetNumColumns() > 0 )
			{
				Temp += "Attributes for feature " + FeatureIndex + ":<br>\n";

				Temp += "<table border='1' cellspacing='0'>\n";
				// Headings and cell values go into the HTML as they are, without escaping.
				for( int i = 0; i < TheTable.GetNumColumns(); i++ )
				{
					String	Heading = TheTable.GetHeading( i );
					String	Value = TheTable.GetStringCell( FeatureIndex, i );

					Temp += "<tr>";
					Temp += "<td><font size=3 face='Arial'>";
					Temp += Heading;
					Temp += "</font></td>";
					Temp += "<td><font size=3 face='Arial'>";
					Temp += Value;
					Temp += "</font></td>";
					Temp += "</tr>\n";
				}
				Temp += "</table>\n";
			}
			else {
				Temp += "Feature " + FeatureIndex + " has no attributes <br>\n";
			}
		}

		return Temp;
	}

	//////////////////////////////////
	// Method: Paint

	public void Paint( STView TheView, STPainter ThePainter, boolean[] RowsSelected ) throws Exception
	{
		// Paint in the style the caller set on the view, such as the selection style
		STStyle	OldStyle = TheView.GetStyle();

		// Paint the region of every selected feature, or of all features when there is no selection
		int NumFeatures = GetNumFeatures();
		for( int i = 0; i < NumFeatures; ++i )
		{
			// A null selection array means every feature is painted; a feature past the end of the
			// array, which has no row in the table, is not selected.
			if ( RowsSelected == null || (i < RowsSelected.length && RowsSelected[i] == true) )
			{
				STRegion TheRefBorder = GetRegion( i );
				TheView.PaintRefArea(  TheRefBorder, /*Fill*/1 );
			}
		}

		// Restore the view's state
		TheView.SetStyle( OldStyle );
	}

	///////////////////////////////////
	// Method: Sort

	public void Sort( int[] DataRowIndexes ) throws Exception
	{
	}



	//////////////////////////////////
	// ------ Methods ------

	// Constructor
	public STLayerVectors() throws Exception
	{
	}

	// Number of coordinates - must be overridden
	public int GetNumCoordinates() throws Exception
	{
		// Subclasses must override this; the base class always throws.
		throw new Exception( "Sorry, needs to be overriden" );
	}

	// Get the coordinates - must be overridden
	public void GetCoordinates( /*ByRef*/ double[][] Coordinates ) throws Exception
	{
		throw new Exception( "Sorry, needs to be overriden" );
	}

	// Copy the coordinates into the passed array - must be overridden
	public void CopyCoordinates( /*ByRef*/ double[][] Coordinates ) throws Exception
	{
		throw new Exception( "Sorry, needs to be overriden" );
	}

	/**
	 * Returns null by default instead of throwing, unlike SetGeometry.
	 */
	public Geometry GetGeometry( /*Input*/ int Index ) throws Exception
	{
		return null;
	}

	public void SetGeometry( /*Input*/ int Index,/*Input*/  Geometry New ) throws Exception
	{
		throw new Exception( "Sorry, this function needs to be overriden" );
	}

	/**
	 * Paint calls this for each feature it draws, so a subclass that doesn't override it cannot be
	 * painted.
	 */
	public STRegion GetRegion( int Index ) throws Exception
	{
		throw new Exception( "Sorry, STLayerVectors.GetRegoins() needs to be overriden" );
	}

	public void SetRegion( /*Input*/ int Index,/*Input*/  STRegion New ) throws Exception
	{
		throw new Exception( "Sorry, STLayerVectors.SetRegions() needs to be overriden" );
	}

	// Get an STRaster for a feature; none by default
	public STRaster GetFeatureRaster( /*Input*/ int Row,/*Input*/  double PixelRefWidth ) throws Exception
	{
		// Null means the feature has no raster.
		return null;
	}

	public void SetUsePyramid( /*Input*/ boolean New )
	{
		UsePyramid = New;
	}

	public boolean GetUsePyramid()
	{
		return UsePyramid;
	}

	public void SetPyramidDebugging( /*Input*/ boolean New )
	{
		PyramidDebugging = New;
	}

	public boolean GetPyramidDebugging()
	{
		return PyramidDebugging;
	}

}
