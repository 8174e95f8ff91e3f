/*
 * Form bean that maps module names to role names for the module access page. reset must run first:
 * it takes the WebApp from the session attribute "webapp" and starts an empty map, which
 * setModuleRoles then fills. getModuleRoles never reads that map; it finds the module among the
 * WebApp's modules and returns the role names of the ACL named "module:" plus the module name.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.security.Acl;
import com.ralvovio.entities.security.AclRole;
import com.ralvovio.webapp.AclManager;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ModuleAccessForm implements Serializable
{
	private static final long serialVersionUID = -1668517790430209327L;
	private WebApp webapp;
    public Map<String, String[]> moduleRolesMap;
    private boolean prgRedirect = false;
    

    public void reset(HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        this.webapp = (WebApp) session.getAttribute("webapp");
        this.moduleRolesMap = new HashMap<String, String[]>();
    }
    
    /**
     * Throws NullPointerException if reset has not yet created the map; a repeated module name
     * replaces the earlier roles.
     */
    public void setModuleRoles(String module, String[] roles)
    {
        this.moduleRolesMap.put(module, roles);
    }

    public Map<String, String[]> getModuleRolesMap()
    {
        return this.moduleRolesMap;
    }

    // returns the names of the roles in the module's acl, or null if there are none
    public String[] getModuleRoles(String module)
    {
        Iterator<com.ralvovio.webapp.Module> i = this.webapp.getModules();
        while (i.hasNext())
        {
            com.ralvovio.webapp.Module m = i.next();
            if (module.equals(m.getModuleInfo().getName()))
            {
                AclManager aclm = new AclManager();
                // A new AclManager is created on every lookup.
                Acl acl = aclm.findAcl("module:"+ m.getModuleInfo().getName());
                if (acl != null)
                {
                    List<AclRole> roles = acl.getRoles();
                    if (roles.size() > 0)
                    {
                        String[] retVal = new String[roles.size()];
                        for (int x=0;x<roles.size();x++)
                        {
                            retVal[x] = roles.get(x).getName();
                        }
                        return retVal;
                    }
                }
            }
        }
        // Null is returned when no module has that name, when its ACL is missing, and when the ACL
        // has no roles.
        return null;
    }

	public boolean isPrgRedirect() {
		return prgRedirect;
	}

	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
    
}//end-class
