package com.ZalviVik.Scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STContentTree;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Painter.STPainter;
import com.ZalviVik.Painter.STPainterTest;
import com.ZalviVik.Symbol.STStyle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.image.BufferedImage;
import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's scenes: Scenes > New Scene, Scene > New Layer through its settings dialog and the
 * undo of that insert, and copy and paste of a layer between two scenes.
 */
public class STSceneTest {

    @BeforeClass
    public static void Setup() throws Exception {
        STApp.Initialize(new STContentTree(), STApp.TYPE.APPLICATION);
        STApp.NewProject(true);
    }

    static JMenuItem FindItem(Container TheMenu, String Text) {
        Component[] Items = (TheMenu instanceof JMenu) ? ((JMenu) TheMenu).getMenuComponents() : TheMenu.getComponents();
        for (Component TheItem : Items)
            if (TheItem instanceof JMenuItem && ((JMenuItem) TheItem).getText().startsWith(Text)) return (JMenuItem) TheItem;
        fail("no menu item " + Text);
        return null;
    }

    /** Presses the button with the given text in the next dialog that shows, like a user. */
    static void PressInNextDialog(String ButtonText) {
        Timer TheTimer = new Timer(200, null);
        TheTimer.addActionListener(e -> {
            for (Window W : Window.getWindows()) {
                AbstractButton TheButton = W.isShowing() ? FindButton(W, ButtonText) : null;
                if (TheButton != null) {
                    TheTimer.stop();
                    TheButton.doClick();
                    return;
                }
            }
        });
        TheTimer.start();
    }

    static AbstractButton FindButton(Component Root, String Text) {
        if (Root instanceof AbstractButton && !(Root instanceof JMenuItem) && Text.equals(((AbstractButton) Root).getText()))
            return (AbstractButton) Root;
        if (Root instanceof Container)
            for (Component Child : ((Container) Root).getComponents()) {
                AbstractButton Found = FindButton(Child, Text);
                if (Found != null) return Found;
            }
        return null;
    }

    static STScenes TheScenes() throws Exception {
        return (STScenes) STApp.GetProject().GetFirstContent(STScenes.class, false);
    }

    @Test
    public void NewSceneFromTheScenesMenu() throws Exception {
        STScenes Scenes = TheScenes();
        int Before = Scenes.GetNumContent();
        FindItem(Scenes.GetPopupMenu(), "New Scene...").doClick();
        assertEquals(Before + 1, Scenes.GetNumContent());
        assertTrue(Scenes.GetFirstContent(STScene.class, false) instanceof STScene);
    }

    @Test
    public void NewGraticuleLayerFromTheSceneMenuAndUndoOfTheInsert() throws Exception {
        STScene TheScene = new STScene();
        TheScenes().InsertContentAtEnd(TheScene);
        JMenu NewLayer = (JMenu) FindItem(TheScene.GetPopupMenu(), "New Layer");
        PressInNextDialog("OK");
        FindItem(NewLayer, "Graticule Layer...").doClick();
        STLayerGraticules TheLayer = (STLayerGraticules) TheScene.GetFirstContent(STLayerGraticules.class, false);
        assertNotNull(TheLayer);
        assertTrue(TheLayer.GetSelected());

        // Edit > Undo takes the new layer out again
        STUndo.Undo();
        assertNull(TheScene.GetFirstContent(STLayerGraticules.class, false));
    }

    @Test
    public void CopyAndPasteALayerBetweenScenes() throws Exception {
        STScene From = new STScene(), To = new STScene();
        TheScenes().InsertContentAtEnd(From);
        TheScenes().InsertContentAtEnd(To);
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(1);
        TheLayer.SetPoint(0, 50, 50);
        STPainter ThePainter = (STPainter) TheLayer.GetFirstContent(STPainter.class, false);
        ThePainter.SetStyle(STStyle.USING_STYLE.CUSTOM, new STStyle(true, Color.BLUE, true, Color.BLUE, false, 10, false));
        From.InsertContentAtStart(TheLayer);

        STApp.SetClipboardContents(DnDConstants.ACTION_COPY, TheLayer);
        STApp.CopyClipbardToSystem();
        assertTrue(java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null).getTransferDataFlavors().length > 0);

        // Paste goes to the selected content
        STApp.UnselectAll();
        To.SetSelected(true);
        STApp.PasteClipboardContents();

        STLayerPoint Pasted = (STLayerPoint) To.GetFirstContent(STLayerPoint.class, false);
        assertNotNull(Pasted);
        assertNotSame(TheLayer, Pasted);
        assertSame(From, TheLayer.GetParent());
        assertEquals(1, Pasted.GetNumFeatures());
        BufferedImage TheImage = STPainterTest.PaintScene(To);
        assertEquals(0x0000ff, TheImage.getRGB(50, 50) & 0xffffff);
    }
}
