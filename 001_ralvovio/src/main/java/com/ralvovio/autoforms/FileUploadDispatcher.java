/*
 * Stores files attached to a consultation note field under a per-patient folder in the upload
 * directory, and records each one in the field's value as a '|'-joined list of
 * "patientFolder/storedName" entries; it also reads, sizes and deletes those files. uploadFile,
 * upload and deleteFile read and update the ConsultationNoteForm passed to the constructor: its
 * pending uploads by field name, the note, its view and the PatientDocumentMetaData to save.
 * Uploading runs uploadFile → upload (name check, free-space check, folder and name building,
 * copy, metadata save, optional archive copy, field value append) → DAO save. Paths built from
 * request input go through isInsideFolder before a file is read, sized or deleted.
 */
package com.ralvovio.autoforms;

import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDocumentMetaDataDAO;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.emdt.services.PatientFilesService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.dao.UserDAO;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Creates folder, uploads files and displays uploaded file.
 * 
 */
public class FileUploadDispatcher {

	/**
	 * Form for the current request; null when built with the no-argument constructor, so only
	 * methods that do not touch it (viewFile, getFileSize, getFileNamesList,
	 * getFileNamesFromDatabase, escapeJavaScript) suit that case.
	 */
	private ConsultationNoteForm cn;

	private final static Logger log = LoggerFactory.getLogger(FileUploadDispatcher.class);

	public static final String FILE_PATH_SEPERATOR = "/";
	public static final String UNDERSCORE = "_";
	public static final String INSERT_DELIMITER = "|";
	/**
	 * Same character as INSERT_DELIMITER, escaped because String.split takes a regular expression,
	 * where a bare "|" matches the empty string and would split between every character.
	 */
	public static final String SEARCH_DELIMITER = "\\|";
	public static final String DOT = ".";
	private String parentFolder;
	/**
	 * Day/month/four-digit-year pattern used by upload to parse the optional user-entered upload
	 * date; upload parses with a new instance of this pattern on each call.
	 */
	public static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

	public FileUploadDispatcher(ConsultationNoteForm cn) {
		this.cn = cn;
	}

	public FileUploadDispatcher() {

	}

	/**
	 * Takes the multipart file submitted under attachButtonName and passes its stream, original
	 * name and size to upload. It then stamps the modifying user, persists the returned note, and
	 * gives the form a fresh PatientDocumentMetaData so the saved one is not reused by a later
	 * upload. A missing file only logs a warning.
	 */
	public void uploadFile(String attachButtonName, Patient patient, ConsultationNoteDAO consultationNoteDao, User modifiedByUser) throws IOException {

		log.debug("Starting upload file for field named  : " + attachButtonName);

		InputStream fis = null;
		MultipartFile sourceFile = cn.getFileUpload().get(attachButtonName);

		if (sourceFile != null) {

			fis = sourceFile.getInputStream();

			ConsultationNote note = cn.getNote();
			note.setEditable(true);

			try {
				note = upload(fis, patient, note, attachButtonName, sourceFile.getOriginalFilename(), sourceFile.getSize());
			}
			finally {
				fis.close();
			}
			note.setModifiedByUser(modifiedByUser);
			consultationNoteDao.saveOrUpdate(note);
			cn.setPatientDocumentMetaData(new PatientDocumentMetaData());
		}
		else {
			log.warn("doing nothing: null source file for " + attachButtonName);
		}

	}

	/**
	 * Creates the folder for a particular patient (named after the patient GUID) inside the upload directory, if
	 * it does not exist yet.
	 * 
	 * @param patient whose folder is created
	 * @return name of the patient folder
	 */
	private String createPatientFolder(Patient patient) {
		log.debug("Starting createPatientFolder...");

		// The path is plain concatenation, so the configured directory needs a trailing separator,
		// or the patient folder lands beside it rather than inside it; upload, deleteFile and
		// getFileSize build paths the same way.
		String destinationDirectoryPath = WebApp.properties.getProperty("emdt.form.editor.upload.dir");
		String destinationFolderName = patient.getGuid();

		String fullDestinationFolderPath = destinationDirectoryPath + destinationFolderName;

		log.debug("fullDestinationFolderPath is " + fullDestinationFolderPath);

		File destinationFolder = new File(fullDestinationFolderPath);

		// mkdirs reports failure by returning false, and the catch only sees thrown exceptions;
		// the folder name is returned either way, so a missing folder shows up when upload opens
		// its FileOutputStream.
		try {
			if (!destinationFolder.exists()) {
				destinationFolder.mkdirs();
			}
		}
		catch (Exception e) {
			log.error("Unable to create folder for setting 'emdt.form.editor.upload.dir', value : " + fullDestinationFolderPath, e);
		}
		log.debug("Exiting createPatientFolder...");

		return destinationFolderName;

	}

	/**
	 * Inserts the given attach time, upper-cased, between the file name and its extension.
	 * 
	 * @param nameOfFileToBeUploaded
	 * @return file name with changes
	 */
	private String constructFileName(String nameOfFileToBeUploaded, Date attachTime) {
		log.debug("Starting constructFileName...");

		// A name without a dot keeps the whole name and gets an empty extension.
		int dotIndex = nameOfFileToBeUploaded.lastIndexOf(".") < 0 ? nameOfFileToBeUploaded.length() : nameOfFileToBeUploaded.lastIndexOf(".");
		String fileExtension = nameOfFileToBeUploaded.substring(dotIndex);
		String fileName = nameOfFileToBeUploaded.substring(0, dotIndex);

		log.debug("fileName " + fileName);

		SimpleDateFormat dateFormat = new SimpleDateFormat("dd_MMM_yyyy_HH_mm_ss");
		String attachDate = dateFormat.format(attachTime);

		// Only the month abbreviation has letters, so "report.pdf" becomes "report_<dd>_<MMM
		// upper-cased>_<yyyy>_<HH>_<mm>_<ss>.pdf".
		attachDate = (attachDate).toUpperCase();

		nameOfFileToBeUploaded = fileName + UNDERSCORE + attachDate + fileExtension;

		log.debug("Exiting constructFileName...");

		return nameOfFileToBeUploaded;

	}

	/*
	 * Construct the filename for the archived copy.
	 */
	private String constructArchiveFileName(String nameOfFileToBeUploaded, Patient patient, ConsultationNote note) {
		log.debug("Starting constructFileName...");

		// Same dot handling as constructFileName.
		int dotIndex = nameOfFileToBeUploaded.lastIndexOf(".") < 0 ? nameOfFileToBeUploaded.length() : nameOfFileToBeUploaded.lastIndexOf(".");
		String fileExtension = nameOfFileToBeUploaded.substring(dotIndex);
		String fileName = nameOfFileToBeUploaded.substring(0, dotIndex);

		log.debug("fileName " + fileName);

		String foreName = patient.getForename();
		String surName = patient.getSurname();
		String nhsNumber = patient.getNhsNumber();
		String formName = note.getFormName();
		String[] formPath = null;
		// Form names are slash-separated; with more than three segments, indexes 2 and 3 become
		// group and form, so "a/b/Group/Form" gives "Group" and "Form", while shorter names keep
		// the whole form name and an empty group.
		if (formName != null) {
			formPath = formName.split("/");
		}
		String formGroupname = "";
		if (formPath != null && formPath.length > 3) {
			formGroupname = formPath[2];
			formName = formPath[3];
		}

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String attachDate = dateFormat.format(new Date());

		// The pattern yields only digits and an underscore, so upper-casing leaves it unchanged.
		attachDate = (attachDate).toUpperCase();

		// For "scan.pdf" this gives
		// "<forename>_<surname>_<nhsNumber>_<group>_<form>_<yyyyMMdd_HHmmss>_scan.pdf"; a null
		// patient field appears as the text "null".
		nameOfFileToBeUploaded = foreName + "_" + surName + "_" + nhsNumber + "_" + formGroupname + "_" + formName + "_" + attachDate + "_" + fileName + fileExtension;

		log.debug("Exiting constructFileName...");

		return nameOfFileToBeUploaded;

	}

	/**
	 * Returns the File Names from the database, which are already attached. This is to be done because
	 * whenever a field is refreshed its values are reset and hence need to be set again from the value
	 * present in database
	 * 
	 * @param fieldName
	 * @param note
	 * @return value for a particular field
	 */
	public String getFileNamesFromDatabase(String fieldName, ConsultationNote note) {
		// Reloads the saved note and copies that field's stored value onto the in-memory note,
		// replacing what the request set, then returns its code, the '|'-joined path list. Returns
		// null without touching the note when it has never been saved; if the saved note lacks the
		// field, the note gets a null value for it.
		log.debug("Starting getFileNamesFromDatabase...");

		ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
		log.debug("note.getId() " + note.getId());
		if (note.getId() == null) {
			return null;
		}

		ConsultationNote cnFromDatabase = consultationNoteService.load(note.getId());

		Map<String, FormValue> valuesMapFromDatabase = cnFromDatabase.getValues();
		ValueData valueFromDatabase = null;

		for (String key : valuesMapFromDatabase.keySet()) {
			if (fieldName.equals(key)) {
				valueFromDatabase = valuesMapFromDatabase.get(key).getValue();
			}
		}

		note.putValue(fieldName, valueFromDatabase);

		log.debug("Exiting getFileNamesFromDatabase...");

		return ValueData.getCode(valueFromDatabase);

	}

	/**
	 * Returns metadata for the files recorded in a note field. Returns null when cnId is null or
	 * the field's code is missing or empty, and an empty list when the metadata lookup gives null.
	 */
	public List<PatientDocumentMetaData> getFileNamesList(Integer cnId, String fieldName, String patientGuid) {
		List<PatientDocumentMetaData> patientDocumentMetaDataList = null;
		log.debug("Starting getFileNamesList...");

		ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
		log.debug("cnId " + cnId);
		if (cnId == null) {
			return patientDocumentMetaDataList;
		}

		ConsultationNote cnFromDatabase = consultationNoteService.load(cnId);

		ValueData attachedFilesFromDb = cnFromDatabase.getValue(fieldName);

		if (attachedFilesFromDb == null || attachedFilesFromDb.getCode() == null || attachedFilesFromDb.getCode().isEmpty()) {

			return patientDocumentMetaDataList;
		}

		// Entries are "patientGuid/fileName", the form written by upload.
		List<String> attachedFiles = Arrays.asList(attachedFilesFromDb.getCode().split(FileUploadDispatcher.SEARCH_DELIMITER));

		patientDocumentMetaDataList = listPatientDocumentMetaData(patientGuid, cnFromDatabase.getGuid());

		List<PatientDocumentMetaData> patientDocumentMetaDataListTemp = new ArrayList<PatientDocumentMetaData>();

		if (patientDocumentMetaDataList != null) {

			for (PatientDocumentMetaData pdmd : patientDocumentMetaDataList) {
				// A metadata row is kept only if its patient guid and file name rebuild one of the
				// stored entries, so rows for files already removed from the field are dropped.
				if (attachedFiles.contains(pdmd.getPatientGuid() + "/" + pdmd.getFileName())) {
					patientDocumentMetaDataListTemp.add(pdmd);
				}
			}
		}
		else if (attachedFiles.size() != 0) {
			log.warn("Field '" + fieldName + "' apparently has files but they were not in PatientDocumentMetaDataList. Files: " + attachedFiles);
		}

		log.debug("Exiting getFileNamesList...");

		return patientDocumentMetaDataListTemp;

	}

	/**
	 * Fetch list of PatientDocumentMetaData objects for the specified combination of patient & consultation GUIDs; then
	 * pass them through FileUtils.setPatientDocumentMetaDataList for the patient.
	 * 
	 * @param patientGuid for which to get files
	 * @param noteGuid of the note for which to get files
	 * @return list of metadata relating to files.
	 */
	private List<PatientDocumentMetaData> listPatientDocumentMetaData(String patientGuid, String noteGuid) {
		PatientDocumentMetaDataDAO patientDocumentMetaDataDao = (PatientDocumentMetaDataDAO) SpringApplicationContext.getBean("patientDocumentMetaDataDao");

		List<PatientDocumentMetaData> patientDocumentMetaDataList = patientDocumentMetaDataDao.listPatientDocumentMetaData(patientGuid, noteGuid, null);
		return FileUtils.setPatientDocumentMetaDataList(patientGuid, patientDocumentMetaDataList);
	}

	public String getParentFolder() {
		return parentFolder;
	}

	/**
	 * Reads a file from the patient's notes directory into memory; returns null when fileName
	 * resolves outside that directory (for example "../x") or the file does not exist.
	 */
	public byte[] viewFile(String patientGuid, String fileName) throws IOException {
		log.debug("Starting viewFile...");

		String destinationDirectoryPath = FileUtils.getNotesDirectoryPath(patientGuid);

		// The trailing separator keeps the concatenation and the folder handed to isInsideFolder
		// pointing at the same directory.
		if (!destinationDirectoryPath.endsWith(File.separator)) {
			destinationDirectoryPath = destinationDirectoryPath + File.separator;
		}

		String fullPath = destinationDirectoryPath + fileName;

		log.debug("fullPath >> " + fullPath);

		File file = new File(fullPath);
		if (!isInsideFolder(new File(destinationDirectoryPath), file)) {
			log.warn("File is outside the notes directory: " + fullPath);
			return null;
		}
		if (!file.exists()) {
			log.warn("File does not exist: " + fullPath);
			return null;
		}

		int fileLength = (int) file.length();

		log.debug("fileLength >> " + fileLength);

		// An empty file still gets a one-byte array, so the caller receives a single zero byte
		// rather than an empty array.
		if (fileLength < 1) {
			fileLength = 1;
		}
		byte[] byteArray = new byte[fileLength];

		if (file.exists()) {

			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);

			int bytesRead;
			while (-1 != (bytesRead = bis.read(byteArray, 0, byteArray.length))) {
				log.debug("bytesRead in viewFile... " + bytesRead);
			}
			bis.close();
		}

		log.debug("Exiting viewFile...");
		return byteArray;

	}

	/**
	 * This method is used to delete a file attached to the field.
	 * 1) Construct the full path of the file
	 * 2) Delete the file from the dir.
	 * 3) Remove the file from the field value, which contains the names of all the files attached to the field, and save the note.
	 * 4) Delete the file's document metadata entry (only when the file was found on disk).
	 * 
	 * @throws IOException
	 */
	public void deleteFile(String fileName, String attachButtonName, ConsultationNoteDAO consultationNoteDao, User modifiedByUser) throws IOException {

		PatientDocumentMetaDataDAO patientDocumentMetaDataDao = (PatientDocumentMetaDataDAO) SpringApplicationContext.getBean("patientDocumentMetaDataDao");

		String destinationDirectoryPath = WebApp.properties.getProperty("emdt.form.editor.upload.dir");

		// The patient folder comes from the form's metadata guid, not from the note, so the form
		// must carry the metadata of the file's patient.
		String patientFolderPath = destinationDirectoryPath + cn.getPatientDocumentMetaData().getPatientGuid() + "/";
		String fullPath = patientFolderPath + fileName;

		log.debug("Delete file: path is " + fullPath);
		File file = new File(fullPath);

		// A fileName such as "../x" is stopped here, before anything is removed from disk or
		// database.
		if (!isInsideFolder(new File(patientFolderPath), file)) {
			log.warn("File is outside the patient folder, not deleting: " + fullPath);
			return;
		}

		if (file.exists()) {

			log.debug("File exists ... ");

			// A failed disk delete is only logged; the field entry and metadata row are still
			// removed.
			if (!file.delete()) {
				log.warn("Failed to delete file from disk");
			}

			deleteFileStringFromDatabase(attachButtonName, fileName, consultationNoteDao, modifiedByUser);
			patientDocumentMetaDataDao.deleteByNoteGuidandFileName(cn.getNote().getGuid(), fileName);
		}
		else {
			log.warn("File not found, just delete from db... ");
			deleteFileStringFromDatabase(attachButtonName, fileName, consultationNoteDao, modifiedByUser);
		}

		log.debug("Exiting delete File..");
	}

	/**
	 * Reloads the saved note, drops "patientGuid/fileName" from the field's '|'-joined code, and
	 * saves the note with modifier and time. It then copies the new value onto the form's note so
	 * the page matches the database. Does nothing when the field has no stored value.
	 */
	private void deleteFileStringFromDatabase(String attachButtonName, String fileName, ConsultationNoteDAO consultationNoteDao, User modifiedByUser) {
		ConsultationNoteService consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");

		ConsultationNote cnFromDatabase = consultationNoteService.load(cn.getNote().getId());

		Map<String, FormValue> valuesMap = cnFromDatabase.getValues();
		ValueData databaseValue = null;

		for (String key : valuesMap.keySet()) {
			if (key.equals(attachButtonName)) {
				FormValue formValue = valuesMap.get(key);
				if (formValue != null && formValue.getValues().size() > 0) {
					databaseValue = formValue.getValue();
				}
			}
		}

		log.debug("databaseValue : " + databaseValue);

		if (databaseValue != null) {

			StringBuilder newVal = new StringBuilder();

			String[] strArr = ValueData.getCode(databaseValue).split(FileUploadDispatcher.SEARCH_DELIMITER);

			log.debug(java.util.Arrays.toString(strArr));

			int length = strArr.length;

			log.debug("length " + length);

			// count is the 1-based position; a bar follows each kept entry except the last, and at
			// the last entry a trailing bar is stripped. Removing c from "a|b|c": "a|", "a|b|",
			// then stripped to "a|b"; removing b gives "a|c". Every matching entry is dropped,
			// duplicates included.
			int count = 1;

			for (String str : strArr) {
				if (!str.equals(cn.getPatientDocumentMetaData().getPatientGuid() + "/" + fileName)) {
					newVal.append(str);
					if (count != length)
						newVal.append(FileUploadDispatcher.INSERT_DELIMITER);
					else {
						if (newVal.length() > 0)
							if (newVal.lastIndexOf(FileUploadDispatcher.INSERT_DELIMITER) == newVal.length() - 1) {
								newVal = new StringBuilder(newVal.substring(0, newVal.length() - 1));
							}
					}
				}
				else {
					if (count == length) {
						if (newVal.length() > 0) {
							if (newVal.lastIndexOf(FileUploadDispatcher.INSERT_DELIMITER) == newVal.length() - 1) {
								newVal = new StringBuilder(newVal.substring(0, newVal.length() - 1));
							}
						}
					}

				}
				count++;
			}

			log.debug("newVal is : " + newVal);

			ValueData databaseValuenew = new ValueData();
			databaseValuenew.setCode(newVal.toString());

			if (cnFromDatabase.getValues() != null) {
				// The reloaded note is changed only if it still holds the field; it is saved
				// either way.
				if (cnFromDatabase.getValues().get(attachButtonName) != null) {
					cnFromDatabase.getValues().get(attachButtonName).setValue(databaseValuenew);
				}
			}
			log.debug("after setting");

			cnFromDatabase.setModifiedDate(new Date());
			cnFromDatabase.setModifiedByUser(modifiedByUser);

			consultationNoteDao.saveOrUpdate(cnFromDatabase);

			// Keeps the in-memory note in step with what was just saved.
			cn.getNote().getValues().get(attachButtonName).setValue(databaseValuenew);

		}
	}

	/**
	 * filename is relative to the upload directory, such as "guid/file.pdf". The size is rounded
	 * up to whole kilobytes: 1 byte gives "1KB", 2048 gives "2KB", 2049 gives "3KB" and 0 gives
	 * "0KB". Paths outside the directory, missing files and directories give "".
	 */
	public String getFileSize(String filename) {
		String rootDir = WebApp.properties.getProperty("emdt.form.editor.upload.dir");
		filename = rootDir + filename;
		File file = new File(filename);
		if (!isInsideFolder(new File(String.valueOf(rootDir)), file)) {
			return "";
		}
		if (file.exists() && file.isFile()) {
			double fileLenInKB = Math.ceil(file.length());
			fileLenInKB = fileLenInKB / 1024;
			fileLenInKB = Math.ceil(fileLenInKB);
			int len = (int) fileLenInKB;
			return len + "KB";
		}
		else {
			return "";
		}

	}

	/**
	 * Writes the stream under the patient folder with a timestamped name, saves the form's
	 * metadata, and may place an archive copy. It then appends the stored path to the field's
	 * value on the note and on the form's view note, and returns the note it was given. Needs cn
	 * set.
	 */
	public ConsultationNote upload(InputStream fis, Patient patient, ConsultationNote note, String attachButtonName, String filename, long filesize) throws IOException {

		log.debug("Starting upload file for field named  : " + filename);

		PatientFilesService patientFilesService = (PatientFilesService) SpringApplicationContext.getBean("patientFilesService");
		UserDAO userDao = (UserDAO) SpringApplicationContext.getBean("userDao");

		String nameOfFileToBeUploaded = "";
		boolean isFileAttached = true;

		if (fis == null) {
			isFileAttached = false;
		}

		nameOfFileToBeUploaded = filename;

		// keep only the base name so the stored file cannot end up outside the patient folder
		if (nameOfFileToBeUploaded != null) {
			// "C:\docs\scan.pdf" and "a/b/scan.pdf" both become "scan.pdf"; with neither
			// separator, max is -1 and the whole name is kept.
			nameOfFileToBeUploaded = nameOfFileToBeUploaded.substring(Math.max(nameOfFileToBeUploaded.lastIndexOf('/'), nameOfFileToBeUploaded.lastIndexOf('\\')) + 1);
		}

		if (nameOfFileToBeUploaded == null || nameOfFileToBeUploaded.length() == 0) {
			isFileAttached = false;
		}

		// A null stream and an empty name both end here with the same message.
		if (isFileAttached == false) {
			throw new IOException("Please browse and attach a file");
		}

		log.debug("Name of file to be uploaded is  : " + nameOfFileToBeUploaded);

		String destinationDirectoryPath = WebApp.properties.getProperty("emdt.form.editor.upload.dir");

		// The check is on unless the property says otherwise. If it is off or the lookup throws,
		// freeSpaceInBytes stays -1 and the size test below is skipped; otherwise a file larger
		// than the usable space is rejected, with a message key as the exception text.
		String checkFreeSpace = WebApp.properties.getProperty("emdt.check.upload.free.space", "true");
		long freeSpaceInBytes = -1;
		try {
			if (Boolean.parseBoolean(checkFreeSpace)) {
				freeSpaceInBytes = Files.getFileStore(Paths.get(destinationDirectoryPath)).getUsableSpace();
				log.debug("Free space in disk is : " + freeSpaceInBytes);
			}
		}
		catch (Exception e) {
			log.warn("Unable to determine free space of drive which will contain uploaded file." + e);
		}
		if (freeSpaceInBytes >= 0 && freeSpaceInBytes < filesize) {
			throw new IOException("errors.attachFileToForm.noDiskSpace");
		}

		String destinationFolderName = createPatientFolder(patient); // Call to method which creates a folder, with
																		// parameters
		Date attachTime = new Date();
		String destinationFileName = constructFileName(nameOfFileToBeUploaded, attachTime); // A call to construct fileName to be
																				// uploaded
		// A name already stored in this folder moves on to the next free second, so an earlier
		// file is not overwritten.
		while (new File(destinationDirectoryPath + destinationFolderName + "/" + destinationFileName).exists()) {
			attachTime = new Date(attachTime.getTime() + 1000);
			destinationFileName = constructFileName(nameOfFileToBeUploaded, attachTime);
		}
		String destinationArchiveFileName = constructArchiveFileName(nameOfFileToBeUploaded, patient, note); // A call to
																												// construct
																												// fileName
																												// archived
																												// pdf.
		String fullDestinationFilePath = destinationDirectoryPath + destinationFolderName + "/" + destinationFileName; // combine
																														// the
																														// paths
		String fullArchiveDestinationFilePath = destinationDirectoryPath + destinationFolderName + "/" + destinationArchiveFileName; // combine
																																		// the
																																		// paths

		log.debug("fullDestinationFilePath is :" + fullDestinationFilePath);

		File destinationFile = new File(fullDestinationFilePath);

		FileOutputStream fos = new FileOutputStream(destinationFile);
		BufferedInputStream bis = new BufferedInputStream(fis);

		byte[] buff = new byte[2048];
		int bytesRead;

		try {
			while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
				fos.write(buff, 0, bytesRead);
			}

			fos.flush();
		}
		finally {
			try {
				bis.close();
			}
			finally {
				fos.close();
			}
		}

		// The metadata gets the timestamped stored name, the same name appended to the field
		// value, which lets getFileNamesList pair rows with entries.
		cn.getPatientDocumentMetaData().setFileName(destinationFile.getName());
		cn.getPatientDocumentMetaData().setUploadedBy(userDao.load(cn.getPatientDocumentMetaData().getSelectedUser()));

		try {
			// if no custom date set, set to time attached; if custom date set, parse string & use that
			cn.getPatientDocumentMetaData().setUploadedOn(new Date());
			// An unparseable string leaves the attach time set on the line above.
			if (StringUtils.isNotEmpty(cn.getPatientDocumentMetaData().getUploadedOnStr())) {
				cn.getPatientDocumentMetaData().setUploadedOn(new SimpleDateFormat(sdf.toPattern()).parse(cn.getPatientDocumentMetaData().getUploadedOnStr()));
			}
		}
		catch (ParseException e) {
			log.warn("Unparseable upload date specified: " + cn.getPatientDocumentMetaData().getUploadedOnStr());
		}

		patientFilesService.save(cn.getPatientDocumentMetaData());

		String isArchiveEnabled = WebApp.properties.getProperty("emdt.archive.pdf.enabled");
		// Archiving runs only when the property is "true" in any case and the archive directory
		// exists; otherwise it only logs, and the upload still succeeds.
		if ("true".equalsIgnoreCase(isArchiveEnabled)) {

			String destinationArchiveDirectoryPath = WebApp.properties.getProperty("emdt.archive.pdf.location");

			if (destinationArchiveDirectoryPath != null && destinationArchiveDirectoryPath.trim().length() > 0) {

				File directory = new File(destinationArchiveDirectoryPath);
				if (directory.exists()) {
					fullArchiveDestinationFilePath = destinationArchiveDirectoryPath + "/" + destinationArchiveFileName;
					File target = new File(fullArchiveDestinationFilePath);
					// copy the file
					org.apache.commons.io.FileUtils.copyFile(destinationFile, target);

					boolean success = target.renameTo(new File(fullArchiveDestinationFilePath));

					if (!success) {
						log.warn("Failed to rename file " + fullArchiveDestinationFilePath);
					}
				}
				else {
					log.warn("The archive folder does not exist.");
				} // directory doesn't exist
			}
			else {
				log.warn("Setup error: Archive folder property is empty. Check value of emdt.archive.pdf.location");
			} // handle directory path empty
		}
		else {
			log.debug("Enable Archive pdf is empty" + isArchiveEnabled);
			isArchiveEnabled = "false";
		}

		note.setEditable(true);

		String key = attachButtonName;

		String value = "";

		String pathToBeSavedInDatabase = destinationFolderName + "/" + destinationFileName;

		log.debug("destination fileName saved in database is : " + pathToBeSavedInDatabase);

		// Appends to the saved value rather than the in-memory one, so existing "g/a.pdf" plus the
		// new path gives "g/a.pdf|g/<new name>"; for an unsaved note the new path stands alone.
		String existingValue = getFileNamesFromDatabase(attachButtonName, note);

		log.debug("Existing Value is**" + existingValue);

		if (existingValue == null || existingValue.length() == 0) {
			value = pathToBeSavedInDatabase;
		}
		else {
			value = existingValue + FileUploadDispatcher.INSERT_DELIMITER + pathToBeSavedInDatabase;

		}

		log.debug("key >> " + key);
		log.debug("value >> " + value);

		ValueData valueData = new ValueData();
		valueData.setCode(value);

		note.putValue(key, valueData);

		if (cn != null) {
			// Keeps the form's view note in step with the returned note.
			cn.getView().getNote().putValue(key, valueData);
			cn.getView().setNote(note);
		}

		log.debug("Exiting File upload...");
		return note;
	}

	/**
	 * Escapes the name for embedding in a JavaScript string literal.
	 */
	public String escapeJavaScript(String filename) {
		return StringEscapeUtils.escapeEcmaScript(filename);
	}

	/**
	 * Compares canonical paths, which resolve "..", "." and symbolic links, so "folder/../x"
	 * fails. Adding a separator to the base stops a sibling such as "abc2" passing for base "abc".
	 * Returns false when a path cannot be resolved.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		}
		catch (IOException e) {
			log.warn("Unable to resolve path " + file.getPath(), e);
			return false;
		}
	}
}
