package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.Item.STItemContainer;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Base class for the settings dialogs. This class has a host of routine
 * dialog/panel layout and management routines that are shared by its
 * subclasses.
 */
public class STBaseDialog extends JDialog
{
   /**
    * Widths of the bottom-row buttons; PositionButtons also uses the Cancel width for the Help
    * button and the OK width for OK, so changing one of these moves the neighbours in that row.
    */
   private static final int BUTTON_WIDTH_OK     = 90;
   private static final int BUTTON_WIDTH_CANCEL = 90;
   private static final int BUTTON_WIDTH_EXPORT = 90;
   private static final int BUTTON_WIDTH_IMPORT = 90;
   protected static final int BUTTON_HEIGHT     = 24;
   protected static final int BUTTON_PAD        = 15;
   protected static final int MARGIN_PAD        = 15;
   protected static final int TITLE_HEIGHT      = 20;

   /** Possible values for how a GUI component can stick to a portion of the panel. */
   public enum STICKY { NONE, MOVE, SIZE };

   /** The actual content associated with the dialog. */
   private STBase TheObject = null;
   /** The URL of the web page to open when the user asks for help. */
   private String HelpURL = null;

   /**
    * These Include flags veto the arguments of AddOKCancelButtons: a button is built only when
    * both the argument and its flag are true, so the setters must be called before that method.
    */
   private boolean IncludeImportExportButtons = true;
   private boolean IncludeOKButton = true;
   private boolean IncludeCancelButton = true;
   private boolean IncludeHelpButton = true;
   private boolean OKPressed = false;

   private Rectangle TheLastBounds = null;

   private JButton Button_OK = null;
   private JButton Button_Cancel = null;
   private JButton Button_Help = null;
   private JButton Button_Export = null;
   private JButton Button_Import = null;

   /**
    * Holds STSticky entries; it stays null until the first MakeSticky call, which is also when the
    * resize listener gets attached.
    */
   private LinkedList TheStickyList = null;

   /**
    * Counter of nested update blocks; callers increment and decrement it in pairs around bulk UI
    * changes.
    */
   protected int NumUpdateBlocks = 0;

   /**
    * Loops through every component of the content pane to find the rectangle
    * that holds them all. This is used to shape the dialog based on all of
    * the components in it.
    *
    * @return The smallest rectangle that contains all dialog's components,
    *         or null if there are none.
    */
   private Rectangle FindComponentBounds()
   {
      Rectangle TheRect = null;
      Component[] TheComponents = getContentPane().getComponents();

      if ( TheComponents.length > 0 )
      {
         Component TheComponent = TheComponents[0];
         if ( TheComponent != null )
         {
            TheRect = TheComponent.getBounds();
            int i;
            for ( i = 1; i < TheComponents.length; i++ )
            {
               TheComponent = TheComponents[i];
               Rectangle TheRect2 = TheComponent.getBounds();
               TheRect.add(TheRect2);
            }
            // Including the origin makes the width and height measure from the pane's corner, not
            // from the first component's top-left, so a component placed at x=20 still counts its
            // left gap.
            TheRect.add(0,0);
            // Need to account for width and height of border.
            TheRect.width += (MARGIN_PAD);
            // Extra height leaves room for the title bar and border; with a component bottom at
            // 200 the dialog asks for 240.
            TheRect.height += 40;
         }
      }

      return TheRect;
   }

   /**
    * Overriding Java's setVisible() routine so the dialog can update itself
    * when it becomes visible.
    *
    * @param Flag True to make the dialog visible, false otherwise.
    */
   public void setVisible(boolean Flag)
   {
      // The application is told of the change before the dialog is shown or hidden, so this also
      // runs when OKPressed and CancelPressed hide the dialog.
      STApp.WindowVisiblilityChanged(this, Flag);

      if ( Flag == true )
      {
         try
         {
            // Settings are pushed into the controls and the size is fitted before the window
            // shows, so it never appears with stale values; a failure is reported and the dialog
            // is still shown.
            SetSettingsToUI();
            UpdateBounds();
         }
         catch ( Exception e )
         {
            STReport.Error(e);
         }
      }

      super.setVisible(Flag);
   }

   /**
    * Overriding Java's dispose() routine to do some application specific
    * cleanup for the frame before it is disposed as is standard for Java.
    */
   public void dispose()
   {
      STApp.WindowVisiblilityChanged(this, false);

      super.dispose();
   }

   /**
    * Add "OK", "Cancel" and "Help" buttons to the dialog.
    *
    * @param OKButton Set to true to include an OK button; false otherwise.
    * @param CancelButton Set to true to include a Cancel button; false otherwise.
    * @param HelpButton Set to true to include a Help button; false otherwise.
    */
   protected void AddOKCancelButtons(boolean OKButton, boolean CancelButton,
                                     boolean HelpButton)
   {
      // The bounds are measured before any button is added, so the new buttons do not count toward
      // the height grown below.
      Rectangle TheBounds = FindComponentBounds();

      // ===== OK BUTTON ===== //
      if ( OKButton == true && IncludeOKButton == true )
      {
         Button_OK = new JButton();
         Button_OK.setText("OK");
         Button_OK.setName("Button_OK");
         Button_OK.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               try
               {
                  // The flag is set before OKPressed runs, so GetOKPressed reports true even if
                  // saving the settings throws.
                  OKPressed = true;
                  OKPressed();
               }
               catch ( Exception e )
               {
                  STReport.Error(e);
               }
            }
         });
         getContentPane().add(Button_OK);
         getRootPane().setDefaultButton(Button_OK);
      }

      // ===== CANCEL BUTTON ===== //
      if ( CancelButton == true && IncludeCancelButton == true )
      {
         Button_Cancel = new JButton();
         Button_Cancel.setText("Cancel");
         Button_Cancel.setName("Button_Cancel");
         Button_Cancel.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               try
               {
                  CancelPressed();
               }
               catch ( Exception e )
               {
                  STReport.Error(e);
               }
            }
         });
         getContentPane().add(Button_Cancel);
      }

      // ===== HELP BUTTON ===== //
      if ( HelpButton == true && IncludeHelpButton == true )
      {
         Button_Help = new JButton();
         Button_Help.setText("Help");
         Button_Help.setName("");
         Button_Help.addActionListener(new ActionListener()
         {
            public void actionPerformed(ActionEvent evt)
            {
               DisplayHelp();
            }
         });
         getContentPane().add(Button_Help);
      }
         // Height for the button row is added only when AddExportImportButtons has not already
         // added it, so whichever of the two methods runs second reuses the same row. If the pane
         // has no components, TheBounds is null here.
         if ( Button_Export == null )
         {
            TheBounds.height += (BUTTON_HEIGHT+(2*BUTTON_PAD));
            setBounds(TheBounds);
         }

      PositionButtons();
   }

   /**
    * Called when the user wants help (i.e. they activate the help button). By
    * default this will open the STObject's specific help page, or if that
    * object does NOT have a help page, then it opens the general help page.
    */
   protected void DisplayHelp()
   {
      // With no help URL and an object present, the object-specific help path is used; otherwise
      // the general path is called with HelpURL, which may be null.
      if ( HelpURL == null && TheObject != null )
      {
         STApp.DisplayHelp(TheObject,HelpURL);
      }
      else
      {
         STApp.DisplayHelp(HelpURL);
      }
   }

   //================================================================
   //    IMPORT/EXPORT METHODS
   //================================================================

   protected void RemoveSettingControls()
   {
   }

   protected void DoImport(String FilePath) throws Exception
   {
      // Content is cleared first so the file's items replace, rather than join, the existing ones.
      // TheObject must not be null here.
      if ( TheObject instanceof STContent )
      {
         STContent TheContent = (STContent)TheObject;
         TheContent.RemoveAllContent();
      }
      TheObject.LoadFromSTXFile(FilePath);
   }

   /**
    * Called when the user wants to export the object to a STX file.
    */
   public void Export() throws Exception
   {
      GetSettingsFromUI();
      TheObject.SaveAsToSTX(null);
   }

   /**
    * Called when the user wants to import data from another STX file.
    */
   public void Import() throws Exception
   {
      // A null path means the user cancelled; the UI is still refreshed from the object below.
      String FilePath = STFileChooser.GetSTXFilePath(null,STIO.MODE.LOAD,null);

      if ( FilePath != null )
      {
         DoImport(FilePath);
      }

      // The refresh runs inside an update block so handlers watching NumUpdateBlocks can ignore
      // the changes made while the controls are rebuilt.
      NumUpdateBlocks++;
      RemoveSettingControls();
      SetSettingsToUI();
      NumUpdateBlocks--;

      repaint();
   }

   /**
    * Method for allowing any dialog to add the Export/Import buttons.
    */
   protected void AddExportImportButtons()
   {
      Rectangle TheBounds = FindComponentBounds();

      // ===== IMPORT BUTTON ===== //
      Button_Import = new JButton();
      Button_Import.setText("Import");
      Button_Import.setName("Button_Import");
      Button_Import.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            try
            {
               Import();
            }
            catch ( Exception e )
            {
               STReport.Error(e);
            }
         }
      });
      getContentPane().add(Button_Import);

      // ===== EXPORT BUTTON ===== //
      Button_Export = new JButton();
      Button_Export.setText("Export");
      Button_Export.setName("Button_Export");
      Button_Export.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent evt)
         {
            try
            {
               Export();
            }
            catch ( Exception e )
            {
               STReport.Error(e);
            }
         }
      });
      getContentPane().add(Button_Export);

      // Mirrors the check in AddOKCancelButtons: only the first of the two button groups to be
      // added grows the dialog.
      if ( Button_OK == null )
      {
         TheBounds.height += (BUTTON_HEIGHT+(2*BUTTON_PAD));
         setBounds(TheBounds);
      }

      PositionButtons();
   }

   /**
    * Lays out the bottom row from the current dialog size: Import and Export sit at the left, and
    * Help, Cancel and OK run leftward from the right edge.
    */
   private void PositionButtons()
   {
      Rectangle TheBounds = getBounds();

      if ( Button_Import != null )
      {
         int X = 10;
         // Y puts the row above the bottom margin and the pads; at height 300, Y = 300-24-15-30 =
         // 231.
         int Y = TheBounds.height - BUTTON_HEIGHT - MARGIN_PAD - (2*BUTTON_PAD);

         Button_Import.setBounds(X,Y,BUTTON_WIDTH_IMPORT,BUTTON_HEIGHT);

         if ( Button_Export != null )
         {
            Button_Export.setBounds(X+BUTTON_WIDTH_IMPORT+BUTTON_PAD,Y,BUTTON_WIDTH_EXPORT,BUTTON_HEIGHT);
         }
      }

      // With width 400, Help lands at x=280, Cancel at 175 and OK at 70; each step is one button
      // width plus a 15 pixel gap.
      int X = TheBounds.width - BUTTON_WIDTH_CANCEL - BUTTON_PAD - MARGIN_PAD;
      int Y = TheBounds.height - BUTTON_HEIGHT - MARGIN_PAD - (2*BUTTON_PAD);

      // Clamping stops the first button going off-screen when the dialog is smaller than one
      // button, though later buttons can still take negative X.
      if ( X < 0 )
      {
         X = 0;
      }
      if ( Y < 0 )
      {
         Y = 0;
      }

      if ( Button_Help != null )
      {
         Button_Help.setBounds(X,Y,BUTTON_WIDTH_CANCEL,BUTTON_HEIGHT);
         X -= (BUTTON_WIDTH_CANCEL+15);
      }

      if ( Button_Cancel != null )
      {
         Button_Cancel.setBounds(X,Y,BUTTON_WIDTH_CANCEL,BUTTON_HEIGHT);
         X -= (BUTTON_WIDTH_CANCEL+15);
      }

      if ( Button_OK != null )
      {
         Button_OK.setBounds(X,Y,BUTTON_WIDTH_OK,BUTTON_HEIGHT);
         X -= (BUTTON_WIDTH_OK+15);
      }
   }

   //================================================================
   //    STICKY & UPDATES METHODS
   //================================================================

   public void UpdateBounds()
   {
      // The block stops a resize triggered by setBounds from being handled as a change made by the
      // user.
      NumUpdateBlocks++;

      Rectangle TheComponentBounds = FindComponentBounds();
      Rectangle TheBounds = getBounds();

      if ( TheComponentBounds != null )
      {
         // setBounds is called only when the size differs, which avoids raising a resize event
         // when nothing changed.
         if ( TheBounds.width != TheComponentBounds.width ||
              TheBounds.height != TheComponentBounds.height )
         {
            TheBounds.width = TheComponentBounds.width;
            TheBounds.height = TheComponentBounds.height;
            setBounds(TheBounds);
         }
      }

      NumUpdateBlocks--;
   }

   /**
    * Repositions sticky components and buttons only when the bounds differ from the last handled
    * value, so repeated events for the same size do nothing.
    */
   protected void Resized() throws Exception
   {
      Rectangle TheNewBounds = getBounds();
      if ( TheNewBounds != null &&
           ( TheLastBounds == null || TheNewBounds.equals(TheLastBounds) == false ) )
      {
         if ( TheStickyList != null )
         {
            ListIterator TheIterator = TheStickyList.listIterator();
            while ( TheIterator.hasNext() )
            {
               STSticky TheSticky = (STSticky)TheIterator.next();
               TheSticky.Update();
            }
         }

         PositionButtons();
         invalidate();

         TheLastBounds = TheNewBounds;
      }
   }

   /**
    * Sends resize events on to a settings panel's own Resized rather than to this dialog's.
    */
   private class STComponentAdapter extends ComponentAdapter
   {
      STSettingsPanel TheComponent = null;

      public void componentResized(ComponentEvent evt)
      {
         try
         {
            TheComponent.Resized();
         }
         catch ( Exception e )
         {
            STReport.Error(e);
         }
      }

      public STComponentAdapter(STSettingsPanel New)
      {
         TheComponent = New;
      }
   }

   public final void MakeSticky(Component TheComponent,STICKY Horzizontal,
                                STICKY Vertical,int OffsetFromRight,
                                int OffsetFromBottom)
   {
      STSticky New = new STSticky(TheComponent,Horzizontal,Vertical,
                                  OffsetFromRight,OffsetFromBottom);

      // A listener is attached only for the first sticky component, and its kind depends on that
      // first component alone; components made sticky later are never checked.
      if ( TheStickyList == null )
      {
         if ( TheComponent instanceof STSettingsPanel )
         {
            this.addComponentListener(new STComponentAdapter((STSettingsPanel)TheComponent));
         }
         else
         {
            this.addComponentListener(new ComponentAdapter()
            {
               public void componentResized(ComponentEvent evt)
               {
                  try
                  {
                     Resized();
                  }
                  catch ( Exception e )
                  {
                     STReport.Error(e);
                  }
               }
            });
         }
         TheStickyList = new LinkedList();
      }
      TheStickyList.add(New);
   }

   protected Rectangle GetLastBounds()
   {
      return TheLastBounds;
   }

   //================================================================
   //    CONSTRUCTION METHODS
   //================================================================

   /**
    * Creates a new dialog for the given object.
    */
   public STBaseDialog(Frame parent, boolean modal, STBase New)
   {
      super(parent,modal);

      TheObject = New;
   }

   //================================================================
   //    ACCESSOR METHODS
   //================================================================

   public final STBase GetObject()
   {
      return TheObject;
   }

   public final void SetHelpURL(String New)
   {
      HelpURL = New;
   }

   public final void SetObject(STBase New)
   {
      TheObject = New;
   }

   public final void SetIncludeImportExportButtons(boolean NewIncludeImportExportButtons)
   {
      IncludeImportExportButtons = NewIncludeImportExportButtons;
   }

   public final void SetIncludeOKButton(boolean NewIncludeOKButton)
   {
      IncludeOKButton = NewIncludeOKButton;
   }

   public final void SetIncludeCancelButton(boolean NewIncludeCancelButton)
   {
      IncludeCancelButton = NewIncludeCancelButton;
   }

   public final void SetIncludeHelpButton(boolean NewIncludeHelpButton)
   {
      IncludeHelpButton = NewIncludeHelpButton;
   }

   public final boolean GetOKPressed()
   {
      return OKPressed;
   }

   //================================================================
   //    ACTION METHODS
   //================================================================

   /**
    * Called when the user clicks the OK button.
    */
   public void OKPressed() throws Exception
   {
      GetSettingsFromUI();
      setVisible(false);
   }

   /**
    * Called when the user cancels the dialog by activating the cancel
    * button.
    */
   public void CancelPressed() throws Exception
   {
      setVisible(false);
   }

   /**
    * Called when the visible Area-Of-Interest has changed for a content.
    *
    * @param TheContainer The item calling to paint.
    * @param TheView The view that is being painted.
    */
   public void AOIChanged(STItemContainer TheContainer,STView TheView) throws Exception
   {
   }


   /**
    * Called to paint the viewer.
    *
    * @param TheView The view that is being painted.
    */
   public void Paint(STView TheView) throws Exception
   {
   }

   //================================================================
   //    SETTING METHODS
   //================================================================

   public void SetSettingsToUI() throws Exception
   {
   }

   public void GetSettingsFromUI() throws Exception
   {
   }
}
