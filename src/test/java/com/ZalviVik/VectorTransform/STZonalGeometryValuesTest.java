/*
 * Fills a numeric column of a zones layer with a geometry value of the target features in each
 * zone, chosen in the settings dialog, then checks the per-zone results for length, area and part
 * count. The first test builds and shows the dialog itself, and the second opens it through
 * TestLayers.Dialog.
 */
package com.ZalviVik.VectorTransform;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Vector.STRegion;


import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Zonal Geometry Values set up in its settings dialog as a user would, then run with OK.
 */
public class STZonalGeometryValuesTest {

    @Test
    public void SumsTheLengthOfTheTargetsInsideEachZone() throws Exception {
        STLayerRegions Zones = TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))", "POLYGON ((20 0, 30 0, 30 10, 20 10, 20 0))");
        Zones.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Length");
        STLayerRegions Targets = TestLayers.Regions(STRegion.TYPE.LINESTRINGS, "LINESTRING (5 -5, 5 15)", "LINESTRING (2 2, 8 2)");

        // This matches what TestLayers.Dialog sets before a run: synchronous processes and no
        // progress dialog.
        STProcess.SetGlobalAsynchronous(false);
        STZonalGeometryValues TheProcess = new STZonalGeometryValues();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, Zones);
        TheProcess.SetInput(1, Targets);
        final STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        // The dialog is shown on the Swing event thread, and invokeAndWait returns once that call
        // has finished.
        SwingUtilities.invokeAndWait(() -> TheDialog.setVisible(true));
        TestLayers.Find(TheDialog, STTableColumnControl.class).get(0).SetSelectedToDesired("Length");
        TestLayers.Find(TheDialog, STComboBoxControl.class).get(0).SetSelectedItem(STZonalGeometryValues.GEOMETRY_VALUE.LENGTH);
        TheDialog.OKPressed();

        // The inserted column is the table's last one, after ID.
        int Column = Zones.GetTable().GetNumColumns() - 1;
        // The vertical line crosses the first zone from y 0 to 10 (10) and the horizontal one lies
        // inside it (8 - 2 = 6), so 16 in all. Neither line reaches the second zone.
        assertEquals(16, Zones.GetTable().GetDoubleCell(0, Column), 1e-9);   // 10 + 6 inside the first zone
        assertEquals(0, Zones.GetTable().GetDoubleCell(1, Column), 1e-9);
    }

    @Test
    public void SumsTheAreaAndCountsThePartsOfPolygonTargets() throws Exception {
        // Expected has one row per value and one column per zone. The first zone's area is 4 + 1 +
        // 1 = 6 and its count is 3 (the bar and both parts). The second zone has 1 part, and the
        // square at x 40 lies in neither zone.
        STZonalGeometryValues.GEOMETRY_VALUE[] Values = {STZonalGeometryValues.GEOMETRY_VALUE.AREA, STZonalGeometryValues.GEOMETRY_VALUE.COUNT};
        // First zone: 2 x 2 of the bar and both small squares; second zone: 2 x 2 of the bar
        double[][] Expected = {{6, 4}, {3, 1}};
        for (int i = 0; i < Values.length; i++) {
            // New layers are built on each pass because each run writes into the zones' table.
            STLayerRegions Zones = TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))", "POLYGON ((20 0, 30 0, 30 10, 20 10, 20 0))");
            Zones.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
            STLayerRegions Targets = TestLayers.Polygons("POLYGON ((8 2, 22 2, 22 4, 8 4, 8 2))",
                "MULTIPOLYGON (((1 1, 2 1, 2 2, 1 2, 1 1)), ((5 5, 6 5, 6 6, 5 6, 5 5)))", "POLYGON ((40 0, 41 0, 41 1, 40 1, 40 0))");

            STSettingsDialog TheDialog = TestLayers.Dialog(new STZonalGeometryValues(), Zones, Targets);
            TestLayers.Find(TheDialog, STTableColumnControl.class).get(0).SetSelectedToDesired("Value");
            TestLayers.Find(TheDialog, STComboBoxControl.class).get(0).SetSelectedItem(Values[i]);
            TheDialog.OKPressed();
            int Column = Zones.GetTable().GetNumColumns() - 1;
            assertEquals(Values[i].toString(), Expected[i][0], Zones.GetTable().GetDoubleCell(0, Column), 1e-9);
            assertEquals(Values[i].toString(), Expected[i][1], Zones.GetTable().GetDoubleCell(1, Column), 1e-9);
        }
    }
}
