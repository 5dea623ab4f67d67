// STAND-IN: the job store type of the newer Kogito host's embedded jobs SPI, which is not
// published. Type only: QuarkusJobsSubsystem asks whether a JobStore bean exists, and on the 10.1
// host none does, so its jobs migration skips.
package org.kie.kogito.app.jobs.spi;

public interface JobStore {
}
