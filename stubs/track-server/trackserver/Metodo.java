// Stand-in for the maker's Track web service, only for running and testing the client here:
// one SOAP method of the stand-in.
package trackserver;

import java.util.Map;

/** One web-service method: gets the request's parameters by name (absent when not sent), returns the result text. */
@FunctionalInterface
public interface Metodo {
    String responder(Map<String, String> p) throws Exception;
}
