// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for departures, passengers and the GET name lookup.
package trackserver;

import static trackserver.MetodosInicio.campo;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class MetodosSalidas {
    private static final DateTimeFormatter SQL = DateTimeFormatter.ofPattern("yyyyMMdd HH:mm:ss");

    private MetodosSalidas() {
    }

    static void registrar(TrackServer s) {
        Datos d = s.datos;

        // id_vehiculo, dias_anteriores → "<dd/MM/yyyy HH:mm>-<route>" names#codes of the vehicle's departures since
        // that many days before today, newest first; "#" when none.
        s.registrar("AndroidTelefonoSalidasUltimosDias", p -> {
            LocalDateTime desde = LocalDate.now().minusDays(Long.parseLong(p.getOrDefault("dias_anteriores", "0").strip()))
                    .atStartOfDay();
            List<Map<String, String>> filas = new ArrayList<>();
            for (Map<String, String> f : d.filas("salidas", "vehiculo", p.getOrDefault("id_vehiculo", "").strip()))
                if (!hora(f).isBefore(desde)) filas.add(f);
            filas.sort((a, b) -> hora(b).compareTo(hora(a)));
            List<String> nombres = new ArrayList<>(), codigos = new ArrayList<>();
            for (Map<String, String> f : filas) {
                Map<String, String> ruta = d.fila("salidas_rutas", "codigo", f.get("ruta"));
                nombres.add(hora(f).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm")) + "-"
                        + (ruta == null ? "-" : campo(ruta, "nombre")));
                codigos.add(f.get("codigo"));
            }
            return nombres.isEmpty() ? "#" : String.join(";", nombres) + "#" + String.join(";", codigos);
        });

        // clave (SALIDAS-CATEGORIAS, -CATEGORIA1, -CATEGORIA2, -SERVICIO-TIPO, -TURNO) → its values joined by ';'; "#" when none.
        s.registrar("AndroidBiblioteca", p -> {
            List<String> valores = new ArrayList<>();
            for (Map<String, String> f : d.filas("salidas_biblioteca", "clave", p.getOrDefault("clave", "").strip()))
                valores.add(campo(f, "valor"));
            return valores.isEmpty() ? "#" : String.join(";", valores);
        });

        // id_vehiculo → ids#names of the staff of the vehicle's company (vehicle → group → company); "#" when none.
        s.registrar("AndroidPersonal", p -> {
            Map<String, String> v = d.fila("vehiculos", "codigo", p.getOrDefault("id_vehiculo", "").strip());
            Map<String, String> g = v == null ? null : d.fila("grupos", "codigo", v.get("grupo"));
            return idsNombres(g == null ? new ArrayList<>() : d.filas("salidas_personal", "empresa", g.get("empresa")));
        });

        // id_vehiculo, categoria1, categoria2 → ids#names of the routes of both categories; "#" when none.
        s.registrar("AndroidSeleccionarRuta", p -> {
            List<Map<String, String>> rutas = new ArrayList<>();
            for (Map<String, String> r : d.filas("salidas_rutas", "categoria1", p.getOrDefault("categoria1", "")))
                if (r.get("categoria2").equals(p.getOrDefault("categoria2", ""))) rutas.add(r);
            return idsNombres(rutas);
        });

        // The departure's fields → its new code, kept in salidas.
        s.registrar("AndroidSalidasCrear_V04", p -> {
            String codigo = d.nuevoId("salidas", "codigo");
            d.agregar("salidas", "codigo", codigo, "vehiculo", p.get("id_vehiculo"), "hora_inicio", p.get("hora_inicio"),
                    "ruta", p.get("id_grupo_evaluacion"), "conductor", p.get("id_conductor"), "asistente", p.get("id_asistente"),
                    "odometro", p.get("odometro"), "tipo_servicio", p.get("tipo_servicio"),
                    "numero_asientos", p.get("numero_asientos"), "turno", p.get("turno"),
                    "observaciones", p.get("observaciones"), "usuario", p.get("usuario"));
            return codigo;
        });

        // id_salida, nueva_hora (yyyyMMdd HH:mm:ss), usuario → "OK" once the departure's time is changed.
        s.registrar("AndroidSalidaMoverHora", p -> {
            Map<String, String> f = d.fila("salidas", "codigo", p.getOrDefault("id_salida", "").strip());
            if (f == null) return "La salida no existe.";
            f.put("hora_inicio", p.getOrDefault("nueva_hora", ""));
            return "OK";
        });

        // id_salida → the active boardings as 6 '#' fields, each a ';' list, in the order the client stores them:
        // id_salida # documento # hora_embarque # nombres # apellido_paterno # apellido_materno; "#####" when none.
        s.registrar("android_apptp_salida_personal_viaje_admin_lista", p -> {
            String salida = p.getOrDefault("id_salida", "").strip();
            List<List<String>> campos = new ArrayList<>();
            for (int i = 0; i < 6; i++) campos.add(new ArrayList<>());
            for (Map<String, String> b : d.filas("salidas_pasajeros", "salida", salida)) {
                if (!b.get("estado").equals("ACTIVO")) continue;
                Map<String, String> per = persona(d, b.get("documento"));
                String[] fila = {salida, b.get("documento"), campo(b, "hora_embarque"), campo(per, "nombres"),
                        campo(per, "apellido_paterno"), campo(per, "apellido_materno")};
                for (int i = 0; i < 6; i++) campos.get(i).add(fila[i]);
            }
            List<String> r = new ArrayList<>();
            for (List<String> c : campos) r.add(String.join(";", c));
            return String.join("#", r);
        });

        // id_salida, documento, hora_embarque, usuario, estado (ACTIVO or ELIMINADO) → the boarding is stored, or the
        // active one is marked ELIMINADO; replies documento°apellido_paterno°apellido_materno°nombres ("-" unknown).
        s.registrar("android_apptp_salida_personal_viaje_admin_V1", p -> {
            String salida = p.getOrDefault("id_salida", "").strip(), documento = p.getOrDefault("documento", "").strip();
            Map<String, String> activa = null;
            for (Map<String, String> b : d.filas("salidas_pasajeros", "salida", salida))
                if (b.get("documento").equals(documento) && b.get("estado").equals("ACTIVO")) activa = b;
            if ("ELIMINADO".equals(p.get("estado"))) {
                if (activa != null) activa.put("estado", "ELIMINADO");
            } else if (activa == null) {
                d.agregar("salidas_pasajeros", "salida", salida, "documento", documento,
                        "hora_embarque", p.get("hora_embarque"), "estado", "ACTIVO", "usuario", p.get("usuario"));
            }
            Map<String, String> per = persona(d, documento);
            return String.join("°", documento, campo(per, "apellido_paterno"), campo(per, "apellido_materno"),
                    campo(per, "nombres"));
        });

        // GET /dni/<documento> → flat JSON of the person, 404 when unknown.
        s.gets.put("/dni/", documento -> {
            Map<String, String> per = d.fila("salidas_personas", "documento", documento);
            if (per == null) return null;
            return "{\"dni\":\"" + documento + "\",\"nombres\":\"" + per.get("nombres") + "\",\"apellido_paterno\":\""
                    + per.get("apellido_paterno") + "\",\"apellido_materno\":\"" + per.get("apellido_materno") + "\"}";
        });
    }

    /** A departure's time: hora_inicio as yyyyMMdd HH:mm:ss, or HOY-N HH:mm:ss for N days before today. */
    private static LocalDateTime hora(Map<String, String> salida) {
        String h = salida.get("hora_inicio");
        if (!h.startsWith("HOY-")) return LocalDateTime.parse(h, SQL);
        String[] partes = h.substring(4).split(" ");
        return LocalDateTime.parse(LocalDate.now().minusDays(Long.parseLong(partes[0])).format(DateTimeFormatter.BASIC_ISO_DATE)
                + " " + partes[1], SQL);
    }

    /** The person of a document, or an empty row (names "-") when unknown. */
    private static Map<String, String> persona(Datos d, String documento) {
        Map<String, String> per = d.fila("salidas_personas", "documento", documento);
        return per == null ? Map.of() : per;
    }

    private static String idsNombres(List<Map<String, String>> filas) {
        if (filas.isEmpty()) return "#";
        List<String> ids = new ArrayList<>(), nombres = new ArrayList<>();
        for (Map<String, String> f : filas) {
            ids.add(f.get("codigo"));
            nombres.add(campo(f, "nombre"));
        }
        return String.join(";", ids) + "#" + String.join(";", nombres);
    }
}
