/*
 * Checks the keyword lookup behind the SQL editor's colouring and the tokenizer over one line of
 * SQL. The first test probes case-insensitive matching of bundled words, then points the manager
 * at a new temporary directory holding one list file and checks that its entries join the bundled
 * ones. The second collects every token of a line into one string and compares it whole.
 */
package org.pelsatia.gui.text.syntax;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.pelsatia.dbtool2.sqleditor.SQLSyntaxAttributeList;

/**
 * The keywords the SQL editor colours: the bundled list, matched whatever the case, plus the lists
 * of a keyword files directory; and the tokens the editor's attribute list cuts a line into.
 */
public class KeywordManagerTest {

	@Test
	void bundledAndDirectoryKeywords() throws Exception {
		KeywordManager manager = new KeywordManager();
		assertTrue(manager.isKeyword("select"));
		assertTrue(manager.isKeyword("From"));
		assertFalse(manager.isKeyword("EMPLOYEES"));

		Path dir = Files.createTempDirectory("keywords");
		// The padded entry can only match "merge" if the spaces around it are dropped when the
		// file is read.
		Files.write(dir.resolve("extra.txt"), Arrays.asList("EMPLOYEES", "", "  MERGE  "));
		manager.setKeywordFilesDirectory(dir.toString());
		assertTrue(manager.isKeyword("employees"));
		assertTrue(manager.isKeyword("merge"));
		// Reading a directory adds to the bundled words rather than replacing them.
		assertTrue(manager.getKeywords().contains("SELECT"));
	}

	@Test
	void tokensOfALine() {
		Tokenizer tokenizer = new Tokenizer(new SQLSyntaxAttributeList(), "select 'it''s', 12.5 /* c */ -- end");
		StringBuilder tokens = new StringBuilder();
		// nextToken returns null once the line is used up, which ends the loop.
		for (Tokenizer.Token token = tokenizer.nextToken(); token != null; token = tokenizer.nextToken()) {
			tokens.append(token.getType()).append('@').append(token.getPos()).append('=').append(token.getText()).append(' ');
		}
		// 'it''s' comes out as two char_text tokens, at 7 and 11, split at the doubled quote;
		// spaces and the comma at 14 produce no token.
		assertEquals("atom@0=select char_text@7='it' char_text@11='s' number@16=12.5 starcomment@21=/* c */ linecomment@29=-- end ",
				tokens.toString());
	}
}
