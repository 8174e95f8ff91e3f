/*
 * Persists one query-builder condition on a single field: the field name and its parent (patient,
 * carespell, meeting or a form path), a comparison operator, the comparison text, an output mode,
 * and the AND/OR codes that join it to its neighbours. Values are stored as strings. getTypedValue
 * converts them to dates, integers, booleans or user ids for the known patient and meeting fields.
 * matches tests an array of candidate strings in memory against op. The label getters read static
 * maps on QBFormFieldsMappingBean and QueryBuilder.
 */
package com.ralvovio.entities;

import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.util.CalendarUtils;
import com.ralvovio.util.QBFormFieldsMappingBean;
import com.ralvovio.util.SpringApplicationContext;
import com.ralvovio.webapp.services.UserService;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

@Entity
@Table(name = "queryFieldMatch")
public class QueryFieldMatch implements Cloneable, Serializable{

	private static final long serialVersionUID = 3919319957988653276L;
	/**
	 * Operator codes stored in op and switched on by matches; for NO_CONDITION, hasCondition
	 * reports false and matches falls to its default of false.
	 */
	public static final int EQUAL = 0;
	public static final int NOT_EQUAL = 1;
	public static final int CONTAINS = 2;
	public static final int DOES_NOT_CONTAIN = 3;
	public static final int EMPTY = 4;
	public static final int IS_NOT_EMPTY = 5;
	public static final int GREATER_THAN = 6;
	public static final int LESS_THAN = 7;
	public static final int NO_CONDITION = 8;
	
	/**
	 * Codes for output; only OUTPUT_NO makes isOutputRequired false, and the other three all
	 * request output.
	 */
	public static final int OUTPUT_YES = 0;
	public static final int OUTPUT_NO = 1;
	public static final int OUTPUT_YES_CODE = 2;
	public static final int OUTPUT_YES_DESC = 3;

	/**
	 * Codes kept in innerLogicalOpr and outerLogicalOpr; they are strings because those columns
	 * are mapped as strings.
	 */
	public static final String OPR_EMPTY = "0";
	public static final String LOGICAL_OPR_AND = "1";
	public static final String LOGICAL_OPR_OR = "2";
	
	private Integer id;
	private String fieldName;
	private String fieldParentName;
	/**
	 * Not persisted; defaults to 1 and is carried over by clone but not by the copy constructor.
	 */
	private int inputType = FormField.TEXT;
	private int fieldType;
	/**
	 * Starts as NO_CONDITION, so an instance built without an op has no condition.
	 */
	private int op = NO_CONDITION;
	private String value;
	/**
	 * Not persisted; holds the last array passed to matches and is exposed through getValues.
	 */
	private String[] values;
	private Integer output = OUTPUT_YES; // Output : 0=Yes, 1=No, 2=Yes (Code), 3=Yes (use Description)
	protected static String dateFormat = "dd/MM/yyyy";
	private String innerLogicalOpr;
	private String outerLogicalOpr;
	private String sortByOrder;
	
	public QueryFieldMatch() {
		super();
	}
	
	public QueryFieldMatch(String name, int op, String value, int output, String innerAndOr, String outerAndOr) {
		super();
		this.fieldName = name;
		this.op = op;
		this.value = value;
		this.output = output;
		this.innerLogicalOpr = innerAndOr;
		this.outerLogicalOpr = outerAndOr;
	}
	/**
	 * Copies only the persisted condition fields; id, sortByOrder, inputType and fieldType keep
	 * their defaults, so the copy has no id.
	 */
	public QueryFieldMatch(QueryFieldMatch qfm) {
		super();
		this.fieldName = qfm.getFieldName();
		this.fieldParentName = qfm.getFieldParentName();
		this.op = qfm.getOp();
		this.output = qfm.getOutput();
		this.value = qfm.getValue();
		this.innerLogicalOpr = qfm.getInnerLogicalOpr();
		this.outerLogicalOpr = qfm.getOuterLogicalOpr();
	}
	
	public QueryFieldMatch(String fieldName, int op) {
		super();
		this.fieldName = fieldName;
		this.op = op;
	}

	public QueryFieldMatch(int output, String fieldName, int op, String value, String fieldParentName, String innerAndOr, String outerAndOr, String sortByOrder) {
		super();
		this.output = output;
		this.fieldName = fieldName;
		this.op = op;
		this.value = value;
		this.fieldParentName = fieldParentName;
		this.innerLogicalOpr = innerAndOr;
		this.outerLogicalOpr = outerAndOr;
		this.sortByOrder = sortByOrder;
	}

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "qfldmtch_id", nullable = false, updatable = false)
	public Integer getId() {
		return this.id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "qfldmtch_out")
	public int getOutput() {
		return this.output;
	}

	public void setOutput(int output) {
		this.output = output;
	}

	@Column(name = "qfldmtch_fldname", nullable = false)
	public String getFieldName() {
		return this.fieldName;
	}

	public void setFieldName(String name) {
		this.fieldName = name;
	}	
	
	@Column(name = "qfldmtch_op", nullable = false)
	public int getOp() {
		return this.op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	@Column(name = "qfldmtch_value")
	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	@Column(name = "qfldmtch_fldparentname")
	public String getFieldParentName() {
		return fieldParentName;
	}

	public void setFieldParentName(String fieldtype) {
		this.fieldParentName = fieldtype;
	}

	@Column(name = "qfldmtch_inner_logical_opr")
	public String getInnerLogicalOpr() {
		return innerLogicalOpr;
	}

	public void setInnerLogicalOpr(String innerLogicalOpr) {
		this.innerLogicalOpr = innerLogicalOpr;
	}
	
	@Column(name = "qfldmtch_outer_logical_opr")
	public String getOuterLogicalOpr() {
		return outerLogicalOpr;
	}

	public void setOuterLogicalOpr(String outerLogicalOpr) {
		this.outerLogicalOpr = outerLogicalOpr;
	}

	@Column(name = "qfldmtch_sort_by_order")
	public String getSortByOrder() {
		return sortByOrder;
	}

	public void setSortByOrder(String sortByOrder) {
		this.sortByOrder = sortByOrder;
	}

	@Transient
	public Object getTypedValue() {
		// Only patient and meeting fields with a non-null value are converted; every other case,
		// and every parse failure that is swallowed, falls through to return the raw string at the
		// end.
		if ("patient".equals(fieldParentName) && value!=null){
			if ("dateOfBirth".equals(fieldName) || "dateOfDeath".equals(fieldName)  ){
				try {
					// Text in day/month/year order becomes a Date; other text throws
					// ParseException, which is ignored, so the raw string is returned.
					return CalendarUtils.parseDate(value, "dd/MM/yyyy");
				} catch (ParseException e) {
					//do nothing
				} 
			}else if ("id".equals(fieldName)){
				try {
					return Integer.parseInt(value);
				}  catch (NumberFormatException e) {
				} 
			}else if ("admittingPhysician".equals(fieldName)){
				try {
					// Fetches the user service bean from the Spring context at call time and
					// treats value as a username; the first matching user's id is returned, or 0
					// when none match.
					UserService userService = (UserService) SpringApplicationContext.getBean("userService");
					List<User> users = userService.findByUsernames(value);
					User user = null;
					if (users!=null && !users.isEmpty()){
						user = users.get(0);
					}
					if (user!=null){
						return user.getId();
					} else {
						return 0;
					}
				}  catch (NumberFormatException e) {
				}
			}
		}else if ("meeting".equals(fieldParentName) && value!=null){
			if ("date".equals(fieldName)){
				try {
					return CalendarUtils.parseDate(value, "dd/MM/yyyy");
				} catch (ParseException e) {
					//do nothing
				} 
			}else if ("discussed".equals(fieldName)){
				// Maps yes/no in any case to true/false and writes that back into value, so the
				// stored text changes; any other text except "true" (ignoring case) then parses to
				// false.
				if (value.equalsIgnoreCase("yes"))
					value = "true";
				if (value.equalsIgnoreCase("no"))
					value = "false";
				return Boolean.parseBoolean(value);									
			}
			// Parsed with CalendarUtils.timeFormat; the Calendar round trip returns the same
			// instant as dt. On failure the stack trace is printed and the raw string is returned.
			if ("startTime".equals(fieldName)){
				try {
					Date dt = CalendarUtils.timeFormat.parse(value);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dt);
					return cal.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}				
		}
		return value;
	}

	/**
	 * Tests candidate strings against value using op and also stores the array in values; unknown
	 * op codes and NO_CONDITION return false.
	 */
	public boolean matches(String[] values) {
		this.values = values;
		switch (op) {
		case EQUAL:
			return isEqual(values);
		case NOT_EQUAL:
			return !isEqual(values);
		case CONTAINS:
			return contains(values);
		case DOES_NOT_CONTAIN:
			return !contains(values);
		case EMPTY:
			return isEmpty(values);
		case IS_NOT_EMPTY:
			return !isEmpty(values);
		case GREATER_THAN:
			return isGreateThan(values);
		case LESS_THAN:
			return isLessThan(values);
		default:
			return false;
		}
	}

	/**
	 * Compares strings, not numbers: the pair is sorted lexicographically, and vals[0] is greater
	 * when its own reference lands last. Example: value "b" and vals[0] "c" sort to ["b","c"],
	 * s[1] is vals[0], so the result is true. Equal strings are not greater. Only the first element
	 * is checked.
	 */
	private boolean isGreateThan(String[] vals) {
		if (vals == null || vals.length == 0 || vals[0] == null)
			return false;
		String[] s = new String[] { value, vals[0] };
		Arrays.sort(s);
		return s[1] == vals[0] && !vals[0].equals(value);
	}

	/**
	 * Mirror of isGreateThan: true when the reference to vals[0] sorts first. For example, value
	 * "m" and vals[0] "a" give ["a","m"], so the result is true.
	 */
	private boolean isLessThan(String[] vals) {
		if (vals == null || vals.length == 0 || vals[0] == null)
			return false;
		String[] s = new String[] { value, vals[0] };
		Arrays.sort(s);
		return s[0] == vals[0];
	}

	/**
	 * Null, zero elements, or a single null or "" element count as empty; two empty strings do
	 * not.
	 */
	private boolean isEmpty(String[] vals) {
		return (vals == null 
				|| vals.length == 0 
				|| (vals.length == 1 && StringUtils.isEmpty(vals[0])));
	}

	/**
	 * Substring test across all elements: one hit is enough, and null elements are skipped.
	 */
	private boolean contains(String[] vals) {
		if (vals == null)
			return false;
		for (String v : vals) {
			if (v != null && v.contains(value))
				return true;
		}
		return false;
	}

	/**
	 * Needs exactly one non-null element, so a multi-valued input never counts as equal and
	 * NOT_EQUAL is true for it.
	 */
	private boolean isEqual(String[] vals) {
		if (vals == null || vals.length != 1 || vals[0] == null)
			return false;
		return vals[0].equals(value);
	}

	@Transient
	public String[] getValues() {
		return values;
	}

	@Transient
	public int getInputType() {
		return inputType ;
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}
	
	@Transient
	public String getRealPropertyName() {
		// Maps the carespell PrimarySite field to the property primarySite; every other field name
		// is used unchanged.
		if ("carespell".equals(fieldParentName) && "PrimarySite".equals(fieldName)){
			return "primarySite";
		}else{
			return fieldName;
		}
	}

	@Transient
	public boolean isForm() {
		// Any parent other than the three built-in entities is taken as a form, null included.
		return !"patient".equals(fieldParentName) && !"carespell".equals(fieldParentName) && !"meeting".equals(fieldParentName);
	}
	
	@Transient
	public boolean isOutputRequired() {
		return output != OUTPUT_NO;
	}

	public boolean hasCondition() {
		return op != NO_CONDITION;
	}
	
	@Transient
	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int fieldType) {
		this.fieldType = fieldType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException{
		// Object.clone already copies every field shallowly, including id, sortByOrder and the
		// values array, which the clone then shares; the setters below reassign the same values.
		QueryFieldMatch cloned = (QueryFieldMatch)super.clone();
		cloned.setFieldName(this.getFieldName());
		cloned.setFieldParentName(this.getFieldParentName());
		cloned.setInnerLogicalOpr(this.getInnerLogicalOpr());
		cloned.setInputType(this.getInputType());
		cloned.setFieldType(fieldType);
		cloned.setOp(this.getOp());
		cloned.setOuterLogicalOpr(this.getOuterLogicalOpr());
		cloned.setOutput(this.getOutput());
		cloned.setValue(this.getValue());
		return cloned;
	}
	
	@Transient
	public String getFieldParentNameStr() {
		// Requires a non-null fieldParentName. A non-entity parent is looked up as a key in every
		// group of QueryBuilder's form path-to-label maps; the first match's label is returned, or
		// "" when nothing matches.
		if (fieldParentName.equals("patient")) {
			return "Patient";
		}else if (fieldParentName.equals("carespell")) {
			return "Carespell";
		}else if (fieldParentName.equals("meeting")) {
			return "Meeting";			
		}else {
			Map<String, Map<String, String>> formDefPathLabelMapByGroup = QueryBuilder.getFormDefPathLabelMapByGroup();
			for (Map.Entry<String, Map<String, String>> entry : formDefPathLabelMapByGroup.entrySet()) {
				for (Map.Entry<String, String> entry1 : entry.getValue().entrySet()) {
					if (entry1.getKey().equals(fieldParentName)){
						return entry1.getValue();
					}
				}
			}
		}		
		return "";
	}
	
	@Transient
	public String getFieldNameStr() {
		// Built-in parents translate fieldName through the matching QBFormFieldsMappingBean map,
		// which may return null for names it lacks; form fields return the raw name.
		if (fieldParentName.equals("patient")) {
			return QBFormFieldsMappingBean.patientsMap.get(fieldName);
		}else if (fieldParentName.equals("carespell")) {
			return QBFormFieldsMappingBean.careSpellsMap.get(fieldName);
		}else if (fieldParentName.equals("meeting")) {
			return QBFormFieldsMappingBean.meetingsMap.get(fieldName);			
		}else
			return fieldName;
	}
	
}
