/*
 * JPA static metamodel for AclEntry, giving typed attributes and name constants for id, the level
 * bitmask, the principal and the owning acl. The primitive int level appears as an Integer
 * attribute.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AclEntry.class)
public abstract class AclEntry_ {
    
    public static final String ID = "id";
    public static final String LEVEL = "level";
    public static final String PRINCIPAL = "principal";
    public static final String ACL = "acl";
    
    public static volatile EntityType<AclEntry> class_;
    public static volatile SingularAttribute<AclEntry, Integer> id;
    public static volatile SingularAttribute<AclEntry, Integer> level;
    public static volatile SingularAttribute<AclEntry, AclPrincipal> principal;
    public static volatile SingularAttribute<AclEntry, Acl> acl;

}
