/*
 * Holds child items, views and rasters, and routes mouse, key, drop and paint events to them
 * before running the container's own tools: hand panning, marquee selection, zoom, and AOI
 * creation. Each child gets an event while it is locked. Around the call, MoveToParent shifts the
 * view's center into the child's coordinate frame and MoveFromParent shifts it back. If no child
 * uses the event, the current tool acts, but only on the top container, and then the parent class
 * gets the event. A press sets TheMarquee, TheAOI and the hand anchors, drags update them, and the
 * release uses them up, so these fields carry a gesture across the three calls. GetExtent,
 * painting and release handling all leave the AOI out of ordinary content handling.
 */
package com.ZalviVik.Item;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.App.STInfoWindow;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STStyleSettingControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleOutline;
import com.ZalviVik.Symbol.STStyles;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STItemRegions;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;

/**
* STItemContainer class. Obviously a container for items.
*/

public class STItemContainer extends STItemRegions
{
  public enum SELECT { INDIVIDUAL, TOGGLE, RANGE };

  /**
   * When true, PaintContent outlines this container's extent in any view whose parent is this
   * container. The value is saved by WriteProperties, restored by ReadProperties and edited on the
   * Drawing settings tab.
   */
  private boolean                     DrawExtentInEditView = true;
  /**
   * When true, the five-argument InsertContent, called with AddView true, creates and shows a view
   * if the container has none and the inserted content is bounded.
   */
  private boolean                     CreateLocalViews = true;
  /**
   * The current AOI item, which is also held as child content at the start of the list. SetupAOI
   * sets it; RemoveAOI and RemoveContent clear it. GetExtent leaves it out of a content-bounded
   * extent, and release dispatch skips it.
   */
  private STItem                      TheAOI = null;
  /**
   * A box that exists only between an arrow-tool press and the next release on the top container.
   * Drags resize it and PaintContent draws it last, but it is never inserted as content.
   */
  private STItemBox                   TheMarquee = null;
  /**
   * Pixel position of the hand-tool press. AnchorRefX and AnchorRefY hold the view center at that
   * moment, so each drag computes the pan from the press point rather than adding up small
   * per-event moves.
   */
  private int                         AnchorX;
  private int                         AnchorY;
  private double                      AnchorRefX;
  private double                      AnchorRefY;
  /**
   * Counts exceptions rethrown from child painting. Only the first one is rethrown; once the count
   * is 1, later paint exceptions are swallowed and painting goes on with the next child. This
   * class does not reset it.
   */
  private int                         NumReportedErrors = 0;

  /**
  * A panel for the item container properties
  */

  private class MySettingsPanel extends STControlPanel
  {
    private STStyleSettingControl StyleSettingControl  = null;
    private STCheckBoxControl     DrawExtentInEditViewControl = null;
  
    /**
     * Creates the two controls from the current values. GetSettingsFromUI reads these fields, so
     * this method must run first or they are still null.
     */
    public void SetSettingsToUI() throws Exception
    {
      StyleSettingControl = AddStyleSettingControl("Style:",STStyles.TYPE.OTHER,STItemContainer.this.GetStyleSetting());
      DrawExtentInEditViewControl = AddCheckBoxControl("Draw Extent In Edit View",DrawExtentInEditView);
      UpdateBounds();
    }

    public void GetSettingsFromUI() throws Exception
    {
      // The chosen style goes back through the container's own SetStyleSetting, the same setting
      // the control was built from.
      STItemContainer.this.SetStyleSetting(StyleSettingControl.GetStyleSetting());
      DrawExtentInEditView = DrawExtentInEditViewControl.GetSelected();
    }
  }

  /**
  * Send mouse events to children
  */

  private boolean MousePressedInContent
    (
    STView        TheView,
    MouseEvent    TheEvent,
    double        Tolerance,
    boolean       SelectedOnly
    ) throws Exception
  {
    // Walks the STItem children in list order, locking one at a time, and stops at the first child
    // that uses the press. The SelectedOnly flag is passed straight to the lock calls.
    boolean       Used = false;
    STItem        TheItem = (STItem) LockFirstContent((float) 0,false,STItem.class,SelectedOnly);

    while (TheItem != null && !Used)
      {
      try
        {
        // The view may itself be content of this container, so it is not handed its own event.
        if (TheItem != TheView)
          {
          MoveToParent(TheView,TheItem);

          // Computed after MoveToParent, so the shifted view center puts RefX and RefY in the
          // child's frame, relative to the container's extent center or top-left corner.
          double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
          double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

          // An item still being created gets the press wherever it lands; any other item gets it
          // only when the point is within Tolerance of it.
          if (TheItem.GetCreating() || TheItem.In(RefX,RefY,Tolerance))
            Used = TheItem.MousePressed(TheView,TheEvent);

          MoveFromParent(TheView,TheItem);

          // Runs after the view offset is restored, so dialogs and the repaint see the view in the
          // container's normal frame.
          if (TheItem == TheAOI && Used)
            AOIChanged(TheView);

          }
        }

      finally
        {
        // Unlocking in finally keeps a child from staying locked when its handler throws.
        TheItem.Unlock(false);
        }

      // The next child is locked only while the press is still unused, so a used press ends the
      // loop with no item left locked.
      if (!Used)
        TheItem = (STItem) LockNextContent(TheItem,(float) 0,false,STItem.class,SelectedOnly);

      }

    return Used;
    }

  /**
  * Write properties
  */

  public void WriteProperties(STJSONWriter TheWriter) throws Exception
    {
    // The parent's properties are written first, then this class's own values go in a nested
    // object named STItemContainer, which ReadProperties looks up by the same name.
    super.WriteProperties(TheWriter);

    TheWriter.OpenObject("STItemContainer");
    TheWriter.Write("DrawExtentInEditView",DrawExtentInEditView);
    TheWriter.CloseObject();
    }

  /**
  * Read properties
  */

  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
    {
    super.ReadProperties(ParentNode);

    STJSONReaderNode        MyNode = ParentNode.GetChildNode("STItemContainer");

    if (MyNode != null)
      {
      // The current value is passed as the fallback, so a missing node or key leaves the field
      // unchanged.
      DrawExtentInEditView = MyNode.Get("DrawExtentInEditView",DrawExtentInEditView);
      }

    }

  /**
  * Add settings panels to the dialog
  */

  public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
    {
    TheDialog.AddTabPanel("Content",new STContent.STContentPanel(),false);
    TheDialog.AddTabPanel("Extent",new STItemExtentPanel(),false);
    // Drawing tab whose panel edits the style and DrawExtentInEditView through MySettingsPanel.
    TheDialog.AddTabPanel("Drawing",new MySettingsPanel(),true);
    }

  /**
  * Repaint views
  */

  public void RepaintViews(STBounds TheBounds) throws Exception
    {
    // Each child view repaints the given bounds before the parent class repaints its own views.
    for (STView TheView=(STView) GetFirstContent(STView.class,false); TheView != null; TheView=(STView) GetNextContent(TheView,STView.class,false))
      TheView.Repaint(TheBounds);

    // then the parent class

    super.RepaintViews(TheBounds);
    }

  /**
  * Returns true if this item needs to be repainted.
  */

  public boolean GetNeedsRepaint() throws Exception
    {
    // Stops at the first child view that needs a repaint, and asks the parent class only when no
    // child view does.
    boolean       NeedsRepaint = false;
    STView        TheView = (STView) GetFirstContent(STView.class,false);

    while (TheView != null && !NeedsRepaint)
      {
      NeedsRepaint = TheView.GetNeedsRepaint();
      TheView = (STView) GetNextContent(TheView,STView.class,false);
      }

    // have children been repainted?

    if (!NeedsRepaint)
      NeedsRepaint = super.GetNeedsRepaint();

    return NeedsRepaint;
    }

  /**
  * Returns true if objects of a certain class can be part of the container
  */

  public boolean AllowContent(Class TheContent)
    {
    // The checks run in order, so a class that is both an STLayer or STScene and an STItem is
    // rejected. The STDocument check comes last and overrides any earlier match. Any class that
    // matches nothing stays false; for example, a plain STItem subclass gives true and an
    // STDocument subclass gives false.
    boolean       Allow = false;

    if (STLayer.class.isAssignableFrom(TheContent))
      Allow = false;
    else if (STScene.class.isAssignableFrom(TheContent))
      Allow = false;
    else if (STItem.class.isAssignableFrom(TheContent))
      Allow = true;
    else if (STView.class.isAssignableFrom(TheContent))
      Allow = true;
    else if (STRaster.class.isAssignableFrom(TheContent))
      Allow = true;

    if (STDocument.class.isAssignableFrom(TheContent))
      Allow = false;

    return Allow;
    }

  /**
  * Inserts a piece of content
  */

  public void InsertContent
    (
    STContent.INSERT      TheType,
    STContent             TheTarget,   // can be written onto content & container to indicate position
    STContent             TheContent,
    boolean               Expand
    ) throws Exception
    {
    // Delegates with AddView true, so an ordinary insert may also create a local view.
    InsertContent(TheType,TheTarget,TheContent,Expand,true);
    }

  /**
  * Removes a piece of content from the collection, forgetting the AOI if it is the one removed.
  */

  public void RemoveContent
    (
    STContent             TheContent,
    boolean               Deallocate
    ) throws Exception
    {
    // The reference is cleared before removal so TheAOI never points at content this container no
    // longer holds. RemoveAOI also goes through here.
    if (TheContent == TheAOI)
      TheAOI = null;

    super.RemoveContent(TheContent,Deallocate);
    }

  /**
  * Add items to the PopupMenu
  */

  protected void AddMenuItems(Container ThePopupMenu) throws Exception
    {
    STSystemUtil.AddMenuItem(ThePopupMenu,"","Import...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        // The chooser opens in load mode, filtered by the STRaster class. A null path means
        // nothing was chosen, and nothing is loaded.
        String FilePath = STFileChooser.GetFilePathUsingClass(null,null,STIO.MODE.LOAD,STRaster.class,"");

        if (FilePath != null)
          STFileManager.LoadFromFileIntoContainer(FilePath,STItemContainer.this,true,true);

        }
      });

    // new View

    STSystemUtil.AddMenuItem(ThePopupMenu,"","New View...",new STActionListener()
      {
      public void ActionPerformed(ActionEvent evt) throws Exception
        {
        // The new view is appended at the end; unlike DoubleClickBranch, this does not make it
        // visible.
        STView TheView = new STView();

        InsertContentAtEnd(TheView,true);
        }
      });

    // go on

    super.AddMenuItems(ThePopupMenu);
    }

  /**
  * Double clicking the branch
  */

  public void DoubleClickBranch(STAppView TheAppView) throws Exception
    {
    // show first view or create one

    STView        TheView = (STView) GetFirstContent(STView.class,false);

    // Only the first child view is shown; when there is none, a new one is put at the start so
    // later GetFirstContent calls find it.
    if (TheView == null)
      {
      TheView = new STView();
      InsertContentAtStart(TheView,true);
      TheView.SetVisible(true);
      }
    else
      TheView.SetVisible(true);
    }

  /**
  * Overriding to close local views
  */

  public void BeingDeleted(Point ThePoint) throws Exception
    {
    // The parent class's deletion runs first, then each child view is closed.
    super.BeingDeleted(ThePoint);

    for (STView TheView=(STView) GetFirstContent(STView.class,false); TheView != null; TheView=(STView) GetNextContent(TheView,STView.class,false))
      TheView.Close();

    }

  /**
  * Accepts a drop
  */

  public boolean Drop
    (
    Object        TheDroppedObject,
    Point         ThePoint,
    STView        TheView,
    int           DropAction
    ) throws Exception
    {
    // The dropped object is first turned into an item. A RenderedImage becomes a raster inside an
    // STItemRaster, a String becomes an STItemText, and a bare STRaster is wrapped in an
    // STItemRaster.
    boolean       Used = false;

    // initial instance put inside an item

    if (!Used)
      {
      if (TheDroppedObject instanceof RenderedImage)
        {
        RenderedImage TheImage = (RenderedImage) TheDroppedObject;
        STRaster      TheRaster = new STRaster();

        TheRaster.TakeRenderedImage(TheImage);
        STItemRaster  TheItem = new STItemRaster();

        TheItem.SetRaster(TheRaster);
        TheDroppedObject = TheItem;
        }
      else if (TheDroppedObject instanceof String)
        {
        STItemText    TheItem = new STItemText();

        TheItem.SetLinesFromText((String) TheDroppedObject);
        TheDroppedObject = TheItem;
        }

      // A converted image is already an STItemRaster by now, so this branch only matches an
      // STRaster that was dropped directly.
      if (TheDroppedObject instanceof STRaster)
        {
        STItemRaster  TheItem = new STItemRaster();

        TheItem.SetRaster((STRaster) TheDroppedObject);
        TheDroppedObject = TheItem;
        }

      }

    // Only STItem content is placed here; any other content, or any non-content object, falls
    // through to the parent Drop.
    if (TheDroppedObject instanceof STContent)
      {
      STContent     TheDroppedContent = (STContent) TheDroppedObject;

      if (TheDroppedContent instanceof STItem)
        {
        STItem        TheDroppedItem = (STItem) TheDroppedContent;
        // The center starts at 0,0. Without a view, it becomes the container extent's center when
        // this container is an item.
        double        RefX = 0;
        double        RefY = 0;

        // without a view there is no drop point

        if (TheView == null)
          {
          // The center is only used with a view (below); without one the item keeps its extent.
          if (this instanceof STItem)
            {
            STBounds      TheContainerBounds = GetExtent();

            if (TheContainerBounds != null)
              {
              RefX = TheContainerBounds.GetCenterX();
              RefY = TheContainerBounds.GetCenterY();
              }

            }

          }

        // otherwise center on the drop point

        else
          {
          // The drop pixel is converted to reference units through the view.
          RefX = TheView.GetRefXFromPixelX(ThePoint.x);
          RefY = TheView.GetRefYFromPixelY(ThePoint.y);
          }

        // center on center of drop

        STBounds      TheExtentInPixels = TheDroppedItem.GetDefaultExtentInPixels();
        // Pixels convert only through a view; without one (a paste) the item keeps its own extent.
        STBounds      TheRefExtent = null;
        if (TheView != null)
          {
          // The item's default size in pixels becomes a reference-unit box, recentered at the drop
          // point. For example, a 100 by 50 pixel default dropped at pixel 300,200 becomes the
          // view's equivalent box centered on the reference point for 300,200.
          TheRefExtent = TheView.GetRefFromPixel(TheExtentInPixels);
          TheRefExtent.SetCenter(RefX,RefY,0);
          }

        // use the item's repeater if it has one, otherwise a clone of the item

        STItemRepeater TheItemRepeater = TheDroppedItem.GetItemRepeater();

        // With a repeater, the repeater wraps the dropped item with a specified extent and is
        // inserted in its place. Without one, a clone is inserted, so the dropped object itself is
        // not placed.
        if (TheItemRepeater != null)
          {
          TheItemRepeater.SetSubject(TheDroppedItem);
          TheItemRepeater.SetExtentType(STItemBox.EXTENT.SPECIFIED);
          TheDroppedItem = TheItemRepeater;
          }
        else
          {
          TheDroppedItem = (STItem) TheDroppedItem.clone();

          // A dropped scale bar is bound to this container's first STItemScene, if there is one,
          // and its extent type is fixed to specified.
          if (TheDroppedItem instanceof STScaleBar)
            {
            STScaleBar    TheScaleBar = (STScaleBar) TheDroppedItem;
            STItemScene   TheItemScene = (STItemScene) GetFirstContent(STItemScene.class,false);

            if (TheItemScene != null)
              TheScaleBar.SetItemScene(TheItemScene);

            TheScaleBar.SetExtentType(STItemBox.EXTENT.SPECIFIED);
            }
          }

        // Only a drop through a view sets a new extent; otherwise the item keeps its own.
        if (TheRefExtent != null) TheDroppedItem.SetExtent(TheRefExtent);
        
        // if dragged item is in a container remove it
        
        if (TheDroppedItem.GetParent() != null)
          {
          // An item that already has a parent is removed from it, without deallocating, so that
          // only this container holds it.
          STContent     TheParent = TheDroppedItem.GetParent();
          
          TheParent.RemoveContent(TheDroppedItem,false);
          }
        
        // all done

        InsertContentAtStart(TheDroppedItem,true);
        // The inserted item becomes the only selection in the application.
        STApp.UnselectAll();
        TheDroppedItem.SetSelected(true);

        Used = true;
        }

      }

    // go on

    if (!Used)
      Used = super.Drop(TheDroppedObject,ThePoint,TheView,DropAction);
    else
      RepaintViews();

    return Used;
    }

  /**
  * Import data
  * 
  * A dropped file list adds its first file, other flavors go to the parent class.
  */

  public boolean ImportData
    (
    DataFlavor[]  TheFlavors,
    Transferable  TheTransfer,
    Point         ThePoint,
    int           DropAction,
    STView        TheView
    )
    throws Exception
    {
    // A file list adds only its first file through AddFile(String). An empty list makes get(0)
    // throw, and that exception reaches the caller.
    boolean       Result = false;

    try
      {
      // The chosen flavor is compared by reference, so the file-list branch runs only when
      // GetFavoriteFlavor returns the javaFileListFlavor constant itself.
      DataFlavor        FavoriteFlavor = GetFavoriteFlavor(TheFlavors,TheTransfer);

      if (FavoriteFlavor == DataFlavor.javaFileListFlavor)
        {
        try
          {
          List TheFileList = (List) TheTransfer.getTransferData(DataFlavor.javaFileListFlavor);
          File TheFile = (File) TheFileList.get(0);
          String TheFilePath = TheFile.getPath();

          AddFile(TheFilePath);
          }
        catch (Exception e)
          {
          throw e;
          }

        }
      else
        {
        super.ImportData(TheFlavors,TheTransfer,ThePoint,DropAction,TheView);
        }

      return Result;
      }
    catch (Exception e)
      {
      throw e;
      }
    }

  /**
  * Mouse moved event
  */

  public boolean MouseMoved
    (
    STView        TheView,
    MouseEvent    TheEvent
    ) throws Exception
    {
    // Children are asked in list order, selected or not, until one uses the move. After that the
    // current tool may set the cursor, and finally the parent class handles the move.
    boolean       Used = false;

    // mouse moved in content (specially child views)

    if (!Used)
      {
      STItem        TheItem = (STItem) LockFirstContent((float) 0,false,STItem.class,false);

      while (TheItem != null && !Used)
        {
        try
          {
          if (TheItem != TheView)
            {
            MoveToParent(TheView,TheItem);

            // Called between MoveToParent and MoveFromParent, so the child sees the view in its
            // own frame.
            Used = TheItem.MouseMoved(TheView,TheEvent);

            MoveFromParent(TheView,TheItem);

            if (TheItem == TheAOI && Used)
              AOIChanged(TheView);

            }
          }

        finally
          {
          TheItem.Unlock(false);
          }

        // As in the press handler, a used move ends the loop after the unlock above.
        if (!Used)
          TheItem = (STItem) LockNextContent(TheItem,(float) 0,false,STItem.class,false);

        }
      }

    // set cursor

    if (!Used)
      Used = SetCursorFromTool(TheView,STApp.GetCurrentTool());

    // go on

    if (!Used)
      Used = super.MouseMoved(TheView,TheEvent);

    // Reaches this point after the children, the cursor step and the parent, each tried only while
    // the move is still unused.
    return Used;
    }

  /**
  * Mouse pressed event
  */

  public boolean MousePressed
    (
    STView        TheView,
    MouseEvent    TheEvent
    ) throws Exception
    {
    boolean       Used = false;
    double        RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
    double        RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
    // An 8-pixel hit tolerance converted to reference units. If one pixel is 0.5 units, the
    // tolerance is 4 units.
    double        Tolerance = TheView.GetRefWidthFromPixelWidth(8);

    // mouse press in content before tool press so children earlier in list get first crack at the action

    // try selected children first, then unselected children

    if (!Used)
      Used = MousePressedInContent(TheView,TheEvent,Tolerance,true);

    // Selected children get the first chance at the press, before the pass that does not restrict
    // the lock calls to selected items.
    if (!Used)
      Used = MousePressedInContent(TheView,TheEvent,Tolerance,false);

    // should this tool be able to create in a content

    if (!Used && IsTopContainer())
      {
      // Moves the press point into the children's frame with the same shift MoveToParent applies
      // to the view. With CENTER and an extent centered at 50,20, a press at 60,25 becomes 10,5.
      // With TOP_LEFT, an XMin of 0 and a YMax of 40, it becomes 60,-15.
      double        OffsetRefX = RefX;
      double        OffsetRefY = RefY;
      STBounds      TheExtent = GetExtent();

      if (TheExtent != null)
        {
        if (GetReferenceContentTo() == STItem.REFERENCE_TO.CENTER)
          {
          OffsetRefX -= TheExtent.GetCenterX();
          OffsetRefY -= TheExtent.GetCenterY();
          }
        else if (GetReferenceContentTo() == STItem.REFERENCE_TO.TOP_LEFT)
          {
          OffsetRefX -= TheExtent.GetXMin();
          OffsetRefY -= TheExtent.GetYMax();
          }

        }

      // style

      STStyle TheStyle = null;

      // The preferred default style is cloned so that the marquee's style is a separate object
      // from the preferences' instance.
      if (STApp.GetPreferences().GetDefaultStyle() != null)
        TheStyle = (STStyle) STApp.GetPreferences().GetDefaultStyle().clone();
      else
        TheStyle = new STStyle();

      // tool specific actions

      STTool   TheTool = STApp.GetCurrentTool();

      // The hand tool only records anchors on press; MouseDragged does the panning from them.
      if (TheTool == STToolsItemContainer.TOOL_HAND)
        {
        AnchorX = TheEvent.getX();
        AnchorY = TheEvent.getY();
        AnchorRefX = TheView.GetCenterRefX();
        AnchorRefY = TheView.GetCenterRefY();

        Used = true;
        }
      else if (TheTool == STToolsItemContainer.TOOL_ARROW)
        {
        // marquee

        if (IsTopContainer())
          {
          // A marquee starts as a zero-size box at the press point. Its lower-right corner is the
          // drag part, so later drags stretch it from the press point.
          STApp.UnselectAll();
          TheMarquee = new STItemBox();
          TheMarquee.SetStyle(STStyle.USING_STYLE.CUSTOM,TheStyle);
          TheMarquee.SetExtent(new STBounds(OffsetRefX,OffsetRefY,0,0));
          TheMarquee.SetDragPart(STItem.PART.LOWER_RIGHT,OffsetRefX,OffsetRefY);

          Used = true;
          }

        }
      else if (TheTool == STToolsItemContainer.TOOL_AOI_POINT)
        {
        // AOI Point

        if (IsTopContainer())
          {
          // A one-point polygon AOI. AOIChanged runs at once, and on release the point tool is the
          // one tool that keeps an AOI from a click with no drag.
          STItemPolygon   ThePoint = new STItemPolygon();

          ThePoint.SetNumPoints(1);

          ThePoint.SetPoint(0,OffsetRefX,OffsetRefY);
          ThePoint.SetDragPoint(0,OffsetRefX,OffsetRefY);

          SetupAOI(ThePoint);

          AOIChanged(TheView);

          Used = true;

          STApp.ShowFloatingWindow(STInfoWindow.class);
          }

        }
      else if (TheTool == STToolsItemContainer.TOOL_AOI_LINE)
        {
        // AOI Line

        if (IsTopContainer())
          {
          // A line AOI starts with both ends at the press point, and point 1 is the one that
          // drags.
          STItemPolygon   TheLine = new STItemPolygon();

          TheLine.SetNumPoints(2);

          TheLine.SetPoint(0,OffsetRefX,OffsetRefY);
          TheLine.SetPoint(1,OffsetRefX,OffsetRefY);
          TheLine.SetDragPoint(1,OffsetRefX,OffsetRefY);

          SetupAOI(TheLine);

          Used = true;

          STApp.ShowFloatingWindow(STInfoWindow.class);
          }

        }
      else if (TheTool == STToolsItemContainer.TOOL_ZOOM_IN || TheTool == STToolsItemContainer.TOOL_ZOOM_OUT)
        {
        // AOI Box

        if (IsTopContainer())
          {
          // Zoom in and zoom out both draw a box AOI; the release either zooms to it or discards
          // it.
          STItemBox TheBox = new STItemBox();
          TheBox.SetExtentType(STItemBox.EXTENT.SPECIFIED);
          TheBox.SetExtent(new STBounds(OffsetRefX,OffsetRefY,0,0));
          TheBox.SetDragPart(STItem.PART.LOWER_RIGHT,OffsetRefX,OffsetRefY);
          SetupAOI(TheBox);

          Used = true;
          }

        }
      else if (TheTool == STToolsItemContainer.TOOL_AOI_BOX)
        {
        // AOI Box

        if (IsTopContainer())
          {
          // The AOI box tool builds the same box, but the release keeps it when it spans more than
          // a pixel.
          STItemBox TheBox = new STItemBox();
          TheBox.SetExtentType(STItemBox.EXTENT.SPECIFIED);
          TheBox.SetExtent(new STBounds(OffsetRefX,OffsetRefY,0,0));
          TheBox.SetDragPart(STItem.PART.LOWER_RIGHT,OffsetRefX,OffsetRefY);
          SetupAOI(TheBox);

          Used = true;
          }

        }
      else if (TheTool != null)
        {
        // Any other tool handles the press itself and is given this container as its target.
        Used = TheTool.MousePressed(this,TheView,TheEvent);
        }

      }

    // if was right mouse button check for context menu

    if (!Used && TheEvent.getButton() == MouseEvent.BUTTON3)
      Used = super.MousePressed(TheView,TheEvent);

    // The parent class handles any press that nothing above used.
    if (!Used)
      Used = super.MousePressed(TheView,TheEvent);

    return Used;
    }

  /**
  * Mouse dragged event
  */

  public boolean MouseDragged
    (
    STView        TheView,
    MouseEvent    TheEvent
    ) throws Exception
    {
    // The marquee, when present, takes the whole drag. Otherwise every child is asked. Hand
    // panning runs only on the top container and only if no child used the drag, and the parent
    // class comes last.
    boolean       Used = false;

    if (TheMarquee != null)
      {
      // The marquee's own drag handling resizes it from its lower-right drag part, and a repaint
      // shows the new box.
      TheMarquee.MouseDragged(TheView,TheEvent);
      RepaintViews();

      Used = true;
      }

    // standard actions up and down tree

    if (!Used)
      {
      boolean SelectedOnly = false;
      STItem  TheItem = (STItem) LockFirstContent((float) 0,false,STItem.class,SelectedOnly);

      // Unlike the press handler, this loop visits every child even after one has used the drag.
      // Used is true if any child used the drag.
      while (TheItem != null)
        {
        try
          {
          if (TheItem != TheView)
            {
            MoveToParent(TheView,TheItem);

            boolean ItemUsed = TheItem.MouseDragged(TheView,TheEvent);
            Used = Used || ItemUsed;

            MoveFromParent(TheView,TheItem);

            if (TheItem == TheAOI && ItemUsed)
              AOIChanged(TheView);

            }
          }

        finally
          {
          TheItem.Unlock(false);
          }

        TheItem = (STItem) LockNextContent(TheItem,(float) 0,false,STItem.class,SelectedOnly);
        }

      }

    // should this tool's actions happen

    if (!Used && IsTopContainer())
      {
      // scroll with hand

      STTool   TheTool = STApp.GetCurrentTool();

      if (TheTool == STToolsItemContainer.TOOL_HAND)
        {
        // Offsets are measured from the press, not from the last event. For example, an anchor at
        // pixel 100 with a view center X of 500, dragged to pixel 130 at 2 units per pixel, gives
        // RefDX 60 and a new center X of 440, so the view center moves against the drag.
        int     PixelDX = TheEvent.getX() - AnchorX;
        int     PixelDY = TheEvent.getY() - AnchorY;

        double  RefDX = TheView.GetRefWidthFromPixelWidth(PixelDX);
        double  RefDY = TheView.GetRefHeightFromPixelHeight(PixelDY);

        // A drag that converts to no reference movement leaves the view center untouched.
        if (RefDX != 0 || RefDY != 0)
          {
          double        RefX = AnchorRefX - RefDX;
          double        RefY = AnchorRefY - RefDY;

          TheView.SetCenterRef(RefX,RefY);
          }

        // The hand tool consumes the drag even when nothing moved.
        Used = true;
        }

      }

    if (!Used)
      Used = super.MouseDragged(TheView,TheEvent);

    return Used;
    }

  /**
  * Mouse released event
  */

  public boolean MouseReleased
    (
    STView        TheView,
    MouseEvent    TheEvent
    ) throws Exception
    {
    boolean       Used = false;

    // mouse released in content (specially child views) but not AOI

      {
      // Each selected child except the AOI and the view gets the release. Used ends up as the
      // result from the last child asked, not a combination of all of them.
      STItem TheItem = (STItem) LockFirstContent((float) 0,false,STItem.class,true);

      while (TheItem != null)
        {
        try
          {
          if (TheItem != TheAOI && TheItem != TheView)
            {
            MoveToParent(TheView,TheItem);

            Used = TheItem.MouseReleased(TheView,TheEvent);

            MoveFromParent(TheView,TheItem);
            }
          }

        finally
          {
          TheItem.Unlock(false);
          }

        TheItem = (STItem) LockNextContent(TheItem,(float) 0,false,STItem.class,true);
        }
      }

    // should this tool's actions happen

    if (!Used && IsTopContainer())
      {
      // dispatch tool action

      STTool   TheTool = STApp.GetCurrentTool();

      // Tool actions run only when no child used the release. The hand tool has nothing to finish
      // here.
      if (TheTool != STToolsItemContainer.TOOL_HAND)
        {
        if (TheTool == STToolsItemContainer.TOOL_ZOOM_IN)
          {
          STBounds TheBounds = GetAOIBounds();

          if (TheBounds != null)
            {
            // The AOI box counts as a drag only when it is more than 8 pixels in both width and
            // height. For example, a 5 by 20 pixel box counts as a click and zooms in at its
            // center.
            if (TheView.GetPixelWidthFromRefWidth(TheBounds.GetWidth()) > 8 && TheView.GetPixelHeightFromRefHeight(TheBounds.GetHeight()) > 8)
              TheView.ZoomToBounds(TheBounds);
            else
              TheView.ZoomIn(TheBounds.GetCenterX(),TheBounds.GetCenterY());

            }

          // The zoom box is removed after use, so TheAOI is null after a zoom.
          RemoveAOI();

          Used = true;
          }
        else if (TheTool == STToolsItemContainer.TOOL_ZOOM_OUT)
          {
          // Zoom out ignores the box's size and position and only removes it.
          TheView.ZoomOut();
          RemoveAOI();

          Used = true;
          }
        }

      }

    if (TheMarquee != null)
      {
      // Each child is offered the marquee bounds through SelectInBounds. The marquee is discarded
      // afterwards whatever the result, and views repaint only if something was selected.
      STBounds TheBounds = TheMarquee.GetBounds();

      if (TheBounds != null)
        {
        STItem TheItem = (STItem) LockFirstContent((float) 0,false,STItem.class,false);

        // Marquee selection offers the bounds to every child, and Used is true if any child
        // selected something in the bounds.
        while (TheItem != null)
          {
          try
            {
            if (TheItem != TheView && TheItem.SelectInBounds(TheView,TheBounds))
              Used = true;

            }

          finally
            {
            TheItem.Unlock(false);
            }

          TheItem = (STItem) LockNextContent(TheItem,(float) 0,false,STItem.class,false);

          }

        }

      TheMarquee = null;

      if (Used)
        RepaintViews();

      }

    if (TheAOI != null)
      {
      STBounds TheBounds = TheAOI.GetBounds();

      if (TheBounds != null)
        {
        // The AOI bounds converted to pixels, used to tell a click from a drag.
        Rectangle2D.Double  TheRect = TheView.GetPixelRectangle2DFromRef(TheBounds);

        // a click without dragging keeps no AOI, except with the point tool
        
        if (TheRect.width <= 1 && TheRect.height <= 1)
          {
          if (!(STApp.GetCurrentTool() == STToolsItemContainer.TOOL_AOI_POINT))
            RemoveAOI();

          }

        }

      // Runs even when the AOI was just removed, so dialogs learn that it is gone.
      AOIChanged(TheView);
      }

    // The parent class handles the release if nothing above used it.
    if (!Used)
      Used = super.MouseReleased(TheView,TheEvent);

    return Used;
    }

  /**
  * Key pressed event
  */

  public boolean KeyPressed
    (
    STView        TheView,
    KeyEvent      TheEvent
    ) throws Exception
    {
    // Each locked child is checked for selection again, so only selected items get the key. Used
    // ends up as the last selected child's result. The Delete key removes the selection only if no
    // child used it.
    boolean       Used = false;

    // send selected children keys

      {
      STItem TheItem = (STItem) LockFirstContent((float) 0,false,STItem.class,true);

      while (TheItem != null)
        {
        try
          {
          if (TheItem != TheView && TheItem.GetSelected())
            {
            MoveToParent(TheView,TheItem);

            Used = TheItem.KeyPressed(TheView,TheEvent);

            MoveFromParent(TheView,TheItem);

            if (TheItem == TheAOI && Used)
              AOIChanged(TheView);

            }
          }

        finally
          {
          TheItem.Unlock(false);
          }

        TheItem = (STItem) LockNextContent(TheItem,(float) 0,false,STItem.class,true);
        }
      }

    // Delete key

    if (!Used && TheEvent.getKeyCode() == KeyEvent.VK_DELETE)
      Used = DeleteSelection();

    // continue the process

    if (!Used)
      Used = super.KeyPressed(TheView,TheEvent);

    return Used;
    }

  /**
  * KeyReleased event
  */

  public boolean KeyReleased
    (
    STView        TheView,
    KeyEvent      TheEvent
    ) throws Exception
    {
    // Unlike KeyPressed, this visits children without locking them and without shifting the view
    // frame.
    boolean       Used = false;

    // send selected children keys

    for (STItem TheItem = (STItem) GetFirstContent(STItem.class,false); TheItem != null; TheItem = (STItem) GetNextContent(TheItem,STItem.class,false))
      {
      if (TheItem.GetSelected())
        Used = TheItem.KeyReleased(TheView,TheEvent);
      }

    // continue the process

    if (!Used)
      Used = super.KeyReleased(TheView,TheEvent);

    return Used;
    }

  /**
  * Paint event. Default drawing method prepares THEView for drawing content and then goes in reverse order
  * and paints each piece of content.
  */

  public void PaintContent
    (
    STView        TheView        // the view to paint into
    ) throws Exception
    {
    STItem        TheItem = null;
    // The view's style is saved and restored at the end, so this container's style does not carry
    // over to whatever paints next.
    STStyle       OldStyle = TheView.GetStyle();

    // The extent outline is drawn before any content, so children paint over it.
    DrawExtentInEditView(TheView);

    // The parent class paints first, then the children. A nested container with no style gives its
    // children a fresh default style; a top container with no style leaves the view's current
    // style in place.
    super.PaintContent(TheView);

    // content painting

    if (GetStyle() != null)
      TheView.SetStyle(GetStyle());
    else if (!IsTopContainer() && GetStyle() == null)
      TheView.SetStyle(new STStyle());

    // Painting runs from last child to first, so the first child is drawn on top. That matches
    // event dispatch, where the first child gets the first chance.
    for (TheItem=LockLastContentForPainting(); TheItem != null; TheItem=LockPreviousContentForPainting(TheItem))
      {
      try
        {
        MoveToParent(TheView,TheItem);

        TheItem.Paint(TheView);
        }

      catch (Exception e)
        {
        // Only the first paint failure is rethrown. The finally block still restores the view
        // frame and unlocks the item, even on that throw.
        if (NumReportedErrors == 0)
          {
          NumReportedErrors++;
          throw e;
          }

        }

      finally
        {
        MoveFromParent(TheView,TheItem);
        TheItem.UnlockFromPainting();
        }

      }

    // marquee

    if (TheMarquee != null)
      TheMarquee.Paint(TheView);

    // standard restores

    TheView.SetStyle(OldStyle);
    }

  /**
  * Gets the extent. If we are extent type content bounded, there is an AOI and no extent yet, the extent is the bounds of the content without the AOI
  */

  public STBounds GetExtent() throws Exception
    {
    // With a content-based extent, an AOI present and no stored extent, the extent is the union of
    // every child's bounds except the AOI, so the AOI never enlarges it. If the AOI is the only
    // bounded content, the result is null.
    STBounds      TheExtent = null;

    if (GetExtentType() == STItemBox.EXTENT.CONTENT && TheAOI != null && GetHaveExtent() == false)
      {
      STContentBounded  TheContent = LockFirstContentForUpdateBounds();

      if (TheContent != null)
        {
        while (TheContent != null)
          {
          try
            {
            if (TheContent != TheAOI)
              {
              if (TheExtent == null)
                {
                TheExtent = TheContent.GetBounds();

                // The first bounds are cloned so that the Include calls below grow a copy and not
                // that child's own bounds object.
                if (TheExtent != null)
                  TheExtent = (STBounds) TheExtent.clone();

                }
              else
                TheExtent.Include(TheContent.GetBounds());

              }

            }

          finally
            {
            // Each child is unlocked before the next is locked, including when GetBounds throws.
            TheContent.Unlock(false);
            }

          TheContent = LockNextContentForUpdateBounds(TheContent);
          }

        }

      }
    else
      TheExtent = super.GetExtent();

    return TheExtent;
    }

  /**
  * Constructor
  */

  public STItemContainer() throws Exception
    {
    }

  /**
  * Inserts a piece of content
  */

  public void InsertContent
    (
    STContent.INSERT      TheType,
    STContent             TheTarget,   // can be written onto content & container to indicate position
    STContent             TheContent,
    boolean               Expand,
    boolean               AddView
    ) throws Exception
    {
    // wrap rasters in item boxes

    if (TheContent instanceof STRaster)
      {
      // A raster is never inserted bare. It becomes the background image of a new box, the box's
      // fill is turned off, and the box is given a fixed initial extent.
      STItemBox TheItem = new STItemBox();
      TheItem.SetBackgroundImage((STRaster) TheContent);

      STStyle TheStyle = TheItem.GetStyle();
      if (TheStyle == null)
        TheStyle = new STStyle();
      TheStyle.SetHasFill(false);

      TheItem.SetExtent(new STBounds(0,0,1,-1));
      TheContent = TheItem;
      }

    // normal stuff

    super.InsertContent(TheType,TheTarget,TheContent,Expand);
    // Inserting changes what the extent covers, so the bounds are marked for recomputation.
    SetBoundsDirty();

    // if a view is not loading with the doc, create one

    if (CreateLocalViews && AddView)
      {
      // A view is created only when none exists yet and the new content has bounds. It goes at the
      // start so GetFirstContent finds it, and it is made visible.
      STView        TheView = (STView) GetFirstContent(STView.class,false);

      if (TheView == null)
        {
        // if a content inserted, start a view

        if (TheContent instanceof STContentBounded)
          {
          TheView = new STView();

          InsertContentAtStart(TheView,true);
          TheView.SetVisible(true);
          }

        }

      }

    // show the frame of an inserted visible view

    if (TheContent instanceof STView)
      {
      // A view inserted as visible also gets its frame shown.
      STView TheView = (STView) TheContent;

      if (TheView.GetVisible()) TheView.MakeFrameVisible();
      }
    
    }

  /**
  * Sets whether inserting content creates a local view when there is none
  */

  public void SetCreateLocalViews(boolean New)
    {
    // Turning this off stops InsertContent from creating a view when the container has none.
    CreateLocalViews = New;
    }

  /**
  * Sets a style into an existing null style
  */

  public void SetNullStyle(STStyle TheStyle) throws Exception
    {
    // Fills in only null styles, on this container and on its direct STItem children; styles
    // already set are left alone.
    if (GetStyle() == null)
      SetStyle(STStyle.USING_STYLE.CUSTOM,TheStyle);

    for (STItem TheItem=(STItem) GetFirstContent(STItem.class,false); TheItem != null; TheItem=(STItem) GetNextContent(TheItem,STItem.class,false))
      {
      if (TheItem.GetStyle() == null)
        TheItem.SetStyle(STStyle.USING_STYLE.CUSTOM,TheStyle);

      }

    }

  /**
  * Zoom
  */

  public void ZoomToBounds(STBounds TheBounds) throws Exception
    {
    // The bounds are copied and grown by a tenth of their width and height before each child view
    // zooms to them. For example, a 200 by 100 box passes 20 and 10 to Expand. Null bounds leave
    // every view as it is.
    STView TheView=(STView) GetFirstContent(STView.class,false);

    if (TheBounds != null)
      {
      STBounds TheRect = new STBounds(TheBounds);
      TheRect.Expand(TheRect.GetWidth() * 0.1,TheRect.GetHeight() * 0.1,0.0);

      for (; TheView != null; TheView=(STView) GetNextContent(TheView,STView.class,false))
        TheView.ZoomToBounds(TheRect);

      }

    }

  /**
  * Draws our extent in the image.
  */

  public final void DrawExtentInEditView(STView TheView) throws Exception
    {
    // Only views whose parent is this container draw its extent.
    if (DrawExtentInEditView && TheView.GetParent() == this)
      TheView.DrawRefBounds(GetExtent());

    }

  /**
  * Moves the offset so that the extent center has a 0,0 origin. Subclasses can override
  */

  public void MoveToParent
    (
    STView        TheView,
    STItem        TheItem
    ) throws Exception
    {
    // Shifts the view center by the extent's center, or by its XMin and YMax corner, while keeping
    // the scale. For example, a view center at 70,30 with the extent centered at 50,20 becomes
    // 20,10. Other REFERENCE_TO values cause no shift.
    STBounds      TheExtent = GetExtent();

    if (TheExtent != null)
      {
      if (GetReferenceContentTo() == STItem.REFERENCE_TO.CENTER)
        TheView.SetCenterRefScaled(TheView.GetCenterRefX() - TheExtent.GetCenterX(),TheView.GetCenterRefY() - TheExtent.GetCenterY(),TheView.GetScaleX(),TheView.GetScaleY(),false);
      else if (GetReferenceContentTo() == STItem.REFERENCE_TO.TOP_LEFT)
        TheView.SetCenterRefScaled(TheView.GetCenterRefX() - TheExtent.GetXMin(),TheView.GetCenterRefY() - TheExtent.GetYMax(),TheView.GetScaleX(),TheView.GetScaleY(),false);

      }

    }

  /**
  * Moves the offset..back to normal.
  */

  public void MoveFromParent
    (
    STView        TheView,
    STItem        TheItem
    ) throws Exception
    {
    // Adds back what MoveToParent subtracted, so 20,10 returns to 70,30. Both calls read GetExtent
    // afresh, so the view ends exactly where it started only if the extent is the same at both
    // calls.
    STBounds      TheExtent = GetExtent();

    if (TheExtent != null)
      {
      if (GetReferenceContentTo() == STItem.REFERENCE_TO.CENTER)
        TheView.SetCenterRefScaled(TheView.GetCenterRefX() + TheExtent.GetCenterX(),TheView.GetCenterRefY() + TheExtent.GetCenterY(),TheView.GetScaleX(),TheView.GetScaleY(),false);
      else if (GetReferenceContentTo() == STItem.REFERENCE_TO.TOP_LEFT)
        TheView.SetCenterRefScaled(TheView.GetCenterRefX() + TheExtent.GetXMin(),TheView.GetCenterRefY() + TheExtent.GetYMax(),TheView.GetScaleX(),TheView.GetScaleY(),false);

      }

    }

  /**
  * Setup the AOI
  */

  public void SetupAOI(STItem NewAOI) throws Exception
    {
    // An existing AOI is removed first. Because RemoveContent clears TheAOI, the field is assigned
    // only after the new item has been inserted.
    RemoveAOI();

    NewAOI.SetName("AOI");

    // The AOI is drawn unfilled with a red outline and becomes the only selected item.
    STStyle TheStyle = new STStyle();
    TheStyle.SetHasFill(false);
    STStyleOutline TheOutline = new STStyleOutline();
    TheOutline.SetColor(new Color(225,0,0));
    TheStyle.SetPenOutline(TheOutline);

    NewAOI.SetStyle(STStyle.USING_STYLE.CUSTOM,TheStyle);
    InsertContentAtStart(NewAOI,false);

    STApp.UnselectAll();
    NewAOI.SetSelected(true);

    TheAOI = NewAOI;
    }

  /**
  * Deletes the AOI
  */

  public void RemoveAOI() throws Exception
    {
    if (TheAOI != null)
      {
      // The AOI is deallocated as it is removed.
      RemoveContent(TheAOI,true);
      TheAOI = null;
      }

    }

  /**
  * Returns the AOI
  */

  public STItem GetAOI()
    {
    return TheAOI;
    }

  /**
  * Returns the AOI bounds
  */

  public STBounds GetAOIBounds() throws Exception
    {
    // A copy is returned, so a caller changing it does not move the AOI.
    STBounds      Result = null;

    if (TheAOI != null)
      Result = TheAOI.GetBounds();

    if (Result != null)
      Result = (STBounds) Result.clone();

    return Result;
    }

  /**
  * Notifies dialogs that the AOI changed
  */

  public void AOIChanged(STView TheView) throws Exception
    {

    // generate event
    
    Window[]              TheWindows = JFrame.getWindows();

    // Every open window that is an STBaseDialog is told about the change, and then the views
    // repaint.
    for (int i=0; i < TheWindows.length; i++)
      {
      Window              TheWindow = TheWindows[i];

      if (TheWindow instanceof STBaseDialog)
        {
        STBaseDialog      TheDialog = (STBaseDialog) TheWindow;

        TheDialog.AOIChanged(this,TheView);
        }

      }

    RepaintViews();
    }

  /**
  * Returns the class of the load content
  */

  public Class GetLoadClass()
    {
    // The class filter the chooser uses in the no-argument AddFile.
    return STContent.class;
    }

  /**
  * Opens a file and uses it
  */

  public final void AddFile() throws Exception
    {
    // The chooser starts from the current data source's selection when that source is a file
    // handler. Each chosen file is added in order, and the first exception stops the rest.
    STFileSelection       TheSelection = null;

    if (GetDataSource() instanceof STFileHandler)
      {
      STFileHandler       TheHandler = (STFileHandler) GetDataSource();
      TheSelection = TheHandler.GetFileSelection();
      }

    STFileSelection[]     TheSelections = STFileChooser.GetFileSelectionsUsingClass(TheSelection,STIO.MODE.LOAD,GetLoadClass(),null);

    if (TheSelections != null)
      {
      for (int i=0; i < TheSelections.length; i++)
        {
        STFileHandler TheHandler = TheSelections[i].GetFileHandler();

        AddFile(TheHandler);
        }

      }

    }

  /**
  * AddFile()..override to add functionality to import a file as a substitute for dragging it
  */

  public void AddFile(STFileHandler TheFileHandler) throws Exception
    {
    // This base version always throws. A subclass must override it for AddFile(String), the
    // no-argument AddFile and file-list imports to succeed.
    throw(new Exception("Sorry, AddFile() must be overriden"));
    }

  /**
  * Adds a file specified as a local path
  */

  public final void AddFile(String FilePath) throws Exception
    {
    // Tries each matching handler in order, passing a clone rather than the handler GetHandlers
    // returned. The first success stops the loop. If all fail, the last error is rethrown; if
    // there were no handlers at all, a generic exception is thrown.
    STFileHandler[] TheFileHandlers = STFileManager.GetHandlers(null,STIO.MODE.LOAD,FilePath,false);
    Exception       LastError = null;
    boolean         Successful = false;

    for (int i=0; i < TheFileHandlers.length && !Successful; i++)
      {
      try
        {
        STFileHandler Temp = (STFileHandler) TheFileHandlers[i].clone();

        AddFile(Temp);

        Successful = true;
        }

      catch (Exception Error)
        {
        LastError = Error;
        }

      }

    if (!Successful)
      {
      if (LastError != null)
        throw(LastError);
      else
        throw(new Exception("Sorry, we could not find a file handler for this file type"));
      }

    }

  /**
  * Sets view cursor from tool
  */

  public static boolean SetCursorFromTool
    (
    STView        TheView,
    STTool        CurrentTool
    )
    {
    // Only the hand tool and the two zoom tools set a cursor and report the move as used. The
    // arrow tool, any other tool, and null return false, so MouseMoved passes the move to the
    // parent class.
    boolean       Used = false;
    STTool        TheTool = CurrentTool;

    if (TheTool == STToolsItemContainer.TOOL_ARROW)
      {
      // do nothing for now
      }
    else if (TheTool == STToolsItemContainer.TOOL_HAND)
      {
      TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      Used = true;
      }
    else if (TheTool == STToolsItemContainer.TOOL_ZOOM_IN)
      {
      TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      Used = true;
      }
    else if (TheTool == STToolsItemContainer.TOOL_ZOOM_OUT)
      {
      TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
      Used = true;
      }

    return Used;
    }

  }
