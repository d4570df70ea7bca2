/*
 * Tests TraversalServiceDao.selectRelations against tables built in memory by RepositoryTables.
 * Before each test, setUp creates fresh tables, points the DAO at their data source and stores
 * three resources. Each test then adds relation rows and selects relations for a set of local ids.
 * The selection is limited by relation names, far-end artifact types and a time slice. The tests
 * check which rows come back, in what order, and what each RelationDescriptor reports about the
 * artifact at the other end.
 */
package com.hp.systinet.repository.traversal.service.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.repository.traversal.RepositoryTables;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

public class TraversalServiceDaoTest {
    private RepositoryTables tables;
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own DAO, which
     * setUp wires to that test's tables.
     */
    private final TraversalServiceDao dao = new TraversalServiceDao();

    @Before
    public void setUp() throws Exception {
        tables = new RepositoryTables();
        // The data source has to be set before selectRelations is called, because the DAO has no
        // other connection.
        dao.setDataSource(tables.getDataSource());
        // As the assertions below confirm, the arguments are id, uuid, artifact type, domain and
        // deleted flag, so resource 2 is the only deleted one.
        tables.resource(1, "s1", "service", "d1", false);
        tables.resource(2, "c1", "contact", "d2", true);
        tables.resource(3, "s2", "service", "d1", false);
    }

    private static <T> Set<T> set(T... items) {
        return new HashSet<T>(Arrays.asList(items));
    }

    /**
     * Fixes the allowed names to uses/owner and far-end types to service/contact, so only the ids
     * and slice vary per test.
     */
    private List<RelationDescriptor> select(Set<Long> localIds, long timeSlice) {
        return dao.selectRelations(localIds, set("uses", "owner"), set("service", "contact"), timeSlice);
    }

    @Test
    public void selectsBothDirectionsWithFarEndDetails() {
        // Arguments are source id, target id, name, created time and obsolete time; null means the
        // relation never became obsolete.
        tables.relation(1, 2, "owner", 100, null);
        tables.relation(3, 1, "uses", 100, 500L);

        List<RelationDescriptor> relations = select(set(1L), 200);

        // The test depends on the outgoing relation being listed before the incoming one for the
        // same artifact.
        assertEquals(2, relations.size());
        RelationDescriptor outgoing = relations.get(0);
        assertTrue(outgoing.isOutgoing());
        assertEquals(1, outgoing.getArtifactId());
        assertEquals(2, outgoing.getOtherSideId());
        assertEquals("owner", outgoing.getName());
        assertEquals("c1", outgoing.getOtherSideUuid());
        assertEquals("contact", outgoing.getOtherSideType());
        assertEquals("d2", outgoing.getOtherDomain());
        // The deleted flag comes from the far end, resource 2, not from the relation row.
        assertTrue(outgoing.isDeleted());
        assertEquals(Long.valueOf(100), outgoing.getCreatedOn());
        assertNull(outgoing.getObsoleteOn());
        RelationDescriptor incoming = relations.get(1);
        assertFalse(incoming.isOutgoing());
        assertEquals(1, incoming.getArtifactId());
        assertEquals(3, incoming.getOtherSideId());
        assertEquals("uses", incoming.getName());
        assertEquals("s2", incoming.getOtherSideUuid());
        assertEquals("service", incoming.getOtherSideType());
        assertEquals("d1", incoming.getOtherDomain());
        assertFalse(incoming.isDeleted());
        assertEquals(Long.valueOf(500), incoming.getObsoleteOn());
    }

    @Test
    public void leavesOutRelationsNotValidAtSlice() {
        // At slice 200, a relation created at 300 does not exist yet, so it is dropped.
        tables.relation(1, 2, "owner", 300, null);
        // Obsolete exactly at 200, so it is no longer valid at slice 200 and is dropped.
        tables.relation(1, 3, "uses", 100, 200L);
        // Obsolete at 250, later than the slice, so this incoming relation is the only one kept.
        tables.relation(3, 1, "uses", 100, 250L);

        List<RelationDescriptor> relations = select(set(1L), 200);

        assertEquals(1, relations.size());
        assertEquals(3, relations.get(0).getOtherSideId());
    }

    @Test
    public void leavesOutOtherNamesAndFarEndTypes() {
        tables.relation(1, 2, "owner", 100, null);
        // Dropped for its name; the owner relation above is dropped because its far end is a
        // contact and only service is allowed here.
        tables.relation(1, 3, "other", 100, null);
        tables.relation(1, 3, "uses", 100, null);

        List<RelationDescriptor> relations =
            dao.selectRelations(set(1L), set("uses", "owner"), set("service"), 200);

        assertEquals(1, relations.size());
        assertEquals("uses", relations.get(0).getName());
    }

    @Test
    public void splitsManyIdsIntoBatches() {
        Set<Long> localIds = new HashSet<Long>();
        // 1200 ids, each with an outgoing uses relation to resource 1, so every id must show up as
        // an artifact id.
        for (long id = 100; id < 1300; id++) {
            tables.resource(id, "x" + id, "service", "d1", false);
            tables.relation(id, 1, "uses", 100, null);
            localIds.add(id);
        }

        Set<Long> reached = new HashSet<Long>();
        for (RelationDescriptor relation : select(localIds, 200)) {
            reached.add(relation.getArtifactId());
        }

        // Set equality shows that no id was lost or added, even with this many ids in one call.
        assertEquals(localIds, reached);
    }
}
