/*
 * Lets the user edit one STSRS, taken from the base panel's GetObject, in one of five modes: none
 * (geographic), Google Mercator, a UTM or State Plane system with region, zone and linear units,
 * an EPSG code, or explicit values. Each SetTo… mode method replaces or keeps the SRS's projection
 * system and then calls SetAllToUI, which rebuilds every control from the SRS and ends with
 * UpdateEnabled. Event handlers write the user's choice into the SRS at once and refresh only the
 * controls that depend on it. NumBlocks is the shared guard: a handler acts only when it is zero
 * and raises it while working, so combo-box events fired by the panel's own refills are ignored.
 */
package com.ZalviVik.SRS;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.EPSG.STEPSGLookupDialog;
import com.ZalviVik.File.STFileChooser;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

public class STSRSPanel extends STProcessPanel
	{
	// Variables...
	
	private int NumBlocks=0;
	/**
	 * Passed to the projection explorer dialog; the Explorer button handler dereferences it, so
	 * SetProjectorManager must be called before that button can be pressed.
	 */
	private STProjectorManager TheProjectorManager=null;

	// General methods...
	
	private STSRS GetSRS() { STSRS TheSRS=(STSRS)GetObject(); return(TheSRS); }

	// Private methods...

		// Utility Methods

	private void SetupFavorites() throws Exception
		{
		// Favorites come from the application preferences and may contain null slots.
		STSRS [] TheFavorites=STApp.GetPreferences().GetFavoriteSRSes();
		
		// Compress the list...
		
		int Count=0;
		
		// The first pass counts non-null entries so the compact array can be sized exactly; for
		// example {A,null,B} gives Count 2.
		for (int i=0; i<TheFavorites.length; i++)
			{ if (TheFavorites[i]!=null) Count++; }
			
		STSRS [] TheFavorites2=new STSRS[Count];
		
		// Count is reused here as the write index into the compact array.
		Count=0;
		// The second pass copies the non-null entries in their original order, so {A,null,B}
		// becomes {A,B}.
		for (int i=0; i<TheFavorites.length; i++)
			{ if (TheFavorites[i]!=null) TheFavorites2[Count++]=TheFavorites[i]; }
		}
	/**
	 * Resets every radio button and editor to off, then turns on only those that fit the class of
	 * the SRS's current projection system.
	 */
	private void UpdateEnabled() throws Exception
		{
		// Disable...
		
		SpecifiedBy_None.setSelected(false);
		// The radio buttons are not put in a ButtonGroup in initComponents, so clearing all five
		// here is what leaves exactly one selected below.
		SpecifiedBy_GoogleMercator.setSelected(false);
		SpecifiedBy_ProjectionSystem.setSelected(false);
		SpecifiedBy_EPSGCode.setSelected(false);
		SpecifiedBy_Values.setSelected(false);

		// The region, zone and units setters enable their own combos when they fill them; running
		// this method last in a refresh gives it the final say and disables any combo that does
		// not apply to the current mode.
		ProjectionSystemComboBox.setEnabled(false);
		RegionComboBox.setEnabled(false);
		ZoneComboBox.setEnabled(false);
		LinearUnitsComboBox.setEnabled(false);
		GCSComboBox.setEnabled(false);
		GCSLookupButton.setEnabled(false);
		LookUpPCSEPSG.setEnabled(false);
		EPSGCodeTextField.setEnabled(false);

		// Enable...
		
		STSRS TheDestinSRS=GetSRS();
		
		// The three specific classes are tested before the generic non-null branch, so only other
		// projection systems, such as UTM or State Plane, reach the full type, region, zone and
		// units editors.
		if (TheDestinSRS.GetProjectionSystem() instanceof STPCSEPSGCode)
			{
			SpecifiedBy_EPSGCode.setSelected(true);
			LookUpPCSEPSG.setEnabled(true);
			EPSGCodeTextField.setEnabled(true);
			}
		else if (TheDestinSRS.GetProjectionSystem() instanceof STPCSValues)
			{
			SpecifiedBy_Values.setSelected(true);
			GCSComboBox.setEnabled(true);
			GCSLookupButton.setEnabled(true);
			}
		else if (TheDestinSRS.GetProjectionSystem() instanceof STGoogleMercator)
			{
			SpecifiedBy_GoogleMercator.setSelected(true);
			GCSComboBox.setEnabled(true);
			GCSLookupButton.setEnabled(true);
			}
		else if (TheDestinSRS.GetProjectionSystem()!=null)
			{
			// A UTM, State Plane or other non-special system makes every editor in the projection
			// block editable.
			SpecifiedBy_ProjectionSystem.setSelected(true);
			ProjectionSystemComboBox.setEnabled(true);
			GCSComboBox.setEnabled(true);
			GCSLookupButton.setEnabled(true);
			RegionComboBox.setEnabled(true);
			ZoneComboBox.setEnabled(true);
			LinearUnitsComboBox.setEnabled(true);
			}
		else
			{
			// A null projection system means geographic, so only the GCS choice stays editable.
			SpecifiedBy_None.setSelected(true);
			GCSComboBox.setEnabled(true);
			GCSLookupButton.setEnabled(true);
			}
		}

		// Set methods
	
	private enum PROJECTION_SYSTEM_TYPE
		{
		/**
		 * These are the predefined families listed in ProjectionSystemComboBox; toString supplies
		 * the display text shown in the combo.
		 */
		UTM("Universal Transverse Mercator (UTM)"),
		STATE_PLANE("United States, State Plane");
		
		private final String Text;
			
		PROJECTION_SYSTEM_TYPE(String New) { Text=New; }
		@Override public String toString() { return(Text); }
		
		/**
		 * Returns a new, default-configured instance on each call, so a change of type discards
		 * any earlier region, zone or unit settings.
		 */
		STProjectionSystem NewProjectionSystem()
			{
			STProjectionSystem Result=null;
			
			switch(this)
				{
				case UTM:
					// This is the same STUTM(10,false) default that SetToProjectionSystem uses
					// when it switches into this mode.
					Result=new STUTM(10,false);
					break;

				case STATE_PLANE:
					Result=new STStatePlane();
					break;

				// Neither constant reaches this branch; a null result could only come from a
				// constant added without its own case.
				default:
				break;
				}
			
			return(Result);
			}
		}
	/**
	 * Maps the SRS's system back to an enum constant with instanceof. It returns null for anything
	 * that is neither an STUTM nor an STStatePlane, including geographic, which makes the region
	 * and linear-unit refreshes skip their lists.
	 */
	private PROJECTION_SYSTEM_TYPE GetProjectionSystemTypeFromSRS() throws Exception
		{
		PROJECTION_SYSTEM_TYPE TheType=null;
		
		STSRS TheDestinSRS=GetSRS();

		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
		if (TheProjectionSystem instanceof STUTM) TheType=PROJECTION_SYSTEM_TYPE.UTM;
		else if (TheProjectionSystem instanceof STStatePlane) TheType=PROJECTION_SYSTEM_TYPE.STATE_PLANE;
		
		return(TheType);
		}
	/**
	 * Builds a fresh system of the type chosen in the combo and carries over only the selected
	 * linear unit. Region and zone are not copied, so they come from the new instance's own
	 * defaults.
	 */
	private STProjectionSystem GetProjectionSystemFromUI()
		{
		PROJECTION_SYSTEM_TYPE TheSystem=(PROJECTION_SYSTEM_TYPE)ProjectionSystemComboBox.getSelectedItem();	
		STProjectionSystem TheProjectionSystem=null;
		
			{
			if (TheSystem!=null)
				{
				TheProjectionSystem=TheSystem.NewProjectionSystem();
				// The unit is whatever the units combo holds at this moment, which is null when
				// that combo is empty.
				TheProjectionSystem.SetLinearUnits((STLinearUnit)LinearUnitsComboBox.getSelectedItem());
				}
			}
		
		return(TheProjectionSystem);
		}
	/**
	 * Fills the type combo with both enum constants only when some projection system exists; for
	 * geographic both the list and its label stay blank.
	 */
	private void SetProjectionSystemsToUI() throws Exception
		{
		TypeLabel.setText("");
		ProjectionSystemComboBox.removeAllItems();
		STSRS TheDestinSRS=GetSRS();
		
		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();

		if (TheProjectionSystem!=null)
			{
			SetupComboBox(ProjectionSystemComboBox,PROJECTION_SYSTEM_TYPE.values(),true);
			TypeLabel.setText("Type:");
			}
		}
	
	/**
	 * Refills the region list from the system's GetAvailableRegions for the current GCS. If the
	 * stored region ID is not in that list, the first entry is written back into the system so the
	 * model and the combo agree. For example, with available {"A","B"} and a stored "C", the
	 * system is set to "A" and "A" is selected.
	 */
	private void SetRegionsToUI() throws Exception
		{
		RegionLabel.setText("");
		RegionComboBox.removeAllItems();
		STSRS TheDestinSRS=GetSRS();
		

		// Only UTM and State Plane systems get a region list; every other kind leaves the label
		// blank and the combo empty.
		PROJECTION_SYSTEM_TYPE TheSystemType=GetProjectionSystemTypeFromSRS();
		if (TheSystemType!=null)
			{
			STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
			if (TheProjectionSystem!=null)
				{
				RegionLabel.setText(TheProjectionSystem.GetRegionName()+":");
			
				String [] Temp=TheProjectionSystem.GetAvailableRegions(TheDestinSRS.GetGCS());

				if (Temp!=null)
					{
					RegionComboBox.setEnabled(true);
					SetupComboBox(RegionComboBox,Temp,true);
					String RegionID=TheProjectionSystem.GetRegionID();
					if (STArrayUtil.FindInArray(Temp,RegionID)==-1)
						{
						RegionID=Temp[0];
						TheProjectionSystem.SetRegionID(RegionID);
						}
					RegionComboBox.setSelectedItem(RegionID);
					}
				else
					{
					RegionComboBox.setEnabled(false);
					}
				}
			}
		}
	/**
	 * Works like SetRegionsToUI, but it is gated only on a non-null system, not on the enum type.
	 * Any projected system that returns a zone list therefore gets a zone label and a zone combo.
	 */
	private void SetZonesToUI() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		
		ZoneLabel.setText("");
		ZoneComboBox.removeAllItems();
		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
		if (TheProjectionSystem!=null)
			{
			ZoneLabel.setText(TheProjectionSystem.GetZoneName()+":");
			
			String [] Temp=TheProjectionSystem.GetAvailableZones(TheDestinSRS.GetGCS());

			if (Temp!=null)
				{
				ZoneComboBox.setEnabled(true);
				SetupComboBox(ZoneComboBox,Temp,true);
				String ZoneID=TheProjectionSystem.GetZoneID();
				// A stored zone that is missing from the list is replaced by the first available
				// zone, both in the system and in the combo.
				if (STArrayUtil.FindInArray(Temp,ZoneID)==-1)
					{
					ZoneID=Temp[0];
					TheProjectionSystem.SetZoneID(ZoneID);
					}
				ZoneComboBox.setSelectedItem(ZoneID);
				}
			else
				{
				ZoneComboBox.setEnabled(false);
				}
			}
		}
	
	/**
	 * Refills the linear-unit choices for UTM and State Plane systems under the current GCS,
	 * falling back to the first offered unit when the stored one is not offered.
	 */
	private void SetLinearUnitsToUI() throws Exception
		{
		// Setup the linear units
		
		STSRS TheDestinSRS=GetSRS();
		PROJECTION_SYSTEM_TYPE TheSystem=GetProjectionSystemTypeFromSRS();

		LinearUnitsLabel.setText("");
		LinearUnitsComboBox.removeAllItems();

		if (TheSystem!=null)
			{
			STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
			if (TheProjectionSystem!=null)
				{
				LinearUnitsLabel.setText("Linear Units:");
			
				STLinearUnit [] Temp=TheProjectionSystem.GetAvailableLinearUnits(TheDestinSRS.GetGCS());

				if (Temp!=null)
					{
					LinearUnitsComboBox.setEnabled(true);
					SetupComboBox(LinearUnitsComboBox,Temp,true);
					
					STLinearUnit TheLinearUnits=TheProjectionSystem.GetLinearUnits();				
					// FindInArray returns -1 when the unit is not found; the chosen fallback is
					// written into the system before it is selected, so the model never holds a
					// unit that the combo does not show.
					if (STArrayUtil.FindInArray(Temp,TheLinearUnits)==-1)
						{
						TheLinearUnits=Temp[0];
						TheProjectionSystem.SetLinearUnits(TheLinearUnits);	
						}
					LinearUnitsComboBox.setSelectedItem(TheLinearUnits);
					}
				else
					{
					LinearUnitsComboBox.setEnabled(false);
					}
				}
			}
		}
	/**
	 * Chooses the mode from the class of the current system. Google Mercator goes straight to
	 * SetAllToUI, so its existing instance is kept, while the Google Mercator radio handler
	 * replaces it with a new one.
	 */
	private void SetSRSToGUI() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		
		if (TheDestinSRS.GetProjectionSystem()==null) SetToGeographic();
		else if (TheDestinSRS.GetProjectionSystem() instanceof STPCSValues) SetToValues();
		else if (TheDestinSRS.GetProjectionSystem() instanceof STPCSEPSGCode) SetToPCSEPSGCode();
		else if (TheDestinSRS.GetProjectionSystem() instanceof STGoogleMercator) SetAllToUI();
		else SetToProjectionSystem();
		}

		// General Set Methods
	
	private void SetAllToUI() throws Exception
		{
		// Each list is filled before its selection is set so that setSelectedItem finds the entry.
		// GCSes come before the region, zone and unit lists, which are all asked for the current
		// GCS, and UpdateEnabled comes last so its enabling overrides the enabling done by those
		// setters.
		SetGCSesToUI();
		SetGCSToUI();
		SetProjectionSystemsToUI();
		SetProjectionSystemToUI();
		SetRegionsToUI();
		SetZonesToUI();
		SetLinearUnitsToUI();
		SetEPSGCodeToUI();
		SetValuesToUI();
		UpdateEnabled();
		}
	/**
	 * Clearing the projection system is what marks the SRS as geographic; the GCS is left as it
	 * is.
	 */
	private void SetToGeographic() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();

		TheDestinSRS.SetProjectionSystem(null);
		
		SetAllToUI();
		}
	/**
	 * A new STGoogleMercator replaces any previous system each time; the GCS is kept.
	 */
	private void SetToGoogleMercator() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();

		TheDestinSRS.SetProjectionSystem(new STGoogleMercator());
		
		SetAllToUI();
		}
	/**
	 * Keeps an existing UTM, State Plane or other ordinary system as it is. Only a null,
	 * EPSG-code, values or Google Mercator system is replaced with the default UTM, and in that
	 * case the GCS is reset to WGS_84.
	 */
	private void SetToProjectionSystem() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();

		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
		if (TheProjectionSystem==null)
			{
			TheProjectionSystem=new STUTM(10,false);
			TheDestinSRS.SetProjectionSystem(TheProjectionSystem);
			TheDestinSRS.SetGCS(STGCS.WGS_84);
			}
		else if ((TheProjectionSystem instanceof STPCSEPSGCode) || (TheProjectionSystem instanceof STPCSValues) || (TheProjectionSystem instanceof STGoogleMercator))
			{
			TheProjectionSystem=new STUTM(10,false);
			TheDestinSRS.SetProjectionSystem(TheProjectionSystem);
			TheDestinSRS.SetGCS(STGCS.WGS_84);
			}
			
		SetAllToUI();
		}
	/**
	 * Converts the current system to its values form through GetPCSValues, so switching from UTM
	 * shows the same projection as values. Only a geographic SRS starts from an empty STPCSValues.
	 */
	private void SetToValues() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();

		STPCSValues NewProjectionSystem=new STPCSValues();

		if (TheProjectionSystem!=null) NewProjectionSystem=TheProjectionSystem.GetPCSValues();

		TheDestinSRS.SetProjectionSystem(NewProjectionSystem);
		
		SetAllToUI();
		}
	/**
	 * Carries over the EPSG code that GetPCSEPSGCode reports for the current system, or 0 when
	 * there is no system. The instance created first is replaced in both branches.
	 */
	private void SetToPCSEPSGCode() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();

		STProjectionSystem NewProjectionSystem=new STPCSEPSGCode();
		if (TheProjectionSystem!=null)
			{
			int ThePCSEPSGCode=TheProjectionSystem.GetPCSEPSGCode();
			NewProjectionSystem=new STPCSEPSGCode(ThePCSEPSGCode);
			TheDestinSRS.SetProjectionSystem(NewProjectionSystem);
			}
		else
			{
			NewProjectionSystem=new STPCSEPSGCode(0);
			TheDestinSRS.SetProjectionSystem(NewProjectionSystem);
			}
		 	
		
		SetAllToUI();
		}
	/**
	 * For an EPSG-code, values or Google Mercator system the type lookup gives null, and selecting
	 * null leaves the type combo with no selection.
	 */
	private void SetProjectionSystemToUI() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		
		if (TheDestinSRS!=null)
			{
			STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
		
			if (TheProjectionSystem!=null)
				{
				PROJECTION_SYSTEM_TYPE TheProjectionSystemType=GetProjectionSystemTypeFromSRS();
				ProjectionSystemComboBox.setSelectedItem(TheProjectionSystemType);
				}
			}
		}
	/**
	 * Shows the SRS's EPSG code for any projected system, including 0 as "0", and blanks the field
	 * for geographic.
	 */
	private void SetEPSGCodeToUI() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();

		if (TheDestinSRS.GetProjectionSystem()==null)
			{
			EPSGCodeTextField.setText("");
			}
		else
			{
			int EPSGCode=TheDestinSRS.GetEPSGCode();
			if (EPSGCode==0) { int I=12; }

			EPSGCodeTextField.setText(Integer.toString(EPSGCode));
			}
		}
	/**
	 * A geographic SRS is offered the full STGCS catalog, while a projected system is offered only
	 * the GCSes it reports as available; a null list leaves the combo empty.
	 */
	private void SetGCSesToUI() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		
		STGCS [] TheGCSes=STGCS.GetGCSes();

		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();	
		GCSComboBox.removeAllItems();

		if (TheProjectionSystem!=null)
			{
			TheGCSes=TheProjectionSystem.GetAvailableGCSes();
			}
		
		if (TheGCSes!=null)
			{
			for (int i=0; i<TheGCSes.length; i++)
				{ GCSComboBox.addItem(TheGCSes[i]); }
			}
		}
	/**
	 * Searches the full catalog, not the combo's current items, comparing with equals. A GCS that
	 * is absent from the catalog, such as one from an EPSG lookup, is appended to the combo and
	 * selected so that it can still be shown.
	 */
	private void SetGCSToUI() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		
		STGCS TheGCS=TheDestinSRS.GetGCS();
		STGCS [] TheGCSes=STGCS.GetGCSes();

		int GCSIndex = -1;
		for (int i = 0; i < TheGCSes.length; i++)
			{
			if (TheGCSes[i].equals(TheGCS))
				{
				GCSIndex = i;
				GCSComboBox.setSelectedItem(TheGCSes[i]);
				}
			}
			
		if (GCSIndex == -1)
			{
			GCSComboBox.addItem((TheGCS));
			GCSComboBox.setSelectedItem(TheGCS);
			}
		}
	/**
	 * Shows the values-form description for a system given by values or by an EPSG code; an EPSG
	 * code of 0 (not typed yet) has no values. It assumes GetPCSValues never returns null.
	 */
	private void SetValuesToUI() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		
		STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
		PCSValueLabel.setText("");

		if ((TheProjectionSystem!=null) && ((TheProjectionSystem instanceof STPCSValues) || (TheProjectionSystem.GetPCSEPSGCode()!=0)))
			{
			STPCSValues TheValues=TheProjectionSystem.GetPCSValues();
			String TheText=TheValues.GetInformation();
			// PCSValueLabel is a JTextPane set to text/html, so the information text is rendered
			// as HTML.
			PCSValueLabel.setText(TheText);
			}
		}

		// Get methods

	private void SetProjectionSystemToProcess() throws Exception
		{
		// Try to set up the projection system container...
		
		STSRS TheDestinSRS=GetSRS();

		// No selected type is taken to mean geographic, and the projection system is cleared.
		PROJECTION_SYSTEM_TYPE TheSystem=(PROJECTION_SYSTEM_TYPE)ProjectionSystemComboBox.getSelectedItem();	

		if (TheSystem!=null)
			{
			// The SRS receives an entirely new system, so any region or zone chosen earlier is
			// dropped.
			STProjectionSystem TheSystem2=GetProjectionSystemFromUI();
			TheDestinSRS.SetProjectionSystem(TheSystem2);
			
			STGCS TheGCS=(STGCS)GCSComboBox.getSelectedItem();
			// The combo's GCS is used only for this test. When it is supported, the SRS keeps the
			// GCS it already holds; otherwise the SRS moves to the first GCS the new system
			// offers.
			if (!TheSystem2.SupportsGCS(TheGCS))
				{
				STGCS [] TheGCSes=TheSystem2.GetAvailableGCSes();
				TheDestinSRS.SetGCS(TheGCSes[0]);
				}
			}
		else
			{
			TheDestinSRS.SetProjectionSystem(null);
			}
		}
	private void SetEPSGCodeToProcess() throws Exception
		{
		STSRS TheDestinSRS=GetSRS();
		// This runs on every key release, so the SRS follows the field as it is typed; no other
		// control is refreshed from here.
		int EPSGCode=STStringUtil.ParseInt(EPSGCodeTextField.getText(),false);
		TheDestinSRS.SetEPSGCode(EPSGCode);
		}
		
		// Interface setting & getting...
		
	public void SetSettingsToUI() throws Exception
	 	{
	 	super.SetSettingsToUI();
		
	 	// Raised while the SRS is loaded into the controls, so combo events fired by the refills
	 	// do not write partial state back into the SRS.
	 	NumBlocks++;
	
	 	MakeSticky(PCSValueLabel,STBaseDialog.STICKY.NONE,STBaseDialog.STICKY.SIZE,10,10);
	
		STSRS TheDestinSRS=GetSRS();
	
		if (TheDestinSRS==null) throw new Exception("Whsoop");
		
		SetupFavorites();
		SetSRSToGUI();

		NumBlocks--;
	 	}
	public void GetSettingsFromUI() throws Exception
	 	{
	 	// Nothing is gathered here because every handler writes its change into the SRS at once.
	 	super.GetSettingsFromUI();
		
		// Nothing here, yet...
		}
		
		// Initialization...
	
	public STSRSPanel()
		{
		// The controls stay empty until SetSettingsToUI loads an SRS into them.
		initComponents();
		}
	public void SetProjectorManager(STProjectorManager NewProjectorManager) { TheProjectorManager=NewProjectorManager; }

	// Automatically generated GUI code...

	private void initComponents() {//GEN-BEGIN:initComponents
        TypeLabel = new JLabel();
        SpecifiedBy_Values = new JRadioButton();
        RegionComboBox = new JComboBox<>();
        SpecifiedBy_ProjectionSystem = new JRadioButton();
        SpecifiedBy_EPSGCode = new JRadioButton();
        EPSGCodeTextField = new JTextField();
        BrowseForPRJ = new JButton();
        GCSComboBox = new JComboBox<>();
        ProjectionSystemComboBox = new JComboBox<>();
        ZoneComboBox = new JComboBox<>();
        RegionLabel = new JLabel();
        LookUpPCSEPSG = new JButton();
        LinearUnitsComboBox = new JComboBox<>();
        ZoneLabel = new JLabel();
        LinearUnitsLabel = new JLabel();
        jLabel12 = new JLabel();
        EditValuesButton = new JButton();
        SpecifiedBy_None = new JRadioButton();
        jLabel1 = new JLabel();
        GCSLookupButton = new JButton();
        jScrollPane2 = new JScrollPane();
        PCSValueLabel = new JTextPane();
        jLabel2 = new JLabel();
        SpecifiedBy_GoogleMercator = new JRadioButton();

        TypeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // Most labels come from this bundle, while several texts further down are set as literals.
        ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/SRS/Bundle"); // NOI18N
        TypeLabel.setText(bundle.getString("STSRSPanel.jLabel10.text")); // NOI18N
        add(TypeLabel);
        TypeLabel.setBounds(20, 190, 100, 20);

        SpecifiedBy_Values.setText(bundle.getString("STSRSPanel.SpecifiedBy_Values.text")); // NOI18N
        SpecifiedBy_Values.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SpecifiedBy_ValuesActionPerformed(evt);
            }
        });
        add(SpecifiedBy_Values);
        SpecifiedBy_Values.setBounds(10, 350, 190, 23);

        RegionComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                RegionComboBoxActionPerformed(evt);
            }
        });
        add(RegionComboBox);
        RegionComboBox.setBounds(130, 220, 280, 22);

        SpecifiedBy_ProjectionSystem.setText(bundle.getString("STSRSPanel.SpecifiedBy_ProjectionSystem.text")); // NOI18N
        SpecifiedBy_ProjectionSystem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SpecifiedBy_ProjectionSystemActionPerformed(evt);
            }
        });
        add(SpecifiedBy_ProjectionSystem);
        SpecifiedBy_ProjectionSystem.setBounds(10, 160, 140, 23);

        SpecifiedBy_EPSGCode.setText(bundle.getString("STSRSPanel.SpecifiedBy_EPSGCode.text")); // NOI18N
        SpecifiedBy_EPSGCode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SpecifiedBy_EPSGCodeActionPerformed(evt);
            }
        });
        add(SpecifiedBy_EPSGCode);
        SpecifiedBy_EPSGCode.setBounds(10, 320, 160, 23);

        // A key listener is used instead of an action listener, so the SRS is updated on each
        // keystroke rather than only on Enter.
        EPSGCodeTextField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                EPSGCodeTextFieldKeyReleased(evt);
            }
        });
        add(EPSGCodeTextField);
        EPSGCodeTextField.setBounds(180, 320, 110, 20);

        BrowseForPRJ.setText(bundle.getString("STSRSPanel.BrowseForPRJ.text")); // NOI18N
        BrowseForPRJ.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                BrowseForPRJActionPerformed(evt);
            }
        });
        add(BrowseForPRJ);
        BrowseForPRJ.setBounds(310, 550, 100, 23);

        GCSComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GCSComboBoxActionPerformed(evt);
            }
        });
        add(GCSComboBox);
        GCSComboBox.setBounds(130, 40, 160, 22);

        ProjectionSystemComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ProjectionSystemComboBoxActionPerformed(evt);
            }
        });
        add(ProjectionSystemComboBox);
        ProjectionSystemComboBox.setBounds(130, 190, 280, 22);

        ZoneComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ZoneComboBoxActionPerformed(evt);
            }
        });
        add(ZoneComboBox);
        ZoneComboBox.setBounds(130, 250, 280, 22);

        RegionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        RegionLabel.setText(bundle.getString("STSRSPanel.RegionName.text")); // NOI18N
        add(RegionLabel);
        RegionLabel.setBounds(0, 220, 120, 20);

        LookUpPCSEPSG.setText(bundle.getString("STSRSPanel.LookUpEPSG.text")); // NOI18N
        LookUpPCSEPSG.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LookUpPCSEPSGActionPerformed(evt);
            }
        });
        add(LookUpPCSEPSG);
        LookUpPCSEPSG.setBounds(310, 320, 100, 20);

        LinearUnitsComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                LinearUnitsComboBoxActionPerformed(evt);
            }
        });
        add(LinearUnitsComboBox);
        LinearUnitsComboBox.setBounds(130, 280, 280, 22);

        ZoneLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        ZoneLabel.setText(bundle.getString("STSRSPanel.ZoneName.text")); // NOI18N
        add(ZoneLabel);
        ZoneLabel.setBounds(10, 250, 110, 20);

        LinearUnitsLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        LinearUnitsLabel.setText(bundle.getString("STSRSPanel.UnitName1.text")); // NOI18N
        add(LinearUnitsLabel);
        LinearUnitsLabel.setBounds(0, 280, 130, 20);

        jLabel12.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel12.setText(bundle.getString("STSRSPanel.jLabel12.text")); // NOI18N
        add(jLabel12);
        jLabel12.setBounds(20, 40, 100, 20);

        EditValuesButton.setText("Explorer");
        EditValuesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EditValuesButtonActionPerformed(evt);
            }
        });
        add(EditValuesButton);
        EditValuesButton.setBounds(200, 550, 100, 23);

        SpecifiedBy_None.setText("None (Geographic)");
        SpecifiedBy_None.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SpecifiedBy_NoneActionPerformed(evt);
            }
        });
        add(SpecifiedBy_None);
        SpecifiedBy_None.setBounds(10, 100, 160, 23);

        jLabel1.setFont(new Font("Tahoma", Font.BOLD, 11)); // NOI18N
        jLabel1.setText("Spatial Reference Type & Settings");
        add(jLabel1);
        jLabel1.setBounds(10, 10, 220, 20);

        GCSLookupButton.setText("Lookup");
        GCSLookupButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                GCSLookupButtonActionPerformed(evt);
            }
        });
        add(GCSLookupButton);
        GCSLookupButton.setBounds(310, 40, 100, 23);

        // HTML content type lets the values description show formatted text inside the scroll
        // pane.
        PCSValueLabel.setContentType("text/html");
        jScrollPane2.setViewportView(PCSValueLabel);

        add(jScrollPane2);
        jScrollPane2.setBounds(20, 380, 390, 160);

        jLabel2.setText("PCS (Projection):");
        add(jLabel2);
        jLabel2.setBounds(20, 74, 130, 20);

        SpecifiedBy_GoogleMercator.setText("Google Meractor");
        SpecifiedBy_GoogleMercator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                SpecifiedBy_GoogleMercatorActionPerformed(evt);
            }
        });
        add(SpecifiedBy_GoogleMercator);
        SpecifiedBy_GoogleMercator.setBounds(10, 130, 160, 23);
    }//GEN-END:initComponents

	private void SpecifiedBy_ValuesActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SpecifiedBy_ValuesActionPerformed
		// Each handler follows the same pattern: it acts only when NumBlocks is zero, reports any
		// Exception through STReport instead of throwing it, and lowers the counter afterwards in
		// both cases.
		if (NumBlocks==0)
			{
			NumBlocks++;		
		
			try
				{
				
				SetToValues();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_SpecifiedBy_ValuesActionPerformed

	/**
	 * Writes the chosen region into the existing system, then refreshes zones, code and values,
	 * because those depend on the region. The combo's own events during a refill are dropped by
	 * the guard.
	 */
	private void RegionComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_RegionComboBoxActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				STSRS TheDestinSRS=GetSRS();
				
				STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
				
				if (TheProjectionSystem!=null)
					{
					String TheRegion=(String)RegionComboBox.getSelectedItem();
					
					TheProjectionSystem.SetRegionID(TheRegion);
					
					SetZonesToUI();
					SetEPSGCodeToUI();
					SetValuesToUI();
					}				
				}
			catch (Exception e)
				{ STReport.Error(e); }
		
			NumBlocks--;
			}
	}//GEN-LAST:event_RegionComboBoxActionPerformed

	private void SpecifiedBy_ProjectionSystemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SpecifiedBy_ProjectionSystemActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;		
			
			try
				{
				SetToProjectionSystem();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_SpecifiedBy_ProjectionSystemActionPerformed

	private void SpecifiedBy_EPSGCodeActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SpecifiedBy_EPSGCodeActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				SetToPCSEPSGCode();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_SpecifiedBy_EPSGCodeActionPerformed

	/**
	 * Switches to values mode before the file is chosen, so the SRS holds an STPCSValues when the
	 * PRJ file is loaded. The loaded content then decides the final mode: a positive EPSG code
	 * selects EPSG mode, and anything else stays in values mode. If the chooser returns null, the
	 * SRS is left in values mode.
	 */
	private void BrowseForPRJActionPerformed(ActionEvent evt) {//GEN-FIRST:event_BrowseForPRJActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				SetToValues();
				// The chooser is opened in load mode and limited to the PRJ file type.
				STFileSelection TheSelection=STFileChooser.GetFileSelection(new STFileSelection("",STFilePRJ.PRJ),STIO.MODE.LOAD,null,null);
				STSRS TheDestinSRS=GetSRS();
					
				if (TheSelection!=null)
					{
					STFileHandler TheHandler=TheSelection.GetFileHandler();
					TheHandler.LoadFromFile(TheDestinSRS);
					
					if (TheDestinSRS.GetEPSGCode()>0) SetToPCSEPSGCode();
					else SetToValues();
					}
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_BrowseForPRJActionPerformed

	/**
	 * A new GCS can change the available regions, zones and units, so those lists are rebuilt. The
	 * GCS list itself is not refilled.
	 */
	private void GCSComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_GCSComboBoxActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				Object TheSelectedItem=GCSComboBox.getSelectedItem();
								
				STSRS TheDestinSRS=GetSRS();
		
				TheDestinSRS.SetGCS((STGCS)TheSelectedItem);

				SetEPSGCodeToUI();

				SetProjectionSystemToUI();
				SetLinearUnitsToUI();
				SetRegionsToUI();
				SetZonesToUI();
				SetEPSGCodeToUI();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_GCSComboBoxActionPerformed

	/**
	 * The new type is written into the SRS first, and then the controls are rebuilt in
	 * SetAllToUI's order. SetGCSesToUI is called again so the GCS list is filtered for the new
	 * type.
	 */
	private void ProjectionSystemComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ProjectionSystemComboBoxActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				SetProjectionSystemToProcess();			
				SetProjectionSystemToUI();
				SetGCSesToUI();
				SetGCSToUI();
				SetLinearUnitsToUI();
				SetRegionsToUI();
				SetZonesToUI();
				SetEPSGCodeToUI();
				SetValuesToUI();
				UpdateEnabled();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_ProjectionSystemComboBoxActionPerformed

	/**
	 * Stores the chosen zone and refreshes only the EPSG code field, since no other list depends
	 * on the zone.
	 */
	private void ZoneComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_ZoneComboBoxActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				STSRS TheDestinSRS=GetSRS();
				
				STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
				
				if (TheProjectionSystem!=null)
					{
					String TheZone=(String)ZoneComboBox.getSelectedItem();
										
					TheProjectionSystem.SetZoneID(TheZone);
					TheDestinSRS.SetProjectionSystem(TheProjectionSystem);

					SetEPSGCodeToUI();
					}	
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_ZoneComboBoxActionPerformed

	/**
	 * Reads the code chosen in the PCS-only lookup dialog once setVisible returns and stores it in
	 * the SRS. The GCS list, its selection and the values description are then refreshed from the
	 * result.
	 */
	private void LookUpPCSEPSGActionPerformed(ActionEvent evt) {//GEN-FIRST:event_LookUpPCSEPSGActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;

			try
				{
				STSRS TheDestinSRS=GetSRS();
				
				STEPSGLookupDialog TheDialog=new STEPSGLookupDialog(null,true);
				TheDialog.SetPCSOnly();
				TheDialog.setVisible(true);

				int EPSGCode=TheDialog.GetEPSGCode();
				
				TheDestinSRS.SetEPSGCode(EPSGCode);

				SetEPSGCodeToUI();
				SetGCSesToUI();
				SetGCSToUI();
				SetValuesToUI();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_LookUpPCSEPSGActionPerformed

	private void LinearUnitsComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_LinearUnitsComboBoxActionPerformed
		// Stores the chosen unit and then refreshes regions, zones and code, whose available
		// entries can depend on the unit.
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				// This check runs after NumBlocks has just been raised, so it tests for the
				// raised value.
				if (NumBlocks==1)
					{
					STSRS TheDestinSRS=GetSRS();
					
					STProjectionSystem TheProjectionSystem=TheDestinSRS.GetProjectionSystem();
					
					if (TheProjectionSystem!=null)
						{
						STLinearUnit TheLinearUnits=(STLinearUnit)LinearUnitsComboBox.getSelectedItem();
					
						TheProjectionSystem.SetLinearUnits(TheLinearUnits);
						TheDestinSRS.SetProjectionSystem(TheProjectionSystem);
						
						SetRegionsToUI();
						SetZonesToUI();
						SetEPSGCodeToUI();
						}	
					}
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_LinearUnitsComboBoxActionPerformed

	/**
	 * Copies the typed code into the SRS without refreshing the other controls.
	 */
	private void EPSGCodeTextFieldKeyReleased(KeyEvent evt) {//GEN-FIRST:event_EPSGCodeTextFieldKeyReleased
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				SetEPSGCodeToProcess();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_EPSGCodeTextFieldKeyReleased

	/**
	 * Switches to values mode before the explorer opens. The two identity checks require the
	 * manager's destination to be this panel's SRS object both before and after the dialog, and
	 * only the values description is refreshed afterwards.
	 */
	private void EditValuesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_EditValuesButtonActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				SetToValues();
				STProjectionExplorerDialog TheDialog=new STProjectionExplorerDialog(null,true);
				if (TheProjectorManager.GetDestin()==null) throw new Exception("this should not happen");
				
				TheDialog.SetProjectorManager(TheProjectorManager);
				TheDialog.setTitle("Projection Explorer");
				TheDialog.setVisible(true);

				if (TheProjectorManager.GetDestin()!=GetObject()) throw new Exception("this should not happen");
				SetValuesToUI();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_EditValuesButtonActionPerformed

	/**
	 * Switches the SRS to geographic and rebuilds every control.
	 */
	private void SpecifiedBy_NoneActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SpecifiedBy_NoneActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				SetToGeographic();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_SpecifiedBy_NoneActionPerformed

	/**
	 * Converts the code from the GCS-only lookup into an STGCS through STGCS_EPSG. Only the
	 * selection is refreshed, and SetGCSToUI appends the GCS to the combo when the catalog lacks
	 * it.
	 */
	private void GCSLookupButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_GCSLookupButtonActionPerformed
		if (NumBlocks==0)
			{
			NumBlocks++;

			try
				{
				STSRS TheDestinSRS=GetSRS();
				
				STEPSGLookupDialog TheDialog=new STEPSGLookupDialog(null,true);
				TheDialog.SetGCSOnly();
	 			TheDialog.setVisible(true);

				int EPSGCode=TheDialog.GetEPSGCode();
				STGCS TheGCS=STGCS_EPSG.GetFromEPSGCode(EPSGCode);
				
				TheDestinSRS.SetGCS(TheGCS);

				SetGCSToUI();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
	}//GEN-LAST:event_GCSLookupButtonActionPerformed

	/**
	 * Switches to a new Google Mercator system and rebuilds every control.
	 */
	private void SpecifiedBy_GoogleMercatorActionPerformed(ActionEvent evt) {//GEN-FIRST:event_SpecifiedBy_GoogleMercatorActionPerformed
  if (NumBlocks==0)
			{
			NumBlocks++;
			
			try
				{
				SetToGoogleMercator();
				}
			catch (Exception e)
				{ STReport.Error(e); }
			
			NumBlocks--;
			}
  }//GEN-LAST:event_SpecifiedBy_GoogleMercatorActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton BrowseForPRJ;
    private JTextField EPSGCodeTextField;
    private JButton EditValuesButton;
    /**
     * Holds STGCS objects, which handlers cast back when they read the selection.
     */
    private JComboBox GCSComboBox;
    private JButton GCSLookupButton;
    /**
     * Holds STLinearUnit objects.
     */
    private JComboBox LinearUnitsComboBox;
    private JLabel LinearUnitsLabel;
    private JButton LookUpPCSEPSG;
    private JTextPane PCSValueLabel;
    /**
     * Holds PROJECTION_SYSTEM_TYPE constants, displayed through their toString text.
     */
    private JComboBox ProjectionSystemComboBox;
    /**
     * The region and zone combos hold plain ID strings, which are written back with SetRegionID
     * and SetZoneID.
     */
    private JComboBox RegionComboBox;
    private JLabel RegionLabel;
    private JRadioButton SpecifiedBy_EPSGCode;
    private JRadioButton SpecifiedBy_GoogleMercator;
    private JRadioButton SpecifiedBy_None;
    private JRadioButton SpecifiedBy_ProjectionSystem;
    private JRadioButton SpecifiedBy_Values;
    private JLabel TypeLabel;
    private JComboBox ZoneComboBox;
    private JLabel ZoneLabel;
    private JLabel jLabel1;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JScrollPane jScrollPane2;
    // End of variables declaration//GEN-END:variables
	}
