package dradadex;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Something whose statistics can be read, written and described, selected by an XPath.
 */
public interface I_Stats {

	String getStatsName();

	void setStatsName(String name);

	Element[] getStats(Document doc, XPath xpr) throws DradaDexStatsException;

	Element[] setStats(Document doc, XPath xpr, Element sStatus) throws DradaDexStatsException;

	Element[] getReadSchema(Document doc, XPath xpr) throws DradaDexStatsException;

	Element[] getWriteSchema(Document doc, XPath xpr) throws DradaDexStatsException;
}
