/*
 * Refreshes patient records from PAS data on each run, but only while the access properties'
 * valid_until date lies in the future. An error from the update is logged, not rethrown, so the
 * caller only sees exceptions raised before the update starts.
 */
package com.ralvovio.emdt.scheduler.process;

import com.ralvovio.emdt.services.PASPatientService;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.webapp.WebApp;

import java.text.ParseException;
import java.util.Date;

import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component("PASUpdateProcess")
public class PASUpdateProcess {
  private static final Logger log = LoggerFactory.getLogger(PASUpdateProcess.class);
  @Autowired
  private PASPatientService   pASPatientService;

  /**
   * Lets the patient service be supplied directly as well as through autowiring.
   */
  public void setpASPatientService(PASPatientService pASPatientService) {
    this.pASPatientService = pASPatientService;
  }

  @Scheduled(cron = "${emdt.scheduler.pas.update.cron:0 0 3 * * *}")
  public void startProcess() throws Exception {
    log.info("Starting -------------- PASUpdateProcess");
    int lDays = this.getExpiresIn();
    // Zero remaining days already counts as expired, as does a missing or unparsable valid_until,
    // because getExpiresIn then returns 0.
    if (lDays <= 0) {
      log.debug("This software license has expired. Hence, patients can't be updated from PAS.");
    } else {
      try {
        this.pASPatientService.updateEMDTPatientsFromPASData();
      }
      catch (Exception e) {
        log.error("Problem running the PAS update process: " + e.getMessage(), e);
      }
    }
    log.info("Ending -------------- PASUpdateProcess");
  }

  /**
   * Counts whole days from today's date to valid_until (dd/MM/yyyy). For example, tomorrow gives
   * 1, which allows the update, and today gives 0, which blocks it.
   */
  public int getExpiresIn() {
    int numberDays = 0;
    String validUntil = WebApp.accessProperties.getProperty("valid_until");
    if (validUntil != null) {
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
