/*
 * Spring service that resolves one image transfer method through ImageTransferMethodDAO.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.referrals.dao.ImageTransferMethodDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("imageTransferMappingService")
public class ImageTransferMappingServiceImpl implements ImageTransferMappingService {

	
	@Autowired
	private ImageTransferMethodDAO imageTransferMethodDao;

	

	
	@Override
	public ImageTransferMethod getAllTheImageTransferMethodByName(
			String ImageTransferMethod) {
		
		
		// Despite the method's name, a single method is returned, looked up by its code rather
		// than by name.
		return imageTransferMethodDao.getImgTransferMethodByCode(ImageTransferMethod);
	}
	
	
}
