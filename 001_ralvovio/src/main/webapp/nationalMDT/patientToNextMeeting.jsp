<%-- Add the current patient to a coming meeting, as the EMDT screen shows it (CurrentPatientToNextMeetingController under /nationalMDT). --%>
<jsp:include page="/emdt/patientToNextMeeting.jsp"/>
