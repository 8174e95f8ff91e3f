<%-- Create (task 2) or edit (task 5) a hospital (HospitalsController); hospitalsDTO is set when editing. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.hospital"/></title></head>
<body>
<h1><spring:message code="admin.hospital"/></h1>
<form method="post" action="${pageContext.request.contextPath}/admin/listhospitals.form?task=${empty hospitalsDTO ? 2 : 5}">
  <c:if test="${not empty hospitalsDTO}"><input type="hidden" name="hospitalId" value="${hospitalsDTO.hospitalId}"/></c:if>
  <label><spring:message code="hospital.name"/> <input type="text" name="hospitalName" value="${fn:escapeXml(hospitalsDTO.hospitalName)}"/></label>
  <label><spring:message code="hospital.code"/> <input type="text" name="hospitalCode" value="${fn:escapeXml(hospitalsDTO.hospitalCode)}"/></label>
  <label><spring:message code="hospital.description"/> <input type="text" name="hospitalDescription" value="${fn:escapeXml(hospitalsDTO.hospitalDesc)}"/></label>
  <label><spring:message code="hospital.meetinglocations"/> <input type="text" name="meetingLocations" value="${fn:escapeXml(fn:join(hospitalsDTO.meetingLocations.toArray(), ','))}"/></label>
  <c:forEach var="m" items="${sessionScope.imageTranfserMethods}">
    <label><input type="checkbox" name="imageTransferMethod" value="${fn:escapeXml(m.imgTransCode)}"
      <c:forEach var="t" items="${hospitalsDTO.imageTransferMapping}">${t.imgTansMethod.imgTransCode == m.imgTransCode ? 'checked' : ''}</c:forEach>/> <c:out value="${m.description}"/></label>
    <label><input type="radio" name="preferedImageTransferMethod" value="${fn:escapeXml(m.imgTransCode)}"
      <c:forEach var="t" items="${hospitalsDTO.imageTransferMapping}">${t.imgTansMethod.imgTransCode == m.imgTransCode and t.isPreferred ? 'checked' : ''}</c:forEach>/> <spring:message code="hospital.preferred"/></label>
  </c:forEach>
  <input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}"/>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>
