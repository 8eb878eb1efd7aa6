/*
 * Traces ridge lines outward from the highest point of an elevation raster and stores them as
 * topological edges in a regions layer, optionally pruned down to a spine. FindRidges scales the
 * elevations by ten into 16-bit values, picks the highest unmasked interior pixel and starts the
 * recursive FindNextSegment. FindNextSegment samples a ring of points SweepDistance pixels away,
 * types each sample as peak, sink or slope, and follows every peak that passes the filters,
 * closing an edge wherever the path branches. FindSpine then prunes the edge graph from the peak
 * vertex with DeleteShortEdges. Raster sizes, buffers, drawing context and the peak location live
 * in instance fields set by FindRidges, so FindRidges must run before FindNextSegment or the peak
 * lookup in FindSpine.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Vector.STEdgesTopological;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class STRidgeWalker extends STTransformRaster
	{
	/**
	 * Chooses what Process builds and the default output name: RIDGES keeps every traced branch,
	 * while SPINE also runs FindSpine's pruning at the highest peak.
	 */
	public enum TYPE
		{
		RIDGES,
		SPINE
		}

	// properties
	private TYPE Type = TYPE.RIDGES;
	/**
	 * Given in elevation units; FindRidges multiplies it by ten and truncates to int before
	 * comparing, so the default 10 becomes 100 to match the scaled elevations.
	 */
	private double MinElevation = 10;
	/**
	 * Scaled the same way, so 0.8 becomes 8; a peak sample is kept only if it stands at least this
	 * far above the nearest sink on each side of it in the ring.
	 */
	private double MinRidgeHeight = 0.8;
	/**
	 * Number of directions, one SweepAngle apart, followed in each recursive step; with 14 and 10
	 * degrees the fan spans 140 degrees, starting 70 degrees before the current heading.
	 */
	private int NumSweepSteps = 14;
	/**
	 * Distance in pixels from the current point to every sampled point, and so the length of one
	 * ridge step.
	 */
	private double SweepDistance = 15;
	/**
	 * Limits recursion depth, since RidgeCount rises by one per level; the path arrays FindRidges
	 * allocates hold 100 entries, enough for depths up to a MaxRidges of 100.
	 */
	private int MaxRidges = 100;

	// from a pixel, look around in all directions and find the direction that increases in elevation the most
	// From that knowledge, find the ridge and spine lines
	private static final byte PIXEL_UNKNOWN = 0;
	/**
	 * Types given to each sampled direction in FindNextSegment; PIXEL_UNKNOWN, the zero a new
	 * array starts with, marks untyped samples and peaks removed by the filters.
	 */
	private static final byte PIXEL_SLOPE = 1;
	private static final byte PIXEL_PEAK = 2;
	private static final byte PIXEL_SINK = 3;

	/**
	 * Trend of the elevations while walking round the ring of samples.
	 */
	private static final int SLOPE_UNKNOWN = 0;
	private static final int SLOPE_UP = 1;
	private static final int SLOPE_DOWN = 2;

	// the width (x) in pixels of the raster
	private int WidthInPixels = 0;
	/**
	 * Set by FindRidges from the elevation raster; with WidthInPixels it bounds every sampled
	 * point.
	 */
	private int HeightInPixels = 0;
	private int LengthInPixels = 0;

	// the output raster
	private STRaster TheOutput = null;
	// the image's buffer
	private byte[][] TheOutputBuffer = null;

	/**
	 * Draws on the image of TheOutput; FindNextSegment draws a white line for every ridge step it
	 * takes.
	 */
	Graphics2D TheOutputGraphics = null;
	// the elevations, scaled by ten, as 16 bit values
	private short[][] TheElevationBuffer = null;

	/**
	 * FindRidges records only the highest pixel here, in slot 0, which FindSpine reads to find the
	 * vertex to prune from.
	 */
	private int NumPeaks = 0;
	private double[] PeakRefXs = null;
	private double[] PeakRefYs = null;

	/**
	 * Converts NumPixels path pixels, starting at OffsetToFirstPixel, to reference coordinates and
	 * adds them as one edge between the given vertices; a single pixel adds nothing. It always
	 * returns EndVertexIndex.
	 */
	private int AddEdge(STRaster TheRaster, int[] Xs, int[] Ys, int OffsetToFirstPixel, int NumPixels, STLayerRegions TheOutputLayer, int StartVertexIndex, int EndVertexIndex) throws Exception
		{
		STRegions TheVectors = TheOutputLayer.GetRegions();
		STEdgesTopological TheEdges = (STEdgesTopological)TheVectors.GetEdges();

		if (NumPixels > 1)
			{
			double[] RefXs = new double[NumPixels];
			double[] RefYs = new double[NumPixels];
			for (int i = 0; i < NumPixels; i++)
				{
				RefXs[i] = TheRaster.GetRefXFromPixelX(Xs[OffsetToFirstPixel + i]);
				RefYs[i] = TheRaster.GetRefYFromPixelY(Ys[OffsetToFirstPixel + i]);
				}

			double[][] TheCoordinates = new double[][] { RefXs, RefYs };

			TheEdges.AddEdge2(TheCoordinates, true, StartVertexIndex, EndVertexIndex);
			}

		return EndVertexIndex;
		}

	/**
	 * Extends the path whose last pixel is Xs/Ys[NumPixels - 1]. It samples all directions, keeps
	 * qualifying peaks, then for each peak within NumAngles steps from StartAngle appends the peak
	 * point and recurses. When a second peak is found, the branch traced so far is closed as an
	 * edge from this point and the path is cut back so the next branch reuses the same slots.
	 * Returns {new path length, vertex index or -1} for the caller to continue its own edge.
	 */
	private int[] FindNextSegment(byte[][] TheElevationMask, int MinElevation, int MinRidgeHeight, double CurrentRidgeAngle, double SweepAngle,
			int NumAngles, double Distance, int RidgeCount, int MaxRidges, int NumPixels, int[] Xs, int[] Ys, double[] Angles, STLayerRegions TheOutputLayer) throws Exception
		{
		int NumRidges = 0;
		int OriginalNumPixels = NumPixels;

		STRegions TheVectors = TheOutputLayer.GetRegions();
		STEdgesTopological TheEdges = (STEdgesTopological)TheVectors.GetEdges();

		// sweep through in SweepAngle increments

		// for each one, start at current ridge angle - half sweep angle = starting angle. increase by SweepAngle each time
		// meaning the segment will be from center location to a point SweepDistance from pixel along SweepAngle
		// and tell what type of pixel it is: peak, sink or slope

		int EndVertexIndex = -1;
		int StartVertexIndex = -1;

		// The current point is the last pixel of the path passed in, so callers must append before
		// recursing.
		int CurrentX = Xs[NumPixels - 1];
		int CurrentY = Ys[NumPixels - 1];
		int CurrentDirection = SLOPE_UNKNOWN;
		int CurrentValue = -1;
		// Uses the NumSweepSteps field, not NumAngles: with heading 180, 14 steps and 10 degrees
		// the start is 180 - 7 * 10 = 110.
		double StartAngle = CurrentRidgeAngle - (NumSweepSteps / 2) * SweepAngle;
		double RidgeAngle = -1;
		int PreviousValue = -1;
		boolean Done = false;

		// first find out the Elevations in all directions
		int TotalNumAngles = (int)(360 / SweepAngle);
		int[] AngleElevations = new int[TotalNumAngles];
		int[] AngleXs = new int[TotalNumAngles];
		int[] AngleYs = new int[TotalNumAngles];

		for (int i = 0; i < TotalNumAngles && !Done; i++)
			{
			AngleElevations[i] = -1;

			RidgeAngle = i * SweepAngle;
			if (RidgeAngle > 360)
				RidgeAngle -= 360;

			double RadAngle = (RidgeAngle / 360.0) * 2.0 * Math.PI;
			// Angle 0 points to +Y pixel rows and 90 to +X; for 90 and distance 15, DeltaX is 15
			// and DeltaY truncates from a tiny cosine to 0.
			int DeltaX = (int)(Distance * Math.sin(RadAngle));
			int DeltaY = (int)(Distance * Math.cos(RadAngle));
			int NewX = CurrentX + DeltaX;
			int NewY = CurrentY + DeltaY;

			// directions that leave the raster or hit the mask keep an elevation of -1
			if (NewX >= 0 && NewX < WidthInPixels && NewY >= 0 && NewY < HeightInPixels && (TheElevationMask == null || TheElevationMask[NewY][NewX] != 0))
				{
				CurrentValue = TheElevationBuffer[NewY][NewX];
				AngleElevations[i] = CurrentValue;
				AngleXs[i] = NewX;
				AngleYs[i] = NewY;
				}
			}

		// Starts at zero, which is PIXEL_UNKNOWN, so untyped slots also stop the ring walk below.
		int[] PixelTypes = new int[TotalNumAngles];
		PreviousValue = AngleElevations[TotalNumAngles - 1];
		int Index = 0;
		int PreviousPixelType = PIXEL_UNKNOWN;
		// Classifies each sampled direction by walking the ring of samples, starting with the last
		// sample as "previous" so the ring wraps. The type is written one slot behind the current
		// index: a slot is a peak when values rise into it and fall after it, a sink when they
		// fall into it and rise after it. The loop stops on reaching a slot that already has a
		// type, which means it has gone round once. If every sample has the same value, the
		// direction never leaves SLOPE_UNKNOWN, no slot is typed and the loop ends after one round.
		while (PreviousPixelType == PIXEL_UNKNOWN)
			{
			CurrentValue = AngleElevations[Index];

			if (CurrentDirection == SLOPE_UNKNOWN)
				{
				if (CurrentValue < PreviousValue)
					{
					CurrentDirection = SLOPE_DOWN;
					}
				else if (CurrentValue > PreviousValue)
					{
					CurrentDirection = SLOPE_UP;
					}
				}
			else
				{
				if (CurrentDirection == SLOPE_DOWN)
					{
					if (CurrentValue > PreviousValue)
						{
						CurrentDirection = SLOPE_UP;
						PreviousPixelType = PIXEL_SINK;
						}
					else
						PreviousPixelType = PIXEL_SLOPE;
					}
				else // current going up
					{
					if (CurrentValue < PreviousValue)
						{
						CurrentDirection = SLOPE_DOWN;
						PreviousPixelType = PIXEL_PEAK;
						}
					else
						PreviousPixelType = PIXEL_SLOPE;
					}

				if (Index > 0)
					PixelTypes[Index - 1] = PreviousPixelType;
				else
					PixelTypes[TotalNumAngles - 1] = PreviousPixelType;

				PreviousValue = CurrentValue;
				}

			Index++;

			if (Index == TotalNumAngles && CurrentDirection == SLOPE_UNKNOWN)
				break;
			if (Index == TotalNumAngles)
				Index = 0;

			if (Index > 0)
				PreviousPixelType = PixelTypes[Index - 1];
			else
				PreviousPixelType = PixelTypes[TotalNumAngles - 1];
			}

		// eliminate all peaks that are lower than minimum elevation
		for (int i = 0; i < TotalNumAngles; i++)
			{
			// Compares scaled values: with a threshold of 100, a peak sample of 95 (9.5 elevation
			// units) is removed.
			if (PixelTypes[i] == PIXEL_PEAK)
				{
				int ThePeakElevation = AngleElevations[i];
				if (ThePeakElevation < MinElevation)
					PixelTypes[i] = PIXEL_UNKNOWN;
				}
			}

		// eliminate all peaks that are lower than minimum ridge height
		for (int i = 0; i < TotalNumAngles; i++)
			{
			if (PixelTypes[i] == PIXEL_PEAK)
				{
				// get neighboring sinks
				int TempIndex = i - 1;
				int PreviousSinkIndex = -1;
				while (PreviousSinkIndex == -1)
					{
					if (TempIndex < 0)
						TempIndex = TotalNumAngles - 1;

					if (PixelTypes[TempIndex] == PIXEL_SINK)
						PreviousSinkIndex = TempIndex;
					else
						TempIndex--;
					}

				TempIndex = i + 1;
				int NextSinkIndex = -1;
				while (NextSinkIndex == -1)
					{
					if (TempIndex == TotalNumAngles)
						TempIndex = 0;

					if (PixelTypes[TempIndex] == PIXEL_SINK)
						NextSinkIndex = TempIndex;
					else
						TempIndex++;
					}

				int ThePeakElevation = AngleElevations[i];
				// Example: a peak of 120 between sinks of 110 and 115 gives heights 10 and 5; with
				// a threshold of 8 the 5 fails and the peak is removed.
				int PreviousHeight = ThePeakElevation - AngleElevations[PreviousSinkIndex];
				int NextHeight = ThePeakElevation - AngleElevations[NextSinkIndex];
				if (PreviousHeight < MinRidgeHeight || NextHeight < MinRidgeHeight)
					{
					// eliminate peak as not high enough
					PixelTypes[i] = PIXEL_UNKNOWN;
					}
				}
			}

		// RidgeCount is a per-call copy, so it counts depth along this branch, not the total of
		// ridges traced.
		RidgeCount++;
		if (RidgeCount < MaxRidges)
			{
			double TempAngle = StartAngle;
			if (TempAngle < 0)
				TempAngle += 360;

			// Continuing the example, 110 / 10 gives slot 11; a negative start such as -40 wraps
			// to 320, slot 32.
			int AngleIndex = (int)(TempAngle / SweepAngle);
			for (int i = 0; i < NumAngles; i++)
				{
				int CurrentVertexIndex = -1;
				if (PixelTypes[AngleIndex] == PIXEL_PEAK)
					{
					// A previous branch from this point is still open in Xs/Ys, so it is closed as
					// an edge before the new one starts.
					if (NumRidges > 0)
						{
						if (StartVertexIndex == -1)
							{
							// The branch vertex sits at this call's own point and is made once,
							// then shared by all branches leaving it.
							double RefX = TheOutput.GetRefXFromPixelX(Xs[OriginalNumPixels - 1]);
							double RefY = TheOutput.GetRefYFromPixelY(Ys[OriginalNumPixels - 1]);
							StartVertexIndex = TheEdges.AddVertex(RefX, RefY);
							}

						if (EndVertexIndex == -1)
							{
							// Reached only if the recursion returned no vertex; the end vertex is
							// then made at the last pixel of the branch.
							double RefX = TheOutput.GetRefXFromPixelX(Xs[NumPixels - 1]);
							double RefY = TheOutput.GetRefYFromPixelY(Ys[NumPixels - 1]);
							EndVertexIndex = TheEdges.AddVertex(RefX, RefY);
							}

						// Example: with OriginalNumPixels 3 and NumPixels 7 the edge runs from
						// slot 2, this point, over 5 pixels.
						CurrentVertexIndex = AddEdge(TheOutput, Xs, Ys, OriginalNumPixels - 1, (NumPixels - OriginalNumPixels + 1), TheOutputLayer, StartVertexIndex, EndVertexIndex);
						EndVertexIndex = -1;
						// Cutting the path back lets the next branch overwrite the slots after the
						// branch point.
						NumPixels = OriginalNumPixels;
						}

					NumRidges++;

					RidgeAngle = AngleIndex * SweepAngle;
					if (RidgeAngle > 360)
						RidgeAngle -= 360;

					// mostly for debugging:
					TheOutputGraphics.setColor(Color.WHITE);
					TheOutputGraphics.drawLine(CurrentX, CurrentY, AngleXs[AngleIndex], AngleYs[AngleIndex]);
					// The peak sample becomes the next path pixel and RidgeAngle the heading of
					// the recursive sweep.
					Xs[NumPixels] = AngleXs[AngleIndex];
					Ys[NumPixels] = AngleYs[AngleIndex];
					Angles[NumPixels] = RidgeAngle;
					NumPixels++;
					int[] Result = FindNextSegment(TheElevationMask, MinElevation, MinRidgeHeight, RidgeAngle, SweepAngle, NumSweepSteps, Distance, RidgeCount,
							MaxRidges, NumPixels, Xs, Ys, Angles, TheOutputLayer);
					// follow the ridge on from the new point
					NumPixels = Result[0];
					// A vertex returned here becomes the end of the edge this branch later closes.
					EndVertexIndex = Result[1];
					}

				AngleIndex++;
				if (AngleIndex >= TotalNumAngles)
					AngleIndex = 0;
				}
			}

		int[] Result = new int[2];
		// With two or more branches the last one is still open; it is closed here and the branch
		// vertex is returned so the caller ends its edge on it. With zero or one branch the path
		// is left unbroken for the caller to include.
		if (NumRidges > 1)
			{
			if (EndVertexIndex == -1)
				{
				double RefX = TheOutput.GetRefXFromPixelX(Xs[NumPixels - 1]);
				double RefY = TheOutput.GetRefYFromPixelY(Ys[NumPixels - 1]);
				EndVertexIndex = TheEdges.AddVertex(RefX, RefY);
				}

			AddEdge(TheOutput, Xs, Ys, OriginalNumPixels - 1, (NumPixels - OriginalNumPixels + 1), TheOutputLayer, StartVertexIndex, EndVertexIndex);
			NumPixels = OriginalNumPixels;

			Result[1] = StartVertexIndex;
			}
		else
			Result[1] = EndVertexIndex;

		// The returned length equals OriginalNumPixels after any branch, or the longer extended
		// path otherwise.
		Result[0] = NumPixels;

		return Result;
		}

	/**
	 * Counts the points along the longest chain that starts with CurrentEdgeIndex and leads away
	 * from CurrentVertexIndex. At each vertex it visits, it removes the other edges and everything
	 * beyond them whose chains are shorter, and among equal longest chains it keeps the one with
	 * the smallest direction difference. PastVertices holds the vertices already on this walk.
	 */
	private int DeleteShortEdges(STRegions TheVectors, int CurrentEdgeIndex, int CurrentVertexIndex, int NumTimesCalled, int[] PastVertices, int NumPastVertices)
			throws Exception
		{
		// The counter rises by one for each child, not only per level: a call made with 3 that
		// visits two other edges passes 4 and then 5.
		if (NumTimesCalled > 50)
			throw new Exception("Sorry, we appear to be in a recurvise loop");

		STEdgesTopological TheEdges = (STEdgesTopological)TheVectors.GetEdges();

		// Counts this edge's coordinates plus one; the chain lengths found beyond the far vertex
		// are added at the end.
		int NumPoints = TheEdges.GetNumCoordinatesInEdge(CurrentEdgeIndex) + 1;
		int VertexToFollowIndex = -1;
		if (TheEdges.GetStartVertexIndex(CurrentEdgeIndex) == CurrentVertexIndex)
			VertexToFollowIndex = TheEdges.GetEndVertexIndex(CurrentEdgeIndex);
		else
			VertexToFollowIndex = TheEdges.GetStartVertexIndex(CurrentEdgeIndex);

		if (VertexToFollowIndex == CurrentVertexIndex)
			throw new Exception("Sorry, found a circular ridge line");

		// Reaching a vertex already on this walk counts nothing beyond it, which stops the
		// recursion going round a cycle.
		boolean FoundLoop = false;
		for (int i = 0; i < NumPastVertices; i++)
			{
			if (PastVertices[i] == VertexToFollowIndex)
				FoundLoop = true;
			}

		int MaxNumPoints = -1;
		int NumEdges = 0;
		if (FoundLoop)
			MaxNumPoints = 0;
		else
			{
			// let's find all the edges connected to this current vertex
			// and find the max number of points
			// follow the edges

			int[] NumPointsForEachEdge = new int[TheEdges.GetMaxEdges()];
			int[] PotentialEdges = TheEdges.GetEdgesAtVertex(VertexToFollowIndex);
			for (int i = 0; i < PotentialEdges.length; i++)
				{
				int EdgeIndex = PotentialEdges[i];
				if (EdgeIndex != CurrentEdgeIndex)
					{
					// The far vertex is pushed for the recursive call and popped after it.
					PastVertices[NumPastVertices] = VertexToFollowIndex;
					NumPastVertices++;
					NumTimesCalled++;
					int NewNumPoints = DeleteShortEdges(TheVectors, EdgeIndex, VertexToFollowIndex, NumTimesCalled++, PastVertices, NumPastVertices);
					NumTimesCalled--;
					NumPastVertices--;

					NumPointsForEachEdge[i] = NewNumPoints;
					if (MaxNumPoints == -1)
						MaxNumPoints = NewNumPoints;
					else if (NewNumPoints > MaxNumPoints)
						MaxNumPoints = NewNumPoints;

					NumEdges++;
					}
				}
			// A dead end with no other edges adds nothing beyond this edge.
			if (MaxNumPoints == -1)
				MaxNumPoints = 0;

			// delete all edges that aren't the longest
			if (NumEdges > 1)
				{
				for (int i = 0; i < PotentialEdges.length; i++)
					{
					int EdgeIndex = PotentialEdges[i];
					if (EdgeIndex == CurrentEdgeIndex)
						{
						// do nothing
						}
					else if (NumPointsForEachEdge[i] < MaxNumPoints)
						{
						// DeleteDownStream gets a fresh list holding only the far vertex, which is
						// why the count is reset first.
						NumPastVertices = 0;
						PastVertices[NumPastVertices] = VertexToFollowIndex;
						NumPastVertices++;
						TheEdges.DeleteDownStream(VertexToFollowIndex, EdgeIndex, PastVertices, NumPastVertices);
						TheEdges.RemoveEdge(EdgeIndex);
						PotentialEdges[i] = -1;
						NumEdges--;
						NumPastVertices--;
						}
					}
				}

			// if several remain, keep only the one closest in direction to the current edge
			if (NumEdges > 1)
				{
				double MinDirectionDifference = -1;
				int NextEdgeIndex = -1;
				for (int i = 0; i < PotentialEdges.length; i++)
					{
					int EdgeIndex = PotentialEdges[i];
					if (EdgeIndex != -1 && EdgeIndex != CurrentEdgeIndex)
						{
						double Temp = TheEdges.GetDifferenceInDirection(CurrentEdgeIndex, EdgeIndex);
						// The first candidate is taken unconditionally, then replaced only by a
						// strictly smaller difference, so ties go to the earliest listed edge.
						if (NextEdgeIndex == -1 || (Temp < MinDirectionDifference))
							{
							MinDirectionDifference = Temp;
							NextEdgeIndex = EdgeIndex;
							}
						}
					}

				for (int i = 0; i < PotentialEdges.length; i++)
					{
					int EdgeIndex = PotentialEdges[i];
					if (EdgeIndex != -1 && EdgeIndex != CurrentEdgeIndex && EdgeIndex != NextEdgeIndex)
						{
						NumPastVertices = 0;
						PastVertices[NumPastVertices] = VertexToFollowIndex;
						NumPastVertices++;
						TheEdges.DeleteDownStream(VertexToFollowIndex, EdgeIndex, PastVertices, NumPastVertices);
						TheEdges.RemoveEdge(EdgeIndex);
						PotentialEdges[i] = -1;
						NumPastVertices--;
						}
					}
				}
			}

		NumPoints += MaxNumPoints;

		return NumPoints;
		}

	/**
	 * Writes Type, MinElevation, MinRidgeHeight and MaxRidges under an "STRidgeWalker" object;
	 * SweepDistance and NumSweepSteps are not among them.
	 */
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);

		TheWriter.OpenObject("STRidgeWalker");
		TheWriter.Write("Type", Type);
		TheWriter.Write("MinElevation", MinElevation);
		TheWriter.Write("MinRidgeHeight", MinRidgeHeight);
		TheWriter.Write("MaxRidges", MaxRidges);
		TheWriter.CloseObject();
		}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);

		// If the node or a key is missing, the current value is passed as the default and so is
		// kept.
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STRidgeWalker");
		if (MyNode != null)
			{
			Type = (TYPE)MyNode.Get("Type", Type);
			MinElevation = MyNode.Get("MinElevation", MinElevation);
			MinRidgeHeight = MyNode.Get("MinRidgeHeight", MinRidgeHeight);
			MaxRidges = MyNode.Get("MaxRidges", MaxRidges);
			}
		}

	/**
	 * Adds only values that differ from RIDGES or from zero.
	 */
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
		{
		super.GetProperties(TheSettings);

		if (Type != TYPE.RIDGES)
			TheSettings.Add(STRidgeWalker.class, "Type", Type.name());

		if (MinElevation != 0)
			TheSettings.Add(STRidgeWalker.class, "MinElevation", MinElevation);

		if (MinRidgeHeight != 0)
			TheSettings.Add(STRidgeWalker.class, "MinRidgeHeight", MinRidgeHeight);

		if (MaxRidges != 0)
			TheSettings.Add(STRidgeWalker.class, "MaxRidges", MaxRidges);
		}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
		{
		super.SetProperties(TheSettings);

		// TYPE.valueOf throws IllegalArgumentException for a name that is not a TYPE constant.
		Type = TYPE.valueOf(TheSettings.Get(STRidgeWalker.class, "Type", Type.name()));
		MinElevation = TheSettings.Get(STRidgeWalker.class, "MinElevation", MinElevation);
		MinRidgeHeight = TheSettings.Get(STRidgeWalker.class, "MinRidgeHeight", MinRidgeHeight);
		MaxRidges = TheSettings.Get(STRidgeWalker.class, "MaxRidges", MaxRidges);
		}

	@Override
	public STBase.PHASE GetPhase()
		{
		return STBase.PHASE.DEVELOPMENT;
		}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("Settings", new STRidgeWalkerPanel(), true);
		}

	@Override
	public String GetMenuItemText()
		{
		return "Find Ridges...";
		}

	@Override
	public int GetNumInputs()
		{
		return 1;
		}

	@Override
	public int GetNumOutputs()
		{
		return 1;
		}

	@Override
	public Class[] GetOutputClasses(int Index) throws Exception
		{
		Class[] Result = { STLayerRegions.class };
		return Result;
		}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception
		{
		String Result = "Ridges";

		switch (Type)
			{
			case RIDGES:
				Result = "Ridges";
				break;
			case SPINE:
				Result = "Spine";
				break;
			}
		return Result;
		}

	/**
	 * Reads the input raster layer, fills the output regions layer by the chosen TYPE, then turns
	 * every edge that has coordinates into its own line-string region.
	 */
	@Override
	public void Process() throws Exception
		{
		STLayerRaster TheInputLayer = (STLayerRaster)GetInput(0);
		STLayerRegions TheOutputLayer = (STLayerRegions)GetOutput(0);

		STRaster TheInput = TheInputLayer.GetRaster();
		// The ridges are built as topological edges (vertices shared between edges)
		TheOutputLayer.GetRegions().SetTopological(true);

		switch (Type)
			{
			case RIDGES:
				FindRidges(TheInput, MinElevation, TheOutputLayer);
				break;
			case SPINE:
				FindSpine(TheInput, MinElevation, TheOutputLayer);
				break;
			}

		// each ridge edge that is left becomes a line feature of the output layer
		STEdgesTopological TheEdges = (STEdgesTopological)TheOutputLayer.GetRegions().GetEdges();
		// Skips edge slots that have no coordinates, which is how emptied slots in the edge table
		// are left out.
		for (int i = 0; i < TheEdges.GetMaxEdges(); i++)
			{
			if (TheEdges.GetNumCoordinatesInEdge(i) > 0)
				{
				STRegion TheRegion = TheOutputLayer.GetRegion(TheOutputLayer.InsertRow(-1));
				TheRegion.SetType(STRegion.TYPE.LINESTRINGS);
				int AreaIndex = TheRegion.InsertArea(-1);
				TheRegion.InsertEdgeIndexIntoPoly(AreaIndex, TheRegion.InsertPoly(AreaIndex, -1, null), 0, i);
				}
			}
		}

	public void SetType(TYPE New)
		{
		Type = New;
		}

	public TYPE GetType()
		{
		return Type;
		}

	public void SetMinElevation(double New)
		{
		MinElevation = New;
		}

	public double GetMinElevation()
		{
		return MinElevation;
		}

	public void SetMinRidgeHeight(double New)
		{
		MinRidgeHeight = New;
		}

	public double GetMinRidgeHeight()
		{
		return MinRidgeHeight;
		}

	/**
	 * Among this class's members, only this setter changes SweepDistance.
	 */
	public void SetSweepDistance(double New)
		{
		SweepDistance = New;
		}

	public double GetSweepDistance()
		{
		return SweepDistance;
		}

	public void SetMaxRidges(int New)
		{
		MaxRidges = New;
		}

	public int GetMaxRidges()
		{
		return MaxRidges;
		}

	/**
	 * Builds the ridge edges into TheOutputLayer and a UINT8 raster, TheOutput, on which the
	 * traced ridge steps are drawn. The seed is the highest unmasked pixel, not counting the outer
	 * row and column, and the first sweep covers all 36 directions. On failure TheOutput is
	 * cleared and the exception is rethrown; EndProgress always runs.
	 */
	public void FindRidges(STRaster TheElevations, double MinElevation, STLayerRegions TheOutputLayer) throws Exception
		{
		TheOutputLayer.GetRegions();

		TheOutput = new STRaster();

		StartProgress("Finding the ridges", "");
		try
			{
			WidthInPixels = TheElevations.GetWidthInPixels();
			HeightInPixels = TheElevations.GetHeightInPixels();
			LengthInPixels = WidthInPixels * HeightInPixels;

			UpdateProgress("Negating Elevations", 0, 6, 0);
			// Keeping tenths in 16-bit integers limits scaled values to 32767, that is, elevations
			// up to 3276.7.
			TheElevations = STCalculator.Multiply(TheElevations, 10.0);

			if (TheElevations.GetDataType() != STRaster.DATA_TYPE.INT16)
				TheElevations = STDataType.ConvertToShort(TheElevations, false);

			// The output has the same properties as the elevations but holds one byte per pixel.
			TheOutput.CopyPropertiesButNotData(TheElevations);
			TheOutput.SetDataType(STRaster.DATA_TYPE.UINT8);
			TheOutput.Allocate();

			byte[][] TheElevationMask = TheElevations.GetMaskMatrix();
			BufferedImage TheImage = TheOutput.GetBufferedImage(false);
			TheOutputGraphics = (Graphics2D)TheImage.getGraphics();

			TheOutputBuffer = TheOutput.GetMatrixOfBytes();
			TheElevationBuffer = TheElevations.GetMatrixOfShorts();

			PeakRefXs = new double[10];
			PeakRefYs = new double[10];
			NumPeaks = 0;

			int MaxValue = -1;
			int CurrentX = -1;
			int CurrentY = -1;
			// Ties keep the first pixel found, scanning rows top to bottom and each row left to
			// right.
			for (int y = 1; y < HeightInPixels - 1; y++)
				{
				for (int x = 1; x < WidthInPixels - 1; x++)
					{
					if (TheElevationMask == null || TheElevationMask[y][x] != 0)
						{
						if (TheElevationBuffer[y][x] > MaxValue)
							{
							MaxValue = TheElevationBuffer[y][x];
							CurrentX = x;
							CurrentY = y;
							}
						}
					}
				}

			int BufferIndex = (CurrentY * WidthInPixels) + CurrentX;
			// Marks the seed pixel in the output raster.
			TheOutputBuffer[CurrentY][CurrentX] = -127;

			PeakRefXs[NumPeaks] = TheOutput.GetRefXFromPixelX(CurrentX);
			PeakRefYs[NumPeaks] = TheOutput.GetRefYFromPixelY(CurrentY);
			NumPeaks++;

			int[] Xs = new int[100];
			int[] Ys = new int[100];
			double[] Angles = new double[100];
			Xs[0] = CurrentX;
			Ys[0] = CurrentY;
			int NumPixels = 1;
			// Ten degrees gives 36 directions, so the first call sweeps the full circle from slot
			// 11.
			double SweepAngle = 10;
			int MinElevationTimesTen = (int)(MinElevation * 10);
			int MinRidgeHeightTimeTen = (int)(MinRidgeHeight * 10);
			int RidgeCount = 0;
			int NumAngles = (int)(360 / SweepAngle);
			// the first sweep is centred on 180 degrees
			int[] Result = FindNextSegment(TheElevationMask, MinElevationTimesTen, MinRidgeHeightTimeTen, 180, SweepAngle, NumAngles, SweepDistance, RidgeCount,
					MaxRidges, NumPixels, Xs, Ys, Angles, TheOutputLayer);
			NumPixels = Result[0];
			// A length over one means the path from the seed was never closed by a branch, so it
			// becomes the root edge from the seed vertex.
			if (NumPixels > 1)
				{
				STEdgesTopological TheEdges = (STEdgesTopological)TheOutputLayer.GetRegions().GetEdges();
				int StartVertexIndex = TheEdges.AddVertex(TheOutput.GetRefXFromPixelX(Xs[0]), TheOutput.GetRefYFromPixelY(Ys[0]));
				int EndVertexIndex = Result[1];
				if (EndVertexIndex == -1)
					EndVertexIndex = TheEdges.AddVertex(TheOutput.GetRefXFromPixelX(Xs[NumPixels - 1]), TheOutput.GetRefYFromPixelY(Ys[NumPixels - 1]));
				AddEdge(TheOutput, Xs, Ys, 0, NumPixels, TheOutputLayer, StartVertexIndex, EndVertexIndex);
				}

			byte[][] TheMaskBuffer = TheOutput.GetMatrixOfBytes();

			// The output's mask is a copy of its own drawn bytes.
			TheOutput.SetMaskMatrix(STArrayUtil.Clone(TheMaskBuffer));
			}
		catch (Exception e)
			{
			TheOutput = null;
			throw e;
			}
		finally
			{
			EndProgress();
			}
		}

	/**
	 * Runs FindRidges, then from the vertex at the recorded peak trims each arm to its longest
	 * chain with DeleteShortEdges. It keeps the longest arm and the one with the smallest
	 * direction difference from it, removes the other arms and everything beyond them, and finally
	 * drops unused vertices.
	 */
	public void FindSpine(STRaster TheElevations, double MinElevation, STLayerRegions TheOutputLayer) throws Exception
		{
		try
			{
			STRegions TheVectors = TheOutputLayer.GetRegions();
			STEdgesTopological TheEdges = (STEdgesTopological)TheVectors.GetEdges();

			FindRidges(TheElevations, MinElevation, TheOutputLayer);

			// start at the vertex of the highest peak
			int VertexIndex = TheEdges.InVertex(null, PeakRefXs[0], PeakRefYs[0], 0.0);
			int[] EdgesUsedInVertex = TheEdges.GetEdgesAtVertex(VertexIndex);
			int[] EdgeIndexes = new int[TheEdges.GetMaxEdges()];
			int[] EdgeNumPoints = new int[TheEdges.GetMaxEdges()];
			int NumEdges = 0;
			int[] PastVertices = null;
			int NumPastVertices = 0;
			for (int i = 0; i < EdgesUsedInVertex.length; i++)
				{
				int EdgeIndex = EdgesUsedInVertex[i];
				PastVertices = new int[TheEdges.GetMaxVertices()];
				PastVertices[0] = VertexIndex;
				NumPastVertices = 1;
				// Each arm starts its own walk with the peak as its only past vertex and a call
				// counter of 1.
				int NumPoints = DeleteShortEdges(TheVectors, EdgeIndex, VertexIndex, 1, PastVertices, NumPastVertices);
				if (NumPoints > 0)
					{
					EdgeIndexes[NumEdges] = EdgeIndex;
					EdgeNumPoints[NumEdges] = NumPoints;
					NumEdges++;
					}
				}

			int LongestEdgeIndexIndex = -1;
			int MaxNumPoints = 0;
			for (int i = 0; i < NumEdges; i++)
				{
				if (EdgeNumPoints[i] > MaxNumPoints)
					{
					LongestEdgeIndexIndex = i;
					MaxNumPoints = EdgeNumPoints[i];
					}
				}

			if (LongestEdgeIndexIndex != -1)
				{
				int LongestEdgeIndex = EdgeIndexes[LongestEdgeIndexIndex];

				// now find the edge on other side
				int OppositeEdgeIndexIndex = -1;
				// Starting at 180 means only arms whose difference is below 180 can be chosen; if
				// none is, no arm is removed.
				double MinDifferenceInDirection = 180;
				double DifferenceInDirection = 0;
				for (int i = 0; i < NumEdges; i++)
					{
					if (LongestEdgeIndexIndex != i)
						{
						int TempEdgeIndex = EdgeIndexes[i];

						DifferenceInDirection = TheEdges.GetDifferenceInDirection(LongestEdgeIndex, TempEdgeIndex);
						if (DifferenceInDirection < MinDifferenceInDirection)
							{
							MinDifferenceInDirection = DifferenceInDirection;
							OppositeEdgeIndexIndex = i;
							}
						}
					}

				if (OppositeEdgeIndexIndex != -1)
					{
					for (int i = 0; i < NumEdges; i++)
						{
						if (LongestEdgeIndexIndex != i)
							{
							if (OppositeEdgeIndexIndex != i)
								{
								PastVertices = new int[TheEdges.GetMaxVertices()];
								PastVertices[0] = VertexIndex;
								NumPastVertices = 1;
								int TempEdgeIndex = EdgeIndexes[i];
								// Everything beyond the arm is removed first, then the arm itself.
								TheEdges.DeleteDownStream(VertexIndex, TempEdgeIndex, PastVertices, NumPastVertices);
								TheEdges.RemoveEdge(TempEdgeIndex);
								}
							}
						}

					TheEdges.RemoveUnusedVertices();
					}
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			EndProgress();
			}
		}

	/**
	 * Runs FindSpine on a temporary layer and returns the vertex coordinates along the remaining
	 * graph as {Xs, Ys}, or null when there is no vertex to start from. Only vertices are listed,
	 * not the points inside each edge. The temporary layer is released in every case.
	 */
	public double[][] FindSpineArrays(STRaster TheElevations, double MinElevation) throws Exception
		{
		double[][] Result = null;

		STLayerRegions TheSpineLayer = null;

		StartProgress("Finding the spine", "");
		try
			{
			System.gc();

			TheSpineLayer = new STLayerRegions();
			TheSpineLayer.SetName("Spine Layer");
			TheSpineLayer.GetRegions().SetTopological(true);

			UpdateProgress("Finding Ridges", 0, 2, 0);
			FindSpine(TheElevations, MinElevation, TheSpineLayer);

			UpdateProgress("Finding the spine", 0, 2, 1);
			// now let's find the spine
			STRegions TheVectors = TheSpineLayer.GetRegions();
			STEdgesTopological TheEdges = (STEdgesTopological)TheVectors.GetEdges();

			double[] VertexXs = new double[TheEdges.GetMaxVertices()];
			double[] VertexYs = new double[TheEdges.GetMaxVertices()];
			int NumCoordinates = 0;

			int[] VerticesUsed = new int[TheEdges.GetMaxVertices()];
			TheEdges.AddVerticesUsed(VerticesUsed);
			int StartVertexIndex = -1;

			// The walk starts at the lowest-numbered vertex whose entry from AddVerticesUsed
			// equals 1.
			for (int i = 0; i < TheEdges.GetMaxVertices() && StartVertexIndex == -1; i++)
				{
				if (VerticesUsed[i] == 1)
					StartVertexIndex = i;
				}

			if (StartVertexIndex != -1)
				{
				int[] EdgesUsedInVertex = TheEdges.GetEdgesAtVertex(StartVertexIndex);
				int CurrentEdgeIndex = -1;
				// GetEdgesAtVertex gives the list of edge indices at the vertex; the first one
				// listed is taken as the start edge.
				for (int i = 0; i < EdgesUsedInVertex.length && CurrentEdgeIndex == -1; i++)
					{
					if (EdgesUsedInVertex[i] >= 0)
						CurrentEdgeIndex = EdgesUsedInVertex[i];
					}

				int CurrentVertexIndex = StartVertexIndex;
				// Each pass records the current vertex, crosses the current edge to its other
				// vertex and takes the next edge there; when none is found the last vertex is
				// still recorded on the following pass before the loop ends.
				while (CurrentVertexIndex != -1)
					{
					double[] TheVertexCoordinate = TheEdges.GetVertexCoordinate(CurrentVertexIndex);
					VertexXs[NumCoordinates] = TheVertexCoordinate[0];
					VertexYs[NumCoordinates] = TheVertexCoordinate[1];
					NumCoordinates++;

					if (CurrentEdgeIndex != -1)
						{
						if (CurrentVertexIndex == TheEdges.GetStartVertexIndex(CurrentEdgeIndex))
							CurrentVertexIndex = TheEdges.GetEndVertexIndex(CurrentEdgeIndex);
						else
							CurrentVertexIndex = TheEdges.GetStartVertexIndex(CurrentEdgeIndex);

						EdgesUsedInVertex = TheEdges.GetEdgesAtVertex(CurrentVertexIndex);
						int NewEdgeIndex = -1;
						// Takes the first edge listed at the next vertex other than the one just walked.
						for (int i = 0; i < EdgesUsedInVertex.length && NewEdgeIndex == -1; i++)
							{
							if (EdgesUsedInVertex[i] != CurrentEdgeIndex)
								NewEdgeIndex = EdgesUsedInVertex[i];
							}

						CurrentEdgeIndex = NewEdgeIndex;
						}
					else
						CurrentVertexIndex = -1;
					}
				}

			if (NumCoordinates > 0)
				{
				// Copies into arrays sized exactly to the vertices found, since the buffers are
				// sized to the vertex table.
				Result = new double[2][NumCoordinates];
				for (int i = 0; i < NumCoordinates; i++)
					{
					Result[0][i] = VertexXs[i];
					Result[1][i] = VertexYs[i];
					}
				}
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			if (TheSpineLayer != null)
				TheSpineLayer.Deallocate();

			EndProgress();
			}

		return Result;
		}

	/**
	 * Runs a new walker with default settings apart from MinElevation and RIDGES, and returns its
	 * output layer; the raster is detached from the temporary input layer afterwards.
	 */
	public static STLayerRegions FindRidges(STRaster TheElevations, double MinElevation) throws Exception
		{
		STLayerRegions TheOutput = new STLayerRegions();
		STLayerRaster TheInput = new STLayerRaster();
		STRidgeWalker TheWalker = new STRidgeWalker();

		TheInput.SetRaster(TheElevations);
		TheWalker.SetMinElevation(MinElevation);
		TheWalker.SetType(TYPE.RIDGES);
		TheWalker.SetInput(0, TheInput);
		TheWalker.SetOutput(0, TheOutput);
		TheWalker.Process();
		TheInput.SetRaster(null);

		return TheOutput;
		}

	/**
	 * Same as the static FindRidges but in SPINE mode, so the returned layer holds the pruned
	 * spine edges.
	 */
	public static STLayerRegions FindSpine(STRaster TheElevations, double MinElevation) throws Exception
		{
		STLayerRegions TheOutput = new STLayerRegions();
		STLayerRaster TheInput = new STLayerRaster();
		STRidgeWalker TheWalker = new STRidgeWalker();

		TheInput.SetRaster(TheElevations);
		TheWalker.SetMinElevation(MinElevation);
		TheWalker.SetType(TYPE.SPINE);
		TheWalker.SetInput(0, TheInput);
		TheWalker.SetOutput(0, TheOutput);
		TheWalker.Process();
		TheInput.SetRaster(null);

		return TheOutput;
		}

	}
