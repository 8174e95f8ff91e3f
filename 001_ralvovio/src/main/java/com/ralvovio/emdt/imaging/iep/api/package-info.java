/**
 * Places every element of this package in one target namespace, and QUALIFIED means child elements
 * carry that namespace too, not only the root elements.
 */
@XmlSchema(namespace = "https://nww.iepservice.nhs.uk/API/2010/10/10/", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ralvovio.emdt.imaging.iep.api;

import jakarta.xml.bind.annotation.XmlNsForm;
import jakarta.xml.bind.annotation.XmlSchema;
