/*
 * Reads and writes delimited text files as tables, point layers, WKT-bearing region layers and
 * single-band rasters, plus plain line and string files. LoadFromFile and SaveToFile pick a
 * routine by the content's class. Vector layers reuse the table path: loading finds a WKT column
 * after the table is built, and saving writes the table first, then rewrites the file with a
 * geometry column appended. The Delimiter, HasHeadings and Charset fields are shared settings that
 * the settings panel, the property readers and SetPath all change, and a ".csv" extension forces a
 * comma. The static helpers each build a throwaway instance with its progress dialog turned off.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STFileUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.WKTReader;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * Reads and writes tables, layers and rasters as delimited text files
 */
public class STFileText extends STFileTable {

	public static final STFileFormatter CSV = new STFileFormatter(
			STFileText.class, "Comma Separated Values", "csv",
			true, true);

	public static final STFileFormatter TAB_DELIMITED = new STFileFormatter(
			STFileText.class, "Tab-Delimited Text", "txt",
			true, true);

	public static final STFileFormatter LAMBDAS = new STFileFormatter(
			STFileText.class, "Maxent Lambdas File", "lambdas",
			true, false);

	/**
	 * GetFileFormats returns this same array whatever class is asked for.
	 */
	private static final STFileFormatter[] TheFileFormats = {
			CSV, TAB_DELIMITED, LAMBDAS
	};

	/**
	 * Chooses how readers decode bytes. ASCII builds the InputStreamReader with no charset, so the
	 * platform default applies, while UTF_8 passes "UTF-8". The display name feeds the combo box,
	 * but name() is what gets persisted and parsed back with valueOf.
	 */
	public enum CHARSET {
		ASCII("ASCII"),
		UTF_8("UTF 8");

		private String Name = "";
		CHARSET(String NewName) {
			Name = NewName;
		}

		@Override
		public String toString() {
			return Name;
		}
	}

	/**
	 * Value is the literal separator text. Every split except comma goes through Pattern.quote, so
	 * "|" splits literally instead of acting as a regex alternation. COMMA is routed to SplitCSV
	 * so that quoted fields survive.
	 */
	public enum DELIMITER {
		TAB("Tab", "\t"),
		COMMA("Comma", ","),
		SPACE("Space", " "),
		PIPE("Pipe", "|");

		private String Name = "";
		private String Value = "";

		DELIMITER(String NewName, String NewValue) {
			Name = NewName;
			Value = NewValue;
		}

		@Override
		public String toString() {
			return Name;
		}
		public String GetValue() {
			return Value;
		}

	}

	/**
	 * A column counts as geometry when its first cell starts with one of these and is strictly
	 * longer than it. The space before "(" is part of the match, so a cell such as "POINT(1 2)" is
	 * not recognised.
	 */
	public static final String[] WKTPrefixes = {
			"MULTIPOLYGON (",
			"MULTILINESTRING (",
			"MULTIPOINT (",
			"POLYGON (",
			"POINT ("
	};

	/**
	 * These defaults are the values GetProperties leaves out, since it stores only settings that
	 * differ from them.
	 */
	private DELIMITER Delimiter = DELIMITER.TAB;
	private boolean HasHeadings = true;
	private CHARSET Charset = CHARSET.ASCII;

	/**
	 * SetSettingsToUI must run before GetSettingsFromUI, because the controls stay null until they
	 * are built. The path is applied first and the delimiter second, so the combo choice replaces
	 * the comma that SetPath picks for a ".csv" path. The loaders still force a comma for ".csv"
	 * afterwards.
	 */
	private class MySettingsPanel extends STControlPanel {
		private STTextFieldControl FilePathTextField = null;
		private STComboBoxControl CharSetComboBox = null;
		private STComboBoxControl TheDelimiterComboBox = null;
		private STCheckBoxControl HasHeadingsCheckBox = null;

		@Override
		public void SetSettingsToUI() throws Exception {
			FilePathTextField = AddTextFieldControl("Path:", STFileText.this.GetPath(), null);
			CharSetComboBox = AddComboBoxControl("Character Set:", CHARSET.values(), STFileText.this.Charset);
			TheDelimiterComboBox = AddComboBoxControl("Delimiter:", DELIMITER.values(), STFileText.this.Delimiter);
			HasHeadingsCheckBox = AddCheckBoxControl("Has Headings", STFileText.this.HasHeadings);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI() throws Exception {
			STFileText.this.SetPath(FilePathTextField.GetText());
			STFileText.this.Charset = (CHARSET)CharSetComboBox.GetSelectedItem();
			STFileText.this.Delimiter = (DELIMITER)TheDelimiterComboBox.GetSelectedItem();
			STFileText.this.HasHeadings = HasHeadingsCheckBox.GetSelected();
		}

	};

	/**
	 * Double quotes become single quotes, and the single quote then acts as the quote character.
	 * For example, a,"b,c",d becomes a,'b,c',d and splits into "a", "b,c", "d". A literal
	 * apostrophe in a field is therefore treated as a quote too.
	 */
	public static String[] SplitCSV(String Line) throws Exception {
		String[] Result = null;

		Line = Line.replace("\"", "'");

		Result = SplitCSV(Line, '\'');

		return Result;
	}

	/**
	 * Delimiter here is the quote character, not the field separator, which is always a comma. A
	 * quote only closes a field when a comma or the end of the line follows it. In 'a'b',c the
	 * first field is a'b.
	 */
	public static String[] SplitCSV(String Line, char Delimiter) throws Exception {
		String[] Result = null;

		Line = Line.trim();

		int StringIndex = 0;

		// Estimate the number of tokens from the commas
		int NumTokens = 0;
		// This estimate gives one slot per comma after index 0, plus two. An empty line gets one
		// slot. Unused slots are cut off at the end.
		while (StringIndex < Line.length() && StringIndex != -1) {
			StringIndex++;

			NumTokens++;

			StringIndex = Line.indexOf(",", StringIndex);
		}
		NumTokens++;

		Result = new String[NumTokens];

		StringIndex = 0;
		int TokenIndex = 0;
		// Each unquoted or quoted branch consumes the comma after its token. A comma seen at the
		// top of the loop therefore marks an empty field, so a,,b gives "a", "", "b".
		while (StringIndex < Line.length()) {
			if (Line.charAt(StringIndex) == Delimiter) {
				StringIndex++;

				int StartIndex = StringIndex;
				int EndIndexPlusOne = StringIndex + 1;

				boolean Done = false;
				while (StringIndex < Line.length() && !Done) {
					if (Line.charAt(StringIndex) == Delimiter) {
						EndIndexPlusOne = StringIndex;
						if (StringIndex + 1 == Line.length()) {
							EndIndexPlusOne = StringIndex;
							StringIndex++;

							Done = true;
						} else if (Line.charAt(StringIndex + 1) == ',') {
							StringIndex += 2;

							Done = true;
						} else {
							EndIndexPlusOne = StringIndex;
							StringIndex++;
						}
					} else {
						EndIndexPlusOne = StringIndex;
						StringIndex++;
					}
				}

				// When a quote is the last character, EndIndexPlusOne stays one past the end of
				// the line and the first substring throws. For example, in a,' the fallback gives
				// an empty token.
				try {
					Result[TokenIndex] = Line.substring(StartIndex, EndIndexPlusOne);
				} catch (Exception e) {
					Result[TokenIndex] = Line.substring(StartIndex, EndIndexPlusOne - 1);
				}
				Result[TokenIndex] =  Result[TokenIndex].trim();

				TokenIndex++;
			} else if (Line.charAt(StringIndex) == ',') {
				Result[TokenIndex] = "";
				StringIndex++;
				TokenIndex++;
			} else if (Line.charAt(StringIndex) == ' ') {
				StringIndex++;
			} else {
				int StartIndex = StringIndex;
				int EndIndexPlusOne = StringIndex + 1;

				boolean Done = false;
				// EndIndexPlusOne trails StringIndex until the next character is a comma or the
				// line ends. It is then set one past the current character, so "ab,c" yields "ab".
				while (StringIndex < Line.length() && !Done) {
					String LastChar = Line.substring(StringIndex, StringIndex + 1);
					if (StringIndex + 1 == Line.length()) {
						EndIndexPlusOne = StringIndex + 1;
						StringIndex++;

						Done = true;
					} else if (Line.charAt(StringIndex + 1) == ',') {
						EndIndexPlusOne = StringIndex + 1;
						StringIndex += 2;
						Done = true;
					} else {
						EndIndexPlusOne = StringIndex;
						StringIndex++;
					}
				}

				try {
					Result[TokenIndex] = Line.substring(StartIndex, EndIndexPlusOne);
				} catch (Exception e) {
					throw e;
				}
				Result[TokenIndex] =  Result[TokenIndex].trim();

				TokenIndex++;
			}
		}

		// The array is shrunk to the tokens actually filled, so callers see the real field count.
		if (TokenIndex < NumTokens) {
			String[] Temp = new String[TokenIndex];
			for (int i = 0; i < TokenIndex; i++)
				Temp[i] = Result[i];
			Result = Temp;
		}

		return Result;
	}

	private void LoadTableFromFile(STTable TheTable) throws Exception {
		int ColumnIndex = 0;
		int RowIndex = 0;
		STColumn TheColumn = null;
		int FileRow = 0;

		FileInputStream TheFileStream = null;
		DataInputStream TheDataStream = null;
		BufferedReader TheReader = null;

		// Both arrays are indexed by the token's position in the file. A null array means every
		// column is kept, or has no preset type.
		STColumn.COLUMN_TYPE[] TheColumnDataTypes = GetColumnDataTypes();

		boolean[] TheColumnsToInclude = GetColumnsToInclude();

		// Columns are removed one at a time from the front until the table is empty, so the file
		// fully defines the new columns.
		while (TheTable.GetNumColumns() > 0)
			TheTable.DeleteColumn(0);

		int TotalRows = 0;

		StartProgress("Loading from the file", "");
		try {
			String[] Tokens = null;

			// A ".csv" path overrides the delimiter setting, and the field keeps COMMA afterwards.
			String Extension = STFileUtil.GetFileExtension(GetPath());
			if (Extension.equalsIgnoreCase("csv"))
				Delimiter = DELIMITER.COMMA;

			TotalRows = GetNumLines(GetPath(), Charset);
			if (HasHeadings)
				TotalRows--;

			int NumRows = GetNumRows();
			// A row count of -1 means load every data line in the file from the start row on.
			if (NumRows == -1)
				NumRows = Math.max(TotalRows - Math.max(GetStartRow(), 0), 0);

			String Line;

			TheTable.SetNumRows(NumRows);

			TheFileStream = new FileInputStream(GetPath());
			TheDataStream = new DataInputStream(TheFileStream);

			// Each reader wraps the same file stream, and the finally block closes them in reverse
			// order.
			switch (Charset) {
			case ASCII:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream));
				break;
			case UTF_8:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream, "UTF-8"));
				break;
			}

			FileRow = 0;
			// FileRow counts every line handled, including the heading. RowIndex counts only
			// stored data rows, so with headings it trails FileRow by one. The loop ends at
			// NumRows rows or at the end of the file.
			while ((Line = TheReader.readLine()) != null && RowIndex < NumRows) {
				UpdateProgress("Loading " + FileRow + " of " + NumRows + " rows", 0, NumRows, FileRow);

				// At the first data line, if a start row is set, the first StartRow data lines are
				// dropped. The line reached is then parsed in place of the first data line, and
				// nothing is loaded when the file ends before it.
				if ((!HasHeadings && FileRow == 0) ||
						(HasHeadings && FileRow == 1)) {
					int StartRow = GetStartRow();
					if (StartRow != -1) {
						int SkippedRows = 0;
						while (SkippedRows < StartRow && (Line = TheReader.readLine()) != null) {
							SkippedRows++;
						}
						if (Line == null)
							break;
					}
				}

				// String.split drops trailing empty strings, so a line ending in delimiters yields
				// fewer tokens. Those columns are then left unset for that row.
				if (Delimiter == DELIMITER.COMMA)
					Tokens = SplitCSV(Line);
				else
					Tokens = Line.split(Pattern.quote(Delimiter.Value));

				int TokenCount = Tokens.length;

				ColumnIndex = 0;
				for (int i = 0; i < TokenCount; i++) {
					String TheToken = Tokens[i];
					// Kept tokens are packed into consecutive table columns, so ColumnIndex can
					// fall behind i when columns are excluded.
					if (TheColumnsToInclude == null || TheColumnsToInclude[i] == true) {
						// A column is added the first time any line reaches this kept position.
						// Its type is STRING unless the preset entry for file position i is known,
						// in which case the type at ColumnIndex is used.
						if (ColumnIndex >= TheTable.GetNumColumns()) {
							STColumn.COLUMN_TYPE TheColumnDataType = STColumn.COLUMN_TYPE.STRING;
							if (TheColumnDataTypes != null && TheColumnDataTypes[i] != STColumn.COLUMN_TYPE.UNKNOWN) {
								TheColumnDataType = TheColumnDataTypes[ColumnIndex];
							}

							TheTable.InsertColumn(-1, TheColumnDataType, "");
						}

						TheColumn = TheTable.GetColumn(ColumnIndex);
						if (FileRow == 0 && HasHeadings)
							TheColumn.SetHeading(TheToken);
						else {
							// Empty tokens leave the cell untouched instead of storing an empty
							// string.
							if (TheToken.length() > 0)
								TheColumn.SetCell(RowIndex, TheToken, false);
						}
						ColumnIndex++;
					}
				}

				if (FileRow > 0 || !HasHeadings) {
					RowIndex++;
				}

				FileRow++;
			}

			// Types are guessed after every cell is filled, and the preset types are passed along
			// to GuessColumnTypes.
			TheTable.GuessColumnTypes(TheColumnDataTypes);
		}
		catch (FileNotFoundException e) {
			// Only a missing file is reworded. Other failures propagate as thrown, and the finally
			// block still ends progress and closes the streams.
			throw new Exception("Sorry, the file '" + GetPath() + "' was not found");
		}
		finally {
			EndProgress();

			if (TheReader != null)
				TheReader.close();

			if (TheDataStream != null)
				TheDataStream.close();

			if (TheFileStream != null)
				TheFileStream.close();
		}
	}

	/**
	 * The Delimiter and HasHeadings parameters hide the fields, so the ".csv" override here
	 * changes only this call. Each line ends in CRLF. writeBytes keeps only the low byte of each
	 * character, so text outside Latin-1 is altered.
	 */
	private void SaveTableToFile(String TheFilePath, STTable TheTable, DELIMITER Delimiter, boolean HasHeadings) throws Exception {
		String Extension = STFileUtil.GetFileExtension(TheFilePath);
		if (Extension.equalsIgnoreCase("csv"))
			Delimiter = DELIMITER.COMMA;

		StartProgress("Saving to the file", "");
        try {
        	FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
        	DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

        	if (HasHeadings) { // If we're writing a header row
				String Line = "";

				for (int Column = 0; Column < TheTable.GetNumColumns(); Column++) {
					if (!Line.equals(""))
						Line +=  Delimiter.Value;

					String Token = TheTable.GetColumn(Column).GetHeading();
					// With a comma delimiter, a value containing a comma is wrapped in double
					// quotes so that SplitCSV reads it back as one field.
					if (Delimiter == DELIMITER.COMMA && Token.indexOf(',') != -1) {
						Token = "\"" + Token + "\"";
					}
					Line += Token;
				}

				Line += "\r\n";
				TheDataStream.writeBytes(Line);
			}

			int NumRows = TheTable.GetNumRows();
			for (int Row = 0; Row < NumRows; Row++) {
				UpdateProgress("", 0, NumRows, Row);
				String Line = "";

				for (int Column = 0; Column < TheTable.GetNumColumns(); Column++) {
					if (!Line.equals(""))
						Line +=  Delimiter.Value;

					String Token = TheTable.GetStringCell(Row, Column);
					// Null cells are written as empty fields, which keeps the column positions
					// aligned.
					if (Token == null)
						Token = "";

					if (Delimiter == DELIMITER.COMMA && Token.indexOf(44) != -1) // 44 is a comma
						Token = "\"" + Token + "\"";
					Line += Token;
				}

				Line += "\r\n";
            	TheDataStream.writeBytes(Line);
			}

            TheDataStream.close();
            TheFileStream.close();
        }
        catch (Exception e) {
        	throw e;
        }
        finally {
        	EndProgress();
        }
	}

	/**
	 * Joins the lines with CRLF whatever the original line endings were. For example, a MaxLines
	 * of 2 on a five-line file gives "l1\r\nl2\r\n". A MaxLines of -1 means no limit. The caller's
	 * stream is closed here.
	 */
	private String Private_LoadString(InputStream TheFileStream, CHARSET Charset, int MaxLines) throws Exception {
		int NumLines = 0;
		String Result = "";

		StartProgress("Reading the file", "");
		try {
			DataInputStream TheDataStream = new DataInputStream(TheFileStream);
			BufferedReader TheReader = null;

			switch (Charset) {
			case ASCII:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream));
				break;
			case UTF_8:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream, "UTF-8"));
				break;
			}

			String Line;
			while (((Line = TheReader.readLine()) != null) &&
					(MaxLines == -1 || NumLines < MaxLines)) {
				Result += Line + "\r\n";
				NumLines++;
			}
			TheReader.close();
			TheDataStream.close();
			TheFileStream.close();
		}
		finally {
			EndProgress();
		}

		return Result;
	}

	/**
	 * With a MaxLines of -1, the file is counted first and then read again. The array is sized to
	 * MaxLines, so a shorter file leaves trailing nulls. A MaxLines of 5 on a three-line file
	 * gives three lines followed by two nulls.
	 */
	private String[] Private_LoadLines(String TheFilePath, int MaxLines, CHARSET Charset) throws Exception {
		int NumLines = 0;

		StartProgress("Finding the number of lines in the file", "");
		if (MaxLines == -1)
			MaxLines = GetNumLines(TheFilePath, Charset);

		String[] Result = new String[MaxLines];

		NumLines = 0;
		try {
			FileInputStream TheFileStream = new FileInputStream(TheFilePath);
			DataInputStream TheDataStream = new DataInputStream(TheFileStream);
			BufferedReader TheReader = null;

			switch (Charset) {
			case ASCII:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream));
				break;
			case UTF_8:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream, "UTF-8"));
				break;
			}

			String Line;
			while (((Line = TheReader.readLine()) != null) && NumLines < MaxLines) {
				UpdateProgress("Reading the file", 0, MaxLines, NumLines);
				Result[NumLines] = Line;
				NumLines++;
			}
			TheReader.close();
			TheDataStream.close();
			TheFileStream.close();
		}
		catch (FileNotFoundException e) {
			throw new Exception("Sorry, the file '" + TheFilePath + "' was not found");
		}
		finally {
			EndProgress();
		}

		return Result;
	}

	/**
	 * The file is replaced, not appended to. Writing stops at the first null, so padded arrays
	 * from LoadLines can be written back. CRLF follows an entry only when another slot exists:
	 * ["a","b",null] gives a CRLF b CRLF, while ["a","b"] gives a CRLF b. Non-ASCII output uses
	 * writeUTF, which prefixes each string with a two-byte length.
	 */
	public void Private_SaveLines(String TheFilePath, String[] TheContent, CHARSET Charset) throws Exception {
		StartProgress("Appending to the file", "");
        try {
        	FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
        	DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

			for (int i = 0; i < TheContent.length && TheContent[i] != null; i++) {
				UpdateProgress("Writing to the file", 0, TheContent.length, i);
				if (Charset == CHARSET.ASCII) {
					TheDataStream.writeBytes(TheContent[i]);
					if (i + 1 < TheContent.length)
						TheDataStream.writeBytes("\r\n");
				} else {
					TheDataStream.writeUTF(TheContent[i]);
					if (i + 1 < TheContent.length)
						TheDataStream.writeUTF("\r\n");
				}

			}

            TheDataStream.close();
            TheFileStream.close();
        }
        catch (IOException TheException) {
        	throw TheException;
        }
        finally {
        	EndProgress();
        }
	}

	/**
	 * All table settings apply, including headings, the start row and column inclusion. The WKT
	 * column stays in the attribute table alongside the parsed geometries. JTS parse errors
	 * propagate.
	 */
	private void LoadLayerVectorsFromFile(STLayerVectors TheLayer) throws Exception {
		STTable TheTable = new STTable();

		LoadTableFromFile(TheTable);

		StartProgress("Loading from the file", "");
		try {
			TheLayer.SetTable(TheTable);

			TheLayer.SetNumFeatures(TheTable.GetNumRows());

			// Find the geometry column
			int GeometryColumn = -1;
			// Only row 0 is checked, and the search stops at the first column whose cell matches a
			// prefix.
			for (int i = 0; i < TheTable.GetNumColumns() && GeometryColumn == -1; i++) {
				STColumn TheColumn = TheTable.GetColumn(i);

				String WKT = TheColumn.GetStringCell(0);
				for (int j = 0; j < WKTPrefixes.length; j++) {
					if (WKT.length() > WKTPrefixes[j].length()) {
						String Prefix = WKT.substring(0, WKTPrefixes[j].length());
						if (Prefix.equals(WKTPrefixes[j])) {
							GeometryColumn = i;
						}
					}
				}
			}

			if (GeometryColumn != -1) {
				WKTReader Reader = new WKTReader();

				for (int Row = 0; Row < TheTable.GetNumRows(); Row++) {
					STColumn TheColumn = TheTable.GetColumn(GeometryColumn);
					String WKT = TheColumn.GetStringCell(Row);
					// Rows with a null WKT cell keep whatever geometry the layer already holds for
					// them.
					if (WKT != null) {
						Geometry TheGeometry;
						TheGeometry = Reader.read(WKT);
						TheLayer.SetGeometry(Row, TheGeometry);
					}
				}
			}
		}
		finally {
			EndProgress();
		}
	}

	/**
	 * Works in two passes. The table is saved through SaveTableToFile, then the first
	 * GetNumFeatures()+1 lines are read back as ASCII. The file is then rewritten with a delimiter
	 * and "GeometryData" appended to Lines[0], and the geometry's WKT appended to Lines[Row + 1].
	 */
	private void SaveToFile(String TheFilePath, STLayerVectors TheLayer, DELIMITER Delimiter, boolean HasHeadings) throws Exception {
		String Extension = STFileUtil.GetFileExtension(TheFilePath);
		if (Extension.equalsIgnoreCase("csv"))
			Delimiter = DELIMITER.COMMA;

		StartProgress("Saving to the file", "");
        try {
            STTable TheTable = TheLayer.GetTable();

            SaveTableToFile(TheFilePath, TheTable, Delimiter, HasHeadings);

            String[] Lines = LoadLines(TheFilePath, TheLayer.GetNumFeatures() + 1, CHARSET.ASCII);

        	FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
        	DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

        	// Write the header row
        	String Line;
			Line = Lines[0];
			Line = Line.trim();
			Line += Delimiter.Value + "GeometryData\r\n";
			TheDataStream.writeBytes(Line);

			int NumRows = TheTable.GetNumRows();
			for (int Row = 0; Row < NumRows; Row++) {
				UpdateProgress("", 0, NumRows, Row);
				Line = Lines[Row + 1];
				// Trimming removes any leftover line ending or padding before the geometry field
				// is appended.
				Line = Line.trim();

				Geometry TheGeometry = TheLayer.GetGeometry(Row);
				String WKT = TheGeometry.toText();
				Line += Delimiter.Value + WKT + "\r\n";

            	TheDataStream.writeBytes(Line);
			}

            TheDataStream.close();
            TheFileStream.close();
        }
        catch (Exception e) {
        	throw e;
        }
        finally {
        	EndProgress();
        }
	}

	/**
	 * Each line is one pixel row, and the first line's token count sets the width. For example,
	 * two tab-separated lines "1\t2\t3" give a 3 by 2 single-band FLOAT32 raster. Every token must
	 * parse as a double. The Delimiter field is used as it stands, so a ".csv" path relies on
	 * SetPath having chosen a comma.
	 */
	private void LoadFromFile(String TheFilePath, STRaster TheRaster) throws Exception {
		StartProgress("Loading from the file", "");
		try {
			String[] TheLines = LoadLines(TheFilePath, -1, CHARSET.ASCII);

			String TheLine = TheLines[0];

			// One line per pixel row, its values split by the delimiter
			TheRaster.SetWidthInPixels(TheLine.split(Pattern.quote(Delimiter.Value)).length);
			TheRaster.SetHeightInPixels(TheLines.length);
			TheRaster.SetNumBands(1);
			TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
			TheRaster.Allocate();
			for (int y = 0; y < TheLines.length; y++) {
				String[] Tokens = TheLines[y].split(Pattern.quote(Delimiter.Value));
				for (int x = 0; x < Tokens.length; x++)
					TheRaster.SetSample(x, y, 0, Double.parseDouble(Tokens[x]));
			}
		}
		finally {
			EndProgress();
		}
	}

	/**
	 * Writes one text line per pixel row. getBytes uses the platform default charset.
	 */
	private void SaveToFile(String TheFilePath, STRaster TheRaster, DELIMITER Delimiter) throws Exception {
		if (TheRaster.GetNumBands() != 1)
			throw new Exception("Sorry, only 1 band rasters can be saved to a text file. Use the band extractor to extract the band you'd like to save and try again");

		StartProgress("Saving to the file", "");
		try {
			FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
			BufferedOutputStream TheBufferedStream = new BufferedOutputStream(TheFileStream);

			String Line = null;

			int HeightInPixels = TheRaster.GetHeightInPixels();
			int WidthInPixels = TheRaster.GetWidthInPixels();

			for (int y = 0; y < HeightInPixels; y++) {
				UpdateProgress("Writing line " + y + " of " + HeightInPixels, 0, HeightInPixels, y);

				Line = "";
                switch (TheRaster.GetDataType()) {
				case UINT8:
					// The whole byte matrix is fetched on every row, and the mask turns signed
					// bytes into 0 to 255, so -1 is written as 255.
					byte[][] TheBuffer = TheRaster.GetMatrixOfBytes();
					int Temp = 0;
					for (int x = 0; x < WidthInPixels; x++) {
						if (x != 0)
							Line += Delimiter.Value;

						Temp = ((int) TheBuffer[y][x]) & 0xFF; // Cheesey way to convert unsigned 8 bit to 32 bit
						Line += Temp;
					}
					break;
				default:
					// Every other data type is written with the string form of GetSample for band
					// 0.
					for (int x = 0; x < WidthInPixels; x++) {
						if (x != 0)
							Line += Delimiter.Value;

						Line += TheRaster.GetSample(x, y, 0, 0);
					}
					break;
				}

				Line += "\r\n";
				byte[] Temp = Line.getBytes();
				TheBufferedStream.write(Temp);
			}

			TheBufferedStream.close();
            TheFileStream.close();
        }
        finally {
        	EndProgress();
        }
	}

	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);

		TheWriter.OpenObject("STFileText");
		{
			TheWriter.Write("HasHeadings", HasHeadings);
			TheWriter.Write("Charset", Charset.name());
		}
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STFileText");
		if (MyNode != null) {
			HasHeadings = MyNode.Get("HasHeadings", HasHeadings);
			Charset = CHARSET.valueOf(MyNode.Get("Charset", Charset.name()));
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings) throws Exception {
		super.GetProperties(TheSettings);

		if (Delimiter != DELIMITER.TAB)
			TheSettings.AddObject(STFileText.class, "Delimiter", Delimiter);
		if (HasHeadings != true)
			TheSettings.Add(STFileText.class, "HasHeadings", HasHeadings);
		if (Charset != CHARSET.ASCII)
			TheSettings.Add(STFileText.class, "Charset", Charset.name());
	}

	@Override
	public void SetProperties(STProperties TheSettings) throws Exception {
		super.SetProperties(TheSettings);

		Delimiter = (DELIMITER)TheSettings.GetObject(STFileText.class, "Delimiter", DELIMITER.values(), Delimiter);
		HasHeadings = TheSettings.Get(STFileText.class, "HasHeadings", HasHeadings);
		Charset = CHARSET.valueOf(TheSettings.Get(STFileText.class, "Charset", Charset.name()));
	}

	@Override
	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[] { STLayerPoint.class, STLayerRaster.class, STTable.class };
	}

	@Override
	public Class[] GetOutputClasses(int Index) throws Exception {
		return new Class[] { STLayerPoint.class, STLayerRaster.class, STTable.class };
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("File", new MySettingsPanel(), true);
	}

	@Override
	public STFileFormatter[] GetFileFormats(Class TheClass) throws Exception {
		return TheFileFormats;
	}

	@Override
	public boolean HasLoadDialog() {
		return true;
	}

	@Override
	public boolean HasSaveDialog() {
		return true;
	}

	@Override
	public String[] LoadHeadersFromFile(boolean IgnoreColumnsToInclude) throws Exception {
		String[] Result = null;

		String[] Lines = LoadLines(GetPath(), 1, CHARSET.ASCII);
		if (Lines != null) {
			if (Delimiter == DELIMITER.COMMA)
				Result = SplitCSV(Lines[0]);
			else
				Result = Lines[0].split(Pattern.quote(Delimiter.GetValue()));

			for (int i = 0; i < Result.length; i++)
				Result[i] = Result[i].trim();

			if (!IgnoreColumnsToInclude) {
				boolean[] TheColumnsToInclude = GetColumnsToInclude();
				if (TheColumnsToInclude != null) {
					int NumColumns = 0;
					for (int i = 0; i < TheColumnsToInclude.length; i++)
						if (TheColumnsToInclude[i])
							NumColumns++;

					String[] Temp = null;
					if (NumColumns > 0) {
						Temp = new String[NumColumns];

						int Index = 0;
						for (int i = 0; i < TheColumnsToInclude.length; i++)
							if (TheColumnsToInclude[i])
								Temp[Index++] = Result[i];
					}

					Result = Temp;
				}
			}
		}

		return Result;
	}

	@Override
	public void LoadFromFile(STBase TheContent) throws Exception {
		if (TheContent instanceof STTable) {
			STTable TheTable = (STTable)TheContent;

			LoadTableFromFile(TheTable);
		} else if (TheContent instanceof STLayerPoint) {
			STLayerPoint TheLayer = (STLayerPoint)TheContent;

			STTable TheAttributes = new STTable();
			LoadTableFromFile(TheAttributes);
			TheLayer.SetTable(TheAttributes);

			// The X, Y, Z and feature-name indexes are clamped to the last column so they stay in
			// range when the file has fewer columns. For example, a Z index of 2 with two columns
			// becomes 1.
			int ColumnCount = TheAttributes.GetNumColumns();
			if (TheLayer.GetXIndex() >= ColumnCount)
				TheLayer.SetXIndex(ColumnCount - 1);
			if (TheLayer.GetYIndex() >= ColumnCount)
				TheLayer.SetYIndex(ColumnCount - 1);
			if (TheLayer.GetZIndex() >= ColumnCount)
				TheLayer.SetZIndex(ColumnCount - 1);
			if (TheLayer.GetFeatureNameIndex() >= ColumnCount)
				TheLayer.SetFeatureNameIndex(ColumnCount - 1);

			if (GetName().equals(GetShortClassName()))
				TheLayer.SetName(STFileUtil.GetFileNameFromPath(GetPath(), false));

		} else if (TheContent instanceof STLayerRegions) {
			STLayerVectors TheLayer = (STLayerVectors)TheContent;

			LoadLayerVectorsFromFile(TheLayer);
		} else if (TheContent instanceof STLayerRaster) {
			STLayerRaster TheLayer = (STLayerRaster)TheContent;

			// A raster layer without a raster gets a new empty one, and the loader then fills it.
			if (TheLayer.GetRaster() == null)
				TheLayer.SetRaster(new STRaster());
			LoadFromFile(GetPath(), TheLayer.GetRaster());
		} else if (TheContent instanceof STRaster){
			LoadFromFile(GetPath(), (STRaster)TheContent);
		}
	}

	@Override
	public void SaveToFile(STBase TheContent) throws Exception {
		if (TheContent instanceof STTable) {
			STTable TheTable = (STTable)TheContent;

			SaveTableToFile(GetPath(), TheTable, Delimiter, HasHeadings);
		} else if (TheContent instanceof STLayerPoint) {
			STLayerPoint TheLayer = (STLayerPoint)TheContent;

			if (TheLayer.GetTable() != null) {
				STTable TheTable = TheLayer.GetTable();

				SaveTableToFile(GetPath(), TheTable, Delimiter, HasHeadings);
			}
		} else if (TheContent instanceof STLayerRegions) {
			STLayerVectors TheLayer = (STLayerVectors)TheContent;

			SaveToFile(GetPath(), TheLayer, Delimiter, HasHeadings);
		} else if (TheContent instanceof STLayerRaster) {
			STLayerRaster TheLayer = (STLayerRaster)TheContent;

			STRaster TheRaster = TheLayer.GetRaster();
			SaveToFile(GetPath(), TheRaster, Delimiter);
		} else if (TheContent instanceof STRaster) {
			SaveToFile(GetPath(), (STRaster)TheContent, Delimiter);
		} else
			throw new Exception("Sorry, " + TheContent.GetShortClassName() + " cannot be written to a plain text file");
	}

	@Override
	public void SetPath(String New) throws Exception {
		super.SetPath(New);

		if (New != null) {
			String Extension = STFileUtil.GetFileExtension(New);
			if (Extension != null && Extension.equalsIgnoreCase("csv"))
				SetDelimiter(DELIMITER.COMMA);
		}
	}

	public STFileText() throws Exception {
		SetName("Text File Handler");
	}

	public void SetHasHeadings(boolean New) {
		HasHeadings = New;
	}

	public boolean GetHasHeadings() {
		return HasHeadings;
	}

	public void SetDelimiter(DELIMITER New) {
		Delimiter = New;
	}

	public DELIMITER GetDelimiter() {
		return Delimiter;
	}

	public void SetCharset(CHARSET New) {
		Charset = New;
	}

	public CHARSET GetCharset() {
		return Charset;
	}

	/**
	 * Uses File.exists, so a directory path also returns true.
	 */
	public static boolean Exists(String TheFilePath) {
		boolean Result = false;

		File TheFile = new File(TheFilePath);
		Result = TheFile.exists();

		return Result;
	}

	/**
	 * Counts readLine results, so a final line without a terminator still counts and an empty file
	 * gives 0. A missing file is reported with a reworded message.
	 */
	public static int GetNumLines(String TheFilePath, CHARSET Charset) throws Exception {
		int NumRows = 0;

		FileInputStream TheFileStream = null;
		DataInputStream TheDataStream = null;
		BufferedReader TheReader = null;

		try {
			TheFileStream = new FileInputStream(TheFilePath);
			TheDataStream = new DataInputStream(TheFileStream);

			switch (Charset) {
			case ASCII:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream));
				break;
			case UTF_8:
				TheReader = new BufferedReader(new InputStreamReader(TheDataStream, "UTF-8"));
				break;
			}

			String Line;
			while ((Line = TheReader.readLine()) != null) {
				NumRows++;
			}
		}
		catch (FileNotFoundException e) {
			throw new Exception("Sorry, the file '" + TheFilePath + "' was not found");
		}
		finally {
			if (TheReader != null)
				TheReader.close();

			if (TheDataStream != null)
				TheDataStream.close();

			if (TheFileStream != null)
				TheFileStream.close();
		}

		return NumRows;
	}

	/**
	 * Uses a fresh instance, so any other instance's settings are not touched.
	 */
	public static String[] LoadLines(String TheFilePath, int MaxLines, CHARSET Charset) throws Exception {
		STFileText TheProcess = new STFileText();
		TheProcess.SetProgressDialogEnabled(false);

		return TheProcess.Private_LoadLines(TheFilePath, MaxLines, Charset);
	}

	public static void SaveLines(String TheFilePath, String[] TheContent) throws Exception {
		STFileText TheProcess = new STFileText();
		TheProcess.SetProgressDialogEnabled(false);

		TheProcess.Private_SaveLines(TheFilePath, TheContent, CHARSET.ASCII);
	}

	public static void SaveLines(String TheFilePath, String[] TheContent, CHARSET Charset) throws Exception {
		STFileText TheProcess = new STFileText();
		TheProcess.SetProgressDialogEnabled(false);

		TheProcess.Private_SaveLines(TheFilePath, TheContent, Charset);
	}

	public static String LoadString(String TheFilePath) throws Exception {
		return LoadString(TheFilePath, CHARSET.ASCII, -1);
	}

	public static String LoadString(String TheFilePath, CHARSET Charset) throws Exception {
		return LoadStringFromStream(new FileInputStream(TheFilePath), Charset, -1);
	}

	public static String LoadString(String TheFilePath, CHARSET Charset, int MaxLines) throws Exception {
		return LoadStringFromStream(new FileInputStream(TheFilePath), Charset, MaxLines);
	}

	public static String LoadStringFromStream(InputStream TheStream, CHARSET Charset, int MaxLines) throws Exception {
		STFileText TheProcess = new STFileText();
		TheProcess.SetProgressDialogEnabled(false);

		return TheProcess.Private_LoadString(TheStream, Charset, MaxLines);
	}

	/**
	 * Overwrites the file, writing only the low byte of each character.
	 */
	public static void SaveString(String TheFilePath, String TheContent) throws Exception {
    	FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
    	DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

    	TheDataStream.writeBytes(TheContent);

    	TheDataStream.close();
    	TheFileStream.close();
	}

	/**
	 * Opens the FileWriter in append mode with the platform default encoding, and creates the file
	 * if it is missing.
	 */
	public static void Append(String TheFilePath, String TheContent) throws Exception {
		FileWriter fstream = new FileWriter(TheFilePath, true);
		BufferedWriter out = new BufferedWriter(fstream);
		out.write(TheContent);

		//Close the output stream
		out.close();
		fstream.close();
	}

	/**
	 * Writes each element followed by CRLF. A null element becomes the text "null" through string
	 * concatenation.
	 */
	public static void SaveToFile(String TheFilePath, String[] TheArray) throws Exception {
		STProcess TheProcess = null;

		if (TheProcess != null)
			TheProcess.StartProgress("Saving to the file", "");
        try {
        	FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
        	DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

			int Row;

			for (Row = 0; Row < TheArray.length; Row++) {
				if (TheProcess != null)
					TheProcess.UpdateProgress("", 0, TheArray.length, Row);

				String Line = "";

				Line += TheArray[Row];

				Line += "\r\n";
            	TheDataStream.writeBytes(Line);
			}

            TheDataStream.close();
            TheFileStream.close();
        }
        catch (Exception e) {
        	throw e;
        }
        finally {
        	if (TheProcess != null)
        		TheProcess.EndProgress();
        }
	}

 	/**
 	 * Each value is written in Double.toString form, so 1 is written as "1.0".
 	 */
 	public static void SaveToFile(String TheFilePath, double[] TheArray) throws Exception {
		STProcess TheProcess = null;

		if (TheProcess != null)
			TheProcess.StartProgress("Saving to the file", "");
        try {
        	FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
        	DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

			int Row;

			for (Row = 0; Row < TheArray.length; Row++) {
				if (TheProcess != null)
					TheProcess.UpdateProgress("", 0, TheArray.length, Row);

				String Line = "";

				Line += Double.toString(TheArray[Row]);

				Line += "\r\n";
            	TheDataStream.writeBytes(Line);
			}

            TheDataStream.close();
            TheFileStream.close();
        }
        catch (Exception e) {
        	throw e;
        }
        finally {
        	if (TheProcess != null)
        		TheProcess.EndProgress();
        }
	}

 	public static void SaveToFile(String TheFilePath, int[] TheArray) throws Exception {
		STProcess TheProcess = null;

		if (TheProcess != null)
			TheProcess.StartProgress("Saving to the file", "");
        try {
        	FileOutputStream TheFileStream = new FileOutputStream(TheFilePath);
        	DataOutputStream TheDataStream = new DataOutputStream(TheFileStream);

			int Row;

			for (Row = 0; Row < TheArray.length; Row++) {
				if (TheProcess != null)
					TheProcess.UpdateProgress("", 0, TheArray.length, Row);

				String Line = "";

				Line += Integer.toString(TheArray[Row]);

				Line += "\r\n";
            	TheDataStream.writeBytes(Line);
			}

            TheDataStream.close();
            TheFileStream.close();
        }
        catch (Exception e) {
        	throw e;
        }
        finally {
        	if (TheProcess != null)
        		TheProcess.EndProgress();
        }
	}

 	/**
 	 * SetPath runs before SetDelimiter, so the caller's delimiter replaces the comma chosen for a
 	 * ".csv" path. SaveTableToFile still forces a comma for ".csv".
 	 */
 	public static void SaveToFile(String TheFilePath, STTable TheTable, DELIMITER Delimiter, boolean HasHeadings) throws Exception {
 		STFileText TheFile = new STFileText();
 		TheFile.SetProgressDialogEnabled(false);

 		TheFile.SetPath(TheFilePath);
 		TheFile.SetDelimiter(Delimiter);
 		TheFile.SetHasHeadings(HasHeadings);

 		TheFile.SaveToFile(TheTable);
 	}
}
