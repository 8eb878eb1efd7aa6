package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

public class STLibraryLoader {

    /**
     * LOAD_STATUS represents the status of our attempt to load the GDAL, OGR and Proj4 libraries.
     */
    public enum LOAD_STATUS {
        /**
         * UNKNOWN means loading has not yet been attempted.
         */
        UNKNOWN,
        /**
         * SUCCESSFUL means the loading of the libraries was successful.
         */
        SUCCESSFUL,
        /**
         * FAILED means the loading of the libraries did not work.
         */
        FAILED
    }
    
    /**
     * This class handles exceptions in the thread used to initialize the GDAL, OGR and Proj4 libraries.
     */
    private static class STGDALUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private String Message = null;
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            TheStatus = LOAD_STATUS.FAILED;
            Finished = true;
            if(e instanceof Exception) {
                Exception ThException = (Exception) e;
                STReport.Error(Message,ThException);
            } else {
                STReport.Error(Message);
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
        }

        public STGDALUncaughtExceptionHandler(String NewMessage) {
            Message = NewMessage;
        }
    }
        
     /**
      * Shared by all callers: once FAILED, LoadLibraries returns false at once with no new
      * attempt.
      */
     private static LOAD_STATUS TheStatus = LOAD_STATUS.UNKNOWN;
     /**
      * Set by the thread's Initializer through SetStatus, or by the exception handler;
      * LoadLibraries polls it. It is not volatile, so visibility across threads rests on the
      * loop's sleep.
      */
     private static boolean Finished = false;
     
     /**
     * Initializer is a class that is used to asynchronously load the 
     * GDAL, OGR and Proj4 libraries, so they won't hold up other processing.
     */
    public static class Initializer implements Runnable {

        /**
         * Each Initializer must call this when done; otherwise LoadLibraries waits forever.
         */
        public final void SetStatus(LOAD_STATUS New) {
            TheStatus = New;
            Finished = true;
        }
        
        @Override
        public void run() {

        }
    }

    /**
     * Attempts to load the GDAL, OGR and Proj4 libraries.
     * @param TheInitializer The Initializer object that can manage the loading.
     * @return true if the loading succeeded, otherwise false.
     * @throws Exception
     */
    public static boolean LoadLibraries(Runnable TheInitializer) throws Exception {
        boolean Result = false;
        
        if (TheStatus == LOAD_STATUS.FAILED) {
            Result = false;
        } else {
            // Reset before the thread starts so a finished flag left by an earlier attempt does
            // not end the wait early.
            Finished = false;
            Thread OurThread = new Thread(TheInitializer, "Load Libraries");
            // The message chosen for the handler depends on whether this reports a 32-bit JVM.
            String SystemBitWidth = System.getProperty("sun.arch.data.model");//64-bit or 32-bit
            if (SystemBitWidth.equals("32")){
                OurThread.setUncaughtExceptionHandler(new STGDALUncaughtExceptionHandler("With 32-bit Java, you won't be able to access all the libraries for BlueSpray.  To have full functionality, you'll need to make sure 64-bit Java is installed and then either remove the 32-bit version or run the BlueSprayLauncher app and select the 64-bit version.  "));
            }else{
                OurThread.setUncaughtExceptionHandler(new STGDALUncaughtExceptionHandler("Sorry, we could not find the 'STLibraries" + SystemBitWidth + "' folder.  You can use BlueSpray but the file formats supported by the GDAL and OGR libraries and the datum shifts supported by the Proj4 library will not be available. To fix this. make sure your 'Path' variable in the environmental settings contains an entry that points to the 'STLibraries" + SystemBitWidth + "' folder.  "));
            }            
            OurThread.start();
            
            // Blocks the caller until the loader finishes or fails, checking every 10
            // milliseconds.
            while (Finished == false){
                Thread.sleep(10);
            }
            
            if (TheStatus == LOAD_STATUS.SUCCESSFUL){
                Result = true;
            }
            
        }
        return Result;
    }

    /**
     * Gets the current status of the library loading.
     * @return The current status.
     */
    public static LOAD_STATUS GetStatus() {
        return TheStatus;
    }
}
