/*
 * Streams a stored comments or notes file back to the browser as an attachment. Only a POST whose
 * actionRequired is "commentsFileView" and which names a file does any work. The name is checked
 * for path parts and resolved against the comments.notes.upload.dir property. The file is then
 * read fully into memory and written with download headers. Every other outcome returns null
 * without writing a body, except a missing file, which gets a 404.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.spring.FileUpload;
import com.ralvovio.util.FileUtils;
import com.ralvovio.util.HttpUtils;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This controller sends an uploaded comments / notes file back to the browser as a download.
 *
 * @see com.ralvovio.emdt.spring.FileUpload
 */
@Controller
public class FileActionController {
    private static final Logger log = LoggerFactory.getLogger(FileActionController.class);

    /**
     * Three URL paths, under different modules, share this one handler.
     */
    @RequestMapping(value = {"/emdt/fileAction.form", "/nationalMDT/fileAction.form", "/referrals/FileAction.form"}, method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("fileUploadForm") final FileUpload fileUpload, HttpServletRequest request,
                              HttpServletResponse response, BindingResult errors) throws Exception {
        log.debug("Entered onSubmit of FileActionController ");

        String actionRequired = request.getParameter("actionRequired");
        log.debug("Action required " + actionRequired);
        if ("commentsFileView".equals(actionRequired)) {
            String fileName = request.getParameter("fileName");
            if (fileName != null) {
                // Only plain file names inside the upload directory may be served.
                if (fileName.contains("/") || fileName.contains("\\") || fileName.contains("..")) {
                    log.warn("Rejected file name outside the upload directory");
                    return null;
                }
                // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the
                // whole name becomes the extension. Example: "notes_Cnid42.pdf" gives "pdf".
                String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1);
                // The name must contain "_Cnid". The download name keeps only what comes before
                // it, so "notes_Cnid42.pdf" is offered as "notes.pdf".
                String fileNameWithoutExt = fileName.substring(0, fileName.indexOf("_Cnid"));
                String destinationDirectoryPath = WebApp.properties.getProperty("comments.notes.upload.dir");
                if (destinationDirectoryPath == null) {
                    log.error("Setup error - missing item comments.notes.upload.dir in webapp.properties");
                    return null;
                } else if (!destinationDirectoryPath.endsWith(File.separator)) {
                    destinationDirectoryPath += File.separator;
                }

                String pathName = destinationDirectoryPath + fileName;
                File file = new File(pathName);
                if (!file.exists()) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return null;
                }
                // The whole file is buffered, so its exact length can be sent as Content-Length; a
                // null result writes nothing and falls through to return null.
                byte[] byteArray = FileUtils.loadFileToByteArray(file);
                if (byteArray != null) {
                    OutputStream outputStream = response.getOutputStream();
                    if (outputStream != null) {
                        response.addHeader("Content-Disposition", "attachment; filename=\"" + fileNameWithoutExt + "." + fileExtension + "\"");

                        // The MIME type is chosen from the extension alone, not from the file's
                        // contents.
                        String contentType = HttpUtils.getMimeTypeFromFileExtension(fileExtension);
                        response.setContentType(contentType);
                        response.setContentLength(byteArray.length);
                        response.addHeader("Pragma", "public");
                        response.addHeader("Cache-Control", "max-age=0");
                        response.setDateHeader("Expires", 0);
                        response.setStatus(200);

                        outputStream.write(byteArray);
                        outputStream.flush();
                        // Closing the stream completes the body, so the handler has no view to
                        // render and returns null.
                        outputStream.close();
                    }
                }
            }
        }
        log.debug("Exiting onSubmit of FileActionController ");
        return null;
    }
}
