/*
 * Holds the values shared by the reporting code: result keywords, request and report parameter
 * names, report names and titles, file extensions and content types, browser script fragments,
 * date patterns, field and list names, waiting-time bucket labels, and pieces joined into query
 * text. All members are public static final with no behaviour. Values are case sensitive, and
 * changing one changes every key or string built from it.
 */
package com.ralvovio.emdt.reports;

/**
 * Contains static Constants used throughout the application.
 */
public class Constants {
	/**
	 * These result keywords are lower-case strings, so any equals test against them must use the
	 * same case.
	 */
	public static final String SUCCESS = "success";
	public static final String CANCEL = "cancel";
	public static final String NORECORD = "norecord";
	public static final String FAILURE = "failure";
	public static final String BACK = "back";
	
	//Map Sort Criteria
	public static final String MAP_SORT_DATE="Date"; 
	public static final String MAP_SORT_PATIENT="Patient";
	public static final String MAP_SORT_WAITINGTIME="WaitingTime";
	
	/**
	 * These request parameter names are camel-cased. SORTINGWAITINGTIME's value is waitingTime,
	 * without the sorting prefix its name carries.
	 */
	public static final String FROMDATE = "fromDate";
	public static final String TODATE = "toDate";
	public static final String EXCLUDE = "exclude";
	public static final String SORTINGDATE = "sortingDate";
	public static final String SORTINGPATIENT = "sortingPatient";
	public static final String SORTINGWAITINGTIME = "waitingTime";
 	public static final String USERNAME = "userName";
		
	/**
	 * Each of these three is built with new String, so it is a distinct object: equals matches the
	 * literal text, but an identity test with == against a literal does not.
	 */
	public static final String BLANK = new String("");
	public static final String TRUE_PARAM = new String("true");
	public static final String FALSE_PARAM = new String("false");
	
	/**
	 * ZERO is declared float, so its 0 is stored as 0.0f; ONECOMP and ZEROCOMP are plain int
	 * values 1 and 0.
	 */
	public static final float ZERO = 0;
	public static final int ONECOMP =1;
	public static final int ZEROCOMP =0;
	public static final String ZEROSTR = "0";

	//Report Name
	public static final String REPORTNAME_1 = "firstseendetail";
	public static final String REPORTNAME_2 = "firstseensummary";
	public static final String REPORTNAME_3 = "firstdefinitivedetail";
	public static final String REPORTNAME_4 = "firstdefinitivesummary";
        public static final String REPORTNAME_6 = "gpreferrals";
        public static final String REPORTNAME_7 = "gpreferralfsblnk";
        public static final String REPORTNAME_8 = "definitivedetailblnk";
        public static final String REPORTNAME_9 = "trtfddetail";
        public static final String REPORTNAME_10 = "trtfdsummary";
	
	public static final String REPORTTYPE = "reportType";
	public static final String REPORTFORMAT = "reportFormat";
	public static final String REPORTTITLE = "Cancer Waiting Times";
        /**
         * Both extended titles begin with REPORTTITLE's text followed by a spaced hyphen and a
         * qualifier.
         */
        public static final String REPORTTITLE_1_2 = "Cancer Waiting Times - Excluding Records Less Than 14 Days";
        public static final String REPORTTITLE_3_4 = "Cancer Waiting Times - Excluding Records Within Waiting Time Target";
        
	/**
	 * These report parameter names differ from the request names above only by an upper-case first
	 * letter, so the two sets must not be mixed.
	 */
	public static final String FROMDATE_REP = "FromDate";
	public static final String TODATE_REP = "ToDate";
	public static final String EXCLUDE_REP = "Exclude";
	public static final String TITLE_REP = "Title";
	public static final String SESSIONNAME_REP = "sessionName";
	/**
	 * Joining REL_REP_PATH, a report name and this extension gives a path such as
	 * /com/ralvovio/emdt/reports/firstseendetail.jrxml.
	 */
	public static final String REL_REP_EXT = ".jrxml";
	
	/**
	 * SEMICOLON is a double quote followed by a semicolon, not a bare semicolon. Appended after
	 * ATTACHMENT and a file name, it closes the quoted name, as in attachment;
	 * filename="gpreferrals.csv";
	 */
	public static final String SEMICOLON = "\";";
	
	public static final String REL_REP_EXT_CSV = ".csv";
	public static final String REPORT_TYPE_PDF = "PDF";
	public static final String CONTENTTYPE_PDF = "application/pdf";
	public static final String CONTENT_DISPOSITION = "Content-Disposition";
	public static final String ATTACHMENT = "attachment; filename=\"";
	/**
	 * The XLS-named pair holds the text CSV as the report type and the Excel MIME type as the
	 * content type, so a test on REPORT_TYPE_XLS compares against "CSV".
	 */
	public static final String REPORT_TYPE_XLS = "CSV";
	public static final String CONTENTTYPE_XLS = "application/vnd.ms-excel";
	
	/**
	 * Each value is a complete browser script statement ending in a semicolon; the PDF variants
	 * retarget form1 and the XLS variants form2, each toward its own action.
	 */
	public static final String ACTION_GPREFERRAL_PDF = "document.form1.action=\"CWTGPReferralFormatterAction.do\";";
        public static final String ACTION_GPREFERRAL_XLS ="document.form2.action=\"CWTGPReferralFormatterAction.do\";";
        public static final String ACTION_GPREFERRALFS_PDF = "document.form1.action=\"CWTGPReferralFSFormatterAction.do\";"; 
        public static final String ACTION_GPREFERRALFS_XLS = "document.form2.action=\"CWTGPReferralFSFormatterAction.do\";"; 
	public static final String ACTION_TRTFD_PDF = "document.form1.action=\"CWTTrtFdFormatterAction.do\";"; 
        public static final String ACTION_TRTFD_XLS = "document.form2.action=\"CWTTrtFdFormatterAction.do\";";
        public static final String ACTION_FIRSTDEFINITIVEBLNK_PDF = "document.form1.action=\"CWTFirstDefinitiveBlnkFormatterAction.do\";"; 
        public static final String ACTION_FIRSTDEFINITIVEBLNK_XLS = "document.form2.action=\"CWTFirstDefinitiveBlnkFormatterAction.do\";";
	public static final String ACTION_PDF = "document.form1.action=\"CWTReportFormatterAction.do\";"; 
	public static final String ACTION_XLS = "document.form2.action=\"CWTReportFormatterAction.do\";";
	
	
	/**
	 * DATEFORMAT is day/month/year. DATEFORMAT_CONVERTED and DATEFORMAT_CSV are identical
	 * year/month/day patterns, so output using either looks the same.
	 */
	public static final String DATEFORMAT = "dd/MM/yyyy";
	public static final String DATEFORMAT_CONVERTED = "yyyy/MM/dd";
	public static final String DATEFORMAT_CSV = "yyyy/MM/dd";
	
	/**
	 * These lower-case comparison names are a separate set from the capitalised MAP_SORT values
	 * and the sorting parameter names.
	 */
	public static final String COMPAREDATE = "date";
	public static final String COMPAREPATIENT = "patient";
	public static final String COMPAREWAITING = "waiting";
	
	public static final String IMAGES_URI = "tiles/images/";
	
	public static final String REL_REP_PATH = "/com/ralvovio/emdt/reports/";
	public static final String EMDT = "EMDT";
	public static final String CWT = "CWT";
	
	/**
	 * LINESEPARATOR is the system property name, whose value from System.getProperty is the
	 * platform line separator; NEW_LINE below is always a single line feed.
	 */
	public static final String LINESEPARATOR = "line.separator";
	public static final String QUOTES = "\"";
	public static final String COMMA = ",";
	public static final String Y = "Y";
	public static final String N = "N";

	/**
	 * These field names mostly repeat the constant name in mixed case. CWTPRIMDIAGICD and
	 * CWTPRDGICD hold the same text, so both refer to one key, and CWTPRIMDIAGICDIII's value has
	 * no CWT prefix.
	 */
	public static final String CWTREFDATE = "CWTRefDate";
	public static final String CWTREFDECDATE = "CWTReferralDecisionDate";
	public static final String CWTDLYRESREFTOT = "CWTDlyResRefToT";
	public static final String CWTDLYRESREFER = "CWTDlyResRefer";
	public static final String CWTADJRESFS = "CWTAdjResFS";
	public static final String CWTEXTREFSRC = "CWTExtRefSrc";
	public static final String CWTCANCTYPE = "CWTCancType";
	public static final String CWTPRIMDIAGICD = "CWTPrDgICD";
	public static final String CWTPRIMDIAGICDII = "CWTPrimDiagICD";
	public static final String CWTPRIMDIAGICDIII = "ICDToType";
	public static final String CWTSEENBYDAT = "CWTSeenByDat";
	public static final String CWTADJDAYSFS = "CWTAdjDaysFS";
	public static final String CWTTREATDATE = "CWTTreatDate";
	public static final String CWTFDTREATDATE = "CWTFDTreatDate";
	public static final String CWTADJTRT = "CWTAdjTrt";
	public static final String CWTADJDTT = "CWTAdjDTT";
	public static final String CWTCANCSTAT = "CWTCancStat";
	public static final String CWTINTREFSRC = "CWTIntRefSrc";
	public static final String CWTCANSPEREFDAT = "CWTCanSpeRefDat";
	public static final String CWTREFORGCOD = "CWTRefOrgCod";
	public static final String CWTFIRSEEBYSPEC = "CWTFirSeeBySpec";
	public static final String CWTORGCODPROVFCS = "CWTOrgCodProvFCS";
	public static final String CWTFSTDIAGDATE = "CWTFstDiagDate";
	public static final String CWTFSTDIAGHOS = "CWTFstDiagHos";
	public static final String CWTMDTDISC = "CWTMDTDisc";
	public static final String CWTMDTDATE = "CWTMDTDate";
	public static final String CWTADJRESDTT = "CWTAdjResDTT";
	public static final String CWTPLNCNCTREATTYPE = "CWTPlnCncTreatType";
	public static final String CWTFDTREATHOSP = "CWTFDTreatHosp";
	public static final String CWTADJRESTRT = "CWTAdjResTrt";
	public static final String CWTDLYCOMDESTOT = "CWTDlyComDesToT";
	public static final String CWTDLYCOMREFTOT = "CWTDlyComRefToT";
	public static final String CWTDLYRESDESTOT = "CWTDlyResDesToT";
	public static final String CWTTUMLAT = "CWTTumLat";
	public static final String CWTTREATHOSP = "CWTTreatHosp";
	public static final String CWTDLYCOMREF = "CWTDlyComRef";
	public static final String CWTPRDGICD= "CWTPrDgICD";
	public static final String CWTTREATTYPE = "CWTTreatType";
	public static final String CWTFDTREATYPE = "CWTFDTreatType";
	
	public static final String ORGCODE = "OrganisationCode";
	public static final String REFSTRPTHWAY = "RefStrPthWay";
	public static final String INTREF = "IntRef";
	public static final String EXTREF = "ExtRef";
	public static final String CWTDELAYREASONTREAT = "CWTDelayReasonTreat";
	public static final String CWTDELAYREASONREFER = "CWTDelayReasonRefer";
	public static final String CWTCANCERSPEC = "CWTCancerSpec";
	public static final String CWTTUMOURLAT = "CWTTumourLat";
	public static final String CANCERSTAT = "CancerStat";
	public static final String ADJREASFS = "AdjReasFS";
	public static final String CWTTREATMENTTYPE = "CWTTreatmentType";
	public static final String WTADJREASDTTFD = "WTAdjReasDTTFD";
	public static final String CANCERTREAT = "CancerTreat";
	public static final String YESNO = "YesNo";
	public static final String YES = "Yes";
	public static final String ALLNULL = "AllNull";
	
	public static final String HAEMATOLOGICAL = "Haematological";
	public static final String UROLOGICAL ="Urological";
 	/**
 	 * The cancer type codes are upper-case three-letter strings and match only in that case.
 	 */
 	public static final String CWTCANCTYPELEU = "LEU";
	public static final String CWTCANCTYPETST = "TST";	
	public static final String CWTCANCTYPECHI = "CHI";
	
	/**
	 * CWTEXCLUSION_1 has the same text as O1, while CWTEXCLUSION_2 has no leading zero. As
	 * strings, "4" does not equal O4's "04".
	 */
	public static final String CWTEXCLUSION_1 = "01";
	public static final String CWTEXCLUSION_2 = "4";
	
	/**
	 * These codes are zero-padded two-digit strings, so "01" matches O1 but "1" does not.
	 */
	public static final String O1 = "01";
	public static final String O2 = "02";
	public static final String O3 = "03";
	public static final String O4 = "04";
	public static final String O5 = "05";
	public static final String O6 = "06";
	
	public static final String CWTCANCSTATVAL_SC = "SuspectCancer";
	public static final String CWTCANCSTATVAL_DOC = "DiagOfCancer";
	public static final String CWTCANCSTATVAL_NC = "NoCancer";
	
	/**
	 * Bucket labels are mixed in form: Within14 starts with a capital, within_31 and after_104 use
	 * an extra underscore, and the ranges from 32_38 onward have no prefix.
	 */
	public static final String CWTWITHIN14 = "Within14";
	public static final String CWTWITHIN15_16 = "within15_16";
	public static final String CWTWITHIN17_21 = "within17_21";
	public static final String CWTWITHIN22_28 = "within22_28";
	public static final String CWTAFTER28 = "after28";
	public static final String CWTWITHIN31 = "within_31";
	public static final String CWT32_38 ="32_38";
	public static final String CWT39_48 = "39_48";
	public static final String CWT49_62 = "49_62";
	public static final String CWT63_76 = "63_76";
	public static final String CWT77_90 = "77_90";
	public static final String CWT91_104 = "91_104";
	public static final String CWTAFTER104 = "after_104";
	
	public static final String CWT_FORM_NAME = "/EMDT/Admin/CancerWaitingTimes";
	
	/**
	 * The text ends at the equals sign so an id is appended directly; with id 5 the result is from
	 * CareSpell cs where cs.id =5.
	 */
	public static final String QUERYPATIENT = "from CareSpell cs where cs.id =";
	
	/**
	 * The four pieces join with two names and a domain as INITIAL + a + BETWEEN + b + BETWEEN_III
	 * + d + END, giving from NamedList where (nl_name='a' OR nl_name='b') AND nl_domain='d'.
	 */
	public static final String QUERYNAMEDLIST_INITIAL = "from NamedList where (nl_name='";
	public static final String QUERYNAMEDLIST_BETWEEN = "' OR nl_name='";
	public static final String QUERYNAMEDLIST_BETWEEN_III = "') AND nl_domain='" ;
	public static final String QUERYNAMEDLIST_END ="'";
	
	/**
	 * X10 is ten spaces and X a single space.
	 */
	public static final String X10 = "          ";
	public static final String X = " ";
	public static final String HYPHEN = "-";
	
	/**
	 * The id goes between the two pieces and ends up quoted; with 3 the text reads from Pair where
	 * namedList_id='3'.
	 */
	public static final String QUERYPAIR_INITIAL = "from Pair where namedList_id='";
	public static final String QUERYPAIR_END = "'";
	
	/**
	 * NORECORDFOUND is a plain name, while the other two are dotted message keys.
	 */
	public static final String NORECORDFOUND = "NoRecordFound";
	public static final String NORECORDFOUNDERROR = "no.record.found"; 
	public static final String NORECORDEXIST = "errors.noRecordFound.noRecordExist";
	/**
	 * Including the hospital adds two columns to the referral CSV, 17 against 15. These sizes are
	 * boxed Integer values, so compare them with equals or unbox them first.
	 */
	public final static Integer REFERRAL_CSV_COLUMN_SIZE_WITH_HOSP = 17;
	public final static Integer REFERRAL_CSV_COLUMN_SIZE_NO_HOSP = 15;
	public final static Integer NOTIFICATION_REPORT_SIZE = 12;
	public final static Integer NOTIFICATION_ACK_REPORT_SIZE = 11;
	/**
	 * NEW_LINE is the line feed character, fixed whatever the platform separator is.
	 */
	public final static char NEW_LINE = 0x0A;
	
	public static final String FORM_NAME_IMAGES_AND_REPORTS = "Images and Reports";
	/**
	 * Role names are lower case and must match that case exactly.
	 */
	public static final String ROLE_ADMIN = "admin";
	public static final String ROLE_MANAGEMENT = "management";
	public static final String ROLE_REFERRAL = "referral";
	public static final String DATA_NOT_AVAILABLE = "Not Available";

	
}
