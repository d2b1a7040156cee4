package org.pelsatia.database.driver.cache;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A callable statement that records its SQL in the SQLCache each time it is executed.
 */
public class CachedCallableStatement extends CachedPreparedStatement implements CallableStatement {

	protected CallableStatement callableStatement;

	public CachedCallableStatement(String sql, CallableStatement callableStatement) {
		super(sql, callableStatement);
		this.callableStatement = callableStatement;
	}

	@Override
	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return callableStatement.getObject(arg0, arg1);
	}

	@Override
	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return callableStatement.getObject(arg0, arg1);
	}

	@Override
	public boolean getBoolean(int arg0) throws SQLException {
		return callableStatement.getBoolean(arg0);
	}

	@Override
	public boolean getBoolean(String arg0) throws SQLException {
		return callableStatement.getBoolean(arg0);
	}

	@Override
	public boolean wasNull() throws SQLException {
		return callableStatement.wasNull();
	}

	@Override
	public byte getByte(int arg0) throws SQLException {
		return callableStatement.getByte(arg0);
	}

	@Override
	public byte getByte(String arg0) throws SQLException {
		return callableStatement.getByte(arg0);
	}

	@Override
	public byte[] getBytes(int arg0) throws SQLException {
		return callableStatement.getBytes(arg0);
	}

	@Override
	public byte[] getBytes(String arg0) throws SQLException {
		return callableStatement.getBytes(arg0);
	}

	@Override
	public double getDouble(int arg0) throws SQLException {
		return callableStatement.getDouble(arg0);
	}

	@Override
	public double getDouble(String arg0) throws SQLException {
		return callableStatement.getDouble(arg0);
	}

	@Override
	public float getFloat(int arg0) throws SQLException {
		return callableStatement.getFloat(arg0);
	}

	@Override
	public float getFloat(String arg0) throws SQLException {
		return callableStatement.getFloat(arg0);
	}

	@Override
	public int getInt(int arg0) throws SQLException {
		return callableStatement.getInt(arg0);
	}

	@Override
	public int getInt(String arg0) throws SQLException {
		return callableStatement.getInt(arg0);
	}

	@Override
	public Reader getCharacterStream(int arg0) throws SQLException {
		return callableStatement.getCharacterStream(arg0);
	}

	@Override
	public Reader getCharacterStream(String arg0) throws SQLException {
		return callableStatement.getCharacterStream(arg0);
	}

	@Override
	public Reader getNCharacterStream(int arg0) throws SQLException {
		return callableStatement.getNCharacterStream(arg0);
	}

	@Override
	public Reader getNCharacterStream(String arg0) throws SQLException {
		return callableStatement.getNCharacterStream(arg0);
	}

	@Override
	public Object getObject(int arg0) throws SQLException {
		return callableStatement.getObject(arg0);
	}

	@Override
	public Object getObject(int arg0, Map<String, Class<?>> arg1) throws SQLException {
		return callableStatement.getObject(arg0, arg1);
	}

	@Override
	public Object getObject(String arg0) throws SQLException {
		return callableStatement.getObject(arg0);
	}

	@Override
	public Object getObject(String arg0, Map<String, Class<?>> arg1) throws SQLException {
		return callableStatement.getObject(arg0, arg1);
	}

	@Override
	public String getNString(int arg0) throws SQLException {
		return callableStatement.getNString(arg0);
	}

	@Override
	public String getNString(String arg0) throws SQLException {
		return callableStatement.getNString(arg0);
	}

	@Override
	public String getString(int arg0) throws SQLException {
		return callableStatement.getString(arg0);
	}

	@Override
	public String getString(String arg0) throws SQLException {
		return callableStatement.getString(arg0);
	}

	@Override
	public BigDecimal getBigDecimal(int arg0) throws SQLException {
		return callableStatement.getBigDecimal(arg0);
	}

	@Override
	public BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
		return callableStatement.getBigDecimal(arg0, arg1);
	}

	@Override
	public BigDecimal getBigDecimal(String arg0) throws SQLException {
		return callableStatement.getBigDecimal(arg0);
	}

	@Override
	public URL getURL(int arg0) throws SQLException {
		return callableStatement.getURL(arg0);
	}

	@Override
	public URL getURL(String arg0) throws SQLException {
		return callableStatement.getURL(arg0);
	}

	@Override
	public Array getArray(int arg0) throws SQLException {
		return callableStatement.getArray(arg0);
	}

	@Override
	public Array getArray(String arg0) throws SQLException {
		return callableStatement.getArray(arg0);
	}

	@Override
	public Blob getBlob(int arg0) throws SQLException {
		return callableStatement.getBlob(arg0);
	}

	@Override
	public Blob getBlob(String arg0) throws SQLException {
		return callableStatement.getBlob(arg0);
	}

	@Override
	public Clob getClob(int arg0) throws SQLException {
		return callableStatement.getClob(arg0);
	}

	@Override
	public Clob getClob(String arg0) throws SQLException {
		return callableStatement.getClob(arg0);
	}

	@Override
	public Date getDate(int arg0) throws SQLException {
		return callableStatement.getDate(arg0);
	}

	@Override
	public Date getDate(int arg0, Calendar arg1) throws SQLException {
		return callableStatement.getDate(arg0, arg1);
	}

	@Override
	public Date getDate(String arg0) throws SQLException {
		return callableStatement.getDate(arg0);
	}

	@Override
	public Date getDate(String arg0, Calendar arg1) throws SQLException {
		return callableStatement.getDate(arg0, arg1);
	}

	@Override
	public NClob getNClob(int arg0) throws SQLException {
		return callableStatement.getNClob(arg0);
	}

	@Override
	public NClob getNClob(String arg0) throws SQLException {
		return callableStatement.getNClob(arg0);
	}

	@Override
	public Ref getRef(int arg0) throws SQLException {
		return callableStatement.getRef(arg0);
	}

	@Override
	public Ref getRef(String arg0) throws SQLException {
		return callableStatement.getRef(arg0);
	}

	@Override
	public RowId getRowId(int arg0) throws SQLException {
		return callableStatement.getRowId(arg0);
	}

	@Override
	public RowId getRowId(String arg0) throws SQLException {
		return callableStatement.getRowId(arg0);
	}

	@Override
	public SQLXML getSQLXML(int arg0) throws SQLException {
		return callableStatement.getSQLXML(arg0);
	}

	@Override
	public SQLXML getSQLXML(String arg0) throws SQLException {
		return callableStatement.getSQLXML(arg0);
	}

	@Override
	public Time getTime(int arg0) throws SQLException {
		return callableStatement.getTime(arg0);
	}

	@Override
	public Time getTime(int arg0, Calendar arg1) throws SQLException {
		return callableStatement.getTime(arg0, arg1);
	}

	@Override
	public Time getTime(String arg0) throws SQLException {
		return callableStatement.getTime(arg0);
	}

	@Override
	public Time getTime(String arg0, Calendar arg1) throws SQLException {
		return callableStatement.getTime(arg0, arg1);
	}

	@Override
	public Timestamp getTimestamp(int arg0) throws SQLException {
		return callableStatement.getTimestamp(arg0);
	}

	@Override
	public Timestamp getTimestamp(int arg0, Calendar arg1) throws SQLException {
		return callableStatement.getTimestamp(arg0, arg1);
	}

	@Override
	public Timestamp getTimestamp(String arg0) throws SQLException {
		return callableStatement.getTimestamp(arg0);
	}

	@Override
	public Timestamp getTimestamp(String arg0, Calendar arg1) throws SQLException {
		return callableStatement.getTimestamp(arg0, arg1);
	}

	@Override
	public long getLong(int arg0) throws SQLException {
		return callableStatement.getLong(arg0);
	}

	@Override
	public long getLong(String arg0) throws SQLException {
		return callableStatement.getLong(arg0);
	}

	@Override
	public short getShort(int arg0) throws SQLException {
		return callableStatement.getShort(arg0);
	}

	@Override
	public short getShort(String arg0) throws SQLException {
		return callableStatement.getShort(arg0);
	}

	@Override
	public void registerOutParameter(int arg0, int arg1) throws SQLException {
		callableStatement.registerOutParameter(arg0, arg1);
	}

	@Override
	public void registerOutParameter(int arg0, int arg1, int arg2) throws SQLException {
		callableStatement.registerOutParameter(arg0, arg1, arg2);
	}

	@Override
	public void registerOutParameter(int arg0, int arg1, String arg2) throws SQLException {
		callableStatement.registerOutParameter(arg0, arg1, arg2);
	}

	@Override
	public void registerOutParameter(String arg0, int arg1) throws SQLException {
		callableStatement.registerOutParameter(arg0, arg1);
	}

	@Override
	public void registerOutParameter(String arg0, int arg1, int arg2) throws SQLException {
		callableStatement.registerOutParameter(arg0, arg1, arg2);
	}

	@Override
	public void registerOutParameter(String arg0, int arg1, String arg2) throws SQLException {
		callableStatement.registerOutParameter(arg0, arg1, arg2);
	}

	@Override
	public void setAsciiStream(String arg0, InputStream arg1) throws SQLException {
		callableStatement.setAsciiStream(arg0, arg1);
	}

	@Override
	public void setAsciiStream(String arg0, InputStream arg1, int arg2) throws SQLException {
		callableStatement.setAsciiStream(arg0, arg1, arg2);
	}

	@Override
	public void setAsciiStream(String arg0, InputStream arg1, long arg2) throws SQLException {
		callableStatement.setAsciiStream(arg0, arg1, arg2);
	}

	@Override
	public void setBigDecimal(String arg0, BigDecimal arg1) throws SQLException {
		callableStatement.setBigDecimal(arg0, arg1);
	}

	@Override
	public void setBinaryStream(String arg0, InputStream arg1) throws SQLException {
		callableStatement.setBinaryStream(arg0, arg1);
	}

	@Override
	public void setBinaryStream(String arg0, InputStream arg1, int arg2) throws SQLException {
		callableStatement.setBinaryStream(arg0, arg1, arg2);
	}

	@Override
	public void setBinaryStream(String arg0, InputStream arg1, long arg2) throws SQLException {
		callableStatement.setBinaryStream(arg0, arg1, arg2);
	}

	@Override
	public void setBlob(String arg0, InputStream arg1) throws SQLException {
		callableStatement.setBlob(arg0, arg1);
	}

	@Override
	public void setBlob(String arg0, InputStream arg1, long arg2) throws SQLException {
		callableStatement.setBlob(arg0, arg1, arg2);
	}

	@Override
	public void setBlob(String arg0, Blob arg1) throws SQLException {
		callableStatement.setBlob(arg0, arg1);
	}

	@Override
	public void setBoolean(String arg0, boolean arg1) throws SQLException {
		callableStatement.setBoolean(arg0, arg1);
	}

	@Override
	public void setByte(String arg0, byte arg1) throws SQLException {
		callableStatement.setByte(arg0, arg1);
	}

	@Override
	public void setBytes(String arg0, byte[] arg1) throws SQLException {
		callableStatement.setBytes(arg0, arg1);
	}

	@Override
	public void setCharacterStream(String arg0, Reader arg1) throws SQLException {
		callableStatement.setCharacterStream(arg0, arg1);
	}

	@Override
	public void setCharacterStream(String arg0, Reader arg1, int arg2) throws SQLException {
		callableStatement.setCharacterStream(arg0, arg1, arg2);
	}

	@Override
	public void setCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
		callableStatement.setCharacterStream(arg0, arg1, arg2);
	}

	@Override
	public void setClob(String arg0, Reader arg1) throws SQLException {
		callableStatement.setClob(arg0, arg1);
	}

	@Override
	public void setClob(String arg0, Reader arg1, long arg2) throws SQLException {
		callableStatement.setClob(arg0, arg1, arg2);
	}

	@Override
	public void setClob(String arg0, Clob arg1) throws SQLException {
		callableStatement.setClob(arg0, arg1);
	}

	@Override
	public void setDate(String arg0, Date arg1) throws SQLException {
		callableStatement.setDate(arg0, arg1);
	}

	@Override
	public void setDate(String arg0, Date arg1, Calendar arg2) throws SQLException {
		callableStatement.setDate(arg0, arg1, arg2);
	}

	@Override
	public void setDouble(String arg0, double arg1) throws SQLException {
		callableStatement.setDouble(arg0, arg1);
	}

	@Override
	public void setFloat(String arg0, float arg1) throws SQLException {
		callableStatement.setFloat(arg0, arg1);
	}

	@Override
	public void setInt(String arg0, int arg1) throws SQLException {
		callableStatement.setInt(arg0, arg1);
	}

	@Override
	public void setLong(String arg0, long arg1) throws SQLException {
		callableStatement.setLong(arg0, arg1);
	}

	@Override
	public void setNCharacterStream(String arg0, Reader arg1) throws SQLException {
		callableStatement.setNCharacterStream(arg0, arg1);
	}

	@Override
	public void setNCharacterStream(String arg0, Reader arg1, long arg2) throws SQLException {
		callableStatement.setNCharacterStream(arg0, arg1, arg2);
	}

	@Override
	public void setNClob(String arg0, Reader arg1) throws SQLException {
		callableStatement.setNClob(arg0, arg1);
	}

	@Override
	public void setNClob(String arg0, Reader arg1, long arg2) throws SQLException {
		callableStatement.setNClob(arg0, arg1, arg2);
	}

	@Override
	public void setNClob(String arg0, NClob arg1) throws SQLException {
		callableStatement.setNClob(arg0, arg1);
	}

	@Override
	public void setNString(String arg0, String arg1) throws SQLException {
		callableStatement.setNString(arg0, arg1);
	}

	@Override
	public void setNull(String arg0, int arg1) throws SQLException {
		callableStatement.setNull(arg0, arg1);
	}

	@Override
	public void setNull(String arg0, int arg1, String arg2) throws SQLException {
		callableStatement.setNull(arg0, arg1, arg2);
	}

	@Override
	public void setObject(String arg0, Object arg1) throws SQLException {
		callableStatement.setObject(arg0, arg1);
	}

	@Override
	public void setObject(String arg0, Object arg1, int arg2) throws SQLException {
		callableStatement.setObject(arg0, arg1, arg2);
	}

	@Override
	public void setObject(String arg0, Object arg1, int arg2, int arg3) throws SQLException {
		callableStatement.setObject(arg0, arg1, arg2, arg3);
	}

	@Override
	public void setRowId(String arg0, RowId arg1) throws SQLException {
		callableStatement.setRowId(arg0, arg1);
	}

	@Override
	public void setSQLXML(String arg0, SQLXML arg1) throws SQLException {
		callableStatement.setSQLXML(arg0, arg1);
	}

	@Override
	public void setShort(String arg0, short arg1) throws SQLException {
		callableStatement.setShort(arg0, arg1);
	}

	@Override
	public void setString(String arg0, String arg1) throws SQLException {
		callableStatement.setString(arg0, arg1);
	}

	@Override
	public void setTime(String arg0, Time arg1) throws SQLException {
		callableStatement.setTime(arg0, arg1);
	}

	@Override
	public void setTime(String arg0, Time arg1, Calendar arg2) throws SQLException {
		callableStatement.setTime(arg0, arg1, arg2);
	}

	@Override
	public void setTimestamp(String arg0, Timestamp arg1) throws SQLException {
		callableStatement.setTimestamp(arg0, arg1);
	}

	@Override
	public void setTimestamp(String arg0, Timestamp arg1, Calendar arg2) throws SQLException {
		callableStatement.setTimestamp(arg0, arg1, arg2);
	}

	@Override
	public void setURL(String arg0, URL arg1) throws SQLException {
		callableStatement.setURL(arg0, arg1);
	}
}
