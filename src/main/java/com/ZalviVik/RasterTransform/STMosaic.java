package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileRaster;
import com.ZalviVik.FileHandlers.STFileTIFF;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STFileUtil;

import java.io.File;

/**
 * Process that gathers the TIFF files in one folder and pastes them into one raster or into
 * fixed-size output tiles.
 */
public class STMosaic extends STProcess {
    /**
     * Fixed capacity of 1000 files; NumRasters counts the filled slots and is never reset, so a
     * repeat call appends after earlier results.
     */
    public STRaster[] TheRasters = new STRaster[1000];
    public String[] TheFileNames = new String[1000];
    public  int NumRasters = 0;
    public  STBounds TheBounds = null;
    public  int TileWidthInPixels = 200;
    public  int TileHeightInPixels = 200;
    public  float PixelWidthInMapUnits = 1000;
    public  float PixelHeightInMapUnits = -1000;

    public String TheInputPath = "C:/ProjectsJava/TestData/SineTiles";
    public String TheOutputPath = "C:/ProjectsJava/TestData/SineTiles/Mosaic";

    private void SetupRasterInfo(
            String TheInputPath, STFileRaster TheFileHandler )
            throws Exception {

        File dir = new File( TheInputPath );

        // A path that is not a readable folder gives null, leaving TheBounds unchanged.
        String[] children = dir.list( );
        if( children != null ) {
            for( int i = 0; i < children.length; i++ ) {
                String filename = children[i];
                String Extension = STFileUtil.GetFileExtension( filename );
                if( Extension != null ) {
                    Extension = Extension.toLowerCase( );
                    // Only files ending in tif, in any case, are used; tiff is skipped.
                    if( Extension.equals( "tif" ) ) {
                        TheRasters[NumRasters] = new STRaster( );
                        TheFileNames[NumRasters] = filename;
                        TheFileHandler.SetPath( TheInputPath + "/" + filename );
                        TheFileHandler.LoadRasterInfo( TheRasters[NumRasters] );
                        NumRasters++;
                    }
                }
            }

            if( NumRasters > 0 ) {
                TheBounds = null;
                for( int i = 0; i < NumRasters; i++ ) {
                    // The first raster bounds are cloned so that Include grows the copy and not
                    // that raster's own bounds.
                    if( TheBounds == null )
                        TheBounds = (STBounds)TheRasters[i].GetBounds( ).clone( );
                    else
                        TheBounds.Include( TheRasters[i].GetBounds( ) );
                }
            }
        }
    }

    private void LoadAndSaveRastersForDebugging( STFileRaster TheFileHandler ) throws Exception {
        for( int i = 0; i < NumRasters; i++ ) {
            TheFileHandler.SetPath( TheInputPath + "/" + TheFileNames[i] );
            TheFileHandler.LoadRaster( TheRasters[i] );
        }
    }

    @Override
    public STBase.PHASE GetPhase( ) { return( STBase.PHASE.BETA ); }

    @Override
    public void AddSettingsPanels( STSettingsDialog TheDialog ) throws Exception {
        super.AddSettingsPanels( TheDialog );
        TheDialog.AddTabPanel( "Mosaic", new STMosaicPanel( ), true );
    }

    /**
     * Run from the settings dialog (Utilities > Mosaic Raster Files): tiles the input folder's
     * rasters into the output folder.
     */
    @Override
    public void Process( ) throws Exception {
        Mosaic( );
    }

    public void SetInputPath( String New ) {
        TheInputPath = New;
    }

    public void SetOutputPath( String New ) {
        TheOutputPath = New;
    }

    /**
     * Needs at least one loaded raster, since index 0 supplies the tile properties; each
     * overlapping raster is pasted in list order.
     */
    public void DoMosaic( STBounds TheBounds, STRaster TileRaster )  throws Exception {
        TileRaster.CopyPropertiesButNotData( TheRasters[0] );
        TileRaster.SetWidthInPixels( TileWidthInPixels );
        TileRaster.SetHeightInPixels( TileHeightInPixels );
        TileRaster.SetBounds( TheBounds );
        TileRaster.Allocate( );

        for( int i = 0; i < NumRasters; i++ )
            if( TheRasters[i].GetBounds( ).Overlaps( TheBounds ) )
                STPaster.Paste(
                        TheRasters[i], TileRaster, 100.0, false, true
                );
    }

    public void MosaicFilesIntoRaster( String TheInputPath, STRaster TheRaster ) {
        try {
            StartProgress( "Mosaicing", "" );

            STFileTIFF TheFileHandler = new STFileTIFF( );
            SetupRasterInfo( TheInputPath, TheFileHandler );

            PixelWidthInMapUnits = (float)TheRasters[0].GetPixelRefWidth( );
            PixelHeightInMapUnits = (float)TheRasters[0].GetPixelRefHeight( );
            // Example: bounds 10000 wide with 1000 unit pixels gives 10 + 1 = 11 pixels; the extra
            // one covers a partial pixel. A negative pixel height paired with a negative bounds
            // height still yields a positive count.
            TileWidthInPixels = (int)( TheBounds.GetWidth( ) / PixelWidthInMapUnits ) + 1;
            TileHeightInPixels = (int)( TheBounds.GetHeight( ) / PixelHeightInMapUnits ) + 1;

            for( int i = 0; i < NumRasters; i++ ) {
                TheFileHandler.SetPath( TheInputPath + "/" + TheFileNames[i] );
                TheFileHandler.LoadRaster( TheRasters[i] );
            }

            DoMosaic( TheBounds, TheRaster );
        }
        catch( Exception e ) {
            STReport.Error( e );
        }
        finally {
            EndProgress( );
        }

	}

    public void Mosaic( ) {
        try {
            StartProgress( "Mosaicing", "" );

            STFileTIFF TheFileHandler = new STFileTIFF( );
            SetupRasterInfo( TheInputPath, TheFileHandler );

            PixelWidthInMapUnits = (float)TheRasters[0].GetPixelRefWidth( );
            PixelHeightInMapUnits = (float)TheRasters[0].GetPixelRefHeight( );
            float TileWidthInMapUnits = PixelWidthInMapUnits * TileWidthInPixels;
            float TileHeightInMapUnits = PixelHeightInMapUnits * TileHeightInPixels;

            // Determine the number of tile columns and rows
            int NumColumns = (int)( TheBounds.GetWidth( ) / TileWidthInMapUnits );
            if( ( TheBounds.GetWidth( ) / TileWidthInMapUnits - NumColumns ) != 0 )
                NumColumns++;

            int NumRows = (int)( TheBounds.GetHeight( ) / TileHeightInMapUnits );
            if( ( TheBounds.GetHeight( ) / TileHeightInMapUnits - NumRows ) != 0 )
                NumRows++;

            // Only need to load input files AND have their bounds once
            LoadAndSaveRastersForDebugging( TheFileHandler );

            for( int y = 0; y < NumRows; y++ )// Rows are in the Y dimension
                for( int x = 0; x < NumColumns; x++ ) {
                    UpdateProgress(
                            "Tiling (" + x + "," + y + ")", 0, NumRows * NumColumns, y * NumColumns + x
                    );

                    // Now determine the bounds for this one
                    STBounds TileBounds = new STBounds( );
                    TileBounds.SetXMin( TheBounds.GetXMin( ) + x * TileWidthInMapUnits );
                    // With the inputs' negative pixel height, each row steps down from the top
                    // edge.
                    TileBounds.SetYMax( TheBounds.GetYMax( ) + y * TileHeightInMapUnits );
                    TileBounds.SetWidth( TileWidthInMapUnits );
                    TileBounds.SetHeight( TileHeightInMapUnits );

                    STRaster TileRaster = new STRaster( );
                    DoMosaic( TileBounds, TileRaster );

                    // Save the tile as TIFF
                    TheFileHandler.SetPath( TheOutputPath + "/Tile_" + x + "_" + y + ".tif" );
                    TheFileHandler.SaveRasterToFile( TileRaster, false );

                }
        }
        catch( Exception e ) {
            STReport.Error( e );
        }
        finally {
            EndProgress( );
        }

	}
}
