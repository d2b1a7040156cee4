/*
 * Asks for confirmation, then empties the SQL cache's query history and reports that it is done.
 * Declining leaves the cache untouched.
 */
package org.pelsatia.dbtool2.sqlcache;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.pelsatia.database.driver.cache.SQLCache;

public class ClearQueryHistoryCacheAction extends AbstractAction {

	@Override
	public void actionPerformed(ActionEvent e) {
		// Both dialogs are parented to the component that fired the event.
		int confirm = JOptionPane.showConfirmDialog((JComponent) e.getSource(), "Clear SQL query history ?", "Please confirm...", JOptionPane.YES_NO_OPTION);

		if (confirm != JOptionPane.YES_OPTION) return;
		
		SQLCache.getInstance().clearSqlQueries();
		JOptionPane.showMessageDialog((JComponent) e.getSource(), "Query history cleared.", "Done!", JOptionPane.INFORMATION_MESSAGE);
	}
}
