/*
 * Toolset of navigation and area-of-interest tools for item containers; it supplies only the tool
 * list and index lookup, with no mouse handling of its own, so event handling is left to the base
 * class.
 */
package com.ZalviVik.Tool;

import com.ZalviVik.Item.STItemContainer;

public class STToolsItemContainer extends STTools {
	private static final Class[] TypicalClasses = new Class[] {
			STItemContainer.class };

	public static final STToolsItemContainer TOOLS = new STToolsItemContainer();
	/**
	 * The None tool has no icon and no applicable classes, unlike the other nine tools.
	 */
	public static final STTool TOOL_NONE = new STTool(TOOLS, "None", null, null);
	public static final STTool TOOL_HAND = new STTool(TOOLS, "Hand", "Hand.png", TypicalClasses);
	public static final STTool TOOL_ARROW = new STTool(TOOLS, "Arrow", "Arrow.png", TypicalClasses);
	public static final STTool TOOL_ZOOM_IN = new STTool(TOOLS, "Zoom In", "ZoomIn.png", TypicalClasses);
	public static final STTool TOOL_ZOOM_OUT = new STTool(TOOLS, "Zoom Out", "ZoomOut.png", TypicalClasses);
	/**
	 * The point and path AOI tools share one icon file.
	 */
	public static final STTool TOOL_AOI_POINT = new STTool(TOOLS, "Point AOI", "AOI_Line.png", TypicalClasses);
	public static final STTool TOOL_AOI_LINE = new STTool(TOOLS, "Line AOI", "AOI_Line.gif", TypicalClasses);
	public static final STTool TOOL_AOI_BOX = new STTool(TOOLS, "Box AOI", "AOI_Box.gif", TypicalClasses);
	public static final STTool TOOL_AOI_PATH = new STTool(TOOLS, "Path AOI", "AOI_Line.png", TypicalClasses);
	public static final STTool TOOL_AOI_POLYGON = new STTool(TOOLS, "Polygon AOI", "AOI_Box.png", TypicalClasses);

	// Static so it is filled after the tools above exist, not while TOOLS is being built
	public static STTool[] TheTools = new STTool[] {
		TOOL_NONE,
		TOOL_HAND,
		TOOL_ARROW,
		TOOL_ZOOM_IN,
		TOOL_ZOOM_OUT,
		TOOL_AOI_POINT,
		TOOL_AOI_LINE,
		TOOL_AOI_BOX,
		TOOL_AOI_PATH,
		TOOL_AOI_POLYGON
	};
	@Override
	public int GetNumTools() {
		return TheTools.length;
	}
	/**
	 * Index is not range-checked, so a value outside 0 to 9 throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	public STTool GetTool(int Index) {
		return TheTools[Index];
	}
}
