/*
 * Holds an ordered set of associates and a parent object that they see as their content. It saves
 * its members as STAssociateIO IDs, in STProperties or JSON, and on reading registers each ID so
 * STAssociateIO can reattach the matching associate. Bounds, repaint and deletion events are
 * passed to every member in list order.
 */
package com.ZalviVik.Base;

import java.util.Iterator;
import java.util.LinkedList;

public class STAssociateList extends STBase
{
 private LinkedList TheList = null;
 private STBase     TheParent = null;

 public void GetProperties(STProperties TheSettings) throws Exception
 {
  // IDs follow list order and need StartSave beforehand, since GetID throws otherwise; with no
  // members ever added, no IDs entry is written.
  if (TheList != null)
  {
   int IDs[] = new int[TheList.size()];
   Iterator TheIterator = TheList.iterator();
   STAssociate TheAssociate = null;
   int Count = 0;

   while (TheIterator.hasNext())
   {
    TheAssociate = (STAssociate)TheIterator.next();
    IDs[Count] = STAssociateIO.GetID(TheAssociate, this);
    Count++;
   }
   TheSettings.Add(STAssociateList.class,"IDs",IDs);
  }
 }
 public void SetProperties(STProperties TheSettings) throws Exception
 {
  int ID;
  int IDs[] = null;

  IDs = TheSettings.Get(STAssociateList.class,"IDs",IDs);
  // Each Register records this list under the ID and joins the associate if it was already
  // registered at that ID.
  if (IDs != null)
  {
   for (int i = 0; i < IDs.length; i++)
   {
    ID = IDs[i];
    STAssociateIO.Register(ID,this);
   }
  }
 }

 public void WriteProperties(STJSONWriter TheWriter) throws Exception
 {
  super.WriteProperties(TheWriter);
  // The object is written even when there are no members, in which case it carries no IDs entry.
  TheWriter.OpenObject("STAssociateList");
   if (TheList != null)
   {
    int IDs[] = new int[TheList.size()];
    Iterator TheIterator = TheList.iterator();
    STAssociate TheAssociate = null;
    int Count = 0;

    while (TheIterator.hasNext())
    {
     TheAssociate = (STAssociate)TheIterator.next();
     IDs[Count] = STAssociateIO.GetID(TheAssociate,this);
     Count ++;
    }
    TheWriter.Write("IDs",IDs);
   }
  TheWriter.CloseObject();
 }

 public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
 {
  super.ReadProperties(ParentNode);

  STJSONReaderNode MyNode = ParentNode.GetChildNode("STAssociateList");
  // A missing node registers nothing.
  if (MyNode != null)
  {
   int IDs[] = null;
   IDs = MyNode.Get("IDs",IDs);
   if (IDs != null)
   {
    for (int i = 0; i < IDs.length; i++)
    {
     int ID = IDs[i];
     STAssociateIO.Register(ID,this);
    }
   }
  }
 }

 public STBase GetParent()
 {
  return(TheParent);
 }

 public void SetParent(STBase New) throws Exception
 {
  TheParent = New;
 }

 public void Add(STAssociate New)
 {
  // The list is created on the first add; duplicates are not checked here, and SetAssociateList
  // guards against them.
  if (TheList == null)
   TheList = new LinkedList();
  TheList.add(New);
 }

 public void Remove(STAssociate New)
 {
  // LinkedList.remove drops only the first matching entry.
  TheList.remove(New);
 }

 public void SetBoundsDirty() throws Exception
 {
  if (TheList != null)
  {
   Iterator TheIterator = TheList.iterator();
   STAssociate TheAssociate = null;

   while (TheIterator.hasNext())
   {
    TheAssociate = (STAssociate)TheIterator.next();
    TheAssociate.AssociateListBoundsDirty();
   }
  }
 }


 public void Repaint(STBounds TheBounds) throws Exception
 {
  if (TheList != null)
  {
   Iterator TheIterator = TheList.iterator();
   STAssociate TheAssociate = null;

   while (TheIterator.hasNext())
   {
    TheAssociate = (STAssociate)TheIterator.next();
    TheAssociate.AssociateListRepaint(TheBounds);
   }
  }
 }

 public void Deleting()
 {
  // Afterwards each former member has a null list reference, and this list's parent is untouched.
  if (TheList != null)
  {
   // Iterate over a copy, since each associate removes itself from the list
   Iterator TheIterator = new LinkedList(TheList).iterator();
   STAssociate TheAssociate = null;

   while (TheIterator.hasNext())
   {
    TheAssociate = (STAssociate)TheIterator.next();
    TheAssociate.AssociateListDeleting();
   }
  }
 }
}
