/*
 * Builds TableModel views of the EMDT form domain for inventory pages. The views are: the full
 * form layout, list fields that name no list, list fields whose named list is empty or missing,
 * list fields grouped by list, and per-form usage counts. Each view starts from getFormDomain and
 * walks the same hierarchy of groups, form definitions, pages, sections and fields, casting
 * children by depth. Most cells hold the AFObject itself rather than a string, with a style class
 * naming the column. Two lookup tables turn the numeric input and field types into labels.
 */
package com.ralvovio.webapp.services.impl;

import com.ralvovio.autoforms.dao.AFObjectDAO;
import com.ralvovio.emdt.dao.ConsultationNoteDAO;
import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.autoforms.AFObject;
import com.ralvovio.entities.autoforms.FormDefinition;
import com.ralvovio.entities.autoforms.FormDomain;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.FormGroup;
import com.ralvovio.entities.autoforms.FormPage;
import com.ralvovio.entities.autoforms.FormSection;
import com.ralvovio.jsp.TableCell;
import com.ralvovio.jsp.TableModel;
import com.ralvovio.jsp.TableRow;
import com.ralvovio.util.StringUtils;
import com.ralvovio.webapp.dao.NamedListDAO;
import com.ralvovio.webapp.services.FormAndListInventoryService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("formAndListInventoryService")
public class FormAndListInventoryServiceImpl implements FormAndListInventoryService
{
	private static final Logger			log			= LoggerFactory.getLogger(FormAndListInventoryServiceImpl.class);

	@Autowired
	private AFObjectDAO					afObjectDao;
	
	@Autowired
	private NamedListDAO				namedListDao;
	
	@Autowired
	private ConsultationNoteDAO				consultationNoteDao;

	@Override
	public FormDomain getFormDomain()
	{
		log.debug("Loading up FormDomain:FormAndListInventoryServiceImpl");
		FormDomain domain = this.afObjectDao.getDomain("EMDT");
		// A missing domain is only logged and null is returned. Every inventory method below uses
		// the result without a check, so the EMDT domain must exist.
		if (domain == null)
		{
			log.error("No EMDT form domain found. Has the database been initialised correctly?");
		}
		return domain;
	}

	/**
	 * An empty or null fiGroup or fiForm means no filter; otherwise only the group or form whose
	 * path string equals the argument is listed. The output has one heading row for each form,
	 * page and section, followed by that section's field rows.
	 */
	@Override
	public TableModel getFormInventory(String fiGroup, String fiForm)
	{
		FormDomain dom = this.getFormDomain();

		TableModel tm = new TableModel();
		tm.setStyleClass("inventoryFormTable");
		String[] colHeaders = { "Name", "Label", "Input Type", "Data Type", "List" };
		tm.setColumnHeaders(colHeaders);

		TableRow tr;
		TableCell td;

		// Groups are found by type across the whole domain, while the nested loops below cast
		// children by depth. The tree must therefore be exactly group, definition, page, section,
		// field, or the casts fail.
		List<AFObject> groups = dom.find(FormGroup.class);
		for (AFObject afGrp : groups)
		{
			FormGroup grp = (FormGroup) afGrp;

			if (!StringUtils.isEmpty(fiGroup)
					&& !grp.getPath().toString().equals(fiGroup))
			{
				// filter out groups...
				continue;
			}

			for (AFObject afDef : grp.getChildren())
			{
				FormDefinition fd = (FormDefinition) afDef;

				if (!StringUtils.isEmpty(fiForm)
						&& !fd.getPath().toString().equals(fiForm))
				{
					// filter out forms
					continue;
				}

				tr = new TableRow();
				tr.setStyleClass("formHeadingRow");
				td = new TableCell();
				td.setValue(fd);
				tr.addCell(td);
				td = new TableCell();
				td.setValue(fd);
				// Heading rows have two cells. The second spans the other four columns (5 - 1), so
				// the heading fills the five-column width.
				td.setColspan(colHeaders.length - 1);
				tr.addCell(td);
				tm.addRow(tr);

				for (AFObject afPage : fd.getChildren())
				{
					FormPage pge = (FormPage) afPage;
					tr = new TableRow();
					tr.setStyleClass("pageHeadingRow");
					td = new TableCell();
					td.setValue(pge);
					tr.addCell(td);
					td = new TableCell();
					td.setColspan(colHeaders.length - 1);
					td.setValue(pge);
					tr.addCell(td);
					tm.addRow(tr);

					for (AFObject afSection : pge.getChildren())
					{
						FormSection section = (FormSection) afSection;
						tr = new TableRow();
						tr.setStyleClass("sectionHeadingRow");
						td = new TableCell();
						td.setValue(section);
						tr.addCell(td);
						td = new TableCell();
						td.setColspan(colHeaders.length - 1);
						td.setValue(section);
						tr.addCell(td);
						tm.addRow(tr);

						// The counter restarts in each section, so the first field of every
						// section gets the even style: 0 gives "formFieldRow formFieldEvenRow" and
						// 1 gives "formFieldRow formFieldOddRow".
						int fldCount = 0;
						for (AFObject afFld : section.getChildren())
						{
							FormField fld = (FormField) afFld;
							tr = new TableRow();
							String oddity = (fldCount % 2 == 0 ? "Even" : "Odd");
							tr.setStyleClass("formFieldRow formField" + oddity + "Row");

							td = new TableCell();
							td.setStyleClass("formFieldName");
							td.setValue(fld);
							tr.addCell(td);

							td = new TableCell();
							td.setStyleClass("formFieldLabel");
							td.setValue(fld);
							tr.addCell(td);

							td = new TableCell();
							td.setStyleClass("formFieldInputType");
							td.setValue(this.lookupInputType(fld.getInputType()));
							tr.addCell(td);

							td = new TableCell();
							td.setStyleClass("formFieldDataType");
							// The data type label depends on both numbers, because the same field
							// type code maps to different labels under different input types.
							td.setValue(this.lookupFieldType(fld.getInputType(), fld.getFieldType()));
							tr.addCell(td);

							td = new TableCell();
							td.setStyleClass("formFieldListName");
							td.setValue(fld);
							tr.addCell(td);

							tm.addRow(tr);
							++fldCount;
						}
					}
				}
			}
		}
		return tm;
	}

	/**
	 * Lists every list-input field (input type 5, labelled "List" by lookupInputType) that names
	 * no options list. Each row shows the field's full location from group down to field.
	 */
	@Override
	public TableModel getNoListDefinedInventory()
	{
		FormDomain dom = this.getFormDomain();

		TableModel tm = new TableModel();
		tm.setStyleClass("inventoryTable");
		tm.setColumnHeaders(new String[] { "Group", "Form", "Page", "Section", "Field Name", "Field Label" });

		TableRow tr;
		TableCell td;
		int count = 0;
		for (AFObject grp : dom.getChildren())
		{
			for (AFObject def : grp.getChildren())
			{
				for (AFObject pge : def.getChildren())
				{
					for (AFObject section : pge.getChildren())
					{
						for (AFObject field : section.getChildren())
						{
							FormField fld = (FormField) field;
							if (Integer.valueOf(FormField.LIST).equals(fld.getInputType()) && 
									StringUtils.isEmpty(fld.getOptionsMapName()))
							{
								tr = new TableRow();
								// count runs across the whole table rather than per section, so
								// the even and odd styles alternate row by row over the entire
								// result.
								tr.setStyleClass("inventoryRow " + (count % 2 == 0 ? "evenRow" : "oddRow"));

								td = new TableCell();
								td.setStyleClass("groupName");
								td.setValue(grp);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("formName");
								td.setValue(def);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("pageName");
								td.setValue(pge);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("sectionName");
								td.setValue(section);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("fieldName");
								td.setValue(fld);
								tr.addCell(td);
								td = new TableCell();
								td.setStyleClass("fieldLabel");
								td.setValue(fld);
								tr.addCell(td);

								tm.addRow(tr);
								++count;
							}
						}
					}
				}
			}
		}
		return tm;
	}
	
	
	@Override
	public TableModel getEmptyListInventory()
	{
		FormDomain dom = this.getFormDomain();

		TableModel tm = new TableModel();
		tm.setStyleClass("inventoryTable");
		tm.setColumnHeaders(new String[] { "Group", "Form", "Page", "Section", "Field Name", "Field Label","List Name"});

		// All lists are loaded once and reduced to "domain:name" keys in two sets, so each field
		// below is checked in memory instead of with a query per field.
		List<NamedList> lists = namedListDao.listNonLazy();
		Set<String> emptyListNames = new LinkedHashSet<String>(lists.size());
		Set<String> allListNames = new LinkedHashSet<String>(lists.size());
		/* Collect all and empty list names once, so the fields below 
		   can be checked in memory 
		*/
		for (NamedList nl : lists)
		{
			String fqn = nl.getDomain() + ":" + nl.getName();
			allListNames.add(fqn);
			// A list counts as empty when it has no pairs.
			if (nl.getPairs().size() == 0 )
			{
				emptyListNames.add(fqn);
			}
		}
		TableRow tr;
		TableCell td;
		int count = 0;
		for (AFObject grp : dom.getChildren())
		{
			for (AFObject def : grp.getChildren())
			{
				for (AFObject pge : def.getChildren())
				{
					for (AFObject section : pge.getChildren())
					{
						for (AFObject field : section.getChildren())
						{
							FormField fld = (FormField) field;
							
							/* Check to see first that it is a correct field type */
							if (Integer.valueOf(FormField.LIST).equals(fld.getInputType()) && 
									StringUtils.isNotEmpty(fld.getOptionsMapName()))
							{
								/* Form the domain-qualified list name, 
								   defaulting to the EMDT domain
								*/
								String domain = StringUtils.isEmpty(fld.getOptionsMapDomain()) ? "EMDT" : fld.getOptionsMapDomain();
								// The domain defaults to EMDT when the field has none, so a field
								// with options map name "Colours" and no domain is checked as
								// "EMDT:Colours".
								String fqListName = domain+":"+fld.getOptionsMapName();
								
								/* Lists that are not persisted at all are 
								   treated as empty lists too.
								*/
								if (!emptyListNames.contains(fqListName) && allListNames.contains(fqListName)){
									// Take stored lists EMDT:A with two pairs and EMDT:B with
									// none. A field using A is skipped here, a field using B is
									// listed, and a field using EMDT:C is listed as well.
									continue;
								}
								
								tr = new TableRow();
								tr.setStyleClass("inventoryRow " + (count % 2 == 0 ? "evenRow" : "oddRow"));

								td = new TableCell();
								td.setStyleClass("groupName");
								td.setValue(grp);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("formName");
								td.setValue(def);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("pageName");
								td.setValue(pge);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("sectionName");
								td.setValue(section);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("fieldName");
								td.setValue(fld);
								tr.addCell(td);
								
								td = new TableCell();
								td.setStyleClass("fieldLabel");
								td.setValue(fld);
								tr.addCell(td);
								
								td = new TableCell();
								td.setStyleClass("listName");
								td.setValue(fld);
								tr.addCell(td);
								
								tm.addRow(tr);
								++count;
							}
						}
					}
				}
			}
		}
		return tm;
	}



	/**
	 * Collects every list field that names a list and groups the rows by list key, sorted by that
	 * key. It then flattens the groups into one table with the list name in the first column.
	 */
	@Override
	public TableModel getListUsageInventory()
	{
		FormDomain dom = this.getFormDomain();
		
		/* Rows are stored in a TreeMap so that the results are 
		   ordered by list name 
		*/

		Map<String, List<TableRow>> rowMap = new TreeMap<String, List<TableRow>>();

		TableRow tr;
		TableCell td;
		for (AFObject grp : dom.getChildren())
		{
			for (AFObject def : grp.getChildren())
			{
				for (AFObject pge : def.getChildren())
				{
					for (AFObject section : pge.getChildren())
					{
						for (AFObject field : section.getChildren())
						{
							FormField fld = (FormField) field;
							if (Integer.valueOf(FormField.LIST).equals(fld.getInputType()) && 
									StringUtils.isNotEmpty(fld.getOptionsMapName()))
							{
								// The key is the field's domain, defaulting to EMDT when the field
								// has none, joined by a colon to the list name.
								String domain = StringUtils.isEmpty(fld.getOptionsMapDomain()) ? "EMDT" : fld.getOptionsMapDomain();
								String listName = domain + ":"+fld.getOptionsMapName();
								// computeIfAbsent creates a list's row collection the first time
								// that list is seen; rows within one list keep their traversal
								// order.
								List<TableRow> rows = rowMap.computeIfAbsent(listName, k -> new ArrayList<TableRow>(30));

								tr = new TableRow();
								
								td = new TableCell();
								td.setStyleClass("listName");
								td.setValue(fld);
								tr.addCell(td);
								
								td = new TableCell();
								td.setStyleClass("groupName");
								td.setValue(grp);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("formName");
								td.setValue(def);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("pageName");
								td.setValue(pge);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("sectionName");
								td.setValue(section);
								tr.addCell(td);

								td = new TableCell();
								td.setStyleClass("fieldName");
								td.setValue(fld);
								tr.addCell(td);
								
								td = new TableCell();
								td.setStyleClass("fieldLabel");
								td.setValue(fld);
								tr.addCell(td);

								rows.add(tr);
							}
						}
					}
				}
			}
		}
		
		TableModel tm = new TableModel();
		tm.setStyleClass("inventoryTable");
		tm.setColumnHeaders(new String[] { "List Name","Group", "Form", "Page", "Section", "Field Name", "Field Label" });

		int count = 0;
		for (List<TableRow> rows : rowMap.values())
		{
			for (TableRow trw : rows)
			{
				// Styles are set only after sorting, so the even/odd alternation follows the final
				// display order rather than the traversal order.
				trw.setStyleClass("inventoryRow " + (count % 2 == 0 ? "evenRow" : "oddRow"));
				tm.addRow(trw);
				++count;
			}
		}
		return tm;
	}

	/**
	 * Produces one row per form definition, showing how many consultation-note instances of that
	 * form exist, looked up by the form's path. This issues one DAO count per form.
	 */
	@Override
	public TableModel getFormUsageInventory()
	{
		FormDomain dom = this.getFormDomain();
		
		AFObject countObj = null;
		AFObject groupObj = null;
		AFObject formObj = null;
		TableModel tm = new TableModel();
		tm.setStyleClass("inventoryTable");
		tm.setColumnHeaders(new String[] { "Group ", "Form", "Usage Count" });

		TableRow tr;
		TableCell td;
		int count = 0;
		boolean groupNameDisplayFlag = false;

		for (AFObject grp : dom.getChildren())
		{
			// Reset for each group so the group name appears only on the group's first row; later
			// rows get an empty name.
			groupNameDisplayFlag=false;
			for (AFObject def : grp.getChildren())
			{
				long usageCount =  consultationNoteDao.getFormInstanceCountByFormName(def.getPath().toString());
				tr = new TableRow();
				tr.setStyleClass("inventoryRow " + (count % 2 == 0 ? "evenRow" : "oddRow"));

				/* The group name is shown only for the first form of each group */

				td = new TableCell();
				td.setStyleClass("groupName");
				// New FormPage objects serve only as holders for a display name, so every cell in
				// this table carries a plain string through the same setValue path used by the
				// other tables.
				groupObj =  new FormPage();
				if (groupNameDisplayFlag)
				{
					groupObj.setName("");
				}else
				{
					groupObj.setName(grp.getName());
					groupNameDisplayFlag = true;

				}
				td.setValue(groupObj);
				tr.addCell(td);

				formObj =  new FormPage();
				formObj.setName(def.getLabel());
				td = new TableCell();
				td.setStyleClass("formName");
				td.setValue(formObj);
				tr.addCell(td);

				countObj =  new FormPage();
				// The long count is turned into text, so 42 becomes "42".
				countObj.setName(""+usageCount);
				td = new TableCell();
				td.setStyleClass("usageCount");
				td.setValue(countObj);
				tr.addCell(td);

				tm.addRow(tr);
				
				
				++count;

			}
		}
		return tm;
	}
	
	

	/**
	 * Maps an input type code to its column label. Codes 2 and 3 both show as "Numeric", and any
	 * code outside 0 to 10 gives an empty string.
	 */
	private String lookupInputType(int inputType)
	{
		switch (inputType)
		{
		case FormField.NONE:
			return "None";
		case FormField.TEXT:
			return "Text";
		case FormField.LONG:
			return "Numeric";
		case FormField.DOUBLE:
			return "Numeric";
		case FormField.DATE:
			return "Date";
		case FormField.LIST:
			return "List";
		case FormField.URL:
			return "URL";
		case FormField.TIME:
			return "Time";
		case FormField.BUTTON:
			return "Button";
		case FormField.FILE:
			return "File upload";
		case FormField.METADATA:
			return "Metadata";
		default:
			return "";

		}
	}

	/**
	 * Maps a field type code to a label within its input type. Input 5 with field type 102 gives
	 * "Radio", input 1 with 102 gives "", and input 8 gives a label only for 104. Any other input
	 * type yields "".
	 */
	private Object lookupFieldType(int inputType, int fieldType)
	{
		switch (inputType)
		{
		case FormField.TEXT:
			switch (fieldType)
			{
			case FormField.SINGLE_LINE:
				return "Single line";
			case FormField.MULTI_LINE:
				return "Multi line";
			default:
				return "";
			}
		case FormField.LIST:
			switch (fieldType)
			{
			case FormField.SINGLE_SELECT:
				return "Single-selection";
			case FormField.MULTI_SELECT:
				return "Multi-selection";
			case FormField.RADIO:
				return "Radio";
			case FormField.CHECKBOX:
				return "Checkbox";
			default:
				return "";
			}
		case FormField.BUTTON:
			if (fieldType == FormField.CALCULATION)
			{
				return "Calculation";
			}
			else
			{
				return "";
			}
		case FormField.METADATA:
			switch (fieldType)
			{
			case FormField.Audit_Created_By:
				return "Created by user";
			case FormField.Audit_Modified_By:
				return "Last modified by user";
			case FormField.Audit_Created_On:
				return "Creation date";
			case FormField.Audit_Modified_On:
				return "Last modified date";
			default:
				return "";
			}
		default:
			return "";
		}
	}
}
