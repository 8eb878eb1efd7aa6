/*
 * Builds the "Utilities" menu. Its items open dialogs for CSV to JSON conversion, spatial format
 * conversion, file inspection and projection exploring, run folder or file compression and
 * decompression, build a raster pyramid for a chosen file, and show settings dialogs for mosaic
 * and lambda processes. NewTransformMenu pairs a submenu with the inner listener, which fills that
 * submenu from a content class the first time it opens. Most items come from
 * STSystemUtil.NewMenuItem with an STActionListener; the last one is assembled by hand.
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
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class STMenu_Utilities extends JMenu
{
    /**
        Fills a transform submenu on demand (when it is selected)
    */
    private class STTransformMenuListener implements MenuListener
    {
        /**
         * Class created reflectively when the submenu first opens. It must have an accessible
         * no-argument constructor and yield an STContent.
         */
        private Class TheClass = null;
        /**
         * Target of AddTransformItems. The emptiness test uses the event source, so fill-once
         * behaviour depends on this being that same menu.
         */
        private JMenu TheMenu = null;

        public void menuCanceled(MenuEvent evt)
        {
        }

        public void menuDeselected(MenuEvent evt)
        {
        }

        public void menuSelected(MenuEvent evt)
        {
            try
            {
                JMenu TheSource = (JMenu) evt.getSource();
                int ItemCount = TheSource.getItemCount();
                // An empty menu is treated as unfilled. Once items exist, later openings leave
                // them untouched.
                if (ItemCount == 0)
                {
                    STContent TheContent = (STContent) TheClass.newInstance();
                    TheContent.AddTransformItems(TheMenu, null, null, null);
                }
            }
            catch (Exception e)
            {
                // A failed instantiation or fill is reported and the submenu stays empty, so the
                // next opening tries again.
                STReport.Error(e);
            }
        }

        public STTransformMenuListener(Class New, JMenu NewMenu)
        {
            TheClass = New;
            TheMenu = NewMenu;
        }
    }

    /**
     * Creates an empty submenu and hands the listener both the class and this same menu. That
     * makes the event source and the filled menu identical, so items are added only once.
     */
    private JMenu NewTransformMenu(String Name, Class TheClass)
    {
        JMenu TheTransforms = new JMenu();
        TheTransforms.setText(Name);
        TheTransforms.addMenuListener(new STTransformMenuListener(TheClass, TheTransforms));
        return (TheTransforms);
    }

    public STMenu_Utilities()
    {
        super();

        this.setText("Utilities");

        // This listener's ActionPerformed declares no checked exceptions, unlike the later items,
        // so its body cannot throw them.
        JMenuItem Transform_JSONConvert = STSystemUtil.NewMenuItem("", "CSV File to JSON File", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt)
            {
                STTableToJSONDialog TheDialog = new STTableToJSONDialog(null, true);
                TheDialog.setVisible(true);
            }
        });
        this.add(Transform_JSONConvert);

        JMenuItem Transform_FileConvert = STSystemUtil.NewMenuItem("", "Convert Spatial File Format", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt)
            {
                STFileConvertDialog TheDialog = new STFileConvertDialog(null, true);
                TheDialog.setVisible(true);
            }
        });
        this.add(Transform_FileConvert);


        JMenuItem FileExplorer1 = STSystemUtil.NewMenuItem("", "Spatial File Explorer", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STFileSelection FilePath = STFileChooser.GetFileSelectionUsingClass(null, STIO.MODE.LOAD, (Class) null, null);
                // A null selection ends the action without opening the info dialog.
                if (FilePath != null)
                {
                    STFileInfoDialog TheDialog = new STFileInfoDialog(null, true);
                    // The selection is given to the dialog before it is shown, so it opens already
                    // describing that file.
                    TheDialog.SetFileSelection(FilePath);
                    TheDialog.setVisible(true);
                }
                        
            }
        });
        this.add(FileExplorer1);


        JMenuItem CompressFolder1 = STSystemUtil.NewMenuItem("", "Compress a Folder", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                // The "Compress a Folder" item passes true; "Compress File" passes false to the
                // same method.
                STCompressor.Compress(true);
            }
        });
        this.add(CompressFolder1);


        JMenuItem CompressFile1 = STSystemUtil.NewMenuItem("", "Compress File", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STCompressor.Compress(false);
            }
        });
        this.add(CompressFile1);


        JMenuItem Decompress1 = STSystemUtil.NewMenuItem("", "Decompress File", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                STCompressor.Decompress();
            }
        });
        this.add(Decompress1);
     
        JMenuItem CreatePyramid1 = STSystemUtil.NewMenuItem("", "Create Pyramid", new STActionListener()
        {
            public void ActionPerformed(ActionEvent evt) throws Exception
            {
                String FilePath = STFileChooser.GetFilePathUsingClass(null, null, STIO.MODE.LOAD, STContent.class, null);
                // A null path means no file was chosen, and no builder is created.
                if (FilePath != null)
                {
                    STRasterPyramidBuilder TheBuilder = new STRasterPyramidBuilder();
                    // The builder gets its path before Run, so Run works on the chosen file.
                    TheBuilder.SetFilePath(FilePath);
                    TheBuilder.Run();
                }
            }
        });
        this.add(CreatePyramid1);

       {
          JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","Mosaic Raster Files",new STActionListener()
             {
                public void ActionPerformed(ActionEvent evt) throws Exception
                {
                   
                   final STMosaic TheProcess = new STMosaic();
                   STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                   // Overrides the dialog title after creation. The other settings dialogs keep
                   // the title NewSettingsDialog gives them.
                   TheDialog.setTitle("Mosaic");
                   TheDialog.setVisible(true);
                }
             });
          add(TheItem);
       }
       
       {
           JMenuItem TheItem = (JMenuItem)STSystemUtil.NewMenuItem("","Maxent Lambdas file",new STActionListener()
              {
                 public void ActionPerformed(ActionEvent evt) throws Exception
                 {
                    
                    final STMaxentLambdas TheProcess = new STMaxentLambdas();
                    STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null,false,true);
                    
                    TheDialog.setVisible(true);
                 }
              });
           add(TheItem);
        }
       
       
       {
       // Built directly instead of through NewMenuItem, so the text and component name are both
       // set here.
       JMenuItem TheMenuItem = new JMenuItem();
       TheMenuItem.setText("Projection Explorer");
       TheMenuItem.setName("Projection Explorer");
       // addActionListener accepts STActionListener, so it implements ActionListener. Because the
       // ActionPerformed override declares throws Exception, the superclass method must declare it
       // too.
       TheMenuItem.addActionListener(new STActionListener()
          {
             public void ActionPerformed(ActionEvent evt) throws Exception
             {
                STProjectionExplorerDialog TheDialog = new STProjectionExplorerDialog(null,true);
                TheDialog.setVisible(true);
             }
          });
       add(TheMenuItem);
       }
    }

}
