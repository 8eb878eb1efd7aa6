/*
 * Builds the Swing "Utilities" menu. The constructor adds a fixed series of items, and each item's
 * STActionListener opens a dialog or runs a file tool when it is chosen. Several handlers create a
 * process object, ask it for its settings dialog and show that dialog. Others open a modal dialog
 * that has a null owner. A private listener class and a helper method build transform submenus
 * that start empty and fill themselves by reflection the first time they open.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STCompressor;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileConvertDialog;
import com.ZalviVik.File.STFileInfoDialog;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.File.STTableToJSONDialog;
import com.ZalviVik.Modeling.STMaxentLambdas;
import com.ZalviVik.Raster.STRasterPyramidBuilder;
import com.ZalviVik.RasterTransform.STMosaic;
import com.ZalviVik.SRS.STProjectionExplorerDialog;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Sun.STSolarRadiation;
import com.ZalviVik.Sun.STSunPosition;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Wav.STWavDialog;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class STMenu_Utilities extends javax.swing.JMenu{

   /**
    * Fills a transform submenu the first time it is opened. It does this by creating an instance
    * of the stored class and letting that instance add its items to the stored menu.
    */
   private class STTransformMenuListener implements MenuListener
   {
      /**
       * Must name a class with an accessible no-argument constructor whose instances are
       * STContent. Otherwise newInstance or the cast throws, and menuSelected reports the error.
       */
      private Class  TheClass = null;

      /**
       * The submenu that receives the items. NewTransformMenu passes the same menu this listener
       * is attached to, so items land where the user is looking.
       */
      private JMenu  TheMenu = null;

      public STTransformMenuListener( Class New , JMenu NewMenu )
      {
         TheClass = New;

         TheMenu = NewMenu;

      }//end STTransformMenuListener( Class New , JMenu NewMenu )

      @Override
      public void menuSelected(MenuEvent evt)
      {

         try
         {

            JMenu TheSource = (JMenu) evt.getSource();

            // The item count serves as the "already filled" flag. Once AddTransformItems has added
            // anything, later openings skip the reflection call. If it adds nothing, the class is
            // instantiated again on every opening.
            int ItemCount = TheSource.getItemCount();

            //fill the menu with the transform items the first time it is opened
            if( ItemCount == 0 )
            {

               // A new instance is created for each fill. No instance is kept between openings.
               STContent TheContent = (STContent) TheClass.newInstance();

               TheContent.AddTransformItems( TheMenu , null , null , null );

            }//end if

         }
         catch( Exception e )
         {

            // Errors are reported instead of rethrown, so the submenu still opens. If no items
            // were added, the count stays at zero and the next opening tries again.
            STReport.Error( e );

         }
         //end try

      }//end menuSelected(MenuEvent evt)

      /**
       * Nothing happens when the menu closes. Only the first-open fill matters.
       */
      @Override
      public void menuDeselected(MenuEvent evt)
      {



      }//end menuDeselected(MenuEvent evt)

      @Override
      public void menuCanceled(MenuEvent evt)
      {



      }//end menuCanceled(MenuEvent evt)

   }//end STTransformMenuListener

   /**
    * Items appear in the order of the add calls below. Inserting a new item between two add calls
    * places it there in the menu.
    */
   public STMenu_Utilities()
   {

      setText( "Utilities" );

      JMenuItem Transform_JSONConvert = STSystemUtil.NewMenuItem( "" , "CSV File to JSON File" , new STActionListener(){

         @Override

         public void ActionPerformed( ActionEvent evt )
         {

            // The dialog is modal, so setVisible blocks this handler until the user closes it.
            STTableToJSONDialog TheDialog = new STTableToJSONDialog( null , true );

            TheDialog.setVisible( true );

         }//end ActionPerformed(ActionEvent evt)

      }//end ActionListener()

                                                          );

      add( Transform_JSONConvert );

      JMenuItem Transform_FileConvert = STSystemUtil.NewMenuItem( "" , "Convert Spatial File Format" , new STActionListener(){

         @Override

         public void ActionPerformed( ActionEvent evt )
         {

            STFileConvertDialog TheDialog = new STFileConvertDialog( null , true );

            TheDialog.setVisible( true );

         }//end ActionPerformed(ActionEvent evt)

      }//end ActionListener()

                                                          );

      add( Transform_FileConvert );

      //file explorer
      JMenuItem FileExplorer1 = STSystemUtil.NewMenuItem( "" , "Spatial File Explorer" , new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            // The info dialog is opened only when a non-null selection comes back.
            STFileSelection FilePath = STFileChooser.GetFileSelectionUsingClass( null , STIO.MODE.LOAD , null , null );

            if( FilePath != null )
            {

                STFileInfoDialog TheDialog2 = new STFileInfoDialog( null , true );

                // The selection has to be set before setVisible. Because the dialog is modal,
                // setVisible blocks, so anything set afterwards would apply only once the dialog
                // has closed.
                TheDialog2.SetFileSelection( FilePath );

                TheDialog2.setVisible( true );

            }//end if

         }//end ActionPerformed(ActionEvent evt)

      }//end ActionListener()

                                                  );

      add( FileExplorer1 );

      JMenuItem CompressFolder1 = STSystemUtil.NewMenuItem( "" , "Compress a Folder" , new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            // Both compress items call the same method. The folder item passes true and the file
            // item passes false.
            STCompressor.Compress( true );

         }

      }//end ActionListener()

                                                   );

      add( CompressFolder1 );

      JMenuItem CompressFile1 = STSystemUtil.NewMenuItem( "" , "Compress File" , new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            STCompressor.Compress( false );

         }

      }//end ActionListener()

                                                 );

      add( CompressFile1 );

      JMenuItem Decompress1 = STSystemUtil.NewMenuItem( "" , "Decompress File" , new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            STCompressor.Decompress();

         }

      }//end ActionListener()

                                              );

      add( Decompress1 );

      JMenuItem CreatePyramid1 = STSystemUtil.NewMenuItem( "" , "Create Pyramid" , new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            // STContent.class is passed to the chooser here, while the explorer item above passes
            // null in the corresponding position.
            String FilePath = STFileChooser.GetFilePathUsingClass( null , null , STIO.MODE.LOAD , STContent.class , null );

            if( FilePath != null )
            {

                  // The builder needs its path set before Run is called, since Run is given no
                  // arguments.
                  STRasterPyramidBuilder TheBuilder = new STRasterPyramidBuilder();

                  TheBuilder.SetFilePath( FilePath );

                  TheBuilder.Run();

            }//end if

         }

      }//end ActionListener()

                                                    );

      add( CreatePyramid1 );

      JMenuItem MosaicItem = STSystemUtil.NewMenuItem( "" , "Mosaic Raster Files" , new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            STMosaic TheProcess = new STMosaic();

            // The title is set after the process creates its dialog and before the dialog is
            // shown. The other settings-dialog items keep whatever title the process gives them.
            STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , false , true );

            TheDialog.setTitle( "Mosaic" );

            TheDialog.setVisible( true );

         }

      }//end ActionListener()

                                             );

      add( MosaicItem );

      // MosaicItem is reused for the Maxent item. The mosaic item has already been added, so
      // reassigning the variable leaves it in the menu.
      MosaicItem = STSystemUtil.NewMenuItem( "" , "Maxent Lambdas file" , new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            STMaxentLambdas TheProcess = new STMaxentLambdas();

            STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , false , true );

            TheDialog.setVisible( true );

         }

      }//end ActionListener()

                                             );

      add( MosaicItem );

      // The remaining items are built directly as JMenuItem, not through STSystemUtil.NewMenuItem.
      // Each one gets its name set to the same string as its text.
      JMenuItem TheMenuItem = new JMenuItem();

      TheMenuItem.setText( "Projection Explorer" );

      TheMenuItem.setName( "Projection Explorer" );

      TheMenuItem.addActionListener( new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            STProjectionExplorerDialog TheDialog = new STProjectionExplorerDialog( null , true );

            TheDialog.setVisible( true );

         }

      }//end ActionListener()

                                   );

      add( TheMenuItem );

      TheMenuItem = new JMenuItem();

      TheMenuItem.setText( "Wav Viewer" );

      TheMenuItem.setName( "Wav Viewer" );

      TheMenuItem.addActionListener( new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            // The path returned by the chooser goes straight into the viewer's constructor.
            String FilePath = STFileChooser.GetFilePath( null , null , STIO.MODE.LOAD , null , null );

            // The second argument is false, so setVisible does not block, unlike the modal dialogs
            // above. The handler returns while the viewer stays open.
            STWavDialog TheWavWindow = new STWavDialog( null , false , FilePath  );

            TheWavWindow.setVisible( true );

         }

      }//end ActionListener()

                                   );

      add( TheMenuItem );

      TheMenuItem = new JMenuItem();

      TheMenuItem.setText( "Sun Position" );

      TheMenuItem.setName( "Sun Position" );

      TheMenuItem.addActionListener( new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            // This handler follows the same pattern as the Maxent item: build the process, take
            // its settings dialog and show it.
            STSunPosition TheProcess = new STSunPosition();

            STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , false , true );

            TheDialog.setVisible( true );

         }

      }//end ActionListener()

                                   );

      add( TheMenuItem );

      TheMenuItem = new JMenuItem();

      TheMenuItem.setText( "Solar Radiation" );

      TheMenuItem.setName( "Solar Radiation" );

      TheMenuItem.addActionListener( new STActionListener(){

         @Override
         public void ActionPerformed( ActionEvent evt ) throws Exception
         {

            // This is the same process-and-settings-dialog pattern, here for the solar radiation
            // process.
            STSolarRadiation TheProcess = new STSolarRadiation();

            STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , false , true );

            TheDialog.setVisible( true );

         }

      }//end ActionListener()

                                   );

      add( TheMenuItem );

   }//end STMenu_Utilities()

   /**
    * Returns a submenu that starts with no items. Its STTransformMenuListener fills it from
    * TheClass on the first opening, so the cost of instantiating TheClass is deferred until the
    * user actually opens the submenu.
    */
   private JMenu NewTransformMenu( String Name , Class TheClass )
   {

      JMenu TheTransforms = new JMenu();

      TheTransforms.setText( Name );

      // The menu is passed both as the listener's target and, implicitly, as the event source. The
      // item count checked in menuSelected therefore belongs to the same menu that receives the
      // items.
      TheTransforms.addMenuListener( new STTransformMenuListener( TheClass , TheTransforms ) );

      return( TheTransforms );

   }//end NewTransformMenu( String Name , Class TheClass )

}//end class STMenu_Utilities( );
