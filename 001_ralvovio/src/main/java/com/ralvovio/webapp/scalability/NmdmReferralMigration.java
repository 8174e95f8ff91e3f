/*
 * Standalone job that rebuilds the referral details of NMDM referrals at the virtual hospital. It
 * loads a Spring context from /WEB-INF/spring/mvc.xml on the classpath to obtain its DAOs, then
 * indexes that hospital's NMDM pathways by id. For each NMDM referral it builds fresh
 * ReferralDetails that copy the old status, hospitals and users, points them at the pathway with
 * the same definition id, and merges the updated care spell.
 */
package com.ralvovio.webapp.scalability;

import com.ralvovio.emdt.dao.CareSpellDAO;
import com.ralvovio.emdt.dao.hibernate.HibernateReferralsDefinitionDAO;
import com.ralvovio.entities.CareSpell;
import com.ralvovio.entities.Hospitals;
import com.ralvovio.entities.ReferralDetails;
import com.ralvovio.entities.ReferralsDefinition;
import com.ralvovio.referrals.dao.HospitalsDAO;
import com.ralvovio.referrals.dao.ReferralDetailsDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class NmdmReferralMigration
{
	private ReferralDetailsDAO referralDetailsDao;
	private HospitalsDAO hospitalsDao;
	private CareSpellDAO careSpellDao;
	protected HibernateReferralsDefinitionDAO referralsDefinitionDao;
	private ClassPathXmlApplicationContext ctx;

	
	public NmdmReferralMigration() 
	{
		ctx = new ClassPathXmlApplicationContext("/WEB-INF/spring/mvc.xml");
		referralDetailsDao = (ReferralDetailsDAO) ctx.getBeanFactory().getBean("referralDetailsDao");
		hospitalsDao = (HospitalsDAO) ctx.getBeanFactory().getBean("hospitalsDao");
		careSpellDao = (CareSpellDAO) ctx.getBeanFactory().getBean("careSpellDao");
		referralsDefinitionDao = (HibernateReferralsDefinitionDAO) ctx.getBeanFactory().getBean("referralsDefinitionDao");
    }
	
	/**
	 * Replaces the referral details of each NMDM referral's care spell with a copy
	 * linked to the matching NMDM pathway.
	 */
	private void doMigration()
	{
		System.out.println("Starting migration...");

		// Both the pathway list and the referral list are restricted to this hospital's id.
		Hospitals hospitals = this.hospitalsDao.getVirtualHospital();

		List<ReferralsDefinition> referralsDefinitionList = this.referralsDefinitionDao.listNmdmPathways(hospitals.getId());
		
		// Keyed by definition id; if two pathways share an id, the later one wins.
		Map<Integer, ReferralsDefinition> referralsDefinitionIdMap = new HashMap<Integer, ReferralsDefinition>();
		
		for( ReferralsDefinition rd : referralsDefinitionList )
		{
			referralsDefinitionIdMap.put(rd.getId(), rd);
		}

		List<ReferralDetails> rdDetails = this.referralDetailsDao.listNMDMReferrals(hospitals.getId());

		for (ReferralDetails referralDetails : rdDetails) 
		{
			CareSpell cs = referralDetails.getCareSpell();
			
			ReferralDetails referralDetailsNmdm = new ReferralDetails();
			
			referralDetailsNmdm.setReferralStatus(referralDetails.getReferralStatus());
			referralDetailsNmdm.setReferringFromHospitalId(referralDetails.getReferringFromHospitalId());
			referralDetailsNmdm.setReferringToHospitalId(referralDetails.getReferringToHospitalId());
			// The definition comes from the pathway map, so the copy refers to the instance listed
			// for the virtual hospital; an id missing from the map leaves the definition null.
			referralDetailsNmdm.setReferralsDefinition(referralsDefinitionIdMap.get(referralDetails.getReferralsDefinition().getId()));
			referralDetailsNmdm.setReferringSpecialistUser(referralDetails.getReferringSpecialistUser());
			referralDetailsNmdm.setReferredFromUser(referralDetails.getReferredFromUser());
			referralDetailsNmdm.setReferredToUser(referralDetails.getReferredToUser());
			
			// The definition is cleared on whichever details the care spell currently holds before
			// those details are replaced.
			cs.getReferralDetails().setReferralsDefinition(null);
			cs.setReferralDetails(referralDetailsNmdm);

			// Each care spell is merged separately inside the loop, with one DAO call per
			// referral.
			this.careSpellDao.merge(cs);
		}

	}

	/**
	 * Main method.
	 * @param args Command line args.
	 */
	public static void main( String[] args )
	{
		NmdmReferralMigration app = new NmdmReferralMigration();
		try
		{
			app.doMigration();
		}
		finally
		{
			app.ctx.close();
		}
	}	

	public void run(final String... args) throws Exception
	{
	}
}
