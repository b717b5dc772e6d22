/*
 * Turns an array of filesystem entries into tree nodes under one parent and attaches them to a
 * JTree. process splits the files into batches of 20 and runs one SwingWorker per batch. Each
 * worker filters its batch by the FilterOption and builds LazyDocNodes. process then blocks on
 * every worker in turn and gathers their ProcessedNodes. Once the last worker is counted, it stops
 * the status bar progress, resets the main window cursor and queues the tree update on the event
 * dispatch thread.
 */
package de.garritix.lohnview.io.node_processor;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.GUI.trees.LazyDocNode;
import de.garritix.lohnview.GUI.trees.SortDirection;
import de.garritix.lohnview.GUI.trees.TreeNodeComparator;
import de.garritix.lohnview.Settings;
import de.garritix.lohnview.io.Encoding;
import de.garritix.lohnview.tools.IoUtils;
import de.garritix.lohnview.tools.PDFReader;

import java.awt.Cursor;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.collections4.ListUtils;
import org.apache.log4j.Logger;

/**
 * NodeProcessor 
 * die Klasse NodeProcessor stellt alle notwendigen 
 * Parameter & Methoden bereit, um aus einem File ein LazyDocNode &
 * ProcessedNode Objekt zu erstellen.
 */
public class NodeProcessor {

	private static Logger log = Logger.getLogger(NodeProcessor.class);

	private final File[] files;
	private final LazyDocNode ldn;
	private final StatusBar statusBar;
	private final FilterOption filter;
	private final JTree tree;

	public NodeProcessor(final File[] files, final LazyDocNode ldn, final StatusBar statusBar,
			final FilterOption filter, final JTree tree) {
		this.files = files;
		this.ldn = ldn;
		this.statusBar = statusBar;
		this.filter = filter;
		this.tree = tree;
	}

	/**
	 * Blocks the calling thread until every worker is done and returns the gathered nodes. The
	 * tree is changed later by the queued task, which may run after this method has returned.
	 */
	protected List<ProcessedNode> process() {
		final List<ProcessedNode> allProcessedNodes = new ArrayList<ProcessedNode>();
		// Example: 45 files give batches of 20, 20 and 5, so three workers and a finishMark of 3.
		// With no files there are no workers, and the finishing block never runs.
		final List<List<File>> partition = ListUtils.partition(Arrays.asList(files), 20);
		final List<SwingWorker<List<ProcessedNode>, Void>> workerList = new ArrayList<SwingWorker<List<ProcessedNode>, Void>>();
		for (final List<File> filesPart : partition) {
			final SwingWorker<List<ProcessedNode>, Void> worker = loadDocPart(filesPart, ldn, tree, statusBar, filter);
			worker.execute();
			workerList.add(worker);
		}

		// warten, bis alle threads fertig sind
		final int finishMark = workerList.size();
		int count = 0;

		// Workers are awaited in start order, so the result list keeps batch order even when a
		// later batch finishes first.
		for (final SwingWorker<List<ProcessedNode>, Void> worker : workerList) {
			try {

				// get() waits for this worker. A batch that throws is logged and still counted, so
				// the status bar reset and tree update below run for the other batches.
				try {
					allProcessedNodes.addAll(worker.get());
				} catch (ExecutionException e) {
					log.error("Fehler beim Laden der Dokumente", e);
				}

				// Counting after each get makes this block run once, after the final worker. An
				// InterruptedException skips the increment, so after an interrupt this block does
				// not run.
				if (++count == finishMark) {
					// wir sind fertig
					statusBar.setProgressBarStatus(false);
					final MainFrame mainFrame = MainFrame.getInstance();
					mainFrame.setCursor(Cursor.getDefaultCursor());
					// Swing tree models are meant to be changed on the event dispatch thread, so
					// insertion and reload are queued there once all results are in.
					SwingUtilities.invokeLater(() -> {
						final DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
						LazyDocNode parentNode = null;
						for (final ProcessedNode node : allProcessedNodes) {
							parentNode = node.getParentNode();
							// A parent gets a comparator only when it has none. Level 1 takes the
							// archive year direction from Settings, level 2 the month direction,
							// and any other level ascending.
							if (parentNode.getComparator() == null) {
								int level = parentNode.getLevel();
								SortDirection sortDirection = SortDirection.ASC;
								if (level == 1) {
									sortDirection = Settings.getInstance().getArchiveYearSortDirection();
								} else if (level == 2) {
									sortDirection = Settings.getInstance().getArchiveMonthSortDirection();
								}
								parentNode.setComparator(new TreeNodeComparator(sortDirection));
							}
							node.getParentNode().add(node.getNewNode());
						}
						// Reloads only the parent of the last node in the list. Every node here is
						// built with ldn as its parent, so this reloads ldn.
						model.reload(parentNode);
					});
				}

			} catch (InterruptedException e) {
				log.error("Fehler beim Laden der Dokumente", e);
			}
		}

		return allProcessedNodes;
	}

	/**
	 * erstellt einen SwingWorker, welcher die in der Liste files
	 * übergebenen Files verarbeitet.
	 */
	protected SwingWorker<List<ProcessedNode>, Void> loadDocPart(final List<File> files, final LazyDocNode ldn,
			final JTree tree, final StatusBar statusBar,
			final FilterOption filter) {
		// Each worker fills and returns its own list, so workers never share a collection.
		final List<ProcessedNode> processedNodeList = new ArrayList<ProcessedNode>();
		SwingWorker<List<ProcessedNode>, Void> worker = new SwingWorker<List<ProcessedNode>, Void>() {

			@Override
			protected List<ProcessedNode> doInBackground() throws Exception {
				for (final File file : files) {
					if (file != null) {
						String name = file.getName();
						name = Encoding.getString(name);
						final String cuttedName = generateViewedName(name);

						// A filter value not listed here adds nothing for the entry.
						switch (filter) {
						case KEIN_FILTER:
							// alle ordner anzeigen
							if (file.isDirectory()) {
								final LazyDocNode dNode = new LazyDocNode(null, name, filter, statusBar, file,
										new TreeNodeComparator(SortDirection.ASC));
								dNode.setChildrenDir(file);
								processedNodeList.add(new ProcessedNode(dNode, ldn));
							} else {
								// nur dokumente anzeigen
								if (IoUtils.getExtension(file).equals("lde")) {
									final LazyDocNode lNode = new LazyDocNode(file, cuttedName, filter, statusBar, file,
											new TreeNodeComparator(SortDirection.ASC));
									lNode.setAllowsChildren(false);
									processedNodeList.add(new ProcessedNode(lNode, ldn));
								}
							}
							break;
						case KEINE_ORIGINALE:
							if (file.isDirectory()) {
								// Adds the directory at most once, because the break ends the scan
								// at the first child that is a subdirectory or a copy. An empty
								// directory, or one holding only originals, is left out.
								for (final File child : file.listFiles()) {
									String childName = child.getName();
									childName = Encoding.getString(childName);
									// ordner nur anzeigen, wenn er unterordner
									// oder kopien enthält
									if (child.isDirectory() || PDFReader.isCopy(child, childName)) {
										final LazyDocNode dNode = new LazyDocNode(null, name, filter, statusBar, file,
												new TreeNodeComparator(SortDirection.ASC));
										dNode.setChildrenDir(file);
										processedNodeList.add(new ProcessedNode(dNode, ldn));
										break;
									}
								}
							} else {
								// wenn dok eine kopie ist, dann anzeigen
								if (IoUtils.getExtension(file).equals("lde") && PDFReader.isCopy(file, name)) {
									final LazyDocNode lNode = new LazyDocNode(file, cuttedName, filter, statusBar, file,
											new TreeNodeComparator(SortDirection.ASC));
									lNode.setAllowsChildren(false);
									processedNodeList.add(new ProcessedNode(lNode, ldn));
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
										final LazyDocNode dNode = new LazyDocNode(null, name, filter, statusBar, file,
												new TreeNodeComparator(SortDirection.ASC));
										dNode.setChildrenDir(file);
										processedNodeList.add(new ProcessedNode(dNode, ldn));
										break;
									}
								}
							} else {
								// wenn dok keine kopie ist, dann anzeigen
								if (IoUtils.getExtension(file).equals("lde") && !PDFReader.isCopy(file, name)) {
									final LazyDocNode lNode = new LazyDocNode(file, cuttedName, filter, statusBar, file,
											new TreeNodeComparator(SortDirection.ASC));
									lNode.setAllowsChildren(false);
									processedNodeList.add(new ProcessedNode(lNode, ldn));
								}
							}
							break;
						}
					}
				}
				return processedNodeList;
			}
		};
		return worker;
	}

	/**
	 * generiert Anzeigenamen
	 */
	protected String generateViewedName(final String name) {
		return IoUtils.cutSerialNummberFromFileName(name);
	}
}
