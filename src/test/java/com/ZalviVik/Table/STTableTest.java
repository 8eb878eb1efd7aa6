/*
 * Drives a layer's or a standalone table's attribute table through its Swing frame, its menus and
 * STQuery, STColumn and STTableCalculator, and checks what the charts, queries and edits produce.
 * Most tests start from FourPoints, click Visible to open the frame, then dispatch right presses
 * on the header or row header to get a popup menu and click its items by their text. Chart and
 * dialog windows are found by scanning Window.getWindows() after the click. Charts are checked
 * either by reading their data arrays or by painting them offscreen into a 500 x 300 image and
 * probing pixels or captured label positions.
 */
package com.ZalviVik.Table;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ZalviVik.App.STChartWindow;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Chart.STGraphAxisPanel;
import com.ZalviVik.Chart.STItemChart;
import com.ZalviVik.Chart.STItemGraphXY;
import com.ZalviVik.Chart.STSubgraph;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Settings.STSettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * A layer's attribute table: opening it, a column's histogram and XY chart, row queries and
 * column values.
 */
public class STTableTest {

    /** A point layer of four points with a "Value" column 1, 2, 2, 10 and a "Name" column. */
    static STLayerPoint FourPoints() throws Exception {
        STLayerPoint TheLayer = new STLayerPoint();
        TheLayer.SetNumFeatures(4);
        double[] Values = { 1, 2, 2, 10 };
        String[] Names = { "oak", "pine", "oak", "fir" };
        // Each point sits at (i, i), so the four features are distinct and in row order.
        for (int i = 0; i < 4; i++) TheLayer.SetPoint(i, i, i);
        STTable TheTable = TheLayer.GetTable();
        // The returned index, not a fixed position, addresses the cells below; the tests look the
        // columns up again by name.
        int Value = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        int Name = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.STRING, "Name");
        for (int i = 0; i < 4; i++) {
            TheTable.SetCell(i, Value, Values[i]);
            TheTable.SetCell(i, Name, Names[i]);
        }
        return TheLayer;
    }

    /**
     * Only direct children are searched: a JMenu keeps its items in its own popup, reached through
     * getMenuComponents, while a JPopupMenu holds them as components. The first exact text match
     * wins; with none the test fails, and the null return only satisfies the compiler.
     */
    static JMenuItem FindItem(Container TheMenu, String Text) {
        Component[] Items = (TheMenu instanceof JMenu) ? ((JMenu) TheMenu).getMenuComponents() : TheMenu.getComponents();
        for (Component TheItem : Items)
            if (TheItem instanceof JMenuItem && Text.equals(((JMenuItem) TheItem).getText())) return (JMenuItem) TheItem;
        fail("no menu item " + Text);
        return null;
    }

    /**
     * Depth-first search for the first JPopupMenu that is showing; returns null when no descendant
     * of Root is one.
     */
    static JPopupMenu FindShowingPopup(Component Root) {
        if (Root instanceof JPopupMenu && Root.isShowing()) return (JPopupMenu) Root;
        if (Root instanceof Container)
            for (Component Child : ((Container) Root).getComponents()) {
                JPopupMenu Found = FindShowingPopup(Child);
                if (Found != null) return Found;
            }
        return null;
    }

    @Test
    public void AttributeTableOpensAndChartsAHistogramOfAColumn() throws Exception {
        STLayerPoint TheLayer = FourPoints();
        STTable TheTable = TheLayer.GetTable();
        // Layer > Attributes > Visible
        JMenu Attributes = (JMenu) FindItem(TheLayer.GetPopupMenu(), "Attributes");
        // The frame exists and is visible only after this click, which is why GetTablePanel is
        // read afterwards.
        FindItem(Attributes, "Visible").doClick();
        STTableFrame TheFrame = TheTable.GetTablePanel();
        assertNotNull(TheFrame);
        assertTrue(TheFrame.isVisible());
        try {
            JTable TheJTable = FindTable(TheFrame);
            // One JTable row per point feature.
            assertEquals(4, TheJTable.getRowCount());

            JPopupMenu ThePopup = ColumnMenu(TheFrame, TheTable.GetColumnIndexByName("Value"));
            FindItem(ThePopup, "Histogram...").doClick();

            // The histogram opens in its own window, found among the visible windows rather than
            // returned by the click.
            STChartWindow TheChartWindow = ShowingChartWindow();
            assertEquals("Value Histogram", TheChartWindow.getTitle());
            STItemGraphXY TheGraph = TheChartWindow.GetChart().GetGraph();
            double[] Counts = TheGraph.GetSubgraph(0).GetData();
            // 100 bins over 1..10: 1 in bin 0, the two 2s in bin 11, 10 in the last bin
            assertEquals(100, Counts.length);
            assertEquals(1, Counts[0], 0);
            // Bin width is (10 - 1) / 100 = 0.09, so 2 falls at (2 - 1) / 0.09 = 11.1, bin 11; 10
            // sits on the top edge and is counted in bin 99, not a bin 100.
            assertEquals(2, Counts[11], 0);
            assertEquals(1, Counts[99], 0);
            // The counts add up to all four rows, so the top value is not dropped at the upper
            // edge.
            assertEquals(4, java.util.Arrays.stream(Counts).sum(), 0);
            TheChartWindow.dispose();
        } finally {
            TheFrame.dispose();
        }
    }

    /** Right press on the header of the column (view column = table column + 1) and its popup menu. */
    static JPopupMenu ColumnMenu(STTableFrame TheFrame, int Column) throws Exception {
        JTable TheJTable = FindTable(TheFrame);
        JTableHeader TheHeader = TheJTable.getTableHeader();
        // Column + 1 skips the row header at view column 0; passing -1 therefore presses the row
        // header's own header cell.
        Rectangle Cell = TheHeader.getHeaderRect(Column + 1);
        MouseEvent Press = new MouseEvent(TheHeader, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
            Cell.x + Cell.width / 2, Cell.y + Cell.height / 2, 1, true, MouseEvent.BUTTON3);
        // invokeAndWait lets the press run on the event thread, so any popup is already shown when
        // the search below starts.
        SwingUtilities.invokeAndWait(() -> TheHeader.dispatchEvent(Press));
        JPopupMenu ThePopup = FindShowingPopup(SwingUtilities.getWindowAncestor(TheHeader));
        // A popup can be shown in its own window outside the header's window, so every window is
        // searched when the first look finds nothing.
        if (ThePopup == null)
            for (Window W : Window.getWindows()) if (ThePopup == null) ThePopup = FindShowingPopup(W);
        assertNotNull(ThePopup);
        return ThePopup;
    }

    /**
     * Returns the last visible STChartWindow in window order and fails the test when there is
     * none.
     */
    static STChartWindow ShowingChartWindow() {
        STChartWindow TheChartWindow = null;
        for (Window W : Window.getWindows())
            if (W instanceof STChartWindow && W.isVisible()) TheChartWindow = (STChartWindow) W;
        assertNotNull(TheChartWindow);
        return TheChartWindow;
    }

    @Test
    public void ChartOfAColumnDrawsAnXYGraphOfItsValues() throws Exception {
        STLayerPoint TheLayer = FourPoints();
        STTable TheTable = TheLayer.GetTable();
        FindItem((JMenu) FindItem(TheLayer.GetPopupMenu(), "Attributes"), "Visible").doClick();
        STTableFrame TheFrame = TheTable.GetTablePanel();
        try {
            FindItem(ColumnMenu(TheFrame, TheTable.GetColumnIndexByName("Value")), "Chart...").doClick();
            STChartWindow TheChartWindow = ShowingChartWindow();
            // The XY chart plots the column values in row order, 1, 2, 2, 10.
            assertArrayEquals(new double[] { 1, 2, 2, 10 }, TheChartWindow.GetChart().GetGraph().GetSubgraph(0).GetData(), 0);
            // Disposing closes the window only; its chart is painted below into an offscreen
            // image.
            TheChartWindow.dispose();
            // drawn 5 x 3 inches at 100 pixels an inch: a line through the values, 1 at the
            // bottom of the plot and 10 at its top
            STItemChart TheChart = TheChartWindow.GetChart();
            // A 5 by 3 extent on a 500 by 300 pixel view gives 100 pixels an inch.
            TheChart.SetExtent(new STBounds(0, 0, 5, -3));
            BufferedImage TheImage = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
            STView TheView = new STView();
            TheView.SetDimensionInPixels(500, 300);
            TheView.SetExtent(TheChart.GetExtent());
            TheView.SetImage(TheImage);
            TheView.SetTarget(STView.TARGET.RASTER);
            TheChart.Paint(TheView);
            // The plot area of the subgraph in pixels, used to turn data positions into pixel
            // positions.
            STBounds Plot = TheView.GetPixelFromRef(TheChart.GetGraph().GetSubgraphExtent(TheView));
            // Height is taken as an absolute value so the sign of the pixel bounds' height does
            // not matter; Bottom is the pixel row where the value 1 is drawn.
            double Left = Plot.GetXMin(), Width = Plot.GetWidth(), Bottom = Plot.GetYMax() + Math.abs(Plot.GetHeight()), Height = Math.abs(Plot.GetHeight());
            // halfway along, between the two 2s: one ninth up; near the ends: bottom and top
            assertTrue(DarkNear(TheImage, Left + Width / 2, Bottom - Height / 9));
            // The first point, value 1, lies at the plot's bottom left corner; 3 pixels in keeps
            // the probe inside the plot.
            assertTrue(DarkNear(TheImage, Left + 3, Bottom - 3));
            // The last point, value 10, lies at the top right corner.
            assertTrue(DarkNear(TheImage, Left + Width - 3, Bottom - Height + 3));
            // Ten pixels above the bottom at mid-width is below the line, which there is one ninth
            // of the height up, so no black pixel may be found.
            assertFalse(DarkNear(TheImage, Left + Width / 2, Bottom - 10));
        } finally {
            TheFrame.dispose();
        }
    }

    /**
     * Chart... of the Value column, with Log checked on the Y-Axis tab of the graph's settings if
     * asked, drawn 5 x 3 inches at 100 pixels an inch: each Y label reads, to its last digit, the
     * value that the graph draws at the label's height.
     */
    static void AssertYLabelsReadTheValuesAtTheirHeights(boolean Log) throws Exception {
        STLayerPoint TheLayer = FourPoints();
        STTable TheTable = TheLayer.GetTable();
        FindItem((JMenu) FindItem(TheLayer.GetPopupMenu(), "Attributes"), "Visible").doClick();
        STTableFrame TheFrame = TheTable.GetTablePanel();
        try {
            FindItem(ColumnMenu(TheFrame, TheTable.GetColumnIndexByName("Value")), "Chart...").doClick();
            STChartWindow TheChartWindow = ShowingChartWindow();
            // Only the window is closed; the chart and graph are kept and repainted below.
            TheChartWindow.dispose();
            STItemChart TheChart = TheChartWindow.GetChart();
            STItemGraphXY TheGraph = TheChart.GetGraph();
            if (Log)
                SwingUtilities.invokeAndWait(() -> {
                    try {
                        // The dialog is built and driven on the event thread because it is a Swing
                        // component.
                        STSettingsDialog TheDialog = TheGraph.NewSettingsDialog(null, false, false);
                        TheDialog.setVisible(true);
                        // The second axis panel is taken as the Y axis; its Log box is checked and
                        // OK applies it to the graph.
                        Container YAxis = com.ZalviVik.VectorTransform.TestLayers.Find(TheDialog, STGraphAxisPanel.class).get(1);
                        com.ZalviVik.VectorTransform.TestLayers.Find(YAxis, JCheckBox.class).stream().filter(B -> "Log".equals(B.getText())).findFirst().get().setSelected(true);
                        TheDialog.OKPressed();
                        TheDialog.dispose();
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                });
            // Confirms the settings dialog changed the graph's flag before the labels are drawn.
            assertEquals(Log, TheGraph.GetYLogFlag());
            TheChart.SetExtent(new STBounds(0, 0, 5, -3));
            // the labels drawn from their left edge (the Y labels) and the heights of their middles
            List<String> Labels = new ArrayList<>();
            List<Double> Heights = new ArrayList<>();
            // A view that records each left-anchored label and the reference height of its middle
            // while painting goes on as usual.
            STView TheView = new STView() {
                boolean Centered = false;   // the X labels, drawn centred through PaintTextWithRef
                @Override
                public void PaintTextWithRefCenter(String Text, double CenterRefX, double CenterRefY) throws Exception {
                    // While a centred label is drawn the flag is set, so the PaintTextWithRef call
                    // it makes is not recorded.
                    Centered = true;
                    super.PaintTextWithRefCenter(Text, CenterRefX, CenterRefY);
                    Centered = false;
                }
                @Override
                public void PaintTextWithRef(String Text, double Left, double BaseLine) throws Exception {
                    if (!Centered) {
                        Labels.add(Text);
                        // The middle of the text is the baseline minus half the text's reference
                        // height.
                        Heights.add(BaseLine - GetRefBounds(Text).GetHeight() / 2.0);
                    }
                    super.PaintTextWithRef(Text, Left, BaseLine);
                }
            };
            TheView.SetDimensionInPixels(500, 300);
            TheView.SetExtent(TheChart.GetExtent());
            TheView.SetImage(new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB));
            TheView.SetTarget(STView.TARGET.RASTER);
            TheChart.Paint(TheView);
            // More than two labels are needed for the check below to cover the axis.
            assertTrue(Labels.toString(), Labels.size() > 2);
            for (int i = 0; i < Labels.size(); i++) {
                String Text = Labels.get(i);
                // Counts decimals in the label: "2.5" has 1, "10" has 0.
                int Digits = Text.contains(".") ? Text.length() - Text.indexOf('.') - 1 : 0;
                // The allowed error is half a unit in the last digit: "2.5" may differ by 0.05
                // from the value drawn at its height, "10" by 0.5, plus 1e-9 for rounding.
                assertEquals(Labels.toString(), Double.parseDouble(Text), TheGraph.GetDataYFromRefY(TheView, Heights.get(i)), 0.5 * Math.pow(10, -Digits) + 1e-9);
            }
        } finally {
            TheFrame.dispose();
        }
    }

    @Test
    public void ChartOfAColumnLabelsItsYAxis() throws Exception {
        // Linear Y axis: each label must read the value at its own height.
        AssertYLabelsReadTheValuesAtTheirHeights(false);
    }

    // the line is drawn on the logarithm of the values
    @Test
    public void LogYAxisLabelsEachTickWithTheValueAtItsHeight() throws Exception {
        // Same check with Log set, so the labels must follow the logarithmic spacing.
        AssertYLabelsReadTheValuesAtTheirHeights(true);
    }

    /** A black pixel within 3 pixels of (X, Y). */
    static boolean DarkNear(BufferedImage TheImage, double X, double Y) {
        // Scans a 7 by 7 pixel square for pure black in the RGB bits. A new TYPE_INT_RGB image
        // starts all black, so this only separates line from background once Paint has filled the
        // area; the point must lie at least 3 pixels inside the image or getRGB throws.
        for (int y = (int) Y - 3; y <= (int) Y + 3; y++)
            for (int x = (int) X - 3; x <= (int) X + 3; x++)
                if ((TheImage.getRGB(x, y) & 0xffffff) == 0) return true;
        return false;
    }

    /**
     * Depth-first search for the first JTable under Root; null when there is none.
     */
    static JTable FindTable(Component Root) {
        if (Root instanceof JTable) return (JTable) Root;
        if (Root instanceof Container)
            for (Component Child : ((Container) Root).getComponents()) {
                JTable Found = FindTable(Child);
                if (Found != null) return Found;
            }
        return null;
    }

    @Test
    public void QuerySelectsRowsByRangeOrByValue() throws Exception {
        STTable TheTable = FourPoints().GetTable();
        int Value = TheTable.GetColumnIndexByName("Value");
        int Name = TheTable.GetColumnIndexByName("Name");
        STQuery TheQuery = new STQuery();

        TheQuery.SetRange(Value, "2", "10");   // both ends included
        assertArrayEquals(new boolean[] { false, true, true, true }, TheQuery.GetRowsSelected(TheTable));
        // A later SetEquals replaces the range: only the two rows equal to 2 are selected.
        TheQuery.SetEquals(Value, "2");
        assertArrayEquals(new boolean[] { false, true, true, false }, TheQuery.GetRowsSelected(TheTable));
        // Equality also works on a string column, selecting both "oak" rows.
        TheQuery.SetEquals(Name, "oak");
        assertArrayEquals(new boolean[] { true, false, true, false }, TheQuery.GetRowsSelected(TheTable));
        try {
            // A query with no column set throws instead of returning a selection.
            new STQuery().GetRowsSelected(TheTable);
            fail("a query without a column must fail");
        } catch (Exception e) {
            assertEquals("Sorry, the column to query is missed", e.getMessage());
        }
    }

    @Test
    public void QuerySelectsAnIntegerPastTheIntRange() throws Exception {
        // An Id column holding 5000000000 in row 2, matched by a single value as a painter asks
        STTable TheTable = FourPoints().GetTable();
        int Id = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.INTEGER, "Id");
        // 5000000000 is above the int maximum 2147483647, so the column must keep long values.
        TheTable.GetColumn(Id).SetLongArray(new long[] { 1, 2, 5000000000L, 4 });
        STQuery TheQuery = new STQuery();
        // The value is given as text and matched against the long.
        TheQuery.SetEquals(Id, "5000000000");
        assertArrayEquals(new boolean[] { false, false, true, false }, TheQuery.GetRowsSelected(TheTable));
    }

    @Test
    public void ColumnComputesItsRangeUniqueValuesAndSortOrder() throws Exception {
        STTable TheTable = FourPoints().GetTable();
        STColumn Values = TheTable.GetColumn(TheTable.GetColumnIndexByName("Value"));
        // The pair is {min, max} over 1, 2, 2, 10.
        assertArrayEquals(new double[] { 1, 10 }, Values.GetMinMax(), 0);
        // Ascending order keeps the tied 2s in row order: rows 1 then 2.
        assertArrayEquals(new int[] { 0, 1, 2, 3 }, Values.GetSortedRowIndexes(true));
        // Descending order starts with row 3, the value 10.
        assertEquals(3, Values.GetSortedRowIndexes(false)[0]);
        // The unique values come in no stated order, so they are sorted before comparing.
        String[] Unique = STColumn.GetUniqueValues(TheTable.GetColumn(TheTable.GetColumnIndexByName("Name")));
        java.util.Arrays.sort(Unique);
        assertArrayEquals(new String[] { "fir", "oak", "pine" }, Unique);
    }

    @Test
    public void CellOfARealColumnReadsAsItsWholeNumber() throws Exception {
        // A script's GetLongCell on the Value column 1, 2, 2, 10
        STTable TheTable = FourPoints().GetTable();
        int Value = TheTable.GetColumnIndexByName("Value");
        // The double 2.0 in row 1 reads back as the long 2.
        assertEquals(2, TheTable.GetLongCell(1, Value));
        assertEquals(10, TheTable.GetLongCell(3, Value));
    }

    @Test
    public void DeleteSelectionRemovesTheRowsToggledHighFirst() throws Exception {
        // A table under the Tables node with a Value column 1 to 5; rows 3 and then 1 selected
        STTable TheTable = new STTable();
        // The table is placed under a new Tables node before columns and rows are added.
        new STTables().InsertContentAtStart(TheTable, true);
        int Value = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        TheTable.SetNumRows(5);
        for (int i = 0; i < 5; i++) TheTable.SetCell(i, Value, i + 1.0);
        // Row 3 is selected first, then row 1 is added to the selection.
        TheTable.SetSelectedRow(3, false, false);
        TheTable.SetSelectedRow(1, true, false);
        // Rows 1 and 3, values 2 and 4, go, leaving 1, 3, 5 in their original order.
        assertTrue(TheTable.DeleteSelection());
        assertEquals(3, TheTable.GetNumRows());
        for (int i = 0; i < 3; i++) assertEquals(new double[] { 1, 3, 5 }[i], TheTable.GetDoubleCell(i, Value), 0);
    }

    @Test
    public void CalculatorAddsATypedValueToAColumnOnEveryRow() throws Exception {
        // Calculate... on a new Sum column: Sum = 100 + Value, with Value 1, 2, 2, 10
        STTable TheTable = FourPoints().GetTable();
        int Sum = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Sum");
        STTableCalculator TheProcess = new STTableCalculator();
        TheProcess.SetInput(0, TheTable);
        TheProcess.SetDestinColumnIndex(Sum);
        // With no first column, the typed Value1 "100" is the first operand.
        TheProcess.SetColumn1Index(-1);
        TheProcess.SetValue1("100");
        TheProcess.SetOperator(1);
        TheProcess.SetColumn2Index(TheTable.GetColumnIndexByName("Value"));
        TheProcess.Run(false);
        // Each expected sum is 100 plus that row's Value: 101, 102, 102, 110.
        for (int i = 0; i < 4; i++) assertEquals(new double[] { 101, 102, 102, 110 }[i], TheTable.GetDoubleCell(i, Sum), 0);
    }

    /** Right press on the row header cell of the row (view column 0) and its popup menu. */
    static JPopupMenu RowMenu(STTableFrame TheFrame, int Row) throws Exception {
        JTable TheJTable = FindTable(TheFrame);
        // View column 0 is the row header, so the press lands on the given row's header cell.
        Rectangle Cell = TheJTable.getCellRect(Row, 0, true);
        MouseEvent Press = new MouseEvent(TheJTable, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
            Cell.x + Cell.width / 2, Cell.y + Cell.height / 2, 1, true, MouseEvent.BUTTON3);
        SwingUtilities.invokeAndWait(() -> TheJTable.dispatchEvent(Press));
        JPopupMenu ThePopup = null;
        // The whole list of windows is searched, keeping the first showing popup found.
        for (Window W : Window.getWindows()) if (ThePopup == null) ThePopup = FindShowingPopup(W);
        assertNotNull(ThePopup);
        return ThePopup;
    }

    @Test
    public void TableOfTheTablesNodeSortsAndGainsAndLosesRows() throws Exception {
        // A table under the Tables node, not a layer's, with a Value column 3, 1, 2
        STTables TheTables = new STTables();
        STTable TheTable = new STTable();
        TheTables.InsertContentAtStart(TheTable, true);
        int Value = TheTable.InsertColumn(-1, STColumn.COLUMN_TYPE.DOUBLE, "Value");
        TheTable.SetNumRows(3);
        for (int i = 0; i < 3; i++) TheTable.SetCell(i, Value, new double[] { 3, 1, 2 }[i]);
        // A standalone table has Visible directly on its popup menu, with no Attributes submenu as
        // on a layer.
        FindItem(TheTable.GetPopupMenu(), "Visible").doClick();
        STTableFrame TheFrame = TheTable.GetTablePanel();
        java.io.StringWriter Report = new java.io.StringWriter();
        // Captures report output so the test can check that no message was written.
        com.ZalviVik.Base.STReport.SetWriter(Report);
        try {
            JTable TheJTable = FindTable(TheFrame);
            FindItem(ColumnMenu(TheFrame, Value), "Sort Ascending").doClick();
            assertEquals("", Report.toString());
            // View column Value + 1 now shows 1, 2, 3 in order after the ascending sort of 3, 1,
            // 2.
            for (int Row = 0; Row < 3; Row++) assertEquals(Row + 1.0, Double.parseDouble(TheJTable.getValueAt(Row, Value + 1).toString()), 0);
            // the header's Add Row, then the row header's Insert Row and Delete Row
            FindItem(ColumnMenu(TheFrame, -1), "Add Row").doClick();
            assertEquals(4, TheTable.GetNumRows());
            // Rows go 3 to 4 with Add Row, 5 with Insert Row, then back to 3 after the two
            // deletes.
            FindItem(RowMenu(TheFrame, 0), "Insert Row").doClick();
            assertEquals(5, TheTable.GetNumRows());
            FindItem(RowMenu(TheFrame, 0), "Delete Row").doClick();
            FindItem(RowMenu(TheFrame, 0), "Delete Row").doClick();
            assertEquals(3, TheTable.GetNumRows());
            // the column header's Extract... opens its dialog, with no layer to extract into
            javax.swing.Timer Cancel = new javax.swing.Timer(300, null);
            Cancel.addActionListener(e -> {
                for (Window W : Window.getWindows())
                    if (W.isShowing() && W instanceof com.ZalviVik.Settings.STSettingsDialog) {
                        Cancel.stop();
                        com.ZalviVik.VectorTransform.TestLayers.Find(W, javax.swing.JButton.class).stream().filter(B -> "Cancel".equals(B.getText())).findFirst().get().doClick();
                    }
            });
            Cancel.start();
            FindItem(ColumnMenu(TheFrame, Value), "Extract...").doClick();
            // A stopped timer shows the Extract dialog did appear and was cancelled.
            assertFalse(Cancel.isRunning());
            assertEquals("", Report.toString());
        } finally {
            // Done in finally so later tests do not write into this StringWriter.
            com.ZalviVik.Base.STReport.SetWriter(null);
            TheFrame.dispose();
        }
    }
}
