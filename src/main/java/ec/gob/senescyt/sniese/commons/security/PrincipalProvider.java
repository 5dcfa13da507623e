/*
 * Returns the Shiro subject bound to the current thread; the filters, the dispatch adapter and the
 * example resource all read the user through it.
 */
package ec.gob.senescyt.sniese.commons.security;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

public class PrincipalProvider {

    public Subject obtenerUsuarioAutenticado() {
        return SecurityUtils.getSubject();
    }
}
