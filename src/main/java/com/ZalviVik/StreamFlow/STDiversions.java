/*
 * Loads water diversions from a comma-separated file, places each one's point of diversion and
 * point of use on cells of the elevation raster, and each cycle removes water at the first and
 * adds it at the second. SetupForRun must run first: it parses the file, builds per-input-row
 * lists of active diversion indexes and spreads each volume evenly over its cycles. FinishCycle
 * walks those lists and calls ApplyDiversion, which works on channel water first and surface water
 * after. SetupForInputRow and FinishedInputRow bracket each input row, resetting and then storing
 * the running diverted and used totals.
 */
package com.ZalviVik.StreamFlow;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STGCS;
import com.ZalviVik.SRS.STProjector;
import com.ZalviVik.SRS.STProjectorManager;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Utility.STArrayUtil;
import com.ZalviVik.Utility.STDateTimeUtil;

import java.time.LocalDateTime;

public class STDiversions implements STStreamFlowInterface {

    private String TheFilePath = null;
    private STStreamFlow TheModel;
    private STDiversion[] TheDiversions;

    /**
     * For each input row, the indexes into TheDiversions whose point of diversion is active on
     * that row, in increasing index order. A row with none stays null, and FinishCycle checks for
     * that. POUIndexesForInputRows holds the same for points of use.
     */
    private int[][] PODIndexesForInputRows = null;
    private int[][] POUIndexesForInputRows = null;

    private double[] WaterDivertedPerInputRow;
    /**
     * Running totals for the input row in progress, both kept as positive volumes.
     * SetupForInputRow zeroes them and FinishedInputRow copies them into the per-row arrays.
     */
    private double WaterDivertedForOneInputRow;

    private double[] WaterUsedPerInputRow;
    private double WaterUsedForOneInputRow;

    /**
     * Parses the date strings in order and returns the first row whose date equals or follows the
     * target, and the loop stops once one is found. Example: for rows on days 1, 2 and 3, a target
     * between days 1 and 2 gives row 1. A target after every row gives -1.
     */
    private int FindDateInputRowIndex(LocalDateTime TargetDateTime, String[] TheDateInput) throws Exception {
        int InputRowIndex = -1;

        for (int i = 0; i < TheDateInput.length && InputRowIndex == -1; i++) {
            LocalDateTime InputDateTime = STDateTimeUtil.GetDateTime(TheDateInput[i]);
            if (TargetDateTime.equals(InputDateTime)) {
                InputRowIndex = i;
            } else if (InputDateTime.isAfter(TargetDateTime)) {
                InputRowIndex = i;
            }
        }

        return InputRowIndex;
    }

    /**
     * Appends DiversionIndex to the list of every row from start to end inclusive, and gives a row
     * with no list a new one-element list. Callers pass indexes in increasing order, so each list
     * stays sorted and matches file order.
     */
    private void AddDiversionIndexes(int[][] InputRowDiversionIndexes, int StartInputRowIndex, int EndInputRowIndex, int DiversionIndex) {

        for (int InputRowIndex = StartInputRowIndex; InputRowIndex <= EndInputRowIndex; InputRowIndex++) {
            int[] DiversionIndexes = InputRowDiversionIndexes[InputRowIndex];
            if (DiversionIndexes == null) {
                DiversionIndexes = new int[] { DiversionIndex };
            } else {
                int NextDiversion = DiversionIndexes.length;
                DiversionIndexes = STArrayUtil.ResizeArray(DiversionIndexes, DiversionIndexes.length + 1);
                DiversionIndexes[NextDiversion] = DiversionIndex;
            }
            InputRowDiversionIndexes[InputRowIndex] = DiversionIndexes;
        }
    }

    /**
     * Builds both index tables over the run's date rows, then sets each diversion's per-cycle
     * volume. A diversion whose point-of-diversion cell X is still -1 is left out of the POD
     * table, and the same rule applies to the point of use.
     */
    private void SetDiversionTimeSeriesArrays(STStreamFlowRun TheRun) throws Exception {
        String[] TheDateInput = TheRun.GetDateTimeInput();
        int CyclesPerInputRow = TheRun.GetCyclesPerInputRow();

        PODIndexesForInputRows = new int[TheDateInput.length][];
        POUIndexesForInputRows = new int[TheDateInput.length][];

        for (int DiversionIndex = 0; DiversionIndex < TheDiversions.length; DiversionIndex++) {
            STDiversion TheDiversion = TheDiversions[DiversionIndex];
            if (TheDiversion == null) continue;

            // If the start date falls after the last input row this is -1 and the cycle count below
            // is wrong or zero; an end date after the last input row is held at the last row.
            int StartInputRowIndex = FindDateInputRowIndex(TheDiversion.StartDateTime, TheDateInput);
            int EndInputRowIndex = FindDateInputRowIndex(TheDiversion.EndDateTime, TheDateInput);
            if (EndInputRowIndex == -1 && StartInputRowIndex != -1) EndInputRowIndex = TheDateInput.length - 1;

            if (TheDiversion.PointOfDiversionCellX != -1) {
                AddDiversionIndexes(PODIndexesForInputRows, StartInputRowIndex, EndInputRowIndex, DiversionIndex);
            }
            if (TheDiversion.PointOfUseCellX != -1) {
                AddDiversionIndexes(POUIndexesForInputRows, StartInputRowIndex, EndInputRowIndex, DiversionIndex);
            }

            // Counts cycles from the start row to the end row inclusive. Example: rows 2 to 4 with
            // 24 cycles per row give 3 * 24 = 72 cycles, so 720 cubic metres become 10 per cycle.
            int NumCycles = (EndInputRowIndex - StartInputRowIndex + 1) * CyclesPerInputRow;

            TheDiversion.VolumeInMetersCubedPerCycle = TheDiversion.VolumeInMetersCubed / NumCycles;
        }
    }

    /**
     * Moves water between one cell of the surface grid and the running totals. A diversion takes
     * at most what the cell holds, and nothing if the cell holds zero or less: with 3 in the cell
     * and 5 asked, 3 is removed. A use adds the full amount. MoveType goes on to
     * AddWaterToCurrentGrid along with the signed amount.
     */
    private void DivertOrUseSurfaceWater(STLayerSurface TheSurfaceLayer, int PointOfUseCellX, int PointOfUseCellY, Layer.MOVE_TYPE MoveType, double DiversionValue) throws Exception {
        double LakeCellValue = TheSurfaceLayer.GetCurrentGridValue(PointOfUseCellX, PointOfUseCellY);
        double LakeWaterMovement = 0;

        if (MoveType == Layer.MOVE_TYPE.DIVERSION) {
            if (LakeCellValue > 0) {
                if (LakeCellValue >= DiversionValue) {
                    LakeWaterMovement = -DiversionValue;
                } else {
                    System.out.print("Not enough lake water to divert");
                    LakeWaterMovement = -LakeCellValue;
                }
                DiversionValue = DiversionValue + LakeWaterMovement;
            }
        } else {
            LakeWaterMovement = DiversionValue;
            DiversionValue = 0;
        }

        if (LakeWaterMovement != 0) {

            if (MoveType == Layer.MOVE_TYPE.DIVERSION) {
                // LakeWaterMovement is negative here, so subtracting it grows the diverted total
                // by the amount removed.
                WaterDivertedForOneInputRow = WaterDivertedForOneInputRow - LakeWaterMovement;
            } else {
                WaterUsedForOneInputRow = WaterUsedForOneInputRow + LakeWaterMovement;
            }

            TheSurfaceLayer.AddWaterToCurrentGrid(PointOfUseCellX, PointOfUseCellY, LakeWaterMovement, MoveType);
        }
    }

    /**
     * Takes water from or adds water to one cell for one cycle, using the diversion's per-cycle
     * volume. A lake cell is handled wholly on the surface grid. Anywhere else the channel's water
     * source value is tried first. Any part of a diversion that it cannot cover comes from the
     * surface, and that is all of it when the value is zero or less. A use always goes wholly into
     * the channel.
     */
    private void ApplyDiversion(STDiversion TheDiversion, int PointOfUseCellX, int PointOfUseCellY, Layer.MOVE_TYPE MoveType) throws Exception {
        double DiversionValue = TheDiversion.VolumeInMetersCubedPerCycle;

        STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
        STLayerChannelFlow TheChannelLayer = TheModel.GetChannelLayer();

        if (TheSurfaceLayer.IsLakeCell(PointOfUseCellX, PointOfUseCellY)) {

            DivertOrUseSurfaceWater(TheSurfaceLayer, PointOfUseCellX, PointOfUseCellY, MoveType, DiversionValue);

        } else {

            double AvailableWaterVolume = TheChannelLayer.GetChannelProperty(PointOfUseCellX, PointOfUseCellY, STSpatialDataTypes.SPATIAL_DATA_TYPE.CHANNEL_WATER_SOURCE);
            double WaterMovement = 0;

            if (MoveType == Layer.MOVE_TYPE.DIVERSION) {
                if (AvailableWaterVolume > 0) {
                    if (AvailableWaterVolume >= DiversionValue) {
                        WaterMovement = -DiversionValue;
                        DiversionValue = 0;
                    } else {
                        System.out.print("Not enough channel water to divert");
                        // On a shortfall the surface step below is asked only for the part
                        // still owed.
                        WaterMovement = -AvailableWaterVolume;
                        DiversionValue = DiversionValue - AvailableWaterVolume;
                    }
                }

            } else {
                WaterMovement = DiversionValue;
                DiversionValue = 0;
            }

            if (WaterMovement != 0) {

                if (MoveType == Layer.MOVE_TYPE.DIVERSION) {
                    WaterDivertedForOneInputRow = WaterDivertedForOneInputRow - WaterMovement;
                } else {
                    WaterUsedForOneInputRow = WaterUsedForOneInputRow + WaterMovement;
                }

                // WaterMovement carries the sign, negative for a diversion and positive for a use,
                // and is applied to the segment that flows out of this cell.
                int ChannelSegmentIndex = TheChannelLayer.GetSegmentIndexThatFlowsOutOfCell(PointOfUseCellX, PointOfUseCellY);
                TheChannelLayer.AddWaterToChannelSegment(ChannelSegmentIndex, WaterMovement, -1,null);
            }

            if (DiversionValue > 0) {

                DivertOrUseSurfaceWater(TheSurfaceLayer, PointOfUseCellX, PointOfUseCellY, MoveType, DiversionValue);

            }
        }
    }

    /**
     * Holds one data row of the diversions file plus values derived from it. The cell coordinates
     * stay -1 when the row gives no point of that kind, and SetDiversionTimeSeriesArrays relies on
     * that to leave the diversion out of the matching table. Depth stays -1 unless the file has a
     * non-empty depth value.
     */
    public class STDiversion {
        String ID;

        LocalDateTime StartDateTime;
        LocalDateTime EndDateTime;

        double VolumeInMetersCubed;

        double PointOfDiversionLat;
        double PointOfDiversionLon;

        double PointOfUseLat;
        double PointOfUseLon;

        double Depth = -1;

        //---calculated values---
        double VolumeInMetersCubedPerCycle = 0;

        //----raster coordinates for point of diversion-----
        int PointOfDiversionCellX = -1;
        int PointOfDiversionCellY = -1;

        //----raster coordinates for point of use-----
        int PointOfUseCellX = -1;
        int PointOfUseCellY = -1;

    }

    /**
     * Reads the whole file and treats its first line as the header. TheDiversions gets one slot
     * per data line, and a blank line leaves its slot null.
     */
    @Override
    public void SetupForRun() throws Exception {
        STStreamFlowRun TheRun = TheModel.GetRun();
        STRaster TheRaster = TheModel.GetElevationRaster();

        STFileText TheReader = new STFileText();
        TheReader.SetPath(TheFilePath);
        String TheLines[] = STFileText.LoadLines(TheFilePath, -1, STFileText.CHARSET.ASCII);

        TheDiversions = new STDiversion[TheLines.length - 1];

        // Points are projected from latitude and longitude into this UTM system and then mapped to
        // raster pixels, so the cells are only meaningful if the elevation raster's reference
        // coordinates use this system.
        STSRS SRSUTMZone10North = STSRS.NewUTM(STGCS.WGS_84, 10, false);
        STProjector TheUTMProjector = STProjectorManager.GetProjector(SRSUTMZone10North);
        TheUTMProjector.SetDestin(SRSUTMZone10North);
        TheUTMProjector.SetProgressDialogEnabled(false);

        int IDIndex = -1;
        int PODLatIndex = -1;
        int PODLonIndex = -1;
        int POULatIndex = -1;
        int POULonIndex = -1;
        int StartDateTimeIndex = -1;
        int EndDateTimeIndex = -1;
        int VolumeIndex = -1;
        int DepthIndex = -1;

        String TheHeader = TheLines[0];
        String[] TheTokens = TheHeader.split(",");
        // Columns are matched by substring on the lower-cased name, and the first matching branch
        // wins, so the order of the tests matters. A column named "vol_start" counts as volume,
        // and one containing both "end" and "id" counts as the end date. A name that matches
        // nothing is ignored.
        for (int i = 0; i < TheTokens.length; i++) {
            String TheToken = TheTokens[i].toLowerCase();
            if (TheToken.contains("pod_lat")) {
                PODLatIndex = i;
            } else if (TheToken.contains("pod_long")) {
                PODLonIndex = i;
            } else if (TheToken.contains("pou_lat")) {
                POULatIndex = i;
            } else if (TheToken.contains("pou_long")) {
                POULonIndex = i;
            } else if (TheToken.contains("vol")) {
                VolumeIndex = i;
            } else if (TheToken.contains("start")) {
                StartDateTimeIndex = i;
            } else if (TheToken.contains("end")) {
                EndDateTimeIndex = i;
            } else if (TheToken.contains("id")) {
                IDIndex = i;
            } else if (TheToken.contains("depth")) {
                DepthIndex = i;
            }
        }

        // Each failed check overwrites the message, so only the last missing column is reported.
        String ErrorString = "";
        if (PODLatIndex == -1 && POULatIndex == -1) {
            ErrorString = "either a point of diversion of point of use is required (POD_LAT and a POD_LON and/or a POU_LAT and a POD_LON)";
        }
        if (VolumeIndex == -1) {
            ErrorString = "a volume in meters curbed";
        }
        if (StartDateTimeIndex == -1) {
            ErrorString = "a start date/time";
        }
        if (EndDateTimeIndex == -1) {
            ErrorString = "an end date/time";
        }
        if (IDIndex == -1) {
            ErrorString = "an id";
        }

        if (ErrorString.equals("") == false) {
            throw new Exception("Sorry, " + ErrorString + " column is required in the diversions file");
        }

        for (int i = 1; i < TheLines.length; i++) {
            String TheLine = TheLines[i].trim();
            if (! TheLine.equals("")) {
                // The -1 limit keeps trailing empty fields, so an empty last column still yields a
                // token and the column indexes stay in range.
                TheTokens = TheLine.split(",", -1);

                STDiversion TheDiversion = new STDiversion();

                TheDiversion.ID = TheTokens[IDIndex];
                TheDiversion.StartDateTime = STDateTimeUtil.GetDateTime(TheTokens[StartDateTimeIndex]);
                TheDiversion.EndDateTime = STDateTimeUtil.GetDateTime(TheTokens[EndDateTimeIndex]);
                TheDiversion.VolumeInMetersCubed = Double.parseDouble(TheTokens[VolumeIndex]);

                //---if the POD is specified-----------
                if (PODLatIndex != -1) {
                    if (PODLonIndex == -1) {
                        throw new Exception("Sorry, the POD has a latitude but not a longitude");
                    }
                    // An empty POD latitude on a row leaves that diversion without a point of
                    // diversion.
                    if (! TheTokens[PODLatIndex].equals("")) {
                        //---get lat/lon----------------
                        TheDiversion.PointOfDiversionLat = Double.parseDouble(TheTokens[PODLatIndex]);
                        TheDiversion.PointOfDiversionLon = Double.parseDouble(TheTokens[PODLonIndex]);

                        //----get easting/northing-----
                        double[] Coordinate = TheUTMProjector.ProjectFromGeographic(TheDiversion.PointOfDiversionLon, TheDiversion.PointOfDiversionLat);

                        //-----get cell coordinates-------
                        TheDiversion.PointOfDiversionCellX = STBase.Round(TheRaster.GetPixelXFromRefX(Coordinate[0]));
                        TheDiversion.PointOfDiversionCellY = STBase.Round(TheRaster.GetPixelYFromRefY(Coordinate[1]));
                    }
                }
                //------if the POU is specified-----
                if (POULatIndex != -1) {
                    if (POULonIndex == -1) {
                        throw new Exception("Sorry, the POU has a latitude but not a longitude");
                    }
                    if (! TheTokens[POULatIndex].equals("")) {
                        //---get lat/lon----------------
                        try {
                            TheDiversion.PointOfUseLat = Double.parseDouble(TheTokens[POULatIndex]);
                            TheDiversion.PointOfUseLon = Double.parseDouble(TheTokens[POULonIndex]);
                        } catch (Exception e) {
                            int Placeholder = 12;
                        }

                        //----get easting/northing-----
                        double[] Coordinate = TheUTMProjector.ProjectFromGeographic(TheDiversion.PointOfUseLon, TheDiversion.PointOfUseLat);

                        //-----get cell coordinates-------
                        TheDiversion.PointOfUseCellX = STBase.Round(TheRaster.GetPixelXFromRefX(Coordinate[0]));
                        TheDiversion.PointOfUseCellY = STBase.Round(TheRaster.GetPixelYFromRefY(Coordinate[1]));
                    }
                }

                if (DepthIndex != -1 && ! TheTokens[DepthIndex].equals("")) {
                    TheDiversion.Depth = Double.parseDouble(TheTokens[DepthIndex]);
                }

                TheDiversions[i - 1] = TheDiversion;
            }
        }

        // TheDiversions must be filled before this call, because it reads each diversion's dates
        // and cell coordinates.
        SetDiversionTimeSeriesArrays(TheRun);

        // These per-row arrays are sized by the run's total input rows, while the index tables are
        // sized by the length of its date input.
        int NumInputRows = TheModel.GetRun().GetTotalInputRows();
        WaterDivertedPerInputRow = new double[NumInputRows];
        WaterUsedPerInputRow = new double[NumInputRows];
    }

    @Override
    public void FinishRun() throws Exception {
    }

    /**
     * Runs before a row's cycles, so the totals cover only that row.
     */
    @Override
    public void SetupForInputRow() {

        this.WaterDivertedForOneInputRow = 0;
        this.WaterUsedForOneInputRow = 0;
    }

    @Override
    public void FinishedInputRow() throws Exception {
        STStreamFlowRun TheRun = TheModel.GetRun();

        // Stores the finished row's totals at that row's index, so SetupForRun must already have
        // sized the arrays.
        int CurrentInputRowIndex = TheRun.GetCurrentInputRowIndex();
        WaterDivertedPerInputRow[CurrentInputRowIndex] = this.WaterDivertedForOneInputRow;
        WaterUsedPerInputRow[CurrentInputRowIndex] = this.WaterUsedForOneInputRow;
    }

    @Override
    public void SetupForCycle() throws Exception {
    }

    /**
     * For the current input row, applies every active point of diversion and then every active
     * point of use, each in file order, and then has the surface layer overflow and flatten lakes
     * once. A use adds the full per-cycle volume, whatever the matching withdrawal managed to
     * take.
     */
    @Override
    public void FinishCycle() throws Exception {
        STStreamFlowRun TheRun = TheModel.GetRun();
        int CurrentInputRow = TheRun.GetCurrentInputRowIndex();

        if (PODIndexesForInputRows[CurrentInputRow] != null) {

            int[] DiversionIndexes = PODIndexesForInputRows[CurrentInputRow];

            for (int i = 0; i < DiversionIndexes.length; i++) {
                STDiversion TheDiversion = TheDiversions[DiversionIndexes[i]];
                ApplyDiversion(TheDiversion, TheDiversion.PointOfDiversionCellX, TheDiversion.PointOfDiversionCellY, Layer.MOVE_TYPE.DIVERSION);
            }
        }

        if (POUIndexesForInputRows[CurrentInputRow] != null) {

            int[] DiversionIndexes = POUIndexesForInputRows[CurrentInputRow];

            for (int i = 0; i < DiversionIndexes.length; i++) {
                STDiversion TheDiversion = TheDiversions[DiversionIndexes[i]];
                ApplyDiversion(TheDiversion, TheDiversion.PointOfUseCellX, TheDiversion.PointOfUseCellY, Layer.MOVE_TYPE.USE);
            }
        }

        STLayerSurface TheSurfaceLayer = TheModel.GetSurfaceLayer();
        TheSurfaceLayer.OverflowAndFlattenLakes();
    }

    /**
     * Only stores the path and model, and nothing is read until SetupForRun.
     */
    public STDiversions(String NewFilePath, STStreamFlow NewModel) {
        this.TheModel = NewModel;
        TheFilePath = NewFilePath;
    }

    /**
     * Both arrays are null until SetupForRun, and the arrays themselves are returned, not copies.
     */
    public double[] GetWaterDivertedPerInputRow() {
        return WaterDivertedPerInputRow;
    }

    public double[] GetWaterUsedPerInputRow() {
        return WaterUsedPerInputRow;
    }


}
