/*
 * Tests the Utilities dialogs and the compressor by driving them the way a user would. Dialogs are
 * built on the Swing event thread, their private text fields are filled through reflection,
 * OKPressed is called, and the files they write are read back and checked. Compressor jobs run on
 * a worker thread while the test thread waits for each file chooser the job shows, then selects a
 * file and approves it, in the order the job asks. Afterwards the test joins the worker and the
 * compressor's static OurThread. MakeRaster supplies the small float grid used by the conversion,
 * explorer and TIFF tests.
 */
package com.ZalviVik.File;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Test;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STFilePRJ;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.VectorTransform.TestLayers;

/**
 * The Utilities menu: CSV File to JSON File, Convert Spatial File Format, Spatial File Explorer,
 * Compress a Folder, Compress File and Decompress File.
 */
public class STUtilitiesTest {

    /**
     * Finds the field only among those declared on the object's own class, because
     * getDeclaredField does not search superclasses. A name declared elsewhere throws
     * NoSuchFieldException.
     */
    static Object Field(Object TheObject, String Name) throws Exception {
        java.lang.reflect.Field TheField = TheObject.getClass().getDeclaredField(Name);
        TheField.setAccessible(true);
        return TheField.get(TheObject);
    }

    /**
     * Works like Runnable but may throw checked exceptions, so test lambdas can call methods that
     * declare them.
     */
    interface Action { void run() throws Exception; }

    /**
     * Runs the action on the event thread and blocks until it ends. Because invokeAndWait is used,
     * this must not be called from the event thread itself.
     */
    static void OnEDT(Action A) throws Exception {
        // A one-element array carries the caught exception out of the lambda, since lambdas may
        // only capture effectively final locals. The exception is then rethrown unchanged on the
        // calling thread instead of arriving wrapped.
        Exception[] Error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> { try { A.run(); } catch (Exception e) { Error[0] = e; } });
        if (Error[0] != null) throw Error[0];
    }

    // Waits for the next file chooser that the program shows, picks the file and approves it
    static void Choose(File TheFile) throws Exception {
        // Polls up to 200 times with 50 ms sleeps, so roughly ten seconds, before the test fails.
        for (int i = 0; i < 200; i++) {
            for (Window W : Window.getWindows()) {
                // The chooser sits inside a showing dialog's content pane, so each showing JDialog
                // is searched through its component tree.
                if (W instanceof JDialog && W.isShowing()) {
                    JFileChooser[] Chooser = new JFileChooser[1];
                    Find(((JDialog)W).getContentPane(), Chooser);
                    if (Chooser[0] != null) {
                        // The selection and approval happen on the event thread because they
                        // change Swing components. approveSelection accepts the file as if the
                        // approve button were pressed.
                        SwingUtilities.invokeAndWait(() -> {
                            Chooser[0].setSelectedFile(TheFile);
                            Chooser[0].approveSelection();
                        });
                        // The pause gives the dialog time to close, so the next Choose call is
                        // less likely to find the same chooser still showing.
                        Thread.sleep(200);
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        fail("No file chooser was shown");
    }

    /**
     * Searches depth first and does not stop at the first match. If a tree holds several choosers,
     * the last one visited ends up in Result[0].
     */
    static void Find(java.awt.Container C, JFileChooser[] Result) {
        for (java.awt.Component Child : C.getComponents()) {
            if (Child instanceof JFileChooser) Result[0] = (JFileChooser)Child;
            else if (Child instanceof java.awt.Container) Find((java.awt.Container)Child, Result);
        }
    }

    /**
     * Each sample is x + 10 * y + 0.5, so the sample at (2, 1) is 2 + 10 + 0.5 = 12.5. The tests
     * check that value and XMin 500000 after each round trip.
     */
    static STRaster MakeRaster() throws Exception {
        STRaster TheRaster = new STRaster();
        TheRaster.SetWidthInPixels(3);
        TheRaster.SetHeightInPixels(2);
        TheRaster.SetNumBands(1);
        TheRaster.SetDataType(STRaster.DATA_TYPE.FLOAT32);
        TheRaster.Allocate();
        for (int y = 0; y < 2; y++) for (int x = 0; x < 3; x++) TheRaster.SetSample(x, y, 0, x + 10 * y + 0.5);
        TheRaster.SetBounds(new STBounds(500000, 4430000, 300, -200));
        return TheRaster;
    }

    @Test
    public void CSVFileToJSONFile() throws Exception {
        File Folder = Files.createTempDirectory("csv").toFile();
        File CSV = new File(Folder, "sites.csv"), JSON = new File(Folder, "sites.js");
        Files.write(CSV.toPath(), "Name,Value\nA,1.5\nB,2\n".getBytes());
        OnEDT(() -> {
            STTableToJSONDialog TheDialog = new STTableToJSONDialog(null, false);
            TheDialog.setVisible(true);
            ((JTextField)Field(TheDialog, "TextField_Source")).setText(CSV.getPath());
            ((JTextField)Field(TheDialog, "TextField_Destin")).setText(JSON.getPath());
            TheDialog.OKPressed();
        });
        // Each CSV row becomes a JSON array of strings, with the header row first and numbers kept
        // as quoted text ("1.5", "2"). Every line ends in CRLF, including the last.
        assertEquals("[\r\n[\"Name\",\"Value\"],\r\n[\"A\",\"1.5\"],\r\n[\"B\",\"2\"]\r\n]\r\n", new String(Files.readAllBytes(JSON.toPath())));
    }

    // Converts every grid of the source folder to the destination's format, here ASCII grids to GeoTIFF
    @Test
    public void ConvertSpatialFileFormat() throws Exception {
        File Source = Files.createTempDirectory("source").toFile(), Destin = Files.createTempDirectory("destin").toFile();
        // Only a.asc is named as the source, yet b.tif is also expected. The conversion takes
        // every grid in the source's folder, while the destination name x.tif gives only the
        // folder and the format. Outputs are named after their sources.
        STFileManager.SaveToFile(new File(Source, "a.asc").getPath(), MakeRaster(), false);
        STFileManager.SaveToFile(new File(Source, "b.asc").getPath(), MakeRaster(), false);
        OnEDT(() -> {
            STFileConvertDialog TheDialog = new STFileConvertDialog(null, false);
            TheDialog.setVisible(true);
            ((JTextField)Field(TheDialog, "TextField_Source")).setText(new File(Source, "a.asc").getPath());
            ((JTextField)Field(TheDialog, "TextField_Destin")).setText(new File(Destin, "x.tif").getPath());
            TheDialog.OKPressed();
        });
        for (String Name : new String[] { "a.tif", "b.tif" }) {
            STRaster Loaded = new STRaster();
            STFileManager.LoadFromFile(new File(Destin, Name).getPath(), Loaded, false);
            // The file name is the assertion message, so a failure shows which output was wrong.
            assertEquals(Name, 12.5, Loaded.GetSample(2, 1, 0, -1), 1e-6);
            assertEquals(Name, 500000, Loaded.GetBounds().GetXMin(), 1e-6);
        }
    }

    // A shapefile's .shp, .shx and .dbf beside a grid: the grid and the shapefile converted once each
    @Test
    public void ConvertSpatialFileFormatTakesAShapefileOnce() throws Exception {
        File Source = Files.createTempDirectory("source").toFile(), Destin = Files.createTempDirectory("destin").toFile();
        STFileManager.SaveToFile(new File(Source, "grid.asc").getPath(), MakeRaster(), false);
        // Saving a layer to areas.shp writes the shapefile's companion files beside it, which
        // gives the converter several files that form one dataset.
        STFileManager.SaveToFile(new File(Source, "areas.shp").getPath(), TestLayers.Polygons("POLYGON ((0 0, 10 0, 10 10, 0 10, 0 0))"), false);
        OnEDT(() -> {
            STFileConvertDialog TheDialog = new STFileConvertDialog(null, false);
            ((JTextField)Field(TheDialog, "TextField_Source")).setText(new File(Source, "grid.asc").getPath());
            ((JTextField)Field(TheDialog, "TextField_Destin")).setText(new File(Destin, "x.kml").getPath());
            TheDialog.OKPressed();
        });
        // Sorting through a TreeSet makes the check independent of the order Destin.list()
        // returns. Exactly two names means the shapefile's parts produced a single KML.
        assertEquals("[areas.kml, grid.kml]", java.util.Arrays.toString(new java.util.TreeSet<>(java.util.Arrays.asList(Destin.list())).toArray()));
        String KML = new String(Files.readAllBytes(new File(Destin, "areas.kml").toPath()));
        // "10.0,10.0" is the polygon's corner (10 10) as written in KML coordinates.
        assertTrue(KML, KML.contains("<Polygon>") && KML.contains("10.0,10.0"));
    }

    // The file explorer shows a file's information and its reference system from the .prj
    @Test
    public void SpatialFileExplorer() throws Exception {
        File Folder = Files.createTempDirectory("explore").toFile();
        File TIF = new File(Folder, "grid.tif");
        STFileManager.SaveToFile(TIF.getPath(), MakeRaster(), false);
        // The .prj beside the TIFF sets EPSG 32613. The explorer reads it and shows the system by
        // name.
        STFilePRJ.Save(STSRS.NewEPSG(32613), new File(Folder, "grid.prj").getPath());
        OnEDT(() -> {
            STFileInfoDialog TheDialog = new STFileInfoDialog(null, false);
            TheDialog.SetFileSelection(new STFileSelection(TIF, null));
            TheDialog.setVisible(true);
            String SRS = ((JTextPane)Field(TheDialog, "ReferenceSystemTextPane")).getText();
            assertTrue(SRS, SRS.contains("WGS 84 / UTM zone 13N"));
            String Info = ((JTextPane)Field(TheDialog, "InformationTextPane")).getText();
            // The grid is 3 pixels wide, so the information text should mention a width and
            // contain 3.
            assertTrue(Info, Info.contains("3") && Info.toLowerCase().contains("width"));
            TheDialog.dispose();
        });
    }

    // A TIFF with a text tag, its Software set in the TIFF save settings, shows that text among its tags
    @Test
    public void SpatialFileExplorerShowsTextTags() throws Exception {
        File TIF = File.createTempFile("software", ".tif");
        // The TIFF handler is configured directly, so its Software tag is set before the
        // SaveToFile overload that takes a handler writes the file.
        com.ZalviVik.FileHandlers.STFileTIFF TheHandler = new com.ZalviVik.FileHandlers.STFileTIFF();
        TheHandler.SetPath(TIF.getPath());
        TheHandler.SetSoftware("Raster Tools 2.1");
        STFileManager.SaveToFile(TheHandler, MakeRaster(), false, false);
        OnEDT(() -> {
            STFileInfoDialog TheDialog = new STFileInfoDialog(null, false);
            TheDialog.SetFileSelection(new STFileSelection(TIF, null));
            // The dialog is never made visible here. SetFileSelection alone fills the information
            // pane.
            String Info = ((JTextPane)Field(TheDialog, "InformationTextPane")).getText();
            assertTrue(Info, Info.contains("Raster Tools 2.1"));
            TheDialog.dispose();
        });
    }

    @Test
    public void CompressAndDecompress() throws Exception {
        File Folder = Files.createTempDirectory("zip").toFile();
        File Data = new File(Folder, "data");
        Data.mkdir();
        Files.write(new File(Data, "one.txt").toPath(), "first file".getBytes());
        Files.write(new File(Data, "two.txt").toPath(), "second".getBytes());

        // Compress File
        File OneZip = new File(Folder, "one.zip");
        // The job asks for two files in turn: first the file to compress, then the archive to
        // write.
        RunChoosing(() -> STCompressor.Compress(false), new File(Data, "one.txt"), OneZip);
        try (ZipFile Zip = new ZipFile(OneZip)) {
            assertEquals(1, Zip.size());
        }

        // Compress a Folder
        File DataZip = new File(Folder, "data.zip");
        RunChoosing(() -> STCompressor.Compress(true), Data, DataZip);
        try (ZipFile Zip = new ZipFile(DataZip)) {
            // The archive holds two entries, one for each file in the data folder.
            assertEquals(2, Zip.size());
        }

        // Decompress File
        File Out = new File(Folder, "out");
        RunChoosing(() -> STCompressor.Decompress(), DataZip, Out);
        // The tree is walked because the extracted files may sit under a folder inside Out.
        // Exactly one two.txt must be found.
        File[] Found = Files.walk(Out.toPath()).filter(P -> P.toString().endsWith("two.txt")).map(P -> P.toFile()).toArray(File[]::new);
        assertEquals(1, Found.length);
        assertEquals("second", new String(Files.readAllBytes(Found[0].toPath())));
    }

    // Compress a Folder on a folder whose name has a dot, as a home folder like /home/j.doe may
    @Test
    public void CompressAFolderWithADotInItsName() throws Exception {
        File Data = new File(Files.createTempDirectory("zip").toFile(), "survey.2024");
        Data.mkdir();
        Files.write(new File(Data, "one.txt").toPath(), "first file".getBytes());
        File DataZip = new File(Data.getParentFile(), "survey.zip");
        RunChoosing(() -> STCompressor.Compress(true), Data, DataZip);
        try (ZipFile Zip = new ZipFile(DataZip)) {
            // The first entry's name must be one.txt alone, relative to the dotted folder and
            // without any folder prefix.
            assertEquals("one.txt", Zip.entries().nextElement().getName());
        }
    }

    // A tar of a folder as tar makes it, the folder's entry before its file, into a new folder
    @Test
    public void DecompressTarOfAFolder() throws Exception {
        File Folder = Files.createTempDirectory("tar").toFile();
        File Tar = new File(Folder, "data.tar"), Out = new File(Folder, "out");
        try (TarArchiveOutputStream Stream = new TarArchiveOutputStream(new java.io.FileOutputStream(Tar))) {
            // The folder entry, with its trailing slash, comes before the file in it. The
            // decompressor must create data/ and then write data/two.txt into it.
            Stream.putArchiveEntry(new TarArchiveEntry("data/"));
            Stream.closeArchiveEntry();
            TarArchiveEntry Entry = new TarArchiveEntry("data/two.txt");
            // The size must be set before putArchiveEntry and match the bytes written, 6 for
            // "second", or closeArchiveEntry throws.
            Entry.setSize(6);
            Stream.putArchiveEntry(Entry);
            Stream.write("second".getBytes());
            Stream.closeArchiveEntry();
        }
        RunChoosing(() -> STCompressor.Decompress(), Tar, Out);
        assertEquals("second", new String(Files.readAllBytes(new File(Out, "data/two.txt").toPath())));
    }

    // A tar that tar -S made of a file with a hole (sparse) comes out at the file's full size, its
    // data in place
    @Test
    public void DecompressTarOfASparseFile() throws Exception {
        File Folder = Files.createTempDirectory("tar").toFile();
        File Grid = new File(Folder, "grid.bin"), Tar = new File(Folder, "grid.tar"), Out = new File(Folder, "out");
        try (java.io.RandomAccessFile Stream = new java.io.RandomAccessFile(Grid, "rw")) {
            Stream.write("HEAD".getBytes());
            // 4 << 20 is 4,194,304, so the file is 4 MiB plus 4 bytes, with a gap that is never
            // written between HEAD and TAIL.
            Stream.seek(4 << 20);
            Stream.write("TAIL".getBytes());
        }
        // This needs a tar command on the PATH. -S stores the gap as sparse, and the test asserts
        // that tar exits with 0.
        assertEquals(0, new ProcessBuilder("tar", "-S", "-C", Folder.getPath(), "-cf", Tar.getPath(), "grid.bin").inheritIO().start().waitFor());
        RunChoosing(() -> STCompressor.Decompress(), Tar, Out);
        // The whole content is compared byte for byte, so the zeros of the gap and the position of
        // TAIL must both come out right.
        assertArrayEquals(Files.readAllBytes(Grid.toPath()), Files.readAllBytes(new File(Out, "grid.bin").toPath()));
    }

    // Runs a compressor job on its own thread, as the menu does, choosing the two files it asks for,
    // and waits until it has finished
    static void RunChoosing(Action Job, File First, File Second) throws Exception {
        // Checked exceptions are wrapped in RuntimeException. That ends the worker thread without
        // failing the test directly.
        Thread T = new Thread(() -> { try { Job.run(); } catch (Exception e) { throw new RuntimeException(e); } });
        T.start();
        // The files must be chosen in the same order in which the job shows its choosers.
        Choose(First);
        Choose(Second);
        T.join();
        // The job may hand its work to the compressor's own thread, so that thread is awaited
        // after the worker ends.
        WaitForCompressor();
    }

    static void WaitForCompressor() throws Exception {
        // OurThread is a private static field, so it is read by reflection with null as the
        // object.
        java.lang.reflect.Field TheField = STCompressor.class.getDeclaredField("OurThread");
        TheField.setAccessible(true);
        Thread TheThread = (Thread)TheField.get(null);
        // A null thread means there is nothing to wait for. Otherwise the wait is capped at 20
        // seconds, and a thread still running after that does not fail the test here.
        if (TheThread != null) TheThread.join(20000);
    }
}
