/*
 * Tests of the database copy. Each case opens named in-memory H2 pools with setup SQL, builds a
 * DbCopyThread through copyThread, gives it SQLTable entries read from the source pool, and calls
 * run() so the copy finishes on the test thread. It then checks the destination with H2Pools.count
 * and the thread's exception list. Two cases go through DbCopyThreadPool instead: it groups DbLink
 * objects by source and destination and copies on its own threads, so those cases poll isDone with
 * waitFor before checking. Every case uses its own pool names.
 */
package org.pelsatia.database.dbcopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.database.H2Pools.count;
import static org.pelsatia.database.H2Pools.openPool;
import static org.pelsatia.gui.GuiTestUtil.waitFor;

import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.database.driver.PooledConnection;

class DbCopyThreadTest {

    /**
     * Runs after every test, so pools opened by one case are closed before the next case starts.
     */
    @AfterEach
    void closePools() {
        H2Pools.closeAll();
    }

    /**
     * Returns a thread that is set up but not started; callers still set the tables and call run()
     * or start(). With structures false and data true, rows are appended to tables the destination
     * already has.
     */
    static DbCopyThread copyThread(String source, String destination, boolean structures, boolean data) {
        DbCopyThread thread = new DbCopyThread();
        thread.setSourceName(source);
        thread.setDestinationName(destination);
        thread.setCopyTableStructures(structures);
        thread.setCopyTableData(data);
        return thread;
    }

    @Test
    void dataOnlyCopyAppendsToAnExistingTable() throws Exception {
        // The source has two rows and the destination already has one row (ID 9). An append gives
        // 3 rows, while a replace would give 2.
        ConnectionPool src = openPool("appendsrc", "CREATE TABLE ITEM (ID INT, LABEL VARCHAR(20))",
                "INSERT INTO ITEM VALUES (1, 'a'), (2, 'b')");
        openPool("appenddst", "CREATE TABLE ITEM (ID INT, LABEL VARCHAR(20))", "INSERT INTO ITEM VALUES (9, 'z')");

        DbCopyThread thread = copyThread("appendsrc", "appenddst", false, true);
        // The table is described against the source pool; the destination is found by name only.
        thread.setTablesToCopy(Arrays.asList(new SQLTable(null, null, "ITEM", src, false)));
        // run() rather than start(): the copy ends before the assertions below read the
        // destination.
        thread.run();

        // The exception list is the failure message, so a failing run shows its errors.
        assertTrue(thread.getExceptionList().isEmpty(), thread.getExceptionList().toString());
        assertEquals(3, count("appenddst", "SELECT COUNT(*) FROM ITEM"));
        // Checks that values arrived, not only the number of rows.
        assertEquals(1, count("appenddst", "SELECT COUNT(*) FROM ITEM WHERE ID = 2 AND LABEL = 'b'"));
    }

    @Test
    void unknownDestinationOrNoTableCopiesNothing() throws Exception {
        ConnectionPool src = openPool("nothingsrc", "CREATE TABLE ITEM (ID INT)", "INSERT INTO ITEM VALUES (1)");
        openPool("nothingdst");

        // "not opened" names no pool. The thread is expected to end, done and not running, with
        // this message as its first exception rather than throwing out of run().
        DbCopyThread unknown = copyThread("nothingsrc", "not opened", true, true);
        unknown.setTablesToCopy(Arrays.asList(new SQLTable(null, null, "ITEM", src, false)));
        unknown.run();
        assertTrue(unknown.isDone());
        assertFalse(unknown.isRunning());
        assertEquals("Cannot copy a null source or a null destination !", unknown.getExceptionList().get(0).getMessage());

        // No tables are set: an empty selection must end without errors and create nothing.
        DbCopyThread noTable = copyThread("nothingsrc", "nothingdst", true, true);
        noTable.run();
        assertTrue(noTable.isDone());
        assertTrue(noTable.getExceptionList().isEmpty());
        // Counts the destination's tables in the PUBLIC schema; 0 means no table was created.
        assertEquals(0, count("nothingdst", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"));
    }

    @Test
    void poolGroupsLinksOfOnePairInOneCopy() throws Exception {
        openPool("poolsrc", "CREATE TABLE A (ID INT PRIMARY KEY)", "CREATE TABLE B (ID INT PRIMARY KEY)",
                "INSERT INTO A VALUES (1), (2)", "INSERT INTO B VALUES (3)");
        openPool("pooldst");

        DbCopyThreadPool pool = new DbCopyThreadPool();
        // Both links have the same source and destination, so addDbLink is expected to put them in
        // one copy thread rather than one thread per link.
        for (String table : new String[] { "A", "B" }) {
            DbLink link = new DbLink("poolsrc", table, "pooldst");
            // Only setCreateStructures is called, yet the counts below expect the rows to arrive
            // too.
            link.setCreateStructures(true);
            pool.addDbLink(link);
        }
        assertEquals(1, pool.copyThreads.size());
        // startDbCopy returns once the copy is started. The copy itself runs elsewhere, so the
        // destination is read only after isDone turns true.
        assertTrue(pool.startDbCopy());
        waitFor("the copy", pool::isDone);

        assertTrue(pool.isDone());
        assertEquals(2, count("pooldst", "SELECT COUNT(*) FROM A"));
        assertEquals(1, count("pooldst", "SELECT COUNT(*) FROM B"));
    }

    /**
     * Every table in these tests is read from the given source pool with the same null and false
     * arguments.
     */
    static SQLTable table(String name, ConnectionPool pool) {
        return new SQLTable(null, null, name, pool, false);
    }

    @Test
    void structuresAndDataFillAReferencingTableTickedBeforeItsParent() throws Exception {
        ConnectionPool src = openPool("ordersrc", "CREATE TABLE PRODUCT (ID INT PRIMARY KEY)",
                "CREATE TABLE ORDER_LINE (ID INT PRIMARY KEY, PRODUCT_ID INT, CONSTRAINT FK_LINE_PRODUCT FOREIGN KEY (PRODUCT_ID) REFERENCES PRODUCT(ID))",
                "INSERT INTO PRODUCT VALUES (1), (2)", "INSERT INTO ORDER_LINE VALUES (1, 1), (2, 2), (3, 2)");
        openPool("orderdst");

        DbCopyThread thread = copyThread("ordersrc", "orderdst", true, true);
        // The child is listed before its parent. Inserting ORDER_LINE rows before PRODUCT rows
        // exist would break FK_LINE_PRODUCT, so the run passes only if parents are filled first or
        // the key is added after the data.
        thread.setTablesToCopy(Arrays.asList(table("ORDER_LINE", src), table("PRODUCT", src)));
        thread.run();

        assertTrue(thread.getExceptionList().isEmpty(), thread.getExceptionList().toString());
        assertEquals(3, count("orderdst", "SELECT COUNT(*) FROM ORDER_LINE"));
    }

    @Test
    void structuresAndDataFillATableThatAlreadyExists() throws Exception {
        ConnectionPool src = openPool("existsrc", "CREATE TABLE TA (ID INT)", "CREATE TABLE TB (ID INT)",
                "INSERT INTO TA VALUES (1), (2)", "INSERT INTO TB VALUES (3)");
        // TA already exists at the destination and TB does not. With structures on, both are still
        // expected to be filled: TA with 2 rows and TB with 1.
        openPool("existdst", "CREATE TABLE TA (ID INT)");

        DbCopyThread thread = copyThread("existsrc", "existdst", true, true);
        thread.setTablesToCopy(Arrays.asList(table("TA", src), table("TB", src)));
        thread.run();

        assertEquals(2, count("existdst", "SELECT COUNT(*) FROM TA"));
        assertEquals(1, count("existdst", "SELECT COUNT(*) FROM TB"));
    }

    @Test
    void dataOnlyCopiesAReferencedTableOnce() throws Exception {
        String author = "CREATE TABLE AUTHOR (ID INT PRIMARY KEY)";
        String book = "CREATE TABLE BOOK (ID INT PRIMARY KEY, AUTHOR_ID INT, CONSTRAINT FK_BOOK_AUTHOR FOREIGN KEY (AUTHOR_ID) REFERENCES AUTHOR(ID))";
        ConnectionPool src = openPool("oncesrc", author, book, "INSERT INTO AUTHOR VALUES (1), (2)", "INSERT INTO BOOK VALUES (1, 1), (2, 2)");
        openPool("oncedst", author, book);

        DbCopyThread thread = copyThread("oncesrc", "oncedst", false, true);
        // AUTHOR is listed and is also referenced by BOOK. A second insert of its rows would hit
        // its primary key and leave an exception in the list, which the test expects to stay
        // empty.
        thread.setTablesToCopy(Arrays.asList(table("AUTHOR", src), table("BOOK", src)));
        thread.run();

        assertTrue(thread.getExceptionList().isEmpty(), thread.getExceptionList().toString());
        assertEquals(2, count("oncedst", "SELECT COUNT(*) FROM BOOK"));
    }

    @Test
    void failedTableCopyLeavesItsConnectionCommitting() throws Exception {
        ConnectionPool src = openPool("failsrc", "CREATE TABLE ITEM (ID INT)", "INSERT INTO ITEM VALUES (1), (2)");
        // The destination key rejects ID 2, which the source also holds, so the copy fails partway
        // through.
        ConnectionPool dst = openPool("faildst", "CREATE TABLE ITEM (ID INT PRIMARY KEY)", "INSERT INTO ITEM VALUES (2)");

        DbCopyThread thread = copyThread("failsrc", "faildst", false, true);
        thread.setTablesToCopy(Arrays.asList(table("ITEM", src)));
        thread.run();
        assertFalse(thread.getExceptionList().isEmpty());

        // the next user of the pool, as the SQL editor: an INSERT on the connection the copy freed
        PooledConnection con = dst.lockConnection(true);
        Statement stmt = con.createStatement();
        // Inserted on the connection the failed copy handed back to the pool.
        stmt.executeUpdate("INSERT INTO ITEM VALUES (3)");
        stmt.close();
        dst.freeConnection(con);

        // The 2 rows are the existing ID 2 and the ID 3 inserted above. No row with ID 1 means the
        // copy's own insert did not survive its failure.
        assertEquals(2, count("faildst", "SELECT COUNT(*) FROM ITEM"));
        assertEquals(0, count("faildst", "SELECT COUNT(*) FROM ITEM WHERE ID = 1"));
    }

    @Test
    void progressWithATwoColumnForeignKeyEndsAtItsTotal() throws Exception {
        ConnectionPool src = openPool("progsrc", "CREATE TABLE PARENT (A INT, B INT, PRIMARY KEY (A, B))",
                "CREATE TABLE CHILD (ID INT, A INT, B INT, CONSTRAINT FK_CHILD_PARENT FOREIGN KEY (A, B) REFERENCES PARENT(A, B))");
        openPool("progdst");

        DbCopyThread thread = copyThread("progsrc", "progdst", true, false);
        // PARENT is not listed; it is pulled in as the table CHILD's two-column key refers to.
        thread.setIncludeDependencyTables(true);
        thread.setTablesToCopy(Arrays.asList(table("CHILD", src)));
        thread.run();

        assertTrue(thread.getExceptionList().isEmpty(), thread.getExceptionList().toString());
        // At the end, the step counter must equal the total the thread announced.
        assertEquals(thread.getTaskCount(), thread.getTaskNum());
    }

    @Test
    void poolCopiesATableLinkedTwiceOnceAndEndsItsThreads() throws Exception {
        openPool("twicesrc", "CREATE TABLE A (ID INT)", "INSERT INTO A VALUES (1), (2)");
        openPool("twicedst");

        DbCopyThreadPool pool = new DbCopyThreadPool();
        for (int i = 0; i < 2; i++) {
            DbLink link = new DbLink("twicesrc", "A", "twicedst");
            link.setCreateStructures(true);
            link.setCopyData(true);
            pool.addDbLink(link);
        }
        // The same link added twice leaves one table in the thread kept under "twicesrc ->
        // twicedst".
        assertEquals(1, pool.copyThreads.get("twicesrc -> twicedst").getTablesToCopy().size());
        // A snapshot of the live threads, taken so that the threads startDbCopy creates can be
        // found afterwards.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        pool.startDbCopy();
        // Threads alive now but not in the snapshot are taken as the copy's workers. One that has
        // already ended by now is missed.
        Set<Thread> workers = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        workers.removeAll(before);
        waitFor("the copy", pool::isDone);
        // Once the copy is done, each of its workers must end too; waitFor fails the test if one
        // stays alive.
        waitFor("the end of the copy's threads", () -> workers.stream().noneMatch(Thread::isAlive));

        // 2 rows, not 4: the table linked twice is copied once.
        assertEquals(2, count("twicedst", "SELECT COUNT(*) FROM A"));
    }

    @Test
    void dependencyTablesThatReferenceThemselvesOrEachOtherAreCopiedOnce() throws Exception {
        // EMP refers to itself, and DEPT and STAFF refer to each other. The ALTER adds DEPT's key
        // only after STAFF exists.
        ConnectionPool src = openPool("cyclesrc",
                "CREATE TABLE EMP (ID INT PRIMARY KEY, BOSS_ID INT, CONSTRAINT FK_EMP_BOSS FOREIGN KEY (BOSS_ID) REFERENCES EMP(ID))",
                "CREATE TABLE DEPT (ID INT PRIMARY KEY, HEAD_ID INT)",
                "CREATE TABLE STAFF (ID INT PRIMARY KEY, DEPT_ID INT, CONSTRAINT FK_STAFF_DEPT FOREIGN KEY (DEPT_ID) REFERENCES DEPT(ID))",
                "ALTER TABLE DEPT ADD CONSTRAINT FK_DEPT_HEAD FOREIGN KEY (HEAD_ID) REFERENCES STAFF(ID)",
                "INSERT INTO EMP VALUES (1, NULL), (2, 1), (3, 1)", "INSERT INTO DEPT VALUES (1, NULL)", "INSERT INTO STAFF VALUES (1, 1)");
        openPool("cycledst");

        DbCopyThread thread = copyThread("cyclesrc", "cycledst", true, true);
        thread.setIncludeDependencyTables(true);
        // DEPT is not listed; it comes in only as a dependency of STAFF.
        thread.setTablesToCopy(Arrays.asList(table("EMP", src), table("STAFF", src)));
        thread.run();

        assertTrue(thread.getExceptionList().isEmpty(), thread.getExceptionList().toString());
        assertEquals(3, count("cycledst", "SELECT COUNT(*) FROM EMP"));
        assertEquals(1, count("cycledst", "SELECT COUNT(*) FROM DEPT"));
        assertEquals(1, count("cycledst", "SELECT COUNT(*) FROM STAFF"));
        // Three foreign keys: FK_EMP_BOSS, FK_STAFF_DEPT and FK_DEPT_HEAD, each made once at the
        // destination.
        assertEquals(3, count("cycledst", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'FOREIGN KEY'"));
        assertEquals(thread.getTaskCount(), thread.getTaskNum());
    }
}
