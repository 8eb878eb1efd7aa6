package com.ZalviVik.FileHandlers;

import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileJavaIO;
import com.ZalviVik.Raster.STRaster;

// The png file loader and saver
public class STFilePNG extends STFileJavaIO {
    
    // This is what this file handler supports
    private static STFileFormatter[] TheFileFormats = {
        new STFileFormatter(STFilePNG.class, "Portable Network Graphics (PNG)","png",true,true)
    };    
        
    // Return the file formats handled by this file handler
    @Override
    public STFileFormatter [] GetFileFormats(Class TheClass) throws Exception {
        // Every caller gets the same shared static array, so a change made to it is seen by all of
        // them.
        return TheFileFormats;
    }
    
    // Only 8-bit rasters can be saved as PNG
    @Override
    public void SaveRasterToFile(STRaster TheRaster, boolean ShowDialogs) throws Exception {
        // 8 bit data?
        if (TheRaster.GetDataType() == STRaster.DATA_TYPE.UINT8) 
            // Let super handle it
            super.SaveRasterToFile(TheRaster, ShowDialogs);
        // Other data types are not supported
        else throw new Exception ("Sorry, the PNG file format only supports byte (8-bit) and short (16-bit) images. Please select the 'Data Type' process and convert the image to another data type");
    }
    
    // Constructor
    public STFilePNG () throws Exception {
        // This name is the one shown for the handler.
        SetName("PNG File Handler");
    }
}
