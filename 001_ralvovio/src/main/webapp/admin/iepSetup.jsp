<%-- Image Exchange Portal set-up: the central hub hospital's delivery nodes and the one in use (IEPSetupController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.iep.title"/></title></head>
<body>
<h1><spring:message code="setup.iep.title"/></h1>
<c:if test="${not empty errorMsg}"><p class="error"><c:out value="${errorMsg}"/></p></c:if>
<p><spring:message code="setup.iep.hub"/> <c:out value="${centralHubHospital.hospitalName}"/> (<c:out value="${centralHubHospital.hospitalCode}"/>)</p>
<form method="get" action="iepSetupDeliveryNode.form">
  <select name="deliveryNode">
    <c:forEach var="node" items="${deliveryNodeList}">
      <option value="${node.deliveryNodeName}" ${node.deliveryNodeName == iepDeliveryNode ? 'selected' : ''}><c:out value="${node.deliveryNodeName}"/></option>
    </c:forEach>
  </select>
  <button type="submit"><spring:message code="button.save"/></button>
</form>
</body>
</html>
