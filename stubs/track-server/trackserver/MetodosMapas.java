// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for maps and history.
package trackserver;

import static trackserver.MetodosInicio.campo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MetodosMapas {
    private MetodosMapas() {
    }

    static void registrar(TrackServer s) {
        Datos d = s.datos;

        // vcodigos: one vehicle code or a ',' list (code 0 and unknown codes are skipped) → the 9-field map reply.
        s.registrar("AndroidMapa_v01", p -> {
            Set<String> ids = new LinkedHashSet<>();
            for (String id : p.getOrDefault("vcodigos", "").split(",")) ids.add(id.strip());
            List<Map<String, String>> vehiculos = new ArrayList<>();
            for (String id : ids) {
                Map<String, String> v = d.fila("vehiculos", "codigo", id);
                if (v != null) vehiculos.add(v);
            }
            return mapa(vehiculos);
        });

        // No parameters → every vehicle in the 9-field map reply.
        s.registrar("AndroidMapa_admin", p -> mapa(d.tabla("vehiculos")));

        // vcodigo, vpuntos → the vehicle's last vpuntos points, oldest first, in the 9-field map reply; the point's
        // date takes the plate's place and odometer and fuel lists are empty.
        s.registrar("AndroidMapaHistorico_V01", p -> {
            List<Map<String, String>> puntos = puntos(d, p.getOrDefault("vcodigo", "").strip());
            int n;
            try {
                n = Integer.parseInt(p.getOrDefault("vpuntos", "").strip());
            } catch (NumberFormatException e) {
                n = 60;
            }
            puntos = puntos.subList(Math.max(0, puntos.size() - Math.max(n, 0)), puntos.size());
            if (puntos.isEmpty()) return "SIN DATOS";
            List<String> codigos = new ArrayList<>(), fechas = new ArrayList<>(), detalles = new ArrayList<>(),
                    latitudes = new ArrayList<>(), longitudes = new ArrayList<>(), direcciones = new ArrayList<>(),
                    velocidades = new ArrayList<>();
            for (Map<String, String> f : puntos) {
                codigos.add(campo(f, "vehiculo"));
                fechas.add(campo(f, "fecha"));
                detalles.add(detalle(campo(f, "fecha"), velocidad(f), campo(f, "calle") + " " + campo(f, "ubicacion"),
                        f.get("estado")));
                latitudes.add(campo(f, "latitud"));
                longitudes.add(campo(f, "longitud"));
                direcciones.add(campo(f, "direccion"));
                velocidades.add(velocidad(f));
            }
            return String.join("#", String.join(";", codigos), String.join(";", fechas), String.join(";", detalles),
                    String.join(";", latitudes), String.join(";", longitudes), String.join(";", direcciones),
                    String.join(";", velocidades), ";", ";");
        });

        // vcodigo, inicio, fin (yyyyMMdd HH:mm, both included) → the 10-field history of the points in that range.
        s.registrar("AndroidHistorico", p -> {
            String inicio = p.getOrDefault("inicio", "").strip(), fin = p.getOrDefault("fin", "").strip();
            List<List<String>> campos = new ArrayList<>();
            for (int i = 0; i < 10; i++) campos.add(new ArrayList<>());
            for (Map<String, String> f : puntos(d, p.getOrDefault("vcodigo", "").strip())) {
                String fecha = f.get("fecha");
                if (fecha.length() < 16) continue;
                String minuto = fecha.substring(0, 4) + fecha.substring(5, 7) + fecha.substring(8, 10) + fecha.substring(10, 16);
                if (minuto.compareTo(inicio) < 0 || minuto.compareTo(fin) > 0) continue;
                String[] valores = {campo(f, "id"), fecha, campo(f, "calle"), velocidad(f), campo(f, "ubicacion"),
                        campo(f, "latitud"), campo(f, "longitud"), campo(f, "estado"),
                        velocidad(f).equals("0") ? "EST" : "MOV", campo(f, "direccion")};
                for (int i = 0; i < 10; i++) campos.get(i).add(valores[i]);
            }
            List<String> r = new ArrayList<>();
            for (List<String> c : campos) r.add(c.isEmpty() ? ";" : String.join(";", c));
            return String.join("#", r);
        });
    }

    /** codigos#placas#detalles#latitud#longitud#direccion#velocidad#odometro#combustible, or SIN DATOS. */
    private static String mapa(List<Map<String, String>> vehiculos) {
        if (vehiculos.isEmpty()) return "SIN DATOS";
        String[] columnas = {"codigo", "placa", "detalle", "latitud", "longitud", "direccion", "velocidad", "odometro",
                "combustible"};
        List<String> r = new ArrayList<>();
        for (String c : columnas) {
            List<String> lista = new ArrayList<>();
            for (Map<String, String> v : vehiculos)
                lista.add(c.equals("velocidad") ? velocidad(v) : c.equals("detalle")
                        ? detalle(campo(v, "fecha"), velocidad(v), campo(v, "ubicacion"), v.get("estado")) : campo(v, c));
            r.add(String.join(";", lista));
        }
        return String.join("#", r);
    }

    /** The detail text the client parses: Fecha:…,Velocidad:…,Ubicación:…, then the status flags, each ended by ','. */
    private static String detalle(String fecha, String velocidad, String ubicacion, String estado) {
        String r = "Fecha:" + fecha + ",Velocidad:" + velocidad + ",Ubicación:" + ubicacion + ",";
        return estado == null || estado.isBlank() ? r : r + estado + ",";
    }

    private static String velocidad(Map<String, String> f) {
        String v = f.getOrDefault("velocidad", "");
        return v == null || v.isBlank() ? "0" : v.strip();
    }

    /** The vehicle's recorded points, oldest first. */
    private static List<Map<String, String>> puntos(Datos d, String vehiculo) {
        List<Map<String, String>> r = d.filas("historico_puntos", "vehiculo", vehiculo);
        r.sort(Comparator.comparing(f -> f.get("fecha")));
        return r;
    }
}
