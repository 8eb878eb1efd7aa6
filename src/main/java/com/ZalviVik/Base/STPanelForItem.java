/*
 * Swing panel that shows one STItem through an STView and forwards mouse and key input to that
 * view. SetItem creates the view; the first paint after that sizes and centres it and fills the
 * panel white, and every paint draws the view before Swing paints child components. While
 * SetItemAndViewExtentToPanel is true and an item is set, each resize refits both the view and the
 * item to the panel area, in coordinates whose y axis runs negative downward. In-place text
 * editing adds a JTextPane between TextEditStart and TextEditStop, and paint repositions it
 * whenever TextBoxInvalid is set.
 */
package com.ZalviVik.Base;

import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemText;
import com.ZalviVik.Utility.STShapeUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class STPanelForItem extends JPanel implements STPanelInterface
{
    /**
     * Null until SetItem or SetView; paint skips drawing while it is null.
     */
    private STView TheView = null;
    private STItem TheItem = null;
    
    /**
     * False after each new view, so the next paint gives the view its pixel size and centre once
     * and clears the panel white.
     */
    private boolean Initialized = false;
    private boolean ListenersAdded = false;
    
    private JTextPane TheTextPane = null;
    private STItemText TheTextBox = null;
    /**
     * Set when editing starts or the edited box moves; paint then recomputes the editor's pixel
     * bounds from the box and clears it.
     */
    private boolean TextBoxInvalid = true;
    
    /**
     * True by default: resizes refit view and item to the panel and SetItem gives the view the
     * panel extent; when false, SetItem may fit the view to the item instead.
     */
    private boolean SetItemAndViewExtentToPanel = true;
    
    public void paint(Graphics TheGraphics)
	{
		try
		{
		       if (TheView != null)
			   {
                                                
                    if (!Initialized)
					{
						// Sizing happens on the first paint after a new view, since SetItem gives
						// the view no pixel size.
						TheView.SetDimensionInPixels(getWidth(), getHeight());						
                                                
                        if (SetItemAndViewExtentToPanel)
                        {                        
 						  // Centres the view on the panel's middle with y negated, e.g. a 400 by
 						  // 300 panel centres on (200, -150).
 						  TheView.SetCenterRefScaled(getWidth()/2.0, -getHeight()/2.0, 1.0, 1.0, false);   
                        }
                        
                        TheGraphics.setColor(Color.WHITE);
                        TheGraphics.fillRect(0, 0, getWidth(), getHeight());

         			    Initialized = true;
					}
                        
				    TheView.Paint((Graphics2D)TheGraphics);	
			   }
            
            if (TheTextPane != null)
            {
                if (TextBoxInvalid)
                {
                  // The box bounds are in reference units; the view converts them to pixels and
                  // they are turned into an int rectangle, since with no layout manager nothing
                  // else places the editor.
                  Rectangle2D.Double TheBounds = TheView.GetPixelRectangle2DFromRef(TheTextBox.GetBounds());
                  Rectangle IntRect = STShapeUtil.GetIntRect(TheBounds);
                  TheTextPane.setBounds(IntRect);
                  
                  TextBoxInvalid = false;
                }        
            }
		}
		catch (Exception e)
		{
			// The report is a modal dialog: it opens after this paint, not inside it.
			java.awt.EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					STReport.Error(e);
				}
			});
		}
		
		// Runs after the view is drawn so child components such as the text editor appear on top
		// of it; the panel is not opaque, so no background is painted over the view.
		super.paint(TheGraphics);	
	}

	/**
	 * Swing calls this for every move or resize, including from the four-argument constructor
	 * before any item exists, when both guards skip.
	 */
	public void setBounds(int x, int y, int width, int height)
	{	
		super.setBounds(x, y, width, height);

		try
		{
			if (TheView != null)
			{
				TheView.SetDimensionInPixels(width, height);
			}            
            
            if ((TheItem != null) && (SetItemAndViewExtentToPanel))
            {
 				  // Recentres the view on the new panel middle, as paint does on first display.
 				  TheView.SetCenterRefScaled(width/2.0, -height/2.0, 1.0, 1.0, true);
                  
                  if (TheItem instanceof STItemBox)
                  {
                    STItemBox TheItemBox = (STItemBox)TheItem;
                    TheItemBox.SetExtentType(STItemBox.EXTENT.SPECIFIED);                    
                  }                  
                  
                  // The item extent runs from (0,0) to (width, -height), e.g. a 400 by 300 panel
                  // gives (0,0) to (400,-300).
                  TheItem.SetExtent(new STBounds(0.0, 0.0, getWidth(), -(double)getHeight()));
            }
            
		}
		catch (Exception e)
		{
			STReport.Error(e);	
		}		
	}
    
    @Override
	public void SetView(STView New) throws Exception
	{
		// When New is not null an item must already be set, because TheItem.InsertContentAtEnd is
		// called with the new view; passing null clears the view and leaves the item alone.
		TheView = New;
		
		if (TheView != null)
		{
			 TheView.SetDimensionInPixels(getWidth(), getHeight());
			 TheItem.InsertContentAtEnd(TheView, false);
		}
	}	
	
	public STView GetView()
	{
		return TheView; 
	}
       
    //STPanelInterface
	@Override
	public void SetVisible(boolean Flag)
	{
		this.setVisible(Flag);	
	}
	
	@Override
	public boolean GetVisible()
	{
		return isVisible();	
	}

	@Override
	public void SetCursor(Cursor New)
	{
		this.setCursor(New);	
	}	
	
	@Override
	public void Repaint() throws Exception
	{
		super.repaint();		
	}
	
	@Override
	public void Close()
	{
		//Doesn't do anything
	}
    
    @Override
	public void SetBounds(Rectangle TheBounds)
	{
		setBounds(TheBounds);	
	}
	
	@Override
	public Rectangle GetBounds()
	{
		return getBounds();	
	}
        
    @Override
	public void SetupSizes()
	{
		//Not applicable
	}
	
	@Override
	public void UpdateScrollBars()
	{
		//Not applicable	
	}
	
	@Override
	public void SetScrollValues() throws Exception
	{
		//Not applicable	
	}  
    
    @Override
    public void TextEditStart(STView TheView, STItemText New) throws Exception
    {
        // Only one editor pane is tracked, so each start should be matched by TextEditStop before
        // the next start.
        TheTextBox = New;
        TextBoxInvalid = true;
        
        // A new editor pane is created for each edit session and removed again in TextEditStop.
        // Its position is set on the next paint, since TextBoxInvalid is true.
        TheTextPane = new JTextPane();
        TheTextPane.setName("Form"); // NOI18N
        TheTextPane.setText(New.GetTextFromLines());
        TheTextPane.setVisible(true);
        TheTextPane.setBorder(BorderFactory.createLineBorder(Color.black));
        
        add(TheTextPane);
        
        Repaint();
    }
    
    @Override 
    public void TextEditMoved() throws Exception
    {
        // Only marks the editor's position stale; it moves on the next paint, which this method
        // does not request.
        TextBoxInvalid = true;
    }
    
    @Override
    public String TextEditStop() throws Exception
    {
        // TextEditStart must have been called, since the pane is read before removal; the caller
        // gets the edited text and the panel repaints without the editor.
        String TheText = TheTextPane.getText();        
        remove(TheTextPane);
        TheTextPane = null;
        
        Repaint();
        
        return TheText;
    }

    public STPanelForItem() 
	{
		initComponents();
        
        setOpaque(false);
        
        // Focus is needed for the key listener added in SetItem to receive key events.
        setFocusable(true);
        requestFocus();    	
	}	
    
    public STPanelForItem(int X, int Y, int W, int H)
	{
		this();
		
        setBounds(X, Y, W, H);		
	}
        
    public void SetItem(STItem New) throws Exception
    {
        SetItem(New, true);
    }
    
    /**
     * Each call with a non-null item creates a new view. The listeners are added once and
     * forward to the current view.
     */
    public void SetItem(STItem New, boolean SetExtentToItem) throws Exception
    {                
        // A null item only clears the field; the previous view stays in place and keeps receiving
        // input through the listeners.
        TheItem = New;
     
        if (TheItem != null)
        {
            TheView = new STView();
            // Makes the next paint size and centre the new view.
            Initialized = false;
            TheView.SetPanelView(this);
            
            TheView.SetBackgroundColor(null);  
            
            // The panel extent goes from (0,0) to (width, -height) in reference units; fitting to
            // the item applies only when the panel flag is off.
            if (SetItemAndViewExtentToPanel)
            {
                TheView.SetExtent(new STBounds(0.0, 0.0, getWidth(), -(double)getHeight()));
            }
            else if (SetExtentToItem)
            {            
                TheView.SetExtentToItem();
            }


            // Guard so repeated SetItem calls do not stack duplicate listeners, which would send
            // each event to the view more than once.
            if (!ListenersAdded)
            {
            ListenersAdded = true;
            addMouseListener(new MouseAdapter() {
            @Override
                public void mousePressed(MouseEvent evt) 
                {
                        try 
                        {			
                                // The view reports whether it handled the press; only then is a
                                // repaint requested and focus taken, so later key presses reach
                                // the view.
                                boolean Used = TheView.MousePressed(evt);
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

                @Override
                public void mouseReleased(MouseEvent evt)
                {
                        try 
                        {
                                boolean Used = TheView.MouseReleased(evt);
                                if (Used) 
                                {
                                        repaint();					
                                }
                        } catch (Exception e) 
                        {
                                STReport.Error(e);
                        }
                }
            });

            addMouseMotionListener(new MouseMotionAdapter() 
            {	
                    @Override
                    public void mouseDragged(MouseEvent evt)
                    {
                            try 
                            {
                                    boolean Used = TheView.MouseDragged(evt);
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

                    @Override
                    public void mouseMoved(MouseEvent evt) 
                    {			
                        try 
                        {
                                // Moves and wheel turns request no repaint here, unlike press,
                                // release and drag.
                                TheView.MouseMoved(evt);
                        } 
                        catch (Exception e) 
                        {
                                STReport.Error(e);
                        }
                  }
            });

            addMouseWheelListener(new MouseWheelListener()
            {				
                    @Override
                    public void mouseWheelMoved(MouseWheelEvent evt) 
                    {			
                        try 
                        {
                                TheView.MouseWheelMoved(evt);
                        } 
                        catch (Exception e) 
                        {
                                STReport.Error(e);
                        }
                  }
            });

            addKeyListener(new KeyAdapter() 
            {
                @Override
                public void keyPressed(KeyEvent evt)
                {			
                        try
                        {
                            TheView.KeyPressed(evt);
                        }
                        catch (Exception e)
                        {
                                STReport.Error(e);
                        }
                }

                @Override
                public void keyReleased(KeyEvent evt) 
                {				
                }
            });   
            }
            
            
        }                
    }
    
    public STItem GetItem()
    {
        return TheItem;
    }
    
    /**
     * Read by SetItem, setBounds and the first paint of each view, so it should be set before
     * SetItem for the extent choice there to follow it.
     */
    public void SetItemAndViewExtentToPanel(boolean New)
    {
        SetItemAndViewExtentToPanel = New;
    }
    
   private void initComponents() {

        setName("Form"); // NOI18N
        // With no layout manager, children are placed only by explicit bounds, which is why paint
        // positions the text editor itself.
        setLayout(null);       
    }      
    
}
