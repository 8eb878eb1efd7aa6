/*
 * Keeps the area of one region as an array of polys, each poly being a list of indexes into the
 * edge collection owned by the parent STRegion. Poly 0 is the outer boundary and any later poly is
 * a hole. Coordinates, bounds, shapes and the TIN are all derived by looking those indexes up in
 * the shared STEdges. Every change to the poly lists goes through SpatialDataChanged, which drops
 * the cached shape, geometry and TIN and marks the bounds dirty. The edge collection reports
 * renumbering, splitting and removal of edges through the protected Edge callbacks so the stored
 * indexes stay in step.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Exception.STExceptionProgramming;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.TIN.STTIN;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STShapeUtil;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Shape;
import java.util.Arrays;

/**
 * Container for all the information relating to the area of a geometry
 **/
public class STRegionArea extends STArea {

	/**
	 * Wraps one slot of the outer ThePolys array so a single poly's edge-index list can be written
	 * and read through the STBase property mechanism. Reads store straight into
	 * ThePolys[PolyIndex], so the outer array must already hold that slot.
	 */
	private class STRegionPoly extends STBase {

		/**
		 * Slot in the outer ThePolys array this wrapper reads and writes; -1 until the constructor
		 * sets it.
		 */
		private int PolyIndex = -1;


		public STRegionPoly(int NewPolyIndex){

			PolyIndex = NewPolyIndex;

			return;

		}


		@Override
		public void WriteProperties(STJSONWriter TheWriter) throws Exception {

			super.WriteProperties(TheWriter);

			TheWriter.OpenObject(STRegionArea.class.getSimpleName());

			TheWriter.Write("ThePolys", ThePolys[PolyIndex]);

			TheWriter.CloseObject();

			return;

		}

		@Override
		public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {

			super.ReadProperties(ParentNode);

			STJSONReaderNode MyNode = ParentNode.GetChildNode(STRegionArea.class.getSimpleName());

			if (MyNode != null){

				// A missing value falls back to a one-element array, so the poly still gets a
				// non-null list.
				ThePolys[PolyIndex] = MyNode.Get("ThePolys", new int[1]);

			}

			return;

		}

		@Override
		public void GetProperties(STProperties TheSettings) throws Exception {

			// The key here is EdgeIndexes, while WriteProperties uses ThePolys; SetProperties
			// reads back this same key.
			TheSettings.Add(STRegionPoly.class, "EdgeIndexes", ThePolys[PolyIndex]);

			return;

		}

		@Override
		public void SetProperties(STProperties TheSettings) throws Exception {

			ThePolys[PolyIndex] = TheSettings.Get(STRegionPoly.class, "EdgeIndexes", new int[1]);

			return;

		}

	}


	/**
	 * One entry per poly, with entry 0 the outer boundary. Each entry holds edge indexes into
	 * GetEdges(), listed in order around the poly. Single entries may be null, and the whole array
	 * is null when the area has no polys.
	 */
	private int[][] ThePolys = null;

	/**
	 * Index of the selected poly, or -1 when none is selected; MoveSelected and PaintHandles read
	 * it.
	 */
	private int SelectedPolyIndex = -1;

	/**
	 * Caches for derived data. SpatialDataChanged clears them so they are rebuilt after any change
	 * to the polys.
	 */
	private Shape TheShape = null;

	private Geometry TheGeometry = null;

	private STTIN TheTIN = null;


	/**
	 * Next ThePolys slot to fill while contained STRegionPoly objects are loaded. SetProperties
	 * resets it to 0, and SetContainedObjectProperties advances it once per poly.
	 */
	private int LoadingPolyIndex = -1;


	private void GetSpatialData() throws Exception {

		// Just a stub

		return;

	}

	/**
	 * Call this after every change to ThePolys or to the edges they use, so that stale shapes,
	 * TINs and bounds are not reused.
	 */
	private void SpatialDataChanged() throws Exception {

		TheShape = null;

		TheGeometry = null;

		TheTIN = null;

		SetBoundsDirty();

		return;

	}


	/**
	 * The parent is cast without a check, so this area must be owned by an STRegion.
	 */
	private STRegion GetParentRegion() {

		return (STRegion)GetParent();

	}


	/**
	 * Assumes the grandparent is an STRegions. The creating and topological flags are read from
	 * it.
	 */
	private STRegions GetParentRegions() {

		return (STRegions)GetParent().GetParent();

	}


	/**
	 * Returns null when there is no parent region. Callers that index into ThePolys check this
	 * first.
	 */
	private STEdges GetEdges() {

		STEdges Result = null;

		if (GetParentRegion() != null){

			Result = GetParentRegion().GetEdges();

		}

		return Result;

	}


	private int GetNumDimensions() {

		STRegion TheRegion = GetParentRegion();

		return TheRegion.GetNumDimensions();

	}


	/**
	 * Asks the shared edge collection to remove each edge listed in this poly. The ThePolys entry
	 * itself is left in place. Caches are cleared whenever ThePolys exists, even if this slot is
	 * null.
	 */
	private void RemoveEdgesForPoly(int PolyIndex) throws Exception {

		if (ThePolys != null){

			if (ThePolys[PolyIndex] != null){

				STEdges TheEdges = GetEdges();

				int NumEdgeIndexes = ThePolys[PolyIndex].length;

				for (int EdgeIndexIndex = 0; EdgeIndexIndex < NumEdgeIndexes; EdgeIndexIndex++){

					TheEdges.RemoveEdge(ThePolys[PolyIndex][EdgeIndexIndex]);

				}

			}

			SpatialDataChanged();

		}

		return;

	}


	/**
	 * Remove all the edges in the area
	 **/
	public void RemoveEdgesForArea() throws Exception {

		if (ThePolys != null){

			int NumPoly = ThePolys.length;

			// Walks from the last poly down to poly 0, so holes are handled before the outer
			// boundary.
			for (int PolyIndex = NumPoly - 1; PolyIndex >= 0; PolyIndex--){

				RemoveEdgesForPoly(PolyIndex);

			}

		}

		return;

	}


	/**
	 * Deep copy
	 * @see STRegion
	 **/
	public Object clone(){

		STRegionArea TheClone = null;

		try{

			// Shallow copy

			TheClone = (STRegionArea)super.clone();

			// The shape and TIN are dropped so the clone rebuilds them lazily. The geometry is
			// cloned only when one is cached.
			TheClone.TheShape = null;

			if (TheClone.TheGeometry != null){

				TheClone.TheGeometry = (Geometry)TheGeometry.clone();

			}

			TheClone.TheTIN = null;

			// Deep copy

			if (ThePolys != null){

				int NumPolys = ThePolys.length;

				int[][] CloneAreaData = new int[NumPolys][];

				for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++){

					int[] OriginalPoly = ThePolys[PolyIndex];

					if (OriginalPoly != null){

						int[] ClonePolyData = new int[OriginalPoly.length];

						CloneAreaData[PolyIndex] = ClonePolyData;

						for (int EdgeIndexIndex = 0; EdgeIndexIndex < OriginalPoly.length; EdgeIndexIndex++){

							ClonePolyData[EdgeIndexIndex] = OriginalPoly[EdgeIndexIndex];

						}

					}

				}

				TheClone.ThePolys = CloneAreaData;

			}

		} catch (Exception e){

			// On failure the error is reported and whatever clone was built so far is returned,
			// which may be null.
			STReport.Error(e);

		}

		return TheClone;

	}


	/**
	 * Two STRegionArea objects are equal if they have the same edge indexes in every poly
	 * <p></p>
	 * @param TheTarget The object to compare this object to
	 * @return True if the object has identical geometry
	 **/
	public boolean equals(Object TheTarget){

		// The superclass comparison must pass first; the cast below relies on it. Poly counts must
		// match, and each non-null poly here must have the same edge indexes, in the same order,
		// as the target's poly at that slot.
		boolean Result = super.equals(TheTarget);

		if (Result){

			STRegionArea Target = (STRegionArea)TheTarget;

			if (ThePolys != null){

				if (Target.ThePolys != null){

					if (ThePolys.length != Target.ThePolys.length){

						Result = false;

					}

					for (int i = 0; (i < ThePolys.length) && Result; i++){

						if (ThePolys[i] != null){

							if (Target.ThePolys[i] != null){

								Result = Arrays.equals(ThePolys[i], Target.ThePolys[i]);

							} else {

								Result = false;

							}

						}

					}

				} else {

					Result = false;

				}

			}

		}

		return Result;

	}


	/**
	 * Write the properties to the STJSONWriter
	 * @param TheWriter The writer to write to
	 * @see STJSONWriter
	 **/
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {

		super.WriteProperties(TheWriter);

		TheWriter.OpenObject(STRegionArea.class.getSimpleName());

		if (ThePolys != null){

			// The whole two-level array is written as one value. Nothing is written when there are
			// no polys, but the enclosing object is still opened and closed.
			TheWriter.Write("ThePolys", ThePolys);

		}

		TheWriter.CloseObject();

		return;

	}


	/**
	 * Read properties from the STJSONReader object
	 * @param ParentNode The JSON node that is the parent of the JSON fragment that contains the list of properties
	 * @see STJSONReader
	 * @see STJSONReaderNode
	 **/
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {

		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode(STRegionArea.class.getSimpleName());

		if (MyNode != null){

			// The current array is passed as the default argument to Get.
			ThePolys = MyNode.Get("ThePolys", ThePolys);

		}

		return;

	}


	public void GetProperties(STProperties TheSettings) throws Exception {

		if (ThePolys != null){

			// Stored under the STRegion key; SetProperties reads the same key back to size the
			// array.
			TheSettings.Add(STRegion.class, "NumPolys", ThePolys.length);

		}

		return;

	}


	/**
	 * Appends one STRegionPoly block per poly, in index order. SetContainedObjectProperties relies
	 * on that order when it fills the slots again.
	 */
	public String GetContainedObjectsProperties(int TheLevel) throws Exception {

		String TheContent = "";

		TheContent = super.GetContainedObjectsProperties(TheLevel);

		int NumPolys = (ThePolys != null) ? ThePolys.length : 0;

		for (int i = 0; i < NumPolys; i++){

			STRegionPoly ThePoly = new STRegionPoly(i);

			TheContent = ThePoly.WriteToSTX(STRegionArea.class, TheContent, TheLevel);

		}

		return TheContent;

	}


	/**
	 * Sizes ThePolys before the contained poly blocks are read, then resets the fill counter so
	 * the first block lands in slot 0.
	 */
	public void SetProperties(STProperties TheSettings) throws Exception {

		int NumPolys = TheSettings.Get(STRegion.class, "NumPolys", 0);

		SetNumPolys(NumPolys);

		LoadingPolyIndex = 0;

		return;

	}


	/**
	 * STRegionPoly blocks inside an STRegionArea container fill successive slots starting at
	 * LoadingPolyIndex. Other class names in that container are skipped with IndexStart unchanged.
	 * Other containers go to the superclass. Any failure is rethrown as a generic read error.
	 */
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName,  String TheString, int IndexStart) throws Exception {

		try{

			if (ContainerClassName.equals(STRegionArea.class.getSimpleName())){

				if (ContainedObjectClassName.equals(STRegionPoly.class.getSimpleName())){

					STRegionPoly ThePoly = new STRegionPoly(LoadingPolyIndex);

					LoadingPolyIndex += 1;

					IndexStart = ThePoly.LoadFromString(TheString, IndexStart);

				}

			} else {

				IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName,  TheString, IndexStart);

			}

		} catch (Exception e){

			throw new Exception("Sorry, there was an error reading the pattern from the file");

		}

		return IndexStart;

	}


	public void SetBoundsDirty() throws Exception{

		super.SetBoundsDirty();

		return;

	}


	/**
	 * Update the bounding box of the geometry
	 * @see STBounds
	 **/
	public void UpdateBounds() throws Exception {

		// Bounds stay null when there are no polys.
		STBounds TheResult = null;

		if (ThePolys == null){

			GetSpatialData();

		}

		if ((ThePolys != null) && (ThePolys.length > 0)){

			boolean Initialized = false;

			double MinX = 0;

			double MinY = 0;

			double MaxX = 0;

			double MaxY = 0;

			int NumPolys = GetNumPolys();

			for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++){

				// GetCoordinates returns each poly in its normalised orientation. Only the point
				// values matter here, and polys without coordinates are skipped.
				double[][] TheCoordinates = GetCoordinates(PolyIndex);

				if (TheCoordinates != null){

					double[] Xs = TheCoordinates[0];

					double[] Ys = TheCoordinates[1];

					if (Xs != null){

						int NumPoints = Xs.length;
	
						for (int CoordinateIndex = 0; CoordinateIndex < NumPoints; CoordinateIndex++){
	
							if (!Initialized){
	
								MinX = Xs[0];
	
								MinY = Ys[0];
	
								MaxX = Xs[0];
	
								MaxY = Ys[0];
	
								Initialized = true;
	
							} else{
	
								if (Xs[CoordinateIndex] < MinX){
	
									MinX = Xs[CoordinateIndex];
	
								}
	
								if (Ys[CoordinateIndex] < MinY){
	
									MinY = Ys[CoordinateIndex];
	
								}
	
								if (Xs[CoordinateIndex] > MaxX){
	
									MaxX = Xs[CoordinateIndex];
	
								}
	
								if (Ys[CoordinateIndex] > MaxY){
	
									MaxY = Ys[CoordinateIndex];
	
								}
	
							}
	
						}

					}

				}

			}

			// Built from the top-left corner, with width MaxX - MinX and height MinY - MaxY. For
			// example, points (1,2) and (4,6) give STBounds(1, 6, 3, -4).
			TheResult = new STBounds(MinX, MaxY, MaxX - MinX, MinY - MaxY);

		}

		SetBounds(TheResult);

		return;

	}


	public boolean GetClosed() throws Exception {

		boolean Result = false;

		if (GetParentRegion() != null){

			Result = GetParentRegion().GetClosed();

		}

		return Result;

	}


	/**
	 * The pixel shape is rebuilt on every call and stored in TheShape. Whether it is drawn closed
	 * follows the parent region.
	 */
	public Shape GetShape(STView TheView, double PixelTolerance) throws Exception {

		TheShape = STShapeUtil.GetPixelShapesFromRegionArea(TheView, this, GetClosed(), PixelTolerance);

		return TheShape;

	}


	/**
	 * The area's index is found by identity among the parent region's areas, and that index is
	 * passed to SetRegion_mine.
	 */
	public STTIN GetTIN() throws Exception {

		// The TIN is tessellated from this area's outer poly on first use and cached until the
		// spatial data change

		if (TheTIN == null){

			TheTIN = new STTIN();

			for (int i = 0; i < GetParentRegion().GetNumAreas(); i++){

				if (GetParentRegion().GetArea(i) == this) TheTIN.SetRegion_mine(GetParentRegion(), i);

			}

		}

		return TheTIN;

	}


	/**
	 * Uses the same orientation rule as GetCoordinates, but without the creating check. When poly
	 * 0 runs anticlockwise, or poly 1 runs clockwise, every flag is inverted. For example, [true,
	 * false] becomes [false, true].
	 */
	public boolean[] GetEdgesDirections(int PolyIndex) throws Exception {

		boolean[] TheDirections = null;

		if ((ThePolys != null) && (ThePolys[PolyIndex] != null) && (GetEdges() != null)){

			TheDirections = GetEdges().GetEdgesDirections(ThePolys[PolyIndex]);

			double[][] TheCoordinates = GetEdges().GetCoordinatesInEdges(ThePolys[PolyIndex]);

			STGeometryUtil.CLOCKWIZE Clockwise = STGeometryUtil.ClockwisePolygon(TheCoordinates[0], TheCoordinates[1], TheCoordinates[0].length);

			if (((PolyIndex == 0) && (Clockwise == STGeometryUtil.CLOCKWIZE.NO)) || ((PolyIndex == 1) && (Clockwise == STGeometryUtil.CLOCKWIZE.YES))){

				for (int i = 0; i < TheDirections.length; i++){

					if (TheDirections[i]){

						TheDirections[i] = false;

					} else {

						TheDirections[i] = true;

					}

				}

			}

		}

		return TheDirections;

	}


	public double[][] GetCoordinates(int PolyIndex) throws Exception {

		double[][] TheCoordinates = null;

		// Returns null when the area or poly has no data or there is no edge collection. The
		// arrays come from GetCoordinatesInEdges, which joins the poly's edges in list order.
		if ((ThePolys != null) && (ThePolys[PolyIndex] != null) && (GetEdges() != null)){

			TheCoordinates = GetEdges().GetCoordinatesInEdges(ThePolys[PolyIndex]);

			STGeometryUtil.CLOCKWIZE Clockwise = STGeometryUtil.ClockwisePolygon(TheCoordinates[0], TheCoordinates[1], TheCoordinates[0].length);

			// Poly 0 is returned clockwise and poly 1 anticlockwise, but not while it is being
			// created: the edge is still open and takes its new points at its end

			if (!GetParentRegions().GetCreating() && (((PolyIndex == 0) && (Clockwise == STGeometryUtil.CLOCKWIZE.NO)) || ((PolyIndex == 1) && (Clockwise == STGeometryUtil.CLOCKWIZE.YES)))){

				STArrayUtil.ReverseArrayEntries(TheCoordinates[0], TheCoordinates[0].length);

				STArrayUtil.ReverseArrayEntries(TheCoordinates[1], TheCoordinates[1].length);

			}

		}

		return TheCoordinates;

	}


	/**
	 * Unlike GetCoordinates, the points are passed through in edge order, with no orientation
	 * check.
	 */
	public double[][] GetPointsInPoly(int PolyIndex) throws Exception {

		double[][] TheCoordinates = null;

		if ((ThePolys != null) && (ThePolys[PolyIndex] != null) && (GetEdges() != null)){

			TheCoordinates = GetEdges().GetPointsInEdges(ThePolys[PolyIndex]);

		}

		return TheCoordinates;

	}



	/**
	 * Unselects any polygons, edges or vertices that are selected
	 * <p></p>
	 **/
	public void UnselectContents() throws Exception {

		if (GetSelected()){

			SetSelected(false);

		}

		return;

	}


	/**
	 * Move any selected polygons, edges or vertices
	 * <p></p>
	 * @param DeltaRefX The change in the reference coordinates system along the X axis
	 * @param DeltaRefY The change in the reference coordinates system along the Y axis
	 **/
	public void MoveSelected(double DeltaRefX, double DeltaRefY) throws Exception {

		// Selecting poly 0 moves the whole area, holes included. Selecting a hole moves only that
		// hole, and -1 moves nothing.
		if (SelectedPolyIndex == 0){

			Move(DeltaRefX, DeltaRefY);

		} else if (SelectedPolyIndex > 0){

			MovePoly(SelectedPolyIndex, DeltaRefX, DeltaRefY);

		}

		return;

	}


	/**
	 * Get the index of the polygon that is selected
	 * <p></p>
	 * <p>A negative number indicates that none of the polygons are currently selected</p>
	 * @return The index of the selected polygon
	 **/
	public int GetSelectedPolyIndex(){

		return SelectedPolyIndex;

	}


	public void Move(double DeltaRefX, double DeltaRefY) throws Exception {

		int NumPolys = GetNumPolys();

		for (int i = 0; i < NumPolys; i++){

			MovePoly(i, DeltaRefX, DeltaRefY);

		}

		return;

	}


	/**
	 * Every poly after index 0 counts as a hole, whatever its contents.
	 */
	public boolean PolyIsHole(int Index){

		boolean Result = false;

		if (Index > 0){

			Result = true;

		}

		return Result;

	}


	/**
	 * Repaints any handles that are currently visible (if there are any)
	 * <p></p>
	 **/
	public void PaintHandles(STView TheView) throws Exception {

		// A temporary style (16-unit font in non-reference units, padding 4) is used for the
		// handles, and the previous style is restored afterwards.
		STStyle OldStyle = TheView.GetStyle();

		STStyle TheStyle = new STStyle();

		TheStyle.SetFontSizeInRefUnits(false);

		TheStyle.SetFontSize(16.0);

		TheStyle.SetPadding(4.0);

		TheView.SetStyle(TheStyle);

		if (ThePolys != null){

			int PolyIndex = SelectedPolyIndex;

			// With a poly selected, only its handles are painted; otherwise handles are painted
			// for all polys.
			if (PolyIndex != -1){

				GetEdges().PaintHandlesForEdges(TheView, ThePolys[PolyIndex]);

			} else {

				int NumPolys = ThePolys.length;

				for (PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++){

					GetEdges().PaintHandlesForEdges(TheView, ThePolys[PolyIndex]);

				}

			}

		}

		TheView.SetStyle(OldStyle);

		return;

	}


	/**
	 * Set whether the area is selected
	 * <p></p>
	 * @param New If True the object is selected
	 **/
	public void SetSelected(boolean New) throws Exception {

		// Deselecting also clears the poly selection, so SelectedPolyIndex is -1 whenever the area
		// is unselected.
		if (!New){

			SelectedPolyIndex = -1;

		}

		super.SetSelected(New);

		return;

	}


	/**
	 * Set the currently selected Polygon edge
	 * <p>Setting to null leaves no polygon selected but still marks the area as selected</p>
	 * @param NewSelection The new polygon selection
	 * @see STRegionSelection
	 **/
	public void SetSelection(STRegionSelection NewSelection) throws Exception {

		int PolyIndex = -1;

		if (NewSelection != null){

			PolyIndex = NewSelection.GetPolyIndex();

		}

		if (PolyIndex != SelectedPolyIndex){

			SelectedPolyIndex = PolyIndex;

		}

		// The area is marked selected even when NewSelection is null.
		SetSelected(true);

		return;

	}


	public final int GetNumEdgeIndexes(int PolyIndex){

		int NumEdgeIndexes = 0;

		if (ThePolys != null){

			NumEdgeIndexes = ThePolys[PolyIndex].length;

		}

		return NumEdgeIndexes;

	}


	/**
	 * Returns the live array, not a copy. Edits made through it skip SpatialDataChanged.
	 */
	public final int[] GetEdgeIndexes(int PolyIndex){

		int[] EdgeIndexes = null;

		if (ThePolys != null){

			EdgeIndexes = ThePolys[PolyIndex];

		}

		return EdgeIndexes;

	}


	public final void SetEdgeIndexes(int PolyIndex, int[] EdgeIndexes) throws Exception {

		ThePolys[PolyIndex] = EdgeIndexes;

		SpatialDataChanged();

		return;

	}


	/**
	 * Adds one to EdgesInPolys at every edge index found, so the caller must supply an array
	 * covering all edge indexes. Negative indexes are skipped.
	 */
	public final void GetEdgesInPolys(int[] EdgesInPolys) throws Exception {

		if (ThePolys != null){

			int NumPolys = GetNumPolys();

			for (int i = 0; i < NumPolys; i++){

				int[] EdgeIndexes = ThePolys[i];

				for (int j = 0; (EdgeIndexes != null) && (j < EdgeIndexes.length); j++){

					if (EdgeIndexes[j] >= 0){

						EdgesInPolys[EdgeIndexes[j]]++;

					}

				}

			}

		}

		return;

	}


	/**
	 * Inserts EdgeIndex at position EdgeIndexIndex, where -1 means append, and returns the
	 * position used. For example, [3,5,8] with position 1 and edge 6 gives [3,6,5,8] and returns
	 * 1. A null poly becomes [EdgeIndex] at position 0.
	 */
	public int InsertEdgeIndexIntoPoly(int PolyIndex, int EdgeIndexIndex, int EdgeIndex) throws Exception {

		if (ThePolys == null){

			throw new Exception("Sorry, there are no polys in this area.");

		}

		if (ThePolys[PolyIndex] == null){

			ThePolys[PolyIndex] = new int[] { EdgeIndex };

			EdgeIndexIndex = 0;

		} else {

			int[] ExistingEdgeIndexes = ThePolys[PolyIndex];

			if (EdgeIndexIndex == -1){

				EdgeIndexIndex = ExistingEdgeIndexes.length;

			}

			int[] NewEdgeIndexes = new int[ExistingEdgeIndexes.length + 1];

			for (int i = 0; i < EdgeIndexIndex; i++){

				NewEdgeIndexes[i] = ExistingEdgeIndexes[i];

			}

			NewEdgeIndexes[EdgeIndexIndex] = EdgeIndex;

			// Elements from the insert point onward are copied back from the end, each moved up
			// one place.
			for (int i = NewEdgeIndexes.length - 1; i > EdgeIndexIndex; i--){

				NewEdgeIndexes[i] = ExistingEdgeIndexes[i - 1];

			}

			ThePolys[PolyIndex] = NewEdgeIndexes;

		}

		SpatialDataChanged();

		return EdgeIndexIndex;

	}


	/**
	 * Removes the entry at EdgeIndexIndex, so [3,6,5,8] with position 1 gives [3,5,8]. Removing
	 * the last entry sets the poly slot to null rather than to an empty array; EdgeRemoved checks
	 * for that.
	 */
	public void RemoveEdgeIndexFromPoly(int PolyIndex, int EdgeIndexIndex) throws Exception {

		if (ThePolys == null){

			throw new Exception("Sorry, there are no polys in this area.");

		}

		if (ThePolys[PolyIndex] != null){

			int[] ExistingEdgeIndexes = ThePolys[PolyIndex];

			if (ExistingEdgeIndexes.length == 1){

				ThePolys[PolyIndex] = null;

			} else {

				int[] NewEdgeIndexes = new int[ExistingEdgeIndexes.length - 1];

				for (int i = 0; i < EdgeIndexIndex; i++){

					NewEdgeIndexes[i] = ExistingEdgeIndexes[i];

				}

				for (int i = EdgeIndexIndex; i < NewEdgeIndexes.length; i++){

					NewEdgeIndexes[i] = ExistingEdgeIndexes[i + 1];

				}

				ThePolys[PolyIndex] = NewEdgeIndexes;

			}

		}

		SpatialDataChanged();

		return;

	}


	/**
	 * Get the number of polys in this area
	 * <p></p>
	 * @return The number of polys in the object
	 * @see STArea
	 **/
	public final int GetNumPolys() throws Exception {

		// GetSpatialData runs before the count is read.
		int Result = 0;

		GetSpatialData();

		if (ThePolys != null){

			Result = ThePolys.length;

		}

		return Result;

	}


	/**
	 * Resizes to NumPolys while keeping existing polys up to the smaller of the old and new sizes.
	 * New slots are null, and extra polys are dropped.
	 */
	public final void SetNumPolys(int NumPolys) throws Exception {

		if (ThePolys == null){

			ThePolys = new int[NumPolys][];

		} else {

			int[][] NewSpatialData = new int[NumPolys][];

			int CopyNum = NumPolys;

			if (ThePolys.length < CopyNum){

				CopyNum = ThePolys.length;

			}

			for (int PolyIndex = 0; PolyIndex < CopyNum; PolyIndex++){

				try{

					NewSpatialData[PolyIndex] = ThePolys[PolyIndex];

				} catch (Exception e){

					throw e;

				}

			}

			ThePolys = NewSpatialData;

		}

		SpatialDataChanged();

		return;

	}


	/**
	 * Inserts a poly slot at PolyIndex (-1 appends) and returns the index used. For example, with
	 * polys [A,B], inserting at 1 gives [A,null,B]. With no polys yet, the result is always slot
	 * 0. Coordinates, when given, become one new edge that the poly refers to alone.
	 */
	public int InsertPoly(int PolyIndex, double[][] Coordinates) throws Exception {

		if (ThePolys == null){

			ThePolys = new int[1][];

			PolyIndex = 0;

		} else {

			if (PolyIndex == -1){

				PolyIndex = ThePolys.length;

			}

			int NumPolys = ThePolys.length;

			int NewNumPolys = NumPolys + 1;

			int[][] NewPolys = new int[NewNumPolys][];

			for (int i = 0; i < PolyIndex; i++){

				NewPolys[i] = ThePolys[i];

			}

			for (int i = NewNumPolys - 1; i > PolyIndex; i--){

				NewPolys[i] = ThePolys[i - 1];

			}

			ThePolys = NewPolys;

		}

		if (Coordinates != null){

			int EdgeIndex = GetEdges().AddEdge(Coordinates, true);

			ThePolys[PolyIndex] = new int[] { EdgeIndex };

		}

		SpatialDataChanged();

		return PolyIndex;

	}


	/**
	 * The last remaining poly can always be deleted, which sets ThePolys to null. The outer
	 * boundary cannot be deleted while holes remain. Later polys shift down one slot, edges no
	 * longer in use are pruned, and the poly selection is cleared.
	 */
	public final void DeletePoly(int PolyIndex) throws Exception{

		if (ThePolys == null){

			throw new Exception("Sorry, there are no polys in this area.");

		}

		if (ThePolys != null){

			if (ThePolys.length <= 1){

				ThePolys = null;

			} else {

				if ((PolyIndex == 0) && ThePolys.length > 1){

					throw new Exception("Sorry, you can't delete the outside of an area without first deleting the holes in the area.");

				} else {

					int NewNumPolys = ThePolys.length - 1;

					int[][] NewPolys = new int[NewNumPolys][];

					for (int i = 0; i < PolyIndex; i++){

						NewPolys[i] = ThePolys[i];

					}

					for (int i = PolyIndex; i < NewNumPolys; i++){

						try{

							NewPolys[i] = ThePolys[i + 1];

						} catch (Exception e){

							throw e;

						}

					}

					ThePolys = NewPolys;

					GetEdges().RemoveUnused();

				}

			}

			SelectedPolyIndex = -1;

		}

		SpatialDataChanged();

		return;

	}


	public int GetNumNonNullPolys(){

		int NumPolys = 0;

		if (ThePolys != null){

			for (int j = 0; j < ThePolys.length; j++){

				if (ThePolys[j] != null){

					NumPolys++;

				}

			}

		}

		return NumPolys;

	}


	/**
	 * Move the entire polygons by an offset
	 * @param PolyIndex The index of the polygon to move
	 * @param DeltaRefX The change in the reference coordinates system along the X axis
	 * @param DeltaRefY The change in the reference coordinates system along the Y axis
	 **/
	public void MovePoly(int PolyIndex, double DeltaRefX, double DeltaRefY) throws Exception {

		int[] EdgeIndexes = GetEdgeIndexes(PolyIndex);

		GetEdges().MoveEdges(EdgeIndexes, DeltaRefX, DeltaRefY);

		SpatialDataChanged();

		return;

	}


	/**
	 * Copy the contents of an STRegionArea structure into this one
	 **/
	public final void CopyArea(STRegionArea InputArea) throws Exception {

		// Makes sure ThePolys is non-null before it is replaced by the copy below.
		if (ThePolys == null){

			GetSpatialData();

			if (ThePolys == null){

				SetNumPolys(1);

			}

		}

		int[][] TheInputPolys = InputArea.ThePolys;

		STEdges TheInputEdges = InputArea.GetEdges();

		STEdges TheEdges = GetEdges();

		if (TheInputPolys != null){

			ThePolys = new int[TheInputPolys.length][];

			// Each input edge is added as a new edge in this area's own edge collection. The poly
			// records the new index, so the input area's edges are not shared.
			for (int i = 0; i < TheInputPolys.length; i++){

				ThePolys[i] = new int[TheInputPolys[i].length];

				for (int j = 0; j < TheInputPolys[i].length; j++){

					int EdgeInputIndex = TheInputPolys[i][j];

					double[][] TheInputCoordinates = TheInputEdges.GetCoordinatesInEdge(EdgeInputIndex);

					double[][] TheNewCoordinates = TheInputCoordinates.clone();

					int NewEdgeIndex = TheEdges.AddEdge(TheNewCoordinates, true);

					ThePolys[i][j] = NewEdgeIndex;

				}

			}

		} else {

			ThePolys = null;

		}

		SpatialDataChanged();

		return;

	}


	/**
	 * Negates the Y values in the arrays returned by GetCoordinates. Topological data is refused
	 * before anything is changed.
	 */
	public final void FlipArea() throws Exception {

		GetSpatialData();

		if (GetParentRegions().GetTopological()){

			throw new Exception("Sorry, you cannot flip topological data");

		}

		int NumPolys = GetNumPolys();

		for (int i = 0; i < NumPolys; i++){

			double[][] TheCoordinates = GetCoordinates(i);

			if (TheCoordinates != null){

				double[] Ys = TheCoordinates[1];

				if (Ys != null){

					for (int CoordinateIndex = 0; CoordinateIndex < Ys.length; CoordinateIndex++){

						Ys[CoordinateIndex] = -Ys[CoordinateIndex];

					}

				}

			}

		}

		SpatialDataChanged();

		return;

	}


	/**
	 * True once the outer poly has coordinates. If poly 0 has none but a later poly does, a
	 * programming exception is thrown, because holes must not outlive the outer boundary.
	 */
	public boolean AreaHasData() throws Exception {

		boolean Result = false;

		if ((ThePolys != null) && (ThePolys.length > 0)){

			int NumPolys = GetNumPolys();

			for (int PolyIndex = 0; (PolyIndex < NumPolys) && !Result; PolyIndex++){

				double[][] TheCoordinates = GetCoordinates(PolyIndex);

				if ((TheCoordinates != null) && (TheCoordinates[0] != null)){

					if (PolyIndex > 0){

						throw new STExceptionProgramming("Sorry, the exterior polygon is gone but there are still holes");

					}

					Result = true;

				}

			}

		}

		return Result;

	}


	/**
	 * Replaces a poly's contents with one new edge built from TheCoordinates. Polys that already
	 * have more than one edge are refused. An existing one-element array is reused in place. The
	 * parent region's consistency is checked both after the edge is added and after the poly is
	 * updated.
	 */
	public final void TakeCoordinatesInPoly(int PolyIndex, double[][] TheCoordinates) throws Exception {

		GetSpatialData();

		if (ThePolys != null){

			if ((ThePolys[PolyIndex] != null) && (ThePolys[PolyIndex].length > 1)){

				throw new Exception("Sorry, you cannot replace the edges in a poly with multiple edges witha single edge");

			}

			int EdgeIndex = GetEdges().AddEdge(TheCoordinates, false);

			((STRegion)GetParent()).CheckConsistency();

			if ((ThePolys[PolyIndex] == null) || (ThePolys[PolyIndex].length != 1)){

				ThePolys[PolyIndex] = new int[1];

			}

			ThePolys[PolyIndex][0] = EdgeIndex;

			((STRegion)GetParent()).CheckConsistency();

			SetBoundsDirty();

		} else {

			throw new Exception("Sorry, the spatial data is not available");

		}

		return;

	}


	/**
	 * Writes the point into the first edge listed for the poly; other edges in the poly are not
	 * touched.
	 */
	public final void SetCoordinateInPoly(int PolyIndex, int CoordinateIndex, double X, double Y, double Z, double T) throws Exception {

		if (ThePolys != null){

			GetSpatialData();

		}

		if ((ThePolys != null) && (ThePolys[PolyIndex] != null)){

			int EdgeIndex = ThePolys[PolyIndex][0];

			GetEdges().SetCoordinateInEdge(EdgeIndex, CoordinateIndex, X, Y, Z);

		}

		return;

	}


	/**
	 * An Index of -1 means every edge may have changed, so the caches are cleared at once.
	 * Otherwise they are cleared only when some poly refers to that edge.
	 */
	protected void EdgeChanged(int Index) throws Exception {

		if (ThePolys != null){

			int NumPolys = ThePolys.length;

			if (Index == -1){

				SpatialDataChanged();

			} else {

				boolean AreaChanged = false;

				for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++){

					if (ThePolys[PolyIndex] != null){

						int NumEdges = ThePolys[PolyIndex].length;

						for (int EdgeIndexIndex = 0; (EdgeIndexIndex < NumEdges) && !AreaChanged; EdgeIndexIndex++){

							int EdgeIndex = ThePolys[PolyIndex][EdgeIndexIndex];

							if (EdgeIndex == Index){

								AreaChanged = true;

							}

						}

					}

				}

				if (AreaChanged){

					SpatialDataChanged();

				}

			}

		}

		return;

	}


	/**
	 * Polys are scanned from last to first, so that a DeletePoly call on an emptied poly does not
	 * shift polys still waiting to be scanned. Once one occurrence is removed, the remaining polys
	 * are not scanned.
	 */
	protected void EdgeRemoved(int TargetEdgeIndex) throws Exception {

		if (ThePolys != null){

			int NumPolys = ThePolys.length;

			if (TargetEdgeIndex == -1){

				SpatialDataChanged();

			} else {

				boolean AreaChanged = false;

				for (int PolyIndex = NumPolys - 1; PolyIndex >= 0; PolyIndex--){

					if (ThePolys[PolyIndex] != null){

						int EdgeIndexIndex = 0;

						try{

							while (!AreaChanged && (EdgeIndexIndex < ThePolys[PolyIndex].length)){

								int EdgeIndex = ThePolys[PolyIndex][EdgeIndexIndex];

								if (EdgeIndex == TargetEdgeIndex){

									RemoveEdgeIndexFromPoly(PolyIndex, EdgeIndexIndex);

									if (ThePolys[PolyIndex] == null){

										DeletePoly(PolyIndex);

									}

									AreaChanged = true;

								} else {

									EdgeIndexIndex += 1;

								}

							}

						} catch (Exception e){

							throw e;

						}

					}

				}

				if (AreaChanged){

					SpatialDataChanged();

				}

			}

		}

		return;

	}


	/**
	 * Renumbers every reference to PreviousEdgeIndex across all polys; caches are left as they
	 * are.
	 */
	protected void ChangedEdgeIndex(int PreviousEdgeIndex, int NewEdgeIndex) {

		if (ThePolys != null){

			int NumPolys = ThePolys.length;

			for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++){

				if (ThePolys[PolyIndex] != null){

					int NumEdges = ThePolys[PolyIndex].length;

					for (int EdgeIndexIndex = 0; EdgeIndexIndex < NumEdges; EdgeIndexIndex++){

						int EdgeIndex = ThePolys[PolyIndex][EdgeIndexIndex];

						if (EdgeIndex == PreviousEdgeIndex){

							ThePolys[PolyIndex][EdgeIndexIndex] = NewEdgeIndex;

						}					

					}

				}

			}

		}

		return;

	}


	/**
	 * Puts the new edge straight after each occurrence of the edge it was split from. For example,
	 * splitting edge 7 into new edge 12 turns [4,7,9] into [4,7,12,9].
	 */
	protected void EdgeSplit(int ExistingEdgeIndex, int NewEdgeIndex) throws Exception {

		if (ThePolys != null){

			int NumPolys = ThePolys.length;

			for (int PolyIndex = 0; PolyIndex < NumPolys; PolyIndex++){

				if (ThePolys[PolyIndex] != null){

					int NumEdges = ThePolys[PolyIndex].length;

					for (int EdgeIndexIndex = 0; EdgeIndexIndex < NumEdges; EdgeIndexIndex++){

						int EdgeIndex = ThePolys[PolyIndex][EdgeIndexIndex];

						if (EdgeIndex == ExistingEdgeIndex){

							InsertEdgeIndexIntoPoly(PolyIndex, (EdgeIndexIndex + 1), NewEdgeIndex);

						}					

					}

				}

			}

		}

		return;

	}


	/**
	 * Counts every occurrence, so an edge listed twice in one poly counts twice.
	 */
	protected final int GetNumPolysUsingEdge(int TargetEdgeIndex){

		int Result = 0;

		if (ThePolys != null){

			for (int PolyIndex = 0; PolyIndex < ThePolys.length; PolyIndex++){

				if (ThePolys[PolyIndex] != null){

					int NumEdges = ThePolys[PolyIndex].length;

					for (int EdgeIndexIndex = 0; EdgeIndexIndex < NumEdges; EdgeIndexIndex++){

						if (ThePolys[PolyIndex][EdgeIndexIndex] == TargetEdgeIndex){

							Result += 1;

						}

					}

				}

			}

		}

		return Result;

	}


	/**
	 * The search starts at the starting selection's poly index, that poly included. It returns the
	 * first poly and edge position that use the edge, or null.
	 */
	protected final STRegionSelection GetPolyThatUsesEdge(int TargetEdgeIndex, STRegionSelection StartingPolyIndexes){

		STRegionSelection Result = null;

		if (ThePolys != null){

			int NumPolys = ThePolys.length;

			int PolyIndex = 0;

			if (StartingPolyIndexes != null){

				PolyIndex = StartingPolyIndexes.GetPolyIndex();

			}

			for (; (PolyIndex < NumPolys) && (Result == null); PolyIndex++){

				if (ThePolys[PolyIndex] != null){

					int NumEdges = ThePolys[PolyIndex].length;

					for (int EdgeIndexIndex = 0; (EdgeIndexIndex < NumEdges) && (Result == null); EdgeIndexIndex++){

						int EdgeIndex = ThePolys[PolyIndex][EdgeIndexIndex];

						if (EdgeIndex == TargetEdgeIndex){

							Result = new STRegionSelection();

							Result.SetPolyIndex(PolyIndex);

							Result.SetEdgeIndexIndex(EdgeIndexIndex);

						}

					}

				}

			}

		}

		return Result;

	}


	/**
	 * Returns the live array for the selected poly, and StartingPolyIndexes must not be null.
	 * SetPolyEdgeIndexes below stores without clearing caches.
	 */
	protected final int[] GetPolyEdgeIndexes(STRegionSelection StartingPolyIndexes){

		int[] Result = null;

		if (ThePolys != null){

			Result = ThePolys[StartingPolyIndexes.GetPolyIndex()];

		}

		return Result;

	}


	protected final void SetPolyEdgeIndexes(STRegionSelection StartingPolyIndexes, int[] NewEdgeIndexes){

		if (ThePolys != null){

			ThePolys[StartingPolyIndexes.GetPolyIndex()] = NewEdgeIndexes;

		}

		return;

	}


	protected void CheckConsistency() throws Exception {

		if (ThePolys != null){

			// Looks up each poly's coordinates only so that bad edge references fail here; the
			// results are discarded.
			for (int PolyIndex = 0; PolyIndex < ThePolys.length; PolyIndex++){

				if (ThePolys[PolyIndex] != null){

					GetCoordinates(PolyIndex);

				}

			}

			for (int i = 0; i < ThePolys.length; i++){

				int[] EdgeIndexes = ThePolys[i];

				if (EdgeIndexes != null){

					// Each pair of positions in a poly is compared, and any non-negative edge
					// index listed twice throws.
					for (int j = 0; j < EdgeIndexes.length - 1; j++){

						int CurrentEdgeIndex = EdgeIndexes[j];

						if (CurrentEdgeIndex >= 0){

							for (int k = j + 1; k < EdgeIndexes.length; k++){

								if (EdgeIndexes[k] == CurrentEdgeIndex){

									throw new Exception("Sorry, the poly has the same edge twice");

								}

							}

						}

					}

				}

			}

		}

		return;

	}


}
