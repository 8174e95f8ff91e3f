/*
 * JPA static metamodel for UserMessagingSettings. The provider fills the volatile attribute fields
 * when the persistence unit starts, and typed criteria queries use them. The string constants hold
 * the same property names for APIs that take names, so each must match a getter-derived property
 * exactly.
 */
package com.ralvovio.entities.messaging;

import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;
import jakarta.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(UserMessagingSettings.class)
public abstract class UserMessagingSettings_ {
    
    public static final String USER_MESSAGING_SETTING_ID = "userMessagingSettingId";
    public static final String USER_ID = "userId";
    public static final String MESSAGING_ID = "messagingId";
    public static final String PREFERENCE = "preference";
    /**
     * This is the property name "active", not the column isActive.
     */
    public static final String ACTIVE = "active";
    public static final String TYPE = "type";

    public static volatile EntityType<UserMessagingSettings> class_;
    public static volatile SingularAttribute<UserMessagingSettings, Integer> userMessagingSettingId;
    public static volatile SingularAttribute<UserMessagingSettings, Integer> userId;
    public static volatile SingularAttribute<UserMessagingSettings, Integer> messagingId;
    public static volatile SingularAttribute<UserMessagingSettings, Boolean> preference;
    public static volatile SingularAttribute<UserMessagingSettings, Boolean> active;
    public static volatile SingularAttribute<UserMessagingSettings, String> type;

}
