/*
 * Draws one triangle, given in world coordinates, into a raster's byte or float matrix, writing a
 * Z value taken from the triangle's plane and marking coverage in the raster's mask. FillRaster
 * converts the vertices to pixel space, stores the plane coefficients in fields and calls
 * FillUsingDoubles. FillUsingDoubles loads the raster's size, data and mask into fields, sorts the
 * vertices by Y and splits the triangle into one or two row scans. Each scan runs SetInnerPixels,
 * which fills whole spans through SetPixelWithInts1 and gives partly covered pixels on the left
 * edge a fractional mask through SetPixelWithInts2. Per-call state lives in fields, so an instance
 * handles one triangle at a time.
 */
package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STView;
import com.ZalviVik.JOGL.STVertexGrid;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;

/**
 * Holds the plane and raster state for the triangle currently being drawn; FillRaster must set the
 * plane before any pixel method runs.
 */
public class STTriangleRenderer
{
	// Plane of the triangle: PlaneA*x + PlaneB*y + PlaneC*z + PlaneD = 0
	private double PlaneA;
	private double PlaneB;
	private double PlaneC;
	private double PlaneD;
	/**
	 * When true, a pixel is written only if the new Z is below the stored value, so the lowest
	 * surface wins where triangles overlap. It starts true and no method in this class changes it.
	 */
	private boolean UseMin = true;

	/**
	 * Taken from the raster on each fill; only the matrix that matches the data type is loaded and
	 * used.
	 */
	private STRaster.DATA_TYPE TheDataType = null;
	private byte[][] ByteData = null;
	private float[][] FloatData = null;

	/**
	 * Per-pixel coverage from 0 to 255: full-span pixels get 255, edge pixels get a value that
	 * builds up.
	 */
	private byte[][] TheMask = null;
	private int WidthInPixels = 0;
	private int HeightInPixels = 0;

	/**
	 * When not null, each filled triangle is also outlined on this view.
	 */
	private STView TheDebuggingView = null;

	private void SetPixelWithInts1(int InnerLeftX, int InnerRightX, int Y)
	{
		if (InnerLeftX < 0)
		{
			InnerLeftX = 0;
		}
		// The span is clamped to the raster. A span lying wholly off the left or right edge is
		// left empty, so no border column is coloured.
		if (InnerLeftX >= WidthInPixels)
		{
			InnerLeftX = WidthInPixels;
		}

		if (InnerRightX < 0)
		{
			InnerRightX = -1;
		}
		if (InnerRightX >= WidthInPixels)
		{
			InnerRightX = WidthInPixels-1;
		}

		for (int X=InnerLeftX;X<=InnerRightX;X++)
		{
			if (Y < 0 || Y >= HeightInPixels)
			{
			}
			else
			{
				// Solves A*x + B*y + C*z + D = 0 for z at this pixel centre, so Z is interpolated
				// linearly across the triangle in pixel space.
				double NewZ = (-PlaneD - (PlaneA * X) - (PlaneB * Y)) / PlaneC;
				switch (TheDataType)
				{
					case UINT8:
					{
						// Truncates and clamps into the unsigned byte range; for example 300.7 is
						// stored as 255 and -2.3 as 0.
						int NewZInt = (int)NewZ;
						if (NewZInt < 0)
						{
							NewZInt = 0;
						}
						if (NewZInt > 255)
						{
							NewZInt = 255;
						}

						if (UseMin)
						{
							// The stored byte is read as unsigned with & 0xFF, so 200 compares as
							// 200 and not as -56.
							if (NewZInt < ((int)ByteData[Y][X] & 0xFF))
							{
								ByteData[Y][X] = (byte)NewZInt;
							}
						}
						else
						{
							ByteData[Y][X] = (byte)NewZInt;
						}
					}
					break;
					case FLOAT32:
					{
						if (UseMin)
						{
							if (NewZ < FloatData[Y][X])
							{
								FloatData[Y][X] = (float)NewZ;
							}
						}
						else
						{
							FloatData[Y][X] = (float) NewZ;
						}
					}
					break;
					default:
					break;
				}

				// Every pixel inside the span counts as fully covered.
				TheMask[Y][X] = (byte) 255;
			}
		}
	}

	/**
	 * Writes one edge pixel whose coverage is MaskValue out of 255. The depth test works the same
	 * way as for full spans.
	 */
	private void SetPixelWithInts2(int X, int Y, double MaskValue)
	{
		double Z = (-PlaneD - (PlaneA * X) - (PlaneB * Y)) / PlaneC;
		if (Y < 0 || Y >= HeightInPixels)
		{
		}
		else if (X < 0 || X >= WidthInPixels)
		{
		}
		else
		{
			double ExistingValue = 0;
			switch (TheDataType)
			{
				case UINT8:
				{
					ExistingValue = (int)ByteData[Y][X] & 0xFF;
				}
				break;
				case FLOAT32:
				{
					ExistingValue = FloatData[Y][X];
				}
				break;
				default:
				break;
			}

			// For bytes, the unclamped Z is compared here, so a Z of -5 beats a stored 0 and then
			// gets clamped back to 0.
			if (UseMin == false || Z < ExistingValue)
			{
				switch (TheDataType)
				{
					case UINT8:
					{
						int ZValue = (int) Z;
						if (ZValue < 0)
						{
							ZValue = 0;
						}
						if (ZValue > 255)
						{
							ZValue = 255;
						}
						ByteData[Y][X] = (byte)ZValue;
					}
					break;
					case FLOAT32:
					{
						FloatData[Y][X] = (float)Z;
					}
					break;
					default:
					break;
				}

				double CurrentMaskValue = (int)TheMask[Y][X] & 0xFF;
				// Coverage adds up across edge passes and saturates. For example, a stored 100
				// plus 178.5 plus 1 gives 279.5, which is written as 255. A stored 0 plus 76.5
				// plus 1 gives 77.5, which is written as 77.
				CurrentMaskValue = CurrentMaskValue + MaskValue + 1.0;
				if (CurrentMaskValue > 255.0)
				{
					TheMask[Y][X] = (byte) 255;
				}
				else
				{
					TheMask[Y][X] = (byte) (int) CurrentMaskValue;
				}
			}
		}
	}

	/**
	 * Scans rows from the rounded CurrentY through BottomY. Each edge is the line y = M*x + B, so
	 * x = (y - B) / M, and a vertical edge is marked by an infinite M with B holding its x. The
	 * method returns the first row it did not draw, so a second scan can start there without
	 * drawing the middle row twice.
	 */
	private double SetInnerPixels(double LeftB, double LeftM,
								  double RightB, double RightM,
								  double CurrentY, double BottomY) throws Exception
	{
		int IntCurrentY = STBase.Round(CurrentY);

		double LastLeftX = -1, LastRightX = -1;
		boolean LastInitialized = false;

		while (IntCurrentY <= BottomY)
		{
			double LeftX;
			double RightX;
			if (LeftM != Double.POSITIVE_INFINITY)
			{
				LeftX = (IntCurrentY - LeftB) / LeftM;
			}
			else
			{
				LeftX = LeftB;
			}
			if (RightM != Double.POSITIVE_INFINITY)
			{
				RightX = (IntCurrentY - RightB) / RightM;
			}
			else
			{
				RightX = RightB;
			}

			// Only columns whose integer x lies between the two edge crossings are filled, so a
			// row whose span holds no integer column is skipped.
			int InnerLeftX = STBase.Ceil(LeftX);
			int InnerRightX = STBase.Floor(RightX);
			if (InnerLeftX <= InnerRightX)
			{
				// A steep left edge crosses each row once, so only the pixel just left of the span
				// gets partial coverage. For example, with M = 2, B = 0 and row 3, LeftX = 1.5, so
				// pixel 1 gets 0.5*255.
				if (Math.abs(LeftM) >= 1.0)
				{
					double LeftRemainder = InnerLeftX - LeftX;
					if (LeftRemainder > 0)
					{
						SetPixelWithInts2(InnerLeftX-1, IntCurrentY, LeftRemainder * 255.0);
					}
				}
				else
				{
					// A shallow left edge moves more than one column per row. Each column between
					// the previous row's crossing and this one gets coverage from the fractional
					// part of the edge's y at that column; this needs a previous row, so the first
					// row is skipped. Only the left edge is treated this way.
					if (LeftM < 0.0)
					{
						if (LastInitialized == true)
						{
							int FirstAlisedLeftX = STBase.Ceil(LastLeftX) - 1;
							for (int i = FirstAlisedLeftX; i >= InnerLeftX; i--)
							{
								double AlisedY = (LeftM * i) + LeftB;
								double Fraction = 1.0 - (AlisedY - (int) AlisedY);
								// With a negative slope the crossed columns belong to the row
								// above, hence IntCurrentY - 1 and the inverted fraction.
								SetPixelWithInts2(i, IntCurrentY - 1, Fraction * 255.0);
							}
						}
					}
					else
					{
						if (LastInitialized == true)
						{
							int FirstAlisedLeftX = STBase.Ceil(LastLeftX);
							for (int i = FirstAlisedLeftX; i < InnerLeftX; i++)
							{
								double AlisedY = (LeftM * i) + LeftB;
								double Fraction = AlisedY - (int) AlisedY;
								SetPixelWithInts2(i, IntCurrentY, Fraction * 255.0);
							}
						}
					}
				}

				SetPixelWithInts1(InnerLeftX, InnerRightX, IntCurrentY);
			}
			IntCurrentY = IntCurrentY + 1;

			// The last crossing is recorded even when the row's span is empty, so the next row's
			// shallow-edge walk starts from the right place.
			LastInitialized = true;
			LastLeftX = LeftX;
			LastRightX = RightX;
		}

		return IntCurrentY;
	}

	/**
	 * The three compare-and-swap steps below sort the vertex indices by exact Y. For example, Ys
	 * (5, 1, 3) end as Top = 1, Middle = 3, Bottom = 5.
	 */
	private void FillUsingDoubles(STRaster TheRaster, double[][] Coordinates) throws Exception
	{
		int[][] IntPixels = new int[3][2];
		for (int i=0;i<3;i++)
		{
			IntPixels[i][0] = STBase.Round(Coordinates[i][0]);
			IntPixels[i][1] = STBase.Round(Coordinates[i][1]);
		}

		int TopPoint = 0;
		int MiddlePoint = 1;
		int BottomPoint = 2;

		if (Coordinates[MiddlePoint][1] > Coordinates[BottomPoint][1])
		{
			int Temp = BottomPoint;
			BottomPoint = MiddlePoint;
			MiddlePoint = Temp;
		}

		if (Coordinates[TopPoint][1] > Coordinates[MiddlePoint][1])
		{
			int Temp = TopPoint;
			TopPoint = MiddlePoint;
			MiddlePoint = Temp;
		}

		if (Coordinates[MiddlePoint][1] > Coordinates[BottomPoint][1])
		{
			int Temp = BottomPoint;
			BottomPoint = MiddlePoint;
			MiddlePoint = Temp;
		}

		// Raster size, data matrix and mask are cached in fields for the pixel methods;
		// unsupported data types stop here with an exception before anything is drawn.
		WidthInPixels = TheRaster.GetWidthInPixels();
		HeightInPixels = TheRaster.GetHeightInPixels();

		TheDataType = TheRaster.GetDataType();
		switch (TheDataType)
		{
			case UINT8:
			{
				ByteData = TheRaster.GetMatrixOfBytes();
			}
			break;
			case FLOAT32:
			{
				FloatData = TheRaster.GetMatrixOfFloats();
			}
			break;
			default:
			{
				throw new Exception("Sorry, only bytes and floats are supported at this time");
			}
		}
		TheMask = TheRaster.GetMaskMatrix();

		// Only its sign is tested, so a raster of zero size draws nothing.
		int MaxPoints = 10 * (WidthInPixels + HeightInPixels);

		if (MaxPoints > 0)
		{
			// Flat top: the top two vertices round to the same row, so a single scan runs down
			// both edges to the bottom vertex. Left and right are chosen by rounded x.
			if (IntPixels[TopPoint][1] == IntPixels[MiddlePoint][1])
			{
				int LeftPoint = TopPoint;
				int RightPoint = MiddlePoint;

				if (IntPixels[TopPoint][0] > IntPixels[MiddlePoint][0])
				{
					LeftPoint = MiddlePoint;
					RightPoint = TopPoint;
				}

				if (TheDebuggingView != null)
				{
					STStyle TheStyle = new STStyle();
					TheStyle.SetPenColor(Color.GREEN);
					TheDebuggingView.SetStyle(TheStyle);
					TheDebuggingView.DrawLine(IntPixels[LeftPoint][0], IntPixels[LeftPoint][1], IntPixels[RightPoint][0], IntPixels[RightPoint][1]);
					TheDebuggingView.DrawLine(IntPixels[RightPoint][0], IntPixels[RightPoint][1], IntPixels[BottomPoint][0], IntPixels[BottomPoint][1]);
					TheDebuggingView.DrawLine(IntPixels[BottomPoint][0], IntPixels[BottomPoint][1], IntPixels[LeftPoint][0], IntPixels[LeftPoint][1]);
				}

				// The exact Y is passed on; SetInnerPixels rounds it, so a top at 3.2 starts on
				// row 3.
				double CurrentY = Coordinates[TopPoint][1];

				double LeftM;
				double LeftB;
				if (Coordinates[LeftPoint][0] != Coordinates[BottomPoint][0])
				{
					LeftM = (Coordinates[LeftPoint][1] - Coordinates[BottomPoint][1]) / (Coordinates[LeftPoint][0] - Coordinates[BottomPoint][0]);
					LeftB = Coordinates[LeftPoint][1] - (LeftM * Coordinates[LeftPoint][0]);
				}
				else
				{
					LeftM = Double.POSITIVE_INFINITY;
					LeftB = Coordinates[LeftPoint][0];
				}

				double RightM;
				double RightB;
				if (Coordinates[RightPoint][0] != Coordinates[BottomPoint][0])
				{
					RightM = (Coordinates[RightPoint][1] - Coordinates[BottomPoint][1]) / (Coordinates[RightPoint][0] - Coordinates[BottomPoint][0]);
					RightB = Coordinates[RightPoint][1] - (RightM * Coordinates[RightPoint][0]);
				}
				else
				{
					RightM = Double.POSITIVE_INFINITY;
					RightB = Coordinates[RightPoint][0];
				}

				double BottomY = Coordinates[BottomPoint][1];
				CurrentY = SetInnerPixels(LeftB, LeftM, RightB, RightM, CurrentY, BottomY);
			}
			else if (IntPixels[BottomPoint][1] == IntPixels[MiddlePoint][1])
			{
				int LeftPoint = BottomPoint;
				int RightPoint = MiddlePoint;

				if (IntPixels[BottomPoint][0] > IntPixels[MiddlePoint][0])
				{
					LeftPoint = MiddlePoint;
					RightPoint = BottomPoint;
				}

				if (TheDebuggingView != null)
				{
					STStyle TheStyle = new STStyle();
					TheStyle.SetPenColor(Color.RED);
					TheDebuggingView.SetStyle(TheStyle);
					TheDebuggingView.DrawLine(IntPixels[LeftPoint][0], IntPixels[LeftPoint][1], IntPixels[RightPoint][0], IntPixels[RightPoint][1]);
					TheDebuggingView.DrawLine(IntPixels[RightPoint][0], IntPixels[RightPoint][1], IntPixels[TopPoint][0], IntPixels[TopPoint][1]);
					TheDebuggingView.DrawLine(IntPixels[TopPoint][0], IntPixels[TopPoint][1], IntPixels[LeftPoint][0], IntPixels[LeftPoint][1]);
				}

				double CurrentY = Coordinates[TopPoint][1];

				double LeftM;
				double LeftB;
				if (Coordinates[TopPoint][0] != Coordinates[LeftPoint][0])
				{
					LeftM = (Coordinates[TopPoint][1] - Coordinates[LeftPoint][1]) / (Coordinates[TopPoint][0] - Coordinates[LeftPoint][0]);
					LeftB = Coordinates[LeftPoint][1] - (LeftM * Coordinates[LeftPoint][0]);
				}
				else
				{
					LeftM = Double.POSITIVE_INFINITY;
					LeftB = Coordinates[LeftPoint][0];
				}

				double RightM;
				double RightB;
				if (Coordinates[TopPoint][0] != Coordinates[RightPoint][0])
				{
					RightM = (Coordinates[TopPoint][1] - Coordinates[RightPoint][1]) / (Coordinates[TopPoint][0] - Coordinates[RightPoint][0]);
					RightB = Coordinates[RightPoint][1] - (RightM * Coordinates[RightPoint][0]);
				}
				else
				{
					RightM = Double.POSITIVE_INFINITY;
					RightB = Coordinates[RightPoint][0];
				}

				double BottomY = Coordinates[BottomPoint][1];
				CurrentY = SetInnerPixels(LeftB, LeftM, RightB, RightM, CurrentY, BottomY);
			}
			else
			{
				// General case: the angle at the middle vertex decides whether it lies on the left
				// or the right, and the triangle is drawn as two scans split at the middle
				// vertex's Y.
				double Angle = STGeometryUtil.FindVertexAngle(Coordinates[MiddlePoint][0], Coordinates[MiddlePoint][1], Coordinates[TopPoint][0], Coordinates[TopPoint][1], Coordinates[BottomPoint][0], Coordinates[BottomPoint][1], false);

				if (TheDebuggingView != null)
				{
					STStyle TheStyle = new STStyle();
					TheStyle.SetPenColor(Color.ORANGE);
					TheDebuggingView.SetStyle(TheStyle);
					TheDebuggingView.DrawLine(IntPixels[MiddlePoint][0], IntPixels[MiddlePoint][1], IntPixels[TopPoint][0], IntPixels[TopPoint][1]);
					TheDebuggingView.DrawLine(IntPixels[TopPoint][0], IntPixels[TopPoint][1], IntPixels[BottomPoint][0], IntPixels[BottomPoint][1]);
					TheDebuggingView.DrawLine(IntPixels[BottomPoint][0], IntPixels[BottomPoint][1], IntPixels[MiddlePoint][0], IntPixels[MiddlePoint][1]);
				}

				int LeftPoint = MiddlePoint;
				int RightPoint = BottomPoint;
				if (Angle > 180.0)
				{
					LeftPoint = BottomPoint;
					RightPoint = MiddlePoint;
				}

				// Middle vertex on the right: the long left edge runs top to bottom. The right
				// edge is top-to-middle, then middle-to-bottom, and the second scan continues from
				// the row the first one returned.
				if (MiddlePoint == RightPoint)
				{
					double CurrentY = Coordinates[TopPoint][1];

					double LeftM;
					double LeftB;
					if (Coordinates[TopPoint][0] != Coordinates[LeftPoint][0])
					{
						LeftM = (Coordinates[TopPoint][1] - Coordinates[LeftPoint][1]) / (Coordinates[TopPoint][0] - Coordinates[LeftPoint][0]);
						LeftB = Coordinates[TopPoint][1] - (LeftM * Coordinates[TopPoint][0]);
					}
					else
					{
						LeftM = Double.POSITIVE_INFINITY;
						LeftB = Coordinates[TopPoint][0];
					}

					double RightM;
					double RightB;
					if (Coordinates[TopPoint][0] != Coordinates[RightPoint][0])
					{
						RightM = (Coordinates[TopPoint][1] - Coordinates[RightPoint][1]) / (Coordinates[TopPoint][0] - Coordinates[RightPoint][0]);
						RightB = Coordinates[TopPoint][1] - (RightM * Coordinates[TopPoint][0]);
					}
					else
					{
						RightM = Double.POSITIVE_INFINITY;
						RightB = Coordinates[TopPoint][0];
					}

					double BottomY = Coordinates[RightPoint][1];
					CurrentY = SetInnerPixels(LeftB, LeftM, RightB, RightM, CurrentY, BottomY);

					if (Coordinates[RightPoint][0] != Coordinates[BottomPoint][0])
					{
						RightM = (Coordinates[RightPoint][1] - Coordinates[BottomPoint][1]) / (Coordinates[RightPoint][0] - Coordinates[BottomPoint][0]);
						RightB = Coordinates[RightPoint][1] - (RightM * Coordinates[RightPoint][0]);
					}
					else
					{
						RightM = Double.POSITIVE_INFINITY;
						RightB = Coordinates[RightPoint][0];
					}

					BottomY = Coordinates[BottomPoint][1];
					CurrentY = SetInnerPixels(LeftB, LeftM, RightB, RightM, CurrentY, BottomY);
				}
				else
				{
					double CurrentY = Coordinates[TopPoint][1];

					double RightM;
					double RightB;
					if (Coordinates[TopPoint][0] != Coordinates[RightPoint][0])
					{
						RightM = (Coordinates[TopPoint][1] - Coordinates[RightPoint][1]) / (Coordinates[TopPoint][0] - Coordinates[RightPoint][0]);
						RightB = Coordinates[TopPoint][1] - (RightM * Coordinates[TopPoint][0]);
					}
					else
					{
						RightM = Double.POSITIVE_INFINITY;
						RightB = Coordinates[TopPoint][0];
					}

					double LeftM;
					double LeftB;
					if (Coordinates[TopPoint][0] != Coordinates[LeftPoint][0])
					{
						LeftM = (Coordinates[TopPoint][1] - Coordinates[LeftPoint][1]) / (Coordinates[TopPoint][0] - Coordinates[LeftPoint][0]);
						LeftB = Coordinates[TopPoint][1] - (LeftM * Coordinates[TopPoint][0]);
					}
					else
					{
						LeftM = Double.POSITIVE_INFINITY;
						LeftB = Coordinates[TopPoint][0];
					}

					double BottomY = Coordinates[LeftPoint][1];
					CurrentY = SetInnerPixels(LeftB, LeftM, RightB, RightM, CurrentY, BottomY);


					if (Coordinates[LeftPoint][0] != Coordinates[BottomPoint][0])
					{
						LeftM = (Coordinates[LeftPoint][1] - Coordinates[BottomPoint][1]) / (Coordinates[LeftPoint][0] - Coordinates[BottomPoint][0]);
						LeftB = Coordinates[LeftPoint][1] - (LeftM * Coordinates[LeftPoint][0]);
					}
					else
					{
						LeftM = Double.POSITIVE_INFINITY;
						LeftB = Coordinates[LeftPoint][0];
					}

					BottomY = Coordinates[BottomPoint][1];
					CurrentY = SetInnerPixels(LeftB, LeftM, RightB, RightM, CurrentY, BottomY);
				}
			}
		}
	}

	/**
	 * Draws one triangle given by three X, Y and Z values; only the first three entries of each
	 * array are read. Nothing is drawn when the raster is null or no face normal is returned.
	 */
	public void FillRaster(STRaster TheRaster,
						   double[] Triangle1Xs, double[] Triangle1Ys, double[] Triangle1Zs) throws Exception
	{
		if (TheRaster != null)
		{
			//World coordinates to pixel coordinates
			double[][] Pixels = new double[3][3];
			for (int i=0;i<3;i++)
			{
				// X and Y become pixel coordinates while Z stays in world units, so the plane maps
				// pixel positions to Z directly.
				Pixels[i][0] = TheRaster.GetPixelXFromRefX(Triangle1Xs[i]);
				Pixels[i][1] = TheRaster.GetPixelYFromRefY(Triangle1Ys[i]);
				Pixels[i][2] = Triangle1Zs[i];
			}
			double[] NormalVector = STVertexGrid.GetFaceNormal(Pixels[0], Pixels[1], Pixels[2]);
			if (NormalVector != null)
			{
				PlaneA = NormalVector[0];
				PlaneB = NormalVector[1];
				PlaneC = NormalVector[2];
				// D makes the plane pass through the first vertex. For example, with normal (0, 0,
				// 1) and a vertex Z of 5, D is -5 and every pixel gets Z = 5.
				PlaneD = -PlaneA * Pixels[0][0] - PlaneB * Pixels[0][1] - PlaneC * Pixels[0][2];

				FillUsingDoubles(TheRaster, Pixels);
			}
		}
	}

	/**
	 * Setting null turns the outline drawing off.
	 */
	public void SetDebuggingView(STView New)
	{
		TheDebuggingView = New;
	}
};
