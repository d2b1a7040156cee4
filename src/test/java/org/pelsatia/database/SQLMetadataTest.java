package org.pelsatia.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThread;

class SQLMetadataTest {

	private static ConnectionPool pool;

	@BeforeAll
	static void createDatabase() throws Exception {
		pool = H2Pools.open("metadata", false);
		PooledConnection pcon = pool.lockConnection(true);
		Statement stmt = pcon.createStatement();
		stmt.execute("CREATE TABLE PARENT (ID INT PRIMARY KEY, NAME VARCHAR(20) DEFAULT 'x' NOT NULL)");
		stmt.execute("CREATE TABLE CHILD (B INT, A INT, PID INT, AMOUNT NUMERIC(10,2), PRIMARY KEY (B, A), "
				+ "CONSTRAINT FK_CHILD_PARENT FOREIGN KEY (PID) REFERENCES PARENT (ID))");
		stmt.execute("CREATE VIEW V_CHILD AS SELECT A, B FROM CHILD");
		stmt.execute("CREATE ALIAS MY_ADD FOR 'java.lang.Math.addExact(int, int)'");
		stmt.close();
		pool.freeConnection(pcon);
	}

	private static List<String> names(List<? extends SQLObject> objects) {
		List<String> names = new ArrayList<String>();
		for (SQLObject object : objects) {
			names.add(object.getName());
		}
		return names;
	}

	private static List<Object> refresh(int objectType) {
		DbObjectsRefresherThread refresher = new DbObjectsRefresherThread("metadata");
		refresher.setObjectType(objectType);
		refresher.setObjectsStructureRetreived(true);
		refresher.run();
		return refresher.getObjects();
	}

	@Test
	void tablesViewsAndProceduresOfTheDatabaseAreLoaded() {
		SQLTable child = new SQLTable("CHILD", pool);
		assertEquals(List.of("B", "A", "PID", "AMOUNT"), names(child.getSqlTableColumns()));
		SQLTableColumn amount = child.getColumn("AMOUNT");
		assertEquals("NUMERIC", amount.getTypeName());
		assertEquals(10, amount.getColumnSize());
		assertEquals(2, amount.getDecimalDigits());
		// primary key columns in their key order, not in the name order the driver gives
		assertEquals(List.of("B", "A"), child.getSqlPrimaryKeys().stream().map(SQLTablePrimaryKey::getColumnName).toList());
		Map<String, List<SQLTableForeignKey>> fks = child.getSqlForeignKeys();
		SQLTableForeignKey fk = fks.get("FK_CHILD_PARENT").get(0);
		assertEquals("PID", fk.getFkColumnName());
		assertEquals("PARENT", fk.getPkTableName());
		assertEquals("ID", fk.getPkColumnName());
		assertTrue(child.isPrimaryKey(child.getColumn("A")));
		assertTrue(child.isForeignKey(child.getColumn("PID")));
		assertFalse(child.isPrimaryKey(amount));

		List<Object> views = refresh(DbObjectsRefresherThread.TYPE_VIEWS);
		SQLView view = (SQLView) views.stream().filter(v -> ((SQLView) v).getName().equals("V_CHILD")).findFirst().get();
		assertEquals(List.of("A", "B"), names(view.getSqlTableColumns()));
		pool.getPooledConnectionFactory().setViewTextSQLQuery("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME IN ($1)");
		assertTrue(view.loadTextFromDB());
		assertTrue(view.getText().contains("\"CHILD\""), view.getText());

		List<Object> procs = refresh(DbObjectsRefresherThread.TYPE_PROCEDURES);
		SQLProcedure proc = (SQLProcedure) procs.stream().filter(p -> ((SQLProcedure) p).getName().equals("MY_ADD")).findFirst().get();
		assertEquals(2, proc.getArguments().size());
		assertEquals(1, proc.getReturnedColumns().size());
	}

	@Test
	void loadedColumnsRecreateTheTable() {
		SQLTable parent = new SQLTable("PARENT", pool);
		SQLTable copy = new SQLTable(null, null, "PARENT_COPY", pool, false);
		copy.setSqlTableColumns(parent.getSqlTableColumns());
		copy.setSqlPrimaryKeys(parent.getSqlPrimaryKeys());

		assertTrue(copy.create());
		SQLTable created = new SQLTable("PARENT_COPY", pool);
		SQLTableColumn name = created.getColumn("NAME");
		assertEquals("CHARACTER VARYING", name.getTypeName());
		assertEquals(20, name.getColumnSize());
		assertFalse(name.isNullable());
		assertEquals("'x'", name.getColumnDef());
		assertTrue(created.getColumn("ID").getTypeName().equals("INTEGER"));
		assertEquals(List.of("ID"), created.getSqlPrimaryKeys().stream().map(SQLTablePrimaryKey::getColumnName).toList());
	}

	@Test
	void twoColumnForeignKeyKeepsBothColumns() {
		SQLTable grandChild = new SQLTable(null, null, "GRANDCHILD", pool, false);
		grandChild.setSqlTableColumns(new SQLTable("CHILD", pool).getSqlTableColumns());
		for (String column : List.of("B", "A")) {
			SQLTableForeignKey fk = new SQLTableForeignKey(null, null, "GRANDCHILD", "FK_GRANDCHILD_CHILD", pool, false);
			fk.setFkColumnName(column);
			fk.setPkTableName("CHILD");
			fk.setPkColumnName(column);
			assertTrue(grandChild.addSQLForeignKey(fk));
		}

		assertTrue(grandChild.create(false));
		assertTrue(grandChild.createForeignKeys());
		List<SQLTableForeignKey> created = new SQLTable("GRANDCHILD", pool).getSqlForeignKeys().get("FK_GRANDCHILD_CHILD");
		assertEquals(List.of("B", "A"), created.stream().map(SQLTableForeignKey::getFkColumnName).toList());
	}

	@Test
	void refreshedProcedureShowsEachArgumentOnce() {
		SQLProcedure proc = new SQLProcedure("MY_ADD", pool);
		proc.loadMetaData();
		assertEquals(2, proc.getArguments().size());
		assertEquals(1, proc.getReturnedColumns().size());
	}

	@Test
	void viewTextLoadsAfterTheBusyPoolIsFreed() throws Exception {
		SQLView view = new SQLView("V_CHILD", pool);
		pool.getPooledConnectionFactory().setViewTextSQLQuery("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME IN ($1)");
		List<PooledConnection> busy = new ArrayList<PooledConnection>();
		for (PooledConnection pcon = pool.lockConnection(); pcon != null; pcon = pool.lockConnection()) {
			busy.add(pcon);
		}
		new Thread(() -> {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}
			busy.forEach(pool::freeConnection);
		}).start();

		assertTrue(view.loadTextFromDB());
		assertTrue(view.getText().contains("\"CHILD\""), view.getText());
	}

	@Test
	void unknownTableAndNullPoolGiveEmptyMetadata() {
		SQLTable missing = new SQLTable("NO_SUCH_TABLE", pool);
		assertFalse(missing.exists());
		assertTrue(missing.getSqlTableColumns().isEmpty());
		assertTrue(missing.getSqlPrimaryKeys().isEmpty());
		assertTrue(SQLTableColumn.getTableColumns(null, null, "PARENT", null).isEmpty());
		assertTrue(SQLTablePrimaryKey.getPrimaryKeys(null, null, "PARENT", null).isEmpty());
	}
}
