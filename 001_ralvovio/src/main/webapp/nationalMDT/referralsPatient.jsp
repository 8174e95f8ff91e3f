<%-- The national MDT submission page shown again with its input errors (NmdmPatientController). --%>
<jsp:include page="/nationalMDT/nationalMDTPatient.jsp"/>
