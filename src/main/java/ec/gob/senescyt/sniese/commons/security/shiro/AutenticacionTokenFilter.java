/*
 * Shiro access-control filter that logs the current subject in, using the request's Authorization
 * header value as both username and password of the token. A successful login lets the request
 * continue. An AuthenticationException makes Shiro call onAccessDenied, which sends 401 and stops
 * the chain. The realm, not this filter, decides which tokens are accepted.
 */
package ec.gob.senescyt.sniese.commons.security.shiro;

import ec.gob.senescyt.sniese.commons.filters.comandos.AutenticacionCommandFactory;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.web.filter.AccessControlFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * Autentica cada petición con el token de su cabecera Authorization; sin token válido responde 401.
 */
public class AutenticacionTokenFilter extends AccessControlFilter {

    private AutenticacionCommandFactory fabrica = new AutenticacionCommandFactory();

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        try {
            // A request without the header yields a null token, and the realm decides what that
            // means. Only AuthenticationException is turned into a denial; any other exception
            // propagates out of the filter.
            fabrica.crearComando(WebUtils.toHttp(request).getHeader("Authorization")).ejecutar();
            return true;
        } catch (AuthenticationException e) {
            return false;
        }
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        WebUtils.toHttp(response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
        // Returning false tells Shiro not to continue the chain, since the 401 response has
        // already been sent.
        return false;
    }
}
