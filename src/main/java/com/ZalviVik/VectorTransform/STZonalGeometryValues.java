package com.ZalviVik.VectorTransform;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STTransform;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STComboBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTableColumnControl;
import com.ZalviVik.Table.STTable;
import com.vividsolutions.jts.geom.Geometry;

/**
	This transform sums, for each zone, the length, area or count of the zone's
	intersections with the target geometries and stores it in a column of the zones' table.
*/
public class STZonalGeometryValues extends STTransformVector {

	public enum GEOMETRY_VALUE {LENGTH("Length"),
		AREA("Area"),
		COUNT("Count");

		String Name;

		public String toString() {
			return Name;
		}

		GEOMETRY_VALUE(String NewName) {
			Name = NewName;
		}
	};

	private int ZonalAttributeColumn = -1;
	private GEOMETRY_VALUE TheStat = GEOMETRY_VALUE.LENGTH;

	/** Class for the user interface. */
	private class MySettingsPanel extends STControlPanel {
		private STInputControl TheInputBox = null;
		private STInputControl TheZonesBox = null;
		private STTableColumnControl AttributeControl = null;
		private STComboBoxControl TheStatControl = null;

		public MySettingsPanel() {
		}

		public void SetSettingsToUI() throws Exception {
			TheZonesBox = AddInputControl("Zones:", 0);
			AttributeControl = AddTableColumnControl("Column:", null, ZonalAttributeColumn, TheZonesBox);

			TheInputBox = AddInputControl("Target Geometries:", 1);

			TheStatControl = AddComboBoxControl("Value:", GEOMETRY_VALUE.values(), TheStat);

			UpdateBounds();
		}

		/** Updates the settings based on the controls. */
		public void GetSettingsFromUI() throws Exception {
			SetInput(0, TheZonesBox);
			ZonalAttributeColumn = AttributeControl.GetSelectedIndex();

			SetInput(1, TheInputBox);
			TheStat = (GEOMETRY_VALUE) TheStatControl.GetSelectedItem();
		}
	}

    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);

        TheWriter.OpenObject("STZonalGeometryValues");
        TheWriter.Write("ZonalAttributeColumn", ZonalAttributeColumn);
        TheWriter.Write("TheStat", TheStat);
        TheWriter.CloseObject();
    }

    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        super.ReadProperties(ParentNode);

        STJSONReaderNode MyNode = ParentNode.GetChildNode("STZonalGeometryValues");
        if (MyNode != null) {
            ZonalAttributeColumn = MyNode.Get("ZonalAttributeColumn", ZonalAttributeColumn);
            TheStat = (GEOMETRY_VALUE)MyNode.Get("TheStat", TheStat);
        }
    }

	public void GetProperties(STProperties Properties) throws Exception {
		super.GetProperties(Properties);

		// Only values that differ from the defaults are stored; SetProperties falls back to the
		// current field values for missing keys.
		if (ZonalAttributeColumn != -1) Properties.Add(STZonalGeometryValues.class, "ZonalAttributeColumn", ZonalAttributeColumn);
		if (TheStat != GEOMETRY_VALUE.LENGTH) Properties.Add(STZonalGeometryValues.class, "TheStat", TheStat);
	}

	public void SetProperties(STProperties Properties) throws Exception {
		super.SetProperties(Properties);

		ZonalAttributeColumn = Properties.Get(STZonalGeometryValues.class, "ZonalAttributeColumn", ZonalAttributeColumn);
		TheStat = (GEOMETRY_VALUE)Properties.Get(STZonalGeometryValues.class, "TheStat", TheStat);
	}

	/** Returns the development phase of this class. */
	public STBase.PHASE GetPhase() {
		return STBase.PHASE.BETA;
	}

	/** Adds the settings panel for the dialog. */
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {
		super.AddSettingsPanels(TheDialog);

		TheDialog.AddTabPanel("Settings", new MySettingsPanel(), true);
	}

	/** Returns the number of inputs. */
	public int GetNumInputs() {
		return 2;
	}

	public Class[] GetInputClasses(int Index) throws Exception {
		return new Class[] {STLayerRegions.class};
	}

	public int GetNumOutputs() {
		return 0;
	}

	/** Returns the classes that this transform outputs. */
	public Class[] GetOutputClasses(int Index) throws Exception {
		return new Class[] {STLayerRegions.class};
	}

	/** Performs the work on the current thread. */
	public void Process() throws Exception {
		STLayerVectors TheZoneLayer = (STLayerVectors)GetInput(0);
		STLayerVectors TheTargetLayer = (STLayerVectors)GetInput(1);

		Operate(TheZoneLayer, TheTargetLayer);
	}

	/** Returns the name of this transform for the menu. */
	public String GetMenuItemText() {
		return "Zonal Geometry Values...";
	}

	/** Returns the type of this transform for the menu. */
	public STTransform.TYPE GetTransformType() {
		return STTransform.TYPE.GENERAL;
	}

	/** Sums the selected value of each zone's intersections with the targets into the zone's table column. */
	private void Operate(STLayerVectors ZoneLayer, STLayerVectors TargetLayer) throws Exception {
		StartProgress("Performing spatial operation", "");

		try {
			// Only the target layer is checked here; a missing zone layer fails at its first use
			// below.
			if (TargetLayer == null) throw new Exception("Sorry, at least one input is required");

			int NumTargetFeatures = TargetLayer.GetNumFeatures();
			int NumZonalFeatures = ZoneLayer.GetNumFeatures();

			STTable TheTable1 = ZoneLayer.GetTable();

			// Slots for target features without a geometry stay null; the zone loop skips them, so
			// a null target adds nothing.
			Geometry[] TargetGeometries = new Geometry[NumTargetFeatures];
			for (int i=0;i<NumTargetFeatures;i++) {
				Geometry TempGeometry = TargetLayer.GetGeometry(i);
				if (TempGeometry != null) TargetGeometries[i] = TempGeometry;
			}

			Geometry TargetGeometry2 = null;
			Geometry TheOutputGeometry = null;
			
			// A zone with no geometry gets no cell written, so its column keeps whatever value it
			// held before; an empty target layer writes 0 for every zone that has a geometry.
			for (int i=0;i<NumZonalFeatures;i++) {
				UpdateProgress("Computing zone " + (i+1) + " of " + NumZonalFeatures, 0, NumZonalFeatures, i);

				Geometry ZonalGeometry = ZoneLayer.GetGeometry(i);
				if (ZonalGeometry != null) {
					double Value = 0;

					for (int j=0;j<NumTargetFeatures;j++) {
						try {
							TargetGeometry2 = TargetGeometries[j];
							// Features without a geometry contribute nothing
							if (TargetGeometry2 == null) continue;

							// The intersection is recomputed for every zone and target pair, so
							// the cost grows with zones times targets.
							TheOutputGeometry = ZonalGeometry.intersection(TargetGeometry2);

							switch (TheStat) {
								case AREA:
									// Area is non-zero only where polygons overlap; a line or
									// point intersection adds 0.
									Value += TheOutputGeometry.getArea();
									break;
								case LENGTH:
									// Length of a polygon intersection is its perimeter, so with
									// polygon targets LENGTH sums boundary lengths rather than
									// shared edges.
									Value += TheOutputGeometry.getLength();
									break;
								case COUNT:
									// COUNT adds the parts of each intersection, so a target
									// crossing a zone in three pieces adds 3 and a target that
									// misses (an empty result, which JTS counts as one part) adds 0.
									Value += TheOutputGeometry.isEmpty() ? 0 : TheOutputGeometry.getNumGeometries();
									break;
							}
						}
						catch (Exception e) {
							throw e;
						}
					}

					// Column -1, the default when none is chosen, is passed straight to the table.
					TheTable1.SetCell(i, ZonalAttributeColumn, Value);
				}
			}
		}
		catch (Exception e) {
			throw e;
		}
		finally {
			EndProgress();
		}
	}

}
