/*
 * Abstract base for network-service I/O nodes whose input and output counts depend on their mode.
 * In REQUEST mode, the default, there are no inputs and one STBase output, and Process hands that
 * output to RequestFromServer. In RESPONSE mode there is one input and no outputs. The extension
 * hooks do nothing by default, and subclasses supply the server exchange.
 */
package com.ZalviVik.IO;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STExtensionFunction;
import com.ZalviVik.Base.STIO;

import java.io.OutputStream;

public abstract class STNetworkService extends STIO
{
	public enum MODE
	{
		REQUEST,
		RESPONSE,
	}

	private MODE TheMode = MODE.REQUEST;

	public STNetworkService()
	{
		super();
	}

	/**
	 * Sets the path right after the default constructor has set REQUEST mode.
	 */
	public STNetworkService(String New) throws Exception
	{
		this();
		this.SetPath(New);
	}

	public Class[] GetInputClasses(int Index) throws Exception
	{
		return null;
	}

	public int GetNumInputs()
	{
		int Result = 0;

		if(TheMode == MODE.RESPONSE)
			Result = 1;

		return Result;
	}

	public Class[] GetOutputClasses(int Index) throws Exception
	{
		return new Class[] { STBase.class };
	}

	public int GetNumOutputs()
	{
		int Result = 1;

		if(TheMode == MODE.RESPONSE)
			Result = 0;

		return Result;
	}

	public String GetDefaultOutputName(int Index) throws Exception
	{
		String Result = this.GetPath();

		if(Result != null)
		{
			int Temp = Result.lastIndexOf("/");

			if(Temp == -1)
				Temp = Result.lastIndexOf("\\");

			if(Temp != -1)
				Result = Result.substring(Temp + 1);
		}

		return Result;
	}

	public void Process() throws Exception
	{
		switch(TheMode)
		{
			case REQUEST:
			{
				this.RequestFromServer(this.GetOutput(0));
				break;
			}
			case RESPONSE:
			{
				this.RequestFromServer(this.GetInput(0));
				break;
			}
		}
	}

	/**
	 * Reports false by default, so no load dialog is offered.
	 */
	@STExtensionFunction(ReturnName = "HasLoadDialogFlag",Parameters = "",Default = "false")
	public boolean HasLoadDialog()
	{
		return false;
	}

	@STExtensionFunction(ReturnName = "",Parameters = "TheLayer",Default = "")
	public void RequestFromServer(STBase TheLayer) throws Exception
	{

	}

	@STExtensionFunction(ReturnName = "",Parameters = "TheLayer,TheOutputStream",Default = "false")
	public void RespondToRequest(STBase TheLayer,OutputStream TheOutputStream) throws Exception
	{

	}
}
