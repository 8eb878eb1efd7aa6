/*
 * Turns the outline of each input region into a baseline polyline by repeatedly reshaping a copy
 * of its vertex list. FindBaseline for a layer walks every feature, and FindBaseline for a region
 * prepares the coordinates. FillValleys, SmoothPeaksForward and SmoothPeaksBackword then edit the
 * arrays in place and return the new vertex count. These helpers share the SomethingChanged field:
 * each pass clears it, any edit sets it, and the loops stop when a pass leaves it false or after
 * NumIterations passes. MySettingsPanel moves values between the dialog controls and the fields,
 * and the result is written as linestrings with a table of source row and label.
 */
package com.ZalviVik.VectorTransform;

import com.ZalviVik.App.STKeyListener;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STJSONReaderNode;
import com.ZalviVik.Base.STJSONWriter;
import com.ZalviVik.Base.STProperties;
import com.ZalviVik.Base.STScriptingClass;
import com.ZalviVik.Base.STTransformVector;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRegionLabelStreams;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STLayerVectors;
import com.ZalviVik.Settings.STCheckBoxControl;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STInputColumnControl;
import com.ZalviVik.Settings.STInputControl;
import com.ZalviVik.Settings.STOutputControl;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Table.STColumn;
import com.ZalviVik.Table.STTable;
import com.ZalviVik.Utility.STGeometryUtil;
import com.ZalviVik.Vector.STRegion;

import java.awt.event.KeyEvent;

@STScriptingClass
public class STPolylineBaseline
	extends STTransformVector
{

	/**
	 * Dialog tab whose controls mirror the outer instance's fields: SetSettingsToUI builds them
	 * from the current values and GetSettingsFromUI copies edits back, so GetSettingsFromUI must
	 * only run after SetSettingsToUI has created the controls.
	 */
	private class MySettingsPanel
		extends STControlPanel
	{

		private STInputControl InputControl=null;
		private STInputColumnControl InputLabelColumnControl=null;
		private STTextFieldControl WidthControl=null;
		private STTextFieldControl PointToPointDistanceToleranceControl=null;
		private STTextFieldControl MaxAngleChangePerDistanceControl=null;
		private STTextFieldControl AngleDistanceToleranceControl=null;
		private STTextFieldControl NumIterationsControl=null;
		private STCheckBoxControl ReverseDirectionControl=null;
		private STOutputControl OutputControl=null;

		@Override
		public void SetSettingsToUI()
			throws Exception
		{
			//Input
			InputControl=AddInputControl("Input:",0);
			// The attribute list is tied to the input control and starts at LabelColumnIndex; its
			// selected index later picks the table column copied into each output Label.
			InputLabelColumnControl=AddInputColumnControl(InputControl,
				"Attribute:",LabelColumnIndex);
			// Width is stored in no field; it only fills the three tolerance controls below when a
			// key is released in it.
			WidthControl=AddTextFieldControl("Width:",1);
			WidthControl.AddKeyListener(
				new STKeyListener()
				{
					// Runs only after SetSettingsToUI has finished, so the tolerance controls it
					// writes already exist even though they are created after this listener. A
					// width of 50 sets the angle distance tolerance to 50, the point-to-point
					// tolerance to 0.5 and the max angle change to 0.1; a width of 0 gives an
					// infinite max angle change under double division.
					@Override
					public void KeyReleased(KeyEvent evt)
						throws Exception
					{
						double Width=WidthControl.GetDouble();
						AngleDistanceToleranceControl.SetDouble(Width);
						PointToPointDistanceToleranceControl.SetDouble(Width/100.0);
						MaxAngleChangePerDistanceControl.SetDouble(5.0/Width);
					}
				});
			PointToPointDistanceToleranceControl=AddTextFieldControl(
				"Point To Point Distance Tolerance:",PointToPointDistanceTolerance);
			MaxAngleChangePerDistanceControl=AddTextFieldControl(
				"Max Angle Change Per Distance:",MaxAngleChangePerDistance);
			AngleDistanceToleranceControl=AddTextFieldControl(
				"Angle Distance Tolerance:",AngleDistanceTolerance);
			NumIterationsControl=AddTextFieldControl("Number of Iterations:",NumIterations);
			ReverseDirectionControl=AddCheckBoxControl("Reverse Direction",ReverseDirection);
			OutputControl=AddOutputControl("Output:",0);
			UpdateBounds();
		}

		@Override
		public void GetSettingsFromUI()
			throws Exception
		{
			//Input
			SetInput(0,InputControl);
			LabelColumnIndex=InputLabelColumnControl.GetSelectedIndex();
			PointToPointDistanceTolerance=PointToPointDistanceToleranceControl.GetDouble();
			MaxAngleChangePerDistance=MaxAngleChangePerDistanceControl.GetDouble();
			AngleDistanceTolerance=AngleDistanceToleranceControl.GetDouble();
			NumIterations=NumIterationsControl.GetInt();
			ReverseDirection=ReverseDirectionControl.GetSelected();
			SetOutput(0,OutputControl);
		}

	}

	/**
	 * In FillValleys a following vertex closer than this in both X and Y is deleted; this is the
	 * only setting written to and read from saved properties.
	 */
	private double PointToPointDistanceTolerance=0.001;
	/**
	 * Degrees of turn allowed per unit of path length; the allowance at a vertex is this times the
	 * summed lengths of its two adjoining segments.
	 */
	private double MaxAngleChangePerDistance=10.0;
	/**
	 * A vertex flagged by FillValleys is deleted when the chord between its neighbours is shorter
	 * than this, and otherwise moved onto that chord.
	 */
	private double AngleDistanceTolerance=1.0;
	/**
	 * Upper bound on passes in each of the two reshaping loops in FindBaseline.
	 */
	private int NumIterations=10000;
	private int LabelColumnIndex=0;
	/**
	 * When true, vertices are processed in reverse order and reversed back before output.
	 */
	private boolean ReverseDirection=false;
	/**
	 * Cleared by FindBaseline before each pass, set by any helper edit, and read as the loop's
	 * continue condition.
	 */
	private boolean SomethingChanged=false;

	@Override
	public void WriteProperties(STJSONWriter TheWriter)
		throws Exception
	{
		super.WriteProperties(TheWriter);
		// Nests this class's value in its own object after the base class writes its properties,
		// matching the child node ReadProperties looks for.
		TheWriter.OpenObject("STPolylineBaseline");
		TheWriter.Write("PointToPointDistanceTolerance",PointToPointDistanceTolerance);
		TheWriter.CloseObject();
	}

	@Override
	public void ReadProperties(STJSONReaderNode ParentNode)
		throws Exception
	{
		super.ReadProperties(ParentNode);
		STJSONReaderNode MyNode=ParentNode.GetChildNode("STPolylineBaseline");
		// Without a saved node the current tolerance is kept; Get also falls back to the current
		// value when the key is absent.
		if(MyNode!=null)
		{
			PointToPointDistanceTolerance=
				MyNode.Get("PointToPointDistanceTolerance",PointToPointDistanceTolerance);
		}
	}

	@Override
	public void GetProperties(STProperties TheSettings)
		throws Exception
	{
		super.GetProperties(TheSettings);
		TheSettings.Add(STPolylineBaseline.class,"PointToPointDistanceTolerance",
			PointToPointDistanceTolerance);
	}

	@Override
	public void SetProperties(STProperties TheSettings)
		throws Exception
	{
		super.SetProperties(TheSettings);
		// Read back under the same class and name used in GetProperties, with the current value as
		// the default.
		PointToPointDistanceTolerance=TheSettings.Get(STPolylineBaseline.class,
			"PointToPointDistanceTolerance",PointToPointDistanceTolerance);
	}

	@Override
	public STBase.PHASE GetPhase()
	{
		return(STBase.PHASE.DEVELOPMENT);
	}

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog)
		throws Exception
	{
		super.AddSettingsPanels(TheDialog);
		TheDialog.AddTabPanel("Settings",new MySettingsPanel(),true);
	}

	@Override
	public int GetNumInputs()
	{
		return(1);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] GetInputClasses(int Index)
		throws Exception
	{
		// Same single input type for any index, since GetNumInputs reports one.
		return(new Class[]{STLayerRegions.class});
	}

	@Override
	public int GetNumOutputs()
	{
		return(1);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] GetOutputClasses(int Index)
		throws Exception
	{
		return(new Class[]{STLayerRegionLabelStreams.class});
	}

	@Override
	public String GetDefaultOutputName(int Index)
		throws Exception
	{
		return("Baseline");
	}

	@Override
	public void Process()
		throws Exception
	{
		STLayerVectors TheLayer=(STLayerVectors)GetInput(0);
		STLayerRegions TheOutputLayer=(STLayerRegions)GetOutput(0);
		// Point layers produce no baseline and leave the output layer untouched.
		if(!(TheLayer instanceof STLayerPoint))
		{
			FindBaseline(TheLayer,TheOutputLayer);
		}
	}

	@Override
	public String GetMenuItemText()
	{
		return("To Baseline...");
	}

	/**
	 * Shifts every later vertex one slot left over Index and returns the reduced count. The arrays
	 * keep their length, so the old last slot still holds a copy and only the returned count marks
	 * the valid range; with count 5 and Index 2, slots 3 and 4 move to 2 and 3 and 4 is returned.
	 */
	private int DeletePoint(double[] Xs,double[] Ys,int NumPoints,int Index)
	{
		for(int k=Index; k<NumPoints-1; k++)
		{
			Xs[k]=Xs[k+1];
			Ys[k]=Ys[k+1];
		}
		NumPoints--;
		return(NumPoints);
	}

	/**
	 * One pass over interior vertices 1 to NumPoints-2. The bound is re-read each step, so
	 * deletions shorten the pass at once. A vertex whose turn falls below minus its allowance is
	 * either removed or pulled onto the chord between its neighbours.
	 */
	private int FillValleys(double[] Xs,double[] Ys,int NumPoints)
	{
		for(int j=1; j<NumPoints-1; j++)
		{//for each vertex, find the change in direction
			double X0=Xs[j-1];
			double Y0=Ys[j-1];
			double X1=Xs[j];
			double Y1=Ys[j];
			double X2=Xs[j+1];
			double Y2=Ys[j+1];
			double DX=X2-X0;
			double DY=Y2-Y0;
			double DX0=X1-X0;
			double DY0=Y1-Y0;
			double DX1=X2-X1;
			double DY1=Y2-Y1;
			double D1=Math.sqrt(DX*DX+DY*DY);
			double D0=Math.sqrt(DX0*DX0+DY0*DY0);
			double D11=Math.sqrt(DX1*DX1+DY1*DY1);
			double DistanceTraveled=D0+D11;
			// The turn is tested unless the next vertex lies within PointToPointDistanceTolerance
			// of this one in both X and Y. The last interior vertex is always tested, because
			// there j+1 is the endpoint.
			if((j==NumPoints-2)||!(Math.abs(DX1)<PointToPointDistanceTolerance&&
				Math.abs(DY1)<PointToPointDistanceTolerance))
			{
				double Theta=STGeometryUtil.FindVertexAngle(X0,Y0,X1,Y1,X2,Y2,false);
				// The tiny bump and wrap keep Theta in [0,360), so subtracting 180 gives a signed
				// change that is about zero on a straight run.
				Theta+=0.000000001;
				if(Theta>=360.0) Theta-=360.0;
				double DirectionChange=Theta-180.0;
				// With a max of 10 per unit and segments of 0.5 and 0.5, a 10 degree turn is
				// allowed.
				double AllowableChange=MaxAngleChangePerDistance*DistanceTraveled;
				if(DirectionChange<-AllowableChange)
				{
					if(D1<AngleDistanceTolerance)
					{//fill in this vertex
						NumPoints=DeletePoint(Xs,Ys,NumPoints,j);
						SomethingChanged=true;
					}
					else
					{
						// Places the vertex on the chord from X0 to X2 at fraction D0/(D0+D11) of
						// its length, since D1*(D0/D11)/(1+D0/D11) equals D1*D0/(D0+D11). With
						// D0=3, D11=1 and D1=3.5 it lands 2.625 along the chord.
						double D3=(D1*(D0/D11))/(1.0+D0/D11);
						double DX4=D3*(DX/D1);
						double DY4=D3*(DY/D1);
						Xs[j]=X0+DX4;
						Ys[j]=Y0+DY4;
						SomethingChanged=true;
					}
				}
				else
				{
					Xs[j]=X1;//put this vertex back in case it was changed earlier
					Ys[j]=Y1;
				}
			}
			else
			{//next point is too close to this one, remove it
				// After deleting j+1, j still advances, so the vertex that slid into slot j+1 is
				// examined as the next centre.
				NumPoints=DeletePoint(Xs,Ys,NumPoints,j+1);
			}
		}
		return(NumPoints);
	}

	/**
	 * Same signed turn as in FillValleys for vertex j. MovingBackward swaps the neighbours so the
	 * turn is measured walking from j+1 to j-1, and LeftHand is passed through to the angle
	 * routine.
	 */
	private double FindDirectionChange(double[] Xs,double[] Ys,int j,boolean MovingBackward,
		boolean LeftHand)
	{
		{//find the change in direction at this vertex
			double X0=Xs[j-1];
			double Y0=Ys[j-1];
			double X1=Xs[j];
			double Y1=Ys[j];
			double X2=Xs[j+1];
			double Y2=Ys[j+1];
			if(MovingBackward)
			{
				X0=Xs[j+1];
				Y0=Ys[j+1];
				X2=Xs[j-1];
				Y2=Ys[j-1];
			}
			double Theta=STGeometryUtil.FindVertexAngle(X0,Y0,X1,Y1,X2,Y2,LeftHand);
			Theta+=0.000000001;
			if(Theta>=360.0) Theta-=360.0;
			double DirectionChange=Theta-180.0;
			return(DirectionChange);
		}
	}

	/**
	 * Sum of the two segment lengths meeting at j; (0,0), (3,4), (3,10) gives 5+6=11.
	 */
	private double FindDistanceTraveled(double[] Xs,double[] Ys,int j)
	{
		double X0=Xs[j-1];
		double Y0=Ys[j-1];
		double X1=Xs[j];
		double Y1=Ys[j];
		double X2=Xs[j+1];
		double Y2=Ys[j+1];
		double DX0=X1-X0;
		double DY0=Y1-Y0;
		double DX1=X2-X1;
		double DY1=Y2-Y1;
		double D0=Math.sqrt(DX0*DX0+DY0*DY0);
		double D1=Math.sqrt(DX1*DX1+DY1*DY1);
		double DistanceTraveled=D0+D1;
		return(DistanceTraveled);
	}

	private double FindLineDistance(double[] Xs,double[] Ys,int Index1,int Index2)
	{
		double X1=Xs[Index1];
		double Y1=Ys[Index1];
		double X2=Xs[Index2];
		double Y2=Ys[Index2];
		double DX1=X2-X1;
		double DY1=Y2-Y1;
		double D1=Math.sqrt(DX1*DX1+DY1*DY1);
		return(D1);
	}

	/**
	 * The smoothing code turns this angle back into an offset using sine for X and cosine for Y.
	 */
	private double FindLineAngle(double[] Xs,double[] Ys,int Index1,int Index2)
	{
		double X1=Xs[Index1];
		double Y1=Ys[Index1];
		double X2=Xs[Index2];
		double Y2=Ys[Index2];
		double Angle1=STGeometryUtil.FindLineAngle(X1,Y1,X2,Y2);
		return(Angle1);
	}

	/**
	 * Scans forward for vertices turning more than their allowance. From such a vertex it steps
	 * ahead while later vertices also exceed the allowance, moves j there, and rotates the segment
	 * leaving j about Xs[j] by the excess turn measured at the first vertex, keeping the segment's
	 * length. The vertex count never changes.
	 */
	private int SmoothPeaksForward(double[] Xs,double[] Ys,int NumPoints)
	{
		boolean Done=false;
		for(int j=1; j<NumPoints-1&&!Done; j++)
		{
			double DistanceTraveled=FindDistanceTraveled(Xs,Ys,j);
			double DirectionChange=FindDirectionChange(Xs,Ys,j,false,false);
			double AllowableChange=MaxAngleChangePerDistance*DistanceTraveled;
			if(DirectionChange>AllowableChange)
			{//this peak needs to be fixed
				double AmountToAdd=0.0;
				double CurrentDirectionChange=DirectionChange;
				int Offset=0;//Offset is index distance to the reference point, and j is used for the point at which the excessive turn occures
				// Stops before reaching the last vertex, so j+Offset+1 stays a valid index for
				// FindDirectionChange and the rotation.
				while(((j+Offset+1)<(NumPoints-1))&&(CurrentDirectionChange>AllowableChange))
				{
					Offset++;//this is the number of points that must be deflected forward
					CurrentDirectionChange=
						FindDirectionChange(Xs,Ys,j+Offset,false,false);
				}
				// When the scan met a vertex within the allowance, stepping back leaves Offset on
				// the last exceeding one; if vertices ran out, Offset stays on the last one
				// checked.
				if(CurrentDirectionChange<=AllowableChange) Offset--;
				j+=Offset;
				AmountToAdd=DirectionChange-AllowableChange;
				// A lone sharp vertex is corrected only by half: a 25 degree turn against a 10
				// degree allowance rotates the segment by 7.5 degrees.
				if(Offset==0) AmountToAdd/=2.0;
				double D1=FindLineDistance(Xs,Ys,j,j+1);
				double Angle1=FindLineAngle(Xs,Ys,j,j+1);
				double NewAngle1=Angle1-AmountToAdd;
				if(NewAngle1<0.0) NewAngle1+=360.0;
				// The new endpoint is the start plus sin(angle)*D1 in X and cos(angle)*D1 in Y, so
				// the angle is taken from the +Y axis.
				double NewDX=Math.sin(Math.toRadians(NewAngle1))*D1;
				double NewDY=Math.cos(Math.toRadians(NewAngle1))*D1;
				Xs[j+1]=Xs[j]+NewDX;
				Ys[j+1]=Ys[j]+NewDY;
				SomethingChanged=true;
			}
		}
		return(NumPoints);
	}

	/**
	 * Mirror of SmoothPeaksForward, walking from the second-last vertex down to index 1. It
	 * measures the turn with reversed neighbours and the left-hand flag, then rotates the segment
	 * from j to j-1 by adding the excess to its angle.
	 */
	private int SmoothPeaksBackword(double[] Xs,double[] Ys,int NumPoints)
	{
		boolean Done=false;
		for(int j=NumPoints-2; j>=1&&!Done; j--)
		{
			double DistanceTraveled=FindDistanceTraveled(Xs,Ys,j);
			double DirectionChange=FindDirectionChange(Xs,Ys,j,true,true);
			double AllowableChange=MaxAngleChangePerDistance*DistanceTraveled;
			if(DirectionChange>AllowableChange)
			{//this peak needs to be fixed
				double AmountToAdd=0.0;
				double CurrentDirectionChange=DirectionChange;
				int Offset=0;//Offset is index distance to the reference point, and j is used for the point at which the excessive turn occures
				// Keeps j-Offset-1 at index 0 or above, so the rotated neighbour exists.
				while(((j-(Offset+1)>=1))&&(CurrentDirectionChange>AllowableChange))
				{
					Offset++;//this is the number of points that must be deflected backward
					CurrentDirectionChange=
						FindDirectionChange(Xs,Ys,j-Offset,false,false);
				}
				if(CurrentDirectionChange<=AllowableChange) Offset--;
				j-=Offset;
				AmountToAdd=DirectionChange-AllowableChange;
				if(Offset==0) AmountToAdd/=2.0;
				double D1=FindLineDistance(Xs,Ys,j,j-1);
				double Angle1=FindLineAngle(Xs,Ys,j,j-1);
				double NewAngle1=Angle1+AmountToAdd;
				if(NewAngle1>=360.0) NewAngle1-=360.0;
				double NewDX=Math.sin(Math.toRadians(NewAngle1))*D1;
				double NewDY=Math.cos(Math.toRadians(NewAngle1))*D1;
				Xs[j-1]=Xs[j]+NewDX;
				Ys[j-1]=Ys[j]+NewDY;
				SomethingChanged=true;
			}
		}
		return(NumPoints);
	}

	/**
	 * Reverses the first NumPoints entries of both arrays in place by swapping from the ends
	 * toward the middle; with an odd count the middle vertex stays put.
	 */
	public void FlipData(double[] Xs,double[] Ys,int NumPoints)
	{
		int HalfNumPoints=NumPoints/2;
		for(int j=0; j<HalfNumPoints; j++)
		{
			double Temp=Xs[j];
			Xs[j]=Xs[NumPoints-j-1];
			Xs[NumPoints-j-1]=Temp;
			Temp=Ys[j];
			Ys[j]=Ys[NumPoints-j-1];
			Ys[NumPoints-j-1]=Temp;
		}
	}

	/**
	 * Returns {Xs, Ys} of the baseline, or null when the region has no areas. TheOutput is
	 * replaced for each area, so with several areas the returned arrays come from the last one.
	 */
	public double[][] FindBaseline(STRegion TheInput)
		throws Exception
	{
		double[][] TheOutput=null;
		int NumAreas=TheInput.GetNumAreas();
		for(int AreaIndex=0; AreaIndex<NumAreas; AreaIndex++)
		{
			double[] InputXs=TheInput.GetCoordinateValuesInPoly(AreaIndex,0,0);
			double[] InputYs=TheInput.GetCoordinateValuesInPoly(AreaIndex,0,1);
			int NumInputPoints=InputXs.length;
			// Working copies; the input arrays are never written, and NumOutputPoints marks how
			// much of them stays valid after deletions.
			double[] TempXs=new double[NumInputPoints];
			double[] TempYs=new double[NumInputPoints];
			int NumOutputPoints=NumInputPoints;
			if(!ReverseDirection)
			{
				for(int j=0; j<NumInputPoints; j++)
				{//put the original data into the temp storage
					TempXs[j]=InputXs[j];
					TempYs[j]=InputYs[j];
				}
			}
			else
			{//Reverse direction
				for(int j=0; j<NumInputPoints; j++)
				{//put the original reversed data into the temp storage
					TempXs[j]=InputXs[NumInputPoints-j-1];
					TempYs[j]=InputYs[NumInputPoints-j-1];
				}
			}
			// Set true first so the loop runs at least one pass whenever NumIterations is
			// positive; this first phase only fills valleys until a pass changes nothing.
			SomethingChanged=true;
			for(int j=0; (j<NumIterations)&&SomethingChanged; j++)
			{//fill in valleys
				SomethingChanged=false;
				NumOutputPoints=FillValleys(TempXs,TempYs,NumOutputPoints);
			}
			SomethingChanged=true;
			// Second phase runs forward smoothing, backward smoothing and a valley pass in turn,
			// so vertices moved by smoothing are checked again. It ends when a full round changes
			// nothing or after NumIterations rounds.
			for(int Count=0; SomethingChanged&&Count<NumIterations; Count++)
			{//smooth out the over turns
				SomethingChanged=false;
				NumOutputPoints=SmoothPeaksForward(TempXs,TempYs,NumOutputPoints);
				NumOutputPoints=SmoothPeaksBackword(TempXs,TempYs,NumOutputPoints);
				NumOutputPoints=FillValleys(TempXs,TempYs,NumOutputPoints);
			}
			double[] OutputXs=new double[NumOutputPoints];
			double[] OutputYs=new double[NumOutputPoints];
			if(!ReverseDirection)
			{//put the output data into the output storage
				for(int j=0; j<NumOutputPoints; j++)
				{
					OutputXs[j]=TempXs[j];
					OutputYs[j]=TempYs[j];
				}
			}
			else
			{//put of the output reversed data into the output storage
				// Undoes the earlier reversal so the output keeps the input's vertex order.
				for(int j=0; j<NumOutputPoints; j++)
				{
					OutputXs[j]=TempXs[NumOutputPoints-j-1];
					OutputYs[j]=TempYs[NumOutputPoints-j-1];
				}
			}
			TheOutput=new double[][]{OutputXs,OutputYs};
		}
		return(TheOutput);
	}

	public void FindBaseline(STLayerVectors TheInputLayer,STLayerRegions TheOutputLayer)
		throws Exception
	{
		STRegion TheInput=null;
		int NumShapes=TheInputLayer.GetNumFeatures();
		StartProgress("Finding Baseline","");
		try
		{
			STTable InputTable=TheInputLayer.GetTable();
			STTable OutputTable=new STTable();
			int OriginalRowColumnIndex=OutputTable.InsertColumn(0,STColumn.COLUMN_TYPE.INTEGER,
				"OriginalRow");
			int LabelIndex=OutputTable.InsertColumn(1,STColumn.COLUMN_TYPE.STRING,"Label");
			// Each input shape with coordinates yields one output region, traced in the direction
			// chosen in the dialog, with the source row index and label.
			TheOutputLayer.SetNumFeatures(NumShapes);
			TheOutputLayer.SetRegionType(STRegion.TYPE.LINESTRINGS);
			// Counts filled regions separately from i, so skipped shapes leave no gap in output
			// regions or table rows.
			int NumOutputRegions=0;
			for(int i=0; i<NumShapes; i++)
			{
				UpdateProgress("Converting shape "+(i+1)+" of "+NumShapes,0,NumShapes,i);
				TheInput=TheInputLayer.GetRegion(i);
				// Label text for input row i from the column chosen in the dialog.
				String TheLabel=InputTable.GetStringCell(i,LabelColumnIndex);
				double[][] TheCoordinates=FindBaseline(TheInput);
				if(TheCoordinates==null) continue;
				STRegion BaselineRegion=TheOutputLayer.GetRegion(NumOutputRegions);
				BaselineRegion.SetRegion(TheCoordinates,TheCoordinates[0].length);
				OutputTable.InsertRow(NumOutputRegions);
				// OriginalRow keeps i so each output row can be traced back to its input feature.
				OutputTable.SetCell(NumOutputRegions,OriginalRowColumnIndex,i);
				OutputTable.SetCell(NumOutputRegions,LabelIndex,TheLabel);
				NumOutputRegions++;
			}
			TheOutputLayer.SetTable(OutputTable);
		}
		catch(Exception e)
		{
			throw(e);
		}
		finally
		{
			// Runs on success and failure alike, so the progress started above is always closed.
			EndProgress();
		}
	}

	/**
	 * Changes the allowance without the dialog; the new value applies from the next FindBaseline
	 * call.
	 */
	public void SetMaxAngleChangePerDistance(double NewMaxAngleChangePerDistance)
	{
		MaxAngleChangePerDistance=NewMaxAngleChangePerDistance;
	}

	/**
	 * Changes the direction without the dialog; the new value applies from the next FindBaseline
	 * call.
	 */
	public void SetReverseDirection(boolean NewReverseDirection)
	{
		ReverseDirection=NewReverseDirection;
	}

}
