package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Utility.STJTSUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the small vector layers the vector tests run their transforms on.
 */
public class TestLayers {

    /** A regions layer of the given type with one feature per WKT geometry and an ID column. */
    public static STLayerRegions Regions(STRegion.TYPE Type, String... WKTs) throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetRegionType(Type);
        TheLayer.SetNumFeatures(WKTs.length);
        int Column = TheLayer.GetTable().InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "ID");
        for (int i = 0; i < WKTs.length; i++) {
            TheLayer.SetGeometry(i, STJTSUtil.GetGeometryFromWKT(WKTs[i]));
            TheLayer.GetTable().SetCell(i, Column, i);
        }
        return TheLayer;
    }

    public static STLayerRegions Polygons(String... WKTs) throws Exception {
        return Regions(STRegion.TYPE.ELEMENTS, WKTs);
    }

    /** A point layer of the points (Xs[i], Ys[i]). */
    public static STLayerPoint Points(double[] Xs, double[] Ys) throws Exception {
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(Xs.length);
        for (int i = 0; i < Xs.length; i++) TheLayer.SetPoint(i, Xs[i], Ys[i]);
        return TheLayer;
    }

    /** Runs the process as the program does, on the inputs, into the output (may be null). */
    public static <T extends STContent> T Run(STProcess TheProcess, T TheOutput, STContent... Inputs) throws Exception {
        for (int i = 0; i < Inputs.length; i++) TheProcess.SetInput(i, Inputs[i]);
        if (TheOutput != null) TheProcess.SetOutput(0, TheOutput);
        TheProcess.Run(false);
        return TheOutput;
    }

    /** The controls of the given class in a settings dialog, in the order the panels added them. */
    public static <T> List<T> Find(Container Parent, Class<T> TheClass) {
        List<T> Result = new ArrayList<>();
        for (Component Child : Parent.getComponents()) {
            if (TheClass.isInstance(Child)) Result.add(TheClass.cast(Child));
            if (Child instanceof Container) Result.addAll(Find((Container) Child, TheClass));
        }
        return Result;
    }
}
