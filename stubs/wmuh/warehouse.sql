-- Stand-in for the hospital data warehouse that WmuhExporter reads (wmuhfeed.properties dbUrl): the
-- cancer waiting list view vw_Cancer_PTL and the patient details table CancerInterfacePatientDetails,
-- with the columns the exporter reads, in the PAS database on this machine. The rows are the
-- warehouse's data; run once: psql -h localhost -U emdt -d emdt_pas -f stubs/wmuh/warehouse.sql
CREATE TABLE IF NOT EXISTS cancer_ptl (
  pmi_number text,
  uni_epi_num text,
  "Urgent Suspected Cancer Type" text,
  "Consultant Name" text,
  ref_decisiondate date,
  ref_datereceive date,
  sess_date date,
  extractdate date,
  adjustmentdays text,
  adjustmentdayfirstseenreason text,
  "DelayReasonComment(FirstSeen)" text,
  "DelayReasonReferralToFirstSeen(CancerAndBreastSymptoms)" text
);

CREATE OR REPLACE VIEW vw_cancer_ptl AS SELECT * FROM cancer_ptl;

CREATE TABLE IF NOT EXISTS cancerinterfacepatientdetails (
  localpatientidentifier text,
  nhsnumber text,
  title text,
  forename text,
  surname text,
  dob date,
  dateofdeath date,
  sex text,
  address1 text,
  address2 text,
  address3 text,
  address4 text,
  postcode text,
  telephone text,
  ethnicgroup text,
  gpname text,
  pctname text,
  pctcode text,
  gmpcode text,
  gppracticename text,
  gppracticecode text
);
