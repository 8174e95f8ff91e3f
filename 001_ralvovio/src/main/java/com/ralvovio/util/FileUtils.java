package com.ralvovio.util;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.spring.FileUpload;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.tika.Tika;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartFile;

public class FileUtils
{
	private static final Logger log = LoggerFactory.getLogger(FileUtils.class);
			
	public static final String FILE_PATH_SEPERATOR = File.separator;

	/** The name of the property in WebApp.properties file to look for to get the max file size. */
	public static final String MAX_UPLOAD_FILE_SIZE_PROPERTY = "webapp.upload.maxFileSize";
	
	/** The maximum file size in bytes that we will allow for file uploads. Used as a backup to be safe if this is not in the WebApp.properties file. */
	public static final long DEFAULT_MAX_UPLOAD_FILE_SIZE = 10_000_000l;

	/**The name of the property previously used to store the max file size. */
	public static final String LEGACY_MAX_UPLOAD_FILE_SIZE_PROPERTY = "spring.http.multipart.maxFileSize";

	private static Tika tika;
	private static List<String> executablesMimeTypes;


	private FileUtils()
	{
		tika = new Tika();
	}

	/**
	 * Loads file to byte array
	 * 
	 * @param file
	 * @return
	 * @throws IOException
	 */
	public static byte[] loadFileToByteArray(File file) throws IOException
	{
		log.debug("Starting loadFileToByteArray...");
		int fileLength = (int) file.length();
		
		log.debug("fileLength >> " + fileLength);
		
		if (fileLength < 1)
		{
			fileLength = 1;
		}
		byte[] byteArray = new byte[fileLength];
		int bytesRead;
		if (file.exists())
		{
			// Open the file
			try (InputStream fis = new FileInputStream(file);
				BufferedInputStream bis = new BufferedInputStream(fis))
			{
				while (-1 != (bytesRead = bis.read(byteArray, 0, byteArray.length)))
				{
					log.debug("bytesRead in viewFile... " + bytesRead);
				}
			}
		}
		else
		{
			log.warn("File not found: " + file.getAbsolutePath ()); //this should be showing an error message to the user
		}
		log.debug("Exiting loadFileToByteArray...");
		return byteArray;
	}

	/**
	 * Prints string to a file
	 * 
	 * @param s
	 * @param f
	 * @throws IOException
	 */
	public static void printStringToFile(String s, File f) throws IOException {
		OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
		out.write(s.getBytes());
		out.close();
	}
	/**
	 * Method that will create and return lock . 
	 * Used so that only one node acquires the lock when multiple nodes are running the same cron jobs.
	 */
	public static FileLock getLock (String fileName)
	{
		URL url = FileUtils.class.getClassLoader().getResource( fileName );
		FileLock lock = null;
		if (url != null) {
			File file = new File( url.getPath() );
			FileChannel channel = null;
			try {
				channel = new RandomAccessFile (file.getAbsolutePath(), "rw").getChannel();
				lock = channel.tryLock(); //tryLock() always obtains exclusive lock on file
			} catch (OverlappingFileLockException overlap) {
				//since the file is already locked OverlappingFileLockException will be thrown.
				log.info("lock count not be obtained on " +  fileName + " because, it is already locked");
			} catch (FileNotFoundException file_not_found) {
				log.error("lock count not be obtained because " +  fileName + " could not be found ");
			} catch (IOException io) {
				log.error("lock count not be obtained on " +  fileName + "," + io.getMessage());
			} finally {
				if (lock == null && channel != null) {
					try {
						channel.close();
					} catch (IOException e) {
						log.error("channel for " +  fileName + " could not be closed, " + e.getMessage());
					}
				}
			}
		}
		return lock;
	}
	
	/**
	 *
	 * @param fileSize  file size is long
	 * @return length of a file
	 */
	public static String describeFileSize(long fileSize)
	{
		// get file size in KB
		double fileLenInKB = Math.ceil(fileSize);
		fileLenInKB = (fileLenInKB / 1024);
		fileLenInKB = Math.ceil(fileLenInKB);
		long len = (long) fileLenInKB;
		String fileLen = len + "KB";
		return fileLen ;
	}
	
	/**
	 *This function loops through a list of files and stores them in a map. The key is the File and its value is the File size. 
	 * @param pathName
	 * @return
	 */
	public static Map<File, String> listFilesInFolderWithSize(String pathName)
	{
		File folder = new File(pathName);
		Map<File, String> files = new HashMap<File, String>();
		int len;
		File[] listOfFiles = folder.listFiles();
		File newfile;
		if (listOfFiles != null && listOfFiles.length > 0)
		{
			for (int i = 0; i < listOfFiles.length; i++)
			{
				if (listOfFiles[i].isFile())
				{
					newfile = listOfFiles[i];
					//get file size in KB
					double fileLenInKB = Math.ceil(newfile.length());
					fileLenInKB = (fileLenInKB / 1024);
					fileLenInKB = Math.ceil(fileLenInKB);
					len = (int) fileLenInKB;
					files.put(newfile, len + " KB");
				}
			}
		}
		return files;
	}

	/**
	 * Opens a file
	 * @param response
	 * @param fileName - Name of the file provided by user
	 * @param destinationDirectoryPath - Path of the file
	 * @throws IOException
	 */
	public static void viewFile(HttpServletResponse response, String fileName, String destinationDirectoryPath)
			throws IOException
	{
		if (StringUtils.isEmpty(destinationDirectoryPath)){
			destinationDirectoryPath = "";
		}
		else if (!destinationDirectoryPath.endsWith(FILE_PATH_SEPERATOR))
		{
			destinationDirectoryPath += FILE_PATH_SEPERATOR;
		}
		String destinationFilePath = destinationDirectoryPath + fileName;
		String fileExtension = "";
		fileExtension = destinationFilePath.substring(destinationFilePath
				.lastIndexOf(".") + 1);
			
		File file = new File(destinationFilePath);
		if (!file.exists() || !isInsideDirectory(new File(destinationDirectoryPath), file))
		{
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		
		byte[] byteArray = loadFileToByteArray(file);

		if (byteArray != null)
		{
			OutputStream outputStream = response.getOutputStream();

			if (outputStream != null)
			{
				response.addHeader("Content-Disposition", "attachment; filename=\""
						+ fileName + "\"");
				String contentType = HttpUtils.getMimeTypeFromFileExtension(fileExtension);
				response.setContentType(contentType);
				response.setContentLength(byteArray.length);
				response.addHeader("Pragma", "public");
				response.addHeader("Cache-Control", "max-age=0");
				response.setDateHeader("Expires", 0);
				response.setStatus(HttpServletResponse.SC_OK);

				outputStream.write(byteArray);
				outputStream.flush();
				outputStream.close();
			}
		}
	}

	/**
	 * Deletes a file
	 * @param app - Instance of EMDTApplication
	 * @param destinationDirectoryPath - This is the path where the file is stored
	 * @param fileName - Name of the file
	 */
	public static void deleteFile(EMDTApplication app, String destinationDirectoryPath, String fileName)
	{
		String fullPath = destinationDirectoryPath + fileName;
		log.debug("fullPath is : " + fullPath);
		File file = new File(fullPath);

		if (file.exists())
		{
			log.debug("File exists ... ");
			boolean ok = file.delete();
			if (!ok)
			{
				log.warn("Problem deleting file " + fileName );
			}
		}
		else
		{
			log.warn("File didn't exist ");
		}
		log.debug("Exiting delete File..");
	}

	/**
	 * Uploads a file to a path
	 * @param destinationDirectoryPath - This is the path where the file will be stored
	 * @param file - Instance of FileUpload
	 * @param fileName - File name provided on the UI by the user
	 * @return
	 * @throws IOException
	 */
	public static boolean uploadFile(String destinationDirectoryPath, FileUpload file, String fileName) throws IOException
	{
		MultipartFile multipartFile = file.getFile();
		try (InputStream fis = multipartFile.getInputStream())
		{
			if (StringUtils.isEmpty(fileName))
			{
				fileName = multipartFile.getOriginalFilename();
			}
			return upload (destinationDirectoryPath, fis, fileName, multipartFile.getSize());
		}
	}

	private static boolean upload(String destinationDirectoryPath, InputStream fis, String nameOfFileToBeUploaded, double fileSize)
			throws IOException, FileNotFoundException
	{
		boolean isFileAttached = true;
		if (fis == null) {
			isFileAttached = false;
		}
		if (nameOfFileToBeUploaded == null || nameOfFileToBeUploaded.length() == 0 )
		{
			isFileAttached = false;
		}

		if (!isFileAttached) throw new IOException("fileNotAttached");

		log.debug("Name of file to be uploaded is  : " + nameOfFileToBeUploaded);

		// Try to check if there is enough space on the disk
		// to store the file being uploaded.

		File destinationFolder = new File(destinationDirectoryPath);

		if (!destinationFolder.exists())
		{
			boolean ok = destinationFolder.mkdir();
			if (!ok)
			{
				log.warn("Problem making directories: "
						+ destinationDirectoryPath);
				throw new IOException("Unable to create destination folder");
			}
		}

		long freeSpaceInBytes = Long.MAX_VALUE;
		try
		{
			freeSpaceInBytes = Files.getFileStore(Paths.get(destinationDirectoryPath)).getUsableSpace();

			log.debug("Free space in disk is : " + (freeSpaceInBytes / (1024 * 1024)) + " MB");
		}
		catch (Exception e)
		{
			log.error("Unable to determine free space of drive which will contain uploaded file." + e);
		}

		if (freeSpaceInBytes < fileSize)
		{
			throw new IOException("errors.attachFileToForm.noDiskSpace");
		}

		try
		{
			String filePath = destinationDirectoryPath + FILE_PATH_SEPERATOR + nameOfFileToBeUploaded;

			File destinationFile = new File(filePath);
			if (!isInsideDirectory(destinationFolder, destinationFile))
			{
				throw new IOException("Invalid file name " + nameOfFileToBeUploaded);
			}
			
			try (FileOutputStream fos = new FileOutputStream(destinationFile);
				BufferedInputStream bis = new BufferedInputStream(fis))
			{
				byte[] buff = new byte[2048];

				int bytesRead;

				// Simple read/write loop.

				while (-1 != (bytesRead = bis.read(buff, 0, buff.length)))
				{
					fos.write(buff, 0, bytesRead);
				}
			}
			isFileAttached = true;
		}
		catch (IOException e)
		{
			log.error("Unable to upload file " + nameOfFileToBeUploaded, e);
			throw new IOException("Unable to upload file.");
		}

		return isFileAttached;
	}

	/**
	 * Utility function that sets the fileSize ind the PatientDocumentMetaData object. 
	 * @param patientDocumentMetaDataList - List of PatientDocumentMetaData objects.
	 * @return patientDocumentMetaDataList
	 */
	public static List<PatientDocumentMetaData> setPatientDocumentMetaDataList(String patientGuid, List <PatientDocumentMetaData> patientDocumentMetaDataList) {
		//validations 
		if (patientDocumentMetaDataList != null && patientDocumentMetaDataList.size() > 0) 
		{
			String notesDirectoryPath = getNotesDirectoryPath(patientGuid);
			String commentsDirectoryPath = getCommentsDirectoryPath ();
			String pathName = "";
			/**
			 * We will loop through the patientDocumentMetaDataList objects. 
			 * Then we will set the fileSize and attachedDocument attributes of each one.
			 */
			for (PatientDocumentMetaData patientDocumentMetaData : patientDocumentMetaDataList) {
				if (patientDocumentMetaData.getCommentsGuid() != null) {
					pathName = commentsDirectoryPath;// This is a comment
				} else {
					pathName = notesDirectoryPath; // This is a note
				}
				File fileInfo = new File(pathName + File.separator + patientDocumentMetaData.getFileName());
				if (fileInfo!=null) {
					long fileSize = fileInfo.length();
					patientDocumentMetaData.setAttachedDocument(fileInfo);
					patientDocumentMetaData.setFileSize(describeFileSize(fileSize));
				}
			}
			return new ArrayList<>(patientDocumentMetaDataList);
		}
		return null;	
	}
	
	/**
	* Utility function that returns the path where the files for comments are stored
	*/
	public static String getCommentsDirectoryPath ()
	{
		return WebApp.properties.getProperty("comments.notes.upload.dir");
	}
	
	/**
	* Utility function that returns the path where the files for notes are stored
	* @param patientGuid GUID for patient  
	*/
	public static String getNotesDirectoryPath (String patientGuid)
	{
		return WebApp.properties.getProperty("emdt.form.editor.upload.dir") + patientGuid;
	}
	
	/**
	*This function loops through a list of files and stores them in a List type object. 
	*/
	public static List<File> listFilesInFolder(String pathName)
	{
		File folder = new File(pathName);
		List<File>files = new ArrayList<> ();
		File[] listOfFiles = folder.listFiles();
		if (listOfFiles != null && listOfFiles.length > 0)
		{
			for (File file:listOfFiles)
			{
				if (file.isFile()) {
					files.add(file);
				}
			}
		}
		return files;
	}
	
	/**
	*This function will check if file upload is allowed for the given file extension
	*/
	public static boolean isUploadAllowedForFile(MultipartFile multipartFile) {
		// get allowed file formats
		List <String> allowedFileExtensionsList = getAllowedFileExtensions();
		// get the file extension of the file that is being uploaded
		String fileName = multipartFile.getOriginalFilename();
		boolean fileExtensionIsAllowed = false;
		String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
		// check if the file extension belongs to one of the allowed extensions
		if (StringUtils.isNotEmpty(fileExtension) &&
				allowedFileExtensionsList.contains(fileExtension.toUpperCase())) {
			/*
			 * at this point, we've determined that the extension is one of the
			 * allowed one's, but for added security, check again to ensure the
			 * file isn't potentially a dangerous executable file. If it is, then
			 * return false
			 * */
			fileExtensionIsAllowed = true;
			fileExtensionIsAllowed = !isPotentiallyDangerousFileRenamed(multipartFile);
		}
		return fileExtensionIsAllowed;
	}

	/**
	 * The application must ensure no executable files are allowed to be uploaded.
	 * However, extensions can be renamed, and this method helps to ensure we don't allow executables.
	 * The method checks the file to ensure it is not contained in the list of executables.
	 *
	 * If the list of executables isn't complete, a renamed executable may still be marked as allowed.
	 *
	 * @param multipartFile
	 */
	public static boolean isPotentiallyDangerousFileRenamed(MultipartFile multipartFile)
	{
		boolean fileIsPotentiallyDangerous = false;
		try
		{

			/*
			 * Look at the file extension and determine the mime type of it
			 * We shouldn't allow any executable files to be uploaded
			 * */
			if (tika == null) {
				tika = new Tika();
			}

			if (executablesMimeTypes == null) {
				executablesMimeTypes = loadMimeTypes();
			}

			// get mime type from extension compare against list
			java.nio.file.Path path = new File(multipartFile.getOriginalFilename()).toPath();
			String mimeTypeFromExtension = Files.probeContentType(path); //This method can't be trusted, but may be able to detect issues
			// detect the mime type from the file contents (tika)
			String mimeTypeFromContent;
			try (InputStream contentStream = multipartFile.getInputStream())
			{
				mimeTypeFromContent = tika.detect(contentStream);
			}
			if (executablesMimeTypes.contains(mimeTypeFromContent) || (mimeTypeFromExtension != null && executablesMimeTypes.contains(mimeTypeFromExtension)))
			{
				System.err.println (" ** danger: " + mimeTypeFromContent);
				log.warn("Attempt to upload a potentially executable file. Name: "
					+ multipartFile.getOriginalFilename()
					+ ", apparent mime type: "
					+ mimeTypeFromExtension
					+ ", mime type from file contents: "
					+ mimeTypeFromContent);
					fileIsPotentiallyDangerous = true;

			}

		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
		}

		return fileIsPotentiallyDangerous;
	}

	/**
	 * Compares canonical paths by whole name elements, so /data/ab is not inside /data/a, and the
	 * directory itself counts as inside. getCanonicalFile works on paths that do not exist yet,
	 * but it can throw IOException.
	 */
	public static boolean isInsideDirectory(File directory, File file) throws IOException
	{
		return file.getCanonicalFile().toPath().startsWith(directory.getCanonicalFile().toPath());
	}

	private static List <String> loadMimeTypes() {
		String filename = "executable_mime_types.txt";

		List <String> executableMimeTypesList = new ArrayList <>();

		try {

			String path = getFilePath(filename);
			File file = new File(path);

			executableMimeTypesList = Files.readAllLines(file.toPath());

		} catch (IOException e) {
			log.warn("Failed to load " + filename, e);
		}

		log.info(String.format("Loaded %d mime types.", executableMimeTypesList.size()));

		return executableMimeTypesList;
	}

	/**
	* Returns the allowed file extension entered in the allowedExtensionsFile.txt file in arrayList <String>
	 * by the user.
	 */
	private static List<String> getAllowedFileExtensions() {
		// initialize the allowed formats to empty
		// The allowed format list can only be set in the allowedExtensionsFile.txt.
		List<String> ALLOWED_FORMAT = new ArrayList<> ();
		String allowedExtensionsFileName = "allowedExtensionsFile.txt";
		String path = getFilePath(allowedExtensionsFileName);
		File file = new File(path);
		//check if file exists. If it doesn't, return empty allowed format List
		if (file.exists()) {
			BufferedReader br = null;
			try {
				String sCurrentLine = "";
				br = new BufferedReader(new FileReader(file));
				while ((sCurrentLine = br.readLine()) != null) {
					if (StringUtils.isNotEmpty(sCurrentLine)) {
						String [] wordArray = sCurrentLine.split(",");
						for (String extension : wordArray) {
							//add all accepted file extensions in the ALLOWED_FORMAT List
							ALLOWED_FORMAT.add(extension.trim().toUpperCase());
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				try	{
					if (br != null)
						br.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return ALLOWED_FORMAT;
	}

	/**
	* Return the full path of a file
	* @param filelocation - Name of the file
	 */
	public static String getFilePath(String filelocation) {
		//this gives you the location of the compiled classes
		String path = FileUtils.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		//append the file name to get the path of the file
		path = path + filelocation;
		try {
			path = URLDecoder.decode(path, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return path;
	}

	/**
	 * Gets a formatted version of the max file size.
	 * @param ex We use the effective max size reported by {@link MaxUploadSizeExceededException#getMaxUploadSize()}. If that is not positive, the value is read from webapp.properties.
	 * @return If the max size is less than 1kb, returns a string showing bytes, otherwise kb, mb, gb, etc.
	 */
	public static String getMaxUploadFileSize(MaxUploadSizeExceededException ex) {
		long maxUploadSize = ex.getMaxUploadSize();

		if (maxUploadSize <= 0) {
			maxUploadSize = getMaxUploadFileSizeBytes();
		}

		return asReadableFileSize(maxUploadSize);
	}

	/**
	 * Reads the {@link #MAX_UPLOAD_FILE_SIZE_PROPERTY} from the {@link WebApp} static initialized Properties object, falling back to
	 * {@link #LEGACY_MAX_UPLOAD_FILE_SIZE_PROPERTY}. If that is not set or is set to an invalid value, {@link #DEFAULT_MAX_UPLOAD_FILE_SIZE} is returned.
	 * @return
	 */
	public static long getMaxUploadFileSizeBytes() {
		Properties props = WebApp.properties != null ? WebApp.properties : PropertiesUtils.getPropertyFile("webapp.properties");

		String value = null;

		if (props != null) {
			value = props.getProperty(MAX_UPLOAD_FILE_SIZE_PROPERTY, props.getProperty(LEGACY_MAX_UPLOAD_FILE_SIZE_PROPERTY));
		}

		if (org.apache.commons.lang3.StringUtils.isBlank(value)) {
			return DEFAULT_MAX_UPLOAD_FILE_SIZE;
		}

		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			log.warn("Invalid value '" + value + "' for " + FileUtils.MAX_UPLOAD_FILE_SIZE_PROPERTY + " in webapp.properties, using default of " + DEFAULT_MAX_UPLOAD_FILE_SIZE);
			return DEFAULT_MAX_UPLOAD_FILE_SIZE;
		}
	}

	/**
	 * Returns a human-readable version of file size, using 1024-based units.
	 *
	 * @param size Size in bytes
	 * @return	Description of the file size
	 */
	public static String asReadableFileSize(long size) {

		if(size <= 0) {
			return "0";
		}

		final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
		int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}


}
