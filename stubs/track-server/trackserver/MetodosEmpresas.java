// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for SMS set-up, companies and staff medical data.
package trackserver;

import static trackserver.MetodosInicio.campo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MetodosEmpresas {
    private MetodosEmpresas() {
    }

    static void registrar(TrackServer s) {
        Datos d = s.datos;

        // No parameters → the brands/models of sms_mensajes, ';' list ("-" when none).
        s.registrar("Avl_Configuracion_android_marcamodelos", p -> lista(d, null, null, "marcamodelo"));

        // MarcaModelo → the functions of that brand/model.
        s.registrar("Avl_Configuracion_android_funcion", p -> lista(d, p.getOrDefault("MarcaModelo", ""), null, "funcion"));

        // MarcaModelo, Funcion → the message texts (with %IMEI_11% where the unit's IMEI goes).
        s.registrar("Avl_Configuracion_android_mensajes",
                p -> lista(d, p.getOrDefault("MarcaModelo", ""), p.getOrDefault("Funcion", ""), "mensaje"));

        // placa → the vehicle's 13-field ';' record (gps with "Marca: X, Modelo: Y," as the client cuts it), or a
        // placeholder record for an unknown plate.
        s.registrar("AndroidVehiculoDatosPlaca", p -> {
            String placa = p.getOrDefault("placa", "").strip();
            for (Map<String, String> v : d.tabla("vehiculos"))
                if (v.get("placa").equalsIgnoreCase(placa)) return MetodosVehiculos.registro(v);
            return MetodosVehiculos.registro(null);
        });

        // vCuenta → names#codes of the account's companies; ";#;" when none.
        s.registrar("AndroidMisEmpresas", p -> {
            List<String> nombres = new ArrayList<>(), codigos = new ArrayList<>();
            for (Map<String, String> e : d.filas("empresas", "cuenta", p.getOrDefault("vCuenta", "").strip())) {
                nombres.add(campo(e, "nombre"));
                codigos.add(e.get("codigo"));
            }
            return nombres.isEmpty() ? ";#;" : String.join(";", nombres) + "#" + String.join(";", codigos);
        });

        // id_empresa, tipo SERVICIO → '~' lines with the state; tipo FACTURAS → ';' list of the unpaid invoices.
        s.registrar("android_empresa_info", p -> {
            String id = p.getOrDefault("id_empresa", "").strip();
            Map<String, String> e = d.fila("empresas", "codigo", id);
            if ("FACTURAS".equals(p.get("tipo"))) {
                List<String> r = new ArrayList<>();
                for (Map<String, String> f : d.filas("facturas", "empresa", id))
                    if (f.get("pagada").isEmpty())
                        r.add(f.get("numero") + " S/ " + f.get("monto") + " vence " + f.get("vence"));
                return r.isEmpty() ? "SIN FACTURAS PENDIENTES" : String.join(";", r);
            }
            if (e == null) return "SIN DATOS~ESTADO SERVICIO: -~";
            int usuarios = d.filas("usuarios", "empresa", id).size(), vehiculos = 0;
            for (Map<String, String> g : d.filas("grupos", "empresa", id))
                vehiculos += d.filas("vehiculos", "grupo", g.get("codigo")).size();
            return "EMPRESA: " + campo(e, "nombre") + "~RUC: " + campo(e, "ruc") + "~ESTADO SERVICIO: " + campo(e, "estado")
                    + "~USUARIOS: " + usuarios + "~VEHICULOS: " + vehiculos;
        });

        // id_empresa, str_activo (1 ACTIVO, 0 CORTADO), usuario → sets the company's state when the user holds
        // <ROL_ADMIN_EMPRESAS_GPS_GESTION_USUARIOS>.
        s.registrar("adm_usuarios_activar_android", p -> {
            Map<String, String> e = d.fila("empresas", "codigo", p.getOrDefault("id_empresa", "").strip());
            Map<String, String> u = d.fila("usuarios", "usuario", p.getOrDefault("usuario", "").strip());
            if (e == null) return "Empresa no encontrada.";
            if (u == null || !u.get("permisos").contains("<ROL_ADMIN_EMPRESAS_GPS_GESTION_USUARIOS>")) return "Sin permiso.";
            synchronized (d) {
                e.put("estado", "1".equals(p.get("str_activo")) ? "ACTIVO" : "CORTADO");
            }
            return "OK";
        });

        // USUARIO (user name) → codes#names of the staff of the user's company; "#" when none.
        s.registrar("Android_personal_lecturas", p -> {
            Map<String, String> u = d.fila("usuarios", "usuario", p.getOrDefault("USUARIO", "").strip());
            List<String> codigos = new ArrayList<>(), nombres = new ArrayList<>();
            if (u != null)
                for (Map<String, String> f : d.filas("personal", "empresa", u.get("empresa"))) {
                    codigos.add(f.get("codigo"));
                    nombres.add(campo(f, "nombre"));
                }
            return String.join(";", codigos) + "#" + String.join(";", nombres);
        });

        // id_personal → codes#texts of that person's readings ("fecha detalle"); "#" when none.
        s.registrar("Android_personal_lecturas_detalle", p -> {
            List<String> codigos = new ArrayList<>(), textos = new ArrayList<>();
            for (Map<String, String> f : d.filas("lecturas", "personal", p.getOrDefault("id_personal", "").strip())) {
                codigos.add(f.get("codigo"));
                textos.add(f.get("fecha") + " " + campo(f, "detalle"));
            }
            return String.join(";", codigos) + "#" + String.join(";", textos);
        });
    }

    /** Distinct values of a column of sms_mensajes, filtered by brand/model and function when given; "-" when none. */
    private static String lista(Datos d, String marcamodelo, String funcion, String columna) {
        Set<String> r = new LinkedHashSet<>();
        for (Map<String, String> f : d.tabla("sms_mensajes"))
            if ((marcamodelo == null || f.get("marcamodelo").equals(marcamodelo))
                    && (funcion == null || f.get("funcion").equals(funcion)))
                r.add(f.get(columna));
        return r.isEmpty() ? "-" : String.join(";", r);
    }
}
