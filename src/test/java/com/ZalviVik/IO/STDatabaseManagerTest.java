/*
 * Drives the database manager's settings dialogs against a local PostgreSQL server with PostGIS,
 * much as a user would, and checks each result by reading the manager's output or by querying the
 * table directly over JDBC. Setup runs once and leaves a known set of tables. Each test builds a
 * dialog on the Swing event thread and calls Connect to fill its Connection tab. It then sets the
 * other tab's controls through reflection and presses OK. Processes are made synchronous before
 * any test runs, so the output and rows are ready once OnEDT returns.
 */
package com.ZalviVik.IO;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.vividsolutions.jts.io.WKTReader;

/**
 * Layers from and to a PostgreSQL (PostGIS) database on this machine, through the settings dialogs
 * of Scene > New Layer > From Database and the layer's Export To > Create Table.
 * The server runs on localhost:5432 with the login postgres / postgres (see .ci/run).
 */
public class STDatabaseManagerTest {

    /**
     * These values are shared by the dialog's Connection tab and the direct JDBC connections that
     * check results, so both reach the same server and database.
     */
    static final String LOGIN = "postgres", PASSWORD = "postgres", DATABASE = "postgres";

    /**
     * Runs once before all tests and drops every test table, so each run starts from the same
     * state whatever a previous run left behind.
     */
    @BeforeClass
    public static void Setup() throws Exception {
        // processes run on the calling thread, so their results and errors reach the test
        com.ZalviVik.Base.STProcess.SetGlobalAsynchronous(false);
        // A PostgreSQL URL with only a database name and no host connects to localhost on the
        // default port 5432.
        try (Connection TheConnection = DriverManager.getConnection("jdbc:postgresql:" + DATABASE, LOGIN, PASSWORD);
             Statement TheStatement = TheConnection.createStatement()) {
            // PostGIS supplies the geometry column type and ST_Area used below; IF NOT EXISTS lets
            // the statement succeed on every run.
            TheStatement.execute("CREATE EXTENSION IF NOT EXISTS postgis");
            TheStatement.execute("DROP TABLE IF EXISTS st_test_points");
            TheStatement.execute("DROP TABLE IF EXISTS st_test_regions");
            TheStatement.execute("DROP TABLE IF EXISTS st_test_update");
            TheStatement.execute("DROP TABLE IF EXISTS st_test_append");
            // Append writes into an existing table, so this one is made here. It has name, remarks
            // and a geometry field but no colour field, which AppendLayerWithAnUnmatchedColumn
            // depends on.
            TheStatement.execute("CREATE TABLE st_test_append (id serial PRIMARY KEY, region geometry, name varchar(20), remarks varchar(40))");
            // NewLayerFromDatabase reads point positions from the x and y columns; the serial id
            // gives rows 1 to 3 in insertion order.
            TheStatement.execute("CREATE TABLE st_test_points (id serial PRIMARY KEY, name varchar(20), x double precision, y double precision)");
            // Row i is "Site i" at (-105.5 + i, 40.25 + i); for example i = 2 gives Site 2 at
            // (-103.5, 42.25), the values the import test expects.
            try (PreparedStatement Insert = TheConnection.prepareStatement("INSERT INTO st_test_points (name, x, y) VALUES (?, ?, ?)")) {
                for (int i = 0; i < 3; i++) {
                    Insert.setString(1, "Site " + i);
                    Insert.setDouble(2, -105.5 + i);
                    Insert.setDouble(3, 40.25 + i);
                    Insert.execute();
                }
            }
        }
    }

    /**
     * Walks from the object's runtime class up through its superclasses, because getDeclaredField
     * only finds fields declared on that exact class and a panel may inherit the control it needs.
     */
    static Object Field(Object TheObject, String Name) throws Exception {
        for (Class C = TheObject.getClass(); C != null; C = C.getSuperclass()) {
            try {
                java.lang.reflect.Field TheField = C.getDeclaredField(Name);
                TheField.setAccessible(true);
                return TheField.get(TheObject);
            }
            catch (NoSuchFieldException e) { }
        }
        // Reached only after every class up to Object lacks the field.
        throw new NoSuchFieldException(Name);
    }

    // Fills the Connection tab as the user does and returns the dialog's other tab
    static STSettingsPanel Connect(STSettingsDialog TheDialog) throws Exception {
        // Panels are told apart by class name: the one whose name contains MyConnectionPanel is
        // the Connection tab, and any other panel nested in STDatabaseManager is the query, create
        // or append tab. If several match, the last one wins.
        STSettingsPanel Connection = null, Other = null;
        javax.swing.JTabbedPane Tabs = (javax.swing.JTabbedPane)Field(TheDialog, "TabbedPane");
        for (int i = 0; i < Tabs.getTabCount(); i++) {
            STSettingsPanel ThePanel = TheDialog.GetSettingsPanel(i);
            // This test must come first, because the connection panel's name may also contain
            // STDatabaseManager$ and would otherwise be taken as the other tab.
            if (ThePanel != null && ThePanel.getClass().getName().contains("MyConnectionPanel")) Connection = ThePanel;
            else if (ThePanel != null && ThePanel.getClass().getName().contains("STDatabaseManager$")) Other = ThePanel;
        }
        ((STTextFieldControl)Field(Connection, "LoginTextField")).SetText(LOGIN);
        ((STTextFieldControl)Field(Connection, "PasswordTextField")).SetText(PASSWORD);
        ((STComboBoxControl)Field(Connection, "DatabaseComboBoxControl")).GetComboBox().setSelectedItem(DATABASE);
        // Stays null when no such panel exists; a test then fails at its first use of the panel.
        return Other;
    }

    /**
     * Runs R on the Swing event thread and waits for it to finish. A checked exception cannot
     * leave the lambda, so it is stored in a one-element array and rethrown here, where the test
     * sees the original cause.
     */
    static void OnEDT(ThrowingRunnable R) throws Exception {
        Exception[] Error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> { try { R.run(); } catch (Exception e) { Error[0] = e; } });
        if (Error[0] != null) throw Error[0];
    }

    /**
     * Lets the test lambdas throw checked exceptions from reflection and from the dialog.
     */
    interface ThrowingRunnable { void run() throws Exception; }

    // New Layer > From Database: a point layer from the x and y columns of a table
    @Test
    public void NewLayerFromDatabase() throws Exception {
        // as Scene > New Layer > From Database (STScene.AddDatabase) does
        com.ZalviVik.Scene.STScene TheScene = new com.ZalviVik.Scene.STScene();
        // Setting the scene as output host makes OK add the new layer to that scene, which the
        // assertSame below checks.
        STDatabaseManager TheManager = new STDatabaseManager();
        TheManager.SetOutputHost(0, TheScene, null);
        // The dialog is built, shown and driven on the event thread, as Swing requires.
        OnEDT(() -> {
            STSettingsDialog TheDialog = TheManager.NewSettingsDialog(null, false, true);
            TheDialog.setVisible(true);
            STSettingsPanel Query = Connect(TheDialog);
            // Called after the connection fields are filled and before a table is chosen, as
            // happens when the user switches to this tab.
            Query.GotSelected();
            ((STComboBoxControl)Field(Query, "TableComboBox")).SetSelectedItem("st_test_points");
            // Runs the import; since processes are synchronous, the layer exists once this
            // returns.
            TheDialog.OKPressed();
        });
        STLayerPoint TheLayer = (STLayerPoint)TheManager.GetOutput(0);
        assertSame(TheLayer, TheScene.GetFirstContent(STLayerPoint.class, false));
        assertEquals(3, TheLayer.GetNumFeatures());
        for (int i = 0; i < 3; i++) {
            assertEquals(-105.5 + i, TheLayer.GetPoint(i)[0], 1e-9);
            assertEquals(40.25 + i, TheLayer.GetPoint(i)[1], 1e-9);
        }
        // Column 1 holds the names, so id appears to come first as in the table; row 2 of the
        // points table is Site 2.
        assertEquals("Site 2", TheLayer.GetTable().GetStringCell(2, 1));
    }

    // Export To > Create Table writes a polygon layer to a PostGIS table, read back as a vector layer
    @Test
    public void ExportLayerToTable() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetNumFeatures(2);
        TheLayer.GetTable().InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "Name");
        for (int i = 0; i < 2; i++) {
            // Triangle (0 0, i+1 0, 0 1) has area (i+1)/2: 0.5 for row 0 and 1.0 for row 1, the
            // values ST_Area must return.
            TheLayer.SetGeometry(i, new WKTReader().read("POLYGON((0 0, " + (i + 1) + " 0, 0 1, 0 0))"));
            TheLayer.GetTable().SetCell(i, 0, "Area " + i);
        }
        STDatabaseManager Export = new STDatabaseManager();
        Export.SetMode(STIO.MODE.SAVE);
        // Create Table takes a typed table name, so its panel needs no GotSelected or table list.
        Export.SetAction(STDatabaseManager.ACTION.CREATE_TABLE);
        OnEDT(() -> {
            STSettingsDialog TheDialog = Export.NewSettingsDialog(null, false, true);
            TheDialog.SetInput(0, TheLayer);
            TheDialog.setVisible(true);
            STSettingsPanel Create = Connect(TheDialog);
            ((STTextFieldControl)Field(Create, "TableNameTextField")).SetText("st_test_regions");
            ((JTextField[])Field(Create, "TheFieldNameFields"))[0].setText("geom");
            TheDialog.OKPressed();
        });
        // ORDER BY id returns rows in the order the layer's features were written.
        try (Connection TheConnection = DriverManager.getConnection("jdbc:postgresql:" + DATABASE, LOGIN, PASSWORD);
             ResultSet TheResults = TheConnection.createStatement().executeQuery("SELECT name, ST_Area(geom) FROM st_test_regions ORDER BY id")) {
            assertTrue(TheResults.next());
            assertEquals("Area 0", TheResults.getString(1));
            assertEquals(0.5, TheResults.getDouble(2), 1e-9);
            assertTrue(TheResults.next());
            assertEquals(1.0, TheResults.getDouble(2), 1e-9);
        }

        STDatabaseManager Import = new STDatabaseManager();
        Import.SetOutputHost(0, new com.ZalviVik.Scene.STScene(), null);
        OnEDT(() -> {
            STSettingsDialog TheDialog = Import.NewSettingsDialog(null, false, true);
            TheDialog.setVisible(true);
            STSettingsPanel Query = Connect(TheDialog);
            Query.GotSelected();
            ((STComboBoxControl)Field(Query, "LayerTypeComboBox")).SetSelectedItem(STDatabaseManager.LAYER_TYPE.VECTOR);
            ((STComboBoxControl)Field(Query, "TableComboBox")).SetSelectedItem("st_test_regions");
            TheDialog.OKPressed();
        });
        STLayerRegions Loaded = (STLayerRegions)Import.GetOutput(0);
        assertEquals(2, Loaded.GetNumFeatures());
        // The second triangle, with a base of 2 and a height of 1, keeps its area of 1.0 through
        // the round trip.
        assertEquals(1.0, Loaded.GetGeometry(1).getArea(), 1e-9);
    }

    // Export To > Append to Table with a layer column that the table has no field for: that column
    // is left out and the others go to their fields
    @Test
    public void AppendLayerWithAnUnmatchedColumn() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetNumFeatures(2);
        TheLayer.GetTable().InsertColumn(0, STColumn.COLUMN_TYPE.STRING, "Name");
        // The target table has no colour field, so this column has to be left out while Name and
        // Remarks still reach name and remarks.
        TheLayer.GetTable().InsertColumn(1, STColumn.COLUMN_TYPE.STRING, "Colour");
        TheLayer.GetTable().InsertColumn(2, STColumn.COLUMN_TYPE.STRING, "Remarks");
        for (int i = 0; i < 2; i++) {
            TheLayer.SetGeometry(i, new WKTReader().read("POLYGON((0 0, " + (i + 1) + " 0, 0 1, 0 0))"));
            TheLayer.GetTable().SetCell(i, 0, "Field " + i);
            TheLayer.GetTable().SetCell(i, 1, "Green");
            TheLayer.GetTable().SetCell(i, 2, "Grazed");
        }
        STDatabaseManager Export = new STDatabaseManager();
        Export.SetMode(STIO.MODE.SAVE);
        Export.SetAction(STDatabaseManager.ACTION.APPEND);
        OnEDT(() -> {
            STSettingsDialog TheDialog = Export.NewSettingsDialog(null, false, true);
            TheDialog.SetInput(0, TheLayer);
            TheDialog.setVisible(true);
            STSettingsPanel Append = Connect(TheDialog);
            Append.GotSelected();
            ((STComboBoxControl)Field(Append, "TableComboBox")).SetSelectedItem("st_test_append");
            TheDialog.OKPressed();
        });
        try (Connection TheConnection = DriverManager.getConnection("jdbc:postgresql:" + DATABASE, LOGIN, PASSWORD);
             ResultSet TheResults = TheConnection.createStatement().executeQuery("SELECT name, remarks, ST_Area(region) FROM st_test_append ORDER BY id")) {
            assertTrue(TheResults.next());
            assertEquals("Field 0", TheResults.getString(1));
            assertEquals("Grazed", TheResults.getString(2));
            assertEquals(0.5, TheResults.getDouble(3), 1e-9);
            assertTrue(TheResults.next());
            assertEquals("Field 1", TheResults.getString(1));
            // The table was made empty in Setup, so exactly the layer's two features were
            // appended.
            assertFalse(TheResults.next());
        }
    }

    // Export To > Update Table writes the layer's changed values to the rows of the table made by
    // Create Table that have the same id
    @Test
    public void UpdateTableFromLayer() throws Exception {
        STLayerRegions TheLayer = new STLayerRegions();
        TheLayer.SetNumFeatures(2);
        TheLayer.GetTable().InsertColumn(0, STColumn.COLUMN_TYPE.INTEGER, "id");
        TheLayer.GetTable().InsertColumn(1, STColumn.COLUMN_TYPE.STRING, "Name");
        TheLayer.GetTable().InsertColumn(2, STColumn.COLUMN_TYPE.INTEGER, "Count");
        for (int i = 0; i < 2; i++) {
            TheLayer.SetGeometry(i, new WKTReader().read("POLYGON((0 0, 1 0, 0 1, 0 0))"));
            // Row ids 10 and 20 with counts 1 and 2; Update matches rows by these ids.
            TheLayer.GetTable().SetCell(i, 0, 10 * (i + 1));
            TheLayer.GetTable().SetCell(i, 1, "Area " + i);
            TheLayer.GetTable().SetCell(i, 2, i + 1);
        }
        // The first pass creates st_test_update and the second updates it. The edits after the
        // first pass are what the update must carry.
        for (STDatabaseManager.ACTION Action : new STDatabaseManager.ACTION[] { STDatabaseManager.ACTION.CREATE_TABLE, STDatabaseManager.ACTION.UPDATE }) {
            STDatabaseManager Export = new STDatabaseManager();
            Export.SetMode(STIO.MODE.SAVE);
            Export.SetAction(Action);
            OnEDT(() -> {
                STSettingsDialog TheDialog = Export.NewSettingsDialog(null, false, true);
                TheDialog.SetInput(0, TheLayer);
                TheDialog.setVisible(true);
                STSettingsPanel ThePanel = Connect(TheDialog);
                // Create types a new table name, while Update picks the existing table from the
                // list and so needs GotSelected first.
                if (Action == STDatabaseManager.ACTION.CREATE_TABLE) {
                    ((STTextFieldControl)Field(ThePanel, "TableNameTextField")).SetText("st_test_update");
                    ((JTextField[])Field(ThePanel, "TheFieldNameFields"))[0].setText("geom");
                }
                else {
                    ThePanel.GotSelected();
                    ((STComboBoxControl)Field(ThePanel, "TableComboBox")).SetSelectedItem("st_test_update");
                }
                TheDialog.OKPressed();
            });
            // the user's edits between the two exports
            TheLayer.GetTable().SetCell(0, 1, "Lake O'Neil");
            // These edits run after both passes; only those made after the first pass reach the
            // table.
            TheLayer.GetTable().SetCell(1, 2, 7);
        }
        try (Connection TheConnection = DriverManager.getConnection("jdbc:postgresql:" + DATABASE, LOGIN, PASSWORD);
             ResultSet TheResults = TheConnection.createStatement().executeQuery("SELECT id, name, count FROM st_test_update ORDER BY id")) {
            // Row 10 takes the edited name, and its apostrophe must arrive unchanged, while its
            // count stays 1.
            assertTrue(TheResults.next());
            assertEquals(10, TheResults.getInt(1));
            assertEquals("Lake O'Neil", TheResults.getString(2));
            assertEquals(1, TheResults.getInt(3));
            // Row 20 keeps its name Area 1 and takes the edited count of 7.
            assertTrue(TheResults.next());
            assertEquals("Area 1", TheResults.getString(2));
            assertEquals(7, TheResults.getInt(3));
        }
    }
}
