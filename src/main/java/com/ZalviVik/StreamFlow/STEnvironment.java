package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STContent;

import java.awt.Container;

/**
 * Top-level project container for the environment content of the SAL model. It accepts the soil
 * (substrate) type and cover type collections (STProject.GetSoilTypes and GetCoverTypes look them up
 * here).
 */
public class STEnvironment extends STContent {

    @Override
    protected void AddMenuItems(Container ThePopupMenu) throws Exception {

    }

    /**
     * Only soil type and cover type collections, or subclasses of them, may be added to this
     * container. Every other content class is refused.
     */
    @Override
    public boolean AllowContent(Class TheContent) {

        boolean Allow = false;

        if (STSoilTypes.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }

        if (STCoverTypes.class.isAssignableFrom(TheContent)) {
            Allow = true;
        }

        return Allow;

    }

}
