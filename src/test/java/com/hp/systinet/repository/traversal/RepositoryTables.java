package com.hp.systinet.repository.traversal;

import com.hp.systinet.repository.traversal.service.dao.TraversalServiceDao;

import java.lang.reflect.Field;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * An H2 database in memory with the shipped schema, and the rows that tests and the example write
 * into it.
 */
public class RepositoryTables {
    private final DataSource dataSource = new EmbeddedDatabaseBuilder().generateUniqueName(true)
            .setType(EmbeddedDatabaseType.H2).addScript("traversal-schema.sql").build();
    private final JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);
    private final String relationTypePrefix;

    public RepositoryTables() throws Exception {
        // The stored relation type carries the DAO's own prefix.
        Field prefix = TraversalServiceDao.class.getDeclaredField("RELATION_TYPE_PREFIX");
        prefix.setAccessible(true);
        relationTypePrefix = (String) prefix.get(null);
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void resource(long id, String uuid, String artifactType, String domainId, boolean deleted) {
        jdbcTemplate.update("insert into ry_resource (id, uuid, fk_artifactType, m_domainId, m_deleted)"
                + " values (?, ?, ?, ?, ?)", id, uuid, artifactType, domainId, deleted ? 1 : 0);
    }

    /**
     * Stores a relation named by its outgoing property, valid from createdOn until obsoletedOn.
     */
    public void relation(long sourceId, long targetId, String name, long createdOn, Long obsoletedOn) {
        jdbcTemplate.update("insert into ry_docRel (sourceId, targetId, rtype, createdOn, obsoletedOn)"
                + " values (?, ?, ?, ?, ?)", sourceId, targetId, relationTypePrefix + name, createdOn, obsoletedOn);
    }
}
