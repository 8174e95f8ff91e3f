/*
 * Generic persistence contract for entity type T: listing, loading by integer id, saving,
 * updating, merging, deleting and evicting.
 */
package com.ralvovio.util;

import java.util.List;

public interface DataAccessObject<T> {
  List<T> list();
  List<T> list(List<Integer> idList);
  T load(Integer id);
  void save(T obj);
  void update(T obj);
  void merge(T obj);
  void delete(T obj);
  void delete(List<T> objects);
  int delete(Integer[] objects);
	void evict(T obj);
}
