package com.ralvovio.emdt.spring.templates;

import com.ralvovio.emdt.EMDTApplication;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * This class is responsible to download the requested template file 
 * when user clicks on templates link from the view page.
 */
@Controller
public class LetterDoc {

    /**
     * docView String object, which provides the view details to jsp.
     */
    private String docView;
    /**
     * CONTENT_TYPE String object, used to differentiate the content type of the file to be downloaded.
     */
    private static final String CONTENT_TYPE = "application/msword";
    /**
     * Boolean variable to store flag value of the index.
     */
    boolean checkindex = false;
    /**
     * log instance used for logging to trace the function 
     * and to log exception alerts and various kinds of debug/ error messages
     */
    private static final Logger log = LoggerFactory.getLogger(LetterDoc.class);

    /**
     * returns the contentType of the file to be downloaded which is used to differentiate the file.
     */
    public String getContentType() {
        return CONTENT_TYPE;
    }

    /**
     * This method streams the requested template file to the client as a download.
     * Invalid template names or read errors are reported back to the jsp.
     * @param modelMap
     *          Springframework specific object
     * @param request
     *          HttpServletRequest
     * @param response
     *          HttpServletResponse
     * @return String
     * @throws Exception
     */
    @RequestMapping(value = "/emdt/letterDoc.form", method = {RequestMethod.GET, RequestMethod.POST})
    protected String formBackingObject(final ModelMap modelMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
        EMDTApplication emdt = (EMDTApplication) request.getSession().getAttribute("emdt");
        String patientURL = emdt.getPatientFilesUrl();
        FileInputStream docStream = null;
        try {
            String view = null;
            String templateName = request.getParameter("templateName");
            log.debug("Template is " + templateName);

            if (!validateTemplate(templateName)) {
                log.debug("URL is bad");
                view = docView;
                modelMap.put("message", "Url you entered is not valid!");
                return "/emdt/letterDoc";

            }
            String docURL = patientURL + File.separator + templateName;
            view = docView;
            docStream = new FileInputStream(docURL);

            /* strip the filename off the URL */
            String filename = "";
            int pos = docURL.lastIndexOf("/");
            if (pos > 0) {
                filename = docURL.substring(pos + 1);
            }
            pos = docURL.lastIndexOf("\\");
            if (pos > 0) {
                filename = docURL.substring(pos + 1);
            }
            log.debug("Filename is " + filename);
            response.setContentType(CONTENT_TYPE);
            response.setHeader("Content-Disposition", "attachment; fileName=\"" + filename + "\"");
            log.debug("URL is " + docURL);
            ServletOutputStream sos = response.getOutputStream();

            BufferedInputStream bis = new BufferedInputStream(docStream);
            BufferedOutputStream bos = new BufferedOutputStream(sos);

            byte[] buff = new byte[2048];
            int bytesRead;
            while (-1 != (bytesRead = bis.read(buff, 0, buff.length))) {
                bos.write(buff, 0, bytesRead);
            }

            bis.close();
            bos.close();
            docStream.close();
            sos.flush();
            sos.close();
            response.flushBuffer();

            return null;

        } catch (Exception e) {
            log.error("Exception" + e.getMessage());
            modelMap.put("queryIdError", "true");
            return "/emdt/letterDoc";
        } finally {
            if (docStream != null) {
                docStream.close();
            }
        }
    }

    /**
     * Validate file path 
     *VALIDATE THE TEMPLATE NAME, it could not have ".."
     *@param templateName String
     *@return boolean
     */
    public boolean validateTemplate(String templateName) {
        int index = 0;

        if (templateName.contains("..")) {
            index++;
        }
        if (index > 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * getDocView method returns the value of docView
     * @return String
     */
    public String getDocView() {
        return docView;
    }

    /**
     * setDocView method stores the value to the docView.
     * @param docView
     */
    public void setDocView(String docView) {
        this.docView = docView;
    }
}
