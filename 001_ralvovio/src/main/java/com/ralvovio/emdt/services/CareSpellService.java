package com.ralvovio.emdt.services;

import com.ralvovio.entities.CareSpell;

import java.util.List;

/**
 * Interface for data access to patient care spell data
 */
public interface CareSpellService {
	/**
	 * Returns a single care spell record using the ID
	 * @param csId
	 * @return the care spell
	 */
	public CareSpell load(int csId);
	
	
	/**
	 * Returns all care spell records
	 * @return all care spells
	 */
	public List<CareSpell> list();

	/**
	 * Evicts a CareSpell object from the persistence session
	 * @param cs the CareSpell to be evicted.
	 */
	public void evict(CareSpell cs);
}
