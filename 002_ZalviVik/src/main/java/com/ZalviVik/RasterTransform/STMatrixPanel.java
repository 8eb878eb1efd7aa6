/*
 * Lets the user view and edit the square matrix of doubles held by an STMatrix process, shown as a
 * grid of text fields. A size combo picks an odd width from 3 to 9, a type combo picks Custom or a
 * preset, and a checkbox asks the process to mirror the matrix. SetSettingsToUI fills the grid
 * from the process, and GetSettingsFromUI parses the grid back into it. The event handlers chain
 * the same private steps: rebuild the grid, push width and type to the process, mirror, copy the
 * matrix into the fields, and set which fields are editable. The process from GetObject holds the
 * real state and the fields are only a view, so any change to the process needs SetMatrixToPanel
 * afterwards.
 */
package com.ZalviVik.RasterTransform;

import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Settings.STProcessPanel;
import com.ZalviVik.Utility.STStringUtil;

import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class STMatrixPanel extends STProcessPanel {

	/**
	 * Grid of editors indexed [column][row]. It is null until SetupMatrixPanel runs and is
	 * replaced whenever the size changes.
	 */
	private JTextField[][] TheFields = null;

	/**
	 * Maps the size combo index to an odd width: index 0 gives half width 1 and width 3, and index
	 * 3 gives half width 4 and width 9, matching the 3x3 to 9x9 entries.
	 */
	private int GetMatrixWidthFromUI() {
		int SelectedSize = MatrixSize.getSelectedIndex();
		int MatrixHalfWidth = SelectedSize + 1;
		int MatrixWidth = (MatrixHalfWidth * 2) + 1;

		return MatrixWidth;
	}

	/**
	 * With no matrix yet, the process gets the combo's width and is Reset. Otherwise the combo
	 * follows the matrix: length 7 gives (6/2)-1 = 2, the 7x7 entry. This must run before
	 * SetupMatrixPanel so the grid is built at the right size.
	 */
	private void InitializeMatrix() {
		STMatrix TheProcess = (STMatrix) GetObject();
		double[][] TheMatrix = TheProcess.GetMatrix();
		if (TheMatrix == null) {
			int MatrixWidth = GetMatrixWidthFromUI();
			TheProcess.SetWidth(MatrixWidth);
			TheProcess.Reset();
		} else {
			int Index = ((TheMatrix.length - 1) / 2) - 1;
			MatrixSize.setSelectedIndex(Index);
		}
	}

	/**
	 * Throws away the old fields and their values and builds a fresh width-by-width grid of zeros.
	 * The first index sets the column (x = 12 + 90*i) and the second the row (y = 12 + 30*j).
	 */
	private void SetupMatrixPanel() {
		MatrixPanel.removeAll();

		int MatrixWidth = GetMatrixWidthFromUI();
		TheFields = new JTextField[MatrixWidth][MatrixWidth];
		for (int i = 0; i < MatrixWidth; i++) {
			for (int j = 0; j < MatrixWidth; j++) {
				TheFields[i][j] = new JTextField();
				MatrixPanel.add(TheFields[i][j]);
				TheFields[i][j].setBounds(new java.awt.Rectangle(12 + 90 * i,
						12 + 30 * j, 80, 20));
				TheFields[i][j].setText("0");
			}
		}
		// Invalidated and repainted so the replaced children show at once.
		MatrixPanel.invalidate();
		MatrixPanel.repaint();
	}

	/**
	 * Type is chosen by position: the combo index is used as an ordinal into MATRIX_TYPE.values(),
	 * so the combo entries and the enum must stay in the same order.
	 */
	private void UpdateMatrix() throws Exception {
		STMatrix TheProcess = (STMatrix) GetObject();

		TheProcess.SetWidth(GetMatrixWidthFromUI());
		TheProcess.SetType(STMatrix.MATRIX_TYPE.values()[Type.getSelectedIndex()]);
	}

	/**
	 * Mirrors only when the box is ticked; unticking leaves the stored values as they are.
	 */
	private void UpdateSymetry() {
		STMatrix TheProcess = (STMatrix) GetObject();

		if (IsSymetric.isSelected())
			TheProcess.MakeSymetric();
	}

	private void SetMatrixToPanel() {
		STMatrix TheProcess = (STMatrix) GetObject();

		double[][] TheMatrix = TheProcess.GetMatrix();
		int MatrixWidth = TheMatrix.length;

		for (int i = 0; i < MatrixWidth; i++) {
			for (int j = 0; j < MatrixWidth; j++) {
				// Truncates toward zero to four decimals for display: 0.123456 becomes 1234, then
				// 0.1234, and -0.56789 becomes -0.5678. The loop bound comes from the process
				// matrix, so TheFields must be at least that wide.
				int Temp = (int) (TheMatrix[i][j] * 10000);
				double Demp = Temp / 10000.0;

				TheFields[i][j].setText(Double.toString(Demp));
			}
		}
	}

	/**
	 * Every field starts disabled, so the preset types stay read-only.
	 */
	private void UpdateEnabled() {
		for (int x = 0; x < TheFields.length; x++) {
			for (int y = 0; y < TheFields[0].length; y++) {
				TheFields[x][y].setEnabled(false);
			}
		}

		if (Type.getSelectedIndex() == 0) // Custom
		{
			if (IsSymetric.isSelected()) {
				// With symmetry on, only the top-left block up to the centre is editable, and
				// within it only fields whose column is at least their row. For width 5,
				// StartWidth is 3 and six fields are enabled: [0..2][0], [1..2][1] and [2][2].
				int StartWidth = (TheFields.length / 2) + 1;
				for (int Row = 0; Row < StartWidth; Row++) {
					for (int i = Row; i < StartWidth; i++) {
						TheFields[i][Row].setEnabled(true);
					}
				}
			} else {
				for (int x = 0; x < TheFields.length; x++) {
					for (int y = 0; y < TheFields[0].length; y++) {
						TheFields[x][y].setEnabled(true);
					}
				}
			}
		}
	}

	/**
	 * Builds a new matrix from the grid at the combo's width and hands it to the process. Callers
	 * run it before anything rebuilds or redraws the grid, so typed values are kept.
	 */
	private void SetPanelMatrixToProcess() throws Exception {
		STMatrix TheProcess = (STMatrix) GetObject();

		int MatrixWidth = GetMatrixWidthFromUI();

		double[][] TheMatrix = new double[MatrixWidth][MatrixWidth];

		for (int i = 0; i < MatrixWidth; i++) {
			for (int j = 0; j < MatrixWidth; j++) {
				TheMatrix[i][j] = STStringUtil.ParseDouble(
						TheFields[i][j].getText(), false);
			}
		}

		TheProcess.SetMatrix(TheMatrix);
	}

	@Override
	public void SetSettingsToUI() throws Exception {
		super.SetSettingsToUI();

		MakeSticky(MatrixPanel, STBaseDialog.STICKY.SIZE,
				STBaseDialog.STICKY.SIZE, 5, 5);

		// Order matters: the combo must match the process before the grid is built, width and type
		// reach the process before mirroring, and fields are filled before their enabled state is
		// set.
		InitializeMatrix();
		SetupMatrixPanel();
		UpdateMatrix();
		UpdateSymetry();
		SetMatrixToPanel();
		UpdateEnabled();
	}

	@Override
	public void GetSettingsFromUI() throws Exception {
		super.GetSettingsFromUI();

		SetPanelMatrixToProcess();
	}

	/** Creates new form STMatrixPanel */
	public STMatrixPanel() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		Type = new JComboBox<>();
		jLabel1 = new JLabel();
		jLabel2 = new JLabel();
		MatrixSize = new JComboBox<>();
		IsSymetric = new JCheckBox();
		MatrixPanel = new JPanel();
		UpdateSymetry = new JButton();
		SumsToOne = new JButton();

		// Index 0 is treated as Custom by UpdateEnabled and TypeActionPerformed. The order of the
		// other entries is tied to MATRIX_TYPE through UpdateMatrix.
		Type.setModel(new DefaultComboBoxModel<>(new String[] { "Custom",
				"Smooth a lot", "Smooth a little", "Sharpen a little",
				"Sharpen a lot", "Edge Detect" }));
		Type.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				TypeActionPerformed(evt);
			}
		});
		add(Type);
		Type.setBounds(100, 10, 150, 22);

		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		ResourceBundle bundle = ResourceBundle
				.getBundle("com/ZalviVik/RasterTransform/Bundle"); // NOI18N
		jLabel1.setText(bundle.getString("STMatrixPanel.jLabel1.text")); // NOI18N
		add(jLabel1);
		jLabel1.setBounds(10, 10, 90, 20);

		jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		jLabel2.setText(bundle.getString("STMatrixPanel.jLabel2.text")); // NOI18N
		add(jLabel2);
		jLabel2.setBounds(270, 10, 80, 20);

		MatrixSize.setModel(new DefaultComboBoxModel<>(new String[] { "3x3",
				"5x5", "7x7", "9x9" }));
		MatrixSize.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				MatrixSizeActionPerformed(evt);
			}
		});
		add(MatrixSize);
		MatrixSize.setBounds(350, 10, 150, 22);

		IsSymetric.setText(bundle.getString("STMatrixPanel.IsSymetric.text")); // NOI18N
		// The item listener also fires on programmatic setSelected calls, so it reacts to presets
		// forcing symmetry as well as to clicks.
		IsSymetric.addItemListener(new java.awt.event.ItemListener() {
			@Override
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				IsSymetricItemStateChanged(evt);
			}
		});
		IsSymetric.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				IsSymetricActionPerformed(evt);
			}
		});
		add(IsSymetric);
		IsSymetric.setBounds(20, 50, 110, 23);

		MatrixPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		// Null layout: the matrix fields are placed only by their setBounds calls in
		// SetupMatrixPanel.
		MatrixPanel.setLayout(null);
		add(MatrixPanel);
		MatrixPanel.setBounds(10, 80, 570, 310);

		UpdateSymetry.setText(bundle.getString("STMatrixPanel.UpdateSymetry.text")); // NOI18N
		UpdateSymetry.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				UpdateSymetryActionPerformed(evt);
			}
		});
		add(UpdateSymetry);
		UpdateSymetry.setBounds(150, 50, 120, 20);

		SumsToOne.setText(bundle.getString("STMatrixPanel.SumsToOne.text")); // NOI18N
		SumsToOne.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SumsToOneActionPerformed(evt);
			}
		});
		add(SumsToOne);
		SumsToOne.setBounds(330, 50, 120, 20);
	}// </editor-fold>//GEN-END:initComponents

	private void TypeActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_TypeActionPerformed
	{
		// Any preset forces symmetry on. If the box was unticked, setSelected fires
		// IsSymetricItemStateChanged, which copies the current fields into the process before the
		// new type is applied below.
		if (Type.getSelectedIndex() > 0)
			IsSymetric.setSelected(true);

		try {
			UpdateMatrix();
			UpdateSymetry();
			SetMatrixToPanel();
			UpdateEnabled();
		} catch (Exception e) {
			STReport.Error(e);
		}
	}// GEN-LAST:event_TypeActionPerformed

	private void MatrixSizeActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_MatrixSizeActionPerformed
	{
		try {
			// The grid is rebuilt first so TheFields has the new width before SetMatrixToPanel
			// writes the process matrix into it.
			SetupMatrixPanel();
			UpdateMatrix();
			UpdateEnabled();
			UpdateSymetry();
			SetMatrixToPanel();
		} catch (Exception e) {
			STReport.Error(e);
		}
	}// GEN-LAST:event_MatrixSizeActionPerformed

	private void UpdateSymetryActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_UpdateSymetryActionPerformed
	{
		try {
			// Field edits are pushed first so the mirror works on what the user typed rather than
			// on the last stored matrix.
			SetPanelMatrixToProcess();
			UpdateMatrix();
			UpdateEnabled();
			UpdateSymetry();
			SetMatrixToPanel();
		} catch (Exception e) {
			STReport.Error(e);
		}
	}// GEN-LAST:event_UpdateSymetryActionPerformed

	/**
	 * Left empty; the item listener handles every checkbox change.
	 */
	private void IsSymetricActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_IsSymetricActionPerformed
	{
	}// GEN-LAST:event_IsSymetricActionPerformed

	/**
	 * Fields are saved first so toggling keeps edits. If that fails, the handler stops before the
	 * grid is redrawn from the process.
	 */
	private void IsSymetricItemStateChanged(java.awt.event.ItemEvent evt)// GEN-FIRST:event_IsSymetricItemStateChanged
	{
		try {
			SetPanelMatrixToProcess();
		} catch (Exception e) {
			STReport.Error(e);
			return;
		}
		UpdateEnabled();
		UpdateSymetry();
		SetMatrixToPanel();
	}// GEN-LAST:event_IsSymetricItemStateChanged

	private void SumsToOneActionPerformed(java.awt.event.ActionEvent evt)// GEN-FIRST:event_SumsToOneActionPerformed
	{
		STMatrix TheProcess = (STMatrix) GetObject();
		// The field values are pushed to the process first, then the process matrix is scaled
		// and the panel is refreshed from it.
		try {
			SetPanelMatrixToProcess();
		} catch (Exception e) {
			STReport.Error(e);
			// Stops here so the scaling is never applied to a matrix the fields failed to update.
			return;
		}
		TheProcess.SumsToOne();
		SetMatrixToPanel();
	}// GEN-LAST:event_SumsToOneActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JCheckBox IsSymetric;
	private javax.swing.JPanel MatrixPanel;
	private javax.swing.JComboBox MatrixSize;
	private javax.swing.JButton SumsToOne;
	private javax.swing.JComboBox Type;
	private javax.swing.JButton UpdateSymetry;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	// End of variables declaration//GEN-END:variables

}
