/*
 * Builds a drawing applet. init runs its setup on the event dispatch thread: it reads an optional
 * background image, starts the shared STApp runtime in applet mode with this applet as its view,
 * lays out tool and color buttons at fixed pixel positions, and installs a canvas holding an item
 * container for the drawn items. Tool buttons set STApp's current tool and then reset the toggle
 * states through SetSelectedButton. Color buttons call SetColor, which edits the default style
 * held in the application preferences, the same object GetStyle returns. GetSTX turns the
 * container's contents into XML text, and the button handlers depend on init having created
 * TheContainer first.
 */
package com.ZalviVik.Applets;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STAppView;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STPanelForItem;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * 
 * Demonstrates how to create an applet that allows the user to draw with the mouse in a canvas.
 * 
 */
public class STDrawingApplet extends JApplet implements STAppView
{
	// Global variables
	private STPanelForItem  TheCanvas             = null;
	/**
	 * Root item of the canvas, which receives what the user draws; it stays null until init
	 * reaches its creation, and until then GetSTX returns null.
	 */
	private STItemContainer TheContainer          = null;

	/**
	 * Set from the BackgroundImage applet parameter; it stays null when that parameter is absent
	 * or empty.
	 */
	private Image           BackgroundImage       = null;
	/**
	 * Toggle buttons choose the drawing tool and plain buttons choose the pen color; all are
	 * created and positioned in initComponents.
	 */
	private JToggleButton Arrow;
	private JButton Black;
	private JButton Blue;
	private JToggleButton Box;
	private JButton Green;
	private JToggleButton Line;
	private JToggleButton Oval;
	private JToggleButton Pencil;
	private JButton Red;
	private JToggleButton Text;

    /**
     * Paints in three layers: the background image at the origin, then whatever the base panel
     * paints, then a one-pixel black frame, so the image always lies under the items.
     */
    private class MyCanvas extends STPanelForItem
    {
        public void paint(Graphics TheGraphics)
        {
            // getImage loads asynchronously, so with a null observer this draws whatever part of
            // the image has arrived by the time of the paint.
            TheGraphics.drawImage(BackgroundImage, 0, 0, null);
            super.paint(TheGraphics);
            TheGraphics.setColor(Color.BLACK);
            // Subtracting one keeps the frame inside the panel: for the 500 by 500 canvas drawRect
            // covers pixels 0 through 499 on each axis.
            TheGraphics.drawRect(0,0,getWidth() - 1,getHeight() - 1);
        }

    }

    private void SetSelectedButton(JToggleButton TheSelected)
    {
        try    // Unselect all tool buttons, then select the given one
        {
            // The item selection is cleared together with the buttons; if TheContainer is still
            // null this throws, and the exception goes to STReport without any button being
            // changed.
            TheContainer.UnselectContents();
            Arrow.setSelected(false);
            Text.setSelected(false);
            Line.setSelected(false);
            Box.setSelected(false);
            Oval.setSelected(false);
            Pencil.setSelected(false);
            // Passing null leaves every tool button unselected.
            if (TheSelected != null)
            {
                TheSelected.setSelected(true);
            }
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }

    @Override
    public void AddFrameToView(STView TheView) throws Exception
    {
        // Reports instead of throwing, so a caller asking for a new view gets an error message and
        // carries on.
        STReport.Error("Sorry, the applet cannot create new views (yet)");
    }

    /**
     * This and the other empty overrides meet the STAppView contract with no effect: messages,
     * window visibility, selection changes and menus are ignored.
     */
    @Override
    public void SetMessage(String Text)
    {
    }

    @Override
    public void WindowVisiblilityChanged(Container TheWindow, boolean Visible)
    {
    }

    /**
     * Returns the shared default style, the object SetColor edits; if preferences hold none, this
     * is null until SetColor creates one.
     */
    @Override
    public STStyle GetStyle() throws Exception
    {
        return STApp.GetPreferences().GetDefaultStyle();
    }

    @Override
    public void SelectedChanged(STContent TheSelectedContent) throws Exception
    {
    }

    @Override
    public void AddMenu(JMenu TheMenu)
    {
    }

    /**
     * There is no menu bar, so null is returned.
     */
    @Override
    public JMenuBar GetMenuBar()
    {
        return null;
    }
    /**
     * Called when the applet starts.
     */
    public void init()
    {
        // invokeAndWait blocks init until the setup has finished on the event dispatch thread; the
        // runnable reports its own exceptions, so this catch only sees interruption or failures of
        // the call itself.
        try
        {
            // Run the setup on the event dispatch thread
            EventQueue.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        {
                            String BackgroundImagePath = getParameter("BackgroundImage");
                            // A missing or empty parameter leaves BackgroundImage null. A value
                            // with no protocol is resolved against the page's address.
                            if ((BackgroundImagePath != null) && (!BackgroundImagePath.equals("")))
                            {
                                // A relative value such as images/bg.png lands beside the page's
                                // own file; a malformed value throws here and skips the rest of
                                // the setup.
                                URL TheURL = new URL(getDocumentBase(),BackgroundImagePath);
                                BackgroundImage = getImage(TheURL);
                            }
                        }
                        // STApp is started and given this applet as its view before the canvas and
                        // container exist, and later steps such as setting the tool and reading
                        // preferences in SetColor go through it.
                        STApp.Initialize(null,STApp.TYPE.APPLET);
                        STApp.SetAppView(STDrawingApplet.this);

                        // Buttons are placed first; with the null layout set there, the canvas
                        // added next sits at x 100, right of the two 30-pixel button columns at x
                        // 10 and x 50.
                        STDrawingApplet.this.initComponents();

                        // Create new Panel for viewing the item
                        TheCanvas = new MyCanvas();
                        {
                            TheCanvas.setBounds(100,0,500,500);
                        }
                        add(TheCanvas);
                        TheCanvas.setBackground(new Color(128,128,128));
                        TheCanvas.setEnabled(true);

                        // Create new item for user interaction and add it to the canvas, so we can draw
                        // on the canvas panel
                        TheContainer = new STItemContainer();
                        // The container is fixed in place, makes no local views, places its
                        // contents from the top left and draws with a custom unfilled style.
                        TheContainer.SetReferenceContentTo(STItem.REFERENCE_TO.TOP_LEFT);
                        TheContainer.SetCreateLocalViews(false);
                        TheContainer.SetUserCanMove(false);
                        STStyle TheStyle = new STStyle();
                        TheStyle.SetHasFill(false);
                        TheContainer.SetStyle(STStyle.USING_STYLE.CUSTOM,TheStyle);
                        
                        // From here the container is the canvas's item, the same object GetSTX
                        // writes out.
                        TheCanvas.SetItem(TheContainer);
                        // Box is the starting tool even though no toggle button is shown as
                        // selected yet.
                        STApp.SetCurrentTool(STToolsDrawing.TOOLS.TOOL_ADD_BOX);
                        // Applying black through SetColor also creates the default style when the
                        // preferences hold none.
                        SetColor(Color.BLACK);

                        // Set up the panel and let er rip
                        STView TheView = TheCanvas.GetView();
                        {
                            TheView.SetBackgroundColor(null);
                        }

                        TheCanvas.setVisible(true);
                        TheCanvas.invalidate();
                        TheCanvas.repaint();
                    }
                    catch (Exception e)
                    {
                        STReport.Error(e);
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Changes the pen and font color of the shared default style in place, so every holder of that
     * style object sees the new color; when none exists, a new unfilled style with pen width 2.0
     * is created and stored first. Errors are reported, not thrown.
     */
    public void SetColor(Color New)
    {
        try
        {
            STStyle TheStyle = STApp.GetPreferences().GetDefaultStyle();
            if (TheStyle == null)
            {
                TheStyle = new STStyle();
                TheStyle.SetHasFill(false);
                TheStyle.SetPenWidth(2.0);
                STApp.GetPreferences().SetDefaultStyle(TheStyle);
            }
            TheStyle.SetPenColor(New);
            TheStyle.SetFontColor(New);
        }
        catch (Exception e)
        {
            STReport.Error(e);
        }
    }

    /**
     * Returns null before init has created the container; otherwise an XML declaration plus
     * newline is handed to WriteToSTX with 0 as its last argument, and its return value becomes
     * the result.
     */
    public String GetSTX() throws Exception
    {
        String Result = null;
        if (TheContainer != null)
        {
            Result = "<?xml version='1.0'?>" + STStringUtil.GetNewLine();
            Result = TheContainer.WriteToSTX(STDrawingApplet.class,Result,0);
        }

        return Result;
    }
    /**
     * Creates the ten buttons and places each at a fixed 30 by 30 spot: tool toggles stack at x 10
     * every 40 pixels from y 10 down to y 210, color buttons at x 50 from y 10 to y 130.
     */
    private void initComponents()
    {
        Arrow = new JToggleButton();
        Text = new JToggleButton();
        Line = new JToggleButton();
        Box = new JToggleButton();
        Oval = new JToggleButton();
        Black = new JButton();
        Red = new JButton();
        Green = new JButton();
        Blue = new JButton();
        Pencil = new JToggleButton();

        // With no layout manager each component keeps exactly the bounds set on it, including the
        // canvas that init adds afterwards.
        getContentPane().setLayout(null);

        // If an icon path is not found, getResource gives null and the ImageIcon constructor
        // throws, which ends initComponents and, through init's catch, skips the canvas setup.
        Arrow.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Arrow.png")));
        Arrow.setToolTipText("Click to select");
        Arrow.setFocusable(false);
        Arrow.setHorizontalTextPosition(SwingConstants.CENTER);
        Arrow.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each listener only forwards the event to a private handler further down.
        Arrow.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                ArrowActionPerformed(evt);
            }
        });
        getContentPane().add(Arrow);
        Arrow.setBounds(10, 10, 30, 30);

        Text.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/I.png")));
        Text.setToolTipText("Draw a box for text");
        Text.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                TextActionPerformed(evt);
            }
        });
        getContentPane().add(Text);
        Text.setBounds(10, 50, 30, 30);

        Line.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Line_With_Arrows.png")));
        Line.setToolTipText("Press and drag to create a line");
        Line.setFocusable(false);
        Line.setHorizontalTextPosition(SwingConstants.CENTER);
        Line.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                LineActionPerformed(evt);
            }
        });
        getContentPane().add(Line);
        Line.setBounds(10, 90, 30, 30);

        Box.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/about.png")));
        Box.setToolTipText("Press and drag to create a box");
        Box.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                BoxActionPerformed(evt);
            }
        });
        getContentPane().add(Box);
        Box.setBounds(10, 130, 30, 30);

        Oval.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/Action_AddFile.png")));
        Oval.setToolTipText("Press and drag to create an oval or circle");
        Oval.setFocusable(false);
        Oval.setHorizontalTextPosition(SwingConstants.CENTER);
        Oval.setVerticalTextPosition(SwingConstants.BOTTOM);
        Oval.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                OvalActionPerformed(evt);
            }
        });
        getContentPane().add(Oval);
        Oval.setBounds(10, 170, 30, 30);

        Black.setBackground(new Color(0, 0, 0));
        Black.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                BlackActionPerformed(evt);
            }
        });
        getContentPane().add(Black);
        Black.setBounds(50, 130, 30, 30);

        Red.setBackground(new Color(255, 0, 51));
        Red.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                RedActionPerformed(evt);
            }
        });
        getContentPane().add(Red);
        Red.setBounds(50, 10, 30, 30);

        Green.setBackground(new Color(0, 204, 0));
        Green.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                GreenActionPerformed(evt);
            }
        });
        getContentPane().add(Green);
        Green.setBounds(50, 50, 30, 30);

        Blue.setBackground(new Color(0, 0, 255));
        Blue.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                BlueActionPerformed(evt);
            }
        });
        getContentPane().add(Blue);
        Blue.setBounds(50, 90, 30, 30);

        Pencil.setIcon(new ImageIcon(getClass().getResource("/com/ZalviVik/BlueSpray/resources/CloseBox.png")));
        Pencil.setToolTipText("Press and drag to create an oval or circle");
        Pencil.setFocusable(false);
        Pencil.setHorizontalTextPosition(SwingConstants.CENTER);
        Pencil.setVerticalTextPosition(SwingConstants.BOTTOM);
        Pencil.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                PencilActionPerformed(evt);
            }
        });
        getContentPane().add(Pencil);
        Pencil.setBounds(10, 210, 30, 30);
    }

    /**
     * Tool handlers set the tool in STApp first and then update the toggles; the Arrow tool comes
     * from STToolsItemContainer and the others from STToolsDrawing.
     */
    private void ArrowActionPerformed(ActionEvent evt)
    {
        STApp.SetCurrentTool(STToolsItemContainer.TOOLS.TOOL_ARROW);
        SetSelectedButton(Arrow);
    }
    private void TextActionPerformed(ActionEvent evt)
    {
        STApp.SetCurrentTool(STToolsDrawing.TOOLS.TOOL_ADD_TEXT);
        SetSelectedButton(Text);
    }
    private void LineActionPerformed(ActionEvent evt)
    {
        STApp.SetCurrentTool(STToolsDrawing.TOOLS.TOOL_ADD_LINE);
        SetSelectedButton(Line);
    }
    private void BoxActionPerformed(ActionEvent evt)
    {
        STApp.SetCurrentTool(STToolsDrawing.TOOLS.TOOL_ADD_BOX);
        SetSelectedButton(Box);
    }
    private void OvalActionPerformed(ActionEvent evt)
    {
        STApp.SetCurrentTool(STToolsDrawing.TOOLS.TOOL_ADD_OVAL);
        SetSelectedButton(Oval);
    }
    /**
     * Color handlers change only the style; the current tool and the toggle states stay as they
     * were.
     */
    private void RedActionPerformed(ActionEvent evt)
    {
        SetColor(Color.RED);
    }
    private void GreenActionPerformed(ActionEvent evt)
    {
        SetColor(Color.GREEN);
    }
    private void BlueActionPerformed(ActionEvent evt)
    {
        SetColor(Color.BLUE);
    }
    private void BlackActionPerformed(ActionEvent evt)
    {
        SetColor(Color.BLACK);
    }
    private void PencilActionPerformed(ActionEvent evt)
    {
        STApp.SetCurrentTool(STToolsDrawing.TOOLS.TOOL_ADD_PENCIL);
        SetSelectedButton(Pencil);
    }
}
