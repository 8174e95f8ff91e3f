<%-- The open meeting (select, resume, navigate, lock, summary switch, re-order, consultation note): its patients, the current one with its action, response, virtual-meeting comments and the meeting form. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="form" uri="http://www.springframework.org/tags/form" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.meeting"/></title></head>
<body>
<h1><spring:message code="meetings.meeting"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="meeting" value="${sessionScope.emdt.currentMeeting}"/>
<c:set var="item" value="${meeting.currentItem}"/>
<h2><c:out value="${meeting.title}"/> <fmt:formatDate value="${meeting.date}" pattern="dd/MM/yyyy HH:mm"/><c:if test="${meeting.locked}"> (<spring:message code="meetings.locked"/>)</c:if></h2>
<p><a href="${pageContext.request.contextPath}/meetings/navigateMeeting.form?action=previousMeetingItem"><spring:message code="meetings.previousPatient"/></a> |
   <a href="${pageContext.request.contextPath}/meetings/navigateMeeting.form?action=nextMeetingItem"><spring:message code="meetings.nextPatient"/></a> |
   <a href="${pageContext.request.contextPath}/meetings/changeSummary.form?summaryId=${meeting.summaryId}&amp;forward=patientSummary"><spring:message code="meetings.summary"/></a></p>
<form method="post" action="${pageContext.request.contextPath}/meetings/moveMeetingItem.form">
<table>
  <c:forEach var="i" items="${meeting.items}" varStatus="s">
  <tr>
    <td><input type="text" size="2" name="${i.guid}" value="${s.index}"/></td>
    <td><a href="${pageContext.request.contextPath}/meetings/selectMeetingItem.form?itemId=${i.guid}"><c:out value="${i.patientDiscussed.surname}, ${i.patientDiscussed.forename}"/></a></td>
    <td><c:out value="${i.patientDiscussed.hospitalNumber}"/></td>
    <td><c:if test="${i.discussed}"><spring:message code="meetings.discussed"/></c:if></td>
  </tr>
  </c:forEach>
</table>
  <input type="hidden" name="dispatchMethod" value="reOrderMeeting"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="meetings.reorder"/></button>
</form>
<form method="post" action="${pageContext.request.contextPath}/meetings/moveMeetingItem.form">
  <select name="sortOrder"><option value="asc"><spring:message code="meetings.sort.asc"/></option><option value="desc"><spring:message code="meetings.sort.desc"/></option></select>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="meetings.sort"/></button>
</form>
<c:if test="${not empty item}">
<h2><c:out value="${item.patientDiscussed.fullName}"/> <c:out value="${item.patientDiscussed.hospitalNumber}"/></h2>
<p><a href="${pageContext.request.contextPath}/meetings/patientMeetingHistoryReport.form?patient=${item.patientDiscussed.guid}"><spring:message code="meetings.historyReport"/></a> |
   <a href="${pageContext.request.contextPath}/emdt/addCurrentPatientToNextMeeting.form?task=selectNextMeeting"><spring:message code="meetings.addToNext"/></a>
   <c:if test="${not empty item.consultationNoteId}"> | <a href="${pageContext.request.contextPath}/emdt/patientMeetingReport.form?noteId=${item.consultationNoteId}"><spring:message code="meetings.printReport"/></a></c:if></p>
<h3><spring:message code="meetings.action"/></h3>
<form method="post" action="${pageContext.request.contextPath}/meetings/updateAction.form">
  <input type="hidden" name="itemId" value="${item.guid}"/>
  <label><input type="checkbox" name="patientDiscussed" ${item.discussed ? 'checked' : ''}/> <spring:message code="meetings.discussed"/></label>
  <input type="text" name="meetingItemAction" value="${fn:escapeXml(item.meetingItemAction)}"/>
  <label><input type="checkbox" name="meetingItemActionCompleted" ${item.meetingItemActionCompleted ? 'checked' : ''}/> <spring:message code="meetings.actionCompleted"/></label>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="button.save"/></button>
</form>
<h3><spring:message code="meetings.response"/></h3>
<form method="post" action="${pageContext.request.contextPath}/meetings/updateResponse.form">
  <input type="hidden" name="itemId" value="${item.guid}"/>
  <spring:message code="meetings.response.title"/> <input type="text" name="meetingResponseTitle" value="${fn:escapeXml(item.meetingResponse.title)}"/>
  <spring:message code="meetings.response.date"/> <input type="text" name="meetingResponseDateOfInformation" value="${fn:escapeXml(item.meetingResponse.dateOfInformation)}"/>
  <textarea name="meetingResponseResponsetoPrimaryClinician"><c:out value="${item.meetingResponse.responsetoPrimaryClinician}"/></textarea>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/><button type="submit"><spring:message code="button.send"/></button>
</form>
<h3><spring:message code="meetings.blog"/></h3>
<c:forEach var="b" items="${item.blogComments}">
  <p><c:out value="${b.userMakingComment.fullName}"/> <fmt:formatDate value="${b.dateOfComment}" pattern="dd/MM/yyyy HH:mm"/>: <c:out value="${b.comment}"/></p>
</c:forEach>
<form method="post" action="${pageContext.request.contextPath}/meetings/virtualMeetingHandler.form">
  <input type="hidden" name="itemId" value="${item.guid}"/><input type="hidden" name="blogAction" value="post"/>
  <textarea name="blogComment"></textarea><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="meetings.blog.post"/></button>
</form>
<form method="post" action="${pageContext.request.contextPath}/meetings/virtualMeetingHandler.form">
  <input type="hidden" name="itemId" value="${item.guid}"/><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="blogAction" value="lock"><spring:message code="meetings.blog.lock"/></button>
  <button type="submit" name="blogAction" value="unlock"><spring:message code="meetings.blog.unlock"/></button>
</form>
<c:if test="${imagingEnabled != 'false' and not empty imagingStatusList}">
<h3><spring:message code="meetings.imaging"/></h3>
<table><c:forEach var="img" items="${imagingStatusList}">
  <tr><td><c:out value="${img.description}"/></td><td><c:out value="${img.accessionNum}"/></td><td><c:out value="${img.statusDescription}"/></td><td><c:out value="${img.elapsedTime}"/></td></tr>
</c:forEach></table>
</c:if>
<c:if test="${not empty consultationNoteForm.view and showForm != false}">
<h3><c:out value="${consultationNoteForm.view.form.label}"/></h3>
<form:form modelAttribute="consultationNoteForm" method="post" enctype="multipart/form-data"
           action="${pageContext.request.contextPath}/meetings/consultationNote.form?${_csrf.parameterName}=${_csrf.token}">
  <input type="hidden" name="isMeetingNote" value="isFromMeeting"/>
  <input type="hidden" name="meetingItemGuid" value="${item.guid}"/>
  <jsp:include page="${consultationNoteForm.view.renderer}"/>
  <button type="submit" name="actionRequired" value="save"><spring:message code="button.save"/></button>
  <button type="submit" name="actionRequired" value="cancel"><spring:message code="meetings.cancel"/></button>
</form:form>
</c:if>
</c:if>
</body>
</html>
