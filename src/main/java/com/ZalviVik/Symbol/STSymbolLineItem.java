/*
 * Defines the editable outline that a line symbol repeats along a path, and draws it either as a
 * shape being edited or as a closed polygon laid along a polyline. The outline is a rectangle
 * whose top and bottom heights are stored here and whose left and right x values come from the
 * parent STSymbolLine's middle start and end; each side carries its own list of intermediate
 * points. Mouse handlers hit-test corners, points and segments through InCoordinate, keep the hit
 * in Selected, and then drag it or offer a popup to insert or delete a point. PaintSymbol splits
 * the scene polyline into a start cap, a whole number of stretched middle repeats and an end cap,
 * and fits the outline onto it.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Item.STItemBox;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class STSymbolLineItem extends STItemBox
{
/**
 * Heights of the top and bottom edges in symbol units; both top corners share TopRefY and both
 * bottom corners share BottomRefY, so dragging any corner moves a whole edge.
 */
private double TopRefY = 1.000;
private double BottomRefY = -1.000;
/**
 * Each side's intermediate points as [0] x values and [1] y values, stored in drawing order: top
 * from start to end, right from top to bottom, bottom from end to start, left from bottom to top.
 * The corners are not stored in these arrays.
 */
private double TopCoordinates[][] = null;
private double RightCoordinates[][] = null;
private double BottomCoordinates[][] = null;
private double LeftCoordinates[][] = null;
/**
 * Result of the last hit test made by MousePressed; MouseDragged, the popup actions and
 * PaintHandles all read it.
 */
private InCoordinateResult Selected = new InCoordinateResult();
/**
 * True from a non-right-button press on a part until the next mouse release.
 */
private boolean Dragging = false;

private class MySettingsPanel extends STControlPanel
{
private STCheckBoxControl AutoAngleControl = null;
private STTextFieldControl GeoAngleControl = null;

/**
 * Settings are not copied into controls; the item's bounds are only recomputed from the current
 * shape.
 */
public void SetSettingsToUI() throws Exception
{
UpdateBounds();
}

public void GetSettingsFromUI() throws Exception
{
STSymbolLineItem.this.RepaintViews();
}
}

/**
 * The four sides own point lists, while the four corners have no index and only set TopRefY or
 * BottomRefY.
 */
private enum PART
{
NONE, LEFT, RIGHT, TOP, BOTTOM,
TOP_LEFT, TOP_RIGHT, BOTTOM_RIGHT, BOTTOM_LEFT
}

private void PaintSelectedHandle(
		STView TheView, PART ThePart, int Index,
		double RefX, double RefY,
		double MarkRefSize
	) throws Exception
{
// Draws a filled black circle over an already painted handle when it is the selected one, then
// restores the black-on-white style used for the other handles.
if (ThePart == Selected.ThePart)
	{
		// Index -1 marks a corner handle, which has no coordinate index
		if (Index == Selected.Index || Index == -1)
			{
			TheView.SetStyle(new STStyle(Color.BLACK, Color.BLACK));
			TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkRefSize, RefX, RefY, 0.000);
			TheView.SetStyle(new STStyle(Color.BLACK, Color.WHITE));
			}
	}
}

private void PaintHandles(
		STView TheView, PART ThePart, double Coordinates[][],
		double MarkRefSize
	) throws Exception
{
// Every point of the side gets an outline circle, and PaintSelectedHandle then fills the one that
// matches Selected.
for (int i = 0; i < Coordinates[0].length; i++)
	{
	TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkRefSize, Coordinates[0][i], Coordinates[1][i], 0.000);

	PaintSelectedHandle(TheView, ThePart, i, Coordinates[0][i], Coordinates[1][i], MarkRefSize);
	}
}

private double [][]InsertCoordinate(
		double Coordinates[][], int Index,
		double RefX, double RefY
	) throws Exception
{
// Returns a new array one longer than the input; Index may range from 0 to the old length. For
// example, inserting p at Index 1 into [a, b] gives [a, p, b]. The caller has to store the
// returned array.
double NewCoordinates[][] = new double[2][];

NewCoordinates[0] = new double[Coordinates[0].length+1];
NewCoordinates[1] = new double[Coordinates[0].length+1];

for (int i = 0; i < Index; i++)
	{
	NewCoordinates[0][i] = Coordinates[0][i];
	NewCoordinates[1][i] = Coordinates[1][i];
	}

NewCoordinates[0][Index] = RefX;
NewCoordinates[1][Index] = RefY;

// Everything from Index onward moves up one slot to make room for the new point.
for (int i = Index; i < Coordinates[0].length; i++)
	{
	NewCoordinates[0][i+1] = Coordinates[0][i];
	NewCoordinates[1][i+1] = Coordinates[1][i];
	}

RepaintViews();
return NewCoordinates;
}

private double [][]DeleteCoordinate(
		double Coordinates[][], int Index
	) throws Exception
{
// Returns a new array one shorter than the input, with Index in 0 to length-1. For example,
// deleting Index 1 from [a, b, c] gives [a, c]. Deleting the only point leaves empty arrays, which
// InPart handles as a side with no points.
double NewCoordinates[][] = new double[2][];

NewCoordinates[0] = new double[Coordinates[0].length - 1];
NewCoordinates[1] = new double[Coordinates[0].length - 1];

for (int i = 0; i < Index; i++)
	{
	NewCoordinates[0][i] = Coordinates[0][i];
	NewCoordinates[1][i] = Coordinates[1][i];
	}

for (int i = (Index + 1); i < Coordinates[0].length; i++)
	{
	NewCoordinates[0][i-1] = Coordinates[0][i];
	NewCoordinates[1][i-1] = Coordinates[1][i];
	}

RepaintViews();
return NewCoordinates;
}

private int InCoordinate(
		double Coordinates[][],
		double RefX, double RefY,
		double Tolerance
	)
{
// Checks x and y separately, so the hit area is a square of half-width Tolerance. When several
// points are within range, the one with the highest index wins.
int Index = -1;

for (int i = 0; i < Coordinates[0].length; i++)
	{
	if (Math.abs(RefX - Coordinates[0][i]) <= Tolerance)
		{
		if (Math.abs(RefY - Coordinates[1][i]) <= Tolerance)
			{
			Index= i;
			}
		}
	}
	
return Index;
}

// Returns the insertion index of the segment near the point, or -1
private int InSegment(
		double Coordinates[][],
		double RefX, double RefY,
		double Tolerance
	)
{
// The first segment within Tolerance ends the loop. The returned value is the index of the
// segment's second point, which is the position where InsertCoordinate would place a new point
// between the two.
int Index= -1;

double Xs[] = Coordinates[0];
double Ys[] = Coordinates[1];

// With fewer than two points there are no inner segments and the result stays -1.
for (int CoordinateIndex = 0; ((CoordinateIndex < (Coordinates[0].length-1)) && (Index == -1)); CoordinateIndex++)
	{
	double Distance =
		STGeometryUtil.DistanceToSegment(
			Xs[CoordinateIndex], Ys[CoordinateIndex],
			Xs[CoordinateIndex + 1], Ys[CoordinateIndex + 1],
			RefX, RefY);
	if (Distance <= Tolerance)
		{
		Index= CoordinateIndex + 1;
		}
	}

return Index;
}

private class InCoordinateResult
	{
	/**
	 * Index holds a point index for a point hit, or an insertion index when InSegement is true,
	 * and stays -1 for corners.
	 */
	int Index = -1;
	PART ThePart = PART.NONE;
	boolean InSegement = false;
	}

// Hit test of one side: its coordinates, the segments between them and
// the segments joining them to the side's start and end corners
private InCoordinateResult InPart(
		PART ThePart,
		double StartRefX, double StartRefY,
		double EndRefX, double EndRefY,
		double Coordinates[][],
		double RefX, double RefY,
		double Tolerance
	)
{
// The tests run in order: a point, then an inner segment, then the segment from the start corner
// to the first point (insertion index 0), then the segment from the last point to the end corner
// (insertion index NumCoordinates). A side with no points is tested as one straight segment from
// corner to corner.
InCoordinateResult TheResult = new InCoordinateResult();

TheResult.Index = InCoordinate(Coordinates, RefX, RefY, Tolerance);
if (TheResult.Index == -1)
	{
	TheResult.Index = InSegment(Coordinates, RefX, RefY, Tolerance);
	if (TheResult.Index != -1)
		{
		TheResult.InSegement = true;
		}
	}

int NumCoordinates = Coordinates[0].length;
if (TheResult.Index == -1 && NumCoordinates != 0)
	{
	double Distance =
		STGeometryUtil.DistanceToSegment(
			StartRefX, StartRefY,
			Coordinates[0][0], Coordinates[1][0],
			RefX, RefY);
	if (Distance <= Tolerance)
		{
		TheResult.Index = 0;
		TheResult.InSegement = true;
		}
	}

if (TheResult.Index == -1 && NumCoordinates != 0)
	{
	double Distance =
		STGeometryUtil.DistanceToSegment(
			Coordinates[0][NumCoordinates - 1], Coordinates[1][NumCoordinates - 1],
			EndRefX, EndRefY,
			RefX, RefY);
	if (Distance <= Tolerance)
		{
		TheResult.Index = NumCoordinates;
		TheResult.InSegement = true;
		}
	}

if (TheResult.Index == -1 && NumCoordinates == 0)
	{
	double Distance =
		STGeometryUtil.DistanceToSegment(
			StartRefX, StartRefY, EndRefX, EndRefY,
			RefX, RefY);
	if (Distance <= Tolerance)
		{
		TheResult.Index = 0;
		TheResult.InSegement = true;
		}
	}

// The part is set only on a hit, so callers can test ThePart against NONE to find out whether
// anything was hit.
if (TheResult.Index >= 0)
	{
	TheResult.ThePart = ThePart;
	}

return TheResult;
}

private InCoordinateResult InCoordinate(
		double RefX, double RefY,
		double Tolerance
	)
{
InCoordinateResult TheResult = new InCoordinateResult();

// Casts the parent without a null check, so the item must already be attached to an STSymbolLine.
STSymbolLine TheParentSymbolLine = (STSymbolLine)this.GetParent();

double StartRefX = TheParentSymbolLine.GetMiddleStartRefX();
double EndRefX = TheParentSymbolLine.GetMiddleEndRefX();

// Corner checks come first and a later match overwrites an earlier one. If the outline is squeezed
// so that corners fall within the same tolerance, the bottom-right check has the last word.
if (Math.abs(RefX - StartRefX) <= Tolerance && Math.abs(RefY - TopRefY) <= Tolerance)
	{
	TheResult.ThePart = PART.TOP_LEFT;
	}

if (Math.abs(RefX - StartRefX) <= Tolerance && Math.abs(RefY - BottomRefY) <= Tolerance)
	{
	TheResult.ThePart = PART.BOTTOM_LEFT;
	}

if (Math.abs(RefX - EndRefX) <= Tolerance && Math.abs(RefY - TopRefY) <= Tolerance)
	{
	TheResult.ThePart = PART.TOP_RIGHT;
	}

if (Math.abs(RefX - EndRefX) <= Tolerance && Math.abs(RefY - BottomRefY) <= Tolerance)
	{
	TheResult.ThePart = PART.BOTTOM_RIGHT;
	}

// Sides are tried in the order left, top, right, bottom, and the first side with a hit is kept.
// Each side is passed its start and end corners in the same order its points are stored.
if (TheResult.ThePart == PART.NONE)
	{
	TheResult = InPart(PART.LEFT, StartRefX, BottomRefY, StartRefX, TopRefY, LeftCoordinates, RefX, RefY, Tolerance);
	}

if (TheResult.ThePart == PART.NONE)
	{
	TheResult = InPart(PART.TOP, StartRefX, TopRefY, EndRefX, TopRefY, TopCoordinates, RefX, RefY, Tolerance);
	}

if (TheResult.ThePart == PART.NONE)
	{
	TheResult = InPart(PART.RIGHT, EndRefX, TopRefY, EndRefX, BottomRefY, RightCoordinates, RefX, RefY, Tolerance);
	}

if (TheResult.ThePart == PART.NONE)
	{
	TheResult = InPart(PART.BOTTOM, EndRefX, BottomRefY, StartRefX, BottomRefY, BottomCoordinates, RefX, RefY, Tolerance);
	}

return TheResult;
}

private void SetCoordinatePosition(PART ThePart, int Index, double RefX, double RefY) throws Exception
{
// For a side, Index must be a valid point index within that side's array. For a corner, only RefY
// is used because the corner's x is fixed by the parent line.
switch (ThePart)	{
	case LEFT:
		LeftCoordinates[0][Index] = RefX; LeftCoordinates[1][Index] = RefY; break;
	case RIGHT:
		RightCoordinates[0][Index] = RefX; RightCoordinates[1][Index] = RefY; break;
	case TOP:
		TopCoordinates[0][Index] = RefX; TopCoordinates[1][Index] = RefY; break;
	case BOTTOM:
		BottomCoordinates[0][Index] = RefX; BottomCoordinates[1][Index] = RefY; break;
	case BOTTOM_LEFT:
	case BOTTOM_RIGHT:
		BottomRefY = RefY; break;
	case TOP_LEFT:
	case TOP_RIGHT:
		TopRefY = RefY; break;
	}

RepaintViews();
}

private void DrawPolyline(
		STView TheView,
		double RefX1, double RefY1,
		double RefX2, double RefY2,
		double[][] Coordinates
	) throws Exception
{
double ThePolyline[][] = GetPolyline(RefX1, RefY1, RefX2, RefY2, Coordinates);

TheView.DrawRefLines(ThePolyline[0], ThePolyline[1], null, ThePolyline[0].length, false, 0.000);
}

private double[][] GetPolyline(
		double RefX1, double RefY1,
		double RefX2, double RefY2,
		double Coordinates[][]
	) throws Exception
{
// Builds a polyline made of the start point, the side's points and then the end point. For
// example, the default top side gives (StartRefX, 1), (0, 1), (EndRefX, 1). A null point array
// yields just the two end points.
int NumCoordinates = 2;
if (Coordinates != null)
	{
	NumCoordinates += Coordinates[0].length;
	}

double Xs[] = new double[NumCoordinates];
double Ys[] = new double[NumCoordinates];

Xs[0] = RefX1;
Ys[0] = RefY1;

for (int i = 0; i < NumCoordinates - 2; i++)
	{
	Xs[i + 1] = Coordinates[0][i];
	Ys[i + 1] = Coordinates[1][i];
	}

Xs[NumCoordinates - 1] = RefX2;
Ys[NumCoordinates - 1] = RefY2;

double TheResult[][] = new double[2][];

TheResult[0] = Xs;
TheResult[1] = Ys;

return TheResult;
}

/**
 * Widens TheBounds so that every point of one side fits inside it.
 */
private void IncludeCoordinates(double[][] Coordinates, STBounds TheBounds)
{
for (int i = 0; i < Coordinates[0].length; i++)
	{
	TheBounds.Include(Coordinates[0][i], Coordinates[1][i]);
	}
}

/**
 * Replaces the side's array with a copy that has the point inserted. Corner parts match no case
 * and leave the arrays unchanged.
 */
private void InsertCoordinate(PART ThePart, int Index, double RefX, double RefY) throws Exception
{
switch (ThePart)
	{
	case LEFT: LeftCoordinates = InsertCoordinate(LeftCoordinates, Index, RefX, RefY); break;
	case RIGHT: RightCoordinates = InsertCoordinate(RightCoordinates, Index, RefX, RefY); break;
	case TOP: TopCoordinates = InsertCoordinate(TopCoordinates, Index, RefX, RefY); break;
	case BOTTOM: BottomCoordinates = InsertCoordinate(BottomCoordinates, Index, RefX, RefY); break;
	}
RepaintViews();
}

/**
 * Replaces the side's array with a copy that has the point removed. Corner parts match no case.
 */
private void DeleteCoordinate(PART ThePart, int Index) throws Exception
{
switch (ThePart)
	{
	case LEFT: LeftCoordinates = DeleteCoordinate(LeftCoordinates, Index); break;
	case RIGHT: RightCoordinates = DeleteCoordinate(RightCoordinates, Index); break;
	case TOP: TopCoordinates = DeleteCoordinate(TopCoordinates, Index); break;
	case BOTTOM: BottomCoordinates = DeleteCoordinate(BottomCoordinates, Index); break;
	}
RepaintViews();
}

/**
 * Reference-space position of the right-click that opened a popup; the insert action runs later
 * and reads it from here.
 */
private double MyRefX = 0.000;
private double MyRefY = 0.000;

private void ShowLineSegementPopupMenu(STView TheView, int X, int Y) throws Exception
{
JPopupMenu ThePopupMenu = new JPopupMenu();

MyRefX = TheView.GetRefXFromPixelX(X);
MyRefY = TheView.GetRefYFromPixelY(Y);

STSystemUtil.AddMenuItem(ThePopupMenu, "", "Insert Coordinate",
	new STActionListener()
		{
		public void ActionPerformed(ActionEvent evt) throws Exception
			{
			// Selected.Index is the insertion index from the segment hit, so the new point lands
			// between the two ends of the clicked segment, at the click position.
			InsertCoordinate(Selected.ThePart, Selected.Index, MyRefX, MyRefY);

			RepaintViews();
			}
		});

TheView.ShowPopupMenu(ThePopupMenu, X, Y);
}

protected void ShowCoordinatePopupMenu(STView TheView, int X, int Y) throws Exception
{
JPopupMenu ThePopupMenu = new JPopupMenu();

MyRefX = TheView.GetRefXFromPixelX(X);
MyRefY = TheView.GetRefYFromPixelY(Y);

STSystemUtil.AddMenuItem(ThePopupMenu, "", "Delete Coordinate",
	new STActionListener()
		{
		public void ActionPerformed(ActionEvent evt) throws Exception
			{
			// Selected.Index is the point index from the point hit made by the same right-click.
			DeleteCoordinate(Selected.ThePart, Selected.Index);

			RepaintViews();
			}
		});

TheView.ShowPopupMenu(ThePopupMenu, X, Y);
}

public void WriteProperties(STJSONWriter TheWriter) throws Exception
{
// Only the two edge heights go to JSON, inside a child object named after this class; the point
// lists are not written here.
super.WriteProperties(TheWriter);
TheWriter.OpenObject("STSymbolLineItem");
TheWriter.Write("TopRefY", TopRefY);
TheWriter.Write("BottomRefY", BottomRefY);
TheWriter.CloseObject();
}

public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
{
super.ReadProperties(ParentNode);

// When the child object is missing, the current heights are left as they are.
STJSONReaderNode MyNode = ParentNode.GetChildNode("STSymbolLineItem");
if (MyNode != null)
	{
	TopRefY = MyNode.Get("TopRefY", TopRefY);
	BottomRefY = MyNode.Get("BottomRefY", BottomRefY);
	}
}

public void GetProperties(STProperties TheSettings) throws Exception
{
super.GetProperties(TheSettings);

// The heights are stored only when they differ from the constructor defaults of 1 and -1. All
// eight point arrays are always stored.
if (TopRefY != 1.000)
	{
	TheSettings.Add(STSymbolLineItem.class, "TopRefY", TopRefY);
	}

if (BottomRefY != -1.000)
	{
	TheSettings.Add(STSymbolLineItem.class, "BottomRefY", BottomRefY);
	}

TheSettings.Add(STSymbolLineItem.class, "TopCoordinatesX", TopCoordinates[0]);
TheSettings.Add(STSymbolLineItem.class, "TopCoordinatesY", TopCoordinates[1]);

TheSettings.Add(STSymbolLineItem.class, "RightCoordinatesX", RightCoordinates[0]);
TheSettings.Add(STSymbolLineItem.class, "RightCoordinatesY", RightCoordinates[1]);

TheSettings.Add(STSymbolLineItem.class, "BottomCoordinatesX", BottomCoordinates[0]);
TheSettings.Add(STSymbolLineItem.class, "BottomCoordinatesY", BottomCoordinates[1]);

TheSettings.Add(STSymbolLineItem.class, "LeftCoordinatesX", LeftCoordinates[0]);
TheSettings.Add(STSymbolLineItem.class, "LeftCoordinatesY", LeftCoordinates[1]);
}

public void SetProperties(STProperties TheSettings) throws Exception
{
super.SetProperties(TheSettings);

// The current heights are passed in as the fallback values.
TopRefY = TheSettings.Get(STSymbolLineItem.class, "TopRefY", TopRefY);

BottomRefY = TheSettings.Get(STSymbolLineItem.class, "BottomRefY", BottomRefY);

// The arrays are replaced before the reads, so the fallback passed for each point list is null.
TopCoordinates = new double [2][];
RightCoordinates = new double [2][];
BottomCoordinates = new double [2][];
LeftCoordinates = new double [2][];

TopCoordinates[0] = TheSettings.Get(STSymbolLineItem.class, "TopCoordinatesX", TopCoordinates[0]);
TopCoordinates[1] = TheSettings.Get(STSymbolLineItem.class, "TopCoordinatesY", TopCoordinates[1]);

RightCoordinates[0] = TheSettings.Get(STSymbolLineItem.class, "RightCoordinatesX", RightCoordinates[0]);
RightCoordinates[1] = TheSettings.Get(STSymbolLineItem.class, "RightCoordinatesY", RightCoordinates[1]);

BottomCoordinates[0] = TheSettings.Get(STSymbolLineItem.class, "BottomCoordinatesX", BottomCoordinates[0]);
BottomCoordinates[1] = TheSettings.Get(STSymbolLineItem.class, "BottomCoordinatesY", BottomCoordinates[1]);

LeftCoordinates[0] = TheSettings.Get(STSymbolLineItem.class, "LeftCoordinatesX", LeftCoordinates[0]);
LeftCoordinates[1] = TheSettings.Get(STSymbolLineItem.class, "LeftCoordinatesY", LeftCoordinates[1]);
}

public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
{
super.AddSettingsPanels(TheDialog);
TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
}

protected void AddMenuItems(Container ThePopupMenu) throws Exception
{
// Adds an "Insert" menu to the popup before the base class adds its own items.
STSystemUtil.NewMenu(ThePopupMenu, "", "Insert");

super.AddMenuItems(ThePopupMenu);
}

public void SetSelected(boolean New) throws Exception
{
super.SetSelected(New);
// Clearing the selected part when the item is deselected stops PaintHandles from drawing the edit
// handles.
if (New == false)
	{
	Selected.ThePart = PART.NONE;
	}
}

protected void UpdateBounds() throws Exception
{
// Does nothing while there is no parent, so it is harmless to call from the constructor before the
// item is attached.
STSymbolLine TheParentSymbolLine = (STSymbolLine)this.GetParent();
if (TheParentSymbolLine != null)
	{
	double StartRefX = TheParentSymbolLine.GetMiddleStartRefX();
	double EndRefX = TheParentSymbolLine.GetMiddleEndRefX();

	// Starts from a zero-size bounds at the top-left corner, then includes the other three corners
	// and every side point.
	STBounds TheBounds = new STBounds(StartRefX, TopRefY, 0.000, 0.000);

	TheBounds.Include(StartRefX, BottomRefY);
	TheBounds.Include(EndRefX, TopRefY);
	TheBounds.Include(EndRefX, BottomRefY);

	IncludeCoordinates(TopCoordinates, TheBounds);
	IncludeCoordinates(RightCoordinates, TheBounds);
	IncludeCoordinates(BottomCoordinates, TheBounds);
	IncludeCoordinates(LeftCoordinates, TheBounds);

	SetBounds(TheBounds);
	}
}

public void PaintContent(STView TheView) throws Exception
{
STItem TheItem = null;

// The view's style is saved and restored at the end, so the red pen used for the outline does not
// carry over to other items.
STStyle OldStyle = TheView.GetStyle();

STBounds Extent = GetExtent();
if (GetStyle() != null)
	{
	TheView.SetStyle(GetStyle());
	}

STSymbolLine TheParentSymbolLine = (STSymbolLine)this.GetParent();

double StartRefX = TheParentSymbolLine.GetMiddleStartRefX();
double EndRefX = TheParentSymbolLine.GetMiddleEndRefX();

STStyle NewStyle = new STStyle();
NewStyle.SetPenColor(Color.RED);
TheView.SetStyle(NewStyle);

// Each side is drawn as its own polyline between its two corners, in the same order the hit test
// uses.
DrawPolyline(TheView, StartRefX, TopRefY, EndRefX, TopRefY, TopCoordinates);
DrawPolyline(TheView, EndRefX, TopRefY, EndRefX, BottomRefY, RightCoordinates);
DrawPolyline(TheView, EndRefX, BottomRefY, StartRefX, BottomRefY, BottomCoordinates);
DrawPolyline(TheView, StartRefX, BottomRefY, StartRefX, TopRefY, LeftCoordinates);

TheView.SetStyle(OldStyle);
}

public void PaintHandles(STView TheView) throws Exception
{
super.PaintHandles(TheView);

// The handles are drawn only while editing and only after something has been hit, since
// PaintHandles checks ThePart against NONE.
if (GetEditing() && Selected != null && Selected.ThePart != PART.NONE)
	{
	TheView.SetStyle(new STStyle(Color.BLACK, Color.WHITE));
	
	STBounds ViewExtent = TheView.GetExtent();
	// Draws a horizontal guide along y = 0 across the whole view; this is the line the symbol's
	// outline is laid along.
	TheView.DrawRefLine(ViewExtent.GetXMin(), 0.000, ViewExtent.GetXMax(), 0.000);

	// Handle size is a fixed pixel size converted to reference units, so the handles keep the same
	// size on screen at any zoom.
	double MarkRefSize = TheView.GetRefWidthFromPixelWidth(STSymbol.HOT_SPOT_PIXEL_SIZE);
	
	PaintHandles(TheView, PART.LEFT, LeftCoordinates, MarkRefSize);
	PaintHandles(TheView, PART.TOP, TopCoordinates, MarkRefSize);
	PaintHandles(TheView, PART.RIGHT, RightCoordinates, MarkRefSize);
	PaintHandles(TheView, PART.BOTTOM, BottomCoordinates, MarkRefSize);

	STSymbolLine TheParentSymbolLine = (STSymbolLine)this.GetParent();
	double LeftRefX = TheParentSymbolLine.GetMiddleStartRefX();
	double RightRefX = TheParentSymbolLine.GetMiddleEndRefX();

	TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkRefSize, LeftRefX, TopRefY, 0.000);
	TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkRefSize, LeftRefX, BottomRefY, 0.000);

	TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkRefSize, RightRefX, TopRefY, 0.000);
	TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkRefSize, RightRefX, BottomRefY, 0.000);

	// Index -1 makes PaintSelectedHandle compare only the corner part.
	PaintSelectedHandle(TheView, PART.TOP_LEFT, -1, LeftRefX, TopRefY, MarkRefSize);
	PaintSelectedHandle(TheView, PART.BOTTOM_LEFT, -1, LeftRefX, BottomRefY, MarkRefSize);

	PaintSelectedHandle(TheView, PART.TOP_RIGHT, -1, RightRefX, TopRefY, MarkRefSize);
	PaintSelectedHandle(TheView, PART.BOTTOM_RIGHT, -1, RightRefX, BottomRefY, MarkRefSize);
	}
}

public boolean In(double RefX, double RefY, double Tolerance) throws Exception
{
boolean Result = false;

// The local Selected shadows the field, so a plain hit test never changes the current selection.
InCoordinateResult Selected = InCoordinate(RefX, RefY, Tolerance);
if (Selected.ThePart != PART.NONE)
	{
	Result = true;
	}

return Result;
}

public boolean MouseMoved(STView TheView, MouseEvent TheEvent) throws Exception
{
boolean Used = false;

double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

// The hit tolerance is 8 pixels converted to reference units.
double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

if (GetEditing())
	{
	// Local result only; hovering shows the move cursor but leaves the stored selection as it is.
	InCoordinateResult Selected = InCoordinate(RefX, RefY, Tolerance);
	
	if (Selected.ThePart != PART.NONE)
		{
		TheView.SetCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		Used = true;
		}
	}

// Events this item does not use are passed to the base class.
if (Used == false)
	{
	Used = super.MouseMoved(TheView, TheEvent);
	}

return Used;
}

public boolean MousePressed(STView TheView, MouseEvent TheEvent) throws Exception
{
boolean Used = false;

double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

double Tolerance = TheView.GetRefWidthFromPixelWidth(8);

// Every press replaces the stored selection, even when not editing, so a press that misses clears
// it to NONE.
Selected = InCoordinate(RefX, RefY, Tolerance);

if (GetEditing() && Selected.ThePart != PART.NONE)
	{
	// A right-click shows the insert menu on a segment or the delete menu on a point; any other
	// button starts a drag.
	if (TheEvent.getButton() == MouseEvent.BUTTON3)
		{
		if (Selected.InSegement == true)
			{
			ShowLineSegementPopupMenu(TheView, TheEvent.getX(), TheEvent.getY());
			}
		else
			{
			ShowCoordinatePopupMenu(TheView, TheEvent.getX(), TheEvent.getY());
			}
		}
	else
		{
		Dragging = true;
		}
	
	Used = true;
	}

if (Used == false)
	{	
	Used = super.MousePressed(TheView, TheEvent);
	}

return Used;
}

public boolean MouseDragged(STView TheView, MouseEvent TheEvent) throws Exception
{
boolean Used = false;

double RefX = TheView.GetRefXFromPixelX(TheEvent.getX());
double RefY = TheView.GetRefYFromPixelY(TheEvent.getY());

// While dragging, each move puts the selected point or edge at the pointer's reference position.
if (Dragging)
	{
	SetCoordinatePosition(Selected.ThePart, Selected.Index, RefX, RefY);

	Used = true;
	}

if (Used == false)
	{	
	Used = super.MouseDragged(TheView, TheEvent);
	}

return Used;
}

public boolean MouseReleased(STView TheView, MouseEvent TheEvent) throws Exception
{
boolean Used = false;

// Ends the drag; the release is consumed only if a drag was active.
if (Dragging)
	{
	Dragging = false;
	
	Used = true;
	}

if (Used == false)
	{	
	Used = super.MouseReleased(TheView, TheEvent);
	}

return Used;
}

public STSymbolLineItem() throws Exception
{
super();

// Uses a style with null pen and fill; PaintContent later switches to its own red pen for the
// outline.
SetStyle(new STStyle(null, null));
SetName("Line Symbol Item");

// Default shape: two left points at x = -2 (y from -1 to 1), one top point at (0, 1), two right
// points at x = 2 (y from 1 down to -1) and one bottom point at (0, -1). Each list follows the
// drawing order of its side.
LeftCoordinates = new double [2][];
LeftCoordinates[0] = new double[] {-2.000, -2.000};
LeftCoordinates[1] = new double[] {-1.000, 1.000};

TopCoordinates = new double [2][];
TopCoordinates[0] = new double[] {0.000};
TopCoordinates[1] = new double[] {1.000};

RightCoordinates = new double [2][];
RightCoordinates[0] = new double[] {2.000, 2.000};
RightCoordinates[1] = new double[] {1.000, -1.000};

BottomCoordinates = new double [2][];
BottomCoordinates[0] = new double[] {0.000};
BottomCoordinates[1] = new double[] {-1.000};

SetExtent(new STBounds(-2.000, 1.000, 4.000, -2.000));

// Runs last because the bounds are built from the point arrays set above.
UpdateBounds();
}

public void PaintSymbol(
		STView TheView,
		double Line_SceneRefXs[], double Line_SceneRefYs[],
		double SymbolSize
	) throws Exception
{
// The polyline must have at least two points, because the start and end angles read the first and
// last segments.
double RefX = Line_SceneRefXs[0];
double RefY = Line_SceneRefYs[0];
TheView.GetPixelXFromRefX(Line_SceneRefXs[0]);
TheView.GetPixelYFromRefY(Line_SceneRefYs[0]);

TheView.GetGraphics();

// Lengths taken from the parent line are in symbol units and are multiplied by SymbolSize to get
// scene lengths. The start cap runs from the start hot spot to the middle start, and the end cap
// from the middle end to the end hot spot.
STSymbolLine TheParentSymbolLine = (STSymbolLine)this.GetParent();

double MiddleStartRefX = TheParentSymbolLine.GetMiddleStartRefX();
double MiddleEndRefX = TheParentSymbolLine.GetMiddleEndRefX();
double HotSpotStartRefX = TheParentSymbolLine.GetHotSpotStartRefX();
double HotSpotEndRefX = TheParentSymbolLine.GetHotSpotEndRefX();

double MiddleLineRefLength = MiddleEndRefX - MiddleStartRefX;

double StartLength_SceneRef =
	(MiddleStartRefX - HotSpotStartRefX)
		*
	SymbolSize;

double EndLength_SceneRef =
	(HotSpotEndRefX - MiddleEndRefX)
		*
	SymbolSize;

int NumLineCoordinates = Line_SceneRefXs.length;

double PolylineLength_SceneRef = 0.000;
// Total scene length of the polyline, summed segment by segment.
for (int i = 0; i < NumLineCoordinates - 1; i++)
	{
	PolylineLength_SceneRef +=
		STGeometryUtil.FindSegmentLength(
			Line_SceneRefXs[i], Line_SceneRefYs[i],
			Line_SceneRefXs[i+1], Line_SceneRefYs[i+1]
			);
	}

// What is left for the repeated middle once both caps are taken off. It can be zero or negative on
// a short line.
double AvailableLength_SceneRef = PolylineLength_SceneRef - StartLength_SceneRef - EndLength_SceneRef;

double MiddleRepeatLength_SceneRef = MiddleLineRefLength * SymbolSize;

// Stretch the middle part so that a whole number of repeats fills the available length
int NumRepeats = 0;
// For example, with a polyline length of 10, caps of 1 each and a middle length of 1.5, the
// available length is 8. That gives 5 repeats, each stretched to 1.6. If the available length is
// zero or below, or shorter than one repeat, no middle is drawn and only the two caps remain.
if (AvailableLength_SceneRef > 0.000)
	{
	NumRepeats = (int) (AvailableLength_SceneRef / MiddleRepeatLength_SceneRef);

	if (NumRepeats > 0)
		{
		MiddleRepeatLength_SceneRef = AvailableLength_SceneRef / NumRepeats;
		}
	}

// Counts the start and end corner pairs, the left and right side points and a top and bottom point
// for each repeat. The array is then given twice that capacity.
int TotalNumCoordinates =
	4
		+ LeftCoordinates[0].length
		+ RightCoordinates[0].length
		+ (
			NumRepeats * 2
		);

double[][] SceneRefPoly = new double[2][TotalNumCoordinates * 2];
int NumSceneRefPolyCoordinates = 0;

// The start cap is turned to match the first segment's direction. Subtracting 90 makes an angle of
// 90 the unrotated case.
double Angle =
	STGeometryUtil.FindLineAngle(Line_SceneRefXs[0], Line_SceneRefYs[0], Line_SceneRefXs[1], Line_SceneRefYs[1]);

double DeltaAngle = Angle - 90.000;

double TheStartPolyline[][] =
	GetPolyline(
		MiddleStartRefX, BottomRefY,
		MiddleStartRefX, TopRefY,
		LeftCoordinates
	);

// Adds the left side from bottom to top, rotated about the start hot spot and placed at the first
// polyline point.
NumSceneRefPolyCoordinates =
	AddPart(
		TheStartPolyline, SceneRefPoly, NumSceneRefPolyCoordinates,
		DeltaAngle, SymbolSize, HotSpotStartRefX, RefX, RefY);

// Bottom points are collected here and appended in reverse after the end part
double[][] BottomCoordinates = new double[2][NumRepeats];
// Top points are appended to the polygon as they are found, while bottom points wait here so the
// outline can come back along the bottom after the end cap.
int NumBottomCoordinates = 0;

double CurrentPosition_SceneRef = StartLength_SceneRef;
int CurrentIndex = 0;

for (int i = 0; i < NumRepeats; i++)
	{
	double LastPosition_SceneRef = CurrentPosition_SceneRef;
	// Each repeat places its points at the far end of that repeat. The last one falls at the
	// polyline length minus the end cap.
	CurrentPosition_SceneRef = CurrentPosition_SceneRef + MiddleRepeatLength_SceneRef;

	double TestLength = 0.000;
	CurrentIndex = 0;
	double LastLength = 0.000;

	// Walks the segments from the start, adding up lengths until the running total reaches the
	// target position. LastLength keeps the total before the segment that holds the target.
	while (TestLength < CurrentPosition_SceneRef && (CurrentIndex + 1) < (Line_SceneRefXs.length))
		{
		TestLength +=
			STGeometryUtil.FindSegmentLength(
				Line_SceneRefXs[CurrentIndex], Line_SceneRefYs[CurrentIndex],
				Line_SceneRefXs[CurrentIndex + 1], Line_SceneRefYs[CurrentIndex + 1]);

		if (TestLength < CurrentPosition_SceneRef)
			{
			LastLength = TestLength;
			CurrentIndex++;
			}
		}

	// If the walk ran out of segments before reaching the target, this repeat adds no points.
	if ((CurrentIndex + 1) < (Line_SceneRefXs.length))
		{
		// The point is on the segement from
		// Line_SceneRefXs[CurrentIndex], Line_SceneRefYs[CurrentIndex]
		// to
		// Line_SceneRefXs[CurrentIndex + 1], Line_SceneRefYs[CurrentIndex + 1]
		// and is CurrentPosition_SceneRef - LastLength distance along that

		double DistanceOnSegment = CurrentPosition_SceneRef - LastLength;
		// For example, with segment lengths of 3 and 4 and a target of 5, the walk stops on
		// segment 1 with LastLength 3. That leaves 2 along a segment of length 4, a proportion of
		// 0.5.
		double SegmentLength =
			STGeometryUtil.FindSegmentLength(
				Line_SceneRefXs[CurrentIndex], Line_SceneRefYs[CurrentIndex],
				Line_SceneRefXs[CurrentIndex + 1], Line_SceneRefYs[CurrentIndex + 1]);

		double Proportion = DistanceOnSegment / SegmentLength;

		double DX = Line_SceneRefXs[CurrentIndex + 1] - Line_SceneRefXs[CurrentIndex];
		double DY = Line_SceneRefYs[CurrentIndex + 1] - Line_SceneRefYs[CurrentIndex];
		
		DX = DX * Proportion;
		DY = DY * Proportion;

		double OnLineRefX = Line_SceneRefXs[CurrentIndex] + DX;
		double OnLineRefY = Line_SceneRefYs[CurrentIndex] + DY;

		// Mark the point on the line
		double MarkSize = TheView.GetRefWidthFromPixelWidth(6);
		// Draws a small square at each computed position along the line.
		TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, MarkSize, OnLineRefX, OnLineRefY, 0.000);

		// Now we bring in our top and bottom and put them on the line

		Angle =
			STGeometryUtil.FindLineAngle(
				Line_SceneRefXs[CurrentIndex], Line_SceneRefYs[CurrentIndex],
				Line_SceneRefXs[CurrentIndex + 1], Line_SceneRefYs[CurrentIndex + 1]);

		// Each repeat uses the angle of the segment it lies on, so the outline follows bends in
		// the line.
		DeltaAngle = Angle - 90.000;
		double Cosine = STGeometryUtil.Cos(DeltaAngle);
		double Sine = STGeometryUtil.Sin(DeltaAngle);

		// Offsets the point sideways from the line by the scaled edge height. When DeltaAngle is 0
		// (an angle of 90), DX is 0 and the offset is purely TopRefY times SymbolSize in y.
		double TopRefY_SceneRef = TopRefY * SymbolSize;
		DX = Sine * TopRefY_SceneRef;
		DY = Cosine * TopRefY_SceneRef;

		double X = OnLineRefX + DX;
		double Y = OnLineRefY + DY;
		
		SceneRefPoly[0][NumSceneRefPolyCoordinates] = X;
		SceneRefPoly[1][NumSceneRefPolyCoordinates] = Y;
		NumSceneRefPolyCoordinates++;

		double BottomRefY_SceneRef = BottomRefY * SymbolSize;
		DX = Sine * BottomRefY_SceneRef;
		DY = Cosine * BottomRefY_SceneRef;

		X = OnLineRefX + DX;
		Y = OnLineRefY + DY;

		BottomCoordinates[0][NumBottomCoordinates] = X;
		BottomCoordinates[1][NumBottomCoordinates] = Y;
		NumBottomCoordinates++;
		}
	}

// The end cap is turned to match the last segment's direction.
Angle =
	STGeometryUtil.FindLineAngle(
		Line_SceneRefXs[NumLineCoordinates - 2], Line_SceneRefYs[NumLineCoordinates - 2],
		Line_SceneRefXs[NumLineCoordinates - 1], Line_SceneRefYs[NumLineCoordinates - 1]);

DeltaAngle = Angle - 90.000;

double TheEndPolyline[][] =
	GetPolyline(
		MiddleEndRefX, TopRefY,
		MiddleEndRefX, BottomRefY,
		RightCoordinates
	);

// Adds the right side from top to bottom, rotated about the end hot spot and placed at the last
// polyline point.
NumSceneRefPolyCoordinates =
	AddPart(
		TheEndPolyline, SceneRefPoly, NumSceneRefPolyCoordinates,
		DeltaAngle, SymbolSize,
		HotSpotEndRefX,
		Line_SceneRefXs[NumLineCoordinates - 1],
		Line_SceneRefYs[NumLineCoordinates - 1]);

// Bottom points are added in reverse so that the outline runs back toward the start and closes the
// shape.
for (int i = 0; i < NumBottomCoordinates; i++)
	{
	int Index = NumBottomCoordinates - 1 - i;
	double X = BottomCoordinates[0][Index];
	double Y = BottomCoordinates[1][Index];
		
	SceneRefPoly[0][NumSceneRefPolyCoordinates] = X;
	SceneRefPoly[1][NumSceneRefPolyCoordinates] = Y;
	NumSceneRefPolyCoordinates++;
	}

TheView.PaintRefLines(SceneRefPoly[0], SceneRefPoly[1], null, NumSceneRefPolyCoordinates, true, 0.000);
}

// Rotates a symbol point about the hot spot, scales it and places it at RefX/RefY
private int AddCoordinate(
		double X, double Y, double DeltaAngle, double SymbolSize,
		double HotSpotRefX,
		double RefX, double RefY,
		double SceneRefPoly[][], int NumSceneRefPolyCoordinates
	)
{
// The hot spot is moved to the origin, the point is rotated by DeltaAngle, scaled by SymbolSize
// and then moved to (RefX, RefY). For example, with DeltaAngle 0 and SymbolSize 2, the point
// (HotSpotRefX + 1, 0.5) ends at (RefX + 2, RefY + 1). Returns the updated point count.
double Cosine = STGeometryUtil.Cos(DeltaAngle);
double Sine = STGeometryUtil.Sin(DeltaAngle);

double X_HotSpot = X - HotSpotRefX;
double Y_HotSpot = Y;

double X_Rotated = X_HotSpot * Cosine + Y_HotSpot * Sine;
double Y_Rotated = -X_HotSpot * Sine + Y_HotSpot * Cosine;

X_Rotated = X_Rotated * SymbolSize;
Y_Rotated = Y_Rotated * SymbolSize;

double X_Final = X_Rotated + RefX;
double Y_Final = Y_Rotated + RefY;

SceneRefPoly[0][NumSceneRefPolyCoordinates] = X_Final;
SceneRefPoly[1][NumSceneRefPolyCoordinates] = Y_Final;
NumSceneRefPolyCoordinates++;

return NumSceneRefPolyCoordinates;
}

/**
 * Appends every point of one cap polyline through AddCoordinate with the same angle, hot spot and
 * anchor, and returns the new count of used slots.
 */
private int AddPart(
		double TheStartPolyline[][], double SceneRefPoly[][], int NumSceneRefPolyCoordinates,
		double DeltaAngle, double SymbolSize,
		double HotSpotRefX,
		double RefX, double RefY
	)
{
int NumStartCoordinates = TheStartPolyline[0].length;

for (int i = 0; i < NumStartCoordinates; i++)
	{
	double X = TheStartPolyline[0][i];
	double Y = TheStartPolyline[1][i];

	NumSceneRefPolyCoordinates =
		AddCoordinate(
			X, Y, DeltaAngle, SymbolSize,
			HotSpotRefX,
			RefX, RefY,
			SceneRefPoly, NumSceneRefPolyCoordinates
		);
	}

return NumSceneRefPolyCoordinates;
}
}
