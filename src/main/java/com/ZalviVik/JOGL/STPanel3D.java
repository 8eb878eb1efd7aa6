/*
 * A Swing panel that draws one STView3D with OpenGL and passes the user's mouse and key input to
 * that view. The constructor asks for a GL2 context and registers the panel as its own GL
 * listener. JOGL then calls init once per context to set depth and lighting state, and calls
 * reshape on each resize. On each display call the panel clears the frame, hands the GL to the
 * view and has it paint. While AnimationWriter is non-null, display also appends each drawn frame
 * to the GIF that SetAnimationFilePath opened.
 */
package com.ZalviVik.JOGL;

import com.ZalviVik.App.STApp;
import com.ZalviVik.Base.STReport;
import com.jogamp.opengl.util.awt.AWTGLReadBufferUtil;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.media.opengl.GL;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;

/**
 * The OpenGL panel of a 3D view window. It hands its GL to the STView3D and has the view paint
 * each frame, passes mouse and key input to the view, and, while an animation file is set, adds
 * every frame to an animated GIF.
 */
public class STPanel3D extends GLJPanel implements GLEventListener
{
    /** Time between frames of the recorded animation, in hundredths of a second. */
    private static final int ANIMATION_FRAME_DELAY = 10;

    private STView3D            TheView             = null;
    private String              AnimationFilePath   = null;
    /**
     * Non-null only while recording. Only SetAnimationFilePath opens or closes it, always together
     * with AnimationStream, and display reads it to decide whether to save a frame.
     */
    private ImageWriter         AnimationWriter     = null;
    private ImageOutputStream   AnimationStream     = null;
    /**
     * This count is never reset, so only the first paint failure for this panel is ever reported.
     */
    private int                 NumPaintErrors      = 0;

    public STPanel3D(STView3D NewView)
    {
        // GL2 is requested because init, display and reshape call getGL2() and use fixed-function
        // lighting, material and list calls.
        super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
        TheView = NewView;
        addGLEventListener(this);
        // Key events reach keyPressed only while the panel has focus, and mousePressed asks for
        // focus.
        setFocusable(true);
        MouseAdapter TheMouseAdapter = new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                // The panel the user works in is the one the 3D controls act on.
                STApp.Set3DPanel(STPanel3D.this);
                requestFocusInWindow();
                // Exceptions from the view are reported and kept here, so a failing handler never
                // reaches the AWT event thread.
                try{ TheView.MousePressed(evt); }catch(Exception e){ STReport.Error(e); }
            }
            @Override
            public void mouseReleased(MouseEvent evt)
            {
                try{ TheView.MouseReleased(evt); }catch(Exception e){ STReport.Error(e); }
            }
            @Override
            public void mouseDragged(MouseEvent evt)
            {
                try{ TheView.MouseDragged(evt); }catch(Exception e){ STReport.Error(e); }
            }
            @Override
            public void mouseMoved(MouseEvent evt)
            {
                try{ TheView.MouseMoved(evt); }catch(Exception e){ STReport.Error(e); }
            }
            @Override
            public void mouseWheelMoved(MouseWheelEvent evt)
            {
                try{ TheView.MouseWheelMoved(evt); }catch(Exception e){ STReport.Error(e); }
            }
        };
        // A MouseAdapter implements the button, motion and wheel listener interfaces, so one
        // object serves all three registrations.
        addMouseListener(TheMouseAdapter);
        addMouseMotionListener(TheMouseAdapter);
        addMouseWheelListener(TheMouseAdapter);
        addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent evt)
            {
                try{ TheView.KeyPressed(evt); }catch(Exception e){ STReport.Error(e); }
            }
        });
        // A new panel also becomes the current 3D panel at once, before any click.
        STApp.Set3DPanel(this);
    }

    public STView3D GetView()
    {
        return TheView;
    }

    /**
     * A path starts recording the frames into an animated GIF at that path; null ends the
     * recording and closes the file.
     */
    public void SetAnimationFilePath(String NewPath) throws Exception
    {
        // Any running recording is finished first, so a new path or null always completes the old
        // GIF sequence before its stream is closed.
        if(AnimationWriter!=null)
        {
            AnimationWriter.endWriteSequence();
            AnimationStream.close();
            AnimationWriter.dispose();
            AnimationWriter = null;
            AnimationStream = null;
        }
        AnimationFilePath = NewPath;
        if(AnimationFilePath!=null)
        {
            File TheFile = new File(AnimationFilePath);
            TheFile.delete();
            AnimationStream = ImageIO.createImageOutputStream(TheFile);
            // createImageOutputStream returns null when it cannot build a stream for the file, and
            // that case becomes an error here.
            if(AnimationStream==null)
                throw new Exception("Sorry, could not open the animation file "+AnimationFilePath);
            AnimationWriter = ImageIO.getImageWritersByFormatName("gif").next();
            AnimationWriter.setOutput(AnimationStream);
            AnimationWriter.prepareWriteSequence(null);
            // Repainting makes display run, so the current image becomes the first frame without
            // waiting for a change.
            repaint();
        }
    }

    /**
     * Adds the frame just drawn to the animation, each frame shown for ANIMATION_FRAME_DELAY and
     * the whole looping.
     */
    private void AddAnimationFrame(GLAutoDrawable TheDrawable) throws Exception
    {
        // Reads back the frame just drawn without alpha. The true argument flips the rows, because
        // GL rows start at the bottom and image rows at the top.
        BufferedImage TheImage = new AWTGLReadBufferUtil(TheDrawable.getGLProfile(),false)
            .readPixelsToBufferedImage(TheDrawable.getGL(),true);
        ImageWriteParam TheParam = AnimationWriter.getDefaultWriteParam();
        IIOMetadata TheMetadata = AnimationWriter.getDefaultImageMetadata(
            ImageTypeSpecifier.createFromRenderedImage(TheImage),TheParam);
        String Format = TheMetadata.getNativeMetadataFormatName();
        IIOMetadataNode Root = (IIOMetadataNode)TheMetadata.getAsTree(Format);
        // The extension is set on every frame. A delay of 10 hundredths shows each frame for 0.1
        // s, which gives 10 frames per second.
        IIOMetadataNode Control = new IIOMetadataNode("GraphicControlExtension");
        Control.setAttribute("disposalMethod","none");
        Control.setAttribute("userInputFlag","FALSE");
        Control.setAttribute("transparentColorFlag","FALSE");
        Control.setAttribute("delayTime",Integer.toString(ANIMATION_FRAME_DELAY));
        Control.setAttribute("transparentColorIndex","0");
        Root.appendChild(Control);
        IIOMetadataNode Extensions = new IIOMetadataNode("ApplicationExtensions");
        // The NETSCAPE 2.0 application extension is the block GIF viewers read to repeat the
        // animation.
        IIOMetadataNode Loop = new IIOMetadataNode("ApplicationExtension");
        Loop.setAttribute("applicationID","NETSCAPE");
        Loop.setAttribute("authenticationCode","2.0");
        Loop.setUserObject(new byte[]{1,0,0});
        Extensions.appendChild(Loop);
        Root.appendChild(Extensions);
        // The edited tree only takes effect once it is written back into the metadata object.
        TheMetadata.setFromTree(Format,Root);
        AnimationWriter.writeToSequence(new IIOImage(TheImage,null,TheMetadata),TheParam);
    }

    // GLEventListener

    @Override
    public void init(GLAutoDrawable TheDrawable)
    {
        GL2 TheGL = TheDrawable.getGL().getGL2();
        TheGL.glEnable(GL.GL_DEPTH_TEST);
        // With LEQUAL, a fragment at the same depth as what is already drawn still passes. A clear
        // depth of 1.0 puts the far plane at the limit.
        TheGL.glDepthFunc(GL.GL_LEQUAL);
        TheGL.glClearDepth(1.0);
        // The view paints with materials and the scene's lights.
        TheGL.glEnable(GL2.GL_LIGHTING);
        // Normals are rescaled to unit length after any modelview scaling, which lighting needs to
        // come out right.
        TheGL.glEnable(GL2.GL_NORMALIZE);
        TheGL.glShadeModel(GL2.GL_SMOOTH);
        // Back faces are lit as well, so a surface seen from behind is not left dark.
        TheGL.glLightModeli(GL2.GL_LIGHT_MODEL_TWO_SIDE,GL.GL_TRUE);
    }

    @Override
    public void display(GLAutoDrawable TheDrawable)
    {
        GL2 TheGL = TheDrawable.getGL().getGL2();
        try
        {
            float[] TheColor = STView3D.Get3DColor(TheView.GetBackgroundColor(),STView3D.BLACK);
            TheGL.glClearColor(TheColor[0],TheColor[1],TheColor[2],TheColor[3]);
            // Depth is cleared with colour, so the last frame's depth values cannot hide parts of
            // the new one.
            TheGL.glClear(GL.GL_COLOR_BUFFER_BIT|GL.GL_DEPTH_BUFFER_BIT);
            // The GL is handed over on every frame rather than kept from init, because it is only
            // valid during this callback.
            TheView.SetGL(TheGL);
            TheView.Paint();
            TheGL.glFlush();
            // The frame is captured after the paint and the flush, before JOGL swaps buffers, so
            // the readback holds the finished image.
            if(AnimationWriter!=null)
                AddAnimationFrame(TheDrawable);
        }
        catch(Exception e)
        {
            // Only the first error is reported so a failing paint does not report every frame.
            NumPaintErrors++;
            if(NumPaintErrors==1)
                STReport.Error(e);
        }
    }

    @Override
    public void reshape(GLAutoDrawable TheDrawable,int X,int Y,int Width,int Height)
    {
        GL2 TheGL = TheDrawable.getGL().getGL2();
        // The viewport covers the whole panel at its new size, and the view is then told that size
        // in pixels.
        TheGL.glViewport(0,0,Width,Height);
        try
        {
            TheView.SetDimensionInPixels(Width,Height);
        }
        catch(Exception e)
        {
            STReport.Error(e);
        }
    }

    /**
     * Nothing is released when the context goes away.
     */
    @Override
    public void dispose(GLAutoDrawable TheDrawable)
    {
    }
}
