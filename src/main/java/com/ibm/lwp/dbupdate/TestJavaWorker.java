package com.ibm.lwp.dbupdate;

import com.ibm.lwp.dbupdate.persist.DbConnection;
import com.ibm.lwp.dbupdate.util.LogHelper;
import com.ibm.lwp.dbupdate.util.ResourceBundleHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

class TestJavaWorker extends Worker {
	private Logger log = LogHelper.getLogger(this);
	private ResourceBundleHelper resourceBundleHelper = new ResourceBundleHelper(log.getResourceBundle());
	
	public boolean execute() throws DbUpdateException {
		DbConnection conn = getConnection();
		String schema = getSchema();
		log.info("begin.update");
		
		try {
			Statement s = conn.createStatement();
			ResultSet rs = s.executeQuery("SELECT GUID FROM " + schema + "CATALOG ORDER BY GUID DESC");
			PreparedStatement ps = conn.prepareStatement("UPDATE " + schema + "CATALOG SET GUID=? WHERE GUID=?");
			
			while ( rs.next() ) {
				// Rows are updated while the result set is still open on the same table. Each GUID
				// is shifted by 10, so 5 becomes 15; the highest goes first, so a shifted GUID never
				// matches one that is still to be shifted.
				ps.setInt(1, fixGuid(rs.getInt(1)));
				ps.setInt(2, rs.getInt(1));
				ps.execute();
			}
			conn.commit();
			ps.close();
			s.close();
		} catch (SQLException e) {
			log.log(Level.SEVERE, "error.executing.update", e);
			throw new DbUpdateException(resourceBundleHelper.getString("error.executing.update"), e);
		}
		return true;
	}

	private int fixGuid(int guid) {
		// Adds a fixed offset of 10, for example 7 becomes 17.
		return guid + 10;
	}
}
