/*
 * A bounded FIFO of I_Message, guarded by this object's monitor: writeMessage appends and wakes
 * waiting readers, and readMessage blocks up to a deadline for the head. Its StatsProcessor
 * exposes two leaves; writing Capacity takes the same monitor, so a new bound applies from the
 * next write.
 */
package dradadex;

import dradadex.util.XmlUtil;

import java.util.LinkedList;

import org.apache.xpath.XPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The bounded queue of received messages between a UDP adapter's receiver and processor
 * threads. A message written when it is full is dropped. Its statistics: Capacity (writable,
 * the bound) and NumInQueue.
 */
public class MessageBuffer implements I_Stats {

	private DradaDexConfig property;
	// Labels this buffer's messages
	private String name;
	private int size;
	private LinkedList<I_Message> queue = new LinkedList<I_Message>();

	private String statisticsName;
	private StatsProcessor statsPro;

	public MessageBuffer(DradaDexConfig config, int size, String name) {
		property = config;
		this.size = size;
		this.name = name;
		// Both flags are true, so reads and writes reach the leaves; NumInQueue refuses writes
		// itself.
		statsPro = new StatsProcessor(this, true, true);
		statsPro.addStatsElement("Capacity", new Capacity(), 1, 1);
		statsPro.addStatsElement("NumInQueue", new NumInQueue(), 1, 1);
	}

	/** False, and the message dropped, when the buffer is full. */
	public synchronized boolean writeMessage(I_Message m) {
		// With >=, a capacity lowered below the current count refuses writes until readers drain
		// the queue, and capacity 0 drops every message.
		if (queue.size() >= size) {
			property.err.println(name + ": message buffer full, message dropped.");
			return false;
		}
		queue.addLast(m);
		// Wakes every reader blocked in readMessage.
		notifyAll();
		return true;
	}

	/** The oldest message, waiting at most maxWaitMillis; null when nothing came. */
	public synchronized I_Message readMessage(long maxWaitMillis) {
		// The deadline is fixed once, so a reader that wakes to an empty queue waits only the
		// rest: maxWaitMillis 500, woken after 200 by a write another reader took, it waits about
		// 300 more. Zero or negative waits not at all.
		long end = System.currentTimeMillis() + maxWaitMillis;
		long left = maxWaitMillis;
		while (queue.isEmpty() && left > 0) {
			try {
				wait(left);
			} catch (InterruptedException e) {
				// An interrupt ends the wait and reports nothing, like a timeout.
				return null;
			}
			left = end - System.currentTimeMillis();
		}
		return queue.isEmpty() ? null : queue.removeFirst();
	}

	public synchronized int numInQueue() {
		return queue.size();
	}

	public String getStatsName() {
		return statisticsName;
	}

	public void setStatsName(String name) {
		statisticsName = name;
	}

	public Element[] getStats(Document doc, XPath xpr) throws DradaDexStatsException {
		return statsPro.getStatsResult(doc, xpr);
	}

	public Element[] setStats(Document doc, XPath xpr, Element sStatus) throws DradaDexStatsException {
		return statsPro.setStatsResult(doc, xpr, sStatus);
	}

	public Element[] getReadSchema(Document doc, XPath xpr) throws DradaDexStatsException {
		return statsPro.getReadSchemaResult(doc, xpr);
	}

	public Element[] getWriteSchema(Document doc, XPath xpr) throws DradaDexStatsException {
		return statsPro.getWriteSchemaResult(doc, xpr);
	}

	// Capacity: the bound, writable
	class Capacity extends SimpleStats {
		protected String getStats() {
			return "" + size;
		}
		protected String setStats(String info) {
			synchronized (MessageBuffer.this) {
				// Text that is not a whole number makes parseInt throw NumberFormatException.
				size = Integer.parseInt(info);
			}
			return getStats();
		}
		public Element[] getReadSchema(Document doc, XPath xpr) {
			return XmlUtil.createSchemaElement(doc, "Capacity", "xsd:int", null, null);
		}
		public Element[] getWriteSchema(Document doc, XPath xpr) {
			return getReadSchema(doc, xpr);
		}
	}

	// NumInQueue: read-only
	class NumInQueue extends SimpleStats {
		protected String getStats() {
			return "" + numInQueue();
		}
		protected String setStats(String info) throws DradaDexStatsException {
			// Code 2 is NOT_ALLOWED.
			throw new DradaDexStatsException("NumInQueue", 2);
		}
		public Element[] getReadSchema(Document doc, XPath xpr) {
			return XmlUtil.createSchemaElement(doc, "NumInQueue", "xsd:int", null, null);
		}
	}
}
