/*
 * Edits, runs and debugs a script held by the STRhinoScript object returned by GetObject(),
 * showing its output and variables. Each button goes through Execute, which locks the script
 * object, stores the command, copies the editor text in when starting a run, and sets which
 * buttons are enabled. ScriptCompleted and SetLineNumber are public so the running script can move
 * the current-line marker and change button state. paint draws line numbers, breakpoint circles
 * and a current-line arrow beside the editor, working out every position from the scroll offset
 * and a fixed 18-pixel line height. Right-clicks and '.' keys in the editor open help pages or
 * menus built by reflection.
 */
package com.ZalviVik.Script;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STFactory;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.Caret;

public class STRhinoPanel extends STProcessPanel
{
   /**
    * Menu item listener that appends a fixed string to the end of the editor text, not at the
    * caret. For example, picking a class name from the right-click menu adds that name after
    * whatever is already typed.
    */
   private class Listener_Popup implements ActionListener
   {  private String TheFunction = "";

      public Listener_Popup(String Function)
      {  TheFunction = Function;
      }

      @Override
      public void actionPerformed(ActionEvent evt)
      {  try
         {  Content.setText(Content.getText() + TheFunction);
         }
         catch(Exception e)
         {  STReport.Error(e);
         }
      }
   }

   //------------------------------------------
   // State
   //------------------------------------------
   private static final int LEFT_PAD = 20;
   /**
    * Margin used by Resized for button spacing and by paint for the arrow's vertical start.
    */
   private static final int PAD = 10;
   /**
    * Assumed pixel height of one editor line. Every mapping between scroll offset, mouse position
    * and line number divides by this value, so it must match the editor font's line height or the
    * numbers, breakpoints and arrow drift away from the text.
    */
   private static final int LINE_HEIGHT = 18;
   /**
    * Read only in paint, where -1 hides the current-line arrow; Setup resets it to 0.
    */
   private int StartOfLine = 0;
   /**
    * 1-based line at which the script is stopped. Setup, ScriptCompleted and the STOP path set it
    * to 0.
    */
   private int LineNumber = 0;
   /**
    * Set by Setup and checked by both Setup and SetSettingsToUI, so the stream redirection and the
    * listener registration each happen once per panel.
    */
   private boolean Initialized = false;
   /**
    * Lazily filled cache of class names that carry the STScriptingClass annotation. It stays null
    * until the first right-click menu needs it and is never rebuilt after that.
    */
   private String[] PublicStaticClasses = null;

   //------------------------------------------
   // UI parts, etc
   //------------------------------------------
   private JButton Clear;
   /**
    * Script editor whose text is copied into the script object on each fresh run and in
    * GetSettingsFromUI.
    */
   private JTextArea Content;
   private JButton Debug;
   private JButton Go;
   /**
    * Receives everything written through FilteredStream. Only the Clear button empties it.
    */
   private JTextArea Output;
   private JButton Pause;
   private JScrollPane ScrollPane_Content;
   private JScrollPane ScrollPane_Output;
   private JSplitPane SplitPane;
   private JButton StepInto;
   private JButton StepOut;
   private JButton StepOver;
   private JButton Stop;
   private JTabbedPane TabPane;
   /**
    * Holds "name=value" strings that paint rebuilds while the script is paused.
    */
   private JList Variables;
   private JScrollPane jScrollPane2;
   // End of variables declaration

   //---------------------------------------
   // FilteredStream
   //---------------------------------------
   class FilteredStream extends OutputStream
   {
      /**
       * Every write brings the Output tab to the front, even when the user is looking at the
       * Variables tab.
       */
      private void AppendOutput(String Text)
      {  Output.append(Text);
         TabPane.setSelectedComponent(ScrollPane_Output);
      }

      /**
       * Appends the decimal text of the int value, so a call with 65 adds the characters "65".
       */
      @Override
      public void write(int TheByte) throws IOException
      {  AppendOutput(Integer.toString(TheByte));
      }

      @Override
      public void write(byte[] b) throws IOException
      {  AppendOutput(new String(b));
      }

      /**
       * Decodes the bytes with the platform default charset.
       */
      @Override
      public void write(byte[] b, int off, int len) throws IOException
      {  String TheString = new String(b, off, len);
         // Each call adds CRLF after its chunk, so separate flushes of the PrintWriter appear on
         // separate lines.
         TheString += "\r\n";
         AppendOutput(TheString);
      }
   }

   //------------------------------------------
   // MyContentPaneListener
   //------------------------------------------
   class MyContentPaneListener implements AdjustmentListener
   {
      /**
       * Repaints the whole panel when the editor scrolls so the gutter numbers, breakpoints and
       * arrow follow the text.
       */
      @Override
      public void adjustmentValueChanged(AdjustmentEvent evt)
      {  repaint();
      }
   }

   //------------------------------------------
   // Private Methods
   //------------------------------------------
   private void SetupPublicStaticClasses() throws Exception
   {  if (PublicStaticClasses == null)
      {  String[] TheClassNames = STFactory.GetClasses();
         // Sized for the worst case where every class matches; NumClasses counts the slots
         // actually used.
         String[] Temp = new String[TheClassNames.length];
         int NumClasses = 0;
         for (int i=0;i < TheClassNames.length;i++)
         {  String TheClassName = TheClassNames[i];
            // Class.forName loads and initializes each listed class. A ClassNotFoundException
            // leaves the method, and the right-click handler reports it.
            Class TheClass = Class.forName(TheClassName);
            if (TheClass == STFileManager.class)
            {  int Dummy = 12;
            }
            //--------------------------------------------------
            // Does the class have the STScriptingClass annotation?
            //--------------------------------------------------
            boolean IsScriptingClass = false;
            // getDeclaredAnnotations sees only annotations placed directly on this class and kept
            // at runtime, not ones inherited from a superclass.
            Annotation[] TheAnnotations = TheClass.getDeclaredAnnotations();
            for (int j=0;j < TheAnnotations.length && !IsScriptingClass;j++)
            {  Annotation TheAnnotation = TheAnnotations[j];
               if (TheAnnotation instanceof STScriptingClass)
                  IsScriptingClass = true;
            }
            // Keeps the name from STFactory in its original order.
            if (IsScriptingClass)
               Temp[NumClasses++] = TheClassNames[i];
         }
         //--------------------------------------------------
         // Grab NumClasses worth
         //--------------------------------------------------
         PublicStaticClasses = new String[NumClasses];
         // Copies the filled prefix into an array of the exact size, so the menu shows no null
         // entries.
         for (int i=0;i < NumClasses;i++)
            PublicStaticClasses[i] = Temp[i];
      }
   }

   /**
    * Worked cases. Idle gives Go, Debug and Step enabled, with Pause and Stop disabled. A GO run
    * that is executing and not paused leaves only Stop enabled. A debug run that is executing adds
    * Pause. A paused run enables Go, Debug and Step again, with Stop enabled and Pause disabled.
    */
   private void UpdateEnabled(boolean Debugging, boolean Executing, boolean Paused)
   {
      if (Executing && !Paused)
      {  Go.setEnabled(false);
         Debug.setEnabled(false);
         StepOver.setEnabled(false);
         StepInto.setEnabled(false);
         StepOut.setEnabled(false);
      }
      else
      {  Go.setEnabled(true);
         Debug.setEnabled(true);
         StepOver.setEnabled(true);
         StepInto.setEnabled(true);
         StepOut.setEnabled(true);
         Pause.setEnabled(false);
      }
      // Pause is available only while a debug run is actively executing, never during a plain GO
      // run.
      if (Debugging && Executing && !Paused)
      {  Pause.setEnabled(true);
      }
      else
      {  Pause.setEnabled(false);
      }
      if (Executing)
         Stop.setEnabled(true);
      else
         Stop.setEnabled(false);
   }

   /**
    * Reads the live flags from the script object instead of taking them as arguments.
    */
   private void UpdateEnabled()
   {  STRhinoScript TheProcess = (STRhinoScript)GetObject();
      UpdateEnabled(TheProcess.GetDebugging(), TheProcess.GetExecuting(), TheProcess.GetPaused());
   }

   /**
    * Runs once per panel. It sends STReport output to the Output tab and hands the script the same
    * stream, then resets the line marker.
    */
   private void Setup()
   {
      if (!Initialized)
      {  STRhinoScript TheProcess = (STRhinoScript)GetObject();
         FilteredStream TheStream = new FilteredStream();
         // The PrintWriter buffers its output, so text reaches Output when it is flushed and not
         // one character at a time.
         PrintWriter ThePrintWriter = new PrintWriter(TheStream);
         // Until the window closes, STReport output also goes to the Output tab through
         // FilteredStream.
         STReport.SetWriter(ThePrintWriter);

         // Gives the script object the same FilteredStream that feeds the Output tab.
         TheProcess.Setup(TheStream);

         StartOfLine = 0;
         LineNumber = 0;
         Initialized = true;
         UpdateEnabled();
         repaint();
      }
   }

   /**
    * Single entry point for every toolbar command. It holds the script object's lock, the same one
    * paint takes, so a command change never interleaves with reading breakpoints or variables.
    */
   private void Execute(STRhinoScript.COMMAND Command)
   {
      try
      {  STRhinoScript TheProcess = (STRhinoScript)GetObject();
         synchronized(TheProcess)
         {  Setup();
            // The command is stored for every command, including PAUSE, which has no case below,
            // so for PAUSE this call is the only effect.
            TheProcess.SetNextCommand(Command);
            switch (Command)
            {
               // Starting and resuming share these cases. When nothing is running, the editor text
               // is copied in and a run begins. GO shows the non-debug button state and all other
               // commands show the debug state. When paused, the monitor is notified so the script
               // continues under the command stored above.
               case GO:
               case STEP_INTO:
               case STEP_OVER:
               case STEP_OUT:
               case DEBUG:
               {  if (!TheProcess.GetExecuting())
                  {  String Text = Content.getText();
                     TheProcess.SetText(Text);
                     TheProcess.SetDialog(this);
                     if (Command == STRhinoScript.COMMAND.GO)
                        UpdateEnabled(false,true,false);
                     else
                        UpdateEnabled(true,true,false);
                     TheProcess.Run();
                  }
                  else
                  {  if (TheProcess.GetPaused())
                     {  Object TheMonitor = TheProcess.GetMonitor();
                        // notify requires owning the monitor, which is why it sits inside this
                        // synchronized block.
                        synchronized(TheMonitor)
                        {  if (TheMonitor != null)
                              TheMonitor.notify();
                        }
                        // Refreshes the buttons from the script's flags after resuming.
                        UpdateEnabled();
                     }
                  }
               }
               break;


               // Stops the script and clears the marker. SetLineNumber is called with all flags
               // false, so the idle button state is the one that remains.
               case STOP:
               {  TheProcess.Stop();
                  UpdateEnabled();
                  SetLineNumber(false,false,false,0);
                  repaint();
               }
               break;
            }
         }
      }
      catch(Exception e)
      {  STReport.Error(e);
      }
   }

   /**
    * Clears the current-line marker and applies the button state passed in by the caller.
    */
   public void ScriptCompleted(boolean Debugging, boolean Executing, boolean Paused)
   {  LineNumber = 0;
      UpdateEnabled(Debugging, Executing, Paused);
      repaint();
   }

   public void SetLineNumber(boolean Debugging, boolean Executing, boolean Paused, int Number)
   {  LineNumber = Number;
      int LineOffset = ScrollPane_Content.getVerticalScrollBar().getValue();
      Rectangle TheScrollPaneBounds = ScrollPane_Content.getBounds();
      int Height = (int)TheScrollPaneBounds.getHeight();
      int NumLines = Height / LINE_HEIGHT;
      int FirstLineNumber = LineOffset/LINE_HEIGHT + 1;
      int LastLineNumber = FirstLineNumber + NumLines - 1;
      if (LineNumber < FirstLineNumber)
      {  int NewLineOffset = (LineNumber-1)*LINE_HEIGHT;
         ScrollPane_Content.getVerticalScrollBar().setValue(NewLineOffset);
      }
      else if (LineNumber > LastLineNumber)
      {  int NewLineOffset = (LineNumber-NumLines)*LINE_HEIGHT;
         ScrollPane_Content.getVerticalScrollBar().setValue(NewLineOffset);
      }
      UpdateEnabled(Debugging, Executing, Paused);
      repaint();
   }

   //------------------------------------------
   // paint
   //------------------------------------------
   @Override
   public void paint(Graphics TheGraphics)
   {  super.paint(TheGraphics);
      //---------------------------------------
      // Cast the graphics context
      //---------------------------------------
      Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;
      //---------------------------------------
      // Turn on anti-aliasing
      //---------------------------------------
      TheGraphics2D.setRenderingHint(
         RenderingHints.KEY_ANTIALIASING,
         RenderingHints.VALUE_ANTIALIAS_ON);
      //---------------------------------------
      // Determine the scroll offset
      //---------------------------------------
      int ScrollPosition = ScrollPane_Content.getVerticalScrollBar().getValue();
      // The scroll value is the number of pixels of editor text hidden above the viewport.
      int LineOffset = ScrollPosition;
      Rectangle TheContentBounds = Content.getBounds();
      Rectangle TheScrollPaneBounds = ScrollPane_Content.getBounds();
      //---------------------------------------
      // Total height
      //---------------------------------------
      int Height = (int)TheScrollPaneBounds.getHeight();
      // Count of whole lines that fit in the viewport height.
      int NumLines = Height / LINE_HEIGHT;
      //---------------------------------------
      // Set the color of black
      //---------------------------------------
      TheGraphics.setColor(Color.BLACK);
      //---------------------------------------
      // Draw the line numbers
      //---------------------------------------
      int FirstNumber = LineOffset/LINE_HEIGHT + 1;
      // Pixels of the top line already scrolled out. For example, offset 40 gives first number 3
      // and a 4-pixel shift.
      int PixelOffset = LineOffset % LINE_HEIGHT;
      // Draws NumLines+1 numbers so a partly visible bottom line also gets one. Baselines start at
      // y 46 in panel coordinates, at x 5, left of the split pane that Resized places at x 40.
      for (int i=0;i<=NumLines;i++)
      {  TheGraphics.drawString(Integer.toString(i + FirstNumber),5,42+4+i*LINE_HEIGHT - PixelOffset);
      }
      //------------------------------------------------
      // Synchronize with the process for safety
      //------------------------------------------------
      STRhinoScript TheProcess = (STRhinoScript)GetObject();
      // Uses the same lock as Execute, so breakpoints and variables are read while no command is
      // being changed.
      synchronized(TheProcess)
      {  //------------------------------------------------
         // Grab the list of break points
         //------------------------------------------------
         LinkedList BreakPoints = TheProcess.GetBreakPoints();
         // A null list means there are no breakpoints to draw.
         if (BreakPoints != null)
         {  //-----------------------------------------
            // Iterate through the break points
            //-----------------------------------------
            Iterator TheIterator = BreakPoints.iterator();
            while (TheIterator.hasNext())
            {  //--------------------------------------
               // Grab the break point
               //--------------------------------------
               STRhinoScript.BreakPoint TheBreakPoint = (STRhinoScript.BreakPoint)TheIterator.next();
               // This local holds the breakpoint's line; the field of the same name is used again
               // after this block.
               int LineNumber = TheBreakPoint.LineNumber;
               // Skips breakpoints outside the visible range, including the extra partly visible
               // line.
               if (LineNumber >= FirstNumber && LineNumber <= FirstNumber+NumLines)
               {  //----------------------------------
                  // Compute the position to paint at
                  //----------------------------------
                  int X1 = LEFT_PAD;
                  // Top of the 12-pixel circle. A breakpoint on the first visible line with no
                  // pixel shift gets Y1 = 18+18 = 36.
                  int Y1 = LINE_HEIGHT + (LineNumber - FirstNumber + 1)*LINE_HEIGHT - PixelOffset;
                  //----------------------------------
                  // Paint a circle with black outline
                  //----------------------------------
                  TheGraphics.setColor(Color.RED);
                  TheGraphics.fillOval(X1,Y1,12,12);
                  TheGraphics.setColor(Color.BLACK);
                  TheGraphics.drawOval(X1,Y1,12,12);
               }
            }
         }
         //------------------------------------------------
         // If we are paused for a debugging command...
         //------------------------------------------------
         if (TheProcess.GetExecuting() && TheProcess.GetPaused())
         {  //---------------------------------------------
            // Get the names of all the variables
            //---------------------------------------------
            String[] VariableNames = TheProcess.GetVariableNames();
            String[] VariableValues = TheProcess.GetVariableValues();
            // When names are null, the previous list stays as it was.
            if (VariableNames != null)
            {  //------------------------------------------
               // Allocate space for the data
               //------------------------------------------
               String[] ListData = new String[VariableNames.length];
               //------------------------------------------
               // Clear out the old variable names
               //------------------------------------------
               Variables.removeAll();
               //------------------------------------------
               // Add each name
               //------------------------------------------
               for (int i=0;i < VariableNames.length;i++)
               {  String Text = VariableNames[i];
                  // Values are paired with names by index, so the two arrays must be in the same
                  // order; with no values, only names are shown.
                  if (VariableValues != null)
                     Text += "=" + VariableValues[i];
                  ListData[i] = Text;
               }
               //------------------------------------------
               // Set the list data
               //------------------------------------------
               Variables.setListData(ListData);
            }
         }
      }
      //---------------------------------------
      // If we have a line number...
      //---------------------------------------
      if (LineNumber >= FirstNumber-1 && LineNumber <= FirstNumber+NumLines)
      {  //------------------------------------
         // Compute the position to paint at
         //------------------------------------
         int X = LEFT_PAD + 10;
         int Y = PAD+32 + (LineNumber-1)*LINE_HEIGHT - LineOffset;
         //------------------------------------
         // Paint the current line indicator
         //------------------------------------
         if (StartOfLine != -1)
         {  int[] Xs = new int[]{X,X-10,X-10};
            // The triangle points right, with its tip at (X,Y) and a 14-pixel base 10 pixels to
            // its left.
            int[] Ys = new int[]{Y,Y+7,Y-7};
            TheGraphics.setColor(Color.GREEN);
            TheGraphics.fillPolygon(Xs,Ys,3);
            TheGraphics.setColor(Color.BLACK);
            TheGraphics.drawPolygon(Xs,Ys,3);
         }
      }

   }

   /**
    * Walks left from CaretPosition over ASCII letters, digits and underscore, and returns where
    * that identifier starts. For "x = Foo.bar" with caret 7, the result is 4. If the character
    * before the caret is not one of these, the caret position itself comes back. Non-ASCII letters
    * end the identifier.
    */
   private static int FindStart(String Text, int CaretPosition)
   {  int CurrentPosition = CaretPosition;
      boolean ValidPosition = true;
      while (CurrentPosition > 0 && ValidPosition)
      {  char TheChar = Text.charAt(CurrentPosition-1);
         ValidPosition = false;
         if (TheChar >= '0' && TheChar <= '9')
            ValidPosition = true;
         else if (TheChar >= 'A' && TheChar <= 'Z')
            ValidPosition = true;
         else if (TheChar >= 'a' && TheChar <= 'z')
            ValidPosition = true;
         else if (TheChar == '_')
            ValidPosition = true;
         if (ValidPosition)
            CurrentPosition--;
      }
      return CurrentPosition;
   }

   //------------------------------------------
   // Overrides
   //------------------------------------------
   @Override
   public void SetSettingsToUI() throws Exception
   {
      // The base class runs first, then this panel sets itself up.
      super.SetSettingsToUI();
      GetParentSettingsDialog().SetOKRunsProcess(false);
      STRhinoScript TheProcess = (STRhinoScript)GetObject();
      // Setup sets Initialized, but this block has already been entered, so every listener below
      // is added exactly once.
      if (!Initialized)
      {  Setup();
         UpdateEnabled();
         AdjustmentListener listener = new MyContentPaneListener();
         JScrollBar TheVerticalBar = ScrollPane_Content.getVerticalScrollBar();
         // Scrolling the editor repaints the gutter through MyContentPaneListener.
         TheVerticalBar.addAdjustmentListener(listener);
         //------------------------------------------------
         // Add a listener
         //------------------------------------------------
         this.addMouseListener(new MouseAdapter()
         {  @Override
            public void mousePressed(MouseEvent evt)
            {  if (evt.getX() < LEFT_PAD + 40)
               {  int ScrollPosition = ScrollPane_Content.getVerticalScrollBar().getValue();
                  int ContentY = evt.getY() - 35 + ScrollPosition;
                  int LineClicked = ContentY / LINE_HEIGHT + 1;
                  if (LineClicked >= 0)
                  {  STRhinoScript TheScript = (STRhinoScript)GetObject();
                     // Adds a breakpoint on that line if it has none, otherwise removes it; paint
                     // then redraws the circles.
                     TheScript.ToggleBreakPoint(LineClicked);
                     repaint();
                  }
               }
            }

            @Override
            public void mouseReleased(MouseEvent evt)
            {
            }
         });

         Content.addMouseListener(new MouseAdapter()
         {  @Override
            public void mousePressed(MouseEvent evt)
            {  if (evt.getButton() == MouseEvent.BUTTON3)
               {  try
                  {  int Position = Content.getCaretPosition();
                     // Reaches the outer panel's editor field through the qualified this.
                     String Text = com.ZalviVik.Script.STRhinoPanel.this.Content.getText();
                     // Start of the identifier that ends at the caret.
                     int StartIndex = FindStart(Text,Position);
                     // This looks for the first '.' at or after the caret. The name then runs from
                     // the identifier start to that dot, so right-clicking inside "Name.method"
                     // selects "Name".
                     // The dot counts only when it directly ends that identifier and the identifier
                     // names a known class.
                     int EndIndex = Text.indexOf(".",Position);
                     // The dot is dropped when some other character lies between the identifier
                     // and it, or when the word is not a class known to STFactory.
                     if (EndIndex != -1 && (FindStart(Text,EndIndex) != StartIndex || STFactory.GetClass(Text.substring(StartIndex,EndIndex)) == null))
                        EndIndex = -1;
                     // A known class name before a dot opens its help page; otherwise a
                     // right-click with no identifier before the caret shows the class menu.
                     if (EndIndex != -1)
                     {  String VariableName = Text.substring(StartIndex,EndIndex);
                        Class<?> TheClass = STFactory.GetClass(VariableName);
                        // The help path mirrors the package. A class com.a.Foo picked by the word
                        // Foo gives "ScriptingReference/com/a/Foo.html", because each loop pass
                        // strips one package segment.
                        String TheName = TheClass.getName();
                        String URL = "ScriptingReference/";
                        while ((EndIndex = TheName.indexOf(".")) != -1)
                        {  String Temp = TheName.substring(0,EndIndex);
                           URL += Temp + "/";
                           TheName = TheName.substring(EndIndex+1);
                        }
                        URL += VariableName + ".html";
                        // Opens the help page at the path built above.
                        STApp.DisplayHelp(URL);
                     }
                     else if (StartIndex == Position)
                     {  JPopupMenu ThePopupMenu = new JPopupMenu();
                        // Fills the class cache on first use; any class-loading failure is
                        // reported by the catch below.
                        SetupPublicStaticClasses();
                        for (int i=0;i < PublicStaticClasses.length;i++)
                        {  STSystemUtil.AddMenuItem(ThePopupMenu,"",PublicStaticClasses[i],new Listener_Popup(PublicStaticClasses[i]));
                        }
                        Caret TheCaret = Content.getCaret();
                        // The magic caret position can be null, so the click point is used
                        // instead.
                        Point TheLocation = TheCaret.getMagicCaretPosition();
                        if (TheLocation == null)
                           TheLocation = evt.getPoint();
                        // Shows the menu 10 pixels below the chosen point so it does not cover the
                        // text there.
                        ThePopupMenu.show(Content, (int)TheLocation.getX(), (int)TheLocation.getY() + 10);
                     }
                  }
                  catch(Exception e)
                  {  STReport.Error(e);
                  }
               }
            }
         });

         Content.addKeyListener(new KeyAdapter()
         {  @Override
            public void keyPressed(KeyEvent TheEvent)
            {  try
               {  if (TheEvent.getKeyChar() == '.')
                  {  String Text = Content.getText();
                     // keyPressed arrives before the '.' is inserted, so the caret still sits just
                     // after the identifier.
                     int CaretPosition = Content.getCaretPosition();
                     int CurrentPosition = FindStart(Text,CaretPosition);
                     // Goes on only when at least one identifier character precedes the caret.
                     if (CurrentPosition < CaretPosition)
                     {  String VariableName = Text.substring(CurrentPosition,CaretPosition);
                        // Words that STFactory does not know as a class produce no menu.
                        Class<?> TheClass = STFactory.GetClass(VariableName);
                        if (TheClass != null)
                        {  JPopupMenu ThePopupMenu = new JPopupMenu();
                           if (ThePopupMenu != null)
                           {  Method[] TheMethods = TheClass.getMethods();
                              for (int i=0;i < TheMethods.length;i++)
                              {  Method TheMethod = TheMethods[i];
                                 // The generic string includes the modifiers, which is what the "
                                 // static " test below searches.
                                 String GenericString = TheMethod.toGenericString();
                                 String MethodName = TheMethod.getName();
                                 Annotation[] annotations = TheMethod.getDeclaredAnnotations();
                                 //----------------------------------------------------------------------------------------
                                 // Grab the return type name
                                 //----------------------------------------------------------------------------------------
                                 String TheReturnTypeName = "";
                                 Class<?> TheReturnClass = TheMethod.getReturnType();
                                 if (TheReturnClass != null)
                                    TheReturnTypeName = TheReturnClass.getSimpleName();
                                 // Void methods get no "returns" suffix.
                                 if (TheReturnTypeName.equals("void"))
                                    TheReturnTypeName = "";
                                 // Only static methods are offered, and of those only ones with
                                 // the STScriptingFunction annotation.
                                 if (GenericString.indexOf(" static ") != -1)
                                 {  String Parameters = "";
                                    String ReturnName = "";
                                    boolean HaveAnnotation = false;
                                    for(Annotation annotation : annotations)
                                    {  if (annotation instanceof STScriptingFunction)
                                       {  HaveAnnotation = true;
                                          STScriptingFunction myAnnotation = (STScriptingFunction)annotation;
                                          // Parameter and return labels come from the annotation,
                                          // not from reflection.
                                          Parameters = myAnnotation.Parameters();
                                          ReturnName = myAnnotation.ReturnName();
                                       }
                                    }
                                    if (HaveAnnotation)
                                    {  String ItemText = MethodName + "(" + Parameters + ");";
                                       if (!TheReturnTypeName.equals(""))
                                          ItemText += " // returns " + TheReturnTypeName + " " + ReturnName;
                                       STSystemUtil.AddMenuItem(ThePopupMenu,"",ItemText,new Listener_Popup(ItemText));
                                    }
                                 }
                              }
                              PointerInfo TheInfo = MouseInfo.getPointerInfo();
                              Point TheLocation = TheInfo.getLocation();
                              Caret TheCaret = Content.getCaret();
                              // Prefers the magic caret position and falls back to the caret's
                              // rectangle from modelToView.
                              TheLocation = TheCaret.getMagicCaretPosition();
                              if (TheLocation == null)
                                 TheLocation = Content.modelToView(CaretPosition).getLocation();
                              ThePopupMenu.show(Content, (int)TheLocation.getX(), (int)TheLocation.getY() + 10);
                              Content.setTabSize(10);
                           }
                        }
                     }
                  }
               }
               catch(Exception e)
               {  if (e instanceof java.lang.NumberFormatException)
                     STReport.Error("Sorry, the pen size must be an integer",e);
                  else
                     STReport.Error(e);
               }
            }
         });

         // Once the window closes (Cancel hides it, OK and its close box dispose it), reports show
         // their dialog again.
         GetParentSettingsDialog().addHierarchyListener(new HierarchyListener()
         {  @Override
            public void hierarchyChanged(HierarchyEvent evt)
            {  if ((evt.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && !evt.getComponent().isShowing())
                  STReport.SetWriter(null);
            }
         });
      }
      // Each call replaces the editor contents with the script's stored text, after the one-time
      // setup above.
      Content.setText(TheProcess.GetText());
   }

   @Override
   public void GetSettingsFromUI() throws Exception
   {
      super.GetSettingsFromUI();
      STRhinoScript TheProcess = (STRhinoScript)GetObject();
      // Copies the editor text back into the script object after the base class has saved its
      // settings.
      TheProcess.SetText(Content.getText());
   }

   //------------------------------------------
   // Run
   //------------------------------------------
   @Override
   public void Run() throws Exception
   {
      // Registers the script in the project's first STScripts container, inserting it at the front
      // with true as the second argument. It does nothing when there is no container or when the
      // script is already listed.
      STRhinoScript TheScript = (STRhinoScript)GetObject();
      STProject TheProject = STApp.GetProject();
      STScripts TheScripts = (STScripts)TheProject.GetFirstContent(STScripts.class, false);
      if (TheScripts != null)
      {  int Index = TheScripts.GetContentIndex(TheScript);
         if (Index == -1)
            TheScripts.InsertContentAtStart(TheScript,true);
      }
   }

   @Override
   public void Resized()
   {
      // The tab pane keeps its current height, and the editor gets the rest of the split pane.
      Rectangle TabPane_Bounds = TabPane.getBounds();
      int TabPane_Height = (int)TabPane_Bounds.getHeight();
      Rectangle TheNewBounds = this.getBounds();
      Rectangle ButtonBounds = Go.getBounds();
      // Example: a 700-pixel panel with 40-pixel buttons gives 700-40-20-40 = 600 for the split
      // pane width.
      int Width = TheNewBounds.width - (int)ButtonBounds.getWidth()-2*PAD - 40;
      // The split pane height is the panel height less 120 pixels.
      int Height = TheNewBounds.height - 60 - 60;
      int DividerSize = SplitPane.getDividerSize();
      // Divider position that leaves the tab pane its old height, with 1 pixel of slack.
      int NewDividerLocation = Height-TabPane_Height-DividerSize-1;
      SplitPane.setBounds(40,30,Width,Height);
      ScrollPane_Content.setBounds(20,10,Width,NewDividerLocation);
      SplitPane.setDividerLocation(NewDividerLocation);
      //----------------------------------------------------------------------
      // Buttons
      //----------------------------------------------------------------------
      int X = LEFT_PAD + Width + 2*PAD + 6;
      // Buttons stack at 35-pixel steps from y 10. With the 600 width above they sit at x
      // 20+600+20+6 = 646.
      Go.setBounds(X,10,(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      Debug.setBounds(X,45,(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      StepOver.setBounds(X,80,(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      StepInto.setBounds(X,115,(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      StepOut.setBounds(X,150,(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      Pause.setBounds(X,185,(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      Stop.setBounds(X,220,(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      ButtonBounds = Clear.getBounds();
      // Clear is aligned with the bottom of the split pane area rather than stacked with the
      // others.
      Clear.setBounds(X,Height-(int)ButtonBounds.getHeight(),(int)ButtonBounds.getWidth(),(int)ButtonBounds.getHeight());
      // Invalidate, validate and repaint apply the new bounds and redraw the gutter.
      invalidate();
      validate();
      repaint();
   }

   //------------------------------------------
   // Constructors
   //------------------------------------------
   public STRhinoPanel()
   {  initComponents();
   }

   /** This method is called from within the constructor to
    * initialize the form.
    * WARNING: Do NOT modify this code. The content of this method is
    * always regenerated by the Form Editor.
    */
   @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        Go = new JButton();
        SplitPane = new JSplitPane();
        ScrollPane_Content = new JScrollPane();
        Content = new JTextArea();
        TabPane = new JTabbedPane();
        ScrollPane_Output = new JScrollPane();
        Output = new JTextArea();
        jScrollPane2 = new JScrollPane();
        Variables = new JList<String>();
        Clear = new JButton();
        Pause = new JButton();
        StepOut = new JButton();
        StepInto = new JButton();
        StepOver = new JButton();
        Stop = new JButton();
        Debug = new JButton();

        Go.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/Icon_Run.png"))); // NOI18N
        Go.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GoActionPerformed(evt);
            }
        });
        add(Go);
        Go.setBounds(570, 30, 40, 30);

        // This starting divider position and the fixed bounds below are replaced on the first call
        // to Resized.
        SplitPane.setDividerLocation(500);
        SplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

        Content.setColumns(20);
        Content.setRows(5);
        ScrollPane_Content.setViewportView(Content);

        SplitPane.setTopComponent(ScrollPane_Content);

        Output.setColumns(20);
        Output.setRows(5);
        ScrollPane_Output.setViewportView(Output);

        // Output is the first tab; FilteredStream selects it by component, not by index.
        TabPane.addTab("Output", ScrollPane_Output);

        jScrollPane2.setViewportView(Variables);

        TabPane.addTab("Variables", jScrollPane2);

        // In a vertical split, the right component is the lower pane, so the tabs sit below the
        // editor.
        SplitPane.setRightComponent(TabPane);

        add(SplitPane);
        SplitPane.setBounds(40, 30, 520, 600);

        Clear.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/Clear.png"))); // NOI18N
        Clear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ClearActionPerformed(evt);
            }
        });
        add(Clear);
        Clear.setBounds(570, 310, 40, 30);

        Pause.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/Pause.png"))); // NOI18N
        Pause.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PauseActionPerformed(evt);
            }
        });
        add(Pause);
        Pause.setBounds(570, 110, 40, 30);

        StepOut.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/StepOut.png"))); // NOI18N
        StepOut.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StepOutActionPerformed(evt);
            }
        });
        add(StepOut);
        StepOut.setBounds(570, 270, 40, 30);

        StepInto.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/StepInto.png"))); // NOI18N
        StepInto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StepIntoActionPerformed(evt);
            }
        });
        add(StepInto);
        StepInto.setBounds(570, 230, 40, 30);

        StepOver.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/StepOver.png"))); // NOI18N
        StepOver.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StepOverActionPerformed(evt);
            }
        });
        add(StepOver);
        StepOver.setBounds(570, 190, 40, 30);

        Stop.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/Stop.png"))); // NOI18N
        Stop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                StopActionPerformed(evt);
            }
        });
        add(Stop);
        Stop.setBounds(570, 150, 40, 30);

        Debug.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/Debug.png"))); // NOI18N
        Debug.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                DebugActionPerformed(evt);
            }
        });
        add(Debug);
        Debug.setBounds(570, 70, 40, 30);
    }//GEN-END:initComponents

   private void GoActionPerformed(ActionEvent evt)//GEN-FIRST:event_GoActionPerformed
   {//GEN-HEADEREND:event_GoActionPerformed
      Execute(STRhinoScript.COMMAND.GO);
   }//GEN-LAST:event_GoActionPerformed

   private void ClearActionPerformed(ActionEvent evt)//GEN-FIRST:event_ClearActionPerformed
   {//GEN-HEADEREND:event_ClearActionPerformed
      // Empties only the Output pane; the script and its breakpoints are left as they are.
      Output.setText("");
   }//GEN-LAST:event_ClearActionPerformed

   private void PauseActionPerformed(ActionEvent evt)//GEN-FIRST:event_PauseActionPerformed
   {//GEN-HEADEREND:event_PauseActionPerformed
      // PAUSE has no case in Execute, so its only effect is the stored command.
      Execute(STRhinoScript.COMMAND.PAUSE);
   }//GEN-LAST:event_PauseActionPerformed

   private void StepOutActionPerformed(ActionEvent evt)//GEN-FIRST:event_StepOutActionPerformed
   {//GEN-HEADEREND:event_StepOutActionPerformed
      Execute(STRhinoScript.COMMAND.STEP_OUT);
   }//GEN-LAST:event_StepOutActionPerformed

   private void StepIntoActionPerformed(ActionEvent evt)//GEN-FIRST:event_StepIntoActionPerformed
   {//GEN-HEADEREND:event_StepIntoActionPerformed
      Execute(STRhinoScript.COMMAND.STEP_INTO);
   }//GEN-LAST:event_StepIntoActionPerformed

   private void StepOverActionPerformed(ActionEvent evt)//GEN-FIRST:event_StepOverActionPerformed
   {//GEN-HEADEREND:event_StepOverActionPerformed
      Execute(STRhinoScript.COMMAND.STEP_OVER);
   }//GEN-LAST:event_StepOverActionPerformed

   private void StopActionPerformed(ActionEvent evt)//GEN-FIRST:event_StopActionPerformed
   {//GEN-HEADEREND:event_StopActionPerformed
      // STOP is the one command that stops the script and clears the line marker.
      Execute(STRhinoScript.COMMAND.STOP);
   }//GEN-LAST:event_StopActionPerformed

   private void DebugActionPerformed(ActionEvent evt)//GEN-FIRST:event_DebugActionPerformed
   {//GEN-HEADEREND:event_DebugActionPerformed
      Execute(STRhinoScript.COMMAND.DEBUG);
   }//GEN-LAST:event_DebugActionPerformed

}
