package com.ZalviVik.Item;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STClassObject;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STContentBounded;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.JOGL.STView3D;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STSample;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleSetting;
import com.ZalviVik.Symbol.STStyleToolPanel;
import com.ZalviVik.Tool.STTool;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Transform.STExportAsRaster;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STShapeUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class STItem extends STContentBounded
{
   //Static variables...
   
   //The tolerance used to check if a movement is dragging an item.
   
   public static final int PIXEL_TOLERANCE = 8;
   
   public enum MENU_ITEM
   {
      ZOOM_TO_THIS,
   }
   
   //The default width and height of new items dropped into a view.
   
   private static int DROPPED_ITEM_WIDTH_IN_PIXELS = 32;
   private static int DROPPED_ITEM_HEIGHT_IN_PIXELS = 32;
   
   //Constants...
   
   //Upper left is the reference point for box, so we can select anywhere.
  
   public enum REFERENCE_TO
   {
      PARENT,
      TOP_LEFT,
      CENTER,
   }
   
   //The part of an item based on reference input.
   
   public enum PART
   {
      NONE,
      MIDDLE,
      UPPER_LEFT,
      UPPER_RIGHT,
      LOWER_LEFT,
      LOWER_RIGHT,
      TOP,            //Actually upper middle.
      BOTTOM,
      LEFT_SIDE,
      RIGHT_SIDE,
   }
   
   //Persistent data.

   private STStyleSetting TheStyleSetting = null;    //How we may be painted.
   
   //If true, resizing keeps the ratio of width to height.
   
   private boolean MaintainAspectRatio = false;

   //If true, the use can select and move the content.
   
   private boolean UserCanMove = true;

   //The reference affecting how the content is drawn in the container.
   
   private REFERENCE_TO ReferenceContentTo = REFERENCE_TO.CENTER;
   
   //The last location of the mouse, for movement.
   
   private double AnchorX = 0.0;
   private double AnchorY = 0.0;
   
   //True if we are being created.
   
   private boolean Creating = false;
   

   //What type of drag we are currently doing.
   
   private PART DragPart = PART.NONE;
   
   //If true, and we unlock, repaint the view.

   private boolean RepaintOnUnlock = false;
   
   //The style tool panel, so we can remove it if no longer needed.
   
   private STStyleToolPanel TheStyleToolPanel = null;
   
   //The types of painters we support.
   
   private static STPainter.PAINT[] PaintingTypes = new STPainter.PAINT[]
   {
      STPainter.PAINT.FILL_REF_SHAPE,
	  STPainter.PAINT.DRAWS_REF_LINES,
   };
   
   //The number of repaints the item has disabled, in case we have a nested block of updates.
   
   private int NumRepaintBlocks = 0;
 
   //Keeps track of the bounds we need to repaint when the repaint block is released.
   //Uses the reference bounds of the area.
   
   private STBounds TheRepaintBounds = null;

   
   //Private Methods...
   
   //Check if the reference coordinates are within a tolerance distance
   //of a handle.

   protected PART InPart(double RefX, double RefY, double Tolerance) throws Exception
   {
      // Returns which of nine handle zones a reference point falls in, or NONE when it lies
      // farther than Tolerance outside the extent or the extent is null. Y grows upward here, so
      // Top is YMax and Bottom is YMin.
      PART ThePart = PART.NONE;

      STBounds TheExtent = GetExtent();
      if (TheExtent != null)
      {
         double Left = TheExtent.GetXMin();
         double Right = TheExtent.GetXMax();
         double Top = TheExtent.GetYMax();
         double Bottom = TheExtent.GetYMin();

         // Each zone reaches Tolerance past the edge, so a handle can be grabbed from just outside
         // the item.
         if (RefX > Left - Tolerance && RefX < Right + Tolerance &&
             RefY < Top + Tolerance && RefY > Bottom - Tolerance)
         {
            //We are in the bounds.

            if (RefY > Top - Tolerance)
            {
               //Near the top.

               if (RefX < Left + Tolerance)
               {
                  ThePart = PART.UPPER_LEFT;
               }
               else if (RefX < Right - Tolerance)
               {
                  ThePart = PART.TOP;
               }
               else
               {
                  ThePart = PART.UPPER_RIGHT;
               }
            }
            else if (RefY > Bottom + Tolerance)
            {
               //Not near top or bottom.
               //Either left, middle, or right.

               if (RefX < Left + Tolerance)
               {
                  ThePart = PART.LEFT_SIDE;
               }
               else if (RefX < Right - Tolerance)
               {
                  ThePart = PART.MIDDLE;
               }
               else
               {
                  ThePart = PART.RIGHT_SIDE;
               }
            }
            else
            {
               //Near the bottom.

               if (RefX < Left + Tolerance)
               {
                  ThePart = PART.LOWER_LEFT;
               }
               else if (RefX < Right - Tolerance)
               {
                  ThePart = PART.BOTTOM;
               }
               else        //actually lower right - need another section to get the gradual aspect ratio.
               {
                  ThePart = PART.LOWER_RIGHT;
               }
            }
         }
      }

      return(ThePart);
   }
   
   //Make sure the extent is unflipped, etc.
   
   private void FixExtent() throws Exception
   {
      // Normalizes the extent to this class's sign convention: width positive and height negative.
      // The drag and raster code rely on this, for example where -GetHeight() is used as a
      // positive size.
      STBounds TheExtent = GetExtent();
      if (TheExtent != null)
      {
    	  
         //If the width is negative, then right is more left and top is lower.

         if (TheExtent.GetWidth() < 0.0)
         {
            //Always unflip the extent.
            double Left = TheExtent.GetXMax();
            TheExtent.PositionXMin(Left);
            TheExtent.SetWidth(-TheExtent.GetWidth());
         }
         
         //If the Height is positive, then right is more left and top is lower.

         if (TheExtent.GetHeight() > 0.0)
         {
            //Always unflip the extent.
            double Top = TheExtent.GetYMin();
            TheExtent.PositionYMax(Top);
            TheExtent.SetHeight(-TheExtent.GetHeight());
         }
      }
   }
   
   //Set the cursor of the specified view based on the specified part.
   
   private void SetCursor(STView TheView, PART Part)
   {
      // NONE and any other part leave the cursor unchanged; callers set the default cursor
      // themselves.
      switch(Part)
      {
        case LEFT_SIDE:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
          break;

        case LOWER_LEFT:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
          break;

        case LOWER_RIGHT:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
          break;

        case MIDDLE:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
          break;

        case RIGHT_SIDE:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
          break;

        case BOTTOM:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
          break;

        case UPPER_LEFT:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
          break;

        case UPPER_RIGHT:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
          break;

        case TOP:
          TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
          break;
      }
   }
   
   //Conditionally add a menu item for a painter if we are of the right type.
   
   private void AddPainterIfSupported(Container TheMenu, STPainter ThePainter) throws Exception
   {
      // A painter is offered once it paints at least one of this item's painting types; the loop
      // stops at the first match.
      STPainter.PAINT[] MyPaintTypes = GetPaintingTypes();
      boolean Match = false;

      for (int j = 0; j < MyPaintTypes.length && !Match; j++)
      {
         if (ThePainter.Paints(MyPaintTypes[j]))
         {
            //We may support this kind of painter.

            Match = true;
         }
      }
      if (Match)
      {
         ThePainter.AddMyMenuItemsToTargetsMenu(TheMenu, this);
      }
   }
   
   //Clone this item.
   
   @Override
   public Object clone()
   {
      STItem TheClone = null;
      
      try
      {
         // The style setting is cloned and reparented to the clone, so restyling the clone never
         // alters this item's style.
         TheClone = (STItem) super.clone();

         if (TheStyleSetting != null)
         {
            //Clone the style so we have a separate instance.
           
            TheClone.TheStyleSetting = (STStyleSetting) TheStyleSetting.clone();
            TheClone.TheStyleSetting.SetParent(TheClone);
         }
         
         //Just in case.
         
         TheStyleToolPanel = null;
      }
      catch(Exception e)
      {
         STReport.Error(e);
      }

      return(TheClone);
   }
   
   //Check if two items are equal.
   //Compares important settings, presumes class is the same.

   @Override
   public boolean equals(Object TheTarget)
   {
      boolean Result;
      Result = super.equals(TheTarget);
      if (Result)
      {
         // The cast assumes that super.equals has already rejected targets of another class.
         STItem TheItem = (STItem) TheTarget;
         
         if (MaintainAspectRatio != TheItem.MaintainAspectRatio)
         {
            Result = false;
         }
         
         if (TheStyleSetting == null && TheItem.TheStyleSetting != null)
         {
            Result = false;
         }
      }

      return(Result);
   }
   
   //Prepare for any last use or garbage collection.
   
   @Override
   public void Deallocate() throws Exception
   {
      if (TheStyleSetting != null)
      {
         // The style is detached from this item before it is deallocated, so it no longer refers
         // back to an item being torn down.
         TheStyleSetting.SetParent(null);
         TheStyleSetting.Deallocate();
         TheStyleSetting = null;
      }
      super.Deallocate();
   }
   
   //Write the contents of the object to an output stream.

   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {
      super.WriteProperties(TheWriter);
      // The fields are written under an object named after this class, and ReadProperties looks up
      // that same name. Renaming the class breaks files that were already saved.
      TheWriter.OpenObject(STItem.class.getSimpleName());
      
      TheWriter.Write("MaintainAspectRatio", MaintainAspectRatio);
      TheWriter.Write("UserCanMove", UserCanMove);
      if (TheStyleSetting != null)
      {
         TheWriter.Write("TheStyleSetting", TheStyleSetting);
      }
      
      TheWriter.CloseObject();
   }
   
   //Read the contents of the object from an input stream.

   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);
      
      // If the node is missing, every field keeps its current value.
      STJSONReaderNode MyNode = ParentNode.GetChildNode(STItem.class.getSimpleName());
      if (MyNode != null)
      {
         MaintainAspectRatio = MyNode.Get("MaintainAspectRatio", MaintainAspectRatio);
         UserCanMove = MyNode.Get("UserCanMove", UserCanMove);
         TheStyleSetting = (STStyleSetting) MyNode.GetObject("TheStyleSetting", TheStyleSetting);
      }
   }
   
   //Populate the settings for the object.

   @Override
   public void GetProperties(STProperties TheSettings) throws Exception
   {
      super.GetProperties(TheSettings);
      
      TheSettings.Add(STItem.class, "MaintainAspectRatio", MaintainAspectRatio);
      
      //Store these as the opposite so that our defaults will result in the smallest file size.
      
      if (MaintainAspectRatio)
      {
         TheSettings.Add(STItem.class, "MaintainAspectRatio", MaintainAspectRatio);
      }

      if (!UserCanMove)
      {
         TheSettings.Add(STItem.class, "UserCanMove", UserCanMove);
      }

      if (ReferenceContentTo != REFERENCE_TO.CENTER)
      {
         TheSettings.Add(STItem.class, "ReferenceContentTo", ReferenceContentTo.name());
      }
   }
   
   //Return the STX formatted settings for objects contained in the object.
   //Allows objects contained within an object to read it's contained objects.
   
   @Override
   public String GetContainedObjectsProperties(int TheLevel) throws Exception
   {
      String TheContent = "";
      TheContent = super.GetContainedObjectsProperties(TheLevel);
      
      if (TheStyleSetting != null)
      {
         TheContent = TheStyleSetting.WriteToSTX(STItem.class, TheContent, TheLevel);
      }

      return(TheContent);
   }
   
   //Set the settings for the object.

   @Override
   public void SetProperties(STProperties TheSettings) throws Exception
   {
      super.SetProperties(TheSettings);
      
      MaintainAspectRatio = TheSettings.Get(STItem.class, "MaintainAspectRatio", MaintainAspectRatio);
      UserCanMove = TheSettings.Get(STItem.class, "UserCanMove", UserCanMove);
      // The stored string must be an exact REFERENCE_TO constant name, or valueOf throws.
      ReferenceContentTo = REFERENCE_TO.valueOf(TheSettings.Get(STItem.class, "ReferenceContentTo", ReferenceContentTo.name()));
   }
   
   //Set a property for a contained objects of the specified class.
   //FUTURE:  Create a way to force or skip certain properties, always or conditionally.
   
   @Override
   public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, 
      String ObjectName, String TheString, int IndexStart) throws Exception
   {
      // Only entries tagged with this class as the container are handled here; everything else is
      // passed up to the parent class. The return value is the index just past the consumed text.
      if (ContainerClassName.equals(STItem.class.getSimpleName()))
      {
         if (ContainedObjectClassName.equals(STStyleSetting.class.getSimpleName()))
         {
            //Properties for our painting style.
            
            TheStyleSetting = new STStyleSetting();
            TheStyleSetting.SetParent(this);
            IndexStart = TheStyleSetting.LoadFromString(TheString, IndexStart);
         }
      }
      else
      {
         IndexStart = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
      }
      
      return(IndexStart);
   }
   
   //Allow read after all writes are done.

   
   @Override
   public void Unlock(boolean RepaintTree) throws Exception
   {
      super.Unlock(RepaintTree);
      
      // This repaints only after the last read lock is gone and only if an earlier LockForPainting
      // failed.
      if (GetNumReadLocks() == 0 && RepaintOnUnlock)
      {
         //A repaint attempt was made, but we were locked, so do it now that the lock is lifted.
         
         RepaintViews();
      }
   }
   
   @Override
   public void RemoveContent(STContent TheContent, boolean Deallocate) throws Exception
   {
      //Removing content definitely requires a repaint.
      
      super.RemoveContent(TheContent, Deallocate);
      RepaintViews();
   }
   
   @Override
   protected void ResetTreeIcon()
   {
      STContent TheParent = GetParent();
      
      // Tree icon resets bubble up through parent items before this item resets its own icon.
      if (TheParent instanceof STItem)
      {
         //We affect our parent item, so propagate the call.
         
         STItem TheContainer = (STItem) TheParent;
         if (TheContainer != null)
         {
            TheContainer.ResetTreeIcon();
         }
      }
      
      super.ResetTreeIcon();
   }
   
   @Override
   public void UnselectContents() throws Exception
   {
      super.UnselectContents();
   }
   
   //If this method is over-ridden, ensure that we call it once for the component.

   @Override
   public void SetSelected(boolean New) throws Exception
   {
      // This repaints only when the selection actually changes, so the handles appear or
      // disappear.
      if (New != GetSelected())
      {
         RepaintViews();
      }
      // Deselecting also ends any creation in progress and any drag in progress, so a later mouse
      // move cannot resize an item that is no longer selected.
      if (!New)
      {
         //We are disabling our selection too, in case we were in the middle of something.

         SetCreating(false);
         if (DragPart != STItem.PART.NONE)
         {
            DragPart = STItem.PART.NONE;
         }
      }

      //Allow the default method to execute.
    
      super.SetSelected(New);
   }
   
   //A menu item that will zoom the view to the item extent.
   
   public class STMenuItemZoomToThis extends JMenuItem
   {
      public STMenuItemZoomToThis()
      {
         super();
         setText("Zoom To This...");

         addActionListener(new STActionListener()
         {
      	   @Override
           public void ActionPerformed(ActionEvent evt) throws Exception
           {
              ZoomToThis();
           }
         });
      }
   }
   
   public class STMenuItemExportAsRasterToClipboard extends JMenuItem
   {
      public STMenuItemExportAsRasterToClipboard()
      {
         super();
         setText("Copy as raster to clipboard...");

         addActionListener(new STActionListener()
         {
      	   @Override
           public void ActionPerformed(ActionEvent evt) throws Exception
           {
              //Use the export to raster parameters and output to the clipboard.
        	   
   	          STExportAsRaster TheProcess = new STExportAsRaster();
	          STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
	          TheDialog.setTitle("Copy to clipboard");
	          // The item goes in as input 0. Output goes to the clipboard because
	          // SetOutputToClipboard(true) is called before the dialog is shown.
	          TheDialog.SetInput(0, STItem.this);
	          TheProcess.SetOutputToClipboard(true);
	          TheDialog.setVisible(true);
           }
         });
      }
   }
   
public class STMenuItemExportAsRasterToFile extends JMenuItem
{
   public STMenuItemExportAsRasterToFile()
   {
      super();
      setText("Export as raster to file...");

      addActionListener(new STActionListener()
      {
   	   @Override
         public void ActionPerformed(ActionEvent evt) throws Exception
         {
            //Use the export to raster parameters and output to a file.

	          STExportAsRaster TheProcess = new STExportAsRaster();
	          // The input is set before the dialog adds its panels, so a view gets the Image Map tab
	          TheProcess.SetInput(0, STItem.this);
	          STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
            TheDialog.setTitle("Export to file");
            // This uses the same dialog as the clipboard export, but with clipboard output turned
            // off so the result goes to a file.
            TheProcess.SetOutputToClipboard(false);
            TheDialog.setVisible(true);
          }
        });
     }
  }

  
   @Override
   protected void AddMenuItems(Container ThePopupMenu) throws Exception
   {
      ThePopupMenu.add(new STMenuItemSettings());
      ThePopupMenu.add(new STMenuItemZoomToThis());
      ThePopupMenu.add(new STMenuItemExportToFile());
      ThePopupMenu.add(new STMenuItemExportAsRasterToClipboard());
      ThePopupMenu.add(new STMenuItemExportAsRasterToFile());
      super.AddMenuItems(ThePopupMenu);
   }
   
   //Add components for selected state.

   @Override
   public void AddComponentsForSelected(JPanel ThePanelTools) throws Exception
   {
      // The panel is kept in a field so it can be removed later. Each call replaces the reference.
      TheStyleToolPanel = new STStyleToolPanel(this);
      ThePanelTools.add(TheStyleToolPanel);
   }
   
   @Override
   public boolean CanDrag()
   {
      return(true);
   }
  
   @Override
   public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
   {
      super.AddSettingsPanels(TheDialog);
      
      //Our extents and style have their own panels.
      
      TheDialog.AddTabPanel("Extent", new STItemExtentPanel(), true);
      TheDialog.AddTabPanel("Style", new STItemStylePanel(), true);
   }
   
   //Called when any of its edits change, or a settings or style changes.
   //The bounds should be figured out from the components it contains.
   
   @Override
   public void SetBoundsDirty() throws Exception
   {
      // The repaint is issued before super so the area at the current bounds gets refreshed.
      RepaintViews();
      super.SetBoundsDirty();
   }

   //Constructors...
   
   public STItem() throws Exception
   {
      // Every new item starts with the same name.
      super();
      
      SetName("Item 1");
   }

   //Methods...
   
   //Call when you intend to start painting, make sure the unregister is paired.
   //Returns true if we can paint, else false.
   
   public final boolean LockForPainting() throws Exception
   {
      // Returns true only if the lock was taken; only then should painting go ahead. If it fails,
      // RepaintOnUnlock is set so that Unlock repaints once the read locks reach zero.
      boolean Result = false;

      if (!Lock(0.0f, false))
      {
         //We wil repaint the view when our parent unlocks us.
         
         RepaintOnUnlock = true;
      }
      else
      {
         RepaintOnUnlock = false;
         Result = true;
      }

      return(Result);
   }
   
   //Call as a finally, to eliminate the problem of a path not undoing an action.
   
   public final void UnlockFromPainting() throws Exception
   {
      //Unlock without repainting the tree.
      
      Unlock(false);
   }
   
   //Return the last content we have, assuming we have a correct number
   //of contents for a painter.
   
   public final STItem LockLastContentForPainting() throws Exception
   {
      // Returns null either when there is no STItem child or when that child could not be locked.
      // A non-null result must be released with UnlockFromPainting.
      STItem TheResult = (STItem) GetLastContent(STItem.class, false);
      
      if (TheResult != null)
      {
         if (!TheResult.LockForPainting())
         {
            TheResult = null;
         }
      }
      
      return(TheResult);
   }
   
   //Return the previous content relative to the one specified.

   public final STItem LockPreviousContentForPainting(STContent TheCurrent) throws Exception
   {
      // Same contract as LockLastContentForPainting, applied to the STItem before TheCurrent.
      STItem TheResult = (STItem) GetPreviousContent(TheCurrent, STItem.class, false);
      
      if (TheResult != null)
      {
         if (!TheResult.LockForPainting())
         {
            TheResult = null;
         }
      }
      
      return(TheResult);
   }
   
   //Adds all the painters that work with us to the menu.
   
   public final void AddPaintersToMenu(Container TheMenu) throws Exception
   {
      // Each registered painter is offered only when both sides agree: this item accepts the
      // painter, and the painter accepts this item's class.
      STClassObject Temp = STClassObject.GetClassObjects(STPainter.class);

      int NumObjects = Temp.GetNumObjects();
      for (int i = 0; i < NumObjects; i++)
      {
         STPainter ThePainter = (STPainter) Temp.GetObject(i);
         if (AllowContent(ThePainter.getClass()) && ThePainter.AllowContainer(this.getClass()))
         {
            AddPainterIfSupported(TheMenu, ThePainter);
         }
      }
      
      //Also add a generic painter.
      
      STPainter ThePainter = new STPainter();
      if (AllowContent(ThePainter.getClass()) && ThePainter.AllowContainer(this.getClass()))
      {
         AddPainterIfSupported(TheMenu, ThePainter);
      }
      
      //Sort the menu items for clarity.
      
      STGUIUtil.SortMenu(TheMenu);
   }
   
   //Return the types of paints we support.
   //Used to determine which painters work with us.
   
   public STPainter.PAINT[] GetPaintingTypes()
   {
      return(PaintingTypes);
   }
   
   public STStyle GetStyle() throws Exception
   {
      STStyle Result = null;
      
      if (TheStyleSetting != null)
      {
         Result = TheStyleSetting.GetStyle();
      }
      
      return(Result);
   }
   
   //Change the style for the painting in the container.
   
   public void SetStyle(STStyle New) throws Exception
   {
      SetStyle(STStyle.USING_STYLE.CUSTOM, New);
   }
   
   public STStyleSetting GetStyleSetting()
   {
      return(TheStyleSetting);
   }
   
   //Change the style for the painting in the container.
   
   @STExtensionFunction(ReturnName = "", Parameters = "NewUsingStyle,New", Default = "")
   public void SetStyle(STStyle.USING_STYLE NewUsingStyle, STStyle New) throws Exception
   {
      // A style setting is created on demand. Unlike the one made during loading, it is not
      // parented here.
      if (TheStyleSetting == null)
      {
         TheStyleSetting = new STStyleSetting();
      }
      
      TheStyleSetting.SetStyle(NewUsingStyle, New);

      RepaintViews();
      ResetTreeIcon();
   }
   
   public void SetStyleSetting(STStyleSetting NewStyleSetting) throws Exception
   {
      // Tree icon reset and repaint happen even when the same setting is passed in again.
      if (TheStyleSetting != NewStyleSetting)
      {
         //We may be changing the owner too.
         
         TheStyleSetting = NewStyleSetting;
      }

      ResetTreeIcon();
      RepaintViews();
   }
   
   //Return the bounds of the content for use in bounds settings dialogs.
   //That is, it is not the bounds of the shadow for measurement, etc.

   public STBounds GetExtent() throws Exception
   {
      return(GetBounds());
   }
   
   //Set the bounds of the content as specified by some dialog.
   
   public void SetExtent(STBounds New, boolean Repaint) throws Exception
   {
      // The repaint comes before SetBounds so the old area gets invalidated; the new area is
      // repainted by callers such as Move and MouseDragged.
      if (Repaint)
      {
         RepaintViews();
      }

      SetBounds(New);
   }
   
   //Same as above, but passes default value for optional parameter.
   
    public void SetExtent(STBounds New) throws Exception
   {
      SetExtent(New, true);
   }
   
   //Repaint the view of the container.
   
   public void RepaintViews() throws Exception
   {
      RepaintViews(null);
   }
   
   //Repaint the specified bounds of the views of our parent item.
   
   public void RepaintViews(STBounds TheBounds) throws Exception
   {
      // While any repaint block is open, requested bounds are only gathered, not painted.
      // Otherwise the request travels up through every parent item and then to the associated
      // views.
      if (NumRepaintBlocks == 0)
      {
         STContent TheParent = GetParent();
         if (TheParent instanceof STItem)
         {
            //We affect our parent item, so propagate the call.
            
            STItem TheContainer = (STItem) TheParent;
            TheContainer.RepaintViews(TheBounds);
         }

         //Repaint through our associated views.
         
         if (GetAssociateList() != null)
         {
            GetAssociateList().Repaint(TheBounds);
         }
      }
      else
      {
         //We delay painting, but may need to combine bounds since last one ended.
         
         if (TheRepaintBounds == null)
         {
            // The first request in a block becomes the stored bounds; later requests are added to
            // it with Include.
            TheRepaintBounds = TheBounds;
         }
         else
         {
            //Add to the area needing to be painted.
            
            TheRepaintBounds.Include(TheBounds);
         }
      }
   }
   
   //Increment the number of nesting instances where the item should stop interacting with the display.
   
   public void IncrementRepaintBlocks()
   {
      NumRepaintBlocks++;
   }
   
   //Decrement the number of nesting instances where the item should stop interacting with the display.

   public void DecrementRepaintBlocks() throws Exception
   {
      // Every IncrementRepaintBlocks must be matched by exactly one call here. The gathered
      // repaint is issued only when the count returns to zero.
      NumRepaintBlocks--;
      if (NumRepaintBlocks == 0)
      {
         //The last repaint block to be ended.

         RepaintViews(TheRepaintBounds);
      }
   }
   
   //Return true if we need to repaint the container.
   
   public boolean GetNeedsRepaint() throws Exception
   {
      boolean Result = false;
      
      // Only a parent item is asked. A top-level item always reports false.
      STContent TheParent = GetParent();
      if (TheParent instanceof STItem)
      {
         //We are using the parent item's view, so ask them.
         
         STItem TheContainer = (STItem) TheParent;
         if (TheContainer != null)
         {
            //If they say we need to be repainted, just do it,
            
            Result = TheContainer.GetNeedsRepaint();
         }
      }
      
      return(Result);
   }
   
   //Move the content by delta amounts.
   
   @STExtensionFunction(ReturnName = "", Parameters = "DeltaX,DeltaY", Default = "")
   public void Move(double DeltaX, double DeltaY) throws Exception
   {
      // This moves the extent object returned by GetExtent in place. Z is left unchanged.
      STBounds TheExtent = GetExtent();
      if (TheExtent != null)
      {
         TheExtent.Move(DeltaX, DeltaY, 0.0);
      }
      
      RepaintViews();
   }
   
   //Zoom to the item's bounds in the first view of the parent container.

   public final void ZoomToThis() throws Exception
   {
      // A parent container zooms its own views; otherwise the first STView child, if there is one,
      // is used.
      if (GetParent() instanceof STItemContainer)
      {
         STItemContainer TheContainer = (STItemContainer) GetParent();
         TheContainer.ZoomToBounds(GetBounds());
      }
      else
      {
         STContent TheContent = GetFirstContent(STView.class, false);
         if (TheContent != null)
         {
            STView TheView = (STView) TheContent;
            TheView.ZoomToBounds(GetBounds());
         }
      }
   }
   
   //Return an image of the item that will fit the size specified.

   public BufferedImage GetImage(int WidthInPixel, int HeightInPixels, boolean AllowBGR) throws Exception
   {
      BufferedImage TheImage = null;
      
      // Non-positive sizes return null.
      if (WidthInPixel > 0 && HeightInPixels > 0)
      {
         //Get the reference bounds.
         
         STBounds TheBounds = GetBounds();
         
         //We need to stop interacting with the screen so items don't lock while we paint them.
         //We also don't want anti-aliasing.
         
         boolean OldEditing = GetEditing();
         // Editing is turned off while rendering, so items do not lock and handles are not drawn.
         // It is restored afterward.
         SetEditing(false);
         
         //Get the view and bounds of the content.
         
         STRaster TheRaster = STToRaster.Paint(this,
           TheBounds, WidthInPixel * 2, HeightInPixels * 2, STRaster.PIXEL_TYPE.RGB, null, true);
         
         if (TheRaster != null)
         {
            TheRaster = STSample.Scale(TheRaster, 50.0, 50.0, STSample.METHOD.BILINEAR);
            if (TheRaster != null)
            {
               TheImage = TheRaster.GetBufferedImage(AllowBGR);
            }
         }
         
         SetEditing(OldEditing);
      }
      
      return(TheImage);
   }
   
   //Return a raster image of the item using the specified size for each pixel of the image.

   public final STRaster GetRaster(double PixelRefWidth, STRaster.PIXEL_TYPE PixelType) throws Exception
   {
      STRaster TheRaster = null;
      
      //We need to stop interacting with the screen so items don't lock while we paint them.
      //We also don't want anti-aliasing.
         
      STBounds TheBounds = GetBounds();
      // Height is negated because extents keep a negative height. Example: width 100, height -50,
      // PixelRefWidth 0.5 gives 200x100 pixels.
      int WidthInPixels = STBase.Round(TheBounds.GetWidth() / PixelRefWidth);
      int HeightInPixels = STBase.Round(-TheBounds.GetHeight() / PixelRefWidth);
      
      // An extent smaller than half a pixel in either direction returns null.
      if (WidthInPixels > 0 && HeightInPixels > 0)
      {
         boolean OldEditing = GetEditing();
         SetEditing(false);

         //Get the view and bounds of the content.

         TheRaster = STToRaster.Paint(this, TheBounds, WidthInPixels, HeightInPixels, PixelType, null, true);

         SetEditing(OldEditing);
      }

      return(TheRaster);
   }
   
   //Default bounds of the item in pixels if dropped into a view.

   public STBounds GetDefaultExtentInPixels()
   {
      // The default size is 32x32 pixels, anchored at the origin.
      STBounds TheBounds = new STBounds(0.0, 0.0, DROPPED_ITEM_WIDTH_IN_PIXELS, DROPPED_ITEM_HEIGHT_IN_PIXELS);
      return(TheBounds);
   }
   
   //Return the item repeater needed by the item, if any.
   
   public STItemRepeater GetItemRepeater() throws Exception
   {
      return(null);
   }
   
   //Return true if the reference coordinates are within the content.
   //Only the content needs to be in the coordinates, not shadow, etc.
   
   @STExtensionFunction(ReturnName = "", Parameters = "RefX,RefY,Tolerance", Default = "")
   public boolean In(double RefX, double RefY, double Tolerance) throws Exception
   {
      boolean Result = false;
 
      STBounds TheExtent = GetExtent();
      // && binds tighter than ||, so a handle zone within tolerance counts as inside even when the
      // plain extent test fails.
      if (TheExtent != null && TheExtent.In(RefX, RefY, Tolerance) || InPart(RefX, RefY, Tolerance) != STItem.PART.NONE)
      {
         //We are definitely being manipulated, either inside or near us.
            
         Result = true;
      }
      else if (TheExtent == null)
      {
         //The extent can fail because we have no components to support it.

         Result = true;
      }

      return(Result);
   }
   
   //Return true if the item is the top item in a container.
   //The top item may have different capabilities than child items, such as being able to
   //be added to a document.
   
   public boolean IsTopContainer()
   {
      boolean Result = false;
      
      STContent TheParent = GetParent();
      // A null parent also counts as top.
      if (!(TheParent instanceof STItem))
      {
         //Our container is not an item, so it must be a document or less.
         
         Result = true;
      }
      
      return(Result);
   }
   
   @STExtensionFunction(ReturnName = "Used", Parameters = "TheView,TheEvent", Default = "")
   public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
   {
      boolean Used = false;
      double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
      double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
      double Tolerance = TheView.GetRefWidthFromPixelWidth(STItem.PIXEL_TOLERANCE);
      
      // Handle cursors appear only for a movable, selected item while the arrow tool is active.
      if (UserCanMove && GetSelected())
      {
         STTool tool = STApp.GetCurrentTool();
         if (tool == STToolsItemContainer.TOOLS.TOOL_ARROW)
         {
            //The arrow tool is selected, so we may be editing the selection.

            //Check if we are near or in the actual content.
            
            PART Part = InPart(RefX, RefY, Tolerance);
            if (Part != PART.NONE)
            {
               //We are over our content, so show that we can move it.
               
               SetCursor(TheView, Part);
               Used = true;
            }
         }
      }
      
      if (!Used && GetSelected())
      {
         //Ask the tool if they want to use the mouse movement.

         STTool TheTool = STApp.GetCurrentTool();
         if (TheTool != null)
         {
            Used = TheTool.MouseMoved(this, TheView, TheEvent);
         }
      }

      // The cursor is reset whenever neither this item nor the tool used the move.
      if (!Used)
      {
         TheView.SetCursor(Cursor.getDefaultCursor());
      }

      return(Used);
   }
  
   @STExtensionFunction(ReturnName = "Used", Parameters = "TheView,TheEvent", Default = "")
   public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
   {
      //Check if the item is selected and the arrow tool is active,
      //otherwise you then then dragging units that are invisible and not selected.

	  boolean Used = false;
	  
      double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
      double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
      double Tolerance = TheView.GetRefWidthFromPixelWidth(STItem.PIXEL_TOLERANCE);
      STBounds TheExtent = GetExtent();

      STTool TheTool = STApp.GetCurrentTool();
      // Arrow-tool presses select the item, open the right-click menu, or start a handle drag.
      if (TheTool == STToolsItemContainer.TOOLS.TOOL_ARROW)
      {
         //We are in non-edit mode, so check if we might be selecting the content of the item.
         
         if (UserCanMove && !GetSelected() && TheExtent != null && TheExtent.In(RefX, RefY, Tolerance))
         {
            //We just clicked on the item, so select it if not.

            STApp.UnselectAll();
            SetSelected(true);
            
            //If have to resize something hidden by our extent..
            
            RepaintViews();
            Used = true;
         }

         Used = CheckForRightClick(TheView, TheEvent);
         if (!Used && UserCanMove && GetSelected())
         {
            //Check if we are near or in the actual content.

            STItem.PART Part = InPart(RefX, RefY, Tolerance);
            if (Part != STItem.PART.NONE)
            {
               SetCursor(TheView, Part);
               // The anchor is saved so that MouseDragged can apply deltas from the press point.
               AnchorX = RefX;
               AnchorY = RefY;
               DragPart = Part;
               Used = true;
            }
         }
      }

      if (!Used)
      {
         //See if the tool wants the even.

         STTool TheTool1 = STApp.GetCurrentTool();
         if (TheTool1 != null)
         {
            Used = TheTool1.MousePressed(this, TheView, TheEvent);
         }
      }

      return(Used);
   }
   
   //Show the popup menu on a right-click within the extent.
   
   public boolean CheckForRightClick(STView TheView, MouseEvent TheEvent) throws Exception
   {
      boolean Used = false;

      //Check for other things, like right-clicks and drags.

      double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
      double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
      double Tolerance = TheView.GetRefWidthFromPixelWidth(STItem.PIXEL_TOLERANCE);
      STBounds TheExtent = GetExtent();

      // Only button 3 counts, and only inside the extent plus tolerance. A right-click there is
      // reported as used even if no menu exists.
      if (TheEvent.getButton() == MouseEvent.BUTTON3 && TheExtent != null && TheExtent.In(RefX, RefY, Tolerance))
      {
         //We are over the content, so add a menu and indicate that we can move it.

         JPopupMenu ThePopupMenu = GetPopupMenu();
         if (ThePopupMenu != null)
         {
            ThePopupMenu.show((Component) TheView.GetPanelView(), TheEvent.getX(), TheEvent.getY());
         }
         Used = true;
      }

      return(Used);
   }
   
   
   @STExtensionFunction(ReturnName = "Used", Parameters = "TheView,TheEvent", Default = "")
   public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
   {
      boolean Used = false;
      double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
      double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

      if (DragPart != STItem.PART.NONE)
      {
         //Change the extent.

         double DeltaX = RefX - AnchorX;
         double DeltaY = RefY - AnchorY;
         
         STBounds TheExtent = GetExtent();
         if (TheExtent != null)
         {
            // Height is negative, so this ratio is positive. Example: width 100, height -50 gives
            // 2.
            double AspectRatio = -TheExtent.GetWidth() / TheExtent.GetHeight();
            double Left = TheExtent.GetXMin();
            double Top = TheExtent.GetYMax();
            double Right = TheExtent.GetXMax();
            double Bottom = TheExtent.GetYMin();
            double Width = TheExtent.GetWidth();
            double Height = TheExtent.GetHeight();

            switch(DragPart)
            {
              case LEFT_SIDE:

                //Alter the left side and the width.

                TheExtent.PositionXMin(Left + DeltaX);
                TheExtent.SetWidth(Width - DeltaX);
                
                if (MaintainAspectRatio)
                {
                  //Allow the height to change too.

                  DeltaY = DeltaX / AspectRatio;
                  TheExtent.PositionYMax(Top - DeltaY / 2.0);
                  TheExtent.SetYMin(Bottom + DeltaY / 2.0);
                }
                break;

              case UPPER_LEFT:
             
                if (MaintainAspectRatio)
                {
                  //We fix the right side.

                  double NewWidth = Right - RefX;
                  double NewHeight = Bottom - RefY;

                  // Compares the ratio the mouse position implies with the current ratio. If the
                  // implied ratio is wider, the width follows the mouse and the height is derived
                  // from it; otherwise the height follows the mouse and the width is derived.
                  double AspectRatio2 = -NewWidth / NewHeight;
                  if (AspectRatio2 > AspectRatio)
                  {
                    //Too wide, so make narrower and drop down.
                   
                    TheExtent.PositionXMin(RefX);
                    TheExtent.SetWidth(Width + Left - RefX);
                    // Example: ratio 2 and new width 60 give a height of -30. YMax is moved so the
                    // bottom edge stays fixed.
                    NewHeight = -NewWidth / AspectRatio;
                    TheExtent.PositionYMax(Top + Height - NewHeight);
                    TheExtent.SetHeight(NewHeight);
                  }
                  else
                  {
                    //Too thin, so make taller and move left.
                   
                    TheExtent.PositionYMax(RefY);
                    TheExtent.SetHeight(Height + Top - RefY);
                    NewWidth = -NewHeight * AspectRatio;
                    TheExtent.PositionXMin(Left + Width - NewWidth);
                    TheExtent.SetWidth(NewWidth);
                  }
                }
                else
                {
                  //No need for aspect ratio.
                 
                  TheExtent.PositionXMin(RefX);
                  TheExtent.PositionYMax(RefY);
                  TheExtent.SetWidth(Width - RefX + Left);
                  TheExtent.SetHeight(Height - RefY + Top);
                }
                break;

              case UPPER_RIGHT:
                if (MaintainAspectRatio)
                {
                  //We fix the left side.

                  double NewWidth = RefX - Left;
                  double NewHeight = Bottom - RefY;

                  double AspectRatio2 = -NewWidth / NewHeight;
                  if (AspectRatio2 > AspectRatio)
                  {
                    //Too wide, so make narrower and drop down.

                    TheExtent.SetWidth(NewWidth);
                    NewHeight = -NewWidth / AspectRatio;
                    TheExtent.PositionYMax(Top + Height - NewHeight);
                    TheExtent.SetHeight(NewHeight);
                  }
                  else
                  {
                    //Too thin, so make taller and move the right edge.

                    TheExtent.PositionYMax(RefY);
                    TheExtent.SetHeight(Height + Top - RefY);    //Note negative delta.
                    NewWidth = -NewHeight * AspectRatio;
                    TheExtent.SetWidth(NewWidth);
                  }
                }
                else
                {
                  //Both the height and the width change.

                  TheExtent.PositionYMax(Top + DeltaY);
                  TheExtent.SetXMax(Right + DeltaX);
                  TheExtent.SetHeight(Height - DeltaY);
                }
                break;

              // Middle drags translate the extent without resizing it.
              case MIDDLE:

                //Move the whole extent.

                TheExtent.PositionXMin(Left + DeltaX);
                TheExtent.PositionYMax(Top + DeltaY);
                break;

              case RIGHT_SIDE:
                TheExtent.SetXMax(Right + DeltaX);
                
                if (MaintainAspectRatio)
                {
                  //Allow the height to change too.

                  DeltaY = DeltaX / AspectRatio;
                  TheExtent.PositionYMax(Top + DeltaY / 2.0);
                  TheExtent.SetYMin(Bottom - DeltaY / 2.0);
                }
                break;

              case TOP:
                TheExtent.PositionYMax(Top + DeltaY);
                TheExtent.SetHeight(Height - DeltaY);
                
                if (MaintainAspectRatio)
                {
                  //Allow the width to change too.

                  DeltaX = DeltaY * AspectRatio;
                  TheExtent.PositionXMin(Left - DeltaX / 2.0);
                  TheExtent.SetXMax(Right + DeltaX / 2.0);
                }
                break;

              case BOTTOM:
                TheExtent.SetYMin(Bottom + DeltaY);
                
                if (MaintainAspectRatio)
                {
                  //Allow the width to change too.

                  DeltaX = DeltaY * AspectRatio;
                  TheExtent.PositionXMin(Left + DeltaX / 2.0);
                  TheExtent.SetXMax(Right - DeltaX / 2.0);
                }
                break;

              case LOWER_LEFT:
                if (MaintainAspectRatio)
                {
                  //We fix the right side.

                  double NewWidth = Right - RefX;
                  // At the bottom corners the height is measured from the fixed top edge. It is
                  // negative while the mouse is below the top.
                  double NewHeight = RefY - Top;

                  double AspectRatio2 = -NewWidth / NewHeight;
                  if (AspectRatio2 > AspectRatio)
                  {
                    //Too wide, so make narrower and drop up.

                    TheExtent.PositionXMin(RefX);
                    TheExtent.SetWidth(Width + Left - RefX);
                    NewHeight = -NewWidth / AspectRatio;
                    TheExtent.SetHeight(NewHeight);
                  }
                  else
                  {
                    //Too thin, so make taller and move left edge left.

                    TheExtent.SetHeight(NewHeight);    //Normal sign - we are making taller.
                    NewWidth = -NewHeight * AspectRatio;
                    TheExtent.PositionXMin(Left + Width - NewWidth);
                    TheExtent.SetWidth(NewWidth);
                  }
                }
                else
                {
                  //Both the height and the width change.

                  TheExtent.PositionXMin(Left + DeltaX);
                  TheExtent.SetWidth(Width - DeltaX);
                  TheExtent.SetHeight(Height + DeltaY);
                }
                break;

              case LOWER_RIGHT:
                if (MaintainAspectRatio)
                {
                  //We fix the upper left corner.

                  double NewWidth = RefX - Left;
                  // For LOWER_RIGHT the upper-left corner stays fixed and only the width and
                  // height change.
                  double NewHeight = RefY - Top;

                  double AspectRatio2 = -NewWidth / NewHeight;
                  if (AspectRatio2 > AspectRatio)
                  {
                    //Too wide, so make narrower and drop up.

                    TheExtent.SetWidth(NewWidth);
                    NewHeight = -NewWidth / AspectRatio;
                    TheExtent.SetHeight(NewHeight);
                  }
                  else
                  {
                    //Too thin, so make taller and move right.

                    TheExtent.SetHeight(NewHeight);
                    NewWidth = -NewHeight * AspectRatio;
                    TheExtent.SetWidth(NewWidth);
                  }
                }
                else
                {
                  //Both the height and the width change.

                  TheExtent.SetYMin(Bottom + DeltaY);
                  TheExtent.SetXMax(Right + DeltaX);
                }
                break;
            }
            
            //Fix the item extent.

            SetExtent(TheExtent);
            
            //We have changed the width, so fix it wrt signs, etc.

            FixExtent();

            // The anchor is moved to the current point, so the next drag event applies only its
            // own increment.
            AnchorX = RefX;
            AnchorY = RefY;
            RepaintViews();
            Used = true;
         }
      }
      
      if (!Used && GetSelected())
      {
         //Ask the tool if they want to use the mouse movement.

         STTool TheTool = STApp.GetCurrentTool();
         if (TheTool != null)
         {
            Used = TheTool.MouseDragged(this, TheView, TheEvent);
         }
      }

      return(Used);
   }
  
   @STExtensionFunction(ReturnName = "Used", Parameters = "TheView,TheEvent", Default = "")
   public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
   {
      boolean Used = false;
      
      // Releasing the mouse ends any handle drag. The release is then consumed and the tool is not
      // asked.
      if (DragPart != STItem.PART.NONE)
      {
         DragPart = STItem.PART.NONE;
         Used = true;
      }
 
      if (!Used && GetSelected())
      {
         //Ask the tool if they want to use the mouse movement.

         STTool TheTool = STApp.GetCurrentTool();
         if (TheTool != null)
         {
            Used = TheTool.MouseReleased(this, TheView, TheEvent);
         }
      }

      return(Used);
   }
   
   //Return the move deltas for a key, or null if not a move keystroke.
   
   public final double[] GetMoveDeltas(STView TheView, KeyEvent TheEvent) throws Exception
   {
      // One key press moves the item by the handle tolerance, 8 pixels converted to reference
      // units at the current zoom.
      double Tolerance = TheView.GetRefWidthFromPixelWidth(STItem.PIXEL_TOLERANCE);

      double DeltaX = 0.0;
      double DeltaY = 0.0;

      switch(TheEvent.getKeyCode())
      {
        case KeyEvent.VK_KP_LEFT:    //Left
        case KeyEvent.VK_LEFT:
           DeltaX = -Tolerance;
           break;
           
        case KeyEvent.VK_KP_RIGHT:    //Right
        case KeyEvent.VK_RIGHT:
           DeltaX = Tolerance;
           break;
          
        case KeyEvent.VK_KP_UP:    //Up
        case KeyEvent.VK_UP:
           // Up is positive Y, because reference Y grows upward.
           DeltaY = Tolerance;
           break;
           
        case KeyEvent.VK_KP_DOWN:    //Down
        case KeyEvent.VK_DOWN:
           DeltaY = -Tolerance;
           break;
      }
      
      double[] Result = null;
      // Returns null for keys that are not arrows, so callers can tell that no move was requested.
      if (DeltaX != 0.0 || DeltaY != 0.0)
      {
    	  Result = new double[2];
    	  Result[0] = DeltaX;
    	  Result[1] = DeltaY;
      }

      return(Result);
   }

   @STExtensionFunction(ReturnName = "Used", Parameters = "TheView,TheEvent", Default = "")
   public boolean KeyPressed(STView TheView, KeyEvent TheEvent) throws Exception
   {
      boolean Used = false;

      //Arrow keys, if the object is selected.

      if (GetSelected())
      {
         double[] Deltas = GetMoveDeltas(TheView, TheEvent);
         if (Deltas != null)
         {
            //Tell the item that it should move.
            
            Move(Deltas[0], Deltas[1]);
            Used = true;
         }
      }

      return(Used);
   }
  
   @STExtensionFunction(ReturnName = "Used", Parameters = "TheView,TheEvent", Default = "")
   public boolean KeyReleased(STView TheView, KeyEvent TheEvent) throws Exception
   {
      return(false);
   }
   
   //Refresh the view.
   
   @STExtensionFunction(ReturnName = "", Parameters = "TheView", Default = "")
   public void Paint(STView TheView) throws Exception
   {
     //Paint the different parts of the item.

      PaintShadow(TheView);
      PaintBackground(TheView);
      PaintContent(TheView);
      PaintBorder(TheView);

      if (GetEditing())
      {
         PaintHandles(TheView);
      }
   }

   //The method used to paint this when the item is being used in a repeater.
   //Usually, the item uses the container's target and view width, rather than its own.

   public void Paint(STView TheView, STItemRepeater Container) throws Exception
   {
      //Our target is the same as our container's target.

      Paint(TheView);
   }
   
   //Paint the components that make up the item.
   
   @STExtensionFunction(ReturnName = "", Parameters = "TheView", Default = "")
   public void PaintShadow(STView TheView) throws Exception
   {
      //The are no shadows in STItem, but some items have them.
   }

   @STExtensionFunction(ReturnName = "", Parameters = "TheView", Default = "")
   public void PaintBackground(STView TheView) throws Exception
   {
      //There is no background in STItem, but some items have one.
   }

   @STExtensionFunction(ReturnName = "", Parameters = "TheView", Default = "")
   public void PaintContent(STView TheView) throws Exception
   {
      if (GetSelected())
      {
         //Have the tool paint on top of us as needed.
         
         STTool TheTool = STApp.GetCurrentTool();
         if (TheTool != null)
         {
            // The current tool draws over the selected item, for example while shapes are being
            // created.
            TheTool.Paint(this, TheView);
         }
      }
   }
   
   @STExtensionFunction(ReturnName = "", Parameters = "TheView", Default = "")
   public void PaintBorder(STView TheView) throws Exception
   {
      //There is no border in STItem, but some items have one.
   }
   
   //Paint our handles, to show the reference bounds.
   
   @STExtensionFunction(ReturnName = "", Parameters = "TheView", Default = "")
   public void PaintHandles(STView TheView) throws Exception
   {
	  //Don't paint unless on the screen.
	  
	  if (TheView.GetTarget() == STView.TARGET.SCREEN)
	  {
         //Get the pixel bounds of the drawn area.

         Rectangle2D.Double TheRect = TheView.GetDoublePixelFromRef(GetExtent());
         if (TheRect == null)
         {
        	 int i = 12;
         }
         
         else if (GetSelected())
         {
            if (UserCanMove)
            {
               // The corner handles are drawn only for a movable item, at the four corners of the
               // pixel rectangle.
               TheView.PaintHandle(TheRect.x, TheRect.y, true);
               TheView.PaintHandle(TheRect.x + TheRect.width, TheRect.y, true);
               TheView.PaintHandle(TheRect.x + TheRect.width, TheRect.y + TheRect.height, true);
               TheView.PaintHandle(TheRect.x, TheRect.y + TheRect.height, true);
            }

            //In any case, we paint the container.  Put here since we use 4 parts as well.

            if (GetSelected())
            {
               //We may eliminate this if too slow.

               STBounds TheBounds = GetBounds();
               // The reference bounds outline is drawn for any selected item, whether or not it
               // can be moved.
               TheView.DrawRefBounds(TheBounds);
            }
         }
	  }
   }
   
   public void SetMaintainAspectRatio(boolean New)
   {
      MaintainAspectRatio = New;
   }
   
   public boolean GetMaintainAspectRatio()
   {
      return(MaintainAspectRatio);
   }
   
   //Set the part of the item we are considered to be dragging.

   public void SetDragPart(STItem.PART New, double RefX, double RefY)
   {
      // The anchor is set together with the part so that the next MouseDragged has a starting
      // point. This lets tools start a drag, for example while creating an item.
      AnchorX = RefX;
      AnchorY = RefY;
      DragPart = New;
   }
   
   //Get the part of the item we are considered to be dragging.

   public STItem.PART GetDragPart()
   {
      return(DragPart);
   }
   
   //Flag the item as being created or not.
   
   public void SetCreating(boolean New)
   {
      Creating = New;
   }
   
   //Return true if the item is being created.
   
   public boolean GetCreating()
   {
      return(Creating);
   }
   
   public void SetUserCanMove(boolean New)
   {
      UserCanMove = New;
   }

   public void SetReferenceContentTo(REFERENCE_TO New)
   {
      ReferenceContentTo = New;
   }
   
   public REFERENCE_TO GetReferenceContentTo()
   {
      return(ReferenceContentTo);
   }
   
   //Paint the item at a different scale and reference location.
   
   public final void PaintScaledFromRef(STView TheView, double RefX, double RefY, double RefZ, double SymbolSize) throws Exception
   {
	   if (TheView instanceof STView3D)
	   {
	 	  //The view is 3D
		  
		  STView3D TheView3D = (STView3D) TheView;
		  // In 3D the symbol is placed by offset and multipliers, which are reset to identity (0
		  // offsets, 1 multipliers) after painting.
		  TheView3D.SetXOffset((float) RefX);
		  TheView3D.SetYOffset((float) RefY);
		  TheView3D.SetZOffset((float) RefZ);
		  TheView3D.SetXMultiplier((float) SymbolSize);
		  TheView3D.SetYMultiplier((float) SymbolSize);

	      //We need to stop interacting with the screen so items don't lock while we paint them.
          
		  boolean EditFlag = GetEditing();
		  SetEditing(false);
	          
          Paint(TheView);
          
          SetEditing(EditFlag);
          
          TheView3D.SetXOffset(0.0f);
  		  TheView3D.SetYOffset(0.0f);
  		  TheView3D.SetZOffset(0.0);
  		  TheView3D.SetXMultiplier(1.0f);
  		  TheView3D.SetYMultiplier(1.0f);
	   }
	   else
	   {
	 	  //The view is 2D

		  //Conver the reference coordinates of the label to pixels.

	      double DoublePixelX = TheView.GetPixelXFromRefX(RefX);
	      double DoublePixelY = TheView.GetPixelYFromRefY(RefY);
	     
	      //Paint the object scaled from the pixel location.
	          
	      PaintScaledFromPixel(TheView, DoublePixelX, DoublePixelY, SymbolSize);
	   }
   }
   
   //Paint the object from the given pixel location.
   
   public void PaintScaledFromPixel(STView TheView, double DoublePixelX, double DoublePixelY, double SymbolSize) throws Exception
   {
      //We may be rotated at the current symbol, so transform the center.

      double TrueCenterX, TrueCenterY;
      {
        //Compute the new reference coordinate centers for use with the view.

        double CenterRefX = TheView.GetCenterRefX();
        double CenterRefY = TheView.GetCenterRefY();
        double ScaleX = TheView.GetScaleX();
        double ScaleY = TheView.GetScaleY();
        double Zoom = SymbolSize;
        // This computes the view center so that the given pixel becomes the item's origin at scale
        // 1/Zoom. Example: view width 800, pixel x 500, zoom 2 gives (400 - 500) / 2 = -50.
        TrueCenterX = TheView.GetWidthInPixels() / 2.0 - DoublePixelX;
        TrueCenterY = DoublePixelY - TheView.GetHeightInPixels() / 2.0;
        TrueCenterX /= Zoom;
        TrueCenterY /= Zoom;
        TheView.SetCenterRefScaled(TrueCenterX, TrueCenterY, 1.0 / Zoom, 1.0 / Zoom, true);

        //We need to stop interacting with the screen so items don't lock while we paint them.
          
        boolean EditFlag = GetEditing();
        SetEditing(false);
          
        //Paint within the bounds we want to use.
        
        Paint(TheView);

        SetEditing(EditFlag);

        // The original center and scale are restored with the last argument false; the temporary
        // setting used true.
        TheView.SetCenterRefScaled(CenterRefX, CenterRefY, ScaleX, ScaleY, false);
      }
   }
   
   //Paint the object from the given pixel location.
   
   public void PaintScaledFromPixel(STView TheView, double DoublePixelX, double DoublePixelY, double SymbolOffsetPixelX,
      double SymbolOffsetPixelY, double SymbolSize, STBounds ClippingBounds, double SegmentAngleInRadians) throws Exception
   {
      //We may be rotated at the current symbol, so transform the center.

      double TrueCenterX, TrueCenterY;
      {
        //Compute the new reference coordinate centers for use with the view.

        double CenterRefX = TheView.GetCenterRefX();
        double CenterRefY = TheView.GetCenterRefY();
        double ScaleX = TheView.GetScaleX();
        double ScaleY = TheView.GetScaleY();
        double Zoom = SymbolSize;
        // Same centering as the simpler overload. Example: width 800, pixel x 500, zoom 2 gives
        // 200 - 250 = -50.
        TrueCenterX = TheView.GetWidthInPixels() / Zoom / 2.0 - DoublePixelX / Zoom;
        TrueCenterY = DoublePixelY / Zoom - TheView.GetHeightInPixels() / Zoom / 2.0;

        TheView.SetCenterRefScaled(TrueCenterX, TrueCenterY, 1.0 / Zoom, 1.0 / Zoom, true);

        //Save the old transform so it can be restored.

        Graphics2D TheGraphics = TheView.GetGraphics();
        AffineTransform OldTransform = TheGraphics.getTransform();
        
        //Conditionally rotate the drawing according to the angles.

        if (SegmentAngleInRadians != 0.0)
        {
          //Start from a copy of the current transform.

          AffineTransform CurrentTransform = null;
          CurrentTransform = (AffineTransform) (TheGraphics.getTransform().clone());

          //Rotate the pointer to accommodate the segment angle.

          CurrentTransform.translate(DoublePixelX, DoublePixelY);
          CurrentTransform.rotate(SegmentAngleInRadians);
          CurrentTransform.translate(SymbolOffsetPixelX - DoublePixelX, SymbolOffsetPixelY - DoublePixelY);

          //Set the transform of the graphics.

          TheGraphics.setTransform(CurrentTransform);
        }
        else
        {
          //No rotation, so not transform to change.
        }

        //Conditionally add the clipping region based on the bounds.

        Shape OldClip = null;
        // The clip is applied only when bounds are given, and the previous clip is kept so it can
        // be restored.
        if (ClippingBounds != null)
        {
          Shape ThePixelShape = STShapeUtil.GetPixelShapeFromRefBounds(TheView, ClippingBounds, 0.0);

          //Save and set the clipping region.

          OldClip = TheView.SetClip(ThePixelShape);
        }
        
        //We need to stop interacting with the screen so items don't lock while we paint them.
          
        boolean EditFlag = GetEditing();
        SetEditing(false);
          
        //Paint within the bounds we want to use.
        
        Paint(TheView);

        SetEditing(EditFlag);

        //Conditionally restore the clip area of the graphics.

        if (OldClip != null)
        {
          //Reset the drawing bounds as the graphic mutates.
          
          TheView.RestoreClip(OldClip);
        }

        //Conditionally restore the transformation of the graphics.

        if (SegmentAngleInRadians != 0.0)
        {
          //Set the transform back to its original value.

          TheGraphics.setTransform(OldTransform);
        }

        TheView.SetCenterRefScaled(CenterRefX, CenterRefY, ScaleX, ScaleY, false);
      }
   }
   
   //Return the reference coordinates as gridded if the grid is used.
   
   public static double[] GetGridded(double RefX, double RefY) throws Exception
   {
      double[] Result = new double[]
      {
         RefX, RefY
      };
      
      STPreferences ThePreferences = STApp.GetPreferences();
      if (ThePreferences.GetUseGrid())
      {
         //We are using a grid, so fix the position as needed.
         
         double GridSpacing = ThePreferences.GetGridSpacing();
         // The int cast truncates toward zero, so negative values snap upward. Example: with
         // spacing 1, 2.7 becomes 2 and -2.7 becomes -2.
         Result[0] = (int) (RefX / GridSpacing) * GridSpacing;
         Result[1] = (int) (RefY / GridSpacing) * GridSpacing;
      }
      
      return(Result);
   }
   
   //Export the contents of the item to a raster file.
   
   public void ExportAsRaster(int WidthInPixels, int HeightInPixels, String FilePath) throws Exception
   {
      //Use the current item extent.
      
      //Compute the bounds in pixels and create a raster object with the bounds that fits.
      
      STBounds TheGraphExtent = GetExtent();
      // The raster covers the item's extent at the requested pixel size.
      STRaster TheRaster = STToRaster.NewRaster(STRaster.PIXEL_TYPE.RGB, null, STRaster.DATA_TYPE.UINT8,
        TheGraphExtent, STBase.Round(WidthInPixels), STBase.Round(HeightInPixels), -1);
      
      //Allocate the renderer using the specified width and height.
      //Use the style and extent of the current item.
        
      Color BackgroundColor = Color.WHITE;
      boolean MaintainAspect = false;
      STStyle TheStyle = new STStyle();
      // The item is painted into a temporary view with a white background and a default style, and
      // the aspect ratio is not kept.
      STView TempView = STToRaster.NewView(TheRaster, TheStyle, BackgroundColor, MaintainAspect, false);
      Paint(TempView);
      
      BufferedImage TheImage = TempView.GetImage();
      TheRaster.TakeRenderedImage(TheImage);
      
      //Save to the file, or put the raster on the clipboard if no file is given.
      
      if (FilePath != null)
      {
         STFileManager.SaveToFile(FilePath, TheRaster);
      }
      else
      {         
         //Set the clipboard contents.
         
         STApp.SetClipboardContents(1, TheRaster);
         STApp.CopyClipbardToSystem();
      }
   }
}
