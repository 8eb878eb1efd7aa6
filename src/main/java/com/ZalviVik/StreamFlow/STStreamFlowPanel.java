/*
 * Shows a running stream-flow model as a grid of map panels under a toolbar that sets up, steps,
 * runs and cancels the model on background threads. SetupForRun first gives each panel a raster
 * for its chosen data type; UpdatePanelContents then copies the model's current grids into those
 * rasters and repaints. Refreshes come from FinishedInputRow when the timing is continuous, from a
 * timer task that polls the UpdateNeeded flag that FinishCycle sets, or at once when the timing is
 * set to NOW. The NumBlocks counter blocks nested setup and update passes, Painting stops timer
 * updates during a paint, and the static MapPanelTop is the splitter that separates the toolbar
 * from the maps. Each panel has a right-click menu that picks its data type and soil layer, and
 * dragging the strip just above the maps moves that splitter.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STPopupMenu;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STUncaughtExceptionHandler;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STColorRamp;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.StreamFlow.STStreamFlowSetupDialog;
import com.ZalviVik.StreamFlow.STSpatialDataTypes.SPATIAL_DATA_TYPE;
import com.ZalviVik.StreamFlow.STSpatialDataTypes.SPATIAL_GROUP;
import com.ZalviVik.StreamFlow.STSpatialDataTypes.SpatialDataGroup;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * The gui panel for the Stream Flow application
 *
 */
public class STStreamFlowPanel extends STSettingsPanel implements STStreamFlowInterface
{
   /**
    * Picks when the map panels are refreshed during a run. SecondsBetweenUpdates is -1 for
    * CONTINUOUS, which FinishedInputRow checks for, and 0 for the timings that need no timer. A
    * positive value is the timer period that RunThread schedules, so TEN_SECONDS gives a period of
    * 10 * 1000 = 10000 ms.
    */
   public enum UPDATE_TIMING
   { CONTINUOUS   ("Continuous",-1)    //every input row
   , WHEN_DONE    ("When Done",0)      //after all input rows are done
   , NOW          ("Now",0)      //update immediately
   , TEN_SECONDS  ("10 Seconds",10)    //every 10 seconds
   , ONE_MINUTE   ("1 Minute",60)      //every 60 seconds
   ;

      /**
       * Display text returned by toString, so the constant shows as "1 Minute" rather than
       * ONE_MINUTE wherever it is listed.
       */
      public String Name;
      /**
       * Read only by RunThread, which schedules the repaint task just when this value is greater
       * than zero.
       */
      public int SecondsBetweenUpdates;

      @Override
      public String toString()
      {
         return Name;
      }

      /**
       * Enum constructor that stores the display name and the update period for each constant.
       */
      private UPDATE_TIMING(String NewName, int NewSecondsBetweenUpdates)
      {
         Name = NewName;
         SecondsBetweenUpdates = NewSecondsBetweenUpdates;
      }
   }

   /**
    * Starting data type for each panel, by panel index, used by InitializeMapPanels. It pairs with
    * the layer rule there: panel 0 gets layer -1, and panel i gets layer i - 1. In the default 2
    * by 3 grid this gives panel 0 surface water volume and panels 1 to 5 soil saturation for soil
    * layers 0 to 4. Entries past the sixth are used only when the grid has more panels, and any
    * panel past the end of the array falls back to SURFACE_WATER_VOLUME.
    */
   private final STSpatialDataTypes.SPATIAL_DATA_TYPE[] InitialPanelDataTypes =
   { SPATIAL_DATA_TYPE.SURFACE_WATER_VOLUME
   , SPATIAL_DATA_TYPE.SOIL_WATER_SATURATION
   , SPATIAL_DATA_TYPE.SOIL_WATER_SATURATION
   , SPATIAL_DATA_TYPE.SOIL_WATER_SATURATION
   , SPATIAL_DATA_TYPE.SOIL_WATER_SATURATION
   , SPATIAL_DATA_TYPE.SOIL_WATER_SATURATION
   , SPATIAL_DATA_TYPE.CHANNEL_WATER_SOURCE
   , SPATIAL_DATA_TYPE.COVER_HEIGHT
   , SPATIAL_DATA_TYPE.COVER_AGE
   , SPATIAL_DATA_TYPE.COVER_WATER_VOLUME
   , SPATIAL_DATA_TYPE.CHANNEL_SLOPE
   , SPATIAL_DATA_TYPE.CHANNEL_WATER_RETURNED_TO_SURFACE
   , SPATIAL_DATA_TYPE.SOIL_WATER_RETURNED_TO_SURFACE
   , SPATIAL_DATA_TYPE.SURFACE_LAKES
   };

   /**
    * Changed through SetUpdateTiming; RunThread reads it only when it first schedules the repaint
    * timer.
    */
   private UPDATE_TIMING UpdateTiming = UPDATE_TIMING.CONTINUOUS;
   /**
    * Grid size of the map panels. Panel index is row * NumMapPanelColumns + column, so with 3
    * columns the panel at row 1, column 2 is index 5.
    */
   private int NumMapPanelRows = 2;
   private int NumMapPanelColumns = 3;
   /**
    * Index of the entry chosen in ArrowValueComboBox; 0 is velocity and 1 is flow rate, in the
    * combo box's list order.
    */
   private int ArrowDisplayValue = 0;

   /**
    * The run object, cached by Initialize from GetObject the first time it is needed; the thread
    * started by RunThread executes it.
    */
   STStreamFlowRun TheProcess;
   STStreamFlow TheModel;
   /**
    * True while a multi-row run started by RunRowsButton is active; it makes that button act as a
    * cancel button, and ProcessEnd resets it.
    */
   private boolean Running = false;
   /**
    * One view panel per grid cell, indexed as row * columns + column; rebuilt by
    * InitializeMapPanels and cleared by DeallocateMapPanels.
    */
   private StreamFlowPanelForItem[] ThePanels;
   /**
    * The STStreamFlowPanelItem for each panel, kept apart from the container that the panel itself
    * holds, so setup and update code can reach the raster item directly.
    */
   private STItem[] TheItemsForPanels;
   /**
    * The data type each panel shows. Changed by the popup menu items and read by both
    * SetupPanelContents and UpdatePanelContents.
    */
   private STSpatialDataTypes.SPATIAL_DATA_TYPE[] ThePanelDataTypes;
   /**
    * Soil layer shown by each panel, or -1 for a panel without one. Soil data types index the
    * model's soil layers with this value, so they need it to be 0 or more.
    */
   private int[] TheSubstrateLayerIndexes;
   /**
    * The ramp file name that SetupPanelContents passes to SetColorRamp for every data type.
    */
   private final String DefaultColorRampFileName = "Red_Yellow_Blue2.js";
   private final String HillshadeColorRampFileName = "HillShade1.js";
   /**
    * File name of the ramp currently loaded, compared by SetColorRamp so the ramp is rebuilt only
    * when the name changes.
    */
   private String CurrentColorRampFileName = null;
   private STColorRamp TheColorRamp = null;
   private BufferedImage TheColorRampImage = null;
   /**
    * Counts calls to GotSelected, so the first selection can be told apart from later ones.
    */
   private int SelectCount = 0;
   /**
    * Guard counter used by setup, update and settings methods. Each of them runs its body only
    * when the counter is 0, raising it for the duration, so a call that arrives while another
    * guarded section is active does nothing.
    */
   private int NumBlocks = 0;
   /**
    * The timer task created by the first RunThread call that has a positive period; once it is
    * set, later calls schedule nothing more.
    */
   private ScheduledTask TheRepaintTask = null;
   /**
    * Set by FinishCycle and cleared at the end of UpdateContentsOfAllPanels; ScheduledTask
    * refreshes the panels only while it is true.
    */
   private boolean UpdateNeeded = false;
   /**
    * True until the first full update, which then zooms every panel to the elevation bounds; later
    * updates keep the user's zoom.
    */
   private boolean FirstCall = true;

//splitter Chart
   private static final int CHART_CONTROL_HEIGHT = 20;
   /**
    * Pixel gap used for the splitter's hit zone and around each map panel in UpdateSizes.
    */
   private static final int PAD = 4;

   /**
    * What the mouse is over in the main panel: nothing, or the splitter strip at the bottom of the
    * toolbar area.
    */
   private enum CONTROL
   {
      NONE, CHART_BOTTOM
   }
   /**
    * Top edge of the map area, in pixels within this panel. It is static, so all instances share
    * it. Dragging the splitter sets it to the drag y plus 10.
    */
   private static int MapPanelTop = 60;

   /**
    * Start of a splitter drag. -1 means no drag is in progress, which is what mouseReleased and
    * mouseDragged test for.
    */
   private int DragX = -1;
   private int DragY = -1;
   private CONTROL DraggingControl = CONTROL.NONE;
   /**
    * Saved by each panel's mousePressed, so the trace-cell menu item can find the cell that was
    * right-clicked to open the popup.
    */
   private MouseEvent LastMouseDownEvent = null;

   /**
    * Set while paint runs. It stops paint from re-entering itself and makes ScheduledTask skip its
    * update during a paint.
    */
   private boolean Painting = false;

   /**
    * Submenu of the panel popup for one group of non-soil data types, titled with the group's
    * name.
    */
   private class MapMenu extends JMenu
   {
      public MapMenu(SpatialDataGroup Name)
      {
         setText(Name.toString());

         addActionListener(new STActionListener()
         {

         public void ActionPerformed(ActionEvent evt) throws Exception
         {
         }
      });
      }
   }

   /**
    * Submenu of the panel popup for one soil layer, shown to the user numbered from 1, so layer
    * index 0 appears as "Soil Layer 1".
    */
   private class MapSoilMenu extends JMenu
   {
      public MapSoilMenu(int SoilLayer)
      {
         setText("Soil Layer " + (SoilLayer + 1));

         addActionListener(new STActionListener()
         {

         public void ActionPerformed(ActionEvent evt) throws Exception
         {
         }
      });
      }
   }

   /**
    * Menu entry that sets one panel to a data type and soil layer. Soil entries carry a layer of 0
    * or more and the other entries carry -1.
    */
   private class MapMenuItem extends JMenuItem
   {
      private int PanelIndex = -1;
      private int SoilLayerIndex = -1;
      private STSpatialDataTypes.SPATIAL_DATA_TYPE SpatialDataType;

      /**
       * Keeps the panel index, soil layer and data type for the listener. The entry's text is the
       * data type's string form.
       */
      public MapMenuItem(STSpatialDataTypes.SPATIAL_DATA_TYPE NewSpatialDataType, int NewPanelIndex, int NewSoilLayerIndex)
      {
         PanelIndex = NewPanelIndex;
         SoilLayerIndex = NewSoilLayerIndex;
         SpatialDataType = NewSpatialDataType;
         setText(SpatialDataType.toString());

         addActionListener(new STActionListener()
         {

         // Changes the panel only when the chosen type or layer differs from what it shows now, so
         // picking the same entry again does not rebuild the panel's raster. SetupPanelContents
         // then builds the raster for the new choice and fills it from the model.
         public void ActionPerformed(ActionEvent evt) throws Exception
         {
                              //if it really changed something
            if ((ThePanelDataTypes[PanelIndex] != SpatialDataType) || (TheSubstrateLayerIndexes[PanelIndex] != SoilLayerIndex))
            {
               ThePanelDataTypes[PanelIndex] = SpatialDataType;
               TheSubstrateLayerIndexes[PanelIndex] = SoilLayerIndex;
               STStreamFlowPanel.this.SetupPanelContents(PanelIndex);
            }
         }
      });
      }
   }

   /**
    * Popup entry that marks the right-clicked cell as the trace cell of the model's velocity
    * vectors.
    */
   private class DebuggingMenuItem extends JMenuItem
   {
      private int PanelIndex = -1;

      public DebuggingMenuItem(int NewPanelIndex)
      {
         PanelIndex = NewPanelIndex;
         setText("Set Trace Cell");
         addActionListener(new STActionListener()
         {

         // Turns the pixel of the last mouse press into map coordinates through this panel's view,
         // then into a cell of the elevation raster, which all the panel rasters copy their layout
         // from.
         public void ActionPerformed(ActionEvent TheEvent) throws Exception
         {
            double RefX, RefY;
            int MouseX = LastMouseDownEvent.getX();
            int MouseY = LastMouseDownEvent.getY();
            StreamFlowPanelForItem ThePanel = ThePanels[PanelIndex];
            STView TheView = ThePanel.GetView();
            // LastMouseDownEvent is the press that opened this popup, because mousePressed stores
            // it before it shows the menu.
            RefX = TheView.GetRefXFromPixelX(MouseX);
            RefY = TheView.GetRefYFromPixelY(MouseY);

            STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
            STStreamFlow TheModel = TheRun.GetModel();
            STRaster ElevationRaster = TheModel.GetElevationRaster();
            // Cell indexes are rounded from the raster's fractional pixel position, so a point
            // 12.6 pixels across lands in column 13.
            int CellX = STBase.Round(ElevationRaster.GetPixelXFromRefX(RefX));
            int CellY = STBase.Round(ElevationRaster.GetPixelYFromRefY(RefY));
            STVectors TheVectors = TheModel.GetVelocityVectors();
            // The Z index is the panel's soil layer plus one, so a panel with no layer (-1) traces
            // at Z 0 and soil layer 0 traces at Z 1.
            int CellZIndex = TheSubstrateLayerIndexes[PanelIndex] + 1;
            TheVectors.SetTraceCell(CellX,CellY,CellZIndex);
         }
      });
      }
   }

   /**
    * One map panel of the grid. It holds a container whose first content is the
    * STStreamFlowPanelItem, and it handles a right-click popup and forwards other mouse presses to
    * its view.
    */
   public class StreamFlowPanelForItem extends STPanelForItem
   {
      private int PanelIndex = -1;
      private STPopupMenu PanelPopupMenu;

      public StreamFlowPanelForItem(int NewPanelIndex)
      {
         PanelIndex = NewPanelIndex;

         addMouseListener(new MouseAdapter()
         {

         // A right-click opens the data type popup. Other presses go to the view, which may
         // consume them for panning or a tool.
         @Override
         public void mousePressed(MouseEvent TheEvent)
         {
            // Makes sure TheModel is set before the popup's soil submenus ask it for the number of
            // soil layers.
            Initialize();
            boolean Used;

            try
            {
               LastMouseDownEvent = TheEvent;
               STItemContainer TheItemContainer = (STItemContainer)GetItem();
               STStreamFlowPanelItem TheItem = (STStreamFlowPanelItem)TheItemContainer.GetFirstContent(STStreamFlowPanelItem.class, false);
               // Takes the panel index from the item in the container, which
               // InitializePanelForItem created with the same index as this panel.
               int PanelIndex = TheItem.GetPanelIndex();

               STView TheView = GetView();
               Used = false;
               // BUTTON3 is the right mouse button in AWT.
               if (!Used && (TheEvent.getButton() == java.awt.event.MouseEvent.BUTTON3))
               {
                  // The popup is built on the first right-click and reused afterwards, so its soil
                  // submenus keep the layer count the model had at that moment.
                  if (PanelPopupMenu == null)
                  {
                     PanelPopupMenu = new STPopupMenu();
                     SpatialDataGroup[] TheGroups = STSpatialDataTypes.GetSpatialDataGroups();
                     SpatialDataGroup TheGroup;
                     SPATIAL_DATA_TYPE[] TheDataTypes;
                     for (int GroupIndex = 0; GroupIndex < TheGroups.length; GroupIndex++)
                     {
                        TheGroup = TheGroups[GroupIndex];
                        TheDataTypes = TheGroup.GetDataTypes();
                        // The soil group gets one submenu per soil layer, each listing all of the
                        // group's types with that layer. Every other group gets one submenu with
                        // layer -1.
                        if (TheGroup.GetGroup() == SPATIAL_GROUP.SOIL)
                        {
                           int NumSoilLayer = TheModel.GetNumSoilLayers();
                           MapSoilMenu TheMenu;
                           MapMenuItem TheMenuItem;
                           for (int SoilLayerIndex = 0; SoilLayerIndex < NumSoilLayer; SoilLayerIndex++)
                           {
                              TheMenu = new MapSoilMenu(SoilLayerIndex);
                              PanelPopupMenu.add(TheMenu);
                              for (int j = 0; j < TheDataTypes.length; j++)
                              {
                                 TheMenuItem = new MapMenuItem(TheDataTypes[j], PanelIndex, SoilLayerIndex);
                                 TheMenu.add(TheMenuItem);
                              }
                           }
                        }
                        else
                        {
                           MapMenu TheMenu = new MapMenu(TheGroup);
                           PanelPopupMenu.add(TheMenu);
                           MapMenuItem TheMenuItem;
                           for (int j = 0; j < TheDataTypes.length; j++)
                           {
                              // Non-soil entries use layer -1, the same value InitializeMapPanels
                              // gives panel 0.
                              TheMenuItem = new MapMenuItem(TheDataTypes[j], PanelIndex, -1);
                              TheMenu.add(TheMenuItem);
                           }
                        }
                     }
                     //add the DEBUGGING menu
                     JMenuItem TheMenuItem = new DebuggingMenuItem(PanelIndex);
                     PanelPopupMenu.add(TheMenuItem);
                  }
                  // Shows the popup at the click point, relative to the view's drawing component.
                  PanelPopupMenu.show((Component)TheView.GetPanelView(), TheEvent.getX(), TheEvent.getY());
                  Used = true;
               }
               else
               {
                  // Presses other than a right-click are passed to the view. A true result means
                  // the view used the event and the panel is repainted and takes focus.
                  Used = TheView.MousePressed(TheEvent);
               }
               if (Used)
               {
                  repaint();
                  requestFocus();
               }
            }
            catch (Exception e)
            {
               STReport.Error(e);
            }
         }

         // Releases are always passed to the view, which can finish a drag or tool action there.
         @Override
         public void mouseReleased(MouseEvent evt)
         {
            boolean Used;
            try
            {
               STView TheView = GetView();
               Used = TheView.MouseReleased(evt);
               if (Used)
               {
                  repaint();
               }
            }
            catch (Exception e)
            {
               STReport.Error(e);
            }
         }
      });
      }
   }

//<editor-fold defaultstate="collapsed" desc="Event Adapters">
   private class MyMainMapPanel extends JPanel
   {
      /**
       * Paints through the JPanel default; this subclass is the container that holds all the map
       * panels.
       */
      @Override
      public void paint(Graphics TheGraphics)
      {
         super.paint(TheGraphics);
      }
   }

//<editor-fold defaultstate="collapsed" desc="MainPanelMouseAdapter">
   private class MainPanelMouseAdapter extends MouseAdapter
   {
      /**
       * A press in the splitter strip starts a drag by saving the press point. DragX then tells
       * the other handlers that a drag is in progress.
       */
      @Override
      public void mousePressed(MouseEvent evt)
      {
         try
         {
            CONTROL TheControl = InControl(evt);
            switch (TheControl)
            {
               case NONE:
                  break;

               // Only the drag start is stored here; mouseDragged moves the splitter.
               case CHART_BOTTOM:
                  DraggingControl = CONTROL.CHART_BOTTOM;
                  DragX = evt.getX();
                  DragY = evt.getY();
                  break;

               default:
                  super.mousePressed(evt);
                  break;
            }
         }
         catch (Exception e)
         {
            STReport.Error(e);
         }
      }

      /**
       * A release ends a splitter drag by resetting the drag fields to -1. Without a drag the
       * event is passed to the default adapter.
       */
      @Override
      public void mouseReleased(MouseEvent evt)
      {
         try
         {
            if (DragX >= 0)
            {//was dragging a splitter
               DraggingControl = CONTROL.NONE;
               DragX = -1;
               DragY = -1;
            }
            else
            {//was probably not dragging a splitter
               super.mouseReleased(evt);
            }
         }
         catch (Exception e)
         {
            STReport.Error(e);
         }
      }
   }

//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="MainPanelMouseMotionAdapter">
   private class MainPanelMouseMotionAdapter extends MouseMotionAdapter
   {
      @Override
      public void mouseDragged(MouseEvent evt)
      {
         try
         {
            // During a splitter drag the map area's top follows the mouse, 10 pixels below it, and
            // the map panels are re-laid out. For example, dragging to y 120 sets MapPanelTop to
            // 130.
            if (DragX != -1)
            {//dragging a splitter
               DragY = evt.getY();
               // The offset of 10 keeps the top of the map area below the mouse, so the new strip,
               // from MapPanelTop - 8 to MapPanelTop, lies just under the pointer.
               MapPanelTop = DragY + 10;
               UpdateSizes();
               repaint();
            }
            else
            {
               boolean Result = SetCursor(evt);
               if (!Result)
               {
                  super.mouseDragged(evt);
               }
            }
         }
         catch (Exception e)
         {
            STReport.Error(e);
         }
      }

      /**
       * Moving the mouse over the splitter strip shows the north-resize cursor; elsewhere the
       * default cursor is restored.
       */
      @Override
      public void mouseMoved(MouseEvent evt)
      {
         try
         {
            boolean Result = SetCursor(evt);
            if (!Result)
            {
               super.mouseMoved(evt);
            }
         }
         catch (Exception e)
         {
            STReport.Error(e);
         }
      }
   }

//</editor-fold>
//</editor-fold>

   private void Initialize()
   {
      // Lazily caches the run object and its model. The handlers and the setup code call this
      // before they use TheProcess or TheModel.
      if (TheProcess == null)
      {
         TheProcess = (STStreamFlowRun)GetObject();
         TheModel = TheProcess.GetModel();
      }
   }

   /**
    * Hit test for the splitter. It returns CHART_BOTTOM when y lies in the strip from MapPanelTop
    * - 2 * PAD exclusive to MapPanelTop inclusive, which is y 53 to 60 when MapPanelTop is 60.
    */
   private CONTROL InControl(MouseEvent evt)
   {
      CONTROL Result = CONTROL.NONE;
      int y = evt.getY();
      // Resets the cursor on every test, so a cursor left over from an earlier hit does not stay
      // shown.
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

      if (y <= MapPanelTop)
      {
         if (y > (MapPanelTop - (2 * PAD)))
         {
            Result = CONTROL.CHART_BOTTOM;
         }
      }

      return Result;
   }

   /**
    * Shows the resize cursor over the splitter strip and returns true when the mouse is over it,
    * so the callers do not pass the event on.
    */
   private boolean SetCursor(MouseEvent evt)
   {
      boolean Result = false;
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      CONTROL TheControl = InControl(evt);
      switch (TheControl)
      {
         case CHART_BOTTOM:
            Result = true;
            setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
            break;

         case NONE:
         default:
            break;
      }

      return Result;
   }

   /**
    * Lays out the map area below the splitter, then divides it evenly into the grid. For example,
    * a panel 1058 by 700 with MapPanelTop at 60 gives a map area 1050 wide and 632 high at y 64.
    * Each cell is then 350 by 316, and the panel at column 1, row 1 gets bounds (354, 320, 342,
    * 308).
    */
   private void UpdateSizes()
   {
      Rectangle TheMapPanelBounds = MainMapPanel.getBounds();
      // The map area starts PAD below the splitter and leaves PAD at the bottom; its height is cut
      // by 2 * PAD.
      TheMapPanelBounds.y = MapPanelTop + PAD;
      int MainPanelHeight = getHeight();
      TheMapPanelBounds.height = MainPanelHeight - MapPanelTop - (2 * PAD);
      // The map area is kept at least 100 high and 200 wide, so a small window or a splitter
      // dragged low still leaves room for the maps.
      if (TheMapPanelBounds.height < 100)
      {
         TheMapPanelBounds.height = 100;
      }
      int MainPanelWidth = getWidth();
      TheMapPanelBounds.width = MainPanelWidth - (2 * PAD);
      if (TheMapPanelBounds.width < 200)
      {
         TheMapPanelBounds.width = 200;
      }

      MainMapPanel.setBounds(TheMapPanelBounds);

      // Cell sizes are the map area divided by the grid count and rounded with STBase.Round. Each
      // panel is then inset by PAD on every side.
      int MapWidth = STBase.Round(TheMapPanelBounds.getWidth() / NumMapPanelColumns);
      int MapHeight = STBase.Round(TheMapPanelBounds.getHeight() / NumMapPanelRows);

      for (int y = 0; y < NumMapPanelRows; y++)
      {
         for (int x = 0; x < NumMapPanelColumns; x++)
         {
            // Uses the same row * columns + column index as InitializeMapPanels, so each panel
            // keeps its grid position.
            ThePanels[(y * NumMapPanelColumns) + x].setBounds((PAD + (x * MapWidth)), (PAD + (y * MapHeight)),
                                                              (MapWidth - (2 * PAD)), (MapHeight - (2 * PAD)));
         }
      }

      repaint();
   }

   /**
    * Loads the named standard ramp and renders an image of it. A null name clears both the ramp
    * and the image.
    */
   private void SetColorRamp(String ColorRampFileName) throws Exception
   {
      // Returns early when the name has not changed, so repeated panel setups do not rebuild the
      // ramp.
      if (!STStringUtil.Equal(CurrentColorRampFileName, ColorRampFileName))
      {
         CurrentColorRampFileName = ColorRampFileName;
         if (ColorRampFileName == null)
         {
            TheColorRamp = null;
            TheColorRampImage = null;
         }
         else
         {
            TheColorRamp = STColorRamp.GetStandardColorRamp(ColorRampFileName);

            // Builds a gradient raster filled bottom to top with the sizes 30 and 200, passes it
            // through the ramp, and keeps the drawn image for GetColorRampImage.
            STRaster TheColorRampRaster = TheColorRamp.GetRaster(STFiller.FILL_TYPE.FILL_BOTTOM_TO_TOP, 30, 200);
            TheColorRampRaster = TheColorRamp.ColorRamp(TheColorRampRaster);
            TheColorRampImage = TheColorRampRaster.GetDrawingImage(false, 0, 0, null, 255, 1.0, 1.0);
         }
      }
   }

   /**
    * Gives a panel an empty raster with the elevation raster's layout and the watershed mask.
    * UpdateGridInPanel later writes the model's grids into this raster.
    */
   private void SetupPanelsItemForGridUpdates(int PanelIndex, double[] StretchMinMax) throws Exception
   {
      STStreamFlowPanelItem ThePanelItem = (STStreamFlowPanelItem)TheItemsForPanels[PanelIndex];
      ThePanelItem.SetMessage(null);
      STRaster ElevationRaster = TheModel.GetElevationRaster();
      STRaster TheRaster = new STRaster();
      TheRaster.CopyPropertiesButNotData(ElevationRaster);
      // Zeros until the first grid update, so the panel can paint before the run has data.
      TheRaster.Allocate();
      // The watershed mask marks which cells belong to the model's area; it is shared by the
      // rasters built here.
      TheRaster.SetMaskMatrix(TheModel.GetWatershedMask());
      ThePanelItem.SetStretchMinMax(StretchMinMax);
      ThePanelItem.SetRaster(TheRaster);
      // Uses the ramp that SetColorRamp loaded last, because SetupPanelContents calls SetColorRamp
      // only after this method has run.
      ThePanelItem.SetColorRamp(TheColorRamp);
      STPanelForItem ThePanelForItem = ThePanels[PanelIndex];
      ThePanelForItem.repaint();
   }

   /**
    * Puts a raster the model already holds into a panel, clears any message and repaints.
    */
   private STStreamFlowPanelItem SetupPanelItemWithRaster(int PanelIndex, STRaster TheRaster) throws Exception
   {
      STStreamFlowPanelItem ThePanelItem = (STStreamFlowPanelItem)TheItemsForPanels[PanelIndex];
      ThePanelItem.SetMessage(null);

      ThePanelItem.SetRaster(TheRaster);
      // A null stretch range leaves the range to the panel item; SetSubstrateGridToPanel sets one
      // after this call.
      ThePanelItem.SetStretchMinMax(null);
      STPanelForItem ThePanelForItem = ThePanels[PanelIndex];
      ThePanelForItem.repaint();

      return ThePanelItem;
   }

   /**
    * Shows one parameter raster of a soil layer. When the raster exists, the panel is stretched to
    * the raster's first min and max pair.
    */
   private void SetSubstrateGridToPanel(STLayerSubstrate[] TheSoilLayers, int SoilLayerIndex, SPATIAL_DATA_TYPE DataType, int PanelIndex) throws Exception
   {
      STRaster TheRaster = TheSoilLayers[SoilLayerIndex].GetParameterRaster(DataType);
      STStreamFlowPanelItem TheItem = SetupPanelItemWithRaster(PanelIndex, TheRaster);
      // A soil layer may not have this parameter, which leaves the panel with a null raster and no
      // stretch range.
      if (TheRaster != null)
      {
         // GetMinMaxes returns one pair per row of its result; only the first pair is used as the
         // stretch range.
         double[][] MinMax = TheRaster.GetMinMaxes();
         TheItem.SetStretchMinMax(MinMax[0]);
      }
   }

   /**
    * Builds the raster for one panel's data type and then fills it through UpdatePanelContents.
    * Types that the model keeps as rasters are shown as they are. Types that change during a run
    * get a fresh raster for grid updates, and types not listed show a message.
    */
   private void SetupPanelContents(int PanelIndex) throws Exception
   {
      // The guard stops a setup that was triggered while another guarded section is running, for
      // example a panel change made during an update.
      if (NumBlocks == 0)
      {
         try
         {
            NumBlocks++;
            Initialize();
            // TheProcess stays null when GetObject gives nothing, and then the panel is left as it
            // was.
            if (TheProcess != null)
            {
               TheModel = TheProcess.GetModel();

               STRaster TheRaster = null;
               STLayerCover TheCoverLayer;
               STLayerSubstrate[] TheSoilLayers = TheModel.GetSoilLayers();
               // The soil cases index TheSoilLayers with this value, so they need a layer index of
               // 0 or more.
               int SoilLayerIndex = TheSubstrateLayerIndexes[PanelIndex];
               // Every data type uses the same default ramp; the switch below does not change this
               // name.
               String NewColorRampFileName = DefaultColorRampFileName;
               STSpatialDataTypes.SPATIAL_DATA_TYPE TheType = ThePanelDataTypes[PanelIndex];
               STStreamFlowPanelItem TheMap = (STStreamFlowPanelItem)TheItemsForPanels[PanelIndex];
               // Static watershed rasters are put in place directly. Grid types get a fresh empty
               // raster here, and UpdatePanelContents fills it with the current values.
               switch (TheType)
               {
                  // Elevation, slope, accumulation, direction and hillshade come straight from the
                  // model, with no stretch range set.
                  case WATERSHED_ELEVATION:
                     TheRaster = TheModel.GetElevationRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  case WATERSHED_SLOPE:
                     TheRaster = TheModel.GetSlopeRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  case WATERSHED_ACCUMULATION:
                     TheRaster = TheModel.GetAccumulationRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  case WATERSHED_DIRECTION:
                     TheRaster = TheModel.GetDirectionRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  case WATERSHED_HILLSHADE:
                     TheRaster = TheModel.GetHillshadeRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  case COVER_ID:
                     TheCoverLayer = TheModel.GetCoverLayer();
                     TheRaster = TheCoverLayer.GetCoverTypeIDRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  // Cover values change during a run, so the panel gets an empty raster that each
                  // update refills.
                  case COVER_WATER_VOLUME:
                  case COVER_AGE:
                  case COVER_LAI:
                  case COVER_SAI:
                  case COVER_HEIGHT:
                     SetupPanelsItemForGridUpdates(PanelIndex, null);
                     break;

                  case SURFACE_WATER_VOLUME:
                     SetupPanelsItemForGridUpdates(PanelIndex, null);
                     break;

                  // The lake index raster belongs to the surface layer and is shown as it is, not
                  // refilled by updates.
                  case SURFACE_LAKES:
                     STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
                     TheRaster = TheSurfaceLayer.GetLakeIndexRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  case SURFACE_WATER_LATERAL_INPUTS:
                  case SURFACE_WATER_LATERAL_OUTPUTS:
                  case SURFACE_WATER_DOWNWARD_INPUTS:
                  case SURFACE_WATER_DOWNWARD_OUTPUTS:
                  case SURFACE_WATER_RETURNED_TO_CHANNEL:
                     SetupPanelsItemForGridUpdates(PanelIndex, null);
                     break;

                  // First creates an update raster, then replaces it with the layer's soil ID
                  // raster, which also clears the stretch range.
                  case SOIL_ID:
                     SetupPanelsItemForGridUpdates(PanelIndex, null);
                     TheRaster = TheSoilLayers[SoilLayerIndex].GetSoilIDRaster();
                     SetupPanelItemWithRaster(PanelIndex, TheRaster);
                     break;

                  case SOIL_WATER_VOLUME:
                     SetupPanelsItemForGridUpdates(PanelIndex, null);
                     break;

                  // The soil parameter types are read from the selected layer as rasters and
                  // stretched to their own min and max.
                  case SOIL_KMAX:
                     SetSubstrateGridToPanel(TheSoilLayers, SoilLayerIndex, SPATIAL_DATA_TYPE.SOIL_KMAX, PanelIndex);
                     break;

                  case SOIL_POROSITY:
                     SetSubstrateGridToPanel(TheSoilLayers, SoilLayerIndex, SPATIAL_DATA_TYPE.SOIL_POROSITY, PanelIndex);
                     break;

                  case SOIL_CAMBELLS_B:
                     SetSubstrateGridToPanel(TheSoilLayers, SoilLayerIndex, SPATIAL_DATA_TYPE.SOIL_CAMBELLS_B, PanelIndex);
                     break;

                  case SOIL_FIELD_CAPACITY:
                     SetSubstrateGridToPanel(TheSoilLayers, SoilLayerIndex, SPATIAL_DATA_TYPE.SOIL_FIELD_CAPACITY, PanelIndex);
                     break;

                  case SOIL_AIR_ENTRY_TENSION:
                     SetSubstrateGridToPanel(TheSoilLayers, SoilLayerIndex, SPATIAL_DATA_TYPE.SOIL_AIR_ENTRY_TENSION, PanelIndex);
                     break;

                  case SOIL_WILTING_POINT:
                     SetSubstrateGridToPanel(TheSoilLayers, SoilLayerIndex, SPATIAL_DATA_TYPE.SOIL_WILTING_POINT, PanelIndex);
                     break;

                  // Saturation is a fraction, so the display is fixed to the range 0 to 1 rather
                  // than to the data. The panel is left unchanged when the selected layer is null.
                  case SOIL_WATER_SATURATION:
                     if (TheSoilLayers[SoilLayerIndex] != null)
                     {
                        double[] StretchMinMax =
                        {
                           0, 1
                        };
                        SetupPanelsItemForGridUpdates(PanelIndex, StretchMinMax);
                     }
                     break;

                  case SOIL_PROPORTION_FRAGMENT_ROCK_PROPORTION:
                  case SOIL_WATER_LATERAL_INPUTS:
                  case SOIL_WATER_LATERAL_OUTPUTS:
                  case SOIL_WATER_DOWNWARD_INPUTS:
                  case SOIL_WATER_DOWNWARD_OUTPUTS:
                  case SOIL_WATER_RETURNED_TO_CHANNEL:
                  case SOIL_WATER_RETURNED_TO_SURFACE:
                     SetupPanelsItemForGridUpdates(PanelIndex, null);
                     break;

                  case CHANNEL:
                  case CHANNEL_WATER_SOURCE:
                  case CHANNEL_SLOPE:
                  case CHANNEL_WATER_RETURNED_TO_SURFACE:
                     SetupPanelsItemForGridUpdates(PanelIndex, null);
                     break;

                  // Any type without a case keeps its old raster and shows a text message instead.
                  default:
                     TheMap.SetMessage("Sorry, not implemented");
                     break;
               }

               // Runs after the switch, so panels set up in this call keep the ramp that was
               // loaded before it.
               SetColorRamp(NewColorRampFileName);
            }
         }
         finally
         {
            // The counter has to drop back to 0 before the call below, because UpdatePanelContents
            // does nothing while it is raised.
            NumBlocks--;
         }
         // Fills the new raster with the model's current values at once, without changing the
         // zoom.
         UpdatePanelContents(PanelIndex, false);
      }
   }

   /**
    * Runs SetupPanelContents for every panel in index order.
    */
   private void SetupContentsOfAllPanels() throws Exception
   {
      int NumMapPanels = NumMapPanelRows * NumMapPanelColumns;
      for (int PanelIndex = 0; PanelIndex < NumMapPanels; PanelIndex++)
      {
         SetupPanelContents(PanelIndex);
      }
   }

   /**
    * Writes a model grid into the raster that a panel already holds, sets the stretch range and
    * repaints. The grid must have at least one row, because its width is read from row 0.
    */
   private void UpdateGridInPanel(double[][] TheGrid, int PanelIndex, boolean ZoomToBounds, double[] StretchMinMax) throws Exception
   {
      STPanelForItem ThePanelForItem = ThePanels[PanelIndex];
      STStreamFlowPanelItem TheMapItem = (STStreamFlowPanelItem)TheItemsForPanels[PanelIndex];
      // A panel whose item was never created is only repainted.
      if (TheMapItem != null)
      {
         TheMapItem.SetMessage(null);
         STRaster ExistingRaster = TheMapItem.GetRaster();
         STRaster ElevationRaster = TheModel.GetElevationRaster();
         // The rows of the grid are taken to have equal length: the width of row 0 bounds every
         // row.
         int HeightInPixels = TheGrid.length;
         int WidthInPixels = TheGrid[0].length;
         // The grid is copied before the -9999.0 cells are replaced, so the model's own arrays are
         // not changed.
         TheGrid = STGridUtil.CloneGrid(TheGrid);
         for (int y = 0; y < HeightInPixels; y++)
         {
            for (int x = 0; x < WidthInPixels; x++)
            {
               // -9999.0 cells are written as 0 in a copy of the passed grid, so the model's live
               // grid keeps its data.
               if (TheGrid[y][x] == -9999.0)
               {
                  TheGrid[y][x] = 0;
               }
            }
         }

         // Replaces the data of the raster that SetupPanelsItemForGridUpdates built, keeping its
         // layout and mask.
         ExistingRaster.SetMatrixOfDoubles(TheGrid);
         TheMapItem.SetStretchMinMax(StretchMinMax);
         // The zoom uses the elevation raster's bounds, which every grid raster copies its layout
         // from.
         if (ZoomToBounds)
         {//set the view bounds to the data
            STView TheView = ThePanelForItem.GetView();
            TheView.ZoomToBounds(ElevationRaster.GetBounds());
         }
      }
      ThePanelForItem.invalidate();
      ThePanelForItem.repaint();
   }

   /**
    * Fetches the model's current grid for a panel's data type and sends it to UpdateGridInPanel.
    * Types without a case here leave the grid null, so panels that show a fixed raster are not
    * touched.
    */
   private void UpdatePanelContents(int PanelIndex, boolean ZoomToBounds) throws Exception
   {
      // Does nothing while another guarded section is active; SetupPanelContents relies on this by
      // calling it only after releasing its own hold.
      if (NumBlocks == 0)
      {
         try
         {
            NumBlocks++;
            if (TheProcess != null)
            {

               double[][] TheGrid = null;
               byte[][] TheByteGrid = null;
               STLayerCover TheCoverLayer;
               STLayerSubstrate[] TheSoilLayers = TheModel.GetSoilLayers();
               int SoilLayerIndex = TheSubstrateLayerIndexes[PanelIndex];
               STSpatialDataTypes.SPATIAL_DATA_TYPE TheType = ThePanelDataTypes[PanelIndex];

               // Stays null except for saturation, where the range is fixed to 0 to 1 so the
               // colors mean the same thing on every update.
               double[] StretchMinMax = null;

               switch (TheType)
               {
                  case COVER_WATER_VOLUME:
                     TheCoverLayer = TheModel.GetCoverLayer();
                     TheGrid = TheCoverLayer.GetCurrentGrid();
                     // Grids are passed through as they are; UpdateGridInPanel works on a copy.
                     break;

                  case COVER_AGE:
                     TheCoverLayer = TheModel.GetCoverLayer();
                     TheGrid = TheCoverLayer.GetAgeGrid();
                     break;

                  case COVER_LAI:
                     TheCoverLayer = TheModel.GetCoverLayer();
                     TheGrid = TheCoverLayer.GetLAIGrid();
                     break;

                  case COVER_SAI:
                     TheCoverLayer = TheModel.GetCoverLayer();
                     TheGrid = TheCoverLayer.GetSAIGrid();
                     break;

                  case COVER_HEIGHT:
                     TheCoverLayer = TheModel.GetCoverLayer();
                     TheGrid = TheCoverLayer.GetHeightGrid();
                     break;

                  case SURFACE_WATER_VOLUME:
                     STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
                     TheGrid = TheSurfaceLayer.GetCurrentGrid();
                     break;

                  case SURFACE_WATER_LATERAL_INPUTS:
                  case SURFACE_WATER_LATERAL_OUTPUTS:
                  case SURFACE_WATER_DOWNWARD_INPUTS:
                  case SURFACE_WATER_DOWNWARD_OUTPUTS:
                  case SURFACE_WATER_RETURNED_TO_CHANNEL:
                     TheSurfaceLayer = TheModel.GetSurfaceLayer();
                     TheGrid = TheSurfaceLayer.GetGrid(TheType);
                     break;

                  case SOIL_WATER_VOLUME:
                     TheGrid = TheSoilLayers[SoilLayerIndex].GetCurrentGrid();
                     break;


                  // A null soil layer leaves the grid null, so the panel keeps its previous
                  // values.
                  case SOIL_WATER_SATURATION:
                     if (TheSoilLayers[SoilLayerIndex] != null)
                     {
                        TheGrid = TheSoilLayers[SoilLayerIndex].GetSaturationGrid();
                        StretchMinMax = new double[]{0, 1};
                     }
                     break;

                  case SOIL_PROPORTION_FRAGMENT_ROCK_PROPORTION:
                     TheGrid = TheSoilLayers[SoilLayerIndex].GetFragementRockProportionGrid();
                     break;

                  case SOIL_WATER_LATERAL_INPUTS:
                  case SOIL_WATER_LATERAL_OUTPUTS:
                  case SOIL_WATER_DOWNWARD_INPUTS:
                  case SOIL_WATER_DOWNWARD_OUTPUTS:
                  case SOIL_WATER_RETURNED_TO_CHANNEL:
                  case SOIL_WATER_RETURNED_TO_SURFACE:
                     TheGrid = TheSoilLayers[SoilLayerIndex].GetGrid(TheType);
                     break;

                  case CHANNEL:
                     STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();
                     TheGrid = TheChannelLayer.GetChannelGrid();
                     break;

                  // The channel water source panel is filled from the channel layer's empty grid.
                  case CHANNEL_WATER_SOURCE:
                     TheChannelLayer = TheModel.GetChannelLayer();
                     TheGrid = TheChannelLayer.GetEmptyGrid();
                     break;

                  case CHANNEL_SLOPE:
                     TheChannelLayer = TheModel.GetChannelLayer();
                     TheGrid = TheChannelLayer.GetSlopeGrid();
                     break;

                  case CHANNEL_WATER_RETURNED_TO_SURFACE:
                     TheChannelLayer = TheModel.GetChannelLayer();
                     TheGrid = TheChannelLayer.GetGrid(TheType);
                     break;

                  case SOIL_MAX_WATER_VOLUME:
                     TheGrid = TheSoilLayers[SoilLayerIndex].GetMaxWaterVolumeInSoilCellGrid();
                     break;

                  // Every other type, including the static rasters, has no live grid and is left
                  // as it is.
                  default:
                     break;

               }

               // The panel is refreshed only when a grid was found.
               if (TheGrid != null)
               {
                  UpdateGridInPanel(TheGrid, PanelIndex, ZoomToBounds, StretchMinMax);
               }
            }
         }
         finally
         {
            NumBlocks--;
         }
      }
   }

   /**
    * Refreshes every panel and then the row and cycle counters in the toolbar. When called by the
    * timer task this runs on the timer's thread, not the Swing event thread.
    */
   private void UpdateContentsOfAllPanels(boolean ZoomToBounds) throws Exception
   {
      int NumMapPanels = NumMapPanelRows * NumMapPanelColumns;
      for (int PanelIndex = 0; PanelIndex < NumMapPanels; PanelIndex++)
      {
         UpdatePanelContents(PanelIndex, ZoomToBounds);
      }

      // The counters are written only when no other guarded section is active; a call made during
      // one skips them.
      if (NumBlocks == 0)
      {
         try
         {
            NumBlocks++;

            // Shows the current input row and total rows, then the current cycle and the cycles
            // per input row, as read from the run.
            InputRowIndex.setText(Integer.toString(TheProcess.GetCurrentInputRowIndex()));
            NumIndexRows.setText(Integer.toString(TheProcess.GetTotalInputRows()));
            CurrentCycle.setText(Integer.toString(TheProcess.GetCurrentCycle()));
            NumCycles.setText(Integer.toString(TheProcess.GetCyclesPerInputRow()));
         }
         finally
         {
            NumBlocks--;
         }
      }

      // Cleared after the refresh, so the timer task waits for the next FinishCycle before it
      // refreshes again.
      UpdateNeeded = false;
   }

   /**
    * Full refresh that zooms only the first time. For example, the first call zooms all panels to
    * the data, and later calls keep the current zoom.
    */
   private void UpdateAll() throws Exception
   {
      UpdateContentsOfAllPanels(FirstCall);
      FirstCall = false;
   }

   /**
    * Creates a panel's raster item once and wraps it in a container that the panel displays. The
    * inner item is also stored in TheItemsForPanels for direct access.
    */
   private void InitializePanelForItem(int PanelIndex) throws Exception
   {
      STPanelForItem ThePanel = ThePanels[PanelIndex];
      STItem ItemForPanel = TheItemsForPanels[PanelIndex];
      // A panel that already has an item keeps it.
      if (ItemForPanel == null)
      {
         STStreamFlowPanelItem ThePanelItem = new STStreamFlowPanelItem(this, PanelIndex);
         // MATCH_WIDTH is the raster display type set on every new panel item.
         ThePanelItem.SetType(STItemRaster.TYPE.MATCH_WIDTH);
         STItemContainer TheContainer = new STItemContainer();
         // The item is inserted at the start of the container, which is where mousePressed finds
         // it with GetFirstContent.
         TheContainer.InsertContent(STContent.INSERT.START, null, ThePanelItem, false, false);
         ThePanel.SetItem(TheContainer);
         TheItemsForPanels[PanelIndex] = ThePanelItem;
      }
   }

   /**
    * Creates the grid of map panels and the arrays that follow it, with the starting data type and
    * soil layer for each panel. Each panel gets its raster item at once, but no raster until
    * SetupPanelContents runs.
    */
   private void InitializeMapPanels()
   {
      int NumMapPanels = NumMapPanelRows * NumMapPanelColumns;

      ThePanels = new StreamFlowPanelForItem[NumMapPanels];
      for (int y = 0; y < NumMapPanelRows; y++)
      {
         for (int x = 0; x < NumMapPanelColumns; x++)
         {
            // The same row-major index that UpdateSizes uses, so the panel created for a grid cell
            // is the one sized for that cell.
            int PanelIndex = (y * NumMapPanelColumns) + x;
            StreamFlowPanelForItem ThePanel = new StreamFlowPanelForItem(PanelIndex);
            ThePanel.setBorder(BorderFactory.createEtchedBorder());
            ThePanel.setLayout(null);
            // These are only starting bounds; UpdateSizes replaces them with the real grid layout.
            ThePanel.setBounds(10 + (x * 200), 10, getWidth() - 20, MapPanelTop + (y * 300));
            MainMapPanel.add(ThePanel);
            ThePanels[PanelIndex] = ThePanel;
         }
      }

      try
      {
         // All three arrays are rebuilt at the new grid size, so earlier panel choices are not
         // carried over.
         TheItemsForPanels = new STItem[NumMapPanels];
         ThePanelDataTypes = new STSpatialDataTypes.SPATIAL_DATA_TYPE[NumMapPanels];
         TheSubstrateLayerIndexes = new int[NumMapPanels];
         for (int PanelIndex = 0; PanelIndex < NumMapPanels; PanelIndex++)
         {
            ThePanels[PanelIndex].SetItemAndViewExtentToPanel(false);
            // Grids bigger than the initial type list fall back to surface water volume for the
            // extra panels.
            if (PanelIndex < InitialPanelDataTypes.length)
            {
               ThePanelDataTypes[PanelIndex] = InitialPanelDataTypes[PanelIndex];
            }
            else
            {
               ThePanelDataTypes[PanelIndex] = STSpatialDataTypes.SPATIAL_DATA_TYPE.SURFACE_WATER_VOLUME;
            }
            InitializePanelForItem(PanelIndex);
            // Panel 0 gets no soil layer and panel i gets layer i - 1, matching
            // InitialPanelDataTypes, where entries 1 to 5 are soil saturation for layers 0 to 4.
            if (PanelIndex == 0)
            {
               TheSubstrateLayerIndexes[PanelIndex] = -1;
            }
            else
            {
               TheSubstrateLayerIndexes[PanelIndex] = PanelIndex - 1;
            }
         }
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }

   /**
    * Releases every map panel and its item and removes it from the map area, then drops all
    * per-panel arrays. SetNumColumnsAndRows calls this before it builds a new grid.
    */
   private void DeallocateMapPanels() throws Exception
   {
      int NumMapPanels = NumMapPanelRows * NumMapPanelColumns;
      STItem TheItem;
      for (int i = 0; i < NumMapPanels; i++)
      {
         TheItem = ThePanels[i].GetItem();
         if (TheItem != null)
         {
            // Deallocates the container and its contents, then detaches the view and item before
            // closing the panel.
            TheItem.Deallocate();//contents within all Items within the container
         }
         ThePanels[i].SetView(null);
         ThePanels[i].SetItem(null);
         ThePanels[i].Close();
         MainMapPanel.remove(ThePanels[i]);
         // The inner raster item is also deallocated through the array entry, since that array
         // holds its own reference to it.
         TheItemsForPanels[i].Deallocate();//pure items
         ThePanels[i] = null;
         TheItemsForPanels[i] = null;
         ThePanelDataTypes[i] = null;
      }
      // After this, the panel arrays are null, so InitializeMapPanels must run before any
      // per-panel method is called.
      ThePanels = null;
      TheItemsForPanels = null;
      ThePanelDataTypes = null;
      TheSubstrateLayerIndexes = null;
   }

   // <editor-fold defaultstate="collapsed" desc="Process Thread Methods">
   /**
    * The TimerTask class used in the drawing timer.
    */
   private class ScheduledTask extends TimerTask
   {
//<editor-fold defaultstate="collapsed" desc="ScheduledTask Info">
      int NumUpdatesRunning = 0;

      /**
       * The run method called by the TimerTask. Updates the panels when needed.
       */
      @Override
      public void run()
      {
         // NumUpdatesRunning keeps a second update from starting inside one already in progress;
         // UpdateNeeded limits refreshes to times after a cycle has finished.
         if (NumUpdatesRunning == 0)
         {
            if (UpdateNeeded)
            {
               try
               {
                  NumUpdatesRunning++;
                  // A paint in progress skips this tick. UpdateNeeded stays true, so the next tick
                  // tries again.
                  if (!Painting)
                  {
                     UpdateAll();
                  }
               }
               catch (Exception e)
               {
                  STReport.Error(e);
               }
               finally
               {
                  NumUpdatesRunning--;
               }
            }
         }
      }
//</editor-fold>
   }

   /**
    * Run the thread
    */
   private void RunThread(STStreamFlowRun TheProcess)
   {
      // A new Timer is created on every call, but a task is scheduled only once, at the first call
      // whose UpdateTiming has a period, while TheRepaintTask is still null. The period comes from
      // the UpdateTiming in effect at that call, so later changes to UpdateTiming do not change an
      // interval that is already scheduled.
      Timer TheTimer = new Timer();
      if (TheRepaintTask == null)
      {
         double SecondsToUpdate = (double)UpdateTiming.SecondsBetweenUpdates;
         if (SecondsToUpdate > 0)
         {//reset the timer delay
            TheRepaintTask = new ScheduledTask();
            TheTimer.schedule(TheRepaintTask, 0, (int)(SecondsToUpdate * 1000));
         }
      }

      // Starts the run on a new thread named after the run; the panel keeps no reference to it.
      Thread OurThread = new Thread(TheProcess, TheProcess.GetName());
      // Exceptions that escape the run thread go to this handler with a generic message.
      OurThread.setUncaughtExceptionHandler(new
         STUncaughtExceptionHandler("An uncaught exception has occurred"));
      OurThread.start();
   }

   // </editor-fold>
   // <editor-fold defaultstate="collapsed" desc="STSettingsPanel Interface Methods">
   @Override
   public void GotSelected() throws Exception
   {
      // On later selections the dialog first collects its settings and this panel then reapplies
      // them; the first selection only counts.
      if (SelectCount > 0)
      {//not the first time
         STSettingsDialog TheDialog = (STSettingsDialog)GetParentDialog();

         TheDialog.GetSettingsFromUI();
         SetSettingsToUI();
      }
      SelectCount++;
   }

   @Override
   public void SetSettingsToUI() throws Exception
   {
      // Makes the map area follow the dialog's size, with a margin of 10 pixels on each side.
      MakeSticky(MainMapPanel, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 10, 10);

      if (NumBlocks == 0)
      {
         try
         {
            NumBlocks++;
            Initialize();
            // Registers this panel with the run, both as its panel and as a model listener, then
            // resizes the layout.
            TheProcess.SetPanel(this);
            TheProcess.AddModelListener(this);
         }
         finally
         {
            NumBlocks--;
         }
      }
      Resized();
   }

   @Override
   public void GetSettingsFromUI() throws Exception
   {
      // Takes the guard but has nothing to read back from the panel.
      if (NumBlocks == 0)
      {
         try
         {
            NumBlocks++;

         }
         finally
         {
            NumBlocks--;
         }
      }
   }

   /**
    * Lays out the map grid again after the base class handles the resize.
    */
   @Override
   public void Resized()
   {
      super.Resized();

      UpdateSizes();
   }
//</editor-fold>
   // <editor-fold defaultstate="collapsed" desc="Protected Methods">

   protected STSpatialDataTypes.SPATIAL_DATA_TYPE[] GetThePanelDataTypes()
   {
      // Returns the live array, so changes a caller makes affect what the panels show.
      return ThePanelDataTypes;
   }

   protected int[] GetSubstrateLayerIndexes()
   {
      return TheSubstrateLayerIndexes;
   }

   protected BufferedImage GetColorRampImage()
   {
      return TheColorRampImage;
   }

   protected STItem[] GetItemsForPanels()
   {
      return TheItemsForPanels;
   }

   protected StreamFlowPanelForItem[] GetPanels()
   {
      return ThePanels;
   }
//</editor-fold>
   // <editor-fold defaultstate="collapsed" desc="Override Methods">

   @Override
   public void paint(Graphics TheGraphics)
   {
      // The guard keeps paint from re-entering itself and also tells ScheduledTask to skip
      // refreshing during a paint.
      if (!Painting)
      {
         Painting = true;

         super.paint(TheGraphics);

         // Draws the splitter marks 3 pixels above the top of the map area: a white line, then a
         // black line, across the full width.
         int Bottom = MapPanelTop - 3;     //draw highlights at bottom
         TheGraphics.setColor(Color.WHITE);
         TheGraphics.drawLine(0, Bottom - 1, getWidth(), Bottom + 1);
         TheGraphics.setColor(Color.BLACK);
         TheGraphics.drawLine(0, Bottom + 1, getWidth(), Bottom + 1);


         Painting = false;
      }
   }

   @Override
   public void setBounds(int X, int Y, int Width, int Height)
   {
      super.setBounds(X, Y, Width, Height);
   }

   @Override
   public void setBounds(Rectangle TheBounds)
   {
      super.setBounds(TheBounds);
   }
//</editor-fold>

   @Override
   public void SetupForCycle()
   {
      //nothing to do when a cycle starts
   }

   /**
    * Only marks that an update is needed; the timer task does the refresh, which keeps redrawing
    * off the cycle itself.
    */
   @Override
   public void FinishCycle()
   {
      UpdateNeeded = true;
   }

   @Override
   public void SetupForInputRow()
   {
      //nothing to do at beginning of this input row
   }

   @Override
   public void FinishedInputRow() throws Exception
   {
      // With continuous timing every finished input row refreshes all panels. The first such
      // refresh zooms to the data.
      if (UpdateTiming == UPDATE_TIMING.CONTINUOUS)
      {
         UpdateContentsOfAllPanels(FirstCall);
      }
      // Cleared even when no refresh ran, so a later refresh will not zoom.
      FirstCall = false;
   }

   @Override
   public void SetupForRun() throws Exception
   {
      // Builds the raster for every panel and then fills them; FirstCall is still true here, so
      // this first fill zooms to the data.
      SetupContentsOfAllPanels();
      UpdateAll();
   }

   @Override
   public void FinishRun()
   {
   }

   /**
    * Creates new form STStreamFlowPanel
    */
   public STStreamFlowPanel()
   {
      // Builds the generated components before the map panels, which are added to MainMapPanel.
      initComponents();
      STToolsItemContainer TheContainer = STToolsItemContainer.TOOLS;
      // The hand tool is selected when the panel is created, the same as pressing jButton1.
      STApp.SetCurrentTool(STToolsItemContainer.TOOL_HAND);

      addMouseListener(new MainPanelMouseAdapter());
      addMouseMotionListener(new MainPanelMouseMotionAdapter());

      // Creates the default grid of panels; their sizes are set later, when Resized calls
      // UpdateSizes.
      InitializeMapPanels();
   }

   /**
    * Puts the run-rows button back to its start icon, clears Running and re-enables the progress
    * dialog, so the next press starts a new run.
    */
   public void ProcessEnd()
   {
      TheProcess.SetProgressDialogEnabled(true);
      RunRowsButton.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png")));
      Running = false;
   }

   /**
    * Zooms each panel's view to the bounds of its own raster item, as opposed to the elevation
    * bounds used by the update path.
    */
   public void ZoomToBounds() throws Exception
   {
      STItem TheItem;
      STView TheView;
      STBounds TheBounds;
      STPanelForItem ThePanelForItem;
      for (int PanelIndex = 0; PanelIndex < ThePanels.length; PanelIndex++)
      {
         ThePanelForItem = ThePanels[PanelIndex];
         TheView = ThePanelForItem.GetView();
         TheItem = TheItemsForPanels[PanelIndex];
         TheBounds = TheItem.GetBounds();
         TheView.ZoomToBounds(TheBounds);
      }
   }

   /**
    * Replaces the panel grid with one of the new size. Every panel is rebuilt with its starting
    * data type, and the sizes come from the next UpdateSizes.
    */
   public void SetNumColumnsAndRows(int NewNumColumns, int NewNumRows) throws Exception
   {
      DeallocateMapPanels();

      NumMapPanelColumns = NewNumColumns;
      NumMapPanelRows = NewNumRows;
      InitializeMapPanels();
   }

   /**
    * Returns columns first, then rows, the reverse of the names of the grid fields.
    */
   public int[] GetNumColumnsAndRows()
   {
      return new int[]{NumMapPanelColumns, NumMapPanelRows};
   }

   /**
    * 0 for velocity and 1 for flow rate, taken from the combo box's list order.
    */
   public int GetArrowDisplayValue()
   {
      return ArrowDisplayValue;
   }

   /**
    * Stores the new timing; NOW refreshes all panels at once. The repaint timer keeps the period
    * it was first scheduled with.
    */
   public void SetUpdateTiming(UPDATE_TIMING NewUpdateTiming) throws Exception
   {
      UpdateTiming = NewUpdateTiming;
      if (NewUpdateTiming == UPDATE_TIMING.NOW)
      {
         UpdateAll();
      }
   }

    /**
     * This method is called from within the constructor to initialize the
     * form. WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
   //<editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents()
   {

      jMenuBar1 = new javax.swing.JMenuBar();
      jMenu1 = new javax.swing.JMenu();
      jMenu2 = new javax.swing.JMenu();
      jMenuBar2 = new javax.swing.JMenuBar();
      jMenu3 = new javax.swing.JMenu();
      jMenu4 = new javax.swing.JMenu();
      // MainMapPanel is the container for all map panels; its starting top of 60 matches the
      // starting MapPanelTop.
      MainMapPanel = new MyMainMapPanel();
      SetupButton = new javax.swing.JButton();
      RunRowsButton = new javax.swing.JButton();
      FinishButton = new javax.swing.JButton();
      jLabel1 = new javax.swing.JLabel();
      NumRowsToRunTextField = new javax.swing.JTextField();
      RunOneInputRow = new javax.swing.JButton();
      jLabel3 = new javax.swing.JLabel();
      InputRowIndex = new javax.swing.JLabel();
      NumIndexRows = new javax.swing.JLabel();
      jButton1 = new javax.swing.JButton();
      jButton2 = new javax.swing.JButton();
      RunOneCycle = new javax.swing.JButton();
      SetupInputRow = new javax.swing.JButton();
      RunCyclesButton = new javax.swing.JButton();
      FinishInputRowButton = new javax.swing.JButton();
      NumberOfCyclesToRunTextField = new javax.swing.JTextField();
      jLabel4 = new javax.swing.JLabel();
      CurrentCycle = new javax.swing.JLabel();
      jLabel5 = new javax.swing.JLabel();
      NumCycles = new javax.swing.JLabel();
      ArrowValueComboBox = new javax.swing.JComboBox<>();
      jLabel2 = new javax.swing.JLabel();

      jMenu1.setText("File");
      jMenuBar1.add(jMenu1);

      jMenu2.setText("Edit");
      jMenuBar1.add(jMenu2);

      jMenu3.setText("File");
      jMenuBar2.add(jMenu3);

      jMenu4.setText("Edit");
      jMenuBar2.add(jMenu4);

      this.setMinimumSize(new java.awt.Dimension(800, 500));

      MainMapPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

      javax.swing.GroupLayout MainMapPanelLayout = new javax.swing.GroupLayout(MainMapPanel);
      MainMapPanel.setLayout(MainMapPanelLayout);
      MainMapPanelLayout.setHorizontalGroup(
         MainMapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 1036, Short.MAX_VALUE)
      );
      MainMapPanelLayout.setVerticalGroup(
         MainMapPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
         .addGap(0, 596, Short.MAX_VALUE)
      );

      add(MainMapPanel);
      // These bounds are replaced by UpdateSizes, which places the map area below the splitter.
      MainMapPanel.setBounds(10, 60, 1040, 600);

      SetupButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/settings_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      SetupButton.setToolTipText("Setup the model for a new run");
      SetupButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            SetupButtonActionPerformed(evt);
         }
      });
      add(SetupButton);
      SetupButton.setBounds(200, 10, 50, 40);

      RunRowsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      RunRowsButton.setToolTipText("Run the specified number of input rows");
      RunRowsButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            RunRowsButtonActionPerformed(evt);
         }
      });
      add(RunRowsButton);
      RunRowsButton.setBounds(250, 10, 40, 40);

      FinishButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/check_small_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      FinishButton.setToolTipText("Save the results and open the web site");
      FinishButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            FinishButtonActionPerformed(evt);
         }
      });
      add(FinishButton);
      FinishButton.setBounds(380, 10, 40, 40);

      jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      jLabel1.setText("Row: ");
      add(jLabel1);
      jLabel1.setBounds(110, 10, 30, 20);

      // Default row count, parsed as an integer when a multi-row run starts.
      NumRowsToRunTextField.setText("1000");
      NumRowsToRunTextField.setToolTipText("Number of rows to run");
      add(NumRowsToRunTextField);
      NumRowsToRunTextField.setBounds(290, 20, 50, 20);

      RunOneInputRow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/navigate_next_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      RunOneInputRow.setToolTipText("Run one input row");
      RunOneInputRow.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            RunOneInputRowActionPerformed(evt);
         }
      });
      add(RunOneInputRow);
      RunOneInputRow.setBounds(340, 10, 40, 40);

      jLabel3.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      jLabel3.setText("of: ");
      add(jLabel3);
      jLabel3.setBounds(110, 30, 30, 20);

      InputRowIndex.setToolTipText("The last row that was completed");
      InputRowIndex.setBorder(javax.swing.BorderFactory.createEtchedBorder());
      add(InputRowIndex);
      InputRowIndex.setBounds(140, 10, 60, 20);

      NumIndexRows.setToolTipText("The total number of lines in the input files");
      NumIndexRows.setBorder(javax.swing.BorderFactory.createEtchedBorder());
      add(NumIndexRows);
      NumIndexRows.setBounds(140, 30, 60, 20);

      jButton1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Hand.png"))); // NOI18N
      jButton1.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            jButton1ActionPerformed(evt);
         }
      });
      add(jButton1);
      jButton1.setBounds(50, 10, 50, 40);

      jButton2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Arrow.png"))); // NOI18N
      jButton2.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            jButton2ActionPerformed(evt);
         }
      });
      add(jButton2);
      jButton2.setBounds(10, 10, 40, 40);

      RunOneCycle.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/navigate_next_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      RunOneCycle.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            RunOneCycleActionPerformed(evt);
         }
      });
      add(RunOneCycle);
      RunOneCycle.setBounds(660, 10, 40, 40);

      SetupInputRow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/settings_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      SetupInputRow.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            SetupInputRowActionPerformed(evt);
         }
      });
      add(SetupInputRow);
      SetupInputRow.setBounds(530, 10, 50, 40);

      RunCyclesButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      RunCyclesButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            RunCyclesButtonActionPerformed(evt);
         }
      });
      add(RunCyclesButton);
      RunCyclesButton.setBounds(580, 10, 40, 40);

      FinishInputRowButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/check_small_FILL0_wght400_GRAD0_opsz48.png"))); // NOI18N
      FinishInputRowButton.setToolTipText("Finish the current row");
      FinishInputRowButton.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            FinishInputRowButtonActionPerformed(evt);
         }
      });
      add(FinishInputRowButton);
      FinishInputRowButton.setBounds(700, 10, 40, 40);

      // Default cycle count, parsed as an integer by RunCyclesButtonActionPerformed.
      NumberOfCyclesToRunTextField.setText("1");
      add(NumberOfCyclesToRunTextField);
      NumberOfCyclesToRunTextField.setBounds(620, 20, 40, 22);

      jLabel4.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      jLabel4.setText("Cycle: ");
      add(jLabel4);
      jLabel4.setBounds(440, 10, 40, 20);

      CurrentCycle.setBorder(javax.swing.BorderFactory.createEtchedBorder());
      add(CurrentCycle);
      CurrentCycle.setBounds(480, 10, 50, 20);

      jLabel5.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
      jLabel5.setText("of: ");
      add(jLabel5);
      jLabel5.setBounds(440, 30, 40, 20);

      NumCycles.setBorder(javax.swing.BorderFactory.createEtchedBorder());
      add(NumCycles);
      NumCycles.setBounds(480, 30, 50, 20);

      // The order of these entries sets ArrowDisplayValue: index 0 is velocity and index 1 is flow
      // rate.
      ArrowValueComboBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Velocity (q)", "Flow Rate" }));
      ArrowValueComboBox.addActionListener(new java.awt.event.ActionListener()
      {
         public void actionPerformed(java.awt.event.ActionEvent evt)
         {
            ArrowValueComboBoxActionPerformed(evt);
         }
      });
      add(ArrowValueComboBox);
      ArrowValueComboBox.setBounds(760, 30, 110, 22);

      jLabel2.setText("Arrows:");
      add(jLabel2);
      jLabel2.setBounds(760, 10, 90, 16);
   }// </editor-fold>//GEN-END:initComponents

   /**
    * Opens the modal setup dialog for the current run.
    */
   private void SetupButtonActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_SetupButtonActionPerformed
      try
      {
         STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
         STStreamFlowSetupDialog TheDialog =
         new STStreamFlowSetupDialog((java.awt.Frame)null, true, TheRun);
         TheDialog.SetRunFinish(true);
         TheDialog.setVisible(true);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }//GEN-LAST:event_SetupButtonActionPerformed

   /**
    * Starts a multi-row run on the first press and cancels it on the next press while it is
    * running.
    */
   private void RunRowsButtonActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_RunRowsButtonActionPerformed
      try
      {
         Initialize();
         // Before starting, the time series window is told that the input row finished, and the
         // progress dialog is turned off while the panel shows the progress.
         if (!Running)
         {
            STStreamFlowDialog TheParentDialog = (STStreamFlowDialog)GetParentDialog();
            STTimeSeriesWindow TheTimeSeriesWindow = TheParentDialog.GetTimeSeriesWindow();
            if (TheTimeSeriesWindow != null)
            {
               // The window is optional; when the parent dialog has none, this step is skipped.
               TheTimeSeriesWindow.FinishedInputRow();
            }

            TheProcess.SetProgressDialogEnabled(false);
            // A row count that is not a number throws here, before Running is set, so the finally
            // block turns the progress dialog back on.
            int NumRowsToRun = Integer.parseInt(NumRowsToRunTextField.getText());
            TheProcess.SetNumInputRowsToRun(NumRowsToRun);
            TheProcess.SetTask(STStreamFlowRun.TASK.RUN_ROWS);
            RunRowsButton.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/cancel_FILL0_wght400_GRAD0_opsz48 (1).png")));
            Running = true;
            RunThread(TheProcess);
         }
         else
         {
            RunRowsButton.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/StreamFlow/resources/double_arrow_FILL0_wght400_GRAD0_opsz48.png")));
            Running = false;
            TheProcess.CancelRun();
         }
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
      finally
      {
         // Turns the progress dialog back on after a cancel or a failed start; a started run
         // leaves it to ProcessEnd.
         if (!Running)
         {
            TheProcess.SetProgressDialogEnabled(true);
         }
      }
   }//GEN-LAST:event_RunRowsButtonActionPerformed

   /**
    * Opens the modal outputs dialog for the current run.
    */
   private void FinishButtonActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_FinishButtonActionPerformed
      try
      {
         STStreamFlowRun TheRun = (STStreamFlowRun)GetObject();
         STStreamFlowOutputsDialog TheDialog =
            new STStreamFlowOutputsDialog((java.awt.Frame)null, true, TheRun);
         TheDialog.SetRunFinish(true);
         TheDialog.setVisible(true);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }//GEN-LAST:event_FinishButtonActionPerformed

   /**
    * Runs exactly one input row. It does not change Running or the run-rows button.
    */
   private void RunOneInputRowActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_RunOneInputRowActionPerformed
      try
      {
         Initialize();
         TheProcess.SetNumInputRowsToRun(1);
         TheProcess.SetTask(STStreamFlowRun.TASK.RUN_ROWS);
         RunThread(TheProcess);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }//GEN-LAST:event_RunOneInputRowActionPerformed

   /**
    * Runs one cycle of the current input row.
    */
   private void RunOneCycleActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_RunOneCycleActionPerformed
      try
      {
         Initialize();
         TheProcess.SetNumCyclesToRun(1);
         TheProcess.SetTask(STStreamFlowRun.TASK.RUN_CYCLES);
         RunThread(TheProcess);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }//GEN-LAST:event_RunOneCycleActionPerformed

   /**
    * Starts the row setup task. The cycle count is set to 1 here as well.
    */
   private void SetupInputRowActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_SetupInputRowActionPerformed
      try
      {
         Initialize();
         // Sets the cycle count to 1 before the setup row task, as RunOneCycle does.
         TheProcess.SetNumCyclesToRun(1);
         TheProcess.SetTask(STStreamFlowRun.TASK.SETUP_ROW);
         RunThread(TheProcess);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }//GEN-LAST:event_SetupInputRowActionPerformed

   /**
    * Runs the number of cycles typed in the field; text that is not a number is reported as an
    * error and nothing runs.
    */
   private void RunCyclesButtonActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_RunCyclesButtonActionPerformed
      try
      {
         Initialize();
         int NumCycles = Integer.parseInt(NumberOfCyclesToRunTextField.getText());
         TheProcess.SetNumCyclesToRun(NumCycles);
         TheProcess.SetTask(STStreamFlowRun.TASK.RUN_CYCLES);
         RunThread(TheProcess);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }//GEN-LAST:event_RunCyclesButtonActionPerformed

   /**
    * Runs the task that finishes the current input row.
    */
   private void FinishInputRowButtonActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_FinishInputRowButtonActionPerformed
      try
      {
         Initialize();
         TheProcess.SetTask(STStreamFlowRun.TASK.FINISH_ROW);
         RunThread(TheProcess);
      }
      catch (Exception e)
      {
         STReport.Error(e);
      }
   }//GEN-LAST:event_FinishInputRowButtonActionPerformed

   /**
    * Selects the hand tool for the map views.
    */
   private void jButton1ActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_jButton1ActionPerformed
      STToolsItemContainer TheContainer = STToolsItemContainer.TOOLS;
      STApp.SetCurrentTool(STToolsItemContainer.TOOL_HAND);
   }//GEN-LAST:event_jButton1ActionPerformed

   /**
    * Selects the arrow tool for the map views.
    */
   private void jButton2ActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_jButton2ActionPerformed
      STToolsItemContainer TheContainer = STToolsItemContainer.TOOLS;
      STApp.SetCurrentTool(STToolsItemContainer.TOOL_ARROW);
   }//GEN-LAST:event_jButton2ActionPerformed

   /**
    * Stores the chosen arrow value and repaints, so the display shows the new choice.
    */
   private void ArrowValueComboBoxActionPerformed(java.awt.event.ActionEvent evt)
   {//GEN-FIRST:event_ArrowValueComboBoxActionPerformed
      ArrowDisplayValue = ArrowValueComboBox.getSelectedIndex();
      repaint();
   }//GEN-LAST:event_ArrowValueComboBoxActionPerformed


   // Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JComboBox<String> ArrowValueComboBox;
   private javax.swing.JLabel CurrentCycle;
   private javax.swing.JButton FinishButton;
   private javax.swing.JButton FinishInputRowButton;
   private javax.swing.JLabel InputRowIndex;
   /**
    * Created in initComponents as a MyMainMapPanel.
    */
   private javax.swing.JPanel MainMapPanel;
   private javax.swing.JLabel NumCycles;
   private javax.swing.JLabel NumIndexRows;
   private javax.swing.JTextField NumRowsToRunTextField;
   private javax.swing.JTextField NumberOfCyclesToRunTextField;
   private javax.swing.JButton RunCyclesButton;
   private javax.swing.JButton RunOneCycle;
   private javax.swing.JButton RunOneInputRow;
   private javax.swing.JButton RunRowsButton;
   private javax.swing.JButton SetupButton;
   private javax.swing.JButton SetupInputRow;
   private javax.swing.JButton jButton1;
   private javax.swing.JButton jButton2;
   private javax.swing.JLabel jLabel1;
   private javax.swing.JLabel jLabel2;
   private javax.swing.JLabel jLabel3;
   private javax.swing.JLabel jLabel4;
   private javax.swing.JLabel jLabel5;
   private javax.swing.JMenu jMenu1;
   private javax.swing.JMenu jMenu2;
   private javax.swing.JMenu jMenu3;
   private javax.swing.JMenu jMenu4;
   private javax.swing.JMenuBar jMenuBar1;
   private javax.swing.JMenuBar jMenuBar2;
   // End of variables declaration//GEN-END:variables
}
