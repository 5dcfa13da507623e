/*
 * Wraps Jersey's resource-method dispatch so that each call first asks Shiro, through
 * PrincipalProvider, whether the current user is authenticated. If the user is not authenticated,
 * it throws a 401 WebApplicationException and the resource method never runs. adapt wraps the
 * provider, and that provider wraps each dispatcher it creates.
 */
package ec.gob.senescyt.sniese.commons.filters;

import com.sun.jersey.spi.container.ResourceMethodDispatchAdapter;
import com.sun.jersey.spi.container.ResourceMethodDispatchProvider;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import ec.gob.senescyt.sniese.commons.security.PrincipalProvider;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

/**
 * Responde 401 a toda petición cuyo usuario no está autenticado, antes de llegar al recurso.
 */
@Provider
public class SeguridadDispatcherAdapter implements ResourceMethodDispatchAdapter {

    private PrincipalProvider principalProvider;

    public SeguridadDispatcherAdapter(PrincipalProvider principalProvider) {
        this.principalProvider = principalProvider;
    }

    @Override
    public ResourceMethodDispatchProvider adapt(ResourceMethodDispatchProvider provider) {
        return metodo -> {
            RequestDispatcher dispatcher = provider.create(metodo);
            // A null dispatcher means the wrapped provider cannot handle this method, so null is
            // passed on unchanged instead of wrapping nothing.
            if (dispatcher == null) {
                return null;
            }
            return (recurso, contexto) -> {
                // Checked on every request rather than when the dispatcher is created, because the
                // subject belongs to the thread serving the current request.
                if (!principalProvider.obtenerUsuarioAutenticado().isAuthenticated()) {
                    throw new WebApplicationException(Response.Status.UNAUTHORIZED);
                }
                dispatcher.dispatch(recurso, contexto);
            };
        };
    }
}
