/*
 * Reorders or sorts the items of the current meeting, which is taken from the EMDTApplication
 * stored in the session under "emdt". A reorder reads a target position for each item from the
 * request, saves the new order through MeetingService and selects the reorder view. A sort only
 * replaces the in-memory item list by primary clinician username. It then refreshes pathology
 * forms, the consultation note and imaging status for the meeting's current item. Both branches
 * can run in one request, reorder first, and the sort branch keeps whatever view the reorder chose
 * unless role management switches it.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.MeetingService;
import com.ralvovio.emdt.struts.forms.ConsultationNoteForm;
import com.ralvovio.emdt.utils.MeetingUtils;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.MeetingItem;
import com.ralvovio.entities.Patient;
import com.ralvovio.pathologyFeed.service.PathologyFeedsLookUpService;
import com.ralvovio.referrals.dto.ImagingStatusDTO;
import com.ralvovio.referrals.util.EmdtUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class MoveMeetingItem {

    private static final Logger log = LoggerFactory.getLogger(MoveMeetingItem.class);

    @Autowired
    private MeetingService                        meetingService;

    @Autowired
    private PathologyFeedsLookUpService           pathologyFeedsLookUpService;


    @RequestMapping(value = "/meetings/moveMeetingItem.form", method = RequestMethod.POST)
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request) throws Exception {

        HttpSession session = request.getSession();
        EMDTApplication emdt = (EMDTApplication) session.getAttribute("emdt");
        ConsultationNoteForm consultationNoteForm = null;
        Meeting meeting = null;
        if (emdt != null) {
            meeting = emdt.getCurrentMeeting();
        }
        String sortOrder = null;
        sortOrder = request.getParameter("sortOrder");

        // Default view; the sort branch leaves it unchanged except when role management is on.
        String view = "/meetings/viewPatients";
        String action = request.getParameter("dispatchMethod");

        if (action != null && action.equals("reOrderMeeting") && meeting != null && meeting.getItems() != null) {

            // The items are copied first so that clearing the meeting's own list below does not
            // empty the list being read.
            List<MeetingItem> items = new ArrayList<MeetingItem>(meeting.getItems());

            List<MeetingItem> itemsTemp = new ArrayList<MeetingItem>();

            // Builds the new order one position at a time. For items A, B, C with parameters A=2,
            // B=0, C=1, position 0 picks B, position 1 picks C and position 2 picks A, giving [B,
            // C, A].
            for (int i = 0; i < items.size(); i++) {
                for (final MeetingItem meetingItem : items) {
                    // Each item's GUID names a request parameter holding its zero-based target
                    // position; a missing or non-numeric value makes parseInt throw
                    // NumberFormatException and aborts the request.
                    int index = Integer.parseInt(request.getParameter(meetingItem.getGuid()));

                    if (i == index) {

                        // Positions are filled in ascending order, so when position i is found the
                        // temporary list already holds i items and this insert appends.
                        itemsTemp.add(index, meetingItem);
                        break;
                    }
                }
            }

            meeting.getItems().clear();
            meeting.setItems(itemsTemp);

            // Only the reorder is persisted; the sort branch below changes the order in memory
            // without saving.
            meetingService.saveOrUpdate(meeting);

            view = "/meetings/reOrderMeetingItems";
        }
        if (sortOrder != null) {
            if (meeting != null && sortOrder != null) {

                List<MeetingItem> items = new ArrayList<MeetingItem>(meeting.getItems());
                // "asc" in any case sorts ascending by primary clinician username, and any other
                // value sorts descending.
                Collections.sort(items, new MyComparator(sortOrder, meeting));
                meeting.setItems(items);

            }

                // A pathology feed failure is only logged, so the consultation note and imaging
                // status are still prepared.
                try {
                    pathologyFeedsLookUpService.updatePathologyForms(emdt.getCurrentMeeting().getCurrentItem().getPatientDiscussed(), emdt.getCurrentUser(), emdt.getCurrentCareSpell(), emdt.getCurrentMeeting(), emdt.getFormDomain());
                } catch (Exception e) {
                    log.warn("Unable to update pathology feed: " + e);
                }

                // Builds the consultation note for the meeting's current item, passing the web
                // application's real root path, and hands it to EmdtUtil to validate and place on
                // the model.
                consultationNoteForm = MeetingUtils.getMeetingItemConsultationNote(meeting, emdt.getCurrentMeeting().getCurrentItem(), emdt.getFormDomain(),
                    session.getServletContext().getRealPath("/"), emdt.getCurrentUser());
                EmdtUtil.validateAndSetMeetingNote(modelMap, request, session, emdt, consultationNoteForm);

            // Imaging status is looked up only when the meeting has a current item and is exposed
            // to the view as "imagingStatusList".
            if(emdt.getCurrentMeeting().getCurrentItem() != null) {
                List<ImagingStatusDTO> imagingStatusList=MeetingUtils.imagingRecord(emdt.getFormDomain(), emdt.getCurrentMeeting().getCurrentItem());
                request.setAttribute("imagingStatusList",imagingStatusList);
            }

            // With role management enabled the referrals patient list is shown instead, overriding
            // the view chosen earlier.
            if (emdt.getWebApp().isRoleManagement()) {
                view = "/referrals/viewPatients";

            }

        }

        return view;
    }

    /**
     * Orders meeting items by the username of the primary clinician on the patient's care spell
     * for the meeting's tumour group.
     */
    public class MyComparator implements Comparator<MeetingItem> {

        public MyComparator(String sortOrder, Meeting meeting) {
            this.sortOrder = sortOrder;
            this.meeting = meeting;
        }

        String sortOrder = null;

        Meeting meeting = null;

        @Override
        public int compare(MeetingItem meetingItem1, MeetingItem meetingItem2) {

            MeetingItem mi1 = meetingItem1;
            MeetingItem mi2 = meetingItem2;

            String pc1 = getPCUsername(mi1.getPatientDiscussed());
            String pc2 = getPCUsername(mi2.getPatientDiscussed());

            if ("asc".equalsIgnoreCase(sortOrder)) {
                return pc1.compareTo(pc2);
            } else {
                return pc2.compareTo(pc1);
            }
        }

        /**
         * Returns "" when the patient has no care spell for the tumour group, so those items sort
         * first in ascending order. It returns "Any" when there is no primary clinician but the
         * referral is a team referral, and otherwise the clinician's username.
         */
        private String getPCUsername(Patient myPatient) {
            String primaryClinicianName = "";


            CareSpell carespell = myPatient.getCarespellBySite(meeting.getTumourGroup());
            if (null != carespell) {
                if (carespell.getPrimaryClinician() == null && carespell.getReferralDetails() != null && carespell.getReferralDetails().getTeam() == true) {
                    primaryClinicianName = "Any";
                } else  if (carespell.getPrimaryClinician() != null  ) {
                    primaryClinicianName = carespell.getPrimaryClinician().getUsername();
                }
            }
            return primaryClinicianName;
        }

    }

}
