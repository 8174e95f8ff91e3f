/*
 * Form bean for choosing a user's supporting staff, holding the user, a name, the ids of the
 * chosen staff and of all users, and the prgRedirect flag. reset loads the user from the session
 * attribute keyed by CURRENT_USER, replacing any user set earlier. The other constants are string
 * keys kept alongside it for use outside this class.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.User;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;

public class SupportingStaffForm implements Serializable
{
	private static final long serialVersionUID = 8747622072460579495L;
	//constants
	

	public static final String SUPPORTING_STAFFS  = "supportingStaffs";
	public static final String CURRENT_USER       = "currentUser";
	public static final String IS_CURRENT_USER    = "isCurrentUser";
	public static final String ALL_USERS          = "allUsers";
	public static final String STAFF_INFO_SAVED   = "staffInfoSaved";
	public static final String SUPERVISOR_USERS   = "supervisorUsers";
	public static final String PATIENT_ID         = "patientId";
	public static final String SS_PATIENT_NAME    = "ssPatientName";
	
	//attributes
	private User user;
    private String name;
    /**
     * Boxed Integer arrays, so individual entries may be null.
     */
    private Integer[] supportingStaffIds;
    private Integer[] allUserIds;

    private boolean prgRedirect = false;   

    public void reset(HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        // If the session has no such attribute, user becomes null.
        this.user = (User) session.getAttribute(SupportingStaffForm.CURRENT_USER);
    }
    
    //getters and setters
    public User getUser() { return user; }
    public void setUser(User u) { this.user = u; }

    public Integer[] getSupportingStaffIds() { return supportingStaffIds; }
    public void setSupportingStaffIds(Integer[] args) { this.supportingStaffIds = args; }

    public String getName() { return name; }
    public void setName(String str) { this.name = str; }

    public Integer[] getAllUserIds() { return allUserIds; }
    public void setAllUserIds(Integer[] args) { this.allUserIds = args; }

	public boolean isPrgRedirect() {return prgRedirect;}
	public void setPrgRedirect(boolean prgRedirect) { this.prgRedirect = prgRedirect;}
}
