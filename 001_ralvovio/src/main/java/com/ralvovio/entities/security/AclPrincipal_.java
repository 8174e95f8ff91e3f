/*
 * JPA static metamodel for AclPrincipal, holding the attributes shared by every principal
 * subclass: id, name and the derived unique principalId.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AclPrincipal.class)
public abstract class AclPrincipal_ {
    
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String PRINCIPAL_ID = "principalId";
    
    public static volatile EntityType<AclPrincipal> class_;
    public static volatile SingularAttribute<AclPrincipal, Integer> id;
    public static volatile SingularAttribute<AclPrincipal, String> name;
    public static volatile SingularAttribute<AclPrincipal, String> principalId;

}
