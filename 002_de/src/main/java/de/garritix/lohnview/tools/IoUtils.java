package de.garritix.lohnview.tools;

import de.garritix.lohnview.io.CDRom;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * The search methods keep their results in instance fields, so one instance serves one search.
 */
public class IoUtils {
	
	/**
	 * This list is never cleared. Repeated searches on the same instance add to it and return the
	 * same list object.
	 */
	private final List<File> allFiles = new ArrayList<File>();
	private int count = 0;
	private List<String> paths = null;
	private final Logger log = Logger.getLogger(getClass());
	
	/**
	 * Gives the lowercased text after the last dot. It is empty when there is no dot, the name
	 * starts with its only dot (".profile") or ends with a dot ("a."). "Report.PDF" gives "pdf".
	 */
	public static String getExtension(File f) {
		String ext = "";
		String s = f.getName();
		int i = s.lastIndexOf('.');

		if (i > 0 && i < s.length() - 1) {
			ext = s.substring(i + 1).toLowerCase();
		}
		return ext;
	}
	
	/**
	 * Gets file name without extension
	 * @param f File
	 * @return name without extension
	 */
	public static String getFileNameWithoutExtension(File f) {
		String s = f.getName();
		int i = s.lastIndexOf('.');

		// Same dot rule as getExtension: "a.b.pdf" gives "a.b" and ".profile" stays unchanged.
		if (i > 0 && i < s.length() - 1) {
			s = s.substring(0, i);
		}
		return s;
	}
	
	/**
	 * Deletes an empty parent directory from the passed file.
	 * Recursive call on the parentDir to see if it also is empty
	 * and then should be deleted.
	 */
	public void deleteEmptyParent(File child) {
		// Walks upward and deletes each parent while it is empty, stopping at the first one that
		// is not empty or cannot be deleted.
		if (child.getParentFile().isDirectory()) {
			if (child.getParentFile().listFiles().length <= 0) {
				if (child.getParentFile().delete()) {
					deleteEmptyParent(child.getParentFile());
				}
			}
		}
	}
	
	public List<File> getFilesByExtension(File root, String extension) {
		seachForFiles(root, extension);
		return allFiles;
	}
	
	public List<File> getFilesByExtension(File root, String extension, List<String> pathslist) {
		// The filter stays on this instance for later searches.
		paths = pathslist;
		seachForFiles(root, extension);
		return allFiles;
	}
	
	public int getCountOfDirectories(File f) {
		// The count is reset each call, but nested calls accumulate into the field.
		count = 0;
		seachForDirectories(f);
		return count;
	}
	
	private void seachForDirectories(File root) {
		log.info("searching in: " + root.getAbsolutePath());
		File[] files = root.listFiles();
		
		
		if(files != null && files.length > 0) {
			log.info("------------------------------------------");
			log.info("files in " + root.getAbsolutePath());
			for(int i=0; i<files.length; i++) {
				if(files[i] != null) {
					log.info("-" + files[i].getAbsolutePath());	
				}		
			}
			for(int i=0; i<files.length; i++) {
				if(files[i] != null) {
					if(files[i].isDirectory()) {
						count++;
						// An entry that resolves to the root itself is counted but not descended
						// into.
						if(root.getAbsolutePath().equals(files[i].getAbsolutePath())) {
							log.info("######### LOOP #########");
						} else {
							seachForDirectories(files[i]);
						}
					}
				}
			}			
		} else {
			return;
		}
	}
		
	private void seachForFiles(File root, String extension) {
		File[] files = root.listFiles();
		if(files != null && files.length > 0) {
			for(int i=0; i<files.length; i++) {
				if(files[i] != null) {
					if(!files[i].isDirectory()) {
						if((IoUtils.getExtension(files[i]).equals(extension))) {
							allFiles.add(files[i]);
						}
					} else {
						if(canBeUsed(files[i])) {
							seachForFiles(files[i], extension);
						}
					}
				}
			}			
		} else {
			return;
		}
	}
	
	/**
	 * A null or empty list means no filter. Otherwise only directory names are checked, at every
	 * depth, while files are always matched.
	 */
	private boolean canBeUsed(File file) {
		if(paths != null && !paths.isEmpty()) {
			return paths.contains(file.getName());
		} else
			return true;
	}
	
    public static void copyFile(File in, File out) throws IOException {
        try (FileInputStream fis  = new FileInputStream(in);
                FileOutputStream fos = new FileOutputStream(out)) {
            byte[] buf = new byte[1024];
            int i = 0;
            while ((i = fis.read(buf)) != -1)
                fos.write(buf, 0, i);
        }
    }
    
    public static List<CDRom> getCDROMs() {
    	List<CDRom> cdRoms = new ArrayList<CDRom>();
    	try{
    	    File[] roots = java.io.File.listRoots();
    	    for (int i = 0; i < roots.length; i++) {
    	    	File root = roots[i];
    	    	if (!javax.swing.filechooser.FileSystemView.getFileSystemView().isFloppyDrive(root)) {
    	    		String filedesc = root.getPath();
    	    		try {
    	    			filedesc = javax.swing.filechooser.FileSystemView.getFileSystemView().getSystemTypeDescription(root);	
    	    		} 
    	    		catch(RuntimeException e) {
    	    			cdRoms.add(new CDRom(root.getPath()));
    	    		}
    	    		
    	    		if(filedesc != null) {
    	    			// Only system type descriptions starting with "CD" or "DVD" count, and the
    	    			// case must match.
    	    			if (filedesc.matches("CD.*") || filedesc.matches("DVD.*")) {
    	    			    cdRoms.add(new CDRom(root.getPath()));
    	    			}
    	    		}
    	    	}
    	    }
    	}
    	catch(Exception e)
    	{
    		// Any other failure gives an empty list, never a partial one.
    		cdRoms = new ArrayList<CDRom>();
    	}
    	return cdRoms;
    }
    
    /**
     * Deletes depth first and stops at the first failure, so part of the tree may already be gone.
     */
    public static boolean deleteDir(File dir) {
        if(dir.isDirectory()) {
            String[] children = dir.list();
            for(int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if(!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }
    
    public static String cutSerialNummberFromFileName( String filename ) {
	    try {
	        // The lazy group drops up to 10 trailing digits before ".lde": "payslip123.lde" gives
	        // "payslip". With 11 digits one stays: "x12345678901.lde" gives "x1".
	        Pattern r = Pattern.compile("(.+?)[0-9]{0,10}\\.lde");
	        Matcher m = r.matcher(filename);
	        if ( !m.find( ) )
	            return filename;
	        return m.group(1);
	    } catch (IndexOutOfBoundsException e) {
	        e.printStackTrace();
	        return filename;
	    }
    }
    

	/**
	 * Returns targetFile if it is free. Otherwise it returns the first indexed name that is free
	 * or already holds content with the same CRC32 as sourceFile, which may be an existing file.
	 */
	public static File preventOverwriting(File targetFile, File sourceFile) throws IOException {
		// If this is destined to happen then it would happen upon copying the sourceFile.
		if(!targetFile.exists()) {
			return targetFile;
		}

		// Save a checksum for checking for the equality of files.
		long sourceFileChecksum = FileUtils.checksumCRC32(sourceFile);

		// Stop once the target is free or already holds the same content.
		while(targetFile.exists() && sourceFileChecksum != FileUtils.checksumCRC32(targetFile)) {

			// The target already exists so we will try to get away with adding an index to the filename.
			String oldFileName = targetFile.getAbsolutePath();

			// Splitting the filename into individual parts
			String[] filenameParts = FilenameUtils.getBaseName(oldFileName).split("_");

			// "report.pdf" becomes "report_1.pdf", then "report_2.pdf". "my_file_3.pdf" becomes
			// "my_file_4.pdf", and "my_file.pdf" becomes "my_file_1.pdf".
			String baseName = filenameParts[0];
			// If there is a base name and also a counter try to add it up.
			if(filenameParts.length > 1 && StringUtils.isNumeric(filenameParts[filenameParts.length - 1])) {
				int counter = Integer.parseInt(filenameParts[filenameParts.length - 1]);

				// Restore a base name from multiplexed underscore parts.
				for(int i = 1; i < filenameParts.length - 1; i++) {
					baseName += "_" + filenameParts[i];
				}

				// Add counter to the baseName.
				baseName += "_" + ++counter;
			}
			else {
				// Could not find a counter so add a first underscore-separated number.
				baseName = FilenameUtils.getBaseName(oldFileName) + "_1";
			}

			// A name without extension gets no trailing dot.
			String extension = FilenameUtils.getExtension(oldFileName);
			String newFileName = FilenameUtils.getFullPath(oldFileName) + baseName + (extension.isEmpty() ? "" : "." + extension);
			
			targetFile = new File(newFileName);
		}
		
		return targetFile;
	}
}
