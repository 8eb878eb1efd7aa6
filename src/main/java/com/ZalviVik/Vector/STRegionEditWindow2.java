/*
 * Shows one poly of the attached STRegions as a flat coordinate table and writes typed X and Y
 * values back into its edges. Moving any spinner reloads PolyTableModel, which resolves the poly
 * through GetRegion, GetAreaIndex and GetPolyIndex and expands its edge indexes into one row per
 * edge coordinate. An edit goes through STEdges.SetCoordinateInEdge, marks the regions' bounds
 * dirty, repaints their views and refreshes the vertex table. SetRegions registers the window as a
 * listener, so edge changes and removals made elsewhere reload both tables.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;

/**
 * The vector editor window (Regions layer > Tools > Vector Editor): lists the coordinates of one
 * poly of a region (picked by region, area and poly index) and lets the user type new X and Y
 * values, which are written into the poly's edges. Topological edges also show their vertices.
 */
public class STRegionEditWindow2 extends STBaseDialog implements STRegionListener
{
	private STRegions				TheRegions = null;
	/**
	 * The spinners have no upper limit of their own; an index past the region, area or poly count
	 * gives an empty table in Reload rather than a failure.
	 */
	private final JSpinner			RegionSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JSpinner			AreaSpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final JSpinner			PolySpinner = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1));
	private final PolyTableModel	ThePolyModel = new PolyTableModel();
	private final JTable			ThePolyTable = new JTable(ThePolyModel);
	private final STVertexTableModel	TheVertexModel = new STVertexTableModel();
	private final JTable			TheVertexTable = new JTable(TheVertexModel);

	/**
	 * Rows are the coordinates of the poly's edges in order: edge index, coordinate index, X, Y
	 */
	private class PolyTableModel extends AbstractTableModel
	{
		/**
		 * RowEdges and RowCoordinates map each table row to an edge index and a coordinate
		 * position within that edge, and are always rebuilt together with the same length.
		 */
		private int[]	EdgeIndexes = new int[0];
		private int[]	RowEdges = new int[0];
		private int[]	RowCoordinates = new int[0];

		void Reload()
		{
			// Reset first so that a missing region, an out-of-range index or an exception leaves
			// an empty table instead of the previous poly's rows.
			EdgeIndexes = new int[0];
			try
			{
				STRegion	TheRegion = GetRegion();
				if ((TheRegion != null) && (GetAreaIndex() < TheRegion.GetNumAreas())
				&&  (GetPolyIndex() < TheRegion.GetNumPolys(GetAreaIndex())))
				{
					int[]	Indexes = TheRegion.GetEdgeIndexes(GetAreaIndex(), GetPolyIndex());
					if (Indexes != null) EdgeIndexes = Indexes;
				}
			}
			catch (Exception e)
			{
				STReport.Error(e);
			}
			// Two passes: the first counts rows to size the arrays, the second fills them. For
			// example, edge 7 with 3 coordinates and edge 9 with 2 give five rows: (7,0), (7,1),
			// (7,2), (9,0), (9,1). While TheRegions is null, EdgeIndexes stays empty, so neither
			// loop reaches it.
			int	NumRows = 0;
			for (int i = 0; i < EdgeIndexes.length; i++)
			{
				NumRows += TheRegions.GetEdges().GetNumCoordinatesInEdge(EdgeIndexes[i]);
			}
			RowEdges = new int[NumRows];
			RowCoordinates = new int[NumRows];
			int	Row = 0;
			for (int i = 0; i < EdgeIndexes.length; i++)
			{
				int	NumCoordinates = TheRegions.GetEdges().GetNumCoordinatesInEdge(EdgeIndexes[i]);
				for (int j = 0; j < NumCoordinates; j++)
				{
					RowEdges[Row] = EdgeIndexes[i];
					RowCoordinates[Row] = j;
					Row++;
				}
			}
			fireTableStructureChanged();
		}

		public int getRowCount() { return RowEdges.length; }
		public int getColumnCount() { return 4; }

		public String getColumnName(int Column)
		{
			return new String[] { "Edge", "Coordinate", "X", "Y" }[Column];
		}

		public boolean isCellEditable(int Row, int Column)
		{
			// Only the X and Y columns take edits; the edge and coordinate numbers are fixed by
			// the poly.
			return Column >= 2;
		}

		public Object getValueAt(int Row, int Column)
		{
			Object	Result = null;
			try
			{
				if (Column == 0) Result = RowEdges[Row];
				else if (Column == 1) Result = RowCoordinates[Row];
				else
				{
					// Coordinates are read from the edge at each call rather than cached; Column -
					// 2 picks the first coordinate array for X and the second for Y.
					double[][]	TheCoordinates = TheRegions.GetEdges().GetCoordinatesInEdge(RowEdges[Row]);
					Result = TheCoordinates[Column - 2][RowCoordinates[Row]];
				}
			}
			catch (Exception e)
			{
				STReport.Error(e);
			}
			return Result;
		}

		public void setValueAt(Object Value, int Row, int Column)
		{
			try
			{
				STEdges		TheEdges = TheRegions.GetEdges();
				double[][]	TheCoordinates = TheEdges.GetCoordinatesInEdge(RowEdges[Row]);
				// The coordinate is rewritten whole: the unedited axis keeps its value, and Z is
				// passed through when the edge has a third array, otherwise 0.
				double		X = TheCoordinates[0][RowCoordinates[Row]];
				double		Y = TheCoordinates[1][RowCoordinates[Row]];
				double		Z = (TheCoordinates.length > 2) ? TheCoordinates[2][RowCoordinates[Row]] : 0;
				// Text that is not a number makes parseDouble throw, which is reported and leaves
				// the edge unchanged.
				double		New = Double.parseDouble(Value.toString());

				if (Column == 2) X = New; else Y = New;
				TheEdges.SetCoordinateInEdge(RowEdges[Row], RowCoordinates[Row], X, Y, Z);
				TheRegions.SetBoundsDirty();
				TheRegions.RepaintViews();
				fireTableCellUpdated(Row, Column);
				TheVertexModel.SelectedEdgeChanged();
			}
			catch (Exception e)
			{
				STReport.Error(e);
			}
		}
	}

	public STRegionEditWindow2()
	{
		super(null, false, null);

		setTitle("Vector Editor");
		// With no layout manager every component is placed by setBounds; each label and spinner
		// pair sits 135 pixels right of the last, so the Poly label is at x 275 and its spinner at
		// 305.
		getContentPane().setLayout(null);

		String[]	Names = { "Region", "Area", "Poly" };
		JSpinner[]	Spinners = { RegionSpinner, AreaSpinner, PolySpinner };
		for (int i = 0; i < Spinners.length; i++)
		{
			JLabel	TheLabel = new JLabel(Names[i]);
			TheLabel.setBounds(5 + i * 135, 5, 50, 24);
			getContentPane().add(TheLabel);
			Spinners[i].setBounds(55 + i * 135, 5, 75, 24);
			Spinners[i].setName(Names[i]);
			Spinners[i].addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent evt)
				{
					ThePolyModel.Reload();
				}
			});
			getContentPane().add(Spinners[i]);
		}

		ThePolyTable.setName("Coordinates");
		JScrollPane	ThePolyPane = new JScrollPane(ThePolyTable);
		ThePolyPane.setBounds(5, 35, 400, 220);
		getContentPane().add(ThePolyPane);

		TheVertexTable.setName("Vertices");
		JScrollPane	TheVertexPane = new JScrollPane(TheVertexTable);
		TheVertexPane.setBounds(5, 260, 400, 120);
		getContentPane().add(TheVertexPane);

		TheVertexModel.SetWindow(this);
		setSize(420, 420);
	}

	//===========================================================================
	// Regions being edited
	public void SetRegions(STRegions New)
	{
		// Deregister from the old regions first so their edge events no longer reload this window
		// once another set is shown.
		if (TheRegions != null) TheRegions.RemoveListener(this);
		TheRegions = New;
		if (TheRegions != null) TheRegions.AddListener(this);
		// The vertex table is shown only for topological edges, the same case in which GetRegions
		// returns the regions instead of null.
		TheVertexTable.setVisible((New != null) && (New.GetEdges() instanceof STEdgesTopological));
		ThePolyModel.Reload();
		TheVertexModel.SelectedEdgeChanged();
	}

	public STRegions GetRegions()
	{
		STRegions	Result = null;

		// The vertex table lists only topological edges
		if ((TheRegions != null) && (TheRegions.GetEdges() instanceof STEdgesTopological))
		{
			Result = TheRegions;
		}
		return Result;
	}

	private STRegion GetRegion() throws Exception
	{
		STRegion	Result = null;
		// Only the region index is checked here; the area and poly indexes are checked against the
		// region's counts in Reload.
		int			RegionIndex = (Integer)RegionSpinner.getValue();

		if ((TheRegions != null) && (RegionIndex < TheRegions.GetMaxRegions()))
		{
			Result = TheRegions.GetRegion(RegionIndex);
		}
		return Result;
	}

	private int GetAreaIndex() { return (Integer)AreaSpinner.getValue(); }
	private int GetPolyIndex() { return (Integer)PolySpinner.getValue(); }

	//===========================================================================
	// Edits made elsewhere (e.g. the view's popup items) are shown at once
	public void EdgeChanged(int EdgeIndex) { ThePolyModel.Reload(); TheVertexModel.SelectedEdgeChanged(); }
	/**
	 * A removed edge is handled as a changed one: both tables reload from the current spinner
	 * values.
	 */
	public void EdgeRemoved(int EdgeIndex) { EdgeChanged(EdgeIndex); }
	/**
	 * Insertions and selection changes are ignored; only the spinners decide which poly is shown.
	 */
	public void RegionInserted(int Index) { }
	public void SetSelection(STRegionSelection NewSelection) { }
	public void SetSelection(STEdgeSelection NewSelection) { }
	public void SetSelectedRegions(int[] RowsSelected) { }
}
