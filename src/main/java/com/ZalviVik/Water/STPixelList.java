/*
 * Holds a set of pixels, each with a value, in fixed slots, so the lowest-valued pixel can be
 * found and removed and a pixel's slot looked up by its coordinates. Slots live in parallel arrays
 * where an Xs entry of -1 marks a free slot, and NodeIndexes maps each pixel to its slot or to -1;
 * AddNode and DeleteNode keep the two in step. Finding a free slot and finding the minimum are
 * both linear scans over the slots.
 */
package com.ZalviVik.Water;

public class STPixelList
        {
        /**
         * Capacity is fixed at one million slots, all allocated when the list is built, whatever
         * the grid size.
         */
        private static int MAX_NUM_ENTRIES=1000000;

        private double[] Values;
        private int[] Xs;
        private int[] Ys;

        private int[][] NodeIndexes;
        
        private void Init(int WidthInPixels,int HeightInPixels)
                {
                if(Values==null)
                        {
                        Values=new double[MAX_NUM_ENTRIES];
                        Xs=new int[MAX_NUM_ENTRIES];
                        Ys=new int[MAX_NUM_ENTRIES];
                        for(int i=0;i<MAX_NUM_ENTRIES;i++) { Xs[i]=-1; Ys[i]=-1; }
                        
                        NodeIndexes=new int[HeightInPixels][];
                        for(int y=0;y<HeightInPixels;y++)
                        {
                        NodeIndexes[y]=new int[WidthInPixels];
                        for(int x=0;x<WidthInPixels;x++)
                                NodeIndexes[y][x]=-1;
                        }
                        }
                }

        private int GetNextIndex()
                {
                int Index=-1;
                // Returns the lowest free slot, so freed slots are reused: with slots 0 and 1 in
                // use, deleting slot 0 makes the next AddNode take slot 0 again. Returns -1 when
                // every slot is used.
                for(int i=0;i<Xs.length && Index==-1;i++)
                        if(Xs[i]==-1)
                                Index=i;
                return Index;
                }

        public STPixelList(int WidthInPixels,int HeightInPixels)
                {
                Init(WidthInPixels,HeightInPixels);
                }

        public int AddNode(double Value,int X,int Y)
                {
                int Index=GetNextIndex();

                Xs[Index]=X;
                Ys[Index]=Y;
                Values[Index]=Value;

                // Adding a pixel already present takes a new slot and points the grid at it,
                // leaving the earlier slot occupied.
                NodeIndexes[Y][X]=Index;

                return Index;
                }

        public int FindMinNodeIndex()
                {
                int Index=-1;
                double Min=0;

                for(int i=0;i<MAX_NUM_ENTRIES;i++)
                        {
                        // Ties keep the lower slot and an empty list gives -1; e.g. 5.0 in slot 0
                        // and 2.0 in slot 1 give 1.
                        if(Xs[i]!=-1) if(Index==-1 || Values[i]<Min)
                                {
                                Min=Values[i];
                                Index=i;
                                }
                        }

                return Index;
                }

        public int GetNodeIndexFromXY(int x,int y)
                {
                return NodeIndexes[y][x];
                }

        public void DeleteNode(int Index) throws Exception
                {
                int X=Xs[Index];
                int Y=Ys[Index];
                // Clears the grid entry and marks the slot free, so the pixel lookup and
                // GetNextIndex both see it as gone.
                NodeIndexes[Y][X]=-1;

                Xs[Index]=-1;
                Ys[Index]=-1;
                Values[Index]=0;
                }

        public int GetXFromIndex(int Index)
                {
                return Xs[Index];
                }

        public int GetYFromIndex(int Index)
                {
                return Ys[Index];
                }

        public double GetValueFromIndex(int Index)
                {
                return Values[Index];
                }
        }
