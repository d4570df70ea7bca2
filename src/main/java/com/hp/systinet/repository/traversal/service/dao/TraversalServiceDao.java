/*
 * Loads the relations of a set of local artifacts that are valid at a given time slice, in both
 * directions, as RelationDescriptor objects. selectRelations adds the name prefix to the requested
 * relation names and splits the local ids into batches of at most MAX_SET_SIZE. For each batch it
 * runs the outgoing query and then the incoming query, and appends every row to one list. The two
 * row mappers differ only in which end they treat as the local artifact and in the outgoing flag
 * they set. The Spring support base must have its data source configured before
 * getNamedParameterJdbcTemplate can run the queries.
 */
package com.hp.systinet.repository.traversal.service.dao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcDaoSupport;

public class TraversalServiceDao extends NamedParameterJdbcDaoSupport {

    /**
     * Joins on targetId, so the resource columns describe the target end. A relation counts when
     * createdOn <= timeSlice and obsoletedOn is null or later than timeSlice; with timeSlice 100,
     * a relation created at 100 and obsoleted at 150 is included, and one obsoleted at 100 is not.
     */
    private static final String SELECT_OUTGOING =
        "select docRel.rtype name, docRel.sourceId sourceId, docRel.targetId targetId, docRel.createdOn createdOn, " +
        "docRel.obsoletedOn obsoletedOn, res.uuid uuid, res.fk_artifactType artType, " +
        "res.m_domainId domain, res.m_deleted deleted " + 
        "from ry_docRel docRel join ry_resource res on docRel.targetId = res.id " +
        " where docRel.createdOn <= :timeSlice  and (docRel.obsoletedOn is null or docRel.obsoletedOn > :timeSlice) and docRel.sourceId in (:localIds) and docRel.rtype in (:relationNames) and res.fk_artifactType in (:otherArtifactTypes)";

    /**
     * Mirror of SELECT_OUTGOING: it joins on sourceId and filters targetId, so the local artifact
     * is the target and the resource columns describe the source.
     */
    private static final String SELECT_INCOMING =
        "select docRel.rtype name, docRel.sourceId sourceId, docRel.targetId targetId, docRel.createdOn createdOn, " +
        "docRel.obsoletedOn obsoletedOn, res.uuid uuid, res.fk_artifactType artType, " +
        "res.m_domainId domain, res.m_deleted deleted " + 
        "from ry_docRel docRel join ry_resource res on docRel.sourceId = res.id " +
        " where docRel.createdOn <= :timeSlice  and (docRel.obsoletedOn is null or docRel.obsoletedOn > :timeSlice) and docRel.targetId in (:localIds) and docRel.rtype in (:relationNames) and res.fk_artifactType in (:otherArtifactTypes)";

    /**
     * The mappers strip exactly this many leading characters from rtype, which relies on the query
     * matching only the names that selectRelations has prefixed.
     */
    private static final String RELATION_TYPE_PREFIX = "{http://systinet.com/2005/05/soa/model/property}";

    /**
     * Caps how many ids are bound into one IN list; 1200 ids become batches of 500, 500 and 200,
     * each costing two queries.
     */
    private static final int MAX_SET_SIZE = 500;

    private final RowMapper outgoingMapper = new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            long artId = rs.getLong("sourceId");
            long otherId = rs.getLong("targetId");
            // Returns the bare relation name, matching what callers passed in relationNames.
            String name = rs.getString("name").substring(RELATION_TYPE_PREFIX.length());
            String createdOn = rs.getString("createdOn");
            String obsoletedOn = rs.getString("obsoletedOn");
            String otherUuid = rs.getString("uuid");
            String otherType = rs.getString("artType");
            String otherDomain = rs.getString("domain");
            String deleted = rs.getString("deleted");
            // createdOn is read as text and parsed, so a non-numeric value throws
            // NumberFormatException. deleted becomes true only for the exact string "1".
            return new RelationDescriptor(name, new Long(createdOn), (obsoletedOn == null) ? null : new Long(obsoletedOn), 
                                            artId, otherId, 
                                            otherUuid, otherType,  otherDomain,
                                            true, "1".equals(deleted));
        }
    };

    private final RowMapper incomingMapper = new RowMapper() {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            // Local and other ends are swapped compared with outgoingMapper, because the incoming
            // query filters on targetId.
            long artId = rs.getLong("targetId");
            long otherId = rs.getLong("sourceId");
            String name = rs.getString("name").substring(RELATION_TYPE_PREFIX.length());
            String createdOn = rs.getString("createdOn");
            String obsoletedOn = rs.getString("obsoletedOn");
            String otherUuid = rs.getString("uuid");
            String otherType = rs.getString("artType");
            String otherDomain = rs.getString("domain");
            String deleted = rs.getString("deleted");
            return new RelationDescriptor(name, new Long(createdOn), (obsoletedOn == null) ? null : new Long(obsoletedOn), 
                                            artId, otherId, 
                                            otherUuid, otherType,  otherDomain,
                                            false, "1".equals(deleted));
        }
    };
    
    public List<RelationDescriptor> selectRelations(Set<Long> localIds, Set<String> relationNames, Set<String> artifactTypes, long timeSlice) {
        // prefix relation names
        Set<String> prefixedNames = new HashSet<String>();
        for (String relName : relationNames) {
            prefixedNames.add(RELATION_TYPE_PREFIX + relName);
        }

        List<RelationDescriptor> result = new LinkedList<RelationDescriptor>();
        // One parameter map is reused for every batch; only localIds changes per iteration, and it
        // is overwritten before each pair of queries.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("relationNames", prefixedNames);
        params.put("otherArtifactTypes", artifactTypes);
        params.put("timeSlice", timeSlice);

        // loop for sublist
        for (Set<Long> locIdFrag : splitSet(localIds)) {
            params.put("localIds", locIdFrag);
            // first outgoing relations
            result.addAll(getNamedParameterJdbcTemplate().query(SELECT_OUTGOING,
                                                             params,
                                                             outgoingMapper));
            // then incoming relations
            result.addAll(getNamedParameterJdbcTemplate().query(SELECT_INCOMING,
                                                             params,
                                                             incomingMapper));
        }

        return result;
    }

    private List<Set<Long>> splitSet(Set<Long> initSet) {
        // ceiling division, so that no empty fragment is produced
        int setCount = (initSet.size() + MAX_SET_SIZE - 1) / MAX_SET_SIZE;
        List<Set<Long>> result = new ArrayList<Set<Long>>(setCount);
        for (int i = 0; i < setCount; i++) {
            result.add(new HashSet<Long>());
        }
        int counter = 0;
        // Fragment membership follows the set's iteration order; the 501st element visited has
        // counter 500 and index 1, so it lands in the second fragment.
        for (Long num : initSet) {
            int index = counter / MAX_SET_SIZE;
            result.get(index).add(num);
            counter++;
        }

        return result;
    }

}
