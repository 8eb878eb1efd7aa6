package com.ZalviVik.FileHandlers;

import com.ZalviVik.File.STFileFormatter;

// This file format has the ogr string name as well
public class STFileOGRFormatter extends STFileFormatter {
    
    // The OGR format name
    private String OGRName;
    
    // Constructor
    public STFileOGRFormatter (Class NewOuterClass, String NewName, String[] NewExtensions, boolean NewSupportsLoad, boolean NewSupportsSave, String NewOGRName) {
        // Call the super
        super(NewOuterClass,NewName,NewExtensions,NewSupportsLoad,NewSupportsSave);
        // The new name
        OGRName = NewOGRName;
    }
    
    // Return the OGR name
    public String GetOGRName() {
        // May be null if the constructor was given null.
        return OGRName;
    }
}
