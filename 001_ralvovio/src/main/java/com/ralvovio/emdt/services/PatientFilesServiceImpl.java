/*
 * Stores, serves and deletes patient document files on disk and keeps the related metadata rows,
 * comments and consultation notes in step. uploadFile writes the multipart content to the target
 * directory under a name that carries an upload timestamp, then saves the metadata row. viewFile
 * streams a stored file back as a download, with that timestamp stripped from the offered name.
 * deleteFile finds the metadata rows for a patient and file name, clears references in comments
 * and consultation notes, then removes the disk file and the row. Upload and view both refuse any
 * path that resolves outside the given directory.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDocumentMetaDataDAO;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dao.CommentsDAO;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.HttpUtils;
import com.ralvovio.util.SynchronizedDateFormat;
import com.ralvovio.webapp.dao.UserDAO;

import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service("patientFilesService")
public class PatientFilesServiceImpl implements PatientFilesService {
    
    private static final Logger log = LoggerFactory.getLogger(PatientFilesServiceImpl.class);

    @Autowired
    private ConsultationNoteDAO consultationNoteDao;
    
    @Autowired
    private UserDAO userDao;
    
    @Autowired
    private PatientDocumentMetaDataDAO patientDocumentMetaDataDao;
    
    @Autowired
    private CommentsDAO commentsDao;
    
    /**
     * Parses uploadedOnStr in day/month/year form. This single static instance is shared by every
     * call.
     */
    public static final SynchronizedDateFormat sdf = new SynchronizedDateFormat("dd/MM/yyyy");
    /**
     * Split patterns are regular expressions, so the pipe is escaped here; INSERT_DELIMITER is the
     * literal pipe used when joining names back together.
     */
    public static final String SEARCH_DELIMITER = "\\|";
    public static final String INSERT_DELIMITER = "|";
    public static final String FILE_PATH_SEPERATOR = "/";
    public static final String UNDERSCORE = "_";
    public static final String DOT = ".";
    
    /**
     * Method reads the file from disk and writes it to output stream as an attachment.
     * 
     * @param response servlet response object to get output stream 
     * 
     * @param destinationDirectoryPath directory which contains the file. 
     */
    public void viewFile(
            HttpServletResponse response, 
            String fileName, 
            String destinationDirectoryPath) throws IOException {
        
        // The concatenation never yields null, so the block below always runs.
        final String destinationFilePath = destinationDirectoryPath + FILE_PATH_SEPERATOR + fileName ;
        String fileExtension= "";
        String fileNameWithoutAttachDate= "";
        if(destinationFilePath != null)
        {
            // The extension is the text after the last dot; a file name with no dot has none.
            if (-1 != fileName.lastIndexOf(".")) {
                fileExtension = destinationFilePath.substring(destinationFilePath
                                                                  .lastIndexOf(".") + 1);
            }
             
            int length = destinationFilePath.length() - fileExtension.length() - (-1 != fileName.lastIndexOf(".") ? 1 : 0);
            
            // strip the "_dd_MMM_yyyy_HH_mm_ss" suffix added on upload
            if (length >= 21) {
                // Takes the text after the last slash and drops the extension and the 21-character
                // suffix added by constructFileName. For example, "d/scan" followed by the
                // 21-character suffix and ".pdf" is 31 long; 31-3-1=27, and substring(2, 27-21=6)
                // gives "scan". This assumes the name carries that suffix. When length is under
                // 21, the name stays empty.
                fileNameWithoutAttachDate = destinationFilePath.substring(destinationFilePath
                                                                              .lastIndexOf(FILE_PATH_SEPERATOR) + 1,
                                                                          length - 21);
            }
            
            //Getting file object of destinationFileName
            File file = new File(destinationFilePath);
            
            // The containment check runs before any bytes are read, so a name that climbs out of
            // the directory is rejected.
            if (!isWithinDirectory(destinationDirectoryPath, file)) {
                throw new IOException("Invalid file name: " + fileName);
            }
            if (!file.exists()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            
            //Converting file to byte array
            byte[] byteArray = FileUtils.loadFileToByteArray(file);
            
            // With no bytes loaded, nothing is written and no status or header is set.
            if(byteArray != null)
            {
                OutputStream outputStream = response.getOutputStream();
                
                if(outputStream != null)
                {
                    //make the browser give us a SaveAs screen rather than trying to render the document
                    response.addHeader( "Content-Disposition", "attachment; filename=\"" + fileNameWithoutAttachDate + (fileExtension.isEmpty() ? "" : "." + fileExtension) + "\"");
                  
                    String contentType = HttpUtils.getMimeTypeFromFileExtension(fileExtension);
                    response.setContentType(contentType);
                    response.setContentLength( byteArray.length );
                    
                    // These headers, with Expires set to 0, ask clients not to reuse a cached
                    // copy.
                    response.addHeader("Pragma", "public");
                    response.addHeader("Cache-Control", "max-age=0");
                    response.setDateHeader("Expires", 0);
                    response.setStatus(HttpServletResponse.SC_OK);
                    
                    //Writing byteArray to outputStream
                    outputStream.write( byteArray );
                    
                    outputStream.flush();
                    
                    // The response stream is closed here, so nothing can be written to it
                    // afterwards.
                    outputStream.close();
                }
            }
        }
    }
    
    /**
     * Each matching row is handled in turn: the comment reference is cleared, the name is removed
     * from the consultation note, the disk file is deleted and the row is deleted. If the disk file
     * exists but cannot be deleted, the row is kept; other disk errors are only logged.
     */
    public void deleteFile(Patient patient, String fileName) {
        log.debug("start deleteFile");
        
        List<PatientDocumentMetaData> pdmdList = listPatientDocumentMetaData(patient.getGuid(), fileName);
        
        if(pdmdList != null && pdmdList.size() > 0)
        {
            for (PatientDocumentMetaData pdmd : pdmdList) {
                if(pdmd.getCommentsGuid() != null)
                {
                    removeAttachmentFromComment(pdmd.getCommentsGuid());
                }
                
                if(pdmd.getNoteGuid() != null)
                {
                    removeAttachmentFromConsultationNote(patient, pdmd.getNoteGuid(), fileName);
                }
                
                try {
                    // Any exception here, including a null attached document, is caught and
                    // logged. When delete fails, the row is kept.
                    String fullPath = pdmd.getAttachedDocument().getAbsolutePath();
                    File file = new File(fullPath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            log.warn("Could not delete file: " + fullPath);
                            continue;
                        }
                        log.info("deleted file: " + fullPath);
                    } else {
                        log.warn("File did not exist: " + fullPath);
                    }
                } catch (Exception e) {
                    log.warn(String.format("problem deleting file '%s'", fileName), e);
                }
                
                // The DAO takes an array of ids; only this row's id is passed.
                Integer[] toDelete = new Integer[1];
                toDelete[0] = pdmd.getId();
                patientDocumentMetaDataDao.delete(toDelete);
            }
        }
        log.debug("Exiting deleteFile");
    }

    /**
     * Clears the comment's whole attachedNotes value rather than a single name, then saves it if
     * it has no id and merges it otherwise.
     */
    private void removeAttachmentFromComment(String commentsGuid) {
        
        Comments comment = commentsDao.loadCommentByGuid(commentsGuid);
        
        if(comment != null)
        {
            log.debug("Removing attached file reference from comment id=" + comment.getCommentsId());
            comment.setAttachedNotes(null);
            if(comment.getCommentsId() == null)
            {
                commentsDao.save(comment);
            }
            else
            {
                commentsDao.merge(comment);
            }
        }
    }

    /**
     * The note's "UploadedReport" form value holds pipe-separated "patientGuid/fileName" entries.
     * This method rebuilds that string without the entry for the deleted file and saves the note.
     * If the note or the value is missing, nothing is saved.
     */
    private void removeAttachmentFromConsultationNote(Patient patient, String noteGuid, String fileName) {
        
        final String attachButtonName = "UploadedReport";
        // This is the name of the file, prefixed with the patient Guid, which is stored in
        // the table.
        final String fileNameInDb = patient.getGuid() + FILE_PATH_SEPERATOR + fileName;
        
        //Getting old ConsultationNote from database
        ConsultationNote cnFromDatabase = consultationNoteDao.getConsultationNoteByGuid(noteGuid);
        
        if(cnFromDatabase != null)
        {
            //Getting values from databaseCn
            Map<String, FormValue> valuesMap = cnFromDatabase.getValues();
            
            ValueData databaseValue = null;
            
            // Only the "UploadedReport" entry is used, and only when its form value has at least
            // one value.
            for (String key : valuesMap.keySet()) {
            
                if (key.equals(attachButtonName)) {
                    
                    FormValue formValue = valuesMap.get(key);
                    
                    if (formValue != null && formValue.getValues().size() > 0) {
                        databaseValue = formValue.getValue();
                    }
                }
            }
            log.debug("databaseValue : " + databaseValue);
            
            
            //Rebuilding the stored value without the deleted file name
            String[] storedFileNames;
            
            if(databaseValue != null)
            {
                String newVal = "";
                storedFileNames = databaseValue.getCode().split(SEARCH_DELIMITER);
                log.debug(Arrays.toString(storedFileNames));
                
                //Getting number of stored file names
                int length = storedFileNames.length;
                log.debug("length " + length);
                
                // count tracks the position so that the last kept entry gets no trailing pipe.
                // Deleting "g/c" from "g/a|g/b|g/c" builds "g/a|g/b|" and then trims it to
                // "g/a|g/b". Deleting "g/b" gives "g/a|g/c". Removing the only entry leaves "".
                int count = 1;
                for (String storedFileName : storedFileNames) {
                    
                    if(!storedFileName.equals(fileNameInDb))
                    {
                        newVal += storedFileName;
                        
                        if(count != length)
                        {
                            newVal += INSERT_DELIMITER;
                        }
                        else if (count == length && newVal.length() > 0 && newVal.lastIndexOf(INSERT_DELIMITER) == (newVal.length() - 1))
                        {
                            newVal = newVal.substring(0, newVal.length() - 1);
                        }
                    }
                    else if (count == length && newVal.length() > 0 && newVal.lastIndexOf(INSERT_DELIMITER) == (newVal.length() - 1))
                    {
                        newVal = newVal.substring(0, newVal.length() - 1);
                    }
                    count++;
                }
                log.debug("newVal is : " + newVal);
                
                ValueData valueData = new ValueData();
                valueData.setCode(newVal);
                
                if(cnFromDatabase.getValues() != null && 
                        cnFromDatabase.getValues().get(attachButtonName) != null)
                {
                    // The form value is always present here, because databaseValue was read from
                    // it.
                    cnFromDatabase.getValues().get(attachButtonName).setValue(valueData);
                }

                log.debug("after setting");
                cnFromDatabase.setModifiedDate(new Date());
                // The note is saved only when a stored value was found.
                consultationNoteDao.saveOrUpdate(cnFromDatabase);
            }
        }
    }

    /**
     * Checks that a stream and an original file name exist, checks free disk space, and creates
     * the directory if needed. It then writes the bytes under a timestamped name inside the
     * directory and fills and saves the metadata row.
     */
    public boolean uploadFile(String destinationDirectoryPath, PatientDocumentMetaData patientDocumentMetaData) throws IOException 
    {
        MultipartFile multipartFile = patientDocumentMetaData.getFile();
        
        boolean isFileAttached = true;
        String nameOfFileToBeUploaded = "";
        final File destinationFile;
        
        // Both streams are closed when their blocks end, whether the upload is refused, the copy
        // fails or it completes.
        try (InputStream inputStream = multipartFile.getInputStream()) {
            //check if file is passed
            if (inputStream == null) {
                isFileAttached = false;
            }
        
            //check if file name is not null
            nameOfFileToBeUploaded = multipartFile.getOriginalFilename();
            // A null or empty original file name is treated the same as a missing stream.
            if (nameOfFileToBeUploaded == null || nameOfFileToBeUploaded.length() == 0) {
                isFileAttached = false;
            }
        
            if (!isFileAttached) {
                throw new IOException("fileNotAttached");
            }
        
            //Printing name of file
            log.info("Name of file to be uploaded is  : " + nameOfFileToBeUploaded);   
        
            // Failing to read the free space only logs a warning and the upload goes ahead. This
            // happens, for example, when the directory does not exist yet, because it is created after
            // this check.
            boolean noDiskSpace = false;
            try
            {
                Path parentFolderToContainNewFile = Paths.get(destinationDirectoryPath);
                FileStore fileStore = Files.getFileStore(parentFolderToContainNewFile);
                long freeSpaceInBytes = fileStore.getUsableSpace();
                // Integer division by 1048576 reports whole megabytes.
                log.debug("Free space in disk is : " + ((freeSpaceInBytes) / (1024 * 1024)) + " MB");
            
                // The upload is refused only when usable bytes are fewer than the upload size.
                if (freeSpaceInBytes < multipartFile.getSize()) {
                    log.error("Insufficient free space on disk to upload file");
                    noDiskSpace = true;
                } 
            }
            catch (Exception e)
            {
                log.warn("Unable to determine free space of drive which will contain uploaded file." + e);
            }
            if (noDiskSpace) {
                throw new IOException("errors.attachFileToForm.noDiskSpace");
            }
        
            //Getting parentFolderToContainNewFile file path
            final File destinationFolder = new File(destinationDirectoryPath);
        
            //Creating folder to save new file to upload
            if (!destinationFolder.exists()) {
                log.info("Creating parent folder: " + destinationFolder);
                // mkdirs also creates missing parent folders; a false result aborts with IOException.
                boolean success = destinationFolder.mkdirs();
            
                if (!success) {
                    log.error("Problem creating folders for " + destinationFolder);
                    throw new IOException("Unable to create folder for uploading file");
                }
                log.info("Created folder " + destinationFolder);
            }

            //Constructing file name
            Date attachTime = new Date();
            String destinationFileName = constructFileName(nameOfFileToBeUploaded, attachTime);
            // A name already stored in this folder moves on to the next free second, so an earlier
            // file is not overwritten.
            while (new File(destinationDirectoryPath + FILE_PATH_SEPERATOR + destinationFileName).exists()) {
                attachTime = new Date(attachTime.getTime() + 1000);
                destinationFileName = constructFileName(nameOfFileToBeUploaded, attachTime);
            }
            final String filePath = destinationDirectoryPath + FILE_PATH_SEPERATOR + destinationFileName;
        
            destinationFile = new File(filePath);

            // Normalisation removes ".." steps, so a name that escapes the directory is refused.
            if (!isWithinDirectory(destinationDirectoryPath, destinationFile)) {
                throw new IOException("Invalid file name: " + nameOfFileToBeUploaded);
            }

            //Creating fileOutputStream 
            try (FileOutputStream fos = new FileOutputStream(destinationFile)) {
                //Reading from the MultipartFile input stream
                final BufferedInputStream bis = new BufferedInputStream(inputStream);

                int bytesRead;
                // The content is copied in 2048-byte chunks until read returns -1 at end of stream.
                byte[] buff = new byte[2048];

                //Writing to destination
                while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                    fos.write(buff, 0, bytesRead);
                }
                fos.flush();
            }
        }
        
        //setting data
        patientDocumentMetaData.setFileName(destinationFile.getName());
        // The stored name is the timestamped one, not the original name. The uploader is loaded
        // from the selected user id.
        patientDocumentMetaData.setUploadedBy(userDao.load(patientDocumentMetaData.getSelectedUser()));

        try {
            // A date that cannot be parsed leaves uploadedOn unset; the row is still saved.
            patientDocumentMetaData.setUploadedOn(sdf.parse(patientDocumentMetaData.getUploadedOnStr()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        
        save(patientDocumentMetaData);
        
        // Reaching this line means both checks passed, so the result is always true.
        return isFileAttached;
    }

    /**
     * The base path gets a trailing separator and is then normalised. startsWith compares whole
     * path elements, so "/data/p" does not contain "/data/pq/x", and "/data/p/../q/x" normalises
     * to "/data/q/x" and is refused. The directory itself is also refused.
     */
    private static boolean isWithinDirectory(String directoryPath, File file) {
        Path base = Paths.get(directoryPath + FILE_PATH_SEPERATOR).toAbsolutePath().normalize();
        Path target = file.toPath().toAbsolutePath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    /**
     * Inserts an underscore and an upload timestamp before the extension, so "scan.pdf" becomes
     * "scan_" plus the timestamp plus ".pdf". A name with no dot gets the timestamp appended and
     * no extension.
     */
    private String constructFileName(String nameOfFileToBeUploaded, Date attachTime) {
    
        log.debug("Starting constructFileName...");

        final int dotIndex = nameOfFileToBeUploaded.lastIndexOf(".");
        final String fileExtension = dotIndex < 0 ? "" : nameOfFileToBeUploaded.substring(dotIndex);
        final String fileName = dotIndex < 0 ? nameOfFileToBeUploaded
                : nameOfFileToBeUploaded.substring(0, dotIndex);

        log.debug("fileName " + fileName);

        //Getting date on which file uploaded
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "dd_MMM_yyyy_HH_mm_ss");
        // The hour uses the 24-hour HH field, and the month is an abbreviation, which toUpperCase
        // then capitalises.
        String attachDate = dateFormat.format(attachTime);           

        attachDate = attachDate.toUpperCase();

        nameOfFileToBeUploaded = fileName + UNDERSCORE + attachDate + fileExtension;

        log.debug("Exiting constructFileName...");

        return nameOfFileToBeUploaded;
    }

    public List<PatientDocumentMetaData> listPatientDocumentMetaData(final String patientGuid, final String noteGuid, final String commentsGuid)
    {
        List<PatientDocumentMetaData> patientDocumentMetaDataList = patientDocumentMetaDataDao.listPatientDocumentMetaData(patientGuid, noteGuid, commentsGuid);
        // The DAO rows are passed through FileUtils.setPatientDocumentMetaDataList with the
        // patient guid before they are returned.
        return FileUtils.setPatientDocumentMetaDataList(patientGuid, patientDocumentMetaDataList);
    }
    
    public List<PatientDocumentMetaData> listPatientDocumentMetaData(final String patientGuid, final String fileName)
    {
        List<PatientDocumentMetaData> patientDocumentMetaDataList = patientDocumentMetaDataDao.listPatientDocumentMetaData(patientGuid, fileName);
        // deleteFile relies on this lookup to find every row for the patient and file name.
        return FileUtils.setPatientDocumentMetaDataList(patientGuid, patientDocumentMetaDataList);
    }
    
    public void save(PatientDocumentMetaData patientDocumentMetaData)
    {
        // A null id marks a row that was never stored, so it is saved; otherwise it is merged.
        if (patientDocumentMetaData.getId() == null) {
            patientDocumentMetaDataDao.save(patientDocumentMetaData);
        } else {
            patientDocumentMetaDataDao.merge(patientDocumentMetaData);
        }
    }

    public void deleteByCommentsGuidandFileName(String commentsGuid, String fileName)
    {
        // Unlike deleteFile, this touches no disk file, comment or consultation note.
        patientDocumentMetaDataDao.deleteByCommentsGuidandFileName(commentsGuid, fileName);
    }

}
