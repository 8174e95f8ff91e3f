<%-- Notification rules of the eMDT module (NotificationController); the list comes from emdt.notifications. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="w" uri="http://ralvovio.com/tags/webapp" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="setup.notifications.title"/></title></head>
<body>
<h1><spring:message code="setup.notifications.title"/></h1>
<form method="get" action="notification.form">
  <input type="hidden" name="method" value="deleteSelected"/>
  <table>
    <c:forEach var="n" items="${sessionScope.emdt.notifications}">
      <tr><td><input type="checkbox" name="selected" value="${n.id}"/></td>
        <td><a href="editNotification.form?id=${n.id}"><c:out value="${n.description}"/></a></td><td><w:formObjectLabel name="${n.formName}"/></td></tr>
    </c:forEach>
  </table>
  <a href="editNotification.form?id=new"><spring:message code="button.new"/></a>
  <button type="submit"><spring:message code="button.delete"/></button>
</form>
</body>
</html>
