/*
 * Keeps the target name and folder layout and only renames payslips: if the target file name
 * contains 'Lohnschein', its first occurrence becomes 'Gehaltsabrechnung' in the same directory.
 * Every source file is accepted, flatten is false, and the single resulting file is written and
 * returned without parsing document data.
 */
package de.garritix.lohnview.io.exportNamingCoventions;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class Personio13644ExportNamingConvention extends ExportNamingConvention {
    public Personio13644ExportNamingConvention() {
        this.name = "Personio_13644";
        this.configValueName = "PERSONIO13644";
        this.flatten = false;
    }

    @Override
    public List<File> apply(File targetDocumentFile, File sourceDocumentFile, byte[] decryptedBytes) throws IOException {
        List<File> result = new ArrayList<>();
        // The match is case-sensitive and checks only the file name, not the directory; '2019-03
        // Lohnschein.pdf' becomes '2019-03 Gehaltsabrechnung.pdf'.
        if (targetDocumentFile.getName().contains("Lohnschein")){
            String newLohnscheinName = targetDocumentFile.getName();
            // replaceFirst takes a regex, but this pattern has no special characters, so it
            // matches the literal word.
            newLohnscheinName = newLohnscheinName.replaceFirst("Lohnschein","Gehaltsabrechnung");
            Path path = Paths.get(targetDocumentFile.getParentFile().getAbsolutePath(), newLohnscheinName);
            File newLohnscheinFile = path.toFile();
            targetDocumentFile = newLohnscheinFile;
        }
        result.add(targetDocumentFile);
        // No DocumentData is parsed here, so null is passed on to writeFile.
        this.writeFile(sourceDocumentFile, targetDocumentFile, null, decryptedBytes);
        return result;
    }

    @Override
    public boolean shouldIncludeFile(File sourceFile) {
        return true;
    }

    @Override
    public void init() {

    }

    @Override
    public void finish() {

    }


}
