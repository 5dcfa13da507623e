/*
 * Shiro authorization filter that lets a request through when the current subject has any one of
 * the role names configured for the path. Roles are tried in order and the first match wins.
 * Otherwise it sends 403 and stops the chain.
 */
package ec.gob.senescyt.sniese.commons.security.shiro;

import ec.gob.senescyt.sniese.commons.security.PrincipalProvider;

import java.io.IOException;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.filter.authz.AuthorizationFilter;
import org.apache.shiro.web.util.WebUtils;

/**
 * Deja pasar la petición si el usuario tiene uno de los roles configurados, como en permisos[ROL1, ROL2];
 * si no, responde 403.
 */
public class FiltroPermisos extends AuthorizationFilter {

    private PrincipalProvider principalProvider = new PrincipalProvider();

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        Subject usuario = principalProvider.obtenerUsuarioAutenticado();
        // mappedValue carries the bracketed role list from the path configuration. For example,
        // with permisos[USUARIO, ADMIN], a subject holding only ADMIN fails USUARIO, then matches
        // ADMIN and passes. An empty list matches nothing and denies.
        for (String rol : (String[]) mappedValue) {
            if (usuario.hasRole(rol)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws IOException {
        WebUtils.toHttp(response).sendError(HttpServletResponse.SC_FORBIDDEN);
        // The 403 is already written, so returning false keeps the request from reaching later
        // filters or the resource.
        return false;
    }
}
