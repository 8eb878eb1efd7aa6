/*
 * Scans the immediate subfolders of a fixed source folder for .java files and turns each into a
 * fully qualified class name. It loads each name and keeps those assignable to a set of base
 * types, then writes a Java source file declaring a class STClasses with string arrays of short
 * and full names. STClassObject reads the transform, painter and file handler full-name arrays
 * from that generated class. main runs the whole pass, reports any exception and exits.
 */
package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformPoint;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Raster.STTransformRaster;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class STClassAnalysis
	{
	/**
	 * The system class loader is used, so every scanned class must be on the application
	 * classpath.
	 */
	static private ClassLoader TheLoader = ClassLoader.getSystemClassLoader();
	
	/**
	 * Copies the first NumClasses entries so the fixed 1000-slot buffers come back at their exact
	 * filled length.
	 */
	private static String[] ReallocateArray(String[] Classes, int NumClasses)
		{
		String[] Temp = new String[NumClasses];
		for(int i = 0; i < NumClasses; i++)
			Temp[i] = Classes[i];
		return Temp;
		}
	
	/**
	 * Returns, in input order, the full names whose class is TheClass or a subtype of it; null
	 * entries are skipped. A name that fails to load aborts the whole call, and more than 1000
	 * matches overflow the buffer.
	 */
	public static String[] GetClassesFromNames(String[] AllClassNames, Class TheClass) throws Exception
		{
		String[] TheClassNames = new String[1000];
		int NumClasses = 0;
		for(int i = 0; i < AllClassNames.length; i++)
			{
			if(AllClassNames[i] != null)
				{
				String TheName = AllClassNames[i];
				Class Temp = null;
				try
					{
					Temp = TheLoader.loadClass(TheName);
					}
				catch(Exception e)
					{
					throw e;
					}
				int Index = TheName.lastIndexOf(".");
				TheName = TheName.substring(Index + 1);
				if(TheName.equals("STPointDensity"))
					{
					int i1 = 12;
					}
				if(Temp != null)
					{
					// isAssignableFrom is also true for TheClass itself, so the base type appears
					// in its own list.
					if(TheClass.isAssignableFrom(Temp))
						TheClassNames[NumClasses++] = AllClassNames[i];
					}
				}
			}
		TheClassNames = ReallocateArray(TheClassNames, NumClasses);
		return TheClassNames;
		}
	
	/**
	 * Writes one CRLF-terminated import line per name.
	 */
	private static void WriteImports(String[] TheTransformRasterClassNames, DataOutputStream TheDataStream) throws Exception
		{
		for(int i = 0; i < TheTransformRasterClassNames.length; i++)
			{
			String TheName = TheTransformRasterClassNames[i];
			TheDataStream.writeBytes("import " + TheName + "; \r\n");
			}
		}
		
	/**
	 * Emits a public static String[] field initializer; the comma after the last element is legal
	 * in Java array initializers.
	 */
	private static void WriteClassNames(String TheVariableName, String[] TheClassNames, DataOutputStream TheDataStream) throws Exception
		{
		TheDataStream.writeBytes("	public static String[] " + TheVariableName + "={\r\n");
		for(int i = 0; i < TheClassNames.length; i++)
			{
			String TheName = TheClassNames[i];
			// Emits short names only: "com.ZalviVik.Item.STItem" becomes "STItem".
			int Index = TheName.lastIndexOf(".");
			TheName = TheName.substring(Index + 1);
			TheDataStream.writeBytes("\t\t\"" + TheName + "\", \r\n");
			}
		TheDataStream.writeBytes(" };\r\n");
		}
		
	/**
	 * Each entry becomes Name.class, so the generated file compiles only if each name resolves
	 * there.
	 */
	private static void WriteClasses(String TheName, String[] TheClassNames, DataOutputStream TheDataStream) throws Exception
		{
		TheDataStream.writeBytes("	public static Class[] " + TheName + "={\r\n");
		for(int i = 0; i < TheClassNames.length; i++)
			TheDataStream.writeBytes("\t\t" + TheClassNames[i] + ".class, \r\n");
		TheDataStream.writeBytes(" };\r\n");
		}
		
	/**
	 * Unlike WriteClassNames, entries keep their package, so Class.forName can load them directly.
	 */
	private static void WriteFullClassNames(String TheName, String[] TheClassNames, DataOutputStream TheDataStream) throws Exception
		{
			TheDataStream.writeBytes("	public static String[] " + TheName + "={\r\n");
			for(int i = 0; i < TheClassNames.length; i++)
				{
				TheDataStream.writeBytes("\t\t\"" + TheClassNames[i] + "\", \r\n");
				}
			TheDataStream.writeBytes(" };\r\n");
			}
		
	// Generates the STClasses.java source listing the project's classes by category
	public static void FindClassNames() throws Exception
		{
		// The full list comes from the folder scan; each call below filters that same list against
		// one base type.
		String[] AllClassNames = FindAllClassNames();
		
		String[] ThePainterClassNames = GetClassesFromNames(AllClassNames, STPainter.class);
		String[] ItemClassNames = GetClassesFromNames(AllClassNames, STItem.class);
		String[] TheFileHandlerClassNames = GetClassesFromNames(AllClassNames, STFileHandler.class);
		String[] TheTransformClassNames = GetClassesFromNames(AllClassNames, STTransform.class);
		String[] TheTransformRasterClassNames = GetClassesFromNames(AllClassNames, STTransformRaster.class);
		String[] TheTransformPointClassNames = GetClassesFromNames(AllClassNames, STTransformPoint.class);
		String[] TheTransformVectorClassNames = GetClassesFromNames(AllClassNames, STTransformVector.class);
		String[] ThePainterDWClassNames = GetClassesFromNames(AllClassNames, STFileHandler.class);
		
		String TheOutputPath = "C:/ProjectsJava/BlueSpray/src/com/ZalviVik/BlueSpray";
		TheOutputPath += "/STClasses.java";
		
		// Creates the file or truncates an existing one; the call throws if the folder does not
		// exist.
		FileOutputStream TheFileStream = new FileOutputStream(TheOutputPath);
		// writeBytes keeps only the low byte of each char, so the generated text is limited to
		// single-byte characters.
		DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);
		
		TheDataStream.writeBytes("package com.ZalviVik.BlueSpray;\r\n");
		TheDataStream.writeBytes("\r\n");
		
		TheDataStream.writeBytes("import com.ZalviVik.Base.STFactory;\r\n");
		
		TheDataStream.writeBytes("/**\r\n");
		TheDataStream.writeBytes(" * Copyright, Example Software Inc, 2009-2014\r\n");
		TheDataStream.writeBytes(" * @author Alex Morgan\r\n");
		TheDataStream.writeBytes("*/\r\n");
		TheDataStream.writeBytes("public class STClasses\r\n");
		TheDataStream.writeBytes("{\r\n");
		
		// The full-name arrays written below are the ones STClassObject loads with Class.forName.
		WriteClassNames("AllClassNames", AllClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		WriteClassNames("PainterClassNames", ThePainterClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		WriteClassNames("FileHandlerClassNames", TheFileHandlerClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		WriteClassNames("TransformClassNames", TheTransformClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		
		WriteFullClassNames("AllClassFullNames", AllClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		WriteFullClassNames("FileHandlerClassFullNames", TheFileHandlerClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		WriteFullClassNames("PainterClassFullNames", ThePainterClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		WriteFullClassNames("TransformClassFullNames", TheTransformClassNames, TheDataStream);
		TheDataStream.writeBytes("\r\n");
		
		TheDataStream.writeBytes("}\r\n");
		// Closing the DataOutputStream also closes the FileOutputStream it wraps, so the second
		// close has nothing left to flush.
		TheDataStream.close();
		TheFileStream.close();
		
		int j = 12;
		}
	
	/**
	 * Only one level is searched: .java files directly in the root and in deeper subfolders are
	 * ignored. Item/STItem.java becomes com.ZalviVik.Item.STItem. listFiles returns null for a
	 * missing root, which fails at the length check, and its order is not specified.
	 */
	public static String[] FindAllClassNames() throws Exception
		{
		int NumClasses = 0;
		String[] TheClasses = new String[1000];
		
		String FolderPath = "C:/ProjectsJava/BlueSpray/src/com/ZalviVik/";
		
		File TheRootFolder = new File(FolderPath);
		File[] TheFolders = TheRootFolder.listFiles();
		for (int i = 0; i < TheFolders.length; i++)
			{
			File TheFolder = TheFolders[i];
			String TheFolderPath = TheFolder.getAbsolutePath();
			int Index = TheFolderPath.lastIndexOf("\\");
      	
			if (TheFolder.isDirectory())
				{
				File[] TheFiles = TheFolder.listFiles();
				for (int j = 0; j < TheFiles.length; j++)
					{
					File TheFile = TheFiles[j];
					if (TheFile.isFile())
						{
						String TheName = TheFile.getName();
						if(TheName.endsWith(".java"))
							{
							TheName = TheName.replace(".java", "");
							TheName = "com.ZalviVik." + TheFolder.getName() + "." + TheName;
							TheClasses[NumClasses++] = TheName;
							}
						}
					}
				}
			}
		
		// Trims the 1000-slot buffer to the number of names found.
		String[] Temp = new String[NumClasses];
		for(int i = 0; i < NumClasses; i++)
			Temp[i] = TheClasses[i];
		TheClasses = Temp;
		
		return TheClasses;
		}
	
	public static void main(String[] args)
		{
		try
			{
			FindClassNames();
			}
		catch(Exception e)
			{
			// Exit still happens with status 0 after a reported error.
			STReport.Error(e);
			}
		System.exit(0);
		}
	}
