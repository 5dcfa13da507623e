package ec.gob.senescyt.sniese.commons.filters.comandos;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;

/**
 * Autentica al usuario actual con el token; el realm de shiro.ini decide y lanza
 * AuthenticationException si no lo conoce.
 */
public class AutenticacionCommand {

    private final String token;

    public AutenticacionCommand(String token) {
        this.token = token;
    }

    public void ejecutar() {
        SecurityUtils.getSubject().login(new UsernamePasswordToken(token, token));
    }
}
