package com.ZalviVik.SRS;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Utility.STArrayUtil;

public class STProjector extends STProcess {
    // Identifies the source map projection.
    private STSRS Source = null;

    // Identifies the destination map projection.
    private STSRS Destin = null;

    /**
     * Identifies the projection index that is appropriate for the desired search criteria.
     * @param TheDesiredMethod Identifies the name of the projector to look for.  Currently this is found on the
     * value of {@link STProjector#GetProjectionMethods}.
     * @param TheDesiredParameters Identifies the list of parameter names that we are looking for.  Currently these
     * are found in the parameter names of {@link STProjector#GetProjectionParameters}.
     * @return The integer index of the projection that is the closest match to the input parameters, or
     * -1 if no match could be found.
     * @exception Exception Thrown if the system was not properly initialized.
     */
    public final int GetProjectionMethodIndex(String TheDesiredMethod, STProjectionParameter[] TheDesiredParameters) throws Exception {
        int Result = -1;
        
        // Get a list of projection methods.
        String[] TheProjectorMethods = GetProjectionMethods();
        
        // Drops everything from the first "(" onward, so a name like "Mercator (variant)" is
        // reduced to "mercator " after lower-casing.
        if (TheDesiredMethod.indexOf("(") != -1) {
            TheDesiredMethod = TheDesiredMethod.substring(0, TheDesiredMethod.indexOf("("));
        }
        
        TheDesiredMethod = TheDesiredMethod.toLowerCase();
        // Suffixes are stripped after lower-casing, so " 1SP" and " 2SP" are removed regardless of
        // case. The projector names get the same treatment below so that both sides compare on
        // equal terms.
        TheDesiredMethod = TheDesiredMethod.replace(" 1sp", "");
        TheDesiredMethod = TheDesiredMethod.replace(" 2sp", "");
        
        String[] TheTokens = TheDesiredMethod.split(" ");
        
        // Iterate through the array of projection methods looking for one that has
        // a method name that matches the name that is provided.
        for (int ProjectionMethodIndex = 0; TheProjectorMethods != null && ProjectionMethodIndex < TheProjectorMethods.length && Result == -1; ProjectionMethodIndex++) {
            boolean MethodNameMatches = false;
            
            String TheProjectorMethod = TheProjectorMethods[ProjectionMethodIndex];
            
            String TheProjectorMethodLowerCase = TheProjectorMethod.toLowerCase();
            TheProjectorMethodLowerCase = TheProjectorMethodLowerCase.replace(" 1sp", "");
            TheProjectorMethodLowerCase = TheProjectorMethodLowerCase.replace(" 2sp", "");
            
            if (TheDesiredMethod.equals(TheProjectorMethodLowerCase)) {
                MethodNameMatches = true;
            }
            else {
                // The fallback accepts the same words in any order, provided the word count is
                // equal. Repeated words are not counted: "a a" matches "a b".
                String[] TheProjectorTokens = TheProjectorMethodLowerCase.split(" ");	
                if (TheTokens.length == TheProjectorTokens.length) {
                    MethodNameMatches = true;
                    
                    for (int j = 0; j < TheTokens.length; j++) {
                        String TheToken = TheTokens[j];
                        
                        int Index = STArrayUtil.FindInArray(TheProjectorTokens, TheToken);
                        
                        if (Index == -1) {
                            MethodNameMatches = false;
                        }
                    }
                }
            }
            
            if (MethodNameMatches == true) {
                // We found one matching method, which is the first requirement, but is
                // that right?  We now compare the required parameters.
                STProjectionParameter[] TheProjectorParameters = GetProjectionParameters(ProjectionMethodIndex);
                
                // A null parameter list accepts the first method whose name matches.
                if (TheDesiredParameters == null) {
                    // We are done, we found the projection method, and
                    // nothing else is needed.  We return this one.
                    Result = ProjectionMethodIndex;
                }
                else {
                    // We compare the parameter set, and we continue as long as we have a
                    // match.
                    Result = ProjectionMethodIndex;
                    for (int j = 0; j < TheDesiredParameters.length && Result != -1; j++) {
                        if (TheDesiredParameters[j] == null) {
                            // Do nothing... null means its ok if its not found.
                        }
                        else {
                            STProjectionParameter.PARAMETER TheDesiredParameter = TheDesiredParameters[j].GetParameterType();
                            
                            // A null TheProjectorParameters makes every non-null desired parameter
                            // fail to match.
                            int ProjectorParameterIndex = STProjectionParameter.FindProjectorParameter(	TheDesiredParameter,
                                                                                                        TheProjectorParameters);
                            if (ProjectorParameterIndex == -1) {
                                Result = -1;
                            }
                        }
                        
                    }
                }
            }
        }
        return Result;
    }

    /////////////////////////////////////---*****************------Get Methods------*****************---------

    public STSRS GetSource() {
        return Source;
    }

    public void SetSource(STSRS New) {
        Source = New;
    }

    public STSRS GetDestin() {
        return Destin;
    }

    public void SetDestin(STSRS New) {
        Destin = New;
    }

    /**
     * We return an array of strings that indicate the names of the projections that this object
     * is capable of handling.
     * @return String array containing ALL of the projection method names that can be handled on this 
     * class.  Returns null when no methods are supported.
     * @throws Exception Thrown if the object has not been initialized.
     */
    public String[] GetProjectionMethods() throws Exception {
        return null;
    }

    /**
     * We return an array of projector parameters that indicate everything that is
     * required for the given projection.
     * @param ProjectionMethodIndex Identifies the projection method that the
     * methods correspond to.  Corresponds to the index within the array returned
     * by {@link STProjector#GetProjectionMethods()}.
     * @return Array of projection parameters for the given projection method, or null
     * when none are available.
     * @exception Exception Thrown if the projectionMethodIndex is invalid.
     */
    public STProjectionParameter[] GetProjectionParameters(int ProjectionMethodIndex) throws Exception {
        return null;
    }

    /**
     * We get the latitude of origin for a projector.
     * @return Latitude of origin of the projection in degrees.
     */
    public double GetLatitudeOfOrigin() throws Exception {
        return 0.0;
    }

    /**
     * We get the longitude of origin for a projector.
     * @return Longitude of origin of the projection in degrees.
     */
    public double GetLongitudeOfOrigin() throws Exception {
        return 0.0;
    }

    /////////////////////////////////////---*****************------Public Methods------*****************---------

    /**
     * Projects the arrays of points provided to geographic, in place, by calling the single
     * point version of ProjectToGeographic for each point.
     * @param TheXArray Identifies an array of x points that are to be projected.
     * @param TheYArray Identifies an array of y points that are to be projected.
     * @exception Exception Thrown if we failed to project these points for any reason.
     */
    @STScriptingFunction(ReturnName="", Parameters="TheXArray,TheYArray")
        public void ProjectToGeographic(double[] TheXArray, double[] TheYArray) throws Exception {
        // Both arrays are overwritten in place. The Y array must be at least as long as the X
        // array.
        int NumPoints = TheXArray.length;
        
        StartProgress("Projecting points", "Projecting points");
        
        try {
            for (int i = 0; i < NumPoints; i++) {
                // Progress is updated every 100 points to limit reporting overhead.
                if ((i % 100) == 0) {
                    UpdateProgress("Projecting " + NumPoints + " points to geographic", 0, NumPoints, i);
                }
                
                double[] Result = ProjectToGeographic(TheXArray[i], TheYArray[i]);
                // A null result leaves that point unchanged rather than failing the batch.
                if (Result != null) {
                    TheXArray[i] = Result[0];
                    TheYArray[i] = Result[1];
                }
            }
        }
        finally {
            EndProgress();
        }
    }

    /**
     * Projects the arrays of geographic points provided, in place, by calling the single
     * point version of ProjectFromGeographic for each point.
     * @param TheXArray Identifies an array containing the X values of the points to be projected.
     * @param TheYArray Identifies an array containing the Y values of the points to be projected.
     * @exception Exception Thrown if we failed to project these points for any reason.
     */
    @STScriptingFunction(ReturnName="", Parameters="TheXArray,TheYArray")
        public void ProjectFromGeographic(double[] TheXArray, double[] TheYArray) throws Exception {
        int NumPoints = TheXArray.length;
        
        StartProgress("Projecting points", "Projecting points");
        
        try {
            for (int i = 0; i < NumPoints; i++) {
                if ((i % 100) == 0) {
                    // The message says "to geographic" even though this method projects from
                    // geographic.
                    UpdateProgress("Projecting " + NumPoints + " points to geographic", 0, NumPoints, i);
                }
                
                double[] Result = ProjectFromGeographic(TheXArray[i], TheYArray[i]);
                if (Result != null) {
                    TheXArray[i] = Result[0];
                    TheYArray[i] = Result[1];
                }
            }
        }
        finally {
            EndProgress();
        }
    }

    /**
     * We project from the given system into the geographic coordinate system.
     * @param X Identifies the projected X point that is to be projected.
     * @param Y Identifies the projected Y point that is to be projected.
     * @return Array of double points that contain the geographic x and y (longitudes, latitudes).
     * @exception Exception Thrown if no source reference system is set or the projection fails.
     */
    @STScriptingFunction(ReturnName="CoordinatesValues[]", Parameters="X,Y")
        public double[] ProjectToGeographic(double X, double Y) throws Exception {
        double[] DestinPoints = null;
        
        // A source reference system is required.
        STSRS Source = GetSource();
        
        if (Source != null) {
            double[] Xs = new double[]{X};
            
            double[] Ys = new double[]{Y};
            
            // This array overload calls back into the single-point ProjectToGeographic for each
            // element. Without a subclass override of one of the two, the calls recurse until the
            // stack overflows.
            ProjectToGeographic(Xs, Ys);
            
            DestinPoints = new double[]{Xs[0], Ys[0]};
        }
        else {
            throw new Exception("Sorry, a source reference system must be provided to project from a reference system to geographic");
        }
        
        return DestinPoints;
    }

    /**
     * We project a given geographic point into the destination reference system.
     * @param X Identifies the X point to be projected into our projection.
     * @param Y Identifies the Y point to be projected into our projection.
     * @return Array of double points that contain the destination x and y points.
     * @exception Exception Thrown if no destination reference system is set or the projection fails.
     */
    @STScriptingFunction(ReturnName="CoordinatesValues[]", Parameters="X,Y")
        public double[] ProjectFromGeographic(double X, double Y) throws Exception {
        double[] DestinPoints = new double[2];
        
        // A destination reference system is required.
        STSRS Destin = GetDestin();
        
        if (Destin != null) {
            double[] Xs = new double[]{X};
            
            double[] Ys = new double[]{Y};
            
            // Has the same mutual recursion with the array overload as ProjectToGeographic; a
            // subclass must override one of the pair.
            ProjectFromGeographic(Xs, Ys);
            
            DestinPoints = new double[]{Xs[0], Ys[0]};
        }
        else {
            throw new Exception("Sorry, a destination reference system must be provided to project from geographic to another reference system");
        }
        
        return DestinPoints;
    }
}
