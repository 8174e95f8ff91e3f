<%-- National MDT pathways (NationalMdtMeetingController, model referralPathwaysList): submit the current patient to one of them. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="nmdm.pathways"/></title></head>
<body>
<h1><spring:message code="nmdm.pathways"/></h1>
<ul>
  <c:forEach var="p" items="${referralPathwaysList}">
  <li><a href="${pageContext.request.contextPath}/nationalMDT/nmdmPatientController.form?referralDefId=${p.id}&amp;addnew=true"><c:out value="${p.title}"/></a> <c:out value="${p.speciality}"/></li>
  </c:forEach>
</ul>
</body>
</html>
