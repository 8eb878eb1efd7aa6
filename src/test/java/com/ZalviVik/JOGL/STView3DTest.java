package com.ZalviVik.JOGL;

import static org.junit.Assert.*;

import com.ZalviVik.App.*;
import com.ZalviVik.Base.*;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.Scene.*;
import com.ZalviVik.Symbol.STStyle;

import java.awt.*;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.StringWriter;
import javax.imageio.ImageIO;
import javax.media.opengl.GLProfile;
import javax.swing.*;

import org.junit.*;

/**
 * Scene > 3D views, Windows > View Control and the projection animation, drawn by Mesa's software
 * OpenGL under Xvfb. JOGL 2.2.4 has natives for x86-64 only: elsewhere these tests are skipped.
 */
public class STView3DTest
{
    private static JDesktopPane Desktop = new JDesktopPane();
    private static JFrame Main;
    private static STAppView OldAppView;
    /** What STReport reports, instead of showing a dialog. */
    private static StringWriter Errors = new StringWriter();

    @BeforeClass
    public static void Setup() throws Exception
    {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        try { GLProfile.get(GLProfile.GL2); }
        catch (Throwable e) { Assume.assumeNoException("no JOGL natives for " + System.getProperty("os.arch"), e); }
        STReport.SetWriter(Errors);
        OldAppView = STApp.GetAppView();
        Main = new JFrame();
        Main.add(Desktop);
        Main.setSize(500, 450);
        Main.setVisible(true);
        // views go into internal frames, as in STBlueSprayView2
        STApp.SetAppView(new STAppView() {
            public void AddFrameToView(STView TheView) throws Exception {
                STJFrameView TheFrame = new STJFrameView();
                Desktop.add(TheFrame);
                TheFrame.setBounds(4, 4, 400, 300);
                TheView.SetPanelView(TheFrame);
            }
            public void SetMessage(String Text) {}
            public void WindowVisiblilityChanged(Container TheWindow, boolean Visible) {}
            public void SelectedChanged(STContent TheContent) {}
            public STStyle GetStyle() { return null; }
            public void AddMenu(JMenu TheMenu) {}
            public JMenuBar GetMenuBar() { return null; }
        });
    }

    @AfterClass
    public static void TearDown()
    {
        if (Main != null) {
            STReport.SetWriter(null);
            STApp.SetAppView(OldAppView);
            Main.dispose();
        }
    }

    /** A 200 by 200 raster layer centred on the origin, red on the left, green on the right. */
    private static STScene NewRasterScene() throws Exception
    {
        STScene TheScene = new STScene();
        STRaster TheRaster = new STRaster(STRaster.DATA_TYPE.UINT8, 32, 32, 3);
        TheRaster.SetBounds(new STBounds(-100, 100, 200, -200));
        TheRaster.Allocate();
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 32; x++)
                TheRaster.SetPixel(x, y, x < 16 ? new Color(220, 30, 30) : new Color(30, 220, 30));
        STLayerRaster TheLayer = new STLayerRaster();
        TheLayer.SetRaster(TheRaster);
        TheScene.InsertContentAtStart(TheLayer);
        return TheScene;
    }

    /** Opens the view as the Scene > 3D menu item does; returns one frame. */
    private static BufferedImage Open(STScene TheScene, STView3D TheView) throws Exception
    {
        TheScene.InsertContentAtStart(TheView, true);
        TheView.SetVisible(true);
        return Render();
    }

    /** One frame of the 3D panel, recorded as 3D View > Start Animation does. */
    private static BufferedImage Render() throws Exception
    {
        final STPanel3D ThePanel = STApp.Get3DPanel();
        final File TheFile = File.createTempFile("frame", ".gif");
        SwingUtilities.invokeAndWait(new Runnable() { public void run() {
            try {
                ThePanel.SetAnimationFilePath(TheFile.getPath());
                ThePanel.display();
                ThePanel.SetAnimationFilePath(null);
            } catch (Exception e) { throw new RuntimeException(e); }
        }});
        BufferedImage TheImage = ImageIO.read(TheFile);
        TheFile.delete();
        assertEquals("", Errors.toString());
        return TheImage;
    }

    /** Pixels whose red (Channel 16), green (8) or blue (0) is well above the other two. */
    private static int Count(BufferedImage TheImage, int Channel)
    {
        int Count = 0;
        for (int y = 0; y < TheImage.getHeight(); y++)
            for (int x = 0; x < TheImage.getWidth(); x++) {
                int Rgb = TheImage.getRGB(x, y), Others = 0;
                for (int Other = 0; Other <= 16; Other += 8)
                    if (Other != Channel) Others = Math.max(Others, (Rgb >> Other) & 255);
                if (((Rgb >> Channel) & 255) > Others + 40) Count++;
            }
        return Count;
    }

    private static <T extends Component> T Find(Container Parent, Class<T> TheClass, int Index)
    {
        for (Component C : Parent.getComponents())
            if (TheClass.isInstance(C) && Index-- == 0) return TheClass.cast(C);
        return null;
    }

    private static void OnEDT(Runnable TheRunnable) throws Exception
    {
        SwingUtilities.invokeAndWait(TheRunnable);
    }

    @Test
    public void New3DViewShowsTheRasterSurface() throws Exception
    {
        STScene TheScene = NewRasterScene();
        STView3D TheView = new STView3D();
        BufferedImage TheImage = Open(TheScene, TheView);
        assertSame(TheView, STApp.Get3DPanel().GetView());
        assertNotNull(TheScene.GetFirstContent(STLight.class, false));
        int Red = Count(TheImage, 16), Green = Count(TheImage, 8);
        assertTrue("red " + Red + " green " + Green, Red > 500 && Green > 500);
        // red on the left
        int Half = TheImage.getWidth() / 2;
        assertTrue(Count(TheImage.getSubimage(0, 0, Half, TheImage.getHeight()), 16)
            > Count(TheImage.getSubimage(Half, 0, Half, TheImage.getHeight()), 16));
    }

    @Test
    public void SideAndSphereViewsShowTheRaster() throws Exception
    {
        for (STView3D TheView : new STView3D[] {new STView3DSide(), new STView3DSphere()}) {
            BufferedImage TheImage = Open(NewRasterScene(), TheView);
            assertTrue(TheView.GetName(), Count(TheImage, 16) + Count(TheImage, 8) > 100);
        }
    }

    @Test
    public void ReferencePlaneSettingDrawsThePlane() throws Exception
    {
        STView3D TheView = new STView3D();
        BufferedImage Bare = Open(NewRasterScene(), TheView);
        // the view's Settings..., Paint Reference Plane checked
        final com.ZalviVik.Settings.STSettingsDialog TheDialog = TheView.NewSettingsDialog(null, false, false);
        OnEDT(new Runnable() { public void run() {
            TheDialog.setVisible(true);
            com.ZalviVik.VectorTransform.TestLayers.Find(TheDialog, JCheckBox.class).get(2).setSelected(true);
        }});
        TheDialog.OKPressed();
        // its gray lines show in the frame
        BufferedImage Plane = Render();
        int Changed = 0;
        for (int y = 0; y < Bare.getHeight(); y++)
            for (int x = 0; x < Bare.getWidth(); x++)
                if (Bare.getRGB(x, y) != Plane.getRGB(x, y)) Changed++;
        assertTrue("changed " + Changed, Changed > 500);
    }

    @Test
    public void NewLightLightsTheSurface() throws Exception
    {
        STScene TheScene = NewRasterScene();
        // Scene > 3D > New Light...: to the north-west corner, a quarter of the width up
        STLight TheLight = new STLight();
        TheScene.InsertContentAtStart(TheLight, true);
        assertArrayEquals(new double[] {-100, 100, 50}, TheLight.GetPosition(), 1e-9);
        // without ambient light only this light shows the raster
        STView3D TheView = new STView3D();
        TheView.SetAmbientColor(Color.BLACK);
        BufferedImage Lit = Open(TheScene, TheView);
        assertNull(TheScene.GetNextContent(TheLight, STLight.class, false));
        assertTrue(Count(Lit, 16) + Count(Lit, 8) > 500);
        // a removed light is switched off in the view
        TheScene.RemoveContent(TheLight, true);
        BufferedImage Dark = Render();
        assertEquals(0, Count(Dark, 16) + Count(Dark, 8));
    }

    @Test
    public void DirectionalLightLightsTheSurface() throws Exception
    {
        STScene TheScene = NewRasterScene();
        // Scene > 3D > New Light..., then Type: Directional in its settings, left unturned
        STLight TheLight = new STLight();
        TheScene.InsertContentAtStart(TheLight, true);
        TheLight.SetType(STLight.TYPE.DIRECTIONAL);
        STView3D TheView = new STView3D();
        TheView.SetAmbientColor(Color.BLACK);
        BufferedImage Lit = Open(TheScene, TheView);
        assertTrue(Count(Lit, 16) + Count(Lit, 8) > 500);
    }

    @Test
    public void SpotLightLightsTheSurface() throws Exception
    {
        STScene TheScene = NewRasterScene();
        // Scene > 3D > New Light..., then in its settings Type: Spot, unturned, above the red half
        STLight TheLight = new STLight();
        TheScene.InsertContentAtStart(TheLight, true);
        TheLight.SetType(STLight.TYPE.SPOT);
        TheLight.SetPosition(new double[] {-100, 100, 50});
        STView3D TheView = new STView3D();
        TheView.SetAmbientColor(Color.BLACK);
        // it shines down on it
        assertTrue(Count(Open(TheScene, TheView), 16) > 500);
    }

    @Test
    public void ViewControlMovesTheCamera() throws Exception
    {
        STView3D TheView = new STView3D();
        Open(NewRasterScene(), TheView);
        STApp.ShowFloatingWindow(ST3DPositionDialog.class);
        STBaseDialog TheDialog = STApp.GetFloatingWindow(ST3DPositionDialog.class);
        final Container Pane = TheDialog.getContentPane();
        OnEDT(new Runnable() { public void run() {
            Find(Pane, JComboBox.class, 0).setSelectedIndex(1);   // Camera X
            Find(Pane, JSlider.class, 0).setValue(300);
        }});
        assertEquals(300.0, TheView.GetViewPosition()[0], 1e-9);
        // the camera moved right: the raster, green half too, is now in the left half of the frame
        BufferedImage Moved = Render();
        int Half = Moved.getWidth() / 2;
        assertTrue(Count(Moved, 8) > 100);
        assertEquals(0, Count(Moved.getSubimage(Half, 0, Half, Moved.getHeight()), 8));
        OnEDT(new Runnable() { public void run() {
            Find(Pane, JComboBox.class, 0).setSelectedIndex(6);   // Camera Roll
            Find(Pane, JSlider.class, 0).setValue(90);
        }});
        assertEquals(90.0, TheView.GetViewRotation()[2], 1e-9);
        OnEDT(new Runnable() { public void run() { Find(Pane, AbstractButton.class, 0).doClick(); }});   // Reset
        assertArrayEquals(new double[] {0, -1000, 1000}, TheView.GetViewPosition(), 1e-9);
        assertEquals(0.0, TheView.GetViewRotation()[2], 1e-9);
        TheDialog.dispose();
    }

    /** Looks straight down on (X, Y) and clicks the arrow tool on the X arrow of a handle there. */
    private static void ArrowClickOnXArrow(STView3D TheView, double X, double Y) throws Exception
    {
        TheView.SetViewRotation(new double[3]);
        TheView.SetViewPosition(new double[] {X, Y, 500});
        STPanel3D ThePanel = STApp.Get3DPanel();
        TheView.MousePressed(new MouseEvent(ThePanel, MouseEvent.MOUSE_PRESSED, 0, 0, ThePanel.getWidth() / 2 + 10,
            ThePanel.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
        Render();
    }

    @Test
    public void ArrowToolPicksTheClickedSurfaceHandle() throws Exception
    {
        STScene TheScene = NewRasterScene();
        STView3D TheView = new STView3D();
        Open(TheScene, TheView);
        // 3D object layer > Insert > Bezier Surface... (after the view's light) inserts it selected
        STLayerObjects TheLayer = new STLayerObjects();
        TheScene.InsertContentAtStart(TheLayer);
        STBezierSurface TheSurface = new STBezierSurface();
        TheLayer.InsertContentAtStart(TheSurface, true);
        TheSurface.SetSelected(true);
        // an arrow-tool click on its first corner's X arrow, at (-180, 90)
        ArrowClickOnXArrow(TheView, -180, 90);
        // picks that handle, so a drag moves it
        assertTrue(TheSurface.MouseDragged(new double[3], new double[] {1, 1, 1}));
    }

    @Test
    public void ArrowToolSelectsAmongElevenObjects() throws Exception
    {
        STScene TheScene = NewRasterScene();
        STView3D TheView = new STView3D();
        Open(TheScene, TheView);
        // beside the view's light, ten times 3D object layer > Insert > Object..., the first moved
        // to (50, 0, 0)
        STLayerObjects TheLayer = new STLayerObjects();
        TheScene.InsertContentAtStart(TheLayer);
        STObject3D First = new STObject3D();
        First.SetPosition(new double[] {50, 0, 0});
        TheLayer.InsertContentAtStart(First, true);
        for (int i = 1; i < 10; i++)
            TheLayer.InsertContentAtStart(new STObject3D(), true);
        // an arrow-tool click on its X arrow selects it
        ArrowClickOnXArrow(TheView, 50, 0);
        assertTrue(First.GetSelected());
    }

    private static void AssertOnGlobe(double[][] Corners)
    {
        for (double[] Corner : Corners)
            assertEquals(50.0, STVector3DUtil.Distance(Corner, new double[3]), 1e-9);
    }

    @Test
    public void BPOSCreatorMakesAGlobeSurface() throws Exception
    {
        STScene TheScene = NewRasterScene();
        STLayerObjects TheLayer = new STLayerObjects();
        TheScene.InsertContentAtStart(TheLayer);
        // the 3D view the object layer brought along
        ((STView3D)TheScene.GetFirstContent(STView3D.class, false)).SetVisible(true);
        int Bare = Count(Render(), 16);
        // 3D object layer > Insert > Bezier Shape..., then Run
        STBPOSCreator TheCreator = new STBPOSCreator();
        TheCreator.SetOutputHost(0, TheLayer, null);
        TheCreator.Run(false);
        double[][][] Corners = ((STBPOS)TheLayer.GetFirstContent(STBPOS.class, false)).GetCorners();
        assertEquals(5, Corners.length);
        for (double[][] Row : Corners)
            AssertOnGlobe(Row);
        // the globe hides the middle of the raster
        int Covered = Count(Render(), 16);
        assertTrue(Bare + " " + Covered, Covered < Bare - 500);
    }

    @Test
    public void ProjectionAnimationUnrollsTheGlobe() throws Exception
    {
        STScene TheScene = NewRasterScene();
        Open(TheScene, new STView3D());
        // Scene > New Layer > Projection Animation Layer... opens the projection window
        STProjectionAnimationLayer TheLayer = new STProjectionAnimationLayer();
        TheScene.InsertContentAtStart(TheLayer);
        Window TheWindow = null;
        for (Window W : Window.getWindows())
            if (W instanceof STBPOSProjectionWindow && W.isVisible()) TheWindow = W;
        final Container Pane = ((JDialog)TheWindow).getContentPane();
        STBPOS TheObject = (STBPOS)TheLayer.GetFirstContent(STProjectionAnimationObject.class, false);
        OnEDT(new Runnable() { public void run() { Find(Pane, JSlider.class, 0).setValue(0); }});
        AssertOnGlobe(TheObject.GetCorners()[3]);
        // cylindrical, slider at the end: unrolled onto the plane Y = -180/PI
        OnEDT(new Runnable() { public void run() {
            Find(Pane, JSlider.class, 0).setValue(100);
            Find(Pane, JComboBox.class, 1).setSelectedIndex(1);   // Area Distortion
        }});
        for (double[] Corner : TheObject.GetCorners()[3])
            assertEquals(-180 / Math.PI, Corner[1], 1e-9);
        // the flat map enlarges the polar rows (red) and shrinks the equator (blue)
        BufferedImage TheImage = Render();
        assertTrue(Count(TheImage, 16) > 100 && Count(TheImage, 0) > 100);
        TheWindow.dispose();
    }
}
