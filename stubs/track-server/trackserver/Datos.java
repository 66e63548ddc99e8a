// Stand-in for the maker's Track web service, only for running and testing the client here:
// the plain data file (datos.txt) it computes its answers from, held in memory while it runs.
package trackserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables read from a text file. Format: lines starting with {@code #} are comments, blank lines are ignored;
 * {@code [tabla]} starts a section, its next line is the header (column names separated by {@code |}), then one
 * row per line, fields separated by {@code |} (trimmed; missing trailing fields are empty). Changes stay in memory.
 */
public class Datos {
    private final Map<String, List<Map<String, String>>> tablas = new LinkedHashMap<>();
    private final Map<String, List<String>> columnas = new LinkedHashMap<>();

    public Datos(Path archivo) throws IOException {
        String tabla = null;
        List<String> cabecera = null;
        int n = 0;
        for (String linea : Files.readAllLines(archivo, StandardCharsets.UTF_8)) {
            n++;
            String l = linea.strip();
            if (l.isEmpty() || l.startsWith("#")) continue;
            if (l.startsWith("[") && l.endsWith("]")) {
                tabla = l.substring(1, l.length() - 1).strip();
                cabecera = null;
                tabla(tabla);
                continue;
            }
            if (tabla == null) throw new IOException(archivo + ":" + n + ": line outside any [table]");
            String[] campos = l.split("\\|", -1);
            if (cabecera == null) {
                cabecera = new ArrayList<>();
                for (String c : campos) cabecera.add(c.strip());
                columnas.put(tabla, cabecera);
                continue;
            }
            if (campos.length > cabecera.size())
                throw new IOException(archivo + ":" + n + ": " + campos.length + " fields, header of [" + tabla
                        + "] has " + cabecera.size());
            Map<String, String> fila = new LinkedHashMap<>();
            for (int i = 0; i < cabecera.size(); i++) fila.put(cabecera.get(i), i < campos.length ? campos[i].strip() : "");
            tablas.get(tabla).add(fila);
        }
    }

    /** The live rows of a table; an absent table is registered empty. */
    public synchronized List<Map<String, String>> tabla(String nombre) {
        return tablas.computeIfAbsent(nombre, k -> new ArrayList<>());
    }

    /** First row whose column equals the value, or null. */
    public synchronized Map<String, String> fila(String tabla, String columna, String valor) {
        for (Map<String, String> f : tabla(tabla)) if (valor != null && valor.equals(f.get(columna))) return f;
        return null;
    }

    /** All rows whose column equals the value (a new list of the live rows). */
    public synchronized List<Map<String, String>> filas(String tabla, String columna, String valor) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> f : tabla(tabla)) if (valor != null && valor.equals(f.get(columna))) r.add(f);
        return r;
    }

    /**
     * Adds a row given as column, value, column, value...; columns of the table's header that are not given are
     * empty, new columns are added to the header. Returns the row.
     */
    public synchronized Map<String, String> agregar(String tabla, Object... columnasYValores) {
        if (columnasYValores.length % 2 != 0) throw new IllegalArgumentException("columns and values must pair up");
        List<String> cab = columnas.computeIfAbsent(tabla, k -> new ArrayList<>());
        Map<String, String> fila = new LinkedHashMap<>();
        for (String c : cab) fila.put(c, "");
        for (int i = 0; i < columnasYValores.length; i += 2) {
            String c = String.valueOf(columnasYValores[i]);
            Object v = columnasYValores[i + 1];
            if (!cab.contains(c)) cab.add(c);
            fila.put(c, v == null ? "" : String.valueOf(v));
        }
        tabla(tabla).add(fila);
        return fila;
    }

    /** Largest integer found in the column plus one, as text ("1" when there is none). */
    public synchronized String nuevoId(String tabla, String columna) {
        long max = 0;
        for (Map<String, String> f : tabla(tabla)) {
            try {
                max = Math.max(max, Long.parseLong(f.getOrDefault(columna, "").strip()));
            } catch (NumberFormatException e) {
                // not a number: ignored
            }
        }
        return String.valueOf(max + 1);
    }
}
