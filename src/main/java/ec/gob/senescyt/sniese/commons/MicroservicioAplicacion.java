/*
 * Base Dropwizard application that the microservices extend. The constructor builds a Hibernate
 * bundle over the given entity classes, and initialize registers it. Dropwizard then builds the
 * session factory from the configuration's "database" section, with the configured default schema
 * added as a Hibernate property. run installs Shiro's environment listener and filter for all
 * paths, and registers a Jersey dispatch adapter that refuses calls from unauthenticated users.
 * Subclasses call super.run and then register resources that use getSessionFactory.
 */
package ec.gob.senescyt.sniese.commons;

import ec.gob.senescyt.sniese.commons.filters.SeguridadDispatcherAdapter;
import ec.gob.senescyt.sniese.commons.security.PrincipalProvider;

import io.dropwizard.Application;
import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.hibernate.HibernateBundle;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.apache.shiro.web.env.EnvironmentLoaderListener;
import org.apache.shiro.web.servlet.ShiroFilter;
import org.hibernate.SessionFactory;

/**
 * Aplicación base de los microservicios: Hibernate y seguridad con Shiro.
 */
public abstract class MicroservicioAplicacion<T extends MicroservicioConfiguracion> extends Application<T> {

    /**
     * Built once in the constructor; initialize adds this same object, and getSessionFactory reads
     * from it.
     */
    private final HibernateBundle<T> hibernate;

    protected MicroservicioAplicacion(Class<?> entidad, Class<?>... entidades) {
        hibernate = new HibernateBundle<T>(entidad, entidades) {
            @Override
            public DataSourceFactory getDataSourceFactory(T configuracion) {
                DataSourceFactory database = configuracion.getDataSourceFactory();
                // Sets the configured schema as Hibernate's default, so tables mapped without an
                // explicit schema are resolved in it.
                database.getProperties().put("hibernate.default_schema", configuracion.getDefaultSchema());
                return database;
            }
        };
    }

    @Override
    public void initialize(Bootstrap<T> bootstrap) {
        bootstrap.addBundle(hibernate);
    }

    @Override
    public void run(T configuracion, Environment environment) throws Exception {
        // Shiro lee shiro.ini del classpath del servicio.
        environment.servlets().addServletListeners(new EnvironmentLoaderListener());
        environment.servlets().addFilter("shiro", new ShiroFilter())
                .addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), true, "/*");
        // Adds a second authentication check at resource-method dispatch, after the servlet filter
        // chain has passed.
        environment.jersey().register(new SeguridadDispatcherAdapter(new PrincipalProvider()));
    }

    /**
     * Delegates to the bundle, so it only returns a factory once Dropwizard has run the bundle.
     */
    public SessionFactory getSessionFactory() {
        return hibernate.getSessionFactory();
    }
}
