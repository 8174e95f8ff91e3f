<%-- Meeting history (SetMeetingFilter and the meeting screens without a current meeting): the filter, the meetings it finds and a page of them at a time. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="meetings.history"/></title></head>
<body>
<h1><spring:message code="meetings.history"/></h1>
<%@ include file="/meetings/messages.jspf" %>
<form method="get" action="${pageContext.request.contextPath}/meetings/setMeetingFilter.form">
  <select name="filterId">
    <option value="4"><spring:message code="meetings.filter.recent"/></option>
    <option value="3"><spring:message code="meetings.filter.today"/></option>
    <option value="2"><spring:message code="meetings.filter.planned"/></option>
    <option value="1"><spring:message code="meetings.filter.previous"/></option>
    <option value="0"><spring:message code="meetings.filter.all"/></option>
  </select>
  <select name="hospitalFilterId"><option value=""><spring:message code="meetings.allHospitals"/></option>
    <c:forEach var="h" items="${sessionScope.webapp.hospMap}">
      <option value="${h.key}" ${h.key == hospitalFilterIdSelected or h.key == sessionScope.hospitalFilterIdSelected ? 'selected' : ''}><c:out value="${h.value}"/></option>
    </c:forEach>
  </select>
  <input type="text" name="specialityFilterId" value="${fn:escapeXml(sessionScope.specialityFilterIdSelected)}"/>
  <button type="submit"><spring:message code="button.filter"/></button>
</form>
<p><a href="${pageContext.request.contextPath}/meetings/createAndEditMeeting.form?action=create"><spring:message code="meetings.create"/></a></p>
<table>
  <tr><th><spring:message code="meetings.title"/></th><th><spring:message code="meetings.date"/></th><th><spring:message code="meetings.speciality"/></th><th><spring:message code="meetings.hospital"/></th><th><spring:message code="meetings.patients"/></th></tr>
  <c:forEach var="m" items="${sessionScope.emdt.meetings}">
  <tr>
    <td><a href="${pageContext.request.contextPath}/meetings/selectMeeting.form?id=${m.meeting_guid}&amp;forward=selectItem"><c:out value="${m.meeting_title}"/></a></td>
    <td><fmt:formatDate value="${m.meeting_date}" pattern="dd/MM/yyyy HH:mm"/></td>
    <td><c:out value="${m.meeting_tumourGroup}"/></td>
    <td><c:out value="${m.meeting_hospital_hospitalName}"/></td>
    <td><c:forEach var="i" items="${m.meetingItemDtoList}"><c:out value="${i.meeting_items_patientDiscussed_surname}, ${i.meeting_items_patientDiscussed_forename}"/><br/></c:forEach></td>
  </tr>
  </c:forEach>
</table>
<c:if test="${not empty currentPage}">
  <%-- The paging links carry the filter they page through, as the controller keeps none of it. --%>
  <c:url var="pageUrl" value="/meetings/setMeetingFilter.form"><c:param name="filterId" value="${param.filterId}"/>
    <c:param name="hospitalFilterId" value="${param.hospitalFilterId}"/><c:param name="specialityFilterId" value="${param.specialityFilterId}"/></c:url>
  <p><c:if test="${currentPage > 0}"><a href="${fn:escapeXml(pageUrl)}&amp;page=${currentPage - 1}"><spring:message code="meetings.previousPage"/></a></c:if>
     <a href="${fn:escapeXml(pageUrl)}&amp;page=${currentPage + 1}"><spring:message code="meetings.nextPage"/></a></p>
</c:if>
</body>
</html>
