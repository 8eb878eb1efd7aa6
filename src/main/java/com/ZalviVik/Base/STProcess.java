/*
 * Base for operations that read content objects from numbered input slots and produce content
 * objects in numbered output slots. Each slot is configured through the setters with a DATA kind
 * (NEW, FILE, EXISTING or UNKNOWN), and the slot arrays are sized lazily from GetMaxInputs and
 * GetMaxOutputs, which subclasses override along with the class getters and Process. Process_Run
 * is the single pipeline: it loads file inputs, creates output objects, locks everything, calls
 * Process once or ProcessWithAnimation for several cycles, inserts or saves outputs inside one
 * undo group, then unlocks. Run either calls Process_Run directly or starts a thread whose run
 * method calls it. CancelRun sets a flag that UpdateProgress checks, so cancellation only takes
 * effect when the running process reports progress.
 */
package com.ZalviVik.Base;

import com.ZalviVik.App.STActionListener;
import com.ZalviVik.App.STApp;
import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.App.STUndo;
import com.ZalviVik.Exception.STExceptionUserCanceled;
import com.ZalviVik.File.STFileFormatter;
import com.ZalviVik.File.STFileHandler;
import com.ZalviVik.File.STFileManager;
import com.ZalviVik.File.STFileSelection;
import com.ZalviVik.FileHandlers.STFileGIF;
import com.ZalviVik.FileHandlers.STShapefile;
import com.ZalviVik.Item.STItem;
import com.ZalviVik.Raster.STRaster;
import com.ZalviVik.SRS.STSRS;
import com.ZalviVik.Scene.STLayer;
import com.ZalviVik.Scene.STLayerPoint;
import com.ZalviVik.Scene.STLayerRaster;
import com.ZalviVik.Scene.STLayerRegions;
import com.ZalviVik.Scene.STScene;
import com.ZalviVik.Settings.STControlPanel;
import com.ZalviVik.Settings.STSettingsDialog;
import com.ZalviVik.Settings.STTextFieldControl;
import com.ZalviVik.Transform.STToRaster;
import com.ZalviVik.Utility.STFileUtil;
import com.ZalviVik.Utility.STSystemUtil;
import com.ZalviVik.VectorTransform.STRegionCreator;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.lang.reflect.Constructor;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class STProcess extends STContent implements Runnable {
	/**
	 * RUNNING only while the main try block of Process_Run is executing; its finally block always
	 * puts it back to IDLE, even on failure.
	 */
	private STATE State = STATE.IDLE;
	/**
	 * SetNumInputs allocates InputTypes, Inputs and InputFileSelections together with one length
	 * per input slot, or sets all three to null when there are no inputs.
	 */
	private DATA InputTypes[] = null;												//Used for loading all the inputs
	private STFileSelection[] InputFileSelections = null;
	protected STFileSelection[] OutputFileSelections = null;
	private STContent[] Inputs = null;
	
	/**
	 * Parallel to OutputTypes, OutputNames, OutputHosts and OutputFileSelections; SetNumOutputs
	 * allocates all five at the same length, or nulls them all for zero outputs.
	 */
	private STContent[] Outputs = null;
	private DATA[] OutputTypes = null;
	private String OutputNames[] = null;
	private STContent[] OutputHosts = null;
	/**
	 * One or less runs Process a single time; above one, Process_Run switches to
	 * ProcessWithAnimation, which repeats the process this many times.
	 */
	private int NumCycles = 1;
	/**
	 * Target wait after each animation frame; time already spent waiting for views to repaint is
	 * subtracted from it.
	 */
	private double PauseSeconds = 0;
	/**
	 * When not null, every animation frame is painted to a raster and appended to a GIF file at
	 * this path; null means no file is written.
	 */
	private String FilePath = null;
	/**
	 * Volatile because CancelRun may be called from a different thread than the one executing
	 * Process_Run.
	 */
	private volatile boolean ProcessCanceled = false;
	/**
	 * Guards the lazy sizing in InitializeInputsAndOuputs; Reinitialize clears it so the next
	 * accessor re-sizes the slot arrays and resets every slot to its default.
	 */
	private boolean Initialized = false;
	private boolean ProgressDialogEnabled = true;
	private boolean ResultsDialogEnabled = true;
	/**
	 * Static, so it is shared by every process; Run starts a thread only when both this and the
	 * caller's flag are true.
	 */
	private static boolean GlobalAsynchronous = true;
	
	private static final Lock TheLock = new ReentrantLock();

	
	
	private STProgressDialog	TheProgressDialog = null;
	private STSettingsDialog	ThePropertiesDialog = null;
	private Thread OurThread = null;
	
	/**
	 * Settings tab added by AddAnimationSettings; it edits the enclosing process's NumCycles,
	 * PauseSeconds and FilePath fields directly.
	 */
	private class AnimationSettingsPanel extends STControlPanel {
		private STTextFieldControl NumCyclesControl = null;
		private STTextFieldControl PauseSecondsControl = null;
		private STTextFieldControl FilePathControl = null;
		
		@Override
		public void SetSettingsToUI() throws Exception {
			// The controls are created here and kept in fields, so SetSettingsToUI has to run
			// before GetSettingsFromUI can read them back.
			NumCyclesControl = AddTextFieldControl("Number of Cycles:", Integer.toString(NumCycles), null);
			PauseSecondsControl = AddTextFieldControl("Pause between frames:", Double.toString(PauseSeconds), null);
			FilePathControl = AddTextFieldControl("File Path:", FilePath, null);
			UpdateBounds();
		}
		
		@Override
		public void GetSettingsFromUI() throws Exception {
			NumCycles = NumCyclesControl.GetInt();
			PauseSeconds = PauseSecondsControl.GetDouble();
			// An empty path box is stored as null, which turns GIF output off in
			// ProcessWithAnimation.
			FilePath = FilePathControl.GetText();
			if (FilePath.equals(""))
				FilePath = null;
		}
	};	
	
	public enum STATE {
		IDLE,	//Not executing
		RUNNING
	}
	
	/**
	 * Describes how the content for a slot is obtained when the process runs.
	 */
	public enum DATA {
		UNKNOWN,	//Not specified
		NEW,		//A new object using current parameters
		FILE,		//As an STIO
		EXISTING	//One that already exists
	}
	

	/**
	 * Most public accessors call this first so the slot arrays exist before they are indexed; it
	 * calls the overridable GetMaxInputs and GetMaxOutputs, so the sizes come from the subclass.
	 */
	private void InitializeInputsAndOuputs() {
		if (Initialized == false) {
			if (this.getClass() == STRegionCreator.class) {
				int Test = 12;
			}
			SetNumInputs(GetMaxInputs());
			SetNumOutputs(GetMaxOutputs());	//Configure inputs and outputs for this process - sets arrays to null and size
			Initialized = true;
		}
	}
	
	
	//Load files into inputs, if necessary
	private void SetupInputs() throws Exception {
		STSRS TheRefSystem = null;
		InitializeInputsAndOuputs();
		// Only empty slots of type FILE are loaded here; empty NEW or UNKNOWN slots stay null, and
		// slots set by SetInput or a prior load are left untouched.
		for (int i=0; i<GetMaxInputs(); i++) {
			//If process needs to generate the input data from a file (configured above)
			if (Inputs[i] == null) {
				switch (InputTypes[i]) {
					case FILE:	//Implied that we need to re-create a layer, using a latent create
						Class[] TheClasses = GetInputClasses(i);
						if (TheClasses != null && TheClasses.length > 0) {
							// The first class listed for the slot is instantiated through its
							// no-argument constructor and then filled from the file.
							STContent TheLayer = (STContent)TheClasses[0].newInstance();
							STFileHandler TheFile = InputFileSelections[i].GetFileHandler();
							// When the selection carries no handler, one is resolved from the path
							// with STFileManager for loading and pointed at that path.
							if (TheFile == null) {
								String TheFilePath = InputFileSelections[i].GetFilePath();
								STFileFormatter FileFormat = STFileManager.GetFileFormat(STIO.MODE.LOAD, TheFilePath, null);
								TheFile = FileFormat.GetHandler();
								TheFile.SetPath(TheFilePath);
							}
							TheLayer.SetDataSource(TheFile);
							TheLayer.LoadFromSource(null);	//Load file and assign to input
							Inputs[i] = TheLayer;
						}
						else
							throw new Exception("Sorry, there is an input class missing for input " + i);
						break;
				}
			}
			
			//Verify that it is of the correct class
			if (Inputs[i] != null || i >= GetMaxInputs()) {
				// Each non-null input must match one of the classes allowed for its slot,
				// otherwise the run fails before anything is locked.
				if (CheckInputClass(i, Inputs[i]) == false)
					throw new Exception("Sorry, input " + i + " does not match the process");
				if (TheRefSystem == null && Inputs[i] != null && Inputs[i] instanceof STContentBounded) {
					STContentBounded TheContent = (STContentBounded)Inputs[i];
					if (TheContent.GetRefSystem() != null) {
						TheRefSystem = TheContent.GetRefSystem();
					}
				}
			}
		}
	}
	
	
	//Assign outputs depending on how they are configured
	private void SetupOutputs() throws Exception {
		STSRS TheRefSystem = null;
		InitializeInputsAndOuputs();
		
		// In-place processes write into their inputs, so no output objects are created or checked.
		if (this.GetInPlace() == false) {
			for (int i=0; i<GetMaxOutputs(); i++) {
				// A slot that already holds content is kept as it is, which covers outputs set
				// with SetOutput and objects left from an earlier animation cycle; an empty
				// EXISTING slot is not filled and fails the missing-output check below.
				if (Outputs[i] == null) {
					switch (OutputTypes[i]) {
						case UNKNOWN:
						case NEW:
						case FILE:
							Class[] TheClasses = GetOutputClasses(i);
							if (TheClasses != null && TheClasses.length > 0) {
								Class TheClass = TheClasses[0];
								if (Inputs != null) {
									// Picks the output class to match the input at the same index.
									// Example: allowed output classes {STLayerRaster,
									// STLayerPoint} with input i an STLayerPoint gives an
									// STLayerPoint output; otherwise the first listed class is
									// used.
									if (i<Inputs.length && Inputs[i] != null) {	//If an input of a matching class is present, use its class for the output
										STContent TheInput = Inputs[i];
										for (int j=0; j<TheClasses.length; j++) {
											if (TheClasses[j] == TheInput.getClass())
												TheClass = TheClasses[j];
										}
									}
								}
								if (TheClass != null) {
									STContent TheLayer = (STContent)TheClass.newInstance();
									Outputs[i] = TheLayer;
									String Name = OutputNames[i];
									// A null or empty configured name becomes "Untitled".
									if (Name == null || Name.equals(""))
										Name = "Untitled";
									Outputs[i].SetName(Name);
									// When the process is itself an STIO, it is recorded as the
									// data source of every output it creates.
									if (this instanceof STIO)
										Outputs[i].SetDataSource((STIO)this);
								}
								else
									throw new Exception("Sorry, there are no outputs that match the desired input types");
							}
							else
								throw new Exception("Sorry, there is an input class missing");
							break;
					}
				}
				
				if (Outputs[i] == null)
					throw new Exception("Sorry, output " + i + " is missing");
				
				if (CheckOutputClass(i, Outputs[i]) == false)
					throw new Exception("Sorry, output " + i + " does not match the process");
				if (Outputs[i] instanceof STContentBounded) {
					STContentBounded TheContent = (STContentBounded)Outputs[i];
					if (TheRefSystem != null) {
						if (TheContent.GetRefSystem() == null) {
							TheContent.SetRefSystem((STSRS)TheRefSystem.clone());
						}
					}
					else {
						if (TheContent.GetRefSystem() != null) {
						}
					}
				}
			}
		}
	}
	
	
	//Lock the objects for the operation
	private void LockInputs(boolean RepaintTree) throws Exception {
		// Locks each non-null input; Process_Run pairs this with UnlockInputs in a finally block
		// so inputs are released even when Process throws.
		for (int i=0; i<GetMaxInputs(); i++) {
			if (Inputs[i] != null)
				Inputs[i].Lock(-1, RepaintTree);
		}
	}

	//Lock the objects for the operation
	private void LockOutputs(boolean RepaintTree) throws Exception {
		// Outputs of in-place processes are never locked, matching SetupOutputs, which never
		// creates them.
		if (GetInPlace() == false) {
			for (int i=0; i<GetMaxOutputs(); i++) {
				if (Outputs[i] != null && Outputs[i] instanceof STContent) {
					STContent TheOutput = Outputs[i];
					TheOutput.Lock(-1, RepaintTree);
				}
			}
		}
	}

	
	//Unlock the objects for the operation
	private void UnlockInputs(boolean RepaintTree) {
		// Errors are reported per slot rather than thrown, so one failing unlock does not stop the
		// rest, and a finally block calling this does not replace the exception already
		// propagating.
		for (int i=0; i<GetMaxInputs(); i++) {
			try {
				if (Inputs[i] != null) {
					try {
						Inputs[i].Unlock(RepaintTree);
					} catch (Exception e) {
						STReport.Error(e);
					}
				}
			} catch (Exception e) {
				STReport.Error(e);
			}
		}
	}

	//Unlock the objects for the operation
	private void UnlockOutputs(boolean RepaintTree) {
		if (GetInPlace() == false) {
			for (int i=0; i<GetMaxOutputs(); i++) {
				if (Outputs[i] != null) {
					try {
						Outputs[i].Unlock(RepaintTree);
					} catch (Exception e) {
						STReport.Error(e);
					}
				}
			}
		}
	}

	
	//Finish up outputs once operation is complete
	private void FinalizeOutputs() throws Exception {
		// All insertions are grouped between PushStart and PushEnd so one undo step removes every
		// output added by this run.
		STContent TheHost = null;
		
		STUndo.PushStart();
		
		if (Outputs != null) {
			for (int i=0; i<GetMaxOutputs(); i++) {
				// NEW and UNKNOWN outputs must have a host set with SetOutputHost and must not
				// already have a parent; otherwise the run fails here.
				switch (OutputTypes[i]) {
					case UNKNOWN:
					case NEW: {
						if (Outputs[i].GetParent() == null && OutputHosts[i] != null) {
							TheHost = OutputHosts[i];
							TheHost.InsertContentAtStart(Outputs[i], true);
							// A DELETE entry is recorded so that undoing the run removes the
							// inserted output from its host.
							STUndo.Push(STUndo.OPERATION.DELETE, TheHost, Outputs[i], null);
						}
						else
							throw new Exception("Sorry, the output host is missing for output " + i);
					}
					break;
						
				// The handler comes from the selection, or is looked up for saving by path and by
				// the output's class; the output only adopts it as its data source when it has
				// none yet.
				case FILE:
					if (OutputFileSelections[i] != null) {
						STFileHandler TheProcess = OutputFileSelections[i].GetFileHandler();
						if (TheProcess == null)
							TheProcess = STFileManager.GetFileHandler(STIO.MODE.SAVE, OutputFileSelections[i].GetFilePath(), Outputs[i].getClass());
						if (TheProcess != null) {
							if (Outputs[i].GetDataSource() == null) {
								Outputs[i].SetDataSource(TheProcess);
								TheProcess.SaveToFile(Outputs[i]);
							}
							else
								TheProcess.SaveToFile(Outputs[i]);
						}
						else
							throw new Exception("Sorry, could not find a file handler for " + OutputFileSelections[i].GetFilePath());
					}
					break;
					
				// EXISTING outputs are inserted only when a host was given and the output is not
				// already inside a parent; otherwise nothing is done for them.
				case EXISTING:
					if (OutputHosts[i] != null && Outputs[i] != null) {
						if (Outputs[i].GetParent() == null) {
							TheHost = OutputHosts[i];
							TheHost.InsertContentAtStart(Outputs[i], true);
							STUndo.Push(STUndo.OPERATION.DELETE, TheHost, Outputs[i], null);
						}
					}
					break;
				}
			}
		}
		
		STUndo.PushEnd();
	}
	
	//See if any of the inputs/outputs need to be redrawn
	private boolean GetNeedsRepaint() throws Exception {
		boolean NeedsRepaint = false;
		
		InitializeInputsAndOuputs();
		
		if (Inputs != null) {
			for (int j=0; j<GetMaxInputs() && NeedsRepaint == false; j++) {
				if (Inputs[j] != null && Inputs[j] instanceof STItem) {
					STItem TheItem = (STItem)Inputs[j];
					NeedsRepaint = TheItem.GetNeedsRepaint();
				}
			}
		}
		if (Outputs != null) {
			for (int j=0; j<GetMaxOutputs() && NeedsRepaint == false; j++) {
				if (Outputs[j] != null && Outputs[j] instanceof STItem) {
					STItem TheItem = (STItem)Outputs[j];
					NeedsRepaint = TheItem.GetNeedsRepaint();
				}
			}
		}
		return NeedsRepaint;
	}
	
	
	/**
	 * Holds the target and host captured when the menu was built and forwards a click to
	 * MenuItemAction with them.
	 */
	private class MyProcessMenuListener extends STActionListener {
		private STProcess TheProcess = null;
		private STContent TheTarget = null;
		private STContent TheHost = null;
		
		@Override
		public void ActionPerformed(ActionEvent evt) throws Exception {
			TheProcess.MenuItemAction(TheTarget, TheHost);
		}
		
		public MyProcessMenuListener(STProcess New, STContent NewTarget, STContent NewHost) {
			TheProcess = New;
			TheTarget = NewTarget;
			TheHost = NewHost;
		}
	};
	//-----------------------------------------------------------------------------------------------


	//Throw exception if the user canceled the operation
	private void CheckCanceled() throws STExceptionUserCanceled {
		// Either the progress dialog's cancel button or a CancelRun call causes
		// STExceptionUserCanceled, which escapes through UpdateProgress and out of Process.
		boolean Result = false;
		
		if (this.TheProgressDialog != null)
			Result = this.TheProgressDialog.GetCanceled();
		if (ProcessCanceled)
			Result = true;
		if (Result)
			throw new STExceptionUserCanceled();
	}
	
	
	//Return true if this input matches the class defined in this process
	public boolean CheckInputClass(int Index, Object TheObject) throws Exception {
		boolean Result = false;

		// Delegates to STSettingsDialog.CheckClasses with the allowed classes for the slot, the
		// same test used for outputs.
		Class[] Classes = GetInputClasses(Index);
		Result = STSettingsDialog.CheckClasses(Classes, TheObject);
		return Result;
	}
	
	
	//Return true if this output matches the class defined in this process
	private boolean CheckOutputClass(int Index, Object TheObject) throws Exception {
		boolean Result = false;
		
		Class[] Classes = GetOutputClasses(Index);
		Result = STSettingsDialog.CheckClasses(Classes, TheObject);
		return Result;
	}

	
	//Thread entry point for asynchronous runs
	@Override
	public final void run() {
		try {
			Process_Run();
		} catch (Exception e) {
			STReport.Error(e);
		}
		OurThread = null;
	}

	
	@Override
	public void WriteProperties(STJSONWriter TheWriter) throws Exception {
		super.WriteProperties(TheWriter);
		TheWriter.OpenObject("STProcess");
		
		if (InputTypes != null) {
			TheWriter.Write("InputTypes", InputTypes);
			String[] TheFilePaths = new String[InputTypes.length];
			for (int i=0; i<InputTypes.length; i++) {
				switch (InputTypes[i]) {
					case FILE:
						TheFilePaths[i] = InputFileSelections[i].GetFilePath();
						break;
						
					case EXISTING:
						// An EXISTING input slot is expected to hold content here, since its data
						// source is read directly.
						STIO TheSource = Inputs[i].GetDataSource();
						if (TheSource != null)
							TheFilePaths[i] = TheSource.GetPath();
						break;
				}
			}
			TheWriter.Write("InputFilePaths", TheFilePaths);
		}

		if (OutputTypes != null) {
			TheWriter.Write("OutputTypes", OutputTypes);
			String[] OutputFilePaths = new String[OutputTypes.length];
			for (int i=0; i<OutputTypes.length; i++) {
				switch (OutputTypes[i]) {
					case FILE:
						OutputFilePaths[i] = OutputFileSelections[i].GetFilePath();
						break;
						
					case EXISTING:
						STIO TheSource = Outputs[i].GetDataSource();
						if (TheSource != null)
							OutputFilePaths[i] = TheSource.GetPath();
						break;
				}
			}
			TheWriter.Write("OutputFilePaths", OutputFilePaths);
		}

		TheWriter.CloseObject();
	}
	
	
	@Override
	public void ReadProperties(STJSONReaderNode ParentNode) throws Exception {
		// Saved EXISTING slots come back as FILE slots pointing at the stored path, so the content
		// is loaded from disk on the next run. Example: saved types [EXISTING, NEW] with paths [p,
		// null] reload as [FILE with selection p, NEW].
		super.ReadProperties(ParentNode);

		// Sizing runs first so Inputs and Outputs exist; the type and selection arrays are then
		// replaced from the saved data and stay null if nothing was saved.
		InitializeInputsAndOuputs();
		
		STJSONReaderNode MyNode = ParentNode.GetChildNode("STProcess");
		InputTypes = null;
		OutputTypes = null;
		if (MyNode != null) {
			STJSONReaderNode ArrayNode;
			STJSONReaderNode ChildNode = MyNode.GetChildNode("InputTypes");
			if (ChildNode != null) {
				InputTypes = new DATA[ChildNode.GetNumContent()];
				InputFileSelections = new STFileSelection[InputTypes.length];
				// The path array is indexed in parallel with the types, so every FILE or EXISTING
				// entry needs a path at the same index.
				String[] TheFilePaths = MyNode.Get("InputFilePaths", new String[0]);
				for (int i=0; i<InputTypes.length; i++) {
					ArrayNode = ChildNode.Values[i];
					InputTypes[i] = DATA.valueOf(ArrayNode.ScalarValue);
					switch (InputTypes[i]) {
						case FILE:
							InputFileSelections[i] = new STFileSelection(TheFilePaths[i], null);
							break;
							
						case EXISTING:
							InputTypes[i] = DATA.FILE;
							InputFileSelections[i] = new STFileSelection(TheFilePaths[i], null);
							break;
					}
				}
			}

			ChildNode = MyNode.GetChildNode("OutputTypes");
			if (ChildNode != null) {
				OutputTypes = new DATA[ChildNode.GetNumContent()];
				OutputFileSelections = new STFileSelection[OutputTypes.length];
				String[] OutputFilePaths = MyNode.Get("OutputFilePaths", new String[0]);
				for (int i=0; i<OutputTypes.length; i++) {
					ArrayNode = ChildNode.Values[i];
					OutputTypes[i] = DATA.valueOf(ArrayNode.ScalarValue);
					switch (OutputTypes[i]) {
						case FILE:
							OutputFileSelections[i] = new STFileSelection(OutputFilePaths[i], null);
							break;
							
						case EXISTING:
							OutputTypes[i] = DATA.FILE;
							OutputFileSelections[i] = new STFileSelection(OutputFilePaths[i], null);
							break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Runs asynchronously by default, subject to the global flag.
	 */
	public final void Run() throws Exception {
		Run(true);
	}
	
	public void Run(boolean LocalAsynchronous) throws Exception {
		// The thread is named after the process and given a handler for uncaught exceptions; this
		// call returns immediately while the work continues on the new thread.
		if (GlobalAsynchronous && LocalAsynchronous) {
			OurThread = new Thread(this, GetName());
			OurThread.setUncaughtExceptionHandler(new STUncaughtExceptionHandler("An uncaught exception has occurred"));
			OurThread.start();
		}
		else
			Process_Run();
	}
	
	/**
	 * A count of zero nulls all three input arrays; otherwise every slot starts as NEW with no
	 * content and no file selection.
	 */
	public final void SetNumInputs(int NumInputs) {
		if (NumInputs == 0) {
			InputTypes = null;
			Inputs = null;
			InputFileSelections = null;
		}
		else {
			InputTypes = new DATA[NumInputs];
			Inputs = new STContent[NumInputs];
			InputFileSelections = new STFileSelection[NumInputs];
	
			for (int i=0; i<NumInputs; i++) {
				InputTypes[i] = DATA.NEW;
				Inputs[i] = null;
				InputFileSelections[i] = null;
			}
		}
	}
	
	
	/**
	 * Marked EXISTING so SetupInputs leaves the object alone; it is still checked against the
	 * allowed input classes at run time.
	 */
	public final void SetInput(int Index, STContent New) throws Exception {
		InitializeInputsAndOuputs();
		if (InputTypes == null || Index < 0 || Index >= InputTypes.length)
			throw new Exception("Sorry, the index is out of bounds");
		
		InputTypes[Index] = DATA.EXISTING;
		Inputs[Index] = New;
	}
	
	
	/**
	 * Clearing the content makes SetupInputs or GetInput load the file when the input is next
	 * needed.
	 */
	public final void SetInputAsFile(int Index, String NewFilePath) throws Exception {
		InitializeInputsAndOuputs();
		if (InputTypes == null || Index < 0 || Index >= InputTypes.length)
			throw new Exception("Sorry, the index is out of bounds");

		InputTypes[Index] = DATA.FILE;
		InputFileSelections[Index] = new STFileSelection(NewFilePath, null);
		Inputs[Index] = null;
	}

	
	public final void SetInputAsFile(int Index, STFileSelection TheFileSelection) throws Exception {
		InitializeInputsAndOuputs();
		if (InputTypes == null || Index < 0 || Index >= InputTypes.length)
			throw new Exception("Sorry, the index " + Index + " is out of bounds");

		InputTypes[Index] = DATA.FILE;
		InputFileSelections[Index] = TheFileSelection;
		Inputs[Index] = null;
	}

	
	/**
	 * For an unloaded FILE slot, the layer type is chosen from the extension: tif, jpg and img
	 * give a raster layer, shp gives a point or regions layer according to STShapefile.GetClass,
	 * and csv or anything else throws. An out-of-range index returns null instead of throwing.
	 */
	public final STContent GetInput(int Index) throws Exception {
		STContent Result = null;
		
		InitializeInputsAndOuputs();
		if (InputTypes != null && Index >= 0 && Index < InputTypes.length) {
			if (InputTypes[Index] == DATA.FILE && Inputs[Index] == null) {	//If it is getting the input and it needs to be loaded from a file
				String FilePath = InputFileSelections[Index].GetFilePath();
				String Extention = STFileUtil.GetFileExtension(FilePath);
				STLayer TheLayer = null;
				
				if (Extention.equals("csv"))
					throw new Exception("Sorry, we cannot automatically determine the x and y columns from a csv file, please load this file into BlueSpray and then run the tranform again.");					
				if (Extention.equals("tif") || Extention.equals("jpg") || Extention.equals("img"))
					TheLayer = new STLayerRaster(); else
				if (Extention.equals("shp"))
				{
					Class TheClass = STShapefile.GetClass(FilePath);
					if (TheClass == STLayerPoint.class)
						TheLayer = new STLayerPoint(); else
					if (TheClass == STLayerRegions.class)
						TheLayer = new STLayerRegions();
				}
				else
					throw new Exception("Sorry, we cannot automatically determine the layer type from this file (" + FilePath + "), please load this file into BlueSpray and then run the tranform again.");

				// A shapefile whose class is neither points nor regions leaves the layer null, so
				// nothing is loaded and the slot stays empty.
				if (TheLayer != null)
					STFileManager.LoadFromFile(FilePath, TheLayer);
				
				Inputs[Index] = TheLayer;
			}
			Result = Inputs[Index];
		}
		return Result;
	}
	
	/**
	 * Returns a selection only for FILE slots; every other kind yields null.
	 */
	public final STFileSelection GetInputFileSelection(int Index) throws Exception {
		STFileSelection Result = null;

		InitializeInputsAndOuputs();
		if (InputTypes != null) {
			switch (InputTypes[Index]) {
				case FILE:
					Result = InputFileSelections[Index];
					break;
			}
		}
		return Result;
	}
	
	
	/**
	 * A count of zero nulls all five output arrays; otherwise every slot starts as UNKNOWN with no
	 * name, host, file selection or content.
	 */
	public final void SetNumOutputs(int NumInputs) {
		if (NumInputs == 0) {
			OutputTypes = null;
			OutputFileSelections = null;
			OutputNames = null;
			OutputHosts = null;
			Outputs = null;
		}
		else {
			OutputTypes = new DATA[NumInputs];
			OutputFileSelections = new STFileSelection[NumInputs];
			OutputNames = new String[NumInputs];
			OutputHosts = new STContent[NumInputs];
			Outputs = new STContent[NumInputs];
			
			for (int i=0; i<NumInputs; i++) {
				OutputTypes[i] = DATA.UNKNOWN;
				OutputFileSelections[i] = null;
				OutputNames[i] = null;
				OutputHosts[i] = null;
				Outputs[i] = null;
			}
		}
	}
	
	/**
	 * Unlike GetInput, an index outside the array throws instead of returning null.
	 */
	public final STContent GetOutput(int Index) throws Exception {
		InitializeInputsAndOuputs();
		STContent Result = null;
		if (Outputs == null || Index < 0 || Index >= Outputs.length)
			throw new Exception("Sorry, the index is out of bounds");
	
		Result = Outputs[Index];
		return Result;
	}

	public final STFileSelection GetOutputFileSelection(int Index) throws Exception {
		STFileSelection Result = null;
		
		InitializeInputsAndOuputs();
		if (OutputTypes != null) {
			switch (OutputTypes[Index]) {
				case FILE:
					Result = OutputFileSelections[Index];
					break;
			}
		}
		return Result;
	}
	
	
	/**
	 * Switching a slot to a file drops any name and content, so SetupOutputs creates a fresh
	 * object and FinalizeOutputs saves it to this path.
	 */
	public final void SetOutputToFile(int Index, String TheFilePath) throws Exception {
		InitializeInputsAndOuputs();
		if (Index >= GetNumOutputs())
			throw new Exception("Sorry, the this process does not have enough outputs");
		
		OutputTypes[Index] = DATA.FILE;
		OutputFileSelections[Index] = new STFileSelection(TheFilePath, null);
		OutputNames[Index] = null;
		Outputs[Index] = null;
	}

	public final void SetOutputToFile(int Index, STFileSelection TheFileSelection) throws Exception {
		InitializeInputsAndOuputs();
		if (Index >= GetNumOutputs())
			throw new Exception("Sorry, the this process does not have enough outputs");
		
		OutputTypes[Index] = DATA.FILE;
		OutputFileSelections[Index] = TheFileSelection;
		OutputNames[Index] = null;
		Outputs[Index] = null;
	}

	/**
	 * Marks the slot EXISTING so SetupOutputs keeps this object; FinalizeOutputs inserts it only
	 * if a host was also set and it has no parent.
	 */
	public final void SetOutput(int Index, STContent New) throws Exception {
		InitializeInputsAndOuputs();
		if (Index >= GetMaxOutputs())
			throw new Exception("Sorry, the this process does not have enough outputs");
		
		OutputTypes[Index] = DATA.EXISTING;
		OutputFileSelections[Index] = null;
		OutputNames[Index] = null;
		Outputs[Index] = New;
	}

	
	public final void SetOutputAsNew(int Index, String NewName) throws Exception {
		InitializeInputsAndOuputs();
		if (OutputHosts == null)
			throw new Exception("Sorry, this process does not have any outputs");
		if (Index >= GetMaxOutputs())
			throw new Exception("Sorry, the this process does not have enough outputs");
		
		OutputTypes[Index] = DATA.NEW;
		OutputFileSelections[Index] = null;
		OutputNames[Index] = NewName;
		Outputs[Index] = null;
	}
	
	/**
	 * Also switches the slot to NEW. With a null name, the default output name is made unique
	 * within the host. An index at or beyond GetMaxOutputs is ignored without error.
	 */
	public final void SetOutputHost(int Index, STContent TheHost, String Name) throws Exception {
		InitializeInputsAndOuputs();
		if (OutputHosts != null && Index < GetMaxOutputs()) {
			if (Index >= OutputHosts.length)
				throw new Exception("Sorry, the output host array is not long enough");

			OutputHosts[Index] = TheHost;
			OutputTypes[Index] = DATA.NEW;
			if (Name == null) {
				Name = GetDefaultOutputName(Index);
				Name = TheHost.MakeNameUnique(Name, null);
			}
			OutputNames[Index] = Name;
		}
	}
	
	public final STContent GetOutputHost(int Index) {
		InitializeInputsAndOuputs();
		return OutputHosts[Index];
	}
	
	public DATA GetOutputType(int Index) {
		return OutputTypes[Index];
	}
	

	/**
	 * Instantiates the first class listed for output slot 0 through its public no-argument
	 * constructor, or returns null when no class is listed.
	 */
	public final STBase GetDefaultOutput(int Index) throws Exception {
		STBase TheObject = null;
		
		InitializeInputsAndOuputs();
		Class[] TheClasses = GetOutputClasses(0);
		if (TheClasses != null && TheClasses[0] != null) {
			Constructor TheConstructor = TheClasses[0].getConstructor();
			TheObject = (STBase)TheConstructor.newInstance();
		}
		return TheObject;
	}
	
	/**
	 * The next accessor call re-sizes the arrays, discarding every configured input and output.
	 */
	public final void Reinitialize() {
		Initialized = false;
	}
	
	public final STATE GetState() {
		return State;
	}
	
	public final void SetPropertiesDialog(STSettingsDialog New) {
		ThePropertiesDialog = New;
	}
	
	public void SetProgressDialog(STProgressDialog New) {
		TheProgressDialog = New;
	}

	public final STProgressDialog GetProgressDialog() {
		return TheProgressDialog;
	}

	public final void AddAnimationSettings(STSettingsDialog TheDialog) throws Exception {
		TheDialog.AddTabPanel("Animation", (new AnimationSettingsPanel()), false);
	}

	
	//--------------Item dialog stuff---------------------------------------------------------------
	//_Start the progress display and optionally clear the message..
	public final void StartProgress(String Title, String Message) {
		if (ProgressDialogEnabled) {
			if (STApp.GetShowDialogs()) {
				if (TheProgressDialog == null) {
					TheProgressDialog = new STProgressDialog(null, false);
					if (Title != null)
						TheProgressDialog.setTitle(Title);
					TheProgressDialog.SetMessage(Message);
				}
				else
					TheProgressDialog.IncrementLevel();
				TheProgressDialog.setVisible(true);
			}
		}
	}
	
	//_Update the progress display and check whether the user canceled
	public final void UpdateProgress(String Message, int Min, int Max, int Current) throws STExceptionUserCanceled {
		// Cancellation is checked before anything else, so it is honoured even when dialogs are
		// disabled.
		CheckCanceled();
		if (ProgressDialogEnabled) {
			if (STApp.GetShowDialogs()) {
				if (TheProgressDialog != null) {
					// With no message and a zero minimum, a count message is built. Example:
					// Current 3 and Max 10 show "3 of 10".
					if (Message == null && Min == 0)
						Message = "" + Current + " of " + Max;
					TheProgressDialog.SetProgress(Min, Max, Current);
					if (Message != null)
						TheProgressDialog.SetMessage(Message);
				}
			}
		}
	}
	
	//_Complete the progress status and remove it if it is the last one
	public final void EndProgress() {
		// Lowers the nesting level and hides and drops the dialog once the level falls below zero,
		// so the next StartProgress creates a new one.
		if (ProgressDialogEnabled) {
			if (STApp.GetShowDialogs()) {
				if (TheProgressDialog != null) {
					TheProgressDialog.DecrementLevel();
					if (TheProgressDialog.GetCurrentLevel() < 0) {
						TheProgressDialog.setVisible(false);
						TheProgressDialog = null;
					}
				}
			}
		}
	}
	//-----------------------------------------------------------------------------------------------

	
	
	
	//Add popup menu items
	public void AddMenuItems(Container TheMenu, STContent TheTarget, STContent TheHost) {
		// No item is added when GetMenuItemText returns null; otherwise the phase postfix is
		// appended to the menu text.
		String TheText = GetMenuItemText();
		if (TheText != null) {
			TheText = TheText + GetPhase().GetPostfix();
			MyProcessMenuListener TheMenuListener = new MyProcessMenuListener(this, TheTarget, TheHost);
			STSystemUtil.AddMenuItem(TheMenu, "", TheText, TheMenuListener);
		}
	}
	
	//This should be overridden to provide a general menu pass through
	public void MenuItemAction(STContent TheTarget, STContent TheHost) throws Exception {
		OpenProcessDialog(this, TheTarget, TheHost, null, true);
	}
	
	
	/**
	 * The base process has no inputs; subclasses override this, and the slot arrays are sized from
	 * GetMaxInputs, which defaults to this value.
	 */
	@STExtensionFunction(ReturnName = "NumInputs", Parameters = "", Default = "1")
	public int GetNumInputs() {
		return 0;
	}

	@STExtensionFunction(ReturnName = "MaxInputs", Parameters = "", Default = "1")
	public int GetMaxInputs() {
		return GetNumInputs();
	}

	@STExtensionFunction(ReturnName = "AllowableClasses", Parameters = "Index", Default = "STLayerRaster.class")
	public Class[] GetInputClasses(int Index) throws Exception {
		Class[] Result = null;
		
		Result = new Class[] { STLayerRaster.class };
		return Result;
	}
	
	@STExtensionFunction(ReturnName = "InPlaceFlag", Parameters = "", Default = "false")
	public boolean GetInPlace() {
		return false;
	}

	@STExtensionFunction(ReturnName = "Modifies", Parameters = "", Default = "true")
	public boolean GetModifies() {
		return true;
	}

	
	@STExtensionFunction(ReturnName = "NumOutputs", Parameters = "", Default = "1")
	public int GetNumOutputs() {
		return 0;
	}
	
	@STExtensionFunction(ReturnName = "MaxOutputs", Parameters = "", Default = "1")
	public int GetMaxOutputs() {
		return GetNumOutputs();
	}

	@STExtensionFunction(ReturnName = "OutputClass", Parameters = "Index", Default = "STLayerRaster.class")
	public Class[] GetOutputClasses(int Index) throws Exception {
		Class[] Result = null;
		
		Result = new Class[] { STLayerRaster.class };
		return Result;
	}
	
	@STExtensionFunction(ReturnName = "DefaultOutputName", Parameters = "OutputIndex", Default = "New")
	public String GetDefaultOutputName(int Index) throws Exception {
		String Result;
		
		Result = "New";
		return Result;
	}
	
	
	/**
	 * FILE slots report their path; other kinds report the stored name, which replaces the default
	 * even when it is null.
	 */
	public final String GetOutputName(int Index) throws Exception {
		String Result = GetDefaultOutputName(Index);
		
		InitializeInputsAndOuputs();
		if (OutputTypes != null) {
			switch (OutputTypes[Index]) {
				case EXISTING:
				case NEW:
				case UNKNOWN:
					if (OutputNames != null && Index >= 0) {
						Result = OutputNames[Index];
					}
					break;

				case FILE:
					if (OutputFileSelections != null && Index >= 0) {
						Result = OutputFileSelections[Index].GetFilePath();
					}
					break;
			}
		}
		return Result;
	}
	
	
	
	/**
	 * Hook called at the start of Process_Run before inputs are set up; the base does nothing.
	 */
	public void ProcessStart() throws Exception {
	}

	/**
	 * Hook called only after a run that completed without an exception; the base does nothing.
	 */
	public void ProcessEnd() throws Exception {
	}
	
	
	@STExtensionFunction(ReturnName = "", Parameters = "", Default = "Calls Process(Inputs,Outputs)")
	public void ProcessWithAnimation() throws Exception {
		STFileGIF TheWriter = null;

		try {
			StartProgress("Animating", "");
			for (int i=0; i<NumCycles; i++) {
				//Update the progress
				UpdateProgress("Creating frame " + (i+1) + " of " + NumCycles, 0, NumCycles, i);
				
				//Do the process on this cycle
				if (GetInPlace() == false && i > 0) {	//We can do this only if the inputs and outputs match
					if (GetMaxInputs() == GetMaxOutputs()) {
						STContent[] NewInputs = new STContent[Inputs.length];
						for (int j=0; j<Inputs.length; j++)
							NewInputs[j] = Outputs[j];
						SetupOutputs();	//Needs to redo the setup
						Process(NewInputs, Outputs);
					}
					else
						throw new Exception("Sorry, we can't do animation unless the inputs and outputs match");
				}
				else {
					Process(Inputs, Outputs);
				}
				
				if (Outputs != null) {
					for (int j=0; j<Outputs.length; j++) {
						if (Outputs[j] != null && Outputs[j] instanceof STItem) {
							STItem TheItem = (STItem)Outputs[j];
							TheItem.RepaintViews();
						}
					}
				}

				if (GetInPlace() && Inputs != null) {
					for (int j=0; j<Inputs.length; j++) {
						if (Inputs[j] != null && Inputs[j] instanceof STItem) {
							STItem TheItem = (STItem)Inputs[j];
							TheItem.RepaintViews();
						}
					}
				}
				
				STRaster TheAnimationRaster = null;
				// A frame is painted only when a GIF path is set and the first input sits in a
				// parent, which is cast to STScene; the 1000 by 1000 grey raster covers the AOI
				// bounds if set, otherwise the scene extent.
				if (FilePath != null && Inputs[0].GetParent() != null) {
					STContent TheLayer = Inputs[0];
					STScene TheParent = (STScene)TheLayer.GetParent();
					STBounds TheBounds = TheParent.GetExtent();
					if (TheParent.GetAOIBounds() != null)
						TheBounds = TheParent.GetAOIBounds();

					TheAnimationRaster = STToRaster.Paint(TheParent, TheBounds, 1000, 1000, STRaster.PIXEL_TYPE.GRAY, null, false);
				}
				
				// Unlocking between frames lets views repaint; the objects are locked again at the
				// end of the cycle, so Process_Run's finally blocks still find them locked.
				UnlockInputs(false);
				UnlockOutputs(false);
				
				if (TheAnimationRaster != null) {
					// The GIF writer is opened with the first frame's raster and every frame is
					// appended; it is closed only after the last cycle completes.
					if (TheWriter == null) {
						TheWriter = new STFileGIF();
						TheWriter.SetProgressDialog(GetProgressDialog());
						TheWriter.SetProgressDialogEnabled(GetProgressDialogEnabled());
						TheWriter.SetPath(FilePath);
						TheWriter.OpenRasterForWriting(TheAnimationRaster, true);
					}
					TheWriter.WriteRaster(TheAnimationRaster);
				}
				
				// Outputs are inserted into hosts or saved only once, so later cycles update the
				// same objects in place.
				if (i == 0)
					FinalizeOutputs();	//Finalize the outputs on the first cycle only
				
				//Pause
				double SecondsToPause = PauseSeconds;
				if (GetNeedsRepaint()) {
					for (int Count=0; GetNeedsRepaint() && Count<5; Count++) {
						Thread.sleep(100);
						SecondsToPause -= .1;
					}
				}
				if (SecondsToPause > 0)
					Thread.sleep((int)(SecondsToPause * 1000));
				LockInputs(false);
				LockOutputs(false);
			}
			if (TheWriter != null) {
				TheWriter.CloseRasterFromWriting();
			}
		}
		finally {
			EndProgress();
		}
	}
	
	@STExtensionFunction(ReturnName = "", Parameters = "", Default = "Calls Process(Inputs,Outputs)")
	public void Process() throws Exception {
		Process(Inputs, Outputs);
	}

	@STExtensionFunction(ReturnName = "", Parameters = "Inputs,Outputs", Default = "Exception")
	public void Process(STContent[] Inputs, STContent[] Outputs) throws Exception {
		throw new Exception("Sorry, the process does not appear to have provided a 'Process()' function");
	}
	
	
	public void SetProgressDialogEnabled(boolean New) {
		ProgressDialogEnabled = New;
	}
	public final boolean GetProgressDialogEnabled() {
		return ProgressDialogEnabled;
	}
	public void SetResultsDialogEnabled(boolean New) {
		ResultsDialogEnabled = New;
	}
	public final boolean GetResultsDialogEnabled() {
		return ResultsDialogEnabled;
	}

	/**
	 * True only when this process allows its progress dialog and the application is showing
	 * dialogs.
	 */
	public final boolean GetShowDialogs() {
		boolean Result = false;

		if (ProgressDialogEnabled) {
			if (STApp.GetShowDialogs()) {
				Result = true;
			}
		}
		
		return Result;
	}

	//Run the system - the main entry point
	public void Process_Run() throws Exception {
		boolean ErrorOccurred = false;
		
		try {
			State = STATE.RUNNING;
			// Clears any cancel requested while idle so it does not abort this run.
			ProcessCanceled = false;

			ProcessStart();
			SetupInputs();	//Assign inputs that match class and are in file format
			SetupOutputs();	//Assign outputs
			LockOutputs(true);
			try {
				LockInputs(true);
				try {
					if (NumCycles <= 1) {
						Process();
						FinalizeOutputs();	//Put outputs as necessary
					}
					else {
						ProcessWithAnimation();
					}
				}
				finally {
					UnlockInputs(true);
				}
			}
			finally {
				UnlockOutputs(true);
			}
		} catch (Exception e) {
			ErrorOccurred = true;
			if (ThePropertiesDialog != null) {
				try {
					ThePropertiesDialog.ProcessCompleted(ErrorOccurred);
				} catch (Exception e2) {
					STReport.Error(e2);
				}
			}
			throw e;
		}
		finally {
			State = STATE.IDLE;
			ProcessCanceled = false;
		}
		
		ProcessEnd();
		if (ThePropertiesDialog != null) {
			try {
				ThePropertiesDialog.ProcessCompleted(ErrorOccurred);
			} catch (Exception e) {
				STReport.Error(e);
			}
		}
	}

	/**
	 * Takes effect at the next UpdateProgress call; a Process that never reports progress runs to
	 * completion.
	 */
	public void CancelRun() {
		ProcessCanceled = true;
	}

	
	/**
	 * Setting false makes every Run call execute Process_Run on the calling thread.
	 */
	public static void SetGlobalAsynchronous(boolean New) {
		GlobalAsynchronous = New;
	}
}
