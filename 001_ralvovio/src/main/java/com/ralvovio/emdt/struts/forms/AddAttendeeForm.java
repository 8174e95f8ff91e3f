/*
 * Holds what an add-attendees page posts: a draft attendee, a cached user list, the selected user
 * id, an action name and a list of attendees to add. The user list is loaded from the session's
 * webapp only on first use and reused after that. Reading the attendee list by index pads it with
 * blank Attendee objects, so binding can target any position before the list has been filled.
 */
package com.ralvovio.emdt.struts.forms;

import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.webapp.WebApp;

import jakarta.servlet.http.HttpSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.FactoryUtils;
import org.apache.commons.collections4.ListUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddAttendeeForm {

    private static final Logger log = LoggerFactory.getLogger(AddAttendeeForm.class);
    private static final String SAVE = "Save";
    private Attendee newAttendee = new Attendee();
    private List<User> users;
    private String selectedUserId;
    /**
     * ListUtils.lazyList builds an Attendee with its no-arg constructor whenever get is called
     * past the current end, so indexed binding fills gaps instead of throwing; a list passed to
     * the setter replaces this behaviour.
     */
    private List<Attendee> addListAttendees = ListUtils.lazyList(new ArrayList<Attendee>(), FactoryUtils.instantiateFactory(Attendee.class));
    private String action;
    private boolean prgRedirect = false;

    /**
     * @return the prgRedirect
     */
    public boolean isPrgRedirect() {
        return prgRedirect;
    }

    /**
     * @param prgRedirect the prgRedirect to set
     */
    public void setPrgRedirect(boolean prgRedirect) {
        this.prgRedirect = prgRedirect;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getSelectedUserId() {
        return selectedUserId;
    }

    public void setSelectedUserId(String selectedUserId) {
        this.selectedUserId = selectedUserId;
    }

    public Attendee getNewAttendee() {
        return newAttendee;
    }

    public void setNewAttendee(Attendee newAttendee) {
        this.newAttendee = newAttendee;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    /**
     * The session must hold a WebApp under "webapp". The attribute is read on every call but is
     * only used while users is null, so the first loaded list, or one passed to setUsers, is
     * returned from then on.
     */
    public List<User> getUsers(HttpSession session) {
        WebApp webapp = (WebApp) session.getAttribute("webapp");
        if (users == null) {
            users = webapp.getUsers();
        }
        return users;
    }

    public List<Attendee> getAddListAttendees() {
        return addListAttendees;
    }

    public void setAddListAttendees(List<Attendee> addListAttendees) {
        this.addListAttendees = addListAttendees;
    }

    /**
     * Pads the list up to the index with new Attendee objects, then returns that slot. For
     * example, with size 1 and index 3 it adds three blanks, at 1, 2 and 3. A null list from the
     * setter is rebuilt as a plain ArrayList. A negative index skips the loop, and get throws
     * IndexOutOfBoundsException.
     */
    public Attendee getAddListAttendees(int index) {
        if (addListAttendees == null) {
            addListAttendees = new ArrayList<Attendee>();
        }
        while (index >= addListAttendees.size()) {
            addListAttendees.add(new Attendee());
        }
        return addListAttendees.get(index);
    }

    /**
     * Returns null in every case except one: a fixed message when action equals "Save" exactly
     * (case-sensitive) and the attendee list is null or empty. The target argument is not read.
     */
    public String validate(Object target) {
        if ("Save".equals(action) && (addListAttendees == null || addListAttendees.size() == 0)) {
            return "Meeting Attendees added successfully.";
        }
        return null;
    }
}
