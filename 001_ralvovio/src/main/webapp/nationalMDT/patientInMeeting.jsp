<%-- My patients in meetings for the national MDT coordinator, as the EMDT screen shows them (PatientInMeetingController under /nationalMDT). --%>
<jsp:include page="/emdt/patientInMeeting.jsp"/>
