// Stand-in for the org.ksoap2 client library (see SoapEnvelope): the request, a method element with one child per
// property.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Only the value's text is kept, unlike ksoap2, which keeps the object itself and encodes
        // it by its type.
        properties.add(new String[]{name, value == null ? null : value.toString()});
        return this;
    }

    String toXml() {
        StringBuilder xml = new StringBuilder("<n0:" + name + " xmlns:n0=\"" + escape(namespace) + "\">");
        for (String[] p : properties) {
            xml.append("<n0:").append(p[0]).append(p[1] == null ? " />" : ">" + escape(p[1]) + "</n0:" + p[0] + ">");
        }
        return xml.append("</n0:").append(name).append(">").toString();
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
