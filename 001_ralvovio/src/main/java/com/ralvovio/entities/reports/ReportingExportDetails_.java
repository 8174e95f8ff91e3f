/*
 * JPA static metamodel for ReportingExportDetails, used to build typed criteria queries over
 * export runs. It shows who started an export, an integer status, start and end timestamps, and
 * two list-valued string logs for errors and successes. The provider populates the volatile fields
 * at startup.
 */
package com.ralvovio.entities.reports;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.ListAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

import java.util.Date;

@StaticMetamodel(ReportingExportDetails.class)
public abstract class ReportingExportDetails_ {
    
    public static final String ID = "id";
    public static final String STARTED_BY = "startedBy";
    public static final String ERRORS_LOG = "errorsLog";
    public static final String SUCCESS_LOG = "successLog";
    public static final String EXPORT_STATUS = "exportStatus";
    public static final String START_TIME = "startTime";
    public static final String END_TIME = "endTime";
    
    public static volatile EntityType<ReportingExportDetails> class_;
    public static volatile SingularAttribute<ReportingExportDetails, Integer> id;
    public static volatile SingularAttribute<ReportingExportDetails, String> startedBy;
    /**
     * The error and success logs are list attributes of plain strings, so queries join them as
     * collections instead of reading them as columns.
     */
    public static volatile ListAttribute<ReportingExportDetails, String> errorsLog;
    public static volatile ListAttribute<ReportingExportDetails, String> successLog;
    public static volatile SingularAttribute<ReportingExportDetails, Integer> exportStatus;

    /**
     * Both timestamps use java.util.Date, so criteria comparisons on them take Date values.
     */
    public static volatile SingularAttribute<ReportingExportDetails, Date> startTime;
    public static volatile SingularAttribute<ReportingExportDetails, Date> endTime;


}
