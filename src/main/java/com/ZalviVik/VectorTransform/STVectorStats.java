/*
 * Gathers diagnostic statistics for a region layer and shows them in a results dialog; it produces
 * no output layer. Process first runs ComputeStats, which walks every feature, area and polygon to
 * count null or empty parts, vertices, arrays of mismatched length, polygons with too few points
 * and invalid geometries, and sums the JTS area. It then runs ComputeMinDistances over the same
 * regions to find the shortest and mean gaps between consecutive vertices. Both methods write into
 * the instance fields, which MyResultsPanel reads when the dialog is built, so the computations
 * must finish before the dialog is shown.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Vector.STRegion;
import com.ZalviVik.Vector.STRegions;
import com.vividsolutions.jts.geom.Geometry;

@STScriptingClass
public class STVectorStats extends STTransformVector
{

	private double Tolerance = 1.0;
	private boolean RemoveAreasBelowTolerance = true;
	private boolean DeleteEmptyFeatures = true;
	private boolean PackOutput = true;
	private boolean FixValidity = true;
	/**
	 * Counters filled by ComputeStats, each reset to zero at its start; NumFeatures is set again
	 * by ComputeMinDistances.
	 */
	private int NumFeatures = 0;
	private int NumNULLRegions = 0;
	private int NumNULLRegionDatas = 0;
	private int NumAreas = 0;
	private int NumNULLAreas = 0;
	private int NumPolys = 0;
	private int NumNULLPolys = 0;
	private int NumPoints = 0;
	private int NumNULLPoints = 0;
	private int NumInvalid = 0;
	private int NumPointValueLengthMissmatches = 0;
	private int Num0PointPolygons = 0;
	private int Num1PointPolygons = 0;
	private int Num2PointPolygons = 0;
	private int NumLessThan3UniquePoints = 0;
	private double TotalArea = 0;
	/**
	 * Distance results from ComputeMinDistances. The value -1.0 means no segment has been seen,
	 * and it is also what is shown if that method never ran.
	 */
	public double MinDistanceBetweenPoints = -1.0;
	public double MinXDistanceBetweenPoints = -1.0;
	public double MinYDistanceBetweenPoints = -1.0;
	public double MeanDistanceBetweenPoints = -1.0;
	public double MeanXDistanceBetweenPoints = -1.0;
	public double MeanYDistanceBetweenPoints = -1.0;
	public double NumSegments = -1.0;

	/**
	 * Settings tab with only the input layer choice.
	 */
	private class MySettingsPanel extends STControlPanel
	{

		private STInputControl TheInputBox = null;

		@Override
		public void SetSettingsToUI() throws Exception
		{
			TheInputBox = AddInputControl("Input:", 0);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception
		{
			SetInput(0, TheInputBox);
		}
	};

	/**
	 * Read-only display of the counters and distances, taken from the fields at the moment the
	 * panel fills its controls.
	 */
	private class MyResultsPanel extends STControlPanel
	{

		@Override
		public void SetSettingsToUI() throws Exception
		{
			AddValueControl("Number of Features:", NumFeatures);
			AddValueControl("Number of NULL Regions:", NumNULLRegions);
			AddValueControl("Number of NULL Region Datas:", NumNULLRegionDatas);
			AddValueControl("Number of Areas:", NumAreas);
			AddValueControl("Number of NULL Areas:", NumNULLAreas);
			AddValueControl("Number of Polys:", NumPolys);
			AddValueControl("Number of NULL Polys:", NumNULLPolys);
			AddValueControl("Number of Points:", NumPoints);
			AddValueControl("Number of NULL Points:", NumNULLPoints);
			AddValueControl("Number of Invalid:", NumInvalid);
			AddValueControl("Number of Point Value Length Missmatches:", NumPointValueLengthMissmatches);
			AddValueControl("Number of 0 Point Polygons:", Num0PointPolygons);
			AddValueControl("Number of 1 Point Polygons:", Num1PointPolygons);
			AddValueControl("Number of 2 Point Polygons:", Num2PointPolygons);
			AddValueControl("Number of Less Than 3 Unique Points:", NumLessThan3UniquePoints);
			AddValueControl("Minimum Distance Between Points:", MinDistanceBetweenPoints);
			AddValueControl("Minimum X Distance Between Points:", MinXDistanceBetweenPoints);
			AddValueControl("Minimum Y Distance Between Points:", MinYDistanceBetweenPoints);
			AddValueControl("Mean Distance Between Points:", MeanDistanceBetweenPoints);
			AddValueControl("Mean X Distance Between Points:", MeanXDistanceBetweenPoints);
			AddValueControl("Mean Y Distance Between Points:", MeanYDistanceBetweenPoints);
			AddValueControl("Number of Line Segments:", NumSegments);
			AddValueControl("Total Area:", TotalArea);
			UpdateBounds();
		}
	}

	/**
	 * Counts the distinct vertices of a ring by collapsing runs of identical consecutive points
	 * and not counting a last point that repeats the first. Ys must be at least as long as Xs.
	 * Example: Xs {0,1,1,0}, Ys {0,0,1,0} count (0,0), (1,0), (1,1) and skip the closing (0,0),
	 * giving 3. A null or empty array gives 0, and a single point gives 1.
	 */
	private int GetNumUniquePoints(double[] OldXs, double[] OldYs)
	{
		int NumNewPoints = 0;
		if (OldXs != null && OldXs.length > 0)
		{
			int OldNumPoints = OldXs.length;
			double PreviousOldX = OldXs[0];
			double PreviousOldY = OldYs[0];
			// Add First
			NumNewPoints++;
			// The loop stops before the last index so the last point can be checked against the
			// first separately.
			for (int i = 1; i < OldNumPoints - 1; i++)
			{
				// Add Intermediate Points
				double X = OldXs[i];
				double Y = OldYs[i];
				if (X != PreviousOldX || Y != PreviousOldY)
				{
					NumNewPoints++;
					PreviousOldX = X;
					PreviousOldY = Y;
				}
			}
			// Add Last
			// But make sure we arn't just repeating the first coordinate
			double X = OldXs[OldNumPoints - 1];
			double Y = OldYs[OldNumPoints - 1];
			if (X != PreviousOldX || Y != PreviousOldY)
			{
				// A last point equal to the first only closes the ring and is not a new vertex.
				if (X != OldXs[0] || Y != OldYs[0])
				{
					NumNewPoints++;
				}
			}
		}
		return NumNewPoints;
	}

	/**
	 * Walks feature, then area, then polygon. A null region, a region with no areas, an area with
	 * no polygons and a polygon with no X array are each counted at their own level and not
	 * descended into.
	 */
	private void ComputeStats(STLayerVectors TheInputLayer) throws Exception
	{
		NumFeatures = 0;
		NumNULLRegions = 0;
		NumNULLRegionDatas = 0;
		NumAreas = 0;
		NumNULLAreas = 0;
		NumPolys = 0;
		NumNULLPolys = 0;
		NumPoints = 0;
		NumNULLPoints = 0;
		NumInvalid = 0;
		NumPointValueLengthMissmatches = 0;
		Num0PointPolygons = 0;
		Num1PointPolygons = 0;
		Num2PointPolygons = 0;
		NumLessThan3UniquePoints = 0;
		TotalArea = 0.0;
		NumFeatures = TheInputLayer.GetNumFeatures();
		// EndProgress sits in finally, so the progress display is closed even when a region
		// accessor throws.
		StartProgress("Calculating Statistics", "");
		try
		{
			//Process
			for (int i = 0; i < NumFeatures; i++)
			{
				int Progress = i + 1;
				UpdateProgress("Examining Feature " + (Progress) + " of " + NumFeatures + " features", 0, NumFeatures, i);
				STRegion TheInputRegion = TheInputLayer.GetRegion(i);
				// NULL Regions
				if (TheInputRegion == null)
				{
					NumNULLRegions++;
				}
				else
				{
					int TempNumAreas = TheInputRegion.GetNumAreas();
					// NULL Region Data?
					if (TempNumAreas == 0)
					{
						NumNULLRegionDatas++;
					}
					else
					{
						NumAreas += TempNumAreas;
						for (int j = 0; j < TempNumAreas; j++)
						{
							int NumPoly = TheInputRegion.GetNumPolys(j);
							// No Polys
							if (NumPoly == 0)
							{
								NumNULLAreas++;
							}
							else
							{
								NumPolys += NumPoly;
								for (int k = 0; k < NumPoly; k++)
								{
									double[] Xs = TheInputRegion.GetCoordinateValuesInPoly(j, k, 0);
									double[] Ys = TheInputRegion.GetCoordinateValuesInPoly(j, k, 1);
									double[] Zs = TheInputRegion.GetCoordinateValuesInPoly(j, k, 2);
									if (Xs == null)
									{
										NumNULLPolys++;
									}
									else
									{
										// Compute Uniques Points
										int NumUniquePoints = GetNumUniquePoints(Xs, Ys);
										// Fewer than 3 distinct vertices cannot enclose an area,
										// so such polygons are flagged here.
										if (NumUniquePoints < 3)
										{
											NumLessThan3UniquePoints++;
										}
										// The checks that follow depend on the region's dimension
										// count: 2D compares the X and Y arrays, 3D compares all
										// three, and any other dimension count is recorded as a
										// mismatch for every polygon.
										if (Xs == null)
										{
											NumNULLPoints++;
										}
										else if (TheInputRegion.GetNumDimensions() == 2)
										{
											NumPoints += Xs.length;
											if (Xs.length == 0)
											{
												Num0PointPolygons++;
											}
											if (Ys.length == 1)
											{
												Num1PointPolygons++;
											}
											if (Xs.length == 2)
											{
												Num2PointPolygons++;
											}
											if (Xs.length != Ys.length)
											{
												NumPointValueLengthMissmatches++;
											}
										}
										else if (TheInputRegion.GetNumDimensions() == 3)
										{
											NumPoints += Xs.length;
											if (Xs.length == 0)
											{
												Num0PointPolygons++;
											}
											if (Ys.length == 1)
											{
												Num1PointPolygons++;
											}
											if (Zs.length == 2)
											{
												Num2PointPolygons++;
											}
											try
											{
												if (Xs.length != Ys.length || Ys.length != Zs.length)
												{
													NumPointValueLengthMissmatches++;
												}
											}
											catch (Exception e)
											{
												int dummy = 12;
											}
										}
										else
										{
											NumPointValueLengthMissmatches++;
										}
									}
								}
							}
						}
					}
					// Area and validity come from the region's JTS geometry and are checked for
					// every non-null region, including ones with no areas; isValid applies the JTS
					// rules, such as no self-intersections.
					Geometry TheGeometry = TheInputRegion.GetGeometry();
					if (TheGeometry != null)
					{
						TotalArea += TheGeometry.getArea();
						if (!TheGeometry.isValid())
						{
							NumInvalid++;
						}
					}
				}
			}
		}
		finally
		{
			EndProgress();
		}
	}

	/**
	 * Measures each polygon's consecutive vertex pairs, with no wrap from the last vertex back to
	 * the first. Example: Xs {0,3,3}, Ys {0,4,0} give segments with deltas (3,4) and (0,4). That
	 * yields min X 0, min Y 4 and min distance 4, and means of 1.5, 4 and 4.5 over 2 segments.
	 */
	public void ComputeMinDistances(STRegions TheInputLayer) throws Exception
	{
		// Min
		MinXDistanceBetweenPoints = -1.0;
		MinYDistanceBetweenPoints = -1.0;
		MinDistanceBetweenPoints = -1.0;
		// Mean
		MeanXDistanceBetweenPoints = -1.0;
		MeanYDistanceBetweenPoints = -1.0;
		MeanDistanceBetweenPoints = -1.0;
		NumSegments = 0;
		// Overwrites the count set by ComputeStats with the regions container's maximum, and this
		// is the value the results panel shows.
		NumFeatures = TheInputLayer.GetMaxRegions();
		StartProgress("Calculating Statistics", "");
		double TotalXDistanceBeweenPoints = 0.0;
		double TotalYDistanceBeweenPoints = 0.0;
		double TotalDistanceBeweenPoints = 0.0;
		try
		{
			//Process
			for (int i = 0; i < NumFeatures; i++)
			{
				int Progress = i + 1;
				UpdateProgress("Examining Feature " + (Progress) + " of " + NumFeatures + " features", 0, NumFeatures, i);
				STRegion TheInputRegion = TheInputLayer.GetRegion(i);
				if (TheInputRegion != null)
				{
					int TempNumAreas = TheInputRegion.GetNumAreas();
					if (TempNumAreas > 0)
					{
						for (int j = 0; j < TempNumAreas; j++)
						{
							int NumPoly = TheInputRegion.GetNumPolys(j);
							if (NumPoly > 0)
							{
								for (int k = 0; k < NumPoly; k++)
								{
									double[] Xs = TheInputRegion.GetCoordinateValuesInPoly(j, k, 0);
									double[] Ys = TheInputRegion.GetCoordinateValuesInPoly(j, k, 1);
									TheInputRegion.GetCoordinateValuesInPoly(j, k, 2);
									if (Xs != null)
									{
										if (Xs != null && Xs.length > 1)
										{
											for (int l = 0; l < Xs.length - 1; l++)
											{
												double DeltaX = Math.abs(Xs[l] - Xs[l + 1]);
												double DeltaY = Math.abs(Ys[l] - Ys[l + 1]);
												// The -1.0 sentinel lets the first segment seed each
												// minimum; real deltas are never negative, so it
												// cannot be mistaken for a result.
												if (MinXDistanceBetweenPoints == -1.0 || DeltaX < MinXDistanceBetweenPoints)
												{
													MinXDistanceBetweenPoints = DeltaX;
												}
												if (MinYDistanceBetweenPoints == -1.0 || DeltaY < MinYDistanceBetweenPoints)
												{
													MinYDistanceBetweenPoints = DeltaY;
												}
												double TempDistance = Math.sqrt(DeltaX * DeltaX + DeltaY * DeltaY);
												if (MinDistanceBetweenPoints == -1.0 || TempDistance < MinDistanceBetweenPoints)
												{
													MinDistanceBetweenPoints = TempDistance;
												}
												TotalXDistanceBeweenPoints += DeltaX;
												TotalYDistanceBeweenPoints += DeltaY;
												TotalDistanceBeweenPoints += TempDistance;
												NumSegments++;
											}
										}
									}
								}
							}
						}
					}
				}
			}
			// NumSegments is a double, so with no segments these divisions give NaN rather than
			// throwing.
			MeanXDistanceBetweenPoints = TotalXDistanceBeweenPoints / NumSegments;
			MeanYDistanceBetweenPoints = TotalYDistanceBeweenPoints / NumSegments;
			MeanDistanceBetweenPoints = TotalDistanceBeweenPoints / NumSegments;
		}
		finally
		{
			EndProgress();
		}
	}

	@Override
	public PHASE GetPhase()
	{
		return PHASE.RELEASED;
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
		TheDialog.setTitle("Vector Data Stats");
	}

	@Override
	public int GetNumInputs()
	{
		return 1;
	}

	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
		return new Class[]
				{
					STLayerRegions.class
				};
	}

	@Override
	public int GetNumOutputs()
	{
		// No output layer; results appear only in the dialog.
		return 0;
	}

	@Override
	public String GetDefaultOutputName(int Index) throws Exception
	{
		return "Simplified";
	}

	@Override
	public void Process() throws Exception
	{
		STLayerVectors TheLayer = (STLayerVectors) GetInput(0);
		// Point layers are skipped; anything else is cast to a region layer for the distance pass.
		if (!(TheLayer instanceof STLayerPoint))
		{
			ComputeStats(TheLayer);
			STLayerRegions TheLayerRegions = (STLayerRegions) TheLayer;
			ComputeMinDistances(TheLayerRegions.GetRegions());
			// Both passes have completed at this point, so the results panel sees final values.
			STSettingsDialog TheDialog = new STSettingsDialog(null, true, null, null, false);
			TheDialog.AddTabPanel("Extent", new MyResultsPanel(), true);
			TheDialog.setTitle("Statistics for vector data");
			TheDialog.setVisible(true);
		}
	}

	@Override
	public String GetMenuItemText()
	{
		return "Vector Stats...";
	}

	@Override
	public TYPE GetTransformType()
	{
		return TYPE.GENERAL;
	}
}
