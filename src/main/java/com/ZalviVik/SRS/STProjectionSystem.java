package com.ZalviVik.SRS;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.EPSG.STEPSG_PCS;
import com.ZalviVik.EPSG.STEPSG_PCS_Defs;
import com.ZalviVik.Utility.STHTMLUtil;

/**
 * <h1>Class Definition</h1>
 *
 * <p>Identifies one specific projection of a given projection method, such as the 
 * Lambert Conformal Conic projection for the state of New York.
 * </p>
 */
 
public abstract class STProjectionSystem extends STBase {
    // Holds the units that this projection displays it its axes.
    private STLinearUnit TheLinearUnit = null;
    private STBase TheParent = null;
    
    /**
     * Available as part of the {@link Base.STBase} class structure, this method is used to clone the
     * {@link ProjectionSystem.STProjectionSystem} object.
     * @return An object which represents a clone of {@code this}.  You should cast this clone to a object of the
     * same type as {@code this}.
     */
    @Override
    public Object clone() {
        // Stays null if super.clone throws; the error is reported and null is returned rather than
        // rethrown.
        STProjectionSystem Result = null;
        
        try {
            // super.clone copies fields shallowly, so the clone shares TheLinearUnit and TheParent
            // with this object.
            Result = (STProjectionSystem) super.clone();
        }
        catch (Exception e) {
            STReport.Error(e);
        }
        return Result;
    }
    
    /**
     *  Returns the string name of the linear units of this projection system, or an empty
     *  string if no linear units are set.
     * @return A string describing the linear units of this projection system.
     */
    @Override
    public String  toString() {
        // Any exception from the unit's toString is swallowed and an empty string is returned.
        String Result = "";
        
        try {
            if (TheLinearUnit != null) {
                Result = TheLinearUnit.toString();
            }
        }
        catch (Exception e) {
        }
        return Result;
    }
    
    /**
     * Available as an intrinsic part of the STBase object structure, this method is used to determine
     * whether or not two objects are equal (containt he same settings). 
     * @param TheTarget Identifies an {@link java.lang.Object} object to be checked for equivalence
     * to {@code this} object.
     * @return A flag which equals <code>true</code> when {@code TheTarget} is equal to {@code this},
     *          or a flag which equals <code>false</code> if they are not equal. For two projection
     *          systems to be equal, they must both have the same linear unit and equal PCS values
     *          (see {@link #GetPCSValues()}).
     */
    @Override
    public boolean equals(Object TheTarget) {
        boolean Result = false;
        
        try {
            if (this == TheTarget) {
                Result = true;
            }
            else if (TheTarget instanceof STProjectionSystem) {
                // Cast the target to the correct type.
                STProjectionSystem TheRefTarget = (STProjectionSystem) TheTarget;
                
                // Assume the best.
                Result = true;
                
                // Linear units compare by reference, so two equal but distinct STLinearUnit
                // objects make the systems unequal.
                if (TheRefTarget.TheLinearUnit != TheLinearUnit) {
                    Result = false;
                }
                else {
                    // Throws when either system has EPSG code 0. The exception is reported and
                    // Result stays true, so that pair still compares equal.
                    STPCSValues TargetValues = TheRefTarget.GetPCSValues();
                    
                    STPCSValues ThisValues = this.GetPCSValues();
                    
                    // Both values may come from the same EPSG code, so this compares the values
                    // built from the code rather than the objects.
                    if (!TargetValues.equals(ThisValues)) {
                        Result = false;
                    }
                }
            }
        }
        catch (Exception e) {
            STReport.Error(e);
        }
        return Result;
    }
    
    /**
     * Sets the parent of this object.
     * @param NewParent Identifies an {@link Base.STBase} that represents the new parent of {@code this}.
     * @throws Exception Declared by the base class.
     */
    @Override
    public void SetParent(STBase NewParent) throws Exception {
        TheParent = NewParent;
    }
    
    /**
     * Identifies the parent of this base class.
     * @return A {@link Base.STBase} that represents the parent of this object.
     */
    @Override
    public STBase GetParent() {
        return TheParent;
    }
    
    /**
     * Writes all the properties associated with this {@code STProjectionSystem}. You should call the parent
     * version first when overriding this method.
     * @param TheWriter Identifies an {@link Base.STJSONWriter} object to be written.
     * @throws Exception If writing the properties failed.
     */
    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        // The base class properties are written first, and this class's data follows in its own
        // "STProjectionSystem" object.
        super.WriteProperties(TheWriter);
        
        TheWriter.OpenObject("STProjectionSystem");
        TheWriter.Write("TheLinearUnit", TheLinearUnit);
        TheWriter.CloseObject();
    }
    
    /**
     * Reads all the properties associated with this {@code STProjectionSystem}. You should call the parent
     * version first when overriding this function.
     * @param ParentNode Identifies the {@link Base.STJSONReaderNode} that is to be read from.
     * @throws Exception If reading from the JSON document failed.
     */
    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        // Reading mirrors WriteProperties: the base class first, then the "STProjectionSystem"
        // child node.
        super.ReadProperties(ParentNode);
        
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STProjectionSystem");
        // A missing node or child leaves the current linear unit unchanged rather than clearing
        // it.
        if (MyNode != null) {
            STJSONReaderNode TheChildNode = MyNode.GetChildNode("TheLinearUnit");
            if (TheChildNode != null) {
                // A fresh unit is created before reading, so one shared with a clone is never
                // modified.
                TheLinearUnit = new STLinearUnit();
                TheLinearUnit.ReadProperties(TheChildNode);
            }
        }
    }
    
    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {
        // Nothing is added when no linear unit is set.
        if (TheLinearUnit != null) {
            TheSettings.Add(STProjectionSystem.class, "LinearUnitIndex", TheLinearUnit.GetName());
        }
    }
    
    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        TheLinearUnit = STLinearUnit.GetFromName(TheSettings.Get(STProjectionSystem.class, "LinearUnitIndex", ""));
    }
    
    /**
     * Constructs an empty {@code STProjectionSystem} object.
     */
    public STProjectionSystem() {
    }
    
    /**
     * Constructs an empty {@code STProjectionSystem} using the linear units provided
     * to be the default display units associated with this object
     * @param NewLinearUnit Identifies an {@link STLinearUnit} to be used as the default
     * linear display units for the reference system.
     */
    public STProjectionSystem(STLinearUnit NewLinearUnit) {
        TheLinearUnit = NewLinearUnit;
    }
    
    /**
     * Resets this projection system, clearing its linear units.
     */
    public void Reset() {
        // After reset, toString returns "" and GetInformation omits the unit rows.
        TheLinearUnit = null;
    }
    
    /**
     * Determines whether this projection system is equivalent to another projection
     * system.  Two projection systems are equivalent if they have the same linear units
     * and equivalent PCS values.
     * @param TheTarget Identifies the object to be compared with {@code this}.
     * @return <code>true</code> if the target is equivalent, otherwise <code>false</code>.
     */
    public boolean Equivalent(Object TheTarget) {
        boolean Result = false;
        try {
            if (this == TheTarget) {
                Result = true;
            }
            else if (TheTarget instanceof STProjectionSystem) {
                // Cast the target to the correct type.
                STProjectionSystem TheRefTarget = (STProjectionSystem) TheTarget;
                
                // Assume the best.
                Result = true;
                
                // Goes through GetLinearUnits so that subclass overrides take part; this is still
                // a reference comparison.
                if (TheRefTarget.GetLinearUnits() != this.GetLinearUnits()) {
                    Result = false;
                }
                else {
                    // Get the PCS values for both projection systems so
                    // that we can verify that they both tell exactly the same
                    // projection information.
                    STPCSValues TargetValues = TheRefTarget.GetPCSValues();
                    
                    STPCSValues ThisValues = this.GetPCSValues();
                    
                    // Determine if they are equivalent.
                    if (!TargetValues.Equivalent(ThisValues)) {
                        Result = false;
                    }
                }
            }
        }
        catch (Exception e) {
            Result = false;
            STReport.Error(e);
        }
        return Result;
    }
    
    /**
     * Provides a generic information screen about this projection system.
     * @return A {@link String} object which contains HTML that can be used to display this
     * projection system to the end user.
     * @throws Exception Thrown if the PCS values cannot be retrieved.
     */
    public String GetInformation() throws Exception {
        // Highlights the information about this projection system.
        String Result = "";
        
        // Throws for EPSG code 0, so information can be shown only for systems with a code.
        STPCSValues TheValues = GetPCSValues();
        
        if (TheValues != null) {
            Result = STHTMLUtil.TableStart();
            
            Result += STHTMLUtil.GetRow("Projected Reference System:", TheValues.GetPCSName());
            Result += STHTMLUtil.GetRow("Projection Method:", TheValues.GetProjectionMethodName());
            
            // Loops on GetNumParameters, not on the array length, so that count must not exceed
            // the array size.
            int NumParameters = TheValues.GetNumParameters();
            STProjectionParameter[] TheParameters = TheValues.GetParameters();
            
            for (int i = 0; i < NumParameters; i++) {
                String Temp = TheParameters[i].GetStringValue();
                
                STProjectionParameter.PARAMETER TheParameter = TheParameters[i].GetParameterType();
                
                // Parameters with no type are shown with the literal label "NULL".
                String ParameterName = "NULL";
                if (TheParameter != null) {
                    ParameterName = TheParameter.GetName();
                }
                
                Result += STHTMLUtil.GetRow(ParameterName + ": ", Temp);
            }
            
            if (TheLinearUnit != null) {
                Result += STHTMLUtil.GetRow("Projected Units:", TheLinearUnit.GetName());
                Result += STHTMLUtil.GetRow("Conversion to Meters:", Double.toString(TheLinearUnit.GetConversionFactor()));
                
                if (TheLinearUnit != null) {
                    Result += STHTMLUtil.GetRow("Standard Units:", TheLinearUnit.toString());
                }
            }
        }
        
        // Always appended; when TheValues is null the result is just a table end with no table
        // start.
        Result += STHTMLUtil.TableEnd();
        
        return Result;
    }
    
    /**
     * Identifies whether or not this projection system is available in the given reference system.
     * @param TheGCS Identifies the geographic coordinate system to look for.
     * @return TRUE if the given geographic coordinate system supports this projection system, FALSE
     * if it does not.
     */
    public final boolean SupportsGCS(STGCS TheGCS) throws Exception {
        boolean Match = false;
        
        // The base implementation returns null, so without an override the loop below throws
        // NullPointerException.
        STGCS[] TheGCSes = GetAvailableGCSes();
        
        for (int i = 0; i < TheGCSes.length; i++) {
            // Comparison uses STGCS.equals. The loop does not stop at the first match, but the
            // result is the same.
            if (TheGCSes[i].equals(TheGCS)) {
                Match = true;
            }
        }
        return Match;
    }
    
    /**
     * Retrieves the EPSG code associated with the Projected Coordinate System of the 
     * <code>STProjectionSystem</code> object, or 0 if not found.
     * @return A positive integer which corresponds to the EPSG code associated with the projected
     * coordinate system, or 0 if we have no EPSG code.
     */
    public abstract int GetPCSEPSGCode() throws Exception;	
    
    /**
     * Retrieves the EPSG code of the geographic coordinate system used by the projected
     * coordinate system of this projection system.
     * @return An integer value that identifies the EPSG code of the geographic coordinate system.
     * @throws Exception If the call to {@link #GetPCSEPSGCode()} or the EPSG lookup fails.
     */
    public final int GetGCSEPSGCode() throws Exception {
        int PCSEPSGCode = GetPCSEPSGCode();
        // A code of 0 or an unknown code is not screened here; failure surfaces from the lookup or
        // from the GetGCS chain.
        STEPSG_PCS ThePCS = STEPSG_PCS_Defs.GetElementFromEPSGCode(PCSEPSGCode);
        int GCSEPSGCode = ThePCS.GetGCS().GetEPSGCode();
        return GCSEPSGCode;
    }
    
    /**
     * Gets the projection values associated with this projection system.
     * @return A {@link ProjectionSystem.STPCSValues} object with all of the relevant
     * information about this projection system equal to that of this object.
     * @throws Exception If the call to {@link #GetPCSEPSGCode()} fails or if no
     * EPSG code is available.
     */
    public STPCSValues GetPCSValues() throws Exception {
        int PCSEPSGCode = GetPCSEPSGCode();
        
        // Zero means the subclass has no EPSG code, so values cannot be built.
        if (PCSEPSGCode == 0) {
            throw new Exception("Sorry, we cannot find an EPSG code for this PCS");
        }
        
        // A new object is built on every call, so callers may modify it without affecting this
        // system.
        STPCSValues ThePCSValues = new STPCSValues();
        ThePCSValues.InitializeFromEPSGCode(PCSEPSGCode);
        
        return ThePCSValues;
    }
    
    /**
     * Provides the bounds of this projection system.  Must be overridden by subclasses;
     * this implementation reports an error and returns {@code null}.
     * @return An {@link Base.STBounds} object, or {@code null}.
     */
    public STBounds GetBounds() {
        // Reports the error and returns null instead of throwing, so callers must check for null.
        STReport.Error("Must be overriden");
        return null;
    }
    
    /**
     * Identifies the geographic bounds based on the EPSG code for this projection.
     * @return The geographic bounds for the PCS EPSG code of this projection system.
     * @throws Exception If the call to {@link #GetPCSEPSGCode()} fails.
     */
    public STBounds GetGeographicBounds() throws Exception {
        int PCS_EPSGCode = GetPCSEPSGCode();
        
        return STSRS.GetGeographicBounds(PCS_EPSGCode);
    }
    
    /**
     * Changes the linear units of this projected reference system if they change after
     * the object is constructed.
     * @param New Identifies a {@link STLinearUnit} object to be used as the
     * new default units of this projected reference system.
     */
    protected void SetLinearUnits(STLinearUnit New) {
        TheLinearUnit = New;
    }
    
    /**
     * Retrieves the linear units of this projected reference system.
     * @return A {@link STLinearUnit} object which represents the default linear
     * units associated with {@code this}.
     * @throws Exception Declared for subclasses.
     */
    public STLinearUnit GetLinearUnits() throws Exception {
        return TheLinearUnit;
    }
    
    /**
     * Determines which linear units are available for the specific projected reference system.
     * Returns null if not available.
     * @param TheGCS Identifies the {@link ReferenceSystem.STGCS} object used to 
     * define the horizontal units of this projected reference system.
     * @return An array of {@link STLinearUnit} objects which represents the
     * available linear units for this projected reference system, or {@code null}.
     * @throws Exception Declared for subclasses.
     */
    public STLinearUnit[] GetAvailableLinearUnits(STGCS TheGCS) throws Exception {
        // The base class offers no units; subclasses override this to return them.
        return null;
    }
    
    /**
     * Determines which geographic coordinate systems are supported for this projected reference system.
     * @return An array of {@link GeodeticParameterSet.STGCS} objects, or {@code null} if not available.
     */
    public STGCS[] GetAvailableGCSes() throws Exception {
        return null;
    }
    
    // Names used to present regions and zones to the user.
    
    public String GetRegionName() {
        return "Region";
    }
    
    public String GetZoneName() {
        return "Zone";
    }
    
    /**
     * Sets the region ID of this projected reference system.  Does nothing in this class.
     * @param New Identifies a {@code String} object to be used as the region ID.
     */
    public void SetRegionID(String New) {
        
    }
    
    /**
     * Retrieves the currently defined region ID for this projected reference system.
     * @return An empty {@link java.lang.String} in this class.
     */
    public String GetRegionID() {
        return "";
    }
    
    /**
     * Sets the zone ID of this projected reference system.  Does nothing in this class.
     * @param New Identifies a {@code String} object to be used as the zone ID.
     * @throws Exception Declared for subclasses.
     */
    public void SetZoneID(String New) throws Exception {
        
    }
    
    /**
     * Retrieves the currently defined zone ID for this projected reference system.
     * @return An empty {@link java.lang.String} in this class.
     */
    public String GetZoneID() {
        return "";
    }
    
    /**
     * Generates a list of the available regions for this projected reference system.
     * @param TheGCS Identifies the {@link ReferenceSystem.STGCS} object used to define the 
     * underlying GCS of this projected reference system.
     * @return An array of region names, or a {@code null} if not available.
     * @throws Exception Declared for subclasses.
     */
    public String[] GetAvailableRegions(STGCS TheGCS) throws Exception {
        return null;
    }
    
    /**
     * Generates a list of the available zones for this projected reference system.
     * @param TheGCS Identifies the {@link ReferenceSystem.STGCS} object used to define the 
     * underlying GCS of this projected reference system.
     * @return An array of zone names, or a {@code null} if not available.
     * @throws Exception Declared for subclasses.
     */
    public String[] GetAvailableZones(STGCS TheGCS) throws Exception {
        return null;
    }
}
