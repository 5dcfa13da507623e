/*
 * Integration test for the example application, using the fields and helpers of
 * AbstractIntegrationTest. It checks that the test session is the factory's current session and
 * that the schema is PUBLIC. It then checks that a GET without login gets 401, and that a POST
 * carrying the example token stores an Ejemplo readable directly from the database.
 */
package ec.gob.senescyt.sniese.commons.ejemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sun.jersey.api.client.ClientResponse;

import ec.gob.senescyt.sniese.commons.MicroservicioConfiguracion;
import ec.gob.senescyt.sniese.commons.tests.AbstractIntegrationTest;

import javax.ws.rs.core.MediaType;

import org.junit.Test;

public class AplicacionIntegracionTest extends AbstractIntegrationTest<MicroservicioConfiguracion, Aplicacion> {

    public AplicacionIntegracionTest() {
        super(Aplicacion.class);
    }

    @Test
    public void soloElTokenConocidoLlegaAlRecurso() {
        assertSame(session, sessionFactory.getCurrentSession());
        assertEquals("PUBLIC", defaultSchema);
        // Sent before any login, so the security layer is expected to answer 401 without reaching
        // the resource.
        assertEquals(401, hacerGet("ejemplos").getStatus());

        Ejemplo ejemplo = new Ejemplo();
        ejemplo.setNombre("uno");
        ClientResponse respuesta = client.resource(getURL("ejemplos")).type(MediaType.APPLICATION_JSON_TYPE)
                .header("Authorization", "token-ejemplo").post(ClientResponse.class, ejemplo);

        assertEquals(200, respuesta.getStatus());
        // The response carries the id generated on save, which is then used to load the row
        // directly through the test's Hibernate session.
        Long id = respuesta.getEntity(Ejemplo.class).getId();
        assertEquals("uno", ((Ejemplo) session.get(Ejemplo.class, id)).getNombre());
    }
}
