/*
 * Runs keyword searches over encrypted index files on a background thread and maintains those
 * files. Each payroll document (.lde) below a directory named Lohnpaket has an index file (.ind)
 * at the same relative path below a sibling directory named Index, and generateIndexFileName and
 * generatePDFFileName map between the two. findDocuments checks the pattern on the calling thread;
 * a worker thread then searches each index file and posts one SearchResult per hit, then
 * completion, to the controller through the event dispatch thread. actionPerformed sets a volatile
 * flag that stops the worker before its next file.
 */
package de.garritix.lohnview.search;

import de.garritix.lohnview.GUI.dialogs.WarningDialog;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.secure.SecureManager;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.search.IncompatiblePatternException;
import de.garritix.search.SearchEngine;
import de.garritix.search.model.Match;
import de.garritix.util.FileHelper;
import de.garritix.util.secure.KeyException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class SearchStrategy implements ActionListener{
    private final Logger log = Logger.getLogger(this.getClass());
    /**
     * findDocuments calls it, so it must be set through the one-argument constructor before a
     * search.
     */
    private SearchResultListControllerIF contr = null;
    private String keyword;
    private SearchEngine searcher = null;
    /**
     * Volatile because it is set by callers of actionPerformed or setStopThread and read by the
     * worker thread.
     */
    private volatile boolean stopThread = false;
    private boolean justFileNameSearch = false;
    private List<String> searchPath = null;
    
    public SearchStrategy(){
    }
    
    public SearchStrategy(SearchResultListControllerIF contr){
        this.contr = contr;
    }
    
    private List<File> fetchIndexFiles(){
        // Collects the .ind files below <dir.archive>/Index, passing searchPath on to IoUtils.
        return new IoUtils().getFilesByExtension(new File(Settings.getInstance().getProperty("dir.archive") + File.separator + "Index"),
                "ind", searchPath);
    }

    public List<Object> findDocuments(final String word){
        keyword = word;
        try{
            searcher = new SearchEngine(keyword);
            // A trial search on fixed text makes an IncompatiblePatternException surface here, on
            // the calling thread where the warning dialog is shown, before any worker starts.
            searcher.search("test");
        }catch (IncompatiblePatternException e){
            log.error(e);
            WarningDialog dialog = new WarningDialog("Nach "+ keyword+" kann nicht durchsucht werden.\r\n" +
                                                     "Grund: Syntax falsch.\r\n" +
                                                     "Lösung: Benutzen Sie die Anführungszeichen,\n\r" +
                                                     "um nach besonderen Zeichen zu suchen.\n\r" +
                                                     "Beispiel: \""+keyword+"\"");
            dialog.show();
            // Reports completion although nothing was searched; null is returned here as on
            // success.
            contr.searchingComplete();
            return null;
        }
        
        Thread t = new Thread(new Runnable(){
            public void run(){
                // Clears an earlier stop request, so a strategy reused after a cancelled search
                // runs again.
                stopThread = false;
                long started = System.currentTimeMillis();
                log.debug("Suchen nach " +keyword);
                // Boolean.valueOf yields true only for the text "true" in any case; a missing
                // property gives false.
                boolean caseInsensetive= Boolean.valueOf(Settings.getInstance().getProperty("search.case")).booleanValue();
                int alleFunde = 0;
                String searchIn = "";
                Iterator<File> iter = fetchIndexFiles().iterator();
                while(iter.hasNext()){
                    // Cancellation is checked once per index file; returning here skips
                    // searchingComplete.
                    if (stopThread)
                        // Suche wurde abgebrochen
                        return;
                    File f = iter.next();

                    // File-name mode matches only against the index file's name as returned by
                    // IoUtils, without decrypting it.
                    if (justFileNameSearch)
                        // Dateiname von der der Seriennummer entfernen und anhand
                        // dessen wird gesucht.
                        searchIn = IoUtils.cutSerialNummberFromFileName(f.getName());
                    else
                        // Datei entschluesseln und den Text benutzen.
                        searchIn = getTextFromFile(f);
                    
                    List<Match> matches = searcher.search(searchIn, caseInsensetive);
                    
                    
                    if (matches == null || matches.size() < 1)
                        // keine Treffer in dieser Datei
                        continue;
                    
                    SearchResult result = new SearchResult();
                    result.setFind(matches.size());
                    // The result points to the .lde document mapped from the index path, not to
                    // the index file.
                    result.setFile(new File(generatePDFFileName(f)));
                    // The results table is changed on the event dispatch thread, in this order.
                    SwingUtilities.invokeLater(() -> contr.addResult(result));
                    // Running total of matches, used only for the debug log.
                    alleFunde += matches.size();
                }
                log.debug("Seaching complete. Matches:" + alleFunde + " Time:"  + (System.currentTimeMillis() - started) + " ms");
                // Queued after every addResult call of this search, so the event thread runs it
                // last.
                SwingUtilities.invokeLater(() -> contr.searchingComplete());
            }
            
            // Reads, decrypts and decodes one index file; any failure is logged and leaves the
            // empty string, which is then searched like any text.
            private String getTextFromFile(File f) {
                String text = "";
                byte[] bytes = null;
                try{
                    bytes = FileHelper.getBytes(f);
                }
                catch (FileNotFoundException e){
                    log.error(f.getAbsolutePath() + " File not Found"+ e.getStackTrace());
                }
                catch (IOException e){
                    log.error("Beim Lesen von '"+ f.getAbsolutePath() + "' ist ein Fehler aufgetretten" + e.getStackTrace());
                }
                byte[] decrBytes = null;
                try{
                    decrBytes = SecureManager.getInstance().decrypt(bytes);
                    // A null result from decrypt is routed into the NullPointerException branch
                    // below, so it is logged like a failed read.
                    if (decrBytes == null)
                        throw new NullPointerException();
                    // cp1252 matches the encoding addKeywords uses when writing index files.
                    text = new String(decrBytes, "cp1252");
                }
                catch (IllegalStateException e){
                    e.printStackTrace();
                }
                catch (IllegalBlockSizeException e){
                    e.printStackTrace();
                }
                catch (BadPaddingException e){
                    log.error(f.getName() + " Password passt nicht");
                }
                catch (KeyException e){
                    e.printStackTrace();
                }
                catch (NullPointerException e){
                    // nothing read or decrypted
                    log.error(f.getName() + " konnte nicht gelesen werden");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return text;
            }
        });
        // NORM_PRIORITY - 2 is 3, two below the default priority of 5.
        t.setPriority(Thread.NORM_PRIORITY - 2);
        t.start();
        // Results arrive only through the controller; the return value is null in every case.
        return null;
            
    }
    
    public boolean hasIndex(File pdfFile){
        String indexFile = generateIndexFileName(pdfFile);
        return new File(indexFile).exists();
    }
    
    /**
     * Encodes the keywords as cp1252, encrypts them and writes them to the mapped index file,
     * replacing any earlier content; each failure is only logged.
     */
    public void addKeywords(File pdfFile, String keywords){
        String filename = generateIndexFileName(pdfFile);
        File index =  new File(filename);
        // Das Verzeichnis muss existieren, ansonsten kann die Datei nicht angelegt werden.
        if (!new File(index.getParent()).exists())
            new File(index.getParent()).mkdirs();
        try{
            byte[] encryptedText = SecureManager.getInstance().encrypt(keywords.getBytes("cp1252"));
            FileOutputStream out = new FileOutputStream(index);
            out.write(encryptedText);
            out.close();
        }
        catch (FileNotFoundException e){
            log.error(e);
        }catch (IOException e){
            log.error(e);
        }catch (IllegalBlockSizeException e){
            log.error(e);
        }catch (BadPaddingException e){
            log.error(e);
        }catch (KeyException e){
            log.error(e);
        }
    }
    
    /**
     * Deletes each index file whose mapped .lde document no longer exists, then lets IoUtils
     * remove emptied parent directories; a failed delete is logged and the file is left in place.
     */
    public void clean(){
        long start = System.currentTimeMillis();
        for (File indexFile : fetchIndexFiles()) {
            if (!pdfExist(indexFile)) {
                if (!indexFile.delete())
                    log.error("Cannot delete "+indexFile.getAbsolutePath());
                else{
                    new IoUtils().deleteEmptyParent(indexFile);
                    log.debug("Deleted " + indexFile.getAbsolutePath() + " because PDF(.lde) not exist");
                }
            }
        }
        log.debug("Cleaning " + (System.currentTimeMillis() - start) + " ms");
    }
    
    private boolean pdfExist(File indexFile) {
        String pdfFile = generatePDFFileName(indexFile);
        return new File(pdfFile).exists();
    }

    /**
     * Walks up to the nearest ancestor named exactly Lohnpaket, collecting the path between, e.g.
     * with "/" as separator and abc as name without extension, C:/Archiv/Lohnpaket/2015/01/abc.lde
     * gives C:/Archiv/Index/2015/01/abc.ind; the file must lie below such a directory.
     */
    private String generateIndexFileName(File f) {
        // pdf file
        String filename = IoUtils.getFileNameWithoutExtension(f);
        
        File parent = f.getParentFile();
        String path = "";
        // Relativen Pfad unterhalb von "Lohnpaket" zusammensetzen
        while (!parent.getName().equals("Lohnpaket")) {
            // auf den Pfad Part... kommt "/"
            // Rückwärts iterieren, so das es richtig rum wird:
            // C:/19xx/01/filename.pdf
            path = parent.getName() + File.separator + path;
            parent = parent.getParentFile();
        }
        return parent.getParentFile().getAbsolutePath() + File.separator + "Index" + File.separator + path + filename
        + "." + "ind";
    }
    
    /**
     * Inverse of generateIndexFileName: C:/Archiv/Index/2015/01/abc.ind gives
     * C:/Archiv/Lohnpaket/2015/01/abc.lde; the file must lie below a directory named exactly
     * Index.
     */
    private String generatePDFFileName(File f) {
        // index file
        String filename = IoUtils.getFileNameWithoutExtension(f);
        
        File parent = f.getParentFile();
        String path = "";
        // Relativen Pfad unterhalb von "Index" zusammensetzen
        while (!parent.getName().equals("Index")) {
            // auf den Pfad Part... kommt "/"
            // Rückwärts iterieren, so das es richtig rum wird:
            // C:/19xx/01/filename.pdf
            path = parent.getName() + File.separator + path;
            parent = parent.getParentFile();
        }
        return parent.getParentFile().getAbsolutePath() + File.separator + "Lohnpaket" + File.separator + path + filename + "."
        + "lde";
    }

    /**
     * Any action event this listener receives requests a stop; the worker sees it before its next
     * index file.
     */
    public void actionPerformed(ActionEvent e){
        stopThread = true;
    }

    public void setStopThread(boolean stopThread){
        this.stopThread = stopThread;
    }

    public boolean isJustFileNameSearch() {
        return justFileNameSearch;
    }

    public void setJustFileNameSearch(boolean justFileNameSearch) {
        this.justFileNameSearch = justFileNameSearch;
    }

    public List<String> getSearchPath(){
        return searchPath;
    }

    public void setSearchPath(List<String> searchPath){
        this.searchPath = searchPath;
    }
}
