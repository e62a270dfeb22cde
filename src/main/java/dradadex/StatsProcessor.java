package dradadex;

import dradadex.util.XmlUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPath;
import org.apache.xpath.XPathContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The statistics of one owner as a tree: a root named after the owner, a child per registered
 * element in order (a SimpleStats leaf holds its value, an I_Stats its own children). Reads,
 * writes and schemas select on that tree by XPath.
 */
public class StatsProcessor {

	private I_Stats owner;
	private boolean readable;
	private boolean writable;
	private List<Entry> entries = new ArrayList<Entry>();

	// One registered element: a SimpleStats or an I_Stats
	private static class Entry {
		String name;
		Object stats;
		int minOccurs, maxOccurs;
	}

	// The tree of one call, and which registered element each child of its root is
	private class Tree {
		Element root;
		Map<Node, Entry> entryOf = new IdentityHashMap<Node, Entry>();
		List<Element> selected = new ArrayList<Element>();
	}

	public StatsProcessor(I_Stats owner, boolean readable, boolean writable) {
		this.owner = owner;
		this.readable = readable;
		this.writable = writable;
	}

	public void addStatsElement(String name, SimpleStats element, int minOccurs, int maxOccurs) {
		add(name, element, minOccurs, maxOccurs);
	}

	/** The element takes name as its stats name. */
	public void addStatsElement(String name, I_Stats element, int minOccurs, int maxOccurs) {
		element.setStatsName(name);
		add(name, element, minOccurs, maxOccurs);
	}

	private void add(String name, Object element, int minOccurs, int maxOccurs) {
		Entry e = new Entry();
		e.name = name;
		e.stats = element;
		e.minOccurs = minOccurs;
		e.maxOccurs = maxOccurs;
		entries.add(e);
	}

	public Element[] getStatsResult(Document doc, XPath xpr) throws DradaDexStatsException {
		Tree t = select(xpr, readable);
		Element[] result = new Element[t.selected.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = (Element) doc.importNode(t.selected.get(i), true);
		return result;
	}

	/** Sets each selected leaf to the text of source; returns them with their new values. */
	public Element[] setStatsResult(Document doc, XPath xpr, Element source) throws DradaDexStatsException {
		Tree t = select(xpr, writable);
		List<Element> result = new ArrayList<Element>();
		for (Element n : t.selected) {
			if (n == t.root)
				throw new DradaDexStatsException(owner.getStatsName(), DradaDexStatsException.NOT_ALLOWED);
			Element top = topOf(t, n);
			Entry e = t.entryOf.get(top);
			if (e.stats instanceof SimpleStats) {
				Element leaf = doc.createElement(e.name);
				leaf.appendChild(doc.createTextNode(((SimpleStats) e.stats).setStats(source.getTextContent())));
				result.add(leaf);
			} else {
				for (Element r : ((I_Stats) e.stats).setStats(doc, XmlUtil.createXPath(pathIn(top, n)), source))
					result.add(r);
			}
		}
		return result.toArray(new Element[0]);
	}

	public Element[] getReadSchemaResult(Document doc, XPath xpr) throws DradaDexStatsException {
		return schemaResult(doc, xpr, false);
	}

	public Element[] getWriteSchemaResult(Document doc, XPath xpr) throws DradaDexStatsException {
		return schemaResult(doc, xpr, true);
	}

	private Element[] schemaResult(Document doc, XPath xpr, boolean write) throws DradaDexStatsException {
		Tree t = select(xpr, write ? writable : readable);
		List<Element> result = new ArrayList<Element>();
		for (Element n : t.selected)
			schemaOf(doc, t, n, xpr, write, result);
		return result.toArray(new Element[0]);
	}

	/**
	 * Adds the xsd:elements of node n: the owner's as complexType/sequence of its children's, a
	 * leaf's own named by its registration, below an I_Stats element that element's.
	 */
	private void schemaOf(Document doc, Tree t, Element n, XPath xpr, boolean write, List<Element> result)
			throws DradaDexStatsException {
		if (n == t.root) {
			Element el = XmlUtil.createSchemaElement(doc, owner.getStatsName(), null, null, null)[0];
			Element sequence = doc.createElement("xsd:sequence");
			el.appendChild(doc.createElement("xsd:complexType")).appendChild(sequence);
			List<Element> children = new ArrayList<Element>();
			for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				schemaOf(doc, t, (Element) c, xpr, write, children);
			for (Element c : children)
				sequence.appendChild(c);
			result.add(el);
			return;
		}
		Element top = topOf(t, n);
		Entry e = t.entryOf.get(top);
		Element[] els;
		if (e.stats instanceof SimpleStats) {
			SimpleStats leaf = (SimpleStats) e.stats;
			els = write ? leaf.getWriteSchema(doc, xpr) : leaf.getReadSchema(doc, xpr);
			for (Element el : els)
				el.setAttribute("name", e.name);
		} else {
			I_Stats stats = (I_Stats) e.stats;
			XPath path = XmlUtil.createXPath(pathIn(top, n));
			els = write ? stats.getWriteSchema(doc, path) : stats.getReadSchema(doc, path);
		}
		for (Element el : els) {
			if (n == top) {
				el.setAttribute("minOccurs", "" + e.minOccurs);
				el.setAttribute("maxOccurs", "" + e.maxOccurs);
			}
			result.add(el);
		}
	}

	/**
	 * Builds the tree and selects the elements of xpr on it (relative to its root); a call the
	 * flag refuses gives code 2, nothing selected code 1.
	 */
	private Tree select(XPath xpr, boolean allowed) throws DradaDexStatsException {
		if (!allowed)
			throw new DradaDexStatsException(owner.getStatsName(), DradaDexStatsException.NOT_ALLOWED);
		Document tree = XmlUtil.createDocument();
		Tree t = new Tree();
		t.root = tree.createElement(owner.getStatsName());
		tree.appendChild(t.root);
		for (Entry e : entries) {
			Element child;
			if (e.stats instanceof SimpleStats) {
				child = tree.createElement(e.name);
				child.appendChild(tree.createTextNode(((SimpleStats) e.stats).getStats()));
			} else
				child = ((I_Stats) e.stats).getStats(tree, XmlUtil.createXPath("/" + e.name))[0];
			t.root.appendChild(child);
			t.entryOf.put(child, e);
		}
		NodeList found;
		try {
			found = xpr.execute(new XPathContext(), t.root, new PrefixResolverDefault(tree)).nodelist();
		} catch (TransformerException ex) {
			throw new DradaDexStatsException(xpr.getPatternString(), DradaDexStatsException.NO_SUCH_STATISTIC);
		}
		for (int i = 0; i < found.getLength(); i++) {
			Node n = found.item(i);
			// "/" selects the whole tree
			if (n == tree)
				n = t.root;
			if (n instanceof Element)
				t.selected.add((Element) n);
		}
		if (t.selected.isEmpty())
			throw new DradaDexStatsException(xpr.getPatternString(), DradaDexStatsException.NO_SUCH_STATISTIC);
		return t;
	}

	// The child of the root that n is, or lies below
	private static Element topOf(Tree t, Node n) {
		while (n.getParentNode() != t.root)
			n = n.getParentNode();
		return (Element) n;
	}

	// The absolute path of n in the tree of the I_Stats element top, by name and position
	private static String pathIn(Element top, Node n) {
		String path = "";
		for (; n != top; n = n.getParentNode()) {
			int pos = 1;
			for (Node s = n.getPreviousSibling(); s != null; s = s.getPreviousSibling())
				if (s.getNodeName().equals(n.getNodeName()))
					pos++;
			path = "/" + n.getNodeName() + "[" + pos + "]" + path;
		}
		return "/" + top.getNodeName() + path;
	}
}
