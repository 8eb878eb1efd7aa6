package com.ZalviVik.Base;

import com.ZalviVik.SRS.STSRS;

/**
 * STContentBounded is the base class for content that has its own reference system and bounds.
 */
public class STContentBounded extends STContent
{
  /**
   * The reference system is owned by this object: clone copies it and Deallocate releases it.
   */
  private STSRS TheReferenceSystem = null;
  /**
   * Starts dirty so the first GetBounds call computes the bounds instead of returning the initial
   * null.
   */
  private boolean BoundsDirty = true;
  private STBounds Bounds = null;
  /**
   * Set when LockForUpdateBounds cannot get the lock, so the dirty marking is deferred until
   * Unlock sees no remaining read locks.
   */
  private boolean SetBoundsDirtyOnUnlock = false;


  @Override
  public Object clone()
  {
    // The shallow copy from super would share Bounds and the reference system with this object, so
    // each is cloned separately below.
    STContentBounded TheClone = (STContentBounded) super.clone();
    if (Bounds != null)
    {
      TheClone.Bounds = (STBounds) Bounds.clone();
    }
    if (TheReferenceSystem != null)
    {
      TheClone.TheReferenceSystem = (STSRS) TheReferenceSystem.clone();
    }
    return TheClone;
  }


  /**
   * Answer true if TheTarget equals this.
   * <p>
   * @param TheTarget A STContentBounded to be compared to this.
   * @return True if TheTarget is a STContentBounded with the same ReferenceSystem and Bounds.
   */
  @Override
  public boolean equals(Object TheTarget)
  {
    boolean Result = false;
    if (TheTarget == this)
    {
      Result = true;
    }
    else if (TheTarget != null)
    {
      if (TheTarget instanceof STContentBounded)
      {
        STContentBounded TheTarget2 = (STContentBounded) TheTarget;
        Result = true;
        // Two null reference systems count as equal, and a null reference system never equals a
        // non-null one. Bounds are compared the same way, and only when the reference systems
        // match.
        if (TheReferenceSystem != null)
        {
          Result = TheReferenceSystem.equals(TheTarget2.TheReferenceSystem);
        }
        else if (TheTarget2.TheReferenceSystem != null)
        {
          Result = false;
        }
        // equals compares only the reference system and bounds, so two objects whose bounds are
        // still dirty and null compare as equal even when their content differs.
        if (Result == true)
        {
          if (Bounds != null)
          {
            Result = Bounds.equals(TheTarget2.Bounds);
          }
          else if (TheTarget2.Bounds != null)
          {
            Result = false;
          }
        }
      }
    }
    return Result;
  }


  /**
   * Deallocate resources and references.
   * <p>
   * @throws Exception Indicates a problem deallocating the resources or references.
   */
  @Override
  public void Deallocate() throws Exception
  {
    // The reference system is released before super.Deallocate, while this object's own fields are
    // still intact.
    if (TheReferenceSystem != null)
    {
      TheReferenceSystem.Deallocate();
    }
    TheReferenceSystem = null;
    Bounds = null;
    super.Deallocate();
  }


  /**
   * Write the properties of this object to the JSON file associated with TheWriter.  This includes all properties that
   * are specific to STContentBounded and those it inherits from the base classes.
   * <p>
   * @param TheWriter A STJSONWriter to which our properties should be written.
   * @throws Exception Indicates a problem writing to TheWriter.
   */
  @Override
  public void WriteProperties(STJSONWriter TheWriter) throws Exception
  {
    super.WriteProperties(TheWriter);
    TheWriter.OpenObject("STContentBounded");
    // The dirty flag is stored with the bounds, so a reader can tell whether the stored Bounds can
    // be used as they are or must be recomputed.
    TheWriter.Write("BoundsDirty", BoundsDirty);
    if (Bounds != null)
    {
      TheWriter.Write("Bounds", Bounds);
    }
    if (TheReferenceSystem != null)
    {
      TheWriter.WriteObject("TheReferenceSystem", TheReferenceSystem);
    }
    TheWriter.CloseObject();
  }


  /**
   * Read the properties of an object from ParentNode.  This includes the properties associated with this object
   * and those inherited from its super class.
   * <p>
   * @param ParentNode A STJSONReaderNode from which to extract properties.
   * @throws Exception Indicates a problem reading properties from ParentNode.
   */
  @Override
  public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
  {
    super.ReadProperties(ParentNode);
    STJSONReaderNode MyNode = ParentNode.GetChildNode("STContentBounded");
    if (MyNode != null)
    {
      // A missing "STContentBounded" node leaves all three fields at their current values.
      BoundsDirty = MyNode.Get("BoundsDirty", BoundsDirty);
      Bounds = (STBounds) MyNode.GetObject("Bounds", Bounds);
      TheReferenceSystem = (STSRS) MyNode.GetObject("TheReferenceSystem", TheReferenceSystem);
    }
  }


  /**
   * Get the properties of this object.  Properties of this object are added to TheSettings.
   * <p>
   * @param TheSettings The STProperties in which to put our properties.
   * @throws Exception Indicates a problem with TheSettings.
   */
  @Override
  public void GetProperties(STProperties TheSettings) throws Exception
  {
    super.GetProperties(TheSettings);
    // The flag is only written when it is false. A reader with no entry keeps its current value,
    // which starts as true.
    if (BoundsDirty == false)
    {
      TheSettings.Add(STContentBounded.class, "BoundsDirty", BoundsDirty);
    }
    if (Bounds != null)
    {
      TheSettings.Add(STContentBounded.class, "Bounds", Bounds);
    }
  }


  /**
   * Answer the STX properties of any objects contained in this object, including those of the super class.
   * <p>
   * @param TheLevel The nesting level at which the properties are written.
   * @return The STX properties of the contained objects.
   * @throws Exception Indicates a problem writing the contained objects.
   */
  @Override
  public String GetContainedObjectsProperties(int TheLevel) throws Exception
  {
    String TheContent = "";
    TheContent = super.GetContainedObjectsProperties(TheLevel);
    if (TheReferenceSystem != null)
    {
      TheContent = TheReferenceSystem.WriteToSTX(STContentBounded.class, TheContent, TheLevel);
    }
    return TheContent;
  }


  /**
   * Set any properties associated with this that are defined in TheSettings.
   * <p>
   * @param TheSettings A STProperties containing settings for this or our ancestors.
   * @throws Exception Indicates a problem getting properties from TheSettings.
   */
  @Override
  public void SetProperties(STProperties TheSettings) throws Exception
  {
    super.SetProperties(TheSettings);
    BoundsDirty = TheSettings.Get(STContentBounded.class, "BoundsDirty", BoundsDirty);
    Bounds = TheSettings.Get(STContentBounded.class, "Bounds", Bounds);
  }


  @Override
  public int SetContainedObjectProperties(String ContainedObjectClassName, String ContainerClassName, String ObjectName, String TheString, int StartIndex)
          throws Exception
  {
    // Only an STSRS under an STContentBounded container is handled here. Any other contained class
    // in this container is ignored, and StartIndex comes back unchanged.
    if (ContainerClassName.equals(STContentBounded.class.getSimpleName()))
    {
      if (ContainedObjectClassName.equals(STSRS.class.getSimpleName()))
      {
        // The parent is set before loading, so the new reference system is already attached while
        // its string is parsed.
        TheReferenceSystem = new STSRS();
        TheReferenceSystem.SetParent(this);
        StartIndex = TheReferenceSystem.LoadFromString(TheString, StartIndex);
      }
    }
    else
    {
      StartIndex = super.SetContainedObjectProperties(ContainedObjectClassName, ContainerClassName,
              ObjectName, TheString, StartIndex);
    }
    return StartIndex;
  }


  @Override
  public void Unlock(boolean RepaintTree) throws Exception
  {
    super.Unlock(RepaintTree);
    // The deferred dirty marking runs only once the last read lock is gone. Running it while
    // another holder still has a lock would clear Bounds underneath that holder.
    if (GetNumReadLocks() == 0)
    {
      // If setting the bounds dirty was deferred while locked,
      // and we are the last thing to release the lock,
      // set bounds dirty.
      if (SetBoundsDirtyOnUnlock == true)
      {
        SetBoundsDirty();
      }
    }
  }


  /**
   * If the bounds are dirty, update them.
   * <p>
   * @return Our current bounds, maybe updated as necessary.
   * @throws Exception Indicates a problem updating bounds.
   */
  public STBounds GetBounds() throws Exception
  {
    if (BoundsDirty == true)
    {
      // UpdateBounds may set the flag through SetBounds. Clearing it again here keeps a later call
      // from recomputing until SetBoundsDirty runs.
      UpdateBounds();
      BoundsDirty = false;
    }
    return Bounds;
  }


  /**
   * Set our bounds to New and turn off the dirty flag.  Note that this DOES NOT mark any parents as dirty.
   * <p>
   * @param New The new bounds of this object.
   * @throws Exception Indicates a problem setting bounds.
   */
  protected void SetBounds(STBounds New) throws Exception
  {
    // The parent and associate list are not touched, unlike SetBoundsDirty.
    BoundsDirty = false;
    Bounds = New;
  }


  /**
   * Answer our bounds without updating them.
   * <p>
   * @return This object's bounds.
   */
  protected final STBounds GetBoundsWithoutUpdate()
  {
    return Bounds;
  }


  /**
   * Answer true if this object has dirty bounds.
   * <p>
   * @return True if this object has dirty bounds.
   */
  protected final boolean GetBoundsDirty()
  {
    return BoundsDirty;
  }


  /**
   * Set the bounds dirty flag.  This must be called in cases where the bounds of something about to be unlocked
   * must be updated.
   * <p>
   * This also sets the dirty flag for any parent and any associate list, and marks the project dirty.  The bounds
   * will be updated lazily as needed.
   * <p>
   * @throws Exception Indicates a problem setting bounds dirty.
   */
  public void SetBoundsDirty() throws Exception
  {
    STContentBounded TheParent = null;
    // Bounds is cleared and the flag set before the parent is marked dirty. A parent that
    // recomputes during the walk up then sees this object's stale bounds as gone.
    Bounds = null;
    BoundsDirty = true;
    // This call carries out any deferred marking, so the deferral flag is cleared to stop Unlock
    // from repeating it.
    SetBoundsDirtyOnUnlock = false;
    if (GetAssociateList() != null)
    {
      GetAssociateList().SetBoundsDirty();
    }
    // The marking climbs the parent chain recursively and stops at the first parent that is not an
    // STContentBounded.
    if ((GetParent() != null) && (GetParent() instanceof STContentBounded))
    {
      TheParent = (STContentBounded) GetParent();
      TheParent.SetBoundsDirty();
    }
    // Any change in bounds also marks the project as needing to be saved.
    SetProjectDirty(true);
  }


  /**
   * This is used when bounds need to be updated.  If the lock cannot be acquired, the bounds are set dirty
   * when the lock is released.
   * <p>
   * @return True if we should proceed with updating the bounds.
   * @throws Exception Indicates a problem updating the bounds.
   */
  public final boolean LockForUpdateBounds() throws Exception
  {
    boolean Result = false;
    // A timeout of 0 makes this a non-blocking try. On failure the dirty marking is deferred
    // rather than waiting for the lock.
    if (Lock(0, false) == false)
    {
      SetBoundsDirtyOnUnlock = true;
    }
    else
    {
      Result = true;
    }
    return Result;
  }


  /**
   * Undo lock for updating bounds.
   * @throws Exception Indicates a problem updating bounds.
   */
  public final void UnlockFromUpdateBounds() throws Exception
  {
    Unlock(false);
  }


  /**
   * Get the first child of this that is derived from STContentBounded that can be locked to have its
   * bounds updated in the current thread.
   * <p>
   * @return The content that has been prepared to have its bounds updated.  This is null if no
   * such content was found.
   * <p>
   * @throws Exception Indicates a problem locking content for updating bounds.
   */
  public STContentBounded LockFirstContentForUpdateBounds() throws Exception
  {
    // Children whose lock cannot be taken are skipped, and each skipped child has its dirty
    // marking deferred to its own unlock. The returned child is left locked, and the caller must
    // unlock it.
    STContentBounded TheContent = (STContentBounded) GetFirstContent(STContentBounded.class, false);
    STContentBounded TheResult = null;

    // Prepare for updating bounds.
    while ((TheContent != null) && (TheResult == null))
    {
      if (TheContent.LockForUpdateBounds() == true)
      {
        TheResult = TheContent;
      }
      else
      {
        TheContent = (STContentBounded) GetNextContent(TheContent, STContentBounded.class, false);
      }
    }
    return TheResult;
  }


  /**
   * Get the next child of this that is derived from STContentBounded that can be locked to have its
   * bounds updated in the current thread.
   * <p>
   * @param TheCurrent The current child of this that has its bounds updated.
   * @return The content that has been prepared to have its bounds updated.  This is null if no
   * such content was found.
   * <p>
   * @throws Exception Indicates a problem locking the next content.
   */
  public STContentBounded LockNextContentForUpdateBounds(STContentBounded TheCurrent) throws Exception
  {
    // TheCurrent should already be unlocked by the caller. This method only locks the next child
    // that can be locked.
    STContentBounded TheContent = (STContentBounded) GetNextContent(TheCurrent, STContentBounded.class, false);
    STContentBounded TheResult = null;

    // Prepare for updating bounds.
    while ((TheContent != null) && (TheResult == null))
    {
      if (TheContent.LockForUpdateBounds() == true)
      {
        TheResult = TheContent;
      }
      else
      {
        TheContent = (STContentBounded) GetNextContent(TheContent, STContentBounded.class, false);
      }
    }
    return TheResult;
  }


  /**
   * This is called when bounds cannot be incrementally updated and need to be completely recalculated.
   * <p>
   * @throws Exception Indicate a problem updating bounds, or a bounded child that is not an STView.
   */
  protected void UpdateBounds() throws Exception
  {
    // Nothing in the loop assigns TheBounds, so a run with children still stores null bounds.
    STBounds TheBounds = null;
    STContentBounded TheContent = LockFirstContentForUpdateBounds();
    if (TheContent != null)
    {
      while (TheContent != null)
      {
        try
        {
          // Only STView children are expected here.
          if (!(TheContent instanceof STView))
          {
            throw new Exception("kpm - I don't think this should be called");
          }
        }
        finally
        {
          // The child is unlocked even when the type check throws, so a failing call leaves no
          // lock held.
          TheContent.Unlock(false);
        }
        TheContent = LockNextContentForUpdateBounds(TheContent);
      }
      SetBounds(TheBounds);
    }
    else
    {
      // With no child that can be locked, the bounds become null and the dirty flag is cleared, so
      // GetBounds returns null until SetBoundsDirty is called.
      SetBounds(null);
    }
  }


  /**
   * Select this if its bounds overlap TheTargetBounds.
   * <p>
   * @param TheView The STView in which we are selecting.
   * @param TheTargetBounds The bounds we are picking.  This can be null or have a width or height of 0.
   * @return True if we Used TheTargetBounds.
   * @throws Exception Indicates a problem marking objects as Selected.
   */
  public boolean SelectInBounds(STView TheView, STBounds TheTargetBounds) throws Exception
  {
    boolean Used = false;
    // GetBounds may recompute the bounds. Null bounds, or a null target, never select and return
    // false.
    STBounds MyBounds = GetBounds();
    if (MyBounds != null)
    {
      if (TheTargetBounds != null)
      {
        if (MyBounds.Overlaps(TheTargetBounds) == true)
        {
          SetSelected(true);
          Used = true;
        }
      }
    }
    return Used;
  }


  /**
   * Get this object's reference system.
   * <p>
   * @return The reference system for this.  This may be null.
   */
  public STSRS GetRefSystem()
  {
    return TheReferenceSystem;
  }


  /**
   * Set this object's reference system.
   * <p>
   * @param New This object's reference system.
   * @throws Exception Indicates a problem setting the reference system.
   */
  public void SetRefSystem(STSRS New) throws Exception
  {
    TheReferenceSystem = New;
  }


  /**
   * Get the horizontal location of this in its reference system, taken from the current bounds.
   * <p>
   * @return The horizontal location of this in its reference system, or 0 if there are no bounds.
   */
  public double GetRefX()
  {
    // These getters read Bounds directly, without updating them, so dirty bounds give 0.
    double RefX = 0.0;
    if (Bounds != null)
    {
      RefX = Bounds.GetXMin();
    }
    return RefX;
  }


  /**
   * Get the vertical location of this in its reference system, taken from the current bounds.
   * <p>
   * @return The vertical location of this in its reference system, or 0 if there are no bounds.
   */
  public double GetRefY()
  {
    double RefY = 0.0;
    if (Bounds != null)
    {
      // The vertical location is the top edge, YMax, and not YMin.
      RefY = Bounds.GetYMax();
    }
    return RefY;
  }


  /**
   * Get the horizontal extent of this in its reference system, taken from the current bounds.
   * <p>
   * @return The horizontal extent of this in its reference system, or 0 if there are no bounds.
   */
  public double GetRefWidth()
  {
    double RefWidth = 0.0;
    if (Bounds != null)
    {
      RefWidth = Bounds.GetWidth();
    }
    return RefWidth;
  }


  /**
   * Get the vertical extent of this in its reference system, taken from the current bounds.
   * <p>
   * @return The vertical extent of this in its reference system, or 0 if there are no bounds.
   */
  public double GetRefHeight()
  {
    double RefHeight = 0.0;
    if (Bounds != null)
    {
      RefHeight = Bounds.GetHeight();
    }
    return RefHeight;
  }
}
