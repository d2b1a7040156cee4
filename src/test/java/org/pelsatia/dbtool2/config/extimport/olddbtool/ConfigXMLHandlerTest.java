/*
 * Parses files of an old configuration format with a SAX parser and checks what the handler
 * collected. Each test makes a fresh handler through parse and reads its getters after the parse
 * ends. The sample under examples is parsed as it is, then with its highlightColor attribute
 * removed, and a file that is not XML is checked to fail. The sample includes a server without a
 * port and a connection with an empty password, which the handler must skip.
 */
package org.pelsatia.dbtool2.config.extimport.olddbtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXParseException;

class ConfigXMLHandlerTest
{
    /**
     * A new handler per call, so nothing carries over between parses; the default factory is
     * neither validating nor namespace aware.
     */
    private static ConfigXMLHandler parse(File file) throws Exception
    {
        ConfigXMLHandler handler = new ConfigXMLHandler();
        SAXParserFactory.newInstance().newSAXParser().parse(file, handler);
        return handler;
    }

    /** The sample shipped with the libraries' example, with one broken server and connection. */
    @Test
    void readsServersConnectionsAndSettingsOfTheSampleFile() throws Exception
    {
        // Resolved against the working directory.
        ConfigXMLHandler handler = parse(new File("examples/old-dbtool-config.xml"));

        assertEquals("1.5", handler.getRequiredVersion());
        assertEquals(1, handler.getJdbcDrivers().size());
        assertEquals("org.h2.Driver", handler.getJdbcDrivers().get(0).getJdbcClass());
        assertEquals("@", handler.getJdbcDrivers().get(0).getStoredProcArgumentPrefix());

        // the server without a port is skipped; a missing charset becomes ""
        assertEquals(2, handler.getDataServers().size());
        // Servers are read in the order of the file.
        DataServer sales = handler.getDataServers().get(0);
        assertEquals("SALES_SRV", sales.getDataServerName());
        assertEquals("192.168.0.10", sales.getIpAddress());
        assertEquals(5000, sales.getPort());
        assertEquals("utf8", sales.getCharset());
        // The second server has no charset in the sample.
        assertEquals("", handler.getDataServers().get(1).getCharset());

        // the connection with an empty password is skipped, the others come sorted by name
        assertEquals(2, handler.getConnections().size());
        // Iterated rather than indexed, because the handler hands the connections back as a
        // collection sorted by name.
        Iterator<Connection> connections = handler.getConnections().iterator();
        Connection first = connections.next();
        assertEquals("sales", first.getConnectionName());
        assertEquals("alice", first.getUserName());
        assertEquals("SALESDB", first.getDbName());
        assertEquals("SALES_SRV", first.getDataServerName());
        assertEquals("stock", connections.next().getConnectionName());

        assertEquals("dd/MM/yyyy", handler.getDisplayFormats().getDateFormatPattern());
        assertEquals("#,##0.00", handler.getDisplayFormats().getNumberFormatPattern());
        assertEquals("SkyBlue", handler.getLookAndFeelThemeName());
        assertEquals(new Color(0xF5F5DC), handler.getZebraOddBackground());
        assertEquals(2, handler.getZebraRowCount());
        assertTrue(handler.isShowLineNumbers());
        assertFalse(handler.isHighlightCurrentLine());
        assertEquals(new Color(0, 0, 255, 30), handler.getHighlightColor());
        assertEquals("queries", handler.getSavedQueriesDirectory());
        assertTrue(handler.isHistorizeQueries());
        assertEquals(500, handler.getMaxRowCount());
        assertTrue(handler.isAutoResizeCols());
        assertTrue(handler.isAutoSaveAtExit());
    }

    @Test
    void aFileThatIsNotXmlFailsTheParse(@TempDir Path dir) throws Exception
    {
        Path file = Files.writeString(dir.resolve("config.xml"), "this is not XML");
        SAXParseException ex = assertThrows(SAXParseException.class, () -> parse(file.toFile()));
        assertEquals(1, ex.getLineNumber());
    }

    /** An SQL_EDITOR element without highlightColor keeps the default color; the rest is read. */
    @Test
    void anSqlEditorWithoutHighlightColorKeepsTheDefault(@TempDir Path dir) throws Exception
    {
        String sample = Files.readString(Path.of("examples/old-dbtool-config.xml"));
        // The attribute is removed together with its leading space, so the rest of the element
        // stays well formed.
        Path file = Files.writeString(dir.resolve("config.xml"), sample.replace(" highlightColor=\"503316735\"", ""));
        ConfigXMLHandler handler = parse(file.toFile());

        // The same color as in the full sample's test is expected.
        assertEquals(new Color(0, 0, 255, 30), handler.getHighlightColor());
        // The other attributes of the same element are still read.
        assertTrue(handler.isHistorizeQueries());
        assertEquals(500, handler.getMaxRowCount());
    }
}
