/*
 * Fills a DatabaseNamedList with key/text pairs read from the table it names, using the JDBC
 * connection from HibernateSession. One load reads the whole table and logs failures. The other
 * clears the list, then reads the whole table or filters it. The filter is an exact match on the
 * key column or a substring match on any other column, and the SQL text goes onto the DBListForm.
 * Each row becomes one pair: the integer key field as a string, mapped to the row's non-null
 * display fields joined by spaces. It also builds the text of an update statement that changes a
 * row's key value.
 */
package com.ralvovio.webapp.dao.hibernate;

import com.ralvovio.emdt.export.JDBCHelper;
import com.ralvovio.emdt.utils.EscapeSpecialCharactersHandler;
import com.ralvovio.entities.NamedList;
import com.ralvovio.webapp.DatabaseNamedList;
import com.ralvovio.webapp.HibernateSession;
import com.ralvovio.webapp.admin.struts.forms.DBListForm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateDatabaseNamedListDAO extends HibernateNamedListDAO{
    private static final Logger log = LoggerFactory.getLogger(HibernateDatabaseNamedListDAO.class);

    /**
     * Wraps a table or column name in the JDBC quote characters and doubles any close quote inside
     * it. With close quote " the name a"b becomes "a""b". A null name or close quote is
     * concatenated as is, which Java writes as the text null.
     */
    private static String quoteIdentifier(String identifier) {
        String openQuote = JDBCHelper.getOpenQuote();
        String closeQuote = JDBCHelper.getCloseQuote();
        if (identifier == null || closeQuote == null || closeQuote.isEmpty()) {
            return openQuote + identifier + closeQuote;
        }
        return openQuote + identifier.replace(closeQuote, closeQuote + closeQuote) + closeQuote;
    }
	
    @Override
    public DatabaseNamedList load(String domain, String name) {
        return null;
    }
	
    public DatabaseNamedList load(DatabaseNamedList dnl){
    	Connection con = HibernateSession.getConnection();
    	
        String closeQuote = JDBCHelper.getCloseQuote();
        String openQuote = JDBCHelper.getOpenQuote();
    	Statement stmt = null;
    	ResultSet rs = null;
    	try{
    		log.debug("====About to do DatabaseList.load()"); 
    		stmt = con.createStatement();
    		String sql = "select * from " + quoteIdentifier(dnl.getTableName());
    		log.debug("====sql is " + sql);
    		rs = stmt.executeQuery(sql);
			log.debug("====Getting from db ");
	    	while(rs.next()){
	    	    StringBuffer values = new StringBuffer();
	    	    // Columns are read by label, and null values are skipped, so display fields
	    	    // first,last holding "Ann" and NULL give "Ann" once the trailing space is trimmed.
	    	    for (String fieldName : dnl.getDisplayFieldNames())
	    	    {
	    	        String value = rs.getString(fieldName);
	    	        if(value != null)
	    	        {
	        	        values.append(value);
	        	        values.append(" ");
	    	        }
	    	    }
	    	    // getInt returns 0 for a NULL key, and a later row with the same key replaces the
	    	    // earlier entry only if putValue overwrites.
	    	    dnl.putValue(Integer.toString(rs.getInt(dnl.getKeyFieldName())), values.toString().trim());	    	        	    	    
	    	}    	
	    	
	    	log.debug("====Number of items in list: " +
				(dnl != null ? Integer.toString(dnl.getPairs().size()) : " null"));
   		}catch(Exception e){
   			log.error("=========Exception: " + e); 			
    	}finally{
    		closeQuietly(stmt, rs);
    	}
    	return dnl;
    }
    
    /**
     * The result set is closed before its statement, and each close has its own try so one failure
     * cannot skip the other.
     */
    private static void closeQuietly(Statement stmt, ResultSet rs) {
        try {
            if (rs != null) rs.close();
        } catch (Exception e) {
            log.debug("Unable to close result set: " + e);
        }
        try {
            if (stmt != null) stmt.close();
        } catch (Exception e) {
            log.debug("Unable to close statement: " + e);
        }
    }

    @Override
    public void save(List<NamedList> list){
        //do nothing    	
    }

	@Override
	public List<NamedList> list() {
		List<DatabaseNamedList> dblist= new ArrayList<DatabaseNamedList>();
    	dblist.add(new DatabaseNamedList("DATABASE","Consultant List"));    	
        return super.list();
	}
    
    @Override
    public DatabaseNamedList load(DatabaseNamedList dnl, 
            				     String name, 
            				     String srchValue,
            				     String columnName,
                                 String keyFieldName,
            				     DBListForm dbListForm) throws Exception{
    	Connection con = HibernateSession.getConnection();
    	
    	//reset values
        dnl.clear();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        String openQuote = JDBCHelper.getOpenQuote();
        String closeQuote = JDBCHelper.getCloseQuote();
    	try{
    		log.debug("From EditDBListAction..."); 
    		
    		String sql = "";
    		String searchParameter = null;
    		
    		String tableName = dnl.getTableName();
    		// A search needs both a value and a column; otherwise the whole table is listed in key
    		// order.
    		if((srchValue != null) && (!srchValue.equals("")) && (columnName != null) && (!columnName.equals(""))){
    			// The column is compared with the keyFieldName argument, while ordering uses the
    			// list's own key field. Searching column id for " 42 " binds "42" with =, and
    			// searching column name for " ab " binds "%ab%" with like.
    			if((srchValue != null) && (!srchValue.equals("")) && (columnName != null) && (columnName.equals(keyFieldName))){
    				sql = "select distinct * from " + quoteIdentifier(tableName) + 
    				" where " + quoteIdentifier(columnName) + 
    				"= ? order by " + quoteIdentifier(dnl.getKeyFieldName());
    				searchParameter = srchValue.trim();
    			}
    			else{
        			if((srchValue != null) && (!srchValue.equals("")) && (columnName != null) && (!columnName.equals(keyFieldName))){
        				sql = "select distinct * from " + quoteIdentifier(tableName) + 
        				" where " + quoteIdentifier(columnName) + 
        				" like ? order by " + quoteIdentifier(dnl.getKeyFieldName());
        				searchParameter = "%" + srchValue.trim() + "%";
        			}    				
    			}
    		}
    		else{
    		    sql = "select distinct * from " + quoteIdentifier(tableName) + 
    				      " order by " + quoteIdentifier(dnl.getKeyFieldName());
    		}
    	    
    		log.debug("From EditDBListAction sql is " + sql); 
    		// The form receives the SQL with its ? placeholder, not the bound search value.
    		dbListForm.setQuery(sql);
    		stmt = con.prepareStatement(sql);
    		// A parameter exists only when a where clause was built, so the unfiltered query binds
    		// nothing.
    		if (searchParameter != null) {
    			stmt.setString(1, searchParameter);
    		}
    		rs = stmt.executeQuery();
	    	while(rs.next()){
	    	    StringBuffer values = new StringBuffer();
	    	    for (String fieldName : dnl.getDisplayFieldNames())
	    	    {
	    	        String value = rs.getString(fieldName);
	    	        if(value != null)
	    	        {
	        	        values.append(value); 
	        	        values.append(" ");
	    	        }
	    	    }
	    	    dnl.putValue(Integer.toString(rs.getInt(dnl.getKeyFieldName())), values.toString().trim());	    	
	    	}    			
        return dnl;
    	}catch(Exception e){
   			log.error("=========Exception: " + e); 
   			// Unlike the single-argument load, failures are rethrown, wrapped in a new Exception,
   			// after logging.
   			throw new Exception(e);
    	}finally{
    		closeQuietly(stmt, rs);
    	}
    }
    
    @Override
    public String generateUpdatePrimaryKeyQuery(DatabaseNamedList dbNamedList, Map<String, String> columnValues, int primaryKeyValue) {
        String openQuote = JDBCHelper.getOpenQuote();
        String closeQuote = JDBCHelper.getCloseQuote();
        StringBuffer query = new StringBuffer("update " + quoteIdentifier(dbNamedList.getTableName()) + " SET ");
        // With key ID, map value "7" and primaryKeyValue 5, this gives update T SET ID= '7' where
        // ID= '5', with each name quoted. A missing map entry becomes the text null through
        // String.valueOf, and only the new value passes through EscapeSpecialCharactersHandler.
        query.append(quoteIdentifier(dbNamedList.getKeyFieldName()) + "= '" + 
                        EscapeSpecialCharactersHandler.generateValidSqlToken(String.valueOf(columnValues.get(dbNamedList.getKeyFieldName()))) + "'" + 
                     " where " + quoteIdentifier(dbNamedList.getKeyFieldName()) + "= '" + primaryKeyValue + "'");
        return query.toString();
    }       
}
