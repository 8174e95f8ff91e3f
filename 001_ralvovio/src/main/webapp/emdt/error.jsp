<%-- Shown when a query-builder report cannot be run for the session (QueryBuilderReportRunner). --%>
<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<!DOCTYPE html>
<html><head><title><spring:message code="error.title"/></title></head>
<body><h1><spring:message code="error.title"/></h1><p><spring:message code="error.text"/></p></body></html>
