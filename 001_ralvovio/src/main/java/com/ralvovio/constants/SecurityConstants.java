/*
 * Collects string constants for login handling, mostly LDAP: separators, search filters, message
 * fragments and configuration property keys. As interface fields they are implicitly public,
 * static and final.
 */
package com.ralvovio.constants;

public interface SecurityConstants {
	 String SLASH = "/";
	 String ATTHERATE = "@";
	 String FOLLOW = "follow" ;
	 String TRUE = "true";
	 String LOCAL = "local";
	 String  LDAP_CN = "cn";
	 /**
	  * The filters use numbered placeholders, {0} here and {1} in the sAMAccountName filter, so
	  * each expects the user value at a different argument position when formatted.
	  */
	 String LDAP_UID_FILTER = "uid={0}";
	 String ERROR_CODE_49 = "error code 49";
	 String DATA_525 = "data 525";
	 String DATA_52e = "data 52e";
	 String DATA_530 = "data 530";
	 String DATA_531 = "data 531";
	 String DATA_532 = "data 532";
	 String DATA_533 = "data 533";
	 String DATA_701 = "data 701";
	 String DATA_773 = "data 773";
	 String DATA_775 = "data 775";

	 String LDAP_ATTR_MEMBEROF = "memberOf";
	 /**
	  * The remaining values are names of properties or attributes to look up, not the settings
	  * themselves.
	  */
	 String LDAP_ROLE_PROPERTY_NAME = "ldap.role";
	 String LDAP_GROUP_PROPERTY_NAME = "ldap.group";
	 String SESSION_ROLES_NAME = "roles";
	 String PROPERTY_FILE_EXTENSION = ".properties";
	 String LDAP_DOMAIN_NAMES = "ldap.domain.names";
	 String LDAP_CONNECTION_URL = "ldap.server.connectionurl";
	 String JAVA_NAMING_REFERRAL = "java.naming.referral";
	 String LDAP_SERVER_SECURITY_DOMAIN_NAMES = "ldap.server.security.domain";
	 String LDAP_AUTHENTICATION_SERVICE_ISACTIVATED = "ldap.authentication.service.isActivated";
	 String LDAP_SEARCH_FILTER_SAM_ACCOUNT_NAME = "(&(objectClass=user)(sAMAccountName={1}))";
	 String LDAP_CONFIG_USE_USER_PRINCIPAL_NAME = "ldap.authentication.use.upn";


}
