// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for signing in and for the favourite vehicles of the options menu.
package trackserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MetodosInicio {
    private MetodosInicio() {
    }

    static void registrar(TrackServer s) {
        Datos d = s.datos;

        // usuario, clave → tipo#tipo_usuario#codigo#usuario_permisos#tipo_menu#codigo_parametro, or a message.
        s.registrar("AndroidLogin", p -> {
            String usuario = p.getOrDefault("usuario", "").strip();
            Map<String, String> u = null;
            for (Map<String, String> f : d.tabla("usuarios"))
                if (f.get("usuario").equalsIgnoreCase(usuario)) u = f;
            if (usuario.isEmpty() || u == null || !u.get("clave").equals(p.getOrDefault("clave", "")))
                return "Usuario o clave incorrectos.";
            return String.join("#", campo(u, "tipo"), campo(u, "tipo_usuario"), campo(u, "codigo"),
                    campo(u, "permisos"), campo(u, "tipo_menu"), campo(u, "codigo_parametro"));
        });

        // vidusuario, vids (e.g. "12;34;" or "0") → plates#codes#speeds#descriptions#images of the listed vehicles
        // the user may see, in the order given; "####" when none.
        s.registrar("AndroidMisUnidadesUsuarioFavoritos", p -> {
            Map<String, String> u = d.fila("usuarios", "codigo", p.getOrDefault("vidusuario", "").strip());
            if (u == null) return "####";
            Set<String> ids = new LinkedHashSet<>();
            for (String id : p.getOrDefault("vids", "").split("[;,]")) if (!id.isBlank()) ids.add(id.strip());
            List<Map<String, String>> visibles = vehiculosVisibles(d, u);
            List<String> placas = new ArrayList<>(), codigos = new ArrayList<>(), velocidades = new ArrayList<>(),
                    descripciones = new ArrayList<>(), imagenes = new ArrayList<>();
            for (String id : ids)
                for (Map<String, String> v : visibles)
                    if (v.get("codigo").equals(id)) {
                        placas.add(campo(v, "placa"));
                        codigos.add(campo(v, "codigo"));
                        velocidades.add(v.getOrDefault("velocidad", "").isBlank() ? "0" : v.get("velocidad"));
                        descripciones.add(campo(v, "descripcion"));
                        imagenes.add(campo(v, "imagen"));
                    }
            if (placas.isEmpty()) return "####";
            return String.join("#", String.join(";", placas), String.join(";", codigos), String.join(";", velocidades),
                    String.join(";", descripciones), String.join(";", imagenes));
        });
    }

    /** A column's value for a reply: "-" instead of empty (an empty item or field would vanish in the client's split). */
    static String campo(Map<String, String> fila, String columna) {
        String v = fila.getOrDefault(columna, "");
        return v == null || v.isBlank() ? "-" : v;
    }

    /**
     * Groups a user may see: every group for a user whose permissions contain {@code <ROL_ADMIN>}; otherwise the
     * groups the user owns (grupos.usuario = codigo), plus for tipo_menu GRUPO the group named by codigo_parametro.
     */
    static List<Map<String, String>> gruposVisibles(Datos d, Map<String, String> usuario) {
        if (usuario == null) return new ArrayList<>();
        if (usuario.getOrDefault("permisos", "").contains("<ROL_ADMIN>")) return new ArrayList<>(d.tabla("grupos"));
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> g : d.tabla("grupos"))
            if (g.get("usuario").equals(usuario.get("codigo"))
                    || ("GRUPO".equals(usuario.get("tipo_menu")) && g.get("codigo").equals(usuario.get("codigo_parametro"))))
                r.add(g);
        return r;
    }

    /** Vehicles in the groups the user may see, in the data file's order. */
    static List<Map<String, String>> vehiculosVisibles(Datos d, Map<String, String> usuario) {
        Set<String> grupos = new LinkedHashSet<>();
        for (Map<String, String> g : gruposVisibles(d, usuario)) grupos.add(g.get("codigo"));
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> v : d.tabla("vehiculos")) if (grupos.contains(v.get("grupo"))) r.add(v);
        return r;
    }
}
