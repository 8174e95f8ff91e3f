/**
 * Sets the namespace for schema types and elements bound in this package.
 */
@XmlSchema(namespace = "http://service.activation.webapp.ralvovio.com/")
package com.ralvovio.webapp.activation.service;

import javax.xml.bind.annotation.XmlSchema;
