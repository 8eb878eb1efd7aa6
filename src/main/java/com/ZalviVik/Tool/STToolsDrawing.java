/*
 * Mouse handling for the drawing toolset, dispatched on the type of the item clicked. A press adds
 * a point to a selected point layer, arms a drag on a raster layer, or creates a new box, text,
 * line, arrow or regions item in a top container. Drag and release act only on raster layers and
 * only while the press armed them: the pencil stamps a pixel, the eraser draws into the raster's
 * mask, and the fill bucket runs on release. The Dragging flag and the last reference point are
 * kept on this instance between calls, so a press must come before the drag and release it serves.
 * Presses and releases nobody claims fall through to the base class.
 */
package com.ZalviVik.Tool;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBalloon;
import com.ZalviVik.Item.STItemBanner;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Item.STItemContainer;
import com.ZalviVik.Item.STItemPolygon;
import com.ZalviVik.Item.STItemText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.RasterTransform.STFillBucket;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Symbol.STArrowWithFletching;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Vector.STItemRegions;
import com.ZalviVik.Vector.STRegion;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

public class STToolsDrawing extends STTools {
	private static final Class[] TypicalClasses = new Class[] {
			STItemContainer.class };
	private static final Class[] PencilClasses = new Class[] {
			STItemContainer.class,
			STLayerRaster.class,
			STLayerVectors.class,
			STItemRegions.class,
			STRaster.class,
	};
	private static final Class[] PolygonClasses = new Class[] {
			STItemContainer.class,
			STLayerRegions.class,
			STItemRegions.class,
			STRegion.class
	};
	/**
	 * Shared by the eraser and the fill bucket, so both are offered only for raster layers and
	 * rasters.
	 */
	private static final Class[] EraserClasses = new Class[] {
			STLayerRaster.class,
			STRaster.class };

	public static final STToolsDrawing TOOLS = new STToolsDrawing();
	public static final STTool TOOL_ADD_PENCIL = new STTool(TOOLS, "Pencil", "Tool_Pencil.png", PencilClasses, true);
	public static final STTool TOOL_ADD_POLYGON = new STTool(TOOLS, "Polygon", "Tool_Polygon.png", PolygonClasses, true);
	public static final STTool TOOL_ADD_BOX = new STTool(TOOLS, "Box", "Tool_Rectangle.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_OVAL = new STTool(TOOLS, "Oval", "Tool_Oval.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_ROUNDED_RECTANGLE = new STTool(TOOLS, "Rounded Rectangle", "Tool_RoundedRectangle.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_LINE = new STTool(TOOLS, "Line", "Tool_Line.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_ARC = new STTool(TOOLS, "Arc", "Tool_Arc.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_BALLOON = new STTool(TOOLS, "Balloon", "Tool_Balloon.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_BANNER = new STTool(TOOLS, "Banner", "Tool_Banner.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_TEXT = new STTool(TOOLS, "Text", "Tool_Text.png", TypicalClasses, true);
	public static final STTool TOOL_ADD_ARROW = new STTool(TOOLS, "Arrow", "Tool_Arrow.png", TypicalClasses, true);
	public static final STTool TOOL_ERASER = new STTool(TOOLS, "Eraser", "Tool_Eraser.png", EraserClasses);
	public static final STTool TOOL_FILL_BUCKET = new STTool(TOOLS, "Fill Bucket", "FillBucket.png", EraserClasses, true);

	/**
	 * Array position is the index GetTool takes, and its length, 13, is what GetNumTools reports.
	 */
	public static final STTool[] TheTools = new STTool[] {
		TOOL_ADD_PENCIL,
		TOOL_ADD_POLYGON,
		TOOL_ADD_BOX,
		TOOL_ADD_OVAL,
		TOOL_ADD_ROUNDED_RECTANGLE,
		TOOL_ADD_LINE,
		TOOL_ADD_ARC,
		TOOL_ADD_BALLOON,
		TOOL_ADD_BANNER,
		TOOL_ADD_TEXT,
		TOOL_ADD_ARROW,
		TOOL_ERASER,
		TOOL_FILL_BUCKET
	};
	/**
	 * Set only by a press on a raster layer with the pencil, eraser or fill bucket, and cleared
	 * only by a release on a raster layer.
	 */
	private boolean Dragging = false;
	/**
	 * Start of the next eraser segment; set on press and moved forward by RenderEraser after each
	 * segment, while the pencil ignores it.
	 */
	private double LastRefX = 0;
	private double LastRefY = 0;

	/**
	 * Sets the single pixel under the new point rather than a line from the previous one, so fast
	 * drags can leave gaps; does nothing if the layer has no raster.
	 */
	private void RenderPencil(STLayerRaster TheLayer, double NewRefX, double NewRefY) throws Exception {
		STRaster TheRaster = TheLayer.GetRaster();
		if(TheRaster == null) {
		} else {
			STStyle TheStyle = TheLayer.GetStyle();
			// Style falls back from the layer, to the app view, to a fresh default style, so a pen
			// value or colour is always available.
			if(TheStyle == null) {
				TheStyle = STApp.GetAppView().GetStyle();
				if(TheStyle == null) {
					TheStyle = new STStyle();
				}
			}
			// A one-band raster takes the pen's numeric value, while any other band count takes
			// the pen colour.
			if(TheRaster.GetNumBands() == 1) {
				double[] TheValue = new double[] { TheStyle.GetPenValue() };
				TheRaster.SetPixelByRefCoordinates(NewRefX, NewRefY, TheValue);
			} else {
				TheRaster.SetPixelByRefCoordinates(NewRefX, NewRefY, TheStyle.GetPenColor());
			}
			TheLayer.RepaintViews();
		}
	}
	/**
	 * Erases by painting a black line from the last point to the new one into the raster's mask,
	 * then storing the updated mask bytes back on the raster; does nothing if there is no raster.
	 */
	private void RenderEraser(STLayerRaster TheLayer, double NewRefX, double NewRefY) throws Exception {
		STRaster TheRaster = TheLayer.GetRaster();
		if(TheRaster == null) {
		} else {
			TheRaster.SetupMask(-1);
			STStyle TheStyle = new STStyle();
			TheStyle.SetPenColor(Color.BLACK);
			STRaster TheMaskRaster = TheRaster.GetMaskAsRaster(false);
			STView TheRasterView = STToRaster.NewView(TheMaskRaster, TheStyle, null, false, false);
			// The last point is advanced only after drawing, so each drag event continues the
			// stroke from where the previous segment ended.
			TheRasterView.DrawRefLine(LastRefX, LastRefY, NewRefX, NewRefY);
			LastRefX = NewRefX;
			LastRefY = NewRefY;
			// The rendered image is taken back into the mask raster, and its bytes then become the
			// raster's mask before the change is announced and views repaint.
			BufferedImage TheImage = TheRasterView.GetImage();
			TheMaskRaster.TakeRenderedImage(TheImage);
			TheRaster.SetMaskMatrix(STArrayUtil.Clone(TheMaskRaster.GetMatrixOfBytes()));
			TheRaster.RasterChanged();
			TheLayer.RepaintViews();
		}

	}

	@Override
	public int GetNumTools() {
		return TheTools.length;
	}
	@Override
	public STTool GetTool(int Index) {
		// Index is not range-checked, so a value outside 0 to 12 throws
		// ArrayIndexOutOfBoundsException.
		return TheTools[Index];
	}
	@Override
	public boolean MousePressed(STItem ItemClickedIn, STTool TheTool, STView TheView, MouseEvent TheEvent) throws Exception {
		// The click is converted once to reference coordinates and reused by every branch below.
		double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
		double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());
		boolean Used = false;
		if(ItemClickedIn instanceof STLayerPoint) {
			STLayerPoint TheLayer = (STLayerPoint)ItemClickedIn;
			// Only a selected point layer takes pencil clicks; the new point goes into the row
			// index InsertRow(-1) returns.
			if(TheTool == TOOL_ADD_PENCIL && ItemClickedIn.GetSelected()) {
				int Index = TheLayer.InsertRow(-1);
				TheLayer.SetPoint(Index, RefX, RefY);
				Used = true;
			}
		} else if(ItemClickedIn instanceof STLayerRaster) {
			// No pixels change on press; the first mark appears on the next drag or on release.
			if(TheTool == TOOL_ADD_PENCIL || TheTool == TOOL_ERASER || TheTool == TOOL_FILL_BUCKET) {
				LastRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
				LastRefY = TheView.GetRefYFromPixelY(TheEvent.getY());
				Dragging = true;
				Used = true;
			}
		} else if(ItemClickedIn instanceof STItemContainer) {
			STItemContainer TheContainer = (STItemContainer)ItemClickedIn;
			double OffsetRefX = RefX;
			double OffsetRefY = RefY;
			// Cloned so edits to the new item's style leave the preference default untouched.
			STStyle TheStyle = (STStyle)STApp.GetPreferences().GetDefaultStyle().clone();
			if(TheTool == TOOL_ADD_BOX || TheTool == TOOL_ADD_OVAL || TheTool == TOOL_ADD_ROUNDED_RECTANGLE || TheTool == TOOL_ADD_ARC) {
				// Only a top container receives new items; in a nested one Used stays false and
				// the press goes to the base class.
				if(!ItemClickedIn.IsTopContainer()) {
				} else {
					STItemBox TheBox = new STItemBox();
					if(TheTool == TOOL_ADD_BOX) {
						TheBox.SetBorderShape(STItemBox.BORDER_SHAPE.BOX);
					}
					if(TheTool == TOOL_ADD_OVAL) {
						TheBox.SetBorderShape(STItemBox.BORDER_SHAPE.OVAL);
					}
					if(TheTool == TOOL_ADD_ROUNDED_RECTANGLE) {
						TheBox.SetBorderShape(STItemBox.BORDER_SHAPE.ROUNDED_RECTANGLE);
					}
					if(TheTool == TOOL_ADD_ARC) {
						TheBox.SetBorderShape(STItemBox.BORDER_SHAPE.ARC);
					}
					TheBox.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
					// The box starts as a zero-size extent at the click, with its lower-right
					// corner held as the drag part so later drags can size it.
					TheBox.SetExtent(new STBounds(OffsetRefX, OffsetRefY, 0, 0));
					TheBox.SetDragPart(STItem.PART.LOWER_RIGHT, OffsetRefX, OffsetRefY);
					ItemClickedIn.InsertContentAtStart(TheBox, true);
					STApp.UnselectAll();
					TheBox.SetSelected(true);
					Used = true;
				}
			}
			// Text tools first offer the press to existing text items in the container, in content
			// order, stopping at the first one that uses it.
			if(TheTool == TOOL_ADD_TEXT || TheTool == TOOL_ADD_BALLOON || TheTool == TOOL_ADD_BANNER) {
				if(!ItemClickedIn.IsTopContainer()) {
				} else {
					// Let an existing text item under the click handle it first
					STItem TheItem = (STItem)ItemClickedIn.LockFirstContent(0, false, STItem.class, false);
					while(TheItem != null && !Used) {
						try {
							if(TheItem instanceof STItemText) {
								TheContainer.MoveToParent(TheView, TheItem);
								Used = TheItem.MousePressed(TheView, TheEvent);
								TheContainer.MoveFromParent(TheView, TheItem);
							}
						} finally {
							// Each locked item is unlocked here even if its MousePressed throws,
							// and the next item is locked only when this one did not use the
							// press.
							TheItem.Unlock(false);
						}
						if(!Used) {
							TheItem = (STItem)ItemClickedIn.LockNextContent(TheItem, 0, false, STItem.class, false);
						}
					}
					// No existing text item claimed the press, so a new one is made; a banner is
					// placed through StartCreate at the click rather than by extent and drag part.
					if(!Used) {
						STItemText TheTextBox = null;
						STApp.UnselectAll();
						if(TheTool == TOOL_ADD_TEXT) {
							TheTextBox = new STItemText();
							TheTextBox.SetBorderShape(STItemBox.BORDER_SHAPE.BOX);
							TheTextBox.SetLinesFromText("Hello...");
							TheTextBox.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
							TheTextBox.SetExtent(new STBounds(OffsetRefX, OffsetRefY, 0, 0));
							TheTextBox.SetDragPart(STItem.PART.LOWER_RIGHT, OffsetRefX, OffsetRefY);
						} else if(TheTool == TOOL_ADD_BALLOON) {
							TheTextBox = new STItemBalloon();
							TheTextBox.SetBorderShape(STItemBox.BORDER_SHAPE.BOX);
							TheTextBox.SetLinesFromText("Hello...");
							TheTextBox.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
							TheTextBox.SetExtent(new STBounds(OffsetRefX, OffsetRefY, 0, 0));
							TheTextBox.SetDragPart(STItem.PART.LOWER_RIGHT, OffsetRefX, OffsetRefY);
						} else if(TheTool == TOOL_ADD_BANNER) {
							STItemBanner TheBanner = new STItemBanner();
							TheTextBox = TheBanner;
							TheTextBox.SetBorderShape(STItemBox.BORDER_SHAPE.BOX);
							TheTextBox.SetLinesFromText("Hello");
							TheTextBox.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
							TheBanner.StartCreate(RefX, RefY);
						}
						ItemClickedIn.InsertContentAtStart(TheTextBox, true);
						TheTextBox.SetSelected(true);
						Used = true;
					}
				}
			}
			if(TheTool == TOOL_ADD_LINE) {
				if(!ItemClickedIn.IsTopContainer()) {
				} else {
					// Both end points start at the click, and point 1 is made the drag point so
					// the line can be stretched out from its start.
					STItemPolygon TheLine = new STItemPolygon();
					TheLine.SetNumPoints(2);
					TheLine.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
					TheLine.SetPoint(0, OffsetRefX, OffsetRefY);
					TheLine.SetPoint(1, OffsetRefX, OffsetRefY);
					TheLine.SetDragPoint(1, OffsetRefX, OffsetRefY);
					ItemClickedIn.InsertContentAtStart(TheLine, true);
					STApp.UnselectAll();
					TheLine.SetSelected(true);
					Used = true;
				}
			} else if(TheTool == TOOL_ADD_ARROW) {
				if(!ItemClickedIn.IsTopContainer()) {
				} else {
					STArrowWithFletching TheLine = new STArrowWithFletching();
					// The arrow gets a fixed 32-pixel size in the current view; at 0.5 reference
					// units per pixel, RefWidth is 16 and the extent is 16 wide by -16 high from
					// the click.
					double RefWidth = TheView.GetRefWidthFromPixelWidth(32);
					STBounds TheExtent = new STBounds(OffsetRefX, OffsetRefY, RefWidth, -RefWidth);
					TheLine.SetExtent(TheExtent);
					TheLine.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
					ItemClickedIn.InsertContentAtStart(TheLine, true);
					STApp.UnselectAll();
					TheLine.SetSelected(true);
					Used = true;
				}
			} else if(TheTool == TOOL_ADD_PENCIL || TheTool == TOOL_ADD_POLYGON) {
				if(!ItemClickedIn.IsTopContainer()) {
				} else {
					// Pencil and polygon on a container create an empty regions item and pass the
					// press to it, so the drawing itself is left to that item.
					STItemRegions TheTarget = null;
					TheTarget = new STItemRegions();
					TheTarget.SetStyle(STStyle.USING_STYLE.CUSTOM, TheStyle);
					ItemClickedIn.InsertContentAtStart(TheTarget, true);
					STApp.UnselectAll();
					TheTarget.SetSelected(true);
					TheContainer.MoveToParent(TheView, TheTarget);
					Used = TheTarget.MousePressed(TheView, TheEvent);
					TheContainer.MoveFromParent(TheView, TheTarget);
				}
			}
		}
		// Any press not claimed above, including non-top containers and other tools, goes to the
		// base class.
		if(!Used) {
			Used = super.MousePressed(ItemClickedIn, TheTool, TheView, TheEvent);
		}
		return Used;
	}
	@Override
	public boolean MouseDragged(STItem ItemClickedIn, STTool TheTool, STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
		if(ItemClickedIn instanceof STLayerRaster) {
			STLayerRaster TheLayer = (STLayerRaster)ItemClickedIn;
			double NewRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
			double NewRefY = TheView.GetRefYFromPixelY(TheEvent.getY());
			if(Dragging) {
				if(TheTool == TOOL_ADD_PENCIL) {
					RenderPencil(TheLayer, NewRefX, NewRefY);
					Used = true;
				}
				if(TheTool == TOOL_ERASER) {
					RenderEraser(TheLayer, NewRefX, NewRefY);
					Used = true;
				}
			}
		}
		return Used;
	}
	@Override
	public boolean MouseReleased(STItem ItemClickedIn, STTool TheTool, STView TheView, MouseEvent TheEvent) throws Exception {
		boolean Used = false;
		if(ItemClickedIn instanceof STLayerRaster) {
			STLayerRaster TheLayer = (STLayerRaster)ItemClickedIn;
			if(Dragging) {
				double NewRefX = TheView.GetRefXFromPixelX(TheEvent.getX());
				double NewRefY = TheView.GetRefYFromPixelY(TheEvent.getY());
				if(TheTool == TOOL_ADD_PENCIL) {
					RenderPencil(TheLayer, NewRefX, NewRefY);
					Used = true;
				} else if(TheTool == TOOL_ERASER) {
					RenderEraser(TheLayer, NewRefX, NewRefY);
					Used = true;
				} else if(TheTool == TOOL_FILL_BUCKET) {
					STRaster TheRaster = TheLayer.GetRaster();
					if(TheRaster == null) {
					} else {
						STFillBucket TheProcess = new STFillBucket();
						// Reference coordinates become raster pixel coordinates and are rounded by
						// STBase.Round to pick the seed pixel.
						int PixelX = STBase.Round(TheRaster.GetPixelXFromRefX(NewRefX));
						int PixelY = STBase.Round(TheRaster.GetPixelYFromRefY(NewRefY));
						TheProcess.SetPixel(PixelX, PixelY);
						TheProcess.SetInput(0, TheLayer);
						STStyle TheStyle = ItemClickedIn.GetStyle();
						// Without a layer style, or with Ctrl held, the fill goes through a
						// dialog; otherwise it runs at once with the style's fill colour.
						if(TheStyle == null || TheEvent.isControlDown()) {
							STContent.OpenProcessDialog(TheProcess, TheLayer, TheLayer.GetParent(), "Fill Bucket", true);
						} else {
							TheProcess.SetNewColor(TheStyle.GetFillColor());
							TheProcess.Run();
						}
					}
					// The release counts as used even when the layer has no raster.
					Used = true;
				}
				// Disarmed only here, and only when the release lands on a raster layer.
				Dragging = false;
			}
		}
		if(!Used) {
			Used = super.MouseReleased(ItemClickedIn, TheTool, TheView, TheEvent);
		}
		return Used;
	}
}
