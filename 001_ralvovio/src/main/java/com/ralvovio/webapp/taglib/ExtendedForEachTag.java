/*
 * JSTL forEach subclass that exposes the parent's raw items and its begin, end and step fields
 * through getters. Each loop status is wrapped in one shared ExtendedLoopTagStatus that adds
 * odd/even helpers. The id and statusId attributes store their value and also set var and
 * varStatus on the parent.
 */
package com.ralvovio.webapp.taglib;

import jakarta.servlet.jsp.jstl.core.LoopTagStatus;

import org.apache.taglibs.standard.tag.rt.core.ForEachTag;

/**
 * forEach tag exposing its items, bounds and an extended loop status,
 * with id/statusId as aliases for var/varStatus
 */
public class ExtendedForEachTag extends ForEachTag {

    private static final long serialVersionUID = -6702444787068447954L;
    /**
     * One wrapper per tag instance. Each getLoopStatus call repoints it at the current status, so
     * a reference held earlier reflects the latest iteration.
     */
    private ExtendedLoopTagStatus elts = new ExtendedLoopTagStatus();
    
    private String id;
    private String statusId;

    @Override
    public LoopTagStatus getLoopStatus() {
        LoopTagStatus status = super.getLoopStatus();
        elts.setLts(status);
        return elts;
    }

    public Object getItems() {
        return super.rawItems;
    }

    public int getBegin() {
        return super.begin;
    }

    public int getEnd() {
        return super.end;
    }

    public int getStep() {
        return super.step;
    }
    
    public String getId() {
    	return id;
    }
    
    public void setId( String id ) {
    	this.id = id;
    	super.setVar(id);
    }
    
    public String getStatusId() {
    	return statusId;
    }
    
    public void setStatusId( String statusId ) {
    	this.statusId = statusId;
    	super.setVarStatus(statusId);
    }
}
