/*
 * Appends a regular grid of rows times columns points to an existing point layer, changing that
 * layer in place instead of producing an output. The grid size and bounds come from the settings
 * panel, from JSON through WriteProperties and ReadProperties, or from STProperties through
 * GetProperties and SetProperties. Process grows the layer's feature count first and then writes
 * each grid point after the existing features. The static AddUniformPoints sets the same fields
 * directly and runs the transform without any UI.
 */
package com.ZalviVik.PointTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

@STScriptingClass
public class STCreatePointGrid extends STTransformPoint {

  private STBounds TheBounds = new STBounds(0.0, 0.0, 90.0, -90);
  /**
   * The defaults of 10 rows and 10 columns are also the values GetProperties treats as unchanged
   * and leaves out.
   */
  private int TheNumRows = 10;
  private int TheNumColumns = 10;

  private class MySettingsPanel extends STControlPanel {
    private STInputControl TheInputBox = null;
    private STTextFieldControl NumFeaturesTextField = null;
    private STTextFieldControl NumColumnsTextField = null;
    private STTextFieldControl NumRowsTextField = null;
    private STBoundsControl TheBoundsControl = null;

    @Override
    public void SetSettingsToUI() throws Exception {
      TheInputBox = AddInputControl("Input:", 0);
      NumColumnsTextField = AddTextFieldControl("Number of Columns:", TheNumColumns);
      NumRowsTextField = AddTextFieldControl("Number of Rows:", TheNumRows);
      TheBoundsControl = AddBoundsControl("Bounds", TheBounds, true, true, true);
      UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheInputBox);
			TheNumColumns = NumColumnsTextField.GetInt();
			TheNumRows = NumRowsTextField.GetInt();
			TheBounds = TheBoundsControl.GetRefBounds();
		}
	}

	@Override
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		// The values are nested under an object named after the class, and ReadProperties looks up
		// that same child node.
		TheWriter.OpenObject("STCreatePointGrid");
		TheWriter.Write("TheNumRows", TheNumRows);
		TheWriter.Write("TheNumColumns", TheNumColumns);
		TheWriter.WriteObject("TheBounds", TheBounds);
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STCreatePointGrid");
		// Without that node, the current values stay; any key missing inside it falls back to the
		// current value passed as the default.
		if (MyNode != null) {
			TheNumRows = MyNode.Get("TheNumRows", TheNumRows);
			TheNumColumns = MyNode.Get("TheNumColumns", TheNumColumns);
			TheBounds = (STBounds) MyNode.GetObject("TheBounds", TheBounds);
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);
		// Only row and column counts that differ from 10 are recorded; bounds are recorded
		// whenever they are set.
		if (TheNumRows != 10)
			TheSettings.Add(STCreatePointGrid.class, "TheNumRows", TheNumRows);
		if (TheNumColumns != 10)
			TheSettings.Add(STCreatePointGrid.class, "TheNumColumns", TheNumColumns);
		if (TheBounds != null)
			TheSettings.Add(STCreatePointGrid.class, "TheBounds", TheBounds);
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);
		TheNumRows = TheSettings.Get(STCreatePointGrid.class, "TheNumRows", TheNumRows);
		TheNumColumns = TheSettings.Get(STCreatePointGrid.class, "TheNumColumns", TheNumColumns);
		TheBounds = TheSettings.Get(STCreatePointGrid.class, "TheBounds", TheBounds);
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	@Override
	public int GetNumInputs() {
		return 1;
	}

	@Override
	public int GetNumOutputs() {
		// There are no outputs because the points are added to the input layer itself, as
		// GetInPlace declares.
		return 0;
	}

	@Override
	public boolean GetInPlace() {
		return true;
	}

	@Override
	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[]{STLayerPoint.class};
	}

	@Override
	public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception {
		STLayerPoint TheLayer = (STLayerPoint) Inputs[0];
		try {
			StartProgress("Adding points", "hi");
			// New points go after the existing features, so a layer that already holds 5 features
			// gets its 10x10 grid at indices 5 to 104.
			int StartNewFeatures = TheLayer.GetNumFeatures();
			int NumFeatures = TheNumRows * TheNumColumns;
			// The layer is resized before the loop so that every index passed to SetPoint already
			// exists.
			TheLayer.SetNumFeatures(StartNewFeatures + NumFeatures);
			// Spacing divides by count minus one so the first and last points sit on the bounds
			// edges; 10 columns over a width of 90 gives a step of 10. A count of 1 places its
			// single point on the starting edge.
			double ColumnWidth = TheBounds.GetWidth() / ((double) Math.max(1, TheNumColumns - 1));
			double ColumnHeight = TheBounds.GetHeight() / ((double) Math.max(1, TheNumRows - 1));
			int FeatureIndex = 0;
			for (int y = 0; y < TheNumRows; y++) {
				// Progress advances once per row, not once per point.
				UpdateProgress("Adding points", 0, TheNumRows, y);
				// Rows start at GetYMax and step by ColumnHeight, so their direction follows the
				// sign GetHeight returns for these bounds.
				double Y = TheBounds.GetYMax() + ColumnHeight * (double) y;
				for (int x = 0; x < TheNumColumns; x++) {
					double X = TheBounds.GetXMin() + ColumnWidth * (double) x;
					// FeatureIndex counts row by row, so the point at row y and column x lands at
					// StartNewFeatures + y*TheNumColumns + x.
					TheLayer.SetPoint(StartNewFeatures + FeatureIndex, X, Y);
					FeatureIndex++;
				}
			}
		} finally {
			EndProgress();
		}
	}

	public String GetMenuItemText() {
		return "Add points in grid...";
	}

	public void SetNumRows(int New) {
		TheNumRows = New;
	}

	public int GetNumRows() {
		return TheNumRows;
	}

	public void SetNumColumns(int New) {
		TheNumColumns = New;
	}

	public int GetNumColumns() {
		return TheNumColumns;
	}

	/**
	 * The given bounds object itself is stored, so later changes to it by the caller change the
	 * grid too.
	 */
	public void SetBounds(STBounds NewBounds) {
		TheBounds = NewBounds;
	}

	/** Adds a grid of points to the specified existing point layer.
	 * @param TheLayer STLayerPoint to add points to.
	 * @param NewBounds STBounds of the new points.
	 * @param NewNumColumns Number of columns.
	 * @param NewNumRows Number of rows.
	 */
	public static void AddUniformPoints(STLayerPoint TheLayer, STBounds NewBounds, int NewNumColumns, int NewNumRows) throws Exception {
		// A fresh instance keeps the caller's settings separate from any other transform. Its
		// private fields are assigned directly because only rows and columns have setters.
		STCreatePointGrid TheProcess = new STCreatePointGrid();
		TheProcess.TheBounds = NewBounds;
		TheProcess.TheNumRows = NewNumRows;
		TheProcess.TheNumColumns = NewNumColumns;
		TheProcess.SetInput(0, TheLayer);
		TheProcess.Process();
	}
}
