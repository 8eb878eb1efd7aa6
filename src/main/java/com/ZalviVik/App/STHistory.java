package com.ZalviVik.App;

import com.ZalviVik.File.STFileText;
import com.ZalviVik.Utility.STDateFormat;
import com.ZalviVik.Utility.STFileUtil;

import java.util.Calendar;

public class STHistory
{
    /**
     * Writes Text to a new file in the STHistory folder under the working directory. The file is
     * named from the current date and time, so two saves that format to the same name share one
     * path.
     */
    public static void  Save(String Text) throws Exception
    {
        // Form the path of our history folder
        String              UserDir = System.getProperty("user.dir");
        String              HistoryFolder = UserDir + "/STHistory/";

        // Create the file name with the date and time
        Calendar            Today = Calendar.getInstance();
        String              DateTime = STDateFormat.FormatDate(Today.getTime());
        String              ThisFilePath = HistoryFolder + DateTime;
        
        // Make sure the folder for this file name exists
        STFileUtil.MakeSureFilePathExists(ThisFilePath);
        
        STFileText.SaveString(ThisFilePath, Text);

    }
    
    
    public static void main(String[] args)
    {
        String          UserDir = System.getProperty("user.dir");
        int             j = 12;
         
        
        System.exit(0);
    }
}
