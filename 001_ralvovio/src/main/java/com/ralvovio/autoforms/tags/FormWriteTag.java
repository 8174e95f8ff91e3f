/*
 * Renders the codes stored for one form field as readable text in a JSP page. It reads a
 * ConsultationNoteInstance that UseFormTag put in page scope, fetches the field's values and
 * definition, and turns each code into a label through the field's named list when one is set. The
 * results are written joined as an English list. Nothing is written when the page holds no
 * instance under the given name.
 */
package com.ralvovio.autoforms.tags;

import com.ralvovio.entities.NamedList;
import com.ralvovio.entities.autoforms.ConsultationNoteInstance;
import com.ralvovio.entities.autoforms.FormField;
import com.ralvovio.entities.autoforms.ValueData;
import com.ralvovio.webapp.ListManager;
import com.ralvovio.webapp.ListSession;

import jakarta.servlet.jsp.JspException;
import jakarta.servlet.jsp.JspWriter;
import jakarta.servlet.jsp.tagext.TagSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FormWriteTag extends TagSupport {

	private static final long serialVersionUID = -6540175736876307012L;

	private static final Logger log = LoggerFactory.getLogger(FormWriteTag.class);
	
	/**
	 * Page-scope attribute key of the form instance; it must match the id given to UseFormTag
	 * earlier on the same page.
	 */
	private String name;
	private String property;
	private String ifEmpty;
	
	@Override
	public int doStartTag() throws JspException {
		log.debug("Writing value for field name " + property);
		ConsultationNoteInstance cni = (ConsultationNoteInstance) pageContext.getAttribute(name);
		if (cni != null) {
			ValueData[] vals = cni.getValue(property);
			StringBuilder sb = new StringBuilder();
			if(vals == null) {
				vals = new ValueData[0];
			}
			if (vals.length == 0 && ifEmpty != null) {
				sb.append(ifEmpty);
				log.debug("Using ifEmpty attribute");
			} else {
				// With no definition for the property, the buffer stays empty and an empty string
				// is written.
				FormField fld = cni.getDefinition().getField(property);
				if (fld != null) {
					String listName = fld.getOptionsMapName();
					NamedList nl = null;
					if (listName != null) {
						ListManager lm = ListSession.getListManager();
						// The options list is looked up under the fixed group "EMDT". A field with
						// no list name gets a fresh NamedList, so nl is set on both branches.
						nl = lm.getList("EMDT", listName);
					} else {
						nl = new NamedList();
					}
					// First get a list of values with non-null entries
					List<String> nonNullVals = new ArrayList<String>();
					// Null entries and blank codes are dropped first, so the separator logic below
					// counts only values that will print.
					for (ValueData s : vals) {
						if (s != null && StringUtils.isNotEmpty(s.getCode()))
							nonNullVals.add(s.getCode());
					}
					// Now iterate through non-null values and append them
					for (int i = 0; i < nonNullVals.size(); i++) {
						String label = nl.getValue(nonNullVals.get(i));
						sb.append(label != null ? label : nonNullVals.get(i));
						// The next-to-last item gets " and ", earlier items get ", ", and the last
						// gets nothing. Codes A, B, C give "A, B and C"; two give "A and B"; one
						// gives just "A".
						if (nonNullVals.size() > 1) {
							if (i == nonNullVals.size() - 2)
								sb.append(" and ");
							else if (i != nonNullVals.size() - 1)
								sb.append(", ");
						}
					}
				}
			}
			JspWriter out = pageContext.getOut();
			// A write failure is only printed. The tag still returns SKIP_BODY and the page
			// carries on.
			try {
				out.write(sb.toString());	
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return SKIP_BODY;
	}

	public String getIfEmpty() {
		return ifEmpty;
	}

	public void setIfEmpty(String ifEmpty) {
		this.ifEmpty = ifEmpty;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	

}
