<%-- Shown when a report fails: the exception the controller put into the model. --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="c" uri="jakarta.tags.core" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html><head><title><spring:message code="error.title"/></title></head>
<body><h1><spring:message code="error.title"/></h1><p><c:out value="${exception.message}"/></p></body></html>
