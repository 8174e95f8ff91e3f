/*
 * Holds a flat, XML-bindable copy of one comment, filled from a Comments entity by setValues. The
 * patient guid is passed in by the caller, and the consultation-note guid is looked up in a
 * caller-supplied map keyed by the entity's note id. Field access means JAXB reads and writes the
 * fields directly and writes guid as an attribute; every other field becomes a child element of
 * the comments root.
 */
package com.ralvovio.emdt.spring;

import com.ralvovio.entities.Comments;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.io.Serializable;
import java.util.Date;
import java.util.Map;

/**
 * With FIELD access JAXB reads and writes the private fields directly, so the getters and setters
 * below play no part in the XML form.
 */
@XmlRootElement(name = "comments")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommentsWrapper implements Serializable {

	private static final long serialVersionUID = 5120397059501479821L;

	private String comment;

    private Date dateOfComment;

    private String pageName;

    private String userName;

    private String hospitalCode;
    
    private String patientGuid;

    private String consultationNoteGuid;
    
    /**
     * The only field written as an attribute of the comments element; all other fields become
     * child elements.
     */
    @XmlAttribute
    private String guid;
    
    private String attachedNotes;
    
    private Integer formPageIndex;
        
    private String notifyingUsers;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getDateOfComment() {
        return dateOfComment;
    }

    public void setDateOfComment(Date dateOfComment) {
        this.dateOfComment = dateOfComment;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getPatientGuid() {
        return patientGuid;
    }

    public void setPatientGuid(String patientGuid) {
        this.patientGuid = patientGuid;
    }

    public String getConsultationNoteGuid() {
        return consultationNoteGuid;
    }

    public void setConsultationNoteGuid(String consultationNoteGuid) {
        this.consultationNoteGuid = consultationNoteGuid;
    }
    
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAttachedNotes() {
        return attachedNotes;
    }

    public void setAttachedNotes(String attachedNotes) {
        this.attachedNotes = attachedNotes;
    }
    
    public Integer getFormPageIndex() {
		return formPageIndex;
	}

	public void setFormPageIndex(Integer formPageIndex) {
		this.formPageIndex = formPageIndex;
	}

	public String getNotifyingUsers() {
		return notifyingUsers;
	}

	public void setNotifyingUsers(String notifyingUsers) {
		this.notifyingUsers = notifyingUsers;
	}

	/**
	 * The comments argument must be non-null. The map only needs to be non-null when the entity
	 * has a consultation note id, because the lookup happens only then.
	 */
	public void setValues(Comments comments,String patientGuid,Map<Integer, String> consultationNoteGuidMap){
        this.comment = comments.getComment();
        this.dateOfComment = comments.getDateOfComment();
        this.pageName = comments.getPageName();
        this.userName = comments.getUserName();
        this.hospitalCode = comments.getHospitalCode();
        this.patientGuid=patientGuid;
        this.guid = comments.getGuid();
        // A null note id leaves consultationNoteGuid as it was, which is null on a fresh wrapper.
        // If the id is missing from the map, the field becomes null. For example, note id 7 with a
        // map {7 → "g7"} gives "g7".
        if(comments.getConsultationNoteId() != null)
        this.consultationNoteGuid= consultationNoteGuidMap.get(comments.getConsultationNoteId());
        this.attachedNotes=comments.getAttachedNotes();
        this.formPageIndex=comments.getFormPageIndex();
        this.notifyingUsers=comments.getNotifyingUsers();

    }

}
