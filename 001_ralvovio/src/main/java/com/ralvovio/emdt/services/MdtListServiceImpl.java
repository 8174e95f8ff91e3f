/*
 * Keeps reusable attendee lists and moves people between them and meetings. Each list holds
 * MdtListAttendeeDetails entries that point at a User and carry contact fields and an invite
 * method. setMDTListAttendeeDetails turns a meeting Attendee into such an entry, and setAttendee
 * turns an entry back into an Attendee after reloading its User by username. Lists and meetings
 * are persisted through their DAOs with save or merge, and single entries are removed only through
 * the attendee DAO by id.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.MdtListAttendeDAO;
import com.ralvovio.emdt.dao.MdtListDAO;
import com.ralvovio.emdt.dao.MeetingDAO;
import com.ralvovio.entities.Meeting;
import com.ralvovio.entities.User;
import com.ralvovio.entities.event.Attendee;
import com.ralvovio.entities.event.MdtList;
import com.ralvovio.entities.event.MdtListAttendeeDetails;
import com.ralvovio.webapp.dao.UserDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("mdtListService")
public class MdtListServiceImpl implements MdtListService {

	private static final Logger log = LoggerFactory.getLogger(MdtListServiceImpl.class);

	@Autowired
	private MdtListDAO mdtListDao;

	@Autowired
	private MdtListAttendeDAO mdtListAttendeDao;

	/**
	 * Used to reload each entry's User by username whenever entries are turned into attendees.
	 */
	@Autowired
	private UserDAO userDao;

	@Autowired
	private MeetingDAO meetingDao;

	@Override
	public List<MdtList> loadMdtList(String tumourGroup) {
		return mdtListDao.loadMdtList(tumourGroup);
	}

	@Override
	public MdtList load(Integer id) {
		return mdtListDao.loadMdt(id);
	}

	@Override
	public void deleteMdtListAttendebyId(Integer id) {
		mdtListAttendeDao.deletebyId(id);
	}

	@Override
	public boolean addNewAttendee(MdtList mdtList, List<User> userList, int attendeeId) {
		// Rebuilds the list's current members, with one user lookup per entry, only to test
		// whether attendeeId is already among them.
		List<Attendee> attendeesList = getAttendeesListForMDT(mdtList);
		Set<MdtListAttendeeDetails> meetingAttendeeDetailSet = new LinkedHashSet<MdtListAttendeeDetails>(
				mdtList.getMdtListAttendeeDetails());
		boolean duplicate = false;

		for (Attendee attendee : attendeesList) {
			if (attendee.getUser().getId().equals(attendeeId)) {
				duplicate = true;
				break;
			}
		}

		// When attendeeId is already listed, or no user in userList has that id, nothing is saved;
		// the return value is true only in the first case.
		if (!duplicate) {
			for (User user: userList) {
				if (user.getId().equals(attendeeId)) {
					Attendee attendee = new Attendee();
					attendee.setUser(user);
					attendee.setInviteMethod("email");
					setMDTListAttendeeDetails(attendee, meetingAttendeeDetailSet, mdtList);
					mdtList.setMdtListAttendeeDetails(meetingAttendeeDetailSet);

					// A list with a positive id is merged, otherwise saved; getId() is unboxed
					// here, so the list must already carry a non-null id.
					if (mdtList.getId() > 0) {
						mdtListDao.merge(mdtList);
					} else {
						mdtListDao.save(mdtList);
					}
					break;
				}
			}
		}

		return duplicate;
	}

	@Override
	public void removeAttendee(MdtList mdtList, String attendeeToDeleteUsername) {
		// Entries are copied into a TreeSet, so MdtListAttendeeDetails must be comparable; when
		// several entries share the username, only the first in sorted order is deleted.
		Set<MdtListAttendeeDetails> mdtListAttendeeSet = new TreeSet<MdtListAttendeeDetails>(
				mdtList.getMdtListAttendeeDetails());
		Iterator mdtListAttendeeIterator = mdtListAttendeeSet.iterator();
		while (mdtListAttendeeIterator.hasNext()) {
			MdtListAttendeeDetails mdtListAttendeeDetails = (MdtListAttendeeDetails) mdtListAttendeeIterator
					.next();
			if (mdtListAttendeeDetails.getAttendee().getUsername()
					.equals(attendeeToDeleteUsername)) {
				// Deletes through the attendee DAO by id; the in-memory mdtList still holds the
				// entry afterwards.
				deleteMdtListAttendebyId(mdtListAttendeeDetails.getId());
				break;
			}
		}
	}

	@Override
	public void saveMDTList(String mdtlistname, boolean isInsert,
			MdtList mdtListDetails, Meeting meeting) {
		MdtList mdtList = null;
		// Insert builds a fresh MdtList; otherwise the passed list is renamed and takes its tumour
		// group from the meeting.
		if (isInsert) {
			mdtList = new MdtList();
		} else {
			mdtList = mdtListDetails;
		}
		mdtList.setMdtListName(mdtlistname);
		mdtList.setMdtTumourGroup(meeting.getTumourGroup());
		Set<MdtListAttendeeDetails> meetingAttendeeDetailSet = new LinkedHashSet<MdtListAttendeeDetails>();
		List<Attendee> attendees = new ArrayList<Attendee>(
				meeting.getAttendees());
		// Only on insert are the meeting's attendees converted into entries; each keeps its
		// telephone, fax and letter, and a missing invite method becomes email.
		if (isInsert) {
			for (Attendee attendee : attendees) {
				setMDTListAttendeeDetails(attendee, meetingAttendeeDetailSet,
						mdtList);
			}
			mdtList.setMdtListAttendeeDetails(meetingAttendeeDetailSet);
		}
		if (mdtList.getId() > 0) {
			mdtListDao.merge(mdtList);
		} else {
			mdtListDao.save(mdtList);
		}
	}

	@Override
	public void addMdtListToMeetingAttendees(MdtList mdtList,
			Meeting meeting) {
		List<User> attendeeUsers = new ArrayList<User>();

		// Users already at the meeting; contains compares with User.equals, so a list member who
		// is already there is not added again.
		for (Attendee attendee : meeting.getAttendees()) {
			attendeeUsers.add(attendee.getUser());
		}

		for (MdtListAttendeeDetails mdtListAttendeeDetails : mdtList.getMdtListAttendeeDetails()) {
			User mdtListUser = mdtListAttendeeDetails.getAttendee();
			if (!attendeeUsers.contains(mdtListUser)) {
				// New attendees take the entry's invite method and start as not having attended;
				// they go straight into the meeting's own attendee collection before the meeting
				// is merged.
				Attendee newAttendee = new Attendee();
				newAttendee.setUser(mdtListUser);
				newAttendee.setInviteMethod(mdtListAttendeeDetails
						.getMdtListAttendeeUse());
				newAttendee.setAttendedMeeting(false);
				meeting.getAttendees().add(newAttendee);
			}
		}
		meetingDao.merge(meeting);

	}

	@Override
	public void prepareMeeting(
			MdtList mdtList, Meeting meeting) {
		log.debug("prepareMeeting Enter ");
		// List members come first, in the TreeSet's sorted order; meeting attendees are then
		// appended unless they match one of them.
		List<Attendee> attendeesList = new ArrayList<Attendee>();
		Set<MdtListAttendeeDetails> mdtListAttendeeSet = new TreeSet<MdtListAttendeeDetails>(
				mdtList.getMdtListAttendeeDetails());
		log.debug("preparing the attendees to load ");
		for (MdtListAttendeeDetails mdtListAttendeeDetails : mdtListAttendeeSet) {
			Attendee attendee = new Attendee();
			setAttendee(mdtListAttendeeDetails, attendee);
			log.debug("Name >> " + attendee.getUser().getUsername());
			attendeesList.add(attendee);
		}

		log.debug("Size of attendees after mdtlist " + attendeesList.size());

		for (Attendee attendee : meeting.getAttendees()) {
			log.debug("Name>> " + attendee.getUser().getUsername());
			boolean duplicateFound = checkForDuplicateAttendee(attendeesList,
					attendee);
			log.debug("dupli >? " + duplicateFound + " attendee "
					+ attendee.getUser().getUsername());
			if (!duplicateFound) {
				attendeesList.add(attendee);
			}

		}

		// The combined list goes into a HashSet, so the order built above is not kept and
		// Attendee.equals decides any further merging of entries.
		meeting.setAttendees(new HashSet<Attendee>(attendeesList));
		meetingDao.merge(meeting);
	}

	@Override
	public void delete(MdtList mdtList) {
		mdtListDao.delete(mdtList);
	}

	private boolean checkForDuplicateAttendee(List<Attendee> attendeesList,
			Attendee meetingAttendee) {
		boolean hasDuplicate = false;
		Iterator<Attendee> attendeeIter = null;
		// A null list or null attendee means no duplicate. Example: the list holds username userA
		// and the meeting attendee is USERA with attendedMeeting true, so the username check
		// matches, the list's copy is marked attended and true is returned.
		if (attendeesList != null && meetingAttendee != null) {
			attendeeIter = attendeesList.iterator();
			// The loop does not stop at a match, so every list entry that matches by email or by
			// username (ignoring case) gets the attended flag.
			while (attendeeIter.hasNext()) {
				Attendee mdtListAttendee = attendeeIter.next();
				if (mdtListAttendee != null && mdtListAttendee.getUser().getEmail() != null
						&& (mdtListAttendee.getUser().getEmail()).equalsIgnoreCase(meetingAttendee.getUser().getEmail())) {
					hasDuplicate = true;
					if (meetingAttendee.getAttendedMeeting()) {
						mdtListAttendee.setAttendedMeeting(true);
					}
				}
				if (mdtListAttendee != null && mdtListAttendee.getUser().getUsername() != null
						&& (mdtListAttendee.getUser().getUsername()).equalsIgnoreCase(meetingAttendee.getUser().getUsername())) {
					hasDuplicate = true;
					if (meetingAttendee.getAttendedMeeting()) {
						mdtListAttendee.setAttendedMeeting(true);
					}
				}
			}

		}
		return hasDuplicate;
	}

	@Override
	public List<Attendee> getAttendeesListForMDT(MdtList mdtList) {
		// Produces the attendees in the entries' sorted order, each rebuilt by setAttendee with
		// one user lookup.
		List<Attendee> attendeesList = new ArrayList<Attendee>();
		Set<MdtListAttendeeDetails> mdtListAttendeeSet = new TreeSet<MdtListAttendeeDetails>(
				mdtList.getMdtListAttendeeDetails());
		Iterator mdtListAttendeeIterator = mdtListAttendeeSet.iterator();
		log.debug("preparing the attendees to load ");
		while (mdtListAttendeeIterator.hasNext()) {
			MdtListAttendeeDetails mdtListAttendeeDetails = (MdtListAttendeeDetails) mdtListAttendeeIterator
					.next();
			Attendee attendee = new Attendee();
			setAttendee(mdtListAttendeeDetails, attendee);
			log.debug("Name >> " + attendee.getUser().getUsername());
			attendeesList.add(attendee);
		}
		return attendeesList;
	}

	private void setAttendee( MdtListAttendeeDetails mdtListAttendeeDetails,
			Attendee attendee) {
		log.debug("setAttendee Enter ");

		log.debug("setting attendee details start ");
		// Takes the first user found for the entry's username; an empty result makes get(0) throw
		// IndexOutOfBoundsException.
		List<User> userList = userDao.findByUsernames(mdtListAttendeeDetails
				.getAttendee().getUsername());
		attendee.setUser(userList.get(0));
		attendee.setFax(mdtListAttendeeDetails.getMdtListAttendeeFax());
		attendee.setInviteMethod(mdtListAttendeeDetails
				.getMdtListAttendeeUse());
		attendee.setLetter(mdtListAttendeeDetails.getMdtListAttendeeLetter());
		attendee.setTelephone(mdtListAttendeeDetails
				.getMdtListAttendeeTelephone());
		log.debug("setting attendee details end ");
		log.debug("setAttendee Exit ");
	}

	private void setMDTListAttendeeDetails(Attendee attendee,
			Set<MdtListAttendeeDetails> meetingAttendeeDetailSet, MdtList mdtList) {

		MdtListAttendeeDetails mdtListAttendeeDetails = new MdtListAttendeeDetails();
		mdtListAttendeeDetails.setAttendee(attendee.getUser());
		mdtListAttendeeDetails.setMdtListAttendeeTelephone(attendee.getTelephone());
		mdtListAttendeeDetails.setMdtListAttendeeFax(attendee.getFax());
		mdtListAttendeeDetails.setMdtListAttendeeLetter(attendee.getLetter());
		// A null invite method is stored as email, the same default that addNewAttendee sets.
		mdtListAttendeeDetails.setMdtListAttendeeUse(attendee.getInviteMethod() == null ? "email" : attendee.getInviteMethod());
		meetingAttendeeDetailSet.add(mdtListAttendeeDetails);
		mdtListAttendeeDetails.setMdtList(mdtList);
	}

}
