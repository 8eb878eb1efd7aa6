/*
 * Ties an object to at most one STAssociateList, whose parent is the content it reports as
 * associated. SetAssociateList, Deallocate and AssociateListDeleting keep the list reference in
 * step with the list's own members. GetID and Register pass the link to STAssociateIO so it can be
 * saved as an index and rebuilt on load.
 */
package com.ZalviVik.Base;

public class STAssociate extends STBase
{
 private STAssociateList TheAssociateList = null;

 public Object clone()
 {
  STAssociate TheClone = null;

  try
  {
   TheClone = (STAssociate)super.clone();
   // The clone points at the same list, but Add is not called, so the list does not iterate over
   // the clone.
   TheClone.TheAssociateList = TheAssociateList;
  }
  catch (Exception e)
  {
   STReport.Error(e);
  }
  return(TheClone);
 }

 public void Deallocate() throws Exception
 {
  if (TheAssociateList != null)
  {
   // The object leaves the list before base teardown so the list holds no deallocated member.
   TheAssociateList.Remove(this);
   TheAssociateList = null;
  }
  super.Deallocate();
 }

 public void GetProperties(STProperties TheSettings)
        throws Exception
 {
 }

 public void SetProperties(STProperties TheSettings)
        throws Exception
 {
 }

 public void WriteProperties(STJSONWriter TheWriter)
        throws Exception
 {
 }

 public void ReadProperties(STJSONReaderNode ParentNode)
        throws Exception
 {
 }

 public STAssociate(STAssociateList TheList)
 {
  SetAssociateList(TheList);
 }

 public STAssociate()
 {
 }

 public int GetID() throws Exception
 {
  int Result = -1;
  // Returns -1 when unlinked; otherwise STAssociateIO returns this pair's save index, adding the
  // pair if it is new.
  if (TheAssociateList != null)
   Result = STAssociateIO.GetID(this, TheAssociateList);
  return(Result);
 }

 public void Register(int ID) throws Exception
 {
  STAssociateIO.Register(ID, this);
 }

 public void SetAssociateList(STAssociateList NewAssociateList)
 {
  // Passing the current list does nothing, which keeps the object from being added twice to one
  // list.
  if (NewAssociateList != TheAssociateList)
  {
   if (TheAssociateList != null)
    TheAssociateList.Remove(this);
   TheAssociateList = NewAssociateList;
   TheAssociateList.Add(this);
  }
 }

 public STAssociateList GetAssociateList()
 {
  return(TheAssociateList);
 }

 public boolean HasAssociatedContent()
 {
  boolean Result = false;
  if (TheAssociateList != null)
   if (TheAssociateList.GetParent() != null)
    Result = true;
  return(Result);
 }

 public STBase GetAssociatedContent()
 {
  STBase Result = null;
  if (TheAssociateList != null)
   Result = TheAssociateList.GetParent();
  return(Result);
 }

 public void AssociateListDeleting()
 {
  TheAssociateList.Remove(this);
  TheAssociateList = null;
 }

 public void AssociateListBoundsDirty()
 {
 }

 public void AssociateListRepaint(STBounds TheBounds)
        throws Exception
 {
 }
}
