/*
 * Form bean for editing one AclGroup, holding the group, the users offered for selection, the
 * submitted selection and the prgRedirect flag. Reading the selection returns the group's current
 * member ids, not what setSelected stored.
 */
package com.ralvovio.webapp.admin.struts.forms;

import com.ralvovio.entities.User;
import com.ralvovio.entities.security.AclGroup;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GroupForm implements Serializable
{
	private static final long serialVersionUID = -8863999489512296997L;

	public String[] selected;  
    public List<User> users;
    private AclGroup group;
    private boolean prgRedirect = false;

    public AclGroup getGroup() { return group; }
    public void setGroup(AclGroup _g) { group = _g; }    

    public void setSelected(String[] _selected)
    {
        this.selected = _selected;
    }
    // returns the ids of the group's members
    public String[] getSelected()
    {
        // Requires group to be set; each member is cast to String, so a set holding any other
        // element type throws ClassCastException.
        Set m = this.group.getMembers();
        String[] ids = new String[m.size()];
        Iterator iter = m.iterator();
        int i=0;
        while (iter.hasNext())
        {
            ids[i] = (String) iter.next();
            i++;
        }
        return ids;
    }

    public List<User> getUsers()              { return users; }
    public void setUsers(List<User> users)    { this.users = users; }

	public boolean isPrgRedirect() {
		return prgRedirect;
	}
	public void setPrgRedirect(boolean prgRedirect) {
		this.prgRedirect = prgRedirect;
	}
   
}//end-class
