/*
 * Edits which roles may reach each module of the web application held in the session, keeping one
 * form in the session under "moduleAccessForm". A GET builds a fresh form unless it follows this
 * controller's own POST and redirect, in which case it shows the form passed along as a flash
 * attribute. A POST rebuilds every module's access list from the submitted role names, saves each
 * list, sets the redirect flag and redirects back. When a handler needs the session form and the
 * session holds none, the exception handler redirects to the same URL with a blank form.
 */
package com.ralvovio.webapp.admin.spring.controllers;

import com.ralvovio.entities.security.Acl;
import com.ralvovio.entities.security.AclEntry;
import com.ralvovio.entities.security.AclRole;
import com.ralvovio.util.RequestUtils;
import com.ralvovio.webapp.AclManager;
import com.ralvovio.webapp.JPAUtil;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.admin.struts.forms.ModuleAccessForm;
import com.ralvovio.webapp.dao.AclGroupDAO;

import jakarta.persistence.EntityManager;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Iterator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.HttpSessionRequiredException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@SessionAttributes("moduleAccessForm")
@Controller
public class ModuleAccessController  {

	@Autowired
	private AclGroupDAO aclGroupDao;

	/**
	 * Re-requests the same URL with its query string and flashes a new blank form, so the repeated
	 * request finds a form to bind.
	 */
	@ExceptionHandler(HttpSessionRequiredException.class)
	 public String handleException(HttpServletRequest request,final RedirectAttributes redirectAttributes) {
	   String redirectUrl = RequestUtils.getRequestUrlWithQueryParameters(request);
	   redirectAttributes.addFlashAttribute("moduleAccessForm",new ModuleAccessForm());
	   return "redirect:" + redirectUrl;
	
	 }
    
    @ModelAttribute("moduleAccessForm")
    public ModuleAccessForm createModuleAccessForm() {
    	return new ModuleAccessForm();
    }
    
	@RequestMapping(value = "/admin/moduleAccessAction.form", method = RequestMethod.GET)
    protected String formBackingObject(final ModelMap modelMap,HttpServletRequest request,@ModelAttribute("moduleAccessForm") ModuleAccessForm maf) throws Exception {
        // The flag is true only after the POST below; the flashed form is then shown as it is, and
        // the flag is cleared so a later reload builds a fresh form.
        if(!maf.isPrgRedirect()){
        	maf =new ModuleAccessForm();
        	maf.reset(request);
        	modelMap.put("moduleAccessForm",maf);
        }
        else maf.setPrgRedirect(false);

        return "/admin/moduleAccess";
    }

    @RequestMapping(value = "/admin/moduleAccessAction.form", method = RequestMethod.POST)
    protected String onSubmit(@ModelAttribute("moduleAccessForm") final ModuleAccessForm maf, HttpServletRequest request, final RedirectAttributes redirectAttributes) throws Exception {
    	// The redirect target is taken from the current request, so the POST ends back on this
    	// page.
    	String redirectUrl = RequestUtils.prepareRedirectUrl(request);
    	WebApp webapp = null;
		HttpSession session = request.getSession();	
		webapp=(WebApp) session.getAttribute("webapp");
    	//Update access control
		AclManager aclm = new AclManager();
		
		Iterator<com.ralvovio.webapp.Module> modules = webapp.getModules();
		while (modules.hasNext()) {
			com.ralvovio.webapp.Module module = modules.next();
			// Access lists are keyed by "module:" plus the module name, e.g. "module:reports"; a
			// module with no list gets a new one owned by the current user.
			String res = "module:" + module.getModuleInfo().getName();
			Acl acl = aclm.findAcl(res);
			if (acl == null) {
				acl = new Acl(webapp.getCurrentUser(), res);
			}
			
			/* delete all entries */
			acl.removeEntries();

			// The entries were just cleared, so the saved list holds exactly the roles submitted
			// for this module; a module with no submitted array ends up with an empty list.
			String[] roles = maf.moduleRolesMap.get(module.getModuleInfo().getName());
			if (roles == null) {
				roles = new String[0];
			}
			for (String name : roles) {
				// A role name that is not yet stored is created and committed in its own entity
				// manager and transaction before an entry refers to it.
				AclRole role = aclGroupDao.findRole(name);
				if (role == null) {
					role = new AclRole(name);
					EntityManager entityManager = JPAUtil.getEntityManager();
					entityManager.getTransaction().begin();
					entityManager.persist(role);
					entityManager.getTransaction().commit();
					entityManager.close();
				}
				acl.getEntries().add(new AclEntry(1, role, acl));
			}
			// Each module's list is saved inside the loop, so lists saved before a failure stay
			// saved.
			aclm.save(acl);
		}

        // The flag and the flashed form make the GET after the redirect show this form instead of
        // a new one.
        maf.setPrgRedirect(true);
        redirectAttributes.addFlashAttribute("moduleAccessForm",maf);
        return "redirect:"+redirectUrl;
    }

    
    
}
