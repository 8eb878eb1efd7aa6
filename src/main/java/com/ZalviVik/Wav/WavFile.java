package com.ZalviVik.Wav;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the samples of a RIFF/WAVE (.wav) file for the Wav Viewer (STWavDialog). Integer PCM
 * samples of 8, 16, 24 or 32 bits and IEEE float samples of 32 or 64 bits are read frame by frame
 * and scaled to the range -1 to 1, the channels of a frame interleaved.
 */
public class WavFile {

    private static final int FORMAT_PCM = 1;
    private static final int FORMAT_IEEE_FLOAT = 3;
    private static final int FORMAT_EXTENSIBLE = 0xFFFE;

    private File TheFile = null;
    private DataInputStream TheStream = null;

    private int FormatTag = 0;
    private int NumChannels = 0;
    private long SampleRate = 0;
    private int BlockAlign = 0;
    private int ValidBits = 0;
    private int BytesPerSample = 0;
    private long NumFrames = 0;
    private long FrameCounter = 0;

    private int ReadInt() throws IOException {
        int b0 = TheStream.readUnsignedByte();
        int b1 = TheStream.readUnsignedByte();
        int b2 = TheStream.readUnsignedByte();
        int b3 = TheStream.readUnsignedByte();
        // Little-endian, so the first byte is least significant. A top byte of 0x80 or more gives
        // a negative int, which is why callers mask unsigned fields with 0xffffffffL.
        return b0 | (b1 << 8) | (b2 << 16) | (b3 << 24);
    }

    private int ReadShort() throws IOException {
        int b0 = TheStream.readUnsignedByte();
        int b1 = TheStream.readUnsignedByte();
        return b0 | (b1 << 8);
    }

    private String ReadID() throws IOException {
        byte[] ID = new byte[4];
        TheStream.readFully(ID);
        return new String(ID, "US-ASCII");
    }

    private void Skip(long NumBytes) throws IOException {
        while (NumBytes > 0) {
            long Skipped = TheStream.skip(NumBytes);
            // skip may return 0 before the end of the stream. Reading one byte forces progress,
            // and at the end it throws EOFException instead of looping forever.
            if (Skipped <= 0) {
                TheStream.readByte();
                Skipped = 1;
            }
            NumBytes -= Skipped;
        }
    }

    /**
     * Reads one sample of the current frame scaled to -1 to 1
     */
    private double ReadSample() throws IOException {
        double Value;
        if (FormatTag == FORMAT_IEEE_FLOAT) {
            // A 4-byte sample is read as a float, and otherwise 8 bytes are read as a double.
            if (BytesPerSample == 4) Value = Float.intBitsToFloat(ReadInt());
            else {
                // The 8 bytes are two little-endian 32-bit words, low word first. The mask keeps a
                // negative low word from setting the high 32 bits.
                long Low = ReadInt() & 0xffffffffL;
                long High = ReadInt() & 0xffffffffL;
                Value = Double.longBitsToDouble(Low | (High << 32));
            }
        } else {
            long Sample = 0;
            for (int b = 0; b < BytesPerSample; b++) {
                Sample |= ((long) TheStream.readUnsignedByte()) << (8 * b);
            }
            int NumBits = BytesPerSample * 8;
            // For 8 bits, 0 gives -1, 128 gives 0 and 255 gives about 0.992.
            if (BytesPerSample == 1) {
                // 8-bit samples are unsigned
                Value = (Sample - 128) / 128.0;
            } else {
                // Sign extend
                if ((Sample & (1L << (NumBits - 1))) != 0) Sample -= (1L << NumBits);
                // Divides by 2^(bits-1). For 16 bits, -32768 gives exactly -1 and 32767 gives
                // about 0.99997.
                Value = Sample / (double) (1L << (NumBits - 1));
            }
        }
        return Value;
    }

    private WavFile() {
    }

    /**
     * Opens a .wav file and reads its header; the stream is left at the first sample.
     */
    public static WavFile openWavFile(File TheFile) throws Exception {
        WavFile Result = new WavFile();
        Result.TheFile = TheFile;
        Result.TheStream = new DataInputStream(new BufferedInputStream(new FileInputStream(TheFile)));
        try {
            Result.ReadHeader();
        } catch (Exception e) {
            // The stream is closed so that a failed header does not leave the file open.
            Result.close();
            throw e;
        }
        return Result;
    }

    private void ReadHeader() throws Exception {
        if (!ReadID().equals("RIFF")) throw new Exception("Sorry, " + TheFile.getName() + " is not a RIFF file");
        ReadInt(); // size of the rest of the file
        if (!ReadID().equals("WAVE")) throw new Exception("Sorry, " + TheFile.getName() + " is not a WAVE file");

        boolean HaveFormat = false;
        while (true) {
            String ChunkID;
            long ChunkSize;
            try {
                ChunkID = ReadID();
                ChunkSize = ReadInt() & 0xffffffffL;
            } catch (EOFException e) {
                // The file ended before any data chunk header.
                throw new Exception("Sorry, " + TheFile.getName() + " has no data chunk");
            }

            if (ChunkID.equals("fmt ")) {
                FormatTag = ReadShort();
                NumChannels = ReadShort();
                SampleRate = ReadInt() & 0xffffffffL;
                ReadInt(); // bytes per second
                BlockAlign = ReadShort();
                ValidBits = ReadShort();
                long Remaining = ChunkSize - 16;
                if ((FormatTag == FORMAT_EXTENSIBLE) && (Remaining >= 10)) {
                    ReadShort(); // size of the extension
                    ValidBits = ReadShort();
                    ReadInt(); // channel mask
                    // For the extensible format, the tag is replaced by the first two bytes of the
                    // sub format GUID, so the PCM and float checks on the data chunk test the
                    // actual sample format.
                    FormatTag = ReadShort(); // first two bytes of the sub format GUID
                    Remaining -= 10;
                }
                Skip(Remaining + (ChunkSize & 1));
                HaveFormat = true;
            } else if (ChunkID.equals("data")) {
                if (!HaveFormat) throw new Exception("Sorry, the data chunk comes before the format chunk");
                if ((FormatTag != FORMAT_PCM) && (FormatTag != FORMAT_IEEE_FLOAT))
                    throw new Exception("Sorry, only PCM and IEEE float wav files can be read (format " + FormatTag + ")");
                if ((NumChannels <= 0) || (BlockAlign <= 0)) throw new Exception("Sorry, the wav file has no channels");
                // For 24-bit stereo, a BlockAlign of 6 over 2 channels gives 3 bytes. ValidBits
                // plays no part in the scaling.
                BytesPerSample = BlockAlign / NumChannels;
                if ((BytesPerSample < 1) || (BytesPerSample > 8)) throw new Exception("Sorry, " + BytesPerSample + " bytes per sample are not supported");
                // Only whole frames count. A 1001-byte data chunk with BlockAlign 4 gives 250
                // frames, and the last byte is never read.
                NumFrames = ChunkSize / BlockAlign;
                FrameCounter = 0;
                // The stream now sits at the first byte of sample data.
                return;
            } else {
                // RIFF chunks are padded to an even length, so an odd ChunkSize is followed by one
                // extra byte. A 17-byte chunk skips 18 bytes.
                Skip(ChunkSize + (ChunkSize & 1));
            }
        }
    }

    /**
     * Reads up to NumFramesToRead frames into Buffer, the channels of each frame one after the
     * other.
     *
     * @return the number of frames read, 0 at the end of the data
     */
    public int readFrames(double[] Buffer, int NumFramesToRead) throws Exception {
        int FramesRead = 0;
        int Index = 0;
        // Buffer must hold at least NumFramesToRead * NumChannels values.
        while ((FramesRead < NumFramesToRead) && (FrameCounter < NumFrames)) {
            for (int c = 0; c < NumChannels; c++) {
                Buffer[Index++] = ReadSample();
            }
            // Padding bytes after the samples of a frame
            Skip(BlockAlign - BytesPerSample * NumChannels);
            FrameCounter++;
            FramesRead++;
        }
        return FramesRead;
    }

    public int getNumChannels() {
        return NumChannels;
    }

    /**
     * Prints the file's format to standard output
     */
    public void display() {
        System.out.println("File: " + TheFile);
        System.out.println("Channels: " + NumChannels + ", Frames: " + NumFrames);
        // The state comes from the frame counter, not from close, so it reads CLOSED once all
        // frames are read even while the stream is open.
        System.out.println("IO State: " + (FrameCounter < NumFrames ? "READING" : "CLOSED"));
        System.out.println("Sample Rate: " + SampleRate + ", Block Align: " + BlockAlign);
        System.out.println("Valid Bits: " + ValidBits + ", Bytes per sample: " + BytesPerSample);
    }

    public void close() throws IOException {
        if (TheStream != null) {
            TheStream.close();
            // Setting the stream to null makes a second close do nothing.
            TheStream = null;
        }
    }
}
