/*
 * The size check runs only after the standard resolver has parsed the whole request, so it cannot
 * stop a large body from being read. It only decides whether to hand the already received parts to
 * the controller.
 */
package com.ralvovio.webapp.admin.spring.configuration;

import com.ralvovio.util.FileUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MaxUploadSizeExceededException;
import org.springframework.web.multipart.MultipartException;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.support.StandardServletMultipartResolver;

/**
 * {@link StandardServletMultipartResolver} that rejects uploads whose individual file parts exceed the size
 * limit.
 *
 * <p>
 * The request is resolved as usual; if any file part is larger than
 * {@link FileUtils#getMaxUploadFileSizeBytes()}, the multipart request is cleaned up and a
 * {@link org.springframework.web.multipart.MaxUploadSizeExceededException} is thrown.
 *
 * <p>
 * Requests for paths listed in {@link #SIZE_LIMIT_EXEMPT_PATHS} are exempted from the limit.
 *
 * @see StandardServletMultipartResolver
 */
public class SizeLimitingMultipartResolver extends StandardServletMultipartResolver
   {
   private static final Logger log = LoggerFactory.getLogger(SizeLimitingMultipartResolver.class);

   /** Request paths (relative to the context path) exempt from the size limit. */
   private static final Set<String> SIZE_LIMIT_EXEMPT_PATHS = Set.of(
      "/admin/formDefinitionImport.form",
      "/admin/importUsers.form",
      "/admin/listAdmin.form",
      "/emdt/importConsultationNotes.form",
      "/emdt/importPatientSummary.form",
      "/emdt/importQueryBuilder.form",
      "/emdt/importReferralsDefinition.form");

   @Override
   public MultipartHttpServletRequest resolveMultipart(HttpServletRequest request) throws MultipartException
      {
      // Parsing comes first, so exempt paths still get normal multipart handling and only skip the
      // per-file check.
      MultipartHttpServletRequest multipartRequest = super.resolveMultipart(request);
      if (isExemptFromSizeLimit(request))
         return multipartRequest;

      long maxUploadSize = FileUtils.getMaxUploadFileSizeBytes();
      // The map groups files by form field name, and every file in every field is checked. One
      // oversized file rejects the whole request: with a 10,000,000-byte limit, field "a" holding
      // files of 2,000,000 and 12,000,000 bytes throws.
      for (List<MultipartFile> files : multipartRequest.getMultiFileMap().values())
         {
         for (MultipartFile file : files)
            {
            // A strict comparison, so a file exactly at the limit is accepted.
            if (file.getSize() > maxUploadSize)
               {
               log.warn("Rejected upload of '{}' ({} bytes) to {}, maximum is {} bytes", file.getOriginalFilename(), file.getSize(), request.getRequestURI(), maxUploadSize);
               // The request is never returned, so its stored parts are released here before the
               // exception leaves.
               cleanupMultipart(multipartRequest);
               throw new MaxUploadSizeExceededException(maxUploadSize);
               }
            }
         }
      return multipartRequest;
      }

   private boolean isExemptFromSizeLimit(HttpServletRequest request)
      {
      // For example, context "/app" and URI "/app/admin/importUsers.form;jsessionid=X" give
      // "/admin/importUsers.form;jsessionid=X", which the cut below reduces to an exact,
      // case-sensitive set match.
      String path = request.getRequestURI().substring(request.getContextPath().length());
      // Strip path parameters such as ";jsessionid=..."
      int semicolon = path.indexOf(';');
      if (semicolon >= 0)
         path = path.substring(0, semicolon);
      return SIZE_LIMIT_EXEMPT_PATHS.contains(path);
      }
   }
