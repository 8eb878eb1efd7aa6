package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Raster.STPalette;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Utility.STArrayUtil;

/** This class can do a number of raster derivatives based on elevation:
 * slope, aspect, east-west aspect and hillshade.
 */
@com.ZalviVik.Base.STScriptingClass
public class STTopography extends com.ZalviVik.Raster.STTransformRaster
	{
	public STTopography()
		{}

	/** Which derivative to calculate */
	public enum WHICH { SLOPE, ASPECT, EAST_WEST_ASPECT, HILLSHADE }
	/** Units for slope */
	public enum SLOPE_UNITS {DEGREES, PERCENT }

	/** Which type of derivative is selected? */
	private WHICH Type = WHICH.SLOPE;
	/** Slope units */
	private SLOPE_UNITS SlopeUnits = SLOPE_UNITS.DEGREES;
	private double SunDirection = 315;
	private double SunElevation = 45;
	private double ZFactor = 1.0;
	/** Color ramp for the hillshade, can be null */
	private com.ZalviVik.RasterTransform.STColorRamp TheColorRamp = null;

	// Slope and aspect of a pixel from its 3x3 neighborhood, for float and double data.
	private static double FindPixelSlope(double[][] Source, int x, int y, double CellSizeInVerticalUnits)
		{
		// DZDX weights the left and right columns 1-2-1 and subtracts right from left, so a cell
		// must have a neighbour on every side: 1 <= x <= width-2 and 1 <= y <= height-2. With cell
		// width 2 and ZFactor 1, a left column of 10s and a right column of 0s gives (40 - 0) / 16
		// = 2.5.
		double DZDX = ((Source[y - 1][x - 1] + 2*Source[y    ][x - 1] + Source[y + 1][x - 1])
			        - (Source[y - 1][x + 1] + 2*Source[y    ][x + 1] + Source[y + 1][x + 1])) /
				(8 * CellSizeInVerticalUnits);
		 // DZDY is the same weighting on rows, top row minus bottom row, so it is positive when
		 // the surface drops toward larger y.
		 double DZDY = ((Source[y - 1][x - 1] + 2*Source[y - 1][x    ] + Source[y - 1][x + 1])
		            - (Source[y + 1][x - 1] + 2*Source[y + 1][x    ] + Source[y + 1][x + 1])) /
				(8 * CellSizeInVerticalUnits);
		 // This is rise over run, not an angle. It is 0 on a flat cell and 1.0 for a 45 degree
		 // face.
		 double Slope = Math.sqrt (DZDX * DZDX + DZDY * DZDY);
		 return (Slope);
		}

	private static float FindPixelSlope(float[][] Source, int x, int y, double CellSizeInVerticalUnits)
		{
		double DZDX = ((Source[y - 1][x - 1] + 2*Source[y    ][x - 1] + Source[y + 1][x - 1])
			        - (Source[y - 1][x + 1] + 2*Source[y    ][x + 1] + Source[y + 1][x + 1])) /
				(8 * CellSizeInVerticalUnits);
		double DZDY = ((Source[y - 1][x - 1] + 2*Source[y - 1][x    ] + Source[y - 1][x + 1])
		            - (Source[y + 1][x - 1] + 2*Source[y + 1][x    ] + Source[y + 1][x + 1])) /
				(8 * CellSizeInVerticalUnits);
		// This narrows to float only after the double math, so the float and double versions agree
		// to float precision.
		float Slope = (float)Math.sqrt (DZDX * DZDX + DZDY * DZDY);
		return (Slope);
		}

	/**
	 * The aspect is returned in radians in the range [0, 2*PI], derived from the same DZDX and
	 * DZDY as the slope.
	 */
	private static double FindPixelAspect(double[][] Source, int x, int y, double CellSizeInVerticalUnits)
		{
		double Aspect = 0;
		double DZDX = ((Source[y - 1][x - 1] + 2*Source[y    ][x - 1] + Source[y + 1][x - 1])
                      - (Source[y - 1][x + 1] + 2*Source[y    ][x + 1] + Source[y + 1][x + 1])) /
					(8 * CellSizeInVerticalUnits);

		double DZDY = ((Source[y - 1][x - 1] + 2*Source[y - 1][x    ] + Source[y - 1][x + 1])
                      - (Source[y + 1][x - 1] + 2*Source[y + 1][x    ] + Source[y + 1][x + 1])) /
					(8 * CellSizeInVerticalUnits);

		// When DZDX is zero the angle is set directly from the sign of DZDY. A fully flat cell
		// gets 0 here.
		if (DZDX != 0)
			{
			// DZDX is positive when the surface drops to the east. atan2 gives (-PI, PI], and the
			// next line moves that into [0, 2*PI).
			Aspect = Math.atan2 (DZDY, DZDX);
			if (Aspect < 0)
				Aspect += Math.PI * 2;
			}
		else
			{
			if (DZDY > 0.0)
				Aspect = Math.PI / 2;
			else if (DZDY < 0.0)
				Aspect = 1.5 * Math.PI;
			else
				Aspect = 0.0;
			}

		// This adds a quarter turn and wraps back into range. Exactly 2*PI is kept because the
		// test is strictly greater. A flat cell ends at PI/2, which is 90 degrees.
		Aspect += Math.PI / 2;
		if (Aspect > Math.PI * 2)
			Aspect -= Math.PI * 2;

		return(Aspect);
		}

	/**
	 * This mirrors the double version. The arithmetic is promoted to double, so both give the same
	 * aspect for the same values.
	 */
	private static double FindPixelAspect(float[][] Source, int x, int y, double CellSizeInVerticalUnits)
		{
		double Aspect = 0;
		double DZDX = ((Source[y - 1][x - 1] + 2*Source[y    ][x - 1] + Source[y + 1][x - 1])
		              - (Source[y - 1][x + 1] + 2*Source[y    ][x + 1] + Source[y + 1][x + 1])) /
					(8 * CellSizeInVerticalUnits);

		double DZDY = ((Source[y - 1][x - 1] + 2*Source[y - 1][x    ] + Source[y - 1][x + 1])
		              - (Source[y + 1][x - 1] + 2*Source[y + 1][x    ] + Source[y + 1][x + 1])) /
					(8 * CellSizeInVerticalUnits);

		if (DZDX != 0)
			{
			Aspect = Math.atan2 (DZDY, DZDX);
			if (Aspect < 0)
				Aspect += Math.PI * 2;
			}
		else
			{
			if (DZDY > 0.0)
				Aspect = Math.PI / 2;
			else if (DZDY < 0.0)
				Aspect = 1.5*Math.PI;
			else
				Aspect = 0.0;
			}

		Aspect = Aspect + Math.PI / 2;
		if (Aspect > Math.PI * 2)
			Aspect = Aspect - Math.PI * 2;

		return(Aspect);
		}

	/**
	 * The output is only written on interior cells, so the outer one-pixel border keeps whatever
	 * the new raster was allocated with.
	 */
	private STRaster FindSlope (STRaster TheSourceRaster) throws Exception
		{
		STRaster TheOutputRaster = null;
		// After this conversion only the two float cases below can run. The default branch would
		// return null.
		if (TheSourceRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT32 && TheSourceRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
			TheSourceRaster = STDataType.ConvertToFloat(TheSourceRaster);

		int WidthPixels = TheSourceRaster.GetWidthInPixels();
		int HeightPixels = TheSourceRaster.GetHeightInPixels();
		double CellSizeInHorizontalUnits = TheSourceRaster.GetPixelRefWidth();
		// Dividing the cell size by ZFactor scales the heights. A ZFactor of 2 therefore doubles
		// every DZDX and DZDY.
		double CellSizeInVerticalUnits = CellSizeInHorizontalUnits / ZFactor;

		StartProgress("Finding Slope", "Starting...");
		try
			{
			switch (TheSourceRaster.GetDataType())
				{
				case FLOAT64:
					{
					double[][] Source = TheSourceRaster.GetMatrixOfDoubles();
					TheOutputRaster = new STRaster(TheSourceRaster, true, false);
					double[][] Destin = TheOutputRaster.GetMatrixOfDoubles();
					for (int y = 1; y < HeightPixels - 1; y++)
						{
						UpdateProgress("Working...", 0, HeightPixels, y);
						for (int x = 1; x < WidthPixels - 1; x++)
							{
							double Slope = FindPixelSlope(Source, x, y, CellSizeInVerticalUnits);
							// Degrees are atan of the ratio. PERCENT scales the rise-over-run
							// ratio by 100, so 100 means 45 degrees.
							if (SlopeUnits == SLOPE_UNITS.DEGREES)
								{
								Slope = (float)Math.atan(Slope);
								Slope = Slope * 180 / Math.PI;
								}
							else
								Slope = Slope * 100;
							Destin[y][x] = Slope;
							}
						}
					}
					break;

				case FLOAT32:
					{
					float[][] Source = TheSourceRaster.GetMatrixOfFloats();
					TheOutputRaster = new STRaster(TheSourceRaster, true, false);
					float[][] Destin = TheOutputRaster.GetMatrixOfFloats();
					for (int y = 1; y < HeightPixels - 1; y++)
						{
						UpdateProgress("Working...", 0, HeightPixels, y);
						for (int x = 1; x < WidthPixels - 1; x++)
							{
							float Slope = FindPixelSlope(Source, x, y, CellSizeInVerticalUnits);
							if (SlopeUnits == SLOPE_UNITS.DEGREES)
								{
								Slope = (float)Math.atan(Slope);
								Slope = (float)(Slope * 180 / Math.PI);
								}
							else
								Slope = Slope * 100;
							Destin[y][x] = Slope;
							}
						}
					}
					break;

				default:
					{
					}
					break;
				}
			}
		finally
			{
			EndProgress();
			}

		return (TheOutputRaster);
		}

	/**
	 * EastWestFlag folds aspects above 180 degrees back into [0, 180].
	 */
	private STRaster FindAspect (STRaster TheSourceRaster, boolean EastWestFlag) throws Exception
		{
		STRaster TheOutputRaster = null;
		if (TheSourceRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT32 && TheSourceRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64)
			TheSourceRaster = STDataType.ConvertToFloat(TheSourceRaster);

		StartProgress("Finding the aspect", "");
		double CellSizeInHorizontalUnits = TheSourceRaster.GetPixelRefWidth();
		double CellSizeInVerticalUnits = CellSizeInHorizontalUnits / ZFactor;
		try
			{
			int WidthPixels = TheSourceRaster.GetWidthInPixels();
			int HeightPixels = TheSourceRaster.GetHeightInPixels();
			switch (TheSourceRaster.GetDataType())
				{
				case FLOAT64:
					{
					double[][] Source = TheSourceRaster.GetMatrixOfDoubles();
					TheOutputRaster = new STRaster(TheSourceRaster, true, false);
					double[][] Destin = TheOutputRaster.GetMatrixOfDoubles();
					for (int y = 1; y < HeightPixels - 1; y++)
						{
						UpdateProgress("", 0, HeightPixels, y);
						for (int x = 1; x < WidthPixels - 1; x++)
							{
							double Aspect = FindPixelAspect(Source, x, y, CellSizeInVerticalUnits);
							Aspect = Aspect * 180 / Math.PI;
							// This fold makes 270 degrees read as 90, so facings that mirror each
							// other east-west get the same value.
							if (EastWestFlag && Aspect > 180)
								Aspect = 360 - Aspect;
							Destin[y][x] = Aspect;
							}
						}
					}
					break;

				case FLOAT32:
					{
					float[][] Source = TheSourceRaster.GetMatrixOfFloats();
					TheOutputRaster = new STRaster(TheSourceRaster, true, false);
					float[][] Destin = TheOutputRaster.GetMatrixOfFloats();
					for (int y = 1; y < HeightPixels - 1; y++)
						{
						UpdateProgress("", 0, HeightPixels, y);
						for (int x = 1; x < WidthPixels - 1; x++)
							{
							double Aspect = FindPixelAspect(Source, x, y, CellSizeInVerticalUnits);
							Aspect = Aspect * 180 / Math.PI;
							if (EastWestFlag && Aspect > 180)
								Aspect = 360 - Aspect;
							Destin[y][x] = (float)Aspect;
							}
						}
					}
					break;

				default:
					{
					}
					break;
				}
			}
		finally
			{
			EndProgress();
			}
		return (TheOutputRaster);
		}

	/**
	 * Elevation and Direction are in degrees. The result is the cosine of the angle between the
	 * sun and the surface normal.
	 */
	private STRaster FindHillshade(STRaster TheSourceRaster, double Elevation, double Direction) throws Exception
		{
		double ElevationRad = Elevation / 180 * Math.PI;
		double DirectionRad = Direction / 180 * Math.PI;
		STRaster TheOutputRaster = null;
		byte[][] ThePaletteData = null;
		STPalette ThePalette = null;

		if (TheSourceRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT32 && (TheSourceRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64 || TheColorRamp != null))
			TheSourceRaster = STDataType.ConvertToFloat(TheSourceRaster);

		StartProgress("Creating the hillshade", "");
		try
			{
			int WidthPixels = TheSourceRaster.GetWidthInPixels();
			int HeightPixels = TheSourceRaster.GetHeightInPixels();
			double CellSizeInHorizontalUnits = TheSourceRaster.GetPixelRefWidth();
			double CellSizeInVerticalUnits = CellSizeInHorizontalUnits / ZFactor;
			double[][] MinMax = TheSourceRaster.GetMinMaxes();
			double[] OverallMinMax = com.ZalviVik.RasterTransform.STRasterHistogram.GetOverallMinMaxes(MinMax);
			double InputMin = OverallMinMax[0];
			double InputMax = OverallMinMax[1];
			int Length = WidthPixels * HeightPixels;
			switch (TheSourceRaster.GetDataType())
				{
				case FLOAT32:
					{
					float[][] Source = TheSourceRaster.GetMatrixOfFloats();
					float[][] DestinFloat = null;
					byte[][] DestinByte = null;

					// Without a color ramp the output keeps the float type and holds the raw
					// hillshade value. With a ramp it becomes a 3-byte RGB raster.
					if (TheColorRamp == null)
						{
						TheOutputRaster = new STRaster(TheSourceRaster, true, false);
						DestinFloat = TheOutputRaster.GetMatrixOfFloats();
						}
					else
						{
						// These are 256 palette entries covering 0 to 255, indexed below by the
						// normalized elevation.
						ThePaletteData = TheColorRamp.GetBytePalette(0.0, 255.0, 256);
						ThePalette = new STPalette(ThePaletteData);
						TheOutputRaster = new STRaster();
						TheOutputRaster.CopyPropertiesButNotData(TheSourceRaster);
						TheOutputRaster.SetPixelType(STRaster.PIXEL_TYPE.RGB);
						TheOutputRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
						TheOutputRaster.SetPalette(ThePalette);
						TheOutputRaster.Allocate();
						DestinByte = TheOutputRaster.GetMatrixOfBytes();
						}

					for (int y = 1; y < HeightPixels - 1; y++)
						{
						UpdateProgress("Hillshading line " + (y + 1) + " of " + (HeightPixels - 1), 0, HeightPixels, y);
						for (int x = 1; x < WidthPixels - 1; x++)
							{
							double Slope = Math.atan(FindPixelSlope(Source, x, y, CellSizeInVerticalUnits)); // rise over run as an angle
							double Aspect = FindPixelAspect(Source, x, y, CellSizeInVerticalUnits);
							double Hillshade = Math.sin(ElevationRad) * Math.cos(Slope) + Math.cos(ElevationRad) * Math.sin(Slope) * Math.cos(DirectionRad - Aspect);
							if (TheColorRamp == null)
								DestinFloat[y][x] = (float)Hillshade;
							else
								{
								// This maps a hillshade of -1..1 onto 0..254. For example, 0.5
								// becomes 190.5.
								Hillshade = (Hillshade + 1) * 127;
								double SourceValue = Source[y][x];
								// This normalizes the elevation against the overall minimum and
								// maximum. When they are equal the result is NaN or infinite. The
								// clamps catch infinity, and (int) on NaN gives 0.
								SourceValue = (SourceValue - InputMin) / (InputMax - InputMin);	// Value is now 0 to 1
								SourceValue = 255 * SourceValue;
								if (SourceValue < 0) SourceValue = 0;
								if (SourceValue > 255) SourceValue = 255;
								double Red = ThePalette.Get(0, (int)SourceValue);
								// Each pixel takes three bytes, in R, G, B order. The byte cast
								// keeps the low 8 bits, so values above 127 are stored as negative
								// Java bytes.
								DestinByte[y][x * 3] = (byte)(Red * Hillshade / 255);
								double Green = ThePalette.Get(1, (int)SourceValue);
								DestinByte[y][x * 3 + 1] = (byte)(Green * Hillshade / 255);
								double Blue = ThePalette.Get(2, (int)SourceValue);
								DestinByte[y][x * 3 + 2] = (byte)(Blue * Hillshade / 255);
								}
							}
						}
					}
					break;

				case FLOAT64:
					{
					double[][] Source = TheSourceRaster.GetMatrixOfDoubles();
					TheOutputRaster = new STRaster(TheSourceRaster, true, false);
					double[][] Destin = TheOutputRaster.GetMatrixOfDoubles();
					for (int y = 1; y < HeightPixels - 1; y++)
						{
						UpdateProgress("Hillshading line " + (y + 1) + " of " + (HeightPixels - 1), 0, HeightPixels, y);
						for (int x = 1; x < WidthPixels - 1; x++)
							{
							double Slope = Math.atan(FindPixelSlope(Source, x, y, CellSizeInVerticalUnits)); // rise over run as an angle
							double Aspect = FindPixelAspect(Source, x, y, CellSizeInVerticalUnits);
							double Hillshade = Math.sin(ElevationRad) * Math.cos(Slope) + Math.cos(ElevationRad) * Math.sin(Slope) * Math.cos(DirectionRad - Aspect);
							// The double output is scaled by 255 but is neither clamped nor
							// shifted, so negative shading stays negative.
							Hillshade = Hillshade * 255;
							Destin[y][x] = Hillshade;
							}
						}
					}
					break;

				default:
					throw new Exception("Sorry, unsupported data type for hillshading");
				}
			}
		finally
			{
			EndProgress();
			}

		// The mask is copied so that the output never shares the source's mask array.
		byte[][] TheMask = TheSourceRaster.GetMaskMatrix();
		if (TheMask != null)
			TheOutputRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));

		return(TheOutputRaster);
		}

	@Override
	public STBase.PHASE GetPhase()
		{
		return(STBase.PHASE.BETA);
		}

	/** Write the settings in this form
	 * @throws Exception if there is a problem writing
	 */
	@Override
	public void WriteProperties (com.ZalviVik.Base.STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties (TheWriter);
		TheWriter.OpenObject("STTopography");
		TheWriter.Write("Type", Type);
		TheWriter.Write("SlopeUnits", SlopeUnits);
		TheWriter.Write("SunDirection", SunDirection);
		TheWriter.Write("SunElevation", SunElevation);
		TheWriter.Write("ZFactor", ZFactor);
		TheWriter.WriteObject("TheColorRamp", TheColorRamp);
		TheWriter.CloseObject();	// STTopography
		}

	/** Read in the settings from this form
	 * @throws Exception if reading fails
	 */
	@Override
	public void ReadProperties(com.ZalviVik.Base.STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		com.ZalviVik.Base.STJSONReaderNode MyNode = ParentNode.GetChildNode("STTopography");
		if (MyNode != null)
			{
			Type = (WHICH)MyNode.Get("Type", Type);
			SlopeUnits = (SLOPE_UNITS)MyNode.Get("SlopeUnits", SlopeUnits);
			SunDirection = MyNode.Get("SunDirection", SunDirection);
			SunElevation = MyNode.Get("SunElevation", SunElevation);
			ZFactor = MyNode.Get("ZFactor", ZFactor);
			TheColorRamp = (com.ZalviVik.RasterTransform.STColorRamp)MyNode.GetObject("TheColorRamp", TheColorRamp);
			}
		}

	/* ************************* STX Methods ************************* */
	/** Write the settings in this form.
	 * @param TheSettings The settings object to write to.
	 */
	@Override
	public void GetProperties (com.ZalviVik.Base.STProperties TheSettings) throws Exception
		{
		super.GetProperties(TheSettings);
		// Only values that differ from the field defaults are written, so the defaults here must
		// match the field initializers. The sun keys are "Direction" and "Elevation", unlike the
		// JSON names.
		if (Type != WHICH.SLOPE)
			TheSettings.Add(STTopography.class, "Type", Type.name());
		if (SlopeUnits != SLOPE_UNITS.DEGREES)
			TheSettings.Add(STTopography.class, "SlopeUnits",  SlopeUnits.name());
		if (SunDirection != 315)
			TheSettings.Add(STTopography.class, "Direction", SunDirection);
		if (SunElevation != 45)
			TheSettings.Add(STTopography.class, "Elevation", SunElevation);
		if (ZFactor != 1)
			TheSettings.Add(STTopography.class, "ZFactor", ZFactor);
		}

	/** Called to get the properties of objects contained within this one.
	 * Adds the color ramp, if any, to the parent class's properties.
	 * @param TheLevel The indent level to start with
	 * @return The properties
	 */
	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception
		{
		String TheContent = "";
		TheContent = super.GetContainedObjectsProperties(TheLevel);
		if (TheColorRamp != null)
			{
			TheContent = TheColorRamp.WriteToSTX(STTopography.class, TheContent, TheLevel);
			}
		return(TheContent);
		}

	/** Read in the settings in this form
	 * @param TheSettings The settings object to read from
	 */
	@Override
	public void SetProperties(com.ZalviVik.Base.STProperties TheSettings) throws Exception
		{
		super.SetProperties(TheSettings);
		// valueOf throws IllegalArgumentException if the stored name is not an enum constant.
		Type = WHICH.valueOf(TheSettings.Get(STTopography.class, "Type", Type.name()));
		SlopeUnits = SLOPE_UNITS.valueOf(TheSettings.Get(STTopography.class, "SlopeUnits",  SlopeUnits.name()));
		SunDirection = TheSettings.Get(STTopography.class, "Direction", SunDirection);
		SunElevation = TheSettings.Get(STTopography.class, "Elevation", SunElevation);
		ZFactor = TheSettings.Get(STTopography.class, "ZFactor", ZFactor);
		}

	/** Called to set properties that are within objects contained by this object
	 * @param ContainedObjectClassName The name of the class of the contained object
	 * @param ContainerClassName The name of the container (e.g. STLayer)
	 * @param ObjectName The name of the object, as given starting the string
	 * @param TheString The string of the form, assumed to start at a "member variable (line)
	 * @param IndexStart The starting location in TheString
	 * @return The new comparison index, assumed to be moved forward on line by line basis
	 */
	@Override
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
		{
		// Only a color ramp contained directly by this class is handled here. Everything else goes
		// to the superclass.
		if (ContainerClassName.equals(STTopography.class.getSimpleName()))
			{
			if (ContainedObjectClassName.equals(com.ZalviVik.RasterTransform.STColorRamp.class.getSimpleName()))
				{
				TheColorRamp = new com.ZalviVik.RasterTransform.STColorRamp();
				IndexStart = TheColorRamp.LoadFromString(TheString, IndexStart);
				}
			}
		else
			IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
	
		return(IndexStart);
		}

	/** Add the settings panels for the topography tools
	 * @param TheDialog The dialog to add this panel to
	 * @throws Exception if there is a problem with the dialog
	 */
	@Override
	public void AddSettingsPanels(com.ZalviVik.Settings.STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings", new com.ZalviVik.RasterExtension.STTopographyPanel(), true);
		}

	@Override
	public int GetNumInputs()
		{
		return(1);
		}
	@Override
	public int GetNumOutputs()
		{
		return(1);
		}

	@Override
	public String GetDefaultOutputName(int Index)
		{
		String Name = "Topography";
		switch (Type)
			{
			case SLOPE:
				Name = "Slope";
				break;

			case ASPECT:
				Name = "Aspect";
				break;

			case EAST_WEST_ASPECT:
				Name = "East-West Aspect";
				break;

			case HILLSHADE:
				Name = "Hillshade";
				break;

			default:
				break;
			}
		return(Name);
		}

	@Override
	public void Process() throws Exception
		{
		STLayerRaster TheSourceLayer = (STLayerRaster)GetInput(0);
		STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
		STRaster TheRaster = TheSourceLayer.GetRaster();

		// Currently, we only handle floating point input
		if (TheRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT64 && TheRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT32)
			TheRaster = STDataType.ConvertToFloat(TheRaster);
		else if (TheRaster.GetDataType() == STRaster.DATA_TYPE.FLOAT64 && TheColorRamp != null)
			TheRaster = STDataType.ConvertToFloat(TheRaster);		// For hillshade with color ramp

		// The check happens after conversion, so it tests the raster actually processed.
		if (TheRaster.HasMask())
			throw new Exception("Sorry, the topography functions do not support masks.");

		switch (Type)
			{
			case SLOPE:
				TheRaster = FindSlope(TheRaster);
				break;

			case ASPECT:
				TheRaster = FindAspect(TheRaster, false);
				break;

			case EAST_WEST_ASPECT:
				TheRaster = FindAspect(TheRaster, true);
				break;

			case HILLSHADE:
				TheRaster = FindHillshade(TheRaster, SunElevation, SunDirection);
				break;

			default:
				break;
			}

		// The output is null only if Type matched no case, and then the output layer is left
		// unchanged.
		if (TheRaster != null)
			TheOutputLayer.SetRaster(TheRaster);
		}

	@Override
	public String GetMenuItemText()
		{
		return("Topography...");
		}

	/** The type of this transform
	 * @return The transform type
	 */
	@Override
	public STTransform.TYPE GetTransformType()
		{
		return(STTransform.TYPE.GENERAL);
		}

	/** Set which one of the tools to process
	 * @param New The new tool to process
	 */
	public final void SetType(WHICH New)
		{
		Type = New;
		}
	/** Which one of the tools to process
	 * @return The selected tool to process
	 */
	public final WHICH GetType()
		{
		return(Type);
		}

	/** Set which units: degrees or percent.
	 * @param New The new units
	 */
	public final void SetSlopeUnits(SLOPE_UNITS New)
		{
		SlopeUnits = New;
		}

	/** Get the slope units: degrees or percent
	 * @return The units for the slope
	 */
	public final SLOPE_UNITS GetSlopeUnits()
		{
		return(SlopeUnits);
		}

	/** Set the vertical exaggeration. Defaults to 1.
	 * @param New The new vertical exaggeration
	 */
	public final void SetZFactor(double New)
		{
		ZFactor = New;
		}
	/** get the vertical exaggeration. Defaults to 1.
	 * @return The value for vertical exaggeration
	 */
	public final double GetZFactor()
		{
		return(ZFactor);
		}

	/** Set the elevation of the sun for the hillshade
	 * @param New The new sun position
	 */
	public final void SetSunElevation(double New)
		{
		SunElevation = New;
		}
	/** Get the elevation of the sun for the hillshade
	 * @return The current position for the sun
	 */
	public final double GetSunElevation()
		{
		return(SunElevation);
		}

	/** Set the direction of the sun for the hillshade
	 * @param New The new sun direction
	 */
	public final void SetSunDirection(double New)
		{
		SunDirection = New;
		}

	/** Get the direction of the sun for the hillshade
	 * @return The direction of the sun
	 */
	public final double GetSunDirection()
		{
		return(SunDirection);
		}

	/** Set the color ramp so that we will render it into color
	 * @param New The color ramp to use. Set to Null to just have grey-scale
	 */
	public final void SetColorRamp(com.ZalviVik.RasterTransform.STColorRamp New)
		{
		TheColorRamp = New;
		}
	/** Get the color ramp. This can be null if we're not rendering in color
	 * @return The color ramp, or Null for none
	 */
	public final com.ZalviVik.RasterTransform.STColorRamp GetColorRamp()
		{
		return(TheColorRamp);
		}

	/** This finds the topographic slope of the cells surrounding a 3x3
	 * neighborhood (cell of interest plus its eight immediate neighbors).
	 * @param TheInput The input, must be in a projected coordinate system
	 * @param ZFactor The vertical exaggeration. 1 should work fine.
	 * @return The slope in Degrees
	 */
	@STScriptingFunction(ReturnName = "", Parameters = "TheInput,ZFactor")
	public static STRaster Slope(STRaster TheInput, double ZFactor) throws Exception
		{
		// The scripting helpers call the Find methods directly. They bypass Process, so its mask
		// check does not apply to them.
		STTopography TheProcess = new STTopography();
		TheProcess.SetType(WHICH.SLOPE);
		TheProcess.SetZFactor(ZFactor);
		return(TheProcess.FindSlope(TheInput));
		}

	/** This finds the aspect, in other words. the direction that the surface is facing. The output units
	 * are Degrees from North.
	 * @param TheInput The input, assumed to be projected coordinate system
	 * @param ZFactor The vertical exaggeration. 1 works fine
	 * @return The output in Degrees. 0 to about 360.
	 */
	@STScriptingFunction(ReturnName = "TheOutput", Parameters = "TheInput,ZFactor")
	public static STRaster Aspect(STRaster TheInput, double ZFactor) throws Exception
		{
		STTopography TheProcess = new STTopography();
		TheProcess.SetType(WHICH.ASPECT);
		TheProcess.SetZFactor(ZFactor);
		STRaster TheOutput = TheProcess.FindAspect(TheInput, false);
		// This runs after FindAspect has already finished, so it does not affect that run's
		// progress display.
		TheProcess.SetProgressDialogEnabled(false);
		return(TheOutput);
		}

	/** Find the aspect with east and west facing surfaces folded together. Values higher than 180
	 * are replaced by 360 minus the value.
	 * @param TheInput The input raster, must be in a projected coordinate system
	 * @param ZFactor The vertical exaggeration. 1 should work fine.
	 * @return The output in degrees from 0 to 180
	 */
	@STScriptingFunction(ReturnName = "TheOutput", Parameters = "TheInput,ZFactor")
	public static STRaster AspectEastWest(STRaster TheInput, double ZFactor) throws Exception
		{
		STTopography TheProcess = new STTopography();
		TheProcess.SetType(WHICH.EAST_WEST_ASPECT);
		TheProcess.SetZFactor(ZFactor);
		return(TheProcess.FindAspect(TheInput, true));
		}

	/** Render a hillshade effect. This can be used in conjuction with an otherwise-rendered image
	 * to provide 3d effect.
	 * @param TheInputRaster The input raster. Converted to float if not already in that format
	 * @param Elevation The elevation of the sun in degrees, 90 for perpendicular
	 * @param Direction The direction of the sun in degrees
	 * @param ZFactor The vertical exaggeration, start with 1. May need to be more or less to be realistic.
	 * @param TheColorRamp The color version of the hillshade. Provide Null for gray-scale
	 * @return The raster containing the hillshaded result, an RGB raster when a color ramp is given.
	 */
	@STScriptingFunction(ReturnName = "", Parameters = "TheInputRaster,Elevation,Direction,ZFactor,ZFactor,TheColorRamp")
	public static STRaster Hillshade (STRaster TheInputRaster, double Elevation, double Direction, double ZFactor,
		com.ZalviVik.RasterTransform.STColorRamp TheColorRamp) throws Exception
		{
		STTopography TheProcess = new STTopography();
		TheProcess.SetColorRamp(TheColorRamp);
		TheProcess.SetType(WHICH.HILLSHADE);
		TheProcess.SetSunElevation(Elevation);
		TheProcess.SetSunDirection(Direction);
		TheProcess.SetZFactor(ZFactor);
		TheProcess.SetProgressDialogEnabled(false);
		// Elevation and Direction are passed again as arguments, so the values set above only
		// matter for the saved properties.
		return(TheProcess.FindHillshade(TheInputRaster, Elevation, Direction));
		}
	}
