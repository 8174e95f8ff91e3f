package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.ChemoAppointment;
import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.Patient;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webservices.client.SpireClientService;
import com.ralvovio.webservices.entity.PatientDemographicsDTO;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class FetchChemoAppointmentsController {

    private static final Logger log = LoggerFactory.getLogger(FetchChemoAppointmentsController.class);
    @Autowired
    private HospitalsService hospitalsService;
    @Autowired
    private SpireClientService spireClientService;

    /**
     * The method below is used to launch the fetch of the chemo appointments of a patient from Spire
     * in an asynchronous thread.
     *
     * @param request    the http servlet request.
     * @param model      the model in which to put the result list of appointments.
     * @param session    the http session in which to put the result list of appointments.
     * @return the map containing the ID that should be used to check the progress / result of the fetch of the chemo appointments from Spire.
     * @throws Exception when the appointment date entered cannot be parsed.
     */
    @RequestMapping(value = "/emdt/fetchChemoAppointments.form", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json")
    @ResponseBody
    protected Map<String, Object> jsonObject(HttpServletRequest request, ModelMap model, HttpSession session) throws Exception {
        final Map<String, Object> modelMap = new HashMap<>();
        EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");

        // Get the appointment date...
        String strAppointmentDate = request.getParameter("appointmentDate");
        modelMap.put("queriedAppointmentDate", strAppointmentDate);
        if (StringUtils.isEmpty(strAppointmentDate)) {
            modelMap.put("errorMsg", "The appointment date cannot be blank.");
            return modelMap;
        }
        SimpleDateFormat dateFormat = CalendarUtils.sdf1;
        final Date queriedAppointmentDate = dateFormat.parse(strAppointmentDate);

        if (queriedAppointmentDate.after(new Date())) {
            modelMap.put("errorMsg", "The appointment date cannot be in the future.");
            return modelMap;
        }

        // Get current patient and care spell, and from that hospital code and hospital number...
        final Patient currentPatient = app.getPatient();
        PatientDemographicsDTO dto = new PatientDemographicsDTO();
        dto.copyFromPatient(currentPatient);
        CareSpell currentCarespell = null;
        if (currentPatient.getCareSpells() != null && currentPatient.getCareSpells().size() > 0) {
            currentPatient.getCareSpells().sort((cs1, cs2) -> {
                Date referralDate1 = cs1.getReferralDate();
                Date referralDate2 = cs2.getReferralDate();
                if (referralDate1 != null && referralDate2 != null) {
                    return referralDate1.compareTo(referralDate2);
                }
                return 0;
            });
            currentCarespell = app.getCurrentCareSpell();
            if (currentCarespell == null) {
                currentCarespell = currentPatient.getCareSpells().get(currentPatient.getCareSpells().size() - 1);
                app.setCurrentCareSpell(currentCarespell);
            }
        }
        if (currentCarespell == null) {
            modelMap.put("errorMsg", "The current patient has no care spells.");
            return modelMap;
        }
        final Hospitals currenthospital = hospitalsService.getHospitalById(currentCarespell.getReferralsDefinition().getHospitalId());
        final String queriedHospitalCode = currenthospital.getHospitalCode();
        final String queriedHospitalNumber = currentPatient.getHospitalNumber();
        String chemoAppointmentId = "chemoAppointments_" + strAppointmentDate + "_" + queriedHospitalCode + "_" + queriedHospitalNumber;
        modelMap.put("chemoAppointmentId", chemoAppointmentId);

        // Fetch the chemo appointments in a separate thread; the result is stored in the session
        // under chemoAppointmentId and polled through checkChemoAppointmentsResult.form.
        Thread t1 = new Thread(chemoAppointmentId) {
            @Override
            public void run() {
                try {
                    int numAppointments = 0;
                    List<ChemoAppointment> chemoAppointmentsList = spireClientService.fetchChemoAppointments(
                            queriedAppointmentDate, queriedHospitalCode, queriedHospitalNumber);
                    final SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
                    for (ChemoAppointment apt : chemoAppointmentsList) {
                        apt.setAppointmentDateString(sdf.format(apt.getAppointmentDate()));
                    }
                    model.put("appointments", chemoAppointmentsList);
                    if (chemoAppointmentsList.size() == 0) {
                        model.put("errorMsg", "No appointments were found matching the date entered.");
                    } else {
                        numAppointments = chemoAppointmentsList.size();
                    }
                    model.put("numAppointments", numAppointments);
                } catch (Exception e) {
                    log.warn("Problem finding chemo appointments: " + e, e);
                    model.put("errorMsg", e.getMessage());
                }
                session.setAttribute(chemoAppointmentId, model);
                session.setAttribute(chemoAppointmentId + "_Status", "completed");
            }
        };
        t1.start();
        modelMap.put("status", "in progress");
        return modelMap;
    }

    /**
     * The method below is used by the UI to check the progress / result of the asynchronous fetch of chemo appointments from Spire.
     *
     * @param request the http servlet request.
     * @param model   the model containing the chemo appointments list, if the fetch was successful.
     * @param session the http session containing the chemo appointments list, if the fetch was successful.
     * @return the map containing the status of the fetch and, once completed, the appointments, their number and any error message.
     */
    @RequestMapping(value = "/emdt/checkChemoAppointmentsResult.form", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public Map<String, Object> jsonObject1(HttpServletRequest request, ModelMap model, HttpSession session) {

        final Map<String, Object> modelMap = new HashMap<>();

        String chemoAppointmentId = request.getParameter("chemoAppointmentId");
        if (log.isDebugEnabled()) {
            log.debug("Getting chemo Appointments id from request param user key " + chemoAppointmentId);
        }

        if (session.getAttribute(chemoAppointmentId + "_Status") != null
                && session.getAttribute(chemoAppointmentId + "_Status").equals("completed")) {
            modelMap.put("status", "completed");

            model = (ModelMap) session.getAttribute(chemoAppointmentId);
            if (model.get("appointments") != null) {
                modelMap.put("appointments", model.get("appointments"));
            }
            if (model.get("numAppointments") != null) {
                modelMap.put("numAppointments", model.get("numAppointments"));
            }
            if (model.get("errorMsg") != null) {
                modelMap.put("errorMsg", model.get("errorMsg"));
            }

            session.removeAttribute(chemoAppointmentId);
            session.removeAttribute(chemoAppointmentId + "_Status");
        } else {
            modelMap.put("status", "in progress");
        }
        return modelMap;
    }

}
