/*
 * Command-line benchmark comparing consultation notes stored as separate values with copies whose
 * values are held as one XML string. main obtains the service through the constructor, warms up
 * with one load and builds the JAXB context. For each chosen note id, runTests then marshals the
 * values into a new header-only copy, saves it, and times ITERATIONS reads and writes of the
 * original and the copy, printing the elapsed times and their ratios. All state is static, so the
 * constructor must run before any test.
 */
package com.ralvovio.webapp.scalability;

import com.ralvovio.autoforms.FormValuesMap;
import com.ralvovio.emdt.services.ConsultationNoteService;
import com.ralvovio.entities.autoforms.ConsultationNote;
import com.ralvovio.util.SpringApplicationContext;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.xml.namespace.QName;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.stereotype.Component;

/**
 * FormInstanceTimings.
 *
 */
@Component()
public class FormInstanceTimings
{
	protected final static int ID_FEW_BIG_FIELDS = 169;
	protected final static int ID_MANY_SMALL_FIELDS = 1221;
	/**
	 * Number of loads or saves in each timed loop; the same count is used for the original and the
	 * XML copy so that their timings compare.
	 */
	protected static int ITERATIONS = 1000;

	private static JAXBContext context = null;
	private static ConsultationNoteService consultationNoteService;
	
	public static void main( String[] args )
	{
		// The instance is discarded; it is created only for its constructor, which fills the
		// static service field that every test method uses.
		new ClassPathXmlApplicationContext("/WEB-INF/spring/mvc.xml");
		new FormInstanceTimings();

		// run tests
		System.out.println("Initialise...");

		// initialise DAO before starting timings
		ConsultationNote testNote = consultationNoteService.load(ID_FEW_BIG_FIELDS);
		testNote = null;

		try {

			// Every runTests call marshals with this context; if creation fails, the context
			// remains null.
			context = JAXBContext.newInstance(FormValuesMap.class); // needed for creation of marshaller
		}
		catch (JAXBException e) 
		{
			e.printStackTrace();
		}

		System.out.println("number of iterations: " + ITERATIONS);
		
		runTests("Core FNA with big fields", FormInstanceTimings.ID_FEW_BIG_FIELDS);
		runTests("Core FNA with minimal data", 70873);
		runTests("SACT with many small fields", FormInstanceTimings.ID_MANY_SMALL_FIELDS);
		
		System.out.println("Finished.");
	}
	
	@Autowired
	public FormInstanceTimings() 
	{
		consultationNoteService = (ConsultationNoteService) SpringApplicationContext.getBean("consultationNoteService");
    }

	public static void runTests(String descriptionOfForm, int noteId) 
	{
		System.out.println("Testing form: " + descriptionOfForm);

		// get consultation note
		ConsultationNote note1 = consultationNoteService.load(noteId);

		// clone the existing consultation note's header into a new consultation note
		ConsultationNote xmlNote1 = new ConsultationNote();
		xmlNote1 = FormInstanceTimings.cloneNoteHeader(note1);

		// convert old form's values to xml
		Date start = new Date();
		// toString decodes the marshalled bytes as UTF-8, the marshaller's default encoding.
		xmlNote1.setXmlValues(convertFormValuesToXml(note1, context).toString(StandardCharsets.UTF_8));
		Date end = new Date();

		System.out.println("converting to xml elapsed ms: " + (end.getTime() - start.getTime()));

		// initialise the form in db
		consultationNoteService.saveOrUpdate(xmlNote1);
		System.out.println("number of fields = " + note1.getValues().size());
		System.out.println("size of xml note = " + xmlNote1.getXmlValues().length() + " bytes");
		System.out.println("");

		// ===== now do read/write tests
		
		// read old form
		start = new Date();
		FormInstanceTimings.TestMultipleReads(ITERATIONS, noteId);
		end = new Date();
		long elapsedRead = end.getTime() - start.getTime();
		System.out.println("Read old form  : " + elapsedRead + " ms");

		// read xml form
		start = new Date();
		// Uses the id of the copy saved above, so that save must happen before these timings.
		FormInstanceTimings.TestMultipleReads(ITERATIONS, xmlNote1.getId());
		end = new Date();
		long elapsedReadXml = end.getTime() - start.getTime();
		System.out.println("Read XML form  : " + elapsedReadXml + " ms");

		// write old form
		start = new Date();
		FormInstanceTimings.TestMultipleWrites(ITERATIONS, noteId);
		end = new Date();
		long elapsedWrite = end.getTime() - start.getTime();
		System.out.println("Write old form : " + elapsedWrite + " ms");

		// write xml form
		start = new Date();
		FormInstanceTimings.TestMultipleWrites(ITERATIONS, xmlNote1.getId());
		end = new Date();
		long elapsedWriteXml = end.getTime() - start.getTime();
		System.out.println("Write XML form : " + elapsedWriteXml + " ms");
		
		// A ratio above 1 means the original is slower; for example, 500 ms against 250 ms prints
		// 2.0, and a zero denominator gives Infinity or NaN under double division.
		System.out.println("ratio read old  / read xml  " + ((double) elapsedRead / (double) elapsedReadXml));
		System.out.println("ratio write old / write xml " + ((double) elapsedWrite / (double) elapsedWriteXml));
		System.out.println("---------");
	}
	
	/**
	 * Convert a form's values to XML.
	 * @return the marshalled XML
	 */
	public static ByteArrayOutputStream convertFormValuesToXml(ConsultationNote note, JAXBContext context)
	{
		FormValuesMap fvm = new FormValuesMap();
		
		fvm.setFormValuesMap(note.getValues());

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try 
		{
			// The JAXBElement supplies the root element name values for the marshalled document,
			// the one FormValuesMap is read by when the note's values are parsed.
			@SuppressWarnings({ "unchecked", "rawtypes" })
			JAXBElement<FormValuesMap> je2 = new JAXBElement(new QName("values"),
					FormValuesMap.class,fvm);
			
			Marshaller marshaller = context.createMarshaller();
			
			// Unformatted output adds no indentation, which keeps the stored XML small.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			
			marshaller.marshal(je2, baos);
			
		} 
		catch (JAXBException e)
		{
			// On failure the trace is printed and the stream is still returned, holding whatever
			// was written before the error.
			e.printStackTrace();
		}

		return baos;
	}

	
	public static FormValuesMap convertXmlToFormValues(String xml)
	{
		return(null);
	}
	
	/**
	 * Copies only header fields into a fresh note: the id, the guid and the values are not copied,
	 * and the copy is always unlocked.
	 */
	public static ConsultationNote cloneNoteHeader(ConsultationNote n)
	{
		ConsultationNote r = new ConsultationNote();

		r.setCareSpellId(n.getCareSpellId());
		r.setCreationDate(n.getCreationDate());
		r.setDeleted(n.isDeleted());
		r.setEditable(n.isEditable());
		r.setFormName(n.getFormName());
		r.setLabel(n.getLabel());
		r.setLocked(false);
		r.setModifiedDate(n.getModifiedDate());

		return r;
	}
	
	public static void TestMultipleReads(final int iterations, final int consultationNoteId)
	{
		ConsultationNote note;

		for( int i=0; i<iterations; i++ )
		{
			// Each iteration performs a separate load through the service for the same id.
			note = consultationNoteService.load(consultationNoteId);
			
			// trivial access to properties, just to make sure that we dereference them - so 
			// we can make a apples-to-apples comparison with write tests
			@SuppressWarnings("unused")
			Date dummy = note.getCreationDate();
		}
		
	}
	

	public static void TestMultipleWrites(final int iterations, final int consultationNoteId)
	{
		int total = 0;

		// The note is loaded once and saved repeatedly; changing the modified date after each save
		// means every save after the first carries a changed field.
		ConsultationNote note = consultationNoteService.load(consultationNoteId);

		for( int i=0; i<iterations; i++ )
		{
			// write all values to the database
			consultationNoteService.saveOrUpdate(note);
			
			// for this test, just change modified date before saving and see if anything throws an error
			note.setModifiedDate(new Date());
			
			// trivial access to properties, just to make sure that we dereference them - so 
			// we can make a apples-to-apples comparison with read tests
			@SuppressWarnings("unused")
			Date dummy = note.getCreationDate();
			note.getId();
			total++;
		}

		total -= 1;
	}
}
