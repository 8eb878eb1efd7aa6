package com.ZalviVik.App;

import com.ZalviVik.Base.STReport;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * STKeyListener is a class implements the KeyListener interface.  
 * It provides additional error reporting.
 */
public class STKeyListener implements KeyListener {
    
    /**
     * Called when a key is released.  Just calls KeyReleased, but provides additional error reporting.
     * @param e The event telling us what key was released.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        try{
            KeyReleased(e);
        }catch(Exception ThException){
            STReport.Error(ThException);
        }
    }
    
    /**
     * Called when a key is pressed.  Just calls KeyPressed, but provides additional error reporting.
     * @param e The event telling us what key was pressed.
     */
    @Override
    public void keyPressed(KeyEvent e) {
        try{
            KeyPressed(e);
        } catch (Exception ThException) {
            STReport.Error(ThException);
        }
    }

    /**
     * Called when a key is typed.  Just calls KeyTyped, but provides additional error reporting.
     * @param e The event telling us what key was typed.
     */
    @Override
    public void keyTyped(KeyEvent e) {
        try{
            KeyTyped(e);
        } catch (Exception ThException) {
            STReport.Error(ThException);
        }
    }
    /**
     * Empty by default; subclasses override only the keys events they need.
     */
    public void KeyReleased(KeyEvent evt) throws Exception {
        
    }
    public void KeyPressed(KeyEvent evt) throws Exception {
        
    }
   
    public void KeyTyped(KeyEvent evt) throws Exception {
        
    }
    
}
