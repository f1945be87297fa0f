// Stand-in for the ksoap2 library, written for this project: only the members the app calls.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;

// Writes bodyOut as a SOAP 1.1 request and reads the reply into bodyIn.
public class SoapSerializationEnvelope extends SoapEnvelope {

	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";

	// .NET style: body element unprefixed, children in its namespace
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	// the single result child, a Vector of several, null for none
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (!(bodyIn instanceof SoapObject)) {
			return bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		int count = body.getPropertyCount();
		if (count == 0) {
			return null;
		}
		if (count == 1) {
			return body.getProperty(0);
		}
		Vector<Object> result = new Vector<Object>();
		for (int i = 0; i < count; i++) {
			result.add(body.getProperty(i));
		}
		return result;
	}

	public void write(Writer w) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		String tag = dotNet ? body.getName() : "n0:" + body.getName();
		w.write("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV
				+ "\" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"" + XSD + "\"><soap:Body>");
		w.write("<" + tag + (dotNet ? " xmlns=\"" : " xmlns:n0=\"") + escape(body.getNamespace()) + "\">");
		PropertyInfo info = new PropertyInfo();
		for (int i = 0; i < body.getPropertyCount(); i++) {
			body.getPropertyInfo(i, info);
			if (info.value == null) {
				w.write("<" + info.name + " xsi:nil=\"true\" />");
			} else {
				// Each child is written as bare text with no xsi:type attribute, unlike ksoap2,
				// which by default (implicitTypes false) adds an xsi:type to every property it
				// writes.
				w.write("<" + info.name + ">" + escape(info.value.toString()) + "</" + info.name + ">");
			}
		}
		w.write("</" + tag + "></soap:Body></soap:Envelope>");
	}

	public void parse(InputStream in) throws IOException, XmlPullParserException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = child(factory.newDocumentBuilder().parse(in).getDocumentElement(), "Body");
			if (body == null) {
				throw new XmlPullParserException("no SOAP Body");
			}
			Element first = child(body, null);
			if (first != null && "Fault".equals(first.getLocalName())) {
				Element text = child(first, "faultstring");
				bodyIn = new SoapFault(text == null ? "SOAP Fault" : text.getTextContent());
			} else {
				bodyIn = first == null ? null : read(first);
			}
		} catch (ParserConfigurationException | SAXException | NumberFormatException e) {
			throw new XmlPullParserException(e.toString());
		}
	}

	// first child element with that local name (any name for null)
	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Object read(Element e) {
		String type = null;
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Node a = attrs.item(i);
			String ns = a.getNamespaceURI();
			String value = a.getNodeValue();
			// Attributes outside the XMLSchema-instance namespace, such as href and id, are
			// skipped. A multiRef reference, being an empty element, therefore comes back from
			// this stub as an empty SoapObject, while ksoap2 resolves it to the element it points
			// at.
			if (ns == null || !ns.endsWith("XMLSchema-instance")) {
				continue;
			}
			if (("nil".equals(a.getLocalName()) || "null".equals(a.getLocalName()))
					&& ("true".equals(value) || "1".equals(value))) {
				return null;
			}
			if ("type".equals(a.getLocalName())) {
				type = value.substring(value.indexOf(':') + 1);
			}
		}
		SoapObject so = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				so.addProperty(n.getLocalName(), read((Element) n));
			}
		}
		String text = e.getTextContent();
		if ("string".equals(type) && so.getPropertyCount() == 0) {
			return text;
		}
		if (so.getPropertyCount() > 0 || text.length() == 0) {
			return so;
		}
		if ("int".equals(type)) {
			return Integer.valueOf(text.trim());
		}
		if ("long".equals(type)) {
			return Long.valueOf(text.trim());
		}
		if ("boolean".equals(type)) {
			return "true".equals(text.trim()) || "1".equals(text.trim());
		}
		return new SoapPrimitive(text);
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
