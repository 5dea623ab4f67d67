-- STAND-IN: the stored event types of runtime process instances that the newer Kogito host keeps
-- next to process_instances (10.1 keeps none): one row per instance and event type it waits for.
CREATE TABLE IF NOT EXISTS process_instance_event_types
(
    process_instance_id VARCHAR(36)  NOT NULL,
    event_type          VARCHAR(255) NOT NULL
);
CREATE INDEX IF NOT EXISTS idx_process_instance_event_types ON process_instance_event_types (process_instance_id);
