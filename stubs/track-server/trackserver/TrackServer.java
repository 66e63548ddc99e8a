// Stand-in for the maker's Track web service, only for running and testing the client here:
// a small SOAP 1.1/1.2 server on the JDK's HttpServer whose answers are computed from datos.txt.
package trackserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TrackServer {
    public static final String NS = "http://localhost/Track/";
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public final Datos datos;
    /** Method local name → handler. */
    public final Map<String, Metodo> metodos = new ConcurrentHashMap<>();
    /** GET: path prefix → function of the rest of the path returning a JSON body, or null for 404. */
    public final Map<String, Function<String, String>> gets = new ConcurrentHashMap<>();
    /** Each call as "method {parameters}", in arrival order. */
    public final List<String> llamadas = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer http;

    private TrackServer(HttpServer http, Datos datos) {
        this.http = http;
        this.datos = datos;
    }

    /** Loads the data, registers every handler group and serves on 127.0.0.1:puerto. */
    public static TrackServer start(int puerto, Path datos) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        TrackServer s = new TrackServer(http, new Datos(datos));
        MetodosInicio.registrar(s);
        MetodosVehiculos.registrar(s);
        MetodosMapas.registrar(s);
        MetodosDetalle.registrar(s);
        MetodosCombustible.registrar(s);
        MetodosSalidas.registrar(s);
        MetodosEmpresas.registrar(s);
        http.createContext("/", s::atender);
        http.setExecutor(null); // one thread: requests are handled one at a time
        http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
    }

    /** Registers a method by its local name; a name registered twice is an error. */
    public void registrar(String nombre, Metodo m) {
        if (metodos.putIfAbsent(nombre, m) != null) throw new IllegalStateException("method registered twice: " + nombre);
    }

    private void atender(HttpExchange ex) throws IOException {
        try {
            String verbo = ex.getRequestMethod();
            if (verbo.equals("POST")) soap(ex);
            else if (verbo.equals("GET")) get(ex);
            else enviar(ex, 405, "text/plain; charset=utf-8", "Method not allowed");
        } catch (Exception e) {
            e.printStackTrace();
            enviar(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex) throws IOException {
        String ruta = ex.getRequestURI().getPath();
        String prefijo = gets.keySet().stream().filter(ruta::startsWith)
                .max(Comparator.comparingInt(String::length)).orElse(null);
        String json = prefijo == null ? null : gets.get(prefijo).apply(ruta.substring(prefijo.length()));
        System.err.println("GET " + ruta + " -> " + corto(json));
        if (json == null) enviar(ex, 404, "text/plain; charset=utf-8", "Not found");
        else enviar(ex, 200, "application/json; charset=utf-8", json);
    }

    private void soap(HttpExchange ex) throws IOException {
        byte[] cuerpo = ex.getRequestBody().readAllBytes();
        String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        String version = tipo.contains("application/soap+xml") ? SOAP12 : SOAP11;
        String nombre = null;
        try {
            Element sobre = leer(cuerpo).getDocumentElement();
            if (!"Envelope".equals(sobre.getLocalName()) || !(SOAP11.equals(sobre.getNamespaceURI())
                    || SOAP12.equals(sobre.getNamespaceURI())))
                throw new Falla(true, "Not a SOAP envelope");
            version = sobre.getNamespaceURI();
            Element body = null;
            for (Element e : hijos(sobre).values()) if ("Body".equals(e.getLocalName())) body = e;
            if (body == null) throw new Falla(true, "No Body in the envelope");
            Element llamada = hijos(body).values().stream().findFirst().orElse(null);
            if (llamada == null) throw new Falla(true, "Empty Body");
            nombre = llamada.getLocalName();
            Map<String, String> p = new LinkedHashMap<>();
            for (Map.Entry<String, Element> h : hijos(llamada).entrySet())
                if (!"true".equals(h.getValue().getAttributeNS(XSI, "nil")))
                    p.put(h.getKey(), h.getValue().getTextContent());
            Metodo m = metodos.get(nombre);
            if (m == null) throw new Falla(true, "Unknown method: " + nombre);
            String r = m.responder(p);
            llamadas.add(nombre + " " + p);
            System.err.println(nombre + " " + p + " -> " + corto(r));
            String res = "<" + nombre + "Response xmlns=\"" + NS + "\"><" + nombre + "Result>" + escapar(r == null ? "" : r)
                    + "</" + nombre + "Result></" + nombre + "Response>";
            enviar(ex, 200, tipoDe(version), sobre(version, res));
        } catch (Exception e) {
            boolean cliente = e instanceof Falla && ((Falla) e).cliente;
            if (!(e instanceof Falla)) e.printStackTrace();
            System.err.println((nombre == null ? "?" : nombre) + " -> FAULT " + e.getMessage());
            enviar(ex, 500, tipoDe(version), sobre(version, falla(version, cliente, String.valueOf(e.getMessage()))));
        }
    }

    private static org.w3c.dom.Document leer(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder b = f.newDocumentBuilder();
        b.setErrorHandler(null);
        try {
            return b.parse(new ByteArrayInputStream(xml));
        } catch (org.xml.sax.SAXException e) {
            throw new Falla(true, "Bad XML: " + e.getMessage());
        }
    }

    /** Child elements by local name (first wins). */
    private static Map<String, Element> hijos(Element padre) {
        Map<String, Element> r = new LinkedHashMap<>();
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) r.putIfAbsent(n.getLocalName() != null ? n.getLocalName() : n.getNodeName(), (Element) n);
        return r;
    }

    private static String tipoDe(String version) {
        return SOAP12.equals(version) ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8";
    }

    private static String sobre(String version, String cuerpo) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + version + "\" xmlns:xsi=\"" + XSI
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + cuerpo + "</soap:Body></soap:Envelope>";
    }

    private static String falla(String version, boolean cliente, String texto) {
        if (SOAP12.equals(version))
            return "<soap:Fault><soap:Code><soap:Value>soap:" + (cliente ? "Sender" : "Receiver") + "</soap:Value></soap:Code>"
                    + "<soap:Reason><soap:Text xml:lang=\"en\">" + escapar(texto) + "</soap:Text></soap:Reason></soap:Fault>";
        return "<soap:Fault><faultcode>soap:" + (cliente ? "Client" : "Server") + "</faultcode><faultstring>"
                + escapar(texto) + "</faultstring></soap:Fault>";
    }

    /** XML text escaping; characters XML 1.0 cannot carry are dropped. */
    static String escapar(String s) {
        StringBuilder b = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': b.append("&amp;"); break;
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '"': b.append("&quot;"); break;
                case '\r': b.append("&#13;"); break;
                default:
                    if (c >= 0x20 || c == '\n' || c == '\t') b.append(c);
            }
        }
        return b.toString();
    }

    private static String corto(String s) {
        return s == null ? "null" : s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    private static void enviar(HttpExchange ex, int estado, String tipo, String texto) throws IOException {
        byte[] b = texto.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    /** A fault caused by the request (cliente) or by the server. */
    static class Falla extends Exception {
        private static final long serialVersionUID = 1L;
        final boolean cliente;

        Falla(boolean cliente, String mensaje) {
            super(mensaje);
            this.cliente = cliente;
        }
    }

    /** Args: [port [data file]]; by default the port of url_web_service in strings.xml (else 18080) and datos.txt. */
    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : puertoDeStrings(Path.of("src/main/res/values/strings.xml"));
        Path datos = Path.of(args.length > 1 ? args[1] : "stubs/track-server/datos.txt");
        start(puerto, datos);
        System.out.println("Track stand-in listening on http://127.0.0.1:" + puerto + "/Track/WebService.asmx (any path), data "
                + datos.toAbsolutePath());
    }

    static int puertoDeStrings(Path strings) throws IOException {
        if (!Files.exists(strings)) return 18080;
        Matcher m = Pattern.compile("name\\s*=\\s*\"url_web_service\"[^>]*>\\s*https?://[^:/<\\s]+:(\\d+)")
                .matcher(Files.readString(strings, StandardCharsets.UTF_8));
        return m.find() ? Integer.parseInt(m.group(1)) : 18080;
    }
}
