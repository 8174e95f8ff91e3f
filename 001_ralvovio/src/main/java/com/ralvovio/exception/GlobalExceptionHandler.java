/*
 * Turns exceptions that escape Spring MVC controllers into redirects, with the handler chosen by
 * exception type. Spring picks the closest type match, so the Exception handler receives only what
 * the multipart, upload-size, null-pointer and access-denied handlers do not. Every handler first
 * writes the request context and stack trace to the error log through logErrorContext. It then
 * either returns a redirect view name with flash attributes or sends a redirect straight to an
 * error JSP.
 */
package com.ralvovio.exception;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.entities.User;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.auditor.Auditor;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * This class handles errors that bubble up through the Spring application
 * context.
 * <p/>
 * The purpose of this class is to display user friendly error messages, but to
 * also include various details about the error context in log files to help
 * with troubleshooting.
 */
@EnableWebMvc
@ControllerAdvice
public class GlobalExceptionHandler {

	private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

	/**
	 * Catches exceptions thrown inside the Servlet Multipart API and redirects
	 * back to the requested URL, including its query parameters.
	 * 
	 * @param request            the current HTTP request
	 * @param e                  the exception to handle
	 * @param redirectAttributes the {@link RedirectAttributes} to use
	 * @return redirect url as a {@link String}
	 */
	@ExceptionHandler(MultipartException.class)
	public String handleMultipartException(HttpServletRequest request, MultipartException e, RedirectAttributes redirectAttributes) {
		// MaxUploadSizeExceededException is a subclass with its own handler, which Spring prefers
		// as the closer match, so this handler sees the other multipart failures.
		logErrorContext(request, e);
		String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
		// The message shown to the user comes from the cause when there is one, else from the exception itself.
		redirectAttributes.addFlashAttribute("errorMsg", e.getCause() != null ? e.getCause().getMessage() : e.getMessage());
		return "redirect:" + redirectUrl;

	}

	/**
	 * Catch all upload size errors (e.g. file size exceeds configured maximum) and
	 * display an error to the user.
	 * 
	 * @param request            the current HTTP request
	 * @param response           the current HTTP response
	 * @param e                  the exception to handle
	 * @param redirectAttributes the {@link RedirectAttributes} to use
	 * @return redirect url as a {@link String}
	 * @throws IOException on I/O error
	 */
	@ExceptionHandler(MaxUploadSizeExceededException.class)
	public String handleMaxUploadSizeExceededException(HttpServletRequest request, HttpServletResponse response,
			MaxUploadSizeExceededException e, final RedirectAttributes redirectAttributes) throws IOException {
		logErrorContext(request, e);
		// A size stored earlier in the session takes priority over the request's Content-Length.
		// It is removed at once so a later rejection does not reuse it.
		String sizeOfFileUploaded = (String) request.getSession().getAttribute("sizeOfFileUploaded");
		request.getSession().removeAttribute("sizeOfFileUploaded");
		// StringUtils.isNumeric is false for null, for empty text, and for a sign or a decimal
		// point, so only plain digits are parsed. Otherwise Content-Length is used, which is -1
		// when unknown.
		long uploadedfileSize = StringUtils.isNumeric(sizeOfFileUploaded) ? Long.parseLong(sizeOfFileUploaded)
				: request.getContentLengthLong();
		String maxsize = FileUtils.getMaxUploadFileSize(e);
		String errorMessage;
		// A size of zero or less gives no usable figure, so the message states only the limit. A
		// stored value of 15728640 takes the first form, with the size formatted by FileUtils.
		if (uploadedfileSize > 0) {
			errorMessage = "The file was rejected because its size, " + FileUtils.asReadableFileSize(uploadedfileSize)
					+ ", exceeds the allowed maximum of " + maxsize;
		} else {
			errorMessage = "The file was rejected because it exceeds the allowed maximum size of " + maxsize;
		}
		// Redirects to the same page without the CSRF parameter and sets the prgRedirectStr flash
		// flag next to the message.
		String redirectUrl = RequestUtils.getRedirectUrlWithoutcsrfParameter(request);
		redirectAttributes.addFlashAttribute("prgRedirectStr", true);
		redirectAttributes.addFlashAttribute("errorMsg", errorMessage);
		return "redirect:" + redirectUrl;

	}

	/**
	 * Catch all NPE errors and display a user friendly message.
	 * 
	 * @param request            the current HTTP request
	 * @param response           the current HTTP response
	 * @param e                  the exception to handle
	 * @param redirectAttributes the {@link RedirectAttributes} to use
	 * @throws IOException on I/O error
	 */
	@ExceptionHandler(NullPointerException.class)
	public void handleNullPointerException(HttpServletRequest request, HttpServletResponse response, NullPointerException e,
			RedirectAttributes redirectAttributes) throws IOException {

		logErrorContext(request, e);
		// When a cause exists, its message replaces the exception's own, and that message may be
		// null.
		String message = e.getMessage();
		if (e.getCause() != null) {
			message = e.getCause().getMessage();
		}
		redirectAttributes.addFlashAttribute("errorMsg", message);
		// The target is built from the context path, so it resolves when the application runs
		// under a non-root path.
		response.sendRedirect(request.getContextPath() + "/errorPage.jsp");

	}

	/**
	 * Catch all access denied errors and display a user friendly message. Also
	 * register an audit record with entry "Access Violation".
	 * 
	 * @param request            the current HTTP request
	 * @param response           the current HTTP response
	 * @param e                  the exception to handle
	 * @param redirectAttributes the {@link RedirectAttributes} to use
	 * @throws IOException on I/O error
	 */
	@ExceptionHandler(AccessDeniedException.class)
	public void handleException(HttpServletRequest request, HttpServletResponse response, AccessDeniedException e,
			RedirectAttributes redirectAttributes) throws IOException {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		logErrorContext(request, e);
		HttpSession session = request.getSession();
		// The session attribute emdt holds the application state. Without it, no audit record is
		// written and only the log entry and the redirect happen.
		EMDTApplication app = (EMDTApplication) session.getAttribute("emdt");
		if (app != null) {
			User user = app.getCurrentUser();
			// The audit entry records the current user id, the patient id when a patient is
			// selected, and the denial message with the URI and client address.
			Auditor.logAuditRecords(	user.getId(), 
										app.getPatient() != null ? app.getPatient().getId() : null,
										"Access Violation", 
										"Access denied: " + e.getMessage() + ". URL: " + request.getRequestURI()
												+ ", IP address: " + request.getRemoteAddr(),
										"EMDT", null);
		}

		response.sendRedirect(request.getContextPath() + "/accessDenied.jsp");
	}

	/**
	 * Catch all general exceptions and display a user friendly message.
	 * 
	 * @param request            the current HTTP request
	 * @param response           the current HTTP response
	 * @param e                  the exception to handle
	 * @param redirectAttributes the {@link RedirectAttributes} to use
	 * @throws IOException on I/O error
	 */
	@ExceptionHandler(Exception.class)
	public void handleException(HttpServletRequest request, HttpServletResponse response, Exception e,
			RedirectAttributes redirectAttributes) throws IOException {
		// Uses the same message rule as the null-pointer handler: the cause's message wins when
		// there is a cause.
		logErrorContext(request, e);
		String message = e.getMessage();
		if (e.getCause() != null) {
			message = e.getCause().getMessage();
		}
		redirectAttributes.addFlashAttribute("errorMsg", message);
		response.sendRedirect(request.getContextPath() + "/errorPage.jsp");

	}

	/**
	 * Builds one multi-line entry with the URI, message, referrer, cause if any, authenticated
	 * user name if any, client IP, method and raw query string. It logs this at error level with
	 * the exception, so the stack trace follows the Stack trace heading.
	 */
	private void logErrorContext(HttpServletRequest request, Exception e) {
		String logMessage = "Error while accessing URL: " + request.getRequestURI() + "\n";
		logMessage += "Error context:\n";
		logMessage += "Exception message: " + e.getMessage() + "\n";
		logMessage += "Referrer: " + request.getHeader("Referer") + "\n";
		if (e.getCause() != null) {
			logMessage += "Cause: " + e.getCause() + "\n";
		}
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth != null) {
			logMessage += "User: " + auth.getName() + "\n";
		}
		logMessage += "Remote IP address: " + request.getRemoteAddr() + "\n";
		logMessage += "Request method: " + request.getMethod() + "\n";
		logMessage += "Query params: " + request.getQueryString() + "\n";
		logMessage += "Stack trace:\n";
		log.error(logMessage, e);
	}

}
