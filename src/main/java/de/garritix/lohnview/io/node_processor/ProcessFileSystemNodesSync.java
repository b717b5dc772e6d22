/*
 * Applies the same filter rules as NodeProcessor but returns the matching File objects instead of
 * tree nodes, and touches no UI. call splits the files into batches of 20 and runs one SwingWorker
 * per batch. It waits for each worker in start order and concatenates their lists, so the result
 * keeps input order, minus the entries filtered out.
 */
package de.garritix.lohnview.io.node_processor;

import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.io.Encoding;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.lohnview.tools.PDFReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.apache.commons.collections4.ListUtils;
import org.apache.log4j.Logger;

public class ProcessFileSystemNodesSync implements Callable<List<File>> {

	private final File[] files;
	private final FilterOption filter;
	
	private static Logger log = Logger.getLogger(ProcessFileSystemNodesSync.class);
	
	public ProcessFileSystemNodesSync(final File[] files, final FilterOption filter) {
		this.files = files;
		this.filter = filter;
	}
	
	@Override
	public List<File> call() throws Exception {
		final List<File> exportFiles = new ArrayList<File>();
		try {
			// Example: 45 files give batches of 20, 20 and 5, and so three workers.
			final List<List<File>> partition = ListUtils.partition(Arrays.asList(files), 20);
			final List<SwingWorker<List<File>, Void>> workerList = new ArrayList<SwingWorker<List<File>, Void>>();
			for (final List<File> filesPart : partition) {
				final SwingWorker<List<File>, Void> worker = loadDocPart(filesPart, filter);
				worker.execute();
				workerList.add(worker);
			}
			
			for (final SwingWorker<List<File>, Void> worker : workerList) {
				try {
	
					exportFiles.addAll(worker.get());
	
				}
				catch (InterruptedException | ExecutionException e) {
					log.error("Fehler beim Laden der Dokumente", e);
					if (e instanceof InterruptedException) {
						Thread.currentThread().interrupt();
					}
				}
			}
	
			return exportFiles;
		}
		catch (Exception e) {
			log.error(e);
		}
		return exportFiles;
	}

	/**
	 * erstellt einen SwingWorker, welcher die in der Liste files
	 * übergebenen Files verarbeitet.
	 */
	@SuppressWarnings("incomplete-switch")
	protected SwingWorker<List<File>, Void> loadDocPart(final List<File> files, final FilterOption filter) {
		final List<File> exportFileList = new ArrayList<File>();
		SwingWorker<List<File>, Void> worker = new SwingWorker<List<File>, Void>() {

			@Override
			protected List<File> doInBackground() throws Exception {
				for (final File file : files) {
					if (file != null) {
						String name = file.getName();
						name = Encoding.getString(name);
						switch (filter) {
							case KEIN_FILTER:
								// alle ordner anzeigen
								if (file.isDirectory()) {
									exportFileList.add(file);
								}
								else {
									// nur dokumente anzeigen
									
									if (IoUtils.getExtension(file).equals("lde")) {
										exportFileList.add(file);
									}
								}
								break;
							case KEINE_ORIGINALE:
								if (file.isDirectory()) {
									// The directory itself is added, not its children. It is added
									// only once, because the scan stops at the first child that
									// qualifies.
									for (final File child : file.listFiles()) {
										String childName = child.getName();
										childName = Encoding.getString(childName);
										// ordner nur anzeigen, wenn er unterordner
										// oder kopien enthält
										if (child.isDirectory() || PDFReader.isCopy(child, childName)) {
											exportFileList.add(file);
											break;
										}
									}
								}
								else {
									// wenn dok eine kopie ist, dann anzeigen
									
									if (IoUtils.getExtension(file).equals("lde") && PDFReader.isCopy(file, name)) {
										exportFileList.add(file);
									}
								}
								break;
							case KEINE_KOPIEN:
								if (file.isDirectory()) {
									for (final File child : file.listFiles()) {
										String childName = child.getName();
										childName = Encoding.getString(childName);
										// wenns in ordner nur kopien gibts, brauchts
										// den ordner nich
										if (child.isDirectory() || !PDFReader.isCopy(child, childName)) {
											exportFileList.add(file);
											break;
										}
									}
								}
								else {
									// wenn dok keine kopie ist, dann anzeigen

									if (IoUtils.getExtension(file).equals("lde") && !PDFReader.isCopy(file, name)) {
										exportFileList.add(file);
									}
								}
								break;
						}
					}
				}
				return exportFileList;
			}
		};
		return worker;
	}
}
