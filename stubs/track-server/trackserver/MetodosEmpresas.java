// Stand-in for the maker's Track web service, only for running and testing the client here:
// handlers for SMS set-up, companies and staff medical data.
package trackserver;

final class MetodosEmpresas {
    private MetodosEmpresas() {
    }

    static void registrar(TrackServer s) {
    }
}
