package com.ZalviVik.StreamFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileText;
import com.ZalviVik.Modeling.TestDialogs;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.STScenes;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The SAL menu's "SAL": a run of the model over a small valley with a stream, for two days of
 * weather, writes its output folder with the output table.
 */
public class STSALRunTest {

    @After
    public void Restore() {
        TestValley.Restore();
    }

    @Test
    public void RunWritesOutputs() throws Exception {
        File Folder = Files.createTempDirectory("sal").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        TheRun.SetNumInputRowsToRun(2);
        TheRun.Run(false);

        File[] Outputs = Folder.listFiles((Dir, Name) -> Name.startsWith("Output_"));
        assertEquals(1, Outputs.length);
        assertTrue(new File(Outputs[0], "Results.js").exists());
        assertTrue(new File(Outputs[0], "Settings.js").exists());
        // the results page copied beside it reads the run's Results.js
        assertTrue(STFileText.LoadString(new File(Outputs[0], "Results.html").getPath()).contains("<script src=\"Results.js\">"));
        String[] Lines = TestValley.Outtable(Outputs[0]);
        assertEquals(3, Lines.length);  // the header and the two rows run
        String[] Row1 = Lines[1].split(","), Row2 = Lines[2].split(",");
        assertEquals("2020-01-01 00:00", Row1[0]);
        // 20 mm on the 52 cells (10 m x 10 m) that drain to the pour point
        assertEquals(0.020 * 100 * 52, Double.parseDouble(Row1[2]), 1e-6);
        assertEquals(0, Double.parseDouble(Row2[2]), 0);
        // the stream runs on the rain, and falls off in the dry day after
        double Discharge1 = Double.parseDouble(Row1[5]), Discharge2 = Double.parseDouble(Row2[5]);
        assertTrue(Discharge1 > 0 && Discharge2 > 0 && Discharge2 < Discharge1);
    }

    /** Saves age.tif, a cover age raster over the valley of 10 years but for Corner at its top left. */
    private static String SaveAgeRaster(File Folder, double Corner) throws Exception {
        STRaster Age = new STRaster(STRaster.DATA_TYPE.FLOAT32, 9, 9, 1);
        Age.SetBounds(new STBounds(0, 90, 90, -90));
        Age.Allocate();
        for (int y = 0; y < 9; y++) for (int x = 0; x < 9; x++) Age.SetSample(x, y, 0, x + y == 0 ? Corner : 10);
        String AgePath = new File(Folder, "age.tif").getPath();
        STFileManager.SaveToFile(AgePath, Age);
        return AgePath;
    }

    @Test
    public void ModificationIsAppliedOnItsOwnDay() throws Exception {
        File Folder = Files.createTempDirectory("salmods").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        // the cover is 10 years old everywhere, and set to 3 years on the second day (no notes)
        String AgePath = SaveAgeRaster(Folder, 10), ModsPath = new File(Folder, "mods.csv").getPath();
        Files.write(new File(ModsPath).toPath(), String.join("\n", "Date,Target,Operation,FilePath,Value,Notes",
            "2020-01-02 00:00,AGE_GRID,SET_VALUE,,3,").getBytes());
        TheRun.SetCoverAgeFilePath(AgePath);
        TheRun.GetModel().SetModificationsFilePath(ModsPath);
        TheRun.SetNumInputRowsToRun(1);
        TheRun.Run(false);
        assertEquals(10, TheRun.GetModel().GetCoverLayer().GetAgeGrid()[4][4], 0);
        TheRun.SetNumInputRowsToRun(2);
        TheRun.Run(false);
        assertEquals(3, TheRun.GetModel().GetCoverLayer().GetAgeGrid()[4][4], 0);
    }

    @Test
    public void RerunOnALongerWeatherFileRunsEveryRow() throws Exception {
        File Folder = Files.createTempDirectory("sallonger").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        TheRun.SetNumInputRowsToRun(2);
        TheRun.Run(false);
        // the same run, pointed at five days of weather and discharge, runs all five
        TheRun.SetWeatherFilePath(TestValley.Days(Folder, "weather5.csv", TestValley.WEATHER, 5));
        TheRun.SetDischargeFilePath(TestValley.Days(Folder, "discharge5.csv", TestValley.DISCHARGE, 5));
        TheRun.SetNumInputRowsToRun(5);
        TheRun.Run(false);
        File[] Outputs = TestValley.Outputs(Folder);
        String[] Lines = TestValley.Outtable(Outputs[Outputs.length - 1]);
        assertEquals(6, Lines.length);
        assertEquals("2020-01-05 00:00", Lines[5].split(",")[0]);
    }

    @Test
    public void WeatherAndDischargeInTheBaseFolderAreRead() throws Exception {
        File Folder = Files.createTempDirectory("salbase").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        // the setup's base folder holds the two tables, which are then kept relative to it
        TheRun.SetBaseFolderPath(Folder.getPath() + "/");
        TheRun.SetWeatherFilePath(new File(Folder, "weather.csv").getPath());
        TheRun.SetDischargeFilePath(new File(Folder, "discharge.csv").getPath());
        TheRun.SetNumInputRowsToRun(2);
        TheRun.Run(false);
        File[] Outputs = TestValley.Outputs(Folder);
        assertEquals(1, Outputs.length);
        assertEquals(3, TestValley.Outtable(Outputs[0]).length);
    }

    @Test
    public void AllRowsRunsEveryRowOfALongerWeatherFileToo() throws Exception {
        File Folder = Files.createTempDirectory("salall").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        // all rows (the default) of the three days, then of four days without discharges
        TheRun.Run(false);
        TheRun.SetWeatherFilePath(TestValley.Days(Folder, "weather4.csv", TestValley.WEATHER, 4));
        TheRun.SetDischargeFilePath("");
        TheRun.Run(false);
        File[] Outputs = TestValley.Outputs(Folder);
        assertEquals(5, TestValley.Outtable(Outputs[Outputs.length - 1]).length);
    }

    @Test
    public void RowsRunOneAtATimeKeepTheirDatesInTheResults() throws Exception {
        File Folder = Files.createTempDirectory("salsteps").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        // the model window's Setup Run, Run One Input Row twice, then Finish
        TheRun.SetTask(STStreamFlowRun.TASK.SETUP_RUN);
        TheRun.Run(false);
        TheRun.SetNumInputRowsToRun(1);
        TheRun.SetTask(STStreamFlowRun.TASK.RUN_ROWS);
        TheRun.Run(false);
        TheRun.Run(false);
        TheRun.SetTask(STStreamFlowRun.TASK.FINISH_RUN);
        TheRun.Run(false);
        String Results = STFileText.LoadString(new File(TestValley.Outputs(Folder)[0], "Results.js").getPath());
        assertTrue(Results, Results.replaceAll("\\s", "").contains("\"TheDateInput\":[\"2020-01-0100:00\",\"2020-01-0200:00\"]"));
    }

    @Test
    public void RerunGivesTheSamePourPointFlow() throws Exception {
        File Folder = Files.createTempDirectory("salpour").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        TheRun.SetNumInputRowsToRun(1);
        TheRun.Run(false);
        TheRun.Run(false);
        File[] Outputs = TestValley.Outputs(Folder);
        assertEquals(2, Outputs.length);
        String First = STFileText.LoadString(new File(Outputs[0], "Results.js").getPath());
        String Second = STFileText.LoadString(new File(Outputs[1], "Results.js").getPath());
        // the same inputs give the same flow into the pour point (the first run's)
        String Key = "\"PourPointWaterCMS\":[";
        assertTrue(First, First.contains(Key));
        assertEquals(First.substring(First.indexOf(Key)).split("]")[0], Second.substring(Second.indexOf(Key)).split("]")[0]);
    }

    @Test
    public void GageOffTheStreamStillRuns() throws Exception {
        File Folder = Files.createTempDirectory("salgage").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        // a second point on the valley side, away from the stream, picked as the gage in the
        // channel settings
        com.ZalviVik.Scene.STLayerPoint Points = (com.ZalviVik.Scene.STLayerPoint)TheRun.GetInput(1);
        Points.SetNumFeatures(2);
        Points.SetPoint(1, 15, 15);
        TheRun.GetModel().SetObservedDischargeIndex(1);
        TheRun.SetNumInputRowsToRun(2);
        TheRun.Run(false);
        String[] Lines = TestValley.Outtable(TestValley.Outputs(Folder)[0]);
        assertEquals(3, Lines.length);
    }

    @Test
    public void DiversionRunningPastTheWeatherIsTaken() throws Exception {
        File Folder = Files.createTempDirectory("saldivert").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        // a diversion from the stream (its UTM 10 N latitude and longitude) from the first day to
        // a month later, past the weather's last day, under a blank line
        com.ZalviVik.SRS.STSRS UTM = com.ZalviVik.SRS.STSRS.NewUTM(com.ZalviVik.SRS.STGCS.WGS_84, 10, false);
        com.ZalviVik.SRS.STProjector TheProjector = com.ZalviVik.SRS.STProjectorManager.GetProjector(UTM);
        TheProjector.SetSource(UTM);
        double[] LonLat = TheProjector.ProjectToGeographic(45, 55);
        String Diversions = new File(Folder, "diversions.csv").getPath();
        Files.write(new File(Diversions).toPath(), String.join("\n", "ID,Start,End,Volume,POD_LAT,POD_LONG", "",
            "1,2020-01-01 00:00,2020-02-01 00:00,30," + LonLat[1] + "," + LonLat[0]).getBytes());
        TheRun.GetModel().SetDiversionsFilePath(Diversions);
        TheRun.SetNumInputRowsToRun(2);
        TheRun.Run(false);
        String[] Lines = TestValley.Outtable(TestValley.Outputs(Folder)[0]);
        int Diverted = java.util.Arrays.asList(Lines[0].split(",")).indexOf("WaterDivertedCubicMeters");
        assertTrue(Lines[1], Double.parseDouble(Lines[1].split(",")[Diverted]) > 0);
    }

    /** The menu item of the given text, in a menu or its submenus. */
    private static JMenuItem Item(MenuElement Menu, String Text) {
        for (MenuElement Element : Menu.getSubElements()) {
            if (Element instanceof JMenuItem && Text.equals(((JMenuItem)Element).getText())) return (JMenuItem)Element;
            JMenuItem Found = Item(Element, Text);
            if (Found != null) return Found;
        }
        return null;
    }

    private static Window Showing(Class<?> TheClass) throws Exception {
        for (int t = 0; t < 100; t++, Thread.sleep(100))
            for (Window W : Window.getWindows()) if (TheClass.isInstance(W) && W.isShowing()) return W;
        return null;
    }

    /** The tallest chart panel of the given class name in the window. */
    private static Component Chart(Window TheWindow, String ClassName) {
        Component Result = null;
        for (Component Panel : TestDialogs.Find(TheWindow, Component.class))
            if (Panel.getClass().getSimpleName().equals(ClassName) && (Result == null || Panel.getHeight() > Result.getHeight())) Result = Panel;
        return Result;
    }

    @Test
    public void ModelWindowDrawsTheRun() throws Exception {
        StringWriter Report = new StringWriter();
        STReport.SetWriter(Report);
        try {
            STStreamFlowRun TheRun = TestValley.NewRun(Files.createTempDirectory("salwindow").toFile());
            // the model window, and the setup settings its Setup button opens, then Setup Run
            STStreamFlowDialog[] TheDialog = {null};
            SwingUtilities.invokeAndWait(() -> TheDialog[0] = new STStreamFlowDialog(null, false, TheRun));
            SwingUtilities.invokeAndWait(() -> new STStreamFlowSetupDialog(null, true, TheRun).dispose());
            TheRun.SetTask(STStreamFlowRun.TASK.SETUP_RUN);
            TheRun.Run(false);
            TheRun.SetTask(STStreamFlowRun.TASK.RUN_ROWS);
            TheRun.Run(false);

            // the first map switched to Cover > Canopy Mean Age, a grid this run has no data for,
            // paints like the others
            STStreamFlowPanel.StreamFlowPanelForItem Map = TestDialogs.Find(TheDialog[0], STStreamFlowPanel.class).get(0).GetPanels()[0];
            SwingUtilities.invokeAndWait(() -> Map.dispatchEvent(new MouseEvent(Map, MouseEvent.MOUSE_PRESSED, 0, 0, 50, 50, 1, false, MouseEvent.BUTTON3)));
            SwingUtilities.invokeAndWait(() -> {
                JPopupMenu Popup = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
                Popup.setVisible(false);
                Item(Popup, "Canopy Mean Age").doClick();
                Map.paint(new BufferedImage(Map.getWidth(), Map.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
            });

            // Windows > Time Series and Profile open with their charts at the size they are drawn in
            JMenu Windows = TheDialog[0].getJMenuBar().getMenu(3);
            SwingUtilities.invokeAndWait(() -> Item(Windows, "Time Series...").doClick());
            SwingUtilities.invokeAndWait(() -> Item(Windows, "Profile...").doClick());
            Component Chart = Chart(Showing(STTimeSeriesWindow.class), "STTimeSeriesChart");
            Component Profile = Chart(Showing(STWindowProfile.class), "ProfileChart");
            assertTrue(Chart.getBounds().toString(), Chart.getHeight() >= 140 && Chart.getWidth() >= 1000);
            assertTrue(Profile.getBounds().toString(), Profile.getHeight() >= 180 && Profile.getWidth() >= 900);
        } finally {
            STReport.SetWriter(null);
        }
        assertEquals("", Report.toString());
    }

    /** The text that Label shows once it differs from Old, waiting up to Seconds. */
    private static String NewText(JLabel Label, String Old, int Seconds) throws Exception {
        for (int t = 0; t < Seconds * 10 && Old.equals(Label.getText()); t++) Thread.sleep(100);
        return Label.getText();
    }

    @Test
    public void MapsUpdateEveryTenSecondsWhenChosenAfterARun() throws Exception {
        STStreamFlowRun TheRun = TestValley.NewRun(Files.createTempDirectory("saltiming").toFile());
        STStreamFlowDialog[] TheDialog = {null};
        SwingUtilities.invokeAndWait(() -> TheDialog[0] = new STStreamFlowDialog(null, false, TheRun));
        try {
            STStreamFlowPanel Panel = TestDialogs.Find(TheDialog[0], STStreamFlowPanel.class).get(0);
            JButton RunOneRow = null;
            for (JButton B : TestDialogs.Find(Panel, JButton.class)) if ("Run one input row".equals(B.getToolTipText())) RunOneRow = B;
            JLabel Row = null;
            for (JLabel L : TestDialogs.Find(Panel, JLabel.class)) if ("The last row that was completed".equals(L.getToolTipText())) Row = L;
            TheRun.SetTask(STStreamFlowRun.TASK.SETUP_RUN);
            TheRun.Run(false);
            assertEquals("0", Row.getText());

            // Run one input row with the maps updated on each input row (the default)
            final JButton TheButton = RunOneRow;
            SwingUtilities.invokeAndWait(() -> TheButton.doClick());
            assertEquals("1", NewText(Row, "0", 30));

            // Update maps > Every 10 seconds, then one more row: the maps and row count follow within 10 s
            SwingUtilities.invokeAndWait(() -> Item(TheDialog[0].getJMenuBar(), "Every 10 seconds...").doClick());
            SwingUtilities.invokeAndWait(() -> TheButton.doClick());
            assertEquals("2", NewText(Row, "1", 15));
        } finally {
            SwingUtilities.invokeAndWait(() -> TheDialog[0].dispose());
        }
    }

    @Test
    public void ModelWindowLeavesTheNoDataOfTheModelsGrids() throws Exception {
        File Folder = Files.createTempDirectory("salnodata").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        // a cover age raster of 10 years with no data (-9999) in its corner
        String AgePath = SaveAgeRaster(Folder, -9999);
        TheRun.SetCoverAgeFilePath(AgePath);
        // the model window with nine maps, the last of them Canopy Mean Age, then Setup Run
        STStreamFlowDialog[] TheDialog = {null};
        SwingUtilities.invokeAndWait(() -> TheDialog[0] = new STStreamFlowDialog(null, false, TheRun));
        TestDialogs.Find(TheDialog[0], STStreamFlowPanel.class).get(0).SetNumColumnsAndRows(3, 3);
        TheRun.SetTask(STStreamFlowRun.TASK.SETUP_RUN);
        TheRun.Run(false);
        assertEquals(-9999, TheRun.GetModel().GetCoverLayer().GetAgeGrid()[0][0], 0);
    }

    @Test
    public void StreamFlowTransformOpensTheSALDialog() throws Exception {
        STStreamFlowRun Valley = TestValley.NewRun(Files.createTempDirectory("saltransform").toFile());
        STContent Elevation = Valley.GetInput(0), TheScene = Elevation.GetParent();
        // the raster's right-click Transforms: Stream Flow > Stream Flow..., in the investigation phase
        com.ZalviVik.Base.STBase.PHASE Phase = STApp.GetPreferences().GetDevelopmentPhase();
        STApp.GetPreferences().SetDevelopmentPhase(com.ZalviVik.Base.STBase.PHASE.INVESTIGATION);
        JPopupMenu Menu = new JPopupMenu();
        Elevation.AddTransformItems(Menu, Elevation, TheScene, com.ZalviVik.Base.STTransform.TYPE.STREAM_FLOW);
        STApp.GetPreferences().SetDevelopmentPhase(Phase);
        JMenuItem StreamFlow = null;
        for (Component Item : Menu.getComponents())
            if (((JMenuItem)Item).getText().startsWith("Stream Flow...")) StreamFlow = (JMenuItem)Item;
        final JMenuItem TheItem = StreamFlow;
        SwingUtilities.invokeLater(() -> TheItem.doClick());
        STSetupDialog TheDialog = (STSetupDialog)Showing(STSetupDialog.class);
        assertNotNull(TheDialog);
        // the SAL dialog's inputs: the raster as the elevations, the scene's point layer offered
        JComboBox<?> Elevations = TestDialogs.Find(TheDialog, JComboBox.class).get(0), Points = TestDialogs.Find(TheDialog, JComboBox.class).get(1);
        assertTrue(Elevations.getSelectedItem().toString(), Elevations.getSelectedItem().toString().contains(Elevation.GetName()));
        assertTrue(Points.getItemAt(0).toString(), Points.getItemAt(0).toString().contains(Valley.GetInput(1).GetName()));
        SwingUtilities.invokeAndWait(() -> TheDialog.dispose());
    }

    @Test
    public void RerunFromSettingsSavesWaterLayersToTheProjectScene() throws Exception {
        File Folder = Files.createTempDirectory("salscene").toFile();
        STStreamFlowRun First = TestValley.NewRun(Folder);
        First.SetNumInputRowsToRun(1);
        First.Run(false);
        // a rerun from the saved settings reads its elevations from the file, outside any scene
        STStreamFlowRun TheRun = new STStreamFlowRun();
        TheRun.SetProgressDialogEnabled(false);
        TheRun.LoadFromSTXFile(new File(Folder.listFiles((Dir, Name) -> Name.startsWith("Output_"))[0], "Settings.js").getPath());
        TheRun.Run(false);
        STContent TheScene = STApp.GetProject().GetFirstContent(STScenes.class, false).GetContent(0);
        int Before = TheScene.GetNumContent();
        TheRun.SaveToScene(true);
        // cover, surface, channel and the four substrate layers
        assertEquals(Before + 7, TheScene.GetNumContent());
    }

    @Test
    public void AddDefaultsFillsTheCoverTypesOfDingmansTable() throws Exception {
        File Folder = Files.createTempDirectory("salcover").toFile();
        STStreamFlowRun TheRun = TestValley.NewRun(Folder);
        STCoverTypes TheTypes = STApp.GetProject().GetCoverTypes();
        TheTypes.RemoveContent(TheTypes.GetContent(0), false);
        JPopupMenu Menu = new JPopupMenu();
        TheTypes.AddMenuItems(Menu);
        SwingUtilities.invokeAndWait(() -> Item(Menu, "Add Defailts...").doClick());
        assertEquals(14, TheTypes.GetNumContent());
        // Cropland: 0.6 m tall, z0 0.11 m, zd 0.2 m, LAI up to 6, SAI 0.7, albedo 0.101, NLCD 82
        STCoverType Crops = TheTypes.GetCoverTypesByIDArray()[82];
        assertEquals("Cultivated Crops", Crops.GetName());
        assertEquals(0.101, Crops.GetAlbedo(), 1e-6);
        assertEquals(0.11 / 0.6, Crops.GetZeroPlaneDisplacementFactor(), 1e-6);
        assertEquals(0.2 / 0.6, Crops.GetRoughnessHeightFactor(), 1e-6);

        // the model runs on a cover type ID raster of grassland (NLCD 71) with the defaults
        STRaster Cover = new STRaster(STRaster.DATA_TYPE.INT32, 9, 9, 1);
        Cover.SetBounds(new STBounds(0, 90, 90, -90));
        Cover.Allocate();
        for (int y = 0; y < 9; y++) for (int x = 0; x < 9; x++) Cover.SetSample(x, y, 0, 71);
        String CoverPath = new File(Folder, "cover.tif").getPath();
        STFileManager.SaveToFile(CoverPath, Cover);
        TheRun.SetCoverTypeIDFilePath(CoverPath);
        TheRun.SetNumInputRowsToRun(2);
        TheRun.Run(false);
        File[] Outputs = Folder.listFiles((Dir, Name) -> Name.startsWith("Output_"));
        String[] Lines = TestValley.Outtable(Outputs[0]);
        assertEquals(3, Lines.length);
        assertTrue(Lines[2], Double.parseDouble(Lines[2].split(",")[5]) > 0);
    }

    @Test
    public void SubstrateTypeAddedAfterAnotherRunIsUsed() throws Exception {
        File Folder = Files.createTempDirectory("salsoil").toFile();
        STStreamFlowRun First = TestValley.NewRun(Folder);
        First.SetTask(STStreamFlowRun.TASK.SETUP_RUN);
        First.Run(false);
        // the user replaces the project's substrate type 1 under Environment
        STSoilTypes TheTypes = STApp.GetProject().GetSoilTypes();
        TheTypes.RemoveContent(TheTypes.GetContent(0), false);
        STSoilType Sand = new STSoilType("Sand", 1, 5, 0.4, 0.05, 0.15, 4, 5);
        TheTypes.InsertContentAtEnd(Sand, false);
        // SAL > SAL again, on the same inputs
        STStreamFlowRun TheRun = new STStreamFlowRun();
        TheRun.SetProgressDialogEnabled(false);
        TheRun.SetInput(0, First.GetInput(0));
        TheRun.SetInput(1, First.GetInput(1));
        TheRun.SetWeatherFilePath(First.GetWeatherFilePath());
        TheRun.SetOutputFolderPath(Folder.getPath());
        TheRun.SetTask(STStreamFlowRun.TASK.SETUP_RUN);
        TheRun.Run(false);
        assertSame(Sand, TheRun.GetModel().GetSoilLayers()[0].GetOverallSoilType());
    }
}
