/*
 * Builds the main application frame. Across the top sit a horizontal tool panel, a context control
 * panel and an HTML status pane, and below them a split pane holds the project tree and a desktop
 * of internal view frames. The constructor wires the frame into STApp and then runs application
 * initialization, the agreement check, the launch windows and the saved bounds in separate try
 * blocks, so a failure in one is reported and the next still runs. It finishes by redirecting
 * standard output and marking the application initialized. Selection changes arrive in
 * SelectedChanged, which rebuilds the control panel; WindowVisiblilityChanged keeps a Windows menu
 * in step with shown windows, and resizing refits the split pane.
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
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintStream;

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

public class STBlueSprayView2 extends JFrame implements STAppView {

    /**
     * A menu entry that remembers the window it stands for, so WindowVisiblilityChanged can find
     * it again by identity.
     */
    private class WindowMenuItem extends JMenuItem {
        Container TheWindow = null;
    }

    private class WindowMenuActionListener implements ActionListener {

        Container TheContainer = null;

        public WindowMenuActionListener(Container New) {
            TheContainer = New;
        }

        @Override
        public void actionPerformed(ActionEvent evt) {
            // Top-level windows and internal frames each have their own toFront method; any other
            // container type is ignored.
            if (TheContainer instanceof Window) {
                Window TheWindow = (Window) TheContainer;
                TheWindow.toFront();
            } else if (TheContainer instanceof JInternalFrame) {
                JInternalFrame TheWindow = (JInternalFrame) TheContainer;
                TheWindow.toFront();
            }
        }

    }

    final static int PROJECT_TREE_WIDTH = 160;
    final static int WINDOW_PAD = 5;
    /**
     * WINDOW_PAD and WINDOW_TOP set the split pane's side margin and top offset in
     * formComponentResized. TOOL_PANEL_WIDTH is also subtracted there, and at 0 it leaves the
     * width unchanged.
     */
    final static int WINDOW_TOP = 50;

    final static int TOOL_PANEL_WIDTH = 0;

    private JMenu Menu_Windows = null;

    /**
     * Replaced each time UpdateSecondaryToolPanel runs for a tool that uses styles; GetStyle reads
     * from whichever panel was created last.
     */
    private STStyleToolPanel TheStyleToolPanel = null;

    private JPanel Tool_Panel = null;
    private JPanel Panel_Controls = null;
    private JSplitPane SplitPane = null;
    private JMenuBar MenuBar = null;

    private JPanel StatusPanel = null;
    private JTextPane StatusMessageLabel = null;
    private JDesktopPane Desktop_Views;
    private JScrollPane jScrollPane1;

    private STContentTree TreeProject = null;

    /**
     * Links the frame's window events to application actions: deactivation copies the clipboard,
     * iconifying and deiconifying hide and show the floating windows, and closing requests an
     * exit. Errors are reported rather than thrown.
     */
    private class MyWindowListener implements java.awt.event.WindowListener {

        @Override
        public void windowActivated(WindowEvent event) {
            int j = 12;
        }

        @Override
        public void windowDeactivated(WindowEvent event) {
            STApp.CopyClipbardToSystem();
        }

        @Override
        public void windowDeiconified(WindowEvent event) {
            try {
                STApp.ShowFloatingWindows();
            } catch (Exception e) {
                STReport.Error(e);
            }
        }

        @Override
        public void windowIconified(WindowEvent event) {
            try {
                STApp.HideFloatingWindows();
            } catch (Exception e) {
                STReport.Error(e);
            }
        }

        @Override
        public void windowOpened(WindowEvent event) {

        }

        @Override
        public void windowClosing(WindowEvent event) {
            try {
                STApp.GetApplication().RequestExit();
            } catch (Exception e) {
                STReport.Error(e);
            }
        }

        @Override
        public void windowClosed(WindowEvent event) {
            int j = 12;
        }

    }

    /**
     * Replaces standard output once the constructor ends. Each write is decoded and appended to
     * Text, and the whole accumulated text is put into the floating standard output window, which
     * is shown first.
     */
    private class MyPrintStream extends PrintStream {

        String Text = "";

        public MyPrintStream() {
            // System.out here is the stream in place before the redirect; writes that go through
            // the override below are not passed on to it.
            super(System.out);
        }

        @Override
        public void write(byte[] buf, int off, int len) {
            try {

                STApp.ShowFloatingWindow(STStdOutWindow.class);
                STStdOutWindow TheDialog = (STStdOutWindow) STApp.GetFloatingWindow(STStdOutWindow.class);

                // The bytes are turned into text with the platform default charset.
                String Temp = new String(buf, off, len);
                Text = Text + Temp;
                // The full history is set, not just the new piece, so the window shows everything
                // written since the redirect.
                TheDialog.SetText(Text);

                TheDialog.setVisible(true);

            } catch (Exception e) {
                STReport.Error(e);
            }
        }

        /**
         * Flushing does nothing here, because output has already reached the window inside write.
         */
        @Override
        public void flush() {
        }

    }

    @Override
    public void AddFrameToView(STView TheView) throws Exception {
        STJFrameView TheFrame = null;

        // Each call creates a new internal frame, and the view is attached to it only after it has
        // been placed.
        TheFrame = new STJFrameView();
        Desktop_Views.add(TheFrame);

        Rectangle DesktopBounds = Desktop_Views.getBounds();
        // The frame fills the desktop with a small inset: a 600 by 400 desktop gives a frame at
        // (4,4) sized 590 by 394.
        TheFrame.setBounds(4, 4, DesktopBounds.width - 10, DesktopBounds.height - 6);

        TheView.SetPanelView(TheFrame);
    }

    @Override
    public void SetMessage(String Text) {
        // The pane's content type is HTML, so Text may carry HTML markup, and each call replaces
        // the whole content.
        StatusMessageLabel.setText(Text);
    }

    /**
     * Clears the control panel, then fills it with a new style panel when the current tool uses
     * styles, or otherwise with the selected content's own components. TheSelectedContent must not
     * be null on the second path.
     */
    public final void UpdateSecondaryToolPanel(STContent TheSelectedContent) throws Exception {
        STTool TheTool = STApp.GetCurrentTool();

        Panel_Controls.removeAll();

        if (TheTool.GetUsesStyle()) {
            TheStyleToolPanel = new STStyleToolPanel(null);
            Panel_Controls.add(TheStyleToolPanel);
        } else {
            TheSelectedContent.AddComponentsForSelected(Panel_Controls);
        }

        Panel_Controls.validate();
        Panel_Controls.repaint();
    }

    @Override
    public STStyle GetStyle() {
        STStyle TheStyle = null;

        if (TheStyleToolPanel != null) {
            TheStyle = TheStyleToolPanel.GetStyle();
        }

        return TheStyle;
    }

    @Override
    public void SelectedChanged(STContent TheSelectedContent) throws Exception {
        // With no selection the control panel is simply emptied; otherwise the panel is rebuilt
        // and the tool panel is also told of the new selection.
        if (TheSelectedContent == null) {
            Panel_Controls.removeAll();
            
            Panel_Controls.invalidate();
            Panel_Controls.repaint();
        } else {
            UpdateSecondaryToolPanel(TheSelectedContent);
            
            // Tool_Panel is created as an STToolPanelHorizontal in the constructor, so this cast
            // holds.
            STToolPanelHorizontal Temp = (STToolPanelHorizontal) Tool_Panel;
            Temp.SelectedChanged(TheSelectedContent);
        }
    }

    public STBlueSprayView2() {
        class ATestWindowListener extends WindowAdapter {

            public void windowClosed(WindowEvent TheEvent) {
                try {
                    // Runs once the window is gone, after MyWindowListener's exit request on
                    // closing; if termination throws, the error is reported and the process exits.
                    STApp.Terminate();
                } catch (Exception e) {
                    STReport.Error(e);
                    System.exit(0);
                }
            }
        };

        addWindowListener(new ATestWindowListener());

        initComponents();

        setTitle("BlueSpray");

        STApp.SetMainWindow(this);

        try {
            MenuBar = new JMenuBar();
            setJMenuBar(MenuBar);

            MenuBar.add(new STMenu_File());
            MenuBar.add(new STMenu_Edit());
            MenuBar.add(new STMenu_Utilities());

            MenuBar.add(new STMenu_StreamFlow());

            Menu_Windows = new STMenu_Windows();
            MenuBar.add(Menu_Windows);

            MenuBar.add(new STMenu_Help());

            // STMenu_Dev is added only when STApp reports that the INVESTIGATION feature phase is
            // shown.
            if (STApp.ShowFeature(STBase.PHASE.INVESTIGATION)) {
                MenuBar.add(new STMenu_Dev());
            }

            Tool_Panel = new STToolPanelHorizontal();

            Tool_Panel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
            Tool_Panel.setName("Tool_Panel");
            // The top panels use null layouts and fixed bounds. The tool panel spans x 0 to 360,
            // the control panel 364 to 694 (width 300 + 30), and the status panel starts at 694;
            // each is 50 pixels high.
            Tool_Panel.setLayout(null);

            this.add(Tool_Panel);

            Tool_Panel.setBounds(0, 0, 360, 50);

            Panel_Controls = new javax.swing.JPanel();
            Panel_Controls.setBorder(javax.swing.BorderFactory.createEtchedBorder());
            Panel_Controls.setName("Panel_Controls");
            Panel_Controls.setLayout(null);

            this.add(Panel_Controls);
            Panel_Controls.setBounds(364, 0, 300 + 30, 50);

            StatusPanel = new JPanel();
            StatusPanel.setLayout(null);
            this.add(StatusPanel);

            StatusPanel.setBounds(694, 0, 500, 50);

            StatusMessageLabel = new JTextPane();
            StatusPanel.add(StatusMessageLabel);
            StatusMessageLabel.setBounds(0, 0, 500, 50);
            
            // The status pane is read-only HTML, and SetMessage replaces its whole content.
            StatusMessageLabel.setContentType("text/html");
            
            StatusMessageLabel.setEditable(false);

            StatusMessageLabel.setAutoscrolls(false);

            StyledDocument doc = StatusMessageLabel.getStyledDocument();
            Style fontSize = doc.addStyle("fontSize", null);
                
            javax.swing.text.StyleConstants.setFontSize(fontSize, 12);
                            
            SimpleAttributeSet TheAttributeSet = new SimpleAttributeSet();
            
            StyleConstants.setAlignment(TheAttributeSet, StyleConstants.ALIGN_LEFT);
    
            doc.setParagraphAttributes(0, doc.getLength(), TheAttributeSet, false);
            
            SplitPane = new JSplitPane();

            Desktop_Views = new JDesktopPane();

            SplitPane.setPreferredSize(new java.awt.Dimension(200, 326));

            SplitPane.setRightComponent(Desktop_Views);

            jScrollPane1 = new JScrollPane();

            TreeProject = new STContentTree();

            jScrollPane1.setViewportView(TreeProject);

            SplitPane.setLeftComponent(jScrollPane1);

            this.add(SplitPane);
            // This is only the initial placement; formComponentResized resets the split pane's
            // bounds whenever the frame is resized.
            SplitPane.setBounds(0, 50, 710, 400);

        } catch (Exception e) {
            STReport.Error(e);
        }

        try {
            // This is the second window listener; the local ATestWindowListener added at the top
            // of the constructor also receives the frame's events.
            addWindowListener(new MyWindowListener());

            STApp.SetAppView(this);

            STApp.Initialize(TreeProject, STApp.TYPE.APPLICATION);

            // Set after initialization, this puts the split between the project tree and the
            // desktop 300 pixels from the left.
            SplitPane.setDividerLocation(300);
        } catch (Exception e) {
            STReport.Error(e);
        }


      try {  
          // When the user has not yet agreed, the agreement dialog is shown and the preference is
          // checked again once setVisible returns. If it is still false, the process ends with
          // status 0.
          if ( !STApp.GetPreferences().GetAgreed() ) {    
              STAgreementDialog TheDialog = new STAgreementDialog(STApp.GetMainFrame());
              STApp.SetLocationRelativeToMainFrame(TheDialog);
              TheDialog.setVisible(true);
              if ( !STApp.GetPreferences().GetAgreed() )
                System.exit(0);
          }
      } catch (Exception e) {
            STReport.Error(e);
        }  
      
        
        try {
            // The launch windows are shown first, and then the frame takes the main window bounds
            // stored in the preferences.
            STApp.ShowLaunchWindows();
            
            STPreferences ThePreferences = STApp.GetPreferences();
            STBounds TheMainWindowBounds = ThePreferences.GetMainWindowBounds();
            
            Rectangle TheBounds = TheMainWindowBounds.GetRectangle();
            
            this.setBounds(TheBounds);
        } catch (Exception e) {
            STReport.Error(e);
        }

        // With the main window up, text the program prints goes to the standard output window.
        System.setOut(new MyPrintStream());

        // This is the last step, after output has been redirected, so the application counts as
        // initialized only once the frame is fully set up.
        STApp.SetInitialized();
    }

    /**
     * Returns the view of the desktop's selected internal frame, or null when none is selected.
     * Frames on the desktop are cast to STJFrameView, the type AddFrameToView creates.
     */
    public STView GetSelectedView() {
        STView TheView = null;

        STJFrameView TheSelectedFrame = (STJFrameView) Desktop_Views.getSelectedFrame();

        if (TheSelectedFrame != null) {
            TheView = TheSelectedFrame.GetView();
        }

        return TheView;
    }

    @Override
    public void WindowVisiblilityChanged(Container TheWindow, boolean Visible) {
        WindowMenuItem TheMenuItem = null;

        // Searches the Windows menu for the item bound to this exact container, comparing by
        // identity and skipping other item types.
        for (int i = 0; i < Menu_Windows.getItemCount() && TheMenuItem == null; i++) {
            JMenuItem Temp = Menu_Windows.getItem(i);

            if (Temp instanceof WindowMenuItem) {
                TheMenuItem = (WindowMenuItem) Temp;
                if (TheMenuItem.TheWindow != TheWindow) {
                    TheMenuItem = null;
                }
            }
        }

        // There are four cases. A found item for a hidden window is removed, and a missing item
        // for a shown window is added; the other two cases leave the menu unchanged, so repeated
        // calls do not duplicate entries.
        if (TheMenuItem != null) {
            if (Visible == false) {
                Menu_Windows.remove(TheMenuItem);
            }
        } else if (Visible == true) {
            TheMenuItem = new WindowMenuItem();

            TheMenuItem.TheWindow = TheWindow;

            // Titles are looked up with later checks overriding earlier ones: internal frames and
            // Swing dialogs first, then any AWT Frame or Dialog. Other containers keep "Untitled".
            String TheName = "Untitled";

            if (TheWindow instanceof JInternalFrame) {
                JInternalFrame TheFrame = (JInternalFrame) TheWindow;
                TheName = TheFrame.getTitle();
            } else if (TheWindow instanceof JDialog) {
                JDialog TheFrame = (JDialog) TheWindow;
                TheName = TheFrame.getTitle();
            }

            if (TheWindow instanceof Frame) {
                TheName = ((Frame) TheWindow).getTitle();
            }

            if (TheWindow instanceof java.awt.Dialog) {
                TheName = ((java.awt.Dialog) TheWindow).getTitle();
            }

            TheMenuItem.setText(TheName);

            TheMenuItem.addActionListener(new WindowMenuActionListener(TheWindow));

            Menu_Windows.add(TheMenuItem);
        }
    }

    @Override
    public void AddMenu(JMenu TheMenu) throws Exception {
        // Polls every 10 ms until the menu bar exists, so a menu added from another thread during
        // construction waits for it.
        while (this.GetMenuBar() == null) {
            Thread.sleep(10);
        }

        MenuBar.add(TheMenu);

        // revalidate and repaint make the new menu appear on a bar that is already showing.
        MenuBar.revalidate();
        MenuBar.repaint();
    }

    @Override
    public JMenuBar GetMenuBar() {
        return MenuBar;
    }

    private void initComponents() {

        // Closing does nothing by itself: MyWindowListener's windowClosing asks for an exit
        // request, which ends the program unless the user cancels its save prompt.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // Every resize refits the split pane through formComponentResized.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        // With a null layout, children keep the bounds set in the constructor, except the split
        // pane, which is resized below.
        getContentPane().setLayout(null);

        pack();
    }

    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        Rectangle TheRect = this.getBounds();

        // SplitPane is null while initComponents runs, before the constructor creates it, and a
        // zero height is skipped, so early resize events do nothing.
        if (TheRect != null) {
            if (SplitPane != null) {
                if (TheRect.getHeight() > 0) {
                    try {
                        // Fills the frame below the top panels. For a 1000 by 700 frame, the pane
                        // goes at (5,50) with width 1000 - 10 - 0 - 1 = 989 and height 700 - 50 -
                        // 5 - 44 = 601.
                        SplitPane.setBounds(STBlueSprayView2.WINDOW_PAD, STBlueSprayView2.WINDOW_TOP,
                                TheRect.width - STBlueSprayView2.WINDOW_PAD * 2 - STBlueSprayView2.TOOL_PANEL_WIDTH - 1,
                                TheRect.height - STBlueSprayView2.WINDOW_TOP - STBlueSprayView2.WINDOW_PAD - 44);
                    } catch (Exception e) {
                        int i = 12;
                    }

                    SplitPane.invalidate();
                    SplitPane.repaint();

                }

            }

        }

    }
}
