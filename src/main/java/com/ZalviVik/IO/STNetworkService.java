/*
 * Abstract network I/O node whose port layout depends on a mode field that starts as REQUEST and
 * is never changed here. In REQUEST mode it has no inputs and one STBase output; in RESPONSE mode
 * it has one input and no outputs. Process passes output 0 or input 0 to RequestFromServer, which,
 * like RespondToRequest, is an empty extension hook for subclasses to fill in.
 */
package com.ZalviVik.IO;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STIO;

import java.io.OutputStream;

abstract public class STNetworkService extends STIO {

    public enum MODE {
        REQUEST,
        RESPONSE
    }

    private STNetworkService.MODE TheMode = STNetworkService.MODE.REQUEST;

    public Class[] GetInputClasses(int Index) throws Exception {
    	return null;
    }

    /**
     * Input and output counts mirror each other, so the node always has exactly one port: REQUEST
     * gives 0 inputs and 1 output, RESPONSE gives 1 input and 0 outputs.
     */
    public int GetNumInputs() {
    	int Result = 0;
    	if (TheMode == STNetworkService.MODE.RESPONSE) Result = 1;
    	return Result;
    }
  
    public Class[] GetOutputClasses(int Index) throws Exception {
		return new Class[] {STBase.class};        
	}
    
    public int GetNumOutputs() {
    	int Result = 1;
    	if (TheMode == STNetworkService.MODE.RESPONSE) Result = 0;
    	return Result;
    }
    
    /**
     * Ignores Index and keeps only the text after the last '/', trying '\\' only when no slash
     * exists, so "data/roads.shp" gives "roads.shp". A path with neither separator is returned
     * whole, and a null path returns null.
     */
    public String GetDefaultOutputName(int Index) throws Exception {
    	String Result = GetPath();
    	if (Result != null) {
			int Temp = Result.lastIndexOf("/");
			if (Temp == -1) Temp = Result.lastIndexOf("\\");
    		if (Temp != -1) Result = Result.substring(Temp+1);
    	}
    	
    	return Result;
    }

    public void Process() throws Exception {
    	switch(TheMode) {
    	case REQUEST:
    		RequestFromServer(GetOutput(0));
    		break;
    	case RESPONSE:
    		RequestFromServer(GetInput(0));
    		break;
    	}
    }

    public STNetworkService() {
	}

    public STNetworkService(String New) throws Exception {
		this();
		SetPath(New);
	}
    
    @STExtensionFunction(ReturnName = "HasLoadDialogFlag", Parameters = "", Default = "false")
	public boolean HasLoadDialog() {
		return false;
	}

    @STExtensionFunction(ReturnName = "", Parameters = "TheLayer", Default = "")
    public void RequestFromServer(STBase TheLayer) throws Exception {
    }
    
    @STExtensionFunction(ReturnName = "", Parameters = "TheLayer,TheOutputStream", Default = "false")
    public void RespondToRequest(STBase TheLayer,OutputStream TheOutputStream) throws Exception {
    }

}
