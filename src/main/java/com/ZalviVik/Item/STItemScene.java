package com.ZalviVik.Item;

import com.ZalviVik.Scene.STScene;

/**
 * An item that holds a scene.
 */
public class STItemScene extends STItemRepeater {

  /**
   * Every new scene item starts with the name "Scene".
   */
  public STItemScene() throws Exception {
    SetName("Scene");
  }
  
  /**
   * A scene is stored as the repeater's subject, so the repeater's scale, center and bound locks
   * apply to it.
   */
  public final void SetScene(STScene New) throws Exception {
    super.SetSubject(New);
  } 
  
  /**
   * The cast throws ClassCastException if a non-scene subject was set through the superclass.
   */
  public final STScene GetScene() {
    return (STScene) super.GetSubject();
  } 
  
} // END PUBLIC CLASS
