/*
 * A settings tab where the user picks which rows and columns of a table file to load, and a data
 * type for each column, editing an STFileTable. SetSettingsToUI reads the file's headers and
 * builds one checkbox and one type combo per heading inside ColumnPanel. The first pair is the
 * form-built Include_1 and Type_1, and the rest are created and placed below it by absolute
 * bounds. GetSettingsFromUI reads those controls and the two row fields back, storing null or -1
 * where nothing is restricted. TheIncludes and TheTypes are the state the two methods share, and
 * the reload button calls SetSettingsToUI again to rebuild the rows.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class STFileTablePanel extends STSettingsPanel{
	
	/**
	 * Pixel gap between column rows: row i sits at the first row's y plus i times this value.
	 */
	private final int VERTICAL_SPACING = 22;
	private JCheckBox[] TheIncludes = new JCheckBox[0];
	private JComboBox[] TheTypes = new JComboBox[0];
	/**
	 * This order has to follow COLUMN_TYPE's declaration order, because combo indices and enum
	 * ordinals are converted straight into each other in both directions.
	 */
	private final String[] DataTypeStrings         = {"Guess","String","Floating Point (double)","Integer","Date"};
	private final String[] OperatorStrings         = {"None","Equal to","Not equal to","Less than","Greater than","Less than or equal to","Greater than or equal to"};
	
	/**
	 * The two row fields can be edited only while the subset checkbox is ticked; this runs when
	 * the panel is filled and on each toggle of the box.
	 */
	private void UpdateLoadSubset(){
		
		NumRowsToLoad.setEnabled(false);
		StartRowToLoad.setEnabled(false);
		if (LoadSubset.isSelected()){
			NumRowsToLoad.setEnabled(true);
			StartRowToLoad.setEnabled(true);
		}

	}
	
	@Override
	public void SetSettingsToUI() throws Exception {
        STFileTable TheItem = (STFileTable)GetObject();
		
		MakeSticky(ScrollPane,STBaseDialog.STICKY.SIZE,STBaseDialog.STICKY.SIZE,5,11);
		
		
		String[] Headings = null;
			
		if (TheItem.GetMode() == STIO.MODE.LOAD){
			// Headers are read only in LOAD mode; otherwise Headings stays null and the panel is
			// left unfilled.
			Headings = TheItem.LoadHeadersFromFile(true);			
		}
		
		if (Headings != null){
			
			int StartRow = TheItem.GetStartRow();
			int NumRows = TheItem.GetNumRows();

			// If either value is set, a subset was saved, so the box is ticked; both fields are
			// filled afterwards, even with a value of -1.
			if ((StartRow != -1) || (NumRows != -1)){
				LoadSubset.setSelected(true);
			}
			UpdateLoadSubset();
			NumRowsToLoad.setText(Integer.toString(NumRows));
			StartRowToLoad.setText(Integer.toString(StartRow));
			
			
			boolean[] ColumnsToInclude = TheItem.GetColumnsToInclude();
			STColumn.COLUMN_TYPE[] ColumnDataTypes = TheItem.GetColumnDataTypes();

			// Stored choices that are missing, or sized for a different heading count, are
			// dropped, and every column starts included with type UNKNOWN. For example, saved
			// flags for 4 columns and a file with 5 headings give 5 true flags.
			if ((ColumnsToInclude == null) || (ColumnsToInclude.length != Headings.length)){
				ColumnsToInclude = new boolean[Headings.length];
				ColumnDataTypes = new STColumn.COLUMN_TYPE[Headings.length];
				for (int i=0;i<Headings.length;i++){
					ColumnsToInclude[i] = true;
					ColumnDataTypes[i] = STColumn.COLUMN_TYPE.UNKNOWN;
				}
			}
			
			int NumColumns = Headings.length;
			if (NumColumns > 0){
				
				// Have one inside UI builder but add rest dynamically; the rows added by an
				// earlier fill are taken out first
				ColumnPanel.removeAll();
				ColumnPanel.add(Include_1);
				ColumnPanel.add(Type_1);
				
				// The arrays are reused when the count matches, but every slot from index 1 on
				// receives a new control below, so only the length carries over.
				if ((TheIncludes == null) || (TheIncludes.length != Headings.length)){
					TheIncludes = new JCheckBox[Headings.length];
					TheTypes = new JComboBox[Headings.length];
				}
				
				TheIncludes[0] = Include_1;
				TheTypes[0] = Type_1;
				Include_1.setSelected(ColumnsToInclude[0]);
                TheIncludes[0].setText(Headings[0]);
				
				for (int i=1;i < NumColumns;i++){
					// Bounds are copied from Include_1 each time, so each new checkbox keeps its
					// x, width and height and only y moves. For example, with Include_1 at y 10,
					// column i = 2 lands at 10 + 2 × 22 = 54.
					Rectangle TheBounds = Include_1.getBounds();
					int Y = TheBounds.y;
					TheIncludes[i] = new JCheckBox();
					TheIncludes[i].setBorder(BorderFactory.createEtchedBorder());
                    TheIncludes[i].setText(Headings[i]);
					ColumnPanel.add(TheIncludes[i]);
					TheBounds.y = Y + i * VERTICAL_SPACING;
					TheIncludes[i].setBounds(TheBounds);
					TheIncludes[i].setSelected(ColumnsToInclude[i]);
				}
				
				if (ColumnDataTypes != null){
					// The saved type's ordinal is used directly as the combo index.
					Type_1.setSelectedIndex(ColumnDataTypes[0].ordinal());
				}
				for (int i=1;i < NumColumns;i++){
					Rectangle TheBounds = Type_1.getBounds();
					int Y = TheBounds.y;
					TheTypes[i] = new JComboBox();
					TheTypes[i].setBorder(BorderFactory.createEtchedBorder());
					// Combos created here are filled from DataTypeStrings, so their indices line
					// up with Type_1's list.
					for (int j=0;j < DataTypeStrings.length;j++){
						TheTypes[i].addItem(DataTypeStrings[j]);
					}
					if (ColumnDataTypes != null){					
						TheTypes[i].setSelectedIndex(ColumnDataTypes[i].ordinal());
					}
					ColumnPanel.add(TheTypes[i]);
					TheBounds.y = Y + i * VERTICAL_SPACING;
					TheTypes[i].setBounds(TheBounds);
				}
				
				// A 10 px margin sits above and below the rows; for example, 3 columns give 10 +
				// 66 + 10 = 86 px. The preferred size lets the scroll pane scroll once the rows
				// outgrow its view.
				int Height = 10 + NumColumns * VERTICAL_SPACING + 10;
				ColumnPanel.setBounds(0,0,330,Height);
				ColumnPanel.setPreferredSize(new Dimension(330,Height));
			}
			
 		}
		
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
        STFileTable TheItem = (STFileTable)GetObject();

		// TheIncludes is filled only by SetSettingsToUI, so that method has to run before this
		// one. Until it shows a heading, TheIncludes is empty and every column is kept.
		boolean[] ColumnsToInclude = new boolean[TheIncludes.length];
		STColumn.COLUMN_TYPE[] ColumnDataTypes = new STColumn.COLUMN_TYPE[TheIncludes.length];
		
		boolean HaveDontInclude = false;
		boolean HaveNonGuessColumn = false;
		
		// Each flag starts false in the new array and is set only for a ticked box; each combo
		// index maps back to a COLUMN_TYPE by ordinal.
		for (int i=0;i<TheIncludes.length;i++){
			if (TheIncludes[i].isSelected()){
				ColumnsToInclude[i] = true;
			}
				
			ColumnDataTypes[i] = STColumn.COLUMN_TYPE.values()[TheTypes[i].getSelectedIndex()];
			if (ColumnsToInclude[i] == false){
				HaveDontInclude = true;
			}
			if (ColumnDataTypes[i] != STColumn.COLUMN_TYPE.UNKNOWN){
				HaveNonGuessColumn = true;
			}
		}
		// Null is stored when no column is excluded or no type is chosen, so STFileTable leaves
		// those keys out of its properties.
		if (HaveDontInclude == false){
			ColumnsToInclude = null;
		}			
		if (HaveNonGuessColumn == false){
			ColumnDataTypes = null;
		}			
			
		TheItem.SetColumnsToInclude(ColumnsToInclude);
		TheItem.SetColumnDataTypes(ColumnDataTypes);

		// Both row values are reset to -1 first, so unticking the box clears any earlier subset;
		// they are parsed from the fields only while the box is ticked.
		TheItem.SetNumRows(-1);
		TheItem.SetStartRow(-1);
		if (LoadSubset.isSelected()){
			TheItem.SetNumRows(STStringUtil.ParseInt(NumRowsToLoad.getText(),false));
			TheItem.SetStartRow(STStringUtil.ParseInt(StartRowToLoad.getText(),false));			
		}
		
	}
	/**
	 * Creates new form STFileTablePanel
	 */
	public STFileTablePanel() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated
	// Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		NumRowsToLoad = new JTextField();
		StartRowToLoad = new JTextField();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		LoadSubset = new JCheckBox();
		jButton1 = new JButton();
		ScrollPane = new JScrollPane();
		ColumnPanel = new JPanel();
		Include_1 = new JCheckBox();
		Type_1 = new JComboBox<>();

		ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle");
		jLabel1.setText(bundle.getString("STFileTablePanel.jLabel1.text")); // NOI18N
		add(jLabel1);
		jLabel1.setBounds(10, 10, 300, 20);

		jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel2.setText(bundle.getString("STFileTablePanel.jLabel2.text")); // NOI18N
		add(jLabel2);
		jLabel2.setBounds(280, 40, 120, 20);

		jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
		jLabel3.setText(bundle.getString("STFileTablePanel.jLabel3.text")); // NOI18N
		add(jLabel3);
		jLabel3.setBounds(280, 70, 120, 20);
		add(NumRowsToLoad);
		NumRowsToLoad.setBounds(400, 70, 110, 20);
		add(StartRowToLoad);
		StartRowToLoad.setBounds(400, 40, 110, 20);

		jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel5.setText(bundle.getString("STFileTablePanel.jLabel5.text")); // NOI18N
		add(jLabel5);
		jLabel5.setBounds(60, 110, 60, 20);

		jLabel6.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel6.setText(bundle.getString("STFileTablePanel.jLabel6.text")); // NOI18N
		add(jLabel6);
		jLabel6.setBounds(170, 110, 100, 20);

		LoadSubset.setText(bundle.getString("STFileTablePanel.LoadSubset.text")); // NOI18N
		LoadSubset.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				LoadSubsetActionPerformed(evt);
			}
		});
		add(LoadSubset);
		LoadSubset.setBounds(360, 10, 150, 23);

		jButton1.setText(bundle.getString("STFileTablePanel.jButton1.text")); // NOI18N
		jButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButton1ActionPerformed(evt);
			}
		});
		add(jButton1);
		jButton1.setBounds(20, 70, 90, 30);

		ColumnPanel.setBorder(BorderFactory.createEtchedBorder());
		// With a null layout, the column rows rely wholly on the bounds that SetSettingsToUI sets.
		ColumnPanel.setLayout(null);

		ColumnPanel.add(Include_1);
		Include_1.setBounds(10, 10, 130, 21);

		// This list repeats DataTypeStrings, so the first row offers the same choices in the same
		// order as the rows added later.
		Type_1.setModel(new DefaultComboBoxModel(new String[] { "Guess", "String", "Floating Point (double)", "Integer", "Date" }));
		ColumnPanel.add(Type_1);
		Type_1.setBounds(150, 10, 150, 22);

		ScrollPane.setViewportView(ColumnPanel);

		add(ScrollPane);
		ScrollPane.setBounds(10, 130, 550, 50);
	}// </editor-fold>//GEN-END:initComponents

	private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_STFileChooserItemPanezzv
		try {
			// Refills the panel from the file's headers and rebuilds every column row; any error
			// is reported through STReport instead of leaving the listener.
			SetSettingsToUI();
		} catch (Exception e) {
			STReport.Error(e);
		}
	}//GEN-LAST:event_STFileChooserItemPanezzv

	private void LoadSubsetActionPerformed(ActionEvent evt) {// GEN-FIRST:event_LoadSubsetActionPerformed
		UpdateLoadSubset();
	}// GEN-LAST:event_LoadSubsetActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JPanel ColumnPanel;
	private JCheckBox Include_1;
	private JCheckBox LoadSubset;
	private JTextField NumRowsToLoad;
	private JScrollPane ScrollPane;
	private JTextField StartRowToLoad;
	private JComboBox Type_1;
	private JButton jButton1;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel5;
	private JLabel jLabel6;
	// End of variables declaration//GEN-END:variables
}
