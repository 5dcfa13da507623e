/*
 * Example service built on the library. It registers Ejemplo as the only Hibernate entity. After
 * the base run has set up Shiro and the security adapter, it registers RecursoEjemplo with the
 * bundle's session factory.
 */
package ec.gob.senescyt.sniese.commons.ejemplo;

import ec.gob.senescyt.sniese.commons.MicroservicioAplicacion;
import ec.gob.senescyt.sniese.commons.MicroservicioConfiguracion;

import io.dropwizard.setup.Environment;

/**
 * Servicio de ejemplo construido sobre la librería.
 */
public class Aplicacion extends MicroservicioAplicacion<MicroservicioConfiguracion> {

    public Aplicacion() {
        super(Ejemplo.class);
    }

    @Override
    public void run(MicroservicioConfiguracion configuracion, Environment environment) throws Exception {
        // The base setup of Shiro and the dispatch adapter is done before the resource is added.
        super.run(configuracion, environment);
        environment.jersey().register(new RecursoEjemplo(getSessionFactory()));
    }
}
