/*
 * Integration tests for RecursoEjemplo built on RecursoSeguroIntegracionTest, whose
 * configurarUsuarioConPermisos sets the roles of the user making the requests. One test runs the
 * whole create, filter, update by id, update by list and delete cycle as an administrator. The
 * others expect 403 from a user with no roles, and 403 from the resource itself for a delete
 * without ADMIN, with the row left intact.
 */
package ec.gob.senescyt.sniese.commons.ejemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import ec.gob.senescyt.sniese.commons.tests.RecursoSeguroIntegracionTest;

import java.io.IOException;
import java.util.Collections;

import javax.ws.rs.core.MultivaluedMap;

import org.junit.Test;

public class RecursoEjemploIntegracionTest extends RecursoSeguroIntegracionTest {

    public RecursoEjemploIntegracionTest() {
        super(Aplicacion.class);
    }

    @Test
    public void unAdministradorCreaListaActualizaYElimina() throws IOException {
        configurarUsuarioConPermisos("USUARIO", "ADMIN");
        Ejemplo uno = crear("uno");
        Ejemplo dos = crear("dos");
        MultivaluedMap<String, String> parametros = new MultivaluedMapImpl();
        parametros.add("nombre", "uno");
        // After creating "uno" and "dos", filtering by "uno" returns one entity and listing
        // without a filter returns both.
        assertEquals(1, hacerGet("ejemplos", parametros).getEntity(Ejemplo[].class).length);
        assertEquals(2, hacerGet("ejemplos").getEntity(Ejemplo[].class).length);

        uno.setNombre("uno cambiado");
        dos.setNombre("dos cambiado");
        assertEquals(200, hacerPut("ejemplos/" + uno.getId(), uno).getStatus());
        // dos already has its generated id, so saveOrUpdate updates its row instead of inserting a
        // new one.
        assertEquals(200, hacerPut("ejemplos", Collections.singletonList(dos)).getStatus());
        assertEquals("uno cambiado", leer(uno.getId()).getNombre());
        assertEquals("dos cambiado", leer(dos.getId()).getNombre());

        // eliminar returns void, so JAX-RS answers 204 No Content rather than 200.
        assertEquals(204, hacerDelete("ejemplos/" + uno.getId()).getStatus());
        assertNull(leer(uno.getId()));
    }

    @Test
    public void sinRolesFiltroPermisosRechaza() throws IOException {
        configurarUsuarioConPermisos();
        // With an empty role list, the request is expected to be refused with 403 before the
        // resource lists anything.
        assertEquals(403, hacerGet("ejemplos").getStatus());
    }

    @Test
    public void sinRolAdminElRecursoNoElimina() throws IOException {
        configurarUsuarioConPermisos("USUARIO");
        Ejemplo uno = crear("uno");
        assertEquals(403, hacerDelete("ejemplos/" + uno.getId()).getStatus());
        assertEquals("uno", leer(uno.getId()).getNombre());
    }

    private Ejemplo crear(String nombre) {
        Ejemplo ejemplo = new Ejemplo();
        ejemplo.setNombre(nombre);
        ClientResponse respuesta = hacerPost("ejemplos", ejemplo);
        assertEquals(200, respuesta.getStatus());
        return respuesta.getEntity(Ejemplo.class);
    }

    private Ejemplo leer(Long id) {
        // Clearing drops cached instances, so get reads the database and sees changes made through
        // HTTP, or null once the row is deleted.
        session.clear();
        return (Ejemplo) session.get(Ejemplo.class, id);
    }
}
