/*
 * A growable list of T backed by an Object array whose live count, NumEntries, is kept apart from
 * its capacity. AddEntry and InsertEntry allocate InitialNumEntries slots on first use and double
 * capacity through SetMax when the array is full. SetNumEntries lets callers set the count
 * directly, and indexed reads and writes go through CheckindexExists.
 */
package com.ZalviVik.Utility;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;

// A flexible to avoid constantly having to double an array size explictly, or clearing.
// It either uses the C++ approach by changing max and num, or watch how much you add
public class STArray<T> extends STBase {

    private int NumEntries = 0;
    private Object[] TheArray = null;
    private int InitialNumEntries = 4; 
    
    /**
     * Bounds are checked against allocated capacity, not NumEntries, so a slot beyond the count
     * but inside the capacity passes.
     */
    private void CheckindexExists(int Index) throws Exception{
        if(TheArray == null){
            throw new Exception("Sorry, the array is empty");
        }
        else if(Index < 0){
            throw new Exception("Sorry, array indexes must be positive values");
        }
        else if(Index >= TheArray.length){
            throw new Exception("Sorry, array index is beyond the last array entry");
        }
    }
    
    public void WriteProperties(STJSONWriter TheWriter) throws Exception{
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STArray<T>");
        TheWriter.Write("NumEntries",NumEntries);
        TheWriter.Write("InitialNumEntries",InitialNumEntries);
        TheWriter.CloseObject();
        throw new Exception("Not finished");
    }

    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception{
        super.ReadProperties(ParentNode);
        STJSONReaderNode MyNode = ParentNode.GetChildNode("STItemGraphXY");
        if(MyNode != null){
            NumEntries = MyNode.Get("NumEntries", NumEntries);
            InitialNumEntries = MyNode.Get("InitialNumEntries", InitialNumEntries);
        }
    }
    
    public void GetProperties(STProperties TheSettings) throws Exception{
    }
    
    public void SetProperties(STProperties TheSettings) throws Exception{
    }
    
    /**
     * Zero discards storage and count; a nonzero value below current capacity changes nothing.
     * When growing, only the first NumEntries slots are copied.
     */
    public void SetMax(int NewMaxNum){
        if(NewMaxNum == 0){
            TheArray = null;
            NumEntries = 0;
        }
        else if(TheArray == null){
            TheArray = new Object[NewMaxNum];
        }
        else if(TheArray.length < NewMaxNum){
            Object[] NewArray = new Object[NewMaxNum];
            for(int i=0; i<NumEntries; i++){
                NewArray[i] = TheArray[i];
            }
            TheArray = NewArray;
        }
    }

    /**
     * Growing past capacity allocates exactly New slots. Shrinking only lowers the count and
     * leaves old references in place.
     */
    public void SetNumEntries(int New) throws Exception{
        if(New != NumEntries){
            if((TheArray == null) || (New > TheArray.length)){
                SetMax(New);
            }
            NumEntries = New;
        }
    }

    public int GetNumEntries(){
        return NumEntries;
    }
    
    public void SetEntry(int Index, T TheEntry) throws Exception{
        CheckindexExists(Index);
        TheArray[Index] = TheEntry;
    }

    public T GetEntry(int Index) throws Exception{
        CheckindexExists(Index);
        return (T)TheArray[Index];
    }
    
    // Inserts before the entry, where -1 is the end
    public int InsertEntry(int Index, T Entry) throws Exception{
        if(TheArray == null){
            TheArray = new Object[InitialNumEntries];
            TheArray[0] = Entry;
            NumEntries = 1;
            Index = 0;
        }
        else{
            if(Index == -1){
                Index = NumEntries;
            }
            // Growing first guarantees the last slot is free before the shift.
            if(TheArray.length == NumEntries){
                SetMax(TheArray.length*2);
            }
            // Moves slots up one, from the end of capacity down to Index. Example: count 4 in
            // capacity 4, insert at 1: capacity becomes 8, slots 7..2 take 6..1, Entry lands in 1,
            // and the count becomes 5.
            for(int i=TheArray.length-1; i>Index; i--){
                TheArray[i] = TheArray[i-1];
            }
            TheArray[Index] = Entry;
            NumEntries++;
        }
        return Index;
    }

    public void DeleteEntry(int Index) throws Exception{
        CheckindexExists(Index);
        // This extra check is needed because CheckindexExists accepts any slot within capacity.
        if(Index >= NumEntries){
            throw new Exception("Sorry, array index is beyond the last array entry");
        }
        for(int i=Index; i<NumEntries-1; i++){
            TheArray[i] = TheArray[i+1];
        }
        NumEntries--;
    }
    
    /**
     * Returns the new entry's index. Example: with InitialNumEntries 4, the fifth add doubles
     * capacity to 8 and returns 4.
     */
    public int AddEntry(T Entry){
        if(TheArray == null){
            TheArray = new Object[InitialNumEntries];
            TheArray[0] = Entry;
            NumEntries = 1;
        }
        else{
            if(TheArray.length == NumEntries){
                SetMax(TheArray.length*2);
            }
            TheArray[NumEntries] = Entry;
            NumEntries++;
        }
        return NumEntries-1;
    }
}
