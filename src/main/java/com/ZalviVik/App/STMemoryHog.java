package com.ZalviVik.App;

/**
 * This interface is for objects that use up large amounts of memory and can free
 * up that memory if asked to do so.  When this occurs, they are likely to have 
 * to reload that data later, which could hurt performance, but needed to ensure
 * the application doesn't crash due to low memory.
 */
public interface STMemoryHog {

    /**
     * May be called at any time memory runs short; the object must be able to reload what it
     * frees.
     */
    public void FreeMemory();
}
