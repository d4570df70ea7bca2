/*
 * Stand-in for the repository server that hosts this library, which can't be had here. It serves
 * tests and the example only: artifacts are read from the same ry_resource table that
 * TraversalServiceDao joins.
 */
package standin;

import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Finds stored artifacts, deleted ones too, that a FindCommand's filter accepts. A historical
 * command's artifacts carry its slice time.
 */
public class StandInRepositoryService implements RepositoryService {
    private final JdbcTemplate jdbcTemplate;
    private final Map<String, ArtifactDescriptor> artifactTypes = new HashMap<String, ArtifactDescriptor>();

    public StandInRepositoryService(DataSource dataSource, ArtifactDescriptor... artifactTypes) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        for (ArtifactDescriptor artifactType : artifactTypes) {
            this.artifactTypes.put(artifactType.getSdmName(), artifactType);
        }
    }

    public List<ArtifactBase> findArtifacts(final FindCommand command) {
        // Neither the command's artifact type nor its slice time narrows this query, although
        // FindCommand describes a search of one type at a slice time. Every stored row, deleted
        // ones too, is mapped, and only the filter below selects among them.
        List<ArtifactBase> stored = jdbcTemplate.query(
                "select id, uuid, fk_artifactType, m_domainId from ry_resource",
                new RowMapper<ArtifactBase>() {
                    public ArtifactBase mapRow(ResultSet rs, int rowNum) throws SQLException {
                        ArtifactBase artifact = new ArtifactBase();
                        artifact.set_uuid(new Uuid(rs.getString("uuid")));
                        artifact.setArtifactDescriptor(artifactTypes.get(rs.getString("fk_artifactType")));
                        artifact.set_domainId(rs.getString("m_domainId"));
                        artifact.set_presentId(rs.getLong("id"));
                        artifact.set_localId(rs.getLong("id"));
                        if (command.isHistorical()) {
                            artifact.set_sliceTime(command.getSliceTime());
                        }
                        return artifact;
                    }
                });
        List<ArtifactBase> result = new ArrayList<ArtifactBase>();
        for (ArtifactBase artifact : stored) {
            if (command.getFilter() == null || command.getFilter().accept(artifact)) {
                result.add(artifact);
            }
        }
        return result;
    }
}
