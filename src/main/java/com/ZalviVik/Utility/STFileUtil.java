package com.ZalviVik.Utility;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class STFileUtil {

    /**
     * Joins two paths with exactly one '/' between them, after dropping one trailing '/' from
     * each. A leading '/' on FilePath is kept, so "a/" + "/b" gives "a//b". An empty string for
     * either argument throws, since charAt(-1) is out of range.
     */
    public static String AppendPaths(String RootPath, String FilePath)
    {
        //Just in case there's a '/' at the end
        if (RootPath.charAt(RootPath.length() - 1) == '/')
        {
            RootPath = RootPath.substring(0, RootPath.length() - 1);
        }

        //Just in case there's a '/' at the end
        if (FilePath.charAt(FilePath.length() - 1) == '/')
        {
            FilePath = FilePath.substring(0,FilePath.length() - 1);
        }
        
        return RootPath + "/" + FilePath ;                    
    }
    
    public static void MakeSureFilePathExists(String TheFilePath) throws Exception {

        // Only the folder part is created, so a path ending in a separator is treated as a folder,
        // while "dir/file.txt" creates "dir/". A path with no separator has no folder to create.
        String TheFolderPath = GetFolderPathFromPath(TheFilePath);
        if (TheFolderPath == null)
            return;

        //Create the path if it doesn't exist
        Path ThePath = Paths.get(TheFolderPath);
        if (! Files.exists(ThePath))
        {
            //Ensure the parent exists
            String ParentPath = null;
            if (TheFolderPath.endsWith("\\")) {
                // This cuts two characters, the backslash and the one before it. The parent's own
                // folder part is then found at its last separator, one level up.
                ParentPath = TheFolderPath.substring(0, TheFolderPath.length() - 2);
            }
            else if (TheFolderPath.endsWith("/")) {
                ParentPath = TheFolderPath.substring(0, TheFolderPath.length() - 1);
            }

            //Ensure the parent exists (recursively)
            if (ParentPath != null && GetFolderPathFromPath(ParentPath) != null) {
                // Parents are created before the child, because Files.createDirectory makes only
                // one level and fails if the parent is missing.
                MakeSureFilePathExists(ParentPath);
            }

            try {
                Files.createDirectory(ThePath);
            }
            catch (Exception e) {
                // The original cause is dropped, and only the requested path is reported.
                throw new Exception("Sorry, could not create the file path " + TheFilePath);
            }
        }
    }

    public static String GetFileNameFromPath(String TheFilePath, boolean IncludeExtension)        
    {
        // A null path is returned as null. A path with no separator is used whole as the file
        // name.
        String TheFileName = TheFilePath;
        if (TheFilePath != null)
        {
            //Get rid of the path
            int Index = TheFilePath.lastIndexOf("/");
            // '/' takes priority, so backslashes are looked at only when no '/' is present at all.
            if (Index == -1)
            {
                //Could be "\" for windows systems
                Index = TheFilePath.lastIndexOf("\\");
            }

            if (Index != -1)
            {
                //Found the last element of the path so just get the file name
                TheFileName = TheFilePath.substring(Index + 1);
            }

            //Get rid of the file extension
            if (IncludeExtension == false)
            {
                Index = TheFileName.lastIndexOf(".");
                
                if (Index != -1) 
                {
                    // Only the last extension is removed, so "a.tar.gz" gives "a.tar". A name that
                    // starts with '.' becomes empty.
                    TheFileName = TheFileName.substring(0, Index);
                }                
            }
            
        }
        return TheFileName;
    }

    public static String GetFolderPathFromPath(String TheFilePath) 
    {
        String TheFolderPath = null;
        if (TheFilePath != null)
        {
            //Find the last path separator
            int Index = TheFilePath.lastIndexOf("/");
            if (Index == -1)
            {
                //Could be "\" for windows systems
                Index = TheFilePath.lastIndexOf("\\");
            }

            if (Index != -1)
            {
                //Found the last element of the path so keep everything up to and including the separator
                TheFolderPath = TheFilePath.substring(0, Index + 1);
            }            
        }
        return TheFolderPath;
    }

    public static String GetFileExtension(String New)
    {
        String Extension = null;

        if (New != null)
        {
            int i = New.lastIndexOf('.');

            // A leading dot as in ".bashrc", or a trailing dot as in "a.", gives null. The result
            // is lowercased, so "A.PNG" gives "png".
            if (i > 0 && i < New.length() - 1) {
                Extension = New.substring(i+1).toLowerCase();
            }

        }

        return Extension;
    }

    public static boolean HasExtension(String TheFilePath, String TheExtension)
    {
        boolean Result = false;

        String Extension = GetFileExtension(TheFilePath);
        // The extension from GetFileExtension is lowercased, so TheExtension must be lowercase and
        // given without the dot to ever match.
        if ((Extension != null) && (Extension.equals(TheExtension)))
        {
            Result = true;
        }
        
        return Result;
    }

    public static String GetFilePathWithoutExtension(String New)
    {
        String FilePath = New;

        // Only a '.' after the last separator counts, so "dir.v2/file" is kept whole. A null
        // input throws.
        int Index = New.lastIndexOf(".");
        if (Index != -1 && Index > Math.max(New.lastIndexOf("/"), New.lastIndexOf("\\")))
        {
            //Found the file extension so remove it
            FilePath = New.substring(0, Index);
        }

        return FilePath;
    }
    
    public static void DeleteFile(String FilePath)
    {
        File Temp = new File(FilePath);
        if (Temp.exists())
        {
            // The result of delete is ignored, so a failed deletion is not reported.
            Temp.delete();
        }        
    }
    
    public static void DeleteAllContents(String FolderPath)
    {
        List <String> ListOfFolders = new ArrayList();
        List <String> ListOfFiles = new ArrayList();

        // The folder itself is not deleted, only what is inside it.
        GetAllFilesAndFolders(ListOfFiles, ListOfFolders, FolderPath);

        File Temp;
        for (String TheFilePath : ListOfFiles)
        {
            Temp = new File(TheFilePath);
            Temp.delete();
        }

        //Delete the deepest folders first so their parents are empty
        for (int i = ListOfFolders.size() - 1; i >= 0; --i)
        {
            Temp = new File(ListOfFolders.get(i));
            Temp.delete();
        }
    }
    
    public static void GetAllFilesAndFolders(List <String> ListOfAllFiles, List <String> ListOfAllFolders, String FolderPath)
    {
        File TheFolder = new File(FolderPath);
        // listFiles returns null for a missing path or a path that is not a folder, so nothing is
        // added for those.
        File[] ListOfFilesAndFolders = TheFolder.listFiles();

        if (ListOfFilesAndFolders != null) {
            for (File TempFile : ListOfFilesAndFolders) {
                if (TempFile.isDirectory() && !Files.isSymbolicLink(TempFile.toPath())) {
                    //Treat folders and files differently because we "hunt"
                    //inside folders for stuff but when we use files, we
                    //process them directly
                    ListOfAllFolders.add(TempFile.getAbsolutePath());

                    //I'm a folder
                    GetAllFilesAndFolders(ListOfAllFiles, ListOfAllFolders, TempFile.getAbsolutePath());
                } else {
                    ListOfAllFiles.add(TempFile.getAbsolutePath());
                }
            }
        }
    }    
}
