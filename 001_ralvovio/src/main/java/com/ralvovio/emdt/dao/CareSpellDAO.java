/*
 * CareSpell data access contract that adds one lookup of a care spell by its GUID string.
 */
package com.ralvovio.emdt.dao;

import com.ralvovio.entities.CareSpell;
import com.ralvovio.util.DataAccessObject;

public interface CareSpellDAO  extends DataAccessObject<CareSpell> {

	CareSpell getCarespellByGuid(String carespellGuid);

}
