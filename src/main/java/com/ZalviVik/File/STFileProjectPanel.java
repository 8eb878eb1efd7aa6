/*
 * Shows a settings tab listing the project content that has, or needs, a data source, and labels
 * each item whose source is missing or fails CheckConnection. SetSettingsToUI asks the
 * STFileProject returned by GetObject for a source count, then has it fill an array of that size.
 * It places one label per problem row at fixed pixel positions inside a null-layout panel held by
 * a scroll pane. initComponents builds the fixed layout, with texts from a resource bundle.
 * MyActionListener writes a chosen STX path into a text field.
 */
package com.ZalviVik.File;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STProcessPanel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

// * com/ZalviVik/File/STFileProjectPanel *******************************************************
// * STFileProjectPanel is the STSettingsPanel class that provides a UI for checking the data 	          *
// * sources of a STProject object.                                                           *
// *                                                            				   *
// ****************************************************************************************************

public class STFileProjectPanel extends STProcessPanel {

	// ==========================================================================================
	// Instance Variable
	
	JLabel [] TheLabels = null;
	/**
	 * Parallel arrays with one slot per content item, sized in SetSettingsToUI; label slots stay
	 * null for items whose source is fine.
	 */
	JTextField [] ThePaths = null;
	JButton [] TheBrowseButtons = null;
	JButton [] TheInfoButtons = null;

	// private class

	private class MyActionListener implements ActionListener {

		// Instance Variable
		
		JTextField TheField = null;

		// Constructor
		
		public MyActionListener(JTextField New) {
			// The text field that receives the path picked in the file chooser.
			TheField = New;
		}

		// ActionListener methods
		
		@Override
		public void actionPerformed(ActionEvent evt) {
			try {
				// Opens the STX chooser in load mode. Errors are reported instead of thrown
				// because actionPerformed cannot throw checked exceptions.
				String TheFilePath = STFileChooser.GetSTXFilePath(null, STIO.MODE.LOAD, null);
				TheField.setText(TheFilePath);
			} catch (Exception e) {
				STReport.Error(e);
			}
		}
		
	}

	// ==========================================================================================
	// STProcessPanel methods

	/**
	 * SetSettingsToUI
	 * Set the contents of the user interface from the object settings
	 */

	@Override
	public void SetSettingsToUI() throws Exception {
		// The panel's object must be an STFileProject, or this cast throws ClassCastException.
		STFileProject TheFileProject = (STFileProject)GetObject();

		int NumSources = TheFileProject.GetNumSources();
		STContent [] ContentWithSources = new STContent[NumSources];
		// The same tree is walked twice, first to count and then to fill, so the array exactly
		// fits the filled entries.
		int NumContentWithSources = TheFileProject.GetContentWithSources(ContentWithSources);
		
		TheLabels = new JLabel[NumContentWithSources];
		ThePaths = new JTextField[NumContentWithSources];
		TheBrowseButtons = new JButton[NumContentWithSources];
		TheInfoButtons = new JButton[NumContentWithSources];

		int NumProblems = 0;

		for (int i=0;i<NumContentWithSources;i++) {
			STContent TheContent = ContentWithSources[i];
			STIO TheIO = TheContent.GetDataSource();
			// The path stays empty when the content has no data source yet.
			String ThePath = "";
			if (TheIO != null) {
				ThePath = TheIO.GetPath();
			}

			String InfoText = "OK";

			// only content whose data source is missing or unreachable gets a label
			if ((TheIO == null) || (!TheIO.CheckConnection())) {
				JLabel TheLabel = new JLabel();
				TheLabel.setText(TheContent.GetName());
				// Rows sit 30 pixels apart by content index, so the item at i=2 is at y=70, and
				// items without problems leave gaps.
				TheLabel.setBounds(10, 10 + (i * 30), 200, 30);
				DataSourcePanel.add(TheLabel);
				TheLabels[i] = TheLabel;
				NumProblems++;
				InfoText = "?";
			}
		}

		// The panel's preferred size covers every row so the scroll pane can reach them all.
		DataSourcePanel.setPreferredSize(new Dimension(10 + 200, 10 + (NumContentWithSources * 30)));
		// Revalidating lets the scroll pane pick up the new preferred size; 5 items give a height
		// of 10+5*30=160.
		DataSourcePanel.revalidate();

		// Keeps the scroll pane resizing with the panel.
		MakeSticky(jScrollPane1,  STBaseDialog.STICKY.SIZE,  STBaseDialog.STICKY.SIZE, 10, 40);

	}

	/**
	 * GetSettingsFromUI
	 * Get the user interface settings and set to the object
	 */

	@Override
	public void GetSettingsFromUI() throws Exception {
		STFileProject TheFileProject = (STFileProject)GetObject();
	}

	// ==========================================================================================
	// STBaseDialogPanel methods
	
	@Override
	public void Resized() {
		super.Resized();
		Rectangle TheBounds = getBounds();
		int Width = TheBounds.width;
		int Height = TheBounds.height;
		if (TheLabels != null) {
			for (int i=0;i<TheLabels.length;i++) {
			}
		}
		// After a resize the panel is laid out again and repainted.
		invalidate();
		validate();
		repaint();
	}

	// ==========================================================================================
	// Constructor
	
	public STFileProjectPanel() {
		initComponents();
		UpdateBounds();
	}
	
	// ==========================================================================================
	// STFileProjectPanel methods	
	
	private void initComponents() {

		jCheckBox1 = new JCheckBox();
		jScrollPane1 = new JScrollPane();
		DataSourcePanel = new JPanel();
		jLabel3 = new JLabel();
		Message = new JLabel();
		jLabel5 = new JLabel();

		// A missing key in this bundle throws MissingResourceException while the panel is being
		// built.
		ResourceBundle bundle = ResourceBundle.getBundle("com/ZalviVik/File/Bundle"); // NOI18N
		jCheckBox1.setText(bundle.getString("STFileProjectPanel.jCheckBox1.text")); // NOI18N

		jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

		// With no layout manager, children are placed only by setBounds, so scrolling depends on
		// the preferred size set in SetSettingsToUI.
		DataSourcePanel.setLayout(null);
		jScrollPane1.setViewportView(DataSourcePanel);

		add(jScrollPane1);
		// Every component on this panel uses fixed pixel bounds; the scroll pane spans 670x230
		// below the header labels.
		jScrollPane1.setBounds(10, 60, 670, 230);

		jLabel3.setHorizontalAlignment(SwingConstants.CENTER);
		jLabel3.setText(bundle.getString("STFileProjectPanel.jLabel3.text")); // NOI18N
		add(jLabel3);
		jLabel3.setBounds(30, 40, 150, 20);

		add(Message);
		Message.setBounds(10, 20, 480, 20);

		jLabel5.setText(bundle.getString("STFileProjectPanel.jLabel5.text")); // NOI18N
		add(jLabel5);
		jLabel5.setBounds(10, 0, 680, 30);

	}

	// Variables declaration - do not modify
	private JPanel DataSourcePanel;
	private JLabel Message;
	private JCheckBox jCheckBox1;
	private JLabel jLabel3;
	private JLabel jLabel5;
	private JScrollPane jScrollPane1;
	// End of variables declaration
}
