package com.ZalviVik.Modeling;

import com.ZalviVik.Settings.STTextFieldControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Shows a settings dialog and finds its controls, in the order the panel added them, so a test can
 * fill them in as a user would.
 */
public class TestDialogs {

    public static void Show(final Window TheDialog) throws Exception {
        // The dialog is shown on the event thread. invokeAndWait throws if called from that
        // thread, so this must be called from the test thread.
        SwingUtilities.invokeAndWait(() -> TheDialog.setVisible(true));
    }

    /** The controls of the given class inside the container, depth first. */
    public static <T> List<T> Find(Container Parent, Class<T> TheClass) {
        List<T> Result = new ArrayList<>();
        for (Component Child : Parent.getComponents()) {
            // A match that is itself a container is searched as well, so each match comes before
            // the controls nested inside it.
            if (TheClass.isInstance(Child)) Result.add(TheClass.cast(Child));
            if (Child instanceof Container) Result.addAll(Find((Container)Child, TheClass));
        }
        return Result;
    }

    /** The text field whose label starts with the given text. */
    public static STTextFieldControl Field(Container Parent, String Label) {
        for (STTextFieldControl Field : Find(Parent, STTextFieldControl.class))
            if (Find(Field, JLabel.class).get(0).getText().startsWith(Label)) return Field;
        // An unknown label fails the test at once instead of returning null.
        throw new IllegalArgumentException("No field " + Label);
    }
}
