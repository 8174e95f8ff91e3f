<%-- The open meeting as MoveMeetingItem shows it to management users: the meeting page itself. --%>
<jsp:include page="/meetings/viewPatients.jsp"/>
