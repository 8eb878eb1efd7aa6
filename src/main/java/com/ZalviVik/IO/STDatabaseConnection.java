/*
 * Holds the settings for one JDBC connection (driver kind, host, port, database, login, password),
 * saves and restores them through JSON and property sets, and returns a live Connection built from
 * them. All instances share one static connection cached under a key made from every setting.
 * Asking again with the same settings returns the open connection, while any changed setting opens
 * a new one and closes the old. The nested panel copies settings between these fields and Swing
 * controls, fills the database list from the server and tests a connection. NewDatabaseDriver
 * picks the SQL helper object that matches the chosen driver.
 */
package com.ZalviVik.IO;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STButtonControl;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Utility.STSystemUtil;

import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

public class STDatabaseConnection extends STIO
{
	//***********************************************************************
	public static enum DRIVER
	{
		/**
		 * Each constant pairs a display name with a JDBC driver class name and flags for whether
		 * host and port apply; toString returns the display name, so that text is what combo boxes
		 * show and what starts the connection cache key.
		 */
		ODBC("Microsoft's Open Database Connectivity (ODBC)","sun.jdbc.odbc.JdbcOdbcDriver",false,false),
		POSTGRESQL("PostgreSQL (v7.0 and later)","org.postgresql.Driver",true,true),
		;
		
		DRIVER(String NewName, String NewDriverClassName, boolean NewHasHost, boolean NewHasPort)
		{
			Name = NewName;
			DriverClassName = NewDriverClassName;
			HasHost = NewHasHost;
			HasPort = NewHasPort;
		}
		private String Name = "";
		private String DriverClassName = "";
		private boolean HasHost = false;
		private boolean HasPort = false;

		public String toString() { return Name; }
		public String GetDriverClassName() { return DriverClassName; }
		public boolean GetHasHost() { return HasHost; }
		public boolean GetHasPort() { return HasPort; }
		
		public String GetURL(String Host, int Port, String DatabaseName)
		{
			String URL = null;
			
			switch(this)
			{
			case ODBC:
				URL = "jdbc:odbc:" + DatabaseName;
				break;

			case POSTGRESQL:
				URL = "jdbc:postgresql";
				if (Host != null)
					URL += "://" + Host + ":" + Port + "/" + DatabaseName;
				else
					URL += ":" + DatabaseName;
				break;
			}

			return URL;
		}

		/**
		 * Maps a registered JDBC driver object back to a constant by comparing class names;
		 * returns null when no constant's class name matches.
		 */
		public static DRIVER GetDriver(Driver TargetDriver)
		{
			DRIVER Result = null;
			
			// A toString of the form "org.postgresql.Driver@1a2b" is cut at the "@" so only the
			// class name is compared.
			String TargetDriverName = TargetDriver.toString();
			int Index = TargetDriverName.indexOf("@");
			if (Index >= 0)
				TargetDriverName = TargetDriverName.substring(0,Index);
			
			int NumValues = DRIVER.values().length;
			for (int i=0;i<NumValues;i++)
			{
				String DriverName = DRIVER.values()[i].GetDriverClassName();
				if (DriverName.equals(TargetDriverName))
					Result = DRIVER.values()[i];
			}
			
			return Result;
		}
	};

	//***********************************************************************
	public class MyConnectionPanel extends STControlPanel
	{
		private STComboBoxControl DriverComboBox = null;
		private STTextFieldControl HostTextField = null;
		private STTextFieldControl PortTextField = null;
		private STComboBoxControl DatabaseComboBoxControl = null;
		private STTextFieldControl LoginTextField = null;
		private STTextFieldControl PasswordTextField = null;

		//***********************************************************************
		private void UpdateDatabases(boolean ReportErrors)
		{
			// Lists the databases on the configured server into the database combo box; when
			// ReportErrors is false every failure is silently ignored, which is how the
			// driver-change listener and the initial fill use it.
			try
			{
				GetSettingsFromUI();
				// Connects to the database named postgres rather than the selected one, so the
				// list can be filled before a database is chosen; because the key differs, this
				// replaces the shared cached connection, and the next GetConnection() with the
				// real settings reopens it.
				Connection Result = GetConnection(TheDriver,Host,Port,"postgres",Login,Password);
				STDatabase TheDatabase = new STPostgreSQL();

				String [] DatabaseNames = TheDatabase.GetDatabaseNames(Result);

				DatabaseComboBoxControl.AddItems(DatabaseNames, true);
				// Refilling the list selects its first entry, so the database read above is put back
				if (DatabaseName != null)
					DatabaseComboBoxControl.GetComboBox().setSelectedItem(DatabaseName);
			}

			catch (Exception e)
			{
				if (ReportErrors)
					STReport.Error(e);
			}
		}

		//***********************************************************************
		public void SetSettingsToUI() throws Exception
		{
			// Get the list of available drivers
			Enumeration TheDrivers = DriverManager.getDrivers();
			// Gets one entry per JDBC driver registered with DriverManager, in that order,
			// possibly null for drivers not covered by the enum.
			Collection MyDrivers = new Vector();
			while (TheDrivers.hasMoreElements()) 
			{ 
				Driver TheDriver = (Driver) TheDrivers.nextElement();
				MyDrivers.add(DRIVER.GetDriver(TheDriver));
			}

			// Show the available JDBC drivers
			DriverComboBox = AddComboBoxControl("Drivers:", MyDrivers.toArray(), null);
			// Changing the driver refreshes the database list without error dialogs.
			DriverComboBox.AddActionListener(new STActionListener()
				{
					public void ActionPerformed(ActionEvent evt) throws Exception
					{
						UpdateDatabases(false);
					}
				});

			int NumItems = DriverComboBox.getComponentCount();
			System.out.println("NumItems=" + NumItems);
			
			HostTextField = AddTextFieldControl("Host:",Host);
			PortTextField = AddTextFieldControl("Port:",Integer.toString(Port));
			LoginTextField = AddTextFieldControl("Login:",Login);
			PasswordTextField = AddTextFieldControl("Password:",Password);

			STButtonControl UpdateDatabasesButton = AddButtonControl(null, "Update Databases Below");
			// Unlike the listener above, this button reports failures to the user.
			UpdateDatabasesButton.AddActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt)
				{
					try
					{
						GetSettingsFromUI();
						UpdateDatabases(true);
					}

					catch (Exception e)
					{
						STReport.Error(e);
					}
				}
			});

			DatabaseComboBoxControl = AddComboBoxControl("Database:",null,null);
			// Editable so a name not yet in the list can be typed, and so setSelectedItem below
			// accepts a stored name the list does not contain.
			DatabaseComboBoxControl.GetComboBox().setEditable(true);

			// Second listener on the same combo: greys out the host and port fields for drivers
			// that do not use them.
			DriverComboBox.AddActionListener(new STActionListener()
				{
					public void ActionPerformed(ActionEvent evt)
					{
						DRIVER MyDriver = (DRIVER) DriverComboBox.GetSelectedItem();
						HostTextField.setEnabled(MyDriver.HasHost);
						PortTextField.setEnabled(MyDriver.HasPort);
					}
				});

			STButtonControl TestButton = AddButtonControl(null, "Test Database Connection");
			// Lists the tables of the selected database as the test; any failure in connecting or
			// listing is reported instead of the success message.
			TestButton.AddActionListener(new STActionListener()
			{
				public void ActionPerformed(ActionEvent evt)
				{
					try
					{
						GetSettingsFromUI();
						// Because the connection is cached per set of settings, this test reuses an
						// open connection only when none of the settings have changed.
						Connection Result = GetConnection(TheDriver,Host,Port,DatabaseName,Login,Password);
						STDatabase TheDatabase = new STPostgreSQL();

						TheDatabase.GetTableNames(Result);
						int j = 12;

						JOptionPane.showMessageDialog(null,"The connection was successful","Success!",JOptionPane.INFORMATION_MESSAGE);
					}

					catch (Exception e)
					{
						STReport.Error(e);
					}
				}
			});

			// Show the stored values before they are read back from the controls
			DatabaseComboBoxControl.GetComboBox().setSelectedItem(DatabaseName);
			// Selecting the driver can fire both listeners, and the refresh reads every control
			// back into the fields, so the database name has to be in its combo first or it would
			// be overwritten.
			DriverComboBox.GetComboBox().setSelectedItem(TheDriver);

			// Initial fill of the database list; failures stay silent so opening the dialog never
			// shows an error.
			UpdateDatabases(false);
			UpdateBounds();
		}

		//***********************************************************************
		public void GetSettingsFromUI() throws Exception
		{
			// Writes straight into the enclosing connection's fields, so any refresh or test
			// commits the values currently shown in the panel.
			TheDriver = (DRIVER) DriverComboBox.GetSelectedItem();
			Host = HostTextField.GetText();
			Port = PortTextField.GetInt();
			DatabaseName = (String) DatabaseComboBoxControl.GetSelectedItem();
			Login = LoginTextField.GetText();
			Password = PasswordTextField.GetText();
		}
	};

	// Settings
	private MyConnectionPanel TheConnectionPanel = null;
	/**
	 * Defaults target a local PostgreSQL server on its standard port 5432 with database and login
	 * postgres.
	 */
	private DRIVER TheDriver = DRIVER.POSTGRESQL;
	private String Host = "localhost";
	private int Port = 5432;
	private String DatabaseName = "postgres";
	private String Login = "postgres";
	private String Password = "";

	// Keep a static single connection
	private static Connection TheConnection = null;
	/**
	 * Key of the settings the cached connection was opened with; compared on every GetConnection
	 * call.
	 */
	private static String TheLastSource = null;

	//***************************************************************************************
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);

		// Settings go in their own child object so ReadProperties can find them by the same name
		// next to the base class's data.
		TheWriter.OpenObject("STDatabaseConnection");
		TheWriter.Write("ConnectionType",TheDriver);
		TheWriter.Write("DatabaseName",DatabaseName);
		TheWriter.Write("Host",Host);
		TheWriter.Write("Port",Port);
		TheWriter.Write("Login",Login);
		TheWriter.Write("Password",Password);
		TheWriter.CloseObject();
	}

	//***********************************************************************
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STDatabaseConnection");
		if (MyNode != null)
		{
			// Each value falls back to the current one when absent; the stored driver must be a
			// constant name or valueOf throws IllegalArgumentException.
			TheDriver = DRIVER.valueOf(MyNode.Get("ConnectionType", TheDriver.name()));
			Host = MyNode.Get("Host",Host);
			Port = MyNode.Get("Port",Port);
			DatabaseName = MyNode.Get("DatabaseName",DatabaseName);
			Login = MyNode.Get("Login",Login);
			Password = MyNode.Get("Password",Password);
		}
	}

	//***********************************************************************
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);
		// Only a non-default driver is stored; SetProperties falls back to the current driver when
		// the entry is missing. Host and port are not part of this property set.
		if (TheDriver != DRIVER.POSTGRESQL)
			TheSettings.Add(STDatabaseConnection.class,"ConnectionType",TheDriver.name());
		// The database name travels under the key "Source", matching GetSource and SetSource.
		if (DatabaseName != null)
			TheSettings.Add(STDatabaseConnection.class,"Source",DatabaseName);
		if (Login != null)
			TheSettings.Add(STDatabaseConnection.class,"Login",Login);
		if (Password != null)
			TheSettings.Add(STDatabaseConnection.class,"Password",Password);
	}

	//***********************************************************************
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);
		TheDriver = DRIVER.valueOf(TheSettings.Get(STDatabaseConnection.class,"ConnectionType",TheDriver.name()));
		DatabaseName = TheSettings.Get(STDatabaseConnection.class,"Source",DatabaseName);
		Login = TheSettings.Get(STDatabaseConnection.class,"Login",Login);
		Password = TheSettings.Get(STDatabaseConnection.class,"Password",Password);
	}

	//***********************************************************************
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		// A new panel is made each time; GetSettingsFromPanel reads from the most recent one and
		// fails if none was ever added.
		TheConnectionPanel = new MyConnectionPanel();
		TheDialog.AddTabPanel("Connection",TheConnectionPanel,true);
	}

	//***********************************************************************
	public final void SetDriver(DRIVER New) { TheDriver = New; }

	//***********************************************************************
	public final String GetSource() { return DatabaseName; }
	public final void SetSource(String New) { DatabaseName = New; }

	//***********************************************************************
	public final String GetLogin() { return Login; }
	public final void SetLogin(String New) { Login = New; }

	//***********************************************************************
	public final String GetPassword() { return Password; }
	public final void SetPassword(String New) { Password = New; }

	//***********************************************************************
	public final void GetSettingsFromPanel() throws Exception { TheConnectionPanel.GetSettingsFromUI(); }

	//***********************************************************************
	public final Connection GetConnection() throws Exception
	{
		// Passes the Host and Port settings so the URL targets the configured server.
		return GetConnection(TheDriver,Host,Port,DatabaseName,Login,Password);
	}

	//***********************************************************************
	public STDatabase NewDatabaseDriver()
	{
		STDatabase Result = null;
		// ODBC connections get the SQL Server helper and PostgreSQL the PostgreSQL one;
		// STDatabase.UpdateGeometry uses this to build its SQL.
		switch (TheDriver)
		{
			case ODBC:
				Result = new STSQLServer();
				break;

			case POSTGRESQL:
				Result = new STPostgreSQL();
				break;
		}

		return Result;
	}

	//***********************************************************************
	public static Connection GetConnection(DRIVER NewConnectionType, String Source, String Login, String Password) throws Exception
	{
		// Passes a null host and port 0, so a PostgreSQL URL takes the "jdbc:postgresql:" plus
		// name form without a server address.
		Connection TheConnection = GetConnection(NewConnectionType,null,0,Source,Login,Password);
		return TheConnection;
	}

	//***********************************************************************
	public static Connection GetConnection(DRIVER NewConnectionType, String Host, int Port, String Source, String Login, String Password) throws Exception
	{
		// Marker
		double Duration_Connect = 0;
		double StartTime1 = 0;

		// Create the connection if it doesn't already exist for these settings
		String Key = NewConnectionType + "|" + Host + "|" + Port + "|" + Source + "|" + Login + "|" + Password;
		if ((TheConnection == null) || (TheLastSource == null) || (TheLastSource.equals(Key) == false))
		{
			StartTime1 = STSystemUtil.GetSeconds();
			// With a null database name nothing is opened and the currently cached connection,
			// possibly null, is returned unchanged.
			if (Source != null)
			{
				// Build the url
				String url = NewConnectionType.GetURL(Host, Port, Source);

				// Connect to the database, and close the connection it replaces
				Connection NewConnection = DriverManager.getConnection(url,Login,Password);
				// The new connection is opened before the old one is closed, so if getConnection
				// throws, the old connection and its key stay in place.
				if (TheConnection != null)
					TheConnection.close();
				TheConnection = NewConnection;
				Duration_Connect = STSystemUtil.GetSeconds() - StartTime1;
				TheLastSource = Key;
			}
		}

		return TheConnection;
	}
};
