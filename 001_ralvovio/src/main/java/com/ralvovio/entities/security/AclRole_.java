/*
 * JPA static metamodel for AclRole. It inherits the principal attributes and adds members, a set
 * of strings.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AclRole.class)
public abstract class AclRole_ extends AclPrincipal_ {
    
    public static final String MEMBERS = "members";
    
    public static volatile EntityType<AclRole> class_;
    public static volatile SetAttribute<AclRole, String> members;

}
