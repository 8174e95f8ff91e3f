/*
 * Serves the admin pages that list, create, edit and delete hospitals, plus a JSON check for
 * duplicate hospital codes. The form endpoint reads the numeric "task" parameter and hands off to
 * one private handler, which fills the ModelMap or request attributes and returns a view name.
 * Create and edit both build their HospitalsDTO from request parameters through saveAllDetails.
 * After create, delete or save-edit, the hospital cached in the session WebApp is reset. Every
 * form request, reads included, ends by rebuilding the application-wide "hospitalsList" in the
 * servlet context.
 */
package com.ralvovio.webapp.admin.spring;

import com.ralvovio.emdt.EMDTApplication;
import com.ralvovio.emdt.services.HospitalsService;
import com.ralvovio.emdt.services.ImageTransferMappingService;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.referrals.dto.HospitalsDTO;
import com.ralvovio.referrals.util.ReferralsUtil;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.auditor.Auditor;
import com.ralvovio.webapp.exception.HospitalException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class HospitalsController {

	private static final Logger log = LoggerFactory.getLogger(HospitalsController.class);

	@Autowired
	private HospitalsService hospitalsService;

	@Autowired
	private ImageTransferMappingService imageTransferMappingService;
	
		
	/**
	 * Only callers holding ROLE_ADMIN get past the first check. With no "task" the list page is
	 * shown; "1" to "6" pick a handler, so "3" opens the edit form for the hospitalId parameter.
	 * Any other number matches no case and returns a null view name. A non-numeric task makes
	 * Integer.parseInt throw, and the exception leaves this method.
	 */
	@RequestMapping(value="/admin/listhospitals.form", method = {RequestMethod.GET, RequestMethod.POST})
	  protected String formBackingObject(final ModelMap modelMap ,HttpServletRequest request) throws Exception {
	      log.debug("START::handleRequestInternal() HospitalsController");
	      
	      // The cast expects a WebApp under the session attribute "webapp", which every branch
	      // below relies on for the role check.
	      if (!((WebApp)request.getSession().getAttribute("webapp")).isAnyRoleGranted("ROLE_ADMIN")) throw new AccessDeniedException("Privilege violation");
	      
	      String task = request.getParameter("task");
	      String resultView = null;
	      if (task == null) {
	     	resultView = showAllHospitals(modelMap);
	      } else {
		      int choice = Integer.parseInt(task);	 
		      log.debug("choice=="+choice);
		      switch (choice) {
		      case 1:
		        resultView = showNewHospitalForm(request,modelMap);
		        break;
		      case 2:
		    	resultView = createNewHospital(request,modelMap);
		        break;
		      case 3:
		        resultView = showEditHospital(request,modelMap);
		        break;
		      case 4:
		    	resultView = deleteHospital(request,modelMap);		    	
		        break;
		      case 5:
		    	resultView = saveEditHospitalValues(request,modelMap);
			    break;
		      case 6:
		    	resultView = showAllHospitals(modelMap);
			    break;	      
		      }
		      // Reset the hospital held in the session after it was created, deleted or edited
		      if (choice == 2 || choice == 4 || choice == 5) { 
		    	  HttpSession session = request.getSession();
			      WebApp webapp = (WebApp) session.getAttribute("webapp");
			      hospitalsService.resetHospitalFromSession(webapp);
		      } 
	      }
		   //Refreshing the hospitalsList to the servlet context    
		   updateServletContextHospitalsListFromCurrent(request);
	     
	      log.debug("END::handleRequestInternal() HospitalsController");
	      return resultView;

	  }
	
	
	
	/**
	 * Returns a one-entry JSON map, {"isHospitalCodeExists": "Yes"} or "No", so a form can check a
	 * code before submitting.
	 */
	@RequestMapping(value="/admin/validateHospitals.form", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	protected Map<String,Object> jsonObject(HttpServletRequest request) throws Exception {
		Map<String,Object> modelMap = new HashMap<String,Object>();
	      Boolean isHospitalCodeExists = validateHospitalCode(request);
	      modelMap.put("isHospitalCodeExists", (isHospitalCodeExists == true)? "Yes" :"No");
	      return modelMap;
	  }
	
	/**
	 * Puts the transfer-method list in the session under "imageTranfserMethods", where the form
	 * view reads its checkbox options. A failed lookup is swallowed and the form still renders.
	 * The same view is returned by showEditHospital; here no hospitalsDTO is put in the model.
	 */
	private String showNewHospitalForm(HttpServletRequest request, ModelMap modelMap) {
		
		try {
			List<ImageTransferMethod> imageTranfserMethods = hospitalsService.getAllImageTransferMethods();
			request.getSession().setAttribute("imageTranfserMethods", imageTranfserMethods);
		} catch (Exception e) {
		}
		return "/admin/createNewHospital";
	}
	
	
	
	
	/**
	 * Builds the DTO from the form, has the service create it and show the list it returns, then
	 * writes an audit record. The record is credited to the EMDTApplication user stored in the
	 * session under "emdt".
	 */
	private String createNewHospital(HttpServletRequest request,ModelMap modelMap) {
		
		log.debug("START::createNewHospital() HospitalsController");
		
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		
		List<HospitalsDTO> hospitalsDTOList = null;
		
		HospitalsDTO hospitalsDTO = saveAllDetails(request);
		try {
			hospitalsDTOList = hospitalsService.createNewHospital(hospitalsDTO);
		} catch (Exception e) {
			request.setAttribute("errorMsg",e.getMessage());
			return showAllHospitals(modelMap);
		}		
		String successMsg = ReferralsUtil.getMessage("success.hospital.created", hospitalsDTO.getHospitalName());		
		request.setAttribute("successMsg", successMsg);		 
		//hospitalDTO need to updated with hospital id to update the audit table
		for(HospitalsDTO hospitalsDTOtemp: hospitalsDTOList){
			  // The service returns every hospital, so the new one is found by its code, and the
			  // first match wins. The matched entry carries the id the new row was given, which
			  // the audit message needs.
			  if(hospitalsDTOtemp.getHospitalCode().equals(hospitalsDTO.getHospitalCode())){
				  hospitalsDTO = hospitalsDTOtemp;
				  break;
			  }
		}
		//Updating Audit Records
		String action = "Hospital Created";
		String message = "Hospital with hospital Id "+hospitalsDTO.getHospitalId()+
				" and code "+hospitalsDTO.getHospitalCode()+
				" created by user "+app.getCurrentUser().getUsername();
		Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action,message,"EMDT",null);
		
		log.debug("END::createNewHospital() HospitalsController");
		
		modelMap.put("hospitalsDTOList", hospitalsDTOList);
		return "/admin/viewHospitalsList";
	}	
	
	
	/**
	 * Shared by create and edit: copies name, code, description, optional creation date, the
	 * chosen image transfer methods and the meeting locations from request parameters into a new
	 * DTO. The hospital id and central-hub flag are left for the edit path to set.
	 */
	private HospitalsDTO saveAllDetails(HttpServletRequest request) {
		
		log.debug("START::saveAllDetails() HospitalsController");
		
		HospitalsDTO hospitalsDTO = new HospitalsDTO(); 
		// The list comes from the DTO's own getter; entries are appended below and the same list
		// is set back at the end.
		List<ImageTransferMapping> imageTransferMappingList = hospitalsDTO.getImageTransferMapping();
		
		hospitalsDTO.setHospitalName(request.getParameter("hospitalName"));
		hospitalsDTO.setHospitalCode(request.getParameter("hospitalCode"));
		hospitalsDTO.setHospitalDesc(request.getParameter("hospitalDescription"));
		if(StringUtils.isNotEmpty(request.getParameter("hospitalCreationDate"))){
			// The date must match day/month/year hour:minute:second with slashes and colons. On a
			// ParseException the stack trace is printed and the creation date is simply left
			// unset.
			String format = "dd/MM/yyyy HH:mm:ss"; 
			DateFormat sdf = new SimpleDateFormat(format);
			try {
				hospitalsDTO.setCreationDate(sdf.parse(request.getParameter("hospitalCreationDate")));
			} catch (ParseException e) {				
				e.printStackTrace();
			}
		}		
		//imageTransferMapping Details
		String [] selectedImageTransferMethods = request.getParameterValues("imageTransferMethod");
		
		//get the preferred tranfer method
		String preferredTransferCode = request.getParameter("preferedImageTransferMethod");
		
		if(selectedImageTransferMethods!=null){
			for(String selectedImageTransferMethod : selectedImageTransferMethods){
				ImageTransferMapping imageTransferMapping = new ImageTransferMapping();
				// Each submitted value is a transfer-method name, resolved to its
				// ImageTransferMethod entity through the mapping service.
				ImageTransferMethod lImageTransferMethod = imageTransferMappingService.getAllTheImageTransferMethodByName(selectedImageTransferMethod);
				imageTransferMapping.setImgTansMethod(lImageTransferMethod);				
				// Only the value equal to "preferedImageTransferMethod" is marked preferred. With
				// A and B checked and B preferred, A gets false and B true. If the preferred value
				// is not among those checked, or is absent, none is preferred.
				if(preferredTransferCode!=null && preferredTransferCode.equals(selectedImageTransferMethod)){ 
					imageTransferMapping.setIsPreferred(true);
				}else{
					imageTransferMapping.setIsPreferred(false);
				}
				imageTransferMappingList.add(imageTransferMapping);
			}			
		}
		hospitalsDTO.setImageTransferMapping(imageTransferMappingList);
		
		
		
		//MeetingLocations Details
		String meetingLocationsList = request.getParameter("meetingLocations");
		String delimiter = ",";		
		String[] temp;		
		// given string will be split by the argument delimiter provided.
		temp = meetingLocationsList.split(delimiter);
		for(int i =0;i< temp.length;i++){
			String meetingLocation = temp[i];
			if(StringUtils.isNotEmpty(meetingLocation)){
				hospitalsDTO.getMeetingLocations().add(meetingLocation);				
			}			
		}
		
		log.debug("END::saveAllDetails() HospitalsController");
		return hospitalsDTO;
	}
	
	
	/**
	 * Loads the hospital named by "hospitalId" for the shared create/edit form and refreshes the
	 * transfer-method options in the session. A missing or non-numeric id makes parseInt throw out
	 * of this handler.
	 */
	private String showEditHospital(HttpServletRequest request,ModelMap modelMap) {
			
		log.debug("START::showEditHospital() HospitalsController");
		
		String hospitalId = request.getParameter("hospitalId");
		
		HospitalsDTO hospitalsDTO = hospitalsService.loadHospitalBasedOnId(Integer.parseInt(hospitalId));
		try {
			List<ImageTransferMethod> imageTranfserMethods = hospitalsService.getAllImageTransferMethods();
			request.getSession().setAttribute("imageTranfserMethods", imageTranfserMethods);
		} catch (Exception e) {
		}
		log.debug("END::showEditHospital() HospitalsController");
		modelMap.put("hospitalsDTO", hospitalsDTO);
		return "/admin/createNewHospital";
	}
	
	
	/**
	 * The hospital is fetched before deleting so its name and code are still at hand for the
	 * message and the audit entry. Three outcomes follow. Success gives a success message and an
	 * audit record. A false result for a loaded hospital gives a "not deleted" error. If the
	 * lookup itself threw, only the exception message is shown. The list view is returned in every
	 * case.
	 */
	private String deleteHospital(HttpServletRequest request,ModelMap modelMap) {
		
		log.debug("START::deleteHospital() HospitalsController");
		
		HttpSession session = request.getSession();
		EMDTApplication app = (EMDTApplication)session.getAttribute("emdt");
		
	   String hospitalId = request.getParameter("hospitalId");
	   Hospitals hospital = null;
	   Boolean deleteResult = false;
	   try{
		   hospital = hospitalsService.getHospitalById(Integer.parseInt(hospitalId));
		   deleteResult = hospitalsService.deleteHospitalBasedOnId(Integer.parseInt(hospitalId));
	   }catch(NumberFormatException e){
		   request.setAttribute("errorMsg",e.getMessage());
	   }catch(Exception e){
		   request.setAttribute("errorMsg",e.getMessage());
	   }
	   if (deleteResult){
		   String successMsg = ReferralsUtil.getMessage("success.hospital.deleted", hospital.getHospitalName());		
		   request.setAttribute("successMsg", successMsg);
		   
		   String action = "Hospital Deleted";
		   String message = "Hospital with hospital id "+hospital.getId()+" and code "+hospital.getHospitalCode()+" Deleted by user "+app.getCurrentUser().getUsername();
		   Auditor.logAuditRecords(app.getCurrentUser().getId(), null, action,message,"EMDT",null);
		   
	   }else if (hospital != null){
		   request.setAttribute("errorMsg","Hospital "+hospital.getHospitalName()+" not deleted.");
	   }
	   log.debug("END::deleteHospital() HospitalsController");
	   return showAllHospitals(modelMap);
	}
	
			
	/**
	 * Used both as the default view and as the final step of delete and save-edit. It always
	 * replaces "hospitalsDTOList" in the model with a fresh service read.
	 */
	private String showAllHospitals(ModelMap modelMap){
		
		log.debug("START::showAllHospitals() HospitalsController");
		
		List<HospitalsDTO> hospitalsDTOList = hospitalsService.getAllHospitalsDto();
		
		log.debug("END::showAllHospitals() HospitalsController");
		
		modelMap.put("hospitalsDTOList", hospitalsDTOList);
		return "/admin/viewHospitalsList";
	}
	
	

	
	/**
	 * Edit-save: loads the stored hospital first because saveAllDetails never reads the
	 * central-hub flag from the form, and that flag must carry over unchanged. Service errors
	 * become errorMsg, and the list view is returned.
	 */
	private String saveEditHospitalValues(HttpServletRequest request,ModelMap modelMap){
		log.debug("START::saveEditHospitalValues() HospitalsController");
		String hospitalId = request.getParameter("hospitalId");
		Hospitals lHospitalObject = null;
		try {
			lHospitalObject = hospitalsService.getHospitalById(Integer.valueOf(hospitalId));
		}
		catch (NumberFormatException e1) {
			e1.printStackTrace();
			request.setAttribute("errorMsg",e1.getMessage());
			return showAllHospitals(modelMap);
		}
		catch (HospitalException e1) {
			e1.printStackTrace();
			request.setAttribute("errorMsg",e1.getMessage());
			return showAllHospitals(modelMap);
		}
		HospitalsDTO hospitalsDTO = saveHospitalDetails(request,lHospitalObject);
		// saveAllDetails never sets an id, so the request's id is what tells the service which row
		// to update.
		hospitalsDTO.setHospitalId(Integer.parseInt(hospitalId));
		
		try{
			hospitalsService.editHospitalBasedOnId(hospitalsDTO);
		}catch(NumberFormatException e){
			request.setAttribute("errorMsg",e.getMessage());
			return showAllHospitals(modelMap);
		}catch(Exception e){
			request.setAttribute("errorMsg",e.getMessage());
			return showAllHospitals(modelMap);
		}
		
		String successMsg = ReferralsUtil.getMessage("success.hospital.edited", hospitalsDTO.getHospitalName());
		
		request.setAttribute("successMsg", successMsg);
		log.debug("END::saveEditHospitalValues() HospitalsController");
		return showAllHospitals(modelMap);
		
	}
	
	
	
	/**
	 * Wraps saveAllDetails and copies isCentralHub from the stored entity onto the new DTO. A null
	 * entity makes that call throw.
	 */
	private HospitalsDTO saveHospitalDetails(HttpServletRequest request, Hospitals lHospitalObject) {
		
		log.debug("START::saveHospitalDetails() HospitalsController");
		
		HospitalsDTO hospitalsDTO = saveAllDetails(request);
		hospitalsDTO.setCentralHub(lHospitalObject.isCentralHub());
		
		log.debug("END::saveAllDetails() HospitalsController");
		return hospitalsDTO;
	}
	
	
	/**
	 * Converts each DTO back into a plain Hospitals object. Only id, name, code, the hub and
	 * virtual flags, both dates and the meeting locations are copied. The result is stored in the
	 * ServletContext, so every session sees the same list until the next form request replaces it.
	 */
	protected void updateServletContextHospitalsListFromCurrent(HttpServletRequest request) {
		List<HospitalsDTO> hospitalsDTOList = hospitalsService.getAllHospitalsDto();
		List<Hospitals> hospitalsList = new ArrayList<Hospitals>();
		for (HospitalsDTO dto : hospitalsDTOList) {
			Hospitals h = new Hospitals();
			h.setId(dto.getHospitalId());
			h.setHospitalName(dto.getHospitalName());
			h.setHospitalCode(dto.getHospitalCode());
			h.setCentralHub(dto.isCentralHub());
			h.setVirtualHospital(dto.isVirtualhospital());
			h.setModifiedDate(dto.getModifiedDate());
			h.setCreationDate(dto.getCreationDate());
			h.setMeetingLocations(dto.getMeetingLocations());
			hospitalsList.add(h);
		}
		request.getSession().getServletContext().setAttribute("hospitalsList", hospitalsList);
	}
	
	
	/**
	 * For a new hospital the id parameter is absent or non-numeric, the parse fails, and null is
	 * passed on to the service. An empty or missing code answers false without calling the
	 * service. A service failure also answers false and sets errorMsg on the request.
	 */
	private boolean validateHospitalCode(HttpServletRequest request) {
		
		String enteredHospitalCode = request.getParameter("hospitalCode");
		String strHospitalId = request.getParameter("hospitalId");
		Integer hospitalId = null;
		try{
			hospitalId = Integer.parseInt(strHospitalId);
		}
		catch(NumberFormatException nfe) {
			log.debug(nfe.getMessage());
		}
		
	    boolean isHospitalCodeExists = false;
	  
	   if(enteredHospitalCode == null || enteredHospitalCode.length() == 0){
		   return isHospitalCodeExists;
	   }
	   try{
		   isHospitalCodeExists = hospitalsService.isHospitalCodeExists(enteredHospitalCode,hospitalId);
	   }catch(Exception e){
		   log.debug("Error while checking for duplicate hospitalCode.");
		   request.setAttribute("errorMsg",e.getMessage());
	   }
	   return isHospitalCodeExists;
	}
	
}
