/*
 * Mutable holder that groups a template's id, description and name with its query builders,
 * template details, associations and nested TemplateQueryList children. It does no work of its
 * own; callers fill it through the setters or the full constructor and read it back through the
 * getters. Setters store the given list itself, and getters return that same live list, so changes
 * made through a getter alter this object.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.QueryAssociation;
import com.ralvovio.entities.QueryBuilder;
import com.ralvovio.entities.TemplateDetails;

import java.util.ArrayList;

public class TemplateQueryList{
    
    private Integer id;
    private String description;
    private String templateName;
    /**
     * A raw list that starts as null, unlike the typed lists below, which start empty.
     */
    private ArrayList templatesName;
    /**
     * Starts as an empty list, so getQueryBuilder returns a non-null value until a setter or the
     * constructor stores null.
     */
    private  ArrayList<QueryBuilder> queryBuilder = new ArrayList<QueryBuilder>();
    private ArrayList<TemplateDetails> templateDetails = new ArrayList<TemplateDetails>();
    /**
     * Holds child entries of this same type, so instances can form a tree.
     */
    private ArrayList<TemplateQueryList> templateQueryList = new ArrayList<TemplateQueryList>();
    private ArrayList<QueryAssociation> queryAssociationList = new ArrayList<QueryAssociation>();
    

    public String getDescription() {
    return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

     public ArrayList<TemplateDetails> getTemplateDetails() {
        return templateDetails;
    }

    public void setTemplateDetails(ArrayList<TemplateDetails> templateDetails) {
        this.templateDetails = templateDetails;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public ArrayList<QueryBuilder> getQueryBuilder() {
        return queryBuilder;
    }

    public void setQueryBuilder(ArrayList<QueryBuilder> queryBuilder) {
        this.queryBuilder = queryBuilder;
    }
    
    public TemplateQueryList(){
    
    }

    /**
     * Stores the given lists without copying and leaves queryAssociationList empty and
     * templatesName null. Passing null here replaces the empty defaults with null.
     */
    public TemplateQueryList(Integer id, String description, String templateName, ArrayList<QueryBuilder> queryBuilder, ArrayList<TemplateDetails> templateDetails, ArrayList<TemplateQueryList> templateQueryList ) {
        this.id = id;
        this.description = description;
        this.templateName = templateName;
        this.queryBuilder = queryBuilder;
        this.templateDetails = templateDetails;
        this.templateQueryList = templateQueryList;
    }

    public ArrayList<TemplateQueryList> getTemplateQueryList() {
        return templateQueryList;
    }

    public void setTemplateQueryList(ArrayList<TemplateQueryList> templateQueryList) {
        this.templateQueryList = templateQueryList;
    }

    public ArrayList getTemplatesName() {
        return templatesName;
    }

    public void setTemplatesName(ArrayList templatesName) {
        this.templatesName = templatesName;
    }

    public ArrayList<QueryAssociation> getQueryAssociationList() {
        return queryAssociationList;
    }

    public void setQueryAssociationList(ArrayList<QueryAssociation> queryAssociationList) {
        this.queryAssociationList = queryAssociationList;
    }
}
