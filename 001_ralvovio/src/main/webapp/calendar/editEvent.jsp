<%-- An event of the calendar (EventController, form occurenceForm): its title, start and end, reminder, place, category, the calendar it belongs to, save or delete. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="calendar.event"/></title></head>
<body>
<h1><spring:message code="calendar.event"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<c:if test="${not empty error and not empty error.allErrors}"><c:forEach var="e" items="${error.allErrors}"><p class="error"><spring:message code="${e.code}" text="${e.defaultMessage}"/></p></c:forEach></c:if>
<c:set var="o" value="${occurenceForm.occurence}"/>
<form method="post" action="${pageContext.request.contextPath}/calendar/eventActions.form">
  <table>
    <tr><td><spring:message code="meetings.title"/></td><td><input type="text" name="occurence.title" value="${fn:escapeXml(o.title)}"/></td></tr>
    <tr><td><spring:message code="calendar.start"/></td><td><input type="text" name="startDate" value="${fn:escapeXml(occurenceForm.startDate)}" placeholder="dd/MM/yyyy"/> <input type="text" name="startTime" value="${fn:escapeXml(occurenceForm.startTime)}" placeholder="HH:mm"/></td></tr>
    <tr><td><spring:message code="calendar.end"/></td><td><input type="text" name="endDate" value="${fn:escapeXml(occurenceForm.endDate)}" placeholder="dd/MM/yyyy"/> <input type="text" name="endTime" value="${fn:escapeXml(occurenceForm.endTime)}" placeholder="HH:mm"/></td></tr>
    <tr><td><spring:message code="calendar.reminder"/></td><td><input type="text" name="reminderDate" value="${fn:escapeXml(occurenceForm.reminderDate)}" placeholder="dd/MM/yyyy"/> <input type="text" name="reminderTime" value="${fn:escapeXml(occurenceForm.reminderTime)}" placeholder="HH:mm"/></td></tr>
    <tr><td><spring:message code="meetings.location"/></td><td><input type="text" name="occurence.location" value="${fn:escapeXml(o.location)}"/></td></tr>
    <tr><td><spring:message code="calendar.category"/></td><td><input type="text" name="occurence.category" value="${fn:escapeXml(o.category)}"/></td></tr>
    <tr><td><spring:message code="meetings.notes"/></td><td><textarea name="occurence.description"><c:out value="${o.description}"/></textarea></td></tr>
    <tr><td><spring:message code="calendar.calendar"/></td><td><select name="occurence.resourceId">
      <c:forEach var="s" items="${sessionScope.calendar.userCalendar.subscriptions}"><c:if test="${s.writable}"><option value="${fn:escapeXml(s.resourceId)}" ${s.resourceId == o.resourceId ? 'selected' : ''}><c:out value="${s.name}"/></option></c:if></c:forEach></select></td></tr>
    <tr><td><spring:message code="calendar.recurrence"/></td><td><input type="hidden" name="_occurence.recurrenceEnabled" value="on"/><input type="checkbox" name="occurence.recurrenceEnabled" value="true" ${o.recurrenceEnabled ? 'checked' : ''}/>
      <c:forEach var="d" items="MO,TU,WE,TH,FR,SA,SU"><label><input type="checkbox" name="selectedRecurDays" value="${d}"/>${d}</label></c:forEach></td></tr>
  </table><input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit" name="method" value="save"><spring:message code="button.save"/></button>
  <button type="submit" name="method" value="delete"><spring:message code="button.delete"/></button>
  <button type="submit" name="method" value="update"><spring:message code="meetings.cancel"/></button>
</form>
</body>
</html>
