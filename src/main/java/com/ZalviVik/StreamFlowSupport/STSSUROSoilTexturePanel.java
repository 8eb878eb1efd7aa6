/*
 * Turns the map units held by a STSSUROSoilLayers process into soil parameters for each depth
 * layer, and lets the user view and edit each unit's dominant soil type and rock fragment
 * proportion for up to six layers. SetSettingsToUI loads the map units, fills the map unit list
 * and splits the deepest horizon into equal layers, writing them into the depth array that
 * DepthsChanged supplied. Each Calculate button runs CalcMapUnitParameters, which calls
 * FindSoilParameters.FindParameters once per layer from the top down. It carries a flag telling
 * deeper layers whether an earlier layer met a horizon, stores the results in the map unit arrays
 * and writes them to JSON and an HTML page in the output folder. Switching map units saves the
 * controls into the previously shown unit before loading the new one, and the NumBlocks counter
 * suppresses that while the panel is being filled by code.
 */
package com.ZalviVik.StreamFlowSupport;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.StreamFlow.STSoilType;
import com.ZalviVik.StreamFlow.STSoilTypes;
import com.ZalviVik.StreamFlow.STStreamFlowRun;
import com.ZalviVik.Utility.STFileUtil;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * GetObject is cast to STSSUROSoilLayers throughout, so the panel only works when bound to that
 * process type; both settings overrides call the superclass first.
 */
public class STSSUROSoilTexturePanel extends STSettingsPanel {

    /**
     * Re-entrancy guard: while above zero, the map unit load, save and change methods return at
     * once, so combo box events fired during construction, SetSettingsToUI or DepthsChanged cannot
     * copy half-built control state into a map unit. Each method that raises it lowers it again
     * before returning normally.
     */
    private int NumBlocks = 0;
    /**
     * Null until SetSettingsToUI runs; the GUI handlers do nothing while it is null.
     */
    private STSSUROSoilLayers.MapUnit[] TheMapUnits;
    private int NumMapUnits;
    /**
     * Largest known horizon bottom across all map units; it is only ever raised, so it keeps the
     * largest value seen across repeated SetSettingsToUI calls.
     */
    private double MaxHorizonDepthInMeters;
    /**
     * Project soil types; their positions are the indices shared by SubstrateTypeProportionSum,
     * GetSoilTypeIndexFromName and every soil type combo box.
     */
    STSoilType[] SubstrateTypeArray = null;
    /**
     * Position of the type named "bedrock" in any case; the constructor throws if there is none,
     * so afterwards this is a valid index. Horizon gaps and rock fragments are booked here.
     */
    private int SubstrateTypeArrayIndex_Bedrock = -1;
    /**
     * Layer bottoms in meters; layer i runs from entry i-1 (or the surface for i = 0) to entry i.
     * This is the array passed to DepthsChanged, and SetSettingsToUI overwrites its contents in
     * place.
     */
    private double[] BottomDepthsInMeters;
    private int NumDepths;
    /**
     * Index i of this array and RockControls edits depth layer i, matching index i of each map
     * unit's DominantSoilTypes and FragmentRockProportions.
     */
    private JComboBox<STSoilType>[] SoilTypeControls;
    private JTextField[] RockControls;
    /**
     * Map unit whose values are currently in the controls, or -1 before any was loaded;
     * MapUnitChanged compares the combo box selection against it.
     */
    private int MapUnitIndex = -1;
    private STSSURGOSoilDepthPanel DepthPanel = null;

    /**
     * Holds the results of the latest FindParameters call. One instance is reused for every layer
     * of every map unit, so each call resets or overwrites all outputs before the caller reads
     * them.
     */
    private class FindSoilParameters {
        /**
         * Name of the substrate type with the largest summed share of the layer, or null when no
         * type received any share.
         */
        public String DominanteTextureClass;
        /**
         * Sum over components of the rock fragment part of each overlapping horizon, weighted by
         * component share and vertical overlap.
         */
        public double FragmentRockProportion;
        public double KSat;
        public double Porosity;
        public double AirEntryTensionInCentimeters;
        public double Campbellsb;
        public double FieldCapacity;
        public double WiltingPoint;
        
        public FindSoilParameters() throws Exception {
        }
        
        // Returns whether any horizon overlapped this layer or a previous one
        private boolean FindParameters(STSSUROSoilLayers.MapUnit TheMapUnit, double TopDepthInMeters, double BottomDepthInMeters, STJSONWriter TheWriter, boolean PreviousOverlap) throws Exception {
            // Becomes true as soon as any horizon of any component overlaps this layer.
            boolean FoundOverlap = false;
            DominanteTextureClass = null;
            FragmentRockProportion = 0;
            // Example: a 0.5 to 1.0 m layer has a thickness of 0.5 m, the denominator for every
            // vertical share below.
            double LayerThickness = BottomDepthInMeters - TopDepthInMeters;
            
            // Find sum of component percents
            double TotalComponentProportions = 0;
            double TotalComponentPercent = 0;
            for (int ComponentIndex = 0; ComponentIndex < TheMapUnit.NumComponents; ComponentIndex++) {
                STSSUROSoilLayers.Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];
                double ComponentPercent = TheComponent.Percent;
                TotalComponentPercent += ComponentPercent;
            }
            
            TheWriter.OpenArray("Components");
            double Temp;
            
            // Per substrate type index, the share of this layer's volume assigned to that type,
            // summed over all components.
            double[] SubstrateTypeProportionSum = new double[SubstrateTypeArray.length];
            for (int ComponentIndex = 0; ComponentIndex < TheMapUnit.NumComponents; ComponentIndex++) {
                double FragmentRockProportionSum = 0;
                double FragmentNotRockProportionSum = 0;
                double ProportionBedrockAddedToReachBottomOfLayer = 0;
                double ProportionBedrockAddedToReachBottom = 0;
                
                TheWriter.OpenObject();
                STSSUROSoilLayers.Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];
                double ComponentPercent = TheComponent.Percent;
                double ComponentProportion = ComponentPercent / TotalComponentPercent;
                TotalComponentProportions += ComponentProportion;
                TheWriter.Write("ComponentProportion", ComponentProportion);

                STSSUROSoilLayers.Horizon[] Horizons = TheComponent.Horizons;

                // Stays -1 when no horizon of this component overlaps the layer; otherwise it
                // holds the deepest overlapping horizon bottom.
                double MaxHorizonBottomDepthForComponent = -1;
                TheWriter.OpenArray("Horizons");
                for (int HorizonIndex = 0; HorizonIndex < TheComponent.NumHorizons; HorizonIndex++) {
                    STSSUROSoilLayers.Horizon TheHorizon = Horizons[HorizonIndex];

                    double HorizonTopDepthInMeters = TheHorizon.GetTopDepthInMeters();
                    double HorizonBottomDepthInMeters = TheHorizon.GetBottomDepthInMeters();
                    // A horizon overlaps when it starts above the layer bottom and ends below the
                    // layer top; shared boundaries do not count, so a 0 to 0.5 m horizon does not
                    // overlap a 0.5 to 1.0 m layer.
                    if (TopDepthInMeters != -1 && BottomDepthInMeters != -1 && HorizonTopDepthInMeters < BottomDepthInMeters && HorizonBottomDepthInMeters > TopDepthInMeters) {
                        TheWriter.OpenObject();
                        FoundOverlap = true;
                                
                        // If it overlaps, add in proportions
                        if (MaxHorizonBottomDepthForComponent == -1 || HorizonBottomDepthInMeters > MaxHorizonBottomDepthForComponent) {
                            MaxHorizonBottomDepthForComponent = HorizonBottomDepthInMeters;
                        }

                        // Clips the horizon to the layer. Example: layer 0.5 to 1.0 m and horizon
                        // 0.3 to 0.7 m give 0.5 to 0.7 m, a vertical overlap of 0.2/0.5 = 0.4;
                        // with a component share of 0.6 the horizon fills 0.24 of the layer.
                        double TempTop = HorizonTopDepthInMeters;
                        if (TempTop < TopDepthInMeters) {
                            TempTop = TopDepthInMeters;
                        }

                        double TempBottom = HorizonBottomDepthInMeters;
                        if (TempBottom > BottomDepthInMeters) {
                            TempBottom = BottomDepthInMeters;
                        }
                        
                        TheWriter.Write("HorizonInLayerTop", TempTop);
                        TheWriter.Write("HorizonInLayerBottom", TempBottom);
                        double ProportionVerticalOverlap = (TempBottom - TempTop)/(BottomDepthInMeters - TopDepthInMeters);
                        TheWriter.Write("ProportionVerticalOverlap", ProportionVerticalOverlap);
                        double ProportionOverlap_HorizonWithLayer = ComponentProportion * ProportionVerticalOverlap;
                        TheWriter.Write("ProportionOverlap_HorizonWithLayer", ProportionOverlap_HorizonWithLayer);
                        
                        // Splits that share by the horizon's fragment volume fraction. With 0.24
                        // and a fraction of 0.25, 0.06 is rock and 0.18 is fine soil. Only the
                        // fine soil part is credited to the texture class; the rock part is added
                        // to bedrock after the horizon loop.
                        double ProportionOverlap_FragmentRock = ProportionOverlap_HorizonWithLayer * TheHorizon.GetFragmentVolumeProportion();
                        FragmentRockProportionSum += ProportionOverlap_FragmentRock;
                        double ProportionOverlap_NotFragment = ProportionOverlap_HorizonWithLayer * (1 - TheHorizon.GetFragmentVolumeProportion());
                        FragmentNotRockProportionSum += ProportionOverlap_NotFragment;
                        TheWriter.Write("ProportionOverlap_FragmentRock", ProportionOverlap_FragmentRock);
                        TheWriter.Write("ProportionNotFragment", ProportionOverlap_NotFragment);
                        
                        String TextureClass = TheHorizon.GetTextureClass();
                        // An unmatched texture aborts the run. CalcMapUnitParameters catches and
                        // reports it and skips the result files, but layers already processed keep
                        // their new values.
                        int SoilTypeIndex = GetSoilTypeIndexFromName(TextureClass);
                        if (SoilTypeIndex != -1) {
                            TheWriter.Write("TextureClass", TextureClass);
                            SubstrateTypeProportionSum[SoilTypeIndex] += ProportionOverlap_NotFragment;
                        }
                        else {
                            throw new Exception("Sorry, unknown TextureClass: " + TextureClass);
                        }
                        
                        TheWriter.CloseObject();
                    }
                }
                TheWriter.CloseArray();
                
                // If the horizons stopped short of the layer bottom, count the rest as bedrock.
                if (MaxHorizonBottomDepthForComponent != -1 && MaxHorizonBottomDepthForComponent < BottomDepthInMeters) {
                    // Example: layer 0.5 to 1.0 m, deepest horizon ending at 0.8 m and component
                    // share 0.6 give (0.2/0.5) × 0.6 = 0.24 bedrock.
                    double BedrockThickness = BottomDepthInMeters - MaxHorizonBottomDepthForComponent;
                    ProportionBedrockAddedToReachBottomOfLayer = (BedrockThickness/LayerThickness) * ComponentProportion;
                    SubstrateTypeProportionSum[SubstrateTypeArrayIndex_Bedrock] += ProportionBedrockAddedToReachBottomOfLayer;
                }
                // If no horizon reaches this layer but an earlier layer had horizons,
                // make up the whole layer with bedrock.
                if (MaxHorizonBottomDepthForComponent == -1 && PreviousOverlap) {
                
                    // PreviousOverlap is true once any component of this map unit met a horizon in
                    // an earlier layer; while it is false, a component with no horizon here
                    // contributes nothing to this layer.
                    ProportionBedrockAddedToReachBottom = ComponentProportion;
                    SubstrateTypeProportionSum[SubstrateTypeArrayIndex_Bedrock] += ProportionBedrockAddedToReachBottom;
                    
                }
                
                // The proportion of rocks is added to the bedrock proportion, now that we have it reported separately too.
                SubstrateTypeProportionSum[SubstrateTypeArrayIndex_Bedrock] += FragmentRockProportionSum;
                FragmentRockProportion += FragmentRockProportionSum;

                TheWriter.Write("FragmentRockProportionSum", FragmentRockProportionSum);
                TheWriter.Write("FragmentNotRockProportionSum", FragmentNotRockProportionSum);
                TheWriter.Write("ProportionBedrockAddedToReachBottomOfLayer", ProportionBedrockAddedToReachBottomOfLayer);
                TheWriter.Write("ProportionBedrockAddedToReachBottom", ProportionBedrockAddedToReachBottom);

                TheWriter.CloseObject();
            }
            TheWriter.CloseArray();

            // Move the bedrock proportion to the substrate type whose code matches the map unit's geology label
            if (SubstrateTypeProportionSum[SubstrateTypeArrayIndex_Bedrock] > 0 && TheMapUnit.GeologyOriginalLabel != null) {
                for (int j = 0; j < SubstrateTypeArray.length; j++) {
                    // Exact, case-sensitive comparison with each type's code. The matching type's
                    // entry is set to the bedrock total rather than added to. When no code
                    // matches, the share stays on bedrock.
                    if (TheMapUnit.GeologyOriginalLabel.equals(SubstrateTypeArray[j].GetCode())) {
                        SubstrateTypeProportionSum[j] = SubstrateTypeProportionSum[SubstrateTypeArrayIndex_Bedrock];
                        SubstrateTypeProportionSum[SubstrateTypeArrayIndex_Bedrock] = 0;
                    }
                }
            }
            
            // Find weighted parameters
            double SubstrateProportionSum = 0;
            double MaxSubstrateProportionSum = 0;
            double LogKMaxWeightedSum = 0;
            double PorositySum = 0;
            double AirEntryTensionSumInCentimeters = 0;
            double CampbellsbSum = 0;
            double FieldCapacitySum = 0;
            double WiltingPointSum = 0;

            TheWriter.OpenArray("SubstrateTypes");
            // Types with zero share are skipped, so they add nothing to the weights and their KSat
            // is never passed to Math.log.
            for (int SoilTypeIndex = 0; SoilTypeIndex < SubstrateTypeProportionSum.length; SoilTypeIndex++) {
                double ProportionOverlap = SubstrateTypeProportionSum[SoilTypeIndex];
                if (ProportionOverlap != 0) {

                    STSoilType TheSubstrateType = SubstrateTypeArray[SoilTypeIndex];
                    TheWriter.OpenObject();
                    TheWriter.Write("Name", TheSubstrateType.GetName());

                    // The strict comparison keeps the lower index dominant on a tie.
                    if (ProportionOverlap > MaxSubstrateProportionSum) {
                        DominanteTextureClass = TheSubstrateType.GetName();
                        MaxSubstrateProportionSum = ProportionOverlap;
                    }

                    // KSat is averaged in log space, giving a weighted geometric mean. Shares 0.5
                    // and 0.5 with 1 and 100 m/day give exp((0 × 0.5 + 4.605 × 0.5)/1) = 10 m/day,
                    // not the arithmetic 50.5.
                    double KSat = TheSubstrateType.GetKMaxInMetersPerDay();
                    Temp = Math.log(KSat) * ProportionOverlap;
                    LogKMaxWeightedSum += Temp;
                    TheWriter.Write("KSat", KSat);
                    
                    Temp = TheSubstrateType.GetPorosity() * ProportionOverlap;
                    PorositySum += Temp;
                    TheWriter.Write("Porosity", TheSubstrateType.GetPorosity());

                    Temp = TheSubstrateType.GetAirEntryTensionInCentimeters() * ProportionOverlap;
                    AirEntryTensionSumInCentimeters += Temp;
                    TheWriter.Write("AirEntryTensionInCentimeters", TheSubstrateType.GetAirEntryTensionInCentimeters());
                    
                    Temp = TheSubstrateType.GetCampbellsb() * ProportionOverlap;
                    CampbellsbSum += Temp;
                    TheWriter.Write("Campbellsb", TheSubstrateType.GetCampbellsb());

                    Temp = TheSubstrateType.GetFieldCapacity() * ProportionOverlap;
                    FieldCapacitySum += Temp;
                    TheWriter.Write("FieldCapacity", TheSubstrateType.GetFieldCapacity());

                    Temp = TheSubstrateType.GetWiltingPoint() * ProportionOverlap;
                    WiltingPointSum += Temp;
                    TheWriter.Write("WiltingPoint", TheSubstrateType.GetWiltingPoint());
                    
                    SubstrateProportionSum += ProportionOverlap;
                    TheWriter.Write("ProportionOverlap", ProportionOverlap);
                    TheWriter.CloseObject();
                }
            }
            TheWriter.CloseArray();

            if (Math.abs(TotalComponentProportions - 1) > .0000001) {
                int i = 12;
            }
            // Outputs default to 0 and are replaced only when some share was found, so a layer
            // with no horizons and no bedrock fill reports zeros and a null dominant type.
            Porosity = 0;
            AirEntryTensionInCentimeters = 0;
            Campbellsb = 0;
            FieldCapacity = 0;
            WiltingPoint = 0;
            KSat = 0;

            // Dividing by the summed shares rather than by one gives a partly covered layer
            // full-strength averages of the types found. Example: shares of 0.3 and 0.3 with
            // porosities 0.4 and 0.5 give 0.45.
            if (SubstrateProportionSum > 0) {
                Porosity = PorositySum/SubstrateProportionSum;
                AirEntryTensionInCentimeters = AirEntryTensionSumInCentimeters/SubstrateProportionSum;
                Campbellsb = CampbellsbSum/SubstrateProportionSum;
                FieldCapacity = FieldCapacitySum/SubstrateProportionSum;
                WiltingPoint = WiltingPointSum/SubstrateProportionSum;                
                KSat = Math.exp(LogKMaxWeightedSum/SubstrateProportionSum);

            }
            else {
                int j = 0;
            }

            TheWriter.Write("SubstrateProportionSum", SubstrateProportionSum);
            TheWriter.Write("KSat", KSat);
            TheWriter.Write("Porosity", Porosity);
            TheWriter.Write("AirEntryTensionInCentimeters", AirEntryTensionInCentimeters);
            TheWriter.Write("Campbellsb", Campbellsb);
            TheWriter.Write("FieldCapacity", FieldCapacity);
            TheWriter.Write("WiltingPoint", WiltingPoint);

            // Once true, the flag is passed on unchanged, so every layer below the first
            // overlapping one is treated as having an earlier overlap.
            if (FoundOverlap) {
                PreviousOverlap = FoundOverlap;
            }
            return PreviousOverlap;
        }
    };
    
    /**
     * Maps a texture description to a SubstrateTypeArray index, or -1 if none matches. It
     * lowercases the text, removes qualifier words, trims the ends and compares the rest with each
     * lowercased type name; if several names match, the last one wins.
     */
    private int GetSoilTypeIndexFromName(String TextureClass) {
        
        // Strip the usual qualifiers so only the base texture name is left.
        TextureClass = TextureClass.toLowerCase();
        // Longer words are removed before the words they contain ("paragravelly" before
        // "gravelly", "gravelly" before "gravel", "unweathered" before "weathered"), so no
        // fragments such as "para", "ly" or "un" are left. Example: "Very Gravelly Sandy Loam"
        // becomes "  sandy loam", which trims to "sandy loam".
        TextureClass = TextureClass.replace("very", "");
        TextureClass = TextureClass.replace("paragravelly", "");
        TextureClass = TextureClass.replace("gravelly", "");
        TextureClass = TextureClass.replace("slightly decomposed", "");
        TextureClass = TextureClass.replace("extremely", "");
        TextureClass = TextureClass.replace("cobbly", "");
        TextureClass = TextureClass.replace("gravel", "");     
        TextureClass = TextureClass.replace("paragravelly", "");
        TextureClass = TextureClass.replace("unweathered", "");
        TextureClass = TextureClass.replace("weathered", "");
        TextureClass = TextureClass.trim();
        
        int Index = -1;
        for (int i = 0; i < SubstrateTypeArray.length; i++) {
            String SoilTypeName = SubstrateTypeArray[i].GetName();
            SoilTypeName = SoilTypeName.toLowerCase();
            if (TextureClass.equals(SoilTypeName)) {
                Index = i;
            }
        }
        return Index;
    }
    
    /**
     * Loads the selected map unit's soil types and rock proportions into the six control rows,
     * with rocks shown to two decimals, and records it as MapUnitIndex. It reads six entries from
     * each map unit array regardless of NumDepths.
     */
    private void SetMapUnitSettingsToGUI() {
        if (NumBlocks == 0 && TheMapUnits != null) {
            int NewMapUnitIndex = MapUnitComboBox.getSelectedIndex();

            STSSUROSoilLayers.MapUnit NextMapUnit = TheMapUnits[NewMapUnitIndex];
            for (int i = 0; i < SoilTypeControls.length; i++) {
                SoilTypeControls[i].setSelectedItem(NextMapUnit.DominantSoilTypes[i]);
            }

            for (int i = 0; i < RockControls.length; i++) {
                RockControls[i].setText(String.format("%.2f",NextMapUnit.FragmentRockProportions[i]));
            }

            MapUnitIndex = NewMapUnitIndex;
        }
    }
    
    /**
     * Saves the controls into the map unit that was last loaded into them, which is the one that
     * was current before any selection change. It does nothing when there was no previous unit.
     */
    private void GetMapUnitSettingsFromGUI() {
        // Writes only into the unit recorded in MapUnitIndex, so it must run before
        // SetMapUnitSettingsToGUI moves that index to the new selection.
        if (NumBlocks == 0 && TheMapUnits != null) {
            int NewMapUnitIndex = MapUnitComboBox.getSelectedIndex();
            if (MapUnitIndex != -1) {

                STSSUROSoilLayers.MapUnit PreviousMapUnit = null;
                if (MapUnitIndex != -1) {
                    PreviousMapUnit = TheMapUnits[MapUnitIndex];
                }
                STSSUROSoilLayers.MapUnit NextMapUnit = TheMapUnits[NewMapUnitIndex];

                for (int i=0; i<SoilTypeControls.length; i++) {
                    if (PreviousMapUnit != null) {
                        int SelectedIndex = SoilTypeControls[i].getSelectedIndex();
                        PreviousMapUnit.DominantSoilTypes[i] = SoilTypeControls[i].getItemAt(SelectedIndex);
                    }
                }

                for (int i=0; i<RockControls.length; i++) {
                    if (PreviousMapUnit != null) {
                        // Double.parseDouble throws NumberFormatException for text that is not a
                        // number, such as an empty field. Nothing here catches it, so rows saved
                        // before the bad one keep their values and the exception reaches the
                        // caller.
                        double FragmentRockProportion = Double.parseDouble(RockControls[i].getText());
                        PreviousMapUnit.FragmentRockProportions[i] = FragmentRockProportion;
                    }
                }
            }
        }
    }
    
    /**
     * Both the action and the property change listeners call this, and property changes can fire
     * without a new selection. Comparing with MapUnitIndex makes the save and load run once per
     * real change. Saving must come first: loading first would replace the controls and discard
     * the edits made to the previous unit.
     */
    private void MapUnitChanged() {
        if (NumBlocks == 0 && TheMapUnits != null) {
            int NewMapUnitIndex = MapUnitComboBox.getSelectedIndex();
            if (NewMapUnitIndex != MapUnitIndex) {

                GetMapUnitSettingsFromGUI();
                SetMapUnitSettingsToGUI();
            }
        }
    }

    /**
     * Computes per-layer parameters for every map unit when CalculateAll is true, otherwise only
     * for the selected one. It stores them in the map unit arrays, writes them to JSON and
     * refreshes the controls. Exceptions are reported rather than thrown, and the finally block
     * always ends the progress display.
     */
    private void CalcMapUnitParameters(boolean CalculateAll) {        
        STSSUROSoilLayers TheProcess = (STSSUROSoilLayers)GetObject();
        TheProcess.StartProgress("Calculating Values", "");
        
        try {
            FindSoilParameters TheCalc = new FindSoilParameters();

            String TheOutputFolderPath = TheProcess.GetOutputFolderPath();
            // Checked before anything is opened, since Temp.json and both result files are placed
            // in this folder.
            if (TheOutputFolderPath.equals("")) {
                throw new Exception("Sorry, the output folder cannot be blank");
            }
            String TempFilePath = STFileUtil.AppendPaths(TheOutputFolderPath, "Temp.json");
            
            // The JSON nests as MapUnits, then Layers, then Components, then Horizons, and each
            // layer also lists its SubstrateTypes and averaged values; every Open call needs its
            // matching Close in this order.
            STJSONWriter TheWriter = new STJSONWriter();
            TheWriter.Open(TempFilePath);
            TheWriter.OpenObject();
            int StartMapUnitIndex = 0;
            int EndMapUnitIndex = NumMapUnits - 1;
            if (CalculateAll == false) {
                StartMapUnitIndex = MapUnitComboBox.getSelectedIndex();
                EndMapUnitIndex = StartMapUnitIndex;
            }
            TheWriter.OpenArray("MapUnits");
            
            for (int TempMapUnitIndex = StartMapUnitIndex; TempMapUnitIndex <= EndMapUnitIndex; TempMapUnitIndex++) {
                TheProcess.UpdateProgress("Creating Raster Output", StartMapUnitIndex, EndMapUnitIndex, TempMapUnitIndex);
                STSSUROSoilLayers.MapUnit TheMapUnit = TheMapUnits[TempMapUnitIndex];
                
                TheWriter.OpenObject();
                TheWriter.Write("MapUnitKey", TheMapUnit.MapUnitKey);
                TheWriter.Write("GeologyLabel", TheMapUnit.GeologyOriginalLabel);
                TheWriter.OpenArray("Layers");
                
                // Reset for each map unit so that bedrock filling below the horizons never carries
                // over from the previous unit.
                boolean FoundOverlap = false;
                for (int DepthIndex=0; DepthIndex<NumDepths; DepthIndex++) {

                    // Layer 0 starts at the surface and each later layer starts where the previous
                    // one ended; bottoms 0.5, 1.0 and 1.5 give layers 0 to 0.5, 0.5 to 1.0 and 1.0
                    // to 1.5 m.
                    double TopDepthInMeters = 0;
                    if (DepthIndex > 0) {
                        TopDepthInMeters = BottomDepthsInMeters[DepthIndex - 1];
                    }
                    double BottomDepthInMeters = BottomDepthsInMeters[DepthIndex];
                    
                    TheWriter.OpenObject();
                    TheWriter.Write("TopDepthInMeters", TopDepthInMeters);
                    TheWriter.Write("BottomDepthInMeters", BottomDepthInMeters);
                    
                    FoundOverlap = TheCalc.FindParameters(TheMapUnit, TopDepthInMeters, BottomDepthInMeters, TheWriter, FoundOverlap);
                    // Replaces any rock proportion typed into the controls with the computed value
                    // for this layer. Each map unit array needs at least NumDepths entries.
                    TheMapUnit.FragmentRockProportions[DepthIndex] = TheCalc.FragmentRockProportion;
                    TheMapUnit.TheKSats[DepthIndex] = TheCalc.KSat;

                    TheMapUnit.AirEntryTensions[DepthIndex] = TheCalc.AirEntryTensionInCentimeters;
                    TheMapUnit.Campbellsbs[DepthIndex] = TheCalc.Campbellsb;
                    TheMapUnit.FieldCapacitys[DepthIndex] = TheCalc.FieldCapacity;
                    TheMapUnit.WiltingPoints[DepthIndex] = TheCalc.WiltingPoint;
                    TheMapUnit.Porosities[DepthIndex] = TheCalc.Porosity;

                    // A layer with no shares, or whose dominant name no longer matches once
                    // GetSoilTypeIndexFromName strips qualifiers from it, is recorded as bedrock.
                    if (TheCalc.DominanteTextureClass != null) {
                        String TextureClass = TheCalc.DominanteTextureClass;
                        int SoilTypeIndex = GetSoilTypeIndexFromName(TextureClass);
                        if (SoilTypeIndex != -1) {
                            TheMapUnit.DominantSoilTypes[DepthIndex] = SubstrateTypeArray[SoilTypeIndex];
                        }
                        else {
                            TheMapUnit.DominantSoilTypes[DepthIndex] = SubstrateTypeArray[SubstrateTypeArrayIndex_Bedrock];
                        }
                    }
                    else {
                        TheMapUnit.DominantSoilTypes[DepthIndex] = SubstrateTypeArray[SubstrateTypeArrayIndex_Bedrock];
                    }
                    TheWriter.Write("DominantSoilTypes", TheMapUnit.DominantSoilTypes[DepthIndex].GetName());

                    TheWriter.CloseObject();
                }
                TheWriter.CloseArray();
                TheWriter.CloseObject();
            }
            TheWriter.CloseArray();
            TheWriter.CloseObject();
            TheWriter.Close();
            
            // Write the results to a file
            String FilePath = STFileUtil.AppendPaths(TheOutputFolderPath, "SSURGOResults.json");
            // Temp.json holds the raw writer output; it is handed with the name SSURGOResults to
            // ConvertJSFileToVariable, which produces SSURGOResults.json.
            STStreamFlowRun.ConvertJSFileToVariable(TempFilePath, FilePath, "SSURGOResults");

            // Copy the results page to the output folder
            String TheHTMLFolderPath = STApp.GetUserSettingPath("HTMLFiles");
            TheHTMLFolderPath = STFileUtil.AppendPaths(TheHTMLFolderPath, "StreamModeling");
            String TempPath = STFileUtil.AppendPaths(TheHTMLFolderPath, "SSURGOResults.html");
            String TempString = STFileText.LoadString(TempPath);

            TempPath = STFileUtil.AppendPaths(TheOutputFolderPath, "SSURGOResults.html");
            STFileText.SaveString(TempPath, TempString);

            // Reloads the controls so the selected unit's new dominant types and rock proportions
            // appear; any unsaved edits in the controls are replaced.
            SetMapUnitSettingsToGUI();
        } catch (Exception e) {
            STReport.Error(e);
        }
        finally {
            TheProcess.EndProgress();
        }
    }

    @Override
    public void SetSettingsToUI() throws Exception {
        super.SetSettingsToUI();
        
        // Raised so that clearing and refilling MapUnitComboBox, which fires its listeners, cannot
        // run MapUnitChanged against stale or missing map units.
        NumBlocks++;
        STSSUROSoilLayers TheProcess = (STSSUROSoilLayers)GetObject();
        STSSURGOMapUnitPanel TheEditPanel = (STSSURGOMapUnitPanel)Panel_Edit;
        TheEditPanel.SetProcess(TheProcess);
        
        TheProcess.SetupMapUnits();
        TheMapUnits = TheProcess.GetMapUnits();
        NumMapUnits = TheProcess.GetNumMapUnits();
        
        MapUnitComboBox.removeAllItems();
        for (int MapIndex = 0; MapIndex < NumMapUnits; MapIndex++) {
            STSSUROSoilLayers.MapUnit TheMapUnit = TheMapUnits[MapIndex];
            // Each label reads "key, geology label". Combo box positions equal map unit indices,
            // which the load, save and calculate methods rely on.
            MapUnitComboBox.addItem(TheMapUnit.MapUnitKey + ", " + TheMapUnit.GeologyOriginalLabel);
            
            for (int ComponentIndex = 0; ComponentIndex < TheMapUnit.NumComponents; ComponentIndex++) {
                STSSUROSoilLayers.Component TheComponent = TheMapUnit.TheComponents[ComponentIndex];
                STSSUROSoilLayers.Horizon[] Horizons = TheComponent.Horizons;
                for (int HorizonIndex = 0; HorizonIndex < TheComponent.NumHorizons; HorizonIndex++) {
                    double BottomDepthInMeters = Horizons[HorizonIndex].GetBottomDepthInMeters();
                    // A bottom of -1 marks an unknown depth and is skipped.
                    if (BottomDepthInMeters != -1 && BottomDepthInMeters > MaxHorizonDepthInMeters) {
                        MaxHorizonDepthInMeters = BottomDepthInMeters;
                    }
                    
                }
            }
        }

        // Splits the deepest horizon into NumDepths equal layers, so DepthsChanged must have
        // supplied the array and count first. Example: a deepest bottom of 1.5 m and three layers
        // give bottoms of 0.5, 1.0 and 1.5 m.
        double DepthInterval = MaxHorizonDepthInMeters/NumDepths;
        for (int i= 0; i < NumDepths; i++) {
            BottomDepthsInMeters[i] = DepthInterval*(i+1);
        }
        
        // Lowered before SetMapUnitSettingsToGUI, which returns early while NumBlocks is above
        // zero. Adding items to an empty combo box selects the first one, so map unit 0 is loaded.
        NumBlocks--;
        SetMapUnitSettingsToGUI();
        repaint();
    }

    @Override
    public void GetSettingsFromUI() throws Exception {
        // Stores the controls into the map unit currently shown, so edits made since the last
        // switch are kept.
        super.GetSettingsFromUI(); 
        GetMapUnitSettingsFromGUI();
    }

    /**
     * Builds the controls, finds the bedrock type and fills every soil type combo box with the
     * project soil types, keeping NumBlocks raised throughout. It throws when no type is named
     * "bedrock", since FindParameters books horizon gaps and rock fragments to that index.
     */
    public STSSUROSoilTexturePanel() throws Exception {
        initComponents();
        STSSURGOMapUnitPanel TheEditPanel = (STSSURGOMapUnitPanel)Panel_Edit;
        TheEditPanel.SetName("Texture");
        
        UpdateBounds();

        NumBlocks++;
        
        MakeSticky(Panel_Edit, STBaseDialog.STICKY.SIZE, STBaseDialog.STICKY.SIZE, 160, 10);

        SoilTypeControls = new JComboBox[] {SoilType1, SoilType2, SoilType3, SoilType4, SoilType5, SoilType6};
        RockControls = new JTextField[] {ProportionRock1, ProportionRock2, ProportionRock3, ProportionRock4, ProportionRock5, ProportionRock6};

        STSoilTypes TheSoilTypes = STApp.GetProject().GetSoilTypes();
        SubstrateTypeArray = TheSoilTypes.GetSoilTypes();
        for (int j = 0; j < SubstrateTypeArray.length; j++) {
            String Name = SubstrateTypeArray[j].GetName();
            Name = Name.toLowerCase();
            // Case-insensitive; if several types are named bedrock, the last one is used.
            if (Name.equals("bedrock")) {
                SubstrateTypeArrayIndex_Bedrock = j;
            }
        }
        if (SubstrateTypeArrayIndex_Bedrock == -1) {
            throw new Exception("Sorry, the SoilTypes need to include a 'Bedrock' type.");
        }
        
        for (int i=0; i<SoilTypeControls.length; i++) {
            // Removes the placeholder items from initComponents, then adds the STSoilType objects
            // in SubstrateTypeArray order, so a combo box index equals a type index.
            SoilTypeControls[i].removeAllItems();
            for (int j = 0; j < SubstrateTypeArray.length; j++) {
                SoilTypeControls[i].addItem(SubstrateTypeArray[j]);
            }
        }
        ((STSSURGOMapUnitPanel)Panel_Edit).SetSelectedMapUnitIndex(0);
        
        // Keeps the edit panel's selected map unit in step with the combo box; failures are
        // reported, not thrown.
        MapUnitComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent arg0) {
                try {
                    ((STSSURGOMapUnitPanel)Panel_Edit).SetSelectedMapUnitIndex(MapUnitComboBox.getSelectedIndex());
                } catch (Exception e) {
                    STReport.Error(e);
                }
            }
            
        });

        for (int i=0; i<RockControls.length; i++) {
            // Each rock field starts at 0 until a map unit is loaded.
            RockControls[i].setText("0");
            MakeSticky(RockControls[i], STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 10, 10);
        }
        
        MakeSticky(UpdateRockButton, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 10, 10);
        MakeSticky(RockLabel, STBaseDialog.STICKY.MOVE, STBaseDialog.STICKY.NONE, 10, 10);
        
        NumBlocks--;      
        
        this.invalidate();
    }    
    
    public void SetDepthPanel(STSSURGOSoilDepthPanel New) {
        DepthPanel = New;
    }
    
    /**
     * Takes the layer bottoms and count from the caller, passes them to the edit panel and enables
     * only the first NumDepths of the six control rows. The array is kept by reference, not
     * copied.
     */
    public void DepthsChanged(double[] NewBottomDepths, int NewNumDepths) {
        NumBlocks++;
        
        BottomDepthsInMeters = NewBottomDepths;
        NumDepths = NewNumDepths;
        STSSURGOMapUnitPanel TheEditPanel = (STSSURGOMapUnitPanel)Panel_Edit;
        TheEditPanel.DepthsChanged(BottomDepthsInMeters, NumDepths);

        for (int i=0; i<SoilTypeControls.length; i++) {
            if (i < NumDepths) {
                SoilTypeControls[i].setEnabled(true);
                RockControls[i].setEnabled(true);
            }
            else {
                SoilTypeControls[i].setEnabled(false);
                RockControls[i].setEnabled(false);

            }
        }
        
        NumBlocks--;
    }
    
    
    /**
     * Creates and lays out the form's components.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Placement is absolute through setBounds; the placeholder "Item" lists and text fields
        // are replaced in the constructor and by SetMapUnitSettingsToGUI.
        Panel_Edit = new STSSURGOMapUnitPanel();
        jLabel1 = new JLabel();
        SoilType1 = new JComboBox<>();
        SoilType2 = new JComboBox<>();
        SoilType3 = new JComboBox<>();
        SoilType4 = new JComboBox<>();
        SoilType5 = new JComboBox<>();
        SoilType6 = new JComboBox<>();
        MapUnitComboBox = new JComboBox<>();
        jLabel2 = new JLabel();
        RockLabel = new JLabel();
        ProportionRock1 = new JTextField();
        ProportionRock2 = new JTextField();
        ProportionRock3 = new JTextField();
        ProportionRock4 = new JTextField();
        ProportionRock5 = new JTextField();
        ProportionRock6 = new JTextField();
        UpdateSoilTypesButton = new JButton();
        UpdateRockButton = new JButton();
        CalculateAll = new JButton();
        jButton1 = new JButton();

        Panel_Edit.setBackground(new Color(255, 255, 255));
        Panel_Edit.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        Panel_Edit.setLayout(null);

        add(Panel_Edit);
        Panel_Edit.setBounds(140, 80, 710, 390);

        jLabel1.setText("Soil Types");
        add(jLabel1);
        jLabel1.setBounds(30, 60, 80, 20);

        SoilType1.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        add(SoilType1);
        SoilType1.setBounds(10, 90, 110, 22);

        SoilType2.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        add(SoilType2);
        SoilType2.setBounds(10, 120, 110, 22);

        SoilType3.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        add(SoilType3);
        SoilType3.setBounds(10, 150, 110, 22);

        SoilType4.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        add(SoilType4);
        SoilType4.setBounds(10, 180, 110, 22);

        SoilType5.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        add(SoilType5);
        SoilType5.setBounds(10, 210, 110, 22);

        SoilType6.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        add(SoilType6);
        SoilType6.setBounds(10, 240, 110, 22);

        MapUnitComboBox.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        // Both this listener and the property change listener go through MapUnitChanged, which
        // ignores events that do not change the selection.
        MapUnitComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                MapUnitComboBoxActionPerformed(evt);
            }
        });
        MapUnitComboBox.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                MapUnitComboBoxPropertyChange(evt);
            }
        });
        add(MapUnitComboBox);
        MapUnitComboBox.setBounds(200, 30, 220, 22);

        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Map Unit: ");
        add(jLabel2);
        jLabel2.setBounds(50, 30, 150, 20);

        RockLabel.setText(" Rock Fragment Proportion");
        add(RockLabel);
        RockLabel.setBounds(840, 50, 140, 20);

        ProportionRock1.setText("jTextField1");
        add(ProportionRock1);
        ProportionRock1.setBounds(890, 90, 60, 20);

        ProportionRock2.setText("jTextField1");
        add(ProportionRock2);
        ProportionRock2.setBounds(890, 120, 71, 22);

        ProportionRock3.setText("jTextField1");
        add(ProportionRock3);
        ProportionRock3.setBounds(890, 150, 71, 22);

        ProportionRock4.setText("jTextField2");
        add(ProportionRock4);
        ProportionRock4.setBounds(890, 180, 71, 22);

        ProportionRock5.setText("jTextField3");
        add(ProportionRock5);
        ProportionRock5.setBounds(890, 210, 71, 22);

        ProportionRock6.setText("jTextField4");
        add(ProportionRock6);
        ProportionRock6.setBounds(890, 240, 71, 22);

        UpdateSoilTypesButton.setText("Calculate");
        UpdateSoilTypesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UpdateSoilTypesButtonActionPerformed(evt);
            }
        });
        add(UpdateSoilTypesButton);
        UpdateSoilTypesButton.setBounds(20, 280, 90, 23);

        // This button and the one under the soil type column both recalculate only the selected
        // map unit.
        UpdateRockButton.setText("Calculate");
        UpdateRockButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                UpdateRockButtonActionPerformed(evt);
            }
        });
        add(UpdateRockButton);
        UpdateRockButton.setBounds(870, 270, 100, 23);

        CalculateAll.setText("Calculate All");
        CalculateAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CalculateAllActionPerformed(evt);
            }
        });
        add(CalculateAll);
        CalculateAll.setBounds(480, 30, 100, 23);

        // Runs the process itself instead of recalculating the layer parameters shown here.
        jButton1.setText("Create Rasters");
        jButton1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        add(jButton1);
        jButton1.setBounds(600, 30, 130, 23);
    }// </editor-fold>//GEN-END:initComponents

    private void MapUnitComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_MapUnitComboBoxActionPerformed
        int j = 12;
        
        MapUnitChanged();
    }//GEN-LAST:event_MapUnitComboBoxActionPerformed

    private void MapUnitComboBoxPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_MapUnitComboBoxPropertyChange
        int j = 12;

        MapUnitChanged();
    }//GEN-LAST:event_MapUnitComboBoxPropertyChange

    private void UpdateRockButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_UpdateRockButtonActionPerformed
        CalcMapUnitParameters(false);
    }//GEN-LAST:event_UpdateRockButtonActionPerformed

    private void UpdateSoilTypesButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_UpdateSoilTypesButtonActionPerformed
        CalcMapUnitParameters(false);
    }//GEN-LAST:event_UpdateSoilTypesButtonActionPerformed

    private void CalculateAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_CalculateAllActionPerformed
        CalcMapUnitParameters(true);
    }//GEN-LAST:event_CalculateAllActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        STSSUROSoilLayers TheObject = (STSSUROSoilLayers)GetObject();

        try {
            // Errors from Run are reported, not thrown.
            TheObject.Run();
        } catch (Exception e) {
            STReport.Error(e);
        }

        int Ting = 12;
    }//GEN-LAST:event_jButton1ActionPerformed

    // Variables declaration - do not modify                     
    private JButton CalculateAll;
    /**
     * One string per map unit, in TheMapUnits order.
     */
    private JComboBox<String> MapUnitComboBox;
    private JPanel Panel_Edit;
    private JTextField ProportionRock1;
    private JTextField ProportionRock2;
    private JTextField ProportionRock3;
    private JTextField ProportionRock4;
    private JTextField ProportionRock5;
    private JTextField ProportionRock6;
    private JLabel RockLabel;
    /**
     * Declared for strings, but through SoilTypeControls the constructor fills these with
     * STSoilType objects, and SetMapUnitSettingsToGUI selects those objects.
     */
    private JComboBox<String> SoilType1;
    private JComboBox<String> SoilType2;
    private JComboBox<String> SoilType3;
    private JComboBox<String> SoilType4;
    private JComboBox<String> SoilType5;
    private JComboBox<String> SoilType6;
    private JButton UpdateRockButton;
    private JButton UpdateSoilTypesButton;
    private JButton jButton1;
    private JLabel jLabel1;
    private JLabel jLabel2;
    // End of variables declaration//GEN-END:variables
}
