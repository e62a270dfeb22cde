package dradadex;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A leaf statistic: one value as text, registered with a StatsProcessor.
 */
public abstract class SimpleStats {

	protected abstract String getStats();

	/** Sets the value; returns the new value. */
	protected abstract String setStats(String info) throws DradaDexStatsException;

	public abstract Element[] getReadSchema(Document doc, XPath xpr) throws DradaDexStatsException;

	/** No element, unless a writable leaf overrides it. */
	public Element[] getWriteSchema(Document doc, XPath xpr) throws DradaDexStatsException {
		return new Element[0];
	}
}
