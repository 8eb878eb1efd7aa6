package com.ZalviVik.StreamFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ZalviVik.File.STFileText;

import java.io.File;
import java.nio.file.Files;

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
        String[] Lines = STFileText.LoadLines(new File(Outputs[0], "Outtable.csv").getPath(), -1, STFileText.CHARSET.ASCII);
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
}
