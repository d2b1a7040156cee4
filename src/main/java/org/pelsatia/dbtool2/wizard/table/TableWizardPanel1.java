/*
 * First step of the table creation wizard, wrapping the column design panel: the step is valid
 * only when that panel reports valid data, and its input is then published into the wizard's
 * shared properties.
 */
package org.pelsatia.dbtool2.wizard.table;

import java.util.Properties;

import org.pelsatia.gui.wizard.WizardPanel;

/**
 * First panel of the table creation wizard
 */
public class TableWizardPanel1 extends WizardPanel
{
    public TableWizardPanel1()
    {
        super(new CreateTablePanel1());
    }

    @Override
    public String getStepName()
    {
        return "Structure design";
    }

    @Override
    public String getStepMessage()
    {
        return "Right click the table to add/remove columns!";
    }

    @Override
    public boolean isValid()
    {
        CreateTablePanel1 panel = (CreateTablePanel1)getComponent();
        return panel.isValidUserData();
    }

    @Override
    public void writeSettings()
    {
        CreateTablePanel1 panel = (CreateTablePanel1)getComponent();
        
        Properties props = panel.getUserInputProperties();
        // Each entry overwrites any value already stored under the same key; keys must be Strings
        // since they are copied into a String array.
        for(String key:props.keySet().toArray(new String[props.size()]))
        {
            Object value = props.get(key);
            CreateTableWizard.wizardProperties.put(key, value);
        }
    }

}
