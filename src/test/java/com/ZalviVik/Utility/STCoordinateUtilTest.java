package com.ZalviVik.Utility;

import static org.junit.Assert.assertEquals;

import com.ZalviVik.Scene.STLayerPhotos;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Positions read from the EXIF GPS tags of photos (degrees, minutes and seconds to decimal
 * degrees), as a photo layer loads them.
 */
public class STCoordinateUtilTest {

    /** Writes a small JPEG whose EXIF GPS tags hold the latitude and longitude in degrees and minutes. */
    static void WritePhoto(File TheFile, int LatDegrees, int LatMinutes, int LonDegrees, int LonMinutes, char LonRef) throws Exception {
        ByteArrayOutputStream TheJPEG = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", TheJPEG);
        byte[] Bytes = TheJPEG.toByteArray();
        // APP1 "Exif": a big-endian TIFF header, IFD0 pointing to the GPS IFD at 26, whose four
        // tags (latitude ref and value, longitude ref and value) have their rationals at 80 and 104
        ByteBuffer TheExif = ByteBuffer.allocate(4 + 6 + 128);
        // The segment length counts its own two bytes, "Exif\0\0" and the 128 TIFF bytes, but not
        // the FFE1 marker.
        TheExif.putShort((short) 0xFFE1).putShort((short) (2 + 6 + 128)).put("Exif\0\0".getBytes());
        TheExif.put("MM".getBytes()).putShort((short) 42).putInt(8);
        TheExif.putShort((short) 1).putShort((short) 0x8825).putShort((short) 4).putInt(1).putInt(26).putInt(0);
        TheExif.putShort((short) 4);
        // Latitude is always written as north. The one-character reference and its terminator fit
        // inside the entry's 4-byte value field.
        TheExif.putShort((short) 1).putShort((short) 2).putInt(2).put((byte) 'N').put((byte) 0).putShort((short) 0);
        // Three rationals do not fit in 4 bytes, so this entry holds an offset instead.
        TheExif.putShort((short) 2).putShort((short) 5).putInt(3).putInt(80);
        TheExif.putShort((short) 3).putShort((short) 2).putInt(2).put((byte) LonRef).put((byte) 0).putShort((short) 0);
        TheExif.putShort((short) 4).putShort((short) 5).putInt(3).putInt(104).putInt(0);
        // Each rational has denominator 1. Seconds are always 0, so only whole minutes can be
        // written.
        for (int Value : new int[] { LatDegrees, LatMinutes, 0, LonDegrees, LonMinutes, 0 }) TheExif.putInt(Value).putInt(1);
        ByteArrayOutputStream TheFileBytes = new ByteArrayOutputStream();
        // APP1 goes straight after the 2-byte start-of-image marker, ahead of the encoder's own
        // segments.
        TheFileBytes.write(Bytes, 0, 2);
        TheFileBytes.write(TheExif.array());
        TheFileBytes.write(Bytes, 2, Bytes.length - 2);
        Files.write(TheFile.toPath(), TheFileBytes.toByteArray());
    }

    @Test
    public void PhotoLayerPlacesWesternLongitudesWithTheirMinutes() throws Exception {
        // Scene > New Layer > Photo Layer on a folder of photos at 44.5N 123.25W and 44.75N 123.5W
        File TheFolder = Files.createTempDirectory("STPhotos").toFile();
        // 30 minutes makes 44.5, and 15 minutes west makes -123.25.
        WritePhoto(new File(TheFolder, "a.jpg"), 44, 30, 123, 15, 'W');
        WritePhoto(new File(TheFolder, "b.jpg"), 44, 45, 123, 30, 'W');
        STLayerPhotos TheLayer = new STLayerPhotos();
        TheLayer.LoadFromFolder(TheFolder.getPath());
        // The folder's listing order is not fixed, so both axes are sorted. Sorting clones leaves
        // what the layer returns untouched.
        double[] Xs = TheLayer.GetXs().clone(), Ys = TheLayer.GetYs().clone();
        java.util.Arrays.sort(Xs);
        java.util.Arrays.sort(Ys);
        assertEquals(-123.5, Xs[0], 1e-9);
        assertEquals(-123.25, Xs[1], 1e-9);
        assertEquals(44.5, Ys[0], 1e-9);
        assertEquals(44.75, Ys[1], 1e-9);
    }
}
