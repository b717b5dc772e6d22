/*
 * One search hit: the matched file, its match count and two display strings derived from the file
 * when setFile is called.
 */
package de.garritix.lohnview.search;

import de.garritix.lohnview.tools.IoUtils;

import java.io.File;

import org.apache.log4j.Logger;

public class SearchResult {
    private File file = null;
    private String cuttedPath = null;
    private String cuttedName = null;
    private int find = 0;
    
    private Logger log = Logger.getLogger(this.getClass());
    
    public SearchResult(){
    }
    
    public String toString(){
        return getCuttedName();
    }
    
    private void init(){
        // Keeps the part of the parent path after the last "Lohnpaket" and one following
        // separator, e.g. "C:/Archiv/Lohnpaket/2015/01" gives "2015/01"; if the path ends at
        // "Lohnpaket", substring throws and the full parent path is kept.
        cuttedPath = file.getParentFile().getPath();
        try{
            // Pfad: ..../Lohnpaket/Jahrgang/....
            cuttedPath = cuttedPath.substring(cuttedPath.lastIndexOf("Lohnpaket") + ("Lohnpaket".length() + 1));
        }
        catch(IndexOutOfBoundsException e){
            log.error(e);
        }
        cuttedName = IoUtils.cutSerialNummberFromFileName(file.getName());
    }
    
    public File getFile() {
        return file;
    }
    
    public void setFile(File file) {
        this.file = file;
        init();
    }
    
    /**
     * Number of matches found in the file, set by the search.
     */
    public int getFind() {
        return find;
    }
    
    public void setFind(int find) {
        this.find = find;
    }
    
    public String getCuttedPath() {
        return cuttedPath;
    }
    
    public String getCuttedName() {
        return cuttedName;
    }

    public void setCuttedName(String name) {
       this.cuttedName = name;
    }

    public void setCuttedPath(String cuttedPath) {
        this.cuttedPath = cuttedPath;
    }
    
}
