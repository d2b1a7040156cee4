/*
 * Tests drive the create-table wizard's foreign key step through its Swing components, then let
 * the wizard create table C in an H2 database and read back the foreign keys that were saved. Each
 * test opens a pool with the parent tables and fills the static wizardProperties in show before
 * readSettings. It then types the referenced table, answers the option panes of New FK and Save,
 * and uses the grid's popup menu. Last, it calls writeSettings and createTable. A button that
 * opens a modal pane is always pressed with clickLater before answer, because a click made with
 * invokeAndWait would block until the pane closed.
 */
package org.pelsatia.dbtool2.wizard.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.pelsatia.gui.GuiTestUtil.answer;
import static org.pelsatia.gui.GuiTestUtil.button;
import static org.pelsatia.gui.GuiTestUtil.clickLater;
import static org.pelsatia.gui.GuiTestUtil.find;
import static org.pelsatia.gui.GuiTestUtil.onEdt;

import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.JXTable;
import org.junit.jupiter.api.Test;
import org.pelsatia.database.H2Pools;
import org.pelsatia.database.SQLTable;
import org.pelsatia.database.driver.ConnectionPool;
import org.pelsatia.gui.wizard.WizardPanel;

class CreateTablePanel2Test
{
	/** Right-clicks the grid of referenced columns and chooses the popup entry. */
	private static void popup(JFrame frame, JXTable grid, String entry) throws Exception
	{
		// The press is built as a popup trigger (the true argument) with button 3 at (5, 5). The
		// menu item is looked up under the frame and clicked in the same event-thread task, so the
		// popup is still showing when it is searched.
		onEdt(() -> {
			grid.dispatchEvent(new MouseEvent(grid, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, true, MouseEvent.BUTTON3));
			find(frame, JMenuItem.class, item -> item.getText().equals(entry)).doClick();
		});
	}

	/** Shows the wizard's foreign key step for a new table C with the columns of P. */
	private static JFrame show(TableWizardPanel2 step, String connectionName, ConnectionPool pool) throws Exception
	{
		// These keys must be set before readSettings, which reads them. C gets P's columns, so its
		// ID INT column can point at P.ID.
		CreateTableWizard.wizardProperties.put(CreateTableWizard.CONNECTION_NAME, connectionName);
		CreateTableWizard.wizardProperties.put(CreateTableWizard.CREATETABLE_NAME, "C");
		CreateTableWizard.wizardProperties.put(CreateTableWizard.CREATETABLE_COLUMNS, new SQLTable("P", pool).getSqlTableColumns());
		// Settings are read before the component is shown.
		step.readSettings();
		return onEdt(() -> {
			JFrame f = new JFrame();
			f.add(step.getComponent());
			f.setSize(800, 500);
			f.setVisible(true);
			return f;
		});
	}

	/** A saved key removed with the popup's "Remove reference", or a new key without references, is not created by Finish. */
	@Test
	void keyRemovedFromThePopupIsNotCreated() throws Exception
	{
		// The connection name given here is the one show passes to the wizard.
		ConnectionPool pool = H2Pools.openPoolWithOldSchema("wizardfk", "CREATE TABLE P (ID INT PRIMARY KEY)");
		TableWizardPanel2 step = new TableWizardPanel2();
		CreateTablePanel2 panel = (CreateTablePanel2) step.getComponent();
		JFrame frame = show(step, "wizardfk", pool);
		try
		{
			// The first editable text field found is taken as the referenced table's name.
			onEdt(() -> find(panel, JTextField.class, JTextField::isEditable).setText("P"));
			clickLater(button(panel, "New FK"));
			// The key name is typed into the input pane of New FK.
			answer("FK_C_P", JOptionPane.OK_OPTION);
			JXTable grid = find(panel, JXTable.class);
			// Adds one row to the grid of referenced columns.
			popup(frame, grid, "Add reference");
			clickLater(button(panel, "Save"));
			// The Save pane takes no typed input, only OK.
			answer(null, JOptionPane.OK_OPTION);
			// Removes the only reference of the key that was already saved.
			popup(frame, grid, "Remove reference");
			// a new key left without any reference is not created either
			clickLater(button(panel, "New FK"));
			answer("FK_C_EMPTY", JOptionPane.OK_OPTION);

			assertTrue(onEdt(step::isValid));
			// Copies the panel's state into the wizard properties that createTable uses.
			step.writeSettings();
			assertTrue(new CreateTableWizard(new WizardPanel[] { step }, "New table", "").createTable());
			// Neither FK_C_P nor FK_C_EMPTY may exist on C.
			assertTrue(new SQLTable("C", pool).getSqlForeignKeys().isEmpty());
		}
		finally
		{
			onEdt(frame::dispose);
		}
	}

	/** A reference added for one table is saved on it when the table field is edited before Save. */
	@Test
	void editingTheTableFieldAfterAddingAReferenceKeepsItsTable() throws Exception
	{
		// Q's only column is CODE VARCHAR(5), so it has no ID column to match C's ID INT.
		ConnectionPool pool = H2Pools.openPoolWithOldSchema("wizardfk2", "CREATE TABLE P (ID INT PRIMARY KEY)", "CREATE TABLE Q (CODE VARCHAR(5))");
		TableWizardPanel2 step = new TableWizardPanel2();
		CreateTablePanel2 panel = (CreateTablePanel2) step.getComponent();
		JFrame frame = show(step, "wizardfk2", pool);
		try
		{
			// The field is kept so it can be edited twice.
			JTextField primaryTable = find(panel, JTextField.class, JTextField::isEditable);
			onEdt(() -> primaryTable.setText("P"));
			clickLater(button(panel, "New FK"));
			answer("FK_C_P", JOptionPane.OK_OPTION);
			popup(frame, find(panel, JXTable.class), "Add reference");
			// The table is changed after the reference was added but before Save.
			onEdt(() -> primaryTable.setText("Q"));
			clickLater(button(panel, "Save"));
			answer(null, JOptionPane.OK_OPTION);

			assertTrue(onEdt(step::isValid));
			step.writeSettings();
			assertTrue(new CreateTableWizard(new WizardPanel[] { step }, "New table", "").createTable());
			// FK_C_P must still point at P, not Q.
			assertEquals("P", new SQLTable("C", pool).getSqlForeignKeys().get("FK_C_P").get(0).getPkTableName());
		}
		finally
		{
			onEdt(frame::dispose);
		}
	}
}
