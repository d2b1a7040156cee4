/*
 * Checks how the SQL metadata classes read, recreate, verify and script database objects against
 * an in-memory H2 pool named metadata. The pool is opened once before all tests, along with a
 * parent table, a child table with a two-column primary key and a foreign key, a view and a Java
 * alias. Every test reads from or adds to that one shared database, so tests create their objects
 * under distinct names. Views and procedures are listed by running DbObjectsRefresherThread
 * synchronously on the test thread. verify() is checked by catching the SQLException that log4j
 * reports for it.
 */
package org.pelsatia.database;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;
import org.pelsatia.dbtool2.dbexplorer.DbObjectsRefresherThread;

class SQLMetadataTest {

	/**
	 * Shared by all tests and not closed in this class, so objects one test creates stay visible
	 * to the others.
	 */
	private static ConnectionPool pool;

	@BeforeAll
	static void createDatabase() throws Exception {
		// This name must match the one refresh passes to DbObjectsRefresherThread.
		pool = H2Pools.open("metadata", false);
		PooledConnection pcon = pool.lockConnection(true);
		Statement stmt = pcon.createStatement();
		stmt.execute("CREATE TABLE PARENT (ID INT PRIMARY KEY, NAME VARCHAR(20) DEFAULT 'x' NOT NULL)");
		// CHILD's primary key is declared B then A, opposite to name order, so the key-order check
		// can tell the two orders apart.
		stmt.execute("CREATE TABLE CHILD (B INT, A INT, PID INT, AMOUNT NUMERIC(10,2), PRIMARY KEY (B, A), "
				+ "CONSTRAINT FK_CHILD_PARENT FOREIGN KEY (PID) REFERENCES PARENT (ID))");
		stmt.execute("CREATE VIEW V_CHILD AS SELECT A, B FROM CHILD");
		stmt.execute("CREATE ALIAS MY_ADD FOR 'java.lang.Math.addExact(int, int)'");
		stmt.close();
		// The connection used for the DDL goes back to the pool so the tests can borrow it.
		pool.freeConnection(pcon);
	}

	/**
	 * Names are kept in list order, so assertions on the result also check ordering.
	 */
	private static List<String> names(List<? extends SQLObject> objects) {
		List<String> names = new ArrayList<String>();
		for (SQLObject object : objects) {
			names.add(object.getName());
		}
		return names;
	}

	/**
	 * run() is called directly rather than start(), so the refresh finishes on the test thread
	 * before getObjects is read.
	 */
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
		// The first listed object named V_CHILD is taken, and get() fails the test if the refresh
		// did not list it.
		SQLView view = (SQLView) views.stream().filter(v -> ((SQLView) v).getName().equals("V_CHILD")).findFirst().get();
		assertEquals(List.of("A", "B"), names(view.getSqlTableColumns()));
		// The pool's factory is given H2's view-definition query before loadTextFromDB reads the
		// text. H2 stores the definition with quoted identifiers, which is why the check looks for
		// the quoted table name.
		pool.getPooledConnectionFactory().setViewTextSQLQuery("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME IN ($1)");
		assertTrue(view.loadTextFromDB());
		assertTrue(view.getText().contains("\"CHILD\""), view.getText());

		List<Object> procs = refresh(DbObjectsRefresherThread.TYPE_PROCEDURES);
		SQLProcedure proc = (SQLProcedure) procs.stream().filter(p -> ((SQLProcedure) p).getName().equals("MY_ADD")).findFirst().get();
		assertEquals(2, proc.getArguments().size());
		assertEquals(1, proc.getReturnedColumns().size());
	}

	/**
	 * Copies PARENT's columns and primary key onto a table object not yet in the database, creates
	 * it, and reads it back. Type, size, NOT NULL and default must survive, and VARCHAR reads back
	 * under H2's name CHARACTER VARYING.
	 */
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

	/**
	 * Two foreign key objects that share one constraint name must end up as one constraint with
	 * two columns, kept in the order they were added, B then A.
	 */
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

		// The table is created first, because the constraint can only be added once the table it
		// belongs to exists.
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

	/**
	 * Every connection in the pool is taken, and a second thread frees them after two seconds.
	 * loadTextFromDB must still succeed once they are free.
	 */
	@Test
	void viewTextLoadsAfterTheBusyPoolIsFreed() throws Exception {
		SQLView view = new SQLView("V_CHILD", pool);
		pool.getPooledConnectionFactory().setViewTextSQLQuery("SELECT VIEW_DEFINITION FROM INFORMATION_SCHEMA.VIEWS WHERE TABLE_NAME IN ($1)");
		List<PooledConnection> busy = new ArrayList<PooledConnection>();
		// The loop ends when lockConnection returns null, that is, when the pool has no free
		// connection left.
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

	/**
	 * A table missing from the database reports no columns and no keys. The static loaders return
	 * empty lists when given a null pool.
	 */
	@Test
	void unknownTableAndNullPoolGiveEmptyMetadata() {
		SQLTable missing = new SQLTable("NO_SUCH_TABLE", pool);
		assertFalse(missing.exists());
		assertTrue(missing.getSqlTableColumns().isEmpty());
		assertTrue(missing.getSqlPrimaryKeys().isEmpty());
		assertTrue(SQLTableColumn.getTableColumns(null, null, "PARENT", null).isEmpty());
		assertTrue(SQLTablePrimaryKey.getPrimaryKeys(null, null, "PARENT", null).isEmpty());
	}

	/** The statement the database refused in verify(), as H2 reports it. */
	private static String refusedTemporaryCopy(String text) {
		List<String> refused = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				if (event.getThrowableInformation() != null && event.getThrowableInformation().getThrowable() instanceof SQLException) {
					String message = event.getThrowableInformation().getThrowable().getMessage();
					// The refused SQL is cut from H2's message. It starts 15 characters after the
					// start of "SQL statement:", which skips that 14-character label and the
					// character after it, and it ends before the last " [".
					refused.add(message.substring(message.indexOf("SQL statement:") + 15, message.lastIndexOf(" [")));
				}
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		// P names the procedure object holding the text, and that object is not stored in the
		// database.
		SQLProcedure procedure = new SQLProcedure(null, null, "P", pool, false);
		procedure.setText(text);
		// The appender listens on the package logger only while verify runs, and it is removed in
		// finally so later log events are not caught.
		Logger.getLogger("org.pelsatia.database").addAppender(appender);
		try {
			// H2 knows no CREATE PROCEDURE, so it refuses the temporary copy and shows it
			assertFalse(procedure.verify());
		} finally {
			Logger.getLogger("org.pelsatia.database").removeAppender(appender);
		}
		assertEquals(1, refused.size());
		// The temporary name carries a number, which is replaced so the expected strings stay
		// fixed; for example, t_123 becomes t_N.
		return refused.get(0).replaceFirst("t_[0-9]+", "t_N");
	}

	/**
	 * The expected strings show the rewrite: verify turns the header into lower-case "create
	 * procedure" followed by the temporary name. It drops any schema prefix and keeps the rest of
	 * the text as written.
	 */
	@Test
	void verifyCopiesTheProcedureTextUnderATemporaryName() {
		// the short form, the word procedure further on
		assertEquals("create procedure t_N as select 1 -- the procedure", refusedTemporaryCopy("create proc p_x as select 1 -- the procedure"));
		// more whitespace in the header
		assertEquals("create procedure t_N AS SELECT 2", refusedTemporaryCopy("CREATE\n  PROCEDURE   p_y AS SELECT 2"));
		// a dotted name right before its parameter list
		assertEquals("create procedure t_N(@a int) as select 3", refusedTemporaryCopy("create procedure dbo.p_z(@a int) as select 3"));
	}

	/**
	 * A foreign key that is added and then removed leaves no key behind. Both create and
	 * createForeignKeys must still succeed with no key to make.
	 */
	@Test
	void foreignKeyWithoutColumnsLeavesTheTable() {
		SQLTable orphan = new SQLTable(null, null, "ORPHAN", pool, false);
		orphan.setSqlTableColumns(new SQLTable("CHILD", pool).getSqlTableColumns());
		SQLTableForeignKey fk = new SQLTableForeignKey(null, null, "ORPHAN", "FK_ORPHAN_PARENT", pool, false);
		fk.setFkColumnName("PID");
		fk.setPkTableName("PARENT");
		fk.setPkColumnName("ID");
		assertTrue(orphan.addSQLForeignKey(fk));
		assertTrue(orphan.removeSQLForeignKey(fk));

		assertTrue(orphan.getSqlForeignKeys().isEmpty());
		assertTrue(orphan.create());
		assertTrue(orphan.createForeignKeys());
	}

	/**
	 * A view and a table must each offer CREATE and DROP, in that order. Running the DROP script
	 * each one produces must remove the object from the database.
	 */
	@Test
	void eachSupportedScriptOperationGivesItsStatement() throws Exception {
		PooledConnection pcon = pool.lockConnection(true);
		Statement stmt = pcon.createStatement();
		stmt.execute("CREATE TABLE SCRIPTED (ID INT)");
		stmt.execute("CREATE VIEW V_SCRIPTED AS SELECT ID FROM SCRIPTED");
		SQLView view = new SQLView("V_SCRIPTED", pool);
		SQLTable table = new SQLTable("SCRIPTED", pool);
		// The view is handled through the SQLTable type, so the same calls cover both objects.
		for (SQLTable object : List.of(view, table)) {
			assertEquals(List.of(SQLObject.ScriptOperation.CREATE, SQLObject.ScriptOperation.DROP), object.getSupportedScriptOperations());
			stmt.execute(object.toSQLString(SQLObject.ScriptOperation.DROP));
			assertFalse(object.exists());
		}
		stmt.close();
		pool.freeConnection(pcon);
	}
}
