/*
 * Serves the detailed referrals report for GET and POST. The date range and sort option from the
 * request are parsed and passed to the report service. The result is then either streamed back as
 * a CSV attachment when mode is CSV, or put in the model with the largest time taken for a
 * referral and shown by the result view. Only the view path writes an audit record, because the
 * CSV path returns before the audit step.
 */
package com.ralvovio.referrals.controller;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.referrals.constants.ReferralFieldConstants;
import com.ralvovio.referrals.dto.DetailReportDTO;
import com.ralvovio.referrals.dto.DetailReportListDTO;
import com.ralvovio.referrals.helper.CSVFileGenerator;
import com.ralvovio.referrals.service.ReferralsReportService;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class ReferralsDetailReportController {

	@Autowired
    private ReferralsReportService referralsReportService;
	
	private static final Logger log = LoggerFactory.getLogger(ReferralsDetailReportController.class);
	
	@RequestMapping(value = "/referrals/refDetailReport.form", 
	        method = { RequestMethod.GET, RequestMethod.POST} )
	protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		log.debug("Entering ReferralsDetailReportController..");
		
		/*
         * Getting session
         */
		HttpSession session = request.getSession();
		// This object is used only for the audit record at the end. If the session has no "emdt"
		// attribute it is null, and the audit step throws NullPointerException after the model is
		// already filled.
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt"); 
	
		String startDateOfInfo = request.getParameter("fromDate");
		String endDateOfInfo = request.getParameter("toDate");
		String sortOrder = request.getParameter("sortOption");
		String includeHospitalNum = request.getParameter("includeHosp");
		String module = request.getParameter("module");
		request.setAttribute("module", module);
		
		DetailReportListDTO detailReportListDTO = new DetailReportListDTO();
		
		// A lookup needs both dates. If either parameter is missing, the service is not called and
		// the freshly built, unfilled DTO is used.
		if(startDateOfInfo != null && endDateOfInfo != null) {
			detailReportListDTO = getDataInDateRange(startDateOfInfo, endDateOfInfo, sortOrder);
		}
		
		if("CSV".equals(request.getParameter("mode"))) {
			// The CSV is written straight to the response, so returning null tells Spring MVC that
			// no view needs to be rendered.
			openCSV(request, response, detailReportListDTO);
			log.debug("Exiting ReferralsDetailReportController..");
			return null;
		}
		
		List<DetailReportDTO> datailReportList = detailReportListDTO.getDetailReportList();
		// Starts at zero and keeps the largest non-null time. For times 5, null and 12 the result
		// is 12; an empty list gives 0.
		Integer maxTimeTakenForReferral = 0;
		
		for (DetailReportDTO temp : datailReportList) {
			if (temp.getTimeTakenForReferral() != null && temp.getTimeTakenForReferral().intValue() > maxTimeTakenForReferral.intValue()) {				
				maxTimeTakenForReferral = temp.getTimeTakenForReferral();
			}
		}
		
		modelMap.put("detailReportListDTO", detailReportListDTO);
		modelMap.put("sortOption", sortOrder);
		modelMap.put("includeHosp", includeHospitalNum);
		modelMap.put("fromDate", startDateOfInfo);
		modelMap.put("toDate", endDateOfInfo);
		modelMap.put("maxTimeTakenForReferral", maxTimeTakenForReferral);
		
		/*
         * region: Adding Auditing
         */
        String auditRefAction = "Referrals Report Viewed";
        String refMsg = "User Details Name: " + app.getCurrentUser().getFullName();
        Auditor.logAuditRecords(app.getCurrentUser().getId() , null , auditRefAction , refMsg , "REFERRALS" , null);
        /*
         * end region Auditing
         */
		
		log.debug("Exiting ReferralsDetailReportController..");
		return "referralsDetailsReportResult";
	}
	
	private DetailReportListDTO getDataInDateRange(String startDateOfInfo, String endDateOfInfo, String sortOrder) throws ParseException {
		
		// Both strings are parsed with the shared formatter in ReferralFieldConstants. Text it
		// cannot parse throws ParseException out of the handler.
		Date date1 = ReferralFieldConstants.sdf.parse(startDateOfInfo);
		Date date2 = ReferralFieldConstants.sdf.parse(endDateOfInfo);
		
		log.debug("Going to fetch data from date: " + startDateOfInfo + " and to date: " + endDateOfInfo);
		// sortOrder is passed on unchecked and is null when the sortOption parameter is absent.
		DetailReportListDTO detailReportListDTO = referralsReportService.listDetailedReport(date1, date2, sortOrder);
		log.debug("After fething data.");
		
		return detailReportListDTO;
	}
	
	private void openCSV(HttpServletRequest request, HttpServletResponse response, 
			DetailReportListDTO detailReportListDTO) throws FileNotFoundException, IOException, ParseException {

		log.debug("opening CSV..");
		
		CSVFileGenerator csvFileGenerator = new CSVFileGenerator(request, detailReportListDTO);
		File csvFile = csvFileGenerator.csvWriter();
		
		// If the generator returns no file, nothing is written to the response, but the handler
		// still returns null.
		if (csvFile != null) {
			response.setContentType("application/vnd.ms-excel");
			response.setHeader("Content-Disposition", "attachment; filename=\"Referral Statistics Report.csv\";");

			// The finally block closes this stream and deletes the generated file, even when
			// copying fails part way through.
			FileInputStream os = new FileInputStream(csvFile);
			try {
			ServletOutputStream sos = response.getOutputStream();
			BufferedInputStream bis = new BufferedInputStream(os);
			BufferedOutputStream bos = new BufferedOutputStream(sos);

			int bytesRead;
			byte[] buff = new byte[2048];
			
			// Copies in 2048-byte chunks until read returns -1 at end of file.
			while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
				bos.write(buff, 0, bytesRead);
			}
			bis.close();
			// Closing the buffered output stream flushes its remaining bytes to the servlet
			// output.
			bos.close();
			} finally {
				os.close();
				csvFile.delete();
			}
        }
    }
}
