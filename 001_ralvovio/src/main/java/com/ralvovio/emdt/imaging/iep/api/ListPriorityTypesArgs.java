package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListPriorityTypesArgs complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListPriorityTypesArgs")
public class ListPriorityTypesArgs
    extends ChosenInstitutionArgs
{


}
