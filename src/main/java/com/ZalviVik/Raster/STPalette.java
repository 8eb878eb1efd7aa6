package com.ZalviVik.Raster;

import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Utility.STArrayUtil;

import java.awt.Color;

/**
 * A palette is a set of entries. Each entry has possibly a color, and a label.
 */
public class STPalette extends STBase {

    // This is a 2 dimensional array. the first is the band index (0 = red, 1 = green, 2 = blue)
    // then, for each band, there is an array of values which can be converted from byte to integer 0 - 255
    private byte[][] TheData = null;
    // This contains the optional label values.
    private String[] TheLabels = null;

    /**
     * Deep copy of the color bands so edits to the clone do not change this palette; the labels
     * array is still shared between the two.
     */
    @Override
    public Object clone() {
        // Local variables
        STPalette Result = null;

        // Do the normal base function to create the copy
        try {
            Result = (STPalette) super.clone();
            if (TheData != null) {
                // Both the outer array and each band array are copied, so neither the band list
                // nor the bytes are shared.
                Result.TheData = STArrayUtil.Clone(TheData.clone());
            }
        } catch (Exception e) {
            // On failure the error is reported and null may be returned instead of a copy.
            STReport.Error(e);
        }

        return Result;
    }

    @Override
    public void WriteProperties(STJSONWriter TheWriter) throws Exception {
        super.WriteProperties(TheWriter);
        TheWriter.OpenObject("STPalette");
        TheWriter.Write("TheData", this.TheData);
        // A palette without labels leaves them out, as reading keeps its own when they are absent
        if (this.TheLabels != null) TheWriter.Write("TheLabels", this.TheLabels);
        TheWriter.CloseObject();

    }

    @Override
    public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
        // Local variables
        STJSONReaderNode MyNode;
        super.ReadProperties(ParentNode);
        MyNode = ParentNode.GetChildNode("STPalette");
        // A missing STPalette node leaves the current data and labels untouched.
        if (MyNode != null) {
            // The current values serve as defaults when a key is absent.
            this.TheData = MyNode.Get("TheData", this.TheData);
            this.TheLabels = MyNode.Get("TheLabels", this.TheLabels);
        }
    }

    @Override
    public void GetProperties(STProperties TheSettings) throws Exception {

        // If there is a palette, add them to the properties list.
        if (this.TheData != null) {
            // Expects at least three bands whenever data is present; labels are not included in
            // these properties.
            TheSettings.Add(STPalette.class, "TheData.Red", this.TheData[0]);
            TheSettings.Add(STPalette.class, "TheData.Green", this.TheData[1]);
            TheSettings.Add(STPalette.class, "TheData.Blue", this.TheData[2]);
        }
    }

    @Override
    public void SetProperties(STProperties TheSettings) throws Exception {
        // Always add space for the 3 color bands
        this.TheData = new byte[3][];
        // Try to load each of them
        TheData[0] = TheSettings.Get(STPalette.class, "TheData.Red", TheData[0]);
        // Each band is read with a null default, so a missing band stays null and later lookups on
        // it will fail.
        TheData[1] = TheSettings.Get(STPalette.class, "TheData.Green", TheData[1]);
        TheData[2] = TheSettings.Get(STPalette.class, "TheData.Blue", TheData[2]);
    }

    public STPalette() {
    }

    public STPalette(byte[][] New) {
        SetData(New);
    }

    public void SetData(byte[][] New) {
        this.TheData = New;
    }

    public byte[][] GetData() {
        return this.TheData;
    }

    /**
     * Only band 0 is measured; all three bands are expected to have the same length.
     */
    public int GetNumEntries() {
        int Result = 0;
        if (this.TheData != null) {
            Result = this.TheData[0].length;// 3 bands should have the same length
        }
        return Result;
    }

    /**
     * Bytes are masked with 0xFF so stored values read back as 0 to 255; for example byte -1 gives
     * 255. Returns null when there is no data.
     */
    public Color GetColor(int Index) throws Exception {
        // Local variables
        Color Result = null;

        if (this.TheData != null) {
            Result = new Color(TheData[0][Index] & 0xFF, TheData[1][Index] & 0xFF, TheData[2][Index] & 0xFF);
        }
        return Result;
    }

    /**
     * The first color set on an empty palette creates three bands of 256 entries, all black; a
     * null color is ignored.
     */
    public void SetColor(int Index, Color TheColor) {
        if (TheColor != null) {
            if (this.TheData == null) {
                this.TheData = new byte[3][256];
            }
            this.TheData[0][Index] = (byte) TheColor.getRed();
            this.TheData[1][Index] = (byte) TheColor.getGreen();
            this.TheData[2][Index] = (byte) TheColor.getBlue();
        }
    }

    /**
     * Only the low 8 bits are kept, so 256 is stored as 0 and 300 as 44; there is no check for
     * missing data or bounds.
     */
    public void Set(int BandIndex, int Index, int Value) {
        this.TheData[BandIndex][Index] = (byte) Value;

    }

    /**
     * Only upper bounds are checked, so a negative index still throws from the array access; a
     * null palette throws before either check.
     */
    public int Get(int BandIndex, int Index) throws Exception {
        if (BandIndex >= TheData.length) {
            throw new Exception("Sorry, the BandIndex is out of bounds");
        }
        if (Index >= this.TheData[BandIndex].length) {
            throw new Exception("Sorry, the Index is out of bounds");
        }
        return (this.TheData[BandIndex][Index] & 0xFF);
    }

    public void SetLabels(String[] New) {
        this.TheLabels = New;
    }

    public String[] GetLabels() {
        return this.TheLabels;
    }

    /**
     * The labels array is sized from band 0, so data must exist before the first label is set.
     */
    public void SetLabel(int Index, String New) {
        if (this.TheLabels == null) {
            this.TheLabels = new String[this.TheData[0].length];
        }
        this.TheLabels[Index] = New;
    }

    public String GetLabel(int Index) {
        // Local variables
        String Result = null;

        if (this.TheLabels != null) {
            Result = this.TheLabels[Index];
        }

        return Result;
    }

    /**
     * Builds a 256-entry gray ramp where entry i has red, green and blue all equal to i.
     */
    public void SetupDefault() {
        // Start by creating the color bands
        this.TheData = new byte[3][256];

        // Now fill in the color bands using gray scale
        for (int i = 0; i < 256; i++) {
            this.TheData[0][i] = (byte) i;
            this.TheData[1][i] = (byte) i;
            this.TheData[2][i] = (byte) i;
        }

    }

    public int GetNumBands() {
        // Three bands are reported even when no data has been set.
        int Result = 3;//Default
        if (this.TheData != null) {
            Result = this.TheData.length;
        }
        return Result;
    }

    /**
     * Static form for a raw band array; it has no null check, so the array must hold at least
     * three bands covering Index.
     */
    public static Color GetColor(byte ThePalette[][], int Index) {
        // Local variables
        Color Result = null;

        // Set initial values 
        int Red = ThePalette[0][Index] & 0xFF;
        int Green = ThePalette[1][Index] & 0xFF;
        int Blue = ThePalette[2][Index] & 0xFF;
        Result = new Color(Red, Green, Blue);

        return Result;
    }
}
