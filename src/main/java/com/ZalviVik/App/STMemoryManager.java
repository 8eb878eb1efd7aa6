package com.ZalviVik.App;

import java.util.LinkedList;

/**
 *  STMemoryManager contains a list of STMemoryHog's and has the ability to have them 
 * release memory in the order in which they were put on the list.
 */
public class STMemoryManager {
    /**
     * Created lazily, so a manager that never registers a hog allocates nothing.
     */
    private LinkedList<STMemoryHog> TheList = null;
    
    private void Initialize(){
        if(TheList == null){
            TheList = new LinkedList<STMemoryHog>();
        }
    }
    
    public void Add(STMemoryHog TheHog){
        Initialize();
        // Appended last; hogs are asked to free memory oldest first.
        TheList.addLast(TheHog);
    }
    
    public void Remove(STMemoryHog TheHog){
        Initialize();
        TheList.remove(TheHog);
    }
    
    /**
     * Causes the next object in the list to release memory.
     */
    public void FreeMemory(){
        Initialize();
        // Each call frees one hog and drops it from the list; it must be added again to be asked a
        // second time. An empty list does nothing.
        STMemoryHog TheHog = TheList.pollFirst();
        if(TheHog != null){
            TheHog.FreeMemory();
        }
    }
}
