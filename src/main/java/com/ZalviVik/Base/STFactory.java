package com.ZalviVik.Base;

import com.ZalviVik.App.STApp;
import com.ZalviVik.BlueSpray.STClasses;
import com.ZalviVik.Exception.STExceptionProgramming;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * A factory is a centralized source for instances of a class.  STFactory is the factory for STBase.  It is also a registry.
 */
public class STFactory
{
  private static String[] TheClassNames = null;


  private static String GetBlueSprayClassPath()
  {
    // The location of the code source is taken as the path of the application jar.
    URL applicationDir = STFactory.class.getProtectionDomain().getCodeSource().getLocation();
    String TheFilePath = applicationDir.getPath();
    // A path ending in "/classes/" means the code is running from a class folder rather than a
    // jar, so a fixed jar path is used in its place.
    if (TheFilePath.endsWith("/classes/") == true)
    {
      TheFilePath = "C:/ProjectsJava/BlueSpray/dist/BlueSpray.jar";
    }
    return TheFilePath;
  }


  /**
   * Get an array of the classes in TheJarFilePath
   * <p>
   * @param TheJarPath The full path to the jar file in which to get the signatures of the classes
   * <p>
   * @return An array of the full names of the classes in TheJarFilePath, or null if the file does not exist
   * <p>
   * @throws java.lang.Exception Indicates that it does not look like a .jar file
   */
  private static String[] GetClassNamesInJarFile(String TheJarPath) throws Exception
  {
    int i, NumClasses = 0, Index;
    String TheName;
    // The name buffer has a fixed size of 10000, so a jar holding more top-level classes than that
    // overflows the array.
    String[] ClassNames = new String[10000];
    String[] Result = null;

    File Temp = new File(TheJarPath);
    // new File never returns null, so only the exists check can give a null result.
    if (Temp != null)
    {
      if (Temp.exists() == true)
      {
        // This stream is never closed, so the open file stays in use until the stream is
        // collected.
        JarInputStream TheJarFile = new JarInputStream(new FileInputStream(TheJarPath));
        JarEntry TheEntry = null;

        // Add files to a list for future inspection
        TheEntry = TheJarFile.getNextJarEntry();
        while (TheEntry != null)
        {
          TheName = TheEntry.getName();

          // For each class in the jar we want the fully qualified name so we can use Class.forName on it later
          // We want to exclude inner classes which are marked in the same way that name spaces are marked
          Index = TheName.indexOf("$");
          // Any entry whose name contains "$" is left out. Those are inner classes.
          if (Index == -1)
          {
            if (TheName.endsWith(".class") == true)
            {
              ClassNames[NumClasses++] = TheName;
            }
          }
          TheEntry = TheJarFile.getNextJarEntry();
        }
        Result = new String[NumClasses];
        for (i = 0; i < NumClasses; i++)
        {
          Result[i] = ClassNames[i];
        }
      }
    }
    return Result;
  }


  /**
   * Get the classes in TheJarFilePath that are Filter or derived from it.
   * <p>
   * @param TheJarPath The full path to the jar file in which to get the signatures of the classes
   * @param Filter The desired class or one of its derivatives.  If this is null, include all classes
   * <p>
   * @return An array of the matching classes in TheJarFilePath, or null if the file does not exist.
   * <p>
   * @throws java.lang.Exception Indicates that it does not look like a .jar file or a class could not be loaded
   */
  private static Class[] GetClassesInJar(String TheJarPath, Class<?> Filter) throws Exception
  {
    int i, NumMatchingClasses = 0;
    String TheName;
    Class TheClass;
    String[] TheNames;
    Class[] Result = null;
    Class[] TheClasses;

    TheNames = GetClassNamesInJarFile(TheJarPath);
    if (TheNames != null)
    {
      File file = new File(TheJarPath);

      URI TheURI = file.toURI();
      URL url = TheURI.toURL();
      URL[] urls = {url};

      // Each jar gets its own loader, which is never closed. Loading a class can throw if the
      // jar's dependencies are not visible to it.
      ClassLoader TheLoader = new URLClassLoader(urls);
      TheClasses = new Class[TheNames.length];
      for (i = 0; i < TheClasses.length; i++)
      {
        int Index;
        TheName = TheNames[i];
        // An entry such as "a/b/C.class" becomes "a.b.C" once the separators are replaced and the
        // text after the last dot is cut off.
        TheName = TheName.replace("/", ".");
        Index = TheName.lastIndexOf(".");
        TheName = TheName.substring(0, Index);
        TheClass = TheLoader.loadClass(TheName);
        if (Filter == null)
        {
          TheClasses[NumMatchingClasses] = TheClass;
          NumMatchingClasses++;
        }
        else
        {
          boolean TheFilter = Filter.isAssignableFrom(TheClass);
          if (TheFilter == true)
          {
            TheClasses[NumMatchingClasses] = TheClass;
            NumMatchingClasses++;
          }
        }
      }
      Result = new Class[NumMatchingClasses];
      for (i = 0; i < NumMatchingClasses; i++)
      {
        Result[i] = TheClasses[i];
      }
    }
    return Result;
  }


  /**
   * Answer the classes in the jar files of the extension folder.
   * @param TheFilter A class, derivative of which theses classes must be.  This can be null in which case no filter is applied.
   * @return The matching extension classes.  This is empty if there are none.
   * @throws Exception Indicates a problem searching for classes.
   */
  private static Class[] GetExtensionClasses(Class TheFilter) throws Exception
  {
    // Results from all extension jars are collected into a buffer of 1000 entries.
    Class[] Temp = new Class[1000];
    Class[] Temp1;
    int NumClasses = 0;
    String TheExtensionFolderPath = STApp.GetExtensionPath();
    File TheFileName;
    File TheFolder = new File(TheExtensionFolderPath);
    if (TheFolder != null)
    {
      File[] TheFiles = TheFolder.listFiles();
      if (TheFiles != null)
      {
        for (int i = 0; i < TheFiles.length; i++)
        {
          TheFileName = TheFiles[i];
          String TheName = TheFileName.getName();
          if (TheName.endsWith(".jar") == true)
          {
            // GetClassesInJar returns null only for a missing file. Entries from listFiles always
            // exist, so Temp1 is not null here.
            Temp1 = GetClassesInJar(TheFiles[i].getPath(), TheFilter);
            for (int j = 0; j < Temp1.length; j++)
            {
              Temp[NumClasses++] = Temp1[j];
            }
          }
        }
      }
    }
    Class[] Result = new Class[NumClasses];
    for (int i = 0; i < NumClasses; i++)
    {
      Result[i] = Temp[i];
    }
    return Result;

  }


  /**
   * Get the class for a STBase with the name ClassName
   * <p>
   * @param ClassName The name of the STBase
   * <p>
   * @return The class of the object with the name ClassName
   * <p>
   * @throws Exception Indicates that no such class exists
   */
  public static Class GetClass(String ClassName) throws Exception
  {
    Class TheClass = null;
    int NumClasses = STClasses.AllClassNames.length;
    int Index = -1;

    // The search is linear and stops at the first match, and the index is then used in the
    // parallel AllClassFullNames array.
    for (int i = 0; i < NumClasses && Index == -1; i++)
    {
      if (ClassName.equals(STClasses.AllClassNames[i]) == true)
      {
        Index = i;
      }
    }
    if (Index == -1)
    {
      throw (new STExceptionProgramming("Sorry, the class " + ClassName + " was not found"));
    }
    TheClass = Class.forName(STClasses.AllClassFullNames[Index]);
    return TheClass;
  }


  /**
   * Create an object of class with the given name.
   * <p>
   * @param ClassName The name of the object class.  This must be a recognized name in the STClasses.java file.
   * <p>
   * @return An object of class with the given name.
   * <p>
   * @throws Exception Indicates that the class name is not valid.
   */
  public static STBase New(String ClassName) throws Exception
  {
    STBase TheContent = null;
    Class TheClass = GetClass(ClassName);
    // GetClass throws when the name is not found and never returns null, so the else branch is not
    // reached from a failed lookup.
    if (TheClass != null)
    {
      TheContent = New(TheClass);
      return TheContent;
    }
    else
    {
      throw new Exception("Sorry, there is a problem creating an object of class " + ClassName);
    }
  }


  /**
   * Create an object of class TheClass.
   * <p>
   * @param TheClass An object of this type is returned
   * <p>
   * @return An object of class with the given name.
   * <p>
   * @throws Exception Indicates that the class name is not valid.
   */
  public static STBase New(Class TheClass) throws Exception
  {
    STBase TheContent = null;
    // The class must be an STBase subclass with a public no-argument constructor. Otherwise the
    // cast or newInstance throws.
    TheContent = (STBase) TheClass.newInstance();
    return TheContent;
  }


  /**
   * Get an array of all class names in the folders of PackageName.  Inner classes are excluded.
   * <p>
   * @param PackageName This is the package that we will search for classes.
   * <p>
   * @return An array of the simple names of the classes in PackageName.
   * <p>
   * @throws Exception Indicates a problem finding the resources of PackageName.
   */
  private static String[] GetClassNames(String PackageName) throws Exception
  {
    int i, NumFiles = 0;
    String TheName;
    File TheFolder;
    String[] Temp = new String[1000];
    String[] Result;

    final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

    String path = PackageName.replace('.', '/');
    final Enumeration<URL> resources = classLoader.getResources(path);

    while (resources.hasMoreElements())
    {
      URL resource = resources.nextElement();

      String FolderPath = resource.getFile();
      TheFolder = new File(FolderPath);
      File[] TheFiles = TheFolder.listFiles();
      // listFiles returns null when the resource is not a plain folder, for example a jar
      // resource. That makes this loop throw.
      for (i = 0; i < TheFiles.length; i++)
      {
        TheName = TheFiles[i].getName();
        if (TheName.contains("$") == false)
        {
          if (TheName.endsWith(".class") == true)
          {
            // Removing 6 characters strips the ".class" suffix, so "STIO.class" becomes "STIO".
            TheName = TheName.substring(0, TheName.length() - 6);
            Temp[NumFiles++] = TheName;
          }
        }
      }
    }
    Result = new String[NumFiles];
    for (i = 0; i < NumFiles; i++)
    {
      Result[i] = Temp[i];
    }
    return Result;
  }


  /**
   * Answer the names of all the classes in the class path which can be created as top level or sub items of an STProject.
   * <p>
   * @throws Exception Indicates a problem finding the extension classes.
   */
  public static String[] GetClasses() throws Exception
  {
    // The name list is built once and cached. Jars added to the extension folder later are not
    // seen unless AddClass2 is used.
    if (TheClassNames == null)
    {
      Class[] ExtensionClasses = GetExtensionClasses(null);
      int NumExtensionClasses = ExtensionClasses.length;
      int NumRegularClasses = STClasses.AllClassFullNames.length;
      int NumClasses = NumRegularClasses + NumExtensionClasses;
      TheClassNames = new String[NumClasses];
      for (int i = 0; i < NumRegularClasses; i++)
      {
        // Regular entries hold full names while extension entries hold simple names, so the array
        // mixes both forms.
        TheClassNames[i] = STClasses.AllClassFullNames[i];
      }
      for (int i = 0; i < ExtensionClasses.length; i++)
      {
        TheClassNames[i + NumRegularClasses] = ExtensionClasses[i].getSimpleName();
      }
    }
    return TheClassNames;
  }


  /**
   * Add New to the class names known by STBase objects.
   * <p>
   * @throws Exception Indicates a programming error.
   */
  public static void AddClass2(Class New) throws Exception
{
    String[] TempClassNames;
    if (TheClassNames == null)
    {
      GetClasses();
    }
    // The array is copied to one longer each time. No duplicate check is made, so adding the same
    // class twice lists it twice.
    TempClassNames = new String[TheClassNames.length + 1];
    for (int i = 0; i < TheClassNames.length; i++)
    {
      TempClassNames[i] = TheClassNames[i];
    }
    TempClassNames[TheClassNames.length] = New.getName();
    TheClassNames = TempClassNames;
  }


}
