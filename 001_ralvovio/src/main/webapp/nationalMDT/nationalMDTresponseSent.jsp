<%-- National MDT worklist (NmdmResponseSentController): responseSent.form with its search. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="fn" uri="jakarta.tags.functions" %>
<%@ taglib prefix="fmt" uri="jakarta.tags.fmt" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html>
<head><title><spring:message code="nmdm.responseSent"/></title></head>
<body>
<h1><spring:message code="nmdm.responseSent"/></h1>
<c:set var="listUrl" value="${pageContext.request.contextPath}/nationalMDT/responseSent.form"/>
<%@ include file="/nationalMDT/worklist.jspf" %>
</body>
</html>
