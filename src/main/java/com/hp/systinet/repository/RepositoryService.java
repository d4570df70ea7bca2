package com.hp.systinet.repository;

import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;

import java.util.List;

/**
 * The repository, as far as traversal reads it.
 */
public interface RepositoryService {
    /**
     * Returns the artifacts that the command's filter accepts.
     */
    List<ArtifactBase> findArtifacts(FindCommand command);
}
