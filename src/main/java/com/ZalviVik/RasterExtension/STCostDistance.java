package com.ZalviVik.RasterExtension;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STScriptingFunction;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STDebugRaster;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Raster.STTransformRaster;
import com.ZalviVik.RasterTransform.STDataType;
import com.ZalviVik.RasterTransform.STFiller;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STSystemUtil;

/**
 * An image processing operation that creates a new raster with the same dimensions as the origin raster
 * where each pixel contains the accumulated cost distance to the nearest accessible origin pixel
 * (a pixel whose value equals the origin value).
 * Without a cost raster, the incremental distance in the horizontal and vertical directions is 1 and in the diagonal
 * directions is the square root of 2.
 * 
 * 
 * The resulting distance values are placed in the output
 * raster.  A direction raster is also produced, which holds the direction of the step that reached each pixel:
 * 1 = up-right, 2 = right, 3 = down-right, 4 = down, 5 = down-left, 6 = left, 7 = up-left, 8 = up.
 * The direction is based on the least costly path when the cost raster is supplied. 
 */
@STScriptingClass

public class STCostDistance extends STTransformRaster {


  /**
   * Pixel states in TheStatusBuffer. EMPTY has not been reached yet. INPROGRESS has a tentative
   * distance and sits in the active list. RESOLVED is never changed again, and UpdatePixel ignores
   * it.
   */
  private static final int EMPTY=0;
  private static final int INPROGRESS=1;
  private static final int RESOLVED=2;

  /**
   * This is only the starting capacity. DoubleActiveValueArrayLength grows the active arrays when
   * an insert would overflow them.
   */
  private static final int MAX_ACTIVE_INDEXES=128;
  /**
   * This is the starting size of each value's bucket of buffer indexes. DoubleArrayLength grows a
   * bucket only once every slot is in use.
   */
  private static final int MAX_BUFFER_INDEXES=8;
  
  /**
   * This is half the diagonal step length, sqrt(2)/2. A diagonal step between cells with costs 2
   * and 4 costs 0.7071*2 + 0.7071*4 = 4.24.
   */
  private static final double HALF_DIAGONAL_DISTANCE=0.70710678; //(1.0/2.0)    
  
  //The tolerance used when comparing cost distance values
  private double Tolerance=0;
  
  //The value that tells what the origin is
  private double OriginValue=1;
  
  //The active values array
  private double ActiveValues[]=null;
  /**
   * ActiveValues[0..NumActiveValues-1] is kept in ascending order, so entry 0 is always the
   * smallest pending distance. The main loop relies on this to settle pixels in distance order.
   */
  private int NumActiveValues=0;
  
  //the active pixel buffer indexes.
  private long ActiveBufferIndexes[][]=null;
  /**
   * This is the count of live slots in each bucket. Removed slots hold -1 and are not compacted.
   */
  private long NumActiveBufferIndexes[]=null;
 
  //Status buffer
  private byte TheStatusBuffer[][]=null;
  /**
   * These are views of the output raster's data. Writes here land directly in the returned raster.
   */
  private double TheCostDistanceBuffer[][]=null;
  
  /**
   * This stays null when no cost raster is given. The step costs then fall back to 1 and sqrt(2).
   */
  private double TheCostBuffer[][]=null;
  /**
   * Holds the direction codes. Pixels that are never reached, including origins, keep the fill
   * value 0.
   */
  private STRaster TheDirectionRaster=null;
  
  /**
   * Used to encode a pixel as y*WidthInPixels+x and to decode it back in the main loop.
   */
  private int WidthInPixels=0;
  private int HeightInPixels=0;
  
  //Timings of the setup and the main loop, in seconds
  double SetupDuration=0;
  /**
   * This is added to rather than set, so it sums over repeated calls on the same instance.
   */
  double LoopDuration=0;
  
     
  private 
  class MySettingsPanel extends STControlPanel {
    
                
      //The input controls
      private STInputControl OriginLayerBox=null;
      private STInputControl CostDistanceBox=null;
      
      
      private STTextFieldControl ToleranceTextField=null;
      private STTextFieldControl
      OriginValueTextField=null;

      //The output control.
      private STOutputControl CostDistanceOutputControl=null;
      private STOutputControl DirectionOutputControl=null;

      @Override
      public
      void SetSettingsToUI() throws Exception {

        // Slot 0 must be filled, while slot 1 offers "None", which matches the null allowed by
        // GetInputClasses.
        OriginLayerBox=AddInputControl("Origin Layer:",0);
        CostDistanceBox=AddInputControl("Cost Distance(optional):",1,"None");

        OriginValueTextField=AddTextFieldControl("Origin Value:",OriginValue);
        ToleranceTextField=AddTextFieldControl("Tolerance:",Tolerance);
        
        CostDistanceOutputControl=AddOutputControl("Cost Distance Raster:",0);
        DirectionOutputControl=AddOutputControl("Direction Raster:",1);
        
        UpdateBounds();

      }

      @Override
      public
      void GetSettingsFromUI() throws Exception {
            
        SetInput(0,OriginLayerBox);
        SetInput(1,CostDistanceBox);
        
        OriginValue=OriginValueTextField.GetDouble();
        Tolerance=ToleranceTextField.GetDouble();

        SetOutput(0,CostDistanceOutputControl);
        SetOutput(1,DirectionOutputControl);
        
      }

    }

    /**
     * Returns a copy twice as long with the tail set to -1. Copying stops at the first -1, so
     * every entry is kept only when the input has no holes. AddActivePixel calls this only after
     * finding no -1 in the bucket.
     */
    private
    long[] DoubleArrayLength(long BufferIndexes[])
    {
      long Temp[]=new long[BufferIndexes.length*2];
      int i;
      
      //Set all the elements to -1
      for (i=0;i < Temp.length;i++)
        Temp[i]=-1;

      //Copy the existing elements from the current array.
      for (i=0;i < BufferIndexes.length && BufferIndexes[i]!=-1;i++){
        Temp[i]=BufferIndexes[i];
      }
      
      return(Temp);
      
    }
    
    private 
    void Dump(int Count) throws Exception {
      
      try{
       
        int i;
        String Lines[]=new String[3+NumActiveValues];

        Lines[0]="NumActiveValues="+NumActiveValues;
        
        Lines[1]="ActiveValues[]=";
        for (i=0;i < NumActiveValues;i++){
          Lines[1]+=", "+ActiveValues[i];
        }
        
        Lines[2]="NumActiveBufferIndexes[]=";
        for (i=0;i < NumActiveValues;i++){
          Lines[2]+=", "+NumActiveBufferIndexes[i];
        }

        for (i=0;i < NumActiveValues;i++){
          long BufferIndexes[]=ActiveBufferIndexes[i];
          int j;
          for (j=0;j < BufferIndexes.length;j++){
            Lines[3+i]+=", "+BufferIndexes[j];
          }
            
        }
        
        STFileText.SaveToFile("C:/logs/CostDistance_"+Count+".txt",Lines);
        
      }
      catch (Exception e){
        throw e;
      }
    }
  /**
   * Allocate and initiallize the active arrays.
   */
  private void SetupActiveArrays() {
        
    NumActiveValues=0;
    ActiveValues=new double[MAX_ACTIVE_INDEXES];
    ActiveBufferIndexes=new long[MAX_ACTIVE_INDEXES][];
    NumActiveBufferIndexes=new long[MAX_ACTIVE_INDEXES];

    //Initilize all the arrays
    for (int i=0;i < MAX_ACTIVE_INDEXES;i++){

      ActiveValues[i]=-1;
      ActiveBufferIndexes[i]=null;
      NumActiveBufferIndexes[i]=0;
            
    }

  }

  /**
   * Remove the current active value entry.
   */
  private
  void RemoveCurrentActiveEntry() {

    int i;

    int NumToCopy=NumActiveValues-1;
    
    for (i=0;i < NumToCopy;i++){
      ActiveValues[i]=ActiveValues[i+1];
      ActiveBufferIndexes[i]=ActiveBufferIndexes[i+1];
      NumActiveBufferIndexes[i]=NumActiveBufferIndexes[i+1];
    }

    //Set the last one to -1.
    ActiveValues[NumActiveValues-1]=-1;
    // The freed last slot is cleared so the shift does not leave a second reference to the last
    // bucket.
    ActiveBufferIndexes[NumActiveValues-1]=null;
    NumActiveBufferIndexes[NumActiveValues-1]=0;
    
    NumActiveValues--;
    
  }  
  
  /**
   * Double the length of the active value arrays, keeping their contents.
   */
  private
  void DoubleActiveValueArrayLength() {
    
    int i;
    
    int CurrentLength=ActiveValues.length;
    double NewActiveValues[]=new double[CurrentLength*2];
    long NewActiveBufferIndexes[][]=new long[CurrentLength*2][];
    long NewNumActiveBufferIndexes[]=new long[CurrentLength*2];

    for (i=0;i < CurrentLength;i++){
      
      NewActiveValues[i]=ActiveValues[i];
      NewActiveBufferIndexes[i]=ActiveBufferIndexes[i];
      NewNumActiveBufferIndexes[i]=NumActiveBufferIndexes[i];
        
    }
    
    ActiveValues=NewActiveValues;
    ActiveBufferIndexes=NewActiveBufferIndexes;
    NumActiveBufferIndexes=NewNumActiveBufferIndexes;
        
  }  
  
  /**
   * Add an active pixel.
   * @param NewValue the new value to add with the active pixel
   * @param BufferIndex the buffer index of the active pixel.
   * @return A two element array, the first element is the active value index, the second the bufferindexes index.
   * @throws Exception
   */
  private
  long[] AddActivePixel(double NewValue,long BufferIndex) throws Exception {
    
    int i=0;
    long Result[]=new long[2];
    int IndexToValue=-1;
    int IndexToBufferIndex=-1;
    long BufferIndexes[];
    
    //Find the index of the matching value
    for (i=0;i < NumActiveValues && 
              ActiveValues[i]-Tolerance <= NewValue;i++){
      
      //If the value is within the tolerance, then reuse that entry
      if (Math.abs(ActiveValues [ i ]-NewValue) <= Tolerance){
        IndexToValue=i;
      }
      
    }
    
    /**
     * If the index to the value is still -1, then a new index needs to be 
     * created.
     */
    if (IndexToValue==-1){
      
      /**
       * In this case, the index to the value is actually the value of i, the next location 
       * that is bigger than the value. Before inserting the value, need to push over the active values
       * and active buffers.
       */
      IndexToValue=i;

      // Grow the arrays first so the shift loop below has room to write into index
      // NumActiveValues.
      if (IndexToValue==ActiveValues.length ||
             NumActiveValues==ActiveValues.length){
        DoubleActiveValueArrayLength();
      }
      
      try{
        // Shift from the end toward the insertion point so that no entry is overwritten before it
        // has been moved.
        for (int j=NumActiveValues;j > IndexToValue;j--){
          ActiveValues[j]=ActiveValues[j-1];
          ActiveBufferIndexes[j]=ActiveBufferIndexes[j-1];
          NumActiveBufferIndexes[j]=NumActiveBufferIndexes[j-1];
        }
      }
      catch (Exception e){
        throw e;
      }
      
      //push it over
      ActiveValues [ IndexToValue ] = NewValue;
      BufferIndexes=new long[MAX_BUFFER_INDEXES];
      
      //Set them to -1
      for (int j=0;j < MAX_BUFFER_INDEXES;j++){
        BufferIndexes[j]=-1;
      }
      BufferIndexes[0]=BufferIndex;
      
      ActiveBufferIndexes [ IndexToValue ]=  BufferIndexes;
      NumActiveBufferIndexes [ IndexToValue ] =1;
      
      Result[0]=i;
      Result[1]=0;
      
      NumActiveValues++;
      
      if (NumActiveValues==MAX_ACTIVE_INDEXES){
        int Temp=12;
      }
      
    }
    else
    {
      
      /**
       * OK, the current value exists in the active values array.  Now
       * the buffer indexes must be scanned for a space.
       */
      BufferIndexes = ActiveBufferIndexes [ IndexToValue ];
      
      //Scan forward until a -1 is found
      for (IndexToBufferIndex=0;IndexToBufferIndex < BufferIndexes.length && 
                                BufferIndexes[IndexToBufferIndex]!=-1;
                                IndexToBufferIndex++){
      }
      
      /**
       * If not room was found, then the BufferIndexes array must be expanded.
       * 
       */
      
      if (IndexToBufferIndex==BufferIndexes.length) {
        // The grown array replaces the stored reference, since the old array is discarded.
        BufferIndexes=DoubleArrayLength(BufferIndexes);
        ActiveBufferIndexes [ IndexToValue ]=  BufferIndexes;
      }

      //There is now room at the found space, so stick it in....
      BufferIndexes [ IndexToBufferIndex ] = BufferIndex;
      NumActiveBufferIndexes[IndexToValue]++;
      
      Result[0]=IndexToValue;
      Result[1]=IndexToBufferIndex;
      
    }
    
    return(Result);
    
  }
  
  /**
   * Remove an active pixel.
   * @param OldValue the old value to remove the active pixel from.
   * @param BufferIndex the buffer index to remove from the active pixels.
   * @throws Exception
   */
  private
  void RemoveActivePixel(double OldValue, int BufferIndex) throws Exception {
    
    int i=0;
    int IndexToValue=-1;
    int IndexToBufferIndex=-1;
    long BufferIndexes[];
    
    //Find the index of the matching value
    for (i=0;i < NumActiveValues && 
              ActiveValues[i]-Tolerance <= OldValue;i++){
      
      //If the old value is within the tolerance, then remember that entry
      if (Math.abs(ActiveValues [ i ]-OldValue) <= Tolerance){
        IndexToValue=i;
      }
      
    }
    
    //This should not happen.
    if (IndexToValue==-1){
      int Temp=12;
    }
      
    /**
     * In this case, the index to the value actually exists.  Now
     * scan the bufferindexes for the buffer index.
     */
    BufferIndexes = ActiveBufferIndexes [ IndexToValue ];
    
    // Only the first matching slot is cleared. A pixel is added again only after this removal, so
    // each pixel appears in at most one slot.
    for (int j=0;j < BufferIndexes.length && 
         IndexToBufferIndex==-1;j++){
      
      if (BufferIndexes[j]==BufferIndex)
        IndexToBufferIndex=j;
      
    }

    /**
     * If the buffer index is still -1,but the indextovalue isn't zero, then this
     * is because the old value was too high.  So drop the old value by 1, and
     * keep looking.  If this still doesn't work, then throw an exception.
     */
    if (IndexToBufferIndex==-1 && IndexToValue > 0){
      
      IndexToValue--;
      BufferIndexes = ActiveBufferIndexes [ IndexToValue ];

      for (int j=0;j < BufferIndexes.length && 
           IndexToBufferIndex==-1;j++){
      
        if (BufferIndexes[j]==BufferIndex)
          IndexToBufferIndex=j;
      
      }
      
    }
    
    if (IndexToBufferIndex==-1){
      throw new Exception("Whoops");
    }
      
    //Set the index of the buffer index to be -1, or removed.
    BufferIndexes [ IndexToBufferIndex ] = -1;
      
    //Remove 1 from the number a buffer indexes.
    NumActiveBufferIndexes[IndexToValue]--;
    
  }
  
  /**
   * Offers a tentative distance to pixel (x,y) and returns 1 if its distance or state changed.
   * When a cost raster is used, the neighbour's share of the step cost is added here: CostFactor
   * is 0.5 for straight steps and 0.7071 for diagonal steps. RESOLVED pixels are never changed.
   */
  private
  int UpdatePixel(int x,int y,double NewValue,double CostFactor,int Direction) throws Exception {
    
    int NumPixelsUpdated=0;
    int Index=y*WidthInPixels+x;
    double Value;
    
    // This is read before any change, so a pixel reached for the first time is EMPTY here.
    int Status=TheStatusBuffer[y][x];
    
    //Cost distance needs a cost factor.
    if (TheCostBuffer != null){
      NewValue+=TheCostBuffer[y][x]*CostFactor;
    }
    
    if (Status==EMPTY){
      
      TheStatusBuffer[y][x]=INPROGRESS;
      TheCostDistanceBuffer[y][x]=NewValue;
      AddActivePixel(NewValue,Index);

      NumPixelsUpdated=1;     
      TheDirectionRaster.SetSample(x,y,0,Direction);
      
    }
    else if (Status==INPROGRESS){
      
      Value=TheCostDistanceBuffer[y][x];
      // This only ever lowers a distance. A path that is equal or longer leaves both the value and
      // the direction unchanged.
      if (NewValue < Value){
        
        //Update the values, and make sure that the
        //active list knows about it too.
        RemoveActivePixel(Value,Index);
        AddActivePixel(NewValue,Index);
        
        TheCostDistanceBuffer[y][x]=NewValue;
        TheDirectionRaster.SetSample(x,y,0,Direction);
              
        NumPixelsUpdated=1;
        
      }
      
    }
    
    return(NumPixelsUpdated);
    
  }
  
  
  /**
   * This routine find and returns a new raster with the cost distance
   * for every pixel.
   * @param TheOrigin the origin raster
   * @param TheCostRaster the cost raster
   * @return the new raster with the cost distance.
   * @throws Exception 
   */
  public
  STRaster FindCostDistance(STRaster TheOrigin,STRaster TheCostRaster) throws Exception {
    
    int x=0;
    int y=0;
    int i=0;
    
    int Count=0;
    
    int Status=0;
    
    double Value=0;
    double TargetValue=0;
    
    int Temp=0;
    
    UpdateProgress("Setting up for cost distance",0,1,0);

    double StartTime=STSystemUtil.GetSeconds();
    
    STRaster TheCostDistanceRaster=null;
    
    // Working in double avoids per-type reads. The converted raster also supplies the size and
    // properties copied below.
    if (TheOrigin.GetDataType() != STRaster.DATA_TYPE.FLOAT64 ){
      TheOrigin=STDataType.ConvertToDouble(TheOrigin);
    }
    
    TheCostDistanceRaster=new STDebugRaster();
    TheCostDistanceRaster.CopyPropertiesButNotData(TheOrigin);
    TheCostDistanceRaster.SetDataType(STRaster.DATA_TYPE.FLOAT64);
    TheCostDistanceRaster.Allocate();
    // Pixels that are never reached, such as masked pixels, enclosed origins and origins
    // themselves, keep a distance of 0.
    STFiller.Fill(TheCostDistanceRaster,0.0);
    TheCostDistanceBuffer=TheCostDistanceRaster.GetMatrixOfDoubles();
    
    //This is the direction raster.
    TheDirectionRaster=new STRaster();
    TheDirectionRaster.CopyPropertiesButNotData(TheOrigin);
    TheDirectionRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
    TheDirectionRaster.Allocate();
    // The status raster is filled with 0 so every pixel starts as EMPTY.
    STFiller.Fill(TheDirectionRaster,0.0);
    
    //This is the status raster.
    STRaster TheStatusRaster=new STRaster();
    TheStatusRaster.CopyPropertiesButNotData(TheOrigin);
    TheStatusRaster.SetDataType(STRaster.DATA_TYPE.UINT8);
    TheStatusRaster.Allocate();
    STFiller.Fill(TheStatusRaster,0.0);
    
    //Set up the status buffer
    TheStatusBuffer=TheStatusRaster.GetMatrixOfBytes();
    
    WidthInPixels=TheOrigin.GetWidthInPixels();
    HeightInPixels=TheOrigin.GetHeightInPixels();
    int Length=WidthInPixels*HeightInPixels;
    
    int BufferIndex=0;
    int PreviousIndex=0;
    int NextIndex=0;
    
    int NumResolved=0;
    
    byte TheMask[][]=TheOrigin.GetMaskMatrix();
    
    //The currently active indexes.
    SetupActiveArrays();
    
    //find the origin pixels.
    double TheOriginBuffer[][]=TheOrigin.GetMatrixOfDoubles();
    
    for (y=0;y < HeightInPixels;y++){
      
      if (Count%100==0) {
        UpdateProgress("Finding source pixels",0,HeightInPixels,y);
      }
      
      PreviousIndex=(y-1)*WidthInPixels;
      BufferIndex=y*WidthInPixels;
      NextIndex=(y+1)*WidthInPixels;
            
      for (x=0;x < WidthInPixels;x++){
        
        Value=TheOriginBuffer[y][x];
        
        // Masked pixels (mask value 0) are marked RESOLVED up front. This keeps them from being
        // reached or expanded.
        if (TheMask!=null && TheMask[y][x]==0){
          TheStatusBuffer[y][x]=RESOLVED;
          NumResolved++;
        }
        else if (Value==OriginValue){
          
          /**
           * OK, you've found a valid pixel value.  Now, make sure that the pixel is accessible?  Was that a word?  
           * In other words, an origin pixel cannot be completely surrounded by other source pixels and hoped to
           * have a cost distance.
           */
          boolean IsAccessible=false;
        
          /**
           * First check above the center pixel.  If any of those above pixels are not an origin pixel, then then
           * you know the center pixel isn't completely surrounded,
           */
          if (y > 0){
          
            // Neighbours outside the raster do not count. An origin pixel in a corner, with origin
            // values on all of its in-raster neighbours, is therefore treated as enclosed.
            if(TheOriginBuffer[y-1][x]!=OriginValue)
              IsAccessible=true;
            else if (x > 0 && TheOriginBuffer[y-1][x-1]!=OriginValue)
              IsAccessible=true;
            else if (x+1 < WidthInPixels && TheOriginBuffer[y-1][x+1]!=OriginValue)
              IsAccessible=true;
          
          }
              
          /**
           * Next check the pixels to the left and right of the center pixel.  If either is not an origin pixel,
           * then you know the center pixel isn't completely surrounded,
           */
          if (x > 0 && TheOriginBuffer[y][x-1]!=OriginValue)
            IsAccessible=true;
          else if (x+1 < WidthInPixels && TheOriginBuffer[y][x+1]!=OriginValue)
            IsAccessible=true;
          
          //Finally check below the center pixel.
          if (!IsAccessible && y+1 < HeightInPixels){

            if(TheOriginBuffer[y+1][x]!=OriginValue)
              IsAccessible=true;
            else if (x > 0 && TheOriginBuffer[y+1][x-1]!=OriginValue)
              IsAccessible=true;
            else if (x+1 < WidthInPixels && TheOriginBuffer[y+1][x+1]!=OriginValue)
              IsAccessible=true;
          
          }

          /**
           * OK, you have not determined that the pixel is accessible, then set it to
           * be resolved.  It's never going to be part of the cost distance.
           */
          if (IsAccessible){
            
            TheStatusBuffer[y][x]=INPROGRESS;
            // BufferIndex is kept equal to y*WidthInPixels+x by the increments at the end of the
            // inner loop.
            AddActivePixel(0,BufferIndex); //Origin pixels start with a cost distance of zero
            
          }
          else 
          {
            TheStatusBuffer[y][x]=RESOLVED;
            NumResolved++;
          }
          
        }
        
        PreviousIndex++;
        BufferIndex++;
        NextIndex++;
        
      }
      
    }
    
    if (TheCostRaster != null){
      
      // The cost raster is matched to the origin's grid and converted to double, so
      // TheCostBuffer[y][x] lines up with the other buffers.
      TheCostRaster=GetMatchingInputRaster(TheCostRaster,STRaster.DATA_TYPE.FLOAT64,true);
      
      //Get the buffer
      TheCostBuffer=TheCostRaster.GetMatrixOfDoubles();
  
    }

    SetupDuration=STSystemUtil.GetSeconds()-StartTime;
    StartTime=STSystemUtil.GetSeconds();
    
    double StartTime1=0;
    double StartTime2=0;
    double StartTime3=0;
    
    long BufferIndexes[]=null;
    double CostFactor=0;
    
    try{

      Count=0;
      
      // This is a guard on the number of buckets processed. Once it is reached, pixels still
      // pending keep their current tentative values.
      final int OUTLIMIT=100000000;
      int NumToResolve=Length-NumResolved;
      int OldResolved=NumResolved;
      int NewResolved=0;
      
      // This is a bucket-ordered Dijkstra search. Each pass expands every pixel in the
      // lowest-valued bucket and then drops that bucket.
      while (NumActiveValues>0 && 
             Count < OUTLIMIT){
        
        BufferIndexes=ActiveBufferIndexes[0];
        TargetValue=ActiveValues[0];

        if (Count%1000==0){
          
          NewResolved=NumResolved-OldResolved;
          UpdateProgress("Computing cost distance to "+NewResolved+" of "+NumToResolve+" pixels",0,NumToResolve,NewResolved);
          
        }
        
        // The loop walks the whole array, skipping -1 holes left by RemoveActivePixel, rather than
        // stopping at NumActiveBufferIndexes.
        for (i=0;i < BufferIndexes.length;i++){
         
          try{
            BufferIndex=(int)BufferIndexes[i];

            if (BufferIndex!=-1)
            {

              y=BufferIndex/WidthInPixels;
              x=BufferIndex%WidthInPixels;

              if (TheMask==null || TheMask[y][x]!=0){

                Status=TheStatusBuffer[y][x];

                // Only pixels that are INPROGRESS (or RESOLVED) are expanded, so an EMPTY status
                // here means the slot is stale.
                if (Status!=EMPTY){
              
                  Value=TheCostDistanceBuffer[y][x];

                  /**
                   * If the value of the pixel is within the target value range
                   */
                  if (Math.abs(TargetValue-Value) <= Tolerance){

                    double NewValue;
                    double DiagonalNewValue;

                    /**
                    * Test the 8 directions to see if they need to be updated.
                    */

                    if (TheCostBuffer != null){

                      /**
                       * The cost of a step is shared between this pixel and the neighbor.  Only this
                       * pixel's share is added here; the neighbor's share is added in UpdatePixel.
                       */
                      CostFactor=TheCostBuffer[y][x];
                     
                      // This pixel's half of a straight step. With costs 2 here and 4 next door,
                      // the step costs 2*0.5 + 4*0.5 = 3.
                      NewValue=Value+1*CostFactor*0.5;
                      DiagonalNewValue=Value+HALF_DIAGONAL_DISTANCE*CostFactor;

                    }
                    else {

                      NewValue=Value+1;
                      DiagonalNewValue=Value+1.41421356;

                    }

                    int NumDiagonalsUpdated=0;
                    int NumStraightsUpdated=0;

                    /**
                     * Check the left to ensure we are not on the left edge already
                     */
                    if (x > 0){

                      //..and top.
                      if (y > 0) {
            
                        NumDiagonalsUpdated+=UpdatePixel(x-1,y-1,DiagonalNewValue,HALF_DIAGONAL_DISTANCE,7);
              
                      }
                      
                      NumStraightsUpdated+=UpdatePixel(x-1,y,NewValue,0.5,6);
             
                      //..and bottom.
                      if (y < HeightInPixels-1) {
            
                        NumDiagonalsUpdated+=UpdatePixel(x-1,y+1,DiagonalNewValue,HALF_DIAGONAL_DISTANCE,5);

                      }
          
                    }
        
                    //Check the right to ensure we are not on the right edge already
                    if (x < WidthInPixels-1){

                      //..and top.
                      if (y > 0) {
            
                        NumDiagonalsUpdated+=UpdatePixel(x+1,y-1,DiagonalNewValue,HALF_DIAGONAL_DISTANCE,1);

                      }
                      
                      NumStraightsUpdated+=UpdatePixel(x+1,y,NewValue,0.5,2);
            
                      //..and bottom.
                      if (y < HeightInPixels-1) {
            
                        NumDiagonalsUpdated+=UpdatePixel(x+1,y+1,DiagonalNewValue,HALF_DIAGONAL_DISTANCE,3);

                      }
                    
                    }

                    /**
                     * Check the top to ensure we are not on the top edge already
                     */
                    if (y > 0){

                      NumStraightsUpdated+=UpdatePixel(x,y-1,NewValue,0.5,8);

                    }  

                    /**
                     * Check the bottom to ensure we are not on the bottom edge already
                     */
                    if (y < HeightInPixels-1){

                      NumStraightsUpdated+=UpdatePixel(x,y+1,NewValue,0.5,4);
                      
                    }

                    /**
                     * OK, done with pixel, mark it as complete.
                     */
                    TheStatusBuffer[y][x]=RESOLVED;
                    NumResolved++;
              
                  }
                  
                }
                
              }

            }
            
          }
          catch (Exception e){
            throw e;
          }
          
        }

        // The whole bucket is dropped, including any entries that UpdatePixel added to it during
        // this pass.
        RemoveCurrentActiveEntry();
        Count++;
        
      }
    
      if (TheMask != null){
        // The mask is copied so that later changes to the origin's mask do not affect the result.
        TheCostDistanceRaster.SetMaskMatrix(STArrayUtil.Clone(TheMask));
      }
      
      
    }
    catch (Exception e){
      throw e;
    }
    
    LoopDuration+=STSystemUtil.GetSeconds()-StartTime;
    
    return(TheCostDistanceRaster);
      
  }
 
  /**
   * {@inheritDoc}
   */
  @Override
  public
  STBase.PHASE GetPhase(){

    return(STBase.PHASE.ALPHA);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public
  void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {

    super.AddSettingsPanels(TheDialog);
    TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public
  int GetNumInputs(){

    return(2);

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public
  Class[] GetInputClasses(int Index) throws Exception {
	  
    Class Result[]=null;
    
	switch (Index){
	  case 0 :
        Result=new Class[]{STLayerRaster.class};
		break;
      case 1 :
        // The null entry makes the cost input optional.
        Result=new Class[]{STLayerRaster.class,null};
		break;
    }
	 
	return(Result);
	 
  }
  
  /**
   * {@inheritDoc}
   */
  @Override  
  public
  int GetNumOutputs(){

    return(2);

  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public
  String GetDefaultOutputName(int Index) {
	  
    String Result="Cost Distance";
    
    switch (Index){
      
      case 1: Result="Direction";
        break;
      
    }
       
    return(Result);
    
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public
  void Process() throws Exception {

    StartProgress("Computing Cost Distances","");

    try{

      STLayerRaster TheOriginLayer=(STLayerRaster)GetInput(0);
      STLayerRaster TheCostLayer=(STLayerRaster)GetInput(1);
      
      STLayerRaster TheCostDistanceLayer=(STLayerRaster)GetOutput(0);
      STLayerRaster TheDirectionLayer=(STLayerRaster)GetOutput(1);
      
      // Only band 0 is read, so inputs with more bands are rejected here rather than being partly
      // ignored.
      if (TheOriginLayer.GetNumBands() != 1){
        throw new Exception("Sorry, the original layer must have only 1-band.  Please use 'Copy Bands to New Raster' to convert the layer to 1-band");
      }
      
      if (TheCostLayer != null){
        if (TheCostLayer.GetNumBands() != 1){
          throw new Exception("Sorry, the cost layer must have only 1-band.  Please use 'Copy Bands to New Raster' to convert the layer to 1-band");
        }
      }
      
      STRaster TheCostRaster=null;
      
      if (TheCostLayer != null)
        TheCostRaster=TheCostLayer.GetRaster();

      STRaster TheOriginRaster=TheOriginLayer.GetRaster();
      STRaster CostDistanceRaster=null;

      CostDistanceRaster=FindCostDistance(TheOriginRaster,TheCostRaster);
      
      if (TheCostDistanceLayer != null){
        TheCostDistanceLayer.SetRaster(CostDistanceRaster);
      }
      
      if (TheDirectionLayer != null){
        // The direction raster is taken from the field set by FindCostDistance, so it must be read
        // after that call on the same instance.
        TheDirectionLayer.SetRaster(TheDirectionRaster);
      }
      
    }
    catch (Exception e){
      throw e;
    }
    finally{
      
      EndProgress();
    }
    
  }
 
  /**
   * {@inheritDoc}
   */
  @Override
  public
  STTransform.TYPE GetTransformType(){

    return(STTransform.TYPE.GENERAL);

  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public
  String GetMenuItemText(){

    return("Cost Distance...");

  }  


  /**
   * Create a new cost distance transform.
   */
  public
  STCostDistance() throws Exception {

    SetName("Cost Distance");

  }

  /**
   * Get the direction raster made by the last FindCostDistance.
   * @return the direction raster.
   */
  public
  final STRaster GetDirectionRaster(){
    return(TheDirectionRaster);
  }

  /**
  * Set the origin value.
  */
  public
  final void SetOriginValue(double NewOriginValue){
    this.OriginValue=NewOriginValue;
  }

  /**
   * Get the origin value.
   * @return the origin value.
   */
  public
  final double GetOriginValue(){
    return(OriginValue);
  }

  /**
  * Set the tolerance value.
  */
  public
  final void SetTolerance(double NewTolerance){
    this.Tolerance=NewTolerance;
  }

  /**
   * Get the tolerance value.
   * @return the tolerance value.
     */
  public
  final double GetTolerance(){
    return(Tolerance);
  }

  /**
   * Sets both parameters on this instance before running. The new values stay in place for later
   * calls.
   */
  public
  final STRaster FindCostDistance(STRaster TheOrigin,STRaster TheCostRaster,double NewOriginValue,double NewTolerance) throws Exception {

    STRaster TheResult=null;

    SetOriginValue(NewOriginValue);
    SetTolerance(NewTolerance);

    TheResult=FindCostDistance(TheOrigin,TheCostRaster);

    return(TheResult);
  }
  
  @STScriptingFunction(ReturnName="TheOrigin",Parameters="TheCostRaster,NewOriginValue,NewTolerance")
  public
  static
  STRaster Find(STRaster TheOrigin,STRaster TheCostRaster,double NewOriginValue,double NewTolerance) throws Exception {
    
    // A new instance is used for each call, so no state is shared between scripted calls. The
    // direction raster is not returned.
    STCostDistance TheProcess=new STCostDistance();
    STRaster TheResult=null;
     
    TheProcess.SetOriginValue(NewOriginValue);
    TheProcess.SetTolerance(NewTolerance);
    
    TheResult=TheProcess.FindCostDistance(TheOrigin,TheCostRaster);
    
    return(TheResult);
  }  
  
}
