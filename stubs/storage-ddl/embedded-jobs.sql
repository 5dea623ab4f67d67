-- STAND-IN: the embedded jobs store of the newer Kogito host (table job_details with process
-- columns and a JSON recipient), which Kogito 10.1 does not have. Only the columns the PIM jobs SQL
-- names (PostgreSQL; recipient is jsonb as the default dialect's jsonb_set needs).
CREATE TABLE IF NOT EXISTS job_details
(
    id                   VARCHAR(50) NOT NULL PRIMARY KEY,
    correlation_id       VARCHAR(50),
    status               VARCHAR(40),
    process_id           VARCHAR(255),
    process_version      VARCHAR(255),
    root_process_id      VARCHAR(255),
    root_process_version VARCHAR(255),
    recipient            JSONB
);
-- the root instance of a runtime instance, which the jobs SQL reads from Kogito's process_instances
ALTER TABLE process_instances ADD COLUMN IF NOT EXISTS root_process_instance_id VARCHAR(36);
