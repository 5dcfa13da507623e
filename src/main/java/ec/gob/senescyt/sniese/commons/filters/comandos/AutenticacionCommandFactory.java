/*
 * Returns a new AutenticacionCommand for the given token on each call; AutenticacionTokenFilter
 * asks it for one per request.
 */
package ec.gob.senescyt.sniese.commons.filters.comandos;

public class AutenticacionCommandFactory {

    public AutenticacionCommand crearComando(String token) {
        return new AutenticacionCommand(token);
    }
}
