/*
 * Tests BatchSpecValidatorImpl against deployed stubs p@2, q@1, r@1, s@1, t@2 and an unversioned
 * v. spec parses "id@version" strings. A single batch of nine specs breaks seven rules, and each
 * rule's violation is reported in the same run. A batch that breaks no rule passes.
 */
package com.ibm.bamoe.pim.autostart.validation;

import static com.ibm.bamoe.pim.api.service.resolver.ProcessDefinitionResolverTest.processes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bamoe.pim.api.model.InstalledPlanSpec;
import com.ibm.bamoe.pim.api.service.resolver.stubs.InstalledProcess;

import java.util.List;

import org.junit.jupiter.api.Test;

class BatchSpecValidatorImplTest {

    final BatchSpecValidatorImpl validator = new BatchSpecValidatorImpl(processes(new InstalledProcess("p", "2", null),
            new InstalledProcess("q", "1", null), new InstalledProcess("r", "1", null), new InstalledProcess("s", "1", null),
            new InstalledProcess("t", "2", null), new InstalledProcess("v", null, null)));

    /**
     * Source strings must contain "@", or indexing the split fails. A target without "@" leaves
     * targetProcessVersion null.
     */
    static InstalledPlanSpec spec(String file, String source, String target) {
        InstalledPlanSpec spec = new InstalledPlanSpec();
        spec.setFileName(file);
        spec.setSourceProcessId(source.split("@")[0]);
        spec.setSourceProcessVersion(source.split("@")[1]);
        spec.setTargetProcessId(target.split("@")[0]);
        spec.setTargetProcessVersion(target.contains("@") ? target.split("@")[1] : null);
        return spec;
    }

    @Test
    void everyRuleReportsItsViolationInOneRunAndASoundBatchPasses() {
        // Traced: missing.json has no target version, dup1 and dup2 share source p@1, self.json
        // maps q@1 to itself, and there.json and back.json are r@1 to s@1 and back. unknown.json
        // targets the undeployed nope, version.json expects t@3 while t@2 is deployed, and
        // unversioned.json expects v@1 while v has no version.
        List<String> violations = validator.validate(List.of(spec("missing.json", "p@0", "p"),
                spec("dup1.json", "p@1", "p@2"), spec("dup2.json", "p@1", "p@2"), spec("self.json", "q@1", "q@1"),
                spec("there.json", "r@1", "s@1"), spec("back.json", "s@1", "r@1"),
                spec("unknown.json", "u@1", "nope@1"), spec("version.json", "t@1", "t@3"),
                spec("unversioned.json", "w@1", "v@1"))).violations();

        // Nine specs give seven violations because each duplicate pair and each opposite pair is
        // reported once.
        assertEquals(7, violations.size(), violations::toString);
        for (String expected : List.of("'missing.json' is missing required field 'targetProcessVersion'",
                "p@1 is referenced by more than one spec: dup1.json and dup2.json", "'self.json' defines a migration from q@1 to itself",
                "'there.json' and 'back.json' define opposite migrations", "'unknown.json' targets process 'nope', but no process",
                "'version.json' expects process 't' at version '3', but the deployed version is '2'",
                "'unversioned.json' expects process 'v' at version '1', but the deployed version is 'null'")) {
            // Messages are matched by substring, so only these fragments are fixed.
            assertTrue(violations.stream().anyMatch(v -> v.contains(expected)), expected);
        }
        // Neither x nor u nor w is deployed and none is reported, so only targets are checked
        // against deployment.
        assertTrue(validator.validate(List.of(spec("a.json", "p@1", "p@2"), spec("b.json", "x@1", "t@2"))).hasPassed());
    }
}
