-- Repository tables that TraversalServiceDao reads, with just the columns it needs.
create table ry_resource (
    id bigint not null primary key,
    uuid varchar(255) not null,
    fk_artifactType varchar(255) not null,
    m_domainId varchar(255),
    m_deleted smallint default 0 not null
);

-- rtype is the outgoing relationship name behind the DAO's prefix; createdOn and obsoletedOn are
-- epoch milliseconds, obsoletedOn null while the relation is valid.
create table ry_docRel (
    sourceId bigint not null,
    targetId bigint not null,
    rtype varchar(255) not null,
    createdOn bigint not null,
    obsoletedOn bigint
);
