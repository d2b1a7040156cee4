package org.pelsatia.dbtool2.tipoftheday;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.jdesktop.swingx.JXTipOfTheDay;

/**
 * Cette action permet d'afficher un widget graphique flottant montrant un
 * conseil du jour. 
 */
public class ShowTipOfTheDayAction extends AbstractAction 
{
	private Component parent = null;
	
	public ShowTipOfTheDayAction(Component parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Cette méthode va déclencher l'ouverture du widget flottant.
	 */
	public void actionPerformed(ActionEvent e) 
	{
		DbToolTipOfTheDayModel model = new DbToolTipOfTheDayModel();
		JXTipOfTheDay totd = new JXTipOfTheDay(model);
		// Math.random() * 10 rounds to 0..10, and the modulo keeps the index below the tip count.
		// With 3 tips, a value of 10 gives 1. Only the first 11 tips can be picked.
		long id = Math.round(Math.random() * 10.0) % model.getTipCount();
		totd.setCurrentTip((int)id);
		totd.showDialog(parent);
	}
}
