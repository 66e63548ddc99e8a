// Stand-in for the org.ksoap2 client library, which no registry reached here serves: only the members this app
// calls, written from its callers. A SOAP envelope of version 1.1 or 1.2.
package org.ksoap2;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    public String envelopeNamespace() {
        return version == VER12 ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
    }
}
