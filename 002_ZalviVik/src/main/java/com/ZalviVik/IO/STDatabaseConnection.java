/*
 * Keeps the settings for one database connection (driver, host, port, database name, login and
 * password) and hands out a JDBC connection built from them. The settings are written to and read
 * from JSON nodes and STProperties, and the inner panel lets a user edit them, list the databases
 * on the server and test the connection. Every connection request goes through the static
 * GetConnection, which keeps a single connection for the whole program, keyed by all six
 * parameters. The panel copies its controls into the outer fields through GetSettingsFromUI, which
 * needs SetSettingsToUI to have built the controls first.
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
	/**
	 * Each constant pairs a display name with a JDBC driver class name and flags for whether a
	 * host and a port apply. toString returns the display name, so the combo box and the
	 * connection key in GetConnection both use it.
	 */
	public enum DRIVER
	{
		ODBC
			("Microsoft's Open Database Connectivity (ODBC)",
			 "sun.jdbc.odbc.JdbcOdbcDriver",
			 false,false),
		POSTGRESQL
			("PostgreSQL (v7.0 and later)",
			 "org.postgresql.Driver",
			 true,true);

		private String Name = "";
		private String DriverClassName = "";
		private boolean HasHost = false;
		private boolean HasPort = false;

		private DRIVER(String NewName,String NewDriverClassName,boolean NewHasHost,boolean NewHasPort)
		{
			this.Name = NewName;
			this.DriverClassName = NewDriverClassName;
			this.HasHost = NewHasHost;
			this.HasPort = NewHasPort;
		}

		public String toString()
		{
			return this.Name;
		}

		public String GetDriverClassName()
		{
			return this.DriverClassName;
		}

		public boolean GetHasHost()
		{
			return this.HasHost;
		}

		public boolean GetHasPort()
		{
			return this.HasPort;
		}

		public String GetURL(String Host,int Port,String DatabaseName)
		{
			String URL = null;

			switch(this)
			{
				case ODBC:
				{
					URL = "jdbc:odbc:" + DatabaseName;
					break;
				}
				case POSTGRESQL:
				{
					URL = "jdbc:postgresql";
					if(Host != null)
						URL += "://" + Host + ":" + Port + "/" + DatabaseName;
					else
						URL += ":" + DatabaseName;
					break;
				}
			}

			return URL;
		}

		/**
		 * Matches a registered JDBC driver by its toString text with everything from the first '@'
		 * on removed. For example, "org.postgresql.Driver@1b6d3586" becomes
		 * "org.postgresql.Driver", which selects POSTGRESQL. The result is null when no constant's
		 * class name matches.
		 */
		public static DRIVER GetDriver(java.sql.Driver TargetDriver)
		{
			DRIVER Result = null;

			String TargetDriverName = TargetDriver.toString();
			int Index = TargetDriverName.indexOf("@");
			if(Index >= 0)
				TargetDriverName = TargetDriverName.substring(0,Index);

			int NumValues = values().length;
			for(int i = 0;i < NumValues;i++)
			{
				String DriverName = values()[i].GetDriverClassName();
				if(DriverName.equals(TargetDriverName))
					Result = values()[i];
			}

			return Result;
		}
	}

	/**
	 * The panel is an inner class, so it reads and writes the outer connection's fields directly
	 * and edits that one object.
	 */
	public class MyConnectionPanel extends STControlPanel
	{
		private STComboBoxControl DriverComboBox = null;
		private STTextFieldControl HostTextField = null;
		private STTextFieldControl PortTextField = null;
		private STComboBoxControl DatabaseComboBoxControl = null;
		private STTextFieldControl LoginTextField = null;
		private STTextFieldControl PasswordTextField = null;

		/**
		 * Always lists databases through STPostgreSQL by connecting to the "postgres" database,
		 * whatever driver is selected. With ReportErrors false, a failure such as an unreachable
		 * server or non-numeric port text leaves the list as it was and shows nothing; the button
		 * passes true.
		 */
		private void UpdateDatabases(boolean ReportErrors)
		{
			try
			{
				// Save the UI settings
				GetSettingsFromUI();

				// This goes through the shared static connection, so it replaces and closes
				// whatever connection was held for a different key.
				Connection Result = GetConnection(TheDriver,Host,Port,"postgres",Login,Password);
				STDatabase TheDatabase = new STPostgreSQL();
				String[] DatabaseNames = TheDatabase.GetDatabaseNames(Result);
				DatabaseComboBoxControl.AddItems(DatabaseNames,true);
				// Refilling the list selects its first entry, so the database read above is put back
				if(DatabaseName != null)
					DatabaseComboBoxControl.GetComboBox().setSelectedItem(DatabaseName);
			}
			catch (Exception e)
			{
				if(ReportErrors)
					STReport.Error(e);
			}
		}

		/**
		 * Builds the controls in a fixed order: the driver list, the host, port, login and
		 * password fields, the refresh button, the database list, a listener for enabling host and
		 * port, and the test button. It then selects the stored values, fills the database list
		 * and lays out the panel.
		 */
		public void SetSettingsToUI() throws Exception
		{
			Enumeration TheDrivers = DriverManager.getDrivers();
			Collection MyDrivers = new Vector();
			while(TheDrivers.hasMoreElements())
			{
				Driver TheDriver = (Driver)TheDrivers.nextElement();
				// Every registered driver gets an entry; a driver with no matching constant adds a
				// null entry.
				MyDrivers.add(DRIVER.GetDriver(TheDriver));
			}

			DriverComboBox = AddComboBoxControl("Drivers:",MyDrivers.toArray(),null);
			DriverComboBox.AddActionListener
			(
				new STActionListener()
				{
					public void ActionPerformed(ActionEvent evt) throws Exception
					{
						UpdateDatabases(false);
					}
				}
			);

			int NumItems = DriverComboBox.getComponentCount();
			System.out.println("NumItems=" + NumItems);

			HostTextField = AddTextFieldControl("Host:",Host);
			PortTextField = AddTextFieldControl("Port:",Integer.toString(Port));
			LoginTextField = AddTextFieldControl("Login:",Login);
			PasswordTextField = AddTextFieldControl("Password:",Password);

			STButtonControl UpdateDatabasesButton = AddButtonControl(null,"Update Databases Below");
			UpdateDatabasesButton.AddActionListener
			(
				new STActionListener()
				{
					public void ActionPerformed(ActionEvent evt)
					{
						try
						{
							// Save the UI settings
							GetSettingsFromUI();

							UpdateDatabases(true);
						}
						catch(Exception e)
						{
							STReport.Error(e);
						}
					}
				}
			);

			DatabaseComboBoxControl = AddComboBoxControl("Database:",null,null);
			// Editable so a database name that is not in the fetched list can still be typed and
			// read back.
			DatabaseComboBoxControl.GetComboBox().setEditable(true);

			// Update the enabled-ness of Host and Port when the selected driver changes
			DriverComboBox.AddActionListener
			(
				new STActionListener()
				{
					public void ActionPerformed(ActionEvent evt)
					{
						// ODBC disables both the host and port fields, and PostgreSQL enables
						// both.
						DRIVER MyDriver = (DRIVER)MyConnectionPanel.this.DriverComboBox.GetSelectedItem();
						HostTextField.setEnabled(MyDriver.HasHost);
						PortTextField.setEnabled(MyDriver.HasPort);
					}
				}
			);

			STButtonControl TestButton = AddButtonControl(null,"Test Database Connection");
			TestButton.AddActionListener
			(
				new STActionListener()
				{
					public void ActionPerformed(ActionEvent evt)
					{
						try
						{
							// Save the UI settings
							GetSettingsFromUI();

							// Listing the tables of the chosen database proves that the connection
							// works; the success dialog appears only if no exception was thrown.
							Connection Result = GetConnection(TheDriver,Host,Port,DatabaseName,Login,Password);
							 STDatabase TheDatabase = new STPostgreSQL();
							 TheDatabase.GetTableNames(Result);
							 int j = 12;

							 JOptionPane.showMessageDialog(null,"The connection was successful","Success!",JOptionPane.INFORMATION_MESSAGE);
						}
						catch(Exception e)
						{
							STReport.Error(e);
						}
					}
				}
			);

			// Show the stored values before they are read back from the controls
			DatabaseComboBoxControl.GetComboBox().setSelectedItem(DatabaseName);
			DriverComboBox.GetComboBox().setSelectedItem(TheDriver);

			// Fills the list quietly when the panel opens, so an unreachable server does not raise
			// an error.
			UpdateDatabases(false);

			UpdateBounds();
		}

		/**
		 * Port is parsed by GetInt, so its failure propagates to the caller. Because the database
		 * list is editable, the selection may be text the user typed.
		 */
		public void GetSettingsFromUI() throws Exception
		{
			TheDriver = (DRIVER)DriverComboBox.GetSelectedItem();
			Host = HostTextField.GetText();
			Port = PortTextField.GetInt();
			DatabaseName = (String)DatabaseComboBoxControl.GetSelectedItem();
			Login = LoginTextField.GetText();
			Password = PasswordTextField.GetText();
		}
	}

	/**
	 * Set only by AddSettingsPanels; GetSettingsFromPanel depends on it.
	 */
	private MyConnectionPanel TheConnectionPanel = null;

	// Serialized:
	private DRIVER TheDriver = DRIVER.POSTGRESQL;
	private String Host = "localhost", DatabaseName = "postgres", Login = "postgres", Password = "";
	private int Port = 5432;

	// TheConnection is a single static connection shared across all database connections
	private static Connection TheConnection = null;
	/**
	 * Holds the joined parameter key of the cached connection, not just a source name.
	 */
	private static String TheLastSource = null;

	public STDatabaseConnection()
	{
		super();
	}

	/**
	 * Writes the base properties first, then this object's settings under a child named
	 * "STDatabaseConnection", using the same key names ReadProperties looks up.
	 */
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
	{
		super.WriteProperties(TheWriter);

		TheWriter.OpenObject("STDatabaseConnection");

		TheWriter.Write("ConnectionType",this.TheDriver);
		TheWriter.Write("DatabaseName",this.DatabaseName);
		TheWriter.Write("Host",this.Host);
		TheWriter.Write("Port",this.Port);
		TheWriter.Write("Login",this.Login);
		TheWriter.Write("Password",this.Password);

		TheWriter.CloseObject();
	}

	/**
	 * A missing child node leaves every field unchanged, and each missing key falls back to the
	 * current value. A ConnectionType that names no constant makes valueOf throw
	 * IllegalArgumentException.
	 */
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
	{
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STDatabaseConnection");
		if(MyNode != null)
		{
			this.TheDriver = DRIVER.valueOf(MyNode.Get("ConnectionType",this.TheDriver.name()));
			this.Host = MyNode.Get("Host",this.Host);
			this.Port = MyNode.Get("Port",this.Port);
			this.DatabaseName = MyNode.Get("DatabaseName",this.DatabaseName);
			this.Login = MyNode.Get("Login",this.Login);
			this.Password = MyNode.Get("Password",this.Password);
		}
	}

	/**
	 * Null values are skipped, so SetProperties keeps the current value for them. The database
	 * name is stored under the key "Source".
	 */
	public void GetProperties(STProperties TheSettings) throws Exception
	{
		super.GetProperties(TheSettings);

		// Only store the driver when it differs from the default
		if(TheDriver != DRIVER.POSTGRESQL)
			TheSettings.Add(STDatabaseConnection.class,"ConnectionType",this.TheDriver.name());
		if(DatabaseName != null)
			TheSettings.Add(STDatabaseConnection.class,"Source",this.DatabaseName);
		if(Login != null)
			TheSettings.Add(STDatabaseConnection.class,"Login",this.Login);
		if(Password != null)
			TheSettings.Add(STDatabaseConnection.class,"Password",this.Password);
	}

	/**
	 * Each missing key falls back to the current value; for the driver this is its current
	 * constant name.
	 */
	public void SetProperties(STProperties TheSettings) throws Exception
	{
		super.SetProperties(TheSettings);

		this.TheDriver = DRIVER.valueOf(TheSettings.Get(STDatabaseConnection.class,"ConnectionType",this.TheDriver.name()));
		this.DatabaseName = TheSettings.Get(STDatabaseConnection.class,"Source",this.DatabaseName);
		this.Login = TheSettings.Get(STDatabaseConnection.class,"Login",this.Login);
		this.Password = TheSettings.Get(STDatabaseConnection.class,"Password",this.Password);
	}

	/**
	 * Each call creates a new panel and replaces the reference held for GetSettingsFromPanel.
	 */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
	{
		this.TheConnectionPanel = new MyConnectionPanel();
		TheDialog.AddTabPanel("Connection",this.TheConnectionPanel,true);
	}

	public final void SetDriver(DRIVER New)
	{
		this.TheDriver = New;
	}

	public final String GetSource()
	{
		return this.DatabaseName;
	}

	public final void SetSource(String New)
	{
		this.DatabaseName = New;
	}

	public final String GetLogin()
	{
		return this.Login;
	}

	public final void SetLogin(String New)
	{
		this.Login = New;
	}

	public final String GetPassword()
	{
		return this.Password;
	}

	public final void SetPassword(String New)
	{
		this.Password = New;
	}

	/**
	 * Requires AddSettingsPanels to have run first; otherwise the panel field is null.
	 */
	public final void GetSettingsFromPanel() throws Exception
	{
		TheConnectionPanel.GetSettingsFromUI();
	}

	/**
	 * Passes the stored Host and Port along with the other settings.
	 */
	public final Connection GetConnection() throws Exception
	{
		Connection Result = GetConnection(this.TheDriver,this.Host,this.Port,this.DatabaseName,this.Login,this.Password);
		return Result;
	}

	/**
	 * Chooses the database helper from the driver: ODBC maps to STSQLServer and POSTGRESQL to
	 * STPostgreSQL.
	 */
	public STDatabase NewDatabaseDriver()
	{
		STDatabase Result = null;

		switch(TheDriver)
		{
			case ODBC:
			{
				Result = new STSQLServer();
				break;
			}
			case POSTGRESQL:
			{
				Result = new STPostgreSQL();
				break;
			}
		}

		return Result;
	}

	/**
	 * Passes a null host and port 0, so for PostgreSQL the short URL form "jdbc:postgresql:" +
	 * Source is built.
	 */
	public static Connection GetConnection(DRIVER NewConnectionType,String Source,String Login,String Password) throws Exception
	{
		Connection TheConnection = GetConnection(NewConnectionType,null,0,Source,Login,Password);
		return TheConnection;
	}

	/**
	 * Reuses the static connection only while the key matches, for example "PostgreSQL (v7.0 and
	 * later)|localhost|5432|postgres|postgres|secret". Any differing parameter opens a new
	 * connection. With a null Source nothing is opened, and the connection already cached,
	 * possibly null or one built for other parameters, is returned.
	 */
	public static Connection GetConnection(DRIVER NewConnectionType,String Host,int Port,String Source,String Login,String Password) throws Exception
	{
		double StartTime1 = 0.0;
		double Duration_Connect = 0.0;

		// The driver, host, port, source, login and password together decide reuse.
		String Key = NewConnectionType + "|" + Host + "|" + Port + "|" + Source + "|" + Login + "|" + Password;
		if((TheConnection == null) || (TheLastSource == null) || !TheLastSource.equals(Key))
		{
			StartTime1 = STSystemUtil.GetSeconds();

			if(Source != null)
			{
				String url = NewConnectionType.GetURL(Host,Port,Source);
				Connection NewConnection = DriverManager.getConnection(url,Login,Password);
				// The old connection is closed only after the new one opened; if getConnection
				// throws, the previous connection and its key stay in place.
				if(TheConnection != null)
					TheConnection.close();
				TheConnection = NewConnection;

				Duration_Connect = STSystemUtil.GetSeconds() - StartTime1;
				// The key is recorded only after a successful connect, so a failed attempt is
				// retried on the next call.
				TheLastSource = Key;
			}
		}

		return TheConnection;
	}

}
