<%-- Send the meeting invitation (SendInvitationController, form sendInvitationForm): the attendees to invite, what the mail holds, and a file to attach. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.invite"/></title></head>
<body>
<h1><spring:message code="meetings.invite"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="m" value="${sendInvitationForm.meeting}"/>
<form method="post" enctype="multipart/form-data" action="${pageContext.request.contextPath}/meetings/sendInvitationToAttendee.form?${_csrf.parameterName}=${_csrf.token}">
  <table>
  <c:forEach var="a" items="${m.attendees}">
    <tr><td><input type="checkbox" name="selected" value="${a.id}" checked/></td><td><c:out value="${a.user.fullName}"/></td><td><c:out value="${a.user.email}"/></td></tr>
  </c:forEach>
  </table>
  <p><label><input type="checkbox" name="meeting.cbOveriewWithLink" ${m.cbOveriewWithLink ? 'checked' : ''}/> <spring:message code="meetings.invite.link"/></label>
     <label><input type="checkbox" name="meeting.cbEmailSummaryId" ${m.cbEmailSummaryId ? 'checked' : ''}/> <spring:message code="meetings.invite.patients"/></label>
     <label><input type="checkbox" name="meeting.cbAttachPDF" ${m.cbAttachPDF ? 'checked' : ''}/> <spring:message code="meetings.invite.pdf"/></label>
     <label><input type="checkbox" name="meeting.cbAttachFile" ${m.cbAttachFile ? 'checked' : ''}/> <spring:message code="meetings.invite.file"/></label>
     <input type="file" name="file"/></p>
  <p><spring:message code="meetings.summary"/> <input type="text" name="meeting.emailSummaryId" value="${m.emailSummaryId}"/></p>
  <button type="submit" name="action" value="Save and Invite"><spring:message code="button.send"/></button>
</form>
</body>
</html>
