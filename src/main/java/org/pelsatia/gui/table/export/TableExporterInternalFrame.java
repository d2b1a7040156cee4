/*
 * Shows a TableExporterPanel inside an internal frame. When it is opened from another internal
 * frame, it keeps that parent disabled until this frame is disposed. The parent constructor
 * disables the parent and listens for its vetoable changes, and vetoableChange then refuses to let
 * the parent become selected, closed or maximized while this frame is visible. dispose undoes this
 * and then disposes the frame itself, and the public setters and getter only forward to the panel
 * the constructors create.
 */
package org.pelsatia.gui.table.export;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;

import javax.swing.JInternalFrame;
import javax.swing.JTable;

public class TableExporterInternalFrame 
extends JInternalFrame
implements VetoableChangeListener
{

	private static final long serialVersionUID = -6706940192030395940L;

	private TableExporterPanel tableExporterPanel;
	
	public TableExporterInternalFrame() 
	{
		jbInit();
		this.tableExporterPanel = new TableExporterPanel(this);
		this.getContentPane().add(this.tableExporterPanel);
		this.pack();
	}

	/**
	 * A null parent gives the same frame as the no-argument constructor, with nothing disabled and
	 * no listener registered.
	 */
	public TableExporterInternalFrame(JInternalFrame parent) 
	{
		jbInit();
		this.tableExporterPanel = new TableExporterPanel(this);
		getContentPane().add(tableExporterPanel);
		this.pack();
		
		if (parent != null)
		{
			this.parentFrame = parent;
			this.parentFrame.addVetoableChangeListener(this);
			this.parentFrame.setEnabled(false);
		}
	}
	
	private void jbInit() 
	{
		this.getContentPane().setLayout(new BorderLayout());
		this.setTitle("Table data exporter...");
		this.setIconifiable(true);
	}

	public void setTableToExport(JTable tableToExport) 
	{
		if (this.tableExporterPanel != null)
		{
			this.tableExporterPanel.setTableToExport(tableToExport);
		}
	}

	public void setExportToFile(boolean exportToFile)
	{
		this.tableExporterPanel.setExportToFile(exportToFile);
	}

	public void setExportToClipboard(boolean exportToClipboard)
	{
		this.tableExporterPanel.setExportToClipboard(exportToClipboard);
	}

	public boolean isOnlySelectedRows()
	{
		return this.tableExporterPanel.isOnlySelectedRows();
	}

	public void setOnlySelectedRows(boolean onlySelectedRows)
	{
		this.tableExporterPanel.setOnlySelectedRows(onlySelectedRows);
	}
	
	/**
	 * Only a change to true is refused, so the parent can still be deselected or restored from
	 * maximum while this frame is visible.
	 */
	public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException
	{
		if (	evt.getPropertyName().equalsIgnoreCase("selected") 
				|| evt.getPropertyName().equalsIgnoreCase("closed")
				|| evt.getPropertyName().equalsIgnoreCase("maximum")
		   )
		{
			Boolean newValue = (Boolean) evt.getNewValue();
			if (newValue && this.isVisible())
			{
				throw new PropertyVetoException("TableExporterInternalFrame is still visible !", evt);
			}
		}
	}

	@Override
	public void dispose()
	{
		if (this.parentFrame != null)
		{
			this.parentFrame.removeVetoableChangeListener(this);
			this.parentFrame.setEnabled(true);

			try
			{
				// The listener is removed first because this frame is still visible at this point,
				// and its own vetoableChange would otherwise refuse this selection; a veto from
				// any other listener is ignored and the parent is still raised.
				this.parentFrame.setSelected(true);
			}
			catch (PropertyVetoException ex) { /* do nothing */ }
			
			this.parentFrame.toFront();
		}
		
		super.dispose();
	}
	
	private JInternalFrame parentFrame = null;

}
