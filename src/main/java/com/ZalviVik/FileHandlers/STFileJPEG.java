package com.ZalviVik.FileHandlers;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileJavaIO;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;

import java.util.Locale;

import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;

/**
 * STFileJPEG is a file handler for JPEG rasters.
 * It loads and saves JPEG files.
 */
public class STFileJPEG extends STFileJavaIO
{
    /**
     * The true/true flags are read by STFileFormatter; loading and saving both go through
     * STFileJavaIO.
     */
    private static STFileFormatter[] TheFileFormats =
    {
        new STFileFormatter(STFileJPEG.class, "Joint Photographics Experts Group", "jpg", true, true)
    };
    /**
     * Quality is kept in the 0-1 range, as the writer takes it.
     */
    private float Quality = 0.5f;
    //======================================================
    //# INNER CLASSES
    //======================================================
    //=============================================================================
    // MARK: -
    //=============================================================================
    private class MyWriteParam extends JPEGImageWriteParam
    {
        /**
         * MyWriteParam Method
         * Point is to provide a constructor to get the default locale.
         */
        public MyWriteParam()
        {
            super(Locale.getDefault());
        }
        //=============================================================================
        /**
         * setCompressionQuality Method
         * Overridden method that keeps the quality (0-1.0) as it is.
         */
        public void setCompressionQuality(float quality)
        {
            if ((quality < 0.0F) || (quality > 1.0F))
                throw new IllegalArgumentException("Sorry, the quality value of " + quality + " is out of bounds");

            // Checks the 0-1 range first, then stores the value as it is, the 0-1 fraction the
            // writer takes.
            this.compressionQuality = quality;
        }
    }
    //######################################################
    //# OVERRIDDEN METHODS
    //######################################################
    //=============================================================================
    // MARK: -
    //=============================================================================
    /**
     * AddSettingsPanels Method
     * This allows a class to add a settings panel using a dialog.
     * It should always call the SAME METHOD in the parent class!
     * @param TheDialog  The dialog to use to add panels
     */
    public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
        //add general raster file panels
        super.AddSettingsPanels(TheDialog);

        // Quality only applies when writing, so the panel is not shown when loading.
        if (GetMode() == STIO.MODE.SAVE)
            //add our settings panel
            TheDialog.AddTabPanel("Settings", new STFileJPEGPanel(), true);
    }
    //=============================================================================
    // MARK: -
    //=============================================================================
    //=============================================================================
    /**
     * GetFileFormats Method
     * Returns the file formats this class supports.
     */
    public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception
    {
        return TheFileFormats;
    }
    //=============================================================================
    /**
     * HasSaveDialog Method
     * Tells the base class if this file handler has a save dialog.
     */
    public boolean HasSaveDialog() {return true;}

    //=============================================================================
    // MARK: -
    //=============================================================================
    /**
     * ReadRasterInfo Method
     * This reads raster information from the member var file path
     * without actually reading the raster data
     */
    public void ReadRasterInfo(STRaster TheInfo) throws Exception
    {
        GetPath();

        super.ReadRasterInfo(TheInfo);
    }
    //############################################################3
    //# OVERRIDDEN METHODS
    //############################################################3
    /**
     * Overridden method to make sure the data behaves properly.
     */
    public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception
    {
        // JPEG has no alpha channel, so a masked raster is rejected rather than silently losing
        // its transparency.
        if (TheRaster.HasMask() == true)
            throw(new Exception("Sorry, the JPEG file format does not support transparency.  Use the 'Remove Mask' transform to remove the mask and then try to save again"));
        super.SaveRasterToFile(TheRaster, ShowDialogs);
    }
    //=============================================================================
    // MARK: -
    //=============================================================================
    /**
     * GetParams Method
     * This essential method to save is overridden because we don't use the
     * default params, since we want to use quality settings.
     * @param TheWriter  The image writer we are using at the time
     * @return  val  The write parameters
     */
    public ImageWriteParam GetParams(ImageWriter TheWriter)
    {
        ImageWriteParam TheParam = new MyWriteParam();

        // Without explicit mode the writer ignores the compression quality set next.
        TheParam.setCompressionMode(JPEGImageWriteParam.MODE_EXPLICIT);

        // The range check in MyWriteParam throws IllegalArgumentException here if Quality was set
        // outside 0-1.
        TheParam.setCompressionQuality(Quality);

        return TheParam;
    }
    //=============================================================================
    // MARK: -
    //=============================================================================
    /**
     * STFileJPEG Method
     * Constructor.  It calls the super then sets the name.
     */
    public STFileJPEG() throws Exception
    {
        super();

        //set the name, this is useful in debugging
        SetName("JPEG File Handler");
    }
    //######################################################
    //# GETTERS AND SETTERS
    //######################################################
    /**
     * GetQuality Method
     * Returns current member val.
     * @return  val (0-1.0)
     */
    public float GetQuality() {return Quality;}
    /**
     * SetQuality Method
     * Sets member val.
     * @param New 0-1.0
     */
    public void SetQuality(float New) {Quality = New;}
    //=============================================================================
    // MARK: -
    //=============================================================================
    public static void main(String[] args)
    {
        System.exit(0);
    }
}
