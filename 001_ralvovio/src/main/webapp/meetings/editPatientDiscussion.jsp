<%-- Shown when the meeting form is cancelled (UpdateMeetingItemForm): the patient being discussed, and the way back to the meeting. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.meeting"/></title></head>
<body>
<h1><spring:message code="meetings.meeting"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="item" value="${sessionScope.emdt.currentMeeting.currentItem}"/>
<p><c:out value="${item.patientDiscussed.fullName}"/> <c:out value="${item.patientDiscussed.hospitalNumber}"/></p>
<p><a href="${pageContext.request.contextPath}/meetings/resumeMeeting.form"><spring:message code="meetings.resume"/></a></p>
</body>
</html>
