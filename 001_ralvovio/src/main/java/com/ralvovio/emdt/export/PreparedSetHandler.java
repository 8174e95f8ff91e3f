/*
 * Callback contract: implementations receive a PreparedStatement through set and return nothing.
 */
package com.ralvovio.emdt.export;

import java.sql.PreparedStatement;

public interface PreparedSetHandler {
  public void set(PreparedStatement pStatement);
}
