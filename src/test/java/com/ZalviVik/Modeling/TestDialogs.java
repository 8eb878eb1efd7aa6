package com.ZalviVik.Modeling;

import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows a settings dialog and finds its controls, in the order the panel added them, so a test can
 * fill them in as a user would.
 */
public class TestDialogs {

    public static void Show(final Window TheDialog) throws Exception {
        SwingUtilities.invokeAndWait(() -> TheDialog.setVisible(true));
    }

    /** The controls of the given class inside the container, depth first. */
    public static <T> List<T> Find(Container Parent, Class<T> TheClass) {
        List<T> Result = new ArrayList<>();
        for (Component Child : Parent.getComponents()) {
            if (TheClass.isInstance(Child)) Result.add(TheClass.cast(Child));
            if (Child instanceof Container) Result.addAll(Find((Container)Child, TheClass));
        }
        return Result;
    }

    /** The text field whose label starts with the given text. */
    public static STTextFieldControl Field(Container Parent, String Label) {
        for (STTextFieldControl Field : Find(Parent, STTextFieldControl.class))
            if (Find(Field, JLabel.class).get(0).getText().startsWith(Label)) return Field;
        throw new IllegalArgumentException("No field " + Label);
    }

    /** The settings dialog with this title, once it shows. */
    public static STSettingsDialog Showing(String Title) throws Exception {
        for (int i = 0; i < 200; i++, Thread.sleep(50))
            for (Window W : Window.getWindows())
                if (W instanceof STSettingsDialog && W.isShowing() && Title.equals(((STSettingsDialog)W).getTitle())) return (STSettingsDialog)W;
        throw new AssertionError("No " + Title + " dialog");
    }

    /** Presses the button with this text later on the event thread, as its dialog may be modal. */
    public static void Press(Window W, String Text) {
        for (JButton B : Find(W, JButton.class))
            if (Text.equals(B.getText())) SwingUtilities.invokeLater(B::doClick);
    }

    /** Cancels the file chooser that the program shows next, and waits until the cancel is handled. */
    public static void CancelFileChooser() throws Exception {
        JFileChooser Chooser = null;
        for (int i = 0; Chooser == null && i < 200; i++, Thread.sleep(50))
            for (Window W : Window.getWindows())
                if (W.isShowing() && !Find(W, JFileChooser.class).isEmpty()) Chooser = Find(W, JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(Chooser::cancelSelection);
        SwingUtilities.invokeAndWait(() -> {});
    }
}
