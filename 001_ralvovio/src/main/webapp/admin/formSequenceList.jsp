<%-- Form sequences, each with its edit and delete links (FormSequenceListController). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="admin.formsequences"/></title></head>
<body>
<h1><spring:message code="admin.formsequences"/></h1>
<c:if test="${not empty deletionSuccess}"><p class="success"><c:out value="${deletionSuccess}"/></p></c:if>
<c:if test="${not empty deletionError}"><p class="error"><c:out value="${deletionError}"/></p></c:if>
<p><a href="${pageContext.request.contextPath}/admin/formSequenceEdit.form"><spring:message code="admin.formsequences.new"/></a></p>
<table>
  <c:forEach var="s" items="${formSequences}">
  <tr><td><a href="${pageContext.request.contextPath}/admin/formSequenceEdit.form?formSequenceEditId=${s.id}"><c:out value="${s.name}"/></a></td>
    <td><c:out value="${s.prefix}"/></td><td><c:out value="${s.currentValue}"/></td><td><c:out value="${s.suffix}"/></td>
    <td><a href="${pageContext.request.contextPath}/admin/formSequenceList.form?deleteId=${s.id}"><spring:message code="button.delete"/></a></td></tr>
  </c:forEach>
</table>
</body>
</html>
