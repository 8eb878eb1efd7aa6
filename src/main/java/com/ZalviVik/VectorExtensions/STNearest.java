/*
 * Adds two new columns to the table of a first vector layer: an integer column with the index of
 * each feature's nearest feature and a double column with the distance to it. Process chooses
 * between two searches. It searches a different second layer, or, when the second input is null or
 * is the same layer, the other features of the first layer. Both searches compare every pair of
 * features. The distance between two features is the smallest 3D straight-line distance between
 * any vertex of one and any vertex of the other, with a missing Z taken as 0. Results are written
 * in place, so the transform declares no outputs.
 */
package com.ZalviVik.VectorExtensions;

import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Vector.STRegion;

@STScriptingClass
public class STNearest  extends STTransform
{
	//--------------------------------------------------------------------------------------------
	//implementation
	//--------------------------------------------------------------------------------------------
	private void Private_Nearest(STLayerVectors TheInputLayer1, STLayerVectors TheInputLayer2) throws Exception
	{
		// A null first layer does nothing, not even inserting the columns.
		if (TheInputLayer1 != null)
		{
			StartProgress("Finding Nearest", "");
			try
			{
				//get some global variables
				int NumFeatures1 = TheInputLayer1.GetNumFeatures();
				int NumFeatures2 = TheInputLayer2.GetNumFeatures();
				STTable TheTable1 = TheInputLayer1.GetTable();
				// Columns are inserted on every run; SetCell below uses the returned indexes.
				int FeatureIndexColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "FeatureIndex");
				int DistanceColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "MinDistance");

				//go find the nearest feature for each
				for(int i = 0; i < NumFeatures1; ++i)
				{
					this.UpdateProgress("Finding nearest", 0,NumFeatures1, i);
					//get the geometry
					STRegion TheRegion1 = TheInputLayer1.GetRegion(i);

					// -1 means no distance has been found yet, since real distances are never
					// negative.
					double MinDistance = -1;
					int MinFeatureIndex = -1;

					//iterate through the second to find the minimum
					for(int j = 0; j < NumFeatures2; ++j)
					{
						STRegion TheRegion2 = TheInputLayer2.GetRegion(j);
						DistanceResult NewDistance = GetMinDistance(TheRegion1, TheRegion2);
						// Strict less-than keeps the first of equally near features, so ties go to
						// the lowest j. A null result means a region has no vertices, and that
						// pair is skipped.
						if (NewDistance != null && (MinDistance == -1 || NewDistance.Distance < MinDistance))
						{
							MinDistance = NewDistance.Distance;
							MinFeatureIndex = j;
						}
					}

					//set the value
					if (MinDistance != -1)
					{
						// Reached only if some pair gave a distance; otherwise this row's new
						// cells are left unset.
						TheTable1.SetCell(i, FeatureIndexColumnIndex, MinFeatureIndex);
						TheTable1.SetCell(i, DistanceColumnIndex, MinDistance);
					}

				}
			} finally
			{
				// Runs even when a region lookup throws, so the progress display is always closed.
				EndProgress();
			}
		}
	}
	private void Private_Nearest(STLayerVectors TheInputLayer1) throws Exception
	{
		if (TheInputLayer1 != null)
		{
			StartProgress("Finding Nearest", "");
			try
			{
				//get some global variables
				int NumFeatures1 = TheInputLayer1.GetNumFeatures();
				STTable TheTable1 = TheInputLayer1.GetTable();
				int FeatureIndexColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "FeatureIndex");
				int DistanceColumnIndex = TheTable1.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "MinDistance");

				//go find the nearest other feature for each
				for(int i = 0; i < NumFeatures1; ++i)
				{
					this.UpdateProgress("Finding nearest", 0,NumFeatures1, i);
					//get the geometry
					STRegion TheRegion1 = TheInputLayer1.GetRegion(i);

					double MinDistance = -1;
					int MinFeatureIndex = -1;

				//iterate through the other features of the same layer to find the minimum
					for(int j = 0; j < NumFeatures1; ++j)
					{
						// Skipping i == j stops a feature from matching itself at distance 0; with
						// a single feature nothing is written.
						if (i != j)
						{
							STRegion TheRegion2 = TheInputLayer1.GetRegion(j);
							DistanceResult NewDistance = GetMinDistance(TheRegion1, TheRegion2);
							if (NewDistance != null && (MinDistance == -1 || NewDistance.Distance < MinDistance))
							{
								MinDistance = NewDistance.Distance;
								MinFeatureIndex = j;
							}
						}
					}

					//set the value
					if (MinDistance != -1)
					{
						TheTable1.SetCell(i, FeatureIndexColumnIndex, MinFeatureIndex);
						TheTable1.SetCell(i, DistanceColumnIndex, MinDistance);
					}
				}
			} finally
			{
				EndProgress();
			}
		}
	}



	//--------------------------------------------------------------------------------------------
	//settings
	//--------------------------------------------------------------------------------------------
	private class MySettingsPanel extends STControlPanel
  	{
		  private STInputControl TheInputControl1 = null;
		  private STInputControl TheInputControl2 = null;
		  @Override
		  public void SetSettingsToUI() throws Exception
		  {
			  // Control positions 0 and 1 match input slots 0 and 1, which GetSettingsFromUI reads
			  // back.
			  TheInputControl1 = AddInputControl("Layer to Add Nearest Feature Indexes To:", 0);
			  TheInputControl2 = AddInputControl("Layer to Find Nearest Features In:", 1);
			  UpdateBounds();
		  }
		  @Override
		  public void GetSettingsFromUI() throws Exception
		  {
			  // Reads the controls created in SetSettingsToUI, so that method has to run first.
			  SetInput(0, TheInputControl1);
			  SetInput(1, TheInputControl2);
		  }
	}
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog)throws Exception
  	{
		super.AddSettingsPanels(TheDialog);
		MySettingsPanel TheSettingsPanel = new MySettingsPanel();
		TheDialog.AddTabPanel("Settings", TheSettingsPanel, true);
	}
	@Override
	public String GetMenuItemText()
  	{
		return "Nearest Different Layers...";
  	}

	//--------------------------------------------------------------------------------------------
	//from common
	//--------------------------------------------------------------------------------------------
	@Override
	public int GetNumInputs()
	{
		// There are two input slots, but Process treats the second as optional.
		return 2;
	}
	@Override
	public Class[] GetInputClasses(int Index) throws Exception
	{
	Class[] Result = null;
	// Both slots accept either a regions layer or a point layer; Index is not used.
	Result = new Class[]{STLayerRegions.class, STLayerPoint.class};
	return Result;
	}
	@Override
	public int GetNumOutputs()
	{
		return 0;
	}
	@Override
	public void Process() throws Exception
	{
		STLayerVectors TheInputLayer1 = (STLayerVectors) GetInput(0);
		STLayerVectors TheInputLayer2 = (STLayerVectors) GetInput(1);
		// This is a reference comparison, so passing the same layer twice also selects the
		// single-layer search.
		if (TheInputLayer1 != TheInputLayer2 && TheInputLayer2 != null)
			Private_Nearest(TheInputLayer1, TheInputLayer2);
		else
			Private_Nearest(TheInputLayer1);
	}	
	//--------------------------------------------------------------------------------------------
	//Constructor/Destructor
	//--------------------------------------------------------------------------------------------
	public STNearest() throws Exception
	{	
		SetName("Nearest");
	}
	//--------------------------------------------------------------------------------------------
	//utility Method that can be moved later
	//--------------------------------------------------------------------------------------------
	public static class DistanceResult
	{
		/**
		 * AreaIndex, PolyIndex and PointIndex locate the nearest vertex in the searched region,
		 * and X, Y, Z are that vertex's coordinates; this constructor leaves the indexes at -1 and
		 * the distance at 0.
		 */
		public DistanceResult() {};
		public DistanceResult(double NewDistance, int NewAreaIndex, int NewPolyIndex, int NewPointIndex, double NewX, double NewY, double NewZ)
		{
			Distance = NewDistance;
			AreaIndex = NewAreaIndex;
			PolyIndex = NewPolyIndex;
			PointIndex = NewPointIndex;
			X = NewX;
			Y = NewY;
			Z = NewZ;
		}
		public double Distance = 0.0;
		public int AreaIndex = -1;
		public int PolyIndex = -1;
		public int PointIndex = -1;
		public double X;
		public double Y;
		public double Z;
	}
	public static DistanceResult GetMinDistance(double X1, double Y1, double Z1, STRegion TheRegion2) throws Exception
	{
		// Returns null when the region has no vertices at all; otherwise it returns the closest
		// vertex, the first one found on ties.
		double MinDistance = -1;
		DistanceResult Result = null;
		int NumAreas2 = TheRegion2.GetNumAreas();

		for(int AreaIndex2 = 0; AreaIndex2 < NumAreas2; ++AreaIndex2)
		{
			int NumPolys2 = TheRegion2.GetNumPolys(AreaIndex2);
			for(int PolyIndex2 = 0; PolyIndex2 < NumPolys2; ++PolyIndex2)
			{
				//get the arrays
				double Xs[] = TheRegion2.GetCoordinateValuesInPoly(AreaIndex2, PolyIndex2, 0);
				double Ys[] = TheRegion2.GetCoordinateValuesInPoly(AreaIndex2, PolyIndex2, 1);
				double Zs[] = TheRegion2.GetCoordinateValuesInPoly(AreaIndex2, PolyIndex2, 2);		//null if there are no Z values

				//iterate through each point in the second to find the minimum
				for(int PointIndex2 = 0; PointIndex2 < Xs.length; ++PointIndex2)
				{
					double X2 = Xs[PointIndex2];
					double Y2 = Ys[PointIndex2];
					double Z2 = 0;
					if (Zs != null)
					{
						Z2 = Zs[PointIndex2];
					}
					//compute the distance
					double DX = X2 - X1;
					double DY = Y2 - Y1;
					double DZ = Z2 - Z1;
					// For a query point (0,0,0) and vertices (3,4,0) then (1,1,0), the distances
					// are 5 and then about 1.414, so the second replaces the first and the result
					// has PointIndex 1.
					double Temp = Math.sqrt(DX * DX + DY * DY + DZ * DZ);
					if (MinDistance == -1 || Temp < MinDistance)
					{
						MinDistance = Temp;
						Result = new DistanceResult(MinDistance, AreaIndex2, PolyIndex2, PointIndex2, X2, Y2, Z2);
					}
				}
			}
		}
		return Result;
	}
	public static DistanceResult GetMinDistance(STRegion TheRegion1, STRegion TheRegion2) throws Exception
	{
		double MinDistance = -1;
		DistanceResult Result = null;
		
		int NumAreas1 = TheRegion1.GetNumAreas();
		for(int AreaIndex1 = 0; AreaIndex1 < NumAreas1; ++AreaIndex1)
		{
			int NumPolys1 = TheRegion1.GetNumPolys(AreaIndex1);
			for(int PolyIndex1 = 0; PolyIndex1 < NumPolys1; ++PolyIndex1)
			{
				//get the arrays
				double Xs[] = TheRegion1.GetCoordinateValuesInPoly(AreaIndex1, PolyIndex1, 0);
				double Ys[] = TheRegion1.GetCoordinateValuesInPoly(AreaIndex1, PolyIndex1, 1);
				double Zs[] = TheRegion1.GetCoordinateValuesInPoly(AreaIndex1, PolyIndex1, 2);		//null if there are no Z values
				for(int PointIndex1 = 0; PointIndex1 < Xs.length; ++PointIndex1)
				{
					double X = Xs[PointIndex1];
					double Y = Ys[PointIndex1];
					double Z = 0;
					if (Zs != null)
					{
						Z = Zs[PointIndex1];
					}
					// Each vertex of the first region is measured against the whole second region
					// and only the winning inner result is kept, so the returned indexes and
					// coordinates describe the second region's vertex and do not record which
					// vertex of the first region was nearest.
					DistanceResult Temp = GetMinDistance(X, Y, Z,TheRegion2);
					if (Temp != null && (MinDistance == -1 || Temp.Distance < MinDistance))
					{
						MinDistance = Temp.Distance;
						Result = Temp;
					}
				}
			}
		}
		return Result;
	}
	
}
