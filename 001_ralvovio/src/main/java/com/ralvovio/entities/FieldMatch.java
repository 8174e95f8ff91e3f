/*
 * Stored filter condition that tests the values of one named field against a fixed value, using
 * one of eight numbered operators. matches picks a private test by op and inverts isEqual,
 * contains or isEmpty for the negative operators, while toString renders the same operator as
 * readable text. Each call to matches also keeps the tested array, so getValues returns the last
 * one checked.
 */
package com.ralvovio.entities;

import com.ralvovio.util.StringUtils;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.util.Arrays;

@Entity
@Table(name = "fieldMatch")
public class FieldMatch implements Serializable {
  private static final long serialVersionUID = -8907709000998091089L;

  /**
   * Operator codes stored in fldmtch_op; op defaults to EQUAL, and both matches and toString
   * switch on these exact numbers, so renumbering changes how saved rows behave.
   */
  public static final int EQUAL=0;
  public static final int NOT_EQUAL=1;
  public static final int CONTAINS=2;
  public static final int DOES_NOT_CONTAIN=3;
  public static final int EMPTY=4;
  public static final int IS_NOT_EMPTY=5;
  public static final int GREATER_THAN=6;
  public static final int LESS_THAN=7;
  
  private Integer id;
  private String fieldName;
  private int op=EQUAL;
  private String value;
  private String[] values;
  public FieldMatch() {
  }

  public FieldMatch(final String name, final int op, final String value) {
    this.fieldName = name;
    this.op = op;
    this.value = value;
  }

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "fldmtch_id", nullable = false, updatable = false)
  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  @Column(name = "fldmtch_fldname", nullable = false)
  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  @Column(name = "fldmtch_op", nullable = false)
  public int getOp() {
    return op;
  }

  public void setOp(int op) {
    this.op = op;
  }

  @Column(name = "fldmtch_value", nullable = false)
  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
  
  @Override
  public String toString() {
    String s=fieldName+" ";
    // An op outside 0 to 7 adds no text, leaving two spaces between the field name and the value.
    switch (op) {
    case EQUAL: s=s+"equals"; break;
    case NOT_EQUAL: s=s+"does not equal"; break;
    case CONTAINS: s=s+"contains"; break;
    case DOES_NOT_CONTAIN: s=s+"does not contain"; break;
    case EMPTY: s=s+"is empty"; break;
    case IS_NOT_EMPTY: s=s+"is not empty"; break;
    case GREATER_THAN: s=s+ "is greater than"; break;
    case LESS_THAN: s=s+ "is less than"; break;
    default:
    }
    s=s+" "+value;
    return s;
  }
  
  /**
   * Any unknown op returns false; the negated operators return true for input their positive test
   * rejects, so NOT_EQUAL with a null array gives true.
   */
  public boolean matches(final String[] values) {
    this.values=values;
    switch(op) {
    case EQUAL: return isEqual(values);
    case NOT_EQUAL: return !isEqual(values);
    case CONTAINS: return contains(values);
    case DOES_NOT_CONTAIN: return !contains(values);
    case EMPTY: return isEmpty(values);
    case IS_NOT_EMPTY: return !isEmpty(values);
    case GREATER_THAN: return isGreateThan(values);
    case LESS_THAN: return isLessThan(values);
    }
    return false;
  }

  /**
   * Sorts the stored value and the first submitted value by String natural order, then checks by
   * identity which slot the submitted string landed in; with value b and submitted c the pair
   * sorts to b, c and the result is true. Later elements are ignored.
   */
  private boolean isGreateThan(String[] vals) {
    if (vals==null || vals.length==0) return false;
    //at this point, we only compare the first vals value to this.value
    if (vals[0]==null) return false;
    String[] s=new String[]{value, vals[0]};
    Arrays.sort(s);
    return s[1]==vals[0] && !vals[0].equals(value);
  }
  
  /**
   * Mirror of isGreateThan that reads the first slot instead: value b with submitted a sorts to a,
   * b and returns true.
   */
  private boolean isLessThan(String[] vals) {
    if (vals==null || vals.length==0) return false;
    //at this point, we only compare the first vals value to this.value
    if (vals[0]==null) return false;
    String[] s=new String[]{value, vals[0]};
    Arrays.sort(s);
    return s[0]==vals[0];
  }

  /**
   * Empty means a null or zero-length array, or exactly one element that StringUtils.isEmpty
   * accepts; two empty strings count as not empty.
   */
  private boolean isEmpty(String[] vals) {
    return vals==null||vals.length==0||
        (vals.length==1 && StringUtils.isEmpty(vals[0]));
  }

  /**
   * Substring test over every element, skipping nulls; one hit is enough, so value ab matches
   * {null, xaby}.
   */
  private boolean contains(String[] vals) {
    if (vals==null) return false;
    for (String v: vals) {
      if (v==null) continue;
      if (v.contains(value)) return true;
    }
    return false;
  }

  private boolean isEqual(String[] vals) {
    //this is a single value field, so it can use only the first value in vals
    if (vals==null||vals.length!=1||vals[0]==null) return false;
    // Exact, case-sensitive comparison; {a} equals value a, but {a, a} fails because the length
    // must be exactly one.
    return vals[0].equals(value);
  }

  @Transient
  public String[] getValues() {
    return values;
  }

}
