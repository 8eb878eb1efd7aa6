package com.ZalviVik.File;

import com.ZalviVik.App.STProject;
import com.ZalviVik.Base.STBase;
import com.ZalviVik.Base.STContent;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Settings.STSettingsDialog;

// * com/ZalviVik/File/STFileProject ***************************************************************
// * STFileProject is an STFile clss that handles reading and writing STProject's to .STX files.             *
// ****************************************************************************************************

public class STFileProject extends STFileHandler {

	// ==========================================================================================
	// Instance Variables

	private STProject TheProject = null;

	// ==========================================================================================
	// STFileProject methods
	
	/** Recursive routine to find all STContent's with a data source
	 * GetNumSources
	 */
	
	private int GetNumSources(STContent TheCurrentContent) throws Exception {
		// This count must match exactly what GetContentWithSources stores, because its result
		// sizes that method's array. Both count content that has a source, or that needs one but
		// has none.
		int NumSources = 0;
		if (TheCurrentContent.GetDataSource() != null) {
			NumSources++;
		} else if (TheCurrentContent.NeedsDataSource())	{
			NumSources++;
		}
		// The walk covers the whole content tree depth-first, including the starting node.
		STContent TheContent = TheCurrentContent.GetFirstContent(STContent.class, false);
		while (TheContent != null) {
			NumSources += GetNumSources(TheContent);
			TheContent = TheCurrentContent.GetNextContent(TheContent, STContent.class, false);
		}
		return(NumSources);
	}
	
	/** Recursive routine to find all ST Content's with sources
	 * GetContentWithSources
	 */
	
	private final int GetContentWithSources(STContent TheCurrentContent, STContent[] ContentWithSources, int ContentIndex) throws Exception {
		// The conditions must stay identical to those in GetNumSources. Otherwise the array sized
		// from that count overflows or leaves null slots.
		if (TheCurrentContent.GetDataSource() != null) {
			ContentWithSources[ContentIndex++] = TheCurrentContent;
		} else if (TheCurrentContent.NeedsDataSource())	{
			ContentWithSources[ContentIndex++] = TheCurrentContent;
		}
		STContent TheContent = TheCurrentContent.GetFirstContent(STContent.class, false);
		while (TheContent != null) {
			// The returned index carries the next free slot across the recursion, so entries
			// appear in depth-first order.
			ContentIndex = GetContentWithSources(TheContent, ContentWithSources, ContentIndex);
			TheContent = TheCurrentContent.GetNextContent(TheContent, STContent.class, false);
		}
		return(ContentIndex);
	}
	
	/**
	 * LoadFromSources
	 * Recursive method to load data for all content with a data source
	 * @param TheCurrentContent
	 */
	
	public final int LoadFromSources(STContent TheCurrentContent, int NumSources, int SourceIndex) throws Exception {
		// Only content that actually has a source loads and advances the index. Content that
		// merely needs a source is skipped, so SourceIndex can end below NumSources.
		if (TheCurrentContent.GetDataSource() != null) {
			UpdateProgress("Loading data for " + TheCurrentContent.GetName(), 0, NumSources, SourceIndex);
			TheCurrentContent.LoadFromSource(this);
			SourceIndex++;
		}
		// Each child stays locked while its subtree loads. The finally unlocks it even if loading
		// throws, before moving to the next child.
		STContent TheContent = TheCurrentContent.LockFirstContent(-1, true, STContent.class, false);
		while (TheContent != null) {
			try {
				SourceIndex = LoadFromSources(TheContent, NumSources, SourceIndex);
			} finally {
				TheContent.Unlock(true);
			}
			TheContent = TheCurrentContent.LockNextContent(TheContent, -1, true, STContent.class, false);
		}
		return(SourceIndex);
	}
	
	// ==========================================================================================
	// STFileHandler methods

	/** AddSettingsPanels
	 * Adds the panel listing the project's data source paths
	 */

	@Override
	public void AddSettingsPanels(STSettingsDialog TheDialog, boolean OKRunsProcess) throws Exception {
		super.AddSettingsPanels(TheDialog);
		STFileProjectPanel ThePanel = new STFileProjectPanel();
		TheDialog.AddTabPanel("Paths", ThePanel, true);
	}	
	
	/** GetInputClasses()
	 * Return the STContent classes that can be input into the STContent
	 */
	
	@Override
	public Class [] GetInputClasses(int Index) throws Exception {
		return(new Class [] {STProject.class});
	}
	
	/** GetOutputClasses()
	 * Return the STContent classes that can output from the STContent
	 */
	
	@Override
	public Class [] GetOutputClasses(int Index) throws Exception {
		return(new Class [] {STProject.class});
	}

	// ==========================================================================================
	// STFile methods	

	/**
	 * LoadFromFile
	 * Read in the project from the file into a STProject
	 * @throws Exception 
	 */

	@Override
	public void LoadFromFile(STBase TheContent) throws Exception {
		StartProgress("Loading the project", "");
		try {
			boolean OKPressed = true;
			String TheFilePath = GetPath();
			UpdateProgress("Loading project settings", 0, 1, 0);
			TheProject.LoadFromSTXFile(TheFilePath);
			// now check file paths for all layers - display any issues to the user
			int NumSources = GetNumSources(TheProject);
			// The total is two more than the number of sources. Steps 0 and 1 cover checking and
			// settings, so source loading starts at index 2.
			UpdateProgress("Checking data sources", 0, NumSources+2, 0);
			STContent [] ContentWithSources = new STContent[NumSources];
			int NumContentWithSources = GetContentWithSources(TheProject, ContentWithSources, 0);
			int NumProblems = 0;
			for (int i=0;i<NumContentWithSources;i++) {
				STIO TheDataSource = ContentWithSources[i].GetDataSource();
				// Content that needs a source but has none makes the load fail outright here,
				// unlike SaveToFile, which counts it as a problem.
				if (TheDataSource == null) throw new Exception("whoops");
				if (TheDataSource instanceof STFileHandler) {
					STFileHandler TheFile = (STFileHandler)TheDataSource;
					// The mode is set before CheckConnection so that the check applies load rules.
					TheFile.SetMode(STIO.MODE.LOAD);
				}
				if (!TheDataSource.CheckConnection()) NumProblems++;
			}
			if (NumProblems > 0) {
				// When any source fails, the user is asked to fix the paths. Cancelling skips
				// loading the data but keeps the settings already read.
				STSettingsDialog TheDialog = NewSettingsDialog(null, true, false);
				TheDialog.setVisible(true);
				OKPressed = TheDialog.GetOKPressed();			
			}
			if (OKPressed) {
				LoadFromSources(TheProject, NumSources + 2, 2);
			}
		} finally {
			EndProgress();
		}
	}

	/**
	 * SaveToFile()
	 * Write project settings to a file - note this does NOT save the settings of the files themselves
	 */

	@Override
	public void SaveToFile(STBase TheContent) throws Exception {
		StartProgress("Saving the project", "");
		try {
			String TheFilePath = GetPath();
			int NumSources = GetNumSources(TheProject);
			UpdateProgress("Checking data sources", 0, NumSources+2, 0);
			STContent [] ContentWithSources = new STContent[NumSources];
			GetContentWithSources(TheProject, ContentWithSources, 0);
			int NumProblems = 0;
			for (int i=0;i<NumSources;i++) {
				STIO TheDataSource = ContentWithSources[i].GetDataSource();
				boolean FoundProblem = false;
				if (TheDataSource == null) {
					FoundProblem = true;
				} else if (TheDataSource instanceof STFileHandler) {
					STFileHandler TheFile = (STFileHandler)TheDataSource;
					TheFile.SetMode(STIO.MODE.SAVE);
					if (!TheDataSource.CheckConnection()) FoundProblem = true;
				}
				// Unsaved source data counts as a problem, so the project is not written while the
				// data is dirty.
				if (ContentWithSources[i].GetSourceDataDirty()) FoundProblem = true;
				if (FoundProblem) NumProblems++;
			}
			boolean OKPressed = true;
			// The project file is written when there are no problems, or when OK is pressed in
			// the dialog shown for them. Cancel leaves the file unsaved.
			if (NumProblems > 0) {
				STSettingsDialog TheDialog = NewSettingsDialog(null, true, false);
				TheDialog.setVisible(true);
				OKPressed = TheDialog.GetOKPressed();			
			}
			if (OKPressed) {
				UpdateProgress("Saving project settings", 0, NumSources+2, 1);
				TheProject.SaveToSTX(TheFilePath);
			}
		} finally {
			EndProgress();
		}
	}

	// ==========================================================================================
	// STFileProject public methods

	/** Constructor
	 * Initialize the STFile	
	 */
		
	public STFileProject(STProject New) {
		TheProject = New;
	}

	public STFileProject() {
	}

	/** GetNumSources
	 * Public method to check the sources before loading
	 */
	
	public int GetNumSources() throws Exception {
		int NumSources = 0;
		if (TheProject != null) {
			NumSources = GetNumSources(TheProject);
		}
		return(NumSources);
	}

	/** GetContentWithSources
	 * Public method to check the sources before loading
	 */
	
	public final int GetContentWithSources(STContent [] ContentWithSources) throws Exception {
		int NumSources = 0;
		if (TheProject != null) {
			NumSources = GetContentWithSources(TheProject, ContentWithSources, 0);
		}
		return(NumSources);
	}

}
