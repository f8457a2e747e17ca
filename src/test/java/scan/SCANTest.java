/*
 * Checks the parser and a whole run against the scenario file TestCase_wgs.INPUTS.
 * Scenarios.shippedWith rewrites parts of that file in pairs of find and replace strings.
 */
package scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import scan.decisions.DecisionTree;
import scan.elements.Architecture;

public class SCANTest
{
    @Test
    public void readsSlotsMultislotsAndNumberTypes() throws Exception
    {
        String path = Scenarios.shippedWith("(payloads X Ka UHF)", "(payloads X) ; one payload",
                "(id sm0)", "(id ref)");
        SCAN.parse_config_file(path);
        // Parsing twice checks that a second read replaces the facts and decisions instead of
        // adding to them.
        SCAN.parse_config_file(path);
        Architecture ref = Architecture.getRefArchitecture();
        assertEquals("ref", ref.getVariable("id"));
        assertEquals(Arrays.asList("X"), ref.getVariable("payloads"));
        // An empty slot becomes an empty list.
        assertEquals(Arrays.asList(), ref.getVariable("history"));
        assertEquals(Arrays.asList(111L, 112L, 121L), ref.getVariable("payload-allocation"));
        // Whole numbers come back as Long and the rest as Double.
        assertEquals(20L, SCAN.search_ops.getVariable("population-size"));
        assertEquals(0.3, SCAN.search_ops.getVariable("mutation-rate"));
        assertEquals(6, DecisionTree.getInstance().getDecisions().size());
    }

    @Test
    public void mainRunsTheSearchAndWritesItsResults() throws Exception
    {
        String path = Scenarios.shippedWith("(population-size 20) (max-iterations 10)",
                "(population-size 5) (max-iterations 3)", "initial-population random", "initial-population pseudo-random");
        // Clearing the results directory keeps files from an earlier run from satisfying the
        // checks.
        for (File f : new File("results").listFiles() == null ? new File[0] : new File("results").listFiles())
            f.delete();
        SCAN.main(new String[] { path });

        List<String> run = Files.readAllLines(new File("results/run.csv").toPath(), StandardCharsets.UTF_8);
        assertEquals(Arrays.asList("NFE", "HV"), Arrays.asList(run.get(0).split(",\\s*")));
        // The check expects a header and three rows, matching max-iterations 3.
        assertEquals(4, run.size());
        assertTrue(new File("results/analysis.txt").length() > 0);
        List<String> first = Files.readAllLines(new File("results/population-1.txt").toPath(), StandardCharsets.UTF_8);
        // One line per architecture, for population-size 5.
        assertEquals(5, first.size());
        // pseudo-random: the first half has an orbital slot emptied
        for (String line : first.subList(0, 2))
            assertTrue(line, Arrays.asList(line.replaceAll(".*\\(payload-assignment ([^)]*)\\).*", "$1").split(" ")).contains("0"));
        // each iteration after the first adds 2 children to the 5 that selection kept
        for (int n = 2; n <= 3; n++)
            assertEquals(7, Files.readAllLines(new File("results/population-" + n + ".txt").toPath(), StandardCharsets.UTF_8).size());
    }
}
