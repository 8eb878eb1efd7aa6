/*
 * Builds the application's main window, placing a tool bar, a secondary control panel, an HTML
 * status line and a split pane at fixed positions. The split pane holds the project tree and a
 * desktop of internal view frames. The constructor registers the frame with STApp as main window
 * and app view, then runs in a fixed order: menus and panels, STApp.Initialize with the tree, the
 * agreement check, launch windows and saved bounds, and finally SetInitialized. Selection changes
 * rebuild the secondary control panel from the current tool or the selected content. A Windows
 * menu tracks visible floating windows through WindowVisiblilityChanged, and frame events are
 * forwarded to STApp.
 */
package com.ZalviVik.BlueSpray;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STJFrameView;
import com.ZalviVik.App.STPreferences;
import com.ZalviVik.App.STStdOutWindow;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Symbol.STStyleToolPanel;
import com.ZalviVik.Tool.STTool;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintStream;

import javax.swing.BorderFactory;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class STBlueSprayView2 extends JFrame implements STAppView
{
  //  State Values
  static final int PROJECT_TREE_WIDTH = 160;
  /**
   * WINDOW_PAD, WINDOW_TOP and TOOL_PANEL_WIDTH feed formComponentResized; with TOOL_PANEL_WIDTH
   * at 0 the split pane starts WINDOW_PAD pixels from the left and WINDOW_TOP pixels down, just
   * under the 50-pixel row of top panels.
   */
  static final int WINDOW_PAD = 5;
  static final int WINDOW_TOP = 50;
  static final int TOOL_PANEL_WIDTH = 0;
  private JMenu Menu_Windows = null;
  /**
   * Set only when the current tool uses styles and not cleared otherwise, so GetStyle returns the
   * style of the last panel built, or null until one has been built.
   */
  private STStyleToolPanel TheStyleToolPanel = null;
  private JPanel Tool_Panel = null;
  private JPanel Panel_Controls = null;
  private JSplitPane SplitPane = null;
  private JMenuBar MenuBar = null;
  private JPanel StatusPanel = null;
  private JTextPane StatusMessageLabel = null;
  private JDesktopPane Desktop_Views = null;
  private JScrollPane jScrollPane1 = null;
  private STContentTree TreeProject = null;


  /**
   * Forwards frame events to STApp; because initComponents sets DO_NOTHING_ON_CLOSE, the close box
   * does nothing more than call RequestExit in windowClosing.
   */
  private class MyWindowListener implements WindowListener
  {
    @Override
    public void windowActivated( WindowEvent event )
    {
      int j = 12;
    } // windowActivated

    @Override
    public void windowDeactivated( WindowEvent event )
    {
      // Runs each time the main frame loses activation, for example when the user switches to
      // another program.
      STApp.CopyClipbardToSystem();
    } // windowDeactivated

    @Override
    public void windowDeiconified( WindowEvent event )
    {
      // Floating windows follow the main frame: hidden when it is minimized and shown again when
      // restored; errors are reported rather than thrown so event dispatch continues.
      try { STApp.ShowFloatingWindows(); } catch( Exception e ) { STReport.Error( e ); }
    } // windowDeiconified

    @Override
    public void windowIconified( WindowEvent event )
    {
      try { STApp.HideFloatingWindows(); } catch( Exception e ) { STReport.Error( e ); }
    } // windowIconified

    @Override
    public void windowOpened( WindowEvent event )
    {

    } // windowOpened

    /** Closing (before closework)
     */
    @Override
    public void windowClosing( WindowEvent event )
    {
      try { STApp.GetApplication().RequestExit(); } catch( Exception e ) { STReport.Error( e ); }
    } // windowClosing

    /** Closed (after work)
     */
    @Override
    public void windowClosed( WindowEvent event )
    {
      int j = 12;
    } // windowClosed

  } // MyWindowListener

  /** Print stream that shows all written text in the standard output window.
   */
  private class MyPrintStream extends PrintStream
  {
    /**
     * Holds every chunk written since construction; each write sets the whole accumulated text
     * into the window, not only the new part.
     */
    String Text = "";

    public MyPrintStream()
    {
      super( System.out );
    } // PrintStream Constructor

    @Override
    public void write( byte buf[], int off, int len )
    {
      try
      {
        // The window is shown and fetched by class on every write; if any step here throws, the
        // error is reported and the chunk is not added to Text.
        STApp.ShowFloatingWindow( STStdOutWindow.class );
        STStdOutWindow TheDialog = ( STStdOutWindow )STApp.GetFloatingWindow( STStdOutWindow.class );

        // Decodes the slice starting at off and running len bytes with the platform default
        // charset.
        String Temp = new String( buf, off, len );
        Text += Temp;
        TheDialog.SetText( Text );
        TheDialog.setVisible( true );
      }
      catch( Exception e )
      {
        STReport.Error( e );
      } // catch
    } // write

    /**
     * Nothing is buffered, since write already pushes each chunk to the window.
     */
    @Override
    public void flush()
    {
      //  No-op
    } // flush

  } // MyPrintStream


  @Override
  public void AddFrameToView( STView TheView )
    throws Exception
  {
    STJFrameView TheFrame = null;


    TheFrame = new STJFrameView();

    Desktop_Views.add( TheFrame );
    Rectangle DesktopBounds = Desktop_Views.getBounds();
    // Fills the desktop with small margins: an 800x600 desktop gives a frame at (4,4) sized
    // 790x594, leaving 6 pixels on the right and 2 below.
    TheFrame.setBounds( 4, 4, DesktopBounds.width-10, DesktopBounds.height-6 );

    // The frame is already on the desktop when the view receives it.
    TheView.SetPanelView( TheFrame );
  } // AddFrameToView


  /** Set the message in the status bar
   */
  @Override
  public void SetMessage( String Text )
  {
    // The pane uses the HTML content type, so Text may carry HTML markup.
    StatusMessageLabel.setText( Text );
  } // SetMessage


  /** Update the secondary tool panel for use of the newly selected content.
   */
  public final void UpdateSecondaryToolPanel( STContent TheSelectedContent )
    throws Exception
  {
    STTool TheTool= STApp.GetCurrentTool();

    // Old controls go first so the panel only holds controls for the current tool or selection.
    Panel_Controls.removeAll();

    if( TheTool.GetUsesStyle() )
    {
      TheStyleToolPanel = new STStyleToolPanel( null );
      Panel_Controls.add( TheStyleToolPanel );
    }
    else
    {
      // TheSelectedContent must be non-null here; SelectedChanged checks this before calling.
      TheSelectedContent.AddComponentsForSelected( Panel_Controls );
    } // else:not style tool panel but content tool panel

    // Needed after removeAll and add so the new components are laid out and drawn.
    Panel_Controls.validate();
    Panel_Controls.repaint();
  } // UpdateSecondaryToolPanel


  /** Get current Style
   */
  @Override
  public STStyle GetStyle()
  {
    STStyle TheStyle= null;


    if( TheStyleToolPanel != null )
    {
      TheStyle= TheStyleToolPanel.GetStyle();
    } // if

    return TheStyle;
  } // GetStyle


  /** Change the selection and update the GUI appropriately.
   */
  @Override
  public void SelectedChanged( STContent TheSelectedContent )
    throws Exception
  {
    if( TheSelectedContent == null )
    {
      // A null selection only empties the control panel; the horizontal tool panel is not told.
      Panel_Controls.removeAll();
      Panel_Controls.invalidate();
      Panel_Controls.repaint();
    }
    else
    {
      UpdateSecondaryToolPanel( TheSelectedContent );
      // The cast holds because the constructor assigns Tool_Panel an STToolPanelHorizontal.
      STToolPanelHorizontal Temp= ( STToolPanelHorizontal )Tool_Panel;
      Temp.SelectedChanged( TheSelectedContent );
    } // else:Selection is non-null
  } // SelectedChanged


  /** Creates new form BlueSprayView2.
   */
  public STBlueSprayView2()
  {

    // This listener exits once the window is gone, so MyWindowListener's RequestExit, added later,
    // runs on closing first.
    addWindowListener( new WindowAdapter()
    {

      // Close Main Frame
      @Override
      public void windowClosed( WindowEvent e )
      {
        System.exit( 0 );
      } // windowClosed

    } );

    // Sets the null layout and the resize listener before any panel exists.
    initComponents();

    setTitle( "BlueSpray" );

    STApp.SetMainWindow( this );

    try
    {
      //  JMenuBar
      MenuBar = new JMenuBar();
      setJMenuBar( MenuBar );


      //  JMenus
      MenuBar.add( new STMenu_File() );
      MenuBar.add( new STMenu_Edit() );
      MenuBar.add( new STMenu_Utilities() );
      MenuBar.add( new STMenu_StreamFlow() );
      Menu_Windows = new STMenu_Windows();
      MenuBar.add( Menu_Windows );
      MenuBar.add( new STMenu_Help() );

      // The Development menu is added only when STApp reports the investigation-phase feature.
      if( STApp.ShowFeature( STBase.PHASE.INVESTIGATION ) )
      {
        MenuBar.add( new STMenu_Dev() );
      } // if

      //  Tool Panel
      Tool_Panel = new STToolPanelHorizontal();
      Tool_Panel.setBorder(BorderFactory.createEtchedBorder());
      Tool_Panel.setName("Tool_Panel");
      // With a null layout every panel needs explicit bounds: tool panel x 0 to 360, controls 364
      // to 694, status 694 to 1194, all 50 pixels high, and the split pane from y 50.
      Tool_Panel.setLayout(null);
      add(Tool_Panel);
      Tool_Panel.setBounds(0, 0, 360, 50);

      //  Control Panel
      Panel_Controls = new JPanel();
      Panel_Controls.setBorder(BorderFactory.createEtchedBorder());
      Panel_Controls.setName("Panel_Controls");
      Panel_Controls.setLayout(null);
      add(Panel_Controls);
      Panel_Controls.setBounds(364, 0, 330, 50);

      //  Status Panel
      StatusPanel = new JPanel();
      StatusPanel.setLayout(null);
      add(StatusPanel);
      StatusPanel.setBounds(694, 0, 500, 50);

      //  Status Message Label
      StatusMessageLabel = new JTextPane();
      StatusPanel.add(StatusMessageLabel);
      StatusMessageLabel.setBounds(0, 0, 500, 50);
      StatusMessageLabel.setContentType( "text/html" );
      StatusMessageLabel.setEditable(false);
      StatusMessageLabel.setAutoscrolls(false);

      //  Font size and text alignment
      StyledDocument doc= StatusMessageLabel.getStyledDocument();
      Style fontSize = doc.addStyle("fontSize", null);
      StyleConstants.setFontSize(fontSize, 12);

      SimpleAttributeSet TheAttributeSet= new SimpleAttributeSet();
      StyleConstants.setAlignment( TheAttributeSet, StyleConstants.ALIGN_LEFT );
      // Left alignment is applied to the paragraphs present now; the named 12-point style is only
      // registered in the document, not applied.
      doc.setParagraphAttributes( 0, doc.getLength(), TheAttributeSet, false );

      //  JSplitPane
      SplitPane = new JSplitPane();
        Desktop_Views = new JDesktopPane();
        SplitPane.setPreferredSize(new Dimension(200, 326));
        SplitPane.setRightComponent(Desktop_Views);

        jScrollPane1 = new JScrollPane();
        TreeProject = new STContentTree();
        jScrollPane1.setViewportView(TreeProject);
        SplitPane.setLeftComponent(jScrollPane1);
      add( SplitPane );
      // These bounds hold only until the next resize, when formComponentResized refits the pane to
      // the frame.
      SplitPane.setBounds(0, 50, 710, 400);
    }
    catch( Exception e )
    {
      STReport.Error( e );
    }

    // Each setup stage has its own try block, so a failure is reported through STReport and the
    // later stages still run.
    try
    {
        
      addWindowListener( new MyWindowListener() );

      STApp.SetAppView( this );
      STApp.Initialize( STBlueSprayView2.this.TreeProject, STApp.TYPE.APPLICATION );
      // The divider is placed after Initialize, 300 pixels from the left.
      SplitPane.setDividerLocation(300);
    }
    catch( Exception e )
    {
      STReport.Error( e );
    }

    try
    {
      // The flag is read again after the dialog is shown; if it is still false the process exits
      // before the launch windows appear.
      if( !STApp.GetPreferences().GetAgreed() )
      {
        STAgreementDialog TheDialog = new STAgreementDialog( STApp.GetMainFrame() );

        STApp.SetLocationRelativeToMainFrame( TheDialog );
        TheDialog.setVisible( true );

        if( !STApp.GetPreferences().GetAgreed() )
        {
          System.exit( 0 );
        } // if
      } // if
    }
    catch( Exception e )
    {
      STReport.Error( e );
    } // catch


    try
    {
      //  Windows
      STApp.ShowLaunchWindows();
       
      //  Desired Bounds
      STPreferences ThePreferences= STApp.GetPreferences();
      STBounds TheMainWindowBounds= ThePreferences.GetMainWindowBounds();
      Rectangle TheBounds = TheMainWindowBounds.GetRectangle();
        
      // Restores the saved main-window bounds; a size change fires componentResized, which fits
      // SplitPane to the new frame.
      setBounds( TheBounds );
    }
    catch( Exception e )
    {
      STReport.Error( e );
    }
      

    // Reached after every stage above, including stages that failed and were only reported.
    STApp.SetInitialized();
  } // STBlueSprayView2 Constructor


  /**
   * @return the SelectedView
   */
  public STView GetSelectedView()
  {
    STView TheView = null;

    // Returns null when no internal frame is selected; the cast expects desktop frames to be
    // STJFrameView, which AddFrameToView creates.
    STJFrameView TheSelectedFrame = ( STJFrameView )Desktop_Views.getSelectedFrame();

    if( TheSelectedFrame != null )
    {
      TheView = TheSelectedFrame.GetView();
    } // if

    return TheView;
  } // GetSelectedView

  private class WindowMenuItem extends JMenuItem
  {
    /**
     * The window this item raises; WindowVisiblilityChanged compares it by reference to find an
     * existing item.
     */
    Container TheWindow= null;
  } // WindowMenuItem

  private class WindowMenuActionListener implements ActionListener
  {
    Container TheContainer= null;


    public WindowMenuActionListener( Container New )
    {
      TheContainer= New;
    } // Constructor
    @Override
    public void actionPerformed( ActionEvent evt )
    {
      // Other container types are ignored, so their menu items do nothing when chosen.
      if( TheContainer instanceof Window )
      {
        Window TheWindow= ( Window )TheContainer;

        TheWindow.toFront();
      }
      else if( TheContainer instanceof JInternalFrame )
      {
        JInternalFrame TheWindow= ( JInternalFrame )TheContainer;

        TheWindow.toFront();
      } // else:JInternalFrame
    } // ActionPerformed

  } // WindowMenuActionListener


  /** React to STFloatingWindow requesting this. For example, when a control window shows or hides.
   *  @param  TheWindow The window that changed.
   *  @param  Visible   Whether TheWindow is  visible or not.
   */
  @Override
  public void WindowVisiblilityChanged( Container TheWindow, boolean Visible )
  {
    WindowMenuItem TheMenuItem= null;

    //  Check to see if menu exists
    for( int i= 0; i < Menu_Windows.getItemCount() && TheMenuItem == null; i++ )
    {
      JMenuItem Temp= Menu_Windows.getItem( i );

      if( Temp instanceof WindowMenuItem )
      {
        TheMenuItem= ( WindowMenuItem )Temp;

        if( TheMenuItem.TheWindow != TheWindow )
        {
          TheMenuItem= null;
        }
      } // if:Actually a WindowMenuItem
    } // for:Each item

    // Four cases: listed and now hidden removes the item, listed and visible does nothing,
    // unlisted and visible adds one, unlisted and hidden does nothing, so a window is listed at
    // most once.
    if( TheMenuItem != null )
    {
      if( !Visible )
      {
        //  Remove it
        Menu_Windows.remove( TheMenuItem );
      }
    }
    else if( Visible )
    {
      //  Create it
      TheMenuItem= new WindowMenuItem();
      TheMenuItem.TheWindow= TheWindow;

      String TheName= "Untitled";

      if( TheWindow instanceof JInternalFrame )
      {
        JInternalFrame TheFrame= ( JInternalFrame )TheWindow;
        TheName= TheFrame.getTitle();
      }
      else if( TheWindow instanceof JDialog )
      {
        JDialog TheFrame= ( JDialog )TheWindow;
        TheName= TheFrame.getTitle();
      } // else:JDialog

      // The Frame and Dialog checks run after the Swing checks and win when both match; a JDialog
      // is a Dialog, so both give its title, and other containers keep "Untitled".
      if( TheWindow instanceof Frame )
      {
        TheName= (( Frame )TheWindow).getTitle();
      } // if:Frame

      if( TheWindow instanceof Dialog )
      {
        TheName= (( Dialog )TheWindow).getTitle();
      } // if:Dialog

      TheMenuItem.setText( TheName );
      TheMenuItem.addActionListener( new WindowMenuActionListener( TheWindow ) );
      Menu_Windows.add( TheMenuItem );
    } // if:This menu item is not already in Windows menu
  } // WindowVisiblilityChanged


  /** Add a menu.<br>
   *  Waits for the menu bar to exist.
   *  @param  TheMenu  New JMenu to add.
   */
  @Override
  public void AddMenu( JMenu TheMenu )
    throws Exception
  {
    // Blocks the calling thread, polling every 10 ms, until the constructor has assigned MenuBar.
    while( GetMenuBar() == null )
    {
      Thread.sleep( 10 );
    } // while:MenuBar is null

    MenuBar.add( TheMenu );
    // Makes the bar lay out and draw the newly added menu.
    MenuBar.revalidate();
    MenuBar.repaint();
  } // AddMenu


  /** Get the main menu bar for the application.
   */
  @Override
  public JMenuBar GetMenuBar()
  {
    return MenuBar;
  } // GetMenuBar


  /** This method is called from within the constructor to initialize the form.
   */
  private void initComponents()
  {
    //GEN-BEGIN:initComponents
    setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
    // Resizes go to formComponentResized, which fits SplitPane to the frame.
    addComponentListener( new ComponentAdapter()
    {

      @Override
      public void componentResized( ComponentEvent evt )
      {
        formComponentResized( evt );
      }

    } );

    getContentPane().setLayout( null );

    // pack runs before SplitPane exists; the null check in formComponentResized covers resize
    // events arriving at that stage.
    pack();
  }
  //GEN-END:initComponents


  //GEN-FIRST:event_formComponentResized
  private void formComponentResized( ComponentEvent evt )
  {
    //GEN-HEADEREND:event_formComponentResized

    Rectangle TheRect = this.getBounds();

    // Also skips a frame with zero height.
    if( TheRect != null && SplitPane != null
        && TheRect.getHeight() > 0 )
    {
      try
      {
        // Example: a 1000x800 frame gives x 5, y 50, width 1000-10-0-1 = 989 and height
        // 800-50-5-44 = 701.
        SplitPane.setBounds(
                  TOOL_PANEL_WIDTH + STBlueSprayView2.WINDOW_PAD,
                  STBlueSprayView2.WINDOW_TOP,
                  ( int )( TheRect.width - STBlueSprayView2.WINDOW_PAD*2 - TOOL_PANEL_WIDTH - 1 ),
                  ( int )( TheRect.height - STBlueSprayView2.WINDOW_TOP - STBlueSprayView2.WINDOW_PAD - 44 ) );
      }
      catch( Exception e )
      {
        int i= 12;
      }

      SplitPane.invalidate();
      SplitPane.repaint();
    } // if:valid rect
  } //GEN-LAST:event_formComponentResized

}
