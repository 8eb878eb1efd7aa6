/*
 * Fits a regression between an attribute of occurrence points and up to nine raster predictors by
 * writing an R script and running it with an external Rscript program. Process packs the raster
 * inputs, writes Samples.csv and Predictors.csv to the temp folder, then RunR generates Script.R
 * and blocks until R exits. The script writes console text to echo.txt, selected linear-model
 * summary entries to out.txt, a plot to Graphic.png and, for the linear and GLM types, predictions
 * to PredictedOutput.csv. ProcessEnd reads those files back into a dialog, so it depends on RunR
 * having finished. The settings panels and RunR share the type, response index and executable path
 * fields.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STInputListControl;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Settings.STTextPaneControl;
import com.ZalviVik.Table.STTable;

public class STRModel extends STRegressionModel
	{
	/**
	 * Chooses the R fitting call in RunR: lm for LINEAR, glm for GLM, and gam from the mgcv
	 * package for GAM.
	 */
	private enum TYPE {LINEAR,GLM,GAM};
	/**
	 * GetSettingsFromUI reads controls that SetSettingsToUI creates, so SetSettingsToUI must run
	 * first or the control fields are still null.
	 */
	private class SettingsPanel extends STProcessPanel
		{
		private STBrowseControl RPathControl=null;
		private STComboBoxControl TypeControl=null;
		public void SetSettingsToUI () throws Exception
			{
			RPathControl=AddBrowseControl("RScript.exe path:",RScriptExecutable,STIO.MODE.LOAD);
			TypeControl=AddComboBoxControl("Type:",TYPE.values(),TheType);
			UpdateBounds();
			}
		public void GetSettingsFromUI () throws Exception
			{
			RScriptExecutable=RPathControl.GetText();
			TheType=(TYPE)TypeControl.GetSelectedItem();
			}
		}
	private class LayersPanel extends STControlPanel
		{
		private STInputControl TheInputBox1=null;
		private STInputListControl TheInputBox2=null;
		private STTableColumnControl TheResponseControl=null;
		public void SetSettingsToUI () throws Exception
			{
			TheInputBox1=AddInputControl("Occurences:",0);
			// The column control is given TheInputBox1, the occurrence-layer input, along with the
			// current response index.
			TheResponseControl=AddTableColumnControl("Attribute for Response",null,ResponseVariableAttributeIndex,TheInputBox1);
			TheInputBox2=AddInputListControl("Predictors:",1);
			UpdateBounds();
			}
		public void GetSettingsFromUI () throws Exception
			{
			// Slot 0 takes the point layer and slot 1 onward the predictor list, matching
			// GetInputClasses.
			SetInput(0,TheInputBox1);
			ResponseVariableAttributeIndex=TheResponseControl.GetSelectedIndex();
			SetInput(1,TheInputBox2);
			}
		}
	private class ResultsPanel extends STProcessPanel
		{
		/**
		 * Shows echo.txt followed by out.txt, both written by the script that RunR generates, so
		 * the text reflects the most recent run.
		 */
		public void SetSettingsToUI () throws Exception
			{
			String TempFolder=STPreferences.GetTempFolder();
			String TheMessage=STFileText.LoadString(TempFolder+"/echo.txt");
			TheMessage=TheMessage+STFileText.LoadString(TempFolder+"/out.txt");
			AddTextPaneControl(STTextPaneControl.STYLE.CONTENT,TheMessage,300);
			UpdateBounds();
			}
		}
	private class ResultGraphicPanel extends STProcessPanel
		{
		public void SetSettingsToUI () throws Exception
			{
			// Graphic.png comes from the png device that the generated script opens and closes.
			STRaster TheRaster=new STRaster();

			String TempFolder=STPreferences.GetTempFolder();
			STFileManager.LoadFromFile(TempFolder+"/Graphic.png",TheRaster);

			AddRasterControl("Model:",TheRaster,400);
			UpdateBounds();
			}
		}
	/**
	 * Builds the script one line at a time; the caller must keep the returned string because Java
	 * strings are immutable.
	 */
	private String AppendContent (String FileContents,String TheContent)
		{
		FileContents=FileContents+TheContent+"\n";
		return FileContents;
		}
	private String AppendOutput (String FileContents,String FilePath,String Entry)
		{
		// the first capture overwrites the output file, later ones append to it
		String AppendFlag="FALSE";
		// The test searches the script built so far. For LINEAR, "residuals" is written with
		// append=FALSE and the seven later entries with append=TRUE.
		if (FileContents.contains("capture.output("))
			AppendFlag="TRUE";
		// x is the summary object the script assigns, so Entry must name one of its components.
		FileContents=AppendContent(FileContents,"out<-capture.output(x[\""+Entry+"\"])");
		FileContents=AppendContent(FileContents,"cat(out,file=\""+FilePath+"\",sep=\"\\n\",append="+AppendFlag+")");
		return FileContents;
		}
	/**
	 * Requires Samples.csv and Predictors.csv in the temp folder before it runs, because the
	 * script reads both by fixed paths.
	 */
	private void RunR () throws Exception
		{
		String FileContents="";
		String TempFolder=STPreferences.GetTempFolder();
		String OutputFilePath=TempFolder+"/out.txt";
		String EchoFilePath=TempFolder+"/echo.txt";
		// Everything R prints until sink(NULL) goes to echo.txt. This includes the summary and AIC
		// output of the GAM and GLM branches.
		FileContents=AppendContent(FileContents,"sink(file=\""+EchoFilePath+"\") # send the console output to a text file");
		FileContents=AppendContent(FileContents,"SampleData = read.table(\""+TempFolder+"/Samples.csv\",sep = \",\",header=TRUE)");
		// Rows with a missing value in any column are dropped before fitting.
		FileContents=AppendContent(FileContents,"SampleData=na.omit(SampleData)");

		switch (TheType)
			{
			case LINEAR:
				// The formula names fixed columns, R for the response and B0 for the predictor, so
				// Samples.csv must contain both headings.
				FileContents=AppendContent(FileContents,"model=lm(R~B0,data=SampleData)");
				FileContents=AppendContent(FileContents,"x=summary(model)");
				FileContents=AppendOutput(FileContents,OutputFilePath,"residuals");
				FileContents=AppendOutput(FileContents,OutputFilePath,"coefficients");
				FileContents=AppendOutput(FileContents,OutputFilePath,"sigma");
				FileContents=AppendOutput(FileContents,OutputFilePath,"df");
				FileContents=AppendOutput(FileContents,OutputFilePath,"r.squared");
				FileContents=AppendOutput(FileContents,OutputFilePath,"adj.r.squared");
				FileContents=AppendOutput(FileContents,OutputFilePath,"fstatistic");
				FileContents=AppendOutput(FileContents,OutputFilePath,"cov.unscaled");
				break;
			case GAM:
				FileContents=AppendContent(FileContents,"library(mgcv)");
				FileContents=AppendContent(FileContents,"model=gam(R~s(B0),data=SampleData,family=gaussian())");
				// GAM and GLM print their results instead of capturing them, so for these types
				// out.txt is never written by the script.
				FileContents=AppendContent(FileContents,"summary(model)");
				FileContents=AppendContent(FileContents,"AIC(model)");
				break;
			case GLM:
				FileContents=AppendContent(FileContents,"model=glm(R~B0,data=SampleData,family=gaussian())");
				FileContents=AppendContent(FileContents,"summary(model)");
				FileContents=AppendContent(FileContents,"AIC(model)");
				break;
			default:
			}
		FileContents=AppendContent(FileContents,"sink(NULL)");
		String GraphicFilePath=TempFolder+"/Graphic.png";
		// XLabel always stays the placeholder; only YLabel is replaced by the heading of the
		// chosen response column.
		String XLabel="X Label";
		String YLabel="Y Label";
		// An index of -1 keeps the placeholder Y label and skips the lookup of the point layer in
		// slot 0.
		if (ResponseVariableAttributeIndex!=-1)
			{
			STLayerPoint TheInputLayer=(STLayerPoint)GetInput(0);
			STTable TheTable=TheInputLayer.GetTable();
			YLabel=TheTable.GetHeading(ResponseVariableAttributeIndex);
			if (YLabel!=null)
				YLabel=YLabel.replace("\\","\\\\").replace("\"","\\\"");	// keep the heading inside the R string literal
			}
		FileContents=AppendContent(FileContents,"");
		FileContents=AppendContent(FileContents,"# plotting");
		// Plots go to this file until dev.off closes the device; the PNG is finished only at that
		// point.
		FileContents=AppendContent(FileContents,"png(filename=\""+GraphicFilePath+"\")");
		switch (TheType)
			{
			case GLM:
			case LINEAR:
				FileContents=AppendContent(FileContents,"plot(SampleData$R~SampleData$B0,xlab=\""+XLabel+"\",ylab=\""+YLabel+"\")");
				FileContents=AppendContent(FileContents,"abline(model,col=\"red\") # add the regression line");
				break;
			case GAM:
				// The GAM branch plots the smooth terms on one page with shading; abline is used
				// only for the straight-line models.
				FileContents=AppendContent(FileContents,"plot(model, pages=1, scale=F, shade=T)");
				break;
			}
		FileContents=AppendContent(FileContents,"dev.off()");
		FileContents=AppendContent(FileContents,"");
		FileContents=AppendContent(FileContents,"# prediction");
		switch (TheType)
			{
			case GLM:
			case LINEAR:
				// Only the linear and GLM types write PredictedOutput.csv; it keeps the X and Y columns of
				// Predictors.csv beside each prediction.
				FileContents=AppendContent(FileContents,"PredictorData = read.table(\""+TempFolder+"/Predictors.csv\",sep = \",\",header=TRUE)");
				// predict needs a B0 column in Predictors.csv, because the fitted formula refers
				// to it.
				FileContents=AppendContent(FileContents,"ThePrediction=predict(model,newdata=PredictorData)");
				FileContents=AppendContent(FileContents,"X=PredictorData$X");
				FileContents=AppendContent(FileContents,"Y=PredictorData$Y");
				FileContents=AppendContent(FileContents,"TheDataFrame2 = data.frame(X,Y, ThePrediction)");
				FileContents=AppendContent(FileContents,"write.csv(TheDataFrame2, \""+TempFolder+"/PredictedOutput.csv\")  # Save the prediction to a new file");
				break;
			}	
		
		String ScriptFilePath=STPreferences.GetTempFolder()+"/Script.R";
		STFileText.SaveString(ScriptFilePath,FileContents);
		// The executable path is quoted because the default path contains spaces; the script path
		// is quoted as well.
		String Temp="\""+RScriptExecutable+"\" \""+ScriptFilePath+"\"";
		final Runtime TheRunTime=Runtime.getRuntime();
		final Process TheProcess=TheRunTime.exec(Temp);
		// Command.bat records the exact command line in the temp folder beside the script.
		STFileText.SaveString(STPreferences.GetTempFolder()+"/Command.bat",Temp);
		// Blocks until Rscript exits, so the output files exist before Process returns and
		// ProcessEnd reads them.
		TheProcess.waitFor();
		}
	public STBase.PHASE GetPhase ()
		{
		return STBase.PHASE.DEVELOPMENT;
		}
	/**
	 * Only an empty STRModel object follows the superclass properties, and ReadProperties just
	 * fetches that node. The type, executable path and response index are not stored.
	 */
	public void WriteProperties (STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STRModel");
		TheWriter.CloseObject();
		}

	public void ReadProperties (STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);
		ParentNode.GetChildNode("STRModel");
		}
	public void GetProperties (STProperties TheProperties) throws Exception
		{
		super.GetProperties(TheProperties);
		}
	public void SetProperties (STProperties TheProperties) throws Exception
		{
		super.SetProperties(TheProperties);
		}
	public void AddSettingsPanels (STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		// Layers is added before Settings, after any tabs from the superclass.
		TheDialog.AddTabPanel("Layers",new LayersPanel(),true);
		TheDialog.AddTabPanel("Settings", new SettingsPanel(),false);
		}
	public String GetMenuItemText ()
		{
		return "R Regression Models...";
		}
	public int GetNumInputs ()
		{
		// Slot 0 holds the point layer and slots 1 to 9 hold rasters, as GetInputClasses gives.
		return 10;
		}
	public Class[] GetInputClasses (int Index) throws Exception
		{
		Class[] Result=null;
		if (Index==0)
			Result=new Class[]{STLayerPoint.class};
		else
			Result=new Class[]{STLayerRaster.class};
		return Result;
		}

	public int GetNumOutputs ()
		{
		return 1;
		}
	public String GetDefaultOutputName (int Index) throws Exception
		{
		// With GetNumOutputs returning 1, only index 0 is asked for, which gives "Mean Raster".
		// Indexes above 3 fall through to "Prediction".
		String Result="Prediction";
		switch (Index)
			{
			case 0:
				Result="Mean Raster";
				break;
			case 1:
				Result="Minimum Raster";
				break;
			case 2:
				Result="Maximum Raster";
				break;
			case 3:
				Result="Std Dev Raster";
				break;
			}
		return Result;
		}
	public void Process () throws Exception
		{
		STLayerPoint TheInputLayer=(STLayerPoint)GetInput(0);
		STTable TheTable=TheInputLayer.GetTable();
		STLayerRaster TheOutputLayer=(STLayerRaster)GetOutput(0);
		StartProgress("Running R","");
		String TempFolder=STPreferences.GetTempFolder();
		try
			{
			int NumInputs=GetNumInputs();
			if (NumInputs<=1)
				throw new Exception("Sorry, you'll need to add at least one raster predictor variable");
			// Empty input slots are skipped, so the rasters are packed to the front. With slots 1
			// and 3 set and slot 2 empty, TheRasters[0] and [1] are filled and NumRasters is 2.
			STRaster[] TheRasters=new STRaster[NumInputs];
			String[] TheRasterNames=new String[NumInputs];
			int NumRasters=0;
			for (int i=0;i<NumInputs-1;i++)
				{
				STLayerRaster TheRasterLayer=(STLayerRaster)GetInput(i+1);
				if (TheRasterLayer!=null)
					{
					String Semp=TheRasterLayer.GetName();
					Semp=Semp.replace(" ","_");
					TheRasterNames[NumRasters]=Semp;
					TheRasters[NumRasters]=TheRasterLayer.GetRaster();
					NumRasters++;
					}
				}
			// Writes the sample table that the script reads as Samples.csv, from the point layer,
			// the response column and the packed rasters.
			SaveSamples(TheInputLayer,ResponseVariableAttributeIndex,TheRasters,NumRasters,100.0,0.0,TempFolder+"/Samples.csv");
			SavePredictors(TheRasters,NumRasters,TempFolder+"/Predictors.csv");
			RunR();
			}
		catch (Exception e)
			{
			throw e;
			}
		finally
			{
			// Runs on success and on failure, so the progress display opened above is always
			// closed.
			EndProgress();
			}
		}
	public void ProcessEnd () throws Exception
		{
		// The result tabs load the temp files when the dialog builds them, so no dialog means
		// those files are never read here.
		if (GetShowDialogs())
			{
			STSettingsDialog TheDialog=new STSettingsDialog(null,false,this,null,false);
			STContent TheInput0=GetInput(0);
			TheDialog.setTitle("Statistics for "+TheInput0.GetName());
			TheDialog.AddTabPanel("Results",new ResultsPanel(),true);
			TheDialog.AddTabPanel("Plot",new ResultGraphicPanel(),true);
			TheDialog.UpdateBounds();
			TheDialog.setVisible(true);
			}
		}

	public STRModel () throws Exception
		{
		SetName("R Regression Models");
		}
	/**
	 * GAM is the type used until the settings panel changes it.
	 */
	private TYPE TheType=TYPE.GAM;
	/**
	 * Starts on the first attribute column of the point table.
	 */
	private int ResponseVariableAttributeIndex=0;
	/**
	 * The default executable path; SettingsPanel lets the user replace it.
	 */
	private String RScriptExecutable="C:\\Program Files\\R\\R-3.0.2\\bin\\Rscript.exe";
	/**
	 * Runs only RunR, so the CSV files must already be in the temp folder from an earlier Process.
	 * System.exit runs after any error has been reported.
	 */
	public static void main (String[] Args)
		{
		try
			{
			STRModel TheModel=new STRModel();
			TheModel.RunR();
			}
		catch (Exception e)
			{
			STReport.Error(e);
			}
		System.exit(0);
		}
	}
