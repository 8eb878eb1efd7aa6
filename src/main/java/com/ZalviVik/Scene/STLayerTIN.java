/*
 * Keeps a layer's features as a growable array of TIN sets, one slot per feature row, with
 * NumTINSets counting the slots in use and the array length acting as capacity. Row inserts and
 * deletes, feature-count changes and region updates keep this array in step with the base layer's
 * rows and mark the bounds dirty. UpdateBounds then merges the bounds of the non-null sets. The
 * count and the sets are saved and restored as JSON, and painting draws every set under the
 * layer's style before restoring the view's own style.
 */
package com.ZalviVik.Scene;

import com.ZalviVik.Base.STBounds;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STView;
import com.ZalviVik.Item.STItemStylePanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Symbol.STStyle;
import com.ZalviVik.TIN.STTIN;
import com.ZalviVik.TIN.STTINSet;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.Image;

import javax.swing.ImageIcon;

public class STLayerTIN extends STLayerVectors
	{
	
    //Instance Variables.
	private STTINSet[] TheTINSets = null;
	/**
	 * Slots in use; it can be smaller than TheTINSets.length, and the slots past it are spare
	 * capacity.
	 */
	private int NumTINSets = 0;
	private ImageIcon TheIcon = null;

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog) throws Exception
		{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Style", new STItemStylePanel(), true);
		}

	@Override
	public Image GetTreeIcon(int HeightInPixels)
		{
		if (TheIcon == null)
			{
			// Loaded once and cached, so the same image is returned whatever height is asked for.
			TheIcon = STSystemUtil.GetIcon(STScene.class.getResource("resources/TINGraphic.gif"));
			}
		return TheIcon.getImage();
		}
	
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception
		{
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STLayerTIN");
			
		TheWriter.Write("NumTINSets", NumTINSets);			

		TheWriter.OpenArray("TheTINSets");
		// Walks the first NumTINSets slots and writes an empty set for a null slot, so the written
		// array holds as many entries as the NumTINSets value written above it.
		for (int i = 0; i < NumTINSets; i++)
			{
			TheWriter.WriteObject("", (TheTINSets[i] != null) ? TheTINSets[i] : new STTINSet());
			}
		TheWriter.CloseArray();
		
		TheWriter.CloseObject();
		}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception
		{
		super.ReadProperties(ParentNode);

		STJSONReaderNode MyNode = ParentNode.GetChildNode("STLayerTIN");
		if (MyNode != null)
			{
			// The current count is passed as the fallback, and the array below is sized from the
			// number of JSON entries rather than from this count.
			NumTINSets = MyNode.Get("NumTINSets", NumTINSets);			
			
			STJSONReaderNode TheAreasArray = MyNode.GetChildNode("TheTINSets");
			int NumAreas = TheAreasArray.GetNumContent();
			TheTINSets = new STTINSet[NumAreas];
			for (int i = 0; i < NumAreas; i++)
				{
				STJSONReaderNode TheArrayEntry = TheAreasArray.GetChildNode(i);
				TheTINSets[i] = new STTINSet();
				TheTINSets[i].ReadProperties(TheArrayEntry);
				}
			}
		}
		
	@Override
	protected void UpdateBounds() throws Exception
		{
		if (GetBoundsDirty())
			{
			STBounds TheBounds = null;
			for (int i = 0; i < NumTINSets; i++)
				{
				STTINSet TheTINSet = TheTINSets[i];
				if (TheTINSet != null)
					{
					STBounds Temp = TheTINSet.GetBounds();
					// The first non-null set's bounds start the result and later ones are merged
					// in with Include; if every slot is null, SetBounds receives null.
					if (TheBounds == null)
						{
						TheBounds = Temp;
						}
					else
						{
						TheBounds.Include(Temp);
						}						
					}
				else
					{
					int i1 = 12;
					}
				}
			SetBounds(TheBounds);
			}
		}

	@Override
	public void SetNumFeatures(int New) throws Exception
		{
		super.SetNumFeatures(New);
	
		if (New != NumTINSets)
			{
			// Capacity only grows here; a smaller count keeps the larger array and just lowers
			// NumTINSets.
			if ((TheTINSets == null) || (New > TheTINSets.length))
				{
				SetMaxTINSets(New);
				}
	
			NumTINSets = New;
			SetBoundsDirty();
			}
		}
	
	@Override
	public int InsertRow(int Index) throws Exception
		{
		Index = super.InsertRow(Index);
	
		if (TheTINSets == null)
			{
			TheTINSets = new STTINSet[1];
			NumTINSets = 1;
			}
		else
			{
			// When full the capacity doubles, then slots from the end down to Index+1 shift up
			// one; e.g. capacity 4, count 4, insert at 1 grows to 8, moves slots 1..6 to 2..7 and
			// leaves slot 1 empty.
			if (TheTINSets.length == NumTINSets)
				{
				SetMaxTINSets(TheTINSets.length * 2);
				}
			for (int i = TheTINSets.length-1; i > Index; i--)
				{
				TheTINSets[i] = TheTINSets[i-1];
				}
			TheTINSets[Index] = null;
			NumTINSets++;
			}
		
		return Index;
		}
	
	
	@Override
	public void DeleteRow(int Row) throws Exception
		{
		// Slots after Row shift down one and the freed last slot is cleared before the count drops
		// and the base class removes its row.
		for (int i = Row; i < NumTINSets-1; i++)
			{
			TheTINSets[i] = TheTINSets[i+1];
			}
		TheTINSets[NumTINSets-1] = null;
		NumTINSets--;
		
		super.DeleteRow(Row);
		}

	@Override
	public int GetNumFeatures() throws Exception
		{
		return NumTINSets;
		}

	@Override
	public void PaintContent(STView TheView) throws Exception
		{
		if (GetStatus().IsVisible())
			{
			//Use our style if we have one.
			STStyle OldStyle = TheView.GetStyle();
			if (GetStyle() != null)  TheView.SetStyle(GetStyle());
				
			if (TheTINSets != null)
				{
				// Walks the whole array, not just the first NumTINSets slots, and skips null
				// slots.
				for (int i = 0; i < TheTINSets.length; i++)
					{
					if (TheTINSets[i] != null)  TheTINSets[i].PaintWithPainter(TheView, null);
					}
				}
				
			//Put the old style back in place.
			TheView.SetStyle(OldStyle);
			}
		}
	
	@Override
	public STRegion GetRegion(int Index) throws Exception
		{
		STRegion TheResult = null;
	
		if (TheTINSets != null)  TheResult = TheTINSets[Index].GetRegion();
	
		return TheResult;
		}
	
	@Override
	public void SetRegion(int Index, STRegion TheRegion) throws Exception
		{
		// One TIN is taken per area of the region, and the set is given this layer as parent.
		if (TheTINSets[Index] == null)  TheTINSets[Index] = new STTINSet();
	
		int NumAreas = TheRegion.GetNumAreas();
	
		STTIN[] TheTINs = new STTIN[NumAreas];
		for (int i = 0; i < NumAreas; i++)  TheTINs[i] = TheRegion.GetTIN(i);
	
		TheTINSets[Index].SetTINs(TheTINs);
		TheTINSets[Index].SetParent(this);
	
		SetBoundsDirty();
		}
	

	
	//Constructor.
	public STLayerTIN() throws Exception
		{
		SetName("TIN Layer");
	
		//Set Extent.
		STBounds TheBounds = new STBounds(-200, 200, 400, -400);
		SetExtent(TheBounds);
	
		//Create our TheTINSet array with one entry.
		TheTINSets = new STTINSet[1];
		// The count stays 0 until SetNumFeatures, InsertRow or ReadProperties sets it.
		TheTINSets[0] = new STTINSet();
		}
	
	public void SetMaxTINSets(int NewMaxTINSets)
		{
		// Zero drops the array and the count; a larger size copies the used slots into a new
		// array, and a smaller non-zero size changes nothing.
		if (NewMaxTINSets == 0)
			{
			TheTINSets = null;
			NumTINSets = 0;
			}
		else if (TheTINSets == null)
			{
			TheTINSets = new STTINSet[NewMaxTINSets];
			}
		else if (TheTINSets.length < NewMaxTINSets)
			{
			STTINSet[] NewTINSets = new STTINSet[NewMaxTINSets];
			for (int i = 0; i < NumTINSets; i++)
				{
				NewTINSets[i] = TheTINSets[i];
				}
			TheTINSets = NewTINSets;
			}
		}
	
	}
