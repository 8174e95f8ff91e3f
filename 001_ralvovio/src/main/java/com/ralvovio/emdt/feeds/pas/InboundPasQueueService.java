package com.ralvovio.emdt.feeds.pas;

import com.ralvovio.entities.PASData;

/**
 * Interface of an inbound PAS Patient Queue Service
 */
public interface InboundPasQueueService {

	/**
	 * Purge all requests and results for a fresh start
	 */
	void purgeAllRequestsAndResults();
	
	/**
	 * Get the PAS for the HOSPITAL_NUMBER
	 * @param hospitalNumber The hospital number to retrieve data for
	 * @return pasData (an entity containing PAS details and other fields), or null if we don't have it OR it's in the queue
	 */
	PASData getPasData(String hospitalNumber) throws Exception;
	
	/**
	 * Store the specified PAS data for later retrieval
	 * @param pasData the PAS data to store
	 */
	void storeIncomingPasData(PASData pasData);

}
