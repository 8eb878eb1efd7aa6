/*
 * Counts the coefficients described by a lambdas file and shows the counts in a results dialog.
 * Each line before the last four is classified by the characters in its first comma-separated
 * token. Each kind adds a fixed weight to its counter, and the total is the sum of these counters.
 * Both Process and the static FindNumParameters go through Process_FindNumParameters, which resets
 * the counters before filling them. ResultsStatsPanel reads these counters after a run without
 * errors.
 */
package com.ZalviVik.Modeling;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Settings.STSettingsDialog;

import java.io.File;

public class STMaxentLambdas extends STTransformPoint 
{
    /**
     * Set by the setup panel or by FindNumParameters; it must name an existing file before
     * counting starts.
     */
    private String LambasFilePath= null;

    /**
     * Coefficient counts per feature kind and their total; each kind is weighted by its fixed
     * factor, not counted one per line.
     */
    private int NumParameters= 0;
    private int NumThreshold= 0;
    private int NumLinear= 0;
    private int NumQuadratic= 0;
    private int NumProduct= 0;
    private int NumForwardHinge= 0;
    private int NumBackwardHinge= 0;

    private class SetupPanel extends STProcessPanel
    {
        private STBrowseControl TableFilePathControl= null;

        public void SetSettingsToUI() throws Exception
        {
            TableFilePathControl= AddBrowseControl("Lambdas File:", LambasFilePath, STIO.MODE.LOAD);

            UpdateBounds();
        }

        public void GetSettingsFromUI() throws Exception
        {
            LambasFilePath= TableFilePathControl.GetText();
        }

        /**
         * The results dialog opens only when no error occurred, so it always shows counts from a
         * completed pass.
         */
        public void ProcessCompleted(boolean ErrorOccurred) throws Exception
        {
            if (!ErrorOccurred)
            {
                STSettingsDialog TheDialog= 
                    new STSettingsDialog(null, false, STMaxentLambdas.this, null, false);
                TheDialog.setTitle("Maxent Lambdas File");
                TheDialog.AddTabPanel("Results", new ResultsStatsPanel(), false);
                TheDialog.UpdateBounds();
                TheDialog.setVisible(true);
            }
        }
    }

    public class ResultsStatsPanel extends STControlPanel
    {
        public void SetSettingsToUI() throws Exception
        {
            AddValueControl("Total Number of Coefficients:", NumParameters);

            AddValueControl("Number of Linear Features:", NumLinear);
            AddValueControl("Number of Threshold Features:", NumThreshold);
            AddValueControl("Number of Quadratic Features:", NumQuadratic);
            AddValueControl("Number of Product Features:", NumProduct);
            AddValueControl("Number of ForwardHinge Features:", NumForwardHinge);
            AddValueControl("Number of BackwardHinge Features:", NumBackwardHinge);

            UpdateBounds();
        }
    }

    public STBase.PHASE GetPhase()
    {
        return STBase.PHASE.BETA;
    }

    public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
        super.WriteProperties(TheWriter);

        // Writes an empty named object after the base properties; the lambdas path is not saved
        // with it.
        TheWriter.OpenObject("STMaxentLambdas");
        TheWriter.CloseObject();
    }
    
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
       	super.ReadProperties(ParentNode);
		// The child node is looked up but nothing is read from it, so only base-class settings are
		// restored.
		ParentNode.GetChildNode("STMaxentLambdas");
	}

    public void GetProperties(STProperties TheSettings) throws Exception
    {
        super.GetProperties(TheSettings);
    }

    public void SetProperties(STProperties TheSettings) throws Exception
    {
        super.SetProperties(TheSettings);
    }

    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    { 
        super.AddSettingsPanels(TheDialog);
        TheDialog.AddTabPanel("Setup", new SetupPanel(), true);
    }

    public String GetMenuItemText()
    {
        return "Maxent Lambdas Info...";
    }

    public int GetNumInputs(){return 0;}
    public Class[] GetInputClasses(int Index) throws Exception
    {
	    Class Result[]= null;
	    return Result;
    }

    public int GetNumOutputs(){return 0;}

    public void Process() throws Exception
    {
        StartProgress("Running", "");
        
        try
        {
            // The returned total is discarded here; the results panel reads it from NumParameters
            // instead.
            Process_FindNumParameters();
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            EndProgress();
        }
    }
        
    private int Process_FindNumParameters() throws Exception
    {
        String Line= null;
        String Token;

        File LambdasFile= new File(LambasFilePath);

        // A missing file raises an exception before any counter changes, so earlier counts remain.
        if (!LambdasFile.exists())
            throw new Exception("Sorry, there was a problem running Maxent");

        String Lines[]= STFileText.LoadLines(LambasFilePath, -1, STFileText.CHARSET.ASCII);
    
        String Tokens[]= null;

        NumParameters= 0;
        NumLinear= 0;
        NumThreshold= 0;
        NumQuadratic= 0;
        NumProduct= 0;
        NumForwardHinge= 0;
        NumBackwardHinge= 0;

        //The last four lines of the lambdas file are not features
        int j= 0;
        // A file with four lines or fewer leaves every count at zero. A null line also ends
        // counting early.
        for (j= 0; j < Lines.length - 4; j++)
        {
            Line= Lines[j];

            if (Line == null)
                break;

            Tokens= Line.split(",");

            Token= Tokens[0];

            // The tests run in order and the first match wins, so a token holding both "^" and "*"
            // counts only as quadratic.
            if (Token.contains("^"))
                NumQuadratic+= 3;
            else
            if (Token.contains("*"))
                NumProduct+= 3;
            else
            if (Token.contains("<"))
                NumThreshold+= 2;
            else
            if (Token.contains("`"))
                NumBackwardHinge+= 3;
            else
            if (Token.contains("'"))
                NumForwardHinge+= 3;
            else
                NumLinear+= 1;
        }

        // Example: three plain lines, one with "^" and one with "<" give 3 + 3 + 2 = 8
        // coefficients.
        NumParameters= NumLinear + NumQuadratic + NumProduct + NumThreshold + NumBackwardHinge + NumForwardHinge;

        return NumParameters;
    }
        
    public STMaxentLambdas() throws Exception
    {
        super();
        SetName("Maxent");
    }

    /**
     * Builds its own instance, so calling it leaves the counters and path of any instance shown in
     * the interface untouched. Returns the total coefficient count for the file at FilePath.
     */
    public static int FindNumParameters(String FilePath) throws Exception
    {
        STMaxentLambdas TheProcess= new STMaxentLambdas();
        TheProcess.LambasFilePath= FilePath;
        TheProcess.Process_FindNumParameters();

        return TheProcess.NumParameters;
    }
}
