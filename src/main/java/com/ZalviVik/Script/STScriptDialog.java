package com.ZalviVik.Script;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

//
//  A dialog used for running scripts.
//

public class STScriptDialog extends STSettingsDialog 
{
    //
    //  Private constants
    //
    private static final int BUTTON_WIDTH = 120;                /* The width of the buttons at the right */
    private static final int LEFT_PAD = 20;                 /* The padding on the left of the tab panel */
    private static final int PAD = 10;                  /* The standard padding size */
    private static final int LINE_HEIGHT = 18;                  /* The line number height, pixels */

    
    //
    //  The data
    //
    private int StartOfLine = 0;                        /* Index into the content text of where next line starts */
    private int LineNumber = 0;                         /* The line number of the next line to execute */
    private boolean Initialized = false;                /* true if setup */
    
    
    
    //
    //  FilteredStream
    //
    //  A utility class used to pull Strings from the output streams during printlns.
    //
    class FilteredStream extends OutputStream 
    {
        //
        //  Methods
        //

        //
        //  Write
        //
        //  Writes a single byte, as its decimal value.
        //
        @Override
        public void write(int b) throws IOException 
        {
            // A single byte is appended as its decimal number, not as a character, e.g. byte 65
            // appears as "65".
            Output.append(Integer.toString(b));
        }

        
        //
        //  Write
        //
        //  Writes a string.
        //
        //  Parameters:
        //      bytes               The byte array
        //
        @Override
        public void write(byte[] bytes) throws IOException 
        {
            // Bytes are decoded with the platform default charset.
            String text = new String(bytes);
            Output.append(text);
        }

        
        //
        //  Write
        //
        //  Writes a string, sub range
        //
        //  Parameters:
        //      bytes               The byte array
        //      off                 The offset within bytes array
        //      len                 Length of bytes
        //
        @Override
        public void write(byte[] bytes, int off, int len) throws IOException 
        {
            String text = new String(bytes, off, len);
            Output.append(text);
        }
    }


    
    //
    //  MyContentPaneListener
    //
    //  This is a listener attached to the content pane.   It listens for user
    //  scrolling, when it does it redraws the content pane.
    //
    //  The redraw is so the green arrow stays put.
    //
    class MyContentPaneListener implements AdjustmentListener 
    {
        //
        //  AdjustmentListener requirement
        //

        //
        //  AdjustmentValueChanged callback
        //
        //  The callback.  Called every time content pane is scrolled.
        //
        //  Parameters:
        //      evt             The event
        //
        @Override
        public void adjustmentValueChanged(AdjustmentEvent evt) 
        {
            // Repainting on every scroll keeps the line numbers and the arrow aligned with the
            // scrolled text.
            repaint();
        }
    }
    
    
    //
    //  Private Methods
    //
    
    //
    //  Setup
    //
    //  Initializes the script engine and the stepping state, once.
    //
    //  Notes
    //      This method is called from the constructor and when the user presses
    //      run or the Step button (does nothing once Initialized is true). 
    //
    private void Setup()
    {
        //  see if done
        if (!Initialized)
        {
            //  let's go
            STScript TheProcess = (STScript)GetObject();
            
            //  hokey way to get text written to Output
            FilteredStream TempString = new FilteredStream();
            // Everything printed through this writer, by scripts and by STReport, is appended to
            // the Output text area.
            PrintWriter TheWriter = new PrintWriter(TempString);              
            // Reports are redirected into the dialog until Terminate resets the writer to null.
            STReport.SetWriter(TheWriter);  

            //  setup the engine
            TheProcess.Setup(TheWriter);
            
            //  prepare for step and run
            StartOfLine = 0;
            LineNumber = 0;
            // Once initialized, later Run or Step presses reuse the same engine, so variables
            // persist between steps until the dialog is reopened.
            Initialized = true;
            Step.setEnabled(true);
            
            repaint();
        }
    }
    
    //
    //  ToStart
    //
    //  Called when the user clicks ToStart
    //
    private void ToStart()
    {
        StartOfLine = 0;
        LineNumber = 0;
        Step.setEnabled(true);
        
        repaint();
    }
    
    //
    //  Step
    //
    //  Run a single line of text
    //
    //  Notes
    //      If no text to run, does nothing.
    //
    private void Step() throws Exception
    {
        //  let me show you the scripts
        STScript TheProcess = (STScript)GetObject();
        
        //  if more lines left to run, run them
        if (StartOfLine != -1)
        {
            //  query the window for how much to do
            String Text = Content.getText();

            //  get next line (strip newline from end of line)
            int Index = Text.indexOf('\n', StartOfLine);
            // Lines are split on newline only; a carriage return before it stays part of the line
            // passed to the engine.
            if (Index != -1)
            {
                String Line = Text.substring(StartOfLine, Index);
                
                //  run the line (and let exceptions go to the caller)
                TheProcess.RunLine(Line);

                //  point to next line
                StartOfLine = Index + 1;
                // LineNumber sets the arrow position in paint, one LINE_HEIGHT per line.
                ++LineNumber;
            }
            else
            {
                //  the last line (no newline)
                String Line = Text.substring(StartOfLine);

                //  run the line (and let exceptions go to the caller)
                TheProcess.RunLine(Line);

                //  rewind
                StartOfLine = 0;
                LineNumber = 0;
                
                //  if that was the last line, disable the step button
                if (StartOfLine == -1)
                {
                    Step.setEnabled(false);
                }
            }
        
            //  draw it
            repaint();
        }
    }

    //
    //  Terminate
    //
    //  Terminates the run
    //
    private void Terminate() throws Exception
    {
        //  set the terminate flag and bail
        STReport.SetWriter(null);
        // -1 marks the run as finished: Step does nothing and paint draws no line numbers or arrow
        // until ToStart resets it.
        StartOfLine = -1;
    }
    
    //
    //  RunScript
    //
    //  Runs the current script from the dialog
    //
    private void RunScript() throws Exception
    {
        STScript TheProcess = (STScript)GetObject();
        
        try
        {
            //  setup script
            Setup();
            
            //  query the window for how much to do
            String Text = Content.getText();

            //  run the script 
            TheProcess.RunScript(Text);
        }
        finally
        {
            //  and shut it off
            Terminate();
        }
    }
    
    //
    //  dispose
    //
    //  Stops reports going to the dialog once it is closed
    //
    @Override
    public void dispose()
    {
        STReport.SetWriter(null);
        super.dispose();
    }
    
    //
    //  paint
    //
    //  Over-ridden so that line numbers and a green arrow next to the current
    //  line can be drawn
    //
    @Override
    public void paint(Graphics TheGraphics)
    {
        //  let dialog draw itself 
        super.paint(TheGraphics);
                
        //  the current line
        if (StartOfLine != -1)
        {
            Graphics2D TheGraphics2D = (Graphics2D)TheGraphics;
            TheGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  
                                           RenderingHints.VALUE_ANTIALIAS_ON); 
            
            //  how far scrolled
            int ScrollPosition = ScrollPane_Content.getVerticalScrollBar().getValue();
            // Scroll offset in pixels, used so numbers and arrow move with the text.
            int LineOffset = ScrollPosition;
                                                 
            //  find the spot for the line number
            int X = LEFT_PAD - 1;
            // 27 + 19 are fixed pixel offsets placing the arrow on the first text line; each line
            // moves it down LINE_HEIGHT, e.g. line 3 unscrolled is at 46 + 54 = 100.
            int Y = 27 + 19 + LINE_HEIGHT*LineNumber - LineOffset;
            
            //  space available
            Rectangle TheBounds = Content.getBounds();            
            Rectangle TheScrollPaneBounds = ScrollPane_Content.getBounds();
            
            //  draw the line numbers
            int Height = (int)TheScrollPaneBounds.getHeight();
            int NumLines = Height/LINE_HEIGHT;
            TheGraphics.setColor(Color.BLACK);
            
            // The first visible line number and the sub-line pixel shift come from the scroll
            // offset, e.g. 40 pixels scrolled gives first number 2 shifted up 4 pixels.
            int FirstNumber = LineOffset/LINE_HEIGHT;
            int PixelOffset = LineOffset%LINE_HEIGHT;
            for (int i = 0; i < NumLines; ++i)
            {
                TheGraphics.drawString(Integer.toString(i + FirstNumber), 
                                       5, 50 + i*LINE_HEIGHT - PixelOffset);
            }
            
            //  draw the arrow
            int Xs[] = {X, X - 10, X - 10};
            int Ys[] = {Y, Y + 7, Y - 7};
            TheGraphics.setColor(Color.GREEN);
            TheGraphics.fillPolygon(Xs, Ys, 3);
            TheGraphics.setColor(Color.BLACK);
            TheGraphics.drawPolygon(Xs, Ys, 3);
        }
    }

    
    //
    //  GetSetSettings callbacks.
    //

    //
    //  SetSettingsToUI
    //
    //  Sets the object's settings to the UI
    //
    @Override
    public void SetSettingsToUI() throws Exception 
    {
        super.SetSettingsToUI();
        
        STScript TheProcess = (STScript)GetObject();

        //  set the content
        Content.setText(TheProcess.GetText());
    }
    
    
    //
    //  GetSettingsFromUI
    //
    //  Fills the object from the UI.
    //
    //  Notes
    //      Copies the script text back to the object.
    //
    @Override
    public void GetSettingsFromUI() throws Exception 
    {
        super.GetSettingsFromUI();
        
        STScript TheProcess = (STScript)GetObject();
        TheProcess.SetText(Content.getText());
    }
    
    //
    //  Run method
    //

    //
    //  Run
    //
    //  Adds the script to the project's scripts if it is not there yet.
    //
    @Override
    public void Run() throws Exception 
    {
        //  like per normal, get the script and add it
        STScript TheScript = (STScript)GetObject();

        //  get where to put it - first scripts folder found in the project
        STProject TheProject = STApp.GetProject();
        // TheProject is assumed non-null here, unlike in STScript.Setup.
        STScripts TheScripts = (STScripts)TheProject.GetFirstContent(STScripts.class, false);
        if (TheScripts != null)
        {
            //  if not in place, add it
            int Index = TheScripts.GetContentIndex(TheScript);
            // Inserting only when absent keeps the script from being listed twice after repeated
            // runs.
            if (Index == -1)
            {
                TheScripts.InsertContentAtStart(TheScript, true);
            }
        }
    }

    //
    //  Resized
    //
    //  Called when the dialog is resized
    //
    @Override
    public void Resized() throws Exception 
    {
        //  around some weirdness.  when the dividersize is set from ui, this
        //  is called and the bottompane maxes out.  ensure it is the right size
        //  during resize
        Rectangle ScrollPane_Output_Bounds = ScrollPane_Output.getBounds();
        int ScrollPane_Output_Height = (int)ScrollPane_Output_Bounds.getHeight();
        
        //  let the base dialog arrange itself
        super.Resized();
        int NewDividerLocation;
        int Width;
        int Height;

        Rectangle TheNewBounds = this.getBounds();
        Width = TheNewBounds.width - BUTTON_WIDTH;
        // 10 and 90 leave room at the bottom of the dialog for the base dialog's buttons.
        Height = TheNewBounds.height - 10 - 90;

        //  calculate a new divider location, to maintain the size of the bottom pane
        NewDividerLocation = Height - ScrollPane_Output_Height - SplitPane.getDividerSize() - 1;
                        
        SplitPane.setBounds(LEFT_PAD, PAD, Width, Height);               
        ScrollPane_Content.setBounds(LEFT_PAD, PAD, Width, NewDividerLocation);
        ScrollPane_Output.setBounds(LEFT_PAD, PAD + NewDividerLocation, Width, ScrollPane_Output_Height);        
        SplitPane.setDividerLocation(NewDividerLocation);
        
        //  adjust the button locations
        Rectangle ButtonBounds = Run.getBounds();
        Run.setBounds(LEFT_PAD + Width + PAD, PAD, 
                      (int)ButtonBounds.getWidth(), (int)ButtonBounds.getHeight());
        
        // The size of the Clear button is used for ToStart, Step and Clear.
        ButtonBounds = Clear.getBounds();
        ToStart.setBounds(LEFT_PAD + Width + PAD, 50 + PAD, 
                      (int)ButtonBounds.getWidth(), (int)ButtonBounds.getHeight());
        Step.setBounds(LEFT_PAD + Width + PAD, 80 + PAD, 
                      (int)ButtonBounds.getWidth(), (int)ButtonBounds.getHeight());
        // Clear is aligned with the bottom of the output pane.
        Clear.setBounds(LEFT_PAD + Width + PAD, 
                        NewDividerLocation + ScrollPane_Output_Height - (int)ButtonBounds.getHeight() + PAD,
                        (int)ButtonBounds.getWidth(), (int)ButtonBounds.getHeight());
        
        //  force refresh
        invalidate();
        repaint();
    }
       
    //
    //  Constructors
    //
    
    //
    //  Constructor
    //
    //  Creates the dialog.
    //
    //  Parameters:
    //      parent              The dialog's parent frame
    //      modal               true if the dialog is modal
    //      TheObject           The script shown in the dialog
    //
	public STScriptDialog(java.awt.Frame parent, boolean modal, STBase TheObject) 
    {
        super(parent, modal, TheObject, null, false);
        
        //  get the UI going
        initComponents();
        
        UpdateBounds();
        
        AddOKCancelButtons(true, true, true);
        AddExportImportButtons();
        // OK does not run the script; the Run button does.
        SetOKRunsProcess(false);
        
        //  set up the engine and give good values to content members
        Setup();
 

        //  Listen for changes of the content scroll pane, so that line number 
        //  can follow the screen
        AdjustmentListener listener = new MyContentPaneListener();
        JScrollBar TheVerticalBar = ScrollPane_Content.getVerticalScrollBar();
        TheVerticalBar.addAdjustmentListener(listener);              
    }
    


    //
    //  Managed calls
    //

    //
    //  initComponents
    //
    //  Creates and lays out the UI elements
    //
	@SuppressWarnings("unchecked")
    private void initComponents() {

        Run = new javax.swing.JButton();
        SplitPane = new javax.swing.JSplitPane();
        ScrollPane_Output = new javax.swing.JScrollPane();
        Output = new javax.swing.JTextArea();
        ScrollPane_Content = new javax.swing.JScrollPane();
        Content = new javax.swing.JTextArea();
        Clear = new javax.swing.JButton();
        ToStart = new javax.swing.JButton();
        Step = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(null);

        Run.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/Script/resources/Icon_Run.png"))); // NOI18N
        Run.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                RunActionPerformed(evt);
            }
        });
        getContentPane().add(Run);
        Run.setBounds(580, 10, 80, 30);

        SplitPane.setDividerLocation(500);
        SplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        Output.setColumns(20);
        Output.setRows(5);
        ScrollPane_Output.setViewportView(Output);

        SplitPane.setBottomComponent(ScrollPane_Output);

        Content.setColumns(20);
        Content.setRows(5);
        ScrollPane_Content.setViewportView(Content);

        SplitPane.setTopComponent(ScrollPane_Content);

        getContentPane().add(SplitPane);
        SplitPane.setBounds(10, 10, 560, 620);

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/ZalviVik/Script/Bundle"); // NOI18N
        Clear.setText(bundle.getString("STScriptDialog.Clear.text")); // NOI18N
        Clear.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ClearActionPerformed(evt);
            }
        });
        getContentPane().add(Clear);
        Clear.setBounds(580, 130, 80, 30);

        ToStart.setText(bundle.getString("STScriptDialog.ToStart.text")); // NOI18N
        ToStart.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ToStartActionPerformed(evt);
            }
        });
        getContentPane().add(ToStart);
        ToStart.setBounds(580, 90, 80, 30);

        Step.setText(bundle.getString("STScriptDialog.Step.text")); // NOI18N
        Step.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                StepActionPerformed(evt);
            }
        });
        getContentPane().add(Step);
        Step.setBounds(580, 50, 80, 30);

        pack();
    }

    //
    //  Event callbacks
    //

    //
    //  Run_Selected
    //
    //  Handler for Run selected
    //
    //  Notes
    //      Event handler
    //
	private void RunActionPerformed(java.awt.event.ActionEvent evt) {
        try
        {
            //  setup and run
            RunScript();
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
	}

    //
    //  Clear_Selected
    //
    //  Handler for Output cleared 
    //
    //  Notes
    //      Event handler
    //
	private void ClearActionPerformed(java.awt.event.ActionEvent evt) {                                      
		Output.setText("");
	}                                     

    //
    //  ToStart_Selected
    //
    //  Handler for ToStart selected
    //
    //  Notes
    //      Event handler
    //
	private void ToStartActionPerformed(java.awt.event.ActionEvent evt) {                                        
		ToStart();
	}                                       

    //
    //  Step_Selected
    //
    //  Handler for Step selected
    //
	private void StepActionPerformed(java.awt.event.ActionEvent evt) {                                     
        try
        {
            //  setup
            Setup();
    
            //  single step
            Step();
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
	}                                    
    
    //
    //  Attributes
    //
    private JButton Clear;
	private JTextArea Content;
	private JTextArea Output;
	private JButton Run;
	private JScrollPane ScrollPane_Content;
	private JScrollPane ScrollPane_Output;
	private JSplitPane SplitPane;
    private JButton Step;
    private JButton ToStart;
}
