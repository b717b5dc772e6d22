/*
 * Splits a query into terms once in the constructor, then scans any text for each term and records
 * every occurrence as a Match of term and start index. Quoted text becomes one term; an unclosed
 * quote, a bare token with special characters, or a query with no non-empty term throws
 * IncompatiblePatternException. Results are grouped by term in query order, not sorted by
 * position.
 */
package de.garritix.search;

import de.garritix.search.model.Match;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sucht die Begriffe einer Anfrage in einem Text. Begriffe werden durch Leerzeichen getrennt;
 * Text in Anführungszeichen ist ein Begriff, nur dort dürfen besondere Zeichen stehen.
 */
public class SearchEngine {

	/**
	 * Group 1 is quoted content, group 2 a bare token, group 3 a lone quote with no closing
	 * partner.
	 */
	private static final Pattern TOKEN = Pattern.compile("\"([^\"]*)\"|([^\\s\"]+)|(\")");
	private static final Pattern SPECIAL = Pattern.compile("[()\\[\\]{}*+?|^$\\\\<>]");

	private final List<String> terms = new ArrayList<String>();

	public SearchEngine(String query) throws IncompatiblePatternException {
		Matcher m = TOKEN.matcher(query);
		while (m.find()) {
			if (m.group(3) != null) {
				throw new IncompatiblePatternException("Anführungszeichen nicht geschlossen: " + query);
			}
			String term = m.group(1) != null ? m.group(1) : m.group(2);
			if (m.group(2) != null && SPECIAL.matcher(term).find()) {
				throw new IncompatiblePatternException("Besondere Zeichen ohne Anführungszeichen: " + term);
			}
			// Empty quotes give an empty term, which is skipped.
			if (!term.isEmpty()) {
				terms.add(term);
			}
		}
		if (terms.isEmpty()) {
			throw new IncompatiblePatternException("Kein Suchbegriff: " + query);
		}
	}

	public List<Match> search(String text) throws IncompatiblePatternException {
		return search(text, false);
	}

	public List<Match> search(String text, boolean caseSensitive) {
		List<Match> matches = new ArrayList<Match>();
		String haystack = caseSensitive ? text : text.toLowerCase();
		for (String term : terms) {
			String needle = caseSensitive ? term : term.toLowerCase();
			// Scanning resumes after each hit, so overlaps are skipped: "aa" in "aaa" gives only
			// index 0.
			for (int i = haystack.indexOf(needle); i >= 0; i = haystack.indexOf(needle, i + needle.length())) {
				matches.add(new Match(term, i));
			}
		}
		return matches;
	}
}
