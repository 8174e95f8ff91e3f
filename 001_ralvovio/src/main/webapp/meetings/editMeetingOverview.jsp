<%-- Create or edit a meeting (CreateAndEditMeeting, form meetingForm): its details and the save, lock, unlock, delete and cancel buttons. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="w" uri="http://ralvovio.com/tags/webapp" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.overview"/></title></head>
<body>
<h1><spring:message code="meetings.overview"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="m" value="${meetingForm.meeting}"/>
<form method="post" action="${pageContext.request.contextPath}/meetings/createAndEditMeeting.form">
  <table>
    <tr><td><spring:message code="meetings.title"/></td><td><input type="text" name="meeting.title" value="${fn:escapeXml(m.title)}"/></td></tr>
    <tr><td><spring:message code="meetings.speciality"/></td><td><select name="meeting.tumourGroup"><option value=""></option>
      <w:namedList id="specialities" domain="EMDT" name="Speciality" filterHospCode="${sessionScope.webapp.currentUser.hospital.hospitalCode}"/><c:forEach var="p" items="${specialities.pairs}">
        <w:option value="${p.first}" currentValue="${m.tumourGroup}"><c:out value="${p.second}"/></w:option>
      </c:forEach>
      <c:if test="${not empty m.tumourGroup}"><option value="${fn:escapeXml(m.tumourGroup)}" selected><c:out value="${m.tumourGroup}"/></option></c:if></select></td></tr>
    <tr><td><spring:message code="meetings.hospital"/></td><td><select name="selectedHospital"><option value=""></option>
      <c:forEach var="h" items="${sessionScope.webapp.hospMap}"><option value="${h.key}" ${h.key == meetingForm.selectedHospital ? 'selected' : ''}><c:out value="${h.value}"/></option></c:forEach></select></td></tr>
    <tr><td><spring:message code="meetings.date"/></td><td><input type="text" name="startDate" value="${meetingForm.startDate}"/>
      <input type="text" size="5" name="startTime" value="${meetingForm.startTime}"/> - <input type="text" size="5" name="endTime" value="${meetingForm.endTime}"/></td></tr>
    <tr><td><spring:message code="meetings.location"/></td><td><input type="text" name="meeting.location" value="${fn:escapeXml(m.location)}"/></td></tr>
    <tr><td><spring:message code="meetings.organiser"/></td><td><input type="text" name="meeting.organiserEmailAddress" value="${fn:escapeXml(m.organiserEmailAddress)}"/></td></tr>
    <tr><td><spring:message code="meetings.form"/></td><td><input type="text" name="meeting.formPath" value="${fn:escapeXml(m.formPath)}"/></td></tr>
    <tr><td><spring:message code="meetings.summary"/></td><td><select name="meeting.summaryId"><option value=""></option>
      <c:forEach var="s" items="${meetingForm.patientSummaryList}"><option value="${s.id}" ${s.id == m.summaryId ? 'selected' : ''}><c:out value="${s.title}"/></option></c:forEach></select></td></tr>
    <tr><td><spring:message code="meetings.virtual"/></td><td><select name="virtualMeeting"><option value="0"><spring:message code="meetings.no"/></option>
      <option value="1" ${meetingForm.virtualMeeting == '1' ? 'selected' : ''}><spring:message code="meetings.yes"/></option></select></td></tr>
    <tr><td><spring:message code="meetings.notes"/></td><td><textarea name="meeting.notes"><c:out value="${m.notes}"/></textarea></td></tr>
  </table>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="updateOnly" value="true"><spring:message code="button.save"/></button>
  <c:if test="${not empty meetingForm.meetingId}">
    <c:choose>
      <c:when test="${m.locked}"><button type="submit" name="unlockOnly" value="yes"><spring:message code="meetings.unlock"/></button></c:when>
      <c:otherwise><button type="submit" name="lockOnly" value="yes"><spring:message code="meetings.lock"/></button></c:otherwise>
    </c:choose>
    <button type="submit" name="deleteOnly" value="true"><spring:message code="button.delete"/></button>
  </c:if>
  <button type="submit" name="cancelOnly" value="true"><spring:message code="meetings.cancel"/></button>
</form>
</body>
</html>
