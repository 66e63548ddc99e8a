// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for vehicle data, technical data, group change, location and commands.
package trackserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

final class MetodosDetalle {
    private MetodosDetalle() {
    }

    static void registrar(TrackServer s) {
        Datos d = s.datos;

        // id_vehiculo → 16 '#' fields: codigo#placa#codigo_flota#complementaria#velocidad_maxima#marca#modelo#color#
        // conductor#celular#imei#linea#adm_inicio#grupo#combustible_unidad#combustible_capacidad (the client reads
        // them with split("#", -1), so empty values stay in place).
        s.registrar("AndroidVehiculoDatos_V01", p -> {
            Map<String, String> v = d.fila("vehiculos", "codigo", p.getOrDefault("id_vehiculo", "").strip());
            if (v == null) return "0#-#-#-#-#-#-#-#-#-#-#-#-#-#gl#-";
            List<String> r = new ArrayList<>();
            for (String c : new String[]{"codigo", "placa", "codigo_flota", "complementaria", "velocidad_maxima", "marca",
                    "modelo", "color", "conductor", "celular", "imei", "linea", "adm_inicio", "grupo", "combustible_unidad",
                    "combustible_capacidad"})
                r.add(v.getOrDefault(c, ""));
            return String.join("#", r);
        });

        // usuario, id_vehiculo, codigo, placa_complementaria, velocidad_maxima, marca, modelo, color, conductor_nombre,
        // conductor_celular, combustible_unidades (gl/l), combustible_capacidad → "Datos actualizados."
        s.registrar("AndroidVehiculoDatosBasicoGuardar", p -> {
            Map<String, String> v = d.fila("vehiculos", "codigo", p.getOrDefault("id_vehiculo", "").strip());
            if (v == null) return "Vehiculo no encontrado.";
            String unidad = valor(p, "combustible_unidades");
            if (!unidad.equals("gl") && !unidad.equals("l")) return "Unidad de combustible no valida.";
            synchronized (d) {
                guardar(v, p, "codigo_flota", "codigo", "complementaria", "placa_complementaria", "velocidad_maxima",
                        "velocidad_maxima", "marca", "marca", "modelo", "modelo", "color", "color", "conductor",
                        "conductor_nombre", "celular", "conductor_celular", "combustible_capacidad", "combustible_capacidad");
                v.put("combustible_unidad", unidad);
            }
            return "Datos actualizados.";
        });

        // usuario, id_vehiculo, placa, codigo, placa_complementaria, velocidad_maxima, marca, modelo, color,
        // conductor_nombre, conductor_celular, terminal_id, linea_numero, adm_inicio (yyyyMMdd) → "Datos actualizados.",
        // or a message with "existe" when another vehicle has that GPS unit (terminal_id).
        s.registrar("AndroidVehiculoDatosGuardar", p -> {
            Map<String, String> v = d.fila("vehiculos", "codigo", p.getOrDefault("id_vehiculo", "").strip());
            if (v == null) return "Vehiculo no encontrado.";
            String imei = valor(p, "terminal_id"), fecha = valor(p, "adm_inicio");
            if (!fecha.matches("\\d{8}")) return "Fecha no valida.";
            Map<String, String> otro = d.fila("vehiculos", "imei", imei);
            if (!imei.isEmpty() && otro != null && otro != v)
                return "El equipo GPS " + imei + " ya existe en la unidad " + otro.get("placa") + ".";
            synchronized (d) {
                guardar(v, p, "placa", "placa", "codigo_flota", "codigo", "complementaria", "placa_complementaria",
                        "velocidad_maxima", "velocidad_maxima", "marca", "marca", "modelo", "modelo", "color", "color",
                        "conductor", "conductor_nombre", "celular", "conductor_celular", "imei", "terminal_id",
                        "linea", "linea_numero");
                v.put("adm_inicio", fecha.substring(0, 4) + "/" + fecha.substring(4, 6) + "/" + fecha.substring(6));
            }
            return "Datos actualizados.";
        });

        // usuario, id_vehiculo, id_grupo → "OK" and the vehicle moves to that group, when the user may see both the
        // group and the vehicle; otherwise the user's groups again (names#codes), which the client shows as the list.
        s.registrar("AndroidCambiarGrupo", p -> {
            Map<String, String> u = usuario(d, valor(p, "usuario"));
            Map<String, String> v = null;
            for (Map<String, String> x : MetodosInicio.vehiculosVisibles(d, u))
                if (x.get("codigo").equals(valor(p, "id_vehiculo"))) v = x;
            List<String> nombres = new ArrayList<>(), codigos = new ArrayList<>();
            for (Map<String, String> g : MetodosInicio.gruposVisibles(d, u)) {
                if (v != null && g.get("codigo").equals(valor(p, "id_grupo"))) {
                    synchronized (d) {
                        v.put("grupo", g.get("codigo"));
                    }
                    return "OK";
                }
                nombres.add(MetodosInicio.campo(g, "nombre"));
                codigos.add(g.get("codigo"));
            }
            return String.join(";", nombres) + ";#" + String.join(";", codigos) + ";";
        });

        // (no parameters) → names#latitudes#longitudes of the saved locations; ";#;#;" when there are none.
        s.registrar("AndroidMisUbicaciones", p -> {
            List<String> nombres = new ArrayList<>(), latitudes = new ArrayList<>(), longitudes = new ArrayList<>();
            for (Map<String, String> u : d.tabla("ubicaciones")) {
                nombres.add(MetodosInicio.campo(u, "nombre"));
                latitudes.add(MetodosInicio.campo(u, "latitud"));
                longitudes.add(MetodosInicio.campo(u, "longitud"));
            }
            return String.join(";", nombres) + ";#" + String.join(";", latitudes) + ";#" + String.join(";", longitudes) + ";";
        });

        // Codigo (vehicle), Latitud, Longitud of a saved location → "ok": the vehicle gets that position and the
        // location's name as its ubicacion; "error" for an unknown vehicle or location.
        s.registrar("AndroidAsignarUbicaciones", p -> {
            Map<String, String> v = d.fila("vehiculos", "codigo", valor(p, "Codigo"));
            Map<String, String> lugar = null;
            for (Map<String, String> u : d.filas("ubicaciones", "latitud", valor(p, "Latitud")))
                if (lugar == null && u.get("longitud").equals(valor(p, "Longitud"))) lugar = u;
            if (v == null || lugar == null) return "error";
            synchronized (d) {
                v.put("latitud", lugar.get("latitud"));
                v.put("longitud", lugar.get("longitud"));
                v.put("ubicacion", lugar.get("nombre"));
            }
            return "ok";
        });

        // id_usuario, id_vehiculo → ids#names#command texts of the vehicle's commands; ";#;#;" when none.
        s.registrar("AndroidMisComandos", p -> {
            List<String> ids = new ArrayList<>(), nombres = new ArrayList<>(), textos = new ArrayList<>();
            for (Map<String, String> c : d.filas("comandos", "vehiculo", valor(p, "id_vehiculo"))) {
                ids.add(c.get("codigo"));
                nombres.add(MetodosInicio.campo(c, "nombre"));
                textos.add(MetodosInicio.campo(c, "texto"));
            }
            return String.join(";", ids) + ";#" + String.join(";", nombres) + ";#" + String.join(";", textos) + ";";
        });

        // id_vehiculo, id_comando, parametro (" " when the command has none) → "OK" and the command, its %T_...% part
        // replaced by the parameter, is queued for the vehicle (comandos_enviados); an error text otherwise.
        s.registrar("ComandoEjecuta_V01", p -> {
            String vehiculo = valor(p, "id_vehiculo"), parametro = valor(p, "parametro");
            Map<String, String> c = null;
            for (Map<String, String> x : d.filas("comandos", "vehiculo", vehiculo))
                if (x.get("codigo").equals(valor(p, "id_comando"))) c = x;
            if (c == null) return "Comando no valido para la unidad.";
            String texto = c.get("texto");
            if (texto.matches(".*%I_[^%]*%.*") && !parametro.matches("-?\\d+")) return "Parametro no valido.";
            if (texto.matches(".*%[^%]*%.*") && parametro.isEmpty()) return "Falta el parametro.";
            texto = texto.replaceFirst("%[^%]*%", Matcher.quoteReplacement(parametro));
            d.agregar("comandos_enviados", "codigo", d.nuevoId("comandos_enviados", "codigo"), "vehiculo", vehiculo,
                    "comando", c.get("codigo"), "texto", texto, "estado", "EN COLA");
            return "OK";
        });
    }

    /** A parameter, trimmed, without the client's separators '#' and ';' (they would break later replies). */
    private static String valor(Map<String, String> p, String nombre) {
        return p.getOrDefault(nombre, "").replace("#", "").replace(";", "").strip();
    }

    /** Sets vehicle columns from parameters, given as column, parameter, column, parameter... */
    private static void guardar(Map<String, String> vehiculo, Map<String, String> p, String... columnasYParametros) {
        for (int i = 0; i < columnasYParametros.length; i += 2)
            vehiculo.put(columnasYParametros[i], valor(p, columnasYParametros[i + 1]));
    }

    private static Map<String, String> usuario(Datos d, String nombre) {
        for (Map<String, String> u : d.tabla("usuarios")) if (u.get("usuario").equalsIgnoreCase(nombre)) return u;
        return null;
    }
}
