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

        STProcess.SetGlobalAsynchronous(false);
        STZonalGeometryValues TheProcess = new STZonalGeometryValues();
        TheProcess.SetProgressDialogEnabled(false);
        TheProcess.SetInput(0, Zones);
        TheProcess.SetInput(1, Targets);
        final STSettingsDialog TheDialog = TheProcess.NewSettingsDialog(null, false, true);
        SwingUtilities.invokeAndWait(() -> TheDialog.setVisible(true));
        TestLayers.Find(TheDialog, STTableColumnControl.class).get(0).SetSelectedToDesired("Length");
        TestLayers.Find(TheDialog, STComboBoxControl.class).get(0).SetSelectedItem(STZonalGeometryValues.GEOMETRY_VALUE.LENGTH);
        TheDialog.OKPressed();

        int Column = Zones.GetTable().GetNumColumns() - 1;
        assertEquals(16, Zones.GetTable().GetDoubleCell(0, Column), 1e-9);   // 10 + 6 inside the first zone
        assertEquals(0, Zones.GetTable().GetDoubleCell(1, Column), 1e-9);
    }
}
