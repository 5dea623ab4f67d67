-- STAND-IN: the Data Index storage layout of the newer Kogito host (nodes.cancel_type,
-- tasks.user_task_id, tasks.process_version, ... and the definitions, nodes, tasks and jobs tables
-- themselves where no Data Index runs in-process). Only the columns the PIM Data Index SQL names
-- (PostgreSQL). Runs before or after 10.1's own Data Index tables are created.
CREATE TABLE IF NOT EXISTS definitions_nodes (id VARCHAR(255) NOT NULL, process_id VARCHAR(255) NOT NULL,
    process_version VARCHAR(255) NOT NULL, PRIMARY KEY (id, process_id, process_version));
ALTER TABLE definitions_nodes ADD COLUMN IF NOT EXISTS unique_id VARCHAR(255);
ALTER TABLE definitions_nodes ADD COLUMN IF NOT EXISTS name VARCHAR(255);
ALTER TABLE definitions_nodes ADD COLUMN IF NOT EXISTS type VARCHAR(255);

CREATE TABLE IF NOT EXISTS nodes (id VARCHAR(255) NOT NULL PRIMARY KEY, process_instance_id VARCHAR(255));
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS definition_id VARCHAR(255);
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS node_id VARCHAR(255);
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS name VARCHAR(255);
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS type VARCHAR(255);
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS exit TIMESTAMP;
ALTER TABLE nodes ADD COLUMN IF NOT EXISTS cancel_type VARCHAR(255);

CREATE TABLE IF NOT EXISTS tasks (id VARCHAR(255) NOT NULL PRIMARY KEY, process_instance_id VARCHAR(255));
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS process_id VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS process_version VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS root_process_instance_id VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS root_process_id VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS root_process_version VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS name VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS reference_name VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS user_task_id VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS endpoint VARCHAR(255);
ALTER TABLE tasks ADD COLUMN IF NOT EXISTS external_reference_id VARCHAR(255);

CREATE TABLE IF NOT EXISTS jobs (id VARCHAR(255) NOT NULL PRIMARY KEY);
ALTER TABLE jobs ADD COLUMN IF NOT EXISTS process_id VARCHAR(255);
ALTER TABLE jobs ADD COLUMN IF NOT EXISTS process_version VARCHAR(255);
ALTER TABLE jobs ADD COLUMN IF NOT EXISTS process_instance_id VARCHAR(255);
ALTER TABLE jobs ADD COLUMN IF NOT EXISTS root_process_id VARCHAR(255);
ALTER TABLE jobs ADD COLUMN IF NOT EXISTS root_process_version VARCHAR(255);
ALTER TABLE jobs ADD COLUMN IF NOT EXISTS root_process_instance_id VARCHAR(255);
ALTER TABLE jobs ADD COLUMN IF NOT EXISTS status VARCHAR(255);
