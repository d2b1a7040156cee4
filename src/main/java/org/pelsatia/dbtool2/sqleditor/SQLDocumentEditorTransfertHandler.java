package org.pelsatia.dbtool2.sqleditor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.TransferHandler;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.pelsatia.database.driver.cache.SQLCache;
import org.pelsatia.dbtool2.querymanager.SQLQuery;

/**
 * This class handles drag/drop/copy/paste of SQLDocuments.
 * It makes possible for a JTable or a JTextArea to export its data
 * into the SQL editor.
 */
public class SQLDocumentEditorTransfertHandler extends TransferHandler
{

    private static final long serialVersionUID = 6048193996784123904L;

    private static Logger logger = Logger.getLogger("org.pelsatia.database.gui.sqleditor");

    private JTextPane editor = null;

    public SQLDocumentEditorTransfertHandler(JTextPane editor)
    {
        super();
        this.editor = editor;
    }

    /**
     * The default constructor will not allow drop action inside an editor...
     */
    public SQLDocumentEditorTransfertHandler()
    {
        super();
    }

    @Override
    public int getSourceActions(JComponent c)
    {
        // Both copy and move are offered; exportDone removes the moved text from the source.
        return COPY_OR_MOVE;
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action)
    {
        // The dragged text is still the source's selection (a drop onto it is refused).
        if (action == MOVE && source instanceof JTextComponent)
        {
            ((JTextComponent) source).replaceSelection("");
        }
    }

    @Override
    public Transferable createTransferable(JComponent c)
    {
        if (c instanceof JTable)
        {
            JTable table = (JTable) c;

            // Only the first selected row is exported; with no selection there is nothing to
            // transfer.
            int row = table.getSelectedRow();
            if (row < 0)
            {
                return null;
            }

            // First column contains execution date
            long id = ((Date) table.getValueAt(row, 0)).getTime();

            // Second column contains the request.
            return new StringSelection(Long.toString(id) + "\t" + table.getValueAt(row, 1));
        } else if (c instanceof JTextComponent)
        {
            JTextComponent txt = (JTextComponent) c;
            String textStr = txt.getSelectedText();
            // getSelectedText returns null when nothing is selected; returning null tells Swing
            // there is nothing to transfer.
            if (textStr == null)
            {
                // Empty selection
                return null;
            }

            return new StringSelection(textStr);
        } else
        {
            // Neither a table nor a text component: use the default behaviour
            return super.createTransferable(c);
        }
    }

    @Override
    public boolean canImport(TransferSupport supp)
    {
        if (!supp.isDataFlavorSupported(DataFlavor.stringFlavor))
        {
            // Not interesting data flavor...
            return false;
        }

        // A drop inside this editor's selection is refused: a move would remove the dropped text
        // with the selection.
        if (supp.isDrop() && editor != null)
        {
            int index = ((JTextComponent.DropLocation) supp.getDropLocation()).getIndex();
            return index <= editor.getSelectionStart() || index > editor.getSelectionEnd();
        }
        return true;
    }

    @Override
    public boolean importData(TransferSupport supp)
    {
        // Only logged: execution continues, so a null editor makes getDocument throw and the outer
        // catch returns false.
        if (editor == null)
        {
            logger.log(Level.ERROR, "Cannot import data from drag n drop into a null editor.");
        }

        try
        {
            // The document is fetched before canImport so the position and document come from
            // the same editor for every insert below.
            Document sqlDoc = editor.getDocument();

            if (!canImport(supp))
            {
                // Maybe we are not interested in this drop
                return false;
            }

            Transferable t = supp.getTransferable();

            // The string is either a file name or "<millis>\t<query>" as produced by
            // createTransferable for a JTable; importData tells them apart by the tab.
            String data = (String) t.getTransferData(DataFlavor.stringFlavor);

            if (data != null)
            {
                // A paste replaces the selection; a drop inserts where it is dropped.
                int pos = editor.getSelectionStart();
                if (supp.isDrop())
                {
                    pos = ((JTextComponent.DropLocation) supp.getDropLocation()).getIndex();
                } else
                {
                    sqlDoc.remove(pos, editor.getSelectionEnd() - pos);
                }
                // must check for the kind of data we have received: an executed
                // request from the sql log
                // or a whole file referenced by its name...
                String tabData[] = data.split("\t");
                // No tab at all means a single element, so any tab-free text is first tried as a
                // query file name before being inserted as plain text.
                if (tabData.length < 2)
                {
                    // tab less data, this is a file name
                    SQLQuery queryFile = new SQLQuery(data);
                    if (!queryFile.exists())
                    {
                        // insert the selected text in the doc
                        sqlDoc.insertString(pos, data, null);
                    } else
                    {
                        if (!queryFile.load())
                        {
                            // Cannot load the selected file but put its name in the editor.
                            sqlDoc.insertString(pos, "Cannot load query file: " + data, null);
                        } else
                        {
                            sqlDoc.insertString(pos, queryFile.getText(), null);
                        }
                    }
                } else
                {
                    // tab in the dragged data: this is an SQLlog entry
                    // try to find the original query event in the sql log table
                    try
                    {
                        // The first field is the execution date in milliseconds and serves as the
                        // lookup key into the SQL cache; a non-numeric prefix throws and falls
                        // back to inserting the raw data.
                        String theQuery = SQLCache.getInstance().getSqlQuery(Long.parseLong(tabData[0]));
                        if (theQuery != null)
                        {
                            sqlDoc.insertString(pos, theQuery, null);
                        } else
                        {
                            // something is wrong: insert the received data on the editor...
                            sqlDoc.insertString(pos, data, null);
                        }
                    } catch (Exception ex)
                    {
                        // something is wrong: insert the received data on the editor...
                        sqlDoc.insertString(pos, data, null);
                    }
                }
            }

            // Returns true even when the transfer yields null and nothing is inserted.
            return true;
        } catch (Exception ex)
        {
            logger.log(Level.ERROR, "Cannot import data. Reason: ", ex);
            return false;
        }
    }
}
