/*
 * JPA entity for the TemplateDetails table that pairs a template name with a query name under an
 * integer id. Mapping annotations sit on the getters, so the persistence provider reads and writes
 * state through these accessors rather than the fields. The id has no generator, so callers must
 * assign it before persisting. The self-typed templateDetails list has no mapping annotation and
 * is just an in-memory holder.
 */
package com.ralvovio.entities;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.ArrayList;

@Entity
@Table(name = "TemplateDetails")
public class TemplateDetails implements Serializable {
    private static final long serialVersionUID = 2500006946457418711L;
    private Integer id;
    private String templateName;
    private String queryName;
    /**
     * Starts as an empty list, so getTemplateDetails returns null only after
     * setTemplateDetails(null).
     */
    private ArrayList<TemplateDetails> templateDetails = new ArrayList<>();
    public TemplateDetails() {

    }
    /**
     * Copies id, templateName and queryName only; the copy keeps its own new empty list, so nested
     * entries of td are not carried over.
     */
    public TemplateDetails(TemplateDetails td){
        this.templateName = td.getTemplateName();
        this.queryName = td.getQueryName();
        this.id = td.id;
    }
    public TemplateDetails(Integer id, String templateName, String queryName) {
        super();
        this.id = id;
        this.templateName = templateName;
        this.queryName = queryName;
    }

 

    /**
     * query_id is not updatable, so changing id on a loaded entity is not written back.
     */
    @Id
    @Column(name = "query_id", nullable = false, updatable = false)
    public Integer getId() {
        return id;
    }

 

    public void setId(Integer id) {
        this.id = id;
    }

 

    @Column(name = "templateName", nullable = false)
    public String getTemplateName() {
        return templateName;
    }

 

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

 

    @Column(name = "queryName", nullable = false)
    public String getQueryName() {
        return queryName;
    }

 

    public void setQueryName(String queryName) {
        this.queryName = queryName;
    }

 

    public ArrayList<TemplateDetails> getTemplateDetails() {
        return templateDetails;
    }

 

    /**
     * Stores the caller's list reference directly, so later changes to that list show through this
     * entity.
     */
    public void setTemplateDetails(ArrayList<TemplateDetails> templateDetails) {
        this.templateDetails = templateDetails;
    }

}
