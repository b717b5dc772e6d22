package de.garritix.search.model;

/**
 * Ein Treffer: der gefundene Begriff an seiner Stelle im Text.
 */
public class Match {

	private final String term;
	private final int position;

	public Match(String term, int position) {
		this.term = term;
		this.position = position;
	}
}
