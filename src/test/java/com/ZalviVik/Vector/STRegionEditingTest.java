/*
 * Each test drives a regions layer, regions item or scene with synthetic mouse events through a
 * 100 x 100 pixel view, then checks the resulting geometry, the popup menu items or the vector
 * editor window's table. Event turns reference coordinates into pixel events, Click sends a move,
 * press and release, and DrawSquare chains clicks into a polygon under the polygon tool.
 * RightClick captures the popup items by overriding the view's ShowPopupMenu rather than showing a
 * menu. The current tool is global application state set inside the helpers, so the @After method
 * puts the arrow back to keep one test's drawing tool out of the next.
 */
package com.ZalviVik.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Tool.STToolsDrawing;
import com.ZalviVik.Tool.STToolsItemContainer;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.VectorTransform.STToTopology;
import com.ZalviVik.VectorTransform.TestLayers;
import com.vividsolutions.jts.geom.Geometry;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Test;

/**
 * Drawing a polygon with the polygon tool on an editable regions layer, then listing and editing
 * its vertices in the vector editor window.
 */
public class STRegionEditingTest {

    /**
     * One panel serves as the source of every synthetic event, since a MouseEvent cannot be built
     * with a null source.
     */
    private final JPanel Source = new JPanel();

    /** A 100 x 100 pixel view on reference (0..100, 0..100): pixel x = X, pixel y = 100 - Y. */
    private static STView View() throws Exception {
        // With 100 pixels over 100 reference units, one unit is one pixel, which lets Event cast
        // reference coordinates straight to pixel positions.
        STView TheView = new STView();
        TheView.SetDimensionInPixels(100, 100);
        TheView.SetExtent(new STBounds(0, 100, 100, -100));
        return TheView;
    }

    private MouseEvent Event(int Id, double X, double Y, int Clicks) {
        // Y is flipped because pixel rows grow downward, so Y = 10 becomes pixel row 90; the int
        // casts truncate, which is exact only for the whole-number coordinates the tests pass.
        return new MouseEvent(Source, Id, 0, 0, (int) X, (int) (100 - Y), Clicks, false, MouseEvent.BUTTON1);
    }

    private void Click(STLayerRegions TheLayer, STView TheView, double X, double Y, int Clicks) throws Exception {
        // The move comes first, as a real pointer would arrive before pressing, so the layer sees
        // the pointer at the same point it is pressed on.
        TheLayer.MouseMoved(TheView, Event(MouseEvent.MOUSE_MOVED, X, Y, 0));
        TheLayer.MousePressed(TheView, Event(MouseEvent.MOUSE_PRESSED, X, Y, Clicks));
        TheLayer.MouseReleased(TheView, Event(MouseEvent.MOUSE_RELEASED, X, Y, Clicks));
    }

    /** Draws the square (10,10) (50,10) (50,50) (10,50): a click per corner, a double click at the last. */
    private STLayerRegions DrawSquare() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(STRegion.TYPE.ELEMENTS);
        // Drawing tools act only on a layer whose status is editable, and the ELEMENTS region type
        // lets it hold separate polygon features.
        TheLayer.SetStatus(STLayer.STATUS.EDITABLE);
        STView TheView = View();
        STApp.SetCurrentTool(STToolsDrawing.TOOL_ADD_POLYGON);
        Click(TheLayer, TheView, 10, 10, 1);
        Click(TheLayer, TheView, 50, 10, 1);
        Click(TheLayer, TheView, 50, 50, 1);
        Click(TheLayer, TheView, 10, 50, 1);   // a double click sends a single click first
        // The second click at the same corner, with a click count of 2, ends the polygon; closing
        // it back to (10,10) gives the five points checked below.
        Click(TheLayer, TheView, 10, 50, 2);
        return TheLayer;
    }

    /** Right-clicks (X, Y) with the arrow tool; returns the items of the popup menu that opens, by text. */
    private Map<String, JMenuItem> RightClick(STLayerRegions TheLayer, double X, double Y) throws Exception {
        // Items is filled by the overridden ShowPopupMenu, keyed by item text, so a repeated text
        // keeps only the last item and every menu component must be a JMenuItem for the cast to
        // hold.
        final Map<String, JMenuItem> Items = new HashMap<>();
        STView TheView = new STView() {
            @Override
            public void ShowPopupMenu(JPopupMenu TheMenu, int PixelX, int PixelY) {
                for (Component TheItem : TheMenu.getComponents())
                    Items.put(((JMenuItem) TheItem).getText(), (JMenuItem) TheItem);
            }
        };
        TheView.SetDimensionInPixels(100, 100);
        TheView.SetExtent(new STBounds(0, 100, 100, -100));
        STApp.SetCurrentTool(STToolsItemContainer.TOOL_ARROW);
        // BUTTON3 is the right mouse button; the press alone is sent, with no release.
        TheLayer.MousePressed(TheView, new MouseEvent(Source, MouseEvent.MOUSE_PRESSED, 0, 0, (int) X, (int) (100 - Y), 1, false, MouseEvent.BUTTON3));
        return Items;
    }

    private static JTable CoordinatesTable(STRegionEditWindow2 TheWindow) {
        // Only scroll panes placed directly in the content pane are searched, and null comes back
        // when no view is named Coordinates, so a caller's getRowCount would then throw.
        for (Component c : TheWindow.getContentPane().getComponents())
            if (c instanceof JScrollPane && "Coordinates".equals(((JScrollPane) c).getViewport().getView().getName()))
                return (JTable) ((JScrollPane) c).getViewport().getView();
        return null;
    }

    @After
    public void ResetTool() {
        STApp.SetCurrentTool(STToolsItemContainer.TOOL_ARROW);
    }

    @Test
    public void PolygonToolDrawsAClosedPolygon() throws Exception {
        STLayerRegions TheLayer = DrawSquare();
        assertEquals(1, TheLayer.GetNumFeatures());
        // A 40 x 40 square, from 10 to 50 on both axes.
        assertEquals(1600, TheLayer.GetGeometry(0).getArea(), 1e-9);
        assertEquals(5, TheLayer.GetGeometry(0).getNumPoints());
    }

    @Test
    public void EditorWindowListsAndEditsThePolygonsVertices() throws Exception {
        STLayerRegions TheLayer = DrawSquare();
        STRegionEditWindow2 TheWindow = new STRegionEditWindow2();
        try {
            TheWindow.SetRegions(TheLayer.GetRegions());
            TheWindow.setVisible(true);
            JTable TheTable = CoordinatesTable(TheWindow);
            // Four rows for five points: the closing point, a repeat of the first, is not listed;
            // columns 2 and 3 hold X and Y as Doubles.
            assertEquals(4, TheTable.getRowCount());
            assertEquals(50.0, (Double) TheTable.getValueAt(1, 2), 1e-9);
            // Type a new X for the corner at (50, 10): the square becomes a trapezoid
            for (int Row = 0; Row < 4; Row++)
                if ((Double) TheTable.getValueAt(Row, 2) == 50 && (Double) TheTable.getValueAt(Row, 3) == 10)
                    TheTable.setValueAt("90", Row, 2);
            // Moving (50,10) to (90,10) gives a trapezoid with parallel sides 40 and 80 and height
            // 40: (40 + 80) / 2 * 40 = 2400.
            assertEquals(1600 + 800, TheLayer.GetGeometry(0).getArea(), 1e-9);
            assertTrue(TheLayer.GetRegions().GetBounds().GetXMax() == 90);
        } finally {
            TheWindow.dispose();
        }
    }

    // Freehand on a scene: press, drag through points, release; moving on leaves the line as drawn
    @Test
    public void PencilDrawsFreehandOnAScene() throws Exception {
        STScene TheScene = new STScene();
        STView TheView = View();
        STApp.SetCurrentTool(STToolsDrawing.TOOL_ADD_PENCIL);
        TheScene.MousePressed(TheView, Event(MouseEvent.MOUSE_PRESSED, 10, 10, 1));
        for (double[] Point : new double[][]{{20, 15}, {30, 25}, {40, 30}})
            TheScene.MouseDragged(TheView, Event(MouseEvent.MOUSE_DRAGGED, Point[0], Point[1], 1));
        TheScene.MouseReleased(TheView, Event(MouseEvent.MOUSE_RELEASED, 40, 30, 1));
        // The move after release must not add a point, so the line keeps exactly the four points
        // pressed and dragged through.
        TheScene.MouseMoved(TheView, Event(MouseEvent.MOUSE_MOVED, 70, 70, 0));
        STItemRegions TheItem = (STItemRegions) TheScene.GetFirstContent(STItemRegions.class, false);
        Geometry Drawn = TheItem.GetRegions().GetGeometry(0);
        // equalsTopo compares the shapes as point sets, so vertex order or repeated points would
        // not fail the check.
        assertTrue(Drawn.toString(), Drawn.equalsTopo(STJTSUtil.GetGeometryFromWKT("LINESTRING (10 10, 20 15, 30 25, 40 30)")));
    }

    @Test
    public void EditorWindowFollowsAnEditMadeInTheView() throws Exception {
        STLayerRegions TheLayer = DrawSquare();
        STRegionEditWindow2 TheWindow = new STRegionEditWindow2();
        try {
            TheWindow.SetRegions(TheLayer.GetRegions());
            JTable TheTable = CoordinatesTable(TheWindow);
            assertEquals(4, TheTable.getRowCount());
            // The view's popup item on the corner at (50, 50)
            RightClick(TheLayer, 50, 50).get("Delete Coordinate").doClick();
            // The geometry's closing point is subtracted to count corners, matching the table's
            // rows.
            assertEquals(3, TheLayer.GetGeometry(0).getNumPoints() - 1);
            // SetRegions is not called again, so the row count falling to three shows the window
            // tracks edits made through the view.
            assertEquals(3, TheTable.getRowCount());
            for (int Row = 0; Row < 3; Row++)
                assertFalse((Double) TheTable.getValueAt(Row, 2) == 50 && (Double) TheTable.getValueAt(Row, 3) == 50);
        } finally {
            TheWindow.dispose();
        }
    }

    @Test
    public void TopologicalLayerOffersVertexAndEdgeEditsOnRightClick() throws Exception {
        // A topological square: one edge from the vertex (10 10) round to itself
        STLayerRegions TheLayer = TestLayers.Run(new STToTopology(), new STLayerRegions(),
            TestLayers.Polygons("POLYGON ((10 10, 40 10, 40 50, 10 50, 10 10))"));
        // The corner (40 10) is a point inside the edge: split the edge there
        RightClick(TheLayer, 40, 10).get("Split Edge").doClick();
        // Now a vertex of two edges, which can be combined back into one
        Map<String, JMenuItem> Items = RightClick(TheLayer, 40, 10);
        // Splitting at (40,10) turned the edge point into a vertex where two edges meet, which is
        // what brings these vertex items.
        assertTrue(Items.containsKey("Delete Vertex") && Items.containsKey("Breakup Vertex"));
        Items.get("Combine Edges (convert vertex to edge point)").doClick();
        // Combining turns the vertex back into an edge point, so Split Edge is offered again.
        assertTrue(RightClick(TheLayer, 40, 10).containsKey("Split Edge"));
        // The edits move no corner, so the area stays 30 x 40 = 1200.
        assertEquals(1200, TheLayer.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void PencilDrawsALineIntoARegionsItem() throws Exception {
        // As the drawing tools do on a document: a new regions item takes the first press
        STItemRegions TheItem = new STItemRegions();
        STView TheView = View();
        STApp.SetCurrentTool(STToolsDrawing.TOOL_ADD_PENCIL);
        // The first press and release start the line at (10,10); each later point gets a move,
        // press and release like a real click.
        TheItem.MousePressed(TheView, Event(MouseEvent.MOUSE_PRESSED, 10, 10, 1));
        TheItem.MouseReleased(TheView, Event(MouseEvent.MOUSE_RELEASED, 10, 10, 1));
        for (double[] Point : new double[][]{{40, 10}, {40, 50}}) {
            TheItem.MouseMoved(TheView, Event(MouseEvent.MOUSE_MOVED, Point[0], Point[1], 0));
            TheItem.MousePressed(TheView, Event(MouseEvent.MOUSE_PRESSED, Point[0], Point[1], 1));
            TheItem.MouseReleased(TheView, Event(MouseEvent.MOUSE_RELEASED, Point[0], Point[1], 1));
        }
        // The double-click press at the last point ends the line without adding a vertex: length
        // 30 from (10,10) to (40,10) plus 40 up to (40,50) is 70.
        TheItem.MousePressed(TheView, Event(MouseEvent.MOUSE_PRESSED, 40, 50, 2));
        STRegions TheRegions = TheItem.GetRegions();
        assertEquals(STRegion.TYPE.LINESTRINGS, TheRegions.GetRegionType());
        assertEquals(70, TheRegions.GetGeometry(0).getLength(), 1e-9);
        // The item's bounds take in what was drawn
        assertEquals(40, TheItem.GetBounds().GetXMax(), 1e-9);
        // YMax of 50 is the top of the drawn line, from the press at (40,50).
        assertEquals(50, TheItem.GetBounds().GetYMax(), 1e-9);
    }
}
