/*
 * Declares a keyword search, a per-file index check, adding keywords for a file, and a clean
 * operation.
 */
package de.garritix.lohnview.search;

import java.io.File;
import java.util.List;

public interface SearchStrategyIF {
    public List<Object> findDocuments(String word);
    public boolean hasIndex(File pdfFile);
    public void addKeywords(File pdfFile, String keywords);
    public void clean();
}
