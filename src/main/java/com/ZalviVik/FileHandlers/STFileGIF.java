package com.ZalviVik.FileHandlers;

import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileJavaIO;
import com.ZalviVik.Raster.STRaster;

import java.io.File;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageOutputStream;

// The GIF file handler. Single images load and save through Java IO; a sequence of rasters
// (OpenRasterForWriting, WriteRaster for each frame, CloseRasterFromWriting) is written as an
// animated GIF that loops, as processes run with animation do.
public class STFileGIF extends STFileJavaIO {

    // Time each frame is shown, in hundredths of a second
    private static final int FRAME_DELAY = 50;

    /**
     * One format entry is listed; the two boolean flags are passed to the formatter as they are.
     */
    private static STFileFormatter[] TheFileFormats = {
        new STFileFormatter(STFileGIF.class, "Graphics Interchange Format (animated)", "gif", true, true)
    };

    /**
     * These fields carry one write sequence from OpenRasterForWriting through
     * CloseRasterFromWriting, so a handler writes one animation at a time.
     */
    private ImageWriter TheWriter = null;
    private FileImageOutputStream TheOutput = null;
    private int NumFrames = 0;

    @Override
    public STFileFormatter [] GetFileFormats(Class TheClass) throws Exception {
        return TheFileFormats;
    }

    @Override
    public boolean SupportsWriting() {
        return true;
    }

    // Starts the animation file at the handler's path
    @Override
    public void OpenRasterForWriting(STRaster TheRaster, boolean ShowDialogs) throws Exception {
        // The first GIF writer that ImageIO offers is used.
        Iterator<ImageWriter> TheWriters = ImageIO.getImageWritersByFormatName("gif");
        if (!TheWriters.hasNext()) throw new Exception("Sorry, no GIF writer is available");
        TheWriter = TheWriters.next();

        File TheFile = new File(GetPath());
        // FileImageOutputStream does not shorten an existing file, so a longer old file would keep
        // stale bytes after the new end.
        if (TheFile.exists()) TheFile.delete();
        TheOutput = new FileImageOutputStream(TheFile);
        TheWriter.setOutput(TheOutput);
        // A null argument writes the stream header without stream metadata.
        TheWriter.prepareWriteSequence(null);
        NumFrames = 0;
    }

    // Adds one frame to the animation
    @Override
    public void WriteRaster(STRaster TheRaster) throws Exception {
        // After CloseRasterFromWriting the writer is null again, so frames must come between an
        // open and a close.
        if (TheWriter == null) throw new Exception("Sorry, the GIF file has not been opened for writing");

        java.awt.image.BufferedImage TheImage = TheRaster.GetBufferedImage(false);
        ImageWriteParam TheParams = TheWriter.getDefaultWriteParam();
        IIOMetadata TheMetadata = TheWriter.getDefaultImageMetadata(new ImageTypeSpecifier(TheImage), TheParams);

        String FormatName = TheMetadata.getNativeMetadataFormatName();
        IIOMetadataNode Root = (IIOMetadataNode) TheMetadata.getAsTree(FormatName);

        IIOMetadataNode Control = GetNode(Root, "GraphicControlExtension");
        // Disposal "none" leaves each frame drawn under the next. A delay of 50 hundredths is 0.5
        // s, or two frames a second.
        Control.setAttribute("disposalMethod", "none");
        Control.setAttribute("userInputFlag", "FALSE");
        Control.setAttribute("transparentColorFlag", "FALSE");
        Control.setAttribute("delayTime", Integer.toString(FRAME_DELAY));
        Control.setAttribute("transparentColorIndex", "0");

        // The first frame says to loop for ever (NETSCAPE2.0 extension, loop count 0)
        if (NumFrames == 0) {
            IIOMetadataNode Extensions = GetNode(Root, "ApplicationExtensions");
            IIOMetadataNode Loop = new IIOMetadataNode("ApplicationExtension");
            Loop.setAttribute("applicationID", "NETSCAPE");
            Loop.setAttribute("authenticationCode", "2.0");
            // This is sub-block 1 followed by the loop count as two little-endian bytes, so 0, 0
            // gives 0.
            Loop.setUserObject(new byte[]{ 0x1, 0, 0 });
            Extensions.appendChild(Loop);
        }

        // Edits to the node tree take effect only once it is set back into the metadata.
        TheMetadata.setFromTree(FormatName, Root);
        TheWriter.writeToSequence(new IIOImage(TheImage, null, TheMetadata), TheParams);
        NumFrames++;
    }

    // Ends the animation and closes the file
    @Override
    public void CloseRasterFromWriting() throws Exception {
        // The finally block closes the file even when ending the sequence fails.
        try {
            if (TheWriter != null) {
                TheWriter.endWriteSequence();
                TheWriter.dispose();
            }
        } finally {
            if (TheOutput != null) TheOutput.close();
            TheWriter = null;
            TheOutput = null;
        }
    }

    // The child node of the metadata tree with the name, added when missing
    private static IIOMetadataNode GetNode(IIOMetadataNode Root, String Name) {
        // Names match regardless of case, and the first match wins.
        for (int i = 0; i < Root.getLength(); i++) {
            if (Root.item(i).getNodeName().equalsIgnoreCase(Name)) return (IIOMetadataNode) Root.item(i);
        }
        IIOMetadataNode Node = new IIOMetadataNode(Name);
        Root.appendChild(Node);
        return Node;
    }

    public STFileGIF() throws Exception {
        SetName("GIF File Handler");
    }
}
