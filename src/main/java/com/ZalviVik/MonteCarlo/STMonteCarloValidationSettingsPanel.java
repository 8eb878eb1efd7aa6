/*
 * Edits the cross-validation settings of the STMonteCarlo process: the percent of occurrences used
 * for training, and an optional point data set to validate against. GetSettingsFromUI loads the
 * chosen file into a new STLayerPoint at once and only then stores the percent.
 */
package com.ZalviVik.MonteCarlo;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STBrowseControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STTextFieldControl;

public class STMonteCarloValidationSettingsPanel extends STControlPanel
{
    private STBrowseControl ValidatoinDataSetControl = null;
    private STTextFieldControl PercentTrainingTextField = null;


    /** Overrides the SetSettingsToUI method in STControlPanel */
    @Override
    public void SetSettingsToUI() throws Exception
    {
        STMonteCarlo TheProcess = (STMonteCarlo) GetObject();

        PercentTrainingTextField = AddTextFieldControl("Percent Training For Cross-Validation:",TheProcess.GetPercentTraining(),"100%=No cross validation");
        PercentTrainingTextField.AddToolTip("The percent of the occurrences that will be used for training ('fitting') the model.  The remainder or the alternate data set specified below will be used for testing");
        // The path field always starts empty, so a validation set chosen earlier is not shown
        // here.
        ValidatoinDataSetControl = AddBrowseControl("Validation Data Set","",STIO.MODE.LOAD);
        ValidatoinDataSetControl.AddToolTip("Substitute a different data set for validation by specifying a shapefile here");
        
        UpdateBounds();
    }

    
    @Override
    public void GetSettingsFromUI() throws Exception
    {
        STMonteCarlo TheProcess = (STMonteCarlo) GetObject();

        String FilePath = ValidatoinDataSetControl.GetText();
        // An empty path leaves any validation data set already on the process in place. A load
        // failure throws before the percent below is saved.
        if (FilePath.equals("") == false)
        {
            STLayerPoint TheLayer = new STLayerPoint();
            STFileManager.LoadFromFile(FilePath, TheLayer);
            TheProcess.SetValidationDataSet(TheLayer);
        }

        TheProcess.SetPercentTraining(PercentTrainingTextField.GetDouble());
    }

}
