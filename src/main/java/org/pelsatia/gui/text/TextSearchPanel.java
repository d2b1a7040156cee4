/*
 * A Swing panel that finds and replaces text in a JTextComponent passed to its constructor. The
 * search and replacement strings come from two editable combo boxes. Their entries are loaded from
 * the static SearchHistory lists, which every panel shares, and the button handlers append new
 * strings to both the combo and those lists. Find selects the next or previous occurrence found
 * with indexOf or lastIndexOf on a slice of the document. Replace swaps whatever is currently
 * selected for the replacement, so it relies on a prior Find to select a match, and Replace all
 * rewrites the whole text through a literal regex.
 */
package org.pelsatia.gui.text;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

/**
 * Without a text component, each button handler logs an error and returns; only the one-argument
 * constructor sets it, and the class has no setter.
 */
public class TextSearchPanel extends JPanel
{
	private static final long serialVersionUID = 1106845270762332988L;

	/**
	 * Shared by all instances and used only to report errors from the button handlers and from
	 * replacement.
	 */
	private static Logger logger = Logger.getLogger("org.pelsatia.gui.text");

	// référence vers le composant sur lequel le search / replace a lieu
	private JTextComponent textComp = null;
	
	// composants d'interface graphique...
	private JLabel lblWhatToFind = null;
	private JComboBox cmbWhatToFind = null;
	private JLabel lblReplaceWith = null;
	private JComboBox cmbReplaceWith = null;
	private JPanel pnlDirection = null;
	private JPanel pnlScope = null;
	private JRadioButton radioForward = null;
	private JRadioButton radioBackward = null;
	private JRadioButton radioAll = null;
	private JRadioButton radioSelectedLines = null;
	private JPanel pnlOptions = null;
	private JCheckBox chkCaseSensitive = null;
	private JButton btnFind = null;
	private JButton btnReplaceFind = null;
	private JButton btnReplace = null;
	private JButton btnReplaceAll = null;
	private ButtonGroup btnGrpDirection = null;
	private ButtonGroup btnGrpScope = null;
	
	/**
	 * This is the default constructor
	 */
	public TextSearchPanel()
	{
		super();
		initialize();

		// Must run after initialize(), which creates the combo boxes. The entries are copied in
		// list order, so a panel opened after another panel's searches shows the strings typed
		// there.
		for ( int cpt = 0; cpt < SearchHistory.findHistory.size(); cpt++)
			cmbWhatToFind.addItem(SearchHistory.findHistory.get(cpt));

		for ( int cpt = 0; cpt < SearchHistory.replaceHistory.size(); cpt++)
			cmbReplaceWith.addItem(SearchHistory.replaceHistory.get(cpt));
	}
	
	/**
	 * Constructeur avec sélection d'un composant de texte
	 * @param myTextComp
	 */
	public TextSearchPanel(JTextComponent myTextComp)
	{
		// Delegating first builds the components and loads the history, so the component is set
		// only after the panel is complete.
		this();
		textComp = myTextComp;
	}

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 1;
		gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints8.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints8.gridy = 5;
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints7.gridy = 5;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints6.gridy = 4;
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 0;
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints5.gridy = 4;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridwidth = 2;
		gridBagConstraints4.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints4.weighty = 1.0;
		gridBagConstraints4.gridy = 3;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.fill = GridBagConstraints.BOTH;
		gridBagConstraints3.weightx = 0.5;
		gridBagConstraints3.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints3.gridy = 2;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.weightx = 0.5;
		gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints2.gridy = 2;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.weightx = 0.0;
		gridBagConstraints1.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints1.gridx = 1;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 5);
		gridBagConstraints.gridy = 1;
		lblReplaceWith = new JLabel();
		lblReplaceWith.setText("Replace with :");
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridy = 0;
		constraints.weightx = 0.0;
		constraints.insets = new Insets(5, 5, 5, 5);
		constraints.gridx = 1;
		GridBagConstraints gridBagConstraints0 = new GridBagConstraints();
		gridBagConstraints0.gridx = 0;
		gridBagConstraints0.anchor = GridBagConstraints.EAST;
		gridBagConstraints0.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints0.gridy = 0;
		lblWhatToFind = new JLabel();
		lblWhatToFind.setText("What to find :");
		// Rows 0 and 1 pair a right-aligned label with a combo. Row 2 puts Direction and Scope
		// side by side with equal horizontal weight. Row 3 spans both columns and takes all extra
		// height through weighty 1. Rows 4 and 5 hold the four buttons in pairs.
		this.setLayout(new GridBagLayout());
		this.setSize(309, 355);
		this.add(lblWhatToFind, gridBagConstraints0);
		this.add(getCmbWhatToFind(), constraints);
		this.add(lblReplaceWith, gridBagConstraints);
		this.add(getCmbReplaceWith(), gridBagConstraints1);
		this.add(getPnlDirection(), gridBagConstraints2);
		this.add(getPnlScope(), gridBagConstraints3);
		this.add(getPnlOptions(), gridBagConstraints4);
		this.add(getBtnFind(), gridBagConstraints5);
		this.add(getBtnReplaceFind(), gridBagConstraints6);
		this.add(getBtnReplace(), gridBagConstraints7);
		this.add(getBtnReplaceAll(), gridBagConstraints8);
	}

	/**
	 * This method initializes cmbWhatToFind	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getCmbWhatToFind()
	{
		if (cmbWhatToFind == null)
		{
			cmbWhatToFind = new JComboBox<String>();
			// Editable so a new string can be typed as well as picked from the history list;
			// getSelectedItem is cast to String wherever it is read.
			cmbWhatToFind.setEditable(true);
		}
		return cmbWhatToFind;
	}

	/**
	 * This method initializes cmbReplaceWith	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getCmbReplaceWith()
	{
		if (cmbReplaceWith == null)
		{
			cmbReplaceWith = new JComboBox<String>();
			cmbReplaceWith.setEditable(true);
		}
		return cmbReplaceWith;
	}

	/**
	 * This method initializes pnlDirection	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlDirection()
	{
		if (pnlDirection == null)
		{
			GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.anchor = GridBagConstraints.WEST;
			gridBagConstraints13.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints13.weightx = 1.0;
			gridBagConstraints13.gridy = 1;
			GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.anchor = GridBagConstraints.WEST;
			gridBagConstraints12.fill = GridBagConstraints.NONE;
			gridBagConstraints12.weightx = 1.0;
			gridBagConstraints12.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints12.gridy = 0;
			pnlDirection = new JPanel();
			pnlDirection.setLayout(new GridBagLayout());
			pnlDirection.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Direction :", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null));
			pnlDirection.add(getRadioForward(), gridBagConstraints12);
			pnlDirection.add(getRadioBackward(), gridBagConstraints13);
		}
		return pnlDirection;
	}

	/**
	 * This method initializes pnlScope	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlScope()
	{
		if (pnlScope == null)
		{
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints11.gridy = 1;
			gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints11.weightx = 1.0;
			gridBagConstraints11.gridx = 0;
			GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints10.gridy = 0;
			gridBagConstraints10.weightx = 1.0;
			gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints10.gridx = 0;
			pnlScope = new JPanel();
			pnlScope.setLayout(new GridBagLayout());
			pnlScope.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Scope :", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null));
			pnlScope.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			pnlScope.add(getRadioAll(), gridBagConstraints10);
			pnlScope.add(getRadioSelectedLines(), gridBagConstraints11);
			// Called for its side effect of making the two scope radios mutually exclusive; the
			// returned group is not used here.
			getBtnGrpScope();
		}
		return pnlScope;
	}

	/**
	 * This method initializes radioForward	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getRadioForward()
	{
		if (radioForward == null)
		{
			radioForward = new JRadioButton();
			radioForward.setText("Forward");
			// Forward starts selected; findText treats any state other than Forward as a backward
			// search.
			radioForward.setSelected(true);
		}
		return radioForward;
	}

	/**
	 * This method initializes radioBackward	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getRadioBackward()
	{
		if (radioBackward == null)
		{
			radioBackward = new JRadioButton();
			radioBackward.setText("Backward");
		}
		return radioBackward;
	}

	/**
	 * This method initializes radioAll	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getRadioAll()
	{
		if (radioAll == null)
		{
			radioAll = new JRadioButton();
			radioAll.setText("All");
			// All starts selected, so a fresh panel searches the whole document from the caret.
			radioAll.setSelected(true);
		}
		return radioAll;
	}

	/**
	 * This method initializes radioSelectedLines	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	private JRadioButton getRadioSelectedLines()
	{
		if (radioSelectedLines == null)
		{
			radioSelectedLines = new JRadioButton();
			radioSelectedLines.setText("Selected text");
		}
		return radioSelectedLines;
	}

	/**
	 * This method initializes pnlOptions	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPnlOptions()
	{
		if (pnlOptions == null)
		{
			GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.gridx = 0;
			gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.anchor = GridBagConstraints.NORTH;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.insets = new Insets(0, 5, 0, 5);
			gridBagConstraints9.weighty = 1.0;
			gridBagConstraints9.gridy = 0;
			pnlOptions = new JPanel();
			pnlOptions.setLayout(new GridBagLayout());
			pnlOptions.setBorder(BorderFactory.createTitledBorder(
					BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Options :", TitledBorder.DEFAULT_JUSTIFICATION,
					TitledBorder.DEFAULT_POSITION, null, null));
			pnlOptions.add(getChkCaseSensitive(), gridBagConstraints9);
			// The direction radios are grouped here, although they sit in the direction panel.
			// Without this call, Forward and Backward could both be selected at once.
			getBtnGrpDirection();
		}
		return pnlOptions;
	}

	/**
	 * This method initializes chkCaseSensitive	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getChkCaseSensitive()
	{
		if (chkCaseSensitive == null)
		{
			chkCaseSensitive = new JCheckBox();
			chkCaseSensitive.setText("Case sensitive");
		}
		return chkCaseSensitive;
	}

	/**
	 * This method initializes btnFind	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnFind()
	{
		if (btnFind == null)
		{
			btnFind = new JButton();
			btnFind.setText("Find");
			btnFind.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(java.awt.event.ActionEvent e)
				{
					if ( textComp == null )
					{
						logger.error("Invalid use of TextSearchPanel. Must be used with a JtextComponent !");
						return;
					}
					
					// The search string goes into history before the search runs, so strings that
					// are never found are still remembered.
					addFindHistory();
					boolean found = false;
					try
					{
						found = findText();
					} 
					catch (BadLocationException ble)
					{
						// A bad offset is only logged; found stays false, so the user also sees
						// the "Not found" dialog.
						logger.error("Cannot find !", ble);
					}

					if ( ! found )
					{
						JOptionPane.showMessageDialog(TextSearchPanel.this, "Not found !", "Search...", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return btnFind;
	}

	
	/**
	 * This method initializes btnReplaceFind	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnReplaceFind()
	{
		if (btnReplaceFind == null)
		{
			btnReplaceFind = new JButton();
			btnReplaceFind.setText("Replace / Find");
			btnReplaceFind.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if ( textComp == null )
					{
						logger.error("Invalid use of TextSearchPanel. Must be used with a JtextComponent !");
						return;
					}
					
					// Both histories are updated even when the replacement then fails.
					addFindHistory();
					addReplaceHistory();
					
					// replaceText returns false when nothing is selected or the replacement is
					// empty; the follow-up search is then skipped.
					if ( ! replaceText() )
					{
						JOptionPane.showMessageDialog(TextSearchPanel.this, "Cannot replace !", "Search...", JOptionPane.WARNING_MESSAGE);
						return;
					}
					
					boolean found = false;
					try
					{
						// The search starts from wherever the caret is after the edit, so repeated
						// presses walk through the matches one at a time.
						found = 	findText();
					} catch (BadLocationException ble)
					{
						logger.error("Cannot find.", ble);
					}
					
					if ( ! found )
					{
						JOptionPane.showMessageDialog(TextSearchPanel.this, "Not found !", "Search...", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return btnReplaceFind;
	}

	/**
	 * This method initializes btnReplace	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnReplace()
	{
		if (btnReplace == null)
		{
			btnReplace = new JButton();
			btnReplace.setText("Replace");
			btnReplace.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if ( textComp == null )
					{
						logger.error("Invalid use of TextSearchPanel. Must be used with a JtextComponent !");
						return;
					}
					
					addFindHistory();
					addReplaceHistory();
					
					if ( ! replaceText() )
					{
						JOptionPane.showMessageDialog(TextSearchPanel.this, "Cannot replace !", "Search...", JOptionPane.WARNING_MESSAGE);
					}
				}
			});
		}
		return btnReplace;
	}

	/**
	 * This method initializes btnReplaceAll	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnReplaceAll()
	{
		if (btnReplaceAll == null)
		{
			btnReplaceAll = new JButton();
			btnReplaceAll.setText("Replace all");
			btnReplaceAll.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if ( textComp == null )
					{
						logger.error("Invalid use of TextSearchPanel. Must be used with a JtextComponent !");
						return;
					}
					
					addReplaceHistory();
					addFindHistory();
					
					try
					{
						// A false result means the component or one of the two strings was missing
						// or empty. Matching nothing still counts as success.
						if ( ! replaceAll() )
						{
							JOptionPane.showMessageDialog(TextSearchPanel.this, "Cannot replace all !", "Search...", JOptionPane.WARNING_MESSAGE);
						}
					} 
					catch (BadLocationException ble)
					{
						logger.error("Cannot replace all !", ble);
						JOptionPane.showMessageDialog(TextSearchPanel.this, "Cannot replace all !", "Search...", JOptionPane.WARNING_MESSAGE);
					}
					
				}
			});
		}
		return btnReplaceAll;
	}

	/**
	 * This method initializes btnGrpDirection	
	 * 	
	 * @return javax.swing.ButtonGroup	
	 */
	private ButtonGroup getBtnGrpDirection()
	{
		if (btnGrpDirection == null)
		{
			btnGrpDirection = new ButtonGroup();
			btnGrpDirection.add(getRadioBackward());
			btnGrpDirection.add(getRadioForward());
		}
		return btnGrpDirection;
	}

	/**
	 * This method initializes btnGrpScope	
	 * 	
	 * @return javax.swing.ButtonGroup	
	 */
	private ButtonGroup getBtnGrpScope()
	{
		if (btnGrpScope == null)
		{
			btnGrpScope = new ButtonGroup();
			btnGrpScope.add(getRadioSelectedLines());
			btnGrpScope.add(getRadioAll());
		}
		return btnGrpScope;
	}

	/**
	 * @return Returns the textComp.
	 */
	public JTextComponent getTextComp()
	{
		return textComp;
	}

	public void setWhatToFind( String whatToFind )
	{
		// Adds the string without the duplicate check that addFindHistory makes and without
		// touching SearchHistory, so repeated calls can list the same string twice.
		cmbWhatToFind.addItem(whatToFind);
		cmbWhatToFind.setSelectedItem(whatToFind);
	}
	
	public void setWhatToFind()
	{
		// The empty string is used when no component is attached; otherwise the current selection
		// is passed on, and getSelectedText gives null when nothing is selected.
		String whatToFind = "";
		if ( textComp != null )
			whatToFind = textComp.getSelectedText();
		
		setWhatToFind(whatToFind);
	}
	
	protected boolean findText() throws BadLocationException  
	{
		if ( textComp == null )
			return false;

		// Forward search starts at the caret. After a match is selected, the caret sits at the
		// match end, so the next Find begins just past it.
		int startPosition = textComp.getCaretPosition();
		if ( radioSelectedLines.isSelected() )
		{
			startPosition = textComp.getSelectionStart();
		}
				
		// An empty or missing search string returns false, which the handlers report as "Not
		// found".
		String whatToFind = (String) cmbWhatToFind.getSelectedItem();
		if (( whatToFind == null ) || ( whatToFind.length() == 0 ))
			return false;
		
		String textToSearch = "";
		int index = -1;
		
		if ( radioForward.isSelected())
		{
			if ( radioSelectedLines.isSelected() )
			{
				// In "Selected text" scope the search runs inside the selected string only, and
				// the found index is added to the selection start to get back to a document
				// offset. With nothing selected there is nothing to find.
				textToSearch = textComp.getSelectedText();
				if ( textToSearch == null )
					return false;
			}
			else
			{
				// The slice runs from the start position to the end of the document, so indexes in
				// it are relative to that position. Example: in "abcabc" with the first "abc"
				// selected, the caret is at 3, the slice is "abc", and index 0 maps back to
				// offsets 3 to 6.
				textToSearch = textComp.getDocument().getText(startPosition, textComp.getDocument().getLength() - startPosition);
			}
			
			if ( ! chkCaseSensitive.isSelected())
			{
				// Case-insensitive matching upper-cases both the text and the pattern. The match
				// length below is then taken from the upper-cased pattern.
				textToSearch = textToSearch.toUpperCase();
				whatToFind = whatToFind.toUpperCase();
			}
			
			index = textToSearch.indexOf(whatToFind);
			if ( index != -1 )
			{
				// The caret is set first, then the selection is stretched over the match, leaving
				// the caret at the match end. This is the position the next forward search starts
				// from.
				textComp.setCaretPosition(index + startPosition);
				textComp.setSelectionStart(index + startPosition);
				textComp.setSelectionEnd(index + startPosition + whatToFind.length());
				return true;
			}
			else
			{
				return false;
			}			
		}
		else
		{ 
			if ( radioSelectedLines.isSelected() )
			{
				// In backward "Selected text" scope the index is relative to the selected string and
				// is shifted below by the selection start. With nothing selected there is nothing
				// to find.
				textToSearch = textComp.getSelectedText();
				if ( textToSearch == null )
					return false;
			}
			else
			{
				// Backward search looks at all the text before the current match, or before the
				// caret when nothing is selected. This slice begins at offset 0, so no shift.
				textToSearch = textComp.getDocument().getText(0, textComp.getSelectionStart());
				startPosition = 0;
			}
									
			if ( ! chkCaseSensitive.isSelected())
			{
				textToSearch = textToSearch.toUpperCase();
				whatToFind = whatToFind.toUpperCase();
			}
			
			index = textToSearch.lastIndexOf(whatToFind);
			if ( index != -1 )
			{
				// The caret is placed at the match end, but the two selection calls that follow
				// decide the final selection.
				textComp.setCaretPosition(index + startPosition + whatToFind.length() );
				textComp.setSelectionStart(index + startPosition );
				textComp.setSelectionEnd(index + startPosition + whatToFind.length());
				return true;
			}
			else
			{
				return false;
			}			
		}		
	}

	protected boolean replaceText()
	{
		if ( textComp == null )
			return false;

		// The current selection is replaced whatever it holds; it is not checked against the
		// search string.
		String selectedText = textComp.getSelectedText();
		if (( selectedText == null ) || ( "".equals(selectedText)))
			return false;
		
		String replaceText = (String) cmbReplaceWith.getSelectedItem();
		// An empty replacement is refused, so this method can never be used to delete text.
		if (( replaceText == null ) || ( "".equals(replaceText)))
			return false;
		
		try
		{
			// The selected characters are removed first. The insert then reads the selection start
			// again, after the removal, and places the replacement there.
			textComp.getDocument().remove(textComp.getSelectionStart(), selectedText.length());
			textComp.getDocument().insertString(textComp.getSelectionStart(), replaceText, null);					
		} 
		catch (BadLocationException ble)
		{
			logger.error("Cannot replace text.", ble);
			// Failure is logged and reported as false, so the handlers show "Cannot replace"
			// instead of propagating the exception.
			return false;
		}
		
		return true;			
	}
	
	
	/**
	 * Replaces every occurrence of the literal search text by the literal replacement, honouring
	 * "Case sensitive" as Find does. The "Scope" choice is not applied here, and an empty search
	 * or replacement returns false without touching the text.
	 */
	protected boolean replaceAll() throws BadLocationException  
	{
		if ( textComp == null )
			return false;
		
		String whatToFind = (String) cmbWhatToFind.getSelectedItem();
		if (( whatToFind == null ) || ( "".equals(whatToFind)))
			return false;
				
		String replaceWith = (String) cmbReplaceWith.getSelectedItem();
		if (( replaceWith == null ) || ( "".equals(replaceWith)))
			return false;

		// The whole document is read and later written back with setText, even when no occurrence
		// matched.
		String theText = textComp.getDocument().getText(0, textComp.getDocument().getLength());
		// LITERAL makes regex characters in the search text match themselves, and quoteReplacement
		// keeps "$" and "\" in the replacement literal. Example: find "a.b" with replacement "$1"
		// turns "a.b axb" into "$1 axb". UNICODE_CASE extends case-insensitive matching beyond
		// ASCII letters.
		theText = Pattern.compile(whatToFind, Pattern.LITERAL | (chkCaseSensitive.isSelected() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE))
				.matcher(theText).replaceAll(Matcher.quoteReplacement(replaceWith));
		textComp.setText(theText);		
		return true;			
	}

	protected void addFindHistory()
	{
		// Only null is skipped, so an empty string can enter the history.
		String findText = (String) cmbWhatToFind.getSelectedItem();
		if ( findText == null) 
			return;
		
		int itemCount = cmbWhatToFind.getItemCount();
		// The duplicate check compares against the combo's current items with case-sensitive
		// equals, so "Foo" and "foo" are both kept.
		for ( int cpt = 0; cpt < itemCount; cpt++ )
		{
			if ( findText.equals(cmbWhatToFind.getItemAt(cpt)))
				return;
		}
		
		cmbWhatToFind.addItem(findText);
		// Appending to the shared static list makes the string appear in panels created later, but
		// not in panels that are already open.
		SearchHistory.findHistory.add(findText);		
	}
	
	protected void addReplaceHistory()
	{
		// Mirrors addFindHistory for the replacement combo and the shared replaceHistory list.
		String replaceText = (String) cmbReplaceWith.getSelectedItem();
		if ( replaceText == null) 
			return;
		
		int itemCount = cmbReplaceWith.getItemCount();
		for ( int cpt = 0; cpt < itemCount; cpt++ )
		{
			if ( replaceText.equals(cmbReplaceWith.getItemAt(cpt)))
				return;
		}
		
		cmbReplaceWith.addItem(replaceText);
		SearchHistory.replaceHistory.add(replaceText);
	}

	
	/**
	 * Process-wide lists that are read by each new panel's constructor and grow through
	 * addFindHistory and addReplaceHistory. Nothing in this class removes entries from them.
	 */
	public static class SearchHistory
	{
		public static List<String> findHistory = new ArrayList<String>();
		public static List<String> replaceHistory = new ArrayList<String>();
	}
}
