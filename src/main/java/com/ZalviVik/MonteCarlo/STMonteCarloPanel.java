/*
 * Builds the general Monte Carlo settings form from the STMonteCarlo object that GetObject
 * returns, and writes the edited values back to it. SetSettingsToUI creates each control, filled
 * with the object's current value, and keeps it in a field. GetSettingsFromUI reads those same
 * fields, so it must run only after SetSettingsToUI has built them on this panel. The two
 * jackknife-related check boxes exist only when SupportsJackknife returns true, and both methods
 * test it, so its answer must not change between the two calls.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

public class STMonteCarloPanel extends STControlPanel
{
    /**
     * Each control field stays null until SetSettingsToUI creates it, and UseFocOverFcCheckBox and
     * DoJackknifeCheckBox stay null for processes without jackknife support.
     */
    private STTextFieldControl NumIterationsTextField = null;
    private STBrowseControl TempFolderControl = null;
    private STCheckBoxControl SendToSceneCheckBox = null;
    private STCheckBoxControl OutputHTMLCheckBox = null;
    private STCheckBoxControl OpenBrowserWithResultsCheckBox = null;
    private STCheckBoxControl FitModelCheckBox = null;
    private STCheckBoxControl UseFocOverFcCheckBox = null;
    private STCheckBoxControl DoJackknifeCheckBox = null;
    private STCheckBoxControl OutputEachIterationsInputsControl = null;
    

    /** Overrides the SetSettingsToUI method in STControlPanel */
    @Override
    public void SetSettingsToUI() throws Exception
    {
        STMonteCarlo TheProcess = (STMonteCarlo) GetObject();

        NumIterationsTextField = AddTextFieldControl("Number of iterations:",TheProcess.GetNumIterations());
        
        FitModelCheckBox = AddCheckBoxControl("Fit Model", TheProcess.GetFitModel());
        
        // Only processes that report jackknife support get these two boxes; otherwise their fields
        // stay null and GetSettingsFromUI leaves the matching process settings as they were.
        if (TheProcess.SupportsJackknife() == true)
        {
            UseFocOverFcCheckBox = AddCheckBoxControl("Divide freq. of occurrences by freq. of covariates (Foc Over Fc)", TheProcess.GetUseFocOverFc());
            DoJackknifeCheckBox = AddCheckBoxControl("Jackknife", TheProcess.GetDoJackknife());
        }
        
        OutputEachIterationsInputsControl = AddCheckBoxControl("Output each iteration's inputs", TheProcess.GetOutputEachIterationsInputs());
        OutputEachIterationsInputsControl.setToolTipText("Uncheck this to save space on your disk as this will save all input occurrences and covariates with noise injected");
        
        SendToSceneCheckBox = AddCheckBoxControl("Send standard deviation map to scene", TheProcess.GetSendUncertaintyMapToScene());
        SendToSceneCheckBox.setToolTipText("When checked, the standard deviation of all the habitat models will be sent into the scene for viewing");
        
        OutputHTMLCheckBox = AddCheckBoxControl("Output HTML", TheProcess.GetOutputHTML());
        OutputHTMLCheckBox.setToolTipText("When checked, additional results will be computed and saved in a Results.html file in the temp folder");
        
        OpenBrowserWithResultsCheckBox = AddCheckBoxControl("Open browser with results", TheProcess.GetOpenBrowserWithResults());
        OpenBrowserWithResultsCheckBox.setToolTipText("Opens your default browser with the Results.html file");
        
        // The browse control opens in load mode and is marked as holding a folder path; its text
        // is written back unchanged as the temp folder.
        TempFolderControl = AddBrowseControl("Temp Folder:",TheProcess.GetTempFolder(),STIO.MODE.LOAD);
        TempFolderControl.SetContainsFolderPath(true);

        UpdateBounds();
    }

    
    @Override
    public void GetSettingsFromUI() throws Exception
    {
        STMonteCarlo TheProcess = (STMonteCarlo) GetObject();

        // Settings are written one after another, so an exception thrown here leaves every later
        // setting on the process unchanged.
        TheProcess.SetNumIterations(NumIterationsTextField.GetInt());
        
        TheProcess.SetSendUncertaintyMapToScene(SendToSceneCheckBox.GetSelected());
        TheProcess.SetOutputHTML(OutputHTMLCheckBox.GetSelected());
        TheProcess.SetOpenBrowserWithResults(OpenBrowserWithResultsCheckBox.GetSelected());
        
        TheProcess.SetFitModel(FitModelCheckBox.GetSelected());
        
        TheProcess.SetOutputEachIterationsInputs(OutputEachIterationsInputsControl.GetSelected());
        
        // This repeats the test from SetSettingsToUI; reading the two jackknife boxes without it
        // would dereference null fields when jackknife is unsupported.
        if (TheProcess.SupportsJackknife() == true)
        {
            TheProcess.SetUseFocOverFc(UseFocOverFcCheckBox.GetSelected());
            TheProcess.SetDoJackknife(DoJackknifeCheckBox.GetSelected());
        }
        
        TheProcess.SetTempFolder(TempFolderControl.GetText());
    }

}
