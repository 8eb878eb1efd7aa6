package com.ZalviVik.EPSG;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * UpdateEPSG (query an EPSG database and save the tables) and the EPSG lookup dialog.
 */
public class STEPSGTest {

    // UpdateEPSG on PROJ's proj.db (Debian's proj-data) writes the tables that ship with the program
    @Test
    public void UpdateEPSG() throws Exception {
        File TheFolder = Files.createTempDirectory("epsg").toFile();
        STEPSGDatabase.QueryAndSavePCSes(STEPSGDatabase.DEFAULT_DATABASE_PATH, TheFolder.getPath());
        List<String> Lines = Files.readAllLines(new File(TheFolder, "STEPSG_PCS.txt").toPath());
        String Row = null;
        // Keeps the last line with code 26913, and the tab in the prefix stops a longer code such
        // as 269130 from matching. If none matches, Row stays null and the next line throws.
        for (String Line : Lines) if (Line.startsWith("26913\t")) Row = Line;
        // The tab after "26913" is at index 5, so searching from 6 finds the tab after the name,
        // and only code and name are compared.
        assertEquals("26913\tNAD83 / UTM zone 13N", Row.substring(0, Row.indexOf('\t', 6)));
        // the rows the code names by index come first: WGS 84 is GCS 3, foot, metre and US survey foot units 3 to 5
        assertTrue(Files.readAllLines(new File(TheFolder, "STEPSG_GCS.txt").toPath()).get(4).startsWith("4326\tWGS 84\t"));
        List<String> Units = Files.readAllLines(new File(TheFolder, "STEPSG_UnitOfMeasure.txt").toPath());
        assertTrue(Units.get(4).startsWith("9002\tfoot\t0.3048"));
        assertTrue(Units.get(6).startsWith("9003\tUS survey foot\t"));
        // the saved PCS table is the one that ships
        assertEquals(STEPSG_PCS_Defs.GetNumElements(), Lines.size() - 1);
        assertEquals(26913, STEPSG_PCS_Defs.GetElementFromEPSGCode(26913).GetEPSGCode());
        assertEquals(4326, STEPSG_GCS_Defs.GetEPSGCodeFromIndex(3));
        assertEquals(-1, STEPSG_GCS_Defs.GetIndexFromEPSGCode(26913));
        assertNull(STEPSG_PCS_Defs.GetElementFromEPSGCode(4326));
    }

    // The lookup dialog lists the projected systems, filters them and returns the chosen code
    @Test
    public void LookupDialog() throws Exception {
        // A one-element array because the lambdas may only capture effectively final locals.
        final STEPSGLookupDialog[] TheDialog = new STEPSGLookupDialog[1];
        // Swing components are created and used on the event thread. invokeAndWait returns only
        // when the dialog exists.
        SwingUtilities.invokeAndWait(() -> {
            TheDialog[0] = new STEPSGLookupDialog(null, false);
            TheDialog[0].SetPCSOnly();
            TheDialog[0].setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> {
            try {
                JTextField Search = (JTextField)Field(TheDialog[0], "SearchTextField");
                Search.setText("utm zone 13n");
                ((JButton)Field(TheDialog[0], "SearchButton")).doClick();
                JList List = (JList)Field(TheDialog[0], "EPSGList");
                int Index = -1;
                for (int i = 0; i < List.getModel().getSize(); i++) {
                    // Every listed entry must match the filter, ignoring case.
                    assertTrue(List.getModel().getElementAt(i).toString().toLowerCase().contains("utm zone 13n"));
                    if (List.getModel().getElementAt(i).equals("26913: NAD83 / UTM zone 13N")) Index = i;
                }
                // If the entry is missing, Index stays -1 and the code check below fails.
                List.setSelectedIndex(Index);
                TheDialog[0].OKPressed();
            }
            catch (Exception e) {
                // Runnable cannot throw checked exceptions. invokeAndWait hands this one, and any
                // failed assertion, to the test thread wrapped in InvocationTargetException.
                throw new RuntimeException(e);
            }
        });
        assertEquals(26913, TheDialog[0].GetEPSGCode());
        SwingUtilities.invokeAndWait(() -> TheDialog[0].dispose());
    }

    static Object Field(Object TheObject, String Name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones.
        java.lang.reflect.Field TheField = TheObject.getClass().getDeclaredField(Name);
        TheField.setAccessible(true);
        return TheField.get(TheObject);
    }
}
