/*
 * Draws a latitude/longitude grid and, optionally, the outline of the region the scene's
 * projection covers, both in the parent scene's reference system. The grid corners and the outline
 * are computed by SetupRegion on the first Paint that needs them, and they stay cached until Reset
 * drops them after a settings, row or column change. The settings tab, the setters and the JSON
 * properties edit the counts and show flags. Paint then draws line segments between neighbouring
 * cached corners while the layer's style is applied to the view.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemExtentPanel;
import com.ZalviVik.SRS.STProjectionBoundsFinder;
import com.ZalviVik.SRS.STProjector;
import com.ZalviVik.SRS.STProjectorManager;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegions;

import java.awt.Image;

import javax.swing.ImageIcon;

public class STLayerGrid extends STLayer
{
	public enum TYPE
	{
		GEOGRAPHIC, UTM, CUSTOM,
	}
	public static enum ORIENTATION
	{
		XY, YZ, XZ
	}

	private TYPE Type = TYPE.GEOGRAPHIC;
	private ORIENTATION Orientation = ORIENTATION.XY;
	private int NumRows = 6;
	private int NumColumns = 12;
	private boolean ShowBounds = false;
	private boolean ShowGrid = false;
	private ImageIcon TheIcon = null;
	/**
	 * Outline of the projection's valid region; it stays null until SetupRegion finds a projector.
	 */
	private STRegions TheProjectedBounds = null;
	/**
	 * Grid corners indexed [row][column], sized (NumRows + 1) by (NumColumns + 1); they hold
	 * degrees when there is no projector and projected coordinates otherwise. Null means not built
	 * yet.
	 */
	private double[][] ProjectedXs = null;
	private double[][] ProjectedYs = null;

	/**
	 * Drawing tab; GetSettingsFromUI writes straight into the outer fields, then calls Reset so
	 * the caches are rebuilt for the new counts.
	 */
	private class MySettingsPanel extends STControlPanel
	{
		private STComboBoxControl TheOrientationComboBox = null;
		private STComboBoxControl TheTypeComboBox = null;
		private STStyleSettingControl TheStyleComboBox = null;
		private STTextFieldControl TheNumRowsTextField = null;
		private STTextFieldControl TheNumColumnsTextField = null;
		private STCheckBoxControl ShowBoundsControl = null;
		private STCheckBoxControl ShowGridControl = null;

		@Override
		public void SetSettingsToUI() throws Exception
		{
			this.TheTypeComboBox = this.AddComboBoxControl("Type:", TYPE.values(), Type);
			this.TheOrientationComboBox = this.AddComboBoxControl("Orientation:", ORIENTATION.values(), Orientation);
			this.ShowBoundsControl = this.AddCheckBoxControl("Show Bounds:", ShowBounds);
			this.ShowGridControl = this.AddCheckBoxControl("Show Grid:", ShowGrid);
			this.TheNumColumnsTextField = this.AddTextFieldControl("Number of columns:", Integer.toString(NumColumns), null);
			this.TheNumRowsTextField = this.AddTextFieldControl("Number of rows:", Integer.toString(NumRows), null);
			this.TheStyleComboBox = this.AddStyleSettingControl("Style:", STStyles.TYPE.MARK, STLayerGrid.this.GetStyleSetting());
			this.UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception
		{
			ShowBounds = this.ShowBoundsControl.GetSelected();
			ShowGrid = this.ShowGridControl.GetSelected();
			NumColumns = this.TheNumColumnsTextField.GetInt();
			NumRows = this.TheNumRowsTextField.GetInt();
			STLayerGrid.this.SetStyleSetting(this.TheStyleComboBox.GetStyleSetting());
			Type = (TYPE) this.TheTypeComboBox.GetSelectedItem();
			Orientation = (ORIENTATION) this.TheOrientationComboBox.GetSelectedItem();
			STLayerGrid.this.Reset();
		}
	}

	/**
	 * Drops the cached outline and corners; the next Paint that needs them calls SetupRegion
	 * again.
	 */
	private void Reset()
	{
		this.TheProjectedBounds = null;
		this.ProjectedXs = null;
		this.ProjectedYs = null;
	}

	/**
	 * Builds the cached projected bounds and the grid corner arrays for the given reference
	 * system. Paint calls this when bounds or the grid are shown and the parent scene has a
	 * reference system.
	 */
	private void SetupRegion(STSRS TheSRS) throws Exception
	{
		// The destination is set to the same system the projector was looked up for, so the bounds
		// finder and ProjectFromGeographic both produce coordinates in the scene's reference
		// system.
		STProjector TheProjector = STProjectorManager.GetProjector(TheSRS);
		if (TheProjector != null)
		{
			TheProjector.SetDestin(TheSRS);
			STProjectionBoundsFinder TheBoundsFinder = new STProjectionBoundsFinder();
			TheBoundsFinder.Process(TheProjector);
			this.TheProjectedBounds = TheBoundsFinder.GetProjectedRegion();
		}
		// Initialize the arrays of x, y
		this.ProjectedXs = new double[this.NumRows + 1][this.NumColumns + 1];
		this.ProjectedYs = new double[this.NumRows + 1][this.NumColumns + 1];
		// Rows run from latitude 90 down to -90 and columns from longitude -180 up to 180. With
		// the default 6 rows and 12 columns the spacings are -30 and 30, giving rows 90, 60, 30,
		// 0, -30, -60, -90 and 13 columns from -180 to 180 in steps of 30.
		double RowSpacing = -180.0 / this.NumRows;
		double ColumnSpacing = 360.0 / this.NumColumns;
		double X;
		double Y = 90;
		for (int Row = 0; Row <= this.NumRows; Row++)
		{
			X = -180;
			for (int Column = 0; Column <= this.NumColumns; Column++)
			{
				this.ProjectedXs[Row][Column] = X;
				this.ProjectedYs[Row][Column] = Y;
				X += ColumnSpacing;
			}
			Y += RowSpacing;
		}
		// If projecting, compute the values in projected space
		if (TheProjector != null)
		{
			for (int Row = 0; Row <= this.NumRows; Row++)
			{
				// Each row's x and y arrays are passed in and later read as projected coordinates,
				// so the projected values replace the degrees in these arrays.
				TheProjector.ProjectFromGeographic(this.ProjectedXs[Row], this.ProjectedYs[Row]);
			}
		}
	}

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		// Nested "STLayerGrid" object after the base properties; ReadProperties reads it back
		// under the same key.
		TheWriter.OpenObject("STLayerGrid");
		TheWriter.Write("Type", this.Type);
		TheWriter.Write("Orientation", this.Orientation);
		TheWriter.Write("NumRows", this.NumRows);
		TheWriter.Write("NumColumns", this.NumColumns);
		TheWriter.Write("ShowBounds", this.ShowBounds);
		TheWriter.Write("ShowGrid", this.ShowGrid);
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerGrid");
		// With no such node, every field keeps its current value.
		if (MyNode != null)
		{
			this.Type = (TYPE) MyNode.Get("Type", this.Type);
			this.Orientation = (ORIENTATION) MyNode.Get("Orientation", this.Orientation);
			this.NumRows = MyNode.Get("NumRows", this.NumRows);
			this.NumColumns = MyNode.Get("NumColumns", this.NumColumns);
			this.ShowBounds = MyNode.Get("ShowBounds", this.ShowBounds);
			this.ShowGrid = MyNode.Get("ShowGrid", this.ShowGrid);
		}
	}

	public STLayerGrid() throws Exception
	{
		this.SetName("Grid Layer");
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheDialog.AddTabPanel("Content", new STContent.STContentPanel());
		TheDialog.AddTabPanel("Extent", new STItemExtentPanel());
		TheDialog.AddTabPanel("Visiblity", new STLayerPanelVisibility());
		TheDialog.AddTabPanel("Drawing", new MySettingsPanel(), true);
	}

	@Override
	public Image GetTreeIcon(int HeightInPixels)
	{
		// Loaded once from a resource next to STScene; HeightInPixels has no effect on it.
		if (this.TheIcon == null)
		{
			this.TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/Icon_LayerGrid.gif"));
		}
		return this.TheIcon.getImage();
	}

	@Override
	protected void UpdateBounds() throws Exception
	{
		super.UpdateBounds();
	}

	@Override
	public void Paint(STView TheView) throws Exception
	{
		if (this.GetStatus().IsVisible())
		{
			// The view's style is saved here and restored at the end, so later drawing on this
			// view does not pick up the grid style.
			STStyle OldStyle = TheView.GetStyle();
			if (this.GetStyle() != null)
			{
				TheView.SetStyle(this.GetStyle());
			}
			if (this.ShowBounds)
			{
				// Built on demand only; if the scene has no reference system, nothing is built and
				// no outline is drawn.
				if (this.TheProjectedBounds == null)
				{
					// The parent must be an STScene, or the cast throws.
					STScene TheScene = (STScene) GetParent();
					STSRS TheSRS = TheScene.GetRefSystem();
					if (TheSRS != null)
					{
						SetupRegion(TheSRS);
					}
				}
				if (this.TheProjectedBounds != null)
				{
					TheView.PaintRefArea(this.TheProjectedBounds, 0);
				}
			}
			// If the ShowBounds step already ran SetupRegion during this paint, ProjectedXs is set
			// and this step is skipped.
			if (this.ShowGrid && this.ProjectedXs == null)
			{
				STSRS TheSRS = ((STScene) GetParent()).GetRefSystem();
				if (TheSRS != null)
				{
					SetupRegion(TheSRS);
				}
			}
			if (this.ShowGrid && this.ProjectedXs != null)
			{
				int Row;
				double X1, X2;
				double Y1, Y2;
				// Each row is drawn as NumColumns segments joining neighbouring corners, so after
				// projection each parallel is drawn as straight pieces between its corners.
				for (Row = 0; Row <= this.NumRows; Row++)
				{
					for (int Column = 0; Column < this.NumColumns; Column++)
					{
						X1 = this.ProjectedXs[Row][Column];
						Y1 = this.ProjectedYs[Row][Column];
						X2 = this.ProjectedXs[Row][Column + 1];
						Y2 = this.ProjectedYs[Row][Column + 1];
						TheView.DrawRefLine(X1, Y1, X2, Y2);
					}
				}
				// Each column is drawn as NumRows segments between vertically neighbouring
				// corners; with the defaults that is 13 columns of 6 segments.
				for (int Column = 0; Column <= this.NumColumns; Column++)
				{
					for (Row = 0; Row < this.NumRows; Row++)
					{
						X1 = this.ProjectedXs[Row][Column];
						Y1 = this.ProjectedYs[Row][Column];
						X2 = this.ProjectedXs[Row + 1][Column];
						Y2 = this.ProjectedYs[Row + 1][Column];
						TheView.DrawRefLine(X1, Y1, X2, Y2);
					}
				}
			}
			TheView.SetStyle(OldStyle);
		}
	}

	public TYPE GetType()
	{
		return this.Type;
	}

	public void SetType(TYPE New)
	{
		this.Type = New;
	}

	public int GetNumRows()
	{
		return this.NumRows;
	}

	/**
	 * Counts below 1 throw NumberFormatException; a valid count clears the caches so that Paint
	 * rebuilds the grid.
	 */
	public void SetNumRows(int New)
	{
		if (New < 1)
		{
			throw new NumberFormatException();
		}
		this.NumRows = New;
		this.Reset();
	}

	public int GetNumColumns()
	{
		return this.NumColumns;
	}

	/**
	 * Clears the caches so the next Paint builds the corner arrays with the new column count.
	 */
	public void SetNumColumns(int New)
	{
		this.NumColumns = New;
		this.Reset();
	}
}
