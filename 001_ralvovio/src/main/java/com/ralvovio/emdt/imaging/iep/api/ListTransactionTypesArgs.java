package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ListTransactionTypesArgs complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ListTransactionTypesArgs")
public class ListTransactionTypesArgs
    extends ChosenInstitutionArgs
{


}
