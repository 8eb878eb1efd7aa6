/*
 * Holds a project's soil types as a symbol container: it accepts only STSoilType content, offers
 * New, Manage and Import entries on its popup menu, and writes its types to JSON. Both lookup
 * arrays are rebuilt from the container on each call by walking the content with lock and unlock.
 * Write uses the ID-indexed array, so types come out in ascending ID order.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Symbol.STSymbolContainer;
import com.ZalviVik.Symbol.STSymbologyManager;
import com.ZalviVik.Utility.STSystemUtil;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class STSoilTypes extends STSymbolContainer
{
	/**
	 * Rebuilt from the current types on every lookup, so types added, removed or given another ID
	 * since are reflected.
	 */
	private STSoilType[] SoilTypesByIDArray = null;
	
	private static double CentimetersPerSecondToMetersPerDay(double cmPerSecond)
	{
		// 1 cm/s is 0.01 m/s times 86400 seconds, giving 864 m/day.
		double MetersPerDay = ((cmPerSecond/100.0) *60*60*24);  // convert to meters per day
		return MetersPerDay;
	}
	
	private static double CentimetersPerHourToMetersPerDay(double CMPerHour)
	{
		// 1 cm/h is 0.01 m/h times 24 hours, giving 0.24 m/day.
		double MetersPerDay = (CMPerHour/100.0 * 24);  // convert to meters per day
		return MetersPerDay;
	}
	
	private void New() throws Exception
	{
		STSoilType TheMark = new STSoilType();

		// The new type goes at the head of the container.
		InsertContentAtStart(TheMark,true);	
	}

	protected void AddMenuItems(java.awt.Container ThePopupMenu) throws Exception
	{
		STSystemUtil.AddMenuItem(ThePopupMenu,"","New Substrate Type...",new STActionListener()
			{
			public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception
			{
				New();
			}
			});
		STSystemUtil.AddMenuItem(ThePopupMenu,"","Manage...",new STActionListener()
			{
			public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception
			{	STSymbologyManager TheDialog;
		
					TheDialog = new STSymbologyManager(null,true);
					TheDialog.SetClass(STSoilType.class);
					TheDialog.setVisible(true);
			}
			});
		STSystemUtil.AddMenuItem(ThePopupMenu,"","Import...",new STActionListener()
			{
			public void ActionPerformed(java.awt.event.ActionEvent evt) throws Exception
			{
				Import(new STSoilType());
			}
			});
	}
	
	public boolean AllowContent(Class TheContent) 
	{
		boolean Allow = false;
		// Subclasses of STSoilType are accepted too.
		if(STSoilType.class.isAssignableFrom(TheContent))Allow = true;
		return(Allow); 
	}
	public String GetStandardFolderName() 
	{
		return("SoilTypes");
	}
	public Class GetContentClass() 
	{
		return(STSoilType.class);
	}
	public STContent GetNewContent() throws Exception
	{
		return(new STSoilType());
	}
	public ListCellRenderer GetListCellRenderer(JList TheBox) throws Exception
	{
		// The manager lists the soil types by name.
		return(new DefaultListCellRenderer());
	}
	
	public STSoilTypes() throws Exception
	{
		SetName("SoilTypes");
	}
	public void Write(STJSONWriter TheWriter) throws Exception
	{
		// Refreshes the field that the loop below reads.
		GetSoilTypesByIDArray();
		TheWriter.OpenArray();
		for(int i=0;i<SoilTypesByIDArray.length;i++)
		{
			// IDs with no type leave null gaps, which are skipped: with IDs 0 and 3 only two
			// objects are written, and an empty container writes an array with no objects.
			if(SoilTypesByIDArray[i]!=null) 
			{
				TheWriter.OpenObject();
				SoilTypesByIDArray[i].WriteProperties(TheWriter);
				TheWriter.CloseObject();
			}
		}
		TheWriter.CloseArray();
	}
	protected STSoilType[] GetSoilTypesByIDArray() throws Exception
	{
		// The current types, in container order
		STSoilType TempTypes[] = GetSoilTypes();
		int NumContent = TempTypes.length;
		int MaxID = -1;
		for(int i=0;i<NumContent;i++)
		{
			if(TempTypes[i].GetID()>MaxID) MaxID = TempTypes[i].GetID();
		}
		// With IDs 0 and 3 the array has 4 slots; with no types MaxID stays -1 and the array is
		// empty. A negative ID throws ArrayIndexOutOfBoundsException on the store below.
		SoilTypesByIDArray = new STSoilType[MaxID+1];  // sized by the largest ID
		for(int i=0;i<NumContent;i++)
		{
			// If two types share an ID, the later one in container order takes the slot.
			SoilTypesByIDArray[TempTypes[i].GetID()] = TempTypes[i];
		}
		return(SoilTypesByIDArray);
	}
	/**
	 * Rebuilt on every call, like the ID array, in container order.
	 */
	public STSoilType[] GetSoilTypes() throws Exception
	{
		int NumContent = GetNumContent();
		// Sized from GetNumContent, so the walk below must visit exactly that many types.
		STSoilType TempTypes[] = new STSoilType[NumContent];
				
		STSoilType Temp = (STSoilType)LockFirstContent(-1,false,STSoilType.class,false);
		int Index =0;
		while (Temp!=null)
		{
			try
			{
				// The reference is copied while the item is locked, and the finally block unlocks
				// it even if the store throws.
				TempTypes[Index++] = Temp;
			}
			finally
			{
				Temp.Unlock(false);
			}
			// The next item is found from the one just unlocked.
			Temp = (STSoilType)LockNextContent(Temp,-1,false,STSoilType.class,false);
		}
		return(TempTypes);
	}
}
