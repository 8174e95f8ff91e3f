/*
 * Implements care-spell access by passing each call straight to the injected CareSpellDAO: load by
 * id, list all, and evict from the persistence session. It adds no checks or caching, so results
 * and exceptions from the DAO reach callers unchanged.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.entities.CareSpell;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service implementation for data access to care spell data
 */
@Service("careSpellService")
public class CareSpellServiceImpl implements CareSpellService {
	@Autowired
	private CareSpellDAO careSpellDao;
	
	
	/**
	 * Returns a single care spell record using the ID
	 * @param csId
	 * @return the care spell
	 */
	public CareSpell load(int csId) {
		return careSpellDao.load(csId);
	}
	
	
	/**
	 * Returns all care spell records
	 * @return all care spells
	 */
	public List<CareSpell> list() {
		return careSpellDao.list();
	}

	/**
	 * Evicts a CareSpell object from the persistence session
	 * @param cs the CareSpell to be evicted.
	 */
	public void evict(CareSpell cs) {
		careSpellDao.evict(cs);
	}
}
