/*
 * Spring service that converts hospital entities into HospitalsDTO objects, attaching each
 * hospital's image transfer mappings from ImageTransferMappingDAO. Reads build their DTOs through
 * addValuesToDTO. Edits compare the stored mappings with the submitted ones by image transfer code
 * and pass the DAO mappings to update, to add and to remove. resetHospitalFromSession clears
 * static hospital and user maps held on WebApp.
 */
package com.ralvovio.emdt.services;

import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.imaging.ImageTransferMapping;
import com.ralvovio.entities.imaging.ImageTransferMethod;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ImageTransferMappingDAO;
import com.ralvovio.referrals.dao.ImageTransferMethodDAO;
import com.ralvovio.referrals.dto.HospitalsDTO;
import com.ralvovio.webapp.WebApp;
import com.ralvovio.webapp.exception.HospitalException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("hospitalsService")
public class HospitalsServiceImpl implements HospitalsService {

	private static final Logger log = LoggerFactory
			.getLogger(HospitalsServiceImpl.class);

	@Autowired
	protected HospitalsDAO hospitalsDao;
	
	@Autowired
	protected ImageTransferMappingDAO imageTransferMappingDao;
	
	@Autowired
	protected ImageTransferMethodDAO imageTransferMethodDao;

	
	@Override
	public Hospitals getHospitalById(Integer id) throws HospitalException {
		return hospitalsDao.load(id);
	}

	
	@Override
	public List<HospitalsDTO> getAllHospitalsDto() {
		log.debug("START:: getAllHospitals() of HospitalsServiceImpl.class");
		List<ImageTransferMapping> imageTransferMappings = null;
		List<HospitalsDTO> hospitalsDTOlist = new ArrayList<HospitalsDTO>();
		List<Hospitals> hospitalsList = hospitalsDao.getAllHospitals();

		// Runs one mapping query per hospital, so n hospitals cost n+1 DAO calls.
		for (Hospitals hospital : hospitalsList) {
			imageTransferMappings = imageTransferMappingDao.getImgTransferMethodsByHospId(hospital.getId());
			HospitalsDTO hospitalsDTO = addValuesToDTO(hospital, imageTransferMappings);
			hospitalsDTOlist.add(hospitalsDTO);

		}
		log.debug("END:: getAllHospitals() of HospitalsServiceImpl.class");
		return hospitalsDTOlist;

	}

	/**
	 * Appends each mapping to the list returned by the DTO's getter, so that list must already
	 * exist on a new HospitalsDTO. An empty mapping list leaves it untouched.
	 */
	public HospitalsDTO addValuesToDTO(Hospitals hospital,List<ImageTransferMapping> imageTransferMappings) {
		HospitalsDTO hospitalsDTO = new HospitalsDTO();
		hospitalsDTO.setHospitalId(hospital.getId());
		hospitalsDTO.setHospitalName(hospital.getHospitalName());
		hospitalsDTO.setHospitalCode(hospital.getHospitalCode());
		hospitalsDTO.setHospitalDesc(hospital.getHospitalDesc());
		hospitalsDTO.setCentralHub(hospital.isCentralHub());
		hospitalsDTO.setCreationDate(hospital.getCreationDate());
		for(ImageTransferMapping imageTransferMapping : imageTransferMappings){
			hospitalsDTO.getImageTransferMapping().add(imageTransferMapping);
		}
		hospitalsDTO.setMeetingLocations(hospital.getMeetingLocations());
		hospitalsDTO.setVirtualhospital(hospital.isVirtualHospital());
		return hospitalsDTO;
	}

	@Override
	public List<HospitalsDTO> createNewHospital(HospitalsDTO hospitalsDTO) throws HospitalException {
		List<HospitalsDTO> hospitalsDTOList = null;
		Hospitals hospitals = hospitalsDao.createNewHospital(hospitalsDTO);
		// Returns null rather than an empty list when the DAO's new hospital has no id. Otherwise
		// it returns a freshly built DTO list of all hospitals.
		if(hospitals.getId()!=null){
			hospitalsDTOList = getAllHospitalsDto();
		}
		return hospitalsDTOList;
	}
	

	@Override
	public HospitalsDTO loadHospitalBasedOnId(Integer hospitalId) {
		Hospitals  hospital= hospitalsDao.load(hospitalId);
		List<ImageTransferMapping> imageTransferMappings = imageTransferMappingDao.getImgTransferMethodsByHospId(hospitalId);
		HospitalsDTO hospitalsDTO = addValuesToDTO(hospital, imageTransferMappings);
		return hospitalsDTO;
	}

	@Override
	public Boolean deleteHospitalBasedOnId(Integer id) throws HospitalException {
		List<ImageTransferMapping> imageTransferMappingsList = imageTransferMappingDao.getImgTransferMethodsByHospId(id);
		Boolean result  =  hospitalsDao.deleteHospitalBasedOnId(id ,imageTransferMappingsList);
		return result ;
	}

	@Override
	public Boolean editHospitalBasedOnId(HospitalsDTO hospitalsDTO)  throws HospitalException {
		List<ImageTransferMapping> imgTrnsfrMappngRemove = null;
		List<ImageTransferMapping> imgTrnsfrMappngEdit = null;
		List<ImageTransferMapping> imgTrnsfrMappngNew = null;
		
		// The submitted mappings are matched against the mappings stored for this hospital by
		// image transfer code.
		List<ImageTransferMapping> imgTrnsfrMappngModified =  hospitalsDTO.getImageTransferMapping();
		List<ImageTransferMapping> imgTrnsfrMappngOld = imageTransferMappingDao.getImgTransferMethodsByHospId(hospitalsDTO.getHospitalId());
		
		
		// Stored against submitted: index 0 holds stored mappings that were submitted again, with
		// isPreferred copied from the submitted one. Index 1 holds stored mappings that are no
		// longer submitted, and these become the removal list.
		List<Object>  imgTrnsfrEditRemove=getAddorRemoveList(imgTrnsfrMappngOld, imgTrnsfrMappngModified);
		if (imgTrnsfrEditRemove.size()>0){
			imgTrnsfrMappngEdit =  (List) imgTrnsfrEditRemove.get(0);
			imgTrnsfrMappngRemove =  (List) imgTrnsfrEditRemove.get(1);
		}
		// With the arguments reversed, index 1 holds submitted mappings that have no stored
		// counterpart, which are the ones to add. Example: stored {A,B} and submitted {B,C} give
		// edit [B], remove [A] and new [C].
		List<Object> imgTrnsfrEditNew=getAddorRemoveList(imgTrnsfrMappngModified, imgTrnsfrMappngOld);
		if(imgTrnsfrEditNew.size()>0){
			imgTrnsfrMappngNew = (List) imgTrnsfrEditNew.get(1);
		}
		// The DTO's mapping list is replaced by the edit list. The DAO therefore receives updates
		// through the DTO, and additions and removals as separate arguments.
		hospitalsDTO.setImageTransferMapping(imgTrnsfrMappngEdit);
		Boolean result =  hospitalsDao.editHospitalBasedOnId(hospitalsDTO,  imgTrnsfrMappngNew, imgTrnsfrMappngRemove);
		return result;
	}
	/**
	 * Splits the first list against the second by image transfer code, using a nested loop of
	 * size1 × size2 comparisons. Each matched item takes isPreferred from its partner and is added
	 * to the edit list once per matching partner, so repeated codes in the second list add it more
	 * than once. Always returns exactly two lists, edit then remove, even when both are empty.
	 */
	private List<Object> getAddorRemoveList(List<ImageTransferMapping> imgTrnsfrMppingMain,List<ImageTransferMapping> imgTrnsfrMappngModified){
		List<Object> imgTrnsfrMappngMain = new ArrayList<Object>();
		List<ImageTransferMapping> imgTrnsfrMappngRemove = new ArrayList<ImageTransferMapping>();
		List<ImageTransferMapping> imgTrnsfrMappngEdit = new ArrayList<ImageTransferMapping>();
		boolean matched=false;
		for(ImageTransferMapping mainImgTrnferMapping : imgTrnsfrMppingMain){
			 matched = false;
			for(ImageTransferMapping imageTransferMappingNew:imgTrnsfrMappngModified){
				if(mainImgTrnferMapping.getImgTansMethod().getImgTransCode().equals(imageTransferMappingNew.getImgTansMethod().getImgTransCode())){
					matched = true;
					mainImgTrnferMapping.setIsPreferred(imageTransferMappingNew.isIsPreferred());
					imgTrnsfrMappngEdit.add(mainImgTrnferMapping); //list for edit
				}
			}
			if(!matched){
				imgTrnsfrMappngRemove.add(mainImgTrnferMapping); //list for delete
			}
		}
		imgTrnsfrMappngMain.add(imgTrnsfrMappngEdit); 
		imgTrnsfrMappngMain.add(imgTrnsfrMappngRemove); 
		return imgTrnsfrMappngMain;
		
	}

	@Override
	public Boolean isHospitalCodeExists(String hospitalCode,Integer id) throws HospitalException {
		Boolean result = hospitalsDao.isHospitalCodeExists(hospitalCode, id);
		return result;
	}

	@Override
	public List<ImageTransferMethod> getAllImageTransferMethods() throws HospitalException {
		List<ImageTransferMethod> imageTransferMethod = imageTransferMethodDao.list();
		return imageTransferMethod;
	}

	@Override
	public Hospitals getVirtualHospital(){
		Hospitals hospital = hospitalsDao.getVirtualHospital();
		return hospital;
	}

	@Override
	public Hospitals loadHospitalByOrgCode(String hospitalCode) {
		return hospitalsDao.loadHospitalByOrgCode(hospitalCode);
	}

	@Override
	public List<Hospitals> getAllHospitals() {
		return hospitalsDao.getAllHospitals();
	}

	@Override
	public Hospitals getCentralHubHospital() {
		return hospitalsDao.getCentralHubHospital();
	}

	@Override
	public Map<Integer, Hospitals> getHospitalsByIdMap() {
		List<Hospitals> hospitalsList = hospitalsDao.list();
		// The map is keyed by hospital id. A HashMap keeps no order, and a repeated id keeps the
		// last hospital seen.
		Map<Integer, Hospitals> hospitalsMap = new HashMap<Integer,Hospitals>();
		for (Hospitals hospitals : hospitalsList) {
			hospitalsMap.put(hospitals.getId(), hospitals);
		}
		return hospitalsMap;	}
	
	@Override
	public List<Object []> getHospDetails(){
		
		return hospitalsDao.getHospDetails();
	}
	
	/**
	 * Replaces the static WebApp maps with new empty LinkedHashMaps, which drops the cached
	 * hospital lookups and the per-hospital user map together.
	 */
	@Override
	public void resetHospitalFromSession(WebApp webapp)
    {
        //Hospital master data
        WebApp.setHospMap(new LinkedHashMap<>());
        WebApp.setHospCodeIdMap(new LinkedHashMap<>());

        //reset any user data as well
        WebApp.setUsersByHospitalIdMap(new LinkedHashMap<>());
    }
}
