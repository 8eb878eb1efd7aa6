/*
 * Builds one response model per covariate raster, fits them to occurrence points, and combines
 * their outputs into a suitability raster on a shared grid. InitializeModels derives that grid and
 * creates a model for each input; Setup and SetModelType feed the occurrence points to a model;
 * FitModel fits every model. GetMap converts each used covariate to float32 on the grid, looks up
 * each pixel's model value and multiplies the values together. The result is kept as LastMap, so
 * GetROC and GetAICC only score correctly after GetMap has run. Models can be saved and restored
 * as JSON, or exported and imported as STX text.
 */
package com.ZalviVik.HEMI2;

import com.ZalviVik.Base.STAssociateIO;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STFactory;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Modeling.STAICC;
import com.ZalviVik.Modeling.STROC;
import com.ZalviVik.MonteCarlo.STMonteCarloHEMI;
import com.ZalviVik.MonteCarlo.STNoiseInjection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STCrop;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STStringUtil;
import com.ZalviVik.Utility.STXMLParser;

public class STHEMI2 extends STTransformRaster
{
	/**
	 * The string passed to each constant is what toString returns, so it is the text shown for the
	 * type; GetModelType maps a model instance back to one of these constants.
	 */
	public enum MODEL_TYPE {AUTOMATIC_BEZIER("Contrained on edges"), CATEGORICAL("Categorical"), FREE_BEZIER("Free (unfinished)");
		private String Name;
		MODEL_TYPE(String NewName)
		{
			Name = NewName;
		}
		public String toString()
		{
			return Name;
		}
	};
	public enum PROCESS_TASK {FIT_MODEL, GET_MAP, RUN_MODEL}
	/**
	 * Process acts on FIT_MODEL and GET_MAP. After a fit it switches the task to GET_MAP, so the
	 * next Process call produces the map.
	 */
	private PROCESS_TASK TheTask = PROCESS_TASK.RUN_MODEL;
	
	private STLayerPoint TheOccurrences = null;
	private STLayerRaster[] TheCovariateLayers = null;
	/**
	 * Holds the common grid's properties but no pixel data. InitializeModels builds it, and
	 * Get32BitCovariateRaster and GetMap resample and size everything to it.
	 */
	private STRaster TheRasterInfo = null;
	private STRaster BiasRaster = null;
	private STMonteCarloHEMI TheMonteCarloSettings = null;
	private STOnePredictorModel[] TheModels = null;
	/**
	 * Latest raster built by GetMap. GetROC and GetAICC score against it.
	 */
	private STRaster LastMap = null;
	
	private STCovariatesTab TheCovariatesPanel = null;
	
	/**
	 * Listeners to updates of the model.
	 */
	private STHEMIListener[] TheListeners = new STHEMIListener[10];
	
	/**
	 * Stores the listener in the first null slot.
	 */
	public void AddListener(STHEMIListener NewListener)
	{
		int Index;
		for (Index = 0; Index < TheListeners.length; Index++)
		{
			if (TheListeners[Index] == null)
				break;
		}
		TheListeners[Index] = NewListener;
	}
	
	/**
	 * Matches by reference, not equals, and clears the slot holding that listener.
	 */
	public void RemoveListener(STHEMIListener NewListener)
	{
		int Index;
		for (Index = 0; Index < TheListeners.length; Index++)
		{
			if (TheListeners[Index] == NewListener)
				break;
		}
		TheListeners[Index] = null;		
	}
	
	/**
	 * Allow the models to be initialized again the next time they're needed.
	 */
	private void ResetModels()
	{
		TheModels = null;
	}
	
	/**
	 * Builds the grid and models lazily. Models are created only for null slots, so models that
	 * already exist keep their fitted state unless the predictor count changes.
	 */
	private void InitializeModels() throws Exception
	{
		int NumPredictors = GetNumPredictors();
		// For example, with 3 stored models and 4 connected inputs, the whole array is dropped and
		// all 4 models are recreated.
		if ((TheModels != null) && (NumPredictors != TheModels.length))
			TheModels = null;
		if ((TheModels == null) || (TheRasterInfo == null) || (TheCovariateLayers == null))
		{
			if (TheModels == null)
				TheModels = new STOnePredictorModel[NumPredictors];
			STRaster[] TheCovariates = new STRaster[NumPredictors];
			TheCovariateLayers = new STLayerRaster[NumPredictors];
			for (int i = 0; i < NumPredictors; i++)
			{
				// The cast requires every input from 0 up to NumPredictors-1 to be a raster layer.
				STLayerRaster ThePredictorLayer = (STLayerRaster)GetInput(i);
				TheCovariateLayers[i] = ThePredictorLayer;
				TheCovariates[i] = ThePredictorLayer.GetRasterInfo();
			}
			
			// Crop all the covariates to the same extent.
			STBounds BoundsToCropTo = GetBoundsToUse(TheCovariateLayers, STTransform.BOUNDS.INTERSECTION);
			TheRasterInfo = new STRaster();
			// The first covariate supplies the grid's pixel type, data type and other properties;
			// the bounds and pixel size are then overridden below.
			TheRasterInfo.CopyPropertiesButNotData(TheCovariateLayers[0].GetRasterInfo());
			if (TheRasterInfo.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE)
			{
				// Don't allow palette.
				TheRasterInfo.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
			}
			TheRasterInfo.SetBounds(BoundsToCropTo);
			
			boolean PixelDimensionsMatch = true;
			int WidthInPixels = -1;
			int HeightInPixels = -1;
			for (int i = 0; i < TheCovariateLayers.length; i++)
			{
				if (TheCovariateLayers[i] != null)
				{
					if (TheCovariateLayers[i] instanceof STLayerRaster)
					{
						STRaster TheResult = TheCovariateLayers[i].GetRasterInfo();
						// -1 means no raster has been seen yet, so the first one sets both
						// dimensions.
						if (WidthInPixels == -1)
						{
							WidthInPixels = TheResult.GetWidthInPixels();
							HeightInPixels = TheResult.GetHeightInPixels();
						}
						else
						{
							if ((WidthInPixels != TheResult.GetWidthInPixels())
								|| (HeightInPixels != TheResult.GetHeightInPixels()))
							{			
								// The coarser raster is chosen by width alone, and its height is
								// taken with it so the pair stays consistent. For example,
								// 1000x800 followed by 500x400 gives 500x400.
								if (TheResult.GetWidthInPixels() < WidthInPixels)
								{
									// Use the lower resolution.
									WidthInPixels = TheResult.GetWidthInPixels();
									HeightInPixels = TheResult.GetHeightInPixels();
								}
								PixelDimensionsMatch = false;
							}
						}
					}
				}
			}
			TheRasterInfo.SetWidthInPixels(WidthInPixels);
			TheRasterInfo.SetHeightInPixels(HeightInPixels);
		}
		// A palette raster gets a categorical model and any other raster gets an automatic Bezier
		// model. A layer without a raster leaves its slot null.
		for (int Index = 0; Index < TheModels.length; Index++)
		{
			if ((Index < TheModels.length) && (TheModels[Index] == null))
			{
				STLayerRaster ThePredictorLayer = TheCovariateLayers[Index];
				STRaster ThePredictorRaster = ThePredictorLayer.GetRaster();
				if (ThePredictorRaster != null)
				{
					if (ThePredictorRaster.GetPixelType() == STRaster.PIXEL_TYPE.PALETTE)
						TheModels[Index] = new STOnePredictorCategoricalModel(this, Index);
					if (TheModels[Index] == null)
						TheModels[Index] = new STOnePredictorAutoBezierModel(this, Index);
				}
			}
		}
	}
	
	/**
	 * Returns the covariate as single-band gray float32, cropped to the common bounds and
	 * resampled to the common pixel size, so every covariate lines up pixel for pixel in GetMap.
	 */
	protected STRaster Get32BitCovariateRaster(int Index) throws Exception
	{
		STLayerRaster ThePredictorLayer = TheCovariateLayers[Index];
		STRaster TheRaster = ThePredictorLayer.GetRaster();
			TheRaster = (STRaster)TheRaster.clone();
		// Make sure the raster is gray scale and float32.
		if (TheRaster.GetPixelType() != STRaster.PIXEL_TYPE.GRAY)
			TheRaster.SetPixelType(STRaster.PIXEL_TYPE.GRAY);
		if (TheRaster.GetDataType() != STRaster.DATA_TYPE.FLOAT32)
			TheRaster = STDataType.ConvertToFloat(TheRaster);
		if (!TheRaster.GetBounds().equals(TheRasterInfo.GetBounds()))
		{
			TheRaster = STCrop.CropByRef(TheRaster, TheRasterInfo.GetBounds().GetXMin(),TheRasterInfo.GetBounds().GetYMax(),
					TheRasterInfo.GetBounds().GetWidth(),TheRasterInfo.GetBounds().GetHeight());
		}
		if ((TheRaster.GetWidthInPixels() != TheRasterInfo.GetWidthInPixels())
			|| (TheRaster.GetHeightInPixels() != TheRasterInfo.GetHeightInPixels()))
		{
			// Nearest-neighbour sampling does not interpolate, so category codes in categorical
			// covariates survive resampling. For example, a 1000x800 covariate on a 500x400 grid
			// is sampled down.
			TheRaster = STSample.Sample(TheRaster, TheRasterInfo.GetBounds(), TheRasterInfo.GetWidthInPixels(),
					TheRasterInfo.GetHeightInPixels(), STSample.METHOD.NEAREST);
		}
		return TheRaster;
	}
	
	/**
	 * Each model is copied and re-parented to the clone so that its callbacks reach the clone. If
	 * an exception occurs it is reported, and the method may return null.
	 */
	public Object clone()
	{
		STHEMI2 TheClone = null;
		try
		{
			TheClone = (STHEMI2)super.clone();
			
			int NumModels = TheModels.length;
			TheClone.TheModels = new STOnePredictorModel[NumModels];
			for (int i = 0; i < NumModels; i++)
			{
				// Goes through GetPredictorModel, which runs InitializeModels first.
				STOnePredictorModel TheModel = GetPredictorModel(i);
				TheClone.TheModels[i] = (STOnePredictorModel)TheModel.clone();
				TheClone.TheModels[i].SetParent(TheClone);
			}
		}
		catch (Exception e)
		{
			STReport.Error(e);
		}
		
		return TheClone;
	}
	
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STHEMI2");
		{
			// Null slots are skipped, so NumModels always equals the number of entries written to
			// the array.
			int NumStored = 0;
			for (int i = 0; i < TheModels.length; i++)
			{
				if (TheModels[i] != null)
					NumStored++;
			}
			TheWriter.Write("NumModels", NumStored);
			TheWriter.OpenArray("TheModels");
			{
				for (int i = 0; i < TheModels.length; i++)
				{
					if (TheModels[i] != null)
						TheWriter.WriteObject(null, TheModels[i]);
				}
			}
			TheWriter.CloseArray();
		}
		TheWriter.CloseObject();
	}
	
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STHEMI2");
		if (MyNode != null)
		{
			// The array is sized from the stored count, which matches the number of array entries
			// that WriteProperties wrote.
			int NumModels = MyNode.Get("NumModels", 0);
			TheModels = new STOnePredictorModel[NumModels];
			
			// The models array is written inside the STHEMI2 object.
			STJSONReaderNode TheAreasArray = MyNode.GetChildNode("TheModels");
			LoadingModelIndex = 0;
			for (int i = 0; i < NumModels; i++)
			{
				STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);

				STJSONReaderNode TheSTBaseNode = TheArrayEntry.GetChildNode("STBase");
				String ContentClassName = TheSTBaseNode.Get("ClassName", "");
				
				// Reflection needs each model class to have a public constructor taking (STHEMI2,
				// int).
				TheModels[i] = (STOnePredictorModel)STFactory.GetClass(ContentClassName).getConstructor(STHEMI2.class, int.class).newInstance(this, i);
				
				MODEL_TYPE TheType = MODEL_TYPE.AUTOMATIC_BEZIER;
				if (TheModels[i] instanceof STOnePredictorBezierModel)
				{
					TheType = MODEL_TYPE.FREE_BEZIER;
				}
				else if (TheModels[i] instanceof STOnePredictorAutoBezierModel)
				{
					TheType = MODEL_TYPE.AUTOMATIC_BEZIER;
				}
				else if (TheModels[i] instanceof STOnePredictorCategoricalModel)
				{
					TheType = MODEL_TYPE.CATEGORICAL;
				}
				// LoadingModelIndex is reset before this loop and steps through the models in
				// stored order.
				SetModelType(LoadingModelIndex, TheType);
				TheModels[LoadingModelIndex].ReadProperties(TheArrayEntry);
				LoadingModelIndex++;
			}
		}
	}
	
	public void GetProperties(STProperties TheProperties) throws Exception
	{
		super.GetProperties(TheProperties);
		// SetProperties later compares against this count.
		TheProperties.Add(STHEMI2.class, "NumModels", TheModels.length);
	}
	
	public String GetContainedObjectsProperties(int TheLevel) throws Exception
	{
		String TheString = "";
		for (int i = 0; i < TheModels.length; i++)
		{
			// Each model appends its STX text to the string so far at the given nesting level.
			TheString = TheModels[i].WriteToSTX(STHEMI2.class, TheString, TheLevel);
		}
		return TheString;
	}
	
	public void SetProperties(STProperties TheProperties) throws Exception
	{
		super.SetProperties(TheProperties);
		int NumModels = TheProperties.Get(STHEMI2.class, "NumModels", 0);
		if (NumModels != TheModels.length)
		{
			// An import must supply exactly as many models as there are predictors.
			throw new Exception("Sorry, cannot change the number of predictors on Import");
		}
		// Restarts the cursor, so the following SetContainedObjectProperties calls fill models
		// from slot 0 in order.
		LoadingModelIndex = 0;
	}
	
	/**
	 * Cursor into TheModels that is shared by ReadProperties and SetContainedObjectProperties
	 * during loading.
	 */
	private int LoadingModelIndex = 0;
	/**
	 * Called once per contained object during STX import. Only objects whose container is STHEMI2
	 * are loaded. An unrecognised class name defaults to an automatic Bezier model. Returns the
	 * parse position after the object.
	 */
	public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex) throws Exception
	{
		if (ContainerClassName.equals(STHEMI2.class.getSimpleName()))
		{
			MODEL_TYPE TheType = MODEL_TYPE.AUTOMATIC_BEZIER;
			if (ContainedObjectClassName.equals(STOnePredictorBezierModel.class.getSimpleName()))
			{
				TheType = MODEL_TYPE.FREE_BEZIER;
			}
			else if (ContainedObjectClassName.equals(STOnePredictorAutoBezierModel.class.getSimpleName()))
			{
				TheType = MODEL_TYPE.AUTOMATIC_BEZIER;
			}
			else if (ContainedObjectClassName.equals(STOnePredictorCategoricalModel.class.getSimpleName()))
			{
				TheType = MODEL_TYPE.CATEGORICAL;
			}
			SetModelType(LoadingModelIndex, TheType);
			StartIndex = TheModels[LoadingModelIndex].LoadFromString(TheString, StartIndex);
			LoadingModelIndex++;
		}
		return StartIndex;
	}
	
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		TheCovariatesPanel = new STCovariatesTab();
		TheDialog.AddTabPanel("Model", TheCovariatesPanel, false);
	}
	
	public String GetMenuItemText()
	{
		return "HEMI 2...";
	}
	
	public int GetNumInputs()
	{
		// Caps the number of predictors that GetNumPredictors can count.
		return 30;
	}
	
	public Class[] GetInputClasses(int Index) throws Exception
	{
		Class[] TheResult = null;
		TheResult = new Class[] {STLayerRaster.class};
		return TheResult;
	}
	
	public int GetNumOutputs()
	{
		return 0;
	}
	
	public void Process() throws Exception
	{
		try
		{
			switch (TheTask)
			{
			case FIT_MODEL:
				FitModel();
				if (TheCovariatesPanel != null)
					TheCovariatesPanel.repaint();
				SetTask(PROCESS_TASK.GET_MAP);
				break;
	
			case GET_MAP:
				// Record the suitability map to the output.
				STLayerRaster TheOutputLayer = (STLayerRaster)GetOutput(0);
	            STRaster TheRaster = GetMap(-1);
				TheOutputLayer.SetRaster(TheRaster);
				if (TheCovariatesPanel != null)
					TheCovariatesPanel.repaint();
				break;
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// Ends the progress display whether the task succeeded or threw.
			EndProgress();
		}
	}
	
	public STTransform.TYPE GetTransformType()
	{
		return STTransform.TYPE.STATISTICS;
	}

	public STHEMI2() throws Exception
	{
		SetName("HEMI 2");
	}
	
	public void SetTask(PROCESS_TASK NewTask)
	{
		TheTask = NewTask;
	}
	
	public void SetOccurrences(STLayerPoint NewOccurrences)
	{
		TheOccurrences = NewOccurrences;
	}

	public STLayerPoint GetOccurrences()
	{
		return TheOccurrences;
	}
	
	public int GetNumPredictors() throws Exception
	{
		// Counts consecutive connected inputs from 0 and stops at the first gap. For example,
		// inputs 0, 1 and 3 connected gives 2.
		int NumPredictors = 0;
		int MaxPredictors = GetNumInputs();
		while ((NumPredictors < MaxPredictors) &&
					(GetInput(NumPredictors) != null))
			NumPredictors++;
		return NumPredictors;
	}
	
	public STOnePredictorModel GetPredictorModel(int Index) throws Exception
	{
		STOnePredictorModel Result = null;
		// Triggers lazy initialisation. Returns null for an index past the end.
		InitializeModels();
		if (Index < TheModels.length)
			Result = TheModels[Index];
		return Result;
	}
	
	public void SetBiasRaster(STRaster NewBiasRaster)
	{
		BiasRaster = NewBiasRaster;
	}
	
	public STRaster GetBiasRaster()
	{
		return BiasRaster;
	}
	
	/**
	 * Sums the parameter counts only over models marked for use. GetAICC uses this sum.
	 */
	public int GetNumParameters()
	{
		int NumParameters = 0;
		int NumCorvariates = TheModels.length;
		for (int i = 0; i < NumCorvariates; i++)
		{
			if (TheModels[i].GetUseInModel())
				NumParameters += TheModels[i].GetNumParameters();
		}
		return NumParameters;
	}
	
	private int GetModelIndexFromModel(STOnePredictorModel TheModel)
	{
		// Compares by reference. If the model is absent, -1 is returned.
		int Index = -1;
		for (int i = 0; i < TheModels.length; i++)
		{
			if (TheModels[i] == TheModel)
			{
				Index = i;
			}
		}
		return Index;
	}
	
	protected void ModelChanged(STOnePredictorModel TheModel) throws Exception
	{
	}
	
	/**
	 * The free Bezier type is tested first. Any other class that is not categorical, including the
	 * base model, is reported as AUTOMATIC_BEZIER.
	 */
	public MODEL_TYPE GetModelType(int Index)
	{
		MODEL_TYPE TheModelType = MODEL_TYPE.AUTOMATIC_BEZIER;
		STOnePredictorModel TheModel = TheModels[Index];
		if (TheModel instanceof STOnePredictorBezierModel)
			TheModelType = MODEL_TYPE.FREE_BEZIER;
		else if (TheModel instanceof STOnePredictorCategoricalModel)
			TheModelType = MODEL_TYPE.CATEGORICAL;
		return TheModelType;
	}
	
	/**
	 * Replaces the model in the slot, so fitted state is lost. The UI panel is kept, and the new
	 * model is set up from the occurrence points with no bias raster, unlike Setup, which passes
	 * BiasRaster.
	 */
	public void SetModelType(int Index, MODEL_TYPE NewModelType) throws Exception
	{
		STOnePredictorModelItem Temp = TheModels[Index].GetPanel();
		switch (NewModelType)
		{
			case AUTOMATIC_BEZIER:
				TheModels[Index] = new STOnePredictorAutoBezierModel(this, Index);
				break;
			case CATEGORICAL:
				TheModels[Index] = new STOnePredictorCategoricalModel(this, Index);
				break;
			case FREE_BEZIER:
				TheModels[Index] = new STOnePredictorBezierModel(this, Index);
				break;
			default:
				TheModels[Index] = new STOnePredictorModel(this, Index);
				break;
		}
		TheModels[Index].SetPanel(Temp);
		TheModels[Index].SetupModel(TheOccurrences.GetXs(), TheOccurrences.GetYs(), null);
	}
	
	/**
	 * Null Xs or Ys each fall back to the occurrence coordinates independently. A non-null
	 * covariate replaces the layer in that slot before the model is set up.
	 */
	public void Setup(int Index, double[] Xs, double[] Ys, STLayerRaster NewCovariate) throws Exception
	{
		if (Xs == null)
			Xs = TheOccurrences.GetXs();
		if (Ys == null)
			Ys = TheOccurrences.GetYs();
		InitializeModels();
		if (NewCovariate != null)
			TheCovariateLayers[Index] = NewCovariate;
		TheModels[Index].SetupModel(Xs, Ys, BiasRaster);
	}

	/**
	 * Does nothing when the models have not been initialised. Progress is reported as i out of the
	 * model count before each fit.
	 */
	public void FitModel() throws Exception
	{
		if (TheModels != null)
		{
			try
			{
				StartProgress("Fitting the model", "");
				
				for (int i = 0; i < TheModels.length; i++)
				{
					UpdateProgress("Fitting model "+(i+1)+" of "+TheModels.length, 0, TheModels.length, i);
					TheModels[i].FitModel();
				}
			}
			finally
			{
				EndProgress();
			}
		}
	}
	
	/**
	 * The noise arrays are indexed in parallel with the models. A null array means no noise is
	 * applied on that axis.
	 */
	public void InjectNoiseToControlPoints(STNoiseInjection[] XSensitivityTestings, STNoiseInjection[] YSensitivityTestings) throws Exception
	{
		if (TheModels != null)
		{
			for (int i = 0; i < TheModels.length; i++)
			{
				STNoiseInjection XSensitivityTesting = null;
				if (XSensitivityTestings != null)
					XSensitivityTesting = XSensitivityTestings[i];
				STNoiseInjection YSensitivityTesting = null;
				if (YSensitivityTestings != null)
					YSensitivityTesting = YSensitivityTestings[i];
				TheModels[i].InjectNoiseToControlPoints(XSensitivityTesting, YSensitivityTesting);
			}
		}
	}
	
	/**
	 * Rows for models that are not in use stay null, and the two-argument GetMap skips those
	 * covariates.
	 */
	public STRaster GetMap(int OutputWidthInPixels) throws Exception
	{
		int NumCovariates = TheModels.length;
		double[][] ModelYs = new double[NumCovariates][];
		for (int i = 0; i < NumCovariates; i++)
		{
			if (TheModels[i].GetUseInModel())
				ModelYs[i] = TheModels[i].GetModelYs();
		}
		return GetMap(OutputWidthInPixels, ModelYs);
	}

	/**
	 * <p>This routine gets the predictor model raster assuming that the predictors are independent.</p>
	 */
	public STRaster GetMap(int OutputWidthInPixels, double[][] ModelYs) throws Exception
	{
		// Builds the map by treating the predictors as independent and multiplying their model
		// outputs per pixel.
		STRaster Result = null;
		
		// Find the first predictor that is used in the model.
		int NumCovariates = TheModels.length;
		int FirstPredictor = -1;
		for (int i = 0; i < NumCovariates; i++)
		{
			if (TheModels[i].GetUseInModel() && (FirstPredictor == -1))
				FirstPredictor = i;
		}
		
		// Make sure there is at least one predictor in the model.
		if (FirstPredictor == -1)
			throw new Exception("Sorry, there must be at least one predictor in the model");

		// The output has the common grid's size, which Get32BitCovariateRaster also resamples each
		// covariate to.
		int WidthInPixels = TheRasterInfo.GetWidthInPixels();
		int HeightInPixels = TheRasterInfo.GetHeightInPixels();
			
		float[][] TheResult = new float[HeightInPixels][WidthInPixels];
		byte[][] TheResultMask = new byte[HeightInPixels][WidthInPixels];
		
		for (int CovariateIndex = 0; CovariateIndex < NumCovariates; CovariateIndex++)
		{
			if (TheModels[CovariateIndex].GetUseInModel())
			{
				MODEL_TYPE TheModelType = GetModelType(CovariateIndex);
				
				STRaster TheCovariate = Get32BitCovariateRaster(CovariateIndex);
				// Band 0's minimum and maximum set the normalisation range of the continuous
				// models.
				double[][] Temp = TheCovariate.GetMinMaxes();
				double PredictorValue_Min = Temp[0][0];
				double PredictorValue_Max = Temp[0][1];
				double PredictorValue_Range = (PredictorValue_Max - PredictorValue_Min);
				float[][] TheMatrix = TheCovariate.GetMatrixOfFloats();
				byte[][] TheMask = TheCovariate.GetMaskMatrix();
					
				for (int y = 0; y < HeightInPixels; y++)
				{
					for (int x = 0; x < WidthInPixels; x++)
					{
						double Value = 0.0;
						if (TheModels[CovariateIndex].GetUseInModel())
						{
							if ((TheMask == null) || (TheMask[y][x] != 0))
							{
								double CovariatePixelValue = TheMatrix[y][x];
								
								// Get the value from the model.
								double ModelValue = 0.0;
								if (TheModelType != MODEL_TYPE.CATEGORICAL)
								{
									// Find the equivelent interval/index into the list of model outputs.
									double NewIntervalValue = (CovariatePixelValue - PredictorValue_Min) / PredictorValue_Range;
									int Index = Math.round((float)(NewIntervalValue * 256.0));
									if (Index < 0)
										Index = 0;
									if (Index > 255)
										Index = 255;
									// Get the model Y at the index.
									if (ModelYs != null)
										ModelValue = ModelYs[CovariateIndex][Index];
								}
								else
								{
									// The pixel value is the category index; negative values are skipped.
									if (CovariatePixelValue >= 0)
									{
										// For categorical models the pixel value itself is the
										// index, and a fractional value is truncated by the int
										// cast.
										ModelValue = CovariatePixelValue;
										if (ModelYs != null)
											ModelValue = ModelYs[CovariateIndex][(int)CovariatePixelValue];
									}
								}
	
								// Combine the models as multiplication of the values only if there are multiple models.
								Value = (double)TheResult[y][x];
								// A zero mask means no covariate has written this pixel yet, so
								// the first model value is stored as it is and later ones multiply
								// it. For example, 0.8 then 0.5 gives 0.4.
								if (TheResultMask[y][x] == 0)
									Value = ModelValue;
								else
									Value *= ModelValue;
								
								TheResult[y][x] = (float)Value;
								// Any nonzero mask marks the pixel as valid. Pixels masked out in
								// every used covariate stay 0 in both arrays.
								TheResultMask[y][x] = (byte)-1;
							}
						}
					}
				}
			}
		}

		Result = new STRaster();
		Result.CopyPropertiesButNotData(TheRasterInfo);
		// The output is always float32, even though it copies the grid's properties, which can
		// come from another data type.
		Result.SetDataType(STRaster.DATA_TYPE.FLOAT32);
		Result.SetMatrixOfFloats(TheResult);
		Result.SetMaskMatrix(TheResultMask);
		
		// Listeners are notified only after LastMap is updated, so they can read or score the new
		// map.
		LastMap = Result;
		if (TheListeners != null)
		{
			for (int i = 0; i < TheListeners.length; i++)
			{
				if (TheListeners[i] != null)
					TheListeners[i].MapChanged();
			}
		}
		
		return Result;
	}
	
	public STROC GetROC(double[] Xs, double[] Ys) throws Exception
	{
		// Scores how well LastMap separates the given points. Null Xs makes both coordinate arrays
		// come from the occurrences.
		STROC TheROC = new STROC();
		if (Xs == null)
		{	
			Xs = TheOccurrences.GetXs();
			Ys = TheOccurrences.GetYs();
		}
		TheROC.Find(Xs, Ys, LastMap);
		return TheROC;
	}
		
	public STAICC GetAICC(double[] Xs, double[] Ys) throws Exception
	{
		// Counts only models in use, matching the covariates that GetMap multiplied.
		int NumParameters = GetNumParameters();
		if (Xs == null)
		{
			Xs = TheOccurrences.GetXs();
			Ys = TheOccurrences.GetYs();
		}
		STAICC TheAICC = new STAICC();
		TheAICC.SetNumParameters(NumParameters);
		TheAICC.AICC(Xs, Ys, LastMap);
		return TheAICC;
	}
	
	public STMonteCarloHEMI GetMonteCarlo()
	{
		return TheMonteCarloSettings;
	}
	
	public void SetMonteCarlo(STMonteCarloHEMI NewMonteCarlo)
	{
		TheMonteCarloSettings = NewMonteCarlo;
	}
	
	public void ExportModels() throws Exception
	{
		// Nothing happens if the user cancels the file chooser.
		String FilePath = STFileChooser.GetSTXFilePath(null, STIO.MODE.SAVE, null);
		if (FilePath != null)
		{
			String TheOutput = "<?xml version='1.0'?>"+STStringUtil.GetNewLine();
			// Writes each model as STX at level 1 after an XML header, with the writes bracketed
			// by StartSave and EndSave.
			STAssociateIO.StartSave();
			for (int i = 0; i < TheModels.length; i++)
			{
				TheOutput = TheModels[i].WriteToSTX(STHEMI2.class, TheOutput, 1);
			}
			STAssociateIO.EndSave();
			STFileText.SaveString(FilePath, TheOutput);
		}
	}
	
	public void ImportModels() throws Exception
	{
		String FilePath = STFileChooser.GetSTXFilePath(null, STIO.MODE.LOAD, null);
		if (FilePath != null)
		{
			String TheString = STFileText.LoadString(FilePath, STFileText.CHARSET.ASCII);
			// Skips the leading tag, which the export writes as the XML header.
			int StartIndex = STXMLParser.SkipFirstTag(TheString);
			STAssociateIO.StartLoad();
			// Models are read back in slot order, so the file is expected to hold one model per
			// slot in the same order it was exported. ModelChanged runs after each load.
			for (int i = 0; i < TheModels.length; i++)
			{
				StartIndex = TheModels[i].LoadFromString(TheString, StartIndex);
				TheModels[i].ModelChanged();
			}
			STAssociateIO.EndLoad();
		}
	}
	
	/**
	 * Implementations are added with AddListener and told when GetMap builds a new map.
	 */
	public interface STHEMIListener
	{
		/*
		 * Called each time GetMap creates a new map.
		 */
		public void MapChanged() throws Exception;
	}	
}
