/*
 * JPA static metamodel for AclGroup. It inherits the principal attributes and adds members, a set
 * of strings.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AclGroup.class)
public abstract class AclGroup_ extends AclPrincipal_ {
    
    public static final String MEMBERS = "members";
    
    public static volatile EntityType<AclGroup> class_;
    public static volatile SetAttribute<AclGroup, String> members;

}
