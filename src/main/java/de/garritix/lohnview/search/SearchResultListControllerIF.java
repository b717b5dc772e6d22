package de.garritix.lohnview.search;

/**
 * addResult is called once per matching file, posted by the search thread to the event dispatch
 * thread. searchingComplete follows the last file, but is not called after a cancelled search.
 */
public interface SearchResultListControllerIF {
    public void addResult(SearchResult result);
    public void searchingComplete();
}
