/*
 * Configuration bound from the service's configuration file. It holds the default schema, an HTTPS
 * port and a "database" section mapped to a DataSourceFactory, which is validated and must not be
 * null.
 */
package ec.gob.senescyt.sniese.commons;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.dropwizard.Configuration;
import io.dropwizard.db.DataSourceFactory;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * Configuración base de los microservicios.
 */
public class MicroservicioConfiguracion extends Configuration {

    @JsonProperty
    private String defaultSchema;

    @JsonProperty
    private int puertoHttps;

    @Valid
    @NotNull
    @JsonProperty("database")
    private DataSourceFactory database = new DataSourceFactory();

    public String getDefaultSchema() {
        return defaultSchema;
    }

    public int getPuertoHttps() {
        return puertoHttps;
    }

    public DataSourceFactory getDataSourceFactory() {
        return database;
    }
}
