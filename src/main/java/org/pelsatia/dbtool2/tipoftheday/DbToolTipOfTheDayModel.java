package org.pelsatia.dbtool2.tipoftheday;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.tips.TipOfTheDayModel;

/**
 * The model reads the tips from the tipsoftheday.txt resource file, one 'title|text' tip per line.
 * For more details about the tip of the day mechanism, see the code of :
 * org.jdesktop.swingx.JXTipOfTheDay.
 */
public class DbToolTipOfTheDayModel implements TipOfTheDayModel
{
	private static final Logger logger = Logger.getLogger("org.pelsatia.dbtool2");
	
	/** Contains the filename where user can find the tips of the day. */
	private static final String FILE_URL = "org/pelsatia/dbtool/tipsoftheday.txt";
	
	private List<Tip> tipList = new ArrayList<Tip>();
	
	public DbToolTipOfTheDayModel()
	{
		try
		{
			loadTipFile();
		}
		catch(Exception ioe)
		{
			logger.error("Cannot read the tip of the day file.", ioe);
			tipList.add(new TipOfTheDay("Error", "Cannot read the tip of the day file."));
		}
	}
	
	private void loadTipFile()
		throws Exception
	{
		// A missing resource gives a null stream, and reading it fails inside the constructor's
		// catch.
		InputStream is = this.getClass().getClassLoader().getResourceAsStream(FILE_URL);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String ligne = "";
		while((ligne = br.readLine()) != null)
		{
			// Lines starting with "#" are comments.
			if(! ligne.startsWith("#"))
			{
				// Only the first two fields are kept, so a "|" inside the text cuts the rest off.
				String[] tabTip = ligne.split("\\|");
				if(tabTip.length < 2)
				{
					logger.warn("Invalid tip format. Must be 'title|text'. Found: '" + ligne + "'");
					continue;
				}
				
				tipList.add(new TipOfTheDay(tabTip[0], tabTip[1]));
			}
		}
		// The reader is not closed when an exception is thrown while reading.
		br.close();
	}
	
	public int getTipCount() 
	{
		return tipList.size();
	}

	public Tip getTipAt(int i) 
	{
		return tipList.get(i);
	}
}
