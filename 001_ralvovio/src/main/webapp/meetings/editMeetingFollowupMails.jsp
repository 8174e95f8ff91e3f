<%-- Follow-up mails of the current meeting (MeetingFollowupMailsController, form followupEmailsForm): message, organiser, what to include and to whom. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.followup"/></title></head>
<body>
<h1><spring:message code="meetings.followup"/></h1>
<%@ include file="/meetings/menu.jspf" %>
<%@ include file="/meetings/messages.jspf" %>
<c:set var="m" value="${followupEmailsForm.meeting}"/>
<form method="post" action="${pageContext.request.contextPath}/meetings/editMeetingFollowupMails.form">
  <p><spring:message code="meetings.organiser"/> <input type="text" name="meeting.organiserEmailAddress" value="${fn:escapeXml(m.organiserEmailAddress)}"/></p>
  <p><textarea name="meeting.emailMessage"><c:out value="${m.emailMessage}"/></textarea></p>
  <p><input type="hidden" name="_includePatientDetails" value="on"/><label><input type="checkbox" name="includePatientDetails" value="true" ${followupEmailsForm.includePatientDetails ? 'checked' : ''}/> <spring:message code="meetings.invite.patients"/></label>
     <input type="hidden" name="_includelink" value="on"/><label><input type="checkbox" name="includelink" value="true" ${followupEmailsForm.includelink ? 'checked' : ''}/> <spring:message code="meetings.invite.link"/></label></p>
  <table>
  <c:forEach var="a" items="${m.attendees}">
    <tr><td><input type="checkbox" name="selected" value="${a.id}"/></td><td><c:out value="${a.user.fullName}"/></td><td><c:out value="${a.user.email}"/></td></tr>
  </c:forEach>
  </table><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="action" value="Save"><spring:message code="button.save"/></button>
  <button type="submit" name="action" value="Send emails"><spring:message code="button.send"/></button>
</form>
</body>
</html>
