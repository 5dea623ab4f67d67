-- STAND-IN: the user-task storage layout of the newer Kogito host (table jbpm_user_tasks with the
-- process columns), which Kogito 10.1's user-task storage lacks. Only the columns the PIM user-task
-- and jobs SQL names. Runs on PostgreSQL before or after 10.1's own table is created.
CREATE TABLE IF NOT EXISTS jbpm_user_tasks (id VARCHAR(50) NOT NULL PRIMARY KEY, task_name VARCHAR(255), user_task_id VARCHAR(255));
ALTER TABLE jbpm_user_tasks ADD COLUMN IF NOT EXISTS process_instance_id VARCHAR(50);
ALTER TABLE jbpm_user_tasks ADD COLUMN IF NOT EXISTS process_id VARCHAR(255);
ALTER TABLE jbpm_user_tasks ADD COLUMN IF NOT EXISTS process_version VARCHAR(255);
ALTER TABLE jbpm_user_tasks ADD COLUMN IF NOT EXISTS root_process_instance_id VARCHAR(50);
ALTER TABLE jbpm_user_tasks ADD COLUMN IF NOT EXISTS root_process_id VARCHAR(255);
ALTER TABLE jbpm_user_tasks ADD COLUMN IF NOT EXISTS root_process_version VARCHAR(255);
