package com.ZalviVik.VectorTransform;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STProcessDataComboBoxItem;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STBoundsControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Vector.STRegion;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;

import org.junit.Test;

/**
 * Vector transforms whose settings are only reached through their settings dialog, opened from
 * the layer's right-click menu, set up as a user would and run with OK.
 */
public class STVectorSettingsTransformsTest {

    private static final String SQUARE = "POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))";

    /** The last Count text fields of the dialog, in the order the panel added them. */
    private static List<STTextFieldControl> Fields(STSettingsDialog TheDialog, int Count) {
        List<STTextFieldControl> Fields = TestLayers.Find(TheDialog, STTextFieldControl.class);
        return Fields.subList(Fields.size() - Count, Fields.size());
    }

    @Test
    public void AddPointsToEdgesDensifiesEachSideAtTheTolerance() throws Exception {
        STLayerRegions TheLayer = TestLayers.Polygons(SQUARE);
        STSettingsDialog TheDialog = TestLayers.Dialog(new STAddPointsToEdges(), TheLayer);
        Fields(TheDialog, 1).get(0).SetText("4");
        TheDialog.OKPressed();

        Geometry Result = TheLayer.GetGeometry(0);
        // Each 10-long side gets points at 4 and 8: 4 corners + 8 new points, and the closing point
        assertEquals(13, Result.getNumPoints());
        // The ring runs clockwise from (0, 0): up the left side first
        assertEquals(new Coordinate(0, 4), Result.getCoordinates()[1]);
        assertEquals(new Coordinate(2, 0), Result.getCoordinates()[11]);
        assertEquals(100, Result.getArea(), 1e-9);
    }

    /** Add Regular Polygons set to 2 rows and 3 columns of squares 2 wide from (100, 50), run with OK. */
    private static void SquaresSetAndRun(STAddPolygons TheProcess, STLayerRegions TheLayer) throws Exception {
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, TheLayer);
        List<STTextFieldControl> Fields = Fields(TheDialog, 3);
        Fields.get(0).SetText("2");    // rows
        Fields.get(1).SetText("3");    // columns
        Fields.get(2).SetText("2");    // cell width
        TestLayers.Find(TheDialog, STBoundsControl.class).get(0).SetRefBounds(new STBounds(100, 50, 30, -20));
        TheDialog.OKPressed();
    }

    @Test
    public void AddRegularPolygonsFillsTheBoundsWithSquares() throws Exception {
        STLayerRegions TheLayer = TestLayers.Polygons(SQUARE);
        SquaresSetAndRun(new STAddPolygons(), TheLayer);

        assertEquals(7, TheLayer.GetNumFeatures());
        // Square i is centred on the i-th grid corner from the top left, one cell width across
        Geometry Last = TheLayer.GetGeometry(6);
        assertEquals(4, Last.getArea(), 1e-9);
        assertEquals(120, Last.getCentroid().getX(), 1e-9);
        assertEquals(40, Last.getCentroid().getY(), 1e-9);
    }

    @Test
    public void AddRegularPolygonsRunsFromSavedSettingsAsSet() throws Exception {
        STAddPolygons TheProcess = new STAddPolygons();
        SquaresSetAndRun(TheProcess, TestLayers.Polygons(SQUARE));
        for (String Extension : new String[]{".js", ".stx"}) {
            java.io.File TheFile = java.io.File.createTempFile("AddPolygons", Extension);
            TheProcess.SaveToSTX(TheFile.getPath());
            // A new copy read from the file runs without its settings panel
            STAddPolygons Loaded = new STAddPolygons();
            Loaded.LoadFromSTXFile(TheFile.getPath());
            STLayerRegions TheLayer = TestLayers.Polygons(SQUARE);
            TestLayers.Run(Loaded, null, TheLayer);
            assertEquals(Extension, 7, TheLayer.GetNumFeatures());
            assertEquals(Extension, 120, TheLayer.GetGeometry(6).getCentroid().getX(), 1e-9);
            TheFile.delete();
        }
    }

    @Test
    public void AddToothpicksDrawsTheGridLines() throws Exception {
        STLayerRegions TheLayer = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (0 0, 1 1)");
        STSettingsDialog TheDialog = TestLayers.Dialog(new STAddToothpicks(), TheLayer);
        List<STTextFieldControl> Fields = Fields(TheDialog, 2);
        Fields.get(0).SetText("2");    // columns
        Fields.get(1).SetText("1");    // rows
        TestLayers.Find(TheDialog, STBoundsControl.class).get(0).SetRefBounds(new STBounds(0, 10, 20, -10));
        TheDialog.OKPressed();

        // Two rows of two horizontal sticks, three columns of one vertical stick, each 10 long
        assertEquals(1 + 7, TheLayer.GetNumFeatures());
        for (int i = 1; i < 8; i++) assertEquals(10, TheLayer.GetGeometry(i).getLength(), 1e-9);
        assertEquals(0, TheLayer.GetGeometry(4).getCoordinates()[0].y, 1e-9);   // the lower row
        assertEquals(20, TheLayer.GetGeometry(7).getCoordinates()[0].x, 1e-9);  // the right column
    }

    @Test
    public void AppendCopiesTheColumnPickedForEachDestinationColumn() throws Exception {
        STLayerRegions Destin = TestLayers.Polygons(SQUARE), Source = TestLayers.Polygons("POLYGON ((20 0, 30 0, 30 10, 20 10, 20 0))");
        Destin.SetName("Destin");
        Source.SetName("Source");
        Destin.GetTable().InsertColumn(-1, com.ZalviVik.Table.STColumn.COLUMN_TYPE.STRING, "Name");
        int Name = Source.GetTable().InsertColumn(-1, com.ZalviVik.Table.STColumn.COLUMN_TYPE.STRING, "Name");
        Source.GetTable().SetCell(0, Name, "oak");
        STSettingsDialog TheDialog = TestLayers.Dialog(new STAppend(), Destin, Source);
        // One list per destination column (ID, Name), each None followed by the source columns
        List<JComboBox> Columns = new ArrayList<>();
        for (JComboBox TheBox : TestLayers.Find(TheDialog, JComboBox.class))
            if (TheBox.getItemCount() > 0 && "None".equals(TheBox.getItemAt(0))) Columns.add(TheBox);
        assertEquals(2, Columns.size());
        Columns.get(1).setSelectedIndex(2);    // Name from the source's Name
        TheDialog.OKPressed();

        assertEquals(2, Destin.GetNumFeatures());
        assertEquals("oak", Destin.GetTable().GetStringCell(1, Destin.GetTable().GetColumnIndexByName("Name")));
    }

    @Test
    public void CropClipsThePolygonsToTheBounds() throws Exception {
        STLayerRegions Input = TestLayers.Polygons(SQUARE, "POLYGON ((20 20, 30 20, 30 30, 20 30, 20 20))");
        STVectorCrop TheProcess = new STVectorCrop();
        STSettingsDialog TheDialog = TestLayers.Dialog(TheProcess, Input);
        TestLayers.Find(TheDialog, STBoundsControl.class).get(0).SetRefBounds(new STBounds(5, 25, 20, -20));
        TheDialog.OKPressed();

        STLayerRegions Result = (STLayerRegions) TheProcess.GetOutput(0);
        double Area = 0;
        for (int i = 0; i < Result.GetNumFeatures(); i++) Area += Result.GetGeometry(i).getArea();
        // 5 x 5 of the first square and 5 x 5 of the second
        assertEquals(50, Area, 1e-9);
        assertEquals(5, Result.GetBounds().GetXMin(), 1e-9);
    }

    @Test
    public void OverlayListsTheColumnsOfTheLayerPickedForEachInput() throws Exception {
        STLayerRegions First = TestLayers.Polygons(SQUARE), Second = TestLayers.Polygons(SQUARE);
        First.GetTable().InsertColumn(-1, com.ZalviVik.Table.STColumn.COLUMN_TYPE.INTEGER, "Extra");
        STSettingsDialog TheDialog = TestLayers.Dialog(new STOverlayLayers(), First, Second);
        // The panel's lists in the order it adds them: the inputs list layers, the columns start with None
        List<JComboBox> Inputs = new ArrayList<>(), Columns = new ArrayList<>();
        for (JComboBox TheBox : TestLayers.Find(TheDialog, JComboBox.class))
            if (TheBox.getItemCount() > 0 && TheBox.getItemAt(0) instanceof STProcessDataComboBoxItem) Inputs.add(TheBox);
            else if (TheBox.getItemCount() > 0 && "None".equals(TheBox.getItemAt(0))) Columns.add(TheBox);
        JComboBox Input2 = Inputs.get(Inputs.size() - 1), Column2 = Columns.get(Columns.size() - 1);
        assertEquals(2, Column2.getItemCount());
        // Picking the first layer for the second input lists its columns: None, ID, Extra
        for (int i = 0; i < Input2.getItemCount(); i++)
            if (((STProcessDataComboBoxItem) Input2.getItemAt(i)).GetContent() == First) Input2.setSelectedIndex(i);
        assertEquals(3, Column2.getItemCount());
        TheDialog.dispose();
    }
}
