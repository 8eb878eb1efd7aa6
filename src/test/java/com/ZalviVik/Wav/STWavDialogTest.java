/*
 * Writes 150 stereo frames of 16-bit little-endian samples to a temporary WAVE file and opens
 * STWavDialog on it. It then reads private fields of the dialog and of its charts through
 * reflection, to check the sample count, the scaling, the overall maximum and one chart per
 * channel.
 */
package com.ZalviVik.Wav;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

/**
 * Utilities > Wav Viewer: the dialog reads the channels of a 16-bit stereo .wav file that the
 * test writes.
 */
public class STWavDialogTest {

    /**
     * Looks only at fields declared on STWavDialog itself, since getDeclaredField does not search
     * superclasses.
     */
    private static Object Get(Object TheObject, String Name) throws Exception {
        Field TheField = STWavDialog.class.getDeclaredField(Name);
        TheField.setAccessible(true);
        return TheField.get(TheObject);
    }

    /**
     * Uses the object's runtime class, for chart objects whose class is not named here.
     */
    private static Object GetIn(Object TheObject, String Name) throws Exception {
        Field TheField = TheObject.getClass().getDeclaredField(Name);
        TheField.setAccessible(true);
        return TheField.get(TheObject);
    }

    @Test
    public void ReadsTheChannelsOfAWavFile() throws Exception {
        // 150 stereo frames: left = i*100, right = i*50 (16-bit little endian)
        int NumFrames = 150;
        byte[] Data = new byte[NumFrames * 4];
        for (int i = 0; i < NumFrames; i++) {
            // The left sample is at most 149*100 = 14900, which fits a short.
            short Left = (short) (i * 100), Right = (short) (i * 50);
            // Puts the low byte first, matching bigEndian false in the format below.
            Data[i * 4] = (byte) Left;
            Data[i * 4 + 1] = (byte) (Left >> 8);
            Data[i * 4 + 2] = (byte) Right;
            Data[i * 4 + 3] = (byte) (Right >> 8);
        }
        AudioFormat Format = new AudioFormat(8000f, 16, 2, true, false);
        File TheFile = File.createTempFile("Test", ".wav");
        TheFile.deleteOnExit();
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(Data), Format, NumFrames), AudioFileFormat.Type.WAVE, TheFile);

        STWavDialog TheDialog = new STWavDialog(null, false, TheFile.getPath());
        try {
            TheDialog.setVisible(true);
            // Samples are interleaved, left then right, so 150 frames give 300 rows.
            assertEquals(NumFrames * 2, ((Integer) Get(TheDialog, "TotalInputRows")).intValue());
            double[] Rows = (double[]) Get(TheDialog, "InputRows");
            // Samples are scaled to -1..1 and then divided by the calibration factor
            double Factor = 94.121729819051;
            // Row 14 is frame 7's left sample, 700, which is about 0.02136 before the factor. Row
            // 15 is frame 7's right sample, 350.
            assertEquals(100 * 7 / 32768.0 / Factor, Rows[14], 1e-12);
            assertEquals(50 * 7 / 32768.0 / Factor, Rows[15], 1e-12);
            // The largest sample is frame 149's left one, 14900, because each right sample is half
            // its left.
            assertEquals(100 * 149 / 32768.0 / Factor, (Double) Get(TheDialog, "MaxHeight"), 1e-12);
            // One chart a channel, each with its own samples and range
            Object[] Charts = (Object[]) Get(TheDialog, "TheCharts");
            assertEquals(2, Charts.length);
            assertEquals(100 * 149 / 32768.0 / Factor, (Double) GetIn(Charts[0], "LeftValueMax"), 1e-12);
            assertEquals(50 * 149 / 32768.0 / Factor, (Double) GetIn(Charts[1], "LeftValueMax"), 1e-12);
        } finally {
            // Runs even when an assertion fails, so the window is always released.
            TheDialog.dispose();
        }
    }
}
