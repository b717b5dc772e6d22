/*
 * Runnable wrapper around NodeProcessor.process for running on a thread or executor. run discards
 * the returned list, so the results show up only through the tree update that process queues.
 */
package de.garritix.lohnview.io.node_processor;

import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.GUI.trees.LazyDocNode;

import java.io.File;

import javax.swing.JTree;

public class ProcessNodesTaskAsync extends NodeProcessor implements Runnable {

	public ProcessNodesTaskAsync(final File[] files, final LazyDocNode ldn, final StatusBar statusBar,
			final FilterOption filter, final JTree tree) {
		super(files, ldn, statusBar, filter, tree);
	}

	@Override
	public void run() {
		super.process();
	}
}
