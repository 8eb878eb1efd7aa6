/*
 * Maps associates and lists to shared integer IDs in static tables, one pass at a time. Saving
 * runs StartSave, then GetID for each pair, then EndSave; loading runs StartLoad, then Register
 * calls from both sides in any order, then EndLoad. Each ID stands for one associate-list pair,
 * and whichever side registers second relinks the two through SetAssociateList.
 */
package com.ZalviVik.Base;

public class STAssociateIO
{
 private static final int MAX_ASSOCIATES = 1000;

 private static STAssociate     TheAssociates[] = null;
 private static STAssociateList TheAssociateLists[] = null;

 private static int NumAssociates = 0;
 private static boolean Saving = true;

 public static void StartSave()
 {
  TheAssociates = new STAssociate[MAX_ASSOCIATES];
  TheAssociateLists = new STAssociateList[MAX_ASSOCIATES];
  NumAssociates = 0;
  Saving = true;
 }

 public static void EndSave()
 {
  TheAssociates = null;
  NumAssociates = 0;
 }

 public static int GetID(STAssociate TheAssociate, STAssociateList TheList)
        throws Exception
 {
  int ID = -1;

  if (TheAssociates != null)
  {
   // Linear search on the pair: the first new pair gets 0 and the next gets 1, and asking for the
   // first pair again returns 0; the same associate with a different list gets a new ID.
   for (int i = 0; i < NumAssociates && ID == -1; i++)
   {
    if (TheAssociates[i] == TheAssociate &&
        TheAssociateLists[i] == TheList)
    {
     ID = i;
    }
   }
   if (ID == -1)
   {
    // The table holds at most MAX_ASSOCIATES pairs; the next new pair throws.
    if (NumAssociates == MAX_ASSOCIATES)
     throw new Exception("Jim, resize tihs array");
    TheAssociates[NumAssociates] = TheAssociate;
    TheAssociateLists[NumAssociates] = TheList;
    ID = NumAssociates;
    NumAssociates++;
   }
  }
  else
   throw new Exception("Sorry, the AssociateIO is not initialized");
  return(ID);
 }

 public static void StartLoad()
 {
  TheAssociates = new STAssociate[MAX_ASSOCIATES];
  TheAssociateLists = new STAssociateList[MAX_ASSOCIATES];
  for (int i = 0; i < MAX_ASSOCIATES; i++) TheAssociates[i] = null;
  for (int i = 0; i < MAX_ASSOCIATES; i++) TheAssociateLists[i] = null;
  NumAssociates = 0;
  Saving = false;
 }

 public static void EndLoad()
 {
  TheAssociates = null;
  TheAssociateLists = null;
  NumAssociates = 0;
 }

 public static void Register(int ID, STAssociate TheAssociate)
        throws Exception
 {
  if (ID < MAX_ASSOCIATES)
  {
   TheAssociates[ID] = TheAssociate;
   // If the list side of this ID arrived first, link now; otherwise the list's Register links the
   // two later.
   if (TheAssociateLists[ID] != null)
   {
    STAssociateList TheList = TheAssociateLists[ID];
    // SetAssociateList adds the associate to the list.
    TheAssociate.SetAssociateList(TheList);
   }
  }
  else
   throw new Exception("Need to resize the array");
 }

 public static void Register(int ID, STAssociateList TheList)
        throws Exception
 {
  STAssociate TheAssociate = null;

  if (ID < MAX_ASSOCIATES)
  {
   TheAssociateLists[ID] = TheList;
   if (TheAssociates[ID] != null)
   {
    TheAssociate = TheAssociates[ID];
    TheAssociate.SetAssociateList(TheList);
   }
  }
  else
   throw new Exception("Need to resize the array");
 }
}
