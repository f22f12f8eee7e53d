/* Stand-in for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the request and reads the response body. */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/**
	 * dotNet is stored but never read here; in ksoap2 it changes how the request is written.
	 */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public String toXml() {
		SoapObject body = (SoapObject) bodyOut;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
		sb.append("<").append(body.getName()).append(" xmlns=\"").append(escape(body.getNamespace())).append("\">");
		for (int i = 0; i < body.names.size(); i++) {
			String n = body.names.get(i);
			sb.append("<").append(n).append(">").append(escape(String.valueOf(body.values.get(i))))
					.append("</").append(n).append(">");
		}
		sb.append("</").append(body.getName()).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** Takes the first element of the response's Body as bodyIn, its child elements as properties. */
	public void parseBody(Element envelope) {
		NodeList bodies = envelope.getElementsByTagNameNS(ENV, "Body");
		Element response = firstElement(bodies.item(0));
		SoapObject in = new SoapObject(response.getNamespaceURI(), response.getLocalName());
		for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				// Each value is the child's text as a String, where ksoap2 gives a SoapPrimitive
				// for a simple value.
				in.addProperty(n.getLocalName(), n.getTextContent());
			}
		}
		bodyIn = in;
	}

	private static Element firstElement(Node parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		throw new IllegalStateException("empty SOAP body");
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
