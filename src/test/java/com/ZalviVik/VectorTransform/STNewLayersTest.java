/*
 * Tests for the layer creators that need no input layer, for selecting features by their relation
 * to another layer, and for the TIN layer's settings dialog. Most tests hand a process and its
 * layers to TestLayers.Run, then check feature counts, areas, lengths or selection flags on the
 * result. The TIN test initialises the app and opens a new project before it builds the dialog,
 * then shows it on the Swing thread before filling it in.
 */
package com.ZalviVik.VectorTransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerTIN;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Transform.STToTIN;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Transform.STSelectRelatives;
import com.ZalviVik.Vector.STEdgesTopological;
import com.ZalviVik.Vector.STRegion;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Scene > New Layer > Polygon / Polyline / TIN layer (the creators with no input), and
 * selecting features by their relation to another layer.
 */
public class STNewLayersTest {

    @Test
    public void PolygonLayerCreatorMakesTwoTopologicalSquares() throws Exception {
        STLayerRegions TheLayer = TestLayers.Run(new STRegionCreator(), new STLayerRegions());
        assertEquals(STRegion.TYPE.ELEMENTS, TheLayer.GetRegionType());
        assertTrue(TheLayer.GetRegions().GetEdges() instanceof STEdgesTopological);
        assertEquals(2, TheLayer.GetNumFeatures());
        // 400 is a 20 by 20 square and 200 a 10 by 20 rectangle, so the two can meet along a side
        // 20 long.
        assertEquals(400, TheLayer.GetGeometry(0).getArea(), 1e-9);
        assertEquals(200, TheLayer.GetGeometry(1).getArea(), 1e-9);
        // The squares share the edge x = 10 from y = -10 to 10
        assertEquals(20, TheLayer.GetGeometry(0).intersection(TheLayer.GetGeometry(1)).getLength(), 1e-9);
    }

    @Test
    public void PolylineLayerCreatorMakesTwoLines() throws Exception {
        STRegionCreator TheProcess = new STRegionCreator();
        // Only the type changes: the same creator then writes polylines instead of polygons.
        TheProcess.SetType(STRegion.TYPE.LINESTRINGS);
        STLayerRegions TheLayer = TestLayers.Run(TheProcess, new STLayerRegions());
        assertEquals(2, TheLayer.GetNumFeatures());
        assertEquals(40, TheLayer.GetGeometry(0).getLength(), 1e-9);
        // Zero area confirms the features are lines, not closed polygons.
        assertEquals(0, TheLayer.GetGeometry(0).getArea(), 1e-9);
    }

    @Test
    public void SelectRelativesSelectsTheFeaturesInsideTheOperand() throws Exception {
        // Points (1, 1), (20, 20) and (5, 5): the first and third fall inside the 10 by 10 operand
        // square, the second outside, which gives the true, false, true checked below.
        STLayerPoint Targets = TestLayers.Points(new double[]{1, 20, 5}, new double[]{1, 20, 5});
        STLayerRegions Operand = TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))");
        Operand.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");
        STSelectRelatives TheProcess = new STSelectRelatives();
        TheProcess.SetRelationship(1);   // CONTAINS: the operand polygon contains the target
        TestLayers.Run(TheProcess, null, Targets, Operand);
        assertTrue(Targets.GetSelected(0));
        assertFalse(Targets.GetSelected(1));
        assertTrue(Targets.GetSelected(2));
    }

    @Test
    public void TINLayerMenuItemAddsANamedEmptyTINLayer() throws Exception {
        // Scene > New Layer > TIN Layer...: the layer's own settings dialog, hosted by the scene
        // (its Style tab lists the project's styles)
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
        STScene TheScene = new STScene();
        STLayerTIN TheLayer = new STLayerTIN();
        final STSettingsDialog TheDialog = TheLayer.NewSettingsDialog(TheScene, false, true);
        // invokeAndWait blocks until the dialog is shown on the event thread, so the text field is
        // set only after that.
        SwingUtilities.invokeAndWait(() -> TheDialog.setVisible(true));
        TestLayers.Find(TheDialog, STTextFieldControl.class).get(0).SetText("Terrain");
        TheDialog.OKPressed();
        // After OK, the first TIN layer in the scene is this very instance, so the dialog added
        // the layer it was built for.
        assertSame(TheLayer, TheScene.GetContent(STLayerTIN.class, 0, false));
        assertEquals("Terrain", TheLayer.GetName());
        // The new layer starts with no features until To TIN writes into it.
        assertEquals(0, TheLayer.GetNumFeatures());
        // It takes the triangles of a polygon as To TIN makes them
        TestLayers.Run(new STToTIN(), TheLayer, TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))"));
        assertEquals(1, TheLayer.GetNumFeatures());
        // A width of 10 matches the 10 by 10 square that was triangulated.
        assertEquals(10, TheLayer.GetBounds().GetWidth(), 1e-9);
    }
}
