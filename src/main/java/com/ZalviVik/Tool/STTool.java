/*
 * Describes one selectable tool: its display name, an icon file, the item classes it lists as
 * supported and a style flag. Each tool keeps a reference to the STTools group that owns it. Every
 * mouse and paint call it receives is forwarded to that group with the tool itself passed along,
 * so one group can serve several tools and tell them apart by identity. With no owner, mouse calls
 * report false (not used) and painting does nothing.
 */
package com.ZalviVik.Tool;

import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;

import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;

public class STTool {
    
    /**
     * Owning group that receives every forwarded event; STToolMeasure checks the passed tool by
     * reference, so this must be the group that lists the tool.
     */
    private STTools OuterObject = null;
    private String Name = "";
    private String FilePath = "";
    private ImageIcon TheIcon = null;
    private Class[] Supported = null;
    private boolean UsesStyle = false;
    
    @Override
    public String toString () {
        return Name;
    }
    
    public String GetName () {
        return Name;
    }

    public Class[] GetSupported() {
        return Supported;
    }

    public STTools GetOuter() {
        return OuterObject;
    }
    
    public boolean GetUsesStyle() {
        return UsesStyle;
    }
    
    /**
     * Leaves UsesStyle false; the five-argument form sets it.
     */
    public STTool(STTools NewOuterObject, String NewName, String NewFilePath, Class[] NewSupported) {
        OuterObject = NewOuterObject;
        Name = NewName;
        FilePath = NewFilePath;
        Supported = NewSupported;
    }
    
    public STTool(STTools NewOuterObject, String NewName, String NewFilePath, Class[] NewSupported, boolean NewUsesStyle) {
        OuterObject = NewOuterObject;
        Name = NewName;
        FilePath = NewFilePath;
        Supported = NewSupported;
        UsesStyle = NewUsesStyle;
    }
    
    /**
     * Looked up through the owner's class with a relative name, so the file sits in a resources
     * folder under that class's package, e.g. com/ZalviVik/Tool/resources/Tool_Measure.png for the
     * measure tool. A found icon is cached; a missing file gives null and is searched again on the
     * next call. A non-null owner is required.
     */
    public ImageIcon GetIcon () {
        if (TheIcon == null) {
            URL IconURL = OuterObject.getClass().getResource("resources/" + FilePath);
            if (IconURL != null) {
                TheIcon = new ImageIcon(IconURL);
            }
        }
        return TheIcon;
    }
    
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MouseMoved(STItem ItemClickedIn, STView TheView, MouseEvent TheEvent) throws Exception {
        // Stays false when there is no owner, which callers read as the event not being handled.
        boolean Used = false;
        if (OuterObject != null) {
            Used = OuterObject.MouseMoved(ItemClickedIn, this, TheView, TheEvent);
        }
        return Used;
    }
    
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MousePressed(STItem ItemClickedIn, STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        if (OuterObject != null) {
            Used = OuterObject.MousePressed(ItemClickedIn, this, TheView, TheEvent);
        }
        return Used;
    }
    
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MouseDragged(STItem ItemClickedIn, STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        if (OuterObject != null) {
            Used = OuterObject.MouseDragged(ItemClickedIn, this, TheView, TheEvent);
        }
        return Used;
    }
    
    @STExtensionFunction(
        ReturnName = "Used",
        Parameters = "ItemClickedIn,ToolIndex,TheView,TheEvent",
        Default = "false")
    public boolean MouseReleased(STItem ItemClickedIn, STView TheView, MouseEvent TheEvent) throws Exception {
        boolean Used = false;
        if (OuterObject != null) {
            Used = OuterObject.MouseReleased(ItemClickedIn, this, TheView, TheEvent);
        }
        return Used;
    }
    
    
    @STExtensionFunction(
        ReturnName = "",
        Parameters = "ItemClickedIn,ToolIndex,TheView",
        Default = "")
    public void Paint(STItem ItemClickedIn, STView TheView) throws Exception {
        if (OuterObject != null) {
            OuterObject.Paint(ItemClickedIn, this, TheView);
        }
    }
    
}
