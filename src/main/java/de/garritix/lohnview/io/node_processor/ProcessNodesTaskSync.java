/*
 * Callable wrapper around NodeProcessor.process. call blocks until every batch worker has finished
 * and returns the gathered nodes, while the tree update that process queues on the event dispatch
 * thread may still be pending.
 */
package de.garritix.lohnview.io.node_processor;

import de.garritix.lohnview.GUI.components.StatusBar;
import de.garritix.lohnview.GUI.tabs.FilterOption;
import de.garritix.lohnview.GUI.trees.LazyDocNode;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JTree;

public class ProcessNodesTaskSync extends NodeProcessor implements Callable<List<ProcessedNode>> {
	public ProcessNodesTaskSync(final File[] files, final LazyDocNode ldn, final StatusBar statusBar,
			final FilterOption filter, final JTree tree) {
		super(files, ldn, statusBar, filter, tree);
	}

	@Override
	public List<ProcessedNode> call() throws Exception {
		return super.process();
	}
}
