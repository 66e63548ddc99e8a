// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for fuel and service orders.
package trackserver;

import static trackserver.MetodosInicio.campo;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MetodosCombustible {
    private MetodosCombustible() {
    }

    /** How combustible.fecha is kept: the client's own yyyyMMdd HH:mm:ss (it sends ":00" after it). */
    static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");
    static final DateTimeFormatter DIA = DateTimeFormatter.ofPattern("yyyyMMdd");

    static void registrar(TrackServer s) {
        Datos d = s.datos;

        // id_vehiculo → the vehicle's loads, newest first, as ten aligned ';' lists joined by '#':
        // orden#id#fecha#precio#odometro#galones#rendimiento#recorrido#consumidos#duracion (figures against the load
        // before each one, "-" for the oldest).
        s.registrar("AndroidCombustibleListaDetalle", p -> {
            List<Map<String, String>> cargas = cargas(d, p.getOrDefault("id_vehiculo", "").strip());
            List<List<String>> g = new ArrayList<>();
            for (int i = 0; i < 10; i++) g.add(new ArrayList<>());
            for (int i = 0; i < cargas.size(); i++) {
                Map<String, String> c = cargas.get(i), antes = i + 1 < cargas.size() ? cargas.get(i + 1) : null;
                double galones = Double.parseDouble(c.get("galones"));
                g.get(0).add(String.valueOf(i + 1));
                g.get(1).add(c.get("id"));
                g.get(2).add(fecha(c).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")));
                g.get(3).add(num(Double.parseDouble(c.get("precio")), 2));
                g.get(4).add(num(Double.parseDouble(c.get("odometro")), 1));
                g.get(5).add(num(galones, 1));
                if (antes == null) {
                    for (int k = 6; k < 10; k++) g.get(k).add("-");
                    continue;
                }
                double recorrido = Double.parseDouble(c.get("odometro")) - Double.parseDouble(antes.get("odometro"));
                Duration t = Duration.between(fecha(antes), fecha(c));
                g.get(6).add(galones > 0 ? num(recorrido / galones, 1) : "-");
                g.get(7).add(num(recorrido, 1));
                g.get(8).add(num(galones, 1));
                g.get(9).add(t.toDays() + "d " + t.toHoursPart() + "h");
            }
            List<String> grupos = new ArrayList<>();
            for (List<String> l : g) grupos.add(l.isEmpty() ? ";" : String.join(";", l));
            return String.join("#", grupos);
        });

        // id_vehiculo → codigo#placa#capacidad#unidad (GALONES or LITROS).
        s.registrar("AndroidVehiculoParametros", p -> {
            Map<String, String> v = vehiculo(d, p);
            String unidad = campo(v, "combustible_unidad");
            unidad = unidad.equals("gl") ? "GALONES" : unidad.equals("l") ? "LITROS" : unidad;
            return String.join("#", v.get("codigo"), campo(v, "placa"), campo(v, "combustible_capacidad"), unidad);
        });

        // id_vehiculo → the station names, ';'-separated ("-" when none).
        s.registrar("AndroidCombustibleGrifos", p -> {
            vehiculo(d, p);
            List<String> nombres = new ArrayList<>();
            for (Map<String, String> f : d.tabla("grifos")) nombres.add(f.get("nombre"));
            return nombres.isEmpty() ? "-" : String.join(";", nombres);
        });

        // id → id#vehiculo#tipo#d/M/yyyy H:m:s#odometro#galones#ruc#precio#grifo#observaciones#documento.
        s.registrar("AndroidCombustibleRegistro", p -> {
            Map<String, String> c = d.fila("combustible", "id", p.getOrDefault("id", "").strip());
            if (c == null) throw new TrackServer.Falla(true, "No fuel record " + p.get("id"));
            return String.join("#", c.get("id"), c.get("vehiculo"), campo(c, "tipo"),
                    fecha(c).format(DateTimeFormatter.ofPattern("d/M/yyyy H:m:s")), c.get("odometro"), c.get("galones"),
                    c.get("grifo_ruc"), c.get("precio"), c.get("grifo"), c.get("observaciones"), campo(c, "documento"));
        });

        // id_vehiculo → the vehicle's odometer and when its unit reported it, or "-" when it has none.
        s.registrar("AndroidCombustibleOdometro", p -> {
            Map<String, String> v = vehiculo(d, p);
            if (v.getOrDefault("odometro", "").isBlank()) return "-";
            LocalDateTime f = LocalDateTime.parse(v.get("fecha"), DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            return v.get("odometro") + "#" + f.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"));
        });

        // id_vehiculo, Buscar, tipo (RUC or NOMBRE) → tipo#name#ruc of the station found, tipo#-#- when none.
        s.registrar("AndroidCombustibleBuscarGrifo", p -> {
            String tipo = p.getOrDefault("tipo", ""), buscar = p.getOrDefault("Buscar", "").strip();
            if (!tipo.equals("RUC") && !tipo.equals("NOMBRE")) throw new TrackServer.Falla(true, "tipo must be RUC or NOMBRE");
            for (Map<String, String> f : d.tabla("grifos"))
                if (tipo.equals("RUC") ? f.get("ruc").equals(buscar) : f.get("nombre").equalsIgnoreCase(buscar))
                    return tipo + "#" + f.get("nombre") + "#" + f.get("ruc");
            return tipo + "#-#-";
        });

        // 13 parameters; id_combustible 0 adds a load, another id updates that load. fecha as the client sends it:
        // yyyyMMdd HH:mm:ss followed by ":00". Numbers must be numbers. → OK
        s.registrar("AndroidCombustibleGuardar_v01", p -> {
            Map<String, String> v = vehiculo(d, p);
            String id = p.getOrDefault("id_combustible", "").strip(), f = p.getOrDefault("fecha", "").strip();
            try {
                LocalDateTime.parse(f.substring(0, Math.min(17, f.length())), FECHA);
                for (String n : new String[]{"kilometraje_ini", "galones", "precio"}) Double.parseDouble(p.get(n).strip());
            } catch (DateTimeParseException | NumberFormatException | NullPointerException e) {
                throw new TrackServer.Falla(true, "Bad value: " + e.getMessage());
            }
            Map<String, String> c = id.equals("0") ? d.agregar("combustible", "id", d.nuevoId("combustible", "id"))
                    : d.fila("combustible", "id", id);
            if (c == null) throw new TrackServer.Falla(true, "No fuel record " + id);
            c.put("vehiculo", v.get("codigo"));
            c.put("fecha", f.substring(0, 17));
            c.put("odometro", p.get("kilometraje_ini").strip());
            c.put("galones", p.get("galones").strip());
            c.put("precio", p.get("precio").strip());
            c.put("grifo", p.getOrDefault("grifo", ""));
            c.put("grifo_ruc", p.getOrDefault("grifo_ruc", ""));
            c.put("documento", p.getOrDefault("documento", ""));
            c.put("tipo", p.getOrDefault("tipo", ""));
            c.put("observaciones", p.getOrDefault("observaciones", ""));
            c.put("usuario", p.getOrDefault("usuario_crea", ""));
            return "OK";
        });

        // id_combustible → OK when the load was removed.
        s.registrar("AndroidCombustibleEliminar", p -> {
            Map<String, String> c = d.fila("combustible", "id", p.getOrDefault("id_combustible", "").strip());
            if (c == null) return "NO EXISTE";
            d.tabla("combustible").remove(c);
            return "OK";
        });

        // id_vehiculo → ids#names of its service orders, newest first, names "yyyy-MM-dd servicio"; "#" when none.
        s.registrar("AndroidVehiculoServicios", p -> {
            List<Map<String, String>> l = d.filas("servicios", "vehiculo", p.getOrDefault("id_vehiculo", "").strip());
            if (l.isEmpty()) return "#";
            l.sort(Comparator.comparing((Map<String, String> f) -> f.get("fecha"))
                    .thenComparing(f -> Long.parseLong(f.get("id"))).reversed());
            List<String> ids = new ArrayList<>(), nombres = new ArrayList<>();
            for (Map<String, String> f : l) {
                ids.add(f.get("id"));
                nombres.add(LocalDate.parse(f.get("fecha"), DIA) + " " + f.get("servicio"));
            }
            return String.join(";", ids) + "#" + String.join(";", nombres);
        });

        // id_servicio → id;dd/MM/yyyy;nro_orden;ciudad;servicio;observaciones;usuario;conformidad.
        s.registrar("AndroidVehiculoServicio", p -> {
            Map<String, String> f = d.fila("servicios", "id", p.getOrDefault("id_servicio", "").strip());
            if (f == null) throw new TrackServer.Falla(true, "No service order " + p.get("id_servicio"));
            return String.join(";", f.get("id"), LocalDate.parse(f.get("fecha"), DIA).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                    campo(f, "nro_orden"), campo(f, "ciudad"), campo(f, "servicio"), campo(f, "observaciones"),
                    campo(f, "usuario"), campo(f, "conformidad"));
        });

        // 9 parameters → a new service order. Success is OK; otherwise the reason.
        s.registrar("orden_servicio_guarda", p -> {
            if (d.fila("vehiculos", "codigo", p.getOrDefault("id_vehiculo", "").strip()) == null) return "ERROR: vehiculo";
            try {
                LocalDate.parse(p.getOrDefault("fecha_ejecucion", ""), DIA);
            } catch (DateTimeParseException e) {
                return "ERROR: fecha_ejecucion";
            }
            for (String n : new String[]{"nro_orden", "ciudad", "servicio_ejecutado", "observaciones", "conformidad"})
                if (p.getOrDefault(n, "").isBlank()) return "ERROR: " + n;
            d.agregar("servicios", "id", d.nuevoId("servicios", "id"), "vehiculo", p.get("id_vehiculo").strip(),
                    "fecha", p.get("fecha_ejecucion"), "nro_orden", p.get("nro_orden"), "ciudad", p.get("ciudad"),
                    "usuario", p.getOrDefault("usuario", ""), "servicio", p.get("servicio_ejecutado"),
                    "observaciones", p.get("observaciones"), "conformidad", p.get("conformidad"),
                    "movilidad_costo", p.getOrDefault("movilidad_costo", "0"));
            return "OK";
        });
    }

    /** The vehicle named by id_vehiculo, else a fault. */
    private static Map<String, String> vehiculo(Datos d, Map<String, String> p) throws TrackServer.Falla {
        Map<String, String> v = d.fila("vehiculos", "codigo", p.getOrDefault("id_vehiculo", "").strip());
        if (v == null) throw new TrackServer.Falla(true, "No vehicle " + p.get("id_vehiculo"));
        return v;
    }

    /** A vehicle's loads, newest first. */
    private static List<Map<String, String>> cargas(Datos d, String vehiculo) {
        List<Map<String, String>> l = d.filas("combustible", "vehiculo", vehiculo);
        l.sort(Comparator.comparing((Map<String, String> f) -> f.get("fecha"))
                .thenComparing(f -> Long.parseLong(f.get("id"))).reversed());
        return l;
    }

    private static LocalDateTime fecha(Map<String, String> carga) {
        return LocalDateTime.parse(carga.get("fecha"), FECHA);
    }

    private static String num(double x, int decimales) {
        return String.format(Locale.ROOT, "%." + decimales + "f", x);
    }
}
