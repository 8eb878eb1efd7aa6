package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Makes the small vector layers the vector tests run their transforms on.
 */
public class TestLayers {

    /** A regions layer of the given type with one feature per WKT geometry and an ID column. */
    public static STLayerRegions Regions(STRegion.TYPE Type, String... WKTs) throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(Type);
        TheLayer.SetNumFeatures(WKTs.length);
        // The ID column holds the row index, 0 to n - 1.
        int Column = TheLayer.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "ID");
        for (int i = 0; i < WKTs.length; i++) {
            TheLayer.SetGeometry(i, STJTSUtil.GetGeometryFromWKT(WKTs[i]));
            TheLayer.GetTable().SetCell(i, Column, i);
        }
        return TheLayer;
    }

    /**
     * Polygon layers are regions of type ELEMENTS.
     */
    public static STLayerRegions Polygons(String... WKTs) throws Exception {
        return Regions(STRegion.TYPE.ELEMENTS, WKTs);
    }

    /** A point layer of the points (Xs[i], Ys[i]). */
    public static STLayerPoint Points(double[] Xs, double[] Ys) throws Exception {
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(Xs.length);
        // Ys must be at least as long as Xs; any extra Ys are ignored.
        for (int i = 0; i < Xs.length; i++) TheLayer.SetPoint(i, Xs[i], Ys[i]);
        return TheLayer;
    }

    /** Runs the process as the program does, on the inputs, into the output (may be null). */
    public static <T extends STContent> T Run(STProcess TheProcess, T TheOutput, STContent... Inputs) throws Exception {
        for (int i = 0; i < Inputs.length; i++) TheProcess.SetInput(i, Inputs[i]);
        // A null output leaves the output slot unset and is returned as null; in-place processes
        // are then checked on their inputs.
        if (TheOutput != null) TheProcess.SetOutput(0, TheOutput);
        TheProcess.Run(false);
        return TheOutput;
    }

    /**
     * Opens the process's settings dialog from its right-click menu item on Inputs[0], with all
     * the inputs in one scene that hosts the outputs; the other inputs are preset as well.
     */
    public static STSettingsDialog Dialog(final STProcess TheProcess, STContent... Inputs) throws Exception {
        STProcess.SetGlobalAsynchronous(false);
        TheProcess.SetProgressDialogEnabled(false);
        final STScene TheScene = new STScene();
        // Inserted at the start from last to first, so the scene lists the inputs in their given
        // order.
        for (int i = Inputs.length - 1; i >= 0; i--) {
            TheScene.InsertContentAtStart(Inputs[i], false);
            TheProcess.SetInput(i, Inputs[i]);
        }
        // With no inputs, the menu action gets a null target.
        final STContent TheTarget = Inputs.length > 0 ? Inputs[0] : null;
        final Exception[] Error = {null};
        // The menu action runs on the event thread; its exception is kept and rethrown here with
        // its own type, not wrapped by invokeAndWait.
        SwingUtilities.invokeAndWait(() -> {
            try {
                TheProcess.MenuItemAction(TheTarget, TheScene);
            } catch (Exception e) {
                Error[0] = e;
            }
        });
        if (Error[0] != null) throw Error[0];
        // Only a visible settings dialog for this very process counts, so other open dialogs are
        // skipped.
        for (Window TheWindow : Window.getWindows())
            if (TheWindow.isVisible() && TheWindow instanceof STSettingsDialog && ((STSettingsDialog) TheWindow).GetObject() == TheProcess)
                return (STSettingsDialog) TheWindow;
        throw new Exception("The settings dialog did not open");
    }

    /** The controls of the given class in a settings dialog, in the order the panels added them. */
    public static <T> List<T> Find(Container Parent, Class<T> TheClass) {
        List<T> Result = new ArrayList<>();
        // Depth first, a component before its children, so get(0) is the first such control in
        // panel order.
        for (Component Child : Parent.getComponents()) {
            if (TheClass.isInstance(Child)) Result.add(TheClass.cast(Child));
            if (Child instanceof Container) Result.addAll(Find((Container) Child, TheClass));
        }
        return Result;
    }
}
