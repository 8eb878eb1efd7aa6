/*
 * Shows a tree of STContent nodes as rows in a panel and lets the user move nodes within the tree
 * or drop data from other components onto them by drag-and-drop. Row positions come from recursive
 * depth-first walks over the expanded nodes, which sum each node's legend height through a shared
 * ContentPosition counter. A mouse press picks the node under the cursor and remembers it as the
 * drag source. While a drag moves, SetTargets records a target container and drop target, which
 * paint highlights and drop uses. SetRootContent needs to be called before the panel is painted or
 * used.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DragSourceMotionListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Class to show a content tree and allow adding or moving content using dragging
 * within the tree and for dragging content from and to other components.
 */

public class STContentTree extends JPanel {
    /**
     * One font shared by every instance and passed to each top-level node's PaintNode.
     */
    private static Font TheTreeFont = new Font("Arial",Font.PLAIN,12); // default font
    private STContent           RootContent = null;
    /**
     * Set on mouse press by DragStarted and wrapped into the transfer when a drag gesture starts,
     * so a drag always carries the node pressed last.
     */
    private STContent           TheLastSelectedContent = null;
    /**
     * Nearest node, at or above the row under the cursor, whose CanImport accepts the current
     * transfer; null means the drop is rejected and nothing is highlighted.
     */
    private STContent           TheLastTargetContainer = null;
    /**
     * Node under the cursor when it accepts the transfer itself (then equal to the container,
     * meaning "add inside"), otherwise the container's child on the path down to that node,
     * meaning "insert next to it".
     */
    private STContent           TheLastDropTarget = null;
    /**
     * Last y used to compute the targets; -1 forces the next SetTargets call to recompute them.
     */
    private int                 TheLastYDragPosition = -1;
        
    /**
     * Created lazily by GetView and then reused for every measurement and paint.
     */
    private STView              TheView = null;

    // Create viewer components
    private DragSource          TheDragSource;      // this object actually performs the dragging operation
    /**
     * Passed to startDrag for each drag; all of its callbacks are empty.
     */
    private DragSourceListener  TheDragListener;

    /*****************
    Inner Class MyTreeMouseAdapter to handle all mouse events in the tree
    ******************/
    private class MyTreeMouseAdapter extends MouseAdapter
    {
        @Override
        public void mousePressed(MouseEvent evt) {
            // The press handler records TheLastSelectedContent, which the drag gesture listener
            // reads once the press turns into a drag.
            try {
                DragStarted(evt);
            } catch (Exception e) {STReport.Error(e);}
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            // Clears any drop highlighting once the button is released.
            ResetTargets();
        }
        
        @Override
        public void mouseEntered(MouseEvent evt) {
        }

        @Override
        public void mouseExited(MouseEvent evt) {
        }
    } // end of MyTreeMouseAdapter inner class
   
    private int MouseMovedCount = 0;
    private class MyTreeMouseMotionListener implements MouseMotionListener
    {
        @Override
        public void mouseMoved(MouseEvent evt)
            {   
                MouseMovedCount++;
            }
            
        @Override
        public void mouseDragged(MouseEvent evt)
            {
                // Repaints so the target highlight follows the cursor during a drag inside this
                // panel.
                repaint();
            }
    }    
            
    /********
     * private class to handle changes to drop targets
     */

    private class MyDropTargetListener implements DropTargetListener
    {
        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
        }
        @Override
        public void dragOver(DropTargetDragEvent evt)
        {
            try
            {
                Point ThePoint = evt.getLocation();
                // Points with x outside 1 to 999 are ignored and leave the current targets and
                // accept state as they were.
                if(ThePoint.x > 0 && ThePoint.x < 1000)
                {
                    Transferable TheTransfer = evt.getTransferable();
                    // Updates TheLastTargetContainer for this point, which decides below whether
                    // the move is accepted.
                    SetTargets(ThePoint, TheTransfer);
                    if(TheLastTargetContainer != null)
                        evt.acceptDrag (DnDConstants.ACTION_MOVE );
                    else
                        evt.rejectDrag();
                }
            }
                catch(Exception e) {STReport.Error(e);}
        }
        @Override
        public void dragExit(DropTargetEvent dtde) 
        {
        }
        @Override
        public void dropActionChanged(DropTargetDragEvent dtde)
        {}
        
        @Override
        public void drop(DropTargetDropEvent evt)
        {
            boolean Success = false;
            try
            {          
                Point ThePoint = evt.getLocation();
                int CursorY = ThePoint.y;
                Transferable TheTransfer = evt.getTransferable();

                // When no container accepts the transfer, the drop is neither accepted nor
                // completed here.
                if(TheLastTargetContainer != null)
                {
                    /******************
                     * What was dropped? 
                    ******************/
                    boolean TransferIsSTContent = STTransferableData.TransferHasSTContent(TheTransfer);
                    boolean MovedInBranch = false;
                    
                    if(TransferIsSTContent)     // this is a drag withn the tree
                    {
                        evt.acceptDrop( DnDConstants.ACTION_MOVE );
                        // Same flavor as the one STTransferableData is checked for above, used to
                        // read back the dragged node.
                        DataFlavor BaseFlavor = new DataFlavor(STContent.class,STContent.class.getSimpleName());
                        Object TheObject = TheTransfer.getTransferData(BaseFlavor);
                        if(TheObject != null && TheObject instanceof STContent)
                        {
                            STContent TheContent = (STContent)TheObject;
                            // Dropping content onto itself is ignored, so Success stays false and
                            // the drop is reported as failed.
                            if(TheLastTargetContainer != TheContent)    // can't put things on top of themself
                            {
                                // Each branch below removes the node from its old parent before
                                // inserting it, so it is never held by two parents.
                                MovedInBranch = true;
                                // Container and drop target being the same node means that node
                                // accepted the transfer itself, so the dragged node becomes its
                                // first child.
                                if(TheLastTargetContainer == TheLastDropTarget)
                                {
                                    STContent Parent = TheContent.GetParent();
                                    Parent.RemoveContent(TheContent,false);
                                    TheLastTargetContainer.InsertContentAtStart(TheContent);
                                }
                                else
                                {
                                    /********************
                                     * Insert next to the drop target.
                                     * Choose to add before or after based on cursor position.
                                    ********************/
                                    int TargetY = GetYPositionFromContent(
                                        RootContent,
                                        TheLastDropTarget,
                                        new ContentPosition()
                                    );
                                    // The midpoint uses the drop target's full visible height,
                                    // descendants included; for a row whose top is at 40 and
                                    // height is 20, TargetY becomes 50 and a cursor at 45 inserts
                                    // before it.
                                    int NodeHeight = GetVisibleRowHeight(TheLastDropTarget);
                                    TargetY += NodeHeight / 2;
                                    // Positions are computed before the removal below, so they
                                    // match the rows the user saw while dragging.
                                    if(CursorY < TargetY)
                                    {
                                        STContent Parent = TheContent.GetParent();
                                        Parent.RemoveContent(TheContent,false);
                                        TheLastTargetContainer.InsertContent(STContent.INSERT.BEFORE,TheLastDropTarget,TheContent,false);
                                    }
                                    else
                                    {
                                        STContent Parent = TheContent.GetParent();
                                        Parent.RemoveContent(TheContent,false);
                                        TheLastTargetContainer.InsertContent(STContent.INSERT.AFTER,TheLastDropTarget,TheContent,false);
                                    }
                                }               
                                Success = true;
                            }
                        }
                        evt.dropComplete( Success  );
                    }
                    
                    // Any other data is handed to the accepting container's ImportData, whose
                    // boolean result is reported as the drop's success.
                    if(!TransferIsSTContent)  // Not a move within the tree, let the target import the data
                    {
                        evt.acceptDrop( DnDConstants.ACTION_MOVE );
                        if(TheLastTargetContainer != null)
                            Success = TheLastTargetContainer.ImportData(
                                TheTransfer.getTransferDataFlavors(),
                                TheTransfer,
                                evt.getLocation(),
                                1,
                                null
                            );
                        evt.dropComplete( Success  );
                    }
                    // Clears the highlight after both kinds of drop.
                    ResetTargets();
                }
            }
            catch(Exception e) {STReport.Error(e);}
        }
    } // end MyDropTargetListener innner class.
   
    
    /*****************
    * Inner Class MyDragSourceListener to handle all drag source events
    * with ST nodes.
    ******************/
    
    private class MyDragSourceListener implements DragSourceListener
    {
        @Override
        public void dragEnter( DragSourceDragEvent e )
        {
        }

        @Override
        public void dragOver( DragSourceDragEvent e )
        {
        }

        @Override
        public void dragExit( DragSourceEvent e )
        {
        }

        @Override
        public void dragDropEnd( DragSourceDropEvent e )
        {
        }

        @Override
        public void dropActionChanged( DragSourceDragEvent e )
        {}
    } // end of inner class MyDragSourceListener
    
    /*****************
    * Inner Class MyDragGestureListener to handle all drag gesture events
    ******************/
    private class MyDragGestureListener implements DragGestureListener
    {
        @Override
        public void dragGestureRecognized(DragGestureEvent e)
        {
            // Packages whichever node the last mouse press selected, so the press must come first.
            STTransferableData TheTransfer = new STTransferableData(TheLastSelectedContent);

            Cursor TheCursor = new Cursor(Cursor.MOVE_CURSOR);
            TheDragSource.startDrag(e, TheCursor, TheTransfer, TheDragListener);
        }
    } // end of inner class MyDragGestureListener
    
    /*****************
    * Inner Class MyDragSourceMotionListener to handle drag motion events
    ******************/
    int DragMouseMovedCount = 0;
    private class MyDragSourceMotionListener implements DragSourceMotionListener 
    {
        @Override
        public void dragMouseMoved( DragSourceDragEvent dsde )
        {
            try
            {
                Transferable TheTransfer = dsde.getDragSourceContext().getTransferable();
                Point ThePoint = dsde.getLocation();
                // Motion events arrive in screen coordinates; converting to this panel's
                // coordinates makes them comparable with row positions.
                SwingUtilities.convertPointFromScreen(ThePoint, STContentTree.this);
                DragMouseMoved(ThePoint,TheTransfer);
            }
            catch(Exception e) {STReport.Error(e);}
        }
    } // end inner class MyDragSourceMotionListener

   private enum DRAG_TYPE {NONE, INSERT_AT_START, ADD};
                
    /********************
     * Inner class, so we can add info as we look for the right target to show.
    ********************/
    private class ContentPosition
    {
        /**
         * Mutable running y shared by one recursive walk, so every call sees the total left by
         * earlier siblings and descendants.
         */
        int YPosition = 0;
        
        /**
         * Starting from the root's own legend height cancels the subtraction
         * GetYPositionFromContent makes for the root, so the first top-level row starts at 0.
         */
        public ContentPosition() throws Exception {YPosition = (int)RootContent.GetLegendSymbolRefDimensions(GetView()).GetHeight();}
        public ContentPosition(int New) {YPosition = New;}
    } // end ContentPosition inner class
    
    /*****************
     * Return the visible content at the given y position
    *******************/
    private STContent GetContentFromYPosition(STContent TheContent, ContentPosition TheCurrentPosition) throws Exception
    {
        // Walks the visible nodes depth-first, adding each non-root legend height to the running
        // value, and returns the first node entered once the value is no longer above minus its
        // height; null when the point lies below the last row.
        STContent TheMatch = null;
        double RefHeight = TheContent.GetLegendSymbolRefDimensions(this.GetView()).GetHeight();
        // For example, with y 45 and every legend height -20: the first row leaves 25, the second
        // leaves 5, and the third fails 5 > 20, so the third row is returned.
        if(TheContent == RootContent || TheCurrentPosition.YPosition > -RefHeight) 
        {  
            // The root draws no row of its own, so only its descendants consume height.
            if(TheContent != RootContent) TheCurrentPosition.YPosition += (int)(RefHeight);
            
            /********************************
             * Do we have children, and are they expanded?
             ********************************/
            if(TheContent.GetExpanded()) 
            {
                // Collapsed nodes are skipped entirely, so their children take no rows; the loop
                // stops at the first match.
                STContent TheChild = TheContent.GetFirstContent(STContent.class, false);
                while(TheChild != null && TheMatch == null)
                {
                    TheMatch = GetContentFromYPosition(TheChild, TheCurrentPosition);
                    TheChild = TheContent.GetNextContent(TheChild,STContent.class, false);
                } 
            }
        }
        else TheMatch = TheContent;
        return TheMatch;
    } // end of GetContentFromYPosition()
    
    /*****************
     * Return the y position of the target node
    *******************/
    private int GetYPositionFromContent(STContent TheContent, STContent TheTarget, ContentPosition TheCurrentPosition) throws Exception
    {
        // Stays -1 when the target is not among the visible nodes reached by this walk.
        int Result = -1;
        if(TheContent == TheTarget) Result = TheCurrentPosition.YPosition;
        else
        {
            double Height = TheContent.GetLegendSymbolRefDimensions(GetView()).GetHeight();
            // Subtracting the legend height moves the running value to the next row's top; with
            // heights of -20 and the default start, the first top-level row sits at 0 and the
            // second at 20.
            TheCurrentPosition.YPosition -= Height;
            if(TheContent.GetExpanded()) 
            {
                STContent TheChild = TheContent.GetFirstContent(STContent.class, false);
                // Searches children in order and stops at the first one whose subtree contains the
                // target.
                while(TheChild != null && Result == -1)
                {
                    Result = GetYPositionFromContent(TheChild, TheTarget, TheCurrentPosition);
                    TheChild = TheContent.GetNextContent(TheChild,STContent.class, false);
                }
            }
        }
        return Result;
    } // end of GetYPositionFromContent()
    
    /************
     * Set the Targets fields of the viewer
     ************/   
    private void SetTargets(Point ThePoint, Transferable TheTransfer) throws Exception
    {
        // Recomputes the targets only when y has changed, so repeated events at the same height
        // cost no tree walks.
        int XPosition = ThePoint.x;
        int YPosition = ThePoint.y;

        if(YPosition != TheLastYDragPosition)
        {
            Rectangle TheBounds = this.getBounds();
            // Inside the horizontal range the targets are recomputed; outside it they are cleared.
            if(XPosition > TheBounds.x && XPosition < TheBounds.x + TheBounds.width)
            {
                TheLastYDragPosition = YPosition;
                // May return null below the last row, which leaves both new targets null.
                STContent NewTargetContainer = GetContentFromYPosition(RootContent,new ContentPosition(YPosition));
                    
                STContent NewDropTarget = NewTargetContainer;
                boolean Result = false;
                // Climbs from the node under the cursor toward the root until one accepts the
                // transfer; NewDropTarget trails one step behind, so it ends as the accepting
                // node's child on that path, or as the hit node itself if it accepted at once.
                while(NewTargetContainer != null && !Result)   // go up the tree if you have to to get a match
                {
                    Result = NewTargetContainer.CanImport(TheTransfer.getTransferDataFlavors(), TheTransfer, true);  
                    if(!Result)
                    {
                        NewDropTarget = NewTargetContainer;
                        NewTargetContainer = NewTargetContainer.GetParent();
                    }
                }
                
                // Repaints only when either target actually changed.
                if(TheLastTargetContainer != NewTargetContainer || TheLastDropTarget != NewDropTarget)
                {
                    TheLastTargetContainer = NewTargetContainer;
                    TheLastDropTarget = NewDropTarget;
                    repaint();
                }
            }
            else ResetTargets();
        }
    } // end SetTargets()
    
    /*****************
    Reset all of the targets we may be using for drawing.
    ******************/
    private void ResetTargets()
    {
        // Does nothing when no container is set, so repeated calls cause no extra repaints.
        if(TheLastTargetContainer != null)
        {
            TheLastTargetContainer = null;
            TheLastDropTarget = null;
            TheLastYDragPosition = -1;
            repaint();
        }
    }  // end of ResetTargets()

    /*****************
    Handle start of a drag from the tree
    ******************/
    private void DragStarted(MouseEvent TheEvent) throws Exception
    {
        // Picks the row under the press; a press below the last row clears the selection and falls
        // back to the root.
        Point ThePoint = TheEvent.getPoint();
        STContent TheContent = null;
        TheContent = GetContentFromYPosition(RootContent, new ContentPosition(ThePoint.y));
        if(TheContent == null) 
        {
            TheLastSelectedContent = null;
            TheContent = RootContent;
        }
        
        if(TheContent != null)
        {
            // Only a node that can be locked is passed the press and becomes the selection; the
            // unlock in finally runs even if the handler throws.
            if(TheContent.Lock(0.0F, false))
            {
                try                        
                {
                    // Gives the node the top y of its own row so it can interpret the press
                    // relative to it.
                    int ContentYPosition = GetYPositionFromContent(RootContent, TheContent, new ContentPosition());
                    TheContent.MousePressedInBranch(this, TheEvent, ContentYPosition);
                    TheLastSelectedContent = TheContent;
                }
                finally {TheContent.Unlock(false);}
            }
        }
        // Repaints even when the lock fails, so a cleared selection is shown.
        repaint();
    }  // end DragStarted()
   
    private void DragMouseMoved(Point ThePoint, Transferable TheTransfer) throws Exception
    {
        // Called for each drag-source motion event, after the point was converted to this panel's
        // coordinates.
        SetTargets(ThePoint,TheTransfer);
        if(TheLastTargetContainer != null) repaint();
        
        ++DragMouseMovedCount;
    }  
    
    /*****************
     * Return the height of an item in the tree (including decendants if any).
    *****************/
    private int GetVisibleRowHeight(STContent TheContent) throws Exception
    {
        // Sums the visible height of a node and its expanded descendants; the root adds no row of
        // its own, so for the root this is the whole tree's height.
        int Height = 0;
        // Subtracts the legend height, the opposite sign from GetContentFromYPosition; with a
        // height of -20, a node with two visible leaf children gives 60.
        if(TheContent != RootContent) Height -= (int)TheContent.GetLegendSymbolRefDimensions(GetView()).GetHeight();
        if(TheContent.GetExpanded())
        {
            
            STContent TheChild = TheContent.GetFirstContent(STContent.class, false);
            while(TheChild != null)
            {
                Height += GetVisibleRowHeight(TheChild);
                TheChild = TheContent.GetNextContent(TheChild, STContent.class,false);
            }
        }
        return Height;
    } // end of GetVisibleRowHeight
    
    
    private STView GetView() throws Exception
    {
        // Built once from the preferred size at that moment; later size changes don't rebuild it.
        if(TheView == null)
        {
            TheView = new STView();
            Dimension TheDimension = this.getPreferredSize();
            TheView.SetDimensionInPixels(TheDimension.width,TheDimension.height);
            // Extent in pixels with a negated height, matching the view size set just above.
            TheView.SetExtent(new STBounds(0.0,0.0,TheDimension.width,-TheDimension.height)); // Use pixels for x & y extent
        }
        return TheView;        
    }
    
     /*******************************************
    * Paint the visual components.
    ********************************************/
    @Override
    public void paint(Graphics g) 
    {
        // Clears to white, paints each top-level node, then draws the target highlight over the
        // rows.
        super.paint(g);
        Graphics2D TheGraphics2D = (Graphics2D) g;
        g.setColor(Color.WHITE);
        g.fillRect(0,0,this.getWidth(),this.getHeight());
        g.setColor(Color.BLACK);
        int x = 0; int y = 0;
            
        try
        {
            GetView().SetGraphics(TheGraphics2D);
            // Only the root's direct children are painted here, each given the font and the y
            // where the previous one ended.
            STContent TheChild = RootContent.GetFirstContent(STContent.class,  false);
            while(TheChild != null)
            {
                // PaintNode returns the y for the next sibling, so rows stack without this method
                // measuring them.
                y = TheChild.PaintNode(TheView,x, y, TheTreeFont);
                TheChild = RootContent.GetNextContent(TheChild,STContent.class,false);
            }
            // No highlight while the target container is the dragged node itself, matching drop,
            // which ignores such a move.
            if(TheLastTargetContainer != null && TheLastSelectedContent != null && TheLastTargetContainer != TheLastSelectedContent)
            {
                int YPosition = GetYPositionFromContent(RootContent, TheLastTargetContainer, new ContentPosition());
                if(YPosition > 0)
                {
                    if(TheLastTargetContainer == TheLastDropTarget) // we want to add to the target's children
                    {
                        // A rectangle 200 pixels wide spans the container's visible rows, with a
                        // one-pixel inset at top and bottom, to show that the drop adds inside it.
                        int NodeHeight = GetVisibleRowHeight(TheLastTargetContainer);
                        g.setColor(Color.BLUE);
                        g.drawRect(0,YPosition + 1,200,NodeHeight - 2);
                        g.setColor(Color.BLACK);
                    }
                    else   // highlight a line not a rectangle
                    {
                        // we want to insert relative to the target
                        TheGraphics2D.setStroke(new BasicStroke(2));
                        // The line is drawn at the drop target, not at the container found above.
                        YPosition = GetYPositionFromContent(RootContent, TheLastDropTarget, new ContentPosition());
                        int NodeHeight = GetVisibleRowHeight(TheLastDropTarget);
                        // A cursor below the drop target's midpoint moves the line to its bottom
                        // edge, mirroring the before/after choice in drop.
                        if(TheLastYDragPosition > YPosition + NodeHeight / 2) YPosition += NodeHeight;
                        g.setColor(Color.BLUE);
                        g.drawLine(0, YPosition, 500, YPosition);
                        g.setColor(Color.BLACK);
                    }
                }
            }
        }
        catch(Exception e) {STReport.Error(e);}
    }  //end of paint
    
    /*****************
    * The contructor.
    ******************/
    public STContentTree() 
    {
        //need to set up listeners
        addMouseListener(new MyTreeMouseAdapter());
        // Mouse handlers cover presses inside the panel; drag-source and drop-target listeners
        // below cover the drag itself.
        addMouseMotionListener(new MyTreeMouseMotionListener());
        setEnabled(true);
        // need to set up drop target
        DropTarget TheTarget = new DropTarget(this, new MyDropTargetListener());
        setDropTarget(TheTarget);
        
        // Get the drag source object and set up the drag gesture listener
        TheDragSource = DragSource.getDefaultDragSource();
        MyDragGestureListener TheGestureListener = new MyDragGestureListener();
        TheDragListener = new MyDragSourceListener();
        MyDragSourceMotionListener TheMotionListener = new MyDragSourceMotionListener();
        // Added to the shared default DragSource, so it receives motion events for drags started
        // through that source.
        TheDragSource.addDragSourceMotionListener(TheMotionListener);
        
        // Set up the engine to recognize drag gestures in the tree
        TheDragSource.createDefaultDragGestureRecognizer(
            this,
            DnDConstants.ACTION_COPY_OR_MOVE,
            TheGestureListener                        // drag gesture handler object
        );  
        
        // Delete hands removal to the root's DeleteSelection.
        addKeyListener(
            new KeyAdapter() 
            {
                @Override
                public void keyPressed(KeyEvent evt) 
                {
                    try
                    {
                        if(evt.getKeyCode() == KeyEvent.VK_DELETE)
                        {
                            RootContent.DeleteSelection();
                        }
                    }
                    catch (Exception e) {STReport.Error(e);}
                }
                
                @Override
                public void keyReleased(KeyEvent evt) 
                {
                }
            }
        );
    } // end of STContentTree default constructor
    
    public void SetRootContent(STContent New) throws Exception 
    {
        // Resizes the panel to the new tree's visible height before repainting.
        RootContent = New;
        VisibleTreeHeightChanged();
        repaint();
    }
    
    /****************
     * Get the last selected content object, in case we want
     * to edit it.
     * **************/
    public STContent GetLastSelectedContent()
    {
        return TheLastSelectedContent;
    }
    
    /****************
     * Scroll the tree to make this visible
     * @param TheContent
     * **************/
    public void ScrollToMakeVisible(STContent TheContent) {
        // fill this in.
    }
    
    /****************
     * Return the rectange needed for the row in the tree.
     * @param TheContent
     * **************/
    public Rectangle GetRowBounds(STContent TheContent) {
        // fill this in.
        return null;
    }
    
    /****************
     * Optional. Call if the root changes without beign notified 
     ******************/
    public void VisibleTreeHeightChanged() throws Exception {
        int Height = GetVisibleRowHeight(RootContent);
        // Width is fixed at 330; height is the sum of all visible rows, applied both to the bounds
        // and to the preferred size.
        setBounds(0, 0, 330, Height);
        setPreferredSize(new java.awt.Dimension(330, Height));
    }

}
