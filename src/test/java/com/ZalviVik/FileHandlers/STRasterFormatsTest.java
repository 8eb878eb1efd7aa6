package com.ZalviVik.FileHandlers;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.Raster.STRaster;

/**
 * Round trips of raster values through the file formats, saved and loaded by the file manager
 * with the handler it picks for the extension.
 */
public class STRasterFormatsTest {

    static STRaster MakeRaster(STRaster.DATA_TYPE Type, int NumBands) throws Exception {
        STRaster TheRaster = new STRaster();
        // 16 by 12, as the JDK's GIF writer interlaces tiny images wrongly
        TheRaster.SetWidthInPixels(16);
        TheRaster.SetHeightInPixels(12);
        TheRaster.SetNumBands(NumBands);
        TheRaster.SetDataType(Type);
        TheRaster.SetPixelType(NumBands == 3 ? STRaster.PIXEL_TYPE.RGB : STRaster.PIXEL_TYPE.GRAY);
        TheRaster.Allocate();
        for (int y = 0; y < 12; y++)
            for (int x = 0; x < 16 * NumBands; x++) TheRaster.SetSample(x / NumBands, y, x % NumBands, 10 * y + x + (Type == STRaster.DATA_TYPE.FLOAT32 ? 0.5 : 0));
        TheRaster.SetBounds(new STBounds(500000, 4430000, 1600, -1200));
        return TheRaster;
    }

    static STRaster RoundTrip(String Extension, STRaster TheRaster) throws Exception {
        return RoundTrip(Extension, TheRaster, null);
    }

    // With a handler class, the file is saved with that handler's format, as chosen in the file chooser
    static STRaster RoundTrip(String Extension, STRaster TheRaster, Class Handler) throws Exception {
        File TheFile = File.createTempFile("raster", "." + Extension);
        TheFile.delete();
        if (Handler == null) STFileManager.SaveToFile(TheFile.getPath(), TheRaster, false);
        else {
            STFileFormatter TheFormat = ((STFileHandler)Handler.newInstance()).GetFileFormats(null)[0];
            // with progress shown, as the JSON raster writer reports to the progress dialog
            STFileManager.SaveToFile(new STFileSelection(TheFile.getPath(), TheFormat).GetFileHandler(), TheRaster, true, false);
        }
        assertTrue(Extension, TheFile.length() > 0);
        STRaster Loaded = new STRaster();
        if (Handler == null) STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        else {
            STFileFormatter TheFormat = ((STFileHandler)Handler.newInstance()).GetFileFormats(null)[0];
            STFileManager.LoadFromFile(new STFileSelection(TheFile.getPath(), TheFormat).GetFileHandler(), Loaded, false, false);
        }
        return Loaded;
    }

    static void AssertSame(String Extension, STRaster Expected, STRaster Actual, double Tolerance, boolean CheckBounds) throws Exception {
        assertEquals(Extension, Expected.GetWidthInPixels(), Actual.GetWidthInPixels());
        assertEquals(Extension, Expected.GetHeightInPixels(), Actual.GetHeightInPixels());
        for (int y = 0; y < Expected.GetHeightInPixels(); y++)
            for (int x = 0; x < Expected.GetWidthInPixels(); x++)
                for (int b = 0; b < Expected.GetNumBands(); b++)
                    assertEquals(Extension + " " + x + "," + y, Expected.GetSample(x, y, b, -1), Actual.GetSample(x, y, b, -1), Tolerance);
        if (CheckBounds) {
            assertEquals(Extension, 500000, Actual.GetBounds().GetXMin(), 1e-6);
            assertEquals(Extension, 4430000, Actual.GetBounds().GetYMax(), 1e-6);
            assertEquals(Extension, 1600, Actual.GetBounds().GetWidth(), 1e-6);
        }
    }

    // Float grids: ESRI ASCII grid, TIFF/GeoTIFF, JSON raster, binary; IDRISI refuses floats
    @Test
    public void GridFormats() throws Exception {
        STRaster TheRaster = MakeRaster(STRaster.DATA_TYPE.FLOAT32, 1);
        for (String Extension : new String[] { "asc", "tif", "bip" }) {
            AssertSame(Extension, TheRaster, RoundTrip(Extension, TheRaster), 1e-6, true);
        }
        // .tif goes to the GDAL handler by default; the TIFF handler writes GeoTIFF tags itself
        AssertSame("tif", TheRaster, RoundTrip("tif", TheRaster, STFileTIFF.class), 1e-6, true);
        // without a world file, the bounds and the EPSG code come back from the GeoTIFF tags alone
        File TheFile = File.createTempFile("geotiff", ".tif");
        STFileTIFF TheHandler = new STFileTIFF();
        TheHandler.SetPath(TheFile.getPath());
        TheHandler.SetWriteWorldFile(false);
        TheRaster.SetRefSystem(com.ZalviVik.SRS.STSRS.NewEPSG(32611));
        TheHandler.SaveRasterToFile(TheRaster, false);
        STRaster Loaded = new STRaster();
        TheHandler.LoadRaster(Loaded);
        AssertSame("tif", TheRaster, Loaded, 1e-6, true);
        assertEquals(32611, Loaded.GetRefSystem().GetEPSGCode());
        TheRaster.SetRefSystem(null);
        AssertSame("js", TheRaster, RoundTrip("js", TheRaster, STFileJSONRaster.class), 1e-6, true);
        try {
            RoundTrip("rst", TheRaster, STFileIDRISI.class);
            fail("IDRISI saved floats");
        }
        catch (Exception e) {
            assertEquals("Sorry, there was a problem writing the file", e.getMessage());
        }
    }

    // An ESRI ASCII grid with upper-case header keys and its columns padded with spaces
    @Test
    public void PaddedASCIIGrid() throws Exception {
        File TheFile = File.createTempFile("padded", ".asc");
        Files.write(TheFile.toPath(), ("NCOLS 3\nNROWS 2\nXLLCORNER 500000\nYLLCORNER 4430000\nCELLSIZE 100\nNODATA_VALUE -9999\n"
            + "   1.5   12.5  123.5\n   4.5  -9999    6.5\n").getBytes());
        STRaster Loaded = new STRaster();
        STFileManager.LoadFromFile(TheFile.getPath(), Loaded, false);
        assertEquals(1.5, Loaded.GetSample(0, 0, 0, -1), 0);
        assertEquals(123.5, Loaded.GetSample(2, 0, 0, -1), 0);
        assertEquals(6.5, Loaded.GetSample(2, 1, 0, -1), 0);
        assertEquals(300, Loaded.GetBounds().GetWidth(), 1e-6);
    }

    // A grid's load settings shown for a scene whose AOI is smaller than the grid: the AOI's
    // part at the grid's own pixel size, 4 by 3 of its 100 m pixels
    @Test
    public void PortionOfAnAOI() throws Exception {
        File TheFile = File.createTempFile("portion", ".asc");
        STFileManager.SaveToFile(TheFile.getPath(), MakeRaster(STRaster.DATA_TYPE.FLOAT32, 1), false);
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        com.ZalviVik.Item.STItemBox TheAOI = new com.ZalviVik.Item.STItemBox();
        TheAOI.SetExtentType(com.ZalviVik.Item.STItemBox.EXTENT.SPECIFIED);
        TheAOI.SetExtent(new STBounds(500400, 4429800, 400, -300));
        TheScene.SetupAOI(TheAOI);
        com.ZalviVik.File.STFileRaster TheHandler = (com.ZalviVik.File.STFileRaster)STFileManager.GetFileHandler(com.ZalviVik.Base.STIO.MODE.LOAD, TheFile.getPath(), com.ZalviVik.Scene.STLayerRaster.class);
        TheHandler.SetMode(com.ZalviVik.Base.STIO.MODE.LOAD);
        TheHandler.SetOutputHost(0, TheScene, "portion");
        com.ZalviVik.Settings.STSettingsDialog TheDialog = TheHandler.NewSettingsDialog(null, false, true);
        TheDialog.SetSettingsToUI();
        TheDialog.GetSettingsFromUI();
        assertEquals(4, TheHandler.GetWidthInPixels());
        assertEquals(3, TheHandler.GetHeightInPixels());
    }

    // A 16-bit unsigned grid saved as a JSON raster keeps its values above 32767
    @Test
    public void UnsignedShortJSONRaster() throws Exception {
        STRaster TheRaster = MakeRaster(STRaster.DATA_TYPE.UINT16, 1);
        TheRaster.SetSample(3, 4, 0, 40000);
        STRaster Loaded = RoundTrip("js", TheRaster, STFileJSONRaster.class);
        assertEquals(40000, Loaded.GetSample(3, 4, 0, -1), 0);
        assertEquals(45, Loaded.GetSample(5, 4, 0, -1), 0);
    }

    // Text: a 1-band raster layer exported as text and loaded back into a layer from that file as
    // its data source (as a project opens it)
    @Test
    public void TextFormat() throws Exception {
        STRaster TheRaster = MakeRaster(STRaster.DATA_TYPE.FLOAT32, 1);
        File TheFile = File.createTempFile("raster", ".txt");
        com.ZalviVik.Scene.STLayerRaster TheLayer = new com.ZalviVik.Scene.STLayerRaster();
        TheLayer.SetRaster(TheRaster);
        STFileManager.SaveToFile(TheFile.getPath(), TheLayer, false);
        com.ZalviVik.Scene.STLayerRaster Loaded = new com.ZalviVik.Scene.STLayerRaster();
        Loaded.SetDataSource(STFileManager.GetFileHandler(com.ZalviVik.Base.STIO.MODE.LOAD, TheFile.getPath(), com.ZalviVik.Scene.STLayerRaster.class));
        Loaded.LoadFromSource(null);
        AssertSame("txt", TheRaster, Loaded.GetRaster(), 1e-6, false);
    }

    // R Raster, as chosen in the file chooser: a grid's no-data cell is written as NA, in the line
    // of its column after the cells above it
    @Test
    public void RRasterWritesNoData() throws Exception {
        STRaster TheRaster = MakeRaster(STRaster.DATA_TYPE.FLOAT32, 1);
        TheRaster.SetupMask(255);
        TheRaster.SetPixelMask(2, 1, 0, true);
        File TheFile = File.createTempFile("raster", ".txt");
        STFileManager.SaveToFile(new STFileSelection(TheFile.getPath(), new STRRaster().GetFileFormats(null)[0]).GetFileHandler(), TheRaster, false, false);
        String[] Row = Files.readAllLines(TheFile.toPath()).get(3).split("\t");
        assertEquals("NA", Row[11]);
        assertEquals("22.5", Row[10]);
    }

    // R Raster, as chosen in the file chooser: a raster saved in it loads back from it with its
    // values, bounds and no-data cell
    @Test
    public void RRasterRoundTrip() throws Exception {
        STRaster TheRaster = MakeRaster(STRaster.DATA_TYPE.FLOAT32, 1);
        TheRaster.SetupMask(255);
        TheRaster.SetPixelMask(2, 1, 0, true);
        STRaster Loaded = RoundTrip("txt", TheRaster, STRRaster.class);
        AssertSame("txt", TheRaster, Loaded, 1e-6, true);
        assertEquals(0, Loaded.GetMaskMatrix()[1][2]);
        assertEquals(-1, Loaded.GetMaskMatrix()[1][3]);
    }

    // Byte images: PNG, GIF and BMP keep their values, JPEG nearly
    @Test
    public void ImageFormats() throws Exception {
        STRaster TheRaster = MakeRaster(STRaster.DATA_TYPE.UINT8, 1);
        for (String Extension : new String[] { "png", "gif", "bmp" }) {
            AssertSame(Extension, TheRaster, RoundTrip(Extension, TheRaster), 0, false);
        }
        AssertSame("jpg", TheRaster, RoundTrip("jpg", TheRaster), 12, false);
        // .png and .jpg go to the GDAL handler by default; the PNG and JPEG handlers as chosen in the file chooser
        AssertSame("png", TheRaster, RoundTrip("png", TheRaster, STFilePNG.class), 0, false);
        AssertSame("jpg", TheRaster, RoundTrip("jpg", TheRaster, STFileJPEG.class), 12, false);
        // the quality chosen in the JPEG settings tab: a low quality makes a smaller file
        long[] Sizes = new long[2];
        for (int i = 0; i < 2; i++) {
            STFileJPEG TheJPEG = new STFileJPEG();
            TheJPEG.SetPath(File.createTempFile("quality", ".jpg").getPath());
            TheJPEG.SetQuality(i == 0 ? 0.1f : 0.9f);
            STFileManager.SaveToFile(TheJPEG, TheRaster, false, false);
            Sizes[i] = new File(TheJPEG.GetPath()).length();
        }
        assertTrue(Sizes[0] + " " + Sizes[1], Sizes[0] < Sizes[1]);

        // Animated GIF, written frame by frame as a process run with animation does
        File TheFile = File.createTempFile("animation", ".gif");
        STFileGIF TheWriter = new STFileGIF();
        TheWriter.SetPath(TheFile.getPath());
        TheWriter.OpenRasterForWriting(TheRaster, true);
        TheWriter.WriteRaster(TheRaster);
        STRaster Second = MakeRaster(STRaster.DATA_TYPE.UINT8, 1);
        Second.SetSample(5, 6, 0, 200);
        TheWriter.WriteRaster(Second);
        TheWriter.CloseRasterFromWriting();
        javax.imageio.ImageReader TheReader = javax.imageio.ImageIO.getImageReadersByFormatName("gif").next();
        TheReader.setInput(javax.imageio.ImageIO.createImageInputStream(TheFile));
        assertEquals(2, TheReader.getNumImages(true));
        assertEquals(200, TheReader.read(1).getRGB(5, 6) & 0xff);
        assertEquals(10 * 6 + 4, TheReader.read(1).getRGB(4, 6) & 0xff);
        // each frame is shown for half a second
        javax.imageio.metadata.IIOMetadataNode Root = (javax.imageio.metadata.IIOMetadataNode)TheReader.getImageMetadata(1).getAsTree("javax_imageio_gif_image_1.0");
        assertEquals("50", ((javax.imageio.metadata.IIOMetadataNode)Root.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
    }

    // BMP and GIF through the Java handler, as chosen in the file chooser: a byte raster with a
    // no-data mask, as grids load, keeps its values
    @Test
    public void JavaIOFormats() throws Exception {
        STRaster TheRaster = MakeRaster(STRaster.DATA_TYPE.UINT8, 1);
        TheRaster.SetupMask(255);
        for (STFileFormatter TheFormat : new com.ZalviVik.File.STFileJavaIO().GetFileFormats(null)) {
            File TheFile = File.createTempFile("raster", "." + TheFormat.GetExtensions()[0]);
            STFileManager.SaveToFile(new STFileSelection(TheFile.getPath(), TheFormat).GetFileHandler(), TheRaster, false, false);
            STRaster Loaded = new STRaster();
            STFileManager.LoadFromFile(new STFileSelection(TheFile.getPath(), TheFormat).GetFileHandler(), Loaded, false, false);
            AssertSame(TheFormat.GetExtensions()[0], TheRaster, Loaded, 0, false);
        }
    }

    // Integer grids: IDRISI (bytes and 16-bit) and DIVA-GIS, opened by their extensions
    @Test
    public void IntegerGridFormats() throws Exception {
        STRaster Bytes = MakeRaster(STRaster.DATA_TYPE.UINT8, 1);
        AssertSame("rst", Bytes, RoundTrip("rst", Bytes), 0, true);
        STRaster Shorts = MakeRaster(STRaster.DATA_TYPE.INT16, 1);
        Shorts.SetSample(3, 4, 0, -1234);
        AssertSame("rst", Shorts, RoundTrip("rst", Shorts), 0, true);
        // DIVA-GIS: the .grd header is opened, the values come from the .gri beside it
        AssertSame("grd", Shorts, RoundTrip("grd", Shorts), 0, true);
        // unsigned 16-bit values above 32767 come back as they were
        STRaster UnsignedShorts = MakeRaster(STRaster.DATA_TYPE.UINT16, 1);
        UnsignedShorts.SetSample(3, 4, 0, 40000);
        STRaster Loaded = RoundTrip("grd", UnsignedShorts);
        AssertSame("grd", UnsignedShorts, Loaded, 0, true);
        assertEquals(40000, Loaded.GetMinMaxes()[0][1], 0);
    }
}
