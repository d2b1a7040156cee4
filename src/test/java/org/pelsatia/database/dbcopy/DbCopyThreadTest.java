package org.pelsatia.database.dbcopy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.database.H2Pools.count;
import static org.pelsatia.database.H2Pools.openPool;
import static org.pelsatia.gui.GuiTestUtil.waitFor;

import java.util.Arrays;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.driver.ConnectionPool;

class DbCopyThreadTest {

    @AfterEach
    void closePools() {
        H2Pools.closeAll();
    }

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
        ConnectionPool src = openPool("appendsrc", "CREATE TABLE ITEM (ID INT, LABEL VARCHAR(20))",
                "INSERT INTO ITEM VALUES (1, 'a'), (2, 'b')");
        openPool("appenddst", "CREATE TABLE ITEM (ID INT, LABEL VARCHAR(20))", "INSERT INTO ITEM VALUES (9, 'z')");

        DbCopyThread thread = copyThread("appendsrc", "appenddst", false, true);
        thread.setTablesToCopy(Arrays.asList(new SQLTable(null, null, "ITEM", src, false)));
        thread.run();

        assertTrue(thread.getExceptionList().isEmpty(), thread.getExceptionList().toString());
        assertEquals(3, count("appenddst", "SELECT COUNT(*) FROM ITEM"));
        assertEquals(1, count("appenddst", "SELECT COUNT(*) FROM ITEM WHERE ID = 2 AND LABEL = 'b'"));
    }

    @Test
    void unknownDestinationOrNoTableCopiesNothing() throws Exception {
        ConnectionPool src = openPool("nothingsrc", "CREATE TABLE ITEM (ID INT)", "INSERT INTO ITEM VALUES (1)");
        openPool("nothingdst");

        DbCopyThread unknown = copyThread("nothingsrc", "not opened", true, true);
        unknown.setTablesToCopy(Arrays.asList(new SQLTable(null, null, "ITEM", src, false)));
        unknown.run();
        assertTrue(unknown.isDone());
        assertFalse(unknown.isRunning());
        assertEquals("Cannot copy a null source or a null destination !", unknown.getExceptionList().get(0).getMessage());

        DbCopyThread noTable = copyThread("nothingsrc", "nothingdst", true, true);
        noTable.run();
        assertTrue(noTable.isDone());
        assertTrue(noTable.getExceptionList().isEmpty());
        assertEquals(0, count("nothingdst", "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'"));
    }

    @Test
    void poolGroupsLinksOfOnePairInOneCopy() throws Exception {
        openPool("poolsrc", "CREATE TABLE A (ID INT PRIMARY KEY)", "CREATE TABLE B (ID INT PRIMARY KEY)",
                "INSERT INTO A VALUES (1), (2)", "INSERT INTO B VALUES (3)");
        openPool("pooldst");

        DbCopyThreadPool pool = new DbCopyThreadPool();
        for (String table : new String[] { "A", "B" }) {
            DbLink link = new DbLink("poolsrc", table, "pooldst");
            link.setCreateStructures(true);
            pool.addDbLink(link);
        }
        assertEquals(1, pool.copyThreads.size());
        assertTrue(pool.startDbCopy());
        waitFor("the copy", pool::isDone);

        assertTrue(pool.isDone());
        assertEquals(2, count("pooldst", "SELECT COUNT(*) FROM A"));
        assertEquals(1, count("pooldst", "SELECT COUNT(*) FROM B"));
    }
}
