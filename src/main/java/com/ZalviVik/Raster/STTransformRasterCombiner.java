package com.ZalviVik.Raster;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Settings.STSettingsDialog;

/**
 * STTransformRasterCombiner is a base class for combining rasters
 */
public class STTransformRasterCombiner extends STTransformRaster
{
    /**
     * Throws exceptions if the input rasters don't match.
     * @param TheRaster1 First raster to check
     * @param TheRaster2 Second raster to check
     * @throws Exception if the rasters don't match.
     */
    public static void RastersMatch(STRaster TheRaster1,STRaster TheRaster2) throws Exception
    {
        // The checks run in this order, so a null raster is reported before any getter is called
        // on it, and only the first mismatch found is reported.
        if (TheRaster1==null || TheRaster2==null)
            throw new Exception("Sorry, one of the rasters is null");
        else if (TheRaster1.GetDataType()!=TheRaster2.GetDataType())
            throw new Exception("Sorry, the data types of the rasters must match");
        else if (TheRaster1.GetNumBands()!=TheRaster2.GetNumBands())
            throw new Exception("Sorry, the number of bands in the rasters must match.  Please select 'Band Copy' from the process menu and convert one of the rasters to match the other.");
        else if (TheRaster1.GetWidthInPixels()!=TheRaster2.GetWidthInPixels() || TheRaster1.GetHeightInPixels()!=TheRaster2.GetHeightInPixels())
            throw new Exception("Sorry, the width and height of the rasters must match");
    }

 //////////////////////////////////////////////////////////////////////////////
 // UTILITY
 //////////////////////////////////////////////////////////////////////////////
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        // The "Content" tab is added before the "Combine" tab, so subclasses that call this first
        // get these two tabs ahead of their own.
        TheDialog.AddTabPanel("Content",new STContent.STContentPanel());
        TheDialog.AddTabPanel("Combine",new STTransform.STTransformSettingsPanel(),true);
    }
}
