/*
 * Adapts the ImageIO write-progress callbacks to STProcess progress updates. The constructor
 * stores a process, a message prefix and suffix, a min-max range and an offset. imageProgress then
 * builds the message around the percentage and passes the offset plus the percentage as the
 * current value. SetProgressOffset and SetMessage can be called between writes to shift the value
 * or change the text.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Exception.STExceptionUserCanceled;

import javax.imageio.ImageWriter;
import javax.imageio.event.IIOWriteProgressListener;

/**
 * Forwards image write progress to an STProcess.
 */
public class STWriteFileProgressListener implements IIOWriteProgressListener
{
    /**
     * May be null, in which case progress calls do nothing.
     */
    STProcess TheProcess=null;
    String StartString="";
    String EndString="";
    int MinProgress=0;
    int MaxProgress=100;
    int ProgressOffset=0;
    
    /**
     * Only imageProgress does any work; the other callbacks are empty.
     */
    @Override
    public void imageComplete(ImageWriter source) 
    {
        
    }

    @Override
    public void imageProgress(ImageWriter source, float percentageDone)
    {
        // A cancel raised by UpdateProgress is caught and discarded here, so it never reaches the
        // ImageWriter.
        try
        {
            if (TheProcess!=null)
            {
                // Example: with prefix "Saving ", suffix "%", offset 100 and 42.7 done, this sends
                // "Saving 42.7%" with value 142, because the int cast truncates the sum.
                TheProcess.UpdateProgress(StartString+percentageDone+EndString,MinProgress,MaxProgress,(int)(ProgressOffset+percentageDone));
            }
        }
        catch (STExceptionUserCanceled e)
        {
            
        }
    }

    @Override
    public void imageStarted(ImageWriter source, int imageIndex) 
    {
        
    }

    @Override
    public void writeAborted(ImageWriter source) 
    {
        
    }

    @Override
    public void thumbnailComplete(ImageWriter source) 
    {
        
    }

    @Override
    public void thumbnailProgress(ImageWriter source, float percentageDone) 
    {
        
    }

    @Override
    public void thumbnailStarted(ImageWriter source, int imageIndex, int thumbnailIndex) 
    {
        
    }   
    
    
    public STWriteFileProgressListener(STProcess NewTheProcess,String NewStartString,String NewEndString,int NewMinProgress, int NewMaxProgress,int NewProgressOffset)
    {
        TheProcess=NewTheProcess;
        StartString=NewStartString;
        EndString=NewEndString;
        MaxProgress=NewMaxProgress;
        MinProgress=NewMinProgress;
        ProgressOffset=NewProgressOffset;
    }
    
    /**
     * After SetProgressOffset(100), a write that is 50 percent done reports 150.
     */
    public void SetProgressOffset(int NewProgressOffset)
    {
        ProgressOffset=NewProgressOffset;
    }
    
    public void SetMessage(String NewStartString,String NewEndString)
    {
        StartString=NewStartString;
        EndString=NewEndString;
    }
    
}
