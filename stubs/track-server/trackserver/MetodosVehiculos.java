// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for groups, the vehicle list and the vehicle menu.
package trackserver;

import static trackserver.MetodosInicio.campo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class MetodosVehiculos {
    private MetodosVehiculos() {
    }

    static void registrar(TrackServer s) {
        Datos d = s.datos;

        // tipo, codigo → names#codes of the groups: USUARIO (codigo = user id) and EMPRESA (codigo = company id) start
        // with the <TODOS> row, code 0; USUARIO_NOMBRE (codigo = user name) lists the groups alone. ";#;" when none.
        s.registrar("AndroidMisGrupos", p -> {
            String tipo = p.getOrDefault("tipo", "").strip(), codigo = p.getOrDefault("codigo", "").strip();
            List<Map<String, String>> grupos = new ArrayList<>();
            if (tipo.equals("USUARIO")) grupos = MetodosInicio.gruposVisibles(d, d.fila("usuarios", "codigo", codigo));
            else if (tipo.equals("EMPRESA")) grupos = d.filas("grupos", "empresa", codigo);
            else if (tipo.equals("USUARIO_NOMBRE"))
                for (Map<String, String> u : d.tabla("usuarios"))
                    if (u.get("usuario").equalsIgnoreCase(codigo)) grupos = MetodosInicio.gruposVisibles(d, u);
            if (grupos.isEmpty()) return ";#;";
            List<String> nombres = new ArrayList<>(), codigos = new ArrayList<>();
            if (!tipo.equals("USUARIO_NOMBRE")) {
                nombres.add("<TODOS>");
                codigos.add("0");
            }
            for (Map<String, String> g : grupos) {
                nombres.add(texto(campo(g, "nombre")));
                codigos.add(campo(g, "codigo"));
            }
            return String.join(";", nombres) + "#" + String.join(";", codigos);
        });

        // vcodigos: a group code or a ',' list (grupos sends "0,12,15" for all, 0 being its <TODOS> row) →
        // plates#codes#speeds#descriptions#imagekeys of the groups' vehicles, read now (a group change shows), with
        // the <TODOS> row first when the list holds 0. ";#;#;#;#;" when none.
        s.registrar("AndroidMisUnidades", p -> {
            List<String> grupos = new ArrayList<>();
            for (String c : p.getOrDefault("vcodigos", "").split(",")) grupos.add(c.strip());
            List<String> placas = new ArrayList<>(), codigos = new ArrayList<>(), velocidades = new ArrayList<>(),
                    descripciones = new ArrayList<>(), imagenes = new ArrayList<>();
            for (Map<String, String> v : d.tabla("vehiculos")) {
                if (!grupos.contains(v.get("grupo"))) continue;
                placas.add(texto(campo(v, "placa")));
                codigos.add(campo(v, "codigo"));
                velocidades.add(v.getOrDefault("velocidad", "").isBlank() ? "0" : v.get("velocidad").strip());
                descripciones.add(texto(campo(v, "descripcion") + " " + campo(v, "fecha")));
                imagenes.add(campo(v, "imagen"));
            }
            if (placas.isEmpty()) return ";#;#;#;#;";
            if (grupos.contains("0")) {
                placas.add(0, "<TODOS>");
                codigos.add(0, "0");
                velocidades.add(0, "0");
                descripciones.add(0, "-");
                imagenes.add(0, "-");
            }
            return String.join("#", String.join(";", placas), String.join(";", codigos), String.join(";", velocidades),
                    String.join(";", descripciones), String.join(";", imagenes));
        });

        // id_vehiculo → the 13-field ';' record every caller parses: placa;codigo;complementaria;velocidad_maxima;
        // marca;modelo;color;conductor;celular;imei;linea;adm_inicio (yyyy/MM/dd);gps ("Marca: X, Modelo: Y,").
        // An unknown vehicle gets a placeholder record (an empty reply would read as a failed call).
        s.registrar("AndroidVehiculoDatos",
                p -> registro(d.fila("vehiculos", "codigo", p.getOrDefault("id_vehiculo", "").strip())));
    }

    /** The vehicle's 13-field ';' record, or the placeholder record for no vehicle. */
    static String registro(Map<String, String> v) {
        if (v == null) return "-;-;-;-;-;-;-;-;-;-;-;2000/01/01;Marca: -, Modelo: -,";
        List<String> r = new ArrayList<>();
        for (String c : Arrays.asList("placa", "codigo_flota", "complementaria", "velocidad_maxima", "marca", "modelo",
                "color", "conductor", "celular", "imei", "linea"))
            r.add(texto(v.getOrDefault(c, "")));
        String f = v.getOrDefault("adm_inicio", "").replaceAll("[^0-9]", "");
        r.add(f.length() == 8 ? f.substring(0, 4) + "/" + f.substring(4, 6) + "/" + f.substring(6) : "2000/01/01");
        String gps = texto(v.getOrDefault("gps", ""));
        boolean legible = gps.matches("(?s).*Marca:.[^,]*,.*") && gps.matches("(?s).*Modelo:.[^,]*,.*");
        r.add(legible ? gps : "Marca: -, Modelo: -,");
        return String.join(";", r);
    }

    /** A value without the client's separators ('#' fields, ';' items). */
    private static String texto(String v) {
        return v == null ? "" : v.replaceAll("[#;]", " ").strip();
    }
}
