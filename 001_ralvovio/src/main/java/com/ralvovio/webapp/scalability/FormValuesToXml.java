/*
 * Standalone batch job that builds its own Spring context from /WEB-INF/spring/mvc.xml on the
 * classpath and lists every consultation note id. It loads each note and saves it again through
 * the service when the note has form values but an empty XML field; any conversion to XML happens
 * inside that save. It prints progress with a time estimate for each saved note, and a summary at
 * the end.
 */
package com.ralvovio.webapp.scalability;

import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Migrates consultation note form values to XML by re-saving every note
 * that has values but no XML yet.
 * 
 * DO NOT RUN this without testing in advance.
 */
public class FormValuesToXml
{
	private ConsultationNoteService consultationNoteService;
	private ClassPathXmlApplicationContext ctx;
	
	public FormValuesToXml() 
	{
		ctx = new ClassPathXmlApplicationContext("/WEB-INF/spring/mvc.xml");
		consultationNoteService = (ConsultationNoteService) ctx.getBeanFactory().getBean("consultationNoteService");
    }
	
	/**
	 * Runs the migration.
	 */
	private void doMigration()
	{
		System.out.println("Starting migration...");

		List<Integer> noteIdList = consultationNoteService.listConsultationNoteIds();

		int numNotes = noteIdList.size();
		int numMigrated = 0;
		int numCompleted = 0;
		
		System.out.println("Number of notes to migrate: " + numNotes);

		long startTime = System.currentTimeMillis();
		long elapsedTime = 0;

		for(Integer noteId:noteIdList)
		{			
			// elapsedTime is sampled at the start of each note, so the rate excludes the note
			// being processed.
			elapsedTime = System.currentTimeMillis();
			// Skipped notes also count as completed, so the percentage and the estimate cover the
			// whole id list.
			numCompleted++;
			ConsultationNote consultationNote = this.consultationNoteService.load(noteId);


			// only migrate notes that have values but no XML yet
			if( consultationNote.getValues().size() > 0 && StringUtils.isEmpty(consultationNote.getXmlValues()))
			{
				double fractionCompleted = (double) numCompleted / (double) numNotes;
				// Example: after 100 notes and 50,000 ms, msPerNote is 500; with 1,000 notes in
				// all, the 900 left give 450,000 ms, about 7.5 minutes, and the int cast adds 7
				// whole minutes to now for the finish time.
				double msPerNote = (double) (elapsedTime - startTime) / (double) numCompleted;
				double estimatedMinutesRemaining = (msPerNote * (numNotes-numCompleted)) / 1000.0 / 60.0;
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(new Date());
				cal.add(Calendar.MINUTE, (int) estimatedMinutesRemaining);
				
				System.out.println(String.format(
						"%d of %d notes completed, %2.2f %%. doing id=%d.  approx. %2.2f minutes remaining (ms per note = %2.2f). Estimated finish time: %s", 
						numCompleted, 
						numNotes,  
						100.0 * fractionCompleted,
						consultationNote.getId(),
						estimatedMinutesRemaining,
						msPerNote,
						cal.getTime()));

				this.consultationNoteService.saveOrUpdate(consultationNote);

				numMigrated ++;
			}
			else
			{
				System.out.println("Skipping " + noteId);
			}
		}

		elapsedTime = System.currentTimeMillis();
		System.out.println("Finished. Number migrated = " + numMigrated + ". Total minutes elapsed = " + ((elapsedTime-startTime) / 1000.0 / 60.0));
	}

	/**
	 * Main method.
	 * @param args Command line args.
	 */
	public static void main( String[] args )
	{
		FormValuesToXml app = new FormValuesToXml();
		try
		{
			app.doMigration();
		}
		finally
		{
			app.ctx.close();
		}
	}	

	public void run(final String... args) throws Exception
	{
	}
}
