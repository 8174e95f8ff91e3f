/*
 * Generic contract for exporting entities one at a time or in lists, and for deleting lists.
 */
package com.ralvovio.emdt.export;

import java.util.List;

public interface EDMTExportService<T> {

	void saveOrUpdate(T t);
	void saveOrUpdate(List<T> list);
	void delete(List<T> listToDelete);
	
}
