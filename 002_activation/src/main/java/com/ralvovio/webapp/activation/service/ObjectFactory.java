package com.ralvovio.webapp.activation.service;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface
 * in the com.ralvovio.webapp.activation.service package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation
 * for XML content. The Java representation of XML content can consist of schema derived interfaces
 * and classes representing the binding of schema type definitions, element declarations and model
 * groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory
{

    /**
     * JAXB reads this registry to map top-level element names to classes. Each QName here must
     * match the name and namespace in its XmlElementDecl.
     */
    private final static QName _ActivateResponse_QNAME = new QName("http://service.activation.webapp.ralvovio.com/", "activateResponse");

    /**
     * Capitalised, unlike the others, to match the fault detail element named on the WebFault
     * annotation.
     */
    private final static QName _ActivationException_QNAME = new QName("http://service.activation.webapp.ralvovio.com/", "ActivationException");

    private final static QName _Activate_QNAME = new QName("http://service.activation.webapp.ralvovio.com/", "activate");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes
     * for package: com.ralvovio.webapp.activation.service
     * 
     */
    public ObjectFactory()
    {
    }

    /**
     * Create an instance of {@link ActivationException }
     * 
     */
    public ActivationException createActivationException()
    {
        // Plain instances carry no element name; the overloads taking a value below wrap them with
        // one.
        return new ActivationException();
    }

    /**
     * Create an instance of {@link Activate }
     * 
     */
    public Activate createActivate()
    {
        return new Activate();
    }

    /**
     * Create an instance of {@link ActivateResponse }
     * 
     */
    public ActivateResponse createActivateResponse()
    {
        return new ActivateResponse();
    }

    /**
     * Create an instance of {@link SignedProperties }
     * 
     */
    public SignedProperties createSignedProperties()
    {
        return new SignedProperties();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ActivateResponse }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://service.activation.webapp.ralvovio.com/", name = "activateResponse")
    public JAXBElement<ActivateResponse> createActivateResponse(final ActivateResponse value)
    {
        // A null scope makes this a global element declaration. The class argument is the declared
        // type used to marshal the value under this name.
        return new JAXBElement<ActivateResponse>(_ActivateResponse_QNAME, ActivateResponse.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ActivationException }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://service.activation.webapp.ralvovio.com/", name = "ActivationException")
    public JAXBElement<ActivationException> createActivationException(final ActivationException value)
    {
        // Wraps a fault detail bean so it is written as the named ActivationException element.
        return new JAXBElement<ActivationException>(_ActivationException_QNAME, ActivationException.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link Activate }{@code >}
     * 
     */
    @XmlElementDecl(namespace = "http://service.activation.webapp.ralvovio.com/", name = "activate")
    public JAXBElement<Activate> createActivate(final Activate value)
    {
        return new JAXBElement<Activate>(_Activate_QNAME, Activate.class, null, value);
    }

}
