package com.ZalviVik.App;

import com.ZalviVik.Base.STContent;
import com.ZalviVik.Script.STRhinoScript;

import java.util.Stack;

/**
 * This class allows the user to undo some actions (for certain processes as needed)
 *
 */
public class STUndo
{
	/**
	 * Define a list of possible operations
	 * These are things that ZalviVik supports undoing
	 */
	public enum OPERATION
	{
		START,
		END,
		DELETE,
		INSERT,
		REPLACE,
		RUN
	}
	
	/**
	 * Internal Class
	 *
	 */
	private static class STUndoEntry
	{
		/** Members */
		OPERATION TheOperation		= OPERATION.START;
		STContent TheParent			= null;
		STContent TheTargetInParent	= null;
		STContent TheSavedContent	= null;
		String TheScript			= null;
		
		/**
		 * Constructor
		 */
		public STUndoEntry(
			OPERATION New) //In
		{
			TheOperation	= New;
		}
		
		/**
		 * Constructor
		 */
		public STUndoEntry(
			String New) //In
		{
			TheOperation	= OPERATION.RUN;
			TheScript		= New;
		}
		
		/**
		 * Constructor
		 */
		public STUndoEntry(
			OPERATION NewOperation,	//In
			STContent NewParent,	//In
			STContent NewTargetInParent,	//In
			STContent NewSavedContent)	 //In, can be null
		{
			TheOperation		= NewOperation;
			TheParent			= NewParent;
			TheTargetInParent	= NewTargetInParent;
			TheSavedContent		= NewSavedContent;
			
		}
	}
	
	/** Members */
	private static Stack TheStack			= null;
	private static String TheUndo			= null;
	/**
	 * True only between PushStart and PushEnd. Push records nothing outside that window.
	 */
	private static boolean SavingUndo		= false;
	
	/**
	 * Make sure the stack is setup
	 */
	private static void SetupStack()
	{
		if (TheStack == null)
			TheStack	= new Stack();
	}
	
	/**
	 * Save a script
	 */
	public static void PushScript(
		String Text) //In
	{
		SetupStack();
		TheStack.push(new STUndoEntry(OPERATION.START));
		// A script entry is always wrapped in its own START/END pair, so Undo can treat it like a
		// recorded group. It is recorded even when SavingUndo is false.
		TheStack.push(new STUndoEntry(Text));
		TheStack.push(new STUndoEntry(OPERATION.END));
	}
	
	
	/**
	 * Save the original members to undo
	 */
	public static void Push(
		OPERATION NewOperation,	//In
		STContent NewParent,	//In
		STContent NewTargetInParent,	//In
		STContent NewSavedContent) //In, can be null
		throws Exception
	{
		if (SavingUndo)
		{
			SetupStack();
			TheStack.push(new STUndoEntry(NewOperation, NewParent, NewTargetInParent, NewSavedContent));
		}
	}
	
	/**
	 * Push that an undo is starting
	 */
	public static void PushStart()
		throws Exception
	{
		// A nested PushStart does nothing, so only the outermost call opens a group.
		if (!SavingUndo)
		{
			SavingUndo			= true;
			Push(OPERATION.START, null, null, null);
		}
	}
		
	/**
	 * Push that an undo is ending
	 */
	public static void PushEnd()
		throws Exception
	{
		if (SavingUndo)
		{
			Push(OPERATION.END, null, null, null);
			SavingUndo	= false;
		}
		else
			throw new Exception("Sorry, there is not an undo operation recording");
	}
	
	/**
	 * Undo the last action(s)
	 */
	public static void Undo()
		throws Exception
	{
		if (TheStack != null)
		{
			// Undo removes exactly one group: the END on top, then entries newest first back to
			// the matching START. Any other entry on top is an error, and that entry has already
			// been popped.
			STUndoEntry TheEntry	= (STUndoEntry)TheStack.pop();
			if (TheEntry.TheOperation == OPERATION.END)
			{
				TheEntry			= (STUndoEntry)TheStack.pop();
				boolean FoundStart	= false;
				while(!FoundStart)
				{
					switch(TheEntry.TheOperation)
					{
					case INSERT:
						if (TheEntry.TheSavedContent == null)
							TheEntry.TheParent.InsertContentAtStart(TheEntry.TheTargetInParent); //Add at beginning if no original
						else
							TheEntry.TheParent.InsertContent(STContent.INSERT.AFTER, TheEntry.TheTargetInParent, TheEntry.TheSavedContent, true); //Insert the original Content back into the Parent
						break;
					case DELETE:
						TheEntry.TheParent.RemoveContent(TheEntry.TheTargetInParent, true); //Remove the newly added from the parent
						break;
					case RUN:
						//The op is a script
						STRhinoScript TheScript	= new STRhinoScript();
						// The recorded script text is run again to undo a RUN entry.
						TheScript.DebugScript(TheEntry.TheScript);
						break;
					case REPLACE:
						// The saved original goes in right after the target before the target is
						// removed, so it keeps the target's position.
						TheEntry.TheParent.InsertContent(STContent.INSERT.AFTER, TheEntry.TheTargetInParent, TheEntry.TheSavedContent, true); //Insert the original Content back into the Parent
						TheEntry.TheParent.RemoveContent(TheEntry.TheTargetInParent, true); //Remove the newly added from the parent
						break;
					case START:
						FoundStart	= true;
						break;
					default:
						break;
					}
					if (!FoundStart)
						TheEntry	= (STUndoEntry)TheStack.pop();
				}
			}
			else
				throw new Exception("Sorry, there is a missing end entry in the undo stack");
		}
	}
}
