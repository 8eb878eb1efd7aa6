/*
 * Provides a single measuring tool for selected container items. Pressing starts a measurement,
 * dragging sets the end point and shows the straight-line distance in the floating info window,
 * and releasing ends it. The view converts mouse pixels into reference coordinates, and both
 * points are kept in fields of the one shared TOOLS instance, so press, drag, release and paint
 * must reach the same object in that order. Presses and releases not handled here fall through to
 * the STTools defaults.
 */
package com.ZalviVik.Tool;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STInfoWindow;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemContainer;

import java.awt.event.MouseEvent;

public class STToolMeasure extends STTools {
    
    private static final Class[] TypicalClasses = {STItemContainer.class};

    /**
     * Created before the tool because static fields initialize top to bottom; declared after it,
     * the tool would get a null owner and its events would be dropped.
     */
    public static final STToolMeasure TOOLS = new STToolMeasure();
    public static final STTool TOOL_MEASURE_LINEAR = new STTool(TOOLS, "Measure", "Tool_Measure.png", TypicalClasses);
    public static final STTool[] TheTools = {TOOL_MEASURE_LINEAR};


    //START: Any Non-STSettings Properties
    private boolean Dragging = false;
    /**
     * Start point set on press and end point set on each drag, in the view's reference units
     * rather than pixels.
     */
    private double LastStartRefX = 0.0;
    private double LastStartRefY = 0.0;
    private double LastEndRefX = 0.0;
    private double LastEndRefY = 0.0;
    //END: Any Non-STSettings Properties

    @Override
    public int GetNumTools() {
        return TheTools.length;
    }

    @Override
    public STTool GetTool(int Index) {
        return TheTools[Index];
    }
    
    
    @Override
    public boolean MousePressed(STItem ItemClickedIn, STTool TheTool, STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        
        if (ItemClickedIn instanceof STItemContainer) {
            // Starts only when the container is already selected, so a press on an unselected item
            // goes to the default handler.
            if ((TheTool == STToolMeasure.TOOL_MEASURE_LINEAR) && ItemClickedIn.GetSelected()) {
                Dragging = true;
                LastStartRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
                LastStartRefY = TheView.GetRefYFromPixelY(TheEvent.getY());
                Used = true;
            }
        }
        
        if (!Used) {
            Used = super.MousePressed(ItemClickedIn, TheTool, TheView, TheEvent);
        }

        return Used;
    }

    
    @Override
    public boolean MouseDragged(STItem ItemClickedIn, STTool TheTool, STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
                
        if ((ItemClickedIn instanceof STItemContainer) && (Dragging)) {
            if (TheTool == STToolMeasure.TOOL_MEASURE_LINEAR) {
                LastEndRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
                LastEndRefY = TheView.GetRefYFromPixelY(TheEvent.getY());
                // Euclidean distance, e.g. start (1, 2) and end (4, 6) give sqrt(9 + 16) = 5.0,
                // shown as "Distance: 5.0".
                double Distance = Math.sqrt(
                                        (LastEndRefX - LastStartRefX)*(LastEndRefX - LastStartRefX) +
                                        (LastEndRefY - LastStartRefY)*(LastEndRefY - LastStartRefY));

                // The window is shown, fetched and refilled on every drag event, so its text
                // follows the pointer.
                STApp.ShowFloatingWindow(STInfoWindow.class);
                STInfoWindow TheDialog = (STInfoWindow) STApp.GetFloatingWindow(STInfoWindow.class);
                String Text = "Distance: " + Distance;
                TheDialog.SetText(Text);
                TheDialog.setVisible(true);
                Used = true;
            }
        }
        
        return Used;
    }

    @Override
    public boolean MouseReleased(STItem ItemClickedIn, STTool ToolIndex, STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;

        // Ends a drag whichever tool is passed, since only this group's state is cleared.
        if ((ItemClickedIn instanceof STItemContainer) && (Dragging)) {
            Used = true;
            Dragging =  false;
        }
        
        if (!Used) {
            Used = super.MouseReleased(ItemClickedIn, ToolIndex, TheView, TheEvent);
        }

        return Used;
    }

    @Override
    public void Paint(STItem ItemClickedIn, STTool ToolIndex, STView TheView) throws Exception {
        // Draws the measured line only while a drag is in progress; the default painting still
        // runs afterwards.
        if ((ItemClickedIn instanceof STItemContainer) && (Dragging)) {
            TheView.DrawRefLine(LastStartRefX, LastStartRefY,
                                LastEndRefX, LastEndRefY);
        }
        super.Paint(ItemClickedIn, ToolIndex, TheView);
    }
    
    
}
