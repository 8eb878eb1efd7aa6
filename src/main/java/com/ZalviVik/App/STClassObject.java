/*
 * Caches, for each base class, instances of its subclasses created through their no-argument
 * constructors, in a static registry of up to 100 entries. GetClassObjects returns a registered
 * entry or builds one, either from a generated STClasses name list for the three known base
 * classes or from STFactory's class list filtered by assignability. AddClass registers a class
 * with the factory and appends one instance of it.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STFactory;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.BlueSpray.STClasses;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Painter.STPainter;

public class STClassObject
	{
	private static int NumClassObjects = 0;
	private static STClassObject[] TheClassObjects = new STClassObject[100];
	private int Num = 0;
	private Class TheClass = null;
	private Object[] TheObjects = new Object[1000];
	
	public STClassObject() throws Exception
		{
		}
	
	/**
	 * Instantiates every listed class except NewClass, with no assignability check; the object is
	 * registered only after all instances succeed.
	 */
	public void Setup(Class NewClass, String[] TheClassNames) throws Exception
		{
		TheClass = NewClass;
		for(int i = 0; i < TheClassNames.length; i++)
		{
		Class TheTargetClass = Class.forName(TheClassNames[i]);
		try
			{
			if(TheClass != TheTargetClass)
				{
				TheObjects[Num] = TheTargetClass.newInstance();
				Num++;
				}
			}
		catch(Exception e)
			{
			throw e;
			}
		}
	TheClassObjects[NumClassObjects] = this;
	NumClassObjects++;
	}
	
	/**
	 * Does not register its result; GetClassObjects does that.
	 */
	private static STClassObject GetClassObjectsFromNames(Class TheClass) throws Exception
		{
		String[] TheClassNames = STFactory.GetClasses();
		STClassObject TheObjects = new STClassObject();
		TheObjects.TheClass = TheClass;
		for(int i = 0; i < TheClassNames.length; i++)
			{
			String TheTargetClassName = TheClassNames[i];
			Class TheTargetClass = Class.forName(TheTargetClassName);
			if(TheClass != TheTargetClass && TheClass.isAssignableFrom(TheTargetClass))
				{
				try
					{
					Class Temp = TheTargetClass;
					String Name = Temp.getCanonicalName();
					TheObjects.TheObjects[TheObjects.Num] = Temp.newInstance();
					TheObjects.Num++;
					}
				catch(Exception e)
					{
					throw e;
					}
				}
			}
		return TheObjects;
		}
	
	/**
	 * Parallel to TheClassNameArrays: index i of each belongs to the same base class.
	 */
	private static Class[] TheClassArrays = 
		{
		STTransform.class, STPainter.class, STFileHandler.class
		};
	private static String[][] TheClassNameArrays =
		{
		STClasses.TransformClassFullNames, STClasses.PainterClassFullNames, STClasses.FileHandlerClassFullNames
		};
	
	public static STClassObject GetClassObjects(Class TheClass) throws Exception
		{
		STClassObject Result = null;
		// The scan does not stop at a match, so the last matching registered entry wins.
		for(int i = 0; i < NumClassObjects; i++)
			{
			if(TheClassObjects[i].TheClass == TheClass)
				Result = TheClassObjects[i];
			}
		if(Result == null)
			{
			for(int i = 0; i < TheClassArrays.length; i++)
				{
				if(TheClass == TheClassArrays[i])
					{
					String[] TheClassNames = TheClassNameArrays[i];
					STClassObject TheObjects = new STClassObject();
					TheObjects.Setup(TheClass, TheClassNames);
					Result = TheObjects;
					}
				}
			// Only the factory path is registered here; the name-list path already registered
			// itself inside Setup.
			if(Result == null)
				{
				Result = GetClassObjectsFromNames(TheClass);
				TheClassObjects[NumClassObjects] = Result;
				NumClassObjects++;
				}
			}
		return Result;
		}
	
	public static void AddClass(Class New) throws Exception
		{
		STFactory.AddClass2(New);
		// If New has no entry yet, one is built with New as its base class, excluding New, and
		// New's instance is then appended.
		STClassObject TheClassObject = GetClassObjects(New);
		TheClassObject.TheObjects[TheClassObject.Num] = New.newInstance();
		TheClassObject.Num++;
		}
	
	public int GetNumObjects()
		{
		return Num;
		}
	
	/**
	 * Only indices below GetNumObjects are filled; indices from there up to 999 return null.
	 */
	public Object GetObject(int Index)
		{
		return TheObjects[Index];
		}
	}
