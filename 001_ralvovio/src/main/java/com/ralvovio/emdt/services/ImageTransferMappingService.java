/*
 * Contract for fetching one image transfer method by a lookup string.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.imaging.ImageTransferMethod;

public interface ImageTransferMappingService {
	
	public ImageTransferMethod getAllTheImageTransferMethodByName(String ImageTransferMethod);
	
}
