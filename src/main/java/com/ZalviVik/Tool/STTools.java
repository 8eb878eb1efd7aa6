/*
 * Base for a group of tools: it reports how many tools it has, returns them by index, and receives
 * the mouse and paint events each STTool forwards with itself as the tool argument. Every method
 * here is a no-op default: no tools, nothing at any index, events reported as unused. Subclasses
 * such as STToolMeasure therefore override only what they handle and call these as the fallback.
 */
package com.ZalviVik.Tool;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;

import java.awt.event.MouseEvent;

public class STTools extends STBase {
    
    /**
     * No stored settings, so both property transfers do nothing.
     */
    @Override
    public void SetProperties(STProperties TheProperties) throws Exception {
        //EMPTY
    }
    
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        //EMPTY
    }
    
    @STExtensionFunction(
        ReturnName = "NumTools",
        Parameters = "",
        Default = "0")
    public int GetNumTools() {
        return 0;
    }
    
    /**
     * Returns null for every index because the base has no tools; subclasses index into their own
     * arrays.
     */
    @STExtensionFunction(
        ReturnName = "GetTool",
        Parameters = "",
        Default = "null")
    public STTool GetTool(int Index) {
        return null;
    }
    
    
    /**
     * False reports the event as not used; overrides return true when they consume it.
     */
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MouseMoved(STItem ItemClickedIn, STTool ToolIndex, STView TheView, MouseEvent TheEvent) throws Exception {
        return false;
    }
    
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MousePressed(STItem ItemClickedIn, STTool ToolIndex, STView TheView, MouseEvent TheEvent) throws Exception {
        return false;
    }
    
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MouseDragged(STItem ItemClickedIn, STTool ToolIndex, STView TheView, MouseEvent TheEvent) throws Exception {
        return false;
    }
    
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MouseReleased(STItem ItemClickedIn, STTool ToolIndex, STView TheView, MouseEvent TheEvent) throws Exception {
        return false;
    }

    
    @STExtensionFunction(
        ReturnName = "",
        Parameters = "ItemClickedIn,ToolIndex,TheView",
        Default = "")
    public void Paint(STItem ItemClickedIn, STTool ToolIndex, STView TheView) throws Exception {
        //EMPTY
    }
    
    
}
