/*
 * Checks SearchEngine match counts on one text: "Brutto gesamt" finds Brutto, brutto, Brutto and
 * gesamt, four matches ignoring case, but three with case since brutto drops out. A quoted phrase
 * matches only as a whole, so "Brutto gesamt (" is found only ignoring case. A bare parenthesis,
 * an open quote or an empty query throws IncompatiblePatternException.
 */
package de.garritix.search;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SearchEngineTest {

	private static final String TEXT = "Lohnschein Januar: Brutto 100, brutto gesamt (Brutto) 300";

	@Test
	public void countsEachOccurrenceWithAndWithoutCase() throws Exception {
		SearchEngine engine = new SearchEngine("Brutto gesamt");
		assertEquals(4, engine.search(TEXT, false).size());
		assertEquals(3, engine.search(TEXT, true).size());
		assertEquals(1, new SearchEngine("\"(Brutto)\"").search(TEXT, true).size());
		assertEquals(0, new SearchEngine("\"Brutto gesamt (\"").search(TEXT, true).size());
		assertEquals(1, new SearchEngine("\"Brutto gesamt (\"").search(TEXT, false).size());
	}

	@Test
	public void refusesWhatItCannotParse() {
		for (String query : new String[] { "(Brutto)", "\"Brutto", "" }) {
			try {
				new SearchEngine(query);
				throw new AssertionError(query);
			} catch (IncompatiblePatternException expected) {
			}
		}
	}
}
