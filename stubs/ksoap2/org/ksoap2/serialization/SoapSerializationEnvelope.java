// Stand-in for the org.ksoap2 client library (see SoapEnvelope): writes the request envelope and reads the result of
// the reply's body.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * Never read: children always get the method's namespace, which ksoap2 does only when dotNet
     * is true.
     */
    public boolean dotNet;
    private SoapObject request;
    private Element body;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object request) {
        this.request = (SoapObject) request;
    }

    public String requestXml() {
        String ns = envelopeNamespace();
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:v=\"" + ns + "\"><v:Body>"
                + request.toXml() + "</v:Body></v:Envelope>";
    }

    /** Reads a reply envelope: its body is kept for getResponse, a fault is thrown. */
    public void parseResponse(byte[] reply) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
            body = (Element) document.getElementsByTagNameNS("*", "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Not a SOAP reply", e);
        }
        if (body == null) throw new IOException("SOAP reply without a body");
        Element fault = firstChild(body);
        if (fault != null && fault.getLocalName().equals("Fault")) throw new IOException("SOAP fault: " + fault.getTextContent().trim());
    }

    /** The result: the single text child of the method's response element. */
    public Object getResponse() throws IOException {
        Element response = body == null ? null : firstChild(body);
        Element result = response == null ? null : firstChild(response);
        // An empty or nested result throws here, while ksoap2 returns null, a SoapObject, or a
        // Vector for several children.
        if (result == null || firstChild(result) != null) throw new IOException("The reply holds no single value");
        return new SoapPrimitive(result.getTextContent());
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }
}
