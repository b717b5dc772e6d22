package de.garritix.lohnview.io.node_processor;

import de.garritix.lohnview.GUI.trees.LazyDocNode;

/**
 * ProcessedNode Klasse, um das Ersetllte LazyDocNode zu behalten
 * sowie sein Parent. Damit eine Sortieren möglich.
 * 
 * Das erstellte ProcessedNode Objekt wird im NodeProcessor erstellt
 */
public class ProcessedNode implements Comparable<ProcessedNode> {
	private LazyDocNode newNode;
	private LazyDocNode parentNode;

	public ProcessedNode(final LazyDocNode newNode, final LazyDocNode parentNode) {
		setNewNode(newNode);
		setParentNode(parentNode);
	}

	public LazyDocNode getNewNode() {
		return newNode;
	}

	public void setNewNode(final LazyDocNode newNode) {
		this.newNode = newNode;
	}

	public LazyDocNode getParentNode() {
		return parentNode;
	}

	public void setParentNode(final LazyDocNode parentNode) {
		this.parentNode = parentNode;
	}

	@Override
	public int compareTo(final ProcessedNode pn) {
		// Any null, on either side, returns -1, even when comparing an object with itself.
		if ((pn != null) && (pn.newNode != null) && (newNode != null)) {
			// Orders by display text. String comparison is case-sensitive, so uppercase letters
			// sort before lowercase.
			return newNode.toString().compareTo(pn.newNode.toString());
		}
		else {
			return -1;
		}
	}
}
