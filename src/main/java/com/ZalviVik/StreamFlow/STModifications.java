package com.ZalviVik.StreamFlow;

import com.ZalviVik.File.STFileText;
import com.ZalviVik.Utility.STDateTimeUtil;

import java.time.LocalDateTime;

/*******************************************************************************
 * STModifications
 ******************************************************************************/
public class STModifications
{
	public enum OPERATION
	{
		SET_VALUE ("SET_VALUE"), // Set TARGET grid to value
		SET_MINIMUM ("SET_MINIMUM"), // Only adjust pixels below
		SET_MAXIMUM ("SET_MAXIMUM"); // Only adjust pixels above
		private String Name = "";

		// Basic enums methods
		@Override
		public String toString() {	return Name; }
		OPERATION(String NewName) { Name = NewName; }
		/**
		 * Matching is by exact, case-sensitive name; an unknown name leaves Index at -1 and the
		 * array access throws.
		 */
		protected static OPERATION GetValueFromString(String TargetName)
		{
			OPERATION Result;
			int Index = -1;
			for(int i = 0; i < OPERATION.values().length; ++i)
			{
				if (OPERATION.values()[i].Name.equals(TargetName)) Index = i;
			}
			Result = OPERATION.values()[Index];
			return Result;
		}
	}

	public enum TARGET
	{
		AGE_GRID ("AGE_GRID");
		private String Name = "";

		// Basic enums methods
		@Override
		public String toString() {return Name;}
		TARGET(String NewName) {	Name = NewName;	}
		/**
		 * Unlike OPERATION, an unknown name returns null instead of throwing.
		 */
		protected static TARGET GetValueFromString(String TargetName)
		{
			TARGET Result = null;
			for(int i = 0; i < TARGET.values().length; ++i)
			{
				if (TARGET.values()[i].Name.equals(TargetName)) Result = TARGET.values()[i];
			}
			return Result;
		}
	}

	// SetupForRun variables
	private Modification[][] ModificationsTimeSeriesArray = null;
	private Modification[] TheModifications;
	/**
	 * Sends each modification to the latest input date that equals it or comes before it, and
	 * groups modifications that share a date in file order. The date strings are parsed again for
	 * every modification.
	 */
	private void SetModificationTimeSeriesArray(String[] TheDateInput) throws Exception
	{
		Modification[][] Result = new Modification[TheDateInput.length][];
		for(int j = 0; j < TheModifications.length; ++j)
		{
			Modification TheModification = TheModifications[j];	
			int TargetTimeSeriesIndex = -1;
			LocalDateTime TargetDateTime = null;
			for(int i = 0; i < TheDateInput.length; ++i)
			{
				LocalDateTime InputDateTime = STDateTimeUtil.GetDateTime(TheDateInput[i]);
				boolean OnOrBefore = TheModification.TheDateTime.equals(InputDateTime) || InputDateTime.isBefore(TheModifications[j].TheDateTime);
				if (OnOrBefore && (TargetDateTime == null || InputDateTime.isAfter(TargetDateTime)))
				{
					TargetTimeSeriesIndex = i;
					TargetDateTime = InputDateTime;
				}
			}

			// If no input date matched, the index is still -1 and this throws, so every
			// modification must fall on or after at least one input date.
			if (Result[TargetTimeSeriesIndex] == null) 
			{
				Modification[] Temp = new Modification[1];
				Temp[0] = TheModification;

				Result[TargetTimeSeriesIndex] = Temp;
			} 
			else  
			{
				// Grows the bucket by one each time, keeping earlier entries first.
				Modification[] Temp = new Modification[Result[TargetTimeSeriesIndex].length + 1];
				for (int i = 0; i < Result[TargetTimeSeriesIndex].length; ++i) Temp[i] = Result[TargetTimeSeriesIndex][i];
				Temp[Temp.length - 1] = TheModification;
				Result[TargetTimeSeriesIndex] = Temp;
			}		
		}

		ModificationsTimeSeriesArray = Result;
	}

	// Inner classes
	public class Modification
	{
		LocalDateTime TheDateTime;
		OPERATION TheOperation;
		TARGET TheTarget;
		String FilePath;
		double Value;
		String Notes;
	}

	// Execution methods
	protected void SetupForRun(String ModificationFilePath, String[] TheDateInput) throws Exception
	{
		STFileText TheReader = new STFileText();
		TheReader.SetPath(ModificationFilePath);

		String[] TheLines = STFileText.LoadLines(ModificationFilePath, -1, STFileText.CHARSET.ASCII);

		// Load information from the file
		TheModifications = new Modification[TheLines.length - 1];
		// Line 0 is skipped as a header. Each data line needs at least six comma-separated fields,
		// and split keeps trailing empty fields, so an empty Notes column is read as "".
		for(int i = 1; i < TheLines.length; ++i)
		{
			String TheLine = TheLines[i];
			String[] TheTokens = TheLine.split(",", -1);

			Modification TheModification = new Modification();
			TheModification.TheDateTime = STDateTimeUtil.GetDateTime(TheTokens[0]);
			TheModification.TheTarget = TARGET.GetValueFromString(TheTokens[1]);
			TheModification.TheOperation = OPERATION.GetValueFromString(TheTokens[2]);
			TheModification.FilePath = TheTokens[3];
			// A blank value field leaves Value at its default of 0.
			if (!TheTokens[4].equals("")) TheModification.Value = Double.parseDouble(TheTokens[4]);
			TheModification.Notes = TheTokens[5];

			TheModifications[i - 1] = TheModification;
		}

		SetModificationTimeSeriesArray(TheDateInput);
	}

	/**
	 * Returns null when nothing is loaded yet, or when no modification maps to this time index.
	 */
	protected Modification[] GetModifications(int TimeSeriesIndex)
	{
		Modification[] Result = null;
		if (ModificationsTimeSeriesArray != null) Result = ModificationsTimeSeriesArray[TimeSeriesIndex];

		return Result;
	}
}
