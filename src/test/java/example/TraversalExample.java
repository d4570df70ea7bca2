/*
 * Runs the traversal service end to end on a small repository held in RepositoryTables. It first
 * builds three artifact types and two relationship properties, then writes five resources and four
 * relations. A named rule set says which relations to follow from which type. The DAO and a
 * repository service both read the same data source, and both are injected into
 * ArtifactTraversalServiceImpl with a values factory and model projection before any traversal
 * runs. The root artifact is looked up by uuid, and one TraversalCommand is run twice: first to
 * build and print a graph, then to stream artifacts to a callback.
 */
package example;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.traversal.RepositoryTables;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.graph.DirectedGraphEdge;
import com.hp.systinet.repository.traversal.graph.DirectedGraphNode;
import com.hp.systinet.repository.traversal.model.TraversalRuleSetToModelProjection;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.service.ArtifactTraversalService;
import com.hp.systinet.repository.traversal.service.ArtifactTraversalServiceImpl;
import com.hp.systinet.repository.traversal.service.TraversalCommand;
import com.hp.systinet.repository.traversal.service.dao.TraversalServiceDao;

import standin.StandInRepositoryService;

/**
 * Traverses a small repository in H2 from one service, two layers deep, then streams the same
 * traversal to a callback.
 */
public class TraversalExample {
    public static void main(String[] args) throws Exception {
        // The model: three artifact types and two relationship pairs.
        ArtifactDescriptor service = new ArtifactDescriptor("service");
        ArtifactDescriptor endpoint = new ArtifactDescriptor("endpoint");
        ArtifactDescriptor contact = new ArtifactDescriptor("contact");
        // Each PropertyDescriptor takes two names, one for each direction of the relation; the
        // owner pair is followed backwards further down through getInversePropertyDescriptor.
        PropertyDescriptor endpoints = new PropertyDescriptor("endpoints", "endpointOf");
        PropertyDescriptor owner = new PropertyDescriptor("owner", "owns");

        // The repository's rows.
        RepositoryTables tables = new RepositoryTables();
        // The uuid is what the root lookup below filters on.
        tables.resource(1, "billing", "service", "default", false);
        tables.resource(2, "billing-soap", "endpoint", "default", false);
        tables.resource(3, "billing-rest", "endpoint", "default", false);
        tables.resource(4, "alice", "contact", "default", false);
        tables.resource(5, "invoicing", "service", "default", false);
        // Created at 0 with no obsolete time, so these relations count as valid at any slice.
        tables.relation(1, 2, "endpoints", 0, null);
        tables.relation(1, 3, "endpoints", 0, null);
        tables.relation(1, 4, "owner", 0, null);
        // invoicing is linked only to alice, so it can be reached only by going billing, then
        // alice, then back along owner.
        tables.relation(5, 4, "owner", 0, null);

        // Follow a service's endpoints and owner, and from a contact the services it owns.
        final NamedTraversalRuleSet ruleSet = new NamedTraversalRuleSet("ownership");
        ruleSet.addRule(service, endpoints, endpoint);
        ruleSet.addRule(service, owner, contact);
        // Lets the traversal go from a contact to every service it owns, including back to
        // billing.
        ruleSet.addRule(contact, owner.getInversePropertyDescriptor(), service);
        TraversalRuleSetStorage storage = new TraversalRuleSetStorage() {
            public NamedTraversalRuleSet getTraversalRuleSet(String name) {
                // Returns the rule set only for its own name and null for any other name.
                return ruleSet.getName().equals(name) ? ruleSet : null;
            }
        };

        TraversalServiceDao dao = new TraversalServiceDao();
        dao.setDataSource(tables.getDataSource());
        // Artifact types are passed so that type names read from the tables map to these
        // descriptors.
        StandInRepositoryService repository = new StandInRepositoryService(tables.getDataSource(), service, endpoint, contact);
        ArtifactTraversalServiceImpl traversalService = new ArtifactTraversalServiceImpl();
        traversalService.setTraversalServiceDao(dao);
        traversalService.setRepositoryService(repository);
        traversalService.setValuesFactory(new ValuesFactory());
        traversalService.setModelProjection(new TraversalRuleSetToModelProjection());

        FindCommand find = new FindCommand("artifactBase");
        // The filter matches the artifact whose uuid is "billing"; get(0) below needs exactly that
        // match to exist.
        find.setFilter(new PropertyFilter("_uuid", new ValuesFactory().toUuid("billing")));
        TraversalCommand command = new TraversalCommand(ruleSet, repository.findArtifacts(find).get(0));
        // The command carries the storage, so rule sets can be looked up by name during the
        // traversal.
        command.setTraversalRuleSetStorage(storage);
        // The traversal goes at most two steps from billing.
        command.setMaximalDepth(2);

        DirectedGraph<ArtifactBase> graph = traversalService.traverseRepository(command);
        System.out.println("Root: " + graph.getRootNode());
        for (DirectedGraphNode<ArtifactBase> node : graph.getNodes(null)) {
            // Nodes whose edges were not all followed, for instance because the depth limit cut
            // them off, are flagged in the output.
            System.out.println("Node: " + node + (node.isFullyExpanded() ? "" : ", not fully expanded"));
            // Only outgoing edges are printed, so each edge appears once, under its source node.
            for (DirectedGraphEdge<ArtifactBase> edge : node.getEdges(false)) {
                System.out.println("  Edge: " + edge.getEdgeName() + " -> " + edge.getTargetNode());
            }
        }

        // The same command runs again, and artifacts are handed to the callback instead of being
        // collected into a graph.
        traversalService.traverseRepository(command, new ArtifactTraversalService.ArtifactCallbackProcessor() {
            public void onBegin() {
                System.out.println("Streaming:");
            }

            public void onArtifact(ArtifactBase artifact) {
                System.out.println("  " + artifact.get_uuid() + " (" + artifact.get_artifactSdmName() + ")");
            }

            public void onEnd() {
                System.out.println("Done.");
            }
        });
    }
}
