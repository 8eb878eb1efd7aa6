/*
 * Forwards image-read progress from a javax.imageio ImageReader to an STProcess. Of all the
 * listener callbacks, only imageProgress acts: it builds a message from the start string, the
 * percentage and the end string, and passes the offset-shifted percentage along with the fixed
 * minimum and maximum. The constructor sets every field, and SetProgressOffset and SetMessage let
 * one listener be reused across several reads, so each read maps onto its own slice of the
 * process's range.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Exception.STExceptionUserCanceled;

import javax.imageio.ImageReader;
import javax.imageio.event.IIOReadProgressListener;

// Updates the progress information for TheProcess
public class STReadFileProgressListener implements IIOReadProgressListener 
{
   public void imageComplete(ImageReader source) {}
 
   //  Percent comes through as a %
   public void imageProgress(ImageReader source, float percentageDone)
   {
      try {
         
         // A null process skips reporting. The float sum is truncated by the int cast, so offset
         // 20 and 37.6 percent report 57. A cancel raised by UpdateProgress is caught here, so it
         // does not reach the ImageReader.
         if (TheProcess != null)
            TheProcess.UpdateProgress(StartString + percentageDone + EndString, MinProgress, MaxProgress, (int) (ProgressOffset + percentageDone));
      } catch (STExceptionUserCanceled e) {
         // do nothing
      }
   }
 
   public void imageStarted(ImageReader source, int imageIndex) {}
 
   public void readAborted(ImageReader source) {}
 
   public void sequenceComplete(ImageReader source) {} 
   public void sequenceStarted(ImageReader source, int minIndex) {} 
   public void thumbnailComplete(ImageReader source){} 
   public void thumbnailProgress(ImageReader source, float percentageDone) {} 
   public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {} 

   
   // Actual reported progress = NewProgressOffset + percentage reported by the imageProgress call...
   public  STReadFileProgressListener(STProcess NewTheProcess, 
                                      String NewStartString, 
                                      String NewEndString,
                                      int NewMinProgress,
                                      int NewMaxProgress,
                                      int NewProgressOffset) 
   {
      TheProcess = NewTheProcess;
      StartString = NewStartString;
      EndString = NewEndString;
      MaxProgress = NewMaxProgress;
      MinProgress = NewMinProgress;   
      ProgressOffset = NewProgressOffset;
   }
   
   /**
    * Call this between reads so the next read's percentages start from the new offset.
    */
   public void SetProgressOffset(int NewProgressOffset) { ProgressOffset = NewProgressOffset; }
   public void SetMessage(String NewStartString, String NewEndString)
   {
      StartString = NewStartString;
      EndString = NewEndString;
   }
   
   STProcess TheProcess = null;
   String StartString = "";
   String EndString = "";
   int MinProgress = 0;
   int MaxProgress = 100;
   int ProgressOffset = 0;
   
}  // End Class
