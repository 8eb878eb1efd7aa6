/*
 * A Swing settings panel that edits the items held inside the STNorthArrow returned by
 * GetObject(). The list on the left mirrors the arrow's contents. Selecting an entry rebuilds
 * ItemSettingsPanel with labelled text-field/slider pairs and combo boxes for that item, and each
 * control writes its value straight into the selected item and repaints the Sample preview. The
 * shared counter NumUpdateBlocks acts as a guard: guarded listeners ignore events while it is
 * nonzero, so changes the code makes itself do not echo back into the item or into the paired
 * control. The New combo box holds one prototype per item kind; choosing one clones it and appends
 * the clone to the arrow, while buttons delete, reorder or open the item's own settings dialog.
 */
package com.ZalviVik.Symbol;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STChangeListener;
import com.ZalviVik.Base.STBaseDialog;
import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.Base.STSettingsPanel;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Utility.STGUIUtil;
import com.ZalviVik.Utility.STPolyUtil;
import com.ZalviVik.Utility.STStringUtil;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class STNorthArrowPanel extends STSettingsPanel {

	/**
	 * A callback that applies one numeric value to an item; the base version does nothing. The
	 * anonymous subclasses in UpdateItemSettingsPanel choose the setter and any scaling, so a
	 * single SetupItemControls can serve every numeric property.
	 */
	private class SetValueClass {public void SetValue(STNorthArrowItem TheItem, double Value) throws Exception {}}
	/**
	 * All three document events go through DoUpdate, and any exception it throws is reported
	 * through STReport.Error, because DocumentListener methods cannot throw checked exceptions.
	 */
	private class STDocumentListener implements DocumentListener {
		STDocumentListener() {}

		// Give the document listener a nice way to catch its errors
		@Override public void insertUpdate(DocumentEvent e) {try{DoUpdate(e);} catch(Exception TheException) {STReport.Error(TheException);}}
		@Override public void removeUpdate(DocumentEvent e) {try{DoUpdate(e);} catch(Exception TheException) {STReport.Error(TheException);}}
		@Override public void changedUpdate(DocumentEvent e) {try{DoUpdate(e);} catch(Exception TheException) {STReport.Error(TheException);}}
		public void DoUpdate(DocumentEvent e) throws Exception {}
	}
	/**
	 * Carries typed text into the paired slider and into the selected item.
	 */
	private class SuperSliderControlTextListener extends STDocumentListener {
		private JSlider TheSlider = null;
		private JTextField TheField = null;
		private SetValueClass TheSetValueClass = null;
		SuperSliderControlTextListener(JSlider NewSlider, JTextField NewField, SetValueClass NewSetValueClass) {
			TheSlider = NewSlider;
			TheField = NewField;
			TheSetValueClass = NewSetValueClass;
		}
		@Override public void DoUpdate(DocumentEvent e) throws Exception {
			// Raising the guard before the slider is moved makes the slider's own listener, fired
			// by setValue, do nothing, so it does not rewrite this field's text while this field's
			// document event is still being delivered.
			if(NumUpdateBlocks == 0) {
				NumUpdateBlocks++;
				try {

				STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();

				String TheText = TheField.getText();
				double TheValue = STStringUtil.ParseDouble(TheText,false);

				// The cast truncates, and JSlider keeps its value within its minimum and maximum,
				// while the item receives the parsed double unchanged: typing 12.7 sets the slider
				// to 12 and the item to 12.7, and typing 400 on a 0..360 slider leaves the slider
				// at 360 but passes 400 to SetValue.
				TheSlider.setValue((int)TheValue);
				TheSetValueClass.SetValue(TheItem,TheValue);
				Sample.repaint();

				// The decrement sits in a finally block, so NumUpdateBlocks returns to zero even
				// if ParseDouble or SetValue throws.
				} finally {
				NumUpdateBlocks--;
				}

			}
		}
	}

	/**
	 * Carries slider movement into the selected item and into the paired text field.
	 */
	private class SuperSliderControlListener extends STChangeListener {
		private JSlider TheSlider = null;
		private JTextField TheField = null;
		private SetValueClass TheSetValueClass = null;
		SuperSliderControlListener(JSlider NewSlider, JTextField NewField, SetValueClass NewSetValueClass) {
			TheSlider = NewSlider;
			TheField = NewField;
			TheSetValueClass = NewSetValueClass;
		}
		@Override public void StateChanged(ChangeEvent evt) throws Exception {
			if(NumUpdateBlocks == 0) {
				// Exceptions are reported here rather than rethrown, so a failing setter still
				// lets the finally block lower the guard.
				try {
				NumUpdateBlocks++;
				STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();
				int TheValue = TheSlider.getValue();
				// The slider only yields whole numbers, so values set by dragging are always
				// integral.
				TheSetValueClass.SetValue(TheItem,TheValue);
				// This setText fires the text listener, but the guard is still raised, so the
				// parse and write do not run a second time.
				TheField.setText(Integer.toString(TheValue));
				Sample.repaint();
				// The decrement sits in a finally block, so an exception from SetValue does not
				// leave the guard raised.
				} catch(Exception TheException) {STReport.Error(TheException);}
				finally {NumUpdateBlocks--;}
			}
		}
	}

	/**
	 * Preview panel that paints the arrow being edited.
	 */
	class ExamplePanel extends JPanel {
		private STView TheView = null;
		public ExamplePanel() {}
		@Override public void paint(Graphics TheGraphics) {
			try {
				double RefWidth = 1.0;
				double RefHeight = -1.0;
				// The view is created on the first paint and sized to the panel at that moment;
				// later paints reuse it without resizing it.
				if(TheView == null) {
					TheView = new STView();
					TheView.SetDimensionInPixels(getWidth(),getHeight());
					TheView.SetExtent(new STBounds(-0.5,0.5,1.0,-1.0));
				}
				// Clearing is needed because paint is overridden directly, so nothing else erases
				// the previous drawing.
				TheGraphics.clearRect(0,0,getWidth(),getHeight());
				TheView.SetGraphics((Graphics2D)TheGraphics);
				STNorthArrow TheNorthArrow = (STNorthArrow)GetObject();
				TheNorthArrow.Paint(TheView);
			} catch(Exception e) {STReport.Error(e);}
		}
	};

	/**
	 * These two fields are kept across rebuilds of the settings panel, whereas every other control
	 * is made anew each time UpdateItemSettingsPanel runs.
	 */
	JTextField NumPiecesControl = new JTextField();
	JTextField FilePathControl = new JTextField();

	/**
	 * Places a label and text field on row Y, with a slider 30 pixels below, and returns Y+80 for
	 * the next row. Both widgets share TheSetValueClass, so either one can change the property.
	 * For example, Value 45.6 shows as "45.6" in the field and sets the slider to (int)(46.1),
	 * which is 46.
	 */
	private int SetupItemControls(int Y,String LabelText,double Value,int Min,int Max, final SetValueClass TheSetValueClass) {
		JLabel TheLabel = new JLabel(LabelText);
		ItemSettingsPanel.add(TheLabel);
		TheLabel.setBounds(10, Y, 100,20);
		JTextField AngleStartControl = new JTextField();
		// The text and slider value are set before the listeners are attached at the end of this
		// method, so filling them in does not write anything back to the item.
		AngleStartControl.setText(Double.toString(Value));
		AngleStartControl.setBounds(110, Y, 200,20);
		ItemSettingsPanel.add(AngleStartControl);
		JSlider AngleStartSlider = new JSlider();
		AngleStartSlider.setMinimum(Min);
		AngleStartSlider.setMaximum(Max);
		AngleStartSlider.setValue((int)(Value+0.5));
		ItemSettingsPanel.add(AngleStartSlider);
		AngleStartSlider.setBounds(10, Y+30, 300,30);
		AngleStartSlider.addChangeListener(new SuperSliderControlListener(AngleStartSlider,AngleStartControl,TheSetValueClass));
		AngleStartControl.getDocument().addDocumentListener(new SuperSliderControlTextListener(AngleStartSlider,AngleStartControl,TheSetValueClass));
		Y += 80;
		return(Y);
	}

	// So this updates things to what is selected
	private void UpdateItemSettingsPanel() throws Exception {
		// Rebuilds the controls from scratch for whatever the list currently has selected; with no
		// selection the panel is left empty.
		int Y = 10;
		ItemSettingsPanel.removeAll();
		STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();
		// Guards the setText calls on the reused fields below, which already carry listeners from
		// earlier rebuilds, so filling them in is not treated as a user edit.
		NumUpdateBlocks++;
		if(TheItem != null) {
			if(TheItem.HasPieces()) {
				JLabel TheLabel = new JLabel("Number of Pieces:");
				ItemSettingsPanel.add(TheLabel);
				TheLabel.setBounds(10, Y, 100,20);
				NumPiecesControl.setText(Integer.toString(TheItem.GetNumPieces()));
				NumPiecesControl.setBounds(110, Y, 200,20);
				ItemSettingsPanel.add(NumPiecesControl);
				// Writes the typed count to the selected item. It takes the guard itself so that
				// it is skipped while the panel is being rebuilt.
				NumPiecesControl.getDocument().addDocumentListener(new STDocumentListener() {@Override public void DoUpdate(DocumentEvent e) throws Exception {
					if(NumUpdateBlocks == 0) {
						NumUpdateBlocks++;
						STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();
						String TheText = NumPiecesControl.getText();
						int TheValue = STStringUtil.ParseInt(TheText,false);
						TheItem.SetNumPieces(TheValue);
						Sample.repaint();
						NumUpdateBlocks--;
					}
				}});
				Y += 30;
				// The start angle is stored as an int, so a typed 12.7 becomes 12.
				Y = SetupItemControls(Y,"Start Angle",TheItem.GetAngleStart(),0,360,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {TheItem.SetAngleStart((int)Value);}});
				Y = SetupItemControls(Y,"Angle Inc:",TheItem.GetAngleInc(),0,360,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {TheItem.SetAngleInc(Value);}});
				// Image items receive angle start and increment controls but no angle width.
				if(!(TheItem instanceof STNorthArrowImage)) {
					Y = SetupItemControls(Y,"Angle Width:",TheItem.GetAngleWidth(),0,360,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {TheItem.SetAngleWidth(Value);}});
				}
			}

			if(TheItem instanceof STNorthArrowCardinalDirection) {
				final STNorthArrowCardinalDirection TheDirection = (STNorthArrowCardinalDirection)TheItem;
				JLabel TheLabel = new JLabel("Type:");
				ItemSettingsPanel.add(TheLabel);
				TheLabel.setBounds(10, Y, 100,20);
				JComboBox CardinalDirectionTypeControl = new JComboBox();
				STGUIUtil.SetupComboBox(CardinalDirectionTypeControl,STNorthArrowCardinalDirection.TYPE.values(),true);
				// The current type is selected before the action listener is added, so this
				// selection is not treated as a change.
				CardinalDirectionTypeControl.setSelectedItem(TheDirection.GetType());
				CardinalDirectionTypeControl.setBounds(110, Y, 200,20);
				ItemSettingsPanel.add(CardinalDirectionTypeControl);
				CardinalDirectionTypeControl.addActionListener(new STActionListener() {@Override public void ActionPerformed(ActionEvent evt) throws Exception {
					JComboBox CardinalDirectionTypeControl = (JComboBox)evt.getSource();
					STNorthArrowCardinalDirection.TYPE TheType = (STNorthArrowCardinalDirection.TYPE)CardinalDirectionTypeControl.getSelectedItem();
					// The listener fetches the selected item again when it runs instead of
					// capturing TheDirection.
					STNorthArrowCardinalDirection TheItem = (STNorthArrowCardinalDirection)NorthArrowItemList.getSelectedValue();
					TheItem.SetType(TheType);
					Sample.repaint();
				}});
				Y += 30;
			}

			if(TheItem.HasInnerRadius()) {
				// Radii are edited as percentages on a 0..100 slider: a stored 0.35 is shown as
				// 35, and a slider value of 35 is stored as 0.35.
				Y = SetupItemControls(Y,"Inner Radius:",TheItem.GetInnerRadius()*100.0,0,100,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {TheItem.SetInnerRadius(Value/100.0);}});
			}

			if(TheItem.HasOuterRadius()) {
				Y = SetupItemControls(Y,"Outer Radius:",TheItem.GetOuterRadius()*100.0,0,100,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {TheItem.SetOuterRadius(Value/100.0);}});
			}

			if(TheItem instanceof STNorthArrowCardinalDirection) {
				STNorthArrowCardinalDirection TheArc = (STNorthArrowCardinalDirection)TheItem;
				// Uses the same percentage scaling as the radii: the slider shows the radius times
				// 100, and the value is divided by 100 when it is stored.
				Y = SetupItemControls(Y,"Radius:",TheArc.GetRadius()*100.0,0,100,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {
					STNorthArrowCardinalDirection TheItem2 = (STNorthArrowCardinalDirection)TheItem;
					TheItem2.SetRadius(Value/100.0);
				}});
			}
			if(TheItem instanceof STNorthArrowMark) {
				STNorthArrowMark TheArc = (STNorthArrowMark)TheItem;
				// The circle size is scaled by 100 both ways, like the radii.
				Y = SetupItemControls(Y,"Size:",TheArc.GetCircleSize()*100.0,0,100,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {
					STNorthArrowMark TheItem2 = (STNorthArrowMark)TheItem;
					TheItem2.SetCircleSize(Value/100.0);
				}});
			}
			// Unlike the cardinal-direction combo, this row does not advance Y.
			if(TheItem instanceof STNorthArrowMark) {
				final STNorthArrowMark TheMarkItem = (STNorthArrowMark)TheItem;
				JLabel TheLabel = new JLabel("Type:");
				ItemSettingsPanel.add(TheLabel);
				TheLabel.setBounds(10, Y, 100,20);
				JComboBox MarkTypeComboBox = new JComboBox();
				STGUIUtil.SetupComboBox(MarkTypeComboBox,STPolyUtil.MARK_TYPE.values(),true);
				MarkTypeComboBox.setSelectedItem(TheMarkItem.GetType());
				MarkTypeComboBox.setBounds(110, Y, 200,20);
				ItemSettingsPanel.add(MarkTypeComboBox);
				MarkTypeComboBox.addActionListener(new STActionListener() {@Override public void ActionPerformed(ActionEvent evt) throws Exception {
					JComboBox MarkTypeComboBox = (JComboBox)evt.getSource();
					STPolyUtil.MARK_TYPE TheType = (STPolyUtil.MARK_TYPE)MarkTypeComboBox.getSelectedItem();
					STNorthArrowMark TheItem = (STNorthArrowMark)NorthArrowItemList.getSelectedValue();
					TheItem.SetType(TheType);
					Sample.repaint();
				}});
			}
			if(TheItem instanceof STNorthArrowImage) {
				final STNorthArrowImage TheNorthArrowImage = (STNorthArrowImage)TheItem;
				JLabel TheLabel = new JLabel("File Path:");
				ItemSettingsPanel.add(TheLabel);
				TheLabel.setBounds(10, Y, 100,20);
				FilePathControl.setText(TheNorthArrowImage.GetFilePath());
				FilePathControl.setBounds(110, Y, 200,20);
				ItemSettingsPanel.add(FilePathControl);
				// This listener does not check NumUpdateBlocks, so the setText on the previous
				// line, as well as user typing, passes through FilePathChanged into the selected
				// item.
				FilePathControl.getDocument().addDocumentListener(new DocumentListener() {
					@Override public void changedUpdate(DocumentEvent e) {FilePathChanged();}
					@Override public void removeUpdate(DocumentEvent e) {FilePathChanged();}
					@Override public void insertUpdate(DocumentEvent e) {FilePathChanged();}
				});
				Y = Y + 30;
				// The image height is edited as a percentage, so a stored 0.5 appears as 50.
				Y = SetupItemControls(Y,"Image Height:",TheNorthArrowImage.GetImageHeight()*100.0,0,100,new SetValueClass() {@Override public void SetValue(STNorthArrowItem TheItem,double Value) throws Exception {
					STNorthArrowImage TheNorthArrowImage = (STNorthArrowImage)TheItem;
					TheNorthArrowImage.SetImageHeight(Value/100.0);
				}});
			}
			Y = Y;
		}
		// A repaint is enough here because ItemSettingsPanel uses a null layout and every child
		// was given explicit bounds.
		ItemSettingsPanel.repaint();
		NumUpdateBlocks--;
	}

	/**
	 * Casts the current selection to an image item, so it relies on the file path field only being
	 * shown for image items.
	 */
	private void FilePathChanged() {
		String TheFilePath = FilePathControl.getText();
		STNorthArrowImage TheItem = (STNorthArrowImage)NorthArrowItemList.getSelectedValue();
		TheItem.SetFilePath(TheFilePath);
		Sample.repaint();
	}

	/**
	 * Appends the item to the on-screen list only; callers are responsible for keeping the arrow's
	 * contents in step.
	 */
	private void AddItemToList(STNorthArrowItem TheItem) {
		DefaultListModel listModel = (DefaultListModel)NorthArrowItemList.getModel();
		listModel.addElement(TheItem);
		Sample.repaint();
	}
	/**
	 * Rebuilds the list from the arrow's contents in their stored order, with the guard raised
	 * while the model is cleared and refilled.
	 */
	private void AddItemsToList() {
		NumUpdateBlocks++;
		DefaultListModel listModel = (DefaultListModel)NorthArrowItemList.getModel();
		listModel.removeAllElements();

		STNorthArrow TheNorthArrow = (STNorthArrow)GetObject();
		for(	STNorthArrowItem TheItem = (STNorthArrowItem)TheNorthArrow.GetFirstContent(STNorthArrowItem.class,false);
				TheItem != null;
				TheItem = (STNorthArrowItem)TheNorthArrow.GetNextContent(TheItem,STNorthArrowItem.class,false)) {
			AddItemToList(TheItem);
		}
		NumUpdateBlocks--;
	}

	/**
	 * Loads one prototype of each item kind into the New combo box, lays out the sticky panels,
	 * and then fills the list.
	 */
	@Override
	public void SetSettingsToUI() throws Exception {
		// Adding the first item to an empty JComboBox selects it and fires an action event; the
		// guard stops NewElementComboBoxActionPerformed from cloning that prototype into the
		// arrow.
		NumUpdateBlocks++;
		NewElementComboBox.removeAllItems();
		NewElementComboBox.addItem(new STNorthArrowArc());
		NewElementComboBox.addItem(new STNorthArrowBox());
		NewElementComboBox.addItem(new STNorthArrowCardinalDirection());
		NewElementComboBox.addItem(new STNorthArrowCircle());
		NewElementComboBox.addItem(new STNorthArrowDirection());
		NewElementComboBox.addItem(new STNorthArrowMark());
		NewElementComboBox.addItem(new STNorthArrowPoint());
		NewElementComboBox.addItem(new STNorthArrowImage());

		MakeSticky(ItemSettingsPanel, STBaseDialog.STICKY.NONE,STBaseDialog.STICKY.SIZE, 10, 10);
		MakeSticky(Sample,STBaseDialog.STICKY.SIZE,STBaseDialog.STICKY.SIZE, 10, 10);
		STNorthArrow TheNorthArrow = (STNorthArrow)GetObject();
		// The guard is lowered before AddItemsToList, which raises and lowers it again on its own.
		NumUpdateBlocks--;
		AddItemsToList();
	}

	/**
	 * Kept empty because the listeners write each change into the selected item as soon as it
	 * happens, so there is nothing left to collect.
	 */
	@Override
	public void GetSettingsFromUI() throws Exception {
		// element by element.
	}

	/**
	 * Creates new form STNorthArrowPanel
	 */
	public STNorthArrowPanel() {
		initComponents();
		// Other methods cast this model to DefaultListModel, so the list model must stay a
		// DefaultListModel.
		NorthArrowItemList.setModel(new DefaultListModel());
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        NorthArrowItemList = new javax.swing.JList();
        NewElementComboBox = new javax.swing.JComboBox();
        jLabel1 = new javax.swing.JLabel();
        DeleteListButton = new javax.swing.JButton();
        EditButton = new javax.swing.JButton();
        ItemSettingsPanel = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        // Sample is declared as a JPanel but holds an ExamplePanel, which is what actually draws
        // the preview.
        Sample = new ExamplePanel();
        MoveUpButton = new javax.swing.JButton();
        MoveDownButton = new javax.swing.JButton();

        // Every change of selection rebuilds the item settings panel.
        NorthArrowItemList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
                NorthArrowItemListValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(NorthArrowItemList);

        add(jScrollPane1);
        jScrollPane1.setBounds(20, 60, 210, 280);

        NewElementComboBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                NewElementComboBoxActionPerformed(evt);
            }
        });
        add(NewElementComboBox);
        NewElementComboBox.setBounds(80, 30, 150, 22);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        jLabel1.setText("New:");
        add(jLabel1);
        jLabel1.setBounds(10, 30, 70, 20);

        DeleteListButton.setText("X");
        DeleteListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                DeleteListButtonActionPerformed(evt);
            }
        });
        add(DeleteListButton);
        DeleteListButton.setBounds(70, 350, 40, 30);

        EditButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/ZalviVik/App/resources/Edit.png"))); // NOI18N
        EditButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                EditButtonActionPerformed(evt);
            }
        });
        add(EditButton);
        EditButton.setBounds(20, 350, 40, 30);

        ItemSettingsPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        ItemSettingsPanel.setLayout(null);

        jPanel2.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        jPanel2.setLayout(null);
        // jPanel2 sits inside ItemSettingsPanel only until the first rebuild, whose removeAll
        // takes it out.
        ItemSettingsPanel.add(jPanel2);
        jPanel2.setBounds(350, 60, 230, 300);

        add(ItemSettingsPanel);
        ItemSettingsPanel.setBounds(250, 30, 330, 350);

        Sample.setBorder(javax.swing.BorderFactory.createEtchedBorder());
        Sample.setLayout(null);
        add(Sample);
        Sample.setBounds(590, 30, 360, 350);

        MoveUpButton.setText("^");
        MoveUpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MoveUpButtonActionPerformed(evt);
            }
        });
        add(MoveUpButton);
        MoveUpButton.setBounds(120, 350, 50, 30);

        MoveDownButton.setText("V");
        MoveDownButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                MoveDownButtonActionPerformed(evt);
            }
        });
        add(MoveDownButton);
        MoveDownButton.setBounds(180, 350, 50, 30);
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Ignored while the guard is raised, as it is during SetSettingsToUI.
	 */
	private void NewElementComboBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_NewElementComboBoxActionPerformed
		try {
			if(NumUpdateBlocks == 0) {
				STNorthArrow TheNorthArrow = (STNorthArrow)GetObject();
				STNorthArrowItem TheItem = (STNorthArrowItem)NewElementComboBox.getSelectedItem();
				// Cloning keeps the prototype in the combo box apart from the new item, so each
				// insertion adds a separate object, both to the end of the arrow and to the end of
				// the list.
				TheItem = (STNorthArrowItem)TheItem.clone();
				TheNorthArrow.InsertContentAtEnd(TheItem);
				AddItemToList(TheItem);
			}
		} catch(Exception e) {STReport.Error(e);}
	}//GEN-LAST:event_NewElementComboBoxActionPerformed

	private void NorthArrowItemListValueChanged(javax.swing.event.ListSelectionEvent evt) {//GEN-FIRST:event_NorthArrowItemListValueChanged
		try {
			UpdateItemSettingsPanel();
		} catch(Exception e) {STReport.Error(e);}

	}//GEN-LAST:event_NorthArrowItemListValueChanged

	/**
	 * With nothing selected, TheItem is null, and the resulting exception is handed to
	 * STReport.Error.
	 */
	private void EditButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_EditButtonActionPerformed
		try {
			STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();
			STSettingsDialog TheDialog = TheItem.NewSettingsDialog(null, true, false);
			TheDialog.setVisible(true);
			// Redraws the preview once setVisible returns, to show whatever the dialog changed.
			Sample.repaint();
		} catch(Exception e) {STReport.Error(e);}
	}//GEN-LAST:event_EditButtonActionPerformed

	/**
	 * The list entry is removed only when there is a selection (index at least 0); the item is
	 * then removed from the arrow, and the settings panel is rebuilt for whatever is selected
	 * afterwards.
	 */
	private void DeleteListButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_DeleteListButtonActionPerformed
		try {
			STNorthArrow TheNorthArrow = (STNorthArrow)GetObject();
			STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();
			int index = NorthArrowItemList.getSelectedIndex();
			if(index >= 0) {
				DefaultListModel TheModel = (DefaultListModel)NorthArrowItemList.getModel();
				TheModel.removeElementAt(index);
			}
			TheNorthArrow.RemoveContent(TheItem, true);
			UpdateItemSettingsPanel();
			Sample.repaint();
		} catch(Exception e) {STReport.Error(e);}
	}//GEN-LAST:event_DeleteListButtonActionPerformed

	/**
	 * The item moves itself within the arrow's contents, and the list is then rebuilt to show the
	 * new order.
	 */
	private void MoveDownButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MoveDownButtonActionPerformed
		try {
			STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();
			TheItem.MoveDown();
			AddItemsToList();
		} catch(Exception e) {STReport.Error(e);}
	}//GEN-LAST:event_MoveDownButtonActionPerformed

	/**
	 * Mirrors MoveDownButtonActionPerformed: the item moves itself one place up, and the list is
	 * rebuilt from the arrow afterwards.
	 */
	private void MoveUpButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_MoveUpButtonActionPerformed
		try {
			STNorthArrowItem TheItem = (STNorthArrowItem)NorthArrowItemList.getSelectedValue();
			TheItem.MoveUp();
			AddItemsToList();
		} catch(Exception e) {STReport.Error(e);}
	}//GEN-LAST:event_MoveUpButtonActionPerformed

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton DeleteListButton;
    private javax.swing.JButton EditButton;
    private javax.swing.JPanel ItemSettingsPanel;
    private javax.swing.JButton MoveDownButton;
    private javax.swing.JButton MoveUpButton;
    private javax.swing.JComboBox NewElementComboBox;
    private javax.swing.JList NorthArrowItemList;
    private javax.swing.JPanel Sample;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
	private int NumUpdateBlocks = 0;
}
