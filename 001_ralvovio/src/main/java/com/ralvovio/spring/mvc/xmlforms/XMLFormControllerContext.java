/*
 * Holds the state of one multi-page form: a DOM model whose /form/page elements contain input
 * elements marked class='input', a map of user values keyed by field id, and an InputFieldData per
 * id. The constructor counts the pages. mergeNewData then reads request values for the current
 * page only, converting non-select values through the registered TypeConverters and flagging
 * failures invalid. validate walks every page to set page numbers and the required, valid and
 * relevant flags, and calculateValues overwrites fields that carry a calculate attribute. Type
 * converters must be set before merging any field with a type attribute.
 */
package com.ralvovio.spring.mvc.xmlforms;

import com.ralvovio.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Context for a form being processed and displayed. This maintains
 * the XML form model data, input field data, data entered by a user and
 * various other data.
 * 
 *
 */
public class XMLFormControllerContext
{
    private static final Logger log = LoggerFactory.getLogger(XMLFormControllerContext.class);

    /**
     * The XPath instance to use while this context is alive.
     */
    private XPath xpath = XPathFactory.newInstance().newXPath();
    /**
     * Values are keyed by field id: a String[] for select fields, a converted object or the raw
     * text for other inputs, or the placeholder from calculateValues.
     */
    private Map<String, Object> data = new HashMap<>(200);

    private Document model;
    /**
     * Pages are counted from 1 to match XPath positions, so page 1 is /form/page[1].
     */
    private int currentPage = 1;
    /**
     * Set only in the constructor; replacing the model with setModel leaves this count unchanged.
     */
    private int numberOfPages;
    /**
     * Entries are created on first use by getFieldData and are never removed here, so flags
     * persist across requests for the life of the context.
     */
    private Map<String, InputFieldData> fieldDataMap = new HashMap<>(200);
    /**
     * Only stored and returned by this class.
     */
    private String actionRequiredRequestParamKey;

    /**
     * Keyed by a field's type attribute, and null until setTypeConverters is called.
     */
    private Map<String, TypeConverter> typeConverters;

    public String getActionRequiredRequestParamKey()
    {
        return actionRequiredRequestParamKey;
    }

    public void setActionRequiredRequestParamKey(String actionRequiredRequestParamKey)
    {
        this.actionRequiredRequestParamKey = actionRequiredRequestParamKey;
    }

    /**
     * If the page query fails, the error is only logged and numberOfPages stays 0, so no next page
     * is ever reported.
     */
    public XMLFormControllerContext(Document model)
    {
        this.model = model;
        try
        {
            NodeList pages = (NodeList) xpath.evaluate("/form/page", model, XPathConstants.NODESET);
            numberOfPages = pages.getLength();
        }
        catch (XPathExpressionException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    public void mergeNewData(HttpServletRequest request)
    {
        if (log.isDebugEnabled())
            log.debug("Merging new data from request");

        // Request parameter names must equal field ids for their values to be picked up.
        mergeNewData(request.getParameterMap());
    }

    /**
     * Merges the new data from the form (that is, the data entered by the user) for the current
     * page. Values of select fields are stored as an array of strings; other values are converted
     * according to the field's type attribute.
     *
     * @param newData
     */
    public void mergeNewData(Map<String, String[]> newData)
    {
        if (log.isDebugEnabled())
            log.debug("Merging new data from map");
        try
        {
            NodeList fields = (NodeList)xpath.evaluate("/form/page[" + currentPage + "]//*[@class='input']", model, XPathConstants.NODESET);
            int size = fields.getLength();
            
            if (log.isDebugEnabled())
                log.debug("Found " + size + " fields for page " + currentPage);

            for (int i = 0; i < size; i++)
            {
                Element field = (Element)fields.item(i);
                String id = field.getAttribute("id");

                // The flags are reset before the value is read, so a field that failed conversion
                // earlier becomes valid again once it is cleared or resubmitted.
                InputFieldData fd = getFieldData(id);
                fd.setPage(currentPage);
                fd.setValid(true);

                // Get the value
                String[] newValue = newData.get(id);
                // A missing parameter, or a single empty value, removes the stored value; for
                // example age=[""] erases a previous age. Several values with an empty first one
                // are not removed here.
                if (newValue == null || (newValue.length == 1 && StringUtils.isEmpty(newValue[0])))
                {
                    data.remove(id);
                    continue;
                }

                String elementName = field.getTagName();
                // Select fields keep all submitted values unconverted, so a multi-select stores
                // each choice.
                if ("select".equals(elementName))
                {
                    if (log.isDebugEnabled())
                        log.debug("Type = array");
                    data.put(id, newValue); // array of Strings
                }
                else
                {
                    String type = field.getAttribute("type");
                    if (log.isDebugEnabled())
                        log.debug("Type = " + type);
                    try
                    {
                        // Other fields use only the first value. If that value is empty, which can
                        // happen only when several values were sent, nothing is stored and the old
                        // value stays.
                        if (StringUtils.isNotEmpty(newValue[0]))
                        {
                            data.put(id, convertData(type, newValue[0], field.getAttribute("pattern")));
                            if (log.isDebugEnabled())
                                log.debug("value successfully converted. Setting valid");
                        }

                        fd.setValid(true);
                    }
                    catch (TypeConversionException e)
                    {
                        log.error("Exception while converting data. Field = " + id + " value = " + newValue[0]);
                        // The raw text replaces any earlier converted value, so the entered text
                        // is kept alongside the invalid flag.
                        data.put(id, newValue[0]);
                        fd.setValid(false);
                    }
                }
            }
        }
        catch (XPathExpressionException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Empty type and pattern are turned into null first. With a type, the converter registered
     * under that exact key does the work. An unknown type only logs a warning and, like a field
     * without a type, returns the text unchanged. typeConverters must be set whenever a type is
     * present.
     */
    private Object convertData(String type, String value, String pattern) throws TypeConversionException
    {
        if (StringUtils.isEmpty(type))
            type = null;
        if (StringUtils.isEmpty(pattern))
            pattern = null;

        if (type != null)
        {
            TypeConverter converter = typeConverters.get(type);
            if (converter != null)
            {
                return converter.convert(value, pattern);
            }
            log.warn("Field specified as " + type + " but no converter registered");
        }

        if (log.isDebugEnabled())
            log.debug("Nothing to convert, returning " + value);

        return value;
    }

    /**
     * Validate the page
     */
    public void validate()
    {
        if (log.isDebugEnabled())
        {
            log.debug("Validating");
        }
        // Loop through all the fields
        try
        {
            NodeList pages = (NodeList)xpath.evaluate("/form/page", model, XPathConstants.NODESET);
            int size = pages.getLength();
            if (log.isDebugEnabled())
            {
                log.debug("Validating " + size + " pages");
            }
            for (int i = 0; i < size; i++)
            {
                Element page = (Element)pages.item(i);
                NodeList fields = (NodeList)xpath.evaluate(".//*[@class='input']", page, XPathConstants.NODESET);
                int fieldsSize = fields.getLength();
                if (log.isDebugEnabled())
                {
                    log.debug("Validating " + fieldsSize + " fields");
                }
                for (int x = 0; x < fieldsSize; x++)
                {
                    Element field = (Element)fields.item(x);
                    String id = field.getAttribute("id");
                    if (log.isDebugEnabled())
                    {
                        log.debug("Validating field " + id);
                    }
                    InputFieldData fd = getFieldData(id);
                    // Page numbers come from the loop index plus one, matching the 1-based
                    // numbering of currentPage.
                    fd.setPage(i + 1);
                    String requiredExp = field.getAttribute("required");

                    if (log.isDebugEnabled())
                        log.debug("Setting field to not required");

                    // Required is cleared on every pass before the attribute is looked at, so a
                    // field with no required attribute is never left required.
                    fd.setRequired(false);
                    if (StringUtils.isNotEmpty(requiredExp))
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Field " + id + " has required expression " + requiredExp);
                        }
                        // The required expression is not evaluated; the field is treated as not required
                        boolean required = false;

                        if (log.isDebugEnabled())
                            log.debug("Expression evaluated to " + required);

                        fd.setRequired(required);

                        if (log.isDebugEnabled())
                            log.debug("Setting required to " + required);

                        if (required && data.get(id) != null)
                        {
                            if (log.isDebugEnabled())
                                log.debug("Field is required but has no value. Setting invalid");

                            fd.setValid(false);
                        }
                    }
                    String validateExp = field.getAttribute("validate");
                    if (StringUtils.isNotEmpty(validateExp))
                    {
                        // The validate expression is not evaluated; the field is treated as valid
                        if (log.isDebugEnabled())
                        {
                            log.debug("validate expression = " + validateExp);
                        }
                        boolean valid = true;
                        if (log.isDebugEnabled())
                            log.debug("Setting valid = " + valid);

                        // This overrides a false flag set by mergeNewData after a failed
                        // conversion; fields without a validate attribute keep whatever flag
                        // merging left.
                        fd.setValid(valid);
                    }
                    String relevantExp = field.getAttribute("relevant");
                    if (StringUtils.isNotEmpty(relevantExp))
                    {
                        // The relevant expression is not evaluated; the field is treated as relevant
                        if (log.isDebugEnabled())
                        {
                            log.debug("relevant expression = " + relevantExp);
                        }
                        boolean relevant = true;
                        if (log.isDebugEnabled())
                            log.debug("Setting relevant = " + relevant);
                        // Relevant is only ever set to true here, and fields without a relevant
                        // attribute keep their earlier value.
                        fd.setRelevant(relevant);
                    }
                }
            }
        }
        catch (XPathExpressionException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the cached entry or creates and stores one, so merge and validate share one
     * InputFieldData per id.
     */
    private InputFieldData getFieldData(String id)
    {
        InputFieldData fd = fieldDataMap.get(id);
        if (fd == null)
        {
            fd = new InputFieldData(id);
            fieldDataMap.put(id, fd);
        }
        return fd;
    }

    public void calculateValues()
    {
        try
        {
            // Matches elements on any page that carry a calculate attribute, whatever their class.
            NodeList fields = (NodeList)xpath.evaluate("/form/page//*[@calculate]", model, XPathConstants.NODESET);
            int size = fields.getLength();
            for (int i = 0; i < size; i++)
            {
                Element field = (Element)fields.item(i);
                String id = field.getAttribute("id");
                String calExp = field.getAttribute("calculate");

                if (calExp != null)
                {
                    // The calculation is not evaluated; a placeholder result is stored
                    Object result = "CALCRESULT";
                    // The placeholder replaces any value the user entered under the same id.
                    data.put(id, result);
                }
            }
        }
        catch (XPathExpressionException e)
        {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * @return the currentPage
     */
    public int getCurrentPage()
    {
        return currentPage;
    }

    /**
     * @param currentPage the currentPage to set
     */
    public void setCurrentPage(int currentPage)
    {
        // There is no range check: a value outside 1 to numberOfPages is kept, and mergeNewData
        // then finds no fields; for example page[0] selects nothing.
        this.currentPage = currentPage;
    }

    /**
     * @return the numberOfPages
     */
    public int getNumberOfPages()
    {
        return numberOfPages;
    }

    /**
     * @return the data
     */
    public Map<String, Object> getData()
    {
        // Returns the live map, so a caller's changes are seen by later merges.
        return data;
    }

    /**
     * @param data the data to set
     */
    public void setData(Map<String, Object> data)
    {
        // The given map is used directly and receives all later merges.
        this.data = data;
    }

    /**
     * @return the model
     */
    public Document getModel()
    {
        return model;
    }

    /**
     * @param model the model to set
     */
    public void setModel(Document model)
    {
        // The page count is not recomputed, and field data from the old model remains.
        this.model = model;
    }

    /**
     * @return the xpath
     */
    public XPath getXpath()
    {
        return xpath;
    }

    /**
     * @param xpath the xpath to set
     */
    public void setXpath(XPath xpath)
    {
        this.xpath = xpath;
    }

    /**
     * @return the fieldDataMap
     */
    public Map<String, InputFieldData> getFieldDataMap()
    {
        // Live map; the same instances are updated by merge and validate.
        return fieldDataMap;
    }

    /**
     * @return true if the form can be moved to the next page
     */
    public boolean isNextPageAvailable()
    {
        // With three pages, pages 1 and 2 allow next and page 3 does not. If page counting failed
        // the count is 0, and this is false for page 1.
        return currentPage < numberOfPages;
    }

    /**
     * @return true if the form can be moved to the previous page
     */
    public boolean isPreviousPageAvailable()
    {
        // Page 1 is the first page, so only higher pages can go back.
        return currentPage > 1;
    }

    /**
     * @param typeConverters sets the type converter map
     */
    public void setTypeConverters(Map<String, TypeConverter> typeConverters)
    {
        // Must be called before mergeNewData meets a field with a type attribute.
        this.typeConverters = typeConverters;
    }

}
