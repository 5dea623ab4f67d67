-- Process instance migration (PIM): plans, their node mappings, one row per migrated instance,
-- and the startup lock of migrate-on-start.
CREATE TABLE bamoe_process_instance_migration_plans
(
    id                     VARCHAR(36)  NOT NULL,
    plan_type              VARCHAR(32)  NOT NULL,
    source_process_id      VARCHAR(255) NOT NULL,
    source_process_version VARCHAR(255) NOT NULL,
    target_process_id      VARCHAR(255) NOT NULL,
    target_process_version VARCHAR(255) NOT NULL,
    source_process_xml     VARCHAR(1000000),
    created_at             TIMESTAMP    NOT NULL,
    CONSTRAINT bamoe_pim_plans_pkey PRIMARY KEY (id)
);
CREATE INDEX idx_bamoe_pim_plans_source ON bamoe_process_instance_migration_plans (source_process_id, source_process_version);

CREATE TABLE bamoe_process_instance_migration_plan_node_mappings
(
    process_instance_migration_plan_id VARCHAR(36)  NOT NULL,
    source_id                          VARCHAR(255) NOT NULL,
    target_id                          VARCHAR(255) NOT NULL,
    CONSTRAINT bamoe_pim_node_mappings_pkey PRIMARY KEY (process_instance_migration_plan_id, source_id),
    CONSTRAINT fk_bamoe_pim_node_mappings_plan FOREIGN KEY (process_instance_migration_plan_id)
        REFERENCES bamoe_process_instance_migration_plans (id) ON DELETE CASCADE
);

CREATE TABLE bamoe_process_instance_migration
(
    process_instance_id                VARCHAR(36) NOT NULL,
    migration_id                       VARCHAR(36) NOT NULL,
    process_instance_migration_plan_id VARCHAR(36) NOT NULL,
    created_at                         TIMESTAMP   NOT NULL,
    applied_at                         TIMESTAMP,
    CONSTRAINT bamoe_pim_migration_pkey PRIMARY KEY (migration_id, process_instance_id),
    CONSTRAINT fk_bamoe_pim_migration_plan FOREIGN KEY (process_instance_migration_plan_id)
        REFERENCES bamoe_process_instance_migration_plans (id)
);
CREATE INDEX idx_bamoe_pim_migration_instance ON bamoe_process_instance_migration (process_instance_id, applied_at);

CREATE TABLE bamoe_process_instance_migration_startup_lock
(
    lock_key    VARCHAR(255) NOT NULL,
    updated_at  TIMESTAMP    NOT NULL,
    lock_holder VARCHAR(255) NOT NULL,
    lock_status VARCHAR(32)  NOT NULL,
    CONSTRAINT bamoe_pim_startup_lock_pkey PRIMARY KEY (lock_key)
);
