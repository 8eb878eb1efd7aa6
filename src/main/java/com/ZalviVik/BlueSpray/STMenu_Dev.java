/*
 * Builds the "Development" menu of diagnostic and maintenance actions, which STBlueSprayView2 adds
 * only when the investigation-phase feature is on. Each item holds an STActionListener whose
 * ActionPerformed may throw. Most items just start one dialog, window or routine. Test Projections
 * runs chained coordinate conversions and prints each result. The QAQC item loads a shapefile
 * layer, saves it, and has CompareFolders check the output folder byte for byte against an
 * expected folder.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STChartWindow;
import com.ZalviVik.App.STClassAnalysis;
import com.ZalviVik.App.STProject;
import com.ZalviVik.EPSG.STEPSGDatabase;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.IO.STPostgreSQL;
import com.ZalviVik.RasterTransform.STMosaic;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STLinearUnit;
import com.ZalviVik.SRS.STPCSValues;
import com.ZalviVik.SRS.STProjectionSystem;
import com.ZalviVik.SRS.STProjectorManager;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class STMenu_Dev extends JMenu
{
  public STMenu_Dev()
  {
    // One variable is reused; each item is fully set up and added before it is reassigned.
    JMenuItem TheMenuItem = null;

    setText( "Development" );
    setName( "AdminMenu" );

    //  Unlock All
    TheMenuItem = new JMenuItem();
    TheMenuItem.setText( "Unlock All" );
    TheMenuItem.setName( "Unlock All" );
    TheMenuItem.addActionListener( new STActionListener() 
    {

        @Override
        public void ActionPerformed( ActionEvent evt ) 
          throws Exception
        {
            STProject TheProject= STApp.GetProject();
            // Acts on the project STApp currently holds.
            TheProject.UnlockAll( false );
        } // ActionPerformed
    } );
    this.add( TheMenuItem );


    //  Timing Test
    TheMenuItem = new JMenuItem();
    TheMenuItem.setText( "Timing Test" );
    TheMenuItem.addActionListener( new STActionListener()
    {
      @Override
      public void ActionPerformed( ActionEvent evt )
        throws Exception
      {
        STTimingDialog TheDialog= new STTimingDialog( null, true );
        TheDialog.setVisible( true );
      } // ActionPerformed
    } );
    this.add( TheMenuItem );


    //  UpdatePRJ
    TheMenuItem = new JMenuItem();
    TheMenuItem.setText( "UpdatePRJ" );
    TheMenuItem.setName( "UpdatePRJ" );
    TheMenuItem.addActionListener( new STActionListener() {
        @Override
        public void ActionPerformed( ActionEvent evt ) 
          throws Exception
        {
          String TheFolderPath= "C:/ProjectsJava/Coordinate Systems";
          
          // Any work happens in the STFilePRJ constructor; nothing else is called on the object.
          new STFilePRJ();
        } // ActionPerformed
    } );
    this.add( TheMenuItem );


    //  UpdateEPSG
    TheMenuItem = new JMenuItem();
    TheMenuItem.setText( "UpdateEPSG" );
    TheMenuItem.addActionListener( new STActionListener() {
        @Override
        public void ActionPerformed( ActionEvent evt ) 
          throws Exception
        {
            STEPSGDatabase.QueryAndSavePCSes();
        } // ActionPerformed
    } );
    this.add( TheMenuItem );


    //  Test Projections
    TheMenuItem = new JMenuItem();
    TheMenuItem.setText( "Test Projections" );
    TheMenuItem.setName( "Test Projections" );
    TheMenuItem.addActionListener( new STActionListener() {
        @Override
        public void ActionPerformed( ActionEvent evt ) 
          throws Exception
        {
            // Starts at longitude -105, latitude 40; each conversion overwrites RefX and RefY, so
            // the next one starts from its output.
            double RefX= -105;
            double RefY= 40;
            double Temp[]= null;
            STSRS TheSource= null;
            STSRS TheDestin= null;
            
            System.out.println( "Geographic NAD 27: RefX=" + RefX + " RefY=" + RefY );

            TheSource= STSRS.NewGeographic( STGCS.NAD27 );
            TheDestin= STSRS.NewGeographic( STGCS.NAD83 );
            // Converts NAD27 to NAD83 and back, printing both results so the round trip can be
            // checked.
            Temp = STProjectorManager.Project( RefX, RefY, TheSource, TheDestin  );
            RefX= Temp[ 0 ];
            RefY= Temp[ 1 ];

            System.out.println( "Geographic NAD 83 (ex: -105.000535725,39.99998431667): RefX=" + RefX + " RefY=" + RefY );

            Temp = STProjectorManager.Project( RefX, RefY, TheDestin, TheSource  );
            RefX= Temp[ 0 ];
            RefY= Temp[ 1 ];
            System.out.println( "Geographic NAD 27: RefX=" + RefX + " RefY=" + RefY );
            
System.out.println( "Geographic: RefX=" + RefX + " RefY=" + RefY );
      
      // This pair starts from the NAD27 round-trip result, since RefX and RefY are only reset
      // further down.
      TheSource= STSRS.NewGeographic( STGCS.WGS_84 );
      // Converts to UTM zone 13 on WGS 84 and back, printing easting and northing in between.
      TheDestin= STSRS.NewUTM( STGCS.WGS_84, 13, false );
      Temp = STProjectorManager.Project( RefX, RefY, TheSource, TheDestin  );
      RefX= Temp[ 0 ];
      RefY= Temp[ 1 ];
System.out.println( "UTM: RefX=" + RefX + " RefY=" + RefY );

      Temp = STProjectorManager.Project( RefX, RefY, TheDestin, TheSource  );
      RefX= Temp[ 0 ];
      RefY= Temp[ 1 ];
System.out.println( "Geographic: RefX=" + RefX + " RefY=" + RefY );

      TheDestin= STSRS.NewUTM( STGCS.WGS_84, 13, false );

      // Fetches the PCS values of a fresh zone 13 system to read its parameter count.
      STProjectionSystem TheProjectionSystem= TheDestin.GetProjectionSystem();
      STPCSValues TheDestinValues= TheProjectionSystem.GetPCSValues();

      int NumParameters= TheDestinValues.GetNumParameters();
      String ParameterName = null;
      double ParameterValue = 0;
      for( int i= 0; i < NumParameters; i++ )
      {
        int i1= 12;
      }


// Resets to -105, 40 so the state plane test does not inherit earlier rounding.
RefX= -105;
RefY= 40;
Temp = null;
System.out.println( "Geographic: RefX=" + RefX + " RefY=" + RefY );
      
      TheSource= STSRS.NewGeographic( STGCS.WGS_84 );
      // Colorado Central state plane on NAD83 in meters, reached from WGS 84 geographic and
      // projected back.
      TheDestin= STSRS.NewStatePlane( STGCS.NAD83, "Colorado", "Central", STLinearUnit.METER );
      Temp = STProjectorManager.Project( RefX, RefY, TheSource, TheDestin  );
      RefX= Temp[ 0 ];
      RefY= Temp[ 1 ];
System.out.println( "Colorado Central: RefX=" + RefX + " RefY=" + RefY );

      Temp = STProjectorManager.Project( RefX, RefY, TheDestin, TheSource  );
      RefX= Temp[ 0 ];
      RefY= Temp[ 1 ];
System.out.println( "Geographic: RefX=" + RefX + " RefY=" + RefY );
            

        } // ActionPerformed
    } );
    this.add(TheMenuItem);


    //  Test Mosaic and tile
    TheMenuItem = new JMenuItem();
    TheMenuItem.setText( "Mosaic & Tile" );
    TheMenuItem.addActionListener( new STActionListener()
    {
      @Override
      public void ActionPerformed( ActionEvent evt )
        throws Exception
      {
        STMosaic TheProcess= new STMosaic();
        TheProcess.Mosaic();
      } // ActionPerformed
    } );
    add( TheMenuItem );

    //  Create Reference Docs
    TheMenuItem= new JMenuItem();
    TheMenuItem.setText( "Create Reference Docs" );
    TheMenuItem.addActionListener( new STActionListener()
    {
      @Override
      public void ActionPerformed( ActionEvent evt )
        throws Exception
      {
        STClassAnalysis.FindClassNames();
      } // ActionPerformed
    } );
    add( TheMenuItem );

    //  PostgreSQL
    TheMenuItem= new JMenuItem();
    TheMenuItem.setText( "PostgreSQL" );
    TheMenuItem.addActionListener( new STActionListener()
    {
      @Override
      public void ActionPerformed( ActionEvent evt )
        throws Exception
      {
        STPostgreSQL TheTest= new STPostgreSQL();
        TheTest.Test();
      } // ActionPerformed
    } );
    add( TheMenuItem );
    
    // Chart
    TheMenuItem= new JMenuItem();
    TheMenuItem.setText( "Chart" );
    TheMenuItem.addActionListener( new STActionListener()
    {
      @Override
      public void ActionPerformed( ActionEvent evt )
        throws Exception
      {
        STChartWindow TheWindow= new STChartWindow();
        TheWindow.setVisible( true );
      } // ActionPerformed
    } );
    add( TheMenuItem );


    //  QAQC
    
    TheMenuItem= new JMenuItem();
    TheMenuItem.setText( "QAQC BlueSpray" );
    TheMenuItem.addActionListener( new STActionListener()
    {
      @Override
      public void ActionPerformed( ActionEvent evt )
        throws Exception
      {
        //  Loads
        String InputPath= "C:\\ProjectsJava\\QAQC\\1_Inputs\\ne_110m_admin_0_countries\\";  
        // Creates the input folder path if needed; the shapefile itself must already be there for
        // LoadFromFile.
        STFileUtil.MakeSureFilePathExists( InputPath );
        
        String OutputPath= "C:\\ProjectsJava\\QAQC\\2_Outputs\\ne_110m_admin_0_countries\\";
        String ExpectedOutputPath= "C:\\ProjectsJava\\QAQC\\3_ExpectedOutputs\\ne_110m_admin_0_countries\\";
        // Only the output folder is created here; CompareFolders lists both it and the expected
        // folder.
        STFileUtil.MakeSureFilePathExists( OutputPath );

        //  Run Load/Save Scripts
        STLayerRegions TheLayer= new STLayerRegions();
        // The layer is saved under the same file name in the output folder, which therefore holds
        // whatever files SaveToFile writes.
        STFileManager.LoadFromFile( InputPath + "ne_110m_admin_0_countries.shp", TheLayer );
        STFileManager.SaveToFile( OutputPath + "ne_110m_admin_0_countries.shp", TheLayer );

        //  Compare
        CompareFolders( OutputPath, ExpectedOutputPath );
      } // ActionPerformed
    } );
    add( TheMenuItem );
    

  } // constructor


  /**
   * Passes only when both folders list the same number of entries and each entry's bytes equal
   * those of the entry at the same position in the other listing; two empty folders pass.
   */
  void CompareFolders( String OutputPath, String ExpectedOutputPath )
    throws Exception
  {
    File OutputFolder= new File( OutputPath );
    File ExpectedOutputFolder= new File( ExpectedOutputPath );
    File[] OutputFiles = OutputFolder.listFiles();
    File[] ExpectedOutputFiles = ExpectedOutputFolder.listFiles();

    if (OutputFiles.length != ExpectedOutputFiles.length )
      throw new Exception( "Sorry, number of output files does not match" );

    for ( int i = 0; i < OutputFiles.length; i++ )
    {
      //  Read files
      Path OutputFilePath= Paths.get( OutputFiles[ i ].getAbsolutePath() );
      Path ExpectedOutputFilePath= Paths.get( ExpectedOutputFiles[ i ].getAbsolutePath() );

      // Whole files are read into memory; Arrays.equals needs equal length and equal bytes, and
      // the first unequal pair stops the loop with an exception naming both files.
      byte[] OutputBytes= Files.readAllBytes( OutputFilePath );
      byte[] ExpectedOutputBytes= Files.readAllBytes( ExpectedOutputFilePath );

      //  Compare files
      if ( ! Arrays.equals(OutputBytes, ExpectedOutputBytes ) )
        throw new Exception( OutputFiles[ i ] + " is not equal to " + ExpectedOutputFiles[ i ] );
      
    } // for:Each file in folder
  } // CompareFolders

}
