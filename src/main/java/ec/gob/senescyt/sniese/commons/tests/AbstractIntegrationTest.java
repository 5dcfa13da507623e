/*
 * Starts the application from test-integracion.yml through a JUnit rule, opens a Hibernate session
 * for each test, and sends JSON requests to the running app over HTTPS on localhost. The rule is
 * built once in the constructor. setUp then reads the default schema and session factory from the
 * started application and binds a new session to ManagedSessionContext, and tearDown undoes both,
 * so session use must happen between them. Every request helper goes through construirRecursoWeb,
 * which adds optional query parameters and the two headers.
 */
package ec.gob.senescyt.sniese.commons.tests;

import com.google.common.io.Resources;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import ec.gob.senescyt.sniese.commons.MicroservicioAplicacion;
import ec.gob.senescyt.sniese.commons.MicroservicioConfiguracion;
import ec.gob.senescyt.sniese.commons.core.EntidadBase;

import io.dropwizard.testing.junit.ConfigOverride;
import io.dropwizard.testing.junit.DropwizardAppRule;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.RandomStringUtils;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.context.internal.ManagedSessionContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;

/**
 * Clase base para test de integración.
 */
public abstract class AbstractIntegrationTest<T extends MicroservicioConfiguracion, A extends MicroservicioAplicacion<T>> {

    private final DropwizardAppRule<T> rule;
    protected static final String CONFIGURACION = "test-integracion.yml";

    protected SessionFactory sessionFactory;
    protected Session session;
    protected final Client client = new Client();
    protected String defaultSchema;

    @SuppressWarnings("unchecked")
    public AbstractIntegrationTest(Class<A> appClass) {
        // The raw rule type is unchecked against T, and the empty override array leaves the YAML
        // values as written.
        rule = new DropwizardAppRule(appClass, resourceFilePath(CONFIGURACION), new ConfigOverride[0]);
    }

    @Rule
    public DropwizardAppRule<T> getRule() {
        return rule;
    }

    protected static String resourceFilePath(String resourceClassPathLocation) {
        try {
            // Guava's Resources.getResource throws IllegalArgumentException when the resource is
            // not on the classpath.
            return new File(Resources.getResource(resourceClassPathLocation).toURI()).getAbsolutePath();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    @Before
    public void setUp() throws NoSuchFieldException, IllegalAccessException {
        defaultSchema = getRule().getConfiguration().getDefaultSchema();
        // The cast is needed because the rule exposes the application only by its base type, which
        // has no getSessionFactory.
        this.sessionFactory = ((MicroservicioAplicacion<T>) getRule().getApplication()).getSessionFactory();
        this.session = sessionFactory.openSession();
        ManagedSessionContext.bind(this.session);
    }

    @After
    public void tearDown() {
        // Removes the binding so the next test binds its own session, and closes this one.
        ManagedSessionContext.unbind(sessionFactory);
        session.close();
    }

    protected ClientResponse hacerPost(String recurso, EntidadBase entidad) {
        return construirRecursoWeb(recurso, null).post(ClientResponse.class, entidad);
    }

    /**
     * Arguments typed as EntidadBase pick the overload above at compile time; both send the same
     * POST.
     */
    protected ClientResponse hacerPost(String recurso, Object entidad) {
        return construirRecursoWeb(recurso, null).post(ClientResponse.class, entidad);
    }

    protected ClientResponse hacerPut(String recurso, EntidadBase entidad) {
        return construirRecursoWeb(recurso, null).put(ClientResponse.class, entidad);
    }

    protected ClientResponse hacerPut(String recurso, List<EntidadBase> entidades) {
        return construirRecursoWeb(recurso, null).put(ClientResponse.class, entidades);
    }

    protected ClientResponse hacerDelete(String recurso) {
        return construirRecursoWeb(recurso, null).delete(ClientResponse.class);
    }

    protected ClientResponse hacerGet(String recurso, MultivaluedMap<String, String> parametros) {
        return construirRecursoWeb(recurso, parametros).get(ClientResponse.class);
    }

    protected ClientResponse hacerGet(String recurso) {
        return construirRecursoWeb(recurso, null).get(ClientResponse.class);
    }

    private WebResource.Builder construirRecursoWeb(String recurso, MultivaluedMap<String, String> parametros) {
        WebResource resource = client.resource(getURL(recurso));
        if (parametros != null) {
            resource = resource.queryParams(parametros);
        }
        // A new ten-letter value is generated on every call, so no two requests share an
        // Authorization header.
        return resource.header("Content-Type", "application/json")
                .header("Authorization", RandomStringUtils.randomAlphabetic(10));
    }

    protected String getURL(String recurso) {
        T configuration = getRule().getConfiguration();
        return String.format("https://localhost:%s/%s", configuration.getPuertoHttps(), recurso);
    }
}
