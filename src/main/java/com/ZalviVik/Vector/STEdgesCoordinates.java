/*
 * Stores the coordinates of a set of edges for a parent edges object, as
 * [edge][dimension][coordinate] arrays in which a null slot marks an unused edge index. AddEdge
 * fills slots by first trying the LastFreeEdge hint, then scanning for the lowest null slot, and
 * finally growing the array. RemoveEdge, MoveEdgeEntry and CompressEdges vacate or move slots and
 * report index changes to the regions. Every coordinate edit ends in EdgeCoordinatesChanged, which
 * clears that edge's cached bound in EdgeBounds and notifies the parent STEdges; GetEdgeBounds
 * rebuilds a cleared bound on demand, and UpdateBounds merges all edge bounds. The dimension count
 * is fetched lazily from the regions reached through the parent, so most edits and text loading
 * need the parent attached first. The rest covers JSON and text persistence, hit testing, painting
 * of handles and index labels, and popup menus for inserting, deleting and editing coordinates.
 */
package com.ZalviVik.Vector;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import javax.swing.JPopupMenu;

/**
 * Stores the coordinates of each edge, indexed by edge.
 *
 * @see STRegions
 */
public class STEdgesCoordinates extends STVectorBounds
{
//Static members   
   public static int INITIAL_MAX_EDGES=100;
//Members
   private double[][][]TheCoordinates = null;   //[EdgeIndex][DimensionIndex][CoordinateIndex] or null for if not set 

   /**
    * Holds -1 until GetNumDimensions first asks the regions, or until ReadProperties sets it from
    * JSON; WriteProperties writes this raw field, so it is saved as -1 if GetNumDimensions has not
    * run yet.
    */
   private int NumDimensions=-1;
   /**
    * Per-edge bound cache indexed like TheCoordinates; a null entry means not computed yet or
    * cleared by a change, and GetEdgeBounds fills it on the next request.
    */
   private STBounds[]EdgeBounds = null;
   /**
    * Starting edge index handed to each STEdgeCoordinates read during a text load; SetProperties
    * resets it to 0 and SetContainedObjectProperties advances it once per entry, and the entry's
    * own SetProperties replaces it with a stored "EdgeIndex" value when the file has one.
    */
   private int LoadingEdgeIndex = 0;

   /**
    * A hint, not a guarantee, at a slot that may be free; -1 means no hint. AddEdge uses it only
    * after checking it is in range and still null, and RemoveEdge points it at the slot just
    * vacated.
    */
   private int LastFreeEdge = -1;

   /**
    * Static timing totals in seconds, shared by all instances. Each one is measured from the start
    * of the AddEdge call, so Duration_AddEdge3, Duration_AddEdge1 and Duration_AddEdge4 are
    * running totals up to successive points in the call, not separate phase times.
    */
   public static double Duration_AddEdge=0;
   public static double Duration_AddEdge1=0;
   public static double Duration_AddEdge3=0;
   public static double Duration_AddEdge4=0;

   /**
    * Little utility class to allow the edge coordinates to be saved into the text file.
    */
   private class STEdgeCoordinates extends STBase   
   {
      /**
       * The slot of the enclosing instance's TheCoordinates that this wrapper reads or writes; the
       * wrapper keeps no coordinates of its own.
       */
      private int EdgeIndex=-1;

      /**
       * Writes the point count and then one array per dimension. Zs and Ts are added only when the
       * regions report more than 2 or 3 dimensions, so which keys are present depends on the
       * dimension count. NumPoints is not read back; on load, the lengths come from the arrays
       * themselves.
       */
      private void GetProperties(STProperties TheSettings, int EdgeIndex) throws Exception
      {
         TheSettings.Add(STEdgeCoordinates.class, "NumPoints", TheCoordinates[EdgeIndex][0].length);
         TheSettings.Add(STEdgeCoordinates.class, "Xs", TheCoordinates[EdgeIndex][0]);
         TheSettings.Add(STEdgeCoordinates.class, "Ys", TheCoordinates[EdgeIndex][1]);   
         if(GetNumDimensions() > 2)
            TheSettings.Add(STEdgeCoordinates.class, "Zs", TheCoordinates[EdgeIndex][2]);
         if(GetNumDimensions() > 3)
            TheSettings.Add(STEdgeCoordinates.class, "Ts", TheCoordinates[EdgeIndex][3]);
      }
      
      /**
       * Replaces the slot with a new array sized to the dimension count and fills it from the
       * stored arrays, passing a one-element array as the default for each key. TheCoordinates
       * must already be allocated past EdgeIndex, which the outer SetProperties does from
       * MaxEdges.
       */
      private void SetProperties(STProperties TheSettings, int EdgeIndex) throws Exception
      {
         TheCoordinates[EdgeIndex] = new double[GetNumDimensions()][];
         TheCoordinates[EdgeIndex][0] = TheSettings.Get(STEdgeCoordinates.class, "Xs", new double[1]); //Put the coordinates back from the file
         TheCoordinates[EdgeIndex][1] = TheSettings.Get(STEdgeCoordinates.class, "Ys", new double[1]);   
         if(GetNumDimensions() > 2)
            TheCoordinates[EdgeIndex][2] = TheSettings.Get(STEdgeCoordinates.class, "Zs", new double[1]);
         if(GetNumDimensions() > 3)
            TheCoordinates[EdgeIndex][3] = TheSettings.Get(STEdgeCoordinates.class, "Ts", new double[1]); 
      }

      /**
       * The index is written before the coordinates so that loading knows which slot the arrays
       * belong to.
       */
      @Override
      public void GetProperties(STProperties TheSettings) throws Exception 
      {
         TheSettings.Add(STEdgeCoordinates.class, "EdgeIndex", EdgeIndex);
         GetProperties(TheSettings, EdgeIndex);
      }
      
      /**
       * Keeps the constructor's index as the default when the settings carry no "EdgeIndex", and
       * then fills that slot.
       */
      @Override
      public void SetProperties(STProperties TheSettings) throws Exception 
      {
         EdgeIndex = TheSettings.Get(STEdgeCoordinates.class, "EdgeIndex", EdgeIndex);
         SetProperties(TheSettings, EdgeIndex);
      }
      
      public STEdgeCoordinates(int NewEdgeIndex)
      {
         super();         
         EdgeIndex = NewEdgeIndex;
      }

   }
//Methods
   private final STRegions GetRegions() 
   { 
      // Requires the parent to be an STEdges. A clone starts with a null parent, so this method
      // and everything that uses it (GetNumDimensions, RemoveEdge and the like) fails on a clone
      // until a parent is set.
      STEdges TheEdges = (STEdges)GetParent();
      return TheEdges.GetRegions();
   }      
  
   /**
    * Each mutator calls this after storing the new coordinates. Clearing the cached bound first
    * means that anything the parent does in response sees a freshly computed bound from
    * GetEdgeBounds rather than the old one.
    */
   private void EdgeCoordinatesChanged(int EdgeIndex) throws Exception
   {
      if(EdgeBounds != null) EdgeBounds[EdgeIndex] = null;
      STEdges TheEdges = (STEdges)GetParent();
      TheEdges.EdgeCoordinatesChanged(EdgeIndex);
   }

   /**
    * Computes the count once and caches it. The first call needs the parent and its regions
    * reachable; after that no lookup happens.
    */
   private int GetNumDimensions()
   {
      if(NumDimensions == -1)
      {
         STRegions TheRegions = GetRegions();
         NumDimensions = TheRegions.GetNumDimensions();
      }
      return NumDimensions;
   }

   /**
    * Little utility function to determine if a position is in one of the edges of this edges class.
    * 
    * @param Topological - if the edge coordinates represent strict topology
    * @return {CoordinateIndex, -1} for a coordinate hit, {-1, SegmentIndex} for a segment hit, or null
    */
   private int[]InMiddleEdge(int EdgeIndex, double RefX, double RefY, double Tolerance, boolean Topological) throws Exception
   {
      int[]Result=null;     
      if(TheCoordinates != null && TheCoordinates[EdgeIndex] != null)
      {
         double[]Xs=TheCoordinates[EdgeIndex][0];
         double[]Ys=TheCoordinates[EdgeIndex][1];
   
         if(Xs != null)
         {
            // Vertices are tested before segments, so a point near a vertex selects the vertex
            // even though it is also near both segments that meet there. Example: tolerance 1,
            // point (5,5) and a vertex at (5.5,4.8) gives {k,-1}.
            int CoordinateIndex=0;
            while(CoordinateIndex < Xs.length && Result == null)
            {
               if(Math.abs(Xs[CoordinateIndex]-RefX) <= Tolerance)
                  if(Math.abs(Ys[CoordinateIndex]-RefY) < Tolerance)
                  {
                     Result = new int[]{CoordinateIndex, -1};
                  }
            
               CoordinateIndex++;
            }    
            CoordinateIndex=0;
            // Tests segment k from point k to point k+1 and reports {-1,k} for the first segment
            // in order that is within tolerance; an edge with one point has no segments here.
            while(CoordinateIndex < Xs.length-1 && Result == null)
            {
               double Distance = STGeometryUtil.DistanceToSegment(Xs[CoordinateIndex], Ys[CoordinateIndex], Xs[CoordinateIndex+1], Ys[CoordinateIndex+1], RefX, RefY);
               if(Distance <= Tolerance)
               {
                  Result = new int[]{-1, CoordinateIndex};
               }
               CoordinateIndex++;
            }
            //If not topological then also check last segment if necessary
            if(!Topological)
            {
               if(Result == null)
               {
                  if(Xs.length > 0)
                  {
                     STRegions TheRegions = GetRegions();
                     // The closing segment from the last point back to the first is only tested
                     // for closed regions. It is reported with index n-1 for n points, the same
                     // index MoveSegementInEdge wraps to point 0.
                     if(TheRegions.GetClosed())
                     {
                        double Distance = STGeometryUtil.DistanceToSegment(Xs[Xs.length-1], Ys[Xs.length-1], Xs[0], Ys[0], RefX, RefY);
                        if(Distance <= Tolerance)
                        {
                           Result = new int[]{-1, Xs.length-1};
                        }
                     }
                  }
               }            
            }
         }
      }
      return Result;   
   }
   
   /**
    * Copies each dimension array so the clone shares no coordinate storage. Only TheCoordinates is
    * copied: NumDimensions, EdgeBounds and LastFreeEdge keep their initial values in the clone and
    * are rebuilt on demand once it has a parent. Errors are reported, not thrown, and the clone is
    * still returned.
    */
   @Override
   public Object clone() 
   { 
      STEdgesCoordinates TheClone = new STEdgesCoordinates();
      
      TheClone.SetParent(null);
      try
      {
         //Clone the coordinates
         int NumEdges = 0;
         if(TheCoordinates != null)
         {
            NumEdges = TheCoordinates.length;
            TheClone.TheCoordinates = new double[NumEdges][][];
         }
         for(int EdgeIndex=0;EdgeIndex<NumEdges;EdgeIndex++)
         {
            double[][]OriginalEdge = TheCoordinates[EdgeIndex];
            if(OriginalEdge != null)
            {
               double[][]CloneEdge = new double[OriginalEdge.length][];
               TheClone.TheCoordinates[EdgeIndex]  = CloneEdge;
               for(int i=0;i<OriginalEdge.length;i++) CloneEdge[i] = OriginalEdge[i].clone();         
            }
         }    
      }
      catch (Exception e){ STReport.Error(e); }
      return TheClone;
   }
   
   /**
    * Compares the slot count, the dimension count per slot, and then each dimension array with
    * Arrays.equals, which compares values. Two instances holding equal numbers in separate arrays
    * are therefore equal. The loops stop at the first mismatch.
    */
   @Override
   public boolean equals(Object TheTarget) 
   {  
      boolean Result=true;       
      if(Result)
      {
         STEdgesCoordinates Target = (STEdgesCoordinates)TheTarget;
         if(TheCoordinates != null)
         {
            if(Target.TheCoordinates != null)
            {
               if(TheCoordinates.length != Target.TheCoordinates.length) Result = false;
               for(int i=0;i<TheCoordinates.length && Result == true;i++)
               {
                  if(TheCoordinates[i] != null)
                  {
                     if(Target.TheCoordinates[i] != null)
                     {
                        if(TheCoordinates[i].length != Target.TheCoordinates[i].length) Result = false;
                        for(int j=0;j<TheCoordinates[i].length && Result == true;j++)
                           Result = Arrays.equals(TheCoordinates[i][j], Target.TheCoordinates[i][j]);
                     }
                     else Result = false;
                  }
               }
            }
            else Result = false;
         }
      }
      return Result;
   }

   @Override
   public void WriteProperties(STJSONWriter TheWriter) throws Exception
   {  
      super.WriteProperties(TheWriter);

      // Everything goes under one "STEdgesCoordinates" child object, which ReadProperties looks up
      // by the same name. GetMaxEdges is 0 when TheCoordinates is null, so both loops then write
      // empty arrays.
      TheWriter.OpenObject("STEdgesCoordinates");
      TheWriter.Write("NumDimensions", NumDimensions);   
      TheWriter.OpenArray("TheCoordinates");
      // Null slots are skipped, so the array holds one entry per existing edge in slot order.
      // ReadProperties places these entries at consecutive slots from 0.
      for(int i=0;i<GetMaxEdges();i++)
         if(TheCoordinates[i] != null)
         {
            TheWriter.OpenObject();
            TheWriter.Write("", TheCoordinates[i]);
            TheWriter.CloseObject();
         }
      TheWriter.CloseArray();
      TheWriter.OpenArray("EdgeBounds");
      // Uses the same skip rule as the coordinate loop so bound entries line up one-to-one with
      // the coordinate entries. GetEdgeBounds computes any bound not yet cached before it is
      // written.
      for(int i=0;i<GetMaxEdges();i++)
         if(TheCoordinates[i] != null) TheWriter.Write(null, GetEdgeBounds(i));
      TheWriter.CloseArray();

      TheWriter.CloseObject();
   }
   
   @Override
   public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
   {
      super.ReadProperties(ParentNode);

      STJSONReaderNode MyNode = ParentNode.GetChildNode("STEdgesCoordinates");
      // With no "STEdgesCoordinates" child, the current coordinates and bounds are left as they
      // are.
      if(MyNode != null)
      {
         NumDimensions = MyNode.Get("NumDimensions", NumDimensions);
   
         STJSONReaderNode TheEdgesArray = MyNode.GetChildNode("TheCoordinates");
         // The array is sized exactly to the saved entries, with no spare slots. The next AddEdge
         // therefore finds no null slot and grows the array: 3 saved edges gives length 3, and the
         // next add grows it to max(6, INITIAL_MAX_EDGES) = 100.
         int NumEdges = TheEdgesArray.GetNumContent();
         TheCoordinates = new double[NumEdges][][];
         double[][]Temp=null;
         for(int i=0;i<NumEdges;i++)
         {
            STJSONReaderNode TheArrayEntry  = TheEdgesArray.GetChildNode(i);
            // Temp is null and only passed as the default argument to the typed Get.
            TheCoordinates[i] = TheArrayEntry.Get("", Temp);
         }
         //Read the EdgeBounds back from their array
         TheEdgesArray = MyNode.GetChildNode("EdgeBounds");
         int Num = TheEdgesArray.GetNumContent();
         // Sized to the stored count, not the large lazy allocation of GetEdgeBounds; AddEdge
         // extends it when TheCoordinates grows past it.
         EdgeBounds  = new STBounds[Num];
         for(int i=0;i<Num;i++)
         {
            STJSONReaderNode TheArrayEntry  = TheEdgesArray.GetChildNode(i);
            EdgeBounds[i] = new STBounds();
            EdgeBounds[i].ReadProperties(TheArrayEntry);
         }
      }
   }

   @Override
   public void GetProperties(STProperties TheSettings) throws Exception 
   {
      // Only the slot capacity goes into the settings, under the STRegion class key. SetProperties
      // reads the same key back to allocate the array, and the coordinates themselves follow as
      // contained objects.
      TheSettings.Add(STRegion.class, "MaxEdges", GetMaxEdges());
   }
   
   @Override
   public String GetContainedObjectsProperties(int TheLevel) throws Exception
   {
      String TheContent = super.GetContainedObjectsProperties(TheLevel);
   
      int NumEdges = GetMaxEdges();
      for(int i=0;i<NumEdges;i++) 
      {
         // Each non-null slot becomes one STEdgeCoordinates block written under the STEdges
         // container name, which SetContainedObjectProperties matches on load; each block also
         // stores its own EdgeIndex.
         STEdgeCoordinates TheEdge = new STEdgeCoordinates(i);
         if(TheCoordinates[i] != null)
            TheContent = TheEdge.WriteToSTX(STEdges.class, TheContent, TheLevel);
      }   
   
      return TheContent;   
   }

   @Override
   public void SetProperties(STProperties TheProperties) throws Exception 
   {
      // Allocates MaxEdges empty slots, or none when the key is missing, and restarts the load
      // counter. This has to run before the contained STEdgeCoordinates entries are loaded,
      // because they write straight into these slots.
      int MaxEdges= TheProperties.Get(STRegion.class, "MaxEdges", 0);
      TheCoordinates = new double[MaxEdges][][];
      LoadingEdgeIndex = 0;   
   }

   @Override
   public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int IndexStart) throws Exception
   {
      try
      {
         // A block in the STEdges container with any other class name is consumed without parsing,
         // and IndexStart comes back unchanged. Blocks in other containers are passed to the
         // superclass. Any exception from either branch is rethrown as a single generic Exception.
         if(ContainerClassName.equals(STEdges.class.getSimpleName()) == true)
         {
            if(ContainedObjectClassName.equals(STEdgeCoordinates.class.getSimpleName()) == true)
            {
               STEdgeCoordinates TheEdge = new STEdgeCoordinates(LoadingEdgeIndex);
               LoadingEdgeIndex++;
               IndexStart =  TheEdge.LoadFromString(TheString, IndexStart);
            }
         }
         else IndexStart =  super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName, ObjectName, TheString, IndexStart);
      }
      catch(Exception e) { throw new Exception("Sorry, there was an error reading the pattern from the file"); }
   
      return IndexStart;
   }
   
   @Override
   public void UpdateBounds() throws Exception
   {
      STBounds TheBounds=null;

      if(TheCoordinates != null)
      {
         // The cache is allocated here with a fixed length when first needed.
         if(EdgeBounds == null)
         {
            // The per-edge bounds cache starts at a fixed length and is grown by AddEdge when
            // TheCoordinates grows beyond it.
            EdgeBounds = new STBounds[1000000];
         }  
         for(int EdgeIndex=0;EdgeIndex<GetMaxEdges();EdgeIndex++)
         {
            STBounds Temp = GetEdgeBounds(EdgeIndex);
            if(Temp != null)
            {
               // The first edge bound is cloned so that Include grows the copy and not the cached
               // bound of that edge. If there are no coordinates or every edge is empty, SetBounds
               // receives null.
               if(TheBounds == null)
                  TheBounds = (STBounds)Temp.clone();
               else
                  TheBounds.Include(Temp);
            }
         }
      }
      SetBounds(TheBounds); //Set the new bounds
   }

   public int GetMaxEdges() 
   { 
      int Result=0;
      // This is slot capacity, including null slots, not the number of edges in use.
      if(TheCoordinates != null) Result = TheCoordinates.length;
      return Result; 
   }
   
   /**
    * Returns the slot used for the new edge. The stored array is the caller's own, not a copy.
    * Passing null for NewEdgeCoordinates leaves the slot null, so the same index can be handed out
    * again by the next call. This method does not call EdgeCoordinatesChanged.
    */
   public int AddEdge(double[][]NewEdgeCoordinates, boolean DoUpdates) throws Exception
   { 
      double StartTime = STSystemUtil.GetSeconds();
      int NewEdgeIndex=-1;
      if(TheCoordinates == null) 
      {
         // On the first add, slot 0 is taken and the hint is set to 1, so the next adds fill slots
         // 1, 2, 3 without scanning.
         TheCoordinates = new double[INITIAL_MAX_EDGES][][];
         NewEdgeIndex = 0; //Set free edge as zero to start so we start filling up from that point
         LastFreeEdge = 1;
      }
      else
      {
         //See if you have a last free edge we know about
         STSystemUtil.GetSeconds();
         // The hint is used only when it is in range and still null. It then moves up by one, so a
         // run of adds after a removal at slot 5 tries slots 5, 6, 7 in turn.
         if(LastFreeEdge != -1)
            if(LastFreeEdge < TheCoordinates.length)
               if(TheCoordinates[LastFreeEdge] == null)
               {
                  NewEdgeIndex = LastFreeEdge;
                  LastFreeEdge++;
               }
            
         // The fallback scan starts at 0, so it returns the lowest free slot and then points the
         // hint just past it.
         if(NewEdgeIndex == -1)
         {
            //Find a free edge to return
            for(int EdgeIndex=0;EdgeIndex<TheCoordinates.length&&NewEdgeIndex==-1;EdgeIndex++)
            {
               if(TheCoordinates[EdgeIndex] == null)
               {  
                  NewEdgeIndex = EdgeIndex;
                  LastFreeEdge = NewEdgeIndex+1;
               }
            }
         }    
         Duration_AddEdge3 += STSystemUtil.GetSeconds() - StartTime;
         if(NewEdgeIndex == -1)
         {
            //Grow the edges array by doubling its size
            STSystemUtil.GetSeconds();
            // Doubles the capacity with a floor of INITIAL_MAX_EDGES: capacity 100 grows to 200,
            // and capacity 3 grows to 100. The new edge takes the first slot of the added part,
            // which is the old length.
            double[][][]Temp = new double[Math.max(TheCoordinates.length*2, INITIAL_MAX_EDGES)][][];
            STSystemUtil.GetSeconds();
            System.arraycopy(TheCoordinates, 0, Temp, 0, TheCoordinates.length);
            Duration_AddEdge1 += (STSystemUtil.GetSeconds() - StartTime);
            NewEdgeIndex = TheCoordinates.length;
            LastFreeEdge = NewEdgeIndex+1; //Set at the next point for a possible additional region...but still available above if we need to explicitly get lower like in the collapse
            Temp[NewEdgeIndex] = null;
            TheCoordinates = Temp;
            // Keeps EdgeBounds at least as long as TheCoordinates so both share the same indexes;
            // a longer EdgeBounds is left as it is.
            if(EdgeBounds != null && EdgeBounds.length < Temp.length) EdgeBounds = Arrays.copyOf(EdgeBounds, Temp.length);
            Duration_AddEdge4 += (STSystemUtil.GetSeconds() - StartTime);
         }
      } 
      if(NewEdgeCoordinates != null)    
         TheCoordinates[NewEdgeIndex] = NewEdgeCoordinates;                 
      Duration_AddEdge += STSystemUtil.GetSeconds() - StartTime;
      return NewEdgeIndex;
   }

   public void RemoveEdge(int EdgeIndex) throws Exception
   {     
      // Removing an already empty slot does nothing, so the regions are not told twice. The slot
      // and its cached bound are cleared before the regions and the parent are notified, so both
      // see the edge as gone. TheCoordinates must be allocated and EdgeIndex in range.
      if(TheCoordinates[EdgeIndex] != null)
      {      
         TheCoordinates[EdgeIndex] = null;
         if(EdgeBounds != null) EdgeBounds[EdgeIndex] = null; 

         LastFreeEdge = EdgeIndex; //Remember this as the last free edge so it is easy to add one later
         //Let the regions know that edge has gone
         STRegions TheRegions = GetRegions();
         TheRegions.EdgeRemoved(EdgeIndex);
         
         EdgeCoordinatesChanged(EdgeIndex);
      }
   }

   public void MoveEdge(int EdgeIndex, double DeltaRefX, double DeltaRefY) throws Exception
   {
      double[][]TheEdgeCoordinates = TheCoordinates[EdgeIndex];
      try{
         if(TheEdgeCoordinates != null)
         {
            // Shifts X and Y in place and leaves any Z values alone. A null slot changes nothing,
            // but the change notice is still sent.
            for(int i=0;i<TheEdgeCoordinates[0].length;i++)
            {
               TheEdgeCoordinates[0][i] += DeltaRefX;
               TheEdgeCoordinates[1][i] += DeltaRefY;
            }
         }
      }
      catch (Exception e) { throw e; }
      
      EdgeCoordinatesChanged(EdgeIndex);
   }
   
   public STBounds GetEdgeBounds(int EdgeIndex) throws Exception
   {
      STBounds TheBounds=null;
      
      if(TheCoordinates != null)
      {
         if(EdgeBounds == null)
         {
            EdgeBounds = new STBounds[1000000];
         }  
         // A bound is computed only when none is cached. An edge with zero points, a null slot or
         // a null TheCoordinates gives null, which is not cached, so the check repeats on every
         // call.
         if(EdgeBounds[EdgeIndex] == null)
         {
            if(TheCoordinates[EdgeIndex] != null)
            {
               double[][]TheEdgeCoordinates= TheCoordinates[EdgeIndex];
               if(TheEdgeCoordinates[0].length > 0)
               {
                  try
                  {
                     //Add all of the coordinates to the edge bounds
                     double MinX=TheEdgeCoordinates[0][0];
                     double MaxX=TheEdgeCoordinates[0][0];
                     double MinY=TheEdgeCoordinates[1][0];
                     double MaxY=TheEdgeCoordinates[1][0];
                  
                     double X, Y;
                     for(int i=1;i<TheEdgeCoordinates[0].length;i++)
                     {
                        X = TheEdgeCoordinates[0][i]; 
                        Y = TheEdgeCoordinates[1][i];
                  
                        if(X < MinX) MinX = X;
                        if(X > MaxX) MaxX = X;
                  
                        if(Y < MinY) MinY = Y;
                        if(Y > MaxY) MaxY = Y;
                     }
                     // A Z range is added only when the edge's own array has more than two
                     // dimension arrays, whatever NumDimensions says.
                     if(TheEdgeCoordinates.length>2)
                     {                     
                        double Z, MinZ=TheEdgeCoordinates[2][0],MaxZ=TheEdgeCoordinates[2][0];
                        for(int i=1;i<TheEdgeCoordinates[0].length;i++)
                        {
                           Z = TheEdgeCoordinates[2][i];
                           if(Z < MinZ) MinZ = Z;
                           if(Z > MaxZ) MaxZ = Z;
                        }
                        // STBounds takes the left X, the top Y (MaxY), the width and a negative
                        // height MinY-MaxY. Example: Ys from 2 to 7 gives top 7 and height -5.
                        TheBounds = new STBounds(MinX,MaxY,MaxX-MinX,MinY-MaxY,MinZ,MaxZ); //set the new bounds                   
                     }
                     else
                     {
                        TheBounds = new STBounds(MinX,MaxY,MaxX-MinX,MinY-MaxY); //set the new bounds
                     }
                     // The cached result is reused until EdgeCoordinatesChanged, RemoveEdge or
                     // MoveEdgeEntry clears it.
                     EdgeBounds[EdgeIndex] = TheBounds;  
                  }
                  catch (Exception e) { throw e; }
               }
            }
         }
         TheBounds = EdgeBounds[EdgeIndex];
      }
      return TheBounds;
   }

   public int GetNumCoordinatesInEdge(int EdgeIndex)
   { 
      int NumCoordinates = 0;
      // The count is the length of the X array; TheCoordinates must be allocated.
      if(TheCoordinates[EdgeIndex] != null) 
         NumCoordinates = TheCoordinates[EdgeIndex][0].length;       
      return NumCoordinates;
   }

   public double[][] GetCoordinatesInEdge(int EdgeIndex) throws Exception
   { 
      double[][]Result=null;
      // Returns the stored arrays themselves. Writes through them do not clear the cached bound or
      // notify the parent.
      if(TheCoordinates != null)
         Result = TheCoordinates[EdgeIndex];
         
      return Result;
   }

   public final void TakeCoordinatesForEdge(int EdgeIndex, double[][]NewCoordinates, boolean SendChangedMessages) throws Exception
   {
      // The given array is stored by reference and becomes owned by this object. With
      // SendChangedMessages false, neither the cached bound for the slot nor the parent is
      // updated.
      if(TheCoordinates[EdgeIndex] == null)
         TheCoordinates[EdgeIndex] = new double[GetNumDimensions()][];
      
      //Check the input data is valid to put in the edge
      if(NewCoordinates == null)
         throw new Exception("Sorry, the NewCoordinates cannot be null");
 
      //Now, put the new coordinates into the edges array
      TheCoordinates[EdgeIndex] = NewCoordinates;
   
      if(SendChangedMessages)
         EdgeCoordinatesChanged(EdgeIndex);  
   }

   public double[][] GetCoordinatesInEdges(int[]EdgeIndexes) throws Exception
   { 
      double[][]Result=null;
      if(TheCoordinates != null)
      {
         // Exactly one index is accepted, and the live array for that edge is returned.
         if(EdgeIndexes.length != 1)
            throw new Exception("Sorry, this poly has mulitple edges which is not allowed for non-topological shapes");
         int EdgeIndex = EdgeIndexes[0];
         Result = TheCoordinates[EdgeIndex];
      }
      return Result;
   }

   protected void DeleteCoordinateInEdge(int EdgeIndex,int CoordinateIndex, boolean RemoveEmptyEdge) throws Exception
   {
      // Any selection in the regions is cleared before the coordinate arrays change.
      GetRegions().UnselectContents();      
      double[][]EdgeCoordinates = TheCoordinates[EdgeIndex];
         
      //Get new arrays for xs and ys and zs                    
      int NewNumCoordinates = EdgeCoordinates[0].length-1;
      int NumDimensions = GetNumDimensions();
         
      // Deleting the only point either removes the edge or keeps the slot as an empty
      // [NumDimensions][0] array, so the edge index stays in use.
      if(NewNumCoordinates == 0)
      {
         if (RemoveEmptyEdge)
            RemoveEdge(EdgeIndex);
         else
         {
            //Just make the edge empty     
            TheCoordinates[EdgeIndex] = new double[NumDimensions][0];
            EdgeCoordinatesChanged(EdgeIndex);
         }
      }
      else
      {      
         // A new array is built instead of editing in place, so arrays taken earlier from
         // GetCoordinatesInEdge keep the old points. The first n-1 values are copied, then the
         // values from the deleted index on are shifted down: [a,b,c,d] with index 1 becomes
         // [a,b,c], then [a,c,d]. The edge needs at least NumDimensions dimension arrays.
         double[][]NewCoordinates = new double[NumDimensions][NewNumCoordinates];
                  
         for(int DimensionIndex=0;DimensionIndex<NumDimensions;DimensionIndex++)
            for(int i=0;i<NewNumCoordinates;i++)               
               NewCoordinates[DimensionIndex][i] = EdgeCoordinates[DimensionIndex][i];
                  
         //Delete the existing coordinate
         for(int DimensionIndex=0;DimensionIndex<NumDimensions;DimensionIndex++)
            for(int i=CoordinateIndex;i<NewNumCoordinates;i++)
               NewCoordinates[DimensionIndex][i] = EdgeCoordinates[DimensionIndex][i+1];
         
         TheCoordinates[EdgeIndex] = NewCoordinates;
         EdgeCoordinatesChanged(EdgeIndex);
      }
   }

   //set coordinate index to -1 to add a new one at the end
   protected int InsertCoordinateInEdge(int EdgeIndex,int CoordinateIndex, double X, double Y, double Z) throws Exception
   {        
      // With no slots allocated, a new edge holding the single point is created through AddEdge.
      // In this branch the return value is the CoordinateIndex argument as passed.
      if(TheCoordinates == null)
      {
         double[][]NewCoordinates = null;
         if(GetNumDimensions() > 2)
            NewCoordinates = new double[][]{{X},{Y},{Z}};
         else
            NewCoordinates = new double[][]{{X},{Y}};
            
         EdgeIndex = AddEdge(NewCoordinates,true);
      }  
      else
      {       
         double[]Zs=null;
               
         //Initially get the current coordinates as null if the point does not exist yet
         double[]Xs=null, Ys=null;
         // The new length is 1 for an empty slot, or the old count plus one.
         int NewLength=1;
         try
         {
            if(TheCoordinates[EdgeIndex] != null)
            {
               Xs = TheCoordinates[EdgeIndex][0];
               NewLength = Xs.length+1;  
            }
         }
         catch (Exception e) { throw e; }
         
         //Get the new value to store the results in
         double[]NewXs = new double[NewLength];
         double[]NewYs = new double[NewLength];
         double[]NewZs=null;
         if(GetNumDimensions()>2)
            NewZs = new double[NewLength];
               
         // -1 selects the slot after the last point, which appends the point.
         if(CoordinateIndex == -1) CoordinateIndex = NewLength - 1; //Use the last place for the new coordinate
         //Bring in all of the existing coordinates if there are any at present 
         if(TheCoordinates[EdgeIndex] != null)
         {
            Xs = TheCoordinates[EdgeIndex][0];
            Ys = TheCoordinates[EdgeIndex][1];
            if(GetNumDimensions()>2)
               Zs = TheCoordinates[EdgeIndex][2];
            // Points before the insert index keep their place, and the second loop moves the rest
            // up one, working from the top down. Example: [a,b,c] with an insert at 1 copies a,
            // then sets NewXs[3]=c and NewXs[2]=b, leaving index 1 for the new point: [a,X,b,c].
            for(int i=0;i<CoordinateIndex;i++) 
            { 
               NewXs[i] = Xs[i]; 
               NewYs[i] = Ys[i]; 
               if(Zs != null) NewZs[i] = Zs[i]; 
            }
            for(int i=NewLength-1;i>CoordinateIndex;i--) 
            { 
               NewXs[i] = Xs[i-1]; 
               NewYs[i] = Ys[i-1]; 
               if(Zs != null) NewZs[i] = Zs[i-1]; 
            }
         }

         //Insert the new coordinates at the requested point
         NewXs[CoordinateIndex] = X;
         NewYs[CoordinateIndex] = Y;
         if(Zs != null) NewZs[CoordinateIndex] = Z;

         // X, Y and any Z arrays are replaced with new ones rather than edited in place.
         if(TheCoordinates[EdgeIndex] == null)
         {
            TheCoordinates[EdgeIndex] = new double[GetNumDimensions()][];
         }
         TheCoordinates[EdgeIndex][0] = NewXs;
         TheCoordinates[EdgeIndex][1] = NewYs;
         if(GetNumDimensions()>2)
            TheCoordinates[EdgeIndex][2] = NewZs;                
      }
      // The change notice always refers to the edge actually written, including one just created
      // by AddEdge.
      EdgeCoordinatesChanged(EdgeIndex);
   
      return CoordinateIndex;
   }

   public void SetCoordinateInEdge(int EdgeIndex, int CoordinateIndex, double X, double Y, double Z) throws Exception
   {
      if(CoordinateIndex < 0)
         throw new Exception("Sorry, the coordinate index must be positive");
            
      // Writes in place, so the point must already exist. Z is written only when the regions have
      // more than two dimensions.
      TheCoordinates[EdgeIndex][0][CoordinateIndex] = X;
      TheCoordinates[EdgeIndex][1][CoordinateIndex] = Y;
      if(GetNumDimensions() > 2)
         TheCoordinates[EdgeIndex][2][CoordinateIndex] = Z;   
      EdgeCoordinatesChanged(EdgeIndex);      
   }

   protected void MoveCoordinateInEdge(int EdgeIndex, int CoordinateIndex, double DeltaRefX, double DeltaRefY) throws Exception
   {
      // Moves X and Y in place and leaves Z unchanged.
      double[][]TheEdge= TheCoordinates[EdgeIndex];
      TheEdge[0][CoordinateIndex] += DeltaRefX;
      TheEdge[1][CoordinateIndex] += DeltaRefY;
      
      EdgeCoordinatesChanged(EdgeIndex);
   }
   
   protected void MoveSegementInEdge(int EdgeIndex, int SegmentIndex, double DeltaRefX, double DeltaRefY) throws Exception
   {
      MoveCoordinateInEdge(EdgeIndex, SegmentIndex, DeltaRefX, DeltaRefY);
      int NextCoordinate = SegmentIndex+1;
      // Moves both ends of the segment. The last segment index wraps to point 0, which matches the
      // closing segment that InMiddleEdge reports as n-1: with 4 points, segment 3 moves points 3
      // and 0. Each move sends its own change notice.
      if(NextCoordinate >= TheCoordinates[EdgeIndex][0].length) NextCoordinate=0;
      MoveCoordinateInEdge(EdgeIndex, NextCoordinate, DeltaRefX, DeltaRefY);
   }

   public int GetNumCoordinates() throws Exception
   {
      int NumCoordinates=0;      
      if(TheCoordinates != null)
      {      
         int NumEdges=TheCoordinates.length;            
         for(int EdgeIndex=0;EdgeIndex<NumEdges;EdgeIndex++) 
         {
            // Counts points over non-null slots in the same order and quantity that
            // GetAllCoordinates writes, so the total can size its output arrays.
            if(TheCoordinates[EdgeIndex] != null) 
            {
               //Get the number of coordinates 
               NumCoordinates += TheCoordinates[EdgeIndex][0].length;               	
            }      
         }   
      }           
   	return NumCoordinates;
   }
   
   public int GetAllCoordinates(double[][]OutputCoordinates, int Index) throws Exception
   {
      if(TheCoordinates != null)
      {      
         //Get the coordinates stream
         double[]OutputXs=OutputCoordinates[0];
         double[]OutputYs=OutputCoordinates[1];
         // Z values are copied only when the edge has a third array. An output with no third array
         // then cannot receive them, so edges that carry Z need a three-array output.
         double[]OutputZs=null;
         if(OutputCoordinates.length > 2)
            OutputZs=OutputCoordinates[2];
      
         int NumEdges=TheCoordinates.length;            
         for(int EdgeIndex=0;EdgeIndex<NumEdges;EdgeIndex++) 
         {
            if(TheCoordinates[EdgeIndex] != null) 
            {
               //Get each of the edge coordinates in turn       
               double[]Xs=TheCoordinates[EdgeIndex][0];
               double[]Ys=TheCoordinates[EdgeIndex][1];
               double[]Zs=null;
               if(TheCoordinates[EdgeIndex].length > 2)
                  Zs=TheCoordinates[EdgeIndex][2];

               
               // Index continues from the caller's value and is returned past the last point
               // written, so several objects can be packed one after another into the same arrays.
               if(Xs != null)
               {
                  int CoordinateIndex=0;
                  while(CoordinateIndex < Xs.length)
                  {    
                     try
                     {     
                        //Copy the values into the stream
                        OutputXs[Index] = Xs[CoordinateIndex];
                        OutputYs[Index] = Ys[CoordinateIndex];
                        if(Zs != null)
                           OutputZs[Index] = Zs[CoordinateIndex];
                  
                     //Increment the pointers
                        Index++;
                        CoordinateIndex++;
                     }
                     catch (Exception e) { throw e; }
                  }
               }      
            }      
         }     
      }
   	return Index;
   }

   public int CopyAllCoordinates(double[][]InputCoordinates, int Index) throws Exception
   {
      if(TheCoordinates != null)
      {
         //Get the coordinates stream
         double[]InputXs=InputCoordinates[0];
         double[]InputYs=InputCoordinates[1];
         double[]InputZs=null;
         if(InputCoordinates.length > 2)
            InputZs=InputCoordinates[2];
      
         // Reads back in the same slot and point order as GetAllCoordinates, writing into the
         // existing arrays. Input laid out by GetAllCoordinates over the same edges is consumed
         // exactly, and the edge lengths do not change.
         int NumEdges=TheCoordinates.length;             
         for(int EdgeIndex=0;EdgeIndex<NumEdges;EdgeIndex++) 
         {
            if(TheCoordinates[EdgeIndex] != null) 
            {
               //Get each of the edge coordinates in turn       
               double[]Xs=TheCoordinates[EdgeIndex][0];
               double[]Ys=TheCoordinates[EdgeIndex][1];
               double[]Zs=null;
               if(GetNumDimensions() > 2)
                  Zs=TheCoordinates[EdgeIndex][2];
               
               if(Xs != null)
               {
                  for(int CoordinateIndex=0;CoordinateIndex<Xs.length;CoordinateIndex++)
                  {    
                     //Copy the values from the stream
                     Xs[CoordinateIndex] = InputXs[Index];
                     Ys[CoordinateIndex] = InputYs[Index];
                     if(Zs != null)
                        Zs[CoordinateIndex] = InputZs[Index];
                  
                     //Increment the pointers
                     Index++;
                  }
               }      
            }         
            // The notice is sent for every slot, null ones included, and the overall bounds are
            // then marked dirty once.
            EdgeCoordinatesChanged(EdgeIndex);
         }
         SetBoundsDirty();
      }
   	return Index;
   }
   
   protected final void CompressEdges()
   {
      // Fills holes with edges taken from the end, so the order of the moved edges is not kept.
      // Example: [A,null,B,null,C] becomes [A,C,B,null,null]: C moves into slot 1, then at slot 3
      // the end pointer drops to 3 and the loop ends. TheCoordinates must be allocated.
      int LastEdgeIndex = TheCoordinates.length-1;
      for(int i=0;i<LastEdgeIndex&&LastEdgeIndex!=-1;i++)
      {
         if(TheCoordinates[i] == null)
         {
            //Find another edge we can take up, checking backwards for a an available entry
            //from the end
            while(LastEdgeIndex>i&&TheCoordinates[LastEdgeIndex] == null) LastEdgeIndex--;
            
            // Each move goes through MoveEdgeEntry so the regions learn about the new index.
            if(LastEdgeIndex != -1 && LastEdgeIndex > i)
               MoveEdgeEntry(LastEdgeIndex, i);
         }
      }
   } 
   
   protected void MoveEdgeEntry(int CurrentEdgeIndex,int NewEdgeIndex)
   {
      //Set the edge coordinates for the specified index and set the old position to null and remove the 
      //bounds. It is up to the calling function to set the bounds or inform the user that bounds can 
      //if it is necessary to.
   
      TheCoordinates[NewEdgeIndex] = TheCoordinates[CurrentEdgeIndex];
      TheCoordinates[CurrentEdgeIndex] = null;
   
      if(EdgeBounds != null)
      {
         EdgeBounds[NewEdgeIndex] = null; 
         EdgeBounds[CurrentEdgeIndex] = null;
      }
   
      // The regions are told of the move after both slots are updated. No EdgeCoordinatesChanged
      // notice is sent here.
      STRegions TheRegions = GetRegions();
      TheRegions.ChangedEdgeIndex(CurrentEdgeIndex, NewEdgeIndex); 
   }

   /**
    * Returns the live backing array, null slots included.
    */
   protected final double[][][]GetTheEdgesArray() { return TheCoordinates; }

   protected final void PaintEdgeIndex(STView TheView, int EdgeIndex) throws Exception   
   {
      STBounds TheBounds=GetBounds();
      // The visibility test uses the bounds of the whole object, not of this edge.
      if(TheView.IsVisible(TheBounds))
      {        
         double[][]EdgeCoordinates=GetCoordinatesInEdge(EdgeIndex);
         if(EdgeCoordinates != null)
         {
            int NumPoints = EdgeCoordinates[0].length;
            if(NumPoints > 0)
            {
               double X1=EdgeCoordinates[0][0];
               double Y1=EdgeCoordinates[1][0];
               double X2=EdgeCoordinates[0][0];
               double Y2=EdgeCoordinates[1][0];
                              
               if(NumPoints > 1)
               {
                  for (int i = 0; i < NumPoints-1; i++) 
                  {
                     X1 = EdgeCoordinates[0][i];
                     Y1 = EdgeCoordinates[1][i];
                 
                     X2 = EdgeCoordinates[0][i+1];
                     Y2 = EdgeCoordinates[1][i+1];
               
                     // Labels each segment at its midpoint with "E" and the edge index. The
                     // closing segment of a closed shape gets no label.
                     double XPos = (X1 + X2) / 2.0;
                     double YPos = (Y1 + Y2) / 2.0;
                     
                     int x = STBase.Round(TheView.GetPixelXFromRefX(XPos)); 
               	   int y = STBase.Round(TheView.GetPixelYFromRefY(YPos));  

                     PaintIndex(TheView, x, y, "E"+Integer.toString(EdgeIndex));
                  }
               }
               else
               {
                  // With a single point, both ends are that point, so the label sits on it.
                  double XPos = (X1 + X2) / 2.0;
                  double YPos = (Y1 + Y2) / 2.0;
                     
                  int x = STBase.Round(TheView.GetPixelXFromRefX(XPos)); 
            	   int y = STBase.Round(TheView.GetPixelYFromRefY(YPos));
                     
                  PaintIndex(TheView, x, y, "E"+Integer.toString(EdgeIndex)); 
               } 
            }   
         }
      }
   }

   protected void PaintEdgeIndexes(STView TheView) throws Exception  
   {     
      STBounds TheBounds = GetBounds();
      if(TheView.IsVisible(TheBounds))
      {
         if(TheCoordinates != null)
         {           
            // Swaps in a 10-pixel font that does not scale with the view, and puts the previous
            // style back once the labels are drawn.
            STStyle OldStyle=TheView.GetStyle();   
            
            STStyle NewStyle = new STStyle();            
            NewStyle.SetFontSize(10.0);
            NewStyle.SetFontSizeInRefUnits(false);  
   
            TheView.SetStyle(NewStyle);            
            for(int EdgeIndex=0;EdgeIndex<TheCoordinates.length;EdgeIndex++)            
               PaintEdgeIndex(TheView, EdgeIndex);

            TheView.SetStyle(OldStyle);
         }
      }
   }

   protected final void PaintCoordinateIndexes(STView TheView) throws Exception  
   {     
      STBounds TheBounds = GetBounds();
      if(TheView.IsVisible(TheBounds))
      {
         if(TheCoordinates != null)
         {           
            STStyle OldStyle=TheView.GetStyle();   
            
            STStyle NewStyle = new STStyle();
            NewStyle.SetFontSize(10.0);
            NewStyle.SetFontSizeInRefUnits(false);  
   
            TheView.SetStyle(NewStyle);
            for(int EdgeIndex=0;EdgeIndex<TheCoordinates.length;EdgeIndex++)
            {     
               double[][]EdgeCoordinates = TheCoordinates[EdgeIndex];
               if(EdgeCoordinates != null)
               {
                  int NumPoints = EdgeCoordinates[0].length;
                  for (int CoordinateIndex = 0; CoordinateIndex < NumPoints; CoordinateIndex++) 
                  {
                     double X1 = EdgeCoordinates[0][CoordinateIndex];
                     double Y1 = EdgeCoordinates[1][CoordinateIndex];
              
                     int x = STBase.Round(TheView.GetPixelXFromRefX(X1)); 
                     int y = STBase.Round(TheView.GetPixelYFromRefY(Y1));            
              
                     // Each point is labelled with "C" and its index within its own edge, so
                     // indexes restart at 0 for every edge.
                     String TheMessage = "C"+Integer.toString(CoordinateIndex);
                  	
                     y -= 10; //Make the coordinate message above the coordinate we are issuing
                  	
                     PaintIndex(TheView, x, y, TheMessage);               
                  }
               }   
            }
            TheView.SetStyle(OldStyle);
         } 
      }
   }

   protected void PaintEdgeHandles(STView TheView, int EdgeIndex, boolean Topological) throws Exception
   {  
      STBounds TheBounds = GetBounds();
      if(TheView.IsVisible(TheBounds))
      {
         STStyle OldStyle = TheView.GetStyle();
         TheView.SetStyle(new STStyle(Color.BLACK, Color.WHITE));
         
         // Handles are 8 pixels across, converted to reference units so they stay the same screen
         // size at any zoom.
         double MarkRefSize = TheView.GetRefWidthFromPixelWidth(8.0);
         double LastX=0, LastY=0;
            
         double[][]EdgeCoordinates = GetCoordinatesInEdge(EdgeIndex);
         if(EdgeCoordinates != null)
         {
            double []Xs=EdgeCoordinates[0];
            double []Ys=EdgeCoordinates[1];
            double []Zs=null;
            if(EdgeCoordinates.length>2)
               Zs=EdgeCoordinates[2];
            try
            {         
               if(Xs != null)
                  if(Xs.length > 0)
                  {
                     //Now draw the actual handles for adjustment and moving
                     double X, Y, Z; 
            
                     boolean LastInitialized = false;
                     for (int CoordinateIndex = 0; CoordinateIndex < Xs.length; CoordinateIndex++)
                     {
                        X = Xs[CoordinateIndex];
                        Y = Ys[CoordinateIndex];
                     
                        if(Zs != null)
                           Z = Zs[CoordinateIndex];
                        else
                           Z = 0.0;
                     
                        //Check that this symbol is not completely on top of the previous
                        boolean DrawHandle = true;
                        // The first point is always drawn. A later circle is skipped when it lies
                        // within one handle size of the last drawn handle in both X and Y. The
                        // last position only moves when a handle is drawn, so a run of close
                        // points is compared against the last drawn one.
                        if(LastInitialized == false)
                        {
                           LastX = X;
                           LastY = Y;
                           LastInitialized = true;
                        }
                        else if(Math.abs(LastX-X) < MarkRefSize)
                           if(Math.abs(LastY-Y) < MarkRefSize)
                              DrawHandle = false;
     
                        STPolyUtil.MARK_TYPE MarkType=STPolyUtil.MARK_TYPE.CIRCLE;
                  	   
                        if(CoordinateIndex == 0 && !Topological)
                        {
                           MarkType = STPolyUtil.MARK_TYPE.SQUARE; //Different symbol for the first point of a non-topological edge
                        }
                        if(CoordinateIndex == Xs.length-1 && !Topological)
                  	   {
                  	   	if(!GetRegions().GetClosed())
                  	   	{
                  	   		MarkType = STPolyUtil.MARK_TYPE.SQUARE; //Last point of an open, non-topological edge is also shown differently
                  	   	}                     	 	
                  	   }
                     
                        // Square end markers are always drawn, even when they overlap the previous
                        // handle.
                        if(MarkType == STPolyUtil.MARK_TYPE.SQUARE)
                        {
                           TheView.PaintRefMark(STPolyUtil.MARK_TYPE.SQUARE, MarkRefSize, X, Y, Z);
                           LastX = X;
                           LastY = Y;
                        }
                        else
                        {
                           if(DrawHandle)
                           {
                              TheView.PaintRefMark(STPolyUtil.MARK_TYPE.CIRCLE, MarkRefSize, X, Y, Z);   
                              LastX = X;
                              LastY = Y;
                           }
                        }
                     }
                  }
            }   
            catch (Exception e) { throw e; }  
         }
         TheView.SetStyle(OldStyle);
      }
   } 

   /**
    * Determine if a position is 'in' that edge...
    */
   protected STEdgeSelection InEdgeSelection(double RefX, double RefY, double Tolerance, boolean Topological) throws Exception
   {
      //Go through each of the edges in turn and determine if there is something in the middle overlap
      STEdgeSelection Result=null;
      if(TheCoordinates != null)
      {
         // Every edge is tested and each hit overwrites the last one, so the highest-index edge
         // that matches wins. Within an edge, a vertex hit takes precedence over a segment hit.
         for(int EdgeIndex=0;EdgeIndex<TheCoordinates.length;EdgeIndex++)   
            if(TheCoordinates[EdgeIndex] != null)
            {
               int[]EdgeSelection = InMiddleEdge(EdgeIndex, RefX, RefY, Tolerance, Topological);
               if(EdgeSelection != null)
               {
                  if(EdgeSelection[0] != -1)
                  {  
                     Result = STEdgeSelection.SelectCoordinate(EdgeIndex, EdgeSelection[0]);
                  }
                  else
                  {
                     Result = STEdgeSelection.SelectSegment(EdgeIndex,  EdgeSelection[1]);
                  }
               }
            }
      }
      return Result;
   }
   
   protected void ShowLineSegementPopupMenu(STView TheView,int X, int Y, int EdgeIndex, int SegmentIndex) throws Exception 
   {      
      JPopupMenu ThePopupMenu  = new JPopupMenu();
   
      //Remember the reference x and y for a subsequent insert
      double MyRefX = TheView.GetRefXFromPixelX(X);
      // The click is converted to reference units when the menu opens, so the inserted point uses
      // the clicked position even if the view changes before the item is chosen.
      double MyRefY = TheView.GetRefYFromPixelY(Y);
   //Add the items 
      STSystemUtil.AddMenuItem(ThePopupMenu, "", "Insert Coordinate", new MyLineSegmentPopupMenuListener(EdgeIndex, SegmentIndex, MyRefX, MyRefY) );
      TheView.ShowPopupMenu(ThePopupMenu, X, Y);
   }

   private class MyLineSegmentPopupMenuListener extends STActionListener
   {
      private int EdgeIndex, SegmentIndex;
      private double MyRefX=0.0, MyRefY=0.0;
      public MyLineSegmentPopupMenuListener(int NewEdgeIndex, int NewSegmentIndex, double NewRefX, double NewRefY)                  
      { 
         EdgeIndex = NewEdgeIndex;
         SegmentIndex = NewSegmentIndex; 
         MyRefX = NewRefX;
         MyRefY = NewRefY;
      }   
      @Override
      public void ActionPerformed(ActionEvent evt) throws Exception
      {
         //Add the new coordinate
      	int CoordinateIndex = SegmentIndex + 1;
         // Inserting at SegmentIndex+1 places the point between the segment's two ends. For the
         // closing segment n-1, this is index n, an append that falls between the last and the
         // first point. Z is always 0.0.
         InsertCoordinateInEdge(EdgeIndex,CoordinateIndex, MyRefX, MyRefY, 0.0);
         RepaintViews();
      }
   }
   
   private class CoordinateSettingsPanel extends STControlPanel
   {
      private STTextFieldControl RefXControl=null, RefYControl=null, RefZControl=null;
      public int EdgeIndex=0;
      public int CoordinateIndex=0;

      @Override
      public void SetSettingsToUI() throws Exception
      {
         // EdgeIndex and CoordinateIndex must be set before the panel fills its fields;
         // Settings_MenuActionListener sets them before showing the dialog.
         double[][]Coordinates = GetCoordinatesInEdge(EdgeIndex);            
         RefXControl=AddTextFieldControl("X:", Coordinates[0][CoordinateIndex]);
         RefYControl=AddTextFieldControl("Y:", Coordinates[1][CoordinateIndex]);
         if(Coordinates.length > 2)
            RefZControl=AddTextFieldControl("Z:", Coordinates[2][CoordinateIndex]);
               
         UpdateBounds();
      }

      @Override
      public void GetSettingsFromUI() throws Exception
      {
         double RefX = RefXControl.GetDouble();
         double RefY = RefYControl.GetDouble();
         double RefZ = 0.0;
         // A Z field exists only when the edge has a third array; otherwise 0.0 is passed, and
         // SetCoordinateInEdge writes Z only when the regions have more than two dimensions.
         if(RefZControl != null)
            RefZ = RefZControl.GetDouble();    
            SetCoordinateInEdge(EdgeIndex, CoordinateIndex, RefX, RefY, RefZ);
      }
   }

   private class MyCoordinatePopupMenuListener extends STActionListener
   {
      private int EdgeIndex,CoordinateIndex;    
      public MyCoordinatePopupMenuListener(int NewEdgeIndex,int NewCoordinateIndex)    
      { 
         EdgeIndex=NewEdgeIndex; 
         CoordinateIndex=NewCoordinateIndex; 
      }   
      
      @Override
      public void ActionPerformed(ActionEvent evt) throws Exception 
      { 
         // Passing true removes the whole edge when the deleted point was its last one.
         DeleteCoordinateInEdge(EdgeIndex, CoordinateIndex, true); 
      }
   }

   private class Settings_MenuActionListener extends STActionListener
   {
      private int EdgeIndex,CoordinateIndex;
      
      public Settings_MenuActionListener(int NewEdgeIndex,int NewCoordinateIndex) 
      { 
         EdgeIndex=NewEdgeIndex; 
         CoordinateIndex=NewCoordinateIndex; 
      }   
      
      @Override
      public void ActionPerformed(ActionEvent evt) throws Exception 
      {    
         // Builds a one-tab dialog for the chosen point, and repaints once setVisible returns.
         STSettingsDialog TheDialog=new STSettingsDialog(null, false, null, null, false);
         CoordinateSettingsPanel ThePanel=new CoordinateSettingsPanel();
         ThePanel.EdgeIndex=EdgeIndex;
         ThePanel.CoordinateIndex=CoordinateIndex;
         TheDialog.setTitle("Point Settings");
         TheDialog.AddTabPanel("Coordinate Settings", ThePanel, true);
         TheDialog.setVisible(true); 
         RepaintViews();   
      }
   }

   protected void ShowCoordinatePopupMenu(STView TheView,int X, int Y, int EdgeIndex, int CoordinateIndex) throws Exception 
   {     
      JPopupMenu ThePopupMenu  = new JPopupMenu(); 
   
   //Add the items 
      STSystemUtil.AddMenuItem(ThePopupMenu, "", "Settings", new Settings_MenuActionListener(EdgeIndex, CoordinateIndex)); 
      // Deleting goes through DeleteCoordinateInEdge, which clears the selection and may remove
      // the edge.
      STSystemUtil.AddMenuItem(ThePopupMenu, "", "Delete Coordinate", new MyCoordinatePopupMenuListener(EdgeIndex, CoordinateIndex) ); 
      TheView.ShowPopupMenu(ThePopupMenu, X, Y);
   }
   
   public static void PaintIndex(STView TheView, int PixelX, int PixelY, String Message) throws Exception
   {     
      //Draw a white rectangle
      Graphics2D TheGraphics = TheView.GetGraphics();
      
      TheGraphics.setColor(Color.WHITE);
      // Draws a 31 by 11 pixel box from 10 pixels left and 5 pixels above the given point, filled
      // white and outlined black, straight onto the view's Graphics2D.
      TheGraphics.fillRect(PixelX-10, PixelY-5, 31, 11);
      
      TheGraphics.setColor(Color.BLACK);
      TheGraphics.drawRect(PixelX-10, PixelY-5, 31, 11);
      
      // The text starts 1 pixel inside the box's left edge, with its baseline 4 pixels below the
      // given point.
      TheView.PaintText(Message, PixelX-9, PixelY+4);
   }   
}
