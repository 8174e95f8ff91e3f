/*
 * Imports patients listed in the clinics feed, but only while the licence date held in the access
 * properties is still in the future. startProcess checks getExpiresIn first; when days remain, it
 * loads the feed rows and passes the whole list to PASPatientService in one call.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.services.PASDataService;
import com.ralvovio.emdt.services.PASPatientService;
import com.ralvovio.entities.PASData;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.WebApp;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("pasPatientResultSetProcess")
public class PASPatientResultSetProcess {

  private static final Logger log = LoggerFactory.getLogger(PASPatientResultSetProcess.class);
  @Autowired
  private PASPatientService   pASPatientService;
  @Autowired
  private PASDataService      pasDataService;

  @Scheduled(cron = "${emdt.scheduler.pas.clinics.feed.cron:0 0 2 * * *}")
  public void startProcess() throws Exception {
    log.debug("Loading--------------PASPatientResultSetProcess");
    int licenseExpirsin = this.getExpiresIn();
    // Zero or fewer days skips the import; an unset or unparsable valid_until also yields 0, so it
    // counts as expired.
    if (licenseExpirsin <= 0) {
      log.debug("This software license has expired. Hence, Patients can't be Imported from SAP.");
    } else if (licenseExpirsin > 0) {
      List<PASData> pASDataList = pasDataService.findPatientsInClinicsFeed();
      // A null or empty feed makes no update call.
      if (pASDataList != null && pASDataList.size() > 0) {
        log.debug("patients in clinics feed " + pASDataList.size());
        this.pASPatientService.updatePASPatients(pASDataList);
      }
    }
    log.debug("------exiting from PASPatientResultSetProcess------");
  }

  /**
   * Returns the whole days from today to valid_until, read as dd/MM/yyyy. For example, a date
   * three days ahead gives 3, today gives 0, and a past date gives a negative number. A parse
   * failure prints the trace and returns 0.
   */
  public int getExpiresIn() {
    int numberDays = 0;
    String validUntil = WebApp.accessProperties.getProperty("valid_until");
    if (validUntil != null) {
      log.debug("Found trial expiration date " + validUntil);
      try {
        Date date = CalendarUtils.parseDate(validUntil, "dd/MM/yyyy");
        Date now = new Date();
        LocalDate from = new LocalDate(now);
        LocalDate to = new LocalDate(date);
        numberDays = Days.daysBetween(from, to).getDays();
      }
      catch (ParseException e) {
        e.printStackTrace();
      }
    }
    return numberDays;
  }
}
