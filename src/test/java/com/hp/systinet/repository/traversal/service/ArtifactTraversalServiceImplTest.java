/*
 * Integration tests for ArtifactTraversalServiceImpl over an embedded H2 database. setUp writes
 * nine artifacts and eight relations, then wires the DAO, repository service, values factory and
 * model projection into the service. Each test runs one or more traversals from s1 and compares
 * node uuids, edge strings and not fully expanded nodes as sets. The helpers turn graphs into
 * string sets so assertions ignore order; only the callback test checks an order.
 */
package com.hp.systinet.repository.traversal.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.traversal.RepositoryTables;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;
import com.hp.systinet.repository.traversal.model.TraversalRuleSetToModelProjection;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.rule.exception.NoSuchTraversalRuleSetException;
import com.hp.systinet.repository.traversal.service.dao.TraversalServiceDao;
import com.hp.systinet.repository.traversal.service.helper.DirectedGraphHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;

import standin.StandInRepositoryService;

/**
 * Traversals from s1 over this data, where "uses" links services and "owner" links a service to
 * its contact (inverses "usedBy" and "owns"):
 * s1 uses s2, s2 owner c1, s3 owner c1 (reached from c1 through incoming "owns"); s1 uses c2 (a
 * far-end type "uses" does not allow), s4 uses s1 (incoming, but "uses" is allowed only
 * outgoing), s1 uses s5 (other domain), s1 uses s6 (deleted), s1 uses s7 (obsoleted at 200).
 */
public class ArtifactTraversalServiceImplTest {
    private final ArtifactDescriptor service = new ArtifactDescriptor("service");
    private final ArtifactDescriptor contact = new ArtifactDescriptor("contact");
    private final NamedTraversalRuleSet ruleSet = new NamedTraversalRuleSet("main");
    /**
     * Answers only the name "main", returning the test's own rule set; any other name yields null.
     */
    private final TraversalRuleSetStorage storage = new TraversalRuleSetStorage() {
        public NamedTraversalRuleSet getTraversalRuleSet(String name) {
            return ruleSet.getName().equals(name) ? ruleSet : null;
        }
    };
    private StandInRepositoryService repository;
    private final ArtifactTraversalServiceImpl traversalService = new ArtifactTraversalServiceImpl();

    @Before
    public void setUp() throws Exception {
        PropertyDescriptor uses = new PropertyDescriptor("uses", "usedBy");
        PropertyDescriptor owner = new PropertyDescriptor("owner", "owns");
        // uses may be followed only outgoing and only to services; owner goes outgoing to
        // contacts, and owns, its incoming inverse, leads from contacts back to services. JUnit
        // creates a new test instance per method, so these rules start from an empty set each
        // time.
        ruleSet.addRule(service, uses, service);
        ruleSet.addRule(service, owner, contact);
        ruleSet.addRule(contact, owner.getInversePropertyDescriptor(), service);

        // generateUniqueName gives each test its own empty database.
        RepositoryTables tables = new RepositoryTables();
        String[] uuids = {"s1", "s2", "c1", "s3", "c2", "s4", "s5", "s6", "s7"};
        for (int i = 0; i < uuids.length; i++) {
            // Ids are the index plus one: s1=1, s2=2, c1=3, s3=4, c2=5, s4=6, s5=7, s6=8, s7=9;
            // uuids starting with s are services, s5 lies in domain d2 and s6 is deleted.
            tables.resource(i + 1, uuids[i], uuids[i].startsWith("s") ? "service" : "contact",
                    "s5".equals(uuids[i]) ? "d2" : "d1", "s6".equals(uuids[i]));
        }
        // Source and target are those ids, so 1,5 is s1 uses c2, 6,1 is s4 uses s1, and 1,9 is s1
        // uses s7, valid from 100 until 200; the others have no end.
        tables.relation(1, 2, "uses", 100, null);
        tables.relation(2, 3, "owner", 100, null);
        tables.relation(4, 3, "owner", 100, null);
        tables.relation(1, 5, "uses", 100, null);
        tables.relation(6, 1, "uses", 100, null);
        tables.relation(1, 7, "uses", 100, null);
        tables.relation(1, 8, "uses", 100, null);
        tables.relation(1, 9, "uses", 100, 200L);

        // The DAO and the repository service read the same data source, so the artifacts found
        // here are the rows just written.
        TraversalServiceDao dao = new TraversalServiceDao();
        dao.setDataSource(tables.getDataSource());
        repository = new StandInRepositoryService(tables.getDataSource(), service, contact);
        traversalService.setTraversalServiceDao(dao);
        traversalService.setRepositoryService(repository);
        traversalService.setValuesFactory(new ValuesFactory());
        traversalService.setModelProjection(new TraversalRuleSetToModelProjection());
    }

    /**
     * Loads an artifact of any type by uuid through a PropertyFilter on "_uuid"; get(0) throws
     * IndexOutOfBoundsException if none matches.
     */
    private ArtifactBase find(String uuid) {
        FindCommand command = new FindCommand("artifactBase");
        command.setFilter(new PropertyFilter("_uuid", new Uuid(uuid)));
        return repository.findArtifacts(command).get(0);
    }

    /**
     * Starts from s1 with the rule set given directly; the storage is set too, so tests that null
     * the rule set can resolve a name instead.
     */
    private TraversalCommand command() {
        TraversalCommand command = new TraversalCommand(ruleSet, find("s1"));
        command.setTraversalRuleSetStorage(storage);
        return command;
    }

    private static Set<String> set(String... items) {
        return new HashSet<String>(Arrays.asList(items));
    }

    private static Set<String> nodes(DirectedGraph<ArtifactBase> graph) {
        Set<String> result = new HashSet<String>();
        for (DirectedGraphNode<ArtifactBase> node : graph.getNodes(null)) {
            result.add(node.getNodeContent().get_uuid().toString());
        }
        return result;
    }

    private static Set<String> incompletes(DirectedGraph<ArtifactBase> graph) {
        Set<String> result = new HashSet<String>();
        for (DirectedGraphNode<ArtifactBase> node : graph.getNodes(null)) {
            if (!node.isFullyExpanded()) {
                result.add(node.getNodeContent().get_uuid().toString());
            }
        }
        return result;
    }

    /** Edges as "name:source>target". */
    private static Set<String> edges(DirectedGraph<ArtifactBase> graph) {
        Set<String> result = new HashSet<String>();
        for (DirectedGraphNode<ArtifactBase> node : graph.getNodes(null)) {
            // Only outgoing edges are listed, each from its source node, so every edge appears
            // once; inverse names such as owns show up as edges of their own.
            for (DirectedGraphEdge<ArtifactBase> edge : node.getEdges(false)) {
                result.add(edge.getEdgeName() + ":" + node.getNodeContent().get_uuid() + ">"
                        + edge.getTargetNode().getNodeContent().get_uuid());
            }
        }
        return result;
    }

    @Test
    public void traversesFromOneArtifactWithRuleSet() {
        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(find("s1"), ruleSet, storage);

        assertEquals("s1", graph.getRootNode().getNodeContent().get_uuid().toString());
        assertEquals(set("s1", "s2", "c1", "s3"), nodes(graph));
        // Traced: s1 uses s2; s2 owner c1; c1 owns s2 and s3; s3 owner c1. c2 is a contact, s4
        // reaches s1 only through incoming usedBy, s5 is in d2, s6 is deleted and s7's relation
        // ended at 200, so none of them appears.
        assertEquals(set("uses:s1>s2", "owner:s2>c1", "owns:c1>s2", "owns:c1>s3", "owner:s3>c1"), edges(graph));
        assertEquals(Collections.<String>emptySet(), incompletes(graph));
    }

    @Test
    public void commandResolvesRuleSetByNameAndLimitsDepth() {
        TraversalCommand command = command();
        command.setTraversalRuleSet(null);
        command.setTraversalRuleSetName("main");
        command.setMaximalDepth(1);

        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(command);

        // Depth 1 keeps s1 and its one neighbour s2, and s2, whose owner relation was not
        // followed, is marked incomplete.
        assertEquals(set("s1", "s2"), nodes(graph));
        assertEquals(set("s2"), incompletes(graph));
    }

    @Test
    public void depthZeroAndThresholdStopEarly() {
        TraversalCommand command = command();
        command.setMaximalDepth(0);
        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(command);
        assertEquals(set("s1"), nodes(graph));
        assertEquals(set("s1"), incompletes(graph));

        command = command();
        command.setMinimalThreshold(3);
        graph = traversalService.traverseRepository(command);
        // With threshold 3: after layer one the graph holds s1 and s2, two nodes, so layer two
        // adds c1; three nodes then stop the expansion, leaving c1 incomplete.
        assertEquals(set("s1", "s2", "c1"), nodes(graph));
        assertEquals(set("c1"), incompletes(graph));
    }

    @Test
    public void crossDomainAndFetchDeletedWidenTheTraversal() {
        TraversalCommand command = command();
        command.setCrossDomainAllowed(true);
        // s5 is a service in d2 reached by uses, so only the domain check kept it out; it has no
        // relations of its own.
        assertEquals(set("s1", "s2", "c1", "s3", "s5"), nodes(traversalService.traverseRepository(command)));

        command = command();
        command.setFetchDeleted(true);
        assertEquals(set("s1", "s2", "c1", "s3", "s6"), nodes(traversalService.traverseRepository(command)));
    }

    @Test
    public void sliceTimeOrOlderRevisionSeesRelationsValidThen() {
        TraversalCommand command = command();
        command.getStartingArtifacts().get(0).set_sliceTime(new Date(150));
        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(command);
        // At 150 the s1-s7 relation, valid from 100 to 200, exists, and every reached node carries
        // the starting artifact's slice time.
        assertEquals(set("s1", "s2", "c1", "s3", "s7"), nodes(graph));
        for (DirectedGraphNode<ArtifactBase> node : graph.getNodes(null)) {
            assertEquals(new Date(150), node.getNodeContent().get_sliceTime());
        }

        command = command();
        command.getStartingArtifacts().get(0).set_lastRevision(false);
        // An older revision replaced at 150 sees relations as of 150, so s7 is reached again.
        command.getStartingArtifacts().get(0).set_revisionTimestampTo(new Date(150));
        assertTrue(nodes(traversalService.traverseRepository(command)).contains("s7"));
    }

    @Test
    public void acyclicGraphDropsEdgesClosingCycles() {
        TraversalCommand command = command();
        // The complete graph has the cycle s2 owner c1, c1 owns s2.
        assertFalse(DirectedGraphHelper.isAcyclic(traversalService.traverseRepository(command)));
        command.setGraphType(TraversalCommand.GraphType.ACYCLIC);

        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(command);

        assertTrue(DirectedGraphHelper.isAcyclic(graph));
        // owns:c1>s2 and owner:s3>c1 close cycles and are dropped, and c1 and s3, which lost them,
        // are reported incomplete.
        assertEquals(set("uses:s1>s2", "owner:s2>c1", "owns:c1>s3"), edges(graph));
        assertEquals(set("c1", "s3"), incompletes(graph));
    }

    @Test(expected = NoSuchTraversalRuleSetException.class)
    public void unknownRuleSetNameThrows() {
        TraversalCommand command = command();
        command.setTraversalRuleSet(null);
        command.setTraversalRuleSetName("missing");
        traversalService.traverseRepository(command);
    }

    @Test(expected = IllegalArgumentException.class)
    public void depthBelowMinusOneIsRefused() {
        TraversalCommand command = command();
        command.setMaximalDepth(-2);
        traversalService.traverseRepository(command);
    }

    @Test
    public void continuesFromIncompleteNodesOfEarlierGraph() {
        TraversalCommand first = command();
        first.setMaximalDepth(1);
        DirectedGraph<ArtifactBase> earlier = traversalService.traverseRepository(first);
        TraversalCommand command = command();
        command.setInitialGraph(earlier);
        // Replaces the list so that s1 from command() is not a starting artifact; only s2, the
        // earlier graph's incomplete node, is.
        command.setStartingArtifacts(new ArrayList<ArtifactBase>());
        for (DirectedGraphNode<ArtifactBase> node : earlier.getNodes(null)) {
            if (!node.isFullyExpanded()) {
                command.getStartingArtifacts().add(node.getNodeContent());
            }
        }
        command.setMaximalDepth(1);

        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(command);

        // The earlier nodes are kept and depth counts from s2, so one more layer adds only c1,
        // left incomplete.
        assertEquals(set("s1", "s2", "c1"), nodes(graph));
        assertEquals(set("uses:s1>s2", "owner:s2>c1"), edges(graph));
        assertEquals(set("c1"), incompletes(graph));
    }

    @Test
    public void streamsReachedArtifactsToCallback() {
        final List<String> calls = new ArrayList<String>();
        traversalService.traverseRepository(command(), new ArtifactTraversalService.ArtifactCallbackProcessor() {
            public void onBegin() {
                calls.add("begin");
            }

            public void onArtifact(ArtifactBase artifact) {
                calls.add(artifact.get_uuid().toString());
            }

            public void onEnd() {
                calls.add("end");
            }
        });

        // s1 is not reported, and each reached artifact comes once in layer order: s2, then c1,
        // then s3.
        assertEquals(Arrays.asList("begin", "s2", "c1", "s3", "end"), calls);
    }
}
