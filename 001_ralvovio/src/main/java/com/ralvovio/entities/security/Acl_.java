/*
 * JPA static metamodel for the Acl entity. The string constants name its attributes for
 * string-based criteria queries, and the persistence provider assigns the volatile static fields
 * when the persistence unit starts, for type-safe queries.
 */
package com.ralvovio.entities.security;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SetAttribute;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@SuppressWarnings("rawtypes")
@StaticMetamodel(Acl.class)
public abstract class Acl_ {

    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String OWNER = "owner";
    public static final String ENTRIES = "entries";

    public static volatile EntityType<Acl> class_;
    public static volatile SingularAttribute<Acl, Integer> id;
    public static volatile SingularAttribute<Acl, String> name;
    public static volatile SingularAttribute<Acl, String> owner;
    public static volatile SetAttribute<Acl, AclEntry> entries;

}
