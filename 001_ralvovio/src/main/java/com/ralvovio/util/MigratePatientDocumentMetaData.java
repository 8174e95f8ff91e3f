/*
 * Runs as a one-off batch that creates a PatientDocumentMetaData record for each uploaded file it
 * can find. The first pass covers files attached to form-based consultation notes, plus loose
 * files in each patient's upload folder; the second pass covers files attached to comments. Both
 * passes take the title and upload time from the file name itself. That name is expected to end in
 * an underscore, a 20-character DD_MMM_YYYY_HH_MM_SS timestamp and an optional extension, and
 * getDate turns the timestamp into the dd/MMM/yyyy HH:mm:ss form that is parsed. DAOs are fetched
 * by bean name from SpringApplicationContext, so main first starts the programs' Spring
 * configuration /WEB-INF/spring/mvc.xml; progress, skips and totals go to standard output and error.
 */
package com.ralvovio.util;

import com.ralvovio.autoforms.FormManager;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.emdt.dao.PatientDAO;
import com.ralvovio.emdt.dao.PatientDocumentMetaDataDAO;
import com.ralvovio.entities.Comments;
import com.ralvovio.entities.Patient;
import com.ralvovio.entities.PatientDocumentMetaData;
import com.ralvovio.entities.User;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormValue;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.referrals.dao.CommentsDAO;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.dao.UserDAO;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class MigratePatientDocumentMetaData 
{
    /**
     * Escaped because String.split treats its argument as a regular expression, where a bare |
     * would match the empty string and split between every character.
     */
    public static final String SEARCH_DELIMITER = "\\|";
    public static final String FILE_PATH_SEPERATOR = "/";

	public static void main(String[] args)
	{
		// Note files are migrated before comment files, and each pass counts and reports its own
		// totals.
		ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("/WEB-INF/spring/mvc.xml");
		try
		{
			migrateNotePatientDocumentMetaData();
			migrateCommentsPatientDocumentMetaData();
		}
		finally
		{
			ctx.close();
		}
	}
	 
	
	private static void migrateCommentsPatientDocumentMetaData()
	{
		CommentsDAO commentsDao = (CommentsDAO) SpringApplicationContext.getBean("commentsDao");
		PatientDocumentMetaDataDAO patientDocumentMetaDatDao = (PatientDocumentMetaDataDAO) SpringApplicationContext.getBean("patientDocumentMetaDataDao");
		ConsultationNoteDAO consultationNoteDao = (ConsultationNoteDAO) SpringApplicationContext.getBean("consultationNoteDao");
		PatientDAO patientDao = (PatientDAO) SpringApplicationContext.getBean("patientDao");
		UserDAO userDao = (UserDAO) SpringApplicationContext.getBean("userDao");

		System.out.println("Getting Comments...");
		// Each comment returned is expected to hold the full path of its uploaded file in
		// attachedNotes; its patient, note and user are then loaded by id one comment at a time.
		List<Comments> commentsList = commentsDao.listFileUploadedComments();
		System.out.println("Processing " + commentsList.size() + " comments...");
		
		int numFilesAdded = 0;
		int numFilesSkipped = 0;
		
		for (Comments comments:commentsList)
		{
			Patient patient = patientDao.load(comments.getPatientId());
			// This lookup may give null, which is tolerated below by leaving the note GUID unset.
			ConsultationNote consultationNote = consultationNoteDao.load(comments.getConsultationNoteId());
			User user = userDao.load(comments.getUserId());
			
			String pathName =   comments.getAttachedNotes();
			File file = new File(pathName);
			// Files missing from disk are counted as skipped and get no metadata record.
			if (file.exists() == false)
			{
				System.err.println("Warning: a file was referenced from a comment but the corresponding file does not exist.  Skipping." +
					" CommentID=" + comments.getCommentsId() +
					", pathname = " + pathName);
				
				numFilesSkipped ++;
				continue;
			}
			
			// Keeps only the last path segment; with no / in the path, lastIndexOf gives -1, so
			// the substring starts at 0 and the whole path is used.
			String fileName = pathName.substring(pathName.lastIndexOf(FILE_PATH_SEPERATOR) + 1);
			int totalLength = fileName.length();
			if (totalLength == 0)
			{
				numFilesSkipped ++;
				continue;
			}

			int extensionPos = fileName.lastIndexOf(".");
			int dateLength = "16_DEC_2016_02_36_03".length();  // 11 chars for date, underscore, 8 characters for HH_MM_SS
			
			if (extensionPos == -1)
			{
				System.out.println(" ** no extension found in filename " + fileName);
			}
		
			// The title is everything before the first _Cnid marker (or before the timestamp when
			// there is no marker), and the extension (dot included) is re-added below, so
			// report_Cnid42_DD_MMM_YYYY_HH_MM_SS.pdf yields report.pdf.
			int dateEnd = (extensionPos == -1) ? totalLength : extensionPos;
			int cnidPos = fileName.indexOf("_Cnid");
			String title = fileName.substring(0, cnidPos != -1 ? cnidPos : dateEnd - dateLength - 1);
			
			if (extensionPos != -1)
			{
				String exten = fileName.substring(extensionPos, totalLength);
				title = title + exten;
			}

			// Takes the 20 characters that end just before the dot (or at the end of a name with
			// no dot), that is [dateEnd-20, dateEnd). Underscores then become spaces, ready for
			// getDate.
			String date = fileName.substring(dateEnd - dateLength, dateEnd).replaceAll("_", " ");
			date = getDate(date);
			
			PatientDocumentMetaData patientDocumentMetaData = new PatientDocumentMetaData();
			patientDocumentMetaData.setTitle(title);
			
			try
			{
				// On a parse failure the error is logged and the record is still saved, just
				// without an upload time.
				patientDocumentMetaData.setUploadedOn(CalendarUtils.parseDate(date, "dd/MMM/yyyy HH:mm:ss"));
			}
			catch (ParseException e)
			{
				System.err.println("Error parsing " + date + " comment ID = " + comments.getCommentsId()); 
			    e.printStackTrace();
			}
			
			patientDocumentMetaData.setFileName(fileName);
			patientDocumentMetaData.setPatientGuid(patient.getGuid());
			if (consultationNote != null) patientDocumentMetaData.setNoteGuid(consultationNote.getGuid());
			
			// Comment files are credited to the commenting user and linked back to the comment by
			// GUID, which note-file records never set.
			patientDocumentMetaData.setUploadedBy(user);
			patientDocumentMetaData.setCommentsGuid(comments.getGuid());
			
			patientDocumentMetaDatDao.save(patientDocumentMetaData);
			
			numFilesAdded ++;
		}
		
		System.out.println("Finished comments. Total: " +  commentsList.size());
		System.out.println("Number of files added:    " + numFilesAdded);
		System.out.println("Number of files skipped:  " + numFilesSkipped);
	}


	@SuppressWarnings("deprecation")
	private static void migrateNotePatientDocumentMetaData()
	{
		Properties props = PropertiesUtils.getPropertyFile("webapp.properties");
		
		PatientDocumentMetaDataDAO patientDocumentMetaDatDao = (PatientDocumentMetaDataDAO) SpringApplicationContext.getBean("patientDocumentMetaDataDao");
		ConsultationNoteDAO consultationNoteDao = (ConsultationNoteDAO) SpringApplicationContext.getBean("consultationNoteDao");
		PatientDAO patientDao = (PatientDAO) SpringApplicationContext.getBean("patientDao");
		
		Map<String, List<String>> formFilefieldListMap = new HashMap<String, List<String>>();
		
		
		// Every stored file reference is joined onto this folder by plain concatenation, so the
		// value has to end with a separator for paths like folder/patientGuid/file to form.
		String uploadFolder = new ReferentialProperties(props).getProperty("emdt.form.editor.upload.dir");
		System.out.println("Migrating files in folder: " + uploadFolder);
		
		//first we need to find out all the fileFields and store them in a map
		FormManager formManager = new FormManager();
		FormDomain domain = formManager.getDomain("EMDT");

		System.out.println("Finding all File fields...");
		// Walks the form tree five levels deep (group, form definition, page, section, field) and
		// records, for each form definition, the names of its file fields, keyed by the
		// definition's unique string. Every child at the field level is cast to FormField.
		for (AFObject formGroup:domain.getChildren())
		{
			for (AFObject formDef:formGroup.getChildren())
			{
				for (AFObject formPage:formDef.getChildren())
				{
					for (AFObject formSection:formPage.getChildren())
					{
						for (AFObject formFieldObject:formSection.getChildren())
						{
							FormField formField = (FormField) formFieldObject;
							// input type 9 is a file field
							if (FormField.FILE == formField.getInputType())
							{
								// The first file field found for a form creates its list, and
								// later ones are appended to that list.
								if (formFilefieldListMap.get(formDef.getUniqueString()) != null)
								{
									formFilefieldListMap.get(formDef.getUniqueString()).add(formField.getName());
								}
								else
								{
									List<String> fileFieldName = new ArrayList<String>();
									fileFieldName.add(formField.getName());
									formFilefieldListMap.put(formDef.getUniqueString(), fileFieldName);
								}
							}
						}
					}
				}
			}
		}

		System.out.println("...found " + formFilefieldListMap.size());
		
		System.out.println("Finding patients...");
		// All patients are loaded up front, while the persistence context is cleared after each
		// patient further down.
		List<Patient> patientList = patientDao.list();
		
		//find all patients
		System.out.println("...number of patients to migrate: " + patientList.size());

		int numPatients = 0;
		int numFilesAdded = 0;
		int numFilesSkipped = 0;
		int totalPatients = patientList.size();
		
		for (Patient patient:patientList)
		{
			numPatients++;

			System.out.println("doing patient " + patient.getId() + " : " + numPatients + " of " + totalPatients);
			long start = System.currentTimeMillis();
			
			// Names of files already recorded from this patient's notes, used to avoid a second
			// record for the same file when the patient folder is scanned.
			List<String> noteFileNames = new ArrayList<String>();	

			//find all notes linked to this patient
			System.out.println(" getting notes...");
			List<ConsultationNote> consultationNoteList = consultationNoteDao.list(patient);

			System.out.println(" checking notes..." + consultationNoteList.size());
			
			//for all consultation notes
			for (ConsultationNote consultationNote:consultationNoteList)
			{
				//if this is the correct form
				if (formFilefieldListMap.get(consultationNote.getFormName()) != null)
				{
					//get the form values
					for (Map.Entry<String, FormValue> valuesEntry:consultationNote.getValues().entrySet())
					{
						//if it has a file field
						if (formFilefieldListMap.get(consultationNote.getFormName()).contains(valuesEntry.getKey()))
						{
							//for all files attached to the field
							String[] entries = ValueData.getCode(valuesEntry.getValue().getValue()).split(SEARCH_DELIMITER);

							// A file field value holds one or more stored references joined by |,
							// each relative to the upload folder; empty segments are skipped.
							for (String dataBaseEnty:entries)
							{
								if (StringUtils.isNotEmpty(dataBaseEnty))
								{
									// Strips the patientGuid/ prefix so the name matches what a
									// listing of the patient folder reports, e.g.
									// guid/scan_DD_MMM_YYYY_HH_MM_SS.pdf becomes
									// scan_DD_MMM_YYYY_HH_MM_SS.pdf.
									String fileName = dataBaseEnty.replace(patient.getGuid() + FILE_PATH_SEPERATOR, "");
									String pathName = uploadFolder + dataBaseEnty;
									File file = new File(pathName);
									if (file.exists() == false)
									{
										System.err.println("Warning: a file was referenced from a comment but the corresponding file does not exist.  Skipping." +
											" CnID=" + consultationNote.getId() +
											", pathname = " + pathName);
										
										numFilesSkipped ++;
										continue;
									}
									
									setPatientDocumentMetaData(patientDocumentMetaDatDao, patient, consultationNote, fileName);
									
									noteFileNames.add(fileName);
									numFilesAdded ++;
								}
							}
						}//end:  if it has a file field
					}//end: get the form values
				}//end: if this is the correct form
			}//end: for all consultation notes
			
			System.out.println(" Notes: " + noteFileNames.size());
			
			String destinationDirectoryPath = uploadFolder + patient.getGuid();
			// Any file in the patient's folder that no note named gets a record with no note and
			// no uploader.
			List<File> files = FileUtils.listFilesInFolder(destinationDirectoryPath);
			
			System.out.println(" Patient files: " + files.size());
			
			//find all files
			for (File file:files)
			{
				//for all files not linked to notes
				if (noteFileNames.contains(file.getName()) == false)
				{
					String fileName = file.getName();
					setPatientDocumentMetaData(patientDocumentMetaDatDao, patient, null, fileName);
					numFilesAdded ++;
				}
			}
			
			long end = System.currentTimeMillis();
			
			long duration = end - start;
			
			// Projects this patient's time onto all remaining ones: 500 ms with 120 patients left
			// gives 60 seconds, shown as 1 minute remaining.
			double secondsRemaining = duration * (totalPatients - numPatients) / 1000.0;
			
			Calendar finishTime = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM/yyyy");
			finishTime.add(Calendar.SECOND, (int)secondsRemaining);
			
			System.out.println(" duration per patient: " +(end - start) + "ms."
					+ "  Minutes remaining: " + (int)(secondsRemaining/60) 
					+ " Estimated finish time: " + sdf.format(finishTime.getTime()) + "\n");
			
			Thread.yield();
			
			EntityManager entityManager = JPAUtil.getEntityManager();

			// The DAOs have written this patient's records in their own transactions; the entity
			// manager JPAUtil hands out here is a new one with nothing to write, and it is cleared
			// and closed.
			entityManager.clear();
			entityManager.close();
		}
		
		System.out.println("Finished forms.");	
		System.out.println("Number of files added:    " + numFilesAdded);
		System.out.println("Number of files skipped:  " + numFilesSkipped);
	}


	/**
	 * 
	 * @param patientDocumentMetaDatDao
	 * @param patient
	 * @param consultationNote can be null
	 * @param fileName
	 */
	private static void setPatientDocumentMetaData(PatientDocumentMetaDataDAO patientDocumentMetaDatDao, Patient patient, ConsultationNote consultationNote, String fileName)
	{
		// Splits fileName by position from the end. For scan_DD_MMM_YYYY_HH_MM_SS.pdf (length 29,
		// extension 3) the title is characters [0, 4) = scan and the timestamp is [5, 25), and the
		// saved title becomes scan.pdf. An empty name saves nothing.
		int totalLength = fileName.length();
		if (totalLength == 0)
		{
			return;
		}

		int extensionPos = fileName.lastIndexOf(".");
		int dateLength = "16_DEC_2016_02_36_03".length();  // 11 chars for date, underscore, 8 characters for HH_MM_SS
		
		if (extensionPos == -1)
		{
			System.out.println(" ** no extension found in filename " + fileName);
		}
	
		
		int dateEnd = (extensionPos == -1) ? totalLength : extensionPos;
		String title = fileName.substring(0, dateEnd - dateLength - 1);

		String date = fileName.substring(dateEnd - dateLength, dateEnd).replaceAll("_", " ");
		date = getDate(date);
		
		PatientDocumentMetaData patientDocumentMetaData = new PatientDocumentMetaData();
		
		if (extensionPos != -1)
		{
			String exten = fileName.substring(extensionPos, totalLength);
			title = title + exten;
		}
		patientDocumentMetaData.setTitle(title);
		
		try
		{
			// Parse failures are printed, and the record is saved without an upload time.
			patientDocumentMetaData.setUploadedOn(CalendarUtils.parseDate(date, "dd/MMM/yyyy HH:mm:ss"));
		}
		catch (ParseException e)
		{
			System.out.println("** Problem parsing '" + date + "', file name was " + fileName); 
		    e.printStackTrace();
		}
		
		patientDocumentMetaData.setFileName(fileName);
		patientDocumentMetaData.setPatientGuid(patient.getGuid());
		
		// Note-linked files take their note GUID and credit the note's last modifier as uploader;
		// loose folder files get neither.
		if (consultationNote != null) 
		{
			patientDocumentMetaData.setNoteGuid(consultationNote.getGuid());
			patientDocumentMetaData.setUploadedBy(consultationNote.getModifiedByUser());
		}
		
		patientDocumentMetaDatDao.save(patientDocumentMetaData);
	}


	// turns e.g. "16 DEC 2016 02 36 03" into "16/DEC/2016 02:36:03"
	private static String getDate(String date)
	{
		// Replaces spaces one at a time in order. The third space becomes a temporary _ so that
		// the fourth and fifth replaceFirst calls reach the spaces inside the time rather than the
		// one between date and time; the last call turns that _ back into a space. Input must hold
		// exactly the five spaces of the DD MMM YYYY HH MM SS layout.
		date = date.replaceFirst(" ", "/");
		date = date.replaceFirst(" ", "/");
		date = date.replaceFirst(" ", "_");
		date = date.replaceFirst(" ", ":");
		date = date.replaceFirst(" ", ":");
		date = date.replaceFirst("_", " ");
		return date;
	}
}
