package com.ZalviVik.IO;

import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Utility.STSystemUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.InputStreamInStream;
import com.vividsolutions.jts.io.WKBReader;
import com.vividsolutions.jts.io.WKTWriter;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Base class for per-database SQL dialects; the instance methods throw until a subclass overrides
 * them, while the static helpers work on any JDBC connection.
 */
public class STDatabase {
	//***********************************************************************
	public String [] GetDatabaseNames(Connection TheConnection) throws Exception {	throw new Exception("Sorry, STDatabase.GetDatabaseNames() must be overriden"); }

	public String [] GetTableNames(Connection TheConnection) throws Exception {	throw new Exception("Sorry, STDatabase.GetTableNames() must be overriden"); }

	/**
	 * Subclasses must return the full CREATE TABLE statement for the layer's fields.
	 */
	public String GetCreateTableString(STLayer TheLayer, String TableName, String [] FieldNames) throws Exception { throw new Exception("Sorry, STDatabase.GetCreateTableString() must be overriden"); }

	/**
	 * Subclasses must return a complete update statement that writes the geometry into FieldName
	 * of the row whose IDFieldName equals ID.
	 */
	public String GetUpdateGeometryString(String TableName, String FieldName, String IDFieldName, int ID, Geometry TheInput) throws Exception { throw new Exception("Sorry, STDatabase.GetUpdateGeometryString() must be overriden"); }

	//***********************************************************************
	public static int GetNumRecords(Connection TheConnection, String SelectString) throws Exception
	{
		// Runs the whole query and walks every row just to count them, so a large result costs a
		// full fetch.
		Statement TheStatement = TheConnection.createStatement();
		ResultSet TheResultSet = TheStatement.executeQuery(SelectString);
		int Count = 0;
		while (TheResultSet.next())
			Count++;
		TheResultSet.close();
		TheStatement.close();
		return Count;
	}

	//***********************************************************************
	public static String [] GetStringValues(Connection TheConnection, String SelectString) throws Exception
	{
		String [] Result = null;
		// The query is run twice, once to size the array and once to fill it; if rows change
		// between the two runs the second pass can hold more rows than the array.
		int Count = GetNumRecords(TheConnection,SelectString);
		// Returns null rather than an empty array when the query yields no rows, so callers must
		// check for null.
		if (Count > 0)
		{
			Result = new String[Count];
			Statement TheStatement = TheConnection.createStatement();
			ResultSet TheResultSet = TheStatement.executeQuery(SelectString);
			Count = 0;
			while (TheResultSet.next())
			{
				// Only the first column of each row is read; JDBC columns are 1-based.
				Result[Count] = TheResultSet.getString(1);
				Count++;
			}

			TheResultSet.close();
			TheStatement.close();
		}

		return Result;
	}

	//***********************************************************************
	public static String AddWhereClause(String SelectString, String Clause)
	{
		// The search is case-sensitive and matches "WHERE" anywhere, including inside a quoted
		// value or column name, in which case AND is appended instead. For example "SELECT * FROM
		// t" with "id=3" gives "SELECT * FROM t WHERE id=3 ".
		int Index = SelectString.indexOf("WHERE");
		if (Index == -1)
			SelectString += " WHERE " + Clause + " ";
		else
			SelectString += " AND " + Clause + " ";

		return SelectString;
	}
	
	//***********************************************************************
	public static Geometry GetGeometry(STDatabaseConnection TheDatabaseConnection, String Query) throws Exception
	{
		// Declare a statement for making database calls
		Statement TheStatement = null;
		// Stays null if there is no connection or the query returns no rows.
		Geometry TheResult = null;

		// Open an initial connection with the database
		double StartTime = STSystemUtil.GetSeconds();
		try
		{
			// This connection is the shared static one from STDatabaseConnection, so it is never
			// closed here; only the statement is.
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			if (TheConnection != null)
			{
				// Marker
				double Duration_Query;
				double StartTime1 = STSystemUtil.GetSeconds();

				// Create a statement
				TheStatement = TheConnection.createStatement();
	
				// Execute the query
				ResultSet TheResultSet = TheStatement.executeQuery(Query);
      
				// Marker
				Duration_Query = STSystemUtil.GetSeconds() - StartTime1;
				StartTime1 = STSystemUtil.GetSeconds();

				// Get the first record
				if (TheResultSet.next())
				{
					// Create a stream to hold the geometry
					InputStream TheStream = TheResultSet.getBinaryStream(1);
					WKBReader TheReader = new WKBReader();
					InputStreamInStream TheInStream = new InputStreamInStream(TheStream);
					// The first column of the first row must hold the geometry as well-known
					// binary; any further rows are ignored.
					TheResult = TheReader.read(TheInStream);
				}

				// Marker
				double Duration_Fetch, Duration_ReadWKB;
				Duration_Fetch = STSystemUtil.GetSeconds() - StartTime1;
				StartTime1 = STSystemUtil.GetSeconds();
				// These durations are measured but never reported or returned.
				Duration_ReadWKB = STSystemUtil.GetSeconds() - StartTime1;
			}		
		}

		catch(Exception e)
		{
			throw e;
		}

		finally
		{
			// Closing the statement also closes its result set and the binary stream read from it.
			if (TheStatement != null)
				TheStatement.close();
			TheStatement = null;
		}

		double Duration_Overall = STSystemUtil.GetSeconds() - StartTime;

		return TheResult;	
	}

	//***********************************************************************
	public static void UpdateGeometry(STDatabaseConnection TheDatabaseConnection, String TableName, String FieldName, String IDFieldName, int ID, Geometry TheInput) throws Exception
	{
		// Declare a statement for making database calls
		Statement TheStatement = null;

		// Open an initial connection with the database
		double StartTime = STSystemUtil.GetSeconds();
		try
		{
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			if (TheConnection != null)
			{
				// Marker
				double Duration_Fetch;
				double StartTime1 = STSystemUtil.GetSeconds();

				// Convert to WKT
				WKTWriter TheWriter = new WKTWriter();  
				// The WKT text produced here is discarded; the query is built from the Geometry
				// itself by the driver-specific subclass.
				TheWriter.write(TheInput);

				// Get the proper database driver
				STDatabase TheDatabase = TheDatabaseConnection.NewDatabaseDriver();
				// The SQL dialect follows the connection's configured driver, so ODBC and
				// PostgreSQL connections get different update statements.
				String Query = TheDatabase.GetUpdateGeometryString(TableName, FieldName, IDFieldName, ID, TheInput);
    
				// Create a statement
				TheStatement = TheConnection.createStatement();
	
				// Execute the update
				TheStatement.execute(Query);
        
				// Marker
				Duration_Fetch = STSystemUtil.GetSeconds() - StartTime1;
				// The statement is closed here and again in the finally block, which closes it a
				// second time.
				TheStatement.close();
				double Duration_Close = STSystemUtil.GetSeconds() - StartTime1;
			}		
		}

		catch(Exception e)
		{
			throw e;
		}

		finally
		{
			if (TheStatement != null)
				TheStatement.close();
			TheStatement = null;
		}

		double Duration_Overall = STSystemUtil.GetSeconds() - StartTime;
	}
	
	//***********************************************************************
	public static int QueryIntValue(STDatabaseConnection TheDatabaseConnection, String Query) throws Exception
	{
		// Declare a result variable
		int Result = 0;
		
		// Declare a statement for making database calls
		Statement TheStatement = null;

		// Open an initial connection with the database
		try
		{
			// If no connection is available the query is not run and 0 is returned, the same as
			// when no row matches.
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			if (TheConnection != null)
			{
				// Create a statement
				TheStatement = TheConnection.createStatement();	
			
				// Execute the query
				ResultSet TheResultSet = TheStatement.executeQuery(Query);
      
				// Get the first record
				if (TheResultSet.next())
					Result = TheResultSet.getInt(1);
			}		
		}

		finally
		{
			if (TheStatement != null)
				TheStatement.close();
			TheStatement = null;
		}

		return Result;
	}

	//***********************************************************************
	public static double QueryDoubleValue(STDatabaseConnection TheDatabaseConnection, String Query) throws Exception
	{
		// Declare a result variable
		double Result = 0;
		
		// Declare a statement for making database calls
		Statement TheStatement = null;

		// Open an initial connection with the database
		try
		{
			// With no connection, or no row, the result stays 0.0, indistinguishable from a real
			// zero.
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			if (TheConnection != null)
			{
				// Create a statement
				TheStatement = TheConnection.createStatement();	
			
				// Execute the query
				ResultSet TheResultSet = TheStatement.executeQuery(Query);
      
				// Get the first record
				if (TheResultSet.next())
					Result = TheResultSet.getDouble(1);
			}		
		}

		finally
		{
			if (TheStatement != null)
				TheStatement.close();
			TheStatement = null;
		}

		return Result;
	}

	//***********************************************************************
	public static String QueryStringValue(STDatabaseConnection TheDatabaseConnection, String Query) throws Exception
	{
		// Declare a result variable
		String Result = null;
		
		// Declare a statement for making database calls
		Statement TheStatement = null;

		// Open an initial connection with the database
		try
		{
			// Returns null when there is no connection, no row, or a SQL NULL value.
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			if (TheConnection != null)
			{
				// Create a statement
				TheStatement = TheConnection.createStatement();	
			
				// Execute the query
				ResultSet TheResultSet = TheStatement.executeQuery(Query);
      
				// Get the first record
				if (TheResultSet.next())
					Result = TheResultSet.getString(1);
			}		
		}

		finally
		{
			if (TheStatement != null)
				TheStatement.close();
			TheStatement = null;
		}

		return Result;
	}

	//***********************************************************************
	public static void Execute2(STDatabaseConnection TheDatabaseConnection, String Command) throws Exception
	{
		// Declare a statement for making database calls
		Statement TheStatement = null;

		// Open an initial connection with the database
		try
		{
			// Silently does nothing when no connection can be obtained.
			Connection TheConnection = TheDatabaseConnection.GetConnection();
			if (TheConnection != null)
			{
				// Create a statement
				TheStatement = TheConnection.createStatement();	
			
				// Execute the command
				TheStatement.execute(Command);
			}		
		}

		finally
		{
			if (TheStatement != null)
				TheStatement.close();
			TheStatement = null;
		}
	}
}
