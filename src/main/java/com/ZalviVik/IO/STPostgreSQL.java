/*
 * PostgreSQL helpers built on STDatabase. They list databases from pg_database, list user tables
 * from pg_tables, and build CREATE TABLE SQL from a layer's attribute table. Test opens a
 * connection, calls both listing methods, and reports any exception through STReport.
 */
package com.ZalviVik.IO;

import com.ZalviVik.Base.STReport;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

import java.sql.Connection;

public class STPostgreSQL extends STDatabase {

    public String[] GetDatabaseNames(Connection TheConnection) throws Exception {
        String[] DatabaseNames = STDatabase.GetStringValues(TheConnection,"select datname from pg_database");
        return(DatabaseNames);
    }

    /**
     * Works in two passes: first count the names that start with neither "pg_" nor "sql_", then
     * copy them into an array of exactly that size. For example,
     * {"pg_class","roads","sql_features"} becomes {"roads"}. Every returned name must be non-null
     * for startsWith to work.
     */
    public String[] GetTableNames(Connection TheConnection) throws Exception {
        String[] TableNames = STDatabase.GetStringValues(TheConnection, "select tablename from pg_tables");
        int Count = 0;
        for (int i = 0; i < TableNames.length; i ++) {
            if (! TableNames[i].startsWith("pg_") && ! TableNames[i].startsWith("sql_")) Count ++;
        }
        String[] Result = new String[Count];
        Count = 0;
        for (int i = 0; i < TableNames.length; i ++) {
            if (! TableNames[i].startsWith("pg_") && ! TableNames[i].startsWith("sql_")) Result[Count ++] = TableNames[i];
        }
        return Result;
    }

    /**
     * FieldNames is offset by one. Entry 0 names the geometry column and is used only for vector
     * layers, and entry i+1 belongs to table column i, so the array needs at least
     * GetNumColumns()+1 entries. A null field name or "id" in any case skips that column, and the
     * emitted column name is the heading, not the field name.
     */
    public String GetCreateTableString(STLayer TheLayer, String TableName, String[] FieldNames) throws Exception  {
        STTable TheTable = TheLayer.GetTable();
        String CreateString = "CREATE TABLE " + TableName + " (id serial PRIMARY KEY ";
        if (TheLayer instanceof STLayerVectors) {
            if (FieldNames[0] != null) CreateString = CreateString + ", \n" + FieldNames[0] + " geometry";
        }
        for (int i = 0; i < TheTable.GetNumColumns(); i ++) {
            STColumn TheColumn = TheTable.GetColumn(i);
            String Name = TheColumn.GetHeading();
            String FieldName = FieldNames[i + 1];
            if (FieldName != null && ! FieldName.equalsIgnoreCase("id")) {
                // The switch has no default, so any column type other than these four adds
                // nothing. For columns [Count INTEGER] with FieldNames {"geom","n"} on a vector
                // layer, the result is "CREATE TABLE t (id serial PRIMARY KEY , \ngeom geometry,
                // \nCount integer); \n".
                switch (TheColumn.GetType()) {
                case INTEGER:
                    CreateString = CreateString + ", \n" + Name + " integer";
                    break;
                case DOUBLE:
                    CreateString = CreateString + ", \n" + Name + " double precision";
                    break;
                case DATE:
                    CreateString = CreateString + ", \n" + Name + " timestamp";
                    break;
                case STRING:
                    CreateString = CreateString + ", \n" + Name + " varchar(10000)";
                    break;
                }
            }
        }
        CreateString= CreateString + "); \n";
        return CreateString;
    }

    public void Test() {
        try {
            Connection TheConnection = STDatabaseConnection.GetConnection(STDatabaseConnection.DRIVER.POSTGRESQL,"postgres","postgres","cheatgrass");
            String[] TheNames = GetDatabaseNames(TheConnection);
            TheNames = GetTableNames(TheConnection);
            TheConnection.close();
            int i = 12;
        } catch (Exception Problem) {
            STReport.Error(Problem);
        }
    }
}
