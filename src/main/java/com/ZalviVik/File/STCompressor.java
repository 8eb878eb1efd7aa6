/*
 * Runs one zip compression, or one gz, tar or zip extraction, on a background thread while a
 * progress dialog is shown. Compress and Decompress ask the user for paths through file choosers.
 * They fill a new instance's input path, output path and mode, then start it as a thread.
 * Process_Run then picks CompressZIP, DecompressGZIP, DecompressTAR or DecompressZIP from the mode
 * and the path's extension. A gz layer over a tar or zip is first unpacked to a temp file, which
 * is then extracted and deleted. The static NumThreads and OurThread are shared by every instance,
 * and a second job is refused while the counter is above zero.
 */
package com.ZalviVik.File;

import com.ZalviVik.App.STPreferences;
import com.ZalviVik.App.STProgressDialog;
import com.ZalviVik.Base.STIO;
import com.ZalviVik.Base.STProcess;
import com.ZalviVik.Base.STReport;
import com.ZalviVik.FileHandlers.STFileGDALFormat;
import com.ZalviVik.Utility.STFileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;

/**
 * Each instance is handed to a new Thread, so Process_Run is the body that thread runs, and the
 * three path and mode fields must be set before the thread starts.
 */
public class STCompressor extends STProcess
{
	/**
	 * Selects the branch Process_Run takes; a new instance starts in COMPRESS.
	 */
	public static enum MODE
	{
		COMPRESS,
		DECOMPRESS
	}
	
	// Make sure we have a tar and gzip file handlers ************
		
	public static final	 STFileGDALFormat TAR = new STFileGDALFormat("Tape Archive Files", "tar", true, true);
	public static final	 STFileGDALFormat GZIP = new STFileGDALFormat("GZIP Files", "gz", true, true);
	public static final	 STFileGDALFormat ZIPPED = new STFileGDALFormat("Zipped Files", "zip", true, true);
	
	/**
	 * The formats offered in the chooser when picking an archive to extract and when picking where
	 * to save a zip.
	 */
	private static final STFileFormatter TheFileFormats[] = {TAR, GZIP, ZIPPED};
	
	/**
	 * Holds the thread started by Compress or Decompress, and Process_Run sets it back to null
	 * when its work ends.
	 */
	private		static Thread 		OurThread = null;
	/**
	 * Raised at the start of Process_Run and lowered after the switch; Compress and Decompress
	 * check it before asking the user for anything.
	 */
	private		static	int		NumThreads = 0;

	private 	MODE 				Mode = MODE.COMPRESS;

	/**
	 * The file or folder to compress, or the archive to extract.
	 */
	private		String 		TheInputPath = null;

	/**
	 * In COMPRESS mode the zip file to write; in DECOMPRESS mode the folder to extract into.
	 */
	private		String 		TheOutputPath = null;

	/**
	 * Each branch catches every Exception and reports it through STReport.Error instead of
	 * throwing, so control reaches the counter decrement after the switch.
	 */
	@Override
	public void Process_Run()
	{
		if (NumThreads >= 1)
		{
			STReport.Error("Sorry, only one compression task can be run at a time");
		}
		else
		{
			{
				NumThreads++;

				STProgressDialog TheProgress = new STProgressDialog(null, false);
				switch (Mode)
				{
					case COMPRESS:
						try
						{
							TheProgress.setTitle("Compressing " + TheInputPath);
							TheProgress.setVisible(true);

							// The format comes from the last four characters of the output path,
							// case-insensitively: "Roads.ZIP" gives ".zip" and goes to
							// CompressZIP, and anything else ends in the exception below, which is
							// reported as an error.
							String Extension = TheOutputPath.substring(TheOutputPath.length() - 4);
							Extension = Extension.toLowerCase();

							if (Extension.equals(".zip"))
							{
								CompressZIP(TheInputPath, TheOutputPath, TheProgress);
							}
							else
							{
									throw new Exception ("Sorry, this file extension is not support for compression.");
							}
						}
						catch (Exception e)
						{
							STReport.Error(e);
						}
						finally
						{
							TheProgress.setVisible(false);
							TheProgress = null;
						}
						break;
					case DECOMPRESS:

						try
						{
							TheProgress.setTitle("Decompressing " + TheInputPath);
							TheProgress.setVisible(true);

							String FilesToDecompress = TheInputPath;
							String TempFilePath = null;

							// Only the last three characters are tested. For "maps.tar.gz" this
							// gives ".gz", NewFilePath becomes "maps.tar", and its last four
							// characters ".tar" send it down the temp-file route.
							String OriginalExtension = FilesToDecompress.substring(FilesToDecompress.length() - 3);
							OriginalExtension = OriginalExtension.toLowerCase();

							if (OriginalExtension.equals(".gz"))
							{
								// this is a .gz file, so we're going to decompress it, but if it is in a
								// sub-format like .tar.gz, we're going to have to save this file to a temp file
								String NewFilePath = FilesToDecompress.substring(0, FilesToDecompress.length() - 3);
								// The name used for both the temp file and the plain gz output is
								// taken from the original input path, not from NewFilePath.
								String NewFileName = STFileUtil.GetFileNameFromPath(TheInputPath, false);

								String Extension = NewFilePath.substring(NewFilePath.length() - 4);
								Extension = Extension.toLowerCase();

								if (Extension.equals(".tar") || Extension.equals(".zip"))
								{
									String TempFolder = STPreferences.GetTempFolder();
									STPreferences.MakeSureTempFolderExists();

									TempFilePath = TempFolder + "/" + NewFileName;
									DecompressGZIP(FilesToDecompress, TempFilePath, TheProgress);


									// The code below then extracts the temp file in place of the
									// original archive.
									FilesToDecompress = TempFilePath;
								}
								else
								{
									// this is just a .gz file, no additional formats
									DecompressGZIP(FilesToDecompress, TheOutputPath + "/" + NewFileName, TheProgress);
									// Null marks the job as finished, so the tar and zip tests
									// below are skipped.
									FilesToDecompress = null;
								}
							}

							// Reached with the original path for a plain .zip or .tar input, or
							// with the temp path after a gz layer. An extension matching neither
							// test writes nothing and reports no error.
							if (FilesToDecompress != null)
							{
								String Extension = FilesToDecompress.substring(FilesToDecompress.length() - 4);
								Extension = Extension.toLowerCase();

								if (Extension.equals(".zip"))
								{
									DecompressZIP(FilesToDecompress, TheOutputPath, TheProgress);
								}

								else if (Extension.equals(".tar"))
								{
									DecompressTAR(FilesToDecompress, TheOutputPath, TheProgress);
								}

							}

							// Set only on the route through the temp folder, and deleted only
							// after the tar or zip extraction has returned.
							if (TempFilePath != null)
							{
								// we need to delete the temp file
								File TheFile = new File(TempFilePath);
								TheFile.delete();
							}
						}
						catch (Exception e)
						{
							STReport.Error(e);
						}
						finally
						{
							TheProgress.setVisible(false);
							TheProgress = null;
						}

						break;

				}

				// Runs after either branch, whether it succeeded or reported an error, so the next
				// Compress or Decompress call can start a job.
				NumThreads--;
				OurThread = null;
			}
		}
	}

	// DEFINITION SECTION *********************************************************************************************

	// PUBLIC *********************************************************************************************************

	public STCompressor() throws Exception
	{

	}


	public final void SetInputPath(String Path)
	{
		TheInputPath = Path;
	}

	public final String GetInputPath()
	{
		return TheInputPath;
	}


	public final void SetOutputPath(String Path)
	{
		TheOutputPath = Path;
	}

	public final String GetOutputPath()
	{
		return TheOutputPath;
	}

	public final void SetMode(MODE Value)
	{
		Mode = Value;
	}

	public final MODE GetMode()
	{
		return Mode;
	}


	// PUBLIC STATIC **************************************************************************************************

	public static void Decompress () throws Exception
	{
		// Checked before any chooser opens, so the user isn't asked for paths when the job would
		// be refused.
		if (NumThreads > 0)
		{
			throw new Exception("Sorry, only one compression task can run at a time");
		}



		// A null path from either chooser ends the call without starting a job.
		String FilesToDecompress = STFileChooser.GetFilePath(null, null, STIO.MODE.LOAD, TheFileFormats, null);

		if (FilesToDecompress != null)
		{
			String OutputFolderPath = STFileChooser.GetFilePath(null, null, STIO.MODE.SAVE, null, "Select a location for the files");

			if (OutputFolderPath != null)
			{
				STCompressor TheProcess = new STCompressor();
				TheProcess.SetInputPath(FilesToDecompress);
				TheProcess.SetOutputPath(OutputFolderPath);
				TheProcess.SetMode(MODE.DECOMPRESS);
				// The job runs on its own thread named by GetName, so this method returns as soon
				// as the thread starts, and errors in the job are reported by Process_Run rather
				// than thrown here.
				OurThread = new Thread(TheProcess, TheProcess.GetName());
				OurThread.start();
			}
		}
	}

	// ===============================================================================================================

	public static void Compress (boolean FolderFlag) throws Exception
	{
		if (NumThreads > 0)
		{
			throw new Exception("Sorry, only one compression task can run at a time");
		}

		String PathToCompress = null;

		// FolderFlag chooses between the single-file chooser and the folder chooser; the path is
		// handled the same way afterwards.
		if (FolderFlag == false)
		{
			PathToCompress = STFileChooser.GetFilePath(null, null, STIO.MODE.LOAD, null, null);
		}
		else
		{
			PathToCompress = STFileChooser.GetFolderPathFromUser(null, STIO.MODE.LOAD, "Select a folder to compress");
		}

		if (PathToCompress != null)
		{
			// Despite its name, this variable holds the zip file path. Its starting value is only
			// the suggestion shown in the save chooser, and the user's choice replaces it.
			String OutputFolderPath = STFileUtil.GetFilePathWithoutExtension(PathToCompress) + ".zip";

			OutputFolderPath = STFileChooser.GetFilePath(OutputFolderPath, ZIPPED, STIO.MODE.SAVE, TheFileFormats, null);

			if (OutputFolderPath != null)
			{

				STCompressor TheProcess = new STCompressor();
				TheProcess.SetInputPath(PathToCompress);
				TheProcess.SetOutputPath(OutputFolderPath);
				TheProcess.SetMode(MODE.COMPRESS);
				OurThread = new Thread(TheProcess, TheProcess.GetName());
				OurThread.start();
			}
		}

	}




	/**
	 * The copy chunk in CompressZIP: each read takes at most 2048 bytes, so a 5000-byte file is
	 * copied as 2048, 2048 and 904.
	 */
	static final int BUFFER = 2048;

	/**
	 * Writes one entry per file, reading each one through a buffered stream in chunks of BUFFER
	 * bytes. The progress dialog is not updated here.
	 */
	public static void CompressZIP(String InputPath, String OutputFilePath, STProgressDialog TheProgress) throws Exception
	{
		BufferedInputStream 		TheBufferedInputStream = null;
		FileOutputStream	 		TheOutputStream = null;
		ZipOutputStream 			TheZipOutputStream = null;
		FileInputStream				TheInputStream = null;
		ZipEntry 					TheZipEntry = null;
		byte 						TheBuffer[] = new byte[BUFFER];

		int 						count;

		try
		{
			// Called before the output stream is opened, so the output file is only created after
			// this step.
			STFileUtil.MakeSureFilePathExists(OutputFilePath);
			TheOutputStream = new FileOutputStream(OutputFilePath);
			TheZipOutputStream = new ZipOutputStream(new BufferedOutputStream(TheOutputStream));

			// a path that is not a folder is taken as a single file, a folder's path as that folder
			if (new File(InputPath).isDirectory() == false)
			{
				String FileName = STFileUtil.GetFileNameFromPath(InputPath, true);
				TheInputStream = new FileInputStream(InputPath);
				TheBufferedInputStream = new BufferedInputStream(TheInputStream, BUFFER);

				TheZipEntry = new ZipEntry(FileName);
				TheZipOutputStream.putNextEntry(TheZipEntry);

				while((count = TheBufferedInputStream.read(TheBuffer, 0, BUFFER)) != -1)
				{
					TheZipOutputStream.write(TheBuffer, 0, count);
				}
			}
			else
			{
				// Listing "InputPath/." returns the folder's direct children as bare names. Each
				// entry is therefore stored as, for example, "roads.shp" rather than its full
				// path, and nothing below the first level is listed.
				String FolderListPath = InputPath + "/.";

				File TheFile = new File (FolderListPath);
				String TheFiles[] = TheFile.list();

				for(int i=0; i<TheFiles.length; i++)
				{
					try
					{
						// The progress parameter is not used, and each child is opened as a file.
						TheInputStream = new FileInputStream (InputPath + "/" + TheFiles[i]);
						TheBufferedInputStream = new BufferedInputStream(TheInputStream, BUFFER);

						TheZipEntry = new ZipEntry(TheFiles[i]);
						TheZipOutputStream.putNextEntry(TheZipEntry);

						while ((count = TheBufferedInputStream.read(TheBuffer, 0, BUFFER)) != -1)
						{
							TheZipOutputStream.write(TheBuffer, 0, count);
						}
					}
					finally
					{
						// Closing each input here, before the next child is opened, keeps only one
						// input file open at a time and leaves nulls for the outer finally.
						if (TheBufferedInputStream != null)
							TheBufferedInputStream.close();
						TheBufferedInputStream = null;
						if (TheInputStream != null)
							TheInputStream.close();
						TheInputStream = null;
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			// A FileNotFoundException from the output file or from any input is turned into this
			// message naming InputPath.
			throw new Exception("Sorry, the folder (or single file) '" + InputPath + "' was not found");
		}
		finally
		{
			// The zip stream is closed before the FileOutputStream so that its final records pass
			// through the buffered stream into the file first.
			if (TheZipOutputStream != null)
			{
				TheZipOutputStream.close();
			}
			TheZipOutputStream = null;

			if (TheBufferedInputStream != null)
			{
				TheBufferedInputStream.close();
			}
			TheBufferedInputStream = null;

			if (TheInputStream != null)
			{
				TheInputStream.close();
			}
			TheInputStream = null;

			if (TheZipOutputStream != null)
			{
				TheZipOutputStream.close();
			}
			TheZipOutputStream = null;

			if (TheOutputStream != null)
			{
				TheOutputStream.close();
			}
			TheOutputStream = null;
		}
	}

	// ===============================================================================================================

	public static void DecompressGZIP(String InputPath, String OutputPath, STProgressDialog TheProgress) throws Exception
	{
		// Inflates one gz file into OutputPath in 100000-byte chunks and updates the dialog before
		// each write when one is given.
		FileInputStream TheFileInput = null;
		BufferedInputStream TheBufferedInput = null;
		FileOutputStream TheFileOutput = null;

		GzipCompressorInputStream TheGZIPInput = null;

		if (TheProgress != null)
		{
			TheProgress.SetMessage("Decompressing the 'gz' file.");
		}

		try
		{
			try
			{
				STFileUtil.MakeSureFilePathExists(OutputPath);
				TheFileInput = new FileInputStream(InputPath);
				TheBufferedInput = new BufferedInputStream(TheFileInput);

				TheGZIPInput = new GzipCompressorInputStream(TheBufferedInput);

				// Read before any data is consumed, so it gives the compressed file's byte count,
				// which is used as the progress maximum. TotalBytesRead counts decompressed bytes
				// and is reported before each write, so the first update shows 0.
				int FileLength = TheFileInput.available();

				TheFileOutput = new FileOutputStream(OutputPath);

				final byte[] buffer = new byte[100000];
				int BytesRead = 0;
				int TotalBytesRead = 0;

				while (-1 != (BytesRead = TheGZIPInput.read(buffer)))
				{
					if (TheProgress != null)
					{
						TheProgress.SetProgress(0, FileLength, TotalBytesRead);
					}

					TheFileOutput.write(buffer, 0, BytesRead);
					TotalBytesRead += BytesRead;
				}
			}
			catch (FileNotFoundException e)
			{
				throw new Exception("Sorry, the file '" + InputPath + "' was not found");
			}
		}
		finally
		{
			try
			{
				// The output file is closed first, then the gzip, buffered and file input streams
				// in that order; each reference is cleared after its close.
				if (TheFileOutput != null) TheFileOutput.close(); TheFileOutput = null;
				if (TheGZIPInput != null) TheGZIPInput.close(); TheGZIPInput = null;
				if (TheBufferedInput != null) TheBufferedInput.close(); TheBufferedInput = null;
				if (TheFileInput != null) TheFileInput.close(); TheFileInput = null;
			}
			catch(Exception e)
			{
				throw e;
			}
		}
	}

	// ===============================================================================================================

	// An archive entry whose name leads out of the output folder (through "..") is refused
	private static void CheckEntryIsInFolder(String OutputFolderPath, String FileName) throws Exception
	{
		// Both paths are made canonical before comparing, so "a/../b.txt" resolves inside the
		// folder and passes, while "../b.txt" resolves to its parent and is refused.
		// Path.startsWith compares whole name elements, so a folder "out" does not match "out2/x".
		if (new File(OutputFolderPath + "/" + FileName).getCanonicalFile().toPath().startsWith(new File(OutputFolderPath).getCanonicalFile().toPath()) == false)
			throw new Exception("Sorry, the entry '" + FileName + "' lies outside the output folder");
	}

	/**
	 * Reads each tar entry fully into a byte array and then writes it to the output folder under
	 * the entry's name, one entry at a time, until getNextTarEntry returns null.
	 */
	public static void DecompressTAR (String InputPath, String OutputFolderPath, STProgressDialog TheProgress) throws Exception
	{
		FileInputStream TheFileInput = null;
		BufferedInputStream TheBufferedInput = null;
		FileOutputStream TheFileOutput = null;
		TarArchiveInputStream TheInputStream = null;

		try
		{
			STFileUtil.MakeSureFilePathExists(OutputFolderPath);

			TheFileInput = new FileInputStream(InputPath);

			TheInputStream = new TarArchiveInputStream(TheFileInput);

			TarArchiveEntry TheEntry = null;

			do
			{
				TheEntry = TheInputStream.getNextTarEntry();



				if (TheEntry != null)
				{
					// The file's full size; a sparse entry (as tar -S makes) stores its data in fewer bytes
					long EntrySize = TheEntry.getRealSize();

					if (TheProgress != null)
					{
						TheProgress.SetMessage("Reading from the TAR file");
					}

					// Only FileName among these header values is used below.
					String Group = TheEntry.getGroupName();
					Date LastModifiedDate = TheEntry.getLastModifiedDate();
					String LinkName = TheEntry.getLinkName();
					int TheEntryMode = TheEntry.getMode();
					String FileName = TheEntry.getName();
					int UserID = TheEntry.getUserId();
					String UserName = TheEntry.getUserName();

					byte [] content = new byte[(int)EntrySize];
					// read until the entry is all in, as one read may hand back fewer bytes than asked for
					TheInputStream.readNBytes(content, 0, content.length);
					if (TheProgress != null)
					{
						TheProgress.SetMessage("Writing the decompressed data");
					}

					String FilePath = OutputFolderPath + "/" + FileName;
					// Checked before any folder is made or file written for the entry, so a
					// refused name creates nothing and the exception ends the extraction.
					CheckEntryIsInFolder(OutputFolderPath, FileName);
					// The entry's folders, and the output folder itself, are made as needed; a folder's own entry writes nothing more
					STFileUtil.MakeSureFilePathExists(FilePath);
					// In a do-while, continue jumps to the loop test, and since TheEntry is not
					// null the next entry is read.
					if (TheEntry.isDirectory() == true)
						continue;
					// An existing file at this path is overwritten by the entry's content.
					TheFileOutput = new FileOutputStream(FilePath);
					TheFileOutput.write(content);

					TheFileOutput.close();
					TheFileOutput = null;
				}

			} while (TheEntry != null);
		}
		catch (FileNotFoundException e)
		{
			throw new Exception("Sorry, the file '" + InputPath + "' was not found");
		}
		finally
		{
			try
			{
				// The tar stream is closed before the underlying file stream.
				if (TheInputStream != null)
				{
					TheInputStream.close();
				}
				TheInputStream = null;

				if (TheFileInput != null)
				{
					TheFileInput.close();
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			TheFileInput = null;
		}
	}

	// ===============================================================================================================

	public static void DecompressZIP (String InputPath, String OutputFolderPath, STProgressDialog TheProgress) throws Exception
	{
		FileInputStream TheFileInput = null;
		FileOutputStream TheFileOutput = null;
		ZipArchiveInputStream TheInputStream = null;

		try
		{
			STFileUtil.MakeSureFilePathExists(OutputFolderPath);

			TheFileInput = new FileInputStream(InputPath);

			TheInputStream = new ZipArchiveInputStream(TheFileInput);

			ZipArchiveEntry TheEntry = null;

			do
			{
				// Returns null after the last entry, which ends the do-while.
				TheEntry = TheInputStream.getNextZipEntry();



				if (TheEntry != null)
				{
					long EntrySize = TheEntry.getSize();

					if (TheProgress != null)
					{
						TheProgress.SetMessage("Reading from the ZIP file");
					}

					Date LastModifiedDate = TheEntry.getLastModifiedDate();
					String FileName = TheEntry.getName();
					// Checked for folder and file entries alike, before anything is created for
					// the entry.
					CheckEntryIsInFolder(OutputFolderPath, FileName);

					if (TheEntry.isDirectory() == true)
					{
						// is directory
						String FilePath = OutputFolderPath + "/" + FileName;
						STFileUtil.MakeSureFilePathExists(FilePath);
					}
					else
					{
						// not directory
						// The size is -1 when the archive gives it only after the data (as CompressZIP writes), and the whole entry is then read
						byte [] content = EntrySize >= 0 ? new byte[(int)EntrySize] : org.apache.commons.compress.utils.IOUtils.toByteArray(TheInputStream);

						// the stream may hand back fewer bytes per read than asked for
						int Offset = 0;
						// With a known size, a 5000-byte entry might arrive as 4096 and then 904
						// bytes, taking Offset from 0 to 4096 to 5000. An array from toByteArray
						// has already consumed the entry, so the first read gives -1 and the loop
						// ends.
						while (Offset < content.length)
						{
							int BytesRead = TheInputStream.read(content, Offset, content.length - Offset);
							if (BytesRead == -1)
								break;
							Offset += BytesRead;
						}

						if (TheProgress != null)
						{
							TheProgress.SetMessage("Writing the decompressed data");
						}

						String FilePath = OutputFolderPath + "/" + FileName;
						// The entry's folders, and the output folder itself, are made as needed
						STFileUtil.MakeSureFilePathExists(FilePath);
						// The file is opened, written and closed within one entry, so no output
						// stream stays open into the next entry.
						TheFileOutput = new FileOutputStream(FilePath);
						TheFileOutput.write(content);

						TheFileOutput.close();
						TheFileOutput = null;
					}
				}

			} while (TheEntry != null);
		}
		catch (FileNotFoundException e)
		{
			throw new Exception("Sorry, the file '" + InputPath + "' was not found");
		}
		finally
		{
			try
			{
				// The zip stream is closed before the file stream it reads from.
				if (TheInputStream != null)
				{
					TheInputStream.close();
				}
				TheInputStream = null;

				if (TheFileInput != null)
				{
					TheFileInput.close();
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			TheFileInput = null;
		}
	}

}
