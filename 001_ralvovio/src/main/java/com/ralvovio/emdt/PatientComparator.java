/*
 * Orders Patient objects by one selectable field, chosen with setFieldId, comparing text without
 * regard to case and flipping direction when the same field is chosen again.
 */
package com.ralvovio.emdt;

import com.ralvovio.entities.Patient;

import java.util.Comparator;
import java.util.Date;

import org.apache.commons.lang3.ObjectUtils;

public class PatientComparator implements Comparator {

	private int fieldId;
	private boolean ascending = true;


	public static final int SURNAME         = 0;
	public static final int FORENAME        = 1;
	public static final int NHSNUMBER       = 2;
	public static final int HOSPITALNUMBER  = 3;
	public static final int DOB             = 4;
	public static final int PRIMARY_CLINICIAN = 5;
	public static final int STATUS          = 6;
	public static final int AGE             = 7;

	@Override
	public int compare(Object p1, Object p2) {
		// Any non-Patient argument makes the result -100 instead of throwing.
		if ( p1 instanceof Patient && p2 instanceof Patient )
			return compare( (Patient)p1, (Patient)p2 );
		else
			return -100;
	}

	public int compare(Patient p1, Patient p2) {
		// Field ids without a case, PRIMARY_CLINICIAN and STATUS among them, treat patients as equal.
		switch (this.fieldId) {
          	case SURNAME:
          		return direction( standardize(p1.getSurname()).compareTo( standardize(p2.getSurname()) ) );
          	case FORENAME:
          		return direction( standardize(p1.getForename()).compareTo( standardize(p2.getForename()) ) );
		    case NHSNUMBER:
		       	return direction( standardize(p1.getNhsNumber()).compareTo( standardize(p2.getNhsNumber()) ) );
          	case HOSPITALNUMBER:
          		return direction( standardize(p1.getHospitalNumber()).compareTo( standardize(p2.getHospitalNumber()) ) );					
                case DOB:
                        // Dates are compared chronologically, with a null date
                        // sorting first in ascending order.
                        return direction( ObjectUtils.compare(p1.getDateOfBirth(), p2.getDateOfBirth()) );					
                case AGE:
                        // Plain difference of ages, negated for descending order.
                        return direction( p1.getCurrentAge() - p2.getCurrentAge() );
        	default:
            	return 0;
		}
	}

	private int direction(int val) {
        if (!ascending) return (val * -1); else return val;
    }

    public int getFieldId() {
      return fieldId;
    }

    /**
     * fieldId starts at 0, SURNAME, so on a fresh comparator setFieldId(0) flips to descending,
     * while setFieldId(4) keeps ascending.
     */
    public void setFieldId(int fieldId) {
    	// selecting the same field again toggles the sort direction
    	if (this.fieldId == fieldId) {
            ascending = !ascending;
        } else {
            ascending = true;
        }
        this.fieldId = fieldId;
    }

    /**
     * Nulls become empty strings so comparisons never see null, and lowercasing makes text order
     * ignore case.
     */
    public String standardize(String s) {
        if (s==null)
            return "" ;
    	return s.toLowerCase();
    }

    public String standardize(Date d) {
        if (d==null)
            return "" ;
        return d.toString();
    }


}
