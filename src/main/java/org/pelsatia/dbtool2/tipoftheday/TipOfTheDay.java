package org.pelsatia.dbtool2.tipoftheday;

import org.jdesktop.swingx.tips.TipOfTheDayModel;

/**
 * Contient les données d'un conseil du jours. Au tout départ l'objet doit être
 * contruit et ensuite en priorité les getters seront appelés par les autres composants.
 */
public class TipOfTheDay implements TipOfTheDayModel.Tip
{
	private String tipName = "";
	
	private String tip = "";
	
	/**
	 * The values are stored as given, so a null argument replaces the empty-string default.
	 */
	public TipOfTheDay(String tipName, String tip)
	{
		this.tipName = tipName;
		this.tip = tip;
	}
	
	public String getTipName() 
	{
		return tipName;
	}

	public Object getTip() 
	{
		return tip;
	}	
}
