/*
 * JPA entity for the "attendee" table that holds one person's contact details, the invite method,
 * a letter and whether they attended, plus a many-to-one link to a User through the
 * attendee_user_id column. The mapping annotations sit on the getters, so the provider reads and
 * writes state through these accessors rather than through the fields. The attended flag is never
 * handed out as null: both its getter and its setter turn null into false.
 */
package com.ralvovio.entities.event;

import com.ralvovio.entities.User;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

import java.io.Serializable;

@Entity
@Table(name = "attendee") 
public class Attendee implements Serializable {

	private static final long serialVersionUID = 7749944519075887029L;
	
	protected Integer id; 
	protected String address; 
	protected String fax;
	protected String telephone;
	protected String letter;
	protected String inviteMethod;
	protected Boolean attendedMeeting;
	
	/**
	 * Starts as a fresh User, so an Attendee from the no-argument constructor has a non-null user
	 * until setUser(null) is called.
	 */
	protected User user =  new User();
	
	public Attendee() {
		
	}
	
	/**
	 * Copies the user reference itself, so both Attendee objects point at the same User. The id
	 * and attendedMeeting are not copied: the copy has a null id, and its attended flag reads as
	 * false through the getter.
	 */
	public Attendee(Attendee aa) {
		this.user = aa.user;
		this.address = aa.address;
		this.fax = aa.fax;
		this.telephone = aa.telephone;
		this.letter = aa.letter;
		this.inviteMethod = aa.inviteMethod;
	}

	
	/**
	 * Full constructor.
	 *
	 * @param address
	 * @param fax
	 * @param telephone
	 * @param inviteMethod
	 * @param letter
	 * @param attendedMeeting
	 * @param user
	 */
	public Attendee(String address, String fax, String telephone, String inviteMethod, String letter, boolean attendedMeeting, User user) {
		this.address = address;
		this.fax = fax;
		this.telephone = telephone;
		this.inviteMethod = inviteMethod;
		this.letter = letter;
		this.attendedMeeting = attendedMeeting;
		this.user = user;
	}

	/**
	 * The identifier that uniquely identifies this Attendee.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "attendee_id", nullable = false, updatable = false)
	public Integer getId() {
		return id;
	}

	/**
	 * The id is produced by the database on insert (IDENTITY) and its column is not updatable, so
	 * a value set here does not change an existing row's key.
	 */
	public void setId(Integer id) {
		this.id = id;
	}	

	@Column(name = "attendee_address")
	public String getAddress() {	
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	@Column(name = "attendee_fax")
	public String getFax() {		
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	
	@Column(name = "attendee_telephone")
	public String getTelephone() {		
		return telephone;
	}
	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	@Column(name = "attendee_method")
	public String getInviteMethod() {
		return inviteMethod;
	}
	public void setInviteMethod(String inviteMethod) {
		this.inviteMethod = inviteMethod;
	}
	
	@Column(name = "attendee_letter")
	public String getLetter() {
		return letter;
	}
	public void setLetter(String letter) {
		this.letter = letter;
	}
	
	@Column(name = "attended_meeting")
	public Boolean getAttendedMeeting() {
		// Reading also writes: a null loaded from the column, or one left by a constructor, is
		// replaced in the field by false before it is returned.
		if (attendedMeeting == null) {
			attendedMeeting = false;
		}
		return attendedMeeting;
	}

	public void setAttendedMeeting(Boolean attendedMeeting) {
		// Null is stored as false, so after any call to this setter the field is never null.
		if ( attendedMeeting != null ) {
			this.attendedMeeting = attendedMeeting;
		} else {
			this.attendedMeeting = false;
		}
	}

	/**
	 * LAZY means the User may be a provider proxy that is only loaded when it is first touched.
	 */
	@ManyToOne( fetch = FetchType.LAZY )
	@JoinColumn( name = "attendee_user_id" )
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}

}
