/*
 * Imports saved queries from an uploaded XML file for users holding the EMDT role. The POST
 * handler unmarshals the upload with the shared Castor mapping and gives every query one shared
 * timestamp, with the requesting user as owner. It saves each query through the query builder
 * service, then reports counts through flash attributes and redirects. Parse and I/O failures are
 * logged and rethrown wrapped in a RuntimeException rather than shown as form errors.
 */
package com.ralvovio.emdt.spring.controllers;

import com.ralvovio.emdt.services.QueryBuilderService;
import com.ralvovio.emdt.spring.DOMDocumentUploadBean;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.User;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.serialisation.SerialiseContext;
import com.ralvovio.webapp.serialisation.SerialiseContextCastorMapping;
import com.ralvovio.webapp.services.UserService;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.List;

import org.exolab.castor.mapping.Mapping;
import org.exolab.castor.mapping.MappingException;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.support.ByteArrayMultipartFileEditor;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class ImportQueryBuilder {
  
  @Autowired private QueryBuilderService queryBuilderService;

  @Autowired private UserService userService;

  private static final Logger log = LoggerFactory.getLogger(ImportQueryBuilder.class);
  
  @RequestMapping(value = "/emdt/importQueryBuilder.form", method = RequestMethod.GET)
  protected String formBackingObject(final ModelMap modelMap,
                                     HttpServletRequest request,
                                     @ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean) throws Exception {
  
  final WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");

  // Narrower than the other import forms: only ROLE_EMDT passes here and in the POST handler.
  if (!webApp.isAnyRoleGranted("ROLE_EMDT")) {
    throw new AccessDeniedException("Privilege violation");
  }

    return "/emdt/importQueryBuilder";
  }

  @RequestMapping(value = "/emdt/importQueryBuilder.form", method = RequestMethod.POST)
  protected String onSubmit(@ModelAttribute("fileUploadBean") final DOMDocumentUploadBean bean, HttpServletRequest request,
      BindingResult errors, final RedirectAttributes redirectAttributes) throws Exception {

    final WebApp webApp = (WebApp) request.getSession().getAttribute("webapp");

    if (!webApp.isAnyRoleGranted("ROLE_EMDT")) {
      throw new AccessDeniedException("Privilege violation");
    }

    String redirectUrl = RequestUtils.prepareRedirectUrl(request);

    MultipartFile file = bean.getDocument();
    int totalQueries = 0;
    int numberInsertedQueries = 0;
    // With no document the counters stay 0 and the request still redirects.
    if (file != null) {
      try (Reader inputStreamReader = new InputStreamReader(file.getInputStream())) {
        final Mapping m = SerialiseContextCastorMapping.getMapping();
        Unmarshaller unmarshaller = new Unmarshaller();
        unmarshaller.setMapping(m);
        // keep external entities out of the uploaded XML
        unmarshaller.setProperty("org.exolab.castor.sax.features-to-disable",
            "http://xml.org/sax/features/external-general-entities,http://xml.org/sax/features/external-parameter-entities");
        SerialiseContext ctx = (SerialiseContext) unmarshaller.unmarshal(inputStreamReader);
        // Taken once, so every query imported in this request carries the same creation and
        // modified time.
        Date creationDate = new Date();
        Date modifiedDate = creationDate;
        // The owner comes from the authenticated principal's name, not from anything in the file.
        String owner = request.getUserPrincipal().getName();
        // Only the first user returned is used as owner, so the lookup must yield at least one
        // match or get(0) throws inside the loop.
        List<User> userList = userService.findByUsernames(owner);
        if (log.isDebugEnabled()) {
        log.debug(" Updating creation date to " + creationDate + " , modified date to " + modifiedDate + " and owner to " + owner);
        }
        
        // Total is read before the loop and each iteration increments the inserted counter, so
        // both are equal when the loop finishes, e.g. 4 and 4.
        totalQueries = ctx.getQueryBuilders().size();
        for (QueryBuilder qb : ctx.getQueryBuilders()) {
          if (log.isDebugEnabled()) {
              log.debug("Importing query: " + qb.getDescription());
          }
          qb.setCreationDate(creationDate);
          qb.setModifiedDate(modifiedDate);
          qb.setOwner(userList.get(0));
          // Runs on each query after its dates and owner are set and before it is saved.
          qb.convertGroupimgCodeStringToMap();
          queryBuilderService.saveQueryBuilder(qb);
          numberInsertedQueries++;
        }
        if (log.isDebugEnabled()) {
        log.debug("Finished: Added " + numberInsertedQueries + " patients out of" + totalQueries + " that were imported.");
        }
      } catch (IOException | MappingException | MarshalException | ValidationException e) {
        log.error(e.getMessage(), e);
        throw new RuntimeException(e);
      }
    }
    redirectAttributes.addFlashAttribute("totalQueries", totalQueries);
    redirectAttributes.addFlashAttribute("numberInsertedQueries", numberInsertedQueries);
    // Flags the bean for post-redirect-get and flashes it, so the redirected request receives it
    // with the flag set.
    bean.setPrgRedirect(true);
    redirectAttributes.addFlashAttribute("fileUploadBean", bean);
    
    return "redirect:" + redirectUrl;
  }

  /**
   * Registers a converter from an uploaded multipart part to a byte array for any byte[] property
   * bound on this controller's form beans.
   */
  @InitBinder
  public void dataBinding(ServletRequestDataBinder binder) {
    binder.registerCustomEditor(byte[].class, new ByteArrayMultipartFileEditor());
  }
}
