/*
 * Empty class: it declares no fields, constructors or methods of its own.
 */
package com.ralvovio.webapp;

public class HibernateConfiguration {
}
