package com.ZalviVik.Symbol;

import com.ZalviVik.Base.STAssociate;
import com.ZalviVik.Base.STAssociateList;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;

//Class definition
public class STStyleSetting extends STContent
{
	//Presets
	private STStyle.USING_STYLE UsingStyle = STStyle.USING_STYLE.DEFAULT;
	private STAssociate TheStyleAssociate = null;
	private STStyle TheStyleCustom = null;
	
	
	
	/**
	 * @inherit
	 */
	@Override
	public Object clone()
	{
		STStyleSetting TheClone = null;
		try
		{
			//Clone
			TheClone = (STStyleSetting)super.clone();

			//Allocate custom style
			if (TheStyleCustom != null)
			{
				// The custom style is cloned and given the clone as parent, so the two settings
				// never share one style.
				TheClone.TheStyleCustom = (STStyle)TheStyleCustom.clone();
				// Without resetting the parent, the cloned style would still name the original
				// setting as its owner.
				TheClone.TheStyleCustom.SetParent(TheClone);;
			}

			//Allocate associate
			if (TheStyleAssociate != null)
			{
				TheClone.TheStyleAssociate = (STAssociate)TheStyleAssociate.clone();
			}
			
		}
		catch (Exception e)
		{
			// On failure the error is reported and the result is whatever was reached, null if
			// super.clone itself failed.
			STReport.Error(e);
		}
		// The clone may come back with only part of its members copied if a later clone call
		// failed.
		return TheClone;
	}
	
	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void Deallocate() throws Exception
	{
		//If association allocated, deallocate it.
		if (TheStyleAssociate != null)
		{
			//Clear parent
			TheStyleAssociate.SetParent(null);
			
			//Now deallocate
			TheStyleAssociate.Deallocate();
			TheStyleAssociate = null;
		}
		
		//If custom style allocated, deallocate it.
		if (TheStyleCustom != null)
		{
			//Clear parent
			TheStyleCustom.SetParent(null);
			
			//Now deallocate
			TheStyleCustom.Deallocate();
			TheStyleCustom = null;
		}
		
		//Carry out parent work
		super.Deallocate();
	}
	
	
	
	/**
	 * @inherit
	 */
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		//Do superclass work.
		super.WriteProperties(TheWriter);

		//Write our open and close tags
		TheWriter.OpenObject("STStyleSetting");
		{
			TheWriter.Write("UsingStyle", UsingStyle);

			//Write the associate class
			if (TheStyleAssociate != null)
			{
				// The custom style is not written in this JSON block; it is saved through
				// GetContainedObjectsProperties.
				TheWriter.WriteObject("TheStyleAssociate", TheStyleAssociate);
			}
		}
		TheWriter.CloseObject();
	}
	
	
	
	/**
	 * @inherit
	 */
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		//Do superclass work.
		super.ReadProperties(ParentNode);

		//JSON style
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STStyleSetting");
		// A missing block keeps every current value.
		if(MyNode != null)
		{
			//Read individual objects
			UsingStyle = (STStyle.USING_STYLE)MyNode.Get("UsingStyle", UsingStyle);
			
			//Get the associate
			TheStyleAssociate = (STAssociate)MyNode.GetObject("TheStyleAssociate",TheStyleAssociate);

			//Get any custom styles
			TheStyleCustom = (STStyle)MyNode.GetObject("TheStyleCustom",TheStyleCustom);
		}
	}
	

	
	/**
	 * @inherit
	 */
	@Override
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		//Do superclass work.
		super.GetProperties(TheSettings);

		//Only add if not default
		if (UsingStyle != STStyle.USING_STYLE.DEFAULT)
		{
			// DEFAULT is left out, so SetProperties falls back to the current value when the key
			// is absent.
			TheSettings.Add(STStyleSetting.class, "UsingStyle", UsingStyle.name());
		}

		if (TheStyleAssociate != null)
		{
			TheSettings.Add(STStyleSetting.class, "TheStyleAssociate", TheStyleAssociate );
		}
	}
	
	

	@Override
	public String GetContainedObjectsProperties(int TheLevel) throws Exception
	{
		//Get
		String TheContent = "";

		//Add parent
		TheContent = super.GetContainedObjectsProperties(TheLevel);

		//Add custom style
		if (TheStyleCustom != null)
		{
			// The custom style is saved as a nested object; SetContainedObjectProperties below
			// rebuilds it on load.
			TheContent = TheStyleCustom.WriteToSTX(STStyleSetting.class, TheContent, TheLevel);		
		}
		
		//Return
		return TheContent;
	}

	

	/**
	 * @inherit
	 */
	@Override
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		//Do superclass work.
		super.SetProperties(TheSettings);

		//Handle ourself
		UsingStyle = STStyle.USING_STYLE.valueOf(TheSettings.Get(STStyleSetting.class, "UsingStyle", UsingStyle.name()));
		
		//Get the associate
		TheStyleAssociate = TheSettings.Get(STStyleSetting.class, "TheStyleAssociate", TheStyleAssociate, new STAssociate());
	}
	


	@Override
	public int SetContainedObjectProperties(String FinalClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
	{
		//If we are dealing with one of our own items...style
		if (ContainerClassName.equals(STStyleSetting.class.getSimpleName()))
		{
			// Only an STStyle nested under this class replaces the custom style; other names here
			// are skipped, and the index is returned unchanged.
			if (FinalClassName.equals(STStyle.class.getSimpleName()))
			{
				TheStyleCustom = new STStyle();
				TheStyleCustom.SetParent(this);
				// Returns where parsing stopped so the caller continues after the nested style.
				IndexStart = TheStyleCustom.LoadFromString(TheString, IndexStart);
			}
		}
		else
		{
			//Do parent work
			IndexStart = super.SetContainedObjectProperties(FinalClassName, ContainerClassName, ObjectName, TheString, IndexStart);
		}
		return IndexStart;
	}
	

	
	/**
	 * Return the USING_STYLE enumerator which indicates to us what
	 * type of style the symbol is using.
	 * 
	 * @return The using style flag
	 */
	public STStyle.USING_STYLE GetUsingStyle()
	{
		return UsingStyle;
	}


	
	/**
	 * Get the style that this style setting contains. Depending on
	 * whether we use a global default, custom style, or associated style.
	 * we will get the style that is actually being used.
	 * 
	 * @return Gets the style that is being used.
	 * 
	 * @throws Exception
	 */
	public STStyle GetStyle() throws Exception
	{
		//To return
		STStyle Result = null;

		//Depending on type this needs to be done differently.
		switch (UsingStyle)
		{
		case DEFAULT:
			//Standard, now use global default function
			Result = STStyle.GetGlobalDefaultStyle();
			break;
			
		// The result is null if CUSTOM is set without a custom style.
		case CUSTOM:
			//On ours, so that is the one to update.
			Result = TheStyleCustom;
			break;
			
		// Throws NullPointerException if ASSOCIATE is set without an association.
		case ASSOCIATE:
			//Update the assocaited object not us.
			Result = (STStyle)TheStyleAssociate.GetAssociatedContent();
			break;
		default:
			break;
		}
		
		//Return the result
		return Result;
	}


	
	/**
	 * Store a reference to the style that this style setting
	 * object contains. Depending on the using style we store it
	 * in a different location or share across our selves.
	 * 
	 * @param NewUsingStyle The type of style to use.
	 * @param New The new style to use.
	 * 
	 * @throws Exception
	 */
	public void SetStyle(STStyle.USING_STYLE NewUsingStyle, STStyle New) throws Exception
	{
		//Store
		UsingStyle = NewUsingStyle;
		
		//Handle
		switch (UsingStyle)
		{
		case CUSTOM:
			//If we were previously associated we need to make
			//sure the association is deallocated.
			if (TheStyleAssociate != null)
			{
				// The old association is deallocated but kept in the field, so a later GetStyle in
				// ASSOCIATE mode would still use it.
				TheStyleAssociate.Deallocate();
			}
				
			//If the new style is null, we need to create a new one.
			if (New == null)
			{
				New = new STStyle();
				TheStyleCustom = New;
				TheStyleCustom.SetParent(this);
			}
			else if (New.GetParent() == null)
			{
				//If the new style does not have a parent, we allow the
				//new style to become owned by this style setting
				//immediately.
				TheStyleCustom = New;			
				TheStyleCustom.SetParent(this);
			}
			else
			{
				//If there is an original then, lets clone it
				//as the others may need to associate with it.
				New = (STStyle)New.clone();
				TheStyleCustom = New;
				TheStyleCustom.SetParent(this);
			}
			break;
			
		case ASSOCIATE:
			//Update a back reference to the associated object. Any
			//previous association is deallocated first.
			if (TheStyleAssociate != null)
			{
				TheStyleAssociate.Deallocate();
			}
				
			//Create and add the new association
			TheStyleAssociate = new STAssociate();
				
			//Add a pointer to the new association back to
			//the new style that was passed in.
			STAssociateList TheList = New.GetAssociateList();
			TheStyleAssociate.SetAssociateList(TheList);
			break;
			
		default:
			break;
		}
	}
}
