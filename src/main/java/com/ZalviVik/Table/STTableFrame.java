/*
 * Shows an STTable in a Swing window and turns mouse presses and menu choices into operations on
 * that table, its columns and its parent layer. The constructor installs the table as the JTable's
 * model, registers the frame with the table, and hooks header presses, cell presses and selection
 * changes. A press records the clicked column, row and point in shared fields; on the right button
 * a popup opens whose actions read those fields when chosen, opening settings dialogs or chart
 * windows or calling the table directly. Selection flows both ways: user changes go out through
 * the listener to the layer or table, and the public setters push selection back in, with a shared
 * counter keeping each direction from re-entering the other.
 */
package com.ZalviVik.Table;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STChartWindow;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Chart.STItemChart;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Scene.STAttributeSetFromPixel;
import com.ZalviVik.Scene.STAttributeSetToGeometryValue;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STStats;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

public class STTableFrame extends JFrame
{

    /**
     * Table-side column index of the last press in the header or cells: the JTable view column
     * minus one, so -1 means the row-header column and -2 means no column at all. Popup actions
     * read it when the item is chosen, not when the menu is built.
     */
    private int LastSelectedColumnIndex = -1;
    /**
     * Row of the last press in the cells, from rowAtPoint (-1 below the last row); a header press
     * resets it to -1 because a header has no row.
     */
    private int LastSelectedRowIndex = -1;
    /**
     * Header-relative point of the last header press; OpenColumnProperties adds it to the frame's
     * screen position to place its dialog, so a header press must have set it before that dialog
     * opens.
     */
    private Point LastSelectedPoint = null;
    /**
     * Counter that stops Repaint from nesting; only its zero state is ever tested.
     */
    private int NumUpdateBlocks = 0;
    /**
     * Counter shared by the selection listener and the public selection setters. While it is
     * non-zero, JTable selection events are ignored and the setters do nothing, which keeps a
     * programmatic change from echoing back to the layer or table that asked for it.
     */
    private int NumSelectionBlocks = 0;
    /**
     * Data model shown by TheJTable; stays null when the no-argument constructor is used.
     */
    private STTable TheTable = null;


    /**
     * Opens the column settings dialog for TheColumn with its run button disabled and points its
     * column panel at TheTable. The panel position is LastSelectedColumnIndex + Offset: 0 edits or
     * inserts at the clicked column, 1 inserts to its right. The dialog is placed at the frame's
     * screen origin plus the header click point, e.g. a frame at (100,50) and a click at (30,10)
     * give (130,60).
     */
    private void OpenColumnProperties ( final STColumn TheColumn , final int Offset ) throws Exception
    {

        STSettingsDialog TheDialog = TheColumn.NewSettingsDialog( null , true , true );
        TheDialog.SetRunEnabled( false );
        // The cast requires the dialog built by STColumn to return a panel of this class; any
        // other class throws ClassCastException here.
        STColumn.MyColumnPanel ThePanel = ( STColumn.MyColumnPanel ) TheDialog.GetTablePanel( STColumn.MyColumnPanel.class );
        ThePanel.SetPosition( LastSelectedColumnIndex + Offset );
        ThePanel.SetTable( TheTable );

        java.awt.Rectangle TableBounds = this.getBounds();

        STSystemUtil.Position( TheDialog , TableBounds.x + LastSelectedPoint.x , TableBounds.y + LastSelectedPoint.y );

        TheDialog.setVisible( true );
    }


    /**
     * Handles every mouse press on the column header: records the click, and on the right button
     * opens the row-header menu or the column menu. Example: a right-click over view column 3
     * stores column 2 and opens ShowHeaderPopup; over view column 0 it stores -1 and opens
     * ShowHeaderFirstColumnPopup.
     */
    private void TableHeader_MousePressed ( final java.awt.event.MouseEvent evt )
    {

        final javax.swing.table.JTableHeader TheHeader = TheJTable.getTableHeader();

        LastSelectedRowIndex = -1;
        Point loc = evt.getPoint();
        LastSelectedPoint = loc;
        // The first view column is the row header, so table columns are shifted by one
        LastSelectedColumnIndex = TheHeader.columnAtPoint( loc ) - 1;

        // Left and middle presses only update the stored fields; BUTTON3 is the usual right
        // button.
        if ( evt.getButton() == MouseEvent.BUTTON3 )
        {
            // Both the row-header column (-1) and a press beyond the last column (columnAtPoint
            // gives -1, so -2) take this branch.
            if ( LastSelectedColumnIndex < 0 )
            {
                ShowHeaderFirstColumnPopup( TheHeader , loc );
            } else
            {
                ShowHeaderPopup( TheHeader , loc );
            }
        }

    }


    /**
     * Popup for the row-header column of the header, holding table-wide actions that do not depend
     * on a chosen column.
     */
    private void ShowHeaderFirstColumnPopup ( JTableHeader TheHeader , Point loc )
    {

        final Point MyLoc = loc;
        final JPopupMenu ThePopupMenu = new JPopupMenu();
        final JTableHeader FinalHeader = TheHeader;

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Insert Column" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                // With the row-header index -1, Offset 1 gives panel position 0; a press past the
                // last column stores -2 and gives -1.
                OpenColumnProperties( new STColumn() , 1 );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Add Row" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                // The index InsertRow returns, not the -1 passed in, is what gets selected, so the
                // new row is selected wherever the table placed it.
                int Row = TheTable.InsertRow( -1 );
                TheTable.SetSelectedRow( Row , false , false );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Sort by Selected" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                TheTable.SetSortToSelected();
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Cancel Sort" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                TheTable.SetSort( -1 , false );
            }
        } );


        // Shown in header coordinates, the same space the mouse point came from, so no offset is
        // added here.
        ThePopupMenu.show( FinalHeader , MyLoc.x , MyLoc.y );

    }


    /**
     * Popup for a real column. Each action reads LastSelectedColumnIndex at the moment it runs, so
     * it uses the index stored by the press that opened this menu unless another press happened in
     * between.
     */
    private void ShowHeaderPopup ( JTableHeader TheHeader , Point loc )
    {

        final Point MyLoc = loc;
        final JPopupMenu ThePopupMenu = new JPopupMenu();
        final JTableHeader FinalHeader = TheHeader;


        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Settings..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                // Edits the existing column (Offset 0) rather than creating a new one.
                OpenColumnProperties( TheTable.GetColumn( LastSelectedColumnIndex ) , 0 );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Insert Column Left..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                OpenColumnProperties( new STColumn() , 0 );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Insert Column Right..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                OpenColumnProperties( new STColumn() , 1 );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Sort Ascending" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                TheTable.SetSort( LastSelectedColumnIndex , true );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Sort Descending" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                TheTable.SetSort( LastSelectedColumnIndex , false );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Calculate..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {

                // Inputs are set on the calculator before its dialog is built, whereas the
                // geometry-value and delete actions build the dialog first.
                STTableCalculator TheProcess = new STTableCalculator();

                TheProcess.SetInput( 0 , TheTable );
                TheProcess.SetDestinColumnIndex( LastSelectedColumnIndex );

                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , true , true );

                TheDialog.setVisible( true );

            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Select..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {

                // Same pattern as Calculate, with the clicked column as the selector's first
                // column.
                STTableSelector TheProcess = new STTableSelector();

                TheProcess.SetInput( 0 , TheTable );
                TheProcess.SetColumn1Index( LastSelectedColumnIndex );

                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , true , true );

                TheDialog.setVisible( true );

            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Set To Geometry Value..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {

                // This process takes the table's parent, not the table, as input 0; the parent may
                // be null for a standalone table.
                STAttributeSetToGeometryValue TheProcess = new STAttributeSetToGeometryValue();

                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , true , true );

                TheProcess.SetInput( 0 , TheTable.GetParent() );
                TheProcess.SetColumnIndex( LastSelectedColumnIndex );

                TheDialog.setVisible( true );

            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Extract..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {

                STAttributeSetFromPixel TheProcess = new STAttributeSetFromPixel();

                // A parent that is not a layer leaves input 0 and input host 1 as null.
                STLayer TheLayer = ( TheTable.GetParent() instanceof STLayer ) ? ( STLayer ) TheTable.GetParent() : null;

                TheProcess.SetInput( 0 , TheLayer );
                TheProcess.SetColumnIndex( LastSelectedColumnIndex );

                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , true , true );

                STContent TheHost = null;

                if ( TheLayer != null )
                {
                    TheHost = TheLayer.GetParent();
                }

                // Input host 1 is the layer's own parent, one level above the layer.
                TheDialog.SetInputHost( 1 , TheHost );

                TheDialog.setVisible( true );

            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Chart..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {

                // Opens a new chart window whose default graph plots the table against the clicked
                // column.
                STChartWindow TheWindow = new STChartWindow();
                STItemChart TheChart = TheWindow.GetChart();
                STItemGraphXY NewGraph = TheChart.GetGraph();

                NewGraph.SetTable( TheTable , LastSelectedColumnIndex );
                TheWindow.setVisible( true );

            }
        } );
        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Histogram..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {

                // Builds a 100-bin histogram of the column's values and plots the counts in a new
                // chart window titled after the column heading.
                STColumn TheColumn = TheTable.GetColumn( LastSelectedColumnIndex );
                double[] TheValues = TheColumn.GetDoubleArray();
                long[] Counts = STStats.Histogram( TheValues , 100 );
                double[] MinMaxes = STArrayUtil.FindMinMax( TheValues );
                STChartWindow TheWindow = new STChartWindow();
                TheWindow.setTitle( TheColumn.GetHeading() + " Histogram" );
                STItemChart TheChart = TheWindow.GetChart();
                TheChart.SetTitleString( "Histogram of " + TheColumn.GetHeading() );
                TheChart.SetXAxisLabelString( TheColumn.GetHeading() + " values" );
                TheChart.SetYAxisLabelString( "Number of Values" );
                STItemGraphXY NewGraph = TheChart.GetGraph();

                // When FindMinMax returns null the X range is left at whatever the graph already
                // holds; otherwise element 0 is used as the minimum and element 1 as the maximum.
                if ( MinMaxes != null )
                {
                    NewGraph.SetXMin( MinMaxes[0] );
                    NewGraph.SetXMax( MinMaxes[1] );
                }

                STSubgraph TheSubgraph = new STSubgraph();
                TheSubgraph.SetData( Counts );

                NewGraph.InsertSubgraph( -1 , TheSubgraph );
                TheWindow.setVisible( true );

            }
        } );
        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Delete..." , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                // Column deletion goes through a settings dialog, starting at the clicked column,
                // with the table's parent as input.
                STTableColumnDeleter TheProcess = new STTableColumnDeleter();
                STSettingsDialog TheDialog = TheProcess.NewSettingsDialog( null , true , true );
                TheProcess.SetInput( 0 , TheTable.GetParent() );
                TheProcess.SetStartIndex( LastSelectedColumnIndex );
                TheDialog.setVisible( true );
            }
        } );


        ThePopupMenu.show( FinalHeader , MyLoc.x , MyLoc.y );

    }

    /**
     * Popup for a press in the row-header cells of the body, acting on LastSelectedRowIndex.
     */
    private void ShowFirstColumnPopupMenu ( JTableHeader TheHeader , Point TheLocation )
    {

        Point FinalLocation = TheLocation;
        final JPopupMenu ThePopupMenu = new JPopupMenu();
        final JTableHeader FinalHeader = TheHeader;

        STSystemUtil.AddMenuItem( ThePopupMenu , "Attribute_Row_Insert" , "Insert Row" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                TheTable.InsertRow( LastSelectedRowIndex );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "Attribute_Row_Delete" , "Delete Row" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {
                TheTable.DeleteRow( LastSelectedRowIndex );
            }
        } );

        STSystemUtil.AddMenuItem( ThePopupMenu , "" , "Zoom To" , new STActionListener()
        {
            public void ActionPerformed( ActionEvent evt ) throws Exception
            {

                // Zoom acts only when the table belongs to a vector layer whose parent is an item
                // container; any other arrangement leaves the view unchanged.
                if ( TheTable.GetParent() instanceof STLayerVectors )
                {

                    STLayerVectors TheLayer = ( STLayerVectors ) TheTable.GetParent();
                    // The table row index is used directly as the feature index.
                    STBounds TheFeatureBounds = TheLayer.GetFeatureBounds( LastSelectedRowIndex );

                    if ( TheLayer.GetParent() instanceof STItemContainer )
                    {
                        STItemContainer TheContainer = ( STItemContainer ) TheLayer.GetParent();
                        TheContainer.ZoomToBounds( TheFeatureBounds );
                    }
                }

            }
        } );

        // The point is in JTable coordinates but the menu is shown on the header, so it is first
        // shifted by the JTable's offset within its parent.
        FinalLocation = MoveLocationToFrame( FinalLocation );

        ThePopupMenu.show( FinalHeader , FinalLocation.x , FinalLocation.y );
    }


    private void ShowCellPopupMenu ( JTableHeader TheHeader , Point TheLocation )
    {

        Point FinalLocation = TheLocation;
        final JPopupMenu ThePopupMenu = new JPopupMenu();
        final JTableHeader FinalHeader = TheHeader;

        FinalLocation = MoveLocationToFrame( FinalLocation );

        ThePopupMenu.show( FinalHeader , FinalLocation.x , FinalLocation.y );
    }

    /**
     * Adds the JTable's x and y within its parent to TheLocation, changing the passed Point itself
     * and returning that same object; e.g. (40,120) with the table at (5,20) becomes (45,140), and
     * with the table at (0,0) stays unchanged.
     */
    private Point MoveLocationToFrame ( Point TheLocation )
    {

        java.awt.Rectangle TableBounds = TheJTable.getBounds();
        TheLocation.x += TableBounds.x;
        TheLocation.y += TableBounds.y;

        return TheLocation;
    }


    // Passes selection changes in the JTable on to the layer or the table
    private class SelectionListener implements ListSelectionListener
    {

        JTable table;

        SelectionListener( JTable table )
        {
            this.table = table;
        }

        /**
         * Acts only on the final event of a change and only when no other selection update is in
         * progress; it then takes the JTable's selected rows and routes them to the parent layer
         * if there is one, otherwise to TheTable. Because the same listener watches both the row
         * and column selection models, a change of column selection also resends the row set.
         */
        @Override
        public void valueChanged( ListSelectionEvent TheEvent )
        {
            try
            {
                if ( !TheEvent.getValueIsAdjusting() && NumSelectionBlocks == 0 )
                {

                    // Raised before any outward call so that a selection setter on this frame,
                    // reached from the layer or table during this work, returns at once instead of
                    // looping.
                    NumSelectionBlocks++;

                    if ( TheTable.GetParent() != null && TheTable.GetParent() instanceof STLayer )
                    {

                        STLayer TheLayer = ( STLayer ) TheTable.GetParent();

                        // Rows are read before STApp.UnselectAll runs, so whatever that call does
                        // to this frame, the layer still gets the rows the user chose.
                        int[] SelectedRows = GetSelectedRows();

                        STApp.UnselectAll();

                        TheLayer.SetSelectedRowsFromTable( SelectedRows );

                    } else
                    {
                        TheTable.SetSelectedRows( GetSelectedRows() );
                    }


                    NumSelectionBlocks--;
                }

            } catch ( Exception e )
            {
                // Errors are reported rather than thrown, since a Swing listener cannot throw
                // checked exceptions.
                STReport.Error( e );
            }
        }
    }

    /**
     * Tells STApp about the visibility change before Swing applies it.
     */
    public void setVisible( boolean Flag )
    {
        STApp.WindowVisiblilityChanged( this , Flag );
        super.setVisible( Flag );
    }

    /**
     * Requests a repaint of the frame; the counter makes a nested call during that request a
     * no-op.
     */
    public void Repaint() throws Exception
    {

        if ( NumUpdateBlocks == 0 )
        {
            NumUpdateBlocks++;
            super.repaint();
            NumUpdateBlocks--;
        }

    }


    /**
     * Builds the Swing components only, leaving the JTable on its placeholder model and TheTable
     * null.
     */
    public STTableFrame()
    {
        initComponents();
    }

    /**
     * Binds the frame to New: the STTable becomes the JTable's model, the table is told about this
     * frame, mouse and selection listeners are hooked, and the frame is placed and titled.
     * initComponents must come first because it creates TheJTable and packs the frame, whose
     * packed size is used for placement.
     */
    public STTableFrame( STTable New ) throws Exception
    {

        TheTable = New;
        initComponents();

        TheJTable.setModel( TheTable );
        TheJTable.setName( "hi" );

        TheTable.SetTablePanel( this );


        JTableHeader Test = TheJTable.getTableHeader();
        // Header presses are hooked separately from cell presses because the header is its own
        // component with its own coordinates.
        Test.addMouseListener( new java.awt.event.MouseAdapter()
        {
            @Override
            public void mousePressed( java.awt.event.MouseEvent evt )
            {
                TableHeader_MousePressed( evt );
            }
        } );

        SelectionListener listener = new SelectionListener( TheJTable );
        TheJTable.getSelectionModel().addListSelectionListener( listener );
        TheJTable.getColumnModel().getSelectionModel().addListSelectionListener( listener );

        // Places the packed frame flush with the bottom-right corner of the default screen: for a
        // 1920x1080 screen at (0,0) and a 416x360 frame, x = 0 + 1920 - 416 = 1504 and y = 0 +
        // 1080 - 360 = 720.
        Rectangle TheBounds = this.getBounds();
        Rectangle TheScreenBounds = STSystemUtil.GetDefaultScreenBounds();
        TheBounds.x = TheScreenBounds.x + TheScreenBounds.width - TheBounds.width;
        TheBounds.y = TheScreenBounds.y + TheScreenBounds.height - TheBounds.height;

        setBounds( TheBounds );

        // The title is the parent's name when the table has a parent, else the table's own name.
        String TheTitle = TheTable.GetName();

        if ( TheTable.GetParent() != null )
        {
            STContent TheParent = TheTable.GetParent();
            TheTitle = TheParent.GetName();
        }

        this.setTitle( TheTitle );

    }


    /**
     * Selects row Index through JTable.changeSelection, passing Toggle and Add as its toggle and
     * extend flags, with column 0 as the cell used for the call. Does nothing while another
     * selection update is running, and the raised counter keeps the resulting JTable event from
     * reaching the listener.
     */
    public void SetSelectedRow( int Index , boolean Toggle , boolean Add )
    {
        if ( NumSelectionBlocks == 0 )
        {

            NumSelectionBlocks++;
            TheJTable.changeSelection( Index , 0 , Toggle , Add );
            this.repaint();
            NumSelectionBlocks--;

        }
    }

    /**
     * Adds (flag true) or removes (flag false) the single row Index from the selection, under the
     * same guard as the other setters.
     */
    public void SetSelectedRow( int Index , boolean flag )
    {
        if ( NumSelectionBlocks == 0 )
        {
            NumSelectionBlocks++;
            if ( flag )
            {
                TheJTable.addRowSelectionInterval( Index , Index );
            } else
            {
                TheJTable.removeRowSelectionInterval( Index , Index );
            }
            this.repaint();
            NumSelectionBlocks--;
        }
    }

    /**
     * Clears the whole JTable selection without notifying the layer or table, because the guard
     * blocks the listener.
     */
    public void UnselectContents() throws Exception
    {
        if ( NumSelectionBlocks == 0 )
        {
            NumSelectionBlocks++;
            TheJTable.clearSelection();
            this.repaint();
            NumSelectionBlocks--;
        }
    }

    /**
     * Selected view row indices from the JTable, in ascending order; an empty array when nothing
     * is selected.
     */
    public int[] GetSelectedRows()
    {

        return TheJTable.getSelectedRows();
    }

    /**
     * Replaces the selection with the rows in New: clears first, then toggles each listed row on
     * with SetSelectedRow(row, true, false). A null array just clears; a row listed twice toggles
     * back off. The method does not raise the counter itself; each inner call raises it for its
     * own change, so the listener stays quiet throughout.
     */
    public void SetSelectedRows( int[] New ) throws Exception
    {

        if ( NumSelectionBlocks == 0 )
        {

            UnselectContents();


            if ( New != null )
            {
                for ( int i = 0; i < New.length; i++ )
                {
                    SetSelectedRow( New[i] , true , false );
                }
            }

        }

    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings( "unchecked" )
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents()
    {

        jScrollPane1 = new javax.swing.JScrollPane();
        TheJTable = new javax.swing.JTable();
        jMenuBar1 = new javax.swing.JMenuBar();
        jMenu1 = new javax.swing.JMenu();
        File_Export = new javax.swing.JMenuItem();
        jMenu2 = new javax.swing.JMenu();
        jMenuItem2 = new javax.swing.JMenuItem();
        jMenuItem3 = new javax.swing.JMenuItem();
        jMenuItem4 = new javax.swing.JMenuItem();
        Edit_Delete = new javax.swing.JMenuItem();
        jMenu3 = new javax.swing.JMenu();
        Selectoin_Clear = new javax.swing.JMenuItem();
        Selection_Invert = new javax.swing.JMenuItem();

        // Placeholder model from the form designer; only the one-argument constructor replaces it
        // with TheTable.
        TheJTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null},
                    {null, null, null, null}
                },
                new String[]{
                    "Title 1", "Title 2", "Title 3", "Title 4"
                }
        ));
        // Columns keep their own widths and the scroll pane scrolls sideways instead of squeezing
        // them to fit.
        TheJTable.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
        // Cell presses go to TheJTableMousePressed; header presses are hooked separately in the
        // constructor.
        TheJTable.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mousePressed(java.awt.event.MouseEvent evt)
            {
                TheJTableMousePressed(evt);
            }
        });
        TheJTable.addComponentListener(new java.awt.event.ComponentAdapter()
        {
            public void componentHidden(java.awt.event.ComponentEvent evt)
            {
                TheJTableComponentHidden(evt);
            }
        });
        jScrollPane1.setViewportView(TheJTable);

        // Menu texts come from the Bundle resource beside this class, so a missing key throws
        // MissingResourceException while the frame is built.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Table/Bundle"); // NOI18N
        jMenu1.setText(bundle.getString("STTableFrame.jMenu1.text")); // NOI18N

        File_Export.setText(bundle.getString("STTableFrame.File_Export.text")); // NOI18N
        File_Export.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                File_ExportActionPerformed(evt);
            }
        });
        jMenu1.add(File_Export);

        jMenuBar1.add(jMenu1);

        jMenu2.setText(bundle.getString("STTableFrame.jMenu2.text")); // NOI18N

        jMenuItem2.setText(bundle.getString("STTableFrame.jMenuItem2.text")); // NOI18N
        jMenu2.add(jMenuItem2);

        jMenuItem3.setText(bundle.getString("STTableFrame.jMenuItem3.text")); // NOI18N
        jMenuItem3.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jMenuItem3ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem3);

        jMenuItem4.setText(bundle.getString("STTableFrame.jMenuItem4.text")); // NOI18N
        jMenuItem4.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jMenuItem4ActionPerformed(evt);
            }
        });
        jMenu2.add(jMenuItem4);

        Edit_Delete.setText(bundle.getString("STTableFrame.Edit_Delete.text")); // NOI18N
        Edit_Delete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                Edit_DeleteActionPerformed(evt);
            }
        });
        jMenu2.add(Edit_Delete);

        jMenuBar1.add(jMenu2);

        jMenu3.setText(bundle.getString("STTableFrame.jMenu3.text")); // NOI18N

        Selectoin_Clear.setText(bundle.getString("STTableFrame.Selectoin_Clear.text")); // NOI18N
        Selectoin_Clear.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                Selectoin_ClearActionPerformed(evt);
            }
        });
        jMenu3.add(Selectoin_Clear);

        Selection_Invert.setText(bundle.getString("STTableFrame.Selection_Invert.text")); // NOI18N
        Selection_Invert.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                Selection_InvertActionPerformed(evt);
            }
        });
        jMenu3.add(Selection_Invert);

        jMenuBar1.add(jMenu3);

        setJMenuBar(jMenuBar1);

        // The scroll pane fills the content pane, preferring 400 by 305 and free to grow in both
        // directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE)
        );

        // pack fixes the frame size that the constructor then uses to place it on screen.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Handles presses in the table body: stores the pressed row and column, then on the right
     * button opens the row menu for the row-header column or the cell menu for any other column.
     */
    private void TheJTableMousePressed( java.awt.event.MouseEvent evt )//GEN-FIRST:event_TheJTableMousePressed
    {//GEN-HEADEREND:event_TheJTableMousePressed

        final javax.swing.table.JTableHeader TheHeader = TheJTable.getTableHeader();
        Point loc = evt.getPoint();

        LastSelectedColumnIndex = TheJTable.columnAtPoint( loc ) - 1;
        LastSelectedRowIndex = TheJTable.rowAtPoint( loc );
        LastSelectedColumnIndex = TheHeader.columnAtPoint( loc ) - 1;

        if ( evt.getButton() == MouseEvent.BUTTON3 )
        {

            if ( LastSelectedColumnIndex < 0 )
            {
                ShowFirstColumnPopupMenu( TheHeader , loc );
            } else
            {
                ShowCellPopupMenu( TheHeader , loc );
            }


        }

    }//GEN-LAST:event_TheJTableMousePressed

    private void TheJTableComponentHidden( java.awt.event.ComponentEvent evt )//GEN-FIRST:event_TheJTableComponentHidden
    {//GEN-HEADEREND:event_TheJTableComponentHidden

    }//GEN-LAST:event_TheJTableComponentHidden

    /**
     * Delegates export to TheTable and reports any failure instead of letting it leave the Swing
     * event.
     */
    private void File_ExportActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_File_ExportActionPerformed
    {//GEN-HEADEREND:event_File_ExportActionPerformed
        try
        {
            TheTable.Export();
        } catch ( Exception e )
        {
            STReport.Error( e );
        }
    }//GEN-LAST:event_File_ExportActionPerformed

    /**
     * Deletes whatever TheTable holds as selected, reporting errors the same way.
     */
    private void Edit_DeleteActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_Edit_DeleteActionPerformed
    {//GEN-HEADEREND:event_Edit_DeleteActionPerformed
        try
        {
            TheTable.DeleteSelection();
        } catch ( Exception e )
        {
            STReport.Error( e );
        }
    }//GEN-LAST:event_Edit_DeleteActionPerformed

    /**
     * Clears the selection through TheTable, so the table decides how the frame is updated.
     */
    private void Selectoin_ClearActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_Selectoin_ClearActionPerformed
    {//GEN-HEADEREND:event_Selectoin_ClearActionPerformed
        try
        {
            TheTable.UnselectContents();
        } catch ( Exception e )
        {
            STReport.Error( e );
        }
    }//GEN-LAST:event_Selectoin_ClearActionPerformed

    /**
     * Inverts the selection through TheTable, reporting errors the same way.
     */
    private void Selection_InvertActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_Selection_InvertActionPerformed
    {//GEN-HEADEREND:event_Selection_InvertActionPerformed
        try
        {
            TheTable.InvertSelection();
        } catch ( Exception e )
        {
            STReport.Error( e );
        }
    }//GEN-LAST:event_Selection_InvertActionPerformed

    private void jMenuItem4ActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_jMenuItem4ActionPerformed
    {//GEN-HEADEREND:event_jMenuItem4ActionPerformed

    }//GEN-LAST:event_jMenuItem4ActionPerformed

    private void jMenuItem3ActionPerformed( java.awt.event.ActionEvent evt )//GEN-FIRST:event_jMenuItem3ActionPerformed
    {//GEN-HEADEREND:event_jMenuItem3ActionPerformed

    }//GEN-LAST:event_jMenuItem3ActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JMenuItem Edit_Delete;
    private javax.swing.JMenuItem File_Export;
    private javax.swing.JMenuItem Selection_Invert;
    private javax.swing.JMenuItem Selectoin_Clear;
    /**
     * Swing view of TheTable; hit-testing, selection and popup placement in this frame all go
     * through it.
     */
    private javax.swing.JTable TheJTable;
    private javax.swing.JMenu jMenu1;
    private javax.swing.JMenu jMenu2;
    private javax.swing.JMenu jMenu3;
    private javax.swing.JMenuBar jMenuBar1;
    private javax.swing.JMenuItem jMenuItem2;
    private javax.swing.JMenuItem jMenuItem3;
    private javax.swing.JMenuItem jMenuItem4;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
