package com.ZalviVik.Scene;

import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;

/**
 * 
 ** Container for points with labels
 * 
 */
public class STLayerLabelPoints extends STLayerLabels {

	//------------------------------------------------------------------------------
	// -Instance data
	//------------------------------------------------------------------------------	
	private POSITION ThePosition = POSITION.TOP_RIGHT; //Position relative to the point
	private double LabelXOffsetInPixels = 0.0;
	private double LabelYOffsetInPixels = 0.0;

	//------------------------------------------------------------------------------
	// -Save method
	//------------------------------------------------------------------------------
	/**
	 * 
	* Method for writing data to an JSON-formatted text file
	 * @param TheWriter
	 * @throws Exception 
	 */
	@Override
	public void WriteProperties(STJSONWriter TheWriter)  throws Exception {
		// The base class properties are written first. The point-specific values go into their own
		// "STLayerLabelPoints" object, and ReadProperties expects that same name.
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLayerLabelPoints");
			TheWriter.Write("ThePosition",ThePosition);
			TheWriter.Write("LabelXOffsetInPixels",LabelXOffsetInPixels);
			TheWriter.Write("LabelYOffsetInPixels",LabelYOffsetInPixels);
		TheWriter.CloseObject();

	}

	//------------------------------------------------------------------------------
	// -Load method
	//------------------------------------------------------------------------------
	/**
	 * 
	 ** Method for reading data from an JSON-formatted text file
	 */
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		// If the child node is missing, for example in a file without point-label data, the
		// current values stay as they are: TOP_RIGHT and zero offsets.
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerLabelPoints");
		if (MyNode != null) {
			// Each Get is given the current value as its default, so a missing key leaves that
			// field unchanged.
			ThePosition = (POSITION) MyNode.Get("ThePosition",ThePosition);
			LabelXOffsetInPixels = MyNode.Get("LabelXOffsetInPixels",LabelXOffsetInPixels);
			LabelYOffsetInPixels = MyNode.Get("LabelYOffsetInPixels",LabelYOffsetInPixels);
		}

	}

	//------------------------------------------------------------------------------
	// -AllowContainer
	//------------------------------------------------------------------------------
	@Override
	public boolean AllowContainer(Class TheContent) {
		// Only point layers or their subclasses can be placed in this container. Every other class
		// is refused.
		boolean Allow = false;
		if (STLayerPoint.class.isAssignableFrom(TheContent)) {
			Allow = true;
		}
		return Allow;
	}

	//------------------------------------------------------------------------------
	// -Settings panels
	//------------------------------------------------------------------------------
	/**
	 * 
	* Add settings panels needed for configuring labels layers
	* The point labels layer adds a tab "Points"
	 * @throws java.lang.Exception
	* @param TheDialog - Settings dialog
	 */
	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception {

		//Add base labels panel
		super.AddSettingsPanels(TheDialog);

		//Add point panel
		STLayerLabelPointPanel ThePanel = new STLayerLabelPointPanel();
		// The point panel is added after the base labels panels, so its "Points" tab follows
		// theirs.
		TheDialog.AddTabPanel("Points",ThePanel,true);

	}

	//------------------------------------------------------------------------------
	// -Paint the layer
	//------------------------------------------------------------------------------
	/**
	 * 
	* Paint the label data to a plot view
	 * @param TheView
	 * @throws Exception 
	 */
	@Override
	public void Paint(STView TheView) throws Exception {
		// The layer is initialised before the visibility check, so it runs even when nothing is
		// painted.
		Initialize();
		if (GetStatus().IsVisible()) {

			//Save the old style
			STStyle OldStyle = TheView.GetStyle();

			//Is there a label style ?
			if (GetStyle() != null) {
				TheView.SetStyle(GetStyle());
			}

			//Get the associated layer
			STLayer AssociatedLayer = GetAssociatedLayer();
			if (AssociatedLayer != null) {
				if (AssociatedLayer instanceof STLayerPoint) {
					STLayerPoint TheLayerPoint = (STLayerPoint) AssociatedLayer;

					//Get the reference points (Zs are fetched but not used)
					double[] Xs = TheLayerPoint.GetXs();
					double[] Ys = TheLayerPoint.GetYs();
					TheLayerPoint.GetZs();

					//Get the table and the column for labels
					STTable TheTable = AssociatedLayer.GetTable();
					int LabelIndex = GetLabelIndex();
					// The column is looked up by the stored label index, and its values are read
					// as strings.
					STColumn TheLabelColumn = TheTable.GetColumn(LabelIndex);
					String[] TheLabels = TheLabelColumn.GetStringArray();

					//Loop through the features
					int NumFeatures = TheLayerPoint.GetNumFeatures();
					// Features are matched to labels by position. Feature i uses coordinates
					// Xs[i], Ys[i] and label TheLabels[i], so those arrays must hold at least
					// NumFeatures entries.
					for (int i=0; i<NumFeatures; i++) {

						//Get coordinate and content
						double RefX = Xs[i];
						double RefY = Ys[i];

						String Name = TheLabels[i];

						//Paint
						PaintCoordinateLabel(TheView,RefX,RefY,Name,ThePosition,LabelXOffsetInPixels,LabelYOffsetInPixels);

					}


				} else if (AssociatedLayer instanceof STLayerRegions) {
					//Region layers are not labelled here
				}
			}

			//Restore style
			TheView.SetStyle(OldStyle);
		}
	}

	//------------------------------------------------------------------------------
	// -Constructor
	//------------------------------------------------------------------------------
	/**
	 * 
	 ** Constructor
	 */
	public STLayerLabelPoints()  throws Exception {
		super();
		// This name is set for every new instance.
		SetName("Layer of Labels for Points");

	}

	/**
	 * Get the position of the label relative to the point
	 * 
	 * @return The current position
	 */
	public STLayerLabels.POSITION GetLabelPosition() {
		return ThePosition;
	}

	/**
	 * Sets the position of the label relative to the point
	 * 
	 * @param New - The new position
	 * @throws Exception 
	 */
	public void SetLabelPosition(STLayerLabels.POSITION New) throws Exception {
		// The position is stored first so that the repaint and the label reset both use the new
		// value.
		ThePosition = New;
		RepaintViews();
		ResetLabels();
	}


}
