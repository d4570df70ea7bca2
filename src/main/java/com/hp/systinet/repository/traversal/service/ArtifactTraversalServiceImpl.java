/*
 * Walks repository artifact relations breadth-first, one level per pass, guided by a traversal
 * rule set that says which relations and target types each artifact type may follow. For each
 * level the rule set's projection supplies relation names and allowed types, the DAO returns
 * matching relation rows at one point in time, and the filtered rows give the UUIDs of the next
 * level, which are fetched in batches from the repository service. Without a callback it builds a
 * graph of nodes, named edges and incomplete (unexpanded) nodes, optionally extending an initial
 * graph; with a callback it only streams each newly reached artifact. The visited-UUID set and the
 * per-type introspection caches live for one call and are shared by all levels. The four
 * collaborators come through setters and must be set before any traversal.
 */
package com.hp.systinet.repository.traversal.service;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ValuesFactory;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.traversal.graph.DirectedGraph;
import com.hp.systinet.repository.traversal.model.TraversalRuleSetToModelProjection;
import com.hp.systinet.repository.traversal.rule.CachingTraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.rule.NamedTraversalRuleSet;
import com.hp.systinet.repository.traversal.rule.TraversalRuleSetStorage;
import com.hp.systinet.repository.traversal.rule.exception.NoSuchTraversalRuleSetException;
import com.hp.systinet.repository.traversal.service.dao.RelationDescriptor;
import com.hp.systinet.repository.traversal.service.dao.TraversalServiceDao;
import com.hp.systinet.repository.traversal.service.graph.impl.ArtifactBaseGraph;
import com.hp.systinet.repository.traversal.service.graph.impl.ArtifactBaseGraphAccessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ArtifactTraversalServiceImpl implements ArtifactTraversalService {
    /**
     * Upper bound on UUIDs OR-combined into a single find query; splitUuidList cuts larger sets
     * into batches of this size.
     */
    private static final int MAX_UUIDS_SELECT = 500;
    private static final Log logger = LogFactory.getLog(ArtifactTraversalServiceImpl.class);

    private TraversalRuleSetToModelProjection modelProjection;
    private TraversalServiceDao traversalServiceDao;
    private ValuesFactory valuesFactory;
    private RepositoryService repositoryService;

    public void setModelProjection(TraversalRuleSetToModelProjection modelProjection) {
        this.modelProjection = modelProjection;
    }

    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    public void setTraversalServiceDao(TraversalServiceDao traversalServiceDao) {
        this.traversalServiceDao = traversalServiceDao;
    }

    public void setValuesFactory(ValuesFactory valuesFactory) {
        this.valuesFactory = valuesFactory;
    }

    /**
     * Wraps the artifact and rule set in a new command using the given storage; every other
     * command setting keeps the value the TraversalCommand constructor gives it.
     */
    public DirectedGraph<ArtifactBase> traverseRepository(
            ArtifactBase startingArtifact,
            NamedTraversalRuleSet traversalRuleSet,
            TraversalRuleSetStorage storage) {
        TraversalCommand traversalCommand =
            new TraversalCommand(traversalRuleSet, startingArtifact);
        traversalCommand.setTraversalRuleSetStorage(storage);
        return traverseRepository(traversalCommand);
    }
    
    /**
     * Streaming variant: the internal method returns null whenever a callback is passed, so there
     * is no result to hand back.
     */
    public void traverseRepository(TraversalCommand traversalCommand,
            ArtifactTraversalService.ArtifactCallbackProcessor callback) {
        traverseRepositoryInternal(traversalCommand, callback);
    }
    

    /**
     * Per artifact type, one entry per relation keyed by its outgoing property name, holding the
     * inverse name and the other-side types allowed in each direction.
     */
    private static class RelationIntrospectionResult {
        private final String name, incomingName;
        private final Set<String>
                outgoingTypes = new HashSet<String>(),
                incomingTypes = new HashSet<String>();

        public RelationIntrospectionResult(String name, String incomingName) {
            this.name = name;
            this.incomingName = incomingName;
        }

        public String getIncomingName() {
            return incomingName;
        }

        public Set<String> getIncomingTypes() {
            return incomingTypes;
        }

        public String getName() {
            return name;
        }

        public Set<String> getOutgoingTypes() {
            return outgoingTypes;
        }

        /**
         * A row is accepted only if its other-side type was registered for the row's direction,
         * e.g. an outgoing row to type T needs T in outgoingTypes even when T is allowed for
         * incoming rows.
         */
        public boolean isAllowedOtherSideType(RelationDescriptor rel) {
            return (rel.isOutgoing() && outgoingTypes.contains(rel.getOtherSideType()))
                    || (!rel.isOutgoing() && incomingTypes.contains(rel.getOtherSideType()));
        }
    }


    private List<ArtifactBase> extractInitLayer(TraversalCommand tc) {
        return tc.getStartingArtifacts();
    }

    /**
     * Copies the starting artifacts into a fresh list because the traversal appends newly found
     * nodes to the returned list, and that must not alter the command's own list.
     */
    @SuppressWarnings("unchecked")
    private List<ArtifactBase> extractNodes(TraversalCommand tc) {
        if (tc.getInitialGraph() == null) {
            LinkedList<ArtifactBase> result = new LinkedList<ArtifactBase>();
            result.addAll(tc.getStartingArtifacts());
            return result;
        } else {
            return ArtifactBaseGraphAccessor.extractNodes(tc.getInitialGraph());
        }
    }

    /**
     * Null disables the domain check in the main loop; otherwise the domain is taken from the
     * first starting artifact, or from the initial graph's root when a graph is given.
     */
    @SuppressWarnings("unchecked")
    private String extractDomain(TraversalCommand tc) {
        if (tc.isCrossDomainAllowed()) {
            return null;
        } else {
            ArtifactBase designatedArtifact =
                (tc.getInitialGraph() == null ? tc.getStartingArtifacts().get(0) :
                    tc.getInitialGraph().getRootNode().getNodeContent());
            return designatedArtifact.get_domainId();
        }
    }

    /**
     * Builds the set of UUIDs the traversal must not reach again: initial-graph nodes minus its
     * incomplete ones, so incomplete nodes may be re-reached and expanded, plus every starting
     * artifact.
     */
    @SuppressWarnings("unchecked")
    private Set<String> extractControlSet(TraversalCommand tc) {
        Set<String> result = new HashSet<String>();
        if (tc.getInitialGraph() != null) {
            ArtifactBaseGraph abg = (ArtifactBaseGraph) tc.getInitialGraph();
            for (ArtifactBase ab : ArtifactBaseGraphAccessor.extractNodes(abg)) {
                result.add(ab.get_uuid().toString());
            }
            result.removeAll(ArtifactBaseGraphAccessor.extractIncompletes(abg));

            for (ArtifactBase ab : tc.getStartingArtifacts()) {
                result.add(ab.get_uuid().toString());
            }
        }
        for (ArtifactBase ab : tc.getStartingArtifacts()) {
            result.add(ab.get_uuid().toString());
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private Set<Triplet<String, String, String>> extractEdges(TraversalCommand tc) {
        if (tc.getInitialGraph() == null) {
            return new HashSet<Triplet<String, String, String>>();
        }
        return ArtifactBaseGraphAccessor.extractEdges(tc.getInitialGraph());
    }

    /**
     * Starting artifacts are removed because they are expanded in this call; a null initial graph
     * yields an empty set that later collects the unexpanded last level.
     */
    @SuppressWarnings("unchecked")
    private Set<String> extractIncompletes(TraversalCommand tc) {
        if (tc.getInitialGraph() == null) {
            return new HashSet<String>();
        }
        Set<String> result = ArtifactBaseGraphAccessor.extractIncompletes(tc.getInitialGraph());
        for (ArtifactBase ab : tc.getStartingArtifacts()) {
            result.remove(ab.get_uuid().toString());
        }
        return result;
    }

    /**
     * Prefers the present id and falls back to the local id; DAO rows report the source artifact
     * by this id, which is why id2uuid and id2type are keyed by it.
     */
    private Long extractPresentId(ArtifactBase art) {
        Long presentId = SdmGoofer.getPresentId(art);
        if (presentId == null) {
            presentId = SdmGoofer.getLocalId(art);
        }
        return presentId;
    }

    /**
     * Returns the slice time in milliseconds, or, for a non-latest revision with no slice time,
     * the end of that revision's validity; null means the current state. E.g. an old revision
     * valid until 1000 ms yields 1000, so relations and artifacts are read as of that instant.
     */
    @SuppressWarnings("unchecked")
    private Long extractTimeSlice(TraversalCommand tc) {
        ArtifactBase designatedArtifact =
            (tc.getInitialGraph() == null ?
                tc.getStartingArtifacts().get(0) :
                tc.getInitialGraph().getRootNode().getNodeContent());
        Long timeSlice =
            (designatedArtifact.get_sliceTime() == null ?
                null :
                designatedArtifact.get_sliceTime().getTime());
        if (timeSlice == null && !designatedArtifact.is_lastRevision()) {
            timeSlice = designatedArtifact.get_revisionTimestampTo().getTime();
        }
        return timeSlice;
    }

    /**
     * Uses the command's rule set object if present, else resolves it by name from the command's
     * uncached storage; a null name fails validation and an unknown name throws
     * NoSuchTraversalRuleSetException.
     */
    private NamedTraversalRuleSet extractTraversalRuleSet(TraversalCommand command) {
        NamedTraversalRuleSet result = command.getTraversalRuleSet();
        if (result != null) {
            return result;
        }
        String ruleName = command.getTraversalRuleSetName();
        Validate.notNull(ruleName, "traversalCommand.traversalRuleSetName==null");
        result = command.getTraversalRuleSetStorage().getTraversalRuleSet(ruleName);
        if (result == null) {
            throw new NoSuchTraversalRuleSetException(ruleName);
        }
        return result;
    }

    /**
     * Memoises the rule set projection per artifact SDM name; containsKey is used, so a cached
     * result is reused even if the projection returned null.
     */
    private List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> getCachedArtifactIntrospection(
            ArtifactBase art,
            Map<String, List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>> cache, TraversalCommand traversalCommand,
            TraversalRuleSetStorage storage) {
        List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> result = null;
        if (cache.containsKey(art.get_artifactSdmName())) {
            result = cache.get(art.get_artifactSdmName());
        } else {
            result = modelProjection.getTraversedRelationsWithList(
                    extractTraversalRuleSet(traversalCommand),
                    art.getArtifactDescriptor(), storage);
            cache.put(art.get_artifactSdmName(), result);
        }
        return result;
    }

    public DirectedGraph<ArtifactBase> traverseRepository(TraversalCommand traversalCommand) {
        return traverseRepositoryInternal(traversalCommand, null);
    }

    private DirectedGraph<ArtifactBase> traverseRepositoryInternal(TraversalCommand traversalCommand,
            ArtifactCallbackProcessor callback) {
        Validate.notNull(traversalCommand);
        Validate.notNull(traversalCommand.getStartingArtifacts());
        Validate.isTrue(traversalCommand.getStartingArtifacts().size() > 0);
        Validate.notNull(traversalCommand.getTraversalRuleSetStorage());
        // Both limits must be at least -1; the loop treats -1 as unlimited.
        Validate.isTrue(traversalCommand.getMaximalDepth() > -2,
                "Invalid maximal depth (see documentation)!");
        Validate.isTrue(traversalCommand.getMinimalThreshold() > -2,
                "Invalid threshold count (see documentation)!");
        // A new caching wrapper per call, passed only to the model projection, so repeated rule
        // set lookups within this traversal hit the cache.
        TraversalRuleSetStorage cachedStorage =
            new CachingTraversalRuleSetStorage(traversalCommand.getTraversalRuleSetStorage());

        // Initialization & startup.
        Map<String, Map<String, RelationIntrospectionResult>> centralMap = new HashMap<String, Map<String, RelationIntrospectionResult>>();
        List<ArtifactBase> level = extractInitLayer(traversalCommand);
        Set<String> controlSet = extractControlSet(traversalCommand);
        Set<Triplet<String, String, String>> edges = extractEdges(traversalCommand);
        List<ArtifactBase> nodes = extractNodes(traversalCommand);
        Set<String> incompletes = extractIncompletes(traversalCommand);
        String curDomain = extractDomain(traversalCommand);
        // Captured once so every level queries relations at the same instant when no time slice
        // applies.
        long currTime = System.currentTimeMillis();
        Long timeSlice = extractTimeSlice(traversalCommand);
        // Starts the callback before any level is processed; onEnd is sent after the loop.
        if (callback != null) callback.onBegin();
        Map<String, List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>>
                introCache = new HashMap<String, List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>>();

        // "search" through the graph.
        for (int currDepth = 0;
                !level.isEmpty() &&
                        (traversalCommand.getMaximalDepth() == -1 ||
                            currDepth < traversalCommand.getMaximalDepth()) &&
                        (traversalCommand.getMinimalThreshold() == -1 ||
                            nodes.size() < traversalCommand.getMinimalThreshold());
                currDepth++) {
            // The loop runs while the level is non-empty, the depth is below the maximum and the
            // node count is below the threshold; e.g. maximal depth 2 expands levels 0 and 1,
            // reaching artifacts two hops away. The threshold is checked only before each level,
            // so one level can push the count past it.
            for (ArtifactBase art : level) {
                String artSdmName = art.get_artifactSdmName();
                // Each artifact type's relation table is built once per call, the first time an
                // artifact of that type appears in a level.
                if (!centralMap.containsKey(artSdmName)) {
                    centralMap.put(artSdmName, new HashMap<String, RelationIntrospectionResult>());
                    List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>>
                            artIntrospec = getCachedArtifactIntrospection(art, introCache, traversalCommand, cachedStorage);
                    updateCentralMap(centralMap, artSdmName, artIntrospec);
                }
            }

            // Gathers for the whole level the ids, outgoing-form relation names and allowed target
            // types, so one DAO query serves every artifact in the level.
            Set<Long> localIds = new HashSet<Long>();
            Set<String> relations = new HashSet<String>();
            Set<String> artTypes = new HashSet<String>();
            Map<Long, String> id2uuid = new HashMap<Long, String>();
            Map<Long, String> id2type = new HashMap<Long, String>();
            for (ArtifactBase art : level) {
                Long presentId = extractPresentId(art);
                localIds.add(presentId);
                id2uuid.put(presentId, art.get_uuid().toString());
                String artSdmName = art.getArtifactDescriptor().getSdmName();
                id2type.put(presentId, artSdmName);
                for (Pair<PropertyDescriptor, List<ArtifactDescriptor>> pair : getCachedArtifactIntrospection(art, introCache, traversalCommand, cachedStorage)) {
                    PropertyDescriptor propDes = pair.getFirst();
                    String propSdmName = null;
                    // Incoming relations are queried under their inverse (outgoing) name, matching
                    // how updateCentralMap keys the central map.
                    if (propDes.isIncomingRelationship()) {
                        propSdmName = propDes.getInversePropertyDescriptor().getSdmName();
                    } else {
                        propSdmName = propDes.getSdmName();
                    }
                    relations.add(propSdmName);
                    for (ArtifactDescriptor artDes : pair.getSecond()) {
                        artTypes.add(artDes.getSdmName());
                    }
                }
            }
            List<RelationDescriptor> selRelations = null;
            // With no relation or no target type there is nothing to ask for, so the DAO is
            // skipped and the level yields no successors.
            if (!relations.isEmpty() && !artTypes.isEmpty()) {
                selRelations = traversalServiceDao.selectRelations(
                        localIds,
                        relations,
                        artTypes,
                        (timeSlice == null ? currTime : timeSlice.longValue()));
            } else {
                selRelations = Collections.<RelationDescriptor>emptyList();
            }
            Set<String> nextLevel = new HashSet<String>();
            for (RelationDescriptor rel : selRelations) {
                // Rows refer back to a level artifact by the present id recorded above, so the
                // type is always known here.
                String artType = id2type.get(rel.getArtifactId());
                assert artType != null;
                // A row is dropped when its other side was already visited, lies in another domain
                // while cross-domain traversal is off, is deleted and deleted ones are not
                // fetched, or its relation or other-side type is not allowed for the source
                // artifact's type.
                if (controlSet.contains(rel.getOtherSideUuid())
                        || (curDomain != null && !curDomain.equals(rel.getOtherDomain()))
                        || !traversalCommand.isFetchDeleted() && rel.isDeleted()
                        || !centralMap.get(artType).containsKey(rel.getName())
                            || !centralMap.get(artType).get(rel.getName())
                                .isAllowedOtherSideType(rel)) {
                    continue;
                }
                // A set, so an artifact reached from several level members is fetched and added
                // only once.
                nextLevel.add(rel.getOtherSideUuid());
            }
            level = fetchArtifacts(nextLevel, timeSlice);
            // update graph with additional nodes and edges
            if (callback == null) {
                // Graph mode: new artifacts become visited, lose any incomplete mark inherited
                // from an initial graph, and join the node list.
                for (ArtifactBase newArt : level) {
                    controlSet.add(newArt.get_uuid().toString());
                    incompletes.remove(newArt.get_uuid().toString());
                    nodes.add(newArt);
                }
                // Reuses the unfiltered rows after controlSet was updated, so edges are also
                // recorded to artifacts visited earlier, which keeps cycles and cross links in the
                // graph. Each edge is (relation name, UUID of the level artifact, other-side
                // UUID).
                for (RelationDescriptor rel : selRelations) {
                    String artType = id2type.get(rel.getArtifactId());
                    if (controlSet.contains(rel.getOtherSideUuid())
                            && centralMap.get(artType).containsKey(rel.getName())) {
                        RelationIntrospectionResult ipd = centralMap.get(artType).get(rel.getName());
                        if (rel.isOutgoing()
                                && ipd.getOutgoingTypes().contains(rel.getOtherSideType())) {
                            edges.add(
                                new Triplet<String, String, String>(
                                    ipd.getName(),
                                    id2uuid.get(rel.getArtifactId()),
                                    rel.getOtherSideUuid()));
                        }
                        // For incoming rows the edge still starts at the current artifact but
                        // carries the inverse relation name.
                        if (!rel.isOutgoing()
                                && ipd.getIncomingTypes().contains(rel.getOtherSideType())) {
                            edges.add(
                                new Triplet<String, String, String>(
                                    ipd.getIncomingName(),
                                    id2uuid.get(rel.getArtifactId()),
                                    rel.getOtherSideUuid()));
                        }
                    }
                }
            } else {
                // Callback mode keeps no nodes or edges, only the visited set needed to avoid
                // revisiting.
                for (ArtifactBase newArt : level) {
                    controlSet.add(newArt.get_uuid().toString());
                    callback.onArtifact(newArt);
                }
            }
        }
        // Callback mode has no graph to return.
        if (callback != null) {
            callback.onEnd();
            return null;
        }
        // The last fetched level was never expanded, since the loop stopped on depth or threshold,
        // so its nodes are marked incomplete; an empty last level adds nothing.
        for (ArtifactBase ab : level) {
            incompletes.add(ab.get_uuid().toString());
        }

        DirectedGraph<ArtifactBase> result;
        // COMPLETE returns the graph as built; ACYCLIC returns the graph's DAG form; any other
        // graph type throws UnsupportedOperationException.
        if (traversalCommand.getGraphType() == TraversalCommand.GraphType.COMPLETE) {
            result = new ArtifactBaseGraph(
                nodes,
                new ArrayList<Triplet<String, String, String>>(edges),
                incompletes);
        } else if (traversalCommand.getGraphType() == TraversalCommand.GraphType.ACYCLIC) {
            result = new ArtifactBaseGraph(
                nodes,
                new ArrayList<Triplet<String, String, String>>(edges),
                incompletes).getDAG();
        } else {
            throw new UnsupportedOperationException();
        }
        return result;
    }

    /**
     * Constructs list of {@link ArtifactBase} instances whose UUID
     * is contained in <code>strUuids</code> parameter.
     * @param strUuids UUIDs of the artifacts to fetch
     * @param timeSlice time slice to fetch the artifacts at, or null for the current state
     * @return fetched artifacts
     */
    private List<ArtifactBase> fetchArtifacts(Set<String> strUuids, Long timeSlice) {
        // Nothing to look up, so no query is issued.
        if (strUuids.isEmpty()) {
            return Collections.<ArtifactBase>emptyList();
        }
        List<Uuid> currUuids = new LinkedList<Uuid>();
        for (String strUuid : strUuids) {
            currUuids.add(valuesFactory.toUuid(strUuid));
        }
        List<ArtifactBase> result = new LinkedList<ArtifactBase>();
        // Each batch becomes one find query on "artifactBase" whose filter ORs one _uuid equality
        // per UUID; with a time slice the query is historical at that instant.
        for (List<Uuid> listFragment : splitUuidList(currUuids)) {
            if (!listFragment.isEmpty()) {
                FindCommand fc = new FindCommand("artifactBase");
                if (timeSlice != null) {
                    fc.setHistorical(true);
                    fc.setSliceTime(new Date(timeSlice.longValue()));
                }
                ArtifactFilter currUuidFilter = null;
                for (Uuid uuid : listFragment) {
                    if (currUuidFilter == null) {
                        currUuidFilter = new PropertyFilter("_uuid", uuid);
                    } else {
                        currUuidFilter = new PropertyFilter("_uuid", uuid).combineOr(currUuidFilter);
                    }
                }
                fc.setFilter(currUuidFilter);
                result.addAll(repositoryService.findArtifacts(fc));
            } else {
                // splitUuidList only leaves an empty list at the end, so no batch follows it.
                break;
            }
        }
        return result;
    }

    /**
     * Splits <code>initList</code> into list of lists of UUIDs,
     * such that no list exceeds {@link #MAX_UUIDS_SELECT} elements.
     * The last list may be empty.
     *
     * @param initList list which shall be splitted, must not be null
     * @return split list
     * @see ArtifactTraversalServiceImpl#MAX_UUIDS_SELECT
     */
    private List<List<Uuid>> splitUuidList(List<Uuid> initList) {
        // Always one list more than full batches, e.g. 1000 UUIDs give 3 lists of 500, 500 and 0,
        // and 499 give a single list of 499.
        int setCount = (initList.size() / MAX_UUIDS_SELECT) + 1;
        List<List<Uuid>> result = new ArrayList<List<Uuid>>(setCount);
        for (int i = 0; i < setCount; i++) {
            result.add(new LinkedList<Uuid>());
        }
        {
            int counter = 0;
            for (Uuid uuid : initList) {
                // Integer division places UUIDs 0 to 499 in list 0, 500 to 999 in list 1, and so
                // on.
                int index = (counter / MAX_UUIDS_SELECT);
                result.get(index).add(uuid);
                counter++;
            }
        }
        return result;
    }

    /**
     * Merges one type's projection into its central map entry keyed by outgoing name, so both
     * directions of a relation share one entry. E.g. an incoming property whose inverse is "x"
     * adds its target types to the incoming set of entry "x", while the outgoing property "x"
     * fills that entry's outgoing set.
     */
    private void updateCentralMap(Map<String, Map<String, RelationIntrospectionResult>> centralMap,
            String artSdmName,
            List<Pair<PropertyDescriptor, List<ArtifactDescriptor>>> artIntrospec) {
        Map<String, RelationIntrospectionResult> currArtMap = centralMap.get(artSdmName);
        for (Pair<PropertyDescriptor, List<ArtifactDescriptor>> pair : artIntrospec) {
            PropertyDescriptor propDes = pair.getFirst();
            boolean incoming = propDes.isIncomingRelationship();
            String outPropName = null;
            String inPropName = null;
            if (incoming) {
                outPropName = propDes.getInversePropertyDescriptor().getSdmName();
                inPropName = propDes.getSdmName();
            } else {
                outPropName = propDes.getSdmName();
                inPropName = propDes.getInversePropertyDescriptor().getSdmName();
            }
            RelationIntrospectionResult ipd = null;
            // An entry made first from an incoming property already holds both names, so a later
            // outgoing property with the same name reuses it.
            if (!currArtMap.containsKey(outPropName)) {
                ipd = new RelationIntrospectionResult(outPropName, inPropName);
                currArtMap.put(outPropName, ipd);
            } else {
                ipd = currArtMap.get(outPropName);
            }
            for (ArtifactDescriptor artDes : pair.getSecond()) {
                if (incoming) {
                    ipd.getIncomingTypes().add(artDes.getSdmName());
                } else {
                    ipd.getOutgoingTypes().add(artDes.getSdmName());
                }
            }
        }
    }
}
