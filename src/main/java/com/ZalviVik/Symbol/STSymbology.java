/*
 * Acts as a content container that accepts only symbol, style, colour ramp, scale bar and north
 * arrow collections, and finds symbol or style collections by their type.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Item.STScaleBars;
import com.ZalviVik.RasterTransform.STColorRamps;

import java.awt.Container;

public class STSymbology extends STContent {

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {

    }

    @Override
    public boolean AllowContent(Class TheContent) {

        boolean Allow = false;

        if (STSymbols.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }

        if (STStyles.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }

        if (STColorRamps.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }

        if (STScaleBars.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }

        if (STNorthArrows.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }

        return Allow;

    }

    /**
     * Walks the STSymbols children in order and returns the first whose type equals Type, or null
     * when none matches; GetStyles does the same for STStyles.
     */
    public STSymbols GetSymbols(STSymbol.TYPE Type) {

        STSymbols TheSymbols = (STSymbols) GetFirstContent(STSymbols.class, false);

        while ((TheSymbols != null) && (TheSymbols.GetType() != Type)) {
            TheSymbols = (STSymbols) GetNextContent(TheSymbols, STSymbols.class, false);
        }

        return TheSymbols;

    }

    public STStyles GetStyles(STStyles.TYPE Type) {

        STStyles TheDrawStyles = (STStyles) GetFirstContent(STStyles.class, false);

        while ((TheDrawStyles != null) && (TheDrawStyles.GetType() != Type)) {
            TheDrawStyles = (STStyles) GetNextContent(TheDrawStyles, STStyles.class, false);
        }

        return TheDrawStyles;

    }

}
