/*
 * Callback contract pairing handle, which takes a ResultSet, with getResult, which returns a T.
 */
package com.ralvovio.emdt.export;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {
  public void handle(ResultSet rs);  
  public T getResult();
}
